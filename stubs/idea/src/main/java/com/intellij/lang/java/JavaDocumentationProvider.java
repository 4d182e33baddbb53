// Stand-in for IntelliJ IDEA's JavaDocumentationProvider: no external Javadoc roots are configured, so no URLs of its own.
package com.intellij.lang.java;

import com.intellij.lang.documentation.DocumentationProvider;

public class JavaDocumentationProvider implements DocumentationProvider {
}
