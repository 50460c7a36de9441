package edu.talnolor.cs.cell.impl;

import edu.talnolor.cs.cell.stubs.CellPortType;
import edu.talnolor.cs.cell.stubs.Evolve;
import edu.talnolor.cs.cell.stubs.EvolveResponse;
import edu.talnolor.cs.cell.stubs.FinishedNotificationMessageType;
import edu.talnolor.cs.cell.stubs.FinishedNotificationMessageWrapperType;
import edu.talnolor.cs.cell.stubs.SetLeftValueResponse;
import edu.talnolor.cs.cell.stubs.SetPositionResponse;
import edu.talnolor.cs.cell.stubs.SetRightValueResponse;
import edu.talnolor.cs.cell.stubs.service.CellServiceAddressingLocator;

import java.rmi.RemoteException;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.globus.wsrf.ResourceContext;

/**
 * Implementation of the cell service.   Contains logic of evolution process.  Delegates notifications,
 * message passing to an internal thread so as to not block the underlying web-service.
 * 
 * 
 */
public class CellService {

	/*
	 * Commons logging
	 */
	static final Log logger = LogFactory.getLog(CellService.class);


	/**
	 * Return the WS-Resource associated with this service.
	 */
	private CellResource getResource() throws RemoteException {
		Object resource = null;
		// retrieve resource
		try {
			ResourceContext ctx = ResourceContext.getResourceContext();
			resource = ctx.getResource();
		} catch (Exception e) {
			throw new RemoteException("Error looking up resource", e);
		}
		// A resource of any other type fails here with ClassCastException, not the RemoteException
		// thrown above.
		CellResource cellResource = (CellResource) resource;
		return cellResource;
	}


	/**
	 * Define the initial state for the cell.  Triggered by the driver sending the evolve request to this cell.
	 * @param params - rule 30 parameters broadcast by the driver
	 * @return empty response indicating successful receipt of params
	 * @throws RemoteException
	 */
	public synchronized EvolveResponse evolve(Evolve params) throws RemoteException {
		CellResource cellResource = this.getResource();

		logger.trace("Evolve:: cell: " + params.getPosition() + " NumSteps: " + params.getNumSteps() );

		/* Update internal state, set by CellDriver */
		cellResource.setPosition(params.getPosition());
		cellResource.setValue(params.getOrigValue());
		cellResource.setNumSteps(params.getNumSteps());
		cellResource.setLeftCellEPR(params.getLeftCell());
		cellResource.setRightCellEPR(params.getRightCell());

		// perform broadcast to neighbors & step routine when needed as an
		// internal thread to not block
		broadcastAndStep();

		return new EvolveResponse();
	}

	/**
	 * Sets the cell's position.  Called by CellDriver WS.
	 * @throws RemoteException
	 */
	public SetPositionResponse setPosition(int position) throws RemoteException {
		logger.trace("SetPosition:: cell: " + position);
		CellResource cellResource = this.getResource();
		cellResource.setPosition(position);
		return new SetPositionResponse();
	}

	/**
	 * Notifies WS resource that its left neighbor has set its value.  If
	 * the cell has already received a left value since the most recent
	 * call to step(), then the left value is stored for when
	 * the next step call is made.  Else, update the left value, and
	 * step if possible
	 * @param left - neighbor's value
	 * @return empty response
	 * @throws RemoteException
	 */
	public SetLeftValueResponse setLeftValue(int left) throws RemoteException {
		CellResource cellResource = this.getResource();
		
		logger.trace("SetLeftValue:: cell: " + cellResource.getPosition() + " Left: " + left );

		/*
		 * If left was already set, store previous value to reuse after step.
		 * 		Will happen when left neighbor receives values from both its
		 * 		neighbors before right neighbor receives value from this
		 * 		cell 
		 * The check and the store are made under the resource's lock, which step
		 * takes to move stored values into place, so a value arriving in between
		 * is neither stranded nor lost.  (step holds this service's own lock while
		 * it calls the neighbors, so that lock is not the one taken here.)
		 */
		synchronized ( cellResource ) {
			if ( cellResource.getLeftIsSet() ) {
				cellResource.setPrevLeftValue(left);
				cellResource.setPrevLeftIsSet(true);
				logger.trace("PushingLeftValue:: cell: " + cellResource.getPosition() );
			} else {
				cellResource.setLeftValue(left);
				cellResource.setLeftIsSet(true);
				// Starts a new thread on every fresh value; the synchronized step(CellResource)
				// serializes them and returns early until both needed values exist.
				this.step();
			}
		}
		return new SetLeftValueResponse();
	}

