package edu.talnolor.cs.expavg.client;

import static org.junit.Assert.assertEquals;

import edu.talnolor.cs.GridContainer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the ExpAvg client against the container on localhost:8080. The service keeps one average
 * for all its callers, so the first printed value depends on earlier runs; each later one is
 * 0.5 * k + 0.5 * the one before.
 */
public class ExpAvgClientTest {

	@BeforeClass
	public static void container() throws Exception {
		GridContainer.up();
	}

	@Test
	public void tenAveragesOfZeroToNine() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ExpAvgClient.main(new String[] { "localhost" });
		} finally {
			System.setOut(old);
		}
		Matcher m = Pattern.compile("Current value: (\\S+)").matcher(buf.toString());
		int k = 0;
		float prev = 0;
		while (m.find()) {
			float avg = Float.parseFloat(m.group(1));
			if (k > 0)
				assertEquals(0.5f * k + 0.5f * prev, avg, 1e-4f);
			prev = avg;
			k++;
		}
		assertEquals(10, k);
	}
}
