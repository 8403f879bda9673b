package com.solmeza.flyinghorse.v3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.v3.activity.H5Activity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The H5 screens as their pages meet them: opened from FeiMa links, their WebView, and the bridge both ways. */
final class H5 {
    private H5() {
    }

    /** The Intent the app started last (ARouter, the bridge and the screens all start through the one recorder). */
    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Follows a FeiMa://push link as a page's schema does, returning the Intent it starts. */
    static Intent route(String link) {
        ArouterUriKey.Go(link);
        Intent intent = next();
        assertNotNull("nothing opened for " + link, intent);
        return intent;
    }

    static ActivityController<Activity> controller(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent);
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen of intent; returns the page it loaded (read before resume, which then sends script calls). */
    static String start(ActivityController<Activity> c) {
        c.create().start();
        shadowOf(Looper.getMainLooper()).idle();
        String page = shadowOf(webView(c.get())).getLastLoadedUrl();
        c.postCreate(null).resume().visible();
        return page;
    }

    static Activity open(Intent intent) {
        ActivityController<Activity> c = controller(intent);
        start(c);
        return c.get();
    }

    static WebView webView(Activity a) {
        return a instanceof H5Activity ? ((H5Activity) a).webView : ((H5FragmentActivity) a).h5Fragment.webView;
    }

    /** What a page sends: window.android.adgo(json). */
    static void send(Activity a, String json) {
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(webView(a)).getJavascriptInterface("android");
        bridge.adgo(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's last call into the page, or "". */
    static String lastScript(Activity a) {
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The object of the app's last receiveMessage(...) call into the page. */
    static JSONObject answer(Activity a) {
        String url = lastScript(a);
        assertTrue("no receiveMessage: " + url, url.startsWith("javascript:receiveMessage("));
        try {
            return new JSONObject(url.substring("javascript:receiveMessage(".length(), url.length() - 1));
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
