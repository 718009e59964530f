package com.ibm.storage.ess.ni.exception;

/**
 * The copy services engine failed a request.
 */
public class NICopyServicesServerException extends NIServerException
{
    /**
     * No detail text: reason 3 gives the message "reason 3".
     */
    public NICopyServicesServerException(int reason)
    {
        super(reason);
    }
}
