/*
 * Keeps a storage-system object cache in step with configuration changes read from the device's
 * internal services. Methods build cache keys of the form {class name, storage system ID, instance
 * ID}, read the current cached entries, copy and update them, and write them back through NCache.
 * Several save methods return the old and new entries together so callers can compare them. The
 * connection helpers open a pooled connection per storage system, fetch one service, run a single
 * query and release the connection before checking the result. stopIfCacheUpdate holds a
 * per-system lock and polls that system's cacheAvailable flag until it turns true or the wait runs
 * out.
 */
package com.ibm.provider.ess.cache;

import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIExtentPoolClientData;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIRaidType10;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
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
 * Static helpers only; the shared state is the per-system lock table and the polling limits used
 * by stopIfCacheUpdate.
 */
public class NCacheUtils implements EssProviderConstants {

    /**
     * Event codes passed to savePhysicalPackages; they decide which physical-package column is
     * rewritten and whether pool free space is recomputed.
     */
    public final static int ARRAYCREATEDEVENT = 1;
    public final static int ARRAYCHANGEDEVENT = 2;
    public final static int ARRAYDELETEDEVENT = 3;

    /**
     * Maps a storage system ID to the object whose monitor stopIfCacheUpdate locks, so waits for
     * one system queue behind each other without blocking other systems.
     */
    private static Hashtable essObjects = new Hashtable();

    // Retries & interval time used in polling cache updated status
    private static long           waitAfterTry_cache     = 100;
    /**
     * With a 100 ms sleep and 6000 tries, a caller waits at most about 600 seconds (10 minutes)
     * before the timeout exception.
     */
    private static int            maxCount_cache         = 6000;

    /**
     * Resolves a storage system ID through the provider's ID-to-configuration table; a null ID and
     * an unknown ID both end in the same "is unknown" exception, so callers never get null back.
     */
    public static DeviceConfiguration getDeviceConfiguration(String storageSystemID)
        throws Exception {
        DeviceConfiguration dc = null;
        if (storageSystemID != null) {
            dc = (DeviceConfiguration)EssProvider.id2DevConf.get(storageSystemID);
            if (dc != null) {
                return dc;
            }
        }
        throw new Exception("_ESSID="+storageSystemID+" is unknown");
    }

    /**
     * Maps the internal ESS ID to a storage system ID, then to its API IP address, and takes a
     * pooled connection for that address. On success the caller owns the connection and must
     * release it; on a failed liveness check the connection is released here before the throw.
     */
    public static NIConnection getConnection(NIESSID essID)
        throws Exception {
        String storageSystemID = NCache.getStorageSystemID(essID);
        DeviceConfiguration dc = NCacheUtils.getDeviceConfiguration(storageSystemID);
        String apiIp = dc.apiIpAddress;
        NIConnection con = NIConnectionManager.getInstance().getConnection(apiIp);
        if (con == null) {
            throw new Exception("_Cannot retrieve connection for "+storageSystemID+" at "+apiIp);
        }
        if (!con.checkNiConnection()) {
            con.release();
            throw new Exception("_Cannot connect to internal services for "+storageSystemID+" at "+apiIp);
        }
        return con;
    }

    /**
     * Builds physical-package cache keys for the real array sites only, skipping IDs whose site
     * number is -1. Example: site numbers {0, -1, 3} fill two slots, jIndex ends at 2, and the
     * result is trimmed to length 2, so the result can be shorter than the input.
     */
    public static Object[] getArArraySiteKeys(NIArraySiteID[] siteIDs, String ess) {
        int jIndex = 0;
        Object[] sites = new Object[siteIDs.length];
        for (int j = 0; j < siteIDs.length; j++) {
            if (siteIDs[j].getArraySiteNumber() != -1) { // only use real ArraySites
                sites[jIndex] = getArraySiteKeys(siteIDs[j], ess);
                jIndex++;
            }
        }
        // Trims only when some site was skipped, so the unused trailing null slots never reach
        // callers.
        if (jIndex != siteIDs.length) {
            Object[] tempEntries = new Object[jIndex];
            System.arraycopy(sites, 0, tempEntries, 0, jIndex);
            sites = tempEntries;
        }
        return sites;
    }

    /**
     * If the physical package ID lookup fails, the exception is logged and a key with a null third
     * part is still returned rather than the failure being passed on.
     */
    private static String[] getArraySiteKeys(NIArraySiteID siteID, String ess) {
        String physicalPackageID = null;
        try {
            physicalPackageID = NCache.getPhysicalPackageID(siteID);
        } catch (Exception e) {
            TransactionThread.log.exception(e);
        }
        return new String[] {"IBMTSESS_PhysicalPackage", ess, physicalPackageID};
    }

