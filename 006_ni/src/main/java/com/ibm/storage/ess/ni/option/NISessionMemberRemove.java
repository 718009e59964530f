package com.ibm.storage.ess.ni.option;

/**
 * Remove volumes from a session.
 */
public class NISessionMemberRemove extends NISession
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NISessionMemberRemove Option = new NISessionMemberRemove();

    private NISessionMemberRemove()
    {
    }
}
