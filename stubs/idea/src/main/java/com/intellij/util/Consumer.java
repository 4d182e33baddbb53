// Stand-in for IntelliJ IDEA's com.intellij.util.Consumer: receives items one by one.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
    void consume(T t);
}
