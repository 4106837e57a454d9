// Stand-in for the live-show module's network library (com.zaltatro.network.core): not the real library.
package com.zaltatro.network.core.http;

/** Status and body of one request; code 0 and a null body when the request did not complete. */
public final class HttpResponse2 {
    public final int code;
    public final String body;

    HttpResponse2(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isOk() {
        return code >= 200 && code < 300 && body != null;
    }
}
