/*
 * Represents one named CIM qualifier: an optional CIMValue, an optional qualifier type, a small
 * bit set of flavors and a propagated flag. Instances come either from the plain constructors plus
 * setters or from a QUALIFIER DOM element, whose attributes fill the flavors and the propagated
 * flag and whose VALUE or VALUE.ARRAY child becomes the value. toXml writes those attributes back,
 * emitting only the flavor attributes that differ from the defaults the node constructor assumes.
 * Equality is by name alone, and clone copies every field into a new instance.
 */
package com.ibm.cim;

import com.ibm.xml.XMLCIM;
import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

public class CIMQualifier extends CIMElement {

    private CIMValue qualifierValue = null;
    /**
     * Within this class it is read only by clone; it is set by the two-argument constructor and by
     * setDefaults, and the XML and MOF writers never use it.
     */
    private CIMQualifierType qualifierType = null;
    /**
     * Bit set indexed by flavor number: flavor n is present when bit 1<<n is set, so flavors 0, 2
     * and 4 use masks 1, 4 and 16.
     */
    private byte flavors = 0;
    private boolean propagated = false;

    public static String CIM_QUAL_KEY = "key";
    public static String CIM_QUAL_OVERRIDE = "override";

    public CIMQualifier() {
    }

    public CIMQualifier(String qualifierName) {
        super(qualifierName);
    }

    public CIMQualifier(String qualifierName, CIMQualifierType qualifierType) {

        super(qualifierName);
        this.qualifierType = qualifierType;
    }

    /**
     * This is a hook for instantiating from a node
     */
    public CIMQualifier(Node node) {

        XMLNode xmlNode = XMLNode.getXMLNode(node);

        // The node must be a QUALIFIER element; any other token fails before any field is set.
        if (xmlNode.getToken() != XMLNode.XML_ELEMENT_QUALIFIER) {
            throw new InstantiationError("Not a qualifier node");
        }
        try {
            String name = xmlNode.getAttribute(XMLParameters.paramName);
            String type = xmlNode.getAttribute(XMLParameters.paramTypeAssign);
            String prop = xmlNode.getAttribute(XMLParameters.paramPropagated);
            String over = xmlNode.getAttribute(XMLParameters.paramOverridable);
            String subc = xmlNode.getAttribute(
                XMLParameters.paramToSubClass);
            xmlNode.getAttribute(
                XMLParameters.paramToInstance);
            String para = xmlNode.getAttribute(XMLParameters.paramTranslatable);
            CIMDataType dt = null;

            setName(name);
            // A missing TYPE attribute defaults to string; if getDataType yields null, an
            // invalid-datatype CIMException is raised, which the catch below rethrows as
            // InstantiationError.
            if (type != null) {
                dt = CIMDataType.getDataType(type);
            }
            else {
                dt = new CIMDataType(CIMDataType.STRING);
            }
            if (dt == null) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_QUALIFIER_DATATYPE);
            }

            // The overridable and to-subclass flavors default to on: a missing attribute or "true"
            // in any case adds the flavor, and only other text such as "false" leaves it off. The
            // translatable flavor is the reverse and is added only for an explicit "true".
            if ((over == null) || over.equalsIgnoreCase("true")) {
                addFlavor(CIMFlavor.getFlavor(0));
            }
            if ((subc == null) || subc.equalsIgnoreCase("true")) {
                addFlavor(CIMFlavor.getFlavor(2));
            }

            if ((para != null) && para.equalsIgnoreCase("true")) {
                addFlavor(CIMFlavor.getFlavor(
                    4));
            }

            // Only a case-insensitive "true" marks the qualifier propagated; an absent attribute
            // or any other text clears it.
            if ((prop != null) && prop.equalsIgnoreCase("true")) {
                setPropagated(true);
            }
            else {
                setPropagated(false);
            }
            // A qualifier without child elements keeps a null value, so hasValue returns false and
            // toXml will reject it.
            xmlNode = xmlNode.getChild();
            if (xmlNode == null) {
                return;
            }
            // An array value takes precedence over a single VALUE when both are present.
            XMLNode vnode = xmlNode.findElement(
                XMLNode.XML_ELEMENT_VALUE_ARRAY);

