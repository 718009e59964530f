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
                  CIMProperty prop1 = new CIMProperty("Size", new CIMValue(new UnsignedInt64("0"), new CIMDataType(7)));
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
      CIMProperty prop1 = new CIMProperty("Size", new CIMValue(uuSize, new CIMDataType(7)));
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
	     
          value = new CIMValue( new String("IBMTSESS_StorageSystem"),  new CIMDataType(9) );
          cci.setProperty("SystemCreationClassName", value);

          value = new CIMValue( new String(config.id),  new CIMDataType(9) );
          cci.setProperty("SystemName", value);

          value = new CIMValue( new String("IBMTSESS_Volume"),  new CIMDataType(9) );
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

          value = new CIMValue(new String(newLunId),  new CIMDataType(9) );
          cci.setProperty("DeviceID", value);

          // The first two characters of the volume id are used as the LSS, so newLunId must have
          // at least two characters.
          String theElementName = "Volume: "+"LSS " + newLunId.substring(0,2)+ ", VolumeID "+newLunId;
          value = new CIMValue(new String(theElementName),  new CIMDataType(9) );
          cci.setProperty("ElementName", value);

          createPath.setKeys(cci.getKeyValuePairs());

          // Type 41 is the predefined reference type, so TheElement is returned as an object path
          // to the new IBMTSESS_Volume.
          CIMProperty prop2 = new CIMProperty("TheElement", new CIMValue(createPath, CIMDataType.getPredefinedType(41)));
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
}
