/*
 * Command-line client that points an ExpAvgService stub at localhost, or at the host given as the
 * first argument. It sends the values 0 through 9 one at a time through addValue and prints each
 * float the service returns.
 */
package edu.talnolor.cs.expavg.client;

import edu.talnolor.cs.expavg.stubs.ExpAvgPortType;
import edu.talnolor.cs.expavg.stubs.service.ExpAvgServiceAddressingLocator;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;

public class ExpAvgClient {

	private static final String serviceURIPostfix = ":8080/wsrf/services/ExpAvgService";
	
	public static void main(String args[]) {
		
		String uri =
			"http://localhost" + serviceURIPostfix;
		
		// Only the host part changes; port 8080 and the service path stay fixed.
		if (args.length > 0) {
			uri = "http://" + args[0] + serviceURIPostfix;
		}
		
		System.out.println("Contacting service: " + uri);
		ExpAvgServiceAddressingLocator locator = new ExpAvgServiceAddressingLocator();
		ExpAvgPortType expAvg;
		
		try {
		
			EndpointReferenceType endpoint = 
				new EndpointReferenceType();
			
			endpoint.setAddress(new Address(uri));
			
			expAvg = locator.getExpAvgPortTypePort(endpoint);
			
			// Test it out
			float[] vals = {0,1,2,3,4,5,6,7,8,9};
			for ( int j=0; j < vals.length; j++ ) {
				float newAvg = expAvg.addValue(vals[j]);
				System.out.println("Current value: " + newAvg);
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
