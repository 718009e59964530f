package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMOMCast;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

/*
 * Contains code related to XML streams.
 * These routines are for the CIMOM's use when searching for methods, classes, etc.
*/
 /**
  *
  * XMLOperationGeneric provide functionality common to the XML specific instance, class and qualifer processing routines
  *
  */
public abstract class XMLOperationGeneric extends XMLParameters implements XMLOperation
{
	final static String CIMVERSION = "CIMVERSION";
	final static String DTDVERSION = "DTDVERSION";
	final static String MSG_ID = "ID";
	final static String PROTOCOLVERSION = "PROTOCOLVERSION";

	final static String CIMVERSION_VALUE = "2.0";
	final static String DTDVERSION_VALUE = "2.0";
	final static String PROTOCOLVERSION_VALUE = "1.0";

	/**
	 * Shared by every request from this class and not synchronized; doMessage wraps it within
	 * 0..65535.
	 */
	static int messageid = 0;
	
	private static String paramErrorCode = "CODE";
	private static String paramErrorDescription = "DESCRIPTION";
	

/**
 * Extrinsic methods are not supported; always throws.
*/


public void extrinsicMethod(HTTPWriter xOut, XMLNode msg, String RequestedMethod, CIMOMHandle cimom ) throws CIMException, MalformedURLException
	{
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
	}
	
private static String doMessage(HTTPOutput  xOut)
{
	String msgId;

	// The value used is the one before the increment, so ids run 0, 1, ..., 65535 and then start
	// again at 0.
	int m = messageid++;

	// wrap the counter after 65535
	if (messageid > 65535)
		messageid = 0;

	msgId = new Integer(m).toString();
	// The id goes into the header, and processReturnStream later requires the reply's MESSAGE ID
	// to equal it.
	xOut.makeHeader(msgId);
	return msgId;
}


/**
 * Makes an intrisic method call
 * @param the XML Output stream
 * @param the CIMObjectPath of the object to operate on
 * @param the intrinsic method NAME
 * @param the extra XML data to strap on to the end
 * @return the return xmlnode of the data
 */
protected static XMLNode intrinsicMethod(HTTPOutput  xOut, CIMObjectPath op, String opName, String extraXML)	 throws CIMException
{
	String messageid;
	XMLNode rv;

	messageid = doMessage(xOut);

	xOut.setObjectPath(op.getNameSpace());
	
	try {
		xOut.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + opName +"\">" + op.getFullNameSpace().toXml(true));
	} catch (MalformedURLException e) {
		throw new CIMException(CIMException.CIM_ERR_FAILED, e);
	}
	
	if (extraXML != null)
		xOut.println(extraXML);
	xOut.println("</IMETHODCALL></SIMPLEREQ>");

	// A null argument sends the text already printed to the output; a null reply gives null rather
	// than an error.
	rv = xOut.sendRequest(null);
	if (rv == null)
		return null;
	else
		return processReturnStream(rv, false, opName, messageid, null,null);
}


/**
 * Makes an intrisic method call
 * @param the XML Output stream
 * @param the CIMObjectPath of the object to operate on
 * @param the intrinsic method NAME
 * @param the parameters for the method
 * @param the raw XML if needed
 * @return the return xmlnode of the data
 * @exception com.ibm.cim.CIMException
 */
protected static XMLNode intrinsicMethod(HTTPOutput  xOut, CIMObjectPath op, String opName, Vector args, String extraXML)	 throws CIMException
{
	String messageid;
	XMLNode rv;

	messageid = doMessage(xOut);

	xOut.setObjectPath(op.getNameSpace());
	
	try {
		xOut.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + opName +"\">" + op.getFullNameSpace().toXml(true));
	} catch (MalformedURLException e) {
		throw new CIMException(CIMException.CIM_ERR_FAILED, e);
	}
	
	int c = 0;
	Param p;
	// Each entry must be a Param; its value is inserted as-is, so it must already be valid,
	// escaped XML.
	while (c < args.size())
	{
		p = (Param)args.elementAt(c);
		xOut.println("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">" + p.getArgValue() + "</IPARAMVALUE>");
		c++;
	}

	// Raw XML is appended after the named parameters and before the closing tags.
	if (extraXML != null)
		xOut.println(extraXML);
		
	xOut.println("</IMETHODCALL></SIMPLEREQ>");

	rv = xOut.sendRequest(null);
	
	if (rv == null)
		return null;
	else
		return processReturnStream(rv, false, opName, messageid, null,null);
}

/**
 * Makes an intrisic method call
 * @param the XML Output stream
 * @param the CIMObjectPath of the object to operate on
 * @param the intrinsic method NAME
 * @param the parameters for the method
 */