    /**
     * Applies an array create, change or delete event to the cached physical-package entries of
     * the array's sites, and for create and change also reads the array sites from the logical
     * configuration service. Every site key must already be cached or the method throws before
     * anything is written. Returns {old and new site entries, a Vector of old/new disk-drive entry
     * pairs, old/new primordial pool entry or null}.
     */
    public static Object[] savePhysicalPackages(NILogicalConfigurationService cs,
                                     NIConfigurationAdvisor ca,
                                     int event,
                                     NIArray array,
                                     Object[] siteKeys)
        throws Exception {
        Object[] oldEntries = new Object[siteKeys.length];
        for (int j = 0; j < siteKeys.length; j++) {
            String[] siteKey = (String[])siteKeys[j];
            oldEntries[j] = (Object[])NCache.get(siteKey);
            if (oldEntries[j] == null) {
                throw new Exception("_Entry "+getString(siteKey)+" not found in cache");
            }
        }
        // Column positions are looked up by class and property name, so the entries are plain
        // Object arrays indexed by these positions.
        int statusIndex = NCache.getIndex("IBMTSESS_PhysicalPackage", "OtherIdentifyingInfo");
        int rankIndex = NCache.getIndex("IBMTSESS_PhysicalPackage", "RankID");
        int diskByRankIndex = NCache.getIndex("IBMTSESS_DiskDrive", "RankID");
        int freeRawSpaceIndex = NCache.getIndex("IBMTSESS_PrimordialStoragePool", "RemainingManagedSpace");

        String ess = NCache.getStorageSystemID(array.getID().getESS());
        NIArraySite[] arraySites = null;
        // Site details are needed only for create and change; on delete arraySites stays null and
        // is never indexed.
        if (event == ARRAYCREATEDEVENT || event == ARRAYCHANGEDEVENT) {
            NIArraySiteID[] siteIDs = array.getArraySites();
            Utils.showNIMethodParams("NILogicalConfigurationService", "getArraySites", siteIDs);
            NIConfigQueryResult result = cs.getArraySites(siteIDs);
            Utils.logNIResultValue("NILogicalConfigurationService", "getArraySites", result);
            if (!result.isSuccessful()) {
                throw new Exception("_LogicalConfigurationService"+
                                    ".getArraySites(NIArraySiteID)"+
                                    " returned rc="+result.getCode());
            }
            // arraySites[j] is later paired with siteKeys[j], so both arrays must list the same
            // sites in the same order.
            arraySites = (NIArraySite[])result.getResourceList().toArray(new NIArraySite[0]);
        }
        Object[] newEntries = new Object[oldEntries.length];
        Vector diskByRankEntries = new Vector();
        Object[] oldAndNewPSPEntries = { oldEntries, newEntries };
        Object[] oldAndNewPoolEntry = null;
        for (int j = 0; j < oldEntries.length; j++) {
            Object[] oldEntry = (Object[])oldEntries[j];
            // Each entry is copied before it is changed, so the cached old entry stays as it was
            // and can be returned next to the new one.
            Object[] newEntry = new Object[oldEntry.length];
            System.arraycopy(oldEntry, 0, newEntry, 0, oldEntry.length);
            NIArraySite arraySite = null;
            if (event == ARRAYCREATEDEVENT || event == ARRAYCHANGEDEVENT) {
                arraySite = arraySites[j];
            }
            switch (event) {
            case ARRAYCREATEDEVENT: {
                // On create the identifying-info column records the RAID level: any RAID type
                // other than RAID-5 is stored as "raid10".
                newEntry[statusIndex] =
                    (array.getRaidType() instanceof NIRaidType5) ? "raid5":"raid10";
                break;
            } case ARRAYCHANGEDEVENT: {
                // On change the package gets the storage extent ID of the array's rank, and each
                // disk drive in the site is updated below to point at that same extent.
                newEntry[rankIndex] = NCache.getStorageExtentID(array.getRankID());
                // Save the ranks from diskDriveInstances
                String[] serialNumbers = arraySite.getDiskSerialNumbers();
                for (int s = 0; s < serialNumbers.length; s++) {
                    String[] diskByRankKey = {"IBMTSESS_DiskDrive", ess,
                                              NCache.getDiskDriveID(arraySite, s)};
                    Object[] oldDiskByRankEntry = (Object[])NCache.get(diskByRankKey);
                    Object[] newDiskByRankEntry = new Object[oldDiskByRankEntry.length];
                    System.arraycopy(oldDiskByRankEntry, 0, newDiskByRankEntry, 0,
                                     oldDiskByRankEntry.length);
                    // A null rank extent is stored as an empty string in the disk-drive entry, so
                    // that column is never set to null.
                    newDiskByRankEntry[diskByRankIndex] = (newEntry[rankIndex]!= null)?newEntry[rankIndex]:"";
                    NCache.set(diskByRankKey, newDiskByRankEntry);
                    diskByRankEntries.add(new Object[] {oldDiskByRankEntry, newDiskByRankEntry });
                }
                break;
            } case ARRAYDELETEDEVENT: {
                // On delete the RAID marker is reset to "undefined"; the rank column is left as it
                // was.
                newEntry[statusIndex] = "undefined";
                break;
            }}
            // The new site entry is written to the cache at once, so entries written before a
            // later failure in this loop stay updated.
            NCache.set((String[])siteKeys[j], newEntry);
            newEntries[j] = newEntry;
        }
        // Creating or deleting an array changes the unconfigured raw space, so the primordial pool
        // entry, keyed by the storage system ID twice, is refreshed from the configuration
        // advisor.
        if (event == ARRAYCREATEDEVENT || event == ARRAYDELETEDEVENT) { // save new rawSpace
            String[] pspKey = {"IBMTSESS_PrimordialStoragePool",  ess , ess};
            Object[] oldPoolEntry = (Object[])NCache.get(pspKey);
            Object[] newPoolEntry = new Object[oldPoolEntry.length];
            System.arraycopy(oldPoolEntry, 0, newPoolEntry, 0, oldPoolEntry.length);
            Utils.showNIMethodParams("NIConfigurationAdvisor", "getUnconfiguredStorageGB", array.getID().getESS());
            double freeStorage = ca.getUnconfiguredStorageGB(array.getID().getESS());
            Utils.logNIResultValue(0, "NIConfigurationAdvisor", "getUnconfiguredStorageGB", freeStorage);
            // Converts GB to bytes by multiplying by 1024^3; for example 2.5 GB becomes
            // 2684354560. The cast to long drops any fraction of a byte.
            newPoolEntry[freeRawSpaceIndex] = new UnsignedInt64(Long.toString((long)(freeStorage * 1.073741824E09)));
            NCache.set(pspKey, newPoolEntry);
            oldAndNewPoolEntry = new Object[] { oldPoolEntry, newPoolEntry };
        }
        return new Object[] { oldAndNewPSPEntries, diskByRankEntries, oldAndNewPoolEntry };
    }

