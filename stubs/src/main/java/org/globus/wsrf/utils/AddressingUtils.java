/*
 * Stand-in for the WSRF toolkit's addressing helper: the endpoint reference of a resource of the
 * service at the given address.
 */
package org.globus.wsrf.utils;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceKey;

public class AddressingUtils
{
	public static EndpointReferenceType createEndpointReference(String address, ResourceKey key)
	{
		EndpointReferenceType epr = new EndpointReferenceType();
		epr.setAddress(new Address(address));
		epr.setKey(key);
		return epr;
	}
}
