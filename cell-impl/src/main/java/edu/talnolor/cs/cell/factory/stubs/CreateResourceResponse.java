/*
 * Carries the endpoint reference of a newly created cell resource back from the factory; it is
 * null until setEndpointReference runs.
 */
package edu.talnolor.cs.cell.factory.stubs;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Endpoint reference of the new cell resource.
 */
public class CreateResourceResponse implements java.io.Serializable {

	private EndpointReferenceType endpointReference;

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	public void setEndpointReference(EndpointReferenceType endpointReference) {
		this.endpointReference = endpointReference;
	}
}
