/*
 * Represents one CIM property: a name kept through the inherited setName and getName, a data type,
 * an optional value, an ordered qualifier list, the originating class, a propagated flag and the
 * name of a property it overrides. Instances come from the simple constructors or from a PROPERTY,
 * PROPERTY.ARRAY or PROPERTY.REFERENCE DOM element, whose leading QUALIFIER children and next
 * child supply qualifiers and value. Qualifier lookups match names case-insensitively. The object
 * is written out as MOF text or CIM-XML, and clone and filter make copies that can leave out
 * qualifiers or propagated properties.
 */
package com.ibm.cim;

import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

public class CIMProperty extends CIMElement implements Comparable {
    private String origClass;
    /**
     * Null until a type is supplied; toXml reports a property with no type as a
     * MalformedURLException.
     */
    private CIMDataType data = null;
    /**
     * Order is kept, and it is the order used in MOF and XML output.
     */
    private Vector pQualifiers;
    private CIMValue value = null;
    private boolean propagated = false;
    private String override = null;
    /**
     * Stays -1 here; filter carries it over to a copy, while clone does not.
     */
    private int sizeDataType = -1;

    public CIMProperty() {
	pQualifiers = new Vector();
    }

    public CIMProperty(String propertyName) {
	super (propertyName);
	pQualifiers = new Vector();
    }

    /**
     * The type is taken from the value, so anyValue must not be null.
     */
    public CIMProperty(String propertyName, CIMValue anyValue) {
	super (propertyName);
	value = anyValue;
	data = anyValue.getType();
	pQualifiers = new Vector();
    }

    /**
     * Any other element token raises InstantiationError, and so does a missing NAME, because the
     * CIMException thrown inside the try block is rewrapped.
     */
    public CIMProperty(Node propertyNode) {
	pQualifiers = new Vector();
	XMLNode property = XMLNode.getXMLNode(propertyNode);
	int propType = property.getToken();
	if (propType != XMLNode.XML_ELEMENT_PROPERTY
	    && propType != XMLNode.XML_ELEMENT_PROPERTY_ARRAY
	    && propType != XMLNode.XML_ELEMENT_PROPERTY_REF)
	    throw new InstantiationError("Not a property node");
	try {
	    String str = property.getAttribute(XMLParameters.paramName);
	    String typeAssign
		= property.getAttribute(XMLParameters.paramTypeAssign);
	    String classOrigin
		= property.getAttribute(XMLParameters.paramClassOrigin);
	    String prop
		= property.getAttribute(XMLParameters.paramPropagated);
	    if (str == null) {
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No property name");
	    }
	    // A reference property takes its type from REFERENCECLASS and does not read TYPE.
	    if (propType == XMLNode.XML_ELEMENT_PROPERTY_REF) {
		String referenceClassName
		    = property.getAttribute
		      (XMLParameters.paramReferenceClass);
		data = new CIMDataType(referenceClassName);
	    } else if (typeAssign != null)
		data = CIMDataType.getDataType(typeAssign);
	    // For an array, the scalar type read above is turned into its array form. ARRAYSIZE, when
	    // present, must parse as an integer; non-numeric text escapes as NumberFormatException,
	    // which the catch below does not handle.
	    if (propType == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) {
		String arraySize
		    = property.getAttribute(XMLParameters.paramArraySize);
		if (arraySize != null)
		    data = new CIMDataType
			       (CIMDataType.findArrayType(data.getType()),
				new Integer(arraySize).intValue());
		else
		    data = new CIMDataType
			       (CIMDataType.findArrayType(data.getType()));
	    }
	    if (data == null)
		new CIMException(CIMException.CIM_ERR_FAILED, new StringBuffer().append
					("Property was null datatype ").append
					(str).toString());
	    setName(str);
	    if (classOrigin != null)
		setOriginClass(classOrigin);
	    // Only a case-insensitive "true" marks the property propagated; any other text or a
	    // missing attribute gives false.
	    if (prop != null && prop.equalsIgnoreCase("true"))
		setPropagated(true);
	    else
		setPropagated(false);
	    // Qualifiers must come before the value: leading QUALIFIER children are collected in
	    // document order, the first child of any other kind becomes the value, and nothing after
	    // it is read.
	    XMLNode sub = property.getChild();
	    while (sub != null
		   && sub.getToken() == XMLNode.XML_ELEMENT_QUALIFIER) {
		pQualifiers.addElement(new CIMQualifier(sub));
		sub = sub.getNext();
	    }
	    if (sub != null) {
		// The parsed value is converted to the data type worked out above through CIMOMCast.
		value = CIMOMCast.castDataType(new CIMValue(sub), data);
	    }
	} catch (CIMException cex) {
	    throw new InstantiationError(cex.toString());
	}
    }

