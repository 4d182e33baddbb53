/*
 * Keeps two checksum values in a properties file under the keys cosmic.zip and webapp.zip. The
 * file is loaded when the object is built and written back only by save.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class UpdateMD5
{
	private final String path;
	
	private Properties ps = new Properties();
	
	/**
	 * When the file does not exist, both keys start as EMPTY. The getters then return EMPTY rather
	 * than their empty-string default. An existing file is read in full.
	 */
	public UpdateMD5( String path ) throws IOException
	{
		this.path = path;
		final File file = new File( path );
		if( !file.exists() )
		{
			this.setCosmicMD5( "EMPTY" );
			this.setWebappMD5( "EMPTY" );
			return;
		}
		
		try( FileInputStream is = new FileInputStream( file ) )
		{
			ps.load( is );
		}
	}
	
	public String getCosmicMD5( )
	{
		return ps.getProperty( "cosmic.zip", "" );
	}
	
	public void setCosmicMD5( String s )
	{
		ps.setProperty( "cosmic.zip", s );
	}
	
	public String getWebappMD5( )
	{
		return ps.getProperty( "webapp.zip", "" );
	}
	
	public void setWebappMD5( String s )
	{
		ps.setProperty( "webapp.zip", s );
	}
	
	/**
	 * Writes back to the path given at construction, overwriting that file or creating it if it is
	 * missing. An IOException propagates to the caller.
	 */
	public void save( ) throws IOException
	{
		this.save( this.path );
	}
	
	public void save( String path ) throws IOException
	{
		try( FileOutputStream os = new FileOutputStream( path ) )
		{
			ps.store( os, "MD5" );
		}
	}
	
}
