package com.ibm.storage.ess.ni.option.config;

/**
 * The ESS is being quiesced by force.
 */
public class NIESSStateForcedQuiescing extends NIESSState
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIESSStateForcedQuiescing Option = new NIESSStateForcedQuiescing();

    private NIESSStateForcedQuiescing()
    {
    }
}
