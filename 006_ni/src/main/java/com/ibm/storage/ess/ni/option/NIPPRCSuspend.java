package com.ibm.storage.ess.ni.option;

/**
 * Options of a PPRC pair suspend.
 */
public abstract class NIPPRCSuspend extends NIOption
{
    protected NIPPRCSuspend()
    {
    }

    /**
     * Refuses issuing to both the source and the target.
     */
    public static boolean validate(NIPPRCSuspend[] options)
    {
        // NIPPRCSuspendUnconditional appears in no row, so no conflict rule here covers it.
        return checkOptions(options, new Class[][] {
            { NIPPRCSuspendIssueSource.class, NIPPRCSuspendIssueTarget.class } });
    }
}
