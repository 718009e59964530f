package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Addressing of the volumes of a volume group.
 */
public abstract class NIVolumeGroupType extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIVolumeGroupType()
    {
    }
}
