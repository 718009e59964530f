/*
 * Periodically polls one storage system over an NI connection for extent pool, I/O port, rank and
 * logical volume performance results, keeps the latest results in fields, and turns them into CIM
 * statistics instances on demand. run drives the cycle: it sends deletion indications for
 * instances built from the previous results, calls getNIData to fetch and publish new results,
 * sends creation indications for the new instances, then sends a status modification indication
 * and sleeps. addStatsInstances answers CIM queries from the same fields, either one instance
 * looked up by InstanceID or all instances of a class, and waits briefly for the first fetch
 * through dataOK. Every InstanceID is the system id, a dash and a per-kind suffix, and each
 * single-instance lookup parses that same form back.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

import java.util.Date;
import java.util.Vector;

/**
 * Uses the inherited provider, ess, error, error_msg, frequency and sleep members; run loops until
 * isFinished reports true, so each fetch and each indication pass happens on the thread that runs
 * run.
 */
public class EssNIPerformanceStatistics extends PerformanceStatistics {

    /**
     * Construction time in milliseconds; reported as StartStatisticTime on every instance of all
     * four kinds.
     */
    private long startDate;

    /**
     * Latest extent pool results; null when the last fetch got a null or empty array, an
     * unsuccessful first entry, or an exception.
     */
    private VolumeSpaceStats mapPoolResult;

    /**
     * Updated whenever the extent pool query returns a non-empty array, whether its first entry
     * succeeded or not; reported as StatisticTime on volume space instances.
     */
    private long volSpaceDate;

    /**
     * Latest port results; null unless the last port query returned a non-empty array whose first
     * entry succeeded.
     */
    private NIPortPerformanceResult[] portResult;

    /**
     * Updated only on a successful port query, so after a failed one it keeps the previous time.
     */
    private long portDate;

    /**
     * Latest rank results; null unless the last rank query returned a non-empty array whose first
     * entry succeeded.
     */
    private NIRankPerformanceResult[] rankResult;

    /**
     * Updated only on a successful rank query; reported as StatisticTime on storage extent
     * instances.
     */
    private long rankDate;

    /**
     * Vector of lssToVolumeStats, one entry per logical subsystem whose volume query succeeded in
     * the last fetch; null if that fetch failed with an exception.
     */
    private Vector mapVolumeResult;

    /**
     * Set once at the start of the volume pass, before any subsystem is queried, so all volume
     * instances share one StatisticTime.
     */
    private long volDate;

    /**
     * False until the first getNIData finishes, on either its normal or its exception path; while
     * false addStatsInstances adds nothing.
     */
    private boolean dataOK = false;

    /**
     * Extent pool statistics together with per pool aggregated values.
     */
    class VolumeSpaceStats {
        /**
         * Pool results as returned by the query; index i of every array below belongs to entry i
         * here.
         */
        NIExtentPoolPerformanceResult[] result;

        /**
         * One Vector per pool, reported as the RankIDs string array of that pool's instance.
         */
        Vector[] rankIDs;

        /**
         * One Vector per pool, reported as the RankNames string array.
         */
        Vector[] rankNames;

        /**
         * bytesRead through timeWritten hold one value per pool and are passed positionally to
         * mapNIPoolToInstance, which reports them as BytesRead, BytesWritten, NumberOfDDMs,
         * SectorSize, RankType, read and write operations and ReadTime and WriteTime.
         */
        long[] bytesRead;

        long[] bytesWritten;

        long[] sectorSize;

        long[] ddms;

        long[] rankType;

        long[] ioRead;

        long[] ioWritten;

        long[] timeRead;

        long[] timeWritten;

        /**
         * result must not be null, because createRanks reads result.length; getNIData only
         * constructs this with a non-empty array.
         */
        public VolumeSpaceStats(NIExtentPoolPerformanceResult[] result) {
            this.result = result;
            createRanks();
        }

        /**
         * Allocates the per pool values, all initialized to zero, and
         * placeholder rank lists.
         */
        private void createRanks() {
            // Every array is sized to the pool count, e.g. 3 pools give arrays of length 3, which
            // keeps index x valid in every array for any x that is valid in result.
            rankIDs = new Vector[result.length];
            rankNames = new Vector[result.length];
            bytesRead = new long[result.length];
            bytesWritten = new long[result.length];
            ddms = new long[result.length];
            sectorSize = new long[result.length];
            rankType = new long[result.length];
            ioRead = new long[result.length];
            ioWritten = new long[result.length];
            timeRead = new long[result.length];
            timeWritten = new long[result.length];
            // The explicit zeroes match Java's defaults for new long arrays; each pool gets its
            // own two Vectors, so adding to one pool's list leaves the others unchanged.
            for (int i = 0; i < result.length; i++) {
                bytesRead[i] = 0;
                bytesWritten[i] = 0;
                ddms[i] = 0;
                sectorSize[i] = 0;
                rankType[i] = 0;
                ioRead[i] = 0;
                ioWritten[i] = 0;
                timeRead[i] = 0;
                timeWritten[i] = 0;
                rankIDs[i] = new Vector();
                rankNames[i] = new Vector();

                rankIDs[i].addElement("need to be implemented");
                rankNames[i].addElement("need to be implemented");
            }
        }
    }

    /**
     * Volume statistics of one logical subsystem.
     */
    class lssToVolumeStats {
        /**
         * LSS number as lowercase hex padded to two characters, e.g. LSS 10 becomes "0a"; it forms
         * the first half of every volume InstanceID suffix.
         */
        String lss;

        /**
         * Volume results of that subsystem as returned by the query.
         */
        NIVolumePerformanceResult[] result;

        public lssToVolumeStats(String lss, NIVolumePerformanceResult[] result) {
            this.lss = lss;
            this.result = result;
        }
    }

    /**
     * Only records startDate; no data is fetched here, so dataOK stays false until run has called
     * getNIData once.
     */
    public EssNIPerformanceStatistics(EssProvider p, DeviceConfiguration e,
            String eid, Integer frequency, Long offsetM) {
        super(p, e, eid, frequency, offsetM);
        startDate = System.currentTimeMillis();
    }

