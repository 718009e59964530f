/*
 * Builds an in-memory model of storage units from a Properties seed: the constructor reads
 * console.type (default 3) and the comma-separated units list, loads every unit whose
 * unit.SEQ.type is not 2105, and only then links I/O ports, so a link may name a unit listed
 * later. load() takes the seed from the file the essconsole.model system property names, or else
 * from the classpath resource. Each Unit keeps its resources in maps keyed by resource ID, except
 * LSSs, which are keyed by their Integer number. site, array, pool and lss rebuild the handed-out
 * objects on each call, computing the array of a site, the rank of an array and the counts of a
 * pool or LSS from the current maps. fire passes events to the sink set last, and drops them while
 * none is set.
 */
package essconsole;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the storage units (2107, 1750) behind a management console: a small in-memory
 * device model, seeded from a properties file (essconsole/console.properties, or the file the
 * system property essconsole.model names) in the key style of the 2105 device model
 * (stubs/ess-device), so that one file can seed both: the console takes the units that are not
 * of type 2105. It keeps each unit's array sites, arrays, ranks, extent pools, LSSs, volumes,
 * volume groups, host ports and I/O ports, the Fibre Channel links between the I/O ports of its
 * units, its FlashCopy and PPRC relationships, PPRC paths, consistency group settings, sessions and
 * asynchronous PPRC sessions, and its performance counters, which grow with the time that passes. The console's services read and change it;
 * each change is handed to the event sink as a resource event.
 */
public class DeviceModel
{
	public static final String MODEL_PROPERTY = "essconsole.model";

	/** receives the events the changes cause */
	public interface EventSink
	{
		void fire(NIEventImpl event);
	}

	/** one storage unit */
	class Unit
	{
		NIESSID id;
		String model;
		int[] lic;
		String signature;
		List addresses = new ArrayList();
		final Map sites = new TreeMap();
		final Map arrays = new TreeMap();
		final Map ranks = new TreeMap();
		final Map pools = new TreeMap();
		final Map lsss = new TreeMap();
		final Map volumes = new TreeMap();
		final Map volumeGroups = new TreeMap();
		final Map hostPorts = new TreeMap();
		final Map ioPorts = new TreeMap();
		final Map flashCopies = new LinkedHashMap();
		final Map outOfSync = new LinkedHashMap();
		final Map consistencyGroups = new TreeMap();
		final Map sessions = new TreeMap();
		/** the Fibre Channel links of its I/O ports: interface ID to {other unit, its interface ID} */
		final Map links = new TreeMap();
		final Map pprcPairs = new LinkedHashMap();
		final List pprcPaths = new ArrayList();
		final Map asyncSessions = new TreeMap();
		final long born = System.currentTimeMillis();
		int nextHostPort;
	}

	/** an array site: its disks */
	static class Site
	{
		int daPair;
		int disks;
		long capacity;
		int rpm;
		String[] serials;
	}

	final Map units = new LinkedHashMap();
	private final int connectionType;
	private EventSink sink;

	public DeviceModel(Properties seed) throws IOException
	{
		connectionType = Integer.parseInt(seed.getProperty("console.type", "3").trim());
		String[] names = list(seed.getProperty("units", ""));
		for (int i = 0; i < names.length; i++)
			if (!"2105".equals(seed.getProperty("unit." + names[i] + ".type")))
				load(seed, names[i]);
		for (Iterator it = units.values().iterator(); it.hasNext();)
			link(seed, (Unit) it.next());
	}

	/** reads the file the system property names, else the shipped one */
	public static DeviceModel load() throws IOException
	{
		Properties seed = new Properties();
		String file = System.getProperty(MODEL_PROPERTY);
		InputStream in = file != null ? new FileInputStream(file)
			: DeviceModel.class.getResourceAsStream("/essconsole/console.properties");
		try
		{
			seed.load(in);
		}
		finally
		{
			in.close();
		}
		return new DeviceModel(seed);
	}

