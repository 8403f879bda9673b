// 详情页共用的脚本（各页以 <script src="detail.js"> 引入，在页面自己的脚本之前）：按 id 取元素，向接口 POST 表单，在一组按钮里标出选中的一个，推算日期。
function $(id) { return document.getElementById(id); }

// 空值不发；code 为 200 时把 data 交给 done，否则把 message（或网络错误）写进 #error
function post(url, params, done) {
  var body = [];
  for (var k in params) {
    if (params[k] !== undefined && params[k] !== null && params[k] !== '') body.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k]));
  }
  var xhr = new XMLHttpRequest();
  xhr.open('POST', url);
  xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  xhr.onload = function () {
    var r;
    try { r = JSON.parse(xhr.responseText); } catch (e) { r = { code: 500, message: '数据错误' }; }
    if (r.code == 200) done(r.data); else $('error').textContent = r.message;
  };
  xhr.onerror = function () { $('error').textContent = '请检查网络是否连接!'; };
  xhr.send(body.join('&'));
}

// text（yyyy-MM-dd，空为今天）加 days 天的日期（本地时间），yyyy-MM-dd
function day(text, days) {
  var d = text ? new Date(text + 'T00:00:00') : new Date();
  d.setDate(d.getDate() + days);
  var m = d.getMonth() + 1, x = d.getDate();
  return d.getFullYear() + '-' + (m < 10 ? '0' : '') + m + '-' + (x < 10 ? '0' : '') + x;
}

// box 里只有 button 标为选中（class "on"）
function mark(box, button) {
  var buttons = box.getElementsByTagName('button');
  for (var i = 0; i < buttons.length; i++) buttons[i].className = buttons[i] === button ? 'on' : '';
}