    public boolean isReference() {
	return data.isReferenceType();
    }

    /**
     * Returns the live Vector, so changes a caller makes to it alter this property.
     */
    public Vector getQualifiers() {
	return pQualifiers;
    }

    /**
     * Replaces the list only if every element is a CIMQualifier; a null argument or a single stray
     * element leaves the old list and returns without any signal. The Vector is stored as given,
     * and an empty one is accepted.
     */
    public void setQualifiers(Vector newQualifiers) {
	if (newQualifiers != null) {
	    int count = 0;
	    while (count < newQualifiers.size()) {
		if (newQualifiers.elementAt(count) instanceof CIMQualifier)
		    count++;
		else
		    return;
	    }
	    pQualifiers = newQualifiers;
	}
    }

    public String getOriginClass() {
	return origClass;
    }

    public void setOriginClass(String className) {
	origClass = className;
    }

    public CIMValue getValue() {
	return value;
    }

    public void setValue(CIMValue value) {
	this.value = value;
    }

    public CIMDataType getType() {
	return data;
    }

    public void setType(CIMDataType type) {
	data = type;
    }

    public boolean getPropagated() {
	return propagated;
    }

    public void setPropagated(boolean value) {
	propagated = value;
    }

    public String getOverridingProperty() {
	return override;
    }

    public void setOverridingProperty(String overridingProperty) {
	override = overridingProperty;
    }

    /**
     * True when any qualifier is named "key" in any letter case; the qualifier's own value is not
     * looked at.
     */
    public boolean isKey() {
	int count = 0;
	while (count < pQualifiers.size()) {
	    if (((CIMQualifier) pQualifiers.elementAt(count)).getName()
		    .equalsIgnoreCase("key"))
		return true;
	    count++;
	}
	return false;
    }

    /**
     * Returns the first qualifier whose name matches case-insensitively, or null.
     */
    public CIMQualifier getQualifier(String string) {
	int count = 0;
	while (count < pQualifiers.size()) {
	    CIMQualifier qualifier = (CIMQualifier) pQualifiers.elementAt(count);
	    if (qualifier.getName().equalsIgnoreCase(string))
		return qualifier;
	    count++;
	}
	return null;
    }

    /**
     * Replaces the first qualifier with a matching name in place, keeping its position, and
     * returns the new one. With no match nothing is added and null comes back, unlike
     * addQualifier.
     */
    public CIMQualifier setQualifier(CIMQualifier qualifier) {
	int count = 0;
	while (count < pQualifiers.size()) {
	    CIMQualifier cimQualifier
		= (CIMQualifier) pQualifiers.elementAt(count);
	    if (cimQualifier.getName().equalsIgnoreCase(qualifier.getName())) {
		pQualifiers.setElementAt(qualifier, count);
		return qualifier;
	    }
	    count++;
	}
	return null;
    }

    /**
     * Appends only when no qualifier of that name exists; an existing one is kept, not replaced,
     * so use setQualifier to change it.
     */
    public void addQualifier(CIMQualifier qualifier) {
	int count = 0;
	while (count < pQualifiers.size()) {
	    CIMQualifier cimQualifier
		= (CIMQualifier) pQualifiers.elementAt(count);
	    if (cimQualifier.getName().equalsIgnoreCase(qualifier.getName()))
		return;
	    count++;
	}
	pQualifiers.addElement(qualifier);
    }

