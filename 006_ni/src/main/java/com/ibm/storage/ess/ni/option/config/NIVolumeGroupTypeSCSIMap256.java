package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group of 512-byte block volumes, addressed by a map of 256 LUNs.
 */
public class NIVolumeGroupTypeSCSIMap256 extends NIVolumeGroupType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeGroupTypeSCSIMap256 Option = new NIVolumeGroupTypeSCSIMap256();

    private NIVolumeGroupTypeSCSIMap256()
    {
    }
}
