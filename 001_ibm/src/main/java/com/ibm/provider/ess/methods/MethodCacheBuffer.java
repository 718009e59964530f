package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.http.TransactionThread;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.cache.NCacheUtils;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is created in order to minimize the number of requests to ESS during method calls which will update multiple objects at once. These update/delete requests will be buffered until they can be
 * processed at once in this class.
 */
public class MethodCacheBuffer extends MethodLoadCommon implements EssProviderConstants {
	
	/**Contains table of interface names associated with the list of {@link NIResourceID}s of objects ready to be updated. */
	private Hashtable updateTable;
	/**Contains table of interface names associated with the list of {@link NIResourceID}s of objects ready for deletion.*/
	private Hashtable deleteTable;
	
	/**Denotes the workload that it still needs to be updated by NCache*/
	public static final int UPDATE = 1;
	/**Denotes the workload that should be deleted from NCache*/
	public static final int DELETE = 2;
	
	private NILogicalConfigurationService niLCService = null;
	private NIPhysicalConfigurationService niPCService = null;
	private NIHostConfigurationService niHCService = null;
	private NIConfigurationAdvisor niCAdvisor = null;
	private NIESSID niESSID;
	private String strESSID;
	
	/**
	 * This is the only constructor for MethodCacheBuffer, so that a MethodCacheBuffer
	 * is always created with the services of an already established connection to ESS.
	 */
	public MethodCacheBuffer(NIESSID niESSID, NILogicalConfigurationService niLCService,
				NIPhysicalConfigurationService niPCService,
				NIHostConfigurationService niHCService,
				NIConfigurationAdvisor niCAdvisor){
		updateTable=new Hashtable();
		deleteTable=new Hashtable();
		
		this.niLCService = niLCService;
		this.niPCService = niPCService;
		this.niHCService = niHCService;
		this.niCAdvisor = niCAdvisor;
		this.niESSID = niESSID;
		// The storage system id string is computed once here and used in every cache key this
		// buffer builds.
		strESSID=NCache.getStorageSystemID(niESSID);
	}
	
	/**
	 * Used to add an id to a list of objects either to be updated or deleted.
	 * @param id The id to be added.
	 * @param option If option==UPDATE, put this id into the list of objects to updated. If option==DELETE, put this id into the list of objects to be deleted.
	 */
	public void put(String className, NIResourceID id, int option){
		put(className, new NIResourceID[]{id}, option);
	}
	
	/**
	 * Used to add an array of ids to a list of objects either to be updated or deleted. The id's in the ids array will be added one at a time.
	 * @param ids An array of ids to be added.
	 * @param option If option==UPDATE, put this id into the list of objects to updated. If option==DELETE, put this id into the list of objects to be deleted.
	 */
	public void put(String className, NIResourceID[] ids, int option){
		// Only UPDATE and DELETE are accepted. Any other option is logged and ignored, and nothing
		// is queued.
		Hashtable table=null;
		String flag=null;
		if (option==UPDATE) {
			table=updateTable;
			flag="update";
		} else if (option==DELETE) {
			table=deleteTable;
			flag="delete";
		} else {
			TransactionThread.log.error("Invalid option for MethodCacheBuffer.put. Input should be UPDATE or DELETE. " + option + " was inputted.");
			return;
		}
		// The list for a class is created even when every id turns out to be null. flush checks
		// isEmpty, so an empty list is harmless.
		Vector vector=(Vector) table.get(className);
		if (vector==null) {
			vector=new Vector();
			table.put(className, vector);
		}
		for (int i=0; i<ids.length; i++) {
			// Null ids are skipped. Duplicates are not filtered, so the same id can be queued and
			// flushed more than once.
			if (ids[i] != null) {
				TransactionThread.log.debugMessage("Putting " + className + " with id " + ids[i] + " into cache buffer " + flag + " table.", null);
				vector.add(ids[i]);
			}
		}
	}
	
