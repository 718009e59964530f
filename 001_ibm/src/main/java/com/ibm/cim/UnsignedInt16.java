package com.ibm.cim;

import java.io.Serializable;

/**
 * A 16 bit unsigned integer (0 to 65535). Java has no unsigned primitive of this size, so the
 * value is held in a wider signed type. CIMValue builds it from the text of a VALUE element
 * through the String constructor.
 */
public class UnsignedInt16 extends Number implements Serializable, Comparable {

    /**
     * The maximum value of an unsigned 16 bit integer.
     */
    public final static int MAX_VALUE = 65535;

    /**
     * The minimum value of an unsigned 16 bit integer.
     */
    public final static int MIN_VALUE = 0;

    private int value;

    /**
     * @param a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the value is out of range
     */
    public UnsignedInt16(int a) {
	if (a < MIN_VALUE || a > MAX_VALUE)
	    throw new NumberFormatException("Not an unsigned 16 bit integer: " + a);
	value = a;
    }

    /**
     * @param s decimal text of a value from MIN_VALUE to MAX_VALUE
     * @throws NumberFormatException if the text is not a number or out of range
     */
    public UnsignedInt16(String s) {
	this(Integer.parseInt(s.trim()));
    }

    public byte byteValue() {
	return (byte) value;
    }

    public short shortValue() {
	return (short) value;
    }

    public int intValue() {
	return (int) value;
    }

    public long longValue() {
	return value;
    }

    public float floatValue() {
	return value;
    }

    public double doubleValue() {
	return value;
    }

    public int compareTo(Object o) {
	long other = ((Number) o).longValue();
	return (value < other) ? -1 : ((value == other) ? 0 : 1);
    }

    public boolean equals(Object o) {
	return (o instanceof UnsignedInt16) && (((UnsignedInt16) o).value == value);
    }

    public int hashCode() {
	return (int) value;
    }

    public String toString() {
	return String.valueOf(value);
    }
}
