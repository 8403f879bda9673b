/*
 * Builds the coupon screen from three CouponsListFrag pages that differ only in their "status"
 * argument ("1", "2", "3"). TabAdapter pairs each page with the tab title at the same index, and
 * the XTabLayout is then linked to the ViewPager. Nothing here issues requests, so onConnComplete
 * is empty.
 */
package com.solmeza.flyinghorse.person;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.util.TabAdapter;

import java.util.ArrayList;
import java.util.List;

//我的优惠券
public class MyCouponsFrag extends UltimateNetFrag {

    private ViewPager viewPager;

    private XTabLayout tabLayout;

    private List<Fragment> list;

    private TabAdapter adapter;

    /**
     * Titles are matched to pages by index, so this list and list must have the same length and
     * order.
     */
    private List<String> titles = new ArrayList<String>();

    @Override
    protected void initView() {
        setFlexTitle("我的优惠券");

        setOnFlexibleClickListener();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (XTabLayout) findViewById(R.id.tablayout);

        list = new ArrayList<>();

        Bundle bundle1 = new Bundle();
        bundle1.putString("status", "1");
        list.add(new CouponsListFrag().setArgument(bundle1));

        Bundle bundle2 = new Bundle();
        bundle2.putString("status", "2");
        list.add(new CouponsListFrag().setArgument(bundle2));

        Bundle bundle3 = new Bundle();
        bundle3.putString("status", "3");
        list.add(new CouponsListFrag().setArgument(bundle3));

        titles.add("未使用");
        titles.add("已使用");
        titles.add("已过期");
        adapter = new TabAdapter(getSupportFragmentManager(), list, titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager takes the tab labels from the adapter, so it runs after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onConnComplete(String data, int id, Object... args) {

    }

    @Override
    protected int setContentView() {
        return R.layout.frag_coupons;
    }

}
