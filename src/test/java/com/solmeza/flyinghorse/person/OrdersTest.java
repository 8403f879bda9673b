/*
 * Tests the my-orders screens against the backend reached through Session. Each test logs in,
 * makes orders with order() the way checkout does, and may move them through states with
 * backend.Store. It then opens MyOrderActivity on a tab, or MyOrderDetailsActivity for one order,
 * and acts through the views. tab() finds a status tab's list by its pager tag and waits until
 * both the adapter count and the laid-out rows agree. rows() keeps only children that carry an
 * order number, and button()/buttons() read a row's action buttons by their text. Results are
 * checked on screen and again through /order/detail or /order/index.
 */
package com.solmeza.flyinghorse.person;

import static com.solmeza.flyinghorse.testing.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.util.PayHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.home.InvoiceActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Photos;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the lists by status, the detail, cancel, delete, pay again, refund, evaluate and invoice. */
@RunWith(AppTestRunner.class)
public class OrdersTest {
    /**
     * Login of the running test; order() and orderInfo() send it.
     */
    private String token;

    /** An order to pay made as checkout makes it (the test's own /ticket/confirm + /ticket/pay); answers its id. */
    private int order(int bizTicketId, int count) throws Exception {
        // Indexed form fields for a single ticket line: count tickets of bizTicketId.
        String tickets = "&ticket[0][biz_ticket_id]=" + bizTicketId + "&ticket[0][ticket_number]=" + count;
        // The confirm call supplies the visitor id that the pay call needs, so confirm has to come
        // first.
        int visitor = Session.call(token, "/ticket/confirm", tickets).getJSONObject("visitor_info").getInt("biz_visitor_id");
        // The order is left waiting for payment. Callers mark it paid or used through
        // backend.Store.
        return Session.call(token, "/ticket/pay", tickets + "&biz_visitor_id=" + visitor + "&pay_type=2").getJSONObject("order_info").getInt("biz_order_id");
    }

    private JSONObject orderInfo(int orderId) throws Exception {
        // Reads the order's fields (status, check code, refund reason) directly from the backend,
        // independent of what the screen shows.
        return Session.call(token, "/order/detail", "&biz_order_id=" + orderId).getJSONObject("order_info");
    }

    /** My orders opened on tab (0 to pay, 1 to use, 2 done), as the person centre's rows open it. */
    private MyOrderActivity myOrders(String tab) {
        // position is a string extra: "0" opens the to-pay tab, "1" the to-use tab and "2" the
        // done tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("position", tab);
        return Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
    }

    /** The list of a tab with its rows loaded and shown (those that fit on the screen). */
    private static MyorderListFrag tab(MyOrderActivity orders, int tab, int rows) {
        // Pages are found by FragmentPagerAdapter's android:switcher:<pager id>:<position> tag.
        MyorderListFrag list = (MyorderListFrag) orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        // The adapter must hold exactly rows items. Laid-out rows must be present for a non-empty
        // list and absent for 0. For example, tab(orders, 1, 0) waits until the to-use tab has
        // emptied.
        Ui.waitUntil(rows + " orders on tab " + tab, () -> list.getAdapter() != null && list.getAdapter().getAdapterItemCount() == rows
                && rows(list).isEmpty() == (rows == 0));
        return list;
    }

