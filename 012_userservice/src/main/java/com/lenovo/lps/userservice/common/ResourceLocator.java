/*
 * Opens classpath resources as streams, optionally prefixing their names with a path set through
 * setPath. That prefix is static state shared by every caller, so setPath must run before any
 * getResource call that passes useExtendedPath true.
 */
package com.lenovo.lps.userservice.common;

import com.lenovo.lps.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Resource locator.
 * 
 * 
 */
public class ResourceLocator
{
  public static final String PATH_CONFIG_KEY = 
    "uk.co.mpcontracting.modules.util.resource.ResourceLocator.path";

  private static String extendedPath = null;

  private static Log log = Log.getInstance(ResourceLocator.class);

  private ResourceLocator(){super();}

  public static void setPath(String path)
  {
    // A null path leaves any earlier prefix in place.
    if (path != null)
    {
      extendedPath = path;
      
      // A trailing slash is added so the prefix joins names directly: conf becomes conf/, and
      // a.xml then resolves as conf/a.xml.
      if (!extendedPath.endsWith("/"))
      {
        extendedPath = extendedPath + "/";
      }
    }
  }

  public static InputStream getResource(String resourceName, boolean useExtendedPath)
  {
    // With no prefix set, the name is used unchanged even when the flag is true.
    if (useExtendedPath && extendedPath != null)
    {
      resourceName = extendedPath + resourceName;
    }
    
    log.info("[## USS ##] Resource name = " + resourceName);    
    InputStream resourceStream = null;

    try
    {
      ClassLoader classLoader = ResourceLocator.class.getClassLoader();
      URL url = classLoader.getResource(resourceName);
      if (url != null)
      {
    	  // Opens the resource through its URL, so it works for plain files and archive entries
    	  // alike.
    	  resourceStream = url.openStream();
      }
    }
    catch (IOException e)
    {
      log.error("Error locating resource - " + resourceName, e);
    }

    // This is null when the class loader finds nothing or opening the stream fails; the caller
    // owns a returned stream and must close it.
    return resourceStream;
  }
}
