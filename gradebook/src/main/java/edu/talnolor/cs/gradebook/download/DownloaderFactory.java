/*
 * Builds Downloader objects from the class named by the "downloader" property in
 * gradebook.properties on the classpath. The class is looked up once and cached, and each call
 * then creates a fresh object through its no-argument constructor.
 */
package edu.talnolor.cs.gradebook.download;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DownloaderFactory
{
  private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.download.DownloaderFactory");

  /**
   * Stays null until a lookup succeeds, so a failed lookup is tried again on the next call.
   */
  private static Class downloaderClass = null;

  public static Downloader getNewInstance()
  {
    Downloader downloader = null;

    if( downloaderClass == null )
    {
      try
      {
        Properties props = new Properties();
        InputStream stream = new DownloaderFactory().getClass().getClassLoader().getResourceAsStream( "gradebook.properties" );
        props.load( stream );
        stream.close();
        String classname = props.getProperty( "downloader" );
        downloaderClass = Class.forName( classname );
      }
      catch( Exception e )
      {
        logger.error( "Unable to get class name for downloading" );
        return null;
      }
    }

    logger.info( "Creating instance of downloader: " + downloaderClass );

    try
    {
      // A failed construction or cast is only logged, so the method then returns null.
      downloader = (Downloader) downloaderClass.getConstructor( null ).newInstance( null );
    }
    catch( Exception e )
    {
      logger.error( "Unable to create instance of " + downloaderClass );
    }

    return downloader;
  }
}
