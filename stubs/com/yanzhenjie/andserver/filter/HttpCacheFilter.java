/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver.filter.HttpCacheFilter), not served in a matching version:
 * gives every file an ETag made from its content, asks clients to revalidate (Cache-Control: no-cache), and
 * answers 304 Not Modified when the request's If-None-Match names the current ETag. Asset files carry no
 * modification time, so no Last-Modified/If-Modified-Since is used.
 */
package com.yanzhenjie.andserver.filter;

import java.util.Map;
import java.util.zip.CRC32;

public class HttpCacheFilter implements Filter {

    @Override
    public int doFilter(Map<String, String> requestHeaders, byte[] body, Map<String, String> responseHeaders) {
        CRC32 crc = new CRC32();
        crc.update(body);
        String eTag = "\"" + Long.toHexString(crc.getValue()) + "-" + Integer.toHexString(body.length) + "\"";
        responseHeaders.put("ETag", eTag);
        responseHeaders.put("Cache-Control", "no-cache");

        String ifNoneMatch = requestHeaders.get("if-none-match");
        if (ifNoneMatch != null) {
            for (String candidate : ifNoneMatch.split(",")) {
                String tag = candidate.trim();
                if (tag.startsWith("W/")) {
                    tag = tag.substring(2);
                }
                if (tag.equals("*") || tag.equals(eTag)) {
                    return 304;
                }
            }
        }
        return 200;
    }
}
