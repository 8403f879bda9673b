/*
 * Hosts a seat-selection web page and turns the seats it reports into cart or purchase requests.
 * The page URL comes from the launching intent; once it loads, a settings object with signing
 * values and the session id is pushed into the page's getSetting function. The page calls back
 * through the bridge named "android": siteInCar and siteBuySoon both post to /cart/add with code
 * 1, and siteBuySoon also sets buySoon. When buySoon is set, onConnComplete posts the locked
 * tickets to /ticket/confirm with code 4, and onResponse opens the confirm screen with the data
 * collected along the way.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线选座
 */

public class OnlineSiteActivity extends BaseNetActivity implements SwipeRefreshLayout.OnRefreshListener{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvShopcarNum;
    private WebView webview;
    private SwipeRefreshLayout swiperefreshlayout;
    private LinearLayout linHead;
    /**
     * Set by siteBuySoon before its cart request and read in onConnComplete to choose between only
     * confirming the cart add and going on to /ticket/confirm; it is reset to false after each
     * cart-add result and on every onResume.
     */
    private boolean buySoon = false;//true为立即购买，false为加入购物车 默认为加入购物车

    /**
     * Parallel lists of request keys and values: the entry at index i of one belongs with index i
     * of the other, so both must always be appended together.
     */
    private List<String> idListKey,idListVaule;//购物车
    /**
     * Raw cart-add response kept for the buy-now path and handed to the confirm screen as
     * "ticket_result".
     */
    private String tickResult;
    /**
     * Copy of the page's ticket JSON in which every "ticket_num" substring is renamed
     * "ticket_lock_num"; sent to the confirm screen with a suffix appended.
     */
    private String ticketJson;//存储的满足票务的票档json
    private String ticketId;
    private String ticketPrice;
    /**
     * Number of entries in the page's "ticket" array from the last bridge call, sent to the
     * confirm screen as "ticket_num".
     */
    private int num;
    /**
     * Filled only by siteBuySoon, one entry per ticket, in the same order as ticketNameList.
     */
    private ArrayList<String> siteList = new ArrayList<>();// 带有座位号的票务 传给支付页面用来显示
    private ArrayList<String> ticketNameList = new ArrayList<>(); // 票务名称 传给支付页面用来显示

