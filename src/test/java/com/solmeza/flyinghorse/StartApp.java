/*
 * Launches the app from its manifest launcher under Robolectric and walks the first-run path a
 * user sees: agree to the privacy popup, page through the guide, reach the main screen and its
 * launch ad if one appears, then press back. Every step prints the visible texts of the screen's
 * windows and saves a numbered PNG into the build folder. follow() hands control from one activity
 * controller to the next in the system's lifecycle order. await() and idle() advance the paused
 * main looper so posted work and network replies land. The static PAGES and SHOWN remember WebView
 * addresses across screens so each page's text is printed once.
 */
package com.solmeza.flyinghorse;

import static com.solmeza.flyinghorse.testing.Views.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.solmeza.flyinghorse.andserver.CoreService;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The README's start command (not a test; its name is outside Surefire's test patterns, so only
 * {@code mvn -B -q test -Dtest=StartApp} runs it): the app from its manifest launcher under Robolectric against the
 * backend stand-in on 127.0.0.1, gone through as a user does (privacy agreed, the guide to its end, the main screen
 * with its launch ad), printing each screen with its visible texts and writing a PNG of each into the build folder.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Keyed weakly by WebView, so entries go away with their views. Each WebView maps to the last
     * real page address it showed, used when its current URL is a javascript: call.
     */
    private static final Map<View, String> PAGES = new WeakHashMap<>();
    /**
     * Page addresses whose text has already been printed. A later screen showing the same address
     * prints "(the page above)" instead.
     */
    private static final Set<String> SHOWN = new HashSet<>();
    /**
     * Resolved once per instance by buildDir(); every PNG of the run goes here.
     */
    private final File out = buildDir();
    /**
     * A running count that numbers both the printed headings and the PNG names, so files sort in
     * visit order.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + AppTestRunner.SERVER);
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Activity lifecycle calls: setup() runs create, start, postCreate, resume and visible
        // before the first screen is read.
        ActivityController<? extends Activity> welcomeScreen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Activity welcome = welcomeScreen.get();
        // Passing false skips idling and keeps only the first window, so the splash is captured
        // before any popup or timer has run.
        screen("splash", welcome, false);

        await("the privacy popup", () -> root(welcome, R.id.tv_confirm) != null);
        screen("privacy", welcome);
        // The popup's root is found first, and the button is then looked up inside that window
        // only.
        TextView agree = root(welcome, R.id.tv_confirm).findViewById(R.id.tv_confirm);
        System.out.println("> tap \"" + agree.getText() + "\"");
        agree.performClick();
        // The click posts its work to the main looper; idling runs it so the next activity has
        // actually been started.
        idle();

        ActivityController<Activity> guideScreen = follow(welcomeScreen);
        Activity guide = guideScreen.get();
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
        // The guide's adapter is set after creation, so its page count can only be read once it
        // exists.
        await("the guide pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        int pages = pager.getAdapter().getCount();
        for (int i = 0; i < pages; i++) {
            if (i > 0) System.out.println("> swipe");
            // Passing false jumps straight to the page without a scroll animation that the paused
            // clock would stall.
            pager.setCurrentItem(i, false);
            // Each page is captured only once its image has replaced the map_bg placeholder.
            await("the guide image", () -> loaded(shownImage(pager), R.drawable.map_bg));
            screen("guide-" + (i + 1), guide);
        }
        // shownText searches only on-screen views, so it finds the button on the visible last page
        // and not on an offscreen one.
        TextView go = shownText(pager, guide.getString(R.string.text_experience_immediately));
        System.out.println("> tap \"" + go.getText() + "\"");
        go.performClick();
        idle();

        ActivityController<MainActivity> mainScreen = follow(guideScreen);
        MainActivity main = mainScreen.get();
        // the service MainActivity started, run as the system runs it
        Intent coreService = shadowOf(main).getNextStartedService();
        // Robolectric records started services without running them. Building the service here
        // with flags 0 and start id 1 runs its create and start the way the system would.
        ServiceController<CoreService> server = Robolectric.buildService(CoreService.class, coreService).create().startCommand(0, 1);
        await("the map page", () -> BaseApplication.mMapUrl != null);
        await("the static bundle", () -> BaseApplication.isWww && !BaseApplication.isZipDown);
        // await returns false after 10 s without an ad, so a run with no launch ad skips this
        // block.
        Dialog ad = await("the launch ad", () -> adDialog(main) != null) ? adDialog(main) : null;
        if (ad != null) {
            await("the ad image", () -> loaded(find(ad.getWindow().getDecorView(), ImageView.class), R.drawable.ic_bg));
            screen("main-ad", main);
            System.out.println("> tap the ad");
            find(ad.getWindow().getDecorView(), ImageView.class).performClick();
            idle();
            ActivityController<Activity> adScreen = follow(mainScreen);
            screen("ad-page", adScreen.get());
            System.out.println("> back");
            // Back finishes the ad page. The calls below then resume main and destroy the ad page
            // in the order the system uses: pause, restart the one below, stop, destroy.
            back(adScreen.get());
            adScreen.pause();
            mainScreen.restart().start().resume();
            adScreen.stop().destroy();
            idle();
        }
        screen("main", main);
        System.out.println("> back");
        // A single back only shows the exit toast printed next; the process is left running.
        back(main);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("(a second back within 2 s stops the service and ends the app's process; the run ends here)");
        // The service built above is destroyed by hand because nothing else ends it.
        server.destroy();
    }

    /** The started activity's controller, the finished one destroyed as the system does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> from) throws Exception {
        // A NullPointerException follows if the screen started no activity.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        from.pause();
        // The new activity is set up between pausing and stopping the old one, as the system does
        // when one activity starts another.
        ActivityController<T> to = (ActivityController<T>) Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        // Only a finishing activity is destroyed; one left in the back stack stays stopped, as
        // main does under the ad page.
        if (from.get().isFinishing()) from.destroy();
        return to;
    }

    /** Prints the screen's windows (the activity, then its popups and dialogs) with their texts, and a PNG of them. */
    private void screen(String name, Activity activity) throws Exception {
        screen(name, activity, true);
    }

    private void screen(String name, Activity activity, boolean withWindowsOver) throws Exception {
        if (withWindowsOver) idle();
        List<View> roots = roots(activity);
        // For the splash only the first window is kept, without idling, so nothing over it is
        // captured yet.
        if (!withWindowsOver) roots = roots.subList(0, 1);
        // The third capture of the first guide page, for example, is named start-03-guide-1.png.
        String png = String.format("start-%02d-%s.png", ++shots, name);
        System.out.println();
        System.out.println("== " + shots + ". " + activity.getClass().getSimpleName() + (roots.size() > 1 ? " + " + (roots.size() - 1)
                + " window(s) over it" : "") + " ==");
        for (View root : roots) texts(root);
        draw(activity, roots, new File(out, png));
        System.out.println("   [" + new File(out, png) + "]");
    }

    private static List<View> roots(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> roots = new ArrayList<>();
        // Only windows whose layout params carry this activity's window token are kept: the
        // activity itself and the dialogs and popups attached to it. isShown drops hidden ones.
        Object token = activity.getWindow().getAttributes().token;
        for (View root : windows.getViews()) {
            if (root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).token == token) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Visible texts in reading order; a WebView as its address and the text of the page it shows. */
    private static void texts(View view) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            // a javascript: call (receiveMessage …) runs in the page shown: keep that page's address
            String url = ((android.webkit.WebView) view).getOriginalUrl();
            // A null URL or a javascript: call has no page address of its own, so the address last
            // remembered for this WebView is printed instead.
            if (url == null || url.startsWith("javascript:")) url = PAGES.get(view);
            else PAGES.put(view, url);
            System.out.println("   [WebView " + url + "]");
            // Set.add returns false for an address already printed.
            if (!SHOWN.add(url)) System.out.println("     (the page above)");
            else for (String line : pageText(url)) System.out.println("     " + line);
            return;
        }
        // A view outside the visible area or not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces, so each text prints as one line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The text of a page on this machine (the backend stand-in or the on-device AndServer), as the WebView gets it. */
    private static List<String> pageText(String url) {
        List<String> lines = new ArrayList<>();
        try {
            URI uri = URI.create(url);
            boolean local = "127.0.0.1".equals(uri.getHost()) || (BaseApplication.mServer != null
                    && BaseApplication.mServer.getInetAddress().getHostAddress().equals(uri.getHost()));
            // The prefix test accepts both http and https; file: and other schemes are not
            // fetched.
            if (!local || !uri.getScheme().startsWith("http")) return lines;
            // NO_PROXY keeps a system proxy from intercepting requests to local addresses.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            String html;
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The \1 back-reference makes each removed block end with its own closing tag.
            // Comments go next, block tags turn into line breaks, all other tags are removed and
            // four entities are decoded. For example, "<p>A<b>B</b></p>" becomes the line "AB".
            String text = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "").replaceAll("(?s)<!--.*?-->", "")
                    .replaceAll("(?i)<(br|p|li|h\\d|div|header|ul|tr)[^>]*>", "\n").replaceAll("<[^>]+>", "")
                    .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ");
            for (String line : text.split("\n")) {
                if (!line.isBlank()) lines.add(line.strip());
            }
        } catch (Exception e) {
            // A failed fetch becomes a printed line rather than an exception, so the screen
            // listing goes on.
            lines.add("(page not read: " + e + ")");
        }
        return lines;
    }

    /** Draws the windows as the screen shows them: each at its place, a dimming window dimming what lies below. */
    private static void draw(Activity activity, List<View> roots, File file) throws Exception {
        // With the qualifiers w360dp-h640dp-xhdpi (scale 2) the bitmap is 720×1280 px.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // a first pass starts what animates on drawing (an image's cross-fade); the frame after it is kept
        paint(roots, new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        idle();
        paint(roots, new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void paint(List<View> roots, Canvas canvas) {
        // A white base stands in for the wallpaper, so windows with transparent areas still save
        // opaque pixels.
        canvas.drawColor(Color.WHITE);
        int[] at = new int[2];
        for (View root : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimming window darkens everything drawn before it. For example, dimAmount 0.6
                // gives a black wash with alpha round(153.0) = 153.
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            // Each window is drawn at its screen position, so a popup or dialog lands where it
            // appears over the activity.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
    }

    /** The launch ad: a showing dialog of that activity with its ViewPager of ad images. */
    private static Dialog adDialog(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A launch ad is a showing dialog attached to this activity's window that holds a
            // ViewPager; other dialogs are ignored.
            if (d.isShowing() && d.getWindow().getAttributes().token == activity.getWindow().getAttributes().token
                    && find(d.getWindow().getDecorView(), ViewPager.class) != null) {
                return d;
            }
        }
        return null;
    }

    private static View root(Activity activity, int id) {
        for (View root : roots(activity)) {
            // The first window containing the id wins, in the order roots() lists them.
            if (root.findViewById(id) != null) return root;
        }
        return null;
    }

    private static ImageView shownImage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Rect r = new Rect();
            // ViewPager keeps neighbouring pages as children. The one with a visible rect of
            // nonzero width is the page on screen.
            if (page.getGlobalVisibleRect(r) && r.width() > 0) return find(page, ImageView.class);
        }
        return null;
    }

    private static TextView shownText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too. The first
        // match in depth-first order is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getGlobalVisibleRect(new Rect())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An image shown from its source: something other than the placeholder drawable the screen shows meanwhile. */
    private static boolean loaded(ImageView image, int placeholder) {
        Drawable d = image == null ? null : image.getDrawable();
        // Drawables loaded from the same resource share a ConstantState, so a match means the
        // placeholder is still shown. A missing image or drawable also counts as not loaded.
        return d != null && d.getConstantState() != image.getResources().getDrawable(placeholder, null).getConstantState();
    }

    private static void back(Activity activity) {
        // Both down and up are sent because activities act on back at key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void idle() {
        // Advances the paused main-looper clock by 500 ms, running every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the app (its clock too) until the condition holds; says so and goes on after 10 s. */
    private static boolean await(String what, BooleanSupplier condition) {
        // The limit is wall-clock time. Each round advances the app clock 100 ms, and the short
        // real sleep gives background threads, such as network replies, time to deliver.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait ends as not met.
                Thread.currentThread().interrupt();
                break;
            }
        }
        System.out.println("(no " + what + " after 10 s)");
        return false;
    }

    /** The build folder (target/ unless -Dbuild.dir moves it): the parent of test-classes. */
    private static File buildDir() {
        // The properties file sits in test-classes, so its path looks like
        // target/test-classes/com/android/tools/test_config.properties. Five getParentFile calls
        // step from the file to tools, android, com, test-classes and then target.
        URL config = StartApp.class.getClassLoader().getResource("com/android/tools/test_config.properties");
        if (config != null && "file".equals(config.getProtocol())) {
            return new File(config.getPath()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        }
        // A relative "target" is used when the resource is missing or not a plain file, for
        // example inside a jar.
        return new File("target");
    }
}
