/*
 * Part of the backend stand-in: travel content — strategies (/tips/*), shared posts (/tweet/*),
 * users' travel notes (/notes/*), traffic guide, the old travel home and venue pages.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Envelope.obj;

final class TravelApi {
    private TravelApi() {
    }

    static void register(BackendServer.Router r) {
        r.exact("/tips/index", q -> {
            Store.optional(q);
            return Envelope.page(tips(q.integer("scene_basic_id", 0)), q);
        });
        r.exact("/tips/detail", TravelApi::tip);
        r.exact("/tweet/index", q -> Envelope.page(tweets(Store.optional(q), false), q));
        r.exact("/tweet/mine", q -> Envelope.page(tweets(Store.account(q), true), q));
        r.exact("/tweet/add", TravelApi::addTweet);
        r.exact("/tweet/delete", q -> deletePost(q, Store.tweets, "travel_tweet_id"));
        r.exact("/notes/index", q -> {
            Store.optional(q);
            return Envelope.page(notes(null, q.integer("scene_basic_id", 0)), q);
        });
        r.exact("/notes/mine", q -> Envelope.page(notes(Store.account(q), 0), q));
        r.exact("/notes/detail", TravelApi::note);
        r.exact("/notes/add", TravelApi::addNote);
        r.exact("/notes/delete", q -> deletePost(q, Store.notes, "travel_notes_id"));
        r.exact("/notes/scene", q -> obj("list", scenes()));
        r.exact("/traffic/index", q -> traffic());
        r.exact("/travel/index", q -> travelHome());
        r.exact("/home/travel/index/stadium", TravelApi::stadium);
    }

    private static List<Map<String, Object>> tips(int sceneId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : Seed.list("tips")) {
            if (sceneId != 0 && Seed.i(t, "scene_id", 0) != sceneId) continue;
            out.add(obj("travel_notes_id", Seed.i(t, "id", 0), "title", Seed.s(t, "title"), "subtitle", Seed.s(t, "subtitle"),
                    "image", Seed.img(Seed.s(t, "image")), "create_time", Store.ago(Seed.i(t, "days_ago", 1)),
                    "member_profile_image", Seed.img(Seed.s(t, "avatar")), "member_nickname", Seed.s(t, "nickname"),
                    "user_id", 0, "type", 2));
        }
        out.sort(Envelope.NEWEST);
        return out;
    }

    private static Object tip(Http.Req q) {
        JsonObject t = Seed.find("tips", q.integer("travel_notes_id", q.integer("id", 0)));
        if (t == null) throw Http.fail("攻略不存在");
        return obj("title", Seed.s(t, "title"), "content", Seed.s(t, "content"));
    }

    static String nick(Store.Account a) {
        return a.nickname.isEmpty() ? "游客" + a.phone.substring(Math.max(0, a.phone.length() - 4)) : a.nickname;
    }

    private static List<Map<String, Object>> tweets(Store.Account me, boolean mineOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Post p : Store.tweets.values()) {
            boolean own = me != null && p.accountId == me.id;
            if (mineOnly && !own) continue;
            out.add(0, obj("travel_tweet_id", p.id, "is_delete", own ? 1 : 0, "user_id", p.accountId, "member_nickname", p.nickname,
                    "member_profile_image", p.avatar, "images", new ArrayList<>(p.images), "content", p.text, "text", p.text,
                    "create_time", p.created));
        }
        out.sort(Envelope.NEWEST);
        return out;
    }

    /** A new post of account a, under its name and avatar. */
    private static Store.Post post(Store.Account a) {
        Store.Post p = new Store.Post();
        p.id = Store.id();
        p.accountId = a.id;
        p.nickname = nick(a);
        p.avatar = a.avatar;
        return p;
    }

    private static Object addTweet(Http.Req q) {
        Store.Account a = Store.account(q);
        List<String> images = new ArrayList<>();
        for (String x : indexedValues(q, "images")) images.add(q.rel(x));
        if (q.get("text").isEmpty() && images.isEmpty()) throw Http.fail("请输入内容或选择图片");
        Store.Post p = post(a);
        p.text = q.get("text");
        p.created = Store.now();
        p.images.addAll(images);
        Store.tweets.put(p.id, p);
        return obj("travel_tweet_id", p.id);
    }

    /** Non-empty values of keys like images[0], images[1], in index order. */
    private static List<String> indexedValues(Http.Req q, String name) {
        List<String> out = new ArrayList<>();
        java.util.TreeMap<Integer, String> sorted = new java.util.TreeMap<>();
        for (String k : q.params.keySet()) {
            if (!k.startsWith(name + "[") || !k.endsWith("]")) continue;
            try {
                sorted.put(Integer.parseInt(k.substring(name.length() + 1, k.length() - 1)), q.get(k));
            } catch (NumberFormatException ignored) {
                // not an indexed key
            }
        }
        for (String v : sorted.values()) if (!v.isEmpty()) out.add(v);
        return out;
    }

    private static Object deletePost(Http.Req q, Map<Integer, Store.Post> store, String key) {
        Store.Account a = Store.account(q);
        Store.Post p = store.get(q.integer(key, 0));
        if (p == null) throw Http.fail("内容不存在");
        if (p.accountId != a.id) throw Http.fail("只能删除自己发布的内容");
        store.remove(p.id);
        return obj(key, p.id);
    }

    private static List<Map<String, Object>> notes(Store.Account owner, int sceneId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Post p : Store.notes.values()) {
            if (owner != null && p.accountId != owner.id) continue;
            if (sceneId != 0 && !p.scenes.contains(sceneId)) continue;
            out.add(0, obj("travel_notes_id", p.id, "title", p.title, "image", p.image, "user_id", p.accountId,
                    "member_nickname", p.nickname, "member_profile_image", p.avatar, "create_time", p.created, "type", 1));
        }
        out.sort(Envelope.NEWEST);
        return out;
    }

    private static Object note(Http.Req q) {
        Store.Post p = Store.notes.get(q.integer("travel_notes_id", q.integer("id", 0)));
        if (p == null) throw Http.fail("游记不存在");
        return obj("title", p.title, "content", p.text);
    }

    private static Object addNote(Http.Req q) {
        Store.Account a = Store.account(q);
        if (q.get("title").isEmpty()) throw Http.fail("请输入标题");
        if (q.get("content").isEmpty()) throw Http.fail("请输入内容");
        Store.Post p = post(a);
        p.title = q.get("title");
        p.text = q.get("content");
        p.image = q.rel(q.get("image"));
        p.created = Store.now();
        for (String x : indexedValues(q, "supplier_scene_id")) {
            try {
                p.scenes.add(Integer.parseInt(x));
            } catch (NumberFormatException ignored) {
                // not a scene id
            }
        }
        if (q.has("supplier_scene_id")) p.scenes.add(q.integer("supplier_scene_id", 0));
        Store.notes.put(p.id, p);
        return obj("travel_notes_id", p.id);
    }

    private static List<Object> scenes() {
        List<Object> out = new ArrayList<>();
        for (JsonObject s : Seed.list("scenes")) {
            int id = Seed.i(s, "id", 0);
            out.add(obj("scene_name", Seed.s(s, "name"), "supplier_scene_id", id, "scene_image", Seed.img(Seed.s(s, "list_image")),
                    "stadium_people", CatalogApi.ratings(id, 0).size()));
        }
        return out;
    }

    private static List<Object> adRows(List<JsonObject> ads) {
        List<Object> out = new ArrayList<>();
        for (JsonObject a : ads) out.add(obj("path", Seed.img(Seed.s(a, "image")), "url", Seed.s(a, "url")));
        return out;
    }

    private static Object traffic() {
        JsonObject t = Seed.obj("traffic");
        List<Object> list = new ArrayList<>();
        for (JsonObject x : Seed.objs(t, "list")) {
            list.add(obj("travel_traffic_id", Seed.i(x, "id", 0), "title", Seed.s(x, "title"), "content", Seed.s(x, "content"),
                    "icon", Seed.s(x, "icon")));
        }
        JsonObject addr = Seed.obj(t, "address");
        return obj("list", list, "ad", adRows(Seed.objs(t, "ads")),
                "address", obj("info", Seed.s(addr, "info"), "lon", Seed.s(addr, "lon"), "lat", Seed.s(addr, "lat")),
                "ad_video", Seed.img(Seed.s(t, "video")));
    }

    private static Object travelHome() {
        JsonObject t = Seed.obj("traffic");
        List<Object> tipsAndNotes = new ArrayList<>(tips(0));
        tipsAndNotes.addAll(notes(null, 0));
        return obj("ad", adRows(Seed.objs(t, "ads")), "scene", scenes(), "note_tip", tipsAndNotes,
                "ad_video_image", Seed.img(Seed.s(t, "video_image")), "ad_video", Seed.img(Seed.s(t, "video")));
    }

    /** "yyyy-MM-dd HH:mm:ss" as Unix seconds (the old venue page formats add_time from seconds). */
    private static long seconds(Object time) {
        return java.time.LocalDateTime.parse(String.valueOf(time), Store.TIME).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private static Object stadium(Http.Req q) {
        JsonObject s = CatalogApi.place("scenes", q.integer("stadium_id", 0));
        int id = Seed.i(s, "id", 0);
        List<Object> notes = new ArrayList<>(), tips = new ArrayList<>();
        for (Map<String, Object> n : notes(null, id)) {
            notes.add(obj("id", n.get("travel_notes_id"), "title", n.get("title"), "image", n.get("image"), "user_id", n.get("user_id"),
                    "nickname", n.get("member_nickname"), "head", n.get("member_profile_image"), "add_time", seconds(n.get("create_time"))));
        }
        for (Map<String, Object> t : tips(id)) {
            tips.add(obj("id", t.get("travel_notes_id"), "title", t.get("title"), "image", t.get("image"), "add_time", seconds(t.get("create_time"))));
        }
        return obj("stadium", obj("shop_id", id, "stadium_name", Seed.s(s, "name"), "stadium_image", Seed.img(Seed.s(s, "list_image")),
                "stadium_people", CatalogApi.ratings(id, 0).size(), "stadium_notes", notes.size(), "stadium_tips", tips.size(),
                "stadium_image_number", Seed.strings(s, "album").size(), "stadium_introduction", Seed.s(s, "intro")),
                "notes", notes, "tips", tips);
    }
}
