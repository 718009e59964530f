/*
 * Handles the GetInstance operation both ways. execute reads the flags, then walks the IPARAMVALUE
 * elements to the one named InstanceName. getInstanceName fills the request path with that
 * instance's keys, the handle fetches the instance, and it is written out as XML. The static
 * getInstance sends LocalOnly and IncludeQualifiers together with the path's instance name. It
 * accepts either a plain or VALUE.OBJECT-wrapped INSTANCE, or a VALUE.NAMEDOBJECT or
 * VALUE.NAMEDINSTANCE whose INSTANCENAME child comes before the INSTANCE.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLGetInstance extends XMLClass {
	  static String commandName = "GetInstance";

	  public void execute(HTTPWriter out, XMLNode firstKey, CIMObjectPath url, CIMOMHandle lh)
	    throws CIMException, MalformedURLException
	  {
	    String[] propertyList = null;
	    boolean localOnly     = true;
	    boolean qualifiers    = false;
	    boolean includeOrig   = false;
	  CIMInstance inst      = null;

	    propertyList = firstKey.extractParameterStringArray(XMLP_PROPERTYLIST);
	    localOnly    = firstKey.extractParameterValue(XMLP_LOCAL,  true);
	    // Unlike GetClass, qualifiers fall back to false here.
	    qualifiers   = firstKey.extractParameterValue(XMLP_QUAL,   false);
	    includeOrig  = firstKey.extractParameterValue(XMLP_ORIGIN, false);

	  XMLNode ip = null;
	  // Each pass finds the next IPARAMVALUE and checks its name attribute against InstanceName,
	  // ignoring case. On a mismatch it moves to that element's next sibling, so firstKey becomes
	  // null once the siblings run out.
	  while (firstKey != null) {
	      ip = firstKey.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);
	      String value = ip.getAttribute(paramName);
	      if (value != null && value.equalsIgnoreCase(XMLClass.XMLP_INSTANCENAME))
		break;
	      firstKey = ip.getNext();
	  }

	  if (firstKey == null)
	      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Could not find a parameter named " + 
				     XMLClass.XMLP_INSTANCENAME);

	    // The matched IPARAMVALUE's first child holds the instance name that getInstanceName reads
	    // into url.
	    ip = ip.getChild();
	  if (ip == null)
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				   "Could not find an element with <IPARAMVALUE>");

	  getInstanceName(ip, url);

	  // The handle is told only localOnly; qualifiers, origin and the property list are applied
	  // when writing.
	  inst = lh.getInstance(url, localOnly);
	  if (inst == null)
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Path=" + url);

	  out.println(inst.toXml(null, localOnly, qualifiers, includeOrig, propertyList));
	  }

	  public
	  static
	  CIMInstance
	  getInstance(HTTPOutput out, CIMObjectPath path, boolean localOnly, boolean qualifiers)
	    throws CIMException {
	    CIMInstance result = null;
	  Vector   params = new Vector();
	  XMLNode  node;

	  out.setMethod(commandName);

	  params.addElement(new Param(XMLP_LOCAL,  localOnly));
	  params.addElement(new Param(XMLP_QUAL,   qualifiers));

  	  // The instance name is sent as its own InstanceName parameter, built from the path's keys.
  	  node = intrinsicMethod(out, path, commandName, params, instanceNameToKey(path, "InstanceName"));
	  if (node == null)
	    return null;

	  // Replies that are not named objects are treated as a bare or VALUE.OBJECT-wrapped INSTANCE.
	  if (node.getToken() != XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT
	      && node.getToken() != XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
	    if (node == null)
	      return null;

	    if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT)
	      node = node.getChild();
	    
	    XMLNode tmp = node.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);
	    result = new CIMInstance(tmp);
	    return result;
	  } else {
	    // We got a named object
	    node = node.getChild();
	    if (node == null || node.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME)
	      throw new CIMException(CIMException.XMLERROR,
				     "XMLGetInstance.getInstance",
				     "Need <INSTANCENAME>");
	    
	    // For a named object, the INSTANCE is looked for from the sibling that follows
	    // INSTANCENAME.
	    XMLNode tmp = node.getNext();
	    if (tmp == null) {
		throw new CIMException(CIMException.XMLERROR,
				       "XMLGetInstance.getInstance",
				       "Need <INSTANCE> - no node");
	    }
	    tmp = tmp.findElement(XMLNode.XML_ELEMENT_INSTANCE);
	    if (tmp == null) {
		throw new CIMException(CIMException.XMLERROR,
				       "XMLGetInstance.getInstance",
				       "Need <INSTANCE> - no node found");
	    }
	    result = new CIMInstance(tmp);
	    return result;
	  }
	}
}
