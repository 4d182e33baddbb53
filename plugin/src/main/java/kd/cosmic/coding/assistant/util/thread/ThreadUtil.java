/*
 * Starts the runnable on a new daemon thread, which does not keep the JVM running.
 */
package kd.cosmic.coding.assistant.util.thread;

/**
 * 线程工具类
 */
public class ThreadUtil {

	/**
	 * 创建一个后台（守护）线程，主线程结束，后台线程自动结束
	 */
	public static void runDaemon(Runnable runnable){
		Thread t = new Thread(runnable);
		t.setDaemon(true);
		t.start();
	}
	
}
