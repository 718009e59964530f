/*
 * Enumerates the qualifier declarations for a path. On the server side, execute writes the XML of
 * each qualifier type the handle returns for the path. On the client side, enumQualifierTypes
 * sends the request with no parameters and reads each QUALIFIER.DECLARATION element of the reply
 * into a CIMQualifierType.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;

public class XMLEnumerateQualifiers extends XMLQualifier {
    static String commandName = "EnumerateQualifiers";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
		
	CIMQualifierType qt;
	Enumeration e = ch.enumQualifierTypes(op);
	while (e.hasMoreElements()) {
	    qt = (CIMQualifierType)e.nextElement();
	    client.println(qt.toXml());
	}
    }

    public static Enumeration enumQualifierTypes(HTTPOutput h, CIMObjectPath op) 
	throws CIMException {
	CIMQualifierType qual = null;

	op.getObjectName();
	SimpleEnum s = new SimpleEnum();

	h.setMethod(commandName);
	// The cast to String selects the intrinsicMethod overload that takes raw parameter data, so no
	// parameter is sent.
	XMLNode n = intrinsicMethod(h, op, commandName, (String)null);
	while (n != null) {
	    XMLNode qN = n.findElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
	    if (qN == null) {
			/* If we failed to get the qualifier type */
			return s;
	    }
	    qual = new CIMQualifierType();
	    // processQualifierDecl fills qual and returns the node to continue from, and that node
	    // drives the loop; a null return or a missing declaration ends the loop.
	    n = processQualifierDecl(qN, qual);
	    s.addElement(qual);
	}
	return s;
    }

}
