// Stand-in for IntelliJ IDEA's ToolWindow: a side panel whose tabs are held by its ContentManager.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

public interface ToolWindow {
    ContentManager getContentManager();
}
