package com.ibm.provider.ess;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt8;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.ess.cache.NCache;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provider for ESS storage classes; association requests are routed by the requested class name
 * and the source object path's class name.
 */
public class EssProvider extends GenericProvider implements EssProviderConstants {

    /** Maps a system identifier to its device configuration. */
    public static Hashtable id2DevConf = new Hashtable();

    /**
     * Processes an association request based on the association class requested.
     * 
     * @param localQualifiedClassName The requested class name.
     * @param keysOnly Whether only object paths are returned instead of instances.
     * @return Vector The association instances or paths, or null on some failures.
     */
    public Vector processStorageSettingAssoc(long taskId, CIMObjectPath objectPath,
            String localQualifiedClassName, String nameSpace, boolean keysOnly,
            DeviceConfiguration dc) {
        Vector v = new Vector();

        if (localQualifiedClassName.equals("IBMTSESS_RegisteredProfile")
                || localQualifiedClassName.equals("IBMTSESS_RegisteredSubProfile")) {
            //
            // RegisteredProfile / RegisteredSubProfile
            //
            v = processStdProfileAssoc(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if ((localQualifiedClassName.equals("IBMTS_ObjectManager") && objectPath
                .getObjectName().equals("IBMTSESS_Provider"))
                || (localQualifiedClassName.equals("IBMTSESS_Provider") && objectPath
                        .getObjectName().equals("IBMTS_ObjectManager"))) {
            //
            // ObjectManager <-> Provider
            //
            v = processProviderObjMgrAssoc(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if (localQualifiedClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
            //
            // ESS_ProtocolControllerMaskingCapabilities
            //
            v = processPCMCapability(taskId, objectPath, localQualifiedClassName, nameSpace,
                    keysOnly);

        } else if (localQualifiedClassName.equals("IBMTSESS_StorageSystem")
                && objectPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")
                || localQualifiedClassName.equals("IBMTSESS_StorageClientSettingData")
                && objectPath.getObjectName().equals("IBMTSESS_StorageSystem")) {
            //
            // ESS_StorageSystem <-> ESS_StorageClientSettingData
            //
            try {
                v = processSystemElementSettingData(taskId, objectPath, localQualifiedClassName,
                        nameSpace, keysOnly);
            } catch (Exception e) {
                TransactionThread.log.exception(e);
                return null;
            }

        } else {
            boolean noKeys = false;
            // a path with a null or empty key list counts as having no keys
            if (objectPath != null) {
                Vector keys = objectPath.getKeys();
                // An empty key list is treated like a null one, so both take the class-wide
                // enumeration branch below instead of the per-instance lookup.
                noKeys = keys == null || keys.isEmpty() ? true : false;
            }
            // Without keys there is no single source instance, so each pairing returns every
            // instance of the target class rather than only the associated ones.
            if (noKeys) {
                if (localQualifiedClassName.equals("IBMTSESS_StorageSetting")
                        && objectPath.getObjectName().equals("IBMTSESS_Volume")) {
                    //
                    // ESS_StorageSetting <-> ESS_Volume
                    //
                    Vector assocVector = new Vector();
                    // A null device configuration is passed here, so the storage settings are not
                    // limited to one system.
                    v
                            .addAll(doServiceProcessing(localQualifiedClassName, null, nameSpace,
                                    keysOnly, null));
                } else if (localQualifiedClassName.equals("IBMTSESS_Volume")
                        && objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
                    //
                    // ESS_Volume <-> ESS_StorageSetting
                    //
                    Vector vol = null;
                    Vector assocVector = new Vector();
                    try {
                        CIMObjectPath volOp = new CIMObjectPath("IBMTSESS_Volume");
                        volOp.setNameSpace(objectPath.getNameSpace());
                        // Any failure while enumerating volumes returns the partial result, which
                        // is still empty at this point, rather than null.
                        vol = enumInstances(taskId, volOp, true, cimomHandle.getClass(volOp, false), false);
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    // In keys-only mode each volume becomes an object path in the source path's
                    // namespace, keyed by the instance's own key values.
                    if (keysOnly) {
                        for (int i = 0; i < vol.size(); i++) {
                            CIMInstance vi = (CIMInstance) vol.get(i);
                            CIMObjectPath op = new CIMObjectPath("IBMTSESS_Volume");
                            op.setNameSpace(objectPath.getNameSpace());
                            op.setKeys(vi.getKeyValuePairs());
                            v.add(op);
                        }
                    } else {
                        v.addAll(vol);
                    }
                }
            } else {
                if (localQualifiedClassName.equals("IBMTSESS_StorageSetting")
                        && objectPath.getObjectName().equals("IBMTSESS_Volume")) {
                    //
                    // ESS_Volume <-> ESS_StorageSetting
                    //
                    CIMObjectPath storSetOp = new CIMObjectPath(localQualifiedClassName);
                    storSetOp.setNameSpace(nameSpace);
                    Vector storSetVector = null;
                    DeviceConfiguration ssDc = null;
                    try {
                        // The SystemName key of the volume path selects the device configuration;
                        // a system id that is not in id2DevConf makes ssDc null.
                        String systemName = (String) getFastProperty(0, objectPath, objectPath
                                .getObjectName(), "SystemName").getValue();
                        ssDc = (DeviceConfiguration) id2DevConf.get(systemName);
                        // Systems that report isESSNNN take their RAID level from the cached
                        // volume space properties; all other systems parse esscli "list
                        // volumespace" output.
                        if (ssDc.isESSNNN()) {
                            CIMValue cv;
                            String vol;
                            String raidStr = null;
                            cv = getFastProperty(0, objectPath, objectPath.getObjectName(), "vs");
                            vol = (String) cv.getValue();
                            // The volume space InstanceID is the system name and the volume space
                            // joined by a hyphen, for example "SYS1" and "VS5" give "SYS1-VS5".
                            String instanceIdString = systemName + "-" + vol;
                            Vector keys = new Vector();
                            CIMProperty key = new CIMProperty("InstanceID", new CIMValue(
                                    instanceIdString, DT_STRING));
                            keys.add(key);

                            // Only the first value of the cached "redundancy" property is used; it
                            // must match a storage setting InstanceID such as "raid5".
                            raidStr = (String) NCache.lookupCacheProperty(
                                    "IBMTSESS_VolumeSpace", systemName, keys, "redundancy").get(0);

                            storSetVector = doServiceProcessing(
                                    "IBMTSESS_StorageSetting", ssDc, objectPath.getNameSpace(),
                                    keysOnly, null);

                            // The first storage setting whose InstanceID matches the redundancy,
                            // ignoring case, is returned on its own; if none matches, v stays
                            // empty.
                            for (int i = 0; i < storSetVector.size(); i++) {
                                if (keysOnly) {
                                    CIMObjectPath op = (CIMObjectPath) storSetVector.get(i);
                                    Vector kv = op.getKeys();
                                    for (int y = 0; y < kv.size(); y++) {
                                        if (((CIMProperty) kv.get(y)).getName().equalsIgnoreCase(
                                                "InstanceID")
                                                && ((CIMProperty) kv.get(y)).getValue().getValue()
                                                        .toString().equalsIgnoreCase(raidStr)) {
                                            v.addElement(op);
                                            break;
                                        }
                                    }

                                    // The outer loop stops as soon as one matching path is found,
                                    // so at most one setting is returned.
                                    if (v.size() > 0)
                                        return v;

                                } else {
                                    CIMInstance stori = (CIMInstance) storSetVector.get(i);
                                    String thisid = (String) stori.getProperty("InstanceID")
                                            .getValue().getValue();
                                    if (thisid.equalsIgnoreCase(raidStr)) {
                                        v.addElement(stori);
                                        return v;
                                    }
                                }
                            }
                        } else {
                            CIMValue cv = null;
                            Vector rs = new Vector();
                            Vector esmClis = null;
                            String vs = null;
                            String vss = null;
                            cv = getFastProperty(0, objectPath, objectPath.getObjectName(), "vs");
                            vs = (String) cv.getValue();

                            // The cache is keyed by the device IP address and a string naming the
                            // command and its columns; a cache hit skips running esscli entirely.
                            if ((esmClis = EssCLICmdHandler.lookupCache(ssDc.ipAddress,
                                    "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid")) != null) {
                                rs.addAll(esmClis);

                            } else {
                                try {
                                    Vector v1 = new Vector();
                                    int offset = 0;
                                    String bIpa = ssDc.ipAddressA;
                                    // When ipAddressA is set, two more arguments ("-b" and that
                                    // address) are added, so the array grows from 4 to 6 slots.
                                    if (bIpa != null && bIpa != "")
                                        offset = 2;
                                    String esmCliCmd[] = new String[4 + offset];

                                    esmCliCmd[0] = "-fmt";
                                    esmCliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
                                    esmCliCmd[2] = "list";
                                    esmCliCmd[3] = "volumespace";
                                    if (offset == 2) {
                                        esmCliCmd[4] = "-b";
                                        esmCliCmd[5] = ssDc.ipAddressA;
                                    }

                                    int retryCount = 0;
                                    boolean needToRetry = true;
                                    // The arguments listed above are passed to buildCLICommand,
                                    // and its result is what gets executed.
                                    esmCliCmd = EssCLICmdHandler.buildCLICommand(ssDc, esmCliCmd);
                                    // A run counts as failed only when its last output line
                                    // contains "Operation Failed."; empty output is treated as
                                    // success.
                                    while (needToRetry) {
                                        Process p;

                                        p = Runtime.getRuntime().exec(esmCliCmd);
                                        EssCLICmdHandler.getResultFromProcess(p, v1, true);

                                        // need to check if esscli command is failed
                                        // if command is failed, we will retry the commands
                                        // or will indicate failed status to client

                                        if (v1.size() > 0
                                                && ((String) v1.get(v1.size() - 1))
                                                        .indexOf("Operation Failed.") != -1) {
                                            needToRetry = true;
                                            retryCount++;
                                            // After MAX_RETRY retries the loop stops and sends a
                                            // process indication; the failed output has been
                                            // cleared, so an empty result is still cached below.
                                            if (retryCount > EssCLICmdHandler.MAX_RETRY) {
                                                EssCLICmdHandler
                                                        .sendProcessIndication(
                                                                this,
                                                                "Error communicating with ESS Specialist for CLI at "
                                                                        + ssDc.ipAddress);
                                                TransactionThread.log
                                                        .debugMessage(
                                                                "esscli list volumespace failed, retry attempts exceeded",
                                                                null);
                                                needToRetry = false;
                                            } else {
                                                TransactionThread.log
                                                        .debugMessage(
                                                                "esscli list volumespace failed, trying again...",
                                                                null);
                                                // Waits RETRY_SLEEP between attempts so that a busy
                                                // ESS Specialist has time to recover.
                                                Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                                            }
                                            // clear v1 for next retry
                                            v1.clear();
                                        } else {
                                            needToRetry = false;
                                        }
                                    }
                                    // The ESS id is appended before the output is cached, so later
                                    // cache hits see the same lines as a fresh run.
                                    EssCLICmdHandler.appendEssID(v1, ssDc.id);
                                    EssCLICmdHandler.updateCache(ssDc.ipAddress,
                                            "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid", v1);
                                    rs.addAll(v1);
                                } catch (Exception e) {
                                    TransactionThread.log.exception(e);
                                    TransactionThread.log.debug("esscli list volumespace failed ", e);
                                    // In this branch a CLI failure returns null, while the
                                    // matching failure in the volume branch below returns the
                                    // partial result.
                                    return null;
                                }
                            }
                            Vector rh = new Vector();
                            CIMInstance cc;
                            String raid = null;
                            String rstr = null;
                            // The line numbers come from the dictionary: one line holds the column
                            // headers, and data records start at the record start line. Earlier
                            // lines are skipped.
                            for (int j = 0; j < rs.size(); j++) {
                                if (j == getDictionary().getHeaderLineNumber())
                                    rh = createHeader((String) rs.get(j));
                                else {
                                    if (j >= getDictionary().getRecordStartLineNumber()) {
                                        StringTokenizer st = new StringTokenizer((String) rs
                                                .get(j));
                                        // Each record is split on whitespace and read in header
                                        // order; a record with fewer tokens than there are headers
                                        // throws NoSuchElementException.
                                        for (int i = 0; i < rh.size(); i++) {
                                            String key = (String) rh.get(i);
                                            String tmpS = st.nextToken();
                                            // vss and raid keep their values from earlier records
                                            // when a column is missing from the current one.
                                            if (key.equalsIgnoreCase("VS"))
                                            vss = tmpS;
                                            else if (key.equalsIgnoreCase("Redundancy"))
                                                raid = tmpS;
                                        }

                                        // Only the volume space that matches the volume's "vs"
                                        // value produces a storage setting, and the method returns
                                        // after the first match.
                                        if (vss.equalsIgnoreCase(vs)) {
                                            // build the storage setting for the volume space's RAID level
                                            cc = cimomHandle.getClass(storSetOp, false)
                                                    .newInstance();
                                            // A RAID level other than raid5 or raid10 leaves the
                                            // new instance without any of these properties, and it
                                            // is still returned.
                                            if (raid.equalsIgnoreCase("raid5")) {

                                                rstr = new String("raid5");
                                                cc.setProperty("InstanceID", new CIMValue(rstr,
                                                        DT_STRING));
                                                cc.setProperty("NoSinglePointOfFailure",
                                                        new CIMValue(new Boolean(true), DT_BOOLEAN));
                                                cc.setProperty("DataRedundancyMax", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("DataRedundancyMin", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("ElementName", new CIMValue(
                                                        new String("Storage Setting for RAID5"),
                                                        DT_STRING));
                                                cc.setProperty("PackageRedundancyGoal",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMax",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMin",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                // For RAID5, every redundancy value, goal included,
                                                // is 1, and all delta reservations are 100.
                                                cc.setProperty("DataRedundancyGoal", new CIMValue(
                                                        new UnsignedInt16(1), DT_UINT16));
                                                cc.setProperty("DeltaReservationMax", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationMin", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationGoal",
                                                        new CIMValue(new UnsignedInt8("100"),
                                                                DT_UINT8));

                                            } else if (raid.equalsIgnoreCase("raid10")) {
                                                rstr = new String("raid10");
                                                cc.setProperty("InstanceID", new CIMValue(rstr,
                                                        DT_STRING));
                                                cc.setProperty("NoSinglePointOfFailure",
                                                        new CIMValue(new Boolean(true), DT_BOOLEAN));
                                                cc.setProperty("DataRedundancyMax", new CIMValue(
                                                        new UnsignedInt16(10), DT_UINT16));
                                                cc.setProperty("DataRedundancyMin", new CIMValue(
                                                        new UnsignedInt16(10), DT_UINT16));
                                                cc.setProperty("ElementName", new CIMValue(
                                                        new String("Storage Setting for RAID10"),
                                                        DT_STRING));
                                                cc.setProperty("PackageRedundancyGoal",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMax",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                cc.setProperty("PackageRedundancyMin",
                                                        new CIMValue(new UnsignedInt16(1),
                                                                DT_UINT16));
                                                // For RAID10, data redundancy min and max are 10
                                                // while the goal is 2; package redundancy stays at
                                                // 1.
                                                cc.setProperty("DataRedundancyGoal", new CIMValue(
                                                        new UnsignedInt16(2), DT_UINT16));
                                                cc.setProperty("DeltaReservationMax", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationMin", new CIMValue(
                                                        new UnsignedInt8("100"), DT_UINT8));
                                                cc.setProperty("DeltaReservationGoal",
                                                        new CIMValue(new UnsignedInt8("100"),
                                                                DT_UINT8));
                                            }

                                            // In keys-only mode the shared storSetOp is given the
                                            // instance's keys and returned in place of the
                                            // instance.
                                            if (keysOnly) {
                                                storSetOp.setKeys(cc.getKeyValuePairs());
                                                v.addElement(storSetOp);
                                                return v;
                                            }
                                            v.addElement(cc);
                                            return v;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (CIMException e) {
                        TransactionThread.log.exception(e);
                        return null;
                    }
                } else if (localQualifiedClassName.equals("IBMTSESS_Volume")
                        && objectPath.getObjectName().equals("IBMTSESS_StorageSetting")) {
                    //
                    // ESS_StorageSetting <-> ESS_Volume
                    //
                    CIMValue iString = null;
                    try {
                        // The InstanceID of the storage setting names its RAID level; only "raid5"
                        // and "raid10" give any volumes.
                        iString = getFastProperty(taskId, objectPath, objectPath.getObjectName(),
                                "InstanceID");
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    String instanceString = null;
                    if (iString != null)
                        instanceString = (String) iString.getValue();
                    Vector vol = null;
                    Vector assocVector = new Vector();
                    try {
                        CIMObjectPath volOp = new CIMObjectPath("IBMTSESS_Volume");
                        volOp.setNameSpace(objectPath.getNameSpace());
                        vol = enumInstances(taskId, volOp, true, cimomHandle.getClass(volOp, false), false);
                    } catch (Exception e) {
                        TransactionThread.log.exception(e);
                        return v;
                    }
                    // With any other InstanceID, or none at all, the empty vector is returned.
                    if (instanceString != null
                            && (instanceString.equalsIgnoreCase("raid5") || instanceString
                                    .equalsIgnoreCase("raid10"))) {
                        CIMValue cv;
                        String vs = null;
                        Vector rs = null;
                        for (int i = 0; i < vol.size(); i++) {
                            CIMInstance vi = (CIMInstance) vol.get(i);
                            cv = vi.getProperty("SystemName").getValue();
                            String sn = (String) cv.getValue();
                            // Only volumes of the system given by the dc parameter are considered;
                            // volumes of other systems are skipped.
                            if (sn.equals(dc.id)) {
                                DeviceConfiguration dcSys = (DeviceConfiguration) id2DevConf
                                        .get(sn);

                                cv = vi.getProperty("vs").getValue();
                                vs = (String) cv.getValue();
                                Vector esmClis = null;
                                // The volume space listing is read from the cache, or fetched
                                // once, for each volume that matches, so later volumes of the same
                                // system usually hit the cache.
                                if ((esmClis = EssCLICmdHandler.lookupCache(dcSys.ipAddress,
                                        "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid")) != null) {
                                    rs = esmClis;
                                } else {
                                    try {
                                        Vector v1 = new Vector();
                                        int offset = 0;
                                        String bIpa = dcSys.ipAddressA;
                                        if (bIpa != null && bIpa != "")
                                            offset = 2;
                                        String esmCliCmd[] = new String[4 + offset];

                                        esmCliCmd[0] = "-fmt";
                                        esmCliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
                                        esmCliCmd[2] = "list";
                                        esmCliCmd[3] = "volumespace";
                                        if (offset == 2) {
                                            esmCliCmd[4] = "-b";
                                            esmCliCmd[5] = dcSys.ipAddressA;
                                        }

                                        int retryCount = 0;
                                        boolean needToRetry = true;
                                        esmCliCmd = EssCLICmdHandler.buildCLICommand(dcSys,
                                                esmCliCmd);
                                        while (needToRetry) {
                                            Process p;

                                            p = Runtime.getRuntime().exec(esmCliCmd);
                                            EssCLICmdHandler.getResultFromProcess(p, v1, true);
                                            if (v1.size() > 0
                                                    && ((String) v1.get(v1.size() - 1))
                                                            .indexOf("Operation Failed.") != -1) {
                                                needToRetry = true;
                                                retryCount++;
                                                if (retryCount > EssCLICmdHandler.MAX_RETRY) {
                                                    EssCLICmdHandler
                                                            .sendProcessIndication(
                                                                    this,
                                                                    "Error communicating with ESS Specialist for CLI at "
                                                                            + dcSys.ipAddress);
                                                    TransactionThread.log
                                                            .debugMessage(
                                                                    "esscli list volumespace failed, retry attempts exceeded",
                                                                    null);
                                                    needToRetry = false;
                                                } else {
                                                    TransactionThread.log
                                                            .debugMessage(
                                                                    "esscli list volumespace failed, trying again...",
                                                                    null);
                                                    Thread
                                                            .sleep(EssCLICmdHandler.RETRY_SLEEP);
                                                }
                                                // clear v1 for next retry
                                                v1.clear();
                                            } else {
                                                needToRetry = false;
                                            }
                                        }
                                        EssCLICmdHandler.appendEssID(v1, dcSys.id);
                                        EssCLICmdHandler.updateCache(dcSys.ipAddress,
                                                "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid", v1);
                                        rs = new Vector();
                                        rs.addAll(v1);
                                    } catch (Exception e) {
                                        TransactionThread.log.exception(e);
                                        TransactionThread.log.debug(
                                                "esscli list volumespace failed ", e);
                                        // Unlike the other CLI path, a failure here returns the
                                        // volumes collected so far instead of null.
                                        return v;
                                    }
                                }
                                Vector rh = new Vector();
                                String vss = null;
                                String raid = null;
                                for (int j = 0; j < rs.size(); j++) {
                                    if (j == getDictionary().getHeaderLineNumber())
                                        rh = createHeader((String) rs.get(j));
                                    else {
                                        if (j >= getDictionary().getRecordStartLineNumber()) {
                                            StringTokenizer st = new StringTokenizer((String) rs
                                                    .get(j));
                                            for (int k = 0; k < rh.size(); k++) {
                                                String key = (String) rh.get(k);
                                                String tmpS = st.nextToken();
                                                if (key.equalsIgnoreCase("VS"))
                                                vss = tmpS;
                                                else if (key.equalsIgnoreCase("Redundancy"))
                                                    raid = tmpS;
                                            }

                                            // A volume is associated when its volume space appears
                                            // in the listing with a redundancy equal to the
                                            // setting's InstanceID, ignoring case.
                                            if (vs.equalsIgnoreCase(vss)
                                                    && instanceString.equalsIgnoreCase(raid)) {
                                                if (keysOnly) {
                                                    // A volume can be added more than once if several
                                                    // records match its volume space.
                                                    CIMObjectPath op = new CIMObjectPath(
                                                            "IBMTSESS_Volume");
                                                    op.setNameSpace(objectPath.getNameSpace());
                                                    op.setKeys(vi.getKeyValuePairs());
                                                    v.add(op);
                                                } else {
                                                    v.add(vi);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Requests that match no association pairing fall through and return an empty vector.
        return v;
    }

}
