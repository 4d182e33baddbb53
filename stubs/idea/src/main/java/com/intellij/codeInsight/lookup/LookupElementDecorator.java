// Stand-in for IntelliJ IDEA's LookupElementDecorator: wraps an item, delegating everything to it.
package com.intellij.codeInsight.lookup;

import java.util.Set;

public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
    private final T delegate;

    protected LookupElementDecorator(T delegate) {
        this.delegate = delegate;
    }

    public T getDelegate() {
        return delegate;
    }

    @Override
    public String getLookupString() {
        return delegate.getLookupString();
    }

    @Override
    public Set<String> getAllLookupStrings() {
        return delegate.getAllLookupStrings();
    }

    @Override
    public Object getObject() {
        return delegate.getObject();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        delegate.renderElement(presentation);
    }
}
