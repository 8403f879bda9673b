/*
 * Holds the app's fixed strings and numbers as static fields, grouped by feature in nested
 * classes: server hosts, relative API paths, preference keys, page addresses for bundled and
 * downloaded pages, and a few codes. No code here runs except field initialization. URL is the
 * only group whose fields can be reassigned; every other group holds final fields. Relative paths
 * begin with a slash so they can follow a host that has no trailing slash. SourceUrl is the one
 * group whose values depend on runtime state, because its initializers read
 * BaseApplication.sourceWww when that nested class is first loaded.
 */
package com.solmeza.flyinghorse.common;

import com.solmeza.flyinghorse.main.BaseApplication;

public class Cons {
    /**
     * Integer request code used when a screen is started for a result. 10000 is below 65536, and
     * that matters because Android support activities reject request codes that do not fit in the
     * lower 16 bits.
     */
    public static final int REQUEST_CODE_TM = 10000;

    /**
     * None of these fields are final, so any code can reassign them at run time, and readers see
     * whatever value is current when they read it. The relative paths begin with a slash and the
     * hosts end without one, so BASE plus HOME_PAGE gives the host followed by /map, with no
     * doubled or missing slash.
     */
    public static class URL {
        /**
         * Set by BaseApplication.init() before any screen runs: TEST_ in a debug build, OFFICIAL_
         * otherwise (the system property flyinghorse.server, when set, replaces all three).
         */
        public static String BASE;
        /**
         * Both hosts carry a scheme and no trailing slash. Keep them that way, since each relative
         * path below supplies its own leading slash.
         */
        public static String OFFICIAL_ = "https://wx.official.example"; //正式环境

    public static String TEST_ = "https://wx.staging.example";//测试环境

        /**
         * QRCODE and TICKET_FL name pages under /static on the chosen host. The SourceUrl class
         * also lists tmqrcode.html and tm.html, but under /static/pages, so the two addresses are
         * different.
         */
        public static String QRCODE = "/static/tmqrcode.html";
        public static String BOOKING = "/booking/#/";
        public static String HOME_PAGE = "/map";
        public static String PRIVACY = "/privacy/privacy.html";
        public static String VERIFICATION = "/static/vcode/main.html";//核销
        public static String TICKET_FL = "/static/tm.html";//返利码列表
        /**
         * Unlike its neighbours, UPDATE is a complete address with its own scheme and host.
         * Appending it to BASE would produce a broken address, so use it on its own.
         */
        public static String UPDATE = "http://www.official.example/appdownload";//更新app
        /**
         * ZIP_SOURCE and ZIP_VERSION are both relative to the same host, so an archive and the
         * version text that goes with it come from one server.
         */
        public static String ZIP_SOURCE = "/static/html.zip";//静态文件
        public static String ZIP_VERSION = "/static/version.txt";//静态文件版本
    }
    /**
     * These are compile-time constants: HEAD plus a literal is folded by the compiler and copied
     * into every class that reads it. Changing a value therefore means rebuilding those classes as
     * well. HEAD is the WebView prefix that resolves to files packed in the app's assets folder.
     */
    public static final class HtmlUrl {
        //HTML
        public static final String HEAD = "file:///android_asset";
        public static final String TECKET_DETAILS = HEAD + "/ticket_detail_v2.html";
        public static final String SEAT_DETAILS = HEAD + "/seat_detail.html";
        public static final String SEAT_SESS_DETAILS = HEAD + "/seat_sess_detail.html";
        public static final String SEASON_TICKET = HEAD + "/package_detail.html";
        public static final String ACTIVITY_DETAILS = HEAD + "/activity_detail.html";
        public static final String HOTEL_DETAILS = HEAD + "/hotel_detail.html";
        public static final String ACTIVITY_PV_DETAILS = HEAD + "/ticket_detail_pv.html";
        public static final String HOTEL_PV_DETAILS = HEAD + "/hotel_detail_pv.html";
    }
    /**
     * This class mixes two kinds of value. The first block holds keys for stored preferences. The
     * login and password-recovery entries below it are server paths, recognisable by their leading
     * slash, and they are not preference keys.
     */
    public static final class PreInfo {
        //首选项
        public static final String USER_INFO = "user_info";
        public static final String UI_DISPLAY = "ui_display";
        public static final String SHOP_CART_NUM = "cart_num";
        public static final String PERMISSION_STORAGE = "permission_storage";
        public static final String PERMISSION_LOCATION = "permission_location";
        public static final String PERMISSION_CAMERA = "permission_camera";
        public static final String PERMISSION_PUSH = "permission_push";
        public static final String PRIVACY_VERSION = "privacy_version";
        //===========login===================
        public static final String LOGIN_INDEX = "/main/login";
        public static final String REGISTER_INDEX = "/main/register";
        public static final String REGISTER_GET_VERIFICATION_CODE = "/main/get_verification_code";
        public static final String REGISTER_GET_CODE = "/main/get_register_code";
        //===========找回密码===================
        public static final String LOGIN_GET_BACK_INDEX = "/main/retrieve_password";
        public static final String LOGINGET_BACK_CODE = "/main/get_back_code";



    }

