/*
 * Single one-LSS out-of-sync query option; validate refuses it alongside NIXDCQueryOOSBox.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Query one LSS.
 */
public class NIXDCQueryOOSLss extends NIXDCQueryOOS
{
    public static final NIXDCQueryOOSLss Option = new NIXDCQueryOOSLss();

    private NIXDCQueryOOSLss()
    {
    }
}
