/*
 * Holds a numeric return code together with its message text.
 */
package com.ibm.provider.ess.methods;

class retInfo
{
    long retCode;
    String retMsg;
    
    public retInfo(long rc, String msg)
    {
        retCode = rc;
        retMsg = msg;
    }
}
