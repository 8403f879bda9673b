/*
 * A form for sending a consultation message: the user picks a question type fetched from the
 * server, types the text and submits it. Tapping the type row requests the type list, and a
 * non-empty reply opens dialog 1. OnTypeClickListener stores the chosen type's id in typeID and
 * shows its name in tvType. Submit checks that a type is chosen and that the content is present
 * and within 100 characters. It then posts the content with sign, nonce, token and typeID.
 * onConnComplete handles both replies by request id and opens MyLeaveWordsFrag once a submission
 * succeeds.
 */
package com.solmeza.flyinghorse.service;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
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
import com.bellebex.ultimatefram.view.dialog.ItemAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.NonceStr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageConsultationFrag extends UltimateNetFrag implements View.OnClickListener {

    private TextView tvTel;
    private TextView tvType;
    private EditText etContent;
    private String typeID;

    @Override
    public void onConnComplete(String result, int requestId, Object... params) {
        // Request ids match the last argument given to openUrl in onClick: 1 is the type list and
        // 2 is the submission.
        switch (requestId) {
            case 1:
                List<String> list = JsonFormat.formatArray(result);
                if (list.size() > 0) {
                    // The raw result string is passed as the dialog tag; onCreateDialog parses it
                    // again into name/id maps.
                    showDialog(1, null, result);
                } else {
                    toast("暂无留言类型");
                }
                break;
            case 2:
                toast("提交成功");
                replaceFragment(new MyLeaveWordsFrag(), true);
                break;
        }
        // Runs after every request id, so the progress dialog shown in onClick is closed whichever
        // reply arrives.
        dismissProgressDialog();
    }

    @Override
    protected void initView() {
        tvTel = (TextView) findViewById(R.id.tv_tel);
        // Paint.setFlags replaces all existing flags with the underline flag alone, which is why
        // anti-aliasing is switched back on next.
        tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTel.getPaint().setAntiAlias(true);

        tvType = (TextView) findViewById(R.id.tv_type);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's Done action and an Enter key event; event is null
                // for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the action, so the editor does not also apply its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter and this toast warn while typing. Longer text is not cut here but
                // is blocked at submit.
                setText(R.id.tv_words_num, s.length() + "/100字");
                if (s.length() > 100) {
                    toast("输入超长");
                }
            }
        });
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexRightText("我的留言");
        setOnFlexibleClickListener();
        setFlexTitle("留言咨询");
        // The phone row starts hidden, although tv_tel still gets a click handler below.
        setViewVisible(R.id.lin_tel, View.GONE);
        // A single listener serves all three views, and onClick tells them apart by view id.
        setOnClick(this, R.id.lin_type, R.id.tv_submit, R.id.tv_tel);
    }

    @Override
    public void onRightClickListener() {
        super.onRightClickListener();
        // The right-hand bar text opens the list of the user's own messages, the same screen shown
        // after a successful submit.
        replaceFragment(new MyLeaveWordsFrag(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_type:
                showProgressDialog(getActivity());
                openUrl(Cons.URL.BASE + "/customer/type", 0, new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 1);
                break;
            case R.id.tv_submit:
                // The label and typeID are set together in OnTypeClickListener, so a non-empty
                // label means a type id has been stored.
                if (tvType.getText().toString().equals("")) {
                    toast("请选择您要咨询的问题类型");
                } else if (etContent.getText().toString().equals("")) {
                    toast("请输入您要咨询的内容");
                } else if (etContent.getText().length() > 100) {
                    toast("输入超长");
                } else {
                    showProgressDialog(getActivity());
                    openUrl(Cons.URL.BASE + "/customer/add", 1, new RequestParams(new String[]{"sign", "nonce_str", "token", "customer_consult_type_id", "content"},
                            new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getSessId(), typeID, etContent.getText().toString()}), 2);
                }
                break;
            case R.id.tv_tel:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with this fixed number filled in and does not
                // place the call.
                Uri data = Uri.parse("tel:" + "400-000-0000");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_message_consulatation;
    }

    @Override
    protected AlertDialog onCreateDialog(int id, Bundle args, Object tag) {
        switch (id) {
            case 1:
                // tag is the JSON string from onConnComplete; each name becomes a dialog item,
                // while the map list goes along as the dialog tag so item positions line up with
                // the parsed entries.
                List<Map<String, Object>> formatArray = JsonFormat.formatArray(tag, new String[]{"name", "customer_consult_type_id"});
                List<String> arrayList = new ArrayList<>();
                for (int i = 0; i < formatArray.size(); i++) {
                    arrayList.add(formatArray.get(i).get("name").toString());
                }
                return new ItemAlertDialog(getActivity()).setOnItemAlertClickListener(new OnTypeClickListener()).setItems(arrayList).setTag(formatArray).build().create();
            default:
                // Any other dialog id falls through to the base class.
                return super.onCreateDialog(id, args, tag);
        }
    }

    private class OnTypeClickListener implements ItemAlertDialog.OnItemAlertClickListener {

        @Override
        public void OnItemAlertClick(List<String> data, int position, Object tag) {
            // position indexes both the label list and the tag list, which were built in the same
            // order; the "" + turns whatever type the id parsed as into a string.
            typeID = "" + ((Map<String, Object>) ((List<Object>) tag).get(position)).get("customer_consult_type_id");
            tvType.setText(data.get(position));
        }
    }
}
