package rsCopyServices.engine;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsVolume;
import rsCopyServices.wbCsFields;

/**
 * Stand-in for a volume of the engine's model and its FlashCopy and PPRC relationships. Each
 * relationship is kept on both of its volumes, each side naming the other.
 */
public class VolumeServant extends ObjectImpl implements rsVolume
{
	/** one side of a relationship: the peer volume and the peer's role */
	static class Peer
	{
		VolumeServant peer;
		boolean peerIsSource;
		Date created = new Date();
		Date synced = new Date();
		Map flags = new HashMap();

		Peer(VolumeServant peer, boolean peerIsSource)
		{
			this.peer = peer;
			this.peerIsSource = peerIsSource;
		}
	}

	/** tracks of a volume (10 GB of 64 KB tracks): out of sync until copied */
	static final String TRACKS = "163840";

	final LcuServant lcu;
	final int number;
	final Vector flashCopies = new Vector();
	final Vector pprcs = new Vector();

	VolumeServant(LcuServant lcu, int number)
	{
		this.lcu = lcu;
		this.number = number;
	}

	Peer find(Vector relations, VolumeServant peer)
	{
		for (int i = 0; i < relations.size(); i++)
			if (((Peer) relations.get(i)).peer == peer)
				return (Peer) relations.get(i);
		return null;
	}

	boolean isFlashCopyTarget()
	{
		for (int i = 0; i < flashCopies.size(); i++)
			if (((Peer) flashCopies.get(i)).peerIsSource)
				return true;
		return false;
	}

	/** the record of one peer, as wbCsFLCVolumePeerInfo and wbCsPPRCVolumePeerInfo read it */
	static String record(Peer p, boolean pprc)
	{
		Map m = new HashMap(p.flags);
		m.put("ess", p.peer.lcu.unit.sequence);
		m.put("lss", Integer.toString(p.peer.lcu.number));
		m.put("vol", Integer.toString(p.peer.number));
		m.put("ssid", Integer.toString(p.peer.lcu.ssid));
		m.put("created", Long.toString(p.created.getTime()));
		m.put("synced", Long.toString(p.synced.getTime()));
		if (pprc)
			m.put("target", Boolean.toString(!p.peerIsSource));
		else
			m.put("source", Boolean.toString(p.peerIsSource));
		return wbCsFields.toString(m);
	}

	private String[] peers(Vector relations, boolean pprc)
	{
		synchronized (lcu.unit.engine)
		{
			if (relations.isEmpty())
				return new String[0];
			String[] out = new String[relations.size() + 1];
			boolean source = false;
			boolean target = false;
			for (int i = 0; i < pprcs.size(); i++)
			{
				if (((Peer) pprcs.get(i)).peerIsSource)
					target = true;
				else
					source = true;
			}
			out[0] = "cascaded=" + (source && target);
			for (int i = 0; i < relations.size(); i++)
				out[i + 1] = record((Peer) relations.get(i), pprc);
			return out;
		}
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsVolume:1.0" };
	}

	public String[] getFLCPeerInfo()
	{
		return peers(flashCopies, false);
	}

	public String[] getPPRCPeerInfo()
	{
		return peers(pprcs, true);
	}

	public String[] getAllStates_1()
	{
		synchronized (lcu.unit.engine)
		{
			boolean pprcPrimary = false;
			boolean pprcSecondary = false;
			for (int i = 0; i < pprcs.size(); i++)
			{
				if (((Peer) pprcs.get(i)).peerIsSource)
					pprcSecondary = true;
				else
					pprcPrimary = true;
			}
			return new String[] { "flashCopyTarget=" + isFlashCopyTarget(),
				"flashCopySource=" + (flashCopies.size() > 0 && !isFlashCopyTarget()),
				"pprcPrimary=" + pprcPrimary, "pprcSecondary=" + pprcSecondary };
		}
	}
}
