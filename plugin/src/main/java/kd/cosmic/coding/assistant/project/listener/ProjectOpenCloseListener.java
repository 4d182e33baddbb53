/*
 * Reacts to IDE project open and close events. Every opened project raises a count, but only
 * projects recognized by CosmicUtil start reporting, the local SDK doc server and update checks.
 * Update checks stop for each project as it closes. Reporting and the doc server stop when the
 * count returns to zero.
 */
package kd.cosmic.coding.assistant.project.listener;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.stat.ReportManager;
import kd.cosmic.coding.assistant.store.ClearHistoryStoreVersionFile;
import kd.cosmic.coding.assistant.store.StoreUtil;

import org.jetbrains.annotations.NotNull;

public class ProjectOpenCloseListener implements ProjectManagerListener
{
	private int openedCount = 0;
	
	@Override
	public void projectOpened( @NotNull Project project )
	{
		this.openedCount++;
		
		if( !CosmicUtil.isCosmicProject( project ) ) return;
		
		ReportManager.start();
		SdkDocServer.startServer();
		ClearHistoryStoreVersionFile.clearOnExit();
		
		final String basePath = project.getBasePath();
		// If the environment is not yet inited, checks run on the normal interval and the update
		// runs now. Only a successful update marks the path inited, so a failure retries on the
		// next open. If it is already inited, the last-open time is refreshed and a check runs at
		// once; if that check finds an update, it applies it without asking.
		boolean projectEnvInited = StoreUtil.isProjectEnvInited( basePath );
		if( !projectEnvInited )
		{
			UpdateChecker.start( project, false, false );
			ProjectInitializer.updateEnv( project, b -> {
				if( b )
				{
					StoreUtil.setProjectEnvInited( basePath );
				}
			}, false );
		}
		else
		{
			StoreUtil.updateLastOpen( basePath );
			UpdateChecker.start( project, true, true );
		}
	}
	
	@Override
	public void projectClosing( @NotNull Project project )
	{
		UpdateChecker.stop( project );
	}
	
	@Override
	public void projectClosed( @NotNull Project project )
	{
		this.openedCount--;
		
		if( openedCount != 0 ) return;
		ReportManager.stop();
		SdkDocServer.stopServer();
	}
	
}
