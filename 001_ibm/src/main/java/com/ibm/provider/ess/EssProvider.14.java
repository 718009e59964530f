package com.ibm.provider.ess;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.resource.NIESSDomainElement;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIESSDomainResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.util.tickettaker.TicketTaker;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider  implements EssProviderConstants {

  /**
   * This map is shared by all instances and keyed by storage system ID. The NI pass fills it
   * first, then the CLI pass adds to the entries or extends them.
   */
  public static Hashtable id2DevConf=new Hashtable();
  public Hashtable ipToIPA=new Hashtable();

  private static long deleteCt = -1;

  public static synchronized long getDeleteCounter()
  {
    // The counter starts at -1 and is pre-incremented, so the first call returns 0. The method is
    // synchronized, so concurrent callers always get distinct values.
    return ++deleteCt;
  }
  public void getAPI() {
    NIConnectionManager.initialize(this);
  }

  private void initializeDeviceConfigsForNI() {

    String apiIp;
    String versionString = "N/A";
    DeviceConfiguration dc;
    String storageAPIpA = null;
    NIServices cService = null;
    NIConfigQueryResult queryRes = null;
    List list = null;
    Iterator iterator = null;
    NIESSID essID = null;
    String id = null;

    try {
      // Retrieve the ESS IDs ande build the list of ESSs we support...
      Enumeration apiEn = apiServices.keys();

      // If apiEn is null, nothing is configured.
      if (null == apiEn)
      {
        TransactionThread.log.debugMessage("No Internal Service configured.", null);
        return;
      }

      // Traverse through the services
      while (apiEn.hasMoreElements()) {
        // Obtain an instance of NIServices interface to the ESS of interest.
        // There can be more than one of these.
        apiIp = (String)apiEn.nextElement();
        // The configured alternate address for this API service is applied only to entries created
        // from it. Entries that already exist keep their own alternate.
        storageAPIpA = (String)ipToIPA.get(apiIp);
        cService = (NIServices)getAPIService(apiIp);

        cService.getPhysicalConfigurationService();
        NIDomainService domainService = cService.getDomainService();

        if (null != cService) {
          // Type 1 lists ESSs through the initial configuration service, and types 3 and 5 through
          // the domain service.
          if (cService.getConnectionType() == 1)
          {
            // Look for ESSs...
            NIInitialConfigurationService  cs =  cService.getInitialConfigurationService();
            NIESSDomainResult essr = null;
            if (cs != null)
              essr=cs.getESSs();
            List essl = null;
            if (essr != null)
              essl = essr.getResourceList();
            NIESSDomainElement ed = null;

              if (essl != null) {
                // We have ESS/storage system IDs.
                for (int i=0; i < essl.size(); ++i)
                {
                    ed = (NIESSDomainElement)essl.get(i);
                    essID = ed.getESS();

                    if (essID != null)
                    {
                      String essIdStr = NCache.getStorageSystemID(essID);
                      // check if the Reef with this ID is alreay configured for the server.
                      if(id2DevConf.containsKey(essIdStr)) {
                        TransactionThread.log.debugMessage("Reef "+essIdStr+" is already configured for the ICAT server", null);
                      }
                      else {
                        dc = new DeviceConfiguration();
                        dc.id = essIdStr;
                        dc.apiIpAddress = apiIp;
                        versionString = getNIVersion(cService, essID);
                        dc.NIVersion = versionString;
                        dc.NIVersionA = versionString;
                        dc.CodeEC = versionString;
                        dc.apiRelatedObj = essID;
                        dc.isESSNNN = true;
                        id2DevConf.put(essIdStr,dc);
                      }

                    } // if( essID != null)

                } // List ESS on this InternalService
            } // if (essl != null)

          } // device is ESS NNN
          else if ((cService.getConnectionType() == 3) || (cService.getConnectionType() == 5))
          {
            // These are reset for every service so results from the previous service are never
            // reused.
            queryRes = null;
            list = null;

            if(domainService != null)
              // Look for devices...
              queryRes = domainService.getAllESS();
            if (queryRes != null)
              list = queryRes.getResourceList();

            if((list == null)||(list.size() == 0))
            {
              TransactionThread.log.debugMessage("Internal Service at "+apiIp+" manages no ESSs.",null);
              // A service that reports no devices is skipped, and the loop goes on to the next
              // one.
              continue;
            }

            // Iterate through all 2xxx devices...
            iterator = list.iterator();

            // List ESSID on this domain
            while (iterator.hasNext()) {
              essID = (NIESSID)iterator.next();
              id=NCache.getStorageSystemID(essID);

              // The same ID reported by a second service becomes that entry's alternate API
              // address. The first service seen stays the primary.
              if (id2DevConf.containsKey(id)) {
                 // We already have entry for this id. It means that the same
                 // ESS is configured in 2 iServers for failover and backup.
                 dc = (DeviceConfiguration)id2DevConf.get(id);
                 dc.apiIPAddressA=apiIp;
                 if (dc.NIVersionA == null)
                   dc.NIVersionA = "unknown alternative version";
                 TransactionThread.log.debugMessage("ESS "+id+" is configured in 2 InternalServices at same time: "+    dc.apiIpAddress+" and "+  dc.apiIPAddressA+". To benefit from failover and backup use [ipa] option in setdevice command.", null);
              }
              else {
                dc = new DeviceConfiguration();
                dc.id = id;
                dc.apiIpAddress = apiIp;
                if (null != storageAPIpA)
                {
                  dc.apiIPAddressA=storageAPIpA;
                }
                versionString = "unknown version";
                dc.NIVersion = versionString;
                dc.apiRelatedObj = essID;
                // Type "2105" is the only type marked as not NNN. Every other type gets its NI
                // version queried below.
                dc.isESSNNN = !essID.getType().equals("2105");
                id2DevConf.put(id,dc);
              }

              // This runs for both new and existing entries, so a later service can overwrite the
              // version strings with its own result, including null.
              if (dc.isESSNNN)
              {
                // Call to NI to retrieve the NI version
                versionString = getNIVersion(cService, essID);
                dc.NIVersion = versionString;
                dc.NIVersionA = versionString;
                dc.CodeEC = versionString;
              }

            }

          } // device is 2xxx
        } // if  (this is a service with NI)
        else {
            TransactionThread.log.debugMessage("Could not retrieve InternalServices for "+apiIp,null);
          }
      } // while ()
    } // try()
    catch (Exception e) {
        TransactionThread.log.exception(e);
        TransactionThread.log.debugError("Exception occured in initializing DeviceConfigs InternalServices",null);
    }
  }

  // Returns the common LIC version of the storage servers of the given ESS, or null.
  private String getNIVersion(NIServices cService, NIESSID essID)
  {
    NIConfigQueryResult queryRes;
    List list;
    String[] versionStrings;
    NIPhysicalConfigurationService serverService;

    serverService = cService.getPhysicalConfigurationService();
    queryRes = null;
    list = null;

    // Each failure path below returns null instead of throwing, so one bad ESS does not stop the
    // scan of the other ESSs.
    if (cService.getConnectionType() == 1)
    {
      TransactionThread.log.debugMessage("Calling getStorageServers(NIESSID) for 1750.",null);
      try{
        queryRes=serverService.getStorageServers(essID);
      }
      catch(Exception e) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) threw an excpetion.",null);
        TransactionThread.log.exception(e);
        return null;
      }
      if (queryRes == null) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) returned null.",null);
        return null;
      }

      if (! queryRes.isSuccessful()) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers(NIESSID) not successful, returned "+queryRes.getCode(),null);
        return null;
      }

      list = queryRes.getResourceList();
    }
    else if (cService.getConnectionType() == 3)
    {
      TransactionThread.log.debugMessage("Calling getStorageServers() for 2107.",null);
      try{
        queryRes=serverService.getStorageServers();
      }
      catch(Exception e) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() threw an excpetion.",null);
        TransactionThread.log.exception(e);
        return null;
      }
      if (queryRes == null) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() returned null.",null);
        return null;
      }

      if (! queryRes.isSuccessful()) {
        TransactionThread.log.debugError("NIPhysicalConfigurationService.getStorageServers() not successful, returned "+queryRes.getCode(),null);
        return null;
      }

      List slist = queryRes.getResourceList();
      list=new Vector();
      // For 2xxx return only those that are related to our image
      NIStorageServer ss;
      NIESSID storID = null;
      for (Iterator it=slist.iterator(); it.hasNext();) {
        ss=(NIStorageServer)it.next();
        storID = ss.getID().getESS();
        // Only servers whose ID matches on manufacture plant, sequence, type and image number are
        // kept. A server of another image never contributes to the version.
        if (storID.getManufacturePlant().equals(essID.getManufacturePlant()) &&
            storID.getSequence().equals(essID.getSequence()) &&
            storID.getType().equals(essID.getType()) &&
            storID.getImageNumber() == essID.getImageNumber()) {
          list.add(ss);
        }
      }
    }

    versionStrings = new String[list.size()];
    for (int i = 0; i < list.size(); ++i)
      {
      NIStorageServer server = (NIStorageServer) list.get(i);
      NIVersion version = server.getLICVersion();
      if (version != null)
        {
        int[] versionInts = version.getVersion();
        if (versionInts.length >= 4)
          versionStrings[i] = versionInts[0] + "." + versionInts[1] + "." + versionInts[2] + "." + versionInts[3];
        else
          versionStrings[i] = "";
        }
      else
        versionStrings[i] = "";
      }
    if (versionStrings.length > 0)
      {
      // All servers must report the same string. Any mismatch returns null, even if only one
      // server has "".
      for (int i = 1; i < versionStrings.length; ++i)
        {
        if (! versionStrings[i].equals(versionStrings[i-1]))
          {
          TransactionThread.log.debugError("Version mismatch on NIStorageServers for ESSID "+essID,null);
          return null;
          }
        }
      // With a single matching server, its string is returned as is, and that may be "".
      return versionStrings[0];
      }
    else
      {
        // No matching servers means no version, and the caller stores null.
        TransactionThread.log.debugError("No versions were found for the NIStorageServiers for ESSID "+essID,null);
        return null;
      }
  }

  private void initializeDeviceConfigsForCLI() {

    // Retrieve the ESS IDs ande build the list of ESSs we support...

    String deviceAddress = "";
    String user = "";
    String pw = "";
    DeviceConfiguration d = null;
    String codeECStr = null;
    String essId = null;

    // Each config entry is split on ':' into address, user and password. An entry with fewer than
    // three tokens makes nextToken throw NoSuchElementException outside the try below.
    for (int i = 0; i < configFileInfo.length; i++) {
      StringTokenizer st = new StringTokenizer(configFileInfo[i],":");
      deviceAddress = st.nextToken();
      user     = st.nextToken();
      pw       = st.nextToken();

      // Skip devices that the Internal service already knows as ESS NNN.
      NIServices cService = (NIServices)getAPIService(deviceAddress);
      if (null != cService) {
        // A device whose address already maps to an NNN entry is not queried through the CLI at
        // all.
        DeviceConfiguration essDev = this.getDeviceConfigurationFromIP(deviceAddress);
        if((essDev != null)&&(essDev.id != null)&&(essDev.isESSNNN() == true)) {
          TransactionThread.log.info("EssProvider","initialize","Cannot run esscli on this type of ESS: "+essDev.id);
          continue;
        }
      }

      Vector fileOut = new Vector();

      // Communicate with device to obtain the id that's sought by ESS Specialist.
      // This info is sometimes referred to as the "ESS image ID"...
      Process prcs = null;
      try {
        String[] cmd = { "list", "server", "-nohdr" };
        cmd = EssCLICmdHandler.buildCLICommand(createDeviceConfiguration(configFileInfo[i]), cmd);
        // DEBUG
        String toString = "";
        // Elements 1 through 4 of the built command are left out of the logged text.
        for (int j = 0; j < 10; ++j)
        {
           if (j != 1 && j != 2 && j != 3 && j !=4 && cmd[j] != null)
             toString += " " + cmd[j];
        }
        TransactionThread.log.getMemory("CIM Command received = " + toString);
        // END DEBUG
        boolean retry = true;
        int count = 0;
        while(retry==true) {
          prcs = Runtime.getRuntime().exec(cmd);
          fileOut = new Vector(0, 1);
          EssCLICmdHandler.getResultFromProcess(prcs, fileOut);
          // A first output line containing "esscli", or a last line containing "Operation
          // Failed.", counts as a communication failure and triggers a retry.
          if ( ( fileOut.size() > 0 ) && ((((String) fileOut.get(0)).indexOf("esscli")!=-1) || ((String) fileOut.get(fileOut.size()-1)).indexOf("Operation Failed.")!=-1) ) { // See if we had any problems communicating with the device.
            retry = true;
            count++;
            // The command runs at most MAX_RETRY + 1 times. After the last failure the output is
            // cleared, so the entry is skipped below.
            if(count > EssCLICmdHandler.MAX_RETRY) //Tried too many times.  Operation Failure.
            {
              TransactionThread.log.logError("esscli list server failed for "+deviceAddress+", retry attempts exceeded", fileOut);
              EssCLICmdHandler.sendProcessIndication(this, "Error communicating with ESS Specialist for CLI at " + deviceAddress);
              fileOut.clear();
              retry = false;
            } else {
              TransactionThread.log.logError("esscli list server failed for "+deviceAddress+", trying again...", fileOut);
              Thread.sleep(EssCLICmdHandler.RETRY_SLEEP);
            }
            // Output from a failed attempt is discarded before the next attempt so it cannot be
            // parsed as a result.
            if(count <= EssCLICmdHandler.MAX_RETRY)
            {
              fileOut.clear();
            }
          } else { // The command completed successfully
            retry = false;
          }
        }
      }
      catch (Exception ex) {
        TransactionThread.log.exception(ex);
      }

      if (!fileOut.isEmpty()) {
        codeECStr = null;

        // In the first output line, the first token is taken as the ESS ID and the fifth as the
        // code EC. The three tokens in between are ignored.
        StringTokenizer st1 = new StringTokenizer((String)fileOut.elementAt(0)," ");
        essId      = st1.nextToken();
        st1.nextToken();
        st1.nextToken();
        st1.nextToken();
        codeECStr = st1.nextToken();
        int fail= 0;

        d = (DeviceConfiguration)id2DevConf.get(essId);
        if(d != null) { //This ESS falls under the list of devices controlled by this ICAT server,
          // CLI access is refused for NNN entries even when they were found through their ID
          // rather than their address.
          if((d != null)&&(d.isESSNNN() == true)) {
            TransactionThread.log.info("EssProvider","initialize","Cannot run esscli on this type of ESS: "+essId);
            continue;
          }

          // The first CLI address for an ESS becomes the primary and sets the code EC. Later
          // addresses only fill the alternate fields, and each one replaces the previous
          // alternate.
          if(d.ipAddress == null)
          {
             //The first entry for this ess, store it.
             d.ipAddress = deviceAddress;
             d.userName = user;
             d.password = pw;
             d.CodeEC  = codeECStr;
          } else { //We already have an entry, this must be the alternate.
             TransactionThread.log.info("EssProvider","initialize","CLI already configured for ESS "+essId+". Adding aditional information "+deviceAddress);
             d.ipAddressA = deviceAddress;
             d.userNameA = user;
             d.passwordA = pw;
          }
        } else {
           // Not known yet, add a CLI entry for it
           d = new DeviceConfiguration();
           d.path = "esscli";
           d.id=essId;
           d.ipAddress = deviceAddress;
           d.userName = user;
           d.password = pw;
           d.CodeEC = codeECStr;
           id2DevConf.put(essId,d);
        }

      } // if the fileOut was not empty.

    } // For(<each command line entry provided>)

  }

  private static Hashtable hEssNIEventHandlers = new Hashtable();
  private EssNIHandler essNIHandler;
  private TicketTaker tt;
  protected Hashtable niEventConnections = new Hashtable();

  /**
   * One handler is created per event connection key. The static map is keyed by that ID, so
   * creating handlers again replaces the earlier handler for the same ID.
   */
  private void createNIEventHandlers() {
    EssNIEventHandler n;
    String iaId = null;
    Enumeration niEn = niEventConnections.keys();
    while (niEn.hasMoreElements()) {
      iaId = (String)niEn.nextElement();
      n = new EssNIEventHandler(this, iaId, tt);
      hEssNIEventHandlers.put(iaId, n);
    }
  }

  // =========================================================================
  // Tells whether the class is one of the API-related objects
  // (mirrored pairs, remote volumes and PPRC paths).
  // =========================================================================
  public boolean isAPIObject(String className) {
    // The class names are compared ignoring case, which matches the checks in processAPI.
    if (className.equalsIgnoreCase("IBMTSESS_StorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized") ||
      className.equalsIgnoreCase("IBMTSESS_RemoteVolume") ||
      className.equalsIgnoreCase("IBMTSESS_PPRCPath")) {
      TransactionThread.log.debug("isApiObject");
      return true;
    }
    else
      return false;
    }

  /**
   * Only the mirrored-pair, remote-volume and PPRC path classes fill the result. For any other
   * class an empty vector is returned.
   */
  public Vector processAPI(RequestContext rc, DeviceConfiguration dc) {
    long tTime = System.currentTimeMillis();
    Vector rval = new Vector();

    // Mirrored pairs...
    if (rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_StorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteSourceStorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteTargetStorageSynchronized") ||
      rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_RemoteVolume") ) {
      long t = System.currentTimeMillis();
      essNIHandler.processStorageSynchronized(rc,dc,rval);
      TransactionThread.log.getTime("EssProvider.processAPId(): essNIHandler.processStorageSynchronized() for "+rc.cimClass.getName(),t,System.currentTimeMillis());

    }
    // PPRC Paths...
    else if (rc.cimClass.getName().equalsIgnoreCase("IBMTSESS_PPRCPath")) {
      long t = System.currentTimeMillis();
      essNIHandler.processPPRCPath(rc,dc,rval);
      TransactionThread.log.getTime("EssProvider.processAPId(): essNIHandler.processPPRCPath() for "+rc.cimClass.getName(),t,System.currentTimeMillis());
    }
    TransactionThread.log.getTime("EssProvider.processAPId(): TOTAL for "+rc.cimClass.getName(),tTime,System.currentTimeMillis());
    return rval;
  }

  // =========================================================================
  // Association between IBMTSESS_Provider and IBMTS_ObjectManager, in both
  // directions.
  // =========================================================================
  private Vector processProviderObjMgrAssoc(long requestID, CIMObjectPath cCOP,
                                            String className, String ns, boolean isKeysOnlyRequested) {
    Vector rval = new Vector();
    Vector out = new Vector();
    // From provider to object manager the provider's own instances are returned. The reverse
    // direction enumerates the object manager instances from the CIMOM.
    if (className.equals("IBMTSESS_Provider") && cCOP.getObjectName().equals("IBMTS_ObjectManager")) {
      rval.addAll(doServiceProcessing(className, null, ns, isKeysOnlyRequested, null));
      return rval;
    }
    else if (className.equals("IBMTS_ObjectManager") && cCOP.getObjectName().equals("IBMTSESS_Provider")) {
      Enumeration e = null;
      CIMInstance instance = null;
      CIMObjectPath path = null;
      try {
        e = cimomHandle.enumInstances(new CIMObjectPath("IBMTS_ObjectManager", ns), true, false);
      }
      catch (Exception ex) {
        TransactionThread.log.exception(ex);
        // If enumeration fails, the empty result is returned instead of an error.
        return rval;
      }
      while (e.hasMoreElements()) {
        instance = (CIMInstance)e.nextElement();
        if (isKeysOnlyRequested) {
          // For keys-only requests, a path built with the caller's namespace and the instance keys
          // is returned in place of each instance.
          path = new CIMObjectPath("IBMTS_ObjectManager");
          path.setNameSpace(cCOP.getNameSpace());
          path.setKeys(instance.getKeyValuePairs());
          rval.add(path);
        }
        else {
          rval.add(instance);
        }
      }
      rval.addAll(out);
    }
    return rval;
  }

}
