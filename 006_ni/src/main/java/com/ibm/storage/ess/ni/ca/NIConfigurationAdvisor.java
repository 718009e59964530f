package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Advises on the logical configuration of a storage unit: the capacity of its disks, ranks and
 * extent pools, and the arrays, ranks, extent pools, LSSs, SSIDs and volume numbers a new
 * configuration can use. It computes from the queries of the logical configuration service.
 * Capacities are in GB: disk capacities are given in MB, volume capacities in blocks of 512
 * bytes or in cylinders.
 */
public class NIConfigurationAdvisor
{
	/**
	 * Volume capacities are converted with 2^30 bytes per GB. Disk capacities instead use MB
	 * divided by 1000.
	 */
	private static final double GIB = 1024d * 1024d * 1024d;

	private final NILogicalConfigurationService logical;

	public NIConfigurationAdvisor(NIServices services)
	{
		logical = services.getLogicalConfigurationService();
	}

	private static List list(NIConfigQueryResult result)
	{
		// A missing result or list counts as empty, so callers iterate without null checks. The
		// empty list is immutable.
		return (result == null || result.getResourceList() == null) ? Collections.EMPTY_LIST : result.getResourceList();
	}

	private static boolean same(Object a, Object b)
	{
		// Option types match by runtime class alone. Null never matches, not even another null.
		return a != null && b != null && a.getClass() == b.getClass();
	}

	private static boolean isCKD(Object type)
	{
		// A type counts as CKD when its class name contains "CKD"; null is not CKD.
		return type != null && type.getClass().getName().indexOf("CKD") >= 0;
	}

	private Map sites(NIESSID ess) throws NIServerException, NIUnsupportedException
	{
		Map sites = new HashMap();
		// Keyed by site ID; a later site with an equal ID replaces the earlier one.
		for (java.util.Iterator it = list(logical.getArraySites(ess)).iterator(); it.hasNext();)
		{
			NIArraySite site = (NIArraySite) it.next();
			sites.put(site.getID(), site);
		}
		return sites;
	}

	private static double rawGB(NIArraySite site)
	{
		String[] disks = site.getDiskSerialNumbers();
		// A site with no serial numbers counts as no disks. Example: 8 disks of 146000 MB give
		// 1168 GB.
		return (disks == null ? 0 : disks.length) * site.getDiskCapacity() / 1000d;
	}

	/** the capacity an array keeps for data: its disks less parity and spares */
	private static double arrayGB(NIArray array, Map sites)
	{
		double gb = 0;
		NIArraySiteConfiguration[] config = array.getArraySiteConfiguration();
		// Site i pairs with configuration entry i. A site missing from the map, or without an
		// entry, adds nothing. Example: 8 DDMs, 1 parity and 1 spare of 146000 MB give 876 GB.
		for (int i = 0; i < array.getArraySites().length; i++)
		{
			NIArraySite site = (NIArraySite) sites.get(array.getArraySites()[i]);
			if (site != null && config != null && i < config.length)
				gb += (config[i].getNumDDMs() - config[i].getNumParity() - config[i].getNumSpares())
					* site.getDiskCapacity() / 1000d;
		}
		return gb;
	}

	private static double arrayRawGB(NIArray array, Map sites)
	{
		double gb = 0;
		for (int i = 0; i < array.getArraySites().length; i++)
		{
			NIArraySite site = (NIArraySite) sites.get(array.getArraySites()[i]);
			if (site != null)
				gb += rawGB(site);
		}
		return gb;
	}

	private Map arrays(NIESSID ess) throws NIServerException, NIUnsupportedException
	{
		Map arrays = new HashMap();
		for (java.util.Iterator it = list(logical.getArrays(ess)).iterator(); it.hasNext();)
		{
			NIArray array = (NIArray) it.next();
			arrays.put(array.getID(), array);
		}
		return arrays;
	}

