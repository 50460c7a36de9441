package edu.talnolor.cs.scivizmaster.stubs;

/**
 * GridFTP server the image files go to.
 */
public class SetGftpServer implements java.io.Serializable {

	private String dest;

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}
}
