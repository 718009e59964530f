/*
 * Inverts the result of one wrapped query expression for both kinds of input, and prints it
 * wrapped in parentheses with NOT.
 */
package com.ibm.query;

import com.ibm.cim.CIMElement;

/**
 * Represents the negation of a query expression.
 *
 */

class NotQueryExp extends QueryExp
{
   QueryExp exp;

   public NotQueryExp(QueryExp exp)
   {
      this.exp = exp;
   }

   public boolean apply(CIMElement ce)
   {
      return !exp.apply(ce);
   }

   public boolean apply(PropertyAccessor pa)
   {
      return !exp.apply(pa);
   }

   public String toString()
   {
      return "(NOT " + exp + ")";
   }
}
