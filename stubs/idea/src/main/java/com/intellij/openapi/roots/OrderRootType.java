// Stand-in for IntelliJ IDEA's OrderRootType: the kind of a library root.
package com.intellij.openapi.roots;

public class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
    public static final OrderRootType SOURCES = new OrderRootType("SOURCES");
    private final String myName;

    protected OrderRootType(String name) {
        myName = name;
    }

    public final String name() {
        return myName;
    }
}
