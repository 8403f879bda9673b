/*
 * Scene ticket list screen. It reads the supplier_scene_id intent extra, with 0 as default, and
 * appends it to both list addresses before the base setup.
 */
package com.solmeza.flyinghorse.v3.activity.ticket;

import android.os.Bundle;

import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.v3.activity.H5Activity;

/**
 * 商品列表H5
 */
public class SceneListActivity extends H5Activity {


    @Override
    protected void initEvent(Bundle savedInstanceState) {

        String supplier_scene_id = getIntent().getExtras().getString("supplier_scene_id","0");

        path = Cons.SourceUrl.TICKETS_SCENE + "&supplier_scene_id=" + supplier_scene_id;

        // Example: scene 5 gives /static/pages/tickets_scene.html?1=1&supplier_scene_id=5.
        remotePath = "/static/pages/tickets_scene.html?1=1&supplier_scene_id="+supplier_scene_id;

        super.initEvent(savedInstanceState);
    }
}