	public int getConnectionType()
	{
		return connectionType;
	}

	public void setEventSink(EventSink sink)
	{
		this.sink = sink;
	}

	void fire(NIEventImpl event)
	{
		if (sink != null)
			sink.fire(event);
	}

	static Date now()
	{
		return new Date();
	}

	private static String[] list(String value)
	{
		List items = new ArrayList();
		String[] parts = value == null ? new String[0] : value.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				items.add(parts[i].trim());
		return (String[]) items.toArray(new String[items.size()]);
	}

	private static int hex(String value)
	{
		return Integer.parseInt(value.trim(), 16);
	}

	static NIExtentType extentType(String name)
	{
		return "CKD".equalsIgnoreCase(name) ? (NIExtentType) NIExtentTypeCKD.Option : NIExtentTypeFB.Option;
	}

	static boolean isCKD(Object option)
	{
		return option != null && option.getClass().getName().indexOf("CKD") >= 0;
	}

	/** the records unit.SEQ.KIND.ID of a unit, by ID in the order of the radix, each split at blanks */
	private static Map records(Properties seed, String prefix, int radix)
	{
		Map records = new TreeMap();
		for (Iterator it = seed.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			if (key.startsWith(prefix))
				records.put(new Integer(Integer.parseInt(key.substring(prefix.length()), radix)),
					seed.getProperty(key).trim().split("\\s+"));
		}
		return records;
	}

