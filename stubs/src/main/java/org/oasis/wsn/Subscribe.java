/*
 * Stand-in for the WS-Notification subscribe request: the consumer to notify and the topic.
 */
package org.oasis.wsn;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Carries a subscribe request's consumer, topic and notify flag; this stub keeps the flag without
 * a getter, unlike the toolkit's generated bean, which exposes it.
 */
public class Subscribe implements java.io.Serializable
{
	private Boolean useNotify;
	private EndpointReferenceType consumerReference;
	private TopicExpressionType topicExpression;

	public void setUseNotify(Boolean useNotify)
	{
		this.useNotify = useNotify;
	}

	public EndpointReferenceType getConsumerReference()
	{
		return consumerReference;
	}

	public void setConsumerReference(EndpointReferenceType consumerReference)
	{
		this.consumerReference = consumerReference;
	}

	public TopicExpressionType getTopicExpression()
	{
		return topicExpression;
	}

	public void setTopicExpression(TopicExpressionType topicExpression)
	{
		this.topicExpression = topicExpression;
	}
}