            if (vnode != null) {
                vnode = vnode.getChild();
                Vector values = new Vector();

                // Collects consecutive VALUE children and stops at the first child of another
                // kind; VALUE elements with no text are skipped, so three VALUE children with one
                // empty give a two-element Vector. Elements stay as strings and are not converted
                // to the declared type.
                for (;
                     ((vnode != null) && (vnode.getToken() == XMLNode.
                                          XML_ELEMENT_VALUE));
                     vnode = vnode.getNext()) {

                    String e = vnode.getUnescapeText();

                    if (e != null) {
                        values.addElement(e);
                    }
                }
                // The declared scalar type is mapped to its array counterpart because the Vector
                // constructor of CIMValue rejects non-array types.
                CIMDataType t = new CIMDataType(
                    CIMDataType.findArrayType(dt.getType()));

                setValue(new CIMValue(values, t));
            }
            else {
                vnode = xmlNode.findElement(XMLNode.XML_ELEMENT_VALUE);
                if (vnode != null) {
                    String v = vnode.getUnescapeText();

                    if (v != null) {
                        // The two-argument CIMValue constructor turns the text into a Boolean when
                        // the type is boolean, e.g. "TRUE" becomes true.
                        setValue(new CIMValue(v, dt));
                    }
                }
            }
        }
        catch (CIMException e) {
            // A CIMException from type lookup or value construction reaches callers as an
            // InstantiationError carrying its text.
            throw new InstantiationError(e.toString());
        }
        return;
    }

    public CIMValue getValue() {
        return qualifierValue;
    }

    public void setValue(CIMValue value) {
        qualifierValue = value;
    }

    public void setDefaults(CIMQualifierType type) {
        qualifierType = type;
    }

    public boolean getPropagated() {
        return this.propagated;
    }

    public void setPropagated(boolean propagated) {
        this.propagated = propagated;
    }

    public boolean hasValue() {
        if (qualifierValue != null) {
            return true;
        }
        return false;
    }

    /**
     * Tests the bit for the given flavor number, e.g. hasFlavor(2) checks mask 4.
     */
    public boolean hasFlavor(int flavor) {
        return ((flavors & (1 << flavor)) != 0);
    }

    public void addFlavor(CIMFlavor f) {
        // The compound assignment narrows the int mask back to a byte, so flavor numbers 8 to 31
        // leave the field unchanged.
        int mask = 1 << f.getFlavor();

        flavors |= mask;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CIMQualifier)) {
            return false;
        }
        // Only names are compared, case-sensitively; value, flavors and propagation are ignored,
        // and a null name on this qualifier throws NullPointerException.
        return ((CIMQualifier)o).getName().equals(getName());
    }

    public Object clone() {
        CIMQualifier q = new CIMQualifier();

        q.setName(getName());
        q.propagated = propagated;

        if (qualifierValue != null) {
            // Wraps the object returned by getValue in a new CIMValue with the same type.
            q.qualifierValue = new CIMValue(qualifierValue.getValue(),
                                            qualifierValue.getType());
        }

        if (qualifierType != null) {
            q.qualifierType = (CIMQualifierType)qualifierType.clone();
        }

        q.flavors = this.flavors;
        return q;
    }

    public String toMOF() {

        String output = new String();
        
        // Output is the name, followed by the value's MOF in parentheses when a value exists; a
        // qualifier named Key whose value MOF is true yields Key(true).
        output = output.concat(getName());
        if (qualifierValue != null) {
            output = output.concat("(").concat(qualifierValue.toMOF()
                ).concat(")");
        }
        return output;
    }

    public String toXml() throws MalformedURLException {
        return toXml(false);
    }

    public String toXml(boolean skipPropagated) throws MalformedURLException {

        StringBuffer output = new StringBuffer();
        String qName = getName();

        // The name check runs before the propagated check, so a nameless qualifier throws even
        // when propagated ones are being skipped.
        if (qName == null) {
            throw new MalformedURLException("qualifier must have name");
        }

        // If this qualifier is propagated and we are skipping propagated
        // qualifiers, do nothing.
        if (skipPropagated && propagated) {
            return "";
        }

        // A qualifier without a value, or whose value has no type, cannot be written; this also
        // guarantees that dt below is non-null.
        if ((qualifierValue == null) || (qualifierValue.getType() == null)) {
            throw new MalformedURLException("Qualifier does not have " +
                "a type set");
        }

        CIMDataType dt = qualifierValue.getType();

        // Qualifiers of type 44 are not written to the qualifier list.
        if (dt.getType() == CIMDataType.NULL) {
            return "";
        }
        output = output.append("<QUALIFIER NAME=\"" + qName + "\" ");
        output = output.append("TYPE=\"" + dt.toXml() + "\" ");

        if (this.propagated) {
            output = output.append("PROPAGATED=\"true\" ");
        }
        CIMFlavor f = CIMFlavor.getFlavor(0);

        // Flavor attributes are written only where they differ from the parsing defaults: the
        // first two flavors as false when absent, the translatable flavor as true when present.
        if (!hasFlavor(0)) {
            output = output.append(f.toXml() + "=\"false\" ");
        }

        f = CIMFlavor.getFlavor(2);
        if (!hasFlavor(2)) {
            output = output.append(f.toXml() + "=\"false\" ");
        }

        f = CIMFlavor.getFlavor(4);
        if (hasFlavor(4)) {
            output = output.append(f.toXml() + "=\"true\" ");
        }
        output = output.append(">");

        // If a value is set output the <VALUE> or <VALUE.ARRAY> element
        if (qualifierValue != null) {
            if (dt.isArrayType()) {
                // The cast requires the array value to be a Vector; each element's toString is
                // escaped into its own VALUE element, and no TYPE attribute is written on
                // VALUE.ARRAY or VALUE.
                Vector vals = (Vector)qualifierValue.getValue();

                output = output.append("<VALUE.ARRAY>");
                for (int xx=0; xx < vals.size(); xx++) {
                    output = output.append("<VALUE>" +
                        XMLCIM.xmlCIMEscape.XMLEscape(vals.elementAt(
                        xx).toString()) + "</VALUE>");
                }
                output = output.append("</VALUE.ARRAY>");
            }
            else {
                // Scalars use CIMValue.toString, so a reference value is written as its object
                // path text rather than as a VALUE.REFERENCE element.
                output = output.append("<VALUE>" +
                    XMLCIM.xmlCIMEscape.XMLEscape(
                    qualifierValue.toString()) + "</VALUE>");
            }
        }
        output = output.append("</QUALIFIER>");

        return output.toString();
    }
}
