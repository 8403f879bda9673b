/*
 * Starts each Activity the manifest declares under Robolectric and reports any that fail to come
 * up. A table maps each class name to a Callable that builds the Intent for that screen: by hand,
 * through a route link, through a screen's actionStart on a host Activity, or by driving the
 * cart's UI. For each declared screen, start() drains earlier started Intents and calls the row.
 * It then starts the screen and waits on the log for its posted requests, before checking
 * lifecycle, content view and logged resource errors. The application's started-Intent queue and
 * ShadowLog are the state every step reads.
 */
package com.solmeza.flyinghorse.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.InflateException;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.SingleActivity;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseFlexActivity;
import com.solmeza.flyinghorse.common.Cons;
import com.solmeza.flyinghorse.home.AdActivity;
import com.solmeza.flyinghorse.home.AddVisitorActivity;
import com.solmeza.flyinghorse.home.ChoseVisitorActivity;
import com.solmeza.flyinghorse.home.GoodsConfirmActivity;
import com.solmeza.flyinghorse.home.GoodsWebActivity;
import com.solmeza.flyinghorse.home.HomeActivity;
import com.solmeza.flyinghorse.home.HorsemanshipActivity;
import com.solmeza.flyinghorse.home.HorsemanshipConfirmActivity;
import com.solmeza.flyinghorse.home.HotelActivity;
import com.solmeza.flyinghorse.home.HotelConfirmActivity;
import com.solmeza.flyinghorse.home.HotelDetailsActivity;
import com.solmeza.flyinghorse.home.ImageShowActivity;
import com.solmeza.flyinghorse.home.InvoiceActivity;
import com.solmeza.flyinghorse.home.LiaisonActivity;
import com.solmeza.flyinghorse.home.MuseumActivity;
import com.solmeza.flyinghorse.home.MuseumConfirmActivity;
import com.solmeza.flyinghorse.home.NotifyActivity;
import com.solmeza.flyinghorse.home.OnlineSiteActivity;
import com.solmeza.flyinghorse.home.PaySuccessActivity;
import com.solmeza.flyinghorse.home.SceneActivity;
import com.solmeza.flyinghorse.home.ScenicDetailsActivity;
import com.solmeza.flyinghorse.home.SearchFrag;
import com.solmeza.flyinghorse.home.SeasonConfirmActivity;
import com.solmeza.flyinghorse.home.SeasonTicketActivity;
import com.solmeza.flyinghorse.home.SeasonTicketDetailsActivity;
import com.solmeza.flyinghorse.home.SeatSessDetailActivity;
import com.solmeza.flyinghorse.home.SelectCouponActivity;
import com.solmeza.flyinghorse.home.ShopCarActivity;
import com.solmeza.flyinghorse.home.ShopCarConfirmActivity;
import com.solmeza.flyinghorse.home.SpecialActivity;
import com.solmeza.flyinghorse.home.StadiumAlbumActivity;
import com.solmeza.flyinghorse.home.TicketDetailsWebActivity;
import com.solmeza.flyinghorse.home.ZoneDetailsActivity;
import com.solmeza.flyinghorse.home.Calendar.MoreInfoCalendarActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityConfirmActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityDetailsActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivityDetailsActivity1;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.login.RegisterActivity;
import com.solmeza.flyinghorse.person.MyOrderActivity;
import com.solmeza.flyinghorse.person.MyOrderDetailsActivity;
import com.solmeza.flyinghorse.person.SettingFrag;
import com.solmeza.flyinghorse.person.UserAgreementActivity;
import com.solmeza.flyinghorse.service.MessageConsultationActivity;
import com.solmeza.flyinghorse.service.ServiceCallActivity;
import com.solmeza.flyinghorse.service.ServiceFrag;
import com.solmeza.flyinghorse.testing.AppTestRunner;
import com.solmeza.flyinghorse.testing.Session;
import com.solmeza.flyinghorse.testing.Ui;
import com.solmeza.flyinghorse.travels.RichEditorActivity;
import com.solmeza.flyinghorse.travels.StadiumActivity;
import com.solmeza.flyinghorse.travels.StadiumActivity1;
import com.solmeza.flyinghorse.travels.TrafficGuideActivity;
import com.solmeza.flyinghorse.travels.TravelNotesFrag;
import com.solmeza.flyinghorse.travels.TravelsActivity;
import com.solmeza.flyinghorse.util.ArouterUriKey;
import com.solmeza.flyinghorse.util.NonceStr;
import com.solmeza.flyinghorse.util.zxing.CaptureActivity;
import com.solmeza.flyinghorse.v3.activity.H5Activity;
import com.solmeza.flyinghorse.v3.activity.H5FragmentActivity;
import com.solmeza.flyinghorse.v3.activity.H6Activity;
import com.solmeza.flyinghorse.v3.activity.RecommandActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderEvaluateActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderPaySuccessActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardBindActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardFlowActivity;
import com.solmeza.flyinghorse.v3.activity.person.RebateListActivity;
import com.solmeza.flyinghorse.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Every screen of the manifest starts: each Activity the package declares, opened signed in with the Intent
 * its callers give it (a FeiMa route with its query, the screen's own actionStart, the framework's fragment-jump
 * extras, a caller's putExtra, the calling screen's click), built from the backend stand-in's seed, reaches RESUMED
 * with its content view inflated, and no resource lookup or inflation fails on the way, thrown or logged.
 */
