/*
 * Holds the parsed reply for a ticket order screen: a status code, a message and a data block,
 * with one nested static class for each JSON object inside it. The @SerializedName annotations
 * bind JSON keys to fields for Gson, and fields without the annotation are bound by their own
 * names. The data block gathers the amount to pay, the discounts, the visitor, the order type, the
 * payment options, the ticket list and the salon form fields. Several classes also carry fields
 * with initial values, such as counts and selection flags, that keep those values unless the reply
 * or a setter changes them. Every getter and setter reads or writes exactly one field; no method
 * checks or computes anything.
 */
package com.solmeza.flyinghorse.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目：FlyingHorse
 * <p/>
 * 描述：门票数据沉淀
 */
public class MuseumSpecialBean {

    /**
     * Read through getCode; nothing here interprets its values, and a reply without the key leaves
     * it at the int default of 0.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    /**
     * Stays null when the reply has no "data" key or the key holds null, so getData can return
     * null and callers must check it before going further.
     */
    @SerializedName("data")
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each list field here stays null, not empty, when its key is missing, because no initializer
     * gives it a starting list.
     */
    public static class DataBean {
        @SerializedName("promotion")
        private PromotionBean promotion;
        /**
         * The amount due arrives as a JSON number here, while each ticket's price in
         * TicketLinkBean arrives as a String.
         */
        @SerializedName("need_pay")
        private float need_pay;
        @SerializedName("visitor_info")
        private VisitorInfoBean visitor_info;
        /**
         * The field is camelCase but the key is "order_type", so this annotation alone links them;
         * the field can be renamed freely, but changing the string breaks parsing.
         */
        @SerializedName("order_type")
        private OrderTypeBean orderType;

        @SerializedName("pay_list")
        private List<PayListBean> pay_list;

        @SerializedName("ticket_link")
        private List<TicketLinkBean> ticket_link;
        /**
         * Exposed through getSalon and setSalon, so the accessor names don't match the key or the
         * field name.
         */
        @SerializedName("salon_v1")
        private List<SalonBean> salon_v1;
        /**
         * Gson builds DataBean through its implicit no-arg constructor, so this initializer runs
         * first; a reply that omits "line_discount" leaves 1, and a reply with, say, 0.8 replaces
         * it with 0.8.
         */
        @SerializedName("line_discount")
        private float line_discount = 1;

        public List<TicketLinkBean> getTicket_link() {
            return ticket_link;
        }

        public void setTicket_link(List<TicketLinkBean> ticket_link) {
            this.ticket_link = ticket_link;
        }

        /**
         * getLine_discount and getLineDiscount both read line_discount, and both setters write it,
         * so a value set through one pair is what the other pair returns.
         */
        public float getLine_discount() {
            return line_discount;
        }

        public void setLine_discount(float line_discount) {
            this.line_discount = line_discount;
        }

        public float getNeed_pay() {
            return need_pay;
        }

        public void setNeed_pay(float need_pay) {
            this.need_pay = need_pay;
        }

        public VisitorInfoBean getVisitor_info() {
            return visitor_info;
        }

        public void setVisitor_info(VisitorInfoBean visitor_info) {
            this.visitor_info = visitor_info;
        }

        public OrderTypeBean getOrderType() {
            return orderType;
        }

        public void setOrderType(OrderTypeBean orderType) {
            this.orderType = orderType;
        }

        public PromotionBean getPromotion() {
            return promotion;
        }

        public void setPromotion(PromotionBean promotion) {
            this.promotion = promotion;
        }

        public float getLineDiscount() {
            return line_discount;
        }

        public void setLineDiscount(float line_discount) {
            this.line_discount = line_discount;
        }

        public List<PayListBean> getPay_list() {
            return pay_list;
        }

        public void setPay_list(List<PayListBean> pay_list) {
            this.pay_list = pay_list;
        }

        public List<SalonBean> getSalon() {
            return salon_v1;
        }

        public void setSalon(List<SalonBean> salon_v1) {
            this.salon_v1 = salon_v1;
        }

