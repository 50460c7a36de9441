/*
 * Stand-in for the WSRF toolkit's error for a key that names no resource in the home (never
 * created, or destroyed).
 */
package org.globus.wsrf;

public class NoSuchResourceException extends Exception
{
	public NoSuchResourceException(String message)
	{
		super(message);
	}
}
