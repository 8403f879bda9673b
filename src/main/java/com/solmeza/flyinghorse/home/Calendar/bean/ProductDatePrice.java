/*
 * Plain holder pairing a day with its price text for the calendar; both fields are strings and
 * nothing checks their format.
 */
package com.solmeza.flyinghorse.home.Calendar.bean;

/**
 * 日历上某一天的价格：日期（yyyy-MM-dd）和要显示的价格文字。
 */
public class ProductDatePrice {

    private String priceDate;
    private String price;

    public String getPriceDate() {
        return priceDate;
    }

    public void setPriceDate(String priceDate) {
        this.priceDate = priceDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
