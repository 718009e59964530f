package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI over fibre channel, point to point or switched fabric.
 */
public class NIFabricTopologyScsiFcp extends NIFabricTopology
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIFabricTopologyScsiFcp Option = new NIFabricTopologyScsiFcp();

    private NIFabricTopologyScsiFcp()
    {
    }
}
