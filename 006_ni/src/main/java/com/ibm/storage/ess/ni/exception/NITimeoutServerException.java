package com.ibm.storage.ess.ni.exception;

/**
 * The server got no answer in time.
 */
public class NITimeoutServerException extends NIServerException
{
    /**
     * The message holds only the reason code, no detail text.
     */
    public NITimeoutServerException(int reason)
    {
        super(reason);
    }
}
