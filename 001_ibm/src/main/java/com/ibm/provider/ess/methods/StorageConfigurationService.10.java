package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyFull;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.List;
import java.util.Vector;

/**
* 
*  This class is the CIM provider implementation file for the IBMTSESS_StorageConfigurationService class.
* 
*/
public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants {

    /**
    * getRanksFromExtentPool() returns the vector of ranks from an array of ranks belonging to
    * extentPoolID.
    */
    public static Vector getRanksFromExtentPool(NIRank[] allRanks, NIExtentPoolID extentPoolID) {
        Vector extentPoolRanks = new Vector();
        int i;
        for (i = 0; i < allRanks.length; i++) {
            // Extent pool IDs are compared by reference, not with equals. A rank matches only if
            // it holds the very same NIExtentPoolID instance that was passed in.
            if (allRanks[i].getExtentPoolID() == extentPoolID)
                extentPoolRanks.addElement(allRanks[i]);
        }
        return extentPoolRanks;
    }

    /**
    * deleteStoragePoolsNNN() performs the required steps for deleting the storage pools required from parameterValue.
    */
    private CIMValue deleteStoragePoolsNNN(ProviderContext context, Vector parameterValue, String[] resultCodes, String[] paramValues, boolean isSuccess) {

        NIConfigResult[] niConfigResults;

        // RETURN CODES
        String RETURN_SUCCESS = "0";
        NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress); // get the API connection for the provider
        short j;

        if (niConn == null)
            return (createNULLErrorValue(1, "null connection", niConn));
        if (!niConn.checkNiConnection())
            return (createConnectionFailValue(null, niConn));

        // call the internal service through the NIConnection
        NILogicalConfigurationService niLCS = (NILogicalConfigurationService) niConn.getNIService((byte) 8);
        if (niLCS == null)
            return (createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService", niConn));
        NIConfigurationAdvisor niCA = (NIConfigurationAdvisor) niConn.getNIAdvisor((byte) 0);
        if (niCA == null)
            return (createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", niConn));
        MethodCacheBuffer methodCacheBuf = new MethodCacheBuffer((NIESSID) context.config.apiRelatedObj, niLCS, null, null, niCA);

        // parameterValue has the same length as paramValues
        NIExtentPoolID[] niExtentPoolID = new NIExtentPoolID[parameterValue.size()];
        int poolID = -1;
        for (int i = 0; i < parameterValue.size(); i++) {
            if (paramValues[i] != null) {
                try {
                    // Pool IDs are parsed from the text after the first "vs". A value with no
                    // number there leaves a null entry in the array, and that null is still passed
                    // on to the rank query and to deleteExtentPool.
                    poolID = Integer.parseInt(paramValues[i].substring(paramValues[i].indexOf("vs") + 2));
                    niExtentPoolID[i] = new NIExtentPoolID((NIESSID) context.config.apiRelatedObj, poolID);
                } catch (NumberFormatException e) {
                    niExtentPoolID[i] = null;
                }
            } else {
                niExtentPoolID[i] = null;
            }
        }

        NIResourceID currentRID;
        Vector reservRanks = new Vector();
        NIRank[] rankInEP;

        for (int i = 0; i < parameterValue.size(); i++) {
            // get the ranks of the extent pool
            QueryResult queryResult = getRanksInExtentPool(niCA, niExtentPoolID[i], null, "");
            if (!queryResult.isSuccessful())
                return (releaseRanks(niLCS, reservRanks, queryResult.getError(), niConn));
            List rankList = queryResult.getResourceList();
            rankInEP = (NIRank[]) rankList.toArray(new NIRank[0]);
            NIConfigResult niResult;
            try {
                for (j = 0; j < rankInEP.length; j++) {
                    niResult = null;
                    short retry = 0;
                    currentRID = rankInEP[j].getID();
                    // make sure we can reserve the rank
                    while (retry++ < 60 && (niResult == null || !niResult.isSuccessful())) {
                        Utils.showNIMethodParams("NILogicalConfigurationService", "reserveRank", currentRID);
                        niResult = niLCS.reserveRank((NIRankID) currentRID);
                        Utils.logNIResultValue("NILogicalConfigurationService", "reserveRank", niResult);
                    }

                    // The loop test "retry++ < 60" runs 61 times when every attempt fails, which
                    // leaves retry at 61. A success on the 60th attempt leaves it at 60, so only
                    // "> 60" means the reservation failed.
                    if (retry > 60)
                        return (releaseRanks(niLCS,reservRanks,
                            createReturnValue(LOGICAL_OP_CANNOT_RESERVE_RANKS, null, null), niConn));
                    // Only ranks that were actually reserved are tracked here, so every early
                    // return through releaseRanks frees exactly the ranks this call holds.
                    reservRanks.addElement(currentRID);
                }
            } catch (Exception e) {
                // This exit does not call releaseRanks, so ranks reserved before the exception
                // stay reserved.
                return (createInternalExceptionValue(e, "Fail reserving the ranks.", niConn));
            }
        }

        short counter = 0;
        // The delete/unassign loop runs at most 61 passes. Each pass works only on the ranks that
        // have not been unassigned yet.
        boolean retryRank = !reservRanks.isEmpty();
        while (retryRank && counter++ <= 60) {
            retryRank = false;

            Vector currentRanks = new Vector();
            // add the volumes on each reserved rank to the Vector currentRanks
            for (j = 0; j < reservRanks.size(); j++) {
                QueryResult queryResult = queryVolumes(niLCS, (NIRankID) reservRanks.get(j), null, "");
                if (!queryResult.isSuccessful())
                    return (releaseRanks(niLCS, reservRanks, queryResult.getError(), niConn));
                currentRanks.addAll(queryResult.getResourceList());
            }
            // add VolumeGroup to ResourcesCache for later deletion
            List vgIDList = getVolumeGroupIDs(niLCS, (NIESSID) context.config.apiRelatedObj, (NIVolumeID[]) currentRanks.toArray(new NIVolumeID[0]), null, "");
            if (vgIDList != null && vgIDList.size() > 0)
                methodCacheBuf.put("CACHEBUF_VolumeGroup", (NIVolumeGroupID[]) vgIDList.toArray(new NIVolumeGroupID[0]), 1);
            methodCacheBuf.put("IBMTSESS_VolumeSpace", niExtentPoolID, 1);
            if (!reservRanks.isEmpty())
                methodCacheBuf.put("IBMTSESS_StorageExtent", (NIRankID[]) reservRanks.toArray(new NIRankID[0]), 1);
            try {
                // all volumes on reservRanks are deleted
                if (!currentRanks.isEmpty()) {
                    NIVolumeID[] niDeleteVolumeID = (NIVolumeID[]) currentRanks.toArray(new NIVolumeID[0]);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "deleteVolumes", niDeleteVolumeID);
                    niConfigResults = niLCS.deleteVolumes(niDeleteVolumeID);
                    Utils.logNIResultValue("NILogicalConfigurationService", "deleteVolumes", niConfigResults);

                    if (null == niConfigResults) {
                        // The error values built in this loop are only created and then dropped.
                        // Any volume failure sets retryRank, which makes the code leave the pass
                        // loop and report LOGICAL_OP_CANNOT_DELETE_VOLUME further down.
                        createNULLErrorValue(6, "Error in deleting volumes.", null);
                        retryRank = true;
                    } else {
                        for (int k = 0; k < niConfigResults.length; k++) {
                            if (null == niConfigResults[k]) {
                                createNULLErrorValue(6, "Error in deleting volume on position " + k, null);
                                retryRank = true;
                                continue;
                            }
                            if (niConfigResults[k].isSuccessful()) {
                                methodCacheBuf.put("IBMTSESS_Volume", niConfigResults[k].getResourceID(), 2);
                            } else {
                                createNIReturnValue(niConfigResults[k].getCode(), "Could not correctly delete Internal Service volumes at position " + k, null);
                                retryRank = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CIMValue result = releaseRanks(niLCS, reservRanks, createInternalExceptionValue(e, "Could not delete volumes from Internal Service.", null), niConn);
                methodCacheBuf.flush();
                return result;
            }
            // Ranks cannot be unassigned while volumes remain on them, so the unassign step is
            // skipped once any volume deletion failed.
            if (retryRank) break;

            try {
                // all ranks on reservRanks are unassigned
                if (!reservRanks.isEmpty()) {
                    NIRankID[] niDeleteRankID = (NIRankID[]) reservRanks.toArray(new NIRankID[0]);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "unassignRanks", niDeleteRankID);
                    niConfigResults = niLCS.unassignRanks(niDeleteRankID);
                    Utils.logNIResultValue("NILogicalConfigurationService", "unassignRanks", niConfigResults);

                    // A null or wrongly sized result array is logged but does not set retryRank.
                    // The loop then ends with the ranks still reserved, and the code goes on to
                    // delete the extent pool.
                    if (null == niConfigResults || niConfigResults.length != niDeleteRankID.length)
                        createNULLErrorValue(5, "Error in unassigning StorageExtents.", null);
                    else {
                        // The loop runs backwards because reservRanks.remove(k) shifts later
                        // elements down. Results and ranks share an index, so walking from the end
                        // keeps each result matched with its own rank.
                        for (int k = niConfigResults.length - 1; k >= 0; k--) {
                            if (null == niConfigResults[k]) {
                                createNULLErrorValue(5, "Error in unassigning StorageExtent at position " + k, null);
                                continue;
                            }
                            if (!niConfigResults[k].isSuccessful()) {
                                // these return codes cause another pass over the remaining ranks
                                int niRC = niConfigResults[k].getCode();
                                // Only these two NI return codes ask for another pass. Other
                                // failures are logged and the rank stays in reservRanks without a
                                // retry.
                                if (niRC == Integer.parseInt("BE514202", 16) || niRC == Integer.parseInt("BE515256", 16))
                                    retryRank = true;

                                createNIReturnValue(niConfigResults[k].getCode(), "Could not correctly unassign Internal Service StorageExtent at position " + k, null);
                            } else {
                                reservRanks.remove(k);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CIMValue result = releaseRanks(niLCS, reservRanks, createInternalExceptionValue(e, "Could not unassign ranks from Internal Service.", null), niConn);
                methodCacheBuf.flush();
                return result;
            }
        }
        // volumes or Storage Extents could not be removed: release the ranks and report the error
        if (retryRank) {
            releaseRanks(niLCS, reservRanks, null, null);
            methodCacheBuf.flush();
            return createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME, "Not all volumes on this VolumeSpace could be deleted.", niConn);
        }

        try {
            Utils.showNIMethodParams("NILogicalConfigurationService", "deleteExtentPool", niExtentPoolID);
            niConfigResults = niLCS.deleteExtentPool(niExtentPoolID);
            Utils.logNIResultValue("NILogicalConfigurationService", "deleteExtentPool", niConfigResults);
        } catch (Exception e) {
            methodCacheBuf.flush();
            return (createInternalExceptionValue(e, "Could not delete extent pool from Internal Service.", niConn));
        }

        int cantDelete = 0;
        // An empty or null result from deleteExtentPool counts as complete failure, and no
        // NIResults output is set.
        if (null == niConfigResults || niConfigResults.length == 0 ) {
            methodCacheBuf.flush();
            return (createNULLErrorValue(6, "Could not delete Storage Pool.", niConn));
        } else {

            for (int i = 0; i < niConfigResults.length; i++) {
               
               if (null == niConfigResults[i]) {
                    cantDelete++;
                    // resultCodes is indexed by the position of the result and is expected to be
                    // at least as long as the pool array.
                    resultCodes[i] = createNULLErrorValue(6, "Could not delete on position" + i, null).toString();
                    continue;
                }
                if (niConfigResults[i].isSuccessful()) {
                    // The pool entry is moved from group 1 to group 2 in the cache buffer once its
                    // deletion succeeds.
                    methodCacheBuf.remove("IBMTSESS_VolumeSpace", niConfigResults[i].getResourceID(), 1);
                    methodCacheBuf.put("IBMTSESS_VolumeSpace", niConfigResults[i].getResourceID(), 2);
                    resultCodes[i] = RETURN_SUCCESS;
                } else {
                    cantDelete++;
                    // isSuccess comes in from the caller. A null result raises cantDelete but does
                    // not clear isSuccess, so a run where every failure is a null result still
                    // reports success.
                    isSuccess = false;
                    resultCodes[i] = createNIReturnValue(niConfigResults[i].getCode(), "Could not correctly delete Internal Service SegmentPool at position " + i, null).toString();
                }

             }// for
             methodCacheBuf.flush();
             if (context.out == null)
                 context.out = new Vector();
             CIMProperty resultsProperty = new CIMProperty("NIResults", new CIMValue(resultCodes));
             context.out.addElement(resultsProperty);
             if (isSuccess){
                   TransactionThread.log.debugExit("Output Parameter Job NIResults", null, resultCodes);
                   return (createReturnValue(0L, niConn));
               } else {
                   // When every pool failed and there is just one pool, its own code is returned.
                   // That code is read back from the NIResults property just added, which is
                   // assumed to be the first element of context.out. If that element is not a
                   // parseable number, Long.parseLong throws.
                   if (cantDelete == niConfigResults.length) {
                       if (cantDelete == 1)
                           return (createReturnValue(Long.parseLong(((String[]) ((CIMProperty) context.out.elementAt(0)).getValue().getValue())[0]), "Deletion failed."));
                       else
                           return (createReturnValue(4L, "Failed. Cannot delete storage pools."));
                   } else {
                       // Some pools were deleted and others were not.
                       return (createReturnValue(PARTIAL_SUCCESS, "Partial Success. Cannot delete all storage pools.", niConn));
                   }
              }
        }
    }

    /**
    * attachReplica() establishes a copy relationship between two volumes, depending on the copy type:
    * 2 = asynchronous PPRC
    * 3 = synchronous PPRC
    * 4 = persistent FlashCopy
    * 5 = non-persistent FlashCopy
    * returns the status CIMValue Property,
    */
    public CIMValue attachReplica(ProviderContext context, CIMObjectPath pvc1, CIMObjectPath pvc2, UnsignedInt16 copyType) {

        TransactionThread.log.debugEntry("Input Parameter SourceElement TargetElement CopyType ", pvc1, pvc2, copyType);

        long time = System.currentTimeMillis();
        TransactionThread.log.getTime("AttachReplica: begin", time, System.currentTimeMillis());

        // Both references must point to IBMTSESS_Volume instances before any lookup is done.
        if (!pvc1.getObjectName().equals("IBMTSESS_Volume"))
            return (createReturnValue(CS_INVALID_SOURCE, "SourceElement is not an IBMTSESS_Volume REF", null));
        if (!pvc2.getObjectName().equals("IBMTSESS_Volume"))
            return (createReturnValue(CS_INVALID_TARGET, "TargetElement is not an IBMTSESS_Volume REF", null));

        try {
            // The source volume must belong to the storage system this provider serves. A failed
            // lookup is reported as an invalid source.
            if (!((String) context.source.getFastProperty(context.transactionID,  pvc1,"IBMTSESS_Volume", "SystemName").getValue()).equalsIgnoreCase(context.config.id))
                return (createReturnValue(SYSTEM_SCOPE, null, null));
        } catch (Exception re) {
            TransactionThread.log.exception(re);
            return (createReturnValue(CS_INVALID_SOURCE, pvc1.toString(), null));
        }

        int copyTypeInt = copyType.intValue();
        // Copy types 2 to 5 map to async PPRC, sync PPRC, persistent FlashCopy and non-persistent
        // FlashCopy. Values outside that range are rejected before any connection is made.
        if (copyTypeInt < 2 || copyTypeInt > 5) // valid range for from IBMTSESS_StorageConfigurationCapabilities
            return (createReturnValue(CS_INVALID_COPY_TYPE, "" + copyTypeInt, null));

        // retrieve the volumes to perform the source-target copy
        NIVolumeID niFirstVolumeID;
        NIVolumeID niSecondVolumeID;
        try {
            niFirstVolumeID = getNiVolFromCop(context,pvc1,copyTypeInt);
            if (niFirstVolumeID == null)
                return createReturnValue(CS_INVALID_SOURCE,""+pvc1,null);
            niSecondVolumeID = getNiVolFromCop(context,pvc2,copyTypeInt);
            if (niSecondVolumeID == null)
                return createReturnValue(CS_INVALID_TARGET, "Could not retrieve VolumeID for TargetElement", null);
        } catch (Exception re) {
            TransactionThread.log.exception(re);
            return (createReturnValue(CS_INVALID_SOURCE_OR_TARGET, null, null));
        }

        NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress); // get the API connection for the provider

        // validate the connection
        if (niConn == null)
            return (createNULLErrorValue(1,null, niConn));
        if (!niConn.checkNiConnection())
            return (createConnectionFailValue(null, niConn));
        TransactionThread.log.getTime("AttachReplica: Get NIServices - method start", time, System.currentTimeMillis());
        // end assert connection

        NIResourceIDPair niResourcePairID = new NIResourceIDPair(niFirstVolumeID, niSecondVolumeID);
        NIResourceIDPair[] niResourcePairID1 = {niResourcePairID};

        NICopyResult[] results = null; // array pairs
        try {
            if (copyTypeInt == 2 || copyTypeInt == 3) { // retrieve PPRC
                // run get pprc path(lssSource,lssTarget) to check paths or failure
                NIPPRCService niPPRCService = (NIPPRCService) niConn.getNIService((byte) 12);
                if (niPPRCService == null)
                    return (createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", niConn));
                // A PPRC path between the source and target LSS must exist. A result of -1 means
                // too few candidate connections, and -2 means the path query failed.
                int numPaths = getPPRCPath(niPPRCService,niFirstVolumeID.getLSS(),niSecondVolumeID.getLSS());
                if (numPaths == -1)
                    return (createReturnValue(CS_INSUFFICIENT_CANDIDATE_CONNECTIONS, null, niConn));
                else if (numPaths == -2)
                    return (createReturnValue(CS_PPRC_PATH_FAIL, null, niConn));
                NIPPRCEstablish[] option = null;
                if (copyTypeInt == 2) {
                    TransactionThread.log.debugMessage("Asynchronous PPRC...", null);

                    // Asynchronous PPRC does a full initial copy in extended-distance mode.
                    // Synchronous PPRC uses the same full initial copy with the synchronous
                    // option.
                    option = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyFull.Option, NIPPRCEstablishExtendedDistance.Option};
                } else {
                    TransactionThread.log.debugMessage("Synchronous PPRC...", null);

                     option = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyFull.Option, NIPPRCEstablishSynchronous.Option};
                }
                Utils.showNIMethodParams("NIPPRCService", "establish",new Object[] {niResourcePairID1, option}); 
                results = niPPRCService.establish(niResourcePairID1, option);

                Utils.logNIResultValue("NIPPRCService", "establish",results);
                TransactionThread.log.getTime("AttachReplica: PPRC established - internal method end", time, System.currentTimeMillis());
            } else { // retrieve Flash
                NIFlashCopyService niFlashCopyService = (NIFlashCopyService) niConn.getNIService((byte) 6);
                if (niFlashCopyService == null)
                    return (createNULLErrorValue(2, "Cannot retrieve FlashCopyService", niConn));
                NIFlashCopyEstablish[] option = null;
                if (copyTypeInt == 4) {
                    TransactionThread.log.debugMessage("Persistent FlashCopy...", null);
                    // Persistent FlashCopy also records changes, so the relationship can be used
                    // again later. Non-persistent FlashCopy is established with no options.
                    option = new NIFlashCopyEstablish[]{NIFlashCopyEstablishPersistent.Option, NIFlashCopyEstablishRecordChanges.Option};
                } else {
                    TransactionThread.log.debugMessage("Non-persistent FlashCopy...", null);

                    option = new NIFlashCopyEstablish[0];
                }
                // The logged parameters include a -1 value that is not passed to establish.
                Utils.showNIMethodParams("NIFlashCopyService", "establish",new Object[] {niResourcePairID1, option, new Integer(-1)}); 
                results = niFlashCopyService.establish(niResourcePairID1, option);
                Utils.logNIResultValue("NIFlashCopyService", "establish",results);
                TransactionThread.log.getTime("AttachReplica: niFlashCopy established - internal method end", time, System.currentTimeMillis());
            }
        } catch (Exception re) {
            return (createInternalExceptionValue(re, "Exception in attachReplica Internal Service call.", niConn));
        }
        // Only one pair is established, so only the first result decides the outcome.
        if (results == null || results[0] == null)
            return (createNULLErrorValue(7,"Internal Services error in creating StorageSynchronized.", niConn));
        if (!results[0].isSuccessful())
            return (createNIReturnValue(results[0].getCode(), "Internal Services error in creating StorageSynchronized.", niConn));
        return (createReturnValue(0L, niConn));
    } // attach replica
    
} // StorageConfigurationService
