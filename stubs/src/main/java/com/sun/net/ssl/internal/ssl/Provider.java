/*
 * Stand-in for the old Sun JSSE provider class, which Java 17 no longer ships: its SSL provider is
 * built in and registered from the start. This one carries the built-in provider's name, so adding
 * it to the security providers changes nothing.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
	public Provider()
	{
		super("SunJSSE", "17", "Stand-in: Java's own SunJSSE provider serves SSL");
	}
}
