/*
 * Serves the ReferenceNames operation from both sides. On the server, execute reads a parsed
 * request, narrows the target path from its OBJECTNAME parameter, asks the object store handle for
 * the matching reference paths and writes each one back as XML. On the client, getNames builds the
 * same request, sends it through intrinsicMethod and rebuilds paths from the elements of the
 * reply. The two static fields are set once, when the class loads.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handle the CIM ReferenceNames operation. Execute the command by calling the
 * local CIM object store.
 */
public class XMLReferenceNames extends XMLClass {
  static String commandName = "ReferenceNames";
  /**
   * Filled once by the static block below with the two parameter attributes this operation
   * accepts.
   */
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
      // Find the object name parameter ...
      XMLNode xn = xmlParams;
      // The labeled block lets any branch end the scan at the first OBJECTNAME parameter; if there
      // is none, path stays as passed in.
      make_path: {
      while (xn != null) {
        if (xn.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
	  String n = xn.getAttribute(paramName);
	  if (n != null && n.equalsIgnoreCase(XMLP_OBJECTNAME)) {
	    XMLNode xc = xn.getChild();
	    if (xc == null) break make_path;  // One level only
	    int et = xc.getToken();
	    // A CLASSNAME child replaces the path with a class-only path in the same namespace, so any
	    // keys it held are dropped.
	    if (et == XMLNode.XML_ELEMENT_CLASSNAME) {
              // Fix the path -- replace object path components
              String cn = xc.mustGetAttribute("NAME");
	      path = new CIMObjectPath(cn, path.getNameSpace());
	      break make_path;
	    }
	    else if (et == XMLNode.XML_ELEMENT_INSTANCENAME) getInstanceName(xc, path);
	    break make_path;
	  }
	}
	xn = xn.getNext();
      }
      }
      // The result class is taken from the NAME-style attribute of a CLASSNAME element inside the
      // ResultClass parameter; a null enumeration produces no output.
      Enumeration e = ch.referenceNames(path, 
        xmlParams.extractParameterValueAttr(XMLP_RESULTCLASS, 
	  XMLNode.XML_ELEMENT_CLASSNAME, paramName), role);
      if (e != null)
        while (e.hasMoreElements()) {
          CIMObjectPath cop = (CIMObjectPath)e.nextElement();
          CIMNameSpace cns = cop.getFullNameSpace();
          // A path with no full namespace is printed bare, one whose namespace has no host is
          // wrapped as a local instance path, and one with a host is wrapped as a full instance
          // path.
          if (cns == null)
            out.println(cop.toXml());
          else if (cns.getHost() == null)
            out.println("<OBJECTPATH><LOCALINSTANCEPATH>" + 
              cns.toXml(true) + cop.toXml() + 
		"</LOCALINSTANCEPATH></OBJECTPATH>");
	  else
            out.println("<OBJECTPATH><INSTANCEPATH>" + 
              cns.toXml(false) + cop.toXml() + 
		"</INSTANCEPATH></OBJECTPATH>");
        }
  }

  /**
   * Helper function to get the list of ObjectPaths and return them.
   */
  public static Enumeration getNames(HTTPOutput op, CIMObjectPath opath, 
        String resultClass, String role) 
	throws CIMException {
    Vector pl = new Vector();
    op.setMethod(commandName);
    // Add the arguments
    // IParam name=role
    if (role != null) pl.addElement(new Param(XMLP_ROLE, role));
    String oParam;
    // IParam name=OBJECTNAME
    if (opath.getKeys() != null && opath.getKeys().size() > 0) {
      try {
        oParam = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
          opath.toXml() + "</IPARAMVALUE>";
      } catch (MalformedURLException mue) {
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, mue);
      }
    }
    else oParam =  "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" + 
      "<CLASSNAME NAME=\"" + opath.getObjectName() + "\"></CLASSNAME>" +
      "</IPARAMVALUE>";
    if (resultClass != null) {
      // IParam name=resultClass
      oParam = oParam.concat("<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\">" +
      "<CLASSNAME NAME=\"" + resultClass + "\"></CLASSNAME>" +
      "</IPARAMVALUE>");
    }
    // Finally, make the method call
    XMLNode xn = intrinsicMethod(op, opath, commandName, pl, oParam);
    SimpleEnum se = new SimpleEnum();
    // A null reply yields an empty enumeration rather than null.
    if (xn == null) return se;
    CIMObjectPath obp;
    while (xn != null) {
      int t = xn.getToken();
      // OBJECTPATH holds the real path one level down, and an empty one is skipped; CLASSNAME and
      // INSTANCENAME replies take the request's namespace; any other element aborts the whole
      // result with an XML error.
      if (t == XMLNode.XML_ELEMENT_OBJECTPATH) {
        XMLNode xc = xn.getChild();
	if (xc == null) { 
		xn = xn.getNext();
		continue;
	}
	obp = new CIMObjectPath(xc);
      } 
      else if (t == XMLNode.XML_ELEMENT_INSTANCEPATH)
	  obp = new CIMObjectPath(xn);
      else if (t == XMLNode.XML_ELEMENT_CLASSNAME) {
        String cl = xn.mustGetAttribute("NAME");
	obp = new CIMObjectPath(cl, opath.getNameSpace());
      } else if (t == XMLNode.XML_ELEMENT_INSTANCENAME) {
        obp = new CIMObjectPath();
	obp.setNameSpace(opath.getNameSpace());
        getInstanceName(xn, obp);
      }
      else
        throw new CIMException(CIMException.XMLERROR, 
	  "XMLReferenceNames.getNames",
	  "Element cannot be used to extract a path");
      se.addElement(obp);
      xn = xn.getNext();
    }
    return se;
  }
}
