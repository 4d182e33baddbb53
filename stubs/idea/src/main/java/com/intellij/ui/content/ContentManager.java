// Stand-in for IntelliJ IDEA's ContentManager: the contents of a tool window and the selected one.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentManager {
    void addContent(Content content);

    Content[] getContents();

    void setSelectedContent(Content content);

    void addContentManagerListener(ContentManagerListener listener);

    JComponent getComponent();
}
