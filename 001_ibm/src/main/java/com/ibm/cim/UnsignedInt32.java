package com.ibm.cim;

/**
 * A 32 bit unsigned integer (0 to 4294967295). CIMValue builds it from the text of a VALUE element
 * through the String constructor.
 */
public class UnsignedInt32 extends UnsignedInt {

    /**
     * The maximum value of an unsigned 32 bit integer.
     */
    public final static long MAX_VALUE = 4294967295L;

    /**
     * The minimum value of an unsigned 32 bit integer.
     */
    public final static long MIN_VALUE = 0;

    /**
     * @param a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the value is out of range
     */
    public UnsignedInt32(long a) {
	super(a, MAX_VALUE, 32);
    }

    /**
     * @param s decimal text of a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the text is not a number or out of range
     */
    public UnsignedInt32(String s) {
	// Parsed as a long, since values above 2147483647 do not fit an int; a negative number still
	// reaches the range check.
	this(Long.parseLong(s.trim()));
    }
}
