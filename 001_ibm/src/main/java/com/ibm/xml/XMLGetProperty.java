/*
 * Handles the GetProperty operation both ways. execute needs a PropertyName parameter and an
 * InstanceName parameter. It loads the instance keys into the request path and writes the property
 * value only when the handle returns one. The static getProperty sends the property name with the
 * path's instance name and wraps the reply node in a CIMValue.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLGetProperty extends XMLClass {

    static int[] allowedElements =
	{
	    XMLNode.XML_ELEMENT_IPARAMVALUE,
	};

    static Vector allowedAttrs = new Vector();

    static {
	allowedAttrs.addElement(new XMLAttribute(XMLClass.paramName, XMLClass.XMLP_PROPERTYNAME));
    }


    static String commandName = "GetProperty";
	  
    public void execute(HTTPWriter out, XMLNode firstKey,
		 CIMObjectPath url, CIMOMHandle lh)
    throws CIMException, MalformedURLException {
	String property = firstKey.mustExtractParameterValue(XMLClass.XMLP_PROPERTYNAME);
	XMLNode inst = firstKey.findElementAndParameter(XMLClass.XMLP_INSTANCENAME);

	if (inst == null)
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
				   "Could not find a <IPARAMVALUE> with an InstanceName argument");
	// This step fills url with the instance's keys so the handle can find the instance whose
	// property is read.
	getInstanceName(inst, url);

	CIMValue val = lh.getProperty(url, property);
	// A null value writes nothing, so the response body is left empty.
	if (val != null) {
	    out.println(val.toXml());
	}
    }

    static public CIMValue getProperty(HTTPOutput out, CIMObjectPath lo,
				       String property)
	throws CIMException {
	CIMValue value;
	Vector ip = new Vector();
	XMLNode inst;

	out.setMethod(commandName);
	
	ip.addElement(new Param(XMLClass.XMLP_PROPERTYNAME, property));
	inst = intrinsicMethod(out, lo, commandName, ip,
			       instanceNameToKey(lo,
						 "InstanceName"));
	// The reply node goes straight to the CIMValue constructor without a token check.
	value = new CIMValue(inst);
	return value;
    }

}
