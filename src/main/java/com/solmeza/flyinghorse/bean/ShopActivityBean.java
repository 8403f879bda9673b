/*
 * Mirrors a response envelope of an int code, a message and a data object holding one info object
 * and a list of ticket entries. All fields are public and there are no methods, so callers read
 * and write them directly, and absent values stay 0, false or null.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

public class ShopActivityBean {

    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public InfoBean info;
        public List<TicketListBean> ticket_list;

        public static class InfoBean {

            public int biz_pt_id;
            public String pt_name;
            public String pt_image;
            public String pt_stime;
            public String pt_etime;
            public int pt_surplus;
            public String pt_limit;
            public String pt_discount;
            /**
             * Typed Object, so its runtime type depends on the JSON. With Gson a number becomes a
             * Double, text a String, an object a map and an array a list.
             */
            public Object remark;
            public int pt_type;
            public String pt_buy_intro;
            public String pt_use_intro;
            public String pt_refund_intro;
            public int is_delete;
            public int pt_range;
            public String pt_intro;
            public int pt_common;
            public int pt_level;
            public Object pt_coupon_no;
            public int pt_special;
            public int pt_num;
            public int pt_total;
            public String create_time;
            public int create_eid;
            public String update_time;
            public int update_eid;
        }

        /**
         * Lacks ticket_special, ticket_type and live_days, unlike
         * SeasonConfirmBean.TicketListBean, and its pt_ticket_price is Object rather than String.
         */
        public static class TicketListBean {

            public int supplier_ticket_id;
            public int biz_ticket_id;
            public int biz_sess_id;
            public String ticket_name;
            public String ticket_sale_price;
            public String ticket_image;
            public String ticket_remain_num;
            public Object pt_ticket_price;
            public int pt_ticket_num;
            public int biz_pt_id;
            public String ticket_check_stime;
            public String ticket_check_etime;
        }
    }
}
