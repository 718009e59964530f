/*
 * Holds its one shared instance in Option; since options compare by class, every object of this
 * class is equal.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Inhibit writes to the target.
 */
public class NIFlashCopyEstablishInhibitTargetWrites extends NIFlashCopyEstablish
{
    public static final NIFlashCopyEstablishInhibitTargetWrites Option = new NIFlashCopyEstablishInhibitTargetWrites();

    private NIFlashCopyEstablishInhibitTargetWrites()
    {
    }
}
