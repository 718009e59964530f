/*
 * Pairs a Java object with its CIMDataType and converts it to MOF, display text and CIM-XML. The
 * type is given by the caller, inferred from the object (from the first element for a Vector, from
 * the component class for a Java array), or read from a VALUE, VALUE.ARRAY or VALUE.REFERENCE DOM
 * element, whose text is converted to the element type by reflection where possible. Construction
 * from null leaves both fields null, which isEmpty and isNullValue report; isArrayValue and the
 * non-empty paths of toMOF and toXml dereference dataType and need it set. Reference values are
 * held as CIMObjectPath, and the typed constructors reject anything else.
 */
package com.ibm.cim;

import com.ibm.xml.XMLCIM;
import com.ibm.xml.XMLClass;
import com.ibm.xml.XMLNode;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

public class CIMValue implements Serializable {

    private CIMDataType dataType = null;
    private Object value = null;
    /**
     * Shared boolean constants built through the typed constructor.
     */
    final public static CIMValue TRUE = new CIMValue(Boolean.TRUE,
                                            new CIMDataType(CIMDataType.BOOLEAN));
    final public static CIMValue FALSE = new CIMValue(Boolean.FALSE,
                                             new CIMDataType(CIMDataType.BOOLEAN));

    /**
     * dataType must be non-null because it is dereferenced at once; a null value is accepted.
     */
    public CIMValue(Object value, CIMDataType dataType) {
        this.value = value;
        this.dataType = dataType;
        if ((dataType.getType() == CIMDataType.BOOLEAN) &&
            (value instanceof String)) {

            // new Boolean(String) is true only for "true" ignoring case, so "TRUE" gives true
            // while "yes" or "1" give false.
            this.value = new Boolean((String)value);
        }
        // For a reference type the value must be null or a CIMObjectPath; anything else fails
        // construction.
        if (dataType.isReferenceType() && (value != null) &&
            !(value instanceof CIMObjectPath)) {

            throw new ExceptionInInitializerError("A ref type must " +
                "be represented with an object path");
        }
        // A reference type given without a referenced class name is replaced by one built from the
        // path's object name, so a path named Foo yields a reference type naming Foo.
        if ((value != null) && dataType.isReferenceType() &&
            (dataType.getRefClassName() == null)) {

            this.dataType = new CIMDataType(((CIMObjectPath)value).getObjectName());
        }
    }

    /**
     * Only checks that the type is an array type; the Vector and its elements are stored as given,
     * with no element type checks.
     */
    public CIMValue(Vector values, CIMDataType type) {
        if (!type.isArrayType()) {

            throw new ExceptionInInitializerError(
                "CIMValue created with non array type on wrong constructor" +
                " (" + values +")");
        }
        else {
            this.value = values;
            this.dataType = type;
        }
    }

    public CIMValue(Object value) {

        if (value == null) {
            this.value = null;
            this.dataType = null;
            return;
        }
        // A Vector needs at least one element because its type comes from the first element; later
        // elements are not checked against it. A null first element makes the value a string array
        // sized to the Vector.
        if (value instanceof Vector) {
            Vector cv = (Vector)value;

            if (cv.isEmpty()) {
                throw new ExceptionInInitializerError(
                    "An empty Vector was passed in");
            }
            this.value = cv;

            // The element type is taken from the first element.
            Object elem = cv.elementAt(0);
            int t;

            if (elem == null) {
                this.dataType = new CIMDataType(CIMDataType.STRING_ARRAY,cv.size());
            }
            else {
                t = CIMDataType.findType(elem);
                // findType returns 0 for classes it cannot map; the value is cleared before
                // throwing.
                if (t == 0) {
                    this.value = null;
                    throw new ExceptionInInitializerError(
                        "Vector element is an invalid type object of " +
                        elem.getClass().getName());
                }
                this.dataType = new CIMDataType(CIMDataType.findArrayType(t),cv.size());
            }
        }
        else {
            Class valClass = value.getClass();

            // For a Java array the component class name is resolved by getDataType and mapped to
            // its array type; a CIMException from that lookup surfaces as
            // ExceptionInInitializerError.
            if (valClass.isArray()) {
                String cname = valClass.getComponentType().getName();

                try {
                    CIMDataType dType = CIMDataType.getDataType(cname);

                    this.dataType = new CIMDataType(CIMDataType.findArrayType(
                        dType.getType()));
                    this.value = value;
                }
                catch (CIMException e) {
                    throw new ExceptionInInitializerError(e.toString());
                }
            }
            else {
                // Scalars are typed by findType; a result of 0 means no mapping and leaves both
                // fields null before throwing.
                int dataValue = CIMDataType.findType(value);

                if (dataValue == 0) {
                    this.value = null;
                    this.dataType = null;
                    throw new ExceptionInInitializerError(
                        "Failed to determine CIMDataType of " +
                        valClass.getName());
                }
                // When findType reports 41 the value must be a CIMObjectPath, and the type is
                // built from the path's object name instead of being taken from the predefined
                // table.
                if ((dataValue == 41) &&
                    !(value instanceof CIMObjectPath)) {

                    throw new ExceptionInInitializerError("A ref type must be " +
                        "represented with an object path");
                }
                this.dataType = dataValue == 41 ?
                    new CIMDataType(((CIMObjectPath)value).getObjectName()) :
                    CIMDataType.getPredefinedType(dataValue);

                if ((dataValue == 10) &&
                    (value instanceof String)) {
                    this.value = new Boolean((String)value);
                }
                this.value = value;
            }
        }
    }

