/*
 * Enumerates the instance names of one class. On the server side, execute requires a class name,
 * looks the class up through the handle, then writes the XML of each path the handle enumerates.
 * On the client side, enumInstances sends the class name through intrinsicMethod and turns each
 * INSTANCENAME element of the reply into a CIMObjectPath in the request's namespace.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used to enumerate instance names
 */
public class XMLEnumerateInstanceNames extends XMLClass {
    static String commandName = "EnumerateInstanceNames";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
	Enumeration e;

	String curClass =
	    n.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME,
					paramName);
	// Without a class name the request fails with CIM_ERR_NOT_FOUND.
	if (curClass == null) {
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,
				   "Class was null");
	}
	op.setObjectName(curClass);
	ch.getClass(op, false);
	
	op.setObjectName(curClass);
	e = ch.enumInstances(op, true);
	while (e.hasMoreElements()) {
	    CIMObjectPath p = (CIMObjectPath)e.nextElement();
	    client.println(p.toXml());
	}
    }

    /**
	* Do the HTTP
	*/
    public static Enumeration enumInstances(HTTPOutput h, CIMObjectPath op) 
					throws CIMException {
	
	String curClass = op.getObjectName();
	SimpleEnum s = new SimpleEnum();
	Vector params = new Vector();

	h.setMethod(commandName);
	if (curClass != null) {
	    params.addElement(new Param(XMLP_CLASSNAME, 1, 
				 "<CLASSNAME NAME=\""+curClass+"\"/>") );
	    XMLNode n = intrinsicMethod(h, op, commandName, params);
	    // No reply gives an empty enumeration.
	    if (n == null) return s;
	    while (n != null) {
		// findElement moves to the next INSTANCENAME element starting from n; when none is left,
		// the names gathered so far are returned.
		n = n.findElement(XMLNode.XML_ELEMENT_INSTANCENAME);
		if (n == null)
		    return s;
		CIMObjectPath cop = new CIMObjectPath();
		// The namespace comes from the request path, and getInstanceName fills in the rest from
		// the element.
		cop.setNameSpace(op.getNameSpace());
		getInstanceName(n, cop);
		s.addElement(cop);
		n = n.getNext();
	    }
	    return s;
	}
	// A path without an object name is rejected here with CIM_ERR_NOT_FOUND.
	throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,
			       "Class was null");
    }

}
