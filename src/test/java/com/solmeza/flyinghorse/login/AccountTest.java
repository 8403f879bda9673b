/*
 * Drives login, registration, password reset and token expiry through the app's own screens opened
 * from route links. Results are checked in the app_info and user_info preferences, and by calling
 * the backend with the stored token. Registration and reset share requestCode: it types a phone,
 * taps the code button, answers the slide check's JavaScript bridge with Store's expected offset,
 * and waits for the sent toast and the resend countdown. The code is then read back from Store,
 * and open turns a route into the started intent and builds whatever activity class that intent
 * names.
 */
package com.solmeza.flyinghorse.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration (slide check, SMS code) and password reset, from their entry screens against the stand-in. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * A phone that registration can create as a new account.
     */
    private static final String NEW_PHONE = "13612345678";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginFromRouteStoresTokenAndAccount() throws Exception {
        LoginActivity login = open("FeiMa://push/LoginVC", LoginActivity.class);
        logIn(login, Session.MEMBER, Session.PASSWORD);
        Ui.waitUntil("login finished", login::isFinishing);

        // The stored token is then used for /member/index, so a wrong or missing token would fail
        // the phone check.
        String token = prefs("app_info").getString("s_token", "");
        // is_login is 1 after a login; unknownTokenSendsToLogin shows it becoming 2 once the token
        // is rejected.
        assertEquals(1, prefs("app_info").getInt("is_login", 0));
        assertEquals(Session.MEMBER, prefs("user_info").getString("s_account", ""));
        assertEquals(Session.PASSWORD, prefs("user_info").getString("s_password", ""));
        assertEquals(Session.MEMBER, Session.call(token, "/member/index", "").getString("member_phone"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = open("FeiMa://push/LoginVC", LoginActivity.class);
        logIn(login, "", Session.PASSWORD);
        // Empty fields are refused with string resources from the app, while the backend's
        // refusals below arrive as literal toast texts.
        Ui.waitUntil("account asked", () -> login.getString(R.string.text_please_input_account).equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, Session.MEMBER, "");
        Ui.waitUntil("password asked", () -> login.getString(R.string.text_please_input_pwd).equals(ShadowToast.getTextOfLatestToast()));

        logIn(login, Session.MEMBER, "654321");
        Ui.waitUntil("refusal shown", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A ten-digit number matches no account, so the reply is the missing-account text rather
        // than the wrong-password one.
        logIn(login, "1380013800", Session.PASSWORD);
        Ui.waitUntil("unknown phone refused", () -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login leaves the token at its empty default.
        assertEquals("", prefs("app_info").getString("s_token", ""));
    }

    @Test
    public void registerThroughSlideCheckAndCodeThenLogsIn() throws Exception {
        RegisterActivity register = open("FeiMa://push/RegisterVC", RegisterActivity.class);
        requestCode(register, NEW_PHONE);
        // The code is read from Store, the value the SMS would carry.
        fill(register, Store.lastCode(NEW_PHONE), "abc12345");
        // The agreement box must be ticked, or submit stops at the agreement toast.
        register.findViewById(R.id.checkBox).performClick();
        register.findViewById(R.id.ensure_btn).performClick();
        Ui.waitUntil("registered and logged in", register::isFinishing);

        // A successful registration logs in, finishes the screen and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        String token = prefs("app_info").getString("s_token", "");
        assertEquals(NEW_PHONE, Session.call(token, "/member/index", "").getString("member_phone"));
        assertEquals(NEW_PHONE, prefs("user_info").getString("s_account", ""));
    }

    @Test
    public void registerRefusesMissedSlideUncheckedAgreementAndWrongCode() throws Exception {
        RegisterActivity register = open("FeiMa://push/RegisterVC", RegisterActivity.class);
        // With no phone typed, the tap is refused before the slide page opens.
        register.findViewById(R.id.get_register).performClick();
        Ui.waitUntil("phone asked", () -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) register.findViewById(R.id.phone_et)).setText(NEW_PHONE);
        register.findViewById(R.id.get_register).performClick();
        WebView page = slidePage(NEW_PHONE);
        // An offset 40 past the phone's target is rejected, so no code is stored and the slide
        // page stays shown.
        bridge().adgo("{\"code\":200,\"action\":\"check_offset\",\"offset\":\"" + (Store.slideTarget(NEW_PHONE) + 40) + "\"}");
        Ui.waitUntil("slide refused", () -> "验证失败，请重新滑动".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Store.lastCode(NEW_PHONE));
        assertTrue(page.isShown());
        // close_vcode hides the page without any check.
        bridge().adgo("{\"code\":200,\"action\":\"close_vcode\"}");
        assertFalse(page.isShown());

        requestCode(register, NEW_PHONE);
        String code = Store.lastCode(NEW_PHONE);
        // Choosing between two fixed values guarantees a code that differs from the one sent.
        fill(register, code.equals("000000") ? "111111" : "000000", "abc12345");
        register.findViewById(R.id.ensure_btn).performClick();
        // The agreement is still unticked here, so the agreement check fires before the wrong code
        // is ever tried.
        Ui.waitUntil("agreement asked", () -> register.getString(R.string.text_must_agreement_register).equals(ShadowToast.getTextOfLatestToast()));
        register.findViewById(R.id.checkBox).performClick();
        register.findViewById(R.id.ensure_btn).performClick();
        Ui.waitUntil("code refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        // A login with the intended password still fails, so the account was not created.
        assertTrue(new JSONObject(Session.post("/main/login", "phone=" + NEW_PHONE + "&passwd=abc12345")).getInt("code") != 200);
    }

    @Test
    public void forgotPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = open("FeiMa://push/LoginVC", LoginActivity.class);
        login.findViewById(R.id.tv_forget_password).performClick();
        // The forgot link starts RegisterActivity, and building from that same intent keeps
        // whatever the link passed, so the screen runs as a reset.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, forgot).setup().get();
        requestCode(reset, Session.MEMBER);
        fill(reset, Store.lastCode(Session.MEMBER), "newpass1");
        reset.findViewById(R.id.ensure_btn).performClick();
        Ui.waitUntil("reset done", reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The login screen opened at the start of the test is reused.
        logIn(login, Session.MEMBER, Session.PASSWORD);
        Ui.waitUntil("old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, Session.MEMBER, "newpass1");
        Ui.waitUntil("new password accepted", login::isFinishing);
    }

    @Test
    public void unknownTokenSendsToLogin() {
        // A token the backend does not know, with is_login 1, makes the app act as logged in, so
        // only the first authenticated request finds out otherwise.
        prefs("app_info").edit().putString("s_token", "0123456789abcdef").putInt("is_login", 1).commit();
        Activity data = open("FeiMa://push/MydetailVC", Activity.class);
        Ui.waitUntil("login opened", () -> {
            Intent next = shadowOf(data).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Once the token is refused, the app clears it, sets is_login to 2 and starts the login
        // screen.
        assertEquals(2, prefs("app_info").getInt("is_login", 0));
        assertEquals("", prefs("app_info").getString("s_token", ""));
    }

    // ------------------------------------------------------------------

    private <T extends Activity> T open(String link, Class<T> cls) {
        // Go starts the screen on the application, so the intent is taken from the application's
        // shadow.
        ArouterUriKey.Go(link);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The unchecked cast is backed only by the assignability assert below.
        @SuppressWarnings("unchecked")
        Class<T> started = (Class<T>) classOf(intent);
        // The route may open cls or any subtype of it; the class actually named in the intent is
        // the one that gets built.
        assertTrue(cls.isAssignableFrom(started));
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void logIn(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Both fields are overwritten on each call, so text from an earlier attempt does not carry
        // over.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Phone typed, "获取验证码", the slide page answered at the phone's target: the code is sent and the page closes. */
    private static void requestCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
        // The same button opens the slide check and afterwards shows the resend countdown.
        screen.findViewById(R.id.get_register).performClick();
        WebView page = slidePage(phone);
        // Store.slideTarget is the offset accepted for this phone, so sending exactly that value
        // passes the check.
        bridge().adgo("{\"code\":200,\"action\":\"check_offset\",\"offset\":\"" + Store.slideTarget(phone) + "\"}");
        Ui.waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isShown());
        TextView resend = screen.findViewById(R.id.get_register);
        // During the resend countdown the button reads a number of seconds followed by s, for
        // example 59s.
        Ui.waitUntil("countdown", () -> resend.getText().toString().matches("\\d+s"));
    }

    private static WebView slidePage(String phone) {
        // The pop window keeps its web view in a static field, so the page last shown is read
        // without any handle to the window.
        WebView page = (WebView) VerificationOffsetPopWindow.verificationWebView.getView();
        // Only the prefix up to t= is checked, because that parameter's value varies.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AppTestRunner.SERVER + "/static/vcode/main.html?mobile=" + phone + "&t="));
        assertTrue(page.isShown());
        return page;
    }

    private static VerificationOffsetPopWindow.JavaScriptinterface bridge() {
        WebView page = (WebView) VerificationOffsetPopWindow.verificationWebView.getView();
        // "android" is the name under which the page script reaches the bridge.
        return (VerificationOffsetPopWindow.JavaScriptinterface) shadowOf(page).getJavascriptInterface("android");
    }

    private static void fill(Activity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.register_num)).setText(code);
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
    }

    private android.content.SharedPreferences prefs(String name) {
        // These are the same named preference files the app's screens write to.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
