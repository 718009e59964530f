package com.ibm.cim;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 64 bit signed integers (-9,223,372,036,854,775,808 to 9,223,372,036,854,775,807) and unsigned integers
 * (0 to 18,446,744,073,709,551,615) cannot be represented by the Java primitive data types. Similarly a String
 * object would also not allow sorting and logical operations like (<,>,==,-,+,...). This class represents a 64 bit
 * unsigned integer.
 *
 */
public class UnsignedInt64 extends Number implements Serializable
{

    //****************************************************
    // Definitions, data members, and constructors
    //****************************************************

    /**
     * The maximum value possible for an unsigned 64 bit integer.
     */
    public final static BigInteger MAX_VALUE = new BigInteger("18446744073709551615");


    /**
     * The minimum value possible a 64 bit unsigned integer=0.
     */
    public final static BigInteger MIN_VALUE = new BigInteger("0");

    /**
     * Kept between MIN_VALUE and MAX_VALUE by both constructors, which throw before the object can
     * be used when the value is out of range.
     */
    private BigInteger value;


    /**
     * Constructor for UnsignedInt64 using a BigInteger as parameter.
     *
     * @param i value initialized with input BigInteger
     *
     * @throws NumberFormatException if the value is out of the unsigned 64 bit range.
     */
    public UnsignedInt64(BigInteger i)
    {
        // Rebuilds the value from its two's-complement bytes, which yields an equal BigInteger, so
        // the range check below sees the same number as i. A null i throws NullPointerException.
        // For example, 2^64 (18446744073709551616) is one more than MAX_VALUE and is rejected.
        value = new BigInteger(i.toByteArray());

        // check for in range
        if ((this.compareTo(MIN_VALUE) >= 0) && (this.compareTo(MAX_VALUE) <= 0))
            return;

        throw new NumberFormatException("Not an unsigned 64 bit integer");
    }

    /**
     * Constructor for UnsignedInt64 using a decimal string.
     *
     * @param s Decimal representation of number to be stored as an unsigned 64 bit integer.
     *
     * @throws NumberFormatException if you try to initialize it with a value out of range or if the string is not a
     * number.
     */
    public UnsignedInt64(String s)
        throws NumberFormatException
    {
        // Parses signed decimal text; a leading "-" is accepted here and caught by the range
        // check, so "-1" throws. Text that is empty, null or not a number throws before any range
        // check.
        value = new BigInteger(s);

        // check for in range
        if ((this.compareTo(MIN_VALUE) >= 0) && (this.compareTo(MAX_VALUE) <= 0))
        {
            // keep only the low 64 bits
            value = value.and(new BigInteger("ffffffffffffffff", 16));
            // Once the range check has passed, the value already fits in 64 bits, so the mask
            // above leaves it unchanged.
            return;
        }

        throw new NumberFormatException("Not an unsigned 64 bit integer");
    }

    //****************************************************
    // Conversion methods
    //****************************************************

    public BigInteger abs()
    {
        // The value is never negative, so this returns a value equal to the stored one.
        return value.abs();
    }

    public BigInteger add(BigInteger i)
    {
        // Returns a plain BigInteger with no range check, so a sum past MAX_VALUE is not rejected;
        // this object is left unchanged.
        return value.add(i);
    }

    public BigInteger and(BigInteger i)
    {
        return value.and(i);
    }


    public int compareTo(BigInteger r)
    {
        return value.compareTo(r);
    }

    /**
     * Compares the stored value with the given object.
     *
     * @param o the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than
     *         the specified object.
     * @throws NullPointerException
     * @throws ClassCastException
     */
    public int compareTo(Object o)
    {
        // Delegates to BigInteger, so o must be a BigInteger; passing another UnsignedInt64 throws
        // ClassCastException.
        return (((Comparable) value).compareTo(o));
    }

    public double doubleValue()
    {
        return value.doubleValue();
    }

    public boolean equals(Object o)
    {
        // Equal only to another UnsignedInt64, never to a BigInteger of the same value, while
        // compareTo(BigInteger) can report zero for it.
        if (o instanceof UnsignedInt64)
            return value.equals(((UnsignedInt64) o).value);
        else
            return false;
    }

    public float floatValue()
    {
        return value.floatValue();
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    /**
     * Keeps only the low 32 bits, so large values wrap and can come out negative.
     */
    public int intValue()
    {
        return value.intValue();
    }

    public long longValue()
    {
        // Keeps only the low 64 bits, so values above Long.MAX_VALUE come out negative; for
        // example MAX_VALUE gives -1.
        return value.longValue();
    }

    public BigInteger max(BigInteger val)
    {
        return value.max(val);
    }

    public BigInteger min(BigInteger val)
    {
        return value.min(val);
    }

    /**
     * Returns a byte array representing the unsigned value
     *
     * @return byte array
     */
    public byte[] toByteArray()
    {
        // Signed two's-complement bytes, so values of 2^63 and above have a leading zero byte,
        // giving 9 bytes.
        return value.toByteArray();
    }

    /**
     * Returns a decimal string representing the unsigned value
     *
     * @return String
     */
    public String toString()
    {
        return value.toString();
    }

    /**
     * Returns a plain BigInteger with no range check; a negative val stays negative and is not
     * turned into an UnsignedInt64.
     */
    public static BigInteger valueOf(long val)
    {
        return BigInteger.valueOf(val);
    }

}
