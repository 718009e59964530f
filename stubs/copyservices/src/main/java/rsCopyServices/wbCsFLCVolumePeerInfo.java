package rsCopyServices;

/**
 * Stand-in for a FlashCopy peer of a volume.
 */
public class wbCsFLCVolumePeerInfo extends wbCsVolumePeerInfo
{
	public boolean isPersistant()
	{
		return getBoolean("persistent");
	}

	public boolean isChangeRecordingEnabled()
	{
		return getBoolean("recording");
	}

	public boolean isEstablishWithBackground()
	{
		return getBoolean("background");
	}

	public boolean isBackgroundCopyInProgress()
	{
		return getBoolean("backgroundActive");
	}

	public boolean isTargetWriteInhibited()
	{
		return getBoolean("targetWriteInhibit");
	}

	public boolean isAttributesValid()
	{
		return true;
	}

	public boolean isRevertible()
	{
		return getBoolean("revertible");
	}

	public boolean isSrcWriteInhibited()
	{
		return getBoolean("sourceWriteInhibit");
	}

	public int getFCSequenceNumber()
	{
		return getInt("fcSequence");
	}

	public long getOutOfSyncTracks()
	{
		return getLong("outOfSync");
	}
}
