/*
 * Single NIDataType option for 3390-format CKD volumes, reached through Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * CKD volume in 3390 format.
 */
public class NIDataType3390 extends NIDataType
{
    public static final NIDataType3390 Option = new NIDataType3390();

    private NIDataType3390()
    {
    }
}
