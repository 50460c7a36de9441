package edu.talnolor.cs.cell.stubs;

/**
 * Empty response of the cell service.
 */
public class EvolveResponse implements java.io.Serializable {
}
