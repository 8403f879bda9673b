/*
 * Registers screens under the "push" route group by filling a map that the caller supplies, keyed
 * by route path, with a RouteMeta entry for each Activity class. The single method only adds
 * entries and returns nothing, so the caller owns the map and reads routes from it afterwards. It
 * adds 47 entries, and every one is built with RouteType.ACTIVITY, group "push" and the same three
 * trailing arguments. Only the key, the target class and the lowercase path string differ between
 * entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.solmeza.flyinghorse.home.HotelActivity;
import com.solmeza.flyinghorse.home.HotelDetailsActivity;
import com.solmeza.flyinghorse.home.MuseumActivity;
import com.solmeza.flyinghorse.home.NotifyActivity;
import com.solmeza.flyinghorse.home.SceneActivity;
import com.solmeza.flyinghorse.home.ScenicDetailsActivity;
import com.solmeza.flyinghorse.home.SeasonTicketActivity;
import com.solmeza.flyinghorse.home.SpecialActivity;
import com.solmeza.flyinghorse.home.ZoneDetailsActivity;
import com.solmeza.flyinghorse.home.activity.ShopActivity;
import com.solmeza.flyinghorse.login.LoginActivity;
import com.solmeza.flyinghorse.login.RegisterActivity;
import com.solmeza.flyinghorse.v3.activity.RecommandHotelActivity;
import com.solmeza.flyinghorse.v3.activity.ShopCarActivity;
import com.solmeza.flyinghorse.v3.activity.diy.DiyActivity;
import com.solmeza.flyinghorse.v3.activity.order.IntegralRechargeActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderConfirmActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderDetailActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderListActivity;
import com.solmeza.flyinghorse.v3.activity.order.OrderRefundActivity;
import com.solmeza.flyinghorse.v3.activity.person.AddAdviceActivity;
import com.solmeza.flyinghorse.v3.activity.person.AddressListActivity;
import com.solmeza.flyinghorse.v3.activity.person.CouponListActivity;
import com.solmeza.flyinghorse.v3.activity.person.CustomerServiceActivity;
import com.solmeza.flyinghorse.v3.activity.person.CustomerTelActivity;
import com.solmeza.flyinghorse.v3.activity.person.IntegralDetailActivity;
import com.solmeza.flyinghorse.v3.activity.person.MineCardListActivity;
import com.solmeza.flyinghorse.v3.activity.person.MyAdviceActivity;
import com.solmeza.flyinghorse.v3.activity.person.MyDataActivity;
import com.solmeza.flyinghorse.v3.activity.person.MyQrcodeActivity;
import com.solmeza.flyinghorse.v3.activity.person.SettingActivity;
import com.solmeza.flyinghorse.v3.activity.person.UserCenterActivity;
import com.solmeza.flyinghorse.v3.activity.person.UserWelfareActivity;
import com.solmeza.flyinghorse.v3.activity.person.VoucherFlowActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.DetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.HomeSceneCateActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.HotelDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.IntegralListActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.PtDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.SceneListActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.SeasonTicketDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.SeatDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.SessDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.TicketDetailActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.TicketsActivity;
import com.solmeza.flyinghorse.v3.activity.ticket.VoucherListActivity;
import com.solmeza.flyinghorse.v3.travels.TravelMainActivity;

import java.util.Map;

/**
 * Implements the ARouter IRouteGroup contract, so a routing framework can fill its route table
 * through loadInto without referring to any of the screen classes itself.
 */
