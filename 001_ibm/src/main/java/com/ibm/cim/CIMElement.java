package com.ibm.cim;

import java.io.Serializable;

/**
 * Base of the named CIM elements (classes, instances, properties, methods, parameters,
 * qualifiers and qualifier types). Elements are compared by name, ignoring case. Elements are
 * serializable because the repository stores classes and instances as serialized objects.
 */
public abstract class CIMElement implements Serializable {

    protected String name;

    public CIMElement() {
	name = null;
    }

    public CIMElement(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    /**
     * Returns the name the element was given, which for an instance is its class name.
     */
    public String getIdentifier() {
	return name;
    }

    /**
     * Names are compared ignoring case; two unnamed elements are equal, a named and an unnamed one
     * are not.
     */
    public boolean equals(Object o) {
	if (!(o instanceof CIMElement))
	    return false;
	String n1 = getName();
	String n2 = ((CIMElement) o).getName();
	if (n1 == null || n2 == null)
	    return n1 == n2;
	return n1.equalsIgnoreCase(n2);
    }

    /**
     * The name is lower-cased so that names equal ignoring case get the same hash, as equals
     * requires.
     */
    public int hashCode() {
	String n = getName();
	return (n == null) ? 0 : n.toLowerCase().hashCode();
    }

    public String toString() {
	return getName();
    }
}
