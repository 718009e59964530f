/*
 * Declares queries and changes to a storage unit's logical configuration. Most resource queries
 * come in pairs, one by storage unit and one by an array of IDs, and all of them return
 * NIConfigQueryResult. There are also lookups by volume or rank and a feature-key query. Single
 * creates return NIConfigCreatedResult, single changes return NIConfigResult, and batch forms
 * return arrays of these. Every method declares NIServerException and NIUnsupportedException.
 * NICopyServerLogicalConfigurationService implements the interface by throwing the latter from
 * each method.
 */
package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * The logical configuration of the storage units: arrays, ranks, extent pools, LSSs, volumes and volume groups.
 */
public interface NILogicalConfigurationService
{
	/**
	 * Array sites are queried like every other resource, by unit or by ID list.
	 */
	NIConfigQueryResult getArraySites(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getArraySites(NIArraySiteID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getArrays(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getArrays(NIArrayID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getRanks(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getRanks(NIRankID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getExtentPools(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getExtentPools(NIExtentPoolID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getLogicalSubsystems(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getLogicalSubsystems(NILSSID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getVolumes(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getVolumes(NIVolumeID[] ids)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getVolumeGroups(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] ids)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Narrows the by-unit LSS query to one device type.
	 */
	NIConfigQueryResult getLogicalSubsystems(NIESSID ess, NIDeviceType type)
		throws NIServerException, NIUnsupportedException;

	/** The volume groups that hold a volume. */
	NIConfigQueryResult getVolumeGroups(NIVolumeID volume)
		throws NIServerException, NIUnsupportedException;

	/** The volumes with extents on a rank. */
	NIConfigQueryResult queryVolumes(NIRankID rank)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Feature keys have a result type of their own rather than NIConfigQueryResult.
	 */
	NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID ess)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Single creates take a full resource object and return one created result.
	 */
	NIConfigCreatedResult createArray(NIArray array)
		throws NIServerException, NIUnsupportedException;

	NIConfigCreatedResult createRank(NIRank rank)
		throws NIServerException, NIUnsupportedException;

	NIConfigCreatedResult createExtentPool(NIExtentPool pool)
		throws NIServerException, NIUnsupportedException;

	NIConfigCreatedResult createLogicalSubsystem(NILSS lss)
		throws NIServerException, NIUnsupportedException;

	NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Volumes are the only resource created in batch, with an array of results coming back.
	 */
	NIConfigCreatedResult[] createVolumes(NIVolume[] volumes)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Deletes of a single array or volume group name it by ID, not by object.
	 */
	NIConfigResult deleteArray(NIArrayID array)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult deleteVolumeGroup(NIVolumeGroupID volumeGroup)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Modification takes the whole volume group object, not an ID and a change.
	 */
	NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Release and reserve act on one rank by ID and return a single result.
	 */
	NIConfigResult releaseRank(NIRankID rank)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult reserveRank(NIRankID rank)
		throws NIServerException, NIUnsupportedException;

	/**
	 * The pool is given as an object and the ranks as IDs; one call covers all the ranks.
	 */
	NIConfigResult[] assignRanks(NIExtentPool pool, NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Batch deletes and modifies take arrays and return NIConfigResult arrays, so one call covers
	 * many resources.
	 */
	NIConfigResult[] deleteExtentPool(NIExtentPoolID[] pools)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lsss)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult[] deleteRank(NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult[] deleteVolumes(NIVolumeID[] volumes)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult[] modifyExtentPool(NIExtentPool[] pools)
		throws NIServerException, NIUnsupportedException;

	NIConfigResult[] modifyVolumes(NIVolume[] volumes)
		throws NIServerException, NIUnsupportedException;

	/**
	 * Unassigning takes only rank IDs and no pool, unlike assignRanks.
	 */
	NIConfigResult[] unassignRanks(NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException;
}
