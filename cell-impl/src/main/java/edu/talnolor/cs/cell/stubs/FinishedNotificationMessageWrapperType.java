/*
 * Wraps a cell's final position and value as a notification message.
 */
package edu.talnolor.cs.cell.stubs;

/**
 * Notification message that carries a FinishedNotificationMessageType.
 */
public class FinishedNotificationMessageWrapperType implements java.io.Serializable {

	/**
	 * Set only by the constructor and never replaced, since no setter exists.
	 */
	private FinishedNotificationMessageType finishedNotificationMessage;

	public FinishedNotificationMessageWrapperType(FinishedNotificationMessageType finishedNotificationMessage) {
		this.finishedNotificationMessage = finishedNotificationMessage;
	}

	public FinishedNotificationMessageType getFinishedNotificationMessage() {
		return finishedNotificationMessage;
	}
}
