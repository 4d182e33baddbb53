// Stand-in for IntelliJ IDEA's LookupItem: an item over an object, with a mutable set of lookup strings.
package com.intellij.codeInsight.lookup;

import java.util.LinkedHashSet;
import java.util.Set;

public class LookupItem<T> extends LookupElement {
    private final T object;
    private final String lookupString;
    private final Set<String> allLookupStrings = new LinkedHashSet<>();

    public LookupItem(T object, String lookupString) {
        this.object = object;
        this.lookupString = lookupString;
        allLookupStrings.add(lookupString);
    }

    @Override
    public T getObject() {
        return object;
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }

    @Override
    public Set<String> getAllLookupStrings() {
        return allLookupStrings;
    }
}
