package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Methods of the IBMTSESS_StorageConfigurationService class.
 */
public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{

	/**
	 * <p>
	 * Creates a StorageExtent (a rank) from the primordial storage pool. If no available array
	 * with the requested RAID type exists, an array is created first from an available array site.
	 * The output parameters Size and TheElement are added to the context.
	 */
	private CIMValue createExtentFromStoragePoolNNN(ProviderContext context, String className,
		String raid, UnsignedInt64 qty, CIMObjectPath goal)
	{
		TransactionThread.log.debugMessage("Creating Rank...", null);

		ExtentTypeResult extentTypeResult = null;
		NIExtentType extentType = null;
		RaidTypeResult raidTypeResult = null;
		NIRaidType raidtype = null;
		long NIBlocks = 0;

		// set up parameters, these are used numerous times
		CIMOMHandle handle = context.source.getCIMOMHandle();
		GenericProvider provider = context.source;
		DeviceConfiguration config = context.config;
		long tid = context.transactionID;

		// check input parameters
		extentTypeResult = getExtentType(className, null);
		// The class name and RAID type are validated before any connection is opened, so bad input
		// returns without contacting the device.
		if (!extentTypeResult.isSuccessful())
		{
			return extentTypeResult.getError();
		}
		extentType = extentTypeResult.getExtentType();

		raidTypeResult = getRaidType(raid, null);
		if (!raidTypeResult.isSuccessful())
		{
			return raidTypeResult.getError();
		}
		raidtype = raidTypeResult.getRaidType();

		// A null goal skips the pool check. Only a non-null goal must name the primordial pool,
		// compared without regard to case.
		if (goal != null)
		{
			// this is the caller who passed in a class object
			if (!goal.getObjectName().equalsIgnoreCase("IBMTSESS_PrimordialStoragePool"))
				return createReturnValue(INVALID_INPOOL, "Not Primordial Storage Pool", null);
		}
		// A null qty is accepted. A given qty must be positive. Zero or less returns INVALID_SIZE.
		if (qty != null && qty.longValue() <= 0)
			return createReturnValue(INVALID_SIZE, "Wrong Size", null);

		// the following operations will be executed only if connection is OK.
		NIConnection niConnection = NIConnectionManager.getInstance().getConnection(
			context.config.apiIpAddress);
		if (niConnection == null)
			return createNULLErrorValue(1, "Connection is null in createExtentFromStoragePoolNNN",
				niConnection);

		// A connection object may exist but be unusable, so it is checked before any service is
		// requested.
		if (!niConnection.checkNiConnection())
		{
			return createConnectionFailValue(null, niConnection);
		}

		// Get corresponding NILogicalConfigurationService.
		NILogicalConfigurationService niLogicalConfigurationService = (NILogicalConfigurationService) niConnection
			.getNIService((byte) 8);
		if (niLogicalConfigurationService == null)
			return createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService",
				niConnection);

		// Get corresponding NIConfigurationAdvisor
		NIConfigurationAdvisor niCA = (NIConfigurationAdvisor) niConnection
			.getNIAdvisor((byte) 0);
		if (niCA == null)
			return createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", niConnection);

		// The buffer collects the resources touched here, to be released through flush.
		MethodCacheBuffer buffer = new MethodCacheBuffer((NIESSID) config.apiRelatedObj,
			niLogicalConfigurationService, null, null, niCA);

		List resultList = null;

		QueryResult arraySiteQueryResult = null;

		// Slot 0 stays null until an available array with the requested RAID type is found or
		// created. The next branch tests that null.
		NIArrayID[] availArrays = new NIArrayID[1];
		NIArrayID availArray = null;

		NIArraySiteID availArraySite = null;
		List arraySiteList = null;

		NIConfigCreatedResult niResult = null;
		NIArray niArray = null;

		List rankList = null;
		NIRank niRank = null;
		// Single-element arrays are used because newRank and getRanks take arrays of IDs.
		NIRankID[] rankIDs = { null };
		QueryResult rankQueryResult = null;

		CIMObjectPath storageExtentPath = null;
		CIMInstance storageExtentInstance = null;

		// query Array for designed RaidType and get one available ARRAY as
		// availArray
		availArrays[0] = null;

		resultList = getArrays(niLogicalConfigurationService, (NIESSID) config.apiRelatedObj,
			null, "").getResourceList();
		// find one available Array with designed raidType

		if (resultList != null && resultList.size() > 0)
		{
			Iterator iter = resultList.iterator();
			while (iter.hasNext())
			{
				NIArray nia = (NIArray) (iter.next());
				// status 1: available
				if (nia.getArrayStatus() != 1)
				{
					continue;
				}
				// The first available array matching the RAID type is taken, in the order the
				// query returns them.
				if (nia.getRaidType().equals(raidtype))
				{
					availArrays[0] = (NIArrayID) nia.getID();
					break;
				}
			}
		}

		// if no Array available, query ArraySite for availArraySite
		if (availArrays[0] == null)
		{
			try
			{
				// Query ArraySite and get a NIArraySite as availArraySite;
				arraySiteQueryResult = getArraySites(niLogicalConfigurationService,
					(NIESSID) config.apiRelatedObj, niConnection, "");
				// A failed site query returns its own error instead of the generic one in the
				// catch below.
				if (!arraySiteQueryResult.isSuccessful())
				{
					return arraySiteQueryResult.getError();
				}
				arraySiteList = arraySiteQueryResult.getResourceList();
				Iterator arraySitesIterator = arraySiteList.iterator();
				while (arraySitesIterator.hasNext())
				{
					NIArraySite nia = (NIArraySite) (arraySitesIterator.next());

					// status 1: available
					if (nia.getArraySiteStatus() == 1)
					{
						// The first available site is taken. A site in any other status is
						// skipped.
						availArraySite = (NIArraySiteID) (Object) nia.getID();
						break;
					}
				}
				TransactionThread.log.debug("availArraySite " + availArraySite);
				// Without an available array or array site, no rank can be built, so the method
				// fails here without creating anything.
				if (availArraySite == null)
				{
					return createReturnValue(LOGICAL_OP_CANNOT_CREATE_RANK,
						"can not create Extent since no ArraySite available", niConnection);
				}

				// Create a new Array by ArraySite and RaidType
				niArray = NIResourceFactory.newArray(availArraySite, raidtype);
				Utils.showNIMethodParams("NILogicalConfigurationService", "createArray", niArray);
				niResult = niLogicalConfigurationService.createArray(niArray);
				Utils.logNIResultValue("NILogicalConfigurationService", "createArray", niResult);

			}
			catch (Exception e)
			{
				// This catch covers only the site query and the createArray call. Null or
				// unsuccessful results are handled after it.
				return createInternalExceptionValue(e, "Fail to get ArraySite or Create array",
					niConnection);
			}
			// corresponding to niResult = createArray
			if (niResult == null)
			{
				return createNULLErrorValue(4,
					"Could not create Array in order to create Rank.", niConnection);
			}

			if (!niResult.isSuccessful())
			{
				return createNIReturnValue(niResult.getCode(),
					"Cannot create Array to create Rank", null);
			}

			// The newly created array's ID takes the place of the search result, so rank creation
			// below uses one path either way.
			availArray = (NIArrayID) niResult.getResourceID();
			availArrays[0] = availArray;
		}

		// finally, enter place of getting msg from availArrays[0] by listener
		buffer.put("IBMTSESS_PhysicalPackage", availArrays[0], 1);
		TransactionThread.log.debug("availArrays[0] before new rank: " + availArrays[0]);
		// Create New Rank according to availArrays[0] and extentType.
		try
		{		
			niRank = NIResourceFactory.newRank(availArrays, extentType);
			Utils.showNIMethodParams("NILogicalConfigurationService", "createRank", niRank);
			niResult = niLogicalConfigurationService.createRank(niRank);
			Utils.logNIResultValue("NILogicalConfigurationService", "createRank", niResult);
		}
		catch (Exception e)
		{
			// Each failure path after the first put flushes the buffer, so the PhysicalPackage
			// entry is released before returning.
			buffer.flush();
			return createInternalExceptionValue(e, "Failed to create Rank with Array ", niConnection);
		}
		// corresponding to niResult = createRank
		if (niResult == null)
		{
			buffer.flush();
			return createNULLErrorValue(4, "Could not create Rank.", niConnection);
		}

		if (!niResult.isSuccessful())
		{
			buffer.flush();
			return createNIReturnValue(niResult.getCode(),
				"Cannot create Rank with available Array or Array Site", null);
		}

		// The new rank ID is needed for the buffer, for the state polling and for the DeviceID
		// key.
		rankIDs[0] = (NIRankID) niResult.getResourceID();
		buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 1);
		// The flush comes only after the new rank ID has been buffered, so both entries are
		// released together.
		buffer.flush();

		UnsignedInt64 bytes;
		niRank = null;
		
		try
		{		
			// poll the new rank's configuration state, up to 60 times 5 seconds
			int trys;
			// Polling waits up to 60 * 5 s, about five minutes, while the calling thread is
			// blocked.
			for (trys = 0; trys < 60; trys++)
			{
				rankQueryResult = getRanks(niLogicalConfigurationService, rankIDs, null, "");
				if (!rankQueryResult.isSuccessful())
				{
					return rankQueryResult.getError();
				}
				rankList = rankQueryResult.getResourceList();
				// This relies on the query for a single rank ID returning that rank as the first
				// element.
				niRank = (NIRank) rankList.get(0);

				int cfgstate = niRank.getConfigurationState();
				// state 2: creation complete
				if (cfgstate == 2)
				{
					break;
				}
				TransactionThread.log.debugMessage("Invalid state found for StorageExtent at try " + trys + "(state=" + cfgstate + ")", null);
				// state 6: rank removed, stop polling
				if (cfgstate == 6) {
					// Forcing the counter to 60 makes the later size lookup treat a removed rank
					// the same as a timeout, so Size stays 0.
					trys = 60;
					break;
				}
				Thread.sleep(5000);
			}
			bytes = new UnsignedInt64("0");
			// Only a rank that reached state 2 within the 60 polls gets its size queried. On a
			// timeout or removal, the extent reference is still returned, with Size 0.
			if (trys < 60)
			{
				Utils.showNIMethodParams("NIConfigurationAdvisor", "getTotalStorageGB", niRank);
				double totalStorageGB = niCA.getTotalStorageGB(niRank);
				Utils.logNIResultValue("NIConfigurationAdvisor", "getTotalStorageGB", totalStorageGB);
				// A non-positive capacity leaves Size at 0. For example, 2.5 GB becomes 2.5 *
				// 1073741824 = 2684354560 bytes, truncated to a whole number.
				if (totalStorageGB > 0)
				{
					// binary gigabytes to bytes
					bytes = new UnsignedInt64("" + (long) (totalStorageGB * 1.073741824E09));
				}
			}
			storageExtentPath = new CIMObjectPath("IBMTSESS_StorageExtent");
			// The instance is built from the class definition, so only the key properties set
			// below are filled in.
			storageExtentInstance = handle.getClass(storageExtentPath, false).newInstance();
			storageExtentInstance.setProperty("SystemCreationClassName", new CIMValue(new String(
				"IBMTSESS_StorageSystem"), DT_STRING));
			storageExtentInstance.setProperty("SystemName", new CIMValue(
				new String(config.id), DT_STRING));
			storageExtentInstance.setProperty("CreationClassName", new CIMValue(new String(
				"IBMTSESS_StorageExtent"), DT_STRING));
			storageExtentInstance.setProperty("DeviceID", new CIMValue(new String(NCache
				.getStorageExtentID(rankIDs[0])), DT_STRING));

			// The path's keys come from the four key properties just set on the instance.
			storageExtentPath.setKeys(storageExtentInstance.getKeyValuePairs());

			context.out.addElement(new CIMProperty("Size", new CIMValue(bytes, DT_UINT64)));
			context.out.addElement(new CIMProperty("TheElement", new CIMValue(storageExtentPath,
				DT_REFERENCE)));
		}
		catch (Exception e)
		{
			TransactionThread.log.exception(e);

			// Any failure while polling or building output returns a single output error code,
			// even though the rank may already exist.
			return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT,
				"Exception caught when creating StorageExtents", niConnection);
		}
		// Size and TheElement are read back as elements 0 and 1, which holds only if context.out
		// was empty on entry.
		TransactionThread.log.debugExit("Output Parameter job Size TheElement", null, ((CIMProperty) context.out
			.get(0)).getValue(), ((CIMProperty) context.out.get(1)).getValue());
		// set method return
		return createReturnValue(0L, niConnection);
	}

}
