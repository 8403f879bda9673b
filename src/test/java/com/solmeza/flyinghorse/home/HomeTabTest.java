/*
 * Drives the home screens through Robolectric: each test optionally logs a member in through
 * Session, builds HomeActivity with a frag-jump intent from jump, waits with Ui.waitUntil for
 * server data to reach the views, then clicks views and builds whichever activity Ui.started
 * reports as launched. The helpers read results back from the view tree: texts flattens non-empty
 * strings in layout order, shownHtml reads what a UserAgreementFrag web view was handed, and popup
 * and findPopup search windows added beside the activity's own decor view. Only the map test
 * starts CoreService and writes BaseApplication's static fields, and it puts mMapUrl back to null
 * in finally.
 */
package com.solmeza.flyinghorse.home;

import static com.solmeza.flyinghorse.testing.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.andserver.CoreService;
import com.solmeza.flyinghorse.login.RegisterActivity;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The old native home tab (HomeFrag, hosted by home.HomeActivity through the framework's frag-jump extras, as HomeFrag
 * itself opens SearchFrag and NoticeListFrag), its search, notices, map twin (HomeRemoteFrag) and pop-ups, against the
 * backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class HomeTabTest {

    @Test
    public void homeTabShowsTheServersPlatesAndTheCartCount() throws Exception {
        String token = Session.login(Session.MEMBER);
        // Puts exactly one row in the member's cart before the screen is built, so the badge
        // checked at the end should read 1; the ticket list is JSON, so it is URL-encoded to
        // travel inside the form body.
        Session.post("/cart/add", "token=" + token + "&ticket_list=" + Session.encode("[{\"biz_ticket_id\":10100,\"ticket_lock_num\":1}]"));
        // home() returns only once the marquee and the last ad-flow plate have text, so the
        // assertions below need no waiting of their own.
        HomeActivity home = home();

        // CAROUSEL fills the banner pager (the placeholder image hides), then MENU, AD_LINE and AD_FLOW in server order
        assertEquals(View.GONE, home.findViewById(R.id.imageView).getVisibility());
        ViewGroup plates = home.findViewById(R.id.lin_main);
        // Plates are read by child index, so child 0 is the MENU grid, 1 the AD_LINE plate with
        // the notice marquee and 2 the AD_FLOW plate; texts gives a list whose toString has the
        // form "[a, b]".
        assertEquals("[门票, 演出, 酒店, 套票]", texts(plates.getChildAt(0)).toString());
        assertEquals("[天门洞索道检修公告, 《飞马》演出新增VIP专场]", texts(home.findViewById(R.id.tv_autoscroll)).toString());
        assertTrue(texts(plates.getChildAt(1)).contains("景区公告"));
        assertTrue(texts(plates.getChildAt(2)).containsAll(List.of("热门推荐", "天门山景区", "飞马大剧院", "云顶度假酒店")));
        // the cart badge shows the server's row count
        TextView badge = home.findViewById(R.id.tv_shopcar_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void homeTabLinksOpenTheirScreens() {
        Session.login(Session.MEMBER);
        HomeActivity home = home();

        // a menu cell with a FeiMa link goes through the router
        GridView menu = (GridView) ((ViewGroup) home.findViewById(R.id.lin_main)).getChildAt(0);
        // Position 0 is the first menu cell; its FeiMa link should reach MuseumActivity with key
        // "1".
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals("1", started(MuseumActivity.class).getStringExtra("key"));
        // an AD_LINE image with a web link opens AdActivity, which shows that page of the server
        home.findViewById(R.id.img_ad).performClick();
        // Ui.started only yields the launch intent, so AdActivity is built from it to see what its
        // web view loaded.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, started(AdActivity.class)).setup().get();
        WebView adPage = ((SwipeRefreshWebView) ad.findViewById(R.id.refresh_webView)).getWebView();
        assertEquals(AppTestRunner.SERVER + "/static/ad/spring.html", shadowOf(adPage).getLastLoadedUrl());
        // a notice in the marquee opens its detail in place
        ((ViewGroup) home.findViewById(R.id.tv_autoscroll)).getChildAt(1).performClick();
        // The notice detail opens inside the same HomeActivity, which is why shownHtml is read
        // from home rather than from a new activity.
        Ui.waitUntil("the notice detail", () -> shownHtml(home).contains("本周新增VIP专场"));
        // the scan button opens the scanner
        home.findViewById(R.id.ictv_scan).performClick();
        // Only the launch is checked here; the scanner activity is never built.
        started(CaptureActivity.class);
    }

    @Test
    public void searchFromHomeShowsEachGroupAndOpensItsDetail() {
        HomeActivity home = home();
        home.findViewById(R.id.lin_search).performClick();
        // The search bar launches a second HomeActivity; building it from the captured intent
        // gives the screen that holds the search field and result lists.
        HomeActivity search = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();

        search(search, "天门");
        // The note list reaching two rows is taken as the sign that the results arrived; the other
        // groups are checked right after without waiting.
        Ui.waitUntil("the notes", () -> ((RecyclerView) search.findViewById(R.id.recy_note)).getChildCount() == 2);
        assertTrue(texts(search.findViewById(R.id.recy_ticket)).contains("天门山成人票"));
        assertTrue(texts(search.findViewById(R.id.recy_season)).contains("天门山畅游套票"));
        assertEquals(View.GONE, search.findViewById(R.id.lin_null).getVisibility());
        // a guide shows as a guide and opens its page, a travel note as a note and opens its page
        RecyclerView notes = search.findViewById(R.id.recy_note);
        for (String[] post : new String[][]{{"天门山一日游攻略", "玻璃栈道，下午下山"}, {"三月的天门山", "像走在天上"}}) {
            // The two notes may come in either order, so the row is chosen by whether row 0
            // contains the title: if row 0 holds "天门山一日游攻略" that post uses row 0, otherwise row 1.
            View row = notes.getChildAt(texts(notes.getChildAt(0)).contains(post[0]) ? 0 : 1);
            // A row shows either its guide layout or its travel-note layout, so the title view and
            // the click target are both picked from which one is visible.
            boolean guide = row.findViewById(R.id.lin_strategy).getVisibility() == View.VISIBLE;
            assertEquals(post[0], ((TextView) row.findViewById(guide ? R.id.tv_title_strategy : R.id.tv_title_travels)).getText().toString());
            row.findViewById(guide ? R.id.lin_strategy : R.id.lin_travels).performClick();
            UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, started(UserAgreementActivity.class)).setup().get();
            Ui.waitUntil(post[0], () -> shownHtml(page).contains(post[1]));
        }
        // nothing found: the groups hide and the empty view shows
        search(search, "不存在的词");
        // A search with no hits has to show the empty view and hide the ticket group.
        Ui.waitUntil("the empty view", () -> search.findViewById(R.id.lin_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.lin_ticket).getVisibility());
    }

    @Test
    public void noticesOpenTheirDetailFromTheListAndFromALink() {
        Session.login(Session.MEMBER);
        HomeActivity home = home();
        home.findViewById(R.id.img_notice).performClick();
        HomeActivity notices = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        RecyclerView list = notices.findViewById(R.id.ultimate_list);
        // The "没有更多了" footer only appears once the list has finished loading, so it stands in for
        // the page being complete.
        Ui.waitUntil("the notices", () -> texts(list).contains("没有更多了"));
        assertEquals("天门洞索道检修公告", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("《飞马》演出新增VIP专场", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        Ui.waitUntil("the notice detail", () -> shownHtml(notices).contains("天门洞索道检修期间暂停售票"));
        // a link in the detail to an outside page opens in the browser instead of under the page's bridge
        WebView web = ((SwipeRefreshWebView) notices.getSupportFragmentManager().findFragmentByTag("UserAgreementFrag").getView()
                .findViewById(R.id.refresh_webView)).getWebView();
        // The client's override hook is called directly with an outside address; the next started
        // activity should carry that address as its data, and the web view must not have loaded it
        // itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A null last URL is accepted because the detail may have been shown through
        // loadDataWithBaseURL, which leaves no loaded URL.
        assertTrue(shadowOf(web).getLastLoadedUrl() == null || !shadowOf(web).getLastLoadedUrl().contains("example.com"));

        // the FeiMa link of a notice (NotifyVC) opens NotifyActivity on the same detail; an unknown one says so
        ArouterUriKey.Go("FeiMa://push/NotifyVC?key=2");
        // key=2 is the second notice, so the detail should show the VIP show text already seen
        // from the marquee.
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, started(NotifyActivity.class)).setup().get();
        Ui.waitUntil("the notice detail", () -> shownHtml(notify).contains("本周新增VIP专场"));
        ArouterUriKey.Go("FeiMa://push/NotifyVC?key=99");
        Robolectric.buildActivity(NotifyActivity.class, started(NotifyActivity.class)).setup();
        // An unknown key starts NotifyActivity all the same; the screen reports the missing notice
        // with a toast.
        Ui.waitUntil("the error", () -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mapTabShowsTheMapPageAndHandsScanResultsToIt() throws Exception {
        // the map page's address comes from the main screen's on-device server
        BaseApplication.mMapUrl = null;
        // Binding port 0 makes the OS pick a free port; the socket is closed before CoreService
        // starts so the service can bind that same number.
        try (ServerSocket s = new ServerSocket(0)) {
            BaseApplication.port = s.getLocalPort();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity asks for the service, and the captured intent is used to create it and
        // deliver one start command (flags 0, start id 1).
        ServiceController<CoreService> server = Robolectric.buildService(CoreService.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 1);
        try {
            // mMapUrl was reset to null above, so this wait cannot pass on a value left by an
            // earlier test.
            Ui.waitUntil("the map address", () -> BaseApplication.mMapUrl != null);
            HomeActivity map = Robolectric.buildActivity(HomeActivity.class, jump(HomeRemoteFrag.class)).setup().get();
            HomeRemoteFrag frag = (HomeRemoteFrag) map.getSupportFragmentManager().findFragmentByTag("HomeRemoteFrag");
            WebView page = (WebView) frag.mapWebView.getView();
            assertEquals(BaseApplication.mMapUrl, shadowOf(page).getLastLoadedUrl());

            // the page asks for a scan; the scanner's result goes back to the page
            ((HomeRemoteFrag.JavaScriptinterface) shadowOf(page).getJavascriptInterface("android"))
                    .adgo("{\"code\":200,\"action\":\"scanQR\",\"msgid\":\"m7\"}");
            // The scanQR action must start the scanner with type 1 and carry the page's msgid
            // "m7", so the answer can be matched to its request.
            Intent scan = started(CaptureActivity.class);
            assertEquals(1, scan.getIntExtra("i_type", 0));
            assertEquals("m7", scan.getStringExtra("s_msgid"));
            // Feeding RESULT_SCAN back to the map activity should make it call the page's
            // receiveMessage with the action, the scanned text and the same msgid.
            shadowOf(map).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("scan_ret", "GIFT-123").putExtra("s_msgid", "m7"));
            Ui.waitUntil("the page told", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:receiveMessage("));
            String told = shadowOf(page).getLastLoadedUrl();
            // The assertion message is the whole javascript URL, so a failure shows exactly what
            // the page was told.
            assertTrue(told, told.contains("\"action\":\"scanQR\"") && told.contains("\"scan_ret\":\"GIFT-123\"") && told.contains("\"msgid\":\"m7\""));
        } finally {
            // The service is destroyed and the shared map address cleared even when an assertion
            // fails.
            server.destroy();
            BaseApplication.mMapUrl = null;
        }
    }

    @Test
    public void noticeAndAgreementPopupsShowTheirTextsAndClose() {
        // a ticket's notice button (MuseumActivity) lists its buy, use and refund notes
        ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key=1");
        MuseumActivity museum = Robolectric.buildActivity(MuseumActivity.class, started(MuseumActivity.class)).setup().get();
        // The notice button only exists once the tickets have loaded, hence the wait on
        // findViewById becoming non-null.
        Ui.waitUntil("the tickets", () -> museum.findViewById(R.id.lin_buy_notice) != null);
        museum.findViewById(R.id.lin_buy_notice).performClick();
        View notice = popup(museum, R.id.listview);
        Ui.waitUntil("the notes", () -> ((ViewGroup) notice.findViewById(R.id.listview)).getChildCount() == 3);
        List<String> notes = texts(notice.findViewById(R.id.listview));
        // texts yields each row's title followed by its body, as in [购买须知, body, 使用须知, body, 退票须知,
        // body], so the titles sit at indexes 0, 2 and 4.
        assertEquals(List.of("购买须知", "使用须知", "退票须知"), List.of(notes.get(0), notes.get(2), notes.get(4)));
        notice.findViewById(R.id.tv_confirm).performClick();
        // Confirming must remove the pop-up window, so no window holding the list remains.
        assertNull(findPopup(museum, R.id.listview));

        // the registration screen's agreement link shows the server's agreement
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", "2")).setup().get();
        register.findViewById(R.id.tv_agreement).performClick();
        Ui.waitUntil("the agreement", () -> findPopup(register, R.id.webview) != null);
        View agreement = popup(register, R.id.webview);
        // The agreement is given through loadData, so getLastLoadData is read here, unlike
        // shownHtml, which reads loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadData().data.contains("购票协议"));
        agreement.findViewById(R.id.tv_confirm).performClick();
        assertNull(findPopup(register, R.id.webview));
    }

    // ------------------------------------------------------------------ helpers

    /** The intent HomeFrag uses to open a fragment in HomeActivity (the framework's frag-jump extras). */
    static Intent jump(Class<?> fragment) {
        // HomeActivity reads these two extras to host the given fragment class; GoodsTest builds
        // its shop screen with the same intent.
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP)
                .putExtra(UltimateActivity.WHAT_JUMP_CLASS, fragment);
    }

    /** The home tab with its plates built. */
    private static HomeActivity home() {
        // The wait needs all three conditions: the marquee exists, it has at least one notice, and
        // the last ad-flow plate's hotel name is shown.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, jump(HomeFrag.class)).setup().get();
        Ui.waitUntil("the plates", () -> home.findViewById(R.id.tv_autoscroll) != null
                && ((ViewGroup) home.findViewById(R.id.tv_autoscroll)).getChildCount() > 0
                && texts(home.findViewById(R.id.lin_main)).contains("云顶度假酒店"));
        return home;
    }

    /**
     * Types the word and taps search without waiting; callers wait on whichever result view they
     * need.
     */
    private static void search(Activity search, String word) {
        ((EditText) search.findViewById(R.id.et)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
    }

    /** The HTML the visible UserAgreementFrag's web view was given. */
    private static String shownHtml(androidx.fragment.app.FragmentActivity activity) {
        // Looks the fragment up by tag; a missing fragment or one without a view yields "", so
        // callers' contains checks simply keep waiting.
        View frag = activity.getSupportFragmentManager().findFragmentByTag("UserAgreementFrag") == null ? null
                : activity.getSupportFragmentManager().findFragmentByTag("UserAgreementFrag").getView();
        if (frag == null) return "";
        WebView web = ((SwipeRefreshWebView) frag.findViewById(R.id.refresh_webView)).getWebView();
        // Before any loadDataWithBaseURL call the shadow returns null, which is mapped to "" for
        // the same reason.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The window added over activity that holds id (WindowManager pop-ups). */
    private static View popup(Activity activity, int id) {
        View v = findPopup(activity, id);
        // The failure message names the id's resource entry, so a missing pop-up says which view
        // was expected.
        assertTrue("a pop-up with " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    private static View findPopup(Activity activity, int id) {
        // Robolectric's window manager shadow lists every root view added through it, including
        // the activity's own decor view.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            // A pop-up is a root with WindowManager layout params that is not the activity's decor
            // view and contains the id; the first such root is returned.
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root != activity.getWindow().getDecorView()
                    && root.findViewById(id) != null) {
                return root;
            }
        }
        return null;
    }

    /** The texts under view, in layout order. */
    static List<String> texts(View view) {
        // Walks the tree depth-first, parent before children, so strings come in the order the
        // views are laid out.
        List<String> out = new ArrayList<>();
        // Empty texts are skipped, so blank labels never take a slot and the indexes used by
        // callers stay stable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
