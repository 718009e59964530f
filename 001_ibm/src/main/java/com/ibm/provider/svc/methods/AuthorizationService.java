package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.util.StringTokenizer;
import java.util.Vector;

//-----------------------------------------------------------------------
//	External methods implements by this class :
//		- startService
//		- stopService
//		- assignAccess
//		- removeAccess
//	Internal methods
//		- checkCreationClassName
//-----------------------------------------------------------------------
public class AuthorizationService implements SVCProviderConstants {

	//-----------------------------------------------------------------------
	//	Method name :	 		startService
	//
	//	Description :			StartService is not implemented.
	//
	//	Parameters : 			aProviderContext representing the Provider context
	//							
	//
	//	Return value :  		1
	// 
	//-----------------------------------------------------------------------
	public CIMValue startService(ProviderContext aProviderContext) {
		
		TransactionThread.log.debugEntry("Input Parameter: none", "");
		
		CIMValue returnedValue = new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32));

		TransactionThread.log.debugExit("Output Parameter", returnedValue);
		return returnedValue;
	}


	//-----------------------------------------------------------------------
	//	Method name :	 		stopService
	//
	//	Description :			StopService is not implemented.
	//
	//	Parameters : 			aProviderContext representing the Provider context
	//
	//	Return value :			1
	//-----------------------------------------------------------------------	
	public CIMValue stopService(ProviderContext aProviderContext) {
		
		TransactionThread.log.debugEntry("Input Parameter: none", "");

		CIMValue returnedValue = new CIMValue(new Integer(1), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		
		TransactionThread.log.debugExit("Out Parameter", returnedValue);
		return returnedValue;
	}


	//-----------------------------------------------------------------------
	//	Method name :	 		removeAccess
	//
	//	Description :			Remove a LUN mask instance and mark the
	//							controller as not accessible.
	//
	//
	//	Parameters : 			aProviderContext	representing the Provider context
	//							aSubject		representing the Subject object Path
	//							anAccessRights	representing the LUN mask object path
	//							aTarget			representing the Target object path
	//
	//	Return value :  		Return 0 if no error occurs
	//
	//	Precondition : 			aSubject, anAccessRights and aTarget must be not null
	//-----------------------------------------------------------------------
	public CIMValue removeAccess(ProviderContext aProviderContext, CIMObjectPath aSubject, CIMObjectPath anAccessRights, CIMObjectPath aTarget) {

		TransactionThread.log.debugEntry("Input Parameter: aSubject  anAccessRights", aSubject, anAccessRights);
		TransactionThread.log.debugEntry("Input Parameter: aTarget", aTarget);

		CIMValue returnedValue;
		long transactionID = aProviderContext.transactionID;		
		String nameSpace = aProviderContext.cop.getNameSpace();

		// Only a Privilege path can be removed; the check reads the CreationClassName key and
		// returns 32769 when it is missing or differs.
		if (checkCreationClassName(anAccessRights, "IBMTSSVC_Privilege") == false) {
			TransactionThread.log.error("GPCVE2036E", "AutorizationService", "removeAccess", new Integer(32769));
			TransactionThread.log.debugError("error -> Unsupported Access Rights", new Integer(32769));
			returnedValue = new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue; 
		}
				
		try {			
			// The access right must belong to the same cluster as the request; a mismatch gives
			// 33024, and any exception from the comparison gives 2.
			if (aProviderContext.source.compareServerIP(aProviderContext.cop, anAccessRights, transactionID) == false) {
				TransactionThread.log.error("GPCVE2036E", "AutorizationService", "removeAccess",	new Integer(33024));								
				TransactionThread.log.debugError("Error -> AccessRights has a cluster scope violation", new Integer(33024));
				returnedValue = new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				return returnedValue;
			}
		} catch (Exception e) {
			TransactionThread.log.debug(this, e);
			TransactionThread.log.err("Failed", new Integer(2));
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;						
		}		

		CIMObjectPath assocPath = new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace);
		// The subject must already have at least one Privilege through AuthorizedSubject,
		// otherwise the call stops with 32768 before anything is changed.
		Vector result = aProviderContext.source.associatorNames(transactionID, assocPath, aSubject, "IBMTSSVC_Privilege", null, null);
		if (result.size() == 0) {
			TransactionThread.log.error("GPCVE2035E", "AutorizationService", "removeAccess", new Integer(32768));
			TransactionThread.log.debugError("Error -> Invalid Subject ", new Integer(32768));
			returnedValue = new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}

		
		CIMObjectPath assocPath2 = new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace);
		// The target must also have at least one Privilege through AuthorizedTarget; with none the
		// result is 32770.
		Vector result2 = aProviderContext.source.associatorNames(transactionID, assocPath2, aTarget, "IBMTSSVC_Privilege", null, null);
		if (result2.size() == 0) {
			TransactionThread.log.error("GPCVE2037E", "AutorizationService", "removeAccess", new Integer(32770));
			TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(32770));
			returnedValue = new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}


		// Tries to find if the volume is taken as a backend volume
		CIMObjectPath assocPath3 = new CIMObjectPath("IBMTSSVC_ProtocolControllerForUnit", nameSpace);
		// A target associated with a StorageVolume through ProtocolControllerForUnit is refused
		// with the same 32770 as an unknown target, so callers cannot tell the two apart.
		Vector result3 = aProviderContext.source.associatorNames(transactionID, assocPath3, aTarget, "IBMTSSVC_StorageVolume", null, null);
		if (result3.size() > 0) {			
			// found a backing storage, no LUN mask access deletion
			TransactionThread.log.error("GPCVE2037E", "AutorizationService", "removeAccess", new Integer(32770));
			TransactionThread.log.debugError("Error -> Invalid Target ", new Integer(32770));
			returnedValue = new CIMValue(new Integer(32770), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}

		
		
		// Change the controller DeviceID as not accessible through this unit
		try {
			// Steps below change repository state. If an exception comes after deleteInstance and
			// before createInstance, the controller stays deleted and 2 is returned.
			InstanceProvider instanceProvider = ((CIMOMHandleLocal) aProviderContext.source.getCIMOMHandle()).getInternalProvider();

			CIMValue lProp				= aProviderContext.source.getFastProperty(transactionID, aTarget, "IBMTSSVC_Controller", "DeviceID");
			String svcPrefixName		= (String) lProp.getValue();
			// Only the part before the first '-' is kept. For example "ABC-host1" gives "ABC". A
			// DeviceID without '-' is kept whole, and an empty one makes nextToken throw.
			StringTokenizer stringTok	= new StringTokenizer(svcPrefixName, "-");
			svcPrefixName				= stringTok.nextToken();
			CIMValue svcPrefixName_value= new CIMValue(svcPrefixName, CIMDataType.getPredefinedType(CIMDataType.STRING));

			// Get the controller SVC part
			CIMClass classRef = new CIMClass("IBMTSSVC_Controller");
			boolean localOnly = true;

			// The instance is read before deletion so its other properties can be copied into the
			// recreated object.
			CIMInstance controllerInstance = instanceProvider.getInstance(transactionID, aTarget, classRef, localOnly);
			
			// Remove this controller object, cannot change key association easily
			instanceProvider.deleteInstance(transactionID, aTarget);
							
			// Change the controller Device Id
			String newDeviceID	= svcPrefixName + "-";
			// The new DeviceID is the prefix followed by a bare '-'. "ABC-host1" becomes "ABC-",
			// which stands for a controller with no granted host.
			CIMValue deviceID	= new CIMValue(newDeviceID, CIMDataType.getPredefinedType(CIMDataType.STRING));				

			// Set the controller DeviceID key and operational property
			Vector controllerKeys = aTarget.getKeys();
			// The key is replaced inside the vector returned by aTarget.getKeys(), so aTarget is
			// expected to carry the new DeviceID when createInstance runs.
			for (int i = 0; i < controllerKeys.size(); i++) {
				if (((CIMProperty) controllerKeys.get(i)).getName().equals("DeviceID")) {						
					controllerKeys.set(i, new CIMProperty("DeviceID", deviceID));											
					break;
				}
			}
			// Just to take care of the operational property
			controllerInstance.setProperty("DeviceID", deviceID);			

			// Set the controller Name property as well
			controllerInstance.setProperty("Name", deviceID);

			// Create again with new DeviceID, marked as non-accessible to this unit
			CIMValue accessUnit		= new CIMValue("false", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
			// AccessGranted is written as the string "false" with the type given by predefined
			// type 10.
			String accessUnitName	= "AccessGranted";
			controllerInstance.setProperty(accessUnitName, accessUnit);
			instanceProvider.createInstance(transactionID, aTarget, controllerInstance);
		} catch (CIMException e) {
			TransactionThread.log.debug(this, e);
			TransactionThread.log.debugError("Failed", new Integer(2));
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}

		// Remove this access right
		try {
			CIMOMHandle cimomHandle = aProviderContext.source.getCIMOMHandle();
			InstanceProvider instanceProvider = ((CIMOMHandleLocal) cimomHandle).getInternalProvider();
						
			// The privilege is deleted only after the controller has been recreated. If this
			// deletion fails, the controller is already marked not granted while the privilege
			// remains.
			instanceProvider.deleteInstance(transactionID, anAccessRights);						
		} catch (CIMException e) {
			TransactionThread.log.debug(this, e);
			TransactionThread.log.err("Failed", new Integer(2));
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;

		}
				
		// Everything is fine	
		TransactionThread.log.debugExit("Output Parameter", new Integer(0));	
		// 0 is returned only after both repository changes have succeeded.
		returnedValue = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		
		return returnedValue;
	}


	//-----------------------------------------------------------------------
	//	Method name :	 		assignAccess
	//
	//	Description :			Create a new LUN mask instance.
	//
	//
	//	Parameters : 			aProviderContext	representing the Provider context
	//							aSubject		representing the Subject object Path
	//							anAccessRights	representing the LUN mask object path
	//							aTarget			representing the Target object path
	//
	//	Return value :  		Return 0 if no error occurs
	//
	//	Precondition : 			aSubject, anAccessRights and aTarget must be not null
	//
	// 	Implementation Remarks:	anAccessRights is not used.  
	//-----------------------------------------------------------------------	
	public CIMValue assignAccess(ProviderContext aProviderContext, CIMObjectPath aSubject, CIMObjectPath anAccessRights, CIMObjectPath aTarget) {
		
		TransactionThread.log.debugEntry("Input Parameter: aSubject  anAccessRights", aSubject, anAccessRights);
		TransactionThread.log.debugEntry("Input Parameter: aTarget", aTarget);

		CIMValue returnedValue;
		long transactionID = aProviderContext.transactionID;		
		String nameSpace = aProviderContext.cop.getNameSpace();

		// The subject must be a StorageHardwareID path, otherwise the result is 4096.
		if (checkCreationClassName(aSubject, "IBMTSSVC_StorageHardwareID") == false) {
			TransactionThread.log.error("GPCVE2033E", "AuthorizationService ", "assignAccess ", new Integer(4096));
			TransactionThread.log.debugError("Error -> Unsupported Subject ", new Integer(4096));
			returnedValue = new CIMValue(new Integer(4096), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}				
 
		try {
			// Subject and target are each checked against the request's cluster. A mismatch gives
			// 33024, an exception gives 2.
			if (aProviderContext.source.compareServerIP(aProviderContext.cop, aSubject, transactionID) == false) {
				TransactionThread.log.error("GPCVE2033E", "AuthorizationService ", "assignAccess ", new Integer(33024));				
				TransactionThread.log.debugError("Error -> Subject has a cluster scope violation ", new Integer(33024));
				returnedValue = new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				return returnedValue;
			}			
		} catch (Exception e) {
			TransactionThread.log.debug(this, e);
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}

		CIMObjectPath assocPath = new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace);		
		// The result of this lookup is not used, so a subject without privileges is still
		// accepted.
		aProviderContext.source.associatorNames(transactionID, assocPath, aSubject, "IBMTSSVC_Privilege", null, null);
		

		// Only a Controller target is accepted; anything else gives 4098.
		if (checkCreationClassName(aTarget, "IBMTSSVC_Controller") == false) {
			TransactionThread.log.debugError("Error -> Unsupported Target ", new Integer(4098));
			TransactionThread.log.error("GPCVE2034E", "AuthorizationService ", "assignAccess ", new Integer(4098));
			returnedValue = new CIMValue(new Integer(4098), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;
		}				
		
		try {
			if (aProviderContext.source.compareServerIP(aProviderContext.cop, aTarget, transactionID) == false) {
				TransactionThread.log.error("GPCVE2033E", "AuthorizationService ", "assignAccess ", new Integer(33024));				
				TransactionThread.log.debugError("Error -> Target has a cluster scope violation ", new Integer(33024));
				returnedValue = new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				return returnedValue;
			}			
		} catch (Exception e) {
			TransactionThread.log.debug(this, e);
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;			
		}

		
		// Tries to find if the volume is taken as a backend volume
		CIMObjectPath assocPath2 = new CIMObjectPath("IBMTSSVC_ProtocolControllerForUnit", nameSpace);
		// A target that backs a StorageVolume is refused with 4098 before any instance is created.
		Vector result2 = aProviderContext.source.associatorNames(transactionID, assocPath2, aTarget, "IBMTSSVC_StorageVolume", null, null);
		if (result2.size() > 0) {			
			// found a backing storage, no LUN mask access assignment
			TransactionThread.log.debugError("Error -> Unsupported Target ", new Integer(4098));
			TransactionThread.log.error("GPCVE2034E", "AuthorizationService ", "assignAccess ", new Integer(4098));
			returnedValue = new CIMValue(new Integer(4098), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;		
		}
		
		
		try {
			CIMOMHandle cimomHandle = aProviderContext.source.getCIMOMHandle();

			
			// Change the controller DeviceID as accessible through this unit
			CIMValue lProp				= aProviderContext.source.getFastProperty(transactionID, aTarget, "IBMTSSVC_Controller", "DeviceID");
			String svcPrefixName		= (String) lProp.getValue();
			StringTokenizer stringTok	= new StringTokenizer(svcPrefixName, "-");
			svcPrefixName				= stringTok.nextToken();
			CIMValue svcPrefixName_value= new CIMValue(svcPrefixName, CIMDataType.getPredefinedType(CIMDataType.STRING));
						
			
			// Create an LUN Masking instance
			CIMValue mSystemName				= aProviderContext.source.getFastProperty(transactionID, aSubject, "IBMTSSVC_StorageHardwareID", "SystemName");
			// The subject SystemName needs at least one ':' followed by text. For example
			// "WWPN:1234" gives the DeviceID "ABC-1234". Without a second token nothing is
			// written and 2 is returned.
			String tmp				= (String) mSystemName.getValue();
			StringTokenizer tok		= new StringTokenizer(tmp, ":");
			if (tok.countTokens() < 2) {
				TransactionThread.log.debugError("Error -> Invalid Subject SystemName ", new Integer(2));
				returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				return returnedValue;
			}
			// The mask path keys use the controller DeviceID prefix as SystemName and the
			// subject's SystemName as Name, so one mask exists per subject name and cluster
			// prefix.
			CIMValue mSystemCreationClassName	= new CIMValue("IBMTS2145", CIMDataType.getPredefinedType(CIMDataType.STRING));
			CIMValue mSystemName_value			= svcPrefixName_value;
			CIMValue mCreationClassName			= new CIMValue("IBMTS2145_AccessControlInformation", CIMDataType.getPredefinedType(CIMDataType.STRING));


			Vector keys = new Vector();
			keys.add(new CIMProperty("SystemCreationClassName", mSystemCreationClassName));
			keys.add(new CIMProperty("SystemName", mSystemName_value));
			keys.add(new CIMProperty("CreationClassName", mCreationClassName));
			keys.add(new CIMProperty("Name", mSystemName));
			CIMObjectPath mask = new CIMObjectPath("IBMTSSVC_Privilege", keys);
			mask.setNameSpace(aProviderContext.cop.getNameSpace());

			CIMClass classRef = cimomHandle.getClass(mask, false);
			CIMInstance maskInstance = classRef.newInstance();
			maskInstance.setProperty("Name", mSystemName);
			maskInstance.setProperty("SystemName", mSystemName_value);
			maskInstance.setProperty("SystemCreationClassName", mSystemCreationClassName);			
			maskInstance.setProperty("CreationClassName", mCreationClassName);
 


			// Write LUN Masking instance
			InstanceProvider instanceProvider = ((CIMOMHandleLocal) cimomHandle).getInternalProvider();			
			// The mask is written before the controller is replaced. If a later step throws, the
			// mask remains and 2 is returned.
			instanceProvider.createInstance(transactionID, mask, maskInstance);

			// Get the controller SVC part
			CIMClass cclassRef = new CIMClass("IBMTSSVC_Controller");
			boolean localOnly = true;
			CIMInstance controllerInstance = instanceProvider.getInstance(transactionID, aTarget, cclassRef, localOnly);
			
			// Remove this controller object, cannot change key association easily
			instanceProvider.deleteInstance(transactionID, aTarget);
		
			// The part after the first ':' of the subject name becomes the DeviceID suffix
			tmp						= tok.nextToken();

			// Change the controller Device Id
			String newDeviceID	= svcPrefixName + "-" + tok.nextToken();
			CIMValue deviceID	= new CIMValue(newDeviceID, CIMDataType.getPredefinedType(CIMDataType.STRING));				

			// Set the controller DeviceID key and operational property
			Vector controllerKeys = aTarget.getKeys();
			// The DeviceID key is updated in place in aTarget's key vector so the recreated
			// controller is keyed by the new ID.
			for (int i = 0; i < controllerKeys.size(); i++) {
				if (((CIMProperty) controllerKeys.get(i)).getName().equals("DeviceID")) {
					controllerKeys.set(i, new CIMProperty("DeviceID", deviceID));						
					break;
				}
			}
			// Just to take care of the operational property
			controllerInstance.setProperty("DeviceID", deviceID);			
			
			// Set the controller Name property as well
			controllerInstance.setProperty("Name", deviceID);
			
			// Create again with new DeviceID, marked as accessible to this unit
			CIMValue accessUnit	= new CIMValue("true", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
			String accessUnitName	= "AccessGranted";
			controllerInstance.setProperty(accessUnitName, accessUnit);
			instanceProvider.createInstance(transactionID, aTarget, controllerInstance);				
		} catch (CIMException e) {
			TransactionThread.log.debug(this, e);
			returnedValue = new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			return returnedValue;			
		}

		
		// 0 means that the mask and the recreated controller were both written.
		returnedValue = new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		TransactionThread.log.debugExit("Output Parameter", returnedValue);
		
		return returnedValue;
	}


	//-----------------------------------------------------------------------
	//	Method name :	 		checkCreationClassName
	//
	//	Description :			This private method is used to test the CreationClassName property
	//							value of the key property.
	//
	//	Parameters : 			aProviderContext 			reference to the object path to check
	//							aCheckClassName 	representing as String the value to compare
	//
	//	Return value :  		Return true if the key value is the same that the one represented by
	//							aCheckClassName, false otherwize.
	//-----------------------------------------------------------------------
	private boolean checkCreationClassName(CIMObjectPath aProviderContext, String aCheckClassName) {
		// Returns true only when some key named CreationClassName equals aCheckClassName exactly,
		// case included. A path without that key gives false, and a key with a null value throws.
		boolean isMyClass		= false;
		Vector object			= aProviderContext.getKeys();

		TransactionThread.log.debugEntry("Input Parameter: aCop aCheckClassName", aProviderContext, aCheckClassName);
				
		for (int i=0;i<object.size();i++) {
			CIMProperty prop = (CIMProperty) object.get(i);
			String propName = prop.getName();
			if (propName.equals("CreationClassName")) {
				String strValue = (String)prop.getValue().getValue();
				if (strValue.equals(aCheckClassName) == true) {
					isMyClass = true;
					break;
				}
			}				
		}
		
		TransactionThread.log.debugExit("Out Parameter: Is a logical value", "");
		return isMyClass;
	}
}
