package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block volume of 520-byte blocks, protected.
 */
public class NIDataTypeBlock520Protected extends NIDataType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIDataTypeBlock520Protected Option = new NIDataTypeBlock520Protected();

    private NIDataTypeBlock520Protected()
    {
    }
}
