/*
 * Single NIFabricTopology option naming an unknown port topology; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Topology not known.
 */
public class NIFabricTopologyUnknown extends NIFabricTopology
{
    public static final NIFabricTopologyUnknown Option = new NIFabricTopologyUnknown();

    private NIFabricTopologyUnknown()
    {
    }
}
