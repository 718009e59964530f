package com.ibm.query;

import com.ibm.cim.UnsignedInt64;

import java.math.BigInteger;

/**
 * Represents a numeric value in a query. Values of unsigned 64 bit
 * properties are kept whole as big values.
 *
 */

class NumericValue extends ValueExp
{
   long value;
   BigInteger big;

   public NumericValue(long value)
   {
      this.value = value;
   }

   public NumericValue(UnsignedInt64 value)
   {
      // Read through the decimal text so the whole unsigned range is kept; the long wraps above
      // Long.MAX_VALUE, e.g. 2^64-1 gives -1.
      this.big = new BigInteger(value.toString());
      this.value = big.longValue();
   }

   public boolean isBigValue()
   {
      return big != null;
   }

   public BigInteger bigValue()
   {
      // Long values are widened here, so callers can always compare as BigInteger.
      return big != null ? big : BigInteger.valueOf(value);
   }

   public long longValue()
   {
      return value;
   }

   public String toString()
   {
      return big != null ? big.toString() : Long.toString(value);
   }
}
