package com.ibm.storage.ess.ni.option;

/**
 * Issue the termination to the target.
 */
public class NIPPRCTerminateIssueTarget extends NIPPRCTerminate
{
    /**
     * The sole instance; validate refuses it together with NIPPRCTerminateIssueSource.
     */
    public static final NIPPRCTerminateIssueTarget Option = new NIPPRCTerminateIssueTarget();

    private NIPPRCTerminateIssueTarget()
    {
    }
}
