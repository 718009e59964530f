package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt8;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Vector;

public	class	StorageConfigurationService extends MethodLoadCommon
	implements	EssProviderConstants	{

//***********************************************************************
//***	createStorageSynchronizedCOP
//*** Convert a COP string to a COP whose key values are object path references
//***********************************************************************
private	CIMObjectPath	createStorageSynchronizedCOP(String copName) {
	TransactionThread.log.debugMessage("***** Beginning of createStorageSynchronizedCOP", null);
	CIMObjectPath	cop = null;

	try {
		// The key values of the parsed path are themselves object path strings. Each one is parsed
		// again and replaced by a reference value, so the returned path has keys of type
		// DT_REFERENCE.
		cop = getCOP(copName);
		//*** Convert the value of each key
		Vector	props = cop.getKeys();
		for (int i=0; i<props.size(); i++) {
			//*** Get the object path
			CIMObjectPath	cimop = getCOP((String) ((CIMProperty) props.get(i)).getValue().getValue());
			((CIMProperty) props.get(i)).setValue(new CIMValue(cimop, DT_REFERENCE));
		}
	} catch (Exception e) {
		// Any parse or cast failure in any key makes the whole conversion return null. A partially
		// converted path is never returned.
		TransactionThread.log.exception(e);
		TransactionThread.log.debugMessage("***** Exception: Exiting createStorageSynchronizedCOP", null);
		return null;
	}
	TransactionThread.log.debugMessage("***** Normal: Exiting createStorageSynchronizedCOP", null);
	return cop;
}
//***********************************************************************
//***	createVolumeSpaceCOP
//*** Create CIMObjectPath from string of VolumeSpace
//***********************************************************************
private	CIMObjectPath	createVolumeSpaceCOP(ProviderContext context,
	String className, CIMNameSpace ns, String cp)
	throws CIMException {

	//*** Validate class name
	if (!className.equalsIgnoreCase("IBMTSESS_VolumeSpace"))
		return null;
	// Any runtime failure in the parsing below, such as a substring out of range, is reported as a
	// CIMException, not as a null result.
	try {
		//*** Now check to make sure that the InstanceID is in there
		int	InstanceIDLoc = cp.indexOf("InstanceID=\"");
		// Returns null rather than throwing when the key is absent. Only unexpected failures below
		// are wrapped in a CIMException with code 1.
		if (InstanceIDLoc == -1)		return null;
		//*** Get the instance ID and validate its contents
		Vector	keys = new Vector();
		// Takes everything after the 12-character prefix InstanceID=" and drops the last character
		// of cp, which is taken to be the closing quote. The closing quote is never checked, so
		// trailing text after it would stay in the ID.
		String	vsInstanceID = cp.substring(InstanceIDLoc + 12, cp.length()-1);
		if (vsInstanceID.length() == 0)	return null;
		//*** Make sure the volume is a valid integer
		try {
			// The part after the first "vs" must parse as an int, or null is returned. If there is
			// no "vs", indexOf gives -1 and the parse starts at offset 1 of the whole ID.
			Integer.parseInt(vsInstanceID.substring(vsInstanceID.indexOf("vs")+2));
		} catch (Exception e) {
			return null;
		}
		//*** Build vector of keys
		keys.addElement(new CIMProperty("InstanceID",
			new CIMValue(vsInstanceID, DT_STRING)));
		//*** Create COP and return
		return new CIMObjectPath(className, keys, ns.getNameSpace());

	} catch (Exception e) {
		throw new CIMException(1,
			"In createVolumeSpaceCOP," +
			"reason=" + e.getMessage());
	}
}
//*****************************************************************************
//***	checkStgSetting
//*** Check the validity of the volume-level storage setting
//*****************************************************************************
private boolean checkStgSetting(Vector settings, long rc, String raidLvl) {
	CIMProperty		cProp;

	//***	Validate the volume-level storage setting
	for (int k = 0; k < settings.size(); k++) {
		// Properties with other names are ignored. An empty settings vector passes, and so does a
		// property that is absent. Only properties that are present are checked.
		cProp = ((CIMProperty)settings.elementAt(k));
		//*** NoSinglePointOfFailure
		if (cProp.getName().equals("NoSinglePointOfFailure")) {
			// A property that is present with a null value is always rejected, whatever the RAID
			// level.
			if(cProp.getValue() == null ) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (NoSinglePointOfFailure is null)", new Long(rc));
				return false;
			} else if ( !((Boolean)cProp.getValue().getValue()).booleanValue() ) { //*** should be true
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (NoSinglePointOfFailure is invalid)", new Long(rc));
				return false;
			}
		}
		//*** DataRedundancyMax
		else if (cProp.getName().equals("DataRedundancyMax")) {
			if (cProp.getValue() == null ) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DataRedundancyMax is null)", new Long(rc));
				return false;
			} // *** Setting for raid5
			else if ( raidLvl.equalsIgnoreCase("raid5")) {
				// For raid5 each DataRedundancy value must be 1, and for raid10 each must be 2.
				// With any other raidLvl the value is only checked for null. A value that is not
				// an UnsignedInt16 throws ClassCastException to the caller.
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid5 (DataRedundancyMax is invalid)", new Long(rc));
					return false;
				}
			} // *** Setting for raid10
			else if (raidLvl.equalsIgnoreCase("raid10")) {
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 2 ) { //*** should be two
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid10 (DataRedundancyMax is invalid)", new Long(rc));
					return false;
				}
			}
		}
		//*** DataRedundancyMin
		else if (cProp.getName().equals("DataRedundancyMin")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DataRedundancyMin is null)", new Long(rc));
				return false;
			} // *** Setting for raid5
			else if ( raidLvl.equalsIgnoreCase("raid5")) {
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid5 (DataRedundancyMin is invalid)", new Long(rc));
					return false;
				}
			} // *** Setting for raid10
			else if (raidLvl.equalsIgnoreCase("raid10")) {
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 2 ) { //*** should be two
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid10 (DataRedundancyMin is invalid)", new Long(rc));
					return false;
				}
			}
		}
		//*** DataRedundancyGoal
		else if (cProp.getName().equals("DataRedundancyGoal")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DataRedundancyGoal is null)", new Long(rc));
				return false;
			} // *** Setting for raid5
			else if ( raidLvl.equalsIgnoreCase("raid5")) {
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
					// This message names DataRedundancyMin although the property being checked is
					// DataRedundancyGoal.
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid5 (DataRedundancyMin is invalid)", new Long(rc));
					return false;
				}
			} // *** Setting for raid10
			else if (raidLvl.equalsIgnoreCase("raid10")) {
				if (((UnsignedInt16) cProp.getValue().getValue()).intValue() != 2 ) { //*** should be two
					TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting for raid10 (DataRedundancyMin is invalid)", new Long(rc));
					return false;
				}
			}
		}
		//*** PackageRedundancyMax
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("PackageRedundancyMax")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyMax is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyMax is invalid)", new Long(rc));
				return false;
			}
		}
		//*** PackageRedundancyMin
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("PackageRedundancyMin")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyMin is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyMin is invalid)", new Long(rc));
				return false;
			}
		}
		//*** PackageRedundancyGoal
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("PackageRedundancyGoal")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyGoal is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt16) cProp.getValue().getValue()).intValue() != 1 ) { //*** should be one
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (PackageRedundancyGoal is invalid)", new Long(rc));
				return false;
			}
		}
		//*** DeltaReservationMax
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("DeltaReservationMax")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationMax is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt8) cProp.getValue().getValue()).intValue() != 100 ) { //*** should be 100
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationMax is invalid)", new Long(rc));
				return false;
			}
		}
		//*** DeltaReservationMin
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("DeltaReservationMin")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationMin is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt8) cProp.getValue().getValue()).intValue() != 100 ) { //*** should be 100
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationMin is invalid)", new Long(rc));
				return false;
			}
		}
		//*** DeltaReservationGoal
		// *** Default values for both raid5 and raid10
		else if (cProp.getName().equals("DeltaReservationGoal")) {
			if (cProp.getValue() == null) {
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationGoal is null)", new Long(rc));
				return false;
			} else if ( ((UnsignedInt8) cProp.getValue().getValue()).intValue() != 100 ) { //*** should be 100
				TransactionThread.log.debugError("Error Code " + rc + " -> Invalid StorageSetting (DeltaReservationGoal is invalid)", new Long(rc));
				return false;
			}
		}
	}

	// Reaching here means no present property broke a rule. rc is only echoed in the log messages.
	return true;

}
//*****************************************************************************
//***	isValidOption
//*** Check to see if an option is one of the valid options for establish
//*****************************************************************************

