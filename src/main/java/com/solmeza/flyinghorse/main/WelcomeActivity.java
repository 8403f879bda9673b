/*
 * Splash screen: initEvent asks the server for the current privacy version as request type 3. If
 * no version is stored or the server's is newer, PrivacyPopWindow is shown; otherwise start runs
 * after WAIT_TIME, and redirect opens GuidanceActivity on first launch or MainActivity after that,
 * then finishes. A type-1 reply is handled like MainActivity.updateStatic, downloading and
 * unpacking the static zip on a version mismatch, but without a progress dialog and with an empty
 * failure callback.
 */
package com.solmeza.flyinghorse.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.bellebex.ultimatefram.net.DownloadManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.CompareVersion;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.PrivacyPopWindow;
import com.solmeza.flyinghorse.util.CommonTool;

import java.io.File;
import java.util.Map;

public class WelcomeActivity extends BaseNetActivity {

  /**
   * Delay in milliseconds before leaving the splash when no privacy prompt is needed.
   */
  private final int WAIT_TIME = 3000;

  /**
   * Set by redirect; start returns early once it is true, so only one jump happens.
   */
  private boolean mIsJump;
  /**
   * Becomes true only when the guidance screen is chosen; until then onKeyDown swallows every key.
   */
  private boolean mIsJumpGuidance;

  /**
   * Last privacy version stored under "privacy_version"/"s_privacy".
   */
  private String privacyVersion;
  @Override
  protected int setContentView() {
    return R.layout.activity_welcome;
  }

  @Override
  public void initView() {

  }

  @Override
  public void initEvent(Bundle savedInstanceState) {
    // The reply is handled in onConnComplete as type 3.
    openUrl(Cons.URL.BASE+"/main/privacy_check",1,new RequestParams(new String[]{"type"},new String[]{"android"}),3);//检查隐私版本
  }

  @Override
  public void onConnComplete(String result, int type, Object... params) {
    switch (type){
      case 1://检查是否更新静态包
        String serverVersion = result;
        File versionFile = new File(Cons.SourceUrl.VERSION);
        String versionContent = "";
        if (versionFile.exists()){
          versionContent = IOUtil.getFileContent(versionFile);
        }
        // Same rule as MainActivity: only equal versions skip the download.
        if (!TextUtils.isEmpty(versionContent) && CompareVersion.compareVersion(serverVersion,versionContent)==0){
          //当前已是最新版本,不更新静态包
        }else{
          //文件更新
          String link = Cons.URL.OFFICIAL_ ;
          BaseApplication.isZipDown = true;
          BaseApplication.isWww = false;
          DownloadManager.download(0, new StringBuffer(link).append(Cons.URL.ZIP_SOURCE).append("?").append(Math.random()).toString(), BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadStart(Object tag) {

            }

            @Override
            public void onDownloadProgress(Object tag) {

            }

            @Override
            public void onDownloadFinish(Object tag) {
              try {
                // Unpack-then-swap as in MainActivity, but the downloaded zip is not deleted
                // afterwards.
                CommonTool.UnZipFolder(BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip, BaseApplication.getInstance().sourceRoot + "html");
                //首先要将旧的备份的文件夹删除，否则不成功
                CommonTool.deleteFolder(BaseApplication.getInstance().sourceWww);
                //重命名
                CommonTool.renameFile(BaseApplication.getInstance().sourceRoot + "html", BaseApplication.getInstance().sourceWww);
                BaseApplication.isZipDown = false;
                BaseApplication.isWww = true;
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            @Override
            public void onDownloadFail(Object tag) {

            }
          },0);
        }
        break;
      case 3://隐私版本检查
        Map<String, Object> privacyCheckResult = JsonFormat.formatJson(result, new String[]{"version"});
        Log.d("onConnComplete2",privacyCheckResult.get("version").toString());
        //跳转进入页面，如果第一次加载或者有更新到新版本，则弹窗到隐私窗口
        privacyVersion = (String) UltimatePreferenceHelper.get("privacy_version",new String[]{"s_privacy"}).get("s_privacy");
        // The popup shows when nothing is stored or compareVersion returns 1. With stored "1.0",
        // server "1.1" shows it, while server "1.0" takes the delayed start path.
        if (TextUtils.isEmpty(privacyVersion) || CompareVersion.compareVersion(privacyCheckResult.get("version").toString(),privacyVersion) == 1){
          try {
            // On this path start is not called here; leaving the splash is left to the popup.
            PrivacyPopWindow.addWindow(this,privacyCheckResult.get("version").toString(), BaseApplication.getInstance().statusBarHeight);
          }catch (RuntimeException e){
            e.printStackTrace();
            // If the popup cannot be added, the splash continues at once instead of waiting.
            start();
          }
        }else{
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              start();
            }
          }, WAIT_TIME);
        }
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Until the guidance screen is chosen, every key, Back included, is consumed.
    if (mIsJumpGuidance){
      return super.onKeyDown(keyCode, event);
    }else {
      return true;
    }
  }

  /**
   * 开始启动
   */
  private void start() {
    // Skipped when the activity is finishing or has already jumped, so a late delayed call cannot
    // launch a second screen.
    if (this.isFinishing() || mIsJump) {
      return;
    }

    redirect();
  }

  /**
   * 延迟跳转
   */
  public void redirect() {
    mIsJump = true;
    Intent intent;

    // A stored i_guidance of 0 means guidance was never shown; it is set to 1 so later launches go
    // straight to MainActivity.
    int count2 = (int) UltimatePreferenceHelper.get("ui_display",new String[]{"i_guidance"}).get("i_guidance");
    if (count2 == 0) {
      mIsJumpGuidance = true;
      UltimatePreferenceHelper.editPreference("ui_display",new String[]{"i_guidance"},new Object[]{1});
      intent = new Intent(WelcomeActivity.this, GuidanceActivity.class);
    } else {
      intent = new Intent(WelcomeActivity.this, MainActivity.class);
    }
    startActivity(intent);
    // Finishing removes the splash, so Back from the next screen does not return to it.
    this.finish();
  }
}
