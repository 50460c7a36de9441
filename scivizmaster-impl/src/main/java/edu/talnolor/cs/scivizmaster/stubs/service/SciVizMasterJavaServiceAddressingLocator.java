package edu.talnolor.cs.scivizmaster.stubs.service;

import edu.talnolor.cs.scivizmaster.stubs.MasterServicePortType;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Gives a port on the master resource an endpoint reference names.
 */
public class SciVizMasterJavaServiceAddressingLocator extends Service {

	public MasterServicePortType getMasterServicePortTypePort(EndpointReferenceType endpoint) {
		return getPort(endpoint, MasterServicePortType.class);
	}
}