    public void removeQualifier(String name) {
	int count = 0;
	while (count < pQualifiers.size()) {
	    if (((CIMQualifier) pQualifiers.elementAt(count)).getName()
		    .equalsIgnoreCase(name))
		pQualifiers.removeElementAt(count);
	    count++;
	}
    }

    public Object clone() {
	return clone(true, true);
    }

    /**
     * The second flag is not read. The copy shares the same CIMDataType object and gets a new
     * CIMValue built from the same inner value and type. Qualifiers are cloned one by one when
     * cloneQualifiers is true; otherwise the copy keeps the empty Vector from its constructor.
     */
    public Object clone
	(boolean cloneQualifiers, boolean ignored) {
	CIMProperty temp = new CIMProperty();
	temp.setName(getName());
	temp.data = data;
	if (origClass != null)
	    temp.origClass = origClass;
	if (override != null)
	    temp.override = override;
	if (value != null)
	    temp.value = new CIMValue(value.getValue(), value.getType());
	if (cloneQualifiers == true && pQualifiers != null) {
	    temp.pQualifiers = new Vector();
	    int count = 0;
	    while (count < pQualifiers.size()) {
		CIMQualifier qale = (CIMQualifier) pQualifiers.elementAt(count);
		temp.pQualifiers.addElement(qale.clone());
		count++;
	    }
	}
	return temp;
    }

    /**
     * For a property named Caption with a value, this gives "Caption=" + the value's MOF + ";\n";
     * with no value it gives an empty string.
     */
    public String toStaticMOF() {
	String ret = new String();
	if (value != null)
	    ret = ret.concat(getName()).concat("=").concat(value.toMOF())
		      .concat(";\n");
	return ret;
    }

    /**
     * With two qualifiers and a value, the result is "[" + q1 + "," + q2 + "]" + type + " " + name
     * + "=" + value + ";\n". The bracket part is left out when there are no qualifiers, and
     * "=value" is left out when the value is null.
     */
    public String toMOF() {
	String ret = new String();
	if (pQualifiers != null && pQualifiers.size() > 0) {
	    ret = ret.concat("[");
	    int count = 0;
	    while (count < pQualifiers.size()) {
		CIMQualifier qale = (CIMQualifier) pQualifiers.elementAt(count);
		if (count > 0)
		    ret = ret.concat(",");
		ret = ret.concat(qale.toMOF());
		count++;
	    }
	    ret = ret.concat("]");
	}
	ret = ret.concat(data.toMOF()).concat(" ").concat(getName());
	if (value != null)
	    ret = ret.concat("=").concat(value.toMOF());
	ret = ret.concat(";\n");
	return ret;
    }

    public String toXml() throws MalformedURLException {
	return toXml(false, true, true);
    }

