/*
 * Stand-in for the WSRF toolkit's simple topic: a named topic of a resource that keeps its
 * subscribers, and whose notify sends the message to each subscriber's consumer address as an
 * HTTP POST (topic path, producer reference, message).
 */
package org.globus.wsrf.impl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.message.addressing.EndpointReferenceType;

public class SimpleTopic
{
	private final QName name;
	/** Pairs of consumer and producer references. */
	private final List<EndpointReferenceType[]> subscribers = new CopyOnWriteArrayList<EndpointReferenceType[]>();

	public SimpleTopic(QName name)
	{
		this.name = name;
	}

	public QName getName()
	{
		return name;
	}

	public void subscribe(EndpointReferenceType consumer, EndpointReferenceType producer)
	{
		subscribers.add(new EndpointReferenceType[] { consumer, producer });
	}

	public void notify(Object message) throws IOException
	{
		for (EndpointReferenceType[] s : subscribers) {
			Call.invoke(s[0].getAddress().toString(),
					new Object[] { Collections.singletonList(name), s[1], message });
		}
	}
}
