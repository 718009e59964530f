package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block volume of 520-byte blocks, unprotected.
 */
public class NIDataTypeBlock520Unprotected extends NIDataType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIDataTypeBlock520Unprotected Option = new NIDataTypeBlock520Unprotected();

    private NIDataTypeBlock520Unprotected()
    {
    }
}
