package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants {

	/**
	 * Deletes each array in order and keeps going after a failure, so one bad delete does not stop
	 * the rest; returns false if any delete failed or an exception was thrown.
	 */
	private boolean rollbackArray(NILogicalConfigurationService logicalService, Vector recoverArrayID, MethodCacheBuffer buf) {
		boolean success = true;

		TransactionThread.log.debugMessage("Starting rollback on Arrays", null);
		try {
			if (recoverArrayID != null) {
				NIConfigResult ret;
				for (int i = 0; i < recoverArrayID.size(); i++) {
					Utils.showNIMethodParams(
						"NILogicalConfigurationService",
						"deleteArray",
						recoverArrayID.get(i));
					ret = logicalService.deleteArray((NIArrayID) recoverArrayID.get(i));
					Utils.logNIResultValue("NILogicalConfigurationService", "createExtentPool", ret);
					if (ret == null || !ret.isSuccessful())
						success = false;
					else
						buf.remove("IBMTSESS_PhysicalPackage", ret.getResourceID(), 1);
				}
			}
		}
		catch (Exception e) {
			createInternalExceptionValue(e, "Could not delete Arrays due to exception", null);
			return false;
		}
		TransactionThread.log.debugMessage("Rollback operation on Arrays " + (success ? "" : "not") + " successful.", null);
		return success;
	}

	/**
	 * Deletes the given extent pools in one call but judges success from the first result only.
	 */
	private boolean rollbackExtentPool(NILogicalConfigurationService logicalService, NIExtentPoolID[] recoverExtentPoolID, MethodCacheBuffer buf) {
		boolean success = true;

		TransactionThread.log.debugMessage("Starting rollback on Storage Pool", null);
		try {
			NIConfigResult results[];

			Utils.showNIMethodParams(
				"NILogicalConfigurationService",
				"deleteExtentPool",
				recoverExtentPoolID);
			results = logicalService.deleteExtentPool(recoverExtentPoolID);
			Utils.logNIResultValue("NILogicalConfigurationService", "deleteExtentPool", results);
			// A null or empty result array, or a null or unsuccessful first entry, is treated as
			// failure, and then the cache is left untouched.
			if (results == null || results.length == 0 || results[0] == null || !results[0].isSuccessful()) {
				success = false;
			}
			else
				buf.remove("IBMTSESS_VolumeSpace", results[0].getResourceID(), 1);
		}
		catch (Exception e) {
			createInternalExceptionValue(e, "Could not delete empty Segment Pool due to exception", null);
			return false;
		}
		TransactionThread.log.debugMessage("Rollback operation on Storage Pool " + (success ? "" : "not") + " successful.", null);
		return success;
	}

	private boolean rollbackStorageExtentAssignment(NILogicalConfigurationService logicalService, Vector unassignRanks) {
		boolean success = true;
		
		if (unassignRanks == null || unassignRanks.size() == 0)
			return true;
		
		TransactionThread.log.debugMessage("Starting rollback on assign StorageExtents...", null);
		try {
			NIConfigResult result;
			
			// reserve ranks, retrying up to 60 times each
			for (int i = 0; i < unassignRanks.size(); i++) {
				int retry = 0;
				result = null;

				while (retry++ < 60 && (null == result || !result.isSuccessful())) {
					Utils.showNIMethodParams("NILogicalConfigurationService", "reserveRank", unassignRanks.get(i));
					result = logicalService.reserveRank((NIRankID)unassignRanks.get(i));
					Utils.logNIResultValue("NILogicalConfigurationService", "reserveRank", result);
				}

				// some error in reserving
				if (retry > 60) {
					success = false;
					for (int j = 0; j < i; j++) {
						Utils.showNIMethodParams("NILogicalConfigurationService", "releaseRank", unassignRanks.get(j));
						result = logicalService.releaseRank((NIRankID)unassignRanks.get(j));
						Utils.logNIResultValue("NILogicalConfigurationService", "releaseRank", result);
					}
				}
			}

			// Ranks are unassigned only when every rank was reserved, so a partial reservation
			// never leads to a partial unassign.
			if (success) {
				// reserve ranks successfully
				// unassign ranks
				NIRankID[] iUnAssignRankIDs = (NIRankID[]) unassignRanks.toArray(new NIRankID[0]);
				NIConfigResult[] rsOfRelease = null;

				Utils.showNIMethodParams("NILogicalConfigurationService", "unassignRanks", iUnAssignRankIDs);
				rsOfRelease = logicalService.unassignRanks(iUnAssignRankIDs);
				Utils.logNIResultValue("NILogicalConfigurationService", "releaseRank", rsOfRelease);
				// A null or empty result array counts as failure, as does any null or unsuccessful
				// entry.
				if (rsOfRelease == null || rsOfRelease.length == 0)
					success = false;
				else
					for (int i2 = 0; i2 < rsOfRelease.length; i2++) {
						if (null == rsOfRelease[i2] || !rsOfRelease[i2].isSuccessful())
							success = false;
					}
			}
		}
		catch (Exception e) {
			createInternalExceptionValue(e, "Could not unassign StorageExtents due to exception", null);
			return false;
		}
		TransactionThread.log.debugMessage("Rollback operation on assign StorageExtents " + (success ? "" : "not") + " successful.", null);
		return success;
	}

	/**
	 * Renames the pool when needed and assigns InExtents ranks to it; returns an error value on
	 * the first hard failure, otherwise 0 with Size and Pool added to ctx.out.
	 */
	private CIMValue modifyStoragePoolNNN(ProviderContext ctx, String elementName, String goalsLogicalID, String goalsGoalScope, String reservedSpace, CIMObjectPath pool, Vector inExtents) {
		TransactionThread.log.debugMessage("Modifying VolumeSpace...", null);

		QueryResult extentPools;
		MethodCacheBuffer buf = null;
		long baseSize = 0;
		long sizeBytes = 0;

		ctx.source.getCIMOMHandle();
		GenericProvider ecimom = ctx.source;
		DeviceConfiguration essConf = ctx.config;

		// setup connection
		NIConnection my_conn = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
		if (my_conn == null) {
			return (createNULLErrorValue(1, "null connection", my_conn));
		}
		if (my_conn.checkNiConnection() == false) {
			return (createConnectionFailValue(null, my_conn));
		}
		NILogicalConfigurationService logicalService = (NILogicalConfigurationService) my_conn.getNIService((byte) 8);
		if (logicalService == null) {
			return (createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService", my_conn));
		}
		NIConfigurationAdvisor ConfAdv = (NIConfigurationAdvisor) my_conn.getNIAdvisor((byte) 0);
		if (ConfAdv == null) {
			return (createNULLErrorValue(2, "Cannot retrieve NIConfigurationAdvisor", my_conn));
		}

		// buffer for cache updates of the changed instances
		buf = new MethodCacheBuffer((NIESSID) essConf.apiRelatedObj, logicalService, null, null, ConfAdv);

		if (pool != null) {
			Vector cpks = pool.getKeys();
			CIMProperty cpk;
			String curClass = null;

			String instanceID = null;
			String setElementName = null;

			for (int j = 0; j < cpks.size(); j++) {
				cpk = (CIMProperty) cpks.get(j);
				if (cpk.getName().equals("InstanceID")) {
					instanceID = (String) cpk.getValue().getValue();
				}
				if (cpk.getName().equals("ElementName")) {
					setElementName = (String) cpk.getValue().getValue();
				}
			}

			curClass = pool.getObjectName();
			if (!curClass.equalsIgnoreCase("IBMTSESS_VolumeSpace") || null == instanceID) {
				return createReturnValue(INVALID_POOL, "Pool is not IBMTSESS_VolumeSpace", my_conn);
			}
			int volumeSpaceID = -1;
			try {
				// The pool id is the digits after the last "-vs" in InstanceID; e.g. "x-vs12"
				// gives 12. A missing marker or a non-numeric tail lands in the catch.
				volumeSpaceID = Integer.parseInt(instanceID.substring(instanceID.lastIndexOf("-vs") + 3));
			}
			catch (Exception e) {
				return createReturnValue(INVALID_POOL, "Exception caught cause cannot get VS id", my_conn);
			}


			NIExtentPoolID vspoolIDs[] = new NIExtentPoolID[1];
			vspoolIDs[0] = new NIExtentPoolID((NIESSID) ctx.config.apiRelatedObj, volumeSpaceID);
			extentPools = getExtentPools(logicalService, vspoolIDs, my_conn, "");
			if (!extentPools.isSuccessful()) {
				return extentPools.getError();
			}

			NIExtentPool mxps = (NIExtentPool) (extentPools.getResourceList().get(0));

			boolean neededCommit = false;
			NIConfigResult[] results2 = null;

			// A commit is needed when no name is given and the pool has none, or when the given
			// name differs from the pool's name ignoring case.
			if (elementName == null || elementName.length() == 0) {
				if (setElementName == null || setElementName.length() == 0) {
					// must set to something
					TransactionThread.log.debugMessage("ElementName not set in CreateOrModifyStoragePool. Forced to \"\".", null);
					// The pool must carry some name, so an empty one is replaced by "NOT SET".
					elementName = "NOT SET";
					neededCommit = true;
				}
			}
			else
				if (!elementName.equalsIgnoreCase(setElementName)) {
					// need to update
					neededCommit = true;
				}

			if (neededCommit) {
				try {
					mxps.setUserName(elementName);
					Utils.showNIMethodParams(
						"NILogicalConfigurationService",
						"modifyExtentPool",
						new NIExtentPool[] { mxps });
					results2 = logicalService.modifyExtentPool(new NIExtentPool[] { mxps });
					Utils.logNIResultValue("NILogicalConfigurationService", "modifyExtentPool", results2);
				}
				catch (Exception e) {
					return createInternalExceptionValue(
						e,
						"Exception in call of modifyExtentPool.",
						my_conn);
				}

				if (null == results2) {
					return createNULLErrorValue(
						5,
						"Could not correctly modify Segment Pool on "
							+ ctx.config.apiIpAddress
							+ ".",
						my_conn);
				}
				// Only the first result is checked, matching the single pool passed in.
				if (!results2[0].isSuccessful()) {					
					return createNIReturnValue(
						results2[0].getCode(),
						"Internal error in modifying Storage Pool.",
						my_conn);
				}

				buf.put("IBMTSESS_VolumeSpace", results2[0].getResourceID(), 1);
			}
			
			if (inExtents != null && inExtents.size() != 0) {
				NIRankID[] newRankIDs = new NIRankID[inExtents.size()];

				// setup rank array
				for (int r = 0; r < inExtents.size(); r++) {
					CIMObjectPath nextInExtent;
					TransactionThread.log.debugMessage("Trying to create NIRank object from InExtents[" + r + "]", null);
					// Each InExtents entry is an object path string; its DeviceID property is
					// parsed as the rank number.
					String inExStr = (String) inExtents.elementAt(r);
					nextInExtent = getCOP(inExStr);

					try {	
						String DeviceID = ecimom.getFastProperty(
							ctx.transactionID,
							nextInExtent,
							"IBMTSESS_StorageExtent",
							"DeviceID").toString();

						newRankIDs[r] =
							new NIRankID(
								(NIESSID) ctx.config.apiRelatedObj,
								(Integer.parseInt(DeviceID)));


					}
					catch (CIMException e1) {
						TransactionThread.log.exception(e1);
						buf.flush();
						return createReturnValue(INVALID_INEXTENTS, "Exception caught due to InExtents", my_conn);
					}
				}
				
				// now assign the new ranks
				NIConfigResult[] results;
				try {
					Utils.showNIMethodParams(
						"NILogicalConfigurationService",
						"assignRanks",
						new Object[]{mxps, newRankIDs});
					results = logicalService.assignRanks(mxps, newRankIDs);
					Utils.logNIResultValue("NILogicalConfigurationService", "assignRanks", results);
				}
				catch (Exception e) {
					buf.flush();
					return (
						createInternalExceptionValue(
							e,
							"Failed to execute assignRanks method.",
							my_conn));
				}
				// Failures here build error values but do not return them, so the method goes on
				// to report size and success.
				if (results == null) {
					createNULLErrorValue(5, " Assign ranks failed.", null);
				} 
				else {
					int needsCleanup = 0;
					for (int r = 0; r < results.length; r++) {
						if (!results[r].isSuccessful()) {
							needsCleanup++;
							createNIReturnValue(results[r].getCode(), "Cannot assign Rank to Storage Pool.",null);
						}
						else {
							// Only ranks that were assigned successfully are put into the cache
							// buffer.
							buf.put("IBMTSESS_StorageExtent", results[r].getResourceID(), 1);
						}
					}
					
					if (needsCleanup == newRankIDs.length) {
						createReturnValue(LOGICAL_OP_CANNOT_ASSIGN_RANKS, "Assignment of ranks failed", null);
					}
				}
			}

			try {
				// Available storage in GB is converted to bytes; e.g. 2.5 GB gives 2.5 *
				// 1073741824 = 2684354560.
				sizeBytes = (long) ( 
									baseSize 
						          + (getAvailableStorageGB(ConfAdv, mxps) * (1024.0 * 1024 * 1024))
				                 );
			}
			catch (Exception e) {
				buf.flush();
				return createInternalExceptionValue(e, "Exception in getting size on modified Volume Space from Internal Service", my_conn);
			}
			
			buf.flush();

			// setup new space
			ctx.out.addElement(
				new CIMProperty(
					"Size",
					new CIMValue(new UnsignedInt64(String.valueOf(sizeBytes)),
						EssProviderConstants.DT_UINT64)));
			ctx.out.addElement(
				new CIMProperty(
					"Pool",
					new CIMValue(pool, EssProviderConstants.DT_REFERENCE)));

		}
		else { // pool is null
			return createReturnValue(INVALID_INPOOL, "Pool is null", my_conn);
		}

		TransactionThread.log.debugMessage("Modifying VolumeSpace... complete.", null);
		return createReturnValue(0L, my_conn);
	}

	/**
	 * Returns 1 when more StorageExtents in the cache have RankGroup "0" than "1", otherwise 0,
	 * which also covers a tie.
	 */
	private int calculateNextRankGroupNumber(ProviderContext ctx) throws CIMException {
		int i = 0;

		Vector get = new Vector();
		CIMProperty vsProp = new CIMProperty("RankGroup", new CIMValue("0"));
		get.add(vsProp);

		Vector list = NCache.lookupCache("IBMTSESS_StorageExtent", ctx.config.id, get);
		i = list.size();

		// The same property object is reused, so changing its value changes the lookup filter.
		vsProp.setValue(new CIMValue("1"));

		Vector list2 = NCache.lookupCache("IBMTSESS_StorageExtent", ctx.config.id, get);

		if (i > list2.size()) {
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * Returns the disk group keys ordered by count, lowest first; entries with a negative count
	 * are left out.
	 */
	private Vector sortAvailDiskGrpCtInfo(ProviderContext ctx, DeviceConfiguration essConf) {

		Vector sortedDiskGp = new Vector();
		Vector sortedCt = new Vector();

		Hashtable diskCt = ((EssProvider) ctx.source).getDiskCtInfo(essConf);

		for (Enumeration e = diskCt.keys(); e.hasMoreElements();) {
			String str = (String) e.nextElement();
			long ct = ((Long) diskCt.get(str)).longValue();
			if (ct >= 0) {
				sortedDiskGp.addElement(str);
				sortedCt.addElement(new Long(ct));
			}
		}
		int nSize = sortedCt.size();
		// selection sort by count, ascending, keeping disk groups in step
		for (int i = 0; i < nSize - 1; i++) {
			int nMin = i;
			long min = ((Long) sortedCt.get(nMin)).longValue();
			for (int j = i + 1; j < nSize; j++) {
				if (((Long)sortedCt.get(j)).longValue() < min) {
					nMin = j;
					min = ((Long) sortedCt.get(nMin)).longValue();
				}
			}

			Long min1 = (Long) sortedCt.get(nMin);
			sortedCt.setElementAt((Long) sortedCt.get(i), nMin);
			sortedCt.setElementAt(min1, i);

			String min2 = (String) sortedDiskGp.get(nMin);
			sortedDiskGp.setElementAt((String) sortedDiskGp.get(i), nMin);
			sortedDiskGp.setElementAt(min2, i);
		}

		return sortedDiskGp;
	}

	/**
	 * Keys are read as colon-separated text where the second field is the allocable capacity;
	 * groups with at least minCap are kept. A key with fewer than two fields throws
	 * NoSuchElementException, and a non-numeric field throws NumberFormatException.
	 */
	private Vector getAvailDiskGrp(Vector dgct, long minCap) {
		Vector availDiskGrp = new Vector();
		for (int i = 0; i < dgct.size(); i++) {
			String mystr = (String) dgct.get(i);
			StringTokenizer stk = new StringTokenizer(mystr, ":");
			stk.nextToken();
			long allocable =
				Long.valueOf(stk.nextToken()).longValue();
			if (allocable >= minCap) {
				availDiskGrp.addElement(mystr);
			}
		}
		return availDiskGrp;
	}

	private void invokeVolumeSpace(
		DeviceConfiguration essConf,
		String purpose,
		String eCount,
		String dgid,
		String protectionType,
		String voltype,
		String rankGroup,
		Vector reply,
		Vector error,
		GenericProvider m)
		throws Exception
		{
		// Two extra slots are kept for "-b" and the address when ipAddressA is set. The == "" test
		// compares references, so an empty string built at run time counts as set.
		String[] params = new String[4 + (essConf.ipAddressA == null || essConf.ipAddressA == "" ? 0 : 2)];

		if (purpose.equalsIgnoreCase("createVolumeSpace")) {
			// 	build up the argument list
			if (essConf.ipAddressA == null || essConf.ipAddressA == "") {
			}
			else {
				params[0] = "-b";
				params[1] = essConf.ipAddressA;
			}

			params[0 + (essConf.ipAddressA == null || essConf.ipAddressA == "" ? 0 : 2)] = "create";
			params[1 + (essConf.ipAddressA == null || essConf.ipAddressA == "" ? 0 : 2)] = "volumespace";
			params[2 + (essConf.ipAddressA == null || essConf.ipAddressA == "" ? 0 : 2)] = "-d";

			String str_protectionType = "";
			String str_rankGroup = "";

			if (protectionType != null)
				str_protectionType = " redundancy=" + (protectionType.toLowerCase());
			if (rankGroup != null)
				str_rankGroup = " lss=" + ((rankGroup.length() < 2 ? "0" + rankGroup : rankGroup));

			// The rank group is padded to two characters; e.g. "1" becomes "lss=01".
			params[3 + (essConf.ipAddressA == null || essConf.ipAddressA == "" ? 0 : 2)] = "ess=" + essConf.id + " dg=" + dgid + " voltype=" + voltype + str_protectionType + str_rankGroup;

			params = EssCLICmdHandler.buildCLICommand(essConf, params);
		}

		boolean again = true;
		int count = 0;
		// The command is rerun while the last reply line reports "Operation Failed.", up to
		// MAX_RETRY retries with RETRY_SLEEP between them; an empty reply ends the loop.
		while (again) {
			Process p = Runtime.getRuntime().exec(params);

			EssCLICmdHandler.getResultFromProcess(p, reply, error);

			// we now have to check how the volume space creation went
			if (reply.size() > 0) {
				if (((String) reply.get(reply.size() - 1)).indexOf("Operation Failed.") != -1) {						
					// error
					again = true;
					count++;
					if (count > EssCLICmdHandler.MAX_RETRY) {
						String mess = "Error communicating with ESS Specialist for CLI at " + essConf.ipAddress;
						EssCLICmdHandler.sendProcessIndication(m, mess);
						createReturnValue(ESSCLI_CREATE_VOLUMESPACE_FAILED, " Retry attempts exceeded", null);
						again = false;
					}
					else {
						createReturnValue(ESSCLI_CREATE_VOLUMESPACE_FAILED, " Trying again...", null);
						Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
					}
					// The reply is cleared so the next run's last line is not taken from the
					// previous output.
					reply.clear(); // clear to get new results
				}
				else {
					again = false;
				}
			}
			else {
				again = false;
			}
		}
	}

	/**
	 * Wraps the single pool in a list and delegates to DeleteStoragePools.
	 */
	public CIMValue DeleteStoragePool(ProviderContext ctx, CIMObjectPath StoragePool) throws CIMException {
		CIMValue localVar = null;
		Vector sPools = new Vector();

		sPools.addElement(StoragePool.toString());

		localVar = DeleteStoragePools(ctx, sPools);

		// convert the INVALID_INPOOLS return code to INVALID_INPOOL
		if (((UnsignedInt32) localVar.getValue()).longValue() == EssProviderConstants.INVALID_INPOOLS.retCode) {
			localVar = createReturnValue(EssProviderConstants.INVALID_INPOOL, "DeleteStoragePool returned InvalidInPool", null);
		}

		// clear and return
		ctx.out.clear();

		return localVar;
	}
}
