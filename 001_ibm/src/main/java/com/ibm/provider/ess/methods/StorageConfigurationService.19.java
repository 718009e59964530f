package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{

	/**
	 * The getCRStatus method takes the specified Synchronizations or RemoteSynchronizations,
	 * checks that their elements are valid volumes, and then checks whether each pair is part
	 * of a FlashCopy or PPRC relationship. A string code representing the status of each pair
	 * is added to the output as the Status property.
	 * If a relationship cannot be retrieved, an empty string is used for it.
	 * <br><br>
	 * Input Parameters:
	 * <ul>
	 *  <li> The string representations of the Synchronizations or of the RemoteSynchronizations</li>
	 * </ul>
	 *
	 */
	public CIMValue getCRStatus(ProviderContext pc, java.util.Vector Sync, java.util.Vector RemoteSync, String status[]) throws CIMException
	{

		long start = System.currentTimeMillis();
		TransactionThread.log.getTime("getCRStatus: begin",start,System.currentTimeMillis());
		TransactionThread.log.debugEntry("Input Parameter Synchronizations RemoteSynchronizations Status ",Sync, RemoteSync, status);

		GenericProvider p = pc.source;			// source

		String sourceNS = pc.cop.getFullNameSpace();	// namespace of action	
		long cimomTransactionID = pc.transactionID;				// transaction ID
		DeviceConfiguration objConfig = pc.config;					// device configuration


		//failfast if both Sync and RemoteSync are given, or if both are null
        if ( ( (Sync != null && Sync.size() != 0) && (RemoteSync != null && RemoteSync.size() != 0) ) ) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations or RemoteSynchronizations must be null", null);
        }
        else if (Sync == null && RemoteSync == null) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations or RemoteSynchronizations must NOT be null", null);
        }

        //make the COPs out of their string representation
		TransactionThread.log.debugMessage("***** Beginning creating COP from string!!", null);
        // The string forms are turned into object paths first, in input order, so the class checks
        // below work on parsed paths.
        java.util.Vector syncObj = new java.util.Vector();
		if(Sync != null && Sync.size() != 0) {
            for(int i=0; i < Sync.size(); i++) {
                String configIdSS = (String)Sync.get(i);
                TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
                CIMObjectPath syncCOP = createStorageSynchronizedCOP(configIdSS);
                syncObj.add(syncCOP);
            }
        }

        java.util.Vector remoteSyncObj = new java.util.Vector();
        if(RemoteSync != null && RemoteSync.size() != 0) {
            for(int k = 0; k < RemoteSync.size(); k++) {
                String meId = (String)RemoteSync.get(k);
                // The text before the first dot is only printed; the full string is what builds
                // the path.
                int dot = meId.indexOf('.');
                String objName = meId.substring(0, dot);
                System.out.println("objName is " + objName);
                TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP in remote", null);
                CIMObjectPath syncCOPRemote = createStorageSynchronizedCOP(meId);
                remoteSyncObj.add(syncCOPRemote);
            }
        }

		//for normal synchronizations, checks all the source and the target objects to be IBMTSESS_Volume
        java.util.Vector srcVol = new java.util.Vector();
		java.util.Vector tgtVol = new java.util.Vector();
		if(Sync != null && Sync.size() != 0) {
		CIMObjectPath srcVolCOP = null;
		CIMObjectPath tgtVolCOP = null;

			for(int j = 0; j < syncObj.size(); j++) {
				if( (syncObj.get(j) != null) && (!((CIMObjectPath)syncObj.get(j)).getObjectName().equals("IBMTSESS_StorageSynchronized")) ) {
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "synchronizations is not a IBMTSESS_StorageSynchronized", null);
				}

				// The keys are matched by name without regard to case. SystemElement becomes the
				// source and SyncedElement the target.
				Vector keys = ((CIMObjectPath)syncObj.get(j)).getKeys();
				for(int y = 0; y < keys.size(); y++) {
					CIMProperty property = (CIMProperty)keys.get(y);
					if(property.getName().equalsIgnoreCase("SystemElement")) {
						srcVolCOP = (CIMObjectPath)property.getValue().getValue();
						TransactionThread.log.debugMessage("***** Done setting srcVol = " + srcVolCOP, null);
					}
					else if(property.getName().equalsIgnoreCase("SyncedElement")) {
						tgtVolCOP = (CIMObjectPath)property.getValue().getValue();
						TransactionThread.log.debugMessage("***** Done setting tgtVol = " + tgtVolCOP, null);
					}
				}
				if(srcVolCOP != null && tgtVolCOP != null) {
					TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVolCOP.getObjectName(), null);
                    TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVolCOP.getObjectName(), null);
				}
				else
					TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);

                //if syncObj is not null && either the syncedVol COP or the syncingVol COP is not IBMTSESS_Volume
                //error. We need to make sure that both are IBMTSESS_Volume because especially an error might be
                //passed over and later caught in NI when the whole thing could've been error'd already at this point.
				if((syncObj.get(j)) != null && ((!srcVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) ||
					!tgtVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) ) {
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
												"SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);
				}

				srcVol.add(srcVolCOP);
				tgtVol.add(tgtVolCOP);
				TransactionThread.log.debugMessage("***** Done adding to sourceVol and targetVol", null);
			}
		}

		//for remote relationships, we need to make sure that only one remote volume is being checked against
		// one local volume. Source volume can be a remote volume, and target volume can be local (or vice
		// versa) but you can't have both source and target to be remote.
		if(RemoteSync != null && RemoteSync.size() != 0) {
			TransactionThread.log.debugMessage("RemoteSynchronizations.size() = " + RemoteSync.size(), null);

			CIMObjectPath srcVolCOP = null;
			CIMObjectPath tgtVolCOP = null;

			for(int j = 0; j < remoteSyncObj.size(); j++) {
                //if remoteSyncObj is neither RemoteSourceStorageSynchronized nor RemoteTargetStorageSynchronized
                if( (remoteSyncObj.get(j)) != null && !((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized") &&
                    !((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized"))	{
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                                            "RemoteSynchronizations is neither IBMTSESS_RemoteSourceStorageSynchronized nor IBMTSESS_RemoteTargetStorageSynchronized", null);
				}
				//get the local volume and the remote volume
				Vector keys = ((CIMObjectPath)remoteSyncObj.get(j)).getKeys();
				for(int y = 0; y < keys.size(); y++) {
					CIMProperty property = (CIMProperty)keys.get(y);
					if(property.getName().equalsIgnoreCase("SystemElement")) {
						srcVolCOP = (CIMObjectPath)property.getValue().getValue();
					}
					else if(property.getName().equalsIgnoreCase("SyncedElement")) {
						tgtVolCOP = (CIMObjectPath)property.getValue().getValue();
					}
				}
                //if it is RemoteTargetStorageSynchronized, then sys == local and sync == remote
				if( ((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized") ) {
					if(srcVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") && tgtVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume")) {
					}
					else
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement or SyncedElement in " +
											 "RemoteTargetStorageSynchronized is NOT correct.", null);
				}
                //if it is RemoteSourceStorageSynchronized, then sys == remote and sync == local
				else if( ((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized") ) {
					if(srcVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") && tgtVolCOP.getObjectName().equalsIgnoreCase("IBMTSESS_Volume")) {
					}
					else
						return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement or SyncedElement in " +
												 "RemoteSourceStorageSynchronized is NOT correct.", null);
				}

				srcVol.add(srcVolCOP);
				tgtVol.add(tgtVolCOP);
				TransactionThread.log.debugMessage("***** Done adding to sourceVol and targetVol for remote", null);

                //check that the local volume (i.e. IBMTSESS_Volume) has the same SystemName as this device
				String idFrmVol = null;
                if( ((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteTargetStorageSynchronized") ) {
                     idFrmVol = (String) p.getFastProperty(pc.transactionID, srcVolCOP,
                                                                "IBMTSESS_Volume", "SystemName").getValue();
					TransactionThread.log.debugMessage("idFrmVol is " + idFrmVol, null);
				}
                else if( ((CIMObjectPath)remoteSyncObj.get(j)).getObjectName().equals("IBMTSESS_RemoteSourceStorageSynchronized") ) {
                     idFrmVol = (String) p.getFastProperty(pc.transactionID, tgtVolCOP,
                                                                "IBMTSESS_Volume", "SystemName").getValue();
					TransactionThread.log.debugMessage("idFrmVol is " + idFrmVol, null);
				}

				// The local member of a remote pair must belong to this device's configured system
				// id. For RemoteTarget that member is SystemElement, and for RemoteSource it is
				// SyncedElement.
				if(!idFrmVol.equalsIgnoreCase(objConfig.id)) {
					return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "SystemElement/SyncedElement in " +
							"RemoteSourceStorageSynchronized/RemoteTargetStorageSynchronized is NOT from the same SHARK as StorageConfigurationService.", null);
				}
			}
		}
//------------------------------------------------------------------------------------------
		java.util.Vector niSrcVolIds = new java.util.Vector();
		java.util.Vector niTgtVolIds = new java.util.Vector();
		// srcVol and tgtVol are filled in lockstep, so index r names both members of the same
		// pair. Each member is resolved through the local or the remote lookup according to its
		// class name.
		for(int r = 0; r < srcVol.size(); r++) {
			NIVolumeID niSrcVolId = null;
			NIVolumeID niTgtVolId = null;

			if( ((CIMObjectPath)srcVol.get(r)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume") ) {
				niSrcVolId = getNiVolFromCop(pc, (CIMObjectPath)srcVol.get(r));
			}
            else if( ((CIMObjectPath)srcVol.get(r)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ) {
				niSrcVolId = getNiVolFromRemoteCop(pc, (CIMObjectPath)srcVol.get(r), 0);
			}

			// One volume that cannot be resolved rejects the whole request before any connection
			// is opened.
			if(niSrcVolId == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null);
			}

			niSrcVolIds.add(niSrcVolId);

			if( ((CIMObjectPath)tgtVol.get(r)).getObjectName().equalsIgnoreCase("IBMTSESS_Volume") ) {
				niTgtVolId = getNiVolFromCop(pc, (CIMObjectPath)tgtVol.get(r));
			}
            else if( ((CIMObjectPath)tgtVol.get(r)).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ) {
				niTgtVolId = getNiVolFromRemoteCop(pc, (CIMObjectPath)tgtVol.get(r), 0);
			}

			// if the volume doesn't exist then we don't need to continue the operation
			if (niTgtVolId == null) {
				return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null);
			}

			niTgtVolIds.add(niTgtVolId);
		}

//------------------------------------------------------------------------------------------

		if(niSrcVolIds.size() != 0 && niTgtVolIds.size() != 0) {
            //connection
            NIConnection conn = NIConnectionManager.getInstance().getConnection( pc.config.apiIpAddress );

            if (conn == null) {
                return createNULLErrorValue(1, null, conn);
            }

            // let's verify the connection is still good
                if (conn.checkNiConnection() == false) {
                    return createConnectionFailValue(null, conn);
                }

			TransactionThread.log.debugMessage("***** Beginning of checking the copy relationship is still there!", null);
			NIFlashCopyService niFlashCopyService = (NIFlashCopyService) conn.getNIService((byte) 6);
			if (niFlashCopyService == null) {
				return createNULLErrorValue(2, "Cannot retrieve FlashCopyService", conn);
			}

            //we need PPRC service too. If the relationship is not found by NIFlashCopyService then it is
            // looked up as a PPRC relationship.
            NIPPRCService niPPRCService = (NIPPRCService) conn.getNIService((byte) 12);
            if (niPPRCService == null) {
                return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", conn);
            }

            TransactionThread.log.debugMessage("After niService", null);
			java.util.Vector CRStatusCode = new java.util.Vector();

            for(int s = 0; s < niSrcVolIds.size(); s++) {
                NICopyServicesQueryResult result = null;
				// Pairs are queried one at a time so that each result can be matched to its index
				// in niSrcVolIds and niTgtVolIds.
				NIResourceIDPair[] pairs = new NIResourceIDPair[1];
                NIVolumeID aSrc = (NIVolumeID)niSrcVolIds.get(s);
                NIVolumeID aTgt = (NIVolumeID)niTgtVolIds.get(s);
				pairs[0] = new NIResourceIDPair(aSrc, aTgt);

				try {
					// Call NI method.
					Utils.showNIMethodParams("NIFlashCopyService", "queryRelationship",pairs);
					result = (NICopyServicesQueryResult)niFlashCopyService.queryRelationship(pairs);
					Utils.logNIResultValue("NIFlashCopyService", "queryRelationship", result);

				}
				catch (NIUnauthorizedServerException e) {
					// An unauthorized server ends the whole call. Any other exception only falls
					// through to the next query or to an empty status for this pair.
					return createInternalExceptionValue(e, null, conn);
				} catch (Exception e) {
					createInternalExceptionValue(e, "FC query relationship fails.", null);
				}

				/*
				 * If the pair is not a FlashCopy relationship,
				 * query it as a PPRC relationship
				 */
				if(result == null || !result.isSuccessful()) {
					try {
						// Call NI method.
						Utils.showNIMethodParams("NIPPRCService", "queryRelationship",pairs);
						result = (NICopyServicesQueryResult)niPPRCService.queryRelationship(pairs);
						Utils.logNIResultValue("NIPPRCService", "queryRelationship", result);

					}
					catch (NIUnauthorizedServerException e) {
						return createInternalExceptionValue(e, null, conn);
					} catch (Exception e) {
						createInternalExceptionValue(e, "PPRC query relationship fails.", null);
					}

					if(result == null || !result.isSuccessful()) {
						createNULLErrorValue(3, "Synchronizations Or RemoteSynchronizations can NOT be retrieved.", null);
						// An empty string keeps this entry at the same index as its pair, so the
						// Status array stays aligned with the input order even when a pair cannot
						// be resolved.
						CRStatusCode.add("");
					}
				}

				if (result != null && result.isSuccessful()) {
					// Only the first relationship in the result is read, because each query is
					// sent exactly one pair.
					NIAttribute tempAtt = ((NIRelationship) result.getRelationshipList().elementAt(0)).getAttributes();

					/*
					 * In order to determine whether they are persistent and nonpersistent
					 * and whether they are FlashCopy or PPRC, we must interrogate the attributes that
					 * were filled in for us.
					 */

					String CRCode = null;
					// A persistent FlashCopy gives "4,13," followed by true only when change
					// recording and background copy are both set. A non-persistent one always
					// gives "5,5,false".
					if (tempAtt instanceof NIFlashCopyAttribute)  {
						NIFlashCopyAttribute flashCopyAtt = (NIFlashCopyAttribute) tempAtt;
						if(flashCopyAtt.isPersistent()) {
							boolean incrementalFCEnabled_ = flashCopyAtt.isChangeRecordingEnabled();
							boolean persistentBookMapEnabled_ = flashCopyAtt.wasEstablishedWithBackGroundCopy();
							if(incrementalFCEnabled_ == true && persistentBookMapEnabled_ == true)
								CRCode = "4,13,true";
							else
								CRCode = "4,13,false";
						}
						else
							CRCode = "5,5,false";
					}
					else if (tempAtt instanceof NIPPRCAttribute)  {
						NIPPRCAttribute pprcAtt = (NIPPRCAttribute) tempAtt;
                        boolean synchModeEnabled_= pprcAtt.isSynchronous();
                        int relationshipState_ = pprcAtt.getRelationshipState();
						String mode = null;
						if(synchModeEnabled_)
							mode = "3";
						else
							mode = "2";

						// States 4 and 32 give a three-part code that ends with the suspend
						// reason, states 2 and 16 give a two-part code ending in 5, and every
						// other state ends in 11. The first part is "3" for synchronous mode and
						// "2" otherwise.
						if(relationshipState_ == 4 || relationshipState_ == 32) {
							CRCode = mode + ",13," + pprcAtt.getSuspendReason();
						}
						else if(relationshipState_ == 2 || relationshipState_ == 16)
							CRCode = mode + ",5";
						else
							CRCode = mode + ",11";
					}
					CRStatusCode.add(CRCode);
				}
			}//end of for

			//check the array to see if there is any nonempty object. if not, no need to add StatusCode Property
			boolean hasStatus = false;
			// Status is added only if at least one pair produced a code; when every query failed,
			// the output carries no Status property and the method still returns 0.
			for(int g = 0; g < CRStatusCode.size(); g++) {
				if(!((String)CRStatusCode.get(g)).equals("")) {
					hasStatus = true;
					break;
				}
			}
			if(hasStatus) {
				// The codes are returned as a single string array named Status, with one entry per
				// input pair when every pair yields a result.
				CIMValue CRStatusCodeValue = new CIMValue(CRStatusCode, DT_STRING_ARRAY);
				CIMProperty op = new CIMProperty("Status", CRStatusCodeValue);
				pc.out.addElement(op);
			}
		}
        else {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Could not retrieve internal Volume IDs", null);
        }

		TransactionThread.log.debugExit("Successfully executed getCRStatus", null);
		TransactionThread.log.getTime("getCRStatus: end",start,System.currentTimeMillis());
		// Zero with an empty message signals success. Per-pair failures show up only as empty
		// Status entries.
		return createReturnValue(0L, "");
	}

}
