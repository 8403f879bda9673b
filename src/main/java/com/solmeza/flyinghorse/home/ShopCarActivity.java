/*
 * Shows the user's cart, lets them select rows, change quantities, delete rows and go on to order
 * confirmation, with all server work sent through openUrl and answered in onResponse by the type
 * code it was sent with. A load (type 1) parses the same response twice: into Bean, which holds
 * the per-row selection flag and quantity, and into dataTicket, the map list the adapter binds.
 * The adapter reads a row from both at the same position. Every selection or quantity change ends
 * in calculateMoneyV2, which updates the local counters and asks the server for the totals (type
 * 7). Confirming posts the selected rows and passes the request and response on to
 * ShopCarConfirmActivity; a result code of 1 from it reloads the cart.
 */
package com.solmeza.flyinghorse.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.bean.ShopCarBean;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.util.EmptyRecyclerView;
import com.solmeza.flyinghorse.util.FormatFloat;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.MyNiceImageView;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.TimeToDate;
import com.solmeza.flyinghorse.util.ToastTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCarActivity extends BaseNetActivity implements View.OnClickListener, OnRefreshListener {

    private IconFontTextview ictvBack, tvRight;
    private TextView tvTitle;
    private LinearLayout linerEv, linHead;

    private EmptyRecyclerView recyclerView;
    private ShopCarAdapter Adapter;
    private CompatPtrFrame compatPtrFrame;
    private ImageView imgSelectAll;
    private TextView tvMoney,tvMoneyDesc,tvActivity,tvConfirm,tvSelectAll;

    private boolean isAllSelect = false;//是否全选
    private int numSelect = 0;//选中数量
    private boolean nullHave = false;//购物车是否为空

    /**
     * Parallel to idListVaule: the key at index i belongs to the value at index i. Both are
     * rebuilt on each confirm and handed to the next screen as postKey and postValue.
     */
    private List<String> idListKey;
    private List<String> idListVaule;
    /**
     * Raw JSON of the last cart load. onResume empties it, and the confirm step forwards it as
     * ticketResponse.
     */
    private String ticketResponse;
    /**
     * biz_cart_id of each selected row, collected when delete is tapped. Its toString() is sent as
     * biz_cart_ids, for example "[3, 7]".
     */
    private List<Integer> deleteCartId;
    private List<Integer> deleteCartPosition;

    /**
     * Gson view of the last cart load. Each click and bind handler indexes Bean.data, so none of
     * them may run before a type 1 response has set it.
     */
    private ShopCarBean Bean;
    /**
     * Indices into Bean.data of the rows sent by the last confirm, in list order, forwarded as
     * selectPosition.
     */
    private List<Integer> selectPosition;
    /**
     * Quantity of every row, not only the selected ones, in Bean.data order. It is captured when a
     * confirm succeeds and cleared after any quantity change and in onResume.
     */
    private List<Integer> ticketNumList = new ArrayList<>();
    private List<Map<String, Object>> dataTicket = new ArrayList<>();
    /**
     * Lets the first onResume load the cart even when getIsLogin() is false. Later resumes reload
     * only for a logged-in user.
     */
    private boolean isFirst = true;

    @Override
    protected int setContentView() {
        return R.layout.activity_shopcar;
    }

    /**
     * Requests the cart as type 1 with token, sign and nonce_str. The progress dialog shown here
     * is dismissed in onResponse.
     */
    public void OpenUrl() {
        showProgressDialog(this);

        openUrl(Cons.URL.BASE + "/cart/index",
                new RequestParams(
                        new String[]{"token", "sign", "nonce_str"},
                        new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr()}
                ), 1);
    }

    @Override
    protected void initView() {
        linHead = findViewById(R.id.lin_tool);
        // Adds the application's navBarHeight to the toolbar's top margin. The cast assumes its
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linHead.getLayoutParams();
        params.topMargin = BaseApplication.getInstance().navBarHeight;
        linHead.setLayoutParams(params);
        findViewById(R.id.view).setVisibility(View.GONE);

        compatPtrFrame = findViewById(R.id.ptr_refresh);
        compatPtrFrame.addOnRefreshListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        // lin_empty is shown while the list has no rows. It is also clickable and opens
        // MainActivity.
        recyclerView.setEmptyView(findViewById(R.id.lin_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager ltm = new LinearLayoutManager(ShopCarActivity.this);
        ltm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(ltm);

        ictvBack = findViewById(R.id.ictv_back);
        tvRight = findViewById(R.id.tv_right);
        // Turns the toolbar's right slot into the delete action: an icon-font glyph from
        // text_ic_delete followed by text.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(0xff333333);
        tvRight.setText(getString(R.string.text_ic_delete)+"删除");
        tvRight.setTextSize(15);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("购物车");

        imgSelectAll = findViewById(R.id.img_select_all);
        tvMoney = findViewById(R.id.tv_money);
        tvMoneyDesc = findViewById(R.id.tv_money_desc);
        tvActivity = findViewById(R.id.tv_activity);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvSelectAll = findViewById(R.id.tv_select_all);

        // Routes the five ids through onClick below.
        setOnClick(this, new int[]{R.id.ictv_back, R.id.tv_right, R.id.lin_select_all, R.id.tv_confirm, R.id.lin_empty});
        linerEv = findViewById(R.id.liner_ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ictv_back:
                finish();
                break;
            case R.id.lin_empty:
                startActivity(new Intent(ShopCarActivity.this, MainActivity.class));
                break;
            case R.id.lin_select_all:
                // Select-all works only once a non-empty cart is loaded; otherwise it shows the
                // empty-cart toast.
                if (!nullHave && Bean != null && Bean.data != null && !Bean.data.isEmpty()) {
                    // Sets every row's flag to the opposite of isAllSelect. calculateMoneyV2 then
                    // recomputes isAllSelect from the rows themselves.
                    if (isAllSelect) {//取消选中
                        tvSelectAll.setText("全选");
                        imgSelectAll.setBackgroundResource(R.drawable.icon_select);
                        isAllSelect = false;
                        for (int i = 0; i < Bean.data.size(); i++) {
                            Bean.data.get(i).is_select = false;
                        }
                        Adapter.notifyDataSetChanged();
                    } else {
                        tvSelectAll.setText("取消");
                        imgSelectAll.setBackgroundResource(R.drawable.icon_selected);
                        isAllSelect = true;
                        for (int i = 0; i < Bean.data.size(); i++) {
                            Bean.data.get(i).is_select = true;
                        }
                        Adapter.notifyDataSetChanged();
                    }
                    calculateMoneyV2();
                } else {
                    ToastTool.showToast(this, getString(R.string.text_shopcar_null));
                }
                break;
            case R.id.tv_confirm://确认商品
                // numSelect is written only by calculateMoneyV2 and setRestart, so this checks the
                // selection as of the last recalculation.
                if (numSelect > 0) {
                    selectPosition = new ArrayList<>();
                    idListKey = new ArrayList<>();
                    idListVaule = new ArrayList<>();
                    // The four fixed parameters come first. The selected tickets are appended
                    // after them as indexed form keys.
                    idListKey.add("token");
                    idListVaule.add(getToken());
                    idListKey.add("channel_pot_id");
                    idListVaule.add("1");
                    idListKey.add("sign");
                    idListVaule.add(NonceStr.getSign());
                    idListKey.add("nonce_str");
                    idListVaule.add(NonceStr.getNonceStr());
                    // Count numbers only the selected rows, while i walks all rows. With rows 0
                    // and 2 selected, row 0 becomes ticket[0] and row 2 becomes ticket[1], and
                    // selectPosition is [0, 2].
                    int Count = 0;
                    for (int i = 0; i < Bean.data.size(); i++) {
                        if (Bean.data.get(i).is_select) {//选中的商品才传长订单和入住日期
                            selectPosition.add(i);
                            idListKey.add(String.format("ticket[%s][biz_ticket_id]", Count));
                            idListVaule.add(Bean.data.get(i).biz_ticket_id + "");

                            idListKey.add(String.format("ticket[%s][ticket_number]", Count));
                            idListVaule.add(Bean.data.get(i).ticket_lock_num + "");

                            // Concatenating with "" turns a null start_date into the text "null".
                            // Only rows that have a start date get the start_date and end_date
                            // keys.
                            String start_date = Bean.data.get(i).start_date + "";
                            if (!start_date.equals("null")) {
                                idListKey.add(String.format("ticket[%s][start_date]", Count));
                                idListVaule.add(Bean.data.get(i).start_date);
                                idListKey.add(String.format("ticket[%s][end_date]", Count));
                                idListVaule.add(Bean.data.get(i).end_date);
                            }
                            Count++;
                        }
                    }
                    // Turns the parallel lists into arrays for RequestParams. The lists themselves
                    // stay in their fields for the next screen.
                    String[] keys = idListKey.toArray(new String[idListKey.size()]);
                    String[] values = idListVaule.toArray(new String[idListVaule.size()]);
                    showProgressDialog(this);
                    RequestParams params = new RequestParams(keys, values);
                    // Type 5; the response opens the confirm screen.
                    openUrl(Cons.URL.BASE + "/ticket/confirm", params, 5);

                } else {
                    ToastTool.showToast(this, "请选择商品");
                }
                break;
            case R.id.tv_right:
                if (numSelect > 0) {
                    deleteCartId = new ArrayList<>();
                    deleteCartPosition = new ArrayList<>();
                    for (int i = 0; i < Bean.data.size(); i++) {
                        if (Bean.data.get(i).is_select) {
                            deleteCartId.add(Bean.data.get(i).biz_cart_id);
                            deleteCartPosition.add(i);
                        }
                    }
                    // Nothing is removed until the dialog is confirmed. The request is then sent
                    // as type 4, which reloads the cart on success.
                    showDialog(1, new ParamAlertDialog(this)
                            .setTitle("是否删除选中商品?")
                            .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                                @Override
                                public void OnParamAlertClick(DialogInterface dialog, Object classz, int which) {
                                    showProgressDialog(ShopCarActivity.this);
                                    openUrl(Cons.URL.BASE + "/cart/remove",
                                            new RequestParams(new String[]{"token", "sign", "nonce_str", "biz_cart_ids"},
                                                    new String[]{getToken(), NonceStr.getSign(), NonceStr.getNonceStr(), deleteCartId.toString()}), 4);
                                }
                            }));

                } else {
                    ToastTool.showToast(this, "请选择商品");
                }
                break;
        }
    }

    @Override
    public void onConnComplete(String response, int type, Object... extra) {
    }

    @Override
    public void onResponse(String response, int type, Object... extra) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("code").equals("200")) {
                // The type argument matches the code passed to openUrl: 1 loads the cart, 2 and 3
                // add or remove one unit on the row tagged to the request, 4 deletes the selected rows, 5
                // confirms the order, 6 stores a cart count and 7 shows server-computed totals.
                switch (type) {
                    case 1: {
                        Gson mGson = new Gson();
                        ticketResponse = response;
                        Log.d("ShopCarActivity", response);
                        // Bean and dataTicket are filled from the same data array. The adapter
                        // reads display fields from the map and state from Bean.data by the same
                        // position.
                        Bean = mGson.fromJson(response, ShopCarBean.class);
                        dataTicket = JsonFormat.formatArray(object.get("data"),
                                new String[]{"scene_name", "start_date", "end_date", "biz_cart_id", "biz_ticket_id", "ticket_lock_num",
                                        "add_time", "ticket_remain_num", "ticket_name", "ticket_sale_price", "site_name","stadium_name",
                                        "ticket_image","ticket_check_stime"});
                        // A new adapter is built on every load, so any row state left from an
                        // earlier load is dropped with the old Bean.
                        Adapter = new ShopCarAdapter(ShopCarActivity.this, dataTicket, R.layout.item_shopcar);
                        recyclerView.setAdapter(Adapter);
                        // Ends the pull-to-refresh animation started by onRefresh.
                        compatPtrFrame.onRefreshComplete();

                        // Resets the footer to the no-discount layout: the description and
                        // activity lines are hidden, the total is zero, and both bottom margins
                        // are 50dp. A later type 7 response may enlarge them to 80dp.
                        tvMoneyDesc.setVisibility(View.GONE);
                        tvActivity.setVisibility(View.GONE);
                        tvMoney.setText("合计："+getString(R.string.text_rmb)+ FormatFloat.m2(0.0f));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linerEv.getLayoutParams();
                        params.bottomMargin = (int) ScreenInfo.dip2Px(50);
                        linerEv.setLayoutParams(params);
                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) compatPtrFrame.getLayoutParams();
                        params2.bottomMargin = (int) ScreenInfo.dip2Px(50);
                        compatPtrFrame.setLayoutParams(params2);

                        // Stores the number of cart rows under cart_num / i_num.
                        UltimatePreferenceHelper.editPreference("cart_num", new String[]{"i_num"},
                                new Object[]{dataTicket.size()});
                        break;
                    }

                    case 2:
                        // extra[1] holds the row this add was sent for (extra[0] is the crypt flag). The local count
                        // changes only here, after the server accepts the add.
                        Bean.data.get((Integer) extra[1]).ticket_lock_num++;
                        Adapter.notifyDataSetChanged();
                        calculateMoneyV2();
                        // Quantities have changed, so the snapshot taken at the last confirm no
                        // longer applies.
                        ticketNumList.clear();
                        break;

                    case 3:
                        // Decrements only while the local count is above 1; otherwise it shows the
                        // one-unit-minimum toast.
                        if (Bean.data.get((Integer) extra[1]).ticket_lock_num > 1) {
                            Bean.data.get((Integer) extra[1]).ticket_lock_num--;
                            Adapter.notifyDataSetChanged();
                            calculateMoneyV2();
                            ticketNumList.clear();
                        } else {
                            ToastTool.showToast(this, "1张起售");
                        }
                        break;
                    case 4:
                        // setRestart clears the counters and footer. The adapter is emptied, and
                        // OpenUrl then reloads the cart as type 1, which installs a new adapter.
                        setRestart();
                        Adapter.clear();
                        Adapter.notifyDataSetChanged();
                        OpenUrl();

                        Adapter.notifyDataSetChanged();
                        break;
                    case 5:
                        // Records every row's quantity at the moment the order was confirmed, for
                        // the confirm screen.
                        for (int i = 0; i < Bean.data.size(); i++) {
                            ticketNumList.add(Bean.data.get(i).ticket_lock_num);
                        }
                        Log.d("ShopCarActivity", response);

                        //跳转页面
                        Intent intent = new Intent(ShopCarActivity.this, ShopCarConfirmActivity.class);
                        // The casts hold because onClick built these lists as ArrayList and
                        // OpenUrl's handler does not replace them.
                        intent.putExtra("response", response)
                                .putExtra("ticketResponse", ticketResponse)
                                .putStringArrayListExtra("postValue", (ArrayList<String>) idListVaule)
                                .putStringArrayListExtra("postKey", (ArrayList<String>) idListKey)
                                .putIntegerArrayListExtra("selectPosition", (ArrayList<Integer>) selectPosition)
                                .putIntegerArrayListExtra("ticketNumList", (ArrayList<Integer>) ticketNumList);
                        // Request code 1. onActivityResult reloads the cart when the confirm
                        // screen returns result code 1.
                        startActivityForResult(intent, 1);

                        break;
                    case 6:
                        Map dataCart = JsonFormat.formatJson(object.getString("data"),
                                new String[]{"num"});
                        editPreference("app_info", new String[]{"s_shop_num"},
                                new Object[]{dataCart.get("num").toString()});
                        break;
                    case 7:
                        Map map = JsonFormat.formatJson(object.getString("data"),
                                new String[]{"sum_amount","discount_amount","amount","activity"});
                        // A missing key counts as 0. For example, sum_amount 100, discount_amount
                        // 20 and amount 80 show 80 as the total and 100 with 20 off in the
                        // description line.
                        float amount = map.containsKey("amount")?Float.parseFloat(String.valueOf(map.get("amount"))):0.0f;
                        float sum_amount = map.containsKey("sum_amount")?Float.parseFloat(String.valueOf(map.get("sum_amount"))):0.0f;
                        float discount_amount = map.containsKey("discount_amount")?Float.parseFloat(String.valueOf(map.get("discount_amount"))):0.0f;
                        // A non-zero discount shows the description and activity lines, and the
                        // margins above the footer grow from 50dp to 80dp to make room for them.
                        if(discount_amount!=0){
                            RelativeLayout.LayoutParams pmt = (RelativeLayout.LayoutParams) linerEv.getLayoutParams();
                            pmt.bottomMargin = (int) ScreenInfo.dip2Px(80);
                            linerEv.setLayoutParams(pmt);
                            RelativeLayout.LayoutParams pmtR = (RelativeLayout.LayoutParams) compatPtrFrame.getLayoutParams();
                            pmtR.bottomMargin = (int) ScreenInfo.dip2Px(80);
                            compatPtrFrame.setLayoutParams(pmtR);

                            tvMoneyDesc.setVisibility(View.VISIBLE);
                            tvActivity.setVisibility(View.VISIBLE);
                        }else{
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linerEv.getLayoutParams();
                            params.bottomMargin = (int) ScreenInfo.dip2Px(50);
                            linerEv.setLayoutParams(params);
                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) compatPtrFrame.getLayoutParams();
                            params2.bottomMargin = (int) ScreenInfo.dip2Px(50);
                            compatPtrFrame.setLayoutParams(params2);
                            tvMoneyDesc.setVisibility(View.GONE);
                            tvActivity.setVisibility(View.GONE);
                        }
                        tvMoney.setText("合计："+getString(R.string.text_rmb) +FormatFloat.m2(amount));
                        tvMoneyDesc.setText("总额："+getString(R.string.text_rmb) +FormatFloat.m2(sum_amount)+
                                " 立减："+getString(R.string.text_rmb) +FormatFloat.m2(discount_amount));
                        // activity is a nested object. Its activity_name is shown, or an empty
                        // string when the key is absent.
                        if(map.containsKey("activity")){
                            Map activity = JsonFormat.formatJson(map.get("activity"),new String[]{"activity_name"});
                            tvActivity.setText(activity.containsKey("activity_name")?activity.get("activity_name").toString():"");
                        }
                        break;
                }
                // Reached only for code "200". The call after the if-chain also covers the error
                // codes.
                dismissProgressDialog();
            } else if (object.getString("code").equals("401")
                    || object.getString("code").equals("501")) {
                ToastTool.showToast(this, object.get("message").toString());
                startMainEntryAct();
            } else {
                ToastTool.showToast(ShopCarActivity.this, object.get("message").toString());
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressDialog();
            compatPtrFrame.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        // Selection and snapshot data from an earlier visit is cleared before any reload, so a
        // returning user confirms against fresh state.
        super.onResume();
        ticketResponse = "";
        selectPosition = new ArrayList<>();
        ticketNumList = new ArrayList<>();
        if (getIsLogin() || isFirst) {
            onRefresh();
        }
        isFirst = false;
    }

    //统算金额
    private void calculateMoneyV2() {
        // Counts the selected rows into numSelect and their quantities into num, and collects
        // their biz_cart_id values. With three rows, and rows 0 and 2 selected at quantities 2 and
        // 1, numSelect is 2, num is 3, the button reads 结算（3）, and select-all stays off.
        numSelect = 0;
        int list = Bean.data.size();
        int num = 0;
        JsonArray array = new JsonArray();
        for (int i = 0; i < Bean.data.size(); i++) {
            if (Bean.data.get(i).is_select) {
                num += Integer.valueOf(Bean.data.get(i).ticket_lock_num);
                numSelect++;
                array.add(Bean.data.get(i).biz_cart_id);
            }
        }

        // Select-all shows as on only when every row is selected and there is at least one row, so
        // an empty cart never shows it as on.
        if (list == numSelect && numSelect != 0) {
            imgSelectAll.setBackgroundResource(R.drawable.icon_selected);
            tvSelectAll.setText("取消");
            isAllSelect = true;
        } else {
            imgSelectAll.setBackgroundResource(R.drawable.icon_select);
            tvSelectAll.setText("全选");
            isAllSelect = false;
        }
        tvConfirm.setText("结算（" + num + "）");

        // The total is not computed here. The selected ids go to the server as type 7, and the
        // footer amounts change when that response arrives. Only biz_cart_ids is sent, and no
        // progress dialog is shown.
        openUrl(Cons.URL.BASE + "/cart/cart_computed",
                new RequestParams(
                        new String[]{"biz_cart_ids"},
                        new String[]{array.toString()}
                ), 7);

    }

    //统算金额
    @Deprecated
    private void calculateMoney() {
        // Local variant of the total: each selected row adds ticket_sale_price times
        // ticket_lock_num. For example, price 25.5 at quantity 2 adds 51.0. It also updates the
        // same select-all state and count label as calculateMoneyV2.
        numSelect = 0;
        int list = Bean.data.size();
        float money = 0.0f;
        int num = 0;
        for (int i = 0; i < Bean.data.size(); i++) {
            if (Bean.data.get(i).is_select) {
                money += (Float.valueOf(Bean.data.get(i).ticket_sale_price) * Integer.valueOf(Bean.data.get(i).ticket_lock_num));
                num += Integer.valueOf(Bean.data.get(i).ticket_lock_num);
                numSelect++;
            }
        }

        if (list == numSelect && numSelect != 0) {
            imgSelectAll.setBackgroundResource(R.drawable.icon_selected);
            tvSelectAll.setText("取消");
            isAllSelect = true;
        } else {
            imgSelectAll.setBackgroundResource(R.drawable.icon_select);
            tvSelectAll.setText("全选");
            isAllSelect = false;
        }
        tvConfirm.setText("结算（" + num + "）");
        tvMoney.setText("合计："+getString(R.string.text_rmb)+ FormatFloat.m2(money));

    }

    /**
     * Binds each dataTicket map into item_shopcar. Selection and quantity come from Bean.data at
     * the same position, and every change goes back through the activity's calculateMoneyV2 and
     * openUrl.
     */
    public class ShopCarAdapter extends UltimateRecycleAdapter {
        /**
         * numMax starts at 999, but convert overwrites it with the stock of the row being bound.
         * numMin is the one-unit floor used by the reduce button.
         */
        private int numMax = 999;
        private int numMin = 1;

        public ShopCarAdapter(Context mContext, List list, int res) {
            super(mContext, list, res);
        }



        @Override
        protected void convert(Object item, UltimateRecycleHolder holder, final int position) {
            //自定义添加间距
            if(position!=0){
                // Every row except the first gets a 10dp top margin to space the rows apart.
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.lin_cart);
                RecyclerView.LayoutParams r = (RecyclerView.LayoutParams)linearLayout.getLayoutParams();
                r.topMargin = (int) ScreenInfo.dip2Px(10);
                linearLayout.setLayoutParams(r);
            }


            final Map map = (Map) item;
            holder.setText(R.id.tv_money, getString(R.string.text_rmb)+map.get("ticket_sale_price"));
            holder.setText(R.id.et_num, Bean.data.get(position).ticket_lock_num);

            ImageUtils.showUrlImage(getApplicationContext(),"1",
                    map.get("ticket_image").toString(),(MyNiceImageView)holder.getView(R.id.img));
            // ticket_type selects the layout. Type 1 shows name and use date. Type 2 adds site and
            // session name. Type 3 shows scene and ticket name, the stay dates, and the number of
            // nights.
            if (Bean.data.get(position).ticket_type.equals("1")) {//普通门票
                holder.setText(R.id.tv_name, map.get("ticket_name"));
                holder.setVisibility(R.id.tv_site, View.GONE);
                holder.setVisibility(R.id.tv_sess, View.GONE);
                holder.setText(R.id.tv_date, "使用日期："+ TimeToDate.getDateStrToDateStr(map.get("ticket_check_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

            } else if (Bean.data.get(position).ticket_type.equals("2")) {//分时门票
                holder.setText(R.id.tv_name, map.get("ticket_name"));
                holder.setVisibility(R.id.tv_site, View.VISIBLE);
                holder.setText(R.id.tv_site, Bean.data.get(position).site_name);
                holder.setVisibility(R.id.tv_sess, View.VISIBLE);
                holder.setText(R.id.tv_sess, "场次名称："+Bean.data.get(position).sess_name);
                holder.setText(R.id.tv_date, "使用日期："+TimeToDate.getDateStrToDateStr(map.get("ticket_check_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            } else if (Bean.data.get(position).ticket_type.equals("3")) {//客房
                holder.setVisibility(R.id.tv_site, View.GONE);
                holder.setVisibility(R.id.tv_sess, View.VISIBLE);
                String start_date = Bean.data.get(position).start_date + "";
                if (!start_date.equals("null")) {
                    // Nights are the day difference between start_date and end_date, both parsed
                    // as yyyy-MM-dd. The line is hidden when start_date is null.
                    holder.setText(R.id.tv_sess, String.format("共住%s晚",
                            TimeToDate.differentDays(TimeToDate.getStringToDate(Bean.data.get(position).start_date, "yyyy-MM-dd")
                                    , TimeToDate.getStringToDate(Bean.data.get(position).end_date, "yyyy-MM-dd"))));
                } else {
                    holder.setVisibility(R.id.tv_sess, View.GONE);
                }
                holder.setText(R.id.tv_name, map.get("scene_name") + "(" +map.get("ticket_name") + ")");
                holder.setText(R.id.tv_date, "入住日期："+Bean.data.get(position).start_date + "~" +
                        Bean.data.get(position).end_date);
            }

            // Overwritten on every bind, so after a scroll it holds the stock of whichever row was
            // bound last.
            numMax = Integer.valueOf(Bean.data.get(position).ticket_remain_num);
            if (Bean.data.get(position).is_select) {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
            } else {
                holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
            }
            holder.setOnClickListener(R.id.img_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this row's flag, then rebinds and recalculates, which also
                    // updates select-all.
                    if (Bean.data.get(position).is_select) {//取消选中
                        holder.setBackgroundResource(R.id.img_select, R.drawable.icon_select);
                        Bean.data.get(position).is_select = false;
                    } else if (!Bean.data.get(position).is_select) {
                        Bean.data.get(position).is_select = true;
                        holder.setBackgroundResource(R.id.img_select, R.drawable.icon_selected);
                    }
                    notifyDataSetChanged();
                    calculateMoneyV2();
                }
            });

            // A quantity equal to numMax shows the plus button in its limit state. The click
            // handler checks the tapped row's own stock before sending an add: by then numMax
            // holds the stock of the row bound last.
            if (Integer.valueOf(Bean.data.get(position).ticket_lock_num) == numMax) {//加1
                holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
            } else {
                holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);
            }
            holder.setOnClickListener(R.id.img_plus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ButtonUtils.isFastDoubleClick(v.getId())){
                        // Blocks the add when the row's quantity already equals its
                        // ticket_remain_num, and shows the maximum-reached toast.
                        if (Bean.data.get(position).ticket_lock_num == Bean.data.get(position).ticket_remain_num) {
                            holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus);
                            ToastTool.showToast(getContext(), getString(R.string.text_order_max));
                        } else {
                            // ticket_list is a one-element JSON array that adds 1 unit of this
                            // biz_ticket_id. The dates are included when the row's map text
                            // contains start_date.
                            JSONArray data = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("biz_ticket_id",map.get("biz_ticket_id"));
                                jsonObject.put("ticket_lock_num",1);
                                if(dataTicket.get(position).toString().contains("start_date")){
                                    jsonObject.put("start_date",map.get("start_date"));
                                    jsonObject.put("end_date",map.get("end_date"));
                                }
                                data.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(Bean.data.get(position).toString().contains("start_date")){
                                openUrl(Cons.URL.BASE + "/cart/add",
                                        new RequestParams(
                                                new String[]{"sign", "nonce_str", "token", "ticket_list"},
                                                new String[]{NonceStr.getSign(), NonceStr.getNonceStr(),getToken(), data.toString()}
                                        ), 2, position);
                            }else{
                                openUrl(Cons.URL.BASE + "/cart/add",
                                        new RequestParams(
                                                new String[]{"sign", "nonce_str", "token", "ticket_list"},
                                                new String[]{NonceStr.getSign(), NonceStr.getNonceStr(),getToken(), data.toString()}
                                        ), 2,position);

                            }
                            calculateMoneyV2();
                        }
                        holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
                        // Whether or not the add was sent, the tapped row becomes selected and the
                        // footer is recalculated.
                        Bean.data.get(position).is_select = true;
                        calculateMoneyV2();
                        notifyDataSetChanged();
                    }

                }
            });
            // A quantity of 1 shows the reduce button in its limit state.
            if (Integer.valueOf(Bean.data.get(position).ticket_lock_num) == numMin) {//减
                holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);
            } else {
                holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce_light);
            }
            holder.setOnClickListener(R.id.img_reduce, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ButtonUtils.isFastDoubleClick(v.getId())){
                        // Above the minimum, one unit is removed on the server as type 3 with the
                        // position as extra. At the minimum only the toast appears.
                        if (Integer.valueOf(Bean.data.get(position).ticket_lock_num) > numMin) {
                            openUrl(Cons.URL.BASE + "/cart/delete",
                                    new RequestParams(
                                            new String[]{"sign", "nonce_str", "token", "biz_cart_id", "biz_ticket_id", "delete_num"},
                                            new String[]{NonceStr.getSign(), NonceStr.getNonceStr(),
                                                    getToken(), map.get("biz_cart_id").toString(),map.get("biz_ticket_id").toString(),1 + ""}
                                    ), 3,position);
                        } else if (Integer.valueOf(Bean.data.get(position).ticket_lock_num) == numMin) {
                            holder.setBackgroundResource(R.id.img_reduce, R.drawable.icon_shopcar_reduce);

                            ToastTool.showToast(getContext(), numMin + "张起售");
                        }
                        holder.setBackgroundResource(R.id.img_plus, R.drawable.icon_shopcar_plus_light);

                        // As with plus, the tapped row is selected and the footer is recalculated
                        // even when nothing was sent.
                        Bean.data.get(position).is_select = true;
                        calculateMoneyV2();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Resets the footer before the reload, because a new load starts with every row
        // unselected.
        setRestart();
        OpenUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 reloads the cart. Other results leave the list and the selections as
        // they were.
        if (resultCode == 1) {
            setRestart();
            OpenUrl();
        }
    }

    /**
     * Resets the counters and footer texts only. Row flags in Bean are not touched here; the
     * reload that follows replaces Bean.
     */
    private void setRestart() {
        isAllSelect = false;
        numSelect = 0;
        nullHave = false;
        tvSelectAll.setText("全选");
        imgSelectAll.setBackgroundResource(R.drawable.icon_select);
        tvConfirm.setText("结算（0）");
        tvMoney.setText("合计："+getString(R.string.text_rmb)+ "0.00");
    }
}
