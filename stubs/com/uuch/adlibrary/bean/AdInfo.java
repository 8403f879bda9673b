/*
 * Stand-in for the ad dialog library com.uuch.adlibrary (bean.AdInfo), not served: one ad of the AdManager
 * dialog, i.e. its image URL, the URL it links to and its title.
 */
package com.uuch.adlibrary.bean;

public class AdInfo {

    private String activityImg;
    private String url;
    private String title;

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
