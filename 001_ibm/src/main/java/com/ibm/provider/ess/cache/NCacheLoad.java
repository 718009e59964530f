/*
 * Builds a fresh snapshot of one storage device's configuration by querying the device's
 * management services over a pooled connection. Each loader fills one per-class table inside the
 * private classCache, and classCache is handed to NCache only when no step has failed.
 * processCacheLoading is the single entry point: it checks the connection and the device's busy
 * flag, then runs loadStorageSystem (which also calls loadCluster), followed by the extent, pool,
 * volume, FC port, SCSI controller, package/drive and primordial pool loaders in that order. Each
 * later loader runs only while the shared updateCache flag stays true. The order matters because
 * loadStorageExtents fills hashStoragePoolRanks and volRaidTable for loadStoragePools and
 * loadVolumes, and loadFCPorts fills fcPorts and ioEnclosures for later steps.
 */
package com.ibm.provider.ess.cache;

import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.application.resource.NINetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIExtentPoolClientData;
import com.ibm.storage.ess.ni.ca.NIRankClientData;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDCrossCUAlias;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDSingleCuAlias;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class to load all objects and attributes values in cache for all class
 * attributes needed for an ESS. It retrieves the information from API server.
 */
public class NCacheLoad implements EssProviderConstants {
    /**
     * Reference to the ESSID object to get the instance of the API's and IP
     * address.
     */
    private NIESSID niEssId = null;

    /**
     * Primary management address. It is used to look up the pooled connection and is passed,
     * together with the backup address, into the saved storage system record.
     */
    private String apiIpAddress = null;

    /**
     * Reference to the backup address
     */
    private String apiIpAddressA = null;

    /**
     * Identifier of the device whose cache is loaded.
     */
    private String essID = null;

    /**
     * Temporary hashtable to store ranks
     */
    private Hashtable hashStoragePoolRanks = new Hashtable();

    /**
     * Table for all newly loaded values
     */
    private Hashtable classCache = new Hashtable();

    /**
     * No update if error occured in one call back
     */
    private boolean updateCache;

    /**
     * FC ports objects
     */
    private List fcPorts = null;

    /**
     * Host adapter FRUs objects
     */
    private List haFRUs = null;

    /**
     * I/O enclosure FRUs objects
     */
    private List ioEnclosures = null;

    /**
     * Table to store raid types for volumes
     */
    private Hashtable volRaidTable = null;

    public NCacheLoad() {
    }

    /**
     * load cache from API server
     *
     * @param context
     * @return java.lang.String
     */
    public String processCacheLoading(ProviderContext context) {
        // Stays null on the failure exits and when a service is missing, so the caller gets null
        // unless an earlier load already published data or this load completes.
        String logMsgInfo = null;

        DeviceConfiguration devConfig = context.config;

        // Copied into fields because every loader below reads essID, niEssId and the addresses
        // from the instance rather than taking them as parameters. An instance therefore describes
        // one device for the duration of a call.
        essID = devConfig.id;
        niEssId = (NIESSID) devConfig.apiRelatedObj;
        apiIpAddress = devConfig.apiIpAddress;
        apiIpAddressA = devConfig.apiIPAddressA;

        // The connection is looked up by the primary address only. Once loading starts, the
        // finally block hands it back with release() on every outcome, including a thrown
        // exception.
        NIConnection niConn = NIConnectionManager.getInstance()
                .getConnection(apiIpAddress);

        if (niConn == null) {
            TransactionThread.log.debugError(
                    "Cannot retrieve connection to load cache for " + essID
                            + " at " + apiIpAddress, apiIpAddress);
            return null;
        }

        // Check if there is still a valid ni_connection
        if (!niConn.checkNiConnection()) {
            // A connection that fails its check is released before returning null, so this call
            // does not keep holding it.
            TransactionThread.log
                    .debugError("Cannot connect to internal services to load cache for "
                            + essID, apiIpAddress);
            niConn.release();
            return null;
        }

        // cacheAvailable set to false serves as a busy flag, set by a running load and reset in
        // that load's finally block. A second call therefore returns at once instead of querying
        // the device in parallel. The message is returned only when an earlier load already
        // published data, so callers can tell "busy with data present" apart from "busy with
        // nothing yet".
        if (!devConfig.cacheAvailable) {
            TransactionThread.log.debug("Cache update already started " + essID);

            if (devConfig.cacheLoaded) {
                logMsgInfo = ("Cache update already started " + essID);
            } else {
                logMsgInfo = null;
            }
            niConn.release();
            return logMsgInfo;
        }

        if (niEssId == null) {
            TransactionThread.log
                    .debugError(
                            "Api object null in DeviceConfiguration, unable to load cache data",
                            niEssId);
            return null;
        }

        try {
            TransactionThread.log.debugMessage(
                    "Start Cache loading for " + essID, null);
            // Marks the device busy before any query. The finally block sets it back to true even
            // when a loader throws or a return inside the try is taken, so a failed load does not
            // lock the device out of later loads.
            devConfig.cacheAvailable = false;

            // Services and the advisor are fetched from the connection by numeric selector. If any
            // of them is null, the load ends with the still-null message, and the finally block
            // restores the busy flag and releases the connection.
            NILogicalConfigurationService nils = (NILogicalConfigurationService) niConn
                    .getNIService((byte) 8);
            NIHostConfigurationService nihs = (NIHostConfigurationService) niConn
                    .getNIService((byte) 7);
            NIDomainService nids = (NIDomainService) niConn
                    .getNIService((byte) 3);
            NIPhysicalConfigurationService pcs = (NIPhysicalConfigurationService) niConn
                    .getNIService((byte) 11);
            NIConfigurationAdvisor nica = (NIConfigurationAdvisor) niConn
                    .getNIAdvisor((byte) 0);

            if (nils == null || nihs == null || nids == null || pcs == null || nica == null ) {
                return logMsgInfo;
            }

            // Track update status
            updateCache = true;

            // Load cache
            if (loadStorageSystem(nids, pcs, nils)) {
                // each step runs only while all previous steps succeeded
                if (updateCache) {
                    // Runs first among the dependent steps. It rebuilds volRaidTable, which
                    // loadVolumes reads, and adds to hashStoragePoolRanks, which loadStoragePools
                    // reads two steps later.
                    loadStorageExtents(nils, nica);
                }

                if (updateCache) {
                    // Reads the rank, RAID type and array site sets that loadStorageExtents
                    // collected per pool. A pool that received no ranks gets null arrays for all
                    // three.
                    loadStoragePools(nils, nica);
                }

                if (updateCache) {
                    // Uses volRaidTable from the extent step to attach a RAID label to each base
                    // volume.
                    loadVolumes(nils);
                }

                if (updateCache) {
                    // Must run before loadSCSIProtocolControllers, which passes the fcPorts list
                    // set here into every controller record. It must also run before
                    // loadPhysicalPackageDiskDrive, which reuses ioEnclosures instead of querying
                    // it again.
                    loadFCPorts(pcs);
                }

                if (updateCache) {
                    // Matches each SCSI host port with its volume group and combines it with the
                    // FC port list fetched by the previous step.
                    loadSCSIProtocolControllers(nihs, nils);
                }

                if (updateCache) {
                    // Builds both the PhysicalPackage and the DiskDrive tables. The disk drive
                    // table later decides whether cacheLoaded is set.
                    loadPhysicalPackageDiskDrive(nils, pcs);
                }

                if (updateCache) {
                    // Last step. It needs only the advisor, and it records total and unconfigured
                    // capacity for the whole device.
                    loadPrimordialStoragePool(nica);
                }
            } else {
                // Reached when the storage system query failed or the device is not in the online
                // state. None of the dependent loaders run in that case.
                TransactionThread.log
                        .debug("ESS not accessible, cache data unavailable");
            }

            // update the cache if no error occured
            if (updateCache) {
                // Hands all class tables collected in classCache to NCache in one call, keyed by
                // the device ID.
                NCache.updateCache(essID, classCache);

                // The success message returned to the caller. It is set only on the branch where
                // no step cleared updateCache.
                logMsgInfo = "finished for " + essID;

                // discover disk drive
                Hashtable htDrives = (Hashtable) NCache
                        .get(new String[] { "IBMTSESS_DiskDrive", essID });
                // cacheLoaded becomes true only when the published data holds a non-empty disk
                // drive table. A device whose lookup gives null or an empty table counts as not
                // loaded even though the rest was published.
                devConfig.cacheLoaded = (htDrives != null && !htDrives
                        .isEmpty());

            } else {
                // loading data failed do not publish information
                devConfig.cacheLoaded = false;
            }

            TransactionThread.log.debug("Finished loading data for " + essID);

        } catch (Exception ex) {
            // The loaders catch their own exceptions and clear updateCache. This handler therefore
            // catches only exceptions from the surrounding steps, such as the service lookups or
            // the publish step, and logMsgInfo keeps whatever value it had at that point.
            TransactionThread.log.debugError(
                    "Could not complete cache loading for " + essID, ex);
        } finally {
            // Restores the busy flag and returns the connection on every path that entered the
            // try, including the early return when a service is missing.
            devConfig.cacheAvailable = true;
            niConn.release();
        }

        return logMsgInfo;
    }

