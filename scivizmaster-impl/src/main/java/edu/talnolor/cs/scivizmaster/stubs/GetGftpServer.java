package edu.talnolor.cs.scivizmaster.stubs;

/**
 * Empty request of the master service.
 */
public class GetGftpServer implements java.io.Serializable {
}
