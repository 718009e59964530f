/*
 * Handles controller configuration requests for a storage provider: creating protocol controllers
 * from ports, redundancy groups or volumes, attaching and detaching volumes, and deleting
 * controllers. Each public method checks the classes and cluster scope of its path arguments
 * through pc.source and answers with a uint32 CIMValue in which 0 means success. Controller and
 * privilege instances are created and deleted in the internal provider reached by casting the
 * CIMOM handle to CIMOMHandleLocal. Volume mappings change through command lines run by
 * pc.source.executeCmd. Controller DeviceIDs take the form group-host, which getRedGroupAndHost
 * splits back, and createPrCtrFromRedGroup writes the host-less group controller for
 * createProtocolController and detachDevice.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.svc.SVCProviderConstants;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ControllerConfigurationService implements SVCProviderConstants {
	
	/**
	 * Pair parsed from a controller DeviceID. Both fields are boxed Integers, so host can be null
	 * when the DeviceID has no hyphen; as a non-static inner class it is created only from
	 * instance methods of this service.
	 */
	class DeviceID {
		Integer host;
		Integer redGroup;
		DeviceID (Integer rg, Integer host) {
			this.redGroup = rg;
			this.host = host;
		}
	}
	
	/**
	 * Reads the controller's DeviceID through getFastProperty and splits it at the first hyphen:
	 * "3-7" gives group 3 and host 7, and "3" gives group 3 with a null host. A non-numeric part
	 * makes Integer.valueOf throw NumberFormatException, which is unchecked and so reaches the
	 * caller outside the declared CIMException.
	 */
	private DeviceID getRedGroupAndHost (ProviderContext pc, CIMObjectPath controller) throws CIMException {
		//controller DeviceID is in the form of <RedGroup>-<host>
		String did = (String) pc.source.getFastProperty(pc.transactionID, controller, "IBMTSSVC_Controller", "DeviceID").getValue();
    	int i = did.indexOf('-'); // presence of index i indicates existance of a host id.
    	if (i == -1) {
    		return new DeviceID(Integer.valueOf(did),null); // no host id, so the host is null
    	}
    	else {
    	// Only the first hyphen splits, so "3-7-1" leaves "7-1" for the host, and that fails to
    	// parse.
    	Integer redGroup = Integer.valueOf(did.substring(0, i));
    	Integer host = Integer.valueOf(did.substring(i + 1));
    	return new DeviceID(redGroup,host);
    	}
	}	
	
  /**
   * Creates a controller and its privilege for one identity after checking that the ports resolve
   * to a single redundancy group. The group number comes from the FC ports' OtherIdentifyingInfo,
   * a redundancy group's Name or a volume's GroupID, and the identity number comes from the
   * identity's InstanceID. Success writes a ProtocolController reference into pc.out and returns
   * 0; a controller or privilege that already exists with the same keys gives 2.
   */
  public CIMValue createProtocolControllerWithPorts( ProviderContext pc,
   
    String                 controllerID, // newID of the new Controller to be created (ignored)
    Vector                 port,         // Array of port paths given by CIMOM
    UnsignedInt16 					protocol,
    CIMObjectPath			   identity,     // CIMObjectName of Identity paths(only one is allowed)
    CIMObjectPath 		     policySet
    ) throws  CIMException {
  	
  	// err starts as code 5 and is replaced by 33024 only right before a cluster-scope return, so
  	// every other branch that returns err returns 5.
  	UnsignedInt32 E_INVALID = new UnsignedInt32 (5L);
  	CIMValue  err = new CIMValue (E_INVALID, CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
  	
  	// Returned only when two FC ports report different redundancy groups.
  	UnsignedInt32 E_DIFFERENT_PORT_GROUP = new UnsignedInt32 (32768L);
  	CIMValue  diffgroup = new CIMValue (E_DIFFERENT_PORT_GROUP, CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
  	
  	
    // Used only to fetch class definitions and, cast to CIMOMHandleLocal, to reach the internal
    // provider that stores the new instances.
    CIMOMHandle ch = pc.source.getCIMOMHandle();
    
  	TransactionThread.log.debugEntry("Input Parameter= ", port);
    // -1 marks that no group has been read yet; each of the three port branches assigns a real
    // group number before it succeeds.
    int portRedGroup = -1;
    
    // An empty or missing port list fails with 5 before any path is parsed.
    if (port == null || port.size() == 0) {
  		TransactionThread.log.debugError("Error = Ports must be specified", err);
    	TransactionThread.log.error("GPCVE2000E", "ControllerConfigurationService", "createProtocolController", err);
    	return err;
    }
    
    // Only protocol value 2 is accepted; any other value, including null, returns 32769 instead of
    // err.
    if (protocol == null || protocol.intValue() != 2) {
  		TransactionThread.log.debugError("Error = Wrong protocol specified: " + protocol, null);
    	TransactionThread.log.error("GPCVE2040E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
    	return new CIMValue (new UnsignedInt32(32769L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
    }
	//Info: All the port belonging to same gruop are only accepted.
    CIMObjectPath portPath = new CIMObjectPath();
    // Only the first element decides which branch runs, so its class sets the meaning of the whole
    // list. Port entries are strings that are parsed and moved into the request's namespace before
    // any lookup.
    portPath.parse((String)port.elementAt(0));
    portPath.setNameSpace(pc.cop.getNameSpace());
    
    // check if port belongs to same storage
    if (!pc.source.compareServerIP(pc.cop, portPath,pc.transactionID)) {
    	//cond check1: same storage
    	err = new CIMValue (new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  		TransactionThread.log.debugError("Error = One of the port params is not in cluster scope", err);
    	TransactionThread.log.error("GPCVE2033E","ControllerConfigurationService", "createProtocolControllerWithPorts", err);
    	return err;
    }
    
    // FC port branch: every element must itself be an FC port in cluster scope, and all must share
    // one redundancy group, read as the first string of OtherIdentifyingInfo. For ports reading 4,
    // 4 and 5, the third one ends the call with 32768.
    if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_FCPort")) {
      Vector    modifyPorts=new Vector();
    
      try {
        CIMObjectPath fcPort  = new CIMObjectPath("IBMTSSVC_FCPort", pc.cop.getNameSpace() );
        // The class is fetched once, outside the loop, and reused for each getInstance call.
        CIMClass fcPortClass = ch.getClass(fcPort,false);
        //Info - cond check2: check all ports in one redgroup or not.
        for(int i=0; i<port.size();i++) {
          // The loop starts at 0, so the first port, already parsed above, is parsed and
          // scope-checked again along with the others.
          CIMObjectPath port_Path=new CIMObjectPath();
          port_Path.parse((String)port.elementAt(i));
		  port_Path.setNameSpace(pc.cop.getNameSpace());
          if(!pc.source.checkClassName(pc.transactionID, port_Path, "IBMTSSVC_FCPort")) {
              //error
    	  	TransactionThread.log.debugError("Error = One of the port params is not an FCPort", err);
    	  	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
    	  	return err;
          }
          if(!pc.source.compareServerIP(pc.cop, port_Path, pc.transactionID)) {
                //error
  	    	err = new CIMValue (new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	  	TransactionThread.log.debugError("Error = One of the port params is not in cluster scope", err);
  	    	TransactionThread.log.error("GPCVE2033E","ControllerConfigurationService", "createProtocolControllerWithPorts", err);
  	    	return err;
          }
          // verify rdgroups for all ports to be same.
          CIMInstance ifsr = pc.source.getInstance(pc.transactionID, port_Path,fcPortClass,false);
          CIMProperty info = ifsr.getProperty("OtherIdentifyingInfo");
          CIMValue infoVal=info.getValue();
          // A missing property, a non-vector value or a non-numeric first entry throws an
          // unchecked exception, which the CIMException catch below does not handle, so it leaves
          // the method.
          int curRedGroup = Integer.valueOf((String)((Vector)infoVal.getValue()).elementAt(0));
          // The first port sets portRedGroup, and each later port must equal it.
          if (portRedGroup != -1) {
        	  if (curRedGroup != portRedGroup) {
      	    	  TransactionThread.log.debugError("Error = Ports are in different redundancy groups. " + curRedGroup + " != " + portRedGroup, null);
      	    	  TransactionThread.log.error("GPCVE2012E","ControllerConfigurationService", "createProtocolControllerWithPorts", diffgroup);
            	  return diffgroup;
        	  }
          } else portRedGroup = curRedGroup;
        }
      }
      
      catch(CIMException e) {
  	    // Any CIMException from parsing, the class lookup or getInstance is reported as 5.
  	    TransactionThread.log.debugError("Error = One of the port params cannot be parsed or does not exist", err);
	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
	    return err;
      }
    
    } else if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_RedundancyGroup")) {
    			// should be only one redgrop for this method
      			if (port.size() != 1) {
      	  	   		// A redundancy group must be the only element; two groups, or a group mixed
      	  	   		// with other paths, return 5.
      	  	   		TransactionThread.log.debugError("Error = Only one RedundancyGroup supported in Port[]", err);
      	    	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
      				return err;
      			}
      			// no comparison for same storage is needed, since the first port was checked above.
      			try {
                // The group number is the second ':'-separated token of Name, so a Name of "sys:4"
                // gives 4. A Name with no ':' makes nextToken throw; that or a non-numeric token
                // returns err, code 5, without logging.
                String sysName = pc.source.getFastProperty(pc.transactionID, portPath, "IBMTSSVC_RedundancyGroup", "Name").toString();
                StringTokenizer st1 = new StringTokenizer(sysName,":");
                st1.nextToken();
                portRedGroup = Integer.parseInt(st1.nextToken());
                
      			}
      			catch (Exception e) {
        	    	return err;
      			}

    } else if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_StorageVolume")) {
			
		// cond: should be only one volume for this method
  			if (port.size() != 1) {
  	  	   		// Same single-element rule as for redundancy groups, here for one storage volume.
  	  	   		TransactionThread.log.debugError("Error = Only one StorageVolume supported in Port[]", err);
  	    	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
  				return err;
  			}
  			// no comparison for same storage is needed, since the first port was checked above.
  			//check Redundancy group of the SV
  			try {
  				// The volume's GroupID is used directly as the group number; any lookup or parse
  				// failure returns 5 without logging.
  				portRedGroup = Integer.parseInt(pc.source.getPropertyValue(pc.transactionID, portPath, "IBMTSSVC_StorageVolume", "GroupID").toString());
  			} catch (Exception e) {
    	    	return err;
  			}

    } else  {
		// cond: nothing else is supported
  	    TransactionThread.log.debugError("Error = Invalid class found in Port[]", err);
        // A first element of any other class ends the call with 5.
        TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolControllerWithPorts", err);
        return err;
    }
    
    ////////// Identity part processing
    if (!pc.source.checkClassName(pc.transactionID, identity, "IBMTSSVC_StorageHardwareID") && !pc.source.checkClassName(pc.transactionID, identity, "IBMTSSVC_Host")) {
		// The identity must be a hardware ID path or a host path; anything else returns 5.
		TransactionThread.log.debugError("Error -> Unsupported Identity ", err);
    	return err;
    }
    // a hardware id that is already assigned to a host is not accepted
  	if (pc.source.checkClassName(pc.transactionID, identity, "IBMTSSVC_StorageHardwareID")) {
  		// A hardware ID that already has an associator through the hosted-hardware-ID association
  		// counts as taken and is refused with 5. Host identities skip this check.
  		Vector assocIds = pc.source.associatorNames(pc.transactionID, new CIMObjectPath("IBMTSSVC_HostedHardwareID",pc.cop.getNameSpace()), identity, null, null, null);
  		if (assocIds.size() > 0 ) {
    		TransactionThread.log.debugError("Error -> Unsupported Identity ", err);
        	return err;
  		}// end of if
    }// end of if
      	try {
            // Unlike the port checks, an exception from the scope comparison is caught and
            // reported as 5, while a plain false answer returns 33024.
            if (!pc.source.compareServerIP(pc.cop, identity, pc.transactionID)) {
      	    	err = new CIMValue (new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
          		TransactionThread.log.debugError("Error = One of the identity params is not in cluster scope", err);
      	    	TransactionThread.log.error("GPCVE2033E","ControllerConfigurationService", "createProtocolControllerWithPorts", err);
      	    	return err;
            }
    	} // end of try
    	catch (Exception e) {
    		TransactionThread.log.debugError("Error -> Unsupported Identity ", err);
        	return err;
    	} // end of try
      	
        // Both branches below replace -1; if parsing fails, the method returns before the value is
        // used.
        int instanceID = -1;
    	try {
	      	// Only an exact object-name match takes the hardware-ID branch; every other identity
	      	// that passed the checks above is read as a host.
	      	if (identity.getObjectName().equals("IBMTSSVC_StorageHardwareID")) {
	      		CIMValue instIDval = pc.source.getFastProperty(pc.transactionID, identity, "IBMTSSVC_StorageHardwareID", "InstanceID");
		      	String instanceIDstr = (String) instIDval.getValue();
		      	// Splitting on both ':' and '-' and taking the second token gives the number: an
		      	// InstanceID of "x:12-y" yields the tokens x, 12 and y, and so 12.
		      	StringTokenizer st1 = new StringTokenizer(instanceIDstr,":-");
		      	st1.nextToken();
		      	instanceID = Integer.parseInt(st1.nextToken());
	      	} else {
	      		CIMValue instIDval = pc.source.getFastProperty(pc.transactionID, identity, "IBMTSSVC_Host", "InstanceID");
		      	String instanceIDstr = (String) instIDval.getValue();
		      	// For a host only ':' separates, so "x:7" yields 7. Fewer than two tokens or a
		      	// non-numeric token lands in the catch and returns 5.
		      	StringTokenizer st1 = new StringTokenizer(instanceIDstr,":");
		      	st1.nextToken();
		      	instanceID = Integer.parseInt(st1.nextToken());
	      	}  		
	      	// Only one controller can be created for one host, if the
	      	// host is not already associated with some controller
    	}
    	catch (Exception e) {
    		TransactionThread.log.debugError("Error -> Unsupported Identity ", err);
        	return err;
    	} // end of try
    	
    	try{
        		StringBuffer did = new StringBuffer();
        		// Builds the DeviceID as group number, hyphen, identity number: group 4 and
        		// identity 7 give "4-7", the form getRedGroupAndHost splits back.
        		did.append(portRedGroup).append("-").append(instanceID);
        		// The DeviceID value is taken before the buffer is extended below, so it keeps the
        		// bare "4-7".
        		CIMValue deviceId = new CIMValue (did.toString(), CIMDataType.getPredefinedType(CIMDataType.STRING));
        		// The two inserts at position 0 run in reverse order, so the buffer reads
        		// ipAddress, then ':', then "4-7"; that string becomes the privilege InstanceID.
        		did.insert(0, ':');
        		did.insert(0, pc.config.ipAddress);
        		CIMValue InstanceId = new CIMValue(did.toString(), CIMDataType.getPredefinedType(CIMDataType.STRING));	
        		
        		// The privilege path gets its keys from a fresh instance carrying only InstanceID,
        		// so it can be looked up before anything is created.
        		CIMObjectPath authPPath = new CIMObjectPath("IBMTSSVC_Privilege", pc.cop.getNameSpace() );
        		CIMClass authPClass = ch.getClass(authPPath, false);
        		CIMInstance authPInstance = authPClass.newInstance();
        		authPInstance.setProperty("InstanceID", InstanceId);
        		authPPath.setKeys(authPInstance.getKeyValuePairs());
        		
        		// Controller keys are copied from the properties set below, so DeviceID and the
        		// system fields must be set before setKeys runs.
        		CIMObjectPath ccPath = new CIMObjectPath("IBMTSSVC_Controller", pc.cop.getNameSpace());
        		CIMClass ccPathClass = ch.getClass(ccPath,false);
        		CIMInstance ccPathInstance = ccPathClass.newInstance();
        		ccPathInstance.setProperty("DeviceID", deviceId);
        		ccPathInstance.setProperty("Name", deviceId);
        		ccPathInstance.setProperty("SystemName", new CIMValue(pc.config.ipAddress, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        		ccPathInstance.setProperty("CreationClassName", new CIMValue("IBMTSSVC_Controller", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        		ccPathInstance.setProperty("SystemCreationClassName", new CIMValue("IBMTSSVC", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        		// The new controller is marked as granting access; the group controller made by
        		// createPrCtrFromRedGroup sets false.
        		ccPathInstance.setProperty("AccessGranted", new CIMValue("true", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
        		ccPath.setKeys(ccPathInstance.getKeyValuePairs());
        		
        		// The cast expects the handle from pc.source to be a CIMOMHandleLocal; any other
        		// handle throws ClassCastException into the outer catch, which returns 2.
        		InstanceProvider thisIP = ((CIMOMHandleLocal)ch).getInternalProvider();
        	    
        		// Existence is tested by letting getInstance throw. The two instances are created
        		// only when both the controller lookup and the privilege lookup fail; if either is
        		// found, control falls out of the try and the method returns 2.
        		try { 
        	    	pc.source.getInstance(pc.transactionID, ccPath, ccPathClass, true);
        	   	} catch (CIMException ce2) { // controller does not exist yet
        	   		
        	   		try { 
        	   			pc.source.getInstance(pc.transactionID, authPPath, authPClass, true);
        	   		} catch (CIMException ce3) {
       		    	    //Finally create the instances 
       		    	    thisIP.createInstance(pc.transactionID, ccPath, ccPathInstance);
 						// The controller is created first, then the privilege. If the second
 						// create throws, the controller is already stored and the catch below
 						// returns 2.
 						thisIP.createInstance(pc.transactionID, authPPath, authPInstance);
 						
        				// The path of the new controller goes back to the caller as the
        				// ProtocolController output parameter.
        				CIMValue cp_val = new CIMValue(ccPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
        				CIMProperty cp = new CIMProperty("ProtocolController", cp_val);
        				pc.out.add(cp);
            			return new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
        	   		}// end of catch --> privilege does not exist
        	   	}// end of catch --> controller does not exist
        	} 
        	    catch (Exception e) {
        	    // Any failure while building or creating the instances, such as a class that
        	    // cannot be fetched, maps to 2.
        	    return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
        	}// end of catch
        	// Reached when the controller or privilege lookup succeeded, meaning the keys are
        	// already in use.
        	return new CIMValue(new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
        	}       
     
  
  /**
   * Variant without an identity. It validates the ports the same way as
   * createProtocolControllerWithPorts, then creates only the group controller through
   * createPrCtrFromRedGroup. It returns 0 once that call completes and 2 if it throws a
   * CIMException.
   */
  public CIMValue createProtocolController( ProviderContext pc, String controllerID, Vector port, UnsignedInt16 protocol) throws  CIMException {
  	UnsignedInt32 E_INVALID = new UnsignedInt32 (5L);
  	CIMValue  err = new CIMValue (E_INVALID, CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
  	
  	UnsignedInt32 E_DIFFERENT_PORT_GROUP = new UnsignedInt32 (32768L);
  	CIMValue  diffgroup = new CIMValue (E_DIFFERENT_PORT_GROUP, CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
  	
    CIMOMHandle ch = pc.source.getCIMOMHandle();
    
  	TransactionThread.log.debugEntry("Input Parameter= ", port);
    int portRedGroup = -1;
    
    if (port == null || port.size() == 0) {
  		TransactionThread.log.debugError("Error = Ports must be specified", err);
    	TransactionThread.log.error("GPCVE2000E", "ControllerConfigurationService", "createProtocolController", err);
    	return err;
    }
    
    // Same early checks and codes as the identity variant: empty ports give 5, and a protocol
    // other than 2 gives 32769.
    if (protocol == null || protocol.intValue() != 2) {
  		TransactionThread.log.debugError("Error = Wrong protocol specified: " + protocol, null);
    	TransactionThread.log.error("GPCVE2040E", "ControllerConfigurationService", "createProtocolController", err);
    	return new CIMValue (new UnsignedInt32(32769L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
    }
  
	//Info: All the port belonging to same gruop are only accepted.
    CIMObjectPath portPath = new CIMObjectPath();
    portPath.parse((String)port.elementAt(0));
    portPath.setNameSpace(pc.cop.getNameSpace());
    
    // check if port belongs to same storage
    if (!pc.source.compareServerIP(pc.cop, portPath,pc.transactionID)) {
    	//cond check1: same storage
    	err = new CIMValue (new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  		TransactionThread.log.debugError("Error = One of the port params is not in cluster scope", err);
    	TransactionThread.log.error("GPCVE2033E","ControllerConfigurationService", "createProtocolController", err);
    	return err;
    }
    
    // FC port rules match the identity variant: all ports must be FC ports in scope and in one
    // group, or the call returns 5, 33024 or 32768.
    if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_FCPort")) {
      Vector    modifyPorts=new Vector();
    
      try {
        CIMObjectPath fcPort  = new CIMObjectPath("IBMTSSVC_FCPort", pc.cop.getNameSpace() );
        CIMClass fcPortClass = ch.getClass(fcPort,false);
        //Info - cond check2: check all ports in one redgroup or not.
        for(int i=0; i<port.size();i++) {
          CIMObjectPath port_Path=new CIMObjectPath();
          port_Path.parse((String)port.elementAt(i));
		  port_Path.setNameSpace(pc.cop.getNameSpace());
          if(!pc.source.checkClassName(pc.transactionID, port_Path, "IBMTSSVC_FCPort")) {
              //error
    	  	TransactionThread.log.debugError("Error = One of the port params is not an FCPort", err);
    	  	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", err);
    	  	return err;
          }
          if(!pc.source.compareServerIP(pc.cop, port_Path, pc.transactionID)) {
                //error
  	    	err = new CIMValue (new UnsignedInt32(33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	  	TransactionThread.log.debugError("Error = One of the port params is not in cluster scope", err);
  	    	TransactionThread.log.error("GPCVE2033E","ControllerConfigurationService", "createProtocolController", err);
  	    	return err;
          }
          // verify rdgroups for all ports to be same.
          CIMInstance ifsr = pc.source.getInstance(pc.transactionID, port_Path,fcPortClass,false);
          CIMProperty info = ifsr.getProperty("OtherIdentifyingInfo");
          CIMValue infoVal=info.getValue();
          int curRedGroup = Integer.valueOf((String)((Vector)infoVal.getValue()).elementAt(0));
          if (portRedGroup != -1) {
        	  if (curRedGroup != portRedGroup) {
      	    	  TransactionThread.log.debugError("Error = Ports are in different redundancy groups. " + curRedGroup + " != " + portRedGroup, null);
      	    	  TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", diffgroup);
            	  return diffgroup;
        	  }
          } else portRedGroup = curRedGroup;
        }
      }
      
      catch(CIMException e) {
  	    TransactionThread.log.debugError("Error = One of the port params cannot be parsed or does not exist", err);
	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", err);
	    return err;
      }
    
    } else if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_RedundancyGroup")) {
    			// should be only one redgrop for this method
      			if (port.size() != 1) {
      	  	   		TransactionThread.log.debugError("Error = Only one RedundancyGroup supported in Port[]", err);
      	    	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", err);
      				return err;
      			}
      			// no comparison for same storage is needed, since the first port was checked above.
                String sysName = pc.source.getFastProperty(pc.transactionID, portPath, "IBMTSSVC_RedundancyGroup", "Name").toString();
                StringTokenizer st1 = new StringTokenizer(sysName,":");
                st1.nextToken();
                portRedGroup = Integer.parseInt(st1.nextToken());
                
    } else if ( pc.source.checkClassName(pc.transactionID, portPath, "IBMTSSVC_StorageVolume")) {
			
		// cond: should be only one volume for this method
  			if (port.size() != 1) {
  	  	   		TransactionThread.log.debugError("Error = Only one StorageVolume supported in Port[]", err);
  	    	    TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", err);
  				return err;
  			}
  			// no comparison for same storage is needed, since the first port was checked above.
  			//check Redundancy group of the SV
  			portRedGroup = Integer.parseInt(pc.source.getPropertyValue(pc.transactionID, portPath, "IBMTSSVC_StorageVolume", "GroupID").toString());

    } else  {
		// cond: nothing else is supported
  	    TransactionThread.log.debugError("Error = Invalid class found in Port[]", err);
        TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "createProtocolController", err);
        return err;
    }

    // create the controller of the redundancy group in the repository
    try {
		// Creates the host-less controller for the group, or keeps it if it is already present,
		// and writes Ports and ProtocolController into pc.out.
		createPrCtrFromRedGroup(pc, ch, portRedGroup);
	} catch (CIMException e) {
    	TransactionThread.log.error("GPCVE2003E", "ControllerConfigurationService", "createProtocolController", null);
	    TransactionThread.log.debugError("Error during creation of controller in repository", null);	
		return new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));	
	}
	CIMValue svc_ret = new CIMValue(new UnsignedInt32 (0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    TransactionThread.log.debugExit("Output Parameter=", new Integer(0));
    return svc_ret;   
  }
  
  /**
   * Builds the controller that stands for a whole redundancy group. DeviceID and Name are the key
   * followed by a hyphen, so key 4 gives "4-" with no host part, and AccessGranted is false. A
   * failed create is only logged as already present, so calling this twice for one group is not an
   * error. The method then appends an empty Ports array and a ProtocolController reference to
   * pc.out, in that order.
   */
  private void createPrCtrFromRedGroup(ProviderContext pc, CIMOMHandle ch, int key) throws CIMException {
    //Create a new controller at this stage if not already created.
	CIMObjectPath dummyCtrPath = new CIMObjectPath("IBMTSSVC_Controller", pc.cop.getNameSpace());
	// The class lookup, getBranch and the property writes are outside the try, so their exceptions
	// reach the caller; only createInstance failures are swallowed.
	CIMClass ctrClass = ch.getClass( dummyCtrPath, false);
	CIMInstance ctrlInst = ctrClass.newInstance();
	
    InstanceProvider thisIP = ((CIMOMHandleLocal)ch).getInternalProvider();
	String dev_id_str = key + "-";

	// system name is the IP address of the first branch
	String ipAddr = pc.source.getBranch(pc.cop)[0].ipAddress;
	
	ctrlInst.setProperty("DeviceID", new CIMValue (dev_id_str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
	ctrlInst.setProperty("CreationClassName", new CIMValue("IBMTSSVC_Controller", CIMDataType.getPredefinedType(CIMDataType.STRING)));
	ctrlInst.setProperty("SystemName", new CIMValue(ipAddr, CIMDataType.getPredefinedType(CIMDataType.STRING)));
	ctrlInst.setProperty("SystemCreationClassName", new CIMValue("IBMTSSVC", CIMDataType.getPredefinedType(CIMDataType.STRING)));
	ctrlInst.setProperty("Name", new CIMValue (dev_id_str, CIMDataType.getPredefinedType(CIMDataType.STRING)));
	ctrlInst.setProperty("AccessGranted", new CIMValue("false", CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)));
	
	// Keys are taken only after all properties are set, so the path matches the instance being
	// created, and the request namespace is then set on it.
	CIMObjectPath ccPath = new CIMObjectPath(ctrlInst.getClassName(), ctrlInst.getKeyValuePairs());
	ccPath.setNameSpace(pc.cop.getNameSpace());
	try {
	thisIP.createInstance(pc.transactionID, ccPath, ctrlInst);
    TransactionThread.log.debugMessage("", "controller instance created in the repository");
	} catch ( CIMException e) {
    // A CIMException from createInstance is treated as the instance already existing and does not
    // stop the method, so the output parameters below are still added.
    TransactionThread.log.debugMessage("instance already created in the repository", "");
	}

	CIMValue cp_val = new CIMValue(ccPath, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
	// Ports is always returned as an empty string array.
	CIMProperty ports = new CIMProperty("Ports", new CIMValue(new Vector(), CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
	pc.out.add(ports);
	CIMProperty cp = new CIMProperty("ProtocolController", cp_val);
	pc.out.add(cp);
  }
  
  /**
   * Removes the mapping between a volume and the host of a controller. The volume must be one of
   * the units associated with the controller. When it is the last one, the host or hardware ID
   * behind the controller's privilege is recorded first; after the map is removed, the group
   * controller is recreated and assignAccess is called with that identity. It returns 0 on
   * success, 5, 33024 or 4096 on invalid input, the command's positive code on a command error,
   * and 2 on other failures.
   */
  public CIMValue detachDevice(ProviderContext pc, CIMObjectPath ctrlPath, CIMObjectPath devicePath) {
    
    GenericProvider src=null;
    String[] cli_res=null;
    Vector output=null;
    CIMObjectPath proc = null;
    // iI is the index for both loops. match first flags a found volume and is later reused to hold
    // the command's return code.
    int iI=0;
    int match=0;
    long transactionID=pc.transactionID;
    String nameSpace=pc.cop.getNameSpace();
      
    src=pc.source;
    
    try {
      CIMOMHandle ch=null;
    
      TransactionThread.log.debugEntry("Input Parameter",devicePath);
      
      // Both paths must pass validateCOP for their classes and lie in the request's cluster scope
      // before anything else is read.
      if(!src.validateCOP(transactionID, devicePath, "IBMTSSVC_StorageVolume")){
      
    	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "detachDevice ", new Integer(5));
        TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new Integer(5));
        return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      
      }
      
      
      if(!src.validateCOP(transactionID, ctrlPath, "IBMTSSVC_Controller")){
      
    	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService", "detachDevice ", new Integer(5));
        TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new Integer(5));
        return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      
      }

      if (!pc.source.compareServerIP(pc.cop, ctrlPath,transactionID)) {
    	TransactionThread.log.error("GPCVE2012E","ControllerConfigurationService ", "attachDevice ", new Integer(33024));
      	TransactionThread.log.debugError("ClusterScopeViolation -> Error Code = ", new Integer(33024));
      	return new CIMValue(new UnsignedInt32 (33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      }
      
      
      if (!pc.source.compareServerIP(pc.cop, devicePath,transactionID)) {
    	TransactionThread.log.error("GPCVE2012E","ControllerConfigurationService ", "attachDevice ", new Integer(33024));
        TransactionThread.log.debugError("ClusterScopeViolation -> Error Code = ", new Integer(33024));
        return new CIMValue(new UnsignedInt32 (33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      }
      
      ch=pc.source.getCIMOMHandle();
      
      // Fetches the volume only to prove it exists; the object path built from it is discarded.
      // Any failure here returns 4096.
      try {
        CIMInstance res=ch.getInstance(devicePath,false);
        new CIMObjectPath(res.getClassName(),res.getKeyValuePairs());
        
      } catch (Exception ex) {
	    	TransactionThread.log.error("GPCVE2027E", "Controller", "removeDevice", new Integer(4096));
	    	TransactionThread.log.debugError("Error = Invalid Device ", new Integer(4096));
			return new CIMValue (new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
      }
      
   
      // The volume's DeviceID, trimmed and used whole, becomes the -n argument of the deletemap
      // command.
      String kval = src.getFastProperty(pc.transactionID, devicePath, "IBMTSSVC_StorageVolume", "DeviceID").getValue().toString().trim();
      
      // check input parameters
      CIMObjectPath assoc=new CIMObjectPath("IBMTSSVC_ProtocolControllerForUnit", nameSpace);
      // Lists the volumes linked to the controller through the protocol-controller-for-unit
      // association; a controller with none returns 4096.
      Vector ret=pc.source.associatorNames(pc.transactionID, assoc, ctrlPath, "IBMTSSVC_StorageVolume", null, null);
    	
      int iC = ret.size();
      if (iC == 0) {
    	TransactionThread.log.error("GPCVE2027E", "Controller", "removeDevice", new Integer(4096));
  	    TransactionThread.log.debugError("Error = Controller must have a Device associated ", new Integer(4096));
  		return new CIMValue (new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
      }

      // loop control
      for(iI=0;iI<iC ;iI++ ) {
    	CIMObjectPath temp=(CIMObjectPath)ret.elementAt(iI);
    
        if(temp.equals(devicePath)) {
          match=1;
          break;
        }
      }
      
      // When the volume is the controller's only unit, the identity behind the controller's
      // privilege is saved now, before the map is removed. The first privilege is used; if there
      // is none, elementAt(0) throws and the outer catch returns 2.
      if ( iC == 1 && match==1)
      {
    	assoc = new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace);
        ret = pc.source.associatorNames(transactionID, assoc, ctrlPath,"IBMTSSVC_Privilege", null, null);
        CIMObjectPath privilege=(CIMObjectPath)ret.elementAt(0);

        assoc = new CIMObjectPath("IBMTSSVC_AuthorizedSubject", nameSpace);
        ret = pc.source.associatorNames(transactionID, assoc, privilege, "IBMTSSVC_Host", null, null);

        // Hosts are looked up first, and a hardware ID is tried only if there is no host; finding
        // neither returns 2.
        if ( ret.size() != 0 ) 
            proc = (CIMObjectPath)ret.elementAt(0);
        else {
                ret = pc.source.associatorNames(transactionID, assoc, privilege, "IBMTSSVC_StorageHardwareID", null, null);
                if (ret.size() != 0 ) 
                    proc = (CIMObjectPath)ret.elementAt(0);
                else {
                	TransactionThread.log.error("GPCVE2003","ControllerConfigurationService","detachDevice", new Integer(2));
                	TransactionThread.log.debugError("Error = cannot get host/sthardwareID of Privilege  ", new Integer(2));
        			return new CIMValue (new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
                }
        }
      }
      
      
      if(match == 1) {        
        // The host number comes from the controller DeviceID. A DeviceID without a host part
        // leaves host null, and toString then throws into the outer catch, which returns 2.
        DeviceID id = getRedGroupAndHost(pc, ctrlPath);
        String hid = id.host.toString();
        String[] args={kval,hid};    
        // For DeviceID "12" and host 7 this formats the command line "... -x deletemap -n 12 -j
        // 7".
        MessageFormat mf=new MessageFormat("svvdisk -x deletemap -n {0} -j {1}");
        cli_res=new String[]{mf.format(args)};
        
        output=new Vector();

        // invoke generic provider's function to run the CLI's and get the output for given CLI command line.
        match=src.executeCmd(cli_res,pc.config, null, null,output);
    
        // match now holds the command result: 0 means success, a positive code is returned to the
        // caller unchanged, and a negative code becomes 2.
        TransactionThread.log.debugMessage("CLI-Response = ", new Integer(match));
        if (match > 0) {
    	  	TransactionThread.log.error("GPCVE2003E", "Controller", "removeDevice", new Integer (match));
    	  	TransactionThread.log.debugError("Error CLI Command= ", new Integer(match));
    	  	return new CIMValue (new UnsignedInt32(match), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
        } else if (match < 0 ) {
    	  	TransactionThread.log.error("GPCVE2003E", "Controller", "removeDevice", new Integer(2));
    	  	TransactionThread.log.debugError("Error CLI Command=", new Integer(2));
    	  	return new CIMValue (new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
        }
        
        // With iC equal to 1 and the volume found, proc was set above, so the identity for
        // assignAccess is known.
        if(iC==1) {
    	// the last volume was detached, so create the controller of the redundancy group again
    	  ProviderContext pc1 = new ProviderContext(pc.transactionID, pc.cop, new Vector(), pc.config, pc.source);
          createPrCtrFromRedGroup(pc1, ch, id.redGroup);
          CIMProperty cp=null;
    	  Vector ot = pc1.out;
    	  // Finds the ProtocolController property by name, ignoring case, so its position in the
    	  // output vector does not matter.
    	  for (iI = 0; iI < ot.size(); iI++) {
    		  CIMProperty tmp	= (CIMProperty)ot.elementAt(iI);
    		  if (tmp.getName().equalsIgnoreCase("ProtocolController")) {cp = tmp; break;}
    	  }
    	  CIMObjectPath cp1 = (CIMObjectPath)cp.getValue().getValue();
    	  LunMaskPrivilegeService lmps;
    	  // The service object registered in the method dictionary for AssignAccess is cast and
    	  // called directly, with the saved identity and the recreated controller path as the only
    	  // access point.
    	  lmps =((LunMaskPrivilegeService)pc.source.getDictionary().getMethodInfo("IBMTSSVC_LunMaskPrivilegeService","AssignAccess").methodProcessor);
    	  Vector accessPoints = new Vector();
    	  accessPoints.add(cp1.toString());
    	  lmps.assignAccess(pc1, proc, null, null, null, null, accessPoints);
        }
      } else {
		// Reached when devicePath is not among the controller's volumes.
		TransactionThread.log.debugExit( "Output Parameter ", new UnsignedInt32(4096L));
    	return new CIMValue(new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      }
      
      CIMValue rt=new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
  
      TransactionThread.log.debugExit( "Output Parameter ", new UnsignedInt32 (0L));
      
      return rt;
      
    } catch(Exception ex) {
    	// Every exception not handled earlier, including those from the association lookups, the
    	// DeviceID parsing and assignAccess, returns 2 after the stack is logged through debug.
    	TransactionThread.log.error("GPCVE2003E", "ControllerConfigurationService", "detachDevice", null);
        TransactionThread.log.debugError("Error during creation of controller in repository", null);
        TransactionThread.log.debug(this, ex);
        return new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
  }

  /**
   * Deletes a controller from the internal provider, together with at most one privilege found
   * through the authorized-target association. Without force, a controller that still has volumes
   * returns 32770. With force and volumes present, each volume's map to the controller's host is
   * removed and the volume is deleted by command line; in every other case the controller and
   * privilege instances are deleted.
   */
  public CIMValue deleteProtocolController(  ProviderContext pc,
    CIMObjectPath    controller,
    Boolean          DeleteResources,
    Boolean          force) {
    
    CIMValue svc_ret;
    
    try {
      TransactionThread.log.debugEntry("Input Parameter: ",controller);
      
      // A null force is treated as false, so only an explicit true removes volumes.
      if(force==null)
        force = new Boolean(false);
      
      CIMOMHandle ch = pc.source.getCIMOMHandle();
      
      if(!pc.source.checkClassName(pc.transactionID, controller,"IBMTSSVC_Controller")){
      
        TransactionThread.log.error("GPCVE2002E", "Controller", "deleteProtocolController", new Integer (5));
        TransactionThread.log.debugError("Error Invalid Controller specified ", new Integer (5));
        return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      
      }
      
      
      if (!pc.source.compareServerIP(pc.cop, controller,pc.transactionID)) {
    	TransactionThread.log.debugError("", new Integer(33024));
    	TransactionThread.log.error("GPCVE2004E", "Controller", "deleteProtocolController", new Integer(33024));
      	return new CIMValue(new UnsignedInt32 (33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      }
      
      // Called only to confirm the controller exists; a CIMException here lands in the outer
      // CIMException catch and returns 5.
      ch.getInstance(controller,false);
      

      // The enumeration is only tested here, not advanced, so its elements are still available
      // when vols reuses it below.
      Enumeration volumes=ch.associatorNames( controller, "IBMTSSVC_ProtocolControllerForUnit",null, null, null);
      
      if( volumes.hasMoreElements() && !force) {
    	  TransactionThread.log.error("GPCVE2006E", "Controller", "deleteProtocolController", new Integer(32770));
          TransactionThread.log.debugError("Error = Controller must not have Storage Volumes attached ", new Integer(32770));
          return new CIMValue (new UnsignedInt32(32770L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      }

      // vols stays null without force, so the volume loop below runs only in forced mode.
      Enumeration vols  = null;
      if(force)
        vols = volumes;
      
      Enumeration auth_subj=ch.associatorNames( controller, "IBMTSSVC_AuthorizedTarget",null, null, null);
      
      Enumeration privs=null;
      
      // privs is the same enumeration as auth_subj, and at most its first element is deleted.
      privs=auth_subj;

      InstanceProvider thisIP = ((CIMOMHandleLocal)ch).getInternalProvider();
      
      // Non-forced path: the controller has no volumes at this point, so the controller and then
      // the first privilege, if any, are deleted directly; a CIMException from either goes to the
      // outer catch and returns 5.
      if(!force) {
    	  thisIP.deleteInstance(pc.transactionID,controller);
    	  if(privs != null && privs.hasMoreElements()) {
    		  thisIP.deleteInstance(pc.transactionID, (CIMObjectPath)privs.nextElement() );
    		  TransactionThread.log.debug("Privilege deleted");
    	  }
      } else {
      	// Forced with volumes: for each volume the map to this controller's host is removed, then
      	// the volume itself is deleted. Failures are recorded and the loop goes on with the next
      	// volume.
      	if(vols != null &&  vols.hasMoreElements())  {
    	  GenericProvider src_g = pc.source;
    	  // Every deletemap needs the host part of the controller DeviceID, so it is read once
    	  // before the loop.
    	  String hid = (getRedGroupAndHost(pc, controller)).host.toString();
    	  boolean mapRemoved = true;
    	  boolean vdisk_delete = true;
    	  while(vols.hasMoreElements()) {
	    	  CIMObjectPath oh = (CIMObjectPath)vols.nextElement();
	    	  String kval = src_g.getFastProperty(pc.transactionID, oh, "IBMTSSVC_StorageVolume", "DeviceID").getValue().toString().trim();
	          String[] args = {kval,hid};    
	          // For volume "12" and host 7 the first command is "... -x deletemap -n 12 -j 7" and
	          // the second is "... -x delete -n 12".
	          MessageFormat mf = new MessageFormat("svvdisk -x deletemap -n {0} -j {1}");
	          String[] cli_res = new String[] {mf.format(args)};
	          Vector output = new Vector();
	          int match = src_g.executeCmd(cli_res, pc.config, null, null, output);
	          TransactionThread.log.debugMessage("CLI-Response = ", new Integer(match));
    	      if (match != 0) {
    		    TransactionThread.log.error("GPCVE2003E", "Controller", "deleteProtocolController", new Integer (match));
          	    TransactionThread.log.debugError("Error CLI Command= ", new Integer(match));
          	    mapRemoved = false; // the remaining volumes are still processed.
	          }
	          args = new String[] {kval};    
	          mf = new MessageFormat("svvdisk -x delete -n {0}");
	          cli_res = new String[] {mf.format(args)};
	          // output is cleared so the second command's lines are not mixed with the first's.
	          output.clear();
	          match = src_g.executeCmd(cli_res, pc.config, null, null, output);
	    	  if (match != 0) {
	    		TransactionThread.log.error("GPCVE2003E", "Controller", "deleteProtocolController", new Integer (match));
	      	    TransactionThread.log.debugError("Error CLI Command= ", new Integer(match));
	      	    vdisk_delete = false;
	          }          	    	  
    	  }
    	  // A failed map removal takes precedence and returns 2; a failed volume delete returns
    	  // 4096 only when every map was removed.
    	  if (!mapRemoved) {
    		  svc_ret = new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		  TransactionThread.log.error("GPCVE2012E", "Controller", "deleteProtocolController", new Integer(2));
    		  TransactionThread.log.debugError("Error = one mapping could not be removed= ", svc_ret);
    		  return svc_ret;
    	  }
    	  if (!vdisk_delete) {
    		  svc_ret = new CIMValue(new UnsignedInt32 (4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		  TransactionThread.log.error("GPCVE2012E", "Controller", "deleteProtocolController", new Integer(4096));
    		  TransactionThread.log.debugError("Info = one vdisk is attached to more than one host ", svc_ret);
    		  return svc_ret;
    	  }
      	}
      else
      {
      	// Forced without volumes: the same deletion as the non-forced path, but any failure,
      	// checked or not, returns 2 here instead of reaching the outer catches.
      	try {
      	thisIP.deleteInstance(pc.transactionID,controller);
      	TransactionThread.log.debug("Controller deleted");
      	if(privs != null && privs.hasMoreElements()) {
      		thisIP.deleteInstance(pc.transactionID, (CIMObjectPath)privs.nextElement());
      		TransactionThread.log.debug("Privilege deleted");}
      	}
      	catch (Exception e2) {
      		svc_ret = new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      		TransactionThread.log.error("GPCVE2012E", "Controller", "deleteProtocolController", new Integer(2));
      		TransactionThread.log.debugError("Error = can't delete persistant instances, may be persistent area is corrupted = ", svc_ret);
      		return svc_ret;
      	}
      	
      }
      }
    } catch(CIMException cim_e) {
    	// A CIMException not caught inside, such as a missing controller or a failed non-forced
    	// delete, is reported as an invalid parameter, 5.
    	svc_ret = new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		TransactionThread.log.error("GPCVE2012E", "Controller", "deleteProtocolController", new Integer(5));
		TransactionThread.log.debugError("Error = Invalid parameter", svc_ret);
		return svc_ret;
    } catch (Exception e) {
    	// Other exceptions, such as a null host from getRedGroupAndHost, return 2.
    	svc_ret = new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		TransactionThread.log.error("GPCVE2012E", "Controller", "deleteProtocolController", new Integer(2));
		TransactionThread.log.debugError("Error = Exception in method ", svc_ret);
		return svc_ret;
    	
    }
    // Reached after each successful branch, including the forced one where all volume commands
    // returned 0.
    svc_ret = new CIMValue(new UnsignedInt32 (0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    TransactionThread.log.debugExit( "Output Parameter ", new Integer(0));
    return svc_ret;    	
  }
  
  /**
   * True only for a non-empty string of ASCII digits: "12" passes, while "", "-1", "+3" and "1a"
   * fail. Only the characters are checked, so a digit string of any length passes.
   */
  private static boolean isDecimalNumber(String s) {
    if (s.length() == 0) return false;
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      if (c < '0' || c > '9') return false;
    }
    return true;
  }

  /**
   * Maps a volume to the host of a controller with the createmap command line, optionally at a
   * given LUN. Both paths must be valid and in cluster scope, the controller must have a
   * privilege, and the controller and the volume must each belong to exactly one redundancy group,
   * the same one. If the controller had no units before the call, its privilege and the controller
   * itself are deleted from the internal provider once the map exists.
   */
  public CIMValue attachDevice ( ProviderContext pc, CIMObjectPath controller, CIMObjectPath DeviceNumber, String LUNumber) {
    CIMValue rt=null;
    String[] cli_res=null;
    Vector output=null;
    String nameSpace=pc.cop.getNameSpace();
    GenericProvider src=pc.source;
  
    try {
      TransactionThread.log.debugEntry("Input Parameter",DeviceNumber);
      
      if(!src.validateCOP(pc.transactionID, DeviceNumber, "IBMTSSVC_StorageVolume")){
      
    	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService ", "attachDevice ", new Integer(5));
        TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new Integer(5));
        return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      
      }
      
      
      if(!src.validateCOP(pc.transactionID, controller, "IBMTSSVC_Controller")){
      
    	TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService ", "attachDevice ", new Integer(5));
        TransactionThread.log.debugError("validateCOP failed -> Error Code = ", new Integer(5));
        return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
      
      }

      if (!pc.source.compareServerIP(pc.cop, controller,pc.transactionID)) {
    	TransactionThread.log.error("GPCVE2012E","ControllerConfigurationService ", "attachDevice ", new Integer(33024));
      	TransactionThread.log.debugError("ClusterScopeViolation -> Error Code = ", new Integer(33024));
      	return new CIMValue(new UnsignedInt32 (33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      }
      
      
      if (!pc.source.compareServerIP(pc.cop, DeviceNumber,pc.transactionID)) {
    	TransactionThread.log.error("GPCVE2012E","ControllerConfigurationService ", "attachDevice ", new Integer(33024));
        TransactionThread.log.debugError("ClusterScopeViolation -> Error Code = ", new Integer(33024));
        return new CIMValue(new UnsignedInt32 (33024L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      }
      
      CIMOMHandle ch=pc.source.getCIMOMHandle();

      CIMObjectPath author_target = new CIMObjectPath("IBMTSSVC_AuthorizedTarget", nameSpace);
      // Only the first privilege is kept; it is the one deleted later when the controller had no
      // units.
      Vector privileges = src.associatorNames(pc.transactionID, author_target, controller, "IBMTSSVC_Privilege", null, null);
      if(privileges.size() == 0) {    	
    	TransactionThread.log.error("GPCVE2026E", "ControllerConfigurationService ", "attachDevice", new Integer(32768));
        TransactionThread.log.debugError("Error = Controller must have a Privilege associated ", new Integer(32768));
  		return new CIMValue (new UnsignedInt32(32768L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
  		}
      CIMObjectPath p = (CIMObjectPath)privileges.elementAt(0);
    
      CIMObjectPath ctrl_assoc=new CIMObjectPath("IBMTSSVC_SystemController", nameSpace);      
      CIMObjectPath dev_assoc =new CIMObjectPath("IBMTSSVC_SystemVolume", nameSpace);
      
      // Each side must resolve to exactly one redundancy group through its system association.
      // Zero or several groups on either side, or two different groups, return 4096.
      Vector ctrl_red_groups = src.associatorNames(pc.transactionID, ctrl_assoc, controller, "IBMTSSVC_RedundancyGroup", null, null);
      Vector dev_red_groups = src.associatorNames(pc.transactionID, dev_assoc, DeviceNumber, "IBMTSSVC_RedundancyGroup", null, null);
      // both should belong to same redgroup.
      if (ctrl_red_groups.size() != 1 || dev_red_groups.size() != 1) {
		TransactionThread.log.error("GPCVE2008E","ControllerConfigurationService ", "attachDevice", new Integer(4096));
	    TransactionThread.log.debugError("Error = Device belongs to different Redunadancy Group ", new Integer(4096));
		return new CIMValue (new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
      } else {
  		CIMObjectPath path1 = (CIMObjectPath)ctrl_red_groups.get(0);
  		CIMObjectPath path2 = (CIMObjectPath)dev_red_groups.get(0);
  		if (!path1.equals(path2)) {
  			TransactionThread.log.error("GPCVE2008E","ControllerConfigurationService", "attachDevice", new Integer(4096));
  			TransactionThread.log.debugError("Error = Device belongs to different Redunadancy Group ", new Integer(4096));
  			return new CIMValue (new UnsignedInt32(4096L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
  		}
      }
      // a controller without units is removed together with its privilege
      boolean removeCtrl = !ch.referenceNames(controller, "IBMTSSVC_ProtocolControllerForUnit", null).hasMoreElements();

      //preprocess for cli 
      DeviceID id = getRedGroupAndHost(pc, controller);
      // The controller DeviceID must carry a host part; a host-less one leaves host null, and
      // toString throws into the catch, which returns 2.
      String hid = id.host.toString();
      String kval=src.getFastProperty(pc.transactionID,DeviceNumber,"IBMTSSVC_StorageVolume","DeviceID").getValue().toString();
      // Keeps only the text after the first ':' of the volume DeviceID, so "sys:12" becomes "12".
      // Without a ':', indexOf gives -1, the substring starts at 0 and the whole value is used.
      int ppoint=kval.indexOf(':');
      kval=kval.substring(ppoint+1,kval.length());
      
      // A null or blank LUNumber omits the -s option. Otherwise the trimmed value must be all
      // digits: "8" gives "... -n 12 -j 7 -s 8 -f", and "8a" returns 5 before any command runs.
      if(LUNumber != null && LUNumber.trim().length() > 0 ) {
        String lun = LUNumber.trim();
        if (!isDecimalNumber(lun)) {
          TransactionThread.log.error("GPCVE2012E", "ControllerConfigurationService ", "attachDevice ", new Integer(5));
          TransactionThread.log.debugError("Error = Invalid LUNumber ", new Integer(5));
          return new CIMValue(new UnsignedInt32 (5L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;
        }
        String[] args={kval,hid,lun};    
        MessageFormat mf=new MessageFormat("svvdisk -x createmap -n {0} -j {1} -s {2} -f");
        cli_res=new String[]{mf.format(args)};
        
        
      } else {
        String[] args={kval,hid};    
        MessageFormat mf=new MessageFormat("svvdisk -x createmap -n {0} -j {1} -f");
        cli_res=new String[]{mf.format(args)};
        
      }
      
      output=new Vector();
      
      // invoke generic provider's function to run the CLI's and get the output for given CLI command line.
      int error_code=src.executeCmd(cli_res,pc.config, null, null,output);
      
      TransactionThread.log.debugMessage( "CLI-Respone=",new Integer(error_code));
      // A nonzero result ends the call: the positive code 38564 becomes 4097, other positive codes
      // are returned as they are, and negative codes become 2.
      if(error_code!=0) {
        if(error_code>0) {
          // the volume is already attached
          if ( error_code == 38564 ) {
        	  TransactionThread.log.error("GPCVE2003E", "Controller", "attachDevice", new Integer(error_code));
        	  TransactionThread.log.debugError("Volume already attached(1001): Error CLI-Command= ", new Integer(error_code));
    		  return new CIMValue (new UnsignedInt32(4097L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	        
          }

          TransactionThread.log.error("GPCVE2003E", "Controller", "attachDevice", new Integer(error_code));
          TransactionThread.log.debugError("Error CLI-Command= ", new Integer(error_code));
		  return new CIMValue (new UnsignedInt32(error_code), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
        } else {
          TransactionThread.log.error("GPCVE2003E", "Controller", "attachDevice", new Integer(error_code));
		  TransactionThread.log.debugError("Error CLI-Command= ", new Integer(2));
		  return new CIMValue (new UnsignedInt32(2L), CIMDataType.getPredefinedType(CIMDataType.UINT32)) ;	
        }
      }
    
      // Runs only after createmap succeeded. The privilege is deleted before the controller, and a
      // failure of either delete falls into the catch and returns 2 even though the map already
      // exists.
      if (removeCtrl) {
	      InstanceProvider thisIP = ((CIMOMHandleLocal)ch).getInternalProvider();
	      thisIP.deleteInstance(pc.transactionID, p);
	      thisIP.deleteInstance(pc.transactionID, controller);
      }
      rt=new CIMValue(new UnsignedInt32(0L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      
      TransactionThread.log.debugExit( "Output Parameter ", new Integer(0));
    } catch(Exception e) {
      // Every exception, checked or not, is logged and turned into 2.
      TransactionThread.log.debug(this, e);
      rt=new CIMValue(new UnsignedInt32 (2L), CIMDataType.getPredefinedType(CIMDataType.UINT32));
      return rt;
    }
    return rt;
  }

}