    /**
     * ignoreProperty suppresses a propagated property by returning an empty string, and the other
     * two flags drop QUALIFIER children and the CLASSORIGIN attribute. The name check runs first,
     * so a nameless property fails even when it would have been suppressed.
     */
    public String toXml
	(boolean ignoreProperty, boolean includeQualifier,
	 boolean includeClassOrigin) throws MalformedURLException {
	StringBuffer xml = new StringBuffer();
	boolean reference = false;
	boolean valueArray = false;
	String string = getName();
	if (string == null)
	    throw new MalformedURLException("property must have name");
	if (ignoreProperty && propagated)
	    return "";
	if (data != null) {
	    valueArray = data.isArrayType();
	    reference = data.isReferenceType();
	    // Array is tested before reference, so the element is PROPERTY.ARRAY, then
	    // PROPERTY.REFERENCE, else PROPERTY, and the closing tag below follows the same choice.
	    // For arrays, TYPE names the element's simple type rather than the array type.
	    if (valueArray) {
		xml = xml.append
			  (new StringBuffer().append
			       ("<PROPERTY.ARRAY NAME=\"").append
			       (string).append
			       ("\" ").append
			       ("TYPE=\"")
			       .append(CIMDataType.getPredefinedType
				       (CIMDataType.findSimpleType
					    (data.getType()))
					   .toXml())
			       .append("\" ").toString());
		int arrSize = data.getSize();
		// A size of -1 leaves out the ARRAYSIZE attribute.
		if (arrSize != -1)
		    xml = xml.append(new StringBuffer().append
					 ("ARRAYSIZE=\"").append
					 (arrSize).append
					 ("\" ").toString());
	    } else if (reference)
		xml = xml.append
			  (new StringBuffer().append
			       ("<PROPERTY.REFERENCE NAME=\"").append
			       (string).append("\" ").append
			       ("REFERENCECLASS=\"")
			       .append(data.getRefClassName())
			       .append("\" ").toString());
	    else
		xml = xml.append(new StringBuffer().append
				     ("<PROPERTY NAME=\"").append
				     (string).append("\" ").append
				     ("TYPE=\"")
				     .append(data.toXml()).append("\" ")
				     .toString());
	    if (includeClassOrigin && origClass != null)
		xml = xml.append(new StringBuffer().append
				     ("CLASSORIGIN=\"").append
				     (origClass).append("\" ")
				     .toString());
	    if (propagated)
		xml = xml.append("PROPAGATED=\"true\" ");
	    xml = xml.append(">");
	    if (pQualifiers != null && includeQualifier) {
		int count = 0;
		while (count < pQualifiers.size()) {
		    CIMQualifier qale
			= (CIMQualifier) pQualifiers.elementAt(count);
		    xml = xml.append(qale.toXml());
		    count++;
		}
	    }
	    if (value != null)
		xml = xml.append(value.toXml());
	    if (valueArray)
		xml = xml.append("</PROPERTY.ARRAY>");
	    else if (reference)
		xml = xml.append("</PROPERTY.REFERENCE>");
	    else
		xml = xml.append("</PROPERTY>");
	    return xml.toString();
	}
	// Reached only when data is null.
	throw new MalformedURLException(new StringBuffer().append
					    ("Property ").append
					    (string).append
					    (" has no type defined").toString());
    }

    /**
     * Returns null for a propagated property when ignoreProperty is set. Otherwise it builds a
     * copy like clone but also carries propagated and sizeDataType; without hasQualifierList the
     * copy has an empty qualifier list.
     */
    public CIMProperty filter
	(boolean ignoreProperty, boolean hasQualifierList) {
	if (ignoreProperty && propagated)
	    return null;
	CIMProperty temp = new CIMProperty();
	temp.data = data;
	temp.sizeDataType = sizeDataType;
	temp.setName(getName());
	if (override != null)
	    temp.override = override;
	if (origClass != null)
	    temp.origClass = origClass;
	if (value != null)
	    temp.value = new CIMValue(value.getValue(), value.getType());
	temp.propagated = propagated;
	if (pQualifiers != null && hasQualifierList) {
	    temp.pQualifiers = new Vector();
	    int count = 0;
	    while (count < pQualifiers.size()) {
		CIMQualifier qale = (CIMQualifier) pQualifiers.elementAt(count);
		temp.pQualifiers.addElement(qale.clone());
		count++;
	    }
	}
	return temp;
    }

    /**
     * Equal when the inherited CIMElement check passes and the values match, with two null values
     * counting as equal; type, qualifiers, origin class and propagated flag are not compared.
     */
    public boolean equals(Object obj) {
	if (obj instanceof CIMProperty) {
	    CIMProperty prop = (CIMProperty) obj;
	    if (!super.equals(prop))
		return false;
	    if (getValue() != null)
		return (prop.getValue() != null
			&& getValue().equals(prop.getValue()));
	    return prop.getValue() == null;
	}
	return false;
    }

    /**
     * Compares the argument's name with this one's, so sorting by this order puts "b" before "a";
     * an argument that is not a CIMProperty throws ClassCastException.
     */
    public int compareTo(Object obj) {
	return ((CIMProperty) obj).getName().compareTo(getName());
    }
}
