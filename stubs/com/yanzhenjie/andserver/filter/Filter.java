/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver.filter), not served in a matching version: what Server
 * lets a filter do to the answer for a file of the site before it is sent.
 */
package com.yanzhenjie.andserver.filter;

import java.util.Map;

public interface Filter {

    /**
     * @param requestHeaders  the request's headers, names in lower case
     * @param body            the bytes of the file that answers the request
     * @param responseHeaders the answer's headers; the filter may add to them
     * @return the status to answer with: 200 sends the body, any other status (e.g. 304) sends none
     */
    int doFilter(Map<String, String> requestHeaders, byte[] body, Map<String, String> responseHeaders);
}
