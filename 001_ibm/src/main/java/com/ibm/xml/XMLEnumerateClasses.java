/*
 * Enumerates class definitions. On the server side, execute reads a class name, a property list
 * and four flags from the request, asks the handle for the classes and writes each one as XML. On
 * the client side, enumClass sends the request through intrinsicMethod, turns every class element
 * in the reply into a CIMClass and collects them in a SimpleEnum.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

public class XMLEnumerateClasses extends XMLClass {
    static String commandName = "EnumerateClasses";

    public void execute(HTTPWriter client, XMLNode n, 
			CIMObjectPath op, CIMOMHandle ch) 
			throws CIMException, 
					   MalformedURLException {

	CIMClass curClass;
	boolean local;
	boolean deep;
	boolean ori, qua;
	Enumeration e;
	String cname;
	String args[];

	cname = n.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME,
				    paramName);
	args = n.extractParameterStringArray(XMLP_PROPERTYLIST);
	// When a flag is absent from the request, local and qualifiers default to true, and deep and
	// origin default to false.
	local = n.extractParameterValue(XMLP_LOCAL, true);
	deep = n.extractParameterValue(XMLP_DEEP, false);
	qua = n.extractParameterValue(XMLP_QUAL, true);
	ori = n.extractParameterValue(XMLP_ORIGIN, false);
	op.setObjectName(cname);
	e = ch.enumClass(op, deep, local);
	// A null enumeration from the handle is reported as CIM_ERR_NOT_FOUND, with the path in the
	// message.
	if (e == null) {
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Path="+op);
	}
	while (e.hasMoreElements()) {
	    curClass = (CIMClass)e.nextElement();
	    // The same flags and property list shape the XML written for every class.
	    client.println(curClass.toXml(local, qua, ori, args));
	}
    }
    
    public static Enumeration enumClass(HTTPOutput client, 
					CIMObjectPath op,
					boolean deep, 
					boolean local) 
					throws CIMException {
	String cname = null;
	Vector params = new Vector();
	/*
	 * Get the path
	 */
	if (op != null) {
	    cname = op.getObjectName();
	    if (cname != null) {
		// The name $$Not$$Set$$ counts as no name, so no class-name parameter is added below.
		if (cname.equals("$$Not$$Set$$")) {
		    cname = null;
		}
	    }
	}
	SimpleEnum s = new SimpleEnum();
	client.setMethod(commandName);
	if (cname != null)
	    params.addElement(new Param(XMLP_CLASSNAME, 1, 
					"<CLASSNAME NAME=\""+cname+"\"/>"));
	params.addElement(new Param(XMLP_LOCAL, local));
	params.addElement(new Param(XMLP_DEEP, deep));
	// Qualifiers are requested as true and origin as false whatever the caller wants; only local
	// and deep come from the arguments.
	params.addElement(new Param(XMLP_QUAL, true));
	params.addElement(new Param(XMLP_ORIGIN, false));
	XMLNode n = intrinsicMethod(client, op, commandName,
					params);
	// A null reply yields an empty enumeration rather than null.
	if (n == null) return s;
	/* Now create the list of classes */
	while (n != null) {
	    XMLNode curClass = null;
	    // A reply element is either a named object or an object wrapping a class, or else it is
	    // searched directly; in every case findElement locates the CLASS element that is parsed.
	    if (n.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
		/* A named object wrapping a class */
		curClass = n.getChild().findElement(XMLNode.XML_ELEMENT_CLASS);
		if (curClass == null) {
		    // A missing class element ends the walk, and the classes gathered so far are returned
		    // without an error.
		    return s; /* pseudo syntax error */
		}
		CIMClass cls = new CIMClass(curClass);
		s.addElement(cls);
		n = n.getNext();
		continue;
	    } else if (n.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
		curClass = n.getChild().findElement(XMLNode.XML_ELEMENT_CLASS);
		if (curClass == null) {
		    return s; /* pseudo syntax error */
		}
		CIMClass cls = new CIMClass(curClass);
		s.addElement(cls);
		n = n.getNext();
		continue;
	    }
	    curClass = n.findElement(XMLNode.XML_ELEMENT_CLASS);
	    if (curClass == null) {
		return s; /* pseudo syntax error */
	    }
	    CIMClass cls = new CIMClass(curClass);
	    s.addElement(cls); /* Add element */
	    // In this case the walk continues from the sibling of the class element that was found,
	    // not from n.
	    n = curClass.getNext();
	}
	return s;
    };

}
