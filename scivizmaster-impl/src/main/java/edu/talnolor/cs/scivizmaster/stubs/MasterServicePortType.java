/*
 * Client view of the master service's five operations, reached through
 * SciVizMasterJavaServiceAddressingLocator; SciVizMasterService has methods of the same
 * signatures.
 */
package edu.talnolor.cs.scivizmaster.stubs;

import java.rmi.RemoteException;

/**
 * Port type of the master service, as generated from its WSDL.
 */
public interface MasterServicePortType {

	public void setGftpServer(SetGftpServer params) throws RemoteException;

	public GetGftpServerResponse getGftpServer(GetGftpServer params) throws RemoteException;

	public void addIterData(AddIterData params) throws RemoteException;

	public GetNIterRemainingResponse getNIterRemaining(GetNIterRemaining params) throws RemoteException;

	/**
	 * Hands out iterations in the order they were added; the data is null once all are taken.
	 */
	public GetNextIterResponse getNextIter(GetNextIter params) throws RemoteException;
}
