/*
 * Single NIESSState option for an ESS that is resuming; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is resuming.
 */
public class NIESSStateResuming extends NIESSState
{
    public static final NIESSStateResuming Option = new NIESSStateResuming();

    private NIESSStateResuming()
    {
    }
}
