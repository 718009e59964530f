package com.ibm.query;

/**
 * Represents a boolean value in a query.
 *
 */

class BooleanValue extends ValueExp
{
   boolean value;

   public BooleanValue(boolean value)
   {
      this.value = value;
   }

   public boolean getValue()
   {
      return value;
   }

   public String toString()
   {
      // Upper case, like the AND, OR and NOT keywords in printed expressions.
      return value ? "TRUE" : "FALSE";
   }
}
