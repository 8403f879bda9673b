/*
 * Part of the backend stand-in: the shopping cart of each account (/cart/*, /main/getCartNum). Adding
 * increments a row, delete_num decrements it, remove deletes rows; stock and the per-order limit of
 * the catalogue are checked on every add.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Envelope.obj;

final class CartApi {
    private CartApi() {
    }

    static void register(BackendServer.Router r) {
        r.exact("/cart/index", q -> rows(Store.account(q)));
        r.exact("/cart/add", q -> add(Store.account(q), parseList(q.get("ticket_list"))));
        r.exact("/cart/delete", CartApi::delete);
        r.exact("/cart/remove", CartApi::remove);
        r.exact("/cart/cart_computed", q -> computed(ids(q.get("biz_cart_ids"))));
        r.exact("/main/getCartNum", CartApi::count);
    }

    /** The cart row as ShopCarBean reads it (plus biz_cart_price). */
    static Map<String, Object> row(Store.CartRow c, int num) {
        CatalogApi.Unit u = CatalogApi.unit(c.bizTicketId, c.start, c.end);
        JsonObject t = u.ticket;
        JsonObject scene = Seed.find("scenes", Seed.i(t, "scene_id", 0));
        JsonObject zone = Seed.find("zones", Seed.i(t, "zone_id", 0));
        Map<String, Object> m = obj("biz_cart_id", c.id, "mid", c.accountId, "sys_eid", 0, "add_time", c.added);
        if (u.type == 3) {
            m.put("start_date", u.start);
            m.put("end_date", u.end);
            m.put("day", u.nights);
        }
        m.putAll(obj("biz_ticket_id", c.bizTicketId, "supplier_ticket_id", Seed.i(t, "id", 0),
                "sess_id", u.session == null ? 0 : Seed.i(u.session, "id", 0), "ticket_lock_num", num,
                "site_name", u.seat, "sess_name", u.session == null ? "" : Seed.s(u.session, "name"),
                "ticket_name", Seed.s(t, "name"), "ticket_sale_price", u.price.toPlainString(),
                "ticket_image", Seed.img(Seed.s(t, "image")), "ticket_remain_num", u.remain,
                "ticket_check_stime", CatalogApi.checkStart(u), "ticket_type", String.valueOf(u.type),
                "scene_name", Seed.s(scene, "name"), "stadium_name", zone == null ? Seed.s(scene, "name") : Seed.s(zone, "name"),
                "biz_cart_price", u.price.toPlainString()));
        return m;
    }

    static List<Map<String, Object>> rows(Store.Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.CartRow c : new ArrayList<>(Store.cart.values())) {
            if (c.accountId != a.id) continue;
            try {
                out.add(row(c, c.num));
            } catch (Http.Fail stale) {
                Store.cart.remove(c.id);
            }
        }
        return out;
    }

    static JsonArray parseList(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray() && e.getAsJsonArray().size() > 0) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // falls through to the message
        }
        throw Http.fail("请选择商品");
    }

    /** Adds each {biz_ticket_id, ticket_lock_num[, start_date, end_date]}; answers the added rows. */
    static List<Map<String, Object>> add(Store.Account a, JsonArray list) {
        List<Object[]> plan = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            int biz;
            try {
                biz = (int) Double.parseDouble(Seed.s(o, "biz_ticket_id"));
            } catch (NumberFormatException ex) {
                throw Http.fail("票种不存在");
            }
            int n = Seed.i(o, "ticket_lock_num", 1);
            if (n < 1) throw Http.fail("购买数量有误");
            String start = blank(Seed.s(o, "start_date")), end = blank(Seed.s(o, "end_date"));
            CatalogApi.Unit u = CatalogApi.unit(biz, start, end);
            if (u.type == 3) {
                start = u.start;
                end = u.end;
            }
            Store.CartRow c = find(a, biz, start, end);
            int total = n + (c == null ? 0 : c.num);
            check(u, total);
            plan.add(new Object[]{c, biz, start, end, n});
        }
        List<Map<String, Object>> added = new ArrayList<>();
        for (Object[] p : plan) {
            Store.CartRow c = (Store.CartRow) p[0];
            if (c == null) {
                c = new Store.CartRow();
                c.id = Store.id();
                c.accountId = a.id;
                c.bizTicketId = (Integer) p[1];
                c.start = (String) p[2];
                c.end = (String) p[3];
                c.added = Store.now();
                Store.cart.put(c.id, c);
            }
            c.num += (Integer) p[4];
            added.add(row(c, (Integer) p[4]));
        }
        return added;
    }

    /** Refuses a unit that is closed, sold out, short of stock or over its per-order limit. */
    static void check(CatalogApi.Unit u, int total) {
        if (!u.open) throw Http.fail("该票已停售");
        if (u.remain <= 0) throw Http.fail("已售罄");
        if (total > u.remain) throw Http.fail("库存不足，仅剩" + u.remain + "张");
        int max = Seed.i(u.ticket, "max", 20);
        if (total > max) throw Http.fail("每单限购" + max + "张");
    }

    static String blank(String s) {
        return "null".equals(s) ? "" : s;
    }

    private static Store.CartRow find(Store.Account a, int biz, String start, String end) {
        for (Store.CartRow c : Store.cart.values()) {
            if (c.accountId == a.id && c.bizTicketId == biz && c.start.equals(start) && c.end.equals(end)) return c;
        }
        return null;
    }

    private static Store.CartRow own(Store.Account a, int id) {
        Store.CartRow c = Store.cart.get(id);
        if (c == null || c.accountId != a.id) throw Http.fail("购物车中没有该商品");
        return c;
    }

    private static Object delete(Http.Req q) {
        Store.Account a = Store.account(q);
        Store.CartRow c = own(a, q.id("biz_cart_id", "购物车中没有该商品"));
        int n = Math.max(1, q.integer("delete_num", 1));
        c.num -= n;
        if (c.num <= 0) Store.cart.remove(c.id);
        return obj("biz_cart_id", c.id, "ticket_lock_num", Math.max(0, c.num));
    }

    /** Ids from "[1,2]", "[1, 2]" or "1,2". */
    static List<Integer> ids(String text) {
        List<Integer> out = new ArrayList<>();
        for (String p : text.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            try {
                if (!p.trim().isEmpty()) out.add((int) Double.parseDouble(p.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return out;
    }

    private static Object remove(Http.Req q) {
        Store.Account a = Store.account(q);
        List<Integer> ids = ids(q.get("biz_cart_ids"));
        if (ids.isEmpty()) throw Http.fail("请选择商品");
        for (int id : ids) own(a, id);
        for (int id : ids) Store.cart.remove(id);
        return obj("num", rows(a).size());
    }

    /** Totals of the given rows: sum, full-reduction discount, amount due. */
    private static Object computed(List<Integer> ids) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (int id : ids) {
            Store.CartRow c = Store.cart.get(id);
            if (c == null) continue;
            try {
                sum = sum.add(CatalogApi.unit(c.bizTicketId, c.start, c.end).price.multiply(BigDecimal.valueOf(c.num)));
            } catch (Http.Fail stale) {
                Store.cart.remove(id);
            }
        }
        JsonObject rule = OrderApi.fullReduction(sum);
        BigDecimal off = rule == null ? BigDecimal.ZERO.setScale(2) : Http.money(Seed.s(rule, "reduce"));
        return obj("sum_amount", sum.toPlainString(), "discount_amount", off.toPlainString(),
                "amount", sum.subtract(off).max(BigDecimal.ZERO).toPlainString(),
                "activity", obj("activity_name", rule == null ? "" : Seed.s(rule, "name")));
    }

    /** Rows in the cart; 0 when not logged in (the screens ask on every resume). */
    private static Object count(Http.Req q) {
        Store.Account a = Store.optional(q);
        return obj("num", a == null ? 0 : rows(a).size());
    }
}
