package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;

/**
 *
 * XMLModifyInstance provides the methods to process or submit an intrinsic method ModifyInstance()
 *
 */

public class XMLModifyInstance extends XMLClass
{
	/**
	 * Name written into the IMETHODCALL element; the response must echo it back or
	 * processReturnStream rejects it.
	 */
	static String commandName = "ModifyInstance";
	
  static String XMLP_MODIFIED_INSTANCE = "ModifiedInstance";


 /**
  * Process the intrinsic method ModifyInstance.
  * @param xOut
  * @param msg
  * @param op
  * @param cimom
  *   @exception com.ibm.cim.CIMException
  *  */
	public void execute(HTTPWriter xOut, XMLNode msg, CIMObjectPath op, CIMOMHandle cimom) throws CIMException, MalformedURLException
	{

  CIMInstance newInstance;

  // Here the attribute is read with getAttribute, not mustGetAttribute, so the equalsIgnoreCase
  // call below needs it to be present.
  String paramName = msg.getAttribute(XMLClass.paramName);
		if (!paramName.equalsIgnoreCase(XMLP_MODIFIED_INSTANCE))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Parameter name was " + paramName);
		
		// VALUE.NAMEDINSTANCE holds the instance name first and the instance itself as its next
		// sibling; getInstanceName fills the path from the first.
		XMLNode child = msg.mustChildElementChild(XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE);
		getInstanceName(child, op);

		// The sibling after the instance name is taken as the instance body; no token check is
		// made here.
		XMLNode child1 = child.getNext();

		newInstance = new CIMInstance(child1);
		
		cimom.setInstance(op, newInstance);		
	
	}
	
	/**
	 *  Build an ModifyInstance intrinsic method to modify a instance within the repository
	 * @param out the HTTP output
	 * @param op the object path of the instance
	 * @param i the new instance
	 *  @exception com.ibm.cim.CIMException
	 */
	public static void modifyInstance(HTTPOutput out, CIMObjectPath op, CIMInstance i)  throws CIMException 
	{
		op.getNameSpace();
	  op.getObjectName();

		out.setMethod(commandName);
			
		try {
			// The header and tail must share this message id, since the response is matched
			// against it.
			String messageid = intrinsicMethodHeader(out, op, commandName);
			out.println("<IPARAMVALUE NAME=\"" + XMLP_MODIFIED_INSTANCE + "\">");
			out.println("<VALUE.NAMEDINSTANCE>");
			// The element order inside VALUE.NAMEDINSTANCE, path before instance, is the order the
			// execute side reads back.
			out.println(op.toXml());
			out.println(i.toXml(null));
			out.println("</VALUE.NAMEDINSTANCE>");
			out.println("</IPARAMVALUE>");
			intrinsicMethodTail(out, commandName,messageid);
		} catch (MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
	}
}
