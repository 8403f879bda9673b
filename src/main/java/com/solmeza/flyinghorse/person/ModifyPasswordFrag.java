/*
 * Lets the user change the account password through three fields: current, new and confirmation.
 * Each field has a clear icon that shows only while the field holds text, and pressing Done or
 * Enter on any field hides the soft keyboard. Submit posts all three values, with a sign, a nonce
 * string and the session token, to /member/password. When a reply arrives, onConnComplete posts
 * the success text and leaves through the left-bar handler.
 */
package com.solmeza.flyinghorse.person;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.NonceStr;

/**
 * &#x4fee;&#x6539;&#x5bc6;&#x7801;
 */
public class ModifyPasswordFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Bound to et_c_password, the current-password input.
     */
    private EditText etOldPwd;

    /**
     * Bound to et_n_password, the new-password input.
     */
    private EditText etNewPwd;

    /**
     * Bound to et_confirm_password, the confirmation input.
     */
    private EditText etPwdconfirm;

    /**
     * Clear icons, one per field; the matching TextWatcher shows an icon when its field has text
     * and hides it with GONE when the field is empty.
     */
    private IconFontTextview ictvOldClear;

    private IconFontTextview ictvNewClear;

    private IconFontTextview ictvClearConfirm;

    @Override
    public void initView() {
        etOldPwd = (EditText) findViewById(R.id.et_c_password);
        etNewPwd = (EditText) findViewById(R.id.et_n_password);
        etPwdconfirm = (EditText) findViewById(R.id.et_confirm_password);
        ictvOldClear = (IconFontTextview) findViewById(R.id.ictv_old_clear);
        ictvNewClear = (IconFontTextview) findViewById(R.id.ictv_new_clear);
        ictvClearConfirm = (IconFontTextview) findViewById(R.id.ictv_clear_confirm);

        // Only onTextChanged changes the UI; the before and after callbacks just log.
        etOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                // For example, typing one character shows the icon. Deleting the last character,
                // or tapping the icon (which calls setText("")), hides it again, because setText
                // also triggers this watcher.
                if (s.length() > 0) {
                    ictvOldClear.setVisibility(View.VISIBLE);
                } else {
                    ictvOldClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });

        etOldPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's Done action or a hardware Enter key. The event can be
                // null for IME actions, so it is checked before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the window token of the view that has focus.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the action; any other action returns false and keeps
                    // the default handling.
                    return true;
                }
                return false;
            }
        });

        // Same pattern as the current-password field, driving ictvNewClear.
        etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                if (s.length() > 0) {
                    ictvNewClear.setVisibility(View.VISIBLE);
                } else {
                    ictvNewClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });

        // Same Done or Enter handling as the current-password field.
        etNewPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Same pattern again, driving ictvClearConfirm.
        etPwdconfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                if (s.length() > 0) {
                    ictvClearConfirm.setVisibility(View.VISIBLE);
                } else {
                    ictvClearConfirm.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });

        // Same Done or Enter handling as the other two fields.
        etPwdconfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_modify_password);
        setLinViewVisible(View.GONE);
        setOnFlexibleClickListener();
        // One handler serves the submit button and the three clear icons; onClick switches on the
        // view id.
        setOnClick(this, R.id.btn_submit, R.id.ictv_old_clear, R.id.ictv_new_clear, R.id.ictv_clear_confirm);
    }

    @Override
    public void onConnComplete(String data, int id, Object... args) {
        // The reply body is not inspected: any completed request posts the success text under
        // message code 94208 and then leaves through onLeftClickListener.
        sendMessage(null, getString(R.string.text_password_change_success), null, 94208);
        onLeftClickListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // The values are read by resource id through getTextViewText rather than through the
            // EditText fields; the sign and nonce come from NonceStr and the token from the
            // session.
            openUrl(Cons.URL.BASE + "/member/password", new RequestParams(new String[]{"sign", "nonce_str", "token", "old_password", "password", "confirm_password"},
                                    new String[]{NonceStr.getSign(), NonceStr.getNonceStr(), getSessId(), getTextViewText(R.id.et_c_password), getTextViewText(R.id.et_n_password),
                                            getTextViewText(R.id.et_confirm_password)}));
            break;

            //点击等于叉叉的时候 表示要清空当前的文本框
        case R.id.ictv_old_clear:
            etOldPwd.setText("");
            break;

        case R.id.ictv_new_clear:
            etNewPwd.setText("");
            break;

        case R.id.ictv_clear_confirm:
            etPwdconfirm.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public int setContentView() {
        // The layout must contain every id looked up in initView and passed to setOnClick.
        return R.layout.frag_modify_password;
    }

}
