package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PrimeCache;
import com.ibm.provider.ess.Utils;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;
import java.math.BigInteger;
import java.util.StringTokenizer;
import java.util.Vector;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.Iterator;
import java.util.List;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NICKDBaseCUType3990Model3;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataType3380;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeCKDBase;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import java.util.Hashtable;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import java.util.HashSet;
import com.ibm.cim.UnsignedInt32;
import java.util.Enumeration;
import com.ibm.storage.ess.ni.application.results.NICopyResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablish;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishPersistent;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRecordChanges;
import com.ibm.storage.ess.ni.option.NIPPRCEstablish;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishExtendedDistance;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyFull;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSynchronous;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAcceleratedDestage;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishAllowPPRCPrimary;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishDoNotPermitIfTargetOnline;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFastReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishFreezeConsistency;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitSourceWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishInhibitTargetWrites;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishNoBackgroundCopy;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishReverseRestore;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishRevertible;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCascade;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishCriticalMode;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailback;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishFailover;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishNoInitialCopy;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSecondaryReadEnabled;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishSuspendAfterCreate;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIQueryOutOfSyncResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.application.results.NICandidateConnectionResult;
import com.ibm.storage.ess.ni.application.results.NIFCPCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NILogicalPPRCPath;
import com.ibm.storage.ess.ni.application.results.NILogicalPathQueryResult;
import com.ibm.storage.ess.ni.application.results.NIPPRCCandidateConnection;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPath;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathDoNotCreateIfPathExists;
import java.util.Date;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.results.NIESCONCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONDirectCandidateConnection;
import com.ibm.storage.ess.ni.application.results.NIESCONSwitchCandidateConnection;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESCONPortID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.application.results.NIAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.identifiers.NIFCPPortID;
import com.ibm.storage.ess.ni.option.NIFlashCopyEstablishIncrement;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdraw;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawCommit;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawInitiateBackground;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawRevert;
import com.ibm.storage.ess.ni.option.NIFlashCopyWithdrawTargetIssue;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishInitialCopyOutOfSync;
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
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.UnsignedInt8;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathConsistencyGroup;
import com.ibm.storage.ess.ni.option.NIPPRCEstablishPathForceReplace;
import com.ibm.storage.ess.ni.option.NIPPRCRemovePathForceIfPairsExist;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConsistencyGroupAttributeResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.option.config.NIESSStateOnline;

public class StorageConfigurationService extends MethodLoadCommon
             implements EssProviderConstants
{
  public static final long UPDATE_SLEEP = GlobalParms.updatePause;

  public static final String diskgroupFmt = "diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status";
  public final static int ESCON = 0;
  public final static int FCP = 1;
  private final static boolean F_bProcessSpecificFunctions_toFreeze = true;
  private final static boolean F_bProcessSpecificFunctions_toThaw = false;

  private final int MAX_EXTPOOL_OP_TRIES = 60;

  public CIMValue createOrModifyElementFromStoragePool(ProviderContext context, String elementName,
      UnsignedInt16 elementType, CIMObjectPath goal, String lssNumber, UnsignedInt16 dataType,
      String extentType, UnsignedInt64 size, CIMObjectPath inPool, CIMObjectPath theElement)
  {
    try {
      // Trace in parameters
      TransactionThread.log.debugEntry("Input Parameter ElementName ElementType Goal ", elementName, elementType, goal);
      TransactionThread.log.debugEntry("Input Parameter LssNumber DataType Size ", lssNumber, dataType, size);
      TransactionThread.log.debugEntry("Input Parameter ExtentType, InPool TheElement ", extentType, inPool, theElement);

      CIMInstance cci = null;

      CIMOMHandle cimom = context.source.getCIMOMHandle();
      GenericProvider provider = context.source;
      DeviceConfiguration config = context.config;
      long transactionID = context.transactionID;

      // 2 = volume, 3 = storage extent
      if(elementType == null ||
	 ( (elementType.intValue() != 2)
	   &&
	   (elementType.intValue() != 3)
         )
      ) 
          
      {
        return createReturnValue(INVALID_ELEMENTTYPE, "Element type "
                                 +(elementType == null ? "null" : String.valueOf(elementType.intValue()))+" not supported", null);
      }

      int eltType = elementType.intValue();
      boolean create = (theElement == null) ? true:false;


      // A non-NNN system can only create. Any call that passes theElement is rejected before the
      // goal is read.
      if(!config.isESSNNN() && !create)
      {
          // Modification of Volume or StorageExtent not supported for 2105 sharks
          return createReturnValue(1L, "Modification of Volume or StorageExtent not supported for 2105 sharks.");
      }

      String strPool = null;
      boolean TorF = true;

      if(goal != null)
      {
        CIMObjectPath cop_Goal = goal;

        // A goal of any other class leaves cci null, so the property read below throws and ends in
        // the generic return code 4.
        if (goal.getObjectName().equals("CIM_StorageSetting") ) {
            TransactionThread.log.debugMessage("it is CIM_StorageSetting", null);
            try
            {
                cci = cimom.getInstance(cop_Goal, false);
            }
            catch (CIMException coe)
            {
               TransactionThread.log.exception(coe);
               return createReturnValue(INVALID_GOAL, "Exception when getting instance.", null);
            }
        } else if (goal.getObjectName().equals("IBMTSESS_StorageSetting") ) {
              TransactionThread.log.debugMessage("it is IBMTSESS_StorageSetting", null);
	      try
	      {
                  cci = provider.getInstance(transactionID, cop_Goal, cimom.getClass(cop_Goal,false),false);
	      }
	      catch (CIMException coe)
	      {
                   TransactionThread.log.exception(coe);
                   return createReturnValue(INVALID_GOAL, "Exception when getting instance.", null);
	      }
        }

        Vector pvs = cci.getProperties();
        CIMProperty PropId = cci.getProperty("InstanceID");

        if (PropId.getValue() == null) {
            return createReturnValue(INVALID_GOAL, "Invalid Goal found. Value of InstanceID is null.", null);
        }
        String InstanceId_v = (String)PropId.getValue().getValue();

        // Only raid5 or raid10 is accepted, ignoring case. The value also becomes the redundancy
        // passed on to the create or modify step.
        if ((InstanceId_v == null) || InstanceId_v.equals("") || !(InstanceId_v.equalsIgnoreCase("raid5") || InstanceId_v.equalsIgnoreCase("raid10")) ) {
           return createReturnValue(INVALID_GOAL, "instanceID value is wrong.", null);
        }

        strPool = InstanceId_v;
        // checkStgSetting decides whether the remaining goal properties are acceptable; a false
        // result rejects the goal.
        TorF = Utils.checkStgSetting(pvs, INVALID_GOAL.retCode, InstanceId_v);
      }

      if (!TorF)
      {
        return createReturnValue(INVALID_GOAL, "Goal is invalid.", null);
      }

      Vector names = new Vector();
      if (elementName != null)
        names.add(elementName);

      Vector elts = new Vector();
      if (theElement != null)
        elts.add(theElement.toString());

      // On NNN systems a create dispatches by element type, 2 being volume and 3 extent. A modify
      // supports volumes only.
      if(config.isESSNNN()) {
	   if (create) {
               if (eltType == 2) {
                   TransactionThread.log.debugMessage("Operation is Create. Calling createVolumesFromStoragePool to handle NNN shark request for Volume creation.", null);
                   return createVolumesFromStoragePoolNNN(context, names, strPool, lssNumber, dataType, size, inPool, 1, true);
	       } else {
                   TransactionThread.log.debugMessage("Operation is Create. Calling createExtentFromStoragePool to handle NNN shark request for StorageExtent creation.", null);
                   return createExtentFromStoragePoolNNN(context, extentType, strPool, size, inPool);
	       }
	   } else {
               // Modification of StorageExtent not supported for NNN sharks
               if (eltType == 2) {
                  TransactionThread.log.debugMessage("Operation is Modify. Calling modifyVolumesFromStoragePool to handle NNN shark request.", null);
                  return modifyVolumesFromStoragePoolNNN(context,  names, strPool,  dataType, size,  elts, inPool, true);
	       } else {
                  return createReturnValue(1L, "Modification on StorageExtent not supported.");
	       }
	   }

      }

      // Without a goal, strPool stays null and the pool's own redundancy is used.
      return createVolumeFromStoragePool2105(context, size, inPool, strPool);
     }
     catch(Exception ex)
     {
      TransactionThread.log.exception(ex);
      return createReturnValue(4L, "Exception in createOrModifyElementFromStoragePool.");
     }
  }

  private CIMValue createVolumeFromStoragePool2105(ProviderContext context, UnsignedInt64 size, CIMObjectPath inPool,
      String redundancy)
  {
      TransactionThread.log.debugMessage("Operation is Create. Continue processing to handle 2105 shark request.", null);

      CIMOMHandle cimom = context.source.getCIMOMHandle();
      GenericProvider provider = context.source;
      DeviceConfiguration config = context.config;
      long transactionID = context.transactionID;
      Vector outputLines = new Vector();

      String format;
      String redund;
      String sysName;
      String poolId;

      try
      {
          if(inPool == null || !(inPool.getObjectName().equals("IBMTSESS_VolumeSpace")) )
          {
             return createReturnValue(INVALID_INPOOL, "InPool is null or not an IBMTSESS_VolumeSpace REF", null);
          }
          // InstanceID is split at the first '-': the part before must equal config.id ignoring
          // case, and the rest is the pool id sent as vs=.
          String ID=provider.getFastProperty(transactionID, inPool, inPool.getObjectName(), "InstanceID").toString();
          if(ID == null) {
             return createReturnValue(INVALID_INPOOL, "could not retrieve VolumeSpace instance", null);
          }

          EssProvider vsProvider = (EssProvider)context.source;
          String formatRedundancy = vsProvider.getFormatRedundancy(ID);
          if(formatRedundancy == null) {
             return createReturnValue(INVALID_INPOOL, "could not retrieve VolumeSpace format/redundancy", null);
          }

          // format/redundancy comes as "<format>:<redundancy>"
          format = formatRedundancy.substring(0, formatRedundancy.indexOf(":"));
          redund = formatRedundancy.substring(formatRedundancy.indexOf(":")+1);

          // InstanceID comes as "<system name>-<pool id>"
          int pos = ID.indexOf("-");
          sysName = ID.substring(0, pos);
          poolId = ID.substring(pos+1);
      }
      catch (Exception e)
      {
          TransactionThread.log.exception(e);
          return createReturnValue(INVALID_INPOOL, "Caught exception while getting or parsing InstanceID", null);
      }

      if (!sysName.equalsIgnoreCase(config.id)) 
      {
        return createReturnValue(SYSTEM_SCOPE, "InstanceID does not match system name.", null);
      }

      // A redundancy from the goal must match the pool's. Without a goal, the pool's value must
      // itself be raid5 or raid10.
      if (redundancy != null) {
          if (!redundancy.equalsIgnoreCase(redund)) {
             return createReturnValue(INVALID_INPOOL_REDUNDANCY, "Redundancy does not match.", null);
	  }
      } else {
          redundancy = redund;
          if ((redundancy.equalsIgnoreCase("raid5")) || (redundancy.equalsIgnoreCase("raid10")) ) {
	  } else {
             return createReturnValue(INVALID_INPOOL_REDUNDANCY, "Invalid Redundancy.", null);
	  }
      }

      if((size == null) || (size.longValue() <= 0) ) {
          return createReturnValue(INVALID_SIZE, "Size null or smaller than 0.", null);  
      }

      // Determine volume cap/cyl parameter for cli
      String capOrCyl = "";
      String cshCap = "";
      long initCapInByte = size.longValue();
      UnsignedInt64 uuSize = size;

      // FB is matched ignoring case but 3390 and 3380 are matched exactly. Any other format leaves
      // capOrCyl empty, so the command is sent with no size term.
      if(format.equalsIgnoreCase("FB"))
      {
          double size4EM = 0;
          // Any request of 100000000 bytes or less, including 1 byte, becomes the 0.1 GB minimum.
          if(initCapInByte <= 100000000L)
          {
              // Round up to 0.1 GB
              size4EM = 0.1;
          }
          else
          {
              // Rounds up to the next 0.1 GB above the requested bytes: 250000000 bytes gives
              // ceil(2.5)=3, then 3/10.0 = 0.3, so cap=0.3 is sent to the CLI.
              size4EM = Math.ceil(initCapInByte/1E08)/10.0;
          }

	  // Converts the rounded GB figure to bytes for the returned Size, e.g. 0.3 GB gives
	  // 300000000. The multiplication is in double, so a tenth that is not exact in binary can
	  // truncate a few bytes below the intended value.
	  long sz4EmL = (long)(size4EM*1E09);

          capOrCyl = new StringBuffer().append("cap=").append(size4EM).toString();

          cshCap = String.valueOf(sz4EmL);
	  BigInteger biCshCap = new BigInteger(cshCap);
          uuSize = new UnsignedInt64(biCshCap);
      }
      else if(format.equals("3390"))
      {
          // 3390 volumes are sized in whole cylinders of 860160 bytes. A partial cylinder rounds
          // up: 1000000 bytes gives 1 cylinder plus a remainder, so cyls=2 and Size is reported as
          // 1720320.
          long size4EM = initCapInByte / 860160L;
          // When the request is an exact multiple of a cylinder, uuSize keeps the caller's size
          // unchanged.
          if(initCapInByte % 860160L > 0)
          {
            size4EM = size4EM + 1;
            cshCap = String.valueOf(size4EM*860160L);
	    BigInteger biCshCap = new BigInteger(cshCap);
            uuSize = new UnsignedInt64(biCshCap);
          }
          capOrCyl =  new StringBuffer().append("cyls=").append(size4EM).toString();
      }
      else if(format.equals("3380"))
      {
          // 3380 uses 798720 bytes per cylinder with the same round-up rule: 1000000 bytes gives
          // cyls=2 and Size 1597440.
          long size4EM = initCapInByte / 798720L;
          if(initCapInByte % 798720L > 0)
          {
            size4EM = size4EM + 1;
            cshCap = String.valueOf(size4EM*798720L);
	    BigInteger biCshCap = new BigInteger(cshCap);
            uuSize = new UnsignedInt64(biCshCap);
          }
          capOrCyl = new StringBuffer().append("cyls=").append(size4EM).toString();
      }

      TransactionThread.log.debugMessage("************* capOrCyl ******************", null);
      TransactionThread.log.debugMessage("************* "+capOrCyl+" *************", null);
      TransactionThread.log.debugMessage("*****************************************", null);


      // cli command is to be executed here
      try
      {
          // With a proxy address the command starts with "-b <address>", which shifts every later
          // argument two slots right. That is why the array length and each index use
          // proxy_offset.
          int proxy_offset = 0;
          if (!((config.ipAddressA == null) || config.ipAddressA.equals("")) ) {
              proxy_offset = 2;
          }
          String [] str = new String[4+proxy_offset];
          if (proxy_offset == 2) {
              str[0] = "-b";
              str[1] = config.ipAddressA;
          }
          str[0+proxy_offset]="create";
          str[1+proxy_offset]="volume";
          str[2+proxy_offset]="-d";
	  StringBuffer sb = new StringBuffer().append("ess=");
          sb.append(config.id).append(" ").append(capOrCyl).append(" vs=");
          sb.append(poolId).append(" qty=1");
          sb.append(" redundancy=").append(redundancy.toLowerCase());
          sb.append(" voltype=").append(format.toLowerCase());
          str[3+proxy_offset]=sb.toString();

          String [] cliCommand = EssCLICmdHandler.buildCLICommand(config, str);
          boolean result = true;
          int retryCount = 0;
          while (result)
          {
              TransactionThread.log.debugMessage("Start executing create volume esscli command", null);
              Process proc = Runtime.getRuntime().exec(cliCommand);
              Vector errorLines = new Vector();
              EssCLICmdHandler.getResultFromProcess(proc, outputLines, errorLines);

              String errorReturned = null;
              for (int i = 0; i < errorLines.size(); i++)  {
                   String tmpErrorLines = (String)errorLines.elementAt(i);
                   if(! tmpErrorLines.equals(""))  {
                      errorReturned = tmpErrorLines;
                      break;
                   }
              }

              // Only the first non-empty stderr line is checked. The known esscli codes map to
              // specific return values and end the call without retrying.
              if ((errorReturned != null) && (errorReturned.indexOf("esscli 530")!=-1))  {
                  return createReturnValue(LOGICAL_STATE_LSS_FULL, "530 returned by cli", null);
              } else  if ((errorReturned != null) && (errorReturned.indexOf("esscli 531")!=-1)) {
                  return createReturnValue(LOGICAL_STATE_INSUFFICIENT_VOLUME_ADDRESSES, "531 returned by cli", null);
              } else if ((errorReturned != null) && (errorReturned.indexOf("esscli 528")!=-1)) {
                  // set out parameter 
                  CIMProperty prop1 = new CIMProperty("Size", new CIMValue(new UnsignedInt64("0"), new CIMDataType(CIMDataType.UINT64)));
                  context.out.addElement(prop1);
                  return createReturnValue(4097L, "free capacity is less than size");
              } else if ((errorReturned != null) && (errorReturned.indexOf("esscli: INTERNAL ERROR") != -1)) {
                  return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, "Internal Error", null);
              }
       	      // A last stdout line with "Operation Failed." reruns the same command after
       	      // RETRY_SLEEP, until MAX_RETRY is exceeded. Output is cleared first so the next
       	      // attempt's last line is read alone.
       	      if (outputLines.size() > 0 && ((String)outputLines.get(outputLines.size() - 1)).indexOf("Operation Failed.") != -1) {
                  result = true;
                  retryCount++;
                  if (retryCount> EssCLICmdHandler.MAX_RETRY)
                  {
                      EssCLICmdHandler.sendProcessIndication(provider, new StringBuffer()
                                                                       .append("Error communicating with ESS Specialist for CLI at ")
                                                                       .append(config.ipAddress).toString());
                      return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, " Retry attempts exceeded", null);
                  }
                  // The return value here is discarded; only the log side effect of building it
                  // remains.
                  createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, " Trying again...", null);

                  // wait, then see if the error still exists
                  Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                  outputLines.clear();
                  continue;
              }
              result = false;
          }
      }
      catch(Exception e)
      {
          TransactionThread.log.exception(e);
          return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, "Exception caugh when creating volumes using cli.", null);
      }

      // Success is judged from the last output line only. This assumes at least one line was
      // produced; an empty output makes get(-1) throw outside any try.
      int lastidx = outputLines.size()-1;
      String succ = (String)outputLines.get(lastidx);
      if ((succ.indexOf("Operation Successful")) == -1 ) {
          return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, "Cli not successful.", null); 
      }
             
      TransactionThread.log.debugMessage("A new volume is created",null);
      // The line before the success marker is expected to read "Volume <id> created"; the new id
      // is taken from that line.
      String createdLine = (String)outputLines.get(lastidx -1);

      // The device cache is cleared and then repopulated on a separate PrimeCache thread after
      // UPDATE_SLEEP. Later reads can see the new volume, but this call blocks for that pause.
      EssCLICmdHandler.clearCache(config.ipAddress);

      try
      {
          Thread.sleep(UPDATE_SLEEP);
          PrimeCache updateCache = new PrimeCache(config, cimom);
          updateCache.start();
      }
      catch (Exception e)
      {
          TransactionThread.log.exception(e);
      }

      TransactionThread.log.debugMessage("Populate the out param now",null);

      // Set out parameter Size
      CIMProperty prop1 = new CIMProperty("Size", new CIMValue(uuSize, new CIMDataType(CIMDataType.UINT64)));
      context.out.addElement(prop1);

      // Set out parameter TheElement
      String theNamespace = inPool.getNameSpace();

      CIMObjectPath createPath = new CIMObjectPath("IBMTSESS_Volume");
      createPath.setNameSpace(theNamespace);
      CIMClass cc = null;
      CIMInstance cci;
      try
      {
          CIMValue value = null;

          cc = cimom.getClass(createPath, false);

          // Build a corresponding instance
          cci = cc.newInstance();
	     
          value = new CIMValue( new String("IBMTSESS_StorageSystem"),  new CIMDataType(CIMDataType.STRING) );
          cci.setProperty("SystemCreationClassName", value);

          value = new CIMValue( new String(config.id),  new CIMDataType(CIMDataType.STRING) );
          cci.setProperty("SystemName", value);

          value = new CIMValue( new String("IBMTSESS_Volume"),  new CIMDataType(CIMDataType.STRING) );
          cci.setProperty("CreationClassName", value);

          // get newLunId from createdLine
          String newLunId = null;
          String tokenA = null;
          String tokenB = null;
          String tokenC = null;
	  boolean gotIt = false;
	  StringTokenizer tk = new StringTokenizer(createdLine);
          int tkCount = tk.countTokens();
          // Exactly three tokens are required. Any other shape of the created line falls through
          // to the listing fallback.
          if (tkCount == 3)
          {
              tokenA = tk.nextToken();
              tokenB = tk.nextToken();
              tokenC = tk.nextToken();

              if (tokenA.equalsIgnoreCase("Volume") && (tokenC.indexOf("created") != -1))
	      {
	          gotIt = true;
                  newLunId = tokenB;
                  TransactionThread.log.debugMessage("the new LUN Id obtained from create volume is "+newLunId,newLunId);
	      }
	  }

          // The fallback lists all volumes and keeps the last one whose VS column equals poolId.
          // In a pool that already holds volumes, this may not be the one just created.
          if (!gotIt) {
              // fall back to listing the volumes and picking the one in the pool
              RequestContext requestContext = new RequestContext(cc, "CIM_ENUMERATE", null, null, theNamespace, false, false, null, null);
              String []  interfaceCmd2 =provider.mapCimToDeviceCommand(requestContext, "IBMTSESS_Volume", null, config);
              Vector output2= new Vector();
	
              if (interfaceCmd2 != null)
              {
                  EssCLICmdHandler.executeCmd(interfaceCmd2, config, createPath.getObjectName(), requestContext, output2, provider);
              }

	      // Parse VolumeSpace from output to find out list of Volumes in the VolumeSpace
              String volid = null;
              String vid = null;
              Vector names2 = new Vector();
              for (int i=0; i < output2.size(); i++)   
              {
                 // Header and record line positions come from the provider dictionary. Column
                 // names from the header decide which token is VS and which is Volume.
                 if (i == context.source.getDictionary().getHeaderLineNumber())
                 {
                    // get column title names from header
                    names2 = provider.createHeader((String)output2.get(i)); 
                 }
                 else if (i >= context.source.getDictionary().getRecordStartLineNumber())
                 {
                    StringTokenizer tk2 = new StringTokenizer((String)output2.get(i));
		    for (int k=0; k < names2.size(); k++) {
                         String aname = (String)names2.get(k);
		         if (tk2.hasMoreTokens()) {
		             String tk_val = tk2.nextToken();
                	     if (aname.equalsIgnoreCase("VS")) {
			         vid = tk_val;
			     } else  if (aname.equalsIgnoreCase("Volume")) {
			         volid = tk_val;
			     } 
			 } else {
                             break;
			 }
		    }
		    // vid keeps its value from earlier rows. If the first record has no VS column value,
		    // this throws a NullPointerException.
		    if (vid.equalsIgnoreCase(poolId)) {
		        newLunId = volid;
		    }
                 }
              }
              TransactionThread.log.debugMessage("the new LUN Id obtained from list volume is "+newLunId,newLunId);
          }

          value = new CIMValue(new String(newLunId),  new CIMDataType(CIMDataType.STRING) );
          cci.setProperty("DeviceID", value);

          // The first two characters of the volume id are used as the LSS, so newLunId must have
          // at least two characters.
          String theElementName = "Volume: "+"LSS " + newLunId.substring(0,2)+ ", VolumeID "+newLunId;
          value = new CIMValue(new String(theElementName),  new CIMDataType(CIMDataType.STRING) );
          cci.setProperty("ElementName", value);

          createPath.setKeys(cci.getKeyValuePairs());

          // Type 41 is the predefined reference type, so TheElement is returned as an object path
          // to the new IBMTSESS_Volume.
          CIMProperty prop2 = new CIMProperty("TheElement", new CIMValue(createPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
          context.out.addElement(prop2);
      }
      catch(Exception e)
      {
         TransactionThread.log.exception(e);
         return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT, "Exception caught when populating instance.", null);
      }

      try
      {
         Object tobj[] = new Object[1];
         tobj[0] = cci;


         // The built instance is handed to the provider's ticket taker. A pipe state failure is
         // only logged and the call still returns 0.
         Ticket tk = new Ticket (tobj);

         EssProvider provider2 = (EssProvider) context.source;
         provider2.getTT().issueTicket(tk);
      }
      catch (ObjectPipeStateException ex)
      {
         TransactionThread.log.exception(ex);
      }

      // trace out parameter
      TransactionThread.log.debugExit("Output Parameter Job Size TheElement", null, ((CIMProperty)context.out.get(0)).getValue(), ((CIMProperty)context.out.get(1)).getValue());
      return createReturnValue(0L, "");
  }


/*
 * <p>Methods of the IBMTSESS_StorageConfigurationService class.
 */


	/**
	 * <p>
	 * Creates a StorageExtent (a rank) from the primordial storage pool. If no available array
	 * with the requested RAID type exists, an array is created first from an available array site.
	 * The output parameters Size and TheElement are added to the context.
	 */
	private CIMValue createExtentFromStoragePoolNNN(ProviderContext context, String className,
		String raid, UnsignedInt64 qty, CIMObjectPath goal)
	{
		TransactionThread.log.debugMessage("Creating Rank...", null);

		ExtentTypeResult extentTypeResult = null;
		NIExtentType extentType = null;
		RaidTypeResult raidTypeResult = null;
		NIRaidType raidtype = null;
		long NIBlocks = 0;

		// set up parameters, these are used numerous times
		CIMOMHandle handle = context.source.getCIMOMHandle();
		GenericProvider provider = context.source;
		DeviceConfiguration config = context.config;
		long tid = context.transactionID;

		// check input parameters
		extentTypeResult = getExtentType(className, null);
		// The class name and RAID type are validated before any connection is opened, so bad input
		// returns without contacting the device.
		if (!extentTypeResult.isSuccessful())
		{
			return extentTypeResult.getError();
		}
		extentType = extentTypeResult.getExtentType();

		raidTypeResult = getRaidType(raid, null);
		if (!raidTypeResult.isSuccessful())
		{
			return raidTypeResult.getError();
		}
		raidtype = raidTypeResult.getRaidType();

		// A null goal skips the pool check. Only a non-null goal must name the primordial pool,
		// compared without regard to case.
		if (goal != null)
		{
			// this is the caller who passed in a class object
			if (!goal.getObjectName().equalsIgnoreCase("IBMTSESS_PrimordialStoragePool"))
				return createReturnValue(INVALID_INPOOL, "Not Primordial Storage Pool", null);
		}
		// A null qty is accepted. A given qty must be positive. Zero or less returns INVALID_SIZE.
		if (qty != null && qty.longValue() <= 0)
			return createReturnValue(INVALID_SIZE, "Wrong Size", null);

		// the following operations will be executed only if connection is OK.
		NIConnection niConnection = NIConnectionManager.getInstance().getConnection(
			context.config.apiIpAddress);
		if (niConnection == null)
			return createNULLErrorValue(1, "Connection is null in createExtentFromStoragePoolNNN",
				niConnection);

		// A connection object may exist but be unusable, so it is checked before any service is
		// requested.
		if (!niConnection.checkNiConnection())
		{
			return createConnectionFailValue(null, niConnection);
		}

		// Get corresponding NILogicalConfigurationService.
		NILogicalConfigurationService niLogicalConfigurationService = (NILogicalConfigurationService) niConnection
			.getNIService((byte) 8);
		if (niLogicalConfigurationService == null)
			return createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService",
				niConnection);

		// Get corresponding NIConfigurationAdvisor
		NIConfigurationAdvisor niCA = (NIConfigurationAdvisor) niConnection
			.getNIAdvisor((byte) 0);
		if (niCA == null)
			return createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", niConnection);

		// The buffer collects the resources touched here, to be released through flush.
		MethodCacheBuffer buffer = new MethodCacheBuffer((NIESSID) config.apiRelatedObj,
			niLogicalConfigurationService, null, null, niCA);

		List resultList = null;

		QueryResult arraySiteQueryResult = null;

		// Slot 0 stays null until an available array with the requested RAID type is found or
		// created. The next branch tests that null.
		NIArrayID[] availArrays = new NIArrayID[1];
		NIArrayID availArray = null;

		NIArraySiteID availArraySite = null;
		List arraySiteList = null;

		NIConfigCreatedResult niResult = null;
		NIArray niArray = null;

		List rankList = null;
		NIRank niRank = null;
		// Single-element arrays are used because newRank and getRanks take arrays of IDs.
		NIRankID[] rankIDs = { null };
		QueryResult rankQueryResult = null;

		CIMObjectPath storageExtentPath = null;
		CIMInstance storageExtentInstance = null;

		// query Array for designed RaidType and get one available ARRAY as
		// availArray
		availArrays[0] = null;

		resultList = getArrays(niLogicalConfigurationService, (NIESSID) config.apiRelatedObj,
			null, "").getResourceList();
		// find one available Array with designed raidType

		if (resultList != null && resultList.size() > 0)
		{
			Iterator iter = resultList.iterator();
			while (iter.hasNext())
			{
				NIArray nia = (NIArray) (iter.next());
				// status 1: available
				if (nia.getArrayStatus() != 1)
				{
					continue;
				}
				// The first available array matching the RAID type is taken, in the order the
				// query returns them.
				if (nia.getRaidType().equals(raidtype))
				{
					availArrays[0] = (NIArrayID) nia.getID();
					break;
				}
			}
		}

		// if no Array available, query ArraySite for availArraySite
		if (availArrays[0] == null)
		{
			try
			{
				// Query ArraySite and get a NIArraySite as availArraySite;
				arraySiteQueryResult = getArraySites(niLogicalConfigurationService,
					(NIESSID) config.apiRelatedObj, niConnection, "");
				// A failed site query returns its own error instead of the generic one in the
				// catch below.
				if (!arraySiteQueryResult.isSuccessful())
				{
					return arraySiteQueryResult.getError();
				}
				arraySiteList = arraySiteQueryResult.getResourceList();
				Iterator arraySitesIterator = arraySiteList.iterator();
				while (arraySitesIterator.hasNext())
				{
					NIArraySite nia = (NIArraySite) (arraySitesIterator.next());

					// status 1: available
					if (nia.getArraySiteStatus() == 1)
					{
						// The first available site is taken. A site in any other status is
						// skipped.
						availArraySite = (NIArraySiteID) (Object) nia.getID();
						break;
					}
				}
				TransactionThread.log.debug("availArraySite " + availArraySite);
				// Without an available array or array site, no rank can be built, so the method
				// fails here without creating anything.
				if (availArraySite == null)
				{
					return createReturnValue(LOGICAL_OP_CANNOT_CREATE_RANK,
						"can not create Extent since no ArraySite available", niConnection);
				}

				// Create a new Array by ArraySite and RaidType
				niArray = NIResourceFactory.newArray(availArraySite, raidtype);
				Utils.showNIMethodParams("NILogicalConfigurationService", "createArray", niArray);
				niResult = niLogicalConfigurationService.createArray(niArray);
				Utils.logNIResultValue("NILogicalConfigurationService", "createArray", niResult);

			}
			catch (Exception e)
			{
				// This catch covers only the site query and the createArray call. Null or
				// unsuccessful results are handled after it.
				return createInternalExceptionValue(e, "Fail to get ArraySite or Create array",
					niConnection);
			}
			// corresponding to niResult = createArray
			if (niResult == null)
			{
				return createNULLErrorValue(4,
					"Could not create Array in order to create Rank.", niConnection);
			}

			if (!niResult.isSuccessful())
			{
				return createNIReturnValue(niResult.getCode(),
					"Cannot create Array to create Rank", null);
			}

			// The newly created array's ID takes the place of the search result, so rank creation
			// below uses one path either way.
			availArray = (NIArrayID) niResult.getResourceID();
			availArrays[0] = availArray;
		}

		// finally, enter place of getting msg from availArrays[0] by listener
		buffer.put("IBMTSESS_PhysicalPackage", availArrays[0], 1);
		TransactionThread.log.debug("availArrays[0] before new rank: " + availArrays[0]);
		// Create New Rank according to availArrays[0] and extentType.
		try
		{		
			niRank = NIResourceFactory.newRank(availArrays, extentType);
			Utils.showNIMethodParams("NILogicalConfigurationService", "createRank", niRank);
			niResult = niLogicalConfigurationService.createRank(niRank);
			Utils.logNIResultValue("NILogicalConfigurationService", "createRank", niResult);
		}
		catch (Exception e)
		{
			// Each failure path after the first put flushes the buffer, so the PhysicalPackage
			// entry is released before returning.
			buffer.flush();
			return createInternalExceptionValue(e, "Failed to create Rank with Array ", niConnection);
		}
		// corresponding to niResult = createRank
		if (niResult == null)
		{
			buffer.flush();
			return createNULLErrorValue(4, "Could not create Rank.", niConnection);
		}

		if (!niResult.isSuccessful())
		{
			buffer.flush();
			return createNIReturnValue(niResult.getCode(),
				"Cannot create Rank with available Array or Array Site", null);
		}

		// The new rank ID is needed for the buffer, for the state polling and for the DeviceID
		// key.
		rankIDs[0] = (NIRankID) niResult.getResourceID();
		buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 1);
		// The flush comes only after the new rank ID has been buffered, so both entries are
		// released together.
		buffer.flush();

		UnsignedInt64 bytes;
		niRank = null;
		
		try
		{		
			// poll the new rank's configuration state, up to 60 times 5 seconds
			int trys;
			// Polling waits up to 60 * 5 s, about five minutes, while the calling thread is
			// blocked.
			for (trys = 0; trys < 60; trys++)
			{
				rankQueryResult = getRanks(niLogicalConfigurationService, rankIDs, null, "");
				if (!rankQueryResult.isSuccessful())
				{
					return rankQueryResult.getError();
				}
				rankList = rankQueryResult.getResourceList();
				// This relies on the query for a single rank ID returning that rank as the first
				// element.
				niRank = (NIRank) rankList.get(0);

				int cfgstate = niRank.getConfigurationState();
				// state 2: creation complete
				if (cfgstate == 2)
				{
					break;
				}
				TransactionThread.log.debugMessage("Invalid state found for StorageExtent at try " + trys + "(state=" + cfgstate + ")", null);
				// state 6: rank removed, stop polling
				if (cfgstate == 6) {
					// Forcing the counter to 60 makes the later size lookup treat a removed rank
					// the same as a timeout, so Size stays 0.
					trys = 60;
					break;
				}
				Thread.sleep(5000);
			}
			bytes = new UnsignedInt64("0");
			// Only a rank that reached state 2 within the 60 polls gets its size queried. On a
			// timeout or removal, the extent reference is still returned, with Size 0.
			if (trys < 60)
			{
				Utils.showNIMethodParams("NIConfigurationAdvisor", "getTotalStorageGB", niRank);
				double totalStorageGB = niCA.getTotalStorageGB(niRank);
				Utils.logNIResultValue("NIConfigurationAdvisor", "getTotalStorageGB", totalStorageGB);
				// A non-positive capacity leaves Size at 0. For example, 2.5 GB becomes 2.5 *
				// 1073741824 = 2684354560 bytes, truncated to a whole number.
				if (totalStorageGB > 0)
				{
					// binary gigabytes to bytes
					bytes = new UnsignedInt64("" + (long) (totalStorageGB * 1.073741824E09));
				}
			}
			storageExtentPath = new CIMObjectPath("IBMTSESS_StorageExtent");
			// The instance is built from the class definition, so only the key properties set
			// below are filled in.
			storageExtentInstance = handle.getClass(storageExtentPath, false).newInstance();
			storageExtentInstance.setProperty("SystemCreationClassName", new CIMValue(new String(
				"IBMTSESS_StorageSystem"), DT_STRING));
			storageExtentInstance.setProperty("SystemName", new CIMValue(
				new String(config.id), DT_STRING));
			storageExtentInstance.setProperty("CreationClassName", new CIMValue(new String(
				"IBMTSESS_StorageExtent"), DT_STRING));
			storageExtentInstance.setProperty("DeviceID", new CIMValue(new String(NCache
				.getStorageExtentID(rankIDs[0])), DT_STRING));

			// The path's keys come from the four key properties just set on the instance.
			storageExtentPath.setKeys(storageExtentInstance.getKeyValuePairs());

			context.out.addElement(new CIMProperty("Size", new CIMValue(bytes, DT_UINT64)));
			context.out.addElement(new CIMProperty("TheElement", new CIMValue(storageExtentPath,
				DT_REFERENCE)));
		}
		catch (Exception e)
		{
			TransactionThread.log.exception(e);

			// Any failure while polling or building output returns a single output error code,
			// even though the rank may already exist.
			return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT,
				"Exception caught when creating StorageExtents", niConnection);
		}
		// Size and TheElement are read back as elements 0 and 1, which holds only if context.out
		// was empty on entry.
		TransactionThread.log.debugExit("Output Parameter job Size TheElement", null, ((CIMProperty) context.out
			.get(0)).getValue(), ((CIMProperty) context.out.get(1)).getValue());
		// set method return
		return createReturnValue(0L, niConnection);
	}



