/*
 * A Volley request whose form fields and upload files MultiPartStack builds into a multipart body,
 * and whose response body comes back as text. Success and failure both go to one RequestListener
 * together with the caller's flag and tag values, so a single listener can tell requests apart.
 */
package com.bellebex.ultimatefram.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bellebex.ultimatefram.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 本次请求仅只需要String文本类型返回
 * 可进行取消操作
 */

public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Map<String, RequestFileParams.FileParams> mUploadFiles;
    private final Map<String, String> mParams;
    private final RequestListener mListener;
    private final int mFlag;
    private final Object[] mTag;

    /**
     * Shorter constructors default flag to 0, leave fields and files null and pass no tags.
     */
    public MultiPartStringRequest(int method, String url, RequestListener listener) {
        this(method, url, listener, 0);
    }

    public MultiPartStringRequest(int method, String url, RequestListener listener, int flag) {
        this(method, url, listener, flag, null);
    }

    public MultiPartStringRequest(int method, String url, RequestListener listener, int flag,
                                  Map<String, String> params) {
        this(method, url, listener, flag, params, null);
    }

    public MultiPartStringRequest(int method, String url, RequestListener listener, int flag,
                                  Map<String, String> params, Map<String, RequestFileParams.FileParams> fileParams, Object... tag) {
        // No Volley error listener is given; deliverError below reports failures instead.
        super(method, url, null);
        this.mUploadFiles = fileParams;
        this.mParams = params;
        this.mListener = listener;
        this.mFlag = flag;
        // get is called while the tag argument still refers to the array, so mTag holds that array
        // as an ordinary reference.
        WeakReference<Object[]> weakTag = new WeakReference<Object[]>(tag);
        this.mTag = weakTag.get();
    }

    /**
     * 每次只读取1M的大小追加到返回值中
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // The charset comes from the response's Content-Type header.
        String charset = HttpHeaderParser.parseCharset(response.headers);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(response.data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] builder = new byte[1024 * 1024];
        int len;
        try {
            while ((len = inputStream.read(builder)) != -1) {
                outputStream.write(builder, 0, len);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, and so
            // ends as a ParseError.
            parsed = new String(outputStream.toByteArray(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } finally {
            IOUtil.closeStream(inputStream);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response, mFlag, mTag);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null) {
            // Only the error's message text reaches the listener, and it may be null for errors
            // built without one.
            mListener.onError(error.getMessage(), mFlag, mTag);
        }
    }

    @Override
    public Map<String, String> getUploadParams() {
        return mParams;
    }

    @Override
    public Map<String, RequestFileParams.FileParams> getUploadFiles() {
        return mUploadFiles;
    }

    @Override
    public String getBodyContentType() {
        // Returning null stops MultiPartStack from adding its own Content-Type header.
        return null;
    }

    public interface RequestListener {

        void onResponse(String response, int flag, Object... tag);

        void onError(String requestMessage, int flag, Object... tag);
    }
}
