/*
 * Single NIESSState option for an ESS being quiesced; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is quiescing.
 */
public class NIESSStateQuiescing extends NIESSState
{
    public static final NIESSStateQuiescing Option = new NIESSStateQuiescing();

    private NIESSStateQuiescing()
    {
    }
}
