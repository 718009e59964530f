package com.ibm.storage.ess.ni.option;

/**
 * Issue the termination to the source.
 */
public class NIPPRCTerminateIssueSource extends NIPPRCTerminate
{
    /**
     * The sole instance; validate refuses it together with NIPPRCTerminateIssueTarget.
     */
    public static final NIPPRCTerminateIssueSource Option = new NIPPRCTerminateIssueSource();

    private NIPPRCTerminateIssueSource()
    {
    }
}
