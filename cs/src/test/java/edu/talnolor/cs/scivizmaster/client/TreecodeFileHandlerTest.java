package edu.talnolor.cs.scivizmaster.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import edu.talnolor.cs.scivizmaster.stubs.BodyType;
import edu.talnolor.cs.scivizmaster.stubs.IterType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs the treecode executable as ActualTask does (fractions as typed in the form) and reads its
 * output back with FileHandler as SciVizMasterClient does. The executable's folder comes from the
 * treecode.location property, as TREECODE_LOCATION would give it.
 */
public class TreecodeFileHandlerTest {

	@Test
	public void everySnapshotIsReadWithItsRanges() throws Exception {
		File out = File.createTempFile("treecode", ".data");
		out.deleteOnExit();
		String dir = System.getProperty("treecode.location", "../stubs/target/treecode/");
		Process p = new ProcessBuilder(dir + "treecode", "nbody=20", "theta=0.75", "dtime=1/64",
				"dtout=1/8", "tstop=1/2", "out=" + out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());

		FileHandler file = new FileHandler();
		List<IterType> iters = new ArrayList<IterType>();
		BufferedReader in = new BufferedReader(new FileReader(out));
		for (IterType it = file.getNextIter(20, in); it != null; it = file.getNextIter(20, in))
			iters.add(it);
		in.close();

		// tstop / dtout + 1 snapshots, as ProgressDialog counts them
		assertEquals(5, iters.size());
		for (IterType it : iters) {
			assertEquals(20, it.getNbodies());
			float minm = Float.MAX_VALUE, maxm = -1, minv = Float.MAX_VALUE, maxv = -1, total = 0;
			for (BodyType b : it.getBodies()) {
				float m = b.getMass() * 100;
				float v = b.getVelx() * 100 * (b.getVelx() * 100) + b.getVely() * 100 * (b.getVely() * 100)
						+ b.getVelz() * 100 * (b.getVelz() * 100);
				minm = Math.min(minm, m);
				maxm = Math.max(maxm, m);
				minv = Math.min(minv, v);
				maxv = Math.max(maxv, v);
				total += b.getMass();
			}
			assertEquals(1, total, 1e-4);
			assertEquals(minm, it.getMinmass(), 0);
			assertEquals(maxm, it.getMaxmass(), 0);
			assertEquals(minv, it.getMinvel(), 0);
			assertEquals(maxv, it.getMaxvel(), 0);
		}
		// the bodies of the first and last snapshots are the same bodies, moved
		BodyType first = iters.get(0).getBodies()[19], last = iters.get(4).getBodies()[19];
		assertEquals(19, last.getNbody());
		assertEquals(first.getMass(), last.getMass(), 0);
		assertNotEquals(first.getPosx(), last.getPosx(), 1e-4);
	}
}
