/*
 * Hosts LiaisonFrag: setContentView returns 0, and initView hands the "liaison_selected" extra to
 * the fragment as the "s_liaison_selected" argument before starting it; onConnComplete ignores
 * responses.
 */
package com.solmeza.flyinghorse.home;

import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.person.LiaisonFrag;

public class LiaisonActivity extends BaseNetActivity {
    public static final int REQUEST_CODE=99;
    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    public void onConnComplete(String jsonStr, int tag, Object... args) {

    }

    @Override
    protected void initView() {
        String liaison_selected= getIntent().getStringExtra("liaison_selected");
        LiaisonFrag liaisonFrag=new LiaisonFrag();
        startFragment(liaisonFrag.setArgument(new String[]{"s_liaison_selected"},new String[]{liaison_selected}));
    }
}
