/*
 * Stand-in for the SOAP call of the web-service toolkit's client engine. A call (operation,
 * parameter types, arguments and the resource key of the endpoint reference) travels as a
 * serialized Java object in the body of an HTTP POST to the service address; the reply body is
 * the serialized result (status 200) or the serialized fault (status 500). Notifications use the
 * same transport.
 */
package org.apache.axis.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

import org.globus.wsrf.ResourceKey;

public class Call implements Serializable
{
	public final String operation;
	public final Class<?>[] types;
	public final Object[] args;
	public final ResourceKey key;

	public Call(String operation, Class<?>[] types, Object[] args, ResourceKey key)
	{
		this.operation = operation;
		this.types = types;
		this.args = args;
		this.key = key;
	}

	/**
	 * Posts the request to the address and answers the reply; a fault, or a failure to reach the
	 * address, is thrown as a RemoteException.
	 */
	public static Object invoke(String address, Object request) throws RemoteException
	{
		Object reply;
		int status;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(toBytes(request));
			}
			status = con.getResponseCode();
			try (InputStream in = status == 200 ? con.getInputStream() : con.getErrorStream()) {
				reply = in == null ? null : read(in);
			}
		} catch (Exception e) {
			throw new RemoteException("Call to " + address + " failed", e);
		}
		if (status == 200)
			return reply;
		if (reply instanceof RemoteException)
			throw (RemoteException) reply;
		if (reply instanceof Throwable)
			throw new RemoteException(((Throwable) reply).toString(), (Throwable) reply);
		throw new RemoteException("Call to " + address + " failed with HTTP status " + status);
	}

	public static byte[] toBytes(Object o) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	public static Object read(InputStream in) throws IOException, ClassNotFoundException
	{
		return new ObjectInputStream(in).readObject();
	}
}
