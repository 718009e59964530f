package com.ibm.storage.ess.ni.exception;

/**
 * The server, or the storage unit behind it, cannot be reached.
 */
public class NIUnavailableServerException extends NIServerException
{
    /**
     * Only a reason code; no detail is added to the message.
     */
    public NIUnavailableServerException(int reason)
    {
        super(reason);
    }
}