    /**
     * Adds the statistics instances of the given class to qResult: the one
     * matching keyValue, or all if keyValue is null. With localOnly set only
     * the object paths are added.
     */
    public void addStatsInstances(String c, String keyValue, boolean localOnly,
            Vector qResult) {
        // Any exception is logged and swallowed, so the caller keeps whatever had been added to
        // qResult before it.
        try {
            // Before the first fetch has been published, waits half a second once and then returns
            // with qResult unchanged if there is still no data.
            if (!dataOK) {
                sleep(500);
                if (!dataOK) {
                    return;
                }
            }
            // With a key, exactly one class is searched; an unknown class name returns without
            // adding anything.
            if (keyValue != null) {
                CIMInstance result = null;
                if (c.equals("IBMTSESS_VolumeStatistics")) {
                    result = getVolumeInstance(keyValue);
                } else if (c.equals("IBMTSESS_VolumeSpaceStatistics")) {
                    result = getVSInstance(keyValue);
                } else if (c.equals("IBMTSESS_StorageExtentStatistics")) {
                    result = getRankInstance(keyValue);
                } else if (c.equals("IBMTSESS_FCPortStatistics")) {
                    result = getFCPortInstance(keyValue);
                } else {
                    return;
                }
                // A null result means the key was malformed or no current entry matches it.
                if (result != null) {
                    // With localOnly the path built from the fully mapped instance is added
                    // instead of the instance.
                    if (localOnly) {
                        qResult.add(new CIMObjectPath(result));
                    } else {
                        qResult.add(result);
                    }
                }
            } else {
                // Without a key every current instance of the class is added; unknown class names
                // add nothing.
                if (c.equals("IBMTSESS_VolumeStatistics")) {
                    getAllVolumeInstances(qResult, localOnly);
                } else if (c.equals("IBMTSESS_VolumeSpaceStatistics")) {
                    getAllVSInstances(qResult, localOnly);
                } else if (c.equals("IBMTSESS_StorageExtentStatistics")) {
                    getAllRankInstances(qResult, localOnly);
                } else if (c.equals("IBMTSESS_FCPortStatistics")) {
                    getAllFCPortInstances(qResult, localOnly);
                }
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);
        }
    }