    /**
     * Builds the Volume cache key from the volume's storage system and cache volume ID.
     */
    public static String[] getVolKeys(NIVolumeID niID)
        throws Exception {
        String ess = NCache.getStorageSystemID(niID.getESS());
        String volID = NCache.getVolumeID(niID);
        return new String[] {"IBMTSESS_Volume", ess, volID};
    }

    /**
     * Rebuilds a storage pool entry from the advisor's client data for one extent pool, plus the
     * ranks in that pool. Each rank adds its storage extent ID, its RAID level, and the
     * physical-package tags whose RankID matches that extent. Sets remove duplicates, so two ranks
     * on the same package add one entry. oldEntry is not read.
     */
    public static Object[] saveVolumeSpace(NIConfigurationAdvisor ca, NIExtentPool pool, Object[] oldEntry)
        throws Exception {
        if (ca == null) {
            throw new Exception("_ConfigurationAdvisor is null");
        }
        Utils.showNIMethodParams("NIConfigurationAdvisor", "getExtentPoolClientData", new Object[] {pool.getID().getESS(), new NIExtentPool[] { pool }});
        // Only the first client-data element is used, since exactly one pool is passed in.
        NIExtentPoolClientData data = (NIExtentPoolClientData)ca.getExtentPoolClientData(pool.getID().getESS(), new NIExtentPool[] { pool }).get(0);
        TransactionThread.log.debugInternalCall("extentPoolClientData: "+data);
        // All five sizes use the same GB-to-bytes factor (1024^3) and are truncated to whole bytes
        // before becoming BigIntegers.
        BigInteger total = new BigInteger(Long.toString((long)(data.getTotalStorageGB()*1.073741824E09)));
        BigInteger free = new BigInteger(Long.toString((long)(data.getAvailableStorageGB()*1.073741824E09)));
        BigInteger reserve = new BigInteger(Long.toString((long)(data.getReservedStorageGB()*1.073741824E09)));
        BigInteger rawTotal = new BigInteger(Long.toString((long)(data.getTotalRawStorageGB()*1.073741824E09)));
        BigInteger rawFree = new BigInteger(Long.toString((long)(data.getAvailableRawStorageGB()*1.073741824E09)));

        Utils.showNIMethodParams("NIConfigurationAdvisor", "getRanksInExtentPool", pool.getID());
        List rankIDs = ca.getRanksInExtentPool((NIExtentPoolID)pool.getID());
        TransactionThread.log.debugInternalCall("RanksInExtentPool"+((rankIDs==null)?"=null":".size()="+rankIDs.size()));
        HashSet phPkgVec = new HashSet();
        HashSet storageExtentsVec = new HashSet();
        HashSet raidTypes = new HashSet();
        if (rankIDs != null) {
            for (int j = 0; j < rankIDs.size(); j++) {
                NIRank rank = (NIRank)rankIDs.get(j);
                NIRankID rankID = (NIRankID)rank.getID();
                String extentID = NCache.getStorageExtentID(rankID);
                storageExtentsVec.add(extentID);
                // Ranks whose RAID type is neither RAID-10 nor RAID-5 add no entry to the raid
                // type set.
                if (rank.getRAIDType() instanceof NIRaidType10) {
                    raidTypes.add("raid10");
                } else if (rank.getRAIDType() instanceof NIRaidType5) { 
                    raidTypes.add("raid5");
                }
                // Lookup PhysicalPackage to create VolumePackage associations
                Vector filter = new Vector(1);
                filter.add(new CIMProperty("RankID", new CIMValue(extentID, DT_STRING)));
                Vector objKeys =
                    NCache.lookupCacheProperty("IBMTSESS_PhysicalPackage",
                                               NCache.getStorageSystemID(rankID.getESS()),
                                               filter,
                                               "Tag");
                for (int k = 0; k < objKeys.size(); k++) {
                    String tag = (String)objKeys.elementAt(k);
                    // Keeps only the text after the last '-', for example "a-b-c" gives "c"; a tag
                    // without a dash is kept whole because lastIndexOf returns -1.
                    phPkgVec.add(tag.substring(tag.lastIndexOf("-")+1)); // remove leading type
                }
            }
        }
        String[] phPkgs = (String[])phPkgVec.toArray(new String[0]);
        String[] types = (String[])raidTypes.toArray(new String[0]);
        String[] storageExtentIDs = (String[])storageExtentsVec.toArray(new String[0]);

        // The arrays come from hash sets, so their order is not fixed between calls.
        return NCache.saveStoragePool(pool, phPkgs, types, total, free, rawTotal, rawFree, reserve, storageExtentIDs);
    }

