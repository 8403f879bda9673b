/*
 * Gson model of the hotel order confirmation. code carries the result, and data.room_list holds
 * each booked room with its check-in and check-out times and a per-night price list.
 * data.user_visitor is the visitor filled in by default. Nightly prices are floats, so a room's
 * total is their sum, while dates and ids stay strings.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

/**
 * 酒店下单确认（/home/ticket/order/confirm 的响应，Gson 读入）：房间、逐晚价格和默认游客。
 */
public class ShopCarConfirmBean {

    /**
     * Stays 0 when the response has no "code" key, since an int field cannot be null.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RoomListBean> room_list;
        /**
         * A single object, not a list; null when the response gives no default visitor.
         */
        private UserVisitorBean user_visitor;

        public List<RoomListBean> getRoom_list() {
            return room_list;
        }

        public UserVisitorBean getUser_visitor() {
            return user_visitor;
        }

        public static class RoomListBean {

            private String room_name;
            private String breakfast;
            // 入住、离店时间，单位秒
            private String s_date;
            private String e_date;
            /**
             * One entry per night, so two nights at 300 and 320 sum to a room total of 620.
             */
            private List<RoomPriceDetailBean> room_price_detail;

            public String getRoom_name() {
                return room_name;
            }

            public String getBreakfast() {
                return breakfast;
            }

            /**
             * Seconds held as a String; parse to long and multiply by 1000 before building a
             * java.util.Date.
             */
            public String getS_date() {
                return s_date;
            }

            public String getE_date() {
                return e_date;
            }

            public List<RoomPriceDetailBean> getRoom_price_detail() {
                return room_price_detail;
            }

            public static class RoomPriceDetailBean {

                private String date;
                private float price;

                public String getDate() {
                    return date;
                }

                public float getPrice() {
                    return price;
                }
            }
        }

        public static class UserVisitorBean {

            private String biz_visitor_id;
            private String visitor_name;
            private String visitor_mobile;
            private String visitor_type_number;

            public String getBiz_visitor_id() {
                return biz_visitor_id;
            }

            public String getVisitor_name() {
                return visitor_name;
            }

            public String getVisitor_mobile() {
                return visitor_mobile;
            }

            public String getVisitor_type_number() {
                return visitor_type_number;
            }
        }
    }
}
