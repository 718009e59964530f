// Stand-in for com.ibm.cimom.CIMSlp, the binding of the native SLP service agent that advertises
// the CIM object manager: an in-memory registry of the registered service URLs; each call is
// printed on the console.
package com.ibm.cimom;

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
		System.out.println("CIMSlp: registered " + serviceURL + " (" + lang + ") " + attrs);
		return 0;
	}

	/**
	 * Removes the service URL in the given language; returns 0, or 1 when it was not registered.
	 */
	public int deregisterSlp(String lang, String serviceURL, int debug) {
		boolean known = registry.remove(lang + " " + serviceURL) != null;
		System.out.println("CIMSlp: deregistered " + serviceURL + " (" + lang + ")"
			+ (known ? "" : ": was not registered"));
		return known ? 0 : 1;
	}
}
