package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

/**
 *
 * XMLModifyClass provides the methods to process or submit an intrinsic method ModifyClass()
 *
 */

public class XMLModifyClass extends XMLClass
{
	/**
	 * Name written into the IMETHODCALL element and passed to the HTTP output as the method; the
	 * response must echo it back or processReturnStream rejects it.
	 */
	static String commandName = "ModifyClass";

 /**
  * Process the intrinsic method ModifyClass.
  * @param xOut
  * @param msg
  * @param op
  * @param cimom
  *   @exception com.ibm.cim.CIMException
  *  */
	public void execute(HTTPWriter xOut, XMLNode msg, CIMObjectPath op, CIMOMHandle cimom) throws CIMException, MalformedURLException
	{
		CIMClass newclass;

		// The attribute is mandatory and must name ModifiedClass, compared without regard to case;
		// any other parameter is refused before the body is parsed.
		String paramName = msg.mustGetAttribute(XMLClass.paramName);
		if (!paramName.equalsIgnoreCase(XMLP_MODIFIED_CLASS))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Parameter name was " + paramName);
		XMLNode child = msg.getChild();
		if (child == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No element within <IPARAMVALUE>");
		newclass = new CIMClass(child);
		// The path's object name is replaced by the name carried in the class body, so the
		// repository is updated under the class's own name.
		op.setObjectName(newclass.getName());
		cimom.setClass(op,newclass);
		
	}	
	
	 /**
	  * Build the intrinsic method call for modify class.
		* @param out the HTTP output
		* @param op the object path
		* @param c the CIM Class to be modified in the repository
		*/
	public static void modifyClass(HTTPOutput out, CIMObjectPath op, CIMClass c) throws CIMException
	{
	
		Vector argList = new Vector();

	  op.getObjectName();

		out.setMethod(commandName);
			
		try {
			// The class is sent as raw extra XML after the empty argument list, wrapped in its own
			// IPARAMVALUE element.
			intrinsicMethod(out,  op,  commandName, argList, "<IPARAMVALUE NAME=\"ModifiedClass\">" + c.toXml(true) + "</IPARAMVALUE>");
		} catch (MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
		
	}

}