	private void load(Properties seed, String sequence) throws IOException
	{
		String p = "unit." + sequence + ".";
		Unit unit = new Unit();
		unit.model = seed.getProperty(p + "model", "");
		unit.id = new NIESSID(seed.getProperty(p + "type"), unit.model, seed.getProperty(p + "plant", ""), sequence,
			Long.parseLong(seed.getProperty(p + "wwnn", "0"), 16));
		String[] lic = seed.getProperty(p + "lic", "0.0.0.0").split("\\.");
		unit.lic = new int[4];
		for (int i = 0; i < 4 && i < lic.length; i++)
			unit.lic[i] = Integer.parseInt(lic[i]);
		unit.signature = seed.getProperty(p + "signature", "");
		String[] ips = list(seed.getProperty(p + "ip", ""));
		for (int i = 0; i < ips.length; i++)
			unit.addresses.add(InetAddress.getByName(ips[i]));
		units.put(unit.id, unit);

		String[] sites = seed.getProperty(p + "sites", "0x0x0x0").split("x");
		for (int s = 0; s < Integer.parseInt(sites[0]); s++)
		{
			Site site = new Site();
			site.daPair = s % 4;
			site.disks = Integer.parseInt(sites[1]);
			site.capacity = Long.parseLong(sites[2]);
			site.rpm = Integer.parseInt(sites[3]);
			site.serials = new String[site.disks];
			for (int d = 0; d < site.disks; d++)
				site.serials[d] = sequence + "S" + s + "D" + d;
			unit.sites.put(new NIArraySiteID(unit.id, s), site);
		}
		for (Iterator it = records(seed, p + "array.", 10).values().iterator(); it.hasNext();)
		{
			String[] f = (String[]) it.next();
			addArray(unit, new NIArraySiteID(unit.id, Integer.parseInt(f[0])), "10".equals(f[1]));
		}
		for (Iterator it = records(seed, p + "pool.", 10).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry record = (Map.Entry) it.next();
			String[] f = (String[]) record.getValue();
			NIExtentPoolID pool = new NIExtentPoolID(unit.id, ((Integer) record.getKey()).intValue());
			unit.pools.put(pool, new NIExtentPool(pool, unit.id, Integer.parseInt(f[1]), extentType(f[0]), 0, 0, f[2]));
		}
		for (Iterator it = records(seed, p + "rank.", 10).values().iterator(); it.hasNext();)
		{
			String[] f = (String[]) it.next();
			NIRankID rank = addRank(unit, new NIArrayID(unit.id, Integer.parseInt(f[0])), extentType(f[1]));
			if (f.length > 2)
				assign(unit, rank, new NIExtentPoolID(unit.id, Integer.parseInt(f[2])));
		}
		for (Iterator it = records(seed, p + "lss.", 16).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry record = (Map.Entry) it.next();
			String[] f = (String[]) record.getValue();
			NILSSID lss = new NILSSID(unit.id, ((Integer) record.getKey()).intValue(), hex(f[1]));
			unit.lsss.put(record.getKey(), new NILSS(lss,
				"CKD".equalsIgnoreCase(f[0]) ? (NIDeviceType) NIDeviceTypeCKD.Option : NIDeviceTypeFB.Option, null, 0));
		}
		for (Iterator it = records(seed, p + "vol.", 16).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry record = (Map.Entry) it.next();
			String[] f = (String[]) record.getValue();
			int number = ((Integer) record.getKey()).intValue();
			NILSS lss = (NILSS) unit.lsss.get(new Integer(number >> 8));
			boolean ckd = isCKD(lss.getDeviceType());
			NIVolumeID vol = new NIVolumeID(lss.getID(), number & 0xFF);
			unit.volumes.put(vol, new NIVolume(vol, f.length > 2 ? f[2] : "", new NIExtentPoolID(unit.id,
				Integer.parseInt(f[0])), ckd ? (NIDataType) NIDataType3390.Option : NIDataTypeBlock512.Option,
				ckd ? (NIVolumeType) NIVolumeTypeCKDBase.Option : NIVolumeTypeFixedBlockBase.Option,
				Long.parseLong(f[1]), 0, 0));
		}
		for (Iterator it = records(seed, p + "vg.", 10).entrySet().iterator(); it.hasNext();)
		{
			Map.Entry record = (Map.Entry) it.next();
			String[] f = (String[]) record.getValue();
			NIVolumeMap map = new NIVolumeMap();
			for (int v = 1; v < f.length; v++)
				map.add(volume(unit, hex(f[v])));
			NIVolumeGroupID group = new NIVolumeGroupID(unit.id, ((Integer) record.getKey()).intValue());
			unit.volumeGroups.put(group, new NIVolumeGroup(group, unit.id, f[0], NIVolumeGroupTypeSCSIMask.Option, map));
		}
		String[] ports = list(seed.getProperty(p + "ioports"));
		for (int i = 0; i < ports.length; i++)
		{
			long interfaceID = Long.parseLong(ports[i], 16);
			NIIOPortID port = new NIIOPortID(unit.id, interfaceID);
			unit.ioPorts.put(port, new NIFibreChannelPort(port, location(unit, interfaceID) + "-T" + (interfaceID & 0xF),
				2, 0, NIFabricTopologyScsiFcp.Option, (unit.id.getWWNN() & ~0xFFFFL) | interfaceID));
		}
		for (Iterator it = seed.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			if (!key.startsWith(p + "host."))
				continue;
			String[] f = seed.getProperty(key).trim().split("\\s+", 3);
			NIVolumeGroupID group = "-".equals(f[1]) ? null : new NIVolumeGroupID(unit.id, Integer.parseInt(f[1]));
			NISCSIHostPortID port = new NISCSIHostPortID(unit.id, unit.nextHostPort++);
			unit.hostPorts.put(port, new NISCSIHostPort(port, unit.id, Long.parseLong(key.substring(p.length() + 5), 16),
				f[2], f[0], "", 0, allPorts(unit), group, 0, 0, NIFabricTopologyScsiFcp.Option));
		}
	}

