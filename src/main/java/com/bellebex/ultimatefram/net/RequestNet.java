/*
 * Sends HTTP requests through RequestManager as MultiPartStringRequest objects, and downloads a
 * URL on an AsyncTask, optionally writing the bytes to a file. A caller gets an instance from
 * obtainRequest or obtainAsyRequest and may add extra tags with setTag. It then calls one of the
 * openUrl overloads, which all funnel into the five-argument version, or calls exeAsyRequest. When
 * the parameters hold a sign key, openUrl replaces nonce_str and sign in the caller's map before
 * sending. Download tasks sit in a static map keyed by their tag so that cancelAsyRequest can stop
 * them, and each task removes its tag's entry when it finishes.
 */
package com.bellebex.ultimatefram.net;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MD5;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * <ul>
 * <strong>Description  : 网络请求类  </strong>
 * </ul>
 * <p>
 * // NOTE 支持网络请求和文件下载，下载服务可以使用{@link AsyncRequest}
 * <p>
 * // NOTE 使用方式
 * <pre>
 * <code>
 *  RequestNet.obtainRequest(tag, listener)
 *            .openUrl(url, Request.Method.POST, params, 10);
 * </code>
 * </pre>
 * <pre>
 * <code>
 *  RequestNet.obtainAsyRequest(tag, requestListener, listener, filePath)
 *            .exeAsyRequest(url, asyTag);
 * </code>
 * </pre>
 */
public class RequestNet {

    /**
     * Grouping key handed to RequestManager.addRequest with every request this instance sends.
     */
    private final Object mRequestTag;
    /**
     * Passed as the listener into each MultiPartStringRequest that openUrl builds.
     */
    private final MultiPartStringRequest.RequestListener mRequestListener;
    /**
     * Shared by all instances: maps a caller-chosen tag to its running download task.
     * exeAsyRequest fills it, and cancelAsyRequest empties it, including when called from each
     * task's onPostExecute. A second task started under an equal tag replaces the earlier entry,
     * so cancelling by that tag then reaches only the newer task.
     */
    private final static HashMap<Object, AsyncTask> mAsyQueenMap = new LinkedHashMap<>();
    /**
     * One generator reused for every nonce rather than one per request.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();
    /**
     * Extra tag values from setTag, passed to each request and printed in the log line; null until
     * setTag is called.
     */
    private Object[] mTag;

    /**
     * Plain request form: mAsyListener, mAsyParams and mFilePath stay null, so exeAsyRequest on
     * such an instance reports no start, end or failure.
     */
    private RequestNet(Object tag, MultiPartStringRequest.RequestListener listener) {
        mRequestTag = tag;
        mRequestListener = listener;
    }

    /**
     * Download form; tag and listener are kept as well, so the same instance can also send
     * requests with openUrl.
     */
    private RequestNet(Object requestTag, MultiPartStringRequest.RequestListener requestListener, AsyRequestListener asyListener, String filePath, Object[] asyParams) {
        this.mRequestTag = requestTag;
        this.mRequestListener = requestListener;
        this.mAsyListener = asyListener;
        this.mAsyParams = asyParams;
        this.mFilePath = filePath;
    }

    /**
     * 文件异步请求监听
     */
    public interface AsyRequestListener {
        /**
         * @param args 进度参数: 缓冲区, 本次读取长度, 已读取长度, 总长度
         */
        void onAsyLoading(Object[] args);

        /**
         * AsyncRequest always passes true as isSave; filePath is the path given at construction
         * and is null when nothing was written.
         */
        void onAsyEnd(String filePath, Object isSave);

        /**
         * Called on the main thread before the download, and only when the URL passes checkUrl.
         */
        void onAsyStart();

        /**
         * Called when the URL is rejected, the server does not answer 200, or connecting or
         * reading throws.
         */
        void onAsyFail();
    }

    /**
     * <pre>
     * Description  : 获取对象
     *
     * </pre>
     *
     * @param tag            String or Object. 请求标示
     * @param requestlistner 请求监听
     */
    public static RequestNet obtainRequest(Object tag, MultiPartStringRequest.RequestListener requestlistner) {
        return new RequestNet(tag, requestlistner);
    }

