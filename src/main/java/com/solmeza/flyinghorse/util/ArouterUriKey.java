/*
 * Routes FeiMa push links to ARouter pages. Go checks the host and the path, builds the
 * /push/<name> postcard, copies the decoded query pairs as String extras, and navigates from the
 * topmost live activity in ActivityCollector, or from the Application when there is none.
 */
package com.solmeza.flyinghorse.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.solmeza.flyinghorse.common.ActivityCollector;
import com.solmeza.flyinghorse.main.BaseApplication;

/**
 * 自定义路由：把 FeiMa://push/<名称>?k=v&… 链接交给 ARouter 的 /push/<名称> 页面，查询参数作为 String extra。
 */
public class ArouterUriKey {

    /**
     * 打开链接对应的页面。每个查询参数（URL 解码后）作为同名 String extra，原始查询串另作 extra "queryStr"
     * （H5 页面把它接在页面地址后）。
     *
     * @param uri 如 FeiMa://push/HomeMuseumVC?key=12
     */
    public static void Go(String uri) {
        Uri link = Uri.parse(uri);
        String name = link.getPath() == null ? "" : link.getPath().replace("/", "");
        if (!"push".equalsIgnoreCase(link.getHost()) || TextUtils.isEmpty(name)) {
            Log.w("ArouterUriKey", "not a push link: " + uri);
            return;
        }
        // 路由表的键区分大小写，名称原样使用
        Postcard postcard = ARouter.getInstance().build("/push/" + name);
        // The still-encoded query is split on & and =, and each part is decoded afterwards, so an
        // encoded & or = inside a value does not break the pair.
        String query = link.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            postcard.withString("queryStr", query);
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without '=' becomes that key with an empty value. Empty keys, such as the
                // one left by "&&", are skipped.
                String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!TextUtils.isEmpty(key)) {
                    postcard.withString(key, eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        postcard.navigation(currentContext());
    }

    /**
     * 最上层还未结束的界面；没有时用 Application（ARouter 会加 NEW_TASK）
     */
    private static Context currentContext() {
        // Walks ActivityCollector from the end, skipping activities that are already finishing.
        for (int i = ActivityCollector.activities.size() - 1; i >= 0; i--) {
            FragmentActivity activity = ActivityCollector.activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return BaseApplication.getInstance();
    }
}
