/*
 * Stand-in for the WS-Addressing address of the web-service toolkit: the URL of a service, here
 * an http URL on the service container.
 */
package org.apache.axis.message.addressing;

public class Address implements java.io.Serializable
{
	private final String uri;

	public Address(String uri)
	{
		this.uri = uri;
	}

	public String toString()
	{
		return uri;
	}
}