    /**
     * <pre>
     * Description  : 获取异步请求对象(无存储路径)
     * &#064param       tag
     * &#064param       requestlistner
     * &#064param       requestlistner2 异步请求监听
     * &#064param       params 异步任务执行参数
     * </pre>
     */
    public static RequestNet obtainAsyRequest(Object tag,
                                              MultiPartStringRequest.RequestListener requestlistner,
                                              AsyRequestListener requestlistner2, Object... params) {
        // Delegates with a null file path, so the downloaded bytes only reach onAsyLoading and are
        // never saved.
        return obtainAsyRequest(tag, requestlistner, requestlistner2, null, params);
    }

    /**
     * <pre>
     * Description  : 获取异步请求对象
     * &#064param       tag
     * &#064param       requestlistner
     * &#064param       requestlistner2 异步请求监听
     * &#064param       filePath 存储路径(null,无存储)
     * &#064param       params 异步任务执行参数
     * </pre>
     */
    public static RequestNet obtainAsyRequest(Object tag,
                                              MultiPartStringRequest.RequestListener requestlistner,
                                              AsyRequestListener requestlistner2, String filePath, Object... params) {
        return new RequestNet(tag, requestlistner, requestlistner2, filePath, params);
    }

    /**
     * Varargs: setTag() with no arguments stores an empty array, not null. Returns this so it can
     * be chained before openUrl.
     */
    public RequestNet setTag(Object... tag) {
        mTag = tag;
        return this;
    }

    public void openUrl(String url, Map<String, String> params) {
        // Defaults to POST with flag 0.
        openUrl(url, params, 0);
    }

    public void openUrl(String url, int requestType, Map<String, String> params) {
        openUrl(url, requestType, params, 0);
    }

    public void openUrl(String url, Map<String, String> params, int flag) {
        // POST is the method used when none is given.
        openUrl(url, Request.Method.POST, params, flag);
    }

    public void openUrl(String url, int requestType, Map<String, String> params, int flag) {
        openUrl(url, requestType, params, null, flag);
    }

    public void openUrl(String url, int requestType, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> fileParams) {
        openUrl(url, requestType, params, fileParams, 0);
    }

    public void openUrl(String url, Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams) {
        openUrl(url, Request.Method.POST, params, fileParams, 0);
    }

