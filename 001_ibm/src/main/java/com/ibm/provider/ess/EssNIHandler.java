/*
 * Answers CIM queries for copy-service associations, PPRC paths and remote volumes on ESS storage
 * devices by calling the device's internal server through NIConnectionManager and turning the
 * results into CIM instances or object paths. processStorageSynchronized and processPPRCPath are
 * the entry points: each borrows a connection for one DeviceConfiguration, queries the flash-copy
 * or PPRC service, builds CIM objects and appends them to the caller's vector, then releases the
 * connection. A static list of configured ESS identifiers, filled by the first constructor,
 * decides whether each end of a relationship counts as a local volume or a remote one. The
 * pathOnly flag of the RequestContext decides whether CIMObjectPath or full CIMInstance objects
 * are returned.
 */
package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderDictionary;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NISwitchPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* EssNIHandler is used to lookup for 
* class IBMTSESS_PPRCPath, IBMTSESS_RemoteSourceStorageSynchronized, IBMTSESS_RemoteTargetStorageSynchronized, IBMTSESS_StorageSynchronized, IBMTSESS_Volume and IBMTSESS_RemoteVolume 
* using internal server
*/

public class EssNIHandler implements EssProviderConstants{
    /**
     * Used to fetch CIM class definitions, whose newInstance() supplies every instance this
     * handler fills in.
     */
    private CIMOMHandle cimomHandle;
    private GenericProvider genericProvider;
	/**
	 * Both retry settings are read from the global parameters once, when the handler is
	 * constructed; isConnected uses them as the retry limit and the pause between attempts.
	 */
	private final int MAX_RETRY = TransactionThread.globalParms.maxRetry;
	private final long RETRY_SLEEP = TransactionThread.globalParms.retryInterval;

    /**
     * Static and shared by every handler: the ESS identifiers of all configured devices.
     * checkEssConfig tests membership to tell configured (local) storage systems from remote ones.
     */
    private static Vector vEssID = null;

    /**
     * Stores the CIMOM handle and provider, and on the first construction only builds the shared
     * ESS identifier list from every device configuration's apiRelatedObj.
     */
    public EssNIHandler(CIMOMHandle handle, GenericProvider provider) {
        cimomHandle = handle;
        genericProvider = provider;
        
        // Only the first construction fills vEssID; later handlers reuse the list as built then.
        if (vEssID == null) {
        	DeviceConfiguration[] deviceConfigs = genericProvider.getBranch(null);     
            vEssID = new Vector();
            for (int i=0; i< deviceConfigs.length; i++) {
            	NIESSID id = (NIESSID)deviceConfigs[i].apiRelatedObj;
            	// Null identifiers and repeats are skipped, so each configured ESS appears at most
            	// once.
            	if ( (!vEssID.contains(id)) && (id != null) )
            		vEssID.add(id);
		    }
        }        
    }

