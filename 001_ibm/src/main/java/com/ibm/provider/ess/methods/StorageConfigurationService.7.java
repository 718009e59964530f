package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.HashSet;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon
		implements EssProviderConstants {
		
	/**
	 * Creates a storage pool by one of two paths. With InPools set, it builds an empty extent
	 * pool, then formats arrays, creates ranks, waits for them to be formatted and assigns them.
	 * Without InPools, it assigns the ranks named in InExtents to a new pool. On success it adds
	 * Size then Pool to ctx.out and returns 0.
	 */
	private CIMValue createStoragePoolNNN(ProviderContext ctx, String elementName,
			String raidTypeStr, String volTypeStr, UnsignedInt64 size,
			Vector inpools, Vector inExtents) {

		TransactionThread.log.debugMessage("Creating VolumeSpace...", null);

		CIMOMHandle ch = ctx.source.getCIMOMHandle();
		GenericProvider gp = ctx.source;
		DeviceConfiguration config = ctx.config;
		long transID = ctx.transactionID;

		NIConfigResult[] niCfgRes = new NIConfigResult[1];
		NIConfigResult[] niCfgAssignRes = null;
		NIConfigCreatedResult[] niCfgCrRes = new NIConfigCreatedResult[1];
		NIExtentPool fcur = null;
		NIRank[] fcurRank = null;
		NIExtentPool extp = null;
		NIConnection nic = null;
		Vector fcurVector = null;
		long size_bytes = 0;
		int sizeInGB = 0;
		String storageType = null;

		if (elementName == null) {
			TransactionThread.log.debugMessage(
					"ElementName not set in CreateOrModifyStoragePool. Forced to \"\".",
					null);
			// The stored placeholder is "NOT SET", not the "" named in the log text above it.
			elementName = "NOT SET";
		}

		NIExtentType extentType = null;
		
		// Taking this branch requires a non-null size above zero and exactly one InPool of class
		// IBMTSESS_PrimordialStoragePool, whose InstanceID must equal config.id.
		if (inpools != null) {
			// used PrimordialStorgePool as InPool

			if (size != null) {
				if (size.longValue() > 0) {
					// Integer division by 2^30 rounds down to whole gigabytes, so 3221225471 bytes
					// gives 2 GB. The cast to int truncates sizes of 2^31 GB and more.
					sizeInGB = (int) (size.longValue() / 1073741824);
					if (sizeInGB == 0) {
						// The pre-increment inside the message is what raises sizeInGB from 0 to
						// 1, so any size below 1 GB asks for 1 GB. Moving the increment out of the
						// log call must keep it.
						TransactionThread.log.debugMessage(
								"Size is forced to minimum accepted accepted value ("
										+ ++sizeInGB + "gigabyte)", null);
					}
					CIMObjectPath cop;
					TransactionThread.log
							.debugMessage("size is " + sizeInGB + "G", null);
					if (inpools.size() != 1) {
						return createReturnValue(INVALID_INPOOL,
								"Wrong InPools size (" + inpools.size() + ")",
								null);
					} else {
						String inPoolName = (String) inpools.elementAt(0);
						TransactionThread.log.debugMessage(
								"PrimordialStorgePool is " + inPoolName,
								null);
						cop = getCOP(inPoolName);
						// Only the class name of the path is compared, ignoring case; the keys are
						// checked through InstanceID below.
						if (!cop.getObjectName().equalsIgnoreCase(
								"IBMTSESS_PrimordialStoragePool")) {
							return createReturnValue(INVALID_INPOOL,
									"InPool is not PrimordialStoragePool",
									null);
						} else {
							// check if the InPool is on that Enterprise Storage
							// Server
							String ssid = null;
							try {
								ssid = gp
										.getFastProperty(ctx.transactionID, cop,
												"IBMTSESS_PrimordialStoragePool",
												"InstanceID").toString();
							} catch (CIMException ce) {
								return createReturnValue(INVALID_INPOOL,
										"Exception while getting InstanceID from InPool",
										null);
							}
							if (ssid == null) {

								return createReturnValue(INVALID_INPOOL,
										"InstanceID from InPool is null", null);

							} else {
								// A pool from another storage server is reported as a scope error
								// rather than an invalid InPool.
								if (!ssid.equalsIgnoreCase(config.id)) {
									return createReturnValue(SYSTEM_SCOPE,
											"Wrong Scope", null);
								}
							}

							// Create an empty Segment Pool
							nic = NIConnectionManager.getInstance().getConnection(
									config.apiIpAddress);
							if (nic == null)
								return createNULLErrorValue(1, "null connection", nic);
							else if (nic.checkNiConnection() == false)
								return createConnectionFailValue(null, nic);

							TransactionThread.log.debugMessage(
									"NIConnection.getNIService - params:\n NI_LOGICAL_CONFIGURATION_SERVICE = 8",
									"");
							NILogicalConfigurationService ni_cfgsrv = (NILogicalConfigurationService) nic
									.getNIService(NIConnection.NI_LOGICAL_CONFIGURATION_SERVICE);
							if (ni_cfgsrv == null) {
								return createNULLErrorValue(2,
										"Cannot retrieve LogicalConfigurationService", nic);
							}

							TransactionThread.log.debugMessage(
									"NIConnection.getNIAdvisor - params:\n NI_CONFIGURATION_ADVISOR = 0",
									"");
							NIConfigurationAdvisor ni_cfgadv = (NIConfigurationAdvisor) nic
									.getNIAdvisor(NIConnection.NI_CONFIGURATION_ADVISOR);
							if (ni_cfgadv == null) {
								return createNULLErrorValue(2,
										"Cannot retrieve ConfigurationAdvisor", nic);
							}

							// Every resource created below is put into this buffer, and the
							// rollback calls take it as well. flush() is called on the success
							// path and on most failure paths.
							MethodCacheBuffer methodCache = new MethodCacheBuffer(
									(NIESSID) config.apiRelatedObj, ni_cfgsrv, null,
									null, ni_cfgadv);

							// Create Pool now
							try {

								ExtentTypeResult eTypeRes = getExtentType(
										volTypeStr, null);
								if (!eTypeRes.isSuccessful())
									return eTypeRes.getError();
								else
									extentType = eTypeRes.getExtentType();

								RaidTypeResult raid = getRaidType(raidTypeStr, null);
								if (!raid.isSuccessful())
									return raid.getError();
								NIRaidType raidType = raid.getRaidType();

								try {
									Utils.showNIMethodParams("NIConfigurationAdvisor",
											"getFutureExtentPool", new Object[] {
													config.apiRelatedObj, 
													elementName,
													extentType
											});
									// The advisor only describes the future pool here. Nothing
									// exists on the device until createExtentPool runs.
									fcur = ni_cfgadv.getFutureExtentPool(
											(NIESSID) config.apiRelatedObj,
											elementName, extentType);
								} catch (Exception e) {
									return createInternalExceptionValue(e,
											"NIConfigurationAdvisor.getFutureExtentPool threw an exception",
											nic);
								}

								if (fcur == null)
									return createNULLErrorValue(3,
											"Cannot retrieve the attributes of the future VolumeSpace to be created",
											nic);

								try {
									Utils.showNIMethodParams(
											"NILogicalConfigurationService",
											"createExtentPool", fcur);
									niCfgCrRes[0] = ni_cfgsrv.createExtentPool(fcur);
									Utils.logNIResultValue("NILogicalConfigurationService",
											"niCfgCrRes[0]", niCfgCrRes[0]);
								} catch (Exception e) {
									return createInternalExceptionValue(e,
											"NILogicalConfigurationService.createExtentPool threw an exception",
											nic);
								}

								if (niCfgCrRes[0] == null) {
									return createNULLErrorValue(
											4,
											"Could not create Segment Pool on "+config.apiIpAddress,
											nic);
								}

								if (!niCfgCrRes[0].isSuccessful()) {
									return createReturnValue(
											LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE,
											"Could not create Segment Pool on "+config.apiIpAddress,
											nic);
								}

								// From this point on, a real extent pool exists. Every later
								// failure path calls rollbackExtentPool with niIds, so niIds must
								// be built before any call that can fail.
								methodCache.put("IBMTSESS_VolumeSpace",
										(NIExtentPoolID) niCfgCrRes[0]
												.getResourceID(), 1);
								NIExtentPoolID[] niIds = new NIExtentPoolID[] { (NIExtentPoolID) niCfgCrRes[0]
												.getResourceID() };

								// Get extent pool object for further use
								QueryResult qrEp = getExtentPools(ni_cfgsrv,
										niIds, nic, "");
								if (!qrEp.isSuccessful())
									return qrEp.getError();
								else
									extp = (NIExtentPool) qrEp.getResourceList().get(0);

								TransactionThread.log.debugMessage(
										"Empty Segment Pool created. Trying to allocate space for it...",
										null);

								NIArray fcurArr[] = null;
								// Both flags must hold the same values in the array request and
								// the rank request below, so that the advisor plans the same
								// layout for both.
								boolean borrowFromRG0 = false;
								boolean onlyFastArrays = true;
								int loopCount = 0;

								try {
									Utils.showNIMethodParams(
											"NIConfigurationAdvisor",
											"getFutureArraysForExtentPool",
											new Object[] {
													config.apiRelatedObj,
													extp.getID(),
													extentType,
													raidType,
													new Boolean(onlyFastArrays),
													new Integer(sizeInGB),
													new Boolean(borrowFromRG0) });
									// The size is passed in gigabytes, after the 1 GB minimum has
									// been applied.
									fcurArr = (NIArray[]) ni_cfgadv
											.getFutureArraysForExtentPool(NCache
													.getNIESS((NIESSID) config.apiRelatedObj),
													(NIExtentPoolID) extp
															.getID(), extentType,
													raidType, onlyFastArrays,
													sizeInGB, borrowFromRG0)
											.toArray(new NIArray[0]);

								} catch (Exception e) {
									// Rollback
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									return createInternalExceptionValue(e,
											"NILogicalConfigurationService.getFutureArraysForExtentPool threw an exception",
											nic);
								}

								if (fcurArr != null)
									TransactionThread.log
											.debugInternalCall("arrays.size() = "
													+ fcurArr.length);

								// An empty result means there are not enough unformatted array
								// sites for the size. The new pool is removed, supported sizes are
								// filled in, and 4097 is returned.
								if (null == fcurArr || fcurArr.length == 0) {

									TransactionThread.log
											.debugMessage(
													"VolumeSpace creation failed using Primordial Storage Pool. "
															+ "Not enough unformatted ArraySites available. "
															+ "Try to create a StorageExtent "
															+ "first and pass it into the "
															+ "InExtents parameter.",
													null);

									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									populateSupportedSizeVS(
											ctx,
											ni_cfgadv, 
											raidTypeStr,
											volTypeStr, 
											sizeInGB, 
											null); // connection
						
									return createReturnValue(4097L, nic);
								}

								Vector niArrayIDs = new Vector();

								// Format detected Arrays
								for (loopCount = 0; loopCount < fcurArr.length; loopCount++) {

									try {
										Utils.showNIMethodParams(
												"NILogicalConfigurationService",
												"createArray",
												fcurArr[loopCount]);
										niCfgRes[0] = ni_cfgsrv
												.createArray(fcurArr[loopCount]);
										Utils.logNIResultValue(
												"NILogicalConfigurationService",
												"createArray", niCfgRes[0]);
									} catch (Exception e) {
										// The error value is built and thrown away. The break
										// hands the failure to the loopCount check after the loop.
										createInternalExceptionValue(
												e,
												"NILogicalConfigurationService.createArray threw an exception",
												null);
										break;
									}

									if (niCfgRes[0] == null
											|| !niCfgRes[0].isSuccessful()) {
										Utils.logNIResultValue(
												"NILogicalConfigurationService",
												"createArray", niCfgRes[0]);
										break;
									}

									methodCache
											.put("IBMTSESS_PhysicalPackage",
													(NIArrayID) niCfgRes[0]
															.getResourceID(), 1);
									niArrayIDs
											.add((NIArrayID) niCfgRes[0]
													.getResourceID());

								}

								// After a full loop, loopCount equals fcurArr.length and is mapped
								// to -1. Any other value means a break happened, and the arrays
								// already formatted are rolled back.
								loopCount = (loopCount < fcurArr.length) ? loopCount
										: -1;

								if (loopCount != -1) {
									TransactionThread.log
											.debugMessage(
													"Not all required arrays were created. Trying to rollback...",
													null);

									// Rollback
									rollbackArray(ni_cfgsrv, niArrayIDs, methodCache);
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									return createReturnValue(
											LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE,
											"VolumeSpace creation failed using Primordial Storage Pool. "
													+ "Array creation problem.",
											nic);
								}

								// Let the advisor choose the ranks for the pool
								// (borrowFromRG0 = false)
								fcurVector = new Vector();

								try {
									Utils.showNIMethodParams(
											"NIConfigurationAdvisor",
											"getFutureRanksForExtentPool",
											new Object[] {
													config.apiRelatedObj,
													extp,
													extentType,
													raidType,
													new Integer(sizeInGB),
													new Boolean(borrowFromRG0),
													new Vector(),
													new Boolean(onlyFastArrays) });
									// The advisor is expected to return ranks built on the arrays
									// just formatted. The empty Vector passes no preset ranks.
									fcurRank = (NIRank[]) ni_cfgadv
											.getFutureRanksForExtentPool(
													NCache.getNIESS((NIESSID) config.apiRelatedObj),
													extp, extentType, raidType,
													sizeInGB, borrowFromRG0,
													new Vector(), onlyFastArrays)
											.toArray(new NIRank[0]);
								} catch (Exception e) {
									// Rollback
									rollbackArray(ni_cfgsrv, niArrayIDs, methodCache);
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									return createInternalExceptionValue(e,
											"NILogicalConfigurationService.getFutureRanksForExtentPool threw an exception",
											nic);
								}

								if (fcurRank != null)
									TransactionThread.log
											.debugInternalCall("ranks.size() = "
													+ fcurRank.length);

								if (null == fcurRank || fcurRank.length == 0) {
									TransactionThread.log
											.debugMessage(
													"VolumeSpace creation failed using Primordial Storage Pool. "
															+ "No ranks available.",
													null);

									// Rollback
									rollbackArray(ni_cfgsrv, niArrayIDs, methodCache);
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									populateSupportedSizeVS(
											ctx,
											ni_cfgadv,
											raidTypeStr,
											volTypeStr, 
											sizeInGB, 
											null); // connection

									return createReturnValue(4097L, nic);
								}

								// Create ranks
								for (loopCount = 0; loopCount < fcurRank.length; loopCount++) {

									try {
										Utils.showNIMethodParams(
												"NILogicalConfigurationService",
												"createRank",
												fcurRank[loopCount]);
										niCfgRes[0] = ni_cfgsrv
												.createRank(fcurRank[loopCount]);
										Utils.logNIResultValue(
												"NILogicalConfigurationService",
												"createRank", niCfgRes[0]);
									} catch (Exception e) {
										createInternalExceptionValue(
												e,
												"NILogicalConfigurationService.createRank threw an exception",
												null);
										break;
									}

									if (niCfgRes[0] == null
											|| !niCfgRes[0].isSuccessful()) {
										break;
									} else {
										methodCache
												.put("IBMTSESS_StorageExtent",
														(NIRankID) niCfgRes[0]
																.getResourceID(),
														1);
										fcurVector.add((NIRankID) niCfgRes[0]
												.getResourceID());
									}
								}

								// A break leaves loopCount below the length, which is how a
								// partial rank creation is detected here.
								if (loopCount < fcurRank.length) {
									TransactionThread.log
											.debugMessage(
													"Not all required ranks were created. "
															+ "Created ranks will not be deleted. "
															+ "Trying to rollback...",
													null);

									// Rollback
									rollbackArray(ni_cfgsrv, niArrayIDs, methodCache);
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									methodCache.flush();
									return createReturnValue(
											LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE,
											"VolumeSpace creation failed using Primordial Storage Pool. "
													+ "Rank creation problem.",
											nic);
								}

								// Ensure ranks have an "F"
								// (formatted) state
								boolean error = true;
								int count = 0;

								NIRankID rank[] = (NIRankID[]) fcurVector
										.toArray(new NIRankID[0]);
								// Polls for at most 61 rounds with a 5 s sleep after each round
								// that finds a rank not in state 2, so the wait is about five
								// minutes at most. The loop must start with error set to true to
								// make the first query.
								while (error && count++ <= 60) {

									QueryResult ranksRes = getRanks(ni_cfgsrv,
											rank, null, "");
									if (!ranksRes.isSuccessful()) {

										rollbackExtentPool(ni_cfgsrv, niIds,
												methodCache);

										methodCache.flush();
										return ranksRes.getError();
									}

									NIRank[] ranks = (NIRank[]) ranksRes.getResourceList()
											.toArray(new NIRank[0]);
									// Each round assumes success until some rank is seen in a
									// state other than 2.
									error = false;

									for (int i = 0; i < ranks.length; i++) {
										int state = ranks[i]
												.getConfigurationState();
										// 2: formatted, 6: unavailable
										if (state != 2) {
											TransactionThread
													.log
													.debugMessage(
															"Invalid state found for StorageExtent at try "
																	+ count,
															null);

											// State 6 ends the wait at once, because the rank is
											// not expected to reach the formatted state.
											if (state == 6) {

												// Rollback
												rollbackExtentPool(ni_cfgsrv,
														niIds, methodCache);
												methodCache.flush();
												return createReturnValue(
														LOGICAL_OP_CANNOT_ASSIGN_RANKS,
														"Created StorageExtents are in a wrong configuration state.",
														nic);
											}

											error = true;

											// The break after the sleep re-queries every rank, so
											// one slow rank costs a single 5 s wait per round, not
											// one per rank.
											Thread.sleep(5000);

											break;
										}
									}

								}
								if (error) {
									// Rollback
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									methodCache.flush();
									return createReturnValue(
											LOGICAL_OP_CANNOT_ASSIGN_RANKS,
											"Created StorageExtents are in a wrong configuration state.",
											nic);
								}

								// Assign ranks to the pool
								niCfgAssignRes = null;

								Vector rankAssignedVec = new Vector();
								NIRankID[] niArrRankID = (NIRankID[]) fcurVector
										.toArray(new NIRankID[0]);
								try {
									Utils.showNIMethodParams(
											"NILogicalConfigurationService",
											"assignRanks", new Object[] {
													extp, niArrRankID });
									niCfgAssignRes = ni_cfgsrv.assignRanks(
											extp, niArrRankID);
									Utils.logNIResultValue(
											"NILogicalConfigurationService",
											"assignRanks", niCfgAssignRes);
								} catch (Exception e) {
									// Rollback
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									methodCache.flush();
									return createInternalExceptionValue(e,
											"NILogicalConfigurationService.assignRanks threw an exception",
											nic);
								}

								if (niCfgAssignRes == null) {
									// Rollback
									rollbackExtentPool(ni_cfgsrv, niIds,
											methodCache);
									methodCache.flush();
									return createNULLErrorValue(5,
											"Assign ranks returned NULL from Internal Service",
											nic);
								}

								// The results are matched to niArrRankID by index, so assignRanks
								// must return them in input order.
								for (int loop = 0; loop < niCfgAssignRes.length; loop++) {
									if (null != niCfgAssignRes[loop]
											&& niCfgAssignRes[loop].isSuccessful()) {
										rankAssignedVec.add(niArrRankID[loop]);
									}
								}

								// The pool is rolled back only when the assigned ranks could be
								// released first, so a pool still holding ranks is left in place.
								if (rankAssignedVec.size() != niCfgAssignRes.length) {
									// Rollback
									if (rollbackStorageExtentAssignment(
											ni_cfgsrv, rankAssignedVec))
										rollbackExtentPool(ni_cfgsrv, niIds,
												methodCache);

									methodCache.flush();
									return createReturnValue(
											LOGICAL_OP_CANNOT_ASSIGN_RANKS,
											null, nic);
								}

								// Get the size
								try {
									// The available gigabytes are converted to bytes with 2^30
									// (1.073741824E9), so 10 GB gives 10737418240 bytes. The cast
									// to long truncates any fraction of a byte.
									size_bytes = (long) (size_bytes + getAvailableStorageGB(
											ni_cfgadv, extp) * 1.073741824E09);
								} catch (Exception e) {
									// Rollback
									if (rollbackStorageExtentAssignment(
											ni_cfgsrv, rankAssignedVec))
										rollbackExtentPool(ni_cfgsrv, niIds,
												methodCache);

									methodCache.flush();
									return createInternalExceptionValue(
											e,
											"Exception in getting Size for newly created ExtentPool.",
											nic);
								}

								methodCache.flush();

							} catch (Exception e) {
								TransactionThread.log
										.debug("Exception generated in call of CreateOrModifyStoragePool for NNN ess");
								return createInternalExceptionValue(
										e,
										"Exception generated in call of CreateOrModifyStoragePool for NNN ess.",
										nic);
							}

						}
					}
				} else
					return createReturnValue(INVALID_SIZE, "Size below or equal to 0", null);
			} else
				return createReturnValue(INVALID_SIZE, "Null Size", null);
		}
		else {
		// Create an empty Segment Pool
		nic = NIConnectionManager.getInstance().getConnection(config.apiIpAddress);
		if (nic == null)
			return createNULLErrorValue(1, "null connection", nic);
		else if (nic.checkNiConnection() == false)
			return createConnectionFailValue(null, nic);
		
		NILogicalConfigurationService ni_cfgsrv = (NILogicalConfigurationService) nic.getNIService(NIConnection.NI_LOGICAL_CONFIGURATION_SERVICE);
		if (ni_cfgsrv == null)
			return createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService", nic);

		NIConfigurationAdvisor ni_cfgadv = (NIConfigurationAdvisor) nic.getNIAdvisor(NIConnection.NI_CONFIGURATION_ADVISOR);
		if (ni_cfgadv == null)
			return createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", nic);

		MethodCacheBuffer methodCache = new MethodCacheBuffer(
				(NIESSID) config.apiRelatedObj, ni_cfgsrv, null, null, ni_cfgadv);

		// use InExtents as ranks
		NIRankID[] rankID = new NIRankID[inExtents.size()];

		int loop = 0;

		try {
			HashSet rankType = new HashSet();
			int rankFetchError = 0;
			for (int i = 0; i < inExtents.size(); i++) {
				TransactionThread.log.debugMessage("Try to create rank from InExtents["+ i + "]",null);

				String rank = (String) inExtents.elementAt(i);
				if (rank == null) {
					TransactionThread.log.debugMessage("Rank from InExtents["+ i + "] is null.",null);
					// The run is rejected only when every entry is null; some null entries among
					// valid ones are allowed.
					rankFetchError++;
				} else {
					CIMObjectPath cop = null;
					Vector ids = new Vector();

					cop = getCOP(rank);

					try {
						ids.add(gp.getFastProperty(ctx.transactionID, cop,
								"IBMTSESS_StorageExtent", "DeviceID")
								.toString());

						// The StorageType for each extent comes from the cache by DeviceID. get(0)
						// assumes the lookup finds at least one value.
						storageType = (String) NCache.lookupCacheProperty(
								"IBMTSESS_StorageExtent", config.id, "StorageType",
								"DeviceID", ids).get(0);
						rankType.add(storageType);
					} catch (CIMException ce) {
						TransactionThread.log.exception(ce);
						return createReturnValue(INVALID_INEXTENTS,
								"Exception due to Invalid InExtents", nic);
					}
					// The DeviceID must be a decimal rank number. A NumberFormatException is
					// caught by the outer catch and reported as invalid InExtents.
					rankID[i] = new NIRankID((NIESSID) config.apiRelatedObj,Integer.parseInt((String) ids.elementAt(0)));
				}
			}
			if (inExtents.size() == rankFetchError) {
				return createReturnValue(INVALID_INEXTENTS,"InExtents are null.", nic);
			} else {
				// All given extents must share one StorageType, and that type becomes the default
				// VolumeType below.
				if (rankType.size() > 1) {
					return createReturnValue(INVALID_INEXTENTS,"InExtents do not have the same StorageType", nic);
				}
			}

		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_INEXTENTS,"Exception caused by InExtents", nic);
		}


		// Create Pool now
		NIExtentPool pool;

		extentType = NIExtentTypeFB.Option;

		if (volTypeStr == null)
			volTypeStr = storageType;

		// The VolumeType must equal the extents' StorageType and be either FB or CKD. Any other
		// type is rejected even when both sides match.
		if (!volTypeStr.equals(storageType)
				|| !(volTypeStr.equals("FB") || volTypeStr.equals("CKD"))) {
			return createReturnValue(INVALID_VOLTYPE,"VolumeType does not match the StorageType of the StorageExtents",nic);
		}


		if (volTypeStr.equals("CKD"))
			extentType = NIExtentTypeCKD.Option;

		try {
			// In this path, the rank group is computed here instead of being chosen by the
			// advisor.
			int rank_group_number = calculateNextRankGroupNumber(ctx);
			pool = NIResourceFactory.newExtentPool((NIESSID) config.apiRelatedObj,
					rank_group_number /* rgID */, extentType /* eType */, elementName /* elementName */);
			Utils.showNIMethodParams("NILogicalConfigurationService",
					"createExtentPool", pool);
			niCfgCrRes[loop] = ni_cfgsrv.createExtentPool(pool);
			Utils.logNIResultValue(
					"NILogicalConfigurationService",
					"createExtentPool", niCfgCrRes[loop]);
			if (niCfgCrRes[loop] == null) {
				return createNULLErrorValue(4,
						"Could not create Segment Pool.",
						nic);
			} else if (niCfgCrRes[loop].isSuccessful() == false) {
				return createNIReturnValue(
						niCfgCrRes[loop].getCode(),
						"Internal error in creating Storage Pool",
						nic);
			} else {
				// loop is both the result index and the count of pools created. After the
				// increment it is 1, so the cache entry reads slot loop - 1, which is slot 0.
				loop++;
				// Put the created ExtendPool resource to cache
				methodCache.put("IBMTSESS_VolumeSpace",
						niCfgCrRes[loop - 1]
								.getResourceID(), 1);
			}

		} catch (Exception e) {
			return createInternalExceptionValue(
					e,
					"Exception in call of CreateOrModifyStoragePool for NNN ess.",
					nic);
		}

		//Get extent pool object for future use
		NIExtentPoolID[] niIds = new NIExtentPoolID[] {(NIExtentPoolID)niCfgCrRes[0].getResourceID()};
		QueryResult qrEp = getExtentPools(ni_cfgsrv, niIds, nic, "");
		if (!qrEp.isSuccessful()) {
			return qrEp.getError();
		}
		else
			extp = (NIExtentPool) qrEp.getResourceList().get(0);

		niCfgAssignRes = null;

		try {
			Utils.showNIMethodParams("NILogicalConfigurationService",
					"assignRanks", new Object[] { extp, rankID });
			niCfgAssignRes = ni_cfgsrv.assignRanks(extp, rankID);
			Utils.logNIResultValue("NILogicalConfigurationService",
					"assignRanks", niCfgAssignRes);
		} catch (Exception e) {
			// Rollback
			rollbackExtentPool(ni_cfgsrv, niIds, methodCache);
			return createInternalExceptionValue(e,
					"NILogicalConfigurationService.assignRanks threw an exception",
					nic);
		}

		Vector rankAssignedVec = new Vector();

		if (niCfgAssignRes == null) {
			// Rollback
			rollbackExtentPool(ni_cfgsrv, niIds, methodCache);
			return createNULLErrorValue(5,
					"Assign ranks returned NULL from Internal Service.",
					nic);
		}

		String errorStr = "Cannot assign Rank to Storage Pool ";

		// A failed or null result per rank is logged through the error-value helpers, but their
		// return values are discarded. The size check below is what ends the call.
		for (loop = 0; loop < niCfgAssignRes.length; loop++) {
			if (null == niCfgAssignRes[loop]) {
				createNULLErrorValue(5, "Assign Ranks failed for "
						+ rankID[loop], null);
			} else if (!niCfgAssignRes[loop].isSuccessful()) {
				createNIReturnValue( niCfgAssignRes[loop].getCode(), errorStr + rankID[loop], null);
			} else {
				// This path collects the resource ID from the result, while the InPools path
				// collects the rank ID it sent in.
				rankAssignedVec.add(niCfgAssignRes[loop].getResourceID());
			}
		}

		if (rankAssignedVec.size() != niCfgAssignRes.length) {
			// Rollback
			if (rollbackStorageExtentAssignment(ni_cfgsrv, rankAssignedVec)) {
				rollbackExtentPool(ni_cfgsrv, niIds, methodCache);
			}
			methodCache.flush();
			return createReturnValue(LOGICAL_OP_CANNOT_ASSIGN_RANKS,
					"cannot assign ranks", nic);
		}

		// Get the size
		try {
			size_bytes = (long) (size_bytes + getAvailableStorageGB(ni_cfgadv,
					extp) * 1.073741824E09);
		} catch (Exception e) {
			// Rollback
			if (rollbackStorageExtentAssignment(ni_cfgsrv, rankAssignedVec)) {
				rollbackExtentPool(ni_cfgsrv, niIds, methodCache);
			}
			methodCache.flush();
			return createInternalExceptionValue(e,
					"Exception in getting Size for newly created ExtentPool.",
					nic);
		}

		methodCache.flush();
		}//if (inpools != null) else
		// Set output parameters
		UnsignedInt64 sizeInBytes = new UnsignedInt64(String.valueOf(size_bytes));
		CIMProperty sizeProp = new CIMProperty("Size", new CIMValue(sizeInBytes));
		ctx.out.addElement(sizeProp);
		
		CIMObjectPath cop = new CIMObjectPath("IBMTSESS_VolumeSpace");
		CIMInstance cim = null;
		CIMProperty cimp = null;
		
		//Populate CIMProperty of IBMTSESS_VolumeSpace
		try {

			// The InstanceID key is formed as config.id + "-vs" + the extent pool number.
			cim = ch.getClass(cop, false).newInstance();
			cim.setProperty("InstanceID", new CIMValue(config.id + "-vs" + ((NIExtentPoolID)extp.getID()).getExtentPoolNumber()));
			cop.setKeys(cim.getKeyValuePairs());

			cimp = new CIMProperty("Pool", new CIMValue(cop));
			ctx.out.addElement(cimp);

		} catch (Exception ce) {
			TransactionThread.log.exception(ce);
			return createReturnValue(
					EXCEPTION_DURING_CREATING_OUTPUT,
					"Exception when populating CIMProperty of IBMTSESS_VolumeSpace",
					nic);
		}
		
		
		// This reads out[0] as Size and out[1] as Pool, so the two addElement calls must keep that
		// order. ctx.out is assumed to be empty on entry.
		TransactionThread.log.debugExit("Output Parameter Job Size TheElement",null, ((CIMProperty)ctx.out.get(0)).getValue(),((CIMProperty)ctx.out.get(1)).getValue());
		TransactionThread.log.debugMessage("Creating VolumeSpace... complete.",null);

		return createReturnValue(0L, nic);
	}

}
