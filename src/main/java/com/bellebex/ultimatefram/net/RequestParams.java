/*
 * Builds an ordered map of request parameters from two parallel arrays.
 */
package com.bellebex.ultimatefram.net;

import java.util.LinkedHashMap;

/**
 * 请求参数：由平行的键数组与值数组构建的有序String表(保持插入顺序)，交给RequestNet.openUrl发送与签名。
 */
public class RequestParams extends LinkedHashMap<String, String> {

	/**
	 * keys[i]对应values[i]，values至少与keys等长。与RequestFileParams一致，键或值为null的一对不放入。
	 *
	 * @param keys   参数名
	 * @param values 参数值
	 */
	public RequestParams(String[] keys, String[] values) {
		if (keys == null || values == null) {
			return;
		}
		// Values beyond keys.length are ignored, and a repeated key keeps its first position but
		// takes the later value.
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && values[i] != null) {
				put(keys[i], values[i]);
			}
		}
	}
}
