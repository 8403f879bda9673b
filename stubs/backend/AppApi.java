/*
 * Part of the backend stand-in: the launch chain and app-wide texts — privacy version, guide
 * images, app update check, launch ads, purchase/registration agreement, about, and the old native
 * home (/main/index_v2).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Envelope.obj;

final class AppApi {
    private AppApi() {
    }

    static void register(BackendServer.Router r) {
        r.exact("/main/privacy_check", AppApi::privacyCheck);
        r.exact("/system/get_guide_images", q -> Seed.imgs(Seed.root(), "guide_images"));
        r.exact("/api/appUpdate", AppApi::appUpdate);
        r.exact("/api/ad", AppApi::ads);
        r.exact("/system/agreement", q -> text(Seed.obj("agreement")));
        r.exact("/system/about", AppApi::about);
        r.exact("/main/index_v2", AppApi::home);
    }

    private static Object privacyCheck(Http.Req q) {
        if (Store.privacyCheckDown) throw Http.fail("服务器繁忙，请稍后再试");
        return obj("version", Seed.s(Seed.obj("privacy"), "version"), "url", "/privacy/privacy.html");
    }

    /** Dotted numeric versions: -1, 0 or 1. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int number(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static Object appUpdate(Http.Req q) {
        JsonObject app = Seed.obj("app");
        String latest = Seed.s(app, "version"), mine = q.get("version");
        boolean older = !mine.isEmpty() && compare(mine, latest) < 0;
        boolean force = older && compare(mine, Seed.s(app, "min_version")) < 0;
        return obj("version", latest, "is_force", force ? 1 : 0, "is_update", older ? 1 : 0,
                "message", older ? Seed.s(app, "message") : "已是最新版本", "type", q.get("type"));
    }

    private static Object ads(Http.Req q) {
        List<Object> list = new ArrayList<>();
        String type = q.has("ad_type") ? q.get("ad_type") : "1";
        for (JsonObject a : Seed.list("ads")) {
            if (!Seed.s(a, "ad_type").equals(type)) continue;
            list.add(obj("ad_type", Seed.i(a, "ad_type", 1), "ad_img", Seed.img(Seed.s(a, "image")), "ad_url", Seed.s(a, "url"),
                    "ad_stime", Store.today.plusDays(Seed.i(a, "start_day", 0)).atStartOfDay().format(Store.TIME),
                    "ad_etime", Store.today.plusDays(Seed.i(a, "end_day", 30)).atTime(23, 59, 59).format(Store.TIME),
                    "ad_title", Seed.s(a, "title")));
        }
        return obj("total", list.size(), "list", list);
    }

    static Map<String, Object> text(JsonObject o) {
        return obj("title", Seed.s(o, "title"), "content", Seed.s(o, "content"));
    }

    private static Object about(Http.Req q) {
        Map<String, Object> m = text(Seed.obj("about"));
        m.put("content", m.get("content") + "<p>当前版本：" + Seed.s(Seed.obj("app"), "version") + "</p>");
        return m;
    }

    private static Object home(Http.Req q) {
        Store.optional(q);
        List<Object> plates = new ArrayList<>();
        for (JsonObject p : Seed.list("plates")) {
            List<Object> details = new ArrayList<>();
            for (JsonObject d : Seed.objs(p, "details")) {
                details.add(obj("title", Seed.s(d, "title"), "icon", Seed.img(Seed.s(d, "icon")), "go_url", Seed.s(d, "go_url"),
                        "video", Seed.s(d, "video")));
            }
            plates.add(obj("codee", Seed.s(p, "codee"), "title", Seed.s(p, "title"), "display_type", Seed.i(p, "display_type", 1),
                    "display_num", Seed.i(p, "display_num", details.size()), "icon", Seed.img(Seed.s(p, "icon")),
                    "details", details, "show_notice", Seed.i(p, "show_notice", 0), "color", Seed.s(p, "color")));
        }
        List<Object> notices = new ArrayList<>();
        for (JsonObject n : Seed.list("notices")) {
            notices.add(obj("app_notify_id", Seed.i(n, "id", 0), "notify_title", Seed.s(n, "title"),
                    "url", "FeiMa://push/NotifyVC?key=" + Seed.i(n, "id", 0)));
        }
        return obj("plates", plates, "notices", notices);
    }
}
