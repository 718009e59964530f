/*
 * Answers two CIM method calls on a primordial storage pool. GetSupportedSizes reads the esscli
 * volume-space listing, or reuses its cached copy, and collects the disk groups that volume spaces
 * are already based on. It then reports the sizes of the remaining disk groups.
 * GetSupportedSizeRange serves only ESS NNN models: it checks an optional RAID storage-setting
 * goal and opens an NI connection. It then asks that connection's configuration advisor for the
 * minimum, maximum and divisor volume sizes. Both methods return a status CIMValue and put their
 * output properties into ctx.out before returning 0.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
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
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PrimordialStoragePool extends MethodLoadCommon implements
		EssProviderConstants {

	/**
	 * Cache key, paired with the configuration's IP address, under which the volume-space listing
	 * is looked up and stored; it spells out the columns that the -fmt argument requests.
	 */
	public static final String volumeSpaceFmt = 
        "volumespace" + "-" +
        "fmt" +
        "vs" + "," +
        "raid"  + "," + 
        "cap" + "," +
        "free" + "," +
        "fmt" + "," +
        "on" + "," +
        "vols" + "," +
        "lss" + "," +
        "status" + "," +
        "ssid";

	/**
	 * Reports, as the UINT64 array Sizes, the size of each disk group that no volume space is
	 * based on. Returns 1 for ESS NNN models, INVALID_ELEMENTTYPE unless elementType is 2,
	 * ESSCLI_LIST_VOLUMESPACE_FAILED if the listing cannot be obtained, 4 on any other exception
	 * and 0 on success.
	 */
	public CIMValue GetSupportedSizes (ProviderContext ctx, UnsignedInt16 elementType) {

		//out: Sizes
		try {
			TransactionThread.log.debugEntry("Input Parameter ElementType ", elementType);
			//not supported for this ESS model
			if (ctx.config.isESSNNN())
				return createReturnValue(1L, "Not supported for this ESS.");

			CIMOMHandle _ch = ctx.source.getCIMOMHandle();
			GenericProvider _cp = ctx.source;
			CIMObjectPath _cop = ctx.cop;
			DeviceConfiguration _config = ctx.config;

			if ((elementType == null) || (elementType.intValue() != 2))
				return createReturnValue(INVALID_ELEMENTTYPE, null, null);

			// The disk-group totals come from the provider itself, so ctx.source must be an
			// EssProvider; any other type makes this cast throw, and the method returns 4.
			EssProvider iProvider = (EssProvider)ctx.source;
	        //------------------------------------------------------------//
	        // Get the hashtable of each disk group's total size          //
	        // keyed by the disk group                                    //
	        //------------------------------------------------------------//
	        Hashtable diskgroup = iProvider.getDiskGrpTolSize(iProvider.getDiskGrpVector(_config));

	        //------------------------------------------------------------//
			// Issue "esscli [-b ip] -fmt vs,raid,cap,free,fmt,on,vols,lss,status,ssid list volumespace" //
	        // to get the status for all the volumespace on ESS            //
	        //------------------------------------------------------------//
			Vector volumespace = new Vector();
			try {
				// On a cache hit the command is not run and the ESS id is not appended again,
				// because entries stored by this method already carry it.
				Vector cache = EssCLICmdHandler.lookupCache(_config.ipAddress, volumeSpaceFmt);
				if (cache != null)
					volumespace = cache;
				else {
					
					int numAdditionalArgs = 0;
					String address = null;
					// When ipAddressA is set, the command is prefixed with -b and that address, so
					// the argument array grows from 4 to 6 entries.
					String a = _config.ipAddressA;
					if ((a != null) && (a.length() != 0)) {
						numAdditionalArgs = 2;
						address = a;
					}

					String[] arglist = new String[4+numAdditionalArgs];
					int ct = 0;
					if (numAdditionalArgs==2) {
						arglist[ct+0] = "-b";
						arglist[ct+1] = address;
						ct = ct + 2;
					}
					arglist[ct+0] = "-fmt";
					arglist[ct+1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
					arglist[ct+2] = "list";
					arglist[ct+3] = "volumespace";
		
					String[] esscli_cmd = EssCLICmdHandler.buildCLICommand(_config, arglist);
		        
					boolean retry = true;
					int count_retry = 0;
					boolean timedOut = false;
					while (retry == true) {
						Process p = Runtime.getRuntime().exec(esscli_cmd);
						// getResultFromProcess fills volumespace with the output lines; a return
						// of -1 marks a timeout, and that output is still parsed but is not
						// cached.
						timedOut = EssCLICmdHandler.getResultFromProcess(p,volumespace, true) == -1;
		
						retry = false;
						// A failure shows on the last output line. Each failing run adds one to
						// count_retry, and the method gives up once the count exceeds MAX_RETRY,
						// so at most MAX_RETRY + 1 runs are made.
						if ((volumespace.size() > 0) && (((String)volumespace.get(volumespace.size()-1)).indexOf("Operation Failed.") != -1) ) {
							retry = true;
							count_retry++;
			
						if (count_retry > EssCLICmdHandler.MAX_RETRY) {
							retry = false;
							TransactionThread.log.debugMessage("esscli list volumespace failed, retry attempts exceeded", null);
							return (createReturnValue(ESSCLI_LIST_VOLUMESPACE_FAILED, null, null));
						}
						else {
							TransactionThread.log.debugMessage("esscli list volumespace failed, trying again", null);
							Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
						}
			
						// The vector is cleared after every failed attempt that is retried. Once
						// retries are exhausted, the method returns a failure and nothing is cached.
						volumespace.clear();
					}
				}
				// Fresh output is tagged with this device's id before it goes into the cache.
				EssCLICmdHandler.appendEssID(volumespace, _config.id);
				if (!timedOut) EssCLICmdHandler.updateCache(_config.ipAddress, volumeSpaceFmt, volumespace);
			  }
			} catch(Exception e) {
				TransactionThread.log.exception(e);
			    return (createReturnValue(ESSCLI_LIST_VOLUMESPACE_FAILED, null, null));
			}
		
	        Vector volumespace_header_list = new Vector();
			Vector used_diskgroup = new Vector();
	        for (int i=0; i<volumespace.size(); i++) {
			  if (i == ctx.source.getDictionary().getHeaderLineNumber()) {
			    volumespace_header_list = ctx.source.createHeader((String)volumespace.get(i));
			  }
		
			  if (i >= ctx.source.getDictionary().getRecordStartLineNumber()) {
			    StringTokenizer vtokens = new StringTokenizer((String)volumespace.get(i));
			    // Tokens are split on whitespace and matched to headers by position until the
			    // BasedOn column is reached; a record with too few tokens makes nextToken throw,
			    // which ends in return 4.
			    for (int j=0; j<volumespace_header_list.size(); j++) {
		          String headerName = (String)volumespace_header_list.get(j);
		          String elementValue = vtokens.nextToken();
		          if (headerName.equalsIgnoreCase("BasedOn")) {
		        	  used_diskgroup.addElement(elementValue);
		        	  break;
		          }
			    }
			  }
			}

			TransactionThread.log.debugMessage("Populate the out param now", null);
			Vector sizes = new Vector();
			//used_diskgroup = strings from 'based on'
			for (Enumeration e = diskgroup.keys(); e.hasMoreElements(); ) {
		        
				// Skips disk groups named by any BasedOn value and adds one Sizes entry for each
				// other group, in the hashtable's key order.
				String vs = (String) e.nextElement();
				if (used_diskgroup.contains(vs))
			      continue;
		 
				long bytes = ((Long)(diskgroup.get(vs))).longValue();
				// The stored total is multiplied by one million by appending six zeros to its
				// decimal text, e.g. 145 becomes 145000000; the result is held in a BigInteger.
				BigInteger b = new BigInteger((new StringBuffer()).append(String.valueOf(bytes)).append("000000").toString());
				sizes.addElement(new UnsignedInt64(b));
			}
			CIMProperty prop = new CIMProperty("Sizes", new CIMValue(sizes, new CIMDataType(CIMDataType.UINT64_ARRAY)));
			ctx.out.addElement(prop);
			TransactionThread.log.debugExit("Output Parameter Sizes", prop.getValue());
		    return createReturnValue(0L, "");
		}
		catch(Exception e) {
			TransactionThread.log.exception(e);
		    return createReturnValue(4L, "");
		}
	}


	/**
	 * Returns MinimumVolumeSize, MaximumVolumeSize and VolumeSizeDivisor. Non-NNN models get 2 at
	 * once, and elementType must be 2. A goal, if given, must name a raid5 or raid10 storage
	 * setting; with a null goal, a null RAID type goes to the advisor query.
	 */
	public CIMValue GetSupportedSizeRange (ProviderContext ctx, UnsignedInt16 elementType, CIMObjectPath goal, String poolType)
			throws CIMException {

        //only handled for ESS NNN models
		if (!ctx.config.isESSNNN())
			return (new CIMValue(new UnsignedInt32(2L), DT_UINT32));

        //out: MinimumVolumeSize, MaximumVolumeSize, VolumeSizeDivisor
		TransactionThread.log.debugEntry("Input Parameter ElementType Goal PoolType ", elementType, goal, poolType);
		CIMOMHandle _ch = ctx.source.getCIMOMHandle();
		GenericProvider _cp = ctx.source;
		CIMObjectPath _cop = ctx.cop;
		DeviceConfiguration _config = ctx.config;

		if (! ((elementType != null) && (elementType.intValue() == 2)) )
			return createReturnValue(INVALID_ELEMENTTYPE, null, null);

		String raidtype=null;
		boolean goalOK = true;
		if (goal != null) {
			CIMInstance stgSetting = null;
			// CIM_StorageSetting goals are fetched through the CIMOM handle, while
			// IBMTSESS_StorageSetting goals are built by this provider from their class
			// definition; if either lookup fails, the method returns INVALID_GOAL.
			if (goal.getObjectName().equals("CIM_StorageSetting")) {
				TransactionThread.log.debugMessage("it is CIM_StorageSetting", null);
				try {
					stgSetting = _ch.getInstance(goal, false);
				} catch(CIMException ce) {
					TransactionThread.log.exception(ce);
					return createReturnValue(INVALID_GOAL, null, null);
				}
			}
	
			if (goal.getObjectName().equals("IBMTSESS_StorageSetting")) {
				TransactionThread.log.debugMessage("it is IBMTSESS_StorageSetting", null);
				try {
					stgSetting = _cp.getInstance(0, goal, _ch.getClass(goal, false), false);
				} catch(CIMException ce) {
					TransactionThread.log.exception(ce);
					return createReturnValue(INVALID_GOAL, null, null);
				}
			}

			// goal of any other class
			if (stgSetting == null)
				return createReturnValue(INVALID_GOAL, null, null);
	
			Vector settingProp = stgSetting.getProperties();
			CIMProperty instanceID = stgSetting.getProperty("InstanceID");
			if (instanceID.getValue() == null)
				return createReturnValue(INVALID_GOAL, null, null);
	
			String instanceIDValue = (String)instanceID.getValue().getValue();
			if ((instanceIDValue == null) ||
				instanceIDValue.equals("") ||
				!(instanceIDValue.equalsIgnoreCase("raid5") || instanceIDValue.equalsIgnoreCase("raid10")))
				return createReturnValue(INVALID_GOAL, null, null);
	    
			raidtype = instanceIDValue;
			// The InstanceID (raid5 or raid10, in any case) becomes the RAID type, and
			// checkStgSetting must also accept the setting's other properties.
			goalOK = Utils.checkStgSetting(settingProp, INVALID_GOAL.retCode, instanceIDValue);
		}

		if (!goalOK)
			return createReturnValue(INVALID_GOAL, null, null);

		NIConnection con = null;
		CIMProperty minSize = null;
		CIMProperty maxSize = null;
		CIMProperty divisor = null;
		long array[] = null;
		CommonResult result;
		try {
			// Connections are keyed by the API IP address. A missing connection gives the
			// null-error value with code 1, and a failed connection check gives the
			// connection-failure value.
			con = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
			if (con == null)
				return createNULLErrorValue(1, null, con);
			
			if (!con.checkNiConnection())
				return createConnectionFailValue(null, con);
        
        	//------------------------------------------------------------//
			// Get configuration advisor                                  //
			//------------------------------------------------------------//
			NIConfigurationAdvisor nica = 
				(NIConfigurationAdvisor)con.getNIAdvisor((byte) 0);
			
			if (nica == null)
				return createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", con);
        
			try {
				// On success the result holds a long array ordered minimum, maximum, divisor,
				// which is read below as indices 0, 1 and 2; an unsuccessful result's own error
				// value is returned as it is.
				result = getSupportedSizeRangePSP(nica, NCache.getNIESS((NIESSID)ctx.config.apiRelatedObj), raidtype, poolType, con);
	    
				if (!result.isSuccessful())
					return result.getError();
				else
					array = (long[])result.getResult();
	      
			} catch (Exception e1) {
				TransactionThread.log.exception(e1);
				return createInternalExceptionValue(e1, "Exception while getting available storage for future extent pool", con);
			}
	
	      
			minSize = new CIMProperty("MinimumVolumeSize", 
					  new CIMValue(new UnsignedInt64(Long.toString(array[0])), DT_UINT64));
			maxSize = new CIMProperty("MaximumVolumeSize",
					  new CIMValue(new UnsignedInt64(Long.toString(array[1])),DT_UINT64));
			divisor = new CIMProperty("VolumeSizeDivisor",
					  new CIMValue(new UnsignedInt64(Long.toString(array[2])),DT_UINT64));
		}
		catch(Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(EXCEPTION_PROC_PRIMORDIAL, null, con);
		}

		// The three properties are added only after all of them were built, so a failure above
		// leaves ctx.out untouched.
		ctx.out.addElement(minSize);
		ctx.out.addElement(maxSize);
		ctx.out.addElement(divisor);
		return createReturnValue(0L, con);
	}
}
