/*
 * Part of the backend stand-in: confirm → pay → order lifecycle for tickets, season tickets, DIY
 * packages, rooms and goods (/ticket/confirm|pay, /tickets/*, /diy/confirm|pay,
 * /home/ticket/order/*), the orders themselves (/order/*, /invoice/add), balance recharges (/member/recharge),
 * vouchers and promotions.
 * Paying creates the order in status 2 with a WeChat (pay_type 2) or Alipay (3) payload; it is
 * paid only by Store.markPaid (or at once when nothing is due). Statuses: 2 to pay, 3 to use,
 * 5 done, 11 cancelled, 12 refunded.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Envelope.obj;

final class OrderApi {
    private OrderApi() {
    }

    static void register(BackendServer.Router r) {
        r.exact("/ticket/confirm", OrderApi::ticketConfirm);
        r.exact("/ticket/pay", OrderApi::ticketPay);
        r.exact("/tickets/confirm", OrderApi::packageConfirm);
        r.exact("/tickets/pay", OrderApi::packagePay);
        r.exact("/diy/confirm", OrderApi::diyConfirm);
        r.exact("/diy/pay", OrderApi::diyPay);
        r.exact("/home/ticket/order/confirm", OrderApi::roomConfirm);
        r.exact("/home/ticket/order/add", OrderApi::roomPay);
        r.exact("/order/index", q -> Envelope.page(list(Store.account(q), q.get("order_status")), q));
        r.exact("/order/index_refund", q -> Envelope.page(list(Store.account(q), "12"), q));
        r.exact("/order/detail", q -> detail(own(q)));
        r.exact("/order/cancel", OrderApi::cancel);
        r.exact("/order/delete", OrderApi::delete);
        r.exact("/order/pay", OrderApi::repay);
        r.exact("/order/refund", OrderApi::refund);
        r.exact("/order/evaluate", OrderApi::evaluate);
        r.exact("/member/recharge", OrderApi::recharge);
        r.exact("/invoice/add", OrderApi::invoice);
        r.exact("/member/my_order_num", OrderApi::counts);
        r.exact("/voucher/index", OrderApi::voucherList);
        r.exact("/promotion/info", OrderApi::promotionInfo);
        r.exact("/promotion/add", OrderApi::promotionAdd);
    }

    static final Map<Integer, String> STATUS = Map.of(2, "待付款", 3, "待使用", 5, "已完成", 11, "已取消", 12, "已退款");

    static BigDecimal zero() {
        return BigDecimal.ZERO.setScale(2);
    }

    // ------------------------------------------------------------------ pricing

    /** The best full-reduction rule of the seed for an amount, or null. */
    static JsonObject fullReduction(BigDecimal amount) {
        JsonObject best = null;
        for (JsonObject r : Seed.list("full_reductions")) {
            if (amount.compareTo(Http.money(Seed.s(r, "limit"))) < 0) continue;
            if (best == null || Http.money(Seed.s(r, "reduce")).compareTo(Http.money(Seed.s(best, "reduce"))) > 0) best = r;
        }
        return best;
    }

    static BigDecimal reduceOf(BigDecimal amount) {
        JsonObject r = fullReduction(amount);
        return r == null ? zero() : Http.money(Seed.s(r, "reduce"));
    }

    static Store.Item item(CatalogApi.Unit u, int count) {
        Store.Item it = new Store.Item();
        it.bizTicketId = u.bizId;
        it.supplierTicketId = Seed.i(u.ticket, "id", 0);
        it.sessId = u.session == null ? 0 : Seed.i(u.session, "id", 0);
        it.type = u.type;
        it.count = count;
        it.nights = u.nights;
        it.name = Seed.s(u.ticket, "name");
        it.image = Seed.img(Seed.s(u.ticket, "image"));
        it.date = u.date;
        it.start = u.start;
        it.end = u.end;
        it.price = u.price;
        it.checkStart = CatalogApi.checkStart(u);
        it.checkEnd = CatalogApi.checkEnd(u);
        if (u.session != null) {
            it.sessName = Seed.s(u.session, "name");
            it.siteName = u.seat;
            it.showStart = u.date + " " + CatalogApi.range(Seed.s(u.session, "show"), 0, "00:00") + ":00";
            it.showEnd = u.date + " " + CatalogApi.range(Seed.s(u.session, "show"), 1, "23:59") + ":00";
        }
        for (String key : u.stock) it.stock.put(key, count);
        return it;
    }

    /** ticket[i][biz_ticket_id|ticket_number|date|start_date|end_date] as checked items. */
    static List<Store.Item> lines(Http.Req q) {
        List<Store.Item> out = new ArrayList<>();
        Map<String, Integer> sums = new LinkedHashMap<>();
        List<CatalogApi.Unit> units = new ArrayList<>();
        for (Map<String, String> t : q.indexed("ticket").values()) {
            int biz;
            try {
                biz = (int) Double.parseDouble(t.getOrDefault("biz_ticket_id", ""));
            } catch (NumberFormatException e) {
                throw Http.fail("票种不存在");
            }
            int n;
            try {
                n = Integer.parseInt(t.getOrDefault("ticket_number", "1").trim());
            } catch (NumberFormatException e) {
                throw Http.fail("购买数量有误");
            }
            if (n < 1) throw Http.fail("购买数量有误");
            JsonObject sess = session(biz, t.getOrDefault("buy_sess", ""));
            if (sess != null) {
                for (CatalogApi.Unit seat : freeSeats(sess, n, units)) {
                    sums.merge(seat.bizId + "||", 1, Integer::sum);
                    units.add(seat);
                    out.add(item(seat, 1));
                }
                continue;
            }
            CatalogApi.Unit u = CatalogApi.unit(biz, CartApi.blank(t.getOrDefault("start_date", "")), CartApi.blank(t.getOrDefault("end_date", "")));
            String date = CartApi.blank(t.getOrDefault("date", ""));
            if (u.type == 1 && !date.isEmpty() && !u.date.equals(CatalogApi.parseDate(date).toString())) {
                u = CatalogApi.unit(CatalogApi.bizFor(u.ticket, date), "", "");
            }
            sums.merge(u.bizId + "|" + u.start + "|" + u.end, n, Integer::sum);
            units.add(u);
            out.add(item(u, n));
        }
        if (out.isEmpty()) throw Http.fail("请选择要购买的票");
        for (CatalogApi.Unit u : units) CartApi.check(u, sums.get(u.bizId + "|" + u.start + "|" + u.end));
        return out;
    }

    /**
     * The session to seat from when a line names a whole session (its row id, session × 100) or a
     * seated ticket with buy_sess; null when it names one unit.
     */
    private static JsonObject session(int biz, String buySess) {
        JsonObject s = biz % 100 == 0 ? Seed.find("sessions", biz / 100) : null;
        if (s != null) return s;
        JsonObject t = biz < 1000 ? Seed.find("tickets", biz) : null;
        if (t == null || CatalogApi.type(t) != 2 || buySess.isEmpty()) return null;
        s = Seed.find("sessions", buySess.matches("\\d+") ? Integer.parseInt(buySess) : -1);
        if (s == null || Seed.i(s, "ticket_id", 0) != biz) throw Http.fail("场次不存在");
        return s;
    }

    /** The first n free seats of a session not already picked in this request. */
    private static List<CatalogApi.Unit> freeSeats(JsonObject sess, int n, List<CatalogApi.Unit> picked) {
        List<CatalogApi.Unit> out = new ArrayList<>();
        int base = Seed.i(sess, "id", 0) * 100, seats = Seed.i(sess, "rows", 0) * Seed.i(sess, "cols", 0);
        for (int i = 1; i <= seats && out.size() < n; i++) {
            CatalogApi.Unit u = CatalogApi.unit(base + i, "", "");
            boolean taken = false;
            for (CatalogApi.Unit p : picked) taken |= p.bizId == u.bizId;
            if (u.remain > 0 && !taken) out.add(u);
        }
        if (out.size() < n) throw Http.fail("该场次剩余座位不足");
        return out;
    }

    static BigDecimal sum(List<Store.Item> items) {
        BigDecimal s = zero();
        for (Store.Item it : items) s = s.add(it.price.multiply(BigDecimal.valueOf(it.count)));
        return s;
    }

    static Map<String, Object> visitorRow(Store.Visitor v) {
        return obj("biz_visitor_id", v.id, "biz_member_id", v.accountId, "visitor_name", v.name, "visitor_mobile", v.mobile,
                "visitor_type", Integer.parseInt(v.type), "visitor_type_number", v.number, "is_default", v.isDefault);
    }

    /** The default visitor of the account (else its first), or null. */
    static Map<String, Object> defaultVisitor(Store.Account a) {
        Store.Visitor first = null;
        for (Store.Visitor v : Store.visitors.values()) {
            if (v.accountId != a.id) continue;
            if ("1".equals(v.isDefault)) return visitorRow(v);
            if (first == null) first = v;
        }
        return first == null ? null : visitorRow(first);
    }

    static List<Object> payList() {
        List<Object> out = new ArrayList<>();
        for (JsonObject p : Seed.list("pay_list")) out.add(obj("pay_type", Seed.i(p, "pay_type", 0), "pay_name", Seed.s(p, "pay_name")));
        return out;
    }

    static boolean voucherLive(Store.Voucher v) {
        return !v.used && v.end.compareTo(Store.now()) >= 0;
    }

    /** Unused, unexpired vouchers of the account whose threshold the amount reaches; none where nothing is due. */
    static Map<String, Object> validVouchers(Store.Account a, BigDecimal need) {
        List<Object> list = new ArrayList<>();
        for (Store.Voucher v : Store.vouchers.values()) {
            if (need.signum() <= 0 || v.accountId != a.id || !voucherLive(v) || need.compareTo(Http.money(Seed.s(v.template, "rule_price"))) < 0) continue;
            BigDecimal dis = Http.money(Seed.s(v.template, "price")).min(need);
            list.add(obj("total_amount", need, "dis_amount", dis.toPlainString(), "need_amount", need.subtract(dis),
                    "biz_voucher_id", v.id, "voucher_no", "V" + v.id, "voucher_name", Seed.s(v.template, "name"),
                    "voucher_type", Seed.i(v.template, "type", 1), "voucher_den_price", dis,
                    "voucher_dis_price", Http.money(Seed.s(v.template, "rule_price")), "rule_content", Seed.s(v.template, "content"),
                    "voucher_stime", v.start, "voucher_etime", v.end, "voucher_price", Http.money(Seed.s(v.template, "price")),
                    "rule_price", Http.money(Seed.s(v.template, "rule_price")).toPlainString()));
        }
        return obj("total", list.size(), "list", list);
    }

    static String tmAmount(Store.Account a, BigDecimal need) {
        BigDecimal tm = a.tm.min(need).max(zero());
        return tm.signum() == 0 ? "0" : tm.toPlainString();
    }

    // ------------------------------------------------------------------ tickets

    private static Object ticketConfirm(Http.Req q) {
        Store.Account a = Store.account(q);
        List<Store.Item> items = lines(q);
        BigDecimal sale = sum(items), reduce = reduceOf(sale), need = sale.subtract(reduce);
        List<Object> links = new ArrayList<>(), salon = new ArrayList<>(), rows = new ArrayList<>();
        List<Integer> seen = new ArrayList<>();
        for (Store.Item it : items) {
            rows.add(itemRow(it));
            JsonObject t = CatalogApi.ticket(it.supplierTicketId);
            for (JsonElement s : t.has("salon") ? t.getAsJsonArray("salon") : new com.google.gson.JsonArray()) salon.add(s);
            for (int link : Seed.ints(t, "links")) {
                if (seen.contains(link)) continue;
                seen.add(link);
                JsonObject lt = CatalogApi.ticket(link);
                String day = it.date.isEmpty() ? Store.today.toString() : it.date;
                try {
                    links.add(CatalogApi.row(CatalogApi.unit(CatalogApi.bizFor(lt, day), "", "")));
                } catch (Http.Fail outOfWindow) {
                    // the add-on is not sold that day
                }
            }
        }
        int member = Integer.parseInt(a.memberType);
        return obj("need_pay", need, "sum_amount", sale.toPlainString(), "line_discount", 1,
                "promotion", obj("promotion2", new ArrayList<>(), "promotion3", new ArrayList<>(),
                        "promotion4", reduce.signum() > 0 ? List.of(reduce.toPlainString()) : new ArrayList<>()),
                "visitor_info", defaultVisitor(a),
                "order_type", obj("member_type", member, "order_use_type", member == 2 ? 1 : 0, "discount", 1),
                "pay_list", payList(), "ticket_link", links, "salon_v1", salon, "ticket_list", rows,
                "valid_vouchers", validVouchers(a, need),
                "valid_activities", obj("total", 0, "list", new ArrayList<>()),
                "tm_amount", tmAmount(a, need));
    }

    private static Object ticketPay(Http.Req q) {
        Store.Account a = Store.account(q);
        List<Store.Item> items = lines(q);
        BigDecimal sale = sum(items);
        return place(a, "ticket", items, sale, reduceOf(sale), q, 0, "");
    }

    /**
     * Creates the order: visitor, liaison, invoice and remark from the request; a voucher
     * (biz_pt_id_2, ignored where nothing is due) or the wallet (use_tm=1) lowers the amount;
     * stock is taken, the bought units leave the cart. Nothing due → paid at once (is_pay "1");
     * else status 2 with a payment payload.
     */
    static Map<String, Object> place(Store.Account a, String kind, List<Store.Item> items, BigDecimal sale, BigDecimal reduce,
                                     Http.Req q, int ptId, String date) {
        Store.Visitor visitor = Store.visitors.get(q.integer(q.has("biz_visitor_id") ? "biz_visitor_id" : "visitor_id", 0));
        if (visitor == null || visitor.accountId != a.id) throw Http.fail("请选择游客信息");
        Store.Liaison liaison = null;
        if (q.has("liaison_id")) {
            liaison = Store.liaisons.get(q.integer("liaison_id", 0));
            if (liaison == null || liaison.accountId != a.id) throw Http.fail("联络人不存在");
        }
        if ("1".equals(q.get("invoice")) && q.get("buyername").isEmpty()) throw Http.fail("请填写发票抬头");
        BigDecimal need = sale.subtract(reduce).max(zero()), discount = reduce;
        Store.Voucher voucher = null;
        BigDecimal tm = zero();
        if ("1".equals(q.get("use_tm"))) {
            tm = a.tm.min(need).max(zero());
        } else if (need.signum() > 0 && q.has("biz_pt_id_2") && !"0".equals(q.get("biz_pt_id_2"))) {
            voucher = Store.vouchers.get(q.integer("biz_pt_id_2", 0));
            if (voucher == null || voucher.accountId != a.id || !voucherLive(voucher)) throw Http.fail("优惠券不可用");
            if (need.compareTo(Http.money(Seed.s(voucher.template, "rule_price"))) < 0) throw Http.fail("未达到优惠券使用条件");
        }
        BigDecimal off = voucher == null ? tm : Http.money(Seed.s(voucher.template, "price")).min(need);
        need = need.subtract(off);
        discount = discount.add(off);
        String payType = payType(q.get("pay_type"));
        if (need.signum() > 0 && payType.isEmpty()) throw Http.fail("请选择支付方式");

        Store.Order o = newOrder("FM", a, kind);
        o.visitorId = visitor.id;
        o.liaisonId = liaison == null ? 0 : liaison.id;
        o.ptId = ptId;
        o.date = date;
        o.sessTicket = q.get("sess_ticket");
        o.items.addAll(items);
        o.sale = sale;
        o.discount = discount;
        o.pay = need;
        o.payType = payType;
        o.remark = q.get("remark");
        o.created = Store.now();
        if (voucher != null) {
            voucher.used = true;
            voucher.orderId = o.id;
            voucher.useTime = o.created;
            o.voucherId = voucher.id;
        }
        o.tmUsed = voucher == null ? tm : zero();
        a.tm = a.tm.subtract(o.tmUsed);
        if ("1".equals(q.get("invoice"))) o.invoices.add(invoiceRow(q));
        for (Store.Item it : items) Store.take(it, 1);
        leaveCart(a, items);
        Store.orders.put(o.id, o);
        if (need.signum() == 0) {
            Store.settle(o);
        } else {
            o.status = 2;
        }
        return payReply(o);
    }

    /** "2"/"3" when listed in the seed's pay_list ("wxpay"/"alipay" accepted), else "". */
    static String payType(String p) {
        String t = "alipay".equalsIgnoreCase(p) ? "3" : "wxpay".equalsIgnoreCase(p) || "wechat".equalsIgnoreCase(p) ? "2" : p;
        for (JsonObject x : Seed.list("pay_list")) if (Seed.s(x, "pay_type").equals(t)) return t;
        return "";
    }

    private static void leaveCart(Store.Account a, List<Store.Item> items) {
        for (Store.Item it : items) {
            for (Store.CartRow c : new ArrayList<>(Store.cart.values())) {
                if (c.accountId != a.id || c.bizTicketId != it.bizTicketId || !c.start.equals(it.start) || !c.end.equals(it.end)) continue;
                c.num -= it.count;
                if (c.num <= 0) Store.cart.remove(c.id);
            }
        }
    }

    static Map<String, Object> payReply(Store.Order o) {
        boolean due = o.status == 2;
        return obj("pay_info", due ? payInfo(o) : "", "pay_type", o.payType,
                "order_info", obj("biz_order_id", o.id, "order_sn", o.sn, "pay_type", o.payType),
                "need_pay", o.pay, "is_pay", due ? "2" : "1");
    }

    // ------------------------------------------------------------------ payment payloads

    private static final class Keys {
        static final KeyPair RSA = make();

        static KeyPair make() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                return g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** WeChat: the fields PayHelper reads (prepayid …); Alipay: a signed app order string. */
    static Object payInfo(Store.Order o) {
        JsonObject pay = Seed.obj("payment");
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("2".equals(o.payType)) {
            Map<String, Object> m = new TreeMap<>();
            m.put("appid", Seed.s(pay, "wx_appid"));
            m.put("noncestr", Store.hex(16));
            m.put("package", "Sign=WXPay");
            m.put("partnerid", Seed.s(pay, "wx_partnerid"));
            // The prepayid is made up locally from the time and random hex, whereas WeChat's app
            // payment expects one issued by its own ordering API, so this payload has the real
            // shape but no real prepay order behind it.
            m.put("prepayid", "wx" + stamp + Store.hex(8));
            m.put("timestamp", stamp);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            sb.append("key=").append(Seed.s(pay, "wx_key"));
            Map<String, Object> out = new LinkedHashMap<>(m);
            out.put("sign", md5(sb.toString()).toUpperCase());
            return out;
        }
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", Seed.s(pay, "ali_appid"));
        m.put("biz_content", Envelope.GSON.toJson(obj("out_trade_no", o.sn, "total_amount", o.pay.toPlainString(),
                "subject", o.items.isEmpty() ? o.sn : o.items.get(0).name, "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m")));
        m.put("charset", "utf-8");
        m.put("format", "JSON");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        m.put("timestamp", Store.now());
        m.put("version", "1.0");
        StringBuilder content = new StringBuilder(), query = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
                query.append('&');
            }
            content.append(e.getKey()).append('=').append(e.getValue());
            query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            // Signs with a 2048-bit RSA key pair generated when Keys is first loaded, not with a
            // merchant key registered with Alipay, so the signature verifies only against that
            // in-process public key.
            s.initSign(Keys.RSA.getPrivate());
            s.update(content.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(s.sign());
            return query.append("&sign=").append(URLEncoder.encode(sign, StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ season tickets

    private static int packNumber(Http.Req q, JsonObject p, String date) {
        int n = q.integer("pt_number", 1);
        if (n < 1) throw Http.fail("购买数量有误");
        if (n > Seed.i(p, "max", 5)) throw Http.fail("每单限购" + Seed.i(p, "max", 5) + "套");
        int left = CatalogApi.packRemain(p, date);
        if (n > left) throw Http.fail(left == 0 ? "该日期已售罄" : "库存不足，仅剩" + left + "套");
        return n;
    }

    private static JsonObject sessTicket(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not an object
        }
        return new JsonObject();
    }

    private static Object packageConfirm(Http.Req q) {
        if (!q.has("biz_pt_id") && q.has("ticket_id")) return goodsOrder(q);
        Store.Account a = Store.account(q);
        JsonObject p = CatalogApi.pack(q.id("biz_pt_id", "套票不存在"));
        String date = CatalogApi.parseDate(q.get("date")).toString();
        CatalogApi.offset(date);
        int n = packNumber(q, p, date);
        BigDecimal price = Http.money(Seed.s(p, "price")), need = price.multiply(BigDecimal.valueOf(n));
        List<Object> links = new ArrayList<>();
        for (int id : Seed.ints(p, "links")) {
            JsonObject lp = CatalogApi.pack(id);
            Map<String, Object> info = CatalogApi.packInfo(lp);
            links.add(obj("biz_pt_id", id, "pt_name", info.get("pt_name"), "pt_image", info.get("pt_image"), "pt_stime", info.get("pt_stime"),
                    "pt_etime", info.get("pt_etime"), "pt_surplus", CatalogApi.packRemain(lp, date), "pt_limit", info.get("pt_limit"),
                    "pt_discount", info.get("pt_discount"), "ticket_list", CatalogApi.packTickets(lp, date)));
        }
        Map<String, Object> info = CatalogApi.packInfo(p);
        return obj("ticket_info", obj("pt_image", info.get("pt_image"), "pt_name", info.get("pt_name"), "pt_limit", info.get("pt_limit"),
                        "pt_discount", info.get("pt_discount"), "pt_number", "1", "special_big_buy_num", info.get("special_big_buy_num")),
                "visitor_info", defaultVisitor(a), "sess_ticket", sessTicket(q.get("sess_ticket")), "tm_amount", tmAmount(a, need),
                "biz_pt_id", String.valueOf(Seed.i(p, "id", 0)), "need_pay", need, "ticket_list", CatalogApi.packTickets(p, date),
                "ticket_link", links, "pay_list", payList(), "date", date, "ticket_sale_price", price,
                "valid_vouchers", validVouchers(a, need));
    }

    /** Items of n sets of a package on date; the first carries the package's stock. */
    private static List<Store.Item> packItems(JsonObject p, String date, int n) {
        List<Store.Item> out = new ArrayList<>();
        int id = Seed.i(p, "id", 0);
        for (JsonObject pt : Seed.objs(p, "tickets")) {
            JsonObject t = CatalogApi.ticket(Seed.i(pt, "ticket_id", 0));
            CatalogApi.Unit u = CatalogApi.type(t) == 3
                    ? CatalogApi.unit(Seed.i(t, "id", 0), date, LocalDate.parse(date).plusDays(1).toString())
                    : CatalogApi.unit(CatalogApi.bizFor(t, date), "", "");
            Store.Item it = item(u, Seed.i(pt, "num", 1) * n);
            it.stock.clear();
            it.price = Http.money(Seed.s(pt, "price"));
            it.name = Seed.s(p, "name") + "-" + it.name;
            out.add(it);
        }
        if (out.isEmpty()) throw Http.fail("套票内容为空");
        out.get(0).stock.put("p:" + id + ":" + date, n);
        return out;
    }

    private static Object packagePay(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject p = CatalogApi.pack(q.id("biz_pt_id", "套票不存在"));
        String date = CatalogApi.parseDate(q.get("date")).toString();
        CatalogApi.offset(date);
        int n = packNumber(q, p, date);
        List<Store.Item> items = packItems(p, date, n);
        BigDecimal sale = Http.money(Seed.s(p, "price")).multiply(BigDecimal.valueOf(n));
        for (Map<String, String> sp : q.indexed("biz_sp_pt").values()) {
            int lid;
            try {
                lid = Integer.parseInt(sp.getOrDefault("biz_pt_id", ""));
            } catch (NumberFormatException e) {
                throw Http.fail("套票不存在");
            }
            if (!Seed.ints(p, "links").contains(lid)) throw Http.fail("关联套票不可选");
            JsonObject lp = CatalogApi.pack(lid);
            int m = Integer.parseInt(sp.getOrDefault("pt_number", "1"));
            if (m < 1) continue;
            if (m > CatalogApi.packRemain(lp, date)) throw Http.fail(Seed.s(lp, "name") + "库存不足");
            items.addAll(packItems(lp, date, m));
            sale = sale.add(Http.money(Seed.s(lp, "price")).multiply(BigDecimal.valueOf(m)));
        }
        return place(a, "tickets", items, sale, zero(), q, Seed.i(p, "id", 0), date);
    }

    // ------------------------------------------------------------------ DIY packages

    private static List<Store.Item> diyLines(Http.Req q, JsonObject d) {
        List<Store.Item> items = lines(q);
        List<Integer> allowed = Seed.ints(d, "tickets");
        for (Store.Item it : items) if (!allowed.contains(it.supplierTicketId)) throw Http.fail(it.name + "不在活动中");
        return items;
    }

    private static BigDecimal diyReduce(JsonObject d, BigDecimal sale) {
        boolean full = Seed.i(d, "type", 2) == 2 && sale.compareTo(Http.money(Seed.s(d, "limit"))) >= 0;
        return full ? Http.money(Seed.s(d, "discount")).min(sale) : zero();
    }

    private static Object diyConfirm(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject d = CatalogApi.diy(q.id("biz_pt_id", "活动不存在"));
        List<Store.Item> items = diyLines(q, d);
        List<Object> rows = new ArrayList<>();
        for (Store.Item it : items) rows.add(itemRow(it));
        BigDecimal sale = sum(items);
        return obj("need_pay", sale, "reduce_amount", diyReduce(d, sale).toPlainString(),
                "promotion_info", obj("biz_pt_id", Seed.i(d, "id", 0), "pt_type", Seed.i(d, "type", 2), "pt_name", Seed.s(d, "name"),
                        "pt_discount", Http.money(Seed.s(d, "discount")).toPlainString(), "pt_limit", Http.money(Seed.s(d, "limit")).toPlainString()),
                "visitor_info", defaultVisitor(a), "pay_list", payList(), "coupon_list", new ArrayList<>(), "coupon_list_num", 0,
                "ticket_link", new ArrayList<>(), "ticket_list", rows);
    }

    private static Object diyPay(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject d = CatalogApi.diy(q.id("biz_pt_id", "活动不存在"));
        List<Store.Item> items = diyLines(q, d);
        BigDecimal sale = sum(items);
        return place(a, "diy", items, sale, diyReduce(d, sale), q, Seed.i(d, "id", 0), "");
    }

    // ------------------------------------------------------------------ rooms (old confirm) and goods

    private static String day(String v) {
        if (v.matches("\\d{9,}")) {
            long sec = Long.parseLong(v);
            return Instant.ofEpochSecond(sec > 99999999999L ? sec / 1000 : sec).atZone(ZoneId.systemDefault()).toLocalDate().toString();
        }
        return CartApi.blank(v);
    }

    private static long seconds(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static Store.Item roomItem(Http.Req q) {
        Map<String, String> h = q.indexed("hotel").getOrDefault(0, new LinkedHashMap<>());
        int room;
        try {
            room = Integer.parseInt(h.getOrDefault("room_id", ""));
        } catch (NumberFormatException e) {
            throw Http.fail("房型不存在");
        }
        CatalogApi.Unit u = CatalogApi.unit(room, day(h.getOrDefault("s_date", "")), day(h.getOrDefault("e_date", "")));
        if (u.type != 3) throw Http.fail("房型不存在");
        int n = Math.max(1, Integer.parseInt(h.getOrDefault("number", "1").isEmpty() ? "1" : h.get("number")));
        CartApi.check(u, n);
        return item(u, n);
    }

    /** Guessed shape for the old hotel confirm (ShopCarConfirmBean is missing): room_list + user_visitor. */
    private static Object roomConfirm(Http.Req q) {
        Store.Account a = Store.account(q);
        Store.Item it = roomItem(q);
        JsonObject room = CatalogApi.ticket(it.supplierTicketId);
        List<Object> nights = new ArrayList<>();
        for (LocalDate d = LocalDate.parse(it.start); d.isBefore(LocalDate.parse(it.end)); d = d.plusDays(1)) {
            nights.add(obj("date", d.toString(), "price", CatalogApi.nightPrice(room, d).toPlainString()));
        }
        BigDecimal total = it.price.multiply(BigDecimal.valueOf(it.count));
        return obj("room_list", List.of(obj("room_id", it.bizTicketId, "room_name", it.name, "breakfast", Seed.s(room, "breakfast"),
                        "s_date", seconds(it.start), "e_date", seconds(it.end), "number", it.count, "room_price_detail", nights,
                        "total_price", total.toPlainString())),
                "user_visitor", defaultVisitor(a), "need_pay", total, "pay_list", payList());
    }

    private static Object roomPay(Http.Req q) {
        Store.Account a = Store.account(q);
        Store.Item it = roomItem(q);
        return place(a, "room", new ArrayList<>(List.of(it)), it.price.multiply(BigDecimal.valueOf(it.count)), zero(), q, 0, "");
    }

    /** /tickets/confirm with ticket_id (GoodsWebActivity): places a goods order to pay. */
    private static Object goodsOrder(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject g = CatalogApi.goods(q.id("ticket_id", "商品不存在"));
        int n = Math.max(1, q.integer("number", 1));
        int left = CatalogApi.goodsRemain(g);
        if (n > left) throw Http.fail(left == 0 ? "已售罄" : "库存不足，仅剩" + left + "件");
        Store.Item it = new Store.Item();
        it.bizTicketId = Seed.i(g, "id", 0);
        it.supplierTicketId = it.bizTicketId;
        it.type = 4;
        it.count = n;
        it.name = Seed.s(g, "name");
        it.image = Seed.img(Seed.s(g, "image"));
        it.price = Http.money(Seed.s(g, "price"));
        it.date = q.has("date") ? CatalogApi.parseDate(q.get("date")).toString() : Store.today.toString();
        it.stock.put("g:" + it.bizTicketId, n);
        Store.Order o = newOrder("FM", a, "goods");
        o.items.add(it);
        o.sale = sum(o.items);
        o.discount = zero();
        o.pay = o.sale;
        o.payType = Seed.s(Seed.list("pay_list").get(0), "pay_type");
        o.created = Store.now();
        o.status = 2;
        Store.take(it, 1);
        Store.orders.put(o.id, o);
        return payReply(o);
    }

    // ------------------------------------------------------------------ orders

    /** A new order of account a: its id, and its number of prefix, today's date and the id. */
    private static Store.Order newOrder(String prefix, Store.Account a, String kind) {
        Store.Order o = new Store.Order();
        o.id = Store.id();
        o.sn = prefix + LocalDate.now().toString().replace("-", "") + o.id;
        o.accountId = a.id;
        o.kind = kind;
        return o;
    }

    static Store.Order own(Http.Req q) {
        Store.Account a = Store.account(q);
        Store.Order o = Store.orders.get(q.integer("biz_order_id", 0));
        if (o == null || o.accountId != a.id || o.deleted) throw Http.fail("订单不存在");
        return o;
    }

    static String payName(Store.Order o) {
        if (o.status == 2 || o.status == 11) return "未支付";
        if (o.pay.signum() == 0) return "免支付";
        for (JsonObject p : Seed.list("pay_list")) if (Seed.s(p, "pay_type").equals(o.payType)) return Seed.s(p, "pay_name");
        return "其他";
    }

    static List<Object> handel(Store.Order o) {
        List<Object> h = new ArrayList<>();
        if (o.status == 2) {
            h.add(obj("text", "取消订单", "function", "order/cancel", "param", "biz_order_id"));
            h.add(obj("text", "继续支付", "function", "order/pay", "param", "biz_order_id"));
        } else if (o.status == 3) {
            h.add(obj("text", "申请退款", "function", "order/refund", "param", "biz_order_id"));
        } else {
            if (o.status == 5 && !o.evaluated) h.add(obj("text", "评价", "function", "order/evaluate", "param", "biz_order_id"));
            h.add(obj("text", "删除订单", "function", "order/delete", "param", "biz_order_id"));
        }
        return h;
    }

    static Map<String, Object> itemRow(Store.Item it) {
        return obj("ticket_name", it.name, "ticket_image", it.image, "ticket_pay_price", it.price.toPlainString(),
                "ticket_count", it.count, "supplier_ticket_id", it.supplierTicketId, "biz_ticket_id", it.bizTicketId,
                "ticket_type", String.valueOf(it.type), "biz_sess_id", it.sessId, "sess_name", it.sessName, "site_name", it.siteName,
                "date", it.date, "start_date", it.start, "end_date", it.end, "day", it.nights);
    }

    static Map<String, Object> listRow(Store.Order o) {
        List<Object> tickets = new ArrayList<>();
        for (Store.Item it : o.items) {
            Map<String, Object> m = itemRow(it);
            m.put("biz_order_id", o.id);
            tickets.add(m);
        }
        return obj("refuse_refund_reason", null, "refund_reason", o.refundReason, "order_sn", o.sn, "biz_order_id", o.id,
                "order_sale_price", o.sale.toPlainString(), "biz_activity_discount", o.discount.toPlainString(),
                "order_pay_price", o.pay.toPlainString(), "pay_type", o.payType, "order_status", o.status, "create_time", o.created,
                "pay_type_name", payName(o), "order_status_name", STATUS.get(o.status), "is_evaluate", o.evaluated ? 1 : 0,
                "ticket_list", tickets, "handel", handel(o));
    }

    /** The list tab an order shows under: closed orders (cancelled, refunded) under 5 with the done ones. */
    static String tab(Store.Order o) {
        return o.status == 11 || o.status == 12 ? "5" : String.valueOf(o.status);
    }

    private static List<Map<String, Object>> list(Store.Account a, String status) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Order o : Store.orders.values()) {
            if (o.accountId != a.id || o.deleted || "recharge".equals(o.kind)) continue;
            if (!status.isEmpty() && !"0".equals(status) && !status.equals(String.valueOf(o.status)) && !status.equals(tab(o))) continue;
            out.add(0, listRow(o));
        }
        return out;
    }

    private static Object detail(Store.Order o) {
        List<Object> tickets = new ArrayList<>();
        for (Store.Item it : o.items) {
            boolean used = o.status == 5;
            boolean timed = it.type == 2;
            Map<String, Object> m = itemRow(it);
            m.putAll(obj("no_use", o.status == 3 ? it.count : 0, "past_due", 0, "use", used ? it.count : 0,
                    "status", o.status == 3 ? 2 : used ? 3 : 1, "ticket_special", timed ? 2 : 1,
                    "ticket_starttime", it.type == 3 ? it.start + " 00:00:00" : it.checkStart,
                    "ticket_endtime", it.type == 3 ? it.end + " 00:00:00" : it.checkEnd,
                    "ticket_check_stime", timed ? it.checkStart : null, "ticket_check_etime", timed ? it.checkEnd : null,
                    "ticket_show_stime", timed ? it.showStart : null, "ticket_show_etime", timed ? it.showEnd : null));
            tickets.add(m);
        }
        Store.Liaison l = Store.liaisons.get(o.liaisonId);
        Store.Visitor v = Store.visitors.get(o.visitorId);
        Map<String, Object> info = obj("remark", o.remark, "biz_order_id", o.id, "pay_type_status", payName(o),
                "biz_activity_discount", o.discount.toPlainString(), "order_sale_price", o.sale.toPlainString(),
                "refund_reason", o.refundReason, "refuse_refund_reason", null, "biz_check_code", o.checkCode,
                "order_linkcard", "", "order_sn", o.sn, "order_pay_price", o.pay.toPlainString(), "order_status", o.status,
                "create_time", o.created, "pay_time", o.paid, "pay_type", o.payType, "order_status_name", STATUS.get(o.status),
                "order_use_type", l == null ? "1" : "2",
                "liaison_info", l == null ? "" : l.deptName + " " + l.userName + " " + l.mobile,
                "visitor_info", v == null ? null : visitorRow(v), "tm_amount", o.tmUsed.toPlainString(), "sess_ticket", o.sessTicket);
        Map<String, Object> invoice = obj("invoice_status_name", o.invoices.isEmpty() ? "未开票" : "已申请开票",
                "invoice_list", new ArrayList<>(o.invoices));
        if (o.invoices.isEmpty() && (o.status == 3 || o.status == 5) && o.pay.signum() > 0) {
            invoice.put("handle", obj("text", "申请开票", "function", "invoice/add", "param", "biz_order_id"));
        }
        return obj("order_info", info, "ticket_list", tickets, "invoice_info", invoice, "handel", handel(o));
    }

    /** Returns what the order took: stock, the voucher (on cancel) and the wallet amount. */
    private static void release(Store.Order o, boolean voucherBack) {
        for (Store.Item it : o.items) Store.take(it, -1);
        Store.Account a = Store.accounts.get(o.accountId);
        if (a != null) a.tm = a.tm.add(o.tmUsed);
        o.tmUsed = zero();
        Store.Voucher v = Store.vouchers.get(o.voucherId);
        if (voucherBack && v != null) {
            v.used = false;
            v.orderId = 0;
            v.useTime = "";
        }
    }

    private static Object cancel(Http.Req q) {
        Store.Order o = own(q);
        if (o.status != 2) throw Http.fail("只有待付款订单可以取消");
        release(o, true);
        o.status = 11;
        return listRow(o);
    }

    private static Object delete(Http.Req q) {
        Store.Order o = own(q);
        if (o.status == 2 || o.status == 3) throw Http.fail("订单进行中，不能删除");
        o.deleted = true;
        return obj("biz_order_id", o.id);
    }

    private static Object repay(Http.Req q) {
        Store.Order o = own(q);
        if (o.status != 2) throw Http.fail("该订单无需支付");
        if (q.has("pay_type") && !payType(q.get("pay_type")).isEmpty()) o.payType = payType(q.get("pay_type"));
        return payReply(o);
    }

    /**
     * Guessed contract (the recharge page's): a balance recharge of amount, to pay like an order (kind "recharge",
     * no items, kept out of the order lists); paying it adds the amount to the wallet (Store.settle).
     */
    private static Object recharge(Http.Req q) {
        Store.Account a = Store.account(q);
        BigDecimal amount = Http.money(q.get("amount"));
        if (amount.signum() <= 0) throw Http.fail("请输入充值金额");
        String payType = payType(q.get("pay_type"));
        if (payType.isEmpty()) throw Http.fail("请选择支付方式");
        Store.Order o = newOrder("CZ", a, "recharge");
        o.sale = amount;
        o.pay = amount;
        o.discount = zero();
        o.payType = payType;
        o.status = 2;
        o.created = Store.now();
        Store.orders.put(o.id, o);
        return payReply(o);
    }

    private static Object refund(Http.Req q) {
        Store.Order o = own(q);
        if (o.status != 3) throw Http.fail("只有待使用订单可以退款");
        release(o, false);
        o.refundReason = q.get("refund_reason");
        o.status = 12;
        return listRow(o);
    }

    private static List<String> imageList(Http.Req q, String text) {
        List<String> out = new ArrayList<>();
        String t = text.trim();
        if (t.isEmpty() || "null".equals(t) || "[]".equals(t)) return out;
        if (t.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(t).getAsJsonArray()) if (!e.isJsonNull()) out.add(q.rel(e.getAsString()));
                return out;
            } catch (RuntimeException ignored) {
                // fall back to a comma list
            }
        }
        for (String s : t.replace("[", "").replace("]", "").split(",")) if (!s.trim().isEmpty()) out.add(q.rel(s.trim()));
        return out;
    }

    private static Object evaluate(Http.Req q) {
        Store.Order o = own(q);
        if (o.status != 5) throw Http.fail("订单使用后才能评价");
        if (o.evaluated) throw Http.fail("该订单已评价");
        Map<Integer, Map<String, String>> entries = q.indexed("evaluate");
        if (entries.isEmpty()) throw Http.fail("请填写评价");
        Store.Account a = Store.accounts.get(o.accountId);
        List<Store.Comment> made = new ArrayList<>();
        for (Map<String, String> e : entries.values()) {
            int tid;
            try {
                tid = Integer.parseInt(e.getOrDefault("supplier_ticket_id", ""));
            } catch (NumberFormatException ex) {
                throw Http.fail("评价的票不在订单中");
            }
            boolean inOrder = false;
            for (Store.Item it : o.items) inOrder |= it.supplierTicketId == tid;
            if (!inOrder) throw Http.fail("评价的票不在订单中");
            double score;
            try {
                score = Double.parseDouble(e.getOrDefault("score", ""));
            } catch (NumberFormatException ex) {
                throw Http.fail("请评分");
            }
            if (score < 1 || score > 5) throw Http.fail("请评分");
            JsonObject t = Seed.find("tickets", tid);
            Store.Comment c = new Store.Comment();
            c.sceneId = Seed.i(t, "scene_id", 0);
            c.zoneId = Seed.i(t, "zone_id", 0);
            c.nickname = TravelApi.nick(a);
            c.avatar = a.avatar;
            c.score = String.valueOf(score);
            c.text = e.getOrDefault("evaluate_text", "");
            c.created = Store.now();
            c.images.addAll(imageList(q, e.getOrDefault("evaluate_images", "")));
            made.add(c);
        }
        Store.comments.addAll(made);
        o.evaluated = true;
        return listRow(o);
    }

    private static Map<String, Object> invoiceRow(Http.Req q) {
        boolean company = "2".equals(q.get("is_company"));
        return obj("is_paper", q.has("is_paper") ? q.get("is_paper") : "2", "is_company", company ? "2" : "1", "is_offset", "0",
                "buyername", q.get("buyername"), "phone", q.get("phone"), "account", company ? q.get("account") : "",
                "taxnum", company ? q.get("taxnum") : "", "address", company ? q.get("address") : "", "url", "",
                "create_time", Store.now());
    }

    private static Object invoice(Http.Req q) {
        Store.Order o = own(q);
        if (o.status != 3 && o.status != 5) throw Http.fail("订单支付后才能申请发票");
        if (o.pay.signum() == 0) throw Http.fail("免支付订单无需开票");
        if (!o.invoices.isEmpty()) throw Http.fail("该订单已申请发票");
        if ("2".equals(q.get("invoice"))) throw Http.fail("请选择开具发票");
        if (q.get("buyername").isEmpty()) throw Http.fail("请填写发票抬头");
        if ("2".equals(q.get("is_company")) && q.get("taxnum").isEmpty()) throw Http.fail("请填写税号");
        o.invoices.add(invoiceRow(q));
        return detail(o);
    }

    private static Object counts(Http.Req q) {
        Store.Account a = Store.account(q);
        int pay = 0, use = 0, done = 0;
        for (Store.Order o : Store.orders.values()) {
            if (o.accountId != a.id || o.deleted || "recharge".equals(o.kind)) continue;
            if (o.status == 2) pay++;
            if (o.status == 3) use++;
            if (tab(o).equals("5")) done++;
        }
        return obj("stay_pay", pay, "stay_use", use, "done", done);
    }

    // ------------------------------------------------------------------ vouchers and promotions

    private static Object voucherList(Http.Req q) {
        Store.Account a = Store.account(q);
        String type = q.get("status_type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Voucher v : Store.vouchers.values()) {
            if (v.accountId != a.id) continue;
            String state = v.used ? "2" : voucherLive(v) ? "1" : "3";
            if (!type.isEmpty() && !"0".equals(type) && !type.equals(state)) continue;
            JsonObject t = v.template;
            rows.add(obj("biz_voucher_id", v.id, "rule_img_color", Seed.s(t, "color"), "rule_content", Seed.s(t, "content"),
                    "voucher_type_name", Seed.i(t, "type", 1) == 1 ? "代金券" : "折扣券", "voucher_price", Http.money(Seed.s(t, "price")).toPlainString(),
                    "voucher_type", Seed.i(t, "type", 1), "voucher_no", "V" + v.id, "voucher_name", Seed.s(t, "name"),
                    "voucher_stime", v.start, "voucher_etime", v.end, "use_time", v.useTime, "order_id", v.orderId,
                    "rule_price", Http.money(Seed.s(t, "rule_price")).toPlainString(), "status_type", state));
        }
        return Envelope.page(rows, q);
    }

    private static JsonObject promotion(Http.Req q) {
        JsonObject p = Seed.find("promotions", q.id("biz_pt_id", "活动不存在"));
        if (p == null) throw Http.fail("活动不存在");
        return p;
    }

    private static int given(JsonObject p) {
        int n = 0;
        for (Store.Voucher v : Store.vouchers.values()) if (v.template == p) n++;
        return n;
    }

    private static boolean has(Store.Account a, JsonObject p) {
        for (Store.Voucher v : Store.vouchers.values()) if (v.template == p && v.accountId == a.id) return true;
        return false;
    }

    private static boolean usedAll(Store.Account a, JsonObject p) {
        for (Store.Voucher v : Store.vouchers.values()) if (v.template == p && v.accountId == a.id && !v.used) return false;
        return true;
    }

    private static Object promotionInfo(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject p = promotion(q);
        int left = Math.max(0, Seed.i(p, "total", 100) - given(p));
        boolean got = has(a, p);
        // is_get 1 = still to claim, 2 = claimed; pc_is_used 2 = claimed and not used yet, 1 = used (CouponsDetailsFrag);
        // status 1 not started, 2 running, 3 ended: the seed gives promotions no schedule, so they are running
        return obj("pc_is_used", got && !usedAll(a, p) ? 2 : 1, "pt_article", Seed.s(p, "content"), "pt_coupon_no", "P" + Seed.i(p, "id", 0),
                "pt_name", Seed.s(p, "name"), "biz_pt_id", Seed.i(p, "id", 0), "is_get", got ? 2 : 1,
                "pt_image", Seed.img(Seed.s(p, "image")), "pt_stime", Store.today.atStartOfDay().format(Store.TIME),
                "pt_etime", Store.today.plusDays(Seed.i(p, "valid_days", 30)).atTime(23, 59, 59).format(Store.TIME),
                "status", 2, "pt_discount", Http.money(Seed.s(p, "price")).toPlainString(),
                "pt_intro", Seed.s(p, "content"), "pt_buy_intro", Seed.s(p, "content"), "pt_use_intro", Seed.s(p, "content"),
                "pt_limit", Http.money(Seed.s(p, "rule_price")).toPlainString(), "surplus_num", left);
    }

    private static Object promotionAdd(Http.Req q) {
        Store.Account a = Store.account(q);
        JsonObject p = promotion(q);
        if (has(a, p)) throw Http.fail("您已领取过该优惠券");
        if (given(p) >= Seed.i(p, "total", 100)) throw Http.fail("优惠券已领完");
        Store.Voucher v = Store.giveVoucher(a, p);
        return obj("biz_voucher_id", v.id, "voucher_etime", v.end);
    }
}
