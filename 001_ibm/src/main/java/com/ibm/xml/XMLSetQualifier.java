/*
 * Handles the SetQualifier operation. execute checks that the request parameter is the qualifier
 * declaration, builds a qualifier type from its declaration child and stores it under the path
 * renamed to that qualifier. setQualifier sends the same declaration from the client side.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;

/**
 * Handle the CIM SetQualifier operation.
 * @see XMLQualifier.
 */
public class XMLSetQualifier extends XMLQualifier {
  static String commandName = "SetQualifier";

  /**
   * Execute this operation. 
   */
  public void execute( HTTPWriter out, XMLNode xmlParams,
                       CIMObjectPath path, CIMOMHandle ch) 
	throws CIMException, MalformedURLException {
      // First, extract the parameters ... 
      if (! xmlParams.mustGetAttribute(paramName)
                .equalsIgnoreCase(XMLP_QUALIFIERDECL))
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
		"Cannot find qualifier declaration argument");
      XMLNode xn = xmlParams.mustChildFindElement(
			XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
      // processQualifierDecl fills qt from the element, and it must run before getName is read
      // below.
      CIMQualifierType qt = new CIMQualifierType();
      processQualifierDecl(xn, qt);
      // The object name comes from the declaration itself, not from the incoming path.
      path.setObjectName(qt.getName());
      ch.setQualifierType(path, qt);
  }

  /**
   * Perform the SetQualifier operation.
   */
  public static void setQualifier(HTTPOutput op, CIMObjectPath opath,
	CIMQualifierType qt) throws CIMException {
    op.setMethod(commandName);
    try {
      // The declaration is sent as a single QualifierDeclaration parameter and the reply is not
      // read; a MalformedURLException while building it becomes a generic failure.
      intrinsicMethod(op, opath, commandName, 
        "<IPARAMVALUE NAME=\"QualifierDeclaration\">" + 
	qt.toXml() + "</IPARAMVALUE>");
      return;
    } catch (MalformedURLException mue) {
      throw new CIMException(CIMException.CIM_ERR_FAILED);
    }
  }
}
