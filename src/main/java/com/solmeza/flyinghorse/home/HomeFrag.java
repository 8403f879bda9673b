/*
 * Builds the home screen from a server response. openUrl requests the home endpoint with the
 * session token, and onConnComplete parses the "plates" and "notices" arrays, then posts each
 * known plate to the handler as a Message whose what code picks the widget to build. The handler
 * appends grid, long-image and flow blocks to linMain, which is cleared whenever a non-empty plate
 * list arrives; carousel plates fill the CycleViewPager fragment instead. onResume separately
 * fetches the cart count for the badge and saves it to preferences. Scrolling fades in the title
 * bar over the banner's height and enables pull-to-refresh only at the top, and the nested
 * adapters bind plate details into fixed rows or a two-column grid.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.gridview.UnSlipGridView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementFrag;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.ObservableScrollView;
import com.solmeza.flyinghorse.util.VerticalSwipeRefreshLayout;
import com.solmeza.flyinghorse.util.WrapContentLinearLayoutManager;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pull-to-refresh, scroll changes, carousel image clicks and view
 * clicks, so all of these callbacks read and write the same fields below.
 */
public class HomeFrag extends UltimateNetFrag implements SwipeRefreshLayout.OnRefreshListener, ObservableScrollView.ScrollViewListener, CycleViewPager.ImageCycleViewListener,View.OnClickListener {

    /**
     * Shown in place of the banner when a carousel plate has no items. It is measured once in
     * initListeners, and its height becomes the scroll range over which the title bar fades in.
     */
    private ImageView imageView;
    private ObservableScrollView scrollView;
    private VerticalSwipeRefreshLayout swiperefreshlayout;
    private LinearLayout linMain,linTitle;
    /**
     * Height of imageView in pixels, recorded after its first layout. While it is 0, the fade
     * branch in onScrollChanged cannot match, because y > 0 && y <= 0 is never true, so there is
     * no division by zero.
     */
    private int imageHeight;
    private CycleViewPager cvpAd;
    /**
     * One ADInfo per carousel item, in server order. initCycleViewPager rebuilds it, and
     * onImageClick indexes into it using the pager's current position minus one.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private ArrayList<String> mStringList = new ArrayList<>();

    private String type="2";
    private TextView tvShopcarNum;
    private List<String> mList = new ArrayList<String>();
    /**
     * Parsed "plates" array. It is null until a response carries a non-empty plates value, and it
     * keeps its previous contents when a later response has none, so the earlier plates are built
     * again.
     */
    private List<Map<String, Object>> plateList;
    /**
     * Parsed "notices" array whose maps hold app_notify_id, notify_title and url. It starts empty,
     * and it keeps its previous list when a response carries no notices. The adapters read it to
     * fill the marquee and to open a notice.
     */
    private List<Map<String, Object>> mNotifyList = new ArrayList<>();
    /**
     * Read only by setUserVisibleHint, which pauses the carousel on hide only when this string
     * contains ".mp4".
     */
    private String videoUrl = "";//视频链接
    private String videoImg = "";//视频显示缩略图
    /**
     * Hidden by the first home-layout response, whether or not that response contained plates.
     */
    private View viewNull;

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    /**
     * Layout resource id handed to the base class; initView then looks up its views by id.
     */
    @Override
    protected int setContentView() {
        return R.layout.frag_home;
    }

    @Override
    protected void initView() {
        getFlexibleBar().setVisibility(View.GONE);//隐藏自带标题栏
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        linTitle = (LinearLayout) findViewById(R.id.lin_title);
        viewNull = findViewById(R.id.view_null);
        imageView = (ImageView) findViewById(R.id.imageView);
        linMain = (LinearLayout) findViewById(R.id.lin_main);
        // The banner pager is a fragment, not a view. The <fragment> tag in this fragment's layout
        // adds it to the child fragment manager, so it is looked up there.
        cvpAd = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.home_cvp_ad);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        // imageView and scrollView must already be assigned, because the layout callback
        // registered here uses both. The scroll listener is attached only inside that callback, so
        // imageHeight is set before any scroll event can arrive.
        initListeners();

        swiperefreshlayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        // Passing the same colour three times keeps the refresh spinner a single colour throughout
        // its animation.
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766, R.color.c_e4a766);
        // Distance in pixels the user must pull down before onRefresh is called.
        swiperefreshlayout.setDistanceToTriggerSync(100);

        // Registers this fragment's onClick for the scan button, the cart button and the search
        // box.
        setOnClick(this, new int[]{R.id.ictv_scan,R.id.ictv_shopcar,R.id.lin_search});

    }

    /**
     * Called when the fragment's visibility hint changes. On hide, it pauses the carousel only if
     * videoUrl holds an .mp4 link; in every other case it only writes a log line.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser){
            if (videoUrl.contains(".mp4")){
                cvpAd.setPause();
                Log.d("isVisibleToUser","false");
            }else {
                Log.d("isVisibleToUser","true");
            }
        }else {
            Log.d("isVisibleToUser","true");
        }

    }

    /**
     * Routes clicks by view id. The search and notice cases open HomeActivity and pass it the
     * what_ultimate_key/ultimate_jump_class pair, with the frag-jump key and the fragment class to
     * show as values. The scan case opens CaptureActivity, and the cart case opens
     * ShopCarActivity.
     */
    @Override
    public void onClick(View view){
        Intent intent = new Intent();
        switch(view.getId()){
            case R.id.ictv_scan:
                startActivity(CaptureActivity.class, false);
                break;
            case R.id.ictv_shopcar://购物车
                intent = new Intent(getActivity(), ShopCarActivity.class);
                startActivity(intent);
                break;
            case R.id.lin_search://搜索框
                startActivity(HomeActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump",SearchFrag.class},false);
                break;
            case R.id.img_notice://消息
                startActivity(HomeActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump", NoticeListFrag.class},false);
                break;
        }
    }

    /**
     * The first argument holds the response text, which is parsed as JSON, and method is the
     * request code. Code 1 comes from openUrl (home layout) and code 2 comes from onResume (cart
     * count).
     */
    @Override
    public void onConnComplete(String url, int method, Object... params) {
        switch (method){
            case 1://首页
                // Reads only the two top-level keys. Each value is a string that holds a JSON
                // array, which formatArray parses below into one map per element, keeping the
                // listed keys.
                Map<String, Object> map = JsonFormat.formatJson(url, new String[]{"plates","notices"});
                // A missing key gives null, and String.valueOf(null) would give "null", so the
                // null test must come first. Both a missing key and a blank value end up as "",
                // which skips parsing.
                String notice = map.get("notices") != null && !TextUtils.isEmpty(String.valueOf(map.get("notices"))) ? String.valueOf(map.get("notices")) : "";
                String plate = map.get("plates") != null && !TextUtils.isEmpty(String.valueOf(map.get("plates"))) ? String.valueOf(map.get("plates")) : "";
                if (!TextUtils.isEmpty(notice)){
                    mNotifyList = JsonFormat.formatArray(notice, new String[]{"app_notify_id", "notify_title","url"});
                }
                // Each plate keeps its code, title, display settings, icon, the raw details array,
                // the show_notice flag and the title colour; the handler and the adapters parse
                // details again later.
                if (!TextUtils.isEmpty(plate))
                    plateList = JsonFormat.formatArray(plate,new String[]{"codee","title","display_type","display_num","icon","details" , "show_notice","color"});

                // The blocks are rebuilt only when at least one plate is present. An empty
                // response therefore leaves the current home blocks as they are, while still
                // ending the refresh spinner below.
                if (plateList != null && plateList.size() > 0){
                    // Drops the blocks from the previous load, so that a refresh does not append a
                    // second copy of each plate.
                    linMain.removeAllViews();
                    for (int i = 0; i < plateList.size(); i++) {
                        Map<String,Object> mapPlate = plateList.get(i);
                        // Plate codes that match none of the four cases are skipped silently.
                        // Every message goes to the same handler in the order it is sent, so the
                        // blocks are appended to linMain in the same order as the plates in the
                        // response.
                        switch (String.valueOf(mapPlate.get("codee"))){
                            case "AD_FLOW"://流轮播
                                Message message2 = new Message();
                                message2.obj = mapPlate;
                                message2.what = 8;
                                handler.sendMessage(message2);
                                break;
                            case "MENU"://间格分布
                                Message message3 = new Message();
                                message3.obj = mapPlate;
                                message3.what = 5;
                                handler.sendMessage(message3);
                                break;
                            case "AD_LINE"://长形图
                                Message message4 = new Message();
                                message4.obj = mapPlate;
                                message4.what = 7;
                                handler.sendMessage(message4);
                                break;
                            case "CAROUSEL"://轮播图
                                Message message1 = new Message();
                                message1.obj = mapPlate;
                                message1.what = 4;
                                handler.sendMessage(message1);
                                break;
                        }
                    }
                }
                // Stops the spinner that openUrl started and hides the empty placeholder after
                // every home-layout response.
                swiperefreshlayout.setRefreshing(false);
                viewNull.setVisibility(View.GONE);
                break;
            case 2://获取购物车数量
                map = JsonFormat.formatJson(url, new String[]{"num"});
                // Compares the count as a string, so "0" hides the badge. For example, a count of
                // 42 shows "42", and a count of 150 first shows "150" and is then replaced by the
                // text_shopnum_most string because it is above 99.
                if (!map.get("num").toString().equals("0")){
                    tvShopcarNum.setVisibility(View.VISIBLE);
                    tvShopcarNum.setText(map.get("num").toString());
                    int num = Integer.valueOf(map.get("num").toString());
                    if (num > 99){
                        tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                    }
                }else {
                    tvShopcarNum.setVisibility(View.GONE);
                }
                // Stores the raw count under s_shop_num in the app_info preferences. This happens
                // for zero as well, so the stored value always matches the latest response.
                editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{map.get("num")});
                break;

        }
        // Runs after every request code, including codes that no case in the switch matches.
        dismissProgressDialog();
    }

    /**
     * Builds one home block per message on the thread whose looper created the fragment. what
     * selects the block type and obj carries the plate map. Cases 5, 7 and 8 append a new view to
     * linMain, while case 4 only fills or hides the existing carousel.
     */
    private        Handler handler         = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Map<String, Object>> details = new ArrayList<>();
            switch (msg.what){
                case 4://轮播图
                    if (msg.obj != null) {
                        // Parses the plate's details into title, icon, go_url and video maps. An
                        // empty list, like a null plate, falls back to the static imageView.
                        details = JsonFormat.formatArray(((Map<String, Object>) msg.obj).get("details"), new String[]{"title", "icon", "go_url","video"});
                        if (details.size() > 0){
                            imageView.setVisibility(View.GONE);
                            initCycleViewPager(details);
                        } else {
                            // With no carousel items, the pager is hidden and the static image is
                            // shown in its place.
                            cvpAd.setViewGone();
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else{
                        cvpAd.setViewGone();
                        imageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5://间格分布
                    if (msg.obj != null) {
                        // A new grid is created for each MENU plate, so two MENU plates give two
                        // separate grids, stacked in plate order.
                        UnSlipGridView gridView = new UnSlipGridView(getActivity());
                        gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        Map<String, Object> mapMenu = ((Map<String, Object>) msg.obj);
                        // display_num sets the column count, and a missing or blank value gives
                        // one column. For example, "4" lays the menu items out four per row, so
                        // six items take two rows, with two cells left in the second. The value
                        // must parse as an integer.
                        int numColumns = (mapMenu.get("display_num") != null && !TextUtils.isEmpty(String.valueOf(mapMenu.get("display_num")))) ?  Integer.parseInt(String.valueOf(mapMenu.get("display_num"))): 1;
                        gridView.setCacheColorHint(getResources().getColor(R.color.transparent));
                        gridView.setClipChildren(true);
                        gridView.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
                        gridView.setVerticalFadingEdgeEnabled(false);// 取消竖直渐变边框
                        gridView.setGravity(Gravity.CENTER);// 显示的居中
                        gridView.setHorizontalSpacing((int) ScreenInfo.dip2Px(5.0F));// 水平间距
                        gridView.setVerticalSpacing((int) ScreenInfo.dip2Px(10.0F));   // 垂直间距
                        gridView.setNumColumns(numColumns);// 显示的列
                        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉选中的背景
                        // Uses the same detail keys as the carousel. GuideAdapter binds only title
                        // and icon, and the click handler reads go_url and title.
                        List<Map<String, Object>> mMenuList = JsonFormat.formatArray(mapMenu.get("details"), new String[]{"title", "icon", "go_url","video"});
                        gridView.setAdapter(new GuideAdapter(getActivity(), mMenuList, R.layout.item_home_guide));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItemAtPosition returns the detail map bound to the tapped
                                // cell.
                                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                                String url = map.get("go_url").toString();
                                if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                                    ArouterUriKey.Go(map.get("go_url").toString());
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    // Each menu item needs both go_url and title here, because
                                    // toString is called on them directly.
                                    bundle.putString("title", map.get("title").toString());
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(getActivity(), AdActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Appended after every block queued before it, so the grid's position on
                        // screen follows the plate order.
                        linMain.addView(gridView);
                    }
                    break;
                case 7://长形图
                    if (msg.obj != null){
                        // Wraps the single AD_LINE plate in a one-item list, so that cardAdapter
                        // can bind it using type "4", the long-image layout.
                        MaxRecyclerView recyclerView = new MaxRecyclerView(getActivity());
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
                        layoutManager.setSmoothScrollbarEnabled(true);
                        layoutManager.setAutoMeasureEnabled(true);
                        recyclerView.setLayoutManager(layoutManager);
                        // With nested scrolling off, drags go to the enclosing scroll view, and
                        // this list moves with the page instead of scrolling on its own.
                        recyclerView.setNestedScrollingEnabled(false);
                        // The adapter is set once with a fixed single item, so its contents never
                        // change the list's size.
                        recyclerView.setHasFixedSize(true);
                        List<Map<String, Object>> mList2 = new ArrayList<>();
                        mList2.add((Map<String, Object>) msg.obj);
                        cardAdapter cardAdapter = new cardAdapter(getActivity(), mList2, R.layout.item_home_advertisement,"4");
                        recyclerView.setAdapter(cardAdapter);
                        linMain.addView(recyclerView);
                    }
                    break;
                case 8://流轮播
                    if (msg.obj != null){
                        // The vertical wrapper blocks focus for its descendants, so the nested
                        // RecyclerView cannot take focus.
                        LinearLayout rtv = new LinearLayout(getActivity());
                        rtv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                        rtv.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        rtv.setOrientation(LinearLayout.VERTICAL);
                        RecyclerView recyclerView = new RecyclerView(getActivity());
                        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
                        layoutManager.setSmoothScrollbarEnabled(true);
                        layoutManager.setAutoMeasureEnabled(true);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setHasFixedSize(true);

                        List<Map<String, Object>> mList3 = new ArrayList<>();
                        mList3.add((Map<String, Object>) msg.obj);
                        // Type "3" binds the plate's header and its details. The layout is chosen
                        // by the number of details.
                        homeAdapter adapter = new homeAdapter(getActivity(), mList3, R.layout.item_home,"3");
                        recyclerView.setAdapter(adapter);
                        rtv.addView(recyclerView);
                        linMain.addView(rtv);
                    }
                    break;
            }
        }
    };

    //首页九宫格导航显示
    private class GuideAdapter extends CommonAdapter {

        /**
         * Wraps the base list adapter; each cell is built from layout mLayout and bound in
         * convert.
         */
        public GuideAdapter(Context mContext, List mList, int mLayout) {
            super(mContext, mList, mLayout);
        }

        /**
         * Binds one menu cell: the title goes into tv_name and the icon URL is loaded into iv_img.
         * Each item needs an icon value, because toString is called on it.
         */
        @Override
        public void convert(Object obj, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) obj;
            holder.setText(R.id.tv_name, map.get("title"));
            ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
            ImageUtils.showUrlImage(getActivity(),"6",map.get("icon").toString(),imageView);

        }
    }

    /**
     * Requests the home layout under request code 1, sending the session token both in the query
     * string and as a token parameter. It also shows the refresh spinner, which onConnComplete
     * turns off.
     */
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/main/index_v2?token=" + getSessId(), new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
        swiperefreshlayout.setRefreshing(true);
    }

    /**
     * The new thread does no work itself; it only posts back through runOnUiThread. There, type is
     * set to "3" and openUrl starts the request, so both steps run on the UI thread.
     */
    @Override
    public void onRefresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        type="3";
                        openUrl();
                    }
                });

            }
        }.start();
    }

    /**
     * Registers a one-shot layout callback. It removes itself, records imageView's height, and
     * only then makes this fragment the scroll listener.
     */
    private void initListeners() {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeGlobalOnLayoutListener is the older name of
                    // removeOnGlobalLayoutListener. Removing the listener first keeps later
                    // layouts from measuring again or attaching the scroll listener a second time.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // If imageView is not visible at this point, its height is 0, and the title
                    // bar then jumps from its top alpha straight to opaque.
                    imageHeight = imageView.getHeight();
                    scrollView.setScrollViewListener(HomeFrag.this);
                }
            }
        );
    }

    @Override
    public void onScrollChanged(final ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
            if(y<=0) {   //设置标题的背景颜色
                // At the top, and during overscroll, the bar keeps a faint white at alpha 50
                // instead of being fully clear.
                linTitle.setBackgroundColor(Color.argb((int) 50, 255,255,255));
            } else if(y>0 && y<=imageHeight){ //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
                // Example: with imageHeight 600 and y 150, scale is 0.25 and alpha is 63.75, which
                // the cast truncates to 63. At y 600, alpha reaches 255.
                float scale = (float) y / imageHeight;
                float alpha = (255 * scale);
                linTitle.setBackgroundColor(Color.argb((int) alpha, 255,255,255));
            } else {    //滑动到banner下面设置普通颜色
                // Once the scroll passes the banner's height, the carousel is paused and the bar
                // becomes opaque white.
                cvpAd.setPause();
                linTitle.setBackgroundColor(Color.argb((int) 255, 255,255,255));
            }

        if (swiperefreshlayout != null){
            // Enables pull-to-refresh only at scroll offset 0, so a downward drag partway down the
            // page scrolls the page instead of triggering onRefresh.
            swiperefreshlayout.setEnabled(scrollView.getScrollY() == 0);
        }
    }

    @Override
    public void onImageClick(ADInfo info, int postion, View imageView) {
        // Uses the pager's current position instead of the postion argument. Pages include a copy
        // of the last slide at the front, so page 1 is infos[0] and page 3 is infos[2]. The link
        // is stored in the ADInfo type field.
        String url = infos.get(cvpAd.getCurrentPostion()-1).getType();
        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
            ArouterUriKey.Go(infos.get(cvpAd.getCurrentPostion()-1).getType());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The title comes from the clicked ADInfo, while the URL comes from infos at the pager
            // position.
            bundle.putString("title",   info.getTitle());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), AdActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 网络获取到图片之后处理轮播图
     *
     * @param details  图片格式数组
     */
    public void initCycleViewPager(List<Map<String, Object>> details) {
        // Stops auto-advance while the slides are replaced; it is switched back on once setData
        // has run.
        cvpAd.setWheel();// 将图播设置为不轮播
        // Cleared so that a refresh replaces the slides instead of appending to them, which keeps
        // onImageClick's position arithmetic valid.
        infos.clear();
        cvpAd.setPicNum(false, details.size());
        for (int m = 0; m < details.size(); m++) {
            ADInfo info = new ADInfo();
            info.setId("" + m);
            info.setUrl(details.get(m).get("icon").toString());
            // A missing go_url or title becomes an empty string. icon is required, because
            // toString is called on it.
            info.setType(details.get(m).get("go_url")==null?"":details.get(m).get("go_url").toString());
            info.setTitle(details.get(m).get("title")==null?"":details.get(m).get("title").toString());
            infos.add(info);
        }

        // Needs at least one slide, because the next step reads infos at size minus one; the
        // handler calls this method only with a non-empty list. For slides A, B and C, the pages
        // are C, A, B, C, A, which is five views for three items.
        List<ImageView> views = new ArrayList<>();

        // 将最后一个图片显示到最前，以便多页滑动
        views.add(getImageView(infos.get(infos.size() - 1).getUrl()));

        // 将所有图片显示
        for (int m = 0; m < infos.size(); m++) {
            views.add(getImageView(infos.get(m).getUrl()));
        }

        // 将第一个图片显示到最后，以便多页滑动
        views.add(getImageView(infos.get(0).getUrl()));

        cvpAd.setCycle(true);

        // Hands the pager the padded view list, the unpadded infos and this fragment as the
        // image-click listener.
        cvpAd.setData(views, infos, this);//设置图片

        cvpAd.setWheel(true);// 将图播设置为轮播
        // Sets the auto-advance interval to the value 10 * 1000.
        cvpAd.setTime(10 * 1000);

    }

    /**
     * Creates a new ImageView on every call, so each wrap-around copy is its own view loading the
     * same URL. The view is built with the application context, the loader gets the activity, and
     * icon_banner is passed as the fallback drawable.
     */
    public ImageView getImageView(String url) {
        ImageView iv = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(getActivity(), "", url, iv,getResources().getDrawable(R.drawable.icon_banner));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden whenever this screen resumes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Fetches the cart count with request code 2 only when the token is non-empty, the user is
        // logged in, and the token does not equal the text_null_token string. Otherwise the badge
        // keeps its last state.
        if (!TextUtils.isEmpty(getSessId()) && getIsLogin() && !getSessId().equals(getString(R.string.text_null_token))){
            openUrl(Cons.URL.BASE + "/main/getCartNum?token=" + getSessId(), new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 2);
        }
    }

    /**
     * Binds the AD_LINE plate. The adapter holds a one-plate list, type "4" shows the first
     * detail's image with its tap handler, and a header row is set from the plate's own fields.
     */
    public class cardAdapter extends UltimateRecycleAdapter {

        List<Map<String, Object>> mList = new ArrayList<>();
        String type;

        public cardAdapter(Context mContext, List mList, int mLayout, String type) {
            super(mContext, mList, mLayout);
            this.type = type;
            this.mList = mList;
        }

        @Override
        protected void convert(Object obj, UltimateRecycleHolder holder, int position) {
            // Reads the plate from the adapter's own list by position; the obj argument is not
            // used.
            Map<String, Object> map2 = mList.get(position);
            String icon = map2.get("icon") != null && !TextUtils.isEmpty(String.valueOf(map2.get("icon"))) ? String.valueOf(map2.get("icon")) : "";
            String title = map2.get("title") != null && !TextUtils.isEmpty(String.valueOf(map2.get("title"))) ? String.valueOf(map2.get("title")) : "";
            // Optional fields fall back to "" or 0 when they are missing or blank. If show_notice
            // is present, it must parse as an integer.
            int showNotice = map2.get("show_notice") != null && !TextUtils.isEmpty(String.valueOf(map2.get("show_notice"))) ? Integer.parseInt(String.valueOf(map2.get("show_notice"))) : 0;
            String color = map2.get("color") != null && !TextUtils.isEmpty(String.valueOf(map2.get("color"))) ? String.valueOf(map2.get("color")) : "";
            // Parses the plate's details again on every bind. Despite its name, map is the list of
            // items, and get(0) is the first item.
            final List<Map<String, Object>> map = JsonFormat.formatArray(map2.get("details"), new String[]{"title", "icon", "go_url"});

            switch (type) {
                case "4":
                    // Needs at least one detail with an icon. Each tap reads go_url from the first
                    // item, and the title falls back to "" when it is missing.
                    ImageUtils.showUrlImage(getContext(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.img_ad));
                    holder.setOnClickListener(R.id.img_ad, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = map.get(0).get("go_url").toString();
                            if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                                ArouterUriKey.Go(map.get(0).get("go_url").toString());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("title", map.get(0).get("title") == null ? "" : map.get(0).get("title").toString());
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), AdActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    // The plate title goes under the image, even when it is empty.
                    holder.setText(R.id.tv_name_ad, title);
                    break;
            }

            // The header is set only when both title and icon are present. show_notice 1 shows the
            // notice row with the marquee; any other value shows the plain title row, with the
            // optional colour.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(icon)){
                if (1 == showNotice){
                    holder.setVisibility(R.id.lin_title_notice, View.VISIBLE);

                    ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "", icon, (ImageView) holder.getView(R.id.img_notice), getDrawable(R.drawable.icon_banner));
                    // mStringList is shared by every adapter in this fragment and is refilled on
                    // each bind. It is filled from mNotifyList, and every notice needs a
                    // "notify_title".
                    mStringList.clear();
                    for (int i = 0; i < mNotifyList.size(); i++) {
                        mStringList.add(mNotifyList.get(i).get("notify_title").toString());
                    }
                    SimpleMarqueeView marqueeview = (SimpleMarqueeView) holder.getView(R.id.tv_autoscroll);
                    // Clears previous marquee children before installing a new factory, because
                    // the same holder can be bound again.
                    marqueeview.removeAllViews();
                    SimpleMF<String> marqueeFactory = new SimpleMF((getActivity()));
                    marqueeFactory.setData(mStringList);
                    marqueeview.setMarqueeFactory(marqueeFactory);
                    marqueeview.startFlipping();
                    // pos indexes mNotifyList directly. That works because mStringList was filled
                    // from mNotifyList in the same order, one title per notice.
                    marqueeview.setOnItemClickListener(new com.gongwen.marqueen.util.OnItemClickListener() {
                        @Override
                        public void onItemClickListener(View v, Object data, int pos) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("keys", new String[]{"app_notify_id"});
                            bundle.putStringArray("values", new String[]{mNotifyList.get(pos).get("app_notify_id").toString()});
                            // Opens the notice detail in UserAgreementFrag with a fixed title and
                            // the /notify/detail URL, passing the notice id as parallel keys and
                            // values arrays.
                            replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"公告详情", Cons.URL.BASE + "/notify/detail"})
                                    .appendArguments(bundle), true);
                        }
                    });
                    holder.setOnClickListener(R.id.img_notice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the notice icon opens the full notice list through
                            // HomeActivity, using the same extras as onClick.
                            startActivity(HomeActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump", NoticeListFrag.class},false);
                        }
                    });
                    marqueeview.startFlipping();
                }else{
                    holder.setVisibility(R.id.lin_title_normal, View.VISIBLE);
                    ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "", icon, (ImageView) holder.getView(R.id.img), getDrawable(R.drawable.icon_banner));
                    holder.setText(R.id.tv_name, title);
                    // The colour overrides the layout's text colour only when the plate supplies
                    // one.
                    if (!TextUtils.isEmpty(color)){
                        holder.setTextColor(R.id.tv_name, color);
                    }
                }
            }

        }

    }

    /**
     * Binds grid tiles from three parallel lists indexed by position: image URL, link and title.
     * super receives the image list, and the other two lists must be at least as long as it.
     */
    public class imgAdapter extends UltimateRecycleAdapter {

        List<String> list = new ArrayList<>();
        List<String> listUrl = new ArrayList<>();
        List<String> listTitle = new ArrayList<>();

        public imgAdapter(Context mContext, List list, List listUrl, List<String> listTitle, int mLayout) {
            super(mContext, list, mLayout);
            this.list = list;
            this.listUrl = listUrl;
            this.listTitle = listTitle;
        }

        @Override
        protected void convert(Object obj, UltimateRecycleHolder holder, final int position) {
            // Loads the tile image, with icon_default_hor passed as the fallback drawable.
            ImageUtils.showUrlImageDrawable(getContext(),"4", list.get(position), (ImageView) holder.getView(R.id.img),getDrawable(R.drawable.icon_default_hor));
            holder.setText(R.id.tv, listTitle.get(position));
            holder.setOnClickListener(R.id.img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final when the tile is bound, so each click reads
                    // the link and title from that bind's index.
                    String url = listUrl.get(position);
                    if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                        ArouterUriKey.Go(url);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", listTitle.get(position)==null?"":listTitle.get(position));
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), AdActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Binds an AD_FLOW plate. The number of details picks the arrangement, which combines a wide
     * image row, a two-image row, a three-image row and a two-column grid. The same header rules
     * as cardAdapter follow.
     */
    public class homeAdapter extends UltimateRecycleAdapter {

        List<Map<String, Object>> mList = new ArrayList<>();
        String type;

        public homeAdapter(Context mContext, List mList, int mLayout, String type) {
            super(mContext, mList, mLayout);
            this.type = type;
            this.mList = mList;
        }

        @Override
        protected void convert(Object obj, UltimateRecycleHolder holder, int position) {
            // Reads the plate from the adapter's list by position, as cardAdapter does; obj is not
            // used.
            Map<String, Object> map2 = mList.get(position);
            String icon = map2.get("icon") != null && !TextUtils.isEmpty(String.valueOf(map2.get("icon"))) ? String.valueOf(map2.get("icon")) : "";
            String title = map2.get("title") != null && !TextUtils.isEmpty(String.valueOf(map2.get("title"))) ? String.valueOf(map2.get("title")) : "";
            int showNotice = map2.get("show_notice") != null && !TextUtils.isEmpty(String.valueOf(map2.get("show_notice"))) ? Integer.parseInt(String.valueOf(map2.get("show_notice"))) : 0;
            String color = map2.get("color") != null && !TextUtils.isEmpty(String.valueOf(map2.get("color"))) ? String.valueOf(map2.get("color")) : "";
            // The items are parsed on every bind, and every image and text setter below needs icon
            // and title on each item, since toString is called on them.
            final List<Map<String, Object>> map = JsonFormat.formatArray(map2.get("details"), new String[]{"title", "icon", "go_url"});
            // With at least one item, the content container lin is shown and the placeholder view
            // is hidden; an empty list does the reverse at the end.
            if (map.size() > 0) {
                holder.setVisibility(R.id.lin, View.VISIBLE);
                holder.setVisibility(R.id.view, View.GONE);

                if (map.size() > 0) {
                    // One item: only rl1 is visible, showing item 0 in imgOne with its title in
                    // tv1.
                    if (map.size() == 1) {
                        holder.setVisibility(R.id.rl1, View.VISIBLE);
                        holder.setVisibility(R.id.lin_two, View.GONE);
                        holder.setVisibility(R.id.lin_three, View.GONE);
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgOne), getDrawable(R.drawable.icon_banner));
                        holder.setText(R.id.tv1, map.get(0).get("title").toString());
                    } else if(map.size() == 2){
                        holder.setVisibility(R.id.rl1, View.GONE);
                        holder.setVisibility(R.id.lin_two, View.VISIBLE);
                        holder.setVisibility(R.id.lin_three, View.GONE);
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgTwo1), getDrawable(R.drawable.icon_default_vt));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(1).get("icon").toString(), (ImageView) holder.getView(R.id.imgTwo2), getDrawable(R.drawable.icon_default_vt));
                        holder.setText(R.id.tv21,map.get(0).get("title").toString());
                        holder.setText(R.id.tv22,map.get(1).get("title").toString());
                    } else if(map.size() == 3){
                        holder.setVisibility(R.id.rl1, View.GONE);
                        holder.setVisibility(R.id.lin_two, View.GONE);
                        holder.setVisibility(R.id.lin_three, View.VISIBLE);
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree1), getDrawable(R.drawable.icon_default_vt));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(1).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree2), getDrawable(R.drawable.icon_default_hor));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(2).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree3), getDrawable(R.drawable.icon_default_hor));
                        holder.setText(R.id.tv31,map.get(0).get("title").toString());
                        holder.setText(R.id.tv32,map.get(1).get("title").toString());
                        holder.setText(R.id.tv33,map.get(2).get("title").toString());
                    } else if (4 == map.size()){
                        holder.setVisibility(R.id.rl1, View.GONE);
                        holder.setVisibility(R.id.lin_two, View.GONE);
                        holder.setVisibility(R.id.lin_three, View.GONE);
                        RecyclerView recyclerViews = (RecyclerView) holder.getView(R.id.recyclerView);
                        recyclerViews.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        List<String> listImg = new ArrayList<>();
                        List<String> listUrl = new ArrayList<>();
                        List<String> listTitle = new ArrayList<>();
                        for (int i = 0; i < map.size(); i++) {
                            listImg.add(map.get(i).get("icon").toString());
                            listUrl.add(map.get(i).get("go_url").toString());
                            listTitle.add(map.get(i).get("title").toString());
                        }
                        // Each bind creates a new imgAdapter from lists copied out of the items.
                        imgAdapter adapter = new imgAdapter(getApplicationContext(), listImg, listUrl, listTitle, R.layout.item_home_img);
                        recyclerViews.setAdapter(adapter);
                    } else if (6 == map.size()){
                        holder.setVisibility(R.id.lin_two, View.GONE);
                        holder.setVisibility(R.id.rl1, View.VISIBLE);
                        ((RelativeLayout) holder.getView(R.id.rl1)).setPadding(0,0,0,(int) ScreenInfo.dip2Px(5.0F));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgOne), getDrawable(R.drawable.icon_banner));
                        holder.setText(R.id.tv1, map.get(0).get("title").toString());
                        holder.setVisibility(R.id.lin_three, View.VISIBLE);
                        // The layout params are fetched here, and the BELOW rule that positions
                        // lin_three under rl1 is added to them a few steps later.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getView(R.id.lin_three).getLayoutParams();
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(1).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree1), getDrawable(R.drawable.icon_default_vt));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(2).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree2), getDrawable(R.drawable.icon_default_hor));
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(3).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree3), getDrawable(R.drawable.icon_default_hor));
                        holder.setText(R.id.tv31,map.get(1).get("title").toString());
                        holder.setText(R.id.tv32,map.get(2).get("title").toString());
                        holder.setText(R.id.tv33,map.get(3).get("title").toString());
                        params.addRule(RelativeLayout.BELOW, R.id.rl1);
                        RecyclerView recyclerViews = (RecyclerView) holder.getView(R.id.recyclerView);
                        recyclerViews.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        List<String> listImg = new ArrayList<>();
                        List<String> listUrl1 = new ArrayList<>();
                        List<String> listTitle = new ArrayList<>();
                        // Starts at index 4, because indexes 0 to 3 are already shown in rl1 and
                        // lin_three.
                        for (int i = 4; i < map.size(); i++) {
                            listImg.add(map.get(i).get("icon").toString());
                            listUrl1.add(map.get(i).get("go_url").toString());
                            listTitle.add(map.get(i).get("title").toString());

                        }
                        imgAdapter adapter = new imgAdapter(getApplicationContext(), listImg, listUrl1, listTitle, R.layout.item_home_img);
                        recyclerViews.setAdapter(adapter);
                    }else{
                        holder.setVisibility(R.id.lin_two, View.GONE);
                        // Even counts here are always 8 or more, so items 1 to 3 always exist for
                        // lin_three.
                        if (map.size() % 2 == 0){
                            holder.setVisibility(R.id.rl1, View.VISIBLE);
                            ((RelativeLayout) holder.getView(R.id.rl1)).setPadding(0,0,0,(int) ScreenInfo.dip2Px(5.0F));
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgOne), getDrawable(R.drawable.icon_banner));
                            holder.setText(R.id.tv1, map.get(0).get("title").toString());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getView(R.id.lin_three).getLayoutParams();
                            params.addRule(RelativeLayout.BELOW, R.id.rl1);
                            holder.setVisibility(R.id.lin_three, View.VISIBLE);
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(1).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree1), getDrawable(R.drawable.icon_default_vt));
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(2).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree2), getDrawable(R.drawable.icon_default_hor));
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(3).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree3), getDrawable(R.drawable.icon_default_hor));
                            holder.setText(R.id.tv31,map.get(1).get("title").toString());
                            holder.setText(R.id.tv32,map.get(2).get("title").toString());
                            holder.setText(R.id.tv33,map.get(3).get("title").toString());
                            RecyclerView recyclerViews = (RecyclerView) holder.getView(R.id.recyclerView);
                            recyclerViews.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            List<String> listImg = new ArrayList<>();
                            List<String> listUrl1 = new ArrayList<>();
                            List<String> listTitle = new ArrayList<>();
                            for (int i = 4; i < map.size(); i++) {
                                listImg.add(map.get(i).get("icon").toString());
                                listUrl1.add(map.get(i).get("go_url").toString());
                                listTitle.add(map.get(i).get("title").toString());
                            }
                            imgAdapter adapter = new imgAdapter(getApplicationContext(), listImg, listUrl1, listTitle, R.layout.item_home_img);
                            recyclerViews.setAdapter(adapter);
                        } else{
                            holder.setVisibility(R.id.rl1, View.GONE);
                            holder.setVisibility(R.id.lin_three, View.VISIBLE);
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "6", map.get(0).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree1), getDrawable(R.drawable.icon_default_vt));
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(1).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree2), getDrawable(R.drawable.icon_default_hor));
                            ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "4", map.get(2).get("icon").toString(), (ImageView) holder.getView(R.id.imgThree3), getDrawable(R.drawable.icon_default_hor));
                            holder.setText(R.id.tv31,map.get(0).get("title").toString());
                            holder.setText(R.id.tv32,map.get(1).get("title").toString());
                            holder.setText(R.id.tv33,map.get(2).get("title").toString());
                            RecyclerView recyclerViews = (RecyclerView) holder.getView(R.id.recyclerView);
                            recyclerViews.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            List<String> listImg = new ArrayList<>();
                            List<String> listUrl1 = new ArrayList<>();
                            List<String> listTitle = new ArrayList<>();
                            // Starts at 3 because the odd layout has no rl1, so lin_three already
                            // holds items 0 to 2.
                            for (int i = 3; i < map.size(); i++) {
                                listImg.add(map.get(i).get("icon").toString());
                                listUrl1.add(map.get(i).get("go_url").toString());
                                listTitle.add(map.get(i).get("title").toString());
                            }
                            imgAdapter adapter = new imgAdapter(getApplicationContext(), listImg, listUrl1, listTitle, R.layout.item_home_img);
                            recyclerViews.setAdapter(adapter);
                        }
                    }
                }

                //点击事件
                holder.setOnClickListener(R.id.imgOne, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgOne shows item 0 in every layout that uses rl1 (one item, six items
                        // and the larger even counts), so this handler always reads index 0.
                        String url = map.get(0).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            // The mall URL always gets a fixed title. Any other link uses the
                            // item's title, or "" when it is missing.
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(0).get("title")==null?"":map.get(0).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                //点击事件
                holder.setOnClickListener(R.id.imgTwo1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgTwo1 and imgTwo2 are filled only in the two-item layout, where they
                        // show items 0 and 1.
                        String url = map.get(0).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(0).get("title")==null?"":map.get(0).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                //点击事件
                holder.setOnClickListener(R.id.imgTwo2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = map.get(1).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(1).get("title")==null?"":map.get(1).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                //点击事件
                final int threeStart = (map.size() >= 6 && map.size() % 2 == 0) ? 1 : 0;
                // threeStart is the index shown in imgThree1. It is 1 when rl1 holds item 0 above
                // the row (six items or larger even counts), otherwise 0 (three items or odd
                // counts). Example: with eight items, the row shows items 1, 2 and 3, and these
                // handlers read the same indexes.
                holder.setOnClickListener(R.id.imgThree1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = map.get(threeStart).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(threeStart).get("title")==null?"":map.get(threeStart).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                //点击事件
                holder.setOnClickListener(R.id.imgThree2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgThree2 shows the item after threeStart, so its link and title come
                        // from that index.
                        String url = map.get(threeStart + 1).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(threeStart + 1).get("title")==null?"":map.get(threeStart + 1).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                //点击事件
                holder.setOnClickListener(R.id.imgThree3, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imgThree3 shows the item two past threeStart.
                        String url = map.get(threeStart + 2).get("go_url").toString();
                        if (url.contains("feima://push") || url.contains("FeiMa://push")) {
                            ArouterUriKey.Go(url);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            if (url.contains("wx.mall.example/shopping-mall/#/index")){
                                bundle.putString("title", "示例商城");
                            }else {
                                bundle.putString("title",   map.get(threeStart + 2).get("title")==null?"":map.get(threeStart + 2).get("title").toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), AdActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                // Uses the same header rules as cardAdapter: both title and icon must be present,
                // and show_notice 1 selects the marquee row instead of the plain title row.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(icon)){
                    if (1 == showNotice){
                        holder.setVisibility(R.id.lin_title_notice, View.VISIBLE);

                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "", icon, (ImageView) holder.getView(R.id.img_notice), getDrawable(R.drawable.icon_banner));
                        // Refills the shared title list from the current notices before it is
                        // handed to a new marquee factory.
                        mStringList.clear();
                        for (int i = 0; i < mNotifyList.size(); i++) {
                            mStringList.add(mNotifyList.get(i).get("notify_title").toString());
                        }
                        SimpleMarqueeView marqueeview = (SimpleMarqueeView) holder.getView(R.id.tv_autoscroll);
                        marqueeview.removeAllViews();
                        SimpleMF<String> marqueeFactory = new SimpleMF((getActivity()));
                        marqueeFactory.setData(mStringList);
                        marqueeview.setMarqueeFactory(marqueeFactory);
                        marqueeview.startFlipping();
                        marqueeview.setOnItemClickListener(new com.gongwen.marqueen.util.OnItemClickListener() {
                            @Override
                            public void onItemClickListener(View v, Object data, int pos) {
                                Bundle bundle = new Bundle();
                                bundle.putStringArray("keys", new String[]{"app_notify_id"});
                                // pos is the marquee's item index, and it lines up with
                                // mNotifyList because the titles were added in list order.
                                bundle.putStringArray("values", new String[]{mNotifyList.get(pos).get("app_notify_id").toString()});
                                replaceFragment(new UserAgreementFrag().setArgument(new String[]{"s_title", "s_url"}, new Object[]{"公告详情", Cons.URL.BASE + "/notify/detail"})
                                        .appendArguments(bundle), true);
                            }
                        });
                        holder.setOnClickListener(R.id.img_notice, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(HomeActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump", NoticeListFrag.class},false);
                            }
                        });
                        marqueeview.startFlipping();
                    }else{
                        // In the plain title row, the plate icon goes into img and the title into
                        // tv_name.
                        holder.setVisibility(R.id.lin_title_normal, View.VISIBLE);
                        ImageUtils.showUrlImageDrawable(HomeFrag.this.getActivity(), "", icon, (ImageView) holder.getView(R.id.img), getDrawable(R.drawable.icon_banner));
                        holder.setText(R.id.tv_name, title);
                        if (!TextUtils.isEmpty(color)){
                            holder.setTextColor(R.id.tv_name, color);
                        }
                    }
                }
            } else {
                // With no items, the content container is hidden and the view placeholder is shown
                // instead, and none of the header or tap handlers above are set.
                holder.setVisibility(R.id.lin, View.GONE);
                holder.setVisibility(R.id.view, View.VISIBLE);
            }
        }
    }
}
