/*
 * Defines qualified names, all in the one namespace NS, for cell properties (position, values, set
 * flags, neighbor references, step count), a finished topic, the properties document and the
 * resource reference. Interface fields are implicitly public, static and final.
 */
package edu.talnolor.cs.cell.impl;

import javax.xml.namespace.QName;

/**
 * Interface to hold all necessary constants
 * 
 * 
 */
public interface CellConstants {

	/*
	 * Define identifiers
	 */
	public static final String NS = "http://www.cs.talnolor.edu/namespaces/CellService";
	public static final QName RP_POSITION = 
		new QName(NS, "Position");
	public static final QName RP_VALUE =
		new QName(NS, "Value");
	public static final QName RP_LEFT_VALUE =
		new QName(NS, "LeftValue");
	public static final QName RP_RIGHT_VALUE =
		new QName(NS, "RightValue");
	public static final QName RP_PREV_LEFT_VALUE =
		new QName(NS, "PrevLeftValue");
	public static final QName RP_PREV_RIGHT_VALUE =
		new QName(NS, "PrevRightValue");
	/**
	 * The IsSet names stand apart from the values because 0 is itself a valid cell state and
	 * cannot mean "unset".
	 */
	public static final QName RP_LEFT_IS_SET =
		new QName(NS, "LeftIsSet");
	public static final QName RP_RIGHT_IS_SET =
		new QName(NS, "RightIsSet");
	public static final QName RP_PREV_LEFT_IS_SET =
		new QName(NS, "PrevLeftIsSet");
	public static final QName RP_PREV_RIGHT_IS_SET =
		new QName(NS, "PrevRightIsSet");
	public static final QName RP_LEFT_CELL_EPR = 
		new QName(NS, "LeftCellEPR");
	public static final QName RP_RIGHT_CELL_EPR =
		new QName(NS, "RightCellEPR");
	public static final QName RP_NUM_STEPS =
		new QName(NS, "NumSteps");
	/**
	 * Each name differs from the others only by its local part.
	 */
	public static final QName TOPIC_FINISHED =
		new QName(NS, "FinishedTopic");
	public static final QName RESOURCE_PROPERTIES =
		new QName(NS, "CellResourceProperties");
	public static final QName RESOURCE_REFERENCE =
		new QName(NS, "CellResourceReference");
}