protected static XMLNode intrinsicMethod(HTTPOutput  xOut, CIMObjectPath op, String opName, Vector args)	 throws CIMException
{
	return intrinsicMethod(xOut, op,opName, args, null);
}

/**
 * Makes an intrisic method call
 * @param the XML Output stream
 * @param the CIMObjectPath of the object to operate on
 * @param the intrinsic method NAME, NO DOC, NO XML
 */
protected static String intrinsicMethodHeader(HTTPOutput  xOut, CIMObjectPath op, String opName)	 throws CIMException
{
	String messageid;

	messageid = doMessage(xOut);
	xOut.setObjectPath(op.getNameSpace());
	xOut.println("<SIMPLEREQ><IMETHODCALL NAME=\"" + opName +"\">");
	try {
		xOut.println(op.getFullNameSpace().toXml(true));
	} catch (MalformedURLException e) {
		throw new CIMException(CIMException.CIM_ERR_FAILED, e);
	}
	return messageid;
}

/**
 * Processes the results of a instrisic method call
 * 
 */
protected static XMLNode intrinsicMethodTail(HTTPOutput  xOut, String opName, String messageid)	 throws CIMException
{
	XMLNode rv;

	xOut.println("</IMETHODCALL></SIMPLEREQ>");

	if (xOut != null)
	{
		rv = xOut.sendRequest(null);
		if (rv == null)
			return null;
		else
			return processReturnStream(rv, false, opName, messageid,null,null);
	}
	else
		return null;

}




protected static XMLNode extrinsicMethod(HTTPOutput xOut, CIMObjectPath op, String methodName, String args, CIMClass cc, Vector outParam) throws CIMException
{
	XMLNode returnValue;

	String messageid;
	// Extrinsic calls address the object itself, so the path is namespace, then a colon, then the
	// object path text.
	xOut.setObjectPath(op.getNameSpace() + ":" + op.toString());

	// build a messageid for this reuqest
	messageid = doMessage(xOut);

	// Start building the object
	String sndbuf = "<SIMPLEREQ><METHODCALL NAME=\"" + methodName +"\">";

	// Unlike the intrinsic calls, the whole body is built here and passed to sendRequest instead
	// of printed line by line.
	if (args != null)
		sndbuf = sndbuf.concat(args);

	String rcvbuf = "</METHODCALL></SIMPLEREQ>";

	sndbuf = sndbuf.concat(rcvbuf);

	if (xOut != null)
	{
		returnValue = xOut.sendRequest(sndbuf);
		if (returnValue == null)
			return null;
		else
			return processReturnStream(returnValue, true, methodName, messageid, cc, outParam);
	}
	else
		return null;
}


	
/**
 * Checks the envelope in order: CIM version, DTD version, message id, protocol version, method
 * name, then ERROR, then the return value. Any mismatch throws.
 */
