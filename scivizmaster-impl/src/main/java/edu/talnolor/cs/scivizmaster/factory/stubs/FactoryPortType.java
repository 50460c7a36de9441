package edu.talnolor.cs.scivizmaster.factory.stubs;

import java.rmi.RemoteException;

/**
 * Port type of the master factory service, as generated from its WSDL.
 */
public interface FactoryPortType {

	public CreateResourceResponse createResource(CreateResource params) throws RemoteException;

	public GenerateResourceResponse generateResource(GenerateResource params) throws RemoteException;
}
