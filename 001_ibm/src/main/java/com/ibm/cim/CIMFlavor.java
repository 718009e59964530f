package com.ibm.cim;

import java.io.Serializable;

/**
 * A qualifier flavor. The numbers are 0 EnableOverride, 1 DisableOverride, 2 ToSubclass,
 * 3 Restricted and 4 Translatable; 0/1 and 2/3 are pairs of opposites. Flavors are compared by
 * number, since they also come back from serialized qualifier types.
 */
public class CIMFlavor implements Serializable {

    private static final int ENABLEOVERRIDE = 0;
    private static final int DISABLEOVERRIDE = 1;
    private static final int TOSUBCLASS = 2;
    private static final int RESTRICTED = 3;
    private static final int TRANSLATE = 4;

    /**
     * Indexed by flavor number, so the order must follow the constants 0 to 4.
     */
    private static final CIMFlavor[] flavors = {
	new CIMFlavor(ENABLEOVERRIDE), new CIMFlavor(DISABLEOVERRIDE), new CIMFlavor(TOSUBCLASS), new CIMFlavor(RESTRICTED),
	new CIMFlavor(TRANSLATE)
    };

    private int flavor;

    public CIMFlavor(int flavor) {
	if (flavor < ENABLEOVERRIDE || flavor > TRANSLATE)
	    throw new IllegalArgumentException("Invalid flavor " + flavor);
	this.flavor = flavor;
    }

    /**
     * Returns the shared object of the flavor number.
     */
    public static CIMFlavor getFlavor(int flavor) {
	if (flavor < ENABLEOVERRIDE || flavor > TRANSLATE)
	    throw new IllegalArgumentException("Invalid flavor " + flavor);
	return flavors[flavor];
    }

    public int getFlavor() {
	return flavor;
    }

    /**
     * Returns the name of the CIM-XML attribute that carries this flavor.
     */
    public String toXml() {
	// Both flavors of a pair give one attribute name, since in CIM-XML that attribute carries true
	// or false for the pair.
	switch (flavor) {
	case ENABLEOVERRIDE:
	case DISABLEOVERRIDE:
	    return "OVERRIDABLE";
	case TOSUBCLASS:
	case RESTRICTED:
	    return "TOSUBCLASS";
	// Only TRANSLATE reaches here, as the constructor refuses other numbers.
	default:
	    return "TRANSLATABLE";
	}
    }

    public boolean equals(Object o) {
	return (o instanceof CIMFlavor) && ((CIMFlavor) o).flavor == flavor;
    }

    public int hashCode() {
	return flavor;
    }
}
