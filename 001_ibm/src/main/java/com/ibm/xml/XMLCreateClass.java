/*
 * Carries CreateClass over CIM-XML. execute builds a CIMClass from the first child of the received
 * parameter node and passes it to the CIMOM handle, while createClass writes a class as XML into a
 * NewClass IPARAMVALUE and sends it through intrinsicMethod.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;

public class XMLCreateClass extends XMLGetClass {
    static String commandName = "CreateClass";

    public void execute(HTTPWriter writer, XMLNode params, CIMObjectPath op,
		  CIMOMHandle ch) throws CIMException, MalformedURLException {
		XMLNode child;
			child = params.getChild();
			if (child == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Could not find child on <IPARAMVALUE> element");
			
			ch.createClass(op, new CIMClass(child));
    }
    public static void createClass(HTTPOutput http, CIMObjectPath op, CIMClass cm) throws CIMException {
		http.setMethod(commandName);
		String tmpStr = "";
		try {
			// A MalformedURLException from serializing becomes CIM_ERR_FAILED, so no request is
			// sent.
			tmpStr = cm.toXml(true);
		} catch (MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, "Could not convert class to XML "+e);
		}
		intrinsicMethod(http, op, commandName, "<IPARAMVALUE NAME=\"NewClass\">"+tmpStr+"</IPARAMVALUE>");
    }
}
