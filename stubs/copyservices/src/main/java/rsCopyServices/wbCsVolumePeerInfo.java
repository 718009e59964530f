package rsCopyServices;

import java.util.Date;

/**
 * Stand-in for one peer of a volume in a copy relationship: the peer volume, and whether the
 * peer is the source.
 */
public class wbCsVolumePeerInfo extends wbCsFields
{
	public String getESSSerialNumber()
	{
		return getString("ess");
	}

	public int getLSSNumber()
	{
		return getInt("lss");
	}

	public int getVolumeNumber()
	{
		return getInt("vol");
	}

	public int getSSID()
	{
		return getInt("ssid");
	}

	public boolean isSource()
	{
		return getBoolean("source");
	}

	public Date getCreationDate()
	{
		return getDate("created");
	}

	public Date getWhenSyncedDate()
	{
		return getDate("synced");
	}
}
