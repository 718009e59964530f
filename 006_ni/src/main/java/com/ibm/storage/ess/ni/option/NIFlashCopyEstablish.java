package com.ibm.storage.ess.ni.option;

/**
 * Options of a FlashCopy establish.
 */
public abstract class NIFlashCopyEstablish extends NIFlashCopy
{
    protected NIFlashCopyEstablish()
    {
    }

    /**
     * Refuses change recording without a persistent relationship, and an increment without
     * change recording.
     */
    public static boolean validate(NIFlashCopyEstablish[] options)
    {
        // No exclusive groups, only null checks. These run first, so contains never sees a null
        // array. Increment therefore also needs persistent, so {Increment, RecordChanges} is
        // refused.
        return checkOptions(options, new Class[0][])
            && (!contains(options, NIFlashCopyEstablishRecordChanges.class)
                || contains(options, NIFlashCopyEstablishPersistent.class))
            && (!contains(options, NIFlashCopyEstablishIncrement.class)
                || contains(options, NIFlashCopyEstablishRecordChanges.class));
    }
}
