package edu.talnolor.cs.cell.stubs;

/**
 * Empty response of the cell service.
 */
public class SetPositionResponse implements java.io.Serializable {
}
