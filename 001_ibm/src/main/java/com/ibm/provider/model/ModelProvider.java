/*
 * Answers a fixed set of object-manager classes from values built inside this provider, without
 * going to any device. `initialize` runs the superclass setup, fills `configFileInfo` through
 * `getCLI`, and loads the command dictionary. `processLocalInstances` then matches the requested
 * class name and calls one private builder per class. Each builder fetches the class definition
 * through `cimomHandle`, creates an empty instance and sets constant or runtime-derived
 * properties. Any class that isn't matched, and any failure while building, goes to the superclass
 * handler; the device-command and transaction hooks are stubs that return fixed values.
 */
package com.ibm.provider.model;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOM;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provider whose real work is in `processLocalInstances` and the private builders below it; the
 * remaining overrides of `GenericProvider` return constants or do nothing.
 */
public class ModelProvider extends GenericProvider implements ModelProviderConstants
{
    /**
     * Replaces the inherited `configFileInfo` with a new one-element array; any exception here is
     * logged at debug level and not rethrown, so `initialize` carries on.
     */
    public void getCLI()
    {
        TransactionThread.log.debugMessage("In the getCLI() of ModelProvider.java", null);

        try {
            configFileInfo = new String[1];
            configFileInfo[0] = new String();

        } catch (Exception e) {
            TransactionThread.log.debug("Can't get the configuration file info", e);
        }


    }


    /**
     * Order matters: the superclass setup runs first, then `configFileInfo` is set, then the
     * dictionary returned by `getDictionary()` is filled.
     */
    public void initialize(CIMOMHandle cimomHandle) throws CIMException
    {
        super.initialize(cimomHandle);
        getCLI();
        // `ModelCmdHandler` adds its entries to the dictionary the superclass exposes, so this
        // must run after `super.initialize`.
        ModelCmdHandler.populateDictionary(getDictionary());
    }


    public void cleanup() throws CIMException
    {
    }

    
    /**
     * Always returns null and keeps no per-transaction state, so `endTransaction` has nothing to
     * release.
     */
    public String beginTransaction(long lTransID, String user, String password, String clientAddress, int clientPort) throws CIMException
    {
        return null;
    }


    public void endTransaction(long lTransID) throws CIMException
    {
    }


    /**
     * Ignores all of its arguments and returns the same one-element command array on every call.
     */
    public String[] createDeviceCmd(RequestContext context, String cmdTarget, String methodName, Vector inParameters, DeviceConfiguration deviceConfiguration)
    {
        return new String[]
            { "ModelProvider" };
    }


    /**
     * Runs nothing and always reports 0, leaving `modifiedInstances` untouched.
     */
    public int executeCmd(String[] cliCommand, DeviceConfiguration devConfig, String methodName, RequestContext context, Vector modifiedInstances)
    {
        return 0;
    }


    /**
     * Both security-scope lookups return null for every input.
     */
    public String getSecurityScope(CIMObjectPath objectPath) throws CIMException
    {
        return null;
    }


    public CIMObjectPath getSecurityScopeCOP(String securityScope) throws CIMException
    {
        return null;
    }


    public void doPostProcessing(CIMClass objectClass, String opType, HashMap stats, CIMInstance requestObject, DeviceConfiguration devConfig,
            Vector elapsedTs)
    {
    }
    
    /**
     * Answers requests for six class names itself; any other class name, and any exception raised
     * while building, is passed to the superclass with the same arguments.
     */
    public boolean processLocalInstances(RequestContext context, DeviceConfiguration deviceConfiguration, Vector instances, String methodName, boolean refOnly)
    {
        
        try
        {
              // Class names are compared with `equalsIgnoreCase`, so a request for
              // "ibmts_objectmanager" also takes this branch.
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_ObjectManager") )
              {
                  // The vector is emptied before the generated result is added, so the caller gets
                  // only the locally built instance and none it passed in.
                  instances.removeAllElements();
                  
                 CIMInstance cimObjectManagerInstance = getObjectManagerInstance();
                  
                  // With `pathOnly` set, the caller gets a `CIMObjectPath` built from the instance
                  // rather than the instance itself; each branch below makes the same choice.
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimObjectManagerInstance));
                  }
                  else
                  {
                      instances.add(cimObjectManagerInstance);
                  }
                  