        /**
         * With List<?> Gson has no element type to target, so elements come out as its generic
         * values, such as maps for JSON objects and Double for numbers, and callers must cast
         * them.
         */
        public static class PromotionBean {
            @SerializedName("promotion4")
            private List<?> promotion4;
            @SerializedName("promotion3")
            private List<?> promotion3;
            @SerializedName("promotion2")
            private List<?> promotion2;

            public List<?> getPromotion2() {
                return promotion2;
            }

            public void setPromotion2(List<?> promotion2) {
                this.promotion2 = promotion2;
            }

            public List<?> getPromotion3() {
                return promotion3;
            }

            public void setPromotion3(List<?> promotion3) {
                this.promotion3 = promotion3;
            }

            public List<?> getPromotion4() {
                return promotion4;
            }

            public void setPromotion4(List<?> promotion4) {
                this.promotion4 = promotion4;
            }
        }

        /**
         * None of these fields is annotated, so each JSON key must match the field name exactly as
         * written; renaming a field changes which key fills it.
         */
        public static class VisitorInfoBean {

            private int biz_visitor_id;
            /**
             * The type number is kept as a String while visitor_type is an int, and the two are
             * filled from separate keys.
             */
            private String visitor_type_number;
            private int visitor_type;
            private int biz_member_id;
            private String visitor_name;
            private String visitor_mobile;

            public int getBiz_visitor_id() {
                return biz_visitor_id;
            }

            public void setBiz_visitor_id(int biz_visitor_id) {
                this.biz_visitor_id = biz_visitor_id;
            }

            public int getBiz_member_id() {
                return biz_member_id;
            }

            public void setBiz_member_id(int biz_member_id) {
                this.biz_member_id = biz_member_id;
            }

            public String getVisitor_name() {
                return visitor_name;
            }

            public void setVisitor_name(String visitor_name) {
                this.visitor_name = visitor_name;
            }

            public String getVisitor_mobile() {
                return visitor_mobile;
            }

            public void setVisitor_mobile(String visitor_mobile) {
                this.visitor_mobile = visitor_mobile;
            }

            public int getVisitor_type() {
                return visitor_type;
            }

            public void setVisitor_type(int visitor_type) {
                this.visitor_type = visitor_type;
            }

            public String getVisitor_type_number() {
                return visitor_type_number;
            }

            public void setVisitor_type_number(String visitor_type_number) {
                this.visitor_type_number = visitor_type_number;
            }
        }

        public static class OrderTypeBean {

            @SerializedName("member_type")
            private int memberType;
            @SerializedName("order_use_type")
            private int orderUseType;

            /**
             * Defaults to 0 when the key is missing, unlike DataBean's line_discount, which
             * defaults to 1.
             */
            @SerializedName("discount")
            private float discount;

            public int getMemberType() {
                return memberType;
            }

            public int getOrderUseType() {
                return orderUseType;
            }

            public void setOrderUseType(int orderUseType) {
                this.orderUseType = orderUseType;
            }

            public void setMemberType(int memberType) {
                this.memberType = memberType;
            }

            public float getDiscount() {
                return discount;
            }

            public void setDiscount(float discount) {
                this.discount = discount;
            }
        }

        /**
         * One payment option; is_selected is not annotated, so it starts false and is also filled
         * from an "is_selected" key if the reply carries one.
         */
        public static class PayListBean {
            private String pay_name;
            private int pay_type;
            private boolean is_selected = false;

            public boolean getIs_selected() {
                return is_selected;
            }

            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }

            public String getPay_name() {
                return pay_name;
            }

            public void setPay_name(String pay_name) {
                this.pay_name = pay_name;
            }

            public int getPay_type() {
                return pay_type;
            }

            public void setPay_type(int pay_type) {
                this.pay_type = pay_type;
            }
        }

