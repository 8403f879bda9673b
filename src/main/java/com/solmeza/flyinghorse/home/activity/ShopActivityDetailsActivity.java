/*
 * Shows one activity's tickets from the server, lets the user pick a session and a quantity in a
 * bottom overlay, keeps the picks in an in-memory cart, and sends the cart for order confirmation.
 * openUrl loads the details as request 1. Each ticket's order button fetches that ticket's
 * sessions as request 2, and the first session opens the add-to-cart overlay. The order label
 * posts signed key/value parameters as request 3, and its response opens
 * ShopActivityConfirmActivity. mapList is the cart shared by both overlays, the cart adapter and
 * calculateMoney, which recomputes the badge, the total and the minimum-order label after each
 * change.
 */
package com.solmeza.flyinghorse.home.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.InputTools;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.ShopActivityBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.NoticePopWindow;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the ids registered in initView and for lin_clean inside the cart overlay;
 * onResponse dispatches on the request code passed to each openUrl call.
 */
public class ShopActivityDetailsActivity extends BaseNetActivity implements View.OnClickListener {

    //（上层整体适配器）购票详情页面列表
    public class Adapter extends CommonAdapter{

        private int numMax = 100;
        private int numMin = 1;
        public Adapter(Context context, List datas) {
            super(context, datas, R.layout.item_museum_ticket);
        }

        @Override
        protected void convert(Object item, Holder holder, int position) {
            // The cast holds only because every item was built as a Map<String,Object> by
            // JsonFormat.formatArray.
            final Map<String,Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_name,map.get("ticket_name"));
            holder.setText(R.id.tv_price,getString(R.string.text_rmb)+map.get("ticket_sale_price"));

            //图片
            ImageUtils.showUrlImage(getApplicationContext(),"1",map.get("ticket_image").toString(),(ImageView) holder.getView(R.id.img));

            holder.setVisibility(R.id.img_shopcar,View.GONE);//隐藏
            holder.setVisibility(R.id.view, View.GONE);//隐藏

