/*
 * Deletes a class by name. On the server side, execute reads the class name from the request into
 * the path and passes the path to the handle's deleteClass. On the client side, deleteClass sends
 * the path's object name as a CLASSNAME parameter through intrinsicMethod.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLDeleteClass extends XMLClass {
    static String commandName = "DeleteClass";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
	// A missing class name comes back as null, and the else branch turns that into
	// CIM_ERR_INVALID_CLASS.
	String className = n.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME,
					paramName);
	if (className != null) {
	    op.setObjectName(className);
	    ch.deleteClass(op);
	} else {
	    /*
	     * Failed to get CLASSNAME
	     */
	    throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);
	}
    }
    
    public static void deleteClass(HTTPOutput h, CIMObjectPath op ) throws CIMException 
    {
	Vector params = new Vector();
	op.getNameSpace();
	String curCls = op.getObjectName();
	h.setMethod(commandName);
	// Without an object name nothing is sent, and the method throws CIM_ERR_INVALID_CLASS instead.
	if (curCls != null) {
	    params.addElement(new Param(XMLP_CLASSNAME, 1, 
				 "<CLASSNAME NAME=\""+curCls+"\"/>") );
	    intrinsicMethod(h, op, commandName,
					params);
	    return;
	}
	throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);
    }

}