/*
 * Storage Configuration Service provider methods used by Storage Configuration Service
 *
 */

    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////// CIM PROVIDER METHOD
    // :IBMTSESS_StorageConfigurationService///////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates one or more volumes in the given IBMTSESS_VolumeSpace pool.
     *
     * @param context provider context; output parameters are added to context.out
     * @param elementNames names for the new volumes, or null/empty for default names
     * @param raidType "raid5" or "raid10"; if given it must match the pool's redundancy
     * @param targetLSS hexadecimal LSS address, or null to pick an available LSS
     * @param dataType 0 (3380), 1 (3390), 3 (FB 512), 4 (FB 520 protected), 5 (FB 520 unprotected),
     *        or null for the pool's default
     * @param volumeSize requested size of each volume
     * @param inPool object path of the IBMTSESS_VolumeSpace pool
     * @param numberOfVolumes number of volumes to create; 1 if not positive
     * @param returnSingle true to return a single TheElement reference instead of Results and TheElements
     * @return 0 on success, 4097 if the requested size is not a supported size, an error value otherwise
     */
    private CIMValue createVolumesFromStoragePoolNNN(ProviderContext context, Vector elementNames, String raidType,
            String targetLSS, UnsignedInt16 dataType, UnsignedInt64 volumeSize, CIMObjectPath inPool,
            int numberOfVolumes, boolean returnSingle) {

        TransactionThread.log.debugMessage("Creating Volume...", null);

        CIMOMHandle c = context.source.getCIMOMHandle();

        GenericProvider provider = context.source;

        // get config information stuff
        DeviceConfiguration config = context.config;
        long connectionID = context.transactionID;

        // Zero or negative counts are replaced by one instead of being rejected.
        if (numberOfVolumes <= 0) {
            TransactionThread.log.debugMessage("Missing NrOfVolumes. Using default value 1.", null);
            numberOfVolumes = 1;
        }

        // An empty or null ElementNames vector is allowed and gives default names. Otherwise it
        // needs exactly one name per volume.
        if (elementNames != null && elementNames.size() != 0 && elementNames.size() != numberOfVolumes) {
            return createReturnValue(
                INVALID_ELEMENTNAME,
                "ElementNames is different than numberOfVolumes to be created",
                null);
        }
        Vector volNames = setAllElementNames(elementNames, numberOfVolumes);

        int dataTypeInt = -1;
        if (dataType != null) {
            dataTypeInt = dataType.intValue();
            // Value 2 is not a supported data type. Only 0, 1, 3, 4 and 5 are mapped in the switch
            // below.
            if (dataTypeInt < 0 || dataTypeInt == 2 || dataTypeInt > 5) {
                return createReturnValue(INVALID_DATATYPE, "Unknown DataType.", null);
            }
        }
        if (raidType != null && !raidType.equalsIgnoreCase("raid5") && !raidType.equalsIgnoreCase("raid10")) {
            return createReturnValue(INVALID_GOAL, "Unknown RaidType", null);
        }
        // The pool class name is compared case-insensitively, so only VolumeSpace pools are
        // accepted.
        if (inPool == null || !inPool.getObjectName().equalsIgnoreCase("IBMTSESS_VolumeSpace")) {
            return createReturnValue(INVALID_INPOOL, "InPool is null or not VolumeSpace", null);
        }
        // Size must be positive. Whether the size is supported is checked later, against the
        // advisor.
        if (volumeSize == null || volumeSize.longValue() <= 0) {
            return createReturnValue(INVALID_SIZE, "Wrong Size", null);
        }

        String inPoolString = "";
        String inPoolRAIDType = "";
        String inPoolExtPoolObjectNumber = "";
        String inPoolDataType = "";
        String inPoolEssObjectNumber = "";
        int extentPoolNumber = -1;

        try {
            Object obj = provider.getFastProperty(0, inPool, inPool.getObjectName(), "InstanceID");
            inPoolString = obj.toString();

            if (null == inPoolString || inPoolString.length() == 0) {
                return createReturnValue(INVALID_INPOOL, "Could not get InstanceID from InPool", null);
            }
            String inPoolRAIDInfo = ((EssProvider)context.source).getFormatRedundancy(inPoolString);
            if (null == inPoolRAIDInfo) {
                return createReturnValue(INVALID_INPOOL, "Format redundancy not found in internal data", null);
            }
            // Format redundancy is kept as "<datatype>:<raid>", for example "FB:raid5". If there
            // is no colon, indexOf returns -1 and substring throws, which the catch below reports
            // as INVALID_INPOOL.
            inPoolDataType = inPoolRAIDInfo.substring(0, inPoolRAIDInfo.indexOf(":"));
            inPoolRAIDType = inPoolRAIDInfo.substring(inPoolRAIDInfo.indexOf(":") + 1);

            if (dataTypeInt == -1) {
                // When no DataType is given, FB pools default to 3 (FB 512) and all other pools
                // default to 1 (3390).
                dataTypeInt = inPoolDataType.equalsIgnoreCase("FB") ? 3 : 1;
            }

            // Lets check if the raidtype in input matches the
            // inpools raidtype. If not then return INVALID_INPOOL_REDUNDANCY
            if (raidType != null) {
                if (!raidType.equalsIgnoreCase(inPoolRAIDType)) {
                    return createReturnValue(INVALID_INPOOL_REDUNDANCY, "Input redundancy does not match InPool redundancy", null);
                }
            }
            else {
                if (!inPoolRAIDType.equalsIgnoreCase("raid5") &&
                    !inPoolRAIDType.equalsIgnoreCase("raid10")) {
                    return createReturnValue(INVALID_INPOOL_REDUNDANCY, "InPool redundancy is invalid", null);
                }
            }
            // parse the instance id for ESSId and ExtPool number

            inPoolString = inPoolString.substring(0, inPoolString.length());
            // InstanceID is expected to be "<essid>-<...>vs<number>". The text before the first
            // '-' must equal config.id, and the digits after "vs" are the extent pool number. If
            // there is no '-', substring(0, -1) throws and the request fails as INVALID_INPOOL.
            int instanceIdEssId = inPoolString.indexOf("-"); // get essid string-number
            inPoolEssObjectNumber = inPoolString.substring(0, instanceIdEssId);
            inPoolExtPoolObjectNumber = inPoolString.substring(instanceIdEssId + 1);

            if (!inPoolEssObjectNumber.equalsIgnoreCase(config.id)) {
                return createReturnValue(SYSTEM_SCOPE, "Service and VS scope don't match", null);
            }
            else {
                // get extent pool number
                inPoolString = inPoolExtPoolObjectNumber.substring(inPoolExtPoolObjectNumber.indexOf("vs") + 2);
                // parseInt throws on non-numeric text after "vs", and that case also ends as
                // INVALID_INPOOL.
                extentPoolNumber = Integer.parseInt(inPoolString);
            }
        }
        catch (Exception exception) {
            TransactionThread.log.exception(exception);
            return createReturnValue(INVALID_INPOOL, "Exception in parsing InPool", null);
        }
        NIConnection niConnection = null;
        // Get the connection object used for service connections
        niConnection = NIConnectionManager.getInstance().getConnection(config.apiIpAddress);
        if (niConnection == null) {
            return createNULLErrorValue(1, "Null connection when creating volumes.", niConnection);
        }
        if (!niConnection.checkNiConnection()) {
            return createConnectionFailValue(null, niConnection);
        }

        NILogicalConfigurationService niService = (NILogicalConfigurationService)niConnection.getNIService((byte) 8);
        if (niService == null) {
            return createNULLErrorValue(
                2,
                "Cannot retrieve LogicalConfigurationService",
                niConnection);
        }

        NIConfigurationAdvisor niAdvisor = (NIConfigurationAdvisor)niConnection.getNIAdvisor((byte) 0);
        if (niAdvisor == null) {
            return createNULLErrorValue(
                2,
                "Cannot retrieve ConfigurationAdvisor",
                niConnection);
        }

        NIExtentPool[] extentPool = null;
        NIExtentPoolID[] extentPoolIDs = new NIExtentPoolID[1];
        extentPoolIDs[0] = new NIExtentPoolID((NIESSID)config.apiRelatedObj, extentPoolNumber);

        QueryResult query = getExtentPools(niService, extentPoolIDs, niConnection, "");
        if (!query.isSuccessful()) {
            return query.getError();
        }
        else {
            extentPool = (NIExtentPool[])query.getResourceList().toArray(new NIExtentPool[0]);
        }
        // Verify that the extentpool specified supports the format specified.
        if (extentPool[0].getExtentType().equals(NIExtentTypeCKD.Option)
            && !inPoolDataType.equalsIgnoreCase("CKD")) {
            return createReturnValue(INVALID_INPOOL, "Should be CKD", niConnection);
        }

        if (extentPool[0].getExtentType().equals(NIExtentTypeFB.Option)
            && !inPoolDataType.equalsIgnoreCase("FB")) {
            return createReturnValue(INVALID_INPOOL, "Should be FB", niConnection);
        }
        // FB pools accept data types 3 to 5, and CKD pools accept 0 and 1. This check runs after
        // defaulting, so an explicit DataType that does not fit the pool type is caught here.
        if ((inPoolDataType.equalsIgnoreCase("FB") && (dataTypeInt < 3 || dataTypeInt > 5))
            || (inPoolDataType.equalsIgnoreCase("CKD") && dataTypeInt > 1)) {
            return createReturnValue(INVALID_INPOOL_DATATYPE, "DataType does not match VS type.", niConnection);
        }
        NIDataType niDataType = null;
        NIVolumeType niVolumeType = null;

        switch (dataTypeInt) {
            case 0:
                niDataType = (NIDataType)NIDataType3380.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeCKDBase.Option;
                break;
            case 1:
                niDataType = (NIDataType)NIDataType3390.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeCKDBase.Option;
                break;
            case 3:
                niDataType = (NIDataType)NIDataTypeBlock512.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            case 4:
                niDataType = (NIDataType)NIDataTypeBlock520Protected.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            case 5:
                niDataType = (NIDataType)NIDataTypeBlock520Unprotected.Option;
                niVolumeType = (NIVolumeType)NIVolumeTypeFixedBlockBase.Option;
                break;
            default:
                // Unknown or Not Supported DataType
                return createReturnValue(INVALID_DATATYPE, "Unknown DataType", niConnection);
        }
        int dataTypeSize = Utils.getBlockOrCylSize(niDataType);
        long size = volumeSize.longValue();
        String dataTypeParam = "";
        double changeLimit = 0;
        String sizeUnit = (inPoolDataType.equalsIgnoreCase("FB")) ? "blocks=" : "cyls=";
        populateSupportedSizeVolume(context, niAdvisor, extentPool[0], dataTypeInt, size, null);

        // populateSupportedSizeVolume writes the nearest supported size into context.out; element
        // 0 is read back and compared so that only an exactly supported size is created. Any other
        // request returns 4097 without touching the device.
        long supportedSizeLong = ((UnsignedInt64)((CIMProperty)context.out.elementAt(0)).getValue().getValue()).longValue();
        if (supportedSizeLong != size) {
            return createReturnValue(4097L, niConnection);
        }
        // The supported-size property must be removed here, otherwise it would remain ahead of the
        // Results, TheElements and Size output parameters added later.
        context.out.clear();

        // convert to number of blocks or cylinders
        long capOrCyl = size / dataTypeSize;
        dataTypeParam = sizeUnit + capOrCyl;

        TransactionThread.log.debugMessage("************* capOrCyl ******************", null);
        TransactionThread.log.debugMessage("************* " + dataTypeParam + " *************", null);
        TransactionThread.log.debugMessage("*****************************************", null);

        NIVolumeID[] vidArray = null;
        String[] resultsValueArray = new String[numberOfVolumes];
        int vidIndex = 0;
        int[] nextVolumeNumber = new int[numberOfVolumes];

        NILSS[] lss = null;
        NIConfigCreatedResult[] newLss = new NIConfigCreatedResult[1];
        NILSSID lssID = null;
        int numberOfVolumeToBeCreated = 0;
        try {
            // Only Get the available Lss, if it was not specified by the cim client.
            if (targetLSS == null && !inPoolDataType.equalsIgnoreCase("FB")) {
                // Get the list of CKD LSSs.
                query = getLogicalSubsystems(niService, (NIESSID)config.apiRelatedObj, NIDeviceTypeCKD.Option, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                // Pick the first available LSSs
                lss = (NILSS[])query.getResourceList().toArray(new NILSS[0]);

                query = getAvailableLcusForVolumes(niAdvisor, lss, extentPool[0], niConnection, "", LOGICAL_DATA_NO_LSS_AVAILABLE);

                if (!query.isSuccessful()) {
                    return query.getError();
                }
                lssID = (NILSSID)((NILSS)query.getResourceList().get(0)).getID();
            } // With a specified lss, retrieve the list of lss and verify it
            // exists.
            else if (targetLSS != null && !inPoolDataType.equalsIgnoreCase("FB")) {
                try {
                    // Target LSS is parsed as hexadecimal, for example "1A" gives address 26.
                    lssID = new NILSSID((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16));
                }
                catch (Exception exception) {
                    TransactionThread.log.exception(exception);
                    return createReturnValue(INVALID_LSS, "Invalid Lss passed in.", niConnection);
                }

                query = getLogicalSubsystems(niService, new NILSSID[] {
                    lssID
                }, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                else if (query.getResourceList().isEmpty()) {
                    // Lss is not existed, need to create it according to VS
                    // and LSS mapping
                    Utils.showNIMethodParams("NIConfigurationAdvisor", "getNextAvailableSSID",
                        ((NIESSID)config.apiRelatedObj).getStorageFacility());
                    int ssid = niAdvisor.getNextAvailableSSID(((NIESSID)config.apiRelatedObj).getStorageFacility());
                    TransactionThread.log.debugInternalCall("ssid = " + ssid);
                    NILSS newlss = NIResourceFactory.newLSS((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16), ssid, NIDeviceTypeCKD.Option, NICKDBaseCUType3990Model3.Option);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "createLogicalSubsystem", newlss);
                    newLss[0] = niService.createLogicalSubsystem(newlss);

                    if (newLss[0] == null) {
                        return createNULLErrorValue(4, "Cannot create LSS.", niConnection);
                    }
                    TransactionThread.log.debugInternalCall("result.getCode=" + newLss[0].getCode());
                    if (newLss[0].isSuccessful()) {
                        lssID = (NILSSID)newLss[0].getResourceID();
                    } // check result code
                    else {
                        return createNIReturnValue(newLss[0].getCode(), "Internal error in creating LSS", niConnection);
                    }
                }
                else { // verify it is available
                    // If the LSS exists, it must still be usable for this pool; otherwise
                    // INVALID_LSS is returned.
                    query = getAvailableLcusForVolumes(niAdvisor, (NILSS[])query.getResourceList().toArray(new NILSS[0]), extentPool[0], niConnection, "", INVALID_LSS);
                    if (!query.isSuccessful()) {
                        return query.getError();
                    }
                }
            }
            else if (targetLSS == null) {
                query = getLogicalSubsystems(niService, (NIESSID)config.apiRelatedObj, NIDeviceTypeFB.Option, niConnection, "");
                if (!query.isSuccessful()) {
                    return query.getError();
                }
                // Pick the first available LSSs
                lss = (NILSS[])query.getResourceList().toArray(new NILSS[0]);

                Utils.showNIMethodParams("NIConfigurationAdvisor", "getAvailableLSSs", new Object[] {
                    lss, extentPool[0]
                });
                List availableLSS = niAdvisor.getAvailableLSSs(lss, extentPool[0]);

                if (availableLSS != null) {
                    TransactionThread.log.debugInternalCall("availableLSS.size() = " + availableLSS.size());
                }
                // The FB path asks the advisor directly and takes the address of the first
                // available LSS.
                if (availableLSS == null || availableLSS.size() == 0 || availableLSS.get(0) == null) {
                    return createReturnValue(LOGICAL_DATA_NO_LSS_AVAILABLE, "No available LSS", niConnection);
                }
                lssID = new NILSSID((NIESSID)config.apiRelatedObj, ((NIAvailableLSS)availableLSS.get(0)).getLssAddress());
            }
            else { // With a specified FB lss, just parse its address.
                try {
                    lssID = new NILSSID((NIESSID)config.apiRelatedObj, Integer.parseInt(targetLSS, 16));
                }
                catch (Exception exception) {
                    TransactionThread.log.exception(exception);
                    return createReturnValue(INVALID_LSS, "Invalid Lss passed in.", niConnection);
                }
            }
            Utils.showNIMethodParams("NIConfigurationAdvisor", "getNextVolumeNumber", new Object[] {
                lssID, new Integer(numberOfVolumes)
            });
            // Retrieve the next available volume ids
            nextVolumeNumber = niAdvisor.getNextVolumeNumber(lssID, numberOfVolumes);

            String nextVolumeNumberStr = "";
            numberOfVolumeToBeCreated = numberOfVolumes;
            String separator = ",";
            int volIds;
            for (volIds = 0; volIds < numberOfVolumes; volIds++) {
                nextVolumeNumberStr += nextVolumeNumber[volIds];
                if (volIds < (numberOfVolumes - 1)) {
                    nextVolumeNumberStr += separator;
                }
                // Each slot without a number gets an error entry in Results and lowers the count
                // of volumes to create.
                if (nextVolumeNumber[volIds] < 0) {
                    resultsValueArray[volIds] = createReturnValue(
                        LOGICAL_OP_CANNOT_GET_VOLUME_NUMBER,
                        "Volume " + volIds + " cannot be created.",
                        null).toString();
                    numberOfVolumeToBeCreated--;
                }
            }

            TransactionThread.log.debugInternalCall("nextVolumeNumber = " + nextVolumeNumberStr);

            String resultMsg = (numberOfVolumes == 1 ? "The id of the volume is " : "The ids of the volumes are ") + nextVolumeNumberStr;
            TransactionThread.log.debugMessage(resultMsg, null);
        }
        catch (Exception exception) {
            return createInternalExceptionValue(
                exception,
                "Could not get Lss or VolumeNumber.",
                niConnection);
        }
        // The arrays are sized to the reduced count, and the loop below takes the first
        // numberOfVolumeToBeCreated entries of nextVolumeNumber and volNames by position.
        vidArray = new NIVolumeID[numberOfVolumeToBeCreated];
        NIConfigCreatedResult[] results = null;
        NIVolume[] nivolume = new NIVolume[numberOfVolumeToBeCreated];
        try {
            int invalidVolumeIndex = 0;
            for (int volIds = 0; volIds < numberOfVolumeToBeCreated; volIds++) {
                // create volume to config
                nivolume[volIds] = NIResourceFactory.newVolume(
                    lssID,
                    nextVolumeNumber[volIds],
                    (String)volNames.elementAt(volIds),
                    extentPoolIDs[0],
                    niDataType,
                    niVolumeType,
                    capOrCyl);

                if (nivolume[volIds] == null) {
                    resultsValueArray[volIds] = createNULLErrorValue(
                        4,
                        "Cannot get new instance of Volume to create.",
                        null).toString();
                    // Volumes the factory could not build stay null in the array passed to
                    // createVolumes. Creation stops only when every instance is null.
                    invalidVolumeIndex++;
                }
            }
            // We failed to get instances for all of the number of volumes
            // we are to create.
            if (invalidVolumeIndex == numberOfVolumeToBeCreated) {
                return createNULLErrorValue(4, "All instances to be created are null.", niConnection);
            }

            Utils.showNIMethodParams("NILogicalConfigurationService", "createVolumes", nivolume);
            results = niService.createVolumes(nivolume);
            Utils.logNIResultValue("NILogicalConfigurationService", "createVolumes", results);
        }
        catch (Exception exception) {
            return createInternalExceptionValue(exception, "Could not create Volume.", niConnection);
        }

        // A null first result is treated as failure of the whole call. Null results at other
        // positions are counted as single failures below.
        if (results == null || results[0] == null) {
            return createNULLErrorValue(4, "Could not create Volume.", niConnection);
        }

        int createFailCount = 0;
        String correlator = "0";
        MethodCacheBuffer cacheBuffer = new MethodCacheBuffer((NIESSID)config.apiRelatedObj, niService, null, null, niAdvisor);
        // We need to keep track of the vid portions of the vid's that
        // were successfully created against our cache.
        for (vidIndex = 0; vidIndex < numberOfVolumeToBeCreated; vidIndex++) {
            if (results[vidIndex] == null) {
                createFailCount++;
                resultsValueArray[vidIndex] = createNULLErrorValue(
                    4,
                    "Could not create Volume, null response from create call.",
                    null).toString();
            }
            else if (!results[vidIndex].isSuccessful()) {
                resultsValueArray[vidIndex] = createNIReturnValue(
                    results[vidIndex].getCode(),
                    "Internal error in creating Volume.",
                    null).toString();
                createFailCount++;
            }
            else {
                // The correlator "0" marks a successful slot in Results. It is tested again below
                // when the sizes are computed.
                resultsValueArray[vidIndex] = correlator;
                vidArray[vidIndex] = (NIVolumeID)results[vidIndex].getResourceID();
                // Each created volume is registered in the method cache buffer; the buffer is
                // written out in one step by flush afterwards.
                cacheBuffer.put("IBMTSESS_Volume", vidArray[vidIndex], 1);
            }
        }
        // Flush anything that was cached.
        cacheBuffer.flush();

        CIMProperty rList;
        if (!returnSingle) {
            // Create the results out parm for the create calls
            rList = new CIMProperty("Results", new CIMValue(resultsValueArray));
            context.out.addElement(rList);
        }

        // If everything failed and there was one volume, the return code is parsed from that
        // volume's Results entry so the specific error reaches the caller.
        if (createFailCount == numberOfVolumeToBeCreated) {
            if (numberOfVolumeToBeCreated == 1) {
                return createReturnValue(Long.parseLong(resultsValueArray[0]), "Creation failed.");
            }
            return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, "All volumes failed", niConnection);
        }
        else if (createFailCount > 0) {
            return createReturnValue(PARTIAL_SUCCESS, "Some of the volumes were created.", niConnection);
        }
        else { // We need to get the volume's to create the rest of
            // the output parm's
            String[] volCIMOPArray = new String[numberOfVolumeToBeCreated];
            CIMObjectPath firstVolPath = null;
            try {
                query = getVolumes(niService, vidArray, null, "");

                if (query.isSuccessful()) {
                    List volumes = query.getResourceList();

                    for (vidIndex = 0; vidIndex < numberOfVolumeToBeCreated; vidIndex++) {

                        // This assumes getVolumes returns volumes in the same order as vidArray,
                        // so index vidIndex matches the created id.
                        NIVolume volume = (NIVolume)volumes.get(vidIndex);

                        // Only really interested if the
                        // resultsValueArray equals the correlator. This
                        // means it was successfully created.
                        if (resultsValueArray[vidIndex].equalsIgnoreCase(correlator)) {
                            // All the volumes created in this request are of the same size.
                            // The last volume created sets the reported size.
                            // Get block or cylinder size and compute volume size.
                            long volumeBlockCount = volume.getCapacity();
                            // Reported size is capacity times the block or cylinder size. For
                            // example, 2097152 blocks of 512 bytes gives 1073741824. Because all
                            // volumes share one size, the last successful volume sets the value.
                            BigInteger bigVolSize = new BigInteger(String.valueOf(volumeBlockCount * dataTypeSize));
                            volumeSize = new UnsignedInt64(bigVolSize);
                        }
                        String cimNamespace = inPool.getNameSpace();
                        // Create the virtualESS volume object path
                        CIMObjectPath cimObjectPath = new CIMObjectPath("IBMTSESS_Volume");
                        cimObjectPath.setNameSpace(cimNamespace);

                        // The key properties are set on a new instance of the class only to
                        // produce the key bindings for the object path. The instance itself is not
                        // returned.
                        CIMInstance volumeInstance = c.getClass(cimObjectPath, false).newInstance();
                        volumeInstance.setProperty("SystemCreationClassName",
                            new CIMValue(new String("IBMTSESS_StorageSystem"), new CIMDataType(CIMDataType.STRING)));
                        volumeInstance.setProperty("SystemName",
                            new CIMValue(new String(config.id), new CIMDataType(CIMDataType.STRING)));
                        volumeInstance.setProperty("CreationClassName",
                            new CIMValue(new String("IBMTSESS_Volume"), new CIMDataType(CIMDataType.STRING)));

                        String devId = NCache.getVolumeID(vidArray[vidIndex]);
                        volumeInstance.setProperty("DeviceID",
                            new CIMValue(new String(devId), new CIMDataType(CIMDataType.STRING)));
                        cimObjectPath.setKeys(volumeInstance.getKeyValuePairs());

                        volCIMOPArray[vidIndex] = cimObjectPath.toString();
                        // When returnSingle is set, the path built in the last iteration is
                        // returned as TheElement.
                        firstVolPath = cimObjectPath;
                    }
                }
                else {
                    // Failing to read back created volumes is reported as an output error, even
                    // though the volumes already exist on the device.
                    throw new Exception("Unable to retrieve the volumes");
                }

                // TheElement OUT parameter
                if (returnSingle) {
                    rList = new CIMProperty("TheElement", new CIMValue(firstVolPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
                }
                else {
                    rList = new CIMProperty("TheElements", new CIMValue(volCIMOPArray, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
                }
                context.out.addElement(rList);

                // Size OUT parameter
                rList = new CIMProperty("Size", new CIMValue(volumeSize));
                context.out.addElement(rList);
            }
            catch (Exception exception) {
                TransactionThread.log.exception(exception);
                return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT, "Exception occured when populating output values.", niConnection);
            }
        }
        return createReturnValue(0L, niConnection);
    }


/*
 * Storage configuration methods for ESS systems.
 */


  private CIMValue modifyVolumesFromStoragePoolNNN(ProviderContext context,
      Vector elementNames, String goal, UnsignedInt16 dataType,
      UnsignedInt64 size, Vector theElements, CIMObjectPath inPool,
      boolean theElementOnly)
  {
    TransactionThread.log.debugMessage("Modifying Volume...", null);
    QueryResult niResult = null;
    long totalExtentSize = 0;
    CIMOMHandle handle = context.source.getCIMOMHandle();
    GenericProvider source = context.source;
    DeviceConfiguration config = context.config;
    long transactionID = context.transactionID;

    // check inParameters
    // inPool cannot be modified
    if (inPool != null)
    {
      return createReturnValue(1L, "InPool cannot be modified for IBMTSESS_Volume");
    }

    // size of the volumes cannot be changed
    if (size != null)
    {
      return createReturnValue(1L,"Size cannot be modfied for IBMTSESS_Volume");
    }
    // TheElements must be specified
    if (theElements == null || theElements.size() == 0)
    {
      return createReturnValue(INVALID_THEELEMENT, "The Element is missing", null);
    }
    // errors holds one result per element;
    // save the valid ones for processing later
    String[] errors = new String[theElements.size()];
    Hashtable validVolumes = new Hashtable();

    for (int i = 0; i < theElements.size(); i++)
    {
      if (theElements.elementAt(i) == null)
      {
        errors[i] = createReturnValue(INVALID_THEELEMENT, "Element " + i + " is null", null).toString();
      }
      else
      {
        CIMObjectPath temp = getCOP((String)theElements.elementAt(i));
        if (!("IBMTSESS_Volume").equalsIgnoreCase(temp.getObjectName()))
        {
          errors[i] = createReturnValue(INVALID_THEELEMENT, "Element "+
                                        i+" is not Volume.", null).toString();
        }
        else
        {
          // Keys are the element's position in theElements. The values are object paths for now
          // and are swapped for NIVolumeID in the next loop.
          validVolumes.put(new Integer(i), temp);
        }
      }
    }
    
    if (validVolumes.size() == 0)
    {
      return createReturnValue(INVALID_THEELEMENT, 
             "Passed in volumes for modification are invalid.", null);
    }

    // If dataType has invalid value, return error
    int newDataType = -1;
    if (dataType != null)
    {
      newDataType = dataType.intValue();
    }
    // if neither elementNames nor newDataType is specified
    // The modification request is invalid since there is nothing we can do 
    if ((elementNames == null || elementNames.size() == 0) && newDataType == -1)
    {
      return createReturnValue(INVALID_MODIFICATION_PARAM, 
             "New element name or different element type must be specified.", null);
    }
    
    // check to see if the arraySize between elementNames and theElements match
    // newDataType must be 0, 1, 3, 4 or 5
    if (elementNames != null && elementNames.size() > 0 && elementNames.size() != theElements.size())
    {
      return createReturnValue(INVALID_ELEMENTNAME, 
             "ElementNames size is different than TheElements size", null);
    }
    else if (newDataType != -1 && (newDataType < 0 || newDataType > 5 ||
                                   newDataType == 2))
    { 
    
     // Unknown DataType  
      return createReturnValue(INVALID_DATATYPE, "Unknown DataType", null);
    }
    
    // Every valid element has to resolve to a volume on this system. Any lookup, parse or scope
    // failure returns at once for the whole request, with nothing sent to the device.
    for (int i = 0; i < theElements.size(); i++)
    {
      CIMObjectPath volumePath = (CIMObjectPath)validVolumes.get(
                                               new Integer(i));
      if (volumePath == null)
      {
        continue;
      }

      // get volume instance
      // modify validVolumes objectpaths to NIVolumeId
      CIMInstance volume = null;
      try
      {
        volume = source.getInstance(transactionID, volumePath, 
                 handle.getClass(volumePath, false),
                 false);
      }
      catch (CIMException e)
      {
        TransactionThread.log.exception(e);
        return createReturnValue(INVALID_THEELEMENT, 
               "Exception caught when getting volume Instance", null);
      }
      if (volume == null)
      {
        return createReturnValue(INVALID_THEELEMENT, 
               "Null volume instance", null);
      }
      String sysname = null;
      String number = null;
      String format = null;
      String lssString = null;
      int lss = -1;
      int volno = -1;
      try
      {
        number = (String) volume.getProperty("DeviceID").getValue().getValue();
        sysname = (String) volume.getProperty("SystemName").getValue().getValue();
        format = (String) volume.getProperty("format").getValue().getValue();
        lssString = (String) volume.getProperty("lss")
                                  .getValue().getValue();

        // extractVolNo from number
        volno = Integer.parseInt(number.substring(number.indexOf(lssString)
                                        + lssString.length()),16);
        lss = Integer.parseInt(lssString,16);
      }
      catch (Exception e)
      {
        TransactionThread.log.exception(e);
        return createReturnValue(INVALID_THEELEMENT, 
               "Exception caught when getting volume number and Lss.", null);
      }
      // Check system scope
      if (sysname == null || !sysname.equalsIgnoreCase(config.id))
      {
       
       return createReturnValue(SYSTEM_SCOPE, "Scope invalid", null);
      }
      
      NILSSID lssId = new NILSSID((NIESSID) config.apiRelatedObj, lss);
      // The value for key i is overwritten in place. Because no key is added or removed, iterating
      // the Hashtable is safe here.
      validVolumes.put(new Integer(i), new NIVolumeID(lssId, volno));
    }
    // All valid entries now map to NIVolumeID
    // Start setting up new datatype for the NIVolumes
    Integer[] validKey = (Integer[]) validVolumes.keySet()
                                                 .toArray(new Integer[0]);
                                                 // Get Connection
    NIConnection connection = NIConnectionManager.getInstance().getConnection(
        context.config.apiIpAddress);
    if (connection == null)
    {
      return createNULLErrorValue(1, "null connection",
          connection);
    }
    if (!connection.checkNiConnection())
    {
      return createConnectionFailValue(null, connection);
    }

    // Get Log config service
    NILogicalConfigurationService logConfigService = (NILogicalConfigurationService)
                                           connection
                                                  .getNIService((byte) 8);
    if (null == logConfigService)
    {
      return createNULLErrorValue(2,
             "Cannot retrieve LogicalConfigurationService", connection);
    }
    // Get Configuration Advisor Service
    NIConfigurationAdvisor nicAdvisor = (NIConfigurationAdvisor) connection
        .getNIAdvisor((byte) 0);
    if (null == nicAdvisor)
    {
      return createNULLErrorValue(2,
             "Cannot retrieve ConfigurationAdvisor", connection);
    }

    // Get the nivolume objects returned from the query    
    QueryResult qr = getVolumes(logConfigService,
                (NIVolumeID[])validVolumes.values().toArray(new NIVolumeID[0]), 
                connection, "");
    if ( !qr.isSuccessful()) 
    {
      return qr.getError();
    }
    // Get returned NIVolume objects
    NIVolume[] nivs = (NIVolume[]) qr.getResourceList().toArray(new NIVolume[0]);

    // Set newDataType
    NIDataType dataTypeOptions = null;
    NIConfigResult[] results;
    try
    {
      // When only names change, the volumes are sent with their data type as the query returned
      // it.
      if (newDataType != -1)
      {
        switch (newDataType)
        {
        case 0:
          dataTypeOptions = NIDataType3380.Option;
          break;
        case 1:
          dataTypeOptions = NIDataType3390.Option;
          break;
        case 3:
          dataTypeOptions = NIDataTypeBlock512.Option;
          break;
        case 4:
          dataTypeOptions = NIDataTypeBlock520Protected.Option;
          break;
        case 5:
          dataTypeOptions = NIDataTypeBlock520Unprotected.Option;
          break;
        default:
          break;
        }
        // Set VolumeType
        for (int i = 0; i < nivs.length; i++)
        {
          nivs[i].setDataType(dataTypeOptions);
        }
      }

      // Change user name if needed
      if (elementNames != null && elementNames.size() > 0)
      {
        int k;
        for ( int i = 0 ; i < nivs.length; i++)
        {
          // k is the caller's position in theElements, so elementNames is indexed by the original
          // element position. Because the sizes were checked to match earlier, k is always inside
          // elementNames.
          k = validKey[i].intValue();
          if (elementNames.elementAt(k) != null)
          {
            nivs[i].setUserName((String) elementNames.elementAt(k) );
          }
        }
      }

      Utils.showNIMethodParams("NILogicalConfigurationService",
       "modifyVolumes", nivs);
      // Send the modified volumes to NI
      results = logConfigService.modifyVolumes(nivs);
      Utils.logNIResultValue("NILogicalConfigurationService",
       "modifyVolumes", results);
      
    }
    catch (Exception e)
    {
    	return createInternalExceptionValue(e, "Could not modify Volume.", connection);
    }
    // Check returned result
    if (null == results || results.length == 0)
    {
      return createNULLErrorValue(5, 
             "Could not modify Volume.", connection);
    }

    // Cache the modified volumes
    MethodCacheBuffer cache =
        new MethodCacheBuffer((NIESSID) config.apiRelatedObj,
                                             logConfigService, null, null,
                                             nicAdvisor);
    String SUCCESS = "0";
    int errorCount = 0;
    // Record the outcome for each volume;
    // failed ones are dropped from validVolumes

    for (int i = 0; i < results.length; i++)
    {
      // Each result is assumed to line up with validKey at the same index. If modifyVolumes
      // returns more results than volumes were sent, validKey[i] would go out of range.
      int k = validKey[i].intValue();
      if (null == results[i])
      {
        errors[k] = createNULLErrorValue(5, 
                    "Modified volume returned NULL.", null).toString();
        validVolumes.remove(new Integer(k));
        errorCount++;
      }
      else if (!results[i].isSuccessful())
      {
          errors[k] = createNIReturnValue(results[i].getCode(), 
              		"Internal Service error in modifying Volume.", null).toString();
          validVolumes.remove(new Integer(k));
          errorCount++;
      }
      else
      {
        errors[k] = SUCCESS;
        // Entries are replaced in place, never added with a new key, so the key set stays a subset
        // of the original and validKey stays usable.
        validVolumes.put(new Integer(k),(NIVolumeID)results[i].getResourceID());
        cache.put("IBMTSESS_Volume", results[i].getResourceID(),
                                   1);
      }
    }

    // Flush the cached volumes
    cache.flush();
    // Return elements to CIM layer
    
    if (!theElementOnly)
    {
      CIMProperty results2 = new CIMProperty("Results", 
                                 new CIMValue(errors));
      context.out.addElement(results2); 
    }
    
    // Return the first error if failed
    if (errorCount == results.length)
    {
      // In case only one error, return actual error msg
      if ( errorCount == 1)
      {
        // When only one result exists and it failed, errors[0] is parsed as a number. This works
        // only if createNULLErrorValue or createNIReturnValue render as a numeric string, and only
        // if the failing element sits at position 0.
        return createReturnValue(Long.parseLong(errors[0]), "Creation failed.");
      }
      else
      {
        return createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUME, 
                                   "All volumes failed", connection);
      }
    }
    else if (errorCount > 0)
    {
      return createReturnValue(PARTIAL_SUCCESS, 
                              "Some of the volumes were created.", connection);
    }

    CIMObjectPath tempvol = null;
    // Return either the single element path or the element list
    String[] volumes = null;
    volumes = new String[theElements.size()];

    try
    {
      Integer[] key = (Integer[]) validVolumes.keySet()
                                                   .toArray(new Integer[0]);
      NIVolumeID[] vol = (NIVolumeID[]) validVolumes.values()
                                                   .toArray(new NIVolumeID[0]);
      for (int i = 0; i < vol.length; i++)
      {
        int k = key[i].intValue();
        // The output echoes the caller's input paths, not paths built from the returned volume
        // IDs. Positions that were never valid stay null.
        volumes[k] = (String) theElements.get(k);
        if (theElementOnly)
        {
          // When a single element is returned, the path of the last entry visited is used.
          tempvol = getCOP(volumes[k]);
        }
      }
    }
    catch (Exception e)
    {
        TransactionThread.log.exception(e);
        return createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT, 
        "Exception while getting volumes from result.", connection);
    }
    
    CIMProperty outparameters = null;
    if (theElementOnly)
    {
      // create TheElement value
      outparameters = new CIMProperty("TheElement", new CIMValue(
                                              tempvol,
                                              CIMDataType
                                                  .getPredefinedType(CIMDataType.REFERENCE)));
    }
    else
    {
      // create TheElements value
      outparameters = new CIMProperty("TheElements", new CIMValue(
                                              volumes,
                                              CIMDataType
                                                  .getPredefinedType(CIMDataType.STRING_ARRAY)));
    }
    context.out.addElement(outparameters);

    return createReturnValue(0L, connection);
  }

  
// end modifyVolumesFromStoragePoolNNN
  
  
  
  private Vector setAllElementNames(Vector elementNames, int size)
  {
    // A null or empty vector is replaced by size placeholder entries. A non-empty vector is
    // changed in place, and its null entries become "NOT SET".
    if (elementNames == null || elementNames.size() == 0)
    {
      elementNames = new Vector();
      for (int i = 0; i < size; i++)
      {
        elementNames.add("NOT SET");
      }
    }
    else
    {
      // Input array is not null, check individual entries
      // may contain null
      for (int i = 0; i < elementNames.size(); i++)
      {
        if (elementNames.elementAt(i) == null)
        {
          elementNames.set(i, "NOT SET");
        }
      }
    }
    return elementNames;
  }

  /**
   * Creates volumes from a storage pool, or modifies the volumes given in
   * theElements when that vector is not empty.
   *
   * @return the method's return value
   */

  public CIMValue createOrModifyVolumesFromStoragePool(ProviderContext context,
      Vector elementNames, UnsignedInt16 elementType, CIMObjectPath inPool,
      String lssNumber, UnsignedInt16 dataType, UnsignedInt64 size,
      CIMObjectPath theElement, Vector theElements,
      UnsignedInt16 nrOfVolumes)
  {
    try
    {
      TransactionThread.log.debugEntry("Input Parameter ElementNames " +
          "ElementType Goal ", elementNames, elementType, inPool);
      TransactionThread.log.debugEntry("Input Parameter LssNumber " +
      		"DataType Size ", lssNumber, dataType, size);
      TransactionThread.log.debugEntry("Input Parameter InPool TheElement " +
      		"NrOfVolumes", theElement, theElements, nrOfVolumes);      
      
      CIMOMHandle handle = context.source.getCIMOMHandle();
      GenericProvider source = context.source;
      DeviceConfiguration config = context.config;
      long transactionID = context.transactionID;
      int op = -1;

      // ElementType must be 2
      if (elementType == null || elementType.intValue() != 2)
      {
        return createReturnValue(INVALID_ELEMENTTYPE,"Wrong Element Type",null);
      }
      
      // determine if it is modification or creation
      if (theElements == null || theElements.size() == 0)
      {
        // creation
        op = 1;
      }
      else
      {
        // modification
        op = 0;
      }
      
      // differentiate 2105 and other sharks
      if (!config.isESSNNN())
      {
    	  return createReturnValue(1L,
         "CreateOrModifyVolumesFromStoragePool is not supported for 2105 sharks.");

      }

      int num = -1;
      if(nrOfVolumes !=null){
        num = nrOfVolumes.intValue();
      }

      // If a goal setting is given, its InstanceID must be raid5 or raid10
      String goal = null;
      if (inPool != null)
      {
        CIMInstance settingInstance = null;
        // A CIM_StorageSetting is read through the CIMOM handle, and IBMTSESS_StorageSetting
        // through this provider. For any other class settingInstance stays null, and the
        // dereference below falls to the outer catch, which returns 4.
        if (inPool.getObjectName().equals("CIM_StorageSetting"))
        {
          TransactionThread.log.debugMessage("it is CIM_StorageSetting", null);
          try
          {
            settingInstance = handle.getInstance(inPool, false);
          }
          catch (CIMException e)
          {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_GOAL,
                "Exception caught cause Invalid Goal", null);
          }
        }
        else if (inPool.getObjectName().equals("IBMTSESS_StorageSetting"))
        {
          TransactionThread.log.debugMessage("it is IBMTSESS_StorageSetting", null);
          try
          {
            settingInstance = source.getInstance(transactionID, inPool,
                handle.getClass(inPool, false), false);
          }
          catch (CIMException e)
          {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_GOAL,
                "Exception caught cause Invalid Goal", null);
          }
        }
        Vector properties = settingInstance.getProperties();
        CIMProperty instid = settingInstance.getProperty("InstanceID");
        if (instid.getValue() == null)
        {
          return createReturnValue(INVALID_GOAL, "Cannot get InstanceID.", null);
        }
        String raidtype = (String) instid.getValue().getValue();
        // The InstanceID of the setting acts as the goal. Only raid5 and raid10 are accepted, in
        // any letter case.
        if (raidtype == null || raidtype.equals("")
            || !raidtype.equalsIgnoreCase("raid5") && !raidtype.equalsIgnoreCase("raid10"))
        {
          return createReturnValue(INVALID_GOAL, "Unknown Goal", null);
        }
        goal = raidtype;
        Utils.checkStgSetting(properties, INVALID_GOAL.retCode, raidtype);
      }

      // op 1 = creation, op 0 = modification
      if(op == 1)
      {
        TransactionThread.log.debugMessage("Operation is Create. Calling " +
            "createElementFromStoragePool to handle NNN shark request.", null);
        return createVolumesFromStoragePoolNNN(context, elementNames, goal,
            lssNumber, dataType, size, theElement, num, false);
      }
      else
      {
        TransactionThread.log.debugMessage("Operation is Modify. Calling " +
          "modifyElementFromStoragePool to handle NNN shark request.", null);
        // theElement is passed as inPool, so a non-null theElement makes modification fail with
        // the "InPool cannot be modified" error.
        return modifyVolumesFromStoragePoolNNN(context, elementNames, goal,
            dataType, size, theElements, theElement, false);
      }
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
      return createReturnValue(4L, 
    		  "Exception caught in createOrModifyVolumesFromStoragePool");
      
    }

  }// end createOrModifyVolumesFromStoragePool

  
  /**
   * Deletes the given volume or storage extent.
   * 
   * @param theElement
   *            The full object path of the volume or storage extent to be deleted.
   * @return the method's return value
   */
  public CIMValue returnToStoragePool(ProviderContext context,
      CIMObjectPath theElement)
  {
    try
    {
      TransactionThread.log.debugMessage(
    		              "Deleting Volume or StorageExtent...",null);
      GenericProvider source = null;
      CIMOMHandle handle = null;
      DeviceConfiguration config = null;
      long transactionID = 0;
      
      // Deletion is supported only for systems where isESSNNN() is true. The context fields are
      // read only in that case.
      if (context.config.isESSNNN())
      {
        handle = context.source.getCIMOMHandle();
        source = context.source;
        config = context.config;
        transactionID = context.transactionID;
      }
      else
      {
        return createReturnValue(1L,
        		"StorageConfigurationService, ReturnToStoragePool : IBMTSESS does " +
        		"NOT support deletion of Volume or StorageExtents");
      }
      
      if (theElement == null)
      {
        return createReturnValue(INVALID_THEELEMENT,
            "Element passed in is not of IBMTSESS_Volume type", null);
      }
      
      boolean isVol;
      // isVol is set as part of the condition, so it records whether the class is a volume. The
      // other accepted class is a storage extent.
      if ((isVol = (theElement.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))) 
              || theElement.getObjectName().equalsIgnoreCase("IBMTSESS_StorageExtent"))
      {
      }
      else
      {
        return createReturnValue(INVALID_THEELEMENT,
        "Element passed in is not of IBMTSESS_Volume type", null);
      }

      // check scope
      String element = null;
      try
      {
        // The scope check reads SystemName through the provider. A failed lookup counts as an
        // invalid volume, not as a scope error.
        element = source.getFastProperty(transactionID, theElement,
        		                      theElement.getObjectName(), "SystemName")
                            .toString();
      }
      catch (Exception e)
      {
        TransactionThread.log.exception(e);
        return createReturnValue(INVALID_VOLUME,
            "Cannot get system name from passed in cop", null);
      }
      
      // Any exception not handled above, including runtime errors from the helper methods, is
      // turned into return code 4.
      if (element == null || !element.equalsIgnoreCase(config.id))
      {
        return createReturnValue(SYSTEM_SCOPE,
           "Invalid Scope", null);
      }

      if(isVol){
        return deleteVolumeNNN(context, theElement);
      }else{
        return deleteStorageExtentNNN(context, theElement);
      }
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
      return createReturnValue(4L, 
    		  "Exception caught in ReturnToStoragePool");
    }
  }// end returnToStoragePool
  
 
