/*
 * Part of the backend stand-in: the catalogue read from the seed — scenic spots, zones, tickets
 * (per-date units with stock, sessions with seats, closed / sold-out ones), hotels with rooms and
 * per-night prices, season tickets (/tickets/*), activity packages (/diy/*), comments, search.
 * Sellable units are addressed by biz_ticket_id: ticket id × 100 + day offset for dated tickets,
 * session id × 100 + seat number for seats, and the room id itself for rooms.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Envelope.obj;

final class CatalogApi {
    private CatalogApi() {
    }

    static void register(BackendServer.Router r) {
        r.prefix("/scene/index_v2/", q -> scene(q.tail("/scene/index_v2/")));
        r.prefix("/scene/index/", q -> scene(q.tail("/scene/index/")));
        r.prefix("/scene/detail/", q -> detail(place("scenes", q.tail("/scene/detail/"))));
        r.prefix("/scene/comments/", q -> comments(q.tail("/scene/comments/"), 0, q));
        r.prefix("/scene/files/", q -> Seed.imgs(place("scenes", q.tail("/scene/files/")), "album"));
        r.exact("/scene/files", q -> Seed.imgs(place("scenes", q.id("supplier_scene_id", "参数错误")), "album"));
        r.prefix("/zone/index/", q -> zone(q.tail("/zone/index/")));
        r.prefix("/zone/detail/", q -> detail(place("zones", q.tail("/zone/detail/"))));
        r.prefix("/zone/comments/", q -> comments(0, q.tail("/zone/comments/"), q));
        r.prefix("/ticket/index_v2_20190221/", q -> ticketList(q.tail("/ticket/index_v2_20190221/"), 0, ""));
        r.prefix("/ticket/index/", q -> datedList(q.tail("/ticket/index/"), q.tail2("/ticket/index/")));
        r.prefix("/ticket/zone_ticket_list/", q -> ticketList(0, q.tail("/ticket/zone_ticket_list/"), q.tail2("/ticket/zone_ticket_list/")));
        r.exact("/ticket/detail", CatalogApi::ticketDetail);
        r.exact("/ticket/getDateSess", CatalogApi::dateSess);
        r.exact("/ticket/sess_detail", CatalogApi::sessDetail);
        r.exact("/ticket/site", CatalogApi::site);
        r.exact("/hotel/price", CatalogApi::hotelPrice);
        r.exact("/hotel/index", q -> hotels());
        r.exact("/api/hotelInfo", CatalogApi::hotelInfo);
        r.exact("/api/sceneInfo", q -> sceneInfo());
        r.exact("/tickets/index", q -> Envelope.page(packageRows(), q));
        r.exact("/tickets/detail", CatalogApi::packageDetail);
        r.exact("/tickets/getDateDetail", CatalogApi::packageDate);
        r.exact("/diy/index", q -> Envelope.page(diyRows(), q));
        r.exact("/diy/detail", CatalogApi::diyDetail);
        r.exact("/diy/ticket", CatalogApi::diyTicket);
        r.exact("/search/index", CatalogApi::search);
        r.exact("/home/goods/goods/index", q -> Envelope.page(goodsRows(), q));
        r.exact("/home/goods/goods/detail", CatalogApi::goodsDetail);
    }

    // ------------------------------------------------------------------ sellable units

    /** One sellable unit: a ticket on a date, a seat of a session, or a room for a stay. */
    static final class Unit {
        JsonObject ticket, session;
        int bizId, type;
        String date = "", start = "", end = "", seat = "";
        int nights = 1;
        BigDecimal price;
        int remain;
        boolean open = true;
        final List<String> stock = new ArrayList<>();
    }

    static int saleDays() {
        return Math.max(1, Seed.i(Seed.root(), "sale_days", 10));
    }

    static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            throw Http.fail("日期格式不正确");
        }
    }

    /** Day offset of date within the sale window, or a 500. */
    static int offset(String date) {
        long d = parseDate(date).toEpochDay() - Store.today.toEpochDay();
        if (d < 0 || d >= saleDays()) throw Http.fail("该日期暂无可售票");
        return (int) d;
    }

    static List<String> saleDates() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < saleDays(); i++) out.add(Store.today.plusDays(i).toString());
        return out;
    }

    static JsonObject ticket(int id) {
        JsonObject t = Seed.find("tickets", id);
        if (t == null) throw Http.fail("票种不存在");
        return t;
    }

    static int type(JsonObject ticket) {
        return Seed.i(ticket, "type", 1);
    }

    /** Resolves a biz_ticket_id (start/end for rooms) into a unit with price and stock left. */
    static Unit unit(int bizId, String start, String end) {
        Unit u = new Unit();
        u.bizId = bizId;
        JsonObject room = bizId < 1000 ? Seed.find("tickets", bizId) : null;
        if (room != null && type(room) == 3) {
            u.ticket = room;
            u.type = 3;
            LocalDate s = start.isEmpty() ? Store.today : parseDate(start);
            LocalDate e = end.isEmpty() ? s.plusDays(1) : parseDate(end);
            if (!e.isAfter(s)) throw Http.fail("离店日期须晚于入住日期");
            offset(s.toString());
            if (e.toEpochDay() - Store.today.toEpochDay() > saleDays()) throw Http.fail("该日期暂无可售房");
            u.start = s.toString();
            u.end = e.toString();
            u.date = u.start;
            u.nights = (int) (e.toEpochDay() - s.toEpochDay());
            u.price = BigDecimal.ZERO;
            u.remain = Integer.MAX_VALUE;
            for (LocalDate d = s; d.isBefore(e); d = d.plusDays(1)) {
                u.price = u.price.add(nightPrice(room, d));
                String key = "r:" + bizId + ":" + d;
                u.stock.add(key);
                u.remain = Math.min(u.remain, Math.max(0, Seed.i(room, "stock", 0) - Store.taken(key)));
            }
            u.open = !Seed.b(room, "closed");
            if (!u.open) u.remain = 0;
            return u;
        }
        int head = bizId / 100, tail = bizId % 100;
        JsonObject sess = Seed.find("sessions", head);
        if (sess != null) {
            sessionUnit(u, sess);
            int rows = Seed.i(sess, "rows", 0), cols = Seed.i(sess, "cols", 0);
            if (tail < 1 || tail > rows * cols) throw Http.fail("请选择座位");
            u.seat = seatName(tail, cols);
            u.stock.add("t:" + bizId);
            boolean sold = Seed.strings(sess, "sold").contains(u.seat) || Store.taken("t:" + bizId) > 0;
            u.remain = sold || !u.open ? 0 : 1;
            return u;
        }
        JsonObject t = Seed.find("tickets", head);
        if (t == null || type(t) != 1 || tail >= saleDays()) throw Http.fail("票种不存在或已过售票期");
        u.ticket = t;
        u.type = 1;
        u.date = Store.today.plusDays(tail).toString();
        u.price = dayPrice(t, Store.today.plusDays(tail));
        u.stock.add("t:" + bizId);
        u.open = !Seed.b(t, "closed");
        u.remain = u.open ? Math.max(0, Seed.i(t, "stock", 0) - Store.taken("t:" + bizId)) : 0;
        return u;
    }

    static int bizFor(JsonObject ticket, String date) {
        return Seed.i(ticket, "id", 0) * 100 + offset(date);
    }

    static String seatName(int number, int cols) {
        return ((number - 1) / cols + 1) + "排" + ((number - 1) % cols + 1) + "座";
    }

    static BigDecimal dayPrice(JsonObject t, LocalDate d) {
        boolean weekend = d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
        String wp = Seed.s(t, "weekend_price");
        return Http.money(weekend && !wp.isEmpty() ? wp : Seed.s(t, "price"));
    }

    /** A room's price for the night starting on d: date_prices by day offset, else Fri/Sat rate. */
    static BigDecimal nightPrice(JsonObject room, LocalDate d) {
        String special = Seed.s(Seed.obj(room, "date_prices"), String.valueOf(d.toEpochDay() - Store.today.toEpochDay()));
        if (!special.isEmpty()) return Http.money(special);
        boolean weekend = d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY;
        String wp = Seed.s(room, "weekend_price");
        return Http.money(weekend && !wp.isEmpty() ? wp : Seed.s(room, "price"));
    }

    static String checkStart(Unit u) {
        if (u.session != null) return u.date + " " + range(Seed.s(u.session, "check"), 0, "00:00") + ":00";
        return u.date + " " + range(Seed.s(u.ticket, "check"), 0, "00:00") + ":00";
    }

    static String checkEnd(Unit u) {
        if (u.session != null) return u.date + " " + range(Seed.s(u.session, "check"), 1, "23:59") + ":00";
        return (u.type == 3 ? u.end : u.date) + " " + range(Seed.s(u.ticket, "check"), 1, "23:59") + ":00";
    }

    static String range(String hhmm, int part, String def) {
        String[] p = hhmm.split("-");
        return p.length == 2 ? p[part].trim() : def;
    }

    /** The list row the native screens read (MuseumActivity, HotelDetailsActivity, SceneActivity …). */
    static Map<String, Object> row(Unit u) {
        JsonObject t = u.ticket;
        Map<String, Object> m = obj(
                "ticket_num", Seed.i(t, "min", 1),
                "supplier_ticket_id", Seed.i(t, "id", 0),
                "ticket_name", Seed.s(t, "name"),
                "biz_ticket_id", u.bizId,
                "ticket_sale_price", Http.money(u.price.toPlainString()).toPlainString(),
                "biz_sess_id", u.session == null ? 0 : Seed.i(u.session, "id", 0),
                "ticket_store_isopen", u.open ? 1 : 0,
                "ticket_big_num", Seed.i(t, "max", 20),
                "ticket_remain_num", u.remain,
                "ticket_image", Seed.img(Seed.s(t, "image")),
                "ticket_refund_intro", Seed.s(t, "refund_intro"),
                "ticket_buy_intro", Seed.s(t, "buy_intro"),
                "ticket_use_intro", Seed.s(t, "use_intro"),
                "is_single", 1,
                "supplier_base_id", 0,
                "id", Seed.i(t, "id", 0),
                "sess_memo", u.session == null ? "" : Seed.s(u.session, "name"),
                "ticket_type", u.type,
                "date", u.date,
                "ticket_check_stime", checkStart(u),
                "ticket_check_etime", checkEnd(u));
        if (u.type == 3) {
            m.put("start_date", u.start);
            m.put("end_date", u.end);
            m.put("breakfast", Seed.s(t, "breakfast"));
        }
        return m;
    }

    /** A session as a list row: its seats form the unit ids, the row itself is not sellable. */
    static Map<String, Object> sessionRow(JsonObject sess) {
        Unit u = new Unit();
        sessionUnit(u, sess);
        u.bizId = Seed.i(sess, "id", 0) * 100;
        u.remain = u.open ? freeSeats(sess) : 0;
        return row(u);
    }

    /** Fills u as a unit of session sess: its ticket, day, price (the session's, else the ticket's) and whether on sale. */
    private static void sessionUnit(Unit u, JsonObject sess) {
        u.session = sess;
        u.ticket = ticket(Seed.i(sess, "ticket_id", 0));
        u.type = 2;
        u.date = Store.today.plusDays(Seed.i(sess, "day", 0)).toString();
        u.price = Http.money(Seed.s(sess, "price").isEmpty() ? Seed.s(u.ticket, "price") : Seed.s(sess, "price"));
        u.open = !Seed.b(u.ticket, "closed");
    }

    static int freeSeats(JsonObject sess) {
        int free = 0, n = Seed.i(sess, "rows", 0) * Seed.i(sess, "cols", 0);
        for (int i = 1; i <= n; i++) if (unit(Seed.i(sess, "id", 0) * 100 + i, "", "").remain > 0) free++;
        return free;
    }

    // ------------------------------------------------------------------ scenes and zones

    static JsonObject place(String list, int id) {
        JsonObject o = Seed.find(list, id);
        if (o == null) throw Http.fail("scenes".equals(list) ? "景区不存在" : "分区不存在");
        return o;
    }

    private static Object scene(int id) {
        JsonObject s = place("scenes", id);
        Map<String, Object> m = placeFields(obj("supplier_scene_id", id), "scene_", s, ratings(id, 0).size());
        if ("hotel".equals(Seed.s(s, "type"))) {
            m.put("biz_hotel_id", id);
            m.put("hotel_phone", Seed.s(s, "phone"));
        }
        return m;
    }

    private static Object zone(int id) {
        JsonObject z = place("zones", id);
        return placeFields(obj("zone_id", id, "supplier_scene_id", Seed.i(z, "scene_id", 0)), "zone_", z, ratings(0, id).size());
    }

    /** Adds to m what a scene and a zone both show of place p, its keys starting with prefix; answers m. */
    private static Map<String, Object> placeFields(Map<String, Object> m, String prefix, JsonObject p, int ratingCount) {
        List<String> images = Seed.imgs(p, "images");
        m.put(prefix + "video_image", Seed.img(Seed.s(p, "video_image")));
        m.put(prefix + "video", Seed.img(Seed.s(p, "video")));
        m.put(prefix + "longitude", Seed.s(p, "lon"));
        m.put(prefix + "latitude", Seed.s(p, "lat"));
        m.put(prefix + "name", Seed.s(p, "name"));
        m.put(prefix + "address", Seed.s(p, "address"));
        m.put("shop_image_number", images.size());
        m.put(prefix + "image", images);
        m.put(prefix + "photo_album_count", Seed.strings(p, "album").size());
        m.put(prefix + "evaluate_num", ratingCount);
        m.put("date", saleDates());
        return m;
    }

    private static Object detail(JsonObject place) {
        return obj("title", Seed.s(place, "name"), "content", Seed.s(place, "intro"));
    }

    /** Ratings of a scene (sceneId) or a zone (zoneId), newest first. */
    static List<Map<String, Object>> ratings(int sceneId, int zoneId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Comment c : Store.comments) {
            if (sceneId != 0 && c.sceneId != sceneId || zoneId != 0 && c.zoneId != zoneId) continue;
            out.add(obj("member_nickname", c.nickname, "member_profile_image", c.avatar, "score", c.score,
                    "evaluate_text", c.text, "evaluate_images", new ArrayList<>(c.images), "create_time", c.created));
        }
        out.sort(Envelope.NEWEST);
        return out;
    }

    private static Object comments(int sceneId, int zoneId, Http.Req q) {
        if (sceneId != 0) place("scenes", sceneId);
        if (zoneId != 0) place("zones", zoneId);
        return Envelope.page(ratings(sceneId, zoneId), q);
    }

    // ------------------------------------------------------------------ ticket lists

    /** Tickets of a scene (or zone) for date ("" = first sale day): dated tickets, sessions, rooms. */
    private static Object ticketList(int sceneId, int zoneId, String date) {
        if (sceneId != 0) place("scenes", sceneId);
        JsonObject zone = zoneId != 0 ? place("zones", zoneId) : null;
        String day = date.isEmpty() ? Store.today.toString() : parseDate(date).toString();
        offset(day);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject t : Seed.list("tickets")) {
            if (Seed.b(t, "addon")) continue;
            if (sceneId != 0 && Seed.i(t, "scene_id", 0) != sceneId) continue;
            if (zoneId != 0 && Seed.i(t, "zone_id", 0) != zoneId) continue;
            int type = type(t), id = Seed.i(t, "id", 0);
            if (type == 1) {
                list.add(row(unit(bizFor(t, day), "", "")));
            } else if (type == 3) {
                list.add(row(unit(id, day, LocalDate.parse(day).plusDays(1).toString())));
            } else {
                for (JsonObject s : Seed.list("sessions")) {
                    if (Seed.i(s, "ticket_id", 0) == id && Store.today.plusDays(Seed.i(s, "day", 0)).toString().equals(day)) {
                        list.add(sessionRow(s));
                    }
                }
            }
        }
        int scene = sceneId != 0 ? sceneId : Seed.i(zone, "scene_id", 0);
        return obj("lname", Seed.s(Seed.find("scenes", scene), "name"), "date", day, "list", list);
    }

    /**
     * /ticket/index/{id}/{date}: a scene's tickets on date. SceneActivity (a zone screen) reloads its
     * list for another date through this same path with the zone id; scene and zone ids are disjoint.
     */
    private static Object datedList(int id, String date) {
        boolean zone = Seed.find("scenes", id) == null && Seed.find("zones", id) != null;
        return zone ? ticketList(0, id, date) : ticketList(id, 0, date);
    }

    /** Guessed contract (page missing): a ticket with its sale dates, prices and stock. */
    private static Object ticketDetail(Http.Req q) {
        String idKey = q.has("supplier_ticket_id") ? "supplier_ticket_id" : "ticketid";
        JsonObject t = ticket(q.id(idKey, "票种不存在"));
        Map<String, Object> info = new LinkedHashMap<>();
        List<Object> dates = new ArrayList<>();
        int id = Seed.i(t, "id", 0);
        if (type(t) == 3) {
            for (String d : saleDates()) {
                Unit u = unit(id, d, LocalDate.parse(d).plusDays(1).toString());
                dates.add(obj("date", d, "price", u.price.toPlainString(), "ticket_remain_num", u.remain));
            }
            info.putAll(row(unit(id, "", "")));
        } else if (type(t) == 2) {
            for (JsonObject s : Seed.list("sessions")) if (Seed.i(s, "ticket_id", 0) == id) dates.add(sessionRow(s));
            info.putAll(obj("supplier_ticket_id", id, "ticket_name", Seed.s(t, "name"), "ticket_image", Seed.img(Seed.s(t, "image")),
                    "ticket_sale_price", Http.money(Seed.s(t, "price")).toPlainString(), "ticket_type", 2));
        } else {
            for (String d : saleDates()) dates.add(row(unit(bizFor(t, d), "", "")));
            info.putAll(row(unit(bizFor(t, Store.today.toString()), "", "")));
        }
        info.put("scene_name", Seed.s(Seed.find("scenes", Seed.i(t, "scene_id", 0)), "name"));
        info.put("ticket_intro", Seed.s(t, "intro"));
        return obj("info", info, "dates", dates);
    }

    /** Guessed contract: the unit of a ticket on one date, with that day's sessions. */
    private static Object dateSess(Http.Req q) {
        JsonObject t = ticket(q.id("supplier_ticket_id", "票种不存在"));
        String date = q.has("date") ? q.get("date") : Store.today.toString();
        int id = Seed.i(t, "id", 0);
        List<Object> sess = new ArrayList<>();
        for (JsonObject s : Seed.list("sessions")) {
            if (Seed.i(s, "ticket_id", 0) == id && Store.today.plusDays(Seed.i(s, "day", 0)).toString().equals(parseDate(date).toString())) {
                sess.add(sessionRow(s));
            }
        }
        Unit u = type(t) == 3 ? unit(id, date, parseDate(date).plusDays(1).toString())
                : type(t) == 1 ? unit(bizFor(t, date), "", "") : null;
        Map<String, Object> m = u == null ? obj("date", parseDate(date).toString()) : row(u);
        m.put("sess", sess);
        return m;
    }

    private static JsonObject session(Http.Req q) {
        JsonObject s = Seed.find("sessions", q.id("biz_sess_id", "场次不存在"));
        if (s == null) throw Http.fail("场次不存在");
        return s;
    }

    /** Guessed contract: one session (show and check times, seats left). */
    private static Object sessDetail(Http.Req q) {
        JsonObject s = session(q);
        Map<String, Object> m = sessionRow(s);
        String date = String.valueOf(m.get("date"));
        m.put("sess_name", Seed.s(s, "name"));
        m.put("ticket_show_stime", date + " " + range(Seed.s(s, "show"), 0, "00:00") + ":00");
        m.put("ticket_show_etime", date + " " + range(Seed.s(s, "show"), 1, "23:59") + ":00");
        m.put("site_total", Seed.i(s, "rows", 0) * Seed.i(s, "cols", 0));
        m.put("scene_name", Seed.s(Seed.find("scenes", Seed.i(Seed.find("tickets", Seed.i(s, "ticket_id", 0)), "scene_id", 0)), "name"));
        return m;
    }

    /** Guessed contract: the seat map of a session; each seat is a unit (status 1 free, 2 sold). */
    private static Object site(Http.Req q) {
        JsonObject s = session(q);
        int rows = Seed.i(s, "rows", 0), cols = Seed.i(s, "cols", 0), base = Seed.i(s, "id", 0) * 100;
        List<Object> seats = new ArrayList<>();
        for (int i = 1; i <= rows * cols; i++) {
            Unit u = unit(base + i, "", "");
            seats.add(obj("biz_ticket_id", u.bizId, "site_name", u.seat, "row", (i - 1) / cols + 1, "col", (i - 1) % cols + 1,
                    "status", u.remain > 0 ? 1 : 2, "ticket_sale_price", u.price.toPlainString(),
                    "ticket_name", Seed.s(u.ticket, "name"), "sess_name", Seed.s(s, "name")));
        }
        return obj("biz_sess_id", Seed.i(s, "id", 0), "sess_name", Seed.s(s, "name"), "rows", rows, "cols", cols, "list", seats);
    }

    /** Guessed contract: nightly prices of a room for a stay, their total and the rooms left. */
    private static Object hotelPrice(Http.Req q) {
        JsonObject room = ticket(q.id("supplier_ticket_id", "房型不存在"));
        if (type(room) != 3) throw Http.fail("房型不存在");
        String start = q.has("start_date") ? q.get("start_date") : q.get("startDay");
        String end = q.has("end_date") ? q.get("end_date") : q.get("endDay");
        Unit u = unit(Seed.i(room, "id", 0), start, end);
        List<Object> nights = new ArrayList<>();
        for (LocalDate d = LocalDate.parse(u.start); d.isBefore(LocalDate.parse(u.end)); d = d.plusDays(1)) {
            nights.add(obj("date", d.toString(), "price", nightPrice(room, d).toPlainString(),
                    "ticket_remain_num", Math.max(0, Seed.i(room, "stock", 0) - Store.taken("r:" + u.bizId + ":" + d))));
        }
        int n = Math.max(1, q.integer("ticket_number", 1));
        return obj("supplier_ticket_id", u.bizId, "start_date", u.start, "end_date", u.end, "day", u.nights, "list", nights,
                "total_price", u.price.multiply(BigDecimal.valueOf(n)).toPlainString(), "ticket_remain_num", u.remain);
    }

    private static Object hotels() {
        List<Object> out = new ArrayList<>();
        for (JsonObject s : Seed.list("scenes")) {
            if (!"hotel".equals(Seed.s(s, "type"))) continue;
            // HotelListFrag reads the rows as Map<String, String>: the id goes as text
            out.add(obj("supplier_scene_id", String.valueOf(Seed.i(s, "id", 0)), "scene_image", Seed.img(Seed.s(s, "list_image")),
                    "scene_name", Seed.s(s, "name"), "scene_address", Seed.s(s, "address"), "hotel_phone", Seed.s(s, "phone")));
        }
        return out;
    }

    private static Object hotelInfo(Http.Req q) {
        JsonObject h = place("scenes", q.id("supplier_scene_id", "酒店不存在"));
        int id = Seed.i(h, "id", 0);
        List<Object> rooms = new ArrayList<>(), packs = new ArrayList<>();
        for (JsonObject t : Seed.list("tickets")) {
            if (type(t) != 3 || Seed.i(t, "scene_id", 0) != id) continue;
            Unit u = unit(Seed.i(t, "id", 0), "", "");
            rooms.add(obj("supplier_ticket_id", u.bizId, "ticket_name", Seed.s(t, "name"), "ticket_sale_price", u.price.toPlainString(),
                    "ticket_image", Seed.img(Seed.s(t, "image")), "ticket_remain_num", u.remain));
        }
        for (JsonObject p : Seed.list("packages")) {
            if (Seed.i(p, "scene_id", 0) == id) packs.add(obj("biz_pt_id", Seed.i(p, "id", 0), "pt_name", Seed.s(p, "name"),
                    "pt_limit", Http.money(Seed.s(p, "price")).toPlainString(), "pt_image", Seed.img(Seed.s(p, "image"))));
        }
        return obj("hotel_info", obj("supplier_scene_id", id, "scene_name", Seed.s(h, "name"), "scene_tag", Seed.strings(h, "tags"),
                "scene_image", Seed.imgs(h, "images")), "hotel_ticket", rooms, "hotel_pt_ticket", packs);
    }

    static BigDecimal lowestPrice(int sceneId) {
        BigDecimal low = null;
        for (JsonObject t : Seed.list("tickets")) {
            if (Seed.i(t, "scene_id", 0) != sceneId || Seed.b(t, "addon")) continue;
            BigDecimal p = Http.money(Seed.s(t, "price"));
            if (low == null || p.compareTo(low) < 0) low = p;
        }
        return low == null ? BigDecimal.ZERO.setScale(2) : low;
    }

    private static Object sceneInfo() {
        List<Object> ads = new ArrayList<>(), scenes = new ArrayList<>(), hotels = new ArrayList<>(), pros = new ArrayList<>();
        for (JsonObject a : Seed.list("ads")) {
            ads.add(obj("ad_image", Seed.img(Seed.s(a, "image")), "ad_desc", Seed.s(a, "title"), "ad_url", Seed.s(a, "url")));
        }
        for (JsonObject s : Seed.list("scenes")) {
            boolean hotel = "hotel".equals(Seed.s(s, "type"));
            int id = Seed.i(s, "id", 0);
            (hotel ? hotels : scenes).add(obj("supplier_scene_id", id, "scene_name", Seed.s(s, "name"), "scene_tag", Seed.strings(s, "tags"),
                    hotel ? "show_hotel_img" : "show_list_img", Seed.img(Seed.s(s, "list_image")),
                    "ticket_sale_price", lowestPrice(id).toPlainString()));
        }
        for (JsonObject p : Seed.list("packages")) {
            pros.add(obj("biz_pt_id", Seed.i(p, "id", 0), "pt_name", Seed.s(p, "name"), "pt_image", Seed.img(Seed.s(p, "image")),
                    "pt_price", Http.money(Seed.s(p, "price")).toPlainString()));
        }
        return obj("img_info", ads, "scene_info", scenes, "hotel_info", hotels, "pro_info", pros);
    }

    // ------------------------------------------------------------------ season tickets (套票)

    static JsonObject pack(int id) {
        JsonObject p = Seed.find("packages", id);
        if (p == null) throw Http.fail("套票不存在");
        return p;
    }

    static int packRemain(JsonObject p, String date) {
        return Math.max(0, Seed.i(p, "stock", 0) - Store.taken("p:" + Seed.i(p, "id", 0) + ":" + parseDate(date)));
    }

    static int packSold(int id) {
        int n = 0;
        for (Store.Order o : Store.orders.values()) {
            if ("tickets".equals(o.kind) && o.ptId == id && (o.status == 2 || o.status == 3 || o.status == 5)) n += o.items.isEmpty() ? 0 : packCount(o);
        }
        return n;
    }

    private static int packCount(Store.Order o) {
        return o.items.get(0).stock.getOrDefault("p:" + o.ptId + ":" + o.date, 0);
    }

    private static List<Map<String, Object>> packageRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject p : Seed.list("packages")) {
            int id = Seed.i(p, "id", 0);
            out.add(obj("biz_pt_id", id, "shop_id", Seed.i(p, "scene_id", 0), "pt_name", Seed.s(p, "name"),
                    "pt_image", Seed.img(Seed.s(p, "image")), "pt_sale_price", Http.money(Seed.s(p, "price")).toPlainString(),
                    "pt_original_price", packOriginal(p).toPlainString(), "pt_has_sale", packSold(id)));
        }
        return out;
    }

    static BigDecimal packOriginal(JsonObject p) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JsonObject pt : Seed.objs(p, "tickets")) {
            sum = sum.add(Http.money(Seed.s(ticket(Seed.i(pt, "ticket_id", 0)), "price")).multiply(BigDecimal.valueOf(Seed.i(pt, "num", 1))));
        }
        return sum;
    }

    /** The tickets of a package on date, as SeasonConfirmBean.ticket_list rows. */
    static List<Map<String, Object>> packTickets(JsonObject p, String date) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject pt : Seed.objs(p, "tickets")) {
            JsonObject t = ticket(Seed.i(pt, "ticket_id", 0));
            Unit u = type(t) == 3 ? unit(Seed.i(t, "id", 0), date, parseDate(date).plusDays(1).toString()) : unit(bizFor(t, date), "", "");
            out.add(obj("biz_pt_id", Seed.i(p, "id", 0), "supplier_ticket_id", Seed.i(t, "id", 0), "ticket_name", Seed.s(t, "name"),
                    "ticket_sale_price", u.price.toPlainString(), "ticket_image", Seed.img(Seed.s(t, "image")),
                    "ticket_remain_num", String.valueOf(u.remain), "pt_ticket_price", Http.money(Seed.s(pt, "price")).toPlainString(),
                    "pt_ticket_num", Seed.i(pt, "num", 1), "biz_ticket_id", u.bizId, "biz_sess_id", 0,
                    "ticket_check_stime", checkStart(u), "ticket_check_etime", checkEnd(u), "ticket_special", 1, "ticket_type", u.type));
        }
        return out;
    }

    /** Guessed contract (page missing): a package, its tickets (today) and its sale dates. */
    private static Object packageDetail(Http.Req q) {
        JsonObject p = pack(q.id("biz_pt_id", "套票不存在"));
        List<Object> dates = new ArrayList<>();
        for (String d : saleDates()) dates.add(obj("date", d, "pt_surplus", packRemain(p, d), "pt_limit", Http.money(Seed.s(p, "price")).toPlainString()));
        return obj("info", packInfo(p), "ticket_list", packTickets(p, Store.today.toString()), "dates", dates);
    }

    static Map<String, Object> packInfo(JsonObject p) {
        return obj("biz_pt_id", Seed.i(p, "id", 0), "pt_name", Seed.s(p, "name"), "pt_image", Seed.img(Seed.s(p, "image")),
                "pt_limit", Http.money(Seed.s(p, "price")).toPlainString(), "pt_discount", Http.money(Seed.s(p, "discount")).toPlainString(),
                "pt_sale_price", Http.money(Seed.s(p, "price")).toPlainString(), "pt_original_price", packOriginal(p).toPlainString(),
                "special_big_buy_num", String.valueOf(Seed.i(p, "max", 5)), "pt_intro", Seed.s(p, "intro"),
                "pt_buy_intro", Seed.s(p, "buy_intro"), "pt_use_intro", Seed.s(p, "use_intro"), "pt_refund_intro", Seed.s(p, "refund_intro"),
                "pt_stime", Store.today.atStartOfDay().format(Store.TIME),
                "pt_etime", Store.today.plusDays(saleDays() - 1).atTime(23, 59, 59).format(Store.TIME));
    }

    /** Guessed contract: a package on one date (tickets with that day's units, sets left). */
    private static Object packageDate(Http.Req q) {
        JsonObject p = pack(q.id("biz_pt_id", "套票不存在"));
        String date = parseDate(q.get("date")).toString();
        offset(date);
        return obj("date", date, "pt_surplus", packRemain(p, date), "ticket_list", packTickets(p, date));
    }

    // ------------------------------------------------------------------ activity packages (DIY)

    static JsonObject diy(int id) {
        JsonObject d = Seed.find("diy", id);
        if (d == null) throw Http.fail("活动不存在");
        return d;
    }

    private static List<Map<String, Object>> diyRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject d : Seed.list("diy")) out.add(diyInfo(d));
        return out;
    }

    static Map<String, Object> diyInfo(JsonObject d) {
        return obj("biz_pt_id", Seed.i(d, "id", 0), "pt_name", Seed.s(d, "name"), "pt_image", Seed.img(Seed.s(d, "image")),
                "pt_stime", Store.today.atStartOfDay().format(Store.TIME),
                "pt_etime", Store.today.plusDays(saleDays() - 1).atTime(23, 59, 59).format(Store.TIME),
                "pt_limit", Http.money(Seed.s(d, "limit")).toPlainString(), "pt_discount", Http.money(Seed.s(d, "discount")).toPlainString(),
                "pt_type", Seed.i(d, "type", 2), "pt_surplus", Seed.i(d, "surplus", 999), "remark", Seed.s(d, "name"),
                "pt_buy_intro", Seed.s(d, "buy_intro"), "pt_use_intro", Seed.s(d, "use_intro"), "pt_refund_intro", Seed.s(d, "refund_intro"),
                "pt_intro", Seed.s(d, "intro"), "is_delete", 0, "pt_range", 1, "pt_common", 0, "pt_level", 1, "pt_coupon_no", null,
                "pt_special", 0, "pt_num", Seed.ints(d, "tickets").size(), "pt_total", Seed.i(d, "surplus", 999),
                "create_time", Store.today.minusDays(7).atStartOfDay().format(Store.TIME), "create_eid", 0,
                "update_time", Store.today.minusDays(7).atStartOfDay().format(Store.TIME), "update_eid", 0);
    }

    /** The items of an activity package for a date, as ShopActivityBean.ticket_list rows. */
    private static Object diyDetail(Http.Req q) {
        JsonObject d = diy(q.id("biz_pt_id", "活动不存在"));
        String date = q.has("date") ? parseDate(q.get("date")).toString() : Store.today.toString();
        List<Object> list = new ArrayList<>();
        for (int tid : Seed.ints(d, "tickets")) {
            JsonObject t = ticket(tid);
            int type = type(t);
            if (type == 2) {
                for (JsonObject s : Seed.list("sessions")) {
                    if (Seed.i(s, "ticket_id", 0) != tid) continue;
                    list.add(diyRow(d, sessionRow(s)));
                }
                continue;
            }
            Unit u = type == 3 ? unit(tid, date, parseDate(date).plusDays(1).toString()) : unit(bizFor(t, date), "", "");
            list.add(diyRow(d, row(u)));
        }
        return obj("info", diyInfo(d), "ticket_list", list);
    }

    private static Map<String, Object> diyRow(JsonObject d, Map<String, Object> row) {
        row.put("ticket_remain_num", String.valueOf(row.get("ticket_remain_num")));
        row.put("pt_ticket_price", row.get("ticket_sale_price"));
        row.put("pt_ticket_num", 1);
        row.put("biz_pt_id", Seed.i(d, "id", 0));
        row.put("is_room", Integer.valueOf(3).equals(row.get("ticket_type")) ? "1" : "2");
        return row;
    }

    /** The dated units of one ticket of an activity package. */
    private static Object diyTicket(Http.Req q) {
        JsonObject d = diy(q.id("biz_pt_id", "活动不存在"));
        int tid = q.id("supplier_ticket_id", "票种不存在");
        if (!Seed.ints(d, "tickets").contains(tid)) throw Http.fail("该票不在活动中");
        JsonObject t = ticket(tid);
        List<Object> out = new ArrayList<>();
        for (String date : saleDates()) {
            Unit u = type(t) == 3 ? unit(tid, date, LocalDate.parse(date).plusDays(1).toString())
                    : type(t) == 1 ? unit(bizFor(t, date), "", "") : null;
            if (u == null) continue;
            out.add(obj("ticket_sale_price", u.price.toPlainString(), "biz_ticket_id", u.bizId, "date", date,
                    "ticket_remain_num", u.remain, "ticket_check_stime", checkStart(u), "ticket_check_etime", checkEnd(u)));
        }
        return obj("ticket_info", out);
    }

    // ------------------------------------------------------------------ search and goods

    /**
     * Tickets, packages and posts whose name has the word; a post's "type" is 1 for a travel note
     * (SearchFrag opens /notes/detail) and 2 for a guide (/tips/detail).
     */
    private static Object search(Http.Req q) {
        String k = q.get("search").toLowerCase();
        List<Object> tickets = new ArrayList<>(), packs = new ArrayList<>(), notes = new ArrayList<>();
        for (JsonObject t : Seed.list("tickets")) {
            if (Seed.b(t, "addon") || !Seed.s(t, "name").toLowerCase().contains(k)) continue;
            int id = Seed.i(t, "id", 0), type = type(t);
            int biz = type == 1 ? bizFor(t, Store.today.toString()) : type == 3 ? id : 0;
            int sess = 0;
            if (type == 2) {
                for (JsonObject s : Seed.list("sessions")) {
                    if (Seed.i(s, "ticket_id", 0) == id && sess == 0) sess = Seed.i(s, "id", 0);
                }
                biz = sess * 100;
            }
            tickets.add(obj("biz_sess_id", sess, "ticket_type", type, "biz_ticket_id", biz, "supplier_ticket_id", id,
                    "ticket_name", Seed.s(t, "name"), "ticket_image", Seed.img(Seed.s(t, "image")),
                    "ticket_sale_price", Http.money(Seed.s(t, "price")).toPlainString()));
        }
        for (JsonObject p : Seed.list("packages")) {
            if (!Seed.s(p, "name").toLowerCase().contains(k)) continue;
            packs.add(obj("biz_pt_id", Seed.i(p, "id", 0), "ticket_image", Seed.img(Seed.s(p, "image")), "pt_name", Seed.s(p, "name"),
                    "pt_image", Seed.img(Seed.s(p, "image")), "pt_sale_price", Http.money(Seed.s(p, "price")).toPlainString(),
                    "pt_has_sale", packSold(Seed.i(p, "id", 0))));
        }
        for (JsonObject t : Seed.list("tips")) {
            if (!Seed.s(t, "title").toLowerCase().contains(k)) continue;
            notes.add(obj("travel_notes_id", Seed.i(t, "id", 0), "image", Seed.img(Seed.s(t, "image")), "title", Seed.s(t, "title"),
                    "member_nickname", Seed.s(t, "nickname"), "create_time", Store.ago(Seed.i(t, "days_ago", 1)),
                    "member_profile_image", Seed.img(Seed.s(t, "avatar")), "type", 2));
        }
        for (Store.Post p : Store.notes.values()) {
            if (!p.title.toLowerCase().contains(k)) continue;
            notes.add(obj("travel_notes_id", p.id, "image", p.image, "title", p.title, "member_nickname", p.nickname,
                    "create_time", p.created, "member_profile_image", p.avatar, "type", 1));
        }
        return obj("ticket", tickets, "tickets", packs, "note", notes);
    }

    static JsonObject goods(int id) {
        JsonObject g = Seed.find("goods", id);
        if (g == null) throw Http.fail("商品不存在");
        return g;
    }

    static int goodsRemain(JsonObject g) {
        return Math.max(0, Seed.i(g, "stock", 0) - Store.taken("g:" + Seed.i(g, "id", 0)));
    }

    private static List<Map<String, Object>> goodsRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject g : Seed.list("goods")) out.add(goodsRow(g));
        return out;
    }

    private static Map<String, Object> goodsRow(JsonObject g) {
        int id = Seed.i(g, "id", 0);
        // zwm (中文名) is the name the list shows; wlbm (物料编码) the id the detail and order take
        return obj("id", id, "zwm", Seed.s(g, "name"), "wlbm", String.valueOf(id), "ticket_name", Seed.s(g, "name"),
                "ticket_image", Seed.img(Seed.s(g, "image")), "ticket_price", Http.money(Seed.s(g, "price")).toPlainString(),
                "ticket_sailed", Store.taken("g:" + id), "ticket_remain_num", goodsRemain(g));
    }

    /** One goods item, for the goods page static/goods/goodDetail.html (sess_id, id). */
    private static Object goodsDetail(Http.Req q) {
        JsonObject g = goods(q.id(q.has("id") ? "id" : "ticket_id", "商品不存在"));
        Map<String, Object> m = goodsRow(g);
        m.put("content", Seed.s(g, "intro"));
        return m;
    }
}
