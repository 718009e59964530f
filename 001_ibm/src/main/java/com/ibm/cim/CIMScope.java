package com.ibm.cim;

import java.io.Serializable;

/**
 * A qualifier scope: 0 schema, 1 class, 2 association, 3 indication, 4 property, 5 reference,
 * 6 method, 7 parameter, 8 instance, 9 any. Scopes are compared by number.
 */
public class CIMScope implements Serializable {

    private static final int ANY = 9;

    /**
     * One shared object per number, indexed by scope and filled in the static block below.
     */
    private static final CIMScope[] scopes = new CIMScope[ANY + 1];

    static {
	for (int i = 0; i < scopes.length; i++)
	    scopes[i] = new CIMScope(i);
    }

    private int scope;

    public CIMScope(int scope) {
	if (scope < 0 || scope > ANY)
	    throw new IllegalArgumentException("Invalid scope " + scope);
	this.scope = scope;
    }

    /**
     * Returns the shared object of the scope number.
     */
    public static CIMScope getScope(int scope) {
	if (scope < 0 || scope > ANY)
	    throw new IllegalArgumentException("Invalid scope " + scope);
	return scopes[scope];
    }

    public int getScope() {
	return scope;
    }

    /**
     * Compared by number, so deserialized scopes equal the shared ones.
     */
    public boolean equals(Object o) {
	return (o instanceof CIMScope) && ((CIMScope) o).scope == scope;
    }

    public int hashCode() {
	return scope;
    }
}
