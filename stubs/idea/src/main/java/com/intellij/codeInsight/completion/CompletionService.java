// Stand-in for IntelliJ IDEA's CompletionService: runs the registered completion contributors in order, as the platform does.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.application.IdeEventLog;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompletionService {
    private static final CompletionService INSTANCE = new CompletionService();
    private final List<CompletionContributor> contributors = new CopyOnWriteArrayList<>();

    public static CompletionService getCompletionService() {
        return INSTANCE;
    }

    // Stand-in only: the launcher fills it in plugin.xml order, its own Java member contributor last.
    public List<CompletionContributor> getContributors() {
        return contributors;
    }

    // Contributors after `from` (all when null) until one stops; each one's results go to the consumer.
    public void getVariantsFromContributors(CompletionParameters parameters, CompletionContributor from, PrefixMatcher matcher,
                                            Consumer<? super CompletionResult> consumer) {
        for (int i = contributors.indexOf(from) + 1; i < contributors.size(); i++) {
            CompletionResultSet result = new ResultSet(matcher, consumer, contributors.get(i));
            contributors.get(i).fillCompletionVariants(parameters, result);
            if (result.isStopped()) {
                return;
            }
        }
    }

    private static final class ResultSet extends CompletionResultSet {
        ResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor) {
            super(matcher, consumer, contributor);
        }

        @Override
        public void addElement(LookupElement element) {
            CompletionResult r = CompletionResult.wrap(element, getPrefixMatcher(), CompletionSorter.emptySorter());
            if (r != null) {
                passResult(r);
            }
        }

        @Override
        public void addLookupAdvertisement(String text) {
            // The platform shows this text in the completion popup; this stub only logs it.
            IdeEventLog.add("completion", text);
        }
    }
}
