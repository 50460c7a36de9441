/*
 * Stand-in for the WSRF container's host information: the base URL under which the container
 * (ServiceContainer) hosts its services.
 */
package org.globus.wsrf.container;

public class ServiceHost
{
	public static final int PORT = 8080;
	public static final String PATH = "/wsrf/services/";

	public static String getBaseURL()
	{
		return "http://localhost:" + PORT + PATH;
	}
}
