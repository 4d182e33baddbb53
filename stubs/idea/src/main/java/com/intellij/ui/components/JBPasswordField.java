// Stand-in for IntelliJ IDEA's JBPasswordField: a plain JPasswordField.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
}
