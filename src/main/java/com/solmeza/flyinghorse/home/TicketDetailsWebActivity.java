/*
 * Shows a product detail page in a WebView and connects it to native cart and checkout screens.
 * The page comes from the html extra. When it finishes loading, onPageFinished sends it a settings
 * object, chosen by the title extra, through the JavaScript function getSetting. The page then
 * calls the JavaScriptinterface methods, which open other screens or send openUrl requests tagged
 * with a numeric id; onResponse routes each reply by that id using fields such as buySoon,
 * ticketId, ticketNum and the dates that the callbacks stored first. mapList holds the package
 * cart on the native side; onActivityResult and ticketRemove change it and push the whole list
 * back to the page through getCartsTicket.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.activity.ShopActivityConfirmActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityDetailsActivity1;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh; initView switches the swipe
 * gesture off and uses the layout only as a loading spinner.
 */
public class TicketDetailsWebActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout linHead;
    public WebView webView;
    public TextView tvShopcarNum;
    public TextView tvTitle;
    public LinearLayout linTool;
    public TextView tvBack;
    public TextView tvRight;
    /**
     * Package cart entries, one map per ticket or room, with keys such as biz_ticket_id,
     * supplier_ticket_id, ticket_number, is_room, buy_sess and the dates. onActivityResult adds to
     * it, ticketRemove trims it, and ticketBuyAllSoon and reply 2 read it.
     */
    public List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Set by the buy-now callbacks so that the cart-add reply (id 3 or 6) goes on to a confirm
     * request instead of only showing a toast; the handlers for replies 3 and 6 reset it to false.
     */
    public boolean buySoon=false;
    /**
     * Form keys and values built side by side for reply 2 and handed to the confirm screen as
     * extras; entry i of one list pairs with entry i of the other.
     */
    public List<String> idListKey=new ArrayList<>();
    public List<String> idListVaule=new ArrayList<>();
    /**
     * Spins from initView until onPageFinished stops it.
     */
    public SwipeRefreshLayout swiperefreshlayout;
    /**
     * Opens the page for a ticket with a known name, price and image. The date argument is stored
     * as the biz_sess_id extra, which the ticket callbacks compare with "0" to choose between a
     * direct cart add and seat selection.
     */
    public static void actionStart(Context context, String title, String id, String name,String price,String image,String date,String html) {
        Intent intent = new Intent(context, TicketDetailsWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("image", image);
        intent.putExtra("biz_sess_id", date);
        intent.putExtra("html", html);
        context.startActivity(intent);
    }
    /**
     * Opens the page without name, price or image and fixes biz_sess_id to "0", so ticketInCar and
     * ticketBuySoon add to the cart directly instead of opening seat selection.
     */
    public static void actionStart(Context context, String title, String id, String ticket_base_id,String lName,String html) {
        Intent intent = new Intent(context, TicketDetailsWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("ticket_base_id", ticket_base_id);
        intent.putExtra("l_name", lName);
        intent.putExtra("biz_sess_id", "0");
        intent.putExtra("html", html);
        context.startActivity(intent);
    }
    /**
     * Combines the other two overloads: name, price, image and date, plus ticket_base_id, which
     * onPageFinished reads back only for the ticket title.
     */
    public static void actionStart(Context context, String title, String id, String name,String price,String image,String date,String html,String ticket_base_id,String lName) {
        Intent intent = new Intent(context, TicketDetailsWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("image", image);
        intent.putExtra("biz_sess_id", date);
        intent.putExtra("html", html);
        intent.putExtra("l_name", lName);
        intent.putExtra("ticket_base_id", ticket_base_id);
        context.startActivity(intent);
    }
    @Override
    protected int setContentView() {
        return R.layout.activity_details_web;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time this screen returns to the front; 7 matches the
        // request id that onResponse handles as the cart count reply.
        setShopNum(7);
    }
    @Override
    protected void initView() {
        // lin_tool is looked up here and again for linTool, so both fields point to the same
        // toolbar; its top margin is pushed down by navBarHeight from the application object.
        linHead = (LinearLayout) findViewById(R.id.lin_tool);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) linHead.getLayoutParams();
        layoutParams.topMargin= BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(layoutParams);
        findViewById(R.id.view).setVisibility(View.GONE);
        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        linTool = (LinearLayout) findViewById(R.id.lin_tool);
        swiperefreshlayout= (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766,
                R.color.c_e4a766);
        // The spinner starts on with the gesture disabled; onPageFinished turns it off once the
        // page has loaded and received its settings.
        swiperefreshlayout.setRefreshing(true);
        swiperefreshlayout.setEnabled(false);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        webView = (WebView) findViewById(R.id.webview);
        // The dialog shown here is dismissed in onPageFinished, so it covers the whole page load.
        showProgressDialog(this);
        // Settings and the bridge are applied before loadUrl, so JavaScript is on and the android
        // object is registered before the page starts running.
        setwebview();
        webView.loadUrl(getIntent().getStringExtra("html"));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Applies the WebView settings, installs the client that passes settings to the page, and
     * registers the JavaScript bridge. onRefresh calls it again on the already loaded view, which
     * installs a new client and bridge object without reloading.
     */
    public void setwebview() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // JavaScript must be on for the getSetting and getCartsTicket calls made through loadUrl,
        // and for the page to reach the android bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置支持缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch the page from the network instead of reusing a
        // cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setBlockNetworkImage(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        // The SINGLE_COLUMN layout is applied only on API levels below 19.
        if (Build.VERSION.SDK_INT < 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        webView.setWebViewClient(new WebViewClient() {

            // Returning true tells the WebView the host handled the link, so any link the page
            // tries to follow is dropped and the view stays on the loaded page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) { // 页面加载完成时
                super.onPageFinished(view, url);
                // The object sent to the page depends on which of the five fixed titles the
                // launcher passed; any other title sends the empty object {}.
                JSONObject json = new JSONObject();
                if (getIntent().getStringExtra("title").equals("门票详情")) {
                    try {
                        // The ticket title gets the base id, the user token, the ticket id and the
                        // server base address.
                        json.put("ticketbaseid", getIntent().getStringExtra("ticket_base_id"));
                        json.put("token", getToken());
                        json.put("ticketid", getIntent().getStringExtra("id"));
                        json.put("MAIN_URL", Cons.URL.BASE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getIntent().getStringExtra("title").equals("酒店详情")) {
                    try {
                        Log.d("hotelData","酒店主页"+getIntent().getStringExtra("image")+"/"+getIntent().getStringExtra("biz_sess_id"));
                        // For the hotel title, the image and biz_sess_id extras are sent as
                        // startDay and endDay, next to the price, detail and date endpoints and
                        // the token.
                        json.put("startDay", getIntent().getStringExtra("image"));
                        json.put("endDay", getIntent().getStringExtra("biz_sess_id"));
                        json.put("channel_pot_id", "1");
                        json.put("token", getToken());
                        json.put("getPrice", Cons.URL.BASE + "/hotel/price");
                        json.put("supplier_ticket_id", getIntent().getStringExtra("id"));
                        json.put("API_URL", Cons.URL.BASE + "/ticket/detail");
                        json.put("getDateDetail", Cons.URL.BASE + "/ticket/getDateSess");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getIntent().getStringExtra("title").equals("套票详情")) {
                    try {
                        // The package title gets the product id, two endpoint addresses and the
                        // channel id, with no token.
                        json.put("biz_pt_id", getIntent().getStringExtra("id"));
                        json.put("API_URL", Cons.URL.BASE + "/tickets/detail");
                        json.put("getDateDetail", Cons.URL.BASE + "/tickets/getDateDetail");
                        json.put("channel_pot_id", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getIntent().getStringExtra("title").equals("活动详情")) {
                    try {
                        json.put("channel_pot_id", "1");
                        // The activity title adds a sign and a nonce from NonceStr and sends the
                        // biz_sess_id extra as the date.
                        json.put("sign", NonceStr.getSign());
                        json.put("nonce_str", NonceStr.getNonceStr());
                        json.put("date", getIntent().getStringExtra("biz_sess_id"));
                        json.put("biz_pt_id", getIntent().getStringExtra("id"));
                        json.put("API_URL", Cons.URL.BASE + "/diy/detail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (getIntent().getStringExtra("title").equals("详情")) {
                    try {
                        json.put("channel_pot_id", "1");
                        // The plain detail title sends only the channel id, the supplier ticket id
                        // and the detail endpoint.
                        json.put("supplier_ticket_id", getIntent().getStringExtra("id"));
                        json.put("API_URL", Cons.URL.BASE + "/ticket/detail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The settings JSON is written straight into a javascript: URL, so an object
                // {"token":"t"} makes the page run getSetting({"token":"t"}).
                swiperefreshlayout.setRefreshing(false);
                webView.loadUrl("javascript:getSetting(" + json.toString() + ")");
                // the settings payload may carry the login token, so it is not logged
                Log.d("webViewloadUrl", "javascript:getSetting");
                // Closes the dialog opened in initView.
                dismissProgressDialog();

            }
        });
        // 使用自定义的Hybird
        setJavaScriptinterface();
    }

    /**
     * 设置js调用java的方法
     */
    private void setJavaScriptinterface() {
        // Exposes the bridge to page scripts as window.android; only the methods marked
        // @JavascriptInterface below can be called from the page.
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
    }

    /**
     * Methods the page's scripts call with JSON text. Each one saves what a later reply needs into
     * the activity's fields, then either sends a request through openUrl or starts another screen.
     * The WebView calls these methods on a thread of its own, not the main thread, which is why
     * ticketRemove goes through handler to reach the WebView.
     */
    public class JavaScriptinterface {
        /**
         * Owner for the progress dialogs and for building intents; setJavaScriptinterface passes
         * this activity.
         */
        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity context) {
            this.context = context;
        }

        /**
         * Package confirm: reads pt_name, number, date and sess_ticket from the page's JSON and
         * saves them in name, hotelNum, Date and sessTicket. It then posts them with sign, nonce,
         * token and the product id to /tickets/confirm as request 1.
         */
        @JavascriptInterface
        public void getPackageInfo(String s) {//门票确认
            List<String> postKey = new ArrayList<>();
            List<String> postVaule = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                name=jsonObject.getString("pt_name");
                postKey.add("sign");
                postVaule.add(NonceStr.getSign());
                postKey.add("nonce_str");
                postVaule.add(NonceStr.getNonceStr());
                postKey.add("token");
                postVaule.add(getToken());
                postKey.add("channel_pot_id");
                postVaule.add("1");
                postKey.add("biz_pt_id");
                postVaule.add(getIntent().getStringExtra("id"));
                postKey.add("pt_number");
                postVaule.add(jsonObject.get("number").toString());
                hotelNum=jsonObject.get("number").toString();
                postKey.add("date");
                postVaule.add(jsonObject.get("date").toString());
                Date=jsonObject.get("date").toString();
                postKey.add("sess_ticket");
                postVaule.add(jsonObject.get("sess_ticket").toString());
                sessTicket=jsonObject.get("sess_ticket").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Keys and values are added in pairs, so the two arrays line up index by index. If
            // parsing fails partway, only the pairs added before the failure remain, and the
            // request is still sent.
            String[] postKeyArray = postKey.toArray(new String[postKey.size()]);
            String[] postVauleArray = postVaule.toArray(new String[postVaule.size()]);
            showProgressDialog(context);
            // Reply 1 opens SeasonConfirmActivity using the fields saved above.
            openUrl(Cons.URL.BASE + "/tickets/confirm", new RequestParams(postKeyArray, postVauleArray), 1);
        }

        /**
         * Ticket add to cart: when biz_sess_id is "0", the ticket is locked into the server cart
         * as request 3. Any other value opens the seat selection page for that session, with the
         * chosen ticket id and the date picked on the page.
         */
        @JavascriptInterface
        public void ticketInCar(String s) {//门票加入购物车
            Map<String, Object> jsonToMap = JsonFormat.formatJson(s, new String[]{"ticket_number", "biz_ticket_id","date"});
            if (getIntent().getStringExtra("biz_sess_id").equals("0")) {
                // The cart endpoint takes ticket_list as JSON array text: here a one-element array
                // holding biz_ticket_id and ticket_lock_num, which is the page's ticket_number.
                JSONArray jsonArray = new JSONArray();
                JSONObject lockItem = new JSONObject();
                try {
                    lockItem.put("biz_ticket_id", jsonToMap.get("biz_ticket_id"));
                    lockItem.put("ticket_lock_num", jsonToMap.get("ticket_number"));
                    jsonArray.put(lockItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressDialog(context);
                openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), jsonArray.toString()}), 3);
            } else {
                // The seat page gets the session id, its asset page, the chosen ticket id, this
                // screen's name, price and image extras, and the date from the page rather than
                // from a launch extra.
                SeatSessDetailActivity.actionStart(TicketDetailsWebActivity.this,"选座详情", getIntent().getStringExtra("biz_sess_id"), "","file:///android_asset/seat_sess_detail.html",jsonToMap.get("biz_ticket_id").toString(),getIntent().getStringExtra("name"),getIntent().getStringExtra("price"),getIntent().getStringExtra("image"),jsonToMap.get("date").toString());
            }
        }

        /**
         * Package cart removal: drops every mapList entry whose biz_ticket_id matches the page's,
         * then asks handler to send the updated list back to the page.
         */
        @JavascriptInterface
        public void ticketRemove(String s) {//门票移除购物车
            Log.d("TicketDetailsWebActivity", s+"/"+mapList.toString());
            Map<String, Object> jsonToMap = JsonFormat.formatJson(s, new String[]{"type","biz_ticket_id"});
            for(int i=0;i<mapList.size();i++){
                if(jsonToMap.get("biz_ticket_id").equals(mapList.get(i).get("biz_ticket_id"))){
                    mapList.remove(i);
                    // Stepping i back after a removal rechecks the entry that slid into slot i.
                    // Removing A from [A, A, B]: at i=0 the list becomes [A, B], i returns to 0,
                    // and the next removal leaves [B].
                    i--;
                }
            }
            // Message 1 makes handler push mapList to the page on the main thread, because this
            // method runs on the WebView's bridge thread.
            handler.sendEmptyMessage(1);
        }

        /**
         * Buy now. For the ticket title, it either locks the ticket in the cart as request 3 with
         * buySoon set, so the reply goes on to /ticket/confirm, or it opens seat selection when
         * biz_sess_id is not "0". For other titles it reads ticket_type and opens a detail screen
         * with request code 1; onActivityResult merges that screen's result into mapList.
         */
        @JavascriptInterface
        public void ticketBuySoon(String s) {//立即购买门票
            Log.d("ticketBuySoon1",s);
            Map<String, Object> jsonToMap = JsonFormat.formatJson(s, new String[]{"ticket_number", "biz_ticket_id","date"});
            if (getIntent().getStringExtra("title").equals("门票详情")) {
                if (getIntent().getStringExtra("biz_sess_id").equals("0")) {
                    Log.d("ticketBuySoon",s);
                    // buySoon, Date, ticketId and ticketNum must be set before the request,
                    // because replies 3 and 4 read them.
                    buySoon=true;
                    Date=jsonToMap.get("date").toString();
                    ticketId=jsonToMap.get("biz_ticket_id").toString();
                    ticketNum=jsonToMap.get("ticket_number").toString();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject lockItem = new JSONObject();
                    try {
                        lockItem.put("biz_ticket_id", jsonToMap.get("biz_ticket_id"));
                        lockItem.put("ticket_lock_num", jsonToMap.get("ticket_number"));
                        jsonArray.put(lockItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showProgressDialog(context);
                    openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), jsonArray.toString()}), 3);
                } else {
                    SeatSessDetailActivity.actionStart(TicketDetailsWebActivity.this,"选座详情", getIntent().getStringExtra("biz_sess_id"), "","file:///android_asset/seat_sess_detail.html",jsonToMap.get("biz_ticket_id").toString(),getIntent().getStringExtra("name"),getIntent().getStringExtra("price"),getIntent().getStringExtra("image"),jsonToMap.get("date").toString());
                }
            } else{
                // The same JSON is read again with the package fields. ticket_type 1 or 2 opens
                // the activity detail page with is_room "2", 3 opens the hotel detail page with
                // is_room "1", and any other value does nothing.
                Map<String, Object> jsonToMap2 = JsonFormat.formatJson(s, new String[]{"supplier_ticket_id","biz_ticket_id","ticket_type","is_room"});
                if(jsonToMap2.get("ticket_type").equals(1)){
                    Log.d("ticketBuySoon3",s);
                    Intent intent = new Intent(context, ShopActivityDetailsActivity1.class);
                    intent.putExtra("title", "活动详情")
                            .putExtra("id", jsonToMap2.get("supplier_ticket_id").toString())
                            .putExtra("name", name)
                            .putExtra("price", "")
                            .putExtra("image", "")
                            .putExtra("is_room", "2")
                            .putExtra("date", getIntent().getStringExtra("biz_sess_id"))
                            .putExtra("html", "file:///android_asset/ticket_detail_pv.html");
                    startActivityForResult(intent, 1);
                }else if(jsonToMap2.get("ticket_type").equals(2)){
                    Log.d("ticketBuySoon3",s);
                    Intent intent = new Intent(context, ShopActivityDetailsActivity1.class);
                    intent.putExtra("title", "活动详情")
                            .putExtra("id", jsonToMap2.get("supplier_ticket_id").toString())
                            .putExtra("name", name)
                            .putExtra("price", "")
                            .putExtra("image", "")
                            .putExtra("is_room", "2")
                            .putExtra("date", getIntent().getStringExtra("biz_sess_id"))
                            .putExtra("html", "file:///android_asset/ticket_detail_pv.html");
                    startActivityForResult(intent, 1);
                }else if(jsonToMap2.get("ticket_type").equals(3)){
                    Log.d("ticketBuySoon4",s);
                    Intent intent = new Intent(context, ShopActivityDetailsActivity1.class);
                    // For hotels, the biz_sess_id extra is passed as startDay and the image extra
                    // as maxDays.
                    intent.putExtra("title", "酒店详情")
                            .putExtra("id", jsonToMap2.get("supplier_ticket_id").toString())
                            .putExtra("name", name)
                            .putExtra("price", "")
                            .putExtra("image", "")
                            .putExtra("is_room", "1")
                            .putExtra("startDay", getIntent().getStringExtra("biz_sess_id"))
                            .putExtra("maxDays", getIntent().getStringExtra("image"))
                            .putExtra("html", "file:///android_asset/hotel_detail_pv.html");
                    // onActivityResult acts on result code 1 when the returned data text does not
                    // contain back.
                    startActivityForResult(intent, 1);
                }
            }
        }

        /**
         * Hotel add to cart: locks a room as request 6, using supplier_ticket_id as biz_ticket_id
         * plus the start and end dates. With buySoon unset, the reply saves the item's image, name
         * and price, shows a toast and refreshes the badge.
         */
        @JavascriptInterface
        public void hotelInCar(String s) {//酒店加入购物车
            Log.d("TicketDetailsWebActivity",s);
            Map<String, Object> jsonToMap = JsonFormat.formatJson(s, new String[]{"supplier_ticket_id", "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_number", "ticket_image", "ticket_use_intro","is_room", "start_date", "end_date", "day"});
            JSONArray jsonArray = new JSONArray();
            JSONObject lockItem = new JSONObject();
            try {
                lockItem.put("biz_ticket_id", jsonToMap.get("supplier_ticket_id"));
                lockItem.put("ticket_lock_num", jsonToMap.get("ticket_number"));
                lockItem.put("start_date", jsonToMap.get("start_date"));
                lockItem.put("end_date", jsonToMap.get("end_date"));
                jsonArray.put(lockItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), jsonArray.toString()}), 6);
        }
        /**
         * Hotel buy now: sends the same cart lock as hotelInCar, but sets buySoon and saves the
         * dates, id and count, so reply 6 goes on to /ticket/confirm as request 8 and that reply
         * opens the confirm screen.
         */
        @JavascriptInterface
        public void hotelBuySoon(String s) {//酒店立即购买
            Log.d("TicketDetailsWebActivity",s);
            buySoon=true;
            Map<String, Object> jsonToMap = JsonFormat.formatJson(s, new String[]{"supplier_ticket_id", "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_number", "ticket_image", "ticket_use_intro","is_room", "start_date", "end_date", "day"});
            startDate=jsonToMap.get("start_date").toString();
            endDate=jsonToMap.get("end_date").toString();
            ticketId=jsonToMap.get("supplier_ticket_id").toString();
            ticketNum=jsonToMap.get("ticket_number").toString();
            JSONArray jsonArray = new JSONArray();
            JSONObject lockItem = new JSONObject();
            try {
                lockItem.put("biz_ticket_id", jsonToMap.get("supplier_ticket_id"));
                lockItem.put("ticket_lock_num", jsonToMap.get("ticket_number"));
                lockItem.put("start_date", jsonToMap.get("start_date"));
                lockItem.put("end_date", jsonToMap.get("end_date"));
                jsonArray.put(lockItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"}, new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), jsonArray.toString()}), 6);
        }
        /**
         * Package checkout: turns mapList into indexed form fields and posts them to /diy/confirm
         * as request 2. With a room at index 0 and a ticket at index 1, it sends
         * ticket[0][biz_ticket_id] from supplier_ticket_id, ticket[0][start_date],
         * ticket[0][end_date] and ticket[0][ticket_number], then ticket[1][biz_ticket_id] and
         * ticket[1][ticket_number].
         */
        @JavascriptInterface
        public void ticketBuyAllSoon(String s) {
            List<String> postKey = new ArrayList<>();
            List<String> postVaule = new ArrayList<>();
            postKey.add("sign");
            postVaule.add(NonceStr.getSign());
            postKey.add("nonce_str");
            postVaule.add(NonceStr.getNonceStr());
            postKey.add("token");
            postVaule.add(getToken());
            postKey.add("channel_pot_id");
            postVaule.add("1");
            postKey.add("biz_pt_id");
            postVaule.add(getIntent().getStringExtra("id"));
            for (int i = 0; i < mapList.size(); i++) {
                // Rooms (is_room "1") are identified by supplier_ticket_id plus their dates; other
                // entries by biz_ticket_id.
                if(mapList.get(i).get("is_room").toString().equals("1")){
                    postKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                    postVaule.add(mapList.get(i).get("supplier_ticket_id").toString());
                    postKey.add(String.format("ticket[%s][start_date]", i));
                    postVaule.add(mapList.get(i).get("start_date").toString());
                    postKey.add(String.format("ticket[%s][end_date]", i));
                    postVaule.add(mapList.get(i).get("end_date").toString());
                } else{
                    postKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                    postVaule.add(mapList.get(i).get("biz_ticket_id").toString());
                }
                postKey.add(String.format("ticket[%s][ticket_number]", i));
                postVaule.add(mapList.get(i).get("ticket_number").toString());
                // buy_sess is sent only when its text is not empty.
                if(!mapList.get(i).get("buy_sess").toString().equals("")){
                    postKey.add(String.format("ticket[%s][buy_sess]", i));
                    postVaule.add(mapList.get(i).get("buy_sess").toString());
                }
            }
            String[] postKeyArray = postKey.toArray(new String[postKey.size()]);
            String[] postVauleArray = postVaule.toArray(new String[postVaule.size()]);
            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/diy/confirm", new RequestParams(postKeyArray, postVauleArray), 2);
        }
        /**
         * Built when the bridge object is constructed inside setwebview, which runs on the main
         * thread, so handleMessage runs there and can call webView.loadUrl.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Each entry becomes a JSON object string, and List.toString joins them as
                    // [{...}, {...}], which the page reads as a JavaScript array literal in
                    // getCartsTicket.
                    List<String> postValue = new ArrayList<>();
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    for (int i = 0; i < mapList.size(); i++) {
                        postValue.add(gson.toJson(mapList.get(i)));
                    }
                    webView.loadUrl("javascript:getCartsTicket(" + postValue.toString() + ")");
                    Log.d("TicketDetailsWebActivity", postValue.toString());
                }
            }
        };
    }
    /**
     * These fields are written by the bridge callbacks and read when the matching reply reaches
     * onResponse; name holds pt_name from getPackageInfo and is also passed on by ticketBuySoon.
     */
    public String name;
    /**
     * The package count from getPackageInfo; only reply 1 reads it.
     */
    public String hotelNum;
    /**
     * Set by getPackageInfo and ticketBuySoon; read by replies 1 and 4.
     */
    public String Date;
    public String sessTicket;
    /**
     * hotelName, hotelPrice and ticketImage come from the first item of reply 6; reply 8 passes
     * them on.
     */
    private String hotelName;
    private String hotelPrice;
    /**
     * startDate and endDate come from hotelBuySoon; ticketId and ticketNum come from either
     * buy-now callback. All are sent in the /ticket/confirm requests that replies 3 and 6 make.
     */
    public String startDate,endDate,ticketId,ticketNum;
    private String ticketImage;

    /**
     * Waits three seconds on a worker thread, then on the main thread reapplies setwebview and
     * stops the spinner if it is still running; the page itself is not reloaded.
     */
    @Override
    public void onRefresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // View calls must run on the main thread, so the work after the sleep goes through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setwebview();
                        if (swiperefreshlayout.isRefreshing()) {
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Takes an item returned by a detail screen and merges it into mapList, then sends the whole
     * list to the page through getCartsTicket.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && !data.getStringExtra("data").contains("back")) {
                Log.d("ZN活动加入购物车返回:", data.getStringExtra("data"));
                Map<String, Object> jsonToMap = new HashMap<>();
                // Only the listed fields are read. day defaults to "1" and is_room to "2", unless
                // ticket_type is 3, which marks a room and copies its dates and day count.
                Map<String, Object> jsonToMap2 = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"biz_ticket_id", "ticket_number", "ticket_name", "ticket_sale_price", "date","supplier_ticket_id","ticket_image","buy_sess","ticket_type","start_date","end_date","day"});
                jsonToMap.put("biz_ticket_id", jsonToMap2.get("biz_ticket_id"));
                jsonToMap.put("ticket_number", jsonToMap2.get("ticket_number"));
                jsonToMap.put("ticket_name", jsonToMap2.get("ticket_name"));
                jsonToMap.put("ticket_sale_price", jsonToMap2.get("ticket_sale_price"));
                jsonToMap.put("supplier_ticket_id", jsonToMap2.get("supplier_ticket_id"));
                jsonToMap.put("date", jsonToMap2.get("date"));
                jsonToMap.put("buy_sess", jsonToMap2.get("buy_sess"));
                jsonToMap.put("day", "1");
                jsonToMap.put("ticket_image", jsonToMap2.get("ticket_image"));
                if(jsonToMap2.get("ticket_type").toString().equals("3")){
                    jsonToMap.put("start_date", jsonToMap2.get("start_date"));
                    jsonToMap.put("end_date", jsonToMap2.get("end_date"));
                    jsonToMap.put("is_room", "1");
                    jsonToMap.put("day", jsonToMap2.get("day"));
                } else{
                    jsonToMap.put("is_room", "2");
                }
                // An existing entry with the same key is folded in: rooms match on
                // supplier_ticket_id and both dates, other entries on biz_ticket_id. Counts are
                // summed, so returning 3 of a ticket already held twice removes the old entry and
                // adds one with ticket_number 5.
                for (int i = 0; i < mapList.size(); i++) {
                    if(jsonToMap2.get("ticket_type").toString().equals("3")){
                        if(jsonToMap.get("supplier_ticket_id").equals(mapList.get(i).get("supplier_ticket_id"))&&jsonToMap.get("start_date").equals(mapList.get(i).get("start_date"))&&jsonToMap.get("end_date").equals(mapList.get(i).get("end_date"))){
                            // Integer.valueOf needs both counts as decimal integer text; any other
                            // text throws NumberFormatException.
                            int num = Integer.valueOf(jsonToMap.get("ticket_number").toString()) + Integer.valueOf(mapList.get(i).get("ticket_number").toString());
                            mapList.remove(i);
                            jsonToMap.put("biz_ticket_id", jsonToMap2.get("biz_ticket_id"));
                            jsonToMap.put("ticket_number", num);
                            jsonToMap.put("ticket_name", jsonToMap2.get("ticket_name"));
                            jsonToMap.put("ticket_sale_price", jsonToMap2.get("ticket_sale_price"));
                            jsonToMap.put("supplier_ticket_id", jsonToMap2.get("supplier_ticket_id"));
                            jsonToMap.put("date", jsonToMap2.get("date"));
                            jsonToMap.put("ticket_image", jsonToMap2.get("ticket_image"));
                            jsonToMap.put("start_date", jsonToMap2.get("start_date"));
                            jsonToMap.put("end_date", jsonToMap2.get("end_date"));
                            jsonToMap.put("is_room", "1");
                            jsonToMap.put("day", jsonToMap2.get("day"));
                        }
                    } else{
                        if (jsonToMap.get("biz_ticket_id").equals(mapList.get(i).get("biz_ticket_id"))) {
                            int num = Integer.valueOf(jsonToMap.get("ticket_number").toString()) + Integer.valueOf(mapList.get(i).get("ticket_number").toString());
                            mapList.remove(i);
                            jsonToMap.put("biz_ticket_id", jsonToMap2.get("biz_ticket_id"));
                            jsonToMap.put("ticket_number", num);
                            jsonToMap.put("ticket_name", jsonToMap2.get("ticket_name"));
                            jsonToMap.put("ticket_sale_price", jsonToMap2.get("ticket_sale_price"));
                            jsonToMap.put("supplier_ticket_id", jsonToMap2.get("supplier_ticket_id"));
                            jsonToMap.put("date", jsonToMap2.get("date"));
                            jsonToMap.put("buy_sess", jsonToMap2.get("buy_sess"));
                            jsonToMap.put("ticket_image", jsonToMap2.get("ticket_image"));
                            jsonToMap.put("is_room", "2");
                            jsonToMap.put("day", "1");
                        }
                    }
                }
                // The new or merged entry goes to the end of the list.
                mapList.add(jsonToMap);
                List<String> postValue = new ArrayList<>();
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                for (int i = 0; i < mapList.size(); i++) {
                    postValue.add(gson.toJson(mapList.get(i)));
                }
                Log.d("ZN刷新购物车", postValue.toString());
                // Same JSON array push as handler message 1, but called directly, because
                // onActivityResult runs on the main thread.
                webView.loadUrl("javascript:getCartsTicket(" + postValue.toString() + ")");
        }
    }

    /**
     * Left empty; replies are handled in onResponse.
     */
    @Override
    public void onConnComplete(String uuid, int id, Object... tag) {

    }

    /**
     * uuid carries the reply body text and id is the request number given to openUrl. A numeric
     * code of 200 is routed by id; 401 or 501 shows the message and returns to the main entry
     * screen; any other code only shows the message.
     */
    @Override
    public void onResponse(String uuid, int id, Object... tag) {
        super.onResponse(uuid, id, tag);
        Log.d("responseWeb",uuid);
        try {
            JSONObject jsonObject = new JSONObject(uuid);
            // get returns an Integer for a JSON number, so equals(200) matches only a numeric
            // code; the else branch uses getString, which turns either form into text.
            if (jsonObject.get("code").equals(200)) {
                switch (id) {
                    case 1:
                        // Reply 1 opens the season confirm screen with the data and the fields
                        // saved by getPackageInfo.
                        SeasonConfirmActivity.actionStart(this,jsonObject.get("data").toString(),Date,hotelNum,name,getIntent().getStringExtra("id"),sessTicket);
                        break;
                    case 2:
                        // Reply 2 rebuilds the same indexed fields as ticketBuyAllSoon in
                        // idListKey and idListVaule for the confirm screen, which also receives
                        // the raw reply text.
                        idListKey.add("sign");
                        idListVaule.add(NonceStr.getSign());
                        idListKey.add("nonce_str");
                        idListVaule.add(NonceStr.getNonceStr());
                        idListKey.add("token");
                        idListVaule.add(getToken());
                        idListKey.add("channel_pot_id");
                        idListVaule.add("1");
                        idListKey.add("biz_pt_id");
                        idListVaule.add(getIntent().getStringExtra("id"));
                        for (int i = 0; i < mapList.size(); i++) {
                            if(mapList.get(i).get("is_room").toString().equals("1")){
                                idListKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                                idListVaule.add(mapList.get(i).get("supplier_ticket_id").toString());
                                idListKey.add(String.format("ticket[%s][start_date]", i));
                                idListVaule.add(mapList.get(i).get("start_date").toString());
                                idListKey.add(String.format("ticket[%s][end_date]", i));
                                idListVaule.add(mapList.get(i).get("end_date").toString());
                            } else {
                                idListKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                                idListVaule.add(mapList.get(i).get("biz_ticket_id").toString());
                            }
                            idListKey.add(String.format("ticket[%s][ticket_number]", i));
                                idListVaule.add(mapList.get(i).get("ticket_number").toString());
                        if(!mapList.get(i).get("buy_sess").toString().equals("")){
                                idListKey.add(String.format("ticket[%s][buy_sess]", i));
                                idListVaule.add(mapList.get(i).get("buy_sess").toString());
                        }
                        }
                        Intent intent = new Intent(TicketDetailsWebActivity.this, ShopActivityConfirmActivity.class);
                        List<String> postValue = new ArrayList<>();
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        for (int i = 0; i < mapList.size(); i++) {
                            postValue.add(gson.toJson(mapList.get(i)));
                        }
                        // Key names in the JSON text are renamed by plain string replacement:
                        // biz_ticket_id becomes ticket_id, ticket_number becomes num, and date
                        // becomes time, which also turns start_date into start_time and end_date
                        // into end_time.
                        intent.putExtra("ticket_list",postValue.toString().replace("biz_ticket_id","ticket_id").replace("ticket_number","num").replace("date", "time")).putExtra("response", uuid).putStringArrayListExtra("postValue", (ArrayList<String>) idListVaule).putStringArrayListExtra("postKey", (ArrayList<String>) idListKey);
                        startActivity(intent);
                        // This screen closes after handing over to the confirm screen.
                        finish();
                        break;
                    case 3:

                        // Reply 3 (ticket cart add): with buySoon set, it confirms the single
                        // ticket as request 4; otherwise it shows a success toast. In both cases
                        // it then asks for the cart count as request 7.
                        if(buySoon){
                            openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(new String[]{"sign","nonce_str","token","ticket[0][biz_ticket_id]","ticket[0][ticket_number]","channel_pot_id"}, new String[]{NonceStr.getSign(),NonceStr.getNonceStr(),getToken(),ticketId,ticketNum,"1"}), 4);
                            buySoon=false;
                        } else{
                            buySoon = false;
                            ToastTool.showToast(TicketDetailsWebActivity.this, "加入购物车成功");
                        }
                        // The token goes both in the query string and as a form parameter.
                        openUrl(Cons.URL.BASE + "/main/getCartNum?token=" + getToken(), new RequestParams(new String[]{"token"}, new String[]{getToken()}), 7);

                        break;
                    case 4:
                        // Reply 4 opens the museum confirm screen with the saved date, ticket id
                        // and count, plus the launch extras for name, price and image.
                        Intent intent1 = new Intent(getApplicationContext(), MuseumConfirmActivity.class);
                        intent1.putExtra("date", Date).putExtra("response", uuid).putExtra("biz_ticket_id", ticketId).putExtra("ticket_name", getIntent().getStringExtra("name")).putExtra("ticket_sale_price", getIntent().getStringExtra("price")).putExtra("ticket_image", getIntent().getStringExtra("image")).putExtra("ticket_num", ticketNum).putExtra("channel_pot_id", "1").putExtra("ticket_site_name", "null");
                        startActivity(intent1);
                        break;
                    case 6:
                        // Reply 6 (hotel cart add): keeps the image, scene name and cart price of
                        // the first array element for reply 8, then confirms as request 8 when
                        // buySoon is set.
                        List<Map<String, Object>> jsonToList = JsonFormat.formatArray(jsonObject.get("data").toString(), new String[]{"biz_cart_price", "scene_name", "ticket_image"});
                        ticketImage = jsonToList.get(0).get("ticket_image").toString();
                        hotelName = jsonToList.get(0).get("scene_name").toString();
                        hotelPrice = jsonToList.get(0).get("biz_cart_price").toString();
                        if(buySoon){
                            openUrl(Cons.URL.BASE + "/ticket/confirm", new RequestParams(new String[]{"sign","nonce_str","token","ticket[0][biz_ticket_id]","ticket[0][ticket_number]","channel_pot_id","ticket[0][end_date]","ticket[0][start_date]"}, new String[]{NonceStr.getSign(),NonceStr.getNonceStr(),getToken(),ticketId,ticketNum,"1",endDate,startDate}), 8);
                            buySoon=false;
                        } else{
                            buySoon = false;
                            ToastTool.showToast(TicketDetailsWebActivity.this, "加入购物车成功");
                        }
                        // Requests the badge count, which comes back as reply 7.
                        setShopNum(7);
                        break;
                    case 7:
                        // Reply 7 (cart count): the package and activity titles hide the cart
                        // button and badge; other titles show them.
                        if (getIntent().getStringExtra("title") != null) {
                            if (getIntent().getStringExtra("title").equals("套票详情") || getIntent().getStringExtra("title").equals("活动详情")) {
                                tvRight.setVisibility(View.GONE);
                                tvShopcarNum.setVisibility(View.GONE);
                            } else {
                                tvRight.setVisibility(View.VISIBLE);
                                tvShopcarNum.setVisibility(View.VISIBLE);
                                Map<String, Object> jsonToMap = JsonFormat.formatJson(jsonObject.getString("data"), new String[]{"num"});
                                // A count of "0" hides the badge, and a count above 99 shows the
                                // text_shopnum_most string instead, so 150 shows that string while
                                // 99 shows 99.
                                if (jsonToMap.get("num").toString().equals("0")) {
                                    tvShopcarNum.setVisibility(View.GONE);
                                } else {
                                    tvShopcarNum.setVisibility(View.VISIBLE);
                                    tvShopcarNum.setText(jsonToMap.get("num").toString());
                                    if (Integer.valueOf(jsonToMap.get("num").toString()) > 99) {
                                        tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                                    }
                                }
                                // 获取购物车数量数据存放数据
                                editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{jsonToMap.get("num").toString()});
                                // Tapping the right button opens the cart screen; each count reply
                                // sets this listener again.
                                tvRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(ShopCarActivity.class, false);
                                    }
                                });
                            }
                        }
                        break;
                    case 8:
                        // Reply 8 opens the museum confirm screen for the room, with date set to
                        // hotel_date and the dates, id, count and hotel fields saved earlier.
                        Log.d("酒店加入购物车返回", jsonObject.get("data").toString());
                        Intent intent2=new Intent(getApplicationContext(), MuseumConfirmActivity.class);
                        intent2.putExtra("date", "hotel_date").putExtra("response", uuid).putExtra("start_date",startDate).putExtra("end_date",endDate).putExtra("biz_ticket_id", ticketId).putExtra("ticket_name", getIntent().getStringExtra("name")).putExtra("ticket_sale_price", hotelPrice).putExtra("ticket_image", ticketImage).putExtra("ticket_num", ticketNum).putExtra("channel_pot_id", "1").putExtra("ticket_site_name", "null").putExtra("hotel_name", hotelName);
                        startActivity(intent2);
                        break;
                }
                dismissProgressDialog();
            } else {
                // Codes 401 and 501 send the user back to the main entry screen after showing the
                // message.
                if (jsonObject.getString("code").equals("401")||jsonObject.getString("code").equals("501")) {
                    ToastTool.showToast(TicketDetailsWebActivity.this, jsonObject.get("message").toString());
                    startMainEntryAct();
                } else {
                    ToastTool.showToast(TicketDetailsWebActivity.this, jsonObject.get("message").toString());
                }
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            // A reply that is not valid JSON, or lacks a field read with get or getString, is only
            // logged, and the dialog is closed.
            e.printStackTrace();
            dismissProgressDialog();
        }
    }
}
