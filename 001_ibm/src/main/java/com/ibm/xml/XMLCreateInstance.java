package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLCreateInstance extends XMLClass {
    static String commandName = "CreateInstance";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException, 
					       MalformedURLException {
	// The attribute value is discarded, but the call must stay: it fails the request when the
	// IPARAMVALUE carries no name.
	n.mustGetAttribute(paramName);
	String value;
	XMLNode x = n.getChild();
	if (x == null) {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
				   "Could not find child on <IPARAMVALUE> element");
	}
	// The first child is taken to be the instance element; nothing checks its token before it is
	// parsed.
	CIMInstance inst = new CIMInstance(x);
	// The request path holds only the namespace: the class and the key properties of the new
	// instance name it. The keys are those the stored class marks, since a client's instance
	// may carry no qualifiers; they get the class's Key qualifier, by which the stored instance
	// is later named.
	op.setObjectName(inst.getClassName());
	Vector keys = new Vector();
	Vector props = ch.getClass(op, false).getAllProperties();
	for (int i = 0; i < props.size(); i++) {
	    CIMProperty p = inst.getProperty(((CIMProperty) props.elementAt(i)).getName());
	    if (((CIMProperty) props.elementAt(i)).isKey() && p != null) {
		p.addQualifier(((CIMProperty) props.elementAt(i)).getQualifier("key"));
		keys.addElement(p);
	    }
	}
	op.setKeys(keys);
	CIMObjectPath ninst = ch.createInstance(op, inst);
	// The reply body is the object path the CIMOM assigned, not the instance that was sent.
	value = ninst.toXml();
	client.println(value);
    }
    
    /**
     * <p>
     * This method will do a HTTP create and locate the new instance.
     * The instance name is built from the name returned by the server
     * combined with the name space of the input path.
     * </p>
     * <p>
     * Note that even though the param name is IPARAMVALUE - this will work.
     * because the input is NOT extracted - its just put into HTTP logic.
     * </p>
     */
    public static CIMObjectPath createInstance(HTTPOutput h, CIMObjectPath op,
			       CIMInstance inst) 
				throws CIMException {
	/*
	 * Verify we have all the data
	 * an instance name must be specified on the input object path
	 */
	op.getObjectName();
	h.setMethod(commandName);

	// The instance must be identified by keys on the input path; an empty key list is refused
	// before any HTTP traffic.
	Vector keys = op.getKeys();
	if ((keys == null) || (keys.size() == 0)) {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
			 "The path ("+op+") for the instance does " +
			   "not specify any keys");
	} 
	String paramData;
	try {
	    paramData = inst.toXml(null);
	} catch (MalformedURLException mue) {
	    throw new CIMException(CIMException.CIM_ERR_FAILED, 
				   mue);
	}
	// The serialized instance is wrapped by hand here, so the parameter goes out under the name
	// NewInstance.
	paramData = "<IPARAMVALUE NAME=\"NewInstance\">"+paramData+"</IPARAMVALUE>";

	XMLNode n = intrinsicMethod(h, op, commandName, paramData);
	if (n != null) {
	    CIMObjectPath nInst = new CIMObjectPath();
	    getInstanceName(n, nInst);
	    // The server's reply carries only the instance name, so the namespace is copied from the
	    // input path.
	    nInst.setNameSpace(op.getNameSpace());
	    return nInst;
	}
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Failed to create instance");
    }
}
