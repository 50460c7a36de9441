/*
 * Builds a one-dimensional row of cell service instances through a factory, starts every cell
 * evolving with links to its two neighbours, and then waits for a finish flag. initialize reads
 * the sizes, creates each resource, and records its endpoint, port and value in a CellInfo slot.
 * It then sets one cell live and prints the row. deliver writes the values that cells report back
 * into the same array by position. finishProcessing counts finishes under the object lock and,
 * once NUM_CELLS have arrived, prints the row, destroys every resource and stops the notification
 * consumer. The cell array must be filled before print_cells, deliver or finishProcessing touch
 * it.
 */
package edu.talnolor.cs.cell.client;

import edu.talnolor.cs.cell.factory.stubs.CreateResource;
import edu.talnolor.cs.cell.factory.stubs.CreateResourceResponse;
import edu.talnolor.cs.cell.factory.stubs.FactoryPortType;
import edu.talnolor.cs.cell.factory.stubs.service.FactoryServiceAddressingLocator;
import edu.talnolor.cs.cell.impl.CellConstants;
import edu.talnolor.cs.cell.stubs.CellPortType;
import edu.talnolor.cs.cell.stubs.Evolve;
import edu.talnolor.cs.cell.stubs.FinishedNotificationMessageType;
import edu.talnolor.cs.cell.stubs.FinishedNotificationMessageWrapperType;
import edu.talnolor.cs.cell.stubs.service.CellServiceAddressingLocator;

import java.util.List;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.globus.wsrf.NotificationConsumerManager;
import org.globus.wsrf.NotifyCallback;
import org.oasis.wsn.Subscribe;
import org.oasis.wsn.TopicExpressionType;
import org.oasis.wsn.WSBaseNotificationServiceAddressingLocator;
import org.oasis.wsrf.lifetime.Destroy;

public class CellClient implements NotifyCallback {

	static final Log logger = LogFactory.getLog(CellClient.class);
	private static final String serviceURIPostfix = ":8080/wsrf/services/CellService";
	private static final String factoryURIPostfix = ":8080/wsrf/services/CellFactoryService";

	/**
	 * Defaults, replaced by command-line values in initialize before the cell array is sized.
	 */
	private int NUM_CELLS = 51;
	private int NUM_STEPS = 1;

	private CellInfo[] cell;
	/**
	 * Counts finishProcessing calls; compared with NUM_CELLS to spot the last one.
	 */
	private int numFinished = 0;
	/**
	 * Polled every five seconds by initialize; set true only at the very end of finishProcessing.
	 */
	private volatile boolean done = false;
	/**
	 * stopListening is called on this in finishProcessing, so it must be assigned before that
	 * runs.
	 */
	NotificationConsumerManager consumer;

	public static void main(String args[]) {
		CellClient client = new CellClient();
		client.initialize(args);
	}

