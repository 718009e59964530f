package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.util.tickettaker.TicketTaker;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants {
    public static Hashtable id2DevConf = new Hashtable();
    public Hashtable ipToIPA = new Hashtable();

    private EssNNNHandler essNNNHandler;

    private static Hashtable hEssNIEventHandlers = new Hashtable();

    // cache for volume space and its SS ID
    public static Hashtable vsSSIDs = new Hashtable();

    // cache for vol space and format:redundancy
    public static Hashtable vsFormatRedundantS = new Hashtable();

    // cache for TicketTaker
    private TicketTaker tt;

    // cache for NI Event Connection, so that we can reuse same connection
    protected Hashtable niEventConnections = new Hashtable();
        
    /**
     * Special handling for Capabilities: enumerates the protocol controller
     * masking capabilities when they are requested.
     * 
     * @param requestID
     * @param path
     * @param strClass
     * @param strNameSpace
     * @param acceptsLocalizable
     * @return
     */
    public Vector processPCMCapability(long requestID, CIMObjectPath path, String strClass, String strNameSpace,
            boolean acceptsLocalizable) {
        Vector retval = new Vector();
        Vector initVect = new Vector();
        boolean hasOServiceAffiliates = false;
        // A path with no keys is a class-level request, so every capability instance is returned.
        if (path != null) {        
            Vector prptyKeys = path.getKeys();
            if (prptyKeys == null || prptyKeys.isEmpty()) {
                hasOServiceAffiliates = true;
            }
        }

        if (!hasOServiceAffiliates) {
            // When the path has keys, the capabilities are returned only when the source object is
            // the storage system; any other source gives an empty result.
            if (strClass.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
                String oService = path.getObjectName();
                if (oService.equals("IBMTSESS_StorageSystem")) {
                    initVect.addAll(doServiceProcessing(strClass, null, strNameSpace, acceptsLocalizable,
                            null));
		            retval.addAll(initVect);
		            return retval;
                } 
                else {
                    return retval;
                }
            }
        } 
        else {
            if (strClass.equals("IBMTSESS_ProtocolControllerMaskingCapabilities")) {
                retval.addAll(doServiceProcessing(strClass, null, strNameSpace, acceptsLocalizable,
                                              null));
                return retval;
            }
        }
        return retval;
    }

    /**
     * Caches the SS ID of each volume space, keyed by its instance ID.
     */
    private void cacheVsSSID() {
        // Any failure is logged and swallowed, which leaves the cache partly filled; getSSID then
        // returns null for entries not reached.
        try {
            vsSSIDs.clear();
            CIMObjectPath mpath = new CIMObjectPath("IBMTSESS_VolumeSpace", "\\root\\ibm");
            Vector v = this.enumInstances(0, mpath, false, this.cimomHandle.getClass(mpath, false), false);
            for (int i = 0; i < v.size(); i++) {
                String devicePath = null;
                CIMInstance vs = (CIMInstance) v.get(i);
                devicePath = (String) vs.getProperty("InstanceID").getValue().getValue();
                // The table was cleared above, so this only skips a second instance that shares an
                // InstanceID; the first one seen wins.
                if (!vsSSIDs.containsKey(devicePath)) {
                    String strSSid = (String) vs.getProperty("ssID").getValue().getValue();
                    // A "***" SS ID is replaced only when the hex lss is 0x10 or more; lower
                    // values keep "***".
                    if (strSSid.equals("***")) {
                        String strLss = (String) vs.getProperty("lss").getValue().getValue();
                        int lss = Integer.parseInt(strLss, 16);
                        if (lss >= 0x10) {
                            // The lss is appended in decimal after "ff", so lss "1a" (26) gives
                            // "ff26".
                            strSSid = new StringBuffer().append("ff").append(lss).toString();
                        }
                    }
                    vsSSIDs.put(devicePath, strSSid);
                }
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);

        }

    }

    /**
     * This is a lazy lookup. A miss rebuilds the whole cache from a fresh enumeration, so an
     * unknown ID costs one full enumeration per call and still returns null.
     */
    public String getSSID(String InstanceId) {
        String strSSID = (String) vsSSIDs.get(InstanceId);
        if (strSSID == null) {
            cacheVsSSID();
            strSSID = (String) vsSSIDs.get(InstanceId);
        }
        return strSSID;
    }

    /**
     * Caches "format:redundancy" of each volume space, keyed by its instance ID.
     */
    private void cacheVsFormatRedundancy() {
        try {
            vsFormatRedundantS.clear();
            CIMObjectPath mpath = new CIMObjectPath("IBMTSESS_VolumeSpace", "\\root\\ibm");
            Vector v = this.enumInstances(0, mpath, false, this.cimomHandle.getClass(mpath, false), false);
            for (int i = 0; i < v.size(); i++) {
                String devicePath = null;
                CIMInstance vs = (CIMInstance) v.get(i);
                devicePath = (String) vs.getProperty("InstanceID").getValue().getValue();
                if (!vsFormatRedundantS.containsKey(devicePath)) {
                    String strFormat = (String) vs.getProperty("format").getValue().getValue();
                    Object oRedundancies = vs.getProperty("redundancy").getValue().getValue();
                    String redundancies[] = null; 
                    // The redundancy property may arrive as a Vector or as a String array; both
                    // are turned into an array so that only its first entry is used.
                    if (oRedundancies instanceof Vector) {
                    	Vector vRedundancies = (Vector) oRedundancies;
						redundancies = (String[])vRedundancies.toArray(new String[0]);
                    } else {
                    	redundancies = (String[])oRedundancies;
                    }
                	// With no redundancy value, the entry is still cached as "format:" with
                	// nothing after the colon, so later lookups do not trigger another rebuild.
                	if (null != redundancies && redundancies.length > 0) {
                		vsFormatRedundantS.put(devicePath, new StringBuffer().append(strFormat).append(":")
                            .append(redundancies[0]).toString());
                	} else {
                		vsFormatRedundantS.put(devicePath, new StringBuffer().append(strFormat).append(":").toString());
                	}
                }
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);

        }

    }

    /**
     * This works like getSSID: a miss rebuilds the format:redundancy cache once and returns null
     * if the ID is still absent.
     */
    public String getFormatRedundancy(String InstanceId) {
        String strVsFormatRedundant = (String) vsFormatRedundantS.get(InstanceId);
        if (strVsFormatRedundant == null) {
            cacheVsFormatRedundancy();
            strVsFormatRedundant = (String) vsFormatRedundantS.get(InstanceId);
        }
        return strVsFormatRedundant;
    }

    /**
     * This drops one entry, so the next getFormatRedundancy for that ID rebuilds the cache from
     * current data.
     */
    public void removeVSFormatRedundancy(String InstanceId) {
        if (null != InstanceId) {
            vsFormatRedundantS.remove(InstanceId);
        }
    }

    public TicketTaker getTT() {
        return tt;
    }

    public Vector processMM(RequestContext context, DeviceConfiguration devConf) throws CIMException {
        Vector result = null;

        // Both exception kinds are logged here and then rethrown unchanged, so callers still see
        // the original failure.
        try {
            result = essNNNHandler.processRequest(context, devConf);
        } 
        catch (CIMException e) {
            TransactionThread.log.exception(e);
            throw e;
        } 
        catch (RuntimeException re) {
            TransactionThread.log.exception(re);
            throw re; 
        }

        return result;

    }

    public EssNNNHandler getNNNHandler() {
        return essNNNHandler;
    }

    private DeviceConfiguration getDeviceConfigurationFromIP(String ipAddr) {
        if (null == ipAddr) {
            return null;
        }

        // A device matches on any of its four addresses, and the first configuration found in
        // table order is returned.
        for (Enumeration enu = id2DevConf.elements(); enu.hasMoreElements();) {
            DeviceConfiguration devConf = (DeviceConfiguration) enu.nextElement();
            if (ipAddr.equals(devConf.ipAddress) || ipAddr.equals(devConf.ipAddressA)
                    || ipAddr.equals(devConf.apiIpAddress) || ipAddr.equals(devConf.apiIPAddressA)) {
                return devConf;
            }
        }

        return null;
    }

    public Object getAPIService(String ipAddress) {
        if (ipAddress == null || ipAddress == "") {
            return null;
        }
        Vector v = null;
        // A caller may pass an address that has no service list of its own; ipToIPA maps it to the
        // address under which the services are registered.
        if (!apiServices.containsKey(ipAddress) && ipToIPA.containsKey(ipAddress)) {
            ipAddress = (String) ipToIPA.get(ipAddress);
        }

        v = ((Vector) apiServices.get(ipAddress));
        if (v != null && !v.isEmpty()) {
            // Math.round can yield v.size() itself (size 3, random 0.9 gives round(2.7) = 3), so
            // that result is pulled back to the last index; every other result is already a valid
            // index.
            int pick = (int) Math.round(Math.random() * v.size());

            if (pick >= v.size()) {
                pick = pick - 1;
            }
            return v.get(pick);
        }
        return null;
    }

    public EssNIEventHandler getEventHandler(String handlerKey) {
        return (EssNIEventHandler) hEssNIEventHandlers.get(handlerKey);
    }    
    
    public void putNIEventConnection(String key, NIServices value) {
        niEventConnections.put(key, value);
    }

    public NIServices getNIEventConnection(String key) {
        return (NIServices) niEventConnections.get(key);
    }

    
    public void putApiService(String key, java.util.Vector v) {
        apiServices.put(key, v);
    }

    public Hashtable getDiskCtInfo(DeviceConfiguration devConf) {
        return getDiskGrpCt(getDiskGrp(this, devConf));

    }

    
    // processing of the association between storage systems and their client setting data
    public Vector processSystemElementSettingData(long requestID, CIMObjectPath storageSubsystemPath, String setDataName, String namespace,
                boolean acceptLocalizable) throws Exception {
            Vector result = new Vector();
            new RequestContext(new CIMClass(setDataName), "CIM_ENUMERATE", null,
                            null, null, false, false, null, null);

            /*
             * Check if the path contains Keys
             */
            boolean hasOServiceAffiliates = false;
            // An unkeyed path means the association is being asked for at class level, so all
            // instances of the target class are returned without filtering.
            if (storageSubsystemPath != null) {
                Vector prptyKeys = storageSubsystemPath.getKeys();
                if (prptyKeys == null || prptyKeys.isEmpty()) {
                    hasOServiceAffiliates = true;
                }
            }

            if (hasOServiceAffiliates) {
            	
            	if ((setDataName.equals("IBMTSESS_StorageClientSettingData")
            		&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageSystem"))
            	    ||(setDataName.equals("IBMTSESS_StorageSystem")
            		&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageClientSettingData"))){
            	    
	                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
	                    Enumeration foo = cimomHandle.enumInstances(op, true, false);
	                    while (foo.hasMoreElements()) {
	                        CIMInstance inst = (CIMInstance) foo.nextElement();
	                        // Callers that pass acceptLocalizable get object paths back; otherwise
	                        // they get the full instances.
	                        result.add(acceptLocalizable ? new CIMObjectPath(inst) : inst);
	                    }

	                    return result;
            	}
            }
            else {
            	if (setDataName.equals("IBMTSESS_StorageSystem")
            			&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageClientSettingData")){
                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
                    Enumeration ssList = cimomHandle.enumInstances(op, true, false);
                    //get request setting id
                    String settingID = getFastProperty(requestID, storageSubsystemPath, storageSubsystemPath.getObjectName(), "InstanceID").getValue().toString();
                    //keep only the systems that the setting id applies to
                    while (ssList.hasMoreElements()) {
                        CIMInstance sor = (CIMInstance) ssList.nextElement();
                        String ssDevName = sor.getProperty("Name").getValue().getValue().toString();
                        DeviceConfiguration devConf = (DeviceConfiguration) id2DevConf.get(ssDevName);
						// Bit 0x2 of the setting type marks a setting for ESSNNN devices, and bit
						// 0x1 marks one for other devices. A type of 3 applies to both kinds.
						int nSetType = Utils.getSettingType(settingID);
                        // A system is kept unless it is ESSNNN and lacks bit 0x2, or it is not
                        // ESSNNN and lacks bit 0x1.
                        if (!(devConf.isESSNNN && ((nSetType & 0x2) != 2)) 
                				&& !(!devConf.isESSNNN && ((nSetType & 0x1) != 1))) {
                        	//Add device only if the settingID pertains to it
                            result.add(acceptLocalizable ? new CIMObjectPath(sor): sor);
                        } 
                    }
            	} else if(setDataName.equals("IBMTSESS_StorageClientSettingData")
            			&& storageSubsystemPath.getObjectName().equals("IBMTSESS_StorageSystem")){

                    //Get device name, and then its configuration
                    String ssDevName = getFastProperty(requestID, storageSubsystemPath, storageSubsystemPath.getObjectName(), "Name").getValue().toString();
                    // The device name from the path is the key into id2DevConf, and the same key
                    // is used for every setting checked below.
                    DeviceConfiguration devConf = (DeviceConfiguration) id2DevConf.get(ssDevName);
                    boolean isESSNNN = devConf.isESSNNN;
                    
                    //keep only the setting data that applies to this device
                    CIMObjectPath op = new CIMObjectPath(setDataName, namespace);
                    Enumeration sdoList = cimomHandle.enumInstances(op, true, false);

					while (sdoList.hasMoreElements()) {
						CIMInstance inst = (CIMInstance) sdoList.nextElement();
                        int nSetType = Utils.getSettingType((String) inst.getProperty("InstanceID").getValue().getValue());
                        // This is the same bit rule as the storage-system direction, applied to
                        // each setting's own InstanceID.
                        if (!(isESSNNN && ((nSetType & 0x2) != 2)) 
                        		&& !(!isESSNNN && ((nSetType & 0x1) != 1))) {
                        	result.add(acceptLocalizable ? new CIMObjectPath(inst) : inst);
                        }                          
					}
            	}
            }
            
            return result;
    }
}
