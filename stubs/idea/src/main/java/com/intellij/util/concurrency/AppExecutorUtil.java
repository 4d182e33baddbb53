// Stand-in for IntelliJ IDEA's AppExecutorUtil: the application's shared daemon thread pools.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutorUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(daemon("ApplicationImpl pooled thread "));
    private static final ScheduledExecutorService SCHEDULED = Executors.newScheduledThreadPool(2, daemon("AppScheduledExecutor "));

    private static ThreadFactory daemon(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    public static ExecutorService getAppExecutorService() {
        return POOL;
    }

    public static ScheduledExecutorService getAppScheduledExecutorService() {
        return SCHEDULED;
    }
}
