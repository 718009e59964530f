package com.ibm.storage.ess.ni.option;

/**
 * Record the tracks changed after the establish.
 */
public class NIFlashCopyEstablishRecordChanges extends NIFlashCopyEstablish
{
    /**
     * The only instance. It is valid only together with persistent.
     */
    public static final NIFlashCopyEstablishRecordChanges Option = new NIFlashCopyEstablishRecordChanges();

    private NIFlashCopyEstablishRecordChanges()
    {
    }
}
