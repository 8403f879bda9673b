/*
 * Holds a code, message and data envelope. Data carries the amount to pay, one promotion object,
 * one visitor object, a pay list and a coupon list, all as public fields with no logic.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

public class ShopActivityConfirmBean {

    public int code;
    public DataBean data;
    public String message;

    public static class DataBean {
        /**
         * A float, unlike the double need_pay in SeasonConfirmBean, so it keeps only about seven
         * significant digits.
         */
        public float need_pay;
        public PromotionInfoBean promotion_info;
        public VisitorInfoBean visitor_info;
        public List<PayListBean> pay_list;
        /**
         * List<?> leaves the element type open. With Gson the elements come out as maps, Strings,
         * Doubles or lists.
         */
        public List<?> coupon_list;


        public static class PromotionInfoBean {
            public int biz_pt_id;
            public int pt_type;
            public String pt_name;
            public String pt_discount;
            public String pt_limit;

        }

        public static class VisitorInfoBean {
            public int biz_visitor_id;
            public int biz_member_id;
            public String visitor_name;
            public String visitor_mobile;
            public int visitor_type;
            public String visitor_type_number;

        }

        public static class PayListBean {
            public int pay_type;
            public String pay_name;
            /**
             * Starts false when the JSON has no is_select key.
             */
            public boolean is_select = false;
        }
    }
}
