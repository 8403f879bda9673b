/*
 * Loads the user's advice list for the "s_type" argument, appending the type to both the source
 * address and the local page path before super.initEvent.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.H5Fragment;

import java.util.Map;

public class MyAdviceFragment extends H5Fragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_type"});
        String type = UltimateUtils.getString(map.get("s_type"));
        // For type "2" both addresses end in "&type=2", the same suffix AddAdviceFragment builds
        // for that type.
        this.path = Cons.SourceUrl.MY_MSG + "&type=" + type;
        this.remotePath = "/static/pages/mymessage.html?1=1&type=" + type;
        super.initEvent(savedInstanceState);
        this.setFlexTitle(title);
        this.setLinViewVisible(View.GONE);
        this.setOnFlexibleClickListener();
    }
}
