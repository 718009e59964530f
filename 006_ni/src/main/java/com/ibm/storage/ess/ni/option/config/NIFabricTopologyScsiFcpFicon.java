package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI over fibre channel and FICON.
 */
public class NIFabricTopologyScsiFcpFicon extends NIFabricTopology
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIFabricTopologyScsiFcpFicon Option = new NIFabricTopologyScsiFcpFicon();

    private NIFabricTopologyScsiFcpFicon()
    {
    }
}
