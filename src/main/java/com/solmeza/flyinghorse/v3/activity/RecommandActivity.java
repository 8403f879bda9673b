/*
 * Shows a recommendation screen: a banner carousel above a three-tab pager of hotel, season and
 * single lists, all filled from one /api/sceneInfo request. initView binds the views, then
 * initEvent sends the request and builds the three fragments in tab order. That order fixes
 * positions 0, 1 and 2 for the pager, the tab clicks and the indicator styling. openUrl turns the
 * refresh spinner on, and onConnComplete parses the reply, hands each list to its fragment, picks
 * the carousel or a static image, and turns the spinner off. Pull-to-refresh repeats the same
 * request, and the scroll listener allows it only while the content is at the top.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.viewpager.UltimateFragPagerAdapter;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.FixableViewPager;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.ObservableScrollView;
import com.solmeza.flyinghorse.util.VerticalSwipeRefreshLayout;
import com.solmeza.flyinghorse.v3.fragment.HotelListFrag;
import com.solmeza.flyinghorse.v3.fragment.SeasonListFrag;
import com.solmeza.flyinghorse.v3.fragment.SingleListFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class RecommandActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CycleViewPager.ImageCycleViewListener, SwipeRefreshLayout.OnRefreshListener,ObservableScrollView.ScrollViewListener {
    private CycleViewPager cvpAd;
    private ImageView imageView;
    private ObservableScrollView scrollView;
    /**
     * Carousel entries built by initCycleViewPager; they are cleared at each rebuild, so a refresh
     * replaces them rather than appending to them.
     */
    public List<ADInfo> infos = new ArrayList<ADInfo>();
    public FixableViewPager vp;
    private UltimateFragPagerAdapter adapter;
    private List<Fragment> listFrag;
    private TextView tvHotel, tvSeason, tvSingle;
    private ImageView imgHotel, imgSeason, imgSingle;
    private VerticalSwipeRefreshLayout swiperefreshlayout;

    /**
     * Kept as fields so onConnComplete can pass list data straight to them; the null checks in
     * initEvent reuse an existing instance instead of creating a second one.
     */
    HotelListFrag hotelListFrag = null;
    SeasonListFrag seasonListFrag = null;
    SingleListFrag singleListFrag = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the soft keyboard stays hidden whenever the screen comes
        // back to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public RecommandActivity() {
    }

    @Override
    protected int setContentView() {
        // Layout resource for this screen; it must contain every id looked up in initView and in
        // setOnClick.
        return R.layout.lay_recommend_header;
    }

    @Override
    public void initView() {
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(this);
        swiperefreshlayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        // Passing the same colour three times makes every phase of the spinner animation that one
        // colour.
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        swiperefreshlayout.setDistanceToTriggerSync(100);
        // The carousel is a fragment declared in the layout, so it is found through the fragment
        // manager and not through findViewById.
        cvpAd = (CycleViewPager) getSupportFragmentManager()
                .findFragmentById(R.id.cvp_ad);
        imageView = (ImageView) findViewById(R.id.img);

        tvHotel = (TextView) findViewById(R.id.tv_hotel);
        tvSeason = (TextView) findViewById(R.id.tv_season);
        tvSingle = (TextView) findViewById(R.id.tv_single);
        imgHotel = (ImageView) findViewById(R.id.img_hotel);
        imgSeason = (ImageView) findViewById(R.id.img_season);
        imgSingle = (ImageView) findViewById(R.id.img_single);
        vp = (FixableViewPager) findViewById(R.id.viewpager);
        vp.setScrollable(false);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // openUrl touches swiperefreshlayout, so initView must already have run before this call.
        openUrl();
        listFrag = new ArrayList<>();
        if(hotelListFrag == null){
            hotelListFrag = new HotelListFrag();
        }
        // The add order defines the page indices: 0 hotel, 1 season, 2 single, the same numbering
        // that setPagerByPosition and onClick use.
        listFrag.add(hotelListFrag);
        if (seasonListFrag == null) {
            seasonListFrag = new SeasonListFrag();
        }
        listFrag.add(seasonListFrag);
        if(singleListFrag == null){
            singleListFrag = new SingleListFrag();
        }
        listFrag.add(singleListFrag);
        adapter = new UltimateFragPagerAdapter(
                getSupportFragmentManager(), listFrag);
        // A limit of 3 with only three pages keeps every page held by the pager, so switching tabs
        // does not tear down a list fragment that onConnComplete has filled.
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(this);
        // Styles the tab indicator from a saved "vp_position" when a bundle exists, otherwise from
        // tab 0.
        setPagerByPosition(savedInstanceState == null ? 0 : savedInstanceState.getInt("vp_position", 0));
        setOnClick(this, R.id.lin_hotel, R.id.lin_single, R.id.lin_season, R.id.img_back);
        // The pager already sits on page 0, so this delayed call changes nothing and
        // onPageSelected does not fire; the indicator keeps the styling from the call above.
        setCurrentItem(0);
    }

    /**
     * Greys all three tabs, then highlights the one at position; an index outside 0 to 2 leaves
     * every tab grey.
     */
    private void setPagerByPosition(int position) {
        setIndicatorDefault();
        switch (position) {
            case 0:
                setHotel();
                break;
            case 1:
                setSeason();
                break;
            case 2:
                setSingle();
                break;
        }
    }

    private void setIndicatorDefault() {
        imgHotel.setImageResource(R.drawable.icon_recommend_hotel);
        imgSeason.setImageResource(R.drawable.icon_recommend_day);
        imgSingle.setImageResource(R.drawable.icon_recommend_single);
        tvHotel.setTextColor(getResources().getColor(R.color.c_999999));
        tvSeason.setTextColor(getResources().getColor(R.color.c_999999));
        tvSingle.setTextColor(getResources().getColor(R.color.c_999999));
    }

    private void setHotel() {
        imgHotel.setImageResource(R.drawable.icon_recommend_hotel_ed);
        tvHotel.setTextColor(getResources().getColor(R.color.c_53ccde));
    }

    private void setSeason() {
        imgSeason.setImageResource(R.drawable.icon_recommend_day_ed);
        tvSeason.setTextColor(getResources().getColor(R.color.c_53ccde));
    }

    private void setSingle() {
        imgSingle.setImageResource(R.drawable.icon_recommend_single_ed);
        tvSingle.setTextColor(getResources().getColor(R.color.c_53ccde));
    }

    /**
     * Posts the switch to the pager to run 100 ms later, without animation; if the page actually
     * changes, onPageSelected restyles the tabs and calls resetHeight.
     */
    private void setCurrentItem(final int position) {
        vp.postDelayed(new Runnable() {
            @Override
            public void run() {
                vp.setCurrentItem(position,false);
            }
        }, 100);
    }

    @Override
    public void openUrl() {
        // Requests scene data with type=app and channel_pot_id=1; both numeric arguments are 1,
        // and onConnComplete acts only on request id 1, so the two must stay in step.
        openUrl(Cons.URL.BASE + "/api/sceneInfo", 1,
                new RequestParams(new String[]{"type", "channel_pot_id"}, new String[]{"app", "1"}), 1);
        // The spinner is switched off again at the end of the request-1 branch in onConnComplete.
        swiperefreshlayout.setRefreshing(true);
    }

    @Override
    public void onConnComplete(String url, int requestId, Object... params) {
        if (requestId == 1) {
            Log.d("onConnComplete", url);
            // The first argument is parsed as JSON and split into four top-level sections. Each
            // section is checked for presence and null before use, so a reply without one leaves
            // that part of the screen as it was.
            Map<String, Object> mapAll = (Map<String, Object>) JsonFormat.formatJson(url, new String[]{"img_info", "scene_info", "hotel_info", "pro_info"});
            if (mapAll != null && !mapAll.isEmpty()) {
                if (mapAll.containsKey("img_info") && mapAll.get("img_info") != null) {
                    // A non-empty ad list hides the static image and builds the carousel. An empty
                    // one hides the carousel and shows the static image, as the whole-reply
                    // fallback below also does.
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("img_info"), new String[]{"ad_image", "ad_desc", "ad_url"});
                    if (listMap.size() > 0) {
                        imageView.setVisibility(View.GONE);
                        initCycleViewPager(listMap);
                    } else {
                        cvpAd.setViewGone();
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
                if (mapAll.containsKey("hotel_info") && mapAll.get("hotel_info") != null) {
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("hotel_info"), new String[]{"supplier_scene_id", "scene_name", "scene_tag", "show_hotel_img", "ticket_sale_price"});
                    // An empty section still clears the fragment by passing a new empty list,
                    // rather than leaving old rows on screen.
                    if (listMap.size() > 0) {
                        hotelListFrag.setHotelMap(listMap);
                    } else {
                        hotelListFrag.setHotelMap(new ArrayList<Map<String, Object>>());
                    }
                }
                // pro_info feeds the season tab and scene_info the single tab; scene_info reads
                // show_list_img, where hotel_info reads show_hotel_img.
                if (mapAll.containsKey("pro_info") && mapAll.get("pro_info") != null) {
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("pro_info"), new String[]{"biz_pt_id", "pt_name", "pt_image", "pt_price"});
                    if (listMap.size() > 0) {
                        seasonListFrag.setSeasonMap(listMap);
                    } else {
                        seasonListFrag.setSeasonMap(new ArrayList<Map<String, Object>>());
                    }
                }
                if (mapAll.containsKey("scene_info") && mapAll.get("scene_info") != null) {
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("scene_info"), new String[]{"supplier_scene_id", "scene_name", "scene_tag", "show_list_img", "ticket_sale_price"});
                    if (listMap.size() > 0) {
                        singleListFrag.setSingleMap(listMap);
                    } else {
                        singleListFrag.setSingleMap(new ArrayList<Map<String, Object>>());
                    }
                }
            } else {
                // A null or empty reply shows only the static image; the three fragments keep
                // whatever data they last received.
                cvpAd.setViewGone();
                imageView.setVisibility(View.VISIBLE);
            }
            // Reached on both branches, so the spinner stops whether or not the reply had content.
            swiperefreshlayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Fires for every real page change, whether from a tab click or from setCurrentItem; it
        // restyles the tabs and passes the new index to resetHeight.
        setPagerByPosition(arg0);
        vp.resetHeight(arg0);
    }

    @Override
    public void onClick(View arg0) {
        // The indicator is restyled at once while the page itself changes 100 ms later. If that
        // page is already showing, onPageSelected will not fire, and this styling is the only one
        // applied.
        switch (arg0.getId()) {
            case R.id.lin_hotel:
                setIndicatorDefault();
                setCurrentItem(0);
                setHotel();
                break;
            case R.id.lin_season:
                setIndicatorDefault();
                setCurrentItem(1);
                setSeason();
                break;
            case R.id.lin_single:
                setIndicatorDefault();
                setCurrentItem(2);
                setSingle();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    /**
     * Callers pass only a non-empty list, because infos.get(infos.size() - 1) would throw on an
     * empty one. Each entry becomes an ADInfo whose id is its index, url its ad_image, type its
     * ad_url and title its ad_desc, with null ad_url or ad_desc turned into empty strings.
     */
    public void initCycleViewPager(List<Map<String, Object>> listMap) {
        cvpAd.setWheel();
        infos.clear();
        cvpAd.setPicNum(false, listMap.size());
        for (int i = 0; i < listMap.size(); i++) {
            ADInfo info = new ADInfo();
            info.setId("" + i);
            info.setUrl(listMap.get(i).get("ad_image").toString());
            info.setType(listMap.get(i).get("ad_url") == null ? "" : listMap.get(i).get("ad_url").toString());
            info.setTitle(listMap.get(i).get("ad_desc") == null ? "" : listMap.get(i).get("ad_desc").toString());
            infos.add(info);
        }
        List<ImageView> views = new ArrayList<ImageView>();
        int n = 0;
        // The view list is padded with a copy of the last image in front and a copy of the first
        // at the end. For ads a, b, c it holds c, a, b, c, a: five views for three entries in
        // infos, the layout paired with setCycle(true).
        views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
        for (int i = n; i < infos.size(); i++) {
            views.add(getImageView(infos.get(i).getUrl()));
        }
        views.add(getImageView(infos.get(0).getUrl()));
        cvpAd.setCycle(true);
        cvpAd.setData(views, infos, this);
        cvpAd.setWheel(true);
        cvpAd.setTime(10000);
        cvpAd.setIndicatorCenterY(50);
    }

    public ImageView getImageView(String url) {
        // Each call makes a fresh view, so every carousel slot, including the padded copies, loads
        // its own image; FIT_XY stretches it to the view's bounds regardless of aspect ratio.
        ImageView iv = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(this, "6", url, iv, getResources().getDrawable(R.drawable.icon_banner));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {
    }

    /**
     * Each scroll callback updates the refresh state: refresh is enabled only while the scroll
     * view is at the top, so a pull further down scrolls the content instead of refreshing.
     */
    @Override
    public void onScrollChanged(final ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (swiperefreshlayout != null) {
            swiperefreshlayout.setEnabled(scrollView.getScrollY() == 0);
        }
    }

    /**
     * Forwards a page view to the pager under its index, the same index space that onPageSelected
     * passes to resetHeight.
     */
    public void setChildObjectForPosition(View view, int position) {
        vp.setObjectForPosition(view, position);
    }
}
