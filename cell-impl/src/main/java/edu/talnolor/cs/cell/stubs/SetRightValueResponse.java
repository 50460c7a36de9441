package edu.talnolor.cs.cell.stubs;

/**
 * Empty response of the cell service.
 */
public class SetRightValueResponse implements java.io.Serializable {
}
