package edu.talnolor.cs.cell.stubs;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Evolve request: the neighbours' endpoints (null at an end of the row), the number of steps,
 * the starting value and the position of the cell.
 */
public class Evolve implements java.io.Serializable {

	private EndpointReferenceType leftCell;
	private int numSteps;
	private int origValue;
	private int position;
	private EndpointReferenceType rightCell;

	public Evolve(EndpointReferenceType leftCell, int numSteps, int origValue, int position,
			EndpointReferenceType rightCell) {
		this.leftCell = leftCell;
		this.numSteps = numSteps;
		this.origValue = origValue;
		this.position = position;
		this.rightCell = rightCell;
	}

	public EndpointReferenceType getLeftCell() {
		return leftCell;
	}

	public int getNumSteps() {
		return numSteps;
	}

	public int getOrigValue() {
		return origValue;
	}

	public int getPosition() {
		return position;
	}

	public EndpointReferenceType getRightCell() {
		return rightCell;
	}
}
