package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon
        implements EssProviderConstants {

    public CIMValue syncQueryRelationship(ProviderContext context,
            String scope, Vector volumes) {
        
        // Callers on a configuration without 2.4 support get return code 1 and no output
        // parameter; nothing is parsed or connected.
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        NIESSID ess = null;
        NILSSID lss;

        try {
            // The scope string is turned into the ESS identifier that every volume ID below is
            // built on, so it must be resolved before the volume loop.
            ess = AsyncPPRCService.getNIESSID(scope);
        } catch (Exception e1) {
            return createInternalExceptionValue(e1,
                    "Could not create ESSID for Scope", null);
        }
        NIVolumeID[] niVolIDs = new NIVolumeID[volumes.size()];
        try {
            // Each entry is read as hexadecimal text. The first two digits and the text after the
            // first colon go to the LSS ID, and digits three and four give the volume number. For
            // example, "1A05:FF00" gives 0x1A = 26, volume 0x05 = 5 and 0xFF00 = 65280.
            for (int i = 0; i < volumes.size(); i++) {
                String nivolume = (String) volumes.elementAt(i);
                lss = new NILSSID(ess, Integer.parseInt(nivolume.substring(0,
                        2), 16), Integer.parseInt(nivolume.substring(nivolume
                        .indexOf(":") + 1), 16));
                niVolIDs[i] = new NIVolumeID(lss, Integer.parseInt(nivolume
                        .substring(2, 4), 16));
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_VOLUME,
                    "Error in parsing volume parameter", null);
        }

        // The connection is only fetched after the input has parsed, so bad input never opens or
        // checks a connection.
        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        NIFlashCopyService flashCopy = (NIFlashCopyService) connector
                .getNIService((byte) 6);
        if (flashCopy == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve FlashCopyService", connector);
        }

        CIMProperty prop = null;
        Vector flashFruits = null;
        NICopyServicesQueryResult flashResult = null;

        try {
            Utils.showNIMethodParams("NIFlashCopyService", "syncQueryRelationship", niVolIDs);
            flashResult = flashCopy.syncQueryRelationship(niVolIDs);
            Utils.logNIResultValue("NIFlashCopyService", "syncQueryRelationship", flashResult);
            flashFruits = flashResult.getRelationshipList();
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception occured in syncQueryRelationship call.", connector);
        }
        
        // The output array has one slot per relationship returned, not one per volume asked for.
        String[] resultString = new String[flashFruits.size()];
        // An empty relationship list is still a success. The caller gets an empty "Result" array
        // with return code 0 rather than an error.
        if (flashFruits.size() == 0) {
            prop = new CIMProperty("Result", new CIMValue(resultString,  DT_STRING_ARRAY));
            context.out.addElement(prop);
            return createReturnValue((long) 0, connector);
        }
        

        for (int i = 0; i < resultString.length; i++) {
            NIFlashCopyAttribute atrbts = (NIFlashCopyAttribute) ((NIRelationship) flashFruits
                    .elementAt(i)).getAttributes();
            NIVolumeID source = (NIVolumeID) ((NIRelationship) flashFruits
                    .elementAt(i)).getResourcePair().getSource();
            NIVolumeID target = (NIVolumeID) ((NIRelationship) flashFruits
                    .elementAt(i)).getResourcePair().getTarget();

            // Each result is one colon-separated record in a fixed order: the source ESS ID, LSS
            // number, SSID and volume; then an ESS ID, the target LSS number, SSID and volume;
            // then seven flag values printed as true/false; then the creation and sync times.
            // Callers split on ":" by position, so the order must not change.
            resultString[i] = NCache.getStorageSystemID(source.getLSS()
                    .getESS());
            resultString[i] += ":" + source.getLSS().getLSSNumber();
            resultString[i] += ":" + source.getLSS().getSSID();
            resultString[i] += ":" + source.getVolNumber();
            resultString[i] += ":"
                    + NCache.getStorageSystemID(source.getLSS().getESS());
            resultString[i] += ":" + target.getLSS().getLSSNumber();
            resultString[i] += ":" + target.getLSS().getSSID();
            resultString[i] += ":" + target.getVolNumber();
            resultString[i] += ":" + atrbts.isBackGroundCopyActive();
            resultString[i] += ":" + atrbts.isChangeRecordingEnabled();
            resultString[i] += ":" + atrbts.isPersistent();
            resultString[i] += ":" + atrbts.isRevertible();
            resultString[i] += ":" + atrbts.isSrcWriteInhibited();
            resultString[i] += ":" + atrbts.isTargetWriteInhibited();
            resultString[i] += ":"
                    + atrbts.wasEstablishedWithBackGroundCopy();

            // The dates go last, so that any colons produced by formatDate can only affect the
            // tail of the record.
            resultString[i] += ":" + formatDate(atrbts.whenCreated());
            resultString[i] += ":" + formatDate(atrbts.whenSynced());
        }
        prop = new CIMProperty("Result", new CIMValue(resultString, DT_STRING_ARRAY));
        context.out.addElement(prop);
        return createReturnValue((long) 0, connector);
    }

    /**
     * Get the number of out of sync tracks for a PPRC synchronization.
     *
     * @param context service context
     * @param synchronizations list of PPRC synchronizations
     * @return query result
     * @throws CIMException
     */
    public CIMValue QueryPPRCOutOfSync(ProviderContext context,
            Vector synchronizations) throws CIMException {
        String method = "QueryPPRCOutOfSync";
        
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        long[] result_numOutOfSyncTracks = null;
        // Check input parameter
        NIResourceIDPair[] resourcePairs;
        resourcePairs = new NIResourceIDPair[synchronizations.size()];
        // A list with no entries is rejected before any work with CS_INVALID_SYNCHRONIZATIONS.
        if (synchronizations == null || synchronizations.size() == 0) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations must NOT be null.", null);
        } else {// Drop null Synchronization objects from the list
            // The list is walked from the end so that removing an entry does not shift the indexes
            // still to be visited. This drops null entries from the caller's own Vector in place.
            for (int index = synchronizations.size() - 1; index >= 0; index--) {
                if (synchronizations.get(index) == null){
                    TransactionThread.log.debugMessage("Synchronizations object is null", new Integer (index));
                    synchronizations.remove(index);
                }
            }
            // If every entry was null, nothing is left to query and the call is rejected.
            if (synchronizations.isEmpty())
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations contained null values", null);
        }
        
        context.cop.getFullNameSpace();
        // Each entry is an object path string for an IBMTSESS_StorageSynchronized instance. Its
        // SystemElement key gives the source volume and its SyncedElement key gives the target.
        // Key names are matched without regard to case.
        for (int si = 0; si < synchronizations.size(); si++) {
            /**
             * For each StorageSynchronized in the list, decode it to objects:
             * srcVol and tgtVol
             */
            CIMObjectPath srcVol = null, tgtVol = null;

            String synchro = (String)synchronizations.get(si);
            TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
            CIMObjectPath synchronized_payload = createStorageSynchronizedCOP(synchro);
            // The class name is compared exactly, case included, unlike the key names below.
            if (!synchronized_payload.getObjectName().equals("IBMTSESS_StorageSynchronized"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations is not a IBMTSESS_StorageSynchronized", null);
            TransactionThread.log.debugMessage("***** Beginning getting keys!", null);
            java.util.Vector keys = synchronized_payload.getKeys();
            if (keys != null)
                TransactionThread.log.debugMessage("***** There are " + keys.size() + " keys", null);
            for (int j = 0; j < keys.size(); j++) {
                CIMProperty prop = (CIMProperty) keys.get(j);
                TransactionThread.log.debugMessage("***** prop.getName() = " + prop.getName(), null);
                TransactionThread.log.debugMessage("***** prop.getValue() = " + prop.getValue(), null);
                if (prop.getName().equalsIgnoreCase("SystemElement")) {
                    srcVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting srcVol = " + srcVol, null);
                } else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
                    tgtVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting tgtVol = " + tgtVol, null);
                }
            }
            TransactionThread.log.debugMessage("***** Done getting srcVol and tgtVol", null);

            // An entry lacking either key is skipped, and its slot in the pair array is left
            // unset.
            if (srcVol == null || tgtVol == null) {
                TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);
                continue;
            }

            // The call is only rejected here when neither element names IBMTSESS_Volume.
            if (synchronizations.get(si) != null &&
                !srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
                !tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);

            // Unwrap StorageSynchronized and reform it into NIResourceIDPair
            NIVolumeID source = getNiVolFromCop(
                    context, srcVol);
            NIVolumeID target = getNiVolFromCop(
                    context, tgtVol);
            // Either volume failing to map to an internal ID rejects the whole call. No partial
            // query is made.
            if (source == null || target == null)
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Could not retrieve internal Volume IDs", null);

            // The pair keeps the index of its entry in the cleaned list, so results line up with
            // the synchronizations in order.
            resourcePairs[si] = new NIResourceIDPair(source, target);
            TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVol.getObjectName(),
                    null);
            TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVol.getObjectName(),
                    null);
        }

        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        /* Get the PPRC service */
        NIPPRCService pprc = (NIPPRCService) connector
                .getNIService((byte) 12);
        if (pprc == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve PPRCCopyService", connector);
        }

        /* Call ESS PPRC to get the number of out of sync tracks */
        try {
            // One query covers all pairs, and the returned counts are read as one per pair in the
            // same order.
            TransactionThread.log.debugMessage("Calling Internal Services method " + method + "...", null);
            result_numOutOfSyncTracks = null;
            long start = System.currentTimeMillis();
            Utils.showNIMethodParams("NIPPRCService", "queryCopyOutOfSync", resourcePairs);
            NIQueryOutOfSyncResult result = pprc
                    .queryCopyOutOfSync(resourcePairs);
            Utils.logNIResultValue("NIPPRCService", "queryCopyOutOfSync", result);
            // Only a successful result supplies counts. On a null or failed result the array stays
            // null, and the method falls through to the final error return.
            if (result != null && result.isSuccessful()) {
                result_numOutOfSyncTracks = result.getNumOutOfSyncTracks();
                TransactionThread.log.getTime(method + " call duration - ", start,
                        System.currentTimeMillis());
            } else {
                if (result == null) {
                    createNULLErrorValue(3,
                            "Error in executing " + method, null);
                } else {
                    createNIReturnValue(result.getCode(),
                            "Error in executing " + method, null);
                }
            }
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception in executing " + method, connector);
        }
        // The counts are logged in hex, comma-separated and ending with a period. For example,
        // [16, 255] logs "Result is:10,ff.".
        if (result_numOutOfSyncTracks != null) {
            String output = "Result is:";
            for (short i = 0; i < result_numOutOfSyncTracks.length - 1; i++)
                output += Long.toHexString(result_numOutOfSyncTracks[i]) + ",";
            output += Long
                    .toHexString(result_numOutOfSyncTracks[result_numOutOfSyncTracks.length - 1])
                    + '.';
            TransactionThread.log.debugMessage(output, null);
            // The output parameter "Result" carries the raw long array of track counts, with this
            // CIM type.
            CIMDataType cdt = new CIMDataType(28);
            CIMValue cv1 = new CIMValue(result_numOutOfSyncTracks, cdt);
            CIMProperty cp = new CIMProperty("Result", cv1);
            context.out.addElement(cp);
            TransactionThread.log.debugExit(
                    "Output Parameter Sizes"
                            + ((long[]) cp.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed " + method, null);
            return createReturnValue((long) 0, connector);
        }
        // Reached when the query gave no counts, so the caller gets error 3 instead of an empty
        // result.
        return createNULLErrorValue(3,
                "Failed to execute " + method + ".", connector);
    }

    /**
     * Get the number of out of sync tracks for a flash copy synchronization.
     *
     * @param context service context
     * @param synchronizations list of flash copy synchronizations
     * @return query result
     * @throws CIMException
     */
    public CIMValue QueryFCOutOfSync(ProviderContext context,
            Vector synchronizations) throws CIMException {
        String method = "QueryFCOutOfSync";
        
        // As for the PPRC query, return code 1 means the configuration lacks 2.4 support.
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        long[] result_numOutOfSyncTracks = null;
        // Check input parameter
        NIResourceIDPair[] resourcePairs;
        resourcePairs = new NIResourceIDPair[synchronizations.size()];
        if (synchronizations == null || synchronizations.size() == 0) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations must NOT be null", null);
        } else {// Drop null Synchronization objects from the list
            // Removal goes backwards so that the indexes not yet visited stay valid.
            for (int index = synchronizations.size() - 1; index >= 0; index--) {
                if (synchronizations.get(index) == null){
                    TransactionThread.log.debugMessage("Synchronizations object is null", new Integer (index));
                    synchronizations.remove(index);
                }
            }
            if (synchronizations.isEmpty())
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations contained null values", null);
        }

        context.cop.getFullNameSpace();
        // Each StorageSynchronized path is split into the source (SystemElement) and target
        // (SyncedElement) volume paths.
        for (int si = 0; si < synchronizations.size(); si++) {
            /**
             * For each StorageSynchronized in the list, decode it to objects:
             * srcVol and tgtVol
             */
            CIMObjectPath srcVol = null, tgtVol = null;

            String synchro = (String)synchronizations.get(si);
            TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
            CIMObjectPath synchronized_payload = createStorageSynchronizedCOP(synchro);
            if (!synchronized_payload.getObjectName().equals("IBMTSESS_StorageSynchronized"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations is not a IBMTSESS_StorageSynchronized", null);
            TransactionThread.log.debugMessage("***** Beginning getting keys!", null);
            java.util.Vector keys = synchronized_payload.getKeys();
            if (keys != null)
                TransactionThread.log.debugMessage("***** There are " + keys.size() + " keys", null);
            for (int j = 0; j < keys.size(); j++) {
                CIMProperty prop = (CIMProperty) keys.get(j);
                TransactionThread.log.debugMessage("***** prop.getName() = " + prop.getName(), null);
                TransactionThread.log.debugMessage("***** prop.getValue() = " + prop.getValue(), null);
                if (prop.getName().equalsIgnoreCase("SystemElement")) {
                    srcVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting srcVol = " + srcVol, null);
                } else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
                    tgtVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting tgtVol = " + tgtVol, null);
                }
            }
            TransactionThread.log.debugMessage("***** Done getting srcVol and tgtVol", null);

            // Entries without both volume keys are skipped, and their pair slot stays unset.
            if (srcVol == null || tgtVol == null) {
                TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);
                continue;
            }

            if (synchronizations.get(si) != null &&
                !srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
                !tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);

            // Unwrap StorageSynchronized and reform it into NIResourceIDPair
            NIVolumeID source = getNiVolFromCop(
                    context, srcVol, 4);
            NIVolumeID target = getNiVolFromCop(
                    context, tgtVol, 4);
            // A volume that cannot be mapped to an internal ID rejects the whole call.
            if (source == null || target == null)
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Could not retrieve internal Volume IDs", null);

            resourcePairs[si] = new NIResourceIDPair(source, target);
            TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVol.getObjectName(),
                    null);
            TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVol.getObjectName(),
                    null);
        }

        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        /* Get the FlashCopy service */
        NIFlashCopyService flashCopy = (NIFlashCopyService) connector
                .getNIService((byte) 6);
        if (flashCopy == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve FlashCopyService", connector);
        }

        /* Call ESS Flashcopy to get the number of out of sync tracks */
        try {
            TransactionThread.log.debugMessage("Calling Internal Services method " + method + "...", null);
            result_numOutOfSyncTracks = null;
            long start = System.currentTimeMillis();
            Utils.showNIMethodParams("NIFlashCopyService", "queryOutOfSync", resourcePairs);
            NIQueryOutOfSyncResult result = flashCopy
                    .queryOutOfSync(resourcePairs);
            Utils.logNIResultValue("NIFlashCopyService", "queryOutOfSync", result);
            // Counts are taken only from a successful result. Otherwise the array stays null and
            // the final error return is used.
            if (result != null && result.isSuccessful()) {
                result_numOutOfSyncTracks = result.getNumOutOfSyncTracks();
                TransactionThread.log.getTime("QueryOfSync call duration - ", start,
                        System.currentTimeMillis());
            } else {
                if (result == null) {
                    createNULLErrorValue(3,
                            "Error in executing " + method, null);
                } else {
                    createNIReturnValue(result.getCode(),
                            "Error in executing " + method, null);
                }
            }
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception in executing " + method, connector);
        }
        // The log line lists the counts in hex, e.g. [16, 255] gives "Result is:10,ff.". "Result"
        // then carries the raw long array.
        if (result_numOutOfSyncTracks != null) {
            String output = "Result is:";
            for (short i = 0; i < result_numOutOfSyncTracks.length - 1; i++)
                output += Long.toHexString(result_numOutOfSyncTracks[i]) + ",";
            output += Long
                    .toHexString(result_numOutOfSyncTracks[result_numOutOfSyncTracks.length - 1])
                    + '.';
            TransactionThread.log.debugMessage(output, null);
            CIMDataType cdt = new CIMDataType(28);
            CIMValue cv1 = new CIMValue(result_numOutOfSyncTracks, cdt);
            CIMProperty cp = new CIMProperty("Result", cv1);
            context.out.addElement(cp);
            TransactionThread.log.debugExit(
                    "Output Parameter Sizes"
                            + ((long[]) cp.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed " + method, null);
            return createReturnValue((long) 0, connector);
        }
        // Returned when no counts were obtained from the FlashCopy query.
        return createNULLErrorValue(3,
                "Failed to execute " + method + ".", connector);
    }

    
}
