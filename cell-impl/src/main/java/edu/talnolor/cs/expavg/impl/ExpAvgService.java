package edu.talnolor.cs.expavg.impl;

/**
 * Keeps one running exponential average over every value added: the first value sets it, each
 * later value v makes it 0.5*v + 0.5*average.
 * 
 * 
 */
public class ExpAvgService {

	private boolean hasValue = false;
	private float average;

	/**
	 * Adds a value to the average.
	 * @param value - the new value
	 * @return the new average
	 */
	public synchronized float addValue(float value) {
		if (hasValue) {
			average = 0.5f * value + 0.5f * average;
		} else {
			average = value;
			hasValue = true;
		}
		return average;
	}
}
