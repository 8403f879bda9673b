/*
 * Drives the app's start-up under Robolectric through its real entry points. launch() builds
 * whatever activity the launcher intent names, next() takes the intent each screen started, and
 * startMain() also runs the CoreService that MainActivity requests, then waits until the WebView
 * has loaded BaseApplication.mMapUrl. Static state in BaseApplication (mMapUrl, port, the www
 * bundle flags) carries across screens and tests. For that reason, freshProcess() clears the map
 * address and picks a port before each test, and stopServer() destroys any service that
 * startMain() created. After clicks and key events the main looper is idled explicitly, so posted
 * work runs before the assertions.
 */
package com.solmeza.flyinghorse.main;

import static com.solmeza.flyinghorse.testing.Views.find;
import static com.solmeza.flyinghorse.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import backend.Store;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.routes.ARouter$$Group$$push;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.andserver.CoreService;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.home.MuseumActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.v3.JavaScriptInterface;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The launch chain: launcher → privacy popup → guidance → main screen (the map/ page served by the on-device
 * AndServer), a second start, the privacy check failing or refused, and the static bundle update.
 */
@RunWith(AppTestRunner.class)
public class LaunchTest {
    /**
     * Set only by startMain(). JUnit makes a new instance per test, so it starts null in each test
     * and stays null in tests that never start the server.
     */
    private ServiceController<CoreService> service;

