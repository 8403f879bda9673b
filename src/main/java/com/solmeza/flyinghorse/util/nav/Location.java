/*
 * Plain holder for latitude, longitude and address. The no-argument constructor leaves the
 * coordinates at 0.0 and the address null, and only the two coordinates have setters.
 */
package com.solmeza.flyinghorse.util.nav;

/**
 * 导航用的位置：纬度、经度和地址。
 */
public class Location {
    private double lat;
    private double lng;
    private String address;

    public Location() {
    }

    public Location(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
