package com.solmeza.flyinghorse.util;

import com.bellebex.ultimatefram.net.okhttp3.Sign;
import com.bellebex.ultimatefram.util.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求的 sign 与 nonce_str。框架发送请求时，参数里有 sign 就重新生成这两项；这里的一对值用于交给 H5 页面的数据。
 * 调用顺序为先 getSign() 后 getNonceStr()：getSign() 取一个新的随机数并签名，getNonceStr() 返回同一个随机数。
 */
public class NonceStr {
    private static String sNonceStr = Sign.getNonceStr();

    /**
     * 新取一个随机数，返回对它的签名（与框架相同的算法：参数按 key 排序拼接后加 key，MD5 大写）
     */
    public static synchronized String getSign() {
        sNonceStr = Sign.getNonceStr();
        Map<String, String> params = new TreeMap<>();
        params.put("nonce_str", sNonceStr);
        return MD5.getMessageDigest(Sign.buildSignSource(Sign.sortMapByKey(params)).getBytes()).toUpperCase();
    }

    /**
     * 最近一次 getSign() 所签名的随机数
     */
    public static synchronized String getNonceStr() {
        return sNonceStr;
    }
}
