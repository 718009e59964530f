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

/**
 *
 * XMLQuery provides the methods to process or submit an intrinsic method ExecQuery()
 *
 */

public class XMLQuery extends XMLClass
{
	static String commandName = "ExecQuery";

 /**
  * Process the intrinsic method ExecQuery.
  * @param xOut the XML stream to process
  * @param msg the XMLNODE to process
  * @param op the object path of where to execute depending on the sender
  * @param cimom the handle for the CIM Object Manager
  *  @exception com.ibm.cim.CIMException
  *  */
	public void execute(HTTPWriter xOut, XMLNode msg, CIMObjectPath op, CIMOMHandle cimom) throws CIMException, MalformedURLException
	{
			// Get the query Language .. etc.
		 String className;
		 // Defaults below are fixed for every instance written: all properties, qualifiers
		 // included, class origin left out.
		 String qstr;
		 int qlangInt;
		 boolean localOnly = false;
		 boolean includeQualifiers = true;
		 boolean includeClassOrigin= false;

		// FIRST CHILD .. CLASSNAME
		className = msg.extractParameterValueAttr(XMLClass.XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, XMLClass.paramName);

		// Code 6 is passed here as a raw number in place of a named constant.
		if (className == null)
			throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");
		
		// NEXT  
		qstr = msg.extractParameterValue(XMLP_QUERY, "");
		
		// Convert the escaped chars
		qstr = XMLCIM.xmlCIMEscape.xmlCIMUnescape(qstr);
		
		// NEXT
		qlangInt = Integer.parseInt(msg.extractParameterValue(XMLP_QUERYLANGUAGE, "1"));


		op.setObjectName(className);
		// Fetched only so that a missing class fails before the query runs; the result is
		// discarded.
		cimom.getClass(op,false);

		op.setObjectName(className);

		Enumeration e = cimom.execQuery(op, qstr, qlangInt);

		CIMInstance ci;

		while (e.hasMoreElements())
		{
			ci = (CIMInstance)e.nextElement();
			
			// Each path is rebuilt from the instance's class and keys and given the request
			// namespace.
			CIMObjectPath path = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
			path.setNameSpace(op.getNameSpace());

			// no DOC. put out instance
			xOut.println("<VALUE.NAMEDINSTANCE>");
			xOut.println(path.toXml());

			xOut.println(ci.toXml(null,localOnly,includeQualifiers, includeClassOrigin, null));

			xOut.println("</VALUE.NAMEDINSTANCE>");

		}
	}

 /**
  * Build and send the intrinsic method ExecQuery.
  * @param out the HTTP output
  * @param op the object path naming the class to query
  * @param queryString the query text
  * @param queryLanguage the query language
  * @return the instances returned by the query
  *  @exception com.ibm.cim.CIMException
  *  */
public static Enumeration execQuery(HTTPOutput out,CIMObjectPath op, String queryString, int queryLanguage)  throws CIMException
{
	String opName      = op.getObjectName();
	
	XMLNode returnValue;
		
	// return enumeration for client
	SimpleEnum e = new  SimpleEnum();
	
	CIMInstance instance;
	
	Vector argList = new Vector();


	out.setMethod(commandName);
	if (opName != null)
	{
		argList.addElement(new Param(XMLP_CLASSNAME,1,"<CLASSNAME NAME=\"" + opName + "\"/>"));
		// The query text is escaped here because Param values are inserted into the request as raw
		// XML.
		argList.addElement(new Param(XMLP_QUERY, XMLCIM.xmlCIMEscape.XMLEscape(queryString)));
		argList.addElement(new Param(XMLP_QUERYLANGUAGE, "" + queryLanguage));

		// NO TEMPL TYPE
		returnValue = intrinsicMethod(out, op,  commandName, argList);
		
		if (returnValue == null)
			return e;

		//**
		//** The calling routine has already unwrapped the return value packaging
		//** what remains is the class specifics
		//** if this method returns object the top level is not instance but could be
		//** VALUE.OBJECTWITHPATH
		//**
		while (returnValue != null)
		{
			
			// Three reply shapes are accepted: named object or named instance, plain VALUE.OBJECT,
			// or any node containing an INSTANCE. In the first shape INSTANCENAME must come before
			// the instance.
			if (returnValue.getToken() ==  XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT ||
			    returnValue.getToken() ==  XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE)
			{
				//*this is the top level value for objectpath incides
				XMLNode x = returnValue.getChild();
				if (x == null || x.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME)
					throw new CIMException(CIMException.XMLERROR,"XMLEnumerationInstances.enumInstances", "Need <INSTANCENAME>");
				//*this is the <INSTANCE> node
				x = x.getNext();
				if (x  == null)
					throw new CIMException(CIMException.XMLERROR,"XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node" );
				// * this is the instance 
				XMLNode y = x.findElement(XMLNode.XML_ELEMENT_INSTANCE);
				if (y == null)
					throw new CIMException(CIMException.XMLERROR,"XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node found");
				e.addElement(new CIMInstance(y));
				returnValue = returnValue.getNext();
			}
			else
				if (returnValue.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT)
				{
					//Within the <VALUE> is an instance node
					XMLNode x = returnValue.getChild().findElement(XMLNode.XML_ELEMENT_INSTANCE);
					// For the shapes below, a reply without an instance ends the loop and returns
					// what has been collected so far, with no error.
					if (x == null)
					return e;

					instance = new CIMInstance(x);
					e.addElement(instance);
					returnValue = returnValue.getNext();
				}
				else
				{
					XMLNode x = returnValue.findElement(XMLNode.XML_ELEMENT_INSTANCE);
					if (x == null)
						return e;
					instance = new CIMInstance(x);
					e.addElement(instance);
					// Moving on from the found instance and not from returnValue skips any nodes
					// before it.
					returnValue = x.getNext();
					continue;
				}
			

		}
	}
	else
	{
		throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");
	}

	return e;

}



}
