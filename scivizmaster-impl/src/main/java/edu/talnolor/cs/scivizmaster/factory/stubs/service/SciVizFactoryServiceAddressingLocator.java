package edu.talnolor.cs.scivizmaster.factory.stubs.service;

import edu.talnolor.cs.scivizmaster.factory.stubs.FactoryPortType;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Gives a port on the master factory service an endpoint reference names.
 */
public class SciVizFactoryServiceAddressingLocator extends Service {

	public FactoryPortType getFactoryPortTypePort(EndpointReferenceType endpoint) {
		return getPort(endpoint, FactoryPortType.class);
	}
}