// end StorageConfigurationService

	
	private CIMValue deleteVolumeNNN(ProviderContext context, CIMObjectPath cop){
		NIConnection conn;
		CIMValue retVal;
		NIESSID essID;
		NIVolumeID volumeID;
		NIExtentPoolID expID;
		NIRankID[] rankIDs = null;
		
		NILogicalConfigurationService configService; 
		NIConfigurationAdvisor confAdv; 
		MethodCacheBuffer buffer;
		
		NIConfigResult[] result;
		Vector value;
		
		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		
		//check connection
		if(conn == null){
			retVal = createNULLErrorValue(1, "Null connection", conn);
			return retVal;
		}
		if( ! conn.checkNiConnection()) {
			retVal = createConnectionFailValue(null, conn);
			return retVal;
		}
		
		// get LogicalConfigurationService service
		configService = (NILogicalConfigurationService)conn
			.getNIService((byte) 8);
		if (configService == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve LogicalConfigurationService", conn);
			return retVal;
		}
		
		// get configuration advisor service
		confAdv =(NIConfigurationAdvisor) conn.getNIAdvisor((byte) 0);
		if (confAdv == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve ConfigurationAdvisor", conn);
			return retVal;
		}
		essID = (NIESSID)context.config.apiRelatedObj;
		
		NIVolumeGroupID[] vgids = null;
		Integer expN;
		TransactionThread.log.debugMessage("COP is of IBMTSESS_Volume type.", null);
		if ((volumeID = getNIVolumeIDFromCop(context,cop)) == null) {
				retVal = createReturnValue(INVALID_THEELEMENT, "Invalid Volume cop.", conn);
				return retVal;
		}
		
		// Volume groups are collected before the delete, so the groups that held this volume can
		// still be refreshed after the volume is gone.
		List vgIDs = getVolumeGroupIDs(configService,volumeID,null,"");
		vgids = (vgIDs == null) ? null : (NIVolumeGroupID[])vgIDs.toArray(new NIVolumeGroupID[0]);
		
		value = NCache.lookupCacheProperty("IBMTSESS_Volume",
				NCache.getStorageSystemID(essID), 
				cop.getKeys(), "vs");
		//volume not found in cache
		if(value.isEmpty()){
			retVal = createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME, 
					"Volume not found in cache.", conn);
			return retVal;
		}
		// The cache value has its first two characters dropped and the rest is parsed as a decimal
		// pool number, so "vs12" gives pool 12. A non-numeric remainder throws
		// NumberFormatException, which this method does not catch.
		expN = new Integer(((String)value.get(0)).substring(2));
		expID = new NIExtentPoolID(essID, expN);
		
		String[] temp = null;
		// If this lookup fails, temp stays null and rankIDs stays null. The volume is still
		// deleted; only the StorageExtent cache refresh is skipped.
		try {
			temp = (String[]) NCache.lookupCacheProperty("IBMTSESS_VolumeSpace", 
				NCache.getStorageSystemID(essID), NCache.getStorageSystemID(essID) + "-vs" 
				+ expN.intValue(), "RankID");
		} catch (Exception e) {
			retVal = createInternalExceptionValue(e,
					"Cannot get Volume Space Keys, unable to update cache.", null);
		}
		if (temp != null) {
			rankIDs = new NIRankID[temp.length];
			for (int a = 0; a < temp.length; a++) { 
				int rankNum = (new Integer(temp[a])).intValue();
				rankIDs[a] = new NIRankID(essID, new Integer(rankNum));
			}
		}

		// delete volume
		try {
				Utils.showNIMethodParams("NILogicalConfigurationService",
						"deleteVolumes", new NIVolumeID[] { volumeID });
				result = configService.deleteVolumes(new NIVolumeID[]{volumeID});
				Utils.logNIResultValue("NIPhysicalConfigurationService",
						"deleteVolumes", result);
			} catch (Exception e) {
				retVal = createInternalExceptionValue(e,
					"Exception when deleting volumes", conn);
				return retVal;
			}
			//if NULL been returned then set ret value to err
		if (null != result && result.length != 0 && null != result[0]) {
			if (result[0].isSuccessful()) {
				buffer = new MethodCacheBuffer(essID, configService, null, null, confAdv);
				// Remove IBMTSESS_Volume reference
				buffer.put("IBMTSESS_Volume", volumeID, 2);
				if(vgids != null){
					buffer.put("CACHEBUF_VolumeGroup", vgids, 1);
				}
				if(expID != null){
					buffer.put("IBMTSESS_VolumeSpace",expID, 1);
				}
				if(rankIDs != null){
					buffer.put("IBMTSESS_StorageExtent", rankIDs, 1);
				}
				// Cache changes are only queued by put() and take effect on flush(), so this runs
				// only after a successful delete.
				buffer.flush();
				retVal = createReturnValue(0L, conn);
			} else {
				retVal = createNIReturnValue(result[0].getCode(),
						"Internal error in deleting Volume.", null);
			}
		} else {
			retVal = createNULLErrorValue(6,
				"Could not delete Volumes.", null);	
		}
		return retVal;
	}

	private CIMValue deleteStorageExtentNNN(ProviderContext context, CIMObjectPath cop) {
		NIConnection conn;
		CIMValue retVal;
		NIESSID essID;
		NIRankID[] rankIDs = null;

		NILogicalConfigurationService configService;
		NIConfigurationAdvisor confAdv;
		MethodCacheBuffer buffer;

		conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);

		// check connection
		if (conn == null) {
			retVal = createNULLErrorValue(1, "null connection",conn);
			return retVal;
		}
		if ( ! conn.checkNiConnection()) {
			retVal = createConnectionFailValue(null, conn);
			return retVal;
		}

		// get LogicalConfigurationService service
		configService = (NILogicalConfigurationService) conn
				.getNIService((byte) 8);
		if (configService == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve LogicalConfigurationService",conn);
			return retVal;
		}

		// get configuration advisor service
		confAdv =(NIConfigurationAdvisor) conn.getNIAdvisor((byte) 0);
		if (confAdv == null) {
			retVal = createNULLErrorValue(2,
					"Cannot retrieve ConfigurationAdvisor",conn);
			return retVal;
		}
		essID = (NIESSID) context.config.apiRelatedObj;
		buffer = new MethodCacheBuffer(essID ,configService,null,null,confAdv);

		TransactionThread.log.debugMessage("COP is of IBMTSESS_StorageExtent type.",
									  null);

		// A single-element array is used because the query, unassign and delete calls take arrays,
		// while only this one rank is handled.
		rankIDs = new NIRankID[1];

		if ( (rankIDs[0] = getNIRankIDFromCop(context, cop)) == null) {
			retVal = createReturnValue(INVALID_THEELEMENT,
					"Invalid StorageExtent cop.",conn);
			return retVal;
		}
		NIArrayID arraysIDs[] = null;
		// This flag tells the catch block whether the rank is still reserved and must be released.
		// It is set after a successful reserve and cleared after a successful unassign.
		boolean rankReserved = false;
		try {
			QueryResult rQRes = getRanks(configService, rankIDs, null, "");
			if ( ! rQRes.isSuccessful())
				return rQRes.getError();
			Iterator rit = rQRes.getResourceList().iterator();
			boolean allReserved = false;
			NIRank tRank;
			Vector responses = new Vector();
			
			//validate state of the ranks; an unassigned rank skips the reserve and unassign phase
			while (rit.hasNext()) {
				tRank = (NIRank) rit.next();
				arraysIDs = tRank.getArrayIDs();
				int rankState = tRank.getConfigurationState();
				// A rank in state 2, logged here as Unassigned, skips the whole reserve, volume
				// delete and unassign phase. Any other state goes through it.
				if(rankState == 2){
					allReserved = true;
					TransactionThread.log.debugMessage("Rank " + tRank + " has Unassigned state.", null);
				} else if (rankState == 0){
					TransactionThread.log.debugMessage("Rank " + tRank + " has Normal state.", null);
				} else {
					TransactionThread.log.debugMessage("Rank " + tRank + " has invalid state:"+
								   rankState, null);
				}
			}
			// Once reserveRank succeeds, every early return in this block calls releaseRank first,
			// so the rank is not left reserved.
			if ( ! allReserved) {
				//reserve the rank to delete instances. Afterwards delete the specific instances and unassign the rank
				Vector volIDs = new Vector();
				Utils.showNIMethodParams("NILogicalConfigurationService", "reserveRank", rankIDs[0]);
				NIConfigResult result = configService.reserveRank(rankIDs[0]);
				Utils.logNIResultValue("NILogicalConfigurationService", "reserveRank", result);
				
				if (result == null){ //Result of reserveRank(Rank) is NULL 
					retVal = createNULLErrorValue(7,"Could not reserve rank.", conn);
					return retVal;
				} else if ( ! result.isSuccessful()) { //cannot reserve rank
					retVal = createNIReturnValue(result.getCode(),
							"Cannot reserve Rank "+rankIDs[0],conn);
					return retVal;
				}
				rankReserved = true;
				QueryResult qRes = queryVolumes(configService,rankIDs[0],conn,"");
				if ( ! qRes.isSuccessful()) { //cannot query volumes
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					Utils.logNIResultValue("NILogicalConfigurationService", "releaseRank", configService.releaseRank(rankIDs[0]));
					return qRes.getError();
				}
				volIDs.addAll(qRes.getResourceList());
				if (volIDs.size() > 0) {
						// delete instances of logical volume
						NIVolumeID[] volumeIDs = (NIVolumeID[])volIDs.toArray(new NIVolumeID[0]);
						Utils.showNIMethodParams("NILogicalConfigurationService",
							"deleteVolumes", volumeIDs);
						NIConfigResult[] resultTbl = configService.deleteVolumes(volumeIDs);
						Utils.logNIResultValue("NILogicalConfigurationService", "deleteVolumes", resultTbl);
						//if NULL been returned then set ret value to err
						if (resultTbl == null || resultTbl.length == 0) {
							Utils.showNIMethodParams("NILogicalConfigurationService",
									"releaseRank", rankIDs[0]);
							Utils.logNIResultValue("NILogicalConfigurationService",
									"releaseRank", configService.releaseRank(rankIDs[0]));
							retVal = createNULLErrorValue(6,
									"Could not delete volumes on rank.", conn);
							return retVal;
						}
						int erCount = 0;
						// Each resultTbl entry is matched to volumeIDs by index. Failed or null
						// entries are removed from volIDs, so only volumes that were actually
						// deleted are dropped from the cache below.
						for (int i = 0; i < resultTbl.length; i++) {
							if(null == resultTbl[i]) {
								createNULLErrorValue(6,"Delete volumes returned null result for ["+i+"]: "+volumeIDs[i], null);
								erCount++;
								volIDs.remove(volumeIDs[i]);
							} else if ( ! resultTbl[i].isSuccessful()) {
								createNIReturnValue(resultTbl[i].getCode(),
										"Delete volumes not successful for ["+i+"]: "+volumeIDs[i],null);
								erCount++;
								volIDs.remove(volumeIDs[i]);
							}
						}
						//update cache 
						//remove deleted volumes from cache (instances were destroyed)
						NIVolumeID[] updateTable = (NIVolumeID[])volIDs.toArray(new NIVolumeID[0]);
						// The groups are looked up from the volumes that were deleted, not from
						// every volume on the rank.
						List vgIDs = getVolumeGroupIDs(configService,
								(NIESSID) context.config.apiRelatedObj, updateTable, null, "");
								//CACHEBUF_VolumeGroup first and then IBMTSESS_Volume
						if(vgIDs != null && ! vgIDs.isEmpty()){
							NIVolumeGroupID[] vgids =(NIVolumeGroupID[])vgIDs.toArray(new NIVolumeGroupID[0]);
							buffer.put("CACHEBUF_VolumeGroup", vgids, 1);
						}
						buffer.put("IBMTSESS_Volume", updateTable, 2);
						
						// The rank is read again to get its extent pool. If this query fails, the
						// VolumeSpace refresh is skipped and processing continues.
						qRes = getRanks(configService, rankIDs, null, "");
						NIRank rank = qRes.isSuccessful() ? (NIRank) qRes
								.getResourceList().get(0) : null;
						if (rank != null) {
							buffer.put("IBMTSESS_VolumeSpace", rank
									.getExtentPoolID(), 1);
						}			
						buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 1);

						// On a partial failure the cache is still flushed, so the deleted volumes
						// leave the cache even though the rank is released and kept.
						if (erCount > 0) {
							//some volumes could not be deleted, release the rank and stop
							Utils.showNIMethodParams("NILogicalConfigurationService",
									"releaseRank", rankIDs[0]);
							configService.releaseRank(rankIDs[0]);
							buffer.flush();
							retVal = createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME,
								"Volumes could not be deleted",conn);
							return retVal;
						}
				}
				Utils.showNIMethodParams("NILogicalConfigurationService",
						"unassignRanks", rankIDs);
				NIConfigResult tResult[] = configService.unassignRanks(rankIDs);
				// A null or empty result, or a null first entry, is treated as failure; the rank
				// is released and pending cache changes are flushed.
				if(null == tResult || 0 == tResult.length || null == tResult[0]) {
					//fail to unassign rank
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
					buffer.flush();
					retVal = createNULLErrorValue(5,
							"Could not unassign rank.",conn);
					return retVal;
				}
				TransactionThread.log.debugInternalCall("result.getCode="+tResult[0].getCode());
				if (!tResult[0].isSuccessful()) {
					//rank not unassigned
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
					buffer.flush();
					retVal = createNIReturnValue(tResult[0].getCode(),
								"Unassign of rank not successful "+rankIDs[0],conn);
					return retVal;
				}
				// After a successful unassign the rank no longer needs releasing if a later step
				// throws.
				rankReserved = false;
			}
			
			// LSS cleanup must run before deleteRank, because it checks whether this rank is the
			// only one left. A non-null value means an error or partial LSS deletion, and the rank
			// is then not deleted.
			retVal = deleteAllLSSIfLastRank(context.transactionID,conn,configService,essID, rankIDs[0]);
			if ( retVal != null){
				buffer.flush();
				return retVal;
			}
			Utils.showNIMethodParams("NILogicalConfigurationService",
					"deleteRank", rankIDs);
			NIConfigResult[] deleteResult = configService.deleteRank(rankIDs);
			Utils.logNIResultValue("NILogicalConfigurationService", "deleteRank", deleteResult);
			//if NULL been returned then set ret value to err
			if (deleteResult == null || deleteResult.length == 0 || deleteResult[0] == null) {
				//fail to delete ranks
				buffer.flush();
				retVal = createNULLErrorValue(6,
							"Could not delete rank.",conn);
				return retVal;
			} 
			if ( ! deleteResult[0].isSuccessful()){
				//rank not deleted
				buffer.flush();
				retVal = createNIReturnValue(deleteResult[0].getCode(),
									"deleteRanks for "+rankIDs[0],conn);
				return retVal;
			}
			TransactionThread.log.debugMessage("Ranks deleted", null);
			//all went ok -- update cache - remove - DeviceID(rankID)
			buffer.remove("IBMTSESS_StorageExtent", rankIDs[0], 1);
			buffer.put("IBMTSESS_StorageExtent", rankIDs[0], 2);
			// arraysIDs holds the arrays of the last rank seen in the state loop; with a single
			// rank ID, that is this rank.
			buffer.put("IBMTSESS_PhysicalPackage", arraysIDs, 1);
			buffer.flush();
		} catch (Exception e) {
			// Release is attempted only if the rank is still reserved. A failure to release is
			// logged and the original exception is still reported.
			if (rankReserved) {
				try {
					//release rank
					Utils.showNIMethodParams("NILogicalConfigurationService",
							"releaseRank", rankIDs[0]);
					configService.releaseRank(rankIDs[0]);
				} catch (Exception e1) {
					TransactionThread.log.exception(e1);
					TransactionThread.log.debugMessage("Could not release rank when exception occured.",
											  null);
				}
			}
			buffer.flush();
			retVal = createInternalExceptionValue(e, "Exception in deleting ranks",conn);
			return retVal;
		}
		//create job cop instance
		CIMObjectPath[] jobCop = new CIMObjectPath[1];
		try {
			jobCop[0] = createJobCop(context, "deleteRank", rankIDs[0].getRankNumber() + "");
			CIMProperty prop = new CIMProperty("Job", new CIMValue(
											   jobCop[0], CIMDataType
											   .getPredefinedType(CIMDataType.REFERENCE)));
			context.out.add(prop);
		} catch(Exception e) {
			retVal = createInternalExceptionValue(e, "Could not build job cop.",conn);
			return retVal;
		}
		
		// update array state - remove and unused		
		ArrayRmThread unuThread = new ArrayRmThread(context, arraysIDs);
		unuThread.start();
		
		// This value is returned only after the rank is deleted and the job reference is added to
		// the output.
		retVal = createReturnValue(4096L, conn);
		return retVal;
	}
	
	/**
	 * Removes all defined LSSs on the ESS if the given rank is the last one.
	 */
	private CIMValue deleteAllLSSIfLastRank(long uniqueID, NIConnection conn,
			NILogicalConfigurationService configService, NIESSID storageSystem, NIRankID storageExtent) throws Exception {
		NIConfigResult[] resNI;
		NILSSID[] lssids;
		// A null return means "carry on". An error value is returned only when a query fails or
		// not every LSS could be deleted.
		QueryResult qr = getRanks(configService, storageSystem, conn,"");
		if ( ! qr.isSuccessful())
			return qr.getError();
		List cList = qr.getResourceList();
		// LSSs are removed only when exactly one rank exists and it is the rank being deleted.
		// With zero or several ranks, nothing is done.
		if( cList.size() != 1 ) //not last
			return null;
		NIRank r = (NIRank)cList.get(0);
		if(r.getID().equals(storageExtent) == false)
			return null;
		qr = getLogicalSubsystems(configService, storageSystem, conn,"");
		if ( ! qr.isSuccessful())
			return qr.getError();
		List l = qr.getResourceList();
		// No LSSs defined means there is nothing to delete, which counts as success.
		if(l.size() == 0)
			return null;
		lssids = new NILSSID[l.size()];
		for(int i = 0 ; i< l.size() ; i++)
			lssids[i] = (NILSSID)((NILSS)l.get(i)).getID();
		Utils.showNIMethodParams("NILogicalConfigurationService",
				"deleteLogicalSubsystems", lssids);
		
		resNI = configService.deleteLogicalSubsystems(lssids);
		Utils.logNIResultValue("NILogicalConfigurationService", "deleteLogicalSubsystems", resNI);
		int ok =0;
		// Each resNI entry corresponds to lssids by index. Failed entries are logged through
		// createNIReturnValue, and that value is not returned.
		for(int i=0; i < resNI.length ; i++)
			if ( ! resNI[i].isSuccessful())
				createNIReturnValue(resNI[i].getCode(),
						"Error at "+lssids[i]+" LSS deletion", null);
			else
				ok++;
		// Any failure, even one of many, gives PARTIAL_SUCCESS. The caller then stops before
		// deleting the rank.
		if( ok < resNI.length )
			return createReturnValue(PARTIAL_SUCCESS,"Not all LSSs were deleted",conn);
		
		return null;
	}
	
	/**
	 * Returns null on any problem: a null path, a class other than IBMTSESS_Volume, an instance
	 * lookup failure, or unparsable keys. Callers treat null as an invalid element.
	 */
	private NIVolumeID getNIVolumeIDFromCop(ProviderContext context, CIMObjectPath cop) {
		CIMInstance cimProvCOP;
		CIMInstance cimlcInstance;
		CIMOMHandle ch;
		GenericProvider source;
		DeviceConfiguration config;
		NIVolumeID volID;
		int lcLss,volNum = 0;
		String uID,vID,lssString;

		try {
			if (cop == null)
				return null;
			if ( ! cop.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
				return null;
			ch = context.source.getCIMOMHandle();
			source = context.source;
			config = context.config;
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return null;
		}
		try {
			cimProvCOP = source.getInstance(context.transactionID, 
					cop, ch.getClass(cop, false), false);
		} catch (CIMException e) {
			return null;
		}
		if(null == cimProvCOP)
			return null;
		try {
			cimlcInstance = cimProvCOP;
			uID = (String) cimlcInstance.getProperty("DeviceID").getValue()
					.getValue();
			lssString = (String) cimlcInstance.getProperty("lss").getValue()
					.getValue();
			// The volume number is whatever follows the first occurrence of the lss text in
			// DeviceID, read as hex. For lss "1A" and a DeviceID ending "1A05", vID is "05", so
			// the volume is 5 and the LSS is 26.
			vID = uID.substring(uID.indexOf(lssString)
					+ lssString.length());
			volNum = Integer.parseInt(vID, 16);
			lcLss = Integer.parseInt(lssString, 16);
		} catch (Exception e) {
			return null; // required VolumeID keys could not be read
		}
		
		volID = new NIVolumeID(new NILSSID((NIESSID)config.apiRelatedObj, lcLss), volNum);
			
		return volID;
	}

	/**
	 * Returns null on any problem: a null path, a class other than IBMTSESS_StorageExtent, an
	 * instance lookup failure, or a non-numeric DeviceID.
	 */
	private NIRankID getNIRankIDFromCop(ProviderContext context, CIMObjectPath cop) {
		CIMInstance cimProvCOP;
		CIMInstance cimlcInstance;
		CIMOMHandle ch;
		GenericProvider source;
		DeviceConfiguration config;
		NIRankID rID;
		int rN = 0;
		String rankIDs;

		try {
			if (cop == null)
				return null;
			if ( ! cop.getObjectName().equalsIgnoreCase("IBMTSESS_StorageExtent"))
				return null;
			ch = context.source.getCIMOMHandle();
			source = context.source;
			config = context.config;
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return null;
		}
		try {
			cimProvCOP = source.getInstance(context.transactionID, 
					cop, ch.getClass(cop, false), false);
		} catch (CIMException e) {
			return null;
		}
		if(null == cimProvCOP)
			return null;
		try {
			cimlcInstance = cimProvCOP;
			rankIDs = ((String)cimlcInstance.getProperty("DeviceID").getValue().getValue());
			// Unlike the volume keys, the rank DeviceID is parsed as a decimal number, so "12"
			// gives rank 12.
			rN = Integer.parseInt(rankIDs);
		} catch (Exception e) {
			return null;
		}
		
		rID = new NIRankID((NIESSID)config.apiRelatedObj, rN);
		return rID;
	}


/*
 * Provider for CIM storage configuration on an ESS: builds esscli commands to create volume spaces
 * and returns output through context.out.
 */



  /**
   * Creates a new storage pool or modifies an existing one.
   */
  public CIMValue
  CreateOrModifyStoragePool(ProviderContext context, String elementName, CIMObjectPath goal, UnsignedInt64 size, Vector inPool, Vector inExtents, CIMObjectPath pool, String volumeType, String lssNum)
 
  {

    try {
      TransactionThread.log.debugEntry("Input Parameter ElementName Goal Size ", elementName, goal, size);
      TransactionThread.log.debugEntry("Input Parameter InPools InExtents Pool ", inPool, inExtents, pool);
      TransactionThread.log.debugEntry("Input Parameter VolType LssNum ", volumeType, lssNum);

      long transactionID = context.transactionID;
      CIMOMHandle ch = context.source.getCIMOMHandle() ;
      GenericProvider source = context.source;
      DeviceConfiguration dc = context.config;

      // check input parameters for errors

      String gl = null;       // goal
      String vt = null;       // volumeType
      String lss = null;      // lss,ssid


      boolean goalOkay = true;

      if (goal != null)
      {

        CIMInstance goalInstance = null;

        if (goal.getObjectName().equals("CIM_StorageSetting"))
        {
          TransactionThread.log.debugMessage("it is CIM_StorageSetting",null);
          try{
            goalInstance = ch.getInstance(goal,false);
          }
          catch (CIMException ce)
          {
            TransactionThread.log.exception(ce);
            return createReturnValue(INVALID_GOAL,"Exception caught due to Invalid Goal", null);

          }
           
        }
        if (goal.getObjectName().equals("IBMTSESS_StorageSetting"))
        {
          TransactionThread.log.debugMessage("it is IBMTSESS_StorageSetting",null);
          try{
            goalInstance = source.getInstance(transactionID,
                goal,
                ch.getClass(goal,false),
                false);
          }catch (CIMException ce)
          {
            TransactionThread.log.exception(ce);
            return createReturnValue(INVALID_GOAL,"Exception caught due to Invalid Goal", null);

          }
        }

        // If goal names neither CIM_StorageSetting nor IBMTSESS_StorageSetting, goalInstance is
        // still null here and the call throws; the outer catch then turns that into return code 4.
        Vector goalProperties = goalInstance.getProperties();
        CIMProperty tmpCIMProp;
        // get the InstanceId key

        tmpCIMProp = goalInstance.getProperty(
            "InstanceID");
       
        if (tmpCIMProp.getValue() == null) return createReturnValue(INVALID_GOAL, "Cannot get InstanceID",null);
          
        String instanceId = (String)tmpCIMProp.getValue().getValue();

        if (instanceId == null || instanceId.equals("")) return createReturnValue(INVALID_GOAL, "Unknown Goal",null);

        // Only raid5 and raid10 goals are accepted, compared without case; the matched InstanceID
        // is passed on as the goal string.
        if (instanceId.equalsIgnoreCase("raid5") || instanceId.equalsIgnoreCase("raid10"))
        {
          gl = instanceId;
          goalOkay = checkStgSetting(goalProperties,INVALID_GOAL.retCode, instanceId);
        }
        else
          return createReturnValue(INVALID_GOAL, "Unknown Goal",null);

      }
 
      if (goalOkay == false) return createReturnValue(INVALID_GOAL, "Not valid Goal",null);


      if (volumeType != null)
      {
        if (volumeType.equalsIgnoreCase("3380") ||
            volumeType.equalsIgnoreCase("3390") ||
        volumeType.equalsIgnoreCase("FB") )
        {
          // Count-key-data types become "CKD" on NNN systems; on other systems they require an LSS
          // number, while FB passes through unchanged.
          if (volumeType.equalsIgnoreCase("3380") ||
              volumeType.equalsIgnoreCase("3390"))
          {
            if (context.config.isESSNNN())
              volumeType = "CKD";
            else
              if (lssNum == null) return this.createReturnValue(INVALID_LSS, "LNN is null", null);
          }
 
          vt = volumeType;
        }

        else return this.createReturnValue(INVALID_VOLTYPE, "Unknown volume type", null);
      }
  
      if (lssNum != null)
      {
        if (!dc.isESSNNN())
        {
          // lssNum is read as hex, so the accepted range is 0x00 to 0x15; a non-hex value throws
          // NumberFormatException, which the outer catch reports as 4.
          if (Integer.parseInt(lssNum, 16) < 22 &&
              Integer.parseInt(lssNum, 16) >= 0)
            lss = lssNum;
          else
            return createReturnValue(INVALID_LSS, "Lss is out of range", null);
        }
      }

      if (pool != null)
      {
        if (!context.config.isESSNNN())
          return createReturnValue(1L, "StorageConfigurationService, CreateOrModifyStoragePool : IBMTSESS does NOT support modification of VolumeSpace");

        if (pool.getObjectName().equals("IBMTSESS_VolumeSpace"))
        return modifyStoragePoolNNN(context,elementName,gl,vt,lss,pool,inExtents);
        else
          return createReturnValue(INVALID_POOL, "Not of type IBMTSESS_VolumeSpace", null);
      }
      else
        if ((inExtents != null || inPool != null) &&
            (inExtents == null || inPool == null))
        {
          // create pool operation

          if (context.config.isESSNNN())
          {
            TransactionThread.log.debugMessage("Ess " + context.config.apiIpAddress + " is of type NNN.",null);
            return createStoragePoolNNN(context,elementName,gl,vt,size,inPool,inExtents);
          }
          else
          {
            TransactionThread.log.debugMessage("Ess "+ context.config.ipAddress +" is of type 2105.",null);
            // On 2105 systems a missing volume type defaults to FB.
            if (vt == null) vt = "FB";
            return createOrModifyStoragePool2105(context,size,inPool,inExtents,gl,vt,lss);
          }
        }
        else
          return createReturnValue(INVALID_INPOOLS_INEXTENTS, "Invalid InPool and InExtents",null);
    
    }


    catch (Exception e) {

      TransactionThread.log.exception(e) ;
     
      return this.createReturnValue(4L, "Exception caught in CreateOrModifyStoragePool");
    }

  }

  /**
   * Creates a volume space on a 2105 from either one primordial pool plus size, or a list of
   * extents. The pool path wins when inPool and size are both set; otherwise inExtents is used.
   * dgID ends up naming the disk group that was tried last, and the result size and pool lookup
   * depend on it.
   */
  private CIMValue
  createOrModifyStoragePool2105(ProviderContext context,UnsignedInt64 size,Vector inPool,Vector inExtents,String gl,String vt,String lss)
  {
    TransactionThread.log.debugMessage("Operation is Create. Continue processing to handle 2105 shark request.",null);

    CIMOMHandle ch = context.source.getCIMOMHandle() ;
    GenericProvider source = context.source;
    DeviceConfiguration dc = context.config;
    long transactionID = context.transactionID;
    String nameSpace = context.cop.getNameSpace();
    
    Vector m = new Vector();
    Vector errLines = new Vector();
    String dgID = null;

    if (inPool != null && size != null)
    {
      String poolName;
       // An empty inPool passes this check and then fails on elementAt(0).
       if (inPool.size()> 1)  return this.createReturnValue(INVALID_INPOOL, "Wrong Pool size", null); // for 2105, only support one pool

      poolName = (String) inPool.elementAt(0);
      TransactionThread.log.debugMessage("PrimordialStorgePool is "+poolName,null);
 
      CIMObjectPath cop = getCOP(poolName);

      String sysName = null;
      try{
        sysName = source.getFastProperty(context.transactionID,
            cop, "IBMTSESS_PrimordialStoragePool", "InstanceID").toString();
      } catch (CIMException ce)
      {
        return this.createReturnValue(INVALID_INPOOL, "Exception caught when getting system Name", null);

      }
      if (sysName == null) return this.createReturnValue(INVALID_INPOOL, "Null system name", null);
      if (!(sysName.equalsIgnoreCase(dc.id))) return this.createReturnValue(SYSTEM_SCOPE, "Wrong scope", null);
  

      //check size
      if (size.longValue()<=0) return this.createReturnValue(INVALID_SIZE, "Invalid Size", null);
 
      // Size is converted from bytes to whole megabytes with truncation, e.g. 36000000000 becomes
      // 36000. The output size later multiplies by 10^6 by appending six zeros.
      long requestedSize = size.longValue()/1000000;
      TransactionThread.log.debugMessage("size is "+ requestedSize, null);

      Vector vSortAvailDiskGrpCtInfo = sortAvailDiskGrpCtInfo(context, dc);
 
      if (vSortAvailDiskGrpCtInfo.size() == 0) return this.createReturnValue(LOGICAL_DATA_NO_EXTENTS,"Available DGs size is 0",null);

      for (int i=0; i< vSortAvailDiskGrpCtInfo.size(); i++)
      {
         TransactionThread.log.debugMessage("sortPV is "+(String)(vSortAvailDiskGrpCtInfo.get(i)), null);
      }

      Vector vSortVAvail = getAvailDiskGrp(vSortAvailDiskGrpCtInfo, requestedSize);

      if (vSortVAvail.size() == 0) return this.createReturnValue(4098L, "Size not supported");
      String capStr=null;
      long capacity = 0;
      for (int i=0; i< vSortVAvail.size(); i++)
      {  
         TransactionThread.log.debugMessage("sortV is "+(String)(vSortVAvail.get(i)), null);
         // Each entry is "dgNN:capacity"; the leading two characters are removed to leave the bare
         // disk group number, and entries whose first token is shorter than three characters are
         // skipped.
         String vSlot = (String) vSortVAvail.get(i);
         StringTokenizer st = new StringTokenizer(vSlot,":");
         dgID = st.nextToken();
         if (dgID.length()>=3)
         {
           dgID = dgID.substring(2,dgID.length());
           TransactionThread.log.debugMessage("dg is "+dgID, null);
           capStr = st.nextToken();
           capacity = Long.valueOf(capStr).longValue();
 
          // issue esscli command to create a new volumespace
          m.clear();
          errLines.clear();
          try{
            invokeVolumeSpace(dc, "createVolumeSpace",null,dgID,gl,vt,lss,m,errLines,source);
          }
          catch(Exception e)
          {
            TransactionThread.log.exception(e);
            return this.createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE, "Exception caught in create of Volume Space", null);

          }

          String temp = null;
          int index = m.size();

          // Success is judged by the last stdout line; no output at all counts as failure.
          if (index > 0)
            temp = (String) m.get(index-1);
          else
            temp = "Operation Failed.";
          if (temp.indexOf("Operation Successful") == -1) 
          {
            // deal with failed case
            String firstPartError = null;
            // Only the first non-empty error line is checked for an esscli code.
            for (int e = 0; e< errLines.size(); e++)
            {
              String tempErr = (String) errLines.elementAt(e);
              if (!tempErr.equals("")) 
              {
                firstPartError = tempErr;
                break;
              }          
            }

            if (firstPartError != null)
            {
              // Codes 534 and 539 move on to the next disk group. 538 and unknown codes also fall
              // through to the next entry, since the loop continues either way.
              if (firstPartError.indexOf("esscli 534") != -1)
              {
                TransactionThread.log.debugMessage("dg"+dgID + " is formatting.", null);
                EssProvider.getDeleteCounter();
                continue;
              }
              else
                if (firstPartError.indexOf("esscli 539") != -1)
                {
                  TransactionThread.log.debugMessage("No configuration change is necessary for the command for dg"+dgID,null);
                  EssProvider.getDeleteCounter();
                  continue;
                }
                else if (firstPartError.indexOf("esscli 538") != -1)
                {
                  TransactionThread.log.debugMessage("Cannot reconfigurate the disk group, dg"+dgID,null);
                  EssProvider.getDeleteCounter();
                }
                
            }
          }
          else
          {
            // Stop at the first disk group that reports success; if none does, the check after the
            // branches fails.
            break;
          }    
         }
      }
    }
    else
    {
      if (inExtents != null)
      {
        for (int i=0; i<inExtents.size(); i++)
        {
          TransactionThread.log.debugMessage("Try to create volumespace from InExtents["+i+"]", null);
          boolean useful = true;
          String classType = null;
          String sysName = null;
          CIMObjectPath cop = getCOP((String)(inExtents.elementAt(i)));
          try
          {
            sysName = source.getFastProperty(context.transactionID,
                cop,
                "IBMTSESS_StorageExtent",
                "SystemName").toString();
            dgID = source.getFastProperty(context.transactionID,
                cop,
                "IBMTSESS_StorageExtent",
                "DeviceID").toString();
            classType = source.getFastProperty(context.transactionID,
                cop,
                "IBMTSESS_StorageExtent",
                "CreationClassName").toString();
            // DeviceID is expected to start with a two-character prefix before the group number; a
            // shorter value throws and marks the extent not usable.
            dgID = dgID.substring(2,dgID.length());
            TransactionThread.log.debugMessage("classname is " +classType, null);
            TransactionThread.log.debugMessage("sysName is " +sysName, null); 
            TransactionThread.log.debugMessage("dgID is " + dgID, null);
            if (classType != null)
              if (!classType.equalsIgnoreCase("IBMTSESS_StorageExtent"))
              {
                TransactionThread.log.debugMessage("InExtents is NOT IBMTSESS StorageExtent Object", null);
                useful = false; 
              }
            if (sysName != null)
              if (!sysName.equalsIgnoreCase(dc.id))
              {
                TransactionThread.log.debugMessage("InExtents doestn't match ESS "+dc.id, null);
                useful = false;
              }          
          // Null properties cannot reach here normally: toString() on a null would already have
          // thrown into the catch below.
          if (classType == null || sysName == null || dgID == null)
          {
             TransactionThread.log.debugMessage("required paramater missing for StorageExtent", null);
             useful = false;
          } 
        
          }

          catch (Exception e)
          {
            TransactionThread.log.debugMessage("InExtents is NOT IBMTSESS StorageExtent Object", null);
            useful = false;
          }

       
          // Cleared even for unusable extents, so a skipped last extent leaves m empty and the
          // final check reports failure.
          m.clear(); 
          errLines.clear();
          
          if (useful == true)
          {
            try{
              invokeVolumeSpace(dc, "createVolumeSpace",null,dgID,gl,vt,lss,m,errLines,source);
            }
            catch(Exception e)
            {
              TransactionThread.log.exception(e);
              return this.createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE,"Exception caught in create of volumespace", null);

            }
        
            String temp = null;
            int index = m.size();
            if (index>0)
              temp = (String) m.get(index-1);
            else temp = "Operation Failed.";
            if (temp.indexOf("Operation Successful") != -1) break;
            else TransactionThread.log.debugMessage("Failed on dg"+dgID, null);
          } 
          else if (inExtents.size() == 1) return this.createReturnValue(INVALID_INEXTENTS, "Size of InExtents is 1", null);
  
        }
      }
    }
    // Common success check for both paths: the last line of the final esscli run must contain
    // "Operation Successful".
    String temp = null;
    int index = m.size();
    if (index > 0)
      temp = (String) m.get(index-1);
    else
      temp = "Operation Failed.";
    if (temp.indexOf("Operation Successful") == -1)
      return this.createReturnValue(LOGICAL_OP_CANNOT_CREATE_VOLUMESPACE, "Esscli not successful", null);
    

    TransactionThread.log.debugMessage("A new volumeSpace is created", null);
    long size_res = 0;
    TransactionThread.log.debugMessage("Populate the out param now", null);
    TransactionThread.log.debugMessage("Populate Size", null);

    // The total size of the chosen disk group is reported in megabytes; a missing "dg"+dgID entry
    // yields null and a NullPointerException here.
    Long LSizeOrig = (Long) ((EssProvider)(context.source)).getDiskGrpTolSize(((EssProvider)(context.source)).getDiskGrpVector(dc)).get("dg"+dgID);

    size_res = LSizeOrig.longValue();
    CIMProperty SizeProp;

    // Appending "000000" scales megabytes to bytes without overflowing long, e.g. 36000 becomes
    // 36000000000.
    BigInteger biSize_res = new BigInteger(String.valueOf(size_res)+"000000");
    SizeProp = new CIMProperty("Size",
        new CIMValue(new UnsignedInt64(biSize_res),new CIMDataType(CIMDataType.UINT64)));


    context.out.addElement(SizeProp);

    TransactionThread.log.debugMessage("Populate Pool", null);
    CIMObjectPath cop = new CIMObjectPath("IBMTSESS_VolumeSpace");
    cop.setNameSpace(nameSpace);

    CIMInstance pool = null;
    try{
      pool = ch.getClass(cop,false).newInstance(); 

      ch.getClass(new CIMObjectPath("IBMTSESS_VolumeSpace",context.cop.getNameSpace()), false);

      boolean updateVS = true;
      String newVolumeSpaceId = null;
      // Lists volume spaces until one based on the new disk group appears. There is no retry limit
      // here, so a volume space that never shows up keeps this loop running, sleeping UPDATE_SLEEP
      // and priming the cache each time.
      while(updateVS == true)
      {
        Vector tempv = new Vector();
        int verbose = 0;
   
        // Add the -b network address when one is configured.

        if (dc.ipAddressA != null && !dc.ipAddressA.equals("")) verbose += 2;
        String[] args = new String[4+verbose];
        args[0] = "-fmt"; args[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid"; args[2] = "list"; args[3] = "volumespace";
        if (verbose == 2)
        {
          args[4] = "-b"; 
          args[5] = dc.ipAddressA;
        } 
 
        String[] cmd = EssCLICmdHandler.buildCLICommand(dc, args);
        boolean toLoop = true;
        int listRetries = 0;
        while(toLoop)
        {
          Process p = Runtime.getRuntime().exec(cmd);   
          EssCLICmdHandler.getResultFromProcess(p, tempv,true);
          if ( tempv.size() > 0 )
          {
            // A failed list command is retried up to MAX_RETRY times, pausing RETRY_SLEEP between
            // tries. The createReturnValue results here are discarded; after the last retry tempv
            // is empty and the outer loop tries again.
            if (((String) tempv.get(tempv.size()-1)).indexOf("Operation Failed.") != -1)
            {
              toLoop = true;
              listRetries++;
              if (listRetries > EssCLICmdHandler.MAX_RETRY)
              {
                EssCLICmdHandler.sendProcessIndication(source, "Error communicating with ESS Specialist for CLI at "+dc.ipAddress);
                createReturnValue(ESSCLI_LIST_VOLUMESPACE_FAILED, " Retry attempts exceeded", null);
                toLoop = false;
              }
              else
              {
                createReturnValue(ESSCLI_LIST_VOLUMESPACE_FAILED, " Trying again...", null);
                Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
              }
              tempv.clear();
            }
            else
              toLoop = false;
          }
          else
            toLoop = false;
        } 

        Vector fmt = new Vector();
        String id = null;
        String basedOn = null;
        
        String line = null;
        for (int i=0; i<tempv.size();i++)
        {   
          // Header and first record line numbers come from the provider dictionary; columns are
          // mapped by header position, and records with fewer tokens stop early.
          if (i == context.source.getDictionary().getHeaderLineNumber())
            {
              fmt = source.createHeader((String)tempv.get(i));
            }
            else if (i >= context.source.getDictionary().getRecordStartLineNumber())
            {
              line = (String) tempv.get(i);
              StringTokenizer s =
                new StringTokenizer(line);
  
              for(int j = 0; j<fmt.size();j++)
              {
                String column = (String) fmt.get(j);
                if (!s.hasMoreTokens()) break;
                else
                {
                  String temp3 = s.nextToken();
                  if (column.equalsIgnoreCase("VS"))
                  {
                    id = temp3;    
                  }else if (column.equalsIgnoreCase("BasedOn"))
                  {
                    basedOn = temp3;
                  }
                }    
              }

              // basedOn keeps its value from earlier records when the BasedOn column is absent in
              // a record, and is null before any record sets it, which throws here.
              if (basedOn.equalsIgnoreCase("dg"+dgID))
              {
                  newVolumeSpaceId = id;
              }
            }
        } // for
        // The == "" test compares references, so only null reliably triggers another pass.
        if (newVolumeSpaceId == null || newVolumeSpaceId == "") 
        {
          updateVS = true;
          //update cache
          TransactionThread.log.debugMessage("esscli failed to get new VolumeSpace ID, trying again...",null);
          try{
            Thread.sleep(UPDATE_SLEEP);
            PrimeCache pc = new PrimeCache(dc,ch);
            pc.start();
          }
          catch (Exception e)
          {
            TransactionThread.log.exception(e);
          }
        }else
        {
          updateVS = false;
        }
      } // while
      TransactionThread.log.debugMessage("VolumeSpace id is "+newVolumeSpaceId, null);
      // InstanceID is formed as "<system id>-<volume space id>", so keys must follow that format.
      pool.setProperty("InstanceID",
          new CIMValue(new String(dc.id+"-"+newVolumeSpaceId),
              new CIMDataType(CIMDataType.STRING)));
    
      pool.setProperty("ElementName", 
            new CIMValue(new String("VolumeSpace on ESS "+ dc.id), new CIMDataType(CIMDataType.STRING)));
      cop.setKeys(pool.getKeyValuePairs());
      CIMProperty job = new CIMProperty("Pool", new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
      context.out.addElement(job);
    }catch (Exception e)
    {
      TransactionThread.log.exception(e);
      return this.createReturnValue(EXCEPTION_DURING_CREATING_OUTPUT, "Exception when creationg output", null);
    }

    TransactionThread.log.debugMessage("Update Cache", null);
    // The CLI cache for this ESS is cleared and refilled in the background after UPDATE_SLEEP so
    // later queries see the new volume space.
    EssCLICmdHandler.clearCache(dc.ipAddress);
    try{
      Thread.sleep(UPDATE_SLEEP);
      PrimeCache pc = new PrimeCache(dc,ch);
      pc.start();
    }
    catch (Exception e)
    {
      TransactionThread.log.exception(e);
    }

    TransactionThread.log.debugMessage("Update diskgroup count", null);
   

    TransactionThread.log.debugMessage("Create indication", null);

    try {

      // The new pool instance is handed to the ticket taker to raise an indication; a pipe state
      // failure is logged and does not fail the call.
      Ticket t = new Ticket(new Object[] {pool});
      ((EssProvider)(context.source)).getTT().issueTicket(t);

    } catch (ObjectPipeStateException e2) {
      TransactionThread.log.exception(e2) ;
    }
    // Assumes context.out held nothing before this call, so Size is at index 0 and Pool at index
    // 1.
    TransactionThread.log.debugExit("Output Parameter Job Size Pool ", null, ((CIMProperty)context.out.get(0)).getValue(), ((CIMProperty)context.out.get(1)).getValue());
    // all done return no error...
    return this.createReturnValue(0L, "");


  }


		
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
		// Two extra slots are kept for "-b" and the address when ipAddressA is set and not empty.
		String[] params = new String[4 + (essConf.ipAddressA == null || essConf.ipAddressA.equals("") ? 0 : 2)];

		if (purpose.equalsIgnoreCase("createVolumeSpace")) {
			// 	build up the argument list
			if (essConf.ipAddressA == null || essConf.ipAddressA.equals("")) {
			}
			else {
				params[0] = "-b";
				params[1] = essConf.ipAddressA;
			}

			params[0 + (essConf.ipAddressA == null || essConf.ipAddressA.equals("") ? 0 : 2)] = "create";
			params[1 + (essConf.ipAddressA == null || essConf.ipAddressA.equals("") ? 0 : 2)] = "volumespace";
			params[2 + (essConf.ipAddressA == null || essConf.ipAddressA.equals("") ? 0 : 2)] = "-d";

			String str_protectionType = "";
			String str_rankGroup = "";

			if (protectionType != null)
				str_protectionType = " redundancy=" + (protectionType.toLowerCase());
			if (rankGroup != null)
				str_rankGroup = " lss=" + ((rankGroup.length() < 2 ? "0" + rankGroup : rankGroup));

			// The rank group is padded to two characters; e.g. "1" becomes "lss=01".
			params[3 + (essConf.ipAddressA == null || essConf.ipAddressA.equals("") ? 0 : 2)] = "ess=" + essConf.id + " dg=" + dgid + " voltype=" + voltype + str_protectionType + str_rankGroup;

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
		if (((UnsignedInt32) localVar.getValue()).longValue() == INVALID_INPOOLS.retCode) {
			localVar = createReturnValue(INVALID_INPOOL, "DeleteStoragePool returned InvalidInPool", null);
		}

		// clear and return
		ctx.out.clear();

		return localVar;
	}


/*
 * This class implements all methods of
 * IBMTSESS_StorageConfigurationService class
 */

    /**
     * Delay in milliseconds before the cache is primed after deletions.
     */



    /**
        * Delete the given volumespace through CLI
        * Cycle through the input parameter and get volumespace instance id
        */
    public CIMValue DeleteStoragePools(ProviderContext context,
                                       Vector inParms)
        throws CIMException
    {
    
         	try {
            TransactionThread.log.debugEntry("Input Parameters Pools ", inParms);
            Object objResult = null;
    		Object soc = null;
			GenericProvider gp  = context.source;
			DeviceConfiguration config  = context.config;
            if (inParms == null || inParms.size() == 0) 
                return createReturnValue(INVALID_INPOOL,
                                         " At least one Pool must be specified.",
                                         null);
					
            boolean ESSreturn = true;
			int  reterror = 0;

            // normal case 
		 	String basedon[] = null;
		 	// basedon is only filled on the non-NNN path. It is passed to deleteStoragePools2105
		 	// and read there to match disk group keys.
		 	if (!config.isESSNNN())
		 		basedon = new String[inParms.size()];	

            String results[] = new String[inParms.size()];
            String vsids[] = new String[inParms.size()];

            for (int i = 0; i < inParms.size(); i++) {

                // get the corresponding vs COP 
                if (inParms.elementAt(i) == null) {
                    createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is null", null);
                                results[i] =  createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is null", null).toString();

                    reterror++;
                    continue;
                }
                // An invalid entry is left as its original string and is not converted to a COP.
                CIMObjectPath cop = getCOP((String) inParms.get(i));

                if (cop == null) 
                {
                    results[i] =  createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is invalid", null).toString();
                    reterror++;
                    continue;
                }else{
                    // Replace the path string with its parsed COP at the same index. The vector
                    // size does not change, so the count check after the loop and the later casts
                    // to CIMObjectPath line up with position i.
                    inParms.add(i, cop);
                    inParms.remove(i + 1);
                }
		 		if (!config.isESSNNN()){
				    try{
				    	// A failed "basedon" lookup is only logged and leaves basedon[i] null, so
				    	// validation of the pool goes on.
				    	basedon[i] = gp.getFastProperty(0, (CIMObjectPath) inParms.elementAt(i), 
        				((CIMObjectPath) inParms.elementAt(i)).getObjectName(), "basedon").toString();
        			}catch(Exception e){
        				TransactionThread.log.exception(e);
					}
				}
				
				if (!((CIMObjectPath) inParms.elementAt(i)).getObjectName().equals("IBMTSESS_VolumeSpace")) {
                         results[i] = createReturnValue(INVALID_INPOOL,
                                " Pool at position " + i + " is not ESS_VolumeSpace object", null).toString();
                                ESSreturn = false;
                reterror++;
                continue;
            }
                // required parameter
            Vector vscopkeys = ( (CIMObjectPath) inParms.elementAt(i)).getKeys();
            for (int j = 0; j < vscopkeys.size(); j++) {
                CIMProperty proid = (CIMProperty) vscopkeys.get(j);
                if (proid.getName().equals("InstanceID"))
                     vsids[i] = (String) proid.getValue().getValue();
            }
            CIMProperty essid = null;
                if (vsids[i] == null || vsids[i].length() == 0 ) {
                results[i] =  createReturnValue(INVALID_INPOOL,
                                " VolumeSpace at position " + i + "(vs is null)" , null).toString();
                ESSreturn = false;
                reterror++;
                continue;
            }
                else {
                    // InstanceID holds the ESS id and the volumespace id separated by "-"
                    int b = vsids[i].indexOf("-");
                    String vsessid = vsids[i].substring(0,b);
                    vsids[i] = vsids[i].substring(b + 1);

                    //ESS derives and validate the ess from StorageConfigurationService
                    if (vsessid == null) {

                        results[i] =  createReturnValue(INVALID_INPOOL,
                                " ESS id in VolumeSpace at position " + i + " is null" , null).toString();
                        ESSreturn = false;
                        reterror++;
                        continue;
                    }
                    else if (!vsessid.equalsIgnoreCase(config.id)) {

                        results[i] =  createReturnValue(INVALID_INPOOL,
                                " VolumeSpace at position " + i + " is from different ESS as StorageConfigurationService" , null).toString();
                        ESSreturn = false;
                        reterror++;
                        continue;
                    }
                }
            }

            // Every rejected entry adds one to reterror, so equality means no entry is usable. In
            // that case only the per-position messages in NIResults are returned and no CLI call
            // is made.
            if (inParms.size() == reterror) {
                if (context.out == null)
                    context.out = new Vector();
                CIMProperty pro = new CIMProperty("NIResults",
                                                  new CIMValue(results));
                context.out.addElement(pro);
                return createReturnValue(INVALID_INPOOLS,
                        " all VolumeSpace elements passed in are invalid or null", null);
            }

			if (config.isESSNNN()) {   
				return deleteStoragePoolsNNN(context, inParms, results, vsids, ESSreturn); 
			}else { 
		    	return deleteStoragePools2105(context, inParms, results, basedon, vsids, ESSreturn); 
		    }
			 
        }

        catch (Exception e) {
            TransactionThread.log.exception(e);
            // Any unexpected exception during validation, or on the 2105 path, is logged and
            // returned as code 4.
            return createReturnValue(4L, "Exception caught in DeleteStoragePools");
        }
    }

    /**
     * Deletes each validated volumespace through esscli, then waits, primes the cache and issues
     * one ticket per non-null input. Each entry gets its own message in results. ESSreturn turns
     * false if any delete fails, which leads to PARTIAL_SUCCESS.
     */
    private CIMValue deleteStoragePools2105( ProviderContext context, Vector inParms, String[] results, String[] basedon, String[] vsids, boolean ESSreturn) throws 
	    	NumberFormatException {
		
		CIMOMHandle ch = context.source.getCIMOMHandle();
		GenericProvider gp  = context.source;
		DeviceConfiguration config  = context.config;
		Vector vs = new Vector();
		for (int i = 0; i < vsids.length; i++) {
			// Entries rejected during validation keep a null or empty vsid and are skipped here.
			if (vsids[i] != null && vsids[i].length() != 0){
			   	try {
					String ipAddress = config.ipAddressA;
					// Four command words, plus "-b <ip>" in front when ipAddressA is set, which
					// gives six arguments.
					int argLen = 4;
						if (ipAddress != null && !ipAddress.equals("")){
							argLen += 2;
						}
					String args[] = new String[argLen];
					int offset = 0;
					if(argLen == 6){
						args[0] = "-b";
						args[1] = ipAddress;
						offset = 2;
					}// Build CLI command
					args[0+offset] = "delete"; 
					args[1+offset] = "volumespace";
					args[2+offset] = "-d";
					args[3+offset] = "ess="+config.id+" vs="+ vsids[i];
				
					String[] cliCommand = EssCLICmdHandler.buildCLICommand(config,args);
				
					// set the output from esscli
					int retryCnt = 0; 
					boolean retryNeeded = true;
				
					// The command is retried while the last output line reports "Operation
					// Failed.". The loop stops after the (MAX_RETRY + 1)-th failed run.
					while (retryNeeded) {
						Process cliProcess = Runtime.getRuntime().exec(cliCommand);
						Vector stdError = new Vector();
						EssCLICmdHandler.getResultFromProcess(cliProcess, vs, stdError);
						String errorMsg = null;
						for (int e = 0; e < stdError.size(); e++) {
							String tmp = (String)stdError.elementAt(e);
							if (!tmp.equals("")){
								errorMsg = tmp;
								break;
							}
						}
						if (vs.size() > 0 && ((String)vs.get(vs.size()-1)).indexOf("Operation Failed.") != -1){
							retryNeeded = true;	 
							retryCnt++;
							if (retryCnt > EssCLICmdHandler.MAX_RETRY) {             
								retryNeeded = false;
								EssCLICmdHandler.sendProcessIndication(gp,"Error communicating with ESS Specialist for CLI at " +
									config.ipAddress);
								results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
										" Retry attempts exceeded", null).toString();
										ESSreturn = false;  
							}else { 
								retryNeeded = true;
								createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
									" Trying again..." , null);
								Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
							} 
							// The output is cleared so the next attempt is judged only on its own
							// lines.
							vs.clear();
						}else {
							retryNeeded = false;
							((EssProvider)context.source).removeVSFormatRedundancy(config.id+"-"+vsids[i]);	
						}	
				
					}
			 	}catch (Exception e) {
						TransactionThread.log.exception(e);
			
						results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
					   "Exception occured.", null).toString();
						ESSreturn = false; 
				}

				// no output counts as a failed CLI call
				String line = vs.isEmpty() ? "" : (String) vs.get(vs.size() - 1);

				// Success is decided only by the last output line containing "Operation
				// Successful". Any other text is reported as an esscli failure.
				if (line.indexOf("Operation Successful") == -1) {
					// return the esscli error
					results[i] = createReturnValue(ESSCLI_DELETE_VOLUMESPACE_FAILED,
						"esscli not successful", null).toString();
						ESSreturn = false; 
				}
				else {
			
					TransactionThread.log.debugMessage("A volumespace is deleted", null);
					// invalidate the cache
					EssCLICmdHandler.clearCache(config.ipAddress);
					EssProvider.getDeleteCounter();
					String mData = "";
					Enumeration ctList = ((EssProvider)context.source).getDiskCtInfo(config).keys();
					while(ctList != null && ctList.hasMoreElements()) {
						String tmp = (String)ctList.nextElement();
						// Keys that contain this pool's basedon value give mData, taken as the
						// text after the first ":".
						if (tmp.indexOf(basedon[i]) != -1){
							mData = tmp.substring(tmp.indexOf(":")+1);
						}
					}
		     
						Vector report = EssCLICmdHandler.lookupCache(config.ipAddress,
																	"diskgroup-fmtdg,raid,width,dcap,rpm,dd,loc,status");
						Vector labels = new Vector();    
						String fmtdg = null;
						String dg = null;
						String dd = null;
						String raid = null;
						String redun = null;
						String dcap = null;
						if (report != null) {
				   
							for (int i1 = 0; i1 < report.size(); i1++) {
				
								String data1 = (String) report.get(i1);
								// The header and first record line numbers come from the provider
								// dictionary. Lines before the first record are ignored, apart
								// from the header.
								if (i1 == context.source.getDictionary().getHeaderLineNumber()) {
									labels = context.source.createHeader(data1);
							   } else {
								   if (i1 >= context.source.getDictionary().getRecordStartLineNumber()) {
										StringTokenizer parse = new StringTokenizer(data1);
										for (int i2 = 0; i2 < labels.size(); i2++) {
											String label = (String) labels.get(i2);
											// Expects at least one token per header label. A
											// shorter line throws NoSuchElementException, which is
											// caught by the catch in DeleteStoragePools.
											String token = parse.nextToken();
											if (label.equalsIgnoreCase("DG")) {
												dg = token;
												
											}else if (label.equalsIgnoreCase("Redundancy"))
												redun = token;
											else if (label.equalsIgnoreCase("DCap(GB)"))
												dcap = token;
												
											// "***" marks a capacity with no number, so it is
											// never parsed.
											if (dcap != null && !dcap.equalsIgnoreCase("***")) {
												long tmpDcap = (long)(Float.valueOf(dcap).floatValue() * 8000);
								  			}// fi !***
								  			
							  			}// for labels
							    	}// data line
								}// data after Header
							}
						}// report != null
					
					}
			}
		}
				// Runs once after all deletes. The sleep of UPDATE_SLEEP milliseconds comes before
				// a PrimeCache thread refreshes the data.
				try {
								// Delay event and data update for delay seconds 
					Thread.sleep(UPDATE_SLEEP);
					// prime the cache now
					(new PrimeCache(config, ch)).start();
			  	} catch (Exception e) {
							TransactionThread.log.exception(e);
			  	}
			
			// trigger the event
			for (int i = 0; i < inParms.size(); i++) {
				// Entries that were null in the input are skipped, but every other input entry
				// gets a ticket whether or not its delete took place.
				if (inParms.elementAt(i) != null){
					try {
						Ticket ticket = new Ticket(new Object[] {inParms.elementAt(i)});
					
						((EssProvider)context.source).getTT().issueTicket(ticket);
				  	} catch (ObjectPipeStateException e) {
							TransactionThread.log.exception(e);
				  	}catch (Exception e) {
							TransactionThread.log.exception(e);
						}
			   	}	
		   	}
		if (context.out == null)
			context.out = new Vector();
			// NIResults is always added to context.out, with one message per input position.
			// Successful positions stay null.
			CIMProperty pro = new CIMProperty("NIResults",
				new CIMValue(results));
			context.out.addElement(pro);
		   
			// Any failed entry makes the whole call report PARTIAL_SUCCESS, even when every delete
			// failed.
			if (ESSreturn != true) 
				return createReturnValue(PARTIAL_SUCCESS, null, null);
		
		TransactionThread.log.debugExit("Output Parameter Job NIResults", null, results);
			
		return createReturnValue(0L,"");
	    
	}

	

   

	/**
	 * Releases each rank in order. The first exception is logged and ends the loop, so later ranks
	 * are left unreleased. The connection is released in every case, and cimVal is returned
	 * unchanged.
	 */
	private CIMValue releaseRanks(NILogicalConfigurationService nlcs, List niranks, CIMValue cimVal, NIConnection nic) {
		try {
			for (int i = 0; i < niranks.size(); i++) {
				Utils.showNIMethodParams("NILogicalConfigurationService",
					"releaseRank", niranks.get(i));
				NIConfigResult rlsPool = nlcs.releaseRank((NIRankID)niranks.get(i));
				
				Utils.logNIResultValue("NILogicalConfigurationService",
					"releaseRank", rlsPool);
			}
		}catch(Exception e){
			TransactionThread.log.exception(e);
		}
			
		if (nic != null)
			nic.release();
		 
		return cimVal;
	}

		
	


