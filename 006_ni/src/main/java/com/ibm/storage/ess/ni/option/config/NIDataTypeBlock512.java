package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block volume of 512-byte blocks.
 */
public class NIDataTypeBlock512 extends NIDataType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIDataTypeBlock512 Option = new NIDataTypeBlock512();

    private NIDataTypeBlock512()
    {
    }
}