@RunWith(AppTestRunner.class)
public class AllScreensTest {
    /** Screens with no view of their own: bases nothing starts, and WeChat's pay entry, which hands on its result and ends. */
    private static final Set<String> NO_VIEW = Set.of(BaseFlexActivity.class.getName(), H5FragmentActivity.class.getName(),
            WXPayEntryActivity.class.getName());
    /**
     * Robolectric's application; its shadow queues the Intents that started activities send, which
     * next() and start() read and drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by fully qualified class name, matching ActivityInfo.name; a later put for the same
     * name replaces the earlier row, and the test removes each row as its screen is checked.
     */
    private final Map<String, Callable<Intent>> callers = new HashMap<>();
    /**
     * ISO date such as 2024-05-01 (LocalDate.toString), used as the visit date in the extras of
     * several rows.
     */
    private final String today = LocalDate.now().toString();
    /**
     * token is set once at the start of the test; order stays null until order() first needs it,
     * and is then shared by every row that passes an order id.
     */
    private String token, order;
    /** The calling screen of the screens' own actionStart (an Activity, as their callers are). */
    private FragmentActivity host;

    /**
     * Collects one fault per failing screen instead of stopping at the first, so a single run
     * lists every screen that did not start.
     */
    @Test
    public void everyScreenOfTheManifestStartsWithItsCallersExtras() throws Exception {
        // Signing in comes first because the rows read token when they are called, and several
        // post with it to build their extras.
        token = Session.login(Session.MEMBER);
        // Without GET_ACTIVITIES the package info carries no activities array, so this flag is
        // what makes the declared screens visible here.
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // setup() takes the host through create, start and resume, so the screens' actionStart
        // methods get a live Activity to start from.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Building the table is not only registration: destination() resolves each route link
        // here, starting and consuming one Intent per link before any screen is checked.
        callers();
        List<String> faults = new ArrayList<>();
        for (ActivityInfo screen : screens) {
            // Removing the row leaves behind, after the loop, exactly the rows whose class name
            // the manifest never listed.
            Callable<Intent> caller = callers.remove(screen.name);
            // A declared screen without a row is reported as a fault rather than skipped.
            String fault = caller == null ? "no caller in the table" : start(screen.name, caller);
            if (fault != null) faults.add(screen.name + ": " + fault);
        }
        // Leftover keys come from a row, or a route's resolved destination, naming a class the
        // manifest does not declare.
        assertTrue("rows for screens the manifest lacks: " + callers.keySet(), callers.isEmpty());
        assertTrue(faults.size() + " screen(s) did not start:\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** Each screen and the Intent of a caller of it (the caller named where it is not the route or actionStart). */
    private void callers() {
        // the framework: an album's image viewer (UserRatingFrag), the picker (EvaluateFrag), its fragment host
        // (UltimateOptions.singleFragClass, which the app leaves unset: the old service tab here, as ServiceTest opens it)
        row(DisplayImageActivity.class, () -> jump(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                new Object[]{images(album()), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), 0}));
        // 9 is an Integer, so intent() stores it as an int extra.
        row(PhotoAlbumActivity.class, () -> intent(PhotoAlbumActivity.class, "i_max_select", 9));
        row(SingleActivity.class, () -> jump(SingleActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", ServiceFrag.class}));
        // BaseFlexActivity is in NO_VIEW, so only its lifecycle state is checked.
        row(BaseFlexActivity.class, () -> intent(BaseFlexActivity.class));
        // home (PrivacyPopWindow; ChoseVisitorActivity's edit; SceneActivity's dates; HomeFrag's search; the ticket
        // detail's buy-now (MuseumActivity), coupon, invoice and liaison rows of the confirm screens; the album grid)
        row(AdActivity.class, () -> intent(AdActivity.class, "url", Cons.URL.BASE + Cons.URL.PRIVACY + "?" + Math.random(), "title", "隐私协议"));
        row(AddVisitorActivity.class, () -> {
            // Takes the first visitor the server lists; an empty list throws a JSONException here,
            // which start() reports as this screen's fault.
            JSONObject v = new JSONObject(Session.post("/visitor/index", "token=" + token)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
            return intent(AddVisitorActivity.class, "is_add", "0", "name", v.getString("visitor_name"), "id_num", v.getString("visitor_type_number"),
                    "id", v.getString("biz_visitor_id"), "tel", v.getString("visitor_mobile"), "is_default", v.getString("is_default"));
        });
        row(MoreInfoCalendarActivity.class, () -> intent(MoreInfoCalendarActivity.class, "date",
                Session.call(token, "/zone/index/11", "&channel_pot_id=1").get("date").toString()));
        row(ChoseVisitorActivity.class, () -> intent(ChoseVisitorActivity.class));
        row(GoodsConfirmActivity.class, () -> intent(GoodsConfirmActivity.class));
        // started() runs actionStart on the host and answers the Intent it queued.
        row(GoodsWebActivity.class, () -> started(() -> GoodsWebActivity.actionStart(host, "商品详情", "901")));
        row(HomeActivity.class, () -> jump(HomeActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", SearchFrag.class}));
        row(HorsemanshipActivity.class, () -> intent(HorsemanshipActivity.class));
        row(HorsemanshipConfirmActivity.class, () -> started(() -> HorsemanshipConfirmActivity.actionStart(host)));
        // Route rows run ArouterUriKey.Go only when called, after start() has drained the queue,
        // so the Intent next() takes is this route's.
        row(HotelActivity.class, () -> route("HomeHotelListVC"));
        // (nothing opens this old room confirm: the room and stay it reads)
        row(HotelConfirmActivity.class, () -> intent(HotelConfirmActivity.class, "hotel_name", "云顶度假酒店", "hotel_id", "3", "room_id", "301",
                "s_date", LocalDate.now().plusDays(1).toString(), "e_date", LocalDate.now().plusDays(2).toString()));
        row(HotelDetailsActivity.class, () -> route("HomeHotelVC?key=3"));
        // The album goes in as the JSON array's text, not as a list.
        row(ImageShowActivity.class, () -> intent(ImageShowActivity.class, "position", "1", "supplier_scene_id", "1", "imagelist", album().toString()));
        row(InvoiceActivity.class, () -> intent(InvoiceActivity.class, "invoice", "2"));
        row(LiaisonActivity.class, () -> intent(LiaisonActivity.class, "liaison_selected", ""));
        row(MuseumActivity.class, () -> route("HomeMuseumVC?key=1"));
        // response is the raw body of /ticket/confirm, posted with the same ticket, count and
        // channel as the other extras.
        row(MuseumConfirmActivity.class, () -> intent(MuseumConfirmActivity.class, "date", today, "response", Session.post("/ticket/confirm",
                        "token=" + token + "&ticket[0][biz_ticket_id]=10100&ticket[0][ticket_number]=1&channel_pot_id=1"),
                "biz_ticket_id", "10100", "ticket_name", "天门山成人票", "ticket_sale_price", "120.00", "ticket_image", image("ticket_adult.jpg"),
                "ticket_num", "1", "channel_pot_id", "1", "ticket_site_name", "null"));
        row(NotifyActivity.class, () -> route("NotifyVC?key=1"));
        row(OnlineSiteActivity.class, () -> started(() -> OnlineSiteActivity.actionStart(host, "在线选座", "501", "", "file:///android_asset/seat_detail.html",
                "50100", "《飞马》实景演出票", "180.00", image("ticket_show.jpg"), today)));
        // order() makes the order on first use; this row, the order detail and the two v3 order
        // rows all receive the same id.
        row(PaySuccessActivity.class, () -> started(() -> PaySuccessActivity.actionStart(host, order())));
        row(SceneActivity.class, () -> route("HomeSceneVC?key=11"));
        row(ScenicDetailsActivity.class, () -> route("HomeScenicDetailVC?key=1"));
        row(SeasonConfirmActivity.class, () -> {
            String date = LocalDate.now().plusDays(1).toString();
            // The date is computed once so the confirm request and the actionStart call carry the
            // same day.
            String result = Session.call(token, "/tickets/confirm", "&channel_pot_id=1&biz_pt_id=601&pt_number=1&date=" + date + "&sess_ticket={}").toString();
            return started(() -> SeasonConfirmActivity.actionStart(host, result, date, "1", "天门山畅游套票", "601", "{}"));
        });
        row(SeasonTicketActivity.class, () -> route("HomeSeasonTicketVC"));
        row(SeasonTicketDetailsActivity.class, () -> started(() -> SeasonTicketDetailsActivity.actionStart(host, "套票详情", "601", "", "", "", "",
                "file:///android_asset/package_detail.html")));
        row(SeatSessDetailActivity.class, () -> started(() -> SeatSessDetailActivity.actionStart(host, "场次详情", "501", "",
                "file:///android_asset/seat_sess_detail.html", "50100", "《飞马》实景演出票", "180.00", image("ticket_show.jpg"), today)));
        // Only the valid_vouchers list from the confirm reply is passed, serialised back to JSON
        // text.
        row(SelectCouponActivity.class, () -> intent(SelectCouponActivity.class, "coupon_json", Session.call(token, "/ticket/confirm",
                "&ticket[0][biz_ticket_id]=10100&ticket[0][ticket_number]=1&channel_pot_id=1").getJSONObject("valid_vouchers").get("list").toString(),
                "position", "0"));
        row(ShopCarActivity.class, () -> intent(ShopCarActivity.class));
        // Built by driving the cart screen itself, so the Intent is the one the cart starts.
        row(ShopCarConfirmActivity.class, this::cartConfirm);
        row(SpecialActivity.class, () -> route("NationlActivityVC"));
        row(StadiumAlbumActivity.class, () -> intent(StadiumAlbumActivity.class, "supplier_scene_id", "1"));
        row(TicketDetailsWebActivity.class, () -> started(() -> TicketDetailsWebActivity.actionStart(host, "门票详情", "101", "天门山成人票", "120.00",
                image("ticket_adult.jpg"), "0", "file:///android_asset/ticket_detail_v2.html")));
        row(ZoneDetailsActivity.class, () -> route("HomeZoneDetailVC?key=11"));
        row(com.solmeza.flyinghorse.home.activity.ShopActivity.class, () -> route("HomeActivityVC"));
        row(ShopActivityConfirmActivity.class, this::diyConfirm);
        // (nothing opens this old DIY activity page: the activity it reads)
        row(ShopActivityDetailsActivity.class, () -> intent(ShopActivityDetailsActivity.class, "biz_pt_id", "701"));
        // a DIY activity's ticket picked on its detail page (TicketDetailsWebActivity.ticketBuySoon)
        row(ShopActivityDetailsActivity1.class, () -> intent(ShopActivityDetailsActivity1.class, "title", "活动详情", "id", "101",
                "name", "自由行满300减30", "price", "", "image", "", "is_room", "2", "date", "", "html", "file:///android_asset/ticket_detail_pv.html"));
        // login, launch (the launcher, WelcomeActivity, GuidanceActivity), person (PersonFrag's rows, SceneActivity's
        // introduction), service (ServiceFrag), travels (ApplyTravelNoteFrag, StadiumActivity's notes, TravelsFrag)
        row(LoginActivity.class, () -> intent(LoginActivity.class));
        row(RegisterActivity.class, () -> intent(RegisterActivity.class, "type", "2"));
        // GuidanceActivity, MainActivity and WelcomeActivity need no import: they share this
        // test's package.
        row(GuidanceActivity.class, () -> intent(GuidanceActivity.class));
        row(MainActivity.class, () -> intent(MainActivity.class));
        // Uses the launcher Intent, so if the manifest's launcher is not WelcomeActivity, start()
        // reports that its caller opens another screen.
        row(WelcomeActivity.class, () -> app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        row(MyOrderActivity.class, () -> started(() -> MyOrderActivity.actionStart(host, "0")));
        row(MyOrderDetailsActivity.class, () -> started(() -> MyOrderDetailsActivity.actionStart(host, order())));
        // Two classes are named PersonActivity, in person and in v3.person, so both are written
        // with their packages.
        row(com.solmeza.flyinghorse.person.PersonActivity.class, () -> jump(com.solmeza.flyinghorse.person.PersonActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", SettingFrag.class}));
        row(UserAgreementActivity.class, () -> {
            Bundle b = new Bundle();
            // keys and values are parallel arrays: key i pairs with value i.
            b.putStringArray("keys", new String[]{"supplier_scene_id"});
            b.putStringArray("values", new String[]{"11"});
            b.putString("title", "景区介绍");
            b.putString("url", Cons.URL.BASE + "/zone/detail/11");
            return new Intent(app, UserAgreementActivity.class).putExtras(b);
        });
        row(MessageConsultationActivity.class, () -> intent(MessageConsultationActivity.class));
        row(ServiceCallActivity.class, () -> intent(ServiceCallActivity.class));
        row(RichEditorActivity.class, () -> intent(RichEditorActivity.class, "richString", ""));
        row(StadiumActivity.class, () -> started(() -> StadiumActivity.actionStart(host, "1")));
        row(StadiumActivity1.class, () -> started(() -> StadiumActivity1.actionStart(host, "1")));
        row(TrafficGuideActivity.class, () -> intent(TrafficGuideActivity.class));
        row(TravelsActivity.class, () -> jump(TravelsActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "supplier_scene_id", "have_id"},
                new Object[]{"key_ultimate_frag_jump", TravelNotesFrag.class, "1", "1"}));
        // the scanner as a page's scanQR opens it (HomeRemoteFrag)
        row(CaptureActivity.class, () -> jump(CaptureActivity.class, new String[]{"i_type", "s_msgid"}, new Object[]{1, "m1"}));
        // v3: the H5 bases (nothing opens them; ARouter hands every screen an extras Bundle), the old person page's rows
        // (v3.person.PersonActivity, which nothing opens either), the bridge's btnAction / goPay, and the routes
        row(H5Activity.class, () -> new Intent(app, H5Activity.class).putExtras(new Bundle()));
        row(H5FragmentActivity.class, () -> intent(H5FragmentActivity.class));
        row(H6Activity.class, () -> intent(H6Activity.class));
        row(RecommandActivity.class, () -> intent(RecommandActivity.class));
        row(com.solmeza.flyinghorse.v3.person.PersonActivity.class, () -> intent(com.solmeza.flyinghorse.v3.person.PersonActivity.class));
        row(RebateListActivity.class, () -> intent(RebateListActivity.class));
        row(MineCardBindActivity.class, () -> intent(MineCardBindActivity.class));
        row(MineCardFlowActivity.class, () -> intent(MineCardFlowActivity.class, "card_voucher_id", "1"));
        row(OrderEvaluateActivity.class, () -> intent(OrderEvaluateActivity.class, "biz_order_id", order(), "activity_msg_id", "m1"));
        row(OrderPaySuccessActivity.class, () -> intent(OrderPaySuccessActivity.class, "biz_order_id", order()));
        // Route links checked as they are; each row is keyed by the screen its link resolves to
        // rather than by a class named here.
        String[] routes = {"HotelListVC?supplier_scene_id=3", "ShopCarVC", "DiyVC?biz_pt_id=701", "IntegralRechargeVC",
                "ConfirmVC?biz_ticket_id=10100&num=1", "OrderDetailVC?biz_order_id=", "OrderVC?type=0", "OrderRefundVC",
                "AddmessageVC?type=2", "AddaddressVC", "VouchersVC", "CustomerserviceVC", "CustomertelephoneVC",
                "IntegralDetailVC?type=integral", "EbcardVC", "MymessageVC?type=2", "MydetailVC", "QRCodeVC", "MinesetVC",
                "ProfileVC", "FuliVC", "VoucherFlowVC", "DetailVC", "HomeSceneCateVC?type=1", "HotelDetailVC?supplier_ticket_id=301",
                "IntegralListVC", "PtDetailVC?biz_pt_id=601", "SceneVC?supplier_scene_id=1", "HomeSeasonTicketDetailVC?key=601",
                "SeatDetailVC?biz_sess_id=501", "SessDetailVC?biz_sess_id=501", "TicketDetailVC?supplier_ticket_id=101&supplier_base_id=1",
                "RecommandVC", "VoucherTicketsVC", "TravelsVC"};
        for (String link : routes) {
            // destination() runs now; a link ending in "=" has order()'s id appended only when its
            // row is called. A link resolving to a screen that already has a row replaces that
            // row, and two links resolving to one screen leave only the later.
            callers.put(destination(link), () -> route(link.endsWith("=") ? link + order() : link));
        }
        // WeChat's pay result (the user cancelled)
        row(WXPayEntryActivity.class, () -> intent(WXPayEntryActivity.class, WXAPIFactory.EXTRA_COMMAND_TYPE, 5, WXAPIFactory.EXTRA_ERR_CODE, -2));
    }

    /**
     * Starts the screen with its caller's Intent and lets the app run until quiet (its requests answered and shown);
     * answers what went wrong, or null.
     */
    private String start(String screen, Callable<Intent> caller) {
        // Log size before this screen's work; settle() and resourceErrorLogged() read only lines
        // from here on.
        int logged = ShadowLog.getLogs().size();
        try {
            // getNextStartedActivity removes the head of the queue, so looping to null empties it,
            // including Intents earlier screens started while running.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens started before this one are not its caller's
            }
            // The caller may post to the server, start the host's actionStart or drive another
            // screen; any exception it throws is caught below and becomes this screen's fault.
            Intent intent = caller.call();
            // Catches rows and routes that resolve to a different class; an Intent with no
            // component throws here instead and is reported through the catch.
            if (!screen.equals(intent.getComponent().getClassName())) return "its caller opens " + intent.getComponent().getClassName();
            // asSubclass throws ClassCastException for a declared name that is not an Activity;
            // setup() runs create, start, postCreate and resume.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup();
            // Waits on the log lines since the snapshot, so requests this screen posts are
            // answered before its views are checked.
            settle(logged);
            Activity activity = controller.get();
            // Checks run in order and the first that fails is the fault. The LifecycleOwner cast
            // throws for a screen that is a plain Activity, which the catch reports. NO_VIEW
            // screens stop after the lifecycle check; the rest must not be finishing and must have
            // at least one child under android.R.id.content.
            String fault = ((LifecycleOwner) activity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED ? "not resumed"
                    : NO_VIEW.contains(screen) ? null
                    : activity.isFinishing() ? "finished at once"
                    : ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0 ? "no content view" : null;
            // Each screen is destroyed before the next is built, so only one screen under test is
            // alive at a time.
            controller.pause().stop().destroy();
            // A lifecycle or view fault is reported ahead of any logged resource error.
            return fault != null ? fault : resourceErrorLogged(logged);
        } catch (Throwable e) {
            // Unwraps to the deepest cause, so a RuntimeException wrapping an InflateException
            // reports the InflateException.
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            // Adds the first stack frame in the app's or the framework's packages, e.g.
            // "java.lang.NullPointerException at com.solmeza...X.onCreate(X.java:42)", or nothing
            // if none matches.
            return root + Arrays.stream(root.getStackTrace()).filter(f -> f.getClassName().startsWith("com.solmeza")
                    || f.getClassName().startsWith("com.bellebex")).findFirst().map(f -> " at " + f).orElse("");
        }
    }

    /** A missing resource or a failed inflation the app caught and logged since the screen's start. */
    private static String resourceErrorLogged(int from) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Scans only the lines logged since this screen's snapshot.
        for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
            // Walks the cause chain, so a missing resource wrapped by another exception still
            // counts.
            for (Throwable t = item.throwable; t != null; t = t.getCause()) {
                if (t instanceof Resources.NotFoundException || t instanceof InflateException) return "logged " + t;
            }
            // Also matches lines that carry the exception only as message text, with no Throwable
            // attached.
            if (item.msg != null && (item.msg.contains("NotFoundException") || item.msg.contains("InflateException"))) return "logged " + item.msg;
        }
        // Null means no resource or inflation error was logged.
        return null;
    }

    /**
     * Runs the app until the screen's posted requests are answered (each logs its start with TYPE:POST, then its
     * answer or failure) and nothing more is logged for five turns of the main looper.
     */
    private static void settle(int from) {
        // The lambda needs mutable state, so an array holds it: quiet[0] is the log size at the
        // last check (-1, so the first check never counts as quiet), and quiet[1] counts checks in
        // a row with no new lines.
        int[] quiet = {-1, 0};
        Ui.waitUntil("the screen's requests answered", () -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // Worked case: sizes 40, 40, 40, 40, 40, 40 give counts 0, 1, 2, 3, 4, 5; only at the
            // sixth check does the count reach 5.
            quiet[1] = logs.size() == quiet[0] ? quiet[1] + 1 : 0;
            quiet[0] = logs.size();
            // Recounted from the snapshot on every check: each start line tagged with TYPE:POST
            // adds one, and each line under either of the two answer tags takes one away.
            int pending = 0;
            for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
                if (item.tag.equals("请求开始了") && item.msg.contains("TYPE:POST")) pending++;
                if (item.tag.equals("请求成功了") || item.tag.equals("请求失败了")) pending--;
            }
            // Both must hold: five quiet checks in a row and no posted request left unanswered.
            return quiet[1] >= 5 && pending == 0;
        });
    }

    /**
     * put replaces any earlier row for the same class name.
     */
    private void row(Class<? extends Activity> screen, Callable<Intent> caller) {
        callers.put(screen.getName(), caller);
    }

    /** The screen a FeiMa link opens, as ARouter's route table has it. */
    private String destination(String link) {
        // Go starts the screen the link routes to, and next() removes that Intent, so resolving
        // leaves the queue as it was. A link ending in "=" gets "1" so it carries a value when
        // resolved; e.g. "OrderDetailVC?biz_order_id=" resolves as "OrderDetailVC?biz_order_id=1".
        ArouterUriKey.Go("FeiMa://push/" + link + (link.endsWith("=") ? "1" : ""));
        return next().getComponent().getClassName();
    }

    /**
     * Unlike destination(), answers the whole Intent the route started, extras included.
     */
    private Intent route(String link) {
        ArouterUriKey.Go("FeiMa://push/" + link);
        return next();
    }

    /**
     * Like Runnable, but start may throw checked exceptions, which pass on through the row's
     * Callable to start().
     */
    private interface Caller {
        void start() throws Exception;
    }

    private Intent started(Caller caller) throws Exception {
        caller.start();
        return next();
    }

    /**
     * peek waits without removing; the Intent is taken off the queue only once one is there.
     */
    private Intent next() {
        Ui.waitUntil("the caller's Intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The framework's startActivity(Class, keys, values): each value typed by its key's first letter. */
    private Intent jump(Class<? extends Activity> screen, String[] keys, Object[] values) {
        // A SingleActivity is created only to build the Bundle; e.g. i_position with 0 goes in as
        // an int, as the key's first letter says.
        return new Intent(app, screen).putExtras(new SingleActivity().setBundleArgument(keys, values));
    }

    /**
     * extras alternate key and value: intent(X, "i_max_select", 9) stores the int 9 under
     * i_max_select. An odd count throws ArrayIndexOutOfBoundsException, and a value that is
     * neither String, Integer nor Serializable throws ClassCastException.
     */
    private Intent intent(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof String) intent.putExtra((String) extras[i], (String) value);
            else if (value instanceof Integer) intent.putExtra((String) extras[i], (int) value);
            else intent.putExtra((String) extras[i], (Serializable) value);
        }
        return intent;
    }

    /** An order to pay, made as checkout makes it (/ticket/confirm, then /ticket/pay with the default visitor). */
    private String order() throws Exception {
        // Made once per test instance; JUnit builds a new instance for each test method, so one
        // order serves the whole run.
        if (order == null) {
            String ticket = "&ticket[0][biz_ticket_id]=10100&ticket[0][ticket_number]=1";
            // The confirm reply's visitor_info gives the visitor the pay request names.
            int visitor = Session.call(token, "/ticket/confirm", ticket).getJSONObject("visitor_info").getInt("biz_visitor_id");
            order = Session.call(token, "/ticket/pay", ticket + "&biz_visitor_id=" + visitor + "&pay_type=2").getJSONObject("order_info").getString("biz_order_id");
        }
        return order;
    }

    /** The scenic spot's album, as the album grid has it: a JSON array of image URLs. */
    private JSONArray album() throws Exception {
        // /scene/files/1 answers its image URLs under data.
        return new JSONObject(Session.post("/scene/files/1", "supplier_scene_id=1")).getJSONArray("data");
    }

    /**
     * Copies the JSON array into an ArrayList, which is Serializable and so fits the c_data extra
     * of the image viewer's row.
     */
    private static ArrayList<String> images(JSONArray urls) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) list.add(urls.getString(i));
        return list;
    }

    private static String image(String name) {
        return AppTestRunner.SERVER + "/static/img/" + name;
    }

    /** The cart's confirm screen as the cart opens it: a ticket in the cart, all selected, confirmed. */
    private Intent cartConfirm() throws Exception {
        // The ticket list is sent as URL-encoded JSON: one ticket 10100, one locked.
        Session.post("/cart/add", "token=" + token + "&ticket_list=" + Session.encode("[{\"biz_ticket_id\":10100,\"ticket_lock_num\":1}]"));
        // A real cart screen is built, so the confirm Intent comes from its own click handlers.
        ActivityController<ShopCarActivity> cart = Robolectric.buildActivity(ShopCarActivity.class, new Intent(app, ShopCarActivity.class)).setup();
        RecyclerView rows = cart.get().findViewById(R.id.recyclerView);
        // The wait finishes only when the list shows exactly one row.
        Ui.waitUntil("the cart's row", () -> rows.getChildCount() == 1);
        // Select-all comes before confirm, so confirm starts the next screen with the ticket
        // selected.
        cart.get().findViewById(R.id.lin_select_all).performClick();
        cart.get().findViewById(R.id.tv_confirm).performClick();
        Intent confirm = next();
        // The cart is destroyed once its Intent has been taken, so it is not left running while
        // the confirm screen is checked.
        cart.pause().stop().destroy();
        return confirm;
    }

    /**
     * A DIY activity's confirm screen as its detail page opens it (TicketDetailsWebActivity, reply 2): the ticket picked,
     * /diy/confirm's reply, and the posted keys and values.
     */
    private Intent diyConfirm() throws Exception {
        // keys and values are index-aligned lists: they build the posted form and are also handed
        // to the screen as postKey and postValue.
        ArrayList<String> keys = new ArrayList<>(List.of("sign", "nonce_str", "token", "channel_pot_id", "biz_pt_id",
                "ticket[0][biz_ticket_id]", "ticket[0][ticket_number]"));
        // Sign and nonce come from NonceStr, as in the app's own form values.
        ArrayList<String> values = new ArrayList<>(List.of(NonceStr.getSign(), NonceStr.getNonceStr(), token, "1", "701", "10100", "1"));
        StringBuilder form = new StringBuilder();
        // Values are URL-encoded, keys go in as written, and pairs are joined with "&", e.g.
        // sign=…&nonce_str=…&token=….
        for (int i = 0; i < keys.size(); i++) form.append(i == 0 ? "" : "&").append(keys.get(i)).append('=').append(Session.encode(values.get(i)));
        // One ticket as a JSON array: 10100, one piece, dated today.
        String ticket = "[{\"ticket_id\":10100,\"num\":1,\"ticket_name\":\"天门山成人票\",\"ticket_sale_price\":\"120.00\",\"supplier_ticket_id\":101,"
                + "\"time\":\"" + today + "\",\"buy_sess\":\"\",\"day\":\"1\",\"ticket_image\":\"" + image("ticket_adult.jpg") + "\",\"is_room\":\"2\"}]";
        // response is the raw /diy/confirm body, posted with the same form the postKey and
        // postValue extras describe.
        return new Intent(app, ShopActivityConfirmActivity.class).putExtra("ticket_list", ticket).putExtra("response", Session.post("/diy/confirm", form.toString()))
                .putStringArrayListExtra("postValue", values).putStringArrayListExtra("postKey", keys);
    }
}
