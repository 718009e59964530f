package com.ibm.storage.ess.ni.exception;

/**
 * A service request failed on the server. The reason code tells where the failure arose.
 */
public class NIServerException extends Exception
{
    private int reason;

    public NIServerException(int reason)
    {
        this(reason, null);
    }

    protected NIServerException(int reason, String detail)
    {
        // For example reason 5 with detail "x" gives "reason 5: x"; a null detail gives "reason
        // 5".
        super("reason " + reason + (detail == null ? "" : ": " + detail));
        this.reason = reason;
    }
}
