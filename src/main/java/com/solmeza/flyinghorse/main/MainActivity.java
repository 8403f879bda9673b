/*
 * Hosts the app's main web page in a WebView and keeps a local HTTP server running on the device
 * to serve it. Each onResume (re)starts the server through ServerManager, and serverStart builds
 * BaseApplication.mMapUrl from the server address so that refreshPage can load it. At start-up
 * checkStatic asks for the static-package version; its type-4 reply runs initFeima for the
 * app-update and ad requests and, when the versions differ, updateStatic downloads and unpacks a
 * new zip. Lifecycle and keyboard events reach the page as JSON through its receiveMessage
 * function, while BaseApplication.isZipDown and isWww record the package state.
 */
package com.solmeza.flyinghorse.main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.net.DownloadManager;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.SystemBarTintManager;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.util.CompareVersion;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.uuch.adlibrary.AdManager;
import com.uuch.adlibrary.bean.AdInfo;
import com.uuch.adlibrary.transformer.DepthPageTransformer;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.andserver.ServerManager;
import com.solmeza.flyinghorse.common.ActivityCollector;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.MyWebViewTxClient;
import com.solmeza.flyinghorse.util.SoftKeyboardStateWatcher;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.WebViewPool;
import com.solmeza.flyinghorse.v3.JavaScriptInterface;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseNetActivity{
  private LinearLayout mapRoot;//地图的根布局区域
  public WebView mapWebView;//地图上的整个webview布局区域
  /**
   * Time of the last Back press that did not exit; it starts at 0, so the first press always
   * counts as a first press.
   */
  private long mExitTime; //返回键二次退出

  /**
   * Created on the first onResume while the app is in the foreground; the exit path, serverError,
   * serverStop and onDestroy use it without a null check.
   */
  ServerManager mServerManager = null; //管理手机作为服务端的开启、关闭、注册、解绑等操作

  @Override
  protected void onResume() {
    super.onResume();
    // Keeps the soft keyboard hidden each time the activity comes back.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    //检查手机作为服务端开启、关闭、通信等情况
    boolean appOnForegound = isAppOnForeground();
    if (appOnForegound){
      boolean serviceRunning = isServiceRunning(this, "com.solmeza.flyinghorse.andserver.CoreService");
      if (mServerManager!=null){
        // The server is rebuilt when the CoreService is not found running, or
        // BaseApplication.mServer exists but reports it is not running; unRegister comes first so
        // the old manager's receivers are not left registered next to the new ones.
        if (!serviceRunning || (BaseApplication.mServer!=null && !BaseApplication.mServer.isRunning())){
          mServerManager.unRegister();
          mServerManager = new ServerManager(this);
          mServerManager.register();
          mServerManager.startService();
        }
      }else {
        mServerManager = new ServerManager(this);
        mServerManager.register();
        mServerManager.startService();
      }
    }

    if (mapWebView!=null){
      // The page receives {code:200, action:"applicationActive", token:...}; onStop sends the
      // matching applicationEnterBackground message.
      final JSONObject returnData = new JSONObject();
      try {
        returnData.put("code",200);
        returnData.put("action","applicationActive");
        returnData.put("token",getToken());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // onResume already runs on the UI thread, so the Runnable executes at once.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The JSON text is inlined as a JavaScript object literal. If put throws, the partly
          // filled object is still sent.
          mapWebView.loadUrl("javascript:receiveMessage("+returnData.toString()+")");
        }
      });
    }
  }

  @Override
  public int setContentView() {
    return R.layout.activity_main;
  }

  @Override
  public void initView() {
    mapRoot = findViewById(R.id.map_root);
    mapWebView = findViewById(R.id.webview);
    // Settings are applied before the client and the JavaScript interface are attached.
    WebViewPool.initWebSeting(this, mapWebView);
    mapWebView.setWebViewClient(new MyWebViewTxClient() {
      @Override
      public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
      }

      @Override
      public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView,s);
      }

      @Override
      public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        // The load is cancelled on every SSL error.
        sslErrorHandler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // URLs that BaseApplication.isMapPage accepts stay in this WebView. Any other URL goes to
        // the system as ACTION_VIEW, and an exception such as no matching app is only logged.
        // Returning true stops the WebView from loading the URL itself.
        if (BaseApplication.isMapPage(url)) {
          view.loadUrl(url);
        } else {
          try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return true;
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (error.getErrorCode()!=-2){

        }
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        response.getStatusCode();
      }
    });

    //Android给JS传值，监听键盘弹开或关闭等情况
    new SoftKeyboardStateWatcher(mapRoot, this).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
      @Override
      public void onSoftKeyboardOpened(int keyboardHeightInPx) {
        // Only the show event is sent; keyboardHeightInPx is not passed to the page.
        if (mapWebView!=null){
          final JSONObject returnData = new JSONObject();
          try {
            returnData.put("code",200);
            returnData.put("action","keyboardShow");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mapWebView.loadUrl("javascript:receiveMessage("+returnData.toString()+")");
            }
          });
        }
        Log.d("keyboardListen","open");
      }

      @Override
      public void onSoftKeyboardClosed() {
        // Mirrors the open case with action "keyboardHide".
        if (mapWebView!=null){
          final JSONObject returnData = new JSONObject();
          try {
            returnData.put("code",200);
            returnData.put("action","keyboardHide");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mapWebView.loadUrl("javascript:receiveMessage("+returnData.toString()+")");
            }
          });
        }
        Log.d("keyboardListen","close");
      }
    });

    // Loads anything only if mMapUrl is already set and valid; otherwise serverStart triggers the
    // load once the server reports its address.
    refreshPage();
  }

  @Override
  public void initEvent(Bundle savedInstanceState) {
    //获取预留给智能机顶部和底部最大尺寸，最小值：0
    if (this instanceof UltimateActivity){
      SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
      if (systemBarTintManager!=null){
        // Top and bottom insets in pixels are converted with ScreenInfo.px2Dip and rounded to the
        // nearest int (24.4 becomes 24), then stored on BaseApplication for other screens to read.
        BaseApplication.getInstance().statusBarHeight = Math.round(ScreenInfo.px2Dip(new BigDecimal(systemBarTintManager.getConfig().getPixelInsetTop(true)).floatValue()));
        BaseApplication.getInstance().navBarHeight = Math.round(ScreenInfo.px2Dip(new BigDecimal(systemBarTintManager.getConfig().getPixelInsetBottom()).floatValue()));
      }
    }

    //检查更新包
    checkStatic();
    // Exposes JavaScriptInterface to the page as the global object "android".
    setJavaScriptInterface();
  }

  @Override
  public void onConnComplete(String result, int type, Object... params) {
    // type is the last argument of openUrl: 4 from checkStatic, 1 (app update) and 2 (ad) from
    // initFeima.
    switch (type){
      case 4://检查包是否更新
        String serverVersion = result;
        File versionFile = new File(Cons.SourceUrl.VERSION);
        String versionContent = "";
        // A missing version file leaves versionContent empty, which forces the update branch.
        if (versionFile.exists()){
          versionContent = IOUtil.getFileContent(versionFile);
        }
        Log.d("zip_download_1",versionContent);
        Log.d("zip_download_2",serverVersion);
        // Only a compareVersion result of 0 skips the download, so a server version that is older
        // as well as newer triggers it. Server "1.2.0" against local "1.2.0" skips; against
        // "1.1.9" it updates.
        if (!TextUtils.isEmpty(versionContent) && CompareVersion.compareVersion(serverVersion,versionContent) == 0){
          //当前已是最新版本,不更新静态包
          initFeima();
        }else{
          //更新包
          initFeima();
          // initFeima runs in both branches, so the app-update and ad checks happen whatever the
          // package state.
          updateStatic();
        }
        break;
      case 1://检查是否更新
        Map versionCompareResult = JsonFormat.formatJson(result,new String[]{"version","is_force","message","is_update"});
        Log.d("onConnComplete1",versionCompareResult.get("version").toString());
        // is_update must be present, non-empty and parse to 1; "0" or an empty value shows no
        // dialog.
        if (versionCompareResult.containsKey("is_update") && versionCompareResult.get("is_update").toString().length()>0 && 1 == Integer.parseInt(versionCompareResult.get("is_update").toString())){
          Log.d("CompareVersion","要更新了");
          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
          builder.setTitle("提示").setMessage(versionCompareResult.get("message").toString());
          // Forced update: the dialog cannot be cancelled, and its single button opens
          // Cons.URL.UPDATE without dismissing it, so the dialog stays up.
          if (versionCompareResult.containsKey("is_force") && versionCompareResult.get("is_force").toString().length()>0 && 1 == Integer.parseInt(versionCompareResult.get("is_force").toString())){//强制更新
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(Cons.URL.UPDATE);
                intent.setData(uri);
                startActivity(intent);
              }
            });
          }else {
            // Optional update: "No" just dismisses; "Yes" opens the update URL, then dismisses.
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }).setPositiveButton("是", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(Cons.URL.UPDATE);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
              }
            });
          }
          Dialog dialog = builder.create();
          showDialog(1,dialog);
        }
        break;
      case 2:
        List<AdInfo> adInfos = new ArrayList<>();
        Map<String,Object> dataMap = JsonFormat.formatJson(result,new String[]{"list","total"});
        // total must parse as an int; the list entries are read with the six ad keys.
        int total = Integer.parseInt(dataMap.get("total").toString());// 1,总广告数大于0表示有广告
        List<Map<String,Object>> list = JsonFormat.formatArray(dataMap.get("list"),new String[]{"ad_type","ad_img","ad_url","ad_stime","ad_etime","ad_title"});//广告内容
        // Only the first ad in the list is used.
        if (total>0 && list!=null && list.size()>0){
          Map<String, Object> map = list.get(0);
          // Times are parsed in the device's default time zone. A parse failure breaks out of the
          // switch, so no ad is shown.
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          Date adStartTimeDate = null,adEndTimeDate = null;
          try {
            adStartTimeDate = format.parse(map.get("ad_stime").toString());
            adEndTimeDate = format.parse(map.get("ad_etime").toString());
          } catch (ParseException e) {
            e.printStackTrace();
            break;
          }
          long adStartTime = adStartTimeDate.getTime();
          long adEndTime = adEndTimeDate.getTime();
          // Inclusive window: with start 10:00 and end 12:00, the ad shows at 10:00, 11:00 and
          // 12:00 but not at 12:01.
          if (adStartTime <= System.currentTimeMillis() && adEndTime >= System.currentTimeMillis()){
            AdInfo adInfo = new AdInfo();
            adInfo.setActivityImg(map.get("ad_img").toString());//设置广告图片
            adInfo.setUrl(map.get("ad_url").toString());
            // A missing ad_title becomes an empty title.
            adInfo.setTitle(map.containsKey("ad_title")?map.get("ad_title").toString():"");
            adInfos.add(adInfo);
            AdManager adManager = new AdManager(this, adInfos);
            adManager.setOverScreen(true)
                    .setPageTransformer(new DepthPageTransformer());
            adManager.showAdDialog(-11);
            adManager.setBackViewColor(getResources().getColor(R.color.c_e3e3e3));
            // A tap opens AdActivity with "title" and "url" extras, then closes the ad dialog.
            adManager.setOnImageClickListener(new AdManager.OnImageClickListener() {
              @Override
              public void onImageClick(View view, AdInfo adInfo) {
                Bundle bundle = new Bundle();
                bundle.putString("title",adInfo.getTitle());
                bundle.putString("url",adInfo.getUrl());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(MainActivity.this, AdActivity.class);
                startActivity(intent);
                adManager.dismissAdDialog();
              }
            });
          }
        }
        break;
    }
  }

  //静态包文件夹、版本号文本文件、包名重命名
  public void updateStatic(){
    // The progress dialog stays up until the download finish or fail callback dismisses it.
    showProgressDialog(this);
    //标记版本更新开始
    BaseApplication.isZipDown = true;
    // While a download runs, isZipDown is true and isWww false, so other code can see the package
    // is being replaced.
    BaseApplication.isWww = false;
    String link = CommonTool.isDebugVersion(this)? Cons.URL.TEST_:Cons.URL.OFFICIAL_;
    // Math.random() is appended as a query string, so every request URL differs from the last.
    final String zipDownUrl = new StringBuffer(link).append(Cons.URL.ZIP_SOURCE).append("?").append(Math.random()).toString();
    Log.d("zip_download",zipDownUrl);
    // The zip is written to sourceRoot plus sourceZip.
    DownloadManager.download(0, zipDownUrl, BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip, new DownloadManager.DownloadListener() {
      @Override
      public void onDownloadStart(Object tag) {
        Log.d("zip_download","start");
      }

      @Override
      public void onDownloadProgress(Object tag) {
        Log.d("zip_download","ing");
      }

      @Override
      public void onDownloadFinish(Object tag) {
        Log.d("zip_download","end");
        try {
          // Unpacking into a sibling "html" folder first leaves the live sourceWww untouched until
          // the unzip has finished. The old folder is then deleted and the new one renamed into
          // its place.
          CommonTool.UnZipFolder(BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip, BaseApplication.getInstance().sourceRoot + "html");
          //首先要将旧的备份的文件夹删除，否则不成功
          CommonTool.deleteFolder(BaseApplication.getInstance().sourceWww);
          //在将下载下来的文件删除
          CommonTool.deleteFile(BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip);
          //重命名
          CommonTool.renameFile(BaseApplication.getInstance().sourceRoot + "html", BaseApplication.getInstance().sourceWww);
          // Only a complete unzip, delete and rename marks the package as present.
          BaseApplication.isZipDown = false;
          BaseApplication.isWww = true;
          dismissProgressDialog();
        } catch (Exception e) {
          e.printStackTrace();
          // On any exception only the download flag is cleared; isWww keeps the false set before
          // the download.
          BaseApplication.isZipDown = false;
          dismissProgressDialog();
        }
      }

      @Override
      public void onDownloadFail(Object tag) {
        Log.d("zip_download","fail");
        Log.d("zip_download",zipDownUrl);
        //下载失败，保留现有静态包
        BaseApplication.isZipDown = false;
        // After a failure, isWww reflects whether the previous package folder still exists.
        BaseApplication.isWww = new File(BaseApplication.getInstance().sourceWww).exists();
        dismissProgressDialog();
        //在将下载下来的文件删除
        CommonTool.deleteFile(BaseApplication.getInstance().sourceRoot + BaseApplication.getInstance().sourceZip);
      }
    },0);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode){
      case 0:
        // Request code 0 is the storage permission. Granting it stores b_storage=true and runs the
        // same update, ad and static-package steps as start-up.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){//用户允许权限使用app
          UltimatePreferenceHelper.editPreference("permission_storage",new String[]{"b_storage"},new Object[]{true});
          initFeima();
          updateStatic();
        }else {
          // A denial stores b_storage=false and only shows a toast.
          UltimatePreferenceHelper.editPreference("permission_storage",new String[]{"b_storage"},new Object[]{false});
          ToastTool.showToast(this,"打开文件读取权限，您将会获得更好的体验");
        }
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 监听返回键
    if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){
      // Two presses less than 2000 ms apart exit. With a first press at t=10000, a second at
      // t=11500 (1500 ms) exits, while one at t=12500 (2500 ms) counts as a new first press.
      if (System.currentTimeMillis()-mExitTime>2000){
        // 判断2次点击事件时间
        mExitTime = System.currentTimeMillis();
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_press_again_to_exit), null), 94208);
      }else {
        //关闭服务
        mServerManager.stopService();
        //取消广播接收者
        mServerManager.unRegister();
        //关闭界面
        ActivityCollector.finishAll(true);

        // 退出应用程序
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Exit order: stop the server, unregister receivers, finish every collected activity, then
        // restartPackage, killProcess and System.exit.
        am.restartPackage(getPackageName());

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
      }
      // Consuming Back keeps the default handler from finishing the activity.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 开始服务时调用
   *
   * @param address 服务器ip地址
   */
  public void serverStart(String address){
    if (!TextUtils.isEmpty(address)){
      StringBuilder sb = new StringBuilder();
      sb.append("http://");
      sb.append(address);
      sb.append(":");
      sb.append(BaseApplication.port);
      sb.append("/");
      sb.append("index.html");
      BaseApplication.mMapUrl = sb.toString();
      refreshPage();
    }else {
      BaseApplication.mMapUrl = null;
    }
  }

  /**
   * 运行服务出错，在这更新服务状态
   *
   *
   * @param error 异常信息
   */
  public void serverError(String error) {

    // Any server error just stops the service; the next onResume finds it not running and starts a
    // new one.
    mServerManager.stopService();
  }

  /**
   * 停止服务时调用
   */
  public void serverStop(){
    //停止服务
    mServerManager.stopService();
  }

  @Override
  protected void onDestroy() {
    // Stops the server and unregisters its receivers when the activity is destroyed.
    super.onDestroy();
    //停止服务
    mServerManager.stopService();
    //取消广播的注册
    mServerManager.unRegister();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Tells the page the app went to the background, again with the current token.
    if (mapWebView!=null){
      final JSONObject returnData = new JSONObject();
      try {
        returnData.put("code",200);
        returnData.put("action","applicationEnterBackground");
        returnData.put("token",getToken());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mapWebView.loadUrl("javascript:receiveMessage("+returnData.toString()+")");
        }
      });
    }
  }

  //JS和JAVA交互
  @TargetApi(17)
  private void setJavaScriptInterface(){
    // Injected under the name "android"; the @TargetApi(17) annotation marks the API level this
    // call is tied to.
    mapWebView.addJavascriptInterface(new JavaScriptInterface(this,mapWebView), "android");
  }
  //重新加载首页地址
  public void refreshPage(){
    // Loads only when mMapUrl passes RequestNet.checkUrl and a network is available. If the
    // WebView already shows that exact URL it is not reloaded, so calls from both initView and
    // serverStart do not restart the page.
    if (RequestNet.checkUrl(BaseApplication.mMapUrl) && checkNetwork()){
      if (mapWebView.getUrl() == null || !mapWebView.getUrl().equals(BaseApplication.mMapUrl)){
        mapWebView.loadUrl(BaseApplication.mMapUrl);
      }
    }
  }
  //检查更新静态包版本
  public void checkStatic(){
    String link = CommonTool.isDebugVersion(this)? Cons.URL.TEST_:Cons.URL.OFFICIAL_;
    // The random query keeps each version check from reusing an earlier response.
    final StringBuffer buffer = new StringBuffer(link).append(Cons.URL.ZIP_VERSION).append("?").append(Math.random());
    RequestParams params = new RequestParams(new String[0],new String[0]);
    // The reply comes back in onConnComplete as type 4.
    openUrl(buffer.toString(),0, params, 4);//检查包是否更新，更新包
  }
  //广告、强制更新
  public void initFeima(){
    // The cache directory is created before the requests that may need it.
    BaseApplication.getInstance().initCacheDir();//新建文件保存地址
    RequestParams requestParams = new RequestParams(new String[]{"type"},new String[]{"android"});
    // The reply is handled as type 1 (update dialog).
    openUrl(Cons.URL.BASE+"/api/appUpdate",1,requestParams,1);//检查是否要更新

    //启动进入页展示广告
    RequestParams adParams = new RequestParams(new String[]{"ad_type"},new String[]{"1"});
    // The reply is handled as type 2 (ad dialog); ad_type "1" asks for the launch ad.
    openUrl(Cons.URL.BASE+"/api/ad",1,adParams,2);//获取广告
  }
}
