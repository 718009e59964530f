package com.ibm.storage.ess.ni.option;

/**
 * Add volumes to a session.
 */
public class NISessionMemberAdd extends NISession
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NISessionMemberAdd Option = new NISessionMemberAdd();

    private NISessionMemberAdd()
    {
    }
}
