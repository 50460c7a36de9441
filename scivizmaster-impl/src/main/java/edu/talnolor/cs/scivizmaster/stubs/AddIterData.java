package edu.talnolor.cs.scivizmaster.stubs;

/**
 * One iteration to add to the master's work.
 */
public class AddIterData implements java.io.Serializable {

	private IterType idata;

	public IterType getIdata() {
		return idata;
	}

	public void setIdata(IterType idata) {
		this.idata = idata;
	}
}
