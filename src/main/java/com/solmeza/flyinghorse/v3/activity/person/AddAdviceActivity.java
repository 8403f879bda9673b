/*
 * Reads the "type" intent extra to pick the page and button titles for an advice page, then starts
 * an AddAdviceFragment. Title, query string, type and right-hand text go in as key and value
 * arrays paired by position.
 */
package com.solmeza.flyinghorse.v3.activity.person;

import android.os.Bundle;

import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;

public class AddAdviceActivity extends H5FragmentActivity {
    public static final String KEY_TYPE = "s_type";
    public static final String KEY_RIGHT_TXT = "s_right_txt";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        String title = "";
        String right = "";
        // Type defaults to "1". With no extras at all the switch is skipped, so both texts stay
        // empty. A type other than "1" or "2" also leaves them empty, but that type is still
        // passed on.
        String type = "1";
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("type"))
                type = getIntent().getExtras().getString("type");
            switch (type) {
                case "1":
                    title = "留言咨询";
                    right = "我的咨询";
                    break;
                case "2":
                    title = "意见反馈";
                    right = "我的反馈";
                    break;
            }
        }
        this.h5Fragment = new AddAdviceFragment();
        startFragment(h5Fragment.setArgument(new String[]{"s_title", "s_query_str", KEY_TYPE, KEY_RIGHT_TXT}, new Object[]{title, queryStr, type, right}), true);
    }
}
