/*
 * Handles the GetQualifier operation for qualifier type declarations both ways. execute uses the
 * requested qualifier name as the path's object name, fetches the declaration and writes it as XML
 * if one is found. The static getQualifier sends the path's object name as QualifierName. It
 * accepts only a QUALIFIER.DECLARATION reply, and an empty or different reply raises
 * CIM_ERR_FAILED.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLGetQualifier extends XMLQualifier {
    static String commandName = "GetQualifier";

    public void execute(HTTPWriter out, XMLNode firstKey, CIMObjectPath path, CIMOMHandle lh)
	throws CIMException, MalformedURLException
    {
	// The caller's path is changed in place so that its object name carries the qualifier name.
	path.setObjectName(getQualifierName(firstKey));
		
	CIMQualifierType cqt;
	cqt = lh.getQualifierType(path);
	if (cqt != null) {
	    out.println(cqt.toXml());
	}
    }

    static public CIMQualifierType getQualifier(HTTPOutput out,
						CIMObjectPath path)
    throws CIMException {
	Vector ip = new Vector();
	XMLNode firstKey;

	String val = path.getObjectName();

	out.setMethod(commandName);
	ip.addElement(new Param(XMLClass.XMLP_QUALIFIERNAME, val));
			
	firstKey = intrinsicMethod(out, path, commandName, ip);
			
	if (firstKey == null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED);

	if (firstKey != null && firstKey.getToken() == XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION) {
	    CIMQualifierType q = new CIMQualifierType();

	    // The empty CIMQualifierType is filled in place from the declaration element.
	    XMLQualifier.processQualifierDecl(firstKey, q);
	    return q;
	} else
	    throw new CIMException(CIMException.CIM_ERR_FAILED);
    }
}
