// Stand-in for IntelliJ IDEA's Pair: an immutable pair with public first and second.
package com.intellij.openapi.util;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
