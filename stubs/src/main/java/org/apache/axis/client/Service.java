/*
 * Stand-in for the client service base of the web-service toolkit, which generated locators
 * extend: a port is a dynamic proxy over the port-type interface that sends each call to the
 * endpoint reference (address and resource key) through Call.
 */
package org.apache.axis.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class Service
{
	protected <T> T getPort(final EndpointReferenceType epr, Class<T> portType)
	{
		final String address = epr.getAddress().toString();
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (m.getDeclaringClass() == Object.class) {
					if (m.getName().equals("equals"))
						return proxy == args[0];
					if (m.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					return "port on " + address + (epr.getKey() == null ? "" : " " + epr.getKey());
				}
				return Call.invoke(address, new Call(m.getName(), m.getParameterTypes(), args, epr.getKey()));
			}
		};
		return portType.cast(Proxy.newProxyInstance(portType.getClassLoader(), new Class<?>[] { portType }, handler));
	}
}
