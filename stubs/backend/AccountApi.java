/*
 * Part of the backend stand-in: accounts — slide-checked SMS codes, register, login (token),
 * password reset, profile (/member/*), account deletion, and image upload (/main/imageUpload,
 * one URL per file part, served back by StaticFiles under /upload/).
 */
package backend;

import static backend.Envelope.obj;

import java.util.ArrayList;
import java.util.List;

final class AccountApi {
    private AccountApi() {
    }

    static final int SLIDE_TOLERANCE = 6;

    static void register(BackendServer.Router r) {
        r.exact("/main/get_register_code", q -> code(q, "register"));
        r.exact("/main/get_back_code", q -> code(q, "reset"));
        r.exact("/main/register", AccountApi::signUp);
        r.exact("/main/login", AccountApi::login);
        r.exact("/main/retrieve_password", AccountApi::reset);
        r.exact("/member/index", q -> member(Store.account(q)));
        r.exact("/member/update", AccountApi::update);
        r.exact("/member/password", AccountApi::password);
        r.exact("/member/delete", AccountApi::delete);
        r.exact("/main/imageUpload", AccountApi::upload);
    }

    static String phone(Http.Req q, String key) {
        String p = q.get(key);
        if (!p.matches("1\\d{10}")) throw Http.fail("请输入正确的手机号");
        return p;
    }

    /** Checks the slide offset against the phone's target (renewed either way), then sends a code. */
    private static Object code(Http.Req q, String purpose) {
        String phone = phone(q, "phone");
        boolean known = Store.byPhone(phone) != null;
        if ("register".equals(purpose) && known) throw Http.fail("该手机号已注册");
        if ("reset".equals(purpose) && !known) throw Http.fail("该手机号未注册");
        int target = Store.slideTarget(phone);
        Store.slides.remove(phone);
        double offset;
        try {
            offset = Double.parseDouble(q.get("offset"));
        } catch (NumberFormatException e) {
            throw Http.fail("请完成滑动验证");
        }
        if (Math.abs(offset - target) > SLIDE_TOLERANCE) throw Http.fail("验证失败，请重新滑动");
        Store.sendCode(purpose, phone);
        return obj("phone", phone, "expire", (int) (Store.CODE_TTL_MS / 1000));
    }

    private static void checkPassword(String password, String confirm) {
        if (password.length() < 6) throw Http.fail("密码至少6位");
        if (!password.equals(confirm)) throw Http.fail("两次输入的密码不一致");
    }

    private static Object signUp(Http.Req q) {
        String phone = phone(q, "member_phone");
        if (Store.byPhone(phone) != null) throw Http.fail("该手机号已注册");
        String pass = q.get("member_passwd");
        checkPassword(pass, q.has("confirm_password") ? q.get("confirm_password") : pass);
        if (!Store.takeCode("register", phone, q.get("code"))) throw Http.fail("验证码错误或已过期");
        Store.Account a = new Store.Account();
        a.id = Store.id();
        a.phone = phone;
        a.password = pass;
        Store.accounts.put(a.id, a);
        return obj("mid", a.id, "member_phone", phone);
    }

    private static Object login(Http.Req q) {
        Store.Account a = Store.byPhone(q.get("phone"));
        if (a == null) throw Http.fail("账号不存在");
        if (!a.password.equals(q.get("passwd"))) throw Http.fail("账号或密码错误");
        return obj("token", Store.login(a), "mid", a.id, "member_phone", a.phone, "member_type", a.memberType);
    }

    private static Object reset(Http.Req q) {
        String phone = phone(q, "phone");
        Store.Account a = Store.byPhone(phone);
        if (a == null) throw Http.fail("该手机号未注册");
        checkPassword(q.get("password"), q.get("confirm_password"));
        if (!Store.takeCode("reset", phone, q.get("code"))) throw Http.fail("验证码错误或已过期");
        a.password = q.get("password");
        Store.logoutAll(a);
        return obj("member_phone", phone);
    }

    static Object member(Store.Account a) {
        int orders = 0;
        for (Store.Order o : Store.orders.values()) if (o.accountId == a.id && !o.deleted && !"recharge".equals(o.kind)) orders++;
        return obj("mid", a.id, "member_phone", a.phone, "member_account", a.phone, "name", a.name,
                "member_profile_image", a.avatar, "member_nickname", a.nickname, "member_sex", a.sex,
                "member_birthday", a.birthday, "member_type", a.memberType, "tm_amount", a.tm.toPlainString(),
                "order_num", orders, "booking_info", new ArrayList<>());
    }

    private static Object update(Http.Req q) {
        Store.Account a = Store.account(q);
        if (q.has("member_nickname")) a.nickname = q.get("member_nickname");
        if (q.has("name")) a.name = q.get("name");
        if (q.has("member_profile_image")) a.avatar = q.rel(q.get("member_profile_image"));
        if (q.has("member_sex")) {
            if (!q.get("member_sex").matches("[1-4]")) throw Http.fail("性别参数错误");
            a.sex = q.get("member_sex");
        }
        if (q.has("member_birthday")) {
            String b = CatalogApi.parseDate(q.get("member_birthday")).toString();
            if (b.compareTo(Store.today.toString()) >= 0) throw Http.fail("生日不能晚于今天");
            a.birthday = b + " 00:00:00";
        }
        return member(a);
    }

    private static Object password(Http.Req q) {
        Store.Account a = Store.account(q);
        if (!a.password.equals(q.get("old_password"))) throw Http.fail("原密码错误");
        checkPassword(q.get("password"), q.get("confirm_password"));
        a.password = q.get("password");
        return obj("mid", a.id);
    }

    private static Object delete(Http.Req q) {
        Store.Account a = Store.account(q);
        a.deleted = true;
        Store.logoutAll(a);
        Store.cart.values().removeIf(c -> c.accountId == a.id);
        return obj("mid", a.id);
    }

    /** Stores every file part in order and answers their URLs. */
    private static Object upload(Http.Req q) {
        Store.account(q);
        if (q.files.isEmpty()) throw Http.fail("请选择图片");
        List<String> urls = new ArrayList<>();
        for (Http.Part p : q.files) {
            Store.Upload u = new Store.Upload();
            u.id = Store.id();
            u.data = p.data;
            u.type = StaticFiles.sniff(p.data, p.type);
            Store.uploads.put(u.id, u);
            urls.add("/upload/" + u.id + (u.type.endsWith("jpeg") ? ".jpg" : u.type.endsWith("png") ? ".png" : ""));
        }
        return urls;
    }
}
