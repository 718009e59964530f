package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Kind of a volume: base volume or alias.
 */
public abstract class NIVolumeType extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIVolumeType()
    {
    }
}
