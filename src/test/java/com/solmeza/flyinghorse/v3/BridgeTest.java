package com.solmeza.flyinghorse.v3;

import static com.solmeza.flyinghorse.testing.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import backend.Store;
import com.android.volley.RequestQueue;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.util.PayHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.ActivityCollector;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Photos;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.activity.H5Activity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;
import com.solmeza.flyinghorse.v3.activity.ShopCarActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderEvaluateActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;
import com.solmeza.flyinghorse.v3.activity.person.IntegralDetailActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardBindActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardFlowActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.TicketsActivity;
import com.solmeza.flyinghorse.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The JavaScript bridge (window.android.adgo) as the H5 pages call it, each action answered through receiveMessage. */
@RunWith(AppTestRunner.class)
public class BridgeTest {

    /**
     * getToken answers with the session token, the backend address as apiHost, the msgid and the
     * safe area; nativeStorageSet answers code 1 and a later nativeStorageGet returns the stored
     * value.
     */
    @Test
    public void tokenSafeAreaAndNativeStorage() throws Exception {
        String token = Session.login(Session.MEMBER);
        Activity profile = open("ProfileVC");

        H5.send(profile, "{'code':200,'action':'getToken','msgid':'m1'}");
        JSONObject a = H5.answer(profile);
        // The token must equal the one Session.login stored, showing the bridge reads the saved
        // session.
        assertEquals(token, a.getString("token"));
        assertEquals(AppTestRunner.SERVER, a.getString("apiHost"));
        assertEquals("m1", a.getString("msgid"));
        assertTrue(a.has("safearea_top") && a.has("safearea_bottom"));

        H5.send(profile, "{'code':200,'action':'getSafeArea','msgid':'m2'}");
        a = H5.answer(profile);
        assertEquals("m2", a.getString("msgid"));
        assertTrue(a.has("top") && a.has("bottom"));

        H5.send(profile, "{'code':200,'action':'nativeStorageSet','msgid':'m3','data':{'key':'h5_last_page','value':'order.html'}}");
        // The set is answered with code 1; the get below must echo its own msgid "m4" and return
        // "order.html".
        assertEquals(1, H5.answer(profile).getInt("code"));
        H5.send(profile, "{'code':200,'action':'nativeStorageGet','msgid':'m4','data':{'key':'h5_last_page'}}");
        a = H5.answer(profile);
        assertEquals("m4", a.getString("msgid"));
        assertEquals("order.html", a.getString("data"));
    }

    /**
     * A loginSuccess message from the page must store the same session LoginActivity stores, and a
     * token check with it must start no screen.
     */
    @Test
    public void loginSuccessStoresTheSessionThatCheckTokenKeeps() throws Exception {
        Activity profile = open("ProfileVC");
        // the page's login form logs in at the server and hands the token over
        String token = new JSONObject(Session.post("/main/login", "phone=" + Session.MEMBER + "&passwd=" + Session.PASSWORD))
                .getJSONObject("data").getString("token");
        H5.send(profile, "{'code':200,'action':'loginSuccess','token':'" + token + "','phone':'" + Session.MEMBER
                + "','passwd':'" + Session.PASSWORD + "'}");
        assertEquals(token, pref("app_info", "s_token"));
        // pref() turns the stored int 1 into "1".
        assertEquals("1", pref("app_info", "is_login"));
        assertEquals(Session.MEMBER, pref("user_info", "s_account"));

        checkToken(profile);
        // With a valid token the check starts nothing, unlike the logged-out case, where it opens
        // LoginActivity.
        assertNull(H5.next());
    }

