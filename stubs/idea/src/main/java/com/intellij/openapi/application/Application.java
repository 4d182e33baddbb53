// Stand-in for IntelliJ IDEA's Application: services, threading helpers and settings saving.
package com.intellij.openapi.application;

import java.util.concurrent.Future;

public interface Application {
    <T> T getService(Class<T> serviceClass);

    void invokeLater(Runnable runnable);

    void invokeLaterOnWriteThread(Runnable runnable);

    void invokeAndWait(Runnable runnable);

    void runWriteAction(Runnable action);

    void runReadAction(Runnable action);

    Future<?> executeOnPooledThread(Runnable action);

    boolean isDispatchThread();

    void saveSettings();
}
