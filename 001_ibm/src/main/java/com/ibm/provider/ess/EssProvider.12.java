package com.ibm.provider.ess;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssProvider extends GenericProvider implements EssProviderConstants
{
	 /**
	  * Returns 0, 1 or 2 for a reference: 0 when the class is not handled, a key property is null
	  * or the lookup throws; 1 or 2 depending on the checks below.
	  */
	 public int clarifyRef(long iter, CIMObjectPath cop)
    {
		 // For a SCSI protocol controller, 2 means DeviceID equals SystemName ignoring case, 1
		 // means they differ; a CIMException is logged and yields 0.
		 if( cop.getObjectName().equals("IBMTSESS_SCSIProtocolController") ) {
    		String SystemNameString = null;
    		String DeviceIDString = null;
	        try{ 
	        	CIMValue DeviceIDValue = getFastProperty(iter, cop, cop.getObjectName(),"DeviceID");
	        	CIMValue SystemNameValue = getFastProperty(iter, cop, cop.getObjectName(),"SystemName");
	        	DeviceIDString = (String)DeviceIDValue.getValue();
	        	SystemNameString = (String)SystemNameValue.getValue();
	        	if (DeviceIDString == null || SystemNameString == null)
	        		return 0;
	        	if (!DeviceIDString.equalsIgnoreCase(SystemNameString))
	           	    return 1;
	            else
	            	return 2;
	        }
	    	catch(CIMException e)
			{
				TransactionThread.log.exception(e);
			}   
    	    return 0;	    	
    	}
		else if( cop.getObjectName().equals("IBMTSESS_RegisteredProfile") ) {
			// A registered profile path with no keys is an enumeration request and always yields 2
			// without reading any property.
			Vector keys = cop.getKeys();
			if (keys != null && !keys.isEmpty())
			{
		 	  String RegisteredNameString = null;
		 	  try{ 
		 		  CIMValue RegisteredNameValue = getFastProperty(iter, cop, cop.getObjectName(),"RegisteredName");
		 		  RegisteredNameString = (String)RegisteredNameValue.getValue();
		 		  if (RegisteredNameString == null)
		 			  return 0;
		 		  // Any registered name other than "Array" (case-insensitive) yields 1, so
		 		  // "Server" and "Array" profiles are told apart by this result.
		 		  if (!RegisteredNameString.equalsIgnoreCase("Array"))
		 			  return 1;
		 		  else
		 			  return 2;
		 	  }
		 	  catch(CIMException e)
		 	  	{
		 		  TransactionThread.log.exception(e);
		 	  	}   
		 	  return 0;	

			}
			else
				return 2;
      	}
		else
			return 0;
	}
	     
	 /**
	  * Returns true only when the map holds an "Initiator" entry equal to "***" and needProcessing
	  * accepts the device name; a missing entry always gives false.
	  */
	 public boolean clearInst(String deviceName, HashMap map)
	 {
		boolean clear =false;
		Object initiatorStr = map.get("Initiator");
		 
		if (initiatorStr == null)
			return clear;
		else if (needProcessing(deviceName))
			if (initiatorStr.equals("***"))
					clear =true;
				else return clear;
		return clear;
	 }
//add the refs of registered profile
    public Vector processStdProfileAssoc(long iter, CIMObjectPath cop, String ns, String nsName, boolean path) {
         // Builds registered profile and subprofile instances, or their paths when path is true,
         // for the association being traversed; null is returned when an instance cannot be
         // created.
         Vector list = new Vector(); 
         Vector results = new Vector(); 
         boolean enumeration = false;
         // A null cop leaves enumeration false, so the else branch runs and dereferences cop;
         // callers must pass a non-null path unless ns is one of the enumerated classes.
         if (cop != null){
        	 Vector keys = cop.getKeys();
        	 if (keys == null || keys.isEmpty())
        		 enumeration = true;
         }
         
         // With no keys on the source path, every instance of the requested profile class is
         // gathered through doServiceProcessing.
         if(enumeration ){
        	 if (ns.equals("IBMTSESS_RegisteredProfile"))
        		 {
        		 Vector objsThatAreOnePair = new Vector();
        		 objsThatAreOnePair = doServiceProcessing(ns, null,nsName, path,null);
        		 list.addAll(objsThatAreOnePair);
        		 return list;
        		 }
        	 else if (ns.equals("IBMTSESS_RegisteredSubProfile"))
        	     {
        		 Vector objsThatAreOnePair = new Vector();
        		 objsThatAreOnePair = doServiceProcessing(ns, null,nsName,path,null);
        		 list.addAll(objsThatAreOnePair);
        		 return list;
        	     }
        	 }
		 else {
		 // From a registered profile the link goes the other way: an "Array" source maps to the
		 // "Server" profile, and anything else maps to the "Array" profile.
		 if ((ns.equals("IBMTSESS_RegisteredProfile") ) && (cop.getObjectName().equals("IBMTSESS_RegisteredProfile")))
			{
			 String RegisteredNameString = null;
		 	 try{
		 	  CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
		 	  RegisteredNameString = (String)RegisteredNameValue.getValue();
		 	  // RegisteredName is read without a null check; a null value throws
		 	  // NullPointerException, which the CIMException catch does not handle.
		 	  if (RegisteredNameString.equalsIgnoreCase("Array"))
		 	  {
		 		CIMObjectPath esp_instOP = new CIMObjectPath(ns);
		        esp_instOP.setNameSpace(nsName);
		        CIMInstance registedPro_instance = null;
		 		try{
				 	 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
		 		}   catch (Exception e)
		        	{
		     		TransactionThread.log.exception(e);
		     		return null;
		        	}
		 		// Only the keys InstanceID and RegisteredName are set for the "Server" instance,
		 		// unlike the fuller "Array" instance built below.
		 		CIMValue cv = new CIMValue(
					new String("Server"), DT_STRING);
		 		registedPro_instance.setProperty("InstanceID", cv);
		 		cv = new CIMValue(
						new String("Server"), DT_STRING);
		 		registedPro_instance.setProperty("RegisteredName", cv);
		 		if (path)
		 		{
		 			// Keys are copied from the instance so the returned path identifies the same
		 			// object the instance would describe.
		 			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
		 			results.addElement(esp_instOP);
		 		}
		 		else results.addElement(registedPro_instance);
	 		}
		 	  else{
			 		CIMObjectPath esp_instOP = new CIMObjectPath(ns);
			        esp_instOP.setNameSpace(nsName);
			        CIMInstance registedPro_instance = null;
			 		try{
					 	 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
			 		}   catch (Exception e)
			        	{
			     		TransactionThread.log.exception(e);
			     		return null;
			        	}
			 		CIMValue cv = new CIMValue(
						new String("Array"), DT_STRING);
			 		registedPro_instance.setProperty("InstanceID", cv);
			 		CIMValue cv1 = new CIMValue(
							new String("Array"), DT_STRING);
			 		registedPro_instance.setProperty("RegisteredName", cv1);
			 		// RegisteredOrganization 11 is paired with version "1.0.2" on every "Array"
			 		// profile built in this method.
			 		CIMValue cv2 = new CIMValue(
							new UnsignedInt16(11), DT_UINT16);
			 		registedPro_instance.setProperty("RegisteredOrganization", cv2);
			 		CIMValue cv3 = new CIMValue(
							new String("1.0.2"), DT_STRING);
			 		registedPro_instance.setProperty("RegisteredVersion", cv3);
			 		if (path)
			 		{
			 			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
			 			results.addElement(esp_instOP);
			 		}
			 		else results.addElement(registedPro_instance);
		 		}
		 	}   catch(CIMException e){
		 			TransactionThread.log.exception(e);
		 			return null;
		 	}
		 		list.addAll(results);
			return list;
		}
        	else if ((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_StorageSystem"))||
        			((ns.equals("IBMTSESS_RegisteredSubProfile")) && (cop.getObjectName().equals("IBMTS_IndicationFilter"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTS_IndicationFilter"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_ObjectManager"))) ||
        			((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_Namespace"))))
        		{
				 Vector objsThatAreOnePair = new Vector();
				 objsThatAreOnePair = doServiceProcessing(ns, null,nsName, path,null);
				 list.addAll(objsThatAreOnePair);
				 return list;
				}
        	
        	else if ((ns.equals("IBMTSESS_RegisteredProfile")) && (cop.getObjectName().equals("IBMTSESS_RegisteredSubProfile")) ) 
        		{
        		String RegisteredNameString = null;
        		try
        		{
        			CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
        			RegisteredNameString = (String)RegisteredNameValue.getValue();
        			CIMObjectPath esp_instOP = new CIMObjectPath(ns);
        			esp_instOP.setNameSpace(nsName);
        			CIMInstance registedPro_instance = null;
        			// The instance is created before the branch, so a failure here for either
        			// profile goes to the catch below and makes the method return null.
        			registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
        			// A "Provider" subprofile points to the "Server" profile; any other subprofile
        			// points to the "Array" profile.
        			if (RegisteredNameString.equalsIgnoreCase("Provider"))
        			{
        				CIMValue cv = new CIMValue(
        						new String("Server"), DT_STRING);
        				registedPro_instance.setProperty("InstanceID", cv);
				 		CIMValue cv1 = new CIMValue(
								new String("Server"), DT_STRING);
				 		registedPro_instance.setProperty("RegisteredName", cv1);
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		CIMValue cv4 = new CIMValue(
								new String("SNIA"), DT_STRING);
                		registedPro_instance.setProperty("OtherRegisteredOrganization", cv4);
                		// AdvertiseTypes is a one-element uint16 array holding 2, and
                		// OtherRegisteredOrganization is "SNIA".
                		Vector dd = new Vector();
                		dd.add(new UnsignedInt16(2));
                		CIMValue cv5 = new CIMValue(
								dd, DT_UINT16_ARRAY);
                		registedPro_instance.setProperty("AdvertiseTypes", cv5);
                		if (path)
                		{
                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP);
                		}
                		else results.addElement(registedPro_instance);
        			}
        			else {
        				CIMValue cv = new CIMValue(
								new String("Array"), DT_STRING);
        				registedPro_instance.setProperty("InstanceID", cv);
        				CIMValue cv1 = new CIMValue(
								new String("Array"), DT_STRING);
        				registedPro_instance.setProperty("RegisteredName", cv1);
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		CIMValue cv4 = new CIMValue(
								new String("SNIA"), DT_STRING);
                		registedPro_instance.setProperty("OtherRegisteredOrganization", cv4);
                		Vector dd = new Vector();
                		dd.add(new UnsignedInt16(2));
                		CIMValue cv5 = new CIMValue(
								dd, DT_UINT16_ARRAY);
                		registedPro_instance.setProperty("AdvertiseTypes", cv5);
                		if (path)
                		{
                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP);
                		}
                		else results.addElement(registedPro_instance);
        			}
        		}
        		catch (Exception e)
            	{
        			TransactionThread.log.exception(e);
        			return null;
            	}
            list.addAll(results);
        	return list;
            }
        	
        	else if ((ns.equals("IBMTSESS_RegisteredSubProfile")) && (cop.getObjectName().equals("IBMTSESS_RegisteredProfile"))) 
    		{
        		String RegisteredNameString = null;
        		try
        		{
        			CIMValue RegisteredNameValue = getFastProperty(0L, cop, cop.getObjectName(),"RegisteredName");
        			RegisteredNameString = (String)RegisteredNameValue.getValue();
        			CIMObjectPath esp_instOP = new CIMObjectPath(ns);
        			esp_instOP.setNameSpace(nsName);
        			CIMInstance registedPro_instance = null;
        			// A "Server" profile has one subprofile, "Provider"; an "Array" profile has
        			// the ten listed in the loop; any other name yields an empty list.
        			if (RegisteredNameString.equalsIgnoreCase("Server"))
        			{
        				 registedPro_instance = cimomHandle.getClass(esp_instOP, false).newInstance();
        				 CIMValue cv = new CIMValue(
            						new String("Provider"), DT_STRING);
            				registedPro_instance.setProperty("InstanceID", cv);
            				CIMValue cv1 = new CIMValue(
    								new String("Provider"), DT_STRING);
            				registedPro_instance.setProperty("RegisteredName", cv1);
            				if (path)
	                		{
	                			esp_instOP.setKeys(registedPro_instance.getKeyValuePairs());
	                			results.addElement(esp_instOP);
	                		}
	                		else results.addElement(registedPro_instance);
        			}
        			else if (RegisteredNameString.equalsIgnoreCase("Array"))
        			{
        				// one instance per supported subprofile
        				for(int j=0; j < 10; j++){
        					// A fresh path per iteration keeps each returned path's keys separate;
        					// reusing one path would make every result share the last keys.
        					CIMObjectPath esp_instOP1 = new CIMObjectPath(ns);
                			esp_instOP1.setNameSpace(nsName);
                    		try{
        				 	 registedPro_instance = cimomHandle.getClass(esp_instOP1, false).newInstance();
                    		 }   catch (Exception e)
        	            		{
        	                	TransactionThread.log.exception(e);
        	                	return null;
        	            		}
        					if (j ==0)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Extra Capacity Set"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Extra Capacity Set"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==1)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Access Points"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Access Points"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==2)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("LUN Mapping and Masking"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("LUN Mapping and Masking"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==3)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Disk Drive"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Disk Drive"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==4)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Location"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Location"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==5)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("LUN Creation"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("LUN Creation"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==6)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Software"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Software"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==7)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Pool Manipulation, Capabilities and Settings"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Pool Manipulation, Capabilities and Settings"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==8)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Copy Services"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Copy Services"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        					else if (j ==9)
        					{
        						CIMValue cv = new CIMValue(
	            						new String("Extent Mapping"), DT_STRING);
	            				registedPro_instance.setProperty("InstanceID", cv);
	            				CIMValue cv1 = new CIMValue(
	    								new String("Extent Mapping"), DT_STRING);
	            				registedPro_instance.setProperty("RegisteredName", cv1);
        					}
        				
            			CIMValue cv2 = new CIMValue(
									new UnsignedInt16(11), DT_UINT16);
            			registedPro_instance.setProperty("RegisteredOrganization", cv2);
            			CIMValue cv3 = new CIMValue(
								new String("1.0.2"), DT_STRING);
                		registedPro_instance.setProperty("RegisteredVersion", cv3);
                		if (path)
                		{
                			esp_instOP1.setKeys(registedPro_instance.getKeyValuePairs());
                			results.addElement(esp_instOP1);
                		}
                		else results.addElement(registedPro_instance);
            			}
        				
        			}
        			
        		}
        		catch (Exception e)
            	{
        			TransactionThread.log.exception(e);
        			return null;
            	}
            list.addAll(results);
        	return list;
            }
		}
        return list;
    }
    /**
     * Adds association instances or paths for each target protocol controller of assocName that is
     * provider-created, meaning its DeviceID contains "PROVIDER".
     */
    public Vector addMoreCfP(long iter, CIMObjectPath cop, String assocName, String ns, DeviceConfiguration devCfg, boolean path)
    {
        Vector results = new Vector();
        String DeviceId = null;
        String SystemNameString = null;
		Vector tmp = getTPController(iter, cop, assocName,ns,true, devCfg);
        for (int i=0; i<tmp.size(); i++)
        {
        	CIMObjectPath esp_scsiOP = (CIMObjectPath)tmp.get(i);
        	CIMInstance fcPort_instance = null;
        	CIMInstance config_instance = null;
        	CIMValue id = null;
        	CIMValue sn = null;
            // A failure here is only logged; DeviceId then stays null on the first controller, or
            // keeps the previous controller's value, and the check below runs anyway.
            try {
					id = getFastProperty(0L, esp_scsiOP, esp_scsiOP.getObjectName(),"DeviceID");
					// toString on the CIMValue is used, so the test below checks the printed form
					// of the value, not the raw string.
					DeviceId = id.toString();
					sn = getFastProperty(0L, esp_scsiOP, esp_scsiOP.getObjectName(),"SystemName");
		            SystemNameString = sn.toString();
			}catch (Exception e){
					TransactionThread.log.exception(e);
				}
			if (DeviceId.indexOf("PROVIDER") != -1)
			{
				if (assocName.equals("IBMTSESS_ProtocolControllerForPort"))
				{
					// the port IDs precede "-PROVIDER" in the device ID, separated by "-"
					Vector deviceIdVector = new Vector();
					 String Key_portID = null;
					 // Example: "A1-B2-PROVIDER" gives "A1-B2", which splits into ports "A1" and
					 // "B2", one association each; "PROVIDER" without the leading "-" makes
					 // substring throw, because indexOf returns -1.
					 Key_portID = DeviceId.substring(0, DeviceId.indexOf("-PROVIDER"));
					 StringTokenizer st_Port = new StringTokenizer(Key_portID,"-");
					 while( st_Port.hasMoreTokens() ) {
					 String token = st_Port.nextToken();
					 deviceIdVector.add(token);
					 }
				if (!deviceIdVector.isEmpty())	 
				{	
				for (int k=0;k<deviceIdVector.size();k++){
				CIMObjectPath esp_protocolOP = new CIMObjectPath("IBMTSESS_ProtocolControllerForPort");
				esp_protocolOP.setNameSpace(ns);
				CIMObjectPath esp_fcOP = new CIMObjectPath("IBMTSESS_FCPort");
        		esp_fcOP.setNameSpace(ns);
    
            	try{
        			
            		// If class lookup fails the exception is only logged and the instances stay
            		// null, so the setProperty calls below then throw NullPointerException.
            		fcPort_instance = cimomHandle.getClass(esp_fcOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_protocolOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
            	// build the property values
            	String KeyPortID = (String) deviceIdVector.get(k);
        		CIMValue cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
        		// SystemCreationClassName, SystemName, CreationClassName and DeviceID together
        		// make up the key set read back by getKeyValuePairs below.
        		fcPort_instance.setProperty("SystemCreationClassName", cv);
        		cv = new CIMValue(SystemNameString, DT_STRING);
				fcPort_instance.setProperty("SystemName", cv);
            	
        		cv = new CIMValue(
						new String("IBMTSESS_FCPort"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				
				cv = new CIMValue(
						new String(KeyPortID), DT_STRING);
				fcPort_instance.setProperty("DeviceID", cv);
				
				// The port path must get its keys before it is wrapped as a reference value, or
				// the Dependent reference would carry no keys.
				esp_fcOP.setKeys(fcPort_instance.getKeyValuePairs());
				
				
		  		// Predefined type 41 is used for every reference property in this method; the port
		  		// path and the controller path fill the two ends.
		  		CIMValue p1 = new CIMValue(
					      esp_fcOP,
					      CIMDataType.getPredefinedType(41));
		  		config_instance.setProperty("Dependent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(41));
				config_instance.setProperty("Antecedent",p2);
				
			  if (path)
			  {
				 esp_protocolOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_protocolOP);
			  }
			  else results.addElement(config_instance);
				}
			}
			}
			else if (assocName.equals("IBMTSESS_StorageSystemToController"))
			{
				CIMObjectPath esp_systemOP = new CIMObjectPath("IBMTSESS_StorageSystemToController");
				esp_systemOP.setNameSpace(ns);
				CIMObjectPath esp_storageOP = new CIMObjectPath("IBMTSESS_StorageSystem");
				esp_storageOP.setNameSpace(ns);
    
            	try{
            		
            		// Name plus CreationClassName make up the storage system's key; the system
            		// name is the one read from this controller.
            		fcPort_instance = cimomHandle.getClass(esp_storageOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_systemOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
        		CIMValue cv = new CIMValue(
						SystemNameString, DT_STRING);
        		fcPort_instance.setProperty("Name", cv);
        		cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				
				esp_storageOP.setKeys(fcPort_instance.getKeyValuePairs());
				
		  		CIMValue p1 = new CIMValue(
					      esp_storageOP,
					      CIMDataType.getPredefinedType(41));
		  		config_instance.setProperty("GroupComponent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(41));
				config_instance.setProperty("PartComponent",p2);
				
			  if (path)
			  {
				 esp_systemOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_systemOP);
			  }
			  else results.addElement(config_instance);
				
			}
			else if (assocName.equals("IBMTSESS_ConcreteDependencyController"))
			{
				CIMObjectPath esp_controllerOP = new CIMObjectPath("IBMTSESS_ConcreteDependencyController");
				esp_controllerOP.setNameSpace(ns);
				// The service's Name is fixed, so every controller links to the same configuration
				// service of its storage system.
				CIMObjectPath esp_objectOP = new CIMObjectPath("IBMTSESS_ControllerConfigurationService");
				esp_objectOP.setNameSpace(ns);
    
            	try{
            		fcPort_instance = cimomHandle.getClass(esp_objectOP, false).newInstance();
            		config_instance = cimomHandle.getClass(esp_controllerOP, false).newInstance();
            		
            	}catch (Exception e)
            	{
                	TransactionThread.log.exception(e);
            	}
            
            	CIMValue cv = new CIMValue(
						new String("IBMTSESS_StorageSystem"), DT_STRING);
        		fcPort_instance.setProperty("SystemCreationClassName", cv);
        		cv = new CIMValue(
						SystemNameString, DT_STRING);
        		fcPort_instance.setProperty("SystemName", cv);
            	
        		cv = new CIMValue(
						new String("IBMTSESS_ControllerConfigurationService"), DT_STRING);
				fcPort_instance.setProperty("CreationClassName", cv);
				cv = new CIMValue(
						new String("Controller Configuration Service"), DT_STRING);
				fcPort_instance.setProperty("Name", cv);
				esp_objectOP.setKeys(fcPort_instance.getKeyValuePairs());
				
		  		CIMValue p1 = new CIMValue(
					      esp_objectOP,
					      CIMDataType.getPredefinedType(41));
		  		config_instance.setProperty("Antecedent", p1);
        		
				CIMValue p2 = new CIMValue(
					      esp_scsiOP,
					      CIMDataType.getPredefinedType(41));
				config_instance.setProperty("Dependent",p2);
				
			  if (path)
			  {
				 esp_controllerOP.setKeys(config_instance.getKeyValuePairs());
			     results.addElement(esp_controllerOP);
			  }
			  else results.addElement(config_instance);
			}
		
  }
}
    return results;
      }
}
