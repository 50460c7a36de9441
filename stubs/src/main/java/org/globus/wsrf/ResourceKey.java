/*
 * Stand-in for the WSRF toolkit's resource key: names one resource in a resource home.
 */
package org.globus.wsrf;

import javax.xml.namespace.QName;

public interface ResourceKey extends java.io.Serializable
{
	QName getName();

	Object getValue();
}
