/*
 * Stand-in for the WSRF toolkit's resource home: holds the resources of one kind by key. The
 * container configures it from the deployment file through its setters (resourceClass,
 * resourceKeyName), and removes a resource from it on destroy.
 */
package org.globus.wsrf.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.globus.wsrf.NoSuchResourceException;
import org.globus.wsrf.ResourceKey;

public class ResourceHomeImpl
{
	private final Map<ResourceKey, Object> resources = new ConcurrentHashMap<ResourceKey, Object>();
	private Class<?> resourceClass;
	private QName keyTypeName;

	public void setResourceClass(String className) throws ClassNotFoundException
	{
		this.resourceClass = Class.forName(className);
	}

	/**
	 * The key type name in the form {namespace}localPart.
	 */
	public void setResourceKeyName(String name)
	{
		this.keyTypeName = QName.valueOf(name);
	}

	public QName getKeyTypeName()
	{
		return keyTypeName;
	}

	/**
	 * A new, not yet added, instance of the configured resource class.
	 */
	public Object createNewInstance() throws Exception
	{
		return resourceClass.getDeclaredConstructor().newInstance();
	}

	public void add(ResourceKey key, Object resource)
	{
		resources.put(key, resource);
	}

	public Object find(ResourceKey key) throws NoSuchResourceException
	{
		Object resource = key == null ? null : resources.get(key);
		if (resource == null)
			throw new NoSuchResourceException("No resource for key " + key);
		return resource;
	}

	public void remove(ResourceKey key) throws NoSuchResourceException
	{
		if (key == null || resources.remove(key) == null)
			throw new NoSuchResourceException("No resource for key " + key);
	}
}
