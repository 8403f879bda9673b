/*
 * Shows one scenic site's detail screen: it loads the site's info and its ticket list from the
 * server, then fills a banner carousel, a ticket list and a date strip, and sends ticket taps on
 * to detail or booking screens. openUrl sends request 1 (site info) and request 2 (tickets).
 * onResponse handles every reply, first by the server's "code" and then by request id: 1 site, 2
 * tickets, 3 cart add, 4 confirm, 5 cart count. Fields carry state between steps: supplierSceneId
 * builds the URLs, orderDate holds the chosen date, and Position, buySoon and etNum tie the cart
 * popup to replies 3 and 4.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.InputTools;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.MuseumTicketBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.Calendar.MoreInfoCalendarActivity;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.nav.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views registered in initView, and as the carousel
 * listener handed to cvpAd in initCycleViewPager.
 */
public class MuseumActivity extends BaseNetActivity implements View.OnClickListener, CycleViewPager.ImageCycleViewListener {
    public LinearLayout linEmpty;
    public TextView tvMuseumName;
    public LinearLayout linSelect;
    public LinearLayout linTicket;
    public ImageView imgMuseum;
    public LinearLayout linNav;
    public TextView tvCommentsNum;
    public ImageView imgShopcar;
    public TextView tvAddress;
    protected TextView tvShopcarNum;
    public RecyclerView recyclerViewDate;
    public ReloadListView lv;
    public String DateRespose;
    public ImageView imgReduce, imgPlus;
    public TextView tvBuysoon, tvShopcar;
    /**
     * Quantity chosen in the cart popup; addShopCartWindow resets it to the ticket's minimum each
     * time the popup is built.
     */
    public int Num = 1;
    public String supplierSceneId;
    public EditText etNum;
    public boolean buySoon = false;
    /**
     * Parsed with Gson from the whole ticket response, and only when the list is non-empty; an
     * empty response leaves the previous value in place. Replies 3 and 4 read the ticket at
     * Position from it.
     */
    public MuseumTicketBean Bean;
    /**
     * Index into Bean's ticket list, set only by the popup's buy-now button before the cart
     * request is sent.
     */
    public int Position;
    public TextView tvScenicComments;
    public TextView tvScenicIntr;
    /**
     * Highlight flags kept parallel to stadiumDate; TimeAdapter reads Select.get(position), so it
     * must be at least as long as the date list shown.
     */
    public List<Boolean> Select = new ArrayList<>();
    public CycleViewPager cvpAd;
    public List<String> stadiumDate = new ArrayList<>();
    public List<String> stadiumFour = new ArrayList<>();
    /**
     * Number of album images from reply 1; the img_museum click opens the album only when this is
     * above zero.
     */
    public int albumCount = 0;
    public List<ADInfo> infos = new ArrayList<>();
    public TimeAdapter timeAdapter;
    /**
     * Date chosen from the calendar or the date strip; it stays null until one is picked, and is
     * passed to the confirm and session screens.
     */
    public String orderDate;
    public String videoUrl="";
    public String videoImg="";
    public Location loc_end;
    public Location loc_now;

