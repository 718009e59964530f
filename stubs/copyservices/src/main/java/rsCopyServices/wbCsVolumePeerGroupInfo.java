package rsCopyServices;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the peers of one volume: the first string of the array describes the volume
 * ("cascaded=true|false"), each further string is one peer.
 */
public abstract class wbCsVolumePeerGroupInfo
{
	private final Vector peers = new Vector();
	private boolean cascaded;

	protected abstract wbCsVolumePeerInfo newPeerInfo();

	public boolean fromStringArray(String[] data)
	{
		peers.clear();
		cascaded = false;
		if (data == null || data.length == 0)
			return false;
		cascaded = data[0].indexOf("cascaded=true") >= 0;
		for (int i = 1; i < data.length; i++)
		{
			wbCsVolumePeerInfo peer = newPeerInfo();
			if (!peer.fromString(data[i]))
				return false;
			peers.add(peer);
		}
		return true;
	}

	public int getNumberOfFullVolumePeers()
	{
		return peers.size();
	}

	public Enumeration getAllFullVolumePeers()
	{
		return peers.elements();
	}

	public boolean isThisVolumeCascaded()
	{
		return cascaded;
	}
}
