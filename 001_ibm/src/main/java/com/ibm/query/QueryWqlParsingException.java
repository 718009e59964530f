package com.ibm.query;

import com.ibm.cim.CIMException;

/**
 * Thrown when a query does not follow the WQL grammar; it carries
 * CIM_ERR_INVALID_QUERY.
 *
 */

public class QueryWqlParsingException extends CIMException
{
   public QueryWqlParsingException(String reason)
   {
      // The code is always CIM_ERR_INVALID_QUERY; only the reason text varies.
      super(CIM_ERR_INVALID_QUERY, reason);
   }
}
