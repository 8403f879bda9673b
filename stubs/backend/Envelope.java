/*
 * Part of the backend stand-in: the {"code","message","data"} reply the app parses, paging
 * {page,list,total}, small map builders, and turning server paths (/static/…, /upload/…) into
 * absolute URLs on the origin the request came in on.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Envelope {
    static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    private Envelope() {
    }

    static Http.Reply ok(Object data, String origin) {
        Map<String, Object> body = obj("code", 200, "message", "success", "data", data == null ? "" : absolute(data, origin));
        return Http.Reply.text(200, JSON, GSON.toJson(body));
    }

    static Http.Reply error(int code, String message) {
        Map<String, Object> body = obj("code", code, "message", message == null ? "error" : message, "data", "");
        return Http.Reply.text(200, JSON, GSON.toJson(body));
    }

    /** One page of rows: page from the request (1 when absent), PAGE_SIZE rows. */
    static Map<String, Object> page(List<?> rows, Http.Req r) {
        int page = Math.max(1, r.integer("page", 1));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return obj("page", page, "list", new ArrayList<>(rows.subList(from, to)), "total", rows.size());
    }

    /** Rows by their create_time ("yyyy-MM-dd HH:mm:ss"), newest first. */
    static final Comparator<Map<String, Object>> NEWEST = (a, b) -> String.valueOf(b.get("create_time")).compareTo(String.valueOf(a.get("create_time")));

    /** An insertion-ordered map from alternating keys and values. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static boolean isServerPath(String s) {
        return s.startsWith("/static/") || s.startsWith("/upload/") || s.startsWith("/privacy/");
    }

    /** Copies maps and lists, prefixing every server path string with origin. */
    static Object absolute(Object v, String origin) {
        if (v instanceof String) {
            String s = (String) v;
            return isServerPath(s) ? origin + s : s;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), absolute(e.getValue(), origin));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(absolute(o, origin));
            return l;
        }
        return v;
    }
}
