/*
 * Single NIESSState option for an online ESS; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is online.
 */
public class NIESSStateOnline extends NIESSState
{
    public static final NIESSStateOnline Option = new NIESSStateOnline();

    private NIESSStateOnline()
    {
    }
}
