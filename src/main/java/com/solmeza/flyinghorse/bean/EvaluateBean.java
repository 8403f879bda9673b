/*
 * Holds the data for the order evaluation page. Gson fills the order list and each ticket's id
 * from JSON. The rating, images and evalute fields on each ticket start empty, and the page writes
 * them through their setters before submitting. Each order carries its own ticket list, so
 * collecting the evaluations means walking list and then each ticket_list.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

/**
 * 订单评价页（EvaluateFrag）的数据：订单列表 JSON（"list"）经 Gson 读入，每张票的评分、图片和评价文字由页面填写后提交。
 */
public class EvaluateBean {

    /**
     * Null when the JSON has no "list" key, because Gson leaves a missing field unset.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String biz_order_id;
        private List<TicketListBean> ticket_list;

        public String getBiz_order_id() {
            return biz_order_id;
        }

        public List<TicketListBean> getTicket_list() {
            return ticket_list;
        }

        public static class TicketListBean {

            private String supplier_ticket_id;
            // 以下三项不来自服务器，由评价页填写：星级、上传后返回的图片地址串、评价文字
            private float rating;
            /**
             * Starts as an empty string, so a ticket the user never filled in submits "" rather
             * than null.
             */
            private String images = "";
            private String evalute = "";

            public String getSupplier_ticket_id() {
                return supplier_ticket_id;
            }

            /**
             * Stays 0 until the page sets a star count.
             */
            public float getRating() {
                return rating;
            }

            public void setRating(float rating) {
                this.rating = rating;
            }

            public String getImages() {
                return images;
            }

            public void setImages(String images) {
                this.images = images;
            }

            public String getEvalute() {
                return evalute;
            }

            public void setEvalute(String evalute) {
                this.evalute = evalute;
            }
        }
    }
}
