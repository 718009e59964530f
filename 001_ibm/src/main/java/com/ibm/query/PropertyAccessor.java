package com.ibm.query;

import com.ibm.cim.CIMException;

/**
 * Gives the value of a named property to the query expressions, for
 * objects other than CIM elements.
 *
 */

public interface PropertyAccessor
{
   /**
    * A failure here reaches the caller applying the query as CIMException.
    */
   public ValueExp getValue(String attr) throws CIMException;
}
