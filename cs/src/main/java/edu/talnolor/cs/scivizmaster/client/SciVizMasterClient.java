/*
 * Command-line client that asks a grid factory service to create a master-service resource, then
 * streams a treecode output file to it one iteration at a time. initialize does all of this and
 * must run first. It fills the service field that getNRemaining and finishProcessing use to ask
 * how many iterations the service still has to process. Each iteration is tagged with its index,
 * the mode and the image size before it is sent.
 */
package edu.talnolor.cs.scivizmaster.client;

import edu.talnolor.cs.scivizmaster.factory.stubs.CreateResource;
import edu.talnolor.cs.scivizmaster.factory.stubs.CreateResourceResponse;
import edu.talnolor.cs.scivizmaster.factory.stubs.FactoryPortType;
import edu.talnolor.cs.scivizmaster.factory.stubs.service.SciVizFactoryServiceAddressingLocator;
import edu.talnolor.cs.scivizmaster.stubs.AddIterData;
import edu.talnolor.cs.scivizmaster.stubs.GetNIterRemaining;
import edu.talnolor.cs.scivizmaster.stubs.IterType;
import edu.talnolor.cs.scivizmaster.stubs.MasterServicePortType;
import edu.talnolor.cs.scivizmaster.stubs.SetGftpServer;
import edu.talnolor.cs.scivizmaster.stubs.service.SciVizMasterJavaServiceAddressingLocator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.globus.wsrf.NotificationConsumerManager;
import org.globus.wsrf.NotifyCallback;

public class SciVizMasterClient
    implements NotifyCallback {

  final static Log logger = LogFactory.getLog(SciVizMasterClient.class);
  /**
   * These postfixes are appended to the host given on the command line, so both services are
   * reached on port 8080 under the wsrf services path.
   */
  private static final String serviceURIPostfix = ":8080/wsrf/services/SciVizMasterService";
  private static final String factoryURIPostfix = ":8080/wsrf/services/SciVizMasterFactoryService";

  /**
   * This stays null until initialize sets it to the new resource's endpoint and a port bound to
   * that endpoint.
   */
  private ServiceInfo service;

  private int nBodies;
  private int mode;
  private int iwidth;
  private int iheight;

  private String serviceURL;
  private String factoryURL;
  private String infile;

  private boolean done; // False for now

  NotificationConsumerManager consumer;

  public SciVizMasterClient() {
    this.done = false;
  }

  /**
   * Pairs the endpoint reference of the created resource with the proxy used for every call made
   * to it.
   */
  private static class ServiceInfo {
    public EndpointReferenceType endpoint;
    public MasterServicePortType port;
  }

  public int initialize(String[] argv) {

    // A wrong argument count prints the usage line and returns -1 without contacting any service.
    if (argv.length != 9) {
      System.out.println(
          "Usage: SciVizMasterClient [ Master Service URL ] [ Factory Service URL ] [ GridFTP Server Address ] [ Treecode output file ] [ numbodies ] [ mode ] [ image width ] [ image height ] [ resid ]");
      return -1;
    }

    this.serviceURL = argv[0];
    this.factoryURL = argv[1];
    String gridDest = argv[2];
    this.infile = argv[3];
    // These number conversions run outside the try block, so a non-numeric argument throws
    // NumberFormatException out of initialize.
    this.nBodies = Integer.valueOf(argv[4]).intValue();

    System.out.println("NUMBODIES: " + this.nBodies);
    this.mode = Integer.valueOf(argv[5]);
    this.iwidth = Integer.valueOf(argv[6]);
    this.iheight = Integer.valueOf(argv[7]);
    String resID = argv[8];

    // URL of the factory service
    String url = this.factoryURL + SciVizMasterClient.factoryURIPostfix;

    // my information for the master service, urls and eprs and ports etc
    this.service = new ServiceInfo();

    // index counts the iterations sent and is also the iteration number given to each one. It is
    // the return value, so an early failure returns how many iterations were sent before it.
    int index = 0;

    try {

      // start service instance and get reference on it
      SciVizFactoryServiceAddressingLocator factoryLocator = new SciVizFactoryServiceAddressingLocator();
      SciVizMasterJavaServiceAddressingLocator masterServiceLocator = new SciVizMasterJavaServiceAddressingLocator();

      // create epr stuff
      EndpointReferenceType factoryEPR = new EndpointReferenceType();
      Address addr = new Address(url);
      factoryEPR.setAddress(addr);
      FactoryPortType factoryPort = factoryLocator.getFactoryPortTypePort(
          factoryEPR);

      logger.info("Creating Master service instance:\n");

      CreateResource createResource = new CreateResource();

      // send the resource id
      createResource.setResID(resID);

      // The factory creates a resource keyed by resID and replies with its endpoint reference,
      // which is then turned into a master-service port.
      CreateResourceResponse response = factoryPort.createResource(
          createResource);

      // create an endpoint reference to the master service
      // and get a proxy (port) to interact with the service
      this.service.endpoint = response.getEndpointReference();
      this.service.port = masterServiceLocator
          .getMasterServicePortTypePort(this.service.endpoint);

      logger.info("Starting service:\n");

      // read file with treecode data and parse it for the service
      FileHandler file = new FileHandler();

      try (BufferedReader in = new BufferedReader(
            new FileReader(this.infile))) {

        // Send the destination server URI for the gridftp transfer
        // of the image result file
        SetGftpServer sendDest = new SetGftpServer();
        sendDest.setDest(gridDest);

        // The GridFTP destination is sent before any iteration data.
        this.service.port.setGftpServer(sendDest);

        AddIterData idata = new AddIterData();
        // The first iteration is sent without a null check. If getNextIter returns null here,
        // setIter throws NullPointerException, the outer catch prints the trace, and 0 is
        // returned.
        IterType it = file.getNextIter(this.nBodies, in);
        it.setIter(index);
        it.setMode(this.mode);
        it.setIwidth(this.iwidth);
        it.setIheight(this.iheight);
        idata.setIdata(it);
        this.service.port.addIterData(idata);

        // iteration counter
        ++index;

        // The loop ends when getNextIter returns null. For example, a file holding 129 iterations
        // produces iterations numbered 0 to 128 and a return value of 129.
        while (it != null) {
          idata = new AddIterData();
          it = file.getNextIter(this.nBodies, in);
          if (it != null) {
            it.setIter(index);
            it.setMode(this.mode);
            it.setIwidth(this.iwidth);
            it.setIheight(this.iheight);
            idata.setIdata(it);
            this.service.port.addIterData(idata);
            ++index;

          }
        }

        in.close();

      }
      catch (IOException e) {
        // A read failure stops the sending but still returns the count reached so far.
        e.printStackTrace();
      }

    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return index;
  }

  // get the number of remaining iterations
  public int getNRemaining() {
    try {
      // Asks the service how many iterations are still unprocessed. Any failure, including a call
      // made before initialize has set the port, gives -1.
      return this.service.port.getNIterRemaining(new GetNIterRemaining()).getNiters();
    }
    catch (Exception e) {
      return -1;
    }
  }

  private void setupNotification() {
  }

  public void deliver(List topicPath,
                      EndpointReferenceType endpoint,
                      Object message) {
  }

  /**
   * Sets done only when the service reports zero or fewer remaining iterations; otherwise it
   * returns with no change. The method is synchronized on this client, so concurrent calls check
   * and set done one at a time.
   */
  public synchronized void finishProcessing() {
    try {
      if (this.service.port.getNIterRemaining(new GetNIterRemaining()).getNiters() > 0) {
        return;
      }
      System.out.println("Finished!");
      done = true;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private synchronized void addIters() {
  }
}
