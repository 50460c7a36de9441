package edu.talnolor.cs.scivizmaster.impl;

import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.impl.ResourceHomeImpl;
import org.globus.wsrf.impl.SimpleResourceKey;

/***
 * This is the class of the home of all the SciVizMasterResources.
 */

public class SciVizMasterResourceHome extends ResourceHomeImpl {

	private String instanceServicePath;

	/**
	 * Creates and initializes a new SciVizMasterResource with the given id,
	 * generates a key for it and registers the resource under that key.
	 */
	public ResourceKey create(String resID) throws Exception {
		// The cast holds only while the home is set up to build SciVizMasterResource instances.
		SciVizMasterResource resource = (SciVizMasterResource) this.createNewInstance();

		// lets call the initialize method
		resource.initialize(resID);

		// we have to pass in the name of the qname of the key that we use to
		// search for it
		ResourceKey key = new SimpleResourceKey(this.getKeyTypeName(), resource.getID());
		// The key is built from resource.getID() after initialize, so it matches whatever id the
		// resource ends up holding.
		add(key, resource); // stores the resource and its key in the home
		return key; // the key we just created
	}

	/**
	 * Generates a key for the given id without creating or registering a resource.
	 */
	public ResourceKey genKey(String resID) throws Exception {
		// we have to pass in the name of the qname of the key that we use to
		// search for it
		ResourceKey key = new SimpleResourceKey(this.getKeyTypeName(), resID);
		// The key holds only the type name and id, so it matches what create returned for that id.
		return key; // the key we just created
	}

	public String getInstanceServicePath() {
		return instanceServicePath;
	}

	public void setInstanceServicePath(String instanceServicePath) {
		this.instanceServicePath = instanceServicePath;
	}

}
