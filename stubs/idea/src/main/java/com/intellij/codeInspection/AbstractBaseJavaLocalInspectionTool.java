// Stand-in for IntelliJ IDEA's AbstractBaseJavaLocalInspectionTool: base of Java local inspections.
package com.intellij.codeInspection;

public abstract class AbstractBaseJavaLocalInspectionTool extends LocalInspectionTool {
}
