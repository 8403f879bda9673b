/*
 * Shows one hotel scene: its name, image carousel, address and a list of bookable tickets, with a
 * start and end date pair and a quantity popup for adding to the cart or buying at once. Network
 * calls are chained by request code through onResponse. Code 1 loads the scene and then sends code
 * 2 for the ticket list. The popup's buttons send code 3 to add to the cart, which either ends
 * with a toast or continues to code 4 for confirmation, after which MuseumConfirmActivity opens.
 * The date fields are shared state: the pickers rewrite them, and both the row click handlers and
 * the cart requests read them at the moment they run.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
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

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.InputTools;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.cycleview.ADInfo;
import com.bellebex.ultimatefram.util.cycleview.CycleViewPager;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.google.gson.Gson;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.MuseumTicketBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.EmptyRecyclerView;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;
import com.solmeza.flyinghorse.util.nav.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every id registered in initView and as the carousel callback;
 * its carousel image-click handler has an empty body.
 */
public class HotelDetailsActivity extends BaseNetActivity implements View.OnClickListener, CycleViewPager.ImageCycleViewListener {

    /**
     * Root view of the quantity popup; stays null until addShopCartWindow builds it.
     */
    public View mWindowView;
    public EditText etNum;
    private TextView tvShopcar;
    public TextView tvBuysoon;
    public ImageView imgReduce;
    public ImageView imgPlus;
    private ViewPagerIndicator vp;
    /**
     * Scene id read from the launching intent; the scene index, ticket list, introduction and
     * comments requests all use it.
     */
    public String supplierSceneId;
    public TextView tvMuseumName;
    public TextView tvCommentsNum;
    public TextView tvImgNum;
    public ImageView imgShopcar;
    private TextView tvShopcarNum;
    private LinearLayout linEmpty;
    /**
     * Row index into Bean's ticket list for the ticket being bought at once; only the buy-now
     * button sets it, and responses 3 and 4 read it.
     */
    public int Position;
    /**
     * Parsed with Gson from the whole ticket-list response in case 2, and only when that list has
     * rows.
     */
    public MuseumTicketBean Bean;
    private List<Boolean> inCar = new ArrayList<>();
    /**
     * Current quantity in the popup; reset to the popup's minimum each time the popup is built,
     * and changed only by the plus and minus buttons.
     */
    public int Num = 1;
    private Location loc_now;
    private Location loc_end;
    private EmptyRecyclerView recyclerView;
    private TicketAdapter mAdapter;
    private TextView tvStartDate, tvEndDate, tvStartWeek, tvEndWeek;
    TimePopupWindow timePopupWindow;
    TimePopupWindow timePopupWindow2;
    private Date startDate;
    private Date endDate;
    /**
     * Display format for the date labels, month and day only; dateFormatUrl gives the full
     * year-month-day form sent with requests and passed to other screens.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    SimpleDateFormat dateFormatUrl = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each date is kept three ways: the Date used for comparisons, the display string and the
     * request string, and the pickers rewrite them together.
     */
    private String startStr;
    private String endStr;
    private String startStrUrl;
    private String endStrUrl;
    private TextView tvAddress;
    public ImageView imgHotel;
    private String hotelName;
    /**
     * Photo count, first taken from scene_photo_album_count and then replaced by the number of
     * scene images when there are any.
     */
    private int albumCount = 0;
    /**
     * Set by the buy-now button so that the add-to-cart response (code 3) goes on to order
     * confirmation instead of ending with a toast.
     */
    private boolean buySoon = false;
    public CycleViewPager cvpAd;
    public List<ADInfo> infos = new ArrayList<>();
    /**
     * Scene video address; it is handed to the carousel as a video only when it contains .mp4.
     */
    public String videoUrl = "";

    @Override
    protected int setContentView() {
        return R.layout.activity_hotel_details;
    }

    @Override
    protected void initView() {
        supplierSceneId = getIntent().getExtras().getString("key");
        Log.d("supplier_scene_id", supplierSceneId);
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);

