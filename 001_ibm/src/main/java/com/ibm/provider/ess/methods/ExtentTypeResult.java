/*
 * Narrows CommonResult to an extent type; getExtentType casts the stored data back to
 * NIExtentType.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMValue;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

class ExtentTypeResult extends CommonResult {

  public NIExtentType getExtentType() {
    return (NIExtentType)data;
  }

  public ExtentTypeResult(CIMValue cimError, NIExtentType data) {
        super(cimError, data);
  }

}
