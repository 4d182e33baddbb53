// Stand-in for IntelliJ IDEA's CompletionContributor: adds completion items (run in order by CompletionService).
package com.intellij.codeInsight.completion;

public abstract class CompletionContributor {
    // The platform's default runs providers registered with extend(); the stand-in has none.
    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    }
}
