/*
 * Typed view of a CommonResult whose payload is a list of resources.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMValue;

import java.util.List;

class QueryResult extends CommonResult
{
  public QueryResult( CIMValue error, List resources )
  {
    super( error, resources );
  }

  public List getResourceList()
  {
    return (List)data;
  }
}
