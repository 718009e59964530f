/*
 * Serves CIM requests for a storage cluster by running device CLI commands over SSH and turning
 * their separator-delimited text replies into CIM data. createDeviceCmd builds the command string
 * for a request, and executeCmd runs it, branching on the CIM class name to chain extra CLI calls
 * and reshape rows. mapDeviceAttrToCim then translates single column values, and doPostProcessing
 * adjusts finished instances. Object paths carry the device address in a server-id key as
 * address:value: concatServerID adds that prefix and extractIPFromCOP splits it off again to pick
 * the matching DeviceConfiguration. In the command output handled here, row 0 is a header, later
 * rows are data, and fields are split by the dictionary separator; per-device state such as the
 * suspension deadline, the cached cluster id and the last cluster error code lives on the
 * DeviceConfiguration.
 */
package com.ibm.provider.svc;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;
import com.ibm.provider.svc.blade.BladeConfiguration;
import com.ibm.provider.svc.blade.BladeConnection;
import com.ibm.provider.svc.remote.RemoteCLIImpl;
import com.ibm.query.AttributeExp;
import com.ibm.query.WQLParser;

import java.math.BigInteger;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class SVCProvider extends GenericProvider
	implements SVCProviderConstants
{
	
	/**
	 * Two connection objects share all CLI traffic: sendSSHCommand sends a call through
	 * _bladeConnection when the configuration is a BladeConfiguration and through _svcConnection
	 * otherwise.
	 */
	SVCConnection _svcConnection = new SVCConnection();
	BladeConnection _bladeConnection = new BladeConnection();
	/**
	 * Maps a CIM class name to either one CIMInstance or a Vector of CIMInstances. initialize
	 * fills it once, and processLocalInstances serves these entries without contacting any device.
	 */
	HashMap staticInst = new HashMap();
	
	public SVCProvider()
	{
		super();
	}
		
	/**
	 * Closes the connections of every configured device. When the device list was never loaded
	 * (deviceConfigs is null), nothing happens.
	 */
	public void cleanup() throws CIMException
	{	
		if (deviceConfigs != null) {
			for(int i=0; i<deviceConfigs.length; i++)
				deviceConfigs[i].closeConnections();
		} 
	}
	
	/**
	 * No transaction state is kept: every call returns null, and endTransaction has nothing to
	 * undo.
	 */
	public String beginTransaction(long tid, String nameSpace, String userid, String password, int timeout ) throws CIMException
	{
		return null;
	}
	
	/**
	 * Collects the selected property names from the WQL text, then enumerates the class through
	 * enumInstances. An empty select list returns an empty Vector without any enumeration.
	 */
	public Vector execQuery(long tid, CIMObjectPath cop, String query,
        						  int queryLang, CIMClass cimClass) throws CIMException
	{
		Vector attrList = new Vector();
		WQLParser parser = WQLParser.make(query);
	    Vector selectAttrs = parser.getSelectList();
	    Enumeration e = selectAttrs.elements();
	    if (!e.hasMoreElements())
	    	return new Vector();
	    while(e.hasMoreElements()) {
	      	String attr = ((AttributeExp)e.nextElement()).getAttributeName();
	      	
	      	// A '*' anywhere in the select list throws away the names gathered so far and stops
	      	// the scan. attrs then ends up empty, and containedInList returns false for an empty
	      	// array.
	      	if (attr.equals("*")) {
	      		attrList.clear();
	      		break;
	      	}
	      	
	      	attrList.add(attr);
	      	
	    }	
				
		String[] attrs = new String[attrList.size()];
		attrList.copyInto(attrs);
		
		// The flag from containedInList is true only when at least one name was selected and none
		// of the selected properties carries the DetailView qualifier. It is passed as one of the
		// enumInstances arguments.
		return enumInstances(tid, cop, true, cimClass, false, containedInList(attrs, cop), null, null, null);
	}
	
	/**
	 * Adjusts one finished instance. First, if the dictionary names a server-id property for the
	 * class, that property gets the device address prefix through concatServerID. Then at most one
	 * class-specific rewrite runs: for the pool, controller or backend-volume class. Every other
	 * class keeps only the server-id change.
	 */
	public void doPostProcessing(CIMClass cimClass, String namespace, HashMap propertyStack, CIMInstance inst, DeviceConfiguration dConfig,  
			Vector requiredAttrs)
	{
		
		String serverID = getDictionary().getPropertyForServerId( inst.getClassName() );
		if ( serverID != null )
		{
			CIMProperty cp = inst.getProperty( serverID );
			if ( cp != null )
				concatServerID(cp, dConfig );
		}
		
		// Pool names are rewritten as a fixed prefix string followed by the old name in
		// parentheses. A missing Name property leaves the instance unchanged.
		if( cimClass.getName().equals("IBMTSSVC_StoragePool") )
		{
			// Append IBMTSSVC in the beginning of the name property.
			CIMProperty prop = inst.getProperty( "Name" );
			if( prop != null )
			{
				String newName = "IBMTSSVC" + "(" + prop.getValue().toString() + ")";				
				inst.setProperty( "Name", new CIMValue( newName, CIMDataType.getPredefinedType( CIMDataType.STRING )));
			}
			return;
		}
		// The shape of DeviceID decides the three access flags. With a dash that is not the last
		// character, such as 0-5, AuthorizationView and AccessGranted become true and
		// DefaultGlobalAccess false. With no dash, such as 0, the three values are inverted. A
		// trailing dash, such as 0-, matches neither test and leaves the flags unset.
		if( cimClass.getName().equals("IBMTSSVC_Controller") )
		{
			// Derive the access properties from the DeviceID.
			CIMProperty prop = inst.getProperty( "DeviceID" );
			if( prop == null )
				return;
			
			CIMValue cv = prop.getValue( );
			if(cv != null)
			{
				String s = cv.toString( );
				int pos = s.indexOf( "-" );
				if (pos!=-1 && pos!=s.length()-1) {
					inst.setProperty( "AuthorizationView", new CIMValue("true", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
					inst.setProperty( "AccessGranted", new CIMValue("true", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
					inst.setProperty( "DefaultGlobalAccess", new CIMValue("false", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
				}
				else if (pos==-1) {
					inst.setProperty( "AuthorizationView", new CIMValue("false", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
					inst.setProperty( "AccessGranted", new CIMValue("false", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
					inst.setProperty( "DefaultGlobalAccess", new CIMValue("true", CIMDataType.getPredefinedType( CIMDataType.BOOLEAN )));
				}
			}
			return;
		}

		// The current NumberOfBlocks value is divided by BlockSize, and the quotient is written to
		// both NumberOfBlocks and ConsumableBlocks. For example, 1073741824 divided by 512 gives
		// 2097152. A null value on either side, or a block size of 0, writes 0.
		if( cimClass.getName().equals("IBMTSSVC_BackendVolume") )
		{
			// Number of block calculation
			CIMProperty prop = inst.getProperty( "BlockSize" );
			CIMProperty propBB = inst.getProperty("NumberOfBlocks");
			if( (prop != null) && (propBB != null) )
			{
				CIMValue cv = prop.getValue( );
				CIMValue cvBB = propBB.getValue();	
				long bs = 0;
				if ((cv != null) && (cvBB != null)) {
					// Prefixing "0" lets an empty string parse as 0 instead of throwing. For
					// example, "" parses as 0 and "512" as 0512, which is 512. Non-numeric text
					// still throws NumberFormatException.
					bs = Long.parseLong("0"+cv.toString());
					if (bs != 0) {
						bs = Long.parseLong("0"+cvBB.toString())/bs;
					}
				}
				CIMValue tmp = new CIMValue(Long.toString(bs), CIMDataType.getPredefinedType( CIMDataType.UINT64 ));
				inst.setProperty("NumberOfBlocks",tmp);
				inst.setProperty("ConsumableBlocks",tmp);
			}

			return;
		}		
	}
	
	/**
	 * Rewrites cp in place to address:oldValue, or to the bare address when the old value is null
	 * or empty. For example, value 5 on device D becomes D:5. extractIPFromCOP and
	 * getSecurityScope split this back at the first colon.
	 */
	private void concatServerID(CIMProperty cp, DeviceConfiguration config)
	{
		String serverID = "";
		if ( cp.getValue() != null && cp.getValue().getValue() != null && cp.getValue().getValue().toString().length() > 0 )
		{
			serverID = cp.getValue().toString();
			serverID =config.ipAddress +":"+ serverID;
		}
		else 
			serverID = config.ipAddress;
		
		setCimValue(serverID, cp, -1);

	}
	
	/**
	 * Prefixes the device address onto the first key whose name matches the dictionary's server-id
	 * property for the path's class, ignoring case. getFastProperty applies this to a cloned path
	 * before falling back to getPropertyValue. When the class has no server-id property, the path
	 * is unchanged.
	 */
	private void addServerIDToObjectPath(CIMObjectPath cop, DeviceConfiguration config)
	{
		String serverID = getDictionary().getPropertyForServerId( cop.getObjectName() );
		if ( serverID != null )
		{
			for(int i=0; i < cop.getKeys().size(); i++) {
				CIMProperty cp = (CIMProperty)cop.getKeys().elementAt(i);
				if ( cp.getName().equalsIgnoreCase(serverID) )
				{			
					concatServerID(cp, config);
					break;
				}
			}
		}
	}
	
	/**
	 * No-op, matching beginTransaction, which opens nothing.
	 */
	public void endTransaction(long tid) throws CIMException
	{
		
	}
	
	/**
	 * Adds persisted target instances to assocs, or only their paths when assocsOnly is set. The
	 * candidates come from getStaticInstances, must belong to the same device as the source path,
	 * and, depending on the association class, must match an id taken from the source. Only the
	 * Privilege and Controller target classes are handled; any other objName adds nothing.
	 */
	public void getStaticAssociations(long tid, RequestContext rc, String objName, boolean assocsOnly, Vector assocs) throws CIMException
	{
		//add some privilege stuff
		if (objName.equalsIgnoreCase("IBMTSSVC_Privilege")) {
			// For the AuthorizedHost and AuthorizedStorageHardwareID associations, the source
			// InstanceID is compared with each stored Privilege InstanceID.
			if (rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_AuthorizedHost") || 
					rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_AuthorizedStorageHardwareID")) {
				
				//get the instanceID of the host
				Vector keys = rc.sourceCOP.getKeys();
				CIMProperty instID=null;
				for(int i=0; i< keys.size(); i++) {
					CIMProperty cp = (CIMProperty)keys.elementAt(i);
					if (cp.getIdentifier().equalsIgnoreCase("InstanceID")) {
						instID = cp;
						break;
					}
				}
				
				//get the IP of the device
				DeviceConfiguration[] ips = extractIPFromCOP(rc.sourceCOP,false);
				// ips[0] is the device resolved from the server-id key of the source path. Every
				// stored candidate is compared with this address.
				String ip = ips[0].ipAddress;
				
				//add from persistence layer
				CIMObjectPath cop = new CIMObjectPath(objName, rc.nameSpace);
				// Stored instances of objName in the request namespace. The loop reads each
				// element as a CIMObjectPath.
				Vector vector = getStaticInstances(cop, rc.cimClass, true, false, true);
				for(int j=0; j<vector.size(); j++)
				{
					CIMObjectPath tempCop = (CIMObjectPath)vector.elementAt(j);
					
					ips = extractIPFromCOP(tempCop,false);
					// A stored path whose address matches no configured device is logged as a
					// warning and skipped.
					if (ips==null) {
						TransactionThread.log.warn("Warning: persistence Layer holds ACI-instance with IPAddress that is not listed in the provider-config.xml");
					} else if (	(ip.equals(ips[0].ipAddress)) ) {
						
						Vector tempKeys = tempCop.getKeys();
						CIMProperty tempInstID=null;
						for(int k=0; k< tempKeys.size(); k++) {
							CIMProperty cp = (CIMProperty)tempKeys.elementAt(k);
							if (cp.getName().equalsIgnoreCase("InstanceID")) {
								tempInstID = cp;
								break;
							}
						}
						String instIDValStr = (String)instID.getValue().getValue();
						String tempInstIDValStr = (String)tempInstID.getValue().getValue();
						// Both ids are trimmed before they are compared. The source InstanceID
						// loses everything up to its first colon, then everything from its first
						// dash. The stored InstanceID keeps only the part after its first dash.
						// Example: source D:12-3 becomes 12-3 and then 12; stored P-12 becomes 12,
						// so the two match.
						instIDValStr = instIDValStr.substring(instIDValStr.indexOf(":")+1);
						int marker = instIDValStr.indexOf("-");
						if (marker != -1)
							instIDValStr = instIDValStr.substring(0,marker);
							
						if ( instIDValStr.equals(tempInstIDValStr.substring(tempInstIDValStr.indexOf("-")+1)))
						{
							// With assocsOnly the stored path is added. Otherwise getInstance
							// reads the full instance back, using the class obtained from the
							// CIMOM.
							if( assocsOnly )
								assocs.add(tempCop);
							else
								assocs.add(getInstance(tid, tempCop, cimomHandle.getClass(tempCop, false), false));
						}
					}
				}
			} else if (rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_HostedPrivilege") | 
					   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ClusterScopePrivilege") |
					   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ManagesPrivilege")) {
				
				// For HostedPrivilege, ClusterScopePrivilege and ManagesPrivilege, every stored
				// Privilege on the same device qualifies. HostedPrivilege also requires the Name
				// match below. The non-short-circuit | evaluates all three comparisons, and the
				// outcome is the same as with ||.
				DeviceConfiguration[] ips = extractIPFromCOP(rc.sourceCOP,false);
				String ip = ips[0].ipAddress;
				//add from persistence layer
				CIMObjectPath cop = new CIMObjectPath(objName, rc.nameSpace);
				Vector vector = getStaticInstances(cop, rc.cimClass, true, false, true);
				for(int j=0; j<vector.size(); j++)
				{
					CIMObjectPath tempCop = (CIMObjectPath)vector.elementAt(j);
					
					ips = extractIPFromCOP(tempCop,false);
					if (ips==null) {
						TransactionThread.log.warn("Warning: persistence Layer holds ACI-instance with IPAddress that is not listed in the provider-config.xml");
					} else if (	(ip.equals(ips[0].ipAddress)) ) {

						CIMInstance tempInst=null;
						// HostedPrivilege compares the source Name, cut after its first colon,
						// with the stored InstanceID between its first colon and its first dash.
						// For example, Name D:7 and InstanceID P:7-2 both give 7. The fetched
						// instance is kept in tempInst so the code below does not read it a second
						// time.
						if (rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_HostedPrivilege")) {
							
							//get Name of the source instance
							Vector keys = rc.sourceCOP.getKeys();
							CIMProperty instName=null;
							for(int i=0; i< keys.size(); i++) {
								CIMProperty cp = (CIMProperty)keys.elementAt(i);
								if (cp.getIdentifier().equalsIgnoreCase("Name")) {
									instName = cp;
									break;
								}
							}
							String instNameValStr = (String)instName.getValue().getValue();
							instNameValStr = instNameValStr.substring(instNameValStr.indexOf(":")+1);
							
							tempInst = getInstance(tid, tempCop, cimomHandle.getClass(tempCop, false), false);
							String tempInstNameValStr = (String)tempInst.getProperty("InstanceID").getValue().getValue();
							tempInstNameValStr= tempInstNameValStr.substring(tempInstNameValStr.indexOf(":")+1,tempInstNameValStr.indexOf("-"));
							
							if (!instNameValStr.equals(tempInstNameValStr))
								continue;
						}
						
						
						// tempInst is non-null only after the HostedPrivilege check, so the other
						// associations fetch the instance here when full instances are wanted.
						if( assocsOnly )
							assocs.add(tempCop);
						else if (tempInst==null)
							assocs.add(getInstance(tid, tempCop, cimomHandle.getClass(tempCop, false), false));
						else
							assocs.add(tempInst);
					}
				}
			}
		}
		
		// Because | binds tighter than &&, this reads: the target is Controller AND the
		// association is any one of the four named classes. The right side is evaluated only when
		// objName matches.
		if(objName.equalsIgnoreCase("IBMTSSVC_Controller") &&
		   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ClusterScopeController") |
		   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_SystemController") |
		   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ManagesController") |
		   rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ProtocolControllerForPort")) {

			//get the IP of the device
			DeviceConfiguration[] ips = extractIPFromCOP(rc.sourceCOP,false);
			// Device address of the source; every stored controller is compared with it, as in the
			// Privilege branches above.
			String ip = ips[0].ipAddress;
			
			//add from persistence layer
			CIMObjectPath cop = new CIMObjectPath(objName, rc.nameSpace);
			Vector vector = getStaticInstances(cop, rc.cimClass, true, false, true);
			for(int j=0; j<vector.size(); j++)
			{
				CIMObjectPath tempCop = (CIMObjectPath)vector.elementAt(j);
				
				ips = extractIPFromCOP(tempCop,false);
				if (ips==null) {
					TransactionThread.log.warn("Warning: persistence Layer holds Controller-instance with IPAddress that is not listed in the provider-config.xml");
				} else if (	(ip.equals(ips[0].ipAddress)) ) {

					CIMInstance tempInst=null;
					// ClusterScopeController and ManagesController accept every stored controller
					// on the same device. SystemController and ProtocolControllerForPort also
					// compare an id from the source with the stored DeviceID.
					if (!rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ClusterScopeController") && 
						!rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ManagesController")) {

						String sourceDevProp="Name";
						String instNameValStr="";
						// For ProtocolControllerForPort, the id is the first element of the
						// OtherIdentifyingInfo array on the source. That requires reading the full
						// source instance, not just its path.
						if (rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_ProtocolControllerForPort")) {
							CIMClass cimcl = cimomHandle.getClass(rc.sourceCOP, false);
							CIMInstance inst = getInstance(tid,rc.sourceCOP,cimcl,false);
							CIMProperty otherIdProperty = inst.getProperty("OtherIdentifyingInfo");
							
							instNameValStr = (String)((Vector)otherIdProperty.getValue().getValue()).elementAt(0);
							
						} else {
							//get Name of the source instance
							CIMProperty instName=null;
							Vector keys = rc.sourceCOP.getKeys();
							for(int i=0; i< keys.size(); i++) {
								CIMProperty cp = (CIMProperty)keys.elementAt(i);
								if (cp.getIdentifier().equalsIgnoreCase(sourceDevProp)) {
									instName = cp;
									break;
								}
							}							
							
							instNameValStr = (String)instName.getValue().getValue();
						}
						
						String compName = "DeviceID";
						// Both sides are normalized before they are compared. The source id drops
						// everything up to its first colon; the stored DeviceID drops everything
						// from its first dash. For example, D:3 and 3-5 both give 3, so the
						// controller is kept.
						instNameValStr = instNameValStr.substring(instNameValStr.indexOf(":")+1);
						
						
						tempInst = getInstance(tid, tempCop, cimomHandle.getClass(tempCop, false), false);
						String tempInstNameValStr = (String)tempInst.getProperty(compName).getValue().getValue();
						int marker = tempInstNameValStr.indexOf("-");
						if (marker != -1)
							tempInstNameValStr= tempInstNameValStr.substring(0,marker);
						
						if (!instNameValStr.equals(tempInstNameValStr))
							continue;
					}
					
					if( assocsOnly )
						assocs.add(tempCop);
					else if (tempInst==null)
						assocs.add(getInstance(tid, tempCop, cimomHandle.getClass(tempCop, false), false));
					else
						assocs.add(tempInst);
				}
			}
		}
		
	}

	/**
	 * Supplies key values that are not read from the device. It returns null for the class's
	 * server-id key, the class name for CreationClassName and a fixed prefix string for
	 * SystemCreationClassName. For any other key it returns a fixed DATETIME literal when the type
	 * is DATETIME, and otherwise createValue("0", type).
	 */
	public CIMValue getStaticKeyValue(CIMClass cimClass, String namespace, String key, CIMDataType type) 
	{
		
		String serverID = getDictionary().getPropertyForServerId( cimClass.getName() );
		// The server-id key is skipped here. concatServerID and modifyKeyValue fill that key from
		// the device configuration.
		if ( serverID != null && serverID.equalsIgnoreCase(key) )
			return null;
		if( key.equalsIgnoreCase("CreationClassName"))
		{
			return new CIMValue(cimClass.getName(), type);
		}
		
		if( key.equalsIgnoreCase("SystemCreationClassName"))
		{
			return new CIMValue("IBMTSSVC", type);
		}
		
		CIMValue dummy = null;
		if(type.getType() == CIMDataType.DATETIME)
			dummy = new CIMValue("20000101120000.000000+000", CIMDataType.getPredefinedType(CIMDataType.DATETIME));
		else dummy = createValue("0", type);
		return dummy;
	}
	
	/**
	 * Builds hardware-account rows for StorageHardwareID, whose detail views repeat WWPN lines, or
	 * for FCPort, whose views repeat port id lines. Without -n in the command, each data row of
	 * result yields an id for its own -n detail query. Each reply is reshaped by reformatHost, and
	 * the rows are merged under one header. With -n, the given detail view is reshaped directly.
	 */
	private synchronized Vector listHWAccounts(String[] commands_, DeviceConfiguration config, String type, Vector result)
	{
		
		String seperator = getDictionary().getSeperator();
		
		Vector res;
		// For any other type, query stays empty and reformatHost finds no repeating key lines.
		String query = new String();
		
		if(type.equals("IBMTSSVC_StorageHardwareID") )
			query = "WWPN";
		if(type.equals("IBMTSSVC_FCPort")	)
			query = "port id";
		
		
		// Any -f filter is cut from commands_[0] itself, so the caller's array is changed. Each
		// detail command is then base + " -n " + id, where id is the first column of one data row.
		if (commands_[0].indexOf(" -n")==-1) {
			int marker = commands_[0].indexOf(" -f");
			if (marker!=-1)
				commands_[0] = commands_[0].substring(0,marker);
			
			res = result;
			result = new Vector();
			boolean header = false;
			for(int i=1; i<res.size(); i++)
			{
				Vector res_temp = new Vector();
				String temp1 = (String)res.elementAt(i);
				temp1 = temp1.substring(0, temp1.indexOf(seperator)); 
				// Detail queries that fail, or that give no data row after reshaping, are skipped.
				// The header comes from the first reply that has data, so an all-failing run
				// returns an empty Vector.
				int rc = sendSSHCommand(config, commands_[0]+" -n "+temp1, res_temp, true);
				if(rc == 0)
				{
					res_temp = reformatHost(res_temp, query);
					if(res_temp.size() > 1){
						if(!header){
							result.add(0, (String)res_temp.elementAt(0));
							header = true;
						}
						for(int j=1; j < res_temp.size(); j++) {
							result.add(res_temp.elementAt(j));
						}
					}
				}
			}
			
		} else {
			result = reformatHost(result, query);
		}

		return result;
	}
	
	/**
	 * Turns I/O group rows into controller rows. Each host-to-vdisk mapping line is extended with
	 * the I/O group of its vdisk and with a combined id group-host. The header names nine columns;
	 * two are appended here, so each mapping line supplies the first seven.
	 */
	private synchronized Vector listControllers(DeviceConfiguration config, Vector res, boolean addionoglines)
	{
	
		Vector result = new Vector();
		String seperator = getDictionary().getSeperator();
		String svcPathToCli = SVCCmdHandler.getPathToCli();	
		
		result.add(					"host id" + seperator + 
                "host name" + seperator + 
                "SCSI id" + seperator + 
                "id"+ seperator +  // vdisk id
                "name"+ seperator + // vdisk name
                "vdisk WWPN" + seperator + 
                "vdisk UID"+ seperator + 
                "virtual iogrp id"+ seperator + 
                "virtual iogrp-host id");
		
		Vector hostvdiskmap =new Vector();
		// Lists every host-to-vdisk mapping once. The loop below matches each of its lines against
		// the mapped vdisks gathered per I/O group.
		sendSSHCommand(config, svcPathToCli+"svinfo -x hostvdiskmap -l " , hostvdiskmap, true); 
		Vector vdisks = new Vector();
		for(int i=1; i<res.size(); i++)
		{
			Vector resVdisks = new Vector();
			String temp = (String)res.elementAt(i);
			temp = temp.substring(0, temp.indexOf(seperator)); 
			// Lists the mapped vdisks of one I/O group, filtered by is_mapped=yes and the group id
			// taken from the first column of the res row. The replies of all groups are collected
			// into vdisks.
			String command = svcPathToCli+"svinfo -x list -o vdisk -l -b -f is_mapped=yes:iogrpid="+temp;
			sendSSHCommand(config, command, resVdisks, true);
			vdisks.addAll(resVdisks);
			// With addionoglines, each group also gets a filler row: six blank fields followed by
			// the group id twice.
			if (addionoglines)
				result.add(	" "+seperator+
						" "+seperator+
						" "+seperator+
						" "+seperator+
						" "+seperator+
						" "+seperator+
						temp+seperator+
						temp);
		}
		
		for(int i=0; i<hostvdiskmap.size(); i++)
		{
			String hvdmline = (String)hostvdiskmap.elementAt(i);
			StringTokenizer st = new StringTokenizer(hvdmline, seperator);
			String vdiskid = new String();
			// The fourth token of a mapping line is taken as the vdisk id. It is compared with the
			// first column of the collected vdisk rows.
			for(int j=0; j<4; j++)
				vdiskid = st.nextToken();
			for(int k=0; k<vdisks.size(); k++)
			{
				String tmp = (String)vdisks.elementAt(k);
				if(vdiskid.equals(tmp.substring(0, tmp.indexOf(seperator)))){
					String vdid = new String();
					st = new StringTokenizer(tmp, seperator);
					// The third token of the matching vdisk row is its I/O group id. The mapping
					// line gains that id and id-hostid, where hostid is the mapping line's first
					// column; group 0 and host 2 give 0 and 0-2. Only the first matching vdisk row
					// is used.
					for(int j=0; j<3; j++)
						vdid = st.nextToken();
					tmp = hvdmline.substring(0, hvdmline.indexOf(seperator));
					result.add(hvdmline + seperator + vdid + seperator + vdid + "-" + tmp);
					break;
				}
			}		
		}
				
		return result;
	}
	
	/**
	 * Chooses a path from markers embedded in commands[0]. A host marker pair yields the
	 * group-host ids for one host. A volume marker pair yields the mapping rows of one vdisk with
	 * I/O group columns. A plain command lists I/O groups and expands them through
	 * listControllers.
	 */
	private synchronized Vector listControllersFromHost(String[] commands, DeviceConfiguration config)
	{
		
		String seperator = getDictionary().getSeperator();
		Vector vector = new Vector();
				
		int marker = -1;
		String svcPathToCli = SVCCmdHandler.getPathToCli();
			
		//Check for host
		marker = commands[0].indexOf("+listControllerFromHostEnd");
		String hostName = "";

		if (marker != -1) {
			// The host value lies between the Value and End markers. Anything from its first dash
			// on is dropped, so a value 5-1 keeps 5.
			marker = commands[0].indexOf("+listControllerFromHostValue")+ "+listControllerFromHostValue".length();
			hostName = commands[0].substring(marker,commands[0].indexOf("+listControllerFromHostEnd"));
			int indexHG;
			indexHG = hostName.indexOf("-");
			if (indexHG != -1)
				hostName = hostName.substring(0, indexHG);
			return listControllersFromHostString(hostName, config);
		}
		
		
		//Check for volume
		marker = commands[0].indexOf("+listControllerFromVolumeEnd");
		// For a volume, two calls are chained: first the vdisk's host mappings, then the vdisk's
		// own row, whose third column gives its I/O group. If the first call fails, its raw output
		// is returned. If the second fails, an empty Vector is returned.
		if (marker != -1) {			
			marker = commands[0].indexOf("+listControllerFromVolumeValue");
			String volumeName = commands[0].substring(marker+"+listControllerFromVolumeValue".length(), commands[0].indexOf("+listControllerFromVolumeEnd"));
			
			//make the first call, ie, get the vdisk name/id to a host-id
			int rc = sendSSHCommand(config, svcPathToCli+"svinfo -x vdiskhostmap -l -t -n "+volumeName, vector, true);
			if(rc == 0 && vector.size() > 1)
			{
				//save the first result vector
				Vector vdiskInfo = new Vector();
				// preResult keeps the mapping rows, and vector is replaced so it can collect the
				// extended rows.
				Vector preResult = vector;
				vector = new Vector(); 
				
				//get the result for the second command
				commands[0] = svcPathToCli+"svinfo -x list -o vdisk -l -t -b -f id="+volumeName;				
				rc = sendSSHCommand(config, commands[0], vdiskInfo, true);
				if(rc == 0 && vdiskInfo.size() > 1)
				{
					
					//get the I/O group id of the volume
					String tmp = (String)vdiskInfo.elementAt(1);
					StringTokenizer st = new StringTokenizer(tmp, seperator);
					String iosgrpid = new String();
					for(int j = 0; j < 3; j++)
						iosgrpid = st.nextToken();
					
					
					vector.add((String)preResult.elementAt(0)+seperator+"virtual iogrp id"+seperator+"virtual iogrp-host id");
					
					// Each mapping row gains the group id and group-host, with host taken from the
					// fourth token. For example, group 1 and host 4 append 1 and 1-4.
					for(int i = 1; i < preResult.size(); i++)
					{
						String tmp1 = (String)preResult.elementAt(i);
						st = new StringTokenizer(tmp1, seperator);
						String host = new String();
						for(int j=0; j<4; j++)
							host = st.nextToken();
						vector.add(tmp1 + seperator + iosgrpid + seperator + iosgrpid + "-" + host);
					}				
					
					return vector;
				}
			}
		}
		else
		{
			// The plain I/O group listing is sent unchanged. The group with id 4 is removed before
			// expansion, as in the ProtocolControllerForUnit branch of executeCmd.
			int rc = sendSSHCommand(config, commands[0], vector, true);
			if(rc == 0 && vector.size() > 1)
			{
				//sometimes there exist an iogroup with id 4 that needs no handling
				removeRecoveryIOGroup(vector);				
				vector = listControllers(config, vector, false);
			}
		}
		
		return vector;
	}
	
	/**
	 * Returns one column: the header "virtual iogrp-host id", then group-host for each I/O group
	 * in which the host has at least one mapped vdisk, in ascending group order. If either CLI
	 * call fails, or the host has no mapping rows, the result is an empty Vector.
	 */
	private Vector listControllersFromHostString(String host_id, DeviceConfiguration config)
	{
		Vector hvdmapResult = new Vector();
		Vector helpListControllersVector = new Vector();
			
		String command = "svinfo -x list -o vdisk -l -t";
		Vector vdiskInfoResult = new Vector();
		int rc = sendSSHCommand(config, command, vdiskInfoResult, true);
		if (rc!=0)
			return helpListControllersVector;
		
		// Indexes every vdisk row by its id (HashVolume.hashCode), so each mapping line needs a
		// single lookup.
		HashMap vdiskInfoHM = toHashMap(vdiskInfoResult, getDictionary().getSeperator());
	
		command = "svinfo -x hostvdiskmap -l -t -n "+host_id;
		rc = sendSSHCommand(config, command, hvdmapResult, true);

		if (rc==0 && hvdmapResult.size()>1) {
			boolean[] ioGroups = new boolean[]{false,false,false,false};
			
			for (int i=1; i<hvdmapResult.size(); i++) {
				String line = (String)hvdmapResult.elementAt(i);
				StringTokenizer st = new StringTokenizer(line,getDictionary().getSeperator());

				String vdiskID = new String();
			
				for (int j=0; j<4; j++) {
					vdiskID=st.nextToken();
				}

				// Vdisk ids that are missing from the index are skipped. For example, host 3
				// mapped to vdisks 7 and 9, in groups 0 and 1, gives the rows 0-3 and 1-3.
				HashVolume hv = (HashVolume)vdiskInfoHM.get(Integer.valueOf(vdiskID));
				if (hv!=null)
					ioGroups[hv.redGroup] = true;
			}
			
			helpListControllersVector.add("virtual iogrp-host id");

			for (int i=0; i<4; i++) {
				if (ioGroups[i])
					helpListControllersVector.add(i+"-"+host_id);
			}

			return helpListControllersVector;
		} else 
			return helpListControllersVector;	
	}

	/**
	 * Skips the header row. The key is the vdisk id, so a later row with the same id replaces an
	 * earlier one.
	 */
	private HashMap toHashMap(Vector vec,String delimiter) {
		HashMap hm = new HashMap();
		
		for (int i=1; i<vec.size(); i++) {
			HashVolume hv = new HashVolume((String)vec.elementAt(i),delimiter);
			hm.put(new Integer(hv.hashCode()),hv);
		}
		
		return hm;
	}
	
	/**
	 * Handles three command forms: a controller-to-volume marker pair, an extent marker, or a
	 * plain volume listing. Each form returns the rows gathered for it.
	 */
	private synchronized Vector listVolumes(String[] command, DeviceConfiguration config)
	{
		
		Vector result = new Vector();
		
		int marker;
		
		String tmp_temp;
		
		marker = command[0].indexOf("+listControllerToVolumeEnd");		
		if (marker != -1) {
		
			marker = command[0].indexOf("+listControllerToVolumeValue");
			String controllerID = command[0].substring(marker+"+listControllerToVolumeValue".length(),command[0].indexOf("+listControllerToVolumeEnd"));
		
			int indexHG;
			indexHG = controllerID.indexOf("-");
			// The controller id must have the form group-host with a non-empty host part. For 0-2,
			// the command is cut at the marker, 0 is appended, and the volumes are then filtered
			// to those mapped to host 2. An id with no dash, or ending in a dash, returns an empty
			// Vector without running anything.
			if (indexHG != -1 && indexHG != controllerID.length()-1) {
				tmp_temp = command[0].substring(0,marker) + controllerID.substring(0,indexHG);
				command[0] = tmp_temp;
			} else 
				return result; //return empty vector
		
			int rc = sendSSHCommand(config, command[0], result, true);
			if(rc == 0 && result.size() > 1)
			{
				result = listVolumes(config, result,controllerID.substring(indexHG+1,controllerID.length()));
			}
			
			return result;
		}			
		
		// The option text after the extent marker is appended to an mdisk extent listing, and the
		// raw reply is returned.
		marker = command[0].indexOf("+listVolumeExtentAssoc");		
		if (marker != -1) {
			command[0] = SVCCmdHandler.getPathToCli()+"svinfo -x extent -o mdisk -l -t"+command[0].substring(marker+"+listVolumeExtentAssoc".length(), command[0].length());
			sendSSHCommand(config, command[0], result, true);
			
			return result;
		}
		
		sendSSHCommand(config, command[0], result, true);
		// A -n detail view comes back as name-value lines. reformat turns it into one header row
		// and one value row.
		if(command[0].indexOf(" -n") != -1)
			reformat(result);
		
		return result;

	}
	
	/**
	 * Filters vector (a header plus volume rows) down to the volumes mapped to one host. For each
	 * mapping line, the fourth token is matched against the first column of the volume rows, and a
	 * matching row moves into result. Matched rows are removed from the input, so each volume is
	 * added at most once and the caller's Vector shrinks. If the mapping call fails or has no data
	 * rows, the result is empty, without even a header.
	 */
	private synchronized Vector listVolumes(DeviceConfiguration config, Vector vector, String controllerID)
	{

		Vector temp = vector;
		
		Vector result = new Vector();
		Vector tmp1 = new Vector();
		
		String seperator = getDictionary().getSeperator();
		String svcPathToCLI = SVCCmdHandler.getPathToCli();
		
		int rc = sendSSHCommand(config, svcPathToCLI+"svinfo -x hostvdiskmap -l -t -n "+controllerID, tmp1, true);
		if(rc == 0 && tmp1.size() > 1)
		{
			result.add((String)temp.elementAt(0));
			for(int j=1; j<tmp1.size(); j++)
			{
				String tmp2 = (String)tmp1.elementAt(j);
				StringTokenizer st = new StringTokenizer(tmp2, seperator);
				String helpstring = new String();
				for(int k=0; k<4; k++)	
					helpstring = st.nextToken();
				for(int l=1; l<temp.size(); l++) {
					String tmp3 = (String)temp.elementAt(l);
					if(helpstring.equals(tmp3.substring(0, tmp3.indexOf(seperator)))) {
						result.add(tmp3);
						temp.remove(l);
						break;
					}
				}				
			}
		} else
			return result;
		
		return result;
	}
	
	/**
	 * Flattens each node's VPD into one line: the node id followed by every VPD line from index 2
	 * on, each rewritten as name=value. The header is "id" followed by one "virtual nodevpd info"
	 * column for each of those lines in the longest VPD reply.
	 */
	private synchronized Vector listNodeVPD(DeviceConfiguration config, Vector nodes)
	{

		Vector result = new Vector();
		Vector node = new Vector();
		String seperator = getDictionary().getSeperator();
		String svcPathToCli = SVCCmdHandler.getPathToCli();
		int max_att = 0;
		String line = new String();
		String first_line = new String();
		for(int i=1; i<nodes.size(); i++)
		{
			String rep_line = (String)nodes.elementAt(i);
			String id = rep_line.substring(0, rep_line.indexOf(seperator));
			node.clear();
			sendSSHCommand(config, svcPathToCli+"svinfo -x nodevpd -l -t -n "+id, node, true);
			String esp = new String();
			line = id;
			first_line="id";
			if(max_att < node.size())
				max_att = node.size();
			// VPD rows 0 and 1 are skipped. A line that mentions the ethernet cable part number
			// has its value moved to the front of the line, and an ethernet column is added to the
			// front of the header. For the front panel assembly, the value taken is the one two
			// lines further down.
			for(int j=2; j<node.size(); j++) {
				esp = stringReplace((String)node.elementAt(j), seperator, "=");
				line = line + seperator + esp;
				// first_line is reset for each node, so the final header carries the front columns
				// found for the last node only.
				if(esp.indexOf("ethernet cable part number")!=-1) {
					String s1 = (String)node.elementAt(j);
					String s2 = s1.substring(s1.indexOf(seperator)+1);
					line = s2+seperator+line;
					first_line = "ethernet"+seperator+first_line;
				}
				if(esp.indexOf("front panel assembly")!=-1) {
					String s1 = (String)node.elementAt(j+2);
					String s2 = s1.substring(s1.indexOf(seperator)+1);
					line = s2+seperator+line;
					first_line = "front panel"+seperator+first_line;
				}
			}
			result.add(line);
		}
		// For example, if the longest VPD reply has 12 lines, 10 filler names are appended (i runs
		// from 2 to 11).
		for(int i=2; i<max_att; i++)
			first_line = first_line+seperator+"virtual nodevpd info";
		result.add(0,first_line);
		
		return result;
	}
	
	
	/**
	 * When the command contains a fixed marker text, result receives a fixed header (id plus ten
	 * "virtual nodevpd info" columns) and one fixed text line, and true is returned. executeCmd
	 * then returns 0 without contacting the device.
	 */
	private boolean checkNodeVPD(String command, Vector result) {
		 if (command.indexOf("ICAT4SVC Credits")!=-1) {
			 
			 String seperator = getDictionary().getSeperator();
			 
			 String header = new String("id" +seperator+ "virtual nodevpd info"+seperator+ "virtual nodevpd info"+seperator+
					 					"virtual nodevpd info"+seperator+"virtual nodevpd info"+seperator+"virtual nodevpd info"+
					 					seperator+"virtual nodevpd info"+seperator+"virtual nodevpd info"+seperator+
					 					"virtual nodevpd info"+seperator+"virtual nodevpd info"+seperator+
					 					"virtual nodevpd info");
			 
			 String credits = new String("ICAT4SVC Credits"+":"+
					 					 "Teamleader=Jane Doe"+":"+
					 					 "Architect=John Roe"+":"+
					 					 "Architect=Mary Major"+":"+
					 					 "Developer=Richard Miles"+":"+
					 					 "Developer=Ann Smith"+":"+
					 					 "Developer=Paul Jones"+":"+
					 					 "Developer=Eve Brown"+":"+
					 					 "Tester=Tom White"+":"+
					 					 "Tester=Lisa Green"+": Project management=Mark Black");
			 
			 result.add(header);
			 result.add(credits);
			 
			 return true;
		 }
		 return false;
	}
	
	/**
	 * Builds a two-row table for the node in row 1 of dumps. For each of six dump types, the
	 * node's listing is fetched, and every data row, with its first column dropped, becomes one
	 * more column. Header names repeat the type, so two config dumps add two columns named config.
	 */
	private synchronized Vector listDumps(DeviceConfiguration config, Vector dumps)
	{
		Vector result = new Vector();
		
		String seperator = getDictionary().getSeperator();
		String svcPathToCli = SVCCmdHandler.getPathToCli();
		String first_line = "id";
		// Only row 1 is read. executeCmd calls this only when the listing has more than one row.
		String nodes_temp = (String)dumps.elementAt(1);
		String node_id = nodes_temp.substring(0, nodes_temp.indexOf(seperator));
		String line = new String();
		line = node_id;
		Vector dumps2145 = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o 2145 -l -t -n "+node_id, dumps2145, true);
		for(int i = 1; i < dumps2145.size(); i++) {
			String tmp_temp2145 = (String)dumps2145.elementAt(i);
			String tmp2145 = tmp_temp2145.substring(tmp_temp2145.indexOf(seperator)+1);
			first_line = first_line+seperator+"2145";
			line = line+seperator+tmp2145;				
		}
		Vector dumpsconfig = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o config -l -t -n "+node_id, dumpsconfig, true);
		for(int i = 1; i < dumpsconfig.size(); i++) {
			String tmp_tempconfig = (String)dumpsconfig.elementAt(i);
			String tmpconfig = tmp_tempconfig.substring(tmp_tempconfig.indexOf(seperator)+1);
			first_line = first_line+seperator+"config";
			line = line+seperator+tmpconfig;				
		}
		Vector dumpselog = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o elog -l -t -n "+node_id, dumpselog, true);
		for(int i = 1; i < dumpselog.size(); i++) {
			String tmp_tempelog = (String)dumpselog.elementAt(i);
			String tmpelog = tmp_tempelog.substring(tmp_tempelog.indexOf(seperator)+1);
			first_line = first_line+seperator+"elog";
			line = line+seperator+tmpelog;				
		}
		Vector dumpsfeature = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o feature -l -t -n "+node_id, dumpsfeature, true);
		for(int i = 1; i < dumpsfeature.size(); i++) {
			String tmp_tempfeature = (String)dumpsfeature.elementAt(i);
			String tmpfeature = tmp_tempfeature.substring(tmp_tempfeature.indexOf(seperator)+1);
			first_line = first_line+seperator+"feature";
			line = line+seperator+tmpfeature;				
		}
		Vector dumpsiostats = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o iostats -l -t -n "+node_id, dumpsiostats, true);
		for(int i = 1; i < dumpsiostats.size(); i++) {
			String tmp_tempiostats = (String)dumpsiostats.elementAt(i);
			String tmpiostats = tmp_tempiostats.substring(tmp_tempiostats.indexOf(seperator)+1);
			first_line = first_line+seperator+"iostats";
			line = line+seperator+tmpiostats;				
		}
		Vector dumpsiotrace = new Vector();
		sendSSHCommand(config, svcPathToCli+"svinfo -x listdumps -o iotrace -l -t -n "+node_id, dumpsiotrace, true);
		for(int i = 1; i < dumpsiotrace.size(); i++) {
			String tmp_tempiotrace = (String)dumpsiotrace.elementAt(i);
			String tmpiotrace = tmp_tempiotrace.substring(tmp_tempiotrace.indexOf(seperator)+1);
			first_line = first_line+seperator+"iotrace";
			line = line+seperator+tmpiotrace;				
		}
		result.add(first_line);
		result.add(line);
		
		return result;
	}

	/**
	 * For each volume row with a non-blank second token, and for each data row of clusters, asks
	 * the CLI for remote-copy candidates. Each candidate row is appended with the volume name and
	 * the cluster id. A header is inserted only when at least one row was found.
	 */
	private synchronized Vector listCandidateVolumes(DeviceConfiguration config, Vector volumes, Vector clusters)
	{
		int rc;
		Vector result = new Vector();
		String seperator = getDictionary().getSeperator();
		String svcPathToCli = SVCCmdHandler.getPathToCli();
		for(int i=1; i<volumes.size(); i++)
		{
			String tmp = (String)volumes.elementAt(i);
			StringTokenizer st = new StringTokenizer(tmp, seperator);
			// The first token is used as the name and the second as the id. The blank test works
			// because executeCmd has already turned empty fields into a single space.
			String vdiskname = st.nextToken();
			String vdiskid = st.nextToken();
			if(!vdiskid.equals(" "))
			{
				for(int j=1; j<clusters.size(); j++)
				{
					boolean nofit = false;
					Vector candidate = new Vector();
					String tmp_cluster = (String)clusters.elementAt(j);
					String cluster_id = tmp_cluster.substring(0, tmp_cluster.indexOf(seperator));
					rc = sendSSHCommand(config, svcPathToCli + "svinfo -x candidate -o remote -l -t -r " + vdiskid +
							" -n " + cluster_id, candidate, true);
					if(rc == 0)
					{
						if(candidate.size() > 1)
						{
							String tmp_cand = (String)candidate.elementAt(0);
							StringTokenizer st_cand = new StringTokenizer(tmp_cand, seperator);
							// Counts the header tokens by reading until the tokenizer throws. A
							// reply whose header has three or more columns is skipped entirely.
							int numberofelements = 0;
							try
							{
								while(true)	{
									st_cand.nextToken();
									numberofelements++;
								}
							}
							catch(Exception e) {}
							if(numberofelements > 2)
								nofit = true;
						}						
						if(!nofit)
							for(int k=1; k<candidate.size(); k++)
								result.add((String)candidate.elementAt(k)+seperator+vdiskname+seperator+cluster_id);						
					}					
				}
			}			
		}
		if(result.size() > 0)
			result.add(0, "id"+seperator+"vdisk name"+seperator+"virtual aux cluster"+seperator+"virtual source vdisk");
		
		return result;
	}
	
	/**
	 * Narrows the remote-copy list to the single relationship described by a source
	 * SyncCopyStorageSynchronized path. Volume ids and cluster ids are read from the source's
	 * SystemElement and SyncedElement references. The first list row whose four id columns all
	 * match supplies the id for a -n detail query, and reformat turns that reply into a header row
	 * and a value row.
	 */
	private synchronized Vector listOneRemoteCopy(DeviceConfiguration config, Vector replications, RequestContext rc)
	{
		String seperator = getDictionary().getSeperator();
		Vector result = new Vector();
		String master_vdisk_id = new String();
		String aux_vdisk_id = new String();
		String master_cluster = new String();
		String aux_cluster = new String();
		String cluster_number = getClusterId(config);
		String id = new String("-1");
		// For any other source class, the list is returned unchanged.
		if(!rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_SyncCopyStorageSynchronized"))
			return replications;
			
		try
		{
			CIMValue cv = getFastProperty(0, rc.sourceCOP, "IBMTSSVC_SyncCopyStorageSynchronized", "SystemElement", config);		
			CIMValue cv2 = getFastProperty(0, rc.sourceCOP, "IBMTSSVC_SyncCopyStorageSynchronized", "SyncedElement", config);
			// Each reference is first read as a local StorageVolume: its DeviceID, paired with
			// this device's cluster id. Any exception, including the one caused when the DeviceID
			// key is absent and cp stays null, switches to reading it as a RemoteVolume with its
			// own ClusterID and Name.
			try
			{
				CIMValue cp = getFastProperty(0, (CIMObjectPath)cv.getValue(), "IBMTSSVC_StorageVolume", "DeviceID", config, false);
				master_vdisk_id = (String)cp.getValue();
				master_cluster = cluster_number;
			}
			catch(Exception e)
			{
				CIMValue cp = getFastProperty(0, (CIMObjectPath)cv.getValue(), "IBMTSSVC_RemoteVolume", "ClusterID", config, false);
				master_cluster = (String)cp.getValue();
				CIMValue cp2 = getFastProperty(0, (CIMObjectPath)cv.getValue(), "IBMTSSVC_RemoteVolume", "Name", config, false);
				master_vdisk_id = (String)cp2.getValue();
			}
			try
			{
				CIMValue cp = getFastProperty(0, (CIMObjectPath)cv2.getValue(), "IBMTSSVC_StorageVolume", "DeviceID", config, false);
				aux_vdisk_id = (String)cp.getValue();
				aux_cluster = cluster_number;
			}
			catch(Exception e_)
			{
				CIMValue cp = getFastProperty(0, (CIMObjectPath)cv2.getValue(), "IBMTSSVC_RemoteVolume", "ClusterID", config, false);
				aux_cluster = (String)cp.getValue();
				CIMValue cp2 = getFastProperty(0, (CIMObjectPath)cv2.getValue(), "IBMTSSVC_RemoteVolume", "Name", config, false);
				aux_vdisk_id = (String)cp2.getValue();
			}
		}
		catch(CIMException ce)
		{
			return new Vector();
		}		
		for(int i=1; i<replications.size(); i++)
		{
			String repcopy = (String)replications.elementAt(i);
			StringTokenizer st = new StringTokenizer(repcopy, seperator);
			id = st.nextToken();
			String tmp_master_cluster = new String();
			String tmp_master_vdisk_id = new String();
			String tmp_aux_cluster = new String();
			String tmp_aux_vdisk_id = new String();
			// Columns are read in pairs, keeping the second token of each pair. Token 1 is the id;
			// tokens 3, 5, 7 and 9 are the master cluster, master vdisk, aux cluster and aux
			// vdisk.
			for(int j=0; j<2; j++)
				tmp_master_cluster = st.nextToken();
			for(int j=0; j<2; j++)
				tmp_master_vdisk_id = st.nextToken();
			for(int j=0; j<2; j++)
				tmp_aux_cluster = st.nextToken();
			for(int j=0; j<2; j++)
				tmp_aux_vdisk_id = st.nextToken();
			if(master_vdisk_id.equals(tmp_master_vdisk_id) && aux_vdisk_id.equals(tmp_aux_vdisk_id) && 
					master_cluster.equals(tmp_master_cluster) && aux_cluster.equals(tmp_aux_cluster))
				break;
			// id is reset after every row that does not match, so it stays -1 unless the break
			// fired.
			id = "-1";
		}
		if(id.equals("-1"))
			return new Vector();
		
		sendSSHCommand(config, "svinfo -x list -o remote -l -t -b -n " + id, result, true);
		reformat(result);
		return result;
	}
	
	/**
	 * Runs the CLI work for one CIM class and returns the CLI return code, leaving the rows in
	 * result. Most branches chain extra commands, then rewrite every empty field (two separators
	 * in a row) as a single space, so field positions stay aligned for StringTokenizer, which
	 * skips empty tokens. Several branches change command[0] in place.
	 */
	public synchronized int executeCmd(String[] command, DeviceConfiguration config, String objectName, RequestContext rc, Vector result)
	{
	
		int rc_temp = -1;
		String seperator = getDictionary().getSeperator();
		
		
		// suspension holds a deadline in epoch milliseconds. Until it passes, every class except
		// Cluster returns -1 without sending anything; once it has passed, the deadline is
		// cleared. The Cluster class is exempt so the fake cluster row below can still report the
		// stored error.
		if( config.suspension != null ) {
			if(objectName == null || !objectName.equals("IBMTSSVC_Cluster"))	{
				if (config.suspension.longValue()>System.currentTimeMillis())
					return rc_temp;
				else
					config.suspension = null;
			}
		}
		
		// Raw path: when there is no class name, no request context, no command, or the request is
		// a set-property, the command is sent as is.
		if( objectName == null || rc == null || rc.command == null || rc.command.equals("CIM_SETPROPERTY") )
		{
			rc_temp = sendSSHCommand(config, command[0], result, true);
			for(int i=0; i<result.size(); i++)
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));
			return rc_temp;
		}
		boolean filtering = false;
		// A command that contains =" or = " is never sent; -1 is returned.
		if(command[0].indexOf("= \"") != -1 || command[0].indexOf("=\"") != -1)
			filtering = true;
		
		if(filtering)
			return -1;
		
		// Non-association enumeration of SyncCopyStorageSynchronized ignores the incoming command
		// and lists every remote-copy relationship.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && !rc.isAssociation)
		{
			Vector remoteCopies = new Vector();
			command[0] = "svinfo -x list -o remote -l -t -b ";
			rc_temp = sendSSHCommand(config, command[0], remoteCopies, true);
			if(rc_temp == 0 && remoteCopies.size() > 1)
			{
				// When full instances are wanted and a source path is present, listOneRemoteCopy
				// narrows the list to one relationship. Otherwise every row is returned.
				if (!rc.pathOnly && rc.sourceCOP != null) {
					for(int i=0; i<remoteCopies.size(); i++)
						remoteCopies.set(i, stringReplace((String)remoteCopies.elementAt(i), seperator+seperator, seperator+" "+seperator));
					result.addAll(listOneRemoteCopy(config, remoteCopies, rc));
				} else {
					result.addAll(remoteCopies);
				}
			}
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));
			}
			
			return rc_temp;			
		}
		
		// For hardware ids and FC ports reached from a Privilege path, only rows that contain
		// cimhwid are kept. listHWAccounts then expands the rows into one row per account.
		if(objectName.equals("IBMTSSVC_StorageHardwareID") || objectName.equals("IBMTSSVC_FCPort"))
		{
			Vector res = new Vector();
			rc_temp = sendSSHCommand(config, command[0], res, true);
			if(rc_temp == 0 && res.size() > 1)
			{
				if (rc.sourceCOP != null &&
					rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Privilege")){
					removeStorageHardwareID(res);
				}
				result.addAll(listHWAccounts(command, config, objectName, res));
			}
			
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
				
			return rc_temp;
		}
		
		// Rows whose first column is 4 are removed before the I/O groups are expanded into
		// controller rows.
		if(objectName.equals("IBMTSSVC_ProtocolControllerForUnit"))
		{
			Vector res = new Vector();
			rc_temp = sendSSHCommand(config, command[0], res, true);
			if(rc_temp == 0 && res.size() > 1)
			{
				//sometimes there exist an iogroup with id 4 that needs no handling
				removeRecoveryIOGroup(res);
				Vector con = listControllers(config,res,false);
				result.addAll(con);
			}
	
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}

			return rc_temp;
		}
		
		// The return value is -1 regardless of how the CLI calls inside listControllersFromHost
		// went.
		if(objectName.equals("IBMTSSVC_Controller") || objectName.equals("IBMTSSVC_Privilege"))
		{
			result.addAll(listControllersFromHost(command, config));
	
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return -1;
		}
		
		// Always returns 0; listVolumes does not pass return codes back.
		if(objectName.equals("IBMTSSVC_StorageVolume"))
		{
			result.addAll(listVolumes(command, config));
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			
			return 0;
		}
		
		// Only commands with the extent marker are handled here, as a per-vdisk extent listing.
		// Other BackendVolume commands fall through to the generic path below.
		if(objectName.equals("IBMTSSVC_BackendVolume")) {
			int marker;
			
			marker = command[0].indexOf("+listVolumeExtentAssoc");		
			if (marker != -1) {
				command[0] = SVCCmdHandler.getPathToCli()+"svinfo -x extent -o vdisk -l -t"+command[0].substring(marker+"+listVolumeExtentAssoc".length(), command[0].length());  
				sendSSHCommand(config, command[0], result, true);
				
				return 0;
			}
		}
		
		// For every row of the mdisk listing, runs command[0] -n id and prefixes each data row of
		// the reply with that mdisk id, under a fixed three-column header. The returned code is
		// the one from the last CLI call.
		if(objectName.equals("IBMTSSVC_BasedOn")) {
			Vector vdisks = new Vector();
			Vector mdisk = new Vector();
			result.add("virtual mdisk id" + seperator + "id" + seperator + "number of extents");
			rc_temp = sendSSHCommand(config, SVCCmdHandler.getPathToCli()+"svinfo -x list -o mdisk -l -t -b", vdisks, true);
			for(int i=1; i < vdisks.size(); i++) {
				Vector tmp = new Vector();
				String vdiskarray = (String)vdisks.elementAt(i);
				String id = vdiskarray.substring(0, vdiskarray.indexOf(seperator));
				rc_temp = sendSSHCommand(config, command[0]+ " -n "+id, tmp, true);
				for(int j=1; j < tmp.size(); j++) {
					String eins = (String)tmp.elementAt(j);
					mdisk.add(id + seperator + eins);
				}				
			}
			result.addAll(mdisk);
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// When reached from a Cluster path, the command is replaced by the time-zone query.
		if(objectName.equals("IBMTSSVC_TimeZone"))
		{
			if(rc.sourceCOP!=null && rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Cluster"))
				command[0] = SVCCmdHandler.getPathToCli()+"svinfo -x querytimezone -l -t";
			rc_temp = sendSSHCommand(config, command[0], result, true);
			
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// Collects two lists, the reply to command[0] and a vdisk listing, and passes them to
		// listCandidateVolumes as volumes and clusters, in that order. The first failing call
		// returns its code at once.
		if(objectName.equals("IBMTSSVC_CandidateVolume"))
		{
			Vector res = new Vector();
			Vector clusters = new Vector();
			String tmp_cmd = SVCCmdHandler.getPathToCli()+"svinfo -x list -o vdisk -l -t -b";
			
			if(rc.sourceCOP!=null && rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_StorageVolume")){
				
				// From a StorageVolume source, the text after the first ':' in command[0] is an
				// id. It is cut off the command and becomes an id filter on the vdisk listing.
				int marker = command[0].indexOf(":");
				if (marker!=-1) {
					String tmpID = command[0].substring(marker+1);
					command[0] = command[0].substring(0,marker);
					tmp_cmd = tmp_cmd + " -f id="+tmpID;
				}			
			}	
			
			rc_temp = sendSSHCommand(config, command[0], res,  true);
			if(rc_temp != 0)
				return rc_temp;
			for(int i=0; i<res.size(); i++)
			{
				res.set(i, stringReplace((String)res.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			rc_temp = sendSSHCommand(config, tmp_cmd, clusters, true);
			if(rc_temp != 0)
				return rc_temp;
			for(int i=0; i<res.size(); i++)
			{
				res.set(i, stringReplace((String)res.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			result.addAll(listCandidateVolumes(config, res, clusters));
			for(int i=1; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// RemoteVolume rows come from listRemoteVolumes, which builds its own header.
		if(objectName.equals("IBMTSSVC_RemoteVolume"))
			return listRemoteVolumes(config, command, result);
		
		// The reply is always reformatted into a header row and a value row.
		if(objectName.equals("IBMTSSVC_Features"))
		{
			int rc_temp1 = sendSSHCommand(config, command[0], result, true);
			reformat(result);
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			

			return rc_temp1;
		}
		
		// A fixed marker command is answered locally by checkNodeVPD.
		if(objectName.equals("IBMTSSVC_NodeVPD"))
		{
			
			if (checkNodeVPD(command[0], result)) {
				return 0;
			}
				
			Vector tmp;
			
			// -n id is rewritten as -f id=id, so the list command returns a table. When the filter
			// is present and the call succeeded, listNodeVPD appends each node's VPD to its row.
			command[0] = stringReplace(command[0], "-n ", "-f id=");		
			
			rc_temp = sendSSHCommand(config, command[0], result, true);
			if(command[0].indexOf(" -f")!=-1 && rc_temp == 0) {
				tmp = listNodeVPD(config, result);
				result.clear();
				result.addAll(tmp);
			}
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// Builds one job row per entry of the flash listing: "flash-" plus the entry id, followed
		// by row 1 of that entry's detail query. The returned code is the one from the last call.
		if(objectName.equals("IBMTSSVC_Job"))
		{
			Vector jobs;
			Vector job_detail;
			jobs = new Vector();
			result.add("virtual type-id" + seperator +"id"+seperator+"progress");
			rc_temp = sendSSHCommand(config, SVCCmdHandler.getPathToCli() + "svinfo -x list -o flash -l -t -b", jobs, true);
			for(int i = 1; i < jobs.size(); i++) {
				job_detail = new Vector();
				String MDisk = (String) jobs.elementAt(i);
				MDisk = MDisk.substring(0, MDisk.indexOf(seperator));
				rc_temp = sendSSHCommand(config, command[0]+" -n "+MDisk, job_detail, true);
				if(rc_temp == 0 && job_detail.size() > 1)
				{
					result.add("flash-" + MDisk + seperator+ job_detail.elementAt(1));
				}
			}
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// Same as the previous branch, but the entries come from the vdisk listing and the row
		// prefix is "vdisk-".
		if(objectName.equals("IBMTSSVC_Job1"))
		{
			Vector jobs;
			Vector job_detail;
			jobs = new Vector();
			result.add("virtual type-id" + seperator +"id"+seperator+"progress");
			rc_temp = sendSSHCommand(config, SVCCmdHandler.getPathToCli() + "svinfo -x list -o vdisk -l -t -b", jobs, true);
			for(int i = 1; i < jobs.size(); i++) {
				job_detail = new Vector();
				String VDisk = (String) jobs.elementAt(i);
				VDisk = VDisk.substring(0, VDisk.indexOf(seperator));
				rc_temp = sendSSHCommand(config, command[0]+" -n "+VDisk, job_detail, true);
				if(rc_temp == 0 && job_detail.size() > 1)
				{
					result.add("vdisk-" + VDisk + seperator+ job_detail.elementAt(1));
				}
			}
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		// The node listing is filtered by id through -f id=, in place of -n.
		if(objectName.equals("IBMTSSVC_Dumps"))
		{
			Vector tmp1; 
			command[0] = stringReplace(command[0], "-n ", "-f id=");
			rc_temp = sendSSHCommand(config, command[0], result, true);
			
			// From a Cluster path, only the configuration node is kept: the first data row whose
			// eighth token is yes, together with the header. If no row matches, result ends up
			// empty.
			if(result.size() > 2  && rc.sourceCOP!=null && rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Cluster")) {
				tmp1=new Vector(result);
				result.clear();
				for(int i=1; i<tmp1.size(); i++) {
					String temp1 = (String)tmp1.elementAt(i);
					StringTokenizer tmp = new StringTokenizer(temp1, seperator);					
					String configurationNode = new String("");
					for (int j=0; j<8; j++)
						configurationNode=tmp.nextToken();
					if (configurationNode.equals("yes")) {
						result.addElement((String)tmp1.elementAt(0));
						result.addElement(temp1);
						break;
					}
				}			
			}
			// With a data row and a -f filter in the command, listDumps replaces the node rows
			// with the node's dump table.
			if(result.size() > 1) {
				if(command[0].indexOf("-f") != -1) {
					Vector temp1 = new Vector();
					temp1.addAll(listDumps(config, result));
					result.clear();
					result.addAll(temp1);
				}
			}
			for(int i=0; i<result.size(); i++) 	{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}
		
		// Host rows that contain cimhwid are removed, which is the inverse of
		// removeStorageHardwareID. i-- keeps the index on the row that slid into the freed slot.
		if(objectName.equals("IBMTSSVC_Host"))
		{
			rc_temp = sendSSHCommand(config, command[0], result, true);
			if(command[0].indexOf(" -n")!=-1 && rc_temp == 0)
				reformat(result);

			// filter out the cimhwid entries
			for(int i=0; i<result.size(); i++)
			{
				String item = (String)result.elementAt(i);
				if (item.indexOf("cimhwid") != -1) {
					result.remove(i);
					i--;
				}
				else
					result.set(i, stringReplace(item, seperator+seperator, seperator+" "+seperator));				
			}
			return rc_temp;
		}

		// The classes listed here share the cluster-level path below. Every other class takes the
		// generic path in the next block.
		boolean clusterHandling = objectName.equals("IBMTSSVC_Cluster") || objectName.equals("IBMTSSVC_RemoteCluster")
				|| objectName.equals("IBMTSSVC_StorageHardwareIDManagementService")
				|| objectName.equals("IBMTSSVC_StorageConfigurationService")
				|| objectName.equals("IBMTSSVC_LunMaskPrivilegeService")
				|| objectName.equals("IBMTSSVC_ClusteringService") || objectName.equals("IBMTSSVC_FilteringService")
				|| objectName.equals("IBMTSSVC_ControllerConfigurationService")
				|| objectName.equals("IBMTSSVC_MessageLog");

		if(!clusterHandling)
		{
			rc_temp = sendSSHCommand(config, command[0], result, true);
			// On return code 37161, the command is resent with -n replaced by a -f id= filter, and
			// result is cleared first so only the second reply remains.
			if(rc_temp == 37161)
			{
				result.clear();
				command[0] = stringReplace(command[0], "-n ", "-f id=");
				rc_temp = sendSSHCommand(config, command[0], result, true);
			}
			
			// A reply to -n is reformatted, but only when the command still contains -n after any
			// retry.
			if(rc_temp == 0 && command[0].indexOf(" -n")!=-1)
				reformat(result);
			for(int i=0; i<result.size(); i++)
			{
				result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
			}
			
			//fix for wrong chars in result table.
			if (rc_temp==0 && command[0].indexOf("svinfo")>=0) {
				filterResultChars(result);
			}
			return rc_temp;
		}
		
		// only continue if the requested node is the configuration node
		if(rc.sourceCOP!=null && rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Dumps"))
		{
			int marker = command[0].indexOf(":");
			if (marker!=-1) {
				String origCmd = command[0].substring(0,marker);
				String nodeID = command[0].substring(marker+1);
				command[0] = SVCCmdHandler.getPathToCli()+"svinfo -x list -o node -l -t -f id="+nodeID;
				rc_temp = sendSSHCommand(config, command[0], result, true);
				if(rc_temp != 0)
					return rc_temp;
				String node = (String)result.elementAt(1);
				StringTokenizer st = new StringTokenizer(node, seperator);
				String configurationNode = new String("");
				for (int j=0; j<8; j++)
					configurationNode = st.nextToken();
				result.clear();
				if (!configurationNode.equals("yes"))
					return 0;
				command[0] = origCmd;
			}
		}
		
		String location;
		// RemoteCluster keeps rows whose location is remote and drops any -n part. Every other
		// class in this group keeps local rows.
		if(objectName.equals("IBMTSSVC_RemoteCluster")) {
			location = "remote";
			int marker = command[0].indexOf(" -n");
			if (marker!=-1)
				command[0] = command[0].substring(0,marker);
		} else
			location = "local";
		
		// only continue if the requested time zone is the current one
		if(rc.sourceCOP!=null && rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_TimeZone"))
		{
			int marker = command[0].indexOf(":");
			if (marker!=-1) {
				String origCmd = command[0].substring(0,marker);
				String timeZoneID = command[0].substring(marker+1);
				command[0] = SVCCmdHandler.getPathToCli()+"svinfo -x querytimezone -l -t";
				rc_temp = sendSSHCommand(config, command[0], result, true);
				if(rc_temp != 0)
					return rc_temp;
				String line = (String)result.elementAt(1);
				String currentID = line.substring(0, line.indexOf(seperator));
				result.clear();
				if (!currentID.equals(timeZoneID))
					return 0;
				command[0] = origCmd;
			}
		}
		
		// While suspended, Cluster enumeration sends nothing and reuses the code stored in
		// config.port, so the fake row below reports the same error again.
		if(config.suspension != null && objectName.equals("IBMTSSVC_Cluster") && rc.command.equals("CIM_ENUMERATE")) {
			// while suspended, report the last stored error code
			rc_temp = config.port;
		} else if (command[0].indexOf("-n 0000000000000000")!=-1) {
			rc_temp = sendSSHCommand(config, command[0].substring(0,command[0].indexOf("-n 0000000000000000")), result, true);
			if (rc_temp == 0) {
				String id=null;
				for(int i=0; i<result.size(); i++)
				{
					result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));				
				}
				for (int i=1; i<result.size(); i++) {
					String temp1 = (String)result.elementAt(i);
					StringTokenizer tmp2 = new StringTokenizer(temp1, seperator);
					String type = new String();
					String clusterID = tmp2.nextToken();
					for (int j=0; j<2; j++)
						type=tmp2.nextToken();
					if (type.equals(location)) {
						id = clusterID;
						result.clear();
						break;
					}					
				}
				if (id!=null) {
					command[0] = stringReplace(command[0], "0000000000000000", id);
					rc_temp = sendSSHCommand(config, command[0], result, true);
				}
			}
		} else
			rc_temp = sendSSHCommand(config, command[0], result, true);
		
		// Any Cluster failure becomes a single fake cluster row that carries the error. The code
		// is stored in config.port, and 0 is returned so the row is kept.
		if(objectName.equals("IBMTSSVC_Cluster") && rc_temp != 0) {
			populateFakeCluster(result,rc_temp,config,(command[0].indexOf(" -n")>0));
			config.port = rc_temp;
			rc_temp = 0; 
		}	
		
		if(rc_temp != 0)
		{
			return rc_temp;
		}
		
		// Runs after the fake row is built, so a -n command also turns that row into header and
		// values.
		if(command[0].indexOf(" -n")!=-1)
			reformat(result);
		
		for(int i=0; i<result.size(); i++)
		{
			result.set(i, stringReplace((String)result.elementAt(i), seperator+seperator, seperator+" "+seperator));
		}

		// Data rows whose third column differs from location are removed. i-- re-examines the row
		// that moved into the freed slot.
		for(int i = 1; i < result.size(); i++)
		{
			String cluster = (String)result.elementAt(i);
			StringTokenizer st = new StringTokenizer(cluster, seperator);
			String clusterlocation = new String();
			for(int j=0; j<3; j++)
				clusterlocation = st.nextToken();
			if(!clusterlocation.equals(location)) {
				result.remove(i);
				i--;
			}
		}
			
		for(int k=0; k<result.size(); k++)
		{
			result.set(k, stringReplace((String)result.elementAt(k), seperator+seperator, seperator+" "+seperator));				
		}
	
		// A cluster reply without an opstatus column gets three columns appended: header names
		// opstatus, status and cluster type, with the values 2, OK and a fixed type value. The id
		// in row 1 is cached through setClusterId. Fake rows already contain opstatus and skip
		// this.
		if( objectName.equals("IBMTSSVC_Cluster") 
			&& result.size()>0 
			&& (result.elementAt(0).toString().indexOf("opstatus") < 0)) {
 			
			result.setElementAt(((String)result.elementAt(0)) + seperator 
					            + "opstatus" + seperator + "status" + seperator+
					            "virtual cluster type",0);
			result.setElementAt(((String)result.elementAt(1)) + seperator + "2" 
		 		    + seperator + "OK" + seperator+ "2062",1);
			setClusterId(config, (String)result.elementAt(1));
		}
		
		return rc_temp;
	}
	
	/**
	 * Passes command, result and the reformat flag unchanged to whichever connection matches the
	 * configuration type.
	 */
	private int sendSSHCommand(DeviceConfiguration config, String command, Vector result, boolean reformat)
	{
		if ( config instanceof BladeConfiguration )
			return _bladeConnection.sendSSHCommand(config, command, result, reformat);
		else
			return _svcConnection.sendSSHCommand(config, command, result, reformat);
	}
	
	/**
	 * Tries local answers in order: static instances from staticInst, ServiceModeService from the
	 * CIMOM's internal provider, then a few association cases. Anything left over goes to the base
	 * implementation.
	 */
	public boolean processLocalInstances( RequestContext context, DeviceConfiguration deviceToCheck,
			   Vector vector, String namespace, boolean capitalize )
	{
		
		Object o = staticInst.get( context.cimClass.getName() );
		// Static instances are added only when no device is named or the named device is
		// deviceConfigs[0], so across devices they are added at most once.
		if (o!=null && (deviceToCheck == null || deviceToCheck.equals( deviceConfigs[0] ))) {
		
			if (o instanceof CIMInstance) { 
				
				CIMInstance inst = (CIMInstance)o;
			
				// For a single stored instance with pathOnly set, a path is built from its keys
				// and the method returns at once. The Vector form does the same for each element.
				if (context.pathOnly == true) {
				    CIMObjectPath cop = new CIMObjectPath( context.cimClass.getName(), inst.getKeyValuePairs() );
			        cop.setNameSpace( context.nameSpace );
			        vector.add( cop );
			        return true;
				}
				
				vector.add( inst );
				
			} else {
				
				Vector staticInstances = (Vector)o;
				
				for( int i = 0; i < staticInstances.size(); i++ ) {
	 
				    CIMInstance inst = (CIMInstance)staticInstances.elementAt( i );
					
					if (context.pathOnly == true) {
					    CIMObjectPath cop = new CIMObjectPath( context.cimClass.getName(), inst.getKeyValuePairs() );
				        cop.setNameSpace( context.nameSpace );
				        vector.add( cop );
					} else {
					    vector.add( inst );
					}
				}
			}
			return true;
		}
		
		// Reads ServiceModeService from the internal provider. Any exception falls back to the
		// base implementation.
		if (context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_ServiceModeService")) {
		
			try {
				Vector servMode =  ((CIMOMHandleLocal) cimomHandle).getInternalProvider().enumInstances(0,
						new CIMObjectPath(context.cimClass.getName(),context.nameSpace), true, context.cimClass, true);

				for( int i = 0; i < servMode.size(); i++ ) {
					 
				    CIMInstance inst = (CIMInstance)servMode.elementAt( i );
					
					if (context.pathOnly == true) {
					    vector.add(new CIMObjectPath(inst));
					} else {
					    vector.add( inst );
					}
				}
				
				return true;
			} catch (Exception e) {
				return super.processLocalInstances(context, deviceToCheck, vector, namespace, capitalize);
			}
		}
		
		if ( context.isAssociation )
		{
			// Accounts reached from a Cluster. An account whose Host array has exactly one entry
			// is always added. Otherwise it is added when one entry is address:Administrator for
			// this device, or is Administrator alone. An entry without a colon is compared whole
			// as the host. This branch returns false after filling vector.
			if ( context.cimClass.getName().equalsIgnoreCase("IBMTS_Account")
					&& context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Cluster"))
			{
				Vector accounts = null;
				try
				{
					accounts = ((CIMOMHandleLocal) cimomHandle).getInternalProvider().
					enumInstances(0, new CIMObjectPath( "IBMTS_Account",context.nameSpace), true, context.cimClass, false);
				}
				catch(CIMException ce)
				{
					
				}
				
				for( int i = 0; i < accounts.size(); i++ ) {
					CIMInstance inst = (CIMInstance)accounts.elementAt( i );
					CIMProperty prop = inst.getProperty("Host");
					Vector value = (Vector)prop.getValue().getValue();
					String username = new String();
					String host = new String();
					// A Host entry such as D:Administrator splits at its first colon into host D
					// and user Administrator.
					if (value.size() != 1) {
						DeviceConfiguration[] ips = extractIPFromCOP(context.sourceCOP,false);
						String ip = ips[0].ipAddress;

						for(int j=0; j<value.size(); j++) {
							CIMValue cv = (CIMValue)value.elementAt(j);
							String tmp = (String)cv.getValue();
							username = new String();
							host = new String(tmp);
							int point = tmp.indexOf(":");
							if(point != -1)	{
								username = tmp.substring(point+1, tmp.length());
								host = tmp.substring(0, point);
							}
							if (((host.equals(ip))&&(username.equals("Administrator")))|| (host.equals("Administrator")))
							{
								if (context.pathOnly == true) {
									CIMObjectPath cop = new CIMObjectPath(inst.getClassName(), context.nameSpace);
									cop.setKeys(inst.getKeyValuePairs());
									vector.add(cop);
								}
								else
									vector.add(inst);
								break;
							}
						}
					} else {
						if (context.pathOnly == true) {
							CIMObjectPath cop = new CIMObjectPath(inst.getClassName(), context.nameSpace);
							cop.setKeys(inst.getKeyValuePairs());
							vector.add(cop);
						}
						else
							vector.add(inst);
					}
				}
					
				return false;
			}			
			
			// Controller or Privilege targets reached from a Controller path are decided by the
			// source DeviceID.
			if (context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Controller")||
					context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Privilege") )  
				if (context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Controller")) {
					CIMObjectPath cop = (CIMObjectPath)context.sourceCOP.clone();
					Vector tmp = cop.getKeys();
					Vector copKeys = new Vector(tmp);
					CIMProperty prop=null;
					
					for (int i=0; i<copKeys.size(); i++) {
						CIMProperty temp = (CIMProperty)copKeys.elementAt(i);
						if (temp.getName().equalsIgnoreCase("DeviceID")) {
							prop = temp;
							break;
						}
					}
					
					// For Controller targets, any dashed DeviceID returns true; only with source
					// role Dependent is anything added, namely the path or instance with DeviceID
					// cut before the dash (0-2 gives 0). A DeviceID without a dash defers to the
					// base. For Privilege targets, a DeviceID with an inner dash defers to the
					// base, and any other returns true with nothing added.
					String devID = prop.getValue().toString();
					
					if (context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Controller")) {
						if (devID.indexOf('-')!=-1 ) {
							if (context.sourceRole.equalsIgnoreCase("Dependent")) {
								prop.setValue(new CIMValue(devID.substring(0,devID.indexOf('-')), new CIMDataType(CIMDataType.STRING)));
								if (context.pathOnly == true) 
									vector.add(cop);
								else {
									// Uses a fixed transaction id of 1. A CIMException is printed
									// and that entry is skipped.
									long tid = 1;
									try {
										vector.add(getInstance(tid, cop, new CIMClass("IBMTSSVC_Controller"), false));
									} catch (CIMException e) {
										e.printStackTrace();
									}
								}
								
							} 
							
							return true;
						} else {
							 return super.processLocalInstances(context, deviceToCheck, vector, namespace, capitalize);
						}			
					} else if (devID.indexOf('-')>0 && devID.indexOf('-')<devID.length()-1) {
						return super.processLocalInstances(context, deviceToCheck, vector, namespace, capitalize);
					} else {
						return true;
					}
					
				}
				
				// From a RedundancyGroup, a Name whose part after the first separator is 4 returns
				// true without adding any controller.
				if (context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Controller")&&
						context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_RedundancyGroup")) {
					
					CIMProperty prop=null;
					Vector keys = context.sourceCOP.getKeys();
					
					for(int i=0; i<keys.size(); i++) {
						prop = (CIMProperty)keys.elementAt(i);
						if (prop.getIdentifier().equalsIgnoreCase("Name"))
							break;
					}
					String boost = (String)prop.getValue().getValue();
					boost = boost.substring(boost.indexOf(getDictionary().getSeperator())+1);
					
					if (boost.equals("4"))
						return true;					
				}			
		}
		return  super.processLocalInstances(context, deviceToCheck, vector, namespace, capitalize);
	}
	
	/**
	 * Replaces every character outside ASCII letters, digits, space, '-', '_', ':' and '.' with
	 * '*' in the data rows; row 0, the header, is left as is. For example, ab#1 becomes ab*1. A
	 * null Vector is ignored.
	 */
	private void filterResultChars(Vector _result) {
		
		if (_result==null)
			return;
		
		char[] tempChar;
		
		for (int i=1; i<_result.size(); i++) {
			tempChar = ((String)_result.elementAt(i)).toCharArray();
			for (int j=0; j<tempChar.length; j++) {
				if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 -_:.".indexOf(String.valueOf(tempChar[j])) < 0) {
					tempChar[j]='*';
				}
			}
			_result.setElementAt(String.copyValueOf(tempChar),i);
		}
	}
	
	public void reformat(Vector temp)
	{
		reformat( temp, getDictionary().getSeperator() );
	}
	
	/**
	 * Turns name-value lines into a two-row table: the names, joined by the separator, become row
	 * 0, and the values become row 1. Each line is split at its first separator. With separator
	 * ':', the lines id:1 and name:x become id:name and 1:x.
	 */
	public static void reformat(Vector temp, String seperator)
	{
		StringBuffer newOutput = new StringBuffer();
		StringBuffer newValues = new StringBuffer();
		
		for(int i = 0; i < temp.size(); i++)
		{
			String tmp = (String)temp.elementAt(i);
			int pos = tmp.indexOf(seperator);
			// Scanning stops at the first line without a separator, and that line and all later
			// lines are dropped. An empty input stays empty.
			if(pos == -1 )
				break;
			if ( newOutput.length() != 0 )
			{
				newOutput.append(seperator);
				newValues.append(seperator);
			}
			newOutput.append(tmp.substring(0, pos));
			newValues.append(tmp.substring(pos+1, tmp.length()));			
		}
		temp.clear();
		if(newOutput.length()>0)		
			temp.add(newOutput.toString());
		if(newValues.length()>0)
			temp.add(newValues.toString());
	}

	/**
	 * Pivots a detail view in which key lines (WWPN or port id) repeat. The key lines are counted
	 * to size the output; the value of every non-key line is appended to all rows; each key line,
	 * together with the line after it, fills one row with key, id-key, name-key and that next
	 * line's value. Example with separator ';': id 1, name h, WWPN A, count 2, WWPN B, count 1
	 * gives the header id;name;WWPN;virtual id WWPN;virtual name WWPN;count; and the rows
	 * 1;h;A;1-A;h-A;2; and 1;h;B;1-B;h-B;1;.
	 */
	private Vector reformatHost(Vector res, String query)
	{

		StringBuffer newOutput = new StringBuffer();		
		int number_of_attributes = 0;
		String seperator = getDictionary().getSeperator();
		for(int i = 0; i < res.size(); i++)
		{
			String tmp = (String)res.elementAt(i);
			StringTokenizer st = new StringTokenizer(tmp, seperator);
			String query_temp = st.nextToken();
			if(query_temp.equals(query))
				number_of_attributes++;
		}
		int max = number_of_attributes;
		int nar = 0;
		StringBuffer[] values = new StringBuffer[max];
		for(int a=0; a < max; a++)
			values[a] = new StringBuffer();
		String id = new String();
		String name = new String();
		for(int i = 0; i < res.size(); i++)
		{
			String tmp = (String)res.elementAt(i);
			StringTokenizer st = new StringTokenizer(tmp, seperator);
			String next = st.nextToken();
			// Header names are taken only while the first row is being filled; nar returns to 0
			// after every row has been filled.
			if(nar == 0) {
				newOutput.append(next);
				newOutput.append(seperator);
			}
			if(!next.equals(query))
			{
				String s;
				try
				{
					s = st.nextToken();						
				}
				catch(NoSuchElementException e)
				{
					// A name without a value yields a single space, so the columns stay aligned.
					s = " ";
				}
				if(next.equals("id") || next.equals("id"))
					id = s;
				if(next.equals("name") || next.equals("name"))
					name = s;
				for(int k=0; k < max; k++)
				{
					values[k].append(s);
					values[k].append(seperator);
				}
			}
			else
			{
				// The id and name used here are the last ones seen before this key line.
				String s = st.nextToken();			
				values[nar].append(s);
				values[nar].append(seperator);
				values[nar].append((id + "-" + s));
				values[nar].append(seperator);
				values[nar].append((name + "-" + s));
				values[nar].append(seperator);
				i++;
				tmp = (String)res.elementAt(i);
				st = new StringTokenizer(tmp, seperator);
				next = st.nextToken();
				if(nar == 0) {
					newOutput.append("virtual id WWPN");
					newOutput.append(seperator);
					newOutput.append("virtual name WWPN");
					newOutput.append(seperator);
					newOutput.append(next);
					newOutput.append(seperator);
				}
				s = st.nextToken();
				values[nar].append(s);
				values[nar].append(seperator);				
				nar++;
				if(nar == max)
					nar = 0;
			}
		}
		Vector newRes = new Vector(max+1); 
		newRes.add(newOutput.toString());
		for(int r=0; r < max; r++)
			newRes.add(values[r].toString());
		return newRes;
	}
	
	/**
	 * Replaces every occurrence of from. Because the search restarts at index 0 after each
	 * replacement, to must not contain from, or the loop never ends. For example, a;;;b with from
	 * ;; and to ; ; gives a; ; ;b. An empty in or from returns in unchanged.
	 */
	public static String stringReplace(String in, String from, String to)
	{
		int pos;
		if(in.length() == 0 || from.length() == 0)
			return in;
		while((pos = in.indexOf(from)) != -1)
			in = in.substring(0, pos) + to + in.substring(pos + from.length(), in.length());
		return in;
	}

	/**
	 * Builds the one-element command array for a request by applying MessageFormat to deviceCmd. A
	 * set-property request, or a source path with a filter name, takes the specific paths below;
	 * anything else formats the device type and an optional -f filter built from the request. Any
	 * exception is printed and null is returned.
	 */
	public String[] createDeviceCmd(RequestContext rc, String deviceCmd, String deviceCIMObjType, Vector deviceObjFilter, DeviceConfiguration deviceConfig)
	{
		try
		{
			
			if( rc.command.equals("CIM_SETPROPERTY"))
			{
				String dataCmd = null;
				Object[] args = new Object[2];
	
				// For set-property, {0} is the source object's value of the first filter name that
				// the dictionary lists for the class.
				String deviceObjFilterName = (String)getDictionary().getDevObjFilter( rc.cimClass.getName())[0].filterName.elementAt( 0 );
				Object[] ids = null;
				
				// Values fill ids[1] onward, leaving ids[0] for the object id. An array of a and b
				// gives {1}=a and {2}=b.
				if ( rc.propertyValue.isArrayValue() ) {
					Vector v = (Vector)rc.propertyValue.getValue();
					ids = new Object[ v.size()+1 ];
					
					for ( int i = 0;  i < v.size(); i++ )
						ids[i+1] = v.elementAt(i).toString();
				} else {
					ids = new Object[2];
					ids[1] = rc.propertyValue.getValue().toString();
				}
				
				// The two feature switches map true to on, and anything else to off.
				if ( "IBMTSSVC_Features".equals( rc.cimClass.getIdentifier()) 
						&& (rc.propertyName.equals( "FlashCopy" ) || rc.propertyName.equals( "RemoteCopy" ))  ) {
					if (ids[1].equals("true"))
						ids[1]= "on";
					else
						ids[1]="off";
				}
				
				
				// extractIPFromCOP with modify set strips the address prefix from the server-id
				// key of the cloned path, so getFastProperty reads the filter value without that
				// prefix.
				CIMObjectPath cop2 = (CIMObjectPath)rc.sourceCOP.clone();
				extractIPFromCOP( cop2,true );

				ids[0] = getFastProperty(0, cop2, rc.sourceCOP.getObjectName(),deviceObjFilterName, deviceConfig).getValue().toString();
				args = ids;
				dataCmd = MessageFormat.format(deviceCmd, args);
				String[] temp = null;
				temp = new String[ 1 ];
				temp[ 0 ] = dataCmd;
				return temp;
			}

			if(rc.sourceCOP != null && deviceObjFilter != null)
			{
				String deviceObjFilterName = (String)deviceObjFilter.elementAt(0);
				
				String deviceAssocType = rc.sourceCOP.getObjectName();
				getDictionary().getDeviceObjType(deviceAssocType);
	
				Object[] args = new Object[2];
	
				
				CIMObjectPath cop2 = (CIMObjectPath)rc.sourceCOP.clone();
				extractIPFromCOP( cop2,true );

				CIMValue deviceObjFilterIDValue = getFastProperty(0, cop2, rc.sourceCOP.getObjectName(),deviceObjFilterName, deviceConfig, rc.isAssociation);
				// Without a filter value, {1} becomes a single space.
				if(deviceObjFilterIDValue == null || deviceObjFilterIDValue.getValue() == null)
				{
					args[0] = deviceCIMObjType;
					args[1] = " ";			
					String[] temp = new String[1];
					temp[0] = MessageFormat.format(deviceCmd, args);
					return temp;
				}
				else if(!rc.isAssociation)
				{
					// A plain get formats the command with {0} as the device type and {1} as the
					// filter value.
					String value = deviceObjFilterIDValue.getValue().toString();
					args[0] = deviceCIMObjType;
					args[1] = value;
					String[] temp = new String[1];
					temp[0] = MessageFormat.format(deviceCmd, args);
					return temp;
				}
				else
				{
					// The association parameter template is looked up first with the source class
					// name, then with the class name plus the source role.
					String[] params = getDictionary().getDeviceParam(deviceCIMObjType, deviceCmd, cop2.getObjectName(), deviceObjFilterName);
					
					if(params == null)
						params = getDictionary().getDeviceParam(deviceCIMObjType, deviceCmd, cop2.getObjectName()+rc.sourceRole, deviceObjFilterName);
	
					String value;
					// For an array value, params[1], when present, selects the element; otherwise
					// element 0 is used.
					if ( deviceObjFilterIDValue.isArrayValue() )
					{	
						//we support two syntax here:
						//1. SystemDevice[NameOfId]=DeviceCimObject
						//	 In this case we extract the sub-id from the volume id, ie we have
						//   and id such as XYZ-1 and we need XYZ
						//2. SystemDevice[NameOfId,0]=DeviceCimObject
						// here we must access the first array element
						
						if ( params.length > 1 )
						{
							int position = Integer.valueOf(params[1]).intValue();
							value = ((Vector)deviceObjFilterIDValue.getValue()).elementAt( position ).toString();
						}
						else
						{
							value = ((Vector)deviceObjFilterIDValue.getValue()).elementAt( 0 ).toString();
						}
					} else {
						value = deviceObjFilterIDValue.getValue().toString();
					}
					if(params != null)
					{
						//first we have to handle syntax 1.
						if ( params.length > 1 )
						{
							// When more than one parameter is present and the value contains a
							// dash, a last parameter of L keeps the part before the first dash,
							// and any other last parameter keeps the part after it. For example,
							// 3-7 gives 3 with L and 7 otherwise.
							int index = value.indexOf('-');
							if ( index != -1 )
							{
								if ( params[params.length-1].equalsIgnoreCase("L" ) ) {
									value = value.substring( 0, index );
								} else {									
									value = value.substring(index+1, value.length());
								}
							}
						}
						
						String paramText = null;
						
						// For every association except SyncCopyStorageSynchronized, only the value
						// fills the template. For SyncCopyStorageSynchronized, {1} is a cluster
						// id: the local one when the source is a StorageVolume, otherwise the
						// ClusterID read from the source.
						if ( !rc.assocClass.getIdentifier().equalsIgnoreCase("IBMTSSVC_SyncCopyStorageSynchronized") ) {
							paramText = MessageFormat.format(params[0], value);
						} else {
							String clusterID = null;
							if ( rc.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_StorageVolume") )
							{
								//a storage volume is local, so its cluster id is the one of the current device
								clusterID = getClusterId( deviceConfig );
							}
							else
							{
								clusterID = getFastProperty( ((TransactionThread)Thread.currentThread()).tid , rc.sourceCOP, rc.sourceCOP.getObjectName(), "ClusterID" ).toString();
							}
							paramText = MessageFormat.format(params[0], value, clusterID);
						}	
						
						String cmd = MessageFormat.format(deviceCmd, deviceCIMObjType);
						cmd = cmd + " " + paramText; 
						String[] temp;
						temp = new String[1];
						temp[0]=cmd;
						return temp;
					}
					return null;
				}			
			}
			else
			{
				Object[] args = new Object[1];
				args[0] = deviceCIMObjType;
				StringBuffer cmdbuf = new StringBuffer(MessageFormat.format(deviceCmd, args));
				boolean timeFilter = false;
				// Filters are written as -f "attr op value:attr op value". For example, attributes
				// id and name with = and the values 5 and x give -f "id=5:name=x".
				if ( rc.filterAttributes != null && rc.filterAttributes.size() != 0 )
				{
					cmdbuf.append(" -f \"");
					for(int p = 0; p < rc.filterAttributes.size(); p++)
					{
						String prop1 = (String)rc.filterAttributes.elementAt(p);
						cmdbuf.append(prop1);
						
						if( prop1.equalsIgnoreCase("capacity") )
						{
							timeFilter = true;
						}
						
						cmdbuf.append(rc.filterOperators.elementAt(p));
						cmdbuf.append(rc.filterValues.elementAt(p));
						if(p < rc.filterAttributes.size() - 1)
							cmdbuf.append(':');			
					}
					cmdbuf.append("\"");
				}
				String[] srcBuffers = new String[1];
				srcBuffers[0] = cmdbuf.toString();
				return srcBuffers;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Narrows the device set to the device that owns the path. With a null path, or no match,
	 * every configured device is returned.
	 */
	public DeviceConfiguration[] getBranch( CIMObjectPath cop )
	{
		DeviceConfiguration[] configs = null;
		
		if ( cop != null )
		{
			configs = extractIPFromCOP( cop ,false);
			if ( configs != null )
				return configs;
		}
		
		return this.deviceConfigs;
	}
	
	/**
	 * Resolves the device for a path. The server-id key is split at its first colon into address
	 * and id, and a one-element array with the configuration whose ipAddress matches the address,
	 * ignoring case, is returned. Association classes without a server-id property resolve their
	 * first key recursively. Null is returned for keyless paths, a missing key, an unknown address
	 * or a CIMException.
	 */
	private DeviceConfiguration[] extractIPFromCOP( CIMObjectPath cop, boolean modify)
	{
		String ip="";
		Vector keys = cop.getKeys();
		if ( keys == null || keys.isEmpty() )
			return null;
		
		try
		{
			CIMClass cimcl = cimomHandle.getClass(cop,true);
			String serverID = getDictionary().getPropertyForServerId( cimcl.getName() );
			
			if ( serverID != null )
			{
				//locate server id key
				CIMProperty prop = null;
				for(int i=0; i < keys.size(); i++ ) {
					CIMProperty temp = (CIMProperty)keys.elementAt(i);
					if ( temp.getName().equalsIgnoreCase( serverID )) {
						prop = temp;
						break;
					}
				}
				
				if ( prop != null )
				{
					// For example, D:12 gives address D and id 12; a value without a colon is all
					// address, and the id becomes empty.
					String ipAndServerID = prop.getValue().toString();
					int marker = ipAndServerID.indexOf(':');
					if( marker!=-1 ) {
						ip = ipAndServerID.substring(0,marker);
						serverID = ipAndServerID.substring(ipAndServerID.indexOf(':')+1, ipAndServerID.length());
					} else {
						ip = ipAndServerID;
						serverID = "";
					}
					// With modify set, the key is rewritten to the id part, so D:12 becomes 12 and
					// D becomes the empty string.
					if ( modify )
					{
						setCimValue(serverID, prop, -1);
					}
					for( int j = 0; j < deviceConfigs.length; j++ )
						if( deviceConfigs[j].ipAddress.equalsIgnoreCase(ip) )
						{
							DeviceConfiguration[] configs = new DeviceConfiguration[1];
							configs[0] = deviceConfigs[j];
							return configs;
						}
					return null;
				}
			} else {
				
				//if this a association we query the source
				if ( cimcl.getQualifier("Association") != null )
				{
					// Only the first key is read, and it must hold a reference to the source
					// object.
					CIMValue cv = ((CIMProperty)cop.getKeys().elementAt(0)).getValue();
					CIMObjectPath sourceCop = (CIMObjectPath)cv.getValue();
					sourceCop.setNameSpace( cop.getNameSpace() );
					sourceCop.setHost( cop.getHost() );
					return extractIPFromCOP(sourceCop, false);
				}
			}
		}
		catch(CIMException cime)
		{
		}
		return null;
	}

	/**
	 * Concatenates the two configFile lists into configFileInfo, the first list ahead of the
	 * second. A getter that throws is logged and counts as empty. For example, three and two
	 * entries give five, with the second list starting at index 3.
	 */
	public void getCLI()
	{
		String[] cliFromLodestone = null;
		String[] cliFromAvanti = null;
		try
		{
			cliFromLodestone = configFile.getLodestonecli(true);
		}
		catch(Exception e)
		{
			TransactionThread.log.exception(e);
		}
		try
		{
			cliFromAvanti = configFile.getAvanti(true);
		}
		catch(Exception e)
		{
			TransactionThread.log.exception(e);
		}
		configFileInfo = new String[(cliFromLodestone!=null?cliFromLodestone.length:0) + (cliFromAvanti!=null?cliFromAvanti.length:0)];
		if (cliFromLodestone!=null)
			System.arraycopy(cliFromLodestone, 0, configFileInfo, 0,cliFromLodestone.length);
		if (cliFromAvanti!=null)
			System.arraycopy(cliFromAvanti, 0, configFileInfo, (cliFromLodestone!=null?cliFromLodestone.length:0), cliFromAvanti.length);
	}
	
	/**
	 * A configuration string with more than three colon-separated tokens, such as a:b:c:d, becomes
	 * a BladeConfiguration. Null and shorter strings go to the base implementation.
	 */
	public DeviceConfiguration createDeviceConfiguration( String config )
	{
		if ( config != null )
		{
			StringTokenizer st = new StringTokenizer(config, ":");
			int tokens =st.countTokens();
			if ( tokens > 3 )
			{
				if ( st.hasMoreTokens()) {
					return new BladeConfiguration( config );
				}
				
				return null;
			}
		}
		return super.createDeviceConfiguration( config );
	}

	/**
	 * The base initialize runs first, so getDictionary is ready. The CLI path from the system
	 * property is set before the command handler populates the dictionary.
	 */
	public void initialize( CIMOMHandle handle ) throws CIMException
	{
		super.initialize( handle );
		
		String cliPath = System.getProperty("svc.cli.path");
		if(cliPath != null)
			SVCCmdHandler.setPathToCli(cliPath);			
		SVCCmdHandler.populateDictionary(getDictionary());
		// Sets line.separator to \n for the whole JVM, not just this provider.
		System.setProperty("line.separator", new String("\n"));
		
		// _usePutty is true on both connection classes unless the simulator property equals TRUE,
		// ignoring case. These are static fields, so the setting applies to every connection.
		if ( System.getProperty("svc.useSimulator") == null 
				|| System.getProperty("svc.useSimulator").equalsIgnoreCase("TRUE") == false )
		{
			SVCConnection._usePutty = true;
			BladeConnection._usePutty = true;
		} else {
			SVCConnection._usePutty = false;
			BladeConnection._usePutty = false;
		}
		
		// Optional RMI export. An RMISecurityManager is installed if none exists, and a registry
		// is created on Registry.REGISTRY_PORT (1099); if creation throws, the registry already
		// running is kept. A RemoteCLIImpl for this provider is bound under a fixed name on
		// localhost, and binding failures are logged without stopping initialization.
		if ( System.getProperty("svc.RMI.register") != null 
				&& System.getProperty("svc.RMI.register").equalsIgnoreCase("TRUE") )
		{
			if (System.getSecurityManager() == null) {
				System.setSecurityManager(new RMISecurityManager());
			}
			
			try {
				LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
			} catch (RemoteException re) {
				// a registry runs already on this machine
			}
			try {				
				Naming.rebind("//localhost/SVCCLIServer", new RemoteCLIImpl( this ));
				TransactionThread.log.message("GPCVE6000I");
			} catch (Exception re) {
				TransactionThread.log.error("GPCVE6001E", "SVCProvider ", "initialize ", re.getMessage());
				TransactionThread.log.exception( re );
			}
		}
		
		// Stores blank instances of three classes, plus the registered-profile list, in
		// staticInst. A getClass failure here propagates as a CIMException and ends
		// initialization.
		CIMClass cimcl = handle.getClass(new CIMObjectPath("IBMTSSVC_StorageSetting"), false);
		CIMInstance cInst = cimcl.newInstance();
		staticInst.put("IBMTSSVC_StorageSetting", cInst);
		
		cimcl = handle.getClass(new CIMObjectPath("IBMTSSVC_StorageCapabilities"), false);
		cInst = cimcl.newInstance();
		staticInst.put("IBMTSSVC_StorageCapabilities", cInst);
		
		cimcl = handle.getClass(new CIMObjectPath("IBMTSSVC_InitiatorSettingData"), false);
		cInst = cimcl.newInstance();
		staticInst.put("IBMTSSVC_InitiatorSettingData", cInst);
		
		staticInst.put("IBMTSSVC_RegisteredProfile", createRegisteredProfiles( handle ));
		
		// Starts the VPD cache daemon as a daemon thread at minimum priority, so it never keeps
		// the JVM alive.
		SVCVpdCacheDaemon daemon = new SVCVpdCacheDaemon(handle);
		Thread daemonThread = new Thread(daemon, "VPD cache daemon");
		daemonThread.setDaemon(true);
		daemonThread.setPriority(Thread.MIN_PRIORITY);
		daemonThread.start();
		
	}
	
	/**
	 * Builds one profile instance with a fixed Caption, InstanceID, RegisteredName and
	 * RegisteredVersion. It is wrapped in a Vector, so processLocalInstances serves it through its
	 * Vector branch.
	 */
	private Vector createRegisteredProfiles( CIMOMHandle handle ) throws CIMException {
		
		Vector vec = new Vector();
		CIMClass cimcl = handle.getClass( new CIMObjectPath( "IBMTSSVC_RegisteredProfile" ), false);
		CIMInstance cInst = cimcl.newInstance();
		
		cInst.setProperty("Caption", new CIMValue("In-Band Virtualization Profile", CIMDataType.getPredefinedType( CIMDataType.STRING )));		
		cInst.setProperty("InstanceID", new CIMValue("IBMTSSVC:InBandVirtualizationProfile", CIMDataType.getPredefinedType( CIMDataType.STRING )));
		cInst.setProperty("RegisteredName", new CIMValue("In Band Virtualization", CIMDataType.getPredefinedType( CIMDataType.STRING )));
		cInst.setProperty("RegisteredVersion", new CIMValue("1.0", CIMDataType.getPredefinedType( CIMDataType.STRING )));
		
		vec.add( cInst );
		
		return vec;
	}
	
	/**
	 * Same as the six-argument form, with the internal bypass allowed.
	 */
	public CIMValue getFastProperty(long tid, CIMObjectPath cop, String objectName, String propName, DeviceConfiguration config ) throws CIMException
	{
		return getFastProperty(tid, cop, objectName, propName, config, true);
	}
	
	/**
	 * Looks for propName among the path's keys first, matching the name while ignoring case. Only
	 * when it is absent and allowInternalBypass is set does it ask getPropertyValue, on a clone
	 * whose server-id key carries the device prefix. With the bypass off, a missing key returns
	 * null.
	 */
	public CIMValue getFastProperty(long tid, CIMObjectPath cop, String objectName, String propName, DeviceConfiguration config, boolean allowInternalBypass) throws CIMException
	{
		
		CIMValue cv = null;
		Vector keys = cop.getKeys();
		
		for(int i = 0; i < keys.size(); i++ )
		{
			CIMProperty cp = (CIMProperty)keys.elementAt(i);
			if ( cp.getName().equalsIgnoreCase( propName ) )
			{
				cv = cp.getValue();
				break;
			}
		}
		
		if ( cv == null && allowInternalBypass )
		{
			CIMObjectPath clonedCop = (CIMObjectPath)cop.clone();
			addServerIDToObjectPath( clonedCop, config);
			cv = getPropertyValue(tid, clonedCop, objectName, propName );
		}
			
		return cv;
		
	}
    
	/**
	 * Returns 0 without contacting the device. resultCimClassNames receives three output
	 * properties: a null Job reference, a Size of 2000 and a null Pool reference.
	 */
	public CIMValue createPool( Long transactionId, CIMObjectPath poolCop, Vector resultCimClassNames, DeviceConfiguration config,
		CIMObjectPath newPool, UnsignedInt64 totalManagedSpace, Vector extentGoalStripeSize,
		Vector extentGoalStripeWidth, CIMObjectPath extentGoalHotSpareDisk )
	{
	
		resultCimClassNames.add( new CIMProperty( "Job", new CIMValue( (CIMObjectPath)null, CIMDataType.getPredefinedType( CIMDataType.REFERENCE )) ) );
		resultCimClassNames.add( new CIMProperty( "Size", new CIMValue( new UnsignedInt64(new BigInteger("2000" ) ), CIMDataType.getPredefinedType( CIMDataType.UINT64 ) ) ) );
		resultCimClassNames.add( new CIMProperty( "Pool", new CIMValue( (CIMObjectPath)null, CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ) );
		
		return new CIMValue( new UnsignedInt32(0L), CIMDataType.getPredefinedType( CIMDataType.UINT32 ) );
	}

	/**
	 * Translates device attribute text into CIM value strings for selected class and attribute
	 * pairs before calling the base mapper. Some pairs also set extra virtual attributes. Any pair
	 * not matched below passes through unchanged, except that a single-space value, which is how
	 * executeCmd marks an empty field, is dropped.
	 */
	public void mapDeviceAttrToCim(String objectName, String attrName, String attrValue, CIMInstance temp)
	{
		// Node status: online gives 2 with native 1, and offline gives 13 with native 0. Pending,
		// adding and deleting also keep the raw text in the description attribute. Any other value
		// gives 0.
		if(objectName.equals("IBMTSSVC_Node") && (attrName.equals("status"))) {
			if ( attrValue.equals("offline") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "13", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "0", temp);
				return;
			} else if ( attrValue.equals("online") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "1", temp);
				return;
			} else if ( attrValue.equals("pending") ) {
				super.mapDeviceAttrToCim(objectName, "node status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "2", temp);
				return;
			} else if ( attrValue.equals("adding") ) {
				super.mapDeviceAttrToCim(objectName, "node status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "8", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "3", temp);
				return;
			} else if ( attrValue.equals("deleting") ) {
				super.mapDeviceAttrToCim(objectName, "node status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "9", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "4", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			return;
		}
		
		// The config node flag becomes true only for yes.
		if(objectName.equals("IBMTSSVC_Node") && (attrName.equals("config node"))) {
			if ( attrValue.equals("yes"))
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
			else
				super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			return;
		}
		
		// FC port status: inactive gives 10, active 2, failure 6 and not_installed 12. Any other
		// value keeps its text in the description attribute and maps to 0.
		if(objectName.equals("IBMTSSVC_FCPort") && attrName.equals("port status")) {
			if ( attrValue.equals("inactive") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "10", temp);
				return;
			} else if ( attrValue.equals("active") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				return;
			} else if ( attrValue.equals("failure") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "6", temp);
				return;
			} else if ( attrValue.equals("not_installed") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "12", temp);
				return;
			} 
			super.mapDeviceAttrToCim(objectName, "port status description", attrValue.toString(), temp);
			super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			return;
		}
		
		// Pool capacity is passed through, and an MB figure is added by integer division by
		// 1048576 (1024*1024), so 5368709120 gives 5120. Non-numeric text throws
		// NumberFormatException.
		if(objectName.equals("IBMTSSVC_StoragePool") && attrName.equals("capacity")) {
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
			super.mapDeviceAttrToCim(objectName, "virtual capacityMB", ((new BigInteger(attrValue)).divide(new BigInteger("1048576"))).toString(), temp);
			return;
		}
		
		if(objectName.equals("IBMTSSVC_StoragePool") && attrName.equals("free capacity")) {
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
			super.mapDeviceAttrToCim(objectName, "virtual free capacityMB", ((new BigInteger(attrValue)).divide(new BigInteger("1048576"))).toString(), temp);
			return;
		}
		
		// Pool status: empty and invalid both give 1 and keep their text in the description
		// attribute. Online, offline and degraded also set the native value. Any other value gives
		// 0.
		if(objectName.equals("IBMTSSVC_StoragePool") && (attrName.equals("status"))) {
			if ( attrValue.equals("empty") ) {
				super.mapDeviceAttrToCim(objectName, "pool status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				return;
			} else if ( attrValue.equals("invalid") ) {
				super.mapDeviceAttrToCim(objectName, "pool status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				return;
			} else if ( attrValue.equals("online") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "1", temp);
				return;
			} else if ( attrValue.equals("offline") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "10", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "0", temp);
				return;
			} else if ( attrValue.equals("degraded") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "2", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			return;
		}
		
		// Volume status: online gives 2, offline 10 and degraded 3, each with a native value. Any
		// other value gives 0.
		if(objectName.equals("IBMTSSVC_StorageVolume") && (attrName.equals("status"))) {
			if ( attrValue.equals("online") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "1", temp);
				return;
			} else if ( attrValue.equals("offline") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "10", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "0", temp);
				return;
			} else if ( attrValue.equals("degraded") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "2", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			return;
		}
		
		// Volume type: seq, striped, router and image map to 0 through 3. Any other value sets
		// nothing.
		if(objectName.equals("IBMTSSVC_StorageVolume") && (attrName.equals("type"))) {
			if ( attrValue.equals("seq") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
				return;
			} else if ( attrValue.equals("striped") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				return;
			} else if ( attrValue.equals("router") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				return;
			} else if ( attrValue.equals("image") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				return;
			}
			return;
		}
		
		// formatted becomes true for 1 or yes, and false for anything else, including a blank.
		if(objectName.equals("IBMTSSVC_StorageVolume") && (attrName.equals("formatted"))) {
			if ( attrValue.equals("1") || attrValue.equals("yes")) {
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			return;
		}
		
		if(objectName.equals("IBMTSSVC_StorageVolume") && (attrName.equals("is_mapped"))) {
			if ( attrValue.equals("1") || attrValue.equals("yes")) {
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			return;
		}
		
		// The && pairs bind before ||, so either volume class gets the raw capacity plus
		// capacityMB, computed by the same division by 1048576 as for pools.
		if(objectName.equals("IBMTSSVC_BackendVolume") && (attrName.equals("capacity")) || 
		   objectName.equals("IBMTSSVC_StorageVolume") && (attrName.equals("capacity")))
		{
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
			super.mapDeviceAttrToCim(objectName, "capacityMB", ((new BigInteger(attrValue)).divide(new BigInteger("1048576"))).toString().toString(), temp);
			return;
		}
	
		// Backend volume status adds excluded, which maps to 1 with native 3 and keeps the text in
		// the description attribute. Any other unknown value gives 0.
		if(objectName.equals("IBMTSSVC_BackendVolume") && attrName.equals("status")) {
			if ( attrValue.equals("online") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "1", temp);
				return;
			} 
			else if ( attrValue.equals("offline") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "10", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "0", temp);
				return;
			} 
			else if ( attrValue.equals("degraded") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "2", temp);
				return;
			} 
			else if ( attrValue.equals("excluded") ) {
				super.mapDeviceAttrToCim(objectName, "physical disk status description", attrValue.toString(), temp);
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				super.mapDeviceAttrToCim(objectName, "virtual status for native", "3", temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			return;
		}
		
		// Backend volume mode: unmanaged gives 0, router_restricted 1, managed 2, image 3,
		// router_config 6 and remote_copy 7. Any other value sets nothing.
		if(objectName.equals("IBMTSSVC_BackendVolume") && attrName.equals("mode")) {
			if ( attrValue.equals("unmanaged") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
				return;
			} 
			else if ( attrValue.equals("router_restricted") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				return;
			} 
			else if ( attrValue.equals("managed") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				return;
			} 
			else if ( attrValue.equals("router_config") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "6", temp);
				return;
			} 
			else if ( attrValue.equals("remote_copy") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
				return;
			} 
			else if ( attrValue.equals("image") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				return;
			}
			return;
		}
		
		// A blank quorum index is mapped as 3; any other value passes through.
		if(objectName.equals("IBMTSSVC_BackendVolume") && (attrName.equals("quorum index")))
		{
			if ( attrValue.equals(" ") )
				attrValue = "3";
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
			return;
		}
		
		// Port logged-in count: 0 maps to 13, 1 to true, and anything else to false.
		if(objectName.equals("IBMTSSVC_StorageHardwareID") && (attrName.equals("port logged in count"))) {
			if ( attrValue.equals("0") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "13", temp);
				return;
			}
			else if ( attrValue.equals("1") ) {
				super.mapDeviceAttrToCim(objectName, attrName, Boolean.TRUE.toString(), temp);
				return;
			}
			super.mapDeviceAttrToCim(objectName, attrName, Boolean.FALSE.toString(), temp);
			return;
		}
				
		// The two feature flags become true only for on.
		if (objectName.equals("IBMTSSVC_Features") && (attrName.equals("feature flash") || attrName.equals("feature remote"))) {
			if ( attrValue.equals("on") ) {
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
			} else {
				super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			}
			return;
		}
		
		// degraded: yes gives 3, with 9 for the availability attribute, and no gives 2 with 2. Any
		// other value sets nothing.
		if(objectName.equals("IBMTSSVC_BackendController") && (attrName.equals("degraded"))) {
			if (attrValue.equals("yes")) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				super.mapDeviceAttrToCim(objectName, "degraded for availability", "9", temp);
			}
			else if (attrValue.equals("no")) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "degraded for availability", "2", temp);
			}
			return;
		}
		
		// Set status: empty gives 3 and online 0. Any other value sets nothing.
		if(objectName.equals("IBMTSSVC_SyncCopySynchronizedSet") && (attrName.equals("status"))) {
			if (attrValue.equals("empty")) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
			}
			else if (attrValue.equals("online")) {
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			}
			return;
		}
		
		// Each known set state sets three attributes: the CIM state, a boolean that is true only
		// for inconsistent_copying, and a native code from 0 to 8. An unknown state sets nothing.
		if(objectName.equals("IBMTSSVC_SyncCopySynchronizedSet") && (attrName.equals("state"))) {
			if (attrValue.equals("empty")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "8", temp);
			}
			else if (attrValue.equals("inconsistent_stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "7", temp);
			}
			else if (attrValue.equals("inconsistent_copying")) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "true", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "5", temp);
			}
			else if (attrValue.equals("consistent_stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "4", temp);
			}
			else if (attrValue.equals("consistent_synchronised")) {
				super.mapDeviceAttrToCim(objectName, attrName, "5", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "2", temp);
			}
			else if (attrValue.equals("idling")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "0", temp);
			}
			else if (attrValue.equals("idling_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "1", temp);
			}
			else if (attrValue.equals("inconsistent_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "6", temp);
			}
			else if (attrValue.equals("consistent_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "5", temp);
				super.mapDeviceAttrToCim(objectName, "virtual boolean state", "false", temp);
				super.mapDeviceAttrToCim(objectName, "virtual state for native", "3", temp);
			}
			return;
		}
		
		// primary: master gives 0, auxillary or aux gives 1, and anything else 2, all ignoring
		// case.
		if(objectName.equals("IBMTSSVC_SyncCopySynchronizedSet") && (attrName.equals("primary"))) {
			if (attrValue.equalsIgnoreCase("master"))
				attrValue = "0";
			else if (attrValue.equalsIgnoreCase("auxillary") || attrValue.equalsIgnoreCase("aux"))
				attrValue = "1";
			else attrValue = "2";
			
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);			
			return;
		}
		
		// suspended maps to 0x8000 (32768), and any unlisted value to 0xFFFF (65535).
		if(objectName.equals("IBMTSSVC_FlashCopySynchronizedSet") && attrName.equals("status")) {
			if ( attrValue.equals("idle_copied")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
			} else if ( attrValue.equals("preparing")) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
			} else if ( attrValue.equals("prepared")) {
				super.mapDeviceAttrToCim(objectName, attrName, "6", temp);
			} else if ( attrValue.equals("copying")) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
			} else if ( attrValue.equals("stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
			} else if ( attrValue.equals("suspended")) {
				super.mapDeviceAttrToCim( objectName, attrName, String.valueOf(Long.parseLong("8000", 16 )), temp);
			} else {
				super.mapDeviceAttrToCim( objectName, attrName, String.valueOf(Long.parseLong("FFFF", 16 )), temp);
			}
			
			return;
		}
		
		// Same status mapping as for the flash-copy set above.
		if(objectName.equals("IBMTSSVC_FlashCopyStorageSynchronized") && attrName.equals("status")) {
			if ( attrValue.equals("idle_copied")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
			} else if ( attrValue.equals("preparing")) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
			} else if ( attrValue.equals("prepared")) {
				super.mapDeviceAttrToCim(objectName, attrName, "6", temp);
			} else if ( attrValue.equals("copying")) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
			} else if ( attrValue.equals("stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
			} else if ( attrValue.equals("suspended")) {
				super.mapDeviceAttrToCim(objectName, attrName, String.valueOf(Long.parseLong("8000", 16 )), temp);
			} else {
				super.mapDeviceAttrToCim(objectName, attrName, String.valueOf(Long.parseLong("FFFF", 16 )), temp);
			}
			return;
		}
		
		// A blank progress value is dropped; any other value passes through.
		if(objectName.equals("IBMTSSVC_FlashCopyStorageSynchronized") && attrName.equals("progress")) {
			if (attrValue.equals(" "))
				return;
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
			return;
		}
		
		// A blank progress value is dropped. A non-blank one matches none of the checks below and
		// reaches the generic mapping at the end.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("progress")) {
			if (attrValue.equals(" "))
				return;
		}
		
		// Copy status: online gives 0, primary_offline 1 and secondary_offline 2. Any other value
		// sets nothing.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("status")) {
			if (attrValue.equals("online"))
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			else if (attrValue.equals("primary_offline"))
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
			else if (attrValue.equals("secondary_offline"))
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
			return;
		}
		
		// Each known copy state sets three attributes: a device code from 0 to 7, a CIM state and
		// a boolean. An unknown state sets nothing.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("state")) {
			if (attrValue.equals("idling")) {
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "7", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "true", temp);
			}
			else if (attrValue.equals("idling_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "7", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "false", temp);
			}
			else if (attrValue.equals("consistent_synchronised")) {
				super.mapDeviceAttrToCim(objectName, attrName, "2", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "5", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "true", temp);
			}
			else if (attrValue.equals("consistent_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "3", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "5", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "false", temp);
			}
			else if (attrValue.equals("consistent_stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "4", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "0", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "true", temp);
			}
			else if (attrValue.equals("inconsistent_copying")) {
				super.mapDeviceAttrToCim(objectName, attrName, "5", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "1", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "true", temp);
			}
			else if (attrValue.equals("inconsistent_disconnected")) {
				super.mapDeviceAttrToCim(objectName, attrName, "6", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "4", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "false", temp);
			}
			else if (attrValue.equals("inconsistent_stopped")) {
				super.mapDeviceAttrToCim(objectName, attrName, "7", temp);
				super.mapDeviceAttrToCim(objectName, "state CIM", "4", temp);
				super.mapDeviceAttrToCim(objectName, "state boolean", "true", temp);
			}
			return;
		}
		
		// Only master and the spellings auxilary and aux are recognized here. Any other value sets
		// nothing.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("primary")) {
			if (attrValue.equals("master"))
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			else if (attrValue.equals("auxilary") || attrValue.equals("aux"))
				super.mapDeviceAttrToCim(objectName, attrName, "1", temp);
			return;
		}
		
		// sync becomes true only for in_sync.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("sync")) {
			if (attrValue.equals("in_sync"))
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
			else 
				super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			return;
		}
		
		// A value containing '/' is kept as is, and whensync becomes the value with its slashes
		// removed plus .000000+000, so YYYY/MM/DD/hh/mm/ss becomes YYYYMMDDhhmmss.000000+000.
		// Without a '/', only whensync is set, to a fixed datetime literal.
		if(objectName.equals("IBMTSSVC_SyncCopyStorageSynchronized") && attrName.equals("freeze_time")) {
			if(attrValue.indexOf("/")!=-1) {
					super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
					super.mapDeviceAttrToCim(objectName, "whensync", stringReplace(attrValue,"/","")+".000000+000", temp);
			} else {
					super.mapDeviceAttrToCim(objectName, "whensync", "20000101120000.000000+000", temp);
			}
			return;
		}
		
		// configured becomes true only for yes.
		if(objectName.equals("IBMTSSVC_CandidateCluster") && attrName.equals("configured")) {
			if (attrValue.equals("yes"))
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
			else 
				super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			return;
		}
		
		// statistics status becomes true only for on.
		if( objectName.equals("IBMTSSVC_Cluster") && (attrName.equals("statistics status")))
		{
			if( attrValue.equals("on") )
			{
				super.mapDeviceAttrToCim(objectName, attrName, "true", temp);
			}
			else
			{
				super.mapDeviceAttrToCim(objectName, attrName, "false", temp);
			}
			return;
		}
		
		// The number before Gb is truncated to a whole number, so 2Gb gives 2 and 4.25Gb gives 4.
		// Text without Gb gives 0.
		if ((objectName.equals("IBMTSSVC_Cluster") || objectName.equals("IBMTSSVC_SMCluster")) && attrName.equals("FC port speed")) {
			
			int marker = attrValue.indexOf("Gb");
			long value = 0;
			double temp1 = 0;
			if (marker!=-1) {
				temp1 = Double.parseDouble(attrValue.substring(0,marker));
				value = (long)temp1;
				super.mapDeviceAttrToCim(objectName, attrName, Long.toString(value), temp);
			} else {
				super.mapDeviceAttrToCim(objectName, attrName, "0", temp);
			}
			
			return;
		}
		
		// Generic pass-through for every pair not matched above; blank values are dropped.
		if(!attrValue.equals(" "))
		{
			super.mapDeviceAttrToCim(objectName, attrName, attrValue, temp);
		}
	}

	/**
	 * Returns true when keyValue names the class's server-id property, ignoring case.
	 */
	public boolean needModifyKey( String namespace, String className, String keyType, String keyValue )
	{
		
		String serverID = getDictionary().getPropertyForServerId( className );
		if ( serverID != null && serverID.equalsIgnoreCase( keyValue ) )
			return true;
		return false;
	}

	/**
	 * Returns singleKeyValue with the device address prefixed, as concatServerID builds it: 5
	 * becomes D:5, and an empty value becomes D.
	 */
	public String modifyKeyValue( String namespace, String className, HashMap propertyStack, String keyType, String keyValue, String singleKeyValue, DeviceConfiguration config ) 
	{
		String serverID = getDictionary().getPropertyForServerId( className );
		
		CIMProperty cp = new CIMProperty( serverID, new CIMValue( singleKeyValue, CIMDataType.getPredefinedType( CIMDataType.STRING ) ));
		if ( cp != null )
			concatServerID( cp, config );
		
		return (String)cp.getValue().getValue();
	}

	/**
	 * For the flash-copy association, every reference is a StorageVolume. For the sync-copy
	 * association, the reference is a StorageVolume when this device's cluster id equals the
	 * master cluster id (role SystemElement) or the aux cluster id (any other role), ignoring
	 * case, and a RemoteVolume otherwise. Every other class returns referencePropertyName
	 * unchanged.
	 */
	public String getRealRefClassName( CIMClass cimClass, String namespace, HashMap propertyStack, String referencePropertyName, String role, DeviceConfiguration config )
	{
		if ( cimClass.getName().equalsIgnoreCase("IBMTSSVC_FlashCopyStorageSynchronized") )
			return "IBMTSSVC_StorageVolume";
		if ( cimClass.getName().equalsIgnoreCase("IBMTSSVC_SyncCopyStorageSynchronized") ) {
			if ( getClusterId(config).equalsIgnoreCase(role.equalsIgnoreCase("SystemElement")?(String)propertyStack.get("master cluster id"):(String)propertyStack.get("aux cluster id")) )
				return "IBMTSSVC_StorageVolume";
			else
				return "IBMTSSVC_RemoteVolume";
		}
		return referencePropertyName;
	}

	
	/**
	 * Returns the address part of the first server-id key: the text before its first colon when
	 * that colon is past index 0, otherwise the whole value. Returns null when no key matches.
	 */
	public String getSecurityScope( CIMObjectPath cop )
	{
		String serverID = getDictionary().getPropertyForServerId( cop.getObjectName() );
		Vector keys = cop.getKeys();
		
		String securityScope = null;
		CIMProperty cp;
		for(int i=0; i < keys.size(); i++ ) {
			cp = (CIMProperty)keys.elementAt(i);
			if ( !cp.getName().equalsIgnoreCase( serverID ) )
				continue;
			
			securityScope = new String( (String)cp.getValue().getValue() );
			if ( securityScope.indexOf(":") > 0 )
			{
				securityScope = securityScope.substring( 0, securityScope.indexOf(":") );
			}
			return securityScope;
		}		
		return securityScope;
	}
	
	/**
	 * Always returns null.
	 */
	public CIMObjectPath getSecurityScopeCOP( String securityScope )
	{
		return null;
	}
	
	/**
	 * Removes data rows whose first column is exactly 4. i-- re-examines the row that slid into
	 * the freed slot, and row 0 is kept.
	 */
	private void removeRecoveryIOGroup(Vector res)
	{

		for(int i=1; i < res.size(); i++)
		{
			String tmp = (String)res.elementAt(i);
			tmp = tmp.substring(0, tmp.indexOf(getDictionary().getSeperator())); 
			if(tmp.equals("4")){
				res.remove(i);
				i--;	
			}
		}
	}
	
	/**
	 * Keeps only the data rows that contain cimhwid, together with the header row. i-- keeps the
	 * index on the row that slid into the freed slot.
	 */
	private void removeStorageHardwareID(Vector res) {
		getDictionary().getSeperator();
		
		for(int i=1; i< res.size(); i++) {
			String tmp = (String)res.elementAt(i);
			if (tmp.indexOf("cimhwid")==-1 ) {
				res.remove(i);
				i--;
			} 
		}
	}
	
	/**
	 * Returns true if none of the given attributes is a DetailView property
	 * of the class of the object path; false for a null or empty list.
	 * @param attributeNames
	 * @param cop
	 * @return
	 * @throws CIMException
	 */
	public boolean containedInList(String[] attributeNames, CIMObjectPath cop) throws CIMException
	{
		// The class is fetched before the empty check, so a getClass failure throws even for an
		// empty list.
		CIMClass cimcl = cimomHandle.getClass(cop,true);
		
		if( attributeNames == null || attributeNames.length == 0 )
		{
			return false;
		}
		
		for(int m=0; m<attributeNames.length; m++)
		{
			CIMProperty cp = cimcl.getProperty(attributeNames[m]);
			if ( cp != null && cp.getQualifier("DetailView") != null )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Replaces res with name-value lines that describe an unreachable cluster: an id of sixteen
	 * zeros, the device address as name and IP, location local, an opstatus code and status text
	 * chosen from status, and a cluster type value that differs for blade configurations. When
	 * space is false, the lines are reformatted at once; when it is true, executeCmd reformats
	 * them because the command contains -n.
	 */
	private void populateFakeCluster(Vector res, long status, DeviceConfiguration config, boolean space)
	{
		String seperator = getDictionary().getSeperator();
		
		String state = ""; 
		String description = "";
		// Any unlisted code gets state 7 and "CLI Error" followed by the code in hex, so 4660
		// gives CLI Error 1234.
		switch((int)status)
		{
		//Connection errors
		case -4: 
			state = "6";
			description = "Key Refused";
			break;
		case -3: 
			state = "6";
			description = "Invalid Fingerprint";
			break;
		case -2: 
			state = "13";
			description = "Lost Communication";
			break;
		case -1: 
			state = "12";
			description = "No Contact";
			break;
		//Cluster errors
		case 36897:
			state = "7";
			description = "Cluster Interface Not Available";
			break;
		default:
			state = "7";
			description = "CLI Error " + Long.toHexString(status);
		}
		res.clear();
		res.add(new String("id" + seperator + "0000000000000000"));
		res.add(new String("name" + seperator + config.ipAddress));
		res.add(new String("location" + seperator + "local"));
		res.add(new String("cluster IP address" + seperator + config.ipAddress));
		res.add(new String("opstatus" + seperator + state));
		res.add(new String("status" + seperator + description));
		
		// Blade configurations get one fixed type value and all others another. executeCmd appends
		// the first of these to real cluster rows.
		if ( config instanceof BladeConfiguration )
			res.addElement("virtual cluster type" + seperator+ "2062");
		else
			res.addElement("virtual cluster type" + seperator+ "2145");
		
		if(!space)
			reformat(res);
	}
	
	/**
	 * Returns the cached config.id for non-blade devices. Otherwise it lists the clusters and
	 * returns the first column of the first row containing separator+local+separator, caching it
	 * through setClusterId, which does nothing for blades, so blades are listed on every call.
	 * Returns null when the CLI call fails, and config.id when no local row exists.
	 */
	private String getClusterId(DeviceConfiguration config) {
		
		if ( config.id != null && !(config instanceof BladeConfiguration) )
			return config.id;
		
		Vector clusters = new Vector();
		String seperator = getDictionary().getSeperator();
		
		if (sendSSHCommand(config,"svinfo -x list -o cluster -l -t -b", clusters, true) != 0)
			return null;
		
		for(int i=1; i<clusters.size(); i++) {
			String temp = (String)clusters.elementAt(i);
			if(temp.indexOf(seperator+"local"+seperator) > 0) {
				setClusterId( config, temp );
				return temp.substring(0,temp.indexOf(seperator));
			}
		}
		return config.id;
	}
	
	/**
	 * Stores the first token of a cluster row as config.id. Blade configurations are never cached.
	 */
	private void setClusterId( DeviceConfiguration config, String line ) {
		
		if ( config instanceof BladeConfiguration )
			return;
		
		StringTokenizer st = new StringTokenizer(line, getDictionary().getSeperator());
		config.id = st.nextToken();
	}
	
	/**
	 * Builds a four-column table of the remote side of each remote-copy row. Each row is read into
	 * a map from column name to value; the aux side is added when its cluster id differs from the
	 * local one, and the master side likewise, so a row whose two sides are both remote adds two
	 * rows. Returns 0 with nothing added when the local cluster id is unknown. A failed or
	 * data-less listing returns its code, again without even the header.
	 */
	private int listRemoteVolumes( DeviceConfiguration config, String[] command, Vector result) {
		
		String seperator = getDictionary().getSeperator();
		String clusterId = getClusterId(config);
		
		Vector temp = new Vector();
		
		if ( clusterId == null )
			return 0;
		
		
		int rc = sendSSHCommand(config, command[0], temp, true);
		if ( rc != 0 || temp.size() < 2 )
			return rc;
		
		String line = (String)temp.elementAt(0);
		StringTokenizer st = new StringTokenizer(line, seperator);
		Vector colNames = new Vector();
		
		result.add("aux cluster id"+seperator+"aux cluster name"+seperator+"aux vdisk id"+seperator+"aux vdisk name");
		
		while( st.hasMoreTokens() )
			colNames.add( st.nextToken() );
		
		for( int j = 1; j < temp.size(); j++ ) {
			line = (String)temp.elementAt(j);
			// Fills empty fields first, so every token lines up with its header column name.
			line = stringReplace(line, seperator+seperator, seperator+" "+seperator);
			st = new StringTokenizer(line, seperator);
			
			
			// Each map is keyed by the header column names from row 0.
			HashMap values = new HashMap();
			
			int col = 0;
			while( st.hasMoreTokens() ) {
				line = st.nextToken();
				values.put( colNames.elementAt( col ), line );
				col++;
			}
			
			//add aux cluster
			if ( !((String)values.get("aux cluster id")).equalsIgnoreCase(clusterId) )
				result.add(values.get("aux cluster id")+seperator+values.get("aux cluster name")+seperator+values.get("aux vdisk id")+seperator+values.get("aux vdisk name"));
			
			//add master cluster
			if ( !((String)values.get("master cluster id")).equalsIgnoreCase(clusterId) )	
				result.add(values.get("master cluster id")+seperator+values.get("master cluster name")+seperator+values.get("master vdisk id")+seperator+values.get("master vdisk name"));
			
		}
		return 0;
	}
	
	/**
	 * Keeps only the first column (vdisk id) and third column (I/O group id) of a vdisk row.
	 * hashCode returns the vdisk id, which toHashMap uses as the map key.
	 */
	class HashVolume {
		int volID;
		int redGroup;
		
		/**
		 * Non-numeric tokens in the first or third column throw NumberFormatException.
		 */
		HashVolume(String line, String delimiter) {
			StringTokenizer st = new StringTokenizer(line, delimiter);
			volID = Integer.parseInt(st.nextToken());
			st.nextToken();
			// the third column holds the I/O group id
			redGroup = Integer.parseInt(st.nextToken());
		}
		
		public int hashCode() {
			return volID;
		}
	}
}