	/**
	 * Used to remove an id to a list of objects either to be updated or deleted.
	 * @param id The id to be removed.
	 * @param option If option==UPDATE, remove this id from the list of objects to be updated. If option==DELETE, remove this id from the list of objects to be deleted.
	 */
	public void remove(String className, NIResourceID id, int option){
		remove(className, new NIResourceID[]{id}, option);
	}

	/**
	 * Used to remove an array of ids to a list of objects either to be updated or deleted. The id's in the ids array will be removed one at a time.
	 * @param ids An array of ids to be removed.
	 * @param option If option==UPDATE, remove this id from the list of objects to be updated. If option==DELETE, remove this id from the list of objects to be deleted.
	 */
	public void remove(String className, NIResourceID[] ids, int option){
		// The same option rule applies as in put. An invalid option is logged and nothing is
		// removed.
		Hashtable table=null;
		String flag=null;
		if (option==UPDATE) {
			table=updateTable;
			flag="update";
		} else if (option==DELETE) {
			table=deleteTable;
			flag="delete";
		} else {
			TransactionThread.log.error("Invalid option for MethodCacheBuffer.put. Input should be UPDATE or DELETE. " + option + " was inputted.");
			return;
		}
		Vector vector=(Vector) table.get(className);
		// Nothing was ever buffered for this class, so there is nothing to remove.
		if (vector==null) return;
		for (int i=0; i<ids.length; i++) {
			// Vector.remove drops only the first equal element. An id that was put twice stays
			// queued once after a single remove.
			if (vector.contains(ids[i])) {
				TransactionThread.log.debugMessage("Removing " + className + " with id " + ids[i] + " from cache buffer " + flag + " table.", null);
				vector.remove(ids[i]);
			}
		}
	}
	
	/**
	 * This method performs the necessary updates to the cached data associated with the data in updatingIDs by querying necessary
	 * data from ESS, then deletes the cache data associated with deletedIDs. The remove will be performed after the update
	 * such that, if a resource has both been updated and deleted, the resource will be deleted rather than updated. This method should
	 * be called less frequently than the put and remove methods, since we do not want to call the ESS api too often as well.
	 */
	public void flush(){
		//We don't want any processing at any level to update cache right now if it's already in the middle of update cache 
		try { NCacheUtils.stopIfCacheUpdate(strESSID); } catch (Exception ex) {
			String message = ex.getMessage();
			// An exception message starting with "_" carries a message key. Only the key is
			// logged, at debug level. Any other exception is logged in full.
			if (message != null && message.startsWith("_")) {
				String messageKey = message.substring(1);
				TransactionThread.log.debugMin("ERROR: " + messageKey, "");
			}
			else
				TransactionThread.log.exception(ex);
		}
		
		TransactionThread.log.debugMessage("Starting to flush MethodCacheBuffer", null);
		
		try{
			
			// All updates run before any delete. A resource that was both updated and deleted is
			// first rewritten, then removed, so the delete wins.
			Vector vector_PP = (Vector)updateTable.get("IBMTSESS_PhysicalPackage");
			if (vector_PP != null && !vector_PP.isEmpty())
				flushPhysicalPackageUpdate(vector_PP);
			
			Vector vector_SE = (Vector)updateTable.get("IBMTSESS_StorageExtent");
			if (vector_SE != null && !vector_SE.isEmpty())
				flushStorageExtentUpdate(vector_SE);
			
			Vector vector_VS = (Vector)updateTable.get("IBMTSESS_VolumeSpace");
			if (vector_VS != null && !vector_VS.isEmpty())
				flushVolumeSpaceUpdate(vector_VS);

			// This key is not a CIM class name. Callers must use exactly "CACHEBUF_VolumeGroup"
			// when buffering volume group updates, or those updates are never flushed.
			Vector vector_VG = (Vector)updateTable.get("CACHEBUF_VolumeGroup");
			if (vector_VG != null && !vector_VG.isEmpty())
				flushVolumeGroupUpdate(vector_VG);

			Vector vector_V = (Vector)updateTable.get("IBMTSESS_Volume");
			if (vector_V != null && !vector_V.isEmpty())
				flushVolumeUpdate(vector_V);
			
			
			// The update table is replaced only after every update flush has returned, so if one
			// of them throws, the pending update ids stay buffered and are flushed again by the
			// next call.
			updateTable = new Hashtable();
			
			vector_PP = (Vector)deleteTable.get("IBMTSESS_PhysicalPackage");
			if (vector_PP != null && !vector_PP.isEmpty())
				flushPhysicalPackageDelete(vector_PP);
			
			vector_VS = (Vector)deleteTable.get("IBMTSESS_VolumeSpace");
			if (vector_VS != null && !vector_VS.isEmpty())
				flushVolumeSpaceDelete(vector_VS);

			vector_V = (Vector)deleteTable.get("IBMTSESS_Volume");
			if (vector_V != null && !vector_V.isEmpty())
				flushVolumeDelete(vector_V);
			
			vector_SE = (Vector)deleteTable.get("IBMTSESS_StorageExtent");
			if (vector_SE != null && !vector_SE.isEmpty())
				flushStorageExtentDelete(vector_SE);
			
			
			// The delete table is cleared only after all delete flushes finish. An exception
			// caught below leaves the pending deletes buffered for the next flush.
			deleteTable = new Hashtable();
		}catch(Exception ex){
			createInternalExceptionValue(ex, "Exception while flushing cache buffer.", null);
		}
		
		TransactionThread.log.debugMessage("Finished flushing MethodCacheBuffer", null);
	}
	
