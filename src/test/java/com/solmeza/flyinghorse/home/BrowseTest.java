/*
 * Drives the home screens of the app under Robolectric from their route links. It covers a scenic
 * spot's page with its intro, album and paged comments, a zone whose ticket list reloads when a
 * calendar date is picked, the intro pages, and the web ticket pages whose JavaScript bridge adds
 * to the cart, buys, or is refused. The static helpers chain: route opens a link and takes the
 * screen it started, museum also waits for the ticket adapter, tapTicket clicks a row by its name,
 * and bridge finishes the asset page's load and returns the object the screen registered for it.
 * The tests call those bridge methods directly with JSON strings, as the page's script would, then
 * check the screens started and the toasts shown.
 */
package com.solmeza.flyinghorse.home;

import static com.solmeza.flyinghorse.testing.Ui.next;
import static com.solmeza.flyinghorse.testing.Ui.started;
import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.Calendar.MoreInfoCalendarActivity;
import com.solmeza.flyinghorse.home.Calendar.view.CommonCalendarView;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Scenic spots, zones and their tickets from their FeiMa routes against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class BrowseTest {

    /** Opens link as the program does and builds the screen it started. */
    static <T extends Activity> T route(String link, Class<T> screen) {
        // The link goes through the app's own router, so how the route is parsed is covered too;
        // next then takes the screen that call asked for.
        ArouterUriKey.Go(link);
        return next(screen);
    }

    /** The page's bridge object, once the asset page has loaded and been handed its getSetting. */
    static Object bridge(Activity a, String settingPart) {
        View view = a.findViewById(R.id.webview);
        // The layout may hold a platform WebView or the com.tencent.smtt.sdk one; the latter is
        // unwrapped with getView so the Robolectric shadow can be read from the platform view
        // inside it.
        WebView web = (WebView) (view instanceof WebView ? view : ((com.tencent.smtt.sdk.WebView) view).getView());
        String page = shadowOf(web).getLastLoadedUrl();
        // Only pages from the app's assets are expected here; any other URL fails the test with
        // that URL as the message.
        assertTrue(page, page.startsWith("file:///android_asset/"));
        // Robolectric does not finish page loads by itself, so onPageFinished is called by hand;
        // the wait below expects the screen to answer it by loading a javascript:getSetting( URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        Ui.waitUntil("getSetting", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:getSetting("));
        // settingPart is matched as raw text in that URL, so callers write it with its JSON
        // quoting and escaping, for example "ticket\\/site" for an escaped slash.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(settingPart));
        // Callers cast the result to the JavaScriptinterface class of the screen they opened.
        return shadowOf(web).getJavascriptInterface("android");
    }

    static MuseumActivity museum(int scene) {
        // scene becomes the key of the route, so museum(1) opens HomeMuseumVC?key=1.
        MuseumActivity museum = route("FeiMa://push/HomeMuseumVC?key=" + scene, MuseumActivity.class);
        // A non-null mAdapter is taken as the sign that the ticket reply has arrived; reading the
        // list earlier would find no rows.
        Ui.waitUntil("tickets", () -> museum.mAdapter != null);
        return museum;
    }

    /** Taps the ticket row of museum whose ticket_name is name. */
    static void tapTicket(MuseumActivity museum, String name) {
        // The first row whose ticket_name matches wins. getView is asked for a new row view (null
        // convertView), so the click works without the list being laid out.
        for (int i = 0; i < museum.mAdapter.getCount(); i++) {
            if (name.equals(((Map<?, ?>) museum.mAdapter.getItem(i)).get("ticket_name"))) {
                museum.mAdapter.getView(i, null, museum.lv).findViewById(R.id.lin_ticket).performClick();
                return;
            }
        }
        // An unknown name fails the test here instead of letting it go on without a click.
        throw new AssertionError("no ticket " + name);
    }

    @Test
    public void scenicSpotFromItsRoute() {
        MuseumActivity museum = museum(1);
        assertEquals("天门山景区", museum.tvMuseumName.getText().toString());
        assertEquals("12条评价", museum.tvCommentsNum.getText().toString());
        // Scenic spot 1 is expected with three info entries and five tickets, the adult ticket
        // first.
        assertEquals(3, museum.infos.size());
        assertEquals(5, museum.mAdapter.getCount());
        assertEquals("天门山成人票", ((Map<?, ?>) museum.mAdapter.getItem(0)).get("ticket_name"));

        museum.findViewById(R.id.rl_scenic_intr).performClick();
        // The intro opens in the general web screen, which gets its HTML as data with a base URL
        // rather than as a URL, hence getLastLoadDataWithBaseURL.
        UserAgreementActivity intro = next(UserAgreementActivity.class);
        WebView introPage = ((SwipeRefreshWebView) intro.findViewById(R.id.refresh_webView)).getWebView();
        Ui.waitUntil("intro", () -> shadowOf(introPage).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(introPage).getLastLoadDataWithBaseURL().data.contains("天门洞"));

        museum.findViewById(R.id.img_museum).performClick();
        StadiumAlbumActivity album = next(StadiumAlbumActivity.class);
        StadiumAlbumFrag grid = (StadiumAlbumFrag) album.getSupportFragmentManager().getFragments().get(0);
        Ui.waitUntil("album", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // onItemClick is called directly with position 1, the second of the two images; the viewer
        // counts from 1, so tv_position reads "2".
        grid.onItemClick(null, null, 1, 1);
        ImageShowActivity show = next(ImageShowActivity.class);
        assertEquals("2", text(show, R.id.tv_position));
        assertEquals("/2", text(show, R.id.tv_total));
        // so the count reads "2/2": nothing stands between the two
        ViewGroup bar = (ViewGroup) show.findViewById(R.id.tv_position).getParent();
        // The check compares views by identity, so any view placed between the two fails it.
        assertEquals(show.findViewById(R.id.tv_total), bar.getChildAt(bar.indexOfChild(show.findViewById(R.id.tv_position)) + 1));
    }

    @Test
    public void commentsArePagedToTheTotal() {
        MuseumActivity museum = museum(1);
        museum.findViewById(R.id.rl_comments).performClick();
        HomeActivity host = next(HomeActivity.class);
        // The comments open in HomeActivity, whose first fragment holds the rating list.
        UserRatingFrag ratings = (UserRatingFrag) host.getSupportFragmentManager().getFragments().get(0);
        // The first page holds 10 of the 12 ratings counted on the museum screen.
        Ui.waitUntil("first page", () -> ratings.getAdapter().getAdapterItemCount() == 10);
        // loadMore is called directly, as scrolling to the end would; the second page brings the
        // remaining 2, making 12.
        ratings.loadMore(10, 9);
        Ui.waitUntil("second page", () -> ratings.getAdapter().getAdapterItemCount() == 12);
        // Index 11 is the last of 12 in the 0-based adapter, so this is the rating that came with
        // the second page.
        Map<?, ?> last = (Map<?, ?>) ratings.getAdapter().getItem(11);
        assertEquals("天门洞很壮观，台阶有点多。", last.get("evaluate_text"));
    }

    @Test
    public void zoneWithItsDatesAndTheDatePrice() {
        SceneActivity zone = route("FeiMa://push/HomeSceneVC?key=11", SceneActivity.class);
        Ui.waitUntil("tickets", () -> zone.mAdapter != null);
        assertEquals("玻璃栈道区", zone.tvMuseumName.getText().toString());
        // orderDate starts at today in the yyyy-MM-dd form that LocalDate.toString gives.
        assertEquals(LocalDate.now().toString(), zone.orderDate);
        assertEquals(4, zone.stadiumFour.size());
        assertEquals(View.VISIBLE, zone.linSelect.getVisibility());
        assertEquals(3, zone.mAdapter.getCount());

        // the first Saturday of the sale days, picked in the calendar: the list reloads with its weekend price
        LocalDate saturday = LocalDate.now();
        // Stops at today if today is a Saturday, otherwise steps forward; from a Wednesday it adds
        // 3 days, and it never takes more than 6 steps.
        while (saturday.getDayOfWeek() != DayOfWeek.SATURDAY) {
            saturday = saturday.plusDays(1);
        }
        zone.linSelect.performClick();
        Intent pick = started(MoreInfoCalendarActivity.class);
        MoreInfoCalendarActivity calendar = Robolectric.buildActivity(MoreInfoCalendarActivity.class, pick).setup().get();
        CommonCalendarView view = calendar.findViewById(R.id.calendarView);
        // When that Saturday lies in the next month, the pager moves to page 1 and the main looper
        // is idled so that month's cells exist before dayCell searches for them.
        if (saturday.getMonthValue() != LocalDate.now().getMonthValue()) {
            view.mViewPager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dayCell(view, saturday.getDayOfMonth()).performClick();
        // A picked day is expected to finish the calendar with result code 1.
        assertEquals(1, shadowOf(calendar).getResultCode());
        // The old adapter is kept so that the reload can be seen by identity, once the zone sets a
        // new adapter for the picked date.
        Object before = zone.mAdapter;
        // Activities built separately are not linked by Robolectric, so the calendar's result is
        // handed to the zone together with the Intent the zone started.
        shadowOf(zone).receiveResult(pick, 1, shadowOf(calendar).getResultIntent());
        Ui.waitUntil("tickets of the day", () -> zone.mAdapter != before);
        assertEquals(saturday.toString(), zone.orderDate);
        // The first ticket's sale price for that Saturday is expected to be 140.00.
        assertEquals("140.00", ((Map<?, ?>) zone.mAdapter.getItem(0)).get("ticket_sale_price"));
    }

    /** The enabled (on sale) day cell of the calendar showing day; the ten sale days have distinct day numbers. */
    static View dayCell(View v, int day) {
        // A cell counts only when its tag is the calendar's GridViewHolder, it is enabled and
        // shown, and its text equals the day, which skips days not on sale and hidden cells.
        if (v.getTag() instanceof CommonCalendarView.GridViewHolder && v.isEnabled() && v.isShown()
                && String.valueOf(day).equals(((CommonCalendarView.GridViewHolder) v.getTag()).mTextView.getText().toString())) {
            return v;
        }
        // Depth first in child order: the first match is returned and null means no match in this
        // subtree.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) v).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void introPagesFromTheirRoutes() {
        ZoneDetailsActivity zone = route("FeiMa://push/HomeZoneDetailVC?key=11", ZoneDetailsActivity.class);
        Ui.waitUntil("zone intro", () -> text(zone, R.id.tv_title).equals("玻璃栈道区"));
        // The zone's HTML intro is checked by a phrase it contains.
        assertTrue(shadowOf((WebView) zone.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("悬于千米绝壁之上"));
        ScenicDetailsActivity scene = route("FeiMa://push/HomeScenicDetailVC?key=1", ScenicDetailsActivity.class);
        Ui.waitUntil("scene intro", () -> text(scene, R.id.tv_title).equals("天门山景区"));
    }

    @Test
    public void ticketDetailAddsToTheCartAndBuysNow() {
        // Cart and buy calls need a logged-in member.
        Session.login(Session.MEMBER);
        MuseumActivity museum = museum(1);
        tapTicket(museum, "天门山成人票");
        Intent opened = started(TicketDetailsWebActivity.class);
        assertEquals("file:///android_asset/ticket_detail_v2.html", opened.getStringExtra("html"));
        TicketDetailsWebActivity detail = Robolectric.buildActivity(TicketDetailsWebActivity.class, opened).setup().get();
        // The settings handed to the page must name ticket 101.
        TicketDetailsWebActivity.JavaScriptinterface page = (TicketDetailsWebActivity.JavaScriptinterface) bridge(detail, "\"ticketid\":\"101\"");
        String day = LocalDate.now().plusDays(1).toString();
        int biz = 10101;

        // Adds 2 tickets for tomorrow; the badge is expected to read 1 although 2 tickets were
        // added, so it counts entries rather than tickets.
        page.ticketInCar("{\"ticket_number\":2,\"biz_ticket_id\":" + biz + ",\"date\":\"" + day + "\"}");
        Ui.waitUntil("cart badge", () -> detail.tvShopcarNum.getVisibility() == View.VISIBLE && "1".equals(detail.tvShopcarNum.getText().toString()));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

        // Buy now skips the cart and starts the confirm screen with the ticket, count and date as
        // extras.
        page.ticketBuySoon("{\"ticket_number\":1,\"biz_ticket_id\":" + biz + ",\"date\":\"" + day + "\"}");
        Intent confirm = started(MuseumConfirmActivity.class);
        assertEquals(String.valueOf(biz), confirm.getStringExtra("biz_ticket_id"));
        assertEquals("1", confirm.getStringExtra("ticket_num"));
        assertEquals(day, confirm.getStringExtra("date"));
        // The response extra carries the backend's reply, which must have code 200.
        assertTrue(confirm.getStringExtra("response").contains("\"code\":200"));
    }

    @Test
    public void closedSoldOutAndShortTicketsAreRefused() throws Exception {
        // The token is kept for the direct cart count query at the end.
        String token = Session.login(Session.MEMBER);
        MuseumActivity museum = museum(1);
        // Each row holds the ticket name, its id, the count asked for and the expected toast; the
        // biz_ticket_id sent is the id with "00" appended, so 103 becomes 10300.
        String[][] cases = {
                {"天门洞索道票", "103", "1", "该票已停售"},
                {"夜游观光车票", "104", "1", "已售罄"},
                {"玻璃栈道票", "102", "4", "库存不足，仅剩3张"}};
        for (String[] c : cases) {
            tapTicket(museum, c[0]);
            TicketDetailsWebActivity detail = next(TicketDetailsWebActivity.class);
            TicketDetailsWebActivity.JavaScriptinterface page = (TicketDetailsWebActivity.JavaScriptinterface) bridge(detail, c[1]);
            page.ticketInCar("{\"ticket_number\":" + c[2] + ",\"biz_ticket_id\":" + c[1] + "00,\"date\":\"" + LocalDate.now() + "\"}");
            // The three messages differ, so a toast left by the previous case cannot satisfy this
            // wait.
            Ui.waitUntil(c[3], () -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the three refused adds may reach the cart.
        assertTrue(Session.post("/main/getCartNum", "token=" + token).contains("\"num\":0"));
    }

    @Test
    public void aTicketWithSessionsGoesToTheSeats() throws Exception {
        Session.login(Session.MEMBER);
        MuseumActivity museum = museum(2);
        tapTicket(museum, "《飞马》实景演出票");
        // A ticket with sessions opens the session screen instead of the web ticket detail.
        SeatSessDetailActivity session = next(SeatSessDetailActivity.class);
        SeatSessDetailActivity.JavaScriptinterface sessionPage = (SeatSessDetailActivity.JavaScriptinterface) bridge(session, "\"biz_sess_id\":\"501\"");
        sessionPage.ticketBuySoon("{\"biz_sess_id\":\"501\"}");
        OnlineSiteActivity seats = next(OnlineSiteActivity.class);
        // The seat page's settings are matched with the slash escaped as it appears in the JSON.
        OnlineSiteActivity.JavaScriptinterface seatPage = (OnlineSiteActivity.JavaScriptinterface) bridge(seats, "ticket\\/site");

        // The seat with biz_ticket_id 50101 is expected to be refused as already sold.
        seatPage.siteInCar("{\"ticket\":[{\"ticket_num\":1,\"biz_ticket_id\":50101,\"site_name\":\"1排1座\",\"ticket_name\":\"《飞马》实景演出票\"}]}");
        Ui.waitUntil("sold seat refused", () -> "已售罄".equals(ShadowToast.getTextOfLatestToast()));
        // Two free seats bought together, 50103 and 50104.
        seatPage.siteBuySoon("{\"ticket\":[{\"ticket_num\":1,\"biz_ticket_id\":50103,\"site_name\":\"1排3座\",\"ticket_name\":\"《飞马》实景演出票\"},"
                + "{\"ticket_num\":1,\"biz_ticket_id\":50104,\"site_name\":\"1排4座\",\"ticket_name\":\"《飞马》实景演出票\"}]}");
        Intent confirm = started(MuseumConfirmActivity.class);
        assertEquals("2", confirm.getStringExtra("ticket_num"));
        // The seat names are handed on in the order they were sent.
        assertEquals("[1排3座, 1排4座]", confirm.getStringArrayListExtra("ticket_site_list").toString());
        // The confirm reply lists one ticket per seat, two in all.
        assertEquals(2, new JSONObject(confirm.getStringExtra("response")).getJSONObject("data").getJSONArray("ticket_list").length());
    }
}
