package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDataType3380;
import com.ibm.storage.ess.ni.option.config.NIDataType3390;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Storage configuration methods for ESS systems.
 */
public class StorageConfigurationService extends MethodLoadCommon implements
    EssProviderConstants
{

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
                                                  .getPredefinedType(41)));
    }
    else
    {
      // create TheElements value
      outparameters = new CIMProperty("TheElements", new CIMValue(
                                              volumes,
                                              CIMDataType
                                                  .getPredefinedType(29)));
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
}
