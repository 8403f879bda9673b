/*
 * Drives one screen that either registers a new account or resets a password, chosen by the
 * activity's "type" extra ("1" resets, anything else registers). Tapping get_register opens
 * VerificationOffsetPopWindow's slide check, and a passing check leads to smsSend, which requests
 * an SMS code with request code 2. A successful send starts a 60-second countdown thread that
 * posts messages to handler to relabel the code button. The confirm button validates the input,
 * then posts the reset or register request with request code 1. Replies arrive in onConnComplete
 * keyed by request code: registering chains into a login (code 4) that saves the token and opens
 * MainActivity, and code 3 shows the agreement text.
 */
package com.solmeza.flyinghorse.login;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.ToastTool;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AgreementPopWindow;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.util.IconFontTextview;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.SoftKeyboardStateWatcher;

import java.util.Map;

public class RegisterFrag extends UltimateNetFrag implements View.OnClickListener {
    private TextView get_register;
    private EditText phone_et, password_et, register_num;
    private CompatTextView ensure_btn;
    private IconFontTextview ictvPasswordClear;
    /**
     * Screen mode read in initView: "1" means password reset and any other value means
     * registration; onClick, onConnComplete and smsSend all branch on it.
     */
    private String type;
    private LinearLayout linerRoot;
    /**
     * Seconds left on the SMS-code countdown. It is reset to 60 on each successful send,
     * decremented by the worker thread and read by handler to draw the button label.
     */
    private int time = 60;
    /**
     * Follows the agreement checkbox, and is forced true in reset mode where the checkbox is
     * hidden; ensure_btn refuses to submit while it is false.
     */
    private boolean isAgreement = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this fragment and
     * runs handleMessage there, so the countdown thread can update get_register through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick: while time is positive the button is locked and shows the
                // remaining seconds, e.g. "45s"; at zero it is restored to its clickable get-code
                // state.
                case 1:
                    if (time > 0) {
                        get_register.setClickable(false);
                        get_register.setBackgroundResource(R.drawable.bg_stoke_e4a766_corner_20);
                        get_register.setText(time + "s");
                        get_register.setTextColor(0xffea8f24);
                    } else {
                        get_register.setClickable(true);
                        get_register.setEnabled(true);
                        get_register.setBackgroundResource(R.drawable.register_btn_bg);
                        get_register.setTextColor(0xffffffff);
                        get_register.setText("获取验证码");
                    }

