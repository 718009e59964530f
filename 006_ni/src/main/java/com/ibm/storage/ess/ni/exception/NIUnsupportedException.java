package com.ibm.storage.ess.ni.exception;

/**
 * The server or the storage unit does not offer the requested service.
 */
public class NIUnsupportedException extends Exception
{
    /**
     * Carries no message, no cause and no reason code.
     */
    public NIUnsupportedException()
    {
    }
}
