/*
 * Single NIRaidType option for RAID 10 arrays, reached through Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * RAID 10.
 */
public class NIRaidType10 extends NIRaidType
{
    public static final NIRaidType10 Option = new NIRaidType10();

    private NIRaidType10()
    {
    }
}
