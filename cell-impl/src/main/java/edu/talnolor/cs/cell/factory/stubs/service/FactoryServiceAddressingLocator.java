package edu.talnolor.cs.cell.factory.stubs.service;

import edu.talnolor.cs.cell.factory.stubs.FactoryPortType;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Gives a port on the cell factory service an endpoint reference names.
 */
public class FactoryServiceAddressingLocator extends Service {

	public FactoryPortType getFactoryPortTypePort(EndpointReferenceType endpoint) {
		return getPort(endpoint, FactoryPortType.class);
	}
}
