/*
 * Feedback form where the user picks a feedback type fetched from the server, enters a phone
 * number and up to 100 characters of text, and submits them. onClick sends both requests, and
 * onConnComplete routes the replies by request code: code 1 carries the type list into dialog 1,
 * code 2 confirms submission and moves to MyFeedbackFrag. The type dialog's click listener fills
 * typeID and the type label, and the submit checks rely on that label.
 */
package com.solmeza.flyinghorse.person;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.RegularUtil;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.NonceStr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedbackFrag extends UltimateNetFrag implements View.OnClickListener {
    private EditText etContent;
    private TextView tvType;
    private EditText etTel;
    private TextView tvTel;
    /**
     * Prefilled phone number read from the app_info preferences when the fragment object is
     * created.
     */
    private String phone = UltimatePreferenceHelper.get("app_info", new String[]{"s_member_phone"}).get("s_member_phone").toString();
    /**
     * Server id of the chosen type; it is set only together with tvType's text, so a non-empty
     * label means an id was chosen.
     */
    private String typeID;

    @Override
    protected int setContentView() {
        return R.layout.frag_message_consulatation;
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... obj) {
        switch (requestCode) {
            case 1:
                // An empty type list gives a toast instead of an empty dialog; the raw reply is
                // passed as the dialog's object for onCreateDialog to parse.
                if (JsonFormat.formatArray(result).size() > 0) {
                    showDialog(1, null, result);
                } else {
                    toast("暂无意见类型");
                }
                break;
            case 2:
                toast("提交成功");
                replaceFragment(new MyFeedbackFrag(), true);
                break;
        }
        // Runs after either reply, closing the progress dialog opened in onClick.
        dismissProgressDialog();
    }

    @Override
    public void onRightClickListener() {
        super.onRightClickListener();
        // The right title button leads to MyFeedbackFrag, the same screen shown after a successful
        // submit.
        replaceFragment(new MyFeedbackFrag(), true);
    }

    @Override
    protected void initView() {
        tvTel = ((TextView) findViewById(R.id.tv_tel));
        tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvTel.getPaint().setAntiAlias(true);//抗锯齿
        etTel=(EditText)findViewById(R.id.et_tel);
        etTel.setText(phone);
        tvType = ((TextView) findViewById(R.id.tv_type));
        tvType.setHint("意见类型");
        etContent = ((EditText) findViewById(R.id.et_content));
        etContent.setHint("请留下您的宝贵意见");
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {//监听键盘事件，监听到输入结束时隐藏键盘
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent e) {
                // Done from the soft keyboard or a hardware Enter key hides the keyboard and
                // consumes the event; other actions return false to keep default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 37 characters show as 37/100字.
                setText(R.id.tv_words_num, s.length() + "/100字");
                // The counter and this toast warn while typing; longer text is blocked at submit.
                if (s.length() > 100) {
                    toast("输入超长");
                }
            }
        });
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("意见反馈");
        setFlexRightText("我的反馈");
        setViewVisible(R.id.lin_custom_service, View.GONE);
        setViewVisible(R.id.lin_tel, View.VISIBLE);
        setLinViewVisible(View.GONE);
        setOnClick(this, R.id.lin_type, R.id.tv_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_type:
                showProgressDialog(getActivity());
                // The type list is fetched each time the row is tapped; its reply arrives as code
                // 1.
                openUrl(Cons.URL.BASE + "/feedback/type", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
                break;
            case R.id.tv_submit:
                // Checks run in order and stop at the first failure: type, phone, text, then
                // length.
                if (tvType.getText().toString().equals("")) {
                    toast("请选择您要反馈的意见类型");
                    return;
                }
                if (etTel.getText().toString().equals("") || !RegularUtil.isValidMobile(etTel.getText().toString())) {
                    toast("请填写正确的手机号");
                    return;
                }
                if (etContent.getText().toString().equals("")) {
                    toast("请输入您要反馈的意见");
                    return;
                }
                if (etContent.getText().length() > 100) {
                    toast("输入超长");
                    return;
                }
                showProgressDialog(getActivity());
                // Sends sign and nonce_str from NonceStr with the token, chosen type id, text and
                // phone; the reply arrives as code 2.
                openUrl(Cons.URL.BASE +
                                "/feedback/add",
                        1,
                        new RequestParams(new String[]{"sign", "nonce_str", "token", "sys_fd_type_id", "sys_fd_content", "mobile"},
                                new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getSessId(), typeID, etContent.getText().toString(), etTel.getText().toString()}), 2);
                break;

        }
    }

    @Override
    protected AlertDialog onCreateDialog(int dialogId, Bundle bundle, Object obj) {
        switch (dialogId) {
            case 1:
                String[] as = {"sys_fd_type_title", "sys_fd_type_id"};
                // Parses the reply passed through showDialog into rows of title and id; titles
                // fill the list and the rows go along as the tag so the click listener can map a
                // position back to its id.
                List<Map<String, Object>> hotelTypes = JsonFormat.formatArray(obj, as);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < hotelTypes.size(); i++) {
                    list.add(hotelTypes.get(i).get("sys_fd_type_title").toString());
                }
                return new ItemAlertDialog(getActivity())
                        .setOnItemAlertClickListener(new OnTypeClickListener())
                        .setItems(list)
                        .setTag(hotelTypes)
                        .build().create();
        }
        return super.onCreateDialog(dialogId, bundle, obj);
    }

    private class OnTypeClickListener implements ItemAlertDialog.OnItemAlertClickListener {
        @Override
        public void OnItemAlertClick(List<String> items, int position, Object objTag) {
            // The item position matches the row in the tag, since both come from the same loop;
            // the id is turned into a string for the submit request.
            typeID = ((List<Map<String, Object>>) objTag).get(position).get("sys_fd_type_id") + "";
            tvType.setText(items.get(position));
        }
    }
}
