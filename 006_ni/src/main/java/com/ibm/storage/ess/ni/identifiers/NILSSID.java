package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of a logical subsystem (LSS) of an ESS. The subsystem identifier (SSID) is carried
 * along, -1 when unknown; the LSS is named by its ESS and LSS number.
 */
public class NILSSID extends NIResourceID
{
    private NIESSID ess;
    private int lss;
    private int ssid;

    public NILSSID(NIESSID ess, int lss, int ssid)
    {
        this.ess = ess;
        this.lss = lss;
        this.ssid = ssid;
    }

    public NILSSID(NIESSID ess, int lss)
    {
        // An SSID of -1 marks it as unknown.
        this(ess, lss, -1);
    }

    public NIESSID getESS()
    {
        return ess;
    }

    public int getLSSNumber()
    {
        return lss;
    }

    public int getSSID()
    {
        return ssid;
    }

    public boolean isValid()
    {
        // Only LSS numbers 0 to 255 pass. The SSID is not checked.
        return super.isValid() && lss >= 0 && lss <= 255;
    }

    protected Object[] getKey()
    {
        // The SSID is left out of the key, so LSS identifiers that differ only in SSID are equal.
        return new Object[] { ess, new Integer(lss) };
    }
}
