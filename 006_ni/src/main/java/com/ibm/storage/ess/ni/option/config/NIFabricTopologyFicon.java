/*
 * Single NIFabricTopology option for a FICON port; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * FICON.
 */
public class NIFabricTopologyFicon extends NIFabricTopology
{
    public static final NIFabricTopologyFicon Option = new NIFabricTopologyFicon();

    private NIFabricTopologyFicon()
    {
    }
}
