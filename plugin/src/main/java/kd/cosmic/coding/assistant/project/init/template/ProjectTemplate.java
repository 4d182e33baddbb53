/*
 * Fills a new module's project folder from a zip template that ships as a class resource, then
 * replaces variables in the template's application file. init unzips first and replaces second,
 * because the replacement reads the application file that the unzip wrote. If that file is absent
 * afterwards, the replacement is skipped with no error. Once the application file is rewritten,
 * the README and then the application file are opened in the editor.
 */
package kd.cosmic.coding.assistant.project.init.template;

import com.google.common.io.Files;
import com.intellij.openapi.project.Project;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.util.id.ShortUUID;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

public class ProjectTemplate
{
	public static void init( final com.intellij.openapi.module.Module module, String mcServerURL ) throws IOException
	{
		unzipTemplate( module );
		replaceFileVar( module.getProject(), mcServerURL );
	}
	
	/**
	 * Builds three values. The server IP comes from the MC server URL. The app name is cosmic-,
	 * the OS user name and a short generated id joined by dashes. The web path is the local server
	 * path with backslashes turned to slashes plus /webapp, so C:\srv becomes C:/srv/webapp.
	 */
	private static void replaceFileVar( final Project project, final String mcServerURL ) throws IOException
	{
		final String projectBasePath = project.getBasePath();
		final String application = projectBasePath + Const.PROJECT_TEMPLATE_APPLICATION_FILE_PATH;
		final File file = new File( application );
		if( !file.exists() || !file.isFile() ) return;
		
		final List< String > lines = Files.readLines( file, StandardCharsets.UTF_8 );
		final Map< String, String > varMap = new HashMap<>();
		final String serverRoot = CosmicUtil.getLocalServerPath( projectBasePath ).replace( '\\', '/' );
		final String ip = CosmicUtil.getIP( mcServerURL );
		
		varMap.put( Const.PROJECT_TEMPLATE_VAR_SERVER_IP, ip );
		varMap.put( Const.PROJECT_TEMPLATE_VAR_APP_NAME, "cosmic-" + System.getProperty( "user.name" ) + "-" + ShortUUID.gen() );
		varMap.put( Const.PROJECT_TEMPLATE_VAR_WEB_PATH, serverRoot + "/webapp" );
		String content = ReplaceUtil.replaceVar( lines, varMap );
		
		// The whole file is rewritten as UTF-8 only after every line has been substituted.
		try( FileOutputStream fos = new FileOutputStream( file ) )
		{
			fos.write( content.getBytes( StandardCharsets.UTF_8 ) );
		}
		
		final String readme = projectBasePath + Const.PROJECT_TEMPLATE_README_FILE_PATH;
		CosmicUtil.openFileInEditor( project, readme );
		CosmicUtil.openFileInEditor( project, application );
	}
	
	/**
	 * Each entry path is resolved against the project base path after its first folder segment is
	 * dropped, so tpl/src/A.java lands at <base>/src/A.java. Backslashes are normalized first so
	 * that archives using either separator split the same way.
	 */
	private static void unzipTemplate( final com.intellij.openapi.module.Module module ) throws IOException
	{
		final String dist = module.getProject().getBasePath();
		byte[] buffer = new byte[ 1024 ];
		try( final InputStream is = ProjectInitializer.class.getResourceAsStream( Const.PROJECT_TEMPLATE_FILE );
				final ZipInputStream zis = new ZipInputStream( is ) )
		{
			ZipEntry entry;
			while( ( entry = zis.getNextEntry() ) != null )
			{
				String name = entry.getName().replace( '\\', '/' );
				// strip the archive's top-level folder; entries without one are skipped
				int index = name.indexOf( '/' );
				if( index == -1 ) continue;
				
				name = name.substring( index + 1 );
				final String entryPath = dist + "/" + name;
				final File file = new File( entryPath );
				if( entry.isDirectory() )
				{
					file.mkdirs();
					continue;
				}
				
				// Parents are created on demand because a file entry may come before its directory
				// entry, or with no directory entry at all.
				final File parent = file.getParentFile();
				if( !parent.exists() )
				{
					parent.mkdirs();
				}
				
				try(
						final FileOutputStream fos = new FileOutputStream( entryPath );
						final BufferedOutputStream bos = new BufferedOutputStream( fos ) )
				{
					int len = -1;
					// read returns -1 at the end of the current entry, not the end of the archive.
					// The one buffer is reused for every entry.
					while( ( len = zis.read( buffer ) ) != -1 )
					{
						bos.write( buffer, 0, len );
					}
				}
			}
		}
	}
	
}
