/*
 * Shows one promotion coupon, picked by the biz_pt_id argument, and lets the user claim it or go
 * and use it. openUrl fetches the detail under request code 1. onConnComplete fills the title,
 * price, limit, dates, HTML article and texts, then chooses the label of the action button. The
 * claim request is sent as code 2, and its success shows a toast and goes back through
 * onLeftClickListener. The button's text doubles as its state: the click handler compares the
 * label to decide whether to navigate or to claim.
 */
package com.solmeza.flyinghorse.person;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ImageUtils;
import com.solmeza.flyinghorse.util.TimeToDate;

import java.util.Map;

/**
 * @ClassName: {@link CouponsDetailsFrag}
 * @Package com.solmeza.flyinghorse.person
 * @Description:优惠券详情
 */

public class CouponsDetailsFrag extends UltimateNetFrag {
    private TextView tvGet;
    private WebView webview;
    private LinearLayout linGet;
    private ImageView Img;

    private boolean isGet = false;

    @Override
    protected int setContentView() {
        return R.layout.frag_coupons_details;

    }

    @Override
    public void openUrl() {
        showProgressDialog(getActivity());
        // The arguments must carry biz_pt_id; its reply is handled by the requestCode 1 branch of
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/promotion/info", 1, new RequestParams(new String[]{"token", "biz_pt_id"}, new String[]{getSessId(), getArguments().get("biz_pt_id").toString()}), 1);
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... obj) {
        if(requestCode==1){
            // pt_image, pt_stime, pt_etime, pt_article, surplus_num and is_get are read through
            // toString below, so the reply must hold each of them.
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pc_is_used", "pt_article", "pt_coupon_no", "pt_name", "biz_pt_id", "is_get", "pt_image", "pt_stime", "pt_etime", "status", "pt_discount", "pt_intro", "pt_buy_intro", "pt_use_intro", "pt_limit", "surplus_num"});
            ImageUtils.showUrlImage(getApplicationContext(), "1", map.get("pt_image").toString(), Img);
            setText(R.id.tv_title, map.get("pt_name"));
            setText(R.id.tv_price, map.get("pt_discount"));
            setText(R.id.tv_how_much_less, "(满" + map.get("pt_limit") + "可用)");
            // Each time keeps only its date part, because the text is converted from "yyyy-MM-dd
            // HH:mm:ss" to "yyyy-MM-dd".
            setText(R.id.tv_date, "有效期：" + TimeToDate.getDateStrToDateStr(map.get("pt_stime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + " ~ " + TimeToDate.getDateStrToDateStr(map.get("pt_etime").toString(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

            // An empty article loads null data into the WebView instead of the empty string.
            webview.loadData(UltimateUtils.isEmpty(map.get("pt_article").toString()) ? null : map.get("pt_article").toString(), "text/html;charset=UTF-8", null);
            // Appending "" turns a missing value into "null", so this one test skips both a null
            // value and the literal text "null" and keeps the layout's text.
            if (!(map.get("pt_intro") + "").equals("null")) {
                setText(R.id.tv_introduce, map.get("pt_intro"));
            }
            if (!(map.get("pt_buy_intro") + "").equals("null")) {
                setText(R.id.tv_buy, map.get("pt_buy_intro"));
            }
            if (!(map.get("pt_use_intro") + "").equals("null")) {
                setText(R.id.tv_use, map.get("pt_use_intro"));
            }
            // With stock left: is_get "1" shows "去使用" if the status argument is "is_get", and "领券"
            // plus lin_get otherwise. is_get "2" shows "去使用" if the pc_is_used argument is "2",
            // and "已使用" in grey otherwise. Any other is_get leaves the button unchanged.
            if (Integer.valueOf( map.get("surplus_num").toString())>0) {
                if (map.get("is_get").toString().equals("1")) {
                    if (getArguments().get("status").toString().equals("is_get")) {
                        tvGet.setText("去使用");
                        isGet = true;
                        tvGet.setBackgroundDrawable(getDrawable(R.drawable.bg_corner_5_solid_e4a766));
                    } else {
                        isGet = false;
                        tvGet.setBackgroundDrawable(getDrawable(R.drawable.bg_corner_5_solid_e4a766));
                        tvGet.setText("领券");
                        linGet.setVisibility(View.VISIBLE);
                    }
                } else if (map.get("is_get").toString().equals("2")) {
                    if (getArguments().get("pc_is_used").toString().equals("2")) {
                        tvGet.setText("去使用");
                        isGet = true;
                        tvGet.setBackgroundDrawable(getDrawable(R.drawable.bg_corner_5_solid_e4a766));
                    } else {
                        tvGet.setText("已使用");
                        isGet = false;
                        tvGet.setBackgroundDrawable(getDrawable(R.drawable.bg_corner_5_solid_cdcdcd));
                    }
                }
            } else {
                // Zero stock shows "已领完". Below zero, status "1" or "3" of the reply picks the
                // text. Every branch here ends with the grey background.
                if(Integer.valueOf( map.get("surplus_num").toString())==0){
                    tvGet.setText("已领完");
                }else {
                    if(map.get("status").toString().equals("1")){
                        tvGet.setText("未开始");
                    }else if(map.get("status").toString().equals("3")){
                        tvGet.setText("已结束");
                    }
                }

                isGet = true;
                tvGet.setBackgroundDrawable(getDrawable(R.drawable.bg_corner_5_solid_cdcdcd));
            }
        }else if(requestCode==2){
            toast("领取成功");
            onLeftClickListener();
        }
        // The progress dialog is closed whichever request code arrived.
        dismissProgressDialog();
    }

    @Override
    protected void initView() {
        setFlexTitle("优惠券详情");
        setOnFlexibleClickListener();

        webview = (WebView) findViewById(R.id.webview);
        linGet = (LinearLayout) findViewById(R.id.lin_get);
        Img = (ImageView) findViewById(R.id.img);

        tvGet = (TextView) findViewById(R.id.tv_receive);
        tvGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two labels act; "已使用", "已领完" and the other grey labels make a click
                // do nothing.
                if (tvGet.getText().toString().equals("去使用")) {
                    ArouterUriKey.Go("FeiMa://push/HomeActivityVC");
                } else if (tvGet.getText().toString().equals("领券")) {
                    // The claim reuses the biz_pt_id argument and is answered under request code
                    // 2.
                    openUrl(Cons.URL.BASE + "/promotion/add", new RequestParams(new String[]{"token", "biz_pt_id"}, new String[]{getSessId(), getArguments().get("biz_pt_id").toString()}), 2);
                }
            }
        });
    }

}
