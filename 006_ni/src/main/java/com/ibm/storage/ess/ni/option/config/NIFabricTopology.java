package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * Topology of a fibre channel port.
 */
public abstract class NIFabricTopology extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIFabricTopology()
    {
    }
}