private static XMLNode processReturnStream( XMLNode rv, boolean extrinsic, String methodName, String messageid, CIMClass cc, Vector outParams) throws CIMException
{
	int RESPONSE = XMLNode.XML_ELEMENT_IMETHODRESPONSE;
	int RETURNVALUE = XMLNode.XML_ELEMENT_IRETURNVALUE;
	// Stays -1 for intrinsic replies, which carry no out parameters.
	int PARAMVALUE = -1;
	
	if (extrinsic)
	{
		RESPONSE = XMLNode.XML_ELEMENT_METHODRESPONSE;
		RETURNVALUE = XMLNode.XML_ELEMENT_RETURNVALUE;
		PARAMVALUE = XMLNode.XML_ELEMENT_PARAMVALUE;
  }

	String cimVersion, dtdVersion, protocolVersion;
	// package up this return
	XMLNode x = rv;

	x = x.mustFindElement(XMLNode.XML_ELEMENT_CIM);

	cimVersion = x.mustGetAttribute(CIMVERSION);
	
	if (!cimVersion.equals(CIMVERSION_VALUE))
	{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Return is for CIMVERSION " + cimVersion);
	}

	// get the DTD version the sender used
	dtdVersion = x.mustGetAttribute(DTDVERSION);
	// the DTD version must match
	if (!dtdVersion.equals(DTDVERSION_VALUE))
		{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Return is for DTDVERSION " + dtdVersion);
	}

	// The xml must find the MESSAGE child
	
	x = x.mustChildFindElement(XMLNode.XML_ELEMENT_MESSAGE);

	String returnmessageid = x.mustGetAttribute(MSG_ID);
	// Rejects a reply that belongs to another request, for example id "7" when "8" was sent.
	if (!returnmessageid.equals(messageid))
	{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Return messageid=" + returnmessageid + ", expected=" + messageid);
	}

	
	
	protocolVersion = x.mustGetAttribute(PROTOCOLVERSION);
	// the protocol version must match
	if (!protocolVersion.equals(PROTOCOLVERSION_VALUE))
	{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Return is for PROTOCOLVERSION " + protocolVersion);
	}


	// OK, INSIDE OF MESSAGE GLOBALS
	// it must be <SIMPLERSP> or (ERROR)

	XMLNode aChild = x.getChild();
	if (aChild == null)
		{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No XML_ELEMENT_IRETURNVALUE (22)");
	}
	
	XMLNode r = aChild.findElementChild(XMLNode.XML_ELEMENT_SIMPLERSP);
	if (r == null)
	{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No XML_ELEMENT_SIMPLERSP");
	}
	r = r.mustFindElement(RESPONSE );

	String methodcalled = r.getAttribute("NAME");
	if (methodcalled == null)
	{
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Response had no method name");
	}
	// The method name is compared without regard to case.
	if (!methodcalled.equalsIgnoreCase(methodName))
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Called " + methodName + " but response was for " + methodcalled);


	r = r.getChild();

	// IF NOTHING, CAN'T RETURN NOTHING!
	if (r == null)
		return null;

	// First .... check all children for ERROR
	XMLNode error = r.findElement(XMLNode.XML_ELEMENT_ERROR);
	if (error != null)
	{
		String codes = error.mustGetAttribute(paramErrorCode);
		String descriptions =  error.mustGetAttribute(paramErrorDescription);
		// The CODE attribute must be a decimal integer, or new Integer throws
		// NumberFormatException.
		throw new  CIMException((new Integer(codes)).intValue(), descriptions);
	}

	// if this is a METHODRESPONSE
	if  (extrinsic)
	{
		XMLNode n = r.nextElement(PARAMVALUE);
				
		// Out parameters are matched against the class's method declaration, so cc must be
		// non-null and must define methodName.
		if (n != null)
			getOutParameters(n, cc.getMethod(methodName).getParameters(), outParams);

	}

	r = r.mustFindElementChild(RETURNVALUE);

	return r;
}


	/**
	 * GetCIMElement extrats and validates the CIM XML element
	 * @param x the node to check
	 * @return node,  the return node
	 */	
	public static XMLNode XMLGetCIMElement(XMLNode x) throws CIMException 
	{
		String cimVersion, dtdVersion;

		// must find the CIM element
		if (x.getToken() != XMLNode.XML_ELEMENT_CIM)
			{
			throw new CIMException(CIMException.CIM_ERR_FAILED, "Could not find <CIM> element");
		}
		
		// check cim version
		cimVersion = x.mustGetAttribute(CIMVERSION);
		if (!cimVersion.equals(CIMVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, "Unsupported version of CIMVERSION");
		
		// check the DTD VERSION
		dtdVersion = x.mustGetAttribute(DTDVERSION);
		if (!dtdVersion.equals(DTDVERSION_VALUE))
			throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED, "Unsupported version of DTDVERSION");

		// Get to the child
		XMLNode child = x.getChild();
		if (child == null)
			{
			throw new CIMException(CIMException.CIM_ERR_FAILED, "No child for <CIM> element");
		}

		return child;
	}
		
		/**
		 * Turns each PARAMVALUE sibling into a property, cast to the type declared for the
		 * parameter of the same name; names missing from the declaration are skipped.
		 */
		private static XMLNode getOutParameters(XMLNode node, Vector argTypes, Vector outParam)throws CIMException
		{
			CIMProperty p;
			CIMValue v,cv;
			CIMParameter arg;
			String pName;
			int outcount = 0;

			// Collect up all OUT parameters
			while (node != null)
			{
				if (node.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE)
				{
					pName = node.getAttribute(XMLClass.paramName);
					if (pName == null)
					{
						throw new CIMException("can't find parameterName Name");
					}
					// found a param without a value
					XMLNode child = node.getChild();
					if (child != null)
						v = new CIMValue(child);
					else
						v = null;

					// find it in the template
					int c = 0;
					while (c < argTypes.size())
					{
						arg = (CIMParameter)argTypes.elementAt(c);
						if (arg.getName().equalsIgnoreCase(pName))
						{
							if (v != null)
								cv = CIMOMCast.castDataType(v, arg.getType());
							else
							{
								// create a null property
								cv = new CIMValue((Object) null, arg.getType());
							}
							p = new CIMProperty(pName, cv);
							outParam.addElement(p);
							break;
						}
						// count out parameter number
						if (arg.getQualifier("OUT") != null)
							outcount++;
						
						c++; 
					}
			
				}
				node = node.getNext();
			}
			return node;
		}
}
