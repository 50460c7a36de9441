package edu.talnolor.cs.scivizmaster.stubs;

/**
 * Number of iterations not yet handed out.
 */
public class GetNIterRemainingResponse implements java.io.Serializable {

	private int niters;

	public int getNiters() {
		return niters;
	}

	public void setNiters(int niters) {
		this.niters = niters;
	}
}
