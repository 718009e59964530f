/*
 * Matches when either joined expression matches; the right side is evaluated only if the left side
 * fails.
 */
package com.ibm.query;

import com.ibm.cim.CIMElement;

/**
 * Represents the disjunction of two query expressions.
 *
 */

class OrQueryExp extends QueryExp
{
   QueryExp lexp;
   QueryExp rexp;

   public OrQueryExp(QueryExp lexp, QueryExp rexp)
   {
      this.lexp = lexp;
      this.rexp = rexp;
   }

   public boolean apply(CIMElement ce)
   {
      return lexp.apply(ce) || rexp.apply(ce);
   }

   public boolean apply(PropertyAccessor pa)
   {
      return lexp.apply(pa) || rexp.apply(pa);
   }

   public String toString()
   {
      // Wrapping in parentheses keeps mixed OR and AND nesting unambiguous when printed.
      return "(" + lexp + " OR " + rexp + ")";
   }
}
