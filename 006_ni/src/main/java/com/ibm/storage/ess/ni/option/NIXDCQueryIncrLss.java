/*
 * Single one-LSS increment query option; validate refuses it alongside NIXDCQueryIncrBox.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Query one LSS.
 */
public class NIXDCQueryIncrLss extends NIXDCQueryIncr
{
    public static final NIXDCQueryIncrLss Option = new NIXDCQueryIncrLss();

    private NIXDCQueryIncrLss()
    {
    }
}
