/*
 * Single NIFabricTopology option for a fibre channel arbitrated loop port; the private constructor
 * makes Option its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fibre channel arbitrated loop.
 */
public class NIFabricTopologyFCArbitratedLoop extends NIFabricTopology
{
    public static final NIFabricTopologyFCArbitratedLoop Option = new NIFabricTopologyFCArbitratedLoop();

    private NIFabricTopologyFCArbitratedLoop()
    {
    }
}
