/*
 * Shows the detail screen of one scene, identified by the supplier_scene_id extra that actionStart
 * puts into the launching intent. openUrl sends three requests, tagged SCENIC_DETAILS,
 * RELATED_PLANNING and NOTE, and onConnComplete switches on that tag. The details response fills
 * the header: name, video, image carousel, comment count, address, coordinates and the hotel flag.
 * The other two responses fill the strategy and travel-notes lists through the two inner adapters.
 * openUrl builds its first URL from supplierSceneId, which is assigned only in initView, so
 * initView has to run first. Clicks open the album, cart, list pages, comments and introduction,
 * and the buy button picks its route from the isHotel flag set by the details response.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.HomeActivity;
import com.solmeza.flyinghorse.home.ShopCarActivity;
import com.solmeza.flyinghorse.home.StadiumAlbumActivity;
import com.solmeza.flyinghorse.home.UserRatingFrag;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MaxRecyclerView;
import com.solmeza.flyinghorse.util.nav.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StadiumActivity1 extends BaseNetActivity implements View.OnClickListener, CycleViewPager.ImageCycleViewListener {
    public TextView tvImgNum, tvAddress;
    public ImageView imgMuseum;
    public TextView tvMuseumName;//标题
    public TextView tvComments, tvBuysoon;
    private LinearLayout linStrategyCorrelation;//攻略
    private LinearLayout linTravelsCorrelation;//游记

    private MaxRecyclerView recyTravels, recyStrategy;

    public CycleViewPager cvpAd;
    /**
     * Carousel entries, cleared and rebuilt on each initCycleViewPager call so that repeated
     * detail responses never stack entries.
     */
    public List<ADInfo> infos = new ArrayList<>();

    /**
     * Holds the raw scene_video value from the details response; it is handed to the carousel only
     * when it contains ".mp4".
     */
    public String videoUrl = "";
    private String supplierSceneId;
    /**
     * loc_end is created here so the details response can write the scene's latitude and longitude
     * into it without allocating.
     */
    private Location loc_now, loc_end = new Location();

    private ImageView Img;

    /**
     * Stays false until a details response carrying a non-empty biz_hotel_id arrives, so tapping
     * buy before that takes the non-hotel route.
     */
    private boolean isHotel = false;

    private LinearLayout linBuy;

    /**
     * Callers must use this, or set the same "supplier_scene_id" extra themselves, because
     * initView and openUrl read the id back from the intent.
     */
    public static void actionStart(Context context, String supid) {
        Intent intent = new Intent(context, StadiumActivity1.class);
        intent.putExtra("supplier_scene_id", supid);
        context.startActivity(intent);
    }

    @Override
    public void openUrl() {
        showProgressDialog(this);
        // Scene details are requested with the id both in the URL path and as a parameter; the
        // result comes back under SCENIC_DETAILS.
        String url = Cons.URL.BASE + "/scene/index/" + supplierSceneId;
        openUrl(url, 1, new RequestParams(new String[]{"supplier_scene_id", "token"},
                new String[]{supplierSceneId, getToken()}), SCENIC_DETAILS);


        // The strategy and notes requests pass false as an extra argument, unlike the details
        // request, and both ask only for page "1" of their lists.
        url = Cons.URL.BASE + "/tips/index";
        openUrl(url, 1, new RequestParams(new String[]{"token", "scene_basic_id", "page"},
                new String[]{getToken(), getIntent().getStringExtra("supplier_scene_id"), "1"}), RELATED_PLANNING, false);

        url = Cons.URL.BASE + "/notes/index";
        openUrl(url, 1, new RequestParams(new String[]{"token", "scene_basic_id", "page"},
                new String[]{getToken(), getIntent().getStringExtra("supplier_scene_id").toString(), "1"}), NOTE, false);
    }

    @Override
    protected void initView() {
        supplierSceneId = getIntent().getStringExtra("supplier_scene_id");

        tvImgNum = (TextView) findViewById(R.id.tv_img_num);
        imgMuseum = (ImageView) findViewById(R.id.img_museum);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        tvMuseumName = (TextView) findViewById(R.id.tv_museum_name);
        tvComments = (TextView) findViewById(R.id.tv_comments);
        linStrategyCorrelation = (LinearLayout) findViewById(R.id.lin_strategy_correlation);
        linTravelsCorrelation = (LinearLayout) findViewById(R.id.lin_travels_correlation);


        // Buy bar, made visible in onResponse once any request has answered.
        linBuy = (LinearLayout) findViewById(R.id.lin);

        // Registers this activity as the click handler for each listed id; lin_strategy and
        // lin_travels are not in this list and get their listeners per row from the adapters.
        setOnClick(this,
                R.id.tv_buysoon,
                R.id.rl_scenic_intr,
                R.id.tv_strategy_more, R.id.tv_travels_more,
                R.id.img_back, R.id.lin_nav,
                R.id.img_museum, R.id.rl_comments, R.id.img_shopcar
        );

        recyTravels = (MaxRecyclerView) findViewById(R.id.recy_travels);
        recyStrategy = (MaxRecyclerView) findViewById(R.id.recy_strategy);

        //设置布局管理者
        LinearLayoutManager linerLayoutManager = new LinearLayoutManager(this);
        linerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyTravels.setLayoutManager(linerLayoutManager);
        // Both lists get a thin divider in #f1f1f1, sized by converting 0.1 dp to pixels.
        recyTravels.addItemDecoration(new UltimateItemDecoration(this, 1, ScreenInfo.dip2Px(0.1f), Color.parseColor("#f1f1f1")));
        recyTravels.setHasFixedSize(true);
        // Nested scrolling is switched off so each list lays out at full height inside the page's
        // own scroll container rather than scrolling on its own.
        recyTravels.setNestedScrollingEnabled(false);


        LinearLayoutManager linerLayoutManager2 = new LinearLayoutManager(this);
        linerLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyStrategy.setLayoutManager(linerLayoutManager2);
        recyStrategy.addItemDecoration(new UltimateItemDecoration(this, 1, ScreenInfo.dip2Px(0.1f), Color.parseColor("#f1f1f1")));
        recyStrategy.setHasFixedSize(true);
        recyStrategy.setNestedScrollingEnabled(false);


        cvpAd = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.home_cvp_ad);
    }

    /**
     * Request tags passed to openUrl and matched in onConnComplete; they are compile-time
     * constants, which is why they can serve as case labels.
     */
    private final int RELATED_PLANNING = 3;
    private final int SCENIC_DETAILS = 1;
    private final int NOTE = 2;

    @Override
    public void onResponse(String result, int what, Object... obj1) {
        super.onResponse(result, what, obj1);
        // Runs for every response, so the buy bar and progress dialog are handled no matter which
        // request answers.
        linBuy.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void onConnComplete(String result, int what, Object... obj1) {
        // Each branch parses only the keys it lists with JsonFormat; a tag matching no case skips
        // straight to dismissing the dialog.
        switch (what) {
            case SCENIC_DETAILS:
                //景点详情
                Map<String, Object> mapInfo = JsonFormat.formatJson(result, "biz_hotel_id", "scene_video_image",
                        "scene_video", "scene_evaluate_num", "scene_longitude", "scene_latitude", "scene_name", "scene_address", "shop_image_number", "scene_image", "scene_photo_album_count");


                //isHotel 用于立即购买时区分跳转：有 biz_hotel_id 时跳转酒店页面，否则跳转场馆页面
                if (mapInfo.get("biz_hotel_id").toString().equals("") || (mapInfo.get("biz_hotel_id") + "").equals("null")) {
                    // A value that is empty, or whose text form is "null", counts as no hotel.
                    isHotel = false;
                } else {
                    isHotel = true;
                }

                tvMuseumName.setText(mapInfo.get("scene_name").toString());

                videoUrl = mapInfo.get("scene_video").toString();
                // The video cover image is always set, but the video itself is attached only when
                // the URL contains ".mp4".
                cvpAd.setVideoImg(this, mapInfo.get("scene_video_image").toString());
                if (videoUrl.contains(".mp4")) {
                    cvpAd.setvideo(videoUrl, this);
                }
                // The count is shown with the suffix 条评价, so "12" is displayed as "12条评价".
                tvComments.setText(mapInfo.get("scene_evaluate_num").toString() + "条评价");

                List<String> picURL = JsonFormat.formatArray(mapInfo.get("scene_image"));
                // initCycleViewPager reads the first and last entries, so it is called only when
                // at least one image URL came back; otherwise the carousel is hidden.
                if (picURL.size() > 0) {
                    initCycleViewPager(picURL);
                } else {
                    cvpAd.setViewGone();
                }

                // An address that is empty or prints as "null" is replaced by a fixed not-found
                // message.
                if (mapInfo.get("scene_address").toString().equals("") || (mapInfo.get("scene_address") + "").equals("null")) {
                    tvAddress.setText("未获取到位置信息");
                } else {
                    tvAddress.setText(mapInfo.get("scene_address").toString());
                }



                // Only latitude is tested; when it passes, both latitude and longitude strings are
                // parsed with Double.valueOf into loc_end.
                if (!(mapInfo.get("scene_latitude") + "").equals("null")) {
                    loc_end.setLat(Double.valueOf(mapInfo.get("scene_latitude").toString()));
                    loc_end.setLng(Double.valueOf(mapInfo.get("scene_longitude").toString()));

                }


                break;
            case RELATED_PLANNING:
                //关联的攻略
                Map<String, Object> strategy = JsonFormat.formatJson(result, "list");
                List<Map<String, Object>> listStrategy = JsonFormat.formatArray(strategy.get("list"),
                        "travel_notes_id", "title", "image", "create_time");
                // The whole related-strategy block is hidden when the list is empty, and a fresh
                // adapter replaces any earlier one otherwise.
                if (listStrategy.size() > 0) {
                    linStrategyCorrelation.setVisibility(View.VISIBLE);
                    recyStrategy.setAdapter(new StrategyAdapter(this, listStrategy, R.layout.item_travel_strategy));
                } else {
                    linStrategyCorrelation.setVisibility(View.GONE);
                }

                break;
            case NOTE:
                //关联的游记
                Map<String, Object> travels = JsonFormat.formatJson(result, "list");
                List<Map<String, Object>> listTravels = JsonFormat.formatArray(travels.get("list"),
                        "travel_notes_id", "title", "image", "user_id", "member_nickname", "member_profile_image", "create_time");
                // Same show-or-hide rule as the strategy block, using the notes layout and
                // NotesAdapter.
                if (listTravels.size() > 0) {
                    linTravelsCorrelation.setVisibility(View.VISIBLE);
                    recyTravels.setAdapter(new NotesAdapter(this, listTravels, R.layout.item_travel_notes));
                } else {
                    linTravelsCorrelation.setVisibility(View.GONE);
                }
                break;
        }
        dismissProgressDialog();
    }

    /**
     * Requires a non-empty picURL, because it indexes the first and last entries.
     */
    public void initCycleViewPager(List<String> picURL) {
        infos.clear();
        for (int i = 0; i < picURL.size(); i++) {
            ADInfo info = new ADInfo();
            // Each entry gets its position as its id and the same URL as both its url and its
            // type.
            info.setId("" + i);
            info.setUrl(picURL.get(i).toString());
            info.setType(picURL.get(i).toString());
            infos.add(info);
        }
        List<ImageView> views = new ArrayList<ImageView>();
        // 将最后一个ImageView添加进来
        views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(getImageView(infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(getImageView(infos.get(0).getUrl()));
        // 设置循环，在调用setData方法前调用
        cvpAd.setCycle(true);
        // setData gets the padded view list but the unpadded infos, so views always holds two more
        // items than infos.
        cvpAd.setData(views, infos, this);
        //设置轮播
        cvpAd.setWheel(true);
        // 设置轮播时间
        cvpAd.setTime(4000);
        //设置图片数量
        cvpAd.setPicNum(true, picURL.size());
        cvpAd.hideIndicatorLayout();

    }

    public ImageView getImageView(String url) {
        // Each call builds a new ImageView; icon_banner is passed as the drawable used for that
        // view while the URL image loads.
        ImageView imageView = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(StadiumActivity1.this, "6", url, imageView, getResources().getDrawable(R.drawable.icon_banner));
        // FIT_XY stretches each picture to fill the carousel page whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_museum:
                Intent intent = new Intent(StadiumActivity1.this, StadiumAlbumActivity.class);
                intent.putExtra("supplier_scene_id", supplierSceneId);
                startActivity(intent);
                break;
            case R.id.img_shopcar:
                startActivity(ShopCarActivity.class, false);
                break;
            case R.id.lin_strategy:
            case R.id.tv_strategy_more:
                // Both more buttons open TravelsActivity with a fragment class to host, the scene
                // id read again from the intent, and have_id set to "1"; only the fragment class
                // differs.
                startActivity(TravelsActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "have_id"},
                        new Object[]{"key_ultimate_frag_jump", TravelsStrategyFrag.class, getIntent().getStringExtra("supplier_scene_id").toString(), "1"}, false);
                break;
            case R.id.lin_travels:
            case R.id.tv_travels_more:
                startActivity(TravelsActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "have_id"},
                        new Object[]{"key_ultimate_frag_jump", TravelNotesFrag.class, getIntent().getStringExtra("supplier_scene_id").toString(), "1"}, false);
                break;
            case R.id.rl_comments:
                comment();
                break;
            case R.id.rl_scenic_intr:
                openIntroduction();
                break;
            case R.id.tv_buysoon:

                // The hotel and museum routes both carry supplierSceneId as the key query value;
                // isHotel alone decides which route is taken.
                if (isHotel) {

                    ArouterUriKey.Go("FeiMa://push/HomeHotelVC?key=" +supplierSceneId);
                } else {

                    ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key="+supplierSceneId);
                }


                break;

        }
    }

    /**
     * 用户评价
     */
    protected void comment() {
        // Opens the rating fragment inside HomeActivity and passes the relative path
        // "/scene/comments" for it to load with the scene id.
        startActivity(HomeActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "url"},
                new Object[]{"key_ultimate_frag_jump", UserRatingFrag.class, supplierSceneId, "/scene/comments"}, false);
    }

    /**
     * 场景介绍
     */
    protected void openIntroduction() {
        // Builds the bundle UserAgreementActivity reads: parallel keys and values arrays of
        // request parameters, a page title and a full URL; both adapters' row clicks use the same
        // shape.
        Bundle bundle = new Bundle();
        bundle.putStringArray("keys", new String[]{"supplier_scene_id"});
        bundle.putStringArray("values", new String[]{supplierSceneId});
        bundle.putString("title", "景点介绍");
        bundle.putString("url", Cons.URL.BASE + "/scene/detail/" + supplierSceneId);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * Rows of the related travel notes; each item is a map with the keys requested in the NOTE
     * branch.
     */
    public class NotesAdapter extends UltimateRecycleAdapter {
        public NotesAdapter(Context context, List datas, int layoutIds) {
            super(context, datas, layoutIds);
        }

        @Override
        protected void convert(Object object, UltimateRecycleHolder holder, int pos) {
            final Map<String, Object> map = (Map<String, Object>) object;
            // A nickname that is empty or prints as "null" is shown as 匿名用户.
            if (map.get("member_nickname").toString().equals("") || ("" + map.get("member_nickname")).equals("null")) {
                holder.setText(R.id.tv_name, "匿名用户");
            } else {
                holder.setText(R.id.tv_name, map.get("member_nickname"));
            }

            ImageUtils.showUrlImage(getContext(), "1", map.get("image").toString(), (ImageView) holder.getView(R.id.img_travels));
            // The avatar has icon_head as its fallback drawable, while the cover image on the line
            // above is loaded without one.
            ImageUtils.showUrlImageDrawable(getContext(), "1", map.get("member_profile_image").toString(), (ImageView) holder.getView(R.id.iv_portrait), StadiumActivity1.this.getResources().getDrawable(R.drawable.icon_head));
            holder.setText(R.id.tv_title_travels, map.get("title").toString());
            holder.setText(R.id.tv_time, map.get("create_time").toString());
            //查看关联游记的详情
            holder.setOnClickListener(R.id.lin_travels, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("keys", new String[]{"travel_notes_id"});
                    bundle.putStringArray("values", new String[]{map.get("travel_notes_id").toString()});
                    bundle.putString("title", "游记详情");
                    bundle.putString("url", Cons.URL.BASE + "/notes/detail");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(StadiumActivity1.this, UserAgreementActivity.class);
                    StadiumActivity1.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * 攻略的适配器
     */
    public class StrategyAdapter extends UltimateRecycleAdapter {
        public StrategyAdapter(Context context, List datas, int layoutIds) {
            super(context, datas, layoutIds);
        }

        @Override
        protected void convert(Object object, UltimateRecycleHolder holder, int pos) {

            final Map<String, Object> map = (Map<String, Object>) object;
            // Strategy rows carry their id under travel_notes_id as well, but the click posts it
            // to the tips detail URL with a different title.
            ImageUtils.showUrlImage(StadiumActivity1.this.getApplicationContext(), "1", map.get("image").toString(), (ImageView) holder.getView(R.id.img_strategy));
            holder.setText(R.id.tv_title_strategy, map.get("title").toString());
            holder.setText(R.id.tv_time, map.get("create_time").toString());
            holder.setOnClickListener(R.id.lin_strategy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("keys", new String[]{"travel_notes_id"});
                    bundle.putStringArray("values", new String[]{map.get("travel_notes_id").toString()});
                    bundle.putString("title", "攻略详情");
                    bundle.putString("url", Cons.URL.BASE + "/tips/detail");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(StadiumActivity1.this, UserAgreementActivity.class);
                    StadiumActivity1.this.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {

    }

    @Override
    protected int setContentView() {
        // Layout id returned to the base class, which inflates it before the views above are
        // looked up.
        return R.layout.activity_stadium1;
    }
}
