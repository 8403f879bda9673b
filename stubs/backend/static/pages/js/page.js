/*
 * Part of the backend stand-in: the script every H5 page (static/pages/*.html) shares. A page shows its name, the
 * query the app handed it, the token and apiHost the app answers getToken with, calls the app through
 * window.android.adgo(json) and gets the answers in receiveMessage(obj); it calls the API at apiHost itself.
 */
var Page = (function () {
    var seq = 0, waiting = {}, conf = {}, el = {};
    var P = {token: '', apiHost: '', query: parseQuery(location.search)};

    // The app may append its query twice (?1=1&type=2&type=2): the last value counts.
    function parseQuery(search) {
        var out = {};
        search.replace(/^\?/, '').split('&').forEach(function (pair) {
            if (!pair) return;
            var i = pair.indexOf('=');
            var key = decodeURIComponent(i < 0 ? pair : pair.slice(0, i));
            out[key] = i < 0 ? '' : decodeURIComponent(pair.slice(i + 1).replace(/\+/g, ' '));
        });
        return out;
    }

    function add(parent, tag, text, cls) {
        var n = document.createElement(tag);
        if (text !== undefined && text !== null) n.textContent = String(text);
        if (cls) n.className = cls;
        parent.appendChild(n);
        return n;
    }

    function log(line) {
        add(el.log, 'div', line);
    }

    function showWho() {
        el.who.textContent = (P.token ? '已登录' : '未登录') + '  apiHost: ' + (P.apiHost || '-');
    }

    /** Sends msg to the app (code 200 and a msgid are added when missing); cb gets the answer with that msgid. */
    P.send = function (msg, cb) {
        if (msg.code === undefined) msg.code = 200;
        if (!msg.msgid) msg.msgid = 'm' + (++seq);
        if (cb) waiting[msg.msgid] = cb;
        log('→ ' + JSON.stringify(msg));
        if (window.android && window.android.adgo) window.android.adgo(JSON.stringify(msg));
        else log('不在 App 中：没有 window.android');
        return msg.msgid;
    };

    P.action = function (action, fields, cb) {
        var msg = fields || {};
        msg.action = action;
        return P.send(msg, cb);
    };

    /** Opens a FeiMa://push/… route, another URL, or "exit" through the app. */
    P.go = function (schema) {
        P.send({schema: schema});
    };

    P.btnAction = function (name, fields, cb) {
        var msg = fields || {};
        msg.name = name;
        return P.action('btnAction', msg, cb);
    };

    /** POSTs params (and the token) to apiHost + path as a form; cb gets data of a code 200 reply. */
    P.api = function (path, params, cb) {
        var form = new FormData();
        params = params || {};
        if (params.token === undefined && P.token) params.token = P.token;
        Object.keys(params).forEach(function (k) {
            if (params[k] !== undefined && params[k] !== null && params[k] !== '') form.append(k, params[k]);
        });
        var x = new XMLHttpRequest();
        x.open('POST', P.apiHost + path);
        x.onload = function () {
            var r;
            try {
                r = JSON.parse(x.responseText);
            } catch (e) {
                log(path + '：HTTP ' + x.status);
                return;
            }
            if (r.code == 200) {
                if (cb) cb(r.data);
            } else if (r.code == 401 || r.code == 501) {
                P.send({code: 401});
            } else {
                log(path + '：' + r.message);
                el.note.textContent = r.message;
            }
        };
        x.onerror = function () {
            log(path + '：请求失败');
        };
        x.send(form);
    };

    /** Empties node and gives it a heading. */
    P.section = function (node, heading) {
        node.innerHTML = '';
        if (heading) add(node, 'h3', heading);
        return node;
    };

    /** A button; run is a function, or a schema string opened through the app. */
    P.button = function (parent, label, run) {
        var b = add(parent, 'button', label);
        b.onclick = function () {
            if (typeof run === 'string') P.go(run);
            else run();
        };
        return b;
    };

    /** One row per item: fn(item) gives [text, [label, run], …]. */
    P.list = function (parent, heading, items, fn) {
        var box = add(parent, 'div');
        if (heading) add(box, 'h3', heading);
        if (!items || !items.length) add(box, 'p', '（无）');
        (items || []).forEach(function (item) {
            var parts = fn(item), row = add(box, 'div', null, 'row');
            add(row, 'span', parts[0]);
            parts.slice(1).forEach(function (b) {
                P.button(row, b[0], b[1]);
            });
        });
        return box;
    };

    /** A labelled input; returns the input. */
    P.field = function (parent, label, value, type) {
        var row = add(parent, 'label', label + ' ', 'row');
        var input = add(row, 'input');
        input.type = type || 'text';
        if (value !== undefined) input.value = value;
        return input;
    };

    /** Sends the cart count to the app (bridge shopnum): the badge in the app's header follows it. */
    P.cartNum = function () {
        P.api('/main/getCartNum', {}, function (d) {
            P.action('shopnum', {shopnum: d.num});
        });
    };

    /** Puts one of biz_ticket_id (a room: from start to end) in the cart, then updates the badge. */
    P.addCart = function (bizTicketId, start, end) {
        P.api('/cart/add', {ticket_list: JSON.stringify([{biz_ticket_id: bizTicketId, ticket_lock_num: 1, start_date: start, end_date: end}])}, P.cartNum);
    };

    P.add = add;
    P.log = log;

    P.reload = function () {
        if (conf.load && P.apiHost) conf.load(P, el.main);
    };

    /**
     * conf: page (file name), title, actions ([label, run]…, shown on every load), load(P, main) (fills main once
     * the app has answered getToken), btn ({name: fn} for the app's vm.btnAction(name)), onMessage(obj) (answers
     * and events no callback waits for), tmBindCard(code).
     */
    P.start = function (c) {
        conf = c;
        document.title = c.title;
        var style = add(document.head, 'style');
        style.textContent = 'body{margin:0;padding:12px;font:14px sans-serif;color:#333}h1{font-size:18px}'
            + 'h3{font-size:15px;margin:12px 0 4px}.row{display:block;padding:4px 0;border-bottom:1px solid #eee}'
            + 'button{margin-left:6px}table{border-collapse:collapse}td{border:1px solid #ddd;padding:2px 6px}'
            + '.log{font:11px monospace;color:#777;white-space:pre-wrap;word-break:break-all}.note{color:#c00}';
        add(document.body, 'h1', c.title);
        add(document.body, 'p', '页面：' + c.page);
        var table = add(document.body, 'table');
        Object.keys(P.query).forEach(function (k) {
            var tr = add(table, 'tr');
            add(tr, 'td', k);
            add(tr, 'td', P.query[k]);
        });
        el.who = add(document.body, 'p');
        el.last = add(document.body, 'p');
        el.note = add(document.body, 'p', '', 'note');
        el.main = add(document.body, 'div');
        var actions = add(document.body, 'div');
        (c.actions || []).forEach(function (a) {
            P.button(actions, a[0], a[1]);
        });
        add(document.body, 'h3', '消息');
        el.log = add(document.body, 'div', null, 'log');
        showWho();
        P.action('getToken', {}, function (o) {
            P.token = o.token || '';
            P.apiHost = o.apiHost || '';
            showWho();
            // the app keeps one value per key: the page opened before this one
            P.action('nativeStorageGet', {data: {key: 'h5_last_page'}}, function (g) {
                el.last.textContent = '上一个页面：' + (g.data || '-');
                P.action('nativeStorageSet', {data: {key: 'h5_last_page', value: c.page}});
            });
            P.reload();
        });
    };

    // ---- functions the app calls

    window.receiveMessage = function (o) {
        if (typeof o === 'string') o = JSON.parse(o);
        log('← ' + JSON.stringify(o));
        if (o.apiHost) P.apiHost = o.apiHost;
        if (o.action === 'applicationActive' || o.action === 'applicationEnterBackground') {
            P.token = o.token || '';
            showWho();
        }
        var cb = o.msgid && waiting[o.msgid];
        if (cb) {
            delete waiting[o.msgid];
            cb(o);
        } else if (conf.onMessage) {
            conf.onMessage(o);
        }
    };

    window.utilsx = {
        setToken: function (token) {
            P.token = token || '';
            showWho();
        }
    };

    window.userinfochange = function () {
        P.reload();
    };

    window.getSetting = function (o) {
        log('getSetting ' + JSON.stringify(o));
    };

    window.backAction = function () {
        P.btnAction('返回');
    };

    window.vm = {
        btnAction: function (name) {
            if (conf.btn && conf.btn[name]) conf.btn[name]();
            else log('vm.btnAction ' + name);
        },
        tmBindCard: function (code) {
            if (conf.tmBindCard) conf.tmBindCard(String(code).trim());
        }
    };

    return P;
})();
