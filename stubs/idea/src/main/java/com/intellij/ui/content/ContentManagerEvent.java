// Stand-in for IntelliJ IDEA's ContentManagerEvent: which content a ContentManager change is about.
package com.intellij.ui.content;

import java.util.EventObject;

public class ContentManagerEvent extends EventObject {
    private final Content content;

    public ContentManagerEvent(Object source, Content content, int index) {
        super(source);
        // index is dropped; IntelliJ's event has getIndex.
        this.content = content;
    }

    public Content getContent() {
        return content;
    }
}
