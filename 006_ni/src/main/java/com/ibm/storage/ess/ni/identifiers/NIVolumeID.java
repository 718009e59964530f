/*
 * Names a volume by LSS and number; the base class compares, hashes and prints it by that key, LSS
 * first.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a volume: its LSS and its volume number in the LSS.
 */
public class NIVolumeID extends NIResourceID
{
    private NILSSID lss;
    private int volume;

    public NIVolumeID(NILSSID lss, int volume)
    {
        this.lss = lss;
        this.volume = volume;
    }

    public NIESSID getESS()
    {
        return lss == null ? null : lss.getESS();
    }

    public NILSSID getLSS()
    {
        return lss;
    }

    public int getVolNumber()
    {
        return volume;
    }

    public boolean isValid()
    {
        // A null LSS yields invalid, not an exception; volume numbers run 0 to 255.
        return lss != null && lss.isValid() && volume >= 0 && volume <= 255;
    }

    protected Object[] getKey()
    {
        return new Object[] { lss, new Integer(volume) };
    }
}
