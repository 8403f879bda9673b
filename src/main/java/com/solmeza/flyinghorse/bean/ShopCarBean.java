/*
 * Wraps a code, a message and a list of DataBean entries, and defines value equality over those
 * three fields. hashCode uses the same fields, so equal objects hash alike.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

public class ShopCarBean {

    public int code;
    public String message;
    public List<DataBean> data;

    /**
     * Needs non-null message and data on this object; a null there throws NullPointerException.
     * DataBean keeps Object's identity equals, so the data lists match only when they hold the
     * same instances in the same order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ShopCarBean shopCarBean = (ShopCarBean) obj;
        if (code != shopCarBean.code) return false;
        if (!message.equals(shopCarBean.message)) return false;
        return data.equals(shopCarBean.data);
    }

    /**
     * Uses the 31 multiplier: for code 1, message hash m and data hash d the result is
     * 31*(31+m)+d, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + message.hashCode();
        result = 31 * result + data.hashCode();
        return result;
    }

    public static class DataBean {

        public int biz_cart_id;
        public int mid;
        public Object sys_eid;
        public String add_time;
        /**
         * Defaults to the four-letter text "null", not a null reference, so a null check does not
         * catch a start_date that the JSON left out.
         */
        public String start_date = "null";
        public String end_date;
        public int biz_ticket_id;
        public Object sess_id;
        public int ticket_lock_num;
        public String site_name;
        public String sess_name;
        public String ticket_name;
        public String ticket_sale_price;
        public boolean is_select = false;
        public String ticket_image;
        public int ticket_remain_num;
        public String ticket_check_stime;
        public String ticket_type;

    }
}
