// Stand-in for IntelliJ IDEA's CompletionResult: an item with the matcher and sorter it was added with.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class CompletionResult {
    private final LookupElement lookupElement;
    private final PrefixMatcher matcher;
    private final CompletionSorter sorter;

    private CompletionResult(LookupElement lookupElement, PrefixMatcher matcher, CompletionSorter sorter) {
        this.lookupElement = lookupElement;
        this.matcher = matcher;
        this.sorter = sorter;
    }

    // Null when the item does not match the prefix, as in the platform.
    public static CompletionResult wrap(LookupElement lookupElement, PrefixMatcher matcher, CompletionSorter sorter) {
        return matcher.prefixMatches(lookupElement) ? new CompletionResult(lookupElement, matcher, sorter) : null;
    }

    public LookupElement getLookupElement() {
        return lookupElement;
    }

    public PrefixMatcher getPrefixMatcher() {
        return matcher;
    }

    public CompletionSorter getSorter() {
        return sorter;
    }

    @Override
    public String toString() {
        return lookupElement.toString();
    }
}
