package edu.talnolor.cs.scivizmaster.impl;

import edu.talnolor.cs.scivizmaster.factory.stubs.CreateResource;
import edu.talnolor.cs.scivizmaster.factory.stubs.CreateResourceResponse;
import edu.talnolor.cs.scivizmaster.factory.stubs.GenerateResource;
import edu.talnolor.cs.scivizmaster.factory.stubs.GenerateResourceResponse;

import java.rmi.RemoteException;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.container.ServiceHost;
import org.globus.wsrf.utils.AddressingUtils;

/***
 * The factory of the master service. createResource makes a new resource
 * for an id, generateResource refers to the one an id already has; both
 * answer an endpoint reference on the master service.
 */

public class SciVizMasterFactoryService {

	public CreateResourceResponse createResource(CreateResource params) throws RemoteException {
		CreateResourceResponse response = new CreateResourceResponse();
		try {
			SciVizMasterResourceHome home = this.getHome();
			response.setEndpointReference(this.endpoint(home, home.create(params.getResID())));
		} catch (Exception e) {
			throw new RemoteException("Error creating resource", e);
		}
		return response;
	}

	public GenerateResourceResponse generateResource(GenerateResource params) throws RemoteException {
		GenerateResourceResponse response = new GenerateResourceResponse();
		try {
			SciVizMasterResourceHome home = this.getHome();
			response.setEndpointReference(this.endpoint(home, home.genKey(params.getResID())));
		} catch (Exception e) {
			throw new RemoteException("Error generating resource key", e);
		}
		return response;
	}

	private SciVizMasterResourceHome getHome() {
		return (SciVizMasterResourceHome) ResourceContext.getResourceContext().getResourceHome();
	}

	// the reference to the resource on the instance service
	private EndpointReferenceType endpoint(SciVizMasterResourceHome home, ResourceKey key) {
		return AddressingUtils.createEndpointReference(
				ServiceHost.getBaseURL() + home.getInstanceServicePath(), key);
	}

}