    /**
     * Loads Storage Pool data
     *
     * @param nils
     * @param niConfAdv
     */
    private void loadStoragePools(NILogicalConfigurationService nils,
            NIConfigurationAdvisor niConfAdv) {

        // A null service or advisor skips the step without clearing updateCache, so the remaining
        // steps still run and the load can still be published.
        if (nils == null || niConfAdv == null) {
            TransactionThread.log.debug("Cannot load cache for Storage Pool");
            return;
        }

        Object niParams[];
        NIConfigQueryResult niQueryResult;
        List listNiResults;

        try {
            TransactionThread.log.debugMessage(
                    "Caching storage extents for " + niEssId, null);
            Utils.showNIMethodParams("NILogicalConfigurationService", "getExtentPools", niEssId);

            // One query returns every extent pool of the device. The boolean from logNIResultValue
            // decides success, and the else branch below clears updateCache on failure.
            niQueryResult = nils.getExtentPools(niEssId);

            if (Utils.logNIResultValue("NILogicalConfigurationService", "getExtentPools", niQueryResult)) {
                listNiResults = niQueryResult.getResourceList();

                // Check if any resource is provided to load
                if (listNiResults == null || listNiResults.isEmpty()) {
                    // No extent pools means the step returns before a VolumeSpace table is
                    // registered, and updateCache stays true.
                    return;
                }

                // Get newly provided objects after error check
                int returnedListSize = niQueryResult.getResourceList().size();

                // The argument array is built only for the parameter log. Slot 0 holds the device
                // ID and slots 1..n hold the pools, so three pools give a four-element array.
                niParams = new Object[1 + returnedListSize];
                niParams[0] = niEssId;
                System.arraycopy(niQueryResult.getResourceList().toArray(
                        new Object[0]), 0, niParams, 1, returnedListSize);

                Utils.showNIMethodParams(2, "NIConfigurationAdvisor", "getExtentPoolClientData",
                        niParams);

                // A single advisor call fetches capacity data for all pools at once. Each pool's
                // entry is matched afterwards by pool number in findExtentPoolClientData.
                List listClientData = niConfAdv.getExtentPoolClientData(
                        niEssId, (NIExtentPool[]) niQueryResult
                                .getResourceList().toArray(new NIExtentPool[0]));

                // Thrown inside the try, so it ends in the catch below, which clears updateCache
                // and stops all later steps.
                if (listClientData == null || listClientData.isEmpty()) {
                    throw new NCacheLoadException(
                            "Internal did not provided all information for volumespaces");
                }

                // Registered in classCache under the VolumeSpace key before it is filled. It is
                // keyed by the formatted storage pool ID.
                Hashtable htVolumeSpace = new Hashtable();

                // set back to other hashtable when saving new objects
                NCache.set(new String[] { "IBMTSESS_VolumeSpace", essID }, classCache,
                        htVolumeSpace, 0);

                NIExtentPoolClientData clientData;

                String errorMsg = null;
                String storagePoolID = null;
                HashSet[] rankInfos;
                long capacity;
                long unusedSpace;
                long reservedSpace;
                long rawCapacity;
                long rawFree;

                // A null pool entry is skipped silently, while a pool whose ID cannot be formatted
                // aborts the whole step.
                for (Iterator it1 = listNiResults.iterator(); it1.hasNext();) {
                    NIExtentPool niExtPool = (NIExtentPool) it1.next();

                    // Consistency check
                    if (niExtPool == null) {
                        continue;
                    }

                    // Format storage pool ID
                    storagePoolID = NCache.getStoragePoolID((NIExtentPoolID) niExtPool.getID());

                    // Aborts the whole step rather than skipping the pool, unlike the null-object
                    // case above.
                    if (storagePoolID == null) {
                        errorMsg = "Inconsistent NI data, NIExtentPoolID is null for NIExtentPool object";
                        throw new NCacheLoadException(errorMsg, storagePoolID);
                    }

                    // Check hash table for ranks information
                    rankInfos = (HashSet[]) hashStoragePoolRanks
                            .get(storagePoolID);

                    String[] typesRanks = null;
                    String[] numberArrays = null;
                    String[] volRanks = null;

                    // Convert hash entry to array of value (ranks, types and
                    // arrays)
                    if (rankInfos != null) {
                        // Index 0 holds rank IDs, 1 holds RAID type labels and 2 holds array site
                        // numbers, as built by setStoragePoolFromRanks. Each set becomes a String
                        // array with no defined order.
                        volRanks = (String[]) rankInfos[0].toArray(new String[0]);
                        typesRanks = (String[]) rankInfos[1].toArray(new String[0]);
                        numberArrays = (String[]) rankInfos[2].toArray(new String[0]);
                    }

                    // Find client data corresponding to NIExtentPool
                    clientData = findExtentPoolClientData(listClientData, (NIExtentPoolID) niExtPool.getID());

                    // Converts GB to bytes with 1073741824 = 2^30. The cast applies to the GB
                    // value before multiplying, so 100 GB becomes 107374182400 bytes, and any
                    // fraction of a GB, if the value carries one, is dropped first.
                    capacity = (long) clientData.getTotalStorageGB() * 1073741824L;
                    unusedSpace = (long) clientData.getAvailableStorageGB() * 1073741824L;
                    reservedSpace = (long) clientData.getReservedStorageGB() * 1073741824L;
                    rawCapacity = (long) clientData.getTotalRawStorageGB() * 1073741824L;
                    rawFree = (long) clientData.getAvailableRawStorageGB() * 1073741824L;

                    // All three sizes must be non-negative before the pool is saved. A negative
                    // value throws and clears updateCache, so one bad pool stops the whole load
                    // from being published.
                    if (capacity >= 0 && unusedSpace >= 0 && reservedSpace >= 0) {
                        BigInteger biPoolSize = new BigInteger(Long.toString(capacity));
                        BigInteger biUnusedSpace = new BigInteger(Long.toString(unusedSpace));
                        BigInteger biReservedSpace = new BigInteger(Long.toString(reservedSpace));

                        // The raw sizes are checked in their own branch so the error message names
                        // the raw values. Both branches throw, and either one aborts the step.
                        if (rawCapacity >= 0 && rawFree >= 0 ) {
                            BigInteger bigRawCapacity = new BigInteger(Long.toString(rawCapacity));
                            BigInteger bigRawFree = new BigInteger(Long.toString(rawFree));

                             TransactionThread.log.debug("NCacheLoad, rawCapacity=" + bigRawCapacity + " rawFree=" + bigRawFree);
                            // save new storage pool
                            htVolumeSpace.put(
                                storagePoolID,
                                NCache.saveStoragePool(niExtPool, numberArrays, typesRanks, biPoolSize, biUnusedSpace, bigRawCapacity , bigRawFree, biReservedSpace,
                                        volRanks));

                        } else {
                            errorMsg = "Internal returned one or more negative values RawCapacity="
                                 + rawCapacity
                                 + " RawFree="
                                 + rawFree
                                 + " for a StoragePool";
                            throw new NCacheLoadException(errorMsg, niExtPool);
                        }
                    } else {
                         errorMsg = "Internal returned one or more negative values Capacity="
                            + capacity
                            + " Free="
                            + unusedSpace
                            + " Reserved="
                            + reservedSpace
                            + " for a StoragePool";
                            throw new NCacheLoadException(errorMsg, niExtPool);
                    }

                }

                TransactionThread.log.debugMessage("Storage pool for " + niEssId
                        + " cached.", null);

            } else {
                TransactionThread.log.debugError(
                        "Cannot load Storage Pool data, "
                                + "Internal returned null or unsuccessful",
                        niQueryResult);
                updateCache = false;
            }

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugError(
                    "Exception loading Storage Pool data", e);
        }
    }

