/*
 * Single box-scope out-of-sync query option; validate refuses it alongside NIXDCQueryOOSLss.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Query the whole box.
 */
public class NIXDCQueryOOSBox extends NIXDCQueryOOS
{
    public static final NIXDCQueryOOSBox Option = new NIXDCQueryOOSBox();

    private NIXDCQueryOOSBox()
    {
    }
}
