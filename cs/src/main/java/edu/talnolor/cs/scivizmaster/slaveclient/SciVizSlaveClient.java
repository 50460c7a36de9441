/*
 * Command-line client that asks a factory service to create a resource for a given ID, connects to
 * the master service endpoint that the factory returns, and then keeps pulling iteration data from
 * it. initialize drives everything: it reads four arguments, loads the proxy credential, builds the
 * factory address, gets the resource endpoint, fetches the gftp server destination, and loops on
 * getAndDrawIter until that returns nonzero. Each iteration is drawn into a PNG that is copied to
 * that destination. getAndDrawIter relies on the port stored in the service field, so initialize
 * must set it first. The native library is loaded as soon as the class is initialised.
 */
package edu.talnolor.cs.scivizmaster.slaveclient;

import edu.talnolor.cs.scivizmaster.factory.stubs.FactoryPortType;
import edu.talnolor.cs.scivizmaster.factory.stubs.GenerateResource;
import edu.talnolor.cs.scivizmaster.factory.stubs.GenerateResourceResponse;
import edu.talnolor.cs.scivizmaster.factory.stubs.service.SciVizFactoryServiceAddressingLocator;
import edu.talnolor.cs.scivizmaster.stubs.GetGftpServer;
import edu.talnolor.cs.scivizmaster.stubs.GetNextIter;
import edu.talnolor.cs.scivizmaster.stubs.GetNextIterResponse;
import edu.talnolor.cs.scivizmaster.stubs.IterType;
import edu.talnolor.cs.scivizmaster.stubs.MasterServicePortType;
import edu.talnolor.cs.scivizmaster.stubs.service.SciVizMasterJavaServiceAddressingLocator;

import java.io.File;
import java.rmi.RemoteException;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SciVizSlaveClient {
	// Logger -----------------------------------------------------------------
	
	static final Log logger = LogFactory.getLog(SciVizSlaveClient.class);

	private static final String serviceURIPostfix = ":8080/wsrf/services/SciVizMasterService";
	private static final String factoryURIPostfix = ":8080/wsrf/services/SciVizMasterFactoryService";

	/**
	 * Pairs the endpoint reference returned by the factory with the port stub bound to it. Both
	 * fields are set once in initialize and read by getAndDrawIter.
	 */
	private static class ServiceInfo {
		public EndpointReferenceType endpoint;
		public MasterServicePortType port;
	}

	private ServiceInfo service;
	private String factoryURL;
	private String serviceURL;
	private String proxyFile;
	private String gftpHost;
	private URLCopy urlcopy = null;
	private Cred cred;

	/**
	 * Implemented in the native library loaded by the static block below.
	 */
	native public void createImage(IterType iterData);

	static {
		// Runs at class load, so a missing library fails before main or initialize can run.
		System.loadLibrary("pnginterfacelib");
	}

	public SciVizSlaveClient() {
		super();
	}

	public static void main(String[] args) {
		SciVizSlaveClient slavecl = new SciVizSlaveClient();
		slavecl.initialize(args);
	}

	public void initialize(String[] args) {
		// Any argument count other than exactly four prints the usage line and returns without
		// contacting any service.
		switch (args.length) {
		case 4:
			factoryURL = args[0];
			serviceURL = args[1];
			proxyFile = args[2];
			String resID = args[3];

			// The postfix is appended directly, so the first argument must supply scheme and host
			// with no port or trailing path.
			String factoryAddress = factoryURL + factoryURIPostfix;
			service = new ServiceInfo();


			try
			{
				urlcopy = new URLCopy();
				cred = new Cred();
				cred.loadCred(proxyFile);
				SciVizFactoryServiceAddressingLocator factoryLocator = new SciVizFactoryServiceAddressingLocator();
				SciVizMasterJavaServiceAddressingLocator masterLocator = new SciVizMasterJavaServiceAddressingLocator();	
				EndpointReferenceType factoryEPR = new EndpointReferenceType();
				factoryEPR.setAddress(new Address(factoryAddress));
				FactoryPortType factoryPortTypePort = factoryLocator.getFactoryPortTypePort(factoryEPR);
				GenerateResource generateResource = new GenerateResource();
				// resID tells the factory which resource to generate.
				generateResource.setResID(resID);
				logger.info("Accessing Master service instance:\n");

				// Call for generateResource method from service description
				GenerateResourceResponse resourceResponse = factoryPortTypePort
				.generateResource(generateResource);

				service.endpoint = resourceResponse.getEndpointReference();
				// The master port is bound to the endpoint from the factory response, not to the
				// serviceURL argument.
				service.port = masterLocator.getMasterServicePortTypePort(service.endpoint);

				logger.info("Starting service:\n");
				int flag = 0;
				// Fetched once, before the loop, and kept in gftpHost for the whole session.
				gftpHost = service.port.getGftpServer(new GetGftpServer()).getDest();
				// The loop ends on the first -1 from getAndDrawIter, which comes from a remote
				// failure, a malformed transfer URL or a response with no iteration data. A failed
				// copy is only reported to the URLCopy listener and does not end the loop.
				while(flag == 0)
					flag = getAndDrawIter();
			}
			catch (Exception e)
			{
				// Any failure in the setup or the loop ends initialize after printing the trace;
				// nothing is retried.
				e.printStackTrace();
			}

			break;
		default:
			System.out
			.println("Usage: SlaveClient [ Factory Service URL ]"
					+ " [ Master Service URL ] [ Proxy File ] [ resID ]");

			break;
		}
	}

	public int getAndDrawIter()
	{
		// A placeholder that is replaced on success; on a RemoteException the method returns
		// before reading it.
		GetNextIterResponse next = new GetNextIterResponse();

		try
		{
			next =
				service.port.getNextIter(new GetNextIter());
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			return -1;
		}

		//copy the data we got
		IterType iterData;

		// A null iteration is how the loop in initialize learns to stop.
		iterData = next.getIdata();
		// check if we got valid data
		if (iterData == null)
		{
			System.out.println("ITER IS NULL, RETURNING -1");
			return -1;
		}
		drawBodies(iterData);
		// The image is written to the working directory and copied from there to the
		// destination the master holds, e.g. file:////tmp or a gsiftp:// folder.
		createImage(iterData);
		String image = "Iter" + getIterIter(iterData) + ".png";
		try
		{
			urlcopy.transferData("file:///" + new File(image).getAbsolutePath(),
					gftpHost + "/" + image, cred.getSubject(), false, false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	// get the "iter" value from the iter type
	public int getIterIter(IterType iterData)
	{
		return iterData.getIter();
	}

	/**
	 * Prints one line for each body index from 0 to nbodies minus 1; a zero or negative count
	 * prints nothing.
	 */
	private void drawBodies(IterType iterData) {
		int nBodies = iterData.getNbodies();
		for (int i = 0; i < nBodies; i++) {
			System.out.println("BODY: " + i);
		}
	}
	
	/**
	 * Prints the mode, the mass, then the position and velocity components, each on its own
	 * labelled line.
	 */
	private void drawBody(int mod, float x, float y, float z, float vx, float vy, float vz, float mass) {
		System.out.println("MODE: " + mod);
		System.out.println("MASS: " + mass);
		System.out.println("POSX: " + x);
		System.out.println("POSY: " + y);
		System.out.println("POSZ: " + z);
		System.out.println("VELX: " + vx);
		System.out.println("VELY: " + vy);
		System.out.println("VELZ: " + vz);
	}

}
