package com.ibm.storage.ess.ni.option;

/**
 * Include the FlashCopy background copy status.
 */
public class NIXDCQueryIncrFLCBackground extends NIXDCQueryIncr
{
    /**
     * The sole instance; it appears in no conflict row, so it combines freely.
     */
    public static final NIXDCQueryIncrFLCBackground Option = new NIXDCQueryIncrFLCBackground();

    private NIXDCQueryIncrFLCBackground()
    {
    }
}
