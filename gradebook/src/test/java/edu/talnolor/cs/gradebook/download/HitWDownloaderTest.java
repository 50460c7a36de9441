package edu.talnolor.cs.gradebook.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.talnolor.cs.gradebook.model.Student;

import holeinthewall.HoleInTheWall;

import java.io.IOException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Downloads rosters from the Hole in the Wall stand-in (stubs/holeinthewall) with its own
 * rosters.txt, started here unless it is running; the JVM needs -Djdk.net.hosts.file=stubs/hosts
 * and -Djavax.net.ssl.trustStore (and trustStorePassword) naming the stand-in's trust store.
 */
public class HitWDownloaderTest
{
  @BeforeClass
  public static void startRegistrationServer() throws Exception
  {
    try( Socket s = new Socket( "127.0.0.1", 443 ) )
    {
    }
    catch( IOException e )
    {
      HoleInTheWall.main( new String[0] );
    }
  }

  @Test
  public void downloadsTheStudentsOfTheClass()
  {
    // A four-digit year must become TERM "033" for fall 2003.
    Student[] students = new HitWDownloader().downloadClassRoster( "instructor", "gradebook1", 2003,
                                                                   Downloader.FALL, "COSC", "1010",
                                                                   "01" );

    assertEquals( 5, students.length );
    Student st = students[3];
    assertTrue( st.isActive );
    assertEquals( "COSC 1010", st.course );
    assertEquals( "Diaz, Maria \"Mia\"", st.name );
    assertEquals( "900100004", st.ssn );
    assertEquals( "mdiaz@students.example", st.email );
  }

  @Test
  public void refusesAWrongPassword()
  {
    // The refusal page has no session context, so the download gives null.
    assertNull( new HitWDownloader().downloadClassRoster( "instructor", "wrong", 2003,
                                                          Downloader.FALL, "COSC", "1010", "01" ) );
  }
}