                    break;
                // Final message from the countdown thread; it restores the same idle look as the
                // zero branch of message 1.
                case 2:
                    get_register.setClickable(true);
                    get_register.setEnabled(true);
                    get_register.setBackgroundResource(R.drawable.register_btn_bg);
                    get_register.setTextColor(0xffffffff);
                    get_register.setText("获取验证码");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int setContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        linerRoot = (LinearLayout) findViewById(R.id.liner_root);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking shows the must-agree toast at once, not only when the user later
                // tries to submit.
                if (isChecked) {
                    isAgreement = true;
                } else {
                    isAgreement = false;
                    ToastTool.showToast(getApplicationContext(), getResources().getString(R.string.text_must_agreement_register));
                }
            }
        });

        ensure_btn = (CompatTextView) findViewById(R.id.ensure_btn);
        // Without a "type" extra (e.g. opened through the RegisterVC route) the screen registers ("2").
        type = getActivity().getIntent().hasExtra("type") ? getActivity().getIntent().getStringExtra("type") : "2";
        // Reset mode relabels the button, hides the agreement row and presets isAgreement so the
        // confirm check passes without the checkbox.
        if (type.equals("1")) {
            ensure_btn.setText(getString(R.string.text_label_pwd_modify));
            isAgreement = true;
            setViewVisible(R.id.lin_agreement,View.GONE);
        } else {
            ensure_btn.setText(getString(R.string.text_label_register));
            setViewVisible(R.id.lin_agreement,View.VISIBLE);

        }
        get_register = (TextView) findViewById(R.id.get_register);
        phone_et = (EditText) findViewById(R.id.phone_et);
        password_et = (EditText) findViewById(R.id.password_et);
        register_num = (EditText) findViewById(R.id.register_num);
        ictvPasswordClear = (IconFontTextview) findViewById(R.id.ictv_password_clear);
        // Shows the clear icon only while the password field holds text; the other two callbacks
        // only log.
        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("输入过程中执行该方法", "文字变化");
                if (s.length() > 0) {
                    ictvPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    ictvPasswordClear.setVisibility(View.GONE);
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
        // Done or Enter on the password field hides the keyboard and consumes the event; returning
        // false otherwise leaves other actions to their default handling.
        password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        get_register.setOnClickListener(this);
        ensure_btn.setOnClickListener(this);
        // Same keyboard-hiding behaviour for the verification-code field.
        register_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // Routes the agreement link, the close icon and the password clear icon to onClick,
        // alongside get_register and ensure_btn registered above.
        setOnClick(this,R.id.tv_agreement, R.id.img_close, R.id.ictv_password_clear);

        // Lifts the whole layout 150 dp while the soft keyboard is open so the fields stay
        // visible, and sets the translation back to 0 when it closes.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(linerRoot, getActivity());
        softKeyboardStateWatcher
                .addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {

                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                        Log.d("keyboardListen", "open");
                        ObjectAnimator.ofFloat(findViewById(R.id.liner_root), "translationY", 0, -ScreenInfo.dip2Px(150)).setDuration(300).start();
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        Log.d("keyboardListen", "close");
                        ObjectAnimator.ofFloat(findViewById(R.id.liner_root), "translationY", 0, ScreenInfo.dip2Px(0)).setDuration(300).start();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            // Fetches the agreement text with the session token; the reply comes back as request
            // code 3 and is shown in AgreementPopWindow.
            case R.id.tv_agreement://用户协议
                showProgressDialog(getActivity());
                openUrl(Cons.URL.BASE + "/system/agreement", new RequestParams(new String[]{"token"}, new String[]{getSessId()}), 3);
                break;
            case R.id.ictv_password_clear:

                password_et.setText("");

                break;
            // Needs a phone number and then only opens the slide-verification overlay; the SMS
            // code is requested later through smsSend, once the overlay reports a passing offset.
            case R.id.get_register:
                if (TextUtils.isEmpty(phone_et.getText().toString())) {

                    Toast.makeText(getContext(), "请输入手机号",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                VerificationOffsetPopWindow.addWindow(getActivity(), phone_et.getText().toString());
                break;
            // Checks run in the order agreement, phone, password, code, so only the first failing
            // one is reported.
            case R.id.ensure_btn:
                if (!isAgreement) {
                    ToastTool.showToast(getApplicationContext(), getResources().getString(R.string.text_must_agreement_register));
                    return;
                }
                if (TextUtils.isEmpty(phone_et.getText().toString())) {
                    Toast.makeText(getContext(), "请输入手机号",
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(password_et.getText().toString())) {
                    Toast.makeText(getContext(), "请输入密码",
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(register_num.getText().toString())) {
                    Toast.makeText(getContext(), "请输入验证码",
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (type.equals("1")) {
                    showProgressDialog(getActivity());
                    openUrl(Cons.URL.BASE + "/main/retrieve_password", 1, new RequestParams(new String[]{"phone", "code", "password", "confirm_password"},
                            new String[]{phone_et.getText().toString(), register_num.getText().toString(), password_et.getText().toString(), password_et.getText().toString()}), 1);
                } else {
                    showProgressDialog(getActivity());
                    openUrl(Cons.URL.BASE + "/main/register", 1, new RequestParams(new String[]{"sign", "member_phone", "code", "member_passwd", "confirm_password"},
                            new String[]{"11111", phone_et.getText().toString(), register_num.getText().toString(), password_et.getText().toString(), password_et.getText().toString()}), 1);
                }

                break;
        }
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {

            switch (requestCode) {
                case 1:
                    if (type.equals("1")) {
                        toast("密码修改成功");
                        finish();
                    } else {
                        //执行登录操作
                        showProgressDialog(getActivity());
                        // The password is stored only if b_save_pwd is true, otherwise an empty
                        // string is stored; the phone is stored as the account either way.
                        boolean savePwd = Boolean.parseBoolean(String.valueOf(getPreference("user_info", new String[]{"b_save_pwd"}).get("b_save_pwd")));
                        editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{savePwd ? password_et.getText().toString() : "", phone_et.getText().toString()});
                        // Logs in with the credentials just registered; the reply arrives as
                        // request code 4.
                        openUrl(Cons.URL.BASE + "/main/login", 1, new RequestParams(new String[]{"phone", "passwd", "sign", "nonce_str"},
                                new String[]{phone_et.getText().toString(), password_et.getText().toString(), NonceStr.getSign(), NonceStr.getNonceStr()}), 4);
                        toast("注册成功");
                        return;
                    }
                    break;
                // SMS code sent: closes the verification overlay and restarts the countdown at 60.
                case 2:
                    toast("验证码已发送");
                    VerificationOffsetPopWindow.dissWindow();
                    time = 60;
                    // Posts one tick, sleeps a second, then decrements time. Starting at 60, the
                    // loop runs 61 passes: sixty ticks labelled 60s down to 1s, then, with time at
                    // 0, one message 2.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = time; i >= 0; i--) {
                                if (time > 0) {
                                    try {
                                        handler.sendEmptyMessage(1);

                                        //让子线程 休眠一秒（睡眠了），休眠完毕后自动唤醒
                                        Thread.sleep(1000);
                                        time--;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }

                        }
                    }).start();
                    break;
                case 3:
                    // Reads the "content" field of the reply and shows it as the agreement text.
                    Map<String, Object> map = JsonFormat.formatJson(result, "content");
                    AgreementPopWindow.addWindow(getActivity(), map.get("content").toString());

                    break;
                case 4:
                    // 登入操作
                    Map<String, Object> map2 = JsonFormat.formatJson(result, "token");
                    editPreference("app_info", new String[]{"s_token"}, new Object[]{map2.get("token")});
                    editPreference("app_info", new String[]{"is_login"}, new Object[]{"1"});
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    finish();
                    break;
            }

        // Dismisses the progress dialog, except while the automatic login after registering is pending.
        dismissProgressDialog();
    }

    @Override
    public void onConnError(String e, int requestCode, Object... args) {
        super.onConnError(e, requestCode, args);
        // For a failed SMS request (code 2) it shows the server message and reloads the
        // verification page, so the slide check can be retried while the overlay is still up.
        if (requestCode == 2) {
            toast(e);
            VerificationOffsetPopWindow.verificationWebView.reload();
        }

    }

    @Override
    public void onError(String error, int requestCode, Object... args) {
        // Posts a generic network-error message through sendMessage before the base class handles
        // the error.
        sendMessage(null, "未知错误，请检查网络", null, 94208);
        super.onError(error, requestCode, args);
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    /**
     * 滑动验证通过后获取短信验证码
     *
     * @param offset 滑动验证返回的偏移量
     */
    public void smsSend(String offset) {
        // Receives the offset from a passing slide check. Reset mode asks for a recovery code and
        // register mode for a registration code, both under request code 2, so success starts the
        // countdown.
        if (type.equals("1")) {
            openUrl(Cons.URL.BASE + "/main/get_back_code", 1, new RequestParams(new String[]{"phone", "offset", "verify_type"},
                    new String[]{phone_et.getText().toString(), offset, "slide"}), 2);
        } else {
            openUrl(Cons.URL.BASE + "/main/get_register_code", 1, new RequestParams(new String[]{"phone", "offset", "verify_type"},
                    new String[]{phone_et.getText().toString(), offset, "slide"}), 2);
        }

    }
}
