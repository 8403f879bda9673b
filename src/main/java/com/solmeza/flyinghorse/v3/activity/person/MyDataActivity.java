/*
 * Hosts MyDataFrag as its only content and records the camera permission answer. For request code
 * 0 it stores, in the "b_camera" preference, whether the first result was a grant.
 * MineCardBindFragment reads that same flag before asking again.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.person.MyDataFrag;

public class MyDataActivity extends BaseNetActivity {
    private TimePopupWindow pwTime;

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        MyDataFrag contentFragment = new MyDataFrag();
        startFragment(contentFragment, true);
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    /**
     * Network completion callbacks are ignored here.
     */
    @Override
    public void onConnComplete(String action, int code, Object... results) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the answer on, so a request MyDataFrag made reaches MyDataFrag.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is recorded; an empty grantResults array counts as a denial and
        // stores false.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{true});
            } else {
                UltimatePreferenceHelper.editPreference("permission_camera", new String[]{"b_camera"}, new Object[]{false});
            }
        }
    }
}
