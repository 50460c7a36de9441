/*
 * Copies data between two URLs with the Globus UrlCopy class and registers itself as the listener
 * for that copy. It adds up the byte progress reported during the transfer, prints any transfer
 * error, and prints the total when the copy completes.
 */
package edu.talnolor.cs.scivizmaster.slaveclient;

import java.net.MalformedURLException;

import org.globus.gsi.gssapi.auth.IdentityAuthorization;
import org.globus.io.urlcopy.UrlCopy;
import org.globus.io.urlcopy.UrlCopyException;
import org.globus.io.urlcopy.UrlCopyListener;
import org.globus.util.GlobusURL;

public class URLCopy implements UrlCopyListener
{
	/**
	 * Never reset, so running transferData twice on one object makes the completion message show
	 * the combined total.
	 */
	long transferedBytes;

	public URLCopy()
	{
		super();
	}

	public void transfer(long progress, long size) {
		// Adds each reported progress value to the running total.
		transferedBytes += progress;
	}

	public void transferError(Exception exception) {
		System.err.println("transferError: " + exception);
	}

	public void transferCompleted() {
		System.out.println("transferedCompleted: bytes" + transferedBytes);	          
	}

	void transferData(
			String srcURL, String dstURL, String subjectName,
			boolean thirdPartyTransfer, boolean dcau
	) throws MalformedURLException, UrlCopyException
	{
		// Create GlobusURL source and destination objects from the
		// given source and destination paths
		GlobusURL globusURLsrc = new GlobusURL (srcURL);
		GlobusURL globusURLdst = new GlobusURL (dstURL);
		System.out.println ("FROM: " + globusURLsrc.toString () + " TO: " + globusURLdst.toString ());
		UrlCopy uc = new UrlCopy ();
		uc.setSourceUrl (globusURLsrc);
		uc.setDestinationUrl (globusURLdst);

		// allows to activate/disactivate 3rd party transfer
		uc.setUseThirdPartyCopy(thirdPartyTransfer);
		// Third-party copy and DCAU are passed through exactly as the caller chose them.
		uc.setDCAU(dcau);

		// When a subject name is given, expect it on both ends
		if ( subjectName != null && !subjectName.equals("") ) {
			uc.setSourceAuthorization(new IdentityAuthorization(subjectName));
			uc.setDestinationAuthorization(new IdentityAuthorization(subjectName));
		}

		// Register this object as listener for transfer progress
		uc.addUrlCopyListener(this);

		// Perform the actually transfer
		uc.run ();
	}
}
