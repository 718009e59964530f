package rsCopyServices;

/**
 * Stand-in for a PPRC peer of a volume; "target" tells whether the peer is the secondary.
 */
public class wbCsPPRCVolumePeerInfo extends wbCsVolumePeerInfo
{
	public boolean isTarget()
	{
		return getBoolean("target");
	}

	public boolean isSource()
	{
		return !isTarget();
	}

	public boolean isExtendedDist()
	{
		return getBoolean("extendedDistance");
	}

	public boolean isSynchronous()
	{
		return !isExtendedDist();
	}

	public boolean isFullDuplex()
	{
		return "fullDuplex".equals(getString("state"));
	}

	public boolean isCopyPending()
	{
		return "copyPending".equals(getString("state"));
	}

	public boolean isSuspended()
	{
		return "suspended".equals(getString("state"));
	}

	public boolean isReadFromSec()
	{
		return getBoolean("readFromSecondary");
	}

	public boolean isVolConfigured()
	{
		return true;
	}

	public boolean isPPRCTrustedPrimedForResync()
	{
		return isSuspended();
	}

	public int getFirstPassState()
	{
		return isCopyPending() ? 1 : 0;
	}

	public long getOutOfSyncTracks()
	{
		return getLong("outOfSync");
	}

	public int getSuspendReasonCode()
	{
		return getInt("suspendReason");
	}

	public String getSuspendRCkey()
	{
		String hex = Integer.toHexString(getSuspendReasonCode()).toUpperCase();
		return "SUSPEND_RC_0x" + (hex.length() < 2 ? "0" + hex : hex);
	}
}