    /**
     * Builds the VolumeSpace cache key, whose instance ID is the storage pool ID of the extent
     * pool.
     */
    public static String[] getVolSpaceKeys(NIExtentPoolID poolID)
        throws Exception {
        String ess = NCache.getStorageSystemID(poolID.getESS());
        String volSpaceID = NCache.getStoragePoolID(poolID);
        return new String[] {"IBMTSESS_VolumeSpace", ess, volSpaceID};
    }

    /**
     * Builds a storage extent entry for a rank, with its size in bytes from the advisor. A new
     * rank (oldEntry null) gets its device adapter pairs and data disk counts from the arrays
     * behind it, and an empty volume list. An existing rank keeps its cached volumes, adapter
     * pairs and disk counts, so only the size is refreshed.
     */
    public static Object[] saveStorageExtent(NIConfigurationAdvisor ca, NILogicalConfigurationService cs,
                                             NIRank rank,  Object[] oldEntry)
        throws Exception {
        if (ca == null) {
            throw new Exception("_ConfigurationAdvisor is null");
        }
        Utils.showNIMethodParams("NIConfigurationAdvisor", "getTotalStorageGB", rank);
        double size = ca.getTotalStorageGB(rank);
        Utils.logNIResultValue(0, "NIConfigurationAdvisor", "getTotalStorageGB", size);
        // Same GB-to-bytes conversion as elsewhere: size times 1024^3, truncated to a long.
        long blocks = (long)(size * 1.073741824E09);
        String[] volKeys = new String[] {};
        String[] devAdapPairs = new String[] {};
        int[] numOfDisks = null;
        if (oldEntry == null) {
            if (cs == null) {
                throw new Exception("_LogicalConfigurationService is null");
            }
            NIArrayID[] arrayIDs = rank.getArrayIDs();
            Utils.showNIMethodParams("NILogicalConfigurationService", "getArrays", arrayIDs);
            NIConfigQueryResult result = cs.getArrays(arrayIDs);
            Utils.logNIResultValue("NILogicalConfigurationService", "getArrays", result);
            // A failed or empty array query leaves devAdapPairs empty and numOfDisks null instead
            // of throwing.
            if (result != null && result.isSuccessful()) {
                List arrays = result.getResourceList();
                if (arrays != null && !arrays.isEmpty()) {
                    devAdapPairs = new String[arrays.size()];
                    numOfDisks = new int[arrays.size()];
                    for (int j = 0; j < arrays.size(); j++) {
                        NIArray array = (NIArray)arrays.get(j);
                        NIArraySiteConfiguration[] siteConfigs = array.getArraySiteConfiguration();
                        for (int k = 0; k < siteConfigs.length; k++) {
                            // Data disks per array are the sum over its sites of DDMs minus parity
                            // minus spares; for example one site with 8 DDMs, 1 parity and 1 spare
                            // gives 6.
                            numOfDisks[j] += siteConfigs[k].getNumDDMs()- siteConfigs[k].getNumParity()
                                -siteConfigs[k].getNumSpares();
                        }
                        devAdapPairs[j] = String.valueOf(array.getDeviceAdapterPairID());
                    }
                }
            }
        } else {
            volKeys = (String[])oldEntry[NCache.getIndex("IBMTSESS_StorageExtent", "Volumes")];
            devAdapPairs = (String[])oldEntry[NCache.getIndex("IBMTSESS_StorageExtent", "DAPairs")];
            numOfDisks = (int[])oldEntry[NCache.getIndex("IBMTSESS_StorageExtent", "NumOfDataDisks")];
        }
        return NCache.saveStorageExtent(rank, devAdapPairs, numOfDisks, blocks, volKeys);
    }

