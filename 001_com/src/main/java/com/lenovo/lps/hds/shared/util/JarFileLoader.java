package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Utility class used for loading resources from inside JAR files.
 * 
 */
public class JarFileLoader
{
	private static ResourceStreamer resourceStreamer = null;
	
	public static void setResourceStreamer(ResourceStreamer streamer){
		resourceStreamer = streamer;
	}
	
	/**
	 * Will return a stream to the resource specified in the param,
	 * using the configured ResourceStreamer if one is set.
	 * 
	 * Otherwise the resource is expected to exist on the classpath.  If it
	 * does not exist on the classpath, a null will be returned.
	 * 
	 * @param resource Resource to be streamed, if it is not found then null is returned.
	 */
	public static InputStream getSystemResourceAsStream( String resource )
	{
		// Without a streamer, the system class loader is tried first, then the loader of the named
		// class; null if neither finds it.
		if (resourceStreamer == null)
		{
			InputStream retval = ClassLoader.getSystemResourceAsStream( resource );
			
			if ( retval != null )
			{
				return( retval );
			}
			
			try
			{
				Class myClass = Class.forName( "com.lenovo.lps.hds.shared.util.JarFileLoader" );
				
				ClassLoader classLoader = myClass.getClassLoader();
				
				retval = classLoader.getResourceAsStream( resource );
			}
			catch ( ClassNotFoundException x )
			{
			}
			
			// Still null if the named class is absent, since the ClassNotFoundException is
			// swallowed.
			return ( retval );
		}
		// A configured streamer fully replaces classpath lookup, including any null result.
		return resourceStreamer.getResourceAsStream(resource);
	}
	
	
	/**
	 * Will return a file from a jarfile.
	 * 
	 * @param jarPath Path to the jar file
	 * @param file File to get within the jar file
	 */
	public static InputStream getResourceFromJar( String jarPath, String file )
	{
		// Returns null for a missing jar or bad URL; the class loader is never closed, so the jar
		// stays open.
		File jarFile = new File( jarPath );
		if (jarFile.exists())
		{
			try
			{
				URLClassLoader classLoader = new URLClassLoader(new URL[]{jarFile.toURI().toURL()});
				return ( classLoader.getResourceAsStream( file ) );
			}
			catch (MalformedURLException x)
			{
				return( null );
			}
		}
		return ( null );
	}
}
