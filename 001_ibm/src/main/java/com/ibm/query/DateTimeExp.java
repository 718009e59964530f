package com.ibm.query;

import com.ibm.cim.CIMDateTime;

/**
 * Represents a datetime value in a query.
 *
 */

class DateTimeExp extends ValueExp
{
   CIMDateTime value;

   public DateTimeExp(CIMDateTime value)
   {
      this.value = value;
   }

   public CIMDateTime getValue()
   {
      return value;
   }

   public String toString()
   {
      // Throws NullPointerException when built with a null value.
      return value.toString();
   }
}
