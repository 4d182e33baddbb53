// Stand-in for IntelliJ IDEA's OrderEnumerator: walks a module's dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

public abstract class OrderEnumerator {
    public abstract void forEachLibrary(Processor<? super Library> processor);
}
