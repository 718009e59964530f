/*
 * Single NIRaidType option for RAID 5 arrays, reached through Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * RAID 5.
 */
public class NIRaidType5 extends NIRaidType
{
    public static final NIRaidType5 Option = new NIRaidType5();

    private NIRaidType5()
    {
    }
}
