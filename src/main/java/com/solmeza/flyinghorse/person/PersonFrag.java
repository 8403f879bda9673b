/*
 * Personal-center screen: it loads the signed-in member's profile and order counts from the server
 * and sends each tapped row to another page. openUrlMe and openUrlNum post the session token with
 * tags 0 and 1. onConnComplete switches on that tag: tag 1 updates the three count badges, and any
 * other tag is parsed as a profile reply. The profile branch fills the name, portrait and club row
 * and stores phone and member type in the "app_info" preferences. Requests go out when the page
 * becomes visible, on resume while logged in, and on pull-to-refresh.
 */
package com.solmeza.flyinghorse.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.RoundedImageView;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.util.CommonTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFrag extends UltimateNetFrag implements View.OnClickListener, OnRefreshListener {

    /**
     * Glide loads the profile picture into this view in the profile branch of onConnComplete; it
     * is bound in initView.
     */
    private RoundedImageView ivPortrait;
    /**
     * onResume writes the login prompt into this view when logged out, while profile replies set
     * the same view through setText by id.
     */
    private TextView tvName;

    @Override
    protected int setContentView() {
        return R.layout.frag_person;
    }

    /**
     * 获取个人信息
     */
    public void openUrlMe() {
        // Only a real token sends the request: it must not be empty, the literal text "null", or
        // the app's placeholder-token string resource, so a logged-out user makes no call.
        if (!this.getSessId().equals("") &&
                !this.getSessId().equals("null") &&
                !this.getSessId().equals(getString(R.string.text_null_token))) {
            // Tag 0 has no case of its own, so the reply falls into the default branch of
            // onConnComplete, which parses the profile fields.
            openUrl(Cons.URL.BASE + "/member/index", 0,
                    new RequestParams(new String[]{"token"}, new String[]{this.getSessId()}));
        }
    }

    /**
     * 获取待付款、待出行、已完成数量
     */
    public void openUrlNum() {
        if (!this.getSessId().equals("") &&
                !this.getSessId().equals("null") &&
                !this.getSessId().equals(getString(R.string.text_null_token))) {
            // Tag 1 routes the reply to the order-count branch of onConnComplete.
            openUrl(Cons.URL.BASE + "/member/my_order_num", 1,
                    new RequestParams(new String[]{"token"}, new String[]{this.getSessId()}), 1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The check runs only when the page turns visible, not when it is hidden; each time a
        // logged-out user reaches this page, the login screen is opened again.
        if (isVisibleToUser) {
            if (!this.getSessId().equals("") &&
                    !this.getSessId().equals("null") &&
                    !this.getSessId().equals(getString(R.string.text_null_token))) {
                this.openUrlMe();
                this.openUrlNum();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This uses getIsLogin rather than the token test used elsewhere; when logged out, only
        // the name label changes, and tapping it (see onClick) opens login.
        if (this.getIsLogin()) {
            this.openUrlMe();
            this.openUrlNum();
        } else {
            tvName.setText("立即登录");
        }
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected void initView() {
        // The mode is set on the hosting activity's window, so it lasts beyond this fragment;
        // SettingFrag and UserAgreementActivity set it back to hidden.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getFlexibleBar().setVisibility(View.GONE);
        // An id listed here does something only if onClick's switch has a matching case.
        setOnClick(this,
                new int[]{R.id.tv_name, R.id.lin_my_ticket, R.id.lin_ticket, R.id.lin_order, R.id.img_setting, R.id.lin_feedback, R.id.lin_share,
                        R.id.lin_my_data, R.id.lin_my_travel_notes, R.id.lin_my_dynamic, R.id.rl_wait_pay, R.id.lin_refund, R.id.rl_wait_use, R.id.rl_completed
                ,R.id.lin_privacy,R.id.lin_my_qrcode,R.id.lin_my_ticket_fl,R.id.lin_my_horse_member});

        ivPortrait = (RoundedImageView) findViewById(R.id.iv_portrait);
        tvName = (TextView) findViewById(R.id.tv_name);
        ((CompatPtrFrame) findViewById(R.id.ptr_refresh)).addOnRefreshListener(this);
    }

    @Override
    public void onConnComplete(String result, int what, Object... args) {
        // The progress dialog is closed first, whatever the tag.
        dismissProgressDialog();
        switch (what) {
            default: {
                // 解析个人信息
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"member_phone", "mid", "name", "member_profile_image",
                        "member_nickname", "member_sex", "member_birthday", "member_type", "booking_info"});
                // A null or empty map means no listed field could be read, and the screen keeps
                // whatever it showed before.
                if (map != null && !map.isEmpty()) {
                    // Prefixing with "" turns the value into text, so the phone is stored only
                    // when it is neither empty nor the text "null".
                    if (!map.get("member_phone").toString().equals("") && !("" + map.get("member_phone")).equals("null")) {
                        editPreference("app_info", new String[]{"s_member_phone"}, new Object[]{map.get("member_phone").toString()});
                    }
                    // An empty or "null" nickname shows the anonymous-user label instead.
                    if (map.get("member_nickname").toString().equals("") || ("" + map.get("member_nickname")).equals("null")) {
                        setText(R.id.tv_name, "匿名用户");
                    } else {
                        setText(R.id.tv_name, map.get("member_nickname"));
                    }

                    // SettingFrag reads this s_member_type and shows its liaison row only when the
                    // value is "2".
                    editPreference("app_info", new String[]{"s_member_type"}, new Object[]{map.get("member_type").toString()});

                    // 展示个人信息
                    Glide.with(getApplicationContext()).load(map.get("member_profile_image").toString())
                            .error(getDrawable(R.drawable.icon_head)).into(ivPortrait);

                    // The JSON kind decides the club row: an object such as {"id":5} shows it and
                    // an array such as [] hides it; null or any other type leaves its visibility
                    // unchanged.
                    Object booking_info = map.get("booking_info");
                    if (booking_info != null) {
                        if (booking_info instanceof JSONObject) {//根据集合是JSONObject还是JSONArray判断是否有预约信息
                            setViewVisible(R.id.lin_my_horse_member, View.VISIBLE);
                        }
                        if (booking_info instanceof JSONArray) {
                            setViewVisible(R.id.lin_my_horse_member, View.GONE);
                        }
                    }

                }
                break;
            }
            case 1: {
                //获取待付款、待出行、已完成数量
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"stay_pay", "stay_use", "done"});
                // With nothing parsed, the badges keep their previous state.
                if (map == null || map.isEmpty()) {
                    break;
                }
                // Integer.valueOf parses the count text, and a non-numeric value throws
                // NumberFormatException. For example, "3" shows the badge with "3", while "0"
                // hides it with INVISIBLE, which keeps its layout space.
                if (Integer.valueOf(map.get("stay_pay").toString()) > 0) {//待付款数量
                    setViewVisible(R.id.tv_wait_pay, View.VISIBLE);
                    // 展示数量
                    setText(R.id.tv_wait_pay, map.get("stay_pay").toString());
                } else {
                    setViewVisible(R.id.tv_wait_pay, View.INVISIBLE);
                }
                if (Integer.valueOf(map.get("stay_use").toString()) > 0) {//待出行数量
                    setViewVisible(R.id.tv_wait_use, View.VISIBLE);
                    // 展示数量
                    setText(R.id.tv_wait_use, map.get("stay_use").toString());
                } else {
                    setViewVisible(R.id.tv_wait_use, View.INVISIBLE);
                }
                if (Integer.valueOf(map.get("done").toString()) > 0) {//已完成数量
                    setViewVisible(R.id.tv_completed, View.VISIBLE);
                    // 展示数量
                    setText(R.id.tv_completed, map.get("done").toString());
                } else {
                    setViewVisible(R.id.tv_completed, View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base URL is picked on every tap: the test base for debug builds and the official
        // base otherwise. Only the web-page rows use it.
        String onlineBase = "";
        if (CommonTool.isDebugVersion(getActivity()))
            onlineBase = Cons.URL.TEST_;
        else
            onlineBase = Cons.URL.OFFICIAL_;
        switch (view.getId()) {
            case R.id.tv_name:
                // A tap on the name while logged in does nothing.
                if (!getIsLogin()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // 我的票券
            case R.id.lin_my_ticket: {
                // The helper passes the fragment class to PersonActivity under
                // "ultimate_jump_class", together with the "key_ultimate_frag_jump" marker.
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyCouponsFrag.class}, false);
                break;
            }
            //返利券
            case R.id.lin_my_ticket_fl: {
                String openUrl = "";
                Bundle bundle = new Bundle();
                // The URL is built as base + path + "?" + Math.random(), for example base +
                // TICKET_FL + "?0.4173". The random query makes every load a new URL, so a cached
                // copy of the page is not reused.
                openUrl = new StringBuffer().append(onlineBase).append(Cons.URL.TICKET_FL).append("?").append(Math.random()).toString();
                bundle.putString("url", openUrl);
                bundle.putString("title", "我的返利券");
                // AdActivity receives the flags b_remote and b_head. b_head is false only for the
                // rebate and club pages; the QR page omits it, and the privacy page omits both.
                bundle.putBoolean("b_remote", true);
                bundle.putBoolean("b_head", false);
                Intent intent1 = new Intent();
                intent1.putExtras(bundle);
                intent1.setClass(getActivity(), AdActivity.class);
                startActivity(intent1);
                break;
            }
            // 我的二维码
            case R.id.lin_my_qrcode: {
                String openUrl = "";
                Bundle bundle = new Bundle();
                // Same URL and cache-busting scheme as the rebate page, with the QRCODE path.
                openUrl = new StringBuffer().append(onlineBase).append(Cons.URL.QRCODE).append("?").append(Math.random()).toString();
                bundle.putString("url", openUrl);
                bundle.putString("title", "我的二维码");
                bundle.putBoolean("b_remote", true);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), AdActivity.class);
                startActivity(intent);
                break;
            }
            //购票
            case R.id.lin_ticket: {
                // Unlike the other page jumps, the coupon page also gets a "status" argument of
                // "0".
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "status"},
                        new Object[]{"key_ultimate_frag_jump", CouponsFrag.class, "0"}, false);
                break;
            }
            // 订单
            case R.id.lin_order: {
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", AllOrderFrag.class}, false);
                break;
            }
            //退款
            case R.id.lin_refund: {
                // MyOrderActivity codes, taken from this switch: "0" awaiting payment, "1"
                // awaiting travel, "2" completed, "3" refund.
                MyOrderActivity.actionStart(getActivity(), "3");
                break;
            }
            //马术会所
            case R.id.lin_my_horse_member: {
                String openUrl = "";
                Bundle bundle = new Bundle();
                // The club row is visible only when the last profile reply had booking_info as a
                // JSON object.
                openUrl = new StringBuffer().append(onlineBase).append(Cons.URL.BOOKING).append("?").append(Math.random()).toString();
                bundle.putString("url", openUrl);
                bundle.putString("title", "马术会所");
                bundle.putBoolean("b_remote", true);
                bundle.putBoolean("b_head", false);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), AdActivity.class);
                startActivity(intent);
                break;
            }
            //待付款
            case R.id.rl_wait_pay: {
                MyOrderActivity.actionStart(getActivity(), "0");
                break;
            }
            //待出行
            case R.id.rl_wait_use: {
                MyOrderActivity.actionStart(getActivity(), "1");
                break;
            }
            //已完成
            case R.id.rl_completed: {
                MyOrderActivity.actionStart(getActivity(), "2");
                break;
            }
            //我的动态
            case R.id.lin_my_dynamic: {
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyDynamicFrag.class}, false);
                break;
            }
            // 我的个人资料
            case R.id.lin_my_data: {
                // This is the only page opened for a result, with request code 0. The profile is
                // fetched again anyway in onResume when the user returns logged in.
                startActivityForResult(PersonActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyDataFrag.class}, 0);
                break;
            }
            // 我的旅行笔记
            case R.id.lin_my_travel_notes: {
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", MyTravelNotesFrag.class}, false);
                break;
            }
            // 意见反馈
            case R.id.lin_feedback: {
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", FeedbackFrag.class}, false);
                break;
            }
            //隐私协议
            case R.id.lin_privacy: {
                String openUrl = "";
                Bundle bundle = new Bundle();
                // The privacy page gets no b_remote or b_head flag.
                openUrl = new StringBuffer().append(onlineBase).append(Cons.URL.PRIVACY).append("?").append(Math.random()).toString();
                bundle.putString("url", openUrl);
                bundle.putString("title", "隐私协议");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), AdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.img_setting: {
                startActivity(PersonActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", SettingFrag.class}, false);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Both requests check the token themselves, so a refresh while logged out sends nothing.
        openUrlMe();
        openUrlNum();
    }
}
