package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePath;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathDoNotForceIfPairsExist;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathFCP;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathForceIfPairsExist;
import com.ibm.storage.ess.ni.services.NIPPRCService;

import java.math.BigInteger;
import java.util.Vector;

public class StorageConfigurationService extends MethodLoadCommon implements EssProviderConstants
{
    /*************************************************************************
     Removes the PPRC paths between a source LSS and a target LSS. The target
     is given either as a storage system reference or as an ESS sequence
     number with its LSS numbers.
    *************************************************************************/

    public CIMValue detachPaths2107(
                                  ProviderContext in, 
                                  CIMObjectPath sourceSystemCOP,
                                  CIMObjectPath targetSystemCOP,
                                  Vector deletePathsCI, 
                                  String sourceLSSNumber,
                                  String targetLSSNumber,
                                  String targetESSSequenceNumber,
                                  String targetESSLSSNumber) throws CIMException {

        CIMDataType dt2 = new CIMDataType(5);
        CIMValue     retVal = null;
        NIESSID      niESS;
        NILSSID      niSourceLSS;
        Object       cimInstance = null;
        DeviceConfiguration devConf;

         // Validate source CIMObjectPath
        GenericProvider source = (GenericProvider) in.source;
        // The source must be checked before its Name is read below; the target is only checked
        // when a reference is given.
        if(! source.validateCOP(in.transactionID, sourceSystemCOP, "IBMTSESS_StorageSystem")) {
            retVal = this.createReturnValue(CS_INVALID_SOURCE, "Passed in source reference is not an IBMTSESS_StorageSystem", cimInstance);
            return retVal;
        }
        

        // Validate target CIMObjectPath
        if (targetSystemCOP!=null)
        {
            if(! source.validateCOP(in.transactionID, targetSystemCOP, "IBMTSESS_StorageSystem")) {
                retVal = this.createReturnValue(CS_INVALID_TARGET, "Passed in target reference is not an IBMTSESS_StorageSystem", cimInstance);
                return retVal;
            }
        }
        else if (targetESSSequenceNumber==null)
        {
            retVal = this.createReturnValue(CS_INVALID_TARGET, "Missing target LSS information", cimInstance);
                return retVal;

        }

        
        //get source ESS for source LSS
        String source_essSeq = (String)source.getFastProperty(in.transactionID, sourceSystemCOP, "IBMTSESS_StorageSystem", "Name").getValue();
        EssProvider p = (EssProvider) in.source;
        
        devConf = (DeviceConfiguration) p.id2DevConf.get(source_essSeq);
        if (devConf == null) {
            retVal = this.createReturnValue(CS_INVALID_SOURCE, "invalid source name", null);
            return retVal;
        } else {
            niESS = (NIESSID)devConf.apiRelatedObj;
        }

        //handle sourcLSSNumber
        int listIndex = Integer.parseInt(sourceLSSNumber,16);
        niSourceLSS = new NILSSID(niESS,listIndex,-1);
        NILSSID lssID = null;
        
        
        //handle target LSS
        if (targetSystemCOP!=null)
        {
            //get ess for target LSS
            String target_essSeq = (String)source.getFastProperty(in.transactionID, targetSystemCOP, "IBMTSESS_StorageSystem", "Name").getValue();
            p = (EssProvider) in.source;
            
            devConf = (DeviceConfiguration) p.id2DevConf.get(target_essSeq);
            if (devConf == null) {
                retVal = this.createReturnValue(CS_INVALID_TARGET, "invalid target name", null);
                return retVal;
            } else {
                niESS = (NIESSID)devConf.apiRelatedObj;
            }

            listIndex = Integer.parseInt(targetLSSNumber,16);
            lssID = new NILSSID(niESS, listIndex, -1);
        }

        else //targetSystemCOP is null
        {
            // The sequence number path builds the target LSS from the ESS sequence and LSS strings
            // rather than from a configured device.
            lssID = createNILSSID(in, targetESSSequenceNumber, targetLSSNumber, null, targetESSLSSNumber);
        }

        NIPPRCRemovePath [] rm_paths = new NIPPRCRemovePath[2];
        // The FCP option is always sent; the second slot picks whether paths with existing pairs
        // are removed.
        rm_paths[0] = NIPPRCRemovePathFCP.Option;
        // Force removal only when the first DeletePaths entry is 1; a null or empty vector or any
        // other value keeps the non-forcing option. The element is cast to UnsignedInt16, so any
        // other type throws.
        if( (deletePathsCI!=null) && (! (deletePathsCI.size()<=0)) && (((UnsignedInt16)deletePathsCI.get(0)).intValue()==1) )
        {
            rm_paths[1] = NIPPRCRemovePathForceIfPairsExist.Option;
        }
        else
        {
            rm_paths[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option;
        }

        NIConnection conn = NIConnectionManager.getInstance().getConnection(in.config.apiIpAddress);
        // test if it is ok
        if (conn == null) {
            retVal = this.createNULLErrorValue(1, null, conn);
            return retVal;
        }

        // test if we can communicate with connection
        if (!conn.checkNiConnection()) {
            retVal = this.createConnectionFailValue(null, conn);
            return retVal;
        }
        
        // Service 12 is cast to the PPRC service; a null return is reported as error 2.
        NIPPRCService service = (NIPPRCService) conn.getNIService((byte) 12);
        if (service == null) {
            retVal = this.createNULLErrorValue(2,
                    "Cannot retrieve PPRCCopyService", conn);
            return retVal;
        }
        // Any exception from removePath is returned as an internal error value, not thrown.
        try {
            Utils.showNIMethodParams("NIPPRCService", "removePath", new Object[] {
                    niSourceLSS, lssID, rm_paths});
            NICopyResult result = service.removePath(
                    niSourceLSS, lssID, rm_paths);
            Utils.logNIResultValue("NIPPRCService", "removePath", result);
            if (result.isSuccessful()) {
                TransactionThread.log.debugExit("Successfully deleted paths", null);
                retVal = this.createReturnValue(0L, conn);
                return retVal;
            } else {
                retVal = this.createNIReturnValue(result.getCode(),
                        "PPRC Deleting Path Failed", conn);
                return retVal;
            }
        } catch (Exception e) {
            retVal = this.createInternalExceptionValue(e,
                    "PPRC Deleting Path Failed", conn);
            return retVal;
        }
    }

    /*****************************************************************
     Lists the candidate FCP PPRC paths between a source LSS and a target
     LSS, cut down to MaxCount entries when given, and returns them in the
     CandidatePPRCPaths out parameter.
    *****************************************************************/
    public CIMValue getCandidatePPRCPaths2107(
            ProviderContext in, 
            CIMObjectPath sourceSystemCOP, 
            CIMObjectPath targetSystemCOP,
            Vector sourcePortsCI, 
            Vector targetPortsCI, 
            UnsignedInt16 MaxCount,
            String Source_LSS, 
            String Target_LSS, 
            String TargetESSSequenceNumber,
            String TargetESS_LSS) {


        CIMValue retVal = null;
        TransactionThread.log.debugEntry("Source Target ", sourceSystemCOP, targetSystemCOP);
        TransactionThread.log.debugEntry("SourcePorts TargetPorts ", sourcePortsCI, targetPortsCI);
        TransactionThread.log.debugEntry("SourceLSSNumber", Source_LSS);
        TransactionThread.log.debugEntry("TargetLSSNumber TargetESSSequenceNumber ", Target_LSS, TargetESSSequenceNumber);
        
        
        // Get the configuration, and configuration properties.
        GenericProvider source = (GenericProvider) in.source;
        CIMObjectPath cimObject = null;
        
        // Verify the input.
        // Verify the sourceSystem object.
        if (!source.validateCOP(in.transactionID, sourceSystemCOP, "IBMTSESS_StorageSystem")) {
            retVal = this.createReturnValue(CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_StorageSystem", cimObject);
            return(retVal);
        }
        // Verify the targetSystem object.
        if( (targetSystemCOP!=null) &&  !source.validateCOP(in.transactionID, targetSystemCOP, "IBMTSESS_StorageSystem")) {
            retVal = this.createReturnValue(CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_StorageSystem", cimObject);
            return(retVal);
        }

        if ((targetSystemCOP==null) && (TargetESSSequenceNumber==null))
        {
            retVal = this.createReturnValue(CS_INVALID_TARGET, "missing target LSS information", cimObject);
            return(retVal);
        }

        CIMClass cimClass;

        try {
            cimClass = new CIMClass("IBMTSESS_StorageSystem");

            // Determine the source ESS ID and source LSS
            String source_essSeq = (String)source.getFastProperty(in.transactionID, sourceSystemCOP, "IBMTSESS_StorageSystem", "Name").getValue();
            EssProvider p = (EssProvider) in.source;
            
            // The device lookup here is not null-checked. An unknown system name causes a
            // NullPointerException, and this try block only catches CIMException, so the exception
            // leaves the method.
            DeviceConfiguration devConf = (DeviceConfiguration) p.id2DevConf.get(source_essSeq);
            
            NIESSID ess = (NIESSID)devConf.apiRelatedObj;
    
            // A non-hex LSS string throws NumberFormatException, which is also not caught here.
            int listIndex = Integer.parseInt(Source_LSS,16);
            NILSSID sourceNILssID = new NILSSID(ess,listIndex,-1);
    
            // Determine the target LSS
            NILSSID targetNILssID = null;
             //handle target LSS
            if (targetSystemCOP!=null)
            {
                //get ess for target LSS

                String target_essSeq = (String)source.getFastProperty(in.transactionID, targetSystemCOP, "IBMTSESS_StorageSystem", "Name").getValue();
                p = (EssProvider) in.source;
                
                devConf = (DeviceConfiguration) p.id2DevConf.get(target_essSeq);
                ess = (NIESSID)devConf.apiRelatedObj;
                listIndex = Integer.parseInt(Target_LSS,16);
                targetNILssID = new NILSSID(ess, listIndex, -1);
            }
            else //targetSystemCOP is null
            {
                targetNILssID = createNILSSID(in, TargetESSSequenceNumber, Target_LSS, null, TargetESS_LSS);
            }
    
    
            /*
             * Create an NIConnection associated with the Provider's configured IP address
             */
            NIConnection conn = NIConnectionManager.getInstance().getConnection(in.config.apiIpAddress);
    
            // Verify the connection is OK to use
            if (conn == null) {
                retVal = this.createNULLErrorValue(1, null, conn);
                return(retVal);
            }
            if (!conn.checkNiConnection()) {
                retVal = this.createConnectionFailValue(null, conn);
                return(retVal);
            }
    
            /*
             * Retrieve service and check it
             */
     
            NIPPRCService service = (NIPPRCService) conn.getNIService((byte) 12);
            if (service == null) {
                retVal = this.createNULLErrorValue(2,"Cannot retrieve PPRCCopyService", conn);
                return(retVal);
            }
     
 
            NIPPRCCandidateConnection [] candidates = null;
            // A null or empty candidate list is treated as an error, so a successful result always
            // holds at least one path.
            try {
                    candidates = getFCPCandidateConnections(service, sourceNILssID, targetNILssID, sourcePortsCI, targetPortsCI);
                    if ((candidates==null) || (candidates.length==0)){
                        retVal = this.createNULLErrorValue(3,"Could not get Candidate Connections (Connection Array is empty", conn);
                        return(retVal);
                    }
            } catch (Exception e) {
                retVal = this.createInternalExceptionValue(e,"Could not get Candidate Connections", conn);
                return(retVal);
            }
            // Process the results filtered by the MaxCount, if any.
            if ( (MaxCount !=null) && (MaxCount.intValue()<candidates.length)){
                NIPPRCCandidateConnection newCand[] = new NIPPRCCandidateConnection[MaxCount.intValue()];
                System.arraycopy(candidates, 0, newCand, 0, MaxCount.intValue());
                candidates = newCand;
            }

            String tempstr;
            String tempstr2;
            Vector potpaths = new Vector();

            for (int i = 0; i < candidates.length; i++)
            {
                // The source part ":<WWNN hex>:<port>:" is built for every candidate, but is used
                // only for FCP candidates.
                tempstr=new StringBuffer().append(":").append(Long.toHexString(candidates[i].getSourcePort().getESS().getWWNN())).append(":").append(candidates[i].getSourcePort().getPortID()).append(":").toString();

                // only FCP connections are listed, as "FCP:<source WWNN>:<source port>:<target WWNN>:<target port>"
                if (candidates[i] instanceof NIFCPCandidateConnection )
                {
                    NIFCPCandidateConnection temp = (NIFCPCandidateConnection)candidates[i];
                    tempstr2 = new StringBuffer().append("FCP").append(tempstr).toString();
                    // The result has the form "FCP:<source WWNN>:<source port>:<target
                    // WWNN>:<target port>", with WWNNs in lower-case hex without leading zeros.
                    // Trimming happens before this filter, so non-FCP entries still count against
                    // MaxCount.
                    tempstr = new StringBuffer().append(tempstr2).append(Long.toHexString(temp.getAttachedPort().getESS().getWWNN())).append(":").append(temp.getAttachedPort().getPortID()).toString();
                    potpaths.add(tempstr);

                }
            }
              
            // The out vector is created lazily so the property can be appended even when the
            // caller passed none.
            if( in.out == null) {
                in.out = new Vector();
            }
            CIMProperty prop = new CIMProperty("CandidatePPRCPaths",new CIMValue(potpaths, EssProviderConstants.DT_STRING_ARRAY));
            in.out.add(prop);

            retVal = this.createReturnValue(0L, conn);
            
        } catch (CIMException ce) {
            TransactionThread.log.exception(ce);
            retVal = this.createReturnValue(EXCEPTION_RETRIEVING_INSTANCE, "LSS objects", cimObject);
            return(retVal);
        }
        return(retVal);
    }

    /**************************************************************************************************/

    private boolean populateSupportedSizeVS(ProviderContext     in,
                 NIConfigurationAdvisor ca,
                                                                   String              rankSeq,
                                                                   String              raidType,
                                                                   long                size,
                                                                   NIConnection        conn)
  {
    boolean ret_val = false;
    CIMObjectPath settingcop = null;
    try
    {
      settingcop = new CIMObjectPath("IBMTSESS_StorageSetting");
      Vector keys = new Vector();
      keys.add(new CIMProperty("InstanceID", new CIMValue(rankSeq, CIMDataType.getPredefinedType(9))));
      settingcop.setKeys(keys);

      // The range is fetched for the provider's configured ESS, not for a system named in the
      // request.
      CommonResult cr = getSupportedSizeRangePSP(ca, NCache.getNIESS((NIESSID)in.config.apiRelatedObj), rankSeq, raidType, conn);
      if (!cr.isSuccessful())
      {
        return ret_val;
      }
      else
      {
        long[] sizers = (long[]) cr.getResult();
        long minsize = sizers[0];
        long maxsize = sizers[1];
        long sizeincr = sizers[2];
        // The request is in GiB and is scaled to bytes here, e.g. 10 becomes 10737418240; the
        // product must fit in a long.
        long newsize = size*1024*1024*1024;
        // Half an increment is the tolerance, so the step-down loop stops at the first size within
        // that distance of the request.
        long checksize = sizeincr/2;

        // step down from the maximum until the size is within half an increment of the request
        long bestsize = maxsize;
        // A request at or above the maximum keeps the maximum; only smaller requests step down.
        if (newsize < maxsize) {
            long computedsize = maxsize;

            // The loop also stops at or below minsize, so a request under the minimum ends at the
            // last step taken, which can be less than minsize when the range is not a whole number
            // of increments. With min 1, max 10, increment 2 and request 4, the sizes go 10, 8, 6,
            // 4 and stop at 4.
            while ((computedsize > minsize)
                    && (Math.abs(computedsize - newsize) > checksize)) {
                computedsize = computedsize - sizeincr;
            }
            bestsize = computedsize;
        }

        UnsignedInt64 temp = new UnsignedInt64(BigInteger.valueOf(bestsize));
        // in.out is written without a null check, so callers must create the out vector before
        // calling.
        in.out.add(new CIMProperty("Size",
                new CIMValue(temp, CIMDataType.getPredefinedType(7))));

        // The result is true only after the Size property has been added to in.out; any exception
        // leaves it false.
        ret_val = true;
      }
    }
    catch (Exception e) {
      TransactionThread.log.exception(e);
      TransactionThread.log.debugMessage("Unexpected exception generated in populating available Size", null);
      ret_val = false;
    }

    return ret_val;
  }

    private boolean populateSupportedSizeVolume(ProviderContext     in,
                  NIConfigurationAdvisor ca,
                                                                       NIExtentPool        rank,
                                                                       int                 volumeType,
                                                                       long                userReqSize,
                                                                       NIConnection        conn)
    {
      boolean ret_val = false;

      try
      {
        long newsize = 0;
        // Volume types not listed in either branch still report a Size of 0.
        if ( (volumeType==1)|| (volumeType==3))
        {
          // size range: round the request to the nearest increment, clamped to [min, max]
          CommonResult cr = getSupportedSizeRangeVS(ca, rank, volumeType, conn);
          if (!cr.isSuccessful())
            return(ret_val);
          long[] sizers = (long []) cr.getResult();

          long minsize = sizers[0];
          long maxsize = sizers[1];
          long sizeincr = sizers[2];
          long checksize = sizeincr/2;

          if (userReqSize < minsize) {
              newsize = minsize;
          }
          else if (userReqSize < maxsize) {
              // With a request of 7, an increment of 4 and a max of 20, the whole count is 1, the
              // remainder is 3, and 3/2 gives 1, so the size is 8. A remainder of at least half an
              // increment rounds up. The increment must be at least 2, or the division by
              // checksize fails and the method returns false.
              long wholenum = userReqSize/sizeincr;
              long diff = userReqSize % sizeincr;
              long further = diff / checksize;

              // The rounded result is not clamped against maxsize, so a request just below the max
              // can round past it.
              newsize = (wholenum + further)* sizeincr;
          }
          else {
              newsize = maxsize;
          }
          
        }
        else if ( (volumeType==0) || (volumeType==4) || (volumeType==5)) {
            // fixed sizes: pick the supported size closest to the request
            CommonResult cr = getSupportedSizesVS(ca, rank, volumeType, conn);
            if (!cr.isSuccessful())
                return (ret_val);

            long[] sizers = (long[]) cr.getResult();

            // Only a strictly smaller difference replaces the choice, so on a tie the earlier size
            // in the array wins; an empty array leaves the size at 0.
            long difference = Long.MAX_VALUE;
            for (int i = 0; i < sizers.length; i++) {
                if (Math.abs(userReqSize - sizers[i]) < difference) {
                    difference = Math.abs(userReqSize - sizers[i]);
                    newsize = sizers[i];
                }
            }

        }

        UnsignedInt64 temp = new UnsignedInt64(java.math.BigInteger.valueOf(newsize));
        in.out.add(new CIMProperty("Size", new CIMValue(temp, CIMDataType.getPredefinedType(7))));

        ret_val = true;

      }
      catch (Exception e)
      {
        TransactionThread.log.exception(e);
        TransactionThread.log.debugMessage("Unexpected exception generated in populating available Size", null);
      }
      return ret_val;
    }
    
}