        tvMuseumName = (TextView) findViewById(R.id.tv_museum_name);
        tvCommentsNum = (TextView) findViewById(R.id.tv_comments);
        tvImgNum = (TextView) findViewById(R.id.tv_img_num);
        imgShopcar = (ImageView) findViewById(R.id.img_shopcar);
        linEmpty = (LinearLayout) findViewById(R.id.lin_empty);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); //设置RecyclerView 布局方式为竖直
        recyclerView.setLayoutManager(mLayoutManager); //给RecyclerView设置布局管理器
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvStartWeek = (TextView) findViewById(R.id.tv_start_week);
        tvEndWeek = (TextView) findViewById(R.id.tv_end_week);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        imgHotel = (ImageView) findViewById(R.id.img_hotel);

        // Default stay is one night: the start is the current moment and the end is that moment
        // plus one calendar day, and both display and request strings come from these two Dates.
        Date mDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);//日期设置为当前时间
        startDate = mDate;
        cal.add(Calendar.DATE, 1);//当前日期加一天
        Date afterDate = cal.getTime();//获取加了一天之后的日期
        endDate = afterDate;
        tvStartDate.setText(dateFormat.format(mDate));
        startStr = dateFormat.format(mDate);
        tvEndDate.setText(dateFormat.format(afterDate));
        endStr = dateFormat.format(afterDate);
        startStrUrl = dateFormatUrl.format(mDate);
        endStrUrl = dateFormatUrl.format(afterDate);
        setOnClick(this, new int[]{R.id.rl_scenic_intr, R.id.lin_nav, R.id.img_back, R.id.img_shopcar, R.id.lin_start_date, R.id.lin_end_date, R.id.img_hotel, R.id.rl_comments});

        // The carousel is a fragment declared in the layout and looked up by its id, not created
        // here.
        cvpAd = (CycleViewPager) getSupportFragmentManager()
                .findFragmentById(R.id.home_cvp_ad);
    }

    @Override
    public void openUrl() {
        // Request code 1 loads the scene index; its handler then sends code 2, so the ticket list
        // is requested only after the scene has loaded.
        showProgressDialog(this);
        openUrl(Cons.URL.BASE + "/scene/index/" + supplierSceneId, 1, new RequestParams(new String[]{"channel_pot_id", "token"}, new String[]{"1", getToken()}), 1);
    }

    @Override
    public void onConnComplete(String s, int requestCode, Object... object) {


    }

    @Override
    public void onResponse(String resp, int requestCode, Object... object) {
        Log.d("resp", resp);
        try {
            JSONObject jsonObject = new JSONObject(resp);
            // The code field in the body decides the branch; it is compared as a string, so
            // success needs exactly "200".
            if (jsonObject.getString("code").equals("200")) {
                switch (requestCode) {
                    case 1:
                        // JsonFormat.formatJson reduces data to a map of the listed keys, and
                        // every value below is read through toString().
                        Map scene_index = JsonFormat.formatJson(jsonObject.get("data"), new String[]{"scene_video_image", "scene_video", "scene_longitude", "scene_latitude", "scene_name", "scene_address", "shop_image_number", "scene_image", "scene_photo_album_count", "scene_evaluate_num", "date", "biz_hotel_id"});
                        tvMuseumName.setText(scene_index.get("scene_name").toString());
                        videoUrl = scene_index.get("scene_video").toString();
                        cvpAd.setVideoImg(this, scene_index.get("scene_video_image").toString());
                        if (videoUrl.contains(".mp4"))
                            cvpAd.setvideo(videoUrl, this);
                        // Falls back to a fixed message when the address is empty or its string
                        // form is "null".
                        if (!scene_index.get("scene_address").toString().equals("") && !(scene_index.get("scene_address") + "").equals("null"))
                            tvAddress.setText(scene_index.get("scene_address").toString());
                        else
                            tvAddress.setText("未获取到位置信息");
                        tvImgNum.setText(scene_index.get("scene_photo_album_count").toString() + "张");
                        tvImgNum.setVisibility(View.GONE);
                        // Integer.valueOf throws NumberFormatException for a count that is not a
                        // whole number, and that exception is not one the catch below handles.
                        albumCount = Integer.valueOf(scene_index.get("scene_photo_album_count").toString());
                        tvCommentsNum.setText(scene_index.get("scene_evaluate_num").toString() + "条评价");
                        List<String> scene_image = JsonFormat.formatArray(scene_index.get("scene_image"));
                        // With at least one image, the static hotel image is hidden and the
                        // carousel is filled. With none, the static image stays visible and
                        // initCycleViewPager is not called, so it never gets an empty list.
                        if (scene_image.size() > 0) {
                            albumCount = Integer.valueOf(scene_image.size());
                            imgHotel.setVisibility(View.GONE);
                            initCycleViewPager(scene_image);
                        } else {
                            imgHotel.setVisibility(View.VISIBLE);
                        }
                        // A new Location is always created, but its coordinates are set only when
                        // latitude is not the text "null"; longitude is then read as well.
                        loc_end = new Location();
                        if (!((scene_index.get("scene_latitude")) + "").equals("null")) {
                            loc_end.setLat(Double.valueOf(scene_index.get("scene_latitude").toString()));
                            loc_end.setLng(Double.valueOf(scene_index.get("scene_longitude").toString()));
                        }
                        // Ticket list request, code 2, signed with a sign and nonce from NonceStr
                        // instead of the token.
                        openUrl(Cons.URL.BASE + "/ticket/index_v2_20190221/" + supplierSceneId, new RequestParams(new String[]{"sign", "nonce_str", "channel_pot_id"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), "1"}), 2);
                        break;
                    case 2:
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The adapter is built whether or not the list is empty, but it is
                        // attached to the RecyclerView only when the list has rows.
                        mAdapter = new TicketAdapter(HotelDetailsActivity.this, JsonFormat.formatArray(data.get("list"), new String[]{"supplier_ticket_id", "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_store_isopen", "ticket_remain_num", "ticket_image", "ticket_refund_intro", "ticket_buy_intro", "ticket_use_intro"}), R.layout.item_museum_ticket);

                        if (JsonFormat.formatArray(data.get("list")).size() > 0) {
                            // Bean parses the whole response, not just data, so
                            // getData().getList() mirrors the rows shown; cases 3 and 4 index it
                            // with Position.
                            Bean = new Gson().fromJson(resp, MuseumTicketBean.class);
                            recyclerView.setAdapter(mAdapter);
                            linEmpty.setVisibility(View.GONE);
                        } else {
                            linEmpty.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        // Buy-now path: after the item reaches the cart, the same ticket, count
                        // and dates go to /ticket/confirm as code 4. The flag is cleared so that a
                        // later plain add-to-cart ends with the toast.
                        if (buySoon) {
                            showProgressDialog(this);
                            openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket[0][biz_ticket_id]", "ticket[0][ticket_number]", "channel_pot_id", "ticket[0][start_date]", "ticket[0][end_date]"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), Bean.getData().getList().get(Position).getBiz_ticket_id() + "", etNum.getText().toString(), "1", startStrUrl, endStrUrl}), 4);
                            buySoon = false;
                        } else {
                            buySoon = false;
                            ToastTool.showToast(this, "加入购物车成功");
                        }
                        // setShopNum gets 5, the same number as the case below that parses a count
                        // and updates the badge.
                        setShopNum(5);
                        break;
                    case 4:
                        // Passes the confirm response with the chosen ticket's details, count and
                        // both request-format dates to the confirmation screen, then hides the
                        // popup.
                        Intent intent = new Intent(HotelDetailsActivity.this, MuseumConfirmActivity.class);
                        intent.putExtra("response", resp);
                        intent.putExtra("date", "hotel_date");
                        intent.putExtra("start_date", startStrUrl);
                        intent.putExtra("end_date", endStrUrl);
                        intent.putExtra("biz_ticket_id", "" + Bean.getData().getList().get(Position).getBiz_ticket_id());
                        intent.putExtra("ticket_name", Bean.getData().getList().get(Position).getTicket_name());
                        intent.putExtra("ticket_sale_price", Bean.getData().getList().get(Position).getTicket_sale_price());
                        intent.putExtra("ticket_image", Bean.getData().getList().get(Position).getTicket_image());
                        intent.putExtra("ticket_num", etNum.getText().toString());
                        intent.putExtra("channel_pot_id", "1");
                        intent.putExtra("ticket_site_name", "null");
                        startActivity(intent);
                        setWindowViewVisibility(false);
                        dismissProgressDialog();
                        break;
                    case 5:
                        Map shoppingCount = JsonFormat.formatJson(jsonObject.getString("data"), new String[]{"num"});

                        // A count of "0" hides the badge. Any other count is shown, except that
                        // counts above 99 are replaced by the text_shopnum_most string, so 42
                        // shows as 42 but 150 does not.
                        if (shoppingCount.get("num").toString().equals("0")) {
                            tvShopcarNum.setVisibility(View.GONE);
                        } else {
                            tvShopcarNum.setVisibility(View.VISIBLE);

                            tvShopcarNum.setText(shoppingCount.get("num").toString());
                            if (Integer.valueOf(shoppingCount.get("num").toString()) > 99)
                                tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                        }
                        // The raw count, not the capped label, is saved under s_shop_num in the
                        // app_info preferences.
                        editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{shoppingCount.get("num").toString()});
                        break;
                }
            } else if (jsonObject.getString("code").equals("401") || jsonObject.getString("code").equals("501")) {
                ToastTool.showToast(this, jsonObject.get("message").toString());
                startMainEntryAct();
            } else if (jsonObject.getString("code").equals("402"))
                backMainEntryAct(jsonObject.get("message").toString());
            else {
                ToastTool.showToast(this, jsonObject.get("message").toString());
            }
            // The progress dialog is dismissed for every response code, and also when the response
            // fails to parse as JSON.
            dismissProgressDialog();
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks code, message or a needed data field, lands
            // here; the trace is printed and the dialog closed.
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Binds ticket rows from the maps built in case 2; each row shows name, price and image and
     * opens the web detail page or the notice popup.
     */
    public class TicketAdapter extends UltimateRecycleAdapter {

        private int numMax = 998;
        private int numMin = 0;

        public TicketAdapter(Context context, List dataList, int layoutID) {
            super(context, dataList, layoutID);
        }

        @Override
        protected void convert(Object object, UltimateRecycleHolder holder, int position) {
            Map map = (Map) object;
            holder.setText(R.id.tv_name, map.get("ticket_name"));
            // Price text is the currency string, then the sale price, then 起; a price of 199 shows
            // as that prefix followed by 199起.
            holder.setText(R.id.tv_price, getString(R.string.text_rmb) + map.get("ticket_sale_price") + "起");
            ImageUtils.showUrlImage(getApplicationContext(), "4", map.get("ticket_image").toString(), (ImageView) holder.getView(R.id.img));
            // Both click handlers read startStrUrl and endStrUrl when tapped, not when the row was
            // bound, so a date picked after the list loaded is the one sent.
            holder.setOnClickListener(R.id.lin_ticket, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("hotelData1", startStrUrl + "/" + endStrUrl);
                    TicketDetailsWebActivity.actionStart(HotelDetailsActivity.this, "酒店详情", map.get("supplier_ticket_id").toString()
                            , map.get("ticket_name").toString(),
                            map.get("ticket_sale_price").toString(),
                            startStrUrl, endStrUrl, "file:///android_asset/hotel_detail.html");
                }
            });
            // The per-row cart icon and divider are hidden, and the row and its order button both
            // open the same local hotel_detail.html page.
            holder.setVisibility(R.id.img_shopcar, View.GONE);
            holder.setVisibility(R.id.view, View.GONE);
            holder.setOnClickListener(R.id.tv_order, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TicketDetailsWebActivity.actionStart(HotelDetailsActivity.this, "酒店详情", map.get("supplier_ticket_id").toString()
                            , map.get("ticket_name").toString(),
                            map.get("ticket_sale_price").toString(),
                            startStrUrl, endStrUrl, "file:///android_asset/hotel_detail.html");
                }
            });
            // Notice texts are passed in a fixed order: purchase, then use, then refund.
            List<String> info = new ArrayList<>();
            info.add(map.get("ticket_buy_intro").toString());
            info.add(map.get("ticket_use_intro").toString());
            info.add(map.get("ticket_refund_intro").toString());
            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NoticePopWindow.addWindow(HotelDetailsActivity.this, info);
                }
            });
        }
    }


