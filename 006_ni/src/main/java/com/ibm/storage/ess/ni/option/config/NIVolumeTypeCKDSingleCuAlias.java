package com.ibm.storage.ess.ni.option.config;

/**
 * CKD alias volume of a base in the same control unit.
 */
public class NIVolumeTypeCKDSingleCuAlias extends NIVolumeType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeTypeCKDSingleCuAlias Option = new NIVolumeTypeCKDSingleCuAlias();

    private NIVolumeTypeCKDSingleCuAlias()
    {
    }
}
