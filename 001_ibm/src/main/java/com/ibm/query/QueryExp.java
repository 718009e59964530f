package com.ibm.query;

import com.ibm.cim.CIMElement;

/**
 * Base of the WHERE clause expressions: a condition that an instance
 * satisfies or not.
 *
 */

public abstract class QueryExp
{
   /**
    * The base class never reads or sets this; it is left to subclasses.
    */
   protected int type;

   public abstract boolean apply(CIMElement ce);

   public abstract boolean apply(PropertyAccessor pa);
}
