package rsCopyServices.engine;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.portable.ObjectImpl;

import rsCopyServices.rsLogicalControlUnit;
import rsCopyServices.rsPhysicalControlUnit;
import rsCopyServices.wbCsBulkPath;

/**
 * Stand-in for a storage unit of the engine's model: its LSSs, its FCP ports and the links
 * from them to other units.
 */
public class UnitServant extends ObjectImpl implements rsPhysicalControlUnit
{
	/** paths reported per port: 64 entries of seven strings */
	private static final int PATH_SLOTS = 64 * 7;

	final rsEngine engine;
	final String sequence;
	final String type;
	final String model;
	final long wwnn;
	final LcuServant[] lcus = new LcuServant[32];
	/** ports as "00XX" */
	final String[] ports;
	/** per port: "unit:port" at the other end of its link, or null */
	final String[] links;

	UnitServant(rsEngine engine, String seq, Properties p)
	{
		this.engine = engine;
		this.sequence = seq;
		String k = "unit." + seq + ".";
		type = p.getProperty(k + "type", "2105");
		model = p.getProperty(k + "model", "800");
		wwnn = Long.parseLong(p.getProperty(k + "wwnn", "0"), 16);
		int volumes = Integer.parseInt(p.getProperty(k + "volumes", "16"));
		String[] ranges = p.getProperty(k + "lss", "").split(",");
		for (int i = 0; i < ranges.length; i++)
		{
			String r = ranges[i].trim();
			if (r.length() == 0)
				continue;
			int dash = r.indexOf('-');
			int from = Integer.parseInt(dash < 0 ? r : r.substring(0, dash), 16);
			int to = dash < 0 ? from : Integer.parseInt(r.substring(dash + 1), 16);
			for (int lss = from; lss <= to && lss < 32; lss++)
				lcus[lss] = new LcuServant(this, lss, (Integer.parseInt(seq) % 0x100) * 0x100 + lss, volumes);
		}
		ports = p.getProperty(k + "ports", "").split(",");
		links = new String[ports.length];
		String[] l = p.getProperty(k + "links", "").split(",");
		for (int i = 0; i < l.length; i++)
		{
			String[] f = l[i].trim().split(":");
			int port = portIndex(f[0]);
			if (f.length == 3 && port >= 0)
				links[port] = f[1] + ":" + f[2];
		}
	}

	/** the index of a port given in hex, with or without leading zeros or "0x", or -1 */
	int portIndex(String port)
	{
		try
		{
			String s = port.trim().toLowerCase();
			int id = Integer.parseInt(s.startsWith("0x") ? s.substring(2) : s, 16);
			for (int i = 0; i < ports.length; i++)
				if (Integer.parseInt(ports[i], 16) == id)
					return i;
		}
		catch (NumberFormatException e)
		{
		}
		return -1;
	}

	LcuServant lcu(int lss)
	{
		return (lss < 0 || lss >= 32) ? null : lcus[lss];
	}

	VolumeServant volume(int lss, int vol)
	{
		LcuServant lcu = lcu(lss);
		return lcu == null ? null : lcu.volume(vol);
	}

	public String[] _ids()
	{
		return new String[] { "IDL:rsCopyServices/rsPhysicalControlUnit:1.0" };
	}

	public rsLogicalControlUnit getLogicalControlUnit(int lss)
	{
		return lcu(lss);
	}

	public int[] getAllLogicalControlUnits()
	{
		int[] all = new int[32];
		for (int i = 0; i < 32; i++)
			all[i] = lcus[i] == null ? -1 : i;
		return all;
	}

	public int[] getAllSSIDs()
	{
		int[] all = new int[32];
		for (int i = 0; i < 32; i++)
			all[i] = lcus[i] == null ? 0 : lcus[i].ssid;
		return all;
	}

	public wbCsBulkPath getBulkPathData()
	{
		wbCsBulkPath b = new wbCsBulkPath();
		b.connections = getConnections();
		b.connectionTypes = new int[ports.length];
		b.protocols = new int[ports.length];
		b.deviceInformation = new String[ports.length * 5];
		b.deviceSequenceNumbers = new String[ports.length];
		b.paths = new String[ports.length][];
		for (int i = 0; i < ports.length; i++)
		{
			String[] link = links[i] == null ? null : links[i].split(":");
			UnitServant other = link == null ? null : engine.getUnit(link[0]);
			b.connectionTypes[i] = 1;
			b.protocols[i] = 1;
			b.deviceInformation[i * 5] = "IBM";
			b.deviceInformation[i * 5 + 1] = other == null ? "" : other.model;
			b.deviceInformation[i * 5 + 2] = link == null ? "" : link[1];
			b.deviceInformation[i * 5 + 3] = other == null ? "" : other.type;
			b.deviceInformation[i * 5 + 4] = link == null ? "0" : link[1];
			b.deviceSequenceNumbers[i] = link == null ? "" : link[0];
			b.paths[i] = getPaths(ports[i]);
		}
		return b;
	}

	public String[] getConnections()
	{
		return ports.clone();
	}

	public String getMachineType()
	{
		return type;
	}

	public String getMachineModel()
	{
		return model;
	}

	public String getSequenceNumber()
	{
		return sequence;
	}

	public long getMachineWWNN()
	{
		return wwnn;
	}

	/**
	 * The paths that leave over the given port, seven strings each, then "undefined".
	 */
	public String[] getPaths(String port)
	{
		int index = portIndex(port);
		Vector out = new Vector();
		for (int lss = 0; index >= 0 && lss < 32; lss++)
		{
			if (lcus[lss] == null)
				continue;
			for (Iterator it = lcus[lss].paths.values().iterator(); it.hasNext();)
			{
				LcuServant.Path path = (LcuServant.Path) it.next();
				for (int i = 0; i < path.sourcePorts.length; i++)
				{
					if (path.sourcePorts[i] != index)
						continue;
					UnitServant target = path.target.unit;
					out.add(target.sequence);
					out.add("0x" + Integer.toHexString(path.target.ssid));
					out.add("0x" + path.targetPorts[i]);
					out.add(Integer.toString(path.target.number));
					out.add("Established");
					out.add(Integer.toString(lss));
					out.add("0x" + Long.toHexString(target.wwnn));
				}
			}
		}
		do
			out.add("undefined");
		while (out.size() < PATH_SLOTS || out.size() % 7 != 0);
		return (String[]) out.toArray(new String[0]);
	}

	public int queryIIRsync(int[] lss, int[] volumes)
	{
		return 0;
	}

	public void requestRefresh()
	{
	}

	public void queryIIR(int lss, int volume)
	{
	}

	public void queryPeer(int lss, int volume)
	{
	}
}
