package rsCopyServices;

import java.util.Vector;

/**
 * Stand-in for the carrier of an event record. Slot 6 of a record holds the event id; for a
 * relationship event slots 7-15 describe the reporting volume (machine type, model, plant,
 * sequence, WWNN, LSS, SSID, volume, cascaded) and slots 16 and 17 hold its old and new peer
 * ("" for none). For other events, the slots from 7 on are the event's data.
 */
public class wbCsEventTransporter
{
	private static final int DATA = 7;

	private final wbCsVolumePeerInfo oldPeer;
	private final wbCsVolumePeerInfo newPeer;
	private Vector data;
	private String[] record;

	public wbCsEventTransporter(wbCsVolumePeerInfo oldPeer, wbCsVolumePeerInfo newPeer, Object a, Object b, int c)
	{
		this.oldPeer = oldPeer;
		this.newPeer = newPeer;
	}

	public wbCsEventTransporter(Object a, Object b, Object c)
	{
		this.oldPeer = null;
		this.newPeer = null;
	}

	public boolean reconstructData(String[] record)
	{
		if (record == null || record.length < DATA)
			return false;
		this.record = record;
		data = new Vector();
		for (int i = DATA; i < record.length; i++)
			data.add(record[i]);
		if (oldPeer == null && newPeer == null)
			return true;
		if (record.length < DATA + 11)
			return false;
		return load(oldPeer, record[DATA + 9]) & load(newPeer, record[DATA + 10]);
	}

	private static boolean load(wbCsVolumePeerInfo peer, String text)
	{
		if (peer == null || text == null)
			return false;
		return text.length() == 0 || peer.fromString(text);
	}

	public Vector getData()
	{
		return data;
	}

	public wbCsVolumePeerInfo getOldPeerInfo()
	{
		return record[DATA + 9].length() == 0 ? null : oldPeer;
	}

	public wbCsVolumePeerInfo getNewPeerInfo()
	{
		return record[DATA + 10].length() == 0 ? null : newPeer;
	}

	public String getMachType()
	{
		return record[DATA];
	}

	public String getModel()
	{
		return record[DATA + 1];
	}

	public String getMfgPlant()
	{
		return record[DATA + 2];
	}

	public String getEssID()
	{
		return record[DATA + 3];
	}

	public long getWwnn()
	{
		return Long.parseLong(record[DATA + 4]);
	}

	public int getLssNumber()
	{
		return Integer.parseInt(record[DATA + 5]);
	}

	public int getSSID()
	{
		return Integer.parseInt(record[DATA + 6]);
	}

	public int getVolNumber()
	{
		return Integer.parseInt(record[DATA + 7]);
	}

	public boolean isThisVolumeCascaded()
	{
		return "true".equals(record[DATA + 8]);
	}
}
