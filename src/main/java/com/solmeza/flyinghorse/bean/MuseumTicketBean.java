/*
 * Gson model of the ticket-type list response, where data.list has one entry per ticket type with
 * its id, name, sale price and image. The price arrives as a String and must be parsed before any
 * arithmetic.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

/**
 * 景点/场馆/酒店的票种列表（/ticket/index_v2_20190221/{id} 的响应，Gson 读入）。
 */
public class MuseumTicketBean {

    /**
     * Either data or its list may be null if the response leaves it out, so check both levels
     * before iterating.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String biz_ticket_id;
            private String ticket_name;
            private String ticket_sale_price;
            private String ticket_image;

            public String getBiz_ticket_id() {
                return biz_ticket_id;
            }

            public String getTicket_name() {
                return ticket_name;
            }

            public String getTicket_sale_price() {
                return ticket_sale_price;
            }

            public String getTicket_image() {
                return ticket_image;
            }
        }
    }
}
