// Stand-in for IntelliJ IDEA's CompletionSorter: the order of items (the stand-in keeps arrival order).
package com.intellij.codeInsight.completion;

public abstract class CompletionSorter {
    private static final CompletionSorter EMPTY = new CompletionSorter() {
    };

    public static CompletionSorter emptySorter() {
        return EMPTY;
    }
}
