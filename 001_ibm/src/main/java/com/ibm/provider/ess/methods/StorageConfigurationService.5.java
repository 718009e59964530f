package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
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
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements
		EssProviderConstants {
	
	private CIMValue deleteVolumeNNN(ProviderContext context, CIMObjectPath cop){
		NIConnection conn;
		CIMValue retVal;
		NIESSID essID;
		NIVolumeID volumeID;
		NIExtentPoolID expID;
		NIRankID[] rankIDs = null;
		
		NILogicalConfigurationService configService; 
		NIConfigurationAdvisor confAdv; 
		MethodCacheBuffer buffer;
		
		NIConfigResult[] result;
		Vector value;
		
		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		
		//check connection
		if(conn == null){
			retVal = createNULLErrorValue(1, "Null connection", conn);
			return retVal;
		}
		if( ! conn.checkNiConnection()) {
			retVal = createConnectionFailValue(null, conn);
			return retVal;
		}
		
		// get LogicalConfigurationService service
		configService = (NILogicalConfigurationService)conn
			.getNIService((byte) 8);
		if (configService == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve LogicalConfigurationService", conn);
			return retVal;
		}
		
		// get configuration advisor service
		confAdv =(NIConfigurationAdvisor) conn.getNIAdvisor((byte) 0);
		if (confAdv == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve ConfigurationAdvisor", conn);
			return retVal;
		}
		essID = (NIESSID)context.config.apiRelatedObj;
		
		NIVolumeGroupID[] vgids = null;
		Integer expN;
		TransactionThread.log.debugMessage("COP is of IBMTSESS_Volume type.", null);
		if ((volumeID = getNIVolumeIDFromCop(context,cop)) == null) {
				retVal = createReturnValue(INVALID_THEELEMENT, "Invalid Volume cop.", conn);
				return retVal;
		}
		
		// Volume groups are collected before the delete, so the groups that held this volume can
		// still be refreshed after the volume is gone.
		List vgIDs = getVolumeGroupIDs(configService,volumeID,null,"");
		vgids = (vgIDs == null) ? null : (NIVolumeGroupID[])vgIDs.toArray(new NIVolumeGroupID[0]);
		
		value = NCache.lookupCacheProperty("IBMTSESS_Volume",
				NCache.getStorageSystemID(essID), 
				cop.getKeys(), "vs");
		//volume not found in cache
		if(value.isEmpty()){
			retVal = createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME, 
					"Volume not found in cache.", conn);
			return retVal;
		}
		// The cache value has its first two characters dropped and the rest is parsed as a decimal
		// pool number, so "vs12" gives pool 12. A non-numeric remainder throws
		// NumberFormatException, which this method does not catch.
		expN = new Integer(((String)value.get(0)).substring(2));
		expID = new NIExtentPoolID(essID, expN);
		
		String[] temp = null;
		// If this lookup fails, temp stays null and rankIDs stays null. The volume is still
		// deleted; only the StorageExtent cache refresh is skipped.
		try {
			temp = (String[]) NCache.lookupCacheProperty("IBMTSESS_VolumeSpace", 
				NCache.getStorageSystemID(essID), NCache.getStorageSystemID(essID) + "-vs" 
				+ expN.intValue(), "RankID");
		} catch (Exception e) {
			retVal = createInternalExceptionValue(e,
					"Cannot get Volume Space Keys, unable to update cache.", null);
		}
		if (temp != null) {
			rankIDs = new NIRankID[temp.length];
			for (int a = 0; a < temp.length; a++) { 
				int rankNum = (new Integer(temp[a])).intValue();
				rankIDs[a] = new NIRankID(essID, new Integer(rankNum));
			}
		}

		// delete volume
		try {
				Utils.showNIMethodParams("NILogicalConfigurationService",
						"deleteVolumes", new NIVolumeID[] { volumeID });
				result = configService.deleteVolumes(new NIVolumeID[]{volumeID});
				Utils.logNIResultValue("NIPhysicalConfigurationService",
						"deleteVolumes", result);
			} catch (Exception e) {
				retVal = createInternalExceptionValue(e,
					"Exception when deleting volumes", conn);
				return retVal;
			}
			//if NULL been returned then set ret value to err
		if (null != result && result.length != 0 && null != result[0]) {
			if (result[0].isSuccessful()) {
				buffer = new MethodCacheBuffer(essID, configService, null, null, confAdv);
				// Remove IBMTSESS_Volume reference
				buffer.put("IBMTSESS_Volume", volumeID, 2);
				if(vgids != null){
					buffer.put("CACHEBUF_VolumeGroup", vgids, 1);
				}
				if(expID != null){
					buffer.put("IBMTSESS_VolumeSpace",expID, 1);
				}
				if(rankIDs != null){
					buffer.put("IBMTSESS_StorageExtent", rankIDs, 1);
				}
				// Cache changes are only queued by put() and take effect on flush(), so this runs
				// only after a successful delete.
				buffer.flush();
				retVal = createReturnValue(0L, conn);
			} else {
				retVal = createNIReturnValue(result[0].getCode(),
						"Internal error in deleting Volume.", null);
			}
		} else {
			retVal = createNULLErrorValue(6,
				"Could not delete Volumes.", null);	
		}
		return retVal;
	}

	private CIMValue deleteStorageExtentNNN(ProviderContext context, CIMObjectPath cop) {
		NIConnection conn;
		CIMValue retVal;
		NIESSID essID;
		NIRankID[] rankIDs = null;

		NILogicalConfigurationService configService;
		NIConfigurationAdvisor confAdv;
		MethodCacheBuffer buffer;

		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);

		// check connection
		if (conn == null) {
			retVal = createNULLErrorValue(1, "null connection",conn);
			return retVal;
		}
		if ( ! conn.checkNiConnection()) {
			retVal = createConnectionFailValue(null, conn);
			return retVal;
		}

		// get LogicalConfigurationService service
		configService = (NILogicalConfigurationService) conn
				.getNIService((byte) 8);
		if (configService == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve LogicalConfigurationService",conn);
			return retVal;
		}

		// get configuration advisor service
		confAdv =(NIConfigurationAdvisor) conn.getNIAdvisor((byte) 0);
		if (confAdv == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve ConfigurationAdvisor",conn);
			return retVal;
		}
		essID = (NIESSID) context.config.apiRelatedObj;
		buffer = new MethodCacheBuffer(essID ,configService,null,null,confAdv);

		TransactionThread.log.debugMessage("COP is of IBMTSESS_StorageExtent type.",
									  null);

		// A single-element array is used because the query, unassign and delete calls take arrays,
		// while only this one rank is handled.
		rankIDs = new NIRankID[1];

		if ( (rankIDs[0] = (NIRankID) getNIRankIDFromCop(context, cop)) == null) {
			retVal = createReturnValue(INVALID_THEELEMENT,
					"Invalid StorageExtent cop.",conn);
			return retVal;
		}
		NIArrayID arraysIDs[] = null;
		// This flag tells the catch block whether the rank is still reserved and must be released.
		// It is set after a successful reserve and cleared after a successful unassign.
		boolean rankReserved = false;
		try {
			QueryResult rQRes = getRanks(configService, rankIDs, null, "");
			if ( ! rQRes.isSuccessful())
				return rQRes.getError();
			Iterator rit = rQRes.getResourceList().iterator();
			boolean allReserved = false;
			NIRank tRank;
			Vector responses = new Vector();
			
			//validate state of the ranks; an unassigned rank skips the reserve and unassign phase
			while (rit.hasNext()) {
				tRank = (NIRank) rit.next();
				arraysIDs = tRank.getArrayIDs();
				int rankState = tRank.getConfigurationState();
				// A rank in state 2, logged here as Unassigned, skips the whole reserve, volume
				// delete and unassign phase. Any other state goes through it.
				if(rankState == 2){
					allReserved = true;
					TransactionThread.log.debugMessage("Rank " + tRank + " has Unassigned state.", null);
				} else if (rankState == 0){
					TransactionThread.log.debugMessage("Rank " + tRank + " has Normal state.", null);
				} else {
					TransactionThread.log.debugMessage("Rank " + tRank + " has invalid state:"+
								   rankState, null);
				}
			}
			// Once reserveRank succeeds, every early return in this block calls releaseRank first,
			// so the rank is not left reserved.
			if ( ! allReserved) {
				//reserve the rank to delete instances. Afterwards delete the specific instances and unassign the rank
				Vector volIDs = new Vector();
				Utils.showNIMethodParams("NILogicalConfigurationService", "reserveRank", rankIDs[0]);
				NIConfigResult result = configService.reserveRank(rankIDs[0]);
				Utils.logNIResultValue("NILogicalConfigurationService", "reserveRank", result);
				
				if (result == null){ //Result of reserveRank(Rank) is NULL 
					retVal = createNULLErrorValue(7,"Could not reserve rank.", conn);
					return retVal;
				} else if ( ! result.isSuccessful()) { //cannot reserve rank
					retVal = createNIReturnValue(result.getCode(),
							"Cannot reserve Rank "+rankIDs[0],conn);
					return retVal;
				}
				rankReserved = true;
				QueryResult qRes = queryVolumes(configService,rankIDs[0],conn,"");
				if ( ! qRes.isSuccessful()) { //cannot query volumes
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					Utils.logNIResultValue("NILogicalConfigurationService", "releaseRank", configService.releaseRank(rankIDs[0]));
					return qRes.getError();
				}
				volIDs.addAll(qRes.getResourceList());
				if (volIDs.size() > 0) {
						// delete instances of logical volume
						NIVolumeID[] volumeIDs = (NIVolumeID[])volIDs.toArray(new NIVolumeID[0]);
						Utils.showNIMethodParams("NILogicalConfigurationService",
							"deleteVolumes", volumeIDs);
						NIConfigResult[] resultTbl = configService.deleteVolumes(volumeIDs);
						Utils.logNIResultValue("NILogicalConfigurationService", "deleteVolumes", resultTbl);
						//if NULL been returned then set ret value to err
						if (resultTbl == null || resultTbl.length == 0) {
							Utils.showNIMethodParams("NILogicalConfigurationService",
									"releaseRank", rankIDs[0]);
							Utils.logNIResultValue("NILogicalConfigurationService",
									"releaseRank", configService.releaseRank(rankIDs[0]));
							retVal = createNULLErrorValue(6,
									"Could not delete volumes on rank.", conn);
							return retVal;
						}
						int erCount = 0;
						// Each resultTbl entry is matched to volumeIDs by index. Failed or null
						// entries are removed from volIDs, so only volumes that were actually
						// deleted are dropped from the cache below.
						for (int i = 0; i < resultTbl.length; i++) {
							if(null == resultTbl[i]) {
								createNULLErrorValue(6,"Delete volumes returned null result for ["+i+"]: "+volumeIDs[i], null);
								erCount++;
								volIDs.remove(volumeIDs[i]);
							} else if ( ! resultTbl[i].isSuccessful()) {
								createNIReturnValue(resultTbl[i].getCode(),
										"Delete volumes not successful for ["+i+"]: "+volumeIDs[i],null);
								erCount++;
								volIDs.remove(volumeIDs[i]);
							}
						}
						//update cache 
						//remove deleted volumes from cache (instances were destroyed)
						NIVolumeID[] updateTable = (NIVolumeID[])volIDs.toArray(new NIVolumeID[0]);
						// The groups are looked up from the volumes that were deleted, not from
						// every volume on the rank.
						List vgIDs = getVolumeGroupIDs(configService,
								(NIESSID) context.config.apiRelatedObj, updateTable, null, "");
								//CACHEBUF_VolumeGroup first and then IBMTSESS_Volume
						if(vgIDs != null && ! vgIDs.isEmpty()){
							NIVolumeGroupID[] vgids =(NIVolumeGroupID[])vgIDs.toArray(new NIVolumeGroupID[0]);
							buffer.put("CACHEBUF_VolumeGroup", vgids, 1);
						}
						buffer.put("IBMTSESS_Volume", updateTable, 2);
						
						// The rank is read again to get its extent pool. If this query fails, the
						// VolumeSpace refresh is skipped and processing continues.
						qRes = getRanks(configService, rankIDs, null, "");
						NIRank rank = qRes.isSuccessful() ? (NIRank) qRes
								.getResourceList().get(0) : null;
						if (rank != null) {
							buffer.put("IBMTSESS_VolumeSpace", rank
									.getExtentPoolID(), 1);
						}			
						buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 1);

						// On a partial failure the cache is still flushed, so the deleted volumes
						// leave the cache even though the rank is released and kept.
						if (erCount > 0) {
							//some volumes could not be deleted, release the rank and stop
							Utils.showNIMethodParams("NILogicalConfigurationService",
									"releaseRank", rankIDs[0]);
							configService.releaseRank(rankIDs[0]);
							buffer.flush();
							retVal = createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME,
								"Volumes could not be deleted",conn);
							return retVal;
						}
				}
				Utils.showNIMethodParams("NILogicalConfigurationService",
						"unassignRanks", rankIDs);
				NIConfigResult tResult[] = configService.unassignRanks(rankIDs);
				// A null or empty result, or a null first entry, is treated as failure; the rank
				// is released and pending cache changes are flushed.
				if(null == tResult || 0 == tResult.length || null == tResult[0]) {
					//fail to unassign rank
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
					buffer.flush();
					retVal = createNULLErrorValue(5,
							"Could not unassign rank.",conn);
					return retVal;
				}
				TransactionThread.log.debugInternalCall("result.getCode="+tResult[0].getCode());
				if (!tResult[0].isSuccessful()) {
					//rank not unassigned
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
					buffer.flush();
					retVal = createNIReturnValue(tResult[0].getCode(),
								"Unassign of rank not successful "+rankIDs[0],conn);
					return retVal;
				}
				// After a successful unassign the rank no longer needs releasing if a later step
				// throws.
				rankReserved = false;
			}
			
			// LSS cleanup must run before deleteRank, because it checks whether this rank is the
			// only one left. A non-null value means an error or partial LSS deletion, and the rank
			// is then not deleted.
			retVal = deleteAllLSSIfLastRank(context.transactionID,conn,configService,essID, rankIDs[0]);
			if ( retVal != null){
				buffer.flush();
				return retVal;
			}
			Utils.showNIMethodParams("NILogicalConfigurationService",
					"deleteRank", rankIDs);
			NIConfigResult[] deleteResult = configService.deleteRank(rankIDs);
			Utils.logNIResultValue("NILogicalConfigurationService", "deleteRank", deleteResult);
			//if NULL been returned then set ret value to err
			if (deleteResult == null || deleteResult.length == 0 || deleteResult[0] == null) {
				//fail to delete ranks
				buffer.flush();
				retVal = createNULLErrorValue(6,
							"Could not delete rank.",conn);
				return retVal;
			} 
			if ( ! deleteResult[0].isSuccessful()){
				//rank not deleted
				buffer.flush();
				retVal = createNIReturnValue(deleteResult[0].getCode(),
									"deleteRanks for "+rankIDs[0],conn);
				return retVal;
			}
			TransactionThread.log.debugMessage("Ranks deleted", null);
			//all went ok -- update cache - remove - DeviceID(rankID)
			buffer.remove("IBMTSESS_StorageExtent", rankIDs[0], 1);
			buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 2);
			// arraysIDs holds the arrays of the last rank seen in the state loop; with a single
			// rank ID, that is this rank.
			buffer.put("IBMTSESS_PhysicalPackage", arraysIDs, 1);
			buffer.flush();
		} catch (Exception e) {
			// Release is attempted only if the rank is still reserved. A failure to release is
			// logged and the original exception is still reported.
			if (rankReserved) {
				try {
					//release rank
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
				} catch (Exception e1) {
					TransactionThread.log.exception(e1);
					TransactionThread.log.debugMessage("Could not release rank when exception occured.",
											  null);
				}
			}
			buffer.flush();
			retVal = createInternalExceptionValue(e, "Exception in deleting ranks",conn);
			return retVal;
		}
		//create job cop instance
		CIMObjectPath[] jobCop = new CIMObjectPath[1];
		try {
			jobCop[0] = createJobCop(context, "deleteRank", rankIDs[0].getRankNumber() + "");
			CIMProperty prop = new CIMProperty("Job", new CIMValue(
											   jobCop[0], CIMDataType
											   .getPredefinedType(41)));
			context.out.add(prop);
		} catch(Exception e) {
			retVal = createInternalExceptionValue(e, "Could not build job cop.",conn);
			return retVal;
		}
		
		// update array state - remove and unused		
		ArrayRmThread unuThread = new ArrayRmThread(context, arraysIDs);
		unuThread.start();
		
		// This value is returned only after the rank is deleted and the job reference is added to
		// the output.
		retVal = createReturnValue(4096L, conn);
		return retVal;
	}
	
	/**
	 * Removes all defined LSSs on the ESS if the given rank is the last one.
	 */
	private CIMValue deleteAllLSSIfLastRank(long uniqueID, NIConnection conn,
			NILogicalConfigurationService configService, NIESSID storageSystem, NIRankID storageExtent) throws Exception {
		NIConfigResult[] resNI;
		NILSSID[] lssids;
		// A null return means "carry on". An error value is returned only when a query fails or
		// not every LSS could be deleted.
		QueryResult qr = getRanks(configService, storageSystem, conn,"");
		if ( ! qr.isSuccessful())
			return qr.getError();
		List cList = qr.getResourceList();
		// LSSs are removed only when exactly one rank exists and it is the rank being deleted.
		// With zero or several ranks, nothing is done.
		if( cList.size() != 1 ) //not last
			return null;
		NIRank r = (NIRank)cList.get(0);
		if(r.getID().equals(storageExtent) == false)
			return null;
		qr = getLogicalSubsystems(configService, storageSystem, conn,"");
		if ( ! qr.isSuccessful())
			return qr.getError();
		List l = qr.getResourceList();
		// No LSSs defined means there is nothing to delete, which counts as success.
		if(l.size() == 0)
			return null;
		lssids = new NILSSID[l.size()];
		for(int i = 0 ; i< l.size() ; i++)
			lssids[i] = (NILSSID)((NILSS)l.get(i)).getID();
		Utils.showNIMethodParams("NILogicalConfigurationService",
				"deleteLogicalSubsystems", lssids);
		
		resNI = configService.deleteLogicalSubsystems(lssids);
		Utils.logNIResultValue("NILogicalConfigurationService", "deleteLogicalSubsystems", resNI);
		int ok =0;
		// Each resNI entry corresponds to lssids by index. Failed entries are logged through
		// createNIReturnValue, and that value is not returned.
		for(int i=0; i < resNI.length ; i++)
			if ( ! resNI[i].isSuccessful())
				createNIReturnValue(resNI[i].getCode(),
						"Error at "+lssids[i]+" LSS deletion", null);
			else
				ok++;
		// Any failure, even one of many, gives PARTIAL_SUCCESS. The caller then stops before
		// deleting the rank.
		if( ok < resNI.length )
			return createReturnValue(PARTIAL_SUCCESS,"Not all LSSs were deleted",conn);
		
		return null;
	}
	
	/**
	 * Returns null on any problem: a null path, a class other than IBMTSESS_Volume, an instance
	 * lookup failure, or unparsable keys. Callers treat null as an invalid element.
	 */
	private NIVolumeID getNIVolumeIDFromCop(ProviderContext context, CIMObjectPath cop) {
		CIMInstance cimProvCOP;
		CIMInstance cimlcInstance;
		CIMOMHandle ch;
		GenericProvider source;
		DeviceConfiguration config;
		NIVolumeID volID;
		int lcLss,volNum = 0;
		String uID,vID,lssString;

		try {
			if (cop == null)
				return null;
			if ( ! cop.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
				return null;
			ch = context.source.getCIMOMHandle();
			source = context.source;
			config = context.config;
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return null;
		}
		try {
			cimProvCOP = source.getInstance(context.transactionID, 
					cop, ch.getClass(cop, false), false);
		} catch (CIMException e) {
			return null;
		}
		if(null == cimProvCOP)
			return null;
		try {
			cimlcInstance = cimProvCOP;
			uID = (String) cimlcInstance.getProperty("DeviceID").getValue()
					.getValue();
			lssString = (String) cimlcInstance.getProperty("lss").getValue()
					.getValue();
			// The volume number is whatever follows the first occurrence of the lss text in
			// DeviceID, read as hex. For lss "1A" and a DeviceID ending "1A05", vID is "05", so
			// the volume is 5 and the LSS is 26.
			vID = uID.substring(uID.indexOf(lssString)
					+ lssString.length());
			volNum = (int)Integer.parseInt(vID, 16);
			lcLss = Integer.parseInt(lssString, 16);
		} catch (Exception e) {
			return null; // required VolumeID keys could not be read
		}
		
		volID = new NIVolumeID(new NILSSID((NIESSID)config.apiRelatedObj, lcLss), volNum);
			
		return volID;
	}

	/**
	 * Returns null on any problem: a null path, a class other than IBMTSESS_StorageExtent, an
	 * instance lookup failure, or a non-numeric DeviceID.
	 */
	private NIRankID getNIRankIDFromCop(ProviderContext context, CIMObjectPath cop) {
		CIMInstance cimProvCOP;
		CIMInstance cimlcInstance;
		CIMOMHandle ch;
		GenericProvider source;
		DeviceConfiguration config;
		NIRankID rID;
		int rN = 0;
		String rankIDs;

		try {
			if (cop == null)
				return null;
			if ( ! cop.getObjectName().equalsIgnoreCase("IBMTSESS_StorageExtent"))
				return null;
			ch = context.source.getCIMOMHandle();
			source = context.source;
			config = context.config;
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return null;
		}
		try {
			cimProvCOP = source.getInstance(context.transactionID, 
					cop, ch.getClass(cop, false), false);
		} catch (CIMException e) {
			return null;
		}
		if(null == cimProvCOP)
			return null;
		try {
			cimlcInstance = cimProvCOP;
			rankIDs = ((String)cimlcInstance.getProperty("DeviceID").getValue().getValue());
			// Unlike the volume keys, the rank DeviceID is parsed as a decimal number, so "12"
			// gives rank 12.
			rN = (int)Integer.parseInt(rankIDs);
		} catch (Exception e) {
			return null;
		}
		
		rID = new NIRankID((NIESSID)config.apiRelatedObj, rN);
		return rID;
	}
}
