package com.solmeza.flyinghorse.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.main.BaseApplication;
import com.solmeza.flyinghorse.main.MainActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.CommonTool;
import com.solmeza.flyinghorse.v3.activity.RecommandActivity;
import com.solmeza.flyinghorse.v3.fragment.HotelListFrag;
import com.solmeza.flyinghorse.v3.fragment.SeasonListFrag;
import com.solmeza.flyinghorse.v3.fragment.SingleListFrag;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The routed H5 screens: each FeiMa link opens its screen on its page, from the H5 bundle or from the server. */
@RunWith(AppTestRunner.class)
public class H5ScreensTest {
    /** Each link a page may follow, and the page (under pages/) with the query its screen loads. */
    private static final String[][] SCREENS = {
            {"AddaddressVC", "addaddress.html?1=1"},
            {"AddmessageVC?type=2", "mineadvice.html?1=1&type=2&type=2"},
            {"ConfirmVC?biz_ticket_id=10100&num=1", "confirm.html?1=1&biz_ticket_id=10100&num=1"},
            {"CustomerserviceVC", "customerservice.html?1=1"},
            {"CustomertelephoneVC", "customertelephone.html?1=1"},
            {"DetailVC", "detail.html?1=1"},
            {"DiyVC", "h5/diy.html?1=1"},
            {"EbcardVC", "eb_minecard.html?1=1"},
            {"FuliVC", "fuli.html?1=1"},
            {"HomeSceneCateVC?type=3", "tickets.html?1=1&type=3&type=3"},
            {"HomeSeasonTicketDetailVC?key=601", "detail.html?1=1&type=package&biz_pt_id=601&key=601"},
            {"HotelDetailVC?supplier_ticket_id=301", "detail.html?1=1&type=hotel&supplier_ticket_id=301&supplier_ticket_id=301"},
            {"IntegralDetailVC?type=integral", "integral_detail.html?1=1&type=integral"},
            {"IntegralListVC", "integral_list.html?1=1"},
            {"IntegralRechargeVC", "integral_recharge.html?1=1"},
            {"MymessageVC?type=2", "mymessage.html?1=1&type=2&type=2"},
            {"OrderDetailVC?biz_order_id=5", "orderdetail.html?1=1&biz_order_id=5&biz_order_id=5"},
            {"OrderRefundVC", "order_refund.html?1=1"},
            {"OrderVC?type=2", "order.html?1=1&type=2&type=2"},
            {"ProfileVC", "myself2023.html?1=1"},
            {"PtDetailVC?biz_pt_id=601", "detail.html?1=1&type=package&biz_pt_id=601&biz_pt_id=601"},
            {"QRCodeVC", "tmqrcode.html?1=1"},
            {"RecommandVC", "tickets.html?1=1&type=0"},
            {"SceneVC?supplier_scene_id=1", "tickets_scene.html?1=1&supplier_scene_id=1&supplier_scene_id=1"},
            {"SeatDetailVC?biz_sess_id=501", "seat_detail.html?1=1&biz_sess_id=501&biz_sess_id=501"},
            {"SessDetailVC?biz_sess_id=501", "detail.html?1=1&type=sess&biz_sess_id=501&biz_sess_id=501"},
            {"ShopCarVC", "shopcar.html?1=1"},
            {"TicketDetailVC?supplier_ticket_id=101&supplier_base_id=1",
                    "detail.html?1=1&type=normal&supplier_ticket_id=101&supplier_base_id=1&supplier_ticket_id=101&supplier_base_id=1"},
            {"VoucherFlowVC", "voucher_flow.html?1=1"},
            {"VoucherTicketsVC", "voucher_tickets.html?1=1"},
            {"VouchersVC", "vouchers.html?1=1"},
    };

    /** No H5 bundle on the device unless a test downloads it. */
    @Before
    public void noBundle() {
        // With sourceWww gone the screens fall back to server URLs; a bundle left behind by an
        // earlier test would change the expected prefix.
        CommonTool.deleteFolder(BaseApplication.sourceWww);
        Session.login(Session.MEMBER);
    }

