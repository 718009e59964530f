package rsCopyServices;

/**
 * Stand-in for the FlashCopy peers of a volume.
 */
public class wbCsFLCVolumePeerGroupInfo extends wbCsVolumePeerGroupInfo
{
	protected wbCsVolumePeerInfo newPeerInfo()
	{
		return new wbCsFLCVolumePeerInfo();
	}
}
