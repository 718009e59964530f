/*
 * Carries the Associators operation both ways over CIM-XML, returning whole instances rather than
 * paths. execute reads role, result role, property list, the qualifier and class-origin flags and
 * the object name from the request, asks the CIMOM handle for associated instances and writes each
 * with a rebuilt path. getNames serializes the same parameters into a request, sends it through
 * intrinsicMethod and reads each returned object with path through getObjectWithPath.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

public class XMLAssociators extends XMLClass {
    static String commandName = "Associators";

    public void execute(HTTPWriter writer, XMLNode params, CIMObjectPath op,
		  CIMOMHandle ch) throws CIMException, MalformedURLException {
		XMLNode child;
		String role = params.extractParameterValue(XMLP_ROLE, (String) null);
		String e_role = params
		  .extractParameterValue(XMLP_RESULTROLE, (String) null);
		String[] pl = params
		  .extractParameterStringArray(XMLP_PROPERTYLIST);
		boolean ql = params.extractParameterValue(XMLP_QUAL, false);
		boolean i_origin = params.extractParameterValue(XMLP_ORIGIN, false);
		
		// The first IPARAMVALUE named as the object name (case ignored) that has a child decides
		// the source: a CLASSNAME child swaps in a class path in op's namespace, and an
		// INSTANCENAME child has its class name and keys written into op.
		for (child = params; child != null; child = child.getNext()) {
			if (child.getToken() != XMLNode.XML_ELEMENT_IPARAMVALUE)
				continue;
			String name = child.getAttribute(XMLClass.paramName);
			if (name == null || !name.equalsIgnoreCase(XMLP_OBJECTNAME))
				continue;
			child = child.getChild();
			if (child != null) {
				int e_token = child.getToken();
				if (e_token == XMLNode.XML_ELEMENT_CLASSNAME) {
					op = new CIMObjectPath(child.mustGetAttribute("NAME"),op.getNameSpace());
				} else if (e_token == XMLNode.XML_ELEMENT_INSTANCENAME) {
					getInstanceName(child, op);
				}
				break;
			}
		}
		
		String rc = params
		  .extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLClass.paramName);
		String ac = params
		  .extractParameterValueAttr(XMLP_ASSOCCLASS, XMLNode.XML_ELEMENT_CLASSNAME,XMLClass.paramName);

		// Execute the command and get results
		Enumeration e = ch.associators(op, ac, rc, role, e_role, true,
		  i_origin, pl);
		if (e != null)
			while (e.hasMoreElements()) {
				CIMInstance inst = (CIMInstance) e.nextElement();
				// Write VALUE.OBJECTWITHPATH
				writer.println("<VALUE.OBJECTWITHPATH>"); //$NON-NLS-1$
				
				// The written path is rebuilt from the instance's class name and key-value pairs
				// and takes the request path's namespace.
				CIMObjectPath rop = new CIMObjectPath(inst.getClassName(), inst.getKeyValuePairs());
				rop.setNameSpace(op.getNameSpace());
				// The qualifier flag, class-origin flag and property list given by the client
				// decide which parts of the instance are written.
				writer.println(inst.toXml(rop, false, ql, i_origin, pl));
				writer.println("</VALUE.OBJECTWITHPATH>"); //$NON-NLS-1$
			}
    }

    public static Enumeration
      getNames(HTTPOutput http, CIMObjectPath op, String ac, String rc, String role, String e_role, boolean ql, boolean i_origin, String[] pl) throws CIMException {
		
		Vector p = new Vector();
		
		String req = "";
		http.setMethod(commandName);
		if (role != null)
			p.addElement(new Param(XMLP_ROLE, role));
		if (e_role != null)
			p.addElement(new Param(XMLP_RESULTROLE, e_role));
		// The qualifier and class-origin flags are sent on every call, unlike role and result
		// role, which are sent only when non-null.
		p.addElement(new Param(XMLP_QUAL, ql));
		p.addElement(new Param(XMLP_ORIGIN, i_origin));
		// A non-null property list becomes a VALUE.ARRAY with one VALUE per name, so an empty
		// array sends an empty list rather than no list.
		if (pl != null) {
			req += ("<IPARAMVALUE NAME=\""
			  + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>");
			int i;
			for (i = 0; i < pl.length; i++) {
				req += ("<VALUE>" + pl[i] + "</VALUE>");
			}
			req += ("</VALUE.ARRAY></IPARAMVALUE>");
		}
		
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
		// No response node yields an empty enumeration.
		if (ref == null)
			return e;
		
		Vector someValues = new Vector();
		for (XMLNode child = ref; child != null; child = child.getNext()) {
			// someValues is cleared per node so it holds only this node's object. A node that is
			// no object with path is skipped, more than one value throws, and classes are dropped,
			// so only CIMInstance results reach the enumeration.
			someValues.removeAllElements();
			if (getObjectWithPath(child, someValues) != null && someValues.size() > 0) {
				if (someValues.size() > 1) {
					throw new CIMException(CIMException.CIM_ERR_FAILED, "getObjectWithPath returned multiple values");
				}
				Object rtObject = someValues.elementAt(0);
				if (rtObject instanceof CIMInstance)
					e.addElement((CIMInstance) rtObject);
			}
		}
		return e;
    }
}
