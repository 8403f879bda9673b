/*
 * Gson model of the traffic guide list. Each row keeps an is_show flag that the screen toggles
 * through setIs_show.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

/**
 * 交通指南（/traffic/index 的响应，Gson 读入）：每种交通方式一行，记着内容是否展开。
 */
public class TrafficGuideBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when data has no "list" key.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            // 内容是否展开："1" 展开，"0" 收起；服务器不给时默认收起
            private String is_show = "0";

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }
    }
}
