package com.ibm.storage.ess.ni.ca;

/**
 * An LSS that can take new volumes of an extent pool.
 */
public class NIAvailableLSS
{
	private final int lssAddress;

	public NIAvailableLSS(int lssAddress)
	{
		this.lssAddress = lssAddress;
	}

	public int getLssAddress()
	{
		return lssAddress;
	}

	public String toString()
	{
		// Hexadecimal, lower case, with no padding: address 0x05 prints as NIAvailableLSS[5].
		return "NIAvailableLSS[" + Integer.toHexString(lssAddress) + "]";
	}
}
