package com.ibm.storage.ess.ni.option.config;

/**
 * Quiescing the ESS met an error.
 */
public class NIESSStateQuiescingException extends NIESSState
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIESSStateQuiescingException Option = new NIESSStateQuiescingException();

    private NIESSStateQuiescingException()
    {
    }
}
