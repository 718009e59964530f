package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Kind of the devices of an LSS.
 */
public abstract class NIDeviceType extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIDeviceType()
    {
    }
}
