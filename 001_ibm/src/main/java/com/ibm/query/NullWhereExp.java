package com.ibm.query;

import com.ibm.cim.CIMElement;

/**
 * Stands for a missing WHERE clause: every instance satisfies it.
 *
 */

class NullWhereExp extends QueryExp
{
   public NullWhereExp()
   {
   }

   public boolean apply(CIMElement ce)
   {
      return true;
   }

   public boolean apply(PropertyAccessor pa)
   {
      return true;
   }

   public String toString()
   {
      // Empty text, since no WHERE clause was written.
      return "";
   }
}
