/*
 * Shows one hotel's detail screen, driven by the supplier_scene_id in the launching intent. An
 * /api/hotelInfo request fills a name, a row of tag labels, an image carousel and two tabbed
 * lists, rooms and season packages. initView reads the id and binds views; initEvent sends the
 * request, builds the two fragments in tab order and moves to the season tab. onConnComplete
 * parses the sections in a fixed order, so the hotel name is known before it reaches the room
 * list. It also stops the spinner that openUrl started, and pull-to-refresh, allowed only at the
 * top of the scroll, resends the same request.
 */
package com.solmeza.flyinghorse.v3.activity;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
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
import com.solmeza.flyinghorse.v3.fragment.HotelRoomListFrag;
import com.solmeza.flyinghorse.v3.fragment.HotelSeasonListFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class RecommandHotelActivity extends BaseNetActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CycleViewPager.ImageCycleViewListener, SwipeRefreshLayout.OnRefreshListener,ObservableScrollView.ScrollViewListener {
    private CycleViewPager cvpAd;
    private ImageView imageView;
    private ObservableScrollView scrollView;
    /**
     * Carousel entries rebuilt by initCycleViewPager and cleared at each rebuild, so a refresh
     * replaces rather than appends them.
     */
    public List<ADInfo> infos = new ArrayList<ADInfo>();
    public FixableViewPager vp;
    private UltimateFragPagerAdapter adapter;
    private List<Fragment> listFrag;
    private TextView tvHotel, tvSeason, tvHotelName;
    private View lineHotel, lineSeason;
    private LinearLayout linerTags;
    private VerticalSwipeRefreshLayout swiperefreshlayout;

    /**
     * Created once in initEvent and kept so onConnComplete can hand list data directly to them.
     */
    HotelRoomListFrag roomListFrag = null;
    HotelSeasonListFrag seasonListFrag = null;
    /**
     * Read once in initView and sent with every request, refreshes included.
     */
    public String supplierSceneId;
    /**
     * Set from hotel_info on each reply and then passed to the room list; it stays null, or keeps
     * its last value, when a reply has no hotel_info.
     */
    private String hotelName;

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public RecommandHotelActivity() {
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_recommend_hotel_header;
    }

    @Override
    public void initView() {
        // getExtras() is null when the intent carries no extras, so the activity must be started
        // with a bundle; a missing key gives null, which then goes into the request parameters.
        supplierSceneId = getIntent().getExtras().getString("supplier_scene_id");
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(this);
        swiperefreshlayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        swiperefreshlayout.setDistanceToTriggerSync(100);
        // The carousel is a fragment declared in the layout, so it is looked up through the
        // fragment manager.
        cvpAd = (CycleViewPager) getSupportFragmentManager()
                .findFragmentById(R.id.cvp_ad);
        imageView = (ImageView) findViewById(R.id.img);
        tvHotelName = (TextView)findViewById(R.id.hotel_name);
        linerTags = (LinearLayout)findViewById(R.id.lin_tag);
        tvHotel = (TextView) findViewById(R.id.tv_hotel);
        tvSeason = (TextView) findViewById(R.id.tv_season);
        lineHotel = findViewById(R.id.hotel_line);
        lineSeason = findViewById(R.id.season_line);

        vp = (FixableViewPager) findViewById(R.id.viewpager);
        vp.setScrollable(false);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // openUrl reads supplierSceneId and swiperefreshlayout, both set in initView, so initView
        // must have run first.
        openUrl();
        listFrag = new ArrayList<>();
        if(roomListFrag == null){
            roomListFrag = new HotelRoomListFrag();
        }
        // The add order defines the page indices: 0 rooms, 1 season, matching setPagerByPosition
        // and onClick.
        listFrag.add(roomListFrag);
        if (seasonListFrag == null) {
            seasonListFrag = new HotelSeasonListFrag();
        }
        listFrag.add(seasonListFrag);
        adapter = new UltimateFragPagerAdapter(
                getSupportFragmentManager(), listFrag);
        // A limit of 2 with only two pages keeps both pages held by the pager while tabs switch.
        vp.setOffscreenPageLimit(2);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(this);
        // Styles the indicator from a saved "vp_position" when a bundle exists, otherwise from tab
        // 0.
        setPagerByPosition(savedInstanceState == null ? 0 : savedInstanceState.getInt("vp_position", 0));
        setOnClick(this, R.id.lin_hotel, R.id.lin_season, R.id.img_back);
        // The pager starts at page 0, so the move to page 1 fires onPageSelected, which replaces
        // the styling above with the season tab's.
        setCurrentItem(1);
    }

    /**
     * Resets both tabs, then highlights the one at position; any other index leaves both
     * unhighlighted.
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
        }
    }

    private void setIndicatorDefault() {
        tvHotel.setTextColor(getResources().getColor(R.color.result_view));
        tvSeason.setTextColor(getResources().getColor(R.color.result_view));
        // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift
        // when the highlight moves.
        lineHotel.setVisibility(View.INVISIBLE);
        lineSeason.setVisibility(View.INVISIBLE);
    }

    private void setHotel() {
        tvHotel.setTextColor(getResources().getColor(R.color.c_53ccde));
        lineHotel.setVisibility(View.VISIBLE);
    }

    private void setSeason() {
        tvSeason.setTextColor(getResources().getColor(R.color.c_53ccde));
        lineSeason.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the switch to the pager to run 100 ms later, without animation; a real page change
     * then reaches onPageSelected.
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
        // Sends type=app, channel_pot_id=1 and the hotel id; onConnComplete acts only on request
        // id 1, so both numeric arguments must stay 1 to match.
        openUrl(Cons.URL.BASE + "/api/hotelInfo", 1,
                new RequestParams(new String[]{"type", "channel_pot_id","supplier_scene_id"}, new String[]{"app", "1",supplierSceneId}), 1);
        // The spinner is stopped again at the end of the request-1 branch in onConnComplete.
        swiperefreshlayout.setRefreshing(true);
    }

    @Override
    public void onConnComplete(String url, int requestId, Object... params) {
        if (requestId == 1) {
            Log.d("onConnComplete", url);
            // The first argument is parsed as JSON into three sections, each checked for presence
            // and null before use.
            Map<String, Object> mapAll = (Map<String, Object>) JsonFormat.formatJson(url, new String[]{"hotel_info", "hotel_ticket", "hotel_pt_ticket"});
            if (mapAll != null && !mapAll.isEmpty()) {
                if (mapAll.containsKey("hotel_info") && mapAll.get("hotel_info") != null) {
                    // hotel_info is a nested object, parsed again for its own fields; if that
                    // yields nothing, the carousel is hidden and the static image shown.
                    Map<String, Object> map = (Map<String, Object>) JsonFormat.formatJson(mapAll.get("hotel_info"), new String[]{"supplier_scene_id", "scene_name", "scene_tag", "scene_image"});
                    if (!map.isEmpty()) {
                        // scene_name must be present here, since toString() is called on it
                        // directly.
                        hotelName = map.get("scene_name").toString();
                        tvHotelName.setText(hotelName);
                        List<String> tagList = JsonFormat.formatArray(map.get("scene_tag"));
                        // Existing tags are removed first, so a refresh replaces the row instead
                        // of appending a second copy.
                        linerTags.removeAllViews();
                        for(String tag : tagList){
                            TextView textView = new TextView(this);
                            LinearLayout.LayoutParams tags = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            textView.setText(tag);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Compatible.compatTextSize(25));
                            textView.setBackgroundResource(R.drawable.bg_corner_15_stroke_gold);
                            textView.setTextColor(getResources().getColor(R.color.c_53ccde));
                            // Horizontal padding is twice the vertical padding, and each tag gets
                            // a right margin equal to the vertical padding to space it from the
                            // next.
                            int p = (int) ScreenInfo.px2Dip(40);
                            int phr = (int) ScreenInfo.px2Dip(80);
                            textView.setPadding(phr, p, phr, p);
                            tags.setMargins(0,0,(int) ScreenInfo.px2Dip(40),0);
                            textView.setLayoutParams(tags);
                            linerTags.addView(textView);
                        }

                        // scene_image is a plain list of URL strings, so carousel entries here
                        // carry only a URL, with no title or link.
                        List<String> listMap = (List<String>)JsonFormat.formatArray(map.get("scene_image"));
                        if (listMap.isEmpty()) {
                            cvpAd.setViewGone();
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.GONE);
                            initCycleViewPager(listMap);
                        }
                    } else {
                        cvpAd.setViewGone();
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
                if (mapAll.containsKey("hotel_ticket") && mapAll.get("hotel_ticket") != null) {
                    // Empty sections are passed on as they are, unlike in RecommandActivity.
                    // hotelName comes from the hotel_info step above, which is why that section is
                    // handled first.
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("hotel_ticket"), new String[]{"supplier_ticket_id", "ticket_name", "ticket_sale_price", "ticket_image"});
                    roomListFrag.setlName(hotelName);
                    roomListFrag.setRoomMap(listMap);
                }
                if (mapAll.containsKey("hotel_pt_ticket") && mapAll.get("hotel_pt_ticket") != null) {
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) JsonFormat.formatArray(mapAll.get("hotel_pt_ticket"), new String[]{"biz_pt_id", "pt_name", "pt_limit", "pt_image"});
                    seasonListFrag.setSeasonMap(listMap);
                }
            } else {
                // A null or empty reply shows only the static image and leaves the name, tags and
                // both lists as they were.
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
        // Fires for each real page change, restyling the tabs and passing the new index to
        // resetHeight.
        setPagerByPosition(arg0);
        vp.resetHeight(arg0);
    }

    @Override
    public void onClick(View arg0) {
        // The indicator changes at once while the page follows 100 ms later; if that page is
        // already showing, this is the only styling applied.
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
     * Callers pass only a non-empty list, since infos.get(infos.size() - 1) would throw on an
     * empty one. For URLs a, b it builds b, a, b, a: the last copied in front and the first at the
     * end, four views for two entries.
     */
    public void initCycleViewPager(List<String> listMap) {
        cvpAd.setWheel();
        infos.clear();
        cvpAd.setPicNum(false, listMap.size());
        for (int i = 0; i < listMap.size(); i++) {
            ADInfo info = new ADInfo();
            info.setId("" + i);
            info.setUrl(listMap.get(i));
            infos.add(info);
        }
        List<ImageView> views = new ArrayList<ImageView>();
        int n = 0;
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
        // Each call makes a fresh view, so every slot, padded copies included, loads its own
        // image, stretched by FIT_XY to fill the view.
        ImageView iv = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(this, "6", url, iv, getResources().getDrawable(R.drawable.icon_banner));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {
    }

    /**
     * Each scroll callback updates the refresh state. Refresh is enabled only while the scroll view is
     * at the top.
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