    public CIMValue(Node node) {

        // A null node gives an empty value, like the null-object constructor.
        if (node == null) {
            value = null;
            dataType = null;
            return;
        }
        XMLNode xmlNode = XMLNode.getXMLNode(node);
        int token = xmlNode.getToken();

        try {
            if ((token == XMLNode.XML_ELEMENT_VALUE) ||
                (token == XMLNode.XML_ELEMENT_KEYVALUE)) {

                // Missing text becomes the empty string so the conversions below always get a
                // non-null String.
                value = xmlNode.getUnescapeText();
                if (value == null) {
                    value = "";
                }
                    String tName =
                        xmlNode.getAttribute("TYPE");

                    if (tName == null) {
                        tName = "string";
                    }
                    // The TYPE attribute defaults to string when absent.
                    dataType = CIMDataType.getDataType(tName);
                try {
                    // findRep gives the Java class for the CIM type, and its one-String
                    // constructor parses the text, e.g. text 42 with a type whose class is Integer
                    // gives Integer 42. CHAR16 keeps only the first character, so empty text
                    // throws there; any such failure leaves the raw string as the value while the
                    // parsed dataType is kept.
                    if (dataType.getType() != CIMDataType.CHAR16) {
                        value = CIMDataType.findRep(dataType.getType())
                            .getConstructor(new String().getClass()).newInstance((String)value);
                    } else {
                        value = new Character(((String)value).charAt(0));
                    }
                } catch(Exception e) {
                    // Keep the value as text
                }
            }
            else if (token == XMLNode.XML_ELEMENT_VALUE_ARRAY) {
                // TYPE names the element type, defaulting to string; dtype records it before
                // dataType is replaced by the array type below.
                String tName = xmlNode.getAttribute("TYPE");

                if (tName == null) {
                    tName = "string";
                }
                dataType = CIMDataType.getDataType(tName);
                int dtype = dataType.getType();

                Vector tempArray = new Vector();

                for (XMLNode vNode = xmlNode.getChild(); vNode != null;
                    vNode = vNode.getNext()) {

                    // Children other than VALUE are ignored, and each VALUE is converted as in the
                    // single-value case; on failure the raw text, possibly null, is added instead.
                    if (vNode.getToken() == XMLNode.XML_ELEMENT_VALUE) {
                        String nString = vNode.getUnescapeText();

                        try {
                            if (dataType.getType() != CIMDataType.CHAR16) {
                                tempArray.addElement(CIMDataType.
                                    findRep(dataType.getType()).getConstructor
                                    (new String().getClass()).newInstance
                                    (nString));
                            } else {
                                tempArray.addElement(new Character(
                                    nString.charAt(0)));
                            }
                        } catch(Exception e) {
                            tempArray.addElement(nString);
                        }
                    }
                }
                value = tempArray;
                // The element type is mapped to its predefined array type, so the stored Vector is
                // paired with an array dataType and the element type is not kept separately.
                dataType = CIMDataType.getPredefinedType(CIMDataType.
                    findArrayType(dtype));
            }
            else if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {
                // The first child decides the path form; a VALUE.REFERENCE with no children throws
                // NullPointerException on the token lookup.
                XMLNode refnode = xmlNode.getChild();
                int refType = refnode.getToken();
                CIMObjectPath cop = null;

                if ((refType == XMLNode.XML_ELEMENT_CLASSPATH) ||
                    (refType == XMLNode.XML_ELEMENT_LOCALCLASSPATH) ||
                    (refType == XMLNode.XML_ELEMENT_INSTANCEPATH) ||
                    (refType == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH)) {
                    cop = new CIMObjectPath(refnode);
                }
                else if (refType == XMLNode.XML_ELEMENT_CLASSNAME) {
                    cop = new CIMObjectPath();
                    // A bare class name yields a path with only its object name set, taken from
                    // the Name attribute.
                    cop.setObjectName(refnode.mustGetAttribute("Name"));
                }
                else if (refType == XMLNode.XML_ELEMENT_INSTANCENAME) {
                    cop = new CIMObjectPath();
                    // An instance name is parsed into the empty path by XMLClass.getInstanceName.
                    XMLClass.getInstanceName(refnode, cop);
                }
                else {
                    throw new CIMException(CIMException.CIM_ERR_FAILED, "Attempting to " +
                        "extract object path");
                }
                value = cop;
                // The reference type is built from the path's object name, as in the typed
                // constructors.
                dataType = new CIMDataType(cop.getObjectName());
            }
            else {
                // Any other element token fails directly; a CIMException from attribute lookup or
                // path parsing is converted by the catch below into the same error type.
                throw new InstantiationError("Not a value node:" + token);
            }
        }
        catch (CIMException e) {
            throw new InstantiationError(e.toString());
        }
    }

