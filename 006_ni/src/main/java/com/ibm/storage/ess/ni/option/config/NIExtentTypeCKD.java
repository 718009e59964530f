/*
 * Single NIExtentType option for CKD extents; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * CKD extents.
 */
public class NIExtentTypeCKD extends NIExtentType
{
    public static final NIExtentTypeCKD Option = new NIExtentTypeCKD();

    private NIExtentTypeCKD()
    {
    }
}
