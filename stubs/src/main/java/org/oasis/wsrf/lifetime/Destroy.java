/*
 * Stand-in for the WS-ResourceLifetime destroy request: a port's destroy(Destroy) call removes
 * the resource its endpoint reference names (served by the container for any resource).
 */
package org.oasis.wsrf.lifetime;

public class Destroy implements java.io.Serializable
{
}
