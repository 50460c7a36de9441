package edu.talnolor.cs.cell.stubs.service;

import edu.talnolor.cs.cell.stubs.CellPortType;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Gives a port on the cell resource an endpoint reference names.
 */
public class CellServiceAddressingLocator extends Service {

	public CellPortType getCellPortTypePort(EndpointReferenceType endpoint) {
		return getPort(endpoint, CellPortType.class);
	}
}
