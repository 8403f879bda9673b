/*
 * Part of the backend stand-in: the script of the server pages the person centre opens in
 * UserAgreementRemoteFrag (tmqrcode.html, tm.html, booking/). The app calls getSetting({MAIN_URL,
 * channel_pot_id, TOKEN}) once a page has loaded; a page then calls the API at MAIN_URL with TOKEN
 * and talks to the app through window.android.adgo(json): {code:401} opens the login, action
 * "返回" goes back (the pages without the app's title bar carry their own back button).
 */
var Remote = (function () {
    var R = {};

    R.$ = function (id) { return document.getElementById(id); };

    R.adgo = function (msg) {
        if (window.android) window.android.adgo(JSON.stringify(msg));
    };

    R.back = function () {
        R.adgo({ code: 200, action: "返回" });
    };

    R.add = function (parent, tag, text) {
        var n = document.createElement(tag);
        n.textContent = text;
        parent.appendChild(n);
        return n;
    };

    /** POSTs token (and form) to MAIN_URL + path; done gets the reply's data, a lapsed login goes to the app. */
    R.api = function (setting, path, form, done) {
        var body = new URLSearchParams(form || {});
        body.set("token", setting.TOKEN || "");
        fetch(setting.MAIN_URL + path, { method: "POST", body: body })
            .then(function (r) { return r.json(); })
            .then(function (reply) {
                if (reply.code === 401) { R.adgo({ code: 401 }); return; }
                if (reply.code !== 200) { R.$("message").textContent = reply.message; return; }
                done(reply.data);
            })
            .catch(function (e) { R.$("message").textContent = "加载失败：" + e; });
    };

    return R;
})();
