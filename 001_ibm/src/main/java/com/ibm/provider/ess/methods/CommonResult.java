/*
 * Pairs a CIM error value with result data; isSuccessful reports success exactly when no error is
 * set.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMValue;

class CommonResult {
  protected CIMValue cimError;
  protected Object data;

  protected boolean isSuccessful() {
    return (cimError == null);
  }

  public CIMValue getError() {
    return cimError;
  }

  public Object getResult() {
    return data;
  }

  public CommonResult(CIMValue error, Object data) {
    this.cimError = error;
    this.data = data;
  }

}
