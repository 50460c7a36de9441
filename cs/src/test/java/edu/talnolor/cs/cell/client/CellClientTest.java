/*
 * Runs CellClient end to end with its console output captured and filtered. Also drives the
 * factory and cell ports directly, to check calls on a destroyed cell and on a reference that
 * names no cell. The container comes up once, before any test.
 */
package edu.talnolor.cs.cell.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.talnolor.cs.GridContainer;
import edu.talnolor.cs.cell.factory.stubs.CreateResource;
import edu.talnolor.cs.cell.factory.stubs.service.FactoryServiceAddressingLocator;
import edu.talnolor.cs.cell.stubs.CellPortType;
import edu.talnolor.cs.cell.stubs.service.CellServiceAddressingLocator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.oasis.wsrf.lifetime.Destroy;

/**
 * Runs the cell client against the container on localhost:8080.
 */
public class CellClientTest {

	@BeforeClass
	public static void container() throws Exception {
		GridContainer.up();
	}

	static final String BASE = "http://localhost:8080/wsrf/services/";

	/** Output of CellClient.initialize(args): the rows it printed, then Finished!/Exiting!. */
	static List<String> run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer, and the finally puts the real System.out
		// back even when initialize throws.
		System.setOut(new PrintStream(buf, true));
		try {
			new CellClient().initialize(args);
		} finally {
			System.setOut(old);
		}
		List<String> lines = new ArrayList<String>();
		for (String line : buf.toString().split("\\R")) {
			// Inside brackets . and * are literal, so only rows of dots and stars and the status
			// lines survive.
			if (line.matches("[.*]+|Finished!|Exiting!|Usage: .*"))
				lines.add(line);
		}
		return lines;
	}

	/**
	 * Address only, with no resource key: fine for the factory, but on the cell service it names
	 * no cell.
	 */
	static EndpointReferenceType epr(String service) {
		EndpointReferenceType epr = new EndpointReferenceType();
		epr.setAddress(new Address(BASE + service));
		return epr;
	}

	@Test(timeout = 60000)
	public void twentyOneCellsFiveSteps() {
		assertEquals(List.of("..........*..........", ".....**.****.***.....", "Finished!", "Exiting!"),
				run("21", "5"));
	}

	/**
	 * At the second step the right end cell sees 1, 0 and a 0 beyond the row, and switches on.
	 */
	@Test(timeout = 60000)
	public void edgeCellsTakeZeroBeyondTheRow() {
		// ..*.. -> .***. -> **..* -> *.***
		assertEquals(List.of("..*..", "*.***", "Finished!", "Exiting!"), run("5", "3"));
	}

	@Test
	public void threeArgumentsGiveUsage() {
		assertEquals(List.of("Usage: CellClient [ num_cells ] [ num_steps ]"), run("1", "2", "3"));
	}

	@Test
	public void destroyedOrUnnamedCellFails() throws Exception {
		EndpointReferenceType ref = new FactoryServiceAddressingLocator()
			.getFactoryPortTypePort(epr("CellFactoryService")).createResource(new CreateResource())
			.getEndpointReference();
		CellServiceAddressingLocator locator = new CellServiceAddressingLocator();
		CellPortType cell = locator.getCellPortTypePort(ref);
		cell.setPosition(3);
		cell.destroy(new Destroy());
		// Both the destroyed cell and the keyless reference must fail with a message containing No
		// resource; a second destroy may fail in any way.
		for (CellPortType gone : new CellPortType[] { cell, locator.getCellPortTypePort(epr("CellService")) }) {
			try {
				gone.setPosition(1);
				fail("call on a missing cell succeeded");
			} catch (RemoteException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("No resource"));
			}
			try {
				gone.destroy(new Destroy());
				fail("destroy of a missing cell succeeded");
			} catch (RemoteException e) {
			}
		}
	}
}