public class ARouter$$Group$$push implements IRouteGroup {
  /**
   * Each put replaces any value already stored under the same key and leaves every other entry in
   * atlas untouched, because the method never clears the map. The 47 keys written here are all
   * distinct, so running the calls in any order gives the same result. A new route must use a key
   * that is not already listed, or it will silently replace the earlier screen.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its mixed case, while the path argument given to RouteMeta.build is the same
    // text in lowercase. For example, key "/push/AddaddressVC" goes with path
    // "/push/addaddressvc". String keys compare case-sensitively under equals, so code that reads
    // atlas by key must use the mixed-case form shown on the left. The trailing arguments null, -1
    // and -2147483648 (Integer.MIN_VALUE) are the same on every line.
    atlas.put("/push/AddaddressVC", RouteMeta.build(RouteType.ACTIVITY, AddressListActivity.class, "/push/addaddressvc", "push", null, -1, -2147483648));
    atlas.put("/push/AddmessageVC", RouteMeta.build(RouteType.ACTIVITY, AddAdviceActivity.class, "/push/addmessagevc", "push", null, -1, -2147483648));
    atlas.put("/push/ConfirmVC", RouteMeta.build(RouteType.ACTIVITY, OrderConfirmActivity.class, "/push/confirmvc", "push", null, -1, -2147483648));
    atlas.put("/push/CustomerserviceVC", RouteMeta.build(RouteType.ACTIVITY, CustomerServiceActivity.class, "/push/customerservicevc", "push", null, -1, -2147483648));
    atlas.put("/push/CustomertelephoneVC", RouteMeta.build(RouteType.ACTIVITY, CustomerTelActivity.class, "/push/customertelephonevc", "push", null, -1, -2147483648));
    atlas.put("/push/DetailVC", RouteMeta.build(RouteType.ACTIVITY, DetailActivity.class, "/push/detailvc", "push", null, -1, -2147483648));
    atlas.put("/push/DiyVC", RouteMeta.build(RouteType.ACTIVITY, DiyActivity.class, "/push/diyvc", "push", null, -1, -2147483648));
    atlas.put("/push/EbcardVC", RouteMeta.build(RouteType.ACTIVITY, MineCardListActivity.class, "/push/ebcardvc", "push", null, -1, -2147483648));
    atlas.put("/push/FuliVC", RouteMeta.build(RouteType.ACTIVITY, UserWelfareActivity.class, "/push/fulivc", "push", null, -1, -2147483648));
    // Key names do not always match their target class names. Here "HomeActivityVC" opens
    // ShopActivity, so check the class argument rather than the key when deciding which screen a
    // route reaches.
    atlas.put("/push/HomeActivityVC", RouteMeta.build(RouteType.ACTIVITY, ShopActivity.class, "/push/homeactivityvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeHotelListVC", RouteMeta.build(RouteType.ACTIVITY, HotelActivity.class, "/push/homehotellistvc", "push", null, -1, -2147483648));
    // Two similar routes point to different classes in different packages. "HomeHotelVC" opens
    // home.HotelDetailsActivity, while "HotelDetailVC" below opens
    // v3.activity.ticket.HotelDetailActivity. Changing one does not affect the other.
    atlas.put("/push/HomeHotelVC", RouteMeta.build(RouteType.ACTIVITY, HotelDetailsActivity.class, "/push/homehotelvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeMuseumVC", RouteMeta.build(RouteType.ACTIVITY, MuseumActivity.class, "/push/homemuseumvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeSceneCateVC", RouteMeta.build(RouteType.ACTIVITY, HomeSceneCateActivity.class, "/push/homescenecatevc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeSceneVC", RouteMeta.build(RouteType.ACTIVITY, SceneActivity.class, "/push/homescenevc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeScenicDetailVC", RouteMeta.build(RouteType.ACTIVITY, ScenicDetailsActivity.class, "/push/homescenicdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeSeasonTicketDetailVC", RouteMeta.build(RouteType.ACTIVITY, SeasonTicketDetailActivity.class, "/push/homeseasonticketdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeSeasonTicketVC", RouteMeta.build(RouteType.ACTIVITY, SeasonTicketActivity.class, "/push/homeseasonticketvc", "push", null, -1, -2147483648));
    atlas.put("/push/HomeZoneDetailVC", RouteMeta.build(RouteType.ACTIVITY, ZoneDetailsActivity.class, "/push/homezonedetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/HotelDetailVC", RouteMeta.build(RouteType.ACTIVITY, HotelDetailActivity.class, "/push/hoteldetailvc", "push", null, -1, -2147483648));
    // "HotelListVC" opens RecommandHotelActivity, whereas "HomeHotelListVC" above opens
    // home.HotelActivity. These are separate entries that only look alike.
    atlas.put("/push/HotelListVC", RouteMeta.build(RouteType.ACTIVITY, RecommandHotelActivity.class, "/push/hotellistvc", "push", null, -1, -2147483648));
    atlas.put("/push/IntegralDetailVC", RouteMeta.build(RouteType.ACTIVITY, IntegralDetailActivity.class, "/push/integraldetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/IntegralListVC", RouteMeta.build(RouteType.ACTIVITY, IntegralListActivity.class, "/push/integrallistvc", "push", null, -1, -2147483648));
    atlas.put("/push/IntegralRechargeVC", RouteMeta.build(RouteType.ACTIVITY, IntegralRechargeActivity.class, "/push/integralrechargevc", "push", null, -1, -2147483648));
    // The login and register screens sit in the same "push" group as the order and ticket screens,
    // so they are added to atlas in the same call and share the same fixed trailing arguments.
    atlas.put("/push/LoginVC", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/push/loginvc", "push", null, -1, -2147483648));
    atlas.put("/push/MinesetVC", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/push/minesetvc", "push", null, -1, -2147483648));
    atlas.put("/push/MydetailVC", RouteMeta.build(RouteType.ACTIVITY, MyDataActivity.class, "/push/mydetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/MymessageVC", RouteMeta.build(RouteType.ACTIVITY, MyAdviceActivity.class, "/push/mymessagevc", "push", null, -1, -2147483648));
    atlas.put("/push/NationlActivityVC", RouteMeta.build(RouteType.ACTIVITY, SpecialActivity.class, "/push/nationlactivityvc", "push", null, -1, -2147483648));
    atlas.put("/push/NotifyVC", RouteMeta.build(RouteType.ACTIVITY, NotifyActivity.class, "/push/notifyvc", "push", null, -1, -2147483648));
    atlas.put("/push/OrderDetailVC", RouteMeta.build(RouteType.ACTIVITY, OrderDetailActivity.class, "/push/orderdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/OrderRefundVC", RouteMeta.build(RouteType.ACTIVITY, OrderRefundActivity.class, "/push/orderrefundvc", "push", null, -1, -2147483648));
    atlas.put("/push/OrderVC", RouteMeta.build(RouteType.ACTIVITY, OrderListActivity.class, "/push/ordervc", "push", null, -1, -2147483648));
    atlas.put("/push/ProfileVC", RouteMeta.build(RouteType.ACTIVITY, UserCenterActivity.class, "/push/profilevc", "push", null, -1, -2147483648));
    atlas.put("/push/PtDetailVC", RouteMeta.build(RouteType.ACTIVITY, PtDetailActivity.class, "/push/ptdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/QRCodeVC", RouteMeta.build(RouteType.ACTIVITY, MyQrcodeActivity.class, "/push/qrcodevc", "push", null, -1, -2147483648));
    // "RecommandVC" opens TicketsActivity, not RecommandHotelActivity. This is another case where
    // the key alone does not show the destination.
    atlas.put("/push/RecommandVC", RouteMeta.build(RouteType.ACTIVITY, TicketsActivity.class, "/push/recommandvc", "push", null, -1, -2147483648));
    atlas.put("/push/RegisterVC", RouteMeta.build(RouteType.ACTIVITY, RegisterActivity.class, "/push/registervc", "push", null, -1, -2147483648));
    // "SceneVC" opens SceneListActivity, and "HomeSceneVC" opens home.SceneActivity. The two keys
    // differ only by the "Home" prefix but lead to different classes.
    atlas.put("/push/SceneVC", RouteMeta.build(RouteType.ACTIVITY, SceneListActivity.class, "/push/scenevc", "push", null, -1, -2147483648));
    atlas.put("/push/SeatDetailVC", RouteMeta.build(RouteType.ACTIVITY, SeatDetailActivity.class, "/push/seatdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/SessDetailVC", RouteMeta.build(RouteType.ACTIVITY, SessDetailActivity.class, "/push/sessdetailvc", "push", null, -1, -2147483648));
    atlas.put("/push/ShopCarVC", RouteMeta.build(RouteType.ACTIVITY, ShopCarActivity.class, "/push/shopcarvc", "push", null, -1, -2147483648));
    atlas.put("/push/TicketDetailVC", RouteMeta.build(RouteType.ACTIVITY, TicketDetailActivity.class, "/push/ticketdetailvc", "push", null, -1, -2147483648));
    // "TravelsVC" is the only entry whose class comes from the v3.travels package. It is still
    // registered as an ACTIVITY in the "push" group, like the rest.
    atlas.put("/push/TravelsVC", RouteMeta.build(RouteType.ACTIVITY, TravelMainActivity.class, "/push/travelsvc", "push", null, -1, -2147483648));
    // Three voucher-related keys map to three different classes: "VoucherFlowVC" to
    // VoucherFlowActivity, "VoucherTicketsVC" to VoucherListActivity and "VouchersVC" to
    // CouponListActivity. The spelling of the key decides which screen opens.
    atlas.put("/push/VoucherFlowVC", RouteMeta.build(RouteType.ACTIVITY, VoucherFlowActivity.class, "/push/voucherflowvc", "push", null, -1, -2147483648));
    atlas.put("/push/VoucherTicketsVC", RouteMeta.build(RouteType.ACTIVITY, VoucherListActivity.class, "/push/voucherticketsvc", "push", null, -1, -2147483648));
    // This is the last put, and the entries run in ASCII order of their keys. That order makes a
    // duplicate key easy to spot when adding a route, although map contents do not depend on the
    // order.
    atlas.put("/push/VouchersVC", RouteMeta.build(RouteType.ACTIVITY, CouponListActivity.class, "/push/vouchersvc", "push", null, -1, -2147483648));
  }
}
