// Stand-in for IntelliJ IDEA's com.intellij.util.Processor: visits items; false stops the walk.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
    boolean process(T t);
}
