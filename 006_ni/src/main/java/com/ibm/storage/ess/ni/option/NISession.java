package com.ibm.storage.ess.ni.option;

/**
 * Options of session management.
 */
public abstract class NISession extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NISession()
    {
    }
}
