package edu.talnolor.cs.scivizmaster.stubs;

/**
 * Empty request of the master service.
 */
public class GetNextIter implements java.io.Serializable {
}
