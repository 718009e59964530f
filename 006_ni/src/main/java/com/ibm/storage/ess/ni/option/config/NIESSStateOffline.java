/*
 * Single NIESSState option for an offline ESS; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is offline.
 */
public class NIESSStateOffline extends NIESSState
{
    public static final NIESSStateOffline Option = new NIESSStateOffline();

    private NIESSStateOffline()
    {
    }
}
