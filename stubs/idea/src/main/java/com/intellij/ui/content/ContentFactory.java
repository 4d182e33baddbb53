// Stand-in for IntelliJ IDEA's ContentFactory: an application service (a class here, so the service container
// can create it with its no-arg constructor) that makes tool window contents.
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;

import javax.swing.JComponent;

public class ContentFactory {
    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        // isLockable is ignored; IntelliJ sets the tab's lock state.
        return new ContentImpl(component, displayName);
    }
}
