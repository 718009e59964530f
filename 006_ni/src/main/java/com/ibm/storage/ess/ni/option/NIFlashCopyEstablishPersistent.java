package com.ibm.storage.ess.ni.option;

/**
 * Keep the relationship after the background copy ends.
 */
public class NIFlashCopyEstablishPersistent extends NIFlashCopyEstablish
{
    /**
     * The only instance. Record changes and increment depend on it.
     */
    public static final NIFlashCopyEstablishPersistent Option = new NIFlashCopyEstablishPersistent();

    private NIFlashCopyEstablishPersistent()
    {
    }
}
