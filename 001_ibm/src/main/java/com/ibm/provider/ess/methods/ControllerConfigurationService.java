/*
 * Implements the controller configuration methods that create and delete SCSI protocol controllers
 * for a host initiator and attach or detach volumes to them. Each public method checks its object
 * paths through the provider, requiring SystemName to equal config.id, then branches on
 * config.isESSNNN(). That branch edits NI host ports, port masks and volume groups; the other runs
 * the command-line tool through Runtime.exec, parses its text output, refreshes caches and issues
 * tickets to the provider's TT. The single-device methods wrap their argument and call the list
 * methods. Results are CIMValue return codes, with output parameters appended to ctx.out.
 */
package com.ibm.provider.ess.methods;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.ess.EssCLICmdHandler;
import com.ibm.provider.ess.EssProvider;
import com.ibm.provider.ess.EssProviderConstants;
import com.ibm.provider.ess.PrimeCache;
import com.ibm.provider.ess.Utils;
import com.ibm.provider.ess.cache.NCache;
import com.ibm.provider.ess.connection.NIConnection;
import com.ibm.provider.ess.connection.NIConnectionManager;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.ca.NIPortProfile;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Mask;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.util.ObjectPipeStateException;
import com.ibm.storage.util.tickettaker.Ticket;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the methods for the ControllerConfigurationService 
 * that ESS Provider supports
 * <ul>
 * <li>attachDevice: Attach a Device(Volume) to a Protocol Controller.</li>
 * <li>CreateProtocolController: Create a Protocol Controller for a given port.</li>
 * <li>DeleteProtocolController: Delete a Protocol Controller.</li> 
 * <li>attachDeviceS: Attach multiple Devices(Volumes) to a Protocol Controller.</li>
   <li>detachDevice: Detach a Device(Volume) from a Protocol Controller.</li>
   <li>detachDeviceS: Detach multiple Devices(Volumes) from a Protocol Controller.</li>
 * </ul>
 */
public class ControllerConfigurationService extends MethodLoadCommon implements EssProviderConstants { 
	/**
	 * Pause taken before each cache refresh after a command-line change. It is read once from
	 * GlobalParms when the class loads and passed to Thread.sleep, so it is in milliseconds.
	 */
	public static final long UPDATE_SLEEP = GlobalParms.updatePause;
		 
	/**
	 * AttachDevice method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param cop2
	 * 			the Protocol Controller to attach the device to.
	 * @param cop
	 * 			the Device(Volume) to attach to the Protocol Controller.
	 * @param number
	 * 			the Device number assigned to the Device (returned)
	 * 
	 */
	public CIMValue attachDevice(ProviderContext ctx, CIMObjectPath cop2, CIMObjectPath cop,String number){


		// The single volume and the optional number go into one-element vectors, and attachDeviceS
		// does all checks and work. Any exception thrown here or below ends in return code 4 with
		// an empty description.
		try{
			TransactionThread.log.debugEntry("Input Parameter " +
            "ProtocolController "+"Device "+"DeviceNumber ", cop2,cop,number);
			
			Vector volList = new Vector ();
			// A null device leaves volList empty, so attachDeviceS answers 4096 once the
			// controller itself has passed its checks.
			if(cop!=null){
				volList.addElement(cop.toString());
			}

			Vector numberList = new Vector ();
			String volNumber=null;
			// A null number leaves numberList empty. The NNN branch then reports the volume ID
			// itself as DeviceNumber, and the other branch ignores the list and reports LUNs read
			// from the device.
			if(number!=null){
				volNumber=number;
				numberList.add(volNumber);
			}
			
			CIMValue retVal= attachDeviceS(ctx,cop2,volList,numberList);
			// The return code is carried as an UnsignedInt32; only 0 triggers the output rewrite
			// below.
			int ret = ((UnsignedInt32)retVal.getValue()).intValue();
			
			if(ret==0){
				
				// attachDeviceS leaves the DeviceNumber array property as the first element of
				// ctx.out. Its first entry becomes a scalar DeviceNumber, and ctx.out is cleared
				// so that only the scalar remains; an array holding "0005" becomes the string
				// "0005". An empty array makes firstElement throw, which the catch below turns
				// into code 4.
				CIMProperty rOp = (CIMProperty)ctx.out.firstElement();
				Vector rOpProps= (Vector)rOp.getValue().getValue();
				String retNumber = (String)rOpProps.firstElement();
				ctx.out.removeAllElements();
				
				CIMProperty rout = new CIMProperty("DeviceNumber",
				new CIMValue (retNumber, DT_STRING));	
				ctx.out.addElement (rout);		
			}
			
			return retVal;
						
		}catch(Exception e){
		   TransactionThread.log.exception(e);
			return createReturnValue (4L,"");			}
	}

	/**
	 * DetachDevice method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param cop1
	 * 			the Protocol Controller to detach the device from.
	 * @param cop2
	 * 			the Device to detach from the Protocol Controller.
	 * 
	 */
	public CIMValue detachDevice(ProviderContext ctx, CIMObjectPath cop1, CIMObjectPath cop2){
				
		// One device path goes into a vector for detachDeviceS. A null device makes toString
		// throw, which lands in the catch and returns 4.
		try{
			TransactionThread.log.debugEntry("Input Parameters for DetachDevice: "
			+"ProtocolController "+"Device ", cop1,cop2);

			
			Vector v= new Vector(1);
			v.addElement(cop2.toString());
			
			return detachDeviceS(ctx,cop1,v);
			
		}catch(Exception e){
		   TransactionThread.log.exception(e);
			return createReturnValue (4L,"");
		}
		
			
	}
	
	/**
	 * CreateProtocolController method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param elementName
	 * 			the user friendly (ElementName) for the Protocol Controller.
	 * @param ports
	 * 			Ports on the FCPort that the Protocol Controller will be created on.
	 * @param protocol
	 * 			the protocol used by the Protocol Controller.
	 * @param cop1
	 * 			privilege for the requesting user.
	 * @param cop2
	 * 			Identity of the Host to which PrtocolController connects to.
	 */

	public CIMValue CreateProtocolController(ProviderContext ctx, String elementName,
		Vector ports,UnsignedInt16 protocol,CIMObjectPath cop1,CIMObjectPath cop2){
		
		// Checks run in a fixed order, and the first failure returns its own code: element name,
		// protocol, identity, privilege, port list, each given port, then the hardware ID
		// instance. Only after all of them does the work go to the NNN or command-line branch, so
		// every early return leaves the device unchanged.
		try {
			TransactionThread.log.debugEntry("Input Parameter " +
            "ElementName "+"Ports "+"Protocol", elementName,ports,protocol);
			TransactionThread.log.debugEntry("Input Parameter " +
            "Privilege "+"Identity ", cop1,cop2);
			
			CIMOMHandle ch = ctx.source.getCIMOMHandle();
			GenericProvider provider = ctx.source;
			CIMObjectPath cop = ctx.cop;
			DeviceConfiguration config = ctx.config;
			
			
			long transactionID1 = ctx.transactionID;
			
			// The element name is optional. When given, it must pass Utils.isValidControllerName;
			// the NNN branch later writes it into the host port's user name after "+pC_", and the
			// message lists the sequences refused.
			if (elementName != null && !Utils.isValidControllerName(elementName)) {
				return createReturnValue(INVALID_ELEMENTNAME, "Controller name contains invalid character/sequence (':' ',' 'pC_' or 'hW_')", null);
			}
			int i = 0;
			// A protocol is optional, but when supplied only the value 2 is accepted. A null
			// protocol passes and is later stored unchanged in the command-line branch's
			// controller instance.
			if(protocol!=null){
				if(protocol.intValue()!=2)
					return createReturnValue(INVALID_PROTOCOL,null,null);
			}
			
			// The identity is required and must validate as a StorageHardwareID path. The
			// privilege may be null, but when present it must validate as a Privilege path.
			if(cop2== null || !provider.validateCOP(transactionID1,cop2,"IBMTSESS_StorageHardwareID")) {
					return createReturnValue(INVALID_IDENTITY,null,null);					}
			if(cop1!= null && !provider.validateCOP(transactionID1,cop1,"IBMTSESS_Privilege")) {
					return createReturnValue(INVALID_PRIVILEGE,null,null);					}

			
			CIMInstance controller =null;
			CIMObjectPath cpath =null;
			Vector validatedPorts = new Vector();
			
			Vector portList = null;
			
			// The candidate port list comes from two places. The NNN branch reads cached FCPort
			// DeviceIDs only when the caller named ports, so with no ports it stays null. The
			// other branch asks EssProvider.getAllPorts for every port and refuses with
			// LOGICAL_DATA_NO_PORTS_AVAILABLE when none come back.
			if (config.isESSNNN()) {
				//portList should only be looked up if ports is not null and not empty
				if ((ports != null) && !ports.isEmpty()) {
					portList = NCache.lookupCacheProperty("IBMTSESS_FCPort", config.id, "DeviceID", false);
				}
			} else {
				portList = EssProvider.getAllPorts(provider, config);
				if (portList == null || portList.isEmpty()) {
					//return LOGICAL_DATA_NO_PORTS_AVAILABLE if there are no ports to attach to.
					return createReturnValue(LOGICAL_DATA_NO_PORTS_AVAILABLE, null, null);
				}
			}
			
			//If Ports reference is not null, then validate ports
			if(ports!=null && ports.size()!=0){
				// Each port string becomes a path, and three FCPort properties are read. A
				// creation class other than FCPort gives INVALID_PORTS, a SystemName other than
				// config.id gives SYSTEM_SCOPE, and a CIMException while reading gives
				// INVALID_PORTS. The first bad port ends the call without checking the rest.
				for(i = 0; i < ports.size(); i++){	
					cpath = getCOP ((String)ports.get(i));
					String creationClassName = null;
					String systemName =null;
					String portT = null;
					try{
						creationClassName = provider.getFastProperty (ctx.transactionID, cpath, 
							"IBMTSESS_FCPort", "CreationClassName").toString();
						systemName = provider.getFastProperty (ctx.transactionID, cpath, 
								"IBMTSESS_FCPort", "SystemName").toString();								
						portT = provider.getFastProperty (ctx.transactionID, cpath, 
										"IBMTSESS_FCPort", "DeviceID").toString();
						TransactionThread.log.traceLoggerDEBUG_MID 
								(new StringBuffer("portT in ControllerConfigurationService is ").
								append(portT).toString(),null);
    					TransactionThread.log.traceLoggerDEBUG_MID 
						(new StringBuffer("className in ControllerConfigurationService is ").
						append(creationClassName).toString(),null);
    					TransactionThread.log.traceLoggerDEBUG_MID 
						(new StringBuffer("essID in ControllerConfigurationService is ").
						append(systemName).toString(),null);
							
						if(creationClassName!=null)
							if(creationClassName.equalsIgnoreCase("IBMTSESS_FCPort") 
								== false){
    						TransactionThread.log.traceLoggerDEBUG_MID 
    							(new StringBuffer("className  is ").
    							append(creationClassName).toString(),null);
    							TransactionThread.log.traceLoggerDEBUG_MID ("ESS_FCPort  is IBMTSESS_FCPort",null);	
    							return createReturnValue(INVALID_PORTS,null,null);
    						}
						if(systemName !=null)
							if(systemName.equalsIgnoreCase(config.id) == false){
								return createReturnValue(SYSTEM_SCOPE,null,null);}
					 }
					catch	(CIMException e){
						return createReturnValue(INVALID_PORTS,null,null);
					}
					
					boolean validPort = true;

					// The NNN branch accepts a DeviceID found in the cached list that also parses
					// as hexadecimal, so "0030" passes and "003G" fails. The other branch wants
					// exactly two characters found in the full port list, so "1A" can pass while
					// "1A0" never does. Accepted IDs are collected in the order given.
					if (config.isESSNNN()){
						if ((portT == null) || (!portList.contains(portT)))
							validPort = false;
						
						try {
							Integer.parseInt(portT, 16);
						}
						catch (NumberFormatException nfe) {
							validPort = false;
							createInternalExceptionValue(nfe,"Exception while parsing FCPort",null);
						}
					} else {
						if (portT == null || portT.length() != 2 || !portList.contains(portT))
							validPort = false;
					}
					if (!validPort) {
	 					return createReturnValue(INVALID_PORTS,null,null);
					} else {
						//add the validated portT value to the validated port list
						validatedPorts.add(portT);
					}
				}
			} else {
				//no ports given, use all available ports
				validatedPorts = portList;
			}
			
			// By this point validatedPorts holds the checked IDs. With no ports given, it is the
			// full port list on the command-line branch and null on the NNN branch, where
			// createProtocolControllerNNN then skips the port mask.
			Object value = null;				
			String InstanceID=null;
			String hardwareid =null;
			String essID =null;
			String elemName = null;

			// The hardware ID instance supplies three values. The system ID is the InstanceID text
			// before its first "-", so "X1-abc" yields "X1", and it must equal config.id.
			// StorageID becomes hardwareid, the initiator, and ElementName becomes elemName. Any
			// exception in this block gives INVALID_IDENTITY, including one from an InstanceID
			// with no "-".
			try {
				controller = provider.getInstance (ctx.transactionID, cop2, ch.getClass(cop2, false),
				  false);
			
				if(controller==null)
					return createReturnValue(INVALID_IDENTITY,null,null);			  

				value = controller.getProperty("InstanceID").getValue().getValue();
				InstanceID = (String)value;				
				essID = InstanceID.substring(0,InstanceID.indexOf("-"));
				
				if(config.id.equalsIgnoreCase(essID)==false)
					return createReturnValue(SYSTEM_SCOPE,null,null);
					
				value = controller.getProperty("StorageID").getValue().getValue();
				hardwareid =(String)value;				
				
				value = controller.getProperty("ElementName").getValue().getValue();
				elemName = (String)value;
				
				value = controller.getProperty("profile").getValue().toString();
			}catch(Exception e)	{TransactionThread.log.exception(e);
									return createReturnValue(INVALID_IDENTITY,null,null);}
			
			// The NNN branch tags the host port with the caller's element name. The command-line
			// branch matches elemName, the hardware ID's ElementName, against the host
			// connection's host name.
			if (config.isESSNNN()) {
				return createProtocolControllerNNN(ctx, elementName, hardwareid, elemName, validatedPorts,
						ch, provider, config);
			}
			return createProtocolController2105(ctx, elementName, protocol, ch, provider, cop, config,
					validatedPorts, hardwareid, elemName);
		
		}catch(Exception e){
			TransactionThread.log.exception(e);
			return createReturnValue (4L, "");
		}
		
}
	
