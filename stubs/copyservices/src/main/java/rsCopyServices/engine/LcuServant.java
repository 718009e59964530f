package rsCopyServices.engine;

import java.util.Hashtable;
import java.util.TreeSet;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsLogicalControlUnit;
import rsCopyServices.rsVolume;

/**
 * Stand-in for an LSS of the engine's model: its volumes, consistency-group attributes, PPRC
 * paths, sessions and Global Mirror state.
 */
public class LcuServant extends ObjectImpl implements rsLogicalControlUnit
{
	/** a PPRC path from this LSS to a target LSS over pairs of ports */
	static class Path
	{
		LcuServant target;
		int[] sourcePorts;
		String[] targetPorts;
	}

	final UnitServant unit;
	final int number;
	final int ssid;
	final VolumeServant[] volumes = new VolumeServant[256];
	final int[] attributes = new int[] { 0, 0, 0, 0, 120, 0 };
	/** paths by target "sequence:lss" */
	final Hashtable paths = new Hashtable();
	/** session number to its member volumes (TreeSet of Integer) */
	final Hashtable sessions = new Hashtable();
	/** session number to Global Mirror state: 1 running, 2 paused */
	final Hashtable globalMirror = new Hashtable();

	LcuServant(UnitServant unit, int number, int ssid, int volumeCount)
	{
		this.unit = unit;
		this.number = number;
		this.ssid = ssid;
		for (int i = 0; i < volumeCount && i < 256; i++)
			volumes[i] = new VolumeServant(this, i);
	}

	VolumeServant volume(int vol)
	{
		return (vol < 0 || vol >= 256) ? null : volumes[vol];
	}

	TreeSet session(int session)
	{
		return (TreeSet) sessions.get(new Integer(session));
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsLogicalControlUnit:1.0" };
	}

	public int getSSID()
	{
		return ssid;
	}

	public rsVolume getVolume(int vol)
	{
		return volume(vol);
	}

	public int[] getAttributes()
	{
		synchronized (unit.engine)
		{
			return attributes.clone();
		}
	}

	public boolean assignAttributes(boolean consistencyGroup, boolean flag, int a2, int a3, int timeout, int a5)
	{
		synchronized (unit.engine)
		{
			attributes[0] = consistencyGroup ? 1 : 0;
			attributes[1] = flag ? 1 : 0;
			attributes[2] = a2;
			attributes[3] = a3;
			attributes[4] = timeout;
			attributes[5] = a5;
			return true;
		}
	}

	public String[][] getBulkFLCPeerInfo()
	{
		String[][] all = new String[256][];
		for (int i = 0; i < 256; i++)
			all[i] = volumes[i] == null ? new String[0] : volumes[i].getFLCPeerInfo();
		return all;
	}

	public String[][] getBulkPPRCPeerInfo()
	{
		String[][] all = new String[256][];
		for (int i = 0; i < 256; i++)
			all[i] = volumes[i] == null ? new String[0] : volumes[i].getPPRCPeerInfo();
		return all;
	}
}
