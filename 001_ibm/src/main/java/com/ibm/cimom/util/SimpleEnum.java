package com.ibm.cimom.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An enumeration that results are added to before it is read.
 */
public class SimpleEnum implements Enumeration {

	private Vector elements = new Vector();
	private int next = 0;

	public SimpleEnum() {
	}

	public void addElement(Object o) {
		elements.addElement(o);
	}

	public boolean hasMoreElements() {
		return next < elements.size();
	}

	public Object nextElement() {
		if (next >= elements.size())
			throw new NoSuchElementException();
		return elements.elementAt(next++);
	}
}