/*
* 
*  This class is the CIM provider implementation file for the IBMTSESS_StorageConfigurationService class.
* 
*/


    /**
    * getRanksFromExtentPool() returns the vector of ranks from an array of ranks belonging to
    * extentPoolID.
    */
    public static Vector getRanksFromExtentPool(NIRank[] allRanks, NIExtentPoolID extentPoolID) {
        Vector extentPoolRanks = new Vector();
        int i;
        for (i = 0; i < allRanks.length; i++) {
            // Extent pool IDs are compared by reference, not with equals. A rank matches only if
            // it holds the very same NIExtentPoolID instance that was passed in.
            if (allRanks[i].getExtentPoolID() == extentPoolID)
                extentPoolRanks.addElement(allRanks[i]);
        }
        return extentPoolRanks;
    }

    /**
    * deleteStoragePoolsNNN() performs the required steps for deleting the storage pools required from parameterValue.
    */
    private CIMValue deleteStoragePoolsNNN(ProviderContext context, Vector parameterValue, String[] resultCodes, String[] paramValues, boolean isSuccess) {

        NIConfigResult[] niConfigResults;

        // RETURN CODES
        String RETURN_SUCCESS = "0";
        NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress); // get the API connection for the provider
        short j;

        if (niConn == null)
            return (createNULLErrorValue(1, "null connection", niConn));
        if (!niConn.checkNiConnection())
            return (createConnectionFailValue(null, niConn));

        // call the internal service through the NIConnection
        NILogicalConfigurationService niLCS = (NILogicalConfigurationService) niConn.getNIService((byte) 8);
        if (niLCS == null)
            return (createNULLErrorValue(2, "Cannot retrieve LogicalConfigurationService", niConn));
        NIConfigurationAdvisor niCA = (NIConfigurationAdvisor) niConn.getNIAdvisor((byte) 0);
        if (niCA == null)
            return (createNULLErrorValue(2, "Cannot retrieve ConfigurationAdvisor", niConn));
        MethodCacheBuffer methodCacheBuf = new MethodCacheBuffer((NIESSID) context.config.apiRelatedObj, niLCS, null, null, niCA);

        // parameterValue has the same length as paramValues
        NIExtentPoolID[] niExtentPoolID = new NIExtentPoolID[parameterValue.size()];
        int poolID = -1;
        for (int i = 0; i < parameterValue.size(); i++) {
            if (paramValues[i] != null) {
                try {
                    // Pool IDs are parsed from the text after the first "vs". A value with no
                    // number there leaves a null entry in the array, and that null is still passed
                    // on to the rank query and to deleteExtentPool.
                    poolID = Integer.parseInt(paramValues[i].substring(paramValues[i].indexOf("vs") + 2));
                    niExtentPoolID[i] = new NIExtentPoolID((NIESSID) context.config.apiRelatedObj, poolID);
                } catch (NumberFormatException e) {
                    niExtentPoolID[i] = null;
                }
            } else {
                niExtentPoolID[i] = null;
            }
        }

        NIResourceID currentRID;
        Vector reservRanks = new Vector();
        NIRank[] rankInEP;

        for (int i = 0; i < parameterValue.size(); i++) {
            // get the ranks of the extent pool
            QueryResult queryResult = getRanksInExtentPool(niCA, niExtentPoolID[i], null, "");
            if (!queryResult.isSuccessful())
                return (releaseRanks(niLCS, reservRanks, queryResult.getError(), niConn));
            List rankList = queryResult.getResourceList();
            rankInEP = (NIRank[]) rankList.toArray(new NIRank[0]);
            NIConfigResult niResult;
            try {
                for (j = 0; j < rankInEP.length; j++) {
                    niResult = null;
                    short retry = 0;
                    currentRID = rankInEP[j].getID();
                    // make sure we can reserve the rank
                    while (retry++ < 60 && (niResult == null || !niResult.isSuccessful())) {
                        Utils.showNIMethodParams("NILogicalConfigurationService", "reserveRank", currentRID);
                        niResult = niLCS.reserveRank((NIRankID) currentRID);
                        Utils.logNIResultValue("NILogicalConfigurationService", "reserveRank", niResult);
                    }

                    // The loop test "retry++ < 60" runs 61 times when every attempt fails, which
                    // leaves retry at 61. A success on the 60th attempt leaves it at 60, so only
                    // "> 60" means the reservation failed.
                    if (retry > 60)
                        return (releaseRanks(niLCS,reservRanks,
                            createReturnValue(LOGICAL_OP_CANNOT_RESERVE_RANKS, null, null), niConn));
                    // Only ranks that were actually reserved are tracked here, so every early
                    // return through releaseRanks frees exactly the ranks this call holds.
                    reservRanks.addElement(currentRID);
                }
            } catch (Exception e) {
                // This exit does not call releaseRanks, so ranks reserved before the exception
                // stay reserved.
                return (createInternalExceptionValue(e, "Fail reserving the ranks.", niConn));
            }
        }

        short counter = 0;
        // The delete/unassign loop runs at most 61 passes. Each pass works only on the ranks that
        // have not been unassigned yet.
        boolean retryRank = !reservRanks.isEmpty();
        while (retryRank && counter++ <= 60) {
            retryRank = false;

            Vector currentRanks = new Vector();
            // add the volumes on each reserved rank to the Vector currentRanks
            for (j = 0; j < reservRanks.size(); j++) {
                QueryResult queryResult = queryVolumes(niLCS, (NIRankID) reservRanks.get(j), null, "");
                if (!queryResult.isSuccessful())
                    return (releaseRanks(niLCS, reservRanks, queryResult.getError(), niConn));
                currentRanks.addAll(queryResult.getResourceList());
            }
            // add VolumeGroup to ResourcesCache for later deletion
            List vgIDList = getVolumeGroupIDs(niLCS, (NIESSID) context.config.apiRelatedObj, (NIVolumeID[]) currentRanks.toArray(new NIVolumeID[0]), null, "");
            if (vgIDList != null && vgIDList.size() > 0)
                methodCacheBuf.put("CACHEBUF_VolumeGroup", (NIVolumeGroupID[]) vgIDList.toArray(new NIVolumeGroupID[0]), 1);
            methodCacheBuf.put("IBMTSESS_VolumeSpace", niExtentPoolID, 1);
            if (!reservRanks.isEmpty())
                methodCacheBuf.put("IBMTSESS_StorageExtent", (NIRankID[]) reservRanks.toArray(new NIRankID[0]), 1);
            try {
                // all volumes on reservRanks are deleted
                if (!currentRanks.isEmpty()) {
                    NIVolumeID[] niDeleteVolumeID = (NIVolumeID[]) currentRanks.toArray(new NIVolumeID[0]);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "deleteVolumes", niDeleteVolumeID);
                    niConfigResults = niLCS.deleteVolumes(niDeleteVolumeID);
                    Utils.logNIResultValue("NILogicalConfigurationService", "deleteVolumes", niConfigResults);

                    if (null == niConfigResults) {
                        // The error values built in this loop are only created and then dropped.
                        // Any volume failure sets retryRank, which makes the code leave the pass
                        // loop and report LOGICAL_OP_CANNOT_DELETE_VOLUME further down.
                        createNULLErrorValue(6, "Error in deleting volumes.", null);
                        retryRank = true;
                    } else {
                        for (int k = 0; k < niConfigResults.length; k++) {
                            if (null == niConfigResults[k]) {
                                createNULLErrorValue(6, "Error in deleting volume on position " + k, null);
                                retryRank = true;
                                continue;
                            }
                            if (niConfigResults[k].isSuccessful()) {
                                methodCacheBuf.put("IBMTSESS_Volume", niConfigResults[k].getResourceID(), 2);
                            } else {
                                createNIReturnValue(niConfigResults[k].getCode(), "Could not correctly delete Internal Service volumes at position " + k, null);
                                retryRank = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CIMValue result = releaseRanks(niLCS, reservRanks, createInternalExceptionValue(e, "Could not delete volumes from Internal Service.", null), niConn);
                methodCacheBuf.flush();
                return result;
            }
            // Ranks cannot be unassigned while volumes remain on them, so the unassign step is
            // skipped once any volume deletion failed.
            if (retryRank) break;

            try {
                // all ranks on reservRanks are unassigned
                if (!reservRanks.isEmpty()) {
                    NIRankID[] niDeleteRankID = (NIRankID[]) reservRanks.toArray(new NIRankID[0]);
                    Utils.showNIMethodParams("NILogicalConfigurationService", "unassignRanks", niDeleteRankID);
                    niConfigResults = niLCS.unassignRanks(niDeleteRankID);
                    Utils.logNIResultValue("NILogicalConfigurationService", "unassignRanks", niConfigResults);

                    // A null or wrongly sized result array is logged but does not set retryRank.
                    // The loop then ends with the ranks still reserved, and the code goes on to
                    // delete the extent pool.
                    if (null == niConfigResults || niConfigResults.length != niDeleteRankID.length)
                        createNULLErrorValue(5, "Error in unassigning StorageExtents.", null);
                    else {
                        // The loop runs backwards because reservRanks.remove(k) shifts later
                        // elements down. Results and ranks share an index, so walking from the end
                        // keeps each result matched with its own rank.
                        for (int k = niConfigResults.length - 1; k >= 0; k--) {
                            if (null == niConfigResults[k]) {
                                createNULLErrorValue(5, "Error in unassigning StorageExtent at position " + k, null);
                                continue;
                            }
                            if (!niConfigResults[k].isSuccessful()) {
                                // these return codes cause another pass over the remaining ranks
                                int niRC = niConfigResults[k].getCode();
                                // Only these two NI return codes ask for another pass. Other
                                // failures are logged and the rank stays in reservRanks without a
                                // retry.
                                if (niRC == Integer.parseInt("BE514202", 16) || niRC == Integer.parseInt("BE515256", 16))
                                    retryRank = true;

                                createNIReturnValue(niConfigResults[k].getCode(), "Could not correctly unassign Internal Service StorageExtent at position " + k, null);
                            } else {
                                reservRanks.remove(k);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CIMValue result = releaseRanks(niLCS, reservRanks, createInternalExceptionValue(e, "Could not unassign ranks from Internal Service.", null), niConn);
                methodCacheBuf.flush();
                return result;
            }
        }
        // volumes or Storage Extents could not be removed: release the ranks and report the error
        if (retryRank) {
            releaseRanks(niLCS, reservRanks, null, null);
            methodCacheBuf.flush();
            return createReturnValue(LOGICAL_OP_CANNOT_DELETE_VOLUME, "Not all volumes on this VolumeSpace could be deleted.", niConn);
        }

        try {
            Utils.showNIMethodParams("NILogicalConfigurationService", "deleteExtentPool", niExtentPoolID);
            niConfigResults = niLCS.deleteExtentPool(niExtentPoolID);
            Utils.logNIResultValue("NILogicalConfigurationService", "deleteExtentPool", niConfigResults);
        } catch (Exception e) {
            methodCacheBuf.flush();
            return (createInternalExceptionValue(e, "Could not delete extent pool from Internal Service.", niConn));
        }

        int cantDelete = 0;
        // An empty or null result from deleteExtentPool counts as complete failure, and no
        // NIResults output is set.
        if (null == niConfigResults || niConfigResults.length == 0 ) {
            methodCacheBuf.flush();
            return (createNULLErrorValue(6, "Could not delete Storage Pool.", niConn));
        } else {

            for (int i = 0; i < niConfigResults.length; i++) {
               
               if (null == niConfigResults[i]) {
                    cantDelete++;
                    // resultCodes is indexed by the position of the result and is expected to be
                    // at least as long as the pool array.
                    resultCodes[i] = createNULLErrorValue(6, "Could not delete on position" + i, null).toString();
                    continue;
                }
                if (niConfigResults[i].isSuccessful()) {
                    // The pool entry is moved from group 1 to group 2 in the cache buffer once its
                    // deletion succeeds.
                    methodCacheBuf.remove("IBMTSESS_VolumeSpace", niConfigResults[i].getResourceID(), 1);
                    methodCacheBuf.put("IBMTSESS_VolumeSpace", niConfigResults[i].getResourceID(), 2);
                    resultCodes[i] = RETURN_SUCCESS;
                } else {
                    cantDelete++;
                    // isSuccess comes in from the caller. A null result raises cantDelete but does
                    // not clear isSuccess, so a run where every failure is a null result still
                    // reports success.
                    isSuccess = false;
                    resultCodes[i] = createNIReturnValue(niConfigResults[i].getCode(), "Could not correctly delete Internal Service SegmentPool at position " + i, null).toString();
                }

             }// for
             methodCacheBuf.flush();
             if (context.out == null)
                 context.out = new Vector();
             CIMProperty resultsProperty = new CIMProperty("NIResults", new CIMValue(resultCodes));
             context.out.addElement(resultsProperty);
             if (isSuccess){
                   TransactionThread.log.debugExit("Output Parameter Job NIResults", null, resultCodes);
                   return (createReturnValue(0L, niConn));
               } else {
                   // When every pool failed and there is just one pool, its own code is returned.
                   // That code is read back from the NIResults property just added, which is
                   // assumed to be the first element of context.out. If that element is not a
                   // parseable number, Long.parseLong throws.
                   if (cantDelete == niConfigResults.length) {
                       if (cantDelete == 1)
                           return (createReturnValue(Long.parseLong(((String[]) ((CIMProperty) context.out.elementAt(0)).getValue().getValue())[0]), "Deletion failed."));
                       else
                           return (createReturnValue(4L, "Failed. Cannot delete storage pools."));
                   } else {
                       // Some pools were deleted and others were not.
                       return (createReturnValue(PARTIAL_SUCCESS, "Partial Success. Cannot delete all storage pools.", niConn));
                   }
              }
        }
    }

    /**
    * attachReplica() establishes a copy relationship between two volumes, depending on the copy type:
    * 2 = asynchronous PPRC
    * 3 = synchronous PPRC
    * 4 = persistent FlashCopy
    * 5 = non-persistent FlashCopy
    * returns the status CIMValue Property,
    */
    public CIMValue attachReplica(ProviderContext context, CIMObjectPath pvc1, CIMObjectPath pvc2, UnsignedInt16 copyType) {

        TransactionThread.log.debugEntry("Input Parameter SourceElement TargetElement CopyType ", pvc1, pvc2, copyType);

        long time = System.currentTimeMillis();
        TransactionThread.log.getTime("AttachReplica: begin", time, System.currentTimeMillis());

        // Both references must point to IBMTSESS_Volume instances before any lookup is done.
        if (!pvc1.getObjectName().equals("IBMTSESS_Volume"))
            return (createReturnValue(CS_INVALID_SOURCE, "SourceElement is not an IBMTSESS_Volume REF", null));
        if (!pvc2.getObjectName().equals("IBMTSESS_Volume"))
            return (createReturnValue(CS_INVALID_TARGET, "TargetElement is not an IBMTSESS_Volume REF", null));

        try {
            // The source volume must belong to the storage system this provider serves. A failed
            // lookup is reported as an invalid source.
            if (!((String) context.source.getFastProperty(context.transactionID,  pvc1,"IBMTSESS_Volume", "SystemName").getValue()).equalsIgnoreCase(context.config.id))
                return (createReturnValue(SYSTEM_SCOPE, null, null));
        } catch (Exception re) {
            TransactionThread.log.exception(re);
            return (createReturnValue(CS_INVALID_SOURCE, pvc1.toString(), null));
        }

        int copyTypeInt = copyType.intValue();
        // Copy types 2 to 5 map to async PPRC, sync PPRC, persistent FlashCopy and non-persistent
        // FlashCopy. Values outside that range are rejected before any connection is made.
        if (copyTypeInt < 2 || copyTypeInt > 5) // valid range for from IBMTSESS_StorageConfigurationCapabilities
            return (createReturnValue(CS_INVALID_COPY_TYPE, "" + copyTypeInt, null));

        // retrieve the volumes to perform the source-target copy
        NIVolumeID niFirstVolumeID;
        NIVolumeID niSecondVolumeID;
        try {
            niFirstVolumeID = getNiVolFromCop(context,pvc1,copyTypeInt);
            if (niFirstVolumeID == null)
                return createReturnValue(CS_INVALID_SOURCE,""+pvc1,null);
            niSecondVolumeID = getNiVolFromCop(context,pvc2,copyTypeInt);
            if (niSecondVolumeID == null)
                return createReturnValue(CS_INVALID_TARGET, "Could not retrieve VolumeID for TargetElement", null);
        } catch (Exception re) {
            TransactionThread.log.exception(re);
            return (createReturnValue(CS_INVALID_SOURCE_OR_TARGET, null, null));
        }

        NIConnection niConn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress); // get the API connection for the provider

        // validate the connection
        if (niConn == null)
            return (createNULLErrorValue(1,null, niConn));
        if (!niConn.checkNiConnection())
            return (createConnectionFailValue(null, niConn));
        TransactionThread.log.getTime("AttachReplica: Get NIServices - method start", time, System.currentTimeMillis());
        // end assert connection

        NIResourceIDPair niResourcePairID = new NIResourceIDPair(niFirstVolumeID, niSecondVolumeID);
        NIResourceIDPair[] niResourcePairID1 = {niResourcePairID};

        NICopyResult[] results = null; // array pairs
        try {
            if (copyTypeInt == 2 || copyTypeInt == 3) { // retrieve PPRC
                // run get pprc path(lssSource,lssTarget) to check paths or failure
                NIPPRCService niPPRCService = (NIPPRCService) niConn.getNIService((byte) 12);
                if (niPPRCService == null)
                    return (createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", niConn));
                // A PPRC path between the source and target LSS must exist. A result of -1 means
                // too few candidate connections, and -2 means the path query failed.
                int numPaths = getPPRCPath(niPPRCService,niFirstVolumeID.getLSS(),niSecondVolumeID.getLSS());
                if (numPaths == -1)
                    return (createReturnValue(CS_INSUFFICIENT_CANDIDATE_CONNECTIONS, null, niConn));
                else if (numPaths == -2)
                    return (createReturnValue(CS_PPRC_PATH_FAIL, null, niConn));
                NIPPRCEstablish[] option = null;
                if (copyTypeInt == 2) {
                    TransactionThread.log.debugMessage("Asynchronous PPRC...", null);

                    // Asynchronous PPRC does a full initial copy in extended-distance mode.
                    // Synchronous PPRC uses the same full initial copy with the synchronous
                    // option.
                    option = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyFull.Option, NIPPRCEstablishExtendedDistance.Option};
                } else {
                    TransactionThread.log.debugMessage("Synchronous PPRC...", null);

                     option = new NIPPRCEstablish[]{NIPPRCEstablishInitialCopyFull.Option, NIPPRCEstablishSynchronous.Option};
                }
                Utils.showNIMethodParams("NIPPRCService", "establish",new Object[] {niResourcePairID1, option}); 
                results = niPPRCService.establish(niResourcePairID1, option);

                Utils.logNIResultValue("NIPPRCService", "establish",results);
                TransactionThread.log.getTime("AttachReplica: PPRC established - internal method end", time, System.currentTimeMillis());
            } else { // retrieve Flash
                NIFlashCopyService niFlashCopyService = (NIFlashCopyService) niConn.getNIService((byte) 6);
                if (niFlashCopyService == null)
                    return (createNULLErrorValue(2, "Cannot retrieve FlashCopyService", niConn));
                NIFlashCopyEstablish[] option = null;
                if (copyTypeInt == 4) {
                    TransactionThread.log.debugMessage("Persistent FlashCopy...", null);
                    // Persistent FlashCopy also records changes, so the relationship can be used
                    // again later. Non-persistent FlashCopy is established with no options.
                    option = new NIFlashCopyEstablish[]{NIFlashCopyEstablishPersistent.Option, NIFlashCopyEstablishRecordChanges.Option};
                } else {
                    TransactionThread.log.debugMessage("Non-persistent FlashCopy...", null);

                    option = new NIFlashCopyEstablish[0];
                }
                // The logged parameters include a -1 value that is not passed to establish.
                Utils.showNIMethodParams("NIFlashCopyService", "establish",new Object[] {niResourcePairID1, option, new Integer(-1)}); 
                results = niFlashCopyService.establish(niResourcePairID1, option);
                Utils.logNIResultValue("NIFlashCopyService", "establish",results);
                TransactionThread.log.getTime("AttachReplica: niFlashCopy established - internal method end", time, System.currentTimeMillis());
            }
        } catch (Exception re) {
            return (createInternalExceptionValue(re, "Exception in attachReplica Internal Service call.", niConn));
        }
        // Only one pair is established, so only the first result decides the outcome.
        if (results == null || results[0] == null)
            return (createNULLErrorValue(7,"Internal Services error in creating StorageSynchronized.", niConn));
        if (!results[0].isSuccessful())
            return (createNIReturnValue(results[0].getCode(), "Internal Services error in creating StorageSynchronized.", niConn));
        return (createReturnValue(0L, niConn));
    } // attach replica
    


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
            NIVolumeID src = niSrcs.get(i);
            NIVolumeID tgt = niTgts.get(i);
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
               int oppPaths = getPPRCPath(copyService, niSrcs.get(0).getLSS(),
                     niTgts.get(0).getLSS());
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
               niResult = copyService.establish(niResourcePairs, niOptions);
               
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
               niResult = copyService.establish(niResourcePairs, namelessarray);
               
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


    public CIMValue syncQueryRelationship(ProviderContext context,
            String scope, Vector volumes) {
        
        // Callers on a configuration without 2.4 support get return code 1 and no output
        // parameter; nothing is parsed or connected.
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        NIESSID ess = null;
        NILSSID lss;

        try {
            // The scope string is turned into the ESS identifier that every volume ID below is
            // built on, so it must be resolved before the volume loop.
            ess = AsyncPPRCService.getNIESSID(scope);
        } catch (Exception e1) {
            return createInternalExceptionValue(e1,
                    "Could not create ESSID for Scope", null);
        }
        NIVolumeID[] niVolIDs = new NIVolumeID[volumes.size()];
        try {
            // Each entry is read as hexadecimal text. The first two digits and the text after the
            // first colon go to the LSS ID, and digits three and four give the volume number. For
            // example, "1A05:FF00" gives 0x1A = 26, volume 0x05 = 5 and 0xFF00 = 65280.
            for (int i = 0; i < volumes.size(); i++) {
                String nivolume = (String) volumes.elementAt(i);
                lss = new NILSSID(ess, Integer.parseInt(nivolume.substring(0,
                        2), 16), Integer.parseInt(nivolume.substring(nivolume
                        .indexOf(":") + 1), 16));
                niVolIDs[i] = new NIVolumeID(lss, Integer.parseInt(nivolume
                        .substring(2, 4), 16));
            }
        } catch (Exception e) {
            TransactionThread.log.exception(e);
            return createReturnValue(INVALID_VOLUME,
                    "Error in parsing volume parameter", null);
        }

        // The connection is only fetched after the input has parsed, so bad input never opens or
        // checks a connection.
        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        NIFlashCopyService flashCopy = (NIFlashCopyService) connector
                .getNIService((byte) 6);
        if (flashCopy == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve FlashCopyService", connector);
        }

        CIMProperty prop = null;
        Vector flashFruits = null;
        NICopyServicesQueryResult flashResult = null;

        try {
            Utils.showNIMethodParams("NIFlashCopyService", "syncQueryRelationship", niVolIDs);
            flashResult = flashCopy.syncQueryRelationship(niVolIDs);
            Utils.logNIResultValue("NIFlashCopyService", "syncQueryRelationship", flashResult);
            flashFruits = flashResult.getRelationshipList();
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception occured in syncQueryRelationship call.", connector);
        }
        
        // The output array has one slot per relationship returned, not one per volume asked for.
        String[] resultString = new String[flashFruits.size()];
        // An empty relationship list is still a success. The caller gets an empty "Result" array
        // with return code 0 rather than an error.
        if (flashFruits.size() == 0) {
            prop = new CIMProperty("Result", new CIMValue(resultString,  DT_STRING_ARRAY));
            context.out.addElement(prop);
            return createReturnValue((long) 0, connector);
        }
        

        for (int i = 0; i < resultString.length; i++) {
            NIFlashCopyAttribute atrbts = (NIFlashCopyAttribute) ((NIRelationship) flashFruits
                    .elementAt(i)).getAttributes();
            NIVolumeID source = (NIVolumeID) ((NIRelationship) flashFruits
                    .elementAt(i)).getResourcePair().getSource();
            NIVolumeID target = (NIVolumeID) ((NIRelationship) flashFruits
                    .elementAt(i)).getResourcePair().getTarget();

            // Each result is one colon-separated record in a fixed order: the source ESS ID, LSS
            // number, SSID and volume; then an ESS ID, the target LSS number, SSID and volume;
            // then seven flag values printed as true/false; then the creation and sync times.
            // Callers split on ":" by position, so the order must not change.
            resultString[i] = NCache.getStorageSystemID(source.getLSS()
                    .getESS());
            resultString[i] += ":" + source.getLSS().getLSSNumber();
            resultString[i] += ":" + source.getLSS().getSSID();
            resultString[i] += ":" + source.getVolNumber();
            resultString[i] += ":"
                    + NCache.getStorageSystemID(source.getLSS().getESS());
            resultString[i] += ":" + target.getLSS().getLSSNumber();
            resultString[i] += ":" + target.getLSS().getSSID();
            resultString[i] += ":" + target.getVolNumber();
            resultString[i] += ":" + atrbts.isBackGroundCopyActive();
            resultString[i] += ":" + atrbts.isChangeRecordingEnabled();
            resultString[i] += ":" + atrbts.isPersistent();
            resultString[i] += ":" + atrbts.isRevertible();
            resultString[i] += ":" + atrbts.isSrcWriteInhibited();
            resultString[i] += ":" + atrbts.isTargetWriteInhibited();
            resultString[i] += ":"
                    + atrbts.wasEstablishedWithBackGroundCopy();

            // The dates go last, so that any colons produced by formatDate can only affect the
            // tail of the record.
            resultString[i] += ":" + formatDate(atrbts.whenCreated());
            resultString[i] += ":" + formatDate(atrbts.whenSynced());
        }
        prop = new CIMProperty("Result", new CIMValue(resultString, DT_STRING_ARRAY));
        context.out.addElement(prop);
        return createReturnValue((long) 0, connector);
    }

    /**
     * Queries the PPRC relationships of source and target volume pairs, given as two lists of
     * IBMTSESS_Volume object paths of the same length, the PPRC form of syncQueryRelationship.
     * The output parameter "Result" holds one colon-separated record per relationship: the source
     * storage system, LSS, SSID and volume, the same for the target, the relationship state, the
     * suspended and full-duplex flags and the out-of-sync tracks.
     */
    public CIMValue SyncPPRCQueryRelationship(ProviderContext context,
            Vector sourceVolumes, Vector targetVolumes) throws CIMException {
        if (sourceVolumes.size() == 0 || sourceVolumes.size() != targetVolumes.size()) {
            return createReturnValue(INVALID_VOLUME, "SourceVolumes and TargetVolumes must pair up", null);
        }
        NIResourceIDPair[] pairs = new NIResourceIDPair[sourceVolumes.size()];
        for (int i = 0; i < pairs.length; i++) {
            CIMObjectPath src = getCOP((String) sourceVolumes.elementAt(i));
            CIMObjectPath tgt = getCOP((String) targetVolumes.elementAt(i));
            NIVolumeID source = (src == null) ? null : getNiVolFromCop(context, src);
            NIVolumeID target = (tgt == null) ? null : getNiVolFromCop(context, tgt);
            if (source == null || target == null)
                return createReturnValue(INVALID_VOLUME, "Could not retrieve internal Volume IDs", null);
            pairs[i] = new NIResourceIDPair(source, target);
        }

        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }
        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }
        NIPPRCService pprc = (NIPPRCService) connector.getNIService((byte) 12);
        if (pprc == null) {
            return createNULLErrorValue(2, "Cannot retrieve PPRCCopyService", connector);
        }

        Vector relations = null;
        try {
            Utils.showNIMethodParams("NIPPRCService", "syncQueryRelationship", pairs);
            NICopyServicesQueryResult result = pprc.syncQueryRelationship(pairs);
            Utils.logNIResultValue("NIPPRCService", "syncQueryRelationship", result);
            relations = result.getRelationshipList();
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception occured in SyncPPRCQueryRelationship call.", connector);
        }

        String[] resultString = new String[relations.size()];
        for (int i = 0; i < resultString.length; i++) {
            NIRelationship rel = (NIRelationship) relations.elementAt(i);
            NIPPRCAttribute atrbts = (NIPPRCAttribute) rel.getAttributes();
            NIVolumeID source = (NIVolumeID) rel.getResourcePair().getSource();
            NIVolumeID target = (NIVolumeID) rel.getResourcePair().getTarget();
            resultString[i] = NCache.getStorageSystemID(source.getLSS().getESS())
                    + ":" + source.getLSS().getLSSNumber() + ":" + source.getLSS().getSSID()
                    + ":" + source.getVolNumber()
                    + ":" + NCache.getStorageSystemID(target.getLSS().getESS())
                    + ":" + target.getLSS().getLSSNumber() + ":" + target.getLSS().getSSID()
                    + ":" + target.getVolNumber()
                    + ":" + atrbts.getRelationshipState() + ":" + atrbts.isSuspended()
                    + ":" + atrbts.isFullDuplex() + ":" + atrbts.getOutofSyncTracks();
        }
        context.out.addElement(new CIMProperty("Result", new CIMValue(resultString, DT_STRING_ARRAY)));
        return createReturnValue((long) 0, connector);
    }

    /**
     * Get the number of out of sync tracks for a PPRC synchronization.
     *
     * @param context service context
     * @param synchronizations list of PPRC synchronizations
     * @return query result
     * @throws CIMException
     */
    public CIMValue QueryPPRCOutOfSync(ProviderContext context,
            Vector synchronizations) throws CIMException {
        String method = "QueryPPRCOutOfSync";
        
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        long[] result_numOutOfSyncTracks = null;
        // Check input parameter
        NIResourceIDPair[] resourcePairs;
        resourcePairs = new NIResourceIDPair[synchronizations.size()];
        // A list with no entries is rejected before any work with CS_INVALID_SYNCHRONIZATIONS.
        if (synchronizations == null || synchronizations.size() == 0) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations must NOT be null.", null);
        } else {// Drop null Synchronization objects from the list
            // The list is walked from the end so that removing an entry does not shift the indexes
            // still to be visited. This drops null entries from the caller's own Vector in place.
            for (int index = synchronizations.size() - 1; index >= 0; index--) {
                if (synchronizations.get(index) == null){
                    TransactionThread.log.debugMessage("Synchronizations object is null", new Integer (index));
                    synchronizations.remove(index);
                }
            }
            // If every entry was null, nothing is left to query and the call is rejected.
            if (synchronizations.isEmpty())
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations contained null values", null);
        }
        
        context.cop.getFullNameSpace();
        // Each entry is an object path string for an IBMTSESS_StorageSynchronized instance. Its
        // SystemElement key gives the source volume and its SyncedElement key gives the target.
        // Key names are matched without regard to case.
        for (int si = 0; si < synchronizations.size(); si++) {
            /**
             * For each StorageSynchronized in the list, decode it to objects:
             * srcVol and tgtVol
             */
            CIMObjectPath srcVol = null, tgtVol = null;

            String synchro = (String)synchronizations.get(si);
            TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
            CIMObjectPath synchronized_payload = createStorageSynchronizedCOP(synchro);
            // The class name is compared exactly, case included, unlike the key names below.
            if (!synchronized_payload.getObjectName().equals("IBMTSESS_StorageSynchronized"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations is not a IBMTSESS_StorageSynchronized", null);
            TransactionThread.log.debugMessage("***** Beginning getting keys!", null);
            java.util.Vector keys = synchronized_payload.getKeys();
            if (keys != null)
                TransactionThread.log.debugMessage("***** There are " + keys.size() + " keys", null);
            for (int j = 0; j < keys.size(); j++) {
                CIMProperty prop = (CIMProperty) keys.get(j);
                TransactionThread.log.debugMessage("***** prop.getName() = " + prop.getName(), null);
                TransactionThread.log.debugMessage("***** prop.getValue() = " + prop.getValue(), null);
                if (prop.getName().equalsIgnoreCase("SystemElement")) {
                    srcVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting srcVol = " + srcVol, null);
                } else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
                    tgtVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting tgtVol = " + tgtVol, null);
                }
            }
            TransactionThread.log.debugMessage("***** Done getting srcVol and tgtVol", null);

            // An entry lacking either key is skipped, and its slot in the pair array is left
            // unset.
            if (srcVol == null || tgtVol == null) {
                TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);
                continue;
            }

            // The call is only rejected here when neither element names IBMTSESS_Volume.
            if (synchronizations.get(si) != null &&
                !srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
                !tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);

            // Unwrap StorageSynchronized and reform it into NIResourceIDPair
            NIVolumeID source = getNiVolFromCop(
                    context, srcVol);
            NIVolumeID target = getNiVolFromCop(
                    context, tgtVol);
            // Either volume failing to map to an internal ID rejects the whole call. No partial
            // query is made.
            if (source == null || target == null)
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Could not retrieve internal Volume IDs", null);

            // The pair keeps the index of its entry in the cleaned list, so results line up with
            // the synchronizations in order.
            resourcePairs[si] = new NIResourceIDPair(source, target);
            TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVol.getObjectName(),
                    null);
            TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVol.getObjectName(),
                    null);
        }

        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        /* Get the PPRC service */
        NIPPRCService pprc = (NIPPRCService) connector
                .getNIService((byte) 12);
        if (pprc == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve PPRCCopyService", connector);
        }

        /* Call ESS PPRC to get the number of out of sync tracks */
        try {
            // One query covers all pairs, and the returned counts are read as one per pair in the
            // same order.
            TransactionThread.log.debugMessage("Calling Internal Services method " + method + "...", null);
            result_numOutOfSyncTracks = null;
            long start = System.currentTimeMillis();
            Utils.showNIMethodParams("NIPPRCService", "queryCopyOutOfSync", resourcePairs);
            NIQueryOutOfSyncResult result = pprc
                    .queryCopyOutOfSync(resourcePairs);
            Utils.logNIResultValue("NIPPRCService", "queryCopyOutOfSync", result);
            // Only a successful result supplies counts. On a null or failed result the array stays
            // null, and the method falls through to the final error return.
            if (result != null && result.isSuccessful()) {
                result_numOutOfSyncTracks = result.getNumOutOfSyncTracks();
                TransactionThread.log.getTime(method + " call duration - ", start,
                        System.currentTimeMillis());
            } else {
                if (result == null) {
                    createNULLErrorValue(3,
                            "Error in executing " + method, null);
                } else {
                    createNIReturnValue(result.getCode(),
                            "Error in executing " + method, null);
                }
            }
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception in executing " + method, connector);
        }
        // The counts are logged in hex, comma-separated and ending with a period. For example,
        // [16, 255] logs "Result is:10,ff.".
        if (result_numOutOfSyncTracks != null) {
            String output = "Result is:";
            for (short i = 0; i < result_numOutOfSyncTracks.length - 1; i++)
                output += Long.toHexString(result_numOutOfSyncTracks[i]) + ",";
            output += Long
                    .toHexString(result_numOutOfSyncTracks[result_numOutOfSyncTracks.length - 1])
                    + '.';
            TransactionThread.log.debugMessage(output, null);
            // The output parameter "Result" carries the raw long array of track counts, with this
            // CIM type.
            CIMDataType cdt = new CIMDataType(CIMDataType.SINT64_ARRAY);
            CIMValue cv1 = new CIMValue(result_numOutOfSyncTracks, cdt);
            CIMProperty cp = new CIMProperty("Result", cv1);
            context.out.addElement(cp);
            TransactionThread.log.debugExit(
                    "Output Parameter Sizes"
                            + ((long[]) cp.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed " + method, null);
            return createReturnValue((long) 0, connector);
        }
        // Reached when the query gave no counts, so the caller gets error 3 instead of an empty
        // result.
        return createNULLErrorValue(3,
                "Failed to execute " + method + ".", connector);
    }

    /**
     * Get the number of out of sync tracks for a flash copy synchronization.
     *
     * @param context service context
     * @param synchronizations list of flash copy synchronizations
     * @return query result
     * @throws CIMException
     */
    public CIMValue QueryFCOutOfSync(ProviderContext context,
            Vector synchronizations) throws CIMException {
        String method = "QueryFCOutOfSync";
        
        // As for the PPRC query, return code 1 means the configuration lacks 2.4 support.
        if (!context.config.checkVersionSupport("2.4")) {
            return createReturnValue((long) 1, "");
        }

        long[] result_numOutOfSyncTracks = null;
        // Check input parameter
        NIResourceIDPair[] resourcePairs;
        resourcePairs = new NIResourceIDPair[synchronizations.size()];
        if (synchronizations == null || synchronizations.size() == 0) {
            return createReturnValue(CS_INVALID_SYNCHRONIZATIONS, "Either Synchronizations must NOT be null", null);
        } else {// Drop null Synchronization objects from the list
            // Removal goes backwards so that the indexes not yet visited stay valid.
            for (int index = synchronizations.size() - 1; index >= 0; index--) {
                if (synchronizations.get(index) == null){
                    TransactionThread.log.debugMessage("Synchronizations object is null", new Integer (index));
                    synchronizations.remove(index);
                }
            }
            if (synchronizations.isEmpty())
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations contained null values", null);
        }

        context.cop.getFullNameSpace();
        // Each StorageSynchronized path is split into the source (SystemElement) and target
        // (SyncedElement) volume paths.
        for (int si = 0; si < synchronizations.size(); si++) {
            /**
             * For each StorageSynchronized in the list, decode it to objects:
             * srcVol and tgtVol
             */
            CIMObjectPath srcVol = null, tgtVol = null;

            String synchro = (String)synchronizations.get(si);
            TransactionThread.log.debugMessage("***** Calling createStorageSynchronizedCOP", null);
            CIMObjectPath synchronized_payload = createStorageSynchronizedCOP(synchro);
            if (!synchronized_payload.getObjectName().equals("IBMTSESS_StorageSynchronized"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Synchronizations is not a IBMTSESS_StorageSynchronized", null);
            TransactionThread.log.debugMessage("***** Beginning getting keys!", null);
            java.util.Vector keys = synchronized_payload.getKeys();
            if (keys != null)
                TransactionThread.log.debugMessage("***** There are " + keys.size() + " keys", null);
            for (int j = 0; j < keys.size(); j++) {
                CIMProperty prop = (CIMProperty) keys.get(j);
                TransactionThread.log.debugMessage("***** prop.getName() = " + prop.getName(), null);
                TransactionThread.log.debugMessage("***** prop.getValue() = " + prop.getValue(), null);
                if (prop.getName().equalsIgnoreCase("SystemElement")) {
                    srcVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting srcVol = " + srcVol, null);
                } else if (prop.getName().equalsIgnoreCase("SyncedElement")) {
                    tgtVol = (CIMObjectPath) prop.getValue().getValue();
                    TransactionThread.log.debugMessage("***** Done setting tgtVol = " + tgtVol, null);
                }
            }
            TransactionThread.log.debugMessage("***** Done getting srcVol and tgtVol", null);

            // Entries without both volume keys are skipped, and their pair slot stays unset.
            if (srcVol == null || tgtVol == null) {
                TransactionThread.log.debugMessage("***** srcVol and/or tgtVol are null!!!", null);
                continue;
            }

            if (synchronizations.get(si) != null &&
                !srcVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume") &&
                !tgtVol.getObjectName().equalsIgnoreCase("IBMTSESS_Volume"))
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "SystemElement or SyncedElement in IBMTSESS_StorageSynchronized is NOT IBMTSESS_Volume", null);

            // Unwrap StorageSynchronized and reform it into NIResourceIDPair
            NIVolumeID source = getNiVolFromCop(
                    context, srcVol, 4);
            NIVolumeID target = getNiVolFromCop(
                    context, tgtVol, 4);
            // A volume that cannot be mapped to an internal ID rejects the whole call.
            if (source == null || target == null)
                return createReturnValue(CS_INVALID_SYNCHRONIZATIONS,
                        "Could not retrieve internal Volume IDs", null);

            resourcePairs[si] = new NIResourceIDPair(source, target);
            TransactionThread.log.debugMessage("***** srcVol.getObjectName() = " + srcVol.getObjectName(),
                    null);
            TransactionThread.log.debugMessage("***** tgtVol.getObjectName() = " + tgtVol.getObjectName(),
                    null);
        }

        NIConnection connector = NIConnectionManager.getInstance()
                .getConnection(context.config.apiIpAddress);
        if (connector == null) {
            return createNULLErrorValue(1, null, connector);
        }

        if (!connector.checkNiConnection()) {
            return createConnectionFailValue(null, connector);
        }

        /* Get the FlashCopy service */
        NIFlashCopyService flashCopy = (NIFlashCopyService) connector
                .getNIService((byte) 6);
        if (flashCopy == null) {
            return createNULLErrorValue(2,
                    "Cannot retrieve FlashCopyService", connector);
        }

        /* Call ESS Flashcopy to get the number of out of sync tracks */
        try {
            TransactionThread.log.debugMessage("Calling Internal Services method " + method + "...", null);
            result_numOutOfSyncTracks = null;
            long start = System.currentTimeMillis();
            Utils.showNIMethodParams("NIFlashCopyService", "queryOutOfSync", resourcePairs);
            NIQueryOutOfSyncResult result = flashCopy
                    .queryOutOfSync(resourcePairs);
            Utils.logNIResultValue("NIFlashCopyService", "queryOutOfSync", result);
            // Counts are taken only from a successful result. Otherwise the array stays null and
            // the final error return is used.
            if (result != null && result.isSuccessful()) {
                result_numOutOfSyncTracks = result.getNumOutOfSyncTracks();
                TransactionThread.log.getTime("QueryOfSync call duration - ", start,
                        System.currentTimeMillis());
            } else {
                if (result == null) {
                    createNULLErrorValue(3,
                            "Error in executing " + method, null);
                } else {
                    createNIReturnValue(result.getCode(),
                            "Error in executing " + method, null);
                }
            }
        } catch (Exception e) {
            return createInternalExceptionValue(e,
                    "Exception in executing " + method, connector);
        }
        // The log line lists the counts in hex, e.g. [16, 255] gives "Result is:10,ff.". "Result"
        // then carries the raw long array.
        if (result_numOutOfSyncTracks != null) {
            String output = "Result is:";
            for (short i = 0; i < result_numOutOfSyncTracks.length - 1; i++)
                output += Long.toHexString(result_numOutOfSyncTracks[i]) + ",";
            output += Long
                    .toHexString(result_numOutOfSyncTracks[result_numOutOfSyncTracks.length - 1])
                    + '.';
            TransactionThread.log.debugMessage(output, null);
            CIMDataType cdt = new CIMDataType(CIMDataType.SINT64_ARRAY);
            CIMValue cv1 = new CIMValue(result_numOutOfSyncTracks, cdt);
            CIMProperty cp = new CIMProperty("Result", cv1);
            context.out.addElement(cp);
            TransactionThread.log.debugExit(
                    "Output Parameter Sizes"
                            + ((long[]) cp.getValue().getValue()).length, null);
            TransactionThread.log.debugExit("Successfully executed " + method, null);
            return createReturnValue((long) 0, connector);
        }
        // Returned when no counts were obtained from the FlashCopy query.
        return createNULLErrorValue(3,
                "Failed to execute " + method + ".", connector);
    }

    


    /**
     * Builds a yyyyMMddHHmmss string from the local time fields, padding each field to two digits.
     * getMonth is zero based, hence the +1. For example, 5 March 2004 09:07:03 gives
     * "20040305090703".
     */
    private String formatDate(Date dt) {
        String time = "" + (dt.getYear() + 1900);

        time = time + (dt.getMonth() < 9 ? "0" + (dt.getMonth() + 1) : ""
                + (dt.getMonth() + 1));

        time = time + (dt.getDate() < 10 ? "0" + dt.getDate() : ""
                + dt.getDate());

        time = time + (dt.getHours() < 10 ? "0" + dt.getHours() : ""
                + dt.getHours());

        time = time + (dt.getMinutes() < 10 ? "0" + dt.getMinutes() : ""
                + dt.getMinutes());

        time = time + (dt.getSeconds() < 10 ? "0" + dt.getSeconds() : ""
                + dt.getSeconds());

        return time;
    }

    // get the ni volume id from the cop

    private NIVolumeID getNiVolFromCop(ProviderContext info, CIMObjectPath cop)
            throws CIMException {
        GenericProvider thisProvider = info.source;
        String devId = null;
        String sysName = null;
        int ssid = -1;
        int lss;
        int volNum;
        // The scan stops early once both keys are found, but only after reading one extra key.
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("DeviceID")) {
                devId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("SystemName")) {
                sysName = (String) (prop.getValue().getValue());
            } else if (devId != null && sysName != null)
                break;
        }
        if (devId == null || sysName == null) {
            return null;
        }

        else { // lookup vs to get ssid value
            // DeviceID is read as hex. The first two digits are the LSS and the rest is the volume
            // number. For example, "1a05" gives lss 0x1a = 26 and volNum 0x05 = 5. A DeviceID
            // shorter than two characters or not in hex throws here.
            volNum = Integer.parseInt(devId.substring(2), 16);
            lss = Integer.parseInt(devId.substring(0, 2), 16);

            // find devid from id2DevConf
            DeviceConfiguration dc = (DeviceConfiguration) EssProvider.id2DevConf
                    .get(sysName);
            String ss = null;
            if (dc.isESSNNN()) {
                ss = (String) NCache.lookupCacheProperty(
                        "IBMTSESS_Volume", dc.id, devId, "ss");
            } else {
                Vector cmdResultVec = EssCLICmdHandler.lookupCache(
                        dc.ipAddress, "volume-fmtvol,cap,units,voltype,lss,"
                                + "vs,label,volser");
                // lookup ssid from vss for original volume
                Vector headerVec = new Vector();
                StringTokenizer result;
                String y = null;
                String vs = null;
                if (cmdResultVec != null) {
                    headerVec = thisProvider.createHeader((String) cmdResultVec
                            .get(thisProvider.getDictionary()
                                    .getHeaderLineNumber()));
                    for (int i = thisProvider.getDictionary()
                            .getRecordStartLineNumber(); i < cmdResultVec
                            .size(); i++) {
                        result = new StringTokenizer((String) cmdResultVec
                                .get(i));
                        // The first token of each record is the volume id. The remaining tokens
                        // are read in step with the header columns, starting at column 1, until
                        // the VS column is reached.
                        if ((result.nextToken()).equalsIgnoreCase(devId)) {
                            for (int j = 1; j < headerVec.size(); j++) {
                                y = (String) headerVec.get(j);
                                String x = result.nextToken();
                                if (y.equalsIgnoreCase("VS")) {
                                    vs = x;
                                    break;
                                }
                            }
                        }
                    }
                }
                // now get the ssid
                if (vs != null) {
                    // vsSSIDs is keyed by the system name and the VS value joined with a dash.
                    ss = (String) EssProvider.vsSSIDs.get(sysName + "-" + vs);
                }
                // This falls back to the volume instance's own ss property when there is no VS
                // column value or no entry in vsSSIDs for this system and VS pair.
                if (vs == null || ss == null) {// get ss propery from original
                    // vol
                    CIMProperty ssProp = thisProvider.getInstance(info.transactionID,
                            cop, new CIMClass("IBMTSESS_Volume"), false).getProperty("ss");
                    if (ssProp != null) {
                        CIMValue ss0 = ssProp.getValue();
                        if (ss0 != null)
                            ss = (String) ss0.getValue();
                    }
                }
            }
            // An ssid of -1 means no subsystem id is known. It is used when the ss value is
            // missing or "***", and the volume is on an ESS NNN system or its LSS is below 16.
            if (ss == null || ss.equals("") || ss.equals("***")) {
                // technically on an ufb you don't have an ssid
                if (lss >= 16 && !dc.isESSNNN()) {

                    // The two hex digits of the LSS are appended in their decimal form and the
                    // result is read back as hex. For example, lss 16 gives "ff16", which is
                    // 0xff16 = 65302. Only LSS values of 16 or more reach this line.
                    ss = "ff" + lss;
                    ssid = Integer.parseInt(ss, 16);

                } else {

                    ssid = -1;
                }
            } else {

                // On ESS NNN systems whose name starts with "1750.", the cached ss value is
                // ignored and the ssid is forced to -1.
                if (dc.isESSNNN && sysName.startsWith("1750.")) {
                    ssid = -1;
                } else {
                    ssid = Integer.parseInt(ss, 16);
                }
            }
            NIESSID niEssId = null;
            NILSSID niLssId = null;
            // The provider's own NIESSID is used when the path names this system. Any other system
            // is resolved through id2DevConf.
            if (info.config.id.equalsIgnoreCase(sysName)) {
                niEssId = (NIESSID) info.config.apiRelatedObj;
            }
            // get the corresponding device configuration from devConf hashmap
            else {
                DeviceConfiguration targetDevConf = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                niEssId = (NIESSID) targetDevConf.apiRelatedObj;
            }
            // A device configuration without an API object yields no volume id rather than a
            // partial one.
            if (niEssId == null)
                return null;
            niLssId = new NILSSID(niEssId, lss, ssid);
            return new NIVolumeID(niLssId, volNum);
        }
    }

    /**
     * Works like the private overload, but the ssid is looked up only when capmemmode is 2 or 3.
     * In every other mode the LSS is built with ssid 0.
     */
    public static NIVolumeID getNiVolFromCop(ProviderContext info,
            CIMObjectPath cop, int capmemmode) throws CIMException {
        GenericProvider thisProvider = info.source;
        String devId = null;
        String sysName = null;
        int ssid = 0;
        int lss;
        int volNum;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("DeviceID")) {
                devId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("SystemName")) {
                sysName = (String) (prop.getValue().getValue());
            } else if (devId != null && sysName != null)
                break;
        }
        if (devId == null || sysName == null) {
            return null;
        }

        else { // lookup vs to get ssid value
            volNum = Integer.parseInt(devId.substring(2), 16);
            lss = Integer.parseInt(devId.substring(0, 2), 16);

            // If capmem mode is 2 or 3, you need the ssid.
            if (capmemmode == 2 || capmemmode == 3) {
                // find devid from id2DevConf
                DeviceConfiguration dc = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                String ss = null;
                if (dc.isESSNNN()) {
                    ss = (String) NCache.lookupCacheProperty(
                            "IBMTSESS_Volume", dc.id, devId, "ss");
                } else {
                    Vector cmdResultVec = EssCLICmdHandler.lookupCache(
                            dc.ipAddress, "volume-fmtvol,cap,units,voltype,"
                                    + "lss,vs,label,volser");
                    // lookup ssid from vss for original volume
                    Vector headerVec = new Vector();
                    StringTokenizer result;
                    String y = null;
                    String vs = null;
                    if (cmdResultVec != null) {
                        headerVec = thisProvider.createHeader((String) cmdResultVec
                                .get(thisProvider.getDictionary()
                                        .getHeaderLineNumber()));

                        for (int i = thisProvider.getDictionary()
                                .getRecordStartLineNumber(); i < cmdResultVec
                                .size(); i++) {
                            result = new StringTokenizer((String) cmdResultVec
                                    .get(i));
                            if ((result.nextToken()).equalsIgnoreCase(devId)) {
                                for (int j = 1; j < headerVec.size(); j++) {
                                    y = (String) headerVec.get(j);
                                    String x = result.nextToken();
                                    if (y.equalsIgnoreCase("VS")) {
                                        vs = x;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // now get the ssid
                    if (vs != null) {
                        ss = (String) EssProvider.vsSSIDs.get(sysName + "-"
                                + vs);
                    }
                    if (vs == null || ss == null) {/*
                                                     * get ss propery from
                                                     * original vol
                                                     */
                        CIMProperty ssProp = thisProvider.getInstance(info.transactionID,
                                cop, new CIMClass("IBMTSESS_Volume"), false).getProperty("ss");
                        if (ssProp != null) {
                            CIMValue ss0 = ssProp.getValue();
                            if (ss0 != null)
                                ss = (String) ss0.getValue();
                        }
                    }
                }
                if (ss == null || ss.equals("") || ss.equals("***")) {
                    // technically on an ufb you don't have an ssid
                    if (lss >= 16 && !dc.isESSNNN) {

                        ss = "ff" + lss;
                        ssid = Integer.parseInt(ss, 16);

                    } else {

                        ssid = -1;
                    }
                } else {

                    if (dc.isESSNNN && sysName.startsWith("1750.")) {
                        ssid = -1;
                    } else {
                        ssid = Integer.parseInt(ss, 16);
                    }
                }

            }
            NIESSID niEssId = null;
            if (info.config.id.equalsIgnoreCase(sysName)) {
                niEssId = (NIESSID) info.config.apiRelatedObj;
            }
            // get the corresponding device configuration from devConf
            // hashmap
            else {
                DeviceConfiguration targetDevConf = (DeviceConfiguration) EssProvider.id2DevConf
                        .get(sysName);
                niEssId = (NIESSID) targetDevConf.apiRelatedObj;
            }
            if (niEssId == null)
                return null;
            NILSSID niLssId = new NILSSID(niEssId, lss, ssid);
            return new NIVolumeID(niLssId, volNum);
        }
    }

    /**
     * Builds a volume id for a system that is not in id2DevConf, using only the key values and the
     * ssid supplied by the caller. Returns null unless VolID, EssID and LssID are all present.
     */
    private NIVolumeID getNiVolFromRemoteCop(ProviderContext info,
            CIMObjectPath cop, int ssid) throws CIMException {
        GenericProvider thisProvider = info.source;
        String essId = null;
        int lss = -1;
        int volNum = -1;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty prop = (CIMProperty) keys.get(i);
            if (prop.getName().equals("VolID")) {
                // The first two characters of VolID are skipped and the rest is read as the hex
                // volume number.
                volNum = Integer.parseInt(((String) (prop.getValue().getValue()))
                        .substring(2), 16);
            } else if (prop.getName().equals("EssID")) {
                essId = (String) (prop.getValue().getValue());
            } else if (prop.getName().equals("LssID")) {
                lss = Integer.parseInt((String) (prop.getValue().getValue()), 16);
            } else if (lss != 0 && essId != null && lss != 0)
                break;
        }
        // All three keys are needed. volNum and lss start at -1 as "not found" markers.
        if (volNum == -1 || essId == null || lss == -1) {
            return null;
        }

        else {
            NIVolumeID niVol = null;
            String essModel = null;
            String essNum = null;
            // EssID must contain a dot. The part before it becomes the sequence and the part after
            // it becomes the number. Without a dot, indexOf returns -1 and substring throws.
            String essSeq = (essId.substring(0, essId.indexOf(".")));
            long essSeqLong = 0;

            essNum = (essId.substring(essId.indexOf(".") + 1));
            // The model stays null and the sequence value stays 0, because only the sequence and
            // number strings are known here.
            NIESSID niEssId = new NIESSID(essSeq, essModel, essNum, essSeqLong);
            NILSSID niLssId = new NILSSID(niEssId, lss, ssid);
            niVol = new NIVolumeID(niLssId, volNum);
            return niVol;

        }
    }

    // PPRC Extensions
    private int getPPRCPath(NIPPRCService niServiceObj, NILSSID niSourceID,
            NILSSID niTargetID) throws Exception {
        long start = System.currentTimeMillis();
        Vector logicalPPRCPaths = queryPPRCPath(niServiceObj, niSourceID,
                niTargetID);
        TransactionThread.log.getTime("getPPRCPath: call queryPPRCPath",
                start, System.currentTimeMillis());
        if (logicalPPRCPaths == null) {
            NIPPRCCandidateConnection[] candidateConnections = null;
            // Check for FCP candidates:
            start = System.currentTimeMillis();
            // FCP candidates are tried first. ESCON is queried only when FCP returns nothing, and
            // eConnections records that ESCON was used.
            candidateConnections = queryFCPAvailableForPPRC(niServiceObj,
                    niSourceID, niTargetID, false);
            TransactionThread.log.getTime(
                    "getPPRCPath: call queryFCPAvailableForPPRC", start,
                    System.currentTimeMillis());
            boolean eConnections = false;
            if (candidateConnections == null) {
                // Check for ESCON candidates:
                start = System.currentTimeMillis();
                candidateConnections = queryESCONAvailableForPPRC(
                        niServiceObj, niSourceID, niTargetID);
                TransactionThread.log
                        .getTime(
                                "getPPRCPath: call queryESCONAvailableForPPRC",
                                start, System.currentTimeMillis());
                if (candidateConnections == null) {
                    return -1; // No candidates available.
                } else {
                    eConnections = true;
                    TransactionThread.log
                            .debugMessage("ESCON Candidate Connections found",
                                    new Integer(candidateConnections.length));
                }
            } else {
                TransactionThread.log
                        .debugMessage("FCP Candidate Connections found",
                                new Integer(candidateConnections.length));
            }
            // The option asks the service not to create the path again if it already exists.
            NIPPRCEstablishPath epOpts[] = { NIPPRCEstablishPathDoNotCreateIfPathExists.Option };
            NICopyResult niCopyResult;
            Utils.showNIMethodParams("NIPPRCService", "establishPath",
                    new Object[] { niSourceID, niTargetID, epOpts,
                            candidateConnections });
            niCopyResult = niServiceObj.establishPath(niSourceID, niTargetID,
                    epOpts, candidateConnections);
            Utils.logNIResultValue("NIPPRCService", "establishPath",
                    niCopyResult);
            if (niCopyResult.isSuccessful()) {
                return 0;
            } else if (eConnections
                    && niCopyResult.getCode() == 82L) {
                TransactionThread.log.debugMessage(
                        "PPRC Establish Path Failed, trying again...",
                        new Long(niCopyResult.getCode()));
                // Try establish path again:
                Utils.showNIMethodParams("NIPPRCService", "establishPath",
                        new Object[] { niSourceID, niTargetID, epOpts,
                                candidateConnections });
                NICopyResult niCopyResult2 = niServiceObj.establishPath(
                        niSourceID, niTargetID, epOpts, candidateConnections);
                Utils.logNIResultValue("NIPPRCService",
                        "establishPath", niCopyResult2);
                if (niCopyResult2.isSuccessful()) {
                    return 0;
                } else {
                    // A failed establish can still leave a usable path, so the path is queried
                    // again before reporting -2.
                    logicalPPRCPaths = queryPPRCPath(niServiceObj,
                            niSourceID, niTargetID);
                    if (logicalPPRCPaths != null) {
                        return 0;
                    }
                    TransactionThread.log.debugMessage(
                            "PPRC Establish Path Failed (NI error 0x"
                                    + Long.toHexString(niCopyResult2.getCode())
                                    + ")", new Long(niCopyResult2.getCode()));
                    return -2;
                }
            } else {
                logicalPPRCPaths = queryPPRCPath(niServiceObj,
                        niSourceID, niTargetID);
                if (logicalPPRCPaths != null) {
                    return 0;
                }
                TransactionThread.log.debugMessage("PPRC Establish Path Failed (NI error 0x"
                        + Long.toHexString(niCopyResult.getCode()) + ")",
                        new Long(niCopyResult.getCode()));
                return -2;
            }
        }
        // This is reached only when the first query already found a matching path.
        return 0; // PPRC Path Exists.
    }

    /**
     * Returns only the paths from the source LSS whose target LSS number and SSID both match the
     * target, and whose state is 1 or 12. Returns null, never an empty Vector, when nothing
     * matches or the query fails.
     */
    private Vector queryPPRCPath(NIPPRCService niServiceObj,
            NILSSID niSourceID, NILSSID niTargetID) throws Exception {
        long start = System.currentTimeMillis();
        NILogicalPathQueryResult niLogicalPathQueryResult;
        int i;
        Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath",
                new NILSSID[] { niSourceID });
        niLogicalPathQueryResult = niServiceObj
                .queryPPRCPath(new NILSSID[] { niSourceID });
        TransactionThread.log.getTime(
                "NILogicalPPRCPath: call queryPPRCPath", start,
                System.currentTimeMillis());

        Vector filteredPaths = new Vector();

        if (niLogicalPathQueryResult != null
                && niLogicalPathQueryResult.isSuccessful()) {
            TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size="
                    + niLogicalPathQueryResult.getLogicalPPRCPaths().size());
            // An empty result is reported as null, the same as a failed query, so callers only
            // need to test for null.
            if (niLogicalPathQueryResult.getLogicalPPRCPaths().size() == 0)
                return null;
            Vector logicalPPRCPaths = niLogicalPathQueryResult
                    .getLogicalPPRCPaths();

            for (i = 0; i < logicalPPRCPaths.size(); i++) {
                NILogicalPPRCPath logicalPath = (NILogicalPPRCPath) logicalPPRCPaths
                        .elementAt(i);
                if (logicalPath != null
                        && logicalPath.getTargetLSSNumber() == niTargetID
                                .getLSSNumber()
                        && logicalPath.getTargetSSID() == niTargetID
                                .getSSID()) {
                    int pathState = logicalPath.getState();
                    if (pathState == 1 || pathState == 12) {
                        filteredPaths.add(logicalPath);
                    }
                }
            }
            // Callers treat a non-null result as "path exists", so an empty list must become null.
            if (filteredPaths.size() == 0)
                filteredPaths = null;
            return filteredPaths;
        }
        // Only failed or null query results reach this logging.
        Utils.logNIResultValue("NIPPRCService", "queryPPRCPath",
                niLogicalPathQueryResult);
        return null;
    }

    /**
     * Returns null when the query fails or yields no candidates. With getMultiplePaths false, a
     * candidate is dropped if its source port ID matches the attached port ID of a candidate
     * already kept.
     */
    private NIPPRCCandidateConnection[] queryFCPAvailableForPPRC(
            NIPPRCService niServiceObj, NILSSID niSourceID,
            NILSSID niTargetID, boolean getMultiplePaths) throws Exception {
        long start = System.currentTimeMillis();
        NICandidateConnectionResult niCandidateConnectionResult;
        NIPPRCCandidateConnection[] filteredConnections = null;
        Utils.showNIMethodParams("NIPPRCService",
                "queryFCPAvailableForPPRC", new Object[] { niSourceID,
                        niTargetID });
        niCandidateConnectionResult = niServiceObj.queryFCPAvailableForPPRC(
                niSourceID, niTargetID);
        TransactionThread.log.getTime(
                "queryFCPAvailableForPPRC: call queryFCPAvailableForPPRC",
                start, System.currentTimeMillis());
        if (niCandidateConnectionResult != null
                && niCandidateConnectionResult.isSuccessful()) {
            TransactionThread.log
                    .debugInternalCall("FCPCandidates.size="
                            + niCandidateConnectionResult.getFCPCandidates().length);

            if (niCandidateConnectionResult.getFCPCandidates().length == 0)
                return null;
            NIFCPCandidateConnection[] candidateConnections = niCandidateConnectionResult
                    .getFCPCandidates();
            if (!getMultiplePaths) {
                // keep only one candidate per port
                Vector filteredCandidates = new Vector();
                for (int i = 0; i < candidateConnections.length; i++) {
                    int portID = candidateConnections[i].getSourcePort()
                            .getPortID();
                    boolean add = true;
                    for (int j = 0; j < filteredCandidates.size(); j++) {
                        if (portID == ((NIFCPCandidateConnection) filteredCandidates
                                .get(j)).getAttachedPort().getPortID()) {
                            add = false;
                            break;
                        }
                    }
                    if (add)
                        filteredCandidates.add(candidateConnections[i]);
                }
                filteredConnections = new NIPPRCCandidateConnection[filteredCandidates
                        .size()];
                for (int i = 0; i < filteredCandidates.size(); i++)
                    filteredConnections[i] = (NIPPRCCandidateConnection) filteredCandidates
                            .get(i);
            } else {
                filteredConnections = new NIPPRCCandidateConnection[candidateConnections.length];
                for (int i = 0; i < candidateConnections.length; i++)
                    filteredConnections[i] = candidateConnections[i];
            }
            // Filtering cannot empty a non-empty list, but this guard keeps the "null, never
            // empty" rule for callers.
            if (filteredConnections.length == 0)
                return null;
            return filteredConnections;
        } else {
            Utils.logNIResultValue("NIPPRCService",
                    "queryFCPAvailableForPPRC", niCandidateConnectionResult);
        }
        return null;
    }



    private NIPPRCCandidateConnection[] queryESCONAvailableForPPRC(
            NIPPRCService nipprcService, NILSSID sourceLSSID, NILSSID targetLSSID)
            throws Exception {
        long starttime = System.currentTimeMillis();
        NICandidateConnectionResult nicCandidateConnectionQueryResult = null;

        NIESCONCandidateConnection niesconCandidateConnections[] = null;

        // Break the candidate connections into two groups, those with bridge
        // ports on switches and those with direct connected
        Vector vNiesconDirectCandidateConnections = new Vector();
        Vector vNiesconSwitchCandidateConnections = new Vector();
        try {
            Utils.showNIMethodParams("NIPPRCService", "queryESCONAvailableForPPRC",
                    new Object[] {sourceLSSID, targetLSSID});
            nicCandidateConnectionQueryResult = nipprcService
                .queryESCONAvailableForPPRC(sourceLSSID, targetLSSID);
            TransactionThread.log.getTime("queryESCONAvailableForPPRC: call queryESCONAvailableForPPRC",
                    starttime, System.currentTimeMillis());
        } catch (NIUnsupportedException nionex) {
            TransactionThread.log.exception(nionex);
            return null;
        }

        if (nicCandidateConnectionQueryResult != null
                && nicCandidateConnectionQueryResult.isSuccessful()) { // START SUCCESSFUL BREAK
            TransactionThread.log.debugInternalCall("ESCONCandidates.size="
                    + nicCandidateConnectionQueryResult.getESCONCandidates().length);
            // An empty candidate array from a successful query returns null at once, so callers
            // see the same result as for an unsupported or failed query.
            if (nicCandidateConnectionQueryResult.getESCONCandidates().length == 0) {
                return (null);
            } else {
                niesconCandidateConnections = nicCandidateConnectionQueryResult
                    .getESCONCandidates();

                for (int i = 0; i < niesconCandidateConnections.length; i++) {
                    // Candidates that are neither direct nor switch connections fall into neither
                    // vector and are left out of the merged result.
                    if (niesconCandidateConnections[i] instanceof NIESCONDirectCandidateConnection) {
                        vNiesconDirectCandidateConnections
                            .add((NIESCONDirectCandidateConnection) niesconCandidateConnections[i]);
                    } else if (niesconCandidateConnections[i] instanceof NIESCONSwitchCandidateConnection) {
                        vNiesconSwitchCandidateConnections
                            .add((NIESCONSwitchCandidateConnection) niesconCandidateConnections[i]);
                    }
                }
                // BEGIN ALL PATHS CODE
                NIHostPortID[] niHostPortIDs = new NIHostPortID[vNiesconDirectCandidateConnections
                    .size()];
                int domIndex = 0;
                for (int i = 0; i < vNiesconDirectCandidateConnections.size(); ++i) {
                    NIESCONPortID niesconPortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                        .get(i)).getAttachedPort();
                    if (niesconPortID != null) {
                        // domIndex only advances for non-null attached ports, so any direct
                        // candidate without one leaves a trailing null slot in niHostPortIDs; the
                        // array is sized to all direct candidates, not to the ports actually
                        // found.
                        niHostPortIDs[domIndex++] = niesconPortID;
                    }
                }
                Utils.showNIMethodParams("NIPPRCService", "queryPPRCPath", niHostPortIDs);
                NILogicalPathQueryResult niLogicalPathQueryResult = nipprcService
                    .queryPPRCPath(niHostPortIDs);
                if ((niLogicalPathQueryResult != null)
                        && niLogicalPathQueryResult.isSuccessful()) {
                    TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size="
                            + niLogicalPathQueryResult.getLogicalPPRCPaths().size());
                    // If no paths found, OK
                    if (niLogicalPathQueryResult.getLogicalPPRCPaths().size() > 0) {
                        // Verify that vDirectESCONCandidates does not contain any
                        // port pairs that exist in LogicalPPRCPaths
                        Vector vQueryPPRCPaths = niLogicalPathQueryResult
                            .getLogicalPPRCPaths();
                        Vector vDirectESCONCandidatesNoPaths = new Vector();
                        // Iterate thru Vector of direct candidates, comparing
                        // to logical pprc paths
                        boolean foundPortPair = false;
                        // The logical path list is searched linearly for each direct candidate, so
                        // this costs direct candidates times existing paths comparisons.
                        for (int iDirect = 0; iDirect < vNiesconDirectCandidateConnections
                            .size(); iDirect++) {
                            try {
                                int sourcePortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                    .get(iDirect)).getAttachedPort().getPortID();
                                NIESSID sourceESSID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                    .get(iDirect)).getAttachedPort().getESS();
                                foundPortPair = false;
                                for (int iPPRC = 0; iPPRC < vQueryPPRCPaths.size(); iPPRC++) {
                                    try {
                                        NIHostPortID lppcSourceHostPortID = ((NILogicalPPRCPath) vQueryPPRCPaths
                                            .elementAt(iPPRC)).getPort();
                                        int lppcPathSourcePortID = lppcSourceHostPortID
                                            .getPortID();
                                        NIESSID lppcPathSourceESSID = lppcSourceHostPortID
                                            .getESS();
                                        // A direct candidate counts as already pathed only when
                                        // both the port ID and the ESS match; a matching port
                                        // number on a different ESS is not a match.
                                        if (lppcPathSourcePortID == sourcePortID
                                                && lppcPathSourceESSID
                                                    .compareTo(sourceESSID) == 0) {
                                            foundPortPair = true;
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        TransactionThread.log.exception(ex);
                                    }
                                }
                                if (!foundPortPair) {
                                    // Add this one to vDirectESCONCandidatesNoPaths
                                    vDirectESCONCandidatesNoPaths
                                        .add((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                            .get(iDirect));
                                }
                            } catch (Exception e) {
                                TransactionThread.log.exception(e);
                            }
                        }
                        if (!vDirectESCONCandidatesNoPaths.isEmpty()) {
                            // The direct list is only replaced when at least one candidate has no
                            // existing path; if every direct candidate already has a logical path,
                            // the unfiltered list is kept rather than emptied.
                            vNiesconDirectCandidateConnections.clear();
                            vNiesconDirectCandidateConnections
                                .addAll(vDirectESCONCandidatesNoPaths);
                        }
                    } // If no paths found, OK

                } else {
                    Utils.logNIResultValue("NIPPRCService", "queryPPRCPath",
                            niLogicalPathQueryResult);
                } // END ALL PATHS CODE
            }
            // Ensure no duplicate sources remain
            Vector vDirectESCONCandidates = new Vector();
            {
                // Current sourcePort.getPortID() value
                int sourcePortID = -1;
                int iDirect;
                for (iDirect = 0; iDirect < vNiesconDirectCandidateConnections.size(); iDirect++) {
                    sourcePortID = ((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                        .get(iDirect)).getSourcePort().getPortID();
                    // Save direct candidate if portid not present in vDirectESCONCandidates
                    boolean foundOneToCopy = true;
                    for (int iSource = 0; iSource < vDirectESCONCandidates.size(); iSource++) {
                        // This compares a candidate's source port ID against the attached port ID
                        // of candidates already kept, not against their source port IDs, so two
                        // entries sharing a source port can both survive this pass.
                        if (sourcePortID == ((NIESCONDirectCandidateConnection) vDirectESCONCandidates
                            .get(iSource)).getAttachedPort().getPortID()) {
                            foundOneToCopy = false;
                            break;
                        }
                    }
                    if (foundOneToCopy) {
                        vDirectESCONCandidates
                            .add((NIESCONDirectCandidateConnection) vNiesconDirectCandidateConnections
                                .get(iDirect));
                    }
                }
            }
            ////////////////////////////////////////////////////////////
            // merge the two sets of candidate connections into one
            ////////////////////////////////////////////////////////////
            NIPPRCCandidateConnection nipccArray[] = new NIPPRCCandidateConnection[vDirectESCONCandidates.size()
                    + vNiesconSwitchCandidateConnections.size()];
            for (int i = 0; i < vDirectESCONCandidates.size(); i++) {
                nipccArray[i] = (NIPPRCCandidateConnection) vDirectESCONCandidates
                    .get(i);
            }
            for (int i = 0; i < vNiesconSwitchCandidateConnections.size(); i++) {
                nipccArray[vDirectESCONCandidates.size() + i] = (NIPPRCCandidateConnection) vNiesconSwitchCandidateConnections
                    .get(i);
            }
            // Return a null array if the array length is zero elements in length
            if (nipccArray.length == 0) {
                return null;
            }
            // This loop only writes debug output and leaves nipccArray unchanged.
            for (int i = 0; i < nipccArray.length; i++) {
                int sourcePortID = nipccArray[i].getSourcePort().getPortID();
                String sourceESSSequence = nipccArray[i].getSourcePort().getESS()
                    .getSequence();
                // For candidates of neither known subclass the log line keeps port 0 and a null
                // network string.
                int targetPortID = 0;
                String targetNetworkString = null;
                if (nipccArray[i] instanceof NIESCONDirectCandidateConnection) {
                    targetPortID = ((NIESCONDirectCandidateConnection) nipccArray[i])
                        .getAttachedPort().getPortID();
                    targetNetworkString = "ESS "
                            + ((NIESCONDirectCandidateConnection) nipccArray[i])
                                .getAttachedPort().getESS().getSequence();
                } else if (nipccArray[i] instanceof NIESCONSwitchCandidateConnection) {
                    // The switch port byte is widened with sign extension, so a byte above 127 is
                    // logged as a negative port number.
                    targetPortID = new Byte(
                            ((NIESCONSwitchCandidateConnection) nipccArray[i])
                                .getSwitchPort().getPort()).intValue();
                    targetNetworkString = "Switch "
                            + ((NIESCONSwitchCandidateConnection) nipccArray[i])
                                .getSwitchPort().getSwitch().getSequence();
                }
                TransactionThread.log.debug("PPRC ESCON candidate ESS " + sourceESSSequence + " port "
                        + sourcePortID + " --> " + targetNetworkString + " port "
                        + targetPortID);
            }

            return (nipccArray);
        } // END SUCCESSFUL BREAK

        else {
            Utils.logNIResultValue("NIPPRCService", "queryESCONAvailableForPPRC",
                    nicCandidateConnectionQueryResult);
            return null;
        }
    }

    private boolean checkNiConnection(GenericProvider provider, String nodeName,
            NIServices niServices) {
        // An existing live connection is reused with no reconnect and no event handler restart.
        if (niServices.checkConnection()) {
            return true;
        } else {
            // Set up retry parameters
            int maxRetry = 0;
            try {
                while (true) {
                    // A zero return from connect() means success; on it, event handling for this
                    // node is turned on before returning true.
                    if (niServices.connect() == 0) {
                        TransactionThread.log.debugMessage("Connection established to Internal Server",
                                nodeName);
                        ((EssProvider) provider).getEventHandler(nodeName)
                            .handleEvents(true);
                        return true;
                    }
                    maxRetry++;
                    // connect() is tried once and then retried until maxRetry passes
                    // GlobalParms.maxRetry, so with maxRetry set to 2 there are three attempts and
                    // two sleeps in total.
                    if (maxRetry > GlobalParms.maxRetry) {
                        break; // Return false
                    }
                    // The sleep runs only between failed attempts, never after the last one.
                    Thread.sleep(GlobalParms.retryInterval);
                }
            } catch (NIUnavailableServerException ex) {
                TransactionThread.log.debug("Error connecting to internal server at " + nodeName, ex);
                EssCLICmdHandler.sendProcessIndication(provider,
                        "Error connecting to internal server at " + nodeName);
            } catch (NIServerException ex) {
                TransactionThread.log.debug("Internal server exception at " + nodeName, ex);
                EssCLICmdHandler.sendProcessIndication(provider,
                        "Internal server exception at " + nodeName);
            } catch (Exception ex) {
                TransactionThread.log.exception(ex);
            }
            // Reached after retries run out or after any exception, so false covers both outcomes.
            return false;
        }
    }

    public CIMValue ModifySynchronization(ProviderContext ctx, UnsignedInt16 Operation,
            CIMObjectPath Synchronization, Vector Options,
            CIMObjectPath RemoteSynchronization, Boolean DetachPath,
            UnsignedInt16 CopyType) {
        long starttime = System.currentTimeMillis();
        TransactionThread.log.getTime("ModifySynchronization: begin", starttime,
                System.currentTimeMillis());

        TransactionThread.log.debugEntry("Input Parameter Operation Synchronization Options ",
                Operation, Synchronization, Options);
        TransactionThread.log.debugEntry("Input Parameter RemoteSynchronization DetachPath CopyType ",
                RemoteSynchronization, DetachPath, CopyType);

        // Add the one OBJECTPATH INSTANCEOF CIM_StorageSynchronized to a Vector
        // called SynchronizationObjectPaths
        Vector synchronizationObjectPaths = new Vector();
        Vector remoteSynchronizationObjectPaths = new Vector();
        // With a null Synchronization the vector stays empty and the call is still passed on to
        // ModifySynchronizations.
        if (Synchronization != null) {
            synchronizationObjectPaths.addElement(Synchronization.toString());
        }

        // Return NOT_SUPPORTED if a RemoteSynchronization is given
        if (RemoteSynchronization != null) {
            return createReturnValue(1L,
                    "ModifySynchronization doesn't support Remote Synchronizations. Use ModifySynchronizations instead.");
        } else {
            // The single-path call is passed on to the plural form with an empty remote list and
            // null for the two extra arguments.
            CIMValue returnValue = ModifySynchronizations(ctx, Operation,
                    synchronizationObjectPaths, Options,
                    remoteSynchronizationObjectPaths, DetachPath, null, null, CopyType);
            // ctx.out is cleared after the delegated call, so no output parameters filled in by
            // ModifySynchronizations reach this method's caller.
            ctx.out.clear();
            return returnValue;
        }
    }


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
				
				Utils.showNIMethodParams("NIFlashCopyService", "withdraw", new Object[] {niThPs, withOp});
				niCpRst = niService.withdraw(niThPs, withOp);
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
				
				Utils.showNIMethodParams("NIPPRCService", "terminate", new Object[] {niThPs, tmpPTO});
				niCpRst = niService1.terminate(niThPs, tmpPTO);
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
			niCpRst = niService1.suspend(niThPs, sus);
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
				Utils.showNIMethodParams("NIFlashCopyService", "establish", new Object[] {niThPs, establish});
				
				niCpRst = niService.establish(niThPs, establish);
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
					Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {niThPs, ntEstablish});
					
					niCpRst = niService1.establish(niThPs, ntEstablish);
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
						
					Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {niThPs, ntEstablish});
					niCpRst = niService1.establish(niThPs, ntEstablish);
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
				
				Utils.showNIMethodParams("NIFlashCopyService", "establish", new Object[] {niThPs, nOptions});
				niCpRst =	niService.establish(niThPs, nOptions);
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
				Utils.showNIMethodParams("NIPPRCService", "suspend", new Object[] {niThPs, tmpSus});
				niCpRstTmp = niService1.suspend(niThPs, tmpSus);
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
			
			Utils.showNIMethodParams("NIPPRCService", "establish", new Object[] {niThPs, tmpEst});
			niCpRst = niService1.establish(niThPs, tmpEst);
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
		throw new CIMException(CIMException.CIM_ERR_FAILED,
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

    CIMDataType CDT_uint16 = new CIMDataType(CIMDataType.UINT32);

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


	/**
     * Removes the PPRC paths between a source and a target LSS.
     *
     * @param context
     * @param connectionType 0 for ESCON, 1 for FCP
     * @param source
     * @param target
     * @param pathOptions first element 1 forces removal even if pairs exist
     * @param srcSSID
     * @param srcLSS
     * @param tgtSSID
     * @param tgtLSS
     * @return CIM value
     * @throws CIMException
     */
	public CIMValue detachPaths(
		ProviderContext context, 
		UnsignedInt16 connectionType, 
		CIMObjectPath source, 
		CIMObjectPath target, 
		Vector pathOptions, 
		String srcSSID, 
		String srcLSS, 
		String tgtSSID, 
		String tgtLSS) 
			throws CIMException
	{
		long transactionID = context.transactionID;
		GenericProvider provider = context.source;
		String instanceID = null;
		if (connectionType.intValue() < 0 || connectionType.intValue() > 1)  
			return createReturnValue(CS_INVALID_TYPE, connectionType.toString(), null);
		instanceID = (String) provider.getFastProperty(context.transactionID, source, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
		// Paths on a source whose InstanceID starts with "2107." are refused here and handled by
		// AttachPaths2107. The check runs before the source is validated as an
		// IBMTSESS_VolumeSpace.
		if (instanceID.startsWith("2107.")) 
		{
			return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
		}
		if (target != null)
		{
			instanceID = (String) provider.getFastProperty(context.transactionID, target, "IBMTSESS_VolumeSpace", "InstanceID").getValue();
			// The target gets the same "2107." check, but only when a target reference is given.
			if (instanceID.startsWith("2107.")) 
			{
				return createReturnValue(CS_INVALID_METHOD_CALL, "Please use AttachPaths2107 call", null);
			}
		}
		if (provider.validateCOP(transactionID, source, "IBMTSESS_VolumeSpace") == false) 
		{
			return createReturnValue(CS_INVALID_SOURCE, "Passed in source reference is not an IBMTSESS_VolumeSpace", null);
		}
		if (target != null && provider.validateCOP(transactionID, target, "IBMTSESS_VolumeSpace") == false) 
		{
			return createReturnValue(CS_INVALID_TARGET, "Passed in target reference is not an IBMTSESS_VolumeSpace", null);
		}
		// Without a target reference, the target LSS must be built from the string IDs. The call
		// is rejected only when srcSSID, srcLSS and tgtSSID are all null as well.
		if (target == null && srcSSID == null && srcLSS == null && tgtSSID == null) 
		{
			return createReturnValue(CS_INVALID_TARGET, "Missing target LSS information", null);
		}
		CIMClass vsClass = new CIMClass("IBMTSESS_VolumeSpace");
		NILSSID srcNilssid = getNILSSIDFromInst(context, provider.getInstance(transactionID, source, vsClass, true));
		NILSSID tgtNilssid = null;
		if (target != null)
		{
			tgtNilssid = getNILSSIDFromInst(context, provider.getInstance(transactionID, target, vsClass, true));
		}
		else
			tgtNilssid = createNILSSID(context, tgtSSID, srcSSID, srcLSS, tgtLSS);
		// Slot 0 holds the connection-type option and slot 1 the force option. Both slots are
		// always filled, because connectionType was already limited to 0 or 1.
		NIPPRCRemovePath[] NIremoveOptions = new NIPPRCRemovePath[2];
		if (connectionType.intValue() == 1)
			NIremoveOptions[0] = (NIPPRCRemovePath) NIPPRCRemovePathFCP.Option;
		if (connectionType.intValue() == 0)
			NIremoveOptions[0] = (NIPPRCRemovePath) NIPPRCRemovePathEscon.Option;
		if (pathOptions != null && pathOptions.size() > 0)
		{
			// Only the first element of pathOptions is read; any others are ignored. A value other
			// than 1 gives the same result as an empty or null vector.
			UnsignedInt16 option0 = (UnsignedInt16) pathOptions.get(0);
			if (option0.intValue() == 1)
				NIremoveOptions[1] = NIPPRCRemovePathForceIfPairsExist.Option;
			else
				NIremoveOptions[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option;
		}
		else
			NIremoveOptions[1] = NIPPRCRemovePathDoNotForceIfPairsExist.Option; // default
		// One connection is kept per API address, so the address in the configuration selects the
		// storage system.
		NIConnection conn = NIConnectionManager.getInstance().getConnection(context.config.apiIpAddress);
		if (conn == null) 
		{
			return createNULLErrorValue(1, null, conn);
		}
		if (conn.checkNiConnection() == false)
		{
			return createConnectionFailValue(null, conn);
		}
		// The PPRC service is fetched by its numeric service id and cast. A null result is
		// reported as error 2.
		NIPPRCService pprcService = (NIPPRCService) conn.getNIService((byte) 12);
		if (pprcService == null)
		{
			return createNULLErrorValue(2, 
					"Cannot retrieve PPRCCopyService", conn);
		}
		try
		{
			Utils.showNIMethodParams("NIPPRCService", "removePath", new Object[]{srcNilssid, tgtNilssid, NIremoveOptions});
			NICopyResult res = pprcService.removePath(srcNilssid, tgtNilssid, NIremoveOptions);
			Utils.logNIResultValue("NIPPRCService", "removePath", res);
			// A result that is not successful is passed on with its own code, not turned into an
			// exception.
			if (res.isSuccessful())
			{
				TransactionThread.log.debugExit("Successfully deleted paths", null);
				return createReturnValue(0L, conn);
			}
			else
			{
				int errCode = res.getCode();
				return createNIReturnValue(errCode, "PPRC Deleting Path Failed", conn);
			}
		}
		catch (Exception ex)
		{
			// Any exception from the remove call or from logging becomes an internal-exception
			// return value rather than escaping the method.
			return createInternalExceptionValue(ex, "PPRC Deleting Path Failed", conn);
		}
	}
	
	
	/**
	 * This method query fcp ports and get candidate connections for input src LSS and tgt LSS
	 * @param srv is PPRC Service
	 * @param srcNilssid is id for src LSS
	 * @param tgtNilssid is id for tgt LSS
	 * @param fcps are fcp port numbers to be used
	 * @param pprcPorts are pprc port numbers to be used
	 * @return candidate connections
	 * @throws Exception
	 */
	private NIPPRCCandidateConnection[] getFCPCandidateConnections(
		NIPPRCService srv,
		NILSSID srcNilssid,
		NILSSID tgtNilssid,
		Vector fcps,
		Vector pprcPorts) throws Exception
	{
		long start = System.currentTimeMillis();
		Utils.showNIMethodParams("NIPPRCService", 
			"queryFCPAvailableForPPRC", new Object[]{srcNilssid, tgtNilssid});
		NICandidateConnectionResult result = srv.queryFCPAvailableForPPRC(srcNilssid, tgtNilssid);
		Utils.logNIResultValue("NIPPRCService", "queryFCPAvailableForPPRC", result);
		TransactionThread.log.getTime("getFCPCandidateConnections: call queryFCPAvailableForPPRC", 
				start, 	System.currentTimeMillis());
		// A null result or a failed query gives null, while a successful query with no matches
		// gives an empty array. Callers must tell these two cases apart.
		if (result != null && result.isSuccessful())
		{
			NIFCPCandidateConnection[] NIFCD = result.getFCPCandidates();
			TransactionThread.log.debugInternalCall("FCPCandidates.size=" +NIFCD.length);
			//option for filtering out unneeded ports.
			if (fcps != null && !fcps.isEmpty())
			{
				Vector srcFcpSubset = new Vector();
				// The candidate order from the query is kept, and each candidate is added at most
				// once because the inner loop breaks on the first match.
				for (int i = 0; i < NIFCD.length; i++)
				{
					int portNum = NIFCD[i].getSourcePort().getPortID();
					for (int j = 0; j < fcps.size(); j++)
					{
						if (portNum == ((UnsignedInt16)fcps.get(j)).intValue())
						{
							srcFcpSubset.add(NIFCD[i]);
							break;
						}
					}
				}
				NIFCD = new NIFCPCandidateConnection[srcFcpSubset.size()];
				for (int i = 0; i < srcFcpSubset.size(); i++)
				{
					NIFCD[i] = (NIFCPCandidateConnection)srcFcpSubset.get(i);
				}
			}
			if (pprcPorts != null && !pprcPorts.isEmpty())
			{
				Vector pprcFcpSubset = new Vector();
				for (int i = 0; i < NIFCD.length; i++)
				{
					int portNum = NIFCD[i].getAttachedPort().getPortID();
					for (int j = 0; j < pprcPorts.size(); j++)
					{
						if (portNum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
						{
							pprcFcpSubset.add(NIFCD[i]);
							break;
						}
					}
				}
				NIFCD = new NIFCPCandidateConnection[pprcFcpSubset.size()];
				for (int i = 0; i < pprcFcpSubset.size(); i++)
				{
					NIFCD[i] = (NIFCPCandidateConnection)pprcFcpSubset.get(i);
				}
			}
			return NIFCD;
		}
		return null;
	}
	
	/**
	 * This method query escon ports and get candidate connections for input src LSS and tgt LSS
	 * @param srv is PPRC Service
	 * @param srcNilssid is id for src LSS
	 * @param tgtNilssid is id for tgt LSS
	 * @param srcEscons are escon port numbers to be used
	 * @param pprcPorts are pprc port numbers to be used
	 * @return candidate connections
	 * @throws Exception
	 */
	private NIPPRCCandidateConnection[] getESCONCandidateConnections(
		NIPPRCService srv,
		NILSSID srcNilssid,
		NILSSID tgtNilssid,
		Vector srcEscons,
		Vector pprcPorts) throws Exception
	{
		System.currentTimeMillis();
		NIPPRCCandidateConnection[] NIesconCD = null;
		boolean hasEscons = false;
		// Giving either port list switches the method to explicit filtering. With neither list,
		// direct candidates are checked against existing PPRC paths instead.
		if ((srcEscons != null && !srcEscons.isEmpty()) || 
			(pprcPorts != null && !pprcPorts.isEmpty()))
			hasEscons = true;
		//query ESCON port
		Utils.showNIMethodParams("NIPPRCService", 
			"queryESCONAvailableForPPRC", new Object[]{srcNilssid, tgtNilssid});
		NICandidateConnectionResult escResult = srv.queryESCONAvailableForPPRC(srcNilssid, tgtNilssid);
		if (escResult != null && escResult.isSuccessful())
		{
			TransactionThread.log.debugInternalCall("ESCONCandidates.size=" 
					+ escResult.getESCONCandidates().length);
			if (escResult.getESCONCandidates().length > 0)
			{
				NIESCONCandidateConnection[] esconRets = escResult.getESCONCandidates();
				Vector esconDirect = new Vector();
				Vector esconSwitch = new Vector();
				for (int i = 0; i < esconRets.length; i++)
				{
					// Null entries from the query are skipped, and entries that are neither direct
					// nor switch connections are dropped.
					if (esconRets[i] == null)
						continue;
					if (esconRets[i] instanceof NIESCONDirectCandidateConnection)
						esconDirect.add(esconRets[i]);
					else
					if (esconRets[i] instanceof NIESCONSwitchCandidateConnection)
						esconSwitch.add(esconRets[i]);
				}
				// if no ports are given, queryPPRCPath is called for the attached
				// ports of the direct connections, and any direct connection whose
				// attached port already has a PPRC path is filtered out.
				Vector DirectConnList = new Vector();
				if (hasEscons)
				{
					// The source-port filter narrows esconDirect in place, so the attached-port
					// filter below only sees direct connections that passed it.
					if (srcEscons != null)
					{
						for (int i = 0; i < esconDirect.size(); i++)
						{
							int portnum = 
								((NIESCONDirectCandidateConnection)esconDirect.get(i)).getSourcePort().getPortID();
							for (int j = 0; j < srcEscons.size(); j++)
							{
								if (portnum == ((UnsignedInt16)srcEscons.get(j)).intValue())
								{
									DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
									break;
								}
							}
						}
						// esconDirect is rebuilt from DirectConnList, which still keeps those same
						// entries for the final result.
						esconDirect.clear();
						for (int i = 0; i < DirectConnList.size(); i++)
						{
							esconDirect.add((NIESCONDirectCandidateConnection)DirectConnList.get(i));
						}
					}
					if (pprcPorts != null)
					{
						for (int i = 0; i < esconDirect.size(); i++)
						{
							int portnum = 
								((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getPortID();
							for (int j = 0; j < pprcPorts.size(); j++)
							{
								if (portnum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
								{
									DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
									break;
								}
							}
						}
					}
				}
				else
				{
					//query existing PPRC paths on the attached ports
					NIHostPortID[] hostpids = new NIHostPortID[esconDirect.size()];
					int cnt = 0;
					for (int i = 0; i < esconDirect.size(); i++)
					{
						NIESCONPortID esp = 
							((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort();
						if (esp != null)
							hostpids[cnt++] = esp;
					}
					Utils.showNIMethodParams("NIPPRCService", 
							"queryPPRCPath", hostpids);
					NILogicalPathQueryResult pprcRet = srv.queryPPRCPath(hostpids);
					Vector logicalPaths = null;
					// A failed path query is only logged. logicalPaths then stays null and no
					// direct connection is filtered out by existing paths.
					if (pprcRet == null || pprcRet.isSuccessful() == false)
					{
						Utils.logNIResultValue("NIPPRCService", "queryPPRCPath", pprcRet);
					}
					else
					{
						TransactionThread.log.debugInternalCall("LogicalPPRCPaths.size=" + pprcRet.getLogicalPPRCPaths().size());
						if (pprcRet.getLogicalPPRCPaths().size() != 0)
							logicalPaths = pprcRet.getLogicalPPRCPaths();
					}
					// filter out direct connections whose attached port already has a PPRC path
					if (logicalPaths != null)
					{
						Vector _DirectConnList = new Vector();
						for (int i = 0; i < esconDirect.size(); i++)
						{
							try 
							{
								// A connection is dropped only when both the attached port ID and
								// its ESS match an existing path's port.
								int origAttachPort = 
									((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getPortID();
								NIESSID origESS = 
									((NIESCONDirectCandidateConnection)esconDirect.get(i)).getAttachedPort().getESS();
								boolean found = false;
								for (int n = 0; n < logicalPaths.size(); n++)
								{
									try
									{
										NIHostPortID path = ((NILogicalPPRCPath)logicalPaths.elementAt(n)).getPort();
										int pathPort = path.getPortID();
										NIESSID pathESS = path.getESS();
										if (pathPort == origAttachPort && pathESS.compareTo(origESS) == 0)
										{
											found = true;
											break;
										}
									} catch (Exception ex) 
									{
										TransactionThread.log.exception(ex);
									}
								}
								if (!found)
									_DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
							} catch (Exception e) {
								TransactionThread.log.exception(e);
							}
						}
						// If every direct connection already has a path, the filter would leave
						// nothing. In that case the unfiltered list is kept.
						if (!_DirectConnList.isEmpty())
						{
							esconDirect.clear();
							esconDirect.addAll(_DirectConnList);
						}
					}
					//skip a connection whose source port matches the attached port
					//of a connection already kept
					for (int i = 0; i < esconDirect.size(); i++)
					{
						int srcPort = 
							((NIESCONDirectCandidateConnection)esconDirect.get(i)).getSourcePort().getPortID();
						boolean insert = true;
						for (int n = 0; n < DirectConnList.size(); n++)
						{
							int origPort = 
								((NIESCONDirectCandidateConnection)DirectConnList.get(n)).getAttachedPort().getPortID();
							if (srcPort == origPort)
							{
								insert = false;
								break;
							}
						}
						if (insert)
							DirectConnList.add((NIESCONDirectCandidateConnection)esconDirect.get(i));
					}
				}
				Vector SwitchConnList = new Vector();
				//option for filtering out unneeded ports in esconswitch
				if (hasEscons)
				{
					if (srcEscons != null)
					{
						for (int i = 0; i < esconSwitch.size(); i++)
						{
							int portnum = ((NIESCONSwitchCandidateConnection)
								esconSwitch.get(i)).getSourcePort().getPortID();
							for (int j = 0; j < srcEscons.size(); j++)
							{
								if (portnum == ((UnsignedInt16)srcEscons.get(j)).intValue())
								{
									SwitchConnList.add((NIESCONSwitchCandidateConnection)esconSwitch.get(i));
									break;
								}
							}
						}
						esconSwitch.clear();
						for (int i = 0; i < SwitchConnList.size(); i++)
						{
							esconSwitch.add((NIESCONSwitchCandidateConnection)SwitchConnList.get(i));
						}
					}
					if (pprcPorts != null)
					{
						for (int i = 0; i < esconSwitch.size(); i++)
						{
							int portnum = ((NIESCONSwitchCandidateConnection)
								esconSwitch.get(i)).getSwitchPort().getPort();
							// The switch port byte goes through cleanSwitchPort before it is
							// compared with the requested numbers. The debug output below logs the
							// raw byte instead.
							portnum = cleanSwitchPort((byte) portnum);
							for (int j = 0; j < pprcPorts.size(); j++)
							{
								if (portnum == ((UnsignedInt16)pprcPorts.get(j)).intValue())
								{
									SwitchConnList.add((NIESCONSwitchCandidateConnection)esconSwitch.get(i));
									break;
								}
							}
						}
					}
				}
				else
					SwitchConnList.addAll(esconSwitch);
				// Direct connections come first in the result, followed by switch connections.
				NIesconCD = new NIPPRCCandidateConnection[DirectConnList.size() + SwitchConnList.size()];
				for (int i = 0; i < DirectConnList.size(); i++)
				{
					NIesconCD[i] = (NIPPRCCandidateConnection)DirectConnList.get(i);
				}
				for (int i = 0; i < SwitchConnList.size(); i++)
				{
					NIesconCD[DirectConnList.size() + i] = (NIPPRCCandidateConnection)SwitchConnList.get(i);
				}
			}
		}
		else
		{
			Utils.logNIResultValue("NIPPRCService", "queryESCONAvailableForPPRC", escResult);
		}
		// Null is returned when the query fails or finds no ESCON candidates.
		if (NIesconCD == null)
			return null;
		
		// Each candidate is logged with its destination, which is an ESS port for direct
		// connections or a switch port for switch connections.
		for (int i = 0; i < NIesconCD.length; i++)
		{
			int srcPort = NIesconCD[i].getSourcePort().getPortID();
			String srcEss = NIesconCD[i].getSourcePort().getESS().getSequence();
			String desEss = null;
			int desPort = 0;
			if (NIesconCD[i] instanceof NIESCONDirectCandidateConnection)
			{
				desPort = ((NIESCONDirectCandidateConnection)NIesconCD[i]).getAttachedPort().getPortID();
				desEss = "ESS " + ((NIESCONDirectCandidateConnection)NIesconCD[i]).getAttachedPort().getESS().getSequence();
			}
			else if (NIesconCD[i] instanceof NIESCONSwitchCandidateConnection)
			{
				desPort = new Byte(((NIESCONSwitchCandidateConnection)NIesconCD[i]).getSwitchPort().getPort()).intValue();
				desEss = "Switch " + ((NIESCONSwitchCandidateConnection)NIesconCD[i]).getSwitchPort().getSwitch().getSequence();
			}
			TransactionThread.log.debug("PPRC ESCON candidate ESS " + srcEss + " port " + srcPort + " --> " + desEss + " port " + desPort);
		}
		return NIesconCD;
	}
	
	/**
	 * Maps the given option codes (0, 1, 2) to PPRC establish-path options.
	 * Without options, paths are not created where they already exist.
	 * @param options
	 * @return establish-path options
	 */
	private NIPPRCEstablishPath[] setPathOptions(Vector options)
	{
		//set option
		if (options == null)
			return new NIPPRCEstablishPath[]{(NIPPRCEstablishPath)NIPPRCEstablishPathDoNotCreateIfPathExists.Option};
		NIPPRCEstablishPath[] EstablishOptions = new NIPPRCEstablishPath[options.size()];
		for (int i = 0; i < options.size(); i++)
		{
			int value = ((UnsignedInt16) options.get(i)).intValue();
			// Codes other than 0, 1 and 2 leave a null entry in that position of the returned
			// array.
			switch (value) 
			{
			case 0:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathDoNotCreateIfPathExists.Option;
				break;
			case 1:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathConsistencyGroup.Option;
				break;
			case 2:
				EstablishOptions[i] = (NIPPRCEstablishPath)NIPPRCEstablishPathForceReplace.Option;
				break;
			}
		}
		return EstablishOptions;
	}


/*
 * Implements the provider methods that freeze and thaw PPRC consistency groups and that read and
 * write the consistency group timeout of one LSS. Every method reports its outcome as a CIMValue
 * return code rather than by throwing.
 */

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

        long retVal = pprcSuccess ? 0L : PARTIAL_SUCCESS.retCode;
		
		if (!pprcSuccess) {
			return createReturnValue(PARTIAL_SUCCESS, null, null);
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
        prop = new CIMProperty("Timeout", new CIMValue(attribute, new CIMDataType(CIMDataType.UINT16)));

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

		String sourceNS = pc.cop.getNameSpace();	// namespace of action	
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



/*
 * This class provides the support for the StorageConfigurationService methods.
 *
 * Note that each method requires a ProviderContext as the first argument.
 */

    /**
     * Returns the candidate PPRC paths between two 2105 LSS objects.
     * Type 1 asks for FCP paths, type 0 for ESCON paths.
     */
    public CIMValue getCandidatePPRCPaths(
            ProviderContext context,
            UnsignedInt16 Type,
            CIMObjectPath Source,
            CIMObjectPath Target,
            Vector SourcePorts,
            Vector TargetPorts,
            UnsignedInt16 MaxCandidates,
            String TargetLSSNumber,
            String TargetSSID,
            String TargetESSSequenceNumber,
                    String TargetIdentifier ) throws CIMException {

        TransactionThread.log.debugEntry( "Source Target ", Source, Target  );
        TransactionThread.log.debugEntry( "SourcePorts TargetPorts ", SourcePorts, TargetPorts  );
        TransactionThread.log.debugEntry( "TargetLSSNumber TargetSSID TargetESSSequenceNumber ", TargetLSSNumber, TargetSSID, TargetESSSequenceNumber );

        GenericProvider provider = context.source;
        long transactionID = context.transactionID;
        NIPPRCCandidateConnection results[] = null;

        // Only 0 (ESCON) and 1 (FCP) are accepted. This range check also guarantees that one of
        // the two lookups below runs, so results cannot stay null because of the type.
        if (Type.intValue() < 0 || Type.intValue() > 1) {
            return createReturnValue(CS_INVALID_TYPE, "Invalid Type number", null);
        }

        // see if the volumes are 2105 based...
        String ID = (String)provider.getFastProperty( context.transactionID, Source, "IBMTSESS_VolumeSpace", "InstanceID").getValue();

        // The InstanceID prefix separates 2105 volume spaces from others. The prefix check runs
        // before validateCOP, so the source must already resolve as an IBMTSESS_VolumeSpace for
        // getFastProperty to return a value.
        if (!ID.startsWith("2105.")) {
            return createReturnValue(CS_INVALID_METHOD_CALL, "Please use getCandidatePPRCPaths2107 call",
                null );
        }

        if (Target != null) {
            ID = (String)provider.getFastProperty( context.transactionID, Target, "IBMTSESS_VolumeSpace", "InstanceID").getValue();

            if (!ID.startsWith("2105.")) {
                return createReturnValue(CS_INVALID_METHOD_CALL, "Please use getCandidatePPRCPaths2107 call",
                    null );
            }
        }


        // ensure source and target are volume space objects
        if (!provider.validateCOP (transactionID, Source, "IBMTSESS_VolumeSpace")) {
                return createReturnValue (CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_VolumeSpace",
                        null);
        }

        if (Target != null && !provider.validateCOP (transactionID, Target, "IBMTSESS_VolumeSpace")) {
                return createReturnValue (CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_VolumeSpace",
                        null);
        }


        // Without a Target path, the target LSS is built from its sequence number, LSS number and
        // SSID, so all three must be present. TargetIdentifier may be null.
        if (Target == null && (TargetLSSNumber == null || TargetSSID == null || TargetESSSequenceNumber == null)) {
                return createReturnValue (CS_INVALID_TARGET, "missing target LSS information", null);
        }


        // getInstance the source and target cops
        CIMClass cc = new CIMClass("IBMTSESS_VolumeSpace");
        NILSSID  sourceNILSSID = null;
        NILSSID   targetNILSSID = null;

        try {
            // getNILSSIDFromInst and createNILSSID both run before any connection is opened. This
            // means a bad LSS reference is reported without contacting the storage system.
            sourceNILSSID = getNILSSIDFromInst( context, provider.getInstance(transactionID, Source, cc, true));

            if (Target != null)
                targetNILSSID = getNILSSIDFromInst( context, provider.getInstance(transactionID, Target, cc, true));
            else
                targetNILSSID = createNILSSID( context, TargetESSSequenceNumber, TargetLSSNumber,
                    TargetSSID, TargetIdentifier );
        } catch (CIMException exc) {
            TransactionThread.log.exception( exc );
            return createReturnValue( EXCEPTION_RETRIEVING_INSTANCE, "LSS objects", null);
        }

        // The connection uses the API address of the provider's current configuration, not one
        // derived from the Source path.
        NIConnection conn = NIConnectionManager.getInstance().
            getConnection( context.config.apiIpAddress);

        if ( conn == null ) {
            return createNULLErrorValue( 1, null, conn);
        }

        if ( !conn.checkNiConnection() ) {
            return createConnectionFailValue( null, conn);
        }

        // 12 is the PPRC copy service
        NIPPRCService pprcCopyService = (NIPPRCService)
            conn.getNIService((byte) 12);

        if ( pprcCopyService == null ) {
            return createNULLErrorValue( 2, "Cannot retrieve PPRCCopyService", conn);
        }

        //invoke the NI call
        try {
            if(Type.intValue() == 1)
                results = getFCPCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);
            if(Type.intValue() == 0)
                results = getESCONCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);

            if (results == null )
                return createNULLErrorValue( 3, "Could not get Candidate Connections (Connection Array is null)", conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, "Could not get Candidate Connections", conn);
        }

        // cut down the amount to max possibles if given MaxCandidates
        if (MaxCandidates != null && MaxCandidates.intValue() < results.length) {
            NIPPRCCandidateConnection tempReturns[] = new NIPPRCCandidateConnection[MaxCandidates.intValue()];
            System.arraycopy(results, 0, tempReturns, 0, MaxCandidates.intValue() );
            results = tempReturns;
        }

        // fill in the return value
        Vector results2 = new Vector();

        //use results array to pick out the info we need
        for( int i=0 ; i< results.length ; i++ ) {
        	String tempReturn ;

                // Each entry has the form <kind>:<source WWNN hex>:<source port>:<attached WWNN
                // hex>:<port>. For example, FCP:5005076300c00000:4:5005076300c00001:8. For a
                // switch connection the last field is the switch port reduced to 0..255 by
                // cleanSwitchPort.
                String src = new StringBuffer().append(":").append(
                    Long.toHexString(results[i].getSourcePort().getESS().getWWNN())).append(":").append(
                    results[i].getSourcePort().getPortID() ).append( ":" ).toString();

                // Candidates of any other subclass are skipped, so the output can be shorter than
                // the candidate array.
                if ( results[i] instanceof NIFCPCandidateConnection) {
                    NIFCPCandidateConnection fcpCandidates = (NIFCPCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("FCP").append(src).append(
                        Long.toHexString(fcpCandidates.getAttachedPort().getESS().getWWNN()) ).append(":").append(
                        fcpCandidates.getAttachedPort().getPortID()).toString();

                    results2.add( tempReturn );
                }
                else if ( results[i] instanceof NIESCONDirectCandidateConnection ) {
                    NIESCONDirectCandidateConnection escondCandidates = (NIESCONDirectCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("ESCONDirect").append(src).append(
                        Long.toHexString(escondCandidates.getAttachedPort().getESS().getWWNN()) ).append(":").append(
                        escondCandidates.getAttachedPort().getPortID()).toString();

                    results2.add( tempReturn );
                }
                else if ( results[i] instanceof NIESCONSwitchCandidateConnection ) {
                    NIESCONSwitchCandidateConnection esconswCandidates = (NIESCONSwitchCandidateConnection)results[i];
                    tempReturn = new StringBuffer().append("ESCONSwitch").append(src).append(
                        Long.toHexString(esconswCandidates.getAttachedESS().getWWNN()) ).append(":").append(
                        cleanSwitchPort(esconswCandidates.getSwitchPort().getPort())).toString();

                    results2.add( tempReturn );
                }
    	}

        // Output properties are collected in context.out, which is created lazily so that earlier
        // outputs from the same context are kept.
        if (context.out == null) context.out = new Vector();
        CIMProperty prop = new CIMProperty( "CandidatePPRCPaths",
                new CIMValue( results2, DT_STRING_ARRAY));

        context.out.add( prop );

        return createReturnValue(   0L, conn );
    }

	public CIMValue GetESS4ActiveNIServs(ProviderContext context, java.util.Vector StorageSystem)
	{
		TransactionThread.log.debugEntry( "StorageSystem ", StorageSystem);

		String namespace = context.cop.getNameSpace();
		long transactionID = context.transactionID;
		CIMOMHandle ch = context.source.getCIMOMHandle();
		GenericProvider provider = context.source;

                Vector systemIds = new Vector();
                Vector activeSystemIds = new Vector();
                DeviceConfiguration[] essList = null;

		if (StorageSystem == null) {
                        essList = ((EssProvider)context.source).getBranch( null );

                        // get one CIMObjectPath for each DeviceConfiguration
                        for ( int i = 0; i < essList.length; i++ ) {
                            CIMObjectPath essCop = new CIMObjectPath( "IBMTSESS_StorageSystem" );
                            essCop.setNameSpace( namespace );

                            // Now get the actual class so we can make up an instance to retrieve the keys for building an object name
                            CIMClass esscc = null;
                            CIMInstance essci;

                            // get one cop for each ess instance
                            try
                            {
                                esscc = ch.getClass( essCop, false );
                                essci = esscc.newInstance();
                            }
                            catch( Exception e )
                            {
                                TransactionThread.log.exception( e );
                                // Failing to build the key for any one system ends the whole call
                                // with return code 4, discarding the paths already built.
                                return createReturnValue( 4L, "" );
                            }

                            // Fill in the key properties
                            essci.setProperty( "CreationClassName", new CIMValue( "IBMTSESS_StorageSystem", DT_STRING ) );
                            essci.setProperty( "Name", new CIMValue( essList[i].id, DT_STRING ) );
                            essCop.setKeys(essci.getKeyValuePairs());
                            systemIds.add( essCop.toString() );
                        }
		}
		else{
                    int size = StorageSystem.size();
                    String strStorageSystem = null;

                    String systemId = null;
                    Vector internalList = new Vector();
                    DeviceConfiguration tempConf = null;

                    // we have to find the key names and convert the key values to IDs
                    for ( int i = 0; i < size; i++ ) {
                        strStorageSystem = (String)StorageSystem.get( i );

                        // need to find the "Name" within each COP
                        StringTokenizer tokens = new StringTokenizer( strStorageSystem, "," );
                        String token = null;

                        while ( tokens.hasMoreTokens() ) {
                            token = tokens.nextToken();

                            // Tokens are split on commas only, so a key value that itself contains
                            // a comma is cut apart here. Any token containing "Name" counts, so
                            // CreationClassName must be skipped next; otherwise its value would be
                            // taken as the system id.
                            if (token.indexOf("Name") == -1) {
                                continue;
                            }

                            if (token.indexOf("CreationClassName") != -1) {
                                continue;
                            }

                            // The key value is taken from just past the first double quote up to,
                            // but not including, the token's last character. For Name="ABC" that
                            // yields ABC. The token must therefore end with the closing quote; a
                            // token with no quote gives the whole token minus its last character.
                            systemId = token.substring(token.indexOf("\"") + 1, token.length() - 1);

                            // we found our systemId so use the devcfg to get the EssObject
                            EssProvider essProvider = (EssProvider)context.source;
                            tempConf = (DeviceConfiguration)essProvider.id2DevConf.get( systemId);

                            // if we got a tempConf then add to our internalList and
                            // add to the systemIds Vector
                            if (tempConf != null) {
                                internalList.addElement(tempConf);
                                systemIds.addElement( strStorageSystem );
                            }

                            // we found our token so break out of this inner loop
                            break;
                        }
                    }

                    // put our internal list into a DeviceConfiguration array
                    int sz = internalList.size();
                    essList = new DeviceConfiguration[sz];

                    for (int i = 0; i < sz; i++)
                        essList[i] = (DeviceConfiguration)internalList.get(i);
                }

                if (essList != null) {
                    // we should have an array of valid storagesystems now
                    // use em' to see if they are actually online in NI
                    // loop through the device configurations and check their status
                    // make sure device config points to something

                    for (int i = 0; i < essList.length; i++) {

                        int found = 0;

                        String essHost = essList[i].apiIpAddress;

                        // A configuration without an API address is skipped silently and never
                        // appears in the active list. It does not cause an error return.
                        if ( essHost == null) {
                            continue;
                        }

		        NIConnection conn = NIConnectionManager.getInstance().getConnection( essHost );

		        if ( conn == null )
		        {
		            return createNULLErrorValue( 1, null, conn);
		        }

		        if ( !conn.checkNiConnection() )
		        {
		            return createConnectionFailValue(
		                "Cannot connect to Internal Services at " + essHost, conn );
		        }
                        else {
                            found = 0;

                            try {

                                // 3 is the domain service
                                NIDomainService domainService = (NIDomainService)
                                conn.getNIService((byte) 3);

                                if ( domainService != null ) {
                                    NIConfigQueryResult cqResult = null;
                                    List works = null;

    				    cqResult = domainService.getESSs();

    				    if( cqResult != null ) {
    				        works = cqResult.getResourceList();
    				    }

                                    if ( works != null && works.size() != 0 ) {
                                        for ( Iterator iter = works.iterator(); iter.hasNext(); ) {
                                            NIESS ess = ( NIESS )iter.next();

                                            // make sure ess is online...
                                            if(!((Object) ess.getState() instanceof NIESSStateOnline))
                                                continue;
                                            else {
                                                String systemId = NCache.getStorageSystemID( (NIESSID) (Object) ess.getID());

                                                // compare the systemID to our device configuration. This will
                                                // tell us if we found the right id
                                                if ( systemId.equalsIgnoreCase( essList[i].id ) ) {
                                                    found = 1;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // if we found one put it in the list
                                    if ( found == 1 )
                                       activeSystemIds.addElement(systemIds.get(i));
                                }
                                else {
                                    return createNULLErrorValue( 2, "Cannot retrieve HostConfigurationService", conn);
                                }
                            }
                            catch ( NIUnauthorizedServerException e ) {

                                return createInternalExceptionValue( e, null, null);
                            }
                            catch ( Exception e ) {
                                // Unlike the unauthorized case above, other exceptions do not end
                                // the call. The return value is discarded and the loop moves on to
                                // the next storage system, which is then left out of the active
                                // list.
                                createInternalExceptionValue( e, null, null);
                            }
                        }
                    }
                }

                // setup the output if anything was active
                if (activeSystemIds.size() > 0) {
                    if (context.out == null) context.out = new Vector();
                    CIMProperty prop = new CIMProperty( "StorageSystem",
                            new CIMValue( activeSystemIds, DT_STRING_ARRAY));

                    context.out.add( prop );
                }

		return createReturnValue( 0L, "" );
	}

    // builds the object path of a concrete job from the config address, the transaction and the job id
    private CIMObjectPath createJobCop(ProviderContext context, String transactionID, String myID) {

        CIMObjectPath path = new CIMObjectPath("IBMTSESS_ConcreteJob");
        path.setNameSpace( context.cop.getNameSpace() );
        path.setObjectName("IBMTSESS_ConcreteJob");
        Vector props = new Vector();
        String instanceID = new StringBuffer().append( context.config.ipAddress )
        .append( context.source.getDictionary().getSeperator() )
        .append( transactionID ).append("-")
        .append( myID ).toString();
        props.add( new CIMProperty( "InstanceID", new CIMValue(
            instanceID, CIMDataType.getPredefinedType(CIMDataType.STRING)) ) );

        // now add to the cop
        path.setKeys(props);
        return path;
    }

    // keeps only the low byte of the switch port as an unsigned value
    private int cleanSwitchPort(byte port) {

        int retVal = 0;
        // Integer.toHexString sign-extends a negative byte, so (byte)0xF3 gives "fffffff3";
        // keeping the last two digits gives "f3", parsed as 243. Non-negative ports give one or
        // two digits and pass through unchanged, so the result is always 0..255.
        String tempHex = Integer.toHexString(port);

        if (tempHex.length() > 2)
            tempHex = tempHex.substring(tempHex.length() - 2);

        // convert to int for readability
        retVal = Integer.parseInt( tempHex, 16 );
        return retVal;
    }

    /**
     * Establishes FCP PPRC paths between an LSS of the source storage system and
     * an LSS of the target storage system.
     */
    public CIMValue attachPaths2107(
            ProviderContext context,
            CIMObjectPath Source,
            CIMObjectPath Target,
            Vector SourcePorts,
            Vector TargetPorts,
            UnsignedInt16 MaxCandidates,
            Vector PathOptions,
            String SourceLSSNumber,
            String TargetLSSNumber,
            String TargetESSSequenceNumber,
            String TargetIdentifier ) throws CIMException {

        GenericProvider provider = context.source;
        long transactionID = context.transactionID;

        // ensure source and target are storage systems
        if (!provider.validateCOP (transactionID, Source, "IBMTSESS_StorageSystem")) {
                return createReturnValue (CS_INVALID_SOURCE, "passed in source reference is not an IBMTSESS_StorageSystem",
                        null);
        }

        if (Target != null && !provider.validateCOP (transactionID, Target, "IBMTSESS_StorageSystem")) {
                return createReturnValue (CS_INVALID_TARGET, "passed in target reference is not an IBMTSESS_StorageSystem",
                        null);
        }

        // With no Target path only the sequence number is required here. TargetLSSNumber is still
        // parsed later, and the SSID is always passed as null.
        if (Target == null && TargetESSSequenceNumber == null) {
                return createReturnValue (CS_INVALID_TARGET, "missing target LSS information", null);
        }

        String sourceName = (String)provider.getFastProperty( context.transactionID, Source, "IBMTSESS_StorageSystem", "Name").getValue();
        EssProvider essProvider = (EssProvider)context.source;
        DeviceConfiguration sourceConf = (DeviceConfiguration)essProvider.id2DevConf.get( sourceName );

        if ( sourceConf == null ) {
            return createReturnValue (CS_INVALID_SOURCE, "invalid source name", null);
        }

        NIESSID sourceESSID = (NIESSID)sourceConf.apiRelatedObj;
        // The LSS number is parsed as hexadecimal, so "1A" means LSS 26. A null or non-hex
        // SourceLSSNumber throws NumberFormatException, which is not a CIMException and is not
        // caught here.
        NILSSID sourceNILSSID = new NILSSID( sourceESSID, Integer.parseInt(SourceLSSNumber, 16), -1 );
        NILSSID targetNILSSID = null;

        if (Target != null) {
            String targetName = (String)provider.getFastProperty( context.transactionID, Target, "IBMTSESS_StorageSystem", "Name").getValue();
            DeviceConfiguration targetConf = (DeviceConfiguration)essProvider.id2DevConf.get( targetName );

            if ( targetConf == null ) {
                return createReturnValue (CS_INVALID_TARGET, "invalid target name", null);
            }

            NIESSID targetESSID = (NIESSID)targetConf.apiRelatedObj;
            targetNILSSID = new NILSSID( targetESSID, Integer.parseInt(TargetLSSNumber, 16), -1 );
        }
        else
            targetNILSSID = createNILSSID( context, TargetESSSequenceNumber, TargetLSSNumber,
                null, TargetIdentifier );

        NIConnection conn = NIConnectionManager.getInstance().
            getConnection( context.config.apiIpAddress);

        if ( conn == null ) {
            return createNULLErrorValue( 1, null, conn);
        }

        if ( !conn.checkNiConnection() ) {
            return createConnectionFailValue( null, conn);
        }

        // 12 is the PPRC copy service
        NIPPRCService pprcCopyService = (NIPPRCService)
            conn.getNIService((byte) 12);

        if ( pprcCopyService == null ) {
            return createNULLErrorValue( 2, "Cannot retrieve PPRCCopyService", conn);
        }

        NIPPRCCandidateConnection results[] = null;

        try {
            results = getFCPCandidateConnections(pprcCopyService, sourceNILSSID, targetNILSSID, SourcePorts, TargetPorts);

            // An empty candidate list is treated as an error here because establishPath needs at
            // least one connection to use. getCandidatePPRCPaths, by contrast, accepts an empty
            // list.
            if (results == null || results.length == 0)
                return createNULLErrorValue( 3, "Could not get Candidate Connections (Connection Array is empty", conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, "Could not get CandidateConnections from Internal Services.", conn);
        }

        // cut down the amount to max possibles if given MaxCandidates
        if (MaxCandidates != null && MaxCandidates.intValue() < results.length) {
            NIPPRCCandidateConnection tempReturns[] = new NIPPRCCandidateConnection[MaxCandidates.intValue()];
            System.arraycopy(results, 0, tempReturns, 0, MaxCandidates.intValue() );
            results = tempReturns;
        }

        // The options are built before the establish call, so a problem in PathOptions surfaces
        // outside the try block below.
        NIPPRCEstablishPath[] options = setPathOptions( PathOptions );

        //invoke the NI call
        try {
            Utils.showNIMethodParams( "NIPPRCService", "establishPath",
                new Object[] { sourceNILSSID, targetNILSSID, options, results } );
            NICopyResult copyResult = pprcCopyService.establishPath( sourceNILSSID, targetNILSSID, options, results );
            Utils.logNIResultValue( "NIPPRCService", "establishPath", copyResult );

            // A result that is not successful is mapped to the PPRC path failure message together
            // with the service's own code, so callers can tell the service's refusal apart from an
            // exception.
            if ( copyResult.isSuccessful() ) {
                TransactionThread.log.debugExit( "Successfully created paths", null );
                return createReturnValue( 0L, conn );
            }

            return createNIReturnValue( copyResult.getCode(), CS_PPRC_PATH_FAIL.retMsg, conn );
        }
        catch (Exception e) {
            return createInternalExceptionValue( e, CS_PPRC_PATH_FAIL.retMsg, conn);
        }
    }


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

        CIMDataType dt2 = new CIMDataType(CIMDataType.UINT32);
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
      keys.add(new CIMProperty("InstanceID", new CIMValue(rankSeq, CIMDataType.getPredefinedType(CIMDataType.STRING))));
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
                new CIMValue(temp, CIMDataType.getPredefinedType(CIMDataType.UINT64))));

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
        in.out.add(new CIMProperty("Size", new CIMValue(temp, CIMDataType.getPredefinedType(CIMDataType.UINT64))));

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
