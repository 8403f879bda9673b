/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver.Server), not served in a matching version: a small HTTP/1.1
 * server on background threads (java.net.ServerSocket) that answers GET/HEAD with the files of a WebSite, passes
 * each answer through the Filter, and reports onStarted/onStopped/onError to the listener on the main thread.
 * Each connection answers one request ("Connection: close"). With no address given it binds to loopback only.
 */
package com.yanzhenjie.andserver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yanzhenjie.andserver.filter.Filter;
import com.yanzhenjie.andserver.website.WebSite;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Server {

    private static final String TAG = "AndServer";
    private static final int MAX_LINE = 8192;

    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put("html", "text/html; charset=utf-8");
        CONTENT_TYPES.put("htm", "text/html; charset=utf-8");
        CONTENT_TYPES.put("js", "application/javascript; charset=utf-8");
        CONTENT_TYPES.put("css", "text/css; charset=utf-8");
        CONTENT_TYPES.put("json", "application/json; charset=utf-8");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("xml", "text/xml; charset=utf-8");
        CONTENT_TYPES.put("svg", "image/svg+xml");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("webp", "image/webp");
        CONTENT_TYPES.put("ico", "image/x-icon");
        CONTENT_TYPES.put("ttf", "font/ttf");
        CONTENT_TYPES.put("woff", "font/woff");
        CONTENT_TYPES.put("woff2", "font/woff2");
        CONTENT_TYPES.put("mp3", "audio/mpeg");
        CONTENT_TYPES.put("mp4", "video/mp4");
    }

    /** Told of the server's state, on the main thread. */
    public interface ServerListener {

        void onStarted();

        void onStopped();

        void onError(Exception e);
    }

    /**
     * This builder takes no request handlers, so only the WebSite's files can be answered, whereas
     * the AndServer 1.x builder also registers handlers for dynamic paths.
     */
    public static final class Builder {

        private InetAddress mInetAddress;
        private int mPort;
        private int mTimeoutMillis;
        private WebSite mWebSite;
        private Filter mFilter;
        private ServerListener mListener;

        Builder() {
        }

        public Builder inetAddress(InetAddress inetAddress) {
            this.mInetAddress = inetAddress;
            return this;
        }

        public Builder port(int port) {
            this.mPort = port;
            return this;
        }

        /** The socket read timeout of each connection. */
        public Builder timeout(int timeout, TimeUnit timeUnit) {
            this.mTimeoutMillis = (int) timeUnit.toMillis(timeout);
            return this;
        }

        public Builder website(WebSite webSite) {
            this.mWebSite = webSite;
            return this;
        }

        public Builder filter(Filter filter) {
            this.mFilter = filter;
            return this;
        }

        public Builder listener(ServerListener listener) {
            this.mListener = listener;
            return this;
        }

        public Server build() {
            return new Server(this);
        }
    }

    private final InetAddress mInetAddress;
    private final int mPort;
    private final int mTimeoutMillis;
    private final WebSite mWebSite;
    private final Filter mFilter;
    private final ServerListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mRunning;
    private Thread mAcceptThread;
    private ServerSocket mServerSocket;
    private boolean mStopRequested;

    private Server(Builder builder) {
        this.mInetAddress = builder.mInetAddress != null ? builder.mInetAddress : InetAddress.getLoopbackAddress();
        this.mPort = builder.mPort;
        this.mTimeoutMillis = builder.mTimeoutMillis;
        this.mWebSite = builder.mWebSite;
        this.mFilter = builder.mFilter;
        this.mListener = builder.mListener;
    }

    /** The address the server listens on. */
    public InetAddress getInetAddress() {
        return mInetAddress;
    }

    /** Whether the server is bound and accepting connections. */
    public boolean isRunning() {
        return mRunning;
    }

    /** Binds and starts serving in the background; reports onStarted, or onError when binding fails. */
    public synchronized void startup() {
        if (mAcceptThread != null) {
            return;
        }
        mStopRequested = false;
        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "AndServer-" + mPort);
        mAcceptThread.start();
    }

    /** Stops accepting connections; onStopped follows. */
    public synchronized void shutdown() {
        mStopRequested = true;
        if (mServerSocket != null) {
            closeQuietly(mServerSocket);
        }
    }

    private void serve() {
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(mInetAddress, mPort));
        } catch (final IOException e) {
            synchronized (this) {
                mAcceptThread = null;
            }
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(e);
                }
            });
            return;
        }

        ExecutorService workers = Executors.newCachedThreadPool();
        synchronized (this) {
            mServerSocket = serverSocket;
            mRunning = true;
            if (mStopRequested) {
                closeQuietly(serverSocket);
            }
        }
        report(new Runnable() {
            @Override
            public void run() {
                mListener.onStarted();
            }
        });

        IOException failure = null;
        try {
            while (true) {
                final Socket client = serverSocket.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                });
            }
        } catch (IOException e) {
            failure = e;
        }

        boolean requested;
        synchronized (this) {
            requested = mStopRequested;
            mRunning = false;
            mServerSocket = null;
            mAcceptThread = null;
        }
        closeQuietly(serverSocket);
        workers.shutdown();
        if (!requested) {
            final IOException error = failure;
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }
        report(new Runnable() {
            @Override
            public void run() {
                mListener.onStopped();
            }
        });
    }

    private void report(Runnable call) {
        if (mListener != null) {
            mMainHandler.post(call);
        }
    }

    private void handle(Socket client) {
        try {
            client.setSoTimeout(mTimeoutMillis);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());

            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> requestHeaders = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    requestHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }

            String[] parts = requestLine.split(" ");
            if (line == null || parts.length != 3 || !parts[2].startsWith("HTTP/")) {
                sendText(out, 400, "Bad Request", false);
                return;
            }
            boolean head = parts[0].equals("HEAD");
            // Every method other than GET or HEAD gets 405 with an Allow header here, whereas in
            // AndServer 1.x a registered request handler can also answer other methods such as
            // POST.
            if (!head && !parts[0].equals("GET")) {
                sendText(out, 405, "Method Not Allowed", false);
                return;
            }
            String path;
            try {
                path = new URI(parts[1]).getPath();
            } catch (URISyntaxException e) {
                sendText(out, 400, "Bad Request", head);
                return;
            }

            String sitePath = (mWebSite == null || path == null) ? null : mWebSite.resolve(path);
            if (sitePath == null) {
                sendText(out, 404, "Not Found", head);
                return;
            }
            byte[] body;
            try (InputStream file = mWebSite.open(sitePath)) {
                body = readAll(file);
            }

            Map<String, String> responseHeaders = new LinkedHashMap<>();
            responseHeaders.put("Content-Type", contentType(sitePath));
            int status = 200;
            if (mFilter != null) {
                status = mFilter.doFilter(requestHeaders, body, responseHeaders);
            }
            send(out, status, responseHeaders, status == 200 ? body : null, head);
        } catch (IOException e) {
            Log.w(TAG, "connection failed: " + e);
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // closing a broken connection
            }
        }
    }

    private static void sendText(OutputStream out, int status, String text, boolean head) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        if (status == 405) {
            headers.put("Allow", "GET, HEAD");
        }
        send(out, status, headers, (status + " " + text).getBytes(StandardCharsets.UTF_8), head);
    }

    private static void send(OutputStream out, int status, Map<String, String> headers, byte[] body, boolean head)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (body != null) {
            sb.append("Content-Length: ").append(body.length).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null && !head) {
            out.write(body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 304:
                return "Not Modified";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return "Status";
        }
    }

    private static String contentType(String sitePath) {
        int slash = sitePath.lastIndexOf('/');
        int dot = sitePath.lastIndexOf('.');
        if (dot > slash) {
            String type = CONTENT_TYPES.get(sitePath.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    /** One header line without its CRLF; null at the end of the stream or for an over-long line. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, length, StandardCharsets.ISO_8859_1);
            }
            if (line.size() >= MAX_LINE) {
                return null;
            }
            line.write(b);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void closeQuietly(ServerSocket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
