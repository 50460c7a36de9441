/*
 * Stand-in for the WS-Notification producer port type: subscribe to a topic of the resource the
 * port's endpoint reference names (served by the container for any resource with topics).
 */
package org.oasis.wsn;

import java.rmi.RemoteException;

public interface NotificationProducer
{
	void subscribe(Subscribe request) throws RemoteException;
}