    /**
     * Relative server paths for the home screen, venues, tickets, visitors, sessions, cart,
     * packages, zones, notifications, search, hotels, goods and DIY pages. Each one begins with a
     * slash and none includes a host.
     */
    public static final class HOME {
        //===============首页接口===========
        // 启动显示广告页
        public static final String AD_START = "/api/ad";
        public static final String APP_UPDATE = "/api/appUpdate";
        public static final String APP_PRIVACY = "/main/privacy_check";
        public static final String HOME_INDEX = "/main/index";
        public static final String WELCOME_IMAGE = "/system/get_greet_ad";
        public static final String BUY_AGREEMENT = "/system/agreement";
        public static final String GUIDE_IMAGE = "/system/get_guide_images";   //===========场馆内页===================
        public static final String HOME_INDEX_V2 = "/main/index_v2";
        /**
         * SHOP_INFO, SHOP_INFO_V2, ZONE_DETAILS and SCENE_DETAILS end in a slash. A value appended
         * directly becomes the last path segment, so /scene/index/ plus 42 gives /scene/index/42.
         * The other paths here have no trailing slash.
         */
        public static final String SHOP_INFO = "/scene/index/";
        public static final String SHOP_INFO_V2 = "/scene/index_v2/";
        public static final String SHOP_IMAGES = "/scene/files";
        //场馆-门票（套餐票）
        public static final String SHOP_TICKET_INFO = "/ticket/index";
        public static final String SHOP_TICKET_INFO_V2 = "/ticket/index_v2_20190221";
        public static final String SHOP_TICKET_CONFIRM = "/ticket/confirm";
        public static final String SHOP_TICKET_PAY = "/ticket/pay";
        //门票详情
        public static final String TICKET_DETAIL = "/ticket/detail";
        public static final String SITE_TICKET_DETAIL = "/ticket/site";
        //人员维护
        public static final String VISITOR_INDEX = "/visitor/index";
        public static final String VISITOR_ADD = "/visitor/add";
        public static final String VISITOR_DELETE = "/visitor/delete";
        public static final String VISITOR_UPDATE = "/visitor/update";
        //场次
        public static final String SESS_DETAILS = "/ticket/sess_detail";
        /**
         * ROOM_LIST, ROOM_DETAILS, HOTEL_INCAR, SHOPCAR_CONFIRM, SHOPCAR_EDIT, ROOM_ORDER,
         * ROOM_PAY, GOODS_LIST, GOODS_DETAILS and HOTEL_DETAILS start with /home/, while the other
         * paths in this class do not. Copy the prefix exactly when adding a related path.
         */
        public static final String ROOM_LIST = "/home/hotel/room/index";
        public static final String ROOM_DETAILS = "/home/hotel/room/detail";
        public static final String HOTEL_INCAR = "/home/ticket/cart/add_room";
        //===========购物车===================
        public static final String SHOPCAR_LIST = "/cart/index";
        public static final String SHOPCAR_NUM = "/main/getCartNum";
        public static final String SHOPCAR_COMPUTED = "/cart/cart_computed";
        /**
         * SHOPCAR_CONFIRM and ROOM_ORDER hold the same path string. They are separate fields, so
         * editing one leaves the other unchanged.
         */
        public static final String SHOPCAR_CONFIRM = "/home/ticket/order/confirm";
        public static final String SHOPCAR_REMOVE = "/cart/remove";
        public static final String SHOPCAR_EDIT = "/home/ticket/cart/update";
        public static final String SHOPCAR_DELETE = "/cart/delete";
        public static final String ROOM_ORDER = "/home/ticket/order/confirm";
        public static final String ROOM_PAY = "/home/ticket/order/add";
        //套票
        public static final String SEASON_TICKET_LIST = "/tickets/index";
        public static final String SEASON_TICKET_DETAIL = "/tickets/detail";
        public static final String SEASON_TICKET_CONFIRM = "/tickets/confirm";
        public static final String SEASON_TICKET_PAY = "/tickets/pay";
        //加入购物车
        public static final String MUSEUM_ADD_SHOPCAR = "/cart/add";
        //查询场次
        public static final String SEASON_TICKET_Date_SESS = "/ticket/getDateSess";
        public static final String SEASON_TICKET_Date_DETAIL = "/tickets/getDateDetail";
        public static final String ZONE_INFO = "/zone/index";          //场馆分区列表
        public static final String ZONE_DETAILS = "/zone/detail/";       //场馆分区详细
        public static final String ZONE_TICKET_DETAILS = "/ticket/zone_ticket_list";//分区包含票种列表和场次
        public static final String ZONE_USER_RATING = "/zone/comments";          //场馆用户的评论和评分
        public static final String SCENE_DETAILS = "/scene/detail/";    //场馆详细
        public static final String USER_RATING = "/scene/comments";    //场馆用户的评论和评分
        public static final String SCAN_DETAILS = "/Order/getCheckCodeOrderInfo";
        public static final String NOTIFY_INDEX = "/notify/index";
        //通知详情
        public static final String NOTIFY_DETAILS = "/notify/detail";
        public static final String SEARCH = "/search/index";              //搜索
        public static final String HOTEL_LIST = "/hotel/index";     //酒店列表
        public static final String HOTEL_PRICE = "/hotel/price"; //酒店日期
        public static final String GOODS_LIST = "/home/goods/goods/index";    //商品列表
        public static final String GOODS_DETAILS = "/home/goods/goods/detail";  //商品详情
        public static final String HOTEL_DETAILS = "/home/hotel/info/detail";  //酒店详情
        public static final String DIY_INDEX = "/diy/index";        //DIY定制页面   DIY定制列表
        public static final String DIY_CONFIRM = "/diy/confirm";        //diy选值支付合并接口
        public static final String DIY_PAY = "/diy/pay";        //DIY定制页面点击支付  生成订单支付
        public static final String DIY_TICKET = "/diy/ticket";       //DIY定制门票列表接口
        public static final String DIY_DETAILS = "/diy/detail";       //DIY定制列表详情
    }

