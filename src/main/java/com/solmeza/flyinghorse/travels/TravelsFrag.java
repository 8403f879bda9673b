/*
 * Builds a travel home screen: a header holding a four-entry icon menu, an ad carousel or fallback
 * image and a horizontal row of hot scenic spots, above a one-column list of notes and strategy
 * items. openUrl posts the session token to the travel index endpoint, and onConnComplete parses
 * the reply into the carousel, the hot row and the list. openUrl turns pull-to-refresh on and
 * onConnComplete turns it off again. PersonalityMenu, run from initEvent, sets an adapter on the
 * grid that initView finds in the header, so initView has to run first. Scrolling past the
 * fallback image, or hiding the fragment after a video was loaded, pauses the carousel.
 */
package com.solmeza.flyinghorse.travels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateGridFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelsFrag extends UltimateGridFrag implements OnRefreshListener, CycleViewPager.ImageCycleViewListener, ObservableScrollView.ScrollViewListener {
    private GridView gv;
    private RecyclerView horizontalRecyclerView;
    private CycleViewPager cvpAd;
    private LinearLayout linHotStadium;
    private View viewDivider;
    /**
     * Carousel entries rebuilt from scratch by each initCycleViewPager call, one per ad, with ids
     * "0", "1", … in reply order.
     */
    private List<ADInfo> infos = new ArrayList<>();
    private ImageView ImgAd;
    /**
     * Stays empty until a reply's ad_video contains ".mp4"; setUserVisibleHint pauses the carousel
     * only once this is set.
     */
    private String videoUrl="";
    private ObservableScrollView scrollView;
    /**
     * Zero until the fallback image's first layout, so until then any scroll position y >= 0
     * counts as past the image and pauses the carousel.
     */
    private int imageHeight;

    @Override
    public void initFlexibleBar() {
        setFlexLeftText(null);
        setFlexTitle(R.string.text_travels);
    }

    @Override
    public void initView() {
        super.initView();

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_travels_header, null);
        addHeaderView(headerView);
        // The carousel is a fragment found through the activity's fragment manager, not a view
        // inside the inflated header.
        cvpAd = (CycleViewPager) getActivity().getSupportFragmentManager().findFragmentById(R.id.cvp_ad);
        viewDivider =headerView.findViewById(R.id.view);
        gv = (GridView) headerView.findViewById(R.id.gv);
        ImgAd = (ImageView) headerView.findViewById(R.id.img);
        linHotStadium =  headerView.findViewById(R.id.lin_hot_stadium);
        horizontalRecyclerView =  headerView.findViewById(R.id.hor_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(layoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item is one of the maps built in PersonalityMenu.
                final Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);
                // Entries other than the one with this label open TravelsActivity with the entry's
                // fragment class, title and have_id, which is null for the last entry. This entry
                // has no class key, so it opens TrafficGuideActivity instead.
                if (!data.get("text").toString().equals("交通指南")) {
                    startActivity(TravelsActivity.class
                            , new String[]{"what_ultimate_key", "ultimate_jump_class", "s_flex_title","have_id"}
                            , new Object[]{"key_ultimate_frag_jump", data.get("class"), data.get("text"),data.get("have_id")}, false);
                } else {
                    startActivity(TrafficGuideActivity.class, false);
                }
            }
        });
        scrollView = (ObservableScrollView)headerView.findViewById(R.id.scrollview);
        scrollView.setScrollViewListener(this);
        initListeners();
    }

    private void initListeners() {
        ViewTreeObserver vto = ImgAd.getViewTreeObserver();
        Log.d("onScrollChanged",imageHeight+"");
        // Height is zero before layout, so it is read in a global layout callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so imageHeight is measured once,
                // from the first layout.
                ImgAd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = ImgAd.getHeight();
                Log.d("onScrollChanged",imageHeight+"");
            }
        });
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        Log.d("onScrollChanged1",""+y+"/"+imageHeight);
        // Example: imageHeight 400 and y 420 pause the carousel. Nothing here resumes it when the
        // user scrolls back up.
        if(y >= imageHeight){
            cvpAd.setPause();
        }
    }

    /**
     * Expects at least one ad, because infos.get(0) and the last-index read fail on an empty list.
     * onConnComplete only calls this when ad.size() > 0.
     */
    public void initCycleViewPager(List<Map<String, Object>> ads) {
        infos.clear();
        cvpAd.setPicNum(false,ads.size());
        for (int i = 0; i < ads.size(); i++) {
            ADInfo ad = new ADInfo();
            ad.setId(i + "");
            ad.setUrl(ads.get(i).get("path").toString());
            infos.add(ad);
        }

        // Last and first images are duplicated at the ends so the pager can loop
        List<ImageView> views = new ArrayList<>();
        // Example: ads A, B, C give the view list C, A, B, C, A, five views for three infos
        // entries.
        views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(getImageView(infos.get(i).getUrl()));
        }
        views.add(getImageView(infos.get(0).getUrl()));
        cvpAd.setCycle(true);
        cvpAd.setData(views, infos, this);
        cvpAd.setWheel(true);
        cvpAd.setTime(3000);
        cvpAd.hideIndicatorLayout();
    }

    public ImageView getImageView(String path) {
        ImageView imageView = new ImageView(getApplicationContext());
        // bg_default is the drawable passed for use while or if the URL image cannot be shown.
        ImageUtils.showUrlImageDrawable(getApplicationContext(), "6", path, imageView, getResources().getDrawable(R.drawable.bg_default));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void initEvent(Bundle bundle) {
        // Needs gv, which initView sets.
        PersonalityMenu();
        getReloadAbsListView().setVerticalScrollBarEnabled(false);
        setOnRefreshListener(this);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);

            }
        });
        // The reply's notes and strategy items are shown one per row.
        setNumColumns(1);
        super.initEvent(bundle);
    }

    /**
     * Each entry map holds a label, a drawable id and, for some entries, a fragment class and a
     * have_id of "0". The entry without a class is sent to its own activity by the grid click
     * listener in initView.
     */
    private void PersonalityMenu() {
        List<Map<String, Object>> menu = new ArrayList<>();
        Map<String, Object> map;

        map = new HashMap<>();
        map.put("text", "游览攻略");
        map.put("image", R.drawable.icon_travels_strategy);
        map.put("have_id", "0");
        map.put("class", TravelsStrategyFrag.class);
        menu.add(map);

        map = new HashMap<>();
        map.put("text", "交通指南");
        map.put("image", R.drawable.icon_traffic_guide);
        menu.add(map);

        map = new HashMap<>();
        map.put("text", "旅游游记");
        map.put("have_id", "0");
        map.put("image", R.drawable.icon_travels_note);
        map.put("class", TravelNotesFrag.class);
        menu.add(map);

        map = new HashMap<>();
        map.put("text", "精彩分享");
        map.put("image", R.drawable.icon_visitor_interaction);
        map.put("class", DynamicFrag.class);
        menu.add(map);


        gv.setAdapter(new TravelsGvAdapter(getActivity(), menu, R.layout.item_travels_guide));
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] param) {
        // The pull-to-refresh indicator is ended before parsing, so it stops even when the reply
        // turns out to be empty.
        onRefreshComplete();
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"ad", "scene", "note_tip", "ad_video_image", "ad_video"});
        List<Map<String, Object>> cycle = new ArrayList<>();
        List<Map<String, Object>> hot= JsonFormat.formatArray(map.get("scene"), new String[]{"scene_name", "scene_image","supplier_scene_id","stadium_people"});
        List<Map<String, Object>> ad = JsonFormat.formatArray(map.get("ad"), new String[]{"path", "url"});
        // Reading map.get("ad_video") first means the reply must carry an ad_video value. A cover
        // image is only set when ad_video_image is neither empty nor the text "null".
        if (map.get("ad_video").toString().contains(".mp4")) {
            videoUrl = (map.get("ad_video").toString());
            cvpAd.setvideo(map.get("ad_video").toString(), getActivity());
            if (!(""+map.get("ad_video_image")).equals("") && !(""+map.get("ad_video_image")).equals("null")){
                cvpAd.setVideoImg(getActivity(), map.get("ad_video_image").toString());
            }
        } else {
            // This visibility can still be changed below: with no video and two ads, the image is
            // set VISIBLE here and then GONE by the ad branch.
            ImgAd.setVisibility(View.VISIBLE);
        }
        // Ads take precedence. When there are none, the carousel is hidden and the static image is
        // shown.
        if (ad.size() > 0) {
            ImgAd.setVisibility(View.GONE);
            initCycleViewPager(ad);
        } else {
            cvpAd.setViewGone();
            ImgAd.setVisibility(View.VISIBLE);
        }
        // The whole hot-spot section is hidden when the reply has no scene entries.
        if(hot.size() > 0){
            linHotStadium.setVisibility(View.VISIBLE);
            horizontalRecyclerView.setAdapter(new HotAdapter(getActivity(), hot, R.layout.item_travels_hot));
        }else {
            linHotStadium.setVisibility(View.GONE);
        }

        // Notes and strategies both come from note_tip, and the type field picks their layout in
        // convertItem.
        insertAllData(JsonFormat.formatArray(map.get("note_tip"), new String[]{"travel_notes_id", "member_nickname", "title", "subtitle", "image", "create_time", "type", "user_id","member_profile_image"}), true);
        // Pull-to-refresh stays off until the next openUrl turns it on again.
        getReloadAbsListView().setPullToRefresh(false);
        dismissProgressDialog();
    }

    /**
     * Binds one hot scenic spot map from the reply's scene array to a card in the horizontal row.
     */
    public class HotAdapter extends UltimateRecycleAdapter {

        public HotAdapter(Context context, List mockDatas, int itemViewRes) {
            super(context, mockDatas, itemViewRes);
        }

        @Override
        protected void convert(Object dat, UltimateRecycleHolder holder, int position) {
            final Map<String, Object> data = (Map<String, Object>) dat;
            holder.setText(R.id.tv_title, data.get("scene_name"));
            // A count is shown only when stadium_people exists in the map's text form and is not
            // "null". For example, 12 gives "12人游玩过", and a missing key gives "0人游玩过".
            if(!((""+ data.get("stadium_people"))).equals("null") && data.toString().contains("stadium_people")){
                holder.setText(R.id.tv_people, data.get("stadium_people")+"人游玩过");
            }else {
                holder.setText(R.id.tv_people, "0人游玩过");
            }
            ImageUtils.showUrlImageDrawable(getContext(), "1", data.get("scene_image").toString(), (ImageView) holder.getView(R.id.iv_img), TravelsFrag.this.getResources().getDrawable(R.drawable.icon_banner));
            holder.setOnClickListener(R.id.lin_hot, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap opens the scenic spot screen for that entry's supplier_scene_id.
                    StadiumActivity1.actionStart(TravelsFrag.this.getActivity(),data.get("supplier_scene_id").toString());
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
            // Pausing when the fragment becomes hidden only happens once a video URL was loaded.
            if (!isVisibleToUser && videoUrl.contains(".mp4")) {
                cvpAd.setPause();
                Log.d("isVisibleToUser", "false");
            } else {
                Log.d("isVisibleToUser", "true");
            }
    }

    @Override
    protected void convertItem(Object dat, Holder holder, int position) {
        final Map<String, Object> data = (Map<String, Object>) dat;
        if (data.get("type").toString().equals("1")) {
            holder.setVisibility(R.id.lin_travels, View.VISIBLE);
            holder.setVisibility(R.id.lin_strategy, View.GONE);
            holder.setText(R.id.tv_title_travels, data.get("title"));
            // An empty nickname or the text "null" falls back to the anonymous-user label.
            if (data.get("member_nickname").toString().equals("") || (""+data.get("member_nickname")).equals("null")) {
                holder.setText(R.id.tv_name, "匿名用户");
            } else {
                holder.setText(R.id.tv_name, data.get("member_nickname"));
            }
            ImageUtils.showUrlImage(getApplicationContext(), "1", data.get("image").toString(), (ImageView) holder.getView(R.id.img_travels));
            Glide.with(getContext())
                    .load(data.get("member_profile_image").toString())
                    .error(getResources().getDrawable(R.drawable.icon_head))
                    .into((ImageView) holder.getView(R.id.iv_portrait));
            holder.setText(R.id.tv_time, data.get("create_time").toString());
            holder.setOnClickListener(R.id.lin_travels, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen gets parallel keys and values arrays plus a title and a
                    // URL. Notes use /notes/detail and strategies use /tips/detail, both keyed by
                    // travel_notes_id.
                    Bundle bundle = new Bundle();
                    bundle.<String>putStringArray("keys", new String[]{"travel_notes_id"});
                    bundle.<String>putStringArray("values", new String[]{data.get("travel_notes_id").toString()});
                    bundle.putString("title", "游记详情");
                    bundle.putString("url", Cons.URL.BASE + "/notes/detail");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), UserAgreementActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            holder.setVisibility(R.id.lin_strategy, View.VISIBLE);
            holder.setVisibility(R.id.lin_travels, View.GONE);
            holder.setText(R.id.tv_title_strategy, data.get("title"));
            ImageUtils.showUrlImageDrawable(getApplicationContext(), "1", data.get("image").toString(), (ImageView) holder.getView(R.id.img_strategy), getResources().getDrawable(R.drawable.icon_banner));
            holder.setOnClickListener(R.id.lin_strategy, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.<String>putStringArray("keys", new String[]{"travel_notes_id"});
                    bundle.<String>putStringArray("values", new String[]{data.get("travel_notes_id").toString()});
                    bundle.putString("title", "攻略详情");
                    bundle.putString("url", Cons.URL.BASE + "/tips/detail");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), UserAgreementActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Binds a menu map to a grid cell with its label and icon.
     */
    private class TravelsGvAdapter extends CommonAdapter {

        public TravelsGvAdapter(Context context, List mockDatas, int itemViewRes) {
            super(context, mockDatas, itemViewRes);
        }

        @Override
        public void convert(Object dat, Holder holder, int position) {
            final Map<String, Object> data = (Map<String, Object>) dat;
            holder.setText(R.id.tv_name, data.get("text"));
            // The isNet key marks an icon given as a URL. The maps built in PersonalityMenu never
            // set it, so their drawable ids take the DRAWABLE branch.
            if (data.containsKey("isNet")) {
                ImageUtils.showUrlImage(TravelsFrag.this.getApplicationContext(), "1", data.get("image").toString(), (ImageView) holder.getView(R.id.iv_img));
            } else {
                holder.setImageViewByAddress(data.get("image"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void openUrl() {
        // Request code 1 and an empty parameter array. onConnComplete handles the reply without
        // checking either.
        openUrl(Cons.URL.BASE + "/travel/index", 1, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), new Object[0]);
        getReloadAbsListView().setPullToRefresh(true);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads the whole screen, including the carousel, the hot row and the list.
        openUrl();
    }


    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {
        // Carousel taps are only logged.
        Log.d("onImageClick", "onImageClick");
    }


    @Override
    protected boolean canSetSystemBar() {
        return true;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_travels;
    }


}
