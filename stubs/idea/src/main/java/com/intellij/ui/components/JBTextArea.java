// Stand-in for IntelliJ IDEA's JBTextArea: a plain JTextArea.
package com.intellij.ui.components;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
}
