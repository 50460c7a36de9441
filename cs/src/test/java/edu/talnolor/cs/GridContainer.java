package edu.talnolor.cs;

import java.io.IOException;
import java.net.Socket;

import org.globus.wsrf.container.ServiceContainer;

/**
 * The container the grid tests talk to: the one already listening on localhost:8080, or else one
 * started in this JVM.
 */
public class GridContainer {

	public static void up() throws Exception {
		try (Socket s = new Socket("localhost", 8080)) {
		} catch (IOException e) {
			ServiceContainer.main(new String[0]);
		}
	}
}
