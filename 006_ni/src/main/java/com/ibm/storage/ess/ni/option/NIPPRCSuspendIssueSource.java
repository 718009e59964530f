package com.ibm.storage.ess.ni.option;

/**
 * Issue the suspend to the source.
 */
public class NIPPRCSuspendIssueSource extends NIPPRCSuspend
{
    /**
     * The sole instance; validate refuses it together with NIPPRCSuspendIssueTarget.
     */
    public static final NIPPRCSuspendIssueSource Option = new NIPPRCSuspendIssueSource();

    private NIPPRCSuspendIssueSource()
    {
    }
}
