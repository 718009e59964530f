package essconsole;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.event.extensions.NIArrayChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIArrayDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIExtentPoolDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIRankDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeDeletedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupChangedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NIVolumeGroupDeletedEventImpl;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the logical configuration service of a management console: the queries read
 * the device model, the creates, changes and deletes change it and fire the resource events.
 * A request on a resource that is in use, or that does not fit, is refused with an
 * unsuccessful result.
 */
public class LogicalConfiguration implements NILogicalConfigurationService
{
	/** result code of a refused request */
	static final int REFUSED = 0x21;
	/** exception reason of an unknown resource */
	static final int NOT_FOUND = 2;

	private static final double GIB = 1024d * 1024d * 1024d;

	private final DeviceModel model;

	public LogicalConfiguration(DeviceModel model)
	{
		this.model = model;
	}

	DeviceModel.Unit unit(NIResourceID id) throws NIServerException
	{
		DeviceModel.Unit unit = model.unit(id);
		if (unit == null)
			throw new NIResourceNotFoundServerException(NOT_FOUND, id);
		return unit;
	}

	static NIConfigQueryResult found(List resources)
	{
		return new NIConfigQueryResultImpl(resources.toArray(), true, 0);
	}

	private NIConfigQueryResult get(NIResourceID[] ids) throws NIServerException
	{
		List found = new ArrayList();
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			Object resource = model.view(unit(ids[i]), ids[i]);
			if (resource != null)
				found.add(resource);
		}
		return found(found);
	}

	public NIConfigQueryResult getArraySites(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).sites));
		}
	}

	public NIConfigQueryResult getArraySites(NIArraySiteID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getArrays(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).arrays));
		}
	}

	public NIConfigQueryResult getArrays(NIArrayID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getRanks(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).ranks));
		}
	}

	public NIConfigQueryResult getRanks(NIRankID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getExtentPools(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).pools));
		}
	}

	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).lsss));
		}
	}

	public NIConfigQueryResult getLogicalSubsystems(NILSSID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess, NIDeviceType type) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (Iterator it = model.views(unit(ess), unit(ess).lsss).iterator(); it.hasNext();)
			{
				NILSS lss = (NILSS) it.next();
				if (type == null || DeviceModel.isCKD(type) == DeviceModel.isCKD(lss.getDeviceType()))
					found.add(lss);
			}
			return found(found);
		}
	}

	public NIConfigQueryResult getVolumes(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).volumes));
		}
	}

	public NIConfigQueryResult getVolumes(NIVolumeID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	public NIConfigQueryResult getVolumeGroups(NIESSID ess) throws NIServerException
	{
		synchronized (model)
		{
			return found(model.views(unit(ess), unit(ess).volumeGroups));
		}
	}

	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] ids) throws NIServerException
	{
		synchronized (model)
		{
			return get(ids);
		}
	}

	/** the volume groups that hold the volume */
	public NIConfigQueryResult getVolumeGroups(NIVolumeID volume) throws NIServerException
	{
		synchronized (model)
		{
			List found = new ArrayList();
			for (Iterator it = unit(volume).volumeGroups.values().iterator(); it.hasNext();)
			{
				NIVolumeGroup group = (NIVolumeGroup) it.next();
				if (group.getVolumeMap().contains(volume))
					found.add(group);
			}
			return found(found);
		}
	}

	/** the IDs of the volumes that have extents on the rank: those of its extent pool */
	public NIConfigQueryResult queryVolumes(NIRankID rank) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(rank);
			NIRank r = (NIRank) unit.ranks.get(rank);
			if (r == null)
				throw new NIResourceNotFoundServerException(NOT_FOUND, rank);
			List found = new ArrayList();
			for (Iterator it = unit.volumes.values().iterator(); it.hasNext();)
			{
				NIVolume volume = (NIVolume) it.next();
				if (volume.getExtentPool().equals(r.getExtentPoolID()))
					found.add(volume.getID());
			}
			return found(found);
		}
	}

	public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID ess) throws NIServerException
	{
		return new NIQueryLICFeatureKeysResultImpl(unit(ess).signature, true, 0);
	}

	public NIConfigCreatedResult createArray(NIArray array) throws NIServerException
	{
		synchronized (model)
		{
			NIArraySiteID site = array.getArraySites()[0];
			DeviceModel.Unit unit = unit(site);
			if (!unit.sites.containsKey(site))
				throw new NIResourceNotFoundServerException(NOT_FOUND, site);
			if (model.site(unit, site).getArrayID() != null)
				return new NIConfigCreatedResultImpl(site, false, REFUSED);
			NIArrayID id = DeviceModel.addArray(unit, site,
				array.getRaidType().getClass().getName().endsWith("10"));
			model.fire(new NIArrayCreatedEventImpl(DeviceModel.now(), model.array(unit, id)));
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	public NIConfigCreatedResult createRank(NIRank rank) throws NIServerException
	{
		synchronized (model)
		{
			NIArrayID array = rank.getArrayIDs()[0];
			DeviceModel.Unit unit = unit(array);
			if (!unit.arrays.containsKey(array))
				throw new NIResourceNotFoundServerException(NOT_FOUND, array);
			NIArray old = model.array(unit, array);
			if (old.getRankID() != null)
				return new NIConfigCreatedResultImpl(array, false, REFUSED);
			NIRankID id = DeviceModel.addRank(unit, array, rank.getExtentType());
			model.fire(new NIRankCreatedEventImpl(DeviceModel.now(), (NIRank) unit.ranks.get(id)));
			model.fire(new NIArrayChangedEventImpl(DeviceModel.now(), old, model.array(unit, array)));
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	/** a new pool gets the lowest free number of its rank group's parity */
	public NIConfigCreatedResult createExtentPool(NIExtentPool pool) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(pool.getESS());
			int number = pool.getRankGroup() & 1;
			while (unit.pools.containsKey(new NIExtentPoolID(unit.id, number)))
				number += 2;
			NIExtentPoolID id = new NIExtentPoolID(unit.id, number);
			unit.pools.put(id, new NIExtentPool(id, unit.id, pool.getRankGroup(), pool.getExtentType(), 0, 0,
				pool.getUserName()));
			model.fire(new NIExtentPoolCreatedEventImpl(DeviceModel.now(), model.pool(unit, id)));
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	public NIConfigCreatedResult createLogicalSubsystem(NILSS lss) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(lss.getID());
			Integer number = new Integer(lss.getID().getLSSNumber());
			if (unit.lsss.containsKey(number))
				return new NIConfigCreatedResultImpl(lss.getID(), false, REFUSED);
			unit.lsss.put(number, new NILSS(lss.getID(), lss.getDeviceType(), lss.getCUType(), 0));
			return new NIConfigCreatedResultImpl(lss.getID(), true, 0);
		}
	}

	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup group) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(group.getESS());
			NIVolumeGroupID id = new NIVolumeGroupID(unit.id, DeviceModel.next(unit.volumeGroups));
			NIVolumeGroup created = new NIVolumeGroup(id, unit.id, group.getUserName(), group.getType(),
				group.getVolumeMap() == null ? new NIVolumeMap() : group.getVolumeMap());
			unit.volumeGroups.put(id, created);
			model.fire(new NIVolumeGroupCreatedEventImpl(DeviceModel.now(), created));
			return new NIConfigCreatedResultImpl(id, true, 0);
		}
	}

	/** the usable capacity of the ranks of the pool less that of its volumes, in GB */
	private double free(DeviceModel.Unit unit, NIExtentPoolID pool)
	{
		double gb = 0;
		for (Iterator it = unit.ranks.values().iterator(); it.hasNext();)
		{
			NIRank rank = (NIRank) it.next();
			if (pool.equals(rank.getExtentPoolID()))
			{
				NIArray array = (NIArray) unit.arrays.get(rank.getArrayIDs()[0]);
				DeviceModel.Site site = (DeviceModel.Site) unit.sites.get(array.getArraySites()[0]);
				gb += (site.disks - array.getArraySiteConfiguration()[0].getNumParity()
					- array.getArraySiteConfiguration()[0].getNumSpares()) * site.capacity / 1000d;
			}
		}
		for (Iterator it = unit.volumes.values().iterator(); it.hasNext();)
		{
			NIVolume volume = (NIVolume) it.next();
			if (pool.equals(volume.getExtentPool()))
				gb -= gb(volume);
		}
		return gb;
	}

	private static double gb(NIVolume volume)
	{
		return volume.getCapacity() * (DeviceModel.isCKD(volume.getVolumeType()) ? 849960 : 512) / GIB;
	}

	/**
	 * Creates each volume whose number is free and that fits its extent pool; the fixed block
	 * LSS of a volume is made with it when it does not exist yet.
	 */
	public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigCreatedResult[] results = new NIConfigCreatedResult[volumes.length];
			for (int i = 0; i < volumes.length; i++)
			{
				NIVolume volume = volumes[i];
				NIVolumeID id = volume.getID();
				DeviceModel.Unit unit = unit(id);
				NIExtentPoolID poolID = volume.getExtentPool();
				if (!unit.pools.containsKey(poolID))
					throw new NIResourceNotFoundServerException(NOT_FOUND, poolID);
				Integer lssNumber = new Integer(id.getLSS().getLSSNumber());
				NILSS lss = (NILSS) unit.lsss.get(lssNumber);
				if (lss == null && DeviceModel.isCKD(volume.getVolumeType()))
					throw new NIResourceNotFoundServerException(NOT_FOUND, id.getLSS());
				if (unit.volumes.containsKey(id) || gb(volume) > free(unit, poolID)
					|| (lss != null && DeviceModel.isCKD(lss.getDeviceType()) != DeviceModel.isCKD(volume.getVolumeType())))
				{
					results[i] = new NIConfigCreatedResultImpl(id, false, REFUSED);
					continue;
				}
				if (lss == null)
					unit.lsss.put(lssNumber, new NILSS(id.getLSS(), NIDeviceTypeFB.Option, null, 0));
				NIExtentPool oldPool = model.pool(unit, poolID);
				NIVolume created = new NIVolume(id, volume.getUserName(), poolID, volume.getDataType(),
					volume.getVolumeType(), volume.getCapacity(), 0, 0);
				unit.volumes.put(id, created);
				results[i] = new NIConfigCreatedResultImpl(id, true, 0);
				model.fire(new NIVolumeCreatedEventImpl(DeviceModel.now(), created));
				model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), oldPool, model.pool(unit, poolID)));
			}
			return results;
		}
	}

	public NIConfigResult deleteArray(NIArrayID array) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(array);
			if (!unit.arrays.containsKey(array))
				throw new NIResourceNotFoundServerException(NOT_FOUND, array);
			NIArray old = model.array(unit, array);
			if (old.getRankID() != null)
				return new NIConfigResultImpl(array, false, REFUSED);
			unit.arrays.remove(array);
			model.fire(new NIArrayDeletedEventImpl(DeviceModel.now(), old));
			return new NIConfigResultImpl(array, true, 0);
		}
	}

	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID group) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(group);
			NIVolumeGroup old = (NIVolumeGroup) unit.volumeGroups.remove(group);
			if (old == null)
				throw new NIResourceNotFoundServerException(NOT_FOUND, group);
			model.fire(new NIVolumeGroupDeletedEventImpl(DeviceModel.now(), old));
			return new NIConfigResultImpl(group, true, 0);
		}
	}

	/** takes the group's new name and volume map */
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup group) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(group.getID());
			NIVolumeGroup old = (NIVolumeGroup) unit.volumeGroups.get(group.getID());
			if (old == null)
				throw new NIResourceNotFoundServerException(NOT_FOUND, group.getID());
			NIVolumeID[] volumes = group.getVolumeMap().toArray();
			for (int i = 0; i < volumes.length; i++)
				if (!unit.volumes.containsKey(volumes[i]))
					return new NIConfigResultImpl(volumes[i], false, REFUSED);
			NIVolumeGroup changed = new NIVolumeGroup(old.getID(), unit.id,
				group.getUserName() == null ? old.getUserName() : group.getUserName(), old.getType(), group.getVolumeMap());
			unit.volumeGroups.put(old.getID(), changed);
			model.fire(new NIVolumeGroupChangedEventImpl(DeviceModel.now(), old, changed));
			return new NIConfigResultImpl(old.getID(), true, 0);
		}
	}

	/** configuration state 0 normal, 2 reserved */
	private NIConfigResult setState(NIRankID rank, int state) throws NIServerException
	{
		DeviceModel.Unit unit = unit(rank);
		NIRank old = (NIRank) unit.ranks.get(rank);
		if (old == null)
			throw new NIResourceNotFoundServerException(NOT_FOUND, rank);
		NIRank changed = new NIRank(rank, old.getArrayIDs(), state, old.getExtentPoolID(), old.getExtentType(),
			old.getRAIDType(), old.getRankGroup());
		unit.ranks.put(rank, changed);
		model.fire(new NIRankChangedEventImpl(DeviceModel.now(), old, changed));
		return new NIConfigResultImpl(rank, true, 0);
	}

	public NIConfigResult releaseRank(NIRankID rank) throws NIServerException
	{
		synchronized (model)
		{
			return setState(rank, 0);
		}
	}

	public NIConfigResult reserveRank(NIRankID rank) throws NIServerException
	{
		synchronized (model)
		{
			return setState(rank, 2);
		}
	}

	/** a rank goes to a pool of its extent type when it is in none */
	public NIConfigResult[] assignRanks(NIExtentPool pool, NIRankID[] ranks) throws NIServerException
	{
		synchronized (model)
		{
			DeviceModel.Unit unit = unit(pool.getID());
			if (!unit.pools.containsKey(pool.getID()))
				throw new NIResourceNotFoundServerException(NOT_FOUND, pool.getID());
			NIExtentPool type = (NIExtentPool) unit.pools.get(pool.getID());
			NIConfigResult[] results = new NIConfigResult[ranks.length];
			for (int i = 0; i < ranks.length; i++)
			{
				NIRank old = (NIRank) unit.ranks.get(ranks[i]);
				if (old == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, ranks[i]);
				if (old.getExtentPoolID() != null
					|| DeviceModel.isCKD(old.getExtentType()) != DeviceModel.isCKD(type.getExtentType()))
				{
					results[i] = new NIConfigResultImpl(ranks[i], false, REFUSED);
					continue;
				}
				NIExtentPool oldPool = model.pool(unit, pool.getID());
				DeviceModel.assign(unit, ranks[i], pool.getID());
				results[i] = new NIConfigResultImpl(ranks[i], true, 0);
				model.fire(new NIRankChangedEventImpl(DeviceModel.now(), old, (NIRank) unit.ranks.get(ranks[i])));
				model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), oldPool, model.pool(unit, pool.getID())));
			}
			return results;
		}
	}

	private boolean hasVolumes(DeviceModel.Unit unit, NIExtentPoolID pool)
	{
		return pool != null && model.pool(unit, pool).getNumVolumes() > 0;
	}

	/** a pool with volumes stays; the ranks of a deleted pool are unassigned */
	public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] pools) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[pools.length];
			for (int i = 0; i < pools.length; i++)
			{
				DeviceModel.Unit unit = unit(pools[i]);
				if (!unit.pools.containsKey(pools[i]))
					throw new NIResourceNotFoundServerException(NOT_FOUND, pools[i]);
				if (hasVolumes(unit, pools[i]))
				{
					results[i] = new NIConfigResultImpl(pools[i], false, REFUSED);
					continue;
				}
				for (Iterator it = new ArrayList(unit.ranks.values()).iterator(); it.hasNext();)
				{
					NIRank rank = (NIRank) it.next();
					if (pools[i].equals(rank.getExtentPoolID()))
					{
						DeviceModel.assign(unit, rank.getID(), null);
						model.fire(new NIRankChangedEventImpl(DeviceModel.now(), rank, (NIRank) unit.ranks.get(rank.getID())));
					}
				}
				NIExtentPool old = model.pool(unit, pools[i]);
				unit.pools.remove(pools[i]);
				results[i] = new NIConfigResultImpl(pools[i], true, 0);
				model.fire(new NIExtentPoolDeletedEventImpl(DeviceModel.now(), old));
			}
			return results;
		}
	}

	public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lsss) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[lsss.length];
			for (int i = 0; i < lsss.length; i++)
			{
				DeviceModel.Unit unit = unit(lsss[i]);
				Integer number = new Integer(lsss[i].getLSSNumber());
				NILSS lss = (NILSS) unit.lsss.get(number);
				if (lss == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, lsss[i]);
				boolean empty = model.lss(unit, lss).getConfiguredDevices() == 0;
				if (empty)
					unit.lsss.remove(number);
				results[i] = new NIConfigResultImpl(lss.getID(), empty, empty ? 0 : REFUSED);
			}
			return results;
		}
	}

	/** a rank whose pool has volumes stays */
	public NIConfigResult[] deleteRank(NIRankID[] ranks) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[ranks.length];
			for (int i = 0; i < ranks.length; i++)
			{
				DeviceModel.Unit unit = unit(ranks[i]);
				NIRank rank = (NIRank) unit.ranks.get(ranks[i]);
				if (rank == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, ranks[i]);
				if (hasVolumes(unit, rank.getExtentPoolID()))
				{
					results[i] = new NIConfigResultImpl(ranks[i], false, REFUSED);
					continue;
				}
				NIArray oldArray = model.array(unit, rank.getArrayIDs()[0]);
				NIExtentPool oldPool = rank.getExtentPoolID() == null ? null : model.pool(unit, rank.getExtentPoolID());
				unit.ranks.remove(ranks[i]);
				results[i] = new NIConfigResultImpl(ranks[i], true, 0);
				model.fire(new NIRankDeletedEventImpl(DeviceModel.now(), rank));
				model.fire(new NIArrayChangedEventImpl(DeviceModel.now(), oldArray, model.array(unit, oldArray.getID())));
				if (oldPool != null)
					model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), oldPool,
						model.pool(unit, oldPool.getID())));
			}
			return results;
		}
	}

	/** a deleted volume also leaves the volume groups that held it */
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[volumes.length];
			for (int i = 0; i < volumes.length; i++)
			{
				DeviceModel.Unit unit = unit(volumes[i]);
				NIVolume volume = (NIVolume) unit.volumes.get(volumes[i]);
				if (volume == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, volumes[i]);
				NIExtentPool oldPool = model.pool(unit, volume.getExtentPool());
				unit.volumes.remove(volumes[i]);
				for (Iterator it = new ArrayList(unit.volumeGroups.values()).iterator(); it.hasNext();)
				{
					NIVolumeGroup group = (NIVolumeGroup) it.next();
					if (group.getVolumeMap().contains(volumes[i]))
					{
						NIVolumeMap map = new NIVolumeMap();
						NIVolumeID[] ids = group.getVolumeMap().toArray();
						for (int v = 0; v < ids.length; v++)
							if (!ids[v].equals(volumes[i]))
								map.add(ids[v]);
						NIVolumeGroup changed = new NIVolumeGroup(group.getID(), unit.id, group.getUserName(),
							group.getType(), map);
						unit.volumeGroups.put(group.getID(), changed);
						model.fire(new NIVolumeGroupChangedEventImpl(DeviceModel.now(), group, changed));
					}
				}
				results[i] = new NIConfigResultImpl(volumes[i], true, 0);
				model.fire(new NIVolumeDeletedEventImpl(DeviceModel.now(), volume));
				model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), oldPool,
					model.pool(unit, oldPool.getID())));
			}
			return results;
		}
	}

	/** takes the pools' new names */
	public NIConfigResult[] modifyExtentPool(NIExtentPool[] pools) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[pools.length];
			for (int i = 0; i < pools.length; i++)
			{
				DeviceModel.Unit unit = unit(pools[i].getID());
				NIExtentPool stored = (NIExtentPool) unit.pools.get(pools[i].getID());
				if (stored == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, pools[i].getID());
				NIExtentPool old = model.pool(unit, stored.getID());
				unit.pools.put(stored.getID(), new NIExtentPool(stored.getID(), unit.id, stored.getRankGroup(),
					stored.getExtentType(), 0, 0, pools[i].getUserName()));
				results[i] = new NIConfigResultImpl(stored.getID(), true, 0);
				model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), old, model.pool(unit, stored.getID())));
			}
			return results;
		}
	}

	/** takes the volumes' new names and data types, and a larger capacity that fits the pool */
	public NIConfigResult[] modifyVolumes(NIVolume[] volumes) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[volumes.length];
			for (int i = 0; i < volumes.length; i++)
			{
				NIVolumeID id = volumes[i].getID();
				DeviceModel.Unit unit = unit(id);
				NIVolume old = (NIVolume) unit.volumes.get(id);
				if (old == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, id);
				long capacity = volumes[i].getCapacity() > 0 ? volumes[i].getCapacity() : old.getCapacity();
				NIVolume changed = new NIVolume(id, volumes[i].getUserName() == null ? old.getUserName()
					: volumes[i].getUserName(), old.getExtentPool(), volumes[i].getDataType() == null ? old.getDataType()
					: volumes[i].getDataType(), old.getVolumeType(), capacity, old.getConfigState(), old.getDataState());
				if (capacity < old.getCapacity() || gb(changed) - gb(old) > free(unit, old.getExtentPool()))
				{
					results[i] = new NIConfigResultImpl(id, false, REFUSED);
					continue;
				}
				unit.volumes.put(id, changed);
				results[i] = new NIConfigResultImpl(id, true, 0);
				model.fire(new NIVolumeChangedEventImpl(DeviceModel.now(), old, changed));
			}
			return results;
		}
	}

	/** a rank whose pool has volumes stays assigned */
	public NIConfigResult[] unassignRanks(NIRankID[] ranks) throws NIServerException
	{
		synchronized (model)
		{
			NIConfigResult[] results = new NIConfigResult[ranks.length];
			for (int i = 0; i < ranks.length; i++)
			{
				DeviceModel.Unit unit = unit(ranks[i]);
				NIRank old = (NIRank) unit.ranks.get(ranks[i]);
				if (old == null)
					throw new NIResourceNotFoundServerException(NOT_FOUND, ranks[i]);
				if (old.getExtentPoolID() == null || hasVolumes(unit, old.getExtentPoolID()))
				{
					results[i] = new NIConfigResultImpl(ranks[i], false, REFUSED);
					continue;
				}
				NIExtentPool oldPool = model.pool(unit, old.getExtentPoolID());
				DeviceModel.assign(unit, ranks[i], null);
				results[i] = new NIConfigResultImpl(ranks[i], true, 0);
				model.fire(new NIRankChangedEventImpl(DeviceModel.now(), old, (NIRank) unit.ranks.get(ranks[i])));
				model.fire(new NIExtentPoolChangedEventImpl(DeviceModel.now(), oldPool, model.pool(unit, oldPool.getID())));
			}
			return results;
		}
	}
}
