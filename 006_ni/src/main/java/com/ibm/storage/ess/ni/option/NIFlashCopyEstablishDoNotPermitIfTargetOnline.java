package com.ibm.storage.ess.ni.option;

/**
 * Refuse the establish while the target is online to a host (CKD only).
 */
public class NIFlashCopyEstablishDoNotPermitIfTargetOnline extends NIFlashCopyEstablish
{
    /**
     * The only instance. A deserialized copy resolves back to it through readResolve.
     */
    public static final NIFlashCopyEstablishDoNotPermitIfTargetOnline Option = new NIFlashCopyEstablishDoNotPermitIfTargetOnline();

    private NIFlashCopyEstablishDoNotPermitIfTargetOnline()
    {
    }
}
