/*
 * Stand-in for the WSRF toolkit's topic list: the topics a resource offers for subscription.
 */
package org.globus.wsrf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.globus.wsrf.impl.SimpleTopic;

public class TopicList
{
	private final Map<QName, SimpleTopic> topics = new ConcurrentHashMap<QName, SimpleTopic>();

	public void addTopic(SimpleTopic topic)
	{
		topics.put(topic.getName(), topic);
	}

	public SimpleTopic getTopic(QName name)
	{
		return topics.get(name);
	}
}
