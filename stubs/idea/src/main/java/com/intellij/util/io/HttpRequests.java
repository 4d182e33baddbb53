// Stand-in for IntelliJ IDEA's HttpRequests: starts a request built with RequestBuilder.
package com.intellij.util.io;

public final class HttpRequests {
    public static RequestBuilder request(String url) {
        return new RequestBuilder(url) {
        };
    }
}
