/*
 * Stand-in for the WSRF toolkit's simple resource key: a key type name and one value; two keys
 * are equal when both are.
 */
package org.globus.wsrf.impl;

import javax.xml.namespace.QName;

import org.globus.wsrf.ResourceKey;

public class SimpleResourceKey implements ResourceKey
{
	private final QName name;
	private final Object value;

	public SimpleResourceKey(QName name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public QName getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ResourceKey))
			return false;
		ResourceKey k = (ResourceKey) o;
		return java.util.Objects.equals(name, k.getName()) && java.util.Objects.equals(value, k.getValue());
	}

	public int hashCode()
	{
		return java.util.Objects.hash(name, value);
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
