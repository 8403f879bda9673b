/*
 * Exercises cart editing, the various confirm screens and their payment paths under Robolectric,
 * setting up and checking state through direct backend calls via Session as well as on screen.
 * Most tests log in, seed the cart with addToCart, open it through a scenic spot's cart icon, and
 * go from cart to confirm screen to payment; payByWeChat returns the order id that PayHelper
 * recorded, so orderInfo can read the order back. Screens started for a result are built by hand
 * from the Intent that was started, and their result is fed back with receiveResult. Every test
 * sets token before the helpers read it, and each test starts by resetting the double-click
 * timing.
 */
package com.solmeza.flyinghorse.home;

import static com.solmeza.flyinghorse.testing.Ui.next;
import static com.solmeza.flyinghorse.testing.Ui.started;
import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.activity.ShopActivityConfirmActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityDetailsActivity1;
import com.solmeza.flyinghorse.person.LiaisonFrag;
import com.solmeza.flyinghorse.person.MyOrderActivity;
import com.solmeza.flyinghorse.person.MyOrderDetailsActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.ButtonUtils;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;
import com.solmeza.flyinghorse.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.math.BigDecimal;
import java.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout and payment against the backend stand-in, from the screens that open them. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {
    /**
     * Set by each test's login; addToCart, cart and orderInfo read it, and it stays null until
     * then.
     */
    private String token;

    /** A click in an earlier test must not count as the first half of a double click here. */
    @Before
    public void forgetEarlierClicks() {
        ButtonUtils.isFastDoubleClick(View.NO_ID);
    }

    /** Taps view id on the first two cart rows, the second before the first's reply is in. */
    private void tapBothRows(ShopCarActivity cart, int id) {
        // The reset before each tap keeps the second one from being dropped as a double click;
        // nothing waits between them, so both requests are under way together.
        for (int i = 0; i < 2; i++) {
            forgetEarlierClicks();
            row(cart, R.id.recyclerView, i).findViewById(id).performClick();
        }
    }

    private void addToCart(int bizTicketId, int count) throws Exception {
        // ticket_list is a URL-encoded JSON array; the reply is parsed only so that a non-JSON
        // answer throws and fails the test.
        new JSONObject(Session.post("/cart/add", "token=" + token + "&ticket_list="
                + Session.encode("[{\"biz_ticket_id\":" + bizTicketId + ",\"ticket_lock_num\":" + count + "}]")));
    }

    private JSONArray cart() throws Exception {
        return new JSONObject(Session.post("/cart/index", "token=" + token)).getJSONArray("data");
    }

    private JSONObject orderInfo(int orderId) throws Exception {
        // The extra parameters begin with "&" because they are appended after the token.
        return Session.call(token, "/order/detail", "&biz_order_id=" + orderId).getJSONObject("order_info");
    }

    /** The cart as the scenic spot's cart icon opens it, its rows shown. */
    private ShopCarActivity openCart(int rows) {
        ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key=1");
        MuseumActivity museum = next(MuseumActivity.class);
        museum.findViewById(R.id.img_shopcar).performClick();
        ShopCarActivity cart = next(ShopCarActivity.class);
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        // With rows 0 this waits for an adapter that shows no children, as the empty cart test
        // needs.
        Ui.waitUntil(rows + " cart rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return cart;
    }

    /** The web detail screen with the extras its lists start it with. */
    private static TicketDetailsWebActivity webDetail(String title, String id, String name, String price, String asset) {
        // The image and biz_sess_id extras are empty, as for tickets without a picture or session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailsWebActivity.class).putExtra("title", title)
                .putExtra("id", id).putExtra("name", name).putExtra("price", price).putExtra("image", "")
                .putExtra("biz_sess_id", "").putExtra("html", "file:///android_asset/" + asset);
        return Robolectric.buildActivity(TicketDetailsWebActivity.class, intent).setup().get();
    }

    /** The bridge the detail screen gives its page. */
    private static TicketDetailsWebActivity.JavaScriptinterface page(TicketDetailsWebActivity detail) {
        // Unlike the page load in BrowseTest, nothing waits for the page here: the bridge object
        // is taken right after setup.
        return (TicketDetailsWebActivity.JavaScriptinterface) shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    private static View row(Activity screen, int list, int i) {
        // The child index equals the adapter position only while the list is not scrolled.
        return ((RecyclerView) screen.findViewById(list)).getChildAt(i);
    }

    /** The footer's total of the cart (the rows have their own tv_money). */
    private static TextView total(ShopCarActivity cart) {
        // The search starts from the footer holding tv_confirm, so a row's own tv_money is not
        // found first.
        return ((View) cart.findViewById(R.id.tv_confirm).getParent()).findViewById(R.id.tv_money);
    }

    private static void agreeAndSubmit(Activity confirm, int submit) {
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        confirm.findViewById(submit).performClick();
    }

    /** Submits with WeChat (the first pay row, chosen by default); answers the order WeChat is asked to pay. */
    private static int payByWeChat(Activity confirm, int submit) {
        // The last request is kept so a new one can be told apart by identity.
        Object before = WXAPIFactory.getLastRequest();
        agreeAndSubmit(confirm, submit);
        Ui.waitUntil("WeChat asked to pay", () -> WXAPIFactory.getLastRequest() != before);
        // PayHelper.tag is expected to hold the order id as a decimal string.
        return Integer.parseInt(PayHelper.tag);
    }

    @Test
    public void cartChangesCountsTotalsRemovesAndGoesToConfirm() throws Exception {
        token = Session.login(Session.MEMBER);
        // Two adult tickets and one glass walk ticket, which then show as rows 0 and 1.
        addToCart(10100, 2);
        addToCart(10200, 1);
        ShopCarActivity cart = openCart(2);
        assertEquals("天门山成人票", text(row(cart, R.id.recyclerView, 0), R.id.tv_name));

        cart.findViewById(R.id.lin_select_all).performClick();
        // 2 adults at 120 plus 1 glass walk at 60 is 300, and the 270 shown is 30 less, matching
        // the offer in tv_activity.
        Ui.waitUntil("total of all rows", () -> total(cart).getText().toString().equals("合计：¥270.00"));
        assertEquals("满300减30", text(cart.getWindow().getDecorView(), R.id.tv_activity));

        row(cart, R.id.recyclerView, 1).findViewById(R.id.img_reduce).performClick();
        // The glass walk row is already at 1, so the minus is refused with a toast and the backend
        // keeps 1.
        Ui.waitUntil("the minimum told", () -> "1张起售".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cart().getJSONObject(1).getInt("ticket_lock_num"));
        row(cart, R.id.recyclerView, 0).findViewById(R.id.img_plus).performClick();
        // 3 adults: 360 + 60 = 420, less 30 gives 390.
        Ui.waitUntil("one more adult ticket", () -> total(cart).getText().toString().equals("合计：¥390.00"));
        assertEquals(3, cart().getJSONObject(0).getInt("ticket_lock_num"));
        // 3 adult tickets equal the glass walk's stock, not their own: "+" still adds
        forgetEarlierClicks();
        row(cart, R.id.recyclerView, 0).findViewById(R.id.img_plus).performClick();
        // 4 adults: 480 + 60 = 540, less 30 gives 510.
        Ui.waitUntil("a fourth adult ticket", () -> total(cart).getText().toString().equals("合计：¥510.00"));
        row(cart, R.id.recyclerView, 0).findViewById(R.id.img_reduce).performClick();
        Ui.waitUntil("one less", () -> total(cart).getText().toString().equals("合计：¥390.00"));
        forgetEarlierClicks();
        // The click timing is reset again so this second minus in a row counts.
        row(cart, R.id.recyclerView, 0).findViewById(R.id.img_reduce).performClick();
        Ui.waitUntil("two less", () -> total(cart).getText().toString().equals("合计：¥270.00"));
        assertEquals(2, cart().getJSONObject(0).getInt("ticket_lock_num"));
        // a plus on each row before either reply: each reply counts on its own row
        tapBothRows(cart, R.id.img_plus);
        // Row 0 goes from 2 to 3 and row 1 from 1 to 2; a reply applied to the wrong row would
        // break one of the two counts.
        Ui.waitUntil("one more on each row", () -> text(row(cart, R.id.recyclerView, 0), R.id.et_num).equals("3")
                && text(row(cart, R.id.recyclerView, 1), R.id.et_num).equals("2"));
        tapBothRows(cart, R.id.img_reduce);
        Ui.waitUntil("back to two and one", () -> text(row(cart, R.id.recyclerView, 0), R.id.et_num).equals("2")
                && text(row(cart, R.id.recyclerView, 1), R.id.et_num).equals("1"));
        forgetEarlierClicks();
        // each reply asks for the totals again: let those answers land before the next change
        long settled = System.currentTimeMillis() + 500;
        // A fixed 500 ms wait, measured on the wall clock.
        Ui.waitUntil("the earlier totals answered", () -> System.currentTimeMillis() > settled);

        // only the glass walk row stays selected, and is removed
        row(cart, R.id.recyclerView, 0).findViewById(R.id.img_select).performClick();
        // 60 is one glass walk ticket alone, below 300, so no 30 is taken off.
        Ui.waitUntil("total of the selected row", () -> total(cart).getText().toString().equals("合计：¥60.00"));
        cart.findViewById(R.id.tv_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("row removed", () -> ((RecyclerView) cart.findViewById(R.id.recyclerView)).getChildCount() == 1);
        assertEquals(1, cart().length());

        // Only the adult row is left; select all picks it for the confirm screen.
        cart.findViewById(R.id.lin_select_all).performClick();
        cart.findViewById(R.id.tv_confirm).performClick();
        ShopCarConfirmActivity confirm = next(ShopCarConfirmActivity.class);
        // 240 less the first valid voucher, preselected (20)
        assertEquals("220.00", text(confirm.getWindow().getDecorView(), R.id.tv_need_money));
        assertEquals(1, ((RecyclerView) confirm.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        // opened through its actionStart, which hands on no count list, the row still shows its count
        Intent given = confirm.getIntent();
        // The screen is opened again with the first one's extras but without a count list, to
        // compare the count shown.
        ShopCarConfirmActivity.actionStart(cart, given.getStringExtra("response"), given.getStringExtra("ticketResponse"),
                given.getStringArrayListExtra("postValue"), given.getStringArrayListExtra("postKey"), given.getIntegerArrayListExtra("selectPosition"));
        ShopCarConfirmActivity again = next(ShopCarConfirmActivity.class);
        assertEquals(text(row(confirm, R.id.recyclerView1, 0), R.id.tv_num), text(row(again, R.id.recyclerView1, 0), R.id.tv_num));
    }

    /** WXPayEntryActivity as WeChat would start it, with a delivered pay result. */
    private static void deliverWeChatResult(int errCode) {
        // Command type 5 and the error code are the extras WXPayEntryActivity reads the pay result
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void weChatCheckoutLeavesTheOrderToPayUntilTheTestsOwnCall() throws Exception {
        token = Session.login(Session.MEMBER);
        addToCart(10100, 1);
        ShopCarActivity cart = openCart(1);
        cart.findViewById(R.id.lin_select_all).performClick();
        cart.findViewById(R.id.tv_confirm).performClick();
        ShopCarConfirmActivity confirm = next(ShopCarConfirmActivity.class);
        int orderId = payByWeChat(confirm, R.id.tv_confirm);
        // The confirm screen is expected to finish once WeChat has been asked to pay.
        assertTrue(confirm.isFinishing());
        PayReq request = (PayReq) WXAPIFactory.getLastRequest();
        assertTrue(request.prepayId, request.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", request.packageValue);
        JSONObject order = orderInfo(orderId);
        // Status 2 is what the order shows before payment is confirmed.
        assertEquals(2, order.getInt("order_status"));
        // One adult ticket at 120 less the 20 voucher gives 100.00.
        assertEquals("100.00", order.getString("order_pay_price"));
        // Placing the order empties the cart.
        assertEquals(0, cart().length());

        // a delivered success routes to the pay-success page, but only the stand-in's notify pays
        deliverWeChatResult(0);
        assertEquals(String.valueOf(orderId), started(OrderPaySuccessActivity.class).getStringExtra("biz_order_id"));
        assertEquals(2, orderInfo(orderId).getInt("order_status"));
        // markPaid is the test backend's own notify step and must report that it paid the order.
        assertTrue(backend.Store.markPaid(orderId));
        order = orderInfo(orderId);
        assertEquals(3, order.getInt("order_status"));
        // Once paid, the order gets a check code of 10 characters.
        assertEquals(10, order.getString("biz_check_code").length());

        // -2 is the WeChat SDK's code for a payment the user cancelled; it leads to the order list
        // with type "0".
        deliverWeChatResult(-2);
        assertEquals("0", started(OrderListActivity.class).getStringExtra("type"));
    }

    @Test
    public void buyNowTakesANewVisitorACouponAnInvoiceAndEndsUnpaidWithAlipay() throws Exception {
        token = Session.login(Session.MEMBER);
        ArouterUriKey.Go("FeiMa://push/HomeMuseumVC?key=1");
        MuseumActivity museum = next(MuseumActivity.class);
        Ui.waitUntil("tickets", () -> museum.mAdapter != null);
        // A fresh view for row 0, the adult ticket, is built and clicked.
        museum.mAdapter.getView(0, null, museum.lv).findViewById(R.id.lin_ticket).performClick();
        page(next(TicketDetailsWebActivity.class)).ticketBuySoon("{\"ticket_number\":2,\"biz_ticket_id\":10100,\"date\":\"" + LocalDate.now() + "\"}");
        MuseumConfirmActivity confirm = next(MuseumConfirmActivity.class);
        View screen = confirm.getWindow().getDecorView();
        // 2 adults at 120 less the preselected 20 voucher gives 220.00.
        Ui.waitUntil("confirmed amount", () -> text(screen, R.id.tv_need_money).equals("220.00"));

        confirm.findViewById(R.id.lin_visitor_info).performClick();
        // The visitor chooser is built from the Intent the confirm screen started; the same is
        // done for each screen below.
        ChoseVisitorActivity visitors = Robolectric.buildActivity(ChoseVisitorActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        visitors.findViewById(R.id.tv_add_visitor).performClick();
        AddVisitorActivity add = Robolectric.buildActivity(AddVisitorActivity.class, shadowOf(visitors).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.et_name)).setText("赵六");
        ((TextView) add.findViewById(R.id.et_tel)).setText("13600136000");
        ((TextView) add.findViewById(R.id.et_id)).setText("110101198506120048");
        add.findViewById(R.id.tv_save).performClick();
        // The last character of this ID number is its check digit, computed from the first 17; a
        // wrong one is refused with a toast.
        Ui.waitUntil("bad check digit refused", () -> "请输入正确的证件号".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) add.findViewById(R.id.et_id)).setText("110101198506120047");
        add.findViewById(R.id.img_select).performClick();
        add.findViewById(R.id.tv_save).performClick();
        Ui.waitUntil("visitor saved", add::isFinishing);
        // The add screen's result goes back to the chooser, which is expected to reload its list
        // with the new visitor.
        shadowOf(visitors).receiveResult(shadowOf(visitors).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView list = ((ReloadListView) visitors.findViewById(R.id.listview)).getAbsListView();
        Ui.waitUntil("three visitors", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Position 2 is the third visitor, the one just added.
        list.performItemClick(null, 2, 2);
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, shadowOf(visitors).getResultCode(), shadowOf(visitors).getResultIntent());
        assertEquals("赵六", text(screen, R.id.tv_visitor_name));

        confirm.findViewById(R.id.lin_coupon).performClick();
        SelectCouponActivity coupons = Robolectric.buildActivity(SelectCouponActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        Ui.waitUntil("coupons", () -> ((RecyclerView) coupons.findViewById(R.id.recyclerView)).getChildCount() == 2);
        // Choosing the second coupon moves the amount from 220.00 to 230.00.
        row(coupons, R.id.recyclerView, 1).findViewById(R.id.lin_select_coupon).performClick();
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("230.00", text(screen, R.id.tv_need_money));

        confirm.findViewById(R.id.lin_invoice).performClick();
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        ((TextView) invoice.findViewById(R.id.et_head)).setText("赵六");
        ((TextView) invoice.findViewById(R.id.et_tel)).setText("13600136000");
        invoice.findViewById(R.id.tv_save).performClick();
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        // Once the invoice is saved, the confirm screen shows it as wanted.
        assertEquals("需要", text(screen, R.id.tv_invoice));
        ((TextView) confirm.findViewById(R.id.et_remark)).setText("请安排轮椅");

        // Row 1 of the pay list is the second pay method, stored on the order as pay_type "3".
        row(confirm, R.id.recyclerView_pay, 1).findViewById(R.id.lin_pay).performClick();
        agreeAndSubmit(confirm, R.id.tv_order);
        // Submitting without paying goes to the order list at position "0".
        assertEquals("0", started(MyOrderActivity.class).getStringExtra("position"));
        JSONObject order = Session.call(token, "/order/index", "&order_status=2").getJSONArray("list").getJSONObject(0);
        assertEquals("230.00", order.getString("order_pay_price"));
        assertEquals("3", order.getString("pay_type"));
        JSONObject detail2 = Session.call(token, "/order/detail", "&biz_order_id=" + order.getInt("biz_order_id"));
        assertEquals("赵六", detail2.getJSONObject("order_info").getJSONObject("visitor_info").getString("visitor_name"));
        // endsWith allows text in front of the remark that was entered.
        assertTrue(detail2.getJSONObject("order_info").getString("remark").endsWith("请安排轮椅"));
        assertEquals("赵六", detail2.getJSONObject("invoice_info").getJSONArray("invoice_list").getJSONObject(0).getString("buyername"));
    }

    /** The cart's one row taken to the cart confirm screen. */
    private ShopCarConfirmActivity confirmCart() {
        ShopCarActivity cart = openCart(1);
        cart.findViewById(R.id.lin_select_all).performClick();
        cart.findViewById(R.id.tv_confirm).performClick();
        return next(ShopCarConfirmActivity.class);
    }

    @Test
    public void memberOfType2AddsAndPicksALiaisonForTheOrder() throws Exception {
        // This member type is expected to see the liaison row on the confirm screen.
        token = Session.login(Session.MEMBER_TYPE2);
        addToCart(10100, 1);
        ShopCarConfirmActivity confirm = confirmCart();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.lin_liaison_main).getVisibility());

        confirm.findViewById(R.id.lin_liaison_main).performClick();
        LiaisonActivity host = Robolectric.buildActivity(LiaisonActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        LiaisonFrag liaisons = (LiaisonFrag) host.getSupportFragmentManager().getFragments().get(0);
        Ui.waitUntil("seeded liaison", () -> liaisons.getAdapter() != null && liaisons.getAdapter().getAdapterItemCount() == 1);
        // The right bar button opens the form as a fragment tagged ApplyLiaisonFrag.
        host.findViewById(R.id.flexible_bar_right).performClick();
        Ui.waitUntil("liaison form", () -> host.getSupportFragmentManager().findFragmentByTag("ApplyLiaisonFrag") != null);
        View form = host.getSupportFragmentManager().findFragmentByTag("ApplyLiaisonFrag").getView();
        ((TextView) form.findViewById(R.id.et_username)).setText("钱七");
        ((TextView) form.findViewById(R.id.et_dept)).setText("财务部");
        ((TextView) form.findViewById(R.id.et_mobile)).setText("13500135000");
        form.findViewById(R.id.tv_submit).performClick();
        Ui.waitUntil("list reloaded", () -> liaisons.getAdapter().getAdapterItemCount() == 2);
        RecyclerView list = liaisons.getRecyclerView();
        Ui.waitUntil("rows shown", () -> list.getChildCount() >= 2);
        // Row 1 is the liaison just added; clicking it is expected to finish the host with result
        // code 99.
        list.getChildAt(1).performClick();
        assertEquals(99, shadowOf(host).getResultCode());
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, 99, shadowOf(host).getResultIntent());
        assertEquals("财务部", text(confirm.getWindow().getDecorView(), R.id.tv_liaison));

        JSONObject order = orderInfo(payByWeChat(confirm, R.id.tv_confirm));
        assertEquals("2", order.getString("order_use_type"));
        // The order stores the chosen liaison as department, name and mobile joined by single
        // spaces.
        assertEquals("财务部 钱七 13500135000", order.getString("liaison_info"));
    }

    @Test
    public void packageCheckoutPaysThroughTheTicketsPayCall() throws Exception {
        token = Session.login(Session.MEMBER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeasonTicketDetailsActivity.class).putExtra("title", "套票详情")
                .putExtra("key", "601").putExtra("biz_sess_id", "").putExtra("html", "file:///android_asset/package_detail.html");
        SeasonTicketDetailsActivity detail = Robolectric.buildActivity(SeasonTicketDetailsActivity.class, intent).setup().get();
        SeasonTicketDetailsActivity.JavaScriptinterface page = (SeasonTicketDetailsActivity.JavaScriptinterface)
                shadowOf((WebView) detail.findViewById(R.id.webview)).getJavascriptInterface("android");
        // The page passes 2 packages for tomorrow with no session tickets, which starts the
        // package confirm screen.
        page.getPackageInfo("{\"pt_name\":\"天门山畅游套票\",\"number\":2,\"date\":\"" + LocalDate.now().plusDays(1) + "\",\"sess_ticket\":{}}");
        SeasonConfirmActivity confirm = next(SeasonConfirmActivity.class);
        JSONObject order = Session.call(token, "/order/detail", "&biz_order_id=" + payByWeChat(confirm, R.id.tv_confirm));
        assertEquals(2, order.getJSONObject("order_info").getInt("order_status"));
        // The package order is expected to sell for 300.00 and hold two tickets.
        assertEquals("300.00", order.getJSONObject("order_info").getString("order_sale_price"));
        assertEquals(2, order.getJSONArray("ticket_list").length());
    }

    @Test
    public void diyCheckoutPaysThroughTheDiyPayCall() throws Exception {
        token = Session.login(Session.MEMBER);
        TicketDetailsWebActivity detail = webDetail("活动详情", "701", "自由行满300减30", "300.00", "activity_detail.html");
        TicketDetailsWebActivity.JavaScriptinterface page = page(detail);
        // is_room 2 opens the ticket page, started with the supplier ticket id 101 as its id.
        page.ticketBuySoon("{\"supplier_ticket_id\":101,\"biz_ticket_id\":10100,\"ticket_type\":1,\"is_room\":2}");
        assertEquals("101", started(ShopActivityDetailsActivity1.class).getStringExtra("id"));
        // what that page hands back for three adult tickets
        Intent picked = new Intent().putExtra("data", "{\"biz_ticket_id\":10100,\"ticket_number\":3,\"ticket_name\":\"天门山成人票\","
                + "\"ticket_sale_price\":\"120.00\",\"date\":\"" + LocalDate.now() + "\",\"supplier_ticket_id\":101,\"ticket_image\":\"\","
                + "\"buy_sess\":\"\",\"ticket_type\":1}");
        // The detail screen takes the picked tickets as result code 1 with a data extra.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 1, picked);
        // and what the room page hands back for a king room of 2 nights: a night's price, its quote's total over the nights
        LocalDate in = LocalDate.now().plusDays(1);
        // The hotel quote for a 2-night stay gives a total_price and the number of days.
        JSONObject quote = Session.call(token, "/hotel/price", "&supplier_ticket_id=301&start_date=" + in + "&end_date=" + in.plusDays(2));
        page.ticketBuySoon("{\"supplier_ticket_id\":301,\"biz_ticket_id\":301,\"ticket_type\":3,\"is_room\":1}");
        assertEquals("file:///android_asset/hotel_detail_pv.html", started(ShopActivityDetailsActivity1.class).getStringExtra("html"));
        // The night price is the quote total divided by the days, so a 776.00 total over 2 nights
        // gives 388.
        Intent room = new Intent().putExtra("data", "{\"biz_ticket_id\":301,\"ticket_number\":1,\"ticket_name\":\"豪华大床房\",\"ticket_sale_price\":"
                + quote.getDouble("total_price") / quote.getInt("day") + ",\"date\":\"" + in + "\",\"supplier_ticket_id\":301,\"ticket_image\":\"\","
                + "\"buy_sess\":\"\",\"ticket_type\":3,\"start_date\":\"" + in + "\",\"end_date\":\"" + in.plusDays(2) + "\",\"day\":2}");
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 1, room);
        // Buying everything picked starts the activity confirm screen.
        page.ticketBuyAllSoon("");
        ShopActivityConfirmActivity confirm = next(ShopActivityConfirmActivity.class);
        JSONObject order = orderInfo(payByWeChat(confirm, R.id.tv_confirm));
        assertEquals(2, order.getInt("order_status"));
        // BigDecimal keeps the sum at two decimals: the 330.00 adult part, 360 less 30, plus the
        // room's total.
        assertEquals(new BigDecimal("330.00").add(new BigDecimal(quote.getString("total_price"))).toPlainString(), order.getString("order_pay_price"));
        assertEquals(order.getString("order_pay_price"), text(confirm, R.id.tv_need_money));
    }

    @Test
    public void roomCheckoutPaysForTheStayChosen() throws Exception {
        token = Session.login(Session.MEMBER);
        TicketDetailsWebActivity.JavaScriptinterface page = page(webDetail("酒店详情", "301", "豪华大床房", "388.00", "hotel_detail.html"));
        LocalDate in = LocalDate.now().plusDays(1), out = in.plusDays(2);
        // One room from tomorrow for 2 nights, with dates in yyyy-MM-dd form.
        page.hotelBuySoon("{\"supplier_ticket_id\":\"301\",\"ticket_number\":1,\"start_date\":\"" + in + "\",\"end_date\":\"" + out + "\",\"day\":2}");
        MuseumConfirmActivity confirm = next(MuseumConfirmActivity.class);
        // the screen's own /ticket/confirm answered (the amount shows at once, from the detail page's reply)
        Ui.waitUntil("confirmed stay", () -> !text(confirm, R.id.tv_visitor_name).isEmpty());
        // On this screen the submit button is tv_order, not tv_confirm.
        JSONObject order = Session.call(token, "/order/detail", "&biz_order_id=" + payByWeChat(confirm, R.id.tv_order));
        JSONObject room = order.getJSONArray("ticket_list").getJSONObject(0);
        assertEquals("3", room.getString("ticket_type"));
        assertEquals(in.toString(), room.getString("start_date"));
        assertEquals(2, room.getInt("day"));
        assertEquals(2, order.getJSONObject("order_info").getInt("order_status"));
        // Buying a room is not expected to go through the cart.
        assertEquals(0, cart().length());
    }

    @Test
    public void checkoutRulesEmptyCartVisitorCountLimitsAndNothingDue() throws Exception {
        token = Session.login(Session.MEMBER);
        ShopCarActivity empty = openCart(0);
        empty.findViewById(R.id.tv_confirm).performClick();
        Ui.waitUntil("nothing to confirm", () -> "请选择商品".equals(ShadowToast.getTextOfLatestToast()));
        // The backend refuses a confirm with no tickets on its own as well.
        assertEquals("请选择要购买的票", new JSONObject(Session.post("/ticket/confirm", "token=" + token)).getString("message"));

        // a row at the per-order limit takes no more
        addToCart(10100, 10);
        // The row added behind the screen is brought in with a refresh.
        empty.onRefresh();
        Ui.waitUntil("row at its limit", () -> ((RecyclerView) empty.findViewById(R.id.recyclerView)).getChildCount() == 1);
        row(empty, R.id.recyclerView, 0).findViewById(R.id.img_plus).performClick();
        Ui.waitUntil("limit told", () -> "每单限购10张".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, cart().getJSONObject(0).getInt("ticket_lock_num"));
        // Asking the backend directly for 11 gets the same per-order limit message.
        assertEquals("每单限购10张", new JSONObject(Session.post("/ticket/confirm", "token=" + token
                + "&ticket[0][biz_ticket_id]=10100&ticket[0][ticket_number]=11")).getString("message"));

        // without a visitor the order is refused
        JSONArray visitors = Session.call(token, "/visitor/index", "").getJSONArray("list");
        // All of the member's visitors are deleted, so the confirm screen has none to preselect.
        for (int i = 0; i < visitors.length(); i++) Session.call(token, "/visitor/delete", "&biz_visitor_id=" + visitors.getJSONObject(i).getInt("biz_visitor_id"));
        ShopCarConfirmActivity confirm = confirmCart();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_null_visitor).getVisibility());
        agreeAndSubmit(confirm, R.id.tv_confirm);
        Ui.waitUntil("visitor asked for", () -> "请选择游客信息".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit created no order.
        assertEquals(0, Session.call(token, "/order/index", "").getInt("total"));

        // nothing due: paid at once, straight to the success page
        Session.call(token, "/visitor/add", "&visitor_name=" + Session.encode("张三") + "&visitor_mobile=13800138000&visitor_type_number=110101199003071233&is_default=1");
        // The 10-ticket row is removed by its biz_cart_id so that only the next ticket is in the
        // cart.
        Session.call(token, "/cart/remove", "&biz_cart_ids=" + Session.encode("[" + cart().getJSONObject(0).getInt("biz_cart_id") + "]"));
        addToCart(10600, 1);
        ShopCarConfirmActivity free = confirmCart();
        agreeAndSubmit(free, R.id.tv_confirm);
        // With nothing to pay, the order is expected to skip payment and open the success page.
        PaySuccessActivity success = next(PaySuccessActivity.class);
        String orderId = success.getIntent().getStringExtra("biz_order_id");
        // The free order is already at status 3, the status a paid order reaches above.
        assertEquals(3, orderInfo(Integer.parseInt(orderId)).getInt("order_status"));
        assertEquals(0, Session.call(token, "/voucher/index", "&status_type=2").getInt("total"));
        success.findViewById(R.id.tv_order_details).performClick();
        // The success page's order details button opens that same order.
        assertEquals(orderId, started(MyOrderDetailsActivity.class).getStringExtra("biz_order_id"));
    }
}
