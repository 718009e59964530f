/*
 * Keeps a static, in-memory cache of property rows for storage classes and builds those rows from
 * storage API objects. Rows live in a three-level Hashtable tree (class name, then ESS id, then
 * the class key value), and each row is an Object[] whose slots follow the property-name list
 * registered for the class in the static initializer, so getIndex and getPropertyCount turn names
 * into slots. The save methods convert API resources into rows and return them without storing
 * them. set, updateCache and clearCache fill or drop tree levels, and get plus the lookupCache and
 * lookupCacheProperty methods read rows back by key or by filter. A second static map keeps each
 * NIESS passed to saveStorageSystem so getNIESS can return it by ESS id.
 */
package com.ibm.provider.ess.cache;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIDeviceAdapterFRU;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIFibreChannelPort;
import com.ibm.storage.ess.ni.application.resource.NIHostAdapterFRU;
import com.ibm.storage.ess.ni.application.resource.NIIOEnclosure;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.NINetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataType3380;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.option.config.NIESSStateFenced;
import com.ibm.storage.ess.ni.option.config.NIESSStateForcedQuiescing;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;
import com.ibm.storage.ess.ni.option.config.NIESSStateQuiescing;
import com.ibm.storage.ess.ni.option.config.NIESSStateQuiescingException;
import com.ibm.storage.ess.ni.option.config.NIESSStateResuming;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIFabricTopology;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyFCArbitratedLoop;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyFicon;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcp;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyScsiFcpFicon;
import com.ibm.storage.ess.ni.option.config.NIFabricTopologyUnknown;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * NCache class: API to volatile cache. 
 */
public class NCache implements EssProviderConstants {

    /**
     * Hash Table containing all the hierarchy
     * <p>
     * ClassName -> (Hashtable)
     *    <p>
     *    ESSId -> (Hashtable)
     *       <p>
     *       Key -> (Object[])
     */
    private static Hashtable classCache = new Hashtable();

    /**
     * Property list for each class. Indices are used to aggregate and map the 
     * property values in the class arrays by key.  
     * ClassName -> (String[])
     */
    private static Hashtable cachedClassProperties = new Hashtable();

    /**
     * Shared empty array used for array properties without values. 
     */
    private static String[] emptyStringArray = new String[0];

    /**
     * NIESS objects by ESS id. 
     */
    private static Hashtable niESSObjects = new Hashtable();

    /*
     * Property names of every cached class; the first one is the class key.
     */
    static {
        // Slot positions in these arrays are the contract with the save methods below, which write
        // rows by fixed index, and getPropertyCount sizes each row from the array length;
        // inserting or reordering a name shifts every later slot and must be matched in the
        // corresponding save method.
        cachedClassProperties.put("IBMTSESS_Volume",
            new String[] { "DeviceID", "OtherIdentifyingInfo", "DataOrganization", "BlockSize", "cap", "lss", "vs",
                "format", "ConfigState", "DataState", "OperationalStatus", "StatusDescriptions", "ElementName", "ss",
                "DataRedundancy" });
        cachedClassProperties.put("IBMTSESS_VolumeSpace",
            new String[] { "InstanceID", "PoolID", "redundancy", "TotalManagedSpace", "RemainingManagedSpace",
                "logicalCap", "logicalFree", "format", "basedon", "NumOfvols", "Status", "StorageType",
                "ReservedManagedSpace", "NumRanks", "ElementName", "RankID" });
        cachedClassProperties.put("IBMTSESS_StorageExtent",
            new String[] { "DeviceID", "Name", "NumberOfBlocks", "diskGrpStatus", "Redundancy", "ConsumableBlocks",
                "StorageType", "StoragePoolNumber", "ArrayIDs", "RankGroup", "Volumes", "DAPairs", "OperationalStatus",
                "ElementName", "NumOfDataDisks" });
        cachedClassProperties.put("IBMTSESS_SCSIProtocolController",
            new String[] { "DeviceID", "ElementName", "PortProfile", "PortGroup", "Volumes", "Ports", "VolumeGroup" });
        cachedClassProperties.put("IBMTSESS_StorageHardwareID", new String[] { "InstanceID", "ElementName" });
        // Six of the seven names are empty, so these rows have seven slots but only InstanceID is
        // reachable by name; getIndex with an empty name would return 1, the first empty entry.
        cachedClassProperties.put("IBMTSESS_Privilege", new String[] { "InstanceID", "", "", "", "", "", "" });
        cachedClassProperties.put("IBMTSESS_StorageSystem",
            new String[] { "Name", "EnabledState", "Model", "nvs", "ElementName", "Description", "Caption",
                "OtherIdentifyingInfo", "IdentifyingDescriptions", "cache" });
        cachedClassProperties.put("IBMTSESS_Product", new String[] { "IdentifyingNumber" });
        cachedClassProperties.put("IBMTSESS_FCPort",
            new String[] { "DeviceID", "ElementName", "Speed", "loc", "wwn", "topology", "EnabledState",
                "OtherEnabledState", "HostAdapter", "EnclosureNumber", "RIOLoop" });
        cachedClassProperties.put("IBMTSESS_PhysicalPackage",
            new String[] { "Tag", "Model", "OtherIdentifyingInfo", "location", "DDMCap", "DDMSpeed", "RankID",
                "DAPair", "DeviceAdapters", "EnclosureNumbers", "RIOLoops" });
        cachedClassProperties.put("IBMTSESS_V8Pack", new String[] { "Tag" });
        cachedClassProperties.put("IBMTSESS_DiskDrive",
            new String[] { "DeviceID", "ElementName", "CapabilityDescriptions", "MaxMediaSize", "physicalPackage",
                "RankID", "FirmwareLevel", "Manufacturer" });
        cachedClassProperties.put("IBMTSESS_PrimordialStoragePool",
            new String[] { "InstanceID", "TotalManagedSpace", "RemainingManagedSpace" });
        cachedClassProperties.put("IBMTSESS_Cluster", new String[] { "Name" });
    }

    /********************************************************************
     * Accessor functions 
     ********************************************************************/
    /**
     * Keeps a reference to  a NIESS object in order to be used as a way to pass
     * parameters in calls to methods that use a cached indices and can't be built
     * from method parameters. 
     */
    private static void setNIESS(NIESSID id, NIESS niess) {
        // Keyed by the id's string form, so a later call for an equal id replaces the earlier
        // NIESS.
        niESSObjects.put(id.toString(), niess);
    }

    /**
     * Returns the NIESS object kept for the given ESS id. 
     */
    public static NIESS getNIESS(NIESSID id) {
        // Returns null when saveStorageSystem has not run for an id with this string form.
        return (NIESS)niESSObjects.get(id.toString());
    }
    
    /**
     * Adds the information in the className-essId-keys array to the cache.
     * @param keys 1) ClassName (e.g. IBMTSESS_Volume)
     *             2) ESS ID (e.g. 25-56334)
     *             3) Class key value (e.g. cs4a20f000)
     * @param data run time data  
     * 
     * @throws Exception if keys is null, empty or longer than 3, or if data is 
     *                   not an Object[] for 3 keys or not a Hashtable otherwise.
     *                       
     */
    public static void set(String[] keys, Object data) throws Exception {
        set(keys, null, data, 0);
    }

    /**
     * Adds data to the cache by adding it in a tree like hierarchical 
     * structure.
     *  <p>
     *   <u>Example:</u> 
     *   <p>
     *     IBMTSESS_Volume-ESS0100-cs0a2000 holds a reference to object[] data<br>
     *     IBMTSESS_Volume-ESS0100-cs0a2002 holds a reference to object[] data<br>
     *     IBMTSESS_Volume-ESS0102-cs0a2000 holds a reference to object[] data<br>
     *     IBMTSESS_Volume-ESS0102-cs0a2002 holds a reference to object[] data<br>
     *     IBMTSESS_Volume-ESS0100-cs0a0000 holds a reference to object[] data<br>
     *     
     *     <br><br>
     *     Cache structure ------
     *     <p> 
     *     &nbsp;&nbsp;classCache(Hashtable) -->&nbsp;  ----IBMTSESS_Volume(Hashtable) -->
     *     <p>
     *     &nbsp;&nbsp;&nbsp;----ESS0100(Hashtable) -->&nbsp;  ----cs0a2000 --> (Object[] data)
     *     <p>
     *     &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   ----cs0a2002 --> (Object[] data)
     *     <p>
     *     &nbsp;&nbsp;&nbsp;----ESS0102(Hashtable) -->&nbsp;  ---- cs0a2000 --> (Object[] data)
     *     <p>
     *     &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   ----cs0a2002 --> (Object[] data)
     *     
     * @param keys 1) ClassName (e.g. IBMTSESS_Volume)
     *             2) ESS ID (e.g. 25-56334)
     *             3) Class key value (e.g. cs4a20f000)
     * @param table the hashtable to be modified
     * @param data the new data to be added 
     * @param index keys array index, when it reaches the last key the data is added to cache  
     * @throws Exception 
     */
    public static void set(String[] keys, Hashtable table, Object data, int index)
        throws Exception {

        // Depth is one to three keys: class name, ESS id, class key. The check repeats on each
        // recursive call.
        if (keys == null || keys.length == 0 || keys.length > 3) {
            throw new Exception("Invalid hash keys");
        }
        Hashtable ht = null;

        // The type of data is checked only on the outermost call, where table is null: a full
        // three-key path must store an Object[] row, while a one- or two-key path stores a whole
        // subtree and must be a Hashtable.
        if (table == null) {

            // Validate Input parameters and set correct Hashtable
            if (keys.length == 3) {
                if (!(data instanceof Object[]))
                    throw new Exception("Invalid param data (Object[])");
            }
            else {
                if (!(data instanceof Hashtable))
                    throw new Exception("Invalid param data (Hashtable)");
            }

            ht = classCache;
        }
        else
            ht = table;

        // While more than one key remains, descend one level, creating an empty Hashtable if it is
        // missing. Example: keys {IBMTSESS_Volume, E, 1a05} finds or creates the class table at
        // index 0 and the table for E at index 1, then stores the row under 1a05 at index 2.
        if (keys.length - index > 1) {
            Hashtable newTable = (Hashtable) ht.get(keys[index]);
            if (newTable == null) {
                newTable = new Hashtable();
                ht.put(keys[index], newTable);
            }
            index++;
            set(keys, newTable, data, index);
        }
        else {
            // The last key is written with put, so an existing row or subtree is replaced, not
            // merged; a two-key call therefore swaps the whole per-ESS table of a class.
            ht.put(keys[index], data);
        }

    }