	/** the links unit.SEQ.links = PORT-SEQ2:PORT2,... of a unit, both ways; a link to a unit not in the model is left out */
	private void link(Properties seed, Unit unit)
	{
		String[] links = list(seed.getProperty("unit." + unit.id.getSequence() + ".links"));
		for (int i = 0; i < links.length; i++)
		{
			String[] f = links[i].split("[-:]");
			Unit other = null;
			for (Iterator it = units.values().iterator(); it.hasNext();)
			{
				Unit u = (Unit) it.next();
				if (u.id.getSequence().equals(f[1]))
					other = u;
			}
			if (other == null)
				continue;
			unit.links.put(new Integer(hex(f[0])), new Object[] { other, new Integer(hex(f[2])) });
			other.links.put(new Integer(hex(f[2])), new Object[] { unit, new Integer(hex(f[0])) });
		}
	}

	/** the location of the host adapter of an I/O port: enclosure and card of its interface ID */
	static String location(Unit unit, long interfaceID)
	{
		return "U" + unit.id.getType() + "." + unit.id.getSequence() + "-P1-C" + ((interfaceID >> 8) & 0x3F)
			+ "-H" + ((interfaceID >> 4) & 0xF);
	}

	static NIPortMask allPorts(Unit unit)
	{
		NIPortMask mask = new NIPortMask(unit.id.getType());
		for (Iterator it = unit.ioPorts.values().iterator(); it.hasNext();)
			mask.add((NIFibreChannelPort) it.next());
		return mask;
	}

	static NIVolumeID volume(Unit unit, int number)
	{
		NILSS lss = (NILSS) unit.lsss.get(new Integer(number >> 8));
		return new NIVolumeID(lss == null ? new NILSSID(unit.id, number >> 8) : lss.getID(), number & 0xFF);
	}

	static int next(Map map)
	{
		int n = 0;
		for (Iterator it = map.keySet().iterator(); it.hasNext();)
		{
			NIResourceID id = (NIResourceID) it.next();
			n = Math.max(n, number(id) + 1);
		}
		return n;
	}

	static int number(NIResourceID id)
	{
		if (id instanceof NIArrayID)
			return ((NIArrayID) id).getArrayNumber();
		if (id instanceof NIRankID)
			return ((NIRankID) id).getRankNumber();
		if (id instanceof NIExtentPoolID)
			return ((NIExtentPoolID) id).getExtentPoolNumber();
		if (id instanceof NIVolumeGroupID)
			return ((NIVolumeGroupID) id).getVolumeGroupNumber();
		return 0;
	}

	/** a new array of the disks of the site: RAID 5 keeps one parity disk and one spare, RAID 10 half the disks */
	static NIArrayID addArray(Unit unit, NIArraySiteID siteID, boolean raid10)
	{
		Site site = (Site) unit.sites.get(siteID);
		NIArrayID id = new NIArrayID(unit.id, next(unit.arrays));
		int parity = raid10 ? site.disks / 2 - 1 : 1;
		unit.arrays.put(id, new NIArray(id, new NIArraySiteID[] { siteID },
			new NIArraySiteConfiguration[] { new NIArraySiteConfiguration(site.disks, parity, 1) }, 0, site.daPair,
			raid10 ? (NIRaidType) NIRaidType10.Option : NIRaidType5.Option, null));
		return id;
	}

	static NIRankID addRank(Unit unit, NIArrayID array, NIExtentType type)
	{
		NIRankID id = new NIRankID(unit.id, next(unit.ranks));
		NIArray a = (NIArray) unit.arrays.get(array);
		unit.ranks.put(id, new NIRank(id, new NIArrayID[] { array }, 0, null, type, a.getRaidType(), -1));
		return id;
	}

	static void assign(Unit unit, NIRankID rank, NIExtentPoolID pool)
	{
		NIRank r = (NIRank) unit.ranks.get(rank);
		NIExtentPool p = pool == null ? null : (NIExtentPool) unit.pools.get(pool);
		unit.ranks.put(rank, new NIRank(rank, r.getArrayIDs(), r.getConfigurationState(), pool, r.getExtentType(),
			r.getRAIDType(), p == null ? -1 : p.getRankGroup()));
	}

	Unit unit(NIResourceID id)
	{
		return id == null ? null : (Unit) units.get(id.getESS());
	}