    @Test
    public void withoutTheBundleEachScreenLoadsItsPageFromTheServer() throws Exception {
        for (String[] s : SCREENS) {
            // H5.start reads the URL before resume, because resume then loads javascript: calls
            // that would replace getLastLoadedUrl.
            String url = H5.start(H5.controller(H5.route("FeiMa://push/" + s[0])));
            // For example, RecommandVC must load SERVER + "/static/pages/tickets.html?1=1&type=0";
            // the link is the assertion message, so a failure names its screen.
            assertEquals(s[0], AppTestRunner.SERVER + "/static/pages/" + s[1], url);
            try (InputStream in = new URL(url).openStream()) {
                // The served page must carry its own file name, such as "page: 'tickets.html'",
                // which shows the right file came back and not just the right URL string.
                assertTrue(s[0], new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("page: '" + page(s[1]) + "'"));
            }
        }
    }

    @Test
    public void withTheBundleEachScreenLoadsItsPageFromTheDevice() throws Exception {
        // the home screen fetches the server's html.zip and unzips it as the bundle
        Robolectric.buildActivity(MainActivity.class).setup();
        // Routing starts only once isWww is set and the VERSION file exists, so the screens see
        // the downloaded bundle.
        Ui.waitUntil("the H5 bundle", () -> BaseApplication.isWww && new File(Cons.SourceUrl.VERSION).exists());
        try {
            for (String[] s : SCREENS) {
                String url = H5.start(H5.controller(H5.route("FeiMa://push/" + s[0])));
                assertEquals(s[0], "file://" + BaseApplication.sourceWww + "/pages/" + s[1], url);
                // The file is read without its query, and page(...) keeps any subfolder, so DiyVC
                // reads pages/h5/diy.html and looks for "page: 'h5/diy.html'".
                String file = new String(Files.readAllBytes(new File(BaseApplication.sourceWww, "pages/" + page(s[1])).toPath()), StandardCharsets.UTF_8);
                assertTrue(s[0], file.contains("page: '" + page(s[1]) + "'"));
            }
        } finally {
            // The downloaded bundle is removed even when an assertion above fails.
            CommonTool.deleteFolder(BaseApplication.sourceWww);
        }
    }

    /** RecommandActivity (nothing opens it) lists /api/sceneInfo's hotels, packages and scenes in its three tabs. */
    @Test
    public void recommendListsTheSceneInfo() throws Exception {
        // The expected counts come from the same endpoint and form body the screen's lists are
        // compared against.
        JSONObject info = new JSONObject(Session.post("/api/sceneInfo", "type=app&channel_pot_id=1")).getJSONObject("data");
        RecommandActivity a = Robolectric.buildActivity(RecommandActivity.class).setup().get();
        RecyclerView hotels = list(a, HotelListFrag.class), packages = list(a, SeasonListFrag.class), scenes = list(a, SingleListFrag.class);
        // Only the scene adapter is waited on; the hotel and package counts are read at once, so
        // they must already be filled by then.
        Ui.waitUntil("the lists", () -> scenes.getAdapter().getItemCount() > 0);
        assertEquals(info.getJSONArray("hotel_info").length(), hotels.getAdapter().getItemCount());
        assertEquals(info.getJSONArray("pro_info").length(), packages.getAdapter().getItemCount());
        assertEquals(info.getJSONArray("scene_info").length(), scenes.getAdapter().getItemCount());
        // a scene row opens its museum page, a hotel row the scene's hotels
        Ui.waitUntil("the rows", () -> scenes.getChildCount() > 0 && hotels.getChildCount() > 0);
        scenes.getChildAt(0).performClick();
        // A scene row passes its supplier_scene_id under the extra "key"; H5.next idles the main
        // looper before reading the started Intent.
        assertEquals(info.getJSONArray("scene_info").getJSONObject(0).getString("supplier_scene_id"), H5.next().getStringExtra("key"));
        hotels.getChildAt(0).performClick();
        // A hotel row passes the scene id under "supplier_scene_id" rather than "key".
        assertEquals(info.getJSONArray("hotel_info").getJSONObject(0).getString("supplier_scene_id"), H5.next().getStringExtra("supplier_scene_id"));
    }

    /**
     * Each tab inflates the same recy_recommend id, so the lookup starts from the matching
     * fragment's view rather than the activity's.
     */
    private static RecyclerView list(RecommandActivity a, Class<? extends Fragment> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recy_recommend);
        }
        // Reached when no attached fragment is an instance of tab.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /**
     * This returns the text before the first '?', e.g. "detail.html?1=1&type=hotel" gives
     * "detail.html". Input without '?' makes indexOf return -1 and substring throw.
     */
    private static String page(String pathAndQuery) {
        return pathAndQuery.substring(0, pathAndQuery.indexOf('?'));
    }
}
