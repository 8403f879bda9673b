/*
 * Part of the backend stand-in for the app's server (API, static files and pages on one loopback
 * origin). Tests call start(0) / stop() in-process; main runs it as its own process:
 * {@code java -cp <classes>:<gson> backend.BackendServer [port]} (port 8080 when absent).
 * Each domain registers its paths in its own *Api class; routes match exactly, else by the
 * longest prefix (for paths carrying ids, e.g. /scene/index/12).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static HttpServer server;
    private static ExecutorService pool;
    private static final Router ROUTER = new Router();

    static {
        AppApi.register(ROUTER);
        AccountApi.register(ROUTER);
        CatalogApi.register(ROUTER);
        CartApi.register(ROUTER);
        OrderApi.register(ROUTER);
        PersonApi.register(ROUTER);
        TravelApi.register(ROUTER);
    }

    private BackendServer() {
    }

    /** A handler answers the envelope's data (or an Http.Reply), or throws Http.Fail. */
    interface Handler {
        Object handle(Http.Req r);
    }

    static final class Router {
        private final Map<String, Handler> exact = new HashMap<>();
        private final List<Map.Entry<String, Handler>> prefixes = new ArrayList<>();

        void exact(String path, Handler h) {
            exact.put(path, h);
        }

        void prefix(String path, Handler h) {
            prefixes.add(Map.entry(path, h));
            prefixes.sort((a, b) -> b.getKey().length() - a.getKey().length());
        }

        Handler find(String path) {
            Handler h = exact.get(path);
            if (h != null) return h;
            for (Map.Entry<String, Handler> e : prefixes) if (path.startsWith(e.getKey())) return e.getValue();
            return null;
        }
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the port; if running, returns its port. */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            StaticFiles.build();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            pool = Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", BackendServer::exchange);
            s.start();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Store.echoCodes = true;
        int bound = start(port);
        System.out.println("Backend stand-in running at http://127.0.0.1:" + bound);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Http.Reply reply;
        try {
            if ("OPTIONS".equals(ex.getRequestMethod())) {
                reply = new Http.Reply(204, "text/plain", new byte[0]);
            } else {
                reply = answer(Http.parse(ex));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Envelope.error(500, "服务器错误：" + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().set("Access-Control-Allow-Headers", "*");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean empty = reply.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Http.Reply answer(Http.Req r) {
        if (StaticFiles.owns(r.path)) return StaticFiles.serve(r);
        Handler h = ROUTER.find(r.path);
        if (h == null) return Http.Reply.text(404, Envelope.JSON, Envelope.GSON.toJson(Envelope.obj("code", 404, "message", "接口不存在：" + r.path, "data", "")));
        try {
            Object data;
            synchronized (Store.class) {
                data = h.handle(r);
            }
            return data instanceof Http.Reply ? (Http.Reply) data : Envelope.ok(data, r.origin);
        } catch (Http.Fail f) {
            return Envelope.error(f.code, f.getMessage());
        }
    }
}
