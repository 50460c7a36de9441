package edu.talnolor.cs.gradebook.utils;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.Security;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * HTTPPoster -- this functions something like a cross between a browser and 
 *               a web proxy server, allowing the caller to access web pages 
 *               via http or https (ie, SSL).
 * 
 * This class wraps a bunch of "somewhat confusing" Java stuff for accessing 
 * Web pages with a plain old HTTP POST transaction -- hence the name.
 * 
 * TODO: There's no provision for cookies yet.
 */
public class HTTPPoster {

	private static HTTPPoster instance = null;
	private static Logger logger = 
		   Logger.getLogger("edu.talnolor.cs.gradebook.utils.HTTPPoster");
	
	
	/**
	 * Constructor -- hide creation through private constructor
	 * 
	 * We use the Singleton pattern here.
	 * 
	 */
	private HTTPPoster() {
		// add the SSL security provider (for https:// actions)
		Security.addProvider(new Provider());
	}
	
	
	/**
	 * getInstance -- impose the Singleton pattern. 
	 * 
	 * @return the one instance of HTTPPoster
	 */
	public static synchronized HTTPPoster getInstance() {
		// getInstance is synchronized, so two threads cannot both see null and build two
		// instances.
		if (instance == null) {
			instance = new HTTPPoster();
		}
		return instance;
	}
	
	
	/**
	 * doPost -- post with no arguments. 
	 * 
	 * @param urlstring -- string representing the URL to access
	 * 
	 * @return contents of URL acccess.
	 */
	public String doPost(String urlstring)
	{
		return doPost(urlstring, null);
	}
	
	/**
	 * doPost -- do the work of accessing the specified URL.
	 *  
	 * @param urlstring -- string representing the URL
	 * @param args - property list of arguments for the POST transaction
	 * 
	 * @return the data content as a string, or null on failure
	 * 
	 */
	public String doPost(String urlstring, Properties args) {
	  logger.info("HTTPPoster: ["+urlstring+"]");
	  
	  // Logs every argument name and value at debug level, before any encoding.
	  if (logger.isDebugEnabled() && (args != null)) {
		  for (Enumeration argnames=args.propertyNames(); argnames.hasMoreElements();) {
			  String name = (String) argnames.nextElement();
			  String value = args.getProperty(name);
			  logger.debug("    ["+name+"] = ["+value+"]");
		  }
	  }

      String content = null;
	  try {
		URL url = new URL(urlstring);
		URLConnection con = url.openConnection();
		
		// send the arguments as a "post" body if there are any, otherwise just "get"
		StringBuffer argsbuf = new StringBuffer();
		OutputStreamWriter wr = null;
		if (args != null) {
			for (Enumeration argnames=args.propertyNames(); argnames.hasMoreElements();) {
				String name = (String) argnames.nextElement();
				String value = args.getProperty(name);
				try {
					// Name and value are both form-encoded. "a b" and "x&y" become "a+b=x%26y", so
					// a literal '&' or '=' cannot split a pair.
					argsbuf.append(URLEncoder.encode(name, "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(value, "UTF-8"));
					// The '&' is added only while more names remain, so the body never ends with a
					// separator. With one argument it is just "name=value".
					if (argnames.hasMoreElements()) {
						argsbuf.append("&");
					}
				}
				catch(UnsupportedEncodingException e) {
					logger.error("Unable to use 'UTF-8' encoding");
					e.printStackTrace();
				}
			}
			con.setDoOutput(true);
			// Output has to be written and flushed before getInputStream, because reading the
			// reply completes the request.
			wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(argsbuf.toString());
			wr.flush();
		}

		// read the returned document.
		BufferedReader in = 
			new BufferedReader(new InputStreamReader(con.getInputStream()));
		StringBuffer buf = new StringBuffer();
		String line;
		// readLine strips line endings and each line gets "\n" back, so CRLF replies come back
		// with LF only and always end in a newline.
		while ((line = in.readLine()) != null) {
			buf.append(line);
			buf.append("\n");
		}
		content = buf.toString();
		
		// close the connection.
		if (wr != null) {
			wr.close();
		}
		in.close();
		// On success the content is returned here. After a MalformedURLException or IOException,
		// content is still null, so callers get null on failure.
		return content;
	  } catch (MalformedURLException e) {
		  logger.error("Invalid URL passed to HTTPPoster.doPost: ["+urlstring+"]");
	  } catch (IOException e) {
		  logger.error("Unable to connect to server in HTTPPoster.doPost: ["+urlstring+"]");
	  }
	  
	  return content;
	}
	
	
	/**
	 * main -- test routine
	 * 
	 */	
	public static void main(String[] args)
	{
		HTTPPoster poster;
		
		poster = getInstance();
		
		// Each URL given on the command line is fetched as a body-less request; with no arguments,
		// a single default URL is used instead.
		if (args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				String url = args[i];
				
				System.err.println("Accessing: " + url);
				String content = poster.doPost(url, null);
				System.err.println("Returned:");
				System.err.println(content);
				System.err.println("------------");
			}
		} else {
			String url = "https://records.example/cgi-bin/query.pl";
			
			System.err.println("Accessing: " + url);
			String content = poster.doPost(url, null);
			System.err.println("Returned:");
			System.err.println(content);
			System.err.println("------------");
		}
	} 
}
