// Stand-in for IntelliJ IDEA's DataContext: data of the place an action is invoked from.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
