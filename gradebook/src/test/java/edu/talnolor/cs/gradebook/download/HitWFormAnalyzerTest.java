/*
 * Checks the reader for the download log-in form. A sample page goes through the lexer and parser
 * into a tree, and the analyzer walks that tree as a visitor. The test then reads back the form's
 * action and the named input fields it collected. A second test calls the attribute parser
 * directly on the attribute text of a tag.
 */
package edu.talnolor.cs.gradebook.download;

import static org.junit.Assert.*;

import edu.talnolor.cs.gradebook.utils.AttrParser;

import html.lexer.MyLexer;
import html.node.Start;
import html.parser.MyParser;

import java.io.PushbackReader;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

public class HitWFormAnalyzerTest
{
  @Test
  public void findsFormActionAndNamedInputsOnAnOrdinaryPage() throws Exception
  {
    // The page has a '<' inside a script and inside text, unquoted and upper-case attributes, and
    // a tab between attributes, so the parse must get past all of these.
    String page = "<!DOCTYPE html>\n<html><head><title>Log in</title>\n"
        + "<script>if (a < b) { x = \"<b>\"; }</script></head>\n"
        + "<body bgcolor=white><!-- sign in -->\n<p>Enter 3 < 4 fields<br/>\n"
        + "<FORM method=\"post\" ACTION=\"/cgi-bin/login.pl?x=1\">\n"
        + "<INPUT type=hidden name=session value=\"ab c=d\">\n"
        + "<input type=\"text\" name=\"user\">\n<input type=password\tname=pw>\n"
        + "<select name=\"term\"><option value=\"1\">Spring</option></select>\n"
        + "<input type=\"submit\" value=\"Go\"></p>\n</form></body></html>\n";

    // The pushback buffer is given the same size the downloader uses.
    Start tree = new MyParser( new MyLexer( new PushbackReader( new StringReader( page ),
        HitWDownloader.PUSHBACK_SIZE ) ) ).parse();
    HitWFormAnalyzer form = new HitWFormAnalyzer();
    tree.apply( form );

    assertEquals( "/cgi-bin/login.pl?x=1", form.getAction() );
    Properties inputs = form.getInputs();
    // Three entries: the select and the submit input, which has no name, add none.
    assertEquals( 3, inputs.size() );
    assertEquals( "ab c=d", inputs.getProperty( "session" ) );
    // An input with no value attribute is kept with the empty string.
    assertEquals( "", inputs.getProperty( "user" ) );
    assertEquals( "", inputs.getProperty( "pw" ) );
  }

  @Test
  public void attrParserStopsAtAMalformedTermKeepingEarlierOnes()
  {
    // Attribute names come back lower-cased, so 'Name' is read as 'name'; the bare 'checked' adds
    // no entry.
    Properties p = new AttrParser().parseAttrList( " Name=\"a b\"\tsize=5 checked" );
    assertEquals( "a b", p.getProperty( "name" ) );
    assertEquals( "5", p.getProperty( "size" ) );
    assertEquals( 2, p.size() );

    // The unclosed quote ends the parse, but 'a', read before it, is kept.
    p = new AttrParser().parseAttrList( "a=1 b=\"open" );
    assertEquals( "1", p.getProperty( "a" ) );
    assertEquals( 1, p.size() );
  }
}
