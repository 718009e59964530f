package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Date;
import java.util.Vector;

/**
 * Implements the provider methods that freeze and thaw PPRC consistency groups and that read and
 * write the consistency group timeout of one LSS. Every method reports its outcome as a CIMValue
 * return code rather than by throwing.
 */
public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{
    /**
     * Create a NILSSID object for the ESS string given an intance of IBMTSESS_VolumeSpace
     * @param context - the provider context holding the device configuration
     * @param inst - the CIMInstance of MC IBMTSESS_VolumeSpace
     * @return NILSSID object
     */

    private NILSSID getNILSSIDFromInst(ProviderContext context, CIMInstance inst) throws CIMException
    {
    	String lssStrVal = null;
    	int lssVal = -1;
    	NIESSID ess = null;
    	
    	// get system_name 
    	CIMValue systemNameVal = inst.getProperty("SystemName").getValue();
    	String Id = (String)systemNameVal.getValue();
    	
    	// Lss
    	CIMValue lssVal_cim = inst.getProperty("lss").getValue();
    	lssStrVal = (String)lssVal_cim.getValue();
    	// The lss property is a hex string, e.g. "1a" becomes 26. A non-hex value throws
    	// NumberFormatException, which escapes this method.
    	lssVal = Integer.parseInt(lssStrVal, 16);
    	
    	// SSID - if not set, derive it from the lss
    	int ssidVal = -1;
    	String ssidStr = (String) inst.getProperty("ssID").getValue().getValue();
    	// "***" is treated like an empty ssID, so the SSID is derived from the lss instead.
    	if ((ssidStr != null) && !ssidStr.equals("") && !ssidStr.equals("***")) {
    		ssidVal = Integer.parseInt(ssidStr, 16);
    	}
    	else if (lssVal >= 16) {
    		// The SSID is built by appending the decimal digits of lssVal to "ff" and reading the
    		// result as hex, e.g. lss "10" gives lssVal 16, then "ff16", which is 0xff16. Lss
    		// values below 16 with no ssID keep ssidVal at -1.
    		ssidVal = Integer.parseInt("ff" + lssVal, 16);
    	}
    	
    	DeviceConfiguration config = context.config;
    	GenericProvider source = context.source;
    	
    	// The instance may belong to a different storage system than the one in the context. In
    	// that case the matching DeviceConfiguration is found by case-insensitive id among those
    	// returned by source.getBranch(null).
    	if (!config.id.equalsIgnoreCase(Id)) { // search for other systems
    		// find the correct one by Id
    		DeviceConfiguration[] systems = source.getBranch(null);
    		for (int index = 0; index < systems.length ; index++) {
    			// check if the device id (serial number) matches
    			if (systems[index].id.equalsIgnoreCase(Id)) {
    				ess = (NIESSID)systems[index].apiRelatedObj;
    				break;
    			}
    		}	
    	}
    	else { // this storage system
    		ess = (NIESSID)config.apiRelatedObj;
    	}
    	
    	// if no matching ess can be found, then no need to go futher
    	if (ess == null)
    		return null;
    	
    	NILSSID sysLssID = new NILSSID(ess, lssVal, ssidVal);
    	
    	return sysLssID;
    }

    
    /**
     * Builds an NILSSID for an ESS given by its sequence. Without a WWNN, the ESS is looked up
     * among all systems the domain service reports. With a WWNN, a new NIESSID is built from the
     * sequence and the hex WWNN. Returns null on any connection, lookup or parse failure.
     */
    private NILSSID createNILSSID(ProviderContext context, String essStrVal, String lssVal, String ssidVal, String wwnnVal)
    { 
	/////////////////////////////////////////////////////////////////////////////////////    
	// create and format possible Input Parameters
	/////////////////////////////////////////////////////////////////////////////////////
    	
    	//Obtain specified Essresource
    	NIESSID essResource = null;
    	NIConnection conn = null;
    	NIDomainService domainService = null;
    	
    	if (wwnnVal == null) {
    		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
    		if (conn == null) {
    			createNULLErrorValue(1, null, conn);
    			return null;
    		}

    		if (!conn.checkNiConnection()) {
    			createConnectionFailValue("Cannot connect to Internal Services at " +  context.config.apiIpAddress, conn);
    			return null;
    		}

    		domainService = (NIDomainService)conn.getNIService((byte) 3);
    		if (domainService == null) {
    			createNULLErrorValue(2, "Cannot retrieve DomainService", conn);
    			return null;
    		}

    		try {
    			Vector ess = new Vector();

    			NIConfigQueryResult result = domainService.getAllESS();
    			if (result != null && result.isSuccessful()) {
    				// If getAllESS fails or returns null, the list stays empty and essResource
    				// stays null, so the method returns null below.
    				ess = new Vector(result.getResourceList());
    			}

    			for (int i = 0; i < ess.size(); i++) {
    				NIESSID anESS = (NIESSID) ess.elementAt(i);
    				if (anESS.getSequence().equalsIgnoreCase(essStrVal)) {
    					essResource = anESS;
    					break;
    				}
    			}
    		} catch (NIUnauthorizedServerException authException) {
    			createInternalExceptionValue(authException, null, conn);
    			return null;
    		} catch (Exception e) {
    			TransactionThread.log.exception(e);
    			return null;
    		}
    	}
    	else { // if wwnn given then create an ess from it
    		long wwnn = 0;
    		try {
        		// The WWNN is read as hex. A value above 0x7fffffffffffffff fails to parse and
        		// makes the method return null.
        		wwnn = Long.parseLong(wwnnVal, 16);
    		}
    		catch (NumberFormatException ex) {
    			TransactionThread.log.debugMessage("WWNN is invalid (" + wwnnVal + ")", "");
    			return null;
    		}
    		// build a new ess from the sequence and the wwnn
    		essResource = new NIESSID(null, null, essStrVal, wwnn);
    	}
    	if (essResource == null)
    		return null;
    	
    	// create the NILSSID that will be return if all goes right
    	NILSSID sysLssID;
    	// lssVal must not be null and must be hex. A null ssidVal gives -1, the same marker
    	// getNILSSID uses when no SSID is known.
    	int lssVal3 = Integer.parseInt(lssVal, 16);
		if (ssidVal != null) {
			int ssidVal3 = Integer.parseInt(ssidVal, 16);
			sysLssID = new NILSSID(essResource, lssVal3, ssidVal3);	
		}
		else
			sysLssID = new NILSSID(essResource, lssVal3, -1);	
    	
    	return sysLssID;
    }

    
    /**
     * Shared body of FreezeConsistencyGroup and ThawConsistencyGroup. Sources and targets each
     * come either from parallel string vectors (ESS id, LSS, SSID) or from a list of VolumeSpace
     * object paths. Both sides must end up with the same number of entries, because entry i of
     * each side forms pair i.
     */
    private CIMValue commonFreezeAndThawConsistencyGroup(boolean isFreeze, ProviderContext context, Vector inSourceCollection, Vector inTargetCollection,
    		Vector sourceESSIDs, Vector inSourceSSIDs, Vector inSourceLSSs, Vector inTargetESSIDs, Vector inTargetSSIDs, Vector inTargetLSSs)
    {
	long startTimeMea = new Date().getTime();//Start Measure Time
	DeviceConfiguration config = context.config;
	GenericProvider source = context.source;
	NIConnection connection = null;
	
	CIMValue retVal;

    TransactionThread.log.debugEntry("Input Parameter Sources Targets ", inSourceCollection, inTargetCollection);
    Vector iNISources = new Vector();
    Vector iNITargets = new Vector();
		 
	/////////////////////////////////////////////////////////////////////////////////////    
	// create and format Input Parameters
	/////////////////////////////////////////////////////////////////////////////////////
	
	// create and format input parameters, when individual data are provided, not a list of moc instances
		
	boolean isExecFStyle = ((inSourceLSSs != null) && (inSourceSSIDs != null)) ? true : false;
	if (isExecFStyle) {// check size of the input vectors
		// Only the LSS and SSID sizes are compared. A sourceESSIDs vector shorter than
		// inSourceLSSs throws inside the loop and ends in CS_INVALID_SOURCE.
		if (!(inSourceLSSs.size() == inSourceSSIDs.size())) {
			return createReturnValue(CS_INVALID_SOURCE, "Input vectors sourceESSIDs, sourceSSIDs and sourceLSSs must be all the same size.", null);
		}
	}
		
	String essIdStr;
	int index;

	if (isExecFStyle) {// get source(s)'s work_nis
		// now populate each Source WorkNI Id 
		essIdStr = config.id; // assume inSourceLSSs/SSIDs is keyed according to this storage machine
		for (int i = 0; i < inSourceLSSs.size(); i++) {

			index = i;
			if (null != sourceESSIDs) // if ESSID of source is given
				essIdStr = (String) sourceESSIDs.elementAt(i);
			
			try {
				// Each ESS id must have the form serial.sequence, and LSS and SSID must be hex. A
				// malformed entry throws and is reported as CS_INVALID_SOURCE.
				iNISources.add(createNILSSID(essIdStr, (String) inSourceLSSs.elementAt(index), (String) inSourceSSIDs.elementAt(index)));
			} catch (Exception ex) {
				return createReturnValue(CS_INVALID_SOURCE, "could not create source NILSSID.", null);
			}
		}	
	}
	
	// The individual target style needs all three target vectors. If any one is null, the
	// inTargetCollection list is used instead.
	boolean isTargetArgsExist = ((inTargetESSIDs != null) && (inTargetSSIDs != null) && (inTargetLSSs != null)) ? true : false;
	if (isTargetArgsExist) {
		if (!(inTargetESSIDs.size() == inTargetLSSs.size() && inTargetSSIDs.size() == inTargetLSSs.size())) {
			return createReturnValue(CS_INVALID_TARGET, "Input vectors targetESSIDs, targetSSIDs and targetLSSs must be all the same size.", null);
		}
	}

	if (isTargetArgsExist) { // get target(s)'s work_nis
		// now populate each Target WorkNI Id 
		for (int i = 0; i < inTargetSSIDs.size(); i++) {
			index = i;
			essIdStr = (String) inTargetESSIDs.elementAt(i);
		
			try {
				iNITargets.add(createNILSSID(essIdStr, (String) inTargetLSSs.elementAt(index), (String) inTargetSSIDs.elementAt(index)));
			} catch (Exception ex) {
				return createReturnValue(CS_INVALID_TARGET, "could not create target NILSSID.", null);
			}
		}	
	}
	
	// Check Inputs, source info and target data set cannot be both null 
		if (!isExecFStyle && ((inSourceCollection == null) || (inSourceCollection.isEmpty()))) {
			return createReturnValue(CS_INVALID_SOURCE, "Input vector inSources is null.", null);
		}
		
		if (!isTargetArgsExist && ((inTargetCollection == null) || (inTargetCollection.isEmpty()))) {
			return createReturnValue(CS_INVALID_TARGET, "Input vector inTargets is null.", null);
		}
			
		// Sizes are compared here only when both sides come from collections. Mixed styles are
		// compared after population.
		if ((!isExecFStyle && !isTargetArgsExist) // if neither source nor target data are given, then check if lists are equal
			&& (inSourceCollection.size() != inTargetCollection.size())) {
			return createReturnValue(CS_INVALID_SOURCE_OR_TARGET, "Input vectors inSources and inTargets must be the same size.", null);
		}
		
		// populate source LSS resources from the instance list if not given individually
		if (!isExecFStyle) {
			retVal = populateSourceVector(context, config, inSourceCollection, iNISources);
			if (null != retVal)
				return retVal;
		}
		
		// populate target LSS resources from the instance list if not given individually
		if (!isTargetArgsExist) {
			retVal = populateTargetVector(context, config, inTargetCollection, iNITargets);
			if (null != retVal)
				return retVal;
		}
		
	///////////////////////////////////////////////////////////////////////////////////////////    
	 // get connection 
	///////////////////////////////////////////////////////////////////////////////////////////
		
		connection = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		
		//Ensure connection is valid
		if (connection == null) {
			return createNULLErrorValue(1, null, connection);
		}
		
		//Ensure we actually have a connection
		if (!connection.checkNiConnection()) {
			return createConnectionFailValue(null, connection);
		}
		
		//Retrieving PairServers
		NICopyResult[] niResult = null;
		NIPPRCService pprcServers = (NIPPRCService)connection.getNIService((byte) 12);
		
		if (pprcServers == null) {
			return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", connection);
		}
		
	    final String NI_CALL_FREEZE = "FreezeConsistencyGroup";
	    final String NI_CALL_THAW = "ThawConsistencyGroup";
		
	    String OP_NAME = (isFreeze) ? NI_CALL_FREEZE : NI_CALL_THAW;
		// populate a NIResourcePairID vector for master and target
		
		NIResourceIDPair[] allPairs = null;

		try {
			
			// Both sides are checked again after population, since individual vectors and
			// collections can yield different counts.
			if (iNISources.size() != iNITargets.size()) {
				return createReturnValue(CS_INVALID_SOURCE_OR_TARGET, "Source and Target result vector must have the same size.", connection);
			}
			
			// create a generic list of pairs
			allPairs = new NIResourceIDPair[iNISources.size()];
			for (int i = 0; i < iNISources.size(); i++) {
				allPairs[i] = new NIResourceIDPair((NILSSID) iNISources.get(i),
								(NILSSID) iNITargets.get(i));
			}
			
			long stopTime = new Date().getTime();//Stop Measure Time
			TransactionThread.log.getTime("StorageConfigurationService:" + OP_NAME + " data prepared: ", startTimeMea, stopTime);
			////////////////////////////////////////////////////////////////////
			// get results
			////////////////////////////////////////////////////////////////////
			if (isFreeze) {
				Utils.showNIMethodParams("NIPPRCService", "freezeConsistencyGroup", allPairs);
				niResult = pprcServers.freezeConsistencyGroup(allPairs);
				Utils.logNIResultValue("NIPPRCService", "freezeConsistencyGroup", niResult);
			} else {
				Utils.showNIMethodParams("NIPPRCService", "resetConsistencyGroupLongBusy", allPairs);
				// Thaw is carried out by resetting the consistency group long busy state.
				niResult = pprcServers.resetConsistencyGroupLongBusy(allPairs);
				Utils.logNIResultValue("NIPPRCService", "resetConsistencyGroupLongBusy", niResult);
			}
			TransactionThread.log.getTime("StorageConfigurationService:" + OP_NAME + " niResult received: ", stopTime, new Date().getTime());
		} catch (Exception ex) {
			return createInternalExceptionValue(ex, "" + OP_NAME + " failed.", connection);
		}
		
		// niResult is non-null here, because any failure of the service call returns from the
		// catch above.
		return checkIfAllResultsAreSuccessful(niResult, OP_NAME, startTimeMea);
 	}
    
    ///////////////////////////////////////////////////////////////////////////////////////////    
    // supportive functions 
    ///////////////////////////////////////////////////////////////////////////////////////////

    private CIMValue populateSourceVector(ProviderContext context, DeviceConfiguration config, Vector inSourceCollection, Vector iNISources)
    {
        try {
			for (int i = 0; i < inSourceCollection.size(); i++) {
				CIMObjectPath cop = getCOP((String)inSourceCollection.get(i));
				Object keyv = context.source.getFastProperty(context.transactionID, cop, "IBMTSESS_VolumeSpace", "InstanceID");
				String keyvS = keyv.toString();
				CIMInstance volspace = context.source.getInstance(context.transactionID, cop, new CIMClass("IBMTSESS_VolumeSpace"), false);
 
				// retrieve essid from VolumeSpace instanceId
				int spacePosition = keyvS.indexOf("-");
				// An InstanceID without "-" gives indexOf -1. substring then throws, and the catch
				// reports CS_INVALID_SOURCE.
				String essidStrVal = keyvS.substring(0, spacePosition);
				String lssidStrVal = keyvS.substring(spacePosition + 1);
				if (!essidStrVal.equalsIgnoreCase(config.id)) {
					return createReturnValue(SYSTEM_SCOPE, null, null);
				}
				
				// create a NILSSID and add to the list
				iNISources.add(getNILSSIDFromInst(context, volspace));
			}
        }
        catch (Exception ex) {
        	TransactionThread.log.exception(ex);
			return createReturnValue(CS_INVALID_SOURCE, "Could not retrieve instance(s)", null);
        }
		return null;
    	
    }


    /**
     * Resolves each target object path to an NILSSID. Unlike sources, targets may be on another
     * system, because getNILSSIDFromInst searches the other configured systems. Returns null on
     * success.
     */
    private CIMValue populateTargetVector(ProviderContext context, DeviceConfiguration config, Vector inTargetCollection, Vector iNITargets)
    {
        try {
			for (int i = 0; i < inTargetCollection.size(); i++) {
				// parse target instance from the object path
				CIMObjectPath cop = getCOP((String) inTargetCollection.elementAt(i));
				CIMInstance tmp = context.source.getInstance(context.transactionID, cop, new CIMClass("IBMTSESS_VolumeSpace"), false);

				if (tmp == null) {
					return createReturnValue(CS_INVALID_TARGET, "Could not retrieve target instance", null);
				}
				
				if (!tmp.getClassName().equalsIgnoreCase("IBMTSESS_VolumeSpace")) {
					return createReturnValue(CS_INVALID_TARGET, "an inTargets vector entry is NOT an IBMTSESS_VolumeSpace", null);
				}
				
				// create a NILSSID and add to the list
				iNITargets.add(getNILSSIDFromInst(context, tmp));
			}
        }
        catch (Exception x) {
        	TransactionThread.log.exception(x);
			return createReturnValue(CS_INVALID_TARGET, "Could not retrieve instance(s)", null);
        }
		return null;

    }
    
    /**
     * Any single failed pair makes the whole call return PARTIAL_SUCCESS. The loop stops at the
     * first failure. An empty result array counts as success.
     */
    private CIMValue checkIfAllResultsAreSuccessful(NICopyResult[] niResult, String OP_NAME, long startTimeMea)
    {
		////////////////////////////////////////////////////////////////////
		// parse NIResult and check the result of each resource pair
		////////////////////////////////////////////////////////////////////
		
		boolean pprcSuccess = true;

		// parse through the result set and check all for failed
		for (int i = 0; i < niResult.length; i++) {
			if (!niResult[i].isSuccessful()) {
				pprcSuccess = false;
				break;
			}
		}

		long stopTime = new Date().getTime();// Stop Measure Time
        TransactionThread.log.getTime("StorageConfigurationService:" + OP_NAME + " total time: ", startTimeMea, stopTime);

        long retVal = pprcSuccess ? 0L : PARTIAL_SUCCESS;
		
		if (!pprcSuccess) {
			return createReturnValue(retVal, null, null);
		}
		
        TransactionThread.log.debugExit("Successfully executed " + OP_NAME, null);
		return createReturnValue(retVal, "");

    }
    
    /**
     * Create a NILSSID object from an ess string of the form serial.sequence
     * @param ess String value of ess as serial.sequence
     * @param lssVal hex string value of lss
     * @param ssidVal hex string value of ssid
     * @return NILSSID object
     */
    private NILSSID createNILSSID(String ess, String lssVal, String ssidVal) throws Exception 
    {
    	// The ESS string must contain '.'. Without it, indexOf returns -1 and substring throws
    	// StringIndexOutOfBoundsException. The WWNN is set to 0 because only the serial and
    	// sequence are known here.
    	String essSer = ess.substring(0, ess.indexOf('.'));
    	String essSeq = ess.substring(ess.indexOf('.') + 1);

    	NIESSID essResource = new NIESSID(essSer, "Unknown", essSeq, 0L);

    	if (essResource == null)
    		return null;

    	// Both the LSS and the SSID are required and parsed as hex. A null ssidVal throws here
    	// instead of giving -1.
    	return new NILSSID(essResource, Integer.parseInt(lssVal, 16), Integer.parseInt(ssidVal, 16));
    }

    
    public CIMValue FreezeConsistencyGroup(ProviderContext context, Vector inSourceCollection, Vector inTargetCollection,
    		Vector sourceESSIDs, Vector inSourceSSIDs, Vector inSourceLSSs, Vector inTargetESSIDs, Vector inTargetSSIDs, Vector inTargetLSSs)
    {
    	return commonFreezeAndThawConsistencyGroup(true, context, inSourceCollection, inTargetCollection,
    			 sourceESSIDs, inSourceSSIDs, inSourceLSSs, inTargetESSIDs, inTargetSSIDs, inTargetLSSs);
    }
    
    public CIMValue ThawConsistencyGroup(ProviderContext context, Vector inSourceCollection, Vector inTargetCollection,
    		Vector sourceESSIDs, Vector inSourceSSIDs, Vector inSourceLSSs, Vector inTargetESSIDs, Vector inTargetSSIDs, Vector inTargetLSSs)
    {
    	return commonFreezeAndThawConsistencyGroup(false, context, inSourceCollection, inTargetCollection,
    			 sourceESSIDs, inSourceSSIDs, inSourceLSSs, inTargetESSIDs, inTargetSSIDs, inTargetLSSs);

	}

    public CIMValue queryConsistencyGroupSetting(ProviderContext context,
    		String lss, UnsignedInt16 Timeout) {
		TransactionThread.log.debugEntry("Input Parameter lss ", lss); 

		NILSSID			ireLSS		= null;
		NIConnection	conn		= null;

		//Obtain specified LSSResource
		try {
			// The lss is hex and applies to this context's system only. A non-hex value throws and
			// is reported as an internal exception.
			ireLSS = getNILSSID(context, lss);		
		} catch (Exception x) {

			return createInternalExceptionValue(x, "Could not retrieve LSSID instance", null);
		}

		if (ireLSS == null) {
			return createReturnValue(INVALID_LSS, "Could not create an LSSID instance", null);
		}
	
		//Get connection
		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		
		//Ensure connection is valid
		if (conn == null) {
			return createNULLErrorValue(1, null, conn);
		}
		
		//Ensure we actually have a connection
		if (!conn.checkNiConnection()) {
			return createConnectionFailValue(null, conn);
		}
	
		NICopyCommonService	copyService	= (NICopyCommonService)conn.getNIService((byte) 2);
		if (copyService == null) {
			return createNULLErrorValue(2, "Cannot retrieve CopyCommonService", conn);
		}
		NIConsistencyGroupAttributeResult niResult	= null;
		try {
			Utils.showNIMethodParams("NICopyCommonService", "queryConsistencyGroupSetting", ireLSS);
			niResult = copyService.queryConsistencyGroupSetting(ireLSS);
			Utils.logNIResultValue("NICopyCommonService", "queryConsistencyGroupSetting", niResult);
		} catch (Exception ex) {
			return createInternalExceptionValue(ex, "Could not retrieve ConsistencyGroupAttribute", conn);
		}
		// The timeout is narrowed to int and wrapped as UnsignedInt16. It is returned through
		// context.out rather than through the return value.
		UnsignedInt16 attribute = new UnsignedInt16((int) niResult.getConsistencyGroupAttribute().getConsistencyGroupTimeOut());
        CIMProperty prop = null;
        prop = new CIMProperty("Timeout", new CIMValue(attribute, new CIMDataType(3)));

        // context.out is created if absent and appended to, so values from earlier calls in the
        // same context are kept.
        if (context.out == null)
			context.out = new Vector();
		context.out.addElement(prop);

        TransactionThread.log.debugMessage("Successfully executed" + " queryConsistencyGroupSetting", null);

		TransactionThread.log.debugExit("Output Parameter  Timeout",
				attribute );
		return createReturnValue(0L, "");
	}

    /**
     * Sets the consistency group timeouts of one LSS on this system. Timeout is required, because
     * a null value throws a NullPointerException. The other two durations are optional.
     */
    public CIMValue setConsistencyGroupSetting(ProviderContext context,
    		String lss, UnsignedInt16 Timeout, UnsignedInt32 InconsistentTimeOut, UnsignedInt32 MaximumCoordinationTime) {
		TransactionThread.log.debugEntry("Input Parameters lss timeout", lss, Timeout);

		NILSSID			ireLSS		= null;
		NIConnection	conn		= null;

		//Obtain specified LSSResource
		try {
			ireLSS = getNILSSID(context, lss);		
		} catch (Exception x) {

			return createInternalExceptionValue(x, "Could not retrieve LSSID instance", null);
		}

		if (ireLSS == null) {
			return createReturnValue(INVALID_LSS, "Could not create an LSSID instance", null);
		}
	
		//Get connection
		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		
		//Ensure connection is valid
		if (conn == null) {
			return createNULLErrorValue(1, null, conn);
		}
		
		//Ensure we actually have a connection
		if (!conn.checkNiConnection()) {
			return createConnectionFailValue(null, conn);
		}
	
		NICopyCommonService	copyService	= (NICopyCommonService)conn.getNIService((byte) 2);
		if (copyService == null) {
			return createNULLErrorValue(2, "Cannot retrieve CopyCommonService", conn);
		}
		
		// optional durations default to -1 when not given
		long duration = Timeout.intValue();
		boolean is_zos = false;
		// -1 is passed to the service for a duration that was not given.
		long inconsist_duration = InconsistentTimeOut == null ? -1L : InconsistentTimeOut.longValue();
		long max_coord_duration = MaximumCoordinationTime == null ? -1L : MaximumCoordinationTime.longValue();
		
		NIResult	niResult	= null;
		try {
			final String OP_NAME = "setConsistencyGroupAttribute";
			Utils.showNIMethodParams("NICopyCommonService", OP_NAME,
					new Object[] { ireLSS, new Boolean(is_zos), new Long(duration),
					new Long(inconsist_duration), new Long(max_coord_duration)});
			niResult = copyService.setConsistencyGroupAttribute(ireLSS, is_zos, duration,
					inconsist_duration, max_coord_duration);
			Utils.logNIResultValue("NICopyCommonService", OP_NAME, niResult);
		} catch (Exception ex) {
			return createInternalExceptionValue(ex, "Could not set ConsistencyGroupAttribute.", conn);
		}
		if (!niResult.isSuccessful()) {
			TransactionThread.log.debugExit("Failed to successfully execute setConsistencyGroupSetting", new Long(32816L));
			// On failure the service's own code is returned, not PARTIAL_SUCCESS.
			return createNIReturnValue(niResult.getCode(), "setConsistencyGroupSetting() failed", conn);
		}
        TransactionThread.log.debugExit("Successfully executed" + " setConsistencyGroupSetting", null);
		return createReturnValue(0L, conn);
	}
    
    /**
     * Builds an NILSSID for a hex lss on this context's system, with SSID -1. Returns null when
     * the configuration holds no NIESSID.
     */
    private NILSSID getNILSSID(ProviderContext context, String lss) throws CIMException
    {
		int			lssStrVal	= Integer.parseInt(lss, 16);
		NIESSID		ireESSID	= (NIESSID)context.config.apiRelatedObj;
		
		//Obtain specified LSSResource
		NILSSID ireLSS = null;
		
		if (ireESSID == null)
    		return null;
    	
    	ireLSS = new NILSSID(ireESSID, lssStrVal, -1);
		return ireLSS;	
    }

}
