// Stand-in for IntelliJ IDEA's TestDialogManager: the TestDialog that answers Messages (null: real dialogs).
package com.intellij.openapi.ui;

public final class TestDialogManager {
    private static volatile TestDialog testDialog;

    public static TestDialog setTestDialog(TestDialog newValue) {
        TestDialog old = testDialog;
        testDialog = newValue;
        return old;
    }

    static TestDialog getTestDialog() {
        return testDialog;
    }
}
