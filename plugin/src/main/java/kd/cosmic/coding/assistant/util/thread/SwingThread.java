/*
 * Thin wrappers that pass a Runnable to the Swing event thread, or to the IntelliJ application's
 * write thread or write action.
 */
package kd.cosmic.coding.assistant.util.thread;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.SwingUtilities;

/**
 * Swing 线程工具类
 */
public class SwingThread {

	public static void invokeLater(Runnable doRun) {
		SwingUtilities.invokeLater(doRun);
	}


	public static void invokeLaterOnWriteThread(Runnable doRun) {
		ApplicationManager.getApplication().invokeLaterOnWriteThread(doRun);
	}

	public static void runWriteAction(Runnable doRun) {
		ApplicationManager.getApplication().runWriteAction(doRun);
	}

	public static void browse(URI uri) {
		invokeLater(() -> {
			try {
				// Runs later on the event thread. Any exception from opening the URI, including a
				// desktop that is not supported, is swallowed.
				Desktop.getDesktop().browse(uri);
			} catch (Exception ignored) {
			}
		});
	}

}