    /**
     * Relative paths for posts, travel notes, popular venues, traffic guides and travel tips. All
     * begin with a slash; HOT_STADIUM is the only one that starts with /home/.
     */
    public static final class TRAVELS {
        //======================================================================我的动态
        //1mytweet
        public static final String MY_TWEET_LIST = "/tweet/mine";
        public static final String TWEET_LIST = "/tweet/index";
        //2tweet-add
        public static final String TWEET_ADD = "/tweet/add";
        //3tweet-delete
        public static final String TWEET_DELETE = "/tweet/delete";
        //======================================================================我的游记
        public static final String NOTE_TYPE = "/notes/scene";
        //2mynotes-list
        public static final String MY_TRAVELS_NOTES_LIST = "/notes/mine";
        //3notes-index
        public static final String TRAVELS_NOTES_LIST = "/notes/index";
        public static final String TRAVELS_NOTES_ADD = "/notes/add";
        public static final String TRAVELS_NOTES_DELETE = "/notes/delete";
        //5notes-detail
        public static final String TRAVELS_NOTES_DETAILS = "/notes/detail";
        //======================================================================
        //1.热门场馆
        public static final String HOT_STADIUM = "/home/travel/index/stadium";
        //1.3 热门推荐
        public static final String TRAVELS_INDEX = "/travel/index";
        //2.1交通指南
        public static final String TRAFFIC_GUIDE = "/traffic/index";
        //2.2旅行指南
        public static final String TRAVELS_STRATEGY_LIST = "/tips/index";
        //2.3旅行指南details
        public static final String TRAVELS_STRATEGY_DETAILS = "/tips/detail";
    }