    /**
     * Obtains data from the cache.<p>
     * 
     * @param keys 1) ClassName (e.g. IBMTSESS_Volume)
     *             2) ESS ID (e.g. 25-56334)
     *             3) Class key value (e.g. cs4a20f000)               
     * @return reference to the object cached using className-essId-classKey.
     * @throws Exception
     */
    public static Object get(String[] keys) throws Exception {
        return get(keys, null, 0);
    }

    /**
     * Gets object from cache.<p>
     * Example:
     * <p>
     * <u>keys</u><br> 
     * IBMTSESS_Volume<br>
     * ESS0100<br>
     * cs4a20f000<br>
     * <p>              
     * <p>
     * &nbsp;&nbsp;classCache(Hashtable) -->&nbsp;  ----IBMTSESS_Volume(Hashtable) -->
     * <p>
     * &nbsp;&nbsp;&nbsp;----25-56334(Hashtable) -->&nbsp;  ----cs4a20f000 --> (Object[] data)
     * <p>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   ----cs4a20f002 --> (Object[] data)
     * <p>
     * &nbsp;&nbsp;&nbsp;----ESS0103(Hashtable) -->&nbsp;  ---- cs4a20f000 --> (Object[] data)
     * 
     * @param keys 1) ClassName (e.g. IBMTSESS_Volume)
     *             2) ESS ID (e.g. 25-56334)
     *             3) Class key value (e.g. cs4a20f000)               
     * @param table the cache tree
     * @param index the current key array index (0 when calling from get(keys))    
     * @return the object stored under the last key, or null when a level 
     *         is missing
     * @throws Exception 
     */
    public static Object get(String[] keys, Hashtable table, int index)
        throws Exception {

        if (keys == null || keys.length == 0 || keys.length > 3)
            throw new Exception("Invalid hash keys");

        if (table == null)
            table = classCache;

        // Walks down the same levels as set; a missing intermediate level ends the walk with null
        // instead of an exception.
        if (keys.length - index > 1) {
            Hashtable hashTable = (Hashtable) table.get(keys[index]);
            if (hashTable == null)
                return null;
            index++;
            return get(keys, hashTable, index);

        }

        // Returns what is stored at the last key: a row for three keys, a per-ESS or per-class
        // Hashtable for fewer, or null when absent.
        return table.get(keys[index]);

    }
    
    /**
     * Gets the class primary key name.
     */
    public static String getKeyForClass(String className) {
	    // Unlike getPropertyNames, an uncached class gives null here rather than a CIMException.
	    String[] s = ((String[]) cachedClassProperties.get(className));
	    if (s == null)
	        return null;
	    else
	        return s[0];	    
    }

    /**
     * Removes entries from cache. 
     * @param keys
     * @return object whose entry was removed.
     * @throws Exception
     */
    public static Object remove(String[] keys) throws Exception {

        // A single key drops the whole class subtree. For longer paths the parent level is fetched
        // with get and the last key removed from it; that parent must exist, because get returns
        // null for a missing level and the result is dereferenced.
        if (keys.length == 1)
            return classCache.remove(keys[0]);
        else {

            // Copies all but the last key to form the parent path, e.g. {C, E, K} becomes {C, E}
            // and K is removed from that table.
            String[] sub = new String[keys.length - 1];
            System.arraycopy(keys, 0, sub, 0, keys.length - 1);
            return ((Hashtable) get(sub)).remove(keys[keys.length - 1]);
        }
    }

    /**
     * Clears the cache for the given section selected by the given esstId 
     */
    public static void clearCache(String essId) {

        // Verify if will clear the whole cache or the given essid cache.
        if (essId == null) {
            // Drops the reference to the whole tree; get and set read classCache directly, so
            // updateCache has to recreate the root before they are used again.
            classCache = null;
        }
        else {

            // call remove(new String[] {className, essId})
            if (classCache != null) {

                try {
                    // For every cached class, removes this ESS's subtree and leaves other ESS ids
                    // intact; an exception stops the loop for the remaining classes and is only
                    // logged.
                    for (Enumeration e = classCache.keys(); e.hasMoreElements();) {

                        String className = (String) e.nextElement();
                        remove(new String[] { className, essId });
                    }
                }
                catch (Exception ex) {
                    TransactionThread.log.exception(ex);
                }
            }
        }
    }

    /**
     * Updates a specific section of the Cash with the data received in 'table', 
     * where the data in the given section will be updated by this operation.
     * 
     * Used internally to update the cache with factory stored information.
     * @param essId
     * @param table
     */
    public static synchronized void updateCache(String essId, Hashtable table) {

        // A null essId is logged but not rejected; execution continues with it.
        if (essId == null) {
            TransactionThread.log.debugError("Cannot load cache for ESS id null", essId);
        }

        TransactionThread.log.debug("Add cache for ESS " + essId);

        // Recreates the root if clearCache(null) dropped it, so the set calls below have a tree to
        // write into.
        if (classCache == null) {
            classCache = new Hashtable();
        }

        // Copy stored table over existing cache.

        if (table == null)
            return;
        else {

            // The ESS is cleared first so classes absent from the incoming table keep no stale
            // rows for it.
            clearCache(essId);

            for (Enumeration e = table.keys(); e.hasMoreElements();) {

                String classKey = (String) e.nextElement();

                // Reads table[classKey][essId] from the incoming table, which has the same class,
                // ESS, key layout as the cache, and stores that whole per-ESS Hashtable under the
                // same path. A missing entry makes get return null, set rejects it as not a
                // Hashtable, and the error is logged so the other classes still load.
                try {
                    set(new String[] { classKey, essId },
                        get(new String[] { classKey, essId }, table, 0));
                }
                catch (Exception ex) {
                    TransactionThread.log.exception(ex);
                }
            }
        }
    }

    /**
     * Looks up for the return value of the given property name cached value.
     */
    public static Object lookupCacheProperty(String className, String essId, String key, String propertyName) {
        try {
            // The slot is resolved first, so an unknown property returns null without reading the
            // cache; an uncached class throws inside getIndex and ends in the catch below.
            int iIndex = getIndex(className, propertyName);
            if (-1 == iIndex)
                return null;
            Object object = get(new String[] {className, essId, key});
            if (null == object)
                return null;
            // Returns the raw slot value, which may itself be an array for multi-valued
            // properties.
            return ((Object[]) object)[iIndex];
        }
        catch (Throwable throwable) {
            // Any failure, such as a ClassCastException when the path does not hold a row, is
            // logged at debug level and turned into null.
            TransactionThread.log.debugMessage(throwable.getMessage(), throwable);
        }
        return null;
    }

    /**
     * Looks up for the return value of the given property name cached value.
     */
    public static Vector lookupCacheProperty(String className, String essId, String propertyName, boolean expandArrays) {
        try {
            int iIndex = getIndex(className, propertyName);
            if (-1 == iIndex)
                return null;
            Hashtable hashtable = (Hashtable) get(new String[] {className, essId});
            if (null == hashtable)
                return null;
            // The HashMap keys act as a set of distinct values; marker is only a placeholder
            // value.
            HashMap hashmap = new HashMap();
            Object marker = new Object();
            for (Iterator iterator = hashtable.values().iterator(); iterator.hasNext();) {
                Object row[] = (Object[]) iterator.next();
                // With expandArrays, the elements of an array-valued slot are added one by one;
                // without it the array object is one key, and since arrays compare by identity,
                // equal-content arrays from different rows stay separate.
                if (row[iIndex] != null && row[iIndex].getClass().isArray())
                    if (expandArrays) {
                        Object values[] = (Object[]) row[iIndex];
                        for (int k = 0; k < values.length; k++) {
                            hashmap.put(values[k], marker);
                        }

                    }
                    else {
                        hashmap.put(row[iIndex], marker);
                    }
                else {
                    // Scalar slots are added as they are, including null; HashMap accepts a null
                    // key, so a null can appear once in the result.
                    hashmap.put(row[iIndex], marker);
                }
            }

            Vector vector = new Vector();
            // Result order follows HashMap iteration, not row order.
            vector.addAll(hashmap.keySet());
            return vector;
        }
        catch (Exception exception) {
            TransactionThread.log.exception(exception);
        }
        return null;
    }

