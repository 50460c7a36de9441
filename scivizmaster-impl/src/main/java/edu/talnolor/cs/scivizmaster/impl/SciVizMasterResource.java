package edu.talnolor.cs.scivizmaster.impl;

import edu.talnolor.cs.scivizmaster.stubs.IterType;

import java.util.ArrayList;
import java.util.List;

/***
 * This is the resource of the master service: the iterations a master client
 * sent (idata), how many there are (work), the index of the next one to hand
 * out (curr), and where the image files go (gftpServer).
 */

public class SciVizMasterResource {

	private String id;

	private int curr;

	private int work;

	private List<IterType> idata;

	private String gftpServer;

	/**
	 * Sets the id and starts with no iterations.
	 */
	public void initialize(String resID) {
		this.id = resID;
		this.curr = 0;
		this.work = 0;
		this.idata = new ArrayList<IterType>();
	}

	public String getID() {
		return id;
	}

	public int getCurr() {
		return curr;
	}

	public void setCurr(int curr) {
		this.curr = curr;
	}

	public int getWork() {
		return work;
	}

	public void setWork(int work) {
		this.work = work;
	}

	public List<IterType> getIdata() {
		return idata;
	}

	public String getGftpServer() {
		return gftpServer;
	}

	public void setGftpServer(String gftpServer) {
		this.gftpServer = gftpServer;
	}

}
