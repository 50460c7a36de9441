package edu.talnolor.cs.cell.stubs;

/**
 * Empty response of the cell service.
 */
public class SetLeftValueResponse implements java.io.Serializable {
}
