/*
 * Single NIExtentType option for fixed block extents; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block extents.
 */
public class NIExtentTypeFB extends NIExtentType
{
    public static final NIExtentTypeFB Option = new NIExtentTypeFB();

    private NIExtentTypeFB()
    {
    }
}
