package edu.talnolor.cs.cell.factory.stubs;

/**
 * Empty request for a new cell resource.
 */
public class CreateResource implements java.io.Serializable {
}
