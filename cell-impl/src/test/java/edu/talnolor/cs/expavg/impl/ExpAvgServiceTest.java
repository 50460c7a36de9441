/*
 * Checks the running average on a fresh service.
 */
package edu.talnolor.cs.expavg.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpAvgServiceTest {

	@Test
	public void firstValueSetsTheAverageLaterOnesHalveTowardThem() {
		ExpAvgService service = new ExpAvgService();
		assertEquals(4f, service.addValue(4), 0f);
		// 0.5*2 + 0.5*4 = 3, then 0.5*10 + 0.5*3 = 6.5, both exact in float.
		assertEquals(3f, service.addValue(2), 0f);
		assertEquals(6.5f, service.addValue(10), 0f);
	}
}
