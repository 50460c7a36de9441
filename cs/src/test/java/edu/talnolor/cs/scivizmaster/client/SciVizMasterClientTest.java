/*
 * Writes a two-snapshot treecode file and uploads it with SciVizMasterClient. It then reaches the
 * same resource through the factory by its ID and pulls the iterations out as a slave would,
 * checking their order, fields and derived ranges. upload and generated are public so the slave
 * client's test can reuse them, and the container is started once before the tests.
 */
package edu.talnolor.cs.scivizmaster.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.talnolor.cs.GridContainer;
import edu.talnolor.cs.scivizmaster.factory.stubs.FactoryPortType;
import edu.talnolor.cs.scivizmaster.factory.stubs.GenerateResource;
import edu.talnolor.cs.scivizmaster.factory.stubs.service.SciVizFactoryServiceAddressingLocator;
import edu.talnolor.cs.scivizmaster.stubs.GetGftpServer;
import edu.talnolor.cs.scivizmaster.stubs.GetNextIter;
import edu.talnolor.cs.scivizmaster.stubs.IterType;
import edu.talnolor.cs.scivizmaster.stubs.MasterServicePortType;
import edu.talnolor.cs.scivizmaster.stubs.service.SciVizMasterJavaServiceAddressingLocator;

import java.io.File;
import java.io.PrintWriter;
import java.rmi.RemoteException;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Uploads a treecode output file through the master client and takes the iterations out again
 * as a second client would, against the container on localhost:8080.
 */
public class SciVizMasterClientTest {

	@BeforeClass
	public static void container() throws Exception {
		GridContainer.up();
	}

	/**
	 * Asks the factory at a fixed URL for a master-service port on the resource with this ID.
	 */
	public static MasterServicePortType generated(String resID) throws Exception {
		EndpointReferenceType f = new EndpointReferenceType();
		f.setAddress(new Address("http://localhost:8080/wsrf/services/SciVizMasterFactoryService"));
		FactoryPortType factory = new SciVizFactoryServiceAddressingLocator().getFactoryPortTypePort(f);
		GenerateResource g = new GenerateResource();
		g.setResID(resID);
		return new SciVizMasterJavaServiceAddressingLocator()
			.getMasterServicePortTypePort(factory.generateResource(g).getEndpointReference());
	}

	/** Uploads two snapshots of two bodies under a new resource ID, which it returns. */
	public static String upload(SciVizMasterClient master, String gftp) throws Exception {
		// first line, two headers, masses, positions, velocities
		File file = File.createTempFile("treecode", ".out");
		file.deleteOnExit();
		try (PrintWriter w = new PrintWriter(file)) {
			// Body 0's x position equals the snapshot number, so each snapshot can be told apart.
			for (int s = 0; s < 2; s++) {
				w.println("  2  " + s + ".0\n header\n header");
				// Masses 0.5 and 0.25: the smallest, scaled by 100, is the 25 expected as minmass.
				w.println("  m 0 x 0.5\n  m 1 x 0.25");
				w.println("  p 0 x y " + s + " 1.5 -2\n  p 1 x y 3 4 5");
				// Body 0's velocity scaled by 100 is (1, 2, 2), giving a squared speed of 1 + 4 +
				// 4 = 9, the expected maxvel.
				w.println("  v 0 x y 0.01 0.02 0.02\n  v 1 x y 0 0 0");
			}
		}
		// nanoTime keeps the ID apart from earlier runs against a container that may already be
		// running.
		String resID = "test-" + System.nanoTime();
		assertEquals(2, master.initialize(new String[] { "http://localhost", "http://localhost",
				gftp, file.getPath(), "2", "1", "64", "48", resID }));
		return resID;
	}

	@Test
	public void uploadedIterationsAreHandedOutInOrder() throws Exception {
		SciVizMasterClient master = new SciVizMasterClient();
		String resID = upload(master, "gsiftp://localhost/tmp/");
		assertEquals(2, master.getNRemaining());

		MasterServicePortType slave = generated(resID);
		// The GridFTP destination given to the upload comes back unchanged.
		assertEquals("gsiftp://localhost/tmp/", slave.getGftpServer(new GetGftpServer()).getDest());
		for (int s = 0; s < 2; s++) {
			IterType it = slave.getNextIter(new GetNextIter()).getIdata();
			assertEquals(s, it.getIter());
			assertEquals(2, it.getNbodies());
			assertEquals(64, it.getIwidth());
			assertEquals(s, it.getBodies()[0].getPosx(), 0f);
			assertEquals(-2f, it.getBodies()[0].getPosz(), 0f);
			assertEquals(25f, it.getMinmass(), 1e-4f);
			assertEquals(9f, it.getMaxvel(), 1e-4f);
		}
		// An exhausted resource answers with null data rather than an error, and the master's
		// remaining count falls to 0 with it.
		assertNull(slave.getNextIter(new GetNextIter()).getIdata());
		assertEquals(0, master.getNRemaining());
	}

	@Test
	public void wrongArgumentCountGivesMinusOne() {
		assertEquals(-1, new SciVizMasterClient().initialize(new String[] { "http://localhost" }));
	}

	@Test
	public void unknownResourceIdFails() throws Exception {
		try {
			// This ID was never uploaded; a RemoteException from either the port lookup or
			// getNextIter passes.
			generated("no-such-" + System.nanoTime()).getNextIter(new GetNextIter());
			fail("getNextIter on a missing resource succeeded");
		} catch (RemoteException e) {
		}
	}
}
