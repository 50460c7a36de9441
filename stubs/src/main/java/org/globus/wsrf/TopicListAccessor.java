/*
 * Stand-in for the WSRF toolkit's topic list accessor: a resource that offers topics; the
 * container subscribes consumers through it.
 */
package org.globus.wsrf;

public interface TopicListAccessor
{
	TopicList getTopicList();
}