    /**
     * Relative paths for customer-service message types, the user's own messages, adding and
     * deleting messages, and phone support.
     */
    public static final class SERVICE {
        //客服咨询类型
        public static final String MESSAGE_CONSULTATION_TYPE = "/customer/type";
        //我的消息
        public static final String MY_MESSAGE = "/customer/mine";
        //留言咨询
        public static final String MESSAGE_CONSULTATION_ADD = "/customer/add";
        //留言删除
        public static final String MESSAGE_CONSULTATION_DELETE = "/customer/delete";

        //       2.1电话客服
        public static final String SERVICE_CALL_INDEX = "/customer/phone";
        public static final String SERVICE_INDEX = "/customer/index";
    }

    /**
     * USER_INFO here is a server path, while PreInfo.USER_INFO is a preference key with the same
     * field name. Reference either one through its class name so the two are not confused.
     */
    public static final class PERSON {
        //退票列表
        public static final String REFUND_ORDER_INDEX = "/order/index_refund";
        public static final String MY_ORDER_INDEX = "/order/index";
        public static final String MY_ORDER_INVOICE = "/invoice/add";
        public static final String MY_ORDER_CANCEL = "/order/cancel";
        public static final String MY_ORDER_PAY = "/order/pay";
        public static final String MY_ORDER_DELETE = "/order/delete";
        public static final String MY_ORDER_EVALUTE = "/order/evaluate";
        public static final String MY_ORDER_DETAILS = "/order/detail";
        public static final String CHANGE_PASSWORD = "/member/password";
        public static final String UPDATE_USER_INFO = "/member/update";
        public static final String USER_INFO = "/member/index";
        public static final String USER_INFO_NUM = "/member/my_order_num";
        public static final String REFUND_ORDER = "/order/refund";
        public static final String USER_DELETE = "/member/delete";
        public static final String COUPONS = "/voucher/index";
        public static final String COUPONS_ADD = "/promotion/add";
        //====================================================================联系人
        public static final String LIAISON_INDEX = "/liaison/index";
        //1add
        public static final String LIAISON_ADD = "/liaison/add";
        //2delete
        public static final String LIAISON_DELETE = "/liaison/delete";
        //3update
        public static final String LIAISON_UPDATE = "/liaison/update";
        //4detail
        public static final String LIAISON_DETAIL = "/liaison/detail";
        //======================================================================
        public static final String COUPONS_DETAILS = "/promotion/info";
        // 1 获取提建议类型
        public static final String FEEDBACK_TYPE = "/feedback/type";
        // 2 我的提交建议
        public static final String FEEDBACK_MINE = "/feedback/mine";
        // 3 添加建议
        public static final String FEEDBACK_ADD = "/feedback/add";
        // 4 建议删除
        public static final String FEEDBACK_DELETE = "/feedback/delete";
        public static final String ABOUT_US = "/system/about";
    }

    /**
     * The order-use type code is kept as a String, so compare it with equals and not as a number.
     */
    public static final class ORDER {
        public static final String USE_TYPE_LIAISON = "2";
    }

    public static final class MEMBER {
        public static final String MEMBER_TYPE_LIAISON = "2";
        /**
         * ORDER_USE_TYPE_LIAISON is "1" and ORDER.USE_TYPE_LIAISON is "2". These are separate
         * fields and one cannot stand in for the other.
         */
        public static final String ORDER_USE_TYPE_LIAISON = "1";
    }

    /**
     * Complete URIs in a custom scheme with the push host. String.equals is case-sensitive, so
     * matching an incoming link against these must keep the mixed-case scheme exactly as written,
     * or lower-case both sides first.
     */
    public static final class FEIMA {
        public static final String FPWD = "FeiMa://push/SetupPwdVC";
        public static final String PRIVACY = "FeiMa://push/PrivacyLicenseViewController";
        public static final String REGISTER = "FeiMa://push/RegisterVC";
        public static final String TICKETS = "FeiMa://push/RecommandVC";
    }