    private static List<View> rows(MyorderListFrag list) {
        List<View> out = new ArrayList<>();
        RecyclerView view = list.getRecyclerView();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only children holding tv_order_no count as order rows.
            if (view.getChildAt(i).findViewById(R.id.tv_order_no) != null) out.add(view.getChildAt(i));
        }
        return out;
    }

    /** The action buttons of an order row, by their text. */
    private static TextView button(View row, String text) {
        RecyclerView buttons = row.findViewById(R.id.recyclerView_operate);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each button cell holds its label in tv_operation.
            TextView b = buttons.getChildAt(i).findViewById(R.id.tv_operation);
            if (b.getText().toString().equals(text)) return b;
        }
        // The failure lists the texts that were present, showing which actions the row did offer.
        throw new AssertionError("no button " + text + " in " + buttons(row));
    }

    /** The texts of a row's buttons: what the user may still do with that order. */
    private static List<String> buttons(View row) {
        RecyclerView buttons = row.findViewById(R.id.recyclerView_operate);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((TextView) buttons.getChildAt(i).findViewById(R.id.tv_operation)).getText().toString());
        }
        return texts;
    }

    /**
     * Presses the positive button of the latest dialog, which must be the AlertDialog the previous
     * click opened.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String decodeQr(ImageView image) throws Exception {
        // Copies the bitmap's pixels with a row stride equal to its width into an RGB luminance
        // source for the QR reader. decode throws when no code is found, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void ordersAreListedByStatusAndTheDetailShowsTheCheckCode() throws Exception {
        token = Session.login(Session.MEMBER);
        // Three orders in three states: 10100 left to pay, two of 10200 paid, and 10500 paid and
        // then used, which makes it done.
        int toPay = order(10100, 1);
        int paid = order(10200, 2);
        int done = order(10500, 1);
        backend.Store.markPaid(paid);
        backend.Store.markPaid(done);
        backend.Store.markUsed(done);

        MyOrderActivity orders = myOrders("1");
        // A position of "1" must select pager item 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        View row = rows(tab(orders, 0, 1)).get(0);
        assertEquals("待付款", text(row, R.id.tv_status));
        // button() throws when a label is absent, so these bare calls assert that each action is
        // offered.
        button(row, "取消订单");
        button(row, "继续支付");
        row = rows(tab(orders, 1, 1)).get(0);
        // The paid order of two tickets shows a count of 2.
        assertEquals("商品数量：2张", text(row, R.id.tv_num));
        button(row, "申请退款");
        row = rows(tab(orders, 2, 1)).get(0);
        button(row, "评价");
        button(row, "删除订单");

        // Tapping the ticket item inside the row opens the detail, with the order id passed as a
        // string extra.
        rows(tab(orders, 1, 1)).get(0).findViewById(R.id.recyclerView).findViewById(R.id.lin).performClick();
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(String.valueOf(paid), open.getStringExtra("biz_order_id"));
        MyOrderDetailsActivity detail = Robolectric.buildActivity(MyOrderDetailsActivity.class, open).setup().get();
        // The code text is filled only after the detail loads, so the test waits for its prefix.
        Ui.waitUntil("detail", () -> text(detail.getWindow().getDecorView(), R.id.tv_code).startsWith("验证码："));
        String code = orderInfo(paid).getString("biz_check_code");
        assertEquals("验证码：" + code, text(detail.getWindow().getDecorView(), R.id.tv_code));
        assertEquals("待使用", text(detail.getWindow().getDecorView(), R.id.tv_status));
        ImageView qr = detail.findViewById(R.id.img_code);
        // The QR image must encode exactly the check code the backend holds.
        assertEquals(code, decodeQr(qr));

        // Long-pressing the code opens a menu, and item 0 saves the image.
        qr.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The saved image must exist with content in the public Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "11.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void cancellingThenDeletingTwoOrdersActsOnEachRowTapped() throws Exception {
        token = Session.login(Session.MEMBER);
        int first = order(10100, 1);
        int second = order(10200, 1);

        MyOrderActivity orders = myOrders("0");
        MyorderListFrag toPay = tab(orders, 0, 2);
        // The tap always goes to the first visible row, so the second cancel shows that the list
        // refreshed and that the remaining row acts on its own order.
        button(rows(toPay).get(0), "取消订单").performClick();
        confirmDialog();
        // Waits on both the adapter and the laid-out rows, so the next tap does not hit a stale
        // view.
        Ui.waitUntil("one left to pay", () -> toPay.getAdapter().getAdapterItemCount() == 1 && rows(toPay).size() == 1);
        button(rows(toPay).get(0), "取消订单").performClick();
        confirmDialog();
        Ui.waitUntil("none left to pay", () -> toPay.getAdapter().getAdapterItemCount() == 0);
        // Status 11 on both orders shows that each tap cancelled a different order.
        assertEquals(11, orderInfo(first).getInt("order_status"));
        assertEquals(11, orderInfo(second).getInt("order_status"));

        // closed orders are listed under done, where they can be deleted
        MyOrderActivity again = myOrders("2");
        // Cancelled orders are listed on the done tab, index 2.
        MyorderListFrag closed = tab(again, 2, 2);
        assertEquals("已取消", text(rows(closed).get(0), R.id.tv_status));
        assertFalse("a cancelled order can't be paid", buttons(rows(closed).get(0)).contains("继续支付"));
        button(rows(closed).get(0), "删除订单").performClick();
        confirmDialog();
        Ui.waitUntil("one left", () -> closed.getAdapter().getAdapterItemCount() == 1 && rows(closed).size() == 1);
        button(rows(closed).get(0), "删除订单").performClick();
        confirmDialog();
        Ui.waitUntil("none left", () -> closed.getAdapter().getAdapterItemCount() == 0);
        // With both orders deleted, the backend lists none.
        assertEquals(0, Session.call(token, "/order/index", "").getInt("total"));
    }

    @Test
    public void payingAgainGoesBackIntoThePaymentPath() throws Exception {
        token = Session.login(Session.MEMBER);
        int orderId = order(10100, 1);
        MyOrderActivity orders = myOrders("0");
        // Keeping the request seen before the tap lets the wait detect a new one by identity.
        Object before = WXAPIFactory.getLastRequest();
        button(rows(tab(orders, 0, 1)).get(0), "继续支付").performClick();
        Ui.waitUntil("WeChat asked to pay", () -> WXAPIFactory.getLastRequest() != before);
        // PayHelper.tag must hold the id of the order being paid.
        assertEquals(String.valueOf(orderId), PayHelper.tag);
        assertTrue(((PayReq) WXAPIFactory.getLastRequest()).prepayId.startsWith("wx"));
        // The status stays 2, to pay, because starting a payment does not change the order.
        assertEquals(2, orderInfo(orderId).getInt("order_status"));
    }

    @Test
    public void aPaidOrderIsRefundedWithItsReason() throws Exception {
        token = Session.login(Session.MEMBER);
        int orderId = order(10100, 1);
        backend.Store.markPaid(orderId);
        MyOrderActivity orders = myOrders("1");
        button(rows(tab(orders, 1, 1)).get(0), "申请退款").performClick();
        Ui.waitUntil("refund form", () -> orders.getSupportFragmentManager().findFragmentByTag("RefundApplyFrag") != null);
        View form = orders.getSupportFragmentManager().findFragmentByTag("RefundApplyFrag").getView();
        // Confirming with an empty reason is refused with a toast.
        form.findViewById(R.id.tv_confirm).performClick();
        Ui.waitUntil("reason asked for", () -> "请填写退款理由".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) form.findViewById(R.id.et_reason)).setText("行程有变");
        form.findViewById(R.id.tv_confirm).performClick();
        Ui.waitUntil("refund applied", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until the to-use tab has reloaded without the refunded order.
        tab(orders, 1, 0);
        JSONObject order = orderInfo(orderId);
        // The refunded order must have status 12 and the reason exactly as typed.
        assertEquals(12, order.getInt("order_status"));
        assertEquals("行程有变", order.getString("refund_reason"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class).putExtra("biz_order_id", String.valueOf(orderId));
        MyOrderDetailsActivity detail = Robolectric.buildActivity(MyOrderDetailsActivity.class, open).setup().get();
        Ui.waitUntil("detail", () -> text(detail.getWindow().getDecorView(), R.id.tv_refund_reason).equals("行程有变"));
        // A refunded order's detail hides the QR block.
        assertEquals(View.GONE, detail.findViewById(R.id.lin_qr).getVisibility());
    }

    @Test
    public void aDoneOrderIsEvaluatedWithAPhoto() throws Exception {
        token = Session.login(Session.MEMBER);
        // Eleven used orders, one more than the first page of 10 can hold.
        for (int i = 0; i < 11; i++) {
            int orderId = order(10100, 1);
            backend.Store.markPaid(orderId);
            backend.Store.markUsed(orderId);
        }
        // Photos.inMediaStore() gives a path that the album pick can hand back.
        String photo = Photos.inMediaStore();

        // the newest order is evaluated, with the second page loaded too
        MyOrderActivity orders = myOrders("2");
        // loadMore(0, 0) requests the next page, and tab() with 11 then waits for it to be
        // appended.
        tab(orders, 2, 10).loadMore(0, 0);
        button(rows(tab(orders, 2, 11)).get(0), "评价").performClick();
        Ui.waitUntil("evaluate form", () -> orders.getSupportFragmentManager().findFragmentByTag("EvaluateFrag") != null);
        EvaluateFrag evaluate = (EvaluateFrag) orders.getSupportFragmentManager().findFragmentByTag("EvaluateFrag");
        // The ticket rows sit in the ultimate_list inside lv.
        RecyclerView tickets = evaluate.getView().findViewById(R.id.lv).findViewById(R.id.ultimate_list);
        Ui.waitUntil("ticket row", () -> tickets.getChildCount() > 0 && tickets.getChildAt(0).findViewById(R.id.rating) != null);
        View ticket = tickets.getChildAt(0);
        // Submitting before any rating is refused with a toast.
        evaluate.getView().findViewById(R.id.tv_confirm).performClick();
        Ui.waitUntil("score asked for", () -> "请评分".equals(ShadowToast.getTextOfLatestToast()));
        ((RatingBar) ticket.findViewById(R.id.rating)).setRating(4);
        ((TextView) ticket.findViewById(R.id.et_review)).setText("风景很好");
        GridView photos = ticket.findViewById(R.id.gv);
        // Tapping the first photo slot opens a choice dialog; item 1 starts the album picker for a
        // result.
        photos.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent album = shadowOf(orders).getNextStartedActivityForResult().intent;
        // The picker is allowed to return at most 9 images.
        assertEquals(9, album.getIntExtra("i_max_select", 0));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo);
        // Hands the picked path back under pickImage, as the album screen would.
        shadowOf(orders).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));

        evaluate.getView().findViewById(R.id.tv_confirm).performClick();
        Ui.waitUntil("evaluated", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // order_status=5 filters for done orders, and the first one listed must now be marked as
        // evaluated.
        JSONObject row = Session.call(token, "/order/index", "&order_status=5").getJSONArray("list").getJSONObject(0);
        assertEquals(1, row.getInt("is_evaluate"));
        JSONObject comment = Session.call(token, "/scene/comments/1", "").getJSONArray("list").getJSONObject(0);
        assertEquals("风景很好", comment.getString("evaluate_text"));
        // The photo must have been uploaded, so its stored URL contains /upload/.
        assertTrue(comment.getJSONArray("evaluate_images").getString(0).contains("/upload/"));
        // evaluated once: the reloaded row offers no second evaluation
        assertFalse(buttons(rows(tab(myOrders("2"), 2, 10)).get(0)).contains("评价"));
    }

    @Test
    public void anInvoiceIsAskedForFromThePaidOrdersDetail() throws Exception {
        token = Session.login(Session.MEMBER);
        int orderId = order(10100, 1);
        backend.Store.markPaid(orderId);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsActivity.class).putExtra("biz_order_id", String.valueOf(orderId));
        MyOrderDetailsActivity detail = Robolectric.buildActivity(MyOrderDetailsActivity.class, open).setup().get();
        // The paid order offers an invoice once the detail has loaded.
        Ui.waitUntil("invoice offered", () -> text(detail.getWindow().getDecorView(), R.id.tv_invoice_operate).equals("申请开票"));
        detail.findViewById(R.id.lin_invoice).performClick();
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TextView) invoice.findViewById(R.id.et_head)).setText("某某旅行社");
        ((TextView) invoice.findViewById(R.id.et_tel)).setText("13800138000");
        // With rp_no selected, the backend records is_company as "2".
        invoice.findViewById(R.id.rp_no).performClick();
        ((TextView) invoice.findViewById(R.id.et_tin)).setText("91430800MA4L000000");
        ((TextView) invoice.findViewById(R.id.et_acount)).setText("6222000000000000");
        ((TextView) invoice.findViewById(R.id.et_address)).setText("张家界市永定区");
        invoice.findViewById(R.id.tv_save).performClick();
        // The invoice screen finishes only after the request has succeeded, so the test waits for
        // that.
        Ui.waitUntil("invoice sent", invoice::isFinishing);
        assertEquals("开票请求已提交", ShadowToast.getTextOfLatestToast());
        // On finishing it also starts a screen that carries the order id.
        assertEquals(String.valueOf(orderId), shadowOf(invoice).getNextStartedActivity().getStringExtra("biz_order_id"));
        JSONObject info = Session.call(token, "/order/detail", "&biz_order_id=" + orderId).getJSONObject("invoice_info");
        JSONObject sent = info.getJSONArray("invoice_list").getJSONObject(0);
        assertEquals("某某旅行社", sent.getString("buyername"));
        assertEquals("2", sent.getString("is_company"));
        assertEquals("91430800MA4L000000", sent.getString("taxnum"));
        // After the request, invoice_info carries no handle field.
        assertFalse(info.has("handle"));
    }
}
