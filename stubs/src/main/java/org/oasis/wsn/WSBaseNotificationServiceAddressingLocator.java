/*
 * Stand-in for the WS-Notification service locator: a notification producer port on an endpoint
 * reference.
 */
package org.oasis.wsn;

import org.apache.axis.client.Service;
import org.apache.axis.message.addressing.EndpointReferenceType;

public class WSBaseNotificationServiceAddressingLocator extends Service
{
	public NotificationProducer getNotificationProducerPort(EndpointReferenceType epr)
	{
		return getPort(epr, NotificationProducer.class);
	}
}