	/**
	 * Notifies WS resource that its right neighbor has set its value.  If
	 * the cell has already received a right value since the most recent
	 * call to step(), then the right value is stored for when
	 * the next step call is made.  Else, update the right value, and
	 * step if possible
	 * @param right - neighbor's value
	 * @return empty response
	 * @throws RemoteException
	 */
	public SetRightValueResponse setRightValue(int right) throws RemoteException {
		CellResource cellResource = this.getResource();
		
		logger.trace("SetRightValue:: cell: " + cellResource.getPosition() + " Right: " + right );

		/*
		 * If right was already set, store previous value to reuse after step.
		 * 		Will happen when right neighbor receives values from both its
		 * 		neighbors before left neighbor receives value from this
		 * 		cell 
		 */
		synchronized ( cellResource ) {
			if ( cellResource.getRightIsSet() ) {
				cellResource.setPrevRightValue(right);
				cellResource.setPrevRightIsSet(true);
				logger.trace("PushingRightValue:: cell: " + cellResource.getPosition() );
			} else {
				cellResource.setRightValue(right);
				cellResource.setRightIsSet(true);
				this.step();
			}
		}

		return new SetRightValueResponse();
	}

	/**
	 * Trigger a step if the cell is ready to do so (i.e., if left & right
	 * values have been received)
	 * @throws RemoteException
	 */
	private void step() throws RemoteException {
		CellResource cellResource = this.getResource();

		// Runs on a separate thread so the neighbor's setLeftValue or setRightValue call returns
		// without waiting for this cell's outgoing calls.
		Thread command = new Thread() {
			public void run() {
				try {
					step(cellResource);
				} catch (Exception e) {
					logger.error("Error performing step", e);
				}
			}
		};
		command.start();
	}

	/**
	 * Perform the step function.  Execute as long as the preconditions
	 * are met: 1) steps_remaining > 0, and 2) left value & right
	 * value (if neighbors exist)
	 * @throws RemoteException
	 */
	private synchronized void step(CellResource cellResource) throws RemoteException {
		boolean doneStepping;
		// Loops because promoting a stored Prev value can leave the cell ready for another step at
		// once, with no further message arriving; so is a cell with no neighbors.
		do{
			doneStepping = cellResource.getLeftCellEPR() != null || cellResource.getRightCellEPR() != null;
			// Stopping at zero keeps late neighbor values from changing the final value after the
			// driver has been notified.
			if ( cellResource.getNumSteps() <= 0 ) {
				return;
			}
			/* A missing neighbor has no value to wait for. */
			else if ( cellResource.getLeftCellEPR() != null && ! cellResource.getLeftIsSet() ) {
				return;
			}
			else if ( cellResource.getRightCellEPR() != null && !  cellResource.getRightIsSet() ) {
				return;
			}
			// Steps are counted down before broadcast, so the broadcast of the last step sees zero
			// and sends the finished notification.
			cellResource.setNumSteps(cellResource.getNumSteps() - 1);
			logger.trace("Stepping:: cell: " + cellResource.getPosition() + " stepsLeft: " + cellResource.getNumSteps() );

			// A missing neighbor leaves its value as last stored, so an edge cell uses that value;
			// with none ever set it is whatever the resource starts with.
			cellResource.setValue(rule30(cellResource.getLeftValue(),
					cellResource.getValue(), cellResource.getRightValue()));
			/* Move any stored neighbor values into place, then update
			 * the neighbor cells with the new value.
			 * The setting of doneStepping tells the algorithm
			 * to not return/break here, but check again to see if it
			 * can still step.
			 */
			
			synchronized ( cellResource ) {
				if ( cellResource.getPrevLeftIsSet() ) {
					cellResource.setLeftValue(cellResource.getPrevLeftValue());
					cellResource.setPrevLeftIsSet(false);
					doneStepping = false;
					logger.trace("Reusing old left:: cell: " + cellResource.getPosition() );
				} else {
					cellResource.setLeftIsSet(false);
				}

				if ( cellResource.getPrevRightIsSet() ) {
					cellResource.setRightValue(cellResource.getPrevRightValue());
					cellResource.setPrevRightIsSet(false);
					doneStepping = false;
					logger.trace("Reusing old right:: cell: " + cellResource.getPosition() );
				} else {
					cellResource.setRightIsSet(false);
				}
			}

			
			// Called directly, not on a new thread; both methods share this object's lock, so no
			// other step or broadcast runs in between.
			this.broadcast(cellResource);

		} while ( ! doneStepping );
	}

