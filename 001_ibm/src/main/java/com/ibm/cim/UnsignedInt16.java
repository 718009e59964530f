package com.ibm.cim;

/**
 * A 16 bit unsigned integer (0 to 65535). CIMValue builds it from the text of a VALUE element
 * through the String constructor.
 */
public class UnsignedInt16 extends UnsignedInt {

    /**
     * The maximum value of an unsigned 16 bit integer.
     */
    public final static int MAX_VALUE = 65535;

    /**
     * The minimum value of an unsigned 16 bit integer.
     */
    public final static int MIN_VALUE = 0;

    /**
     * @param a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the value is out of range
     */
    public UnsignedInt16(int a) {
	super(a, MAX_VALUE, 16);
    }

    /**
     * @param s decimal text of a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the text is not a number or out of range
     */
    public UnsignedInt16(String s) {
	// Blanks around the number are dropped; text past int range fails in parseInt, and text above
	// 65535 fails the range check.
	this(Integer.parseInt(s.trim()));
    }
}
