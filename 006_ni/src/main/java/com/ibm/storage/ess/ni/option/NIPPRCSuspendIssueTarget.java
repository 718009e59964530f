package com.ibm.storage.ess.ni.option;

/**
 * Issue the suspend to the target.
 */
public class NIPPRCSuspendIssueTarget extends NIPPRCSuspend
{
    /**
     * The sole instance; validate refuses it together with NIPPRCSuspendIssueSource.
     */
    public static final NIPPRCSuspendIssueTarget Option = new NIPPRCSuspendIssueTarget();

    private NIPPRCSuspendIssueTarget()
    {
    }
}
