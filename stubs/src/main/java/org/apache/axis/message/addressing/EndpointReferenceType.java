/*
 * Stand-in for the WS-Addressing endpoint reference of the web-service toolkit: the address of a
 * service and, for a WS-Resource, the key of the resource in that service's resource home.
 */
package org.apache.axis.message.addressing;

import org.globus.wsrf.ResourceKey;

public class EndpointReferenceType implements java.io.Serializable
{
	private Address address;
	private ResourceKey key;

	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public ResourceKey getKey()
	{
		return key;
	}

	public void setKey(ResourceKey key)
	{
		this.key = key;
	}
}
