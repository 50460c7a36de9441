/*
 * Converts a decimal or "a/b" string to a double, dividing at the first slash: "3/4" gives 0.75,
 * and "1/0" gives Infinity.
 */
package edu.talnolor.cs.scivizmaster.client;

public class FractionParser {
	public double convert(String fraction) {
		if(fraction.indexOf("/") == -1){
			return Double.valueOf(fraction).doubleValue();
		}
		else{
			int slash = fraction.indexOf("/");
			String numerator = fraction.substring(0,slash);
			String denominator = fraction.substring(slash+1);
		
			return Double.valueOf(numerator).doubleValue() / Double.valueOf(denominator).doubleValue();
		}
	}
}
