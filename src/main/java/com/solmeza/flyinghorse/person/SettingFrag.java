/*
 * Settings screen showing the app version, cache size and push switch, with actions for clear
 * cache, about, liaison, logout and account deletion. The push switch reads and writes b_push in
 * the "permission_push" preferences. The liaison row appears only for stored member type "2",
 * which PersonFrag saves from the profile. Logout and a completed delete request run the same
 * teardown: clear "app_info", finish the collected activities, then start MainActivity. Deletion
 * needs a confirmed dialog and a token that passes the same check used in PersonFrag.
 */
package com.solmeza.flyinghorse.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.ActivityCollector;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.util.DataCleanManager;
import com.solmeza.flyinghorse.util.SwitchButton;

public class SettingFrag extends UltimateNetFrag implements View.OnClickListener {

    private LinearLayout linLiaisonMain;
    private SwitchButton switchButton;
    private TextView tvVersion;
    private TextView tvDelete;

    @Override
    protected int setContentView() {
        return R.layout.frag_setting;
    }

    @Override
    protected void initView() {
        tvVersion=(TextView)findViewById(R.id.tv_version);
        // The label reads "V" plus the package version name, as built by getAppVersionName.
        tvVersion.setText(getAppVersionName(getApplicationContext()));

        switchButton=(SwitchButton)findViewById(R.id.switch_bt);
        // The (boolean) cast needs b_push to hold a Boolean in "permission_push".
        switchButton.setChecked((boolean)UltimatePreferenceHelper.get("permission_push", new String[]{"b_push"}).get("b_push"));
        switchButton.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isChecked) {
                // Every toggle is written right away, so the stored value always follows the
                // switch.
                if(isChecked){
                    UltimatePreferenceHelper.editPreference("permission_push", new String[]{"b_push"},
                            new Object[]{true});
                }else {
                    UltimatePreferenceHelper.editPreference("permission_push", new String[]{"b_push"},
                            new Object[]{false});
                }
            }
        });
        linLiaisonMain=(LinearLayout)findViewById(R.id.lin_liaison_main);
        // The stored type is turned into text and compared with "2"; the liaison row is GONE for
        // any other value.
        if ("2".equals(UltimatePreferenceHelper.get("app_info",  new String[]{"s_member_type"}).get("s_member_type").toString())){
            linLiaisonMain.setVisibility(View.VISIBLE);
        }else {
            linLiaisonMain.setVisibility(View.GONE);
        }
        tvDelete=(TextView)findViewById(R.id.tv_user_delete);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setFlexTitle("设置");
        setOnFlexibleClickListener();
        setLinViewVisible(View.GONE);
        setOnClick(this,R.id.lin_update,R.id.lin_about_us,R.id.lin_clear_cache,R.id.tv_login_out,R.id.lin_liaison,
                R.id.tv_user_delete);

        // If measuring the cache fails, the exception is caught and logged, so the screen still
        // opens and the label keeps its layout text.
        try {
            setText(R.id.tv_cache, DataCleanManager.getCacheSize(getActivity().getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前程序的版本号
     */
    public static String getAppVersionName(Context context) {
        // The result depends on how lookup goes. If versionName is "1.2.0", the result is
        // "V1.2.0". If it is null or empty, the result is "". If the lookup throws, versionName
        // stays "" and the result is just "V".
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "V"+versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清除缓存
            case R.id.lin_clear_cache: {
                // The cache label is set to "0M" straight after cleaning, without measuring again.
                DataCleanManager.cleanApplicationData(getActivity());
                try {
                    setText(R.id.tv_cache, "0M");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // 关于我们
            case R.id.lin_about_us: {
                Bundle bundle = new Bundle();
                // The token travels as parallel "keys"/"values" arrays and is appended next to the
                // s_title and s_url arguments of the about page.
                bundle.putStringArray("keys", new String[]{"token"});
                bundle.putStringArray("values", new String[]{this.getSessId()});
                replaceFragment(new UserAgreementFrag().
                        setArgument(new String[]{"s_title", "s_url"},
                                new Object[]{"关于我们", Cons.URL.BASE + "/system/about"}).
                        appendArguments(bundle), true);

                break;
            }
            case R.id.lin_liaison:
                replaceFragment(new LiaisonFrag(),true);
                break;
            //退出登录
            case R.id.tv_login_out:
                // Dialog id 1 cannot be cancelled, so only the two buttons close it.
                showDialog(1,new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("是否退出账号？")
                        .setCancelable(false)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                // commit writes the empty "app_info" file synchronously, so the
                                // stored phone and member type are gone before MainActivity
                                // starts.
                                getPreferenceEditor("app_info").clear().commit();

                                // The collected activities are finished first, then a new
                                // MainActivity is started from this fragment's activity.
                                ActivityCollector.finishAll(false);
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .create());
                break;
            case R.id.tv_user_delete:
                showDialog(2, new AlertDialog.Builder(getActivity())
                        .setTitle("是否注销账号?")
                        .setMessage("注销后将会删除该用户下的所有历史数据,而且不可恢复")
                        .setCancelable(false)
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This only sends the request; the logout teardown runs later, in
                                // onConnComplete, once the reply arrives.
                                deleteUser();
                                dialog.dismiss();
                            }
                        })
                        .create());
                break;
        }
    }
    public void deleteUser(){
        // With no valid token, nothing is sent and the dialog simply closes.
        if (!this.getSessId().equals("") &&
                !this.getSessId().equals("null") &&
                !this.getSessId().equals(getString(R.string.text_null_token))) {
            openUrl(Cons.URL.BASE + "/member/delete", 1,
                    new RequestParams(new String[]{"token"}, new String[]{this.getSessId()}), 1);
        }
    }

    @Override
    public void onConnComplete(String result, int what, Object... args) {
        // Tag 1 is the delete reply, the only request this screen tags. Any completed reply logs
        // the user out; the reply body is not read.
        dismissProgressDialog();
        switch (what){
            case 1:{
                // The same teardown as the logout button: hide the keyboard, clear "app_info",
                // finish the collected activities and start MainActivity.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                getPreferenceEditor("app_info").clear().commit();

                ActivityCollector.finishAll(false);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        }
    }
}