    public static final class PUBLIC {
        /**
         * Both channel values are Strings and not ints. Send or compare them as text.
         */
        public static final String channel_pot_id = "1";
        public static final String channel_id = "2";
        /**
         * 60 * 15 evaluates to 900 at compile time.
         */
        public static final int cacheTime = 60 * 15;       //缓存时间
        public static final String IMAGE_UPLOAD = "/main/imageUpload";       //图片上传接口
    }

    /**
     * TYPE holds string tags whose values equal their own field names. DISPLAY holds int codes 1
     * to 3. Nothing in this class maps a TYPE tag to a DISPLAY code.
     */
    public static final class PLATE {
        public static final class TYPE {
            public static final String AD_FLOW = "AD_FLOW";
            public static final String AD_LINE = "AD_LINE";
            public static final String CAROUSEL = "CAROUSEL";
            public static final String MENU = "MENU";
        }

        public static final class DISPLAY {
            public static final int BANNER = 1;
            public static final int SQUARES = 2;
            public static final int WATERFALL = 3;
        }
    }

    /**
     * Paths under /api, the same prefix as HOME.AD_START and HOME.APP_UPDATE. Like the others,
     * they begin with a slash.
     */
    public static final class V3 {
        //推荐旅游
        public static final String RECOMMEND_INDEX = "/api/sceneInfo";
        public static final String RECOMMEND_HOTEL = "/api/hotelInfo";
    }

    /**
     * Unlike HtmlUrl, these fields are not compile-time constants unless BaseApplication.sourceWww
     * is one. Their values are built once, when SourceUrl is first initialized, from whatever
     * sourceWww holds at that moment, and a later change to sourceWww does not update them. If
     * sourceWww is still null then, string concatenation writes the text null into every entry, so
     * TICKETS would read null/pages/tickets.html?1=1.
     */
    public static final class SourceUrl {
        public static final String HEAD = BaseApplication.sourceWww + "/pages";
        /**
         * VERSION sits directly under sourceWww, not under HEAD, so it has no /pages segment.
         */
        public static final String VERSION = BaseApplication.sourceWww + "/version.txt";
        /**
         * Each page address already carries the query string ?1=1. Extra parameters must therefore
         * be joined with an ampersand, as in TICKETS plus &id=5, and not with a second question
         * mark.
         */
        public static final String TICKETS = HEAD + "/tickets.html?1=1";
        public static final String TICKETS_SCENE = HEAD + "/tickets_scene.html?1=1";
        public static final String ORDER_LIST = HEAD + "/order.html?1=1";
        public static final String COUPON_LIST = HEAD + "/vouchers.html?1=1";
        public static final String REBATE_LIST = HEAD + "/tm.html?1=1";
        public static final String QRCODE_LIST = HEAD + "/tmqrcode.html?1=1";
        public static final String CUSTOMER_SERVICE = HEAD + "/customerservice.html?1=1";
        public static final String CUSTOMER_TEL = HEAD + "/customertelephone.html?1=1";
        public static final String ADD_MSG = HEAD + "/mineadvice.html?1=1";
        public static final String MY_MSG = HEAD + "/mymessage.html?1=1";
        public static final String TICKET_DETAIL = HEAD + "/detail.html?1=1";
        public static final String SEAT_DETAIL = HEAD + "/seat_detail.html?1=1";
        public static final String ORDER_CONFIRM = HEAD + "/confirm.html?1=1";
        public static final String ORDER_DETAIL = HEAD + "/orderdetail.html?1=1";
        public static final String PAY_SUCCESS = HEAD + "/paysuccess.html?1=1";
        public static final String SHOP_CAR = HEAD + "/shopcar.html?1=1";
        public static final String ORDER_EVALUATE = HEAD + "/evaluateorder.html?1=1";
        /**
         * DIY is one folder deeper, under h5, in both this list and the remote list.
         */
        public static final String DIY = HEAD + "/h5/diy.html?1=1";
        public static final String ORDER_REFUND = HEAD + "/order_refund.html?1=1";
        public static final String MINECARD_LIST = HEAD + "/eb_minecard.html?1=1";
        public static final String MINECARD_BIND = HEAD + "/eb_activecard.html?1=1";
        public static final String MINECARD_FLOW = HEAD + "/eb_cardflow.html?1=1";
        public static final String VOUCHER_TICKETS = HEAD + "/voucher_tickets.html?1=1";
        public static final String VOUCHER_FLOW = HEAD + "/voucher_flow.html?1=1";
        public static final String INTEGRAL_SHOP = HEAD + "/integral_list.html?1=1";
        public static final String ADDRESS_LIST = HEAD + "/addaddress.html?1=1";
        public static final String USER_CENTER = HEAD + "/myself2023.html?1=1";
        public static final String USER_WELFARE = HEAD + "/fuli.html?1=1";
        public static final String MY_INTEGRAL = HEAD + "/integral_detail.html?1=1";
        public static final String INTEGRAL_RECHARGE = HEAD + "/integral_recharge.html?1=1";

