/*
 * Shows the advice web page for the type it receives, and opens MyAdviceActivity with that same
 * type when the right-hand text is tapped.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.Map;

public class AddAdviceFragment extends H5Fragment {
    /**
     * Overwritten in initEvent with the "s_type" argument and read later by onRightClickListener,
     * so the list it opens matches the page shown.
     */
    String type = "1";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_type", "s_right_txt"});
        type = UltimateUtils.getString(map.get("s_type"));
        String right = UltimateUtils.getString(map.get("s_right_txt"));
        // Both addresses are built before super.initEvent runs, so they already carry the type;
        // for type "2" each ends in "&type=2".
        this.path = Cons.SourceUrl.ADD_MSG + "&type=" + type;
        this.remotePath = "/static/pages/mineadvice.html?1=1&type=" + type;
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setFlexRightText(right);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }

    @Override
    public void onRightClickListener() {
        startActivity(new Intent(getActivity(), MyAdviceActivity.class).putExtra("type", type));
    }
}
