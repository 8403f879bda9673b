/*
 * Tests season-ticket and activity-package purchases entered from route links. A list fragment's
 * item click opens a web detail screen; the test then calls the page's JavaScript bridge as the
 * page script would and checks the extras of the confirm intent. For activity packages, choose
 * opens each item's own detail screen for a result and feeds that result back into the activity
 * page. Items therefore build up in that page's cart before ticketBuyAllSoon posts them together,
 * and the order of the choose calls fixes each item's index in the posted keys.
 */
package com.solmeza.flyinghorse.home;

import static com.solmeza.flyinghorse.home.BrowseTest.bridge;
import static com.solmeza.flyinghorse.home.BrowseTest.route;
import static com.solmeza.flyinghorse.testing.Ui.next;
import static com.solmeza.flyinghorse.testing.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.activity.ShopActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityConfirmActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityDetailsActivity1;
import com.solmeza.flyinghorse.home.activity.ShopActivityFrag;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import java.time.LocalDate;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Season tickets and activity packages, from their FeiMa routes against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class PackageTest {

    @Test
    public void seasonTicketFromItsRoute() throws Exception {
        Session.login(Session.MEMBER);
        SeasonTicketActivity screen = route("FeiMa://push/HomeSeasonTicketVC", SeasonTicketActivity.class);
        SeasonTicketFrag list = (SeasonTicketFrag) screen.getSupportFragmentManager().getFragments().get(0);
        // Three packages are seeded; only the first is opened.
        Ui.waitUntil("packages", () -> list.getAdapter().getAdapterItemCount() == 3);
        list.onRecycleItemClickListener(list.getAdapter().getItem(0), null, 0, 0, 0);
        SeasonTicketDetailsActivity detail = next(SeasonTicketDetailsActivity.class);
        SeasonTicketDetailsActivity.JavaScriptinterface page = (SeasonTicketDetailsActivity.JavaScriptinterface) bridge(detail, "\"biz_pt_id\":\"601\"");
        String day = LocalDate.now().plusDays(1).toString();

        // sess_ticket is empty, so the package is bought without a session; the number 2 comes
        // back as a string extra.
        page.getPackageInfo("{\"pt_name\":\"天门山畅游套票\",\"number\":2,\"date\":\"" + day + "\",\"sess_ticket\":{}}");
        Intent confirm = started(SeasonConfirmActivity.class);
        assertEquals("601", confirm.getStringExtra("biz_pt_id"));
        assertEquals("2", confirm.getStringExtra("number"));
        assertEquals(day, confirm.getStringExtra("date"));
        // The result extra carries the package JSON, whose ticket_list is expected to hold two
        // entries.
        JSONObject result = new JSONObject(confirm.getStringExtra("result"));
        assertEquals("天门山畅游套票", result.getJSONObject("ticket_info").getString("pt_name"));
        assertEquals(2, result.getJSONArray("ticket_list").length());
    }

    /** Picks an item of the activity page: its detail screen opens for a result, and hands the pick back. */
    private static void choose(TicketDetailsWebActivity activity, String item, String html, String pick) {
        ((TicketDetailsWebActivity.JavaScriptinterface) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("android")).ticketBuySoon(item);
        // Calling ticketBuySoon with the item JSON opens the item's own detail screen for a result
        // rather than buying, and started asserts that this screen was the next one started.
        Intent opened = started(ShopActivityDetailsActivity1.class);
        // The caller states which asset page it expects; in the calls below, the ticket item
        // (is_room 2) and the room item (is_room 1) get different pages.
        assertEquals(html, opened.getStringExtra("html"));
        // Building from the opened intent gives the detail screen the item it was opened with.
        ShopActivityDetailsActivity1 detail = Robolectric.buildActivity(ShopActivityDetailsActivity1.class, opened).setup().get();
        ((ShopActivityDetailsActivity1.JavaScriptinterface) bridge(detail, "supplier_ticket_id")).getPackageInfo(pick);
        // Handing the pick back through getPackageInfo finishes the detail screen with its result
        // set.
        assertTrue(detail.isFinishing());
        // receiveResult delivers the detail screen's result code and data to the activity page as
        // its activity result.
        shadowOf(activity).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void activityPackageFromItsRoute() {
        Session.login(Session.MEMBER);
        ShopActivity screen = route("FeiMa://push/HomeActivityVC", ShopActivity.class);
        ShopActivityFrag list = (ShopActivityFrag) screen.getSupportFragmentManager().getFragments().get(0);
        // Two activities are seeded.
        Ui.waitUntil("activities", () -> list.getAdapter().getAdapterItemCount() == 2);

        LocalDate day = LocalDate.now().plusDays(1);
        // Here the fragment's own view is passed as the clicked view, and the click shows a date
        // picker before any screen opens.
        list.onRecycleItemClickListener(list.getAdapter().getItem(0), list.getView(), 0, 0, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TicketDetailsWebActivity activity = next(TicketDetailsWebActivity.class);
        // The page must have been given the picked date together with activity id 701.
        bridge(activity, "\"date\":\"" + day + "\",\"biz_pt_id\":\"701\"");

        // The adult ticket, two of them, goes in first and the one-night room second, so index 0
        // is the ticket and index 1 is the room in the posted keys.
        choose(activity, "{\"supplier_ticket_id\":101,\"biz_ticket_id\":10101,\"ticket_type\":1,\"is_room\":\"2\"}", "file:///android_asset/ticket_detail_pv.html",
                "{\"biz_ticket_id\":10101,\"ticket_number\":2,\"ticket_name\":\"天门山成人票\",\"ticket_sale_price\":\"120.00\",\"date\":\"" + day
                        + "\",\"supplier_ticket_id\":101,\"ticket_image\":\"\",\"buy_sess\":\"\",\"ticket_type\":1}");
        choose(activity, "{\"supplier_ticket_id\":301,\"biz_ticket_id\":301,\"ticket_type\":3,\"is_room\":\"1\"}", "file:///android_asset/hotel_detail_pv.html",
                "{\"biz_ticket_id\":\"301\",\"ticket_number\":1,\"ticket_name\":\"豪华大床房\",\"ticket_sale_price\":\"388.00\",\"date\":\"" + day
                        + "\",\"supplier_ticket_id\":\"301\",\"ticket_image\":\"\",\"buy_sess\":\"\",\"ticket_type\":3,\"start_date\":\"" + day
                        + "\",\"end_date\":\"" + day.plusDays(1) + "\",\"day\":1}");
        // After both results, the screen calls the page's getCartsTicket, so both item names
        // appear in the last loaded javascript URL.
        String shown = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith("javascript:getCartsTicket(") && shown.contains("豪华大床房") && shown.contains("天门山成人票"));

        ((TicketDetailsWebActivity.JavaScriptinterface) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("android")).ticketBuyAllSoon("");
        // ticketBuyAllSoon posts the whole cart and hands the posted keys, the values and the
        // response to the confirm screen.
        Intent confirm = started(ShopActivityConfirmActivity.class);
        // Keys and values are parallel lists in bracketed array notation, so a value is found at
        // its key's index.
        List<String> keys = confirm.getStringArrayListExtra("postKey"), values = confirm.getStringArrayListExtra("postValue");
        assertEquals("10101", values.get(keys.indexOf("ticket[0][biz_ticket_id]")));
        assertEquals("2", values.get(keys.indexOf("ticket[0][ticket_number]")));
        // The room's end date is the day after day, from its one-night stay.
        assertEquals(day.plusDays(1).toString(), values.get(keys.indexOf("ticket[1][end_date]")));
        assertTrue(confirm.getStringExtra("response").contains("\"code\":200"));
    }

    @Test
    public void specialEventRouteListsTheActivities() {
        // No login happens here, yet the list is still expected to load two activities.
        SpecialActivity screen = route("FeiMa://push/NationlActivityVC", SpecialActivity.class);
        ShopActivityFrag list = (ShopActivityFrag) screen.getSupportFragmentManager().getFragments().get(0);
        Ui.waitUntil("activities", () -> list.getAdapter().getAdapterItemCount() == 2);
    }
}
