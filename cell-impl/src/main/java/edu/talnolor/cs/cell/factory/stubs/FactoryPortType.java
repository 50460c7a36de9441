package edu.talnolor.cs.cell.factory.stubs;

import java.rmi.RemoteException;

/**
 * Port type of the cell factory service, as generated from its WSDL.
 */
public interface FactoryPortType {

	public CreateResourceResponse createResource(CreateResource params) throws RemoteException;
}
