package edu.talnolor.cs.scivizmaster.stubs;

/**
 * Empty request of the master service.
 */
public class GetNIterRemaining implements java.io.Serializable {
}