    /**
     * callPhone opens the dialer; shopnum updates the header badge and the stored count; the
     * header cart opens the H5 cart, whose right button sends a delete script to the page.
     */
    @Test
    public void callPhoneTheCartBadgeAndTheCart() throws Exception {
        Session.login(Session.MEMBER);
        Activity tel = open("CustomertelephoneVC");
        H5.send(tel, "{'code':200,'action':'callPhone','phone':'0744-0000001'}");
        Intent dial = H5.next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number goes into a tel: URI under ACTION_DIAL, which opens the dialer rather
        // than placing the call.
        assertEquals("tel:0744-0000001", dial.getDataString());

        // an H5Activity's header badge, then a DetailFragment's, which shows the stored count on opening
        H5Activity detail = (H5Activity) open("TicketDetailVC?supplier_ticket_id=101&supplier_base_id=1");
        H5.send(detail, "{'code':200,'action':'shopnum','shopnum':3}");
        assertBadge("3", detail.tvShopCarNum);
        assertEquals("3", pref("cart_num", "i_num"));
        H5FragmentActivity seats = (H5FragmentActivity) open("SeatDetailVC?biz_sess_id=501");
        // The seats screen is opened after the count was stored, and shows 3 without any shopnum
        // message of its own.
        assertBadge("3", seats.h5Fragment.tvShopCarNum);
        H5.send(seats, "{'code':200,'action':'shopnum','shopnum':120}");
        // A count of 120 is shown as "99", while the stored value keeps the full 120.
        assertBadge("99", seats.h5Fragment.tvShopCarNum);
        assertEquals("120", pref("cart_num", "i_num"));

        // the header cart opens the H5 cart, whose 删除 button asks the page to delete the ticked rows
        seats.findViewById(R.id.flexible_bar_right).performClick();
        Activity cart = H5.open(H5.next());
        assertEquals(ShopCarActivity.class, cart.getClass());
        cart.findViewById(R.id.flexible_bar_right).performClick();
        // The cart's right button does not delete by itself; it asks the page to run its own
        // delete of the ticked rows.
        assertEquals("javascript:vm.btnAction('删除')", H5.lastScript(cart));
    }

    /**
     * Three orders of pay type 2: one cancelled, one deleted after being paid and used, one paid
     * through WeChat; each action first asks for confirmation.
     */
    @Test
    public void orderListCancelsDeletesAndPays() throws Exception {
        String token = Session.login(Session.MEMBER);
        // Separate orders keep each action's effect apart; done is the only one marked paid and
        // used.
        int toCancel = placeOrder(token, "2"), toPay = placeOrder(token, "2"), done = placeOrder(token, "2");
        Store.markPaid(done);
        Store.markUsed(done);
        Activity orders = open("OrderVC?type=0");

        H5.send(orders, "{'code':200,'action':'btnAction','name':'我的订单-取消','biz_order_id':'" + toCancel + "','msgid':'c1'}");
        confirm();
        // The answer is written only after the cancel request returns, so the poll looks for the
        // quoted msgid "c1" in the last script.
        Ui.waitUntil("the cancel answer", () -> H5.lastScript(orders).contains("\"c1\""));
        assertEquals(1, H5.answer(orders).getInt("code"));
        assertEquals(11, order(token, toCancel).getInt("order_status"));

        H5.send(orders, "{'code':200,'action':'btnAction','name':'我的订单-删除','biz_order_id':'" + done + "','msgid':'d1'}");
        confirm();
        Ui.waitUntil("the delete answer", () -> H5.lastScript(orders).contains("\"d1\""));
        // The trailing comma keeps an id such as 1 from matching an order 12 in the reply text.
        assertFalse(Session.post("/order/index", "token=" + token).contains("\"biz_order_id\":" + done + ","));

        // The request object seen before is kept so the wait can notice a new one by identity.
        BaseReq before = WXAPIFactory.getLastRequest();
        H5.send(orders, "{'code':200,'action':'btnAction','name':'我的订单-付款','biz_order_id':'" + toPay + "','msgid':'p1'}");
        confirm();
        Ui.waitUntil("the WeChat pay request", () -> WXAPIFactory.getLastRequest() != before);
        assertTrue(((PayReq) WXAPIFactory.getLastRequest()).prepayId.startsWith("wx"));
        // PayHelper.tag holds the order id of the payment in progress.
        assertEquals(String.valueOf(toPay), PayHelper.tag);
        assertEquals(2, order(token, toPay).getInt("order_status"));
    }