    /**
     * Extra keys differ from the parameter names: biz_session_id goes in "id", date in "name",
     * intent_url in "html", ticket_id in "biz_ticket_id", ticket_images in "ticket_image" and
     * check_time in "order_date". This class reads "title", "id", "html", "order_date",
     * "ticket_name", "ticket_sale_price" and "ticket_image".
     */
    public static void actionStart(Context context, String title, String biz_session_id, String date,
                                   String intent_url, String ticket_id,
                                   String ticket_name, String ticket_sale_price, String ticket_images, String check_time){
        Intent intent = new Intent(context, OnlineSiteActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", biz_session_id);
        intent.putExtra("name", date);
        intent.putExtra("html", intent_url);
        intent.putExtra("biz_ticket_id", ticket_id);
        intent.putExtra("ticket_name", ticket_name);
        intent.putExtra("ticket_sale_price", ticket_sale_price);
        intent.putExtra("ticket_image", ticket_images);
        intent.putExtra("order_date", check_time);
        context.startActivity(intent);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_online_site;
    }

    @Override
    protected void initView() {
        linHead = (LinearLayout) findViewById(R.id.lin_tool);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linHead.getLayoutParams();
        // Pushes the toolbar down by the height stored in the application instance so it does not
        // sit under the system bar.
        layoutParams.topMargin = BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(layoutParams);
        findViewById(R.id.view).setVisibility(View.GONE);

        tvShopcarNum = (TextView) findViewById(R.id.tv_shopcar_num);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swiperefreshlayout.setOnRefreshListener(this);
        // Pull-to-refresh is disabled, but the spinner is started here and stopped in
        // onPageFinished, so it acts as a loading indicator for the first page load.
        swiperefreshlayout.setEnabled(false);
        swiperefreshlayout.setColorSchemeResources(R.color.c_e4a766, R.color.c_e4a766,R.color.c_e4a766);
        swiperefreshlayout.setRefreshing(true);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvBack = (TextView) findViewById(R.id.ictv_back);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(0xFF333333);
        tvRight.setText(getString(R.string.text_ic_shopcar));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ShopCarActivity.class, false);
            }
        });
        // FLAG_FULLSCREEN is cleared again at the end of this method, so the window leaves
        // initView without it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initwidget();
        showProgressDialog(this);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the cart badge each time the screen returns, for example after coming back
        // from ShopCarActivity.
        setShopNum(2);
        buySoon = false;
        if (buySoon == true){
            Log.d("buySoon","立即购买");
        }else{
            Log.d("buySoon","加入购物车");
        }
    }

    @Override
    public void onRefresh() {
        // Waits three seconds off the UI thread, then re-runs initwidget on the UI thread, which
        // loads the page URL again and registers a new client and bridge object.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initwidget();
                        if (swiperefreshlayout.isRefreshing()){
                            swiperefreshlayout.setRefreshing(false);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Configures the web view, loads the URL from the "html" extra and installs the client that
     * seeds the page once it finishes. Each call re-applies everything, so it can serve both the
     * first load and a refresh.
     */
    private void initwidget() {

        webview = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setPluginsEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(true);

//        将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //保存表单数据 是否保存密码
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setJavaScriptEnabled(true);
        // 地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("html"));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // Runs on every finished load, including reloads, so the page receives its
                // settings again each time.
                super.onPageFinished(webView, s);

                JSONObject object = new JSONObject();

                try {
                    // Example of what the page receives:
                    // {"channel_pot_id":"1","sign":…,"nonce_str":…,"biz_sess_id":<"id"
                    // extra>,"API_URL":BASE+"/ticket/site"}; any put that throws leaves the
                    // remaining keys out.
                    object.put("channel_pot_id", "1");
                    object.put("sign", NonceStr.getSign());
                    object.put("nonce_str", NonceStr.getNonceStr());
                    object.put("biz_sess_id",getIntent().getStringExtra("id"));
                    object.put("API_URL", Cons.URL.BASE + "/ticket/site");//向H5页面传递的数据
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("onPageFinished",object.toString());
                // The page must define a global getSetting function; the object literal is passed
                // as its argument.
                webview.loadUrl("javascript:getSetting("+ object.toString() +")");

                dismissProgressDialog();
                swiperefreshlayout.setRefreshing(false);
            }
        });

        // Exposes JavaScriptinterface to page scripts under the name "android", so the page calls
        // android.siteInCar(...) or android.siteBuySoon(...).
        webview.addJavascriptInterface(new JavaScriptinterface(this),"android");
    }

    @Override
    public void onConnComplete(String result, int resultCode, Object... args) {
        switch (resultCode){
            // Result of /cart/add, sent by both bridge methods.
            case 1://加入购物车
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lets the page know the add succeeded; loadUrl is posted to the UI thread
                        // here.
                        webview.loadUrl("javascript:addShopCarSuccess()");
                    }
                });

                if (buySoon == true){
                    // Only entries that carry biz_ticket_id and ticket_lock_num are read back from
                    // the cart-add response.
                    List<Map<String, Object>> format = JsonFormat.formatArray(result, "biz_ticket_id","ticket_lock_num");
                    if (format != null && format.size() != 0 ){
                        idListKey = new ArrayList<>();
                        idListVaule = new ArrayList<>();
                        idListKey.add("token");
                        idListVaule.add(getToken());
                        idListKey.add("channel_pot_id");
                        idListVaule.add("1");
                        idListKey.add("sign");
                        idListVaule.add(NonceStr.getSign());
                        idListKey.add("nonce_str");
                        idListVaule.add(NonceStr.getNonceStr());

                        // Appends two indexed keys per ticket after the four fixed ones, so n
                        // tickets give 4 + 2n keys. For two tickets the keys run token,
                        // channel_pot_id, sign, nonce_str, ticket[0][biz_ticket_id],
                        // ticket[0][ticket_number], ticket[1][biz_ticket_id],
                        // ticket[1][ticket_number].
                        for (int i = 0; i < format.size(); i++) {
                            idListKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                            idListVaule.add(format.get(i).get("biz_ticket_id") + "");

                            idListKey.add(String.format("ticket[%s][ticket_number]", i));
                            idListVaule.add(format.get(i).get("ticket_lock_num") + "");
                        }

                        String[] params1 = idListKey.toArray(new String[idListKey.size()]);
                        String[] values1 = idListVaule.toArray(new String[idListVaule.size()]);
                        RequestParams params = new RequestParams(params1, values1);
                        // Code 4 is handled in onResponse, which opens the confirm screen.
                        openUrl(Cons.URL.BASE + "/ticket/confirm", params, 4);
                    }
                    tickResult = result;
                    // Reset so a later plain cart add from the page does not take the buy-now
                    // path.
                    buySoon = false;
                }else{
                    buySoon = false;
                    ToastTool.showToast(this, "加入购物车成功");
                }

                setShopNum(2);
                break;
            // A count of "0" hides both the cart icon and the badge; any other count shows them.
            // Above 99 the badge shows a fixed string instead, so "150" is first written and then
            // replaced.
            case 2://购物车数量查询
                Map<String, Object> shopnumMap = JsonFormat.formatJson(result, "num");

                if (shopnumMap.get("num").toString().equals("0")){
                    tvRight.setVisibility(View.GONE);
                    tvShopcarNum.setVisibility(View.GONE);
                }else{
                    tvRight.setVisibility(View.VISIBLE);
                    tvShopcarNum.setVisibility(View.VISIBLE);
                    tvShopcarNum.setText(shopnumMap.get("num").toString());
                    if (Integer.valueOf(shopnumMap.get("num").toString()) > 99){
                        tvShopcarNum.setText(getString(R.string.text_shopnum_most));
                    }
                }

                // Saves the count under app_info / s_shop_num so other screens can read the last
                // known value.
                editPreference("app_info",new String[]{"s_shop_num"},new Object[]{shopnumMap.get("num").toString()});
                break;
        }

        dismissProgressDialog();
    }

    @Override
    public void onResponse(String s, int resultCode, Object... args) {
        super.onResponse(s, resultCode, args);
        Log.d("responseWeb", s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // get("code") must be the number 200 for equals to match; a string "200" falls into
            // the else branch. The else branch uses getString, which turns either form into text
            // before comparing with "401" and "501".
            if (jsonObject.get("code").equals(200)) {
                if (resultCode == 4) {
                    dismissProgressDialog();
                    // Hands the confirm screen everything gathered so far: the confirm response,
                    // the date from "order_date" under both "date" and "check_time", the renamed
                    // ticket JSON, the ticket count, the seat and name lists, and the saved
                    // cart-add response.
                    Intent intent = new Intent(this, MuseumConfirmActivity.class);
                    intent.putExtra("response",s);
                    intent.putExtra("date", getIntent().getStringExtra("order_date"));
                    intent.putExtra("check_time", getIntent().getStringExtra("order_date"));
                    intent.putExtra("biz_ticket_id", ticketJson + "多张票");
                    intent.putExtra("ticket_name", getIntent().getStringExtra("ticket_name"));
                    intent.putExtra("ticket_sale_price", getIntent().getStringExtra("ticket_sale_price"));
                    intent.putExtra("ticket_image", getIntent().getStringExtra("ticket_image"));
                    intent.putExtra("ticket_num", String.valueOf(num));
                    intent.putExtra("ticket_site_name", "notnull");
                    intent.putStringArrayListExtra("ticket_site_list", siteList);
                    intent.putStringArrayListExtra("ticket_name_list",ticketNameList);
                    intent.putExtra("channel_pot_id", "1");
                    intent.putExtra("ticket_result",tickResult);
                    startActivity(intent);
                }
                dismissProgressDialog();
            } else {
                if (jsonObject.getString("code").equals("401") || jsonObject.getString("code").equals("501")) {
                    ToastTool.showToast(this, jsonObject.get("message").toString());
                    // For 401 and 501 the message is shown and the user is sent to the main entry
                    // screen; other codes only show the message.
                    startMainEntryAct();
                } else {
                    ToastTool.showToast(this, jsonObject.get("message").toString());
                }
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * Bridge object registered with the web view; its methods run when page scripts call them and
     * write this activity's shared fields before posting the cart request.
     */
    public class JavaScriptinterface {

        FragmentActivity context;

        public JavaScriptinterface(FragmentActivity context) {
            this.context = context;
        }

        @JavascriptInterface
        public void siteInCar(String ticket) {
            Log.d("siteInCar", ticket);
            ticketJson = "";
            // String.replace renames every occurrence, including any inside values, not only the
            // key.
            ticketJson = ticket.replace("ticket_num","ticket_lock_num");
            Map<String, Object> stringFormat = JsonFormat.formatJson(ticket, "ticket");
            List<Map<String, Object>> format = JsonFormat.formatArray(stringFormat.get("ticket").toString(), "ticket_num", "biz_ticket_id","site_name", "ticket_name");
            JSONArray array = new JSONArray();
            List<String> format_num = JsonFormat.formatArray(stringFormat.get("ticket").toString());
            num = format_num.size();
            if (num > 0){
                try {
                    for (int i = 0; i < format.size(); i++) {
                        JSONObject json = new JSONObject();
                        json.put("ticket_lock_num", format.get(i).get("ticket_num"));
                        json.put("biz_ticket_id", format.get(i).get("biz_ticket_id"));
                        array.put(json);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"},
                    new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 1);
        }

        @JavascriptInterface
        public void siteBuySoon(String ticket) {
            Log.d("siteBuySoon", ticket);
            ticketJson = "";
            ticketJson = ticket.replace("ticket_num","ticket_lock_num");
            Map<String, Object> stringFormat = JsonFormat.formatJson(ticket, "ticket");
            List<Map<String, Object>> format = JsonFormat.formatArray(stringFormat.get("ticket").toString(), "ticket_num", "biz_ticket_id","site_name","ticket_name");
            JSONArray array = new JSONArray();
            List<String> format_num = JsonFormat.formatArray(stringFormat.get("ticket").toString());
            num = format_num.size();
            // Cleared first so a second buy-now tap does not pile on entries from the previous
            // selection.
            siteList.clear();
            ticketNameList.clear();
            if (num > 0){
                try {
                    for (int i = 0; i < format.size(); i++) {
                        // toString needs site_name and ticket_name present in every entry; a
                        // missing one throws out of the loop before the request is sent.
                        siteList.add(format.get(i).get("site_name").toString());
                        ticketNameList.add(format.get(i).get("ticket_name").toString());
                        JSONObject json = new JSONObject();
                        json.put("ticket_lock_num", format.get(i).get("ticket_num"));
                        json.put("biz_ticket_id", format.get(i).get("biz_ticket_id"));
                        array.put(json);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            buySoon = true;
            showProgressDialog(context);
            openUrl(Cons.URL.BASE + "/cart/add", new RequestParams(new String[]{"sign", "nonce_str", "token", "ticket_list"},
                    new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getToken(), array.toString()}), 1);
        }
    }
}
