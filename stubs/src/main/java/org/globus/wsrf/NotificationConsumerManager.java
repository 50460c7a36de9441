/*
 * Stand-in for the WSRF toolkit's notification consumer manager. startListening runs a small
 * HTTP server on a free port of this machine; each consumer created on it gets an endpoint
 * reference there, which a subscription hands to the producer. A notification posted to it (see
 * SimpleTopic) is answered first and then delivered to the consumer's callback, on daemon
 * threads, so a callback may make calls of its own or stop listening.
 */
package org.globus.wsrf;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.axis.client.Call;
import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NotificationConsumerManager
{
	private static final String PATH = "/wsrf/services/NotificationConsumerService/";

	private final Map<String, NotifyCallback> consumers = new ConcurrentHashMap<String, NotifyCallback>();
	private final AtomicInteger nextId = new AtomicInteger();
	private HttpServer server;
	private ExecutorService executor;

	public static NotificationConsumerManager getInstance()
	{
		return new NotificationConsumerManager();
	}

	public void startListening() throws IOException
	{
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "notification-consumer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	public EndpointReferenceType createNotificationConsumer(NotifyCallback callback)
	{
		String id = String.valueOf(nextId.incrementAndGet());
		consumers.put(id, callback);
		EndpointReferenceType epr = new EndpointReferenceType();
		epr.setAddress(new Address("http://localhost:" + server.getAddress().getPort() + PATH + id));
		return epr;
	}

	public void stopListening()
	{
		server.stop(0);
		executor.shutdown();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		NotifyCallback callback = consumers.get(exchange.getRequestURI().getPath().substring(PATH.length()));
		Object[] notification;
		try (InputStream in = exchange.getRequestBody()) {
			notification = (Object[]) Call.read(in);
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		byte[] reply = Call.toBytes(null);
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
		if (callback != null)
			callback.deliver((List) notification[0], (EndpointReferenceType) notification[1], notification[2]);
	}
}