                  return true;
                  
              }
              
              // The namespace builder is the only one that receives the request context; it
              // doesn't read it.
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_NameSpace") )
              {
                  instances.removeAllElements();
                 
                  CIMInstance cimNamespaceInstance = getNamespaceInstance(context);
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimNamespaceInstance));
                  }
                  else
                  {
                      instances.add(cimNamespaceInstance);
                  }
                  return true;
              }
              
              // Each single-instance branch returns true after adding exactly one element, which
              // tells the caller the request was answered here.
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_System") )
              {
                  instances.removeAllElements();
                  CIMInstance cimSystemInstance = getSystemInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimSystemInstance));
                  }
                  else
                  {
                      instances.add(cimSystemInstance);
                  }
                  return true;
              }
              
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_CIMXMLCommunicationMechanism") )
              {
                  instances.removeAllElements();
                  CIMInstance cimCIMXMLInstance = getCIMXMLCommunicationMechanismInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimCIMXMLInstance));
                  }
                  else
                  {
                      instances.add(cimCIMXMLInstance);
                  }
                  return true;
              }
              
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_RegisteredProfile") )
              {
                  instances.removeAllElements();
                  CIMInstance cimServerProfileInstance = getServerProfileInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimServerProfileInstance));
                  }
                  else
                  {
                      instances.add(cimServerProfileInstance);
                  }
                  return true;
              }
              
              // This branch adds four filters in a fixed order: creation, deletion, modification,
              // process indication. Each one becomes a path or a full instance according to
              // `pathOnly`.
              if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_IndicationFilter") )
              {
                  instances.removeAllElements();
                  CIMInstance cimInstCreationFilter = getInstCreationFilterInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimInstCreationFilter));
                  }
                  else
                  {
                      instances.add(cimInstCreationFilter);
                  }
                  CIMInstance cimInstDeletionFilter = getInstDeletionFilterInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimInstDeletionFilter));
                  }
                  else
                  {
                      instances.add(cimInstDeletionFilter);
                  }
                  CIMInstance cimInstModificationFilter = getInstModificationFilterInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimInstModificationFilter));
                  }
                  else
                  {
                      instances.add(cimInstModificationFilter);
                  }
                  CIMInstance cimProcessIndicationFilter = getProcessIndicationFilterInstance();
                  if (context.pathOnly)
                  {
                      instances.add(new CIMObjectPath(cimProcessIndicationFilter));
                  }
                  else
                  {
                      instances.add(cimProcessIndicationFilter);
                  }
                  // True is returned only after all four filters were built; if any builder
                  // throws, control jumps to the catch below instead.
                  return true;
              }
              
        // Reached only when no class name above matched.
        return super.processLocalInstances(context, deviceConfiguration, instances, methodName, refOnly);   
        } catch (Exception e) {
            // Also reached when a builder throws, for example if `cimomHandle` isn't a
            // `CIMOMHandleLocal`. The vector may already have been cleared or partly filled by the
            // branch that failed when it is handed to the superclass.
            return super.processLocalInstances(context, deviceConfiguration, instances, methodName, refOnly);
        }
    }
    
    
    /**
     * Builds a single registered-profile instance from constant values only; nothing is read from
     * configuration.
     */
    private CIMInstance getServerProfileInstance() throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_RegisteredProfile");
        // Each builder fetches the class definition and calls `newInstance` on it, so properties
        // not set below keep whatever values that definition gives a new instance.
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        ci.setProperty("InstanceID", new CIMValue("IBMTS:Server", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("ElementName", new CIMValue("SMIS Server Profile", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Caption", new CIMValue("SMIS Server Profile", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        
        ci.setProperty("RegisteredName", new CIMValue("Server", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("RegisteredVersion", new CIMValue("1.0.2", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // The organization and the single `AdvertiseTypes` entry are stored as unsigned 16-bit
        // values and wrapped in the matching predefined CIM types.
        ci.setProperty("RegisteredOrganization", new CIMValue( new UnsignedInt16(11), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
        
	// set the AdvertiseTypes array
        java.util.Vector valuesVector = new java.util.Vector();
        valuesVector.add(new UnsignedInt16(2));
        ci.setProperty("AdvertiseTypes", new CIMValue(valuesVector, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
        
        return ci;        
    }
    
    /**
     * Builds the object-manager instance by mixing constants with values read from `CIMOM` at call
     * time and the build version loaded from a classpath resource.
     */
    private CIMInstance getObjectManagerInstance() throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_ObjectManager");
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        ci.setProperty("CreationClassName", new CIMValue("IBMTS_ObjectManager", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // `Name` comes from `CIMOM.getServiceID()`. `getNamespaceInstance` uses the same call for
        // `ObjectManagerName`, which links the namespace to this object manager.
        ci.setProperty("Name", new CIMValue(CIMOM.getServiceID(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemCreationClassName", new CIMValue("IBM_TS", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemName", new CIMValue("IBM SSG CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // `getBuildVersion` reads a resource on every call and never throws; on a failed load it
        // falls back to a fixed text.
        ci.setProperty("Version", new CIMValue(getBuildVersion(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        
        
        //set the OperationalStatus []
        java.util.Vector valuesVector = new java.util.Vector();
        valuesVector.add(new UnsignedInt16(2));
        ci.setProperty("OperationalStatus", new CIMValue(valuesVector, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
        
        //set the StatusDescription []
        java.util.Vector valuesVector2 = new java.util.Vector();
        valuesVector2.add("OK");
        ci.setProperty("StatusDescriptions", new CIMValue(valuesVector2, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
        
        
        ci.setProperty("Description", new CIMValue(CIMOM.getServiceDescription(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // `Started` is set to true for every instance this builder returns.
        ci.setProperty("Started", new CIMValue(new Boolean("true"), CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
        ci.setProperty("ElementName", new CIMValue(CIMOM.getServiceName(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        return ci;
    }
    
    
     /**
      * The four filter builders differ only in the indication class they name. "CIM_InstCreation"
      * here appears in `Name`, in the WQL `Query` ("SELECT * FROM CIM_InstCreation") and in both
      * description texts.
      */
     private CIMInstance getInstCreationFilterInstance() throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_IndicationFilter");
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        // `CreationClassName` and `SystemCreationClassName` are both "CIM_IndicationFilter", not
        // the "IBMTS_IndicationFilter" class fetched above.
        ci.setProperty("CreationClassName", new CIMValue("CIM_IndicationFilter", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Name", new CIMValue("CIM_InstCreation", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemCreationClassName", new CIMValue("CIM_IndicationFilter", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemName", new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Query", new CIMValue("SELECT * FROM CIM_InstCreation", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("QueryLanguage", new CIMValue("WQL", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Description", new CIMValue("CIM_InstCreation Filter", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("ElementName", new CIMValue("CIM_InstCreation Filter", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        return ci;
    }
   
      /**
       * Same layout as the creation filter, with "CIM_InstModification" in the name, the query and
       * both descriptions.
       */
      private CIMInstance getInstModificationFilterInstance() throws CIMException {
          CIMObjectPath objectPath = new CIMObjectPath("IBMTS_IndicationFilter");
          CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
          CIMInstance ci = cc.newInstance();
          
          ci.setProperty("CreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Name", new CIMValue("CIM_InstModification",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemCreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemName", new CIMValue("IBMTS",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Query", new CIMValue("SELECT * FROM CIM_InstModification",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("QueryLanguage", new CIMValue("WQL",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Description", new CIMValue( "CIM_InstModification Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("ElementName", new CIMValue( "CIM_InstModification Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          return ci;
      }
      
      
      /**
       * Same layout as the creation filter, with "CIM_InstDeletion" in the name, the query and
       * both descriptions.
       */
      private CIMInstance getInstDeletionFilterInstance() throws CIMException {
          
          CIMObjectPath objectPath = new CIMObjectPath("IBMTS_IndicationFilter");
          CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
          CIMInstance ci = cc.newInstance();
          
          ci.setProperty("CreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Name", new CIMValue("CIM_InstDeletion",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemCreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemName", new CIMValue("IBMTS",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Query", new CIMValue("SELECT * FROM CIM_InstDeletion",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("QueryLanguage", new CIMValue("WQL",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Description", new CIMValue( "CIM_InstDeletion Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("ElementName", new CIMValue( "CIM_InstDeletion Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          
          return ci;
      }
      
      
      /**
       * Same layout as the creation filter, with "CIM_ProcessIndication" in the name, the query
       * and both descriptions.
       */
      private CIMInstance getProcessIndicationFilterInstance() throws CIMException {
          
          CIMObjectPath objectPath = new CIMObjectPath("IBMTS_IndicationFilter");
          CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
          CIMInstance ci = cc.newInstance();
          
          ci.setProperty("CreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Name", new CIMValue("CIM_ProcessIndication",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemCreationClassName", new CIMValue("CIM_IndicationFilter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("SystemName", new CIMValue("IBMTS",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Query", new CIMValue("SELECT * FROM CIM_ProcessIndication",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("QueryLanguage", new CIMValue("WQL",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("Description", new CIMValue( "CIM_ProcessIndication Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          ci.setProperty("ElementName", new CIMValue( "CIM_ProcessIndication Filter",
                  CIMDataType.getPredefinedType(CIMDataType.STRING)));
          
          return ci;
      }
    
    
    /**
     * Loads "/com/ibm/cim/version.txt" as a properties file and returns its `VERSION` entry. If an
     * I/O error or a `NullPointerException` occurs, "not available" is returned instead.
     */
    private String getBuildVersion(){
        
                String buildVersion = "not available";
                try{
                    Properties versionProperties = new Properties();
                    // The `CIMOM` class is looked up once and stored in the static `cimomClass`;
                    // later calls reuse it. The leading "/" makes `getResourceAsStream` resolve
                    // the path from the classpath root rather than from that class's package.
                    InputStream fis = (cimomClass == null ? (cimomClass = classForName("com.ibm.cimom.CIMOM")) : cimomClass).getResourceAsStream("/com/ibm/cim/version.txt");
                    // If the resource is missing, `getResourceAsStream` returns null and `load`
                    // throws a `NullPointerException`, which the second catch handles.
                    versionProperties.load(fis);
                    // The stream is closed only when `load` succeeds; if `load` throws, the close
                    // is skipped.
                    fis.close();

                    buildVersion = versionProperties.getProperty("VERSION");
                }
                catch(IOException ioe){
                    TransactionThread.log.debug("IO Exception. Error loading the version information",  ioe);
                }
                catch(NullPointerException npe){
                    // A `NoClassDefFoundError` from `classForName` is an `Error`, so neither catch
                    // here stops it.
                    TransactionThread.log.debug("Null Pointer Exception. Error loading the version information.",  npe);
                }
                
        return buildVersion;
    }
    
    /**
     * Builds the namespace instance. Its name is derived from a fixed literal and used for both
     * `Name` and `ElementName`.
     */
    private CIMInstance getNamespaceInstance(RequestContext context) throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_NameSpace");
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        ci.setProperty("CreationClassName", new CIMValue("IBMTS_NameSpace", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // Backslashes are swapped for forward slashes, so the literal "\root\ibm" becomes
        // "/root/ibm".
        String name = "\\root\\ibm".replace('\\', '/');
        ci.setProperty("Name", new CIMValue(name, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemCreationClassName", new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemName", new CIMValue("IBM Namespace", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("ObjectManagerCreationClassName", new CIMValue("IBMTS_ObjectManager", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("ObjectManagerName", new CIMValue(CIMOM.getServiceID(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // `ClassInfo` is given the text "10" paired with the UINT16 type, unlike the
        // `UnsignedInt16` objects the other builders use.
        ci.setProperty("ClassInfo", new CIMValue("10", CIMDataType.getPredefinedType(CIMDataType.UINT16)));
        ci.setProperty("ElementName", new CIMValue(name, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        
        return ci;
    }
   
    
   
    
    
    /**
     * Builds the system instance. Its `Name` is an address string chosen from configuration or the
     * local host, falling back to "not available".
     */
    private CIMInstance getSystemInstance () throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_System");
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        String name = "";
        
        boolean isSetSingleInterface = false;
        
         try{
              //The configured SLP registration address is used for the name field of IBMTS_System;
              //if it is "Off" or not a valid IPv4 address, the local host address is used instead.
             
              
              GlobalParms gp = new GlobalParms("cimom.properties");
              
              
              
              // An "Off" setting, in any letter case, skips validation, so `isSetSingleInterface`
              // stays false and the local host address is used.
              if(!gp.iPToRegisterWithSLP.equalsIgnoreCase("Off")){
                  isSetSingleInterface = validateIpAddress ( gp.iPToRegisterWithSLP );
              }
              
              // Only a value that passed `validateIpAddress` is copied into `Name`. A value with
              // three dot-separated parts, or one with a part above 255, goes to the local-host
              // branch instead.
              if(isSetSingleInterface){
                  name = gp.iPToRegisterWithSLP;
              
              }
              else{
                  
                  //if not available, name = getLocalHost
                  InetAddress localHost = InetAddress.getLocalHost();
                  // `getHostAddress` gives the numeric text form of the local address, not a host
                  // name.
                  name = localHost.getHostAddress();
                  
              }
              
         }
         catch(Exception e){
                 // This catch covers errors from reading `cimom.properties`, a null setting, and a
                 // failing `getLocalHost`; `Name` then receives this fixed text.
                 name = "not available";
         }
        
        ci.setProperty("CreationClassName", new CIMValue("IBMTS_System", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Name", new CIMValue(name, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("NameFormat", new CIMValue("Other", CIMDataType.getPredefinedType(CIMDataType.STRING)));
       
        //set the OperationalStatus []
        java.util.Vector valuesVector = new java.util.Vector();
        valuesVector.add(new UnsignedInt16(2));
        ci.setProperty("OperationalStatus", new CIMValue(valuesVector, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
       
        //set the StatusDescription []
        java.util.Vector valuesVector2 = new java.util.Vector();
        valuesVector2.add("OK");
        ci.setProperty("StatusDescriptions", new CIMValue(valuesVector2, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
        ci.setProperty("Description", new CIMValue("IBMTS_System", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        
        return ci;
    }
    
   
    
    
    /**
     * Builds the communication-mechanism instance from constants only. The
     * `FunctionalProfilesSupported` array is written in the order 2, 3, 5, 6, 7, 8, 9.
     */
    private CIMInstance getCIMXMLCommunicationMechanismInstance() throws CIMException {
        
        CIMObjectPath objectPath = new CIMObjectPath("IBMTS_CIMXMLCommunicationMechanism");
        CIMClass cc = ((CIMOMHandleLocal) cimomHandle).getClass(objectPath, false);
        CIMInstance ci = cc.newInstance();
        
        ci.setProperty("CreationClassName", new CIMValue("IBMTS_CIMXMLCommunicationMechanism", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Name", new CIMValue("IBMTS_CIMXMLCommunicationMechanism", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemCreationClassName", new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("SystemName", new CIMValue("IBM XMLCommunicationMechanism", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        ci.setProperty("Version", new CIMValue("1.0", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // `CommunicationMechanism` and the single `AuthenticationMechanismsSupported` entry are
        // unsigned 16-bit values wrapped in their predefined CIM types.
        ci.setProperty("CommunicationMechanism", new CIMValue( new UnsignedInt16(2), CIMDataType.getPredefinedType(CIMDataType.UINT16)));
        ci.setProperty("OtherCommunicationMechanismDescription", new CIMValue("CIM-XML", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        
        
        // set the FunctionalProfilesSupported array
        java.util.Vector valuesVector7 = new java.util.Vector();
        valuesVector7.add(new UnsignedInt16(2));
        valuesVector7.add(new UnsignedInt16(3));
        valuesVector7.add(new UnsignedInt16(5));
        valuesVector7.add(new UnsignedInt16(6));
        valuesVector7.add(new UnsignedInt16(7));
        valuesVector7.add(new UnsignedInt16(8));
        valuesVector7.add(new UnsignedInt16(9));
        ci.setProperty("FunctionalProfilesSupported", new CIMValue(valuesVector7, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
        
        
        //set the OperationalStatus []
        java.util.Vector valuesVector = new java.util.Vector();
        valuesVector.add(new UnsignedInt16(2));
        ci.setProperty("OperationalStatus", new CIMValue(valuesVector, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
        
        //set the StatusDescriptions []
        java.util.Vector valuesVector2 = new java.util.Vector();
        valuesVector2.add("OK");
        ci.setProperty("StatusDescriptions", new CIMValue(valuesVector2, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
        
        // `MultipleOperationsSupported` uses the library constant `CIMValue.FALSE` as its value.
        ci.setProperty("MultipleOperationsSupported", new CIMValue( CIMValue.FALSE, CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
        
        //set the AuthenticationMechanismsSupported
        java.util.Vector valuesVector3 = new java.util.Vector();
        valuesVector3.add(new UnsignedInt16(3));
        ci.setProperty("AuthenticationMechanismsSupported", new CIMValue(valuesVector3, CIMDataType.getPredefinedType(CIMDataType.UINT16_ARRAY)));
        
        
        return ci;
        
    }
   
    
    
    /**
     * Splits the text on "." and requires four tokens, each passing `validateQuad`. A failed token
     * sets the result to false, but the loop still reads the remaining tokens.
     */
    private boolean validateIpAddress ( String ipAddress ) {
   
        boolean result = true;

        String[] segments = new String[ 4 ];

        StringTokenizer tkn = new StringTokenizer ( ipAddress, "." );

        try {

            // If there are fewer than four tokens, `nextElement` throws `NoSuchElementException`
            // on the missing one. The catch below turns that into false.
            for ( int i = 0; i < 4; i++) {

                segments [ i ] = ( String ) tkn.nextElement();
                if ( !validateQuad (  segments [ i ] ) )
                    result = false;

            }

        }catch ( Exception e ) {

            // Catches the missing-token case, and also a `NullPointerException` if the tokenizer
            // was given null.
            result = false;

        }

        return result;

      }

    
     /**
      * Accepts one address segment: non-null, non-blank once trimmed, and an integer from 0 to 255
      * inclusive.
      */
     private boolean validateQuad ( String quad ) {

        boolean result = true;

        if ( quad != null ) {

            // Trimming first lets a segment with surrounding spaces pass. An empty or all-space
            // segment reaches the else branch and is rejected.
            quad = quad.trim();

            if ( quad != null && quad.length() > 0 ) {

                if ( !validateInt ( quad, 0, 255 ) )
                    result = false;
            }
            else
                result = false;
        }
        else
            result = false;

        return result;

    }
    
      
 /**
  * Returns true only when `number` parses as an int within the inclusive bounds. For 0..255, "255"
  * gives true, "256" and "-1" give false, and "1a" gives false through the `NumberFormatException`
  * catch.
  */
 private boolean  validateInt ( String number, int lowerLimit, int upperLimit ) {

        boolean result = false;
        int num = 0;

        try {

          num = Integer.parseInt ( number );

          // Both limits are inclusive because only values strictly outside them are rejected.
          if ( num < lowerLimit || num > upperLimit ) {

              result = false;

          }
          else
            result = true;

        }catch ( NumberFormatException ne ) {

            result = false;

        }

            return result;

      }
    
 // cached class reference used to locate the version resource
 static Class cimomClass;
 
 /**
  * Loads a class by name with `Class.forName`, which also initializes it. A
  * `ClassNotFoundException` is rethrown as an unchecked `NoClassDefFoundError` carrying the same
  * message.
  */
 static Class classForName(String className) {
	 try {
		 return Class.forName(className);
	 } catch (ClassNotFoundException e) {
		 // Because an `Error` is thrown here, callers that catch only `Exception` subclasses, such
		 // as `getBuildVersion`, don't intercept it.
		 throw new NoClassDefFoundError(e.getMessage());
	 }
 }

}
