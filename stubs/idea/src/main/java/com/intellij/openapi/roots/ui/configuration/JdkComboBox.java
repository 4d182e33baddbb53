// Stand-in for IntelliJ IDEA's JdkComboBox: lists the JDKs, here the one running the IDE.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.JComboBox;

public class JdkComboBox extends JComboBox<Sdk> {
    public JdkComboBox() {
        addItem(JavaSdk.getInstance().createJdk(System.getProperty("java.specification.version"), System.getProperty("java.home"), false));
    }

    public Sdk getSelectedJdk() {
        return (Sdk) getSelectedItem();
    }
}
