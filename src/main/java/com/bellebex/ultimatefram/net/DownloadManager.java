/*
 * Downloads a URL to a local file through the shared Volley queue and reports each stage to a
 * DownloadListener as a message code posted through MessageHandler. download enqueues a
 * DownloadRequest and posts the start code. The request writes the response body to disk, posting
 * a progress code per chunk, then posts the finish code on delivery, while DownloadError posts the
 * fail code. DownloadMessageListener receives every code, calls the matching listener method and
 * passes back the caller's otherTag.
 */
package com.bellebex.ultimatefram.net;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bellebex.ultimatefram.util.IOUtil;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadManager {

    /**
     * Codes 0 to 3 are matched by the switch in DownloadMessageListener, so each must stay
     * distinct.
     */
    private static final int DOWNLOAD_START = 0 << 0;
    private static final int DOWNLOAD_LOADING = 1 << 0;
    private static final int DOWNLOAD_FINISH = 1 << 1;

    private static final int DOWNLOAD_FAIL = 3;
    /**
     * One shared, stateless dispatcher; the listener and otherTag travel inside each message
     * instead.
     */
    private static final DownloadMessageListener MESSAGE_LISTENER = new DownloadMessageListener();

    /**
     * 下载时不好判定下载进度，可自行监听ExternalFileHelper.getFileSize，SD卡上文件大小值
     */
    public static void download(int requestMethod, String url, String filePath,
                                DownloadListener listener, Object requestTag) {
        download(requestMethod, url, filePath, listener, requestTag, null);
    }

    /**
     * requestTag is what cancel matches against, while otherTag is only handed back to the
     * callbacks.
     */
    public static void download(int requestMethod, String url, String filePath,
                                DownloadListener listener, Object requestTag, Object otherTag) {
        // Both checks throw before anything is queued or any message is sent.
        if (listener == null) {
            throw new IllegalArgumentException("lost DownloadListener.");
        }
        if (!RequestNet.checkUrl(url)) {
            throw new IllegalArgumentException("not a valid url address.");
        }

        RequestManager.addRequest(new DownloadRequest(requestMethod, url, filePath, listener, otherTag),
                requestTag);
        sendMessage(DOWNLOAD_START, otherTag, listener);
    }

    public static void cancel(Object tag) {
        RequestManager.cancelAll(tag);
    }

    /**
     * The listener goes in the message's tag slot and otherTag in its extras, which is where
     * onMessageFinish reads them back.
     */
    private static void sendMessage(int message, Object otherTag, DownloadListener listener) {
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, null, listener, MESSAGE_LISTENER,
                message, otherTag), 1118481);
    }

    static class DownloadMessageListener implements MessageHandler.MessageInfo.OnMessageListener {
        @Override
        public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int message, int otherMessage) {
            DownloadListener downloadListener = (DownloadListener) messageInfo.getTag();
            // An empty extras array yields a null otherTag.
            Object otherTag = UltimateUtils.isArrayEmpty(messageInfo.getExtra()) ? null : messageInfo.getExtra()[0];

            // Unknown codes fall through with no callback.
            switch (message) {
                case DOWNLOAD_START:
                    downloadListener.onDownloadStart(otherTag);
                    break;
                case DOWNLOAD_LOADING:
                    downloadListener.onDownloadProgress(otherTag);
                    break;
                case DOWNLOAD_FINISH:
                    downloadListener.onDownloadFinish(otherTag);
                    break;
                case DOWNLOAD_FAIL:
                    downloadListener.onDownloadFail(otherTag);
                    break;
            }
        }
    }

    public interface DownloadListener {

        void onDownloadStart(Object otherTag);

        void onDownloadProgress(Object otherTag);

        void onDownloadFinish(Object otherTag);

        void onDownloadFail(Object otherTag);

    }

    static class DownloadRequest extends Request<File> {

        private final String mPath;
        private final Object mTag;
        private final DownloadListener mListener;

        public DownloadRequest(int requestMethod, String url, String savePath,
                               DownloadListener listener, Object otherTag) {
            super(requestMethod, url, new DownloadError(listener, otherTag));

            mPath = savePath;
            mListener = listener;
            mTag = otherTag;
        }

        @Override
        protected Response<File> parseNetworkResponse(NetworkResponse response) {
            // The whole body is already in memory in response.data; the loop only copies it to the
            // file in 1 MiB slices.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.data);
            File closeFile = new File(mPath);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(closeFile);
                byte[] buf = new byte[1024 * 1024];
                int len;
                // One progress code is posted per slice, before that slice is written, and it
                // carries no byte count; a 2.5 MiB body gives reads of 1048576, 1048576 and 524288
                // bytes, so three progress callbacks.
                while ((len = inputStream.read(buf)) != -1) {
                    sendMessage(DOWNLOAD_LOADING, mTag, mListener);
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning an error response sends the failure to DownloadError instead of
                // deliverResponse, so the listener gets the fail code rather than finish.
                return Response.error(new NetworkError(e));
            } finally {
                IOUtil.closeStream(inputStream);
                IOUtil.closeStream(fileOutputStream);
            }
            return Response.success(closeFile, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(File response) {
            // The File itself is not passed on; callers already know the path they supplied.
            sendMessage(DOWNLOAD_FINISH, mTag, mListener);
        }
    }

    static class DownloadError implements Response.ErrorListener {

        private final DownloadListener mListener;
        private final Object mTag;

        public DownloadError(DownloadListener mListener, Object mTag) {
            this.mListener = mListener;
            this.mTag = mTag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Volley routes both network failures and the IOException result from
            // parseNetworkResponse here.
            Log.d("zip_download_fail", error.toString());
            sendMessage(DOWNLOAD_FAIL, mTag, mListener);
        }
    }
}
