// Stand-in for IntelliJ IDEA's diagnostic Logger: writes "[log] LEVEL category: message" to stderr and the event log.
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.application.IdeEventLog;

public abstract class Logger {
    public static Logger getInstance(String category) {
        return new Logger() {
            @Override
            protected void log(String level, String message, Throwable t) {
                IdeEventLog.add("log", level + " " + category + ": " + message);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        };
    }

    public static Logger getInstance(Class<?> cl) {
        return getInstance("#" + cl.getName());
    }

    protected abstract void log(String level, String message, Throwable t);

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(Throwable t) {
        log("ERROR", String.valueOf(t.getMessage()), t);
    }
}
