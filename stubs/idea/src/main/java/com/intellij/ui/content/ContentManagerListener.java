// Stand-in for IntelliJ IDEA's ContentManagerListener: told when the selected content changes.
package com.intellij.ui.content;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
    /**
     * Only selectionChanged; IntelliJ's also has contentAdded and contentRemoved.
     */
    default void selectionChanged(ContentManagerEvent event) {
    }
}
