/*
 * Refuses each logical configuration request of the copy-services server: every query, create,
 * modify, delete, assign, reserve and release method throws NIUnsupportedException before it reads
 * any argument. The class has no state and calls no utility or task pool, so the outcome is the
 * same for any input, null and empty included. Code that works against both this server and one
 * that does configure storage must therefore catch NIUnsupportedException and not expect a result
 * object.
 */
package com.ibm.storage.ess.ni.server.copyservices;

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
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * The logical configuration service of the copy-services server. A copy-services server
 * configures no storage, so every request answers NIUnsupportedException.
 */
public class NICopyServerLogicalConfigurationService implements NILogicalConfigurationService
{
	/**
	 * Takes the same NICopyServerUtilities argument as NICopyServerSessionService's constructor.
	 * The class has no fields, so every instance behaves alike.
	 */
	public NICopyServerLogicalConfigurationService(NICopyServerUtilities utility)
	{
	}

	/**
	 * The storage unit ID is not checked, so a null or unknown unit gets the same
	 * NIUnsupportedException as a valid one; NIServerException is declared but never thrown here.
	 */
	public NIConfigQueryResult getArraySites(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * The ID array is not read, so a null array, an empty one or one full of duplicates changes
	 * nothing, and no partial result is built.
	 */
	public NIConfigQueryResult getArraySites(NIArraySiteID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getArrays(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getArrays(NIArrayID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getRanks(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getRanks(NIRankID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getExtentPools(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getLogicalSubsystems(NILSSID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getVolumes(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getVolumes(NIVolumeID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getVolumeGroups(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] ids)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * The device-type overload refuses exactly as the plain by-unit query does, whatever type is
	 * passed.
	 */
	public NIConfigQueryResult getLogicalSubsystems(NIESSID ess, NIDeviceType type)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Single-volume lookups fail like the list queries, before any search.
	 */
	public NIConfigQueryResult getVolumeGroups(NIVolumeID volume)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigQueryResult queryVolumes(NIRankID rank)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Even the feature-key query, which only reads, is refused, so licensed features cannot be
	 * learned through this service.
	 */
	public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID ess)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Create requests throw before any resource object is read, so nothing is sent to the storage
	 * unit and no NIConfigCreatedResult exists to inspect.
	 */
	public NIConfigCreatedResult createArray(NIArray array)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigCreatedResult createRank(NIRank rank)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigCreatedResult createExtentPool(NIExtentPool pool)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigCreatedResult createLogicalSubsystem(NILSS lss)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup volumeGroup)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * The batch create throws once for the whole array instead of returning a failed result for
	 * each volume.
	 */
	public NIConfigCreatedResult[] createVolumes(NIVolume[] volumes)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult deleteArray(NIArrayID array)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID volumeGroup)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult modifyVolumeGroup(NIVolumeGroup volumeGroup)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Release and reserve are refused alike, so a call here never changes a rank's state.
	 */
	public NIConfigResult releaseRank(NIRankID rank)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult reserveRank(NIRankID rank)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Neither the pool nor the rank list is examined; the whole assignment fails as one call.
	 */
	public NIConfigResult[] assignRanks(NIExtentPool pool, NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Like the batch create, the array-returning deletes give no per-item results. A caller that
	 * loops over the returned array gets an exception before the loop starts.
	 */
	public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] pools)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lsss)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult[] deleteRank(NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumes)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult[] modifyExtentPool(NIExtentPool[] pools)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	public NIConfigResult[] modifyVolumes(NIVolume[] volumes)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

	/**
	 * Unassigning fails in the same way as assigning, so ranks keep whatever pool they had.
	 */
	public NIConfigResult[] unassignRanks(NIRankID[] ranks)
		throws NIServerException, NIUnsupportedException
	{
		throw new NIUnsupportedException();
	}

}
