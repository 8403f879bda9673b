/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver), not served in a matching version: the entry point that
 * hands out a builder for the small asset web server in Server.
 */
package com.yanzhenjie.andserver;

public final class AndServer {

    private AndServer() {
    }

    public static Server.Builder serverBuilder() {
        return new Server.Builder();
    }
}
