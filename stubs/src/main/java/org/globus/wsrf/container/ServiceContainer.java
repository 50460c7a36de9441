/*
 * Stand-in for the WSRF web-service container. Started by its main, it hosts the services that
 * every deploy-server.properties on the class path names, at
 * http://localhost:8080/wsrf/services/<Name>, and serves each Call posted there (see
 * org.apache.axis.client.Call): it sets the ResourceContext (the service's resource home and the
 * call's key) and invokes the service's method by reflection. destroy and subscribe are served
 * here for the resources of any service that has no method of that name.
 *
 * Deployment file entries:
 *   service.<Name>=<service class>          one instance serves every call to <Name>
 *   service.<Name>.home=<home id>           the resource home the service's calls use
 *   home.<id>=<resource home class>         one instance per id, shared by the services naming it
 *   home.<id>.<property>=<value>            set through the home's set<Property>(String)
 */
package org.globus.wsrf.container;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.globus.wsrf.NoSuchResourceException;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.TopicListAccessor;
import org.globus.wsrf.impl.ResourceHomeImpl;
import org.globus.wsrf.impl.SimpleTopic;
import org.globus.wsrf.utils.AddressingUtils;
import org.oasis.wsn.Subscribe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServiceContainer
{
	private final Map<String, Object> services = new TreeMap<String, Object>();
	private final Map<String, ResourceHomeImpl> serviceHomes = new TreeMap<String, ResourceHomeImpl>();

	public static void main(String[] args) throws Exception
	{
		ServiceContainer container = new ServiceContainer();
		container.deploy();
		// replies go out at once, not held back for the acknowledgement of the headers
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(ServiceHost.PORT), 0);
		server.createContext(ServiceHost.PATH, container::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		for (String name : container.services.keySet())
			System.out.println(ServiceHost.getBaseURL() + name);
		System.out.println("Container started");
	}

	/**
	 * Reads every deploy-server.properties on the class path; homes first, then the services.
	 */
	void deploy() throws Exception
	{
		Properties p = new Properties();
		Enumeration<URL> files = ClassLoader.getSystemResources("deploy-server.properties");
		while (files.hasMoreElements()) {
			try (InputStream in = files.nextElement().openStream()) {
				p.load(in);
			}
		}
		Map<String, ResourceHomeImpl> homes = new TreeMap<String, ResourceHomeImpl>();
		for (String k : p.stringPropertyNames()) {
			String[] part = k.split("\\.", 2);
			if (part[0].equals("home") && part[1].indexOf('.') < 0)
				homes.put(part[1], (ResourceHomeImpl) newInstance(p.getProperty(k)));
		}
		for (String k : p.stringPropertyNames()) {
			String[] part = k.split("\\.", 3);
			if (part[0].equals("home") && part.length == 3) {
				String setter = "set" + Character.toUpperCase(part[2].charAt(0)) + part[2].substring(1);
				Object home = homes.get(part[1]);
				home.getClass().getMethod(setter, String.class).invoke(home, p.getProperty(k));
			} else if (part[0].equals("service") && part.length == 2) {
				services.put(part[1], newInstance(p.getProperty(k)));
				String home = p.getProperty(k + ".home");
				if (home != null)
					serviceHomes.put(part[1], homes.get(home));
			}
		}
	}

	private static Object newInstance(String className) throws Exception
	{
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring(ServiceHost.PATH.length());
		Object reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			reply = invoke(name, (Call) Call.read(in));
		} catch (Throwable t) {
			status = 500;
			reply = t;
		}
		byte[] body;
		try {
			body = Call.toBytes(reply);
		} catch (IOException e) {
			status = 500;
			body = Call.toBytes(new RemoteException(String.valueOf(reply) + " (" + e + ")"));
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object invoke(String name, Call call) throws Throwable
	{
		Object service = services.get(name);
		if (service == null)
			throw new RemoteException("No service " + name + " is deployed");
		ResourceHomeImpl home = serviceHomes.get(name);
		ResourceContext ctx = new ResourceContext(home, call.key);
		ResourceContext.setResourceContext(ctx);
		try {
			Method m;
			try {
				m = service.getClass().getMethod(call.operation, call.types);
			} catch (NoSuchMethodException e) {
				m = null;
			}
			if (m != null)
				return m.invoke(service, call.args);
			if (call.operation.equals("destroy")) {
				if (home == null)
					throw new NoSuchResourceException("Service " + name + " has no resources");
				home.remove(call.key);
				return null;
			}
			if (call.operation.equals("subscribe")) {
				Subscribe request = (Subscribe) call.args[0];
				QName topicName = (QName) request.getTopicExpression().getValue();
				Object resource = ctx.getResource();
				SimpleTopic topic = resource instanceof TopicListAccessor
						? ((TopicListAccessor) resource).getTopicList().getTopic(topicName) : null;
				if (topic == null)
					throw new RemoteException("Resource has no topic " + topicName);
				topic.subscribe(request.getConsumerReference(),
						AddressingUtils.createEndpointReference(ServiceHost.getBaseURL() + name, call.key));
				return null;
			}
			throw new RemoteException("Service " + name + " has no operation " + call.operation);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		} finally {
			ResourceContext.setResourceContext(null);
		}
	}
}