    /**
     * Looks up for the return value of the given property name cached value.
     */
    public static Vector lookupCacheProperty(String className, String essId, String rankIDs, String filterPropertyName, Vector vector) {
        try {
            // Here the argument named rankIDs is the name of the property whose values are
            // returned, and filterPropertyName names the slot tested against vector.
            int valueIdx = getIndex(className, rankIDs);
            if (-1 == valueIdx)
                return null;
            int filterIdx = getIndex(className, filterPropertyName);
            if (-1 == filterIdx)
                return null;
            Hashtable hashtable = (Hashtable) get(new String[] {className, essId});
            if (null == hashtable) {
                return null;
            }
            HashSet hashSet = new HashSet();
            for (Iterator iterator = hashtable.values().iterator(); iterator.hasNext();) {
                Object row[] = (Object[]) iterator.next();

                // Rows with a null value slot contribute nothing, whether or not they pass the
                // filter.
                if (row[valueIdx] == null) {
                    continue;
                }
                // A null vector disables filtering, so every non-null value is collected.
                if (vector == null) {
                    hashSet.add(row[valueIdx]);
                    continue;
                }
                if (row[filterIdx] == null)
                    continue;
                // An array-valued filter slot passes when any one of its elements is in vector;
                // the break stops scanning that row after the first hit.
                if (row[filterIdx] instanceof Object[]) {
                    Object values[] = (Object[]) row[filterIdx];
                    for (int k = 0; k < values.length; k++) {
                        if (vector.contains(values[k])) {
                            hashSet.add(row[valueIdx]);

                            break;
                        }
                    }

                }
                else if (vector.contains(row[filterIdx])) {
                    hashSet.add(row[valueIdx]);
                }
            }

            // Distinct values in HashSet order. Example: rows (value R1, filter [a, b]) and (R2,
            // c) with vector {b} give [R1].
            return new Vector(hashSet);
        }
        catch (Exception exception) {
            TransactionThread.log.exception(exception);
        }
        return null;
    }

