/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer), not served. Pass-through: the
 * caching proxy is an optimisation only, so getProxyUrl hands back the URL unchanged and the player loads it
 * directly.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
