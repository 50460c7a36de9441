package edu.talnolor.cs.expavg.stubs;

import java.rmi.RemoteException;

/**
 * Port type of the exponential average service, as generated from its WSDL.
 */
public interface ExpAvgPortType {

	public float addValue(float value) throws RemoteException;
}