        /**
         * Mixes fields filled from the reply with fields that have initial values (is_show,
         * ticket_num, ticket_big_num, num, isFirst); a missing key leaves the initial value in
         * place.
         */
        public static class TicketLinkBean {
            /**
             * Stored as text, so any arithmetic on the price needs parsing by the caller, unlike
             * DataBean's numeric need_pay.
             */
            private String ticket_sale_price;//票的价格
            private int ticket_remain_num;//票的库存
            private String ticket_image;//票的图片
            private String ticket_name;//票的名字
            /**
             * A separate id from biz_ticket_id further down; each is filled from its own key and
             * neither is derived from the other.
             */
            private int supplier_ticket_id;
            private String ticket_refund_intro;//票的退款区别
            private String ticket_buy_intro;//买票的时间区间
            private String ticket_use_intro;//使用时间和地址
            private int biz_ticket_id; //bizTicketID
            private String is_show = "0"; //标号 0 显示选项卡  1 隐藏选项卡
            /**
             * Starts at 1, and ticket_big_num at 100; the setters store any int without comparing
             * it to ticket_big_num or ticket_remain_num.
             */
            private int ticket_num = 1;
            private int ticket_big_num = 100;
            private int num = 1; //数量
            /**
             * The accessors are named getIs_first and setIs_first, but Gson binds by field name,
             * so only a reply key "isFirst" would set this field.
             */
            private boolean isFirst = true;

            public int getTicket_num() {
                return ticket_num;
            }

            public void setTicket_num(int ticket_num) {
                this.ticket_num = ticket_num;
            }

            public int getTicket_big_num() {
                return ticket_big_num;
            }

            public void setTicket_big_num(int ticket_big_num) {
                this.ticket_big_num = ticket_big_num;
            }

            public String getIs_show() {
                return is_show;
            }

            public void setIs_show(String is_show) {
                this.is_show = is_show;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public boolean getIs_first() {
                return isFirst;
            }

            public void setIs_first(boolean isFirst) {
                this.isFirst = isFirst;
            }

            public int getBiz_ticket_id() {
                return biz_ticket_id;
            }

            public void setBiz_ticket_id(int biz_ticket_id) {
                this.biz_ticket_id = biz_ticket_id;
            }

            public String getTicket_sale_price() {
                return ticket_sale_price;
            }

            public void setTicket_sale_price(String ticket_sale_price) {
                this.ticket_sale_price = ticket_sale_price;
            }

            public int getTicket_remain_num() {
                return ticket_remain_num;
            }

            public void setTicket_remain_num(int ticket_remain_num) {
                this.ticket_remain_num = ticket_remain_num;
            }

            public String getTicket_image() {
                return ticket_image;
            }

            public void setTicket_image(String ticket_image) {
                this.ticket_image = ticket_image;
            }

            public String getTicket_name() {
                return ticket_name;
            }

            public void setTicket_name(String ticket_name) {
                this.ticket_name = ticket_name;
            }

            public int getSupplier_ticket_id() {
                return supplier_ticket_id;
            }

            public void setSupplier_ticket_id(int supplier_ticket_id) {
                this.supplier_ticket_id = supplier_ticket_id;
            }

            public String getTicket_refund_intro() {
                return ticket_refund_intro;
            }

            public void setTicket_refund_intro(String ticket_refund_intro) {
                this.ticket_refund_intro = ticket_refund_intro;
            }

            public String getTicket_buy_intro() {
                return ticket_buy_intro;
            }

            public void setTicket_buy_intro(String ticket_buy_intro) {
                this.ticket_buy_intro = ticket_buy_intro;
            }

            public String getTicket_use_intro() {
                return ticket_use_intro;
            }

            public void setTicket_use_intro(String ticket_use_intro) {
                this.ticket_use_intro = ticket_use_intro;
            }
        }

        /**
         * Every annotated field holds a String, including minValue, maxValue and isRequired, so a
         * reply with "minValue":"1" gives the text "1" and callers must parse it before comparing.
         */
        public static class SalonBean {
            @SerializedName("salonTitle")
            private String salonTitle;
            @SerializedName("isTitleType")
            private String isTitleType;
            @SerializedName("salonType")
            private String salonType;
            @SerializedName("isRequired")
            private String isRequired;
            @SerializedName("minValue")
            private String minValue;
            @SerializedName("maxValue")
            private String maxValue;
            @SerializedName("defaultValue")
            private String defaultValue;
            @SerializedName("value")
            private List<ValueBean> value;

