/*
 * Shows a traffic guide fetched from the server: an optional ad video or image carousel, a
 * destination address, and a list of expandable guide entries. openUrl starts the request.
 * onResponse keeps a Gson-parsed TrafficGuideBean whose per-entry is_show flags drive expand and
 * collapse. onConnComplete parses the same text into maps that fill the address, the carousel and
 * the list adapter. The adapter takes row content from the map list but expand state from dataBean
 * by position, so both must describe the same entries in the same order, and dataBean must be set
 * before rows bind. Pull-to-refresh reruns openUrl, and the navigation button only handles the
 * location permission.
 */
package com.solmeza.flyinghorse.travels;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.viewpager.OnPageItemClickListener;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.TrafficGuideBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.nav.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficGuideActivity extends BaseNetActivity implements CycleViewPager.ImageCycleViewListener, OnRefreshListener, View.OnClickListener, OnPageItemClickListener {
    private ReloadListView lv;
    private ImageView Img;
    private CycleViewPager cvpAd;
    private ViewPagerIndicator vp;
    private TextView tvAddress;
    /**
     * Ad entries for the carousel, rebuilt from scratch by initCycleViewPager on each response.
     */
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Parsed response that holds the is_show state the adapter reads and flips per row.
     */
    private TrafficGuideBean dataBean;
    private Location loc_now;
    /**
     * Destination built from the address block of each response.
     */
    private Location loc_end;
    private String latitude;
    private String longitude;
    /**
     * Raw ad_video value from the last response; it is used only when it contains ".mp4".
     */
    private String adVideo;

    @Override
    protected int setContentView() {
        return R.layout.activity_traffic_guide;
    }

    @Override
    protected void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        Img = (ImageView) findViewById(R.id.img);
        // autoScroll returns the indicator, so the click listener chains onto it; the listener is
        // this activity, whose onPageItemClick does nothing.
        vp.autoScroll().setOnItemClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        lv = (ReloadListView) findViewById(R.id.reloadListView);
        lv.setOnRefreshListener(this);
        // Back and navigation rows both go to onClick.
        setOnClick(this, new int[]{R.id.lin_back, R.id.lin_nav});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the requestPermissions call in onClick, and only the first result is
        // checked, which is coarse location. The stored flag steers later taps: true shows the
        // rationale dialog again, false only shows the settings toast.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UltimatePreferenceHelper.editPreference("permission_location", new String[]{"b_location"}, new Object[]{true});
            } else {
                UltimatePreferenceHelper.editPreference("permission_location", new String[]{"b_location"}, new Object[]{false});
                ToastTool.showToast(this, "打开定位权限，您将会获得更好的体验");
            }
        }
    }

    @Override
    public void openUrl() {
        showProgressDialog(this);
        // Request type 1 carries only the token; the reply is handled by onResponse and
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/traffic/index", 1,
                new RequestParams(new String[]{"token"}, new String[]{
                        getToken()}), new Object[0]);
    }

    @Override
    public void onResponse(String Url, int Type, Object... Object) {
        super.onResponse(Url, Type, Object);
        Gson gson = new Gson();
        // The string passed as Url holds the response body and is parsed as a whole, so dataBean's
        // list follows the same order as the "list" array used by the adapter.
        dataBean = gson.fromJson(Url, TrafficGuideBean.class);
        dismissProgressDialog();

    }

    @Override
    public void onConnComplete(String Url, int Type, Object... Object) {
        Map<String, Object> map = JsonFormat.formatJson(Url, new String[]{"list",
                "ad", "address", "ad_video"});
        adVideo = map.get("ad_video").toString();
        // Only a value containing ".mp4" goes to the carousel fragment as a video; the fragment is
        // looked up on first use.
        if (adVideo.contains(".mp4")) {
            if (cvpAd == null) {
                cvpAd = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.home_cvp_ad);
            }
            cvpAd.setvideo(adVideo, this);
        }
        // The address value is itself an object and is parsed a second time for its info, lon and
        // lat keys.
        Map<String, Object> address = JsonFormat.formatJson(map.get("address"), new String[]{
                "info", "lon", "lat"});
        tvAddress.setText(address.get("info").toString());
        longitude = address.get("lon").toString();
        latitude = address.get("lat").toString();

        // Float.valueOf throws NumberFormatException on a non-numeric lat or lon, which stops this
        // method before the ads and the list are set up.
        loc_end = new Location(Float.valueOf(latitude), Float.valueOf(longitude),
                address.get("info").toString());
        List<Map<String, Object>> ad = JsonFormat.formatArray(map.get("ad"), new String[]{
                "path", "url"});

        // With at least one ad the placeholder image is hidden and the carousel is built; with
        // none the placeholder is shown instead.
        if (ad.size() > 0) {
            Img.setVisibility(View.GONE);
            initCycleViewPager(ad);
        } else {
            Img.setVisibility(View.VISIBLE);

        }


        List<Map<String, Object>> arr = new ArrayList<>();
        arr = JsonFormat.formatArray(map.get("list"), new String[]{"travel_traffic_id",
                "title", "content", "icon",});
        // A new adapter is set on every response, so a refresh rebuilds all rows and resets their
        // view state.
        lv.setAdapter(new Adapter(this, arr));

        // Ends the pull-to-refresh animation started by onRefresh.
        lv.onRefreshComplete();
        dismissProgressDialog();
    }

    /**
     * Turns each ad map into an ADInfo whose id is its index, whose url is the image path and
     * whose type carries the ad's url field, then hands the views to the carousel.
     */
    public void initCycleViewPager(List<Map<String, Object>> hotList) {
        infos.clear();
        cvpAd = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.home_cvp_ad);
        if (hotList.size() > 0) {
            for (int i = 0; i < hotList.size(); i++) {
                ADInfo info = new ADInfo();
                info.setId(i + "");
                info.setUrl(hotList.get(i).get("path").toString());
                info.setType(hotList.get(i).get("url").toString());
                infos.add(info);
            }
            List<ImageView> views = new ArrayList<>();

            // The views are padded for looping: the last image first, then all images, then the
            // first image again. For ads a, b, c the list is c, a, b, c, a, five views for three
            // ads.
            views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(getImageView(infos.get(i).getUrl()));
            }
            views.add(getImageView(infos.get(0).getUrl()));
            cvpAd.setCycle(true);
            //在加载数据前设置是否循环
            //设置轮播
            cvpAd.setData(views, infos, this);
            //设置轮播视图
            cvpAd.setWheel(false);
            //是否开启轮播（默认开启）
            cvpAd.setTime(4000);
            //设置轮播时间
            cvpAd.hideIndicatorLayout();
            //指示点布局是否隐藏
            cvpAd.setPicNum(true, hotList.size());
            //是否显示指示点数量

        } else {
            cvpAd.setNull();
            Img.setVisibility(View.VISIBLE);


        }
    }

    public ImageView getImageView(String url) {
        // Each view shows icon_banner as its placeholder while ImageUtils loads the url, and
        // FIT_XY stretches the image to fill the page.
        ImageView imageview = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(this, "6", url, imageview, getResources().getDrawable(R.drawable.icon_banner));
        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageview;
    }

    @Override
    public void onImageClick(com.bellebex.ultimatefram.util.cycleview.ADInfo info, int position, View imageView) {

    }

    @Override
    public void onRefresh() {
        // Reruns the full request; onConnComplete then ends the refresh.
        openUrl();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.lin_nav:
                // When coarse location is already granted, tapping the navigation row does nothing
                // in this handler.
                if (!CommonTool.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if ((Boolean) UltimatePreferenceHelper.get("permission_location", new String[]{"b_location"}).get("b_location")) {
                        ParamAlertDialog dialog = new ParamAlertDialog(this);
                        dialog.setTitle("提示")
                                .setMessage("为了获得最佳的定位效果，请开启位置服务。是否开启？")
                                .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                                    @Override
                                    public void OnParamAlertClick(DialogInterface alertDialog, Object Params, int what) {
                                        // Both coarse and fine location are requested with code 0,
                                        // and the answer arrives in onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(TrafficGuideActivity.this,
                                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                        alertDialog.dismiss();
                                    }
                                });
                        showDialog(1, dialog);
                    } else {
                        ToastTool.showToast(this, "您之前拒绝了定位权限，请前往系统设置开启");
                    }
                }


        }

    }

    @Override
    public void onPageItemClick(int position, View itemView, ViewGroup parent) {

    }

    /**
     * Binds rows from the map list and reads and writes the matching entry in dataBean by the same
     * position.
     */
    class Adapter extends CommonAdapter {
        public Adapter(Context Context, List List) {
            super(Context, List, R.layout.item_traffic_guide);
        }

        @Override
        protected void convert(Object Item, Holder Holder, final int position) {
            final Map<String, Object> item = (Map<String, Object>) Item;
            Holder.setText(R.id.tv_title, item.get("title"));
            Holder.setText(R.id.tv_content, item.get("content"));
            WebView webView = (WebView) Holder.getView(R.id.webview);
            // The same content is set as text on tv_content and also rendered as HTML in the
            // WebView, with a null base URL.
            webView.loadDataWithBaseURL(null, item.get("content").toString(), "text/html", "utf-8", null);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Icon codes 1 to 5 pick airplane, train, bus, high-speed and self-driving; any other
            // value also gets the self-driving icon.
            if (item.get("icon").toString().equals("1")) {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_air_plane);
            } else if (item.get("icon").toString().equals("2")) {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_train);
            } else if (item.get("icon").toString().equals("3")) {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_bus);
            } else if (item.get("icon").toString().equals("4")) {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_high_speed);
            } else if (item.get("icon").toString().equals("5")) {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_self_driving);
            } else {
                Holder.setBackgroundResource(R.id.img_icon, R.drawable.icon_self_driving);
            }
            // The arrow text and the title row both flip is_show for this position: "0" becomes
            // "1", and any other value becomes "0". notifyDataSetChanged then rebinds the rows so
            // the new state shows.
            Holder.setOnClickListener(R.id.ictv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                        dataBean.getData().getList().get(position).setIs_show("1");
                    } else {
                        dataBean.getData().getList().get(position).setIs_show("0");
                    }
                    notifyDataSetChanged();


                }
            });
            Holder.setOnClickListener(R.id.lin_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                        dataBean.getData().getList().get(position).setIs_show("1");
                    } else {
                        dataBean.getData().getList().get(position).setIs_show("0");
                    }
                    notifyDataSetChanged();


                }
            });
            // "1" shows the WebView with the up label, and "0" hides it with the down label. Any
            // other value leaves the recycled views as they were last bound.
            if (dataBean.getData().getList().get(position).getIs_show().equals("1")) {
                Holder.setText(R.id.ictv, TrafficGuideActivity.this.getString(R.string.text_service_up));
                Holder.setVisibility(R.id.webview, View.VISIBLE);

            } else if (dataBean.getData().getList().get(position).getIs_show().equals("0")) {
                Holder.setVisibility(R.id.webview, View.GONE);
                Holder.setText(R.id.ictv, TrafficGuideActivity.this.getString(R.string.text_service_down));

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the indicator's auto-scroll together with the activity.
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

}
