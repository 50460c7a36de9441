package edu.talnolor.cs.gradebook.download;

import com.Ostermiller.util.CSVParser;

import edu.talnolor.cs.gradebook.model.Student;
import edu.talnolor.cs.gradebook.utils.HTTPPoster;

import html.lexer.LexerException;
import html.lexer.MyLexer;
import html.node.Start;
import html.parser.MyParser;
import html.parser.ParserException;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * The Downloader for the Hole In the Wall registration system.
 */
public class HitWDownloader
    implements Downloader
{

  private static Logger logger = Logger.getLogger( "edu.talnolor.cs.gradebook.download.HitWDownloader" );

  /** The initial URL for logging in */
  private static final String LOGIN_URL =
      "https://sis.example/HoleInTheWall/cgi-bin/sisget.pl?/awosgnon";

  /** The URL once you have logged in */
  private static final String REQUEST_URL = "https://sis.example/HoleInTheWall/forms/rwb150of.htm";

  /** The size of the pushback buffer to use when parsing */
  public static final int PUSHBACK_SIZE = 1024;

  /** {@inheritDoc} */
  @SuppressWarnings( { "unchecked", "null" } )
  public Student[] downloadClassRoster( String userid, String password, int year,
                                        int semester, String department, String course,
                                        String section )
  {
    HTTPPoster poster = HTTPPoster.getInstance();

    logger.info( "downloadClassRoster: [" + year + "]" + ", [" + semester + "]" + ", ["
        + department + "]" + ", [" + course + "]" + ", [" + section + "]" );

    // Accept SEMESTER as SPRING, SUMMER, or FALL
    if( semester != SPRING && semester != SUMMER && semester != FALL )
    {
      logger.error( "Semester not one of SUMMER, FALL, or SPRING" );
      return null;
    }

    // Check the year for 4-digit / 2-digit dates
    year = year % 100;

    // Get the initial login page
    logger.debug( "Getting login page" );
    // The login page supplies the form action and hidden inputs that the login post must echo
    // back.
    String login = poster.doPost( LOGIN_URL );
    MyParser parser = new MyParser( new MyLexer( new PushbackReader( new StringReader( login ),
                                                                     PUSHBACK_SIZE ) ) );
    try
    {
      logger.debug( "Parsing login page" );
      // Parse failures here and on the request page are all reported through the catch blocks
      // below, which return null.
      Start tree = parser.parse();

      // Create the necessary inputs
      HitWFormAnalyzer login_form = new HitWFormAnalyzer();
      tree.apply( login_form );

      String login_action = login_form.getAction();
      Properties login_inputs = login_form.getInputs();

      if( logger.isDebugEnabled() )
      {
        logger.debug( "Form action = [" + login_action + "]" );
        Enumeration<String> names = (Enumeration<String>) login_inputs.propertyNames();
        while( names.hasMoreElements() )
        {
          String name = names.nextElement();
          logger.debug( "Form input [" + name + "] = [" + login_inputs.getProperty( name )
              + "]" );
        }
      }

      // Complete the form with a userid and password
      login_inputs.setProperty( "userid", userid );
      login_inputs.setProperty( "userpw", password );

      // Submit the login request
      logger.debug( "Sending login request" );
      // The form action may be relative, so it is resolved against the login URL before posting.
      String main_page = poster.doPost( fixURL( LOGIN_URL, login_action ), login_inputs );

      // Find the <script> that contains InitializeContext()
      String rcode = null;
      // Captures the first quoted argument of InitializeContext( "..." ) anywhere in the page;
      // DOTALL lets the leading and trailing .* span line breaks, since matches() must cover the
      // whole page.
      Pattern context_pattern =
          Pattern.compile( ".*InitializeContext\\p{Space}*" + "\\(\\p{Space}*"
              + "\"([^\"]*)\".*", Pattern.MULTILINE | Pattern.DOTALL );
      Matcher context_matcher = null;

      logger.debug( "Parsing login request for context" );
      context_matcher = context_pattern.matcher( main_page );
      // On no match, e.g. after a refused login, there is no routercode to post, so the download
      // fails and null is returned.
      if( context_matcher.matches() )
      {
        rcode = context_matcher.group( 1 );
        if( logger.isDebugEnabled() )
        {
          logger.debug( "Found session context: [" + rcode + "]" );
        }
      }
      else
      {
        logger.error( "Unable to find session context" );
        return null;
      }

      // Access the class roster page
      String request = poster.doPost( REQUEST_URL );
      parser = new MyParser( new MyLexer( new PushbackReader( new StringReader( request ),
                                                              PUSHBACK_SIZE ) ) );

      logger.debug( "Parsing request page" );
      tree = parser.parse();

      // Create the request parameter lists
      HitWFormAnalyzer request_form = new HitWFormAnalyzer();
      tree.apply( request_form );

      String request_action = request_form.getAction();
      Properties request_inputs = request_form.getInputs();

      if( logger.isDebugEnabled() )
      {
        logger.debug( "Form action = [" + request_action + "]" );
        Enumeration<String> names = (Enumeration<String>) request_inputs.propertyNames();
        while( names.hasMoreElements() )
        {
          String name = names.nextElement();
          logger.debug( "Form input [" + name + "] = ["
              + request_inputs.getProperty( name ) + "]" );
        }
      }

      // Complete the form
      NumberFormat nf = NumberFormat.getInstance();
      // Pads the year to two digits so TERM is year then semester, e.g. year 7 and FALL give
      // "073".
      nf.setMinimumIntegerDigits( 2 );

      // These values overwrite the defaults read from the request form; the other defaults are
      // posted unchanged.
      request_inputs.setProperty( "exemode", "DO" );
      request_inputs.setProperty( "routercode", rcode );
      request_inputs.setProperty( "TERM", nf.format( year ) + semester );
      request_inputs.setProperty( "AUSubject", "A1" + department );
      request_inputs.setProperty( "CrsNumber", course );
      request_inputs.setProperty( "CrsSectNr", section );
      request_inputs.setProperty( "opt1", "E" );
      request_inputs.setProperty( "opt2", "C" );
      request_inputs.setProperty( "phoneOpt", "" );
      request_inputs.setProperty( "EmailOpt", "E1" );

      if( logger.isDebugEnabled() )
      {
        logger.debug( "Completed login form" );
        logger.debug( "Form action = [" + request_action + "]" );
        Enumeration<String> names = (Enumeration<String>) request_inputs.propertyNames();
        while( names.hasMoreElements() )
        {
          String name = names.nextElement();
          logger.debug( "Form input [" + name + "] = ["
              + request_inputs.getProperty( name ) + "]" );
        }
      }

      // Get the class list
      String roster = poster.doPost(
          fixURL( REQUEST_URL, request_action ), request_inputs );

      // Parse into Student[]
      Student[] students = getStudentList( roster );

      return students;
    }
    catch( ParserException e )
    {
      logger.error( "Error parsing login page" );
      e.printStackTrace();
    }
    catch( LexerException e )
    {
      logger.error( "Error parsing login page" );
      e.printStackTrace();
    }
    catch( IOException e )
    {
      logger.error( "Error reading login page" );
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Returns the roster for the desired class. The student status for a new roster is
   * always <code>true</code>.
   * 
   * @param roster
   *          The text containing the roster (in CSV format)
   * @return The list of students in the class, or <code>null</code> if there was an
   *         error parsing the roster
   */
  private Student[] getStudentList( String roster )
  {
    // The roster must carry exactly these columns in this order; email is read from index 17.
    final String[] headings =
    { "CourseID", "Name", "SID", "PrivFlag", "Hours", "GrdTyp", "Class", "PriCollege",
        "PriDegree", "PriMaj1", "PriMaj2", "SecColl", "SecDegr", "SecMaj1", "SecMaj2",
        "Status", "Phone", "Email" };

    String[][] values = null;
    try
    {
      values = CSVParser.parse( new StringReader( roster ) );
    }
    catch( IOException e )
    {
      logger.error( "Unable to parse roster from Hole in the Wall" );
      e.printStackTrace();
      return null;
    }

    // The parser gives null for an empty roster
    if( values == null )
    {
      logger.error( "Empty roster from Hole in the Wall" );
      return null;
    }

    // Make sure the headings we received are the ones we expect
    if( values[0].length != headings.length )
    {
      logger.error( "Unexpected headings from Hole in the Wall: expected "
          + headings.length + " headings, but got " + values[0].length + " instead" );
      return null;
    }
    for( int j = 0; j < values[0].length; j++ )
    {
      if( !values[0][j].equals( headings[j] ) )
      {
        logger.error( "Unexpected heading downloaded from Hole in the Wall: expected ["
            + headings[j] + "], but got [" + values[0][j] + "]" );
        return null;
      }
    }

    // Get each student row
    ArrayList<Student> students = new ArrayList<Student>();

    // Skip the headings
    for( int i = 1; i < values.length; i++ )
    {
      Student st = new Student();

      st.isActive = true;
      st.course = values[i][0];
      st.name = values[i][1];
      st.ssn = values[i][2];
      st.email = values[i][17];

      students.add( st );

      if( logger.isDebugEnabled() )
      {
        logger.debug( st.toString() );
      }
    }

    return students.toArray( new Student[0] );

  }

  /**
   * Fixes a URL with respect to a base URL. Correctly handles relative URLs and values
   * beginning with slashes. If <code>url</code> is already a global URL, this has no
   * effect.
   * 
   * @param base
   *          The base URL
   * @param url
   *          The current URL
   * @return The fixed URL, or <code>null</code> if <code>base</code> or
   *         <code>url</code> was not a valid URL.
   */
  private String fixURL( String base, String url )
  {
    if( logger.isDebugEnabled() )
    {
      logger.debug( "Fixing URL [" + url + "] wrt base [" + base + "]" );
    }

    try
    {
      URL baseurl = new URL( base );
      URL newurl = new URL( baseurl, url );
      String fixed_url = newurl.toString();

      if( logger.isDebugEnabled() )
      {
        logger.debug( "Fixed URL to [" + fixed_url + "]" );
      }

      return fixed_url;
    }
    catch( MalformedURLException e )
    {
      logger.error( "Attempted to fix invalid URL [" + url + "] wrt base [" + base + "]" );
      e.printStackTrace();
    }
    return null;
  }

}