	/**
	 * Works only on an existing host connection for the initiator. It lists host connections,
	 * takes the first line for the initiator and requires its host name to equal elemName. A host
	 * name holding "CIM_" is the form deleteProtocolController2105 leaves behind; such a
	 * connection is deleted and recreated with the given ports, the name without the prefix and
	 * the old profile. Otherwise the given ports are merged in with a set command. Caches are then
	 * refreshed, a ticket announces the new controller instance, and its path goes into ctx.out.
	 */
	private CIMValue createProtocolController2105(ProviderContext ctx, 
			String elementName, UnsignedInt16 protocol,
			CIMOMHandle ch, GenericProvider provider, CIMObjectPath cop,
			DeviceConfiguration config, Vector portList, String identity,
			String elemName) {

			//The hostconnection of the initiator must already exist and its host name
			//must match the ElementName of the StorageHardwareID.

			String temp = null;
			boolean hostFound = false;
			boolean nameMatches = false;
			boolean cimHost = false;
			Vector portTidToBeCreated = new Vector();
			String hostPorts = null;
			String hwProfile = null;
			
			// essId is reused as the -d argument of each command. It is rebuilt each time with
			// more key=value pairs; here it only names the system.
			String essId = "ess=" + config.id;
			StringTokenizer st = null;
			
			Vector args = new Vector ();
			
			
			
			try {
				
				//retrieving hostconnection data for each initiator in this ess
				
				TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + config.ipAddress + " -nohdr -fmt init,host,ports"+
					" list hostconnection -d " + essId,null);
				
				// retry keeps the loop below running, and count tallies failed runs.
				int retry = 1, count = 0;
				int startIndex = 0;
				String IPAddressA = config.ipAddressA;
				// A non-empty second address adds the "-b" pair, which shifts every later argument
				// by two.
				if (IPAddressA != null && !IPAddressA.equals(""))
					startIndex = 2;
				
				// The array holds seven fixed arguments plus the optional pair. With the pair it
				// runs "-b", the second address, "-nohdr", "-fmt", the field list, "list",
				// "hostconnection", "-d", essId, nine in all. buildCLICommand turns this into the
				// full command that exec runs.
				String[] command = new String[7+startIndex];
				if (startIndex == 2) {
					command[0] = "-b";
					command[1] = IPAddressA;
				}
				command[0+startIndex] = "-nohdr";
				command[1+startIndex] = "-fmt";
				//hostconnection being output here is in the format Initiator, HW Name, Ports, Profile
				command[2+startIndex] = "init,host,ports,profile";
				command[3+startIndex] = "list";
				command[4+startIndex] = "hostconnection";
				command[5+startIndex]="-d";
				command[6+startIndex]=essId;
				
				command = EssCLICmdHandler.buildCLICommand(config, command);
				
				// Runs the listing and collects its output lines in args. A last line containing
				// "Operation Failed." counts as a failure; the loop waits RETRY_SLEEP and runs
				// again, so the command runs at most MAX_RETRY + 1 times. After the last failure
				// args is cleared too, so the parse below sees no lines, hostFound stays false,
				// and the call ends with INVALID_IDENTITY.
				while (retry != 0) {
					Process p = Runtime.getRuntime().exec(command);
					EssCLICmdHandler.getResultFromProcess (p, args, true);
					
					if (args.size()>0 && ((String)args.get(args.size()-1)).indexOf ("Operation Failed.")!=-1) {
						retry = 1;
						count++;
						if (count > EssCLICmdHandler.MAX_RETRY) {
							TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + config.ipAddress +
								" -nohdr -fmt init,host,ports,profile list hostconnection -d " + essId + 
								", retry attempts exceeded", null);
							
							retry = 0;
						} else {
							TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + config.ipAddress +
								" -nohdr -fmt init,host,ports,profile list hostconnection -d " + essId + 
								", trying again...", null);
							
							Thread.sleep (EssCLICmdHandler.RETRY_SLEEP);
						}
						
						//if failed, clear the args and retry.
						args.clear();
					} else {
						retry = 0;
					}
				}
								
				// Scans lines until one names the identity as initiator, compared without case.
				// For a line "abc 'web host' 00,01 P" the tokens give initName "abc", hwName "'web
				// host'", hostPorts "00,01" and hwProfile "P". The break leaves hostPorts and
				// hwProfile holding the matching line's values, which the later branches use.
				for (int i = 0; i<args.size(); i++) {
					temp = (String)args.get(i);
					
					//order of tokens: Initiator, HW Name, Ports, Profile
					st = new StringTokenizer(temp);
					
					// Every output line must hold four fields, a quoted host name being one. Fewer
					// throw NoSuchElementException, which is reported as
					// EXCEPTION_LIST_HOSTCONNECTION.
					String initName = st.nextToken();
					String hwName = st.nextToken();
					// a quoted host name with blanks spans several tokens; join them up to the closing quote
					while (hwName.startsWith("'") && !hwName.endsWith("'") && st.hasMoreTokens())
						hwName += " " + st.nextToken();
					hostPorts = st.nextToken();
					hwProfile = st.nextToken();
					
					// hwName keeps its quotes, so a quoted host name matches only an elemName
					// written with the same quotes.
					if (initName.equalsIgnoreCase(identity)) {
						hostFound = true;
						if (hwName.equalsIgnoreCase(elemName))
							nameMatches = true;
						//determine if CIM_
						if (hwName.indexOf("CIM_") != -1)
							cimHost = true;
						break;
					}

				}
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return createReturnValue(EXCEPTION_LIST_HOSTCONNECTION,null,null);
			}
			
			if (hostFound == false) {
				TransactionThread.log.debugMessage ("hostconnection doesn't exist for this initiator", 
						identity);
				return createReturnValue (INVALID_IDENTITY, null, null);
			}
			
			TransactionThread.log.debugMessage ("hostconnection already exist", identity);
			
			if (nameMatches == false) {
				TransactionThread.log.debugMessage ("ElementName does not match hostname in hostconnection for this initiator",
						identity);
				return createReturnValue (INVALID_ELEMENTNAME, null, null);
			}
			
			// The recreate branch deletes the connection for this initiator, waits, then creates
			// it again. The new connection's ports are exactly portList, not a merge with the old
			// ones.
			if (cimHost == true) {
				//recreate the hostconnection with the given ports and without the CIM_ prefix
				args = new Vector();
				
				essId = "ess=" + config.id + " init=" + identity;
					
				try {
					args = EssCLICmdHandler.execHostconnectionCmd ("delete", essId, config, provider);
				} catch (Exception ee) {
					TransactionThread.log.exception(ee);
					return createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION,null,null);
				}
				
				// Only the first output line is checked for "Operation Successful". An empty
				// result also counts as a failed delete, and nothing has been recreated at that
				// point.
				if (args.size() == 0
					||((String)args.get(0)).indexOf ("Operation Successful")==-1) {
					return createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION,null,null);
				}						

				//Wait for Delete hostconnection action to take effect
				try {
					// A fixed five-second wait separates the delete from the create. An interrupt
					// here returns the create error code.
					Thread.sleep(5000);
				} catch (Exception ee) {
					TransactionThread.log.exception(ee);
					return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,null,null);
				}
				
				//strip CIM_ from the host name
				if (cimHost == true) {
					// The "CIM_" prefix is stripped as the inverse of the delete path. A quoted
					// name keeps its leading quote and drops the "CIM_" after it. An unquoted name
					// drops four characters, which is just "CIM_".
					if (elemName.indexOf("'") != -1) {
						
						if (elemName.indexOf("CIM_") != -1) {
							// For example "'CIM_web'" becomes "'web'", and on the unquoted path
							// "CIM_web" becomes "web".
							elemName = elemName.substring (0, 1) + elemName.substring (5);
						}
					}
					else {
						elemName = elemName.substring (4);
					}
				}
						
				// portList is joined with commas and the last comma trimmed, so ["00", "01"] gives
				// "00,01". portList is never empty here: CreateProtocolController refuses an empty
				// list on this branch, and a given list holds one entry per given port.
				String tempPortString = "";
				for (int i = 0; i < portList.size(); i++) {
					tempPortString += ((String)portList.get(i)) + ",";
				}
				
				String tempPorts = tempPortString.substring (0,
						tempPortString.length()-1);
						
				args = new Vector ();		
						
				// The create arguments read, for example, "ess=X1 init=abc ports=00,01 host=web
				// profile=P", where P is the profile taken from the old connection line.
				essId = "ess=" + config.id + " init=" + identity + " ports=" 
					+ tempPorts + " host=" + elemName;
					
				//since this is a create operation, pass the old profile
				essId += " profile=" + hwProfile;
				
				Vector tmpResults;
				try {
					tmpResults = EssCLICmdHandler.execHostconnectionCmd ("create", 
						essId, config, provider, args);
				} catch (Exception ee) {
					TransactionThread.log.exception(ee);
					return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,null,null);
				}
									
				if (tmpResults.size() == 0
					||((String)tmpResults.get(0)).indexOf ("Operation Successful")==-1) {						
						return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,null,null);
				}
				
				//call clear host connection cache before modifying the host
				EssCLICmdHandler.clearCache(config.ipAddress);
				
				// The host connection cache is cleared first, then after UPDATE_SLEEP a PrimeCache
				// for this configuration is started. A failure in the sleep or the start is only
				// logged and does not change the return code.
				try {
					
					//sleep and update the cache with the new host
					Thread.sleep(UPDATE_SLEEP);
					PrimeCache pc = new PrimeCache(config,ch);
					pc.start();
				} catch (Exception ee) {
					TransactionThread.log.exception (ee);
					TransactionThread.log.debug ("exception in thread execution", ee);
				}
			}
			else {
				//add the given ports to the ports of the hostconnection
				st = new StringTokenizer(hostPorts, ",");
				// Ports are merged with the connection's current comma list first, then each given
				// port not already present. Current "00,01" and given ["01", "02"] give
				// "00,01,02". The comparison is exact, so a case difference adds a second entry.
				Vector tempPortNames = new Vector();
				
				while (st.hasMoreTokens())
					tempPortNames.addElement (st.nextToken());
				
				for (int i = 0; i < portList.size(); i++) {
					if (tempPortNames.contains (portList.get(i)) == false) {
						tempPortNames.add (portList.get(i));
						portTidToBeCreated.add (portList.get(i));
					}
				}
				
				
				String tempPortString = "";
				for (int i = 0; i < tempPortNames.size(); i++) {
					tempPortString += ((String)tempPortNames.get(i)) + ",";
				}
				
				String tempPorts = tempPortString.substring (0,
					tempPortString.length()-1);
					
				args = new Vector();
			
				// When the current ports read "All", in any case, only the host name is set. The
				// merged list is not sent, so the connection keeps all ports.
				if (hostPorts.equalsIgnoreCase("All")) {
					essId = "ess=" + config.id + " init=" + identity + 
						" newhost=" + elemName;
				}
				else {
					essId = "ess=" + config.id + " init=" + identity + 
						" newports=" + tempPorts + " newhost=" + elemName;
				}
				
				try {
					// The set command changes ports and host name for this initiator. Its first
					// output line must contain "Operation Successful", as for delete and create.
					args = EssCLICmdHandler.execHostconnectionCmd ("set",essId,config,provider);
				} catch (Exception ee) {
					TransactionThread.log.exception(ee);
					return createReturnValue(LOGICAL_OP_CANNOT_SET_HOSTCONNECTION,null,null);
				}
				
				if (args.size() == 0
					||((String)args.get(0)).indexOf ("Operation Successful")==-1) {
					return createReturnValue(LOGICAL_OP_CANNOT_SET_HOSTCONNECTION,null,null);
				}
				
				//call clear host connection cache before modifying the host
				EssCLICmdHandler.clearCache(config.ipAddress);
				
				try {
				
					//sleep and update the cache with the new host
					Thread.sleep(UPDATE_SLEEP);
					PrimeCache pc = new PrimeCache(config,ch);
					pc.start();
				} catch (Exception ee) {
					TransactionThread.log.exception (ee);
					TransactionThread.log.debug ("exception in thread execution", ee);
				}
			}
			
			CIMInstance cimprotocolController = null;
			CIMObjectPath protocolController = null;
			
			// hostFound is true on every path that reaches this point, because its false case
			// returned earlier, so the instance below is always built.
			if (hostFound == true) {
				try {
					
					// The key properties are the system class, SystemName config.id, the
					// controller creation class and DeviceID set to the initiator, so the
					// controller is identified by its initiator. protocol may be null, because
					// CreateProtocolController lets a null value through.
					protocolController = new CIMObjectPath("IBMTSESS_SCSIProtocolController", 
						cop.getNameSpace());
					
					cimprotocolController = ch.getClass(protocolController, false).newInstance();
					
					cimprotocolController.setProperty("SystemCreationClassName", new CIMValue 
							("IBMTSESS_StorageSystem",DT_STRING));
					
					cimprotocolController.setProperty("SystemName", new CIMValue(config.id,DT_STRING));
				
					cimprotocolController.setProperty("CreationClassName", new CIMValue 
							("IBMTSESS_SCSIProtocolController",DT_STRING));
							
					cimprotocolController.setProperty("DeviceID", new CIMValue (identity,DT_STRING));
					
					Vector opstat = new Vector();
					opstat.addElement(new UnsignedInt16(2));
					cimprotocolController.setProperty("OperationalStatus", new CIMValue(opstat,DT_UINT16_ARRAY));
						
					cimprotocolController.setProperty("ProtocolSupported", new CIMValue (protocol, DT_UINT16));

					cimprotocolController.setProperty("MaxUnitsControlled", new CIMValue( new UnsignedInt16(0), DT_UINT16));

					Vector connectionRole = new Vector();
					connectionRole.add(new UnsignedInt16(2));
					cimprotocolController.setProperty("ConnectionRole", new CIMValue(connectionRole, DT_UINT16_ARRAY));

					cimprotocolController.setProperty("ElementName", new CIMValue(elemName,DT_STRING));

					// The keys come from the finished instance, so the path in the output matches
					// the instance sent in the ticket.
					protocolController.setKeys(cimprotocolController.getKeyValuePairs());
					
					//create an indication and add it to the tt.
					try {
						// The ticket carries the new instance to the provider's TT. An
						// ObjectPipeStateException is only logged. Any other exception in this
						// block gives EXCEPTION_CREATING_INDICATIONS, even though the host
						// connection has already changed.
						Ticket ticket = new Ticket (new Object[]{cimprotocolController});
						((EssProvider)ctx.source).getTT().issueTicket(ticket);
					} catch (ObjectPipeStateException e) {
						TransactionThread.log.exception (e);
					}
				} catch (Exception e) {
					TransactionThread.log.exception(e);
					return createReturnValue(EXCEPTION_CREATING_INDICATIONS,null,null);
				} 
			}	

			CIMProperty newprop = new CIMProperty("ProtocolController", 
					new CIMValue(protocolController, DT_REFERENCE)); 
			
			// ctx.out may arrive null, so it is created before the ProtocolController reference is
			// added.
			if(ctx.out==null)
				ctx.out= new Vector ();
			
			ctx.out.addElement (newprop);
			
			TransactionThread.log.debugExit("Output Parameter Controller ",protocolController);
			return createReturnValue(0L,"");
				
		}




	/**
	 * Tags the initiator's host port instead of touching a host connection. It finds the NI SCSI
	 * host port whose WWPN equals the hardware ID, rewrites its user host name to
	 * "hW_<hw>+pC_<name>", optionally sets a port mask from the chosen FC ports, and sends the
	 * change through modifyHostPort. No CIM instance or ticket is made. The returned reference is
	 * built from keys, with DeviceID the WWPN written back as hex.
	 */
	private CIMValue createProtocolControllerNNN(ProviderContext ctx, 
			String elementName, String hardwareid,
			String elemName, Vector ports, CIMOMHandle ch, 
			GenericProvider provider, DeviceConfiguration config) {

		NIESSID ess = (NIESSID) config.apiRelatedObj;
		CIMObjectPath cop = ctx.cop;
		// A port mask is applied only when the caller named ports. With a null or empty list,
		// setPortMask is never called.
		boolean portMaskRequired = (ports != null) && !ports.isEmpty(); 
		
		long longHWID = 0L;
		try {
			// The hardware ID is parsed as hexadecimal so that it can be compared with each port's
			// numeric WWPN. Text that fails to parse gives INVALID_IDENTITY before any connection
			// is opened.
			longHWID = Utils.hexToLong(hardwareid, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_IDENTITY, null, null);
		}
		
		// One connection per API address comes from NIConnectionManager. A missing connection and
		// a failed check each return their own error value.
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
		if (niConn == null) {
			return createNULLErrorValue(1,null,niConn);
		}

		if (!niConn.checkNiConnection()) {
			String msg = "Cannot connect to Internal Services at " + config.apiIpAddress;
			return createConnectionFailValue(msg,niConn);
		}
	
		// The services are looked up by the numeric IDs shown and cast to the expected interface;
		// either lookup returning null ends the call.
		NIHostConfigurationService niHostConfigurationService = 
				(NIHostConfigurationService) niConn.getNIService((byte) 7);
		if (niHostConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve HostConfigurationService",niConn);
		}
		
		NIPhysicalConfigurationService niPhysicalConfigurationService = 
				(NIPhysicalConfigurationService) niConn.getNIService((byte) 11);
		if (niPhysicalConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve PhsyicalConfigurationService",niConn);
		}
		
		
		//find the host port of the initiator
		QueryResult getSCSIHostPortsQR = getSCSIHostPorts(niHostConfigurationService, ess, niConn, "");
		CIMValue cv = null;
		// The query lists every SCSI host port of this system. A failed query returns the error
		// value carried by the QueryResult.
		if (!getSCSIHostPortsQR.isSuccessful()) {
			return getSCSIHostPortsQR.getError();
		}
		List niSCSIHostPorts = getSCSIHostPortsQR.getResourceList();
		NISCSIHostPort niSCSIHostPort = null;
		if (!niSCSIHostPorts.isEmpty()) {
			for (Iterator iter = niSCSIHostPorts.iterator(); iter.hasNext();) {
				NISCSIHostPort tempSCSIHostPort = (NISCSIHostPort) iter.next();
				// The first port with a matching WWPN is used, and null entries are skipped. No
				// match means the hardware ID has no host port, which is reported as
				// INVALID_IDENTITY.
				if ((tempSCSIHostPort != null) && (longHWID == tempSCSIHostPort.getWWPN())) {
					niSCSIHostPort = tempSCSIHostPort;
					break;
				}
			}
		}
		if (niSCSIHostPort == null) {
			//invalid initiator!!!
			return createReturnValue(INVALID_IDENTITY, null, niConn);
		}
		
		//Check all port ids.
		List niFibrePorts = null;
		// Fibre channel ports are fetched only when a mask will be built. Otherwise niFibrePorts
		// stays null, and modifyHostPort receives null.
		if (portMaskRequired) {
			QueryResult getFibreChannelPortsQR = getFibreChannelPorts(niPhysicalConfigurationService, ess, niConn, "");
			if (!getFibreChannelPortsQR.isSuccessful()) {
				return getFibreChannelPortsQR.getError();
			} else {
				niFibrePorts = getFibreChannelPortsQR.getResourceList();
			}
		}
		
		// Name cases: a null name leaves both name and mask alone. "hW_abc" with element name "db"
		// becomes "hW_abc+pC_db", or "hW_abc+pC_NOT SET" with no element name. A "hW_" name that
		// already holds "pC_" is left alone with no mask, and the call still returns 0 with a
		// reference.
		String hostNameToSet = niSCSIHostPort.getUserHostName();
		String userHostName = niSCSIHostPort.getUserHostName();
		
		// A name that does not start with "hW_" leaves userHostModified true with hostNameToSet
		// still the port's own name, so the port keeps its user host name.
		boolean userHostModified = true;
		
		if (userHostName == null) {
			//no host name set, nothing is modified
			userHostModified = false;
			portMaskRequired = false;
		
		} else if (userHostName.startsWith("hW_")) {
			//this hardware is used by a controller
			
			if (userHostName.indexOf("pC_") != -1) {
				//host name contains the old protocol controller
				//don't want to overwrite the old one.
				userHostModified = false;
				portMaskRequired = false;
			} else {
				//append the protocol controller name to the hardware name
				String hardwareName = userHostName.substring("hW_".length());
				hostNameToSet = "hW_" + hardwareName + "+" +
						"pC_" + ((elementName!=null)?(elementName):("NOT SET"));
			}
		
		}
		try {
			if (userHostModified) {
				niSCSIHostPort.setUserHostName(hostNameToSet);
			}
			
			// Each fibre port ID is mapped through NCache.getFCPortID to the DeviceID form the
			// caller used. Only ports named by the caller join the mask, which is built for this
			// system's type, and ports missing from the query are left out.
			if (portMaskRequired) {
				NIPortMask niPortMask = new NIPortMask(ess.getType());
				
				for (Iterator iter = niFibrePorts.iterator(); iter.hasNext();) {
					NIIOPort niIOPort = (NIIOPort) iter.next();
				
					if (niIOPort != null) {
						NIIOPortID niIOPortID = (NIIOPortID) niIOPort.getID();
						String fcPortID = NCache.getFCPortID(niIOPortID);
						
						if (ports.contains(fcPortID) )
							niPortMask.add(niIOPort);
					}
				}
				
				niSCSIHostPort.setPortMask(niPortMask);
			}
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(EXCEPTION_PROC_PORTS_HOSTNAME,null,niConn);
		}
		
		// modifyHostPort answers null on success and an error value otherwise, and the fibre port
		// list is handed on for its cache update. When the name was not modified, nothing is sent.
		if (userHostModified) {
			cv = modifyHostPort(niHostConfigurationService, niSCSIHostPort, niFibrePorts, niConn);

			//null means successful modification
			if (cv!=null)
				return cv;
		}
			
		CIMObjectPath protocolController = null;
		CIMProperty prop =null;
		
		protocolController = new CIMObjectPath("IBMTSESS_SCSIProtocolController", 
				cop.getNameSpace());
		Vector propVector = new Vector();
			
		//key properties
		//SystemName, DeviceID, SystemCreationClassName, CreationClassName
		
		propVector.addElement(new CIMProperty("SystemName", new CIMValue(config.id, DT_STRING)));
		// DeviceID is the port's WWPN formatted back to hex by Utils.longToHexString, so it is the
		// device's form of the ID rather than the caller's text.
		propVector.addElement(new CIMProperty("DeviceID", new CIMValue(Utils.longToHexString(niSCSIHostPort.getWWPN(),16), DT_STRING)));
		propVector.addElement(new CIMProperty("SystemCreationClassName", new CIMValue("IBMTSESS_StorageSystem", DT_STRING)));
		propVector.addElement(new CIMProperty("CreationClassName", new CIMValue("IBMTSESS_SCSIProtocolController", DT_STRING)));
		
		protocolController.setKeys(propVector);
		
		prop = new CIMProperty("ProtocolController", new CIMValue(protocolController,DT_REFERENCE));
		
		if (ctx.out == null) {
			ctx.out = new Vector();
		}
		ctx.out.addElement(prop);
		
		TransactionThread.log.debugExit("Output Parameter Controller ",protocolController);
		return createReturnValue(0L,niConn);
	}
	
	/**
	 * DeleteProtocolController method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param cop1
	 * 			the Protocol Controller to delete.
	 * @param bool1
	 * 			Delete cascaded Protocol Controllers
	 *
	 * @param bool2
	 * 			Delete Logical and Protected Controllers that this Protocol Controller communicates with.
	 */
	public CIMValue DeleteProtocolController (ProviderContext ctx, CIMObjectPath cop1, Boolean bool1, 
			Boolean bool2) {
		
		try {
			TransactionThread.log.debugEntry("Input Parameter " +
		   "ProtocolController "+"DeleteChildrenProtocolControllers "+"DeleteUnits", cop1,bool1,bool2);
		
			CIMOMHandle ch = ctx.source.getCIMOMHandle();
			GenericProvider provider = ctx.source;
			CIMObjectPath cop = ctx.cop;
			DeviceConfiguration config = ctx.config;
			
		
			long transactionID = ctx.transactionID;
		
			// The path's class name must equal the SCSIProtocolController class name exactly, case
			// included. A null path fails the same way.
			if(cop1==null || cop1.getObjectName().equals
			("IBMTSESS_SCSIProtocolController")==false)
				return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
		
			String deviceID = null;
			String hardwareid = null;
			// DeviceID holds the initiator and must be non-empty, and SystemName must match
			// config.id. Both are read with ctx.cop's class name, and any exception while reading
			// gives INVALID_PROTOCOLCONTROLLER.
			try	{
				deviceID = provider.getFastProperty (transactionID, cop1, 
						cop.getObjectName(), "DeviceID").toString();
				hardwareid = provider.getFastProperty (transactionID, cop1, 
						cop.getObjectName(), "SystemName").toString();
				if(hardwareid==null || 
						deviceID==null || deviceID.equals("") ||
						hardwareid.equals("")){
						return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);	
					}
				
				if(hardwareid.equalsIgnoreCase(config.id)==false){
					return createReturnValue(SYSTEM_SCOPE,null,null);
				}
			
			} catch	(Exception e){
				TransactionThread.log.exception(e);
				return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);	
			}
			
			// Only deviceID goes to the NNN branch. The command-line branch also needs cop1 to put
			// in its ticket.
			if (config.isESSNNN()) {
				return deleteProtocolControllerNNN(ctx, ch, provider, config, deviceID);
			}
			return deleteProtocolController2105(ctx, cop1, ch, provider, config, deviceID);
			
				
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(4L, "");
		}
					
	}	 

	/**
	 * Undoes createProtocolControllerNNN for the port whose WWPN equals deviceID. It drops the
	 * port's volume group reference, cuts the "+pC_" part from the user host name, clears the port
	 * mask and sends the port. It then deletes the old volume group, unless another port still
	 * uses it or it is one of the predefined groups.
	 */
	private CIMValue deleteProtocolControllerNNN(ProviderContext ctx, CIMOMHandle ch,
			GenericProvider provider, DeviceConfiguration config, String deviceID) {
		NIESSID ess = ((NIESSID) ctx.config.apiRelatedObj); 
		CIMObjectPath cop = ctx.cop;
		long longHWID = 0L;
		try {
			longHWID = Utils.hexToLong(deviceID, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_PROTOCOLCONTROLLER, null, null);
		}
		
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
		if (niConn == null) {
			return createNULLErrorValue(1,null,niConn);
		}

		if (!niConn.checkNiConnection()) {
			return createConnectionFailValue(null,niConn);
		}
	
		NIHostConfigurationService niHostConfigurationService = 
				(NIHostConfigurationService) niConn.getNIService((byte) 7);
		if (niHostConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve HostConfigurationService",niConn);
		}
		
		NILogicalConfigurationService niLogicalConfigurationService = 
				(NILogicalConfigurationService) niConn.getNIService((byte) 8);
		if (niLogicalConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve LogicalConfigurationService",niConn);
		}
		
		//find valid initiator on the fibre port
		QueryResult getSCSIHostPortsQR = getSCSIHostPorts(niHostConfigurationService, ess, niConn, "");
		CIMValue cv = null;
		if (!getSCSIHostPortsQR.isSuccessful()) {
			return getSCSIHostPortsQR.getError();
		}
		
		List scsiHostPorts = getSCSIHostPortsQR.getResourceList();
		NISCSIHostPort scsiHostPort = null;
		NIVolumeGroupID volumeGroupID = null;
		boolean sharedVolumeGroup = false;
		if (!scsiHostPorts.isEmpty()) {
			Vector sharedRefs = new Vector();
			// Every port is visited. The last one whose WWPN matches supplies scsiHostPort and its
			// group, and the groups of all other ports are gathered to test sharing.
			for (Iterator iter = scsiHostPorts.iterator(); iter.hasNext();) {
				NISCSIHostPort tempSCSIHostPort = (NISCSIHostPort) iter.next();
				
				if (tempSCSIHostPort == null)
					continue;
				
				if (longHWID == tempSCSIHostPort.getWWPN()) {
					volumeGroupID = tempSCSIHostPort.getVolumeGroup();
					scsiHostPort = tempSCSIHostPort;
				} else {
					if (tempSCSIHostPort.getVolumeGroup() != null)
						sharedRefs.add(tempSCSIHostPort.getVolumeGroup());
				}
			}
			// Groups 10, 20 and 30 count as shared without looking further, so they are never
			// deleted. Any other group is shared when another port's group equals it; for example,
			// a group also used by a second port is kept.
			if (volumeGroupID != null) {
				int groupNum = volumeGroupID.getVolumeGroupNumber();
				if ((groupNum == 10) ||
					(groupNum == 20) ||
					(groupNum == 30))
					sharedVolumeGroup = true;
				else
					sharedVolumeGroup = sharedRefs.contains(volumeGroupID);
			}
		}
		if (scsiHostPort == null) {
			return createReturnValue(INVALID_PROTOCOLCONTROLLER, null, niConn);
		} 
		
		String userHostName = scsiHostPort.getUserHostName();
		// Only a name starting "hW_" counts as a controller. "hW_abc+pC_db" is cut to "hW_abc",
		// and a bare "hW_abc" is kept as it is. Any other name, or none, gives
		// INVALID_PROTOCOLCONTROLLER before anything is changed.
		if ((userHostName != null) && (userHostName.startsWith("hW_"))) {
				/* 
				 * Get the hardware Name, substring from the 0 to the 
				 * location of '+pC_' so that we get only the hw_<hardwareID>
				 * portion of the userhostname
				 */
				int index = userHostName.indexOf("+pC_");
				if (index != -1) {
					userHostName = userHostName.substring(0,index);
				}
		}
		else{
			//give back an invalid PC
			return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,niConn);
		}
		
		// All three edits are made on the port object first and reach the device together in the
		// modifyHostPort call below. An exception here gives code 4 with nothing sent.
		try {
			//remove the volumegroup id from the scsihostport
			scsiHostPort.setVolumeGroup(null);

			//set the name to just hW_
			scsiHostPort.setUserHostName(userHostName);
			
			//remove the portmask
			scsiHostPort.setPortMask(null);
			
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(4L, niConn);
		}

		// The port is detached and sent before the group is deleted, so the group is removed only
		// after this port stops pointing at it. A failed port update returns at once and leaves
		// the group in place.
		cv = modifyHostPort(niHostConfigurationService, scsiHostPort, null, niConn);

		//null means successful modification
		if (cv!=null)
			return cv;
		
		//try to delete the volumegroup if not being shared
		cv= null;
		if (!sharedVolumeGroup) {

			if (volumeGroupID != null) {
				// deleteVolumeGroup also answers null on success, and it skips a group numbered
				// -1.
				cv = deleteVolumeGroup(niLogicalConfigurationService, volumeGroupID, niConn);
				if (cv != null)
					return cv;
			}
			
		}
		
		return createReturnValue(0L,niConn);
	}
	
	/**
	 * Undoes a command-line controller. It finds the host connection line for the initiator
	 * deviceID, deletes that connection, and creates it again with the host name prefixed "CIM_",
	 * a fixed profile and no ports; createProtocolController2105 recognises that prefix and reuses
	 * the connection. Caches are refreshed after each change, and a ticket carries cop1.
	 */
	private CIMValue deleteProtocolController2105(ProviderContext ctx, CIMObjectPath cop1,
			CIMOMHandle ch, GenericProvider provider, DeviceConfiguration config, String deviceID) {
		Vector args = new Vector ();
		String temp = null;
		String hwName = null;
		String initiatorName = null;
		boolean flag = false;	
		StringTokenizer st = null;
		
		String essId = "ess=" + config.id;
		
		args.clear();
		try {
			//create a mapping of initiators to hostname

			TransactionThread.log.debugMessage ("esscli -u ***** -p ***** -s " + config.ipAddress + " -nohdr -fmt init,host"+
				" list hostconnection -d " + essId,null);
				
			// Same retry loop as in createProtocolController2105. After MAX_RETRY + 1 failed runs
			// args is cleared, so no initiator matches and the call gives
			// INVALID_PROTOCOLCONTROLLER.
			int retry = 1, count = 0;
			int startIndex = 0;
			String IPAddressA = config.ipAddressA;
			if (IPAddressA != null && !IPAddressA.equals(""))
				startIndex = 2;
			String[] command = new String[7+startIndex];
			
			if (startIndex == 2) {
				command[0] = "-b";
				command[1] = IPAddressA;
			}
			command[0+startIndex] = "-nohdr";
			command[1+startIndex] = "-fmt";
			command[2+startIndex] = "init,host";
			command[3+startIndex] = "list";
			command[4+startIndex] = "hostconnection";
			command[5+startIndex]="-d";
			command[6+startIndex]=essId;
			
			command = EssCLICmdHandler.buildCLICommand(config, command);
			
			while (retry != 0) {
				Process p = Runtime.getRuntime().exec(command);
				EssCLICmdHandler.getResultFromProcess (p, args, true);
				
				if (args.size()>0 && ((String)args.get(args.size()-1)).indexOf ("Operation Failed.")!=-1) {
					retry = 1;
					count++;
					if (count > EssCLICmdHandler.MAX_RETRY) {
						TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + config.ipAddress +
							" -nohdr -fmt init,host list hostconnection -d " + essId + 
							", retry attempts exceeded", null);
						
						retry = 0;
					} else {
						TransactionThread.log.debugMessage ("failed to execute: esscli -u ***** -p ***** -s " + config.ipAddress +
							" -nohdr -fmt init,host list hostconnection -d " + essId + 
							", trying again...", null);
						
						Thread.sleep (EssCLICmdHandler.RETRY_SLEEP);
					}
					
					//if failed, clear the args and retry.
					args.clear();
				} else {
					retry = 0;
				}
			}
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(EXCEPTION_LIST_HOSTCONNECTION,null,null);
		} 
			
		// hwName is taken from the listed line whose initiator matches. If no line matches, or the
		// list is empty, the controller is refused before anything is deleted.
		for (int i = 0; i<args.size(); i++) {
			
			temp = (String)args.get(i);
			st = new StringTokenizer(temp);
			
			// Tokens split on blanks, and hwName is kept from the matching line because the
			// recreate below prefixes it. A line with fewer than two tokens throws here, and
			// DeleteProtocolController's catch turns that into code 4.
			initiatorName = st.nextToken();
			hwName = st.nextToken();
			// a quoted host name with blanks spans several tokens; join them up to the closing quote
			while (hwName.startsWith("'") && !hwName.endsWith("'") && st.hasMoreTokens())
				hwName += " " + st.nextToken();
			
			if (initiatorName.equalsIgnoreCase(deviceID)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
		}

		// The delete arguments name only the system and the initiator, for example "ess=X1
		// init=abc".
		essId = "ess=" + config.id + " init=" + deviceID;
			
		args = new Vector();
		Vector outs = new Vector();
		try 
		{
			//foll. call adds the output to args
			args = EssCLICmdHandler.execHostconnectionCmd ("delete",essId,config,provider,outs);
		} catch (Exception ee) {
			TransactionThread.log.exception(ee);
			return createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION,null,null);
		}

		// Only the first output line is checked, and the create below runs only after a reported
		// successful delete.
		if (((String)args.get(0)).indexOf ("Operation Successful")==-1) {
			return createReturnValue(LOGICAL_OP_CANNOT_DELETE_HOSTCONNECTION,null,null);
		}
		else {
			
			//call clear host connection cache before modifying the host
			EssCLICmdHandler.clearCache(config.ipAddress);
			
			try {
								
				//sleep and update the cache with the new host
				Thread.sleep(UPDATE_SLEEP);
				PrimeCache pc = new PrimeCache(config,ch);
				pc.start();
			} catch (Exception ee) {
				TransactionThread.log.exception (ee);
				TransactionThread.log.debug ("exception in thread execution", ee);
			}
		}
				
		
		//prefix the host name with CIM_
		if (hwName.indexOf("'") != -1) {
			// The prefix goes inside the quotes, so a quoted name such as "'abc'" becomes
			// "'CIM_abc'".
			hwName = hwName.substring (0, 1) + "CIM_" + hwName.substring (1);
		}
		else {
			hwName = "CIM_" + hwName;
		}
	
		args = new Vector ();		
									   	
		// The create arguments give the prefixed host name and the initiator, for example "ess=X1
		// host=CIM_web init=abc" plus the profile. No ports are named.
		essId = "ess=" + config.id + " host=" + hwName + " init=" + deviceID;
		
		//use a default profile value here "NT4"
		essId += " profile=" + "NT4";
		
		outs = new Vector();
		 
		try 
		{
			args = EssCLICmdHandler.execHostconnectionCmd ("create",essId,config,provider,outs);
		} catch (Exception ee) {
			TransactionThread.log.exception(ee);
			return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,null,null);
		}		

		if (((String)args.get(0)).indexOf ("Operation Successful")==-1) {						
			return createReturnValue(LOGICAL_OP_CANNOT_CREATE_HOSTCONNECTION,null,null);
		}
		else {
			
			//call clear host connection cache before modifying the host
			EssCLICmdHandler.clearCache(config.ipAddress);
			
			try {
								
				//sleep and update the cache with the new host
				Thread.sleep(UPDATE_SLEEP);
				PrimeCache pc = new PrimeCache(config,ch);
				pc.start();
			} catch (Exception ee) {
				TransactionThread.log.exception (ee);
				TransactionThread.log.debug ("exception in thread execution", ee);
			}
		}
		
	  // The ticket carries the path of the removed controller, cop1. A pipe state error is only
	  // logged; any other exception here gives EXCEPTION_CREATING_INDICATIONS after both commands
	  // have already run.
	  try{
			//create an indication and add it to the tt.
			try {
				Ticket ticket = new Ticket (new Object[]{cop1});
				((EssProvider)ctx.source).getTT().issueTicket(ticket);
			} catch (ObjectPipeStateException e) {
				TransactionThread.log.exception (e);
			}
		}catch(Exception e){
		   TransactionThread.log.exception(e);	
		   return createReturnValue(EXCEPTION_CREATING_INDICATIONS,null,null);
		   }
		
		TransactionThread.log.debugExit("Output Parameter ", new Integer(0));
		return createReturnValue(0L,"");		
	}

	/**
	 * attachDeviceS method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param cop2
	 * 			the Protocol Controller to attach the devices to.
	 * @param v1
	 * 			the Devices(Volumes) to attach to the Protocol Controller.
	 * @param v2
	 * 			the Device numbers assigned to the Devices (returned)
	 * 
	 */	
 	public  CIMValue attachDeviceS(ProviderContext ctx, CIMObjectPath cop2, 
	Vector v1, Vector v2){

		
		// The controller and then every volume are validated before any change. The first failure
		// returns its code, and no volume is attached. Accepted DeviceIDs are kept in request
		// order and go to attachDevicesNNN as a vector, or to attachDeviceS2105 as one comma list.
		try {
			TransactionThread.log.debugEntry("Input Parameter "+
			"ProtocolController "+"Devices "+"DeviceNumber ", 
			cop2, v1, v2);

			
			CIMOMHandle ch = ctx.source.getCIMOMHandle();
			GenericProvider provider = ctx.source;
		
			DeviceConfiguration config = ctx.config;

			//check if the volumes belong to the storage system being addressed
			// else return SYSTEM_SCOPE

			Vector volList = new Vector();
			long transactionID = ctx.transactionID;
			CIMObjectPath cop = ctx.cop;

			CIMObjectPath cop1=null;
		
			int i = 0;
			String hwName = null;
			String deviceID = null;
			try {
			
				// The controller must validate as a SCSIProtocolController path. Its DeviceID is
				// the initiator used by both branches, and its SystemName must equal config.id.
				if(provider.validateCOP(transactionID, cop2, "IBMTSESS_SCSIProtocolController")==false)
					return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);

				deviceID = provider.getFastProperty (transactionID, cop2, 
							cop.getObjectName(), "DeviceID").toString();
				hwName = provider.getFastProperty (transactionID, cop2, 
							cop.getObjectName(), "SystemName").toString();
			
				if(hwName==null || deviceID==null || deviceID.equals("") ||
					hwName.equals("")){
					return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
				}
				
				if(hwName.equalsIgnoreCase(config.id)==false){
					return createReturnValue(SYSTEM_SCOPE,null,null);}
				}catch (Exception e) {TransactionThread.log.exception(e);
									return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
									}
									
			// An empty device list is checked only after the controller, so a bad controller is
			// reported first.
			if(v1==null || v1.size()==0) {
				TransactionThread.log.debugError ("Devices is null.", "");
			 	return createReturnValue(4096L,"");
			}
			
			for (i = 0; i < v1.size(); i++) {
			    
				String formatT = null;
				String creationClassName = null;
				String systemName =null;
				String deviceT =null;
				
				cop1 = getCOP ((String)v1.get(i));
				
				
				try {
					
					// Each volume must validate as a Volume path, and its CreationClassName must
					// equal the Volume class name exactly. A CIMException while reading, or
					// another class, gives 4096 with a message.
					if(provider.validateCOP(transactionID, cop1, "IBMTSESS_Volume")==false)
						return createReturnValue(4096L,"It is NOT IBMTSESS_Volume");
				
					creationClassName = provider.getFastProperty (ctx.transactionID, cop1, 
						"IBMTSESS_Volume", "CreationClassName").toString();
					systemName = provider.getFastProperty (ctx.transactionID, cop1, 
						"IBMTSESS_Volume", "SystemName").toString();								
					deviceT = provider.getFastProperty (ctx.transactionID, cop1, 
						"IBMTSESS_Volume", "DeviceID").toString();				 				
				}catch	(CIMException e){
					return createReturnValue(4096L,"It is NOT IBMTSESS_Volume");
				}
				
				if(creationClassName == null || systemName==null ||
					deviceT==null ||
					creationClassName.equals("IBMTSESS_Volume")==false){
					return createReturnValue(4096L,"The element in Devices is Not a ESS_Volume Object.");
				}
				
				if(systemName.equalsIgnoreCase(config.id)==false){
								return createReturnValue(SYSTEM_SCOPE,null,null);}
				 
				// Off the NNN branch, a DeviceID starting with "0" is refused as not FB, so "0100"
				// fails and "1100" passes. On the NNN branch, the format is checked later from the
				// cache. An empty DeviceID makes substring throw, which the outer catch turns into
				// 4.
				formatT = deviceT.substring(0,1);
				if (ctx.config.isESSNNN() == false) {				
				  if(formatT.equalsIgnoreCase("0"))
					return createReturnValue(4096L,"Format of Volume is NOT FB.");
				}
				volList.addElement (deviceT);
									
			}

			if (ctx.config.isESSNNN()) {
				return attachDevicesNNN(ctx,deviceID,volList, v2);
			}
			
			// getVolList joins the IDs with commas, so ["1100", "1101"] becomes "1100,1101".
			String volumeList = getVolList(volList);
			return attachDeviceS2105(ctx, cop2, deviceID, volumeList);
		} catch	(Exception e){
			TransactionThread.log.exception(e);
			return createReturnValue (4L, "");
 		}	
	}

	/**
	 * Grants the initiator access to the volumes with one create volumeaccess command. It then
	 * refreshes the volumeaccess cache, lists the initiator's access again to read each volume's
	 * LUN, and returns those as DeviceNumber. Finally it issues one ProtocolControllerForUnit
	 * ticket for each volume not named in an "esscli 001" line of the create output.
	 */
	private CIMValue attachDeviceS2105(ProviderContext ctx, CIMObjectPath cop2, 
			String deviceID, String volumeList) {

	
			TransactionThread.log.debugMessage ("Attaching Devices...", null);
			Vector args = null;
			DeviceConfiguration config = null;
			GenericProvider provider = null;
			CIMOMHandle ch = null;
			long transactionID = 0;
			CIMObjectPath cop01 = null;
			CIMInstance inst = null;
			CIMObjectPath cop = null;
	
			ch = ctx.source.getCIMOMHandle();
			provider = ctx.source;
			config = ctx.config;
			transactionID = ctx.transactionID;
			cop = ctx.cop;
	
			args = new Vector ();
			Vector outs = new Vector ();
	
			try {
				
				int retry = 1, count = 0;
				int startIndex = 0;
				String IPAddressA = config.ipAddressA;
				if (IPAddressA != null && !IPAddressA.equals(""))
					startIndex = 2;
				// The -d value names the system, the volumes and the initiator, for example
				// "ess=X1 volume=1100,1101 init=abc".
				String[] command = new String[4+startIndex];
				
				if (startIndex == 2) {
					command[0] = "-b";
					command[1] = IPAddressA;
				}
				command[0+startIndex] = "create";
				command[1+startIndex] = "volumeaccess";
				command[2+startIndex]="-d";
				command[3+startIndex]="ess=" + config.id + " volume=" + volumeList +
					 " init=" + deviceID;
				
				command = EssCLICmdHandler.buildCLICommand(config, command);
				
				// Same retry rule as the listings, except that after MAX_RETRY + 1 failures a
				// process indication is sent and the call ends with
				// ESSCLI_CREATE_VOLUMEACCESS_FAILED. Success is then read from the last output
				// line, not the first. outs is kept for the per-volume error lines read below.
				while (retry != 0) {
					Process p = Runtime.getRuntime().exec(command);
					EssCLICmdHandler.getResultFromProcess (p, args, outs);
					
					if (args.size()>0 && ((String)args.get(args.size()-1)).indexOf ("Operation Failed.")!=-1) {
						retry = 1;
						count++;
						if (count > EssCLICmdHandler.MAX_RETRY) {
							
							//send process indication that the process failed
							String comp = "Error communicating with ESS Specialist for CLI at " + config.ipAddress;
							EssCLICmdHandler.sendProcessIndication (provider, comp);							
							
							return createReturnValue(ESSCLI_CREATE_VOLUMEACCESS_FAILED,null,null);
						}
						
						TransactionThread.log.debugMessage ("esscli create volumeaccess failed, " +
							"trying again...", null);
							
						Thread.sleep (EssCLICmdHandler.RETRY_SLEEP);
						
						//if failed, clear the args and retry.
						args.clear();
					} else {
						retry = 0;
					}
				}

				
							
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return createReturnValue(ESSCLI_CREATE_VOLUMEACCESS_FAILED,null,null);
	 		}
	
			////check for success
			if (((String)args.get(args.size()-1)).indexOf ("Operation Successful")==-1) {
			
				return createReturnValue(ESSCLI_CREATE_VOLUMEACCESS_FAILED,null,null);
			}
			
	
			//update the volumeaccess cache
			try {
						
				Thread.sleep(UPDATE_SLEEP);
				// This PrimeCache is given the volumeaccess cache key string. Failures in the
				// sleep or the start are only logged.
				PrimeCache pc = new PrimeCache(config,ch,"volumeaccess-fmtserver,vol,lun,ports,init,sz,host");
				pc.start();
			} catch (Exception e) {
				TransactionThread.log.exception (e);
				TransactionThread.log.debug ("exception in thread execution", e);
			}			
			
			CIMProperty rout = null;
			String deviceNumber = null;		
			Vector deviceNumberV = new Vector ();		
			//list the volumeaccess of the initiator to get the LUNs
			
			args = new Vector ();
			Vector errors = new Vector ();
			try {
				int retry = 1, count = 0;
				int startIndex = 0;
				String IPAddressA = config.ipAddressA;
				if (IPAddressA != null && !IPAddressA.equals(""))
					startIndex = 2;
				// Only volume and LUN are listed for this initiator, for example a line "1100
				// 0005".
				String[] command = new String[7+startIndex];
				
				if (startIndex == 2) {
					command[0] = "-b";
					command[1] = IPAddressA;
				}
				command[0+startIndex] = "-nohdr";
				command[1+startIndex] = "-fmt";
				command[2+startIndex] = "vol,lun";
				command[3+startIndex] = "list";
				command[4+startIndex]="volumeaccess";
				command[5+startIndex]="-d";
				command[6+startIndex]="ess=" + config.id + " init=" + 
					deviceID;
				
				command = EssCLICmdHandler.buildCLICommand(config, command);
				
				while (retry != 0) {
					Process p = Runtime.getRuntime().exec(command);
					EssCLICmdHandler.getResultFromProcess (p, args, errors);
					
					if (args.size()>0 && ((String)args.get(args.size()-1)).indexOf ("Operation Failed.")!=-1) {
						retry = 1;
						count++;
						if (count > EssCLICmdHandler.MAX_RETRY) {
							
							//send process indication that the process failed
							String comp = "Error communicating with ESS Specialist for CLI at " + config.ipAddress;
							EssCLICmdHandler.sendProcessIndication (provider, comp);							
							
							return createReturnValue(ESSCLI_LIST_VOLUMEACCESS_FAILED,null,null);
						}
						
						TransactionThread.log.debugMessage ("esscli list volumeaccess failed, " +
							"trying again...", null);
							
						Thread.sleep (EssCLICmdHandler.RETRY_SLEEP);
						
						//if failed, clear the args and retry.
						args.clear();
					} else {
						retry = 0;
					}
				}
			} catch (Exception e) {
				TransactionThread.log.exception(e);
				return createReturnValue(ESSCLI_LIST_VOLUMEACCESS_FAILED,null,null);
	 		}
	 		
			// For each requested volume, the first listing line whose first token equals it,
			// without case, gives its second token as the number; "1100 0005" yields "0005". A
			// volume with no line adds nothing, so the array can be shorter than the request, with
			// later entries moving up.
			StringTokenizer stk = new StringTokenizer(volumeList,",");
			while (stk.hasMoreTokens()) {
		
				String vol = stk.nextToken();
			
				StringTokenizer st1 = null;
				for (int k =0; k<args.size();k++) {
		
					st1 = new StringTokenizer((String)args.get(k));
					String vol1 = st1.nextToken();
					if (vol.equalsIgnoreCase(vol1)) {
						deviceNumberV.add(st1.nextToken());
						break;
					}
					
				}
			}
			
			rout = new CIMProperty("DeviceNumber",new CIMValue (deviceNumberV,DT_STRING_ARRAY));
			ctx.out.addElement (rout);
			// deviceNumber is the Vector's text, used only for the exit log.
			deviceNumber = deviceNumberV.toString();
					
			StringTokenizer st = new StringTokenizer (volumeList, ",");
		
			// "esscli 001" in the output of the create command marks a volume
			// that was not attached
			String errMsg = null;
			String token = null;
			CIMObjectPath cop01temp = null;
			boolean foundError = false;
			while (st.hasMoreElements()) {
				token = (String)st.nextElement();
		
				foundError = false;
				for (int i = 0; i < outs.size(); i++) {
					errMsg = (String)outs.get (i);
		
					// The match is by substring: any outs line that carries the code and contains
					// the volume ID text counts, and the first such line ends the search.
					if (errMsg.indexOf ("esscli 001") != -1) {
						if (errMsg.indexOf (token) != -1) {
							foundError = true;
							break;
						}
					}
				}
				
				if (foundError) {
					continue;
				}
			
				// The association has the controller path as Antecedent and, as Dependent, a
				// Volume path keyed by system class, config.id, volume class and the token; the
				// instance itself goes in the ticket. A CIMException returns
				// EXCEPTION_CREATING_INDICATIONS and leaves tickets already issued in place.
				cop01 = new CIMObjectPath ("IBMTSESS_ProtocolControllerForUnit");
				cop01.setNameSpace (cop.getNameSpace());
			
				try {
					inst = ch.getClass (cop01,false).newInstance();
					inst.setProperty ("Antecedent",new CIMValue(cop2, DT_REFERENCE)); 
					
					cop01temp = new CIMObjectPath ("IBMTSESS_Volume", cop.getNameSpace());
			
					CIMInstance inst1 = ch.getClass (cop01temp, false).newInstance();
					inst1.setProperty ("SystemCreationClassName",new CIMValue 
						("IBMTSESS_StorageSystem",DT_STRING));
					inst1.setProperty ("SystemName", new CIMValue (config.id, DT_STRING));
					inst1.setProperty ("CreationClassName", new CIMValue ("IBMTSESS_Volume",
						DT_STRING));
					inst1.setProperty ("DeviceID", new CIMValue(token,DT_STRING));
					
					cop01temp.setKeys (inst1.getKeyValuePairs());
					
					inst.setProperty ("Dependent", new CIMValue(cop01temp, DT_REFERENCE));
		
					try {
						
						Ticket ticket = new Ticket (new Object[]{inst});
						((EssProvider)ctx.source).getTT().issueTicket(ticket);
					} catch (ObjectPipeStateException e) {
						TransactionThread.log.exception (e);
					}
				} catch (CIMException e) {
					TransactionThread.log.exception(e);
					return createReturnValue(EXCEPTION_CREATING_INDICATIONS,null,null);
				}
			}
			
			TransactionThread.log.debugExit("Output Parameter DeviceNumber ",deviceNumber);
			return createReturnValue(0L,"");
	}
	
  /**
	 * detachDeviceS method.
	 * 
	 * @param ctx
	 * 			the context object that hold vaious fields that migh be useful for the method
	 * @param cop1
	 * 			the Protocol Controller to detach the devices from.
	 * @param v
	 * 			the Devices(Volumes) to detach from the Protocol Controller.
	 */
 	public  CIMValue detachDeviceS(ProviderContext ctx, CIMObjectPath cop1, Vector v){
		
				
		// Follows the same check order as attachDeviceS, but neither the controller nor the
		// volumes go through validateCOP; their properties are read directly, and a failed read
		// decides. Accepted volumes go on as a vector to detachDevicesNNN or as a comma list to
		// detachDeviceS2105.
		try {

			TransactionThread.log.debugEntry("Input Parameter "+
							"ProtocolController "+"Devices ", cop1, v);

			
			CIMOMHandle ch = ctx.source.getCIMOMHandle();
			GenericProvider provider = ctx.source;
		
			String deviceID=null;
			long transactionID = ctx.transactionID;
			CIMObjectPath cop = ctx.cop;
			DeviceConfiguration config = ctx.config;
			
			Vector volList = new Vector();
		
			String formatT = null;
				
			String creationClassName,systemName,deviceT;
			CIMObjectPath cop2 = null;
			int i = 0;
			try {
			   	deviceID = provider.getFastProperty (transactionID, cop1, 
				cop.getObjectName(), "DeviceID").toString();
				String hwName = provider.getFastProperty (transactionID, cop1, 
				cop.getObjectName(), "SystemName").toString();
				if(hwName==null || deviceID==null || deviceID.equals("") ||
				   hwName.equals("")){
					   return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
				   }
				if(hwName.equalsIgnoreCase(config.id)==false){
							return createReturnValue(SYSTEM_SCOPE,null,null);}
			}catch	(Exception e){TransactionThread.log.exception(e);
						return createReturnValue(INVALID_PROTOCOLCONTROLLER,null,null);
			}
			
			// A null or empty device list returns 4096 with the message, after the controller
			// checks.
			if (v == null || v.size() == 0) {
				return createReturnValue(4096L,"Devices is null.");
			}
			
			for (i = 0; i < v.size(); i++) {
				cop2 = getCOP ((String)v.get(i));
				try	{
					creationClassName = provider.getFastProperty (ctx.transactionID, cop2, 
							"IBMTSESS_Volume", "CreationClassName").toString();
					systemName = provider.getFastProperty (ctx.transactionID, cop2, 
							"IBMTSESS_Volume", "SystemName").toString();								
					deviceT = provider.getFastProperty (ctx.transactionID, cop2, 
							"IBMTSESS_Volume", "DeviceID").toString();								

					// The same volume rules as attach apply: exact class name, same system and,
					// off the NNN branch, no DeviceID starting with "0". A CIMException while
					// reading gives 4096.
					if(creationClassName == null || systemName==null ||
						deviceT==null ||
						creationClassName.equals("IBMTSESS_Volume")==false){
						return createReturnValue(4096L,"The element in Devices is Not a ESS_Volume Object.");
					}
					if(systemName.equalsIgnoreCase(config.id)==false){
							return createReturnValue(SYSTEM_SCOPE,null,null);				}
					formatT = deviceT.substring(0,1);					
					if (ctx.config.isESSNNN() == false) {				
					  if(formatT.equalsIgnoreCase("0"))
						return createReturnValue(4096L,"Format of Volume is NOT FB.");
					  
					}				  
				}catch	(CIMException e){
					return createReturnValue(4096L,"It is NOT IBMTSESS_Volume");}
									
				volList.addElement(deviceT);
			}  
				
			if (ctx.config.isESSNNN()) {
				return detachDevicesNNN(ctx, deviceID, volList);
			}
		    String volumeList = getVolList(volList);
			return detachDeviceS2105(ctx,cop1,deviceID,volumeList);
			
		} 
		catch	(Exception e){TransactionThread.log.exception(e);
									return createReturnValue (4L, "");}	

	}                                  

	/**
	 * Removes the initiator's access to the volumes with one delete volumeaccess command. It then
	 * clears the matching volumeaccess cache entries and issues one ticket per volume not named in
	 * an "esscli 002" line of the output. Unlike attach, no numbers are read back, and the tickets
	 * carry association paths rather than instances.
	 */
	private CIMValue detachDeviceS2105(ProviderContext ctx, 
			CIMObjectPath cop2, String deviceID,
			String volumeList) {
		
		TransactionThread.log.debugMessage ("Detaching Devices...", null);
		Vector args = null;
		DeviceConfiguration config = null;
		GenericProvider provider = null;
		CIMOMHandle ch = null;
		long transactionID = 0;
		CIMObjectPath cop01 = null;
		CIMInstance inst = null;
		CIMObjectPath cop = null;

		ch = ctx.source.getCIMOMHandle();
		provider = ctx.source;
		config = ctx.config;
		transactionID = ctx.transactionID;
		cop = ctx.cop;

		args = new Vector ();
		Vector outs = new Vector();

		try {

			int retry = 1, count = 0;
			int startIndex = 0;
			String IPAddressA = config.ipAddressA;
			if (IPAddressA != null && !IPAddressA.equals(""))
				startIndex = 2;
			String[] command = new String[4+startIndex];
			
			if (startIndex == 2) {
				command[0] = "-b";
				command[1] = IPAddressA;
			}
			command[0+startIndex] = "delete";
			command[1+startIndex] = "volumeaccess";
			command[2+startIndex]="-d";
			command[3+startIndex]="ess=" + config.id + " volume=" + volumeList +
				" init=" + deviceID;
			
			command = EssCLICmdHandler.buildCLICommand(config, command);
			
			// Same retry loop, but giving up after MAX_RETRY + 1 failures returns
			// ESSCLI_DELETE_VOLUMEACCESS_FAILED without a process indication. Success is read from
			// the last output line.
			while (retry != 0) {
				Process p = Runtime.getRuntime().exec(command);
				EssCLICmdHandler.getResultFromProcess (p, args, outs);
				
				if (args.size()>0 && ((String)args.get(args.size()-1)).indexOf ("Operation Failed.")!=-1) {
					retry = 1;
					count++;
					if (count > EssCLICmdHandler.MAX_RETRY) {
						return createReturnValue(ESSCLI_DELETE_VOLUMEACCESS_FAILED,null,null);
					}
					
					TransactionThread.log.debugMessage ("esscli delete volumeaccess failed, " +
						"trying again", null);
						
					Thread.sleep (EssCLICmdHandler.RETRY_SLEEP);
					
					//if failed, clear the args and retry.
					args.clear();
				} else {
					retry = 0;
				}
			}

			
		 
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(ESSCLI_DELETE_VOLUMEACCESS_FAILED,null,null);
		}

		////check for success
		if (((String)args.get(args.size()-1)).indexOf ("Operation Successful")==-1) {
			return createReturnValue(ESSCLI_DELETE_VOLUMEACCESS_FAILED,null,null);
		}
		
		//clear the volumeaccess cache entries of the detached volumes
		try {
			Thread.sleep(UPDATE_SLEEP);
			
			// The cache is cleared here rather than reloaded. clearCache receives the volumeaccess
			// cache key with field names Volume and Initiator paired with volumeList and deviceID.
			// Failures are only logged.
			EssCLICmdHandler.clearCache (ctx.source, config.ipAddress, 
				"volumeaccess-fmtserver,vol,lun,ports,init,sz,host", 
				new String[]{"Volume", "Initiator"},
				new String[]{volumeList, deviceID});			
		} catch (Exception e) {
			TransactionThread.log.exception (e);
			TransactionThread.log.debug ("exception in thread execution", e);
		}

		StringTokenizer st = new StringTokenizer (volumeList, ",");
	
		// "esscli 002" in the output of the delete command marks a volume
		// that was not detached
		boolean foundError = false;
		while (st.hasMoreElements()) {

			foundError = false;
			String token = (String)st.nextElement();

			for (int i = 0; i < outs.size(); i++) {
                String errMsg = (String)outs.get (i);

				// The same substring rule as attach: the first outs line holding both the code and
				// the volume ID text skips that volume.
				if (errMsg.indexOf ("esscli 002") != -1) {
					if (errMsg.indexOf (token) != -1) {
						foundError = true;
						break;
					}
				}
			}
			
			if (foundError) {
				continue;
			}

			cop01 = new CIMObjectPath ("IBMTSESS_ProtocolControllerForUnit");
			cop01.setNameSpace (cop.getNameSpace());

			try {
				inst = ch.getClass (cop01,false).newInstance();
				inst.setProperty ("Antecedent",new CIMValue(cop2, DT_REFERENCE)); 

				CIMObjectPath cop01temp = new CIMObjectPath ("IBMTSESS_Volume", cop.getNameSpace());

				CIMInstance inst1 = ch.getClass (cop01temp, false).newInstance();
				inst1.setProperty ("SystemCreationClassName",new CIMValue 
						("IBMTSESS_StorageSystem",DT_STRING));
				inst1.setProperty ("SystemName", new CIMValue (config.id, DT_STRING));
				inst1.setProperty ("CreationClassName", new CIMValue ("IBMTSESS_Volume",
						DT_STRING));
				inst1.setProperty ("DeviceID", new CIMValue(token,DT_STRING));
				
				cop01temp.setKeys (inst1.getKeyValuePairs());
				
				inst.setProperty ("Dependent", new CIMValue(cop01temp, DT_REFERENCE));
				
				// Keys from the finished association instance make cop01 a full path, and the
				// ticket carries that path rather than the instance.
				cop01.setKeys (inst.getKeyValuePairs());
				try {
					
					Ticket ticket = new Ticket (new Object[]{cop01});
					((EssProvider)ctx.source).getTT().issueTicket(ticket);
				} catch (ObjectPipeStateException e) {
					TransactionThread.log.exception (e);
				}
			} catch (CIMException e) {
				return createReturnValue(EXCEPTION_CREATING_INDICATIONS,null,null);
			}
		}
		
		TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
		return createReturnValue(0L,"");

	}

	/**
	 * Adds volumes to the volume group of the initiator's host port. A predefined group is left
	 * unchanged and answers success only when the volume formats suit it. Otherwise the group type
	 * is derived from the port profile and the formats, the new volumes join the existing map or a
	 * new group, and the profile's recommended settings are applied. DeviceNumber is the caller's
	 * numbers or the volume IDs; no LUN is read.
	 */
	private CIMValue attachDevicesNNN(ProviderContext ctx, String deviceID, Vector volList, Vector deviceNumberList)
	 {
		TransactionThread.log.debugMessage ("Attaching Devices...", null);
		
		
		NIESSID ess = ((NIESSID) ctx.config.apiRelatedObj);
		
		long longHWID = 0L;
		try {
			longHWID = Utils.hexToLong(deviceID, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_PROTOCOLCONTROLLER, null, null);
		}
			
		
		//check integrity of volIDs, make sure volumes are valid.
		Vector volumeArray = NCache.lookupCacheProperty("IBMTSESS_Volume", ctx.config.id, "DeviceID",
				"DeviceID", volList);
		// The cache lookup for the volume IDs must return something. A null or empty result gives
		// INVALID_VOLUME before any connection is opened.
		if ((volumeArray == null) || volumeArray.isEmpty()) {
			//return invalid argument.
			return createReturnValue(INVALID_VOLUME,null, null);
		}
		
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
		if (niConn == null) {
			return createNULLErrorValue(1,null,niConn);
		}

		if (!niConn.checkNiConnection()) {
			return createConnectionFailValue(null,niConn);
		}
	
		NIHostConfigurationService niHostConfigurationService = 
				(NIHostConfigurationService) niConn.getNIService((byte) 7);
		if (niHostConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve HostConfigurationService",niConn);
		}
		
		NILogicalConfigurationService niLogicalConfigurationService = 
				(NILogicalConfigurationService) niConn.getNIService((byte) 8);
		if (niLogicalConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve LogicalConfigurationService",niConn);
		}
		
		//find inititaor on the controller
		QueryResult getSCSIHostPortsQR = getSCSIHostPorts(niHostConfigurationService, ess, niConn, "");
		
		CIMValue cv = null;
		if (!getSCSIHostPortsQR.isSuccessful()) {
			return getSCSIHostPortsQR.getError();
		}
		
		List scsiHostPorts = getSCSIHostPortsQR.getResourceList();
		NISCSIHostPort scsiHostPort = null;
		boolean savePort = false;
		Vector sharedVolumeGroups = new Vector();
		NIVolumeGroupID volumeGroupID = null;
		// A later matching port replaces an earlier one, because the loop does not break. Each
		// non-matching port adds its group to sharedVolumeGroups, null included.
		for (int i = 0; i<scsiHostPorts.size(); i++) {

			NISCSIHostPort tempSCSIHostPort = (NISCSIHostPort) scsiHostPorts.get(i);
			
			if (tempSCSIHostPort == null)
				continue;
			
			// Matching is by WWPN. An entry whose name starts with "hW_" and has no "pC_" is a
			// bare hardware ID with no controller, so it is skipped. An entry with no user host
			// name is not skipped.
			if (tempSCSIHostPort.getWWPN() == longHWID) {
				//skip a hardware entry that has no protocol controller
				if (tempSCSIHostPort.getUserHostName() != null
					&& tempSCSIHostPort.getUserHostName().startsWith("hW_")
					&& tempSCSIHostPort.getUserHostName().indexOf("pC_") == -1)
					continue;
				
				scsiHostPort = tempSCSIHostPort;
				volumeGroupID = tempSCSIHostPort.getVolumeGroup();
				// On a predefined group the call returns at once. It answers success without any
				// device change when isCompatibleType accepts the formats, and
				// INVALID_VOLUME_TYPES otherwise. Group 10 is never accepted, because
				// isCompatibleType knows only 20 and 30.
				if ((volumeGroupID != null) && isPredefinedGroup(volumeGroupID)){
					if (isCompatibleType(volumeGroupID.getVolumeGroupNumber(), ctx.config, volList)) {
						return returnAttachSuccess(ctx, volList, deviceNumberList, niConn);
					}else {
						//not compatible, return invalid volume type error
						return createReturnValue(INVALID_VOLUME_TYPES,null,niConn);
					}
				}
			} else {
				sharedVolumeGroups.add(tempSCSIHostPort.getVolumeGroup());
			}
		} // end for
		
		//if not found, return controller not created
		if (scsiHostPort == null) {
			return createReturnValue(LOGICAL_DATA_CONTROLLER_NOT_CREATED,null,niConn);
		}
		
		//retrieve the portprofile from the scsihostport
		NIPortProfile portProfile = Utils.getPortProfile(scsiHostPort.getPortProfile());
		if (portProfile == null) {
			return createReturnValue(INVALID_PORT_PROFILE,"This Protocol Controller has an invalid PortProfile",niConn);
		}
		
		//get the volumegroup type
		NIVolumeGroupType volumeGroupType = getVGType(volList, ctx.config, portProfile);
		if (volumeGroupType == null) {
			return createReturnValue(INVALID_VOLUME_TYPES,null,null);
		}
		
		if (scsiHostPort.getVolumeGroup() != null) {
			savePort = sharedVolumeGroups.contains(scsiHostPort.getVolumeGroup());
		}
		NIVolumeGroup vg = null;
		QueryResult volumeGroupsQR = null;
		boolean createVG = false;
		NIVolumeMap volumeMap = null;
		
		// No group on the port means a fresh map for a group to be created. With a group, its
		// query counts as failed only when it is unsuccessful and has no list. An empty list or a
		// null first entry also leads to a new group.
		if (volumeGroupID == null) {
			createVG = true;
			volumeMap = new NIVolumeMap();

		} else {
			volumeGroupsQR = getVolumeGroups(niLogicalConfigurationService, new NIVolumeGroupID[] {volumeGroupID},niConn, null);
			if (!volumeGroupsQR.isSuccessful() && volumeGroupsQR.getResourceList() == null) {
				return volumeGroupsQR.getError();
			}
			List volGroupList = volumeGroupsQR.getResourceList();
			if (!volGroupList.isEmpty() && volGroupList.get(0) != null) {
				vg = (NIVolumeGroup) volGroupList.get(0);
				//the volumes being added need to match the type of the existing volumegroup
				if (!volumeGroupType.equals(vg.getType())) {
					return createReturnValue(INVALID_VOLUME_TYPES,null,niConn);
				}
				volumeGroupType = vg.getType();
				volumeMap = vg.getVolumeMap();
			} else {
				createVG = true;
				volumeMap = new NIVolumeMap();
			}
		}
		
		boolean vm_changed = false;
		// Only volumes not yet in the map are added. If all are already there, vm_changed stays
		// false, nothing is sent, and the call still reports success.
		for (int i= 0; i<volList.size(); i++) {
			NIVolumeID niVolumeID = getNIVolumeID(ess,(String)volList.elementAt(i));
			
			if (!volumeMap.contains(niVolumeID)) {
				volumeMap.add(niVolumeID);
				vm_changed = true;
			}
		}
		
		
		// Map256 types hold at most 256 volumes, counted after adding: 250 mapped plus 10 new
		// gives 260 and INVALID_NUM_VOLUMES. The mask types have no limit here.
		if ((volumeMap.size() > 256) &&
			((volumeGroupType.equals(NIVolumeGroupTypeSCSI520Map256.Option))||
			 (volumeGroupType.equals(NIVolumeGroupTypeSCSIMap256.Option)))) 
			return createReturnValue(INVALID_NUM_VOLUMES,null,niConn);
		
		
		//apply the recommended settings of the port profile
		scsiHostPort.setAddressDiscovery(portProfile.getRecommendedAddressDiscovery());
		// The profile's recommended address discovery and block size are set on the port object.
		// They reach the device only through createVolumeGroup, which ends with modifyHostPort,
		// and not on the modify path.
		scsiHostPort.setLogicalBlockSize(portProfile.getRecommendedLogicalBlockSize());
		
		cv = null;
		// createVolumeGroup also attaches the new group to the port, while modifyVolumeGroup
		// changes only the group. Both answer null on success.
		if (vm_changed) {
			if (createVG)
				cv = createVolumeGroup(niHostConfigurationService, niLogicalConfigurationService, volumeGroupType, volumeMap, scsiHostPort, niConn);
			else {
				//modify
				vg.setVolumeMap(volumeMap);
				cv = modifyVolumeGroup(niLogicalConfigurationService,vg,niConn);
			}
		}

		if (cv!=null)
			return cv;
		else {
			return returnAttachSuccess(ctx, volList, deviceNumberList, niConn);
		}
	}

	/**
	 * True only for group numbers 10, 20 and 30, the groups this class treats as predefined. A
	 * null ID gives false.
	 */
	private boolean isPredefinedGroup(NIVolumeGroupID volumeGroupID) {
		int groupNum = 0;
		if (volumeGroupID == null)
				return false;
		
		groupNum = volumeGroupID.getVolumeGroupNumber();
		
		if ((groupNum == 10) || (groupNum == 30) || (groupNum == 20))
			return true;
		
		return false;
	}

	/**
	 * Looks up each volume's cached format and derives the group type from the formats and the
	 * profile. CKD formats, a mix of 512 and 520, or neither give null. Block size 0 with 512
	 * volumes gives SCSIMap256 for address discovery 1 and SCSIMask for 0; block size 1 with 520
	 * volumes gives the 520 forms. For example, Block512 with block size 0 and discovery 0 gives
	 * SCSIMask, while block size 0 with 520 volumes falls to the last branch and gives null.
	 */
	private NIVolumeGroupType getVGType(Vector volIDs,DeviceConfiguration config, NIPortProfile portProfile) {
		int recommendedBlockSize = portProfile.getRecommendedLogicalBlockSize();
		int recommendedAddressDiscovery = portProfile.getRecommendedAddressDiscovery();
		NIVolumeGroupType volumeGroupType = null;
		
		Vector fmts = NCache.lookupCacheProperty ("IBMTSESS_Volume", config.id, "format", "DeviceID", volIDs);
		
		boolean is_CKD = false;
		if (fmts.contains("3380") || fmts.contains("3390")) {
			is_CKD = true;
		} 
		
		boolean is_FB512 = false;
		if (fmts.contains("Block512")) {
			is_FB512 = true;
		} 
		
		boolean is_FB520 = false;
		if (fmts.contains("Block520Protected") || fmts.contains("Block520Unprotected")) {
			is_FB520 = true;
		} 

		if ((!is_FB512 && !is_FB520) ||
				(is_FB512 && is_FB520) ||
				is_CKD) {
				//volumes must be all FB 512 or all FB 520
				return null;
		}
		
		
		
		if ((recommendedBlockSize == 0) &&
			!is_FB520) {
			//512 block size
			
			if (recommendedAddressDiscovery == 1) {
				volumeGroupType = NIVolumeGroupTypeSCSIMap256.Option;
			} else if (recommendedAddressDiscovery == 0) {
				volumeGroupType = NIVolumeGroupTypeSCSIMask.Option;
			} else {
				TransactionThread.log.debugError("NIPortProfile.getRecommendedAddressDiscovery() returned an invalid block size.", null);
			}
		} else if ((recommendedBlockSize == 1) && !is_FB512) {
			if (recommendedAddressDiscovery == 1) {
				volumeGroupType = NIVolumeGroupTypeSCSI520Map256.Option;
			} else if (recommendedAddressDiscovery == 0) {
				volumeGroupType = NIVolumeGroupTypeSCSI520Mask.Option;
			} else {
				TransactionThread.log.debugError("NIPortProfile.getRecommendedAddressDiscovery() returned an invalid block size.", null);
				
			}
		} else {
			TransactionThread.log.debugError("NIPortProfile.getRecommendedLogicalBlockSize() returned an invalid block size.", null);
		}
		
		return volumeGroupType;
	}

	/**
	 * Checks volume formats against a predefined group. Group 20 accepts only Block512, group 30
	 * accepts only the two Block520 formats, and any other number, 10 included, is refused. A CKD
	 * format among the volumes always means refusal.
	 */
	private boolean isCompatibleType(int groupType,
			DeviceConfiguration config, Vector volIDs) {
		
		Vector fmts = NCache.lookupCacheProperty ("IBMTSESS_Volume", config.id, "format", "DeviceID", volIDs);
		
		boolean is_CKD = false;
		if (fmts.contains("3380") || fmts.contains("3390")) {
			is_CKD = true;
		} 
		
		boolean is_FB512 = false;
		if (fmts.contains("Block512")) {
			is_FB512 = true;
		} 
		
		boolean is_FB520 = false;
		if (fmts.contains("Block520Protected") || fmts.contains("Block520Unprotected")) {
			is_FB520 = true;
		} 
		
		switch (groupType) {
		case 20:
			//volume group 20 takes FB 512 volumes only
			if (!is_FB512 || is_FB520 || is_CKD) {
				return false;
			}
			return true;
		case 30:
			//volume group 30 takes FB 520 volumes only
			if (!is_FB520 || is_FB512 || is_CKD)
				return false;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Adds DeviceNumber to ctx.out: the caller's numbers when given, otherwise the volume IDs
	 * themselves. The 0 return code is built with the connection.
	 */
	private CIMValue returnAttachSuccess (ProviderContext ctx, Vector volList,
			Vector deviceNumberList, NIConnection niConn) {
		CIMProperty rout = null;
		TransactionThread.log.debugMessage("Populate the out param now", null);
		if (deviceNumberList == null || deviceNumberList.size() == 0) {
			//set output to return just the volumeList
			rout = new CIMProperty("DeviceNumber",
					new CIMValue(volList, DT_STRING_ARRAY));
		} else {
			rout = new CIMProperty("DeviceNumber",
					new CIMValue(deviceNumberList, DT_STRING_ARRAY));
		}
		ctx.out.addElement(rout);
		if (deviceNumberList == null || deviceNumberList.size() == 0) {
			TransactionThread.log.debugExit("Output Parameter DeviceNumber ",volList);	
		} else {
			TransactionThread.log.debugExit("Output Parameter DeviceNumber ",deviceNumberList);
		}
		return createReturnValue(0L,niConn);
	}

/**
 * Splits a volume ID written in hex. The first two digits build the NILSSID and the rest give the
 * volume number, so "1A05" gives 26 and 5. A null ID gives null; non-hex text, or an ID shorter
 * than two characters, throws.
 */
private NIVolumeID getNIVolumeID(NIESSID ess, String vol) {
	int lss, id;
	
	if (vol == null)
		return null;
	
	lss = Integer.parseInt(vol.substring(0,2),16);
	id 	= Integer.parseInt(vol.substring(2),16);
	NILSSID niLSSID = new NILSSID(ess, lss);
	return new NIVolumeID(niLSSID, id);
}

	/**
	 * Creates an empty group of the given type with an empty name and reads it back by the
	 * returned ID. It then fills the group with the volume map through modifyVolumeGroup, points
	 * the host port at it, and sends the port. If filling fails, the new group is deleted, that
	 * delete's result is ignored, and the fill error is returned. null means every step succeeded.
	 */
	private CIMValue createVolumeGroup(NIHostConfigurationService niHostConfigurationService,
			NILogicalConfigurationService niLogicalConfigurationService, 
			NIVolumeGroupType volumeGroupType,
			NIVolumeMap volumeMap, NISCSIHostPort scsiHostPort, NIConnection niConn) {
		NIConfigCreatedResult niConfigCreatedResult = null;
		
		try {
			NIVolumeGroup volumeGroup = 
					NIResourceFactory.newVolumeGroup(scsiHostPort.getID().getESS(), "", volumeGroupType);
			Utils.showNIMethodParams("NILogicalConfigurationService","createVolumeGroup",volumeGroup);
			niConfigCreatedResult = niLogicalConfigurationService.createVolumeGroup(volumeGroup);
			Utils.logNIResultValue("NILogicalConfigurationService","createVolumeGroup", niConfigCreatedResult);
		} catch (Exception e) {
			return createInternalExceptionValue(e,"Cannot create VolumeGroup",niConn);
		}

		if (niConfigCreatedResult == null) {
			return createNULLErrorValue(4, 
					"Internal returned null when creating volume group", niConn);
		} else if (!niConfigCreatedResult.isSuccessful()) {
			return createNIReturnValue(niConfigCreatedResult.getCode(),"Error creating VolumeGroup",niConn);
		}
		//Get the volumeGroup from the Logical service
		QueryResult getVolumeGroupsQR = getVolumeGroups(niLogicalConfigurationService, new NIVolumeGroupID[] {(NIVolumeGroupID)niConfigCreatedResult.getResourceID()},niConn, null);
		
		if (!getVolumeGroupsQR.isSuccessful()) {
			return getVolumeGroupsQR.getError();
		}
		List volGroupList = getVolumeGroupsQR.getResourceList();
		NIVolumeGroup volumeGroup = (NIVolumeGroup) volGroupList.get(0);
		if (volumeGroup == null) {
			return createNULLErrorValue(3, "Internal returned null object for VolumeGroup ", niConn);
		}

		
		//set the volumegroup object
		volumeGroup.setVolumeMap(volumeMap);
		
		//call modifyVolumeGroup
		CIMValue result = null;
		result = modifyVolumeGroup(niLogicalConfigurationService, volumeGroup,niConn);

		if (result!=null) {
			//delete the volume group here
			deleteVolumeGroup (niLogicalConfigurationService,
							   (NIVolumeGroupID)volumeGroup.getID(),
							   null);
			return result;
		} else {
			// The port takes the new group's ID only after the fill succeeded; modifyHostPort
			// below sends it.
			scsiHostPort.setVolumeGroup((NIVolumeGroupID) niConfigCreatedResult.getResourceID());
		}
		
		return modifyHostPort(niHostConfigurationService, scsiHostPort, null, niConn);
	}
	
	/**
	 * Sends the changed group. A thrown exception, a null result or an unsuccessful result becomes
	 * an error value. On success the group's ID is put into a MethodCacheBuffer and flushed, and
	 * null is returned.
	 */
	private CIMValue modifyVolumeGroup(NILogicalConfigurationService niLogicalConfigurationService,
			NIVolumeGroup volumeGroup, NIConnection niConn) {
		NIConfigResult niConfigResult = null;
		
		String failSetErrMsg = "Cannot modify VolumeGroup";
		try {
			Utils.showNIMethodParams("NILogicalConfigurationService","modifyVolumeGroup",volumeGroup);
			niConfigResult = niLogicalConfigurationService.modifyVolumeGroup(volumeGroup);
			Utils.logNIResultValue("NILogicalConfigurationService","modifyVolumeGroup", niConfigResult);
		} catch (Exception e) {
			return createInternalExceptionValue(e, failSetErrMsg, niConn);
		}

		if (niConfigResult == null) {
			return createNULLErrorValue(5, "Internal returned null while modifying VolumeGroup", niConn);
		} else if (!niConfigResult.isSuccessful()) {
			return createNIReturnValue(niConfigResult.getCode(),"Error modifying VolumeGroup",niConn);
		}
	
		//update the cache for the modified volume group
		MethodCacheBuffer methodCacheBuffer = 
			new MethodCacheBuffer(volumeGroup.getID().getESS(), niLogicalConfigurationService, 
					null, null, null);
		
		methodCacheBuffer.put("CACHEBUF_VolumeGroup", volumeGroup.getID(), 1);
		methodCacheBuffer.flush();

		return null;
	}
	
	
	/**
	 * A group number of -1 is treated as success without any call. Otherwise the error handling
	 * matches modifyVolumeGroup, and null means the group was deleted.
	 */
	private CIMValue deleteVolumeGroup(NILogicalConfigurationService niLogicalConfigurationService,
			   NIVolumeGroupID groupID, NIConnection niConn) {

		NIConfigResult niConfigResult = null;

		String failDelErrMsg = "Cannot delete VolumeGroup";
		try {
			if (groupID.getVolumeGroupNumber() == -1) {
				return null;
			}
			
			Utils.showNIMethodParams("NILogicalConfigurationService","deleteVolumeGroup",groupID);
			niConfigResult = niLogicalConfigurationService.deleteVolumeGroup(groupID);
			Utils.logNIResultValue("NILogicalConfigurationService","deleteVolumeGroup", niConfigResult);
		} catch (Exception e) {
			return createInternalExceptionValue(e, failDelErrMsg, niConn);
		}

		if (niConfigResult == null) {
			return createNULLErrorValue(6, "Internal returned null while deleting VolumeGroup", niConn);
		} else if (!niConfigResult.isSuccessful()) {
			return createNIReturnValue(niConfigResult.getCode(),"Error deleting VolumeGroup",niConn);
		}

		return null;
	}
	
	
	/**
	 * Removes volumes from the initiator's group. Every volume must be in the group's map, or the
	 * call answers LOGICAL_STATE_VOLUME_NOT_ATTACHED_TO_PORT with nothing sent. A predefined group
	 * must fit the formats. Predefined groups, and groups shared with another port, stay
	 * unchanged; the remaining volumes go into a new group of the same type, and the port moves to
	 * it. Otherwise the group is modified in place; for example, {1100, 1101, 1102} less [1101]
	 * leaves {1100, 1102}.
	 */
	private CIMValue detachDevicesNNN(ProviderContext ctx, String deviceID,
			Vector volList) throws CIMException {
		TransactionThread.log.debugMessage ("Detaching Devices...", null);
		
		//set when the remaining volumes are to be put into a new volume group
		boolean createNewGroup = false;
		
		NIESSID ess = ((NIESSID) ctx.config.apiRelatedObj);
		
		
		long longHWID = 0L;
		try {
			longHWID = Utils.hexToLong(deviceID, 16);
		} catch (Exception e) {
			TransactionThread.log.exception(e);
			return createReturnValue(INVALID_PROTOCOLCONTROLLER, null, null);
		}
			
	
		NIConnection niConn = NIConnectionManager.getInstance().getConnection(ctx.config.apiIpAddress);
		if (niConn == null) {
			return createNULLErrorValue(1,null,niConn);
		}

		if (!niConn.checkNiConnection()) {
			String msg = "Cannot connect to Internal Services at " + ctx.config.apiIpAddress;
			return createConnectionFailValue(msg,niConn);
		}
	
		NIHostConfigurationService niHostConfigurationService = 
				(NIHostConfigurationService) niConn.getNIService((byte) 7);
		if (niHostConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve HostConfigurationService",niConn);
		}
		
		NILogicalConfigurationService niLogicalConfigurationService = 
				(NILogicalConfigurationService) niConn.getNIService((byte) 8);
		if (niLogicalConfigurationService == null) {
			return createNULLErrorValue(2,"Cannot retrieve LogicalConfigurationService",niConn);
		}
		
		//find inititaor on the controller
		QueryResult getSCSIHostPortsQR = getSCSIHostPorts(niHostConfigurationService, ess, niConn, "");
		
		CIMValue cv = null;
		if (!getSCSIHostPortsQR.isSuccessful()) {
			return getSCSIHostPortsQR.getError();
		}
		
		List scsiHostPorts = getSCSIHostPortsQR.getResourceList();
		NISCSIHostPort scsiHostPort = null;
		Vector sharedVolumeGroups = new Vector();
		NIVolumeGroupID volumeGroupID = null;
		for (int i = 0; i<scsiHostPorts.size(); i++) {

			NISCSIHostPort tempSCSIHostPort = (NISCSIHostPort) scsiHostPorts.get(i);
			
			if (tempSCSIHostPort == null)
				continue;
			
			if (tempSCSIHostPort.getWWPN() == longHWID) {
				//skip a hardware entry that has no protocol controller
				if (tempSCSIHostPort.getUserHostName() != null
					&& tempSCSIHostPort.getUserHostName().startsWith("hW_")
					&& tempSCSIHostPort.getUserHostName().indexOf("pC_") == -1)
					continue;
				
				scsiHostPort = tempSCSIHostPort;
				volumeGroupID = scsiHostPort.getVolumeGroup();
				// A predefined group whose formats do not fit gives
				// LOGICAL_OP_CANNOT_DETACH_FROM_VG. One that fits sets createNewGroup, so its
				// members minus the detached volumes go to a new group.
				if ((volumeGroupID != null) && isPredefinedGroup(volumeGroupID)) {
						if (!isCompatibleType (volumeGroupID.getVolumeGroupNumber(),
								ctx.config, volList)){
							return createReturnValue(LOGICAL_OP_CANNOT_DETACH_FROM_VG,null,niConn);
						} else {
							//the predefined group is left as it is
							createNewGroup = true;
						}
				}
			} else {
				sharedVolumeGroups.add(tempSCSIHostPort.getVolumeGroup());
			}
		} // end for
		
		//if not found, return controller not created
		if (scsiHostPort == null) {
			return createReturnValue(LOGICAL_DATA_CONTROLLER_NOT_CREATED,null,niConn);
		}
		
		boolean sharedGroup = false;
		if (scsiHostPort.getVolumeGroup() != null) {
			sharedGroup = sharedVolumeGroups.contains(scsiHostPort.getVolumeGroup());
		}
		//a volume group shared with other host ports is left as it is too
		if (sharedGroup) {
			createNewGroup = true;
		}
		
		// The group is read again here. A failed query returns its error, and a null first entry
		// returns an error value.
		QueryResult volumeGroupsQR = getVolumeGroups(niLogicalConfigurationService, new NIVolumeGroupID[] {volumeGroupID},niConn, "");
		if (!volumeGroupsQR.isSuccessful()) {
			return volumeGroupsQR.getError();
		}
		NIVolumeGroup vg = (NIVolumeGroup) volumeGroupsQR.getResourceList().get(0);
		if (vg == null) {
			return createNULLErrorValue(3, "NILogicalConfigurationService.getVolumeGroups returned empty list", niConn);
		}
		
		NIVolumeMap volumeMap = vg.getVolumeMap();
		boolean result_changed = false;
		
		// An empty map means nothing is attached. Each volume is checked and removed in a local
		// map, so a missing volume part way through returns before anything reaches the device.
		if (volumeMap == null || volumeMap.size() <= 0) {
			//return can't detach no attached volume
			return createReturnValue(LOGICAL_STATE_VOLUME_NOT_ATTACHED_TO_PORT,null,niConn);
		}
		for (int i = 0; i<volList.size(); i++) {
			NIVolumeID niVolumeID = getNIVolumeID(ess,(String)volList.elementAt(i));
		
			if (!volumeMap.contains(niVolumeID)) {
				//return can't detach the following volume is not attached
				return createReturnValue(LOGICAL_STATE_VOLUME_NOT_ATTACHED_TO_PORT,null,niConn);
			}
			volumeMap.remove(niVolumeID);
			result_changed = true;
		}

		cv = null;
		// createNewGroup takes precedence over an in-place modify, so predefined and shared groups
		// are never edited. An empty remaining map still leads to a new, empty group.
		if (createNewGroup) {
			cv = createVolumeGroup(niHostConfigurationService, niLogicalConfigurationService, vg.getType(), volumeMap, scsiHostPort, niConn);
		} else if (result_changed) {
			vg.setVolumeMap(volumeMap);
			cv = modifyVolumeGroup(niLogicalConfigurationService,vg,niConn);
		}

		if (cv!=null)
			return cv;
		return createReturnValue(0L,niConn);

	}
	/**
	 * Sends the host port. On success it reads the port back by the returned ID and passes the
	 * fresh copy, with fibrePorts, to flushControllerUpdate of a MethodCacheBuffer built from all
	 * three services. null means success. A service lookup that fails at that late stage returns
	 * an error value built without the connection, after the port change has already been applied.
	 */
	private CIMValue modifyHostPort(NIHostConfigurationService niHostConfigurationService,
			NISCSIHostPort scsiHostPort, List fibrePorts, NIConnection niConn) {

		NIConfigResult niConfigResult = null;
		String failSetErrMsg = "Cannot modify SCSIHostPort";
		try {
			Utils.showNIMethodParams("NIHostConfigurationService","modifyHostPort",scsiHostPort);
			niConfigResult = niHostConfigurationService.modifyHostPort(scsiHostPort);
			Utils.logNIResultValue("NIHostConfigurationService","modifyHostPort", niConfigResult);
		} catch (Exception e) {
			return createInternalExceptionValue(e, failSetErrMsg, niConn);
		}

		if (niConfigResult == null) {
			return createNULLErrorValue(5, "Internal returned null when modifying SCSIHostPort", niConn);
		} else if (!niConfigResult.isSuccessful()) {
			return createNIReturnValue(niConfigResult.getCode(),"Error modifying SCSIHostPort",niConn);
		}
		
		//get the scsihostport
		NISCSIHostPortID resourceID = (NISCSIHostPortID)niConfigResult.getResourceID();
		String failInternalErrMsg = " Unable to update cache.";
		
		QueryResult getSCSIHostPortsQR = getSCSIHostPorts(niHostConfigurationService, new NISCSIHostPortID[] {resourceID},niConn, failInternalErrMsg);
		
		if (!getSCSIHostPortsQR.isSuccessful()) {
			return getSCSIHostPortsQR.getError();
		}
		List scsiHostPortsList = getSCSIHostPortsQR.getResourceList();
		scsiHostPort = (NISCSIHostPort) scsiHostPortsList.get(0);
	
			NILogicalConfigurationService niLogicalConfigurationService = 
					(NILogicalConfigurationService) niConn.getNIService((byte) 8);
			if (niLogicalConfigurationService == null) {
				return createNULLErrorValue(2,"Cannot retrieve LogicalConfigurationService." + failInternalErrMsg,null);
			}
			
			NIPhysicalConfigurationService niPhysicalConfigurationService = 
					(NIPhysicalConfigurationService) niConn.getNIService((byte) 11);
			if (niPhysicalConfigurationService == null) {
				return createNULLErrorValue(2,"Cannot retrieve PhsyicalConfigurationService." + failInternalErrMsg,null);
			}
			//update the cache with the modified controller
			MethodCacheBuffer methodCacheBuffer =
				new MethodCacheBuffer(scsiHostPort.getID().getESS(), niLogicalConfigurationService,
						niPhysicalConfigurationService, niHostConfigurationService, null);
			
			methodCacheBuffer.flushControllerUpdate(scsiHostPort, fibrePorts);

		return null;
	}
	
	/**
	 * The IDs are joined with commas and no trailing comma, so ["1100", "1101"] gives "1100,1101".
	 */
	private String getVolList(Vector volList) {
        //comma separated volume list
        int i = 0;

        StringBuffer volumeL = new StringBuffer();
        for (i = 0; i < volList.size(); i++) {
              volumeL.append (volList.elementAt (i));
              if (i != (volList.size() - 1)) {
                    volumeL.append (",");
              }
        }
        return volumeL.toString();
        
	}
}
