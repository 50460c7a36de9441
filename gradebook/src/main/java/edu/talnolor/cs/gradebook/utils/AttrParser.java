package edu.talnolor.cs.gradebook.utils;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * AttrParser -- parses HTML-ish attribute lists (ie, tag attributes).
 * 
 * 
 * 
 * This class actually parses any string containing properly formed 
 * property lists.  All of the examples deal with simple HTML attribute 
 * lists, but it will parse anything that looks like:
 * <pre>
 *    attrlist ::= <b>empty</b> | <b>prop-chain</b>
 *
 *    prop-chain ::= <b>prop | prop</b> <i>whitespace</i> <b>prop-chain</b>
 *
 *    prop ::= <b>propname = unquoted-value | propname</b> " <i>char-string</i> "
 *
 * </pre>
 * 
 * 
 * Example: <code><pre>
 *    Properties attrs;
 *    AttrParser ap = new AttrParser();
 *    
 *    // parse an attribute list
 *    attrs = ap.parseAttrList("some.string.key=\"some.string.value\" skey2=skval2 key3=\"some longer value\"");
 *    
 *    // the attributes can be retrieved as properties
 *    attrs.getProperty("some.string.key");  // returns "some.string.value"
 *    attrs.getProperty("skey2");            // returns "skval2"
 *    attrs.getProperty("key3");             // returns "some longer value"
 * </pre></code>
 * 
 */
public class AttrParser
{
	private static Logger logger = Logger.getLogger("edu.talnolor.cs.gradebook.utils.AttrParser");
	
	public AttrParser()
	{
	}


	/** 
	 * Parses the text of an attribute list into its individual
	 * attribute strings.
	 *
	 * @param attrs the attribute list to parse 
	 * @return a Properties object containing the parsed attributes
	 */
	public Properties parseAttrList(String attrs)
	{
		logger.debug("AttrParser: [" + attrs + "]");
	
		Properties props = new Properties();
		// Leading and trailing whitespace is dropped once here, and each branch below trims what
		// remains, so every pass of the loop starts at a name. A null list throws here.
		String rest = attrs.trim();

		while (!rest.equals("")) {
			int eqidx = rest.indexOf('=');
			if (eqidx == -1) {
				// something must be wrong.  Quit
				logger.error("String with missing '=' passed to AttrParser: [" + attrs + "]");
				// Properties parsed before the bad term are kept and returned; the rest of the
				// string is dropped.
				break;
			}
			// Names are lowercased, so "Key=1 KEY=2" yields one property "key" with value "2"; a
			// later duplicate always replaces an earlier one.
			String name = rest.substring(0,eqidx).trim().toLowerCase();
			rest = rest.substring(eqidx+1).trim();
			
			// A quoted value runs to the next double quote, so it may hold spaces and '=' but
			// never a quote. For "a=\"x y\" b=2", a is "x y" and b is "2".
			if (rest.startsWith("\"")) {
				// this term should be quoted to the next quote
				int quoteidx = rest.indexOf('"', 1);
				if (quoteidx != -1) {
					// happiness, we found the end of the string.
					String value = rest.substring(1,quoteidx);
					props.setProperty(name, value);
					rest = rest.substring(quoteidx+1).trim();
				} else {
					// something must be wrong.  Quit.
					logger.error("String with unterminated attribute value passed to AttrParser: [" + attrs + "]");
					break;
				}
			} else {
				// this should be terminated by whitespace, but 
				// there's no other attributes, so it terminates at the
				// end-of-string as well
				int wsidx = -1;
				// Takes the earliest of space, tab, CR and LF. For "v\tw x" the tab at index 1
				// wins over the space at index 3, so the value is "v".
				int idx = rest.indexOf(" ");
				if ((idx >= 0) && ((wsidx < 0) || (idx < wsidx))) wsidx = idx;
				idx = rest.indexOf("\t");
				if ((idx >= 0) && ((wsidx < 0) || (idx < wsidx))) wsidx = idx;
				idx = rest.indexOf("\r");
				if ((idx >= 0) && ((wsidx < 0) || (idx < wsidx))) wsidx = idx;
				idx = rest.indexOf("\n");
				if ((idx >= 0) && ((wsidx < 0) || (idx < wsidx))) wsidx = idx;
				if (wsidx >= 0) {
					// we found some whitespace
					String value = rest.substring(0,wsidx);
					props.setProperty(name, value);
					rest = rest.substring(wsidx+1).trim();
				} else {
					// we found the end of the string
					String value = rest;
					props.setProperty(name, value);
					rest = "";
				}
			} 
		}
		
		if (logger.isDebugEnabled())
		{
			for (Enumeration names = props.propertyNames(); names.hasMoreElements(); ) {
				String name = (String) names.nextElement();
				logger.debug("Parsed [" + name + "] = [" + props.getProperty(name) + "]");
			}
		}
		
		return props;
	}  
}