/**
 * Fills the carousel with both ends padded for looping. For images A, B, C the views are C, A, B,
 * C, A while infos holds only A, B, C. The list must not be empty, since its first and last
 * entries are read directly.
 */
public void initCycleViewPager(List<String> stringList) {
    infos.clear();
    for (int i = 0; i < stringList.size(); i++) {
        ADInfo info = new ADInfo();
        info.setId(i + "");
        info.setUrl(stringList.get(i).toString());
        // The type field is set to the same URL as the address.
        info.setType(stringList.get(i).toString());
        infos.add(info);
    }
    List<ImageView> views = new ArrayList<ImageView>();
    views.add(getImageView(infos.get(infos.size() - 1).getUrl()));
    for (int i = 0; i < infos.size(); i++) {
        views.add(getImageView(infos.get(i).getUrl()));
    }
    views.add(getImageView(infos.get(0).getUrl()));
    // Looping is switched on before setData, then rotation starts every 4000 ms; setPicNum gets
    // the real image count, 3 in the example above, not the 5 padded views.
    cvpAd.setCycle(true); //设置viewPager是否可以循环滑动
    cvpAd.setData(views, infos, HotelDetailsActivity.this); //填充数据
    cvpAd.setWheel(true); //开始滚动
    cvpAd.setTime(4000); //设置轮播时间
    cvpAd.setPicNum(true, stringList.size()); //设置图片数量
    cvpAd.hideIndicatorLayout();
}

    /**
     * Builds one carousel page. ImageUtils gets the URL together with the icon_banner drawable,
     * and FIT_XY stretches the image to the page without keeping its aspect ratio.
     */
    public ImageView getImageView(String url) {
        ImageView imageView = new ImageView(getApplicationContext());
        ImageUtils.showUrlImageDrawable(this, "6", url, imageView, getResources().getDrawable(R.drawable.icon_banner));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /*
 * 添加购物车弹出窗
 */
    protected void addShopCartWindow(final String biz_ticket_id, final int posion, final int min, final int max) {
        // Full-screen, bottom-anchored window for choosing a quantity from min to max for one
        // ticket. posion is that ticket's row index; it travels with the cart request, and buy-now
        // also stores it in Position.
        WindowManager.LayoutParams LayoutParams = new WindowManager.LayoutParams();
        //Set window manager variables
        LayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        LayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        LayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        LayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        //设置像素格式
        LayoutParams.format = PixelFormat.RGBA_8888;
        LayoutParams.x = 0;
        LayoutParams.y = 0;
        LayoutParams.windowAnimations = R.style.DialogTransBottomStyle;//在style.xml中定制

        mWindowView = LayoutInflater.from(this).inflate(R.layout.pop_shopcar, null);
        final View view = mWindowView.findViewById(R.id.view);
        etNum = (EditText) mWindowView.findViewById(R.id.et_num);
        // The count field is disabled, so only the two buttons change Num and the field's text
        // always matches Num.
        etNum.setEnabled(false);
        tvShopcar = (TextView) mWindowView.findViewById(R.id.tv_shopcar);
        tvBuysoon = (TextView) mWindowView.findViewById(R.id.tv_buysoon);
        imgReduce = (ImageView) mWindowView.findViewById(R.id.img_reduce);
        imgPlus = (ImageView) mWindowView.findViewById(R.id.img_plus);
        Num = min;
        etNum.setText(Num + "");
        // Minus stops at min. With min 1 and Num 2, a tap lowers Num to 1 and switches to the
        // icon_reduce drawable; a further tap leaves 1 and shows the minimum-quantity toast. Every
        // tap re-lights the plus icon.
        imgReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Num > min) {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
                    Num--;
                    if (Num == min)
                        imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    etNum.setText(Num + "");
                } else {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    ToastTool.showToast(HotelDetailsActivity.this, "最低" + min + "张起售");
                }
                imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
            }
        });
        // Plus mirrors minus. With max 3, Num rises from 2 to 3 and switches to icon_plus; at 3 a
        // tap only shows the text_order_max toast. Every tap re-lights the minus icon.
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Num < max) {
                    imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
                    Num++;
                    if (Num == max)
                        imgPlus.setBackgroundResource(R.drawable.icon_plus);
                    etNum.setText(Num + "");
                } else {
                    ToastTool.showToast(HotelDetailsActivity.this, getString(R.string.text_order_max));
                }
                imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
            }
        });

        // Add to cart: hides the popup and posts a one-element ticket_list array holding the
        // ticket id, chosen count and both request dates as code 3. It does not set buySoon, so
        // with the flag false the response only shows a toast.
        tvShopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWindowViewVisibility(false);
                JSONArray array = new JSONArray();
                //维护数组
                JSONObject ticket_list = new JSONObject();
                try {
                    ticket_list.put("biz_ticket_id", biz_ticket_id);

                    ticket_list.put("ticket_lock_num", etNum.getText().toString());

                    ticket_list.put("start_date", startStrUrl);
                    ticket_list.put("end_date", endStrUrl);
                    array.put(ticket_list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //往购物车中添加
                showProgressDialog(HotelDetailsActivity.this);
                openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 3, posion);
            }
        });
        // Buy now: records the row and raises buySoon before sending the same cart request, so the
        // code 3 response continues to confirmation.
        tvBuysoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Position = posion;
                buySoon = true;
                //加入购物车
                setWindowViewVisibility(false);
                JSONArray array = new JSONArray();
                //维护数组
                JSONObject ticket_list = new JSONObject();
                try {
                    ticket_list.put("biz_ticket_id", biz_ticket_id);
                    ticket_list.put("ticket_lock_num", etNum.getText().toString());
                    ticket_list.put("start_date", startStrUrl);
                    ticket_list.put("end_date", endStrUrl);
                    array.put(ticket_list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //往购物车中添加
                showProgressDialog(HotelDetailsActivity.this);
                openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 3, posion);
            }
        });
        final View lin_window = mWindowView.findViewById(R.id.lin_window);

        // A touch whose point falls outside lin_window's visible rectangle hides the keyboard and
        // the popup; returning false leaves the event for other handlers.
        mWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 获取弹窗内容区域
                Rect rect = new Rect();
                lin_window.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    // 如果不在里面则隐藏软键盘
                    InputTools.HideKeyboard(mWindowView);
                    setWindowViewVisibility(false);
                }
                return false;

            }
        });

        // addViewToWindow attaches the popup using the layout params built above.
        addViewToWindow(mWindowView,LayoutParams);
        mWindowView.setOnClickListener(this);
    }

    /**
     * Needs addShopCartWindow to have run first, since mWindowView is used without a null check.
     */
    void setWindowViewVisibility(boolean flag) {
        mWindowView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // A click that ButtonUtils.isFastDoubleClick flags for the same id is dropped.
        if (!ButtonUtils.isFastDoubleClick(view.getId()))
            switch (view.getId()) {
                // The scene introduction opens UserAgreementActivity on the detail URL, passing
                // the scene id as a key and value in two parallel arrays.
                case R.id.rl_scenic_intr:
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("keys",new String[]{"supplier_scene_id"});
                    bundle.putStringArray("values",new String[]{supplierSceneId});
                    bundle.putString("title", "景点介绍");
                    bundle.putString("url", Cons.URL.BASE + "/scene/detail/" + supplierSceneId);
                    Intent intent2 = new Intent();
                    intent2.putExtras(bundle);
                    intent2.setClass(this, UserAgreementActivity.class); //设置要跳转到的activity
                    startActivity(intent2);//intent传递参数
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_shopcar:
                    startActivity(ShopCarActivity.class, false);
                    break;
                // Start picker: closes an open end picker, creates the start picker only once and
                // reuses it, and sets its listener again on every open.
                case R.id.lin_start_date:
                    if (timePopupWindow2 != null) {
                        timePopupWindow2.dismiss();
                    }

                    if (timePopupWindow == null)

                        timePopupWindow = new TimePopupWindow(getApplicationContext(), TimePopupWindow.Type.YEAR_MONTH_DAY);

                    timePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());

                    timePopupWindow.setTime(startDate);

                    timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                        @Override

                        public void onTimeSelect(Date date, Object obj, int i) {
                            // The chosen start is accepted when TimeToDate.getDate gives a
                            // non-negative value against now; otherwise a toast asks for a date no
                            // earlier than today.
                            long secondStart = TimeToDate.getDate(new Date().getTime(), date.getTime());
                            if (secondStart >= 0) {
                                startDate = date;
                                startStr = dateFormat.format(date);
                                tvStartDate.setText(dateFormat.format(date));
                                tvStartWeek.setText(TimeToDate.getDayofweek(new SimpleDateFormat("yyyy-MM-dd").format(date), true));
                                // When the comparison of the end with the new start gives a
                                // non-negative value, the end is moved to the day after the start;
                                // a start five days out then moves the end to six days out.
                                long second = TimeToDate.getDate(endDate.getTime(), startDate.getTime());
                                if (second >= 0) {
                                    Date mDate = startDate;
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(mDate);//日期设置为起期
                                    cal.add(Calendar.DATE, 1);//起期加一天
                                    Date afterDate = cal.getTime();//获取加了一天之后的日期
                                    endDate = afterDate;
                                    endStr = dateFormat.format(afterDate);
                                    tvEndDate.setText(endStr);
                                    tvEndWeek.setText(TimeToDate.getDayofweek(new SimpleDateFormat("yyyy-MM-dd").format(afterDate), true));
                                    endStrUrl = dateFormatUrl.format(endDate);

                                }
                                // startStrUrl is rebuilt for every accepted start, whether or not
                                // the end moved.
                                startStrUrl = dateFormatUrl.format(startDate);
                            } else {
                                ToastTool.showToast(HotelDetailsActivity.this, "需大于或等于当前日期");

                            }
                        }

                    });

                    break;
                // End picker: closes an open start picker and opens its own, preset to the current
                // end.
                case R.id.lin_end_date:
                    if (timePopupWindow != null) {
                        timePopupWindow.dismiss();
                    }

                    if (timePopupWindow2 == null) {

                        timePopupWindow2 = new TimePopupWindow(getApplicationContext(), TimePopupWindow.Type.YEAR_MONTH_DAY);

                    }
                    timePopupWindow2.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());

                    timePopupWindow2.setTime(endDate);

                    timePopupWindow2.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                        @Override

                        public void onTimeSelect(Date date, Object obj, int i) {
                            if (startDate != null) {
                                // The end must be strictly later than the start in milliseconds;
                                // when it is, both request strings are rebuilt.
                                if ((date.getTime() - startDate.getTime()) > 0) {
                                    endDate = date;
                                    endStr = dateFormat.format(date);
                                    tvEndDate.setText(endStr);
                                    tvEndWeek.setText(TimeToDate.getDayofweek(new SimpleDateFormat("yyyy-MM-dd").format(date), true));
                                    startStrUrl = dateFormatUrl.format(startDate);
                                    endStrUrl = dateFormatUrl.format(endDate);
                                } else
                                    ToastTool.showToast(HotelDetailsActivity.this, "止期必须大于起期");
                            } else
                                ToastTool.showToast(HotelDetailsActivity.this, "请先选择起期");
                        }

                    });

                    break;
                // Comments open HomeActivity with jump keys that name UserRatingFrag, the scene id
                // and the comments path.
                case R.id.rl_comments:
                    startActivity(HomeActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "url"}, new Object[]{"key_ultimate_frag_jump", UserRatingFrag.class, supplierSceneId, "/scene/comments"}, false);
                    break;
            }
    }


    /**
     * On return to the screen, the badge is rebuilt from the base class's stored count, and counts
     * above 99 again show text_shopnum_most.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showShopNum()) {
            tvShopcarNum.setVisibility(View.VISIBLE);
            tvShopcarNum.setText(getShopNum());
            if (Integer.valueOf(getShopNum()) > 99)
                tvShopcarNum.setText(getString(R.string.text_shopnum_most));
        } else {
            tvShopcarNum.setVisibility(View.GONE);
        }
    }
}
