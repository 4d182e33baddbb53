/*
 * An empty panel subclass that declares no fields, methods or layout.
 */
package kd.cosmic.coding.assistant.toolWindow;

import com.intellij.ui.components.JBPanel;

public class BrowserToolWindow extends JBPanel {
}
