package com.ibm.cimom.datastore;

import com.ibm.cim.CIMInstance;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The record of the instances of one class in the instance store, keyed by instance path. It is
 * serialized to one file per class.
 */
public class DataStoreInstance implements Serializable {

	/**
	 * Changing this value makes instance files already stored unreadable by deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String className;

	/**
	 * This is a Hashtable, so a null path or a null instance throws NullPointerException.
	 */
	private Hashtable instances = new Hashtable();

	public DataStoreInstance(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * @return the paths of all instances
	 */
	public Enumeration getAllInstanceIDs() {
		// The paths come in no set order.
		return instances.keys();
	}

	/**
	 * @return the instance of the path, or null
	 */
	public CIMInstance getInstance(String instanceID) {
		return (CIMInstance) instances.get(instanceID);
	}

	/**
	 * Adds the instance, or replaces the one of the same path.
	 */
	public void addInstance(String instanceID, CIMInstance instance) {
		instances.put(instanceID, instance);
	}

	public void removeInstance(String instanceID) {
		// A path that is not present is ignored.
		instances.remove(instanceID);
	}
}
