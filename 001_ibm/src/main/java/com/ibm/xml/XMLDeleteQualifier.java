/*
 * Deletes a qualifier type. On the server side, execute puts the qualifier name from the request
 * into the path's object name and passes the path to the handle. On the client side,
 * deleteQualifier sends the path's object name as the qualifier-name parameter.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLDeleteQualifier extends XMLQualifier {
    static String commandName = "DeleteQualifier";

    public void execute(HTTPWriter client, XMLNode n, CIMObjectPath op,
			CIMOMHandle ch) throws CIMException,
					       MalformedURLException {
	String str = getQualifierName(n);
	// Only the object name of the incoming path is replaced; the rest of the path is used as
	// received.
	op.setObjectName(str);
	ch.deleteQualifierType(op);
    }

    public static void deleteQualifier(HTTPOutput h, CIMObjectPath op)
	throws CIMException {
	String curCls = op.getObjectName();
	Vector params = new Vector();
	h.setMethod(commandName);
	params.addElement(new Param(XMLP_QUALIFIERNAME, curCls));
	intrinsicMethod(h, op, commandName, params);
    }
}