    /**
     * <pre>
     * Description  : 实际请求操作
     * &#064param       url    请求地址
     * &#064param       requestType 请求类型 GET/POST...
     * &#064param       params      请求参数
     * &#064param       fileParams  请求带的文件
     * &#064param       flag        请求标示
     * </pre>
     */
    public void openUrl(String url, int requestType, Map<String, String> params,
                        Map<String, RequestFileParams.FileParams> fileParams, int flag) {

        // 参数中带有sign时重新生成nonce_str并计算签名
        if (params != null && params.containsKey("sign")) {

            // Removed first so that the old signature is not part of the signed string. params is
            // changed in place, so the caller's map must be mutable and afterwards holds the new
            // nonce_str and sign.
            params.remove("sign");
            //自定义生成或则随机数
            String nonceStr = getNonceStr();

            // Any caller-supplied nonce_str is dropped, so each request is signed with a fresh
            // one.
            if (params.containsKey("nonce_str")) {
                params.remove("nonce_str");
            }
            params.put("nonce_str", nonceStr);

            // Example: params {b=2, a=1, sign=x} become {b=2, a=1, nonce_str=4821} after the steps
            // above. Sorting gives a=1&b=2&nonce_str=4821& followed by the key entry, and the
            // upper-cased MD5 of those bytes becomes the new sign.
            String signSource = buildSignSource(sortMapByKey(params));
            String sign = MD5.getMessageDigest(signSource.getBytes()).toUpperCase();

            params.put("sign", sign);
        }

        // GET carries the parameters in the query string; other methods keep the URL as given and
        // pass params to the request object.
        if (requestType == Request.Method.GET) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (params != null) {
                sb.append('?');
                for (Map.Entry<String, String> obj : params.entrySet()) {
                    sb.append(obj.getKey());
                    sb.append('=');
                    // Only the values are URL-encoded; keys are appended as they are.
                    sb.append(URLEncoder.encode(obj.getValue()));
                    sb.append('&');
                }
                // Drops the trailing '&'. With an empty map it removes the '?' instead, leaving
                // the URL unchanged.
                sb.deleteCharAt(sb.length() - 1);
            }
            url = sb.toString();
        }
        MultiPartStringRequest request = new MultiPartStringRequest(requestType, url,
                mRequestListener, flag, params, fileParams, mTag);
        // Only POST gets a 50-second initial timeout with up to three retries and backoff
        // multiplier 1.0; other methods keep whatever policy the request already has.
        if (requestType == Request.Method.POST) {
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
        }
        // The request is queued before logging, so the log shows the final URL, including the GET
        // query string, and the signed params.
        RequestManager.addRequest(request, mRequestTag);
        log(url, requestType, params, fileParams, flag, mTag);
    }

    /**
     * [加参数签名]
     * 将Map中的参数拼接成统一的string值
     *
     * @param map
     */
    public static String buildSignSource(Map<String, String> map) {
        // Joins entries in the map's iteration order, so callers pass the sorted map from
        // sortMapByKey; the map must not be null.
        String signSource = "";

        for (Map.Entry<String, String> entry : map.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            // Each pair ends with '&', so the key entry appended next closes the string without a
            // trailing separator; a sorted {a=1, b=2} gives a=1&b=2& and then the key entry.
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
        // nextInt(9000) yields 0 to 8999, so the result is always a four-digit string from 1000 to
        // 9999.
        return String.valueOf(NONCE_RANDOM.nextInt(9000) + 1000);
    }


    /**
     * 将map按key的自然顺序排列
     *
     * @param map
     */
    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // Returns null, not an empty map. openUrl calls this only after adding nonce_str, so the
        // map it passes is never empty.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // Copying into a TreeMap leaves the caller's map untouched and makes iteration follow
        // MapKeyComparator.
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

            // Case-sensitive String order by UTF-16 code units: "Z" sorts before "a", and
            // "nonce_str" before "sign".
            return str1.compareTo(str2);
        }
    }
    /**
     * <pre>
     * Description  : Log
     * 注意         : 打印
     *
     * </pre>
     */
    private static void log(String url, int requestType, Map<String, String> params,
                            Map<String, RequestFileParams.FileParams> fileList, int flag, Object[] tag) {
        // Arrays.toString prints "null" when setTag was never called.
        UltimateLogger.d(new StringBuilder().append("Url:").append(url).append("  TYPE:").append(requestType)
                .append("  Params:").append(params).append("  Files:").append(fileList).append("  Flag:")
                .append(flag).append("  Tag:").append(Arrays.toString(tag)).toString());
    }

    /**
     * <pre>
     * Description  : check url...
     * 注意         : 检查错误url
     *
     * </pre>
     */
    public static boolean checkUrl(Object urlObj) {
        if (!UltimateUtils.isEmpty(urlObj)) {
            String url = String.valueOf(urlObj);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Download settings, set only by the five-argument constructor. AsyncRequest is an inner
     * class, so it reads these values from the instance that created it.
     */
    private AsyRequestListener mAsyListener;
    private Object[] mAsyParams;
    private String mFilePath;

    /**
     * Registers the task under tag before starting it, so cancelAsyRequest can find it while it
     * runs. As AsyncTask requires, execute must be called on the main thread.
     */
    public void exeAsyRequest(String url, Object tag) {
        AsyncRequest bg = new AsyncRequest(url, tag);
        mAsyQueenMap.put(tag, bg);
        bg.execute(mAsyParams);
    }

    /**
     * <pre>
     * Description  : 取消异步队列
     *
     * </pre>
     */
    public static void cancelAsyRequest(Object tag) {
        // Removing first means a repeated call with the same tag finds nothing. cancel(true)
        // interrupts the worker thread, and a cancelled task skips onPostExecute, so neither
        // onAsyEnd nor onAsyFail is reported.
        AsyncTask bg = mAsyQueenMap.remove(tag);
        if (bg != null && !bg.isCancelled()) {
            bg.cancel(true);
        }
    }

    /**
     * <ul>
     * <strong>Description  : 请求接口  </strong>
     * </ul>
     */
    class AsyncRequest extends AsyncTask<Object, Object, Boolean> {
        private final String mUrl;
        /**
         * Key of this task in mAsyQueenMap, used by onPostExecute to drop the entry.
         */
        private final Object mTag;

        public AsyncRequest(String url, Object tag) {
            mUrl = url;
            mTag = tag;
        }

        @Override
        protected void onPreExecute() {
            // Start is announced only under the same condition doInBackground checks, so a
            // rejected URL yields onAsyFail without onAsyStart.
            if (checkUrl(mUrl) && mAsyListener != null) {
                mAsyListener.onAsyStart();
            }
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            // Runs on a worker thread; without a listener nothing is downloaded and false is
            // returned.
            if (checkUrl(mUrl) && mAsyListener != null) {
                return conn(mUrl);
            }
            return false;
        }

        /**
         * 网络链接
         */
        private boolean conn(String url) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL mUrl = new URL(url);
                conn = (HttpURLConnection) mUrl.openConnection();
                // Connect timeout of 5 seconds; getResponseCode then sends the request and blocks
                // until the status line arrives.
                conn.setConnectTimeout(5000);
                int response = conn.getResponseCode();
                UltimateLogger.d("状态Code：" + response);
                // Any status other than 200 skips the body and ends in return false.
                if (response == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    if (mFilePath != null) {
                        File file = new File(mFilePath);
                        // FileOutputStream creates the file or truncates an existing one; a
                        // missing parent directory throws an IOException, and the download then
                        // fails.
                        fos = new FileOutputStream(file);
                    }
                    if (is != null) {
                        int length;
                        byte[] buffer = new byte[1024 * 64];
                        long currentLength = 0;
                        // getContentLength gives -1 when the server sends no length, so listeners
                        // must accept a total of -1.
                        long totalLength = conn.getContentLength();
                        while ((length = is.read(buffer)) != -1) {
                            currentLength += length;
                            if (fos != null) {
                                fos.write(buffer, 0, length);
                            }
                            // The chunk is copied because publishProgress delivers values later on
                            // the main thread, while the next read overwrites buffer. Arguments
                            // are chunk bytes, chunk length, bytes so far and total; a 100000-byte
                            // body may arrive as 65536 then 34464, giving running counts 65536 and
                            // 100000.
                            publishProgress(Arrays.copyOf(buffer, length), length, currentLength, totalLength);
                        }
                        if (fos != null) {
                            fos.flush();
                        }
                        // Returning here still runs the finally block, which closes both streams
                        // and disconnects.
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached after a non-200 status or an IOException.
            return false;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (mAsyListener != null) {
                // Runs on the main thread with the four values from publishProgress.
                mAsyListener.onAsyLoading(values);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mAsyListener != null) {
                if (result) {
                    // Runs on the main thread; mFilePath is null when the bytes were only passed
                    // through onAsyLoading.
                    mAsyListener.onAsyEnd(mFilePath, true);
                } else {
                    mAsyListener.onAsyFail();
                }
            }
            // Removes this tag's entry from the shared map once the download has ended.
            cancelAsyRequest(mTag);
        }
    }

    /**
     * <ul>
     * <strong>Description  : 内部请求接口  </strong>
     * </ul>
     */
    private static class InnerSimpleRequest implements MessageHandler.MessageInfo.OnMessageListener {

        /**
         * May be null; onMessageFinish then does nothing.
         */
        private final MultiPartStringRequest.RequestListener mListener;

        public InnerSimpleRequest(MultiPartStringRequest.RequestListener l) {
            mListener = l;
        }

        @Override
        public void onMessageFinish(MessageHandler.MessageInfo info, int what, int subWhat) {
            if (mListener != null) {
                // The message's tag must be an Integer status. 200 passes the text, through
                // UltimateUtils.getString, to onResponse; any other value calls onError with a
                // null message. Both carry the message's flag and extra.
                if (((Integer) info.getTag()) == 200) {
                    mListener.onResponse(UltimateUtils.getString(info.getText()), info.getFlag(), info.getExtra());
                } else {
                    mListener.onError(null, info.getFlag(), info.getExtra());
                }
            }
        }
    }
}
