/*
 * Gson model of the grouped common questions. The only per-question state is is_show, which the
 * screen flips through setIs_show to expand or collapse an answer.
 */
package com.solmeza.flyinghorse.bean;

import java.util.List;

/**
 * 客服首页的常见问题（/customer/index 的响应，Gson 读入）：按分类分组，每个问题记着答案是否展开。
 */
public class ServiceIndexBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private List<QuestionBean> question;

        public List<QuestionBean> getQuestion() {
            return question;
        }

        public static class QuestionBean {

            // 答案是否展开："1" 展开，"0" 收起；服务器不给时默认收起
            private String is_show = "0";

            /**
             * Compare with "1" instead of testing for null, since the default is the string "0".
             */
            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }
        }
    }
}