    /**
     * Registers with setNISupport, each with the value 1, every class name and every class pair
     * joined by a hyphen (association-endpoint) that processStorageSynchronized and
     * processPPRCPath answer.
     */
    public static void populateDictionary(ProviderDictionary dict) {
    	dict.setNISupport("IBMTSESS_PPRCPath", 1);
    	dict.setNISupport("IBMTSESS_StorageSynchronized", 1);
    	dict.setNISupport("IBMTSESS_StorageSynchronized-IBMTSESS_Volume", 1);
    	dict.setNISupport("IBMTSESS_RemoteSourceStorageSynchronized", 1);
    	dict.setNISupport("IBMTSESS_RemoteSourceStorageSynchronized-IBMTSESS_Volume", 1);
    	dict.setNISupport("IBMTSESS_RemoteSourceStorageSynchronized-IBMTSESS_RemoteVolume", 1);
    	dict.setNISupport("IBMTSESS_RemoteTargetStorageSynchronized", 1);
    	dict.setNISupport("IBMTSESS_RemoteTargetStorageSynchronized-IBMTSESS_Volume", 1);
    	dict.setNISupport("IBMTSESS_RemoteTargetStorageSynchronized-IBMTSESS_RemoteVolume", 1);
        dict.setNISupport("IBMTSESS_RemoteVolume", 1);
    }
  
    
    /**
     * Builds StorageSynchronized, RemoteSource/RemoteTargetStorageSynchronized or RemoteVolume
     * results for one device and appends them to dvinstances. With no source object path it
     * queries every volume of the device. With a source IBMTSESS_Volume or IBMTSESS_RemoteVolume
     * path it queries around that volume and keeps only the relationships that match the requested
     * role. Any exception from the queries or from instance building is logged and swallowed, so
     * dvinstances may come back unchanged.
     */
    public void processStorageSynchronized(RequestContext classChecker, DeviceConfiguration dConfig, Vector dvinstances) {
		String ns = classChecker.nameSpace;
		boolean pathOnly = classChecker.pathOnly;

		NIConnectionManager manager = NIConnectionManager.getInstance();
		NIConnection connection = manager.getConnection(dConfig.apiIpAddress);
		NIFlashCopyService niFlashCopyService =null;
		NIPPRCService niPPRCService=null;

		// Services are fetched only over a live connection; the service number 6 result is cast to
		// the flash-copy service and number 12 to the PPRC service.
		if(connection != null && connection.checkNiConnection() ) {
			niFlashCopyService = (NIFlashCopyService) connection.getNIService((byte) 6);
			niPPRCService = (NIPPRCService) connection.getNIService((byte) 12);
		}

		// A source path that is missing or has no keys is treated as an enumeration of the whole
		// device rather than an association from one volume.
		boolean noCOPs = false;
		if (classChecker.sourceCOP == null)
			noCOPs = true;
		else {
			Vector keys = classChecker.sourceCOP.getKeys();
			if (keys == null || keys.isEmpty())
				noCOPs = true;
		}

		// Both services are required. If either is missing or the connection has dropped, the
		// borrowed connection goes back to the manager before returning, so nothing is added.
		if  ( (niFlashCopyService== null) || (niPPRCService==null) || !connection.checkNiConnection() ) {
			if (connection != null)
				connection.release();
			return;
		}

		// Enumeration branch: the log lines below only record which class is being enumerated.
		if (noCOPs) {
			if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized")) 
				TransactionThread.log.debugMessage("enumInstances/getInstance or association call without role for of ESS_StorageSynchronized", null);
			else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized"))
				TransactionThread.log.debugMessage("enumInstances/getInstance or association call without role for ESS_RemoteSourceStorageSynchronized", null);
			else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized"))
				TransactionThread.log.debugMessage("enumInstances/getInstance or association call without role for ESS_RemoteTargetStorageSynchronized", null);
			else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteVolume"))
					TransactionThread.log.debugMessage("enumInstances/getInstance for ESS_RemoteVolume", null);
			
			// tmpVec is replaced by the result of populateStgSynchronize below, so clearing it has
			// no effect on that result.
			Vector tmpVec = new Vector();
			NIVolumeID va = null, vb = null;
			try {
				// "0000" and "ffff" are the lowest and highest LSS/volume pairs, so the two volume
				// IDs bound every volume on this device; with no SSID given, getNiVol derives one
				// for each.
				String leastDeviceID = "0000";
				String highestDeviceID = "ffff";

				// If getNiVol throws, va or vb stays null; the compareTo below then throws inside
				// the next try and is logged there, leaving both results null.
				va = getNiVol(leastDeviceID, null, dConfig);
				vb = getNiVol(highestDeviceID, null, dConfig);
				
			} catch(Exception e) {
				TransactionThread.log.debugError("Exception for getNiVol in processStorageSynchronized",e);
				TransactionThread.log.exception(e);
				
				// For a not-found error the missing resource is printed in CLI form (four hex
				// digits) or as a hex LSS number, only for diagnostics.
				if (e instanceof NIResourceNotFoundServerException) {
					NIResourceNotFoundServerException nE = (NIResourceNotFoundServerException)e;
					NIResourceID id = nE.getResourceID();
					if (id instanceof NIVolumeID) {
						String clivol = getCliVol((NIVolumeID)id);	
						System.out.println("getNiVol: clivol in the NIResourceNotFoundServerException is " + clivol);
					} else if (id instanceof NILSSID) {
						String lssid = Integer.toHexString(((NILSSID)id).getLSSNumber());						
						System.out.println("getNiVol: lssid in the NIResourceNotFoundServerException is " + lssid);
					} 
				}				
			}
			
			NICopyServicesQueryResult pscis = null, psm = null;
			try {

				// The range is passed low-to-high: compareTo decides which of the two bounds goes
				// first.
				if (va.compareTo(vb) <= 0) {
					// Flash-copy relationships only matter to IBMTSESS_StorageSynchronized. PPRC
					// relationships are queried for every class, because remote source, remote
					// target and remote volume results all come from PPRC pairs.
					if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized")) {
						Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship", new Object[] {va, vb});
						pscis = niFlashCopyService.queryRelationship(va, vb);
						Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", pscis);
					}
					Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {va, vb});
					psm = niPPRCService.queryRelationship(va, vb);
					Utils.logNIResultValue("NIPPRCService", "queryRelationship", psm);
				}
				else {
					if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized")) {
						Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship", new Object[] {vb, va});
						pscis = niFlashCopyService.queryRelationship(vb, va);
						Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", pscis);
					}
					Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {vb, va});
					psm = niPPRCService.queryRelationship(vb, va);
					Utils.logNIResultValue("NIPPRCService", "queryRelationship", psm);
				}
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				
				if (e instanceof NIResourceNotFoundServerException) {
					NIResourceNotFoundServerException nE = (NIResourceNotFoundServerException)e;
					NIResourceID id = nE.getResourceID();
					if (id instanceof NIVolumeID) {
						String clivol = getCliVol((NIVolumeID)id);	
						System.out.println("clivol in the NIResourceNotFoundServerException is " + clivol);
					} else if (id instanceof NILSSID) {
						String lssid = Integer.toHexString(((NILSSID)id).getLSSNumber());						
						System.out.println("lssid in the NIResourceNotFoundServerException is " + lssid);
					} 
				}				
			}
			
			try {
				// Each successful result list is converted separately, flash copy first and then
				// PPRC, and both are appended to dvinstances.
				if ((pscis != null) && pscis.isSuccessful()) {
					tmpVec.clear();
					tmpVec = populateStgSynchronize(pscis.getRelationshipList(), classChecker, dConfig, noCOPs);				
					dvinstances.addAll(tmpVec);
				}

				if ((psm != null) && psm.isSuccessful()) {     
					tmpVec.clear();
					dvinstances.addAll(populateStgSynchronize(psm.getRelationshipList(), classChecker, dConfig, noCOPs));				
				}
			} catch(Exception e) {
				TransactionThread.log.exception(e);
				TransactionThread.log.debugError("Exception for populateStgSynchronize in processStorageSynchronized",e);				
			}
		} else {
			// Association branch: the source path names one volume, and relationships are filtered
			// against it.
			CIMObjectPath sCop = null;
    		CIMObjectPath tCop = null;
			String remoteVolClivol = null, remoteVolSS = null, remoteVolLss = null; 
			
			NIVolumeID voi = null, var = null, va = null;
			NICopyServicesQueryResult pscis = null, psm = null;
			try {
				// For a local volume the CIM DeviceID (CLI volume string) and ss properties
				// rebuild that volume's internal ID in voi.
				if (classChecker.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
					String stgSysClivol = genericProvider.getFastProperty(0, classChecker.sourceCOP,classChecker.sourceCOP.getObjectName(), "DeviceID").toString();
					String stgSysSS = genericProvider.getFastProperty(0, classChecker.sourceCOP,classChecker.sourceCOP.getObjectName(), "ss").toString();
					
					voi = getNiVol(stgSysClivol, stgSysSS, dConfig);
					
					Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship", voi);
					// Flash-copy relationships are queried for voi alone. PPRC is queried over the
					// one-volume range voi..voi.
					pscis = niFlashCopyService.queryRelationship(voi);
					Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", pscis);
					
					Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {voi, voi});
					psm = niPPRCService.queryRelationship(voi, voi);
					Utils.logNIResultValue("NIPPRCService", "queryRelationship", psm);
					
					
				} else if ( classChecker.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
					// A remote volume does not belong to this device, so its VolID, LssID and
					// EssID are kept as strings and compared later against each relationship's
					// end.
					remoteVolClivol = genericProvider.getFastProperty(0, classChecker.sourceCOP,classChecker.sourceCOP.getObjectName(), "VolID").toString();
					remoteVolLss = genericProvider.getFastProperty(0, classChecker.sourceCOP,classChecker.sourceCOP.getObjectName(), "LssID").toString();
					remoteVolSS = genericProvider.getFastProperty(0, classChecker.sourceCOP,classChecker.sourceCOP.getObjectName(), "EssID").toString();
					
					// The whole PPRC range of this device is queried, low bound first, and the
					// matching is done in the loop below.
					NIVolumeID tmp1 = getNiVol("0000", null, dConfig);
					NIVolumeID tmp2 = getNiVol("ffff", null, dConfig);
					if (tmp1.compareTo(tmp2) <= 0) {
						Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {tmp1, tmp2});
						psm = niPPRCService.queryRelationship(tmp1, tmp2);
					} else {
						Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {tmp2, tmp1});
						psm = niPPRCService.queryRelationship(tmp2, tmp1);
					}
					Utils.logNIResultValue("NIPPRCService", "queryRelationship", psm);						
				}
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				
				if (e instanceof NIResourceNotFoundServerException) {
					NIResourceNotFoundServerException nE = (NIResourceNotFoundServerException)e;
					NIResourceID id = nE.getResourceID();
					if (id instanceof NIVolumeID) {
						String clivol = getCliVol((NIVolumeID)id);	
						System.out.println("clivol in the NIResourceNotFoundServerException is " + clivol);
					} else if (id instanceof NILSSID) {
						String lssid = Integer.toHexString(((NILSSID)id).getLSSNumber());						
						System.out.println("lssid in the NIResourceNotFoundServerException is " + lssid);
					} 
				}				
			}

			// Four filtered lists: sSyncVec/tSyncVec for PPRC and sPSVec/tPSVec for flash copy,
			// each holding relationships where the source volume is the source end (SystemElement)
			// or the target end (SyncedElement).
			Vector sPSVec = new Vector();
    		Vector tPSVec = new Vector();
    		Vector sSyncVec = new Vector();
    		Vector tSyncVec = new Vector();
    		
			// pprcs stays the full list, used unfiltered when no role is given.
			if ((psm != null) && psm.isSuccessful()) {
				Vector pprcs = null;
				try {
					pprcs = psm.getRelationshipList();
					for(int i=0;i< pprcs.size(); i++) {         	    	  
						NIRelationship relation = (NIRelationship)pprcs.elementAt(i);
						NIResourceIDPair pair = relation.getResourcePair();
						NIVolumeID source = (NIVolumeID)pair.getSource();
	         			NIVolumeID target = (NIVolumeID)pair.getTarget();
	         			
						// For a local volume source, a PPRC pair is kept when the requested role's
						// end equals voi exactly. With any other role string the pair is dropped.
						if (classChecker.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
							if ("SystemElement".equalsIgnoreCase(classChecker.sourceRole) && source.compareTo(voi) == 0) {
								//then add to sSyncVec
								sSyncVec.add(relation);
							} else if ("SyncedElement".equalsIgnoreCase(classChecker.sourceRole) && target.compareTo(voi) == 0) {
								//then add to tSyncVec
								tSyncVec.add(relation);
							}
						} else if (classChecker.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
								classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized")) {
							// Only the SystemElement role is matched for remote-source
							// associations, so with any other role nothing is added to sSyncVec.
							if ("SystemElement".equalsIgnoreCase(classChecker.sourceRole)) {
								//then add to sSyncVec if ess, lss and volume match
								NILSSID sourceLss = source.getLSS();
								int ssnum = sourceLss.getLSSNumber();
								NIESSID ess1 = sourceLss.getESS();
								int volnum = source.getVolNumber();											
								// The relationship's source is rebuilt in the same string forms as
								// the remote volume's keys: storage system ID from NCache, LSS as
								// two hex digits, and volume as LSS plus volume hex.
								String volSS = NCache.getStorageSystemID(ess1);
								String volLssStr = Integer.toHexString(ssnum);
								String volClivolStr = Integer.toHexString(volnum);						
										
								// Single-digit hex values get a leading zero: LSS 0x1 gives "01",
								// and volume 0x2 gives "02", so the volume string becomes "0102".
								if (volLssStr.length() < 2) {
									volLssStr = "0" + volLssStr;
								}
								if (volClivolStr.length() < 2) {
									volClivolStr = "0" + volClivolStr;
								}
								volClivolStr = volLssStr + volClivolStr;														
								
								// All three fields must match, ignoring case, for the relationship
								// to belong to the given remote volume.
								if (volSS.equalsIgnoreCase(remoteVolSS) && volLssStr.equalsIgnoreCase(remoteVolLss) && volClivolStr.equalsIgnoreCase(remoteVolClivol)) {
									sSyncVec.add(relation);
								}
							}
						} else if (classChecker.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") &&
								classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized")) {
							// Mirror of the remote-source case for the target end, matched only
							// under the SyncedElement role.
							if ("SyncedElement".equalsIgnoreCase(classChecker.sourceRole)) {
								//then add to tSyncVec if ess, lss and volume match
                  				NILSSID targetLss = target.getLSS();
                  				int ssnum = targetLss.getLSSNumber();
                  				NIESSID ess1 = targetLss.getESS();
                  				int volnum = target.getVolNumber();											
                  				String volSS = NCache.getStorageSystemID(ess1);
                  				String volLssStr = Integer.toHexString(ssnum);
                  				String volClivolStr = Integer.toHexString(volnum);						
										
                  				if (volLssStr.length() < 2) {
                  					volLssStr = "0" + volLssStr;
                  				}
                  				if (volClivolStr.length() < 2) {
                  					volClivolStr = "0" + volClivolStr;
                  				}
                  				volClivolStr = volLssStr + volClivolStr;
                  				
                  				// Same three-field comparison as the source case, against the
                  				// target's ESS, LSS and volume.
                  				if (volSS.equalsIgnoreCase(remoteVolSS) && volLssStr.equalsIgnoreCase(remoteVolLss) && volClivolStr.equalsIgnoreCase(remoteVolClivol)) {
                  					tSyncVec.add(relation);
                  				}
							}									
						}  
					} //loop through all pprc prs
					// a1 and a2 are array copies of the two filtered lists; the instances below
					// are built from the Vectors.
					NIRelationship[] a1 = new NIRelationship[sSyncVec.size()];
					NIRelationship[] a2 = new NIRelationship[tSyncVec.size()];
					
					for (int k = 0; k < sSyncVec.size(); k++) {
						a1[k] = (NIRelationship)sSyncVec.get(k);
					}
					for (int k = 0; k < tSyncVec.size(); k++) {
						a2[k] = (NIRelationship)tSyncVec.get(k);
					}

					Vector tmpV = new Vector();
					// sourceRole selects which filtered list is turned into instances. With no
					// role, every PPRC relationship is used.
					if ("SystemElement".equalsIgnoreCase(classChecker.sourceRole)) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(sSyncVec, classChecker, dConfig, noCOPs));
					} else if ("SyncedElement".equalsIgnoreCase(classChecker.sourceRole)) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(tSyncVec, classChecker, dConfig, noCOPs));
					} else if (classChecker.sourceRole == null) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(pprcs, classChecker, dConfig, noCOPs));
					}

				} catch(Exception e) {
					TransactionThread.log.exception(e);					
					TransactionThread.log.debugError("Exception for PPRC relationship in processStorageSynchronized: ",e);
				}
			}
			// The flash-copy result is only non-null when the source path was an IBMTSESS_Volume,
			// so voi is set whenever this block runs.
			if ((pscis != null) && pscis.isSuccessful()) {
				Vector pscps = null;
				
				try {
					pscps = pscis.getRelationshipList();
					for (int i = 0; i < pscps.size(); i++) {
						NIRelationship relation = (NIRelationship)pscps.elementAt(i);
						NIResourceIDPair pair = relation.getResourcePair();
						NIVolumeID source = (NIVolumeID)pair.getSource();
			 			NIVolumeID target = (NIVolumeID)pair.getTarget();
			 				
			 			// Flash-copy pairs are filtered against voi by role the same way as the
			 			// local-volume PPRC case.
			 			if ("SystemElement".equalsIgnoreCase(classChecker.sourceRole) && source.compareTo(voi) == 0) {
			 				//then add to sPSVec
			 				sPSVec.add(relation);
			 			} else if ("SyncedElement".equalsIgnoreCase(classChecker.sourceRole) && target.compareTo(voi) == 0) {
			 				//then add to tPSVec
			 				tPSVec.add(relation);
			 			}
					} //for
					
					Vector tmpV = new Vector();
					// The role picks sPSVec, tPSVec or, when the role is null, the whole
					// flash-copy list. Any other role adds nothing.
					if ("SystemElement".equalsIgnoreCase(classChecker.sourceRole)) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(sPSVec, classChecker, dConfig, noCOPs));
					}  else if ("SyncedElement".equalsIgnoreCase(classChecker.sourceRole)) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(tPSVec, classChecker, dConfig, noCOPs));
					} else if (classChecker.sourceRole == null) {
						tmpV.clear();
						dvinstances.addAll(populateStgSynchronize(pscps, classChecker, dConfig, noCOPs));
					}
					
				} catch(Exception e) {
					TransactionThread.log.exception(e);					
					TransactionThread.log.debugError("Exception for FC relationship in processStorageSynchronized: ",e);
				}				
			}
		}
		
		// Reached on every path past the early return, because each query and conversion step
		// catches its own exceptions; this gives the borrowed connection back.
		connection.release();
	}
    
    
    /**
     * Builds the internal volume ID for a CLI volume string on this device. The first two hex
     * digits are the LSS number and the rest the volume number, so "1a05" gives LSS 0x1a and
     * volume 0x05. clivol must have at least two characters, and both parts must be valid hex, or
     * parsing throws.
     */
    private NIVolumeID getNiVol(String clivol, String ss, DeviceConfiguration dConfig) {
    	String serial = dConfig.id;
    	    	
        int ssnum = 0;
        int lssnum = 0;
        int volnum = 0;
        
        String lssStr = null;
        String volStr = null;
        
        volStr = clivol.substring(2);
        lssStr = clivol.substring(0, 2);

        volnum = Integer.parseInt(volStr, 16);
        lssnum = Integer.parseInt(lssStr, 16);

        // With no usable SSID string, a device that is not ESSNNN and an LSS of 0x10 or more gets
        // a derived SSID. Every other case gets -1.
        if (ss == null || ss.equals("") || ss.equals("***")) {
        	if ((lssnum >= 0x10) && (!dConfig.isESSNNN)) {
        		// The decimal value of lssnum is appended to "ff" and the result is parsed as hex.
        		// For example, LSS 0x12 (decimal 18) gives "ff18", which is 0xff18.
        		String tempStr = "ff" + lssnum;
        		ssnum = Integer.parseInt(tempStr, 16);
        	} else ssnum = -1;        	
		} else {
			// An ESSNNN device whose serial starts with "1750." always gets -1. Otherwise the
			// given ss string is parsed as hex.
			if ((dConfig.isESSNNN) && (serial.startsWith("1750.")) )
				ssnum = -1;
			else
				ssnum = Integer.parseInt(ss, 16);
		}			

        // The volume is tied to this device's ESS identifier, stored in apiRelatedObj.
        NIESSID niessid = (NIESSID)dConfig.apiRelatedObj;
    	NILSSID nilssid = new NILSSID(niessid, lssnum, ssnum);
    	NIVolumeID niVol = new NIVolumeID(nilssid, volnum);
        return niVol;
    }
    
    /**
     * Inverse of getNiVol: formats an internal volume ID as lowercase LSS hex followed by volume
     * hex, padding each part to at least two digits. For example, LSS 0x1 and volume 0xa give
     * "010a".
     */
    private String getCliVol(NIVolumeID nivolid) {
    	int volnum = nivolid.getVolNumber();
        int lssnum = nivolid.getLSS().getLSSNumber();

        String volStr = Long.toHexString(volnum).toLowerCase();
        String lssStr = Long.toHexString(lssnum).toLowerCase();
        
        if(lssStr.length() < 2)
            lssStr = "0" + lssStr;
        
        if(volStr.length() < 2)
            volStr = "0" + volStr;
        
        // Values above 0xff are not truncated, so the result can be longer than four characters.
        volStr = lssStr + volStr;
        
        return volStr;
    }
	    
    /**
     * Turns NI relationships into CIM objects of the requested class. checkEssConfig marks each
     * end as configured (local) or not, and the class decides which combination is kept: both
     * local for StorageSynchronized, remote source with local target, local source with remote
     * target, or exactly one remote end for RemoteVolume. Null entries are skipped, and a null
     * list gives an empty result.
     */
    private Vector populateStgSynchronize(Vector nrelations, RequestContext classChecker, 
    		DeviceConfiguration dConfig, boolean noCOPs) {
    		String ns = classChecker.nameSpace;
    		boolean pathOnly = classChecker.pathOnly;
    		
    		Vector instances = new Vector();

    		CIMObjectPath sVolume = null;
    		CIMObjectPath tVolume = null;
    		// Volume references are resolved by matching each configured device's id against the
    		// storage system ID that NCache gives for the relationship's ESS.
    		DeviceConfiguration[] dconfigs = genericProvider.getBranch(null);

    		if (nrelations != null) {
    			for (int i = 0; i < nrelations.size(); i++) {
    				NIRelationship relationship = (NIRelationship)nrelations.elementAt(i);
    				if (relationship == null) continue;
    				NIResourceIDPair pair = relationship.getResourcePair();
    				NIResourceID source = pair.getSource();
    				NIResourceID target = pair.getTarget();
    				// Both ends are cast to NIVolumeID; each end's ESS gives both the configured
    				// test and the storage system string used in the volume keys.
    				NIESSID niessid = ((NIVolumeID)source).getLSS().getESS();
    				boolean sourceESSdConfig = checkEssConfig(niessid);			
    				String sourceVolSS = NCache.getStorageSystemID(niessid);
    				NIESSID tniessid = ((NIVolumeID)target).getLSS().getESS();							
    				boolean targetESSdConfig = checkEssConfig(tniessid);
    				String targetVolSS = NCache.getStorageSystemID(tniessid);

    				if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized")) {
    					// Local-to-local pairs only: a relationship with either end on an
    					// unconfigured ESS is skipped for this class.
    					if (! sourceESSdConfig || ! targetESSdConfig) 
    						continue;

    					// When enumerating, a pair is reported only under the device that holds
    					// its source volume. When answering for a given source path, every local
    					// pair passed in is reported.
    					if ((noCOPs && (niessid.compareTo((NIESSID)dConfig.apiRelatedObj) == 0)) ||
        						( (!noCOPs) && (classChecker.sourceCOP != null) )   ) {
        					// get COP for both volumes
        					String sourceclivol = getCliVol((NIVolumeID)source);
        					String targetclivol = getCliVol((NIVolumeID)target);
        					sVolume= null;
							tVolume = null;
							// If no configured device matches a storage system ID, that volume
							// reference stays null.
							for (int j=0; j<dconfigs.length; j++) {
								if (dconfigs[j].id.equalsIgnoreCase(sourceVolSS))
									sVolume = (CIMObjectPath)getVolCOP(ns,sourceclivol, dconfigs[j].id, "IBMTSESS_Volume", true);
								if (dconfigs[j].id.equalsIgnoreCase(targetVolSS))
									tVolume = (CIMObjectPath)getVolCOP(ns,targetclivol, dconfigs[j].id, "IBMTSESS_Volume", true);
							}
							// getStgSyncInstance can return null if the class lookup fails, and
							// that null is still added.
							Object inst_cop = getStgSyncInstance(classChecker, sVolume, tVolume, relationship);
							if (pathOnly) 
								instances.add((CIMObjectPath)inst_cop);
							else
								instances.add((CIMInstance)inst_cop);							
						}
    				} else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized")) {
    					// Remote source: the source ESS is not configured, so the source becomes
    					// an IBMTSESS_RemoteVolume path keyed by its storage system ID, and the
    					// target an IBMTSESS_Volume path.
    					if ( !sourceESSdConfig && targetESSdConfig ) {
    						sVolume = (CIMObjectPath)getVolCOP(ns,getCliVol((NIVolumeID)source), sourceVolSS, "IBMTSESS_RemoteVolume", true);
							tVolume = null;
							String targetclivol = getCliVol((NIVolumeID)target);
							for (int j=0; j<dconfigs.length; j++) {								
								if (dconfigs[j].id.equalsIgnoreCase(targetVolSS))
									tVolume = (CIMObjectPath)getVolCOP(ns,targetclivol, dconfigs[j].id, "IBMTSESS_Volume", true);
							}
							Object inst_cop = getStgSyncInstance(classChecker, sVolume, tVolume, relationship);
							if (pathOnly) 
								instances.add((CIMObjectPath)inst_cop);
							else
								instances.add((CIMInstance)inst_cop);
    					}
    				} else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized")) {
    					// Remote target: the source is local and the target ESS is not configured.
    					if( sourceESSdConfig && !targetESSdConfig ) {
    						tVolume = (CIMObjectPath)getVolCOP(ns,getCliVol((NIVolumeID)target), targetVolSS, "IBMTSESS_RemoteVolume", true);
    						sVolume = null;
							String sourceclivol = getCliVol((NIVolumeID)source);
							for (int j=0; j<dconfigs.length; j++) {								
								if (dconfigs[j].id.equalsIgnoreCase(sourceVolSS))
									sVolume = (CIMObjectPath)getVolCOP(ns,sourceclivol, dconfigs[j].id, "IBMTSESS_Volume", true);
							}
							Object inst_cop = getStgSyncInstance(classChecker, sVolume, tVolume, relationship);
							if (pathOnly) 
								instances.add((CIMObjectPath)inst_cop);
							else
								instances.add((CIMInstance)inst_cop);
    					}
    				} else if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
    					// For RemoteVolume enumeration, whichever end is unconfigured becomes the
    					// result. Pairs with both ends configured, or neither, produce nothing.
    					if ( sourceESSdConfig && !targetESSdConfig ) {
    						Object inst_cop = getVolCOP(ns, getCliVol((NIVolumeID)target), targetVolSS, "IBMTSESS_RemoteVolume", pathOnly);
    						if (pathOnly)
    							instances.add((CIMObjectPath)inst_cop);
							else
								instances.add((CIMInstance)inst_cop);
    					} else if ( (!sourceESSdConfig) && targetESSdConfig ) {
    						Object inst_cop = getVolCOP(ns, getCliVol((NIVolumeID)source), sourceVolSS, "IBMTSESS_RemoteVolume", pathOnly);
    						if (pathOnly)
    							instances.add((CIMObjectPath)inst_cop);
							else
								instances.add((CIMInstance)inst_cop);
    					}
    				}
    			}
    		}
    		return instances;
    	}

	/**
	 * Creates an IBMTSESS_Volume or IBMTSESS_RemoteVolume instance from its key values and returns
	 * its object path or the instance, depending on pathOnly. Returns null if the class cannot be
	 * fetched from the CIMOM.
	 */
	private Object getVolCOP(String ns, String clivol, String ess, String className, boolean pathOnly) {
		CIMObjectPath newVolCOP = new CIMObjectPath(className);
		newVolCOP.setNameSpace(ns);
		CIMInstance newVolInst =null;
		
		try {
			newVolInst = cimomHandle.getClass(newVolCOP, false).newInstance();
		} catch(Exception _ex) {
			TransactionThread.log.exception(_ex);
			return null;
		}
		
		// Volume keys: the fixed creation class names, the storage system ID as SystemName, and
		// the CLI volume string as DeviceID.
		if (className.equalsIgnoreCase("IBMTSESS_Volume")){
			newVolInst.setProperty("SystemCreationClassName", new CIMValue(new String("IBMTSESS_StorageSystem"), new CIMDataType(CIMDataType.STRING)));
			newVolInst.setProperty("SystemName", new CIMValue(new String(ess), new CIMDataType(CIMDataType.STRING)));
			newVolInst.setProperty("CreationClassName", new CIMValue(new String("IBMTSESS_Volume"), new CIMDataType(CIMDataType.STRING)));
			newVolInst.setProperty("DeviceID", new CIMValue(new String(clivol), new CIMDataType(CIMDataType.STRING)));
		} else if (className.equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
			// A remote volume's LssID is the first two characters of the CLI volume string; for
			// example, "0102" gives "01".
			String lss = clivol.substring(0,2);
			
			newVolInst.setProperty("EssID", new CIMValue(new String(ess), new CIMDataType(CIMDataType.STRING)));
			newVolInst.setProperty("LssID", new CIMValue(new String(lss), new CIMDataType(CIMDataType.STRING)));
			newVolInst.setProperty("VolID", new CIMValue(new String(clivol), new CIMDataType(CIMDataType.STRING)));			
		}

		// The path's keys are copied from the instance, so both forms carry the same key values.
		newVolCOP.setKeys(newVolInst.getKeyValuePairs());
		if (pathOnly)
			return newVolCOP;
		else
			return newVolInst;						
	}
    
    /**
     * Returns the members of instances whose object path text does not appear in origV. With an
     * empty origV, all of them are returned. Repeats within instances itself are not removed.
     */
    private Vector filterDuplicate(Vector instances, Vector origV, boolean pathOnly, String ns, String cn) {
    	Vector newV = new Vector();
		Vector dupV = new Vector();
		boolean duplicate = false;
		
		if (origV.isEmpty()) {
			newV.addAll(instances);
			return newV;
		}
		
		// keep only the items that are not already present in origV
		if (pathOnly) {
			//check the COP values
			for (int i=0; i<instances.size(); i++) {
				duplicate = false;
				CIMObjectPath inst_cop = (CIMObjectPath)instances.get(i);
				for (int j=0;j<origV.size();j++) {
					CIMObjectPath exist_cop = (CIMObjectPath)origV.get(j);
					// Paths are compared by their full string form.
					if (inst_cop.toString().equals(exist_cop.toString())) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate)
					dupV.addElement(inst_cop);
			}
			newV.addAll(dupV);
		} else {
			//full instances
			CIMObjectPath inst_cop = new CIMObjectPath(cn);
			inst_cop.setNameSpace(ns);
			CIMObjectPath exist_cop = new CIMObjectPath(cn);
			exist_cop.setNameSpace(ns);
			CIMInstance ci;
			for (int i=0; i<instances.size(); i++) {
				duplicate = false;
				ci = (CIMInstance)instances.get(i);
				inst_cop.setKeys(ci.getKeyValuePairs());
				for (int j=0; j<origV.size(); j++) {
					exist_cop.setKeys(((CIMInstance)origV.get(j)).getKeyValuePairs());
					if (inst_cop.toString().equals(exist_cop.toString())) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate) 
					dupV.addElement(ci);								
			}
			newV.addAll(dupV);
		}
		return newV;		
    }
    
    /**
     * Returns true at once if the NI services are already connected; otherwise calls connect until
     * it returns 0. A nonzero result counts as a failure and is retried after RETRY_SLEEP; once
     * tryCount exceeds MAX_RETRY the method gives up. With MAX_RETRY 3, up to four connect
     * attempts are made. A successful connect also switches on event handling for the logical
     * device.
     */
    private boolean isConnected(String logicalDevice, NIServices connection) {           
		boolean stillTrying = true;
		int tryCount = 0;        
		boolean success = true;
		
		if (connection.checkConnection()) {
			return true;
		}
		
		try {
			while (stillTrying) {   
				if (connection.connect() != 0) {            			        
					stillTrying = true;
					tryCount++;
					
					if (tryCount > MAX_RETRY) {
						stillTrying = false;
						success = false;
						TransactionThread.log.debugMessage("Failed to connect to internal Server", null);
					} else {
						TransactionThread.log.debugMessage("Failed to connect to internal Server, trying again...", null);
						Thread.sleep(RETRY_SLEEP);											
					}
				} else {
					stillTrying = false;
					success = true;
					TransactionThread.log.debugMessage("Connection established to Internal Server", logicalDevice);
					((EssProvider) genericProvider).getEventHandler(logicalDevice).handleEvents(true);
				}
			}       
		} catch (NIUnavailableServerException e) {
			// Server errors end the retries at once and send a process indication naming the
			// logical device, rather than retrying.
			TransactionThread.log.debug("Error connecting to internal server at " + logicalDevice, e);   
			EssCLICmdHandler.sendProcessIndication(genericProvider, "Error connecting to internal server at " + logicalDevice);
			success = false;
		} catch (NIServerException e) {
			TransactionThread.log.debug("Internal server exception at " + logicalDevice, e); 
			EssCLICmdHandler.sendProcessIndication(genericProvider, "Internal server exception at " + logicalDevice);
			success = false;
		} catch (Exception e) {
			TransactionThread.log.exception(e); 
			success = false;
		}
        return success; 
   }

   /**
    * True only for ESS identifiers found in the shared list built by the first constructor.
    */
   private boolean checkEssConfig(NIESSID id) {
		return vEssID.contains(id);
	}
    
	/**
	 * Builds a StorageSynchronized-family instance that references the two volume paths and fills
	 * its copy attributes from the relationship. It returns the path or the instance according to
	 * pathOnly, and null if the class cannot be fetched.
	 */
	private Object getStgSyncInstance(RequestContext classChecker, CIMObjectPath sVolume, CIMObjectPath tVolume, NIRelationship relationship) {
   		String ns = classChecker.nameSpace;
   		boolean pathOnly = classChecker.pathOnly;		
		String className = classChecker.cimClass.getName();
		CIMObjectPath cop = null;
		CIMInstance inst = null;

   		// Only the three synchronized class names set cop; the request's class must be one of
   		// them.
   		if (className.equalsIgnoreCase("IBMTSESS_StorageSynchronized")) 
   			cop = new CIMObjectPath("IBMTSESS_StorageSynchronized");
   		else if (className.equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized")) 
   			cop = new CIMObjectPath("IBMTSESS_RemoteSourceStorageSynchronized");
   		else if (className.equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized")) 
   			cop = new CIMObjectPath("IBMTSESS_RemoteTargetStorageSynchronized");
		
		cop.setNameSpace(ns);
		
		try {
			inst = cimomHandle.getClass(cop, false).newInstance();
		} catch(Exception _ex) {
			TransactionThread.log.exception(_ex);
			return null;
		}
		
		inst.setProperty("SystemElement", new CIMValue(sVolume, DT_REFERENCE));
		inst.setProperty("SyncedElement", new CIMValue(tVolume, DT_REFERENCE));
		// Defaults to false; only the PPRC states checked below set it to true.
		inst.setProperty("isStateFromSecondary", new CIMValue(new Boolean(false), DT_BOOLEAN));		
		
		NIAttribute ndelta = relationship.getAttributes();

		// Flash copy: a persistent relationship gets CopyType 4 and SyncState 13. Any other gets
		// CopyType 5 and SyncState 5. WhenSynced comes from the flash-copy sync time.
		if (ndelta instanceof NIFlashCopyAttribute) {
			NIFlashCopyAttribute niflash = (NIFlashCopyAttribute)ndelta;
			
			int outOfSyncTracks = niflash.getNumOutOfSyncTracks();
			inst.setProperty("NumberOfOutOfSyncTracks", new CIMValue(new UnsignedInt32(outOfSyncTracks), DT_UINT32));
			
			boolean persistent = niflash.isPersistent();
			Date whenSynced = niflash.whenSynced();
			if (persistent) {
				inst.setProperty("CopyType", new CIMValue(new UnsignedInt16(4), DT_UINT16));
				inst.setProperty("SyncState", new CIMValue(new UnsignedInt16(13), DT_UINT16));
			} else {
				inst.setProperty("CopyType", new CIMValue(new UnsignedInt16(5), DT_UINT16));
				inst.setProperty("SyncState", new CIMValue(new UnsignedInt16(5), DT_UINT16));
			}
			inst.setProperty("SyncMaintained", new CIMValue(new Boolean(false), DT_BOOLEAN));
			inst.setProperty("WhenSynced", new CIMValue(new CIMDateTime(whenSynced), new CIMDataType(CIMDataType.DATETIME)));
			inst.setProperty("Ordered", new CIMValue(new Boolean(false), DT_BOOLEAN));
			inst.setProperty("Incremental", new CIMValue(new Boolean(false), DT_BOOLEAN));			
			inst.setProperty("isTrustedPrimedForResync", new CIMValue(Boolean.FALSE, DT_BOOLEAN));
			inst.setProperty("isEligibleForAutoUnsuspend", new CIMValue(Boolean.FALSE, DT_BOOLEAN));
		} else if (ndelta instanceof NIPPRCAttribute) {	
			// PPRC: CopyType is 3 for synchronous and 2 otherwise, and the out-of-sync track count
			// and auto-unsuspend flag come from the attribute.
			NIPPRCAttribute niPPRCa = (NIPPRCAttribute)ndelta;
			int outOfSyncTracks = niPPRCa.getOutofSyncTracks();
			inst.setProperty("NumberOfOutOfSyncTracks", new CIMValue(new UnsignedInt32(outOfSyncTracks), DT_UINT32));			
			inst.setProperty("isEligibleForAutoUnsuspend", new CIMValue(new Boolean(niPPRCa.isEligibleForAutoUnsuspend()), DT_BOOLEAN));
			
			boolean isSync =  niPPRCa.isSynchronous();
			int mirrorState = niPPRCa.getRelationshipState();
			
			if (isSync)
				inst.setProperty("CopyType", new CIMValue(new UnsignedInt16(3), DT_UINT16));
			else
				inst.setProperty("CopyType", new CIMValue(new UnsignedInt16(2), DT_UINT16));				

			// Relationship states 4 and 32 set SyncMaintained to false and SyncState to 13, add
			// the suspend reason, and put the suspend time in WhenSynced.
			if (mirrorState == 4 || mirrorState == 32) {
				inst.setProperty("SyncMaintained", new CIMValue(new Boolean(false), DT_BOOLEAN));
				inst.setProperty("SyncState", new CIMValue(new UnsignedInt16(13), DT_UINT16));
				
				int suspendReason = niPPRCa.getSuspendReason();
				inst.setProperty("SuspendReason", new CIMValue(new UnsignedInt16(suspendReason), DT_UINT16));				

				Date whenSuspended = niPPRCa.whenSuspended();
				inst.setProperty("WhenSynced", new CIMValue(new CIMDateTime(whenSuspended), new CIMDataType(CIMDataType.DATETIME)));
			} else if (mirrorState == 2 || mirrorState == 16) {
				inst.setProperty("SyncMaintained", new CIMValue(new Boolean(true), DT_BOOLEAN));
				inst.setProperty("SyncState", new CIMValue(new UnsignedInt16(5), DT_UINT16));
			} else {
				inst.setProperty("SyncMaintained", new CIMValue(new Boolean(true), DT_BOOLEAN));
				inst.setProperty("SyncState", new CIMValue(new UnsignedInt16(11), DT_UINT16));
			}

			// States 32, 16 and 8 mark the state as reported from the secondary.
			if (mirrorState == 32 ||
				mirrorState == 16 ||
				mirrorState == 8 )
				inst.setProperty("isStateFromSecondary", new CIMValue(new Boolean(true), DT_BOOLEAN));				
				
			inst.setProperty("Incremental", new CIMValue(new Boolean(false), DT_BOOLEAN));
			inst.setProperty("Ordered", new CIMValue(new Boolean(false), DT_BOOLEAN));
		}

		// Keys are taken after all properties are set, so the returned path matches the instance's
		// key properties.
		cop.setKeys(inst.getKeyValuePairs());
		if (pathOnly) {			
			return cop;
		}
		else
			return inst;		
	}

/**
 * Enumerates IBMTSESS_PPRCPath instances for one device. It collects the device's LSS and SSID
 * pairs (from the CLI on 2105 devices, from the volume cache on ESSNNN devices), turns them into
 * NILSSID values, queries the PPRC paths from all of them in one call, removes repeated paths, and
 * appends the resulting CIM objects to dvinstances. Only requests without a source path are
 * answered. Each stage's elapsed time is logged.
 */
public void processPPRCPath(RequestContext classChecker, DeviceConfiguration dConfig, Vector dvinstances) {
	long totalTime = System.currentTimeMillis();
	String ns = classChecker.nameSpace;
	boolean pathOnly = classChecker.pathOnly;
	NIConnection connection = null;
	long getConnectionStartTime = System.currentTimeMillis();
	NIConnectionManager manager = NIConnectionManager.getInstance();
	connection = manager.getConnection(dConfig.apiIpAddress);
	TransactionThread.log.getTime ( "***** EssNIHandler.processPPRCPath(): getConnection() for " + dConfig.apiIpAddress, 
													getConnectionStartTime, System.currentTimeMillis());
	
	// Without a connection nothing is queried or released.
	if(connection == null) return;
		NIPPRCService niPPRCService = null;
		
		// Service number 12 is cast to the PPRC service; it stays null if the connection has
		// dropped.
		if(connection.checkNiConnection() ) {
			niPPRCService = (NIPPRCService) connection.getNIService((byte) 12);
		}
		
		if ((niPPRCService != null) && (classChecker.sourceCOP == null)) {
			if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_PPRCPath"))
				TransactionThread.log.debugMessage("enumInstances/getInstance or association call without role for of ESS_PPRCPath", null);
		
			try {
				long tStart = 0;
				
				final int UNSUBORDINATE_SOURCE_LSSID = 99;
				tStart = System.currentTimeMillis();
				Vector ssidVec = new Vector();
				Vector lssVec = new Vector();					
				
				// The source of LSS/SSID pairs depends on the device type; both helpers append to
				// the same two parallel vectors.
				if (dConfig.isESSNNN()) {
					getLSSAndSSIDForNNN(dConfig, lssVec, ssidVec);
				} else {
					getLSSAndSSIDFor2105(dConfig, lssVec, ssidVec);
				}
				
				NILogicalPathQueryResult pprcPathQR;			
				// No LSS found means no query is made and nothing is added.
				if (lssVec.isEmpty()) {
					TransactionThread.log.debug("EssNIHandler.processPPRCPath(): no path");				
				}
				else {
					TransactionThread.log.getTime("EssNIHandler.processPPRCPath(): enumInstances() for " +
								classChecker.cimClass.getName(), tStart, System.currentTimeMillis());				
				
					// Entry vc of lssVec and of ssidVec form one pair, so the helpers must keep
					// the two vectors the same length.
					Vector vnilsid = new Vector();
					for (int vc=0; vc<lssVec.size();vc++) {
						String niLssId = null;
						niLssId = (String)lssVec.get(vc);					
						String ssid = (String)ssidVec.get(vc);
						NILSSID vi = null;
						// getNILSSIDFromInst returns null when the device has no ESS identifier,
						// and that null still goes into the array.
						vi = getNILSSIDFromInst(dConfig, niLssId, ssid);
						vnilsid.add(vi);
					}

					NILSSID[] pl = new NILSSID[vnilsid.size()];
					for (int ct = 0; ct < vnilsid.size(); ct++) {
						pl[ct] = (NILSSID)vnilsid.get(ct);					
					}
					long queryPPRCPathST = System.currentTimeMillis();
					Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath", pl);
					pprcPathQR = niPPRCService.queryPPRCPath(pl);
					Utils.logNIResultValue("NIPPRCService", "queryPPRCPath", pprcPathQR);
					TransactionThread.log.getTime ( "$$$$$ EssNIHandler.processPPRCPath(): niPPRCService.queryPPRCPath() for " + classChecker.cimClass.getName(), 
														queryPPRCPathST, System.currentTimeMillis());
					
					
					long populatePPRCPathST = System.currentTimeMillis();
					// Repeated paths are removed before instances are built; see sortPPRCPaths.
					Vector ppc = populatePPRCPaths(sortPPRCPaths(pprcPathQR), classChecker, dConfig);				
					TransactionThread.log.getTime ( "EssNIHandler.processPPRCPath(): populatePPRCPaths(sortPPRCPaths()...) for " + classChecker.cimClass.getName(), 
														populatePPRCPathST, System.currentTimeMillis());
					dvinstances.addAll(ppc);
				}
			
			} catch(Exception e) {	
				TransactionThread.log.exception(e);
				TransactionThread.log.debugMessage("Exception in PPRCPath processing", e);
				
				if (e instanceof NIResourceNotFoundServerException) {
					NIResourceNotFoundServerException nE = (NIResourceNotFoundServerException)e;
					NIResourceID id = nE.getResourceID();
					if (id instanceof NIVolumeID) {
						String clivol = getCliVol((NIVolumeID)id);	
						System.out.println("clivol in the NIResourceNotFoundServerException is " + clivol);
					} else if (id instanceof NILSSID) {
						String lssid = Integer.toHexString(((NILSSID)id).getLSSNumber());						
						System.out.println("lssid in the NIResourceNotFoundServerException is " + lssid);
					} 
				}			
			}
		}
	
	// Reached after any exception, since the query block catches all of them, so the connection is
	// always returned here.
	connection.release();
	TransactionThread.log.getTime ( "EssNIHandler.processPPRCPath(): TOTAL for " + classChecker.cimClass.getName(), 
													totalTime, System.currentTimeMillis());
}
	
	/**
	 * Builds an NILSSID for a hex LSS string using the same SSID rules as getNiVol: with no usable
	 * SSID, LSS 0x10 or more on a non-ESSNNN device gets "ff" plus the decimal LSS parsed as hex.
	 * ESSNNN devices with a "1750." serial get -1. Otherwise the given SSID is parsed as hex.
	 */
	private NILSSID getNILSSIDFromInst(DeviceConfiguration dConfig, String lss, String ss) throws CIMException {		
		NILSSID inilssid = null;
		NIESSID niessidi = null;
		String serial = dConfig.id;
		
        int ssidi = 0;
        
        int lssni = Integer.parseInt(lss, 16);
        String ssStr = null;
        
        ssStr = ss;
        
        // An empty string or "***" is handled the same as a missing SSID.
        if (ssStr == null || ssStr.equals("") || ssStr.equals("***")) {
        	if ((lssni >= 0x10) && (!dConfig.isESSNNN)) {
        		String tempStr = "ff" + lssni;
        		ssidi = Integer.parseInt(tempStr, 16);
        	} else ssidi = -1;        	
		} else {
			if ((dConfig.isESSNNN) && (serial.startsWith("1750.")) )
				ssidi = -1;
			else
				ssidi = Integer.parseInt(ssStr, 16);
		}			
		
		niessidi = (NIESSID)dConfig.apiRelatedObj;
		// Returns null if the device configuration carries no ESS identifier.
		if (niessidi == null)
			return null;				
		inilssid = new NILSSID(niessidi, lssni, ssidi);
        
        return inilssid;		
	}
	
	
	/**
	 * Builds one CIM object per non-null path, only when the requested class is IBMTSESS_PPRCPath;
	 * any other class gives an empty vector.
	 */
	private Vector populatePPRCPaths(Vector pprcPaths, RequestContext classChecker, DeviceConfiguration dConfig) {
		Vector instances = new Vector();
		String ns = classChecker.nameSpace;
		boolean pathOnly = classChecker.pathOnly;
		DeviceConfiguration[] dconfigs = genericProvider.getBranch(null);
		

		if (pprcPaths != null) {
			for (int i = 0; i < pprcPaths.size(); i++) {
				if (pprcPaths.elementAt(i) == null) continue;
				if (classChecker.cimClass.getName().equalsIgnoreCase("IBMTSESS_PPRCPath")) { 
					NILogicalPPRCPath pprcPath = (NILogicalPPRCPath)pprcPaths.elementAt(i);
					Object inst_cop = getPPRCPathInstance(classChecker, pprcPath);					
					if (pathOnly) 
						instances.add((CIMObjectPath)inst_cop);
					else
						instances.add((CIMInstance)inst_cop);							
	      		}
	    	}
		}
		return instances;		
	}

	/**
	 * Despite the name, this does not sort: it keeps the first path seen for each combination of
	 * source LSS number, target LSS number and source port ID, in the original order. Paths that
	 * are null, have no port, or throw while being read are dropped.
	 */
	private Vector sortPPRCPaths(NILogicalPathQueryResult nilpprcpqr) {
		Vector paths = new Vector();		
		if (nilpprcpqr != null) { 
			paths = nilpprcpqr.getLogicalPPRCPaths();		
		}

		NILogicalPPRCPath logicalPath = null;
		int trySSNum = -1, tryTgtLssNum = -1, srcLssNum = -1, trySrcLssNum = -1, tgtLssNum = -1, trySrcPortId = -1, srcPortId = -1, tgtPortId = -1;
		Vector yan = new Vector();
		
		for (int i=0; i<paths.size(); i++) {
			boolean foundNYes = false;
			logicalPath = (NILogicalPPRCPath)paths.get(i);

			// A path is only considered when its port is present, because the port ID is part of
			// the comparison key.
			if ( (logicalPath != null) && (logicalPath.getPort() != null) ) {
				try {
					srcLssNum = logicalPath.getSourceLSS().getLSSNumber();
					tgtLssNum = logicalPath.getTargetLSSNumber();
					srcPortId = logicalPath.getPort().getPortID();
				} catch (Exception _ex) {
					TransactionThread.log.exception(_ex);
					continue;
				}
			} else continue;
			
			// Linear search over the paths kept so far, so the cost grows with the square of the
			// path count.
			for (int j=0; j<yan.size(); j++) {
				foundNYes = false;
				NILogicalPPRCPath tryPath = (NILogicalPPRCPath)yan.get(j);				
				if (tryPath != null) {
					try {
						if (tryPath.getSourceLSS() != null )
							trySrcLssNum = tryPath.getSourceLSS().getLSSNumber();
						tryTgtLssNum = tryPath.getTargetLSSNumber();
						if (tryPath.getPort() != null) 
							trySrcPortId = tryPath.getPort().getPortID();
					} catch (Exception _ex) {
						TransactionThread.log.exception(_ex);
						continue;
					}
				} else continue;				
									
				// A match needs all three values equal. For example, source LSS 0x12, target LSS
				// 0x34 and port 5 match an earlier path with the same three values, so the later
				// path is not kept.
				if ( (srcLssNum != -1) && (tgtLssNum != -1) && (srcPortId != -1) 
					&& (srcLssNum == trySrcLssNum) && (tgtLssNum == tryTgtLssNum) && (srcPortId == trySrcPortId) ) 
					foundNYes = true;				

				if (foundNYes) 
					break;
			}
			
			// No earlier path matched, so this one is kept.
			if (!foundNYes)
				yan.add(logicalPath);
		}
		
		return yan;
	}
	
	/**
	 * Fills an IBMTSESS_PPRCPath instance from one logical path. LSS numbers and SSIDs are written
	 * as four uppercase hex digits and WWNNs as sixteen. DeviceID joins the source ESS sequence,
	 * source LSS, target LSS and port ID with hyphens. Returns the path or the instance according
	 * to pathOnly, or null if the class cannot be fetched.
	 */
	private Object getPPRCPathInstance(RequestContext classChecker, NILogicalPPRCPath pprcPath) {
   		String ns = classChecker.nameSpace;
   		boolean pathOnly = classChecker.pathOnly;
		String className = classChecker.cimClass.getName();
		CIMObjectPath cop = new CIMObjectPath("IBMTSESS_PPRCPath");
		CIMInstance inst = null;
   		
		cop.setNameSpace(ns);
		
		try {
			inst = cimomHandle.getClass(cop, false).newInstance();
		} catch(Exception _ex) {
			TransactionThread.log.exception(_ex);
			return null;
		}
		
		// SystemName uses the storage system ID that NCache gives for the source ESS; SourceServer
		// and the DeviceID prefix use the ESS sequence.
		String ess = NCache.getStorageSystemID(pprcPath.getSourceLSS().getESS());
		String ess2 = pprcPath.getSourceLSS().getESS().getSequence();
		// Zero-padded to four digits: LSS 0x12 becomes "0012".
		String srcLss = Long.toHexString(pprcPath.getSourceLSS().getLSSNumber()).toUpperCase();
		if (srcLss.length() < 4) {
			int low = srcLss.length();
			for (int j=low; j<4; j++) {
				srcLss = "0" + srcLss;
			}			
		}
		
		String targLss = Long.toHexString(pprcPath.getTargetLSSNumber()).toUpperCase();
		if (targLss.length() < 4) {
			int low = targLss.length();
			for (int j=low; j<4; j++) {
				targLss = "0" + targLss;
			}			
		}
		int portId = pprcPath.getPort().getPortID();
		int pprcState = pprcPath.getState();
		int pprcType = 3;		
		int targPortID = 0;
		String targSeqNum = "";
		String targSSID = "";
		String srcSSID = "";		
		String srcSequence = ess2;
		String targWWNN = ""; //16 hex digits (64 bit)
		String srcWWNN = "";
		
		Object proot = null;
		if (proot != null) {			
			if (proot instanceof NIHostPortID) {
				targPortID = ((NIHostPortID)proot).getPortID();
			} else if (proot instanceof NISwitchPortID) {
				String swpid1 = Integer.toHexString(((NISwitchPortID)proot).getPort());
				if (swpid1.length() > 2)  
					swpid1 = swpid1.substring(swpid1.length() - 2);
				targPortID = Integer.parseInt(swpid1, 16);
			}
		} 

		targSeqNum = pprcPath.getTargetSequenceNumber();

		// Both SSIDs are padded the same way; for example, 0xab becomes "00AB".
		targSSID = Long.toHexString(pprcPath.getTargetSSID()).toUpperCase();
		if (targSSID.length() < 4) {
			int low = targSSID.length();
			for (int j=low; j<4; j++) {
				targSSID = "0" + targSSID;
			}			
		}								

		srcSSID = Long.toHexString(pprcPath.getSourceLSS().getSSID()).toUpperCase();
		if (srcSSID.length() < 4) {
			int low = srcSSID.length();
			for (int j=low; j<4; j++) {
				srcSSID = "0" + srcSSID;
			}			
		}

		srcSequence = ess2;
		// WWNNs are padded to sixteen uppercase hex digits (64 bits).
		srcWWNN = Long.toHexString(pprcPath.getSourceLSS().getESS().getWWNN()).toUpperCase();
		if (srcWWNN.length() < 16) {
			int low = srcWWNN.length();
			for (int j=low; j<16; j++) {
				srcWWNN = "0" + srcWWNN;
			}			
		}
		targWWNN = Long.toHexString(pprcPath.getTargetWWNN()).toUpperCase();
		if (targWWNN.length() < 16) {
			int low = targWWNN.length();
			for (int j=low; j<16; j++) {
				targWWNN = "0" + targWWNN;
			}			
		}

		// Path state 1 gives Type 0, state 12 gives Type 1, and every other state keeps the
		// default 3.
		if (pprcState == 1) 
			pprcType = 0;
		else if (pprcState == 12)
			pprcType = 1;		
				
		inst.setProperty("CreationClassName", new CIMValue ("IBMTSESS_PPRCPath", new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SystemName", new CIMValue (ess, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SystemCreationClassName", new CIMValue ("IBMTSESS_StorageSystem", new CIMDataType(CIMDataType.STRING)));
		// For example, source LSS 0x12, target LSS 0x34 and port 5 give "<sequence>-0012-0034-5".
		inst.setProperty("DeviceID", new CIMValue( (ess2 + "-" + srcLss + "-" + targLss + "-" + portId), new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SourceLSSID", new CIMValue (srcLss, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("TargetLSSID", new CIMValue (targLss, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SourcePort", new CIMValue (new String("" + portId), new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("State", new CIMValue (new UnsignedInt16(pprcState), new CIMDataType(CIMDataType.UINT16)));
		inst.setProperty("Type", new CIMValue (new UnsignedInt16(pprcType), new CIMDataType(CIMDataType.UINT16)));
		inst.setProperty("TargetPort", new CIMValue ("" + targPortID, DT_STRING));
		inst.setProperty("SourceServer", new CIMValue (srcSequence, DT_STRING));
		inst.setProperty("TargetSequenceNumber", new CIMValue (targSeqNum, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("TargetSSID", new CIMValue (targSSID, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SourceSSID", new CIMValue (srcSSID, new CIMDataType(CIMDataType.STRING)));
		inst.setProperty("SourceWWNN", new CIMValue (srcWWNN, DT_STRING));
		inst.setProperty("TargetWWNN", new CIMValue (targWWNN, DT_STRING));
		
		// Keys are copied from the filled instance so the path matches it.
		cop.setKeys(inst.getKeyValuePairs());
		if (pathOnly) {			
			return cop;
		}
		else
			return inst;					
	}

	/**
	 * Fills lssVec and ssidVec with LSS and SSID pairs from the CLI "list volumespace" output. The
	 * output comes from the CLI cache when present, otherwise from running the command. Adds
	 * nothing if the command reports "Operation Failed." or throws.
	 */
	private void getLSSAndSSIDFor2105(DeviceConfiguration dConfig, Vector lssVec, Vector ssidVec) {
		
		// This header string is the cache key that the same volumespace output is stored and
		// looked up under.
		String cliHeader = "volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid";
		Vector volspacerecords = EssCLICmdHandler.lookupCache(dConfig.ipAddress, cliHeader);
		if (volspacerecords == null) {
			// not cached yet, query the CLI
			try {
				volspacerecords = new Vector();
				
				int count =0;
				// When a second address is configured, "-b" and that address are added to the
				// command, making room for two more arguments.
				String v = dConfig.ipAddressA;
				if(v != null && !v.equals("")) {
					count = 2;

				}
					
				String[] cmdLine = new String[4 + count];
				cmdLine[0] = "-fmt";
				cmdLine[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
				cmdLine[2] = "list";
				cmdLine[3] = "volumespace";
				if (count == 2) {
					cmdLine[4] = "-b";
					cmdLine[5] = dConfig.ipAddressA;
				}
				
				// buildCLICommand completes the argument list for this device before the process
				// is started.
				cmdLine = EssCLICmdHandler.buildCLICommand(dConfig, cmdLine);				
				Process pr = Runtime.getRuntime().exec(cmdLine);
	
				// A result of -1 is treated as a timeout; the records read so far are still parsed
				// but are not cached.
				boolean timedOut = EssCLICmdHandler.getResultFromProcess(pr, volspacerecords, true) == -1;
				
				// The command's failure text is only checked on the last output line.
				if ((volspacerecords.size() > 0) && ( ((String)volspacerecords.get(volspacerecords.size() - 1)).indexOf("Operation Failed.") != -1)) {
					EssCLICmdHandler.sendProcessIndication(genericProvider, "Error communicating with ESS Specialist for CLI at " + dConfig.ipAddress);					
					return;
				}
					
				// The device id is appended to the records before they are cached.
				EssCLICmdHandler.appendEssID(volspacerecords, dConfig.id);
				if (!timedOut) EssCLICmdHandler.updateCache(dConfig.ipAddress, cliHeader, volspacerecords);
			} catch(Exception _ex) {
				TransactionThread.log.exception(_ex); 
				TransactionThread.log.debug("esscli list volumeaccess failed ", _ex);
				return;
			}
		}

		Vector header = new Vector();
		String ssidStr = null, backendLssidStr = null;

		// The record positions come from the provider dictionary: the header line gives the column
		// names and records start at a fixed line number.
		for (int i = 0; i < volspacerecords.size(); i++) {

		// The header must come before the first record line, or no columns are known and the
		// record's fields are not read.
		if(i == genericProvider.getDictionary().getHeaderLineNumber()) {
			header = genericProvider.createHeader((String)volspacerecords.get(i));
		}

		if(i >= genericProvider.getDictionary().getRecordStartLineNumber()) {
			StringTokenizer st = new StringTokenizer ((String)volspacerecords.get(i));

			// Whitespace-separated tokens are matched to header columns by position; a record with
			// fewer tokens than header columns makes nextToken throw.
			for (int j=0; j<header.size(); j++) {
				String key = (String)header.get(j);   
				String value = st.nextToken();
				if (key.equalsIgnoreCase("SSID"))
					ssidStr=value;
				else if (key.equalsIgnoreCase("LSS"))					
					backendLssidStr=value;
			}
			// ssidStr and backendLssidStr keep their values from earlier records, so a record
			// without those columns reuses the previous ones.
			if (ssidStr != null && backendLssidStr != null) {
				// A pair is added when either its SSID or its LSS is new. Rows (LSS 10, SSID 0001)
				// and (LSS 10, SSID 0002) both go in, so lssVec can repeat an LSS while the two
				// vectors stay aligned by index.
				if ( (!ssidVec.contains(ssidStr)) || (!lssVec.contains(backendLssidStr)) )  {					
					ssidVec.add(ssidStr);
					lssVec.add(backendLssidStr);
				}
			}
		}
	} //parse through each

}

	/**
	 * Fills lssVec and ssidVec for an ESSNNN device from the cached IBMTSESS_Volume rows. Each
	 * distinct LSS is added once, paired with the ss value of the first volume seen in it. Adds
	 * nothing if no volumes are cached; errors are logged.
	 */
	private void getLSSAndSSIDForNNN(DeviceConfiguration dConfig, Vector lssVec, Vector ssidVec) {
		try {
			// Column positions of lss and ss inside each cached row array.
			int lss_index = NCache.getIndex("IBMTSESS_Volume", "lss");		
			int ss_index = NCache.getIndex("IBMTSESS_Volume", "ss");

			// Rows are looked up by device id.
			Vector volumes = NCache.lookupCache("IBMTSESS_Volume",dConfig.id, null);
			if (volumes == null) {
				return;			
			}
								
			for (int i=0; i<volumes.size(); i++){
				Object[] myvalues = (Object[])volumes.get(i);
				String lss1 = (String)myvalues[lss_index];
				String ss1 = (String)myvalues[ss_index];

				// Rows with a null LSS are skipped, and an LSS already present keeps the first
				// SSID recorded for it.
				if ( (lss1 != null) &&  !lssVec.contains(lss1) )  {					
					lssVec.add(lss1);
					ssidVec.add(ss1);
				}
			}
		} catch(Exception e) {
			TransactionThread.log.exception(e);
		}		
	}
}
