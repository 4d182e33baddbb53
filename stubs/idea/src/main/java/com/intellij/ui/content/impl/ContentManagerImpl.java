// Stand-in for IntelliJ IDEA's ContentManagerImpl: contents shown as the tabs of a JTabbedPane; every change of
// the selected tab (by the user or setSelectedContent) fires selectionChanged.
package com.intellij.ui.content.impl;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ContentManagerImpl implements ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private final List<ContentManagerListener> listeners = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();

    public ContentManagerImpl(boolean canCloseContents, Project project) {
        tabs.addChangeListener(e -> {
            int i = tabs.getSelectedIndex();
            ContentManagerEvent event = new ContentManagerEvent(this, i < 0 ? null : contents.get(i), i);
            for (ContentManagerListener l : new ArrayList<>(listeners)) {
                l.selectionChanged(event);
            }
        });
    }

    /**
     * Adding fires no contentAdded to listeners in this stub, unlike IntelliJ IDEA's
     * ContentManagerImpl, which does.
     */
    public void addContent(Content content) {
        contents.add(content);
        tabs.addTab(content.getDisplayName(), content.getComponent());
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public void setSelectedContent(Content content) {
        tabs.setSelectedIndex(contents.indexOf(content));
    }

    public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    public JComponent getComponent() {
        return tabs;
    }
}
