/*
 * Shows a three-tab travel screen. A ViewPager holds the strategy, share and traffic list
 * fragments, and three header tabs mirror the selected page with a coloured label and an
 * underline. Tab clicks and page swipes both go through the same indicator helpers, which clear
 * every tab first and then highlight one. The header's right-hand text action appears only on the
 * share tab. Tapping it opens the share editor in ShareListFrag, or the login screen when logged
 * out.
 */
package com.solmeza.flyinghorse.v3.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.view.viewpager.UltimateFragPagerAdapter;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.v3.travels.fragment.ShareListFrag;
import com.solmeza.flyinghorse.v3.travels.fragment.StrategyListFrag;
import com.solmeza.flyinghorse.v3.travels.fragment.TrafficGuideFrag;

import java.util.ArrayList;
import java.util.List;

public class TravelMainFragment extends UltimateNetFrag implements ViewPager.OnPageChangeListener , View.OnClickListener {
    public ViewPager vp;
    private TextView tvStrategy;
    private TextView tvShare;
    private TextView tvTraffic;
    private View    lineStrategy;
    private View    lineShare;
    private View    lineTraffic;
    private UltimateFragPagerAdapter adapter;
    private List<Fragment> listFrag;
    /**
     * Kept as fields so that a repeated initEvent reuses the same child fragments, and so
     * onRightClickListener can reach the share list directly.
     */
    StrategyListFrag strategyListFrag = null;
    TrafficGuideFrag trafficGuideFrag = null;
    ShareListFrag shareListFrag = null;

    @Override
    protected int setContentView() {
        return R.layout.frag_travel_main_header;
    }

    @Override
    protected void initView() {
        setFlexTitle(getString(R.string.text_travels));
        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
        tvStrategy   = (TextView) findViewById(R.id.tv_strategy);
        tvShare      = (TextView) findViewById(R.id.tv_share);
        tvTraffic    = (TextView) findViewById(R.id.tv_traffic);
        lineStrategy = findViewById(R.id.strategy_line);
        lineShare    = findViewById(R.id.share_line);
        lineTraffic  = findViewById(R.id.traffic_line);
        vp           = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        listFrag     = new ArrayList<>();
        if(strategyListFrag == null){
            strategyListFrag = new StrategyListFrag();
        }
        listFrag.add(strategyListFrag);
        if(shareListFrag == null){
            shareListFrag = new ShareListFrag();
        }
        listFrag.add(shareListFrag);
        if(trafficGuideFrag == null){
            trafficGuideFrag = new TrafficGuideFrag();
        }
        listFrag.add(trafficGuideFrag);
        // List order fixes the page indices: 0 strategy, 1 share, 2 traffic. The switch in
        // setPagerByPosition and the tab ids in onClick rely on this order.
        adapter      = new UltimateFragPagerAdapter(getSupportFragmentManager(),listFrag);
        // With only three pages, a limit of 3 keeps every page's view alive, so switching tabs
        // does not tear down and reload a list.
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(this);
        // A missing bundle or key falls back to page 0. This value only picks which tab is
        // highlighted, not which page the pager shows.
        int position = savedInstanceState == null ? 0 : savedInstanceState.getInt("vp_position",0);
        setPagerByPosition(position);
        setOnClick(this,R.id.lin_strategy,R.id.lin_share,R.id.lin_traffic);
        // Goes through setCurrentItem, so the pager moves to the first page about 100 ms later,
        // without animation.
        setCurrentItem(0);
    }
    /**
     * Any position outside 0 to 2 leaves every tab in its default, unhighlighted state.
     */
    private void setPagerByPosition(int position){
        setIndicatorDefault();
        switch (position){
            case 0:
                setStrategy();
                break;
            case 1:
                setShare();
                break;
            case 2:
                setTraffic();
                break;
        }
    }
    private void setIndicatorDefault(){
        tvStrategy.setTextColor(getResources().getColor(R.color.result_view));
        tvShare.setTextColor(getResources().getColor(R.color.result_view));
        tvTraffic.setTextColor(getResources().getColor(R.color.result_view));
        lineStrategy.setVisibility(View.INVISIBLE);
        lineShare.setVisibility(View.INVISIBLE);
        lineTraffic.setVisibility(View.INVISIBLE);
        // The right-hand text is hidden here so that only setShare, which runs afterwards, can
        // bring it back.
        setFlexRightTextVisible(View.GONE);
    }
    private void setStrategy(){
        tvStrategy.setTextColor(getResources().getColor(R.color.c_53ccde));
        lineStrategy.setVisibility(View.VISIBLE);
    }
    private void setShare(){
        tvShare.setTextColor(getResources().getColor(R.color.c_53ccde));
        lineShare.setVisibility(View.VISIBLE);
        setFlexRightText(R.string.text_ic_travels_note_add);
        setFlexRightTextVisible(View.VISIBLE);
    }
    private void setTraffic(){
        tvTraffic.setTextColor(getResources().getColor(R.color.c_53ccde));
        lineTraffic.setVisibility(View.VISIBLE);
    }
    /**
     * The page change runs later on the pager's message queue, not now. When it lands on a
     * different page, onPageSelected re-applies the indicator.
     */
    private void setCurrentItem(final int position){
        vp.postDelayed(new Runnable() {
            @Override
            public void run() {
                vp.setCurrentItem(position,false);
            }
        },100);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setPagerByPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConnComplete(String result, int responseCode,Object... tag) {

    }

    /**
     * The right-hand action is visible only on the share tab. A logged-in user opens the share
     * editor; anyone else is sent to LoginActivity.
     */
    @Override
    public void onRightClickListener() {
        if (getIsLogin()) {
            shareListFrag.applyShare();
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_strategy:
                // Highlights the tab at once, because the delayed page change reaches
                // onPageSelected only after about 100 ms; that callback then repeats the same
                // highlighting.
                setIndicatorDefault();
                setCurrentItem(0);
                setStrategy();
                break;
            case R.id.lin_share:
                setIndicatorDefault();
                setCurrentItem(1);
                setShare();
                break;
            case R.id.lin_traffic:
                setIndicatorDefault();
                setCurrentItem(2);
                setTraffic();
                break;
        }
    }
}
