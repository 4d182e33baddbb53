// Stand-in for IntelliJ IDEA's LangDataKeys: language-level data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;

public class LangDataKeys extends CommonDataKeys {
    public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");
}
