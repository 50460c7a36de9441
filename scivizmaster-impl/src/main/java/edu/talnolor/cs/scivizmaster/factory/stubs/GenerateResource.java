package edu.talnolor.cs.scivizmaster.factory.stubs;

/**
 * Id of an existing master resource.
 */
public class GenerateResource implements java.io.Serializable {

	private String resID;

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}
}
