package com.ibm.query;

/**
 * Represents the NULL literal in a query.
 *
 */

class NullValueExp extends ValueExp
{
   public NullValueExp()
   {
   }

   /**
    * Printed as the NULL keyword; this expression holds no value.
    */
   public String toString()
   {
      return "NULL";
   }
}