	public void initialize(String args[]) {

		String factoryUri =
			"http://localhost" + factoryURIPostfix;

		// Cases fall through: two arguments set NUM_STEPS and then NUM_CELLS, so "CellClient 21 5"
		// gives 21 cells and 5 steps. A non-numeric argument throws NumberFormatException before
		// any resource is created.
		switch ( args.length ) {
		case 2:
			NUM_STEPS = Integer.parseInt( args[1] );
		case 1:
			NUM_CELLS = Integer.parseInt( args[0] );
		case 0:
			break;
		default:
			System.out.println("Usage: CellClient [ num_cells ] [ num_steps ]");
			return;
		}
		cell = new CellInfo[NUM_CELLS];

		try {

			FactoryServiceAddressingLocator factoryLocator = new FactoryServiceAddressingLocator();
			CellServiceAddressingLocator cellLocator = new CellServiceAddressingLocator();
			FactoryPortType factory;

			EndpointReferenceType factoryEndpoint = new EndpointReferenceType();
			factoryEndpoint.setAddress( new Address(factoryUri) );
			factory = factoryLocator.getFactoryPortTypePort( factoryEndpoint );
			
			// Create each of the cell resources
			for ( int j=0; j < NUM_CELLS; j++) {
				logger.info("Creating cell: " + j);
				// Each createResource call yields a new resource. Its endpoint is kept both to
				// build the port stub and to hand to the neighbours in evolve.
				CreateResourceResponse response = factory.createResource( 
  					                              new CreateResource() );
				cell[j] = new CellInfo();
				cell[j].endpoint = response.getEndpointReference();
				cell[j].cell = cellLocator.getCellPortTypePort( cell[j].endpoint );
				cell[j].cell.setPosition( j );
				cell[j].value = 0;
			}

			// create the first pulse
			cell[ NUM_CELLS/2 ].value = 1;

			// create a trivial graphic representation of the cell array
			print_cells();

			// subscribe to every cell's finished topic before any can finish
			setupNotification();

			// asynchronously evolve all cells
			for ( int j=0; j < NUM_CELLS; j++) {
				logger.info("Evolving cell: " + j);
				// Each cell receives its left and right neighbour endpoints, which are null at the
				// ends (cell 0 has no left neighbour, cell NUM_CELLS-1 no right one). It also
				// receives the step count, its starting value and its index. With the default 51
				// cells, only cell 25 starts at 1.
				cell[j].cell.evolve( new Evolve( 	
    					(j-1) >= 0 ? cell[j-1].endpoint : null,
	    				new Integer(NUM_STEPS),
		    			new Integer(cell[j].value),
			    		new Integer(j),
					    (j+1) < NUM_CELLS ? cell[j+1].endpoint : null));
			}

			// Wait until finishProcessing marks all cells as done.
			while ( ! done ) {
 				Thread.sleep( 5000 );
			}

			System.out.println("Exiting!");
		
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	private void setupNotification() {
		try {
			consumer = NotificationConsumerManager.getInstance();
			consumer.startListening();

			EndpointReferenceType consumerRef = consumer.createNotificationConsumer(this);

			// Prepare to subscribe.
			Subscribe subRequest = new Subscribe();
			subRequest.setUseNotify( Boolean.TRUE );
			subRequest.setConsumerReference( consumerRef );
			TopicExpressionType topic = new TopicExpressionType();
			topic.setDialect( "http://docs.oasis-open.org/wsn/2004/06/TopicExpression/Simple" );
			topic.setValue( CellConstants.TOPIC_FINISHED );
			subRequest.setTopicExpression( topic );

			// Create the serviceaddresslocator to subscribe to
			WSBaseNotificationServiceAddressingLocator notificationLocator = new WSBaseNotificationServiceAddressingLocator();

			// Subscribe to all cells
			for (int j=0; j < NUM_CELLS; j++) {
				System.out.println("Registering with port: " + j);
				notificationLocator.getNotificationProducerPort( cell[j].endpoint).subscribe( subRequest );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload must be a FinishedNotificationMessageWrapperType; any other type fails the cast,
	 * and the exception is only printed.
	 */
	public void deliver(List topicPath, EndpointReferenceType producer, Object message ) {
		try {
			FinishedNotificationMessageWrapperType msgWrapper = (FinishedNotificationMessageWrapperType) message;
			FinishedNotificationMessageType msg = msgWrapper.getFinishedNotificationMessage();
			int pos = msg.getPosition();
			int value = msg.getValue();

			// The reported position is used directly as the array index. A position outside
			// 0..NUM_CELLS-1 throws ArrayIndexOutOfBoundsException, which is caught below.
			cell[pos].value = value;

			System.out.println("Callback: pos=" + pos + " value=" + value );
			finishProcessing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * synchronized keeps concurrent callers from losing increments of numFinished, so any call at
	 * or past NUM_CELLS is the one that falls through to cleanup.
	 */
	synchronized public void finishProcessing( ) {
		try {
			// Only the last of NUM_CELLS calls prints the result and cleans up.
			numFinished += 1;

			if ( numFinished < NUM_CELLS )
				return;

			print_cells();
			System.out.println("Finished!");

			// Clean up each of the service instances
			for ( int j=0; j < NUM_CELLS; j++ ) {
				// done is set only after every destroy and stopListening succeed, so an exception
				// here leaves it false.
				cell[j].cell.destroy( new Destroy() );
			}
			consumer.stopListening();
			done = true;
		
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints one character per cell, '.' for value 0 and '*' otherwise. Right after seeding 51
	 * cells this is 25 dots, a star and 25 dots.
	 */
	public void print_cells( ) {
		// show the contents of the cells
		for ( int j=0; j < NUM_CELLS; j++) {
			if ( cell[j].value == 0)
				System.out.print(".");
			else
				System.out.print("*");
		}
		System.out.println();
	}

	/**
	 * Per-cell record: the endpoint reference, the port stub used for calls, and the last value
	 * the client knows for that cell.
	 */
	private static class CellInfo {
		public EndpointReferenceType endpoint;
		public CellPortType cell;
		public int value;
	}
}