	private void flushPhysicalPackageUpdate(Vector vector) throws Exception {
		
		TransactionThread.log.debugMessage("Flushing PhysicalPackge updates: ", null);
		
		// Every buffered id for this class must be an NIArrayID. Any other type makes toArray
		// throw ArrayStoreException, which aborts the whole flush and leaves both tables
		// uncleared.
		NIArrayID[] ids = (NIArrayID[]) vector.toArray(new NIArrayID[0]);
		QueryResult qr = getArrays( niLCService, ids, null, " Unable to update cache.");
		if(!qr.isSuccessful()){
			return;
		}
		
		NIArray[] arrays = (NIArray[])qr.getResourceList().toArray(new NIArray[0]);
		
		Object[] arSiteObjects = null;
		for (int i=0; i<arrays.length; i++) {
			
			arSiteObjects = NCacheUtils.getArArraySiteKeys(arrays[i].getArraySites(), strESSID);
			try { 
				// The array is saved twice, with mode 1 and then mode 2, using the same array site
				// keys.
				NCacheUtils.savePhysicalPackages(niLCService, niCAdvisor, 1, arrays[i], arSiteObjects);
				NCacheUtils.savePhysicalPackages(niLCService, niCAdvisor, 2, arrays[i], arSiteObjects);	
			} 
			catch (Exception ex) {
				createInternalExceptionValue(ex, "NCacheUtils.savePhysicalPackages threw an exception for Array " + ids[i].getArrayNumber(), null);
				continue;
			}

			TransactionThread.log.debugMessage("PhysicalPackage corresponding to Array " + ids[i].getArrayNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing PhysicalPackages completed.", null);
	}
	
	private void flushStorageExtentUpdate(Vector vector) throws Exception {
		
		TransactionThread.log.debugMessage("Flushing Rank updates: ", null);
		NIRankID[] ids = (NIRankID[]) vector.toArray(new NIRankID[0]);
		QueryResult qr = getRanks( niLCService, ids, null, " Unable to update cache.");
		if(!qr.isSuccessful()){
			return;
		}
		flushStorageExtentObject((NIRank[])qr.getResourceList().toArray(new NIRank[0]));
	}
	
	private void flushStorageExtentObject(NIRank[] ranks) throws Exception {
		Object cacheSE[] = null;
		for(int i=0; i<ranks.length; i++){
			cacheSE = null;
			try{
				// The current cache entry for the rank is read first and passed in, so
				// saveStorageExtent works from the existing cached values.
				Object[] keys = (Object[])NCache.get(NCacheUtils.getStorageExtentKeys((NIRankID)ranks[i].getID()));
				cacheSE = NCacheUtils.saveStorageExtent(niCAdvisor, niLCService, ranks[i], keys);
			} catch(Exception ex) {
				createInternalExceptionValue(ex, "NCacheUtils.saveStorageExtent threw an exception for Rank " + ((NIRankID) ranks[i].getID()).getRankNumber(), null);
				continue;
			}
			// The cache is written only when saveStorageExtent succeeded. A failing rank is logged
			// and skipped, and the others are still processed.
			NCache.set(NCacheUtils.getStorageExtentKeys((NIRankID)ranks[i].getID()), cacheSE);
			TransactionThread.log.debugMessage("Rank " + ((NIRankID) ranks[i].getID()).getRankNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing rank updates completed.", null);
	}
	
	private void flushVolumeSpaceUpdate(List vector) throws Exception {
		TransactionThread.log.debugMessage("Flushing ExtentPool updates: ", null);
		NIExtentPoolID[] exPoolIDs = (NIExtentPoolID[])vector.toArray(new NIExtentPoolID[0]);
		QueryResult qr = getExtentPools( niLCService, exPoolIDs, null, " Unable to update cache.");
		if(!qr.isSuccessful()){
			return;
		}
		
		NIExtentPool[] extentPools = (NIExtentPool[])qr.getResourceList().toArray(new NIExtentPool[0]);
		
		Object [] cacheVS = null;
		for (int i=0; i<extentPools.length; i++) {
			cacheVS = null;
			try {
				cacheVS = NCacheUtils.saveVolumeSpace(niCAdvisor, extentPools[i], null);
			} 
			catch (Exception ex) {
				createInternalExceptionValue(ex, "NCacheUtils.saveVolumeSpace threw an exception for ExtentPool " + exPoolIDs[i].getExtentPoolNumber(), null);
				continue;
			}
			// The cache key is built from the returned pool's own id, not from the requested id
			// list.
			NCache.set(NCacheUtils.getVolSpaceKeys((NIExtentPoolID)extentPools[i].getID()), cacheVS);
			
			TransactionThread.log.debugMessage("ExtentPool " + exPoolIDs[i]
				.getExtentPoolNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing ExtentPool updates completed.", null);
	}
	
	/**
	 * Returns each extent pool once, in first-seen order. For volumes in pools P0, P0 and P1 the
	 * result is [P0, P1], so each pool is refreshed only once.
	 */
	private List getExtentPoolIDs(NIVolume[] niVolume) {
		List extentPoolIDs = new Vector();
		NIExtentPoolID nipoolID = null;
		for(int i=0; i<niVolume.length; i++){
			nipoolID = niVolume[i].getExtentPool();
			if(!extentPoolIDs.contains(nipoolID))
				extentPoolIDs.add(nipoolID);
		}
		return extentPoolIDs;
	}
	
	private void flushVolumeUpdate(Vector vector) throws Exception {
		
		TransactionThread.log.debugMessage("Flushing Volume updates and related objects: ", null);
		NIVolumeID[] ids = (NIVolumeID[]) vector.toArray(new NIVolumeID[0]);
		
		QueryResult qr = getVolumes( niLCService, ids, null, " Unable to update cache.");
		if(!qr.isSuccessful()){
			return;
		}
		
		NIVolume[] volumes = (NIVolume[])qr.getResourceList().toArray(new NIVolume[0]);
		
		for (int i=0; i<volumes.length; i++) {
			String[] keys = NCacheUtils.getVolKeys((NIVolumeID)volumes[i].getID());
			// The existing cached volume row is handed to saveVolume, which returns the new row
			// that replaces it.
			Object[] cacheVol = (Object[])NCache.get(keys); 
			Object[] newCache = null;
			try {
				newCache = NCacheUtils.saveVolume(niLCService, volumes[i], cacheVol); 
			}
			catch (Exception ex) {
				String message = ex.getMessage();
				// "_"-prefixed messages are treated as expected conditions and logged as message
				// keys. Either way, that volume's cache entry is left unchanged.
				if (message != null && message.startsWith("_")) {
					String messageKey = message.substring(1);
					TransactionThread.log.debugMessage("ERROR: " + messageKey, "");
					continue;
				}

				createInternalExceptionValue(ex, "Exception thrown while removing Volume with ID=" + keys[2] + " from cache", null);
				continue;				
			}

			NCache.set(keys, newCache);
		}
		
		TransactionThread.log.debugMessage("Flushing Volume updates completed", "");
		
		if(volumes.length == 0)
			return;
		NIVolumeID[] volIDs = new NIVolumeID[volumes.length];
		for (int i=0; i<volumes.length; i++)
			volIDs[i] = (NIVolumeID)volumes[i].getID();
		List vgs = getVolumeGroups( niLCService, niESSID , volIDs, null, "");
		NIVolumeGroup[] volGroups = null;
		if(vgs != null)
			volGroups = (NIVolumeGroup[])vgs.toArray(new NIVolumeGroup[0]);
		if(volGroups != null)
			flushVolumeGroupObjects(volGroups);
		
		// Volume changes affect pool capacity, so the volume spaces of the touched pools are
		// refreshed after the volumes.
		flushVolumeSpaceUpdate(getExtentPoolIDs(volumes));
	}
	
	private void flushVolumeGroupUpdate(Vector vector) throws Exception {
		NIVolumeGroupID[] ids = (NIVolumeGroupID[]) vector.toArray(new NIVolumeGroupID[0]); 
		
		QueryResult qr = getVolumeGroups( niLCService, ids, null, " Unable to update cache.");
		if(!qr.isSuccessful()){
			return;
		}
		
		NIVolumeGroup[] volGroups = (NIVolumeGroup[])qr.getResourceList().toArray(new NIVolumeGroup[0]);
		flushVolumeGroupObjects(volGroups);
	}
	
	private void flushVolumeGroupObjects(NIVolumeGroup[] volGroups) throws Exception {
		Vector cacheControllers = null;
		Object [] newCache = null;
		for (int i=0; i<volGroups.length; i++) {
			CIMProperty vgNumber=null;
			cacheControllers = null;
			newCache = null;
			// Controllers are matched in the cache by a UINT32 "VolumeGroup" property holding the
			// volume group number.
			vgNumber=new CIMProperty("VolumeGroup",
										new CIMValue(new UnsignedInt32(((NIVolumeGroupID)volGroups[i].getID()).getVolumeGroupNumber()),DT_UINT32));
			Vector vector = new Vector(1);
			vector.addElement(vgNumber);
			cacheControllers = NCache.lookupCache("IBMTSESS_SCSIProtocolController", strESSID, vector);
			if(cacheControllers != null){
				for(int k=0; k<cacheControllers.size(); k++) {
					Object[] controller = (Object[])cacheControllers.get(k); 
					if(controller == null) {
						throw new Exception("Entry " + controller + " not found in cache");
					}

					// The cached row is copied, and the copy is modified and written back through
					// NCache.set, so the old array is not edited in place.
					newCache = new Object[controller.length];
					System.arraycopy(controller, 0, newCache, 0, controller.length);
					NCache.saveSCSIProtocolController_setUpVolumes(volGroups[i], newCache);
					// The controller cache key is the class name, the storage system id and the
					// controller's first column.
					String[] keys = {
						"IBMTSESS_SCSIProtocolController", strESSID, 
						(String)controller[0]};
					NCache.set(keys, newCache);						
				}
			}
		}
		
		TransactionThread.log.debugMessage("Flushing VolumeGroup updates completed.", "");
	}
		
	private void flushPhysicalPackageDelete(Vector vector) throws Exception {
		
		TransactionThread.log.debugMessage("Flushing PhysicalPackge deletes: ", null);
		Object[] arSiteObjects = null;
		for (Iterator i = vector.iterator(); i.hasNext();) {
			NIArraySiteID id = (NIArraySiteID) i.next();
			arSiteObjects = NCacheUtils.getArArraySiteKeys(new NIArraySiteID[]{id}, strESSID);
			try {
				// Mode 3 is used with no array, and only the site keys identify what to drop.
				NCacheUtils.savePhysicalPackages(niLCService, niCAdvisor, 3, null, arSiteObjects);
			} catch (Exception ex) {
				createInternalExceptionValue(ex, "NCacheUtils.savePhysicalPackages threw an exception for Array Site " + id.getArraySiteNumber(), null);
				continue;
			}
			TransactionThread.log.debugMessage("PhysicalPackage corresponding to ArraySite " + id.getArraySiteNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing PhysicalPackage deletes completed.", null);
	}
	
	private void flushVolumeSpaceDelete(Vector vector) throws Exception {
		TransactionThread.log.debugMessage("Flushing VolumeSpace deletes: ", null);
		for (Iterator i = vector.iterator(); i.hasNext();) {
			NIExtentPoolID id = (NIExtentPoolID) i.next();
			String[] keys = NCacheUtils.getVolSpaceKeys(id);
			Object [] cacheVS = null;
			try {
				// A null result means the entry was already gone. That is logged and is not
				// treated as an error.
				cacheVS = (Object[])NCache.remove(keys);
			} catch (Exception ex) {
				createInternalExceptionValue(ex, "Exception thrown by NCache.remove for ExtentPool " + id.getExtentPoolNumber(), null);
				continue;
			}


			if(cacheVS == null){
				TransactionThread.log.debugMessage("VolumeSpace " + id.getExtentPoolNumber() + " not found in NCache. Perhaps cleared by event handler already.", null);
				continue;
			}

			TransactionThread.log.debugMessage("ExtentPool " + id.getExtentPoolNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing ExtentPool deletes completed.", null);
	}
	
	private void flushVolumeDelete(Vector vector) throws Exception {
		TransactionThread.log.debugMessage("Flushing Volume deletes: ", null);
		for (Iterator i = vector.iterator(); i.hasNext();) {
			NIVolumeID id = (NIVolumeID) i.next();
			String[] cacheKeys = NCacheUtils.getVolKeys(id);
			Object[] cacheVol = null; 
			try {

				// The cache entry is removed before removeVolume runs. If remove itself throws,
				// cacheVol stays null and the volume is reported as not found.
				cacheVol = (Object[])NCache.remove(cacheKeys);
				
				// Elements 1 and 2 of the volume key are passed on, the second being the one
				// logged as the volume id.
				NCacheUtils.removeVolume(cacheKeys[1], cacheKeys[2]);
				
			} catch (Exception ex) {
				String message = ex.getMessage();
				if (message != null && message.startsWith("_")) {
					String messageKey = message.substring(1);
					TransactionThread.log.debugMessage("ERROR: " + messageKey, "");
				}
				else
					createInternalExceptionValue(ex, "Exception thrown while removing Volume with ID=" + cacheKeys[2] + " from cache", null);
			}

			if(cacheVol == null){
				TransactionThread.log.debugMessage("Volume " + id.getVolNumber() + " not found in NCache. Perhaps cleared by event handler already.", null);
				continue;
			}

			TransactionThread.log.debugMessage("Volume " + id.getVolNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing Volume deletes completed.", null);
	}
	
	private void flushStorageExtentDelete(Vector vector) throws Exception {
		TransactionThread.log.debugMessage("Flushing StorageExtent deletes: ", null);
		for (Iterator i = vector.iterator(); i.hasNext();) {
			NIRankID id = (NIRankID) i.next();
			String[] cacheKeys = null;
			try{
				// A failure to build the keys skips only this rank, and the remaining ranks are
				// still removed.
				cacheKeys = NCacheUtils.getStorageExtentKeys(id);
			} catch (Exception ex) {
				createInternalExceptionValue(ex, "Exception thrown by NCacheUtils.getStorageExtentKeys for Rank " + id.getRankNumber(), null);
				continue;
			}

			Object[] cacheSE=null;
			try{
				cacheSE=(Object[])NCache.remove(cacheKeys);
			} catch (Exception ex) {
				createInternalExceptionValue(ex, "Exception thrown by NCache.remove for Rank " + id.getRankNumber(), null);
				continue;
			}

			if(cacheSE == null){
				TransactionThread.log.debugMessage("StorageExtent " + id.getRankNumber() + " not found in NCache. Perhaps cleared by event handler already.", null);
				continue;
			}

			TransactionThread.log.debugMessage("StorageExtent " + id.getRankNumber() + " flushed to cache successfully.", null);
		}
		
		TransactionThread.log.debugMessage("Flushing StorageExtent deletes completed.", null);
	}
	
	/** This method calls NCache.saveSCSIProtocolController in order to
	 * update the cached SCSIProtocolController of the given host port, together
	 * with its volume group and the fibre channel ports */
	public void flushControllerUpdate(NISCSIHostPort hostPort, List fcPorts){
		NIVolumeGroupID vgID = hostPort.getVolumeGroup();
		NIVolumeGroup niVolGroup = null;
		QueryResult qr = null;
		// The volume group is looked up only when the port has one and its number is not -1.
		// Otherwise the controller is saved with a null volume group.
		if(vgID != null && vgID.getVolumeGroupNumber() != -1){
			qr = getVolumeGroups(niLCService, new NIVolumeGroupID[]{vgID}, null, "");
			if(qr.isSuccessful())
				niVolGroup = (NIVolumeGroup)qr.getResourceList().get(0);
		}
		
		// A null port list means all fibre channel ports of this storage system are queried.
		if(fcPorts == null){
			qr = getFibreChannelPorts(niPCService, niESSID, null, "");
			fcPorts = qr.getResourceList();
		}
		
		String[] keys = NCacheUtils.getHostPortKeys(hostPort);
		Object [] scsiPtCtrl = null;
		try{
			scsiPtCtrl = NCache.saveSCSIProtocolController(hostPort, niVolGroup, fcPorts);
		}catch(Exception ex){
			createInternalExceptionValue(ex, "NCache.saveSCSIProtocolController threw an exception. Unable to update cache.", null);
		}
		// The cache is written only when a controller row was built. A failed build leaves the
		// existing entry untouched.
		if(scsiPtCtrl != null){
			try{
				NCache.set(keys, scsiPtCtrl);
			}catch(Exception ex){
				createInternalExceptionValue(ex, "NCache.set threw an exception while trying to save SCSIProtocolController. Unable to update cache.", null);
			}
			TransactionThread.log.debugMessage("SCSIProtocolController internal cache udpate completed successfully.",null);
		}
	}
	
	public void flushControllerDelete(NISCSIHostPort hostPort){
		// The keys come from the host port, in the same way as in flushControllerUpdate, so this
		// removes the entry that method writes.
		String[] keys = NCacheUtils.getHostPortKeys(hostPort);
		try{
			NCache.remove(keys);
		}catch(Exception ex){
			createInternalExceptionValue(ex, "NCache.remove threw an exception while trying to delete SCSIProtocolController. Unable to update cache.", null);
		}
	}

}
