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
			int k = fraction.indexOf("/");
			String str1 = fraction.substring(0,k);
			String str2 = fraction.substring(k+1);
		
			return Double.valueOf(str1).doubleValue() / Double.valueOf(str2).doubleValue();
		}
	}
}
