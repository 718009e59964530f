/*
 * Single NIDataType option for 3380-format CKD volumes, reached through Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * CKD volume in 3380 format.
 */
public class NIDataType3380 extends NIDataType
{
    public static final NIDataType3380 Option = new NIDataType3380();

    private NIDataType3380()
    {
    }
}
