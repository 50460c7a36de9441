/*
 * Defines the namespace and the qualified names for the master service's resource properties, its
 * properties document and its resource reference.
 */
package edu.talnolor.cs.scivizmaster.impl;

import javax.xml.namespace.QName;

/**
 * This interface contains all constants that we need inside our services
 * 
 */
public interface SciVizMasterConstants {

	/**
	 * QName equality compares namespace and local part, so changing this string changes every name
	 * below.
	 */
	public static final String NS = "http://www.cs.talnolor.edu/namespaces/SciVizMasterService";

	// Resource Properties

	public static final QName RP_CURR = new QName(NS, "curr");

	public static final QName RP_WORK = new QName(NS, "work");
	
	/**
	 * The local part is "idata", not the constant's name.
	 */
	public static final QName RP_ITER = new QName(NS, "idata");

	public static final QName RP_GFTP = new QName(NS, "gftpServer");

	public static final QName RESOURCE_PROPERTIES = new QName(NS, "SciVizMasterResourceProperties");

	public static final QName RESOURCE_REFERENCE = new QName(NS, "SciVizMasterResourceReference");

}
