/*
 * Shows a traffic guide screen built from one network response. openUrl posts the session token,
 * and refresh calls it again; onResponse keeps the response as a TrafficGuideBean, and
 * onConnComplete reads the same JSON as maps to fill the address, the video, the ad pager and the
 * list. Each list row's expanded state is kept in the bean's list, not in the maps, so rows rely
 * on both lists having the same order and length. The auto-scrolling indicator is paused and
 * resumed with the fragment.
 */
package com.solmeza.flyinghorse.v3.travels.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.TrafficGuideBean;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.nav.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficGuideFrag extends UltimateNetFrag implements CycleViewPager.ImageCycleViewListener, OnRefreshListener, View.OnClickListener,OnPageItemClickListener{

    private TextView tvAddress;
    private ReloadListView lv;
    private View viewNull;
    private ViewPagerIndicator vp;
    private CycleViewPager cvpAd;
    /**
     * Ad entries rebuilt on each call to initCycleViewPager, in server order, with ids "0", "1",
     * ….
     */
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Destination built from the server address in onConnComplete; Float parsing of lat/lon throws
     * NumberFormatException if either is not numeric.
     */
    private Location loc_end;
    private Location loc_now;
    private String longitude;
    private String latitude;
    private String adVideo;
    private ImageView Img;
    /**
     * Holds the parsed response that the adapter's expand toggles read and change, so it must be
     * set before any row is clicked.
     */
    private TrafficGuideBean dataBean;

    @Override
    protected int setContentView() {
        return R.layout.fragment_traffic_guide;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected void initView() {
        // 开启透明模式，使背景透明
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        viewNull = findViewById(R.id.view_null);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        Img = (ImageView) findViewById(R.id.img);
        // Auto-scroll started here is paused and resumed in onPause and onResume.
        vp.autoScroll().setOnItemClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        lv = (ReloadListView) findViewById(R.id.reloadListView);
        lv.setOnRefreshListener(this);
        // The pager is added under the home_cvp_ad container; initCycleViewPager later looks it up
        // again by that id.
        cvpAd = new CycleViewPager();
        getSupportFragmentManager().beginTransaction().add(R.id.home_cvp_ad, cvpAd).commit();
        setOnClick(this, new int[]{R.id.lin_nav});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled; other codes fall through with no effect.
        switch (requestCode) {
            case 0:// 定位权限
                // An empty grantResults array, as when the request is cancelled, counts as a
                // denial and stores false.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UltimatePreferenceHelper.editPreference("permission_location", new String[]{"b_location"},
                            new Object[]{true});
                } else {
                    UltimatePreferenceHelper.editPreference("permission_location", new String[]{"b_location"},
                            new Object[]{false});
                    ToastTool.showToast(getActivity(),
                            "打开定位权限，您将会获得更好的体验");
                }
                break;
        }
    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // Uses biz code 1 and sends the session id as the token; onRefresh calls this again, so
        // every pull-to-refresh shows the progress dialog and rebuilds the screen.
        openUrl(Cons.URL.BASE + "/traffic/index", 1, new RequestParams(new String[]{"token"},
                new String[]{getSessId()}));
    }

    @Override
    public void onResponse(String s, int biz, Object... objs) {
        super.onResponse(s, biz, objs);
        Gson gson = new Gson();
        // Replaces the previous bean each time, which also resets every row's is_show state to the
        // server's values.
        dataBean = gson.fromJson(s, TrafficGuideBean.class);
        dismissProgressDialog();
    }

    @Override
    public void onConnComplete(String s, int biz, Object... objs) {
        // Every key read below must be present, since each value is used with toString() without a
        // null check.
        Map<String, Object> map = JsonFormat.formatJson(s, new String[]{"list", "ad", "address", "ad_video"});
        adVideo = map.get("ad_video").toString();
        // Only a URL containing ".mp4" goes to the pager; any other value is ignored.
        if (adVideo.contains(".mp4")){
            cvpAd.setvideo(adVideo,getActivity());
        }
        Map<String, Object> addressMap = JsonFormat.formatJson(map.get("address"), new String[]{"info", "lon", "lat"});
        tvAddress.setText(addressMap.get("info").toString());
        longitude = addressMap.get("lon").toString();
        latitude = addressMap.get("lat").toString();
        loc_end = new Location(Float.valueOf(latitude), Float.valueOf(longitude), addressMap.get("info").toString());

        List<Map<String, Object>> ads = JsonFormat.formatArray(map.get("ad"), new String[]{"path", "url"});
        // With ads, the placeholder image is hidden and the pager is filled; with none, the
        // placeholder shows instead.
        if (ads.size() > 0){
            Img.setVisibility(View.GONE);
            initCycleViewPager(ads);
        } else {
            Img.setVisibility(View.VISIBLE);
        }
        List<Map<String, Object>> l2 = new ArrayList<>();
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("list"),
                new String[]{"travel_traffic_id", "title", "content", "icon"});
        // A null or empty list shows the empty view; the adapter is still set below, so the list
        // area is cleared.
        if (list == null || list.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewNull.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewNull.setVisibility(View.GONE);
                }
            });
        }
        // The adapter is given the map list for text and icons, while expand state comes from
        // dataBean at the same position.
        Adapter adapter = new Adapter(getActivity(), list);
        lv.setAdapter(adapter);
        // Ends the pull-to-refresh animation and closes the dialog opened in openUrl.
        lv.onRefreshComplete();
        dismissProgressDialog();
    }

    /**
     * Binds one traffic entry per row: title, HTML content in a WebView, a transport icon, and a
     * section that expands or collapses.
     */
    class Adapter extends CommonAdapter {

        public Adapter(Context mContext, List listDatas) {
            super(mContext, listDatas, R.layout.item_traffic_guide);
        }

        @Override
        protected void convert(Object item, final Holder holder, final int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_title, map.get("title"));
            holder.setText(R.id.tv_content, map.get("content"));
            WebView webView = (WebView) holder.getView(R.id.webview);
            // The content string is rendered as HTML with no base URL, so only absolute resource
            // links in it can load.
            webView.loadDataWithBaseURL(null, map.get("content").toString(), "text/html", "utf-8", null);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Icon codes "1" to "5" each pick a drawable; any other code falls back to the same
            // drawable as "5".
            if (map.get("icon").toString().equals("1")){
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_air_plane);
            } else if (map.get("icon").toString().equals("2")){
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_train);
            } else if (map.get("icon").toString().equals("3")){
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_bus);
            } else if (map.get("icon").toString().equals("4")){
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_high_speed);
            } else if (map.get("icon").toString().equals("5")){
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_self_driving);
            } else {
                holder.setBackgroundResource(R.id.img_icon,R.drawable.icon_self_driving);
            }
            // The toggle text and the title row share the same handler: flip is_show between "0"
            // and "1" and redraw all rows.
            holder.setOnClickListener(R.id.ictv, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                        dataBean.getData().getList().get(position).setIs_show("1");
                    } else {
                        dataBean.getData().getList().get(position).setIs_show("0");
                    }
                    notifyDataSetChanged();
                }
            });
            holder.setOnClickListener(R.id.lin_title, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                        dataBean.getData().getList().get(position).setIs_show("1");
                    } else {
                        dataBean.getData().getList().get(position).setIs_show("0");
                    }
                    notifyDataSetChanged();
                }
            });
            // A value other than "0" or "1" leaves the recycled row's previous text and WebView
            // visibility as they were.
            if (dataBean.getData().getList().get(position).getIs_show().equals("1")) {
                holder.setText(R.id.ictv, getString(R.string.text_service_up));
                holder.setVisibility(R.id.webview, View.VISIBLE);
            } else if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                holder.setVisibility(R.id.webview, View.GONE);
                holder.setText(R.id.ictv, getString(R.string.text_service_down));
            }
        }
    }

    /**
     * Fills the ad pager from server entries, using path as the image URL and url as the ADInfo
     * type.
     */
    public void initCycleViewPager(List<Map<String,Object>> data) {
        infos.clear();
        cvpAd = (CycleViewPager) getActivity().getSupportFragmentManager().findFragmentById(
                R.id.home_cvp_ad);
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                ADInfo info = new ADInfo();
                info.setId("" + i);
                info.setUrl(data.get(i).get("path").toString());
                info.setType(data.get(i).get("url").toString());
                infos.add(info);
            }
            // Pads the list for endless wrap: one copy of the last image at the front and one of
            // the first at the end. With ads A, B, C the views are C, A, B, C, A, five in all for
            // three ads.
            List<ImageView> views = new ArrayList<>();
            views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(getImageView(infos.get(i).getUrl()));
            }
            views.add(getImageView(infos.get(0).getUrl()));
            // Enables cycling with a 4000 ms interval, hides the dot indicator and passes the real
            // ad count, 3 in the example, for the picture counter.
            cvpAd.setCycle(true);
            cvpAd.setData(views, infos, this);
            cvpAd.setWheel(false);
            cvpAd.setTime(4000);
            cvpAd.hideIndicatorLayout();
            cvpAd.setPicNum(true,data.size());
        } else {
            // Not reached from onConnComplete, which only calls this with a non-empty list.
            cvpAd.setNull();
            Img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {

    }

    public ImageView getImageView(String url) {
        // Each ad image is scaled with FIT_XY to fill its page, ignoring aspect ratio; icon_banner
        // is the placeholder passed to ImageUtils.
        ImageView imageView = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(getActivity(), "6", url, imageView,
                getResources().getDrawable(R.drawable.icon_banner));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        vp.onResume();
    }

    @Override
    public void onPageItemClick(int position, View view, ViewGroup viewGroup) {

    }
}
