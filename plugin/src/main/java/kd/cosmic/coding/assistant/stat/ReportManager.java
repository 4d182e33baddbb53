package kd.cosmic.coding.assistant.stat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.cosmic.coding.assistant.log.Logable;

/**
 * 定时把 RuntimeStat 的计数写入IDE日志
 */
public class ReportManager {
    private static final long PERIOD_MINUTES = 30;
    private static ScheduledExecutorService timer;

    public static synchronized void start() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "cosmic-stat-report");
                // Daemon, so this timer thread never keeps the JVM from exiting.
                t.setDaemon(true);
                return t;
            });
            // The first report comes after 30 minutes, not at start, and then every 30 minutes.
            timer.scheduleAtFixedRate(ReportManager::report, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
        }
    }

    public static synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
            // One last report after shutdown covers counts since the previous tick. A later start
            // then creates a fresh executor.
            report();
        }
    }

    private static void report() {
        String summary = RuntimeStat.summary();
        if (!summary.isEmpty()) {
            Logable.LOG.info("运行统计: " + summary);
        }
    }
}
