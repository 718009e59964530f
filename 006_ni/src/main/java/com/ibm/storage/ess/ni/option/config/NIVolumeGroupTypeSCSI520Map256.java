package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group of 520-byte block volumes, addressed by a map of 256 LUNs.
 */
public class NIVolumeGroupTypeSCSI520Map256 extends NIVolumeGroupType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeGroupTypeSCSI520Map256 Option = new NIVolumeGroupTypeSCSI520Map256();

    private NIVolumeGroupTypeSCSI520Map256()
    {
    }
}
