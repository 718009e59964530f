package com.ibm.xml;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Handle the CIM SetProperty operation. Execute the command by calling the
 * local CIM object store.
 */
public class XMLSetProperty extends XMLClass {
  /**
   * The XML parameters that are allowed for this class.
   */
  static int[] allowedElements = { XMLNode.XML_ELEMENT_IPARAMVALUE };
  static String commandName = "SetProperty";
  static Vector allowedAttrs = new Vector();

  static {
      allowedAttrs.addElement(new XMLAttribute(paramName,
	 XMLP_PROPERTYNAME));
  }

  /**
   * Execute the operation using the specified paramaters.
   */
  public void execute(HTTPWriter out, XMLNode xmlParams, CIMObjectPath path,
		      CIMOMHandle ch) throws CIMException, MalformedURLException {
      String pn;
      XMLNode xn;
      CIMValue nv;
      // Property name, NewValue and InstanceName are each required; a missing one fails with code
      // 4 before the handle is called.
      pn = xmlParams.extractParameterValue(XMLP_PROPERTYNAME, (String)null);
      if (pn == null)
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
		"Cannot find property Name");
      xn = xmlParams.findElementAndParameter(XMLP_NewValue);
      if (xn == null) 
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
  	     "Cannot find Newvalue attribute");
      nv = new CIMValue(xn);
      xn = xmlParams.findElementAndParameter(XMLP_INSTANCENAME);
      if (xn == null)
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, 
		"Could not find InstanceName");
      // The instance keys are written into the incoming path, so the path passed in is changed in
      // place.
      getInstanceName(xn, path);
      ch.setProperty(path, pn, nv);
  }

  /**
   * Perform the SetProperty operation.
   */
  public static void setProperty(HTTPOutput op, CIMObjectPath opath, 
	String pn, CIMValue cv) throws CIMException {
    // Add the arguments
    Vector pl = new Vector();
    op.setMethod(commandName);
    try {
      pl.addElement(new Param(XMLP_PROPERTYNAME, pn));
      // The new value is sent in XML form; a rendering failure becomes code 4 without the
      // underlying cause.
      pl.addElement(new Param(XMLP_NewValue, 1, cv.toXml()));
    } catch (MalformedURLException mue) {
      throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER); 
    }
    // Finally, make the method call
    intrinsicMethod(op, opath, commandName, pl, instanceNameToKey(opath, "InstanceName"));
  }
}