    /**
     * Loads volumes, skipping CKD alias volumes
     *
     * @param nils
     */
    private void loadVolumes(NILogicalConfigurationService nils) {

        NIConfigQueryResult niQueryResult;
        List listNiResults;

        try {
            TransactionThread.log.debugMessage("Caching volumes for "
                    + niEssId, null);

            Utils.showNIMethodParams(2, "NILogicalConfigurationService", "getVolumes", niEssId);
            // One query returns every volume of the device, alias volumes included. The loop below
            // filters them.
            niQueryResult = nils.getVolumes(niEssId);

            if (Utils.logNIResultValue(2, "NILogicalConfigurationService", "getVolumes", niQueryResult)) {
                listNiResults = niQueryResult.getResourceList();

                // Check if any resource is provided to load
                if (listNiResults == null || listNiResults.isEmpty()) {
                    // An empty volume list leaves no Volume table registered, and it does not
                    // count as a failure.
                    return;
                }

                Hashtable htVolumes = new Hashtable();

                // set back to other hashtable when saving new objects
                NCache.set(new String[] { "IBMTSESS_Volume", essID }, classCache,
                        htVolumes, 0);

                String volID = null;
                NIVolume niVol;
                NIVolumeType niVolType;

                // Each base volume is saved with the label volRaidTable recorded in
                // loadStorageExtents. A volume that no queried rank listed gets null for its RAID
                // type.
                for (Iterator it = listNiResults.iterator(); it.hasNext();) {
                    niVol = (NIVolume) it.next();

                   // Consistency check
                    if (niVol == null) {
                        continue;
                    }

                    // get volume type
                    niVolType = niVol.getVolumeType();

                    // Filter out NI alias volume
                    if (niVolType instanceof NIVolumeTypeCKDSingleCuAlias
                            || niVolType instanceof NIVolumeTypeCKDCrossCUAlias) {
                        // Alias volumes of both CKD alias types are dropped, so the table holds
                        // only base volumes.
                        continue;
                    }

                    // get volume id
                    volID = NCache.getVolumeID((NIVolumeID) niVol.getID());

                    // Check consistency
                    if (volID == null) {
                        // A volume whose ID cannot be formatted aborts the whole step, so no
                        // Volume data is published for this load.
                        String errorMsg = "Inconsistent NI data, NIVolumeID or NILSSID "
                                + "is null for NIVolume object";
                        throw new NCacheLoadException(errorMsg, niVol);
                    }

                    // save new volume
                    htVolumes.put(volID, NCache.saveVolume(niVol, (String) volRaidTable.get(volID)));
                }

                // Reached only after every volume has been saved or filtered without error.
                TransactionThread.log.debugMessage("Volumes for " + niEssId
                        + " cached.", null);
            } else {
                // If there was an error return
                TransactionThread.log.debugError(
                        "Cannot load Volume, Internal returned null of unsuccessful",
                        niQueryResult);
                updateCache = false;
            }

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugMessage("Cannot load volumes in cache",
                    e);
        }

    }

