package edu.talnolor.cs.scivizmaster.slaveclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.talnolor.cs.GridContainer;
import edu.talnolor.cs.scivizmaster.client.SciVizMasterClient;
import edu.talnolor.cs.scivizmaster.client.SciVizMasterClientTest;
import edu.talnolor.cs.scivizmaster.stubs.BodyType;
import edu.talnolor.cs.scivizmaster.stubs.IterType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * createImage through the native library (java.library.path set by the build), the slave's usage
 * line, and the slave's run against the master service in the container.
 */
public class SciVizSlaveClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BodyType body(float x, float y, float mass, float vx) {
		BodyType b = new BodyType();
		b.setPosx(x);
		b.setPosy(y);
		b.setMass(mass);
		b.setVelx(vx);
		return b;
	}

	private static IterType iter(int n, int mode, BodyType... bodies) {
		IterType it = new IterType();
		it.setIter(n);
		it.setMode(mode);
		// 40 by 20: one length unit is 20 / 4 = 5 pixels, (0, 0) at pixel (20, 10)
		it.setIwidth(40);
		it.setIheight(20);
		it.setNbodies(bodies.length);
		it.setBodies(bodies);
		return it;
	}

	private static BufferedImage draw(IterType it) throws Exception {
		new SciVizSlaveClient().createImage(it);
		File f = new File("Iter" + it.getIter() + ".png");
		BufferedImage img = ImageIO.read(f);
		f.delete();
		return img;
	}

	@Test
	public void imageHasAskedSizeAndBodiesWhereTheirPositionsPutThem() throws Exception {
		BufferedImage img = draw(iter(9001, 0, body(0, 0, 1, 0), body(1, 1, 1, 0), body(-3.9f, -1.9f, 1, 0),
				body(5, 0, 1, 0)));
		assertEquals(40, img.getWidth());
		assertEquals(20, img.getHeight());
		int lit = 0;
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++)
				if ((img.getRGB(x, y) & 0xffffff) != 0)
					lit++;
		// the body at x = 5 is off the image and not drawn
		assertEquals(3, lit);
		assertEquals(0xffffff, img.getRGB(20, 10) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(25, 5) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(0, 19) & 0xffffff);
	}

	@Test
	public void colourModesRunFromBlueAtTheRangeMinimumToRedAtItsMaximum() throws Exception {
		// mode 1: scaled mass (mass * 100) over minmass..maxmass
		IterType byMass = iter(9002, 1, body(0, 0, 0.01f, 0), body(1, 1, 0.02f, 0), body(-1, -1, 0.015f, 0));
		byMass.setMinmass(0.01f * 100);
		byMass.setMaxmass(0.02f * 100);
		BufferedImage img = draw(byMass);
		assertEquals(0x0000ff, img.getRGB(20, 10) & 0xffffff);
		assertEquals(0xff0000, img.getRGB(25, 5) & 0xffffff);
		// halfway up the range: half red, half blue
		int mid = img.getRGB(15, 15);
		assertEquals(128, (mid >> 16) & 0xff, 1);
		assertEquals(0, (mid >> 8) & 0xff);
		assertEquals(128, mid & 0xff, 1);

		// mode 2: squared scaled speed over minvel..maxvel, here 1 to 4
		IterType byVel = iter(9003, 2, body(0, 0, 1, 0.01f), body(1, 1, 1, 0.02f));
		byVel.setMinvel(1);
		byVel.setMaxvel(4);
		img = draw(byVel);
		assertEquals(0x0000ff, img.getRGB(20, 10) & 0xffffff);
		assertEquals(0xff0000, img.getRGB(25, 5) & 0xffffff);
	}

	/** What the slave prints to System.out and System.err when run with these arguments. */
	private static String slave(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			new SciVizSlaveClient().initialize(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void wrongArgumentCountPrintsUsage() {
		assertTrue(slave("http://localhost", "http://localhost").startsWith("Usage: SlaveClient"));
	}

	@Test
	public void slaveDrawsAndCopiesEveryIterationThenEnds() throws Exception {
		GridContainer.up();
		File dir = tmp.getRoot();
		// a proxy credential: a certificate and its traditional RSA key in one PEM
		assertEquals(0, new ProcessBuilder("sh", "-c", "openssl req -x509 -newkey rsa:2048 -nodes -subj /O=Grid/CN=tester"
				+ " -keyout k.pem -out c.pem -days 1 && openssl rsa -in k.pem -traditional -out kt.pem"
				+ " && cat c.pem kt.pem > proxy.pem").directory(dir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		SciVizMasterClient master = new SciVizMasterClient();
		String resID = SciVizMasterClientTest.upload(master, "file:///" + dir);
		String proxy = new File(dir, "proxy.pem").getPath();

		String out = slave("http://localhost", "http://localhost", proxy, resID);
		assertTrue(out, out.endsWith("ITER IS NULL, RETURNING -1\n"));
		assertEquals(0, master.getNRemaining());
		for (int n = 0; n < 2; n++) {
			BufferedImage img = ImageIO.read(new File(dir, "Iter" + n + ".png"));
			assertEquals(64, img.getWidth());
			assertEquals(48, img.getHeight());
			new File("Iter" + n + ".png").delete();
		}

		// an unknown resource ID: the failure is printed and the slave ends
		assertTrue(slave("http://localhost", "http://localhost", proxy, resID + "-gone").contains("No resource"));
	}
}
