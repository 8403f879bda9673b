/*
 * Reuses the scenic details screen as a zone introduction: it retitles the screen and also
 * requests the zone detail endpoint, using the "key" extra both in the path and as
 * supplier_scene_id.
 */
package com.solmeza.flyinghorse.home;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.flyinghorse.common.Cons;

public class ZoneDetailsActivity extends ScenicDetailsActivity {

    @Override
    public void openUrl() {
        super.openUrl();
        tvTitle.setText("景区介绍");
        openUrl(Cons.URL.BASE + "/zone/detail/" + getIntent().getExtras().getString("key"), new RequestParams(new String[]{"supplier_scene_id"},
                new String[]{getIntent().getExtras().getString("key")}));
    }
}
