/*
 * Shows a swipeable row of full-screen guide images fetched from the server, ending on a page with
 * a button that opens MainActivity. setCustomContentView creates the ViewPager in code, initEvent
 * requests the image list, and onConnComplete builds one page per entry and attaches the adapter.
 * Tapping the button on the last page starts MainActivity and finishes this screen.
 */
package com.solmeza.flyinghorse.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuidanceActivity extends BaseNetActivity implements View.OnClickListener {
    public static final int GUIDANCE_HOME = 0;
    public static final int GUIDANCE_SHOW = 1;
    private ViewPager vp;
    private ArrayList<View> list = null;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        vp = new ViewPager(this);
        vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps up to two pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        vp.setOffscreenPageLimit(2);
        return vp;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Sends empty parameter arrays; the reply is handled in onConnComplete.
        openUrl(Cons.URL.BASE + "/system/get_guide_images", new RequestParams(new String[0], new String[0]));
    }

    @Override
    public void onConnComplete(String url, int resultCode, Object... obj) {
        // The url argument is what gets parsed as the JSON array of image sources, and resultCode
        // is not checked. An empty array gives a pager with no pages and no button.
        List<String> sourceList = JsonFormat.formatArray(url);
        list = new ArrayList<View>(sourceList.size());
        ImageView iv;
        for (int i = 0; i < sourceList.size(); i++) {
            iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // map_bg is shown both while the image loads and when it fails to load.
            Glide.with(this).load(sourceList.get(i)).placeholder(getResources().getDrawable(R.drawable.map_bg)).error(getResources().getDrawable(R.drawable.map_bg)).into(iv);
            // Only the last page gets the button; with a single entry, that entry is both the
            // first and the last page.
            if (i == sourceList.size() - 1) {
                RelativeLayout layout = new RelativeLayout(this);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layout.addView(iv);
                TextView close = new TextView(this);
                close.setText(R.string.text_experience_immediately);
                close.setTextColor(getResources().getColor(R.color.c_ffffff));
                // An alpha of 0 makes the button background fully transparent, so the image shows
                // through.
                close.setBackgroundColor(Color.argb(0, 0, 255, 0));
                // The top margin below is 0.8 of mScreenHeight: on a 2000 px screen the text
                // starts 1600 px down.
                close.setTextSize(15);
                close.setOnClickListener(this);
                close.setClickable(true);
                close.setGravity(Gravity.CENTER_HORIZONTAL);
                android.widget.RelativeLayout.LayoutParams loginPrm = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loginPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                loginPrm.topMargin = (int) ((mScreenHeight) * 0.8d);
                close.setLayoutParams(loginPrm);
                layout.addView(close);
                list.add(layout);
            } else {
                list.add(iv);
            }
        }
        UltimatePagerAdapter adapter = new UltimatePagerAdapter(list);
        vp.setAdapter(adapter);
    }

    /**
     * Nothing is set up here; every view is built in setCustomContentView and onConnComplete.
     */
    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        // finish() takes the guide off the back stack, so pressing Back in MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
