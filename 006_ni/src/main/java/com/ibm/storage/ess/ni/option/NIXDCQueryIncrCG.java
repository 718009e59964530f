package com.ibm.storage.ess.ni.option;

/**
 * Include the consistency group status.
 */
public class NIXDCQueryIncrCG extends NIXDCQueryIncr
{
    /**
     * The sole instance; it appears in no conflict row, so it combines freely.
     */
    public static final NIXDCQueryIncrCG Option = new NIXDCQueryIncrCG();

    private NIXDCQueryIncrCG()
    {
    }
}
