/*
 * Plain data holder for one carousel item. Every field starts null and is set through setters.
 */
package com.bellebex.ultimatefram.util.cycleview;

/**
 * 轮播图的一项：id、图片地址url、类型type(各页面用它存放跳转目标等)与标题title。
 */
public class ADInfo {

	private String id;
	private String url;
	private String type;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
