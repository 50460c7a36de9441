/*
 * Stand-in for the WS-Notification topic expression: the dialect and the topic's qualified name.
 */
package org.oasis.wsn;

public class TopicExpressionType implements java.io.Serializable
{
	private String dialect;
	private Object value;

	public void setDialect(String dialect)
	{
		this.dialect = dialect;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
