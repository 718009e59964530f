/*
 * Enumerates the full instances of one class. On the server side, execute reads the class name,
 * property list and flags, fetches the class and its instances from the handle, and writes each
 * instance with its name inside a VALUE.NAMEDINSTANCE element. On the client side, enumInstances
 * sends the request through intrinsicMethod and parses a reply that may hold named instances,
 * named objects, plain objects or bare instances. For a named instance whose parsed form yields no
 * keys, it marks the properties that the instance name lists as keys. The four-argument overload
 * passes false for qualifiers.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a place for calling Enumerate instances. As defined
 * with the CIM specification, the return argument is instances - NOT
 * instance names within a class object path - hence this class is
 * used to return instances.
 */
public class XMLEnumerateInstances extends XMLClass {
    static String commandName = "EnumerateInstances";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
	CIMClass cls;
	Enumeration e;
	boolean local;
	boolean deep;
	boolean ori, qua;
	String args[];

	String curClass =
	    n.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME,
				    paramName);
	if (curClass == null) {
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,
				   "Class was null");
	}
	args = n.extractParameterStringArray(XMLP_PROPERTYLIST);
	local = n.extractParameterValue(XMLP_LOCAL, true);
	// When a flag is absent from the request, local and deep default to true, and qualifiers and
	// origin default to false.
	deep = n.extractParameterValue(XMLP_DEEP, true);
	qua = n.extractParameterValue(XMLP_QUAL, false);
	ori = n.extractParameterValue(XMLP_ORIGIN, false);
	op.setObjectName(curClass);
	cls = ch.getClass(op, false);
	op.setObjectName(curClass);
	e = ch.enumInstances(op, deep, false);
	Vector allProperties;
	// pns holds the names of the properties returned by the class's getProperties, and the local
	// filter below keeps only these.
	allProperties = cls.getProperties();
	String pns[] = new String[allProperties.size()];
	int i;
	for (i = 0; i < allProperties.size(); i++) {
	    CIMProperty cp = (CIMProperty)allProperties.elementAt(i);
	    pns[i] = cp.getName();
	}
	while (e.hasMoreElements()) {
	    CIMInstance p = (CIMInstance)e.nextElement();
	    // The name is built from the instance's class and key value pairs before any filtering,
	    // and it takes the request's namespace.
	    CIMObjectPath cop = new CIMObjectPath(p.getClassName(),
							p.getKeyValuePairs());
	    cop.setNameSpace(op.getNameSpace());
	    if (local) {
		/* Keep only the properties of the class itself */
		p = p.filterProperties(pns, true, true);
	    }
	    /*
	     * Wrap each instance together with its name in a
	     * VALUE.NAMEDINSTANCE
	     */
	    client.println("<VALUE.NAMEDINSTANCE>");
	    // Inside the wrapper the name comes first and the instance second, which is the order
	    // enumInstances demands when it reads a VALUE.NAMEDINSTANCE.
	    client.println(cop.toXml());
	    client.println(p.toXml(null, local, qua, ori, args));
	    client.println("</VALUE.NAMEDINSTANCE>");
	}
    }

    /**
	* Do the HTTP
	*/
    public static Enumeration enumInstances(HTTPOutput h, CIMObjectPath op,
	    boolean deep, boolean local) throws CIMException {
	return enumInstances(h, op, deep, local, false);
    }
    /* Same as above, but lets the caller ask for the qualifiers too. */
    public static Enumeration enumInstances(HTTPOutput h, CIMObjectPath op,
	    boolean deep, boolean local, boolean qua) 
					throws CIMException {
	String curClass = op.getObjectName();
	SimpleEnum s = new SimpleEnum();
	Vector params = new Vector();

	h.setMethod(commandName);
	if (curClass != null) {
	    params.addElement(new Param(XMLP_CLASSNAME, 1, 
				 "<CLASSNAME NAME=\""+curClass+"\"/>") );
	    params.addElement(new Param(XMLP_DEEP, deep));
	    params.addElement(new Param(XMLP_LOCAL, local));
	    params.addElement(new Param(XMLP_QUAL, qua));
	    params.addElement(new Param(XMLP_ORIGIN, false));
	    XMLNode n = intrinsicMethod(h, op, commandName, 
			params);
	    if (n == null) return s;
	    while (n != null) {
		if ((n.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) ||
			(n.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE)) {
		    /*
		     * Named instance or named object is included in 
		     * EnumerateInstances - this is sometimes returned due to
		     * the <VALUE.NAMEDINSTANCE> around the instance
		     */
		    XMLNode nn = n.getChild();
		    // The first child must be the INSTANCENAME; it is kept in inode so its keys can be
		    // recovered later.
		    if ((nn == null) || 
			(nn.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME)) {
			throw 
			    new CIMException(CIMException.XMLERROR,
					"XMLEnumerationInstances.enumInstances",
					"Need <INSTANCENAME>");
		    }
		    XMLNode inode = nn;
		    nn = nn.getNext();
		    if (nn == null) {
			throw 
			    new CIMException(CIMException.XMLERROR,
					     "XMLEnumerationInstances.enumInstances",
					     "Need <INSTANCE> - no node");
		    }
		    // The instance is searched for starting from the node after the name, and if none is
		    // found an XMLERROR is thrown.
		    nn = nn.findElement(XMLNode.XML_ELEMENT_INSTANCE);
		    if (nn == null) {
			throw 
			    new CIMException(CIMException.XMLERROR,
					     "XMLEnumerationInstances.enumInstances",
					     "Need <INSTANCE> - no node found");
		    }
		    CIMInstance inst = new CIMInstance(nn);
		    Vector key = inst.getKeyValuePairs();
		    // If the parsed instance yields no key value pairs, the key names come from inode, and
		    // each matching property gets a key qualifier whose value is true. For example, a name
		    // with the key Name="x" marks the instance's Name property, and a key with no matching
		    // property is skipped.
		    if ((key == null) || (key.size() == 0)) {
			CIMObjectPath inPath = new CIMObjectPath();
			getInstanceName(inode, inPath);
			CIMQualifier cq = new CIMQualifier("key");
			cq.setValue(CIMValue.TRUE);
			key = inPath.getKeys();
			for (int i = 0; i < key.size(); i++) {
			    CIMProperty cp = (CIMProperty)key.elementAt(i);
			    cp = inst.getProperty(cp.getName());
			    if (cp != null) {
				cp.addQualifier(cq);
			    }
			}
		    }
		    s.addElement(inst);
		    n = n.getNext();
		    continue;
		} else if (n.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
		    XMLNode x = n.getChild().findElement(XMLNode.XML_ELEMENT_INSTANCE);
		    // A plain object without an instance element ends the walk, and the instances gathered
		    // so far are returned.
		    if (x == null) return s;
		    CIMInstance inst = new CIMInstance(x);
		    s.addElement(inst);
		    n = n.getNext();
		    continue;
		}
		// For any other element, the next INSTANCE element from n is parsed, and the walk resumes
		// at its sibling; if none is found, the walk stops.
		n = n.findElement(XMLNode.XML_ELEMENT_INSTANCE);
		if (n == null) return s;
		CIMInstance inst = new CIMInstance(n);
		s.addElement(inst);
		n = n.getNext();
	    }
	    return s;
	}
	// Without an object name nothing is sent, and CIM_ERR_NOT_FOUND is thrown.
	throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,
			       "Class was null");
    }

}
