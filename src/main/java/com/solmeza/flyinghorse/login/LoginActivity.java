/*
 * Logs a user in with account and password and stores the returned token. initView finds the
 * fields and wires their helpers; initEvent reads those fields, so it needs initView to have run
 * first. initEvent registers every click and refills account and password from the user_info
 * preferences. The login button checks both fields, saves the account (and the password only when
 * b_save_pwd is true) and posts to /main/login with request code 1. onConnComplete stores the
 * token, sets is_login and closes. Other buttons clear fields, close, or open registration,
 * password recovery or the privacy page.
 */
package com.solmeza.flyinghorse.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.ToastTool;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.SoftKeyboardStateWatcher;

import java.util.Map;

public class LoginActivity extends BaseNetActivity implements View.OnClickListener {
    /**
     * These views are assigned in initView and used by initEvent, the watchers and onClick.
     */
    private EditText etAccount, etPassword;
    private IconFontTextview ictvPhoneClear, ictvPasswordClear;
    private LinearLayout linerRoot;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnClick(this, R.id.img_close, R.id.ictv_password_clear, R.id.ictv_phone_clear, R.id.btn_login, R.id.tv_register, R.id.tv_forget_password, R.id.et_account, R.id.et_password, R.id.tv_privacy);
        // Only the saved account and password are shown here; b_save_pwd is read again when login
        // is pressed.
        Map<String, Object> map = getPreference("user_info", new String[]{"s_password", "s_account", "b_save_pwd"});
        etAccount.setText(map.get("s_account").toString());
        etPassword.setText(map.get("s_password").toString());
    }

    @Override
    public void initView() {
        linerRoot = (LinearLayout) findViewById(R.id.liner_root);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        ictvPhoneClear = (IconFontTextview) findViewById(R.id.ictv_phone_clear);
        ictvPasswordClear = (IconFontTextview) findViewById(R.id.ictv_password_clear);
        //执行输入筐   变化后 的方法
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                // The clear icon is visible only while the field holds at least one character.
                if (s.length() > 0) {
                    ictvPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    ictvPasswordClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's Done action or a hardware Enter; the event is checked for
                // null because IME actions can come without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the action, so the keyboard does nothing more with
                    // it.
                    return true;
                }
                return false;
            }
        });
        //执行输入筐   变化后 的方法
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                // Same rule as the password field: the account clear icon shows only while there
                // is text.
                if (s.length() > 0) {
                    ictvPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    ictvPhoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });
        etAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        new SoftKeyboardStateWatcher(linerRoot, this).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.d("keyboardListen", "open");
                // Moves the whole root layout up 100dp over 300 ms, keeping the fields above the
                // open keyboard.
                ObjectAnimator.ofFloat(findViewById(R.id.liner_root), "translationY", 0, -ScreenInfo.dip2Px(100)).setDuration(300).start();

            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.d("keyboardListen", "close");
                // Animating from 0 to 0 puts translationY back to 0 at once, undoing the upward
                // shift.
                ObjectAnimator.ofFloat(findViewById(R.id.liner_root), "translationY", 0, ScreenInfo.dip2Px(0)).setDuration(300).start();

            }
        });


    }

    @Override
    public int setContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void onConnComplete(String response, int requestCode, Object[] arrayParams) {
        switch (requestCode) {
            // Request code 1 is the login reply: the token is saved to app_info before is_login is
            // set to "1", and finish returns to the screen that opened the login.
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(response, new String[]{"token"});
                editPreference("app_info", new String[]{"s_token"}, new Object[]{map.get("token")});
                editPreference("app_info", new String[]{"is_login"}, new Object[]{"1"});
                finish();
                break;
            case 2:
                // Request code 2 saves the response's num field, as a string, under s_shop_num in
                // app_info.
                Map<String, Object> s_shop_num = JsonFormat.formatJson(response, new String[]{"num"});
                editPreference("app_info", new String[]{"s_shop_num"}, new Object[]{s_shop_num.get("num").toString()});
                break;
        }
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param activity
     */
    private void hideInput(Context activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view to close the soft keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                // The account is checked first, so with both fields empty only the account message
                // appears.
                if (isEmpty(etAccount.getText())) {
                    ToastTool.showToast(getApplicationContext(), getString(R.string.text_please_input_account));
                } else if (isEmpty(etPassword.getText())) {
                    ToastTool.showToast(getApplicationContext(), getString(R.string.text_please_input_pwd));
                } else {
                    // The stored value goes through String.valueOf and parseBoolean, so only
                    // "true" (any case) turns saving on; a missing value becomes "null" and counts
                    // as false.
                    boolean savePwd = Boolean.parseBoolean(String.valueOf(getPreference("user_info", new String[]{"b_save_pwd"}).get("b_save_pwd")));
                    // The account is always saved; when saving is off the password is stored as an
                    // empty string, so the next visit leaves the password field blank.
                    editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{savePwd ? etPassword.getText().toString() : "", etAccount.getText().toString()});
                    // Sends the phone and password as typed, with a sign and nonce_str from
                    // NonceStr, under request code 1.
                    openUrl(Cons.URL.BASE + "/main/login", 1, new RequestParams(new String[]{"phone", "passwd", "sign", "nonce_str"}, new String[]{etAccount.getText().toString(), etPassword.getText().toString(), NonceStr.getSign(), NonceStr.getNonceStr()}), 1);
                }
                // Runs whether or not validation passed, so the keyboard closes after every press.
                hideInput(getApplicationContext(), v);

                break;
            case R.id.ictv_phone_clear:
                etAccount.setText("");
                break;
            case R.id.ictv_password_clear:
                etPassword.setText("");
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_forget_password:
                intent = new Intent(this, RegisterActivity.class);
                // Forgot-password and register open the same RegisterActivity, told apart only by
                // type "1" or "2".
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tv_register:
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                // A debug build uses the test base URL and a release build the official one.
                String baseUrl = CommonTool.isDebugVersion(this) ? Cons.URL.TEST_ : Cons.URL.OFFICIAL_;

                String url = new StringBuffer(baseUrl).append(Cons.URL.PRIVACY)
                        .append("?")
                        .append(Math.random())
                        .toString();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", "隐私协议");
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, AdActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the soft keyboard hidden while the window is torn down.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


}
