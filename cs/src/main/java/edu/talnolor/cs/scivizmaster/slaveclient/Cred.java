/*
 * Holds one Globus proxy credential read from a file path. loadCred must be called before
 * getSubject, because getSubject reads from the credential that loadCred stored.
 */
package edu.talnolor.cs.scivizmaster.slaveclient;

import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;

// This class provides functions to load the globus credential
public class Cred {
	
    private GlobusCredential	gcred;
    
    public void loadCred(String proxyPath) throws GlobusCredentialException {
    	
		this.gcred = new GlobusCredential(proxyPath);
    }
    
    public String getSubject() {
    		return this.gcred.getSubject();
    }
    
    public GlobusCredential getCred() {
    	return gcred;
    }
    
}
