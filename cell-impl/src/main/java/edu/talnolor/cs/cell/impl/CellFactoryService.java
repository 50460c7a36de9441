package edu.talnolor.cs.cell.impl;

import edu.talnolor.cs.cell.factory.stubs.CreateResource;
import edu.talnolor.cs.cell.factory.stubs.CreateResourceResponse;

import java.rmi.RemoteException;
import java.util.UUID;

import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.container.ServiceHost;
import org.globus.wsrf.impl.ResourceHomeImpl;
import org.globus.wsrf.impl.SimpleResourceKey;
import org.globus.wsrf.utils.AddressingUtils;

/**
 * Factory for cell resources.  Creates each cell in the resource home it shares with the cell
 * service and answers an endpoint reference to it on that service.
 * 
 * 
 */
public class CellFactoryService {

	private static final String instanceServicePath = "CellService";

	public CreateResourceResponse createResource(CreateResource params) throws RemoteException {
		try {
			ResourceHomeImpl home = ResourceContext.getResourceContext().getResourceHome();
			CellResource resource = (CellResource) home.createNewInstance();
			ResourceKey key = new SimpleResourceKey(home.getKeyTypeName(), UUID.randomUUID().toString());
			home.add(key, resource);

			CreateResourceResponse response = new CreateResourceResponse();
			response.setEndpointReference(AddressingUtils.createEndpointReference(
					ServiceHost.getBaseURL() + instanceServicePath, key));
			return response;
		} catch (Exception e) {
			throw new RemoteException("Error creating cell resource", e);
		}
	}
}
