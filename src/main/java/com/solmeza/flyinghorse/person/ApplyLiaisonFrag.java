/*
 * Adds a new department contact or edits an existing one. initEvent fills the three fields and the
 * default flag from the fragment arguments, then attaches watchers that keep trimmed copies of the
 * text in the string fields. initEvent uses the views bound in initView, so those must be found
 * first. On submit, onClick checks the copies and posts them with the signing values and session
 * token. It posts to the add endpoint when no id is known, and to the update endpoint otherwise.
 * onConnComplete reports the outcome back through setResult.
 */
package com.solmeza.flyinghorse.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.view.dialog.ParamAlertDialog;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.NonceStr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: {@link ApplyLiaisonFrag}
 */
public class ApplyLiaisonFrag extends UltimateNetFrag implements View.OnClickListener{

    EditText etUserName, etDeptName, etMobile;
    ImageView iVDefault;

    /**
     * Empty or "0" means the submit creates a new contact; any other value is appended to the
     * update URL.
     */
    String liaisonId = "";
    /**
     * Sent as "1" when true and "0" when false; only the image toggle changes it after start-up.
     */
    boolean isDefault = false;
    /**
     * These copies, not the EditText contents, are what submit checks and sends; the watchers
     * below keep them trimmed.
     */
    String userName = "", deptName = "", mobile = "";


    @Override
    protected int setContentView() {
        return R.layout.frag_liaison_edit;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // An absent argument falls back to an empty string, or to false for the default flag.
        // s_is_default counts only when its text is exactly "1", so "0" or any other text leaves
        // it false.
        Map<String, Object> map = getArgument(new String[]{"s_liaison_id", "s_user_name", "s_dept_name", "s_mobile", "s_is_default"});
        liaisonId = map.containsKey("s_liaison_id") ? String.valueOf(map.get("s_liaison_id")) : "";
        userName = map.containsKey("s_user_name") ? String.valueOf(map.get("s_user_name")) : "";
        deptName = map.containsKey("s_dept_name") ? String.valueOf(map.get("s_dept_name")) : "";
        mobile = map.containsKey("s_mobile") ? String.valueOf(map.get("s_mobile")) : "";
        isDefault = map.containsKey("s_is_default") ? "1".equals(String.valueOf(map.get("s_is_default"))) : false;

        // The watchers are attached only after these calls, so this setText does not pass through
        // them; the string fields already hold the same values.
        etUserName.setText(userName);
        etMobile.setText(mobile);
        etDeptName.setText(deptName);
        iVDefault.setBackgroundResource(isDefault  ? R.drawable.icon_selected : R.drawable.icon_select );
        // A contact that arrives as the default gets a disabled toggle, and Android delivers no
        // click to a disabled view; a non-default contact can be switched on and off.
        iVDefault.setEnabled(!isDefault);

        setOnClick(this, new int[]{R.id.tv_submit, R.id.img_default});
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input made only of spaces counts as empty at submit.
                userName = s.toString().trim();
            }
        });

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mobile = s.toString().trim();
            }
        });

        etDeptName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                deptName = s.toString().trim();
            }
        });

    }

    @Override
    public void onLeftClickListener() {
        // The listener ignores which, so every click the dialog reports pops this fragment off the
        // back stack.
        final ParamAlertDialog paramAlertDialog = new ParamAlertDialog(getActivity())
                .setTitle("是否退出当前编辑?")
                .setOnParamAlertClickListener(new ParamAlertDialog.OnParamAlertClickListener() {
                @Override
                public void OnParamAlertClick(DialogInterface dialog, Object obj, int which) {
                        popBackStack();
                }
        });
        showDialog(2, paramAlertDialog);
    }

    @Override
    protected void initView() {
        setFlexTitle("部门信息");
        setFlexLeftText("取消");
        setOnFlexibleClickListener();
        etUserName = (EditText) findViewById(R.id.et_username);
        etDeptName = (EditText) findViewById(R.id.et_dept);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        iVDefault = (ImageView) findViewById(R.id.img_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit: {
                // All three values are required; a missing one shows a toast and sends nothing.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(deptName)) {
                    toast("请填写相关内容");
                    return;
                }
                // aK and aV are parallel lists: each key's value sits at the same index in the
                // other list, and both become arrays in the same order for RequestParams.
                List<String> aK = new ArrayList<String>(), aV = new ArrayList<String>();
                aK.add("sign");
                aV.add(NonceStr.getSign());

                aK.add("nonce_str");
                aV.add(NonceStr.getNonceStr());

                aK.add("token");
                aV.add(getSessId());

                aK.add("user_name");
                aV.add(userName);

                aK.add("dept_name");
                aV.add(deptName);

                aK.add("mobile");
                aV.add(mobile);

                aK.add("is_default");
                aV.add(isDefault ? "1" : "0");

                // The progress dialog is closed in onConnComplete.
                showProgressDialog(getActivity());

                String[] key = aK.toArray(new String[aK.size()]);
                String[] value = aV.toArray(new String[aV.size()]);
                // Example: liaisonId "0" goes to /liaison/add, while "12" goes to
                // /liaison/update/12 with the same parameters.
                if (TextUtils.isEmpty(liaisonId) || "0".equals(liaisonId)) {//添加
                    openUrl(Cons.URL.BASE + "/liaison/add", new RequestParams(key, value), 3, new Object[0]);
                } else {
                    openUrl(Cons.URL.BASE + "/liaison/update/" + liaisonId, new RequestParams(key, value), 3, new Object[0]);
                }
            }
            break;
            case R.id.img_default: {
                // The flip only redraws the icon; the new value is sent at the next submit.
                isDefault = !isDefault;
                iVDefault.setBackgroundResource(isDefault ? R.drawable.icon_selected : R.drawable.icon_select);
            }
            break;
        }
    }

    /**
     * Nothing is loaded when the page opens; the only requests come from the submit button.
     */
    @Override
    public void openUrl() {

    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... obj) {
        // The reply body is not read. Every completed call shows the success toast, passes
        // RESULT_OK back and closes the progress dialog, and the fragment stays open.
        Toast.makeText(getContext(), "提交成功", Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK);
        dismissProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
