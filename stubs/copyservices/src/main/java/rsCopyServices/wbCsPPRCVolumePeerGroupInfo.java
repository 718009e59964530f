package rsCopyServices;

/**
 * Stand-in for the PPRC peers of a volume.
 */
public class wbCsPPRCVolumePeerGroupInfo extends wbCsVolumePeerGroupInfo
{
	protected wbCsVolumePeerInfo newPeerInfo()
	{
		return new wbCsPPRCVolumePeerInfo();
	}
}
