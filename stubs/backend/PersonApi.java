/*
 * Part of the backend stand-in: the people and messages of an account — visitors (ticket
 * holders), liaisons, feedback, customer-service questions, phones and consultations, notices.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Envelope.obj;

final class PersonApi {
    private PersonApi() {
    }

    static void register(BackendServer.Router r) {
        r.exact("/visitor/index", PersonApi::visitors);
        r.exact("/visitor/add", q -> saveVisitor(q, null));
        r.exact("/visitor/update", q -> saveVisitor(q, ownVisitor(q)));
        r.exact("/visitor/delete", q -> {
            Store.Visitor v = ownVisitor(q);
            Store.visitors.remove(v.id);
            return obj("biz_visitor_id", v.id);
        });
        r.exact("/liaison/index", q -> Envelope.page(liaisons(Store.account(q)), q));
        r.exact("/liaison/add", q -> saveLiaison(q, null));
        r.prefix("/liaison/update/", q -> saveLiaison(q, ownLiaison(q, q.tail("/liaison/update/"))));
        r.prefix("/liaison/delete/", q -> {
            Store.Liaison l = ownLiaison(q, q.tail("/liaison/delete/"));
            Store.liaisons.remove(l.id);
            return obj("id", l.id);
        });
        r.exact("/feedback/type", q -> types("feedback_types", "sys_fd_type_id", "sys_fd_type_title"));
        r.exact("/feedback/add", q -> addMessage(q, Store.feedback, "feedback_types", "sys_fd_type_id", "sys_fd_content"));
        r.exact("/feedback/mine", q -> Envelope.page(mine(q, Store.feedback, true), q));
        r.exact("/feedback/delete", q -> deleteMessage(q, Store.feedback, "sys_fd_id"));
        r.exact("/customer/index", PersonApi::questions);
        r.exact("/customer/phone", PersonApi::phones);
        r.exact("/customer/type", q -> types("consult_types", "customer_consult_type_id", "name"));
        r.exact("/customer/add", q -> addMessage(q, Store.consults, "consult_types", "customer_consult_type_id", "content"));
        r.exact("/customer/mine", q -> Envelope.page(mine(q, Store.consults, false), q));
        r.exact("/customer/delete", q -> deleteMessage(q, Store.consults, "customer_consult_id"));
        r.exact("/notify/index", q -> Envelope.page(notices(), q));
        r.exact("/notify/detail", PersonApi::notice);
    }

    // ------------------------------------------------------------------ visitors

    private static Object visitors(Http.Req q) {
        Store.Account a = Store.account(q);
        List<Object> list = new ArrayList<>();
        for (Store.Visitor v : Store.visitors.values()) if (v.accountId == a.id) list.add(OrderApi.visitorRow(v));
        // the same rows under "addrelist" too: the key ChoseVisitorFrag reads
        return obj("page", 1, "list", list, "total", list.size(), "addrelist", list);
    }

    private static Store.Visitor ownVisitor(Http.Req q) {
        Store.Account a = Store.account(q);
        Store.Visitor v = Store.visitors.get(q.integer("biz_visitor_id", 0));
        if (v == null || v.accountId != a.id) throw Http.fail("游客不存在");
        return v;
    }

    private static Object saveVisitor(Http.Req q, Store.Visitor v) {
        Store.Account a = Store.account(q);
        String name = q.get("visitor_name"), mobile = q.get("visitor_mobile"), number = q.get("visitor_type_number").toUpperCase();
        if (name.isEmpty()) throw Http.fail("请输入游客姓名");
        if (!mobile.matches("1\\d{10}")) throw Http.fail("请输入正确的手机号");
        if (!number.matches("\\d{17}[\\dX]|\\d{15}")) throw Http.fail("请输入正确的证件号");
        if (q.has("visitor_type") && !q.get("visitor_type").matches("\\d{1,2}")) throw Http.fail("证件类型有误");
        for (Store.Visitor o : Store.visitors.values()) {
            if (o.accountId == a.id && o != v && o.number.equals(number)) throw Http.fail("该证件号的游客已存在");
        }
        if (v == null) {
            v = new Store.Visitor();
            v.id = Store.id();
            v.accountId = a.id;
            Store.visitors.put(v.id, v);
        }
        v.name = name;
        v.mobile = mobile;
        v.type = q.has("visitor_type") ? q.get("visitor_type") : "1";
        v.number = number;
        v.isDefault = "1".equals(q.get("is_default")) ? "1" : "2";
        if ("1".equals(v.isDefault)) {
            for (Store.Visitor o : Store.visitors.values()) if (o.accountId == a.id && o != v) o.isDefault = "2";
        }
        return OrderApi.visitorRow(v);
    }

    // ------------------------------------------------------------------ liaisons

    static Map<String, Object> liaisonRow(Store.Liaison l) {
        return obj("id", l.id, "mid", l.accountId, "user_name", l.userName, "dept_name", l.deptName, "is_default", l.isDefault, "mobile", l.mobile);
    }

    private static List<Map<String, Object>> liaisons(Store.Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Liaison l : Store.liaisons.values()) if (l.accountId == a.id) out.add(liaisonRow(l));
        return out;
    }

    private static Store.Liaison ownLiaison(Http.Req q, int id) {
        Store.Account a = Store.account(q);
        Store.Liaison l = Store.liaisons.get(id);
        if (l == null || l.accountId != a.id) throw Http.fail("联络人不存在");
        return l;
    }

    private static Object saveLiaison(Http.Req q, Store.Liaison l) {
        Store.Account a = Store.account(q);
        if (!"2".equals(a.memberType)) throw Http.fail("仅单位会员可设置联络人");
        if (q.get("user_name").isEmpty()) throw Http.fail("请输入联络人姓名");
        if (q.get("dept_name").isEmpty()) throw Http.fail("请输入部门名称");
        if (!q.get("mobile").matches("1\\d{10}")) throw Http.fail("请输入正确的手机号");
        if (l == null) {
            l = new Store.Liaison();
            l.id = Store.id();
            l.accountId = a.id;
            Store.liaisons.put(l.id, l);
        }
        l.userName = q.get("user_name");
        l.deptName = q.get("dept_name");
        l.mobile = q.get("mobile");
        l.isDefault = "1".equals(q.get("is_default")) ? 1 : 0;
        if (l.isDefault == 1) {
            for (Store.Liaison o : Store.liaisons.values()) if (o.accountId == a.id && o != l) o.isDefault = 0;
        }
        return liaisonRow(l);
    }

    // ------------------------------------------------------------------ feedback and consultations

    private static Object types(String list, String idKey, String nameKey) {
        List<Object> out = new ArrayList<>();
        for (JsonObject t : Seed.list(list)) out.add(obj(idKey, Seed.i(t, "id", 0), nameKey, Seed.s(t, "name")));
        return out;
    }

    private static Object addMessage(Http.Req q, Map<Integer, Store.Message> store, String types, String typeKey, String contentKey) {
        Store.Account a = Store.account(q);
        JsonObject type = Seed.find(types, q.integer(typeKey, 0));
        if (type == null) throw Http.fail("请选择类型");
        if (q.get(contentKey).isEmpty()) throw Http.fail("请输入内容");
        Store.Message m = new Store.Message();
        m.id = Store.id();
        m.accountId = a.id;
        m.typeId = Seed.i(type, "id", 0);
        m.content = q.get(contentKey);
        m.mobile = q.has("mobile") ? q.get("mobile") : a.phone;
        m.created = Store.now();
        store.put(m.id, m);
        return obj("id", m.id);
    }

    private static List<Map<String, Object>> mine(Http.Req q, Map<Integer, Store.Message> store, boolean feedback) {
        Store.Account a = Store.account(q);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Message m : store.values()) {
            if (m.accountId != a.id) continue;
            // nobody answers in the stand-in: each message is unreplied (feedback status "0", a consultation's "1")
            if (feedback) {
                String type = Seed.s(Seed.find("feedback_types", m.typeId), "name");
                out.add(0, obj("sys_fd_id", m.id, "name", a.nickname, "sys_fd_content", m.content, "sys_fd_status", "0",
                        "type", m.typeId, "sys_fd_reply", "", "sys_fd_type_title", type, "create_time", m.created,
                        "reply_time", "", "mobile", m.mobile));
            } else {
                String type = Seed.s(Seed.find("consult_types", m.typeId), "name");
                out.add(0, obj("customer_consult_id", m.id, "user_id", a.id, "name", a.nickname, "head", a.avatar, "mobile", m.mobile,
                        "content", m.content, "status", "1", "type", m.typeId, "reply", "", "sort", 0, "type_id", m.typeId,
                        "customer_consult_type_name", type, "create_time", m.created, "reply_time", ""));
            }
        }
        return out;
    }

    private static Object deleteMessage(Http.Req q, Map<Integer, Store.Message> store, String idKey) {
        Store.Account a = Store.account(q);
        Store.Message m = store.get(q.integer(idKey, 0));
        if (m == null || m.accountId != a.id) throw Http.fail("记录不存在");
        store.remove(m.id);
        return obj(idKey, m.id);
    }

    private static Object questions(Http.Req q) {
        Store.optional(q);
        List<Object> out = new ArrayList<>();
        for (JsonObject t : Seed.list("questions")) {
            int id = Seed.i(t, "id", 0);
            List<Object> qs = new ArrayList<>();
            for (JsonObject x : Seed.objs(t, "items")) {
                qs.add(obj("customer_question_type_id", id, "customer_question_id", Seed.i(x, "id", 0),
                        "question", Seed.s(x, "question"), "answer", Seed.s(x, "answer")));
            }
            out.add(obj("name", Seed.s(t, "name"), "question", qs, "customer_question_type_id", id, "icon", Seed.img(Seed.s(t, "icon"))));
        }
        return out;
    }

    private static Object phones(Http.Req q) {
        Store.optional(q);
        List<Object> out = new ArrayList<>();
        for (JsonObject t : Seed.list("phones")) {
            int id = Seed.i(t, "id", 0);
            List<Object> ps = new ArrayList<>();
            for (JsonObject x : Seed.objs(t, "items")) {
                ps.add(obj("customer_phone_id", Seed.i(x, "id", 0), "title", Seed.s(x, "title"), "number", Seed.s(x, "number"),
                        "customer_phone_type_id", id));
            }
            out.add(obj("icon", Seed.img(Seed.s(t, "icon")), "name", Seed.s(t, "name"), "phone_data", ps, "customer_phone_type_id", id));
        }
        return out;
    }

    // ------------------------------------------------------------------ notices

    private static List<Map<String, Object>> notices() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject n : Seed.list("notices")) {
            out.add(obj("app_notify_id", Seed.i(n, "id", 0), "notify_title", Seed.s(n, "title"), "notify_image", Seed.img(Seed.s(n, "image")),
                    "create_time", Store.ago(Seed.i(n, "days_ago", 1)),
                    "notify_etime", Store.today.plusDays(Seed.i(n, "valid_days", 30)).atTime(23, 59, 59).format(Store.TIME)));
        }
        return out;
    }

    private static Object notice(Http.Req q) {
        JsonObject n = Seed.find("notices", q.integer("app_notify_id", q.integer("key", 0)));
        if (n == null) throw Http.fail("通知不存在");
        return obj("title", Seed.s(n, "title"), "content", Seed.s(n, "content"), "create_time", Store.ago(Seed.i(n, "days_ago", 1)));
    }
}
