package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.cache.NCache;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants {

	public static Hashtable id2DevConf = new Hashtable();

	private EssNNNHandler essNNNHandler;

	public Vector processACIAssoc(long cookie, 
								 CIMObjectPath sourcePath, 
								 String resultClass, 
								 String assocClass,
								 DeviceConfiguration deviceConfig,
								  String namespace,
								 boolean pathOnly) {
		Vector result = new Vector();
		Vector vResults = new Vector(); 
		// a source path without keys enumerates the whole result class
		boolean objectNameIsNull = false;
		if (sourcePath!=null){
			Vector keys = sourcePath.getKeys();
			if (keys==null || keys.isEmpty()){
				objectNameIsNull = true;
			}
		}
		if (!objectNameIsNull){
				try {
					if (sourcePath.getObjectName().equals("IBMTSESS_Privilege")){
						TransactionThread.log.debug("in processACIAssoc, source is privilege");
						String name = (String)getFastProperty(cookie, sourcePath, sourcePath.getObjectName(), "InstanceID").getValue();
						// An InstanceID with a dash after its first character is split into a
						// storage system id and an initiator. For example, "1234-ABCD" gives sn
						// "1234" and lun "ABCD". An id with no dash, or one that starts with a
						// dash, goes to the single-part branch below.
						if (name.indexOf("-") > 0){
							TransactionThread.log.debug("in processACIAssoc, privilege type 2,name ="+name);
							String sn = name.substring(0, name.indexOf("-"));
							String lun = name.substring(name.indexOf("-")+1);
							// Every branch here also requires the system part of the id to equal
							// deviceConfig.id. Privileges of other systems fall through and
							// produce an empty result.
							if (resultClass.equalsIgnoreCase("IBMTSESS_LunMaskPrivilegeService") && 
								assocClass.equalsIgnoreCase("IBMTSESS_ConcreteDependencyPrivilege") && 
								//associate to privilege service, return 1 instance
								deviceConfig.id.equalsIgnoreCase(sn)) {
								CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
								CIMInstance instance = cimomHandle.getClass(op, false).newInstance();
								instance.setProperty("SystemCreationClassName",
									new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
								instance.setProperty("SystemName",
									new CIMValue(sn, DT_STRING));
								instance.setProperty("CreationClassName",
									new CIMValue("IBMTSESS_LunMaskPrivilegeService", DT_STRING));
								instance.setProperty("Name",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								instance.setProperty("ElementName",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								op.setKeys(instance.getKeyValuePairs());
								if (pathOnly){
									result.add(op);
								} else {
									result.add(instance);
								}
								return result;
							}else if ( resultClass.equals("IBMTSESS_StorageHardwareID") && deviceConfig.id.equalsIgnoreCase(sn) ) {					
								//					associate to hardwareid, return N instances
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_StorageHardwareID"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_StorageHardwareID", null, deviceConfig);
								//[initiator] ==>[lun]
								Vector vWhereCond = new Vector();
								// The filter condition has the form "Initiator=<lun>". Only
								// enumerated rows whose initiator matches the second part of the
								// privilege id are mapped.
								vWhereCond.add(new StringBuffer().append("Initiator=").append(lun).toString());
								Vector vt = new Vector();
								vt.addAll(vOut);
								filter(vt, vWhereCond, null, null, sourcePath, 0);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vt,vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;
								
							} else if (resultClass.equals("IBMTSESS_SCSIProtocolController") && deviceConfig.id.equalsIgnoreCase(sn)) {

								//					associate to protocol controller, return N instances
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_SCSIProtocolController"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_SCSIProtocolController", null, deviceConfig);

								//filter on the initiator
								Vector vWhereCond = new Vector();
								vWhereCond.add(new StringBuffer().append("Initiator=").append(lun).toString());
								Vector vt = new Vector();
								vt.addAll(vOut);
								filter(vt, vWhereCond, null, null, sourcePath, 0);
								filterAssigned(vOut, resultClass);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vt,vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;

							} 
							else if (resultClass.equalsIgnoreCase("IBMTSESS_LunMaskPrivilegeService") && 
									 assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency") &&
									 deviceConfig.id.equalsIgnoreCase(sn)){
								// This combination deliberately adds nothing. Control reaches the
								// end of the method, which returns the empty vResults.
								TransactionThread.log.debug("in processACIAssoc, for hosteddependency assoc, should return null");
							}								
							
						}else{
							if ( resultClass.equals("IBMTSESS_LunMaskPrivilegeService") &&
								 assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency")	&& 
								 deviceConfig.id.equalsIgnoreCase(name)){
								TransactionThread.log.debug("in processACIAssoc, type 1 privilege , name ="+name);
								CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
								CIMInstance instance = cimomHandle.getClass(op, false).newInstance();
								instance.setProperty("SystemCreationClassName",
									new CIMValue("IBMTSESS_StorageSystem", DT_STRING));
								instance.setProperty("SystemName",
									new CIMValue(name, DT_STRING));
								instance.setProperty("CreationClassName",
									new CIMValue("IBMTSESS_LunMaskPrivilegeService", DT_STRING));
								instance.setProperty("Name",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								instance.setProperty("ElementName",
									new CIMValue(new String("LunMaskPrivilegeService"), DT_STRING));
								op.setKeys(instance.getKeyValuePairs());
								if (pathOnly){
									result.add(op);
								} else {
									result.add(instance);
								}
								return result;
								
							} else if (resultClass.equals("IBMTSESS_LunMaskPrivilegeService") &&
									   assocClass.equalsIgnoreCase("IBMTSESS_ConcreteDependencyPrivilege") &&
									   deviceConfig.id.equalsIgnoreCase(name)){
								// This case adds nothing either and ends with an empty result.
								TransactionThread.log.debug("in processACIAssoc, for ESS_AuthorizedUse assoc, should return null");
							}
							
						}
					} else if (sourcePath.getObjectName().equals("IBMTSESS_LunMaskPrivilegeService")){
						String systemName = (String)getFastProperty(cookie, sourcePath, sourcePath.getObjectName(), "SystemName").getValue();
						if (resultClass.equals("IBMTSESS_Privilege")){
							if (assocClass.equalsIgnoreCase("IBMTSESS_HostedDependency")){
								if (systemName.equalsIgnoreCase(deviceConfig.id)){
									// The configuration is taken from id2DevConf by the exact
									// systemName string, although the check above ignores case.
									result = doServiceProcessing(resultClass, (DeviceConfiguration) id2DevConf.get(systemName),
											namespace, pathOnly, null);
								}
								// For HostedDependency the result is returned even when the system
								// does not match, so it is empty in that case.
								return result;
							}
							// Systems that are not ESSNNN are answered from the command output.
							// ESSNNN systems are answered from the NCache controller rows below.
							if (!deviceConfig.isESSNNN()){
								Vector vOut = processCimCommand(new RequestContext(new CIMClass("IBMTSESS_Privilege"), 
																				   "CIM_ENUMERATE", null, null, null, false, false, null, null), 
																				   "IBMTSESS_Privilege", null, deviceConfig);
								filterAssigned(vOut, resultClass);
								Vector vTemp = new Vector();
								mapCmdToCim(resultClass, vOut, vTemp, namespace, pathOnly, deviceConfig);
								result.addAll(vTemp);
								return result;
							}
							//keep the cached controllers named "pC_" and those not named "hW_"
							Vector vCached = NCache.lookupCache("IBMTSESS_SCSIProtocolController", deviceConfig.id, null);
							Vector vControllers = new Vector();
							// If the cache has no ElementName column, no controllers are kept and
							// the result is empty.
							int nameIndex = NCache.getIndex("IBMTSESS_SCSIProtocolController", "ElementName");
							if (nameIndex != -1){
								for (int i = 0; i < vCached.size(); i++){
									Object[] row = (Object[]) vCached.elementAt(i);
									if (row != null){
										String elementName = (String) row[nameIndex];
										if (elementName != null){
											// A name containing "pC_" is kept even if it also
											// contains "hW_". Names containing neither are kept
											// too. Only names with "hW_" and no "pC_", and null
											// names, are dropped.
											if (elementName.indexOf("pC_") != -1){
												vControllers.add(row);
											} else if (elementName.indexOf("hW_") == -1){
												vControllers.add(row);
											}
										}
									}
								}
							}
							CIMObjectPath op = new CIMObjectPath(resultClass, namespace);
							CIMClass cimClass = cimomHandle.getClass(op, false);
							for (int i = 0; i < vControllers.size(); i++){
								Object[] row = (Object[]) vControllers.elementAt(i);
								// One privilege object is built per kept controller row.
								result.add(essNNNHandler.populateObject(cimClass, namespace, row, deviceConfig, pathOnly));
							}
							return result;
						}
					}
					
				} catch (Exception e) {
					// Any failure returns whatever was collected so far, which is usually an empty
					// vector.
					TransactionThread.log.exception(e);
					return result;
				}
		}else {
			// A source path with no keys is answered by enumerating the whole result class, with
			// no filtering by the source object.
			RequestContext rc = new RequestContext(new CIMClass(resultClass),
										"CIM_ENUMERATE", null, null, namespace,false, false, null, null);

		Vector vt = new Vector();
		if (!deviceConfig.isESSNNN()) {
			Vector vOut = processCimCommand(rc, resultClass, null, deviceConfig);
			filterAssigned(vOut, resultClass);
			mapCmdToCim(resultClass, vOut,vt, namespace, pathOnly, deviceConfig);
		}else {
			// The ESSNNN path goes through the generic request processing, restricted to this one
			// device.
			rc.deviceConfigs = new DeviceConfiguration[] { deviceConfig };
			rc.pathOnly = pathOnly;
			try {
				vt = processCimRequest(rc);

			} catch (CIMException e) {
				// On failure vt stays empty, so an empty vector is returned.
				TransactionThread.log.exception(e);
			}
		}
		vResults.addAll(vt);
		}
		return vResults;		
	
		
	}

	/**
	 * Classifies the requested class: 1 and 2 for the listed class and association
	 * combinations, 0 for all others.
	 */
	public int isOneObject(CIMObjectPath got,String cimClassName, boolean isAssociation){
		if ((cimClassName.equals("IBMTSESS_StorageSetting") && !isAssociation) ||
				cimClassName.equals("IBMTSESS_StorageCapabilities")||
				cimClassName.equals("IBMTSESS_CIMXMLCommunicationMechanism") ||
				cimClassName.equals("IBMTSESS_DeviceMaskingCapabilities") ||
				 (cimClassName.equals("IBMTSESS_RegisteredProfile") && !isAssociation) ||
				 (cimClassName.equals("IBMTSESS_Provider") && !isAssociation) ||
				 (cimClassName.equals("IBMTSESS_RegisteredSubProfile") && !isAssociation) ||
				(cimClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities") && !isAssociation) ||
				cimClassName.equals("IBMTSESS_StorageConfigurationCapabilities")||
				(cimClassName.equals("IBMTSESS_InitiatorElementSettingData") && !isAssociation) ||
				(cimClassName.equals("IBMTSESS_SystemElementSettingData") && !isAssociation)
				) {
			return 1;
		}else if ((cimClassName.equals("IBMTSESS_StorageSetting") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_RegisteredProfile") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_Provider") && isAssociation) ||
				(cimClassName.equals("IBMTS_ObjectManager") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_RegisteredSubProfile") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_ProtocolControllerMaskingCapabilities") && isAssociation) ||
				(cimClassName.equals("IBMTSESS_StorageSystem") && isAssociation && got.getObjectName().equals("IBMTSESS_StorageClientSettingData")) ||
				(cimClassName.equals("IBMTSESS_StorageClientSettingData") && isAssociation && got.getObjectName().equals("IBMTSESS_StorageSystem")) ) {
			return 2;
		}else if ((cimClassName.equals("IBMTSESS_Volume") && isAssociation)&&
				(got.getObjectName().equals("IBMTSESS_StorageSetting"))) {
			Vector vKeys = got.getKeys();
			if (vKeys==null || vKeys.isEmpty()){
				return 2;
			}else{
				return 0;
			}
		}
		return 0;
	}

	public Vector populateExtraAttribute(String className, DeviceConfiguration deviceConfig){
		Vector vOut = new Vector();
		if (className.equals("IBMTSESS_Volume")) {
			if (!deviceConfig.isESSNNN()) {
				try {
					// The output is cached per device address under "volumeaccess". A null value
					// means the entry is not cached.
					vOut = EssCLICmdHandler.lookupCache(deviceConfig.ipAddress, "volumeaccess");
					if (vOut == null) {
						vOut = new Vector();
						//-nohdr -fmt "vol,init" list volumeaccess [-b ipaddressA]
						int numSidesFlag = 0;
						String ipAddressA = deviceConfig.ipAddressA;
						// A secondary address adds two arguments, "-b" and the address, so cmd
						// grows from 5 to 7 entries.
						if (ipAddressA != null && !ipAddressA.equals("")) {
							numSidesFlag = 2;
						}
						String cmd[] = new String[5 + numSidesFlag];
						cmd[0] = "-nohdr";
						cmd[1] = "-fmt";
						cmd[2] = "vol,init";
						cmd[3] = "list";
						cmd[4] = "volumeaccess";
						if (numSidesFlag == 2) {
							cmd[5] = "-b";
							cmd[6] = deviceConfig.ipAddressA;
						}
						String cmdToRun[] = EssCLICmdHandler.buildCLICommand(deviceConfig, cmd);
						boolean retry = true;
						int retryAttempts = 0;
						while (retry) {
							Process p = Runtime.getRuntime().exec(cmdToRun);
							EssCLICmdHandler.getResultFromProcess(p, vOut, true);

							// A run counts as failed when its last output line contains "Operation
							// Failed.". The command runs at most MAX_RETRY + 1 times. For example,
							// with MAX_RETRY 3 it runs 4 times in total.
							if (vOut.size() > 0
								&& ((String) vOut.get(vOut.size() - 1)).indexOf("Operation Failed.") != -1) {
								retry = true;
								// increment retry counter
								retryAttempts = retryAttempts + 1;
								if (retryAttempts > EssCLICmdHandler.MAX_RETRY) {
									//retries failed
									String pmsg =
										"Error communicating with ESS Specialist for CLI at "
											+ deviceConfig.ipAddress;
									EssCLICmdHandler.sendProcessIndication(this, pmsg);
									TransactionThread.log
										.debugMessage("esscli list volumeaccess failed, retry attempts exceeded", null);
									retry = false;
								} else {
									//wait
									TransactionThread.log.debugMessage("esscli list volumeaccess failed, trying again", null);
									// The thread sleeps RETRY_SLEEP between attempts, blocking the
									// calling thread.
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								// The output is cleared so that the next attempt does not append
								// to failed output. After the retries are exhausted, vOut is
								// therefore empty.
								vOut.clear();
							} else {
								retry = false;
							}
						}
						// The result is cached even when it is empty, so later calls do not rerun
						// the command until the cache entry is replaced.
						EssCLICmdHandler.updateCache(deviceConfig.ipAddress, "volumeaccess", vOut);
					}
				}catch(Exception e) {
					TransactionThread.log.exception(e);
					TransactionThread.log.debug("esscli list volumeaccess failed ", e);
					// A failure returns null, while other classes get an empty vector. Callers
					// must handle both.
					return null;
				}
				
			}else {
				try{
					// ESSNNN systems read the controlled volumes from NCache instead of running
					// the CLI.
					vOut = NCache.lookupCacheProperty("IBMTSESS_SCSIProtocolController", deviceConfig.id, "Volumes", true);
				}catch(Exception e){
					TransactionThread.log.exception(e);
					TransactionThread.log.debug("lookupCache for Controlled Volumes failed", e);
					vOut = null;
				}
			}

		} 
		return vOut;
	}
	
	
	/**
	 * Removes rows from VO in place, depending on the class. Lines before the record start line,
	 * including the header, are always kept. Other classes leave VO unchanged.
	 */
	public void filterAssigned(Vector VO, String className) {
		Vector vFinal = new Vector();
		Vector headerTokens = new Vector();
		String ieeeAddr = null;
		String name = null;
		
		if (className.equals("IBMTSESS_FCPort") ||
			className.equals("IBMTSESS_StorageSystemToPort")) {
				for (int i = 0; i < VO.size(); i++) {
					// The header line gives the column order used to pick tokens out of each
					// record line.
					if (i == getDictionary().getHeaderLineNumber()) {
						headerTokens = createHeader((String) VO.get(i));
					}
					if (i >= getDictionary().getRecordStartLineNumber()) {
						StringTokenizer st = new StringTokenizer((String)VO.get(i));
						for (int j = 0; j < headerTokens.size(); j++) {
							String header = (String) headerTokens.get(j);
							// Tokens are split on whitespace and read in header order until the
							// wanted column is reached. A record therefore needs at least as many
							// tokens as the column's position.
							String token = st.nextToken();
							if (header.equalsIgnoreCase("Type")) {
								ieeeAddr = token;
								break;
							}
						}
						//keep only ports of type FIBRE
						if (ieeeAddr.equalsIgnoreCase("FIBRE")) {
							vFinal.addElement((String)VO.get(i));
						}
					} else {
						vFinal.addElement((String) VO.get(i));
					}
				}
			VO.clear();
			VO.addAll(vFinal);
		}else if (className.equals("IBMTSESS_SCSIProtocolController") ||
				  className.equals("IBMTSESS_StorageSystemToController") ||
			className.equals("IBMTSESS_Privilege") ||
			className.equals("IBMTSESS_ProtocolControllerForPort")) {
			
			for (int i = 0; i < VO.size(); i++) {
				if (i == getDictionary().getHeaderLineNumber()) {
					headerTokens = createHeader((String) VO.get(i));
				}
				if (i >= getDictionary().getRecordStartLineNumber()) {
					StringTokenizer st = new StringTokenizer((String)VO.get(i));
					for (int j = 0; j < headerTokens.size(); j++) {
						String header = (String) headerTokens.get(j);
						String token = st.nextToken();
						if (header.equalsIgnoreCase("Host")) {
							name = token;
							break;
						}
					}
                    //filter out controller or privilege whose host attribute contains name "CIM_"
					if (name.indexOf("CIM_") == -1){
						vFinal.addElement((String)VO.get(i));
					}
				} else {
					vFinal.addElement((String) VO.get(i));
				}
			}
			VO.clear();
			VO.addAll(vFinal);
		}
	}

}
