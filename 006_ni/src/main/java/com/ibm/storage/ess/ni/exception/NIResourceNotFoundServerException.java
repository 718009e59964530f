/*
 * Reports that a named resource does not exist, keeping its identifier both as an object for
 * callers and as text in the exception message.
 */
package com.ibm.storage.ess.ni.exception;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A resource named in a request does not exist.
 */
public class NIResourceNotFoundServerException extends NIServerException
{
    private NIResourceID resourceID;

    public NIResourceNotFoundServerException(int reason, NIResourceID resourceID)
    {
        // The identifier's text becomes the message detail; with reason 5 and a null identifier,
        // String.valueOf yields "null", so the message reads "reason 5: null".
        super(reason, String.valueOf(resourceID));
        this.resourceID = resourceID;
    }

    public NIResourceID getResourceID()
    {
        return resourceID;
    }
}