    /**
     * Appends a volume ID to an extent entry's Volumes column and writes the entry back. A
     * duplicate ID throws before anything changes; otherwise the passed entry array is changed in
     * place as well as cached.
     */
    private static void addVolume(String[] extentKey,
                                  Object[] entry,
                                  String volID)
        throws Exception {
        int volIndex = NCache.getIndex("IBMTSESS_StorageExtent", "Volumes");
        String[] volKeys = (String[])entry[volIndex];
        for (int k = 0; k < volKeys.length; k++) {
            if (volID.equals(volKeys[k])) {
                throw new Exception("_Volume with ID="+volID+" already in "+getString(extentKey));
            }
        }
        String[] newVolKeys = new String[volKeys.length+1];
        System.arraycopy(volKeys, 0, newVolKeys, 0, volKeys.length);
        newVolKeys[volKeys.length] = volID;
        entry[volIndex] = newVolKeys;
        NCache.set(extentKey, entry);
    }

    /**
     * Finds the first storage extent of the system whose Volumes column holds volID and writes
     * back that entry without the ID. It throws if no extent matches, if the list is empty, or if
     * the ID is missing from it.
     */
    public static void removeVolume(String ess, String volID)
        throws Exception {
        Vector filter = new Vector(1);
        filter.add(new CIMProperty("Volumes", new CIMValue(volID, DT_STRING)));
        Vector entries = NCache.lookupCache("IBMTSESS_StorageExtent", ess, filter);

        if (entries != null && !entries.isEmpty()) {
            // Only the first matching extent is changed, so a volume is expected to belong to one
            // extent; element 0 of the entry is used as the extent's instance ID.
            Object[] oldEntry = (Object[])entries.get(0);
            String[] storageExtentKey = { "IBMTSESS_StorageExtent", ess, (String)oldEntry[0] };
            int volIndex = NCache.getIndex("IBMTSESS_StorageExtent", "Volumes");
            String[] volKeys = (String[])oldEntry[volIndex];
            if (volKeys.length < 1) {
                throw new Exception("_No volumes found for "+getString(storageExtentKey));
            }
            int matchIndex = volKeys.length-1;
            // The shorter array is sized before the search; example: {a, b, c} with volID b gives
            // matchIndex 1, the two copies below take "a" and then "c", and the result is {a, c}.
            String[] newVolKeys = new String[matchIndex];
            matchIndex = 0;
            while (matchIndex < volKeys.length && !volKeys[matchIndex].equals(volID)) {
                matchIndex++;
            }
            if (matchIndex == volKeys.length) {
                throw new Exception("_Volume with ID="+volID+" not found in "+getString(storageExtentKey));
            }
            System.arraycopy(volKeys, 0, newVolKeys, 0, matchIndex);
            System.arraycopy(volKeys, matchIndex+1, newVolKeys, matchIndex, volKeys.length-matchIndex-1);
            oldEntry[volIndex] = newVolKeys;
            NCache.set(storageExtentKey, oldEntry);
            return;
        }
        throw new Exception("_Volume with ID="+volID+" not found in any StorageExtent");
    }

