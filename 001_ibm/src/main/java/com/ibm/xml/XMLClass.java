/*
 * Shared helpers for CIM-XML operations that turn NAMESPACE, INSTANCENAME and object-with-path
 * nodes into namespace strings, CIMObjectPath keys and CIMClass or CIMInstance objects, and that
 * write a path back as an IPARAMVALUE. getObjectWithPath reads the path first and then hands the
 * following CLASS or INSTANCE element to readClass or readInstance; readClass also writes the
 * class name into that path. Subclasses call getInstanceName to fill a path in place, so the
 * caller's CIMObjectPath is changed rather than a new one returned.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;

import java.net.MalformedURLException;
import java.util.Vector;

/**
 * Base for XML operations that read classes, instances and paths.
 */
public abstract class XMLClass extends XMLOperationGeneric {
    /**
     * Joins the non-empty name attributes of every NAMESPACE node in the sibling list with slashes
     * after a leading one. For example, nodes root and cimv2 give "/root/cimv2", and with none
     * found the result is just "/".
     */
    public static String getNameSpace(XMLNode top) {
		XMLNode child;
		
		boolean beginning = true;
		String ns = "/";
		for (child = top; child != null; child = child.getNext()) {
			if (child.getToken() == XMLNode.XML_ELEMENT_NAMESPACE) {
				String val = child.getAttribute(XMLEnumerateClassNames.paramName);
				if (val != null && !val.equals(""))
					if (beginning) {
						beginning = false;
						ns += val;
					} else
						ns += ("/" + val);
			}
		}
		return ns;
    }
	/**
	 * Reads an object with path, adds the class or instance to someValues
	 * and returns its path, or null if the node is no object with path.
	 */
	public static CIMObjectPath
	  getObjectWithPath(XMLNode objNode, Vector someValues) throws CIMException {
		int token = objNode.getToken();
		XMLNode child = objNode.getChild();
		
		// A node without a child throws here, before its token is checked, even when it would
		// otherwise return null.
		if (child == null)
			throw new CIMException(CIMException.CIM_ERR_FAILED, "Missing element in object with path declaration");
		
		if (token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHPATH) {
			// The path is read from the first child, and the CLASS or INSTANCE element must be the
			// next element after it.
			CIMObjectPath cop = new CIMObjectPath(child);
			int tk2 = child.getToken();
			if (tk2 == XMLNode.XML_ELEMENT_CLASSPATH) {
				someValues.addElement(readClass(
				  child.mustNextElement(XMLNode.XML_ELEMENT_CLASS),
				  cop));
			} else if (tk2 == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				someValues.addElement(
				  readInstance(
					child.mustNextElement(XMLNode.XML_ELEMENT_INSTANCE),
					cop));
			} else {
				throw new CIMException(CIMException.CIM_ERR_FAILED, "Require instance or class in object with path declaration");
			}
			return cop;
		} else if (token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH) {
			CIMObjectPath cop = new CIMObjectPath(child);
			int tk2 = child.getToken();
			if (tk2 == XMLNode.XML_ELEMENT_LOCALCLASSPATH) {
				someValues.addElement(readClass(
				  child.mustNextElement(XMLNode.XML_ELEMENT_CLASS),
				  cop));
			} else if (tk2 == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
				someValues.addElement(
				  readInstance(
					child.mustNextElement(XMLNode.XML_ELEMENT_INSTANCE),
					cop));
			} else {
				throw new CIMException(CIMException.CIM_ERR_FAILED, "Require instance or class in object with path declaration");
			}
			return cop;
		}
		return null;
    }
    static CIMClass readClass(XMLNode child, CIMObjectPath cop)
      throws CIMException {
		CIMClass cm;
		int tk2 = child.getToken();
		
		if (tk2 == XMLNode.XML_ELEMENT_CLASS) {
			cm = new CIMClass(child);
			// The class's own name overwrites the object name in the path read before it.
			cop.setObjectName(cm.getName());
		} else {
			throw new CIMException(CIMException.CIM_ERR_FAILED, "Needed <CLASS>, found " + tk2);
		}
		return cm;
    }
    static CIMInstance readInstance(XMLNode child, CIMObjectPath cop)
      throws CIMException {
		int token = child.getToken();
		
		if (token == XMLNode.XML_ELEMENT_INSTANCE) {
			return new CIMInstance(child);
		} else {
			throw new CIMException(CIMException.CIM_ERR_FAILED,
			  "Needed <INSTANCE>, found " + token);
		}
    }
    /**
     * Fills cop in place. Its object name comes from the INSTANCENAME class-name attribute, and
     * its keys are replaced only when the element has children; with no child the old keys stay.
     */
    public static void getInstanceName(XMLNode top, CIMObjectPath cop)
      throws CIMException {
		String className;
		Vector keys = new Vector();
		XMLNode child, xn;
		
		xn = top.mustFindElement(XMLNode.XML_ELEMENT_INSTANCENAME);
		className = xn.getAttribute(XMLOperationGeneric.XMLP_CLASSNAME);
		cop.setObjectName(className);
		int token;
		child = xn.getChild();
		if (child == null)
			return;
		
		token = child.getToken();
		if (token == XMLNode.XML_ELEMENT_KEYBINDING) {
			// Every sibling must then be a KEYBINDING whose first child is a KEYVALUE or
			// VALUE.REFERENCE; each becomes a property named by the binding.
			for (; child != null; child = child.getNext()) {
				child.mustElement(XMLNode.XML_ELEMENT_KEYBINDING);
				String keyName = child.getAttribute(paramName);
				XMLNode tmpNode = child.getChild();
				int token2 = tmpNode.getToken();
				if (token2 != XMLNode.XML_ELEMENT_KEYVALUE &&
				  token2 != XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
					throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Not a valid instance declaration");
				}
				CIMValue cv = new CIMValue(tmpNode);
				if (cv.getValue() instanceof CIMObjectPath) {
					CIMObjectPath refOP = (CIMObjectPath) cv.getValue();
					// A reference key with no namespace, or a blank one, inherits cop's namespace
					// so it resolves against the same namespace as the outer path.
					if (refOP.getNameSpace() == null || refOP.getNameSpace().trim().equals("")) {
						refOP.setNameSpace(cop.getNameSpace());
						cv = new CIMValue(refOP, new CIMDataType(CIMDataType.REFERENCE));
					}
				}
				CIMProperty cp = new CIMProperty();
				cp.setName(keyName);
				cp.setType(cv.getType());
				cp.setValue(cv);
				keys.addElement(cp);
			}
		} else if (token == XMLNode.XML_ELEMENT_KEYVALUE ||
		  token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
			CIMObjectPath tmpOp = new CIMObjectPath(className, cop.getNameSpace());
			String val;
			// A VALUE.REFERENCE is stored as its path's string form, and a KEYVALUE as its
			// unescaped text.
			if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE)
				val = (new CIMValue(child)).getValue().toString();
			else
				val = child.getUnescapeText();
			// A single unnamed key value is stored as a string property
			CIMProperty cp = new CIMProperty();
			cp.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
			cp.setValue(new CIMValue(val, CIMDataType.getPredefinedType(CIMDataType.STRING)));
			keys.addElement(cp);
		} else {
			throw new CIMException(CIMException.CIM_ERR_FAILED, "not a valid instance declaration");
		}
		cop.setKeys(keys);
    }
	
    /**
     * Wraps the path's XML in an IPARAMVALUE when paramName is non-null and returns the bare XML
     * otherwise; a MalformedURLException becomes CIM_ERR_FAILED.
     */
    protected static String instanceNameToKey(CIMObjectPath op, String paramName)
      throws CIMException {
		String xmlString = "";
		if (paramName != null)
			xmlString += "<IPARAMVALUE NAME=\"" + paramName + "\">";
		try {
			xmlString += op.toXml();
		} catch (MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, e);
		}
		if (paramName != null)
			xmlString += "</IPARAMVALUE>";
		return xmlString;
    }
}
