package com.ibm.storage.ess.ni.exception;

/**
 * The user is not allowed the request.
 */
public class NIUnauthorizedServerException extends NIServerException
{
    /**
     * Carries just the reason code; the message is "reason N".
     */
    public NIUnauthorizedServerException(int reason)
    {
        super(reason);
    }
}