    /**
     * Looks up for the return value of the given property name cached value.
     */
    public static Vector lookupCacheProperty(String className, String essId, Vector filters, String rankIDs) {
        Vector result = new Vector();
        try {
            // Rows are chosen by lookupCache with CIMProperty filters, then the named slot is
            // gathered. If lookupCache returns null because nothing is cached, the call on rows
            // throws and the catch below leaves result empty.
            Vector rows = lookupCache(className, essId, filters);
            int valueIdx = getIndex(className, rankIDs);
            for (int j = 0; j < rows.size(); j++) {
                Object row[] = (Object[]) rows.get(j);
                Object value = row[valueIdx];
                // Array values are flattened; each element is added at most once, in first-seen
                // order, since Vector.contains is checked before every add.
                if (value instanceof Object[]) {
                    Object values[] = (Object[]) value;
                    for (int k = 0; k < values.length; k++) {
                        Object item = values[k];
                        if (!result.contains(item))
                            result.add(item);
                    }

                }
                else if (!result.contains(value) && value != null)
                    result.add(value);
            }

        }
        catch (Exception exception) {
            // Errors are printed, not logged or rethrown, and whatever was gathered so far is
            // returned.
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the cache for one or more instances of the class className, on eSS essId 
     * using the given filters. 
     * 
     * @param className class name to look up in the cache
     * @param essId the string that uniquely identifies the ESS object
     * @param filters vector of CIMProperties
     * @return If the query is for one instance the returning vector will have one element 
     *         or will be empty. Otherwise the result is stored in the vector. Null when
     *         nothing is cached for the class and ESS.
     * @throws CIMException general error.
     */
    public static Vector lookupCache(String className, String essId, Vector filters)
        throws CIMException {

        TransactionThread.log.debugEntry("lookupCache className - essID - keys ", className
            + " - " + essId + " - " + filters);

        Enumeration enumeration;
        Object[] row;
        Object[] filterValues = null;
        int[] filterIdx = null;
        int keyPos = -1;
        Vector rtn = null;

        try {
            Hashtable hashTable = (Hashtable) get(new String[] { className, essId });
            // A missing or empty per-ESS table returns null, while filters that exclude every row
            // return an empty Vector.
            if (hashTable == null || !hashTable.elements().hasMoreElements()) {
                return null;
            }
            rtn = new Vector();
            // Without filters, every row of the class on this ESS is returned, in Hashtable order.
            if (filters == null || filters.size() == 0) {
                rtn.addAll(hashTable.values());
            }
            else {
                filterValues = new Object[filters.size()];
                filterIdx = new int[filters.size()];
                int noOfKeys = 0;
                // Find the index in the filter array and check if the key value is in the filter array
                // if not simple set the index in the filter array to -1 and also check which key is in the filter array
                for (int i = 0; i < filters.size(); i++) {
                    // Each filter is mapped to its slot; a property the class does not cache, or a
                    // filter whose value is null, gets index -1 and is ignored, so filters naming
                    // only unknown properties let every row through.
                    CIMProperty property = (CIMProperty) filters.elementAt(i);
                    filterIdx[i] = getIndex(className, property.getName());
                    filterValues[i] = filterIdx[i] != -1 ? property.getValue().getValue() : null;

                    if (filterValues[i] == null) {
                        filterIdx[i] = -1; // Reset the filter index ...
                    }
                    else {
                        ++noOfKeys;
                    }
                    // keyPos marks a filter on slot 0, the class key; since this follows the reset
                    // above, a key filter with a null value never sets it.
                    if (filterIdx[i] == 0) {
                        keyPos = i;
                    }
                }

                // Check if we have filter only on the key and the value is not Object[] or Vector 
                // and do a fast look up
                // If yes simply get the stored Object[] and add it to the result vector
                if (keyPos != -1 && noOfKeys == 1 && !(filterValues[keyPos] instanceof Object[])
                    && !(filterValues[keyPos] instanceof Vector)) {
                    // Fast path: when the key is the only effective filter and its value is a
                    // single object, the row is fetched by key instead of scanning. Example:
                    // {DeviceID=1a05} on the volume class reads get({class, essId, 1a05}) and
                    // returns zero or one row. The value is cast to String, so another type ends
                    // in the generic handler below.
                    Object[] fastAns = (Object[]) get(new String[] {
                        className, essId, (String) filterValues[keyPos] });
                    if (fastAns != null)
                        rtn.add(fastAns);
                    TransactionThread.log.debug("Look up cache for one instance of "
                        + className + " key=" + filterValues[keyPos]);
                    return rtn;
                }

                // Otherwise every row is scanned and kept only when all effective filters match.
                enumeration = hashTable.elements();

                while (enumeration.hasMoreElements()) {
                    boolean allValuesAreEqueals = true;
                    row = (Object[]) enumeration.nextElement();

                    for (int k = 0; k < filterIdx.length; k++) {

                        if (filterIdx[k] != -1) {
                            try {

                                // A null slot fails any effective filter, so rows lacking the
                                // property are excluded.
                                if (row[filterIdx[k]] != null) {
                                    // Four cases by shape: filter array against row array uses
                                    // match, filter array against a scalar needs the scalar among
                                    // the filter values, a scalar filter against a row array needs
                                    // the array to contain it, and two scalars must be equal.
                                    if (filterValues[k] instanceof Object[]) {
                                        if (row[filterIdx[k]] instanceof Object[]) {
                                            // For example, filter {a, b} matches row [b, a] but
                                            // not [a, b, c], because match also demands equal
                                            // lengths.
                                            if (!match((Object[]) filterValues[k], (Object[]) row[filterIdx[k]])) {
                                                allValuesAreEqueals = false;
                                                break;
                                            }
                                        }
                                        else if (row[filterIdx[k]] instanceof Object) {
                                            if (!contains((Object[]) filterValues[k], row[filterIdx[k]])) {
                                                allValuesAreEqueals = false;
                                                break;
                                            }
                                        }
                                    }
                                    else if (filterValues[k] instanceof Object) {
                                        if (row[filterIdx[k]] instanceof Object[]) {
                                            if (!contains((Object[]) row[filterIdx[k]], filterValues[k])) {
                                                allValuesAreEqueals = false;
                                                break;
                                            }
                                        }
                                        else if (row[filterIdx[k]] instanceof Object) {
                                            if (!filterValues[k].equals(row[filterIdx[k]])) {
                                                allValuesAreEqueals = false;
                                                break;
                                            }
                                        }
                                    }

                                }
                                else {
                                    allValuesAreEqueals = false;
                                    break;
                                }
                            }
                            catch (Exception e2) {
                                // The message carries the slot index, not the property name.
                                throw new CIMException("Exception while processing the "
                                    + filterIdx[k] + " property from cache, in class "
                                    + className, e2);
                            }
                        }
                        if (allValuesAreEqueals == false)
                            break;

                    }
                    if (allValuesAreEqueals)
                        rtn.add(row);
                }
            }
        }
        catch (CIMException ce) {
            // CIMExceptions pass through unchanged; any other failure, such as a
            // ClassCastException from an unexpected row shape, is wrapped in one.
            throw ce;
        }
        catch (Exception e) {
            throw new CIMException("Exception processing cached data", e);
        }

        TransactionThread.log.debug(rtn);
        return rtn;
    }

    /**
     * Checks if the array holds an element equal to value.
     */
    private static boolean contains(Object[] obj, Object value) {
        // Null elements never match, so a null value is never found.
        if (obj == null)
            return false;
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] != null && obj[i].equals(value))
                return true;
        }
        return false;
    }

    /**
     * Checks if both arrays have the same length and every element of obj is in row.
     */
    private static boolean match(Object[] obj, Object[] row) {
        // Both arrays must be non-null and the same length, and each element of obj must occur in
        // row; duplicates are not counted, so obj {a, a} matches row {a, b}.
        if (obj != null && row != null) {
            if (obj.length != row.length)
                return false;
            for (int i = 0; i < obj.length; i++) {
                if (!contains(row, obj[i]))
                    return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Gets the index of the property in the cached records of the class, -1 if not found.
     */
    public static int getIndex(String className, String value) throws CIMException {
        // Linear search in declaration order, so the first equal name wins; a null or uncached
        // class throws from getPropertyNames instead of returning -1.
        String[] propNames = getPropertyNames(className);
        for (int i = 0; i < propNames.length; i++) {
            if (propNames[i].equals(value))
                return i;
        }
        return (-1);
    }

    /**
     * Gets the cached property names of the class.
     */
    public static String[] getPropertyNames(String className) throws CIMException {

        if (className == null)
            throw new CIMException("Cannot get property names for className null");

        // The registered array itself is returned, so callers share that instance.
        String[] propNames = ((String[]) cachedClassProperties.get(className));

        if (propNames == null)
            throw new CIMException("Class " + className + " is not cached");

        return (propNames);
    }

    /**
     * Gets the number of cached properties of the class.
     */
    public static int getPropertyCount(String className) throws CIMException {

        // Every save method sizes its row with this, giving one slot per registered name.
        return NCache.getPropertyNames(className).length;
    }

    /**
     * Checks if the class is cached.
     */
    public static boolean isCached(String className) {
        // Tells only whether a property list is registered, not whether any rows are loaded.
        return cachedClassProperties.get(className) != null;
    }


    /********************************************************************
     * Create object data functions for all classes.
     * Given information is stored in the cache, where it will be used when 
     * populating the CIM object.
     ********************************************************************/

    public static Object[] saveStoragePool(NIExtentPool storagePool, String[] basedOn, String[] redundancyType, 
           BigInteger logicalCap, BigInteger logFree, BigInteger totalManagedSpace, BigInteger remainingManagedSpace, 
           BigInteger reservedManagedSpace, String[] rankIDs) throws CIMException {

        try {

            // The row is sized before the null check, so an unregistered class fails first; like
            // every save method, the row is returned for the caller to store and is not put into
            // the cache here.
            Object[] cacheRecord = new Object[getPropertyCount("IBMTSESS_VolumeSpace")];

            if (storagePool == null) {
                throw new Exception("Cannot save StoragePool, api object is null");
            }

            if (storagePool.getID() == null || storagePool.getExtentType() == null)
                throw new Exception("Inconsistent NI object NIExtentPool");

            // Slot 0 is the full pool id, e.g. pool 2 on system T.PS gives T.PS-vs2; slot 1 keeps
            // only vs2 as PoolID.
            cacheRecord[0] = getStoragePoolID((NIExtentPoolID) storagePool.getID());
            cacheRecord[1] = "vs" + ((NIExtentPoolID)storagePool.getID()).getExtentPoolNumber();
            cacheRecord[2] = redundancyType == null?emptyStringArray:redundancyType;
            cacheRecord[3] = new UnsignedInt64(totalManagedSpace);
            cacheRecord[4] = new UnsignedInt64(remainingManagedSpace);
            cacheRecord[5] = new UnsignedInt64(logicalCap);
            cacheRecord[6] = new UnsignedInt64(logFree);

            // The format is CKD for CKD extent pools and FB for any other extent type; slot 11
            // (StorageType) repeats it.
            if ((storagePool.getExtentType()) instanceof NIExtentTypeCKD)
                cacheRecord[7] = "CKD";
            else
                cacheRecord[7] = "FB";

            cacheRecord[8] = basedOn == null?emptyStringArray:basedOn;
            // A volume count of -1 is stored as 0.
            cacheRecord[9] = new UnsignedInt16(storagePool.getNumVolumes()==-1?0:storagePool.getNumVolumes());
            cacheRecord[10] = "Operational";
            cacheRecord[11] = cacheRecord[7];
            cacheRecord[12] = new UnsignedInt64(reservedManagedSpace);
            cacheRecord[13] = new UnsignedInt16(storagePool.getNumRanks());
            cacheRecord[14] = storagePool.getUserName();
            cacheRecord[15] = rankIDs == null? emptyStringArray:rankIDs;
            
            return cacheRecord;

        }
        catch (Exception ex) {
            throw new CIMException("Cannot save storage pool information in cache", ex);
        }
    }

    /**
     * 
     * @param volume
     * @param raidType
     * @return
     * @throws CIMException
     */
    public static Object[] saveVolume(NIVolume volume, String raidType) throws CIMException {

        try {
            // The data type decides block versus non-block handling for DataOrganization,
            // BlockSize and capacity.
            Object[] cacheRecord = new Object[getPropertyCount("IBMTSESS_Volume")];

            if (volume == null) {
                throw new Exception("Cannot save volume information, api object is null");
            }

            NIDataType dt = volume.getDataType();
            // Only the three block data types count as block; the casts to Object only widen the
            // reference for the instanceof tests.
            boolean isBlockType = ((Object) dt instanceof NIDataTypeBlock512
                || (Object) dt instanceof NIDataTypeBlock520Protected || (Object) dt instanceof NIDataTypeBlock520Unprotected);
            int sizeFactor = Utils.getBlockOrCylSize(dt);

            cacheRecord[0] = getVolumeID((NIVolumeID) volume.getID());
            NIESSID essID = (NIESSID) volume.getID().getESS();

            // OtherIdentifyingInfo is a one-element array of plant, sequence and volume id joined
            // with no separator, e.g. plant P, sequence S and id 1a05 give PS1a05.
            String[] ua =  new String[] {	
            	    essID.getManufacturePlant() + essID.getSequence() +
            	    cacheRecord[0] };
            			
            cacheRecord[1] = ua;
            // Block volumes get DataOrganization 2 and BlockSize equal to sizeFactor; others get 4
            // and BlockSize 1.
            cacheRecord[2] = (isBlockType) ?  new UnsignedInt16(2)
                : new UnsignedInt16(4);
            cacheRecord[3] = (isBlockType) ? new UnsignedInt64(String.valueOf(sizeFactor))
                : new UnsignedInt64("1");
            // Capacity times sizeFactor divided by 1024 cubed in floating point; e.g. a capacity
            // of 2097152 with a sizeFactor of 512 gives 1.0.
            cacheRecord[4] = new Float(volume.getCapacity() * sizeFactor / (1024d * 1024d * 1024d));
            // lss is the first two characters of the volume id, e.g. 1a from 1a05, which relies on
            // getVolumeID producing the LSS part first.
            cacheRecord[5] = ((String) cacheRecord[0]).substring(0, 2);
            cacheRecord[6] = "vs"+volume.getExtentPool().getExtentPoolNumber();

            String dtName = null;
            if ((Object) dt instanceof NIDataType3380)
                dtName = "3380";
            else
                if ((Object) dt instanceof NIDataType3390)
                    dtName = "3390";
                else
                    if ((Object) dt instanceof NIDataTypeBlock512)
                        dtName = "Block512";
                    else
                        if ((Object) dt instanceof NIDataTypeBlock520Protected)
                            dtName = "Block520Protected";
                        else
                            if ((Object) dt instanceof NIDataTypeBlock520Unprotected)
                                dtName = "Block520Unprotected";
            // Stays null when the data type is none of the five known kinds.
            cacheRecord[7] = dtName;

            int[] opStat = new int[1];
            String[] opStatDesc = new String[1];
            String enabledState = null;
            // Config states 1, 2, 5 and 6 set both the operational status and its description
            // here; 0 and unlisted states leave them for the check after the data state.
            int configState = volume.getConfigState();
            switch (configState) {
            	case 0:
            	    enabledState = "Normal";
            	    break;
            	case 1:
            	    enabledState = "Pending";
            	    opStatDesc[0] = "Starting";
            	    opStat[0] = 8;
            	    break;
            	case 2:
            	    enabledState = "Configuring";
            	    opStatDesc[0] = "Starting";
            	    opStat[0] = 8;
            	    break;
            	case 5:
            	    enabledState = "Deconfiguring";
            	    opStatDesc[0] = "Stopping";
            	    opStat[0] = 9;
            	    break;
            	case 6:
            	    enabledState = "Error";
            	    opStatDesc[0] = "Non-Recoverable Error";
            	    opStat[0] = 7;
            	    break;
            	default:
            	    enabledState = "";
            	    break;
            }
            cacheRecord[8] = enabledState;

            String dataState = null;
            int dataStateInt = volume.getDataState();
            switch (dataStateInt) {
            	case 0:
            	    dataState = "Normal";
            	    break;
            	case 1:
            	    dataState = "Pinned";
            	    break;
            	case 3:
            	    dataState = "Read Only";
            	    break;
            	case 4:
            	    dataState = "Inaccessible";
            	    break;
            	case 5:
            	    dataState = "Indeterminate Data Loss";
            	    break;
            	case 6:
            	    dataState = "Rank Failed";
            	    break;
            	case 7:
            	    dataState = "Rank Repairing";
            	    break;
            	case 8:
            	    dataState = "Rank Repaired";
            	    break;
            	case 9:
            	    dataState = "Global Inaccessible";
            	    break;
            	case 10:
            	    dataState = "Global Lost";
            	    break;
            	default:
            	    dataState = "";
            	    break;
            }
            cacheRecord[9] = dataState;
            // With no status set yet, the volume is OK only for config state 0 and data state
            // Normal (0) or Read Only (3); e.g. config 0 with data 1 (Pinned) gives
            // Non-Recoverable Error, as does any unlisted config state.
            if (opStatDesc[0] == null) {
                if ((configState == 0) &&
                    ((dataStateInt == 0) || (dataStateInt == 3))) {
                    opStatDesc[0] = "OK";
                    opStat[0] = 2; // OK
                }
                else {
                    opStatDesc[0] = "Non-Recoverable Error";
                    opStat[0] = 7;
                }
            }
            // OperationalStatus and its description are one-element arrays kept in parallel slots.
            cacheRecord[10] = opStat;
            cacheRecord[11] = opStatDesc;
            cacheRecord[12] = volume.getUserName();
            String ssid = "";
            // An SSID of -1 leaves ss as an empty string; otherwise it is formatted by
            // Utils.longToHexString with width argument 4.
            int tmpVal = ((NIVolumeID) volume.getID()).getLSS().getSSID();
            if (tmpVal != -1) {
                ssid = Utils.longToHexString(tmpVal, 4);
            }

            cacheRecord[13] = ssid;

            // DataRedundancy is 0 with no raid type, 2 for raid10 and 1 for any other string.
            if (raidType == null) {
                cacheRecord[14] = new UnsignedInt16(0);
            }
            else {
                cacheRecord[14] = "raid10".equals(raidType) ? new UnsignedInt16(2)
                    : new UnsignedInt16(1);
            }
            return cacheRecord;

        }
        catch (Exception ex) {
            throw new CIMException("Cannot save volume information in cache", ex);
        }
    }

    /**
     * @param rank
     * @param daPair
     * @param numDataDisks
     * @param blockSize
     * @param volIDs
     * @return the cache record of the storage extent
     * @throws CIMException
     */
    public static Object[] saveStorageExtent(NIRank rank, String[] daPair,
        int[] numDataDisks, long blockSize, String[] volIDs) throws CIMException {

        try {
            Object[] cacheRecord = new Object[getPropertyCount("IBMTSESS_StorageExtent")];

            if (rank == null) {
                throw new Exception("Cannot load StorageExtent, api object is null ");
            }

            // Extent type, id and array ids must all be present, or the rank is rejected before
            // any slot is filled.
            if (rank.getExtentType() == null || rank.getID() == null
                || rank.getArrayIDs() == null) {
                throw new Exception("Inconsistent NI object NIRank");
            }

            cacheRecord[0] = getStorageExtentID((NIRankID) rank.getID());
            // The name is Rank followed by the id, e.g. rank 3 gives id 3 and name Rank 3; slot 13
            // (ElementName) reuses it.
            cacheRecord[1] = "Rank " + cacheRecord[0];
            // NumberOfBlocks is the blockSize argument as passed; ConsumableBlocks below is fixed
            // at 0.
            cacheRecord[2] = new UnsignedInt64(String.valueOf(blockSize));

            String diskGroupStatus = null;
            int diskGroupStatInt = rank.getConfigurationState();
            int[] opStatus = new int[1];
            // Each known configuration state sets a status text and an OperationalStatus code; an
            // unknown state gives *** and leaves the code at 0.
            switch (diskGroupStatInt) {
            	case 0:
            	    diskGroupStatus = "Normal";
            	    opStatus[0] = 2; // OK
            	    break;
            	case 1:
            	    diskGroupStatus = "Configuring";
            	    opStatus[0] = 11;
            	    break;
            	case 2:
            	    diskGroupStatus = "Unassigned";
            	    opStatus[0] = 8005;
            	    break;
            	case 3:
            	    diskGroupStatus = "Reserved";
            	    opStatus[0] = 8010;
            	    break;
            	case 4:
            	    diskGroupStatus = "Depopulating";
            	    opStatus[0] = 11;
            	    break;
            	case 5:
            	    diskGroupStatus = "Deconfiguring";
            	    opStatus[0] = 9; // Stopping
            	    break;
            	case 6:
            	    diskGroupStatus = "Errors";
            	    opStatus[0] = 6; // Error
            	    break;
            	default:
            	    diskGroupStatus = "***";
            	    break;
            }
            cacheRecord[3] = diskGroupStatus;

            // Any RAID type other than the RAID 5 type is reported as raid10.
            if ((rank.getRAIDType()) instanceof NIRaidType5) {
                cacheRecord[4] = "raid5";

            }
            else {
                cacheRecord[4] = "raid10";
            }

            cacheRecord[5] = new UnsignedInt64("0");
            if ((rank.getExtentType()) instanceof NIExtentTypeCKD) {
                cacheRecord[6] = "CKD";
            }
            else {
                cacheRecord[6] = "FB"; //Otherwise assume Fixed Block
            }

            // StoragePoolNumber stays null when the rank has no extent pool; otherwise it is the
            // bare number, e.g. 2, not the vs-prefixed pool id.
            if (rank.getExtentPoolID() != null) {
                cacheRecord[7] = 
                    String.valueOf(rank.getExtentPoolID().getExtentPoolNumber());
            }

            // ArrayIDs holds the array numbers as decimal strings, one per id.
            NIArrayID[] arrayIDs = rank.getArrayIDs();
            String [] ids = new String[arrayIDs.length];
            for(int i=0; i<arrayIDs.length; i++){
                ids[i]=""+arrayIDs[i].getArrayNumber();
            }
            cacheRecord[8] = ids;
            cacheRecord[9] = "" + rank.getRankGroup();

            // Volumes, DAPairs and NumOfDataDisks store the caller's arrays directly.
            cacheRecord[10] = volIDs;
            cacheRecord[11] = daPair;
            cacheRecord[12] = opStatus;
            cacheRecord[13] = cacheRecord[1];
            cacheRecord[14] = numDataDisks;
            return cacheRecord;

        }
        catch (Exception ex) {
            throw new CIMException("Cannot save storage extent information in cache", ex);
        }
    }


    /**
     * @param nscsi
     * @param vg
     * @param listFCPort
     * @return the cache record of the SCSI protocol controller
     * @throws CIMException
     */
    public static Object[] saveSCSIProtocolController(NISCSIHostPort nscsi, NIVolumeGroup vg, List listFCPort)
        throws CIMException {

        String portsIDs[] = null;
        Object[] cacheRecord = null;

        try {

            if (nscsi == null) {
                throw new Exception("Cannot save SCSIProtocolController, api object is null");
            }

            // Slots 0 to 3 come from the host port; the helpers fill Volumes (4) and VolumeGroup
            // (6), and the port loop fills Ports (5).
            cacheRecord = new Object[getPropertyCount("IBMTSESS_SCSIProtocolController")];
            cacheRecord[0] = getSCSIProtocolControllerID(nscsi);
            cacheRecord[1] = nscsi.getUserHostName();
            cacheRecord[2] = nscsi.getPortProfile();
            cacheRecord[3] = new UnsignedInt32(nscsi.getPortGroup());
            // Leaves slot 4 null when vg is null; an empty or missing volume map gives the shared
            // empty array.
            saveSCSIProtocolController_setUpVolumes(vg, cacheRecord);

            //Setup ports
            NIPortMask pm = nscsi.getPortMask();

            // Ports are the entries of listFCPort that the port mask contains, turned into port
            // ids; with no mask or no contained ports, slot 5 stays null rather than an empty
            // array.
            if (pm != null) {
                List l = pm.getContainedPorts(listFCPort);
                if (l != null && !l.isEmpty()) {
                    portsIDs = new String[l.size()];
                    for (int i = 0; i < l.size(); i++) {
                        NIIOPort fcPort = (NIIOPort) l.get(i);

                        // A null entry in the contained list aborts the whole row.
                        if (fcPort == null)
                            throw new Exception(
                                "Internal returned null - one object in the FCPort list is null "
                                + listFCPort);
                        else
                            portsIDs[i] = getFCPortID((NIIOPortID) (Object) fcPort.getID());
                    }
                }
            }

            cacheRecord[5] = portsIDs;

            saveSCSIProtocolController_setUpVolumeGroup(nscsi, cacheRecord);
        }
        catch (Exception ex) {
            throw new CIMException(
                "Cannot save SCSIProtocolController information in cache", ex);
        }

        return cacheRecord;
    }

    /**
     * @param vg
     * @param cacheRecord
     */
    public static void saveSCSIProtocolController_setUpVolumes(NIVolumeGroup vg, Object[] cacheRecord)
        throws Exception {

        if (vg != null) {
            // NI returns null when there are no volumes assigned to this host,
            // so it returns empty String for SC Assoc classes when there 
            // are no volumes assigned.
            NIVolumeMap vm = vg.getVolumeMap();
            if (vm != null && vm.size() > 0) {
                NIVolumeID ids[] = vm.toArray();

                String[] volIDs = new String[ids.length];
                // Null ids in the map's array leave null entries at the same positions in Volumes.
                for (int i = 0; i < ids.length; i++)
                    if (ids[i] != null) {
                        volIDs[i] = getVolumeID(ids[i]);
                    }
                cacheRecord[4] = volIDs;
            }
            else
                cacheRecord[4] = emptyStringArray;
        }
    }

    /**
     * @param nscsi
     * @param cacheRecord
     */
    public static void saveSCSIProtocolController_setUpVolumeGroup(NISCSIHostPort nscsi, Object[] cacheRecord) {

        // A negative volume group number, like a missing group, stores null in slot 6.
        if (nscsi.getVolumeGroup() != null) {
            if (nscsi.getVolumeGroup().getVolumeGroupNumber() >= 0)
                cacheRecord[6] = new UnsignedInt32(
                    nscsi.getVolumeGroup().getVolumeGroupNumber());
            else //null volume group when not set
                cacheRecord[6] = null;
        }
        else
            cacheRecord[6] = null;
    }


    /**
     * @param niess
     * @param machineSignature
     * @param listNetworkPort
     * @param hmcIPv4_1
     * @param hmcIPv4_2
     * @return the cache record of the storage system
     * @throws CIMException
     */
    public static Object[] saveStorageSystem(NIESS niess,
                                             String machineSignature, List listNetworkPort, String hmcIPv4_1, String hmcIPv4_2)
        throws CIMException {

        Object[] cacheRecord = null;
        try {
 
            String smcIP = hmcIPv4_1;
            String smcIP2 = hmcIPv4_2;
            if (niess == null) { 
                throw new Exception("Cannot save StorageSystem, api object is null");    
             }
            NIESSID essID = (NIESSID) (Object) niess.getID();
            NIESSState niESSState = niess.getState();

            if (essID == null) { 
               throw new Exception("Cannot save StorageSystem, Inconsistent api object");
            }
            // The NIESS is registered for getNIESS before the row is built, so it stays registered
            // even if a later step throws.
            setNIESS(essID, niess);
            // Type 1750 selects the six-entry identifying-info layout and its model text; any
            // other type uses the four-entry layout.
            boolean cdaVersion = "1750".equals(essID.getType()); 
            cacheRecord = new Object[getPropertyCount("IBMTSESS_StorageSystem")];
            cacheRecord[0] = getStorageSystemID(essID);
             
            // Enabled state  
            int opSt = 0;

            // Maps the ESS state class to the EnabledState code; any state not listed, including
            // null, gives 1.
            if ( ((Object) niESSState) instanceof NIESSStateOnline) opSt = 2;
            else if ( ((Object) niESSState) instanceof NIESSStateFenced) opSt = 6;
            else if ( ((Object) niESSState) instanceof NIESSStateForcedQuiescing) opSt = 3;
            else if ( ((Object) niESSState) instanceof NIESSStateQuiescing) opSt = 4;
            else if ( ((Object) niESSState) instanceof NIESSStateQuiescingException) opSt = 3;
            else if ( ((Object) niESSState) instanceof  NIESSStateResuming) opSt = 10;
            else opSt = 1;

            cacheRecord[1] = new UnsignedInt16(opSt); 
            cacheRecord[2] = niess.getModel();  
            // nvs (slot 3) and cache (slot 9) are stored as empty strings.
            cacheRecord[3] = "";
            String model;
            if(cdaVersion)
            	model = "DS6000";
            else
            	model = "DS8000";

            cacheRecord[4] = "IBM TotalStorage "+model;
            // Description is the element name, a space and the system id from slot 0.
            cacheRecord[5] = cacheRecord[4] +" "+ cacheRecord[0];
            cacheRecord[6] = "IBM TotalStorage "+model;

            String ipArray[] = null;
            String ipKeyArray[] = null;
            int index = 0;
            // The two arrays are parallel: ipKeyArray[i] names the value in ipArray[i], and index
            // advances after each pair is written.
            if (cdaVersion ) 
            {
                ipArray = new String[6];
                ipKeyArray = new String[6];
            }
            else 
            {
                ipArray = new String[4];
                ipKeyArray = new String[4];
            }
            String ipCIMARROut = null;
            String ipKeyArrayOut = null;
            String ipCIMADNSOut = null; 
            String dnsKeyOut = null;
            if (cdaVersion) 
            {
                if (listNetworkPort != null) 
                {
                    // Only the first two network ports are used; their addresses, DNS names and
                    // key names are joined with semicolons, e.g. two ports give a;b with keys
                    // IPAddressV4Cluster;IPAddressV4ClusterA. With no ports, indices 0 and 1 hold
                    // null.
                    for (int i = 0; i < listNetworkPort.size(); i++) 
                    {
                        NINetworkPort np = (NINetworkPort) listNetworkPort.get(i);
                        String ipCIMA = (np.getIPAddress()).getHostAddress();
                        String ipCIMADNS = (np.getIPAddress()).getHostName();
                        if(i==0)
                        {
                        	ipCIMARROut = ipCIMA;
                        	ipKeyArrayOut = "IPAddressV4Cluster";
                        	ipCIMADNSOut = ipCIMADNS;
                        	dnsKeyOut = "DNSName";
                        }
                        else if(i==1)
                        {
                        	ipCIMARROut = ipCIMARROut + ";" + ipCIMA;
                        	ipKeyArrayOut = ipKeyArrayOut  + ";" + "IPAddressV4ClusterA";
                        	ipCIMADNSOut = ipCIMADNSOut + ";" + ipCIMADNS;
                        	dnsKeyOut = dnsKeyOut + ";" + "DNSNameA";
                        	break; //Will only support 2 entries.
                        }
                    }
                }
                ipArray[index] = ipCIMARROut;
                ipKeyArray[index++] = ipKeyArrayOut;
                ipArray[index] = ipCIMADNSOut;
                ipKeyArray[index++] = dnsKeyOut;
                // A second console address is appended after a semicolon along with its key name;
                // otherwise only the first is stored, even if null.
                if(smcIP2 != null)
                {
	                ipArray[index] = smcIP + ";" + smcIP2;
	                ipKeyArray[index++] = "IPAddressV4SMC;IPAddressV4SMCA"; 
                }
                else
                {
	                ipArray[index] = smcIP;
	                ipKeyArray[index++] = "IPAddressV4SMC"; 
                }
            }
            else
            {
                // Other types store only the console address or addresses, at index 0.
                if(smcIP2 != null)
                {
	                ipArray[index] = smcIP + ";" + smcIP2;
	                ipKeyArray[index++] = "IPAddressV4HMC;IPAddressV4HMCA";
                }
                else
                {
	                ipArray[index] = smcIP;
	                ipKeyArray[index++] = "IPAddressV4HMC";
                }
            }
            // The last three entries follow: indices 3 to 5 for type 1750, 1 to 3 otherwise, so
            // both arrays end exactly full; the final write does not advance index.
            ipArray[index] = getMTMS(niess);
            ipKeyArray[index++] = "MTMS";
            ipArray[index] = machineSignature;
            ipKeyArray[index++] = "Machine signature";
            // WWNN is formatted by Utils.longToHexString with width argument 16.
            ipArray[index] = Utils.longToHexString(essID.getWWNN(),16);
            ipKeyArray[index] = "WWNN";

            cacheRecord[7] = ipArray;
            cacheRecord[8] = ipKeyArray;
            cacheRecord[9] = "";
        }
        catch (Exception e) {
            throw new CIMException("Cannot save StorageSystem information in cache", e);
        }
        return cacheRecord;
    }

    /**
     * @param essId
     * @param clusterName
     * @return the cache record of the cluster
     */
    public static Object[] saveCluster(NIESSID essId, String clusterName)
        throws CIMException {

        Object[] cacheRecord = null;

        try {
            if (essId == null) {
                throw new Exception("Cannot save StorageSystem, api object is null");
            }
            cacheRecord = new Object[getPropertyCount("IBMTSESS_Cluster")];
            // The cluster id is the system id, a hyphen and the cluster name, e.g. T.PS-c1; the
            // class has a single slot.
            cacheRecord[0] = getClusterID(essId, clusterName);

        }
        catch (Exception e) {
            throw new CIMException("Cannot save cluster information in cache", e);
        }
        return cacheRecord;
    }


    /**
     * @param nif
     * @param listHAFRU
     * @param listIOEnclosure
     * @return the cache record of the FC port
     * @throws CIMException
     */
    public static Object[] saveFCPort(NIFibreChannelPort nif, List listHAFRU, List listIOEnclosure)
        throws CIMException {

        Object[] cacheRecord = null;

        try {
            cacheRecord = new Object[getPropertyCount("IBMTSESS_FCPort")];

            if (nif == null) {
                throw new Exception("Cannot save FCPort, serverType or api object null");
            }

            if (nif.getID() == null)
                throw new Exception("NI inconsistent, ID object null in NIIOPort");

            // id is the port's interface identifier from getFCPortID, and ElementName prefixes it
            // with Port.
            String id = getFCPortID((NIIOPortID) (Object) nif.getID());

            cacheRecord[0] = id;
            cacheRecord[1] = "Port" + id;
            // Speed is stored only for a positive port speed, multiplied by 10^9 in long
            // arithmetic, e.g. 2 becomes 2000000000; otherwise the slot stays null.
            if (nif.getPortSpeed() > 0) {
                cacheRecord[2] = new UnsignedInt64(String.valueOf(nif.getPortSpeed()
                    * 1000L * 1000L * 1000L));
            }
            cacheRecord[3] = nif.getLocation();
            cacheRecord[4] = Utils.longToHexString(nif.getWWPN(),16);

            NIFabricTopology topology = nif.getTopology();

            String top = null;
            // An unmatched or null topology leaves the topology slot null.
            if (topology instanceof NIFabricTopologyScsiFcp) {
                top = "SCSIFcp";
            }
            else
                if ((Object) topology instanceof NIFabricTopologyFCArbitratedLoop) {
                    top = "FCAL";
                }
                else
                    if ((Object) topology instanceof NIFabricTopologyUnknown) {
                        top = "Unknown";
                    }
                    else
                        if ((Object) topology instanceof NIFabricTopologyFicon) {
                            top = "FICON";
                        }
                        else
                            if ((Object) topology instanceof NIFabricTopologyScsiFcpFicon) { 
                                top = "SCSIFcpFicon";
                            }

            cacheRecord[5] = top;

            UnsignedInt16 opState = null;
            String dStatus = null; 
            // States 0 to 5 map to EnabledState codes, and 4 and 5 also set OtherEnabledState
            // text; any other state leaves both slots null.
            switch (nif.getState()) {
                case 0:
                    opState = new UnsignedInt16(2);
                    break;
                case 1:
                    opState = new UnsignedInt16(6);
                    break;
                case 2:
                    opState = new UnsignedInt16(10);
                    break;
                case 3:
                    opState = new UnsignedInt16(4);
                    break;
                case 4:
                    opState = new UnsignedInt16(1);
                    dStatus = "Configured and Broken";
                    break;
                case 5:
                    opState = new UnsignedInt16(1);
                    dStatus = "Not configured";
                    break;
            }
            cacheRecord[6] = opState;
            cacheRecord[7] = dStatus;


            // With a host adapter list, the adapter is the first FRU whose location is a prefix of
            // the port location; when none matches, the whole port row fails.
            if (listHAFRU != null) {
                NIHostAdapterFRU ha = findHostAdapterFRU(listHAFRU, nif.getLocation());

                if (ha == null) {
                    throw new Exception(
                        "Inconsistent NI data, NIHostAdapterFRU cannot be mapped to FCPort");
                }

                cacheRecord[8] = ha.getLocation();//Host Adapter Location

                // For non-1750 systems the enclosure is found from the adapter's first interface
                // id; a matching enclosure must be in listIOEnclosure, otherwise the dereference
                // throws and the catch wraps it. The RIO loop is the enclosure's first interface
                // id.
                if (is2107Type(ha)) {
                    NIIOEnclosure ioe = findIOEnclosure(listIOEnclosure,
                        ha.getInterfaceID());
                    cacheRecord[9] = ioe.getEnclosureNumber() + "";
                    cacheRecord[10] = ioe.getInterfaceIDs()[0] + "";
                }
            }

        }
        catch (Exception e) {
            throw new CIMException("Cannot save FCPort information in cache", e);
        }
        return cacheRecord;
    }

    /**
     * @param as
     * @param array
     * @param listDAFRU
     * @param listIOEnclosure
     * @return the cache record of the physical package
     * @throws CIMException
     */
    public static Object[] savePhysicalPackage(NIArraySite as, NIArray array, List listDAFRU,
        List listIOEnclosure) throws CIMException {

        Object[] cacheRecord = null;

        try {

            if (as == null) {
                throw new Exception("Cannot save Physical Package, api object is null");
            }

            if (as.getID() == null || ((NIArraySiteID) (Object) as.getID()).getESS() == null)
                throw new Exception("Inconsistent NI object NIArraySite");

            NIArraySiteID as_id = (NIArraySiteID) (Object) as.getID();

            cacheRecord = new Object[getPropertyCount("IBMTSESS_PhysicalPackage")];
            cacheRecord[0] = getPhysicalPackageID(as_id);

            String tag = ""; // Default
            // The text is undefined without an array, raid5 for a RAID 5 array and raid10 for any
            // other RAID type; it goes to slot 2.
            if (array == null) {
                tag = "undefined";
            }
            else {
                tag = (array.getRaidType() instanceof NIRaidType5) ? "raid5" : "raid10";
            }

            cacheRecord[2] = tag;
            // location names the adapter pair and array site, e.g. pair 1 and site 4 give Adapter
            // Pair 1, Port (loop), Disk Group 4.
            cacheRecord[3] = "Adapter Pair " + as.getDeviceAdapterPair()
                + ", Port (loop), Disk Group " + as_id.getArraySiteNumber();
            // Disk capacity is divided by 1000 in integer arithmetic before becoming a Float, so
            // 146800 gives 146.0.
            cacheRecord[4] = new Float(as.getDiskCapacity() / 1000L);
            cacheRecord[5] = String.valueOf(as.getDiskRPM());

            // RankID is set only when an array is given.
            if (array != null) {
                cacheRecord[6] = getStorageExtentID(array.getRankID());
            }
            cacheRecord[7] = "" + as.getDeviceAdapterPair();

            // Enclosure numbers and RIO loops are filled only for non-1750 systems.
            boolean ds8k = is2107Type(as);

            // assign the DA location and, for DS8000, also the enclosure number and RIO loop.
            if (listDAFRU != null) {
                // Every device adapter FRU of the site's pair is used, and with a list given,
                // finding none fails the row; without a list, slots 8 to 10 stay null.
                NIDeviceAdapterFRU[] da = findDeviceAdapterFRUs(listDAFRU,
                    as.getDeviceAdapterPair());

                if (da == null || da.length == 0) {
                    throw new Exception(
                        "Inconsistent NI data, NIDeviceAdapterFRUs cannot be mapped to Physical Package");
                }
                else {
                    String[] loc = new String[da.length];
                    String[] enc = new String[da.length];
                    String[] riol = new String[da.length];
                    for (int k = 0; k < da.length; k++) {

                        loc[k] = da[k].getLocation();
                        if (ds8k) {
                            NIIOEnclosure ioe = findIOEnclosure(listIOEnclosure,
                                da[k].getInterfaceID());

                            // Unlike saveFCPort, a missing enclosure is accepted here and leaves
                            // that adapter's entries null.
                            if (ioe != null) {
                                enc[k] = ioe.getEnclosureNumber() + "";
                                riol[k] = ioe.getInterfaceIDs()[0] + "";
                            }
                        }
                    }

                    cacheRecord[8] = loc;
                    if (ds8k) {
                        cacheRecord[9] = enc;
                        cacheRecord[10] = riol;
                    }
                }
            }
        }
        catch (Exception e) {
            throw new CIMException("Cannot save PhysicalPackage information in cache", e);
        }
        return cacheRecord;
    }



    /**
     * @param as
     * @param serialID
     * @param array
     * @param storageDeviceFRU
     * @return the cache record of the disk drive
     * @throws CIMException
     */
    public static Object[] saveDiskDrive(NIArraySite as, int serialID, NIArray array,
        NIStorageDeviceFRU storageDeviceFRU) throws CIMException {

        Object[] cacheRecord = null;

        try {
            cacheRecord = new Object[getPropertyCount("IBMTSESS_DiskDrive")];

            if (as == null) {
                throw new Exception("Cannot save Disk Drive, api object is null");
            }

            // ad is the array site number; it names the drive and fills physicalPackage (slot 4).
            int ad = ((NIArraySiteID) (Object) as.getID()).getArraySiteNumber();
            // DeviceID is the disk serial number at position serialID; an out-of-range index or a
            // missing serial list throws.
            cacheRecord[0] = getDiskDriveID(as, serialID);
            cacheRecord[1] = "Disk Drive on " + ad;
            // The capability text divides capacity by 1000 in integer arithmetic while
            // MaxMediaSize multiplies by 1000, e.g. 146800 gives 146 GB Disk Drive and 146800000.
            cacheRecord[2] = new String[] { (as.getDiskCapacity() / 1000L)
                + " GB Disk Drive" };
            cacheRecord[3] = new UnsignedInt64(String.valueOf(as.getDiskCapacity()
                * 1000L));
            cacheRecord[4] = "" + ad;
            if (array != null) {
                cacheRecord[5] = getStorageExtentID(array.getRankID());
            }

            // RankID becomes the empty string when there is no array or the rank number is
            // negative, so it is never null.
            if (cacheRecord[5] == null)
                cacheRecord[5] = "";

            // storageDeviceFRU is dereferenced without a check, so it must be non-null; a failure
            // is wrapped like the others.
            cacheRecord[6] = storageDeviceFRU.getFirmwareLevel();
            cacheRecord[7] = storageDeviceFRU.getManufacturer();

        }
        catch (Exception e) {
            throw new CIMException("Cannot save PhysicalPackage information in cache", e);
        }
        return cacheRecord;
    }

    /**
     * Saves primordial information in cache.
     *  
     * @param essID
     * @param totalMGB
     * @param availMGB
     * @return the cache record of the primordial storage pool
     * @throws CIMException
     */
    public static Object[] savePrimordialStoragePool(String essID, long totalMGB,
        long availMGB) throws CIMException {

        Object[] cacheRecord = null;

        try {
            cacheRecord = new Object[getPropertyCount("IBMTSESS_PrimordialStoragePool")];

            // Negative sizes are rejected and zero is accepted; values are stored as UnsignedInt64
            // through their decimal strings.
            if (totalMGB < 0 || availMGB < 0) { 
                throw new Exception("Cannot save PrimordialStoragePool, Negative values for TotalStorageGB or AvailableStorageGB");    
            }

            if (essID == null) { 
                throw new Exception("Cannot save PrimordialStoragePool, ESS id is null");   
            }
            cacheRecord[0] = essID; 
            cacheRecord[1] = new UnsignedInt64( Long.toString(totalMGB));
            cacheRecord[2] = new UnsignedInt64( Long.toString(availMGB));
        }
        catch (Exception e) {
            throw new CIMException("Cannot save PrimordialStoragePool in cache", e);
        }
        return cacheRecord; 
    }

    /********************************************************************
     * Classes IDs 
     ********************************************************************/

    /**
     * @param niEssId
     * @return
     */
    public static String getStorageSystemID(NIESSID niEssId) {

        if (niEssId != null) {
            // The format is "<type>.<plant><sequence>", and the other ids are built on it. A plant
            // of "Unknown" (a 2105) is left out, as the NIESSIDs parsed from "<type>.<sequence>" take it.
            String plant = niEssId.getManufacturePlant();
            // For example, type T, plant P and sequence S give T.PS; with plant Unknown the id is
            // T.S.
            String essID = niEssId.getType() + "." + ("Unknown".equals(plant) ? "" : plant)
                + niEssId.getSequence();

            return essID;
        }
        return null;
    }

    /**
     * @param essID
     * @param clusterName
     * @return
     */
    public static String getClusterID(NIESSID essID, String clusterName) {

        if (essID != null) {
            // A null essID gives null; the cluster name is appended as given.
            return getStorageSystemID(essID) + "-" + clusterName;

        }
        return null;
    }

    /**
     * @param extentPoolID
     * @return
     */
    public static String getStoragePoolID(NIExtentPoolID extentPoolID) throws Exception {

        String id = null;
        // A null id or a negative pool number gives null; an id without an ESS throws.
        if (extentPoolID != null && extentPoolID.getExtentPoolNumber() >= 0) {
            NIESSID essID = (NIESSID) extentPoolID.getESS();
            if (essID == null) {
                throw new Exception(
                    "NI inconsistent data, NIESSID null in NIExtentPoolID object");
            }
            return getStorageSystemID(essID) + "-" + "vs" + extentPoolID.getExtentPoolNumber();
        }
        return id; 
    }

    /**
     * @param volID
     * @return
     */
    public static String getVolumeID(NIVolumeID volID) throws Exception {

        String id = null;
        if (volID != null) {
            NILSSID lSSID = (NILSSID) volID.getLSS();
            if (lSSID == null) {    
              throw new Exception("NI inconsistent data, NILSSID null in NIVolumeID object");
            }

            // LSS and volume numbers in lowercase hex, each padded to at least two digits, e.g.
            // LSS 26 and volume 5 give 1a05; numbers above 255 give longer parts with no
            // separator.
            String tmpL = Integer.toHexString(lSSID.getLSSNumber());
            String tmpV = Integer.toHexString(volID.getVolNumber());

            if (tmpL.length() < 2)
                tmpL = "0" + tmpL;
            if (tmpV.length() < 2)
                tmpV = "0" + tmpV;
            id = tmpL + tmpV;
        }
        return id; 
    }

    /**
     * @param rankID
     * @return
     */
    public static String getStorageExtentID(NIRankID rankID) {
        // Rank number as a decimal string, e.g. 3 gives 3; a null id or negative number gives
        // null.
        return rankID != null && rankID.getRankNumber() >= 0 ? "" + rankID.getRankNumber() : null;

    }

    /**
     * @param portID
     * @return
     */
    public static String getFCPortID(NIIOPortID portID) {
        // The port's interface identifier via Utils.longToHexString with width argument 4; a null
        // id gives null.
        return portID == null ? null : Utils.longToHexString(portID.getInterfaceIdentifier(),
            4);
    }

    /**
     * @param as_id
     * @return
     */
    public static String getPhysicalPackageID(NIArraySiteID as_id) throws Exception {

        if (as_id != null) {
            NIESSID essID = (NIESSID) as_id.getESS();
            if (essID == null) {
                throw new Exception("NI inconsistent data, NIESSID null in NIArrayID object");
            }
            String id = getStorageSystemID(essID);
            // System id, a hyphen and the array site number, e.g. T.PS-4.
            return id + "-" + as_id.getArraySiteNumber();
        }
        return null;
    }

    /**
     * 
     * @param as
     * @param serialID
     * @return
     */
    public static String getDiskDriveID(NIArraySite as, int serialID) throws Exception {

        if (as != null) {
            String[] sn = as.getDiskSerialNumbers();

            if (sn != null) {
                // serialID must lie between 0 and length - 1; a null array site gives null without
                // checking serialID.
                if (serialID >= 0 && serialID < sn.length) {
                    return sn[serialID];
                }
                else {
                    throw new Exception("Invalid Index number for disk serial number");
                }
            }
            else {
                throw new Exception(
                    "NI inconsistent data, NIArraySite.getDiskSerialNumbers returned null");
            }
        }
        return null;
    }

    /**
     * 
     * @param nscsi
     * @return
     */
    public static String getSCSIProtocolControllerID(NISCSIHostPort nscsi) {

        // The host port's WWPN via Utils.longToHexString with width argument 16; this is also the
        // protocol controller row key.
        return nscsi == null ? null : Utils.longToHexString(nscsi.getWWPN(), 16);
    }

    /**
     * Gets ManufacturerData string. Used to set the otherIdentifyingsInfo for the storage system.
     * @param niess
     * @return
     */
    private static String getMTMS(NIESS niess) 
    {
        // Joins manufacturer, type and model with dots and then plant and sequence with no
        // separator, e.g. M.T.X.PS; the model comes from the NIESS and the rest from its storage
        // facility id.
        StringBuffer mdatval = new StringBuffer();  
        NIStorageFacilityID facilityId = ((NIESSID) (Object) niess.getID()).getStorageFacility();
        mdatval.append(facilityId.getManufacturer());
        mdatval.append('.');
        mdatval.append(facilityId.getType());
        mdatval.append('.');
        mdatval.append(niess.getModel());
        mdatval.append('.');
        mdatval.append(facilityId.getManufacturePlant());  
        mdatval.append(facilityId.getSequence());
        return mdatval.toString();
    }

    /********************************************************************
     * Util functions
     ********************************************************************/
    /**
     * 
     * @param list
     * @param location
     * @return
     */
    public static NIHostAdapterFRU findHostAdapterFRU(List list, String location) {

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            NIHostAdapterFRU haFRU = (NIHostAdapterFRU) iter.next();
            // Returns the first FRU whose location is a prefix of the given location, so list
            // order decides between nested prefixes; e.g. location A-B-C matches an FRU at A-B.
            // Null entries are skipped.
            if (haFRU != null && location.startsWith(haFRU.getLocation()))
              return haFRU;
        }
        return null;
    }

    /**
     * @param list
     * @param deviceAdapterPair
     * @return
     */
    public static NIDeviceAdapterFRU[] findDeviceAdapterFRUs(List list, int deviceAdapterPair) {

        Vector vector = new Vector();
        boolean flag = false;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            NIDeviceAdapterFRU daFRU = (NIDeviceAdapterFRU) iterator.next();
            if (daFRU != null && deviceAdapterPair == daFRU.getDeviceAdapterPairID()) {
                vector.add(daFRU);
                flag = true;
            }
        }

        // Returns null rather than an empty array when no FRU has the pair id; callers test for
        // both.
        return flag ? (NIDeviceAdapterFRU[]) vector.toArray(new NIDeviceAdapterFRU[0]) : null;
    }

    /**
     * @param list
     * @param iIdNumber
     * @return
     */
    public static NIIOEnclosure findIOEnclosure(List list, int[] iIdNumber) {

        for (Iterator iter = list.iterator(); iter.hasNext();) {
            NIIOEnclosure ioEnclosure = (NIIOEnclosure) iter.next();
            // Only the first interface id is used: bits 8 to 13 are masked and shifted down by
            // dividing by 256, e.g. 0x0205 gives 2, and compared with each enclosure number; the
            // first match is returned, or null if none.
            if (ioEnclosure == null || (iIdNumber[0] & 0x3F00) / 256 != ioEnclosure.getEnclosureNumber())
              continue;
            return ioEnclosure;
        }
        return null;
    }

    /**
     * Checks if the given resource belongs to a storage system whose type is not 1750.
     * @param niResource
     * @return
     */
    private static boolean is2107Type(NIResource niResource) {
        // True for any type other than 1750; the resource's id, its ESS and the type must all be
        // non-null.
        return niResource.getID().getESS().getType().equals("1750") ? false : true;
    }

}
