package com.ibm.storage.ess.ni.option;

/**
 * Open a session on an LSS.
 */
public class NISessionOpen extends NISession
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NISessionOpen Option = new NISessionOpen();

    private NISessionOpen()
    {
    }
}
