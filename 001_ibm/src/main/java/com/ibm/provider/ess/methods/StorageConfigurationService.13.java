package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements
        EssProviderConstants {

    /**
     * Builds a yyyyMMddHHmmss string from the local time fields, padding each field to two digits.
     * getMonth is zero based, hence the +1. For example, 5 March 2004 09:07:03 gives
     * "20040305090703".
     */
    private String formatDate(Date dt) {
        String time = "" + (dt.getYear() + 1900);

        time = time + (dt.getMonth() < 9 ? "0" + (dt.getMonth() + 1) : ""
                + (dt.getMonth() + 1));

        time = time + (dt.getDate() < 10 ? "0" + dt.getDate() : ""
                + dt.getDate());

        time = time + (dt.getHours() < 10 ? "0" + dt.getHours() : ""
                + dt.getHours());

        time = time + (dt.getMinutes() < 10 ? "0" + dt.getMinutes() : ""
                + dt.getMinutes());

        time = time + (dt.getSeconds() < 10 ? "0" + dt.getSeconds() : ""
                + dt.getSeconds());

        return time;
    }

    // get the ni volume id from the cop

    private NIVolumeID getNiVolFromCop(ProviderContext info, CIMObjectPath cop)
            throws CIMException {
        GenericProvider thisProvider = info.source;
        String devId = null;
        String sysName = null;
        int ssid = -1;
        int lss;
        int volNum;
        // The scan stops early once both keys are found, but only after reading one extra key.
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("DeviceID")) {
                devId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("SystemName")) {
                sysName = (String) (prop.getValue().getValue());
            } else if (devId != null && sysName != null)
                break;
        }
        if (devId == null || sysName == null) {
            return null;
        }

        else { // lookup vs to get ssid value
            // DeviceID is read as hex. The first two digits are the LSS and the rest is the volume
            // number. For example, "1a05" gives lss 0x1a = 26 and volNum 0x05 = 5. A DeviceID
            // shorter than two characters or not in hex throws here.
            volNum = Integer.parseInt(devId.substring(2), 16);
            lss = Integer.parseInt(devId.substring(0, 2), 16);

            // find devid from id2DevConf
            DeviceConfiguration dc = (DeviceConfiguration) EssProvider.id2DevConf
                    .get(sysName);
            String ss = null;
            if (dc.isESSNNN()) {
                ss = (String) NCache.lookupCacheProperty(
                        "IBMTSESS_Volume", dc.id, devId, "ss");
            } else {
                Vector cmdResultVec = EssCLICmdHandler.lookupCache(
                        dc.ipAddress, "volume-fmtvol,cap,units,voltype,lss,"
                                + "vs,label,volser");
                // lookup ssid from vss for original volume
                Vector headerVec = new Vector();
                StringTokenizer result;
                String y = null;
                String vs = null;
                if (cmdResultVec != null) {
                    headerVec = thisProvider.createHeader((String) cmdResultVec
                            .get(thisProvider.getDictionary()
                                    .getHeaderLineNumber()));
                    for (int i = thisProvider.getDictionary()
                            .getRecordStartLineNumber(); i < cmdResultVec
                            .size(); i++) {
                        result = new StringTokenizer((String) cmdResultVec
                                .get(i));
                        // The first token of each record is the volume id. The remaining tokens
                        // are read in step with the header columns, starting at column 1, until
                        // the VS column is reached.
                        if ((result.nextToken()).equalsIgnoreCase(devId)) {
                            for (int j = 1; j < headerVec.size(); j++) {
                                y = (String) headerVec.get(j);
                                String x = result.nextToken();
                                if (y.equalsIgnoreCase("VS")) {
                                    vs = (String) x;
                                    break;
                                }
                            }
                        }
                    }
                }
                // now get the ssid
                if (vs != null) {
                    // vsSSIDs is keyed by the system name and the VS value joined with a dash.
                    ss = (String) EssProvider.vsSSIDs.get(sysName + "-" + vs);
                }
                // This falls back to the volume instance's own ss property when there is no VS
                // column value or no entry in vsSSIDs for this system and VS pair.
                if (vs == null || ss == null) {// get ss propery from original
                    // vol
                    CIMProperty ssProp = thisProvider.getInstance(info.transactionID,
                            cop, new CIMClass("IBMTSESS_Volume"), false).getProperty("ss");
                    if (ssProp != null) {
                        CIMValue ss0 = ssProp.getValue();
                        if (ss0 != null)
                            ss = (String) ss0.getValue();
                    }
                }
            }
            // An ssid of -1 means no subsystem id is known. It is used when the ss value is
            // missing or "***", and the volume is on an ESS NNN system or its LSS is below 16.
            if (ss == null || ss == "" || ss.equals("***")) {
                // technically on an ufb you don't have an ssid
                if (lss >= 16 && !dc.isESSNNN()) {

                    // The two hex digits of the LSS are appended in their decimal form and the
                    // result is read back as hex. For example, lss 16 gives "ff16", which is
                    // 0xff16 = 65302. Only LSS values of 16 or more reach this line.
                    ss = "ff" + lss;
                    ssid = Integer.parseInt(ss, 16);

                } else {

                    ssid = -1;
                }
            } else {

                // On ESS NNN systems whose name starts with "1750.", the cached ss value is
                // ignored and the ssid is forced to -1.
                if (dc.isESSNNN && sysName.startsWith("1750.")) {
                    ssid = -1;
                } else {
                    ssid = Integer.parseInt(ss, 16);
                }
            }
            NIESSID niEssId = null;
            NILSSID niLssId = null;
            // The provider's own NIESSID is used when the path names this system. Any other system
            // is resolved through id2DevConf.
            if (info.config.id.equalsIgnoreCase(sysName)) {
                niEssId = (NIESSID) info.config.apiRelatedObj;
            }
            // get the corresponding device configuration from devConf hashmap
            else {
                DeviceConfiguration targetDevConf = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                niEssId = (NIESSID) targetDevConf.apiRelatedObj;
            }
            // A device configuration without an API object yields no volume id rather than a
            // partial one.
            if (niEssId == null)
                return null;
            niLssId = new NILSSID(niEssId, lss, ssid);
            return new NIVolumeID(niLssId, volNum);
        }
    }

    /**
     * Works like the private overload, but the ssid is looked up only when capmemmode is 2 or 3.
     * In every other mode the LSS is built with ssid 0.
     */
    public static NIVolumeID getNiVolFromCop(ProviderContext info,
            CIMObjectPath cop, int capmemmode) throws CIMException {
        GenericProvider thisProvider = info.source;
        String devId = null;
        String sysName = null;
        int ssid = 0;
        int lss;
        int volNum;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("DeviceID")) {
                devId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("SystemName")) {
                sysName = (String) (prop.getValue().getValue());
            } else if (devId != null && sysName != null)
                break;
        }
        if (devId == null || sysName == null) {
            return null;
        }

        else { // lookup vs to get ssid value
            volNum = Integer.parseInt(devId.substring(2), 16);
            lss = Integer.parseInt(devId.substring(0, 2), 16);

            // If capmem mode is 2 or 3, you need the ssid.
            if (capmemmode == 2 || capmemmode == 3) {
                // find devid from id2DevConf
                DeviceConfiguration dc = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                String ss = null;
                if (dc.isESSNNN()) {
                    ss = (String) NCache.lookupCacheProperty(
                            "IBMTSESS_Volume", dc.id, devId, "ss");
                } else {
                    Vector cmdResultVec = EssCLICmdHandler.lookupCache(
                            dc.ipAddress, "volume-fmtvol,cap,units,voltype,"
                                    + "lss,vs,label,volser");
                    // lookup ssid from vss for original volume
                    Vector headerVec = new Vector();
                    StringTokenizer result;
                    String y = null;
                    String vs = null;
                    if (cmdResultVec != null) {
                        headerVec = thisProvider.createHeader((String) cmdResultVec
                                .get(thisProvider.getDictionary()
                                        .getHeaderLineNumber()));

                        for (int i = thisProvider.getDictionary()
                                .getRecordStartLineNumber(); i < cmdResultVec
                                .size(); i++) {
                            result = new StringTokenizer((String) cmdResultVec
                                    .get(i));
                            if ((result.nextToken()).equalsIgnoreCase(devId)) {
                                for (int j = 1; j < headerVec.size(); j++) {
                                    y = (String) headerVec.get(j);
                                    String x = result.nextToken();
                                    if (y.equalsIgnoreCase("VS")) {
                                        vs = (String) x;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // now get the ssid
                    if (vs != null) {
                        ss = (String) EssProvider.vsSSIDs.get(sysName + "-"
                                + vs);
                    }
                    if (vs == null || ss == null) {/*
                                                     * get ss propery from
                                                     * original vol
                                                     */
                        CIMProperty ssProp = thisProvider.getInstance(info.transactionID,
                                cop, new CIMClass("IBMTSESS_Volume"), false).getProperty("ss");
                        if (ssProp != null) {
                            CIMValue ss0 = ssProp.getValue();
                            if (ss0 != null)
                                ss = (String) ss0.getValue();
                        }
                    }
                }
                if (ss == null || ss == "" || ss.equals("***")) {
                    // technically on an ufb you don't have an ssid
                    if (lss >= 16 && !dc.isESSNNN) {

                        ss = "ff" + lss;
                        ssid = Integer.parseInt(ss, 16);

                    } else {

                        ssid = -1;
                    }
                } else {

                    if (dc.isESSNNN && sysName.startsWith("1750.")) {
                        ssid = -1;
                    } else {
                        ssid = Integer.parseInt(ss, 16);
                    }
                }

            }
            NIESSID niEssId = null;
            if (info.config.id.equalsIgnoreCase(sysName)) {
                niEssId = (NIESSID) info.config.apiRelatedObj;
            }
            // get the corresponding device configuration from devConf
            // hashmap
            else {
                DeviceConfiguration targetDevConf = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                niEssId = (NIESSID) targetDevConf.apiRelatedObj;
            }
            if (niEssId == null)
                return null;
            NILSSID niLssId = new NILSSID(niEssId, lss, ssid);
            return new NIVolumeID(niLssId, volNum);
        }
    }

    /**
     * Builds a volume id for a system that is not in id2DevConf, using only the key values and the
     * ssid supplied by the caller. Returns null unless VolID, EssID and LssID are all present.
     */
    private NIVolumeID getNiVolFromRemoteCop(ProviderContext info,
            CIMObjectPath cop, int ssid) throws CIMException {
        GenericProvider thisProvider = info.source;
        String essId = null;
        int lss = -1;
        int volNum = -1;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("VolID")) {
                // The first two characters of VolID are skipped and the rest is read as the hex
                // volume number.
                volNum = Integer.parseInt(((String) (prop.getValue().getValue()))
                        .substring(2), 16);
            } else if (prop.getName().equals("EssID")) {
                essId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("LssID")) {
                lss = Integer.parseInt((String) (prop.getValue().getValue()), 16);
            } else if (lss != 0 && essId != null && lss != 0)
                break;
        }
        // All three keys are needed. volNum and lss start at -1 as "not found" markers.
        if (volNum == -1 || essId == null || lss == -1) {
            return null;
        }

        else {
            NIVolumeID niVol = null;
            String essModel = null;
            String essNum = null;
            // EssID must contain a dot. The part before it becomes the sequence and the part after
            // it becomes the number. Without a dot, indexOf returns -1 and substring throws.
            String essSeq = (essId.substring(0, essId.indexOf(".")));
            long essSeqLong = 0;

            essNum = (essId.substring(essId.indexOf(".") + 1));
            // The model stays null and the sequence value stays 0, because only the sequence and
            // number strings are known here.
            NIESSID niEssId = new NIESSID(essSeq, essModel, essNum, essSeqLong);
            NILSSID niLssId = new NILSSID(niEssId, lss, ssid);
            niVol = new NIVolumeID(niLssId, volNum);
            return niVol;

        }
    }

    // PPRC Extensions
    private int getPPRCPath(NIPPRCService niServiceObj, NILSSID niSourceID,
            NILSSID niTargetID) throws Exception {
        long start = System.currentTimeMillis();
        Vector logicalPPRCPaths = queryPPRCPath(niServiceObj, niSourceID,
                niTargetID);
        TransactionThread.log.getTime("getPPRCPath: call queryPPRCPath",
                start, System.currentTimeMillis());
        if (logicalPPRCPaths == null) {
            NIPPRCCandidateConnection[] candidateConnections = null;
            // Check for FCP candidates:
            start = System.currentTimeMillis();
            // FCP candidates are tried first. ESCON is queried only when FCP returns nothing, and
            // eConnections records that ESCON was used.
            candidateConnections = queryFCPAvailableForPPRC(niServiceObj,
                    niSourceID, niTargetID, false);
            TransactionThread.log.getTime(
                    "getPPRCPath: call queryFCPAvailableForPPRC", start,
                    System.currentTimeMillis());
            boolean eConnections = false;
            if (candidateConnections == null) {
                // Check for ESCON candidates:
                start = System.currentTimeMillis();
                candidateConnections = queryESCONAvailableForPPRC(
                        niServiceObj, niSourceID, niTargetID);
                TransactionThread.log
                        .getTime(
                                "getPPRCPath: call queryESCONAvailableForPPRC",
                                start, System.currentTimeMillis());
                if (candidateConnections == null) {
                    return -1; // No candidates available.
                } else {
                    eConnections = true;
                    TransactionThread.log
                            .debugMessage("ESCON Candidate Connections found",
                                    new Integer(candidateConnections.length));
                }
            } else {
                TransactionThread.log
                        .debugMessage("FCP Candidate Connections found",
                                new Integer(candidateConnections.length));
            }
            // The option asks the service not to create the path again if it already exists.
            NIPPRCEstablishPath epOpts[] = { NIPPRCEstablishPathDoNotCreateIfPathExists.Option };
            NICopyResult niCopyResult;
            Utils.showNIMethodParams("NIPPRCService", "establishPath",
                    new Object[] { niSourceID, niTargetID, epOpts,
                            candidateConnections });
            niCopyResult = niServiceObj.establishPath(niSourceID, niTargetID,
                    epOpts, candidateConnections);
            Utils.logNIResultValue("NIPPRCService", "establishPath",
                    niCopyResult);
            if (niCopyResult.isSuccessful()) {
                return 0;
            } else if (eConnections
                    && niCopyResult.getCode() == 82L) {
                TransactionThread.log.debugMessage(
                        "PPRC Establish Path Failed, trying again...",
                        new Long(niCopyResult.getCode()));
                // Try establish path again:
                Utils.showNIMethodParams("NIPPRCService", "establishPath",
                        new Object[] { niSourceID, niTargetID, epOpts,
                                candidateConnections });
                NICopyResult niCopyResult2 = niServiceObj.establishPath(
                        niSourceID, niTargetID, epOpts, candidateConnections);
                Utils.logNIResultValue("NIPPRCService",
                        "establishPath", niCopyResult2);
                if (niCopyResult2.isSuccessful()) {
                    return 0;
                } else {
                    // A failed establish can still leave a usable path, so the path is queried
                    // again before reporting -2.
                    logicalPPRCPaths = queryPPRCPath(niServiceObj,
                            niSourceID, niTargetID);
                    if (logicalPPRCPaths != null) {
                        return 0;
                    }
                    TransactionThread.log.debugMessage(
                            "PPRC Establish Path Failed (NI error 0x"
                                    + Long.toHexString(niCopyResult2.getCode())
                                    + ")", new Long(niCopyResult2.getCode()));
                    return -2;
                }
            } else {
                logicalPPRCPaths = queryPPRCPath(niServiceObj,
                        niSourceID, niTargetID);
                if (logicalPPRCPaths != null) {
                    return 0;
                }
                TransactionThread.log.debugMessage("PPRC Establish Path Failed (NI error 0x"
                        + Long.toHexString(niCopyResult.getCode()) + ")",
                        new Long(niCopyResult.getCode()));
                return -2;
            }
        }
        // This is reached only when the first query already found a matching path.
        return 0; // PPRC Path Exists.
    }

    /**
     * Returns only the paths from the source LSS whose target LSS number and SSID both match the
     * target, and whose state is 1 or 12. Returns null, never an empty Vector, when nothing
     * matches or the query fails.
     */
    private Vector queryPPRCPath(NIPPRCService niServiceObj,
            NILSSID niSourceID, NILSSID niTargetID) throws Exception {
        long start = System.currentTimeMillis();
        NILogicalPathQueryResult niLogicalPathQueryResult;
        int i;
        Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath",
                new NILSSID[] { niSourceID });
        niLogicalPathQueryResult = niServiceObj
                .queryPPRCPath(new NILSSID[] { niSourceID });
        TransactionThread.log.getTime(
                "NILogicalPPRCPath: call queryPPRCPath", start,
                System.currentTimeMillis());

        Vector filteredPaths = new Vector();

        if (niLogicalPathQueryResult != null
                && niLogicalPathQueryResult.isSuccessful()) {
            TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size="
                    + niLogicalPathQueryResult.getLogicalPPRCPaths().size());
            // An empty result is reported as null, the same as a failed query, so callers only
            // need to test for null.
            if (niLogicalPathQueryResult.getLogicalPPRCPaths().size() == 0)
                return null;
            Vector logicalPPRCPaths = niLogicalPathQueryResult
                    .getLogicalPPRCPaths();

            for (i = 0; i < logicalPPRCPaths.size(); i++) {
                NILogicalPPRCPath logicalPath = (NILogicalPPRCPath) logicalPPRCPaths
                        .elementAt(i);
                if (logicalPath != null
                        && logicalPath.getTargetLSSNumber() == niTargetID
                                .getLSSNumber()
                        && logicalPath.getTargetSSID() == niTargetID
                                .getSSID()) {
                    int pathState = logicalPath.getState();
                    if (pathState == 1 || pathState == 12) {
                        filteredPaths.add(logicalPath);
                    }
                }
            }
            // Callers treat a non-null result as "path exists", so an empty list must become null.
            if (filteredPaths.size() == 0)
                filteredPaths = null;
            return filteredPaths;
        }
        // Only failed or null query results reach this logging.
        Utils.logNIResultValue("NIPPRCService", "queryPPRCPath",
                niLogicalPathQueryResult);
        return null;
    }

    /**
     * Returns null when the query fails or yields no candidates. With getMultiplePaths false, a
     * candidate is dropped if its source port ID matches the attached port ID of a candidate
     * already kept.
     */
    private NIPPRCCandidateConnection[] queryFCPAvailableForPPRC(
            NIPPRCService niServiceObj, NILSSID niSourceID,
            NILSSID niTargetID, boolean getMultiplePaths) throws Exception {
        long start = System.currentTimeMillis();
        NICandidateConnectionResult niCandidateConnectionResult;
        NIPPRCCandidateConnection[] filteredConnections = null;
        Utils.showNIMethodParams("NIPPRCService",
                "queryFCPAvailableForPPRC", new Object[] { niSourceID,
                        niTargetID });
        niCandidateConnectionResult = niServiceObj.queryFCPAvailableForPPRC(
                niSourceID, niTargetID);
        TransactionThread.log.getTime(
                "queryFCPAvailableForPPRC: call queryFCPAvailableForPPRC",
                start, System.currentTimeMillis());
        if (niCandidateConnectionResult != null
                && niCandidateConnectionResult.isSuccessful()) {
            TransactionThread.log
                    .debugInternalCall("FCPCandidates.size="
                            + niCandidateConnectionResult.getFCPCandidates().length);

            if (niCandidateConnectionResult.getFCPCandidates().length == 0)
                return null;
            NIFCPCandidateConnection[] candidateConnections = niCandidateConnectionResult
                    .getFCPCandidates();
            if (!getMultiplePaths) {
                // keep only one candidate per port
                Vector filteredCandidates = new Vector();
                for (int i = 0; i < candidateConnections.length; i++) {
                    int portID = candidateConnections[i].getSourcePort()
                            .getPortID();
                    boolean add = true;
                    for (int j = 0; j < filteredCandidates.size(); j++) {
                        if (portID == ((NIFCPCandidateConnection) filteredCandidates
                                .get(j)).getAttachedPort().getPortID()) {
                            add = false;
                            break;
                        }
                    }
                    if (add)
                        filteredCandidates.add(candidateConnections[i]);
                }
                filteredConnections = new NIPPRCCandidateConnection[filteredCandidates
                        .size()];
                for (int i = 0; i < filteredCandidates.size(); i++)
                    filteredConnections[i] = (NIPPRCCandidateConnection) filteredCandidates
                            .get(i);
            } else {
                filteredConnections = new NIPPRCCandidateConnection[candidateConnections.length];
                for (int i = 0; i < candidateConnections.length; i++)
                    filteredConnections[i] = candidateConnections[i];
            }
            // Filtering cannot empty a non-empty list, but this guard keeps the "null, never
            // empty" rule for callers.
            if (filteredConnections.length == 0)
                return null;
            return filteredConnections;
        } else {
            Utils.logNIResultValue("NIPPRCService",
                    "queryFCPAvailableForPPRC", niCandidateConnectionResult);
        }
        return null;
    }

}
