/*
 * Shows an introduction page. initView binds the title, the WebView and the back button. openUrl
 * sets a default title and requests the scene detail only for this exact class. onConnComplete
 * then fills in the title and HTML body from the response. Subclasses reuse this display by
 * sending their own request after calling super.openUrl().
 */
package com.solmeza.flyinghorse.home;

import android.webkit.WebView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.flyinghorse.R;
import com.solmeza.flyinghorse.common.BaseNetActivity;
import com.solmeza.flyinghorse.common.Cons;

import java.util.Map;

/**
 * 景点介绍页（路由 HomeScenicDetailVC，extra "key" = 景点 id）：/scene/detail/<key> 的 {content,title}，标题 + HTML 正文。
 * ZoneDetailsActivity（景区介绍）继承本页，覆写 openUrl() 请求 /zone/detail/<key>，结果同样由这里显示。
 */
public class ScenicDetailsActivity extends BaseNetActivity {

    protected TextView tvTitle;
    private WebView webView;

    @Override
    protected int setContentView() {
        return R.layout.activity_scenic_details;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    /**
     * 由 BaseNetActivity.initEvent 调用。先放默认标题；景点详情只在本类自己是当前页时请求——
     * 子类 ZoneDetailsActivity 先调 super.openUrl() 再请求自己的 /zone/detail/，若这里也请求，
     * 会多发一次景点请求，而且先后到达的两个结果会互相覆盖。
     */
    @Override
    public void openUrl() {
        tvTitle.setText("景点介绍");
        if (getClass() == ScenicDetailsActivity.class) {
            String key = getStringExtra("key");
            // The id goes both into the path and into the supplier_scene_id parameter.
            openUrl(Cons.URL.BASE + Cons.HOME.SCENE_DETAILS + key,
                    new RequestParams(new String[]{"supplier_scene_id"}, new String[]{key}));
        }
    }

    @Override
    public void onConnComplete(String response, int flag, Object... tag) {
        // /scene/detail/ 与 /zone/detail/ 的回应同形：{content, title}
        Map<String, Object> map = JsonFormat.formatJson(response, new String[]{"content", "title"});
        String title = UltimateUtils.getString(map.get("title"));
        // An empty title keeps the default set in openUrl.
        if (!title.isEmpty()) {
            tvTitle.setText(title);
        }
        // With a null base URL, relative links and resources in the HTML have nothing to resolve
        // against; the body is loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, UltimateUtils.getString(map.get("content")), "text/html", "utf-8", null);
    }
}
