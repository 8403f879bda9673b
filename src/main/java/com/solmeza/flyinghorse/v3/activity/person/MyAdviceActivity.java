/*
 * Opens the user's own advice list for the "type" extra, which AddAdviceFragment sets when its
 * right-hand text is tapped. Title, query string and type are handed to a MyAdviceFragment.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class MyAdviceActivity extends H5FragmentActivity {
    public static final String KEY_TYPE = "s_type";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        String title = "";
        // Type defaults to "1". A type other than "1" or "2", or no extras at all, leaves the
        // title empty while the type is still passed on.
        String type = "1";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("type"))
                type = getIntent().getExtras().getString("type");
            switch (type) {
                case "1":
                    title = "我的咨询";
                    break;
                case "2":
                    title = "我的反馈";
                    break;
            }
        }
        this.h5Fragment = new MyAdviceFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str", KEY_TYPE}, new Object[]{title, queryStr, type}), true);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int setContentView() {
        return 0;
    }
}