    /**
     * Builds one instance per port with InstanceID "essId-interfaceId". If the class can't be read
     * or there are no port results, returns leaving result unchanged; if any port throws, the
     * whole vector is cleared, including entries the caller had put there before the call.
     */
    private void getAllFCPortInstances(Vector result, boolean localOnly) {
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_FCPortStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return;
        }
        if (portResult == null) {
            return;
        }
        // Reading the field once keeps the loop on one array even if getNIData assigns a new one
        // to portResult meanwhile.
        NIPortPerformanceResult[] ports = portResult;
        for (int x = 0; x < ports.length; x++) {
            try {
                CIMInstance instance = cc.newInstance();
                // e.g. system id "S1" and interface identifier 12 give "S1-12", the same form
                // getFCPortInstance parses.
                instance.setProperty("InstanceID", new CIMValue(ess.id + "-"
                        + ports[x].getIOPort().getInterfaceIdentifier(),
                        CIMDataType.getPredefinedType(CIMDataType.STRING)));
                // For localOnly the instance carries only InstanceID before its path is taken; no
                // statistics are mapped.
                if (localOnly) {
                    result.add(new CIMObjectPath(instance));
                } else {
                    mapNIPortToInstance(ports[x], instance);
                    result.add(instance);
                }
            } catch (Exception ce) {
                // A single failure discards every entry in the vector, so callers get all ports or
                // none.
                result.removeAllElements();
                return;
            }
        }
    }

    /**
     * Same pattern as getAllFCPortInstances for ranks, with InstanceID "essId-rankNumber"; a
     * failure on any rank clears the whole vector.
     */
    private void getAllRankInstances(Vector result, boolean localOnly) {
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_StorageExtentStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return;
        }
        if (rankResult == null) {
            return;
        }
        // Local copy of the field so a concurrent swap in getNIData can't change the array
        // mid-loop.
        NIRankPerformanceResult[] ranks = rankResult;
        for (int x = 0; x < ranks.length; x++) {
            try {
                CIMInstance instance = cc.newInstance();
                // e.g. system id "S1" and rank number 3 give "S1-3", matching what getRankInstance
                // expects.
                instance.setProperty("InstanceID", new CIMValue(ess.id + "-"
                        + ranks[x].getRank().getRankNumber(),
                        CIMDataType.getPredefinedType(CIMDataType.STRING)));
                if (localOnly) {
                    result.add(new CIMObjectPath(instance));
                } else {
                    mapNIRankToInstance(ranks[x], instance);
                    result.add(instance);
                }
            } catch (Exception ce) {
                // All or nothing: one failing rank leaves the caller's vector empty.
                result.removeAllElements();
                return;
            }
        }
    }

    /**
     * Returns the port statistics instance for a key of the form
     * "essId-portId", or null if there is none.
     */
    private CIMInstance getFCPortInstance(String key) {
        // Fails with null if the class definition can't be read from the CIMOM handle.
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_FCPortStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return null;
        }
        // The instance is created before the search and is simply discarded when nothing matches.
        CIMInstance result = cc.newInstance();
        String eid = null;
        try {
            // Skips as many characters as ess.id has plus one for the dash; the prefix is not
            // compared with ess.id. e.g. ess.id "S1" and key "S1-12" give "12"; a key shorter than
            // three characters throws and yields null.
            eid = key.substring(ess.id.length() + 1, key.length());
        } catch (Exception e) {

            return null;
        }
        // No port results from the last fetch means no instance can match.
        if (portResult == null) {
            return null;
        }
        NIPortPerformanceResult[] ports = portResult;
        for (int x = 0; x < ports.length; x++) {
            try {
                // Compares the key suffix case-insensitively with the decimal string of the
                // interface identifier; a port whose getters throw is skipped and the search goes
                // on.
                if (eid.equalsIgnoreCase(""
                        + (ports[x].getIOPort().getInterfaceIdentifier()))) {
                    // InstanceID is rebuilt from ess.id and the parsed suffix, so it has the same
                    // form as the instances listed by getAllFCPortInstances.
                    result.setProperty("InstanceID", new CIMValue(ess.id + "-"
                            + eid, CIMDataType
                                    .getPredefinedType(CIMDataType.STRING)));
                    mapNIPortToInstance(ports[x], result);
                    return result;
                }
            } catch (Exception e) {
            }
        }

        // Reached when no port matches the suffix.
        return null;
    }

    /**
     * Sets the three time properties that all four statistics kinds share; StatisticTime comes
     * from portDate, the time of the last successful port query.
     */
    private void mapNIPortToInstance(NIPortPerformanceResult qr,
            CIMInstance result) {

        // SampleInterval is derived from the collection frequency, which run also uses as the
        // sleep time in minutes.
        result.setProperty("SampleInterval", new CIMValue(
                getCIMTimeString(getFrequency()), CIMDataType
                        .getPredefinedType(CIMDataType.DATETIME)));
        // StartStatisticTime is the construction time and is the same on all instances.
        result.setProperty("StartStatisticTime", new CIMValue(new CIMDateTime(
                new Date(startDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("StatisticTime", new CIMValue(new CIMDateTime(
                new Date(portDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
    }

    /**
     * Returns the rank statistics instance for a key of the form
     * "essId-rankNumber", or null if there is none.
     */
    private CIMInstance getRankInstance(String key) {
        // Fails with null if the class definition can't be read.
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_StorageExtentStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return null;
        }
        CIMInstance result = cc.newInstance();
        String eid = null;
        try {
            // The ess.id prefix plus the dash is skipped by length only, e.g. "S1-3" with ess.id
            // "S1" leaves "3"; too short a key throws and gives null.
            eid = key.substring(ess.id.length() + 1, key.length());
        } catch (Exception e) {

            return null;
        }
        // No rank results in the last fetch means no match is possible.
        if (rankResult == null) {
            return null;
        }
        NIRankPerformanceResult[] ranks = rankResult;
        for (int x = 0; x < ranks.length; x++) {
            try {
                // Case-insensitive comparison with the decimal rank number; a rank whose getters
                // throw is skipped.
                if (eid.equalsIgnoreCase(""
                        + (ranks[x].getRank().getRankNumber()))) {
                    result.setProperty("InstanceID", new CIMValue(ess.id + "-"
                            + eid, CIMDataType
                                    .getPredefinedType(CIMDataType.STRING)));
                    // Fills the same properties as the full listing, so a single lookup and an
                    // enumeration return identical data.
                    mapNIRankToInstance(ranks[x], result);
                    return result;
                }
            } catch (Exception e) {
            }
        }

        // Reached when no rank number matches.
        return null;
    }

    /**
     * Copies the rank counters as decimal strings typed UINT64, then adds two derived totals.
     */
    private void mapNIRankToInstance(NIRankPerformanceResult qr,
            CIMInstance result) {

        result.setProperty("SampleInterval", new CIMValue(
                getCIMTimeString(getFrequency()), CIMDataType
                        .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("StartStatisticTime", new CIMValue(new CIMDateTime(
                new Date(startDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        // StatisticTime is rankDate, the time of the last successful rank query.
        result.setProperty("StatisticTime", new CIMValue(new CIMDateTime(
                new Date(rankDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("BytesRead", new CIMValue("" + qr.getBytesRead(),
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("BytesWritten", new CIMValue(""
                + qr.getBytesWritten(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("ReadIOOperations", new CIMValue(""
                + qr.getReadOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("WriteIOOperations", new CIMValue(""
                + qr.getWriteOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // ReadTime and WriteTime come from the rank read and write response times.
        result.setProperty("ReadTime", new CIMValue(""
                + qr.getRankReadResponseTime(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("WriteTime", new CIMValue(""
                + qr.getRankWriteResponseTime(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // IOOperations is the sum of read and write operations, e.g. 120 reads and 30 writes give
        // 150.
        long io = qr.getReadOperations() + qr.getWriteOperations();
        result.setProperty("IOOperations", new CIMValue("" + io, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // BytesTransfered is bytes read plus bytes written, e.g. 4096 plus 1024 gives 5120.
        long v = qr.getBytesRead() + qr.getBytesWritten();
        result.setProperty("BytesTransfered", new CIMValue("" + v, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
    }

    /**
     * Builds one instance per extent pool with InstanceID "essId-vsN", where N is the pool number;
     * a failure on any pool clears the whole vector.
     */
    private void getAllVSInstances(Vector vsResult, boolean localOnly) {
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_VolumeSpaceStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return;
        }
        // Returns nothing if the last fetch produced no pool results.
        if (mapPoolResult == null) {
            return;
        }
        // The result array and the per-pool arrays are read from the same VolumeSpaceStats object,
        // so index x lines up in all of them.
        NIExtentPoolPerformanceResult[] or = mapPoolResult.result;
        if (or == null) {
            return;
        }
        for (int x = 0; x < or.length; x++) {
            try {
                CIMInstance instance = cc.newInstance();
                // e.g. system id "S1" and pool 2 give "S1-vs2", which getVSInstance parses by
                // skipping the id and three more characters.
                instance.setProperty(
                        "InstanceID",
                        new CIMValue(
                                ess.id
                                        + "-vs"
                                        + or[x].getExtentPool()
                                                .getExtentPoolNumber(),
                                CIMDataType.getPredefinedType(CIMDataType.STRING)));
                if (localOnly) {
                    vsResult.add(new CIMObjectPath(instance));
                } else {
                    // The arguments must stay in the order of mapNIPoolToInstance's parameters,
                    // because every long is passed positionally.
                    mapNIPoolToInstance(or[x], instance, mapPoolResult.bytesRead[x],
                            mapPoolResult.bytesWritten[x], mapPoolResult.ddms[x],
                            mapPoolResult.sectorSize[x], mapPoolResult.rankType[x],
                            mapPoolResult.ioRead[x], mapPoolResult.ioWritten[x],
                            mapPoolResult.timeRead[x], mapPoolResult.timeWritten[x],
                            mapPoolResult.rankIDs[x], mapPoolResult.rankNames[x]);
                    vsResult.add(instance);
                }
            } catch (Exception ce) {
                // One failing pool leaves the caller's vector empty.
                vsResult.removeAllElements();
                return;
            }
        }
    }

    /**
     * Builds one instance per volume across all subsystems with InstanceID "essId-" plus the LSS
     * hex and the volume hex. Unlike the other listing methods, a volume that throws is skipped
     * and the vector keeps everything else.
     */
    private void getAllVolumeInstances(Vector vsResult, boolean localOnly) {
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_VolumeStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return;
        }
        if (mapVolumeResult == null) {
            return;
        }
        // Entries are visited in the order getNIData added them, one per subsystem with a
        // successful volume query.
        for (int y = 0; y < mapVolumeResult.size(); y++) {
            NIVolumePerformanceResult[] or = ((lssToVolumeStats) mapVolumeResult
                    .elementAt(y)).result;
            String lssid = ((lssToVolumeStats) mapVolumeResult.elementAt(y)).lss;
            // A null result array is skipped so the remaining subsystems are still listed.
            if (or == null) {
                continue;
            }
            for (int x = 0; x < or.length; x++) {
                try {
                    CIMInstance instance = cc.newInstance();
                    // Get volume id in hex format
                    String tmp = Long.toHexString(
                            or[x].getVolume().getVolNumber()).toLowerCase();
                    // Pads to at least two hex digits: volume 5 gives "05", 26 gives "1a", and 300
                    // gives "12c" unchanged.
                    if (tmp.length() < 2) {
                        tmp = "0" + tmp;
                    }
                    // e.g. LSS "0a" and volume "05" give "0a05", so the InstanceID becomes
                    // "S1-0a05" for system id "S1".
                    String eid = lssid + tmp;
                    instance.setProperty(
                            "InstanceID",
                            new CIMValue(
                                    ess.id + "-" + eid,
                                    CIMDataType.getPredefinedType(CIMDataType.STRING)));
                    // For localOnly no statistics are mapped; only the path of the InstanceID-only
                    // instance is added.
                    if (localOnly) {
                        vsResult.add(new CIMObjectPath(instance));
                    } else {
                        mapNIVolumeToInstance(or[x], instance);
                        vsResult.add(instance);
                    }
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Maps the volume counters one to one as decimal UINT64 strings and then derives read, write
     * and cache-hit totals.
     */
    private void mapNIVolumeToInstance(NIVolumePerformanceResult qr,
            CIMInstance result) {

        result.setProperty("SampleInterval", new CIMValue(
                getCIMTimeString(getFrequency()), CIMDataType
                        .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("StartStatisticTime", new CIMValue(new CIMDateTime(
                new Date(startDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        // StatisticTime is volDate, taken when the last volume pass started.
        result.setProperty("StatisticTime", new CIMValue(new CIMDateTime(
                new Date(volDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        // VolumeNumber is decimal, while the InstanceID carries the same number in hex.
        result.setProperty("VolumeNumber", new CIMValue(""
                + qr.getVolume().getVolNumber(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // VSID is the pool number and VSName is "vs" plus that number, e.g. pool 3 gives "3" and
        // "vs3", matching the suffix of the volume space InstanceID.
        result.setProperty("VSID", new CIMValue("" + qr.getExtendPoolNumber(),
                CIMDataType.getPredefinedType(CIMDataType.STRING)));
        result.setProperty("VSName", new CIMValue("vs"
                + qr.getExtendPoolNumber(), CIMDataType
                .getPredefinedType(CIMDataType.STRING)));
        result.setProperty("BypassCacheIOOperations", new CIMValue(""
                + qr.getBypassCacheRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("BytesRead", new CIMValue(
                "" + qr.getDASDCacheTransfers(), CIMDataType
                        .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("BytesWritten", new CIMValue(""
                + qr.getCacheDASDTransfer(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CacheFastWriteIOReadCount", new CIMValue(""
                + qr.getCacheFastWriteReadHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CacheFastWriteIOReadOperations", new CIMValue(""
                + qr.getCacheFastWriteReadRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CacheFastWriteIOWriteCount", new CIMValue(""
                + qr.getCacheFastWriteHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CacheFastWriteIOWriteOperations", new CIMValue(""
                + qr.getCacheFastWriteRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CCXRCReadOps", new CIMValue(""
                + qr.getSideFileTracksReads(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CCXRCWriteOps", new CIMValue(""
                + qr.getContaminatingWrites(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("CSCDelayedOpes", new CIMValue(""
                + qr.getCacheSpaceDelay(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DasdFastWriteDel", new CIMValue(""
                + qr.getNVSSpaceDelayingDFW(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DasdFastWriteIOs", new CIMValue(""
                + qr.getNormalDFWOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DasdFastWriteSeq", new CIMValue(""
                + qr.getSequentialAccessDFWOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // DirectBytesRead reports the same counter that BytesRead reports above.
        result.setProperty("DirectBytesRead", new CIMValue(""
                + qr.getDASDCacheTransfers(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DirectReadIOOperations", new CIMValue(""
                + qr.getNormalReadRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DirectWriteIOOperations", new CIMValue(""
                + qr.getNormalWriteRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("InhibityCacheLoadingIOOperations", new CIMValue(""
                + qr.getInhibityCacheLoadingRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("IrregularTrackAccess", new CIMValue(""
                + qr.getIrregularTrackAccesses(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("IrregularTrackAccessHits", new CIMValue(""
                + qr.getIrregularTrackHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("LowerInterfaceIOActivity", new CIMValue(""
                + qr.getLowerInterfaceActivity(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("NumberOfCacheIOsforReadDirect", new CIMValue(""
                + qr.getNormalReadHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("NumberOfCacheIOsforReadSeq", new CIMValue(""
                + qr.getSequentalReadHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("NumberOfCacheIOsforWriteDirect", new CIMValue(""
                + qr.getDFWHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("NumberOfCacheIOsforWriteSeq", new CIMValue(""
                + qr.getDFWSequentialHits(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("NVSAllocations", new CIMValue(""
                + qr.getNVSSpaceAllociations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageBytesRead", new CIMValue(""
                + qr.getPhysicalStorageBytesRead(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageBytesWritten", new CIMValue(""
                + qr.getPhysicalStorageBytesWritten(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageReadOperations", new CIMValue(""
                + qr.getPhysicalStorageReadOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageReadTime", new CIMValue(""
                + qr.getPhysicalStorageReadTime(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageWriteOperations", new CIMValue(""
                + qr.getPhysicalStorageWriteOperations(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PhysicalStorageWriteTime", new CIMValue(""
                + qr.getPhysicalStorageWriteTime(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("PPRCTransfers", new CIMValue(""
                + qr.getPPRCTracks(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("QuickWritePromotes", new CIMValue(""
                + qr.getQuickWritePromotes(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RecCacheReadMisses", new CIMValue(""
                + qr.getRecordCacheMisses(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RecModeReads", new CIMValue(""
                + qr.getRecordModeReads(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("SeqBytesRead", new CIMValue(""
                + qr.getSequentialDASDCacheTransfers(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("SeqReadIOOperations", new CIMValue(""
                + qr.getSequentialReadRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("SeqWriteIOOperations", new CIMValue(""
                + qr.getSequentialWriteRequests(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // ReadIOOperations adds sequential and normal read requests, e.g. 40 plus 60 gives 100.
        long sum = qr.getSequentialReadRequests() + qr.getNormalReadRequests();
        result.setProperty("ReadIOOperations", new CIMValue("" + sum,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // WriteIOOperations adds sequential and normal write requests, e.g. 10 plus 15 gives 25.
        long writeSum = qr.getSequentialWriteRequests() + qr.getNormalWriteRequests();
        result.setProperty("WriteIOOperations", new CIMValue("" + writeSum,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // IOOperations is reads plus writes, 125 in the example above.
        String sumString = "" + (sum + writeSum);
        result.setProperty("IOOperations", new CIMValue(sumString,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // sum and writeSum are reused for cache hits: normal plus sequential read hits, e.g. 30
        // plus 20 gives 50.
        sum = qr.getNormalReadHits() + qr.getSequentalReadHits();
        result.setProperty("NumberOfCacheHitsforReads", new CIMValue("" + sum,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // Write hits add direct and sequential fast write hits, e.g. 5 plus 5 gives 10.
        writeSum = qr.getDFWHits() + qr.getDFWSequentialHits();
        result.setProperty("NumberOfCacheHitsforWrites", new CIMValue("" + writeSum,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // NumberOfIOsServicedFromCache is read hits plus write hits, 60 in this example.
        sumString = "" + (sum + writeSum);
        result.setProperty("NumberOfIOsServicedFromCache", new CIMValue(
                sumString, CIMDataType.getPredefinedType(CIMDataType.UINT64)));

    }

    /**
     * Returns the volume space statistics instance for a key of the form
     * "essId-vsPoolNumber", or null if there is none.
     */
    private CIMInstance getVSInstance(String key) {
        // Fails with null if the class definition can't be read.
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_VolumeSpaceStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return null;
        }
        CIMInstance result = cc.newInstance();
        String eid = null;
        try {
            // Skips the id, the dash and "vs": ess.id "S1" and key "S1-vs2" give "2"; a key
            // shorter than ess.id plus three characters throws and gives null.
            eid = key.substring(ess.id.length() + 3, key.length());
        } catch (Exception e) {

            return null;
        }
        // Without pool results from the last fetch no key can match.
        if (mapPoolResult == null) {
            return null;
        }
        NIExtentPoolPerformanceResult[] or = mapPoolResult.result;
        if (or == null) {
            return null;
        }
        for (int x = 0; x < or.length; x++) {
            try {
                // Case-insensitive comparison with the decimal pool number; a pool whose getters
                // throw is skipped.
                if (eid.equalsIgnoreCase(""
                        + (or[x].getExtentPool().getExtentPoolNumber()))) {
                    result.setProperty(
                            "InstanceID",
                            new CIMValue(
                                    ess.id + "-vs" + eid,
                                    CIMDataType.getPredefinedType(CIMDataType.STRING)));
                    // Per-pool values are read at the same index x as the matching pool result.
                    mapNIPoolToInstance(or[x], result, mapPoolResult.bytesRead[x],
                            mapPoolResult.bytesWritten[x], mapPoolResult.ddms[x],
                            mapPoolResult.sectorSize[x], mapPoolResult.rankType[x],
                            mapPoolResult.ioRead[x], mapPoolResult.ioWritten[x],
                            mapPoolResult.timeRead[x], mapPoolResult.timeWritten[x],
                            mapPoolResult.rankIDs[x], mapPoolResult.rankNames[x]);
                    return result;
                }
            } catch (Exception e) {
            }
        }

        // Reached when no pool number matches.
        return null;
    }

    /**
     * tbr and tbw become BytesRead and BytesWritten, ddms, ss and rt become NumberOfDDMs,
     * SectorSize and RankType, iops and iopw are read and write operations, iotr and iotw are
     * ReadTime and WriteTime, and rid and rn are the rank lists.
     */
    private void mapNIPoolToInstance(NIExtentPoolPerformanceResult qr,
            CIMInstance result, long tbr, long tbw, long ddms, long ss,
            long rt, long iops, long iopw, long iotr, long iotw, Vector rid,
            Vector rn) {

        result.setProperty("SampleInterval", new CIMValue(
                getCIMTimeString(getFrequency()), CIMDataType
                        .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("StartStatisticTime", new CIMValue(new CIMDateTime(
                new Date(startDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        // StatisticTime is volSpaceDate, which is also updated after an unsuccessful pool query.
        result.setProperty("StatisticTime", new CIMValue(new CIMDateTime(
                new Date(volSpaceDate)), CIMDataType
                .getPredefinedType(CIMDataType.DATETIME)));
        result.setProperty("DynamicRelocationSourceCount", new CIMValue(""
                + qr.getDynamicRelocationSourceCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("DynamicRelocationTargetCount", new CIMValue(""
                + qr.getDynamicRelocationTargetCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RealAllocatedExtentCount", new CIMValue(""
                + qr.getRealAllocatedExtentCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RealExtentConversionCount", new CIMValue(""
                + qr.getRealExtentCoversionCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RealExtentCount", new CIMValue(""
                + qr.getRealExtentCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RealExtentPoolCapacity", new CIMValue(""
                + qr.getRealExtentPoolCapacity(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("VirtualExtentCapacity", new CIMValue(""
                + qr.getVirtualExtentCapacity(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("VirtualExtentConversionCount", new CIMValue(""
                + qr.getVirtualExtentConversionCount(), CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // VS is the pool number as a string, the same value that follows "vs" in the InstanceID.
        result.setProperty("VS", new CIMValue("" + qr.getExtentPool().getExtentPoolNumber(), CIMDataType
                .getPredefinedType(CIMDataType.STRING)));
        result.setProperty("BytesRead", new CIMValue("" + tbr, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("BytesWritten", new CIMValue("" + tbw, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // BytesTransfered is bytes read plus bytes written, e.g. 2000 plus 500 gives 2500.
        long v = tbr + tbw;
        String sv = "" + v;
        result.setProperty("BytesTransfered", new CIMValue(sv, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("ReadTime", new CIMValue("" + iotr, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("WriteTime", new CIMValue("" + iotw, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("ReadIOOperations", new CIMValue("" + iops,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("WriteIOOperations", new CIMValue("" + iopw,
                CIMDataType.getPredefinedType(CIMDataType.UINT64)));
        // v is reused for the operation total, e.g. 70 reads plus 30 writes give 100.
        v = iops + iopw;
        sv = "" + v;
        result.setProperty("IOOPerations", new CIMValue(sv, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result
                .setProperty("NumberOfDDMs", new CIMValue("" + ddms,
                        CIMDataType
                                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("RankType", new CIMValue("" + rt, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        result.setProperty("SectorSize", new CIMValue("" + ss, CIMDataType
                .getPredefinedType(CIMDataType.UINT64)));
        // The Vectors are handed to CIMValue as string arrays; each pool's instance gets its own
        // Vector.
        result.setProperty("RankIDs", new CIMValue(rid, CIMDataType
                .getPredefinedType(CIMDataType.STRING_ARRAY)));
        result.setProperty("RankNames", new CIMValue(rn, CIMDataType
                .getPredefinedType(CIMDataType.STRING_ARRAY)));

    }

    /**
     * Returns the volume statistics instance for a key of the form
     * "essId-LLVV" (LSS and volume number in hex), or null if there is none.
     */
    private CIMInstance getVolumeInstance(String key) {
        // Fails with null if the class definition can't be read.
        CIMObjectPath co = new CIMObjectPath("IBMTSESS_VolumeStatistics");
        CIMClass cc = null;
        try {
            cc = ((CIMOMHandleLocal) provider.getCIMOMHandle())
                    .getClass(co, false);
        } catch (Exception ce) {
            return null;
        }
        CIMInstance result = cc.newInstance();
        String lssid = null;
        String volid = null;
        try {
            // After the id and dash, the first two characters are the LSS and the rest the volume:
            // ess.id "S1" and key "S1-0a05" give "0a" and "05"; a key with fewer than two
            // characters after the dash throws and gives null.
            key = key.substring(ess.id.length() + 1, key.length());
            lssid = key.substring(0, 2);

            volid = key.substring(2, key.length());
        } catch (Exception e) {

            return null;
        }
        // Without volume results from the last fetch no key can match.
        if (mapVolumeResult == null) {

            return null;
        }
        // Checks every subsystem entry whose LSS equals the key's LSS case-insensitively, then
        // every volume in it.
        for (int y = 0; y < mapVolumeResult.size(); y++) {
            if (lssid.equalsIgnoreCase(((lssToVolumeStats) mapVolumeResult
                    .elementAt(y)).lss)) {
                NIVolumePerformanceResult[] or = ((lssToVolumeStats) mapVolumeResult
                        .elementAt(y)).result;
                if (or == null)
                    continue;
                for (int x = 0; x < or.length; x++) {
                    try {
                        // Get volume id in hex format
                        String tmp = Long.toHexString(
                                or[x].getVolume().getVolNumber())
                                .toLowerCase();
                        // The volume number is padded to two hex digits as in
                        // getAllVolumeInstances, so a key "...5" without the leading zero does not
                        // match volume 5.
                        if (tmp.length() < 2) {
                            tmp = "0" + tmp;
                        }
                        // Case-insensitive, so "0A05" finds the same volume as "0a05"; a volume
                        // whose getters throw is skipped.
                        if (volid.equalsIgnoreCase(tmp)) {
                            // The InstanceID is rebuilt from the LSS and volume text of the key,
                            // so its letter case follows the caller's key.
                            result
                                    .setProperty(
                                            "InstanceID",
                                            new CIMValue(
                                                    ess.id
                                                            + "-"
                                                            + lssid
                                                            + volid,
                                                    CIMDataType.getPredefinedType(CIMDataType.STRING)));
                            mapNIVolumeToInstance(or[x], result);
                            return result;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached when no subsystem and volume pair matches.
        return null;
    }

    /**
     * Queries the storage system for extent pool, port, rank and volume
     * statistics and publishes the results together.
     */
    private void getNIData() {
        // Queries go into locals; the fields are replaced only at the end. An early return on a
        // connection or service failure leaves the previous results and dataOK as they were and
        // only sets error.
        NIConnection connectionHandle = null;
        NIPerformanceService nips = null;
        NILogicalConfigurationService nilcs = null;
        NIESSID thisEssId = null;
        NIExtentPoolPerformanceResult[] eppr = null;
        VolumeSpaceStats poolStats = null;
        Vector logicalVolume = null;
        Vector volumeStats = null;
        NIVolumePerformanceResult[] vpr = null;
        NIPortPerformanceResult[] ppr = null;
        NIRankPerformanceResult[] rpr = null;
        // error and error_msg are reset so after this call they describe only this fetch; run
        // reads error right after.
        error = false;
        error_msg.removeAllElements();
        try {

            // Every problem below adds a message to error_msg and logs the system id.
            TransactionThread.log.debug("getNIData of" + ess.id + " was called");

            // identify the storage system to obtain the data
            thisEssId = (NIESSID) ess.apiRelatedObj;

            // get a connection to that system
            try {
                // The connection is looked up by the system's API address; it must be released on
                // every path once obtained.
                connectionHandle = NIConnectionManager.getInstance()
                        .getConnection(ess.apiIpAddress);

                // A null handle means no connection; there is nothing to release.
                if (connectionHandle == null) {
                    error = true;
                    error_msg
                            .addElement(new String("Can't connect to StorageSystem"));
                    TransactionThread.log.debug("Can't connect to StorageSystem to "
                            + ess.id);
                    return;
                }

                // A connection that fails its check is released before giving up.
                if (!connectionHandle.checkNiConnection()) {
                    connectionHandle.release();
                    error = true;
                    error_msg
                            .addElement(new String("Can't connect to StorageSystem"));
                    TransactionThread.log.debug("Can't connect to StorageSystem to "
                            + ess.id);
                    return;
                }
            } catch (Exception e) {
                // The handle is null here when getConnection itself threw.
                if (connectionHandle != null) {
                    connectionHandle.release();
                }
                error = true;
                error_msg.addElement(new String("Can't connect to StorageSystem"));
                TransactionThread.log.debug("Can't connect to StorageSystem to " + ess.id);
                return;
            }

            // obtain the services
            try {
                // Both the performance and the logical configuration service are needed; a service
                // of the wrong type makes the cast throw, which the catch below treats like a
                // missing service.
                nips = (NIPerformanceService) connectionHandle
                        .getNIService((byte) 10);
                nilcs = (NILogicalConfigurationService) connectionHandle
                        .getNIService((byte) 8);
                // Either service missing ends the fetch after releasing the connection.
                if ((nips == null) || (nilcs == null)) {
                    if (connectionHandle != null) {
                        connectionHandle.release();
                    }
                    error = true;
                    error_msg
                            .addElement(new String(
                                    "Problem during get Services of StorageSystem"));
                    TransactionThread.log.debug("Problem during get Services of "
                            + ess.id);
                    return;
                }
            } catch (Exception e) {
                if (connectionHandle != null) {
                    connectionHandle.release();
                }
                error = true;
                error_msg.addElement(new String(
                        "Problem during get Services of StorageSystem"));
                TransactionThread.log.debug("Problem during get Services of " + ess.id);
                return;
            }

            // get the volume space statistics
            try {
                // Success is judged by the first entry only: a successful first entry keeps the
                // whole array, an unsuccessful one flags an error but still updates volSpaceDate,
                // and a null or empty array means no pool data without an error.
                eppr = nips.queryExtentPoolPerformance(thisEssId);
                if ((eppr != null) && (eppr.length > 0)
                        && eppr[0].isSuccessful()) {
                    poolStats = new VolumeSpaceStats(eppr);
                    volSpaceDate = System.currentTimeMillis();
                } else if ((eppr != null) && (eppr.length > 0)
                        && !eppr[0].isSuccessful()) {
                    poolStats = null;
                    error = true;
                    error_msg
                            .addElement(new String(
                                    "Problem during get ExtentPoolStatistics"));
                    TransactionThread.log
                            .debug("Problem during get ExtentPoolStatistics of "
                                    + ess.id);
                    volSpaceDate = System.currentTimeMillis();
                } else {
                    poolStats = null;
                }
            } catch (Exception ce) {
                poolStats = null;
                error = true;
                error_msg.addElement(new String(
                        "Problem during get ExtentPoolStatistics"));
                TransactionThread.log.debug("Problem during get ExtentPoolStatistics of "
                        + ess.id);
            }

            // get the port statistics
            try {
                // Same first-entry rule for ports: only a successful first entry keeps the array
                // and updates portDate; an unsuccessful one flags an error.
                ppr = nips.queryIOPortPerformance(thisEssId);
                if ((ppr != null) && (ppr.length > 0)) {
                    if (ppr[0].isSuccessful()) {
                        portDate = System.currentTimeMillis();
                    } else {
                        ppr = null;
                        error = true;
                        error_msg
                                .addElement(new String(
                                        "Problem during get PortStatistics"));
                        TransactionThread.log.debug("Problem during get PortStatistics of "
                                + ess.id);
                    }
                } else {
                    // A null or empty port array means no port instances, without an error.
                    ppr = null;
                }
            } catch (Exception ce) {
                ppr = null;
                error = true;
                error_msg.addElement(new String(
                        "Problem during get PortStatistics"));
                TransactionThread.log.debug("Problem during get PortStatistics of "
                        + ess.id);
            }

            // get rank statistics
            try {
                // Same first-entry rule for ranks; rankDate is updated only on success.
                rpr = nips.queryRankPerformance(thisEssId);
                if ((rpr != null) && (rpr.length > 0)) {
                    if (rpr[0].isSuccessful()) {
                        rankDate = System.currentTimeMillis();
                    } else {
                        rpr = null;
                        error = true;
                        error_msg
                                .addElement(new String(
                                        "Problem during get RankStatistics"));
                        TransactionThread.log.debug("Problem during get RankStatistics of "
                                + ess.id);
                    }
                } else {
                    // A null or empty rank array yields no rank instances and no error.
                    rpr = null;
                }
            } catch (Exception ce) {
                rpr = null;
                error = true;
                error_msg.addElement(new String(
                        "Problem during get RankStatistics"));
                TransactionThread.log.debug("Problem during get RankStatistics of "
                        + ess.id);
            }

            // get the logical volume statistics per configured LSS
            try {
                // Lists every logical subsystem and queries volumes only for those with configured
                // devices.
                logicalVolume = (Vector) nilcs
                        .getLogicalSubsystems(thisEssId).getResourceList();
                volumeStats = new Vector();
                // Taken before any subsystem is queried, so it marks the start of the volume pass.
                volDate = System.currentTimeMillis();
                for (int i = 0; i < logicalVolume.size(); i++) {
                    NILSS lss = (NILSS) logicalVolume.elementAt(i);
                    if (lss.getConfiguredDevices() != 0) {
                        NILSSID qlssid = (NILSSID) lss
                                .getID();
                        // LSS numbers become lowercase hex: 5 gives "05", 26 gives "1a", and any
                        // number needing more than two digits, e.g. 256 as "100", is skipped
                        // because the volume key format has only two characters for it.
                        String tmp = Long.toHexString(qlssid.getLSSNumber())
                                .toLowerCase();
                        if (tmp.length() <= 2) {
                            if (tmp.length() < 2) {
                                tmp = "0" + tmp;
                            }
                            // Volume results are kept only when the first entry succeeded; an
                            // unsuccessful first entry flags an error for this subsystem and the
                            // loop continues with the next one.
                            vpr = nips.queryLogicalVolumePerformance(qlssid);
                            if ((vpr != null) && (vpr.length > 0)
                                    && vpr[0].isSuccessful()) {
                                volumeStats.addElement(new lssToVolumeStats(
                                        tmp, vpr));
                            } else if ((vpr != null) && (vpr.length > 0)
                                    && !vpr[0].isSuccessful()) {
                                error = true;
                                error_msg
                                        .addElement(new String(
                                                "Problem during get VolumeStatistics"));
                                TransactionThread.log
                                        .debug("Problem during get VolumeStatistics of "
                                                + ess.id);
                            }
                        }
                    }
                }
            } catch (Exception ce) {
                // Any exception in the volume pass discards all volume results gathered so far in
                // this fetch.
                volumeStats = null;
                error = true;
                error_msg.addElement(new String(
                        "Problem during get VolumeStatistics"));
                TransactionThread.log.debug("Problem during get VolumeStatistics of "
                        + ess.id);
            }
            // The connection is released before the new results are published.
            connectionHandle.release();
            // dataOK is false during the four assignments and true afterwards; addStatsInstances
            // checks it only once before reading the fields.
            dataOK = false;
            // The four result fields are replaced together, each with this fetch's result or null
            // for a kind that failed or returned nothing.
            mapPoolResult = poolStats;
            portResult = ppr;
            rankResult = rpr;
            mapVolumeResult = volumeStats;
            dataOK = true;
        } catch (Exception e) {
            // Any other failure clears all four result fields and still sets dataOK, so queries
            // return nothing instead of waiting.
            if (connectionHandle != null) {
                connectionHandle.release();
            }
            mapPoolResult = null;
            portResult = null;
            rankResult = null;
            mapVolumeResult = null;
            dataOK = true;
            error = true;
            error_msg.addElement(new String("Exception during process"));
            TransactionThread.log.debug("Exception during process");
        }
    }

    /**
     * Main processing method for the EssNIPerformanceStatistics object
     */
    public void run() {
        // Each pass sends deletions before getNIData and creations after it, because the listing
        // methods read the result fields: deletions must be built from the old results before
        // getNIData replaces them.
        Vector added = null;
        TransactionThread.log.debug("EssNIPerformanceStatistics.Run called.");
        // Loops until isFinished reports true; the adjustment, deletion, fetch and creation steps
        // always run in that order.
        while (!isFinished()) {
            // Set Frequency & offset
            adjustPerformanceCollection();
            // See if there have been any deletions, and if so, process them
            processIndDeletions();
            // Get the performance data from the storage system
            getNIData();
            // See if there have been any creations, and if so, process them
            processIndCreations();
            // Check whether error has occurred
            if (error) {
                // On error, the first service instance from addServiceInstance is used for a
                // modification indication whose IndicationIdentifier joins OperationalStatus and
                // StatusDescriptions as MOF text.
                added = new Vector();
                addServiceInstance(false, added);
                if (added.size() > 0) {
                    CIMInstance orig = (CIMInstance) added.elementAt(0);
                    CIMInstance clone = (CIMInstance) added.elementAt(0);
                    CIMProperty p = new CIMProperty("IndicationIdentifier");
                    // Newlines in the MOF text are replaced by spaces and the ends trimmed, so the
                    // identifier is a single line.
                    String status = orig
                            .getProperty("OperationalStatus").toStaticMOF()
                            .replace('\n', ' ').trim();
                    String statdes = orig
                            .getProperty("StatusDescriptions").toStaticMOF()
                            .replace('\n', ' ').trim();
                    // StatusDescriptions is appended directly after the status text, with no
                    // separator.
                    status = status + statdes;
                    p.setValue(new CIMValue(status, CIMDataType
                            .getPredefinedType(CIMDataType.STRING)));
                    IndicationProcessor.irh.processPseudoModification(clone,
                            orig, p);
                }
                // Sleep for a minute
                TransactionThread.log.debug("Error occured. Sleep a minute and retry.");
                try {
                    // After an error the next attempt comes after one minute instead of the
                    // configured frequency; if the sleep throws, the collection settings are
                    // adjusted and the loop goes on at once.
                    sleep(60 * 1000);
                } catch (Exception ce) {
                    // Adjust performance collection
                    adjustPerformanceCollection();
                }
            } else {
                // Without an error the identifier carries only the OperationalStatus text.
                added = new Vector();
                addServiceInstance(false, added);
                if (added.size() > 0) {
                    CIMInstance orig = (CIMInstance) added.elementAt(0);
                    CIMInstance clone = (CIMInstance) added.elementAt(0);
                    CIMProperty p = new CIMProperty("IndicationIdentifier");
                    String status = orig
                            .getProperty("OperationalStatus").toStaticMOF()
                            .replace('\n', ' ').trim();
                    p.setValue(new CIMValue(status, CIMDataType
                            .getPredefinedType(CIMDataType.STRING)));
                    IndicationProcessor.irh.processPseudoModification(clone,
                            orig, p);
                }
                try {
                    // Adjust performance collection
                    adjustPerformanceCollection();
                    // Sleeps for the frequency in minutes, e.g. a frequency of 5 gives 300000
                    // milliseconds; adjusting first lets a changed frequency take effect for this
                    // sleep.
                    sleep(getFrequency() * 60 * 1000);
                } catch (Exception ce) {
                    // Adjust performance collection
                    adjustPerformanceCollection();
                }
            }
        }
        // After the loop ends, deletion indications are sent for the instances of the last
        // published results.
        processIndDeletions();
    }

    /**
     * Sends creation indications for all current statistics instances.
     */
    private void processIndCreations() {
        // Sends creations in the order ports, ranks, volumes, volume spaces; a CIMException on one
        // instance is printed and the rest are still sent.
        Vector vs = new Vector();
        getAllFCPortInstances(vs, false);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh
                        .processPseudoCreation((CIMInstance) vs.elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        // The vector is emptied between kinds so each loop sends only the current kind.
        vs.removeAllElements();
        getAllRankInstances(vs, false);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh
                        .processPseudoCreation((CIMInstance) vs.elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        vs.removeAllElements();
        getAllVolumeInstances(vs, false);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh
                        .processPseudoCreation((CIMInstance) vs.elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        vs.removeAllElements();
        getAllVSInstances(vs, false);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh
                        .processPseudoCreation((CIMInstance) vs.elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends deletion indications for all current statistics instances.
     */
    private void processIndDeletions() {
        // Uses localOnly listings so only object paths are built, which is what the deletion calls
        // take; same kind order and per-item error handling as processIndCreations.
        Vector vs = new Vector();
        getAllFCPortInstances(vs, true);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath) vs
                        .elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        // The vector is emptied so the rank paths are not mixed with the port paths already sent.
        vs.removeAllElements();
        getAllRankInstances(vs, true);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath) vs
                        .elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        vs.removeAllElements();
        getAllVolumeInstances(vs, true);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath) vs
                        .elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
        vs.removeAllElements();
        getAllVSInstances(vs, true);
        for (int x = 0; x < vs.size(); x++) {
            try {
                IndicationProcessor.irh.processPseudoDeletion((CIMObjectPath) vs
                        .elementAt(x));
            } catch (CIMException e) {
                e.printStackTrace();
            }
        }
    }
}