	// the resources as the services hand them out, with the fields that follow from the others

	NIArraySite site(Unit unit, NIArraySiteID id)
	{
		Site site = (Site) unit.sites.get(id);
		NIArrayID array = null;
		for (Iterator it = unit.arrays.values().iterator(); it.hasNext();)
		{
			NIArray a = (NIArray) it.next();
			if (a.getArraySites()[0].equals(id))
				array = a.getID();
		}
		return new NIArraySite(id, array, array == null ? 1 : 0, site.daPair, site.capacity, site.rpm, site.serials);
	}

	NIArray array(Unit unit, NIArrayID id)
	{
		NIArray a = (NIArray) unit.arrays.get(id);
		NIRankID rank = null;
		for (Iterator it = unit.ranks.values().iterator(); it.hasNext();)
		{
			NIRank r = (NIRank) it.next();
			if (r.getArrayIDs()[0].equals(id))
				rank = r.getID();
		}
		return new NIArray(id, a.getArraySites(), a.getArraySiteConfiguration(), rank == null ? 1 : 0,
			a.getDeviceAdapterPairID(), a.getRaidType(), rank);
	}

	NIExtentPool pool(Unit unit, NIExtentPoolID id)
	{
		NIExtentPool p = (NIExtentPool) unit.pools.get(id);
		int ranks = 0;
		for (Iterator it = unit.ranks.values().iterator(); it.hasNext();)
			if (id.equals(((NIRank) it.next()).getExtentPoolID()))
				ranks++;
		int volumes = 0;
		for (Iterator it = unit.volumes.values().iterator(); it.hasNext();)
			if (id.equals(((NIVolume) it.next()).getExtentPool()))
				volumes++;
		return new NIExtentPool(id, unit.id, p.getRankGroup(), p.getExtentType(), ranks, volumes, p.getUserName());
	}

	NILSS lss(Unit unit, NILSS lss)
	{
		int devices = 0;
		for (Iterator it = unit.volumes.keySet().iterator(); it.hasNext();)
			if (((NIVolumeID) it.next()).getLSS().getLSSNumber() == lss.getID().getLSSNumber())
				devices++;
		return new NILSS(lss.getID(), lss.getDeviceType(), lss.getCUType(), devices);
	}

	/** the resource as handed out, by its ID */
	Object view(Unit unit, NIResourceID id)
	{
		if (id instanceof NIArraySiteID)
			return unit.sites.containsKey(id) ? site(unit, (NIArraySiteID) id) : null;
		if (id instanceof NIArrayID)
			return unit.arrays.containsKey(id) ? array(unit, (NIArrayID) id) : null;
		if (id instanceof NIExtentPoolID)
			return unit.pools.containsKey(id) ? pool(unit, (NIExtentPoolID) id) : null;
		if (id instanceof NILSSID)
		{
			NILSS lss = (NILSS) unit.lsss.get(new Integer(((NILSSID) id).getLSSNumber()));
			return lss == null ? null : lss(unit, lss);
		}
		if (id instanceof NIRankID)
			return unit.ranks.get(id);
		if (id instanceof NIVolumeID)
			return unit.volumes.get(id);
		if (id instanceof NIVolumeGroupID)
			return unit.volumeGroups.get(id);
		if (id instanceof NISCSIHostPortID)
			return unit.hostPorts.get(id);
		if (id instanceof NIIOPortID)
			return unit.ioPorts.get(id);
		if (id instanceof NIESSID)
			return new NIESS(unit.id, unit.model, NIESSStateOnline.Option);
		return null;
	}

	/** every resource of a kind of a unit, as handed out */
	List views(Unit unit, Map kind)
	{
		List all = new ArrayList();
		Object[] keys = kind.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			Object key = keys[i];
			if (key instanceof Integer)
				key = ((NILSS) kind.get(key)).getID();
			all.add(view(unit, (NIResourceID) key));
		}
		return all;
	}
}