private boolean isValidOption(int o) {

	// The accepted options are 2, 3, 4, 5, 10 and 11. Everything else is refused, including 0, 1
	// and 6 to 9.
	if (o<2 || (o>5 && o!=10 && o!=11))
		return false;
	return true;

}


  public CIMValue attachPaths(ProviderContext pc, UnsignedInt16 type, CIMObjectPath source, CIMObjectPath target, Vector sourcePorts, Vector targetPorts, UnsignedInt16 maxPaths, Vector altPPRCOptions, String lssName, String lssType, String lssSS, String lssSerialNumber) throws CIMException {

    CIMDataType CDT_uint16 = new CIMDataType(5);

    // Get the provider from the ProviderContext
    GenericProvider cp = pc.source;

    // Get the "transactionID" from the ProviderContext
    long txnID = pc.transactionID;

    NIPPRCCandidateConnection[] NIPPRCCandConnections = null;
    CIMValue returnVal;
	int localType = type.intValue();

    // Step (1) Only types 0 (ESCON) and 1 (FCP) are handled here
    if ((localType < 0) || (localType > 1)){
	  // This check comes first, so any type other than 0 or 1 is refused before any lookup is made
	  // on the CIM volume paths.
	  return createReturnValue(CS_INVALID_TYPE, "" + type, null);
    }
    // 2107 volumes are handled by AttachPaths2107
	String sourceVolID = (String)cp.getFastProperty(pc.transactionID, source, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
	// The source InstanceID is read before validateCOP runs. A null or non-string InstanceID would
	// fail here rather than giving CS_INVALID_SOURCE.
	if (sourceVolID.startsWith("2107.")){
		return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
	}
	// The target is optional. When it is null, the target LSS is built from the lss arguments
	// instead.
	if (target != null){
		String targetVolID = (String)cp.getFastProperty(pc.transactionID, target, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
		if (targetVolID.startsWith("2107.")){
			return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
		}
	}
    // Step (2) Validate the input COPs with respect to their class names

    // check volumes are IBMTSESS_VolumeSpace
    if (!cp.validateCOP(txnID, source, "IBMTSESS_VolumeSpace"))
      return createReturnValue(CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_VolumeSpace", null);

    // One of lssName, lssType or lssSS is enough to get past this check. createNILSSID receives
    // whichever of them are null.
    if (target!=null) {
      if (!cp.validateCOP(txnID, target, "IBMTSESS_VolumeSpace"))
	return createReturnValue(CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_VolumeSpace", null);
    }
    else {

      // check for target LSS params
      if ( (lssName == null) && (lssType == null) && (lssSS == null) )
	return createReturnValue(CS_INVALID_TARGET, "missing target LSS information", null);

    }

    // Step (3)
    // Convert the source and target volumes into NILSSIDs
    NILSSID sourceNILSSID = null,
	    targetNILSSID = null;

    CIMClass svclass = new CIMClass("IBMTSESS_VolumeSpace");
    // Both volumes are resolved to their LSS IDs. Paths are established between LSSs, not between
    // individual volumes.
    sourceNILSSID = getNILSSIDFromInst(pc, cp.getInstance(txnID, source, svclass, true));

    if (target!=null){ // target volume exist.
      targetNILSSID = getNILSSIDFromInst(pc, cp.getInstance(txnID, target, svclass, true));
    }
    else
      // Convert the lss args into an NILSSID
      targetNILSSID = createNILSSID(pc, lssSS, lssName, lssType, lssSerialNumber );

    // Get the connection out of the manager; it is null if the connection could not be
    // recreated.
    NIConnection nic = NIConnectionManager.getInstance().getConnection( pc.config.apiIpAddress );
    // The connection manager returns null when the connection cannot be recreated. This gives
    // error value 1, and a failed liveness check gives a connection-fail value instead.
    if ( nic == null )
      // return Failed
      return createNULLErrorValue(1, null, nic);


	if ( !nic.checkNiConnection() ){
		return createConnectionFailValue( null, nic );
	}
	
    // Use the connection to retrieve the specific NI copy service, not the umbrella service.
    NIPPRCService NIPPRCCopySrv = null;

    // Get the NIPPRCCopyService
    NIPPRCCopySrv = (NIPPRCService) nic.getNIService((byte) 12);

    if ( NIPPRCCopySrv == null )
      return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", nic);

    // Step(4) based on type

    // ESCON or fcp?
    try {
	// type has already been limited to 0 or 1, so exactly one of these two branches runs.
	if (type.intValue() == 1)
	  NIPPRCCandConnections = getFCPCandidateConnections(NIPPRCCopySrv,
							  sourceNILSSID,
							  targetNILSSID,
							  sourcePorts,
							  targetPorts);
	if (type.intValue() == 0)
	  NIPPRCCandConnections = getESCONCandidateConnections(NIPPRCCopySrv,
							     sourceNILSSID,
							     targetNILSSID,
							     sourcePorts,
							     targetPorts);
	
	// A null or empty candidate list is an error, so maxPaths below never trims an empty array.
	if ((NIPPRCCandConnections == null) || (NIPPRCCandConnections.length == 0))
	  return createNULLErrorValue(3, "Could not get Candidate Connections (Connection Array is empty", nic );	
        } catch (Exception e) {
	return createInternalExceptionValue(e, "Could not get CandidateConnections from Internal Services.", nic);
	}

    // Checks the Max Paths
    if ( (maxPaths != null) && (maxPaths.intValue() < NIPPRCCandConnections.length) ) {
      // Copy the needed paths to a smaller array
      NIPPRCCandidateConnection[] cp1 = new NIPPRCCandidateConnection[maxPaths.intValue()];
      // Keeps the first maxPaths candidates in their original order. For example, 8 candidates
      // with maxPaths 4 keeps entries 0 to 3. A maxPaths of 0 leaves an empty array. A maxPaths at
      // or above the count, or a null maxPaths, leaves the array unchanged.
      System.arraycopy(NIPPRCCandConnections, 0, cp1, 0, maxPaths.intValue());
      NIPPRCCandConnections = cp1;
    }


    // Step (6)
    // Create EstablishOption array AND set Path options
    NIPPRCEstablishPath[] establishPaths = setPathOptions( altPPRCOptions );



    // Step (7)
    // Call NICopyService.establishPath

    NICopyResult rslt = null;
    try {
	
      Utils.showNIMethodParams("NIPPRCService", "establishPath", new Object[]{sourceNILSSID, targetNILSSID, establishPaths, NIPPRCCandConnections});
      rslt = NIPPRCCopySrv.establishPath(sourceNILSSID, targetNILSSID,
							  establishPaths,
							  NIPPRCCandConnections);
      Utils.logNIResultValue("NIPPRCService", "establishPath", rslt);
      if ( rslt.isSuccessful() ) {
		  TransactionThread.log.debugExit("Successfully created paths", null);
		
		  // Success returns code 0 together with the connection, as every exit after the
		  // connection was obtained does.
		  return createReturnValue(0L, nic);
	  }
      
      // For ESCON, retry once when the connection was interrupted (code 82)
      long rcField = rslt.getCode();

      // Only ESCON with result code 82 is retried, and it is retried exactly once. FCP failures
      // and other codes fail straight away.
      if(localType == 0
	 && rcField == 82L) 
      {
		  // The value built here is thrown away and no connection is passed to it. The call only
		  // records the first failure before the retry.
		  createNIReturnValue(rslt.getCode(), CS_PPRC_PATH_FAIL.retCode + " Trying again...", null);
		  
		  Utils.showNIMethodParams("NIPPRCService", "establishPath", new Object[]{sourceNILSSID, targetNILSSID, establishPaths, NIPPRCCandConnections});
		  // The retry uses the same LSS IDs, options and trimmed candidate list as the first
		  // attempt.
		  rslt = NIPPRCCopySrv.establishPath(sourceNILSSID, targetNILSSID,
									  establishPaths,
									  NIPPRCCandConnections);
		  Utils.logNIResultValue("NIPPRCService", "establishPath", rslt);
		  if ( rslt.isSuccessful() ) {
			  TransactionThread.log.debugExit("Successfully created paths", null);
			  return createReturnValue(0L, nic);
		  }
		  else {
			  returnVal = createNIReturnValue(rslt.getCode(), CS_PPRC_PATH_FAIL.retMsg, nic);
			  return returnVal;
		  }
      }
      else {
		  returnVal = createNIReturnValue(rslt.getCode(), CS_PPRC_PATH_FAIL.retMsg, nic);
		  return returnVal;
      }
    } catch (Exception e) {
      // An exception from either establishPath call, or from the logging helpers, becomes an
      // internal exception value carrying the path-failure message.
      return createInternalExceptionValue(e, CS_PPRC_PATH_FAIL.retMsg, nic );
    }
  }

}
