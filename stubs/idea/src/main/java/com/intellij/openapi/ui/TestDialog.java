// Stand-in for IntelliJ IDEA's TestDialog: answers Messages dialogs in tests instead of showing them.
package com.intellij.openapi.ui;

public interface TestDialog {
    TestDialog OK = message -> Messages.OK;
    TestDialog NO = message -> Messages.NO;

    int show(String message);
}
