/*
 * Schedules a background check for each project, every two hours, for a newer server version. When
 * one is found, it asks the user on the Swing thread before updating the local environment.
 * projectMap holds each project's scheduled task, which stop cancels. paused holds base paths
 * whose prompt or update is in progress, so later runs skip them until the update callback or a
 * declined dialog removes the path. Runs do nothing while auto check is off in the settings.
 */
package kd.cosmic.coding.assistant.project.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

public class UpdateChecker
{
	private static final int INTERVAL_HOURS = 2;
	
	private static Map< Project, ScheduledFuture< ? > > projectMap = new ConcurrentHashMap<>();
	private static Set< String > paused = new ConcurrentSkipListSet<>();
	
	// Synchronized with the run's map check, so a run at once waits until its project is in the map.
	public static synchronized void start( final Project project, boolean checkRightNow, boolean silenceError )
	{
		final ScheduledExecutorService ss = AppExecutorUtil.getAppScheduledExecutorService();
		// Only the first run can be forced; later runs ask first. With checkRightNow the first run
		// starts at delay 0, otherwise after two hours.
		final AtomicBoolean forceFirstTime = new AtomicBoolean( checkRightNow );
		final ScheduledFuture< ? > checkHandle = ss.scheduleWithFixedDelay( () -> {
			
			if( !AppSettingsState.getInstance().autoCheckUpdateEnv ) return;
			synchronized( UpdateChecker.class )
			{
				if( !projectMap.containsKey( project ) ) return;
			}
			
			if( paused.contains( project.getBasePath() ) ) return;
			
			checkUpdate( project, forceFirstTime.get(), silenceError );
			if( forceFirstTime.get() )
			{
				forceFirstTime.set( false );
			}
		}, checkRightNow ? 0 : INTERVAL_HOURS, INTERVAL_HOURS, TimeUnit.HOURS );
		
		projectMap.put( project, checkHandle );
	}
	
	/**
	 * Cancels with interrupt and clears the paused mark, so a reopened project starts unpaused. A
	 * project with no task only has its mark removed.
	 */
	public static void stop( final Project project )
	{
		final ScheduledFuture< ? > sf = projectMap.remove( project );
		if( sf != null )
		{
			sf.cancel( true );
		}
		paused.remove( project.getBasePath() );
	}
	
	/**
	 * With force set, the dialog is skipped and the update starts directly. Exceptions from the
	 * check are swallowed, so a failed check does not stop the fixed-delay schedule.
	 */
	private static void checkUpdate( final Project project, boolean force, boolean silenceError )
	{
		try
		{
			if( MCClient.hasUpdate( project ) )
			{
				// Marked before handing off to the Swing thread, so a run that fires while the
				// dialog is open cannot prompt again.
				paused.add( project.getBasePath() );
				SwingThread.invokeLater( () -> {
					if( force || MessageDialogBuilder.yesNo( project.getName(), "检测到Cosmic服务端版本已更新，是否更新本地环境。" ).ask( project ) )
					{
						ProjectInitializer.updateEnv( project, b -> {
							if( b )
							{
								StoreUtil.setProjectEnvInited( project.getBasePath() );
							}
							paused.remove( project.getBasePath() );
						}, silenceError );
					}
					else
					{
						paused.remove( project.getBasePath() );
					}
				} );
			}
		}
		catch( Exception ignored )
		{
		}
	}
	
}
