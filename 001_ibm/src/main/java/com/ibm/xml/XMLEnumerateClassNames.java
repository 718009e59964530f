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
 * This class extends completion of the EnumerateClassNames operation
 * listed as part of the CIM operations over HTTP specification.
 */
public class XMLEnumerateClassNames extends XMLClass {
    static String commandName = "EnumerateClassNames";
    
    public void execute(HTTPWriter client, XMLNode n, 
			CIMObjectPath op, CIMOMHandle ch) 
			throws CIMException, 
		               MalformedURLException {

	Enumeration e;
	boolean deep;

	// May be null when no class was given, which enumerates from the top of the namespace.
	String curClass =
	    n.extractParameterValueAttr(XMLP_CLASSNAME, 
				    XMLNode.XML_ELEMENT_CLASSNAME,
				    paramName);
	// Deep defaults to false when the parameter is absent.
	deep = n.extractParameterValue(XMLP_DEEP, false);
        op.setObjectName(curClass);
	e = ch.enumClass(op, deep);
	while (e.hasMoreElements()) {
	    CIMObjectPath cop = (CIMObjectPath)e.nextElement();
	    String className = cop.getObjectName();
	    String data;
	    // Only the name is written back; host and namespace are implied by the request.
	    data = "<CLASSNAME NAME=\""+className+"\"/>";
	    client.println(data);
	}
    }
    
    /**
     * Do the HTTP call to enumerate the class names.
     * The path SHOULD have the host and namespace set. The Object name
     * is OPTIONAL
     */
    public static Enumeration enumClass(HTTPOutput h, CIMObjectPath op,
			    boolean deep) throws CIMException {
	String className = null;
	Vector params = new Vector();

	/*
	 * Get the path
	 */
	if (op != null) {
	    className = op.getObjectName();
	    if (className != null) {
		// This marker string on the path means no class was chosen, and is treated like a null
		// name.
		if (className.equals("$$Not$$Set$$")) {
		    className = null;
		}
	    }
	}

	h.setMethod(commandName);
	if (className != null) {
	    params.addElement(new Param(XMLP_CLASSNAME, 1, 
					"<CLASSNAME NAME=\""+className+"\"/>"));
	}

	/*
	 * Deep is a boolean
	 */
	params.addElement(new Param(XMLP_DEEP, deep));
	/*
	 * Get the value
	 */
	XMLNode n = intrinsicMethod(h, op, commandName,
					params);

	SimpleEnum s = new SimpleEnum();
	/*
	 * A NULL return means we recieved no class-names - so lets save
	 * from calling getName on a null object
	 */
	if (n == null)
	    return s;

	/*
	 * Recieve a list of classnames - we will create an object path
	 * for each and add it.
	 */
	while (n != null) {
	    /*
	     * Verify it is a class-name
	     */
	    if (n.getToken() != XMLNode.XML_ELEMENT_CLASSNAME) {
		// Any element other than CLASSNAME stops the walk and yields null rather than a partial
		// list.
		return null;
	    }
	    String attrName = n.getAttribute(paramName);
	    // Class name elements without a NAME attribute are skipped silently.
	    if (attrName != null) {
		/*
		 * Create a new object path based on the data we received
		 * with the name-space and the host from the incomming path
		 */
		CIMObjectPath lop;
		// Each result path reuses the namespace and host of the request path, so op must not be
		// null here.
		lop = new CIMObjectPath(attrName, op.getNameSpace());
		lop.setHost(op.getHost());
		s.addElement(lop);
	    }
	    n = n.getNext();
	}
	return s;
    }
    
}
