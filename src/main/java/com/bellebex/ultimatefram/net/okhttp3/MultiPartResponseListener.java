/*
 * Callback pair for an OkHttp request: the body text on success, or a status code and message on
 * failure, each with the caller's flag.
 */
package com.bellebex.ultimatefram.net.okhttp3;

/**
 * 异步请求的返回接口
 */

public interface MultiPartResponseListener {
    void onOkHttpSuccess(String response, int flag);
    void  onOkHttpFail(int code, String message, int flag);
}
