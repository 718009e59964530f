package com.ibm.cimom.datastore;

import com.ibm.cim.CIMClass;

import java.io.Serializable;
import java.util.Vector;

/**
 * The record of one class in the class store: the class and the names of its direct subclasses.
 * It is serialized to one file per class.
 */
public class DataStoreClass implements Serializable {

	/**
	 * Changing this value makes class records already stored in files unreadable by
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	/** The class name, also the name of the record's file. */
	public String ClassID;

	public CIMClass cimClass;

	private Vector children = new Vector();

	public DataStoreClass(CIMClass cimClass) {
		this.cimClass = cimClass;
		this.ClassID = cimClass.getName();
	}

	/**
	 * Records a direct subclass (once).
	 */
	public void addChild(String className) {
		// Names compare exactly, case included, so a repeated name is ignored.
		if (!children.contains(className))
			children.addElement(className);
	}

	/**
	 * @return true when the subclass was recorded and is now removed
	 */
	public boolean remChild(String className) {
		return children.removeElement(className);
	}

	/**
	 * @return the names of the direct subclasses
	 */
	public Vector getChildren() {
		// This is the live list, so changes made by the caller change the record.
		return children;
	}
}
