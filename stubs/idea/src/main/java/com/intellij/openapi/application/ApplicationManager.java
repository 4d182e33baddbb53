// Stand-in for IntelliJ IDEA's ApplicationManager: holds the single Application.
package com.intellij.openapi.application;

import com.intellij.openapi.application.impl.ApplicationImpl;

public class ApplicationManager {
    /**
     * Always this instance; IntelliJ assigns it at startup.
     */
    protected static final Application ourApplication = new ApplicationImpl();

    public static Application getApplication() {
        return ourApplication;
    }
}
