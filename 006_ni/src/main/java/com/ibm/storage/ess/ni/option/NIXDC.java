package com.ibm.storage.ess.ni.option;

/**
 * Options of extended distance copy (XDC) queries.
 */
public abstract class NIXDC extends NIOption
{
    /**
     * Abstract with a protected constructor; each value is a subclass singleton.
     */
    protected NIXDC()
    {
    }
}
