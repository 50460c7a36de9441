package edu.talnolor.cs.scivizmaster.impl;

import edu.talnolor.cs.scivizmaster.stubs.AddIterData;
import edu.talnolor.cs.scivizmaster.stubs.GetGftpServer;
import edu.talnolor.cs.scivizmaster.stubs.GetGftpServerResponse;
import edu.talnolor.cs.scivizmaster.stubs.GetNIterRemaining;
import edu.talnolor.cs.scivizmaster.stubs.GetNIterRemainingResponse;
import edu.talnolor.cs.scivizmaster.stubs.GetNextIter;
import edu.talnolor.cs.scivizmaster.stubs.GetNextIterResponse;
import edu.talnolor.cs.scivizmaster.stubs.SetGftpServer;

import java.rmi.RemoteException;

import org.globus.wsrf.ResourceContext;

/***
 * The master service: a master client fills its resource with the
 * iterations of a treecode run, and slave clients take them out one at a
 * time, in order, to draw them.
 */

public class SciVizMasterService {

	/**
	 * Return the WS-Resource associated with this service.
	 */
	private SciVizMasterResource getResource() throws RemoteException {
		try {
			return (SciVizMasterResource) ResourceContext.getResourceContext().getResource();
		} catch (Exception e) {
			throw new RemoteException("Error looking up resource", e);
		}
	}

	public void setGftpServer(SetGftpServer params) throws RemoteException {
		this.getResource().setGftpServer(params.getDest());
	}

	public GetGftpServerResponse getGftpServer(GetGftpServer params) throws RemoteException {
		GetGftpServerResponse response = new GetGftpServerResponse();
		response.setDest(this.getResource().getGftpServer());
		return response;
	}

	/**
	 * Appends one iteration to the work.
	 */
	public void addIterData(AddIterData params) throws RemoteException {
		SciVizMasterResource resource = this.getResource();
		synchronized (resource) {
			resource.getIdata().add(params.getIdata());
			resource.setWork(resource.getWork() + 1);
		}
	}

	/**
	 * The number of iterations not yet handed out.
	 */
	public GetNIterRemainingResponse getNIterRemaining(GetNIterRemaining params) throws RemoteException {
		SciVizMasterResource resource = this.getResource();
		GetNIterRemainingResponse response = new GetNIterRemainingResponse();
		synchronized (resource) {
			response.setNiters(resource.getWork() - resource.getCurr());
		}
		return response;
	}

	/**
	 * Hands out the next iteration in order; no data once all have been
	 * handed out.
	 */
	public GetNextIterResponse getNextIter(GetNextIter params) throws RemoteException {
		SciVizMasterResource resource = this.getResource();
		GetNextIterResponse response = new GetNextIterResponse();
		synchronized (resource) {
			if (resource.getCurr() < resource.getWork()) {
				response.setIdata(resource.getIdata().get(resource.getCurr()));
				resource.setCurr(resource.getCurr() + 1);
			}
		}
		return response;
	}

}