        /**
         * Each local entry above has a _REMOTE twin naming the same page file under /static/pages
         * with no host. A twin needs a host prepended, while the local entries already include
         * sourceWww. Add any new page to both lists.
         */
        public static final String TICKETS_REMOTE = "/static/pages/tickets.html?1=1";
        public static final String TICKETS_SCENE_REMOTE = "/static/pages/tickets_scene.html?1=1";
        public static final String ORDER_LIST_REMOTE = "/static/pages/order.html?1=1";
        public static final String COUPON_LIST_REMOTE = "/static/pages/vouchers.html?1=1";
        public static final String REBATE_LIST_REMOTE = "/static/pages/tm.html?1=1";
        public static final String QRCODE_LIST_REMOTE = "/static/pages/tmqrcode.html?1=1";
        public static final String CUSTOMER_SERVICE_REMOTE = "/static/pages/customerservice.html?1=1";
        public static final String CUSTOMER_TEL_REMOTE = "/static/pages/customertelephone.html?1=1";
        public static final String ADD_MSG_REMOTE = "/static/pages/mineadvice.html?1=1";
        public static final String MY_MSG_REMOTE = "/static/pages/mymessage.html?1=1";
        public static final String TICKET_DETAIL_REMOTE = "/static/pages/detail.html?1=1";
        public static final String SEAT_DETAIL_REMOTE = "/static/pages/seat_detail.html?1=1";
        public static final String ORDER_CONFIRM_REMOTE = "/static/pages/confirm.html?1=1";
        public static final String ORDER_DETAIL_REMOTE = "/static/pages/orderdetail.html?1=1";
        public static final String PAY_SUCCESS_REMOTE = "/static/pages/paysuccess.html?1=1";
        public static final String SHOP_CAR_REMOTE = "/static/pages/shopcar.html?1=1";
        public static final String ORDER_EVALUATE_REMOTE = "/static/pages/evaluateorder.html?1=1";
        public static final String DIY_REMOTE = "/static/pages/h5/diy.html?1=1";
        public static final String ORDER_REFUND_REMOTE = "/static/pages/order_refund.html?1=1";
        public static final String MINECARD_LIST_REMOTE = "/static/pages/eb_minecard.html?1=1";
        public static final String MINECARD_BIND_REMOTE = "/static/pages/eb_activecard.html?1=1";
        public static final String MINECARD_FLOW_REMOTE = "/static/pages/eb_cardflow.html?1=1";
        public static final String VOUCHER_TICKETS_REMOTE = "/static/pages/voucher_tickets.html?1=1";
        public static final String VOUCHER_FLOW_REMOTE = "/static/pages/voucher_flow.html?1=1";
        public static final String INTEGRAL_SHOP_REMOTE = "/static/pages/integral_list.html?1=1";
        public static final String ADDRESS_LIST_REMOTE = "/static/pages/addaddress.html?1=1";
        public static final String USER_CENTER_REMOTE = "/static/pages/myself2023.html?1=1";
        public static final String USER_WELFARE_REMOTE = "/static/pages/fuli.html?1=1";
        public static final String MY_INTEGRAL_REMOTE = "/static/pages/integral_detail.html?1=1";
        public static final String INTEGRAL_RECHARGE_REMOTE = "/static/pages/integral_recharge.html?1=1";
    }
}
