/*
 * Holds a parsed confirmation payload as a tree of plain beans. The top level carries amounts, a
 * date and an id, one TicketInfoBean, one VisitorInfoBean, one SessTicketBean and one
 * VouchersInfoBean, plus lists of TicketListBean, TicketLinkBean and PayListBean entries. When
 * read with Gson, which this file imports for @SerializedName, each private field is filled from
 * the JSON key of the same name; only SessTicketBean renames its keys. Nothing is computed or
 * validated, so absent keys leave numbers at 0, booleans at false and references at null unless a
 * field has an initializer. Setters store the given reference as is, so a list passed in stays
 * shared with the caller.
 */
package com.solmeza.flyinghorse.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeasonConfirmBean {

    /**
     * A single object, not a list; every field inside it is a String, as described on
     * TicketInfoBean.
     */
    private TicketInfoBean ticket_info;
    /**
     * Null when the JSON has no visitor_info key, so check it before reading the visitor's fields.
     */
    private VisitorInfoBean visitor_info;
    /**
     * Bound to one JSON object whose keys are "201" and "202"; SessTicketBean explains the
     * binding.
     */
    private SessTicketBean sess_ticket;
    /**
     * Kept as a String while need_pay and ticket_sale_price are double. Gson stores a bare JSON
     * number here as its text, so 25 becomes "25", and any arithmetic needs an explicit parse
     * first.
     */
    private String tm_amount;
    /**
     * A String at this level but an int in TicketListBean, TicketListBeanX and TicketLinkBean, so
     * comparing the top-level id with a nested one needs a conversion, for example "12" against
     * 12.
     */
    private String biz_pt_id;
    /**
     * A primitive double. A missing key leaves 0.0, and Gson skips a JSON null for primitive
     * fields, so 0.0 cannot tell a zero amount apart from an absent one.
     */
    private double need_pay;
    /**
     * Its elements carry ticket_type and live_days, the only two fields
     * TicketLinkBean.TicketListBeanX lacks, so entries cannot be moved between the two lists
     * without copying field by field.
     */
    private List<TicketListBean> ticket_list;
    /**
     * Each TicketLinkBean holds its own nested ticket_list, so ticket entries can appear both
     * inside these links and in the top-level ticket_list, as separate objects.
     */
    private List<TicketLinkBean> ticket_link;
    /**
     * Each entry's is_selected starts false. Nothing here limits how many entries are selected;
     * that is left to whoever calls setIs_selected.
     */
    private List<PayListBean> pay_list;
    /**
     * Held as raw text; no date format is parsed or checked here.
     */
    private String date;
    /**
     * A double at this level but a String inside every ticket entry, so a ticket's price must be
     * parsed before it can be compared with this one. Binary floating point also means 0.1 + 0.2
     * gives 0.30000000000000004, so round before comparing.
     */
    private double ticket_sale_price;
    /**
     * A single object, not a list: the voucher entries sit in its list field and the count in its
     * total field.
     */
    private VouchersInfoBean valid_vouchers;

    /**
     * Returns null when valid_vouchers was absent. A present but empty voucher set shows up as a
     * non-null bean whose list may be empty or null.
     */
    public VouchersInfoBean getValid_vouchers() {
        return valid_vouchers;
    }

    public void setValid_vouchers(VouchersInfoBean valid_vouchers) {
        this.valid_vouchers = valid_vouchers;
    }

    public String getTm_amount() {
        return tm_amount;
    }

    public void setTm_amount(String tm_amount) {
        this.tm_amount = tm_amount;
    }

    public String getBiz_pt_id() {
        return biz_pt_id;
    }

    public void setBiz_pt_id(String biz_pt_id) {
        this.biz_pt_id = biz_pt_id;
    }

    public double getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(double need_pay) {
        this.need_pay = need_pay;
    }

    public double getTicket_sale_price() {
        return ticket_sale_price;
    }

    public void setTicket_sale_price(double ticket_sale_price) {
        this.ticket_sale_price = ticket_sale_price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TicketInfoBean getTicket_info() {
        return ticket_info;
    }

    public void setTicket_info(TicketInfoBean ticket_info) {
        this.ticket_info = ticket_info;
    }

    public VisitorInfoBean getVisitor_info() {
        return visitor_info;
    }

    public void setVisitor_info(VisitorInfoBean visitor_info) {
        this.visitor_info = visitor_info;
    }

    public SessTicketBean getSess_ticket() {
        return sess_ticket;
    }

    public void setSess_ticket(SessTicketBean sess_ticket) {
        this.sess_ticket = sess_ticket;
    }


    /**
     * Returns the stored list itself, or null if the JSON had no ticket_list key, so callers check
     * before iterating.
     */
    public List<TicketListBean> getTicket_list() {
        return ticket_list;
    }

    /**
     * Stores the caller's list, not a copy, so later changes to that list show through
     * getTicket_list.
     */
    public void setTicket_list(List<TicketListBean> ticket_list) {
        this.ticket_list = ticket_list;
    }

    /**
     * Returns the live list, so adding or removing links through it changes this bean's state
     * directly.
     */
    public List<TicketLinkBean> getTicket_link() {
        return ticket_link;
    }

    public void setTicket_link(List<TicketLinkBean> ticket_link) {
        this.ticket_link = ticket_link;
    }

    public List<PayListBean> getPay_list() {
        return pay_list;
    }

    public void setPay_list(List<PayListBean> pay_list) {
        this.pay_list = pay_list;
    }

    /**
     * Every field is a String. Gson stores a bare JSON number in any of them as its text, so 5
     * becomes "5" and numeric use needs a parse such as Integer.parseInt, which throws on empty or
     * non-numeric text.
     */
    public static class TicketInfoBean {

        private String pt_image;
        private String pt_name;
        private String pt_limit;
        private String pt_discount;
        private String pt_number;
        private String special_big_buy_num;

        public String getSpecial_big_buy_num() {
            return special_big_buy_num;
        }

        public void setSpecial_big_buy_num(String special_big_buy_num) {
            this.special_big_buy_num = special_big_buy_num;
        }

        public String getPt_image() {
            return pt_image;
        }

        public void setPt_image(String pt_image) {
            this.pt_image = pt_image;
        }

        public String getPt_name() {
            return pt_name;
        }

        public void setPt_name(String pt_name) {
            this.pt_name = pt_name;
        }

        public String getPt_limit() {
            return pt_limit;
        }

        public void setPt_limit(String pt_limit) {
            this.pt_limit = pt_limit;
        }

        public String getPt_discount() {
            return pt_discount;
        }

        public void setPt_discount(String pt_discount) {
            this.pt_discount = pt_discount;
        }

        public String getPt_number() {
            return pt_number;
        }

        public void setPt_number(String pt_number) {
            this.pt_number = pt_number;
        }
    }

    /**
     * Has the same fields and types as ShopActivityConfirmBean.DataBean.VisitorInfoBean, but uses
     * private fields with accessors; the two are separate types, so one cannot be assigned to the
     * other.
     */
    public static class VisitorInfoBean {

        /**
         * int ids read 0 when the key is missing or the JSON value is null, so an absent id and an
         * id of 0 look the same.
         */
        private int biz_visitor_id;
        private int biz_member_id;
        private String visitor_name;
        private String visitor_mobile;
        private int visitor_type;
        /**
         * Kept as text while visitor_type is an int, so its content is stored exactly as sent,
         * with no numeric conversion.
         */
        private String visitor_type_number;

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

    public static class SessTicketBean {
        /**
         * Without this annotation Gson would look for the key "_$201" and leave the field at 0.
         */
        @SerializedName("201")
        private int _$201;
        /**
         * Gives "202" the same binding. Any other key in this object is skipped by Gson's
         * reflective mapping and lost.
         */
        @SerializedName("202")
        private int _$202;

        /**
         * Accessor names keep the _$ prefix of the field, not the JSON key.
         */
        public int get_$202() {
            return _$202;
        }

        public void set_$202(int _$202) {
            this._$202 = _$202;
        }

        public int get_$201() {
            return _$201;
        }

        public void set_$201(int _$201) {
            this._$201 = _$201;
        }
    }

    /**
     * One entry of the top-level ticket_list. Prices and the remaining count are text while ids
     * and pt_ticket_num are int, so arithmetic mixing them needs a parse first.
     */
    public static class TicketListBean {

        private int biz_pt_id;
        private int supplier_ticket_id;
        private String ticket_name;
        /**
         * A String here though the top-level ticket_sale_price is double;
         * Double.parseDouble("12.50") gives 12.5 before any sum.
         */
        private String ticket_sale_price;
        private String ticket_image;
        /**
         * Text here but an int in ShopCarBean.DataBean, so moving values between those beans needs
         * Integer.parseInt.
         */
        private String ticket_remain_num;
        private String pt_ticket_price;
        private int pt_ticket_num;
        private int biz_ticket_id;
        private int biz_sess_id;
        /**
         * Start and end check times are raw text; nothing here checks their format or that start
         * comes before end.
         */
        private String ticket_check_stime;
        private String ticket_check_etime;
        private int ticket_special;
        private int ticket_type;
        /**
         * Starts at 1 rather than 0. Gson builds this class through its implicit no-argument
         * constructor, so the initializer runs and the value stays 1 when the JSON has no
         * live_days key. An explicit value, including 0, replaces it, while a JSON null is skipped
         * for this primitive field.
         */
        private int live_days = 1;

        public int getLive_days() {
            return live_days;
        }

        public void setLive_days(int live_days) {
            this.live_days = live_days;
        }

        public int getTicket_type() {
            return ticket_type;
        }

        public void setTicket_type(int ticket_type) {
            this.ticket_type = ticket_type;
        }

        public int getSupplier_ticket_id() {
            return supplier_ticket_id;
        }

        public void setSupplier_ticket_id(int supplier_ticket_id) {
            this.supplier_ticket_id = supplier_ticket_id;
        }

        public String getTicket_name() {
            return ticket_name;
        }

        public void setTicket_name(String ticket_name) {
            this.ticket_name = ticket_name;
        }

        public String getTicket_sale_price() {
            return ticket_sale_price;
        }

        public void setTicket_sale_price(String ticket_sale_price) {
            this.ticket_sale_price = ticket_sale_price;
        }

        public String getTicket_image() {
            return ticket_image;
        }

        public void setTicket_image(String ticket_image) {
            this.ticket_image = ticket_image;
        }

        public String getTicket_remain_num() {
            return ticket_remain_num;
        }

        public void setTicket_remain_num(String ticket_remain_num) {
            this.ticket_remain_num = ticket_remain_num;
        }

        public String getPt_ticket_price() {
            return pt_ticket_price;
        }

        public void setPt_ticket_price(String pt_ticket_price) {
            this.pt_ticket_price = pt_ticket_price;
        }

        public int getPt_ticket_num() {
            return pt_ticket_num;
        }

        public void setPt_ticket_num(int pt_ticket_num) {
            this.pt_ticket_num = pt_ticket_num;
        }

        public int getBiz_pt_id() {
            return biz_pt_id;
        }

        public void setBiz_pt_id(int biz_pt_id) {
            this.biz_pt_id = biz_pt_id;
        }

        public int getBiz_ticket_id() {
            return biz_ticket_id;
        }

        public void setBiz_ticket_id(int biz_ticket_id) {
            this.biz_ticket_id = biz_ticket_id;
        }

        public int getBiz_sess_id() {
            return biz_sess_id;
        }

        public void setBiz_sess_id(int biz_sess_id) {
            this.biz_sess_id = biz_sess_id;
        }

        public String getTicket_check_stime() {
            return ticket_check_stime;
        }

        public void setTicket_check_stime(String ticket_check_stime) {
            this.ticket_check_stime = ticket_check_stime;
        }

        public String getTicket_check_etime() {
            return ticket_check_etime;
        }

        public void setTicket_check_etime(String ticket_check_etime) {
            this.ticket_check_etime = ticket_check_etime;
        }

        public int getTicket_special() {
            return ticket_special;
        }

        public void setTicket_special(int ticket_special) {
            this.ticket_special = ticket_special;
        }
    }

    /**
     * Groups tickets under one set of pt_ fields and holds its own ticket_list. Four fields with
     * initializers (is_show, num, isFirst, ticket_show) keep their starting values whenever the
     * JSON leaves them out.
     */
    public static class TicketLinkBean {

        private int biz_pt_id;
        private String pt_name;
        private String pt_image;
        private String pt_stime;
        private String pt_etime;
        /**
         * An int while pt_limit and pt_discount are Strings, so only this one can be compared
         * numerically without parsing.
         */
        private int pt_surplus;
        private String pt_limit;
        private String pt_discount;
        private List<TicketListBeanX> ticket_list;
        /**
         * Defaults to the text "0", not a boolean. A JSON null for this key replaces it with null,
         * because Gson writes nulls into reference fields.
         */
        private String is_show = "0";
        /**
         * Starts at 1 and stays 1 unless the JSON has a num key or setNum is called.
         */
        private int num = 1;
        /**
         * Gson matches keys by field name, so this reads a JSON key named isFirst. The accessor
         * names getIs_first and setIs_first do not change that mapping.
         */
        private boolean isFirst = true;
        /**
         * Starts as the text "0", like is_show, and follows the same null rule.
         */
        private String ticket_show = "0";

        public void setTicket_show(String ticket_show) {
            this.ticket_show = ticket_show;
        }

        public String getTicket_show() {
            return ticket_show;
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

        /**
         * Accepts any int, including 0 or a negative value; no bound is kept here.
         */
        public void setNum(int num) {
            this.num = num;
        }

        public boolean getIs_first() {
            return isFirst;
        }

        public void setIs_first(boolean isFirst) {
            this.isFirst = isFirst;
        }

        public int getBiz_pt_id() {
            return biz_pt_id;
        }

        public void setBiz_pt_id(int biz_pt_id) {
            this.biz_pt_id = biz_pt_id;
        }

        public String getPt_name() {
            return pt_name;
        }

        public void setPt_name(String pt_name) {
            this.pt_name = pt_name;
        }

        public String getPt_image() {
            return pt_image;
        }

        public void setPt_image(String pt_image) {
            this.pt_image = pt_image;
        }

        public String getPt_stime() {
            return pt_stime;
        }

        public void setPt_stime(String pt_stime) {
            this.pt_stime = pt_stime;
        }

        public String getPt_etime() {
            return pt_etime;
        }

        public void setPt_etime(String pt_etime) {
            this.pt_etime = pt_etime;
        }

        public int getPt_surplus() {
            return pt_surplus;
        }

        public void setPt_surplus(int pt_surplus) {
            this.pt_surplus = pt_surplus;
        }

        public String getPt_limit() {
            return pt_limit;
        }

        public void setPt_limit(String pt_limit) {
            this.pt_limit = pt_limit;
        }

        public String getPt_discount() {
            return pt_discount;
        }

        public void setPt_discount(String pt_discount) {
            this.pt_discount = pt_discount;
        }

        /**
         * Null when this entry's JSON had no ticket_list. The list is separate from
         * SeasonConfirmBean's own ticket_list, so changes here do not reach it.
         */
        public List<TicketListBeanX> getTicket_list() {
            return ticket_list;
        }

        public void setTicket_list(List<TicketListBeanX> ticket_list) {
            this.ticket_list = ticket_list;
        }

        /**
         * Same fields and types as the top-level TicketListBean except ticket_type and live_days.
         * An entry read here therefore has no live_days default of 1.
         */
        public static class TicketListBeanX {

            private int biz_pt_id;
            private int supplier_ticket_id;
            private String ticket_name;
            private String ticket_sale_price;
            private String ticket_image;
            private String ticket_remain_num;
            private String pt_ticket_price;
            private int pt_ticket_num;
            private int biz_ticket_id;
            private int biz_sess_id;
            private String ticket_check_stime;
            private String ticket_check_etime;
            private int ticket_special;

            public int getSupplier_ticket_id() {
                return supplier_ticket_id;
            }

            public void setSupplier_ticket_id(int supplier_ticket_id) {
                this.supplier_ticket_id = supplier_ticket_id;
            }

            public String getTicket_name() {
                return ticket_name;
            }

            public void setTicket_name(String ticket_name) {
                this.ticket_name = ticket_name;
            }

            public String getTicket_sale_price() {
                return ticket_sale_price;
            }

            public void setTicket_sale_price(String ticket_sale_price) {
                this.ticket_sale_price = ticket_sale_price;
            }

            public String getTicket_image() {
                return ticket_image;
            }

            public void setTicket_image(String ticket_image) {
                this.ticket_image = ticket_image;
            }

            public String getTicket_remain_num() {
                return ticket_remain_num;
            }

            public void setTicket_remain_num(String ticket_remain_num) {
                this.ticket_remain_num = ticket_remain_num;
            }

            public String getPt_ticket_price() {
                return pt_ticket_price;
            }

            public void setPt_ticket_price(String pt_ticket_price) {
                this.pt_ticket_price = pt_ticket_price;
            }

            public int getPt_ticket_num() {
                return pt_ticket_num;
            }

            public void setPt_ticket_num(int pt_ticket_num) {
                this.pt_ticket_num = pt_ticket_num;
            }

            public int getBiz_pt_id() {
                return biz_pt_id;
            }

            public void setBiz_pt_id(int biz_pt_id) {
                this.biz_pt_id = biz_pt_id;
            }

            public int getBiz_ticket_id() {
                return biz_ticket_id;
            }

            public void setBiz_ticket_id(int biz_ticket_id) {
                this.biz_ticket_id = biz_ticket_id;
            }

            public int getBiz_sess_id() {
                return biz_sess_id;
            }

            public void setBiz_sess_id(int biz_sess_id) {
                this.biz_sess_id = biz_sess_id;
            }

            public String getTicket_check_stime() {
                return ticket_check_stime;
            }

            public void setTicket_check_stime(String ticket_check_stime) {
                this.ticket_check_stime = ticket_check_stime;
            }

            public String getTicket_check_etime() {
                return ticket_check_etime;
            }

            public void setTicket_check_etime(String ticket_check_etime) {
                this.ticket_check_etime = ticket_check_etime;
            }

            public int getTicket_special() {
                return ticket_special;
            }

            public void setTicket_special(int ticket_special) {
                this.ticket_special = ticket_special;
            }
        }
    }

    /**
     * One payment option in pay_list. is_selected has a default so an option can be listed without
     * any flag in the JSON.
     */
    public static class PayListBean {

        private int pay_type;
        private String pay_name;
        /**
         * Starts false, and stays false when the JSON has no is_selected key.
         */
        private boolean is_selected = false;

        public boolean getIs_selected() {
            return is_selected;
        }

        /**
         * Changes only this entry; other entries in pay_list keep their flags.
         */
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

        public void setPay_type(int type) {
            this.pay_type = type;
        }
    }

    /**
     * total and list are filled independently from the JSON, so total is not derived from
     * list.size() and the two can differ. list is null when the key is missing.
     */
    public static class VouchersInfoBean {
        private int total;
        private List<VouchersDetailInfo> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Returns the live list, or null when the JSON had no list key.
         */
        public List<VouchersDetailInfo> getList() {
            return list;
        }

        public void setList(List<VouchersDetailInfo> list) {
            this.list = list;
        }

        /**
         * Amounts come in mixed types: total_amount, need_amount, voucher_price, voucher_den_price
         * and voucher_dis_price are double, while dis_amount and rule_price are String. Comparing
         * rule_price "10" with voucher_price 10.0, for example, needs Double.parseDouble first.
         */
        public static class VouchersDetailInfo {
            private double total_amount;
            private String dis_amount;
            private double need_amount;
            private int biz_voucher_id; //代金券ID
            private String voucher_no; //代金券编码
            private String voucher_name; //代金券名称
            private int voucher_type; //代金券类型
            private double voucher_price;
            private String rule_price; //代金券金额
            private String voucher_stime; //代金券开始时间
            private String voucher_etime; //代金券结束时间
            private String rule_content; //代金券描述
            private double voucher_den_price; //代金券抵扣金额
            private double voucher_dis_price; //代金券使用条件

            public double getTotal_amount() {
                return total_amount;
            }

            public void setTotal_amount(double total_amount) {
                this.total_amount = total_amount;
            }

            /**
             * Returns the text as received, with no parsing or rounding.
             */
            public String getDis_amount() {
                return dis_amount;
            }

            public void setDis_amount(String dis_amount) {
                this.dis_amount = dis_amount;
            }

            public double getNeed_amount() {
                return need_amount;
            }

            public void setNeed_amount(double need_amount) {
                this.need_amount = need_amount;
            }

            public int getBiz_voucher_id() {
                return biz_voucher_id;
            }

            public void setBiz_voucher_id(int biz_voucher_id) {
                this.biz_voucher_id = biz_voucher_id;
            }

            public String getVoucher_no() {
                return voucher_no;
            }

            public void setVoucher_no(String voucher_no) {
                this.voucher_no = voucher_no;
            }

            public String getVoucher_name() {
                return voucher_name;
            }

            public void setVoucher_name(String voucher_name) {
                this.voucher_name = voucher_name;
            }

            public int getVoucher_type() {
                return voucher_type;
            }

            public void setVoucher_type(int voucher_type) {
                this.voucher_type = voucher_type;
            }

            public double getVoucher_price() {
                return voucher_price;
            }

            public void setVoucher_price(double voucher_price) {
                this.voucher_price = voucher_price;
            }

            public String getRule_price() {
                return rule_price;
            }

            public void setRule_price(String rule_price) {
                this.rule_price = rule_price;
            }

            public String getVoucher_stime() {
                return voucher_stime;
            }

            public void setVoucher_stime(String voucher_stime) {
                this.voucher_stime = voucher_stime;
            }

            public String getVoucher_etime() {
                return voucher_etime;
            }

            public void setVoucher_etime(String voucher_etime) {
                this.voucher_etime = voucher_etime;
            }

            public String getRule_content() {
                return rule_content;
            }

            public void setRule_content(String rule_content) {
                this.rule_content = rule_content;
            }

            public double getVoucher_den_price() {
                return voucher_den_price;
            }

            public void setVoucher_den_price(double voucher_den_price) {
                this.voucher_den_price = voucher_den_price;
            }

            public double getVoucher_dis_price() {
                return voucher_dis_price;
            }

            public void setVoucher_dis_price(double voucher_dis_price) {
                this.voucher_dis_price = voucher_dis_price;
            }
        }
    }

}
