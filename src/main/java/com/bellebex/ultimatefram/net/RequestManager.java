/*
 * Owns the shared Volley queue that requests are added to and cancelled from by tag; getInstance
 * must run once before addRequest or cancelAll, since only its constructor creates the queue.
 */
package com.bellebex.ultimatefram.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class RequestManager {
    private static RequestQueue mRequestQueue;
    private static RequestManager mInstance;

    private RequestManager() {
        mRequestQueue = Volley.newRequestQueue(UltimateApplication.getAppInstance());
    }

    public static RequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    public static void addRequest(Request<?> request, Object tag) {
        UltimateUtils.isInitInApp(mRequestQueue);
        // A null tag leaves the request's existing tag in place.
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        UltimateUtils.isInitInApp(mRequestQueue);
        if (mRequestQueue != null) {
            // Cancels every queued or running request whose tag is this same object.
            mRequestQueue.cancelAll(tag);
        }
    }
}