    /**
     * Works out a volume's RAID level and saves the volume entry. For a new volume it finds the
     * extents (ranks) of the volume's pool through the VolumeSpace entry, records the volume in
     * the extent that holds it and takes that extent's Redundancy value. For a volume already
     * cached it maps DataRedundancy 1 to "raid5" and 2 to "raid10". Any other case saves with a
     * null RAID type.
     */
    public static Object[] saveVolume(NILogicalConfigurationService cs, NIVolume niVolume, Object[] oldEntry) 
    throws Exception
    {
		String raidType = null;
    	if (oldEntry == null) {
		    NIVolumeID volumeID = (NIVolumeID)niVolume.getID();
		    NIESSID essID = volumeID.getESS();		    

		    // Get the Volume ID, which will be used to lookup the Rank ID
		    String volID = NCache.getVolumeID(volumeID);

		    // Get the Storage Pool ID, which will be used to lookup the Storage Extent ID (i.e. Rank ID)
		    // NOTE: the pool ID is the InstanceID of the VolumeSpace entries
		    Vector filter = new Vector(1);
		    Vector poolIDs = new Vector(1);
		    String poolID = NCache.getStoragePoolID(niVolume.getExtentPool());
		    poolIDs.add(poolID);

		    // Get the Rank ID from the InstanceID in the VolumeSpace entry
		    Vector objKeys =
			    NCache.lookupCacheProperty("IBMTSESS_VolumeSpace",
										   NCache.getStorageSystemID(essID),
										   "RankID",
										   "InstanceID",
										   poolIDs);		    
		    if (objKeys == null || objKeys.isEmpty()) {
		    	throw new Exception("_Information for VolumeSpace with ID="+poolID+" not found in cache");
			}
		    // The first lookup result is the RankID list of the pool's VolumeSpace entry, that is,
		    // the storage extent IDs of its ranks.
		    String[] rankIDs = (String[])objKeys.get(0);
  	        if (rankIDs == null || rankIDs.length==0) {
		    	throw new Exception("_No ranks assigned to VolumeSpace with ID="+poolID);		    	
			}
		    
		    String ess = NCache.getStorageSystemID(essID);
		    List listExtentEntries = new Vector();
		    String[] extentKey = null;
		    Object[] extentEntry = null;
		    // Every extent must already be cached; one missing entry aborts the whole save before
		    // any volume is recorded.
		    for (int i = 0; i < rankIDs.length; i++) {
		    	String extentID = rankIDs[i];
				extentKey = new String[] {"IBMTSESS_StorageExtent", ess, extentID};
				extentEntry = (Object[])NCache.get(extentKey);
				if (extentEntry == null) {
					throw new Exception("_Entry "+getString(extentKey)+" not found in cache");
				}
				listExtentEntries.add(extentEntry);
			}
			
			// Check the Raid method.
			int raidMethodIndex = NCache.getIndex("IBMTSESS_StorageExtent", "Redundancy");
		    // With several ranks in the pool, the device is asked which rank holds this volume
		    // number; with exactly one, that rank is used directly.
		    if (listExtentEntries.size()!= 1) {
			    if (cs == null) {
					throw new Exception("_LogicalConfigurationService is null");
				}
				int volNumber = volumeID.getVolNumber();	
				int deviceIDindex = NCache.getIndex("IBMTSESS_StorageExtent", "DeviceID");		
				for (int i = 0; i < listExtentEntries.size(); i++) {
					Object[] obj = (Object[]) listExtentEntries.get(i);
					String deviceID = (String) obj[deviceIDindex];
					// The extent's DeviceID column is parsed as the rank number to rebuild a rank
					// ID for the query, so it must hold a decimal integer.
					NIRankID niRankID = new NIRankID(essID,Integer.parseInt(deviceID));	
	
					Utils.showNIMethodParams("NILogicalConfigurationService", "queryVolumes", niRankID);
					NIConfigQueryResult result = cs.queryVolumes(niRankID);
					Utils.logNIResultValue("NILogicalConfigurationService", "queryVolumes", result);
					if (result != null && result.isSuccessful()) {
						List vols = result.getResourceList();
						// The first rank whose volume list holds the volume number gets the
						// volume, and the search stops; if none matches, no extent is changed and
						// raidType stays null.
						if (foundVolume(vols,volNumber)) {
							addVolume(new String[] {"IBMTSESS_StorageExtent", ess, rankIDs[i]}, obj, volID);
							raidType = (String) obj[raidMethodIndex];
							break;									
						}
					}
				}	
		    } else {
			    // extentKey and extentEntry still hold the values from the loop's only pass.
			    addVolume(extentKey, extentEntry, volID);
			    raidType = (String) extentEntry[raidMethodIndex];
		    }
		    if (raidType == null){
			    TransactionThread.log.debugError("Unable to find the Raid Type for Volume ", niVolume);
		    }
    	} else {
		    int dataRedundancy = ((UnsignedInt16)oldEntry[NCache.getIndex("IBMTSESS_Volume","DataRedundancy")]).intValue();
		    if (dataRedundancy == 1) {
		    	raidType = "raid5"; 
		    } else if (dataRedundancy == 2) {
		    	raidType = "raid10"; 
		    }	
    	}
	    return NCache.saveVolume(niVolume, raidType);
    }
    