    public boolean isEmpty() {

        // True when either field is null, so a typed value holding no object counts as empty.
        if ((dataType == null) || (value == null)) {
            return true;
        }

        return false;
    }

    public Object getValue() {
        return value;
    }

    public CIMDataType getType() {
        return dataType;
    }

    /**
     * Two values are equal when both their types and their values are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CIMValue)) {
            return false;
        }

        CIMValue cv = (CIMValue)o;

        // Types must both be null or equal by CIMDataType.equals, and values both null or equal by
        // equals; Vector values therefore compare element by element in order.
        boolean type = (dataType == null) ? (cv.getType() == null) :
            dataType.equals(cv.getType());
        Object comped = cv.getValue();
        boolean sameValue = (this.value == null) ? (comped == null) :
            this.value.equals(comped);
        return (type && sameValue);
    }

    public boolean isArrayValue() {
        return dataType.isArrayType();
    }

    public boolean isNullValue() {
        // Only a missing type counts as a null value; a typed value holding null is not null here
        // but is empty per isEmpty.
        return (dataType == null);
    }

    /**
     * Compares the whole stored value with item rather than searching its elements, so for a
     * Vector value this is Vector.equals. The value must be non-null.
     */
    public boolean contains(Object item) {
        // Object paths are compared by their string form
        if (item instanceof CIMObjectPath) {
            return value.toString().equals(item.toString());
        }
        return value.equals(item);
    }

    public String toMOF() {

        // A missing value gives empty MOF before dataType is touched, so the state with both
        // fields null returns an empty string here.
        if (value == null) {
            return "";
        }
        int dataTypeValue = dataType.getType();

        // Only a Vector is rendered as a MOF array: elements are joined by commas inside braces,
        // and when findSimpleType gives 9 each element is wrapped in quotes, so elements a and b
        // give {"a","b"}, while 1 and 2 of another type give {1,2}. A null element leaves an empty
        // slot, and element text is not escaped.
        if (dataType.isArrayType() && (value instanceof Vector)) {
            Vector vals = (Vector)value;
            int eleType = CIMDataType.findSimpleType(dataTypeValue);
            String output = new String("{");

            for (int i=0; i < vals.size(); i++) {
                if (i > 0) {
                    output = output.concat(",");
                }
                if (eleType == 9) {
                    output = output.concat("\"");
                }
                if (vals.elementAt(i) != null) {
                    output = output.concat(vals.elementAt(i).toString());
                }
                if (eleType == 9) {
                    output = output.concat("\"");
                }

            }
            return output.concat("}");
        }
        else {
            String valueStringized = new String();

            // Reference values print their path text in quotes with embedded quotes
            // backslash-escaped, so a="b" becomes "a=\"b\"".
            if (dataType.isReferenceType()) {
                valueStringized = valueStringized.concat(value.toString());
                StringBuffer newOutput = new StringBuffer();

                for(int i = 0; i < valueStringized.length(); i++) {
                    if(valueStringized.charAt(i) == '"') {
                        newOutput.append("\\\"");
                    } else {
                        newOutput.append(valueStringized.charAt(i));
                    }
                }
                valueStringized = "\"" + newOutput.toString() + "\"";
            }
            else {
                // Types 9 and 13 get surrounding quotes without escaping; all other scalars print
                // their toString unchanged.
                if (dataTypeValue == 9 ||
                    dataTypeValue == 13) {
                    valueStringized = valueStringized.concat("\"");
                }
                valueStringized = valueStringized.concat(value.toString());
                if (dataTypeValue == 9 ||
                    dataTypeValue == 13) {
                    valueStringized = valueStringized.concat("\"");
                }
            }
            return valueStringized;
        }
    }

