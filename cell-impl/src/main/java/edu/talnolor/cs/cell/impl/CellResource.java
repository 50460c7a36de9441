/*
 * Holds one cell's state as volatile fields behind plain getters and setters, plus a topic list in
 * which the constructor registers the single finished topic. There is no logic between the
 * accessors. Callers change the state one field at a time, and the class itself ties no two fields
 * together.
 */
package edu.talnolor.cs.cell.impl;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.TopicList;
import org.globus.wsrf.TopicListAccessor;
import org.globus.wsrf.impl.SimpleTopic;

/**
 * State of one cell: a field for each RP_ resource property of CellConstants, and the
 * FinishedTopic the driver subscribes to.  A new cell holds 0 and false everywhere, so an
 * edge cell steps with 0 for its missing neighbor.  The fields are volatile because the
 * service's request threads and step threads both read and write them.
 * 
 * 
 */
public class CellResource implements TopicListAccessor, CellConstants {

	private volatile int position;
	private volatile int value;
	/**
	 * Neighbour values start at 0 with their IsSet flags false. A value and its flag are written
	 * by separate calls, so another thread can see one updated before the other.
	 */
	private volatile int leftValue;
	private volatile int rightValue;
	/**
	 * The prev fields are stored and returned exactly as given; nothing in this class copies the
	 * current neighbour values into them.
	 */
	private volatile int prevLeftValue;
	private volatile int prevRightValue;
	private volatile boolean leftIsSet;
	private volatile boolean rightIsSet;
	private volatile boolean prevLeftIsSet;
	private volatile boolean prevRightIsSet;
	/**
	 * Null until set; the class never checks them.
	 */
	private volatile EndpointReferenceType leftCellEPR;
	private volatile EndpointReferenceType rightCellEPR;
	private volatile int numSteps;

	/**
	 * Named by TOPIC_FINISHED from CellConstants. The same object is returned by getFinishedTopic
	 * and listed in topicList.
	 */
	private SimpleTopic finishedTopic = new SimpleTopic(TOPIC_FINISHED);
	private TopicList topicList = new TopicList();

	/**
	 * Registering the topic in the constructor puts it in getTopicList's list before any caller
	 * can reach the instance.
	 */
	public CellResource() {
		topicList.addTopic(finishedTopic);
	}

	public TopicList getTopicList() {
		return topicList;
	}

	public SimpleTopic getFinishedTopic() {
		return finishedTopic;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(int leftValue) {
		this.leftValue = leftValue;
	}

	public int getRightValue() {
		return rightValue;
	}

	public void setRightValue(int rightValue) {
		this.rightValue = rightValue;
	}

	public int getPrevLeftValue() {
		return prevLeftValue;
	}

	public void setPrevLeftValue(int prevLeftValue) {
		this.prevLeftValue = prevLeftValue;
	}

	public int getPrevRightValue() {
		return prevRightValue;
	}

	public void setPrevRightValue(int prevRightValue) {
		this.prevRightValue = prevRightValue;
	}

	public boolean getLeftIsSet() {
		return leftIsSet;
	}

	public void setLeftIsSet(boolean leftIsSet) {
		this.leftIsSet = leftIsSet;
	}

	public boolean getRightIsSet() {
		return rightIsSet;
	}

	public void setRightIsSet(boolean rightIsSet) {
		this.rightIsSet = rightIsSet;
	}

	public boolean getPrevLeftIsSet() {
		return prevLeftIsSet;
	}

	public void setPrevLeftIsSet(boolean prevLeftIsSet) {
		this.prevLeftIsSet = prevLeftIsSet;
	}

	public boolean getPrevRightIsSet() {
		return prevRightIsSet;
	}

	public void setPrevRightIsSet(boolean prevRightIsSet) {
		this.prevRightIsSet = prevRightIsSet;
	}

	public EndpointReferenceType getLeftCellEPR() {
		return leftCellEPR;
	}

	public void setLeftCellEPR(EndpointReferenceType leftCellEPR) {
		this.leftCellEPR = leftCellEPR;
	}

	public EndpointReferenceType getRightCellEPR() {
		return rightCellEPR;
	}

	public void setRightCellEPR(EndpointReferenceType rightCellEPR) {
		this.rightCellEPR = rightCellEPR;
	}

	public int getNumSteps() {
		return numSteps;
	}

	public void setNumSteps(int numSteps) {
		this.numSteps = numSteps;
	}
}
