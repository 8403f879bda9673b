/*
 * Loader that posts a multipart form of string fields and files through OkHttp and reports the
 * result to a MultiPartStringRequest.RequestListener on the main thread. Callers supply url,
 * params, files, flag, tag and listener through the constructor or the chainable setters before
 * the loader starts. onStartLoading then signs the params with Sign when they hold a sign key,
 * builds the body and enqueues the call, while loadInBackground does no work. The flag and tag are
 * handed back unchanged with every response or error.
 */
package com.bellebex.ultimatefram.net.okhttp3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.util.MD5;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description.
 * 以异步加载器加载多文件上传数据
 */

public class MultiPartPostAsyncTask extends AsyncTaskLoader<String> {

    private String url;
    private Map<String, String> params;
    private Map<String, File> fileList;
    private int flag;
    /**
     * Must be set before loading starts, because both OkHttp callbacks call it without a null
     * check.
     */
    private MultiPartStringRequest.RequestListener mListener;
    /**
     * Returned with each callback; null unless setTag was called.
     */
    private Object[] tag;

    /**
     * Leaves url null, so setUrl must be called before the loader starts, because onStartLoading
     * calls url.startsWith.
     */
    public MultiPartPostAsyncTask(Context context) {
        super(context);
    }

    public MultiPartPostAsyncTask(Context context, String url, Map<String, String> params, Map<String, File> fileList,
                                  int flag) {
        super(context);
        this.url = url;
        this.params = params;
        this.fileList = fileList;
        this.flag = flag;
    }

    public MultiPartPostAsyncTask setListener(MultiPartStringRequest.RequestListener listener) {
        mListener = listener;
        return this;
    }

    public MultiPartPostAsyncTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public MultiPartPostAsyncTask setFileList(Map<String, File> fileList) {
        this.fileList = fileList;
        return this;
    }

    public MultiPartPostAsyncTask setTag(Object[] tag) {
        this.tag = tag;
        return this;
    }

    public MultiPartPostAsyncTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public MultiPartPostAsyncTask setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    @Override
    protected void onStartLoading() {

        // Each start builds and enqueues a fresh request, so starting the loader again posts
        // again, with a new nonce when signing.
        MultipartBody.Builder multiPartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (params != null && params.size() > 0) {
            Log.d("请求开始了", "Url:" + url + "  TYPE:POST  Params:" + params);
            // Same signing steps as RequestNet.openUrl, applied to the caller's map in place; the
            // log line above shows the params before signing.
            if (params.containsKey("sign")) {

                params.remove("sign");
                //自定义生成或则随机数
                String nonceStr = Sign.getNonceStr();

                if (params.containsKey("nonce_str")) {
                    params.remove("nonce_str");
                }
                params.put("nonce_str", nonceStr);

                String signSource = Sign.buildSignSource(Sign.sortMapByKey(params));
                String sign = MD5.getMessageDigest(signSource.getBytes()).toUpperCase();

                params.put("sign", sign);
            }

            // This filter runs after signing: entries with an empty key or an empty value are left
            // out of the form, while the new nonce_str and sign are non-empty and are sent.
            for (String key : params.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(params.get(key))) {
                        multiPartBody.addFormDataPart(key, params.get(key));
                    }
                }
            }
        }

        if (fileList != null && fileList.size() > 0) {
            // 文件统一按image/png发送
            MediaType fileType = MediaType.parse("image/png");
            // Every file is sent as image/png whatever its real type, with the part's file name
            // taken from File.getName.
            for (String key : fileList.keySet()) {
                multiPartBody.addFormDataPart(key, fileList.get(key).getName(), RequestBody.create(fileType, fileList
                        .get(key)));
            }
        }

        MultipartBody requestBody = multiPartBody.build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();

        // Okhttp3Manager keeps the client from its first construction, so the https prefix only
        // matters for the first call in the process. enqueue returns at once, and the callbacks
        // run on an OkHttp worker thread.
        Okhttp3Manager.getInstance(url.startsWith("https")).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Posted to the main looper so the listener can touch views; the exception message
                // becomes the error text.
                new Handler(Looper.getMainLooper()).post(() -> mListener.onError(e.getMessage(), flag, tag));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.d("请求结束了", "Url:" + url);
                    // string() reads the whole body into memory and closes it, so this branch
                    // needs no explicit close.
                    String s = response.body().string();
                    Log.d("请求成功了", "  Response:" + s);
                    // 回调里会操作界面，交回主线程执行
                    new Handler(Looper.getMainLooper()).post(() -> mListener.onResponse(s, flag, tag));
                } else {
                    Log.d("请求失败了", "  Code:" + response.code() + "  Message:" + response.message());
                    String message = response.message();
                    // Closed here because the body is never read on this branch.
                    response.close();
                    new Handler(Looper.getMainLooper()).post(() -> mListener.onError(message, flag, tag));
                }
            }
        });
    }

    @Override
    public String loadInBackground() {
        // 请求已在onStartLoading()中异步发出，此处不做加载
        return null;
    }
}
