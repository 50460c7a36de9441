package edu.talnolor.cs.scivizmaster.factory.stubs;

/**
 * Id of the master resource to create.
 */
public class CreateResource implements java.io.Serializable {

	private String resID;

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}
}