	/**
	 * Trigger a broadcast to neighbors, and execute the step() method.
	 * The broadcast is made at once, under the lock that evolve holds, so
	 * no step can change the starting value first; the step is run as an
	 * internal thread to not block the original WS request.
	 */
	private void broadcastAndStep() throws RemoteException {
		CellResource cellResource = this.getResource();
		
		// Sends the starting value first so neighbors can take their first step, then tries a step
		// in case the needed neighbor values have already come.
		broadcast(cellResource);
		step();
	}

	/**
	 * Trigger a broadcast to neighbors.
	 * This is run as an internal thread to not block the original WS
	 * request that triggered it.
	 */
	private void broadcast() throws RemoteException {
		CellResource cellResource = this.getResource();
		
		Thread command = new Thread() {
			public void run() {
				try {
					broadcast(cellResource);
				} catch (Exception e) {
					logger.error("Error performing broadcast", e);
				}
			}
		};
		command.start();
	}
	
	/**
	 * Notify neighbors of the cell's new value.  If the number of
	 * steps the cell is to perform is 0, then notify the driver
	 * through the cell's finished topic
	 * @throws RemoteException
	 */
	private synchronized void broadcast(CellResource cellResource) throws RemoteException {

		logger.trace("Broadcasting:: cell: " + cellResource.getPosition() );

		try {

			logger.trace("Updating Neighbors:: cell: " + cellResource.getPosition() );

			CellServiceAddressingLocator cellLocator = new CellServiceAddressingLocator();
			EndpointReferenceType left = cellResource.getLeftCellEPR();
			if (left != null ) {
				// Tells the left neighbor this value as its right value, and the right neighbor
				// below as its left value.
				CellPortType leftNeighbor = cellLocator
				.getCellPortTypePort(left);
				leftNeighbor.setRightValue(cellResource.getValue());
			}

			EndpointReferenceType right = cellResource.getRightCellEPR();
			if ( right != null ) {
				CellPortType rightNeighbor = cellLocator
				.getCellPortTypePort(right);
				rightNeighbor.setLeftValue(cellResource.getValue());
			}

			/*
			 * Notify driver app, correct order: 1) broadcast (done above);
			 * decrease numSteps (done previous to broadcast()); assign
			 * final state (done previous to broadcast()); driver notification (now)
			 */
			if (cellResource.getNumSteps() <= 0) {
				logger.info("Finished:: cell: " + cellResource.getPosition() + " value: " + cellResource.getValue() );
				FinishedNotificationMessageType msg = new FinishedNotificationMessageType(
			    cellResource.getPosition(),
			    cellResource.getValue());
				FinishedNotificationMessageWrapperType wrp = new FinishedNotificationMessageWrapperType(
					msg);		

				cellResource.getFinishedTopic().notify(wrp);
			}
		} catch (Exception e) {
			// Any failure, including one neighbor call, stops the rest of the broadcast; the
			// caller's thread only logs it.
			throw new RemoteException("Exception raised while notifying neighbors", e);
		}
	}

	/**
	 * Perform the rule 30 computation given (l, c, r).  The zero index is orientated
	 * left.  That is, r_i(t) = g(r_(i-1(t-1), r_i(t-1), and r_(i+1)(t-1)).
	 * g(r_(i-1(t-1), r_i(t-1), and r_(i+1)(t-1)) = left XOR (center OR right).
	 * @param left - left neighbor's value
	 * @param cur - this cell's value
	 * @param right - right neighbor's value
	 * @return the cell's next value
	 */
	private int rule30(int left, int cur, int right) {
		int next;

		// Gives left XOR (cur OR right), treating any nonzero as 1 for cur and right. Example:
		// (1,0,0) gives 1 and (1,1,0) gives 0. Any left other than 0 counts as 1.
		if (left == 0) {
			if (cur == 0 && right == 0) {
				next = 0;
			} else {
				next = 1;
			}
		} else {
			if (cur == 0 && right == 0) {
				next = 1;
			} else {
				next = 0;
			}
		}
		return next;
	}
}
