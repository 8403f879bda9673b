/*
 * Shows the rebate list as an H5 page with a scan button in the title bar. Tapping the button
 * opens the capture screen when camera permission is granted; otherwise it asks for the permission
 * or tells the user to enable it. Scanned text comes back through rebateScan, which passes it to
 * the page's vm.tmBindCard function in the web view.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.H5Fragment;

public class RebateListFragment extends H5Fragment {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        // Both page addresses are set before super.initEvent runs, so that call already sees them.
        path = Cons.SourceUrl.REBATE_LIST;

        remotePath = "/static/pages/tm.html?1=1";

        super.initEvent(savedInstanceState);

        setFlexTitle(title);

        setFlexRightTextColor(getColor(R.color.c_333333));

        setFlexRightText(R.string.text_ic_scan);

        setLinViewVisible(View.GONE);

        setOnFlexibleClickListener();

    }

    @Override
    public void onRightClickListener() {

        if (CommonTool.selfPermissionGranted(getActivity(),Manifest.permission.CAMERA)){
            Intent it_capture = new Intent(getActivity(), CaptureActivity.class);

            it_capture.putExtra("i_type", 1).putExtra("s_msgid", 1);

            // Request code 10000 identifies this capture request when its result comes back;
            // i_type and s_msgid are both sent as 1.
            startActivityForResult(it_capture, 10000);
        } else {

            // The stored b_camera flag picks the branch. True asks the system for camera
            // permission with request code 0. False only shows a toast saying the permission was
            // refused earlier and must be enabled in system settings.
            boolean b_rejection =  (boolean) UltimatePreferenceHelper.get("permission_camera", new String[]{"b_camera"}).get("b_camera");


            if (b_rejection){

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},0);

            } else {
                ToastTool.showToast(getActivity(),"您之前拒绝了打开摄像头权限，请前往系统设置开启");
            }

        }
    }

    /**
     * Does nothing when the JS bridge or its web view is absent. Example: the scan result a'b is
     * escaped and sent as vm.tmBindCard('a\'b').
     */
    public void rebateScan(final String scanRet){
        if (javaScriptInterface!=null&&javaScriptInterface.mWebView!=null){

            // the scanned text is placed inside a JS string literal, so escape it
            final String safeRet = scanRet == null ? null : scanRet.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");

            // The call is posted to the UI thread, because web view methods must run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    javaScriptInterface.mWebView.loadUrl("javascript:vm.tmBindCard('" + safeRet + "')");
                }
            });
        }
    }
}
