package com.ibm.query;

/**
 * Represents a string value in a query.
 *
 */

class StringValueExp extends ValueExp
{
   String value;

   public StringValueExp(String value)
   {
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   public String toString()
   {
      // Display form only: the value abc prints as "abc".
      return "\"" + value + "\"";
   }
}
