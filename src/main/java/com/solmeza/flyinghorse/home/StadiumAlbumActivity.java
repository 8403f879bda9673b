/*
 * Hosts StadiumAlbumFrag, passing this activity's intent extras unchanged as the fragment's
 * arguments.
 */
package com.solmeza.flyinghorse.home;

import android.os.Bundle;

import com.solmeza.flyinghorse.service.ServiceCallActivity;

public class StadiumAlbumActivity extends ServiceCallActivity {
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        startFragment(new StadiumAlbumFrag().setArgument(bundle));
    }

}
