package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group of 520-byte block volumes, addressed by mask.
 */
public class NIVolumeGroupTypeSCSI520Mask extends NIVolumeGroupType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeGroupTypeSCSI520Mask Option = new NIVolumeGroupTypeSCSI520Mask();

    private NIVolumeGroupTypeSCSI520Mask()
    {
    }
}
