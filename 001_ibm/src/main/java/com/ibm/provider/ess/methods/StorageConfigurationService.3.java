package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType3990Model3;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataType3380;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

/**
 * Storage Configuration Service provider methods used by Storage Configuration Service
 *
 */
public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants {
    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////// CIM PROVIDER METHOD
    // :IBMTSESS_StorageConfigurationService///////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates one or more volumes in the given IBMTSESS_VolumeSpace pool.
     *
     * @param context provider context; output parameters are added to context.out
     * @param elementNames names for the new volumes, or null/empty for default names
     * @param raidType "raid5" or "raid10"; if given it must match the pool's redundancy
     * @param targetLSS hexadecimal LSS address, or null to pick an available LSS
     * @param dataType 0 (3380), 1 (3390), 3 (FB 512), 4 (FB 520 protected), 5 (FB 520 unprotected),
     *        or null for the pool's default
     * @param volumeSize requested size of each volume
     * @param inPool object path of the IBMTSESS_VolumeSpace pool
     * @param numberOfVolumes number of volumes to create; 1 if not positive
     * @param returnSingle true to return a single TheElement reference instead of Results and TheElements
     * @return 0 on success, 4097 if the requested size is not a supported size, an error value otherwise
     */
    private CIMValue createVolumesFromStoragePoolNNN(ProviderContext context, Vector elementNames, String raidType,
            String targetLSS, UnsignedInt16 dataType, UnsignedInt64 volumeSize, CIMObjectPath inPool,
            int numberOfVolumes, boolean returnSingle) {

        TransactionThread.log.debugMessage("Creating Volume...", null);

        CIMOMHandle c = context.source.getCIMOMHandle();

        GenericProvider provider = context.source;

        // get config information stuff
        DeviceConfiguration config = context.config;
        long connectionID = context.transactionID;

        // Zero or negative counts are replaced by one instead of being rejected.
        if (numberOfVolumes <= 0) {
            TransactionThread.log.debugMessage("Missing NrOfVolumes. Using default value 1.", null);
            numberOfVolumes = 1;
        }

        // An empty or null ElementNames vector is allowed and gives default names. Otherwise it
        // needs exactly one name per volume.
        if (elementNames != null && elementNames.size() != 0 && elementNames.size() != numberOfVolumes) {
            return createReturnValue(
                INVALID_ELEMENTNAME,
                "ElementNames is different than numberOfVolumes to be created",
                null);
        }
        Vector volNames = setAllElementNames(elementNames, numberOfVolumes);

        int dataTypeInt = -1;
        if (dataType != null) {
            dataTypeInt = dataType.intValue();
            // Value 2 is not a supported data type. Only 0, 1, 3, 4 and 5 are mapped in the switch
            // below.
            if (dataTypeInt < 0 || dataTypeInt == 2 || dataTypeInt > 5) {
                return createReturnValue(INVALID_DATATYPE, "Unknown DataType.", null);
            }
        }
        if (raidType != null && !raidType.equalsIgnoreCase("raid5") && !raidType.equalsIgnoreCase("raid10")) {
            return createReturnValue(INVALID_GOAL, "Unknown RaidType", null);
        }
        // The pool class name is compared case-insensitively, so only VolumeSpace pools are
        // accepted.
        if (inPool == null || !inPool.getObjectName().equalsIgnoreCase("IBMTSESS_VolumeSpace")) {
            return createReturnValue(INVALID_INPOOL, "InPool is null or not VolumeSpace", null);
        }
        // Size must be positive. Whether the size is supported is checked later, against the
        // advisor.
        if (volumeSize == null || volumeSize.longValue() <= 0) {
            return createReturnValue(INVALID_SIZE, "Wrong Size", null);
        }

        String inPoolString = "";
        String inPoolRAIDType = "";
        String inPoolExtPoolObjectNumber = "";
        String inPoolDataType = "";
        String inPoolEssObjectNumber = "";
        int extentPoolNumber = -1;

        try {
            Object obj = provider.getFastProperty(0, inPool, inPool.getObjectName(), "InstanceID");
            inPoolString = obj.toString();

            if (null == inPoolString || inPoolString.length() == 0) {
                return createReturnValue(INVALID_INPOOL, "Could not get InstanceID from InPool", null);
            }
            String inPoolRAIDInfo = ((EssProvider)context.source).getFormatRedundancy(inPoolString);
            if (null == inPoolRAIDInfo) {
                return createReturnValue(INVALID_INPOOL, "Format redundancy not found in internal data", null);
            }
            // Format redundancy is kept as "<datatype>:<raid>", for example "FB:raid5". If there
            // is no colon, indexOf returns -1 and substring throws, which the catch below reports
            // as INVALID_INPOOL.
            inPoolDataType = inPoolRAIDInfo.substring(0, inPoolRAIDInfo.indexOf(":"));
            inPoolRAIDType = inPoolRAIDInfo.substring(inPoolRAIDInfo.indexOf(":") + 1);

            if (dataTypeInt == -1) {
                // When no DataType is given, FB pools default to 3 (FB 512) and all other pools
                // default to 1 (3390).
                dataTypeInt = inPoolDataType.equalsIgnoreCase("FB") ? 3 : 1;
            }

            // Lets check if the raidtype in input matches the
            // inpools raidtype. If not then return INVALID_INPOOL_REDUNDANCY
            if (raidType != null) {
                if (!raidType.equalsIgnoreCase(inPoolRAIDType)) {
                    return createReturnValue(INVALID_INPOOL_REDUNDANCY, "Input redundancy does not match InPool redundancy", null);
                }
            }
            else {
                if (!inPoolRAIDType.equalsIgnoreCase("raid5") &&
                    !inPoolRAIDType.equalsIgnoreCase("raid10")) {
                    return createReturnValue(INVALID_INPOOL_REDUNDANCY, "InPool redundancy is invalid", null);
                }
            }
            // parse the instance id for ESSId and ExtPool number

            inPoolString = inPoolString.substring(0, inPoolString.length());
            // InstanceID is expected to be "<essid>-<...>vs<number>". The text before the first
            // '-' must equal config.id, and the digits after "vs" are the extent pool number. If
            // there is no '-', substring(0, -1) throws and the request fails as INVALID_INPOOL.
            int instanceIdEssId = inPoolString.indexOf("-"); // get essid string-number
            inPoolEssObjectNumber = inPoolString.substring(0, instanceIdEssId);
            inPoolExtPoolObjectNumber = inPoolString.substring(instanceIdEssId + 1);

            if (!inPoolEssObjectNumber.equalsIgnoreCase(config.id)) {
                return createReturnValue(SYSTEM_SCOPE, "Service and VS scope don't match", null);
            }
            else {
                // get extent pool number
                inPoolString = inPoolExtPoolObjectNumber.substring(inPoolExtPoolObjectNumber.indexOf("vs") + 2);
                // parseInt throws on non-numeric text after "vs", and that case also ends as
                // INVALID_INPOOL.
                extentPoolNumber = Integer.parseInt(inPoolString);
            }
        }
        catch (Exception exception) {
            TransactionThread.log.exception(exception);
            return createReturnValue(INVALID_INPOOL, "Exception in parsing InPool", null);
        }
        NIConnection niConnection = null;
        // Get the connection object used for service connections
        niConnection = NIConnectionManager.getInstance().getConnection(config.apiIpAddress);
        if (niConnection == null) {
            return createNULLErrorValue(1, "Null connection when creating volumes.", niConnection);
        }
        if (!niConnection.checkNiConnection()) {
            return createConnectionFailValue(null, niConnection);
        }

        NILogicalConfigurationService niService = (NILogicalConfigurationService)niConnection.getNIService((byte) 8);
        if (niService == null) {
            return createNULLErrorValue(
                2,
                "Cannot retrieve LogicalConfigurationService",
                niConnection);
        }

        NIConfigurationAdvisor niAdvisor = (NIConfigurationAdvisor)niConnection.getNIAdvisor((byte) 0);
        if (niAdvisor == null) {
            return createNULLErrorValue(
                2,
                "Cannot retrieve ConfigurationAdvisor",
                niConnection);
        }

        NIExtentPool[] extentPool = null;
        NIExtentPoolID[] extentPoolIDs = new NIExtentPoolID[1];
        extentPoolIDs[0] = new NIExtentPoolID((NIESSID)config.apiRelatedObj, extentPoolNumber);

        QueryResult query = getExtentPools(niService, extentPoolIDs, niConnection, "");
        if (!query.isSuccessful()) {
            return query.getError();
        }
        else {
            extentPool = (NIExtentPool[])query.getResourceList().toArray(new NIExtentPool[0]);
        }
        // Verify that the extentpool specified supports the format specified.
        if (extentPool[0].getExtentType().equals(NIExtentTypeCKD.Option)
            && !inPoolDataType.equalsIgnoreCase("CKD")) {
            return createReturnValue(INVALID_INPOOL, "Should be CKD", niConnection);
        }

        if (extentPool[0].getExtentType().equals(NIExtentTypeFB.Option)
            && !inPoolDataType.equalsIgnoreCase("FB")) {
            return createReturnValue(INVALID_INPOOL, "Should be FB", niConnection);
        }
        // FB pools accept data types 3 to 5, and CKD pools accept 0 and 1. This check runs after
        // defaulting, so an explicit DataType that does not fit the pool type is caught here.
        if ((inPoolDataType.equalsIgnoreCase("FB") && (dataTypeInt < 3 || dataTypeInt > 5))
            || (inPoolDataType.equalsIgnoreCase("CKD") && dataTypeInt > 1)) {
            return createReturnValue(INVALID_INPOOL_DATATYPE, "DataType does not match VS type.", niConnection);
        }
        NIDataType niDataType = null;
        NIVolumeType niVolumeType = null;

        switch (dataTypeInt) {
            case 0:
                niDataType = (NIDataType)NIDataType3380.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeCKDBase.Option;
                break;
            case 1:
                niDataType = (NIDataType)NIDataType3390.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeCKDBase.Option;
                break;
            case 3:
                niDataType = (NIDataType)NIDataTypeBlock512.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            case 4:
                niDataType = (NIDataType)NIDataTypeBlock520Protected.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            case 5:
                niDataType = (NIDataType)NIDataTypeBlock520Unprotected.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            default:
                // Unknown or Not Supported DataType
                return createReturnValue(INVALID_DATATYPE, "Unknown DataType", niConnection);
        }
        int dataTypeSize = Utils.getBlockOrCylSize(niDataType);
        long size = volumeSize.longValue();
        String dataTypeParam = "";
        double changeLimit = 0;
        String sizeUnit = (inPoolDataType.equalsIgnoreCase("FB")) ? "blocks=" : "cyls=";
        populateSupportedSizeVolume(context, niAdvisor, extentPool[0], dataTypeInt, size, null);

        // populateSupportedSizeVolume writes the nearest supported size into context.out; element
        // 0 is read back and compared so that only an exactly supported size is created. Any other
        // request returns 4097 without touching the device.
        long supportedSizeLong = ((UnsignedInt64)((CIMProperty)context.out.elementAt(0)).getValue().getValue()).longValue();
        if (supportedSizeLong != size) {
            return createReturnValue(4097L, niConnection);
        }
        // The supported-size property must be removed here, otherwise it would remain ahead of the
        // Results, TheElements and Size output parameters added later.
        context.out.clear();

        // convert to number of blocks or cylinders
        long capOrCyl = size / dataTypeSize;
        dataTypeParam = sizeUnit + capOrCyl;

        TransactionThread.log.debugMessage("************* capOrCyl ******************", null);
        TransactionThread.log.debugMessage("************* " + dataTypeParam + " *************", null);
        TransactionThread.log.debugMessage("*****************************************", null);

        NIVolumeID[] vidArray = null;
        String[] resultsValueArray = new String[numberOfVolumes];
        int vidIndex = 0;
        int[] nextVolumeNumber = new int[numberOfVolumes];

        NILSS[] lss = null;
        NIConfigCreatedResult[] newLss = new NIConfigCreatedResult[1];
        NILSSID lssID = null;
        int numberOfVolumeToBeCreated = 0;
        try {
            // Only Get the available Lss, if it was not specified by the cim client.
            if (targetLSS == null && !inPoolDataType.equalsIgnoreCase("FB")) {
                // Get the list of CKD LSSs.
                query = getLogicalSubsystems(niService, (NIESSID)config.apiRelatedObj, NIDeviceTypeCKD.Option, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                // Pick the first available LSSs
                lss = (NILSS[])query.getResourceList().toArray(new NILSS[0]);

                query = getAvailableLcusForVolumes(niAdvisor, lss, extentPool[0], niConnection, "", LOGICAL_DATA_NO_LSS_AVAILABLE);

                if (!query.isSuccessful()) {
                    return query.getError();
                }
                lssID = (NILSSID)((NILSS)query.getResourceList().get(0)).getID();
            } // With a specified lss, retrieve the list of lss and verify it
            // exists.
            else if (targetLSS != null && !inPoolDataType.equalsIgnoreCase("FB")) {
                try {
                    // Target LSS is parsed as hexadecimal, for example "1A" gives address 26.
                    lssID = new NILSSID((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16));
                }
                catch (Exception exception) {
                    TransactionThread.log.exception(exception);
                    return createReturnValue(INVALID_LSS, "Invalid Lss passed in.", niConnection);
                }

                query = getLogicalSubsystems(niService, new NILSSID[] {
                    lssID
                }, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                else if (query.getResourceList().isEmpty()) {
                    // Lss is not existed, need to create it according to VS
                    // and LSS mapping
                    Utils.showNIMethodParams("NIConfigurationAdvisor", "getNextAvailableSSID",
                        ((NIESSID)config.apiRelatedObj).getStorageFacility());
                    int ssid = niAdvisor.getNextAvailableSSID(((NIESSID)config.apiRelatedObj).getStorageFacility());
                    TransactionThread.log.debugInternalCall("ssid = " + ssid);
                    NILSS newlss = NIResourceFactory.newLSS((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16), ssid, NIDeviceTypeCKD.Option, NICKDBaseCUType3990Model3.Option);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "createLogicalSubsystem", newlss);
                    newLss[0] = niService.createLogicalSubsystem(newlss);

                    if (newLss[0] == null) {
                        return createNULLErrorValue(4, "Cannot create LSS.", niConnection);
                    }
                    TransactionThread.log.debugInternalCall("result.getCode=" + newLss[0].getCode());
                    if (newLss[0].isSuccessful()) {
                        lssID = (NILSSID)newLss[0].getResourceID();
                    } // check result code
                    else {
                        return createNIReturnValue(newLss[0].getCode(), "Internal error in creating LSS", niConnection);
                    }
                }
                else { // verify it is available
                    // If the LSS exists, it must still be usable for this pool; otherwise
                    // INVALID_LSS is returned.
                    query = getAvailableLcusForVolumes(niAdvisor, (NILSS[])query.getResourceList().toArray(new NILSS[0]), extentPool[0], niConnection, "", INVALID_LSS);
                    if (!query.isSuccessful()) {
                        return query.getError();
                    }
                }
            }
            else if (targetLSS == null) {
                query = getLogicalSubsystems(niService, (NIESSID)config.apiRelatedObj, NIDeviceTypeFB.Option, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                // Pick the first available LSSs
                lss = (NILSS[])query.getResourceList().toArray(new NILSS[0]);

                Utils.showNIMethodParams("NIConfigurationAdvisor", "getAvailableLSSs", new Object[] {
                    lss, extentPool[0]
                });
                List availableLSS = niAdvisor.getAvailableLSSs(lss, extentPool[0]);

                if (availableLSS != null) {
                    TransactionThread.log.debugInternalCall("availableLSS.size() = " + availableLSS.size());
                }
                // The FB path asks the advisor directly and takes the address of the first
                // available LSS.
                if (availableLSS == null || availableLSS.size() == 0 || availableLSS.get(0) == null) {
                    return createReturnValue(LOGICAL_DATA_NO_LSS_AVAILABLE, "No available LSS", niConnection);
                }
                lssID = new NILSSID((NIESSID)config.apiRelatedObj, ((NIAvailableLSS)availableLSS.get(0)).getLssAddress());
            }
            else { // With a specified FB lss, just parse its address.
                try {
                    lssID = new NILSSID((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16));
                }
                catch (Exception exception) {
                    TransactionThread.log.exception(exception);
                    return createReturnValue(INVALID_LSS, "Invalid Lss passed in.", niConnection);
                }
            }
            Utils.showNIMethodParams("NIConfigurationAdvisor", "getNextVolumeNumber", new Object[] {
                lssID, new Integer(numberOfVolumes)
            });
            // Retrieve the next available volume ids
            nextVolumeNumber = niAdvisor.getNextVolumeNumber(lssID, numberOfVolumes);

            String nextVolumeNumberStr = "";
            numberOfVolumeToBeCreated = numberOfVolumes;
            String separator = ",";
            int volIds;
            for (volIds = 0; volIds < numberOfVolumes; volIds++) {
                nextVolumeNumberStr += nextVolumeNumber[volIds];
                if (volIds < (numberOfVolumes - 1)) {
                    nextVolumeNumberStr += separator;
                }
                // Each slot without a number gets an error entry in Results and lowers the count
                // of volumes to create.
                if (nextVolumeNumber[volIds] < 0) {
                    resultsValueArray[volIds] = createReturnValue(
                        LOGICAL_OP_CANNOT_GET_VOLUME_NUMBER,
                        "Volume " + volIds + " cannot be created.",
                        null).toString();
                    numberOfVolumeToBeCreated--;
                }
            }

            TransactionThread.log.debugInternalCall("nextVolumeNumber = " + nextVolumeNumberStr);

            String resultMsg = (numberOfVolumes == 1 ? "The id of the volume is " : "The ids of the volumes are ") + nextVolumeNumberStr;
            TransactionThread.log.debugMessage(resultMsg, null);
        }
        catch (Exception exception) {
            return createInternalExceptionValue(
                exception,
                "Could not get Lss or VolumeNumber.",
                niConnection);
        }
        // The arrays are sized to the reduced count, and the loop below takes the first
        // numberOfVolumeToBeCreated entries of nextVolumeNumber and volNames by position.
        vidArray = new NIVolumeID[numberOfVolumeToBeCreated];
        NIConfigCreatedResult[] results = null;
        NIVolume[] nivolume = new NIVolume[numberOfVolumeToBeCreated];
        try {
            int invalidVolumeIndex = 0;
            for (int volIds = 0; volIds < numberOfVolumeToBeCreated; volIds++) {
                // create volume to config
                nivolume[volIds] = NIResourceFactory.newVolume(
                    lssID,
                    nextVolumeNumber[volIds],
                    (String)volNames.elementAt(volIds),
                    (NIExtentPoolID)extentPoolIDs[0],
                    niDataType,
                    niVolumeType,
                    capOrCyl);

                if (nivolume[volIds] == null) {
                    resultsValueArray[volIds] = createNULLErrorValue(
                        4,
                        "Cannot get new instance of Volume to create.",
                        null).toString();
                    // Volumes the factory could not build stay null in the array passed to
                    // createVolumes. Creation stops only when every instance is null.
                    invalidVolumeIndex++;
                }
            }
            // We failed to get instances for all of the number of volumes
            // we are to create.
            if (invalidVolumeIndex == numberOfVolumeToBeCreated) {
                return createNULLErrorValue(4, "All instances to be created are null.", niConnection);
            }

            Utils.showNIMethodParams("NILogicalConfigurationService", "createVolumes", nivolume);
            results = niService.createVolumes(nivolume);
            Utils.logNIResultValue("NILogicalConfigurationService", "createVolumes", results);
        }
        catch (Exception exception) {
            return createInternalExceptionValue(exception, "Could not create Volume.", niConnection);
        }

        // A null first result is treated as failure of the whole call. Null results at other
        // positions are counted as single failures below.
        if (results == null || results[0] == null) {
            return createNULLErrorValue(4, "Could not create Volume.", niConnection);
        }

        int createFailCount = 0;
        String correlator = "0";
        MethodCacheBuffer cacheBuffer = new MethodCacheBuffer((NIESSID)config.apiRelatedObj, niService, null, null, niAdvisor);
        // We need to keep track of the vid portions of the vid's that
        // were successfully created against our cache.
        for (vidIndex = 0; vidIndex < numberOfVolumeToBeCreated; vidIndex++) {
            if (results[vidIndex] == null) {
                createFailCount++;
                resultsValueArray[vidIndex] = createNULLErrorValue(
                    4,
                    "Could not create Volume, null response from create call.",
                    null).toString();
            }
            else if (!results[vidIndex].isSuccessful()) {
                resultsValueArray[vidIndex] = createNIReturnValue(
                    results[vidIndex].getCode(),
                    "Internal error in creating Volume.",
                    null).toString();
                createFailCount++;
            }
            else {
                // The correlator "0" marks a successful slot in Results. It is tested again below
                // when the sizes are computed.
                resultsValueArray[vidIndex] = correlator;
                vidArray[vidIndex] = (NIVolumeID)results[vidIndex].getResourceID();
                // Each created volume is registered in the method cache buffer; the buffer is
                // written out in one step by flush afterwards.
                cacheBuffer.put("IBMTSESS_Volume", vidArray[vidIndex], 1);
            }
        }
        // Flush anything that was cached.
        cacheBuffer.flush();

        CIMProperty rList;
        if (!returnSingle) {
            // Create the results out parm for the create calls
            rList = new CIMProperty("Results", new CIMValue(resultsValueArray));
            context.out.addElement(rList);
        }

        // If everything failed and there was one volume, the return code is parsed from that
        // volume's Results entry so the specific error reaches the caller.
        if (createFailCount == numberOfVolumeToBeCreated) {
            if (numberOfVolumeToBeCreated == 1) {
                return createReturnValue(Long.parseLong(resultsValueArray[0]), "Creation failed.");
            }
            return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, "All volumes failed", niConnection);
        }
        else if (createFailCount > 0) {
            return createReturnValue(PARTIAL_SUCCESS, "Some of the volumes were created.", niConnection);
        }
        else { // We need to get the volume's to create the rest of
            // the output parm's
            String[] volCIMOPArray = new String[numberOfVolumeToBeCreated];
            CIMObjectPath firstVolPath = null;
            try {
                query = getVolumes(niService, vidArray, null, "");

                if (query.isSuccessful()) {
                    List volumes = query.getResourceList();

                    for (vidIndex = 0; vidIndex < numberOfVolumeToBeCreated; vidIndex++) {

                        // This assumes getVolumes returns volumes in the same order as vidArray,
                        // so index vidIndex matches the created id.
                        NIVolume volume = (NIVolume)volumes.get(vidIndex);

                        // Only really interested if the
                        // resultsValueArray equals the correlator. This
                        // means it was successfully created.
                        if (resultsValueArray[vidIndex].equalsIgnoreCase(correlator)) {
                            // All the volumes created in this request are of the same size.
                            // The last volume created sets the reported size.
                            // Get block or cylinder size and compute volume size.
                            long volumeBlockCount = volume.getCapacity();
                            // Reported size is capacity times the block or cylinder size. For
                            // example, 2097152 blocks of 512 bytes gives 1073741824. Because all
                            // volumes share one size, the last successful volume sets the value.
                            BigInteger bigVolSize = new BigInteger(String.valueOf(volumeBlockCount * dataTypeSize));
                            volumeSize = new UnsignedInt64(bigVolSize);
                        }
                        String cimNamespace = inPool.getNameSpace();
                        // Create the virtualESS volume object path
                        CIMObjectPath cimObjectPath = new CIMObjectPath("IBMTSESS_Volume");
                        cimObjectPath.setNameSpace(cimNamespace);

                        // The key properties are set on a new instance of the class only to
                        // produce the key bindings for the object path. The instance itself is not
                        // returned.
                        CIMInstance volumeInstance = c.getClass(cimObjectPath, false).newInstance();
                        volumeInstance.setProperty("SystemCreationClassName",
                            new CIMValue(new String("IBMTSESS_StorageSystem"), new CIMDataType(9)));
                        volumeInstance.setProperty("SystemName",
                            new CIMValue(new String(config.id), new CIMDataType(9)));
                        volumeInstance.setProperty("CreationClassName",
                            new CIMValue(new String("IBMTSESS_Volume"), new CIMDataType(9)));

                        String devId = NCache.getVolumeID(vidArray[vidIndex]);
                        volumeInstance.setProperty("DeviceID",
                            new CIMValue(new String(devId), new CIMDataType(9)));
                        cimObjectPath.setKeys(volumeInstance.getKeyValuePairs());

                        volCIMOPArray[vidIndex] = cimObjectPath.toString();
                        // When returnSingle is set, the path built in the last iteration is
                        // returned as TheElement.
                        firstVolPath = cimObjectPath;
                    }
                }
                else {
                    // Failing to read back created volumes is reported as an output error, even
                    // though the volumes already exist on the device.
                    throw new Exception("Unable to retrieve the volumes");
                }

                // TheElement OUT parameter
                if (returnSingle) {
                    rList = new CIMProperty("TheElement", new CIMValue(firstVolPath, CIMDataType.getPredefinedType(41)));
                }
                else {
                    rList = new CIMProperty("TheElements", new CIMValue(volCIMOPArray, CIMDataType.getPredefinedType(29)));
                }
                context.out.addElement(rList);

                // Size OUT parameter
                rList = new CIMProperty("Size", new CIMValue(volumeSize));
                context.out.addElement(rList);
            }
            catch (Exception exception) {
                TransactionThread.log.exception(exception);
                return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT, "Exception occured when populating output values.", niConnection);
            }
        }
        return createReturnValue(0L, niConnection);
    }
}
