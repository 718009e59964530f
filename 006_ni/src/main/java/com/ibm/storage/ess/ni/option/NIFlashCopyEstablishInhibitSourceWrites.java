/*
 * Single-instance establish option; its one object is the Option field, to which deserialized
 * copies resolve back.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Inhibit writes to the source.
 */
public class NIFlashCopyEstablishInhibitSourceWrites extends NIFlashCopyEstablish
{
    public static final NIFlashCopyEstablishInhibitSourceWrites Option = new NIFlashCopyEstablishInhibitSourceWrites();

    private NIFlashCopyEstablishInhibitSourceWrites()
    {
    }
}
