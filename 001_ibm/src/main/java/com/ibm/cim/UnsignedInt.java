package com.ibm.cim;

import java.io.Serializable;

/**
 * The common part of UnsignedInt8, UnsignedInt16 and UnsignedInt32. Java has no unsigned primitive
 * of these sizes, so the value is held in a long; each subclass checks its own range.
 */
public abstract class UnsignedInt extends Number implements Serializable, Comparable {

    private long value;

    /**
     * @throws NumberFormatException if a is not from 0 to max
     */
    UnsignedInt(long a, long max, int bits) {
	// Each subclass passes its own maximum; bits serves only the message.
	if (a < 0 || a > max)
	    throw new NumberFormatException("Not an unsigned " + bits + " bit integer: " + a);
	value = a;
    }

    public byte byteValue() {
	return (byte) value;
    }

    public short shortValue() {
	return (short) value;
    }

    /**
     * The narrowing casts keep the low bits, so an UnsignedInt32 of 4294967295 gives an intValue
     * of -1.
     */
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

    /**
     * Compares with any Number through longValue, so a Double 1.5 counts as 1; an object that is
     * not a Number throws ClassCastException.
     */
    public int compareTo(Object o) {
	long other = ((Number) o).longValue();
	return (value < other) ? -1 : ((value == other) ? 0 : 1);
    }

    /**
     * Equal only within one subclass: UnsignedInt8 5 and UnsignedInt16 5 differ, though compareTo
     * gives 0.
     */
    public boolean equals(Object o) {
	return (o != null) && (o.getClass() == getClass()) && (((UnsignedInt) o).value == value);
    }

    public int hashCode() {
	return (int) value;
    }

    public String toString() {
	return String.valueOf(value);
    }
}