    /**
     * This is to support printing of the values
     */
    public String toString() {
        String sval = "null";

        // Returns "null" when the value or type is missing or the type is INVALID.
        if (((value != null) && (dataType != null)) && dataType.getType() != CIMDataType.INVALID) {
            // A REFERENCE type shows the path text, or "null" if the value is not a CIMObjectPath.
            if (dataType.getType() == CIMDataType.REFERENCE) {
                sval = value instanceof CIMObjectPath ? ((CIMObjectPath)value).toString() : sval;
            }
            else if (dataType.isArrayType()) {

                Object[] sarray = null;

                // Array values must be a Vector or an object array, since a primitive array fails
                // the Object[] cast. Elements are joined with comma and space inside brackets,
                // with nulls shown as null, e.g. [a, null, c].
                if (!value.getClass().isArray()) {
                    sarray = ((Vector)value).toArray(new Object[0]);
                }
                else {
                    sarray = (Object[])value;
                }
                StringBuffer xx = new StringBuffer();

                xx.append("[");
                for (int y = 0; y < sarray.length; y++) {
                    if (sarray[y] != null) {
                        xx.append(sarray[y].toString());
                    }
                    else {
                        xx.append("null");
                    }
                    if (y < (sarray.length - 1)) {
                        xx.append(", ");
                    }
                }
                xx.append("]");
                sval = xx.toString();
            }
            else {
                sval = value.toString();
            }
        }
        return sval;
    }

    /**
     * Throws for arrays of references, which are not valid.
     */
    public String toXml() throws MalformedURLException {
        // A null value writes nothing, and this check runs before dataType is dereferenced.
        if (value == null) {
            return "";
        }
        if (dataType.isArrayType()) {
            if (dataType.isReferenceType()) {
                throw new MalformedURLException("Arrays of references" +
                    " are not valid");
            }
            String xmlType = "string";

            if (dataType != null) {
                xmlType = dataType.toXml();
            }
            // VALUE.ARRAY carries the CIM type in its TYPE attribute; each element is escaped into
            // its own VALUE element, and a null element becomes an empty VALUE.
            StringBuffer xml = new StringBuffer("<VALUE.ARRAY TYPE=\"" + xmlType  + "\">");
            boolean hasValues = false;

            // Vectors and plain Java arrays, including primitive ones through
            // java.lang.reflect.Array, are written the same way.
            if (value instanceof Vector) {
                Vector nv = (Vector)value;

                for (int x = 0; x < nv.size(); x++) {
                    hasValues = true;
                    Object myVal = nv.elementAt(x);

                    if (myVal == null) {
                        xml = xml.append("<VALUE></VALUE>");
                    }
                    else {
                        xml = xml.append("<VALUE>" +
                            XMLCIM.xmlCIMEscape.XMLEscape(
                            myVal.toString()) + "</VALUE>");
                    }
                }
            }
            else {
                // Plain Java array
                int size = Array.getLength(value);

                for (int x = 0; x < size; x++) {
                    hasValues = true;
                    Object myVal = Array.get(value, x);

                    if (myVal == null) {
                        xml = xml.append("<VALUE></VALUE>");
                    }
                    else {
                        xml = xml.append("<VALUE>" +
                            XMLCIM.xmlCIMEscape.XMLEscape(
                            myVal.toString()) + "</VALUE>");
                    }
                }
            }
            // An array with no elements yields the empty string rather than an empty VALUE.ARRAY,
            // matching the null-value case.
            if (!hasValues) {
                return new String("");
            }
            return xml.append("</VALUE.ARRAY>").toString();
        }
        else if (dataType.isReferenceType()) {
            // The cast relies on the constructors, which only admit a CIMObjectPath or null for
            // reference types.
            CIMObjectPath cop = (CIMObjectPath)value;
            CIMNameSpace cns = cop.getFullNameSpace();

            // A path without keys is written as a bare class name; otherwise it is an instance
            // path, local when the namespace has no host and full otherwise, with the namespace
            // XML flag set to true for the local form.
            if ((cop.getKeys() == null) ||
                (cop.getKeys().size() == 0)) {
                return "<VALUE.REFERENCE><CLASSNAME NAME=\"" + cop.getObjectName() +
                    "\"/></VALUE.REFERENCE>";
            }
            else {
                if (cns.getHost() == null) {
                    return "<VALUE.REFERENCE><LOCALINSTANCEPATH>" +
                        cns.toXml(true) + cop.toXml() +
                        "</LOCALINSTANCEPATH></VALUE.REFERENCE>";
                }
                else {
                    return "<VALUE.REFERENCE><INSTANCEPATH>" +
                        cns.toXml(false) + cop.toXml() +
                        "</INSTANCEPATH></VALUE.REFERENCE>";
                }
            }
        }
        else {
            String xmlType = "string";

            if (dataType != null) {
                xmlType = dataType.toXml();
            }
            // Scalars write the CIM type as TYPE and the escaped toString text inside a single
            // VALUE element.
            return "<VALUE TYPE=\"" + xmlType  + "\">" +
                XMLCIM.xmlCIMEscape.XMLEscape(value.toString()) +
                "</VALUE>";
        }
    }
}
