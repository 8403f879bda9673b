/*
 * Shows the card activation web page and runs the camera side of its scanning. If the camera is
 * already allowed, cameraPermission starts the given capture intent with request code 10000.
 * Otherwise it keeps the intent in captureIntent and, if the stored "b_camera" flag is true, asks
 * for the permission with request code 0. onRequestPermissionsResult then records the answer and
 * starts the kept intent on a grant. mineCardScan delivers a scan result to the page.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.v3.H5Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 绑定实体卡
 */
public class MineCardBindFragment extends H5Fragment {
    /**
     * Kept from the latest cameraPermission call, null included, and never reset after the intent
     * is started.
     */
    Intent captureIntent = null;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        this.path = Cons.SourceUrl.MINECARD_BIND;
        this.remotePath = "/static/pages/eb_activecard.html?1=1";
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setFlexRightTextVisible(View.GONE);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

    /**
     * Skipped entirely when the JavaScript interface or its WebView is missing. For scanRet "abc"
     * and msgId "7", the page gets receiveMessage with code 200, action "scanQR", msgid "7" and
     * scan_ret "abc".
     */
    public void mineCardScan(String scanRet, String msgId) {
        if (javaScriptInterface != null && javaScriptInterface.mWebView != null) {
            final JSONObject returnData = new JSONObject();
            try {
                returnData.put("code", 200);
                returnData.put("action", "scanQR");
                returnData.put("msgid", msgId);
                returnData.put("scan_ret", scanRet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // WebView calls belong on the UI thread, so loadUrl is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    javaScriptInterface.mWebView.loadUrl("javascript:receiveMessage(" + returnData.toString() + ")");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{true});
                if (captureIntent != null) {
                    startActivityForResult(captureIntent, 10000);
                }
            } else {
                // An empty result array or a denial both land here and set the flag to false.
                // Later cameraPermission calls then only show the settings hint.
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{false});
                ToastTool.showToast(getActivity(), "打开摄像头权限，您将会获得更好的体验");
            }
        }
    }

    public void cameraPermission(Intent intent) {
        this.captureIntent = intent;
        if (!CommonTool.selfPermissionGranted(getActivity(), Manifest.permission.CAMERA)) {
            Map<String, Object> data = UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"});
            if ((Boolean) data.get("b_camera")) {
                UltimateService.requestPermissionsIfNeedOnFrag(this, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                ToastTool.showToast(getActivity(), "您之前拒绝了打开摄像头权限，请前往系统设置开启");
            }
        } else {
            if (intent != null) {
                startActivityForResult(intent, 10000);
            }
        }
    }

}
