package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAcceleratedDestage;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishDoNotPermitIfTargetOnline;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitSourceWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRevertible;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCascade;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCriticalMode;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyFull;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishNoInitialCopy;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSecondaryReadEnabled;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSuspendAfterCreate;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import java.util.Hashtable;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{

   /**
    * Creates one copy relationship per SourceElement/TargetElement pair on this storage system and
    * returns a CIM return code. CopyType 2 and 3 use the PPRC service, and 4 and 5 use the
    * FlashCopy service. Per-pair results are appended to context.out as the "NIResults" string
    * array.
    */
   public CIMValue attachReplicas(ProviderContext context, String cimClass, Vector sourceArray,
         Vector targetArray, UnsignedInt16 copyType, Vector options, Boolean initCopyPaths, Vector iitArray,
         String[] replicaGroupArray)
   {
      TransactionThread.log.debugEntry("Input Parameter ElementName SourceElement ", cimClass, sourceArray);

      TransactionThread.log.debugEntry("Input Parameter TargetElement CopyType ", targetArray, copyType);

      TransactionThread.log.debugEntry("Input Parameter Options CreatePaths ", options, initCopyPaths);

      long timeStart = System.currentTimeMillis();
      TransactionThread.log.getTime("AttachReplicas: begin", timeStart, System.currentTimeMillis());

      // Sources and targets are paired by index, so the two vectors must be the same length before
      // anything else is checked.
      if (sourceArray.size() != targetArray.size())
      {
         // error
         return createReturnValue(CS_INVALID_SOURCE_OR_TARGET,
               "Number of SourceElement != TargetElement", null);
      }

      context.cop.getNameSpace();
      Vector<CIMObjectPath> srcCOPs = new Vector<CIMObjectPath>();
      Vector<CIMObjectPath> tgtCOPs = new Vector<CIMObjectPath>();

      // for remote copy
      boolean isSourceOrTargetRemote = false;

      for (int i = 0; i < sourceArray.size(); i++)
      {
         CIMObjectPath srcCop = getCOP((String) sourceArray.get(i));

         try
         {
            // Each source must resolve to a volume whose SystemName matches this provider's
            // configured id, compared case-insensitively. Any lookup failure is reported as an
            // invalid source rather than passed up.
            CIMValue sysNameVal = context.source.getFastProperty(context.transactionID, srcCop,
                  "IBMTSESS_Volume", "SystemName");
            String sysName = (String) sysNameVal.getValue();
            if (!sysName.equalsIgnoreCase(context.config.id))
            {
               return createReturnValue(SYSTEM_SCOPE, null, null);
            }

         } catch (Exception e)
         {
            TransactionThread.log.exception(e);
            return createReturnValue(CS_INVALID_SOURCE, "Invalid volume in SourceElement", null);
         }
         srcCOPs.add(srcCop);
         // A remote volume on either side of any pair switches the whole request to needing
         // SourceInfo entries.
         if (srcCOPs.get(i).getObjectName().equals("IBMTSESS_RemoteVolume"))
         {
            isSourceOrTargetRemote = true;
         }

         CIMObjectPath targCom = getCOP((String) targetArray.get(i));
         // Both a null path and an empty default path count as an unusable target.
         if (targCom == null || targCom.equals(new CIMObjectPath()))
         {
            return createReturnValue(CS_INVALID_TARGET, "Invalid volume in TargetElement", null);
         }
         
         tgtCOPs.add(targCom);
         if (tgtCOPs.get(i).getObjectName().equals("IBMTSESS_RemoteVolume"))
         {
            isSourceOrTargetRemote = true;
         }
      }

      // When any volume is remote, SourceInfo must have exactly one entry per pair, because entry
      // i is read for pair i below.
      if (isSourceOrTargetRemote)
      {
         // remote copy requires one SourceInfo entry per SourceElement
         if (iitArray == null)
         {
            return createReturnValue(CS_INVALID_SOURCEINFO_OR_TARGETINFO, null, null);
         }

         if (sourceArray.size() != iitArray.size())
         {
            return createReturnValue(CS_INVALID_SOURCEINFO_OR_TARGETINFO, null, null);
         }
      }

      int copy_type = copyType.intValue();
      // Only copy types 2 through 5 are accepted. Every option number must later carry the copy
      // type as its hundreds digit.
      if (copy_type < 2 || copy_type > 5)
         return createReturnValue(CS_INVALID_COPY_TYPE, "" + copy_type, null);

      Vector<NIVolumeID> niSrcs = new Vector<NIVolumeID>();
      Vector<NIVolumeID> niTgts = new Vector<NIVolumeID>();

      // convert srcCOPs and tgtCOPs to NI IDs
      try
      {

         for (int i = 0; i < srcCOPs.size(); i++)
         {
            NIVolumeID niVolIDInfo = null;

            // convert srcCOPs to NI IDs
            if (srcCOPs.get(i).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume"))
            {
               // SourceInfo entries are hexadecimal strings, so "1A" becomes 26. The same entry i
               // is used for the source and the target of pair i. A non-hex entry throws and is
               // reported as an invalid source or target.
               int srcInfo = Integer.parseInt((String) iitArray.get(i), 16);
               niVolIDInfo = getNiVolFromRemoteCop(context, srcCOPs.get(i), srcInfo);
            } else
            {
               // Local volumes are resolved with the copy type, so one path can map differently
               // for PPRC and FlashCopy.
               niVolIDInfo = getNiVolFromCop(context, srcCOPs.get(i), copy_type);
            }

            // A missing ID fails the whole request before any pair is sent to the server.
            if (niVolIDInfo == null)
            {
               // error
               return createReturnValue(CS_INVALID_SOURCE, "Could not retrieve internal Volume IDs",
                     null);
            }
            niSrcs.add(niVolIDInfo);

            // convert tgtCOPs to NI IDs
            if (tgtCOPs.get(i).getObjectName().equalsIgnoreCase("IBMTSESS_RemoteVolume"))
            {
               int tgtInfo = Integer.parseInt((String) iitArray.get(i), 16);
               niVolIDInfo = getNiVolFromRemoteCop(context, tgtCOPs.get(i), tgtInfo);
            } else
            {
               niVolIDInfo = getNiVolFromCop(context, tgtCOPs.get(i), copy_type);
            }

            if (niVolIDInfo == null)
            {
               // error
               return createReturnValue(CS_INVALID_TARGET, "Could not retrieve internal Volume IDs",
                     null);
            }
            niTgts.add(niVolIDInfo);
         }
      } catch (Exception ex)
      {
         TransactionThread.log.exception(ex);
         return createReturnValue(CS_INVALID_SOURCE_OR_TARGET, null, null);
      }

      TransactionThread.log.getTime("AttachReplicas: get NIVolumeIDs", timeStart, System
            .currentTimeMillis());
      TransactionThread.log.debug("after get NIVolumeID ");

      // now build NIResourcePair[]
      NIResourceIDPair[] niResourcePairs = new NIResourceIDPair[niSrcs.size()];
      try
      {
         for (int i = 0; i < niSrcs.size(); i++)
         {
            NIVolumeID src = (NIVolumeID) niSrcs.get(i);
            NIVolumeID tgt = (NIVolumeID) niTgts.get(i);
            niResourcePairs[i] = new NIResourceIDPair(src, tgt);
         }
      } catch (Exception ex)
      {
         TransactionThread.log.exception(ex);
         return createReturnValue(CS_INVALID_SOURCE_OR_TARGET, null, null);
      }

      TransactionThread.log.getTime("AttachReplicas: create niResourcesPairs", timeStart, System
            .currentTimeMillis());
      TransactionThread.log.debug("after create niResourcesPairs ");

      // now send the request to the server

      NIConnection conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
      // A null connection and a connection that fails its check are reported through different
      // error values.
      if (conn == null)
      {
         return createNULLErrorValue(1, null, conn);
      } else if (!conn.checkNiConnection())
      {
         return createConnectionFailValue(null, conn);
      }
      NICopyResult[] niResult = null;

      try
      {
         // mapping of attach replica options to Internal Services options
         Hashtable<UnsignedInt16, Object> optionHash = new Hashtable<UnsignedInt16, Object>();
         // Option numbers are the copy type times 100 plus an index. PPRC options are registered
         // under both prefix 2 and prefix 3, and FlashCopy options under both 4 and 5. The same
         // index does not always mean the same option: cascade is 208 but 307. Options with
         // special handling (204, 205, 304, 402, 406, 502) are deliberately absent, so they are
         // never looked up here.
         optionHash.put(new UnsignedInt16(201), NIPPRCEstablishCriticalMode.Option);
         optionHash.put(new UnsignedInt16(202), NIPPRCEstablishFailback.Option);
         optionHash.put(new UnsignedInt16(203), NIPPRCEstablishFailover.Option);
         optionHash.put(new UnsignedInt16(206), NIPPRCEstablishSuspendAfterCreate.Option);
         optionHash.put(new UnsignedInt16(207), NIPPRCEstablishSecondaryReadEnabled.Option);
         optionHash.put(new UnsignedInt16(208), NIPPRCEstablishCascade.Option);
         optionHash.put(new UnsignedInt16(301), NIPPRCEstablishCriticalMode.Option);
         optionHash.put(new UnsignedInt16(302), NIPPRCEstablishFailback.Option);
         optionHash.put(new UnsignedInt16(303), NIPPRCEstablishFailover.Option);
         optionHash.put(new UnsignedInt16(305), NIPPRCEstablishSuspendAfterCreate.Option);
         optionHash.put(new UnsignedInt16(306), NIPPRCEstablishSecondaryReadEnabled.Option);
         optionHash.put(new UnsignedInt16(307), NIPPRCEstablishCascade.Option);
         optionHash.put(new UnsignedInt16(401), NIFlashCopyEstablishAcceleratedDestage.Option);
         optionHash.put(new UnsignedInt16(403), NIFlashCopyEstablishFreezeConsistency.Option);
         optionHash.put(new UnsignedInt16(404), NIFlashCopyEstablishInhibitTargetWrites.Option);
         optionHash.put(new UnsignedInt16(405), NIFlashCopyEstablishDoNotPermitIfTargetOnline.Option);
         optionHash.put(new UnsignedInt16(407), NIFlashCopyEstablishRevertible.Option);
         optionHash.put(new UnsignedInt16(408), NIFlashCopyEstablishInhibitSourceWrites.Option);
         optionHash.put(new UnsignedInt16(409), NIFlashCopyEstablishReverseRestore.Option);
         optionHash.put(new UnsignedInt16(410), NIFlashCopyEstablishAllowPPRCPrimary.Option);
         optionHash.put(new UnsignedInt16(411), NIFlashCopyEstablishFastReverseRestore.Option);
         optionHash.put(new UnsignedInt16(501), NIFlashCopyEstablishAcceleratedDestage.Option);
         optionHash.put(new UnsignedInt16(503), NIFlashCopyEstablishFreezeConsistency.Option);
         optionHash.put(new UnsignedInt16(504), NIFlashCopyEstablishInhibitTargetWrites.Option);
         optionHash.put(new UnsignedInt16(505), NIFlashCopyEstablishDoNotPermitIfTargetOnline.Option);
         optionHash.put(new UnsignedInt16(509), NIFlashCopyEstablishAllowPPRCPrimary.Option);

         // ----------------------------------------------------------------
         // call the establish method
         // ----------------------------------------------------------------

         // for PPRC: initial copy; for FlashCopy: background copy
         boolean initialCopy = true;
         boolean copySuspended = false;
         boolean doExtDist = true;
         
         boolean fc_changeRecording = true;
         
         Vector optVec = new Vector();

         if (copy_type == 2 || copy_type == 3)
         {
            // PPRC

            NIPPRCService copyService = (NIPPRCService) conn.getNIService((byte) 12);
            if (copyService == null)
            {
               // error
               return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", conn);
            }

            // Paths are set up unless CreatePaths is explicitly false. Only the LSS pair of the
            // first source and target is checked, so all pairs are assumed to share those LSSs.
            if (initCopyPaths == null || initCopyPaths.booleanValue())
            {
               int oppPaths = getPPRCPath(copyService, ((NIVolumeID) niSrcs.get(0)).getLSS(),
                     ((NIVolumeID) niTgts.get(0)).getLSS());
               // -1 means no usable candidate connections, and -2 means path creation failed. Any
               // other value continues.
               if (oppPaths == -1)
               {
                  return createReturnValue(CS_INSUFFICIENT_CANDIDATE_CONNECTIONS, null, conn);
               } else if (oppPaths == -2)
                  return createReturnValue(CS_PPRC_PATH_FAIL, null, conn);
            }

            if (options != null)
            {
               for (int i = 0; i < options.size(); i++)
               {
                  int opt = ((UnsignedInt16) options.elementAt(i)).intValue();
                  // The hundreds digit must equal the copy type, so 305 / 100 = 3 is accepted only
                  // for synchronous PPRC, and a 4xx option is rejected for type 5.
                  int optCheck = opt / 100;
                  TransactionThread.log.debugMessage("***** optCheck = " + optCheck, null);

                  if (copy_type != optCheck)
                  {
                     return createReturnValue(CS_INVALID_OPTION, "CopyType " + copy_type
                           + " doesn't provide option " + opt, conn);
                  }

                  // No-initial-copy is passed through explicitly and also blocks the
                  // full-initial-copy option added later.
                  if (opt == 204 || opt == 304)
                  {
                     initialCopy = false;
                     optVec.add(NIPPRCEstablishNoInitialCopy.Option);
                  } else if (opt == 205)
                  {
                     // 205 can only reach here with copy type 2. It removes the extended-distance
                     // option that asynchronous PPRC otherwise always adds.
                     doExtDist = false;
                  } else if (opt == 202 || opt == 203 || opt == 302 || opt == 303)
                  {
                     // Failback and failover establish the pair without the full initial copy, so
                     // these options also suppress InitialCopyFull.
                     copySuspended = true;
                     optVec.add(((NIPPRCEstablish) optionHash.get(new UnsignedInt16(opt))));
                  } else if (optionHash.get(new UnsignedInt16(opt)) != null)
                  {
                     optVec.add(((NIPPRCEstablish) optionHash.get(new UnsignedInt16(opt))));
                  } else
                  {
                     // An option with the right prefix but no mapping fails the request before the
                     // server is called.
                     return createReturnValue(CS_INVALID_OPTION, "" + opt, conn);
                  }
               } // end for i
            } // end if options

            TransactionThread.log.getTime("AttachReplicas: create option array", timeStart, System
                  .currentTimeMillis());

            if (copy_type == 2)
            {
               TransactionThread.log.debugMessage("Asynchronous PPRC...", null);

               // The full initial copy is added only when neither no-initial-copy nor
               // failback/failover was requested.
               if (initialCopy && !copySuspended)
                  optVec.add(NIPPRCEstablishInitialCopyFull.Option);

               if (doExtDist)
                  optVec.add(NIPPRCEstablishExtendedDistance.Option);
            } else
            {
               // synch
               TransactionThread.log.debugMessage("Synchronous PPRC...", null);

               if (initialCopy && !copySuspended)
                  optVec.add(NIPPRCEstablishInitialCopyFull.Option);

               // Synchronous mode is always added for type 3, and type 3 never gets extended
               // distance.
               optVec.add(NIPPRCEstablishSynchronous.Option);
            }

            TransactionThread.log.debugMessage("***** optVec.size() = " + optVec.size(), null);

            // The service takes a typed array, so the untyped vector is copied element by element.
            // A non-PPRC option here would fail the cast.
            NIPPRCEstablish[] niOptions = new NIPPRCEstablish[optVec.size()];
            for (int i = 0; i < optVec.size(); i++)
               niOptions[i] = (NIPPRCEstablish) optVec.elementAt(i);

            for (int i = 0; i < niOptions.length; i++)
               TransactionThread.log.debugEntry("Options " + i + " " + niOptions[i].toString(),
                     null);

            try
            {
               Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] { niResourcePairs, niOptions });
               
               // On an exception niResult stays null, and the method finishes through the
               // null-result branch below.
               niResult = ((NIPPRCService) copyService).establish(niResourcePairs, niOptions);
               
               Utils.logNIResultValue("NIPPRCService", "establish", niResult);
            } catch (Exception ex)
            {
               createInternalExceptionValue(ex, null, conn);
            }

            TransactionThread.log.debug("after niPPRC establish");
         } else
         {
            // flash copy standard or ESE

            if (options != null)
            {
               for (int i = 0; i < options.size(); i++)
               {
                  int opt = ((UnsignedInt16) options.elementAt(i)).intValue();
                  int optCheck = opt / 100; // prefix is opt/100

                  if (copy_type != optCheck)
                     return createReturnValue(CS_INVALID_OPTION, "CopyType " + copy_type
                           + " doesn't provide option " + opt, conn);

                  // 402 and 502 suppress background copy. This becomes NoBackgroundCopy rather
                  // than an option taken from the table.
                  if (opt == 402 || opt == 502)
                  {
                     initialCopy = false;
                  }
                  else if (opt == 406)
                  {
                     // 406 has an effect only for persistent FlashCopy, where change recording is
                     // otherwise always turned on.
                     fc_changeRecording = false;
                  }
                  else if (optionHash.get(new UnsignedInt16(opt)) != null)
                  {
                     optVec.add(((NIFlashCopyEstablish) optionHash.get(new UnsignedInt16(opt))));
                  }
                  else
                  {
                     return createReturnValue(CS_INVALID_OPTION, "" + opt, conn);
                  }
               } // end for i
            } // end if options

            // Options are validated before the FlashCopy service is fetched, so a bad option is
            // reported even if the service is unavailable.
            NIFlashCopyService copyService = (NIFlashCopyService) conn.getNIService((byte) 6);

            if (copyService == null)
            {
               // error
               return createNULLErrorValue(2, "Cannot retrieve FlashCopyService", conn);
            }

            if (copy_type == 4)
            {
               // persistent
               TransactionThread.log.debugMessage("Persistent FlashCopy...", null);

               // Persistent FlashCopy always carries Persistent. RecordChanges is added unless 406
               // was given.
               optVec.add(NIFlashCopyEstablishPersistent.Option);
               if (fc_changeRecording)
                  optVec.add(NIFlashCopyEstablishRecordChanges.Option);

               if (!initialCopy)
                  optVec.add(NIFlashCopyEstablishNoBackgroundCopy.Option);
            }
            else
            {
               TransactionThread.log.debugMessage("Non-persistent FlashCopy...", null);

               if (!initialCopy)
                  optVec.add(NIFlashCopyEstablishNoBackgroundCopy.Option);
            }

            NIFlashCopyEstablish[] namelessarray = new NIFlashCopyEstablish[optVec.size()];
            TransactionThread.log.debugMessage("***** optVec.size() = " + optVec.size(), null);
            for (int i = 0; i < optVec.size(); i++)
               namelessarray[i] = (NIFlashCopyEstablish) optVec.elementAt(i);
            for (int i = 0; i < namelessarray.length; i++)
            {
               TransactionThread.log.debugEntry("Options " + i + " " + namelessarray[i].toString(),
                     null);
            }


            try
            {
               Utils.showNIMethodParams("NIFlashCopyService", "establish", new Object[] { niResourcePairs, namelessarray, new Integer(-1) });
               
               // Unlike the PPRC branch, a failure here returns immediately with the exception's
               // return value.
               niResult = ((NIFlashCopyService) copyService).establish(niResourcePairs, namelessarray);
               
               Utils.logNIResultValue("NIFlashCopyService", "establish", niResult);
            } catch (Exception ex)
            {
               return createInternalExceptionValue(ex, null, conn);
            }
            TransactionThread.log.getTime("AttachReplicas: niFC establish", timeStart, System
                  .currentTimeMillis());
            TransactionThread.log.debug("after niFC establish");
         } // end else

         // The connection is released here only when the establish step completes without an
         // exception escaping this block.
         conn.release();
      } catch (NIParameterInvalidServerException pe)
      {
         return createInternalExceptionValue(pe, null, conn);
      } catch (Exception e)
      {
         TransactionThread.log.exception(e);
         return createReturnValue(EXCEPTION_COPY_SERVICES_SERVER, null, conn);
      }

      // even if we got an error from NI, part of the request may have succeeded,
      // so there may be result objects to return
      TransactionThread.log.debugMessage("@@@@@ Before checking all niResults, niResult = "
            + niResult, null);
      // The server can reject some pairs and accept others, so each entry of niResult is checked
      // on its own.
      if (niResult != null)
      {
         boolean allGood = true;
         int numBad = 0;
         TransactionThread.log.debug("niResult size " + niResult.length);

         // replicaGroupErrors[i] holds "0" for a successful pair, or the string form of the error
         // return value for pair i.
         int replicaGroupCount = niResult.length;
         String[] replicaGroupErrors = new String[replicaGroupCount];
         String successCode = "0";

         for (int i = 0; i < niResult.length; i++)
         {

            if (niResult[i] != null)
            {
               if (niResult[i].isSuccessful() == false)
               {
                  allGood = false;
                  CIMValue errorCode = createNIReturnValue(niResult[i].getCode(),
                        "Internal error in creating StorageSynchronized[" + i + "]", null);
                  replicaGroupErrors[i] = errorCode.toString();
                  numBad++;
               } else
               {
                  replicaGroupErrors[i] = successCode;
               }
            } else
            { // niResult[i] null
               // A null entry counts as a failed pair but does not clear allGood. That flag is
               // cleared only by an unsuccessful result object.
               numBad++;
               CIMValue errorCode = createNULLErrorValue(7,
                     "Returned NULL from Internal Services for pair", null);
               replicaGroupErrors[i] = errorCode.toString();
            }
         } // end for i

         // The output vector is created on demand so this property can be appended even if no
         // earlier step created it.
         if (context.out == null)
            context.out = new Vector();

         CIMProperty prop = new CIMProperty("NIResults", new CIMValue(replicaGroupErrors,
               EssProviderConstants.DT_STRING_ARRAY));
         context.out.addElement(prop);

         if (allGood == false)
         {

            // If every pair failed and there was only one pair, the method returns that pair's
            // code. If several pairs all failed, it returns a fixed 4. Any mix of success and
            // failure returns PARTIAL_SUCCESS.
            if (niResult.length == numBad)
            {
               if (numBad == 1)
               {
                  // This parses the string produced from the error value above, so that string
                  // must be a plain number.
                  long longErrVal = Long.parseLong(replicaGroupErrors[0]);
                  return createReturnValue(longErrVal, "AttachReplica failed.");
               } else
               {
                  return createReturnValue(4L, "Failed. Method returned Internal Services error codes");
               } // end else there's more than one nibad
            } else
            {
               return createReturnValue(PARTIAL_SUCCESS,
                     "Method returned Internal Services error codes", null);
            }

         } else
         {
            TransactionThread.log.debugExit("Output Parameter Job NIResults", null,
                  replicaGroupErrors);
            // success
            return createReturnValue(0L, "");
         } // end else allGood false

      } else
      { // niResult null
         return createNULLErrorValue(7, "Error in attachReplicas.", null);
      }
   } // end attachReplicas
} // end StorageConfigurationService
