/*
 * Handles the GetClass operation both ways. execute serves a request: it reads the class name and
 * flags from the request parameters, sets the name on the request path, asks the CIMOM handle for
 * the class and writes it as XML. The static getClass builds the same request on an HTTPOutput and
 * turns the reply into a CIMClass. Both throw CIM_ERR_INVALID_CLASS before any call when no class
 * name is present.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLGetClass extends XMLClass {
	  static String commandName = "GetClass";

	  public void execute(HTTPWriter out, XMLNode firstKey, CIMObjectPath url, CIMOMHandle lh)
	    throws CIMException, MalformedURLException
	  {
	    String className    = null;
	    String propertyList[] = null;
	    boolean localOnly   = true;
	    boolean qualifiers  = true;
	    boolean includeOrig = false;
	  CIMClass cls        = null;

	    className    = (firstKey.extractParameterValueAttr(XMLClass.XMLP_CLASSNAME, 
							    XMLNode.XML_ELEMENT_CLASSNAME,
							    paramName));
	  // A missing ClassName parameter stops the request here, before the path is touched or the
	  // handle is called.
	  if (className == null)
	    throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);

	    // The second argument of each read is the fallback: LocalOnly and IncludeQualifiers use
	    // true, IncludeClassOrigin uses false.
	    propertyList = firstKey.extractParameterStringArray(XMLP_PROPERTYLIST);
	    localOnly    = firstKey.extractParameterValue(XMLP_LOCAL,  true);
	    qualifiers   = firstKey.extractParameterValue(XMLP_QUAL,   true);
	    includeOrig  = firstKey.extractParameterValue(XMLP_ORIGIN, false);

	  // The request path is changed in place to name the class, so the caller's url afterwards
	  // points at it.
	  url.setObjectName(className);
	  // Only localOnly reaches the handle; qualifiers, class origin and the property list are
	  // applied when the class is written out below.
	  cls = lh.getClass(url, localOnly);
	  if (cls == null) {
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Path=" + url);
	  }
	  out.println(cls.toXml(localOnly, qualifiers, includeOrig, propertyList));
	  }

	  public
	  static
	  CIMClass
	  getClass(HTTPOutput out, CIMObjectPath path, boolean localOnly)
	    throws CIMException {
	    CIMClass result = null;

	  Vector params = new Vector();
	  XMLNode node;
	  String className = path.getObjectName();
	  out.setMethod(commandName);

	  if (className == null)
	    throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS);

	  // The class name goes into the CLASSNAME element exactly as given, with no escaping.
	  params.addElement(new Param(XMLP_CLASSNAME, 1,
				      "<CLASSNAME NAME=\"" + className + "\"/>"));
	  params.addElement(new Param(XMLP_LOCAL, localOnly));
	  params.addElement(new Param(XMLP_QUAL,  true));
	  // Qualifiers and class origin are always requested here, whatever the caller needs.
	  params.addElement(new Param(XMLP_ORIGIN, true));

  	  node = intrinsicMethod(out, path, commandName, params);
	  // An empty reply gives null rather than an error.
	  if (node == null) {
	    return null;
	  }

	  // A VALUE.NAMEDOBJECT or VALUE.OBJECT wrapper is stepped into; any other node is searched as
	  // it is for the CLASS element.
	  if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
	    node = node.getChild();
	  } else if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
	    node = node.getChild();
	  }

  	  if (node != null)
	    node = node.findElement(XMLNode.XML_ELEMENT_CLASS);

  	  if (node == null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED);
	  result = new CIMClass(node);

	  return result;
	}
}
