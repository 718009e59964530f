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
 * Handle the CIM References operation. Execute the command by calling the
 * local CIM object store.
 */
public class XMLReferences extends XMLClass {
  static String commandName = "References";
  static Vector allowedAttrs = new Vector();

  static {
      allowedAttrs.addElement(new XMLAttribute(paramName,XMLP_RESULTROLE));
      allowedAttrs.addElement(new XMLAttribute(paramName,XMLP_ROLE));
  }
  /**
   * Execute this operation. 
   */
  public void execute( HTTPWriter out, XMLNode xmlParams, CIMObjectPath path,
		       CIMOMHandle ch) throws CIMException, 
			MalformedURLException {
    // First, extract the parameters ... 
    String role = xmlParams.extractParameterValue( XMLP_ROLE, (String)null);
    String[] pl = xmlParams.extractParameterStringArray(XMLP_PROPERTYLIST);
    boolean qual = xmlParams.extractParameterValue(XMLP_QUAL, false);
    boolean org = xmlParams.extractParameterValue(XMLP_ORIGIN, false);
    // Find the object name parameter ...
    XMLNode xn = xmlParams;
    // Unlike XMLReferenceNames, this scan reuses xn for the child, so xn no longer points at the
    // parameter list once the block exits.
    make_path: {
    while (xn != null) {
      if (xn.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
        String n = xn.getAttribute(paramName);
	if (n != null && n.equalsIgnoreCase(XMLP_OBJECTNAME)) {
	  xn = xn.getChild();
	  if (xn == null) break make_path;  // One level only
	  int et = xn.getToken();
	  if (et == XMLNode.XML_ELEMENT_CLASSNAME) {
            // Fix the path -- replace object path components
            String cn = xn.mustGetAttribute("NAME");
	    path = new CIMObjectPath(cn, path.getNameSpace());
	    break make_path;
	  }
	  else if (et == XMLNode.XML_ELEMENT_INSTANCENAME) getInstanceName(xn, path);
	  break make_path;
	}
      }
      xn = xn.getNext();
    }
    }
    // The instances come with their qualifiers, which mark the keys of their paths, as in
    // XMLAssociators; the qualifier, origin and property-list flags govern the XML written
    // for each instance below.
    Enumeration e = ch.references(path, 
      xmlParams.extractParameterValueAttr(XMLP_RESULTCLASS, 
        XMLNode.XML_ELEMENT_CLASSNAME, paramName), role, true, org, pl);

    if (e != null) {
      while (e.hasMoreElements()) {
        CIMInstance ci = (CIMInstance)e.nextElement();
        out.println("<VALUE.OBJECTWITHPATH>");
        // Now, convert the instance to a CIMObjectPath
        CIMObjectPath opath = new CIMObjectPath(ci.getClassName(), 
		ci.getKeyValuePairs());
        opath.setNameSpace(path.getNameSpace());
	out.println(ci.toXml(opath, false, qual, org, pl));
        out.println("</VALUE.OBJECTWITHPATH>");
      }
    }
  }

  /**
   * Helper function to get the list of referencing instances and return them.
   */
  public static Enumeration getNames(HTTPOutput op, CIMObjectPath opath, 
	String resultClass, String role, boolean qualifiers, boolean origin,
	String properties[]) throws CIMException {
    Vector pl = new Vector();
    String propXML = "";
    op.setMethod(commandName);
    // Add the arguments
    // IParam name=role
    if (role != null) pl.addElement(new Param(XMLP_ROLE, role));
    pl.addElement(new Param(XMLP_QUAL, qualifiers));
    pl.addElement(new Param(XMLP_ORIGIN, origin));
    // A null property list sends no PropertyList parameter, while an empty array sends an empty
    // VALUE.ARRAY; property names are inserted without escaping.
    if (properties != null) {
      propXML = "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\">" +
	"<VALUE.ARRAY>";
      for (int q=0; q<properties.length; q++) {
        propXML = propXML.concat("<VALUE>"+properties[q]+"</VALUE>");
      }
      propXML = propXML.concat("</VALUE.ARRAY></IPARAMVALUE>");
    }
    String oParam;
    // IParam name=OBJECTNAME
    if (opath.getKeys() != null && opath.getKeys().size() > 0) {
      try {
        // The property-list XML is placed ahead of OBJECTNAME in the same raw-parameter string.
        oParam = propXML.concat("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + 
	 "\">" + opath.toXml() + "</IPARAMVALUE>");
      } catch (MalformedURLException mue) {
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, mue);
      }
    }
    else oParam = propXML.concat("<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" + 
      "<CLASSNAME NAME=\"" + opath.getObjectName() + "\"></CLASSNAME>" +
      "</IPARAMVALUE>");
    if (resultClass != null) {
      // IParam name=resultClass
      oParam = oParam.concat("<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\">" +
      "<CLASSNAME NAME=\"" + resultClass + "\"></CLASSNAME>" +
      "</IPARAMVALUE>");
    }
    // Finally, make the method call
    XMLNode xn = intrinsicMethod(op, opath, commandName, pl, oParam);
    // Unlike XMLReferenceNames.getNames, an empty reply here returns null rather than an empty
    // enumeration.
    if (xn == null) return null;
    SimpleEnum se = new SimpleEnum();
    CIMInstance ci;
    Vector res = new Vector();
    while (xn != null) {
      // res is reused for each element, so it is cleared before every call to getObjectWithPath.
      res.removeAllElements();
      CIMObjectPath xf = getObjectWithPath(xn, res);
      if (xf != null && res.size() > 0) {
	// Each reply element must decode to exactly one object; more than one aborts with code 1.
	if (res.size() > 1)
          throw new CIMException(CIMException.CIM_ERR_FAILED, 
			"getObjectWithPath returned multiple values");
	Object o = res.elementAt(0);
        // Only instances are collected; other element types are skipped
        if (o instanceof CIMInstance) {
          ci = (CIMInstance)o;
          se.addElement(ci);
        }
      }
      xn = xn.getNext();
    }
    return se;
  }
}