    /**
     * Matches on volume number only; every list element is cast to a volume ID.
     */
    private static boolean foundVolume(List vols, int volNumber) {
    	for (Iterator it = vols.iterator(); it.hasNext();) {
			NIVolumeID nivolID = (NIVolumeID) it.next();
			if (nivolID.getVolNumber() == volNumber) {
				return true;
			}
    	}
		return false;
	}



	/**
	 * Builds the StorageExtent cache key for a rank, using the same extent ID that the volume and
	 * physical-package columns store.
	 */
	public static String[] getStorageExtentKeys(NIRankID rankID)
        throws Exception {
        String ess = NCache.getStorageSystemID(rankID.getESS());
        String extentID = NCache.getStorageExtentID(rankID);
        return new String[] {"IBMTSESS_StorageExtent", ess, extentID};
    }

    /**
     * Builds one SCSI protocol controller key per host port, in the Vector's order; every element
     * must be a SCSI host port.
     */
    public static Object[] getArrayHostPortKeys(Vector hostPorts) {
        Object[] hostPortKeys = new Object[hostPorts.size()];
        for (int i = 0; i < hostPorts.size(); i++) {
            hostPortKeys[i] = getHostPortKeys((NISCSIHostPort)hostPorts.elementAt(i));
        }
        return hostPortKeys;
    }

    public static String[] getHostPortKeys(NISCSIHostPort hostPort) {
        String ess = NCache.getStorageSystemID(hostPort.getID().getESS());
        String hostPortID = NCache.getSCSIProtocolControllerID(hostPort);
        return new String[] {"IBMTSESS_SCSIProtocolController", ess,hostPortID};
    }

    public static String[] getFCPortKeys(NIIOPortID niID) {
        String ess = NCache.getStorageSystemID(niID.getESS());
        String portID = NCache.getFCPortID(niID);
        return new String[] {"IBMTSESS_FCPort", ess, portID};
    }

    /**
     * Fetches every SCSI host port of the system and keeps only those bound to the given volume
     * group. The connection is released right after the query, including when the query result is
     * a failure.
     */
    public static Vector getHostPorts(NIVolumeGroup volGrp, NIESSID essID)
        throws Exception {
        NIConnection con = getConnection(essID);
        NIHostConfigurationService hcs =
            (NIHostConfigurationService)con.getNIService((byte) 7);
        if (hcs == null) {
            con.release();
            throw new Exception("_Unable to get the HostConfigurationService");
        }
        Utils.showNIMethodParams("NIHostConfigurationService", "getSCSIHostPorts", essID);
        NIConfigQueryResult result = hcs.getSCSIHostPorts(essID);
        Utils.logNIResultValue("NIHostConfigurationService", "getSCSIHostPorts", result);
        con.release();
        if (!result.isSuccessful()) {
            throw new Exception("_HostConfigurationService"+
                                ".getSCSIHostPorts(NIESSID)"+
                                " returned rc="+result.getCode());
        }
        NISCSIHostPort[] hostPorts = (NISCSIHostPort[])result.getResourceList().toArray(new NISCSIHostPort[0]);
        Vector hostPortList = new Vector();
        for (int h = 0; h < hostPorts.length; h++) {
            NISCSIHostPort hostPort = hostPorts[h];
            // Ports with no volume group are skipped, so the equals call is never made on null.
            if (hostPort != null && hostPort.getVolumeGroup() != null &&
                hostPort.getVolumeGroup().equals(volGrp.getID())) {
                hostPortList.add(hostPort);
            }
        }
        return hostPortList;
    }


    /**
     * A null host port gives null; otherwise its volume group ID is resolved through the overload
     * below.
     */
    public static NIVolumeGroup getVolumeGroup(NISCSIHostPort hostPort)
        throws Exception {
        if (hostPort == null) {
            return null;
        }
        return getVolumeGroup(hostPort.getVolumeGroup());
    }

