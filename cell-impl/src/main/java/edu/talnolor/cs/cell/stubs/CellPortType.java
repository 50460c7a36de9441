package edu.talnolor.cs.cell.stubs;

import java.rmi.RemoteException;

import org.oasis.wsrf.lifetime.Destroy;

/**
 * Port type of the cell service, as generated from its WSDL.  destroy is the
 * WS-ResourceLifetime operation the container serves for every cell resource.
 */
public interface CellPortType {

	public EvolveResponse evolve(Evolve params) throws RemoteException;

	public SetPositionResponse setPosition(int position) throws RemoteException;

	public SetLeftValueResponse setLeftValue(int left) throws RemoteException;

	public SetRightValueResponse setRightValue(int right) throws RemoteException;

	public void destroy(Destroy params) throws RemoteException;
}
