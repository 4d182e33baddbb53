// Stand-in for IntelliJ IDEA's CompletionResultSet: passes a contributor's results on (implemented in CompletionService).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

public abstract class CompletionResultSet {
    private final PrefixMatcher prefixMatcher;
    private final Consumer<? super CompletionResult> consumer;
    protected final CompletionContributor myContributor;
    private boolean stopped;

    protected CompletionResultSet(PrefixMatcher prefixMatcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor) {
        this.prefixMatcher = prefixMatcher;
        this.consumer = consumer;
        this.myContributor = contributor;
    }

    public abstract void addElement(LookupElement element);

    public abstract void addLookupAdvertisement(String text);

    public void passResult(CompletionResult result) {
        consumer.consume(result);
    }

    public PrefixMatcher getPrefixMatcher() {
        return prefixMatcher;
    }

    public void stopHere() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    // Runs the contributors after this one, handing their results to the consumer instead of the result set.
    public void runRemainingContributors(CompletionParameters parameters, Consumer<? super CompletionResult> consumer, boolean stop) {
        if (stop) {
            stopHere();
        }
        CompletionService.getCompletionService().getVariantsFromContributors(parameters, myContributor, prefixMatcher, consumer);
    }
}
