/*
 * Stand-in for the WSRF toolkit's resource context: while the container serves a call, it tells
 * the service the resource home deployed with it and the resource that the call's endpoint
 * reference names.
 */
package org.globus.wsrf;

import org.globus.wsrf.impl.ResourceHomeImpl;

public class ResourceContext
{
	private static final ThreadLocal<ResourceContext> current = new ThreadLocal<ResourceContext>();

	private final ResourceHomeImpl home;
	private final ResourceKey key;

	public ResourceContext(ResourceHomeImpl home, ResourceKey key)
	{
		this.home = home;
		this.key = key;
	}

	/**
	 * The context of the call the current thread serves; null outside a call.
	 */
	public static ResourceContext getResourceContext()
	{
		return current.get();
	}

	/**
	 * Set by the container around each call; null clears it.
	 */
	public static void setResourceContext(ResourceContext ctx)
	{
		if (ctx == null)
			current.remove();
		else
			current.set(ctx);
	}

	public ResourceHomeImpl getResourceHome()
	{
		return home;
	}

	public ResourceKey getResourceKey()
	{
		return key;
	}

	public Object getResource() throws NoSuchResourceException
	{
		if (home == null)
			throw new NoSuchResourceException("Service has no resource home");
		return home.find(key);
	}
}
