package essconsole;

import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIDeviceAdapterFRU;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIHostAdapterFRU;
import com.ibm.storage.ess.ni.application.resource.NIIOEnclosure;
import com.ibm.storage.ess.ni.application.resource.NINetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;
import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISCSIHostPortDeletedEventImpl;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIESSDomainResultImpl;
import com.ibm.storage.ess.ni.results.performance.NIExtentPoolPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.performance.NIPortPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.performance.NIRankPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.performance.NIVolumePerformanceResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the domain, initial configuration, physical configuration, host configuration
 * and performance services of a management console, over the device model. The physical
 * parts follow from the model: two storage servers per unit, a device adapter pair in two I/O
 * enclosures for each group of array sites, a host adapter for the I/O ports of each card,
 * one storage device FRU per disk. The performance counters grow with the time since the
 * console started and with the resources' sizes.
 */
public class UnitServices implements NIDomainService, NIPhysicalConfigurationService, NIHostConfigurationService,
	NIPerformanceService
{
	private final DeviceModel model;
	private final LogicalConfiguration logical;

	public UnitServices(DeviceModel model, LogicalConfiguration logical)
	{
		this.model = model;
		this.logical = logical;
	}

	private DeviceModel.Unit unit(NIResourceID id) throws NIServerException
	{
		return logical.unit(id);
	}

	private static NIConfigQueryResult found(List resources)
	{
		return LogicalConfiguration.found(resources);
	}

	private NIESS ess(DeviceModel.Unit unit)
	{
		return (NIESS) model.view(unit, unit.id);
	}

	// domain

	public NIConfigQueryResult getAllESS()
	{
		synchronized (model)
		{
			return found(new ArrayList(model.units.keySet()));
		}
	}

	public NIConfigQueryResult getESSs()
	{
		synchronized (model)
		{
			List all = new ArrayList();
			for (Iterator it = model.units.values().iterator(); it.hasNext();)
				all.add(ess((DeviceModel.Unit) it.next()));
			return found(all);
		}
	}

	public NIConfigQueryResult getESSs(NIESSID[] ids)
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (int i = 0; ids != null && i < ids.length; i++)
			{
				DeviceModel.Unit unit = model.unit(ids[i]);
				if (unit != null)
					found.add(ess(unit));
			}
			return found(found);
		}
	}

	public NIConfigQueryResult getESSs(NIStorageFacilityID facility)
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (Iterator it = model.units.values().iterator(); it.hasNext();)
			{
				DeviceModel.Unit unit = (DeviceModel.Unit) it.next();
				if (unit.id.getStorageFacility().equals(facility))
					found.add(ess(unit));
			}
			return found(found);
		}
	}

	/** the initial configuration service of a 1750 console: the units as domain elements */
	public NIInitialConfigurationService getInitialConfigurationService()
	{
		return new NIInitialConfigurationService()
		{
			public NIESSDomainResult getESSs()
			{
				synchronized (model)
				{
					List elements = new ArrayList();
					for (Iterator it = model.units.keySet().iterator(); it.hasNext();)
						elements.add(new NIESSDomainElement((NIESSID) it.next()));
					return new NIESSDomainResultImpl(elements.toArray(), true, 0);
				}
			}
		};
	}

	// physical configuration

	public NIConfigQueryResult getStorageServers()
	{
		synchronized (model)
		{
			List servers = new ArrayList();
			for (Iterator it = model.units.values().iterator(); it.hasNext();)
				servers.addAll(servers((DeviceModel.Unit) it.next()));
			return found(servers);
		}
	}

	public NIConfigQueryResult getStorageServers(NIESSID ess) throws NIServerException
	{
		return found(servers(unit(ess)));
	}

	private static List servers(DeviceModel.Unit unit)
	{
		List servers = new ArrayList();
		for (int i = 0; i < 2; i++)
			servers.add(new NIStorageServer(unit.id, new NIVersion(unit.lic)));
		return servers;
	}

	/** the device adapter pairs of the array sites, each in two I/O enclosures */
	private static Map deviceAdapters(DeviceModel.Unit unit)
	{
		Map pairs = new TreeMap();
		for (Iterator it = unit.sites.values().iterator(); it.hasNext();)
		{
			int pair = ((DeviceModel.Site) it.next()).daPair;
			pairs.put(new Integer(pair), new int[] { pair % 4, (pair % 4) ^ 1 });
		}
		return pairs;
	}

	public NIConfigQueryResult getDeviceAdapterFRUs(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			List frus = new ArrayList();
			for (Iterator it = deviceAdapters(unit).entrySet().iterator(); it.hasNext();)
			{
				Map.Entry pair = (Map.Entry) it.next();
				int[] enclosures = (int[]) pair.getValue();
				for (int i = 0; i < enclosures.length; i++)
				{
					int interfaceID = enclosures[i] << 8 | 0x30 | ((Integer) pair.getKey()).intValue();
					frus.add(new NIDeviceAdapterFRU(unit.id, new int[] { interfaceID },
						DeviceModel.location(unit, interfaceID), ((Integer) pair.getKey()).intValue()));
				}
			}
			return found(frus);
		}
	}

	public NIConfigQueryResult getFibreChannelPorts(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(new ArrayList(unit(ess).ioPorts.values()));
		}
	}

	/** one host adapter for the I/O ports of each enclosure and card */
	public NIConfigQueryResult getHostAdapterFRUs(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			Map cards = new TreeMap();
			for (Iterator it = unit.ioPorts.keySet().iterator(); it.hasNext();)
			{
				long interfaceID = ((NIIOPortID) it.next()).getInterfaceIdentifier();
				String location = DeviceModel.location(unit, interfaceID);
				List ports = (List) cards.get(location);
				if (ports == null)
					cards.put(location, ports = new ArrayList());
				ports.add(new Integer((int) interfaceID));
			}
			List frus = new ArrayList();
			for (Iterator it = cards.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry card = (Map.Entry) it.next();
				List ports = (List) card.getValue();
				int[] ids = new int[ports.size()];
				for (int i = 0; i < ids.length; i++)
					ids[i] = ((Integer) ports.get(i)).intValue();
				frus.add(new NIHostAdapterFRU(unit.id, ids, (String) card.getKey()));
			}
			return found(frus);
		}
	}

	/** the enclosures of the I/O ports and device adapters */
	public NIConfigQueryResult getIOEnclosures(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			TreeMap enclosures = new TreeMap();
			for (Iterator it = unit.ioPorts.keySet().iterator(); it.hasNext();)
				enclosures.put(new Integer((int) (((NIIOPortID) it.next()).getInterfaceIdentifier() >> 8) & 0x3F), "");
			for (Iterator it = deviceAdapters(unit).values().iterator(); it.hasNext();)
			{
				int[] pair = (int[]) it.next();
				for (int i = 0; i < pair.length; i++)
					enclosures.put(new Integer(pair[i]), "");
			}
			List found = new ArrayList();
			for (Iterator it = enclosures.keySet().iterator(); it.hasNext();)
			{
				int number = ((Integer) it.next()).intValue();
				found.add(new NIIOEnclosure(unit.id, number, new int[] { number << 8 }));
			}
			return found(found);
		}
	}

	public NIConfigQueryResult getNetworkPorts(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			List ports = new ArrayList();
			for (int i = 0; i < unit.addresses.size(); i++)
				ports.add(new NINetworkPort(unit.id, (java.net.InetAddress) unit.addresses.get(i)));
			return found(ports);
		}
	}

	public NIConfigQueryResult getStorageDeviceFRUs(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			List frus = new ArrayList();
			for (Iterator it = unit.sites.keySet().iterator(); it.hasNext();)
			{
				NIArraySiteID id = (NIArraySiteID) it.next();
				NIArraySite site = model.site(unit, id);
				for (int d = 0; d < site.getDiskSerialNumbers().length; d++)
					frus.add(new NIStorageDeviceFRU(id, site.getDiskSerialNumbers()[d], "FW" + site.getDiskRPM() / 1000,
						"IBM"));
			}
			return found(frus);
		}
	}

	// host configuration

	public NIConfigQueryResult getSCSIHostPorts(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(new ArrayList(unit(ess).hostPorts.values()));
		}
	}

	public NIConfigQueryResult getSCSIHostPorts(NISCSIHostPortID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (int i = 0; ids != null && i < ids.length; i++)
			{
				Object port = unit(ids[i]).hostPorts.get(ids[i]);
				if (port != null)
					found.add(port);
			}
			return found(found);
		}
	}

	private static NISCSIHostPort copy(NISCSIHostPortID id, NIESSID ess, NISCSIHostPort port)
	{
		return new NISCSIHostPort(id, ess, port.getWWPN(), port.getPortProfile(), port.getUserHostName(),
			port.getDescription(), port.getPortGroup(), port.getPortMask(), port.getVolumeGroup(),
			port.getAddressDiscovery(), port.getLogicalBlockSize(), port.getAttachingPortTopology());
	}

	/** a host port without a port mask may log in through every I/O port */
	public NIConfigCreatedResult createHostPort(NISCSIHostPort port) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(port.getESS());
			if (port.getVolumeGroup() != null && !unit.volumeGroups.containsKey(port.getVolumeGroup()))
				throw new NIResourceNotFoundServerException(LogicalConfiguration.NOT_FOUND, port.getVolumeGroup());
			NISCSIHostPortID id = new NISCSIHostPortID(unit.id, unit.nextHostPort++);
			NISCSIHostPort created = copy(id, unit.id, port);
			if (created.getPortMask() == null)
				created.setPortMask(DeviceModel.allPorts(unit));
			unit.hostPorts.put(id, created);
			model.fire(new NISCSIHostPortCreatedEventImpl(DeviceModel.now(), created));
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	/** takes the port's new host name, port mask, volume group and attributes */
	public NIConfigResult modifyHostPort(NISCSIHostPort port) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(port.getID());
			NISCSIHostPort old = (NISCSIHostPort) unit.hostPorts.get(port.getID());
			if (old == null)
				throw new NIResourceNotFoundServerException(LogicalConfiguration.NOT_FOUND, port.getID());
			if (port.getVolumeGroup() != null && !unit.volumeGroups.containsKey(port.getVolumeGroup()))
				return new NIConfigResultImpl(port.getVolumeGroup(), false, LogicalConfiguration.REFUSED);
			NISCSIHostPort changed = copy(old.getID(), unit.id, port);
			unit.hostPorts.put(old.getID(), changed);
			model.fire(new NISCSIHostPortChangedEventImpl(DeviceModel.now(), old, changed));
			return new NIConfigResultImpl(old.getID(), true, 0);
		}
	}

	public NIConfigResult deleteHostPort(NISCSIHostPortID port) throws NIServerException
	{
		synchronized (model)
		{
			NISCSIHostPort old = (NISCSIHostPort) unit(port).hostPorts.remove(port);
			if (old == null)
				throw new NIResourceNotFoundServerException(LogicalConfiguration.NOT_FOUND, port);
			model.fire(new NISCSIHostPortDeletedEventImpl(DeviceModel.now(), old));
			return new NIConfigResultImpl(port, true, 0);
		}
	}

	// performance

	/** seconds since the console started */
	private static long seconds(DeviceModel.Unit unit)
	{
		return (System.currentTimeMillis() - unit.born) / 1000 + 1;
	}

	/** extent counts in GB extents: capacity, all, allocated; no conversions or relocations */
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			List pools = model.views(unit, unit.pools);
			NIExtentPoolPerformanceResult[] results = new NIExtentPoolPerformanceResult[pools.size()];
			for (int i = 0; i < results.length; i++)
			{
				NIExtentPool pool = (NIExtentPool) pools.get(i);
				double[] gb = capacity(unit, pool);
				results[i] = new NIExtentPoolPerformanceResultImpl(pool.getID(), new long[] { (long) gb[0],
					(long) gb[0], (long) gb[1], 0, 0, 0, 0, 0 }, true, 0);
			}
			return results;
		}
	}

	/** the usable and the allocated capacity of a pool, in GB */
	private double[] capacity(DeviceModel.Unit unit, NIExtentPool pool) throws NIServerException
	{
		double total = 0;
		for (Iterator it = unit.ranks.values().iterator(); it.hasNext();)
		{
			NIRank rank = (NIRank) it.next();
			if (pool.getID().equals(rank.getExtentPoolID()))
				total += rankGB(unit, rank);
		}
		double used = 0;
		for (Iterator it = unit.volumes.values().iterator(); it.hasNext();)
		{
			NIVolume volume = (NIVolume) it.next();
			if (pool.getID().equals(volume.getExtentPool()))
				used += volume.getCapacity() * (DeviceModel.isCKD(volume.getVolumeType()) ? 849960d : 512d)
					/ (1024d * 1024d * 1024d);
		}
		return new double[] { total, used };
	}

	private double rankGB(DeviceModel.Unit unit, NIRank rank)
	{
		com.ibm.storage.ess.ni.application.resource.NIArray array =
			(com.ibm.storage.ess.ni.application.resource.NIArray) unit.arrays.get(rank.getArrayIDs()[0]);
		DeviceModel.Site site = (DeviceModel.Site) unit.sites.get(array.getArraySites()[0]);
		return (site.disks - array.getArraySiteConfiguration()[0].getNumParity()
			- array.getArraySiteConfiguration()[0].getNumSpares()) * site.capacity / 1000d;
	}

	public NIPortPerformanceResult[] queryIOPortPerformance(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			Object[] ports = unit(ess).ioPorts.keySet().toArray();
			NIPortPerformanceResult[] results = new NIPortPerformanceResult[ports.length];
			for (int i = 0; i < ports.length; i++)
				results[i] = new NIPortPerformanceResultImpl((NIIOPortID) ports[i], true, 0);
			return results;
		}
	}

	/** bytes and operations read and written, response times in milliseconds per operation */
	public NIRankPerformanceResult[] queryRankPerformance(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(ess);
			long t = seconds(unit);
			List ranks = model.views(unit, unit.ranks);
			NIRankPerformanceResult[] results = new NIRankPerformanceResult[ranks.size()];
			for (int i = 0; i < results.length; i++)
			{
				NIRank rank = (NIRank) ranks.get(i);
				long ops = t * (long) rankGB(unit, rank);
				results[i] = new NIRankPerformanceResultImpl(rank.getID(), new long[] { ops * 4096, ops * 2048, ops,
					ops / 2, ops * 5, ops * 3 }, true, 0);
			}
			return results;
		}
	}

	/** per volume of the LSS: requests and hits that grow with the time and the volume's capacity */
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(NILSSID lss) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(lss);
			long t = seconds(unit);
			List results = new ArrayList();
			for (Iterator it = unit.volumes.values().iterator(); it.hasNext();)
			{
				NIVolume volume = (NIVolume) it.next();
				NIVolumeID id = volume.getID();
				if (id.getLSS().getLSSNumber() != lss.getLSSNumber())
					continue;
				long rate = t * (1 + volume.getCapacity() / (1024 * 1024));
				long[] counters = new long[37];
				for (int c = 0; c < counters.length; c++)
					counters[c] = rate * (c % 5 + 1) / (c % 2 + 1);
				results.add(new NIVolumePerformanceResultImpl(id, volume.getExtentPool().getExtentPoolNumber(), counters,
					true, 0));
			}
			return (NIVolumePerformanceResult[]) results.toArray(new NIVolumePerformanceResult[results.size()]);
		}
	}
}
