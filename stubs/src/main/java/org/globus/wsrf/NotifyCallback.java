/*
 * Stand-in for the WSRF toolkit's notification callback: what a notification consumer is handed
 * for each message on a topic it subscribed to.
 */
package org.globus.wsrf;

import java.util.List;

import org.apache.axis.message.addressing.EndpointReferenceType;

public interface NotifyCallback
{
	void deliver(List topicPath, EndpointReferenceType producer, Object message);
}