    /**
     * Evaluation of a used order: the evaluate screen opens for a result, a photo is picked from
     * the album and uploaded, the evaluation is submitted, and the order list is answered once the
     * screen returns.
     */
    @Test
    public void evaluateWithAPhotoFromTheAlbum() throws Exception {
        String token = Session.login(Session.MEMBER);
        int id = placeOrder(token, "2");
        Store.markPaid(id);
        Store.markUsed(id);
        Activity orders = open("OrderVC?type=0");
        H5.send(orders, "{'code':200,'action':'btnAction','name':'我的订单-评价','biz_order_id':'" + id + "','msgid':'e1'}");
        Intent evaluate = shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals(OrderEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        Activity eval = H5.open(evaluate);

        // pickimage: album → one photo on the device → upload → its URL to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo must exist in the media store before the album is opened.
        File file = new File(Photos.inMediaStore());
        H5.send(eval, "{'code':200,'action':'pickimage','msgid':'p1','width':750}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent albumIntent = shadowOf(eval).getNextStartedActivityForResult().intent;
        Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        RecyclerView photos = find(album.getWindow().getDecorView(), RecyclerView.class);
        // The child count must also reach 1, since the click below needs a laid-out row view and
        // not just an adapter item.
        Ui.waitUntil("the album", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1 && photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        assertTrue(album.isFinishing());
        // a device delivers the result the album finished with first (RESULT_OK and the pick); Robolectric keeps
        // only the last setResult, which the album's closing back step then overwrites
        Intent pick = new Intent().putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG, new ArrayList<>(List.of(file.getPath())));
        // RESULT_OK with a pick list holding the file's path, as described in the comment above.
        shadowOf(eval).receiveResult(albumIntent, Activity.RESULT_OK, pick);
        // The upload answer comes after the file is sent to the server, so the poll waits for
        // "pickimage" in the last script.
        Ui.waitUntil("the upload answer", () -> H5.lastScript(eval).contains("pickimage"));
        JSONObject picked = H5.answer(eval);
        assertEquals("p1", picked.getString("msgid"));
        String url = picked.getJSONArray("data").getString(0);
        // The file served at the returned URL must have the same length as the local photo,
        // showing the upload carried the whole file.
        assertEquals(file.length(), new URL(url).openStream().readAllBytes().length);

        // 提交评价 with the page's entries; the order list is told when the screen returns
        H5.send(eval, "{'code':200,'action':'btnAction','name':'提交评价','params':{'biz_order_id':'" + id + "','evaluate':"
                + "[{'supplier_ticket_id':101,'score':5,'evaluate_images':['" + url + "'],'evaluate_text':'景色很好'}]}}");
        // The screen closes itself once the server accepts the evaluation.
        Ui.waitUntil("the evaluation", eval::isFinishing);
        assertEquals(1, order(token, id).getInt("is_evaluate"));
        shadowOf(orders).receiveResult(evaluate, shadowOf(eval).getResultCode(), shadowOf(eval).getResultIntent());
        // The order list receives its answer for its original btnAction, msgid "e1", only when the
        // evaluate screen's result is handed back.
        assertEquals("e1", H5.answer(orders).getString("msgid"));
    }

    /**
     * goPay with a WeChat reply sends a pay request and keeps the screen; with an Alipay reply
     * here the reason toast shows and the order list opens; with need_pay 0 the success page opens
     * directly.
     */
    @Test
    public void goPayGoesToWeChatOrAlipayUnpaidOrStraightToSuccess() throws Exception {
        String token = Session.login(Session.MEMBER);
        Activity confirm = open("ConfirmVC?biz_ticket_id=10100&num=1");

        JSONObject wechat = pay(token, "2");
        BaseReq before = WXAPIFactory.getLastRequest();
        H5.send(confirm, "{'code':200,'action':'goPay','data':" + wechat + "}");
        assertNotEquals(before, WXAPIFactory.getLastRequest());
        // The PayReq's prepayId must be the prepayid of the reply's pay_info.
        assertEquals(wechat.getJSONObject("pay_info").getString("prepayid"), ((PayReq) WXAPIFactory.getLastRequest()).prepayId);
        assertEquals(wechat.getJSONObject("order_info").getString("biz_order_id"), PayHelper.tag);
        // Paying through WeChat leaves the confirm screen open, awaiting WeChat's answer.
        assertFalse(confirm.isFinishing());

        // Alipay answers unpaid here: its reason is shown and the order list opens
        H5.send(confirm, "{'code':200,'action':'goPay','data':" + pay(token, "3") + "}");
        Ui.waitUntil("the order list", confirm::isFinishing);
        Ui.waitUntil("the reason", () -> ShadowToast.getTextOfLatestToast() != null);
        Intent list = H5.next();
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        // The order list opens with type "0", the tab of all orders.
        assertEquals("0", list.getStringExtra("type"));

        // nothing due: the success page at once
        Activity again = open("ConfirmVC?biz_ticket_id=10100&num=1");
        H5.send(again, "{'code':200,'action':'goPay','data':{'order_info':{'biz_order_id':'77','pay_type':'2'},'need_pay':0,'is_pay':'1'}}");
        Intent success = H5.next();
        assertEquals(OrderPaySuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success page's start address must end with the paysuccess page and the order id 77
        // from the message.
        assertTrue(H5.start(H5.controller(success)).endsWith("/static/pages/paysuccess.html?1=1&biz_order_id=77"));
    }

    /**
     * A recharge paid through WeChat: the reply's afterPaySuccess link becomes the pay tag, and
     * WeChat's success answer opens that link.
     */
    @Test
    public void rechargePaysWithWeChatThenOpensAfterPaySuccess() throws Exception {
        String token = Session.login(Session.MEMBER);
        Activity recharge = open("IntegralRechargeVC");
        JSONObject reply = new JSONObject(Session.post("/member/recharge", "token=" + token + "&amount=100&pay_type=2")).getJSONObject("data");
        // The link is added to the server's reply, as the page would add it before sending goPay.
        reply.put("afterPaySuccess", "FeiMa://push/IntegralDetailVC?type=balance");
        H5.send(recharge, "{'code':200,'action':'goPay','data':" + reply + "}");
        // With afterPaySuccess present the tag is that link, not the order id as in the goPay
        // test.
        assertEquals("FeiMa://push/IntegralDetailVC?type=balance", PayHelper.tag);

        // WeChat's answer (the test's own) and the server's notify
        Store.markPaid(reply.getJSONObject("order_info").getInt("biz_order_id"));
        // The pay entry screen is built with the extras the test sets as WeChat's answer, an error
        // code of 0; on it the tagged link is opened.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(recharge, WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup();
        Intent balance = H5.next();
        assertEquals(IntegralDetailActivity.class.getName(), balance.getComponent().getClassName());
        // The member's balance read back from the server afterwards.
        assertEquals("115.00", new JSONObject(Session.post("/member/index", "token=" + token)).getJSONObject("data").getString("tm_amount"));
    }

    /**
     * The card screen's 消费记录 button opens the card flow for card 12; 绑定实体卡 opens the bind screen,
     * whose scanQR is answered with the text read from a camera frame.
     */
    @Test
    public void giftCardBindingScansAQrCodeAndShowsTheCardFlow() throws Exception {
        Session.login(Session.MEMBER);
        Activity cards = open("EbcardVC");
        H5.send(cards, "{'code':200,'action':'btnAction','name':'消费记录','card_voucher_id':'12'}");
        Intent flow = H5.next();
        assertEquals(MineCardFlowActivity.class.getName(), flow.getComponent().getClassName());
        // The card id reaches the flow page as a query parameter of its start address.
        assertTrue(H5.start(H5.controller(flow)).endsWith("/static/pages/eb_cardflow.html?1=1&card_voucher_id=12"));

        H5.send(cards, "{'code':200,'action':'btnAction','name':'绑定实体卡'}");
        Intent bindIntent = H5.next();
        assertEquals(MineCardBindActivity.class.getName(), bindIntent.getComponent().getClassName());
        Activity bind = H5.open(bindIntent);
        // Camera permission is granted before scanQR, which opens the scanner next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        H5.send(bind, "{'code':200,'action':'scanQR','msgid':'s1'}");
        Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scanner sees a QR code in a camera frame
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's camera is held in a private field named "camera", read here by reflection.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A synthetic frame of the camera's own preview size is fed to the preview callback, as if
        // the camera had delivered it.
        shadowOf(camera).invokePreviewCallback(qrFrame("FMCARD-0001", camera.getParameters().getPreviewSize()));
        // Decoding the code makes the scanner finish with its result.
        assertTrue(capture.isFinishing());
        shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        JSONObject a = H5.answer(bind);
        assertEquals("scanQR", a.getString("action"));
        assertEquals("s1", a.getString("msgid"));
        assertEquals("FMCARD-0001", a.getString("scan_ret"));
    }

    /**
     * Privacy links, a plain web link and a FeiMa link sent as schemas; 返回 and "exit" closing
     * their screens; 继续购物 closing all screens above the first and opening the ticket list.
     */
    @Test
    public void backPrivacyContinueShoppingAndSchemas() throws Exception {
        Session.login(Session.MEMBER);
        Activity profile = open("ProfileVC");
        H5.send(profile, "{'code':200,'action':'btnAction','name':'隐私协议'}");
        // The privacy page address carries query parameters, so only its start is compared.
        assertTrue(H5.next().getStringExtra("url").startsWith(AppTestRunner.SERVER + "/privacy/privacy.html?"));
        H5.send(profile, "{'code':200,'schema':'FeiMa://push/PrivacyLicenseViewController'}");
        Intent privacy = H5.next();
        assertEquals(AdActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").startsWith(AppTestRunner.SERVER + "/privacy/privacy.html?"));
        H5.send(profile, "{'code':200,'schema':'" + AppTestRunner.SERVER + "/static/ad/spring.html'}");
        // A plain http schema is opened with exactly that address as its "url" extra.
        assertEquals(AppTestRunner.SERVER + "/static/ad/spring.html", H5.next().getStringExtra("url"));
        H5.send(profile, "{'code':200,'schema':'FeiMa://push/OrderVC?type=2'}");
        assertEquals("2", H5.open(H5.next()).getIntent().getStringExtra("type"));

        Activity coupons = open("VouchersVC");
        H5.send(coupons, "{'code':200,'action':'btnAction','name':'返回'}");
        assertTrue(coupons.isFinishing());
        Activity fuli = open("FuliVC");
        H5.send(fuli, "{'code':200,'schema':'exit'}");
        assertTrue(fuli.isFinishing());

        // 继续购物 closes every screen above the first (the profile) and opens the ticket list
        Activity success = H5.open(new Intent(profile, OrderPaySuccessActivity.class).putExtra("biz_order_id", "5"));
        H5.send(success, "{'code':200,'action':'btnAction','name':'继续购物'}");
        assertTrue(success.isFinishing());
        assertFalse(profile.isFinishing());
        // Every tracked screen other than the profile must be finishing after 继续购物.
        for (Activity a : ActivityCollector.activities) assertTrue(a == profile || a.isFinishing());
        assertEquals(TicketsActivity.class.getName(), H5.next().getComponent().getClassName());
    }

    /**
     * Logged out: shopnum hides the badge and clears the count, the cart button and checkToken
     * open login. Then, logged in, three messages that must be ignored, and a code 401 that opens
     * login and closes the screen.
     */
    @Test
    public void rulesExpiredOrNoTokenGoesToLoginAndOtherMessagesAreIgnored() throws Exception {
        Activity detail = open("TicketDetailVC?supplier_ticket_id=101&supplier_base_id=1");
        // logged out: the badge hides and the count is cleared; the cart button asks to log in
        H5.send(detail, "{'code':200,'action':'shopnum','shopnum':4}");
        assertEquals(View.GONE, ((H5Activity) detail).tvShopCarNum.getVisibility());
        // The count is cleared to 0 rather than storing the 4 sent.
        assertEquals("0", pref("cart_num", "i_num"));
        detail.findViewById(R.id.fab_cart).performClick();
        assertEquals(LoginActivity.class.getName(), H5.next().getComponent().getClassName());
        checkToken(detail);
        // Without a token the check opens login, unlike the logged-in check in
        // loginSuccessStoresTheSessionThatCheckTokenKeeps.
        assertEquals(LoginActivity.class.getName(), H5.next().getComponent().getClassName());

        // an unknown action, an order action off the order list, an action without code 200: nothing
        Session.login(Session.MEMBER);
        Activity profile = open("ProfileVC");
        // The last script before the three messages; it must be unchanged after them, showing none
        // was answered.
        String before = H5.lastScript(profile);
        H5.send(profile, "{'code':200,'action':'shareWeixin','msgid':'x1'}");
        H5.send(profile, "{'code':200,'action':'btnAction','name':'我的订单-取消','biz_order_id':'1','msgid':'x2'}");
        H5.send(profile, "{'code':300,'action':'getToken','msgid':'x3'}");
        assertEquals(before, H5.lastScript(profile));
        // No confirmation dialog either, though the order action would ask for one on the order
        // list.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(H5.next());
        assertFalse(profile.isFinishing());

        // code 401 (the page's API said the token is gone): login, and the screen closes
        H5.send(profile, "{'code':401}");
        assertEquals(LoginActivity.class.getName(), H5.next().getComponent().getClassName());
        // Unlike the logged-out check above, a 401 also closes the screen it came from.
        assertTrue(profile.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static Activity open(String link) {
        return H5.open(H5.route("FeiMa://push/" + link));
    }

    private static String pref(String file, String key) {
        // Values are compared as text, so an int 1 reads "1", and a missing key reads "null".
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getAll().get(key));
    }

    private static void assertBadge(String text, TextView badge) {
        assertEquals(text, badge.getText().toString());
        // The badge must show the text and be visible, since a hidden badge may still hold old
        // text.
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** Bridge checkToken, waiting for its GET /member/index to be answered. */
    private static void checkToken(Activity a) {
        // RequestManager.getInstance is called first, its result unused, and only then is the
        // static mRequestQueue field read by reflection.
        RequestManager.getInstance();
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestManager.class, "mRequestQueue");
        AtomicBoolean done = new AtomicBoolean();
        // The listener fires when any request on the queue finishes, and it is added before the
        // message is sent so that finish cannot be missed.
        RequestQueue.RequestFinishedListener<Object> listener = request -> done.set(true);
        queue.addRequestFinishedListener(listener);
        try {
            H5.send(a, "{'code':200,'action':'checkToken'}");
            Ui.waitUntil("the token check", done::get);
        } finally {
            // Removed in finally so the listener does not outlive this call, even when the wait
            // times out.
            queue.removeRequestFinishedListener(listener);
        }
    }

    /** Yes on the latest confirmation dialog. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pay reply of a new order (one ticket 101 for today), as the confirm page receives it. */
    private static JSONObject pay(String token, String payType) throws Exception {
        // The member's first visitor in the list is used as the ticket's visitor.
        String visitor = new JSONObject(Session.post("/visitor/index", "token=" + token)).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("biz_visitor_id");
        // The bracketed keys are URL-encoded, so the server reads one entry of ticket 10100,
        // number 1; pay_type picks the payment channel.
        String form = "token=" + token + "&" + Session.encode("ticket[0][biz_ticket_id]") + "=10100&"
                + Session.encode("ticket[0][ticket_number]") + "=1&visitor_id=" + visitor + "&pay_type=" + payType;
        return new JSONObject(Session.post("/ticket/pay", form)).getJSONObject("data");
    }

    private static int placeOrder(String token, String payType) throws Exception {
        // The new order's id is read from the order_info of the pay reply.
        return pay(token, payType).getJSONObject("order_info").getInt("biz_order_id");
    }

    private static JSONObject order(String token, int id) throws Exception {
        // Orders are read back from the member's list on every call; an id not in the list fails
        // the test.
        JSONArray rows = new JSONObject(Session.post("/order/index", "token=" + token)).getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("biz_order_id") == id) return rows.getJSONObject(i);
        }
        throw new AssertionError("no order " + id);
    }

    /** A camera preview frame (NV21) of the given size showing a QR code of text. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The code's side is the frame's shorter edge minus 40, leaving a 20-pixel margin; for a
        // 640 by 480 frame, side is 440 and the code covers x and y from 20 to 459.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane and a half-size interleaved chroma plane,
        // width*height*3/2 bytes; 640 by 480 gives 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value, so the chroma plane adds no colour; the luminance plane
        // is overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the code's square stay light, giving the code a quiet border that
                // a decoder needs to find it.
                boolean dark = x >= 20 && y >= 20 && x - 20 < side && y - 20 < side && m.get(x - 20, y - 20);
                // Only the luminance plane, the first width*height bytes, is written: 0 for a dark
                // module, 255 for light.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
