/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver.website), not served in a matching version: what Server
 * asks a web site for, namely which of its files a request path names and the bytes of that file.
 */
package com.yanzhenjie.andserver.website;

import java.io.IOException;
import java.io.InputStream;

public interface WebSite {

    /**
     * @param requestPath the decoded path of the request, e.g. "/" or "/js/app.js"
     * @return the site's name of the file to answer with (index.html for a folder), or null when there is none
     */
    String resolve(String requestPath);

    /** Opens a file that resolve returned. */
    InputStream open(String sitePath) throws IOException;
}
