/*
 * Carries the AssociatorNames operation both ways over CIM-XML. On the server side execute reads
 * the role, result role, object name, result class and association class from the request's
 * parameter nodes, asks the CIMOM handle for the associated paths and prints each as XML. On the
 * client side getNames builds the same parameters into a request, sends it through intrinsicMethod
 * and turns each returned path element into a CIMObjectPath. Both sides rely on getInstanceName
 * from XMLClass to write instance keys into a path.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

public class XMLAssociatorNames extends XMLClass {
    static String commandName = "AssociatorNames";

    public void execute(HTTPWriter writer, XMLNode params, CIMObjectPath op,
		  CIMOMHandle ch) throws CIMException, MalformedURLException {
		XMLNode child;
		String role = params.extractParameterValue(XMLP_ROLE, (String) null);
		String e_role = params.extractParameterValue(XMLP_RESULTROLE, (String) null);
		
		// Only the first IPARAMVALUE whose NAME matches the object-name parameter (case ignored)
		// is used. A CLASSNAME child replaces op with a class path in the same namespace, an
		// INSTANCENAME child has its class name and keys written into op, and any other child
		// leaves op as it came in.
		for (child = params; child != null; child = child.getNext()) {
			if (child.getToken() != XMLNode.XML_ELEMENT_IPARAMVALUE)
				continue;
			String name = child.getAttribute(XMLClass.paramName);
			if (name == null || !name.equalsIgnoreCase(XMLP_OBJECTNAME))
				continue;
			child = child.getChild();
			if (child == null)
				throw new CIMException(CIMException.CIM_ERR_FAILED, "Needed a child for <IPARAMVALUE> when handling AssociatorNames");
			int e_token = child.getToken();
			if (e_token == XMLNode.XML_ELEMENT_CLASSNAME) {
				op = new CIMObjectPath(child.mustGetAttribute("NAME"), op.getNameSpace());
			} else if (e_token == XMLNode.XML_ELEMENT_INSTANCENAME) {
				getInstanceName(child, op);
			}
			break;
		}
		
		// Process parameters
		String rc = params
		  .extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLClass.paramName);
		String ac = params
		  .extractParameterValueAttr(XMLP_ASSOCCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLClass.paramName);
		
		// Execute the command and get results
		Enumeration e = ch.associatorNames(op, ac, rc, role, e_role);
		// A null enumeration writes nothing, so the response body stays empty.
		if (e != null)
			while (e.hasMoreElements()) {
				CIMObjectPath targetOp = (CIMObjectPath) e.nextElement();
				// A path with no full namespace is printed bare, as its own XML only; one with a
				// host is wrapped as an INSTANCEPATH using toXml(false).
				CIMNameSpace ns = targetOp.getFullNameSpace();
				// A namespace without host is written as a local path
				if (ns == null)
					writer.println(targetOp.toXml());
				else if (ns.getHost() != null)
					writer
					  .println("<OBJECTPATH><INSTANCEPATH>" + ns.toXml(false)
						+ targetOp.toXml() + "</INSTANCEPATH></OBJECTPATH>");
				else
					writer
					  .println("<OBJECTPATH><LOCALINSTANCEPATH>"
						+ ns.toXml(true) + targetOp.toXml()
						+ "</LOCALINSTANCEPATH></OBJECTPATH>");
			}
    }

    public static Enumeration
      getNames(HTTPOutput http, CIMObjectPath op, String ac, String rc, String role, String e_role)
		throws CIMException {
		Vector p = new Vector();
		
		String req = "";
		// The method name is set before the body is built. Role and result role travel as simple
		// parameters in p, while object name and class filters are appended to req as IPARAMVALUE
		// XML.
		http.setMethod(commandName);
		if (role != null)
			p.addElement(new Param(XMLP_ROLE, role));
		if (e_role != null)
			p.addElement(new Param(XMLP_RESULTROLE, e_role));
		// A path with at least one key is sent as its full XML; a path with no keys is sent only
		// by its object name inside a CLASSNAME element.
		if (op.getKeys() != null && op.getKeys().size() > 0)
			try {
				req += ("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME
				  + "\">" + op.toXml() + "</IPARAMVALUE>");
			} catch (MalformedURLException e) {
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, e);
			}
		else
			req += ("<IPARAMVALUE NAME=\""
			  + XMLP_OBJECTNAME + "\"><CLASSNAME NAME=\"" + op.getObjectName()
			  + "\"/></IPARAMVALUE>");
		if (ac != null)
			req += ("<IPARAMVALUE NAME=\""
			  + XMLP_ASSOCCLASS + "\"><CLASSNAME NAME=\"" + ac
			  + "\"/></IPARAMVALUE>");
		if (rc != null)
			req += ("<IPARAMVALUE NAME=\""
			  + XMLP_RESULTCLASS + "\"><CLASSNAME NAME=\"" + rc
			  + "\"/></IPARAMVALUE>");
		
		XMLNode ref = intrinsicMethod(http, op, commandName, p, req);
		
		SimpleEnum e = new SimpleEnum();
		// No response node gives an empty enumeration instead of null.
		if (ref == null)
			return e;
		
		int token;
		// Each sibling in the response becomes one path: OBJECTPATH is unwrapped to its inner path
		// and skipped if empty, INSTANCEPATH is read as is, and CLASSNAME or INSTANCENAME are
		// placed in the request path's namespace. Any other element throws, so paths already
		// collected are not returned.
		for (XMLNode child = ref; child != null; child = child.getNext()) {
			token = child.getToken();
			CIMObjectPath nextOp;
			if (token == XMLNode.XML_ELEMENT_OBJECTPATH) {
				XMLNode path = child.getChild();
				if (path == null)
					continue;
				nextOp = new CIMObjectPath(path);
			} else if (token == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				nextOp = new CIMObjectPath(child);
			} else if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
				nextOp = new CIMObjectPath(child.mustGetAttribute("NAME"), op.getNameSpace());
			} else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
				nextOp = new CIMObjectPath();
				nextOp.setNameSpace(op.getNameSpace());
				getInstanceName(child, nextOp);
			} else
				throw new CIMException(CIMException.XMLERROR,
				  "XMLReferenceNames.getNames",
				  "Element cannot be used to extract a path");
			e.addElement(nextOp);
		}
		return e;
    }
}