            /**
             * These five fields carry no annotation and start with the values shown; Gson would
             * also overwrite one if the reply held a key with the same name.
             */
            private int num = 0;
            private boolean isShow = true;
            /**
             * The field is a boxed Boolean, but setSelect takes and getSelect returns a primitive,
             * so each read unboxes the stored value.
             */
            private Boolean Select = false;
            /**
             * Each SalonBean starts with its own empty list, so callers can add to it without a
             * null check; setIsSelect stores the given reference itself, replacing that list.
             */
            private List<Boolean> isSelect = new ArrayList<>();
            private boolean haveSelect = false;

            public void setHaveSelect(boolean haveSelect) {
                this.haveSelect = haveSelect;
            }

            public boolean getHaveSelect() {
                return haveSelect;
            }

            public void setIsSelect(List<Boolean> isSelect) {
                this.isSelect = isSelect;
            }

            public List<Boolean> getIsSelect() {
                return isSelect;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }

            public boolean getIsShow() {
                return isShow;
            }

            public void setSelect(boolean select) {
                Select = select;
            }

            public boolean getSelect() {
                return Select;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public String getSalonTitle() {
                return salonTitle;
            }

            public void setSalonTitle(String salonTitle) {
                this.salonTitle = salonTitle;
            }

            public String getIsTitleType() {
                return isTitleType;
            }

            public void setIsTitleType(String isTitleType) {
                this.isTitleType = isTitleType;
            }

            public String getSalonType() {
                return salonType;
            }

            public void setSalonType(String salonType) {
                this.salonType = salonType;
            }

            public String getIsRequired() {
                return isRequired;
            }

            public void setIsRequired(String isRequired) {
                this.isRequired = isRequired;
            }

            public String getMinValue() {
                return minValue;
            }

            public void setMinValue(String minValue) {
                this.minValue = minValue;
            }

            public String getMaxValue() {
                return maxValue;
            }

            public void setMaxValue(String maxValue) {
                this.maxValue = maxValue;
            }

            public String getDefaultValue() {
                return defaultValue;
            }

            public void setDefaultValue(String defaultValue) {
                this.defaultValue = defaultValue;
            }

            public List<ValueBean> getValue() {
                return value;
            }

            public void setValue(List<ValueBean> value) {
                this.value = value;
            }

            /**
             * One entry in the salon's value list; it repeats the parent's minValue, maxValue and
             * defaultValue keys, but each entry holds its own copies.
             */
            public static class ValueBean {
                @SerializedName("salonDetailTitle")
                private String salonDetailTitle;
                @SerializedName("salonDetailType")
                private String salonDetailType;
                @SerializedName("minValue")
                private String minValue;
                @SerializedName("maxValue")
                private String maxValue;
                @SerializedName("defaultValue")
                private String defaultValue;


                /**
                 * A boxed Boolean reached through the primitive methods getIsSeclet and setSeclet;
                 * Gson fills it only from a key spelled "isSeclet".
                 */
                private Boolean isSeclet = false;

                public boolean getIsSeclet() {
                    return isSeclet;
                }

                public void setSeclet(boolean isSeclet) {
                    this.isSeclet = isSeclet;
                }

                /**
                 * Declared after the methods and without an initializer, so it holds the int
                 * default of 0 until setNum or a matching "num" key sets it.
                 */
                private int num;

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getSalonDetailTitle() {
                    return salonDetailTitle;
                }

                public void setSalonDetailTitle(String salonDetailTitle) {
                    this.salonDetailTitle = salonDetailTitle;
                }

                public String getSalonDetailType() {
                    return salonDetailType;
                }

                public void setSalonDetailType(String salonDetailType) {
                    this.salonDetailType = salonDetailType;
                }

                public String getMinValue() {
                    return minValue;
                }

                public void setMinValue(String minValue) {
                    this.minValue = minValue;
                }

                public String getMaxValue() {
                    return maxValue;
                }

                public void setMaxValue(String maxValue) {
                    this.maxValue = maxValue;
                }

                public String getDefaultValue() {
                    return defaultValue;
                }

                public void setDefaultValue(String defaultValue) {
                    this.defaultValue = defaultValue;
                }
            }
        }
    }
}
