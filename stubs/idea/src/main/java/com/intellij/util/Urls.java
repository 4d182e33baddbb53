// Stand-in for IntelliJ IDEA's Urls: makes Url objects from already-encoded text.
package com.intellij.util;

public final class Urls {
    public static Url newFromEncoded(String url) {
        return new Url() {
            @Override
            public String toExternalForm() {
                return url;
            }

            @Override
            public String toString() {
                return url;
            }
        };
    }
}
