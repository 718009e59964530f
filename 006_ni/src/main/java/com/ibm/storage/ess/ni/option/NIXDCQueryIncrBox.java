/*
 * Single box-scope increment query option; validate refuses it alongside NIXDCQueryIncrLss.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Query the whole box.
 */
public class NIXDCQueryIncrBox extends NIXDCQueryIncr
{
    public static final NIXDCQueryIncrBox Option = new NIXDCQueryIncrBox();

    private NIXDCQueryIncrBox()
    {
    }
}
