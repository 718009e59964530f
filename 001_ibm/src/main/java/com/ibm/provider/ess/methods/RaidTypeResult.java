/*
 * Pairs an error value with an NIRaidType payload, which getRaidType casts back from the
 * CommonResult data field.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMValue;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

class RaidTypeResult extends CommonResult
{
 
    public NIRaidType getRaidType()
    {
        return (NIRaidType)data;
    }
    
    public RaidTypeResult( CIMValue error, NIRaidType raidType )
    {
        super( error, raidType );
    }
 
}
