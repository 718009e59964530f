/*
 * Runs service-mode operations on a cluster node for a CIM provider: entering and leaving service
 * mode, cleaning, dumping and reading the error log, and loading a software package. Every public
 * method resolves its target from the Name key of the passed object path and checks that the first
 * device configuration of that path's branch has the same cluster address. Every method except
 * enter also confirms that the IBMTSSVC_ServiceModeNode instance exists before sending any
 * command. enter works through a CLI connection and publishes a ServiceModeNode reference whose
 * Name encodes the node, and the other methods later parse that Name back. Results come back as
 * UINT32 CIMValues, with any extra data added to restArgs.out. decodeString, convertTime and
 * checkType turn a raw dump into readable lines, while quoteArgument and isSingleCliToken guard
 * arguments that are placed into remote command lines.
 */
package com.ibm.provider.svc.methods;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.ProviderContext;
import com.ibm.provider.common.TimeLimitExceededException;
import com.ibm.provider.svc.SVCProviderConstants;
import com.ibm.provider.svc.blade.BladeConfiguration;
import com.ibm.provider.svc.blade.BladeConnection;
import com.ibm.provider.svc.blade.BladePuttyConnection;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/** Service-Mode Subsystem */
public class ServiceModeService implements SVCProviderConstants {

    /** Puts a cluster node into service mode and places the object path of the
     * resulting IBMTSSVC_ServiceModeNode into the ProviderContext's output parameters */
    public CIMValue enter(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn) {
	// The same transaction ID is passed to every property and instance lookup in this call,
	// including the NodeVPD read below.
	long transactionID = restArgs.transactionID;

	// cli, response and clusterName are declared outside the try so that the later steps can share
	// them; cli is only obtained once EthernetIP has been read.
	BladePuttyConnection cli = null;
	Vector response = null;
	String clusterName = null;
	try {
	    // retrieve Node (Name)
	    // see if the ip is in the device config to ensure we have the right scope
	    
	    String Name = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_Node", "Name").getValue();
	    //here Name is a <cluster ip>:<node> pair
	    final StringTokenizer tokenizedNodeName = new StringTokenizer(Name, ":");
	    // The node Name holds the cluster address and the node, separated by a colon, so "C:N"
	    // gives clusterIPAddress C and nodeName N. If the Name has no colon, there is no second
	    // token and nextToken throws NoSuchElementException.
	    final String clusterIPAddress = tokenizedNodeName.nextToken();
	    final String nodeName = tokenizedNodeName.nextToken();
		
	    
	    // getBranch returns the device configurations for the branch that holds the path, and only
	    // the first entry is used. Its ipAddress must equal the cluster address taken from the
	    // Name, or 33024 is returned with a cluster scope error log. The null and length tests
	    // come first so that device_conf[0] is never read from an empty result.
	    DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
	    if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress) ) 
	    {
	    	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","enter ",
	    			new Integer(33024));
	    	TransactionThread.log.debugError("Cluster scope error for aNode -> Error Code = ",new Integer(33024));
	    	return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    }
		
	    // The first configuration must be a BladeConfiguration, because the CLI connection below
	    // is opened from it through a cast; any other kind returns 5.
	    if ( !(device_conf[0] instanceof BladeConfiguration) ) {
	    	TransactionThread.log.error("GPCVE2012E","ServiceModeService ","enter ",
	    			new Integer(5));
	    	TransactionThread.log.debugError("Wrong Parameter Set: In param. Node should be an IBMTS2145_Node  of a MDSSwitch",new
	    	Integer(5));
	    	return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    }
		
	    // Only IBMTSSVC_Node paths are accepted, compared without regard to case; any other class
	    // name returns 5, even though the property read above has already succeeded.
	    if(! theCimObjectPathIn.getObjectName().equalsIgnoreCase("IBMTSSVC_Node") ) {
	    	TransactionThread.log.error("GPCVE2012E","ServiceModeService ","enter ",
	    			new Integer(5));
	    	TransactionThread.log.debugError("Wrong Parameter Set: In param. Node should be an IBMTS2145_Node  -> Error Code = ",new
	    	Integer(5));
	    	return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    }
	    
	    // The vital product data instance is looked up through a path in the caller's namespace
	    // whose single InstanceID key repeats the Name value, for example C:N for cluster C and
	    // node N.
	    CIMObjectPath theCop = new CIMObjectPath("IBMTSSVC_NodeVPD", restArgs.cop.getNameSpace());
		//properties for key
		CIMProperty cop_prop = new CIMProperty("InstanceID", new CIMValue(clusterIPAddress+":"+nodeName, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		
		//now build key
		Vector keyProperties = new Vector();
		keyProperties.addElement(cop_prop);
		theCop.setKeys(keyProperties);
		//end building key

		//now get the instance
		long getInstanceTransactionID =  restArgs.transactionID;
		CIMInstance instance = null;
		
		// An exception from the lookup and a null result both map to return code 2, so the caller
		// cannot tell a missing NodeVPD instance from a failed lookup.
		try {
		    instance = restArgs.source.getInstance(getInstanceTransactionID,
			    theCop,
			    new CIMClass("IBMTSSVC_NodeVPD"),
			    false );
		} catch (Exception e) {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
					new Integer(2));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
		    	return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		//retrieved the instance
		if (instance == null)
		{
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
					new Integer(2));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
		    	return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
	
		//VPD of the node found
		//extract node and port from the front panel ID
		int node = -1;
		int port = -1;
		
		CIMProperty theCimProperty = instance.getProperty("FrontPanelID");
		if ( theCimProperty != null ) 
			{ 
			String frontPanelID = theCimProperty.getValue().toString();
			
			// FrontPanelID is split on dots: the first token is skipped, and the second and third
			// become node and port. So X.3.1 yields node 3 and port 1. If there are fewer than
			// three tokens, nextElement throws and the call reports 2.
			final StringTokenizer tokens = new StringTokenizer(frontPanelID,".");
			String panelNode;
			String panelPort;
			try {
				tokens.nextElement();
				panelNode = tokens.nextElement().toString();
				panelPort = tokens.nextElement().toString();
			}
			catch (Exception e) {
				TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
						new Integer(2));
				TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
			    	return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			node = Integer.parseInt(panelNode);
			port = Integer.parseInt(panelPort);
			} else {
				TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
						new Integer(2));
				TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
			    	return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		//end pick the front panel ID
		
		//pick the ethernetIP
		theCimProperty = instance.getProperty("EthernetIP");
		if ( theCimProperty != null ) 
			{ 
				// The EthernetIP value, held in clusterName, is the host the CLI connection is
				// opened for. It also becomes the part of the new ServiceModeNode Name that the
				// other methods later use as the node to reach.
				clusterName = theCimProperty.getValue().toString();
				if ( clusterName == null ) {
					TransactionThread.log.debugExit("Configuration mismatch -> check SwitchName and SwitchIP ",new Integer(32768));
					return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
				
				 // A null connection returns 32768 before any command is sent.
				 cli = BladePuttyConnection.getSwitchConnection(clusterName, (BladeConfiguration) device_conf[0], true);
				 
				if ( cli == null ) {
					TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
			    		return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			}
		else { //"EthernetIP"
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
					new Integer(2));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
		    	return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}

		// With node 3 and port 1, the command reads "node svc 3/1 servicemode".
		String command = "node svc " + node + "/" + port + " servicemode";
		String statusCommand = "show eol status";
		int errors;
		
		try {
			response = new Vector();
			// The output of the servicemode command goes into response, and its return value is
			// discarded.
			cli.sendCommand(command, response);
			
			// errors holds only the result of the status command. Any nonzero value, negative ones
			// included, becomes 2, so after this block errors is either 0 or 2.
			errors = cli.sendCommand(statusCommand, new Vector());
			if ( errors != 0 ) {
				errors = 2; 
			}
		}
		catch (TimeLimitExceededException tlee) {
			// A timeout or an I/O failure while talking to the CLI returns 32768, the same code as
			// a missing connection.
			TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
			return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			
		}
		catch (IOException e) {
			TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
			return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			
		}
		// A failed status command arrives here as 2 and is logged and returned unchanged.
		if ( errors > 0 ) {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
					new Integer(errors));
			TransactionThread.log.debugError("Error CLI Response ",new Integer(errors));
			return new CIMValue(new Integer(errors), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		if ( errors < 0 )  {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","enter ",
					new Integer(2));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		
		// The reference returned to the caller names an IBMTSSVC_ServiceModeNode in the caller's
		// namespace, with two keys: Name and CreationClassName.
		CIMObjectPath cop = new CIMObjectPath("IBMTSSVC_ServiceModeNode", restArgs.cop.getNameSpace());
		
		// Name has the form clusterIPAddress:EthernetIP-node/port, for example C:E-3/1, and every
		// other public method splits exactly this shape. For that parsing to recover it, the
		// EthernetIP value must contain no colon, dash or slash.
		CIMProperty keyProp = new CIMProperty("Name", new CIMValue(clusterIPAddress+":"+clusterName+"-"+node+"/"+port, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		
		Vector keyVector = new Vector();
		keyVector.addElement(keyProp);
		
		
		CIMProperty keyProp1 = new CIMProperty("CreationClassName", new CIMValue("IBMTSSVC_ServiceModeNode", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		keyVector.addElement(keyProp1);	
		
		cop.setKeys(keyVector);
	
		//return the ObjectPath of the ServiceModeNode
		
		CIMProperty theSMNode = new CIMProperty("SMNode", new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
		// The reference is added to restArgs.out as the SMNode output parameter only on the
		// success path, so every error return leaves the output untouched.
		restArgs.out.add(theSMNode);
		TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
		return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		
		catch (CIMException e) {
			// At this level only CIMException is caught, and it maps to 2; the narrower handlers
			// above cover the lookups and the CLI calls.
			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","enter ",
					new Integer(2));
			TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		
	}
	
    /** Takes a service mode node out of service mode */
    public CIMValue exit(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn) {
    	
	long transactionID =  restArgs.transactionID;
	
	try {
	    String Name = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
	    //here Name is a <cluster ip>:<node>-<node number>/<port number> value
	    final StringTokenizer tokenizedNodeName = new StringTokenizer(Name, ":");
	    final String clusterIPAddress = tokenizedNodeName.nextToken();
	    final String nodeName = tokenizedNodeName.nextToken();
	    
	    // For a Name of C:E-3/1, nodeName is E-3/1, so aNode is E, nodeNumber is 3 and portNumber
	    // is 1. If the dash or slash is missing, indexOf returns -1 and substring throws, which
	    // the general Exception handler at the end turns into 5.
	    String aNode = nodeName.substring(0,nodeName.indexOf('-'));
	    String nodeNumber = nodeName.substring(nodeName.indexOf('-')+1,nodeName.indexOf('/'));
	    String portNumber = nodeName.substring(nodeName.indexOf('/')+1);
	    
	    
	    DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
	    // The scope check works as in enter: the first branch configuration's ipAddress must equal
	    // C, or 33024 is returned. The cast to BladeConfiguration further down throws
	    // ClassCastException for other configuration types, and the final handler reports that as
	    // 5.
	    if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress) ) 
	    {
	    	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","exit ",
	    			new Integer(33024));
	    	TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",
	    			new Integer(33024));
	    	return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    }
		
		CIMInstance aSMNode = null;
		boolean SMNode_exists = true;
		
		// Existence is probed with getInstance on the given path. An exception and a null result
		// both clear SMNode_exists, and the call then returns 5 before any connection is made.
		try {
			aSMNode = restArgs.source.getInstance(
					transactionID,
					theCimObjectPathIn,
					new CIMClass("IBMTSSVC_ServiceModeNode"),
					false);
		} catch (Exception e) {
			SMNode_exists = false;
			}
		
		if ( aSMNode == null ) {
			SMNode_exists = false;
			}
		
		if ( SMNode_exists == false ) {
			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","exit ",
					new Integer(5));
			TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
					new Integer(5));
			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		
		//the exit status of the command is echoed back as the last response line
		String command = "svservicemode -x exit | echo $?";
		Vector response = new Vector();
		int errors;
		
		try {
			// sendNodeSSHCommand reaches aNode through the node number and port together with the
			// blade configuration. Non-numeric node or port text makes Integer.valueOf throw, and
			// the handler below turns that into 32768.
			errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], command, response, false);
			if ( errors == 0 ) {
				// When the transport result is 0, a one-line response is taken as the echoed exit
				// status and a two-line response uses its second line. Any other line count leaves
				// errors at 0, and a non-numeric status line throws and returns 32768.
				if ( response.size() == 1 ) {
					errors = Integer.parseInt((String) response.elementAt(0));
				}
				if ( response.size() == 2 ) {
					errors = Integer.parseInt((String) response.elementAt(1));
				}
			}
		}
		catch (Exception e) {
			TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
	    		return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}

		// A positive transport result or echoed exit status is logged with its own value, but the
		// caller always receives 2; a negative one returns 32768.
		if ( errors > 0 ) {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","exit ",
					new Integer(errors));
			TransactionThread.log.debugError("Error CLI Response ",new Integer(errors));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
		if ( errors < 0 ) {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","exit ",
					new Integer(32768));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(32768));
			return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		
		TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
		return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	} 
	catch (CIMException e) {
		TransactionThread.log.error("GPCVE2004E","ServiceModeService ","exit ",new Integer(2));
		TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}
	catch (Exception ex) {
		// Any other exception, such as one from a malformed Name, returns 5.
		TransactionThread.log.error("GPCVE2004E","ServiceModeService ","exit ",
				new Integer(5));
		TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
		return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}

	}
	
    /** Runs the service mode clean command on the node with the given option */
    public CIMValue clean(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn, String Option) {
    	long transactionID =  restArgs.transactionID;
    	Vector response = new Vector();
    	int errors = 0;
    	
    	try{
        String Name = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
        //here Name is a <cluster ip>:<node>-<node number>/<port number> value
        final StringTokenizer tokenizedNodeName = new StringTokenizer(Name, ":");
        final String clusterIPAddress = tokenizedNodeName.nextToken();
        final String nodeName = tokenizedNodeName.nextToken();
        
        // The split is the same as in exit: C:E-3/1 gives aNode E, nodeNumber 3 and portNumber 1.
        String aNode = nodeName.substring(0,nodeName.indexOf('-'));
        String nodeNumber = nodeName.substring(nodeName.indexOf('-')+1,nodeName.indexOf('/'));
        String portNumber = nodeName.substring(nodeName.indexOf('/')+1);
        
        
        DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
        if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress) ) 
        {
        TransactionThread.log.error("GPCVE2004E","ServiceModeService ","clean ",
        		new Integer(33024));
        TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",
        		new Integer(33024));
        return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

    	CIMInstance aSMNode = null;
    	boolean SMNode_exists = true;
    		
    	try {
    		aSMNode = restArgs.source.getInstance(
    				transactionID,
    				theCimObjectPathIn,
    				new CIMClass("IBMTSSVC_ServiceModeNode"),
    				false);
    		} catch (Exception e) {
    			SMNode_exists = false;
    			}
    			
    	if ( aSMNode == null ) {
    			SMNode_exists = false;
    			}
    			
    	if ( SMNode_exists == false ) {
    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","clean ",
    			new Integer(5));
    			TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
    			new Integer(5));
    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    			}
    	
    	// quoteArgument single-quotes Option so the remote shell passes it after -f as one literal
    	// word; an Option of a'b makes the command end in -f 'a'\''b'.
    	String command = "svservicemode -x clean -f " + quoteArgument(Option);
    	
    	//catch RC for clean in the SVC node
    	errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], command, response, false);
    	
    	// The result of sendNodeSSHCommand decides the outcome. A positive value is returned
    	// unchanged, -1 maps to 32768 and -2 maps to 2, matching what the log texts name them.
    	if ( errors > 0 ) {
    		TransactionThread.log.error("GPCVE2003E","ServiceModeService ","clean ",
    				new Integer(errors));
    		TransactionThread.log.debugError("Error: CLI-Command RC= ",new Integer(errors));
    		return new CIMValue(new Integer(errors), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	}
    	if ( errors == -1 ) {
    		TransactionThread.log.error("GPCVE2003E","ServiceModeService ","clean ",
    				new Integer(32768));
    		TransactionThread.log.debugError("Error: Connection refused in sendSSHCommand ",new Integer(32768));
    		return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	}
    	if ( errors == -2 ) { 
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","clean ",
					new Integer(2));
			TransactionThread.log.debugError("Error: IO exception or TimeExceededException in sendSSHCommand ",
					new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}

    	
    	}
    	
    	catch (CIMException e) {
        	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","clean ",new Integer(2));
    		TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
    		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		}
    		catch (Exception ex) {
    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","clean ",
    					new Integer(5));
    			TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    			}
    			
    	// clean adds nothing to restArgs.out, so the caller receives only the return code.
    	TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
    	return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	}
    
    
    /** Dumps the error log of the node and returns the name of the generated file */
    public CIMValue dump(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn, String fileName) {
    	// finalDumpVector and listOfDumps collect the output of the two remote commands, in that
    	// order, and returnAll is false for both.
    	String command = null; //command to be send to CLI
    	CIMProperty tempResult = null;
    	final Vector finalDumpVector = new Vector();
    	final Vector listOfDumps = new Vector();
    	int errors = 0;
    	
    	long transactionID = restArgs.transactionID;
    	boolean returnAll = false;
    	

    	try {	
    	     String Name1 = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
    	     //here Name1 is a <cluster ip>:<node>-<node number>/<port number> value
    	     final StringTokenizer tokenizedNodeName1 = new StringTokenizer(Name1, ":");
    	     final String clusterIPAddress1 = tokenizedNodeName1.nextToken();
    	     final String nodeName1 = tokenizedNodeName1.nextToken();
    	     
    	     String aNode = nodeName1.substring(0,nodeName1.indexOf('-'));
    	     String nodeNumber = nodeName1.substring(nodeName1.indexOf('-')+1,nodeName1.indexOf('/'));
    	     String portNumber = nodeName1.substring(nodeName1.indexOf('/')+1);
    	     
    	     
    	     DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
    	     if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress1) ) 
    	     {
    	     	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","dump ",
    	     			new Integer(33024));
    	     	TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",new Integer(33024));
    	     	return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	     }
 		
    		CIMInstance aSMNode = null;
    		boolean SMNode_exists = true;
    			
    		try {
    			aSMNode = restArgs.source.getInstance(
    					transactionID,
    					theCimObjectPathIn,
    					new CIMClass("IBMTSSVC_ServiceModeNode"),
    					false);
    			} catch (Exception e) {
    				SMNode_exists = false;
    				}
    				
    		if ( aSMNode == null ) {
    				SMNode_exists = false;
    				}
    				
    		if ( SMNode_exists == false ) {
    				TransactionThread.log.error("GPCVE2004E","ServiceModeService ","dump ",
    				new Integer(5));
    				TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
    				new Integer(5));
    				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    				}
    		
    		command = "svservicemode -x dumpelog";

    		// The -f option is added only for a non-null, non-empty fileName, quoted as one
    		// literal word; otherwise the command is sent without -f.
    		if (fileName != null && fileName.length() != 0 ) {
    			command += " " + "-f" + " " + quoteArgument(fileName);
    			}
    		
    		errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], command, finalDumpVector, returnAll);
    		// Return codes map as in clean: a positive value is returned as is, -1 becomes 32768
    		// and -2 becomes 2. The listing is requested only after the dump command has passed
    		// these checks.
    		if ( errors > 0 ) {
    			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    					new Integer(errors));
    			TransactionThread.log.debugError("Error: CLI-Command RC= ",new Integer(errors));
    			return new CIMValue(new Integer(errors), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    			}
    		if ( errors == -1 ) {
    			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    					new Integer(32768));
    			TransactionThread.log.debugError("Error: Connection refused in sendSSHCommand ",new Integer(32768));
    			return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    			}
    		if ( errors == -2 ) { 
    		TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    				new Integer(2));
    		TransactionThread.log.debugError("Error: IO exception or TimeExceededException in sendSSHCommand ",
    				new Integer(2));
    		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		}
    		
    				//list the elog dumps to find the generated file
    				String listDumps = "svservicemodeinfo -x listdumps -o elog";
    				// Because the listing runs after the dump command, its last line can be read
    				// below as the generated file. Its result is checked with the same mapping.
    				errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], listDumps, listOfDumps, returnAll);
    				String generatedFile;
    				if ( errors > 0 ) {
    					TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    							new Integer(errors));
    					TransactionThread.log.debugError("Error: CLI-Command RC= ",new Integer(errors));
    					return new CIMValue(new Integer(errors), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    					}
    				if ( errors == -1 ) {
    					TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    							new Integer(32768));
    					TransactionThread.log.debugError("Error: Connection refused in sendSSHCommand ",
    							new Integer(32768));
    					return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    					}
    				if ( errors == -2 ) { 
    				TransactionThread.log.error("GPCVE2003E","ServiceModeService ","dump ",
    						new Integer(2));
    				TransactionThread.log.debugError("Error: IO exception or TimeExceededException in sendSSHCommand ",
    						new Integer(2));
    				return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    				}

    				//now... get the last dump file generated
    				if (listOfDumps.isEmpty()) {
    					// An empty listing still succeeds, with GeneratedFile set to an empty
    					// string.
    					generatedFile = new String("");
    				}
    				else {
    					// The text after the first space of the last line is kept, so a line "5
    					// elog_x" gives elog_x. A line with no space keeps the whole line trimmed,
    					// because indexOf returns -1 and the substring starts at 0.
    					String lastLine = (String) listOfDumps.lastElement();
    					generatedFile = lastLine.substring(lastLine.indexOf(" ")+1).trim();
    				}
    			
				tempResult =
				new CIMProperty("GeneratedFile", 
						new CIMValue(generatedFile, CIMDataType.getPredefinedType(CIMDataType.STRING)));
				// GeneratedFile is the only output parameter, and it is added just before the
				// success return.
				restArgs.out.add(tempResult);
		
				
				TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
				return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	}
	catch (CIMException e) {
    	// As in the other node methods, CIMException maps to 2, and every other exception,
    	// including a malformed Name or a non-numeric node or port number, maps to 5.
    	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","dump ",new Integer(2));
		TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		catch (Exception ex) {
			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","dump ",
					new Integer(5));
			TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
	}

    /**
     * Reads a file from the service-mode node with cat and returns its lines in the File output
     * parameter, locating the node from the ServiceModeNode Name as dump does.
     */
    public CIMValue getDump(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn, String fileName) 
    {
    	long transactionID = restArgs.transactionID;

		CIMProperty tempResult = null;
		// The command is built before the try, with fileName single-quoted; a null fileName
		// becomes the quoted word null through quoteArgument.
		String command = "cat " + quoteArgument(fileName); //command to be send to SVC CLI
		final Vector dumpList = new Vector();
		int errors = 0;
    	try{	
		     String Name1 = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
		     //here Name1 is a <cluster ip>:<node>-<node number>/<port number> value
		     final StringTokenizer tokenizedNodeName1 = new StringTokenizer(Name1, ":");
		     final String clusterIPAddress1 = tokenizedNodeName1.nextToken();
		     final String nodeName1 = tokenizedNodeName1.nextToken();
		     
		     String aNode = nodeName1.substring(0,nodeName1.indexOf('-'));
		     String nodeNumber = nodeName1.substring(nodeName1.indexOf('-')+1,nodeName1.indexOf('/'));
		     String portNumber = nodeName1.substring(nodeName1.indexOf('/')+1);
		     
		     
		     DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
		     if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress1) ) 
		     {
		     	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDump ",
		     			new Integer(33024));
		     	TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",
		     			new Integer(33024));
		     	return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		     }
	 		
		    	CIMInstance aSMNode = null;
		    	boolean SMNode_exists = true;
		    		
		    	try {
		    		aSMNode = restArgs.source.getInstance(
		    				transactionID,
		    				theCimObjectPathIn,
		    				new CIMClass("IBMTSSVC_ServiceModeNode"),
		    				false);
		    		} catch (Exception e) {
		    			SMNode_exists = false;
		    			}
		    			
		    	if ( aSMNode == null ) {
		    			SMNode_exists = false;
		    			}
		    			
		    	if ( SMNode_exists == false ) {
		    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDump ",
		    			new Integer(5));
		    			TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
		    			new Integer(5));
		    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		    			}
		    	
			errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], command, dumpList, false);
			// Only the -1 and -2 transport results are mapped here. For a positive result, the
			// outcome is judged from the captured lines instead.
			if ( errors == -1 ) {
				TransactionThread.log.error("GPCVE2003E","ServiceModeService ","getDump ",
						new Integer(32768));
				TransactionThread.log.debugError("Error: Connection refused in sendSSHCommand ",new Integer(32768));
				return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
			if ( errors == -2 ) { 
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","getDump ",
					new Integer(2));
			TransactionThread.log.debugError("Error: IO exception or TimeExceededException in sendSSHCommand ",
					new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}

			if ( dumpList.isEmpty() ) {
			//empty file: return an empty array
			final String[] tempDumpArray = new String[0];
			tempResult =
				new CIMProperty("File", 
						new CIMValue(tempDumpArray, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
			restArgs.out.add(tempResult);
			TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			
			else {
				// Only the first line is checked for the shell's "No such file" text. When it
				// appears, the call returns 32769 and no File parameter is added.
				if (((String)dumpList.elementAt(0)).indexOf("No such file") != -1) {
					TransactionThread.log.error("GPCVE2003E","MessageLog ","getDump ",new Integer(32769));
					TransactionThread.log.debugError("Error: File not found ",new Integer(32769));
					return new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
		
				// Otherwise the whole captured Vector becomes the STRING_ARRAY value, with the
				// lines in the order they were received.
				tempResult =
				new CIMProperty("File", 
						new CIMValue(dumpList, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
				restArgs.out.add(tempResult);
			}
    	}
		catch (CIMException e) {
	    	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDump ",new Integer(2));
			TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			catch (Exception ex) {
				TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDump ",
						new Integer(5));
				TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        	}
		// Only the non-empty branch reaches this return; the empty-file branch returns on its own.
		TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
		return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
    
    /**
     * Reads a file from the node as getDump does, but passes the lines through decodeString, so
     * File holds the header lines followed by one readable line for each nonzero dump entry.
     */
    public CIMValue getDumpDecoded(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn, String filename) 
    {
    	long transactionID = restArgs.transactionID;
    	String command = "cat " + quoteArgument(filename);
    	CIMProperty tempResult = null;
    	int errors = 0;
    	final Vector dumpList = new Vector();
    	
    	try{
	    	String Name1 = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
	    	//here Name1 is a <cluster ip>:<node>-<node number>/<port number> value
	    	final StringTokenizer tokenizedNodeName1 = new StringTokenizer(Name1, ":");
	    	final String clusterIPAddress1 = tokenizedNodeName1.nextToken();
	    	final String nodeName1 = tokenizedNodeName1.nextToken();
	    	 
	    	String aNode = nodeName1.substring(0,nodeName1.indexOf('-'));
	    	String nodeNumber = nodeName1.substring(nodeName1.indexOf('-')+1,nodeName1.indexOf('/'));
	    	String portNumber = nodeName1.substring(nodeName1.indexOf('/')+1);
	    	 
	    	 
	    	DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
	    	if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress1) ) 
	    	{
		 		TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDumpDecoded ",
		 					new Integer(33024));
		 		TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",
		 					new Integer(33024));
		 		return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    	}
	
	    	CIMInstance aSMNode = null;
	    	boolean SMNode_exists = true;
	    		
	    	try {
	    		aSMNode = restArgs.source.getInstance(
	    				transactionID,
	    				theCimObjectPathIn,
	    				new CIMClass("IBMTSSVC_ServiceModeNode"),
	    				false);
	    		} catch (Exception e) {
	    			SMNode_exists = false;
	    			}
	    			
	    	if ( aSMNode == null ) {
	    			SMNode_exists = false;
	    			}
	    			
	    	if ( SMNode_exists == false ) {
	    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDumpDecoded ",
	    			new Integer(5));
	    			TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
	    			new Integer(5));
	    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	    			}
	     
	     errors = BladeConnection.sendNodeSSHCommand(aNode, Integer.valueOf(nodeNumber), Integer.valueOf(portNumber), (BladeConfiguration)device_conf[0], command, dumpList, false);
	     // Transport failures, an empty file and the "No such file" text are handled exactly as in
	     // getDump.
	     if ( errors == -1 ) {
	    	 TransactionThread.log.error("GPCVE2003E","ServiceModeService ","getDumpDecoded ",
	    			 new Integer(32768));
	    	 TransactionThread.log.debugError("Error: Connection refused in sendSSHCommand ",new Integer(32768));
	    	 return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
	     }
	     if ( errors == -2 ) { 
		 	TransactionThread.log.error("GPCVE2003E","ServiceModeService ","getDumpDecoded ",
		 			new Integer(2));
			TransactionThread.log.debugError("Error: IO exception or TimeExceededException in sendSSHCommand ",
		 			new Integer(2));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		 }
		
	 		
			if ( dumpList.isEmpty() ) {
			//empty file: return an empty array
			final String[] tempDumpArray = new String[0];
			tempResult =
				new CIMProperty("File", 
						new CIMValue(tempDumpArray, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
			restArgs.out.add(tempResult);
			TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
			return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			
			else {
				if (((String)dumpList.elementAt(0)).indexOf("No such file") != -1) {
					TransactionThread.log.error("GPCVE2003E","MessageLog ","getDumpDecoded ",new Integer(32769));
					TransactionThread.log.debugError("Error: File not found ",new Integer(32769));
					return new CIMValue(new Integer(32769), CIMDataType.getPredefinedType(CIMDataType.UINT32));
				}
		
				// decodeString parses fields with parseInt and walks tokens with nextElement. A
				// malformed entry line therefore throws, and the Exception handler below returns 5
				// without adding any File parameter.
				final Vector decodedDumpVector = decodeString(restArgs, dumpList);
				
				tempResult =
				new CIMProperty("File", 
						new CIMValue(decodedDumpVector, CIMDataType.getPredefinedType(CIMDataType.STRING_ARRAY)));
				restArgs.out.add(tempResult);
	     }
    	
    	}
    	catch(CIMException ex) {
    		TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDumpDecoded ",new Integer(2));
    		TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
    		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		}
    		catch (Exception exc) {
    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","getDumpDecoded ",
    					new Integer(5));
    			TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        		}
    	
	     	 TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
	     	 return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    }
	    
	    /**
	     * Turns raw dump lines into display lines: header lines are copied unchanged, then each
	     * entry line becomes a "time -> message" text. dumpList is only read here, never modified.
	     */
	    private Vector decodeString (final ProviderContext context, final Vector dumpList) {
	    	
	    	final Vector returnVector = new Vector();
	    	String currentLine = null;
	    	StringTokenizer tokenizer = null;
	    	boolean stopBeginning = false;
	    	int loopIndex = 0;
	    	int index = 0;
	    	long timeStamp = 0;
	    	String stringType = null;
	    	int data0 = 0;
	    	int data1 = 0;
	    	int data2 = 0;
	    	String fixedTimeStamp = null;
	    	String tempReturnValue = null;
	    	
	    	//copy the header lines unchanged
	    	while ( stopBeginning == false ) {
	    		// The leading run of lines that start with // or time is copied, and loopIndex
	    		// marks the first line that does not. The while body runs only once, because both
	    		// ways out of the for loop set stopBeginning.
	    		for( index = 0; index < dumpList.size(); index++) {
			    	currentLine = dumpList.elementAt(index).toString();
					if ( currentLine.startsWith("//") || currentLine.startsWith("time")) {					
						returnVector.addElement(currentLine);
					}
					else {
						stopBeginning = true;
						loopIndex = index;
						break;
					}
				}
	    		if ( stopBeginning == false ) {
	    			//only header lines, nothing left to decode
	    			stopBeginning = true;
	    			loopIndex = dumpList.size();
	    		}
			}
	    	
	    	//the last two lines are not decoded
	    	for ( index = loopIndex; index < dumpList.size()-2; index++) {
    			currentLine = dumpList.elementAt(index).toString();
    			
    			tokenizer = new StringTokenizer(currentLine, " ");
    			
    			// A nonzero entry line needs eight space-separated fields: a hex time, a hex type,
    			// one skipped field, three hex data values and two more skipped fields. A first
    			// field of 3B9ACA00 gives 1000000000 seconds, and a zero first field skips the
    			// line without adding any output.
    			timeStamp = Integer.parseInt( ((String)tokenizer.nextElement()),16);
    			
    			//a zero time stamp marks an empty entry
    			if ( timeStamp != 0) {
	    			stringType = tokenizer.nextElement().toString();
	    			tokenizer.nextElement().toString();
	    			// The data fields are read as hex, so 64, C8 and 96 become 100, 200 and 150.
	    			// Values above 7FFFFFFF do not fit parseInt and throw.
	    			data0 = Integer.parseInt(tokenizer.nextElement().toString(),16);
	    			data1 = Integer.parseInt(tokenizer.nextElement().toString(),16);
	    			data2 = Integer.parseInt(tokenizer.nextElement().toString(),16);
	    			tokenizer.nextElement().toString();
	    			tokenizer.nextElement().toString();
	    			
	    			
	    			// The seconds are multiplied by 1000 to give the milliseconds that convertTime
	    			// expects, so 1000000000 becomes 1000000000000.
	    			fixedTimeStamp = convertTime(timeStamp * 1000L);
	    			//convert string type into readable history string value
	    			tempReturnValue = checkType(Integer.parseInt(stringType, 16), data0, data1, data2);
	    			
	    			// The type is also parsed as hex, so A selects case 10. With type 5 and the
	    			// data above, the line is the formatted time, then " -> ", then the limit
	    			// message naming 100, 200 and 150 GB.
	    			returnVector.addElement(new String (fixedTimeStamp + " -> " + tempReturnValue));
	    			 
    			}
    			
    		}
	    	
	    	return returnVector;
	    }
	    
	    /**
	     * Formats a millisecond instant with the pattern dd-MM-yyyy H:m:s in the default time
	     * zone. Hour, minute and second are not padded, so 9 hours, 5 minutes and 7 seconds print
	     * as 9:5:7.
	     */
	    private String convertTime(final long time) {
		String returnValue = null;
		final Calendar calendar = Calendar.getInstance();
	
		final java.text.DateFormat defaultLocale = DateFormat.getDateInstance();
		
		// java.sql.Date extends java.util.Date and carries the same milliseconds, so
		// SimpleDateFormat also prints its time of day.
		final Date timeValue = new java.sql.Date(time);
	
		// Format used to display the date
		returnValue = new SimpleDateFormat("dd-MM-yyyy H:m:s").format(timeValue);
	
		return returnValue;
    }
	 
	 
	 /**
	  * Maps a decoded entry type to its message text. data0 to data2 are filled in only for types
	  * 5, 8 and 9, and type 9 uses only data0 and data1. Any type outside 0 to 11 yields null.
	  */
	 private String checkType(final int type, final int data0, final int data1, final int data2) {
		//maps a dump entry type to a readable message
		String returnValue = null;

		switch ( type ) {
		 	case 0:
		 		returnValue = "Invalid Entry";
		 		break;
		 	case 1:
		 		returnValue = "FlashCopy has been enabled";
		 		break;
		 	case 2:
		 		returnValue = "FlashCopy has been disabled";
				break;
		 	case 3:
		 		returnValue = "RemoteCopy has been enabled";
		 		break;
		 	case 4:
		 		returnValue = "RemoteCopy has been disabled";
		 		break;
		 	case 5:
		 		returnValue = "The Virtualization limit has been modified. Previous value = " + data0 + " GB, new value = " + data1 + " GB, " + "utilization = " + data2 + " GB.";
		 		break;
		 	case 6:
		 		returnValue = "Warning: FlashCopy disabled but FlashCopy mappings are active";
		 		break;
		 	case 7:
		 		returnValue = "Warning: RemoteCopy disabled but RemoteCopy relationships are active";
		 		break;
		 	case 8:
		 		returnValue= "Warning: Licensed virtualized capacity reduced below currently utilized amount." +
				"previously licensed value = " + data0 + " GB, new" +
		 		"licensed value = " + data1 + " GB, utilization = " + data2 + " GB.";
		 		break;
		 	case 9:
		     	returnValue= "Warning: Virtualized storage capacity exceeds the amount that you are licensed to use." +
		 		"licensed amount = " + data0 + " GB, utilization = " + data1 + " GB.";
		 		break;
		 	case 10:
		 		returnValue = "Warning: FlashCopy mapping created but the FlashCopy not licensed";
		 		break;
		 	case 11:
		 		returnValue= "Warning: RemoteCopy relationship created but RemoteCopy not licensed.";
		 		break;
		 	default:
		 		break;
		}

		return returnValue;
	}
	 
	 /** Wraps a value in single quotes so the remote shell takes it as one literal argument */
	 private String quoteArgument(final String value) {
		// Each single quote inside the value becomes a closing quote, an escaped quote and a
		// reopening quote, so it's becomes 'it'\''s' and the shell joins the pieces back into the
		// original text. A null value is quoted as the word null.
		final String text = String.valueOf(value);
		return "'" + text.replace("'", "'\\''") + "'";
	 }
	 
	 /** Tells whether a value stays a single argument on the switch command line */
	 private boolean isSingleCliToken(final String value) {
		// A null value counts as one token; MessageFormat in upgrade then renders it as the text
		// null.
		if (value == null) {
			return true;
		}
		// Any whitespace or control character fails the check, so f.pkg passes while "f pkg", or
		// text with a newline, does not. An empty string passes because the loop never runs.
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	 }
	    
    
    /** Upgrade ServiceModeNode:
     * causes the connected node to load and activate a new software package */
    public CIMValue upgrade(ProviderContext restArgs, CIMObjectPath theCimObjectPathIn, String aFile) {
    	long transactionID =  restArgs.transactionID;
    	BladePuttyConnection cli = null;
    	int errors = 0;
    	
    	try{
        String Name = (String) restArgs.source.getFastProperty(transactionID, theCimObjectPathIn, "IBMTSSVC_ServiceModeNode", "Name").getValue();
        //here Name is a <cluster ip>:<node>-<node number>/<port number> value
        final StringTokenizer tokenizedNodeName = new StringTokenizer(Name, ":");
        final String clusterIPAddress = tokenizedNodeName.nextToken();
        final String nodeName = tokenizedNodeName.nextToken();
        
        // The Name is split as in exit: C:E-3/1 gives aNode E, nodeNumber 3 and portNumber 1.
        String aNode = nodeName.substring(0,nodeName.indexOf('-'));
        String nodeNumber = nodeName.substring(nodeName.indexOf('-')+1,nodeName.indexOf('/'));
        String portNumber = nodeName.substring(nodeName.indexOf('/')+1);
        
        
        DeviceConfiguration[] device_conf = restArgs.source.getBranch(theCimObjectPathIn); 
        if (device_conf == null || device_conf.length==0 || ! device_conf[0].ipAddress.equals(clusterIPAddress) ) 
        {
        TransactionThread.log.error("GPCVE2004E","ServiceModeService ","upgrade  ",
        		new Integer(33024));
        TransactionThread.log.debugError("Cluster scope error for aSMNode -> Error Code = ",
        		new Integer(33024));
        return new CIMValue(new Integer(33024), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }

        
    		CIMInstance aSMNode = null;
    		boolean SMNode_exists = true;
    			
    		try {
    			aSMNode = restArgs.source.getInstance(
    					transactionID,
    					theCimObjectPathIn,
    					new CIMClass("IBMTSSVC_ServiceModeNode"),
    					false);
    			} catch (Exception e) {
    				SMNode_exists = false;
    				}
    				
    		if ( aSMNode == null ) {
    				SMNode_exists = false;
    				}
    				
    		if ( SMNode_exists == false ) {
    				TransactionThread.log.error("GPCVE2004E","ServiceModeService ","upgrade ",
    				new Integer(5));
    				TransactionThread.log.debugError("SMNode doesn't exist -> Error Code = ",
    				new Integer(5));
    				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    				}
    		
    		// aFile goes into the CLI command without quoting, so it must first be a single CLI
    		// token. A value with spaces or control characters returns 5 before any connection is
    		// opened.
    		if ( !isSingleCliToken(aFile) ) {
    				TransactionThread.log.error("GPCVE2012E","ServiceModeService ","upgrade ",
    				new Integer(5));
    				TransactionThread.log.debugError("Wrong Parameter Set: In param. File -> Error Code = ",
    				new Integer(5));
    				return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    				}
    		
    		// The connection is opened for aNode, the EthernetIP part of the Name, which is the
    		// same host enter connected to.
    		cli = BladePuttyConnection.getSwitchConnection(aNode, (BladeConfiguration)device_conf[0], true);
    		
        if (cli == null) {
        	TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
        	return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        	}
        
        try {
        String command0 = "node svc {0}/{1} upgrade svc-system {2}";
    	    final MessageFormat MF = new MessageFormat(command0);
    	    // MessageFormat fills {0}, {1} and {2} with the string forms of its arguments, so node
    	    // 3, port 1 and file f.pkg give "node svc 3/1 upgrade svc-system f.pkg".
    	    final String command = MF.format( new Object[] {nodeNumber, portNumber, aFile} ); 

    	    Vector response = new Vector();
    	    
			errors = cli.sendCommand(command, response);
			
			String statusCommand = "show eol status";
			Vector dummyResponse = new Vector();
			// The status command is sent only after the upgrade command returns 0. Afterwards, any
			// nonzero result from either command becomes 2.
			if ( errors == 0 ) {
				errors = cli.sendCommand(statusCommand, dummyResponse);
			}
    	    
			if ( errors != 0 ) {
				errors = 2; 
			}
			
			// If the text "invalid parameter" appears anywhere in the upgrade command's output and
			// a command has failed, the call returns 5 as a wrong parameter; on success that text
			// is ignored.
			if (response.toString().indexOf("invalid parameter") != -1 && errors != 0) {
	            TransactionThread.log.error("GPCVE2003E","ClusteringService","upgrade",new Integer(5));
	            return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
			}
			else {
				TransactionThread.log.debugMessage("CLI-Response=", new Integer(errors));
			}
			
        }
        catch (Exception e) {
        	// Any exception from formatting or sending, including an IOException from sendCommand,
        	// returns 32768.
        	TransactionThread.log.debugExit("Output Parameter ",new Integer(32768));
	    	return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
        }
		// At this point errors is 0 or 2, and a failure is logged and returned as 2.
		if ( errors > 0 ) {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","upgrade ",
					new Integer(errors));
			TransactionThread.log.debugError("Error CLI Response ",new Integer(errors));
			return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		if ( errors < 0 )  {
			TransactionThread.log.error("GPCVE2003E","ServiceModeService ","upgrade ",
					new Integer(32768));
			TransactionThread.log.debugError("Unexpected CLI Error ",new Integer(32768));
			return new CIMValue(new Integer(32768), CIMDataType.getPredefinedType(CIMDataType.UINT32));
		}
		TransactionThread.log.debugExit("Output Parameter ",new Integer(0));
        return new CIMValue(new Integer(0), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    	}
    	catch (CIMException e) {
        	TransactionThread.log.error("GPCVE2004E","ServiceModeService ","upgrade ",new Integer(2));
    		TransactionThread.log.debugError("CIMException occurred -> Error Code = ",new Integer(2));
    		return new CIMValue(new Integer(2), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    		}
    		catch (Exception ex) {
    			TransactionThread.log.error("GPCVE2004E","ServiceModeService ","upgrade ",
    					new Integer(5));
    			TransactionThread.log.debugError("Exception occurred -> Error Code = ",new Integer(5));
    			return new CIMValue(new Integer(5), CIMDataType.getPredefinedType(CIMDataType.UINT32));
    			}
        
    	}
}
