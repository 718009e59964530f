package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Kind of the extents of a rank or extent pool.
 */
public abstract class NIExtentType extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIExtentType()
    {
    }
}
