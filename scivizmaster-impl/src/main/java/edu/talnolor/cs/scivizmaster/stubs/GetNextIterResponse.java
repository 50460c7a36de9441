package edu.talnolor.cs.scivizmaster.stubs;

/**
 * The next iteration, or null when none is left.
 */
public class GetNextIterResponse implements java.io.Serializable {

	private IterType idata;

	public IterType getIdata() {
		return idata;
	}

	public void setIdata(IterType idata) {
		this.idata = idata;
	}
}
