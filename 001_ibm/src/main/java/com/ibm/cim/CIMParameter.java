/*
 * Holds one CIM method parameter and converts it between CIM-XML and text. The Node constructor
 * reads any of the four PARAMETER elements into a CIMDataType and a qualifier list, and toMOF and
 * toXml write it back out. Reference arrays have no CIMDataType of their own. They are kept as a
 * reference type plus the refArray flag and its size, and both writers read these to choose the
 * output form.
 */
package com.ibm.cim;

import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * A parameter of a CIM method: name, data type and qualifiers (the "in" and "out" qualifiers
 * tell the direction). In CIM-XML it is one of PARAMETER, PARAMETER.REFERENCE, PARAMETER.ARRAY
 * and PARAMETER.REFARRAY.
 */
public class CIMParameter extends CIMElement implements Cloneable {

    private CIMDataType type = null;
    private Vector qualifiers;
    // an array of references, which CIMDataType has no type for
    private boolean refArray = false;
    /**
     * A value of -1 means no ARRAYSIZE was given. It is only read when refArray is set.
     */
    private int refArraySize = -1;

    /**
     * Every constructor starts with an empty qualifier vector, so getQualifier, toMOF and toXml
     * never meet a null list.
     */
    public CIMParameter() {
	qualifiers = new Vector();
    }

    public CIMParameter(String name) {
	super(name);
	qualifiers = new Vector();
    }

    /**
     * Builds the parameter from one of the four PARAMETER elements. Any error is rethrown as
     * InstantiationError, like the other element constructors.
     */
    public CIMParameter(Node parameterNode) {
	qualifiers = new Vector();
	XMLNode node = XMLNode.getXMLNode(parameterNode);
	int token = node.getToken();
	if (token != XMLNode.XML_ELEMENT_PARAMETER
	    && token != XMLNode.XML_ELEMENT_PARAMETER_REFERENCE
	    && token != XMLNode.XML_ELEMENT_PARAMETER_ARRAY
	    && token != XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)
	    throw new InstantiationError("Not a parameter node");
	try {
	    setName(node.mustGetAttribute(XMLParameters.paramName));
	    String arraySize = node.getAttribute(XMLParameters.paramArraySize);
	    // -1 stands for a missing ARRAYSIZE attribute. Text that is not a number fails here with
	    // NumberFormatException, which is rethrown below as InstantiationError.
	    int size = (arraySize != null) ? Integer.parseInt(arraySize) : -1;

	    if (token == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE
		|| token == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY) {
		// REFERENCECLASS may be absent. toXml writes that attribute only when the type gives a
		// class name.
		type = new CIMDataType(node.getAttribute(XMLParameters.paramReferenceClass));
		if (token == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY) {
		    refArray = true;
		    refArraySize = size;
		}
	    } else {
		// TYPE is first read as a scalar type. For PARAMETER.ARRAY it is then swapped for the
		// matching array type: TYPE="uint16" ARRAYSIZE="4" gives the uint16 array type with size
		// 4, and no ARRAYSIZE gives the array type without a size.
		type = CIMDataType.getDataType(node.mustGetAttribute(XMLParameters.paramTypeAssign));
		if (token == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) {
		    int arrayType = CIMDataType.findArrayType(type.getType());
		    if (size != -1)
			type = new CIMDataType(arrayType, size);
		    else
			type = new CIMDataType(arrayType);
		}
	    }

	    // Only QUALIFIER children are kept; any other child element is skipped.
	    for (XMLNode q = node.getChild(); q != null; q = q.getNext()) {
		if (q.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)
		    qualifiers.addElement(new CIMQualifier(q));
	    }
	} catch (CIMException e) {
	    throw new InstantiationError(e.toString());
	} catch (NumberFormatException e) {
	    throw new InstantiationError(e.toString());
	}
    }

    public CIMDataType getType() {
	return type;
    }

    public void setType(CIMDataType type) {
	this.type = type;
    }

    public Vector getQualifiers() {
	return qualifiers;
    }

    public void setQualifiers(Vector qualifiers) {
	// null becomes an empty vector, so the loops over qualifiers need no null check.
	this.qualifiers = (qualifiers != null) ? qualifiers : new Vector();
    }

    /**
     * Returns the qualifier of that name, ignoring case, or null.
     */
    public CIMQualifier getQualifier(String qualifierName) {
	// Linear scan that passes over qualifiers with a null name; if names repeat, the first match
	// wins.
	for (int i = 0; i < qualifiers.size(); i++) {
	    CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
	    if (q.getName() != null && q.getName().equalsIgnoreCase(qualifierName))
		return q;
	}
	return null;
    }

    /**
     * The qualifier vector is copied; the qualifiers and the type are shared.
     */
    public Object clone() {
	CIMParameter p = new CIMParameter(getName());
	p.type = type;
	p.qualifiers = (Vector) qualifiers.clone();
	p.refArray = refArray;
	p.refArraySize = refArraySize;
	return p;
    }

    public String toMOF() {
	StringBuffer mof = new StringBuffer();
	if (qualifiers.size() > 0) {
	    mof.append("[");
	    for (int i = 0; i < qualifiers.size(); i++) {
		if (i > 0)
		    mof.append(",");
		mof.append(((CIMQualifier) qualifiers.elementAt(i)).toMOF());
	    }
	    mof.append("]");
	}
	mof.append(type.toMOF()).append(" ").append(getName());
	// Reference arrays put the size after the name: size 3 gives "name[3]", and no size gives
	// "name[]".
	if (refArray)
	    mof.append((refArraySize != -1) ? "[" + refArraySize + "]" : "[]");
	return mof.toString();
    }

    public String toXml() throws MalformedURLException {
	String name = getName();
	if (name == null)
	    throw new MalformedURLException("parameter must have name");
	if (type == null)
	    throw new MalformedURLException("Parameter " + name + " has no type defined");

	StringBuffer xml = new StringBuffer();
	String element;
	// Reference types are tested first, and refArray then picks between the two reference
	// elements.
	if (type.isReferenceType()) {
	    element = refArray ? "PARAMETER.REFARRAY" : "PARAMETER.REFERENCE";
	    xml.append("<" + element + " NAME=\"" + name + "\"");
	    if (type.getRefClassName() != null)
		xml.append(" REFERENCECLASS=\"" + type.getRefClassName() + "\"");
	    if (refArray && refArraySize != -1)
		xml.append(" ARRAYSIZE=\"" + refArraySize + "\"");
	} else if (type.isArrayType()) {
	    element = "PARAMETER.ARRAY";
	    // TYPE must name the element type, so findSimpleType turns the array type back into its
	    // scalar type before it is written.
	    xml.append("<" + element + " NAME=\"" + name + "\" TYPE=\""
		       + CIMDataType.getPredefinedType(CIMDataType.findSimpleType(type.getType())).toXml()
		       + "\"");
	    if (type.getSize() != -1)
		xml.append(" ARRAYSIZE=\"" + type.getSize() + "\"");
	} else {
	    element = "PARAMETER";
	    xml.append("<" + element + " NAME=\"" + name + "\" TYPE=\"" + type.toXml() + "\"");
	}
	// The chosen element name is kept so the closing tag matches the opening one.
	xml.append(">");
	for (int i = 0; i < qualifiers.size(); i++)
	    xml.append(((CIMQualifier) qualifiers.elementAt(i)).toXml());
	xml.append("</" + element + ">");
	return xml.toString();
    }
}