    @Override
    public void openUrl() {
        tvScenicComments.setText("景点评价");
        tvScenicIntr.setText("景点介绍");
        showProgressDialog(this);
        openUrl(Cons.URL.BASE + "/scene/index_v2/" + supplierSceneId, 1, new RequestParams(new String[]{"channel_pot_id", "token"}, new String[]{"1", getToken()}), 1);
        openUrl(Cons.URL.BASE + "/ticket/index_v2_20190221/" + supplierSceneId, new RequestParams(new String[]{"sign", "nonce_str", "channel_pot_id"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), "1"}), 2);
    }

    @Override
    protected void initView() {
        tvShopcarNum = findViewById(R.id.tv_shopcar_num);
        // The launching intent must carry extras with the "key" string; without extras the
        // getString call fails. Every URL in this screen is built from this id.
        supplierSceneId = this.getIntent().getExtras().getString("key");
        linEmpty = findViewById(R.id.lin_empty);
        tvMuseumName = findViewById(R.id.tv_museum_name);
        linSelect = findViewById(R.id.lin_select);
        linTicket = findViewById(R.id.lin_ticket);
        linNav = findViewById(R.id.lin_nav);
        tvCommentsNum = findViewById(R.id.tv_comments);
        imgMuseum = findViewById(R.id.imageView);
        imgShopcar = findViewById(R.id.img_shopcar);
        tvAddress = findViewById(R.id.tv_address);
        recyclerViewDate = findViewById(R.id.recyclerView_date);
        // The date strip scrolls horizontally.
        LinearLayoutManager managerDate = new LinearLayoutManager(this);
        managerDate.setOrientation(OrientationHelper.HORIZONTAL);
        recyclerViewDate.setLayoutManager(managerDate);
        lv = findViewById(R.id.reloadListView);
        // The ticket header is added here, before onResponse sets any adapter on the list.
        View view = LayoutInflater.from(this).inflate(R.layout.head_ticket, null);
        lv.addHeaderView(view);
        lv.setDividerHeight(0);
        // Routes taps on these view ids to onClick below.
        setOnClick(this, new int[]{R.id.rl_comments, R.id.rl_scenic_intr, R.id.lin_nav, R.id.lin_select, R.id.img_back, R.id.img_museum, R.id.img_shopcar});
        tvScenicComments = findViewById(R.id.tv_scenic_comments);
        tvScenicIntr = findViewById(R.id.tv_scenic_intr);
        // The carousel is a fragment declared in the layout; reply 1 uses it, so it has to be
        // found here first.
        cvpAd = (CycleViewPager)getSupportFragmentManager().findFragmentById(R.id.home_cvp_ad);

    }

    /**
     * Builds one ADInfo per image URL, with its index as id, then a view list padded for
     * wrap-around paging: the last image, all images, then the first. Example: three URLs A, B, C
     * give the views C, A, B, C, A, which is five views for three infos. The list must not be
     * empty, because infos.get(infos.size() - 1) would throw; the only caller passes a list that
     * is known to be non-empty.
     */
    public void initCycleViewPager(List<String> listBean) {
        infos.clear();
        for (int i = 0; i < listBean.size(); i++) {
            ADInfo info = new ADInfo();
            info.setId(i + "");
            info.setUrl(listBean.get(i).toString());
            info.setType(listBean.get(i).toString());
            infos.add(info);
        }
        List<ImageView> views = new ArrayList<ImageView>();
        views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(getImageView(infos.get(i).getUrl()));
        }
        views.add(getImageView(infos.get(0).getUrl()));
        cvpAd.setCycle(true);
        cvpAd.setData(views, infos, this);
        cvpAd.setWheel(false);
        cvpAd.setTime(4000);
        cvpAd.setPicNum(true, listBean.size());
        cvpAd.hideIndicatorLayout();
        cvpAd.setPicNum(true, listBean.size());
    }

    /**
     * 首焦图片点击
     */
    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {

    }

    /**
     * Creates the banner ImageView on the application context and loads the URL into it through
     * ImageUtils, passing the icon_banner drawable along. It is center-cropped so each page fills
     * the pager.
     */
    public ImageView getImageView(String url) {
        ImageView imageView = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(this, "", url, imageView,getResources().getDrawable( R.drawable.icon_banner));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onResponse(String response, int id, Object... objects) {
        Log.d("response", response);
        JSONObject jsonObject;
        Map map;
        try {
            jsonObject = new JSONObject(response);
            switch (jsonObject.getString("code")) {
                case "200":
                    switch (id) {
                        case 1:
                            // Pulls just these keys out of "data" into a flat map.
                            map = JsonFormat.formatJson(jsonObject.get("data"), new String[]{"scene_video_image", "scene_video", "scene_longitude", "scene_latitude", "scene_name", "scene_address", "shop_image_number", "scene_image", "scene_photo_album_count", "scene_evaluate_num", "date"});
                            // Concatenating with "" turns a missing value into "null", so this one
                            // test rejects both a missing name and a literal "null" or empty
                            // string. In those cases the name view keeps its layout text.
                            if (!(""+map.get("scene_name")).equals("null") && !(""+map.get("scene_name")).equals("")) {
                                tvMuseumName.setText(map.get("scene_name").toString());
                            }

                            videoUrl = map.get("scene_video").toString();
                            videoImg = map.get("scene_video_image").toString();
                            cvpAd.setVideoImg(this,map.get("scene_video_image").toString());
                            // Only URLs containing ".mp4" are handed to the carousel as video; the
                            // cover image is set whatever the URL holds.
                            if (videoUrl.contains(".mp4")){
                                cvpAd.setvideo(videoUrl, this);
                            }
                            cvpAd.setVideoImg(this,videoImg);

                            // The video cover also loads into imgMuseum, which stays visible only
                            // when the site has no album images.
                            ImageUtils.showUrlImage(getApplicationContext(), "1", videoImg, imgMuseum);

                            if (!(""+map.get("scene_address")).equals("null")&&!(""+map.get("scene_address")).equals("")) {
                                tvAddress.setText(map.get("scene_address").toString());
                            }else{
                                tvAddress.setText("未获取到位置信息");
                            }

                            tvCommentsNum.setText(map.get("scene_evaluate_num").toString() + "条评价");
                            List<String> list = JsonFormat.formatArray(map.get("scene_image"));
                            // A non-empty scene_image list switches from the single image to the
                            // carousel and records the count used by the album button; an empty
                            // list hides the carousel and shows imgMuseum instead.
                            if (list.size() > 0) {
                                albumCount = Integer.valueOf(list.size());
                                imgMuseum.setVisibility(View.GONE);
                                initCycleViewPager(list);

                            } else {
                                cvpAd.setViewGone();
                                imgMuseum.setVisibility(View.VISIBLE);
                            }

                            // loc_end is replaced on every site reply. Coordinates are set only
                            // when latitude is present, and longitude is then parsed as well; a
                            // non-numeric value makes Double.valueOf throw NumberFormatException.
                            loc_end = new Location();
                            if (!(""+map.get("scene_latitude")).equals("null")&&!(""+map.get("scene_latitude")).equals("")){
                                loc_end.setLat(Double.valueOf(map.get("scene_latitude").toString()));
                                loc_end.setLng(Double.valueOf(map.get("scene_longitude").toString()));
                            }

                            break;
                        case 2:
                            // lname defaults to "" and is handed to every ticket row, which passes
                            // it on to the detail screen.
                            jsonObject = jsonObject.getJSONObject("data");
                            String lName=jsonObject.optString("lname","");
                            // A new adapter replaces the old one on each ticket reply. Each row is
                            // a map restricted to the listed keys.
                            mAdapter = new Adapter(this, JsonFormat.formatArray(jsonObject.get("list"), new String[]{"ticket_num", "supplier_ticket_id", "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_store_isopen", "ticket_big_num", "ticket_image", "ticket_refund_intro", "ticket_buy_intro", "ticket_use_intro", "is_single", "supplier_base_id","id","sess_memo"}),lName);
                            if (JsonFormat.formatArray(jsonObject.get("list")).size() > 0) {
                                Bean = new Gson().fromJson(response, MuseumTicketBean.class);
                                linEmpty.setVisibility(View.GONE);
                            } else {
                                linEmpty.setVisibility(View.VISIBLE);
                            }
                            // The adapter is attached even when the list is empty, so a date
                            // without tickets clears the rows and shows linEmpty.
                            lv.setAdapter(mAdapter);
                            lv.onRefreshComplete();


                            break;
                        case 3:
                            // buySoon set means the cart add came from the buy-now button, so a
                            // confirm request (id 4) follows at once for the ticket at Position
                            // with the popup quantity. buySoon is cleared on both paths, so a
                            // later plain cart add only shows the success toast.
                            if (buySoon) {
                                openUrl(Cons.URL.BASE + "/ticket/confirm", 1, new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket[0][biz_ticket_id]", "ticket[0][ticket_number]", "channel_pot_id"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), "" + Bean.getData().getList().get(Position).getBiz_ticket_id(), etNum.getText().toString(), "1"}), 4);
                                buySoon = false;
                            } else {
                                buySoon = false;
                                ToastTool.showToast(this, "加入购物车成功");
                            }
                            // The cart count is fetched again after any successful add.
                            setShopNum(5);
                            break;

                        case 4:
                            // Hands the selected date, the raw confirm response and the chosen
                            // ticket's fields to the confirm screen, then hides the cart popup.
                            // Position must still point at the ticket the buy-now button was
                            // pressed for.
                            Intent intent = new Intent(this, MuseumConfirmActivity.class);
                            intent.putExtra("date", orderDate).putExtra("response", response)
                                    .putExtra("biz_ticket_id", "" + Bean.getData().getList().get(Position).getBiz_ticket_id())
                                    .putExtra("ticket_name", Bean.getData().getList().get(Position).getTicket_name())
                                    .putExtra("ticket_sale_price", Bean.getData().getList().get(Position).getTicket_sale_price())
                                    .putExtra("ticket_image", Bean.getData().getList().get(Position).getTicket_image())
                                    .putExtra("ticket_num", etNum.getText().toString())
                                    .putExtra("channel_pot_id", "1")
                                    .putExtra("ticket_site_name", "null");
                            startActivity(intent);
                            setWindowViewVisibility(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        dismissProgressDialog();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case 5:
                            // The badge is hidden for a count of "0", shows the number otherwise,
                            // and shows text_shopnum_most above 99. Example: "7" shows 7, "120"
                            // shows the capped text. A non-numeric count makes Integer.valueOf
                            // throw. The raw count is also saved under s_shop_num in app_info.
                            map = JsonFormat.formatJson(jsonObject.getString("data"), new String[]{"num"});
                            if (map.get("num").toString().equals("0")) {
                                tvShopcarNum.setVisibility(View.GONE);
                            } else {
                                tvShopcarNum.setVisibility(View.VISIBLE);
                                tvShopcarNum.setText(map.get("num").toString());
                                if (Integer.valueOf(map.get("num").toString()) > 99)
                                    tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                            }
                            editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{map.get("num").toString()});

                            break;
                    }
                    break;
                case "401":
                case "501":
                    ToastTool.showToast(this, jsonObject.get("message").toString());
                    startMainEntryAct();
                    break;
                case "402":
                    backMainEntryAct(jsonObject.get("message").toString());
                    break;

                default:
                    // A failed ticket load detaches the adapter, clears its rows and reattaches
                    // it, so no tickets for the old date remain; linEmpty is then shown.
                    if (id == 2) {
                        lv.setAdapter(null);
                        if (mAdapter != null) {
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                            lv.setAdapter(mAdapter);
                        }
                        linEmpty.setVisibility(View.VISIBLE);

                    } else {
                        ToastTool.showToast(this, jsonObject.get("message").toString());
                    }

                    break;
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Ignores repeated taps on the same view id that come within ButtonUtils' double-click
        // window.
        if (ButtonUtils.isFastDoubleClick(v.getId()))//防止多次点击
        {
            return;
        }

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, +1);

        switch (v.getId()) {
            case R.id.img_shopcar://购物车
                startActivity(ShopCarActivity.class, false);
                break;
            case R.id.img_back:
                finish();
                break;
            // Opens the calendar with request code 1; onActivityResult handles the picked date
            // when the calendar returns result code 1.
            case R.id.lin_select: {
                Intent intent = new Intent(this, MoreInfoCalendarActivity.class);
                intent.putExtra("date", DateRespose);
                startActivityForResult(intent, 1);
                break;
            }

            case R.id.img_museum:
                if (albumCount > 0) {
                    Intent intent = new Intent(this, StadiumAlbumActivity.class);
                    intent.putExtra("supplier_scene_id", supplierSceneId);
                    startActivity(intent);
                } else {
                    ToastTool.showToast(this, "暂无更多图片");
                }

                break;

            // Opens the comments list hosted by HomeActivity.
            case R.id.rl_comments://景点评价
                comment();
                break;
            case R.id.rl_scenic_intr://景点介绍
                openIntroduction();
                break;
        }
    }

    /**
     * 评价列表
     */
    protected void comment() {
        // HomeActivity is told by the jump keys to host UserRatingFrag, and receives this site's
        // id and the comments path as arguments.
        startActivity(HomeActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "url"}, new Object[]{"key_ultimate_frag_jump", UserRatingFrag.class, supplierSceneId, "/scene/comments"}, false);
    }

    /**
     * 景点介绍
     */
    protected void openIntroduction() {
        // keys and values are parallel arrays that UserAgreementActivity reads as request
        // parameters, next to the page title and the detail URL for this site.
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
     * Rebuilt on each ticket reply and cleared on a failed one; it stays null until the first
     * ticket reply arrives.
     */
    public Adapter mAdapter;


    /**
     * Binds one ticket map per row. The price line, notices popup and booking route are all chosen
     * from the row's fields.
     */
    public class Adapter extends CommonAdapter {
        private int numMin = 1, numMax = 100;
        private String lName;

        public Adapter(Context context, List list, String lName) {
            super(context, list, R.layout.item_museum_ticket);
            this.lName=lName;
        }

        @Override
        protected void convert(Object item, final Holder holder, int position) {
            final Map map = (Map) item;
            // A missing or empty is_single defaults to 1. Example: "0" gives 0, which opens the
            // detail screen with ticket id "0" and the row's "id"; any other value sends
            // supplier_ticket_id together with "0".
            boolean aBoolean=map.containsKey("is_single") && !map.get("is_single").toString().equals("");
            int isSingle =aBoolean?Integer.parseInt(map.get("is_single").toString()):1;//跳门票还是票档页面
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            // A biz_sess_id of "0" shows the sale price with the currency prefix. Any other id
            // shows sess_memo instead, or hides the price view as INVISIBLE, which keeps its space
            // when there is no memo.
            if (map.get("biz_sess_id").toString().equals("0")) {
                holder.setVisibility(R.id.tv_price,View.VISIBLE);
                holder.setText(R.id.tv_price, MuseumActivity.this.getString(R.string.text_rmb) + map.get("ticket_sale_price"));
            } else {
                String sess_memo = "";
                if (map.containsKey("sess_memo")&&!map.get("sess_memo").toString().equals(""))
                    sess_memo = map.get("sess_memo").toString();
                if(TextUtils.isEmpty(sess_memo)){
                    holder.setVisibility(R.id.tv_price,View.INVISIBLE);
                }else {
                    holder.setVisibility(R.id.tv_price,View.VISIBLE);
                    holder.setText(R.id.tv_price,sess_memo);
                }

            }
            ImageUtils.showUrlImage(getApplicationContext(), "4", map.get("ticket_image").toString(), (ImageView) holder.getView(R.id.img));

            // The notice popup gets the buy, use and refund texts in that order.
            final List<String> list = new ArrayList<>();
            list.add(map.get("ticket_buy_intro").toString());
            list.add(map.get("ticket_use_intro").toString());
            list.add(map.get("ticket_refund_intro").toString());

            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoticePopWindow.addWindow(MuseumActivity.this, list);
                }
            });

            // A non-zero biz_sess_id opens the session detail page with orderDate; otherwise
            // is_single chooses which ticket id the ticket detail page receives. The tv_order
            // handler below repeats this routing, so the two must be changed together.
            holder.setOnClickListener(R.id.lin_ticket, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!map.get("biz_sess_id").toString().equals("0")) {
                        SeatSessDetailActivity.actionStart(MuseumActivity.this, "场次详情", map.get("biz_sess_id").toString(), "", "file:///android_asset/seat_sess_detail.html", map.get("biz_ticket_id").toString(),map.get("ticket_name").toString(),map.get("ticket_sale_price").toString(),map.get("ticket_image").toString(),orderDate);
                    } else {
                        if (isSingle ==0) {
                             TicketDetailsWebActivity.actionStart(MuseumActivity.this, "门票详情", "0", map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), map.get("ticket_image").toString(),map.get("biz_sess_id").toString(), "file:///android_asset/ticket_detail_v2.html",map.get("id").toString(),lName);
                        }else {
                             TicketDetailsWebActivity.actionStart(MuseumActivity.this, "门票详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), map.get("ticket_image").toString(),map.get("biz_sess_id").toString(), "file:///android_asset/ticket_detail_v2.html","0",lName);
                            }
                    }
                }
            });
            // Per-row cart icon and divider are always hidden in this list.
            holder.setVisibility(R.id.img_shopcar, View.GONE);
            holder.setVisibility(R.id.view, View.GONE);
            holder.setOnClickListener(R.id.tv_order, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!map.get("biz_sess_id").toString().equals("0")) {
                        SeatSessDetailActivity.actionStart(MuseumActivity.this, "场次详情", map.get("biz_sess_id").toString(), "", "file:///android_asset/seat_sess_detail.html", map.get("biz_ticket_id").toString(),map.get("ticket_name").toString(),map.get("ticket_sale_price").toString(),map.get("ticket_image").toString(),orderDate);
                    } else {
                        if (isSingle ==0) {
                             TicketDetailsWebActivity.actionStart(MuseumActivity.this, "门票详情", "0", map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(),  map.get("ticket_image").toString(),map.get("biz_sess_id").toString(), "file:///android_asset/ticket_detail_v2.html",map.get("id").toString(),lName);
                        }else {
                             TicketDetailsWebActivity.actionStart(MuseumActivity.this, "门票详情", map.get("supplier_ticket_id").toString(), map.get("ticket_name").toString(), map.get("ticket_sale_price").toString(), map.get("ticket_image").toString(),map.get("biz_sess_id").toString(), "file:///android_asset/ticket_detail_v2.html","0",lName);

                            }
                    }
                }
            });

        }
    }

    /**
     * 日历返回
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only resultCode 1 is acted on; the request code is not checked. The picked date becomes
        // orderDate and reloads the tickets through reply 2 on the date-specific endpoint.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 1) {
            orderDate = intent.getStringExtra("data");
            showProgressDialog(this);
            openUrl(Cons.URL.BASE + "/ticket/index/" + supplierSceneId + "/" + intent.getStringExtra("data"), new RequestParams(new String[]{"sign", "nonce_str", "channel_pot_id"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), "1"}), 2);
            Select.clear();
            for (int i = 0; i < stadiumDate.size(); i++) {
                Select.add(false);
            }
            // Select is rebuilt all false with stadiumDate's length. A date found in stadiumFour
            // marks its own slot. Otherwise slot 3 is overwritten with the picked date and marked.
            // Slot 3 is only written when both lists have at least four entries.
            boolean is = false;
            for (int i = 0; i < stadiumFour.size(); i++) {
                if (intent.getStringExtra("data").equals(stadiumFour.get(i))) {
                    Select.set(i, true);
                    is = true;
                }
            }
            if (!is && stadiumFour.size() > 3 && Select.size() > 3) {
                stadiumFour.set(3, intent.getStringExtra("data"));
                Select.set(3, true);
            }
            // The date strip is refreshed only when a date adapter exists.
            if (timeAdapter != null) {
                timeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The cart popup's root view, created by addShopCartWindow; setWindowViewVisibility
     * dereferences it, so it must be built first.
     */
    public View mWindowView;

    /**
     * 添加购物车
     */
    protected void addShopCartWindow(final String biz_ticket_id, final int posion,final  int min,final int max) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.format = 1;
        params.x = 0;
        params.y = 0;
        params.windowAnimations = R.style.DialogTransBottomStyle;
        mWindowView = LayoutInflater.from(this).inflate(R.layout.pop_shopcar, null);
        View view = mWindowView.findViewById(R.id.view);
        etNum = (EditText) mWindowView.findViewById(R.id.et_num);
        // The quantity box is disabled, so it can only change through the two buttons, which keep
        // it within min and max.
        etNum.setEnabled(false);
        tvShopcar = (TextView) mWindowView.findViewById(R.id.tv_shopcar);
        tvBuysoon = (TextView) mWindowView.findViewById(R.id.tv_buysoon);
        imgReduce = (ImageView) mWindowView.findViewById(R.id.img_reduce);
        imgPlus = (ImageView) mWindowView.findViewById(R.id.img_plus);
        Num = min;
        etNum.setText(Num + "");
        // Decrements while above min and switches to the icon_reduce drawable once min is reached.
        // Example with min 1: from 2 a tap gives 1 and sets icon_reduce, and a further tap only
        // shows the minimum toast. Any reduce tap sets the plus icon to its light drawable.
        imgReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Num > min) {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
                    Num--;
                    if (Num == min)
                        imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    etNum.setText(Num + "");
                } else {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    ToastTool.showToast(MuseumActivity.this, "最低" + min + "张起售");
                }
                imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
            }

        });

        // Mirrors the reduce button against max: it increments up to max, switches to icon_plus at
        // max, and shows text_order_max beyond it.
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Num < max) {
                    imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
                    Num++;
                    if (Num == max)
                        imgPlus.setBackgroundResource(R.drawable.icon_plus);
                    etNum.setText(Num + "");
                } else {
                    ToastTool.showToast(MuseumActivity.this, getString(R.string.text_order_max));
                }
                imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
            }

        });
        // Cart button: hides the popup and posts a one-element ticket_list array with the ticket
        // id and quantity as request 3. buySoon is left false, so the reply only shows a toast and
        // refreshes the count.
        tvShopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuseumActivity.this.setWindowViewVisibility(false);
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("biz_ticket_id", biz_ticket_id);
                    object.put("ticket_lock_num", etNum.getText().toString());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog(MuseumActivity.this);
                openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 3, posion);
            }
        });
        tvBuysoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and buySoon are set before the request, so that reply 3 chains into the
                // confirm request for this ticket.
                Position = posion;
                buySoon = true;

                MuseumActivity.this.setWindowViewVisibility(false);
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("biz_ticket_id", biz_ticket_id);
                    object.put("ticket_lock_num", etNum.getText().toString());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog(MuseumActivity.this);
                openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 3, posion);
            }
        });
        final View lin_window = mWindowView.findViewById(R.id.lin_window);
        // A touch outside lin_window's visible rectangle hides the keyboard and the popup; touches
        // inside reach the popup's own buttons.
        mWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 Activity的onTouchEvent就不会得到执行

                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect frame = new Rect();
                lin_window.getGlobalVisibleRect(frame);
                if (!frame.contains(x, y)) {
                    InputTools.HideKeyboard(mWindowView);
                    setWindowViewVisibility(false);
                }

                return false;
            }
        });
        addViewToWindow(mWindowView, params);


        mWindowView.setOnClickListener(this);
    }

    /**
     * Only toggles visibility; the view stays attached to the window, so the popup is hidden, not
     * removed.
     */
    void setWindowViewVisibility(boolean show) {
        mWindowView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /////////////////日期库存
    public class TimeAdapter extends UltimateRecycleAdapter {

        public TimeAdapter(Context context, List list, int itemlayoutid) {
            super(context, list, itemlayoutid);
        }

        @Override
        protected void convert(final Object itemOjb, UltimateRecycleHolder holder, final int position) {
            holder.setText(R.id.tv_date, TimeToDate.getDateStrToDateStr(itemOjb.toString(), "yyyy-MM-dd", "MM.dd"));
            holder.setText(R.id.tv_week, TimeToDate.getDayofweek(itemOjb.toString(), true));
            if (Select.get(position) != null && Select.get(position)) {
                holder.setTextColor(R.id.tv_week, 0xffffffff);
                holder.setTextColor(R.id.tv_date, 0xffffffff);
                holder.setBackgroundResource(R.id.lin, R.drawable.bg_corner_5_solid_e4a766);
            } else {
                holder.setTextColor(R.id.tv_week, 0xff333333);
                holder.setTextColor(R.id.tv_date, 0xff333333);
                holder.setBackgroundResource(R.id.lin, R.drawable.bg_stoke_c1c1c1_corner_5);
            }

            // A tap clears every flag, marks only this position, stores the date as orderDate and
            // reloads the tickets for it through reply 2.
            holder.setOnClickListener(R.id.lin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < Select.size(); i++) {
                        Select.set(i, false);
                    }
                    Select.set(position, true);
                    notifyDataSetChanged();
                    orderDate = itemOjb.toString();

                    showProgressDialog(MuseumActivity.this);
                    openUrl(Cons.URL.BASE + "/ticket/index/" + supplierSceneId + "/" + itemOjb.toString(), new RequestParams(new String[]{"sign", "nonce_str", "channel_pot_id"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), "1"}), 2);

                }
            });

        }

    }
    /////////////////日期库存

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge on every resume through request 5, so the badge reflects cart
        // changes made on other screens.
        setShopNum(5);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConnComplete(String url, int reqType, Object... values) {

    }


    @Override
    protected int setContentView() {
        return R.layout.activity_museum;
    }
}
