package com.ibm.provider.ess;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  ESS-specific provider class.
 *  Uses the ESS CLI (through EssCLICmdHandler) to execute commands.
 *
 * @see GenericProvider
 */
public class EssProvider
  extends GenericProvider implements EssProviderConstants {

  /**
   * Does this provider require the underlying CLI handler to use non-standard
   * format strings for the cim classes specified?
   */
  public boolean needSpecialProcessing(String pClassName) {
    if ( pClassName.equals("IBMTSESS_ProtocolControllerForPort") || 
         pClassName.equals("IBMTSESS_StorageSystemToController") || 
         pClassName.equals("IBMTSESS_ConcreteDependencyController"))
      return true;
    else 
      return false;
  } 


  /**
   * Does this provider require that extra properties be added? 
   * true = extra properties need to be added.
   * false = no extra properties need to be added.
   */
  public boolean needAddProperty(String pClassName) {
    if ( pClassName.equals("IBMTSESS_AllocatedFromStoragePool") 
      || pClassName.equals("IBMTSESS_ProtocolControllerForUnit")
      || pClassName.equals("IBMTSESS_ProtocolControllerForPort")) {
      return true;
    } else 
      return false;
  } 


  /**
   * Try to get extra property values.
   * 
   */
  public void AddMoreProperty(CIMInstance inst) {
    // Each branch fills in properties that the CLI mapping does not supply for that association
    // class; classes not named here are left unchanged.
    if (inst.getClassName().equals("IBMTSESS_AllocatedFromStoragePool")) {
      CIMObjectPath cimObj = null;
      CIMInstance tmpCI = null;
      CIMValue cv = null;
      Number returnValue = null;
      long total = 0;
      long totRemain = 0;
      long spaceConsumed = 0;

      try {
        cv = inst.getProperty("Antecedent").getValue();
        cimObj = (CIMObjectPath) cv.getValue();

        // get the class from CIMOM, then the instance
        tmpCI = getInstance(0, cimObj, cimomHandle.getClass(cimObj, false), false);

        // Both space properties are read as Number and narrowed to long, so any numeric CIM type
        // the instance carries is accepted.
        returnValue = (Number) tmpCI.getProperty("RemainingManagedSpace").getValue().getValue();
        totRemain = returnValue.longValue();

        returnValue = (Number) tmpCI.getProperty("TotalManagedSpace").getValue().getValue();
        total = returnValue.longValue();

      } catch(CIMException ce) {
        TransactionThread.log.exception(ce);
      } 
      // space consumed = total - available
      spaceConsumed = total - totRemain;

      // The subtraction runs even when the lookup threw, so a failed lookup leaves total and
      // totRemain at 0 and reports 0 consumed; a negative difference would reach UnsignedInt64 as
      // a negative BigInteger.
      BigInteger b = new BigInteger(String.valueOf(spaceConsumed));
      inst.setProperty("SpaceConsumed", 
        new CIMValue( new UnsignedInt64( b ),
                 DT_UINT64) );

    } else if (inst.getClassName().equals("IBMTSESS_ProtocolControllerForUnit")) {
      // Access Priority = 0 = All LUNS Reported to Initiator.
      inst.setProperty("AccessPriority", 
        new CIMValue( new UnsignedInt16(0 ), DT_UINT16) );

      // Access State = 3 = Read/Write
      inst.setProperty("AccessState", 
        new CIMValue( new UnsignedInt16(3 ), DT_UINT16) );

      CIMObjectPath cimObj = null;
      CIMValue cv = null;
      String deviceID   = null;
      String deviceNumber = null;

      // get the reference
      try {
        cv = inst.getProperty("Dependent").getValue();
        cimObj = (CIMObjectPath) cv.getValue();

        // Only the first configuration returned for the reference is used to choose between the
        // 2105 CLI path and the key-based path.
        DeviceConfiguration devInfo = getBranch(cimObj)[0];

        deviceID = getFastProperty(0, cimObj, cimObj.getObjectName(), "DeviceID").toString();

        if (!devInfo.isESSNNN()) { // this code is for using CLI on 2105 to get the LUN ID
          System.out.println("devInfo is for 2105");
          CIMObjectPath hostObj = (CIMObjectPath) inst.getProperty("Antecedent").getValue().getValue();
          String hostID = getFastProperty(0, hostObj, hostObj.getObjectName(), "DeviceID").toString();

          String cmdType = "volumeaccess";
          String identifier = "fmtserver,vol,lun,ports,init,sz,host";
          int tryAgain = 1;  // if esscli fails, try again

          // The cache key joins the command type and format string, so it must change whenever the
          // -fmt list below changes or stale rows with other columns would be parsed.
          Vector results = EssCLICmdHandler.lookupCache(devInfo.ipAddress, // ESS IP address
                                                        cmdType + "-" + identifier);

          // An empty cached vector is treated like a miss, so a failed earlier run that cached no
          // rows triggers a fresh CLI call.
          if ((results == null) || 
              ((results != null) && (results.size() == 0))) {
            String[] esscliCmd;
            int MyArray = 5;
            int tryCount = 0;  // track how many times we tried

            int i = 0;
            String ipAddrStrA = devInfo.ipAddressA;
            // The identity comparison with "" only catches the same string instance, so an equal
            // but distinct empty string still adds the "-b" pair.
            if ((ipAddrStrA != null) && (ipAddrStrA != "")) {
              MyArray += 2;
            }
            // The array is sized before filling: five fixed arguments plus two when a second
            // address is present, for 7 in that case.
            esscliCmd = new String[MyArray];
            esscliCmd[i++] = "-nohdr";
            esscliCmd[i++] = "-fmt";
            esscliCmd[i++] = "server,vol,lun,ports,init,sz,host";  // parameters
            esscliCmd[i++] = "list";
            esscliCmd[i++] = cmdType;  // the command
            if ((ipAddrStrA != null) && (ipAddrStrA != "")) { 
              esscliCmd[i++] = "-b";
              esscliCmd[i++] = devInfo.ipAddressA;
            }

            String[] cmd = EssCLICmdHandler.buildCLICommand(devInfo, esscliCmd);

            if (results == null) {
              results = new Vector();
            }
            // Rows from any earlier attempt are dropped so that only one run's output is parsed
            // and cached.
            results.clear();
            while (tryAgain == 1) {
              Process proc = Runtime.getRuntime().exec(cmd);
              EssCLICmdHandler.getResultFromProcess(proc, results, true);

              // Failure is detected only by the last output line containing "Operation Failed.";
              // any other output counts as success.
              if ((results.size() > 0) && 
                    (((String) results.get(results.size() -1)).indexOf("Operation Failed.") != -1)) {
                // esscli failed, try again
                tryAgain = 1;
                tryCount++;
                // With tryCount starting at 0, the CLI runs at most MAX_RETRY + 1 times before an
                // indication is sent and the loop stops.
                if (tryCount > EssCLICmdHandler.MAX_RETRY) {
                  EssCLICmdHandler.sendProcessIndication(this, 
                     "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
                  TransactionThread.log.debugMessage("esscli list "+ cmdType + " failed, retry attempts exceeded", null);
                  tryAgain = 0;
                } else {
                  TransactionThread.log.debugMessage("esscli list "+ cmdType + " failed, trying again", null);
                  Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
                }
                // Results are cleared after every failed run, including the last one, so an
                // exhausted retry caches an empty vector.
                results.clear();
              } else {
                tryAgain = 0;
              }
            }

            // update cache with these results.
            EssCLICmdHandler.updateCache(devInfo.ipAddress, cmdType + "-" + identifier, results);
          }

          Vector recordHdrs = new Vector();
          String volumeId = null;
          String lunId = null;
          String hostId = null;

          for (int i2 = 0; i2 < results.size(); i2++) {
            // Headers come from the dictionary's header line; rows before the record start line
            // are skipped as data.
            if (i2 == getDictionary().getHeaderLineNumber())
              recordHdrs = createHeader((String) results.elementAt(i2));

            if (i2 >= getDictionary().getRecordStartLineNumber()) {
              StringTokenizer stParser = new StringTokenizer((String) results.elementAt(i2));
              // Tokens are taken one per header column in order, so a row with fewer
              // whitespace-separated tokens than headers throws and ends the whole method through
              // the catch.
              for (int i3 = 0; i3 < recordHdrs.size(); i3++) {
                String wrkHdr = (String) recordHdrs.elementAt(i3);
                String key = stParser.nextToken();
                if (wrkHdr.equalsIgnoreCase("Volume"))
                  volumeId = key;
                else if (wrkHdr.equalsIgnoreCase("LUN"))
                  lunId = key;
                else if (wrkHdr.equalsIgnoreCase("Initiator"))
                  hostId = key;
              }
              // check if both device and host ids match
              if (volumeId.equals(deviceID) && hostId.equals(hostID)) {
                // found matching device id, take the lun
                deviceNumber = lunId;
                // The first row whose volume and initiator both match wins; if none match,
                // DeviceNumber is set to null.
                break;
              }
            }
          }
        } else { // use the info returned in the Dependent of the association
          // For non-2105 devices the LUN number is taken directly from the Dependent reference's
          // DeviceID key.
          cv = this.getKeyValue(inst, "Dependent");
          if (cv != null) {
            cv = this.getKeyValue( (CIMObjectPath) cv.getValue(), "DeviceID");
            if (cv != null) {
              deviceNumber = (String) cv.getValue();
            }
          }
        }
        inst.setProperty("DeviceNumber", 
                new CIMValue( deviceNumber, DT_STRING) );
      } catch(Exception e) {
        TransactionThread.log.exception(e);
      }

    } else if (inst.getClassName().equals("IBMTSESS_ProtocolControllerForPort")) {
      // Access Priority = 0 = All LUNS Reported to Initiator.
      inst.setProperty("AccessPriority", 
        new CIMValue( new UnsignedInt16(0 ), DT_UINT16) );

      // Access State = 3 = Read/Write
      inst.setProperty("AccessState", 
        new CIMValue( new UnsignedInt16(3 ), DT_UINT16) );

      CIMObjectPath cimObj = null;
      CIMValue cv = null;
      String deviceNumber   = null;

      // get the reference
      cv = inst.getProperty("Dependent").getValue();
      cimObj = (CIMObjectPath) cv.getValue();

      Vector keys = cimObj.getKeys();

      // With no keys on the reference, DeviceNumber falls back to "0"; with keys but no DeviceID
      // key, new String(null) throws.
      if ((keys != null) && (keys.size() != 0)) {

        for (int i = 0; i < keys.size(); i++) {
          if (((CIMProperty) keys.get(i)).getName().equals("DeviceID")) { 
            deviceNumber = (String) ((CIMProperty) keys.get(i)).getValue().getValue();
          }
        }

        inst.setProperty("DeviceNumber", 
                new CIMValue( new String( deviceNumber), DT_STRING) );

      } else {
        inst.setProperty("DeviceNumber", 
                new CIMValue( new String("0"), DT_STRING) );
      }
    }

  }

  public String getSecurityScope(CIMObjectPath cimObj){
    return (String)null;
  }

  public CIMObjectPath getSecurityScopeCOP(String DefaultNS) {
    return null;
  }
  
  /**
   * Returns the ESS CLI output lines listing the disk groups
   */
  public static Vector getDiskGrp(GenericProvider p, 
                                  DeviceConfiguration devInfo) {
    Vector result = new Vector();

    try{     
      int nc = 0;
      String ipAddrStrA = devInfo.ipAddressA;
      if ((ipAddrStrA != null) && (ipAddrStrA != "")) {
        nc = 2;
      }    
      // Four fixed arguments, plus "-b" and the second address when one is configured.
      String[] cmd = new String[4+nc];    
      cmd[0] = "-fmt";
      cmd[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
      cmd[2] = "list";
      cmd[3] = "diskgroup";            
      if ((ipAddrStrA != null) && (ipAddrStrA != "")) { 
        cmd[4] = "-b";
        cmd[5] = devInfo.ipAddressA;
      } 
 
      int retry = 1;
      int retryCount = 0;
      
      cmd = EssCLICmdHandler.buildCLICommand(devInfo, cmd);     
      while (retry == 1) {
        // Reset first so that only a detected failure keeps the loop going.
        retry = 0;
        Process CLIProcess = Runtime.getRuntime().exec(cmd);       
        EssCLICmdHandler.getResultFromProcess(CLIProcess, result, true);
        if ((result.size() > 0) && 
              (((String) result.get(result.size() -1)).indexOf("Operation Failed.") != -1)) {
          // esscli failed, try again
          retry = 1;
          retryCount++;
          if (retryCount > EssCLICmdHandler.MAX_RETRY) {
            EssCLICmdHandler.sendProcessIndication(p, 
               "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
            TransactionThread.log.debugMessage("esscli list diskgroup failed, retry attempts exceeded", null);
            retry = 0;
          } else {
            TransactionThread.log.debugMessage("esscli list diskgroup failed, trying again...", null);
            Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
          }
          result.clear();
        } else {
          retry = 0;
        }
      }
      
      // The ESS id is appended even when retries were exhausted and the result is empty.
      EssCLICmdHandler.appendEssID(result, devInfo.id);
      
    } catch (Exception e) {
      TransactionThread.log.exception(e);
      // This message names "list port" although the command run is "list diskgroup".
      TransactionThread.log.debug("exception in esscli list port ", e);
    }

    return result;
  }

  
  /**
   * Unlike getDiskGrp, this goes through executeCmd and passes no second address argument.
   */
  public  Vector getDiskGrpVector(DeviceConfiguration devInfo) {
    Vector result = new Vector();
                 
    String[] paras = new String[4];
    paras[0] = "-fmt";
    paras[1] = "dg,raid,width,dcap,rpm,dd,loc,status";
    paras[2] = "list";
    paras[3] = "diskgroup";    
     
    executeCmd(paras, devInfo, "IBMTSESS_DiskDrive", null, result);
    return result;
  }


  /**
   * Does this provider have to do special processing for a physical component?
   */
  public boolean isStaticPhysicalComponent(String pClassName) {
    if ((pClassName.equalsIgnoreCase("IBMTSESS_PhysicalPackage")) ||
        (pClassName.equalsIgnoreCase("IBMTSESS_DiskDrive")) ||
        (pClassName.equalsIgnoreCase("IBMTSESS_Cluster"))) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Maps the disk group records (or, for clusters, a generated record set)
   * to CIM results for the given static physical component class.
   */
  public Vector staticPhysicalComponentProcessing(String pCIMClassName,
                                                  Vector inputResultVect,
                                                  DeviceConfiguration devInfo,
                                                  String pSensorNumber,
                                                  boolean isEssInst) 
  {
    Vector mapResultVect = new Vector();
    Vector resultsVect = new Vector();
    String devID = null;
    String ipAddr = null;

    if (devInfo != null) {
      devID = devInfo.id;
      ipAddr = devInfo.ipAddress;
    }

    if ((pCIMClassName.equals("IBMTSESS_PhysicalPackage")) ||
        (pCIMClassName.equals("IBMTSESS_DiskDrive"))) {
      Vector returnResult = new Vector();
      // A null or empty input makes the disk groups be fetched here; otherwise the caller's
      // records are mapped as given.
      if ((inputResultVect == null) || 
          ((inputResultVect != null) && (inputResultVect.size() == 0))) {
        // nothing passed in, get the disk groups from the CLI
        returnResult = this.getDiskGrpVector(devInfo);
      } else if ((inputResultVect != null) && (inputResultVect.size() > 0)) {
        returnResult = inputResultVect;
      }

      mapCmdToCim(pCIMClassName, returnResult, mapResultVect, pSensorNumber, isEssInst, devInfo);

    } else if (pCIMClassName.equals("IBMTSESS_Cluster")) {
      // build a header line and one record per cluster address
      Vector tmpVect = new Vector();
      String seperator = getDictionary().getSeperator();
      String miniHdr0 = "Name" + seperator + "ElementName";
      // One record per cluster address, each as "<id>-<address>" under the Name/ElementName
      // header.
      String miniHdrLine1 = devInfo.id + "-" + devInfo.ipAddress;

      // Padding lines keep the synthetic header at the dictionary's header line and the records at
      // its record start line, so mapCmdToCim parses them the same way as CLI output.
      for (int i = 0; i < getDictionary().getRecordStartLineNumber(); i++) {
        if (i < getDictionary().getHeaderLineNumber()) {
          tmpVect.addElement("");
        } else if (i == getDictionary().getHeaderLineNumber()) {
          tmpVect.addElement(miniHdr0);
        } else if (i < getDictionary().getRecordStartLineNumber()) {
          tmpVect.addElement("");
        }
      }
      tmpVect.addElement(miniHdrLine1);

      // Unlike the CLI paths, only null is checked here, so an empty second address still yields a
      // record.
      if (devInfo.ipAddressA != null) { 
        tmpVect.addElement(devInfo.id + "-" + devInfo.ipAddressA);
      }

      mapCmdToCim(pCIMClassName, 
                  tmpVect, 
                  mapResultVect, 
                  pSensorNumber, 
                  isEssInst, 
                  devInfo);
    }

    resultsVect.addAll(mapResultVect);
      
    return resultsVect;
  }

  
  /**
   * Returns a hashtable with  Disk Group and the tot size  
   */
  public Hashtable getDiskGrpTolSize(Vector rawRecords) {
    Hashtable diskGrpTolSize = new Hashtable();

    Vector recordHdrs = new Vector();
    String devicegroup = null;
    String tpcap = null;
    for(int i = 0; i < rawRecords.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) rawRecords.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) rawRecords.elementAt(i));

        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("DG")) {
            devicegroup = key;
          } else if (wrkHdr.equalsIgnoreCase("DCap(GB)")) {
            tpcap = key;
          }
        }

        long size = 0;                
        // "***" marks an unknown capacity and gives size 0; otherwise GB is scaled by 8000, so
        // "36.4" becomes about 291200.
        if (!tpcap.equals("***"))
          size = (long)(8000*Float.valueOf(tpcap).floatValue());
        // Duplicate disk group names overwrite earlier entries; a row without a DCap(GB) column
        // reuses the previous row's value or throws on null.
        diskGrpTolSize.put(devicegroup, new Long(size));                                                        
      }
    }
    return diskGrpTolSize;
  }
  
  
  public Vector getAvailableSizes(DeviceConfiguration devInfo) {
  
    Vector esslist = new Vector();
    Vector results = new Vector();
    Vector vctBasedon = new Vector();
    String essId = devInfo.id;
    
    try {
    
      String identifier = "fmtvs,raid,cap,free,fmt,on,vols,lss,status,ssid";
      Vector cached = EssCLICmdHandler.lookupCache(devInfo.ipAddress, // ESS IP address
                                     "volumespace" + "-" + identifier);
      // Unlike the LUN lookup, an empty cached vector is used as is and does not trigger a CLI
      // call.
      if (cached != null) {
        // results are cached, use cached data
        results = cached;
      } else {
        int nc = 0;
        String ipAddrStrA = devInfo.ipAddressA;
        if ((ipAddrStrA != null) && (ipAddrStrA != "")) {
          nc = 2;
        }

        String[] esscliCmd = new String[4+nc];

        esscliCmd[0] = "-fmt";
        esscliCmd[1] = "vs,raid,cap,free,fmt,on,vols,lss,status,ssid";
        esscliCmd[2] = "list";
        esscliCmd[3] = "volumespace";

        if ((ipAddrStrA != null) && (ipAddrStrA != "")) { 
          esscliCmd[4] = "-b";
          esscliCmd[5] = devInfo.ipAddressA;
        }

        int retry = 1;
        int retryCount = 0;
        esscliCmd = EssCLICmdHandler.buildCLICommand(devInfo, esscliCmd);

        while (retry == 1) {
          retry = 0;
          Process proc = Runtime.getRuntime().exec(esscliCmd);
          EssCLICmdHandler.getResultFromProcess(proc, results, true);
          if ((results.size() > 0) && 
                (((String) results.get(results.size() -1)).indexOf("Operation Failed.") != -1)) {
            // esscli failed, try again
            retry = 1;
            retryCount++;
            if (retryCount > EssCLICmdHandler.MAX_RETRY) {
              EssCLICmdHandler.sendProcessIndication(this, 
                 "Error communicating with ESS Specialist for CLI at " + devInfo.ipAddress);
              TransactionThread.log.debugMessage("esscli list volumespace failed, retry attempts exceeded", null);
              retry = 0;
            } else {
              TransactionThread.log.debugMessage("esscli list volumespace failed, trying again", null);
              Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
            }
            results.clear();
          } else {
            retry = 0;
          }
        }

        // append the ids, factor the device ID into the results.
        EssCLICmdHandler.appendEssID(results, devInfo.id);

        // cache the results
        EssCLICmdHandler.updateCache(devInfo.ipAddress, "volumespace" + "-" + identifier,
                      results);
      } // end of else volumespace info was not cached

    } catch (Exception e) {
      TransactionThread.log.exception(e);
      TransactionThread.log.debug("esscli list volumespace failed ", e);
      // Any exception while fetching returns null rather than an empty list.
      return null;
    } 

    Vector recordHdrs = new Vector();
    for(int i = 0; i < results.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) results.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) results.elementAt(i));

        // Only the first BasedOn column per row is kept; the scan stops there.
        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("BasedOn")) {
            vctBasedon.addElement(key);
            break;
          }
        }
      }
    }

    // get the list of disk groups and total capacity
    Hashtable  diskgrptolsizehash =  getDiskGrpTolSize(getDiskGrp(this,devInfo));

    // keep the sizes of disk groups not used by any volume space
    Enumeration dskenum = diskgrptolsizehash.keys();      
    // Sizes of disk groups that no volume space is based on are returned, in hashtable order,
    // without their names.
    while(dskenum.hasMoreElements()) {
      String tmp =(String)dskenum.nextElement();
      if (!vctBasedon.contains(tmp))      
        esslist.addElement((Long)diskgrptolsizehash.get(tmp));
    }

    return esslist;
  }
    
  /**
   * Returns a hashtable keyed by disk group and size, with 0 for
   * undefined redundancy and -1 otherwise
   */
  private Hashtable getDiskGrpCt(Vector rawRecords) {
    Hashtable dskGrpCt = new Hashtable(); 

    Vector recordHdrs = new Vector();
    String tempstr = null;
    String raid = null;
    long size = 0;
    for(int i = 0; i < rawRecords.size(); i++) {
      if (i == getDictionary().getHeaderLineNumber())
        recordHdrs = createHeader((String) rawRecords.elementAt(i));

      if (i >= getDictionary().getRecordStartLineNumber()) {
        StringTokenizer stParser = new StringTokenizer((String) rawRecords.elementAt(i));
        for (int k = 0; k < recordHdrs.size(); k++) {
          String wrkHdr = (String) recordHdrs.elementAt(k);
          String key = stParser.nextToken();
          if (wrkHdr.equalsIgnoreCase("DG")) {
            tempstr = key;
          } else if (wrkHdr.equalsIgnoreCase("Redundancy")) {
            raid = key;
          } else if (wrkHdr.equalsIgnoreCase("DCap(GB)")) {
            String tpcap = key;
            if (!tpcap.equals("***"))
              size = (long)(8000*Float.valueOf(tpcap).floatValue());
          }
        }

        // Keys are "<DG>:<size>", so two groups with the same name but different sizes stay
        // distinct; size is not reset per row and carries over after a "***" capacity.
        if (raid.equalsIgnoreCase("undefined"))
          dskGrpCt.put(tempstr+":"+new Long(size),new Long(0));
        else 
          dskGrpCt.put(tempstr+":"+new Long(size),new Long(-1));
      }
    }

    return dskGrpCt;
  }
}
