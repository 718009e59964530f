package com.ibm.storage.ess.ni.option.config;

/**
 * CKD alias volume of a base in another control unit.
 */
public class NIVolumeTypeCKDCrossCUAlias extends NIVolumeType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeTypeCKDCrossCUAlias Option = new NIVolumeTypeCKDCrossCUAlias();

    private NIVolumeTypeCKDCrossCUAlias()
    {
    }
}
