/*
 * Part of the backend stand-in: the in-memory state (accounts, tokens, codes sent, slide checks,
 * stock taken, carts, orders, visitors, liaisons, vouchers, posts, notes, comments, feedback,
 * consultations, uploads). Every handler runs while holding the Store class lock. The public static
 * methods are the hooks tests use: reset, lastCode, slideTarget, markPaid, markUsed, privacyCheckDown.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;
    static final long CODE_TTL_MS = 10L * 60 * 1000;
    static final SecureRandom RANDOM = new SecureRandom();

    static LocalDate today;
    static int seq;
    static boolean echoCodes;
    static boolean privacyCheckDown;
    static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Session> tokens = new HashMap<>();
    static final Map<String, Code> codes = new HashMap<>();
    static final Map<String, Integer> slides = new HashMap<>();
    static final Map<String, Integer> taken = new HashMap<>();
    static final Map<Integer, CartRow> cart = new LinkedHashMap<>();
    static final Map<Integer, Order> orders = new LinkedHashMap<>();
    static final Map<Integer, Visitor> visitors = new LinkedHashMap<>();
    static final Map<Integer, Liaison> liaisons = new LinkedHashMap<>();
    static final Map<Integer, Voucher> vouchers = new LinkedHashMap<>();
    static final Map<Integer, Post> tweets = new LinkedHashMap<>();
    static final Map<Integer, Post> notes = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final Map<Integer, Message> feedback = new LinkedHashMap<>();
    static final Map<Integer, Message> consults = new LinkedHashMap<>();
    static final Map<Integer, Upload> uploads = new LinkedHashMap<>();

    static final class Account {
        int id;
        String phone, password, name = "", nickname = "", avatar = "", sex = "1", birthday = "", memberType = "1";
        BigDecimal tm = BigDecimal.ZERO.setScale(2);
        boolean deleted;
    }

    static final class Session {
        int accountId;
        long expires;
    }

    static final class Code {
        String code;
        long expires;
    }

    static final class Visitor {
        int id, accountId;
        String name, mobile, type = "1", number, isDefault = "2";
    }

    static final class Liaison {
        int id, accountId, isDefault;
        String userName, deptName, mobile;
    }

    static final class Voucher {
        int id, accountId, orderId;
        JsonObject template;
        String start, end, useTime = "";
        boolean used;
    }

    static final class CartRow {
        int id, accountId, bizTicketId, num;
        String start = "", end = "", added;
    }

    static final class Item {
        int bizTicketId, supplierTicketId, sessId, type, count, nights;
        String name, image, date = "", start = "", end = "", sessName = "", siteName = "", checkStart = "", checkEnd = "",
                showStart = "", showEnd = "";
        BigDecimal price;
        final Map<String, Integer> stock = new LinkedHashMap<>();
    }

    static final class Order {
        int id, accountId, visitorId, liaisonId, voucherId, ptId, status;
        String sn, kind, payType = "", remark = "", created, paid = "", checkCode, refundReason, date = "",
                sessTicket = "";
        BigDecimal sale, discount, pay, tmUsed = BigDecimal.ZERO;
        final List<Item> items = new ArrayList<>();
        final List<Map<String, Object>> invoices = new ArrayList<>();
        boolean evaluated, deleted;
    }

    static final class Post {
        int id, accountId, sceneId;
        String nickname, avatar, title = "", text = "", image = "", created;
        final List<String> images = new ArrayList<>();
        final List<Integer> scenes = new ArrayList<>();
    }

    static final class Comment {
        int sceneId, zoneId;
        String nickname, avatar, score, text, created;
        final List<String> images = new ArrayList<>();
    }

    static final class Message {
        int id, accountId, typeId;
        String content, mobile, created;
    }

    static final class Upload {
        int id;
        String type;
        byte[] data;
    }

    static {
        reset();
    }

    private Store() {
    }

    // ------------------------------------------------------------------ hooks for tests

    /** Drops all state and loads the seed again. */
    public static synchronized void reset() {
        for (Map<?, ?> m : List.<Map<?, ?>>of(accounts, tokens, codes, slides, taken, cart, orders, visitors, liaisons,
                vouchers, tweets, notes, feedback, consults, uploads)) {
            m.clear();
        }
        comments.clear();
        privacyCheckDown = false;
        today = LocalDate.now();
        seq = 1000;
        for (JsonObject a : Seed.list("accounts")) seedAccount(a);
        for (JsonObject t : Seed.list("tweets")) {
            Post p = seedPost(t);
            tweets.put(p.id, p);
        }
        for (JsonObject t : Seed.list("notes")) {
            Post p = seedPost(t);
            p.scenes.addAll(Seed.ints(t, "scene_ids"));
            notes.put(p.id, p);
        }
        for (JsonObject c : Seed.list("comments")) {
            Comment k = new Comment();
            JsonObject ticket = Seed.find("tickets", Seed.i(c, "ticket_id", 0));
            k.sceneId = Seed.i(ticket, "scene_id", 0);
            k.zoneId = Seed.i(ticket, "zone_id", 0);
            k.nickname = Seed.s(c, "nickname");
            k.avatar = Seed.img(Seed.s(c, "avatar"));
            k.score = Seed.s(c, "score");
            k.text = Seed.s(c, "text");
            k.created = ago(Seed.i(c, "days_ago", 1));
            k.images.addAll(Seed.imgs(c, "images"));
            comments.add(k);
        }
    }

    /** While down, /main/privacy_check answers a server error (code 500 with a message); reset ends it. */
    public static synchronized void privacyCheckDown(boolean down) {
        privacyCheckDown = down;
    }

    /** The last verification code sent to phone (registration or password reset), or null. */
    public static synchronized String lastCode(String phone) {
        Code c = codes.get("last:" + phone);
        return c == null ? null : c.code;
    }

    /**
     * The slider offset (px) the slide check for phone expects; made on first use and renewed after
     * each check. The page /static/vcode/main.html draws its gap there.
     */
    public static synchronized int slideTarget(String phone) {
        return slides.computeIfAbsent(phone, p -> 60 + RANDOM.nextInt(160));
    }

    /** Marks a to-pay order paid (status 3, check code issued; a recharge credits the wallet), as a payment notify would. */
    public static synchronized boolean markPaid(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 2) return false;
        settle(o);
        return true;
    }

    /** Gives the member with this phone count more vouchers of a promotion, as a campaign handing them out would. */
    public static synchronized void giveVouchers(String phone, int promotionId, int count) {
        for (int i = 0; i < count; i++) giveVoucher(byPhone(phone), Seed.find("promotions", promotionId));
    }

    /** Marks a paid order used (status 5, done), as a gate check would. */
    public static synchronized boolean markUsed(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 3) return false;
        o.status = 5;
        return true;
    }

    // ------------------------------------------------------------------ helpers for handlers

    static int id() {
        return ++seq;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String ago(int days) {
        return LocalDateTime.now().minusDays(days).withNano(0).format(TIME);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** Issues the code for purpose ("register" / "reset") and phone; printed when run as a process. */
    static void sendCode(String purpose, String phone) {
        Code c = new Code();
        c.code = digits(6);
        c.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(purpose + ":" + phone, c);
        codes.put("last:" + phone, c);
        if (echoCodes) System.out.println("[backend] " + purpose + " code for " + phone + ": " + c.code);
    }

    /** True (and the code is used up) when code is the live one sent to phone for purpose. */
    static boolean takeCode(String purpose, String phone, String code) {
        Code c = codes.get(purpose + ":" + phone);
        if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(code)) return false;
        codes.remove(purpose + ":" + phone);
        return true;
    }

    static Account byPhone(String phone) {
        for (Account a : accounts.values()) if (!a.deleted && a.phone.equals(phone)) return a;
        return null;
    }

    static String login(Account a) {
        String t = hex(16);
        Session s = new Session();
        s.accountId = a.id;
        s.expires = System.currentTimeMillis() + TOKEN_TTL_MS;
        tokens.put(t, s);
        return t;
    }

    static void logoutAll(Account a) {
        tokens.values().removeIf(s -> s.accountId == a.id);
    }

    static boolean isBlankToken(String t) {
        return t == null || t.isEmpty() || "null".equals(t) || "undefined".equals(t);
    }

    /** The account of the request's token; 401 when missing, unknown, expired or deleted. */
    static Account account(Http.Req r) {
        Account a = accountOrNull(r);
        if (a == null) throw new Http.Fail(401, "登录已失效，请重新登录");
        return a;
    }

    /** The account of the token, or null when there is none; a stale token still gives 401. */
    static Account optional(Http.Req r) {
        return isBlankToken(r.token()) ? null : account(r);
    }

    private static Account accountOrNull(Http.Req r) {
        Session s = tokens.get(r.token());
        if (s == null) return null;
        if (s.expires < System.currentTimeMillis()) {
            tokens.remove(r.token());
            return null;
        }
        Account a = accounts.get(s.accountId);
        return a == null || a.deleted ? null : a;
    }

    static int taken(String key) {
        return taken.getOrDefault(key, 0);
    }

    static void take(Item it, int sign) {
        for (Map.Entry<String, Integer> e : it.stock.entrySet()) {
            taken.merge(e.getKey(), sign * e.getValue(), Integer::sum);
        }
    }

    /** Paid: status 3 with a check code. */
    static void settle(Order o) {
        if ("recharge".equals(o.kind)) accounts.get(o.accountId).tm = accounts.get(o.accountId).tm.add(o.pay);
        o.status = 3;
        o.paid = now();
        String code;
        do {
            code = digits(10);
        } while (codeInUse(code));
        o.checkCode = code;
    }

    private static boolean codeInUse(String code) {
        for (Order o : orders.values()) if (code.equals(o.checkCode)) return true;
        return false;
    }

    private static void seedAccount(JsonObject s) {
        Account a = new Account();
        a.id = id();
        a.phone = Seed.s(s, "phone");
        a.password = Seed.s(s, "password");
        a.nickname = Seed.s(s, "nickname");
        a.avatar = Seed.img(Seed.s(s, "avatar"));
        a.sex = Seed.s(s, "sex").isEmpty() ? "1" : Seed.s(s, "sex");
        a.birthday = Seed.s(s, "birthday");
        a.memberType = Seed.s(s, "member_type").isEmpty() ? "1" : Seed.s(s, "member_type");
        a.tm = Http.money(Seed.s(s, "tm").isEmpty() ? "0" : Seed.s(s, "tm"));
        accounts.put(a.id, a);
        for (JsonObject v : Seed.objs(s, "visitors")) {
            Visitor x = new Visitor();
            x.id = id();
            x.accountId = a.id;
            x.name = Seed.s(v, "name");
            x.mobile = Seed.s(v, "mobile");
            x.number = Seed.s(v, "number");
            x.isDefault = Seed.s(v, "is_default").isEmpty() ? "2" : Seed.s(v, "is_default");
            visitors.put(x.id, x);
        }
        for (JsonObject v : Seed.objs(s, "liaisons")) {
            Liaison l = new Liaison();
            l.id = id();
            l.accountId = a.id;
            l.userName = Seed.s(v, "user_name");
            l.deptName = Seed.s(v, "dept_name");
            l.mobile = Seed.s(v, "mobile");
            l.isDefault = Seed.i(v, "is_default", 0);
            liaisons.put(l.id, l);
        }
        for (int t : Seed.ints(s, "vouchers")) giveVoucher(a, Seed.find("promotions", t));
    }

    static Voucher giveVoucher(Account a, JsonObject template) {
        Voucher v = new Voucher();
        v.id = id();
        v.accountId = a.id;
        v.template = template;
        v.start = today.atStartOfDay().format(TIME);
        v.end = today.plusDays(Seed.i(template, "valid_days", 30)).atTime(23, 59, 59).format(TIME);
        vouchers.put(v.id, v);
        return v;
    }

    private static Post seedPost(JsonObject t) {
        Post p = new Post();
        p.id = id();
        p.nickname = Seed.s(t, "nickname");
        p.avatar = Seed.img(Seed.s(t, "avatar"));
        p.title = Seed.s(t, "title");
        p.text = Seed.s(t, "text");
        p.image = Seed.img(Seed.s(t, "image"));
        p.created = ago(Seed.i(t, "days_ago", 1));
        p.images.addAll(Seed.imgs(t, "images"));
        return p;
    }
}