    @Before
    public void freshProcess() throws Exception {
        // A new process starts without a map address; the on-device server gets a free port so runs don't clash.
        BaseApplication.mMapUrl = null;
        // Binding port 0 lets the OS choose a free port. Closing the socket at once releases that
        // number so the on-device server can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            BaseApplication.port = s.getLocalPort();
        }
    }

    @After
    public void stopServer() {
        // ServiceController.destroy() runs the service's onDestroy. The null check covers tests
        // that never called startMain().
        if (service != null) service.destroy();
    }

    @Test
    public void firstStartShowsPrivacyAndGuidanceSecondStartGoesStraightToMain() {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // Confirming must store the accepted version under s_privacy in the privacy_version
        // preferences. The second start later relies on this value to skip the popup.
        click(privacyPopup(welcome), R.id.tv_confirm);
        assertEquals("1.0.0", prefs("privacy_version").getString("s_privacy", null));

        // The guide is built from the exact intent WelcomeActivity started, so any extras it
        // carried reach the guide as in a real hand-off.
        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class, next(welcome)).setup().get();
        // The pager is taken as the first child of the content frame rather than by id, so the
        // guide's layout root has to be the ViewPager itself.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        Ui.waitUntil("the guide images", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to index 2, the last of the three pages, without animation. Idling the looper then
        // lets the pager lay out that page before its button is looked up.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView go = withText(pager, guide.getString(R.string.text_experience_immediately));
        // the label is drawn inside its view, which ends with the page
        assertTrue(go.getTotalPaddingTop() + go.getLineHeight() <= go.getHeight());
        go.performClick();

        // The guide's button starts MainActivity. startMain then checks that it requests
        // CoreService and that the map page loads.
        MainActivity main = startMain(next(guide));
        Dialog ad = adDialog(main);
        // Clicking the ad image must open AdActivity with the ad's title and page URL, and must
        // dismiss the dialog.
        find(ad.getWindow().getDecorView(), ImageView.class).performClick();
        Intent adPage = next(main);
        assertEquals(AdActivity.class.getName(), adPage.getComponent().getClassName());
        assertEquals("春季特惠", adPage.getStringExtra("title"));
        assertTrue(adPage.getStringExtra("url").endsWith("/static/ad/spring.html"));
        assertFalse(ad.isShowing());

        // second start: the stored privacy version and guidance flag skip both, after the splash's 3 s
        Activity again = launch();
        // The splash redirects only after a delay, so each poll advances looper time by one second
        // until a started activity appears, rather than idling for one fixed span.
        Ui.waitUntil("the redirect", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(again).peekNextStartedActivity() != null;
        });
        // With s_privacy already stored, no popup window may be attached to the splash.
        assertNull(shownPrivacyPopup(again));
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void failedPrivacyCheckKeepsTheSplashAndDisagreeingCloses() {
        // Store.privacyCheckDown(true) makes the privacy check fail, so WelcomeActivity should
        // show the busy toast and stay where it is.
        Store.privacyCheckDown(true);
        Activity welcome = launch();
        Ui.waitUntil("the error toast", () -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Ten seconds of looper time is well past the splash's 3 s delay, which proves that no
        // redirect was merely pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Back is sent after the wait, to show the splash swallows it instead of finishing.
        back(welcome);
        assertNull(shownPrivacyPopup(welcome));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse("the splash ignores the back key", welcome.isFinishing());

        // Restores the check for the second launch. Cancelling the popup must finish the activity,
        // start nothing and leave s_privacy unset.
        Store.privacyCheckDown(false);
        Activity refused = launch();
        click(privacyPopup(refused), R.id.tv_cancel);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertNull(prefs("privacy_version").getString("s_privacy", null));
    }

    @Test
    public void anOlderBundleIsReplacedByTheServersAndACurrentOneKept() throws Exception {
        // Seeds the bundle directory with an older version.txt and a page that must not survive an
        // update, so a replaced bundle shows up as the stale page disappearing.
        File www = new File(BaseApplication.sourceWww);
        File version = new File(www, "version.txt");
        File stale = new File(www, "pages/stale.html");
        stale.getParentFile().mkdirs();
        Files.writeString(version.toPath(), "0.9.0");
        Files.writeString(stale.toPath(), "old page");
        // The expected version is read straight from the test server, bypassing any proxy, so the
        // test does not hard-code it.
        String serverVersion = get(AppTestRunner.SERVER + "/static/version.txt", Proxy.NO_PROXY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        // The update counts as complete only when isWww is true, isZipDown is false and the local
        // version.txt equals the server's.
        Ui.waitUntil("the new bundle", () -> BaseApplication.isWww && !BaseApplication.isZipDown && read(version).equals(serverVersion));
        assertEquals("the page is uncovered after the download", View.GONE, main.findViewById(R.id.view_null).getVisibility());
        assertFalse(stale.exists());
        assertTrue(new File(www, "pages").isDirectory());
        // The downloaded zip in sourceRoot must be gone once it has been unpacked.
        assertFalse(new File(BaseApplication.sourceRoot, BaseApplication.sourceZip).exists());

        // A marker file that belongs to no bundle shows whether a second start re-extracts the
        // bundle: it survives only if the current bundle is kept.
        File marker = new File(www, "marker.txt");
        Files.writeString(marker.toPath(), "kept");
        // Waiting for the launch ad marks the end of MainActivity's version check, since the ad
        // appears after that check.
        adDialog(Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get());
        assertFalse(BaseApplication.isZipDown);
        assertTrue("a current bundle is not downloaded again", marker.exists());
    }

    @Test
    public void mainScreenIsTheMapPageServedOnTheDeviceAndItsLinksOpenRoutes() throws Exception {
        MainActivity main = startMain(mainIntent());
        // Fetches the page the WebView loaded directly from the on-device server, and expects it
        // to call the adgo bridge method.
        String page = get(BaseApplication.mMapUrl, Proxy.NO_PROXY);
        assertTrue(page.contains("window.android.adgo"));

        // Fills a map with the routes that ARouter's generated push group registers, keyed by path
        // such as /push/HomeMuseumVC.
        Map<String, RouteMeta> routes = new HashMap<>();
        new ARouter$$Group$$push().loadInto(routes);
        Matcher link = Pattern.compile("href=\"FeiMa://push/(\\w+)").matcher(page);
        int links = 0;
        while (link.find()) {
            links++;
            assertTrue("route of " + link.group(1), link.group(1).equals("PrivacyLicenseViewController")
                    || routes.containsKey("/push/" + link.group(1)));
        }
        // Requiring more than 40 matches guards against the loop passing because the pattern
        // matched nothing or the page was cut short.
        assertTrue(links > 40);

        // Gets the object registered on the WebView under the name android and calls adgo on it,
        // as page script would through window.android.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(webView(main)).getJavascriptInterface("android");
        // A code-200 payload whose schema carries key=1 must open MuseumActivity with "1" as the
        // string extra key.
        bridge.adgo("{\"code\":200,\"schema\":\"FeiMa://push/HomeMuseumVC?key=1\"}");
        Intent museum = next(main);
        assertEquals(MuseumActivity.class.getName(), museum.getComponent().getClassName());
        assertEquals("1", museum.getStringExtra("key"));

        // A single back press on the main screen only shows the press-again toast and leaves the
        // activity running.
        back(main);
        assertEquals(main.getString(R.string.text_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** The app as the launcher starts it. */
    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Taking the intent from the package manager follows the manifest's launcher entry, rather
        // than naming WelcomeActivity in the test.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Robolectric needs a class, so the component name is resolved by reflection. A
            // missing class fails the test as an AssertionError.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** MainActivity started by that Intent, its CoreService run as the system runs a started service. */
    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity only requests the service, and Robolectric records that intent. The test
        // then creates and starts CoreService with it.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start by the system would.
        service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        // mMapUrl is set once the server is up. Waiting until it also equals the WebView's last
        // loaded URL ensures the page was actually loaded.
        Ui.waitUntil("the map page", () -> BaseApplication.mMapUrl != null
                && BaseApplication.mMapUrl.equals(shadowOf(webView(main)).getLastLoadedUrl()));
        // The map URL must be built from the server's bound address, the port chosen in
        // freshProcess() and /index.html.
        assertEquals("http://" + BaseApplication.mServer.getInetAddress().getHostAddress() + ":" + BaseApplication.port
                + "/index.html", BaseApplication.mMapUrl);
        return main;
    }

    private static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static android.webkit.WebView webView(MainActivity main) {
        // mapWebView hands out the platform view through getView(). Casting it to WebView lets
        // Robolectric's shadow report loaded URLs and JavaScript interfaces.
        return (android.webkit.WebView) main.mapWebView.getView();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity consumes the intent, so repeated calls return later starts. Null
        // means nothing was started, and that fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("a next screen", intent != null);
        return intent;
    }

    /** The launch ad MainActivity shows after its version check (initFeima). */
    private static Dialog adDialog(Activity activity) {
        // A one-element array lets the lambda passed to waitUntil hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        Ui.waitUntil("the launch ad", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                // A dialog's context may be wrapped. Unwrapping until the activity or a
                // non-wrapper is reached ties each dialog to its owning activity, so dialogs of
                // earlier activities in the same test are ignored.
                while (c instanceof android.content.ContextWrapper && c != activity) {
                    c = ((android.content.ContextWrapper) c).getBaseContext();
                }
                // Only a showing dialog that contains a ViewPager counts as the launch ad. If
                // several match, the last one in the shown list is kept.
                if (c == activity && d.isShowing() && find(d.getWindow().getDecorView(), ViewPager.class) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View privacyPopup(Activity welcome) {
        Ui.waitUntil("the privacy popup", () -> shownPrivacyPopup(welcome) != null);
        return shownPrivacyPopup(welcome);
    }

    private static View shownPrivacyPopup(Activity activity) {
        // The privacy popup is a view added through the window manager rather than a Dialog, so it
        // is found among the window manager's root views by its confirm button.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            // isShown() also requires every parent to be visible, so a root that is attached but
            // hidden is not returned.
            if (root.findViewById(R.id.tv_confirm) != null && root.isShown()) return root;
        }
        return null;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs whatever the listener posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Sends a full down/up pair, as a real key press produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty text, so the bundle test's wait condition simply stays
            // false until the file appears.
            return file.exists() ? Files.readString(file.toPath()) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url, Proxy proxy) throws Exception {
        // Callers pass Proxy.NO_PROXY so local servers are reached directly. Any status other than
        // 200 fails the test before the body is read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The whole body is decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
