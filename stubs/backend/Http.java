/*
 * Part of the backend stand-in for the app's server: one parsed request (query string,
 * x-www-form-urlencoded, multipart/form-data with file parts, or a JSON body), the raw reply type
 * and the business failure that handlers throw.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns each HttpExchange into a Req that holds a list of strings per key: query pairs come first,
 * then the body is read as multipart, JSON or form text depending on Content-Type, and file parts
 * are kept apart in files. Handlers read values through get, integer, id, tail and indexed, and
 * end a call by throwing Fail.
 */
final class Http {
    private Http() {
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String name, type;
        final byte[] data;

        Part(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    /** A reply that is not an envelope (static files, images, the zip). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Ends a call with an envelope carrying this code (401, 500 …) and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(String message) {
        return new Fail(500, message);
    }

    static final class Req {
        final String path, origin;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String path, String origin) {
            this.path = path;
            this.origin = origin;
        }

        void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        /** The first value sent under key; "" when absent (the app drops empty params). */
        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        int integer(String key, int def) {
            try {
                return has(key) ? (int) Double.parseDouble(get(key)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** An id param that must be a number, else a 500 with message. */
        int id(String key, String message) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                throw fail(message);
            }
        }

        /** The numeric path segment after prefix, e.g. "/scene/index/" + "12" → 12. */
        int tail(String prefix) {
            String rest = path.substring(prefix.length());
            int slash = rest.indexOf('/');
            try {
                return Integer.parseInt(slash < 0 ? rest : rest.substring(0, slash));
            } catch (NumberFormatException e) {
                throw fail("参数错误");
            }
        }

        /** The path segment after the numeric one, e.g. "/ticket/index/1/2024-05-01" → the date. */
        String tail2(String prefix) {
            String rest = path.substring(prefix.length());
            int slash = rest.indexOf('/');
            return slash < 0 ? "" : rest.substring(slash + 1);
        }

        /** The session token: "token", else "sess_id" (body or query). */
        String token() {
            String t = get("token");
            return t.isEmpty() ? get("sess_id") : t;
        }

        /**
         * Groups keys like ticket[0][biz_ticket_id] by index: "ticket" → {0:{biz_ticket_id:…},
         * 1:{…}}, ordered by index.
         */
        Map<Integer, Map<String, String>> indexed(String prefix) {
            Map<Integer, Map<String, String>> out = new TreeMap<>();
            String head = prefix + "[";
            for (String key : params.keySet()) {
                if (!key.startsWith(head)) continue;
                int close = key.indexOf(']', head.length());
                if (close < 0 || key.length() < close + 3 || key.charAt(close + 1) != '[') continue;
                try {
                    int index = Integer.parseInt(key.substring(head.length(), close));
                    String field = key.substring(close + 2, key.length() - 1);
                    out.computeIfAbsent(index, i -> new LinkedHashMap<>()).put(field, get(key));
                } catch (NumberFormatException ignored) {
                    // not an indexed key
                }
            }
            return out;
        }

        /** Turns a URL on this server into its path, so stored links follow the host used later. */
        String rel(String url) {
            if (url == null) return "";
            if (url.startsWith(origin + "/")) return url.substring(origin.length());
            int scheme = url.indexOf("://");
            if (scheme > 0) {
                int slash = url.indexOf('/', scheme + 3);
                String path = slash < 0 ? "/" : url.substring(slash);
                if (path.startsWith("/upload/") || path.startsWith("/static/")) return path;
            }
            return url;
        }
    }

    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort();
        }
        // The origin always gets the http scheme, whatever the connection uses, and runs of
        // slashes in the path are collapsed before the path is stored.
        Req r = new Req(ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/"), "http://" + host);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(r, query);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return r;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            multipart(r, body, boundary(type));
        } else if (lower.contains("json")) {
            json(r, new String(body, StandardCharsets.UTF_8));
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    /** k=v pairs split on & (and on a second ?, which Volley GETs produce). */
    static void form(Req r, String text) {
        // Unlike standard x-www-form-urlencoded parsing, a '?' inside the text also separates
        // pairs here.
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void json(Req r, String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                JsonElement v = en.getValue();
                r.add(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
            }
        } catch (RuntimeException ignored) {
            // not JSON after all: no params
        }
    }

    private static String boundary(String type) {
        for (String piece : type.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        if (boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLine(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            part(r, body, start, end);
            pos = next;
        }
    }

    private static void part(Req r, byte[] body, int start, int end) {
        Map<String, String> headers = new LinkedHashMap<>();
        int p = start;
        while (p < end) {
            int eol = lineEnd(body, p, end);
            String line = new String(body, p, eol - p, StandardCharsets.UTF_8);
            p = skipLine(body, eol);
            if (line.isEmpty()) break;
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String disposition = headers.getOrDefault("content-disposition", "");
        String name = attribute(disposition, "name");
        String filename = attribute(disposition, "filename");
        if (name == null) return;
        byte[] data = java.util.Arrays.copyOfRange(body, Math.min(p, end), end);
        if (filename != null) {
            r.files.add(new Part(name, headers.getOrDefault("content-type", "application/octet-stream"), data));
        } else {
            r.add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int lineEnd(byte[] b, int from, int limit) {
        for (int i = from; i < limit; i++) {
            if (b[i] == '\n') return i > from && b[i - 1] == '\r' ? i - 1 : i;
        }
        return limit;
    }

    private static int skipLine(byte[] b, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == '\n') return i + 1;
        }
        return b.length;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
