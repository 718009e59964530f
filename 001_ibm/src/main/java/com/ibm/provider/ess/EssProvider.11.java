package com.ibm.provider.ess;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import java.util.StringTokenizer;
import java.util.Vector;

 /**
  * Answers CIM association requests between ESS disk drives and storage systems, physical
  * packages, volumes and storage extents. It builds them from esscli listings, which are cached
  * per ESS IP address.
  */
 public class EssProvider extends GenericProvider implements EssProviderConstants
  {
    /**
    * This method processes the associations between disk drives and
    * storage systems, physical packages, volumes and storage extents.
    *
    * @param handle, handle passed on to getFastProperty.
    * @param ref, CIMObjectPath for which the association is requested.
    * @param opClass, name of the class of the associated objects.
    * @param namespace, namespace of request
    * @param tBoolean, flag passed on to mapCmdToCim
    * @param configuration, System configuration information
    * @return Vector of objects that are associated to the provided path.
    */

	public Vector processDeviceDriverAssoc(long handle, CIMObjectPath ref, String opClass, String namespace,boolean tBoolean, DeviceConfiguration configuration) {
		Vector v = new Vector();
		Vector cliOutput = null;
		// Stays 1 unless ref is present and carries no keys. A keyless ref takes the
		// enumerate-everything path below, and any other ref takes the per-instance filtering
		// path.
		int refKeysCount = 1;
		if (ref != null) {
			// Determine if any keys were found
			Vector iExistingKeys =ref.getKeys();
			if (iExistingKeys == null || iExistingKeys.isEmpty()) {
				refKeysCount = 0;
			}
		}

		// Without keys there is no instance to filter on, so every instance of opClass is returned
		// unfiltered.
		if (refKeysCount == 0) {
			if ((opClass.equals("IBMTSESS_DiskDrive") == true
					&& ref.getObjectName().equals(
							"IBMTSESS_StorageSystem") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_PhysicalPackage") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_Volume") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true
							&& ref.getObjectName().equals(
									"IBMTSESS_StorageExtent") == true)) {
				cliOutput = getDiskGrpVector(configuration);
				v = staticPhysicalComponentProcessing("IBMTSESS_DiskDrive",
							cliOutput, configuration, namespace, tBoolean);
			} else if (opClass.equals("IBMTSESS_Volume") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = processCimCommand ( new RequestContext ( 
						new CIMClass(opClass), "CIM_ENUMERATE", 
                    		null, null, null, false, false, null, null),
		                    opClass, null, configuration);
				// Enumerated volumes pass through filterAssigned before mapping, so only what it
				// keeps is turned into CIM instances.
				filterAssigned(cliOutput, opClass);
				Vector returnVector = new Vector();
				mapCmdToCim(opClass, cliOutput, returnVector, namespace, tBoolean, configuration);
				v.addAll(returnVector);
			} else if (opClass.equals("IBMTSESS_PhysicalPackage") == true
					&& ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = getDiskGrpVector(configuration);
				v = staticPhysicalComponentProcessing("IBMTSESS_PhysicalPackage", cliOutput, configuration, namespace, tBoolean);
			}
		} else {
			Vector reTunnel = new Vector();
			Vector cliRet = new Vector();
			Vector diskGrpVector = new Vector();
			if ((opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_StorageSystem") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_PhysicalPackage") == true)
					|| (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_StorageExtent") == true)) {
				// try the cache, then getDiskGrpVector,
				// before listing the disk groups with the CLI
				cliOutput = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				if (cliOutput == null) {	
					cliOutput = getDiskGrpVector(configuration);
					if (cliOutput == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							// A non-empty ipAddressA adds "-b <address>", which makes the array 6
							// long instead of 4. Example: "-fmt", format, "list", "diskgroup",
							// "-b", ipAddressA.
							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler
									.buildCLICommand(configuration, clicmdLine);
							// retry while the CLI reports "Operation Failed."
							int m_retry = 1;
							int attemptCount = 0;
							// The loop stops on the first run whose output does not end in
							// "Operation Failed.", or after MAX_RETRY + 1 failed runs. In the
							// second case cliRet has just been cleared, so what gets cached and
							// returned holds only what appendEssID adds to an empty vector.
							while (m_retry != 0) {
								EssCLICmdHandler
										.getResultFromProcess(Runtime
										.getRuntime().exec(clicmdLine), cliRet, true);
								// Only the last output line is inspected for the failure text, and
								// empty output counts as success.
								if (cliRet.size() > 0
										&& ((String) cliRet.get(cliRet.size() - 1))
												.indexOf("Operation Failed.") != -1) {
									attemptCount++;			
									m_retry = 1;
									if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
										EssCLICmdHandler.sendProcessIndication(this, "Error communicating with ESS Specialist for CLI at "+ configuration.ipAddress);
										TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded", null);
										m_retry = 0;
									} else {
										TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again", null);
										Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
									}
									// Output from every run is appended to the same vector, so it
									// must be emptied before the next attempt or failed output
									// would pile up.
									cliRet.clear();
									
								} else{
									m_retry = 0;
								}
							}										
							// The ESS id is appended before caching, so cached and freshly listed
							// output look the same to the parsing below.
							EssCLICmdHandler.appendEssID(cliRet,configuration.id);
							EssCLICmdHandler.updateCache(configuration.ipAddress,
									"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
									cliRet);
							// The rest of the method works on this new vector rather than on
							// cliRet, which was handed to updateCache.
							cliOutput = new Vector();
							cliOutput.addAll(cliRet);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debugMessage("esscli list diskgroup failed ", ex);
							// Any failure, including an exec error or an interrupted sleep, ends
							// the request with whatever v holds at that point, which is empty
							// here.
							return v;
						}
					}
				}

				if (ref.getObjectName().equals("IBMTSESS_StorageSystem") == true) {
					mapCmdToCim(opClass, cliOutput, reTunnel, namespace, tBoolean, configuration);
				} else if (ref.getObjectName().equals("IBMTSESS_PhysicalPackage") == true) {
					Vector toBeProcessed = new Vector();
					String packetTagValue = "";
					try {
						packetTagValue = (String) getFastProperty(handle, ref, ref.getObjectName(), "Tag").getValue();
						// keep the part after the first '-'
						packetTagValue = packetTagValue.substring(packetTagValue.indexOf("-")+1);
					} catch (CIMException ex) {
						TransactionThread.log.exception(ex);
						return v;
					}
					int len_ = cliOutput.size();
					Vector vHeader_ = new Vector();
					StringTokenizer stk_ = null;
					String idField_ = null;
					for (int ii_ = 0; ii_ < len_; ii_++) {
						// Lines before the record start, including the header, are copied through
						// unchanged, so mapCmdToCim still receives the header with the filtered
						// records.
						if (ii_ == getDictionary().getHeaderLineNumber()) {
							vHeader_ = createHeader((String) cliOutput.get(ii_));
						}
						if (ii_ >= getDictionary().getRecordStartLineNumber()) {
							stk_ = new StringTokenizer((String) cliOutput.get(ii_));
							// Tokens are read in header order until the DG column. Each record
							// needs at least as many whitespace-separated tokens as there are
							// columns up to DG, or nextToken throws.
							for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
								String tempHeader_ = (String) vHeader_.get(ll_);
								String tempVal_ = stk_.nextToken();
								if (tempHeader_.equalsIgnoreCase("DG")) {
									idField_ = tempVal_;
									break;
								}
							}
							// Disk group ids are compared case-insensitively, and only matching
							// records are kept.
							if (idField_.equalsIgnoreCase(packetTagValue)) {
								toBeProcessed.addElement((String) cliOutput.get(ii_));
							}
						} else {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					}
					mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace, tBoolean, configuration);
				} else if (ref.getObjectName().equals("IBMTSESS_StorageExtent") == true) {
					Vector toBeProcessed = new Vector();
					String packetTagValue = "";
					try {
						// For a storage extent, its DeviceID is compared directly against the DG
						// column, with no prefix stripped.
						packetTagValue = (String) getFastProperty(handle, ref, ref.getObjectName(), "DeviceID").getValue();
					} catch (CIMException ex) {
						TransactionThread.log.exception(ex);
						return v;
					}
					int len_ = cliOutput.size();
					Vector vHeader_ = new Vector();
					StringTokenizer stk_ = null;
					String idField_ = null;
					for (int ii_ = 0; ii_ < len_; ii_++) {
						if (ii_ == getDictionary().getHeaderLineNumber()) {
							vHeader_ = createHeader((String) cliOutput.get(ii_));
						}
						if (ii_ >= getDictionary().getRecordStartLineNumber()) {
							stk_ = new StringTokenizer((String) cliOutput.get(ii_));
							for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
								String tempHeader_ = (String) vHeader_.get(ll_);
								String tempVal_ = stk_.nextToken();
								if (tempHeader_.equalsIgnoreCase("DG")) {
									idField_ = tempVal_;
									break;
								}
							}
							if (idField_.equalsIgnoreCase(packetTagValue)) {
								toBeProcessed.addElement((String) cliOutput.get(ii_));
							}
						} else {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					}
					mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace, tBoolean, configuration);
				}
				v.addAll(reTunnel);
			} else if (opClass.equals("IBMTSESS_DiskDrive") == true && ref.getObjectName().equals("IBMTSESS_Volume") == true) {
				Vector volspace = null;
				// Both listings are looked up in the cache first. The CLI runs only for the ones
				// not found.
				volspace = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid");
				Vector mytmpVector = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				
				if (volspace == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volumespace";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(
								configuration, clicmdLine);
						// retry while the CLI reports "Operation Failed."
						int m_retry = 1;
						int attemptCount = 0;
						while (m_retry != 0) {
							EssCLICmdHandler
									.getResultFromProcess(Runtime
											.getRuntime().exec(clicmdLine), cliRet, true);
							if (cliRet.size() > 0
									&& ((String) cliRet
											.get(cliRet.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, trying again...",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();							
							} else{
								m_retry= 0;
							}
						}	
						EssCLICmdHandler.appendEssID(cliRet,configuration.id);
						EssCLICmdHandler.updateCache(configuration.ipAddress,
										"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid",
										cliRet);
						volspace = new Vector();
						volspace.addAll(cliRet);
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug(
								"esscli list volumespace failed ", ex);
						return v;
					}
				}
				if (mytmpVector == null) {
					// getDiskGrpVector is tried before running the CLI. A null result from it
					// means the listing must be fetched.
					mytmpVector = getDiskGrpVector(configuration);
					if (mytmpVector == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler
									.buildCLICommand(configuration, clicmdLine);

							// until we fail or get the good msg
							int m_retry = 1;
							int attemptCount = 0;
							while (m_retry != 0) {
								EssCLICmdHandler
										.getResultFromProcess(Runtime
												.getRuntime().exec(clicmdLine),  diskGrpVector, true);

							if (diskGrpVector.size() > 0
									&& ((String) diskGrpVector
											.get(diskGrpVector.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list diskgroup failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list diskgroup failed, trying again...",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								diskGrpVector.clear();								
								} else {
									m_retry= 0;
								}
							}
							EssCLICmdHandler.appendEssID(diskGrpVector,configuration.id);
								EssCLICmdHandler.updateCache(configuration.ipAddress,
										"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
										diskGrpVector);
							mytmpVector = new Vector();
							mytmpVector.addAll(diskGrpVector);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debugMessage(
									"esscli list diskgroup failed ", ex);
							return v;
						}
					}
				}
				// find the disk group the volume space is based on
				String diskGroupId = null;
				String locVal = null;
				try {
					// The volume's "vs" property selects the volume space row whose BasedOn column
					// names the disk group.
					locVal = (String) getFastProperty(handle, ref,
							ref.getObjectName(),
							"vs").getValue();
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = volspace.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String volField_ = null;
				String poolField_ = null;

				for (int ii_ = 0; ii_ < len_; ii_++) {
					// Unlike the disk group loops, the header line is not also parsed as a record
					// here.
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) volspace
								.get(ii_));
					} else if (ii_ >= getDictionary()
							.getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) volspace
								.get(ii_));
						// The column loop does not break, so both VS and BasedOn are read. The
						// first row whose VS matches wins.
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_
									.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_
									.equalsIgnoreCase("VS")) {
								volField_ = tempVal_;
							} else if (tempHeader_
									.equalsIgnoreCase("BasedOn")) {
								poolField_ = tempVal_;
							}
						}
						if (locVal
								.equalsIgnoreCase(volField_)) {
							diskGroupId = poolField_;
							break;
						}
					}
				}
				int len = mytmpVector.size();
				Vector vHeader = new Vector();
				StringTokenizer stk = null;
				String idField = null;
				Vector toBeProcessed = new Vector();
				for (int i = 0; i < len; i++) {
					if (i == getDictionary().getHeaderLineNumber()) {
						vHeader = createHeader((String) mytmpVector.get(i));
					}
					if (i >= getDictionary().getRecordStartLineNumber()) {
						stk = new StringTokenizer((String) mytmpVector.get(i));
						for (int l = 0; l < vHeader.size(); l++) {
							String tempHeader = (String) vHeader.get(l);
							String tempVal = stk.nextToken();
							if (tempHeader.equalsIgnoreCase("DG")) {
								idField = tempVal;
								break;
							}
						}
						// If no volume space matched, diskGroupId stays null and
						// equalsIgnoreCase(null) is false. Then only the lines before the record
						// start are passed on.
						if (idField.equalsIgnoreCase(diskGroupId)) {
							toBeProcessed.addElement((String) mytmpVector.get(i));
						}
					} else {
						toBeProcessed.addElement((String) mytmpVector.get(i));
					}
				}
				mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace,tBoolean, configuration);
				v.addAll(reTunnel);
				return v;
			} else if (opClass.equals("IBMTSESS_Volume") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				Vector volspace = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid");
				// The volume listing uses its own cache key and -fmt string. Those must stay in
				// step with the updateCache call further down.
				Vector returnVector = EssCLICmdHandler.lookupCache(configuration.ipAddress,"volume-fmtvol,cap,units,voltype,lss,vs,label,volser");

				if (volspace == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volumespace";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(
								configuration, clicmdLine);
						// retry while the CLI reports "Operation Failed."
						int m_retry = 1;
						int attemptCount = 0;
						while (m_retry != 0) {
							EssCLICmdHandler
									.getResultFromProcess(Runtime
											.getRuntime().exec(clicmdLine), cliRet, true);
							if (cliRet.size() > 0
									&& ((String) cliRet
											.get(cliRet.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY ) {
									EssCLICmdHandler
											.sendProcessIndication(
													this,
													"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed, retry attempts exceeded",
													null);
									m_retry = 0;
								} else {
									TransactionThread.log
											.debugMessage(
													"esscli list volumespace failed",
													null);
									Thread
											.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();							
							} else{
								m_retry= 0;
							}
						}	
						EssCLICmdHandler.appendEssID(cliRet,configuration.id);
						EssCLICmdHandler.updateCache(configuration.ipAddress,
										"volumespace-fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid",
										cliRet);
						volspace = new Vector();
						volspace.addAll(cliRet);
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug(
								"esscli list volumespace failed ", ex);
						return v;
					}
				}
				if (returnVector == null) {
					try {
						int extraArgs = 0;
						String A_IP_ADDRESS = configuration.ipAddressA;

						if ((A_IP_ADDRESS != null)
								&& (!A_IP_ADDRESS.equals(""))) {
							extraArgs = 2;
						}
						String[] clicmdLine = new String[4 + extraArgs];
						clicmdLine[0] = "-fmt";
						clicmdLine[1] = "vol,cap,units,voltype,lss,vs,label,volser";
						clicmdLine[2] = "list";
						clicmdLine[3] = "volume";
						if (extraArgs == 2) {
							clicmdLine[4] = "-b";
							clicmdLine[5] = configuration.ipAddressA;
						}
						clicmdLine = EssCLICmdHandler.buildCLICommand(configuration, clicmdLine);
						// until we fail or get the good msg
						int m_retry = 1;
						int attemptCount = 0;
					while (m_retry != 0) {
							// The volume listing is collected in diskGrpVector, so that vector
							// holds volume lines, not disk groups, from here on.
							EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(clicmdLine), diskGrpVector, true);
							if (diskGrpVector.size() > 0
									&& ((String) diskGrpVector
											.get(diskGrpVector.size() - 1))
											.indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
									EssCLICmdHandler.sendProcessIndication(this,"Error communicating with ESS Specialist for CLI at "
															+ configuration.ipAddress);
									TransactionThread.log.debugMessage("esscli list volume failed, retry attempts exceeded",null);
									m_retry = 0;
								} else {
									TransactionThread.log.debugMessage("esscli list volume failed, trying again...",null);
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								diskGrpVector.clear();
							} else {
								m_retry= 0;
							}
						}		
							EssCLICmdHandler.appendEssID(diskGrpVector, configuration.id);
							EssCLICmdHandler.updateCache(configuration.ipAddress, "volume-fmtvol,cap,units,voltype,lss,vs,label,volser", diskGrpVector);
							returnVector = new Vector();
							returnVector.addAll(diskGrpVector);
					
					} catch (Exception ex) {
						TransactionThread.log.exception(ex);
						TransactionThread.log.debug("esscli list volume failed ", ex);
						return v;
					}
				}

				// the disk group of the drive follows "Disk Drive on " in its ElementName
				String volSpaceId = null;
				String basedOnValue;
				try {
					String elementName = (String) getFastProperty(handle, ref, ref.getObjectName(), "ElementName").getValue();
					String prefix = "Disk Drive on ";
					if (elementName.indexOf(prefix) == -1) {
						TransactionThread.log.debugMessage("Cannot find \"Disk Drive on \" in the ElementName of IBMTSESS_DiskDrive", null);
						return v;
					}
					// Everything after the prefix length is taken as the BasedOn value. Example:
					// "Disk Drive on 7" gives "7". This assumes the prefix starts the ElementName.
					basedOnValue = elementName.substring(prefix.length(), elementName.length());
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = volspace.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String volField_ = null;
				String poolField_ = null;
				for (int ii_ = 0; ii_ < len_; ii_++) {
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) volspace.get(ii_));
					} else if (ii_ >= getDictionary().getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) volspace.get(ii_));
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_.equalsIgnoreCase("VS")) {
								volField_ = tempVal_;
							} else if (tempHeader_.equalsIgnoreCase("BasedOn")) {
								poolField_ = tempVal_;
							}
						}
						// Reversed lookup from the volume case: find the volume space based on
						// this disk group and take its VS id.
						if (basedOnValue.equalsIgnoreCase(poolField_)) {
							volSpaceId = volField_;
							break;
						}
					}
				}

				// No volume space is based on this disk group, so there are no volumes to return.
				if (volSpaceId == null) {
					TransactionThread.log.debugMessage("This disk has not been configured yet", null);
					return v;
				}

				int len = returnVector.size();
				Vector vHeader = new Vector();
				StringTokenizer stk = null;
				Vector toBeProcessed = new Vector();
				String tField = null;
				
				for (int i = 0; i < len; i++) {
					if (i == getDictionary().getHeaderLineNumber()) {
						vHeader = createHeader((String) returnVector.get(i));
					}
	
					if (i >= getDictionary().getRecordStartLineNumber()) {
							stk = new StringTokenizer((String) returnVector.get(i));

						for (int l = 0; l < vHeader.size(); l++) {
							String tempHeader = (String) vHeader.get(l);
							String tempVal = stk.nextToken();
							// Volumes are kept when their VS column equals the volume space found
							// above.
							if (tempHeader.equalsIgnoreCase("VS")) {
								tField = tempVal;
								break;
							}
						}
						if (tField.equalsIgnoreCase(volSpaceId)) {
							toBeProcessed.addElement((String) returnVector.get(i));
						}
					} else {
						toBeProcessed.addElement((String) returnVector.get(i));
					}
				}

				mapCmdToCim(opClass, toBeProcessed, reTunnel, namespace,tBoolean, configuration);
				v.addAll(reTunnel);
				return v;
			} else if (opClass.equals("IBMTSESS_PhysicalPackage") == true && ref.getObjectName().equals("IBMTSESS_DiskDrive") == true) {
				cliOutput = EssCLICmdHandler.lookupCache(configuration.ipAddress,"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
				if (cliOutput == null) {
					cliOutput = getDiskGrpVector(configuration);
					if (cliOutput == null) {
						try {
							int extraArgs = 0;
							String A_IP_ADDRESS = configuration.ipAddressA;

							if ((A_IP_ADDRESS != null)
									&& (!A_IP_ADDRESS.equals(""))) {
								extraArgs = 2;
							}
							String[] clicmdLine = new String[4
									+ extraArgs];
							clicmdLine[0] = "-fmt";
							clicmdLine[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
							clicmdLine[2] = "list";
							clicmdLine[3] = "diskgroup";
							if (extraArgs == 2) {
								clicmdLine[4] = "-b";
								clicmdLine[5] = configuration.ipAddressA;
							}
							clicmdLine = EssCLICmdHandler.buildCLICommand(
									configuration, clicmdLine);
							// retry while the CLI reports "Operation Failed."
							int m_retry = 1;
							int attemptCount = 0;
							while (m_retry != 0) {
								EssCLICmdHandler.getResultFromProcess(Runtime.getRuntime().exec(clicmdLine), cliRet, true);
							if (cliRet.size() > 0	&& ((String) cliRet.get(cliRet.size() - 1)).indexOf("Operation Failed.") != -1) {
								attemptCount++;
								m_retry = 1;
								if (attemptCount > EssCLICmdHandler.MAX_RETRY) {
									EssCLICmdHandler.sendProcessIndication(this,
											"Error communicating with ESS Specialist for CLI at " + configuration.ipAddress);
									TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded",null);
									m_retry = 0;
								} else {
									TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again",null);
									Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
								}
								cliRet.clear();
							} else {
								m_retry= 0;
							}
						}		
							EssCLICmdHandler.appendEssID(cliRet,
									configuration.id);
							EssCLICmdHandler.updateCache(
									configuration.ipAddress,
									"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status",
									cliRet);
							cliOutput = new Vector();
							cliOutput.addAll(cliRet);
						} catch (Exception ex) {
							TransactionThread.log.exception(ex);
							TransactionThread.log.debug(
									"esscli list diskgroup failed ", ex);
							return v;
						}
					}
				}
				// keep the disk groups whose members contain the drive
				Vector toBeProcessed = new Vector();
				String deviceId;
				try {
					// The drive's DeviceID is searched for inside each disk group's Members
					// column.
					deviceId = (String) getFastProperty(handle, ref, ref.getObjectName(), "DeviceID").getValue();
				} catch (CIMException ex) {
					TransactionThread.log.exception(ex);
					return v;
				}
				int len_ = cliOutput.size();
				Vector vHeader_ = new Vector();
				StringTokenizer stk_ = null;
				String membersField_ = null;
				for (int ii_ = 0; ii_ < len_; ii_++) {
					if (ii_ == getDictionary().getHeaderLineNumber()) {
						vHeader_ = createHeader((String) cliOutput.get(ii_));
					}
					if (ii_ >= getDictionary().getRecordStartLineNumber()) {
						stk_ = new StringTokenizer((String) cliOutput.get(ii_));
						for (int ll_ = 0; ll_ < vHeader_.size(); ll_++) {
							String tempHeader_ = (String) vHeader_.get(ll_);
							String tempVal_ = stk_.nextToken();
							if (tempHeader_.equalsIgnoreCase("Members")) {
								membersField_ = tempVal_;
								break;
							}
						}
						// Matching is by substring containment within the Members token, not by
						// exact equality.
						if (membersField_.indexOf(deviceId) != -1) {
							toBeProcessed.addElement((String) cliOutput.get(ii_));
						}
					} else {
						toBeProcessed.addElement((String) cliOutput.get(ii_));
					}
				}
				// Physical packages are built from the filtered disk group lines via
				// staticPhysicalComponentProcessing, as on the keyless path.
				v.addAll(staticPhysicalComponentProcessing(opClass, toBeProcessed, configuration, namespace, tBoolean));
			}
		}
		// Unmatched class pairs fall through to here with an empty vector.
		return v;
	} 
}
