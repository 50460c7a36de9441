package edu.talnolor.cs.cell.stubs;

/**
 * Final position and value of a cell, published on its finished topic.
 */
public class FinishedNotificationMessageType implements java.io.Serializable {

	private int position;
	private int value;

	public FinishedNotificationMessageType(int position, int value) {
		this.position = position;
		this.value = value;
	}

	public int getPosition() {
		return position;
	}

	public int getValue() {
		return value;
	}
}