	/**
	 * Arrays not found in the map add 0. raw counts every disk, parity and spares included.
	 */
	private static double rankGB(NIRank rank, Map arrays, Map sites, boolean raw)
	{
		double gb = 0;
		NIArrayID[] ids = rank.getArrayIDs();
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			NIArray array = (NIArray) arrays.get(ids[i]);
			if (array != null)
				gb += raw ? arrayRawGB(array, sites) : arrayGB(array, sites);
		}
		return gb;
	}

	private static double volumeGB(NIVolume volume)
	{
		String type = volume.getDataType() == null ? "" : volume.getDataType().getClass().getName();
		// Capacity is in cylinders for 3390 and 3380 types, else in 512-byte blocks, as is a null
		// type. The type is matched by class name suffix. Example: 2097152 blocks give 1.0.
		long unit = type.endsWith("3390") ? 849960 : type.endsWith("3380") ? 711960 : 512;
		return volume.getCapacity() * unit / GIB;
	}

	/** the raw capacity of all disks of the storage unit */
	public double getTotalStorageGB(NIESSID ess) throws NIServerException, NIUnsupportedException
	{
		double gb = 0;
		// Counts every site, whether or not it is in an array.
		for (java.util.Iterator it = sites(ess).values().iterator(); it.hasNext();)
			gb += rawGB((NIArraySite) it.next());
		return gb;
	}

	/** the usable capacity of a rank */
	public double getTotalStorageGB(NIRank rank) throws NIServerException, NIUnsupportedException
	{
		NIESSID ess = rank.getID().getESS();
		// Queries arrays and sites of the rank's storage unit on every call.
		return rankGB(rank, arrays(ess), sites(ess), false);
	}

	/** the raw capacity of the disks in no array */
	public double getUnconfiguredStorageGB(NIESSID ess) throws NIServerException, NIUnsupportedException
	{
		double gb = 0;
		for (java.util.Iterator it = sites(ess).values().iterator(); it.hasNext();)
		{
			NIArraySite site = (NIArraySite) it.next();
			if (site.getArrayID() == null)
				gb += rawGB(site);
		}
		return gb;
	}

	private List ranks(NIESSID ess) throws NIServerException, NIUnsupportedException
	{
		return list(logical.getRanks(ess));
	}

	/** the ranks assigned to the extent pool */
	public List getRanksInExtentPool(NIExtentPoolID pool) throws NIServerException, NIUnsupportedException
	{
		List assigned = new ArrayList();
		for (java.util.Iterator it = ranks(pool.getESS()).iterator(); it.hasNext();)
		{
			NIRank rank = (NIRank) it.next();
			// Ranks with no pool never match, since pool is not null here.
			if (pool.equals(rank.getExtentPoolID()))
				assigned.add(rank);
		}
		return assigned;
	}

	/** the usable capacity of the ranks of the pool, less that of its volumes */
	public double getAvailableStorageGB(NIExtentPool pool) throws NIServerException, NIUnsupportedException
	{
		// A one-pool request always yields exactly one entry, so get(0) exists.
		return ((NIExtentPoolClientData) getExtentPoolClientData(pool.getID().getESS(),
			new NIExtentPool[] { pool }).get(0)).getAvailableStorageGB();
	}

	/**
	 * One entry per pool, in the order given. Each resource kind is queried once, then matched in
	 * memory.
	 */
	public List getExtentPoolClientData(NIESSID ess, NIExtentPool[] pools)
		throws NIServerException, NIUnsupportedException
	{
		Map arrays = arrays(ess);
		Map sites = sites(ess);
		List ranks = ranks(ess);
		List volumes = list(logical.getVolumes(ess));
		List data = new ArrayList();
		for (int p = 0; p < pools.length; p++)
		{
			NIExtentPoolID id = pools[p].getID();
			double total = 0;
			double raw = 0;
			for (java.util.Iterator it = ranks.iterator(); it.hasNext();)
			{
				NIRank rank = (NIRank) it.next();
				if (id.equals(rank.getExtentPoolID()))
				{
					total += rankGB(rank, arrays, sites, false);
					raw += rankGB(rank, arrays, sites, true);
				}
			}
			double used = 0;
			for (java.util.Iterator it = volumes.iterator(); it.hasNext();)
			{
				NIVolume volume = (NIVolume) it.next();
				if (id.equals(volume.getExtentPool()))
					used += volumeGB(volume);
			}
			// Clamped at 0, so volumes beyond the rank capacity show no free space rather than a
			// negative value.
			double available = Math.max(total - used, 0);
			// Reserved is always 0. Free raw scales raw by the free share: total 1000, raw 1200,
			// available 250 give 300. All values are truncated to whole GB.
			data.add(new NIExtentPoolClientData(id, (long) total, (long) available, 0, (long) raw,
				(long) (total == 0 ? 0 : raw * available / total)));
		}
		return data;
	}

	public List getRankClientData(NIESSID ess, NIRank[] ranks) throws NIServerException, NIUnsupportedException
	{
		Map arrays = arrays(ess);
		Map sites = sites(ess);
		List data = new ArrayList();
		for (int i = 0; i < ranks.length; i++)
			data.add(new NIRankClientData(ranks[i].getID(), rankGB(ranks[i], arrays, sites, false)));
		return data;
	}

	/**
	 * What a new extent pool of the type could hold: the unassigned ranks of that type, the
	 * arrays of the RAID type without a rank and, if asked, the disks in no array (less one
	 * disk in eight for parity).
	 */
	public double getAvailableStorageGBForFutureExtentPool(NIESS ess, NIExtentType type, NIRaidType raid,
		boolean includeRemaining) throws NIServerException, NIUnsupportedException
	{
		NIESSID id = ess.getID();
		Map arrays = arrays(id);
		Map sites = sites(id);
		double gb = 0;
		for (java.util.Iterator it = ranks(id).iterator(); it.hasNext();)
		{
			NIRank rank = (NIRank) it.next();
			// Only ranks without a pool, with the extent type matched by class.
			if (rank.getExtentPoolID() == null && same(rank.getExtentType(), type))
				gb += rankGB(rank, arrays, sites, false);
		}
		for (java.util.Iterator it = arrays.values().iterator(); it.hasNext();)
		{
			NIArray array = (NIArray) it.next();
			if (array.getRankID() == null && same(array.getRaidType(), raid))
				gb += arrayGB(array, sites);
		}
		if (includeRemaining)
			gb += getUnconfiguredStorageGB(id) * 7 / 8;
		return gb;
	}

	/**
	 * A new extent pool of the type, in the rank group that has fewer pools of that type.
	 */
	public NIExtentPool getFutureExtentPool(NIESSID ess, String name, NIExtentType type)
		throws NIServerException, NIUnsupportedException
	{
		// Pools per rank group, with the group taken as the low bit. Ties go to group 0: two pools
		// in group 0 and one in group 1 give group 1.
		int[] count = new int[2];
		for (java.util.Iterator it = list(logical.getExtentPools(ess)).iterator(); it.hasNext();)
		{
			NIExtentPool pool = (NIExtentPool) it.next();
			if (same(pool.getExtentType(), type))
				count[pool.getRankGroup() & 1]++;
		}
		return NIResourceFactory.newExtentPool(ess, count[1] < count[0] ? 1 : 0, type, name);
	}

	private int rankGroup(NIExtentPoolID pool) throws NIServerException, NIUnsupportedException
	{
		List pools = list(logical.getExtentPools(new NIExtentPoolID[] { pool }));
		// An unknown pool takes its group from the parity of its number: pool 3 gives 1.
		return pools.isEmpty() ? (pool.getExtentPoolNumber() & 1) : ((NIExtentPool) pools.get(0)).getRankGroup();
	}

	/**
	 * New arrays of the RAID type, on array sites in no array, until they hold sizeGB: sites of
	 * the pool's rank group (device adapter pair parity), also those of rank group 0 when
	 * borrowRG0, only the fastest disks when onlyFast.
	 */
	public List getFutureArraysForExtentPool(NIESS ess, NIExtentPoolID pool, NIExtentType type, NIRaidType raid,
		boolean onlyFast, int sizeGB, boolean borrowRG0) throws NIServerException, NIUnsupportedException
	{
		int group = rankGroup(pool);
		List free = new ArrayList();
		int fastest = 0;
		for (java.util.Iterator it = sites(ess.getID()).values().iterator(); it.hasNext();)
		{
			NIArraySite site = (NIArraySite) it.next();
			// A site's rank group is the low bit of its device adapter pair.
			int siteGroup = site.getDeviceAdapterPair() & 1;
			if (site.getArrayID() == null && (siteGroup == group || (borrowRG0 && siteGroup == 0)))
			{
				free.add(site);
				// The fastest speed is taken over the candidate sites only.
				fastest = Math.max(fastest, site.getDiskRPM());
			}
		}
		List arrays = new ArrayList();
		double gb = 0;
		// Stops once sizeGB is reached, so the last array may go past it; sizeGB 0 or less gives
		// none. Sites come in HashMap order.
		for (java.util.Iterator it = free.iterator(); it.hasNext() && gb < sizeGB;)
		{
			NIArraySite site = (NIArraySite) it.next();
			if (onlyFast && site.getDiskRPM() < fastest)
				continue;
			arrays.add(NIResourceFactory.newArray(site.getID(), raid));
			// The same one-in-eight estimate as getAvailableStorageGBForFutureExtentPool;
			// rawGB(site) 800 counts as 700.
			gb += rawGB(site) * 7 / 8;
		}
		return arrays;
	}

	/**
	 * New ranks of the type, one on each array of the RAID type that has no rank and is not in
	 * the given vector of array ids, until they hold sizeGB.
	 */
	public List getFutureRanksForExtentPool(NIESS ess, NIExtentPool pool, NIExtentType type, NIRaidType raid,
		int sizeGB, boolean borrowRG0, Vector excluded, boolean onlyFast)
		throws NIServerException, NIUnsupportedException
	{
		NIESSID id = ess.getID();
		Map sites = sites(id);
		List ranks = new ArrayList();
		double gb = 0;
		Object[] arrays = arrays(id).values().toArray();
		// Sorted by array ID, so repeated calls choose the same arrays.
		Arrays.sort(arrays, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((NIArray) a).getID().compareTo(((NIArray) b).getID());
			}
		});
		for (int i = 0; i < arrays.length && gb < sizeGB; i++)
		{
			NIArray array = (NIArray) arrays[i];
			boolean group = (array.getDeviceAdapterPairID() & 1) == pool.getRankGroup()
				|| (borrowRG0 && (array.getDeviceAdapterPairID() & 1) == 0);
			if (array.getRankID() == null && same(array.getRaidType(), raid) && group
				&& (excluded == null || !excluded.contains(array.getID())))
			{
				ranks.add(NIResourceFactory.newRank(new NIArrayID[] { array.getID() }, type));
				gb += arrayGB(array, sites);
			}
		}
		return ranks;
	}

	/** the LSSs of the pool's rank group (even or odd address) and extent type with room for a volume */
	private List suitable(NILSS[] lss, NIExtentPool pool)
	{
		List available = new ArrayList();
		for (int i = 0; lss != null && i < lss.length; i++)
		{
			int address = lss[i].getID().getLSSNumber();
			// Room means fewer than 256 configured devices. The parity of the address must match
			// the rank group, and CKD must match CKD.
			if ((address & 1) == (pool.getRankGroup() & 1) && isCKD(lss[i].getDeviceType()) == isCKD(pool.getExtentType())
				&& lss[i].getConfiguredDevices() < 256)
				available.add(new NIAvailableLSS(address));
		}
		return available;
	}

	/**
	 * The LSSs that can take fixed block volumes of the pool: the suitable existing ones, then
	 * the unused addresses of the pool's rank group (such an LSS is made with its first volume).
	 */
	public List getAvailableLSSs(NILSS[] lss, NIExtentPool pool)
	{
		List available = suitable(lss, pool);
		TreeSet used = new TreeSet();
		// Every existing address counts as used, suitable or not, so none is offered twice.
		for (int i = 0; lss != null && i < lss.length; i++)
			used.add(new Integer(lss[i].getID().getLSSNumber()));
		// CKD pools are offered existing LCUs only.
		if (!isCKD(pool.getExtentType()))
			for (int address = pool.getRankGroup() & 1; address < 0xFF; address += 2)
				if (!used.contains(new Integer(address)))
					available.add(new NIAvailableLSS(address));
		return available;
	}

	/** the existing LCUs that can take CKD volumes of the pool */
	public List getAvailableLcusForVolumes(NILSS[] lss, NIExtentPool pool)
	{
		return suitable(lss, pool);
	}

	/** the lowest SSID that no LSS of the storage facility uses */
	public int getNextAvailableSSID(NIStorageFacilityID facility) throws NIServerException, NIUnsupportedException
	{
		TreeSet used = new TreeSet();
		for (java.util.Iterator it = list(logical.getLogicalSubsystems(facility.getESS())).iterator(); it.hasNext();)
			used.add(new Integer(((NILSS) it.next()).getID().getSSID()));
		// Starts at 1, so 0 is never returned. If 1, 2 and 4 are used, the result is 3.
		int ssid = 1;
		while (used.contains(new Integer(ssid)))
			ssid++;
		return ssid;
	}

	/** the lowest count volume numbers of the LSS that no volume uses */
	public int[] getNextVolumeNumber(NILSSID lss, int count) throws NIServerException, NIUnsupportedException
	{
		TreeSet used = new TreeSet();
		for (java.util.Iterator it = list(logical.getVolumes(lss.getESS())).iterator(); it.hasNext();)
		{
			NIVolume volume = (NIVolume) it.next();
			// Only the LSS number is compared, since all volumes come from the LSS's own unit.
			if (volume.getID().getLSS().getLSSNumber() == lss.getLSSNumber())
				used.add(new Integer(volume.getID().getVolNumber()));
		}
		int[] numbers = new int[count];
		int next = 0;
		// Gaps fill first: if 0, 1 and 3 are used, a count of 3 gives 2, 4, 5. A count of 0 gives
		// an empty array.
		for (int i = 0; i < count; i++)
		{
			while (used.contains(new Integer(next)))
				next++;
			// Numbers run 0 to 255. Past that the call fails with code 2 and returns none of the
			// numbers found.
			if (next > 255)
				throw new NIServerException(2);
			numbers[i] = next++;
		}
		return numbers;
	}

	/** the host port profiles (ca/portprofiles.properties) */
	public List getPortProfiles() throws IOException
	{
		Properties table = new Properties();
		// Loaded from beside this class. If the file is missing, the stream is null and a
		// NullPointerException follows.
		InputStream in = NIConfigurationAdvisor.class.getResourceAsStream("portprofiles.properties");
		try
		{
			table.load(in);
		}
		finally
		{
			in.close();
		}
		List profiles = new ArrayList();
		for (Enumeration e = table.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			// Each value is two comma-separated integers; fewer values or non-numbers throw.
			// Profiles come in Properties order, not file order.
			String[] values = table.getProperty(name).split(",");
			profiles.add(new NIPortProfile(name, Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim())));
		}
		return profiles;
	}
}
