/*
 * Hosts the member's orders as three tabbed lists, each a MyorderListFrag filtered by an
 * order_status argument: "2" pending payment, "3" to use and "5" completed. The starting tab comes
 * from the "position" string extra that actionStart puts in the intent.
 */
package com.solmeza.flyinghorse.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.TabAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseNetActivity {
    private IconFontTextview ictvBack;
    private TextView tvTitle;
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private List<Fragment> list;
    private TabAdapter adapter;
    private List<String> titles = new ArrayList<>();

    @Override
    protected int setContentView() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initView() {
        setNullView(false);
        ictvBack = findViewById(R.id.ictv_back);
        ictvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("我的订单");
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        // Fragment order in list must match the titles added below, since TabAdapter pairs them by
        // index.
        list = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_status", "2");
        Fragment myorderListFrag1 = new MyorderListFrag().setArgument(bundle);
        list.add(myorderListFrag1);
        Bundle bundle1 = new Bundle();
        bundle1.putString("order_status", "3");
        Fragment myorderListFrag2 = new MyorderListFrag().setArgument(bundle1);
        list.add(myorderListFrag2);
        Bundle bundle2 = new Bundle();
        bundle2.putString("order_status", "5");
        Fragment myorderListFrag3 = new MyorderListFrag().setArgument(bundle2);
        list.add(myorderListFrag3);
        titles.add("待付款");
        titles.add("待使用");
        titles.add("已完成");

        adapter = new TabAdapter(getSupportFragmentManager(), list, titles);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps all three lists alive, as the current page plus two on either side
        // covers every tab.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // The index travels as a string and is parsed here, so "1" opens the to-use tab.
        viewPager.setCurrentItem(Integer.valueOf(getIntent().getStringExtra("position")));
        // With three titles the tab bar keeps its default mode; the scrollable mode only starts at
        // four tabs.
        if (titles.size() >= 4) {
            tabLayout.setTabMode(XTabLayout.MODE_SCROLLABLE);
        }

    }

    @Override
    public void onConnComplete(String response, int taskId, Object... params1) {

    }

    /**
     * Opens the order list on the tab whose index is given as a string.
     */
    public static void actionStart(FragmentActivity activity,String position) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        // The index stays a string because initView reads it with getStringExtra and parses it
        // itself.
        intent.putExtra("position",position);
        activity.startActivity(intent);
    }
}