            //点击立即购票
            holder.setOnClickListener(R.id.tv_order, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numMin = 1;
                    // ticket_remain_num must be a numeric string here, or Integer.valueOf throws.
                    numMax = Integer.valueOf(map.get("ticket_remain_num").toString());
                    // Name and image are kept in activity fields because the session response in
                    // case 2 carries only id, price, date, stock and check times, yet
                    // addShopCartWindow needs both.
                    tickeName = map.get("ticket_name").toString();
                    ticketImage = map.get("ticket_image").toString();
                    // Request code 2 routes the reply to case 2 of onResponse, which opens the
                    // overlay for the first returned session.
                    openUrl(Cons.URL.BASE +"/diy/ticket", new RequestParams(new String[]{"biz_pt_id", "supplier_ticket_id"}, new String[]{map.get("biz_pt_id").toString(), map.get("supplier_ticket_id").toString()}),2);
                }
            });

            //气泡
            final List<String> list = new ArrayList<>();
            // One list per bound row, cleared on each tap so repeated taps don't stack the three
            // intros.
            holder.setOnClickListener(R.id.lin_buy_notice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.clear();
                    // Bean is assigned in case 1 before this adapter is created, so rows only
                    // exist once it is set; the buy, use and refund intros are passed in that
                    // order, and only the buy intro is checked for null.
                    if (Bean.data.info.pt_buy_intro !=null){
                        list.add(Bean.data.info.pt_buy_intro);
                        list.add(Bean.data.info.pt_use_intro);
                        list.add(Bean.data.info.pt_refund_intro);
                        NoticePopWindow.addWindow(ShopActivityDetailsActivity.this,list);
                    }else {
                        ToastTool.showToast(getApplicationContext(),"暂无");
                    }
                }
            });
        }
    }

    //购物车list列表
    private Adapter mAdapter;
    private RelativeLayout rlShopcar;
    public LinearLayout linNav;

    public LinearLayout linEmpty;//门票数量为空
    public LinearLayout linTime;//选择日期

    private ReloadListView lv;//门票列表

    /**
     * Quantity in the add-to-cart overlay; reset to the minimum on each open and to 1 when the
     * session changes.
     */
    private int Num = 1 ;//票数
    private String sTime;
    private String eTime;
    /**
     * Session label shown in tvTime and copied into cart entries.
     */
    private String Date;

    private TextView tvShortMoney;//起卖价 / 还差金额 / 选好了
    private TextView tvMoney;//共多少钱

    /**
     * Stock of the selected session; the upper bound for the plus button and for merging into an
     * existing cart entry.
     */
    private int Max;
    /**
     * This field and the three below describe the ticket currently in the overlay, and each cart
     * entry copies them.
     */
    private String bizTickeId;//门票id
    private String tickeName;
    private String ticketImage;
    private String ticketSalePrice;

    /**
     * The cart. Entries hold ticket_name, ticket_remain_num, ticket_id, ticket_sale_price,
     * ticket_image, num and time; num is a String when first added and an Integer after merging or
     * editing, so every reader parses it through toString.
     */
    private List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();

    private shopAdapter mShopAdapter;//下层购物车列表
    public TextView tvShopcar;
    public TextView tvBuysoon;
    public LinearLayout linClean;//清空购物车
    public EditText etNum;
    public ImageView imgMuseum;
    public ImageView imgReduce;//减号
    public ImageView imgPlus;//加号

    /**
     * 气泡页面
     */
    public View mWindowView;//加入购物车页面
    /**
     * Rebuilt on each shopCartWindow call, so only the latest instance is held.
     */
    public View mCarWindowView;//购物车列表

    @Override
    protected int setContentView() {
        return R.layout.activity_shop_activity_details;
    }

    @Override
    public void openUrl() {
        // biz_pt_id comes from the launching intent; the trailing 1 selects case 1 in onResponse.
        openUrl(Cons.URL.BASE +"/diy/detail", 0, new RequestParams(new String[]{"biz_pt_id"}, new String[]{getIntent().getStringExtra("biz_pt_id")}),1);
    }

    @Override
    protected void initView() {
        // tvNum is the cart badge that calculateMoney shows, hides and fills.
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvShortMoney = (TextView) findViewById(R.id.tv_short_money);
        tvMoney = (TextView) findViewById(R.id.tv_money);

        tvMuseumName = (TextView) findViewById(R.id.tv_museum_name);
        imgMuseum = (ImageView) findViewById(R.id.img_museum);
        linEmpty = (LinearLayout) findViewById(R.id.lin_empty);
        linNav = (LinearLayout) findViewById(R.id.lin_nav);
        rlShopcar = (RelativeLayout) findViewById(R.id.rl_shopcar);

        lv = (ReloadListView) findViewById(R.id.reloadListView);

        View view = LayoutInflater.from(this).inflate(R.layout.head_ticket,null);
        // The header is added here, before onResponse sets the adapter.
        lv.addHeaderView(view);
        lv.setDividerHeight(0);
        // Routes these ids to onClick below.
        setOnClick(this,R.id.rl_shopcar,R.id.img_back,R.id.rl_notice,R.id.tv_short_money);
    }

    /**
     * Sessions for the ticket chosen last; replaced by each case 2 response and handed to the
     * session dialog as its tag.
     */
    private List<Map<String,Object>> mapTicketInfo = new ArrayList<Map<String, Object>>();

    /**
     * 本地变量
     * */
    private ShopActivityBean Bean;
    /**
     * True while the cart list overlay is open; shopCartWindow sets it and setWindowViewVisibility
     * clears it for either overlay.
     */
    private boolean haveWindow = false;
    /**
     * Minimum order amount parsed from pt_limit; calculateMoney compares the cart total against
     * it.
     */
    private float shortMoney = 0;
    private float totalMoney = 0;
    @Override
    public void onResponse(String response, int requestCode, Object... param) {
        // The base class sees every response first; the code field is then compared as a string,
        // with "200" as success.
        super.onResponse(response, requestCode, param);
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("code").equals("200")){
                switch (requestCode){
                    case 1://详情
                        JSONObject jsonObject = object.getJSONObject("data");
                        // The whole response maps onto the bean for the header fields, while
                        // ticket_list is read from the data object separately.
                        Bean = new Gson().fromJson(response,ShopActivityBean.class);

                        tvMuseumName.setText(Bean.data.info.pt_name);
                        tvShortMoney.setText(getString(R.string.text_rmb)+Bean.data.info.pt_limit+"起卖");
                        shortMoney = Float.valueOf(Bean.data.info.pt_limit);//起步价
                        ImageUtils.showUrlImage(getApplicationContext(),"1",Bean.data.info.pt_image,imgMuseum);

                        // Only the listed keys are kept in each row map.
                        mAdapter = new Adapter(this, JsonFormat.formatArray(jsonObject.get("ticket_list").toString(),"biz_pt_id", "supplier_ticket_id", "ticket_name", "biz_ticket_id", "ticket_sale_price", "biz_sess_id", "ticket_store_isopen", "ticket_remain_num", "ticket_image","ticket_refund_intro","ticket_buy_intro","ticket_use_intro"));

                        // ticket_list is parsed a second time only to count it; an empty list
                        // shows linEmpty.
                        if ( JsonFormat.formatArray(jsonObject.get("ticket_list").toString()).size() > 0){
                            linEmpty.setVisibility(View.GONE);
                        }else {
                            linEmpty.setVisibility(View.VISIBLE);
                        }

                        lv.setAdapter(mAdapter);
                        lv.onRefreshComplete();
                        break;
                    case 2:
                        //type 价格选择
                        JSONObject object1 = object.getJSONObject("data");
                        // The list is cleared and then replaced by a new one, so a dialog tag that
                        // still holds the old list keeps its contents empty.
                        mapTicketInfo.clear();

                        mapTicketInfo = JsonFormat.formatArray(object1.get("ticket_info"), "ticket_sale_price", "biz_ticket_id", "date", "ticket_remain_num", "ticket_check_stime", "ticket_check_etime");
                        // Only the first session opens the overlay; an empty ticket_info opens
                        // nothing.
                        if (mapTicketInfo.size() >0){
                            String s1 = TimeToDate.getDateStrToDateStr(mapTicketInfo.get(0).get("ticket_check_stime").toString(),"yyyy-MM-dd HH:mm:ss","HH:mm");
                            String s2 = TimeToDate.getDateStrToDateStr(mapTicketInfo.get(0).get("ticket_check_etime").toString(),"yyyy-MM-dd HH:mm:ss","HH:mm");
                            // Check times such as "… 09:00:00" and "… 17:30:00" with date D give
                            // the label "D 09:00~17:30"; onCreateDialog builds labels the same
                            // way.
                            String s3 = mapTicketInfo.get(0).get("date").toString()+" "+s1+"~"+s2;
                            // The overlay starts at quantity 1 and caps it at this session's
                            // remaining stock.
                            addShopCartWindow(ticketImage,tickeName, mapTicketInfo.get(0).get("biz_ticket_id").toString(),mapTicketInfo.get(0).get("ticket_sale_price").toString(),s3,1,Integer.valueOf(mapTicketInfo.get(0).get("ticket_remain_num").toString()));
                        }
                        break;
                    case 3://提交订单物品到确认订单界面
                        // Each cart entry becomes one JSON object string. List.toString joins them
                        // as "[{…}, {…}]", which reads as a JSON array.
                        List<String> list = new ArrayList<String>();
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        for (int i=0;i<mapList.size();i++){
                            list.add(gson.toJson(mapList.get(i)));
                        }
                        Log.d("ShopActivityDetailsActivity",list.toString());
                        Intent intent = new Intent(this,ShopActivityConfirmActivity.class);
                        // The key and value lists filled in onClick are forwarded too, so the next
                        // screen can repeat the same request; the casts hold because both fields
                        // are ArrayLists.
                        intent.putExtra("ticket_list",list.toString()).putExtra("response",response).putStringArrayListExtra("postValue", (ArrayList<String>)idListVaule).putStringArrayListExtra("postKey", (ArrayList<String>)idListKey);
                        startActivityForResult(intent,1);
                        break;
                    default:
                        break;
                }
            }else if (object.getString("code").equals("401") || (object.getString("code").equals("501"))){
                ToastTool.showToast(this,object.get("message").toString());
                startMainEntryAct();
            } else {
                ToastTool.showToast(getApplicationContext(), object.getString("message"));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the screen keeps its previous state.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnComplete(String flag, int requestCode, Object... params) {}

    @Override
    public void onClick(View view) {
        // Rapid repeat taps on the same id are ignored.
        if (!ButtonUtils.isFastDoubleClick(view.getId())){
            switch (view.getId()){
                case R.id.lin_clean://清空购物车
                    // Clearing empties the shared list, refreshes the cart rows, hides the
                    // overlay, then recomputes the badge and totals.
                    mapList.clear();
                    mShopAdapter.notifyDataSetChanged();
                    setWindowViewVisibility(mCarWindowView, false);
                    calculateMoney();
                    break;
                case R.id.rl_shopcar://购物车
                    // haveWindow decides between opening a fresh cart overlay and hiding the open
                    // one; opening also hides the cart bar, which setWindowViewVisibility shows
                    // again.
                    if (!haveWindow){
                        rlShopcar.setVisibility(View.GONE);
                        shopCartWindow();//购物车列表
                    }else {
                        setWindowViewVisibility(mCarWindowView, false);//隐藏购物车列表
                    }
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.rl_notice://注意事项
                    List<String> list = new ArrayList<String>();
                    // Bean stays null until the detail response arrives, so a tap before that only
                    // shows a toast.
                    if (Bean != null && Bean.data.info.pt_buy_intro !=null){
                        list.add(Bean.data.info.pt_buy_intro);
                        list.add(Bean.data.info.pt_use_intro);
                        list.add(Bean.data.info.pt_refund_intro);
                        NoticePopWindow.addWindow(this,list);
                    }else {
                        ToastTool.showToast(this,"暂无");
                    }
                    break;
                case R.id.tv_short_money://选好了，下订单
                    // Ordering depends on the button label. calculateMoney sets "选好了" only when
                    // the cart total, rounded to cents, reaches shortMoney, so changing that text in one
                    // place without the other blocks or opens ordering.
                    if (tvShortMoney.getText().toString().equals("选好了")) {
                        // start from empty lists so repeated submits don't duplicate parameters
                        idListKey.clear();
                        idListVaule.clear();
                        // Fixed parameters come first in this order, followed by the cart entries.
                        idListKey.add("sign");
                        idListVaule.add(NonceStr.getSign());
                        idListKey.add("nonce_str");
                        idListVaule.add(NonceStr.getNonceStr());
                        idListKey.add("token");
                        idListVaule.add(getToken());
                        idListKey.add("channel_pot_id");
                        idListVaule.add("1");
                        idListKey.add("biz_pt_id");
                        idListVaule.add(getIntent().getStringExtra("biz_pt_id"));
                        // Two cart entries give ticket[0][biz_ticket_id],
                        // ticket[0][ticket_number], ticket[1][biz_ticket_id],
                        // ticket[1][ticket_number], each paired with that entry's ticket_id and
                        // num.
                        for (int i = 0; i < mapList.size(); i++) {
                            idListKey.add(String.format("ticket[%s][biz_ticket_id]", i));
                            idListVaule.add(mapList.get(i).get("ticket_id").toString());
                            idListKey.add(String.format("ticket[%s][ticket_number]", i));
                            idListVaule.add(mapList.get(i).get("num").toString());
                        }
                        // Both arrays keep the same order, so each key sits at the same index as
                        // its value.
                        String[] key = idListKey.toArray(new String[idListKey.size()]);
                        String[] valueId = idListVaule.toArray(new String[idListVaule.size()]);

                        // Request code 3 makes case 3 open the confirmation screen.
                        openUrl(Cons.URL.BASE +"/diy/confirm", new RequestParams( key, valueId ),3);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a full-screen overlay anchored at the bottom left, with its list bound directly to
     * mapList, so cart edits show after notifyDataSetChanged.
     */
    protected void shopCartWindow() {
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        windowParams.format = 1;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.windowAnimations = R.style.DialogTransBottomStyle;

        mCarWindowView = LayoutInflater.from(this).inflate(R.layout.lay_shopping_list_popup,
                null);
        final View lin_window = mCarWindowView.findViewById(R.id.lin_window);
        lvShop = (ListView) mCarWindowView.findViewById(R.id.lv);

        linClean = (LinearLayout) mCarWindowView.findViewById(R.id.lin_clean);
        linClean.setOnClickListener(this);

        // A new adapter over the same mapList; the field is replaced on each open, and the clear
        // handler uses whichever is current.
        mShopAdapter = new shopAdapter(this,mapList);
        lvShop.setAdapter(mShopAdapter);

        mCarWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // touching outside the content closes the window
                Rect rect = new Rect();
                // The event's coordinates are tested against the content panel's global visible
                // rectangle; a touch outside it hides the keyboard and the overlay.
                lin_window.getGlobalVisibleRect(rect);
                if (!rect.contains(x,y)) {
                    InputTools.HideKeyboard(mCarWindowView);
                    setWindowViewVisibility(mCarWindowView, false);
                }
                // Returning false leaves the touch unconsumed, so clicks inside the panel still
                // reach their views.
                return false;
            }
        });
        addViewToWindow(mCarWindowView, windowParams);
        // Set after the view is added, so the next cart bar tap hides this overlay.
        haveWindow = true;
        mCarWindowView.setOnClickListener(this);
    }

    /**
     * Stores the ticket details in fields because the plus button, the add button and the session
     * dialog read or replace them later; min stays fixed for this overlay.
     */
    protected void addShopCartWindow(String ticketImage,String tickeName,String bizTickeId,String ticketSalePrice,String date,int min,int max) {
        this.ticketImage = ticketImage;
        this.tickeName = tickeName;
        this.bizTickeId = bizTickeId;
        this.ticketSalePrice = ticketSalePrice;
        this.Date = date;
        this.Max = max;

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        windowParams.format = 1;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.windowAnimations = R.style.DialogTransBottomStyle;

        mWindowView = LayoutInflater.from(this).inflate(R.layout.pop_shop_activity, null);
        mWindowView.findViewById(R.id.view);

        linTime = ((LinearLayout) mWindowView.findViewById(R.id.lin_time));
        linTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mapTicketInfo",mapTicketInfo.toString());
                // Dialog id 1 is built by onCreateDialog case 1 from mapTicketInfo.
                showDialog(1,null,mapTicketInfo.toString());
            }
        });
        tvTime = ((TextView) mWindowView.findViewById(R.id.tv_time));
        tvTime.setText(Date+" ");
        etNum = ((EditText) mWindowView.findViewById(R.id.et_num));
        // The field can't be typed in, so it changes only through plus and minus and always shows
        // Num.
        etNum.setEnabled(false);
        tvShopcar = (TextView) mWindowView.findViewById(R.id.tv_shopcar);
        tvBuysoon = (TextView) mWindowView.findViewById(R.id.tv_buysoon);

        imgReduce = (ImageView) mWindowView.findViewById(R.id.img_reduce);//减号
        imgPlus = (ImageView) mWindowView.findViewById(R.id.img_plus);//加号

        // Each open starts from the minimum quantity.
        Num = min;
        etNum.setText(Num+"");

        imgReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With min 1 and Num 2, a tap lowers Num to 1 and switches to the dim minus icon;
                // another tap only shows the minimum-sale toast.
                if (Num > min) {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
                    Num--;
                    if (Num == min) {
                        imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    }
                    etNum.setText(Num+"");
                }else {
                    imgReduce.setBackgroundResource(R.drawable.icon_reduce);
                    ToastTool.showToast(ShopActivityDetailsActivity.this,"最低"+min+"张起售");
                }
                // Any minus tap makes room below the cap again, so the plus icon is restored.
                imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
            }
        });

        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Max is read at tap time, so a session picked in the dialog applies at once.
                if (Num < Max ) {
                    imgPlus.setBackgroundResource(R.drawable.icon_plus_light);
                    Num++;
                    if (Num == Max) {
                        imgPlus.setBackgroundResource(R.drawable.icon_plus);
                    }
                    etNum.setText(Num+"");
                }else {
                    ToastTool.showToast(ShopActivityDetailsActivity.this, getString(R.string.text_order_max));
                }
                imgReduce.setBackgroundResource(R.drawable.icon_reduce_light);
            }
        });

        //点击加入购物车
        tvShopcar.setOnClickListener(new View.OnClickListener() {// 添加购物车列表
            @Override
            public void onClick(View v) {
                // The overlay hides before the entry is built, and stays hidden even when the
                // merge below is refused.
                setWindowViewVisibility(mWindowView,false);
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("ticket_name",tickeName);
                map.put("ticket_remain_num",Max);
                map.put("ticket_id",bizTickeId);
                map.put("ticket_sale_price",ticketSalePrice);
                map.put("ticket_image",ticketImage);
                map.put("num",etNum.getText().toString());
                map.put("time",tvTime.getText().toString());

                // An entry with the same ticket_id is replaced by one carrying the summed
                // quantity, which is appended at the end. With 2 in the cart and 3 chosen, Max 4
                // refuses with a toast and leaves the cart unchanged, while Max 6 stores 5.
                for (int i=0;i<mapList.size();i++){
                    if (map.get("ticket_id").equals(mapList.get(i).get("ticket_id"))){
                        int count = Integer.valueOf(etNum.getText().toString());
                        int count2 =Integer.valueOf(mapList.get(i).get("num").toString());

                        int allCount = count+count2;
                        if (allCount > Max){
                            ToastTool.showToast(ShopActivityDetailsActivity.this, getString(R.string.text_order_max));
                            return;
                        }
                        mapList.remove(i);
                        map.put("ticket_name",tickeName);
                        map.put("ticket_remain_num",Max);
                        map.put("ticket_id",bizTickeId);
                        map.put("ticket_sale_price",ticketSalePrice);
                        map.put("ticket_image",ticketImage);
                        // Here num is stored as an Integer, unlike the String used for new
                        // entries.
                        map.put("num",allCount);
                        map.put("time",tvTime.getText().toString());
                    }
                }

                // The new or merged entry goes in, then the badge, total and label are recomputed.
                mapList.add(map);
                calculateMoney();
            }
        });

        final View view = mWindowView.findViewById(R.id.lin_window);
        mWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // touching outside the content closes the window
                Rect rect = new Rect();
                // Same outside-touch test as the cart overlay, using this overlay's own panel.
                view.getGlobalVisibleRect(rect);
                if (!rect.contains(x,y)) {
                    InputTools.HideKeyboard(mWindowView);
                    setWindowViewVisibility(mWindowView, false);
                }
                return false;
            }
         });

        addViewToWindow(mWindowView, windowParams);
        mWindowView.setOnClickListener(this);
    }

    private ListView lvShop;
    public TextView tvMuseumName;
    public TextView tvTime;
    /**
     * Also clears haveWindow and shows the cart bar whatever isVisible is; every call in this
     * class passes false.
     */
    void setWindowViewVisibility(View windowView, boolean isVisible) {
        windowView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        haveWindow = false;
        rlShopcar.setVisibility(View.VISIBLE);
    }


    @Override
    protected AlertDialog onCreateDialog(int id, Bundle args, Object tag) {
        // Labels are built in the same index order as mapTicketInfo, which is also the tag, so the
        // listener's index selects the matching session map.
        switch (id) {
            case 1:
                List<String> timeList = new ArrayList<String>();
                for (int i = 0; i < mapTicketInfo.size(); i++) {
                    String s1 = TimeToDate.getDateStrToDateStr(mapTicketInfo.get(i).get("ticket_check_stime").toString(),"yyyy-MM-dd HH:mm:ss","HH:mm");
                    String s2 = TimeToDate.getDateStrToDateStr(mapTicketInfo.get(i).get("ticket_check_etime").toString(),"yyyy-MM-dd HH:mm:ss","HH:mm");
                    timeList.add(mapTicketInfo.get(i).get("date").toString()+" "+s1+"~"+s2);
                }
                return new ItemAlertDialog(this)
                        .setOnItemAlertClickListener(new OnTypeClickListener())
                        .setItems(timeList).setTag(mapTicketInfo);
        }
        // Other ids fall through to the base class.
        return super.onCreateDialog(id, args, tag);
    }
    /**
     * Picking a session resets the quantity to 1 and replaces the id, price, stock cap and label
     * that the add button copies into the cart.
     */
    private class OnTypeClickListener implements ItemAlertDialog.OnItemAlertClickListener {
        @Override
        public void OnItemAlertClick(List<String> list, int which, Object tag) {
            Num = 1;
            etNum.setText(Num+"");
            List<Map<String,Object>> list2 = (List<Map<String, Object>>) tag;
            bizTickeId = list2.get(which).get("biz_ticket_id")+"";
            ticketSalePrice = list2.get(which).get("ticket_sale_price")+"";
            // ticket_remain_num must be numeric here, or Integer.valueOf throws.
            Max = Integer.valueOf(list2.get(which).get("ticket_remain_num")+"");
            tvTime.setText(list.get(which));
            Date = list.get(which);
        }


    }


    /**
     * Keys and values for the order request, filled in step in onClick and forwarded to the
     * confirmation screen.
     */
    private List<String> idListKey = new ArrayList<String>();
    private List<String> idListVaule = new ArrayList<String>();
    public TextView tvNum;

    /**
     * Recomputes from mapList alone, so it must run after every cart change for the badge, total
     * and order label to match.
     */
    private void calculateMoney(){
        if (mapList.size() >0 ){
            tvNum.setVisibility(View.VISIBLE);
            int allCount = 0;
            for (int i = 0;i<mapList.size();i++){
                // The badge shows total pieces, not entries: entries of 2 and 3 show 5.
                allCount = allCount + Integer.valueOf(mapList.get(i).get("num").toString());
            }
            tvNum.setText(allCount+"");

        }else {
            tvNum.setVisibility(View.GONE);
        }
        //计算价格
        totalMoney = 0;
        // The total sums quantity times price as floats, e.g. 2 × 29.9 + 1 × 10 = 69.8.
        for (int i=0;i<mapList.size();i++){
            totalMoney = totalMoney + (Float.valueOf(mapList.get(i).get("num").toString())*Float.valueOf(mapList.get(i).get("ticket_sale_price").toString()));
        }
        // Rounding to cents hides float noise, so a total like 69.79999 shows as 69.8.
        tvMoney.setText("共"+getString(R.string.text_rmb)+ Math.round(totalMoney*100)/100.0F);

        // The check compares totals rounded to cents. With shortMoney 100 and a total of 59.7 the label
        // reads "还差" plus the text_rmb prefix and 40.3. At 100 or more it switches to "选好了", which
        // onClick checks before sending the order.
        if (Math.round(totalMoney*100)>=Math.round(shortMoney*100)){
            tvShortMoney.setText("选好了");
            tvShortMoney.setBackgroundColor(0xffe4a766);
        }else {
            tvShortMoney.setBackgroundColor(0xff999999);
            tvShortMoney.setText("还差"+getString(R.string.text_rmb) + (Math.round((shortMoney - totalMoney)*100)/100.0F));
        }
    }

    /**
     * Rows read mapList by position instead of the passed item, so positions must match the list
     * the adapter holds.
     */
    public class shopAdapter extends CommonAdapter{
        public shopAdapter(Context context, List datas) {
            super(context, datas, R.layout.lay_shopping_list_popup_item);
        }

        @Override
        protected void convert(Object item, Holder holder, final int position) {
            holder.setText(R.id.tv_name, mapList.get(position).get("ticket_name"));
            holder.setText(R.id.tv_price, getString(R.string.text_rmb)+ mapList.get(position).get("ticket_sale_price"));
            holder.setText(R.id.tv_count, mapList.get(position).get("num"));
            holder.setText(R.id.tv_time,"检票时间："+mapList.get(position).get("time"));

            holder.setOnClickListener(R.id.tv_ic_minus, new View.OnClickListener() {
                // The count is captured when the row is bound; notifyDataSetChanged rebinds rows,
                // which captures fresh counts.
                int num = Integer.valueOf(mapList.get(position).get("num").toString());
                @Override
                public void onClick(View v) {
                    // At quantity 1 a minus tap removes the entry instead of going to 0.
                    if (Integer.valueOf(mapList.get(position).get("num").toString())>1){
                        num--;
                        mapList.get(position).put("num",num);
                        holder.setText(R.id.tv_count,num+"");
                    }else {
                        mapList.remove(position);
                    }
                    // The rows refresh before the totals are recomputed, so the list and the
                    // bottom bar update together.
                    shopAdapter.this.notifyDataSetChanged();
                    calculateMoney();
                }
            });
            holder.setOnClickListener(R.id.tv_ic_plus, new View.OnClickListener() {
                int num = Integer.valueOf(mapList.get(position).get("num").toString());
                @Override
                public void onClick(View v) {
                    // The cap is the stock stored in the entry, i.e. Max when the ticket was
                    // added; with stock 4 and count 4, a plus tap only shows the toast.
                    if (num+1 <= Integer.valueOf(mapList.get(position).get("ticket_remain_num").toString()) ){
                        num++;
                        mapList.get(position).put("num",num);
                        holder.setText(R.id.tv_count,num+"");
                    }else {
                        ToastTool.showToast(ShopActivityDetailsActivity.this, getString(R.string.text_order_max));
                    }
                    shopAdapter.this.notifyDataSetChanged();
                    calculateMoney();
                }
            });
        }
    }
}
