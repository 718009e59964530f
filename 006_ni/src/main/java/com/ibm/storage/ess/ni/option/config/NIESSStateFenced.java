/*
 * Single NIESSState option for a fenced ESS; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is fenced.
 */
public class NIESSStateFenced extends NIESSState
{
    public static final NIESSStateFenced Option = new NIESSStateFenced();

    private NIESSStateFenced()
    {
    }
}
