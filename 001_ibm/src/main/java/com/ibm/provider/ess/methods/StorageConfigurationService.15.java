package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishIncrement;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawInitiateBackground;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawTargetIssue;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyOutOfSync;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathDoNotForceIfPairsExist;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathEscon;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathFCP;
import com.ibm.storage.ess.ni.option.NIPPRCSuspend;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendIssueSource;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendIssueTarget;
import com.ibm.storage.ess.ni.option.NIPPRCSuspendUnconditional;
import com.ibm.storage.ess.ni.option.NIPPRCTerminate;
import com.ibm.storage.ess.ni.option.NIPPRCTerminateIssueSource;
import com.ibm.storage.ess.ni.option.NIPPRCTerminateIssueTarget;
import com.ibm.storage.ess.ni.option.NIPPRCTerminateUnconditional;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Hashtable;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants {

public CIMValue ModifySynchronizations(
	ProviderContext context,
	UnsignedInt16 inOperation,
	Vector inSynchronizations,
	Vector inOptions,
	Vector inRemoteSynchronizations,
	Boolean inDetachPath,
	Vector inSourceTargetInfo,
	String[] outJob,
	UnsignedInt16 inCopyType) {
		
	//Logging Time
	long methodStartTime=System.currentTimeMillis();	
    TransactionThread.log.getTime("ModifySynchronizations: begin", methodStartTime, System.currentTimeMillis());
	
	TransactionThread.log.debugEntry("Input Parameter Operation Synchronizations Options ", inOperation, inSynchronizations, inOptions);
	TransactionThread.log.debugEntry("Input Parameter RemoteSynchronizations DetachPath CopyType ", inRemoteSynchronizations, inDetachPath, inCopyType);
		
	context.source.getCIMOMHandle();
	GenericProvider source = context.source;
	CIMObjectPath cop = context.cop;
	cop.getFullNameSpace();
	DeviceConfiguration config = context.config;
	long trans_id = context.transactionID;
			
	//Validate the Operation
	int supOper = inOperation.intValue();
	if (!isValidOption(supOper)){
		return createReturnValue(CS_INVALID_OPERATION, "Operation unknown.", null);
	}
	
	new CIMDataType(5);
	int myCopyType = -1;
	if (inCopyType != null){
		myCopyType = inCopyType.intValue();
		// Only copy types 2 to 5 are accepted: 2 is PPRC async, 3 is PPRC sync, 4 is FlashCopy
		// persistent and 5 is FlashCopy non-persistent. A null CopyType leaves myCopyType at -1,
		// and the copy type is then derived from the relationships found on the device.
		if ((myCopyType < 2) || (myCopyType > 5)){
			return createReturnValue(CS_INVALID_COPY_TYPE, "Used copy type is not supported", null);
		}
	}
	
	// Exactly one of Synchronizations and RemoteSynchronizations may hold entries. Passing both,
	// or neither, is rejected. A null list and an empty list are treated the same way.
	if (inSynchronizations != null && inSynchronizations.size() != 0 && inRemoteSynchronizations != null && inRemoteSynchronizations.size() != 0){
		return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations or RemoteSynchronizations must be null", null);
	}else if ((inSynchronizations == null || inSynchronizations.size() == 0) && (inRemoteSynchronizations == null || inRemoteSynchronizations.size() == 0)){ 
		return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations or RemoteSynchronizations must NOT be null", null);
	}
	if(inSynchronizations != null && inSynchronizations.isEmpty() != true){
		// The loop walks backwards so that removing a null entry does not shift the indexes still
		// to be visited. If every entry was null, the list ends up empty and the request is
		// rejected below.
		for (int lv5 = inSynchronizations.size()-1 ; lv5 >= 0; lv5--){
			if (inSynchronizations.get(lv5) == null){
				TransactionThread.log.debugMessage("Synchronizations object is null", new Integer(lv5));
				inSynchronizations.remove(lv5);
			}
		}
		if (inSynchronizations.isEmpty() == true){
			return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Synchronizations contained null values", null);
		}
	}else if (inRemoteSynchronizations != null && inRemoteSynchronizations.isEmpty() != true){
		for (int lv6 = inRemoteSynchronizations.size()-1 ; lv6 >= 0; lv6--){
			if (inRemoteSynchronizations.get(lv6) == null){
				TransactionThread.log.debugMessage("RemoteSynchronizations object is null", new Integer(lv6));
				inRemoteSynchronizations.remove(lv6);
			}
		}
		if (inRemoteSynchronizations.isEmpty() == true){
			return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "RemoteSynchronizations contained null values", null);
		}
	}
		

	CIMProperty prop;
	Vector keys;
	//Get Synchronizations into CIMObjectPath format
	TransactionThread.log.debugMessage("***** Beginning creating COP back from string!!", null);
	String oneSynch = null;
	Vector synchCop = new Vector();

	if (inSynchronizations != null && inSynchronizations.size() != 0) {
		for (int n0 = 0 ; n0 < inSynchronizations.size(); n0 ++){
			oneSynch = (String) inSynchronizations.get(n0);
			TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
			synchCop.add(createStorageSynchronizedCOP(oneSynch));
		}

	}// end if inSynchronizations

	if (inRemoteSynchronizations != null && inRemoteSynchronizations.size() != 0) {
		for (int n0 = 0 ; n0 < inRemoteSynchronizations.size(); n0 ++){
			oneSynch = (String) inRemoteSynchronizations.get(n0);
			oneSynch.substring(0, oneSynch.indexOf('.'));
			TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP in remote", null);
			synchCop.add(createStorageSynchronizedCOP(oneSynch));
		}
	
		// Each remote synchronization is paired by index with one SourceTargetInfo entry. That
		// entry is later parsed as a hexadecimal number, so a string like "1f" becomes 31. For
		// that reason the sizes must match exactly.
		if (inSourceTargetInfo == null || inSourceTargetInfo.size()!= inRemoteSynchronizations.size()) {
			return createReturnValue(CS_INVALID_SOURCEINFO_OR_TARGETINFO, "SourceTargetInfo must match RemoteSynchronized size", null);
		}
	}// end if inRemoteSynchronizations	
	
	TransactionThread.log.debugMessage("***** done creating CIMObjectPath vector for either Synchronizations RemoteSynchronizations!", null);
	
	NICopyResult niCpRst[] = null;
	boolean operationAll = true;
	int failedNum = 0;
	String[] niResults;

try{	
	Vector sourceVolCop = new Vector();
	Vector targetVolCop = new Vector();
	
	TransactionThread.log.debugMessage("***** Beginning getting vols cop from cops!", null);
	
	// validation
	if (inSynchronizations != null && inSynchronizations.size() != 0) {
		CIMObjectPath srcVol = null;
		CIMObjectPath tgtVol = null;
		TransactionThread.log.debugMessage("***** There are "+synchCop.size()+" cops", null);
		// sourceVolCop and targetVolCop grow in step with synchCop. Index ja therefore always
		// names the same pair in all three lists, and the later loops rely on that alignment.
		for (int ja = 0;ja < synchCop.size(); ja++){
			if (synchCop.get(ja) != null && !((CIMObjectPath)synchCop.get(ja)).getObjectName().equals("IBMTSESS_StorageSynchronized")) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Synchronizations is not a IBMTSESS_StorageSynchronized", null); 
			}	else {
				TransactionThread.log.debugMessage("***** Beginning getting keys!", null);
				keys = ((CIMObjectPath)synchCop.get(ja)).getKeys();
				if (keys != null){
					TransactionThread.log.debugMessage("***** There are "+keys.size()+" keys", null);
				}
				for (int na3 = 0; na3 < keys.size(); na3 ++){
					prop = (CIMProperty)keys.get(na3);
					TransactionThread.log.debugMessage("***** prop.getName() = " + prop.getName(), null);
					TransactionThread.log.debugMessage("***** prop.getValue() = " + prop.getValue(), null);
					if (prop.getName().equalsIgnoreCase("SystemElement")){
						srcVol = (CIMObjectPath) prop.getValue().getValue();
						TransactionThread.log.debugMessage("***** Done setting srcVol = "+ srcVol, null);
					} else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
						tgtVol = (CIMObjectPath) prop.getValue().getValue();
						TransactionThread.log.debugMessage("***** Done setting tgtVol = "+ tgtVol, null);
					}
				}
				TransactionThread.log.debugMessage("***** Done getting srcVol and tgtVol", null);
				if (( srcVol == null)||( tgtVol == null)){
					TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Synchronizations is not a IBMTSESS_StorageSynchronized", null); 
				}else{
					TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVol.getObjectName(), null);
					TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVol.getObjectName(), null);
					if (synchCop.get(ja)!=null &&(
					!srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") ||
					!tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") ))
					{
						return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);
					}			
				}
				sourceVolCop.add(srcVol);
				targetVolCop.add(tgtVol);
				TransactionThread.log.debugMessage("***** Done adding to sourceVol and targetVol", null);
			}
		}
	}// end if inSynchronizations
	if (inRemoteSynchronizations != null && inRemoteSynchronizations.size() != 0) {
		TransactionThread.log.debugMessage("RemoteSynchronizations.size() = " + inRemoteSynchronizations.size(), null);
		CIMObjectPath srcVol = null;
		CIMObjectPath tgtVol = null;
		for (int ra = 0;ra < synchCop.size(); ra++){
			if (synchCop.get(ra) != null && !((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized")&& 
			!((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized")) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "RemoteSynchronizations is neither IBMTSESS_RemoteSourceStorageSynchronized nor IBMTSESS_RemoteTargetStorageSynchronized", null); 
			}	else {
				keys = ((CIMObjectPath)synchCop.get(ra)).getKeys();
				for (int ra3 = 0; ra3 < keys.size(); ra3 ++){
					prop = (CIMProperty)keys.get(ra3);
					if (prop.getName().equalsIgnoreCase("SystemElement")){	
						srcVol = (CIMObjectPath) prop.getValue().getValue();
					} else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
						tgtVol = (CIMObjectPath) prop.getValue().getValue();
					}
				}
				
				// For a remote target association, the local side must be SystemElement and the
				// remote side must be SyncedElement. For a remote source association the roles are
				// reversed.
				if ((((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized")) &&
				(!srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") ||
				!tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ))
				{
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement or SyncedElement in RemoteTargetStorageSynchronized is NOT correct.", null);
				}	

				if ((((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized")) &&
				(!srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ||
				!tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") )) {
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement or SyncedElement in RemoteSourceStorageSynchronized is NOT correct.", null);
				}						

				sourceVolCop.add(srcVol);
				targetVolCop.add(tgtVol);
				TransactionThread.log.debugMessage("***** Done adding to sourceVol and targetVol for remote", null);

				// the local volume of the remote pair must belong to this device
				String idFrmVol = null;
				// Whichever side of the remote pair is local must report this device's SystemName.
				// For a target association that is the source volume; for a source association it
				// is the target volume.
				if ((((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized"))){
					idFrmVol = (String) (source.getFastProperty(context.transactionID,srcVol,"IBMTSESS_Volume","SystemName").getValue());
					TransactionThread.log.debugMessage("idFrmVol is " + idFrmVol, null);
				}else if(((CIMObjectPath)synchCop.get(ra)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized")){
					idFrmVol = (String) (source.getFastProperty(context.transactionID, tgtVol,"IBMTSESS_Volume","SystemName").getValue());
					TransactionThread.log.debugMessage("idFrmVol is " + idFrmVol, null);					
				}
				if (!(idFrmVol.equalsIgnoreCase(config.id))){
					return createReturnValue(SYSTEM_SCOPE, "SystemElement/SyncedElement in RemoteSourceStorageSynchronized/RemoteTargetStorageSynchronized is NOT from the same SHARK as StorageConfigurationService.", null);
				}
			}
		}
	}// end if inRemoteSynchronizations

	NIVolumeID niSource ;
	NIVolumeID niTarget ;
	Vector niSourcesV=new Vector();
	Vector niTargetsV=new Vector();
	boolean sourceIsRemote = false;
	boolean targetIsRemote = false;
	
	//Logging Time
	long getNiVolStartTime=System.currentTimeMillis();
	if (inOptions != null && inOptions.size() != 0) {
		TransactionThread.log.debugMessage("***** Options.size() = " + inOptions.size(), null);
		int optCode = 0;
		int cmpCode = -1;
		Integer tmpOptCode = null;
		String tmpOptCodeS = null;
		
		//Check if syncs were initialized the same way
		for (int jb = 0;jb < inOptions.size(); jb++){
			optCode = ((UnsignedInt16) inOptions.elementAt(jb)).intValue(); //Code
			tmpOptCode = new Integer(optCode);
			tmpOptCodeS = tmpOptCode.toString();
			// Only the leading digit of the option code is kept, because it is the copy type. All
			// options must share that digit, and it must also equal CopyType when CopyType is
			// given. A mismatch is rejected before any volume lookup or device call.
			tmpOptCodeS = tmpOptCodeS.substring(0,1); //Copy Type
			int tmpCode = -1;
			try{
				tmpCode = Integer.parseInt(tmpOptCodeS);
			}
			catch (NumberFormatException nfe) {}
			// The -1 sentinel means no copy type has been seen yet. Once cmpCode is set, it never
			// changes for the rest of the loop.
			if (cmpCode == -1 && tmpCode != -1) {
				cmpCode = tmpCode;
				if (myCopyType != -1){
					if (cmpCode != myCopyType){
						return createReturnValue(CS_INVALID_OPTION, optCode + "", null);
					}
				}
			}
			if (cmpCode != tmpCode){
				// Combination of options not allowed!
				return createReturnValue(CS_OPTIONS_MISMATCH, optCode + "", null);
			}
		}
		
		for (int jc = 0;jc < sourceVolCop.size(); jc++){
			niSource = null;
			niTarget = null;
			//sourceVolCop and targetVolCop sized exactly as inSynchronizations
			if (((CIMObjectPath) sourceVolCop.get(jc)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
				niSource = getNiVolFromCop(context, (CIMObjectPath) sourceVolCop.get(jc), cmpCode);
			} else if (((CIMObjectPath) sourceVolCop.get(jc)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
				// The matching SourceTargetInfo entry is parsed in base 16 to locate the remote
				// volume. The same index jc is used for the source and the target of the pair.
				niSource = getNiVolFromRemoteCop(context, (CIMObjectPath)sourceVolCop.get(jc),Integer.parseInt((String)inSourceTargetInfo.get(jc),16));
				sourceIsRemote = true;
			} 
					
			if (niSource == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null); 
			} else {
				niSourcesV.add(niSource);
			}
			
			if (((CIMObjectPath) targetVolCop.get(jc)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
				niTarget = getNiVolFromCop(context, (CIMObjectPath) targetVolCop.get(jc), cmpCode);
			}else if (((CIMObjectPath) targetVolCop.get(jc)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
				niTarget = getNiVolFromRemoteCop(context, (CIMObjectPath)targetVolCop.get(jc),Integer.parseInt((String)inSourceTargetInfo.get(jc),16));
				targetIsRemote = true;
			}
			if (niTarget == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null); 
			} else {
				niTargetsV.add(niTarget);	
			}
		}
	}else{	
		TransactionThread.log.debugMessage("***** No option!", null);
		for (int jd = 0;jd < sourceVolCop.size(); jd++){
			niSource = null;
			niTarget = null;
			//sourceVolCop and targetVolCop sized exactly as inSynchronizations		
			if (((CIMObjectPath) sourceVolCop.get(jd)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
				niSource = getNiVolFromCop(context, (CIMObjectPath) sourceVolCop.get(jd));
			} else if (((CIMObjectPath) sourceVolCop.get(jd)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
				niSource = getNiVolFromRemoteCop(context,(CIMObjectPath) sourceVolCop.get(jd),Integer.parseInt((String)inSourceTargetInfo.get(jd),16));
				sourceIsRemote = true;				
			}
			
			if (niSource == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null); 
			} else {
				niSourcesV.add(niSource);
			}
			
			if (((CIMObjectPath) targetVolCop.get(jd)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
				niTarget = getNiVolFromCop(context, (CIMObjectPath) targetVolCop.get(jd));
			}else if (((CIMObjectPath) targetVolCop.get(jd)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
				niTarget = getNiVolFromRemoteCop(context, (CIMObjectPath)targetVolCop.get(jd),Integer.parseInt((String)inSourceTargetInfo.get(jd),16));
				targetIsRemote = true;
			}
			
			if (niTarget == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null); 
			} else {
				niTargetsV.add(niTarget);	
			}			
		}
	}//end of options else	
	TransactionThread.log.debugMessage("***** done getNiVolFromCop/getNiVolFromRemoteCop", null);
	TransactionThread.log.getTime("ModifySynchronizations: getNiVolFromCop", getNiVolStartTime, System.currentTimeMillis());
			
	if ((niSourcesV.size() == 0) || (niTargetsV.size() == 0)) {
		return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null); 
	}

	TransactionThread.log.debugMessage("***** Beginning of get NIService obj", null);		
	//Logging Time
    TransactionThread.log.getTime("ModifySynchronizations: Get NIServices - method start", methodStartTime, System.currentTimeMillis());
	
	NIConnection ni = null;
	ni = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
	if (ni == null) { 
        return createNULLErrorValue(
            1, null, ni); }
	
	if (!ni.checkNiConnection()) {
		return createConnectionFailValue(null, ni);}

	TransactionThread.log.debugMessage("***** Beginning of checking the copy relationship is still there!", null);		
	long queryRelASyncStartTime=0;
		
	NIFlashCopyService niService = ((NIFlashCopyService)ni.getNIService((byte) 6));
	if (niService == null){
		return createNULLErrorValue(2, "Cannot retrieve FlashCopyService", ni);
	}
	NIPPRCService niService1 = ((NIPPRCService)ni.getNIService((byte) 12));
	if (niService1 == null){
		return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", ni);
	}
	TransactionThread.log.debugMessage("After niService", null);
	boolean supFC = false;
	boolean supPPRC = false;
	int notExistNum = 0;
	Vector vPtQR = new Vector();
	boolean isPersistent = false;
	int pairCopyType = 0;
	boolean isSync = false;
	boolean allSuspended = false;
	// The source and target lists are built in step, so pair lj joins the lj-th source with the
	// lj-th target. Any failure while building the pairs is reported as an invalid source or
	// target.
	NIResourceIDPair[] niThPs = new NIResourceIDPair[niSourcesV.size()];
	try{
		for (int lj = 0; lj < niSourcesV.size(); lj++){
			niThPs[lj] = new NIResourceIDPair((NIVolumeID)niSourcesV.get(lj),(NIVolumeID)niTargetsV.get(lj));
		}
	}	
	catch(Exception e){
		TransactionThread.log.exception(e);
		return createReturnValue(CS_INVALID_SOURCE_OR_TARGET, null, ni);
	}
	// Without CopyType, the copy type is found by asking the device. FlashCopy is queried first,
	// and PPRC is queried only if FlashCopy reports no relationships. supFC and supPPRC end up
	// mutually exclusive.
	if (inCopyType == null){
		TransactionThread.log.debugMessage("CopyType is null", null);
		TransactionThread.log.debugMessage("Before queryRelationship", null);
		queryRelASyncStartTime=System.currentTimeMillis();
		
		Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship", niThPs);
		NICopyServicesQueryResult niCopySrvQRslt = niService.queryRelationship(niThPs);
		Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", niCopySrvQRslt);
		
		TransactionThread.log.debugMessage("After queryRelationship", null);
		TransactionThread.log.getTime("ModifySynchronizations: queryRelationship pair", queryRelASyncStartTime, System.currentTimeMillis());
		Vector vtmpPtQR = null;
		// no usable FlashCopy relationship found, so look for PPRC relationships
		if (niCopySrvQRslt == null || !niCopySrvQRslt.isSuccessful() || niCopySrvQRslt.getRelationshipList().size() == 0) {
			Utils.showNIMethodParams("NIPPRCService", "queryRelationship", niThPs);
			NICopyServicesQueryResult niCopySrvQRslt1 = niService1.queryRelationship(niThPs);
			Utils.logNIResultValue("NIPPRCService", "queryRelationship", niCopySrvQRslt1);
			
			if (niCopySrvQRslt1 == null || (niCopySrvQRslt1 != null && !niCopySrvQRslt1.isSuccessful())){
				return createNULLErrorValue(3, "Synchronizations Or RemoteSynchronizations does NOT exist.", ni);
			}else{
				vtmpPtQR = niCopySrvQRslt1.getRelationshipList();
			}
			for (int lj = 0; lj < vtmpPtQR.size(); lj++){
				if (vtmpPtQR.elementAt(lj) == null){
					TransactionThread.log.debugMessage("Synchronizations Or RemoteSynchronizations  " + lj + " does NOT exist", null);
					notExistNum ++;
				}
			}		
			supPPRC = true;
		} else {
			vtmpPtQR = niCopySrvQRslt.getRelationshipList();
			for (int lj = 0; lj < vtmpPtQR.size(); lj++){
				if (vtmpPtQR.elementAt(lj) == null){
					TransactionThread.log.debugMessage("Synchronizations Or RemoteSynchronizations in position " + lj + " does NOT exist", null);
					notExistNum ++;
				}
			}
			supFC = true;
		}
		// A null entry in the relationship list means that pair does not exist. The request fails
		// only when none of the pairs exist, so a partial set still goes ahead.
		if (notExistNum == vtmpPtQR.size()){
			return createReturnValue(CS_NO_SYNC, null, ni);
		}
		
		boolean doPprcPathCheck = true;
		if (inDetachPath != null){
			if (!inDetachPath.booleanValue()){
				doPprcPathCheck = false;
			}
		}
	
		//If detachPath true and operation Detach on a PPRC relationship, remember its paths
		if (doPprcPathCheck && supPPRC && supOper == 2){
			TransactionThread.log.debugMessage("***** beginning checking if PPRCPath exist for PPRC relationship!", null);		
			NILogicalPathQueryResult tmpQRes = null;
	
			for (int jcb = 0;jcb < niSourcesV.size(); jcb++){
				tmpQRes = null;
				if (supPPRC && vtmpPtQR.elementAt(jcb) != null){
					Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath", new NILSSID[]{((NIVolumeID)niSourcesV.get(jcb)).getLSS()} );
					tmpQRes = niService1.queryPPRCPath(new NILSSID[]{((NIVolumeID)niSourcesV.get(jcb)).getLSS()});
					Utils.logNIResultValue("NIPPRCService", "queryPPRCPath", tmpQRes);
					vPtQR.add(tmpQRes);
				}
			}
		}
		TransactionThread.log.debugMessage("***** ModifySynchronizations core processing starts!", null);
		//Logging Time
	    TransactionThread.log.getTime("ModifySynchronizations: core processing start - method start", methodStartTime, System.currentTimeMillis());
			
		// all existing relationships must have the same copy type (0 = none seen yet)
		int suspendedSyncPairCount = 0;
		for (int jc = 0; jc < vtmpPtQR.size(); jc ++){
			if (vtmpPtQR.elementAt(jc) != null){
				NIAttribute tmpAtt = ((NIRelationship)vtmpPtQR.elementAt(jc)).getAttributes();
				if (tmpAtt instanceof NIFlashCopyAttribute){
					isPersistent = ((NIFlashCopyAttribute)tmpAtt).isPersistent();
					if (isPersistent) {
						if (pairCopyType != 4 && pairCopyType != 0) {
							return createReturnValue(CS_OPTIONS_MISMATCH, "Modify Synchronizations works for same copy type only.", ni);
						}
						pairCopyType = 4;
					} else {
						if (pairCopyType != 5 && pairCopyType != 0) {
							return createReturnValue(CS_OPTIONS_MISMATCH, "Invalid combination of options. Modify Synchronizations works for same copy type only.", ni);
						}
						pairCopyType = 5;
					}			
				} else if (tmpAtt instanceof NIPPRCAttribute){
					isSync = ((NIPPRCAttribute)tmpAtt).isSynchronous();
					if (((NIPPRCAttribute)tmpAtt).isSuspended())
					{							
						suspendedSyncPairCount++;
					}

					if (isSync) {
						if (pairCopyType != 3 && pairCopyType != 0) {
							return createReturnValue(CS_OPTIONS_MISMATCH, "Invalid combination of options. Modify Synchronizations works for same copy type only.", ni);
						}
						pairCopyType = 3;
					} else {
						if (pairCopyType != 2 && pairCopyType != 0) {
							return createReturnValue(CS_OPTIONS_MISMATCH, "Invalid combination of options. Modify Synchronizations works for same copy type only.", ni);
						}
						pairCopyType = 2;
					}	
				}			
			}
		}
	
		// All pairs count as suspended only if every existing pair is suspended. With 3 pairs, 1
		// of them missing and 2 suspended, the check is 2 == 3 - 1, so it is true.
		allSuspended = (suspendedSyncPairCount == vtmpPtQR.size() - notExistNum);
	}
	else{
		TransactionThread.log.debugMessage("CopyType is NOT null", null);
		pairCopyType = myCopyType;
		switch (myCopyType){
			case 2: //PPRC Async pair
				supPPRC = true;
				isSync = false;
				break;
			case 3: //PPRC Sync pair
				supPPRC = true;
				isSync = true;
				break;
			case 4: //FC Persistent pair
				supFC = true;
				isPersistent = true;
				break;
			case 5: //FC NonPersistent pair
				supFC = true;
				isPersistent = false;
				break;
			default:
				TransactionThread.log.debug("Not supported copy type used (" + myCopyType + ")" );
				break;
		}// end of switch			
	}
	TransactionThread.log.getTime("ModifySynchronizations: option processing start - method start", methodStartTime, System.currentTimeMillis());			
	
	// This table maps option codes to device option objects. The same device option can be reached
	// from more than one copy type, for example 40203 and 50203. Codes that are not listed here,
	// apart from 3, 4 and 40407, are rejected as invalid options.
	Hashtable optValues = new Hashtable();
		
	optValues.put(new UnsignedInt16(50202), NIFlashCopyWithdrawInitiateBackground.Option);
	optValues.put(new UnsignedInt16(40203), NIFlashCopyWithdrawTargetIssue.Option);
	optValues.put(new UnsignedInt16(50203), NIFlashCopyWithdrawTargetIssue.Option);
	optValues.put(new UnsignedInt16(20203), NIPPRCTerminateIssueSource.Option);
	optValues.put(new UnsignedInt16(30203), NIPPRCTerminateIssueSource.Option);
	optValues.put(new UnsignedInt16(40208), NIFlashCopyWithdrawCommit.Option);
	optValues.put(new UnsignedInt16(50208), NIFlashCopyWithdrawCommit.Option);
	optValues.put(new UnsignedInt16(40209), NIFlashCopyWithdrawRevert.Option);
	optValues.put(new UnsignedInt16(20304), NIPPRCSuspendIssueSource.Option);
	optValues.put(new UnsignedInt16(30304), NIPPRCSuspendIssueSource.Option);
	
	NIPPRCSuspend[] sus = null;
	boolean isInitiateBackground = false;
	boolean isFCTrgtIssue = false;
	boolean noIssueTarget = true; //false once an option with number 3 or 4 is given
	boolean availNoCopy = false; //true if option 40407 is given
	Vector oVec  = null; 
	
	int copyTypeCheck;
	int operationCheck;
	int opt;
	
	oVec = new Vector();
	if (inOptions != null) {
		TransactionThread.log.debugMessage("***** Options.size() = " + inOptions.size(), null);
		int optCode = 0;
		for (int jc = 0;jc < inOptions.size(); jc++){
			optCode = ((UnsignedInt16) inOptions.elementAt(jc)).intValue(); //Code
			if (optCode == 50202){
				isInitiateBackground = true;
			}
			if (optCode == 50203){
				isFCTrgtIssue = true;
			}
			if(optCode == 20203 || optCode == 30203 || optCode == 40203 || optCode == 50203 || optCode == 20304 || optCode == 30304){
					// When an issue-target option is requested, each remote pair's target volume
					// must report this device's SystemName. Otherwise the request would be issued
					// against a volume this service does not own.
					for (int x = 0;x < inRemoteSynchronizations.size(); x++){
						String idFrmVol = (String) (source.getFastProperty(context.transactionID,(CIMObjectPath)targetVolCop.get(x),"IBMTSESS_Volume","SystemName").getValue());
						TransactionThread.log.debugMessage("idFrmVol is " + idFrmVol, null);					
						if (!(idFrmVol.equalsIgnoreCase(config.id))){
							return createReturnValue(SYSTEM_SCOPE, "IssueTarget option on current target is NOT from the same SHARK as StorageConfigurationService.", ni);
						}
					}
			}
			// option code = copy type * 10000 + operation * 100 + option number
			copyTypeCheck = optCode / 10000;
			operationCheck = optCode / 100 % 100;
			opt = optCode % 10000 % 100;
			TransactionThread.log.debugMessage("***** optCode= " + optCode, null);
			TransactionThread.log.debugMessage("***** copyTypeCheck = " + copyTypeCheck, null);
			TransactionThread.log.debugMessage("***** operationCheck = " + operationCheck, null);
			TransactionThread.log.debugMessage("***** opt= " + opt, null);
			if (pairCopyType != copyTypeCheck){
				return createReturnValue(CS_INVALID_OPTION, "CopyType " + pairCopyType + " doesn't provide option "+ opt +" under operation " + supOper, ni);
			}
			if (supOper != operationCheck){
				return createReturnValue(CS_INVALID_OPTION, "Operation " + supOper + " doesn't provide option " + opt, ni);
			}					
			// This check runs inside the loop, so it fires as soon as both 50202 and 50203 have
			// been seen, whatever their order.
			if (isInitiateBackground && isFCTrgtIssue){
				return createReturnValue(CS_INVALID_OPTION, "Can't request both InitiateBackgroundCopy and IssueTarget at the same time", ni);
			}
			
			// Option numbers 3 and 4 are not added to the option list here. They only clear
			// noIssueTarget, and the Detach and Fracture branches below then add the matching
			// issue-target option themselves. Code 40407 only sets availNoCopy. Any other code
			// must appear in optValues, or it is rejected.
			if (opt != 3 && opt != 4){
				// With 40407 given, the ResyncReplica FlashCopy branch leaves out the
				// no-background-copy option.
				if (optCode == 40407) {
					availNoCopy = true;	
				}else {
					if (optValues.get(new UnsignedInt16(optCode)) == null){
						return createReturnValue(CS_INVALID_OPTION, optCode+"", ni);
					}
					oVec.add(optValues.get(new UnsignedInt16(optCode)));
				}						
			}else{
				noIssueTarget = false;
			}
		}
	}// end of if options
	
	if (supOper == 2){ //Detach operation
		long opStartTime=System.currentTimeMillis();
		TransactionThread.log.debugMessage("Operation is Detach", null);
		if (supFC){	// detach FC		
			if (!noIssueTarget){
				oVec.add(NIFlashCopyWithdrawTargetIssue.Option);
			}
			TransactionThread.log.debugMessage("***** operation 2, FC, optVec.size() = " + oVec.size(), null);
			NIFlashCopyWithdraw[] withOp = (NIFlashCopyWithdraw[])oVec.toArray(new NIFlashCopyWithdraw[0]);
			for (int jb = 0; jb < oVec.size(); jb ++){
				TransactionThread.log.debugEntry("Options " + jb + " " + withOp[jb].toString(), null); 
			}
			try {
				//Logging Time
				long termStartTime=System.currentTimeMillis();
				
				Utils.showNIMethodParams("NIFlashCopyService", "withdraw", new Object[] {(NIResourceIDPair[])niThPs, withOp});
				niCpRst = niService.withdraw((NIResourceIDPair[])niThPs, (NIFlashCopyWithdraw[]) withOp);
				Utils.logNIResultValue("NIFlashCopyService", "withdraw", niCpRst);
				TransactionThread.log.getTime("ModifySynchronizations: withdraw", termStartTime, System.currentTimeMillis());
								
			} catch (Exception e) {
				return createInternalExceptionValue(e, "Exception occured in calling withdraw on Internal Services.", ni);
			}
		} else if (supPPRC){ // detach pprc
			// Terminate is issued at the source, unless an issue-target option was given or the
			// source volume is remote. In those cases it is issued at the target. It is always
			// unconditional.
			if (noIssueTarget && !sourceIsRemote){
				oVec.add(NIPPRCTerminateIssueSource.Option);
			}else{
				oVec.add(NIPPRCTerminateIssueTarget.Option);
			}
			oVec.add(NIPPRCTerminateUnconditional.Option);
			TransactionThread.log.debugMessage("***** operation 2, PPRC, optVec.size() = " + oVec.size(), null);
			TransactionThread.log.debugMessage("***** pprcTOption.length = " + oVec.size(), null);
			NIPPRCTerminate[] tmpPTO = (NIPPRCTerminate[])oVec.toArray(new NIPPRCTerminate[0]);
			for (int jb = 0; jb < tmpPTO.length; jb ++){
				TransactionThread.log.debugEntry("Options " + jb + " " + tmpPTO[jb].toString(), null); 
			}
			try {
				//Logging Time
				long termStartTime=System.currentTimeMillis();
				
				Utils.showNIMethodParams("NIPPRCService", "terminate", new Object[] {(NIResourceIDPair[])niThPs, tmpPTO});
				niCpRst = niService1.terminate((NIResourceIDPair[])niThPs, tmpPTO);
				Utils.logNIResultValue("NIPPRCService", "terminate", niCpRst);
				TransactionThread.log.getTime("ModifySynchronizations: terminate in detach", termStartTime, System.currentTimeMillis());			
				
			} catch (Exception e) {
				return createInternalExceptionValue(e, "Exception occured in calling terminate on Internal Services.", ni);
			}	
		}
		TransactionThread.log.getTime("ModifySynchronizations: end of detach", opStartTime, System.currentTimeMillis());
		
	} else if (supOper == 3){ //Fracture operation
		long opStartTime=System.currentTimeMillis();
		TransactionThread.log.debugMessage("Operation is Fracture", null);
		if (!supPPRC){
        	return createReturnValue(CS_INVALID_OPERATION, "Suspend only applies to PPRC", ni); 
		}
		TransactionThread.log.debugMessage("Suspend a PPRC pair", null);
			
		// The issue-side choice works the same way as for Detach. Suspend is also always sent as
		// unconditional.
		if (noIssueTarget && !sourceIsRemote){
			oVec.add(NIPPRCSuspendIssueSource.Option);
		}else{
			oVec.add(NIPPRCSuspendIssueTarget.Option);
		}
		oVec.add(NIPPRCSuspendUnconditional.Option);
		sus = new NIPPRCSuspend[oVec.size()];
		TransactionThread.log.debugMessage("***** operation 3, PPRC, optVec.size() = " + oVec.size(), null);
		for (int i = 0; i < oVec.size(); i ++){
			sus[i] = (NIPPRCSuspend)oVec.elementAt(i);
			TransactionThread.log.debugEntry("Options " + i + " " + sus[i].toString(), null); 
		}
		try { 
			//Logging Time
			long termStartTime=System.currentTimeMillis();
				
			Utils.showNIMethodParams("NIPPRCService", "suspend", new Object[] {niThPs, sus});
			niCpRst = niService1.suspend((NIResourceIDPair[]) niThPs, (NIPPRCSuspend[]) sus);
			Utils.logNIResultValue("NIPPRCService", "suspend", niCpRst);
			TransactionThread.log.getTime("ModifySynchronizations: suspend in fracture", termStartTime, System.currentTimeMillis());			

		} catch (Exception e) {
			return createInternalExceptionValue(e, "Exception occured in calling suspend on Internal Services.", ni);
		}
		TransactionThread.log.getTime("ModifySynchronizations: end of fracture", opStartTime, System.currentTimeMillis());	
	} else if (supOper == 4){ //ResyncReplica operation
		long opStartTime=System.currentTimeMillis();
		TransactionThread.log.debugMessage("Operation is ResyncReplica", null);
		if (supFC){ //FlashCopy Incremental
			// An incremental resync needs a persistent FlashCopy relationship. Non-persistent
			// pairs are refused.
			if (!isPersistent){
				return createReturnValue(CS_INVALID_FC_OPERATION, null, ni); 
			} 
			TransactionThread.log.debugMessage("Incremental UnSyncAssoc Flash Copy", null);	
			oVec.add(NIFlashCopyEstablishIncrement.Option);
			oVec.add(NIFlashCopyEstablishPersistent.Option);
			oVec.add(NIFlashCopyEstablishRecordChanges.Option);
			
			if (!availNoCopy){
				oVec.add(NIFlashCopyEstablishNoBackgroundCopy.Option);
			}
			NIFlashCopyEstablish[] establish = new NIFlashCopyEstablish[oVec.size()];
			TransactionThread.log.debugMessage("***** operation 4, FC, optVec.size() = " + oVec.size(), null);
			for (int jb = 0; jb < oVec.size(); jb ++){
				establish[jb] = (NIFlashCopyEstablish)oVec.elementAt(jb);
			}
			for (int jb = 0; jb < establish.length; jb ++){
				TransactionThread.log.debugEntry("Options " + jb + " " + establish[jb].toString(), null); 
			}
			try { 
				Utils.showNIMethodParams("NIFlashCopyService", "establish", new Object[] {(NIResourceIDPair[])niThPs, establish});
				
				niCpRst = niService.establish((NIResourceIDPair[]) niThPs, (NIFlashCopyEstablish[]) establish);
				Utils.logNIResultValue("NIFlashCopyService", "establish", niCpRst);
			}catch (Exception e) {
				return createInternalExceptionValue(e, "Exception occured in calling suspend on Internal Services.", ni);
			}
		}else{ //PPRC
			// PPRC resync is only allowed when both volumes are local.
			if (!supPPRC || sourceIsRemote || targetIsRemote){
				return createReturnValue(CS_INVALID_PPRC_OPERATION, null, ni);
			}
			TransactionThread.log.debugMessage("Re-sync PPRC pair", null);			
			// With CopyType null, a PPRC resync is allowed only when every existing pair is
			// suspended. With CopyType given, no suspension check is made. The sync mode picks
			// either the synchronous option or the extended-distance option.
			if ((isSync && allSuspended && inCopyType == null) || (isSync && inCopyType != null)){
				TransactionThread.log.debugMessage("Re-sync PPRC pair (Fractured Sync) ", null);			
				oVec.add(NIPPRCEstablishInitialCopyOutOfSync.Option);
				oVec.add(NIPPRCEstablishSynchronous.Option);
				
				TransactionThread.log.debugMessage("***** operaton 4, PPRC, ct 3, optVec.size() = " + oVec.size(), null);
				NIPPRCEstablish[] ntEstablish = (NIPPRCEstablish[])oVec.toArray(new NIPPRCEstablish[0]);
				
				for (int jb = 0; jb < ntEstablish.length; jb ++){
					TransactionThread.log.debugEntry("Options " + jb + " " + ntEstablish[jb].toString(), null); 
				}
				try { 
					Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {(NIResourceIDPair[])niThPs, ntEstablish});
					
					niCpRst = niService1.establish((NIResourceIDPair[]) niThPs, ntEstablish);
					Utils.logNIResultValue("NIPPRCService", "establish", niCpRst);
				}catch (Exception e) {
					return createInternalExceptionValue(e, "Exception occured in calling establish on Internal Services.", ni);
				}
			} else if ((!isSync && allSuspended && inCopyType == null) || (!isSync && inCopyType != null)){
				TransactionThread.log.debugMessage("Re-sync PPRC pair (ASync)", null);			
				oVec.add(NIPPRCEstablishInitialCopyOutOfSync.Option);
				oVec.add(NIPPRCEstablishExtendedDistance.Option);
				
				TransactionThread.log.debugMessage("***** operaton 4, PPRC, ct 2, optVec.size() = " + oVec.size(), null);
				NIPPRCEstablish[] ntEstablish = (NIPPRCEstablish[])oVec.toArray(new NIPPRCEstablish[0]);
				
				for (int jb = 0; jb < ntEstablish.length; jb ++){
					TransactionThread.log.debugEntry("Options " + jb + " " + ntEstablish[jb].toString(), null); 
				}
				try { 
					//Logging Time
					long termStartTime=System.currentTimeMillis();
						
					Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {(NIResourceIDPair[])niThPs, ntEstablish});
					niCpRst = niService1.establish((NIResourceIDPair[]) niThPs, ntEstablish);
					Utils.logNIResultValue("NIPPRCService", "establish", niCpRst);
	
					TransactionThread.log.getTime("ModifySynchronizations:establish in ResyncReplica", termStartTime, System.currentTimeMillis());			
					
				}catch (Exception e) {
					return createInternalExceptionValue(e, "Exception occured in calling establish on Internal Services.", ni);
				}
			}else{
				return createReturnValue(CS_INVALID_PPRC_OPERATION, null, ni);
			}
		}
		TransactionThread.log.getTime("ModifySynchronizations: end of ResyncReplica", opStartTime, System.currentTimeMillis());			
	}	else if (supOper == 5){
		// Restore from Replica operation
		long opStartTime=System.currentTimeMillis();
		TransactionThread.log.debugMessage("Operation is Restore from Replica", null);
		if (!supFC){
				return createReturnValue(CS_INVALID_OPERATION, null, ni);
		}
		if (!isPersistent){
			return createReturnValue(CS_INVALID_FC_OPERATION, null, ni);
		}else{ // RESTORE
			TransactionThread.log.debugMessage("Restore Flash Copy", null);	
			if (inCopyType == null){
				NICopyServicesQueryResult niCopySrvQRslt;
				NICopyServicesQueryResult niCopySrvQRslt1;
				Vector vtmpPtQR;
				// a source that is already the target of another relationship can't be restored
				for (int lj = 0; lj < niSourcesV.size(); lj++){
					long querryFCStartTime=System.currentTimeMillis();
					
					Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship", (NIVolumeID)niSourcesV.get(lj));
					niCopySrvQRslt = niService.queryRelationship((NIVolumeID)niSourcesV.get(lj));
					Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", niCopySrvQRslt);				
					TransactionThread.log.getTime("ModifySynchronizations: queryRelationship niSource", querryFCStartTime, System.currentTimeMillis());			
					if (niCopySrvQRslt != null && niCopySrvQRslt.isSuccessful() && niCopySrvQRslt.getRelationshipList().size() > 0) {
						vtmpPtQR = niCopySrvQRslt.getRelationshipList();
						for (int lp = 0; lp < vtmpPtQR.size(); lp ++){
							if ((vtmpPtQR.elementAt(lp)) != null && ((NIVolumeID)((NIRelationship)vtmpPtQR.elementAt(lp)).getResourcePair().getTarget()).compareTo(niSourcesV.get(lj)) == 0){
								return createReturnValue(CS_INVALID_SOURCE, "SourceVolume is already a TargetElement in other StorageSynchronized (FlashCopy) relationship", ni);
							}
						}
					}
					long querryPPRCStartTime=System.currentTimeMillis();
					
					Utils.showNIMethodParams("NIPPRCService", "queryRelationship", new Object[] {(NIVolumeID)niSourcesV.get(lj), (NIVolumeID)niSourcesV.get(lj)});
					niCopySrvQRslt1 = niService1.queryRelationship((NIVolumeID)niSourcesV.get(lj), (NIVolumeID)niSourcesV.get(lj));
					Utils.logNIResultValue("NIPPRCService", "queryRelationship", niCopySrvQRslt1);
					TransactionThread.log.getTime("ModifySynchronizations: queryRelationship 2 niSources", querryPPRCStartTime, System.currentTimeMillis());			
					if (niCopySrvQRslt1 != null && niCopySrvQRslt1.isSuccessful() && niCopySrvQRslt1.getRelationshipList().size() > 0) {
						vtmpPtQR = niCopySrvQRslt1.getRelationshipList();
						for (int lp = 0; lp < vtmpPtQR.size(); lp ++){
							if ((vtmpPtQR.elementAt(lp)) != null && ((NIVolumeID)((NIRelationship)vtmpPtQR.elementAt(lp)).getResourcePair().getTarget()).compareTo(niSourcesV.get(lj)) == 0){
								return createReturnValue(CS_INVALID_SOURCE, "SourceVolume is already a TargetElement in other StorageSynchronized (PPRC) relationship", ni);
							}
						}
					}					
				}//end of for loop lj
			}
			// Restore always uses the same three options: reverse restore, persistent and record
			// changes. Any caller options collected in oVec are ignored here.
			NIFlashCopyEstablish[] nOptions = new NIFlashCopyEstablish[3];
			nOptions[0] = NIFlashCopyEstablishReverseRestore.Option;
			nOptions[1] = NIFlashCopyEstablishPersistent.Option;
			nOptions[2] = NIFlashCopyEstablishRecordChanges.Option;
			try { 
				long establishStartTime=System.currentTimeMillis();
				
				Utils.showNIMethodParams("NIFlashCopyService", "establish", new Object[] {(NIResourceIDPair[])niThPs, nOptions});
				niCpRst =	niService.establish((NIResourceIDPair[]) niThPs, nOptions);
				Utils.logNIResultValue("NIFlashCopyService", "establish", niCpRst);
				TransactionThread.log.getTime("ModifySynchronizations: establish in Restore from Replica", establishStartTime, System.currentTimeMillis());			
			
			}catch (Exception e) {
				return createInternalExceptionValue(e, "Exception occured in calling establish on Internal Services.", ni);
			}
			TransactionThread.log.getTime("ModifySynchronizations: end of Restore from Replica", opStartTime, System.currentTimeMillis());			
		}	
	} else if (supOper == 10 || supOper == 11){ //ResetToSync / ResetToAsync operation
		long opStartTime=System.currentTimeMillis();
		TransactionThread.log.debugMessage("Operation is ResetToAsync/ResetToSync", null);
		if (!supPPRC || sourceIsRemote || targetIsRemote){
			return createReturnValue(CS_INVALID_OPERATION, null, ni);
		}
		// the pairs have to be suspended before they can be re-established in the other mode
		if (!allSuspended && inCopyType == null){
			TransactionThread.log.debugMessage("Suspend a PPRC pair", null);
			NIPPRCSuspend[] tmpSus = null;
			if (!sourceIsRemote){
				tmpSus = new NIPPRCSuspend[]{NIPPRCSuspendIssueSource.Option, NIPPRCSuspendUnconditional.Option};
			}else{
				tmpSus = new NIPPRCSuspend[]{NIPPRCSuspendIssueTarget.Option, NIPPRCSuspendUnconditional.Option};
			}
			
			NICopyResult[] niCpRstTmp = null;
			try { 
				Utils.showNIMethodParams("NIPPRCService", "suspend", new Object[] {(NIResourceIDPair[])niThPs, tmpSus});
				niCpRstTmp = niService1.suspend((NIResourceIDPair[]) niThPs, tmpSus);
				Utils.logNIResultValue("NIPPRCService", "suspend", niCpRstTmp);
			} catch (Exception e) {
				return createInternalExceptionValue(e, "Exception occured in calling suspend on Internal Services.", ni);
			}
			if (niCpRstTmp != null && !niCpRstTmp[0].isSuccessful()){
				return createNIReturnValue(niCpRstTmp[0].getCode(), "Failed to ModifySynchronizations.", ni);
			}			
		}
		
		NIPPRCEstablish[] tmpEst = null;

		// Operation 11 converts sync to async, and 10 converts async to sync. Asking for the mode
		// the pair already has is rejected.
		if (isSync && supOper == 11) {
			TransactionThread.log.debugMessage("Re-sync PPRC pair (To ASync)", null);
			tmpEst = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyOutOfSync.Option, NIPPRCEstablishExtendedDistance.Option};
		}else if(!isSync && supOper == 10){
			TransactionThread.log.debugMessage("Re-sync PPRC pair (To Sync)", null);
			tmpEst = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyOutOfSync.Option, NIPPRCEstablishSynchronous.Option};
		}else{
			return createReturnValue(CS_INVALID_PPRC_OPERATION, null, ni);		
		}
		try {	
			//Logging Time
			long termStartTime=System.currentTimeMillis();
			
			Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {(NIResourceIDPair[])niThPs, tmpEst});
			niCpRst = niService1.establish((NIResourceIDPair[]) niThPs, tmpEst);
			Utils.logNIResultValue("NIPPRCService", "establish", niCpRst);
			TransactionThread.log.getTime("ModifySynchronizations: establish in ResetToAsync/ResetToSync", termStartTime, System.currentTimeMillis());			

		} catch (Exception e) {
			return createInternalExceptionValue(e, "Exception occured in calling establish on Internal Services.", ni);
		}
		TransactionThread.log.getTime("ModifySynchronizations: end of ResetToAsync/ResetToSync", opStartTime, System.currentTimeMillis());			
	} else {
		return createReturnValue(CS_INVALID_OPERATION, null, ni);
	}
	
	// A null result array counts as a device failure. Individual null entries are counted as
	// failed pairs below.
	if (niCpRst == null){
		return createNULLErrorValue(7, "Returned NULL from Internal Services", ni);
	}
	TransactionThread.log.debug("niCpRst size " + niCpRst.length);
	
	niResults = new String[niCpRst.length];
	// "0" marks a pair that succeeded. Failed pairs get the string form of their error return
	// value at the same index.
	String tmpResult0 = "0";
	for (int itRst = 0; itRst < niCpRst.length; itRst ++){
		if (niCpRst[itRst] != null){
			if (!niCpRst[itRst].isSuccessful()) {
				failedNum ++;
				operationAll = false;
				niResults[itRst] = createNIReturnValue(niCpRst[itRst].getCode(), "Internal error in modifying StorageSynchronized[" + itRst + "]", null).toString();
			}else{
				niResults[itRst] = tmpResult0;
			}		
		}else{
			failedNum ++;
			niResults[itRst] = createNULLErrorValue(7, "Internal error in modifying StorageSynchronized", null).toString();
		}
	}
	
		
	if (context.out == null) {
		context.out = new Vector();
	}
	prop = new CIMProperty("NIResults", new CIMValue (niResults, EssProviderConstants.DT_STRING_ARRAY));
	context.out.addElement(prop);
	
	// When CopyType was given, the paths were not queried earlier, so they are queried here after
	// Detach. This happens only if the earlier query produced nothing.
	if (inCopyType != null && vPtQR.size() == 0 && supPPRC && supOper == 2){
		//check exist PPRCPath
		TransactionThread.log.debugMessage("Check if PPRCPath exist for PPRC relationship while CopyType is not null", null);
		boolean doDetach = true;
		if (inDetachPath != null){
			if (!inDetachPath.booleanValue()){
				doDetach = false;
			}
		}
		TransactionThread.log.debug("DetachPath is " + doDetach );		
		if (doDetach){
			NILogicalPathQueryResult tmpQRes = null;
	
			for (int jcb = 0;jcb < niSourcesV.size(); jcb++){
				tmpQRes = null;
				Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath", new NILSSID[]{((NIVolumeID)niSourcesV.get(jcb)).getLSS()} );
				tmpQRes = niService1.queryPPRCPath(new NILSSID[]{((NIVolumeID)niSourcesV.get(jcb)).getLSS()});
				Utils.logNIResultValue("NIPPRCService", "queryPPRCPath", tmpQRes);
				vPtQR.add(tmpQRes);
			}
		TransactionThread.log.debug("The size of PPRCPath is " + vPtQR.size());			
		}
	}
	for (int ji = 0; ji < vPtQR.size(); ji ++){
		boolean doDetach = true;
		if (inDetachPath != null){
			if (!inDetachPath.booleanValue()){
				doDetach = false;
			}
		}
		TransactionThread.log.debugMessage("DetachPath is " + doDetach, null);
		NILogicalPathQueryResult tmpLPQR = (NILogicalPathQueryResult)vPtQR.get(ji);
		if (doDetach==true && supOper == 2 && supPPRC == true && tmpLPQR != null && tmpLPQR.isSuccessful() && tmpLPQR.getLogicalPPRCPaths().size() != 0){
			Vector tmpCV = tmpLPQR.getLogicalPPRCPaths(); //At least one LogicalPath is defined and filled.
			TransactionThread.log.debugMessage("Operation is to remove Path after Detach", null);
			NILSSID srcLss = ((NIVolumeID)niSourcesV.get(ji)).getLSS();
			NILSSID trgLss = ((NIVolumeID)niTargetsV.get(ji)).getLSS();
			
			NIPPRCRemovePath[] nLPQ = null;
			NICopyResult tmpNCR = null;
			int pathSSID = 0;
			int attachedLSS = 0;
			NILogicalPPRCPath tmpLPPPth = null;
			NIHostPortID hpID = null;
			int tgtSSID = 0;
			int tmpTgtLSSNo = 0;
			
			tmpTgtLSSNo = ((NIVolumeID)niTargetsV.get(ji)).getLSS().getLSSNumber();
			tgtSSID = ((NIVolumeID)niTargetsV.get(ji)).getLSS().getSSID();
			if (vPtQR != null){
				for (int jc = 0; jc < tmpCV.size(); jc ++){
					tmpLPPPth = (NILogicalPPRCPath)tmpCV.elementAt(jc);
					hpID = tmpLPPPth.getPort();			
					attachedLSS = tmpLPPPth.getTargetLSSNumber();
					pathSSID = tmpLPPPth.getTargetSSID();
					// remove only the path that leads to the target LSS of this pair
					if (attachedLSS == tmpTgtLSSNo && pathSSID == tgtSSID){
						if ((Object) hpID instanceof NIFCPPortID ){
							nLPQ = new NIPPRCRemovePath[2];
							nLPQ[0] = NIPPRCRemovePathFCP.Option;
							nLPQ[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option;
						}else if((Object) hpID instanceof NIESCONPortID){
							nLPQ = new NIPPRCRemovePath[2];
							nLPQ[0] = NIPPRCRemovePathEscon.Option;
							nLPQ[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option;
						}
						Utils.showNIMethodParams("NIPPRCService", "removePath", new Object[] {srcLss, trgLss, nLPQ} );
						tmpNCR = niService1.removePath(srcLss, trgLss, nLPQ);
						Utils.logNIResultValue("NIPPRCService", "removePath", tmpNCR);				
						
						// Code 89 from removePath is treated like success. The method returns as
						// soon as the first matching path has been removed, so later pairs are not
						// processed.
						if (tmpNCR != null && !tmpNCR.isSuccessful() && tmpNCR.getCode() != 89){
							return createNIReturnValue(tmpNCR.getCode(), "Failed to Delete PPRC Path", ni);
						}
						if ((tmpNCR != null && tmpNCR.isSuccessful()) || (tmpNCR != null && tmpNCR.getCode() == 89)){
								return createReturnValue(0L, ni);
						}
					}
				}				
			}
		}
	}
	ni.release();

}catch (Exception e){
	// Any exception not handled above makes the whole call return 4.
	TransactionThread.log.exception(e);
	return createReturnValue(4L,"");
}		
	
	// If every pair failed and there was just one pair, that pair's device code is parsed from the
	// NIResults entry and returned. If every pair failed and there were several, the result is 4.
	// Some failures alongside some successes give partial success.
	if (operationAll == false){
		if (niCpRst.length == failedNum){
			if (failedNum == 1){
				return createReturnValue(Long.parseLong(((String[]) ((CIMProperty) context.out.elementAt(0)).getValue().getValue())[0]), "Modification failed.");
			}
			return createReturnValue(4L, "Failed. Method returned Internal Services error codes");
		}
		return createReturnValue(PARTIAL_SUCCESS, "Method returned Internal Services error codes", null);
	}
	//All modifications of synchronization passed successfully
	TransactionThread.log.debugExit("Output Parameter Job NIResults", null, niResults);
	return createReturnValue(0L,"");
}
}
