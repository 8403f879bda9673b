/*
 * Static helpers for signing request parameters: a random four-digit nonce, a copy of the map
 * sorted by key, and a "k1=v1&k2=v2&" string ending with the fixed key entry, which callers hash
 * with MD5. buildSignSource follows the map's iteration order, so callers must sort first;
 * MultiPartPostAsyncTask chains the helpers in that order.
 */
package com.bellebex.ultimatefram.net.okhttp3;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description.
 * 请求进行签名参数工具
 */

public class Sign {

    /**
     * One SecureRandom shared by all nonce calls.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * [加参数签名]
     * 将Map中的参数拼接成统一的string值
     *
     * @param map
     */
    public static String buildSignSource(Map<String, String> map) {
        // Example: a sorted {a=1, b=2} gives a=1&b=2& followed by the key entry; a null map is not
        // accepted.
        String signSource = "";

        for (Map.Entry<String, String> entry : map.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            signSource += key + "=" + value + "&";

        }

        signSource += "key=" + "SIGN_KEY_PLACEHOLDER";

        try {
            URLDecoder.decode(signSource, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signSource;
    }

    /**
     * 获取随机数
     *
     * @return
     */
    public static String getNonceStr() {
        // nextInt(9000) gives 0 to 8999, so the nonce is always four digits, 1000 to 9999.
        return String.valueOf(NONCE_RANDOM.nextInt(9000) + 1000);
    }


    /**
     * 将map按key的自然顺序排列
     *
     * @param map
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Null or empty input gives null, not an empty map; the signing caller adds nonce_str
        // first, so its map is never empty here.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> treeMap = new TreeMap<String, String>(
                new MapKeyComparator());
        treeMap.putAll(map);
        return treeMap;
    }

    /**
     * 签名字符串按key的自然顺序排列
     */
    static class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {

            // Case-sensitive String order: "Z" sorts before "a", and "nonce_str" before "sign".
            return str1.compareTo(str2);
        }
    }
}
