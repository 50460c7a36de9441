package edu.talnolor.cs.expavg.stubs.service;

import edu.talnolor.cs.expavg.stubs.ExpAvgPortType;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Gives a port on the exponential average service an endpoint reference names.
 */
public class ExpAvgServiceAddressingLocator extends Service {

	public ExpAvgPortType getExpAvgPortTypePort(EndpointReferenceType endpoint) {
		return getPort(endpoint, ExpAvgPortType.class);
	}
}
