package com.ibm.storage.ess.ni.option;

/**
 * Close a session on an LSS.
 */
public class NISessionClose extends NISession
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NISessionClose Option = new NISessionClose();

    private NISessionClose()
    {
    }
}
