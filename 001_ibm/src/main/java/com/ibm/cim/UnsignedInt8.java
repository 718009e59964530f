package com.ibm.cim;

/**
 * A 8 bit unsigned integer (0 to 255). CIMValue builds it from the text of a VALUE element
 * through the String constructor.
 */
public class UnsignedInt8 extends UnsignedInt {

    /**
     * The maximum value of an unsigned 8 bit integer.
     */
    public final static short MAX_VALUE = 255;

    /**
     * The minimum value of an unsigned 8 bit integer.
     */
    public final static short MIN_VALUE = 0;

    /**
     * @param a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the value is out of range
     */
    public UnsignedInt8(short a) {
	super(a, MAX_VALUE, 8);
    }

    /**
     * @param s decimal text of a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the text is not a number or out of range
     */
    public UnsignedInt8(String s) {
	// parseShort takes -32768 to 32767, so "300" passes it and is then refused by the range check.
	this(Short.parseShort(s.trim()));
    }
}
