/*
 * Opens DiyFragment inside this web-page host activity and passes it a title and the query string,
 * so the page content itself comes from the fragment.
 */
package com.solmeza.flyinghorse.v3.activity.diy;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class DiyActivity extends H5FragmentActivity {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // The fixed title is kept unless the launching intent carries a "title" extra; an extra
        // present but mapped to null replaces it with null.
        String title = "自选套票";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title"))
            title = getIntent().getExtras().getString("title");

        h5Fragment = new DiyFragment();
        startFragment(
                h5Fragment.setArgument(new String[]{"s_title", "s_query_str"},
                        new Object[]{title, queryStr}), true);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int setContentView() {
        return 0;
    }
}
