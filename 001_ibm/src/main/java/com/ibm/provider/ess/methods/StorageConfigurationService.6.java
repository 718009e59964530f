package com.ibm.provider.ess.methods;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PrimeCache;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;

import java.math.BigInteger;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provider for CIM storage configuration on an ESS: builds esscli commands to create volume spaces
 * and returns output through context.out.
 */
public class StorageConfigurationService
extends MethodLoadCommon
implements EssProviderConstants
{

  public static final long UPDATE_SLEEP;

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
           TransactionThread.log.debugMessage("dg is "+(String)(dgID), null);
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
        new CIMValue(new UnsignedInt64(biSize_res),new CIMDataType(7)));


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
              new CIMDataType(9)));
    
      pool.setProperty("ElementName", 
            new CIMValue(new String("VolumeSpace on ESS "+ dc.id), new CIMDataType(9)));
      cop.setKeys(pool.getKeyValuePairs());
      CIMProperty job = new CIMProperty("Pool", new CIMValue(cop, CIMDataType.getPredefinedType(41)));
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

}
