/*
 * Implements CreateSetting by returning an existing storage setting rather than creating one. It
 * enumerates the provider's IBMTSESS_StorageSetting instances in the caller's namespace and takes
 * the first whose InstanceID is raid5, for either accepted setting type. A reference to it goes
 * into ctx.out as NewSetting. The method returns 0 when one is found,
 * LOGICAL_OP_CANNOT_GET_STORAGESETTING when none matches, INVALID_SETTINGTYPE for types other than
 * 2 or 3, and 2 on any exception.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssProviderConstants;

import java.util.Vector;

public class StorageCapabilities extends MethodHelper implements EssProviderConstants {

  /*
   * Returns the path of the raid5 storage setting as NewSetting
   */  
  public CIMValue CreateSetting (ProviderContext finalCtx, UnsignedInt16 settingType) {

    try {
	  TransactionThread.log.debugEntry("Input Parameter SettingType ", settingType);
      CIMOMHandle _ch = finalCtx.source.getCIMOMHandle();
	  GenericProvider _cp = finalCtx.source;
	  CIMObjectPath _cop = finalCtx.cop;
	  DeviceConfiguration _config = finalCtx.config;
	  long transactionID = finalCtx.transactionID;
		
	  //checking if the settingType value is valid (2 or 3)
      int settingTypeInt = settingType.intValue();
      // A null settingType throws on intValue above and ends in the catch, which returns 2.
      if (!((settingTypeInt == 2) || (settingTypeInt == 3))) 
    	  return createReturnValue(INVALID_SETTINGTYPE, null, null);
		
      CIMObjectPath objectPath = new CIMObjectPath("IBMTSESS_StorageSetting");
      String namespace = _cop.getNameSpace();
      objectPath.setNameSpace(namespace);
	  Vector instances = _cp.enumInstances(transactionID, objectPath, true, _ch.getClass(objectPath,false), false);

      boolean result = false;
      for (int i=0; i<instances.size(); i++) {
	    	CIMInstance inst = (CIMInstance)instances.get(i);
	    	CIMProperty instanceID = inst.getProperty("InstanceID");
	    	String instanceIDValue = (String)instanceID.getValue().getValue();
	    	// The match ignores case and the loop stops at the first hit; the out vector is
	    	// created here if the caller supplied none.
	    	if (instanceIDValue.equalsIgnoreCase("raid5")) {
	    		result = true;
	    		if (finalCtx.out == null)
	    			finalCtx.out = new Vector();
	    		CIMObjectPath newSettingOP = new CIMObjectPath("IBMTSESS_StorageSetting");
	    		newSettingOP.setNameSpace(namespace);
	    	    Vector keyValuePairs = inst.getKeyValuePairs();
	    	    // The reference path copies the matched instance's key properties, so it points to
	    	    // that same instance in the caller's namespace.
	    	    newSettingOP.setKeys(keyValuePairs);
		        CIMProperty newSetting = new CIMProperty("NewSetting",new CIMValue(newSettingOP,CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
		        finalCtx.out.addElement(newSetting);
	    		break;
	    	}
      }

      if (result) {
          TransactionThread.log.debugExit("Output Parameter NewSetting", ((CIMProperty)finalCtx.out.get(0)).getValue());
          return createReturnValue(0L, "");
      }
      else
    	  return createReturnValue(LOGICAL_OP_CANNOT_GET_STORAGESETTING, null, null);
    }
    catch(Exception e) {
	  TransactionThread.log.exception(e);
	  return createReturnValue(2L, "");
    }
  }
}
