// Stand-in for IntelliJ IDEA's PrefixMatcher: decides which items match the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class PrefixMatcher {
    protected final String myPrefix;

    protected PrefixMatcher(String prefix) {
        myPrefix = prefix;
    }

    public String getPrefix() {
        return myPrefix;
    }

    public abstract boolean prefixMatches(String name);

    public boolean prefixMatches(LookupElement element) {
        return element.getAllLookupStrings().stream().anyMatch(this::prefixMatches);
    }
}
