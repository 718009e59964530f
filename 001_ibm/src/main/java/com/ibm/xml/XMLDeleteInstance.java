/*
 * Deletes one instance. On the server side, execute checks that the request parameter is named
 * InstanceName, ignoring case, completes the request path from the child instance-name element and
 * deletes it through the handle. On the client side, deleteInstance sends the path's keys under
 * the InstanceName parameter.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLDeleteInstance extends XMLClass {
    static int allowedElements[] = {
	XMLNode.XML_ELEMENT_IPARAMVALUE,
    };
    static String commandName = "DeleteInstance"; /* Method name */
    static String attrType = "CDATA";
    static String XMLP_INSTANCENAME = "InstanceName";
    static Vector allowedAttrs;
    
    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath path,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
	XMLNode x;
	String value = n.getAttribute(paramName);
	// Any other parameter name is rejected with CIM_ERR_INVALID_PARAMETER, and the message carries
	// the name that was received.
	if (!value.equalsIgnoreCase(XMLP_INSTANCENAME))
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				   "Parameter name was "+value);
	
	x = n.getChild();
	if (x != null) {
	    // getInstanceName fills the incoming path from the element, so the path handed to
	    // deleteInstance keeps the request's other settings and gains this instance name.
	    getInstanceName(x, path);
	    ch.deleteInstance(path);
	} else {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				   "No element within <IPARAMVALUE>");
	}
    }

    /**
     * This instance will do a HTTP call of deleteInstance on the
     * CIMOM
     */
    public static void deleteInstance(HTTPOutput h, CIMObjectPath op) 
	throws CIMException {
	Vector params = new Vector();
	h.setMethod(commandName);
	intrinsicMethod(h, op, commandName,
				    params, instanceNameToKey(op, "InstanceName"));
    }
}