    /**
     * A null ID or volume group number -1 counts as no group and gives null without opening a
     * connection. Otherwise one group is queried and the first element of the result is returned.
     */
    public static NIVolumeGroup getVolumeGroup(NIVolumeGroupID volumeGroupID)
        throws Exception {
        if (null == volumeGroupID || volumeGroupID.getVolumeGroupNumber() == -1) {
            return null;
        }
        NIConnection con = getConnection(volumeGroupID.getESS());
        NILogicalConfigurationService cs =
            (NILogicalConfigurationService) con.getNIService((byte) 8);
        if (cs == null) {
            con.release();
            throw new Exception("_Unable to get the LogicalConfigurationService");
        }

        Utils.showNIMethodParams("NILogicalConfigurationService", "getVolumeGroups", new NIVolumeGroupID[] {volumeGroupID});
        NIConfigQueryResult result = cs.getVolumeGroups(
                new NIVolumeGroupID[] {volumeGroupID});

        Utils.logNIResultValue("NILogicalConfigurationService", "getVolumeGroups", result);
        con.release();
        if (!result.isSuccessful()) {
            throw new Exception("_LogicalConfigurationService"+
                                ".getVolumeGroups(NIVolumeGroupID[])"+
                                " returned rc="+result.getCode());
        }

        return (NIVolumeGroup)result.getResourceList().get(0);
    }

    /**
     * Returns the fibre channel ports of a system straight from the physical configuration
     * service; unlike the other queries, its failure message shows the return code in hexadecimal.
     */
    public static List getFiberChannelPorts(NIESSID essID)
        throws Exception {
        NISCSIHostPort hostPort = null;
        NIConnection con = getConnection(essID);
        NIPhysicalConfigurationService pcs =
            (NIPhysicalConfigurationService)con.getNIService((byte) 11);
        if (pcs == null) {
            con.release();
            throw new Exception("_Unable to get the PhysicalConfigurationService");
        }

        Utils.showNIMethodParams("NIPhysicalConfigurationService", "getFibreChannelPorts", essID);
        NIConfigQueryResult result = pcs.getFibreChannelPorts(essID);
        Utils.logNIResultValue("NIPhysicalConfigurationService", "getFibreChannelPorts", result);
        con.release();
        if (!result.isSuccessful()) {
            throw new Exception( "_PhysicalConfigurationService" +
                                 ".getFibreChannelPorts(NIESSID)" +
                                 " returned rc=" +
                                 Long.toHexString(result.getCode()) );
        }
        return result.getResourceList();
    }

    /**
     * Formats cache keys and entries for messages. Examples: String[] {"X", "e", "1"} gives "[X -
     * e - 1]", int[] {1, 2} gives "[1,2]", an empty array gives "[]", and other objects use
     * toString without brackets. String[] is tested before Object[] because a String[] is also an
     * Object[]. Nested Object[] elements are formatted the same way, but the first element uses
     * plain toString.
     */
    public static String getString(Object obj) {
        if ( null == obj	) {
            return null;
        }
        String s = "";
        if (obj instanceof String[]) {
            String[] objArr = (String[])obj;
            if (objArr.length > 0) {
                s = objArr[0];
                for (int i = 1; i < objArr.length; i++) {
                    s += " - "+objArr[i];
                }
            }
        } else if (obj instanceof int[]) {
            int[] objInt = (int[])obj;
            if (objInt.length > 0) {
                s = String.valueOf(objInt[0]);
                for (int i = 1; i < objInt.length; i++) {
                    s += ","+String.valueOf(objInt[i]);
                }
            }
        } else if (obj instanceof Object[]) {
            Object[] objArr = (Object[])obj;
            if (objArr.length > 0) {
                s = objArr[0].toString();
                for (int i = 1; i < objArr.length; i++) {
                    s += " - "+getString(objArr[i]);
                }
            }
        } else {
            return obj.toString();
        }
        return "["+s+"]";
    }
    
    /**
     * Blocks the caller until the system's cache is marked available, polling every 100 ms for up
     * to 6000 tries. An unknown system throws at once from getDeviceConfiguration.
     */
    public static void stopIfCacheUpdate( String ess )
    throws Exception
    {
       
    	Object  essObj;
        
    	if ( ( essObj = essObjects.get(ess) ) == null )
        {
            // Creates the lock object on first use for this storage system; later callers reuse it
            // from the table.
            essObj = new Object();
            essObjects.put(ess, essObj);
        }
       
        // The lock is held while sleeping, so a second caller for the same system starts its own
        // full wait only after the first returns or times out.
        synchronized (essObj)
        {
             /*
              * If caching is done in background for this device
              * wait till caching is over but return after some time. 
              */
             DeviceConfiguration devConf = getDeviceConfiguration(ess);
             
             for ( int i = 0; i < maxCount_cache; i++ )
             {
            	 // The flag is read again on each try, so a change made by the background caching
            	 // thread is seen on a later pass.
            	 if ( devConf.cacheAvailable == true )
            	 {
            		 return;
            	 }	
            	 else
                 {
                    Thread.sleep( waitAfterTry_cache );
                 }
             }
             
             throw new Exception("_Timeout waiting for cacheUpdate on " + ess  );
        }    
    }

}
