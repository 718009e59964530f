package com.ibm.storage.ess.ni.option;

/**
 * Options of a PPRC pair termination.
 */
public abstract class NIPPRCTerminate extends NIOption
{
    protected NIPPRCTerminate()
    {
    }

    /**
     * Refuses issuing to both the source and the target.
     */
    public static boolean validate(NIPPRCTerminate[] options)
    {
        // NIPPRCTerminateUnconditional appears in no row, so no conflict rule here covers it.
        return checkOptions(options, new Class[][] {
            { NIPPRCTerminateIssueSource.class, NIPPRCTerminateIssueTarget.class } });
    }
}
