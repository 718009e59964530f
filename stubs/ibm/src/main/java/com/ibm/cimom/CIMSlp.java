// Stand-in for com.ibm.cimom.CIMSlp, the binding of the native SLP service agent that advertises
// the CIM object manager: an in-memory registry of the registered service URLs.
package com.ibm.cimom;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registers and deregisters service URLs with their attributes in a registry held by the process.
 */
public class CIMSlp {

	private static Hashtable registry = new Hashtable();

	public CIMSlp() {
	}

	/**
	 * The agent is always there.
	 */
	public boolean isLoaded() {
		return true;
	}

	/**
	 * Registers the service URL in the given language with its attributes; returns 0.
	 */
	public int registerSlp(String lang, String serviceURL, String attrs, int debug) {
		registry.put(lang + " " + serviceURL, attrs == null ? "" : attrs);
		if (debug != 0)
			System.out.println("SLP register " + lang + " " + serviceURL + " " + attrs);
		return 0;
	}

	/**
	 * Removes the service URL in the given language; returns 0, or 1 when it was not registered.
	 */
	public int deregisterSlp(String lang, String serviceURL, int debug) {
		if (debug != 0)
			System.out.println("SLP deregister " + lang + " " + serviceURL);
		return registry.remove(lang + " " + serviceURL) == null ? 1 : 0;
	}

	/**
	 * The service URLs registered now, each as "lang url".
	 */
	public static Enumeration getRegistered() {
		return registry.keys();
	}
}