    /**
     * Load all storage extents (ranks), record the raid type of their volumes
     * and collect rank information for the storage pools
     *
     * @param nils
     * @param niConfAdv
     */
    private void loadStorageExtents(NILogicalConfigurationService nils,
            NIConfigurationAdvisor niConfAdv) {

        NIConfigQueryResult niQueryResultRanks;
        NIConfigQueryResult niQueryResultArrays;
        List listNiResults;

        String errorMsg;

        try {
            TransactionThread.log.debugMessage(
                    "Caching storage extents for " + niEssId, null);

            Utils.showNIMethodParams("NILogicalConfigurationService", "getRanks", new Object[] { niEssId });
            // Ranks and arrays are both queried before either result is checked. Arrays are needed
            // to size each rank from its array sites.
            niQueryResultRanks = nils.getRanks(niEssId);
            boolean hasRanks = Utils.logNIResultValue("NILogicalConfigurationService", "getRanks", niQueryResultRanks);

            Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", new Object[] { niEssId });
            niQueryResultArrays = nils.getArrays(niEssId);
            boolean hasArrays = Utils.logNIResultValue("NILogicalConfigurationService", "getArrays", niQueryResultArrays);

            // If there was an error return
            if (!hasRanks || !hasArrays) {
                // Either query failing clears updateCache, so the pool, volume and later steps are
                // skipped.
                updateCache = false;
                TransactionThread.log.debugError("Cannot load StorageExtent, Internal returned null or unsuccessful", niQueryResultRanks);
                return;
            }

            // Collects the volume IDs of the current rank only. It is cleared after each rank is
            // saved, so every extent receives just its own volumes.
            Hashtable htStoreExtent = new Hashtable();
            Vector volRanks = new Vector();
            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_StorageExtent", essID }, classCache,
                    htStoreExtent, 0);

            listNiResults = niQueryResultRanks.getResourceList();

            // Check if any resource is provided to load
            if (listNiResults == null || listNiResults.isEmpty()) {
                // With no ranks, the empty StorageExtent table stays registered and the step
                // returns without clearing updateCache.
                return;
            }

            List listNiResArray = niQueryResultArrays.getResourceList();

            // Ranks without any arrays are treated as inconsistent data, and the step is aborted.
            if (listNiResArray == null || listNiResArray.isEmpty()) {
                errorMsg = "Internal did not provide Array information for StorageExtents";
                throw new NCacheLoadException(errorMsg);
            }

            // Get newly provided objects after error check
            Object niQueryParams[]  = new Object[1 + niQueryResultRanks
                    .getResourceList().size()];

            niQueryParams[0] = niEssId;
            System.arraycopy(niQueryResultRanks.getResourceList().toArray(
                    new Object[0]), 0, niQueryParams, 1, niQueryResultRanks
                    .getResourceList().size());

            Utils.showNIMethodParams(2, "NIConfigurationAdvisor", "getRankClientData",
                    niQueryParams);

            // One advisor call returns capacity data for all ranks. Each rank's entry is found by
            // rank number in findRankClientData.
            List listClientData = niConfAdv.getRankClientData(niEssId,
                    (NIRank[]) listNiResults.toArray(new NIRank[0]));

            if (listClientData == null || listClientData.isEmpty()) {
                errorMsg = "Internal did not provide all information for StorageExtents";
                throw new NCacheLoadException(errorMsg);
            }

            // Continue update cache
            String ssID = null;

            NIRankClientData clientData;

            long capacity;
            NIRank niRank;

            // Rebuilt on each load. It maps a formatted volume ID to "raid10" or "raid5" for
            // loadVolumes.
            volRaidTable = new Hashtable();

            for (Iterator it = listNiResults.iterator(); it.hasNext();) {
                niRank = (NIRank) it.next();

                // Consistency check
                if (niRank == null) {
                    continue;
                }

                // Only ranks in configuration state 0 or 3 have their volumes queried. Ranks in
                // other states are still saved, but with an empty volume list.
                if ( niRank.getConfigurationState() == 0 ||
                     niRank.getConfigurationState() == 3 ) {

                    StringBuffer sbVolRanks = new StringBuffer("Volumes for rank "+((NIRankID)niRank.getID()).getRankNumber());
                    Utils.showNIMethodParams(4, "NILogicalConfigurationService", "queryVolumes", niRank.getID());
                    // One extra query per qualifying rank. A failed query throws and aborts the
                    // whole step.
                    NIConfigQueryResult niQueryResult = nils.queryVolumes((NIRankID)niRank.getID());

                    if (!Utils.logNIResultValue(4, "NILogicalConfigurationService", "queryVolumes", niQueryResult)) {
                        errorMsg = "Cannot load Volumes for StorageExtent "+
                                   ((NIRankID)niRank.getID()).getRankNumber()
                                   + ", Internal returned null or unsuccessful";
                         throw new NCacheLoadException(errorMsg, niQueryResult);
                    }
                    // Get the volumes from the ranks and the raid type
                     List lista = niQueryResult.getResourceList();

                     if (lista != null) {
                         for (Iterator ita = lista.iterator(); ita.hasNext();) {
                             NIVolumeID volumeid = (NIVolumeID) ita.next();
                             String volID = NCache.getVolumeID(volumeid);
                             volRanks.add(volID);
                            // Any RAID type other than RAID 10 is recorded as "raid5" in this
                            // table.
                            volRaidTable.put(volID, (niRank.getRAIDType() instanceof NIRaidType10) ? "raid10" : "raid5");
                         }
                     }
                     // Logs the rank number followed by this rank's volume list, only for ranks
                     // whose volumes were queried.
                     sbVolRanks.append(volRanks+"]");
                     TransactionThread.log.debug(sbVolRanks.toString());
                }

                // get storage extent ID
                ssID = NCache.getStorageExtentID((NIRankID) niRank.getID());

                // Check consistency
                if (ssID == null) {
                    errorMsg = "Inconsistent NI data, "
                            + "NIRankID is null for NIRank object";
                    // A rank whose ID cannot be formatted aborts the step instead of being
                    // skipped.
                    throw new NCacheLoadException(errorMsg);
                }

                // Throws when the advisor data has no entry with this rank's number, which aborts
                // the step.
                clientData = findRankClientData(listClientData,
                        (NIRankID) niRank.getID());

                // get total storage in byte
                capacity = (long) (clientData.getTotalStorageGB() * 1073741824.0);
                // Here the GB value is multiplied as a double before the cast, so 1.5 GB gives
                // 1610612736 bytes. A negative result aborts the step.
                if (capacity < 0) {
                    errorMsg = "Internal returned negative for "
                            + "TotalStorageGB="
                            + capacity + " for a Rank";
                    throw new NCacheLoadException(errorMsg, niRank);
                }

                // The rank's array IDs drive the per-array slots of daID and maxStorageSize below.
                NIArrayID senID[] = niRank.getArrayIDs();

                // daID and maxStorageSize line up by index with the rank's array IDs. An array ID
                // with no match in the array list leaves null and 0 in its slot.
                String daID[] = new String[senID.length];
                int maxStorageSize[] = new int[senID.length];

                Vector volArrays = new Vector();

                // Assumed it is in same order than arrays
                NIArrayID niArrayID;
                NIArray tmpNiArr;
                NIArraySiteConfiguration[] siteConfs;

                // For each of the rank's array IDs, the whole array list is scanned for entries
                // with an equal ID.
                for (int i = 0; i < senID.length; i++) {
                    niArrayID = senID[i];

                    for (Iterator itArray = listNiResArray.iterator(); itArray
                            .hasNext();) {
                        tmpNiArr = (NIArray) itArray.next();

                        // Check if 1st id belongs to 2nd id
                        if (((NIArrayID) tmpNiArr.getID()).equals(niArrayID)) {
                            siteConfs = tmpNiArr.getArraySiteConfiguration();

                            for (int j = 0; j < siteConfs.length; j++) {
                                // Usable drive count of an array, summed over its sites as drives
                                // minus parity minus spares. Two sites of 8 drives, each with 1
                                // parity and 1 spare, give 6 + 6 = 12.
                                maxStorageSize[i] += siteConfs[j].getNumDDMs()
                                        - siteConfs[j].getNumParity()
                                        - siteConfs[j].getNumSpares();
                            }

                            // get adapter ID
                            daID[i] = "" + tmpNiArr.getDeviceAdapterPairID();

                            // Matched arrays go to setStoragePoolFromRanks, which collects their
                            // array site numbers for the rank's pool.
                            volArrays.add(tmpNiArr);
                        }
                    }
                }

                // build storage extent data
                Object[] osET = NCache.saveStorageExtent(niRank, daID,
                        maxStorageSize, capacity, (String[]) volRanks
                                .toArray(new String[0]));
                // Cleared after toArray has copied the IDs into the saved extent, so the next rank
                // starts with an empty list.
                volRanks.clear();

                // save new storage extent
                htStoreExtent.put(ssID, osET);

                // Hash with storage pool and recreate wanted data
                setStoragePoolFromRanks(niRank, volArrays);
            }

            TransactionThread.log.debugMessage("Storage extents for " + niEssId
                    + " cached.", null);

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugMessage(
                    "Cannot load storage extents in cache", null);
        }
    }

    /**
     * Loads SCSI protocol controllers from the SCSI host ports and their
     * volume groups
     *
     * @param nihs
     * @param nils
     */
    private void loadSCSIProtocolControllers(NIHostConfigurationService nihs,
            NILogicalConfigurationService nils) {

        NIConfigQueryResult niQueryResultHostPorts;
        NIConfigQueryResult niQueryResultVolumeGroups;
        List listNiResults;

        String errorMsg;

        try {
            TransactionThread.log.debugMessage(
                    "Caching SCSIProtocolControllers for " + niEssId, null);

            // Load object / structure with data
            Utils.showNIMethodParams("NIHostConfigurationService", "getSCSIHostPorts", niEssId);
            // Host ports and volume groups are both queried before either result is checked.
            niQueryResultHostPorts = nihs.getSCSIHostPorts(niEssId);
            boolean hasPorts = Utils.logNIResultValue("NIHostConfigurationService", "getSCSIHostPorts",
                            niQueryResultHostPorts);

           Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumeGroups", niEssId);
            niQueryResultVolumeGroups = nils.getVolumeGroups(niEssId);
            boolean hasVolG = Utils.logNIResultValue("NILogicalConfigurationService", "getVolumeGroups", niQueryResultVolumeGroups);

            // If there was an error return
            if (!hasPorts || !hasVolG) {
                // Either query failing clears updateCache, which skips the package/drive and
                // primordial pool steps.
                updateCache = false;
                TransactionThread.log.debugError("Cannot load SCSIProtocolController, Internal returned null or unsuccessful", niQueryResultHostPorts);
                return;
            }

            // Get the objects
            listNiResults = niQueryResultHostPorts.getResourceList();

            // Check if any resource is provided to load
            if (listNiResults == null || listNiResults.isEmpty()) {
                // With no host ports, the step returns before registering the
                // SCSIProtocolController table, and updateCache is unchanged.
                return;
            }

            // Get the object
            List listNiVolGroup = niQueryResultVolumeGroups
                    .getResourceList();

            // Every controller record also receives fcPorts, the list loadFCPorts fetched just
            // before in this load.
            Hashtable htProtContr = new Hashtable();

            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_SCSIProtocolController", essID },
                    classCache, htProtContr, 0);

            String temp;
            NISCSIHostPort niHostPort;
            NIVolumeGroup tmpVolumeGroup = null;
            NIVolumeGroupID volumeGroupID;

            for (Iterator it = listNiResults.iterator(); it.hasNext();) {
                niHostPort = (NISCSIHostPort) it.next();

                // Consistency check
                if (niHostPort == null) {
                    continue;
                }

                // Reset for each port, so a port with no volume group, or with group number -1, is
                // saved with null.
                NIVolumeGroup tmpVolGroup = null;

                // Find volume for Host port
                if (niHostPort.getVolumeGroup() != null) {
                    int volumeGroupNumber = niHostPort.getVolumeGroup()
                            .getVolumeGroupNumber();
                    // A group number of -1 needs no lookup. Only other numbers must be found in
                    // the volume group list.
                    if (volumeGroupNumber != -1) {
                        TransactionThread.log
                                .debug("find vols in Controller, vg number "
                                        + volumeGroupNumber);

                        // The group list is checked only here, so an empty list is accepted as
                        // long as no port references a group.
                        if (listNiVolGroup == null
                                || listNiVolGroup.isEmpty()) {
                            errorMsg = "Internal returned null or empty list for VolumeGroup, "
                                    + "unable to load cache for SCSIProtocolController";
                            throw new NCacheLoadException(errorMsg,
                                    listNiVolGroup);
                        }

                        // Linear search by group number. Null entries are skipped and the first
                        // match wins.
                        for (Iterator it1 = listNiVolGroup.iterator(); it1
                                .hasNext();) {
                            tmpVolumeGroup = (NIVolumeGroup) it1.next();
                            if (tmpVolumeGroup != null) {
                                volumeGroupID = (NIVolumeGroupID) tmpVolumeGroup.getID();
                                int volumeNr = volumeGroupID.getVolumeGroupNumber();

                                if (volumeGroupNumber == volumeNr) {
                                    tmpVolGroup = tmpVolumeGroup;
                                    break;
                                }
                            }
                        }
                        // A referenced group that is absent from the list aborts the whole step.
                        if (tmpVolGroup == null) {
                            errorMsg = "Could not find VolumeGroup in list provided by Internal";
                            throw new NCacheLoadException(errorMsg,
                                    niHostPort.getVolumeGroup());
                        }
                    }
                }
                // get SCSIProtocolController ID
                temp = NCache.getSCSIProtocolControllerID(niHostPort);

                 // save new SCSIProtocolController
                htProtContr.put(temp, NCache.saveSCSIProtocolController(
                        niHostPort, tmpVolGroup, fcPorts));

            }

            TransactionThread.log.debugMessage("SCSIProtocolControllers for "
                    + niEssId + " cached.", null);

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);
            TransactionThread.log.debugMessage(
                    "Cannot load cache for SCSIProtocolControllers", e);
        }
    }

    /**
     * Loads the storage system and its clusters
     *
     * @param nids
     * @param pcs
     * @param nils
     * @return true if the storage system is online
     */
    private boolean loadStorageSystem(NIDomainService nids,
            NIPhysicalConfigurationService pcs, NILogicalConfigurationService nils) {
        try {
            TransactionThread.log.debugMessage(
                    "Caching storage system for " + niEssId, null);

            List listNiResults;

            boolean essOk = false;
            NIESS niEss;
            NIConfigQueryResult niQueryResult = null;
            NIQueryLICFeatureKeysResult fKeysresults = null;

            String mcSignature = null;
            List nwList = null;

            // Type "2107" is queried by its own ID. Type "1750" is queried by its storage
            // facility, which can return several ESS objects, and also fetches network ports. Any
            // other type leaves essOk false, so the method logs and returns false below.
            if (niEssId.getType().equals("2107")) {

                Utils.showNIMethodParams("NIDomainService", "getESSs", new NIESSID[] { niEssId });
                niQueryResult = nids.getESSs(new NIESSID[] { niEssId });
                essOk = Utils.logNIResultValue("NIDomainService", "getESSs", niQueryResult );
            } else if (niEssId.getType().equals("1750")) {
                // query the ESSs of the storage facility
                NIStorageFacilityID facID = niEssId.getStorageFacility();

                Utils.showNIMethodParams("NIDomainService", "getESSs", facID);
                niQueryResult = nids.getESSs(facID);
                essOk = Utils.logNIResultValue("NIDomainService", "getESSs", niQueryResult );

                // Get network ports for ds6000
                Utils.showNIMethodParams("NIPhysicalConfigurationService", "getNetworkPorts", niEssId);
                // Network ports are optional. A failed query leaves nwList null, and loadCluster
                // then keeps its default cluster names.
                NIConfigQueryResult queryResult = pcs.getNetworkPorts(niEssId);
                if (Utils.logNIResultValue("NIPhysicalConfigurationService", "getNetworkPorts",
                        queryResult)) {
                    nwList = queryResult.getResourceList();
                }

            }

            // Query feature keys for the machine signature
            Utils.showNIMethodParams("NILogicalConfigurationService", "queryFeatureKeys", niEssId);
            // Queried for every type. A failed query leaves the signature null but does not stop
            // the load.
            fKeysresults = nils.queryFeatureKeys(niEssId);
            if (Utils.logNIResultValue("NILogicalConfigurationService", "queryFeatureKeys", fKeysresults)) {
                mcSignature = fKeysresults.getMachineSignature();
            }

            // Get just one ess object
            if (essOk) {
                listNiResults = niQueryResult.getResourceList();

                // Check if any ESS is provided to load
                if (listNiResults == null || listNiResults.isEmpty()) {
                    TransactionThread.log
                            .debugError(
                                    "Internal returned - no ESS configured for ESSID ",
                                    niEssId);
                    return false;
                }

                // Pick the ESS matching the ID when several are returned
                niEss = null;
                // When several results come back, as from a facility query, the one whose ID
                // equals niEssId is picked. A single result is taken without comparing IDs.
                if (listNiResults.size() > 1) {
                    for (int j = 0; j < listNiResults.size(); j++) {
                        NIESS tmpEss = (NIESS) listNiResults.get(j);
                        if (niEssId.equals(tmpEss.getID())) {
                            niEss = tmpEss;
                            break;
                        }
                    }
                } else {
                    niEss = (NIESS) listNiResults.get(0);
                }

                // Save and publish Storage System (DS)
                Object[] oStorSys = NCache.saveStorageSystem(niEss,
                        mcSignature, nwList, apiIpAddress, apiIpAddressA);
                // Saved before the state check, so a device that is not online still gets its
                // storage system and cluster entries in classCache.
                NCache.set(new String[] { "IBMTSESS_StorageSystem", essID, essID },
                        classCache, oStorSys, 0);

                TransactionThread.log.debugMessage(
                        "Storage System for " + niEssId + " cached.", null);

                // Called from here because the cluster names come from the network ports queried
                // above.
                loadCluster(nwList);

                // Only the online state lets processCacheLoading run the remaining loaders.
                return (niEss.getState() instanceof NIESSStateOnline);
            }

            // If there was an error return
            TransactionThread.log
                    .debugError(
                            "Cannot load StorageSystem, Internal returned null or unsuccessful for ESS list ",
                            niQueryResult);

        } catch (Exception e) {
            // Besides returning false, clears updateCache, so processCacheLoading does not
            // publish.
            updateCache = false;
            TransactionThread.log.exception(e);
            TransactionThread.log.debugMessage(
                    "Cannot load cache for StorageSystem", e);
        }

        return false;
    }

    /**
     * Loads the two clusters, named by the network port addresses if known
     *
     * @param listNwports
     */
    private void loadCluster(List listNwports) {

        // The fixed names "00" and "01" are defaults that the loop below overwrites in port order.
        // With one network port, only "00" is replaced and the second cluster keeps "01".
        String ipAddresses[] = { "00", "01" };
        try {

            // Get IP addresses from the network ports
            if (listNwports != null) {
                // Stops after two ports even when more are listed, so at most the first two
                // addresses are used.
                for (int i = 0; i < listNwports.size()
                        && i != ipAddresses.length; i++) {
                    NINetworkPort nwp = (NINetworkPort) listNwports.get(i);
                    ipAddresses[i] = nwp.getIPAddress().getHostAddress();
                }
            }

            Hashtable htEssCluster = new Hashtable();

            // set back main clusterKey hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_Cluster", essID }, classCache,
                    htEssCluster, 0);
            // save the Info
            for (int i = 0; i < ipAddresses.length; i++) {
                // One record is saved per entry of ipAddresses, each keyed by its first element,
                // giving two cluster records unless an exception interrupts.
                Object[] oPU = NCache.saveCluster(niEssId , ipAddresses[i]);
                htEssCluster.put(oPU[0], oPU);
            }

        } catch (Exception e) {
            // A failure here clears updateCache, but loadStorageSystem still returns its online
            // result. The later steps are then skipped by their updateCache checks.
            updateCache = false;
            TransactionThread.log.exception(e);
            TransactionThread.log.debugMessage(
                    "Cannot load cache for Cluster", e);
        }

    }

    /**
     * Loads fibre channel ports with host adapter FRUs and IO enclosures
     *
     * @param pcs
     */
    private void loadFCPorts(NIPhysicalConfigurationService pcs) {

        NIConfigQueryResult niQueryResultFibreChannelPort;
        NIConfigQueryResult niQueryResultHostAdapterFRU;
        NIConfigQueryResult niQueryResultIOEnclosures;
        List listNiIOEnclosureFRU;
        String errorMsg;

        try {
            TransactionThread.log.debugMessage(
                    "Caching FCPorts for " + niEssId, null);

            Utils.showNIMethodParams("NIPhysicalConfigurationService", "getFibreChannelPorts", niEssId);
            // FC ports and host adapter FRUs are both queried before either result is checked.
            niQueryResultFibreChannelPort = pcs.getFibreChannelPorts(niEssId);

            boolean hasFCPorts = Utils.logNIResultValue("NIPhysicalConfigurationService", "getFibreChannelPorts",
                    niQueryResultFibreChannelPort);

            //Get host adapter FRUs objects
            Utils
                .showNIMethodParams("NIPhysicalConfigurationService", "getHostAdapterFRUs", niEssId);

            niQueryResultHostAdapterFRU = pcs.getHostAdapterFRUs(niEssId);

            boolean hostAdapted =  Utils.logNIResultValue("NIPhysicalConfigurationService",
                    "getHostAdapterFRUs", niQueryResultHostAdapterFRU);

            // for DS8000 collects IO enclosure
            if (niEssId.getType().equals("2107")) {
                // Only type "2107" queries IO enclosures. Their failure aborts the step before the
                // FC port results are even checked.
                Utils.showNIMethodParams("NIPhysicalConfigurationService", "getIOEnclosures",niEssId);
                niQueryResultIOEnclosures = pcs.getIOEnclosures(niEssId);

                if (!Utils.logNIResultValue("NIPhysicalConfigurationService", "getIOEnclosures",
                        niQueryResultIOEnclosures)) {

                    updateCache = false;
                    TransactionThread.log.debugError(
                            "Cannot load FCPort, Internal returned null or unsuccessful for enclosures ",
                            niQueryResultFibreChannelPort);
                    return;
                }

                listNiIOEnclosureFRU = niQueryResultIOEnclosures
                        .getResourceList();
                // Kept in a field so loadPhysicalPackageDiskDrive can reuse it instead of querying
                // again.
                ioEnclosures =listNiIOEnclosureFRU;
            }

            // If there was an error return
            if (!hasFCPorts || !hostAdapted) {
                // Either query failing clears updateCache and leaves fcPorts unchanged.
                updateCache = false;
                TransactionThread.log.debugError(
                        "Cannot load FCPort, Internal returned null or unsuccessful",
                        niQueryResultFibreChannelPort);
                return;
            }

            // Get the objects
            fcPorts = niQueryResultFibreChannelPort.getResourceList();
            // fcPorts and haFRUs are assigned before the emptiness check, so
            // loadSCSIProtocolControllers receives this list even when no FCPort table is built.
            haFRUs = niQueryResultHostAdapterFRU.getResourceList();

            // Check if any resource is provided to load
            // IO enclosures are queried, and needed, only for the 2107.
            if (fcPorts == null || fcPorts.isEmpty() || haFRUs == null || haFRUs.isEmpty()
                    || (niEssId.getType().equals("2107") && (ioEnclosures == null || ioEnclosures.isEmpty()))) {
                // If any required list is empty, no FCPort table is registered and updateCache is
                // unchanged. IO enclosures are required only for type "2107".
                return;
            }

            Hashtable htFCPs = new Hashtable();

            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_FCPort", essID }, classCache, htFCPs,
                    0);

            String temp;
            NIFibreChannelPort tmpNiFCP;

            for (Iterator it = fcPorts.iterator(); it.hasNext();) {
                tmpNiFCP = (NIFibreChannelPort) it.next();

                // Consistency check
                if (tmpNiFCP == null) {
                    continue;
                }

                // get FC port ID
                temp = NCache.getFCPortID((NIIOPortID) tmpNiFCP.getID());

                if (temp == null) {
                    errorMsg = "Inconsistent NI data, NIIOPortID null in "
                            + "NIFibreChannelPort object";
                    // A plain Exception is caught by the handler below like the other errors,
                    // which clears updateCache.
                    throw new Exception(errorMsg);
                }

                // save new FCP port
                htFCPs.put(temp, NCache.saveFCPort(tmpNiFCP, haFRUs,
                        ioEnclosures));
            }

            TransactionThread.log.debugMessage("FCPorts for " + niEssId
                    + " cached.", null);

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugMessage(
                    "Cannot load cache for FCPorts", e);
        }
    }

    /**
     * Load array sites (PhysicalPackage) and their disk drives
     *
     * @param nils
     * @param pcs
     */
    private void loadPhysicalPackageDiskDrive(NILogicalConfigurationService nils, NIPhysicalConfigurationService pcs) {

        NIConfigQueryResult niQueryResultArrays;
        NIConfigQueryResult niQueryResultArraysSite;
        NIConfigQueryResult niQueryResultStorageDeviceFRUs;
        NIConfigQueryResult niQueryResultDeviceAdapterFRUs;
        List listNiResultArrays;
        List listNiResultArraysSite;
        List listNiResultStorageDeviceFRUs;
        List listNiResultDeviceAdapterFRUs;

        try {
            TransactionThread.log.debugMessage(
                    "Caching PhysicalPackageDiskDrives for " + niEssId, null);

            // Get arrays and arrays sites
            Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", niEssId);
            niQueryResultArrays = nils.getArrays(niEssId);
            boolean hasArrays =  Utils.logNIResultValue("NILogicalConfigurationService", "getArrays", niQueryResultArrays);

            Utils.showNIMethodParams("NILogicalConfigurationService", "getArraySites", niEssId);
            niQueryResultArraysSite = nils.getArraySites(niEssId);
            boolean arraySites =  Utils.logNIResultValue("NILogicalConfigurationService", "getArraySites", niQueryResultArraysSite);

            // Get list of storage device FRUs
            Utils.showNIMethodParams("NIPhysicalConfigurationService", "getStorageDeviceFRUs", niEssId);
            niQueryResultStorageDeviceFRUs = pcs.getStorageDeviceFRUs(niEssId);
            boolean storageDeviceFRUs = Utils.logNIResultValue("NIPhysicalConfigurationService",
                "getStorageDeviceFRUs", niQueryResultStorageDeviceFRUs);

            //Get Device Adapter FRUs objects
            Utils.showNIMethodParams("NIPhysicalConfigurationService", "getDeviceAdapterFRUs", niEssId);
            niQueryResultDeviceAdapterFRUs = pcs.getDeviceAdapterFRUs(niEssId);
            boolean deviceAdapterFRUs = Utils.logNIResultValue("NIPhysicalConfigurationService",
                    "getDeviceAdapterFRUs", niQueryResultDeviceAdapterFRUs);

            NIConfigQueryResult niQueryResulEnc;
            List listNiIOEnclosures;

            // IO enclosures are queried here only when the field is still null and only for type
            // "2107". Other types leave the field as it was.
            if (ioEnclosures == null) {
                if (niEssId.getType().equals("2107")) {
                    //get IO enclosures
                    Utils.showNIMethodParams("NIPhysicalConfigurationService", "getIOEnclosures",niEssId);
                    niQueryResulEnc = pcs.getIOEnclosures(niEssId);

                    if (!Utils.logNIResultValue("NIPhysicalConfigurationService", "getIOEnclosures",niQueryResulEnc)) {
                        updateCache = false;
                        TransactionThread.log.debugError("Cannot load PhysicalPackage, Internal returned null or unsuccessful for enclosures ", niQueryResultArraysSite);
                        return;
                    }

                    listNiIOEnclosures = niQueryResulEnc.getResourceList();
                    ioEnclosures = listNiIOEnclosures;
                }
            }

            // If there was an error return
            if (! hasArrays || !arraySites || !storageDeviceFRUs || !deviceAdapterFRUs) {
                // Any of the four queries failing clears updateCache and skips the primordial pool
                // step.
                updateCache = false;
                TransactionThread.log.debugError(
                        "Cannot load PhysicalPackage, Internal returned null or unsuccessful",
                        niQueryResultArraysSite);
                return;
            }

            // Get the object
            listNiResultArrays = niQueryResultArrays.getResourceList();
            listNiResultArraysSite = niQueryResultArraysSite
                    .getResourceList();
            listNiResultStorageDeviceFRUs = niQueryResultStorageDeviceFRUs
                    .getResourceList();
            listNiResultDeviceAdapterFRUs = niQueryResultDeviceAdapterFRUs
                        .getResourceList();

            // Only an empty or null array site list ends the step early, and it does so before the
            // PhysicalPackage and DiskDrive tables are registered.
            if (listNiResultArraysSite == null
                    || listNiResultArraysSite.isEmpty()) {
                return;
            }

            // Both tables are registered before the loop. Packages are keyed by array site, and
            // drives by the ID from NCache.getDiskDriveID.
            Hashtable htPakages = new Hashtable();

            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_PhysicalPackage", essID },
                    classCache, htPakages, 0);

            Hashtable htDD = new Hashtable();
            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_DiskDrive", essID },
                    classCache, htDD, 0);

            String temp;
            NIArraySite niArrSite;

            NIArraySiteID niArrSiteID;
            NIArray niArray = null;

            String[] diskSerialNumbers;

            for (Iterator it = listNiResultArraysSite.iterator(); it.hasNext();) {
                niArrSite = (NIArraySite) it.next();

                // Consistency check
                if (niArrSite == null) {
                    continue;
                }

                // get arraySite ID
                niArrSiteID = (NIArraySiteID) niArrSite.getID();

                // A site without an ID aborts the step, whereas a null site is simply skipped.
                if (niArrSiteID == null) {
                    String errorMsg = "Inconsistent NI data, "
                            + "NIArraySiteID null in NIArraySite object";
                    throw new NCacheLoadException(errorMsg, niArrSite);
                }

                // get ID of 'physical disk'
                temp = NCache.getPhysicalPackageID(niArrSiteID);

                // get Array
                niArray = findArrayFromArraySite(niArrSite, listNiResultArrays);

                // save new physical package
                htPakages.put(temp, NCache.savePhysicalPackage(niArrSite,
                        niArray, listNiResultDeviceAdapterFRUs, ioEnclosures));

                // A site with a null serial number array is saved as a package but adds no drives,
                // and an empty array also adds none.
                diskSerialNumbers = niArrSite.getDiskSerialNumbers();
                // Skip array sites without disk serial numbers
                if (diskSerialNumbers == null) {
                    continue;
                }

                // hash table key
                String diskDriverID;
                NIStorageDeviceFRU sdFru;

                // One drive per serial number index i. The drive ID built from the site and i is
                // what findStorageDeviceFRU compares with FRU serial numbers, and a missing match
                // aborts the step.
                for (int i = 0; i < diskSerialNumbers.length; i++) {
                    // get ID of 'diskdrive' object
                    diskDriverID = NCache.getDiskDriveID(niArrSite, i);

                    // find storage device FRU ID
                    sdFru = findStorageDeviceFRU(listNiResultStorageDeviceFRUs, diskDriverID);

                    htDD.put(diskDriverID, NCache.saveDiskDrive(niArrSite, i, niArray, sdFru));
                }
            }

            TransactionThread.log.debugMessage("PhysicalPackageDiskDrives for "
                    + niEssId + " cached.", null);

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugMessage(
                    "Cannot load PhysicalPackage in cache", e);
        }
    }

    /**
     * Loads the primordial storage pool from total and unconfigured storage
     *
     * @param nica
     */
    private void loadPrimordialStoragePool(NIConfigurationAdvisor nica) {
        try {
            TransactionThread.log.debugMessage(
                    "Caching PrimordialStoragePool for " + niEssId, null);

            // Query netConfAdv for total and availabe storage
            Utils.showNIMethodParams("NIConfigurationAdvisor", "getTotalStorageGB", niEssId);
            // Truncated to a whole number of GB by the cast, then scaled by 2^30 below, so 500 GB
            // becomes 536870912000 bytes.
            long TotalStorageGB = (long) nica.getTotalStorageGB(niEssId);
            Utils.logNIResultValue("NIConfigurationAdvisor", "getTotalStorageGB", TotalStorageGB);

            TotalStorageGB = TotalStorageGB * 1073741824L;

            Utils.showNIMethodParams("NIConfigurationAdvisor", "getUnconfiguredStorageGB", niEssId);
            long AvailableStorageGB = (long) nica
                    .getUnconfiguredStorageGB(niEssId);
            Utils.logNIResultValue("NIConfigurationAdvisor", "getUnconfiguredStorageGB", AvailableStorageGB);

            // Same conversion as the total: the unconfigured GB count times 2^30.
            AvailableStorageGB = AvailableStorageGB * 1073741824L;

            // Negative totals abort the step, clear updateCache, and stop the load from being
            // published.
            if (TotalStorageGB < 0 || AvailableStorageGB < 0) {
                String errorMsg = "Cannot save PrimordialStoragePool, "
                        + "Internal returned negative for TotalStorageGB "
                        + "or AvailableStorageGB";
                throw new NCacheLoadException(errorMsg, new Long(
                        TotalStorageGB), new Long(AvailableStorageGB));
            }

            Hashtable htPoolInfo = new Hashtable();

            // set back to other hashtable when saving new objects
            NCache.set(new String[] { "IBMTSESS_PrimordialStoragePool", essID },
                    classCache, htPoolInfo, 0);

            Object[] oStoreInfo = NCache.savePrimordialStoragePool(essID,
                    TotalStorageGB, AvailableStorageGB);
            // A null record from savePrimordialStoragePool leaves the table registered but empty.
            if (oStoreInfo != null) {
                htPoolInfo.put(essID, oStoreInfo);
            }

            TransactionThread.log.debugMessage("PrimordialStoragePool for "
                    + niEssId + " cached.", null);

        } catch (Exception e) {
            updateCache = false;
            TransactionThread.log.exception(e);

            TransactionThread.log.debugMessage(
                    "Cannot load PrimordialStoragePool in cache", e);
        }
    }

    /**
     * Retrieve from arraysite the array associated with it
     *
     * @param sarraySite
     * @param listNiRes
     * @return
     * @throws Exception
     */
    private NIArray findArrayFromArraySite(NIArraySite sarraySite,
            List listNiRes) throws Exception {
        // Find array ID in arraysite object
        NIArrayID niArrayID = sarraySite.getArrayID();
        // Returned unchanged as null when the site carries no array ID.
        NIArray niArray = null;

        if (niArrayID != null) {
            // Array number -1 also gives null, without any search or error.
            if (niArrayID.getArrayNumber() == -1) {
                return null;
            }

            // A site that names an array when there is no array list to search counts as
            // inconsistent and throws.
            if (listNiRes == null || listNiRes.isEmpty()) {
                throw new NCacheLoadException("Cannot find Array "
                        + niArrayID
                        + " from ArraySite, Internal returned empty or null "
                        + "for list of Arrays");
            }

            NIArrayID tmpArrayID = null;
            for (Iterator it1 = listNiRes.iterator(); it1.hasNext();) {
                niArray = (NIArray) it1.next();

                if (niArray == null) {
                    continue;
                }

                tmpArrayID = (NIArrayID) niArray.getID();

                // Matches by array number, not by ID equality. Null arrays and null IDs are
                // skipped, and the first match wins.
                if (tmpArrayID != null
                        && niArrayID.getArrayNumber() == tmpArrayID
                                .getArrayNumber()) {
                    return niArray;
                }
            }

            // No array in the list carries the site's array number, so the caller's step aborts.
            throw new NCacheLoadException(
                    "Cannot find Array for valid ArrayID from ArraySite",
                    niArrayID);
        }

        return niArray;
    }

    /**
     * Find part of the volume space object
     *
     * @param listClientData
     * @param extPoolID
     * @return
     * @throws NCacheLoadException
     */
    private NIExtentPoolClientData findExtentPoolClientData(List listClientData,
            NIExtentPoolID extPoolID) throws NCacheLoadException {

        NIExtentPoolClientData tmpClientData;
        // Linear search matching pool numbers, with null entries skipped. No match throws, so a
        // pool absent from the advisor data aborts loadStoragePools.
        for (Iterator it = listClientData.iterator(); it.hasNext();) {
            tmpClientData = (NIExtentPoolClientData) it.next();

            // Consistency check
            if (tmpClientData != null) {
                NIExtentPoolID tmpExtPoolID = tmpClientData.getExtentPoolID();
                if (tmpExtPoolID.getExtentPoolNumber() == extPoolID
                        .getExtentPoolNumber()) {
                    return tmpClientData;
                }
            }
        }

        throw new NCacheLoadException(
                "Internal did not provide all information for VolumeSpace");
    }

    /**
     * Find part of the storage extent object
     *
     * @param listClientData
     * @param rankID
     * @return
     * @throws NCacheLoadException
     */
    private NIRankClientData findRankClientData(List listClientData,
            NIRankID rankID) throws NCacheLoadException {

        NIRankClientData tmpClientData;
        // Same search by rank number. No match throws, which aborts loadStorageExtents.
        for (Iterator it = listClientData.iterator(); it.hasNext();) {
            tmpClientData = (NIRankClientData) it.next();

            // Consistency check
            if (tmpClientData != null) {
                NIRankID tmpRankID = tmpClientData.getRankID();
                 if (tmpRankID.getRankNumber() == rankID.getRankNumber())
                    return tmpClientData;
            }
        }

        throw new NCacheLoadException(
                "Internal did not provide all information for StorageExtent");
    }

    /**
     * Finds part of the disk drive object
     *
     * @param niRes
     * @param diskSn
     * @return
     * @throws NCacheLoadException
     */
    private NIStorageDeviceFRU findStorageDeviceFRU(List niRes, String diskSn)
            throws NCacheLoadException {

        // Consistency check
        NIStorageDeviceFRU tmpNiSdFru = null;
        // Compares each FRU's disk serial number case-insensitively with the given ID. The first
        // match wins and no match throws.
        for (Iterator it = niRes.iterator(); it.hasNext();) {
            tmpNiSdFru = (NIStorageDeviceFRU) it.next();

            if (tmpNiSdFru != null) {
                if (diskSn.equalsIgnoreCase(tmpNiSdFru.getDiskSerialNumber())) {
                    return tmpNiSdFru;
                }
            }
        }

        throw new NCacheLoadException(
                "Internal did not provide all information for DiskDrive");
    }

    /**
     * Save all arrays currently used and requested by a storage pool
     *
     * @param niRank
     * @param volArrays
     * @throws Exception
     */
    private void setStoragePoolFromRanks(NIRank niRank, Vector volArrays)
            throws Exception {

        // A rank not assigned to a pool, or whose pool ID cannot be formatted, contributes
        // nothing.
        if (niRank.getExtentPoolID() == null) {
            return;
        }

        String storagePoolID = NCache.getStoragePoolID(niRank.getExtentPoolID());

        if (storagePoolID == null) {
            return;
        }
        // Value are arrays of HashSet
        // ranks range (HashToType[0]
        // types range (HashToType[1]
        // arrays numbers range, (HashToType[2]

        HashSet[] HashToType = (HashSet[]) hashStoragePoolRanks.get(storagePoolID);

        // The first rank of a pool creates the three sets, later ranks of the same pool add to
        // them, and HashSet drops duplicates. Ranks R1 (RAID 5, sites 3 and 4) and R2 (RAID 10,
        // site 5) in one pool give {R1, R2}, {raid5, raid10} and {3, 4, 5}.
        if (HashToType == null) {
            HashToType = new HashSet[3];
            HashToType[0] = new HashSet();
            HashToType[1] = new HashSet();
            HashToType[2] = new HashSet();
        }

        // Add storage extent IDs (ranks)
        HashToType[0].add(NCache.getStorageExtentID((NIRankID) niRank.getID()));

        // Add raid typ from ranks
        if (niRank.getRAIDType() instanceof NIRaidType10) {
            // Unlike volRaidTable, a RAID type that is neither 10 nor 5 adds no label here.
            HashToType[1].add("raid10");
        } else if (niRank.getRAIDType() instanceof NIRaidType5) {
            HashToType[1].add("raid5");
        }

        // Variable declaration
        NIArraySiteID[] arraysSitesID;
        NIArray actArray;

        // Site numbers are stored as strings, and sites numbered -1 are left out.
        for (Iterator itArray = volArrays.iterator(); itArray.hasNext();) {
            actArray = (NIArray) itArray.next();
            arraysSitesID = actArray.getArraySites();

            // In case there is no arrays sites
            if (arraysSitesID != null && arraysSitesID.length != 0) {
                // Get all arrays in current
                for (int i = 0; i < arraysSitesID.length; i++) {
                    // Check valid symbol
                    if (arraysSitesID[i].getArraySiteNumber() != -1) {
                        // Add arrays number
                        HashToType[2].add("" + arraysSitesID[i].getArraySiteNumber());
                    }
                }
            } else {
                // An array with null or no site IDs throws, which aborts loadStorageExtents and
                // with it the whole publish.
                throw new NCacheLoadException(
                        "Array object does not have ArraySites" + " Array:"
                                + actArray);
            }
        }

        // Put back in hashtable the new modified values
        hashStoragePoolRanks.put(storagePoolID, HashToType);
    }
}
