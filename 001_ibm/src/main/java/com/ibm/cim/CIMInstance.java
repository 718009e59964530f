package com.ibm.cim;

import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class represents a CIM instance.
 */
public class CIMInstance extends CIMElement implements Cloneable {

    /**
     * This property can be specified as selected property value in case when
     * user does need 'concise' result of enumerations, ie. only partial
     * properties have to be requested.
     */
    public static final String CONCISE = "concise()";

    /**
     * String specifed the name for the class that was used when creating
     * the instance.
     * @serial
     */
    private String className = null;

    /**
     * A Vector contaning the properties (type CIMProperty) of the instance.
     * @serial
     */
    private java.util.Vector properties = null;

    /**
     * A Vector contaning the qualifiers (type CIMQualifier) of the instance.
     */
    private java.util.Vector qualifiers = null;

    /**
     * String containing alias specified in MOF generated from this instance.
     * (Aliases are only supported for CIM Objects in MOF) 
     * @serial
     */
    private String alias = null; // alias AS 
    
    /**
     * Constructor for CIMInstance class.
     *
     * @supplierCardinality 1
     */
    public CIMInstance() {
        // The no-argument constructor leaves className null, so toXml throws until setClassName is
        // called.
        super("");
        
        // initialize fields to default values.
        properties = new Vector();
        qualifiers = new Vector();
    }

    /**
     * Constructor for CIMInstance class.
     *
     * @param className name of the generated class.
     * @supplierCardinality 1
     */
    public CIMInstance(String className) {
        super(className);
        
        // initialize fields to default values.
        this.className = className;
        properties = new Vector();
        qualifiers = new Vector();
    }

    /**
     * Constructor for CIMInstance class.
     *
     * @param instanceNode DOM node to transform to a CIM instance object.
     * @supplierCardinality 1
     */
    public CIMInstance(Node instanceNode) {
        super();
                
        // convert the Node to an XMLNode object.  If the Node is not already an
        // XMLNode then a new object will be created to represent it.
        XMLNode node = XMLNode.getXMLNode(instanceNode);
        
        // initialize fields to default values.
        properties = new Vector();
        qualifiers = new Vector();
        
        // check to see if this is an instance. If not, then something is wrong
        // and an exception should be thrown.
        if (node.getToken() != XMLNode.XML_ELEMENT_INSTANCE) {
            // Only an INSTANCE element is accepted; any other token fails here, before any
            // attribute is read.
            throw new InstantiationError("Not an instance node");
        }
        
        // process the attributes of the instance node.
        try {
            // get class instance name
            setClassName(node.mustGetAttribute(XMLParameters.classParamName));
            
            // move on to children of the instance node.
            XMLNode current = node.getChild();
            
            // process qualifiers
            while (current != null) {
                // Children are read in two phases, qualifiers first and then properties, so a
                // qualifier that appears after a property is never read.
                if (current.getToken() == XMLNode.XML_ELEMENT_QUALIFIER) {
                    qualifiers.addElement(new CIMQualifier(current));
                } else {
                    // The first non-qualifier child ends this loop and hands the same node,
                    // unconsumed, to the property loop below.
                    break;
                }
                current = current.getNext();
            }
            
            // process properties - quit processing if an unknown node is found.
            while (current != null) {
                int token = current.getToken();
                if ((token == XMLNode.XML_ELEMENT_PROPERTY) ||
                    (token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) ||
                    (token == XMLNode.XML_ELEMENT_PROPERTY_REF)) {
                    properties.addElement(new CIMProperty(current));
                } else {
                    // Parsing stops silently at the first child that is not a property, so later
                    // siblings are dropped without error.
                    break;
                }
                current = current.getNext();
            }
        } catch (CIMException e) {
            // throw a transform exception, indicating some error occurred
            // when parsing CIM-XML.
            throw new InstantiationError(e.toString());
        }
    }
    
    /**
     * Returns name of the instance (class name).
     *
     * @return CIM class name.
     * @supplierCardinality 1
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets name of the instance (class name).
     * @param name CIM class name.
     * @supplierCardinality 1
     */
    public void setClassName(String name) {
        this.className = name;
    }

    /**
     * Returns a <code>Vector</code> containing the qualifiers (type
     * <code>CIMQualifier</code>) of the instance.
     *
     * @return <code>Vector</code> of <code>CIMQualifier</code>'s.
     * @supplierCardinality 1
     */
    public Vector getQualifiers() {
        return qualifiers;
    }

    /**
     * Returns a qualifier by name.
     *
     * @param qualifierName Qualifier name.
     * @return CIMQualifier by the specified name or <CODE>null</code> if none found.
     * @supplierCardinality 1
     */
    public CIMQualifier getQualifier(String qualifierName) {
        if (qualifiers != null) {
            int num = qualifiers.size();
            for (int i=0; i < num; i++) {
                CIMQualifier qualifier = (CIMQualifier) qualifiers.elementAt(i);
                if (qualifier.getName().equalsIgnoreCase(qualifierName)) {
                    return qualifier;
                }
            }
        }
        return null;
    }

    /**
     * Sets the qualifiers associated with this instance.
     *
     * @param qualifiers <code>Vector</code> of <code>CIMQualifier</code>'s to be used in this instance.
     * @supplierCardinality 1
     */
    public void setQualifiers(Vector qualifiers) {
        // The caller's vector is stored as is, with no copy, unlike setProperties; null is also
        // stored, and getQualifier allows for that.
        this.qualifiers = qualifiers;
    }

    /**
     * Returns a <code>Vector</code> containing the properties (type
     * <code>CIMProperty</code>) of the instance.
     *
     * @return <code>Vector</code> of <code>CIMProperty</code>'s.
     * @supplierCardinality 1
     */
    public Vector getProperties() {
        return properties;
    }

    /**
     * Sets properties for this instance.
     *
     * @param properties <code>properties</code> associated with this instance.
     * @note This function does a "deep" set of the properties.
     *
     * @supplierCardinality 1
     */
    public void setProperties(Vector properties) {
        this.properties = new Vector();
        if (properties != null) {
            for (int i=0; i < properties.size(); i++) {
                // Each element is cloned, so later edits to the caller's properties do not reach
                // this instance; a null argument leaves an empty vector rather than null.
                this.properties.addElement(((CIMProperty) properties.elementAt(i)).clone());
            }
        }
    }

    /**
     * Returns a <code>CIMProperty</code> object given the name of the property.
     * If property is not found returns <code>null</code>.
     *
     * @param name Property name in instance.
     * @return <code>CIMProperty</code> for the specified property.
     * @supplierCardinality 1
     */
    public CIMProperty getProperty(String name) {
        if (name != null) {
            CIMProperty p = null;
            // Only the first case-insensitive match is returned if names repeat.
            for (int i=0; i < properties.size(); i++) {
                p = (CIMProperty) properties.elementAt(i);
                if (name.equalsIgnoreCase(p.getName())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Returns a <code>CIMProperty</code> object given the name of the property
     * and the originating class name. If property is not found returns
     * <code>null</code>.
     *
     * @param name Property name in instance.
     * @param origin Class where the name property last originated.
     * @return <code>CIMProperty</code> for the specified property.
     * @supplierCardinality 1
     */
    public CIMProperty getProperty(String name, String origin) {
        if (name != null && origin != null) {
            CIMProperty p = null;
            for (int i=0; i < properties.size(); i++) {
                p = (CIMProperty) properties.elementAt(i);
                // A property whose origin class is null never matches, because the comparison is
                // made on the argument's side.
                if (name.equalsIgnoreCase(p.getName()) && origin.equalsIgnoreCase(p.getOriginClass())) {
                    return p;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the alias (MOF "AS") for this object.
     *
     * @return Alias (without the "AS") which is specified in MOF.
     * @supplierCardinality 1
     */
    public String getAlias() {
        return alias;
    }
    
    /**
     * Sets the alias (MOF "AS") for this object.
     *
     * @param alias Alias for this element.
     * @supplierCardinality 1
     */
    public void setAlias(String alias) {
        // A null alias is ignored, so once an alias is set this method cannot clear it.
        if (alias != null) this.alias = new String(alias);
    }
    
    /**
     * Returns the name representation for this CIM object. This method
     * will construct a name similar to a CIM Object Path name comprised of
     * the class name and the key(s) (if any are specified.)
     *
     * @return Name representation for this CIM object.
     * @supplierCardinality 1
     */
    public String getName() {
        String name;
        boolean append = false;
        
        name = getClassName() + ".";
        
        for (int i=0; i < properties.size(); i++) {
            CIMProperty prop = (CIMProperty)properties.elementAt(i);
            
            // see if this is a key value pair
            Vector qual = prop.getQualifiers();
            for (int j=0; j < qual.size(); j++) {
                CIMQualifier q = (CIMQualifier) qual.elementAt(j);
                // A property carrying more than one qualifier named "key" is appended once for
                // each, so its pair is repeated in the name.
                if (q.getName().equalsIgnoreCase("key")) {
                    if (prop.getValue() != null) {
                        // The comma is written only between pairs; for example keys A=1 and B=2
                        // give "Cls.A=1,B=2", and with no keys the result is "Cls." with a
                        // trailing dot.
                        if (append) name = name.concat(","); 
                        name = name.concat(prop.getName() + "=" + prop.getValue());
                        append = true;
                    } else {
                        if (append) name = name.concat(","); 
                        name = name.concat(prop.getName() + "=null");
                        append = true;
                    }
                }
            }
        }
        
        return name;
    }
    
    /**
     * Returns a vector of this object's key value pairs.  This method is used to see if
     * two CIM objects are equal.
     *
     * @return Vector of key valye pairs as CIMProperties.
     * @supplierCardinality 1
     */
    public Vector getKeyValuePairs() {
        Vector pairs = new Vector();
        
        for (int i=0; i < properties.size(); i++) {
            CIMProperty prop = (CIMProperty)properties.elementAt(i);
            
            // see if this is a key value pair
            if (prop.getQualifier("key") != null) pairs.addElement(prop);
        }
        
        // The pairs are sorted so that equals and hashCode do not depend on property order;
        // Arrays.sort needs the elements to be mutually Comparable, or it throws
        // ClassCastException.
        Object[] b = pairs.toArray();
        Arrays.sort(b);
        pairs.clear();
        for (int i=0; i < b.length; i++) {
            pairs.add(i, b[i]);
        }
        
        return pairs;
    }
    
    /**
     * Updates property values.  A parameter of <CODE>properties</CODE> must be passed in
     * and this Vector should contain CIMProperty objects.
     *
     * @param properties Vector containing the CIMProperty values to update.
     */
    public void updatePropertyValues(Vector properties) {
        // go and assign the values from the vector
        for (int i=0; i < properties.size(); i++) {
            updatePropertyValue((CIMProperty)properties.elementAt(i));
        }
    }
    
    /**
     * Updates property value. A parameter of <CODE>property</CODE> must be passed in
     * and this should contain a CIMProperty with a name and value.
     *
     * @param property CIMProperty value to update the instance with.
     */
    public void updatePropertyValue(CIMProperty property) {
        // go and assign the value from the vector
        for (int i=0; i < properties.size(); i++) {
            CIMProperty instanceProperty = (CIMProperty)properties.elementAt(i);
            // Every property with a matching name receives the value, not just the first, and a
            // name that is not present is ignored without adding anything.
            if (instanceProperty.getName().equalsIgnoreCase(property.getName()))
                instanceProperty.setValue(property.getValue());
        }
    }
    
    /**
     * Sets the value of the named property, adding a new property if none
     * with that name exists.
     *
     * @param name Property name.
     * @param value Property value.
     */
    public void setProperty(String name, CIMValue value) {
        for (int i=0; i < properties.size(); i++) {
            CIMProperty prop = (CIMProperty)properties.elementAt(i);
            // A null name throws NullPointerException here whenever the instance holds at least
            // one property.
            if (name.equalsIgnoreCase(prop.getName())) {
                prop.setValue(value);
                return;
            }
        }
        // A property is appended only when no existing name matches case-insensitively.
        CIMProperty newProp = new CIMProperty(name, value);
        properties.addElement(newProp);
    }
    
    /**
     * Returns a CIM Instance that only contains the locally defined elements for
     * this instance based on the class name.  Inherited data is not returned.
     *
     * @return CIMInstance object containing only the local data for this instance.
     */
    public CIMInstance localElements() {
        // create a returnInstance object
        CIMInstance returnInstance = new CIMInstance();
        
        returnInstance.className = className;
        returnInstance.alias = alias;
        // The qualifier vector and the properties are shared with this instance rather than
        // copied, so changes to the result affect both.
        returnInstance.qualifiers = qualifiers;
        
        for (int i=0; i < properties.size(); i++) {
            CIMProperty prop = (CIMProperty)properties.elementAt(i);
            String origin = prop.getOriginClass();
            if (origin != null) {
                // An origin that is null, empty or equal to this class name counts as local;
                // className is compared case-sensitively.
                if (origin.equals(className) || origin.equals("")) {
                    // property is local add it to the instance
                    returnInstance.properties.addElement(prop);
                }
            } else {
                // there is no origin class so add it to the instance
                returnInstance.properties.addElement(prop);
            }
        }
        
        return returnInstance;
    }
    
    /**
     * Returns a CIM Instance that only contains the properties specified by the
     * parameter <CODE>properties</CODE>.  A null array means all properties.
     *
     * @param properties Array of properties names for which data should be returned.
     * @param includeQualifiers Flag to indicate whether or not qualifiers should be returned.
     * @param includeOrigin Flag to indicate whether or not origin class info should be returned.
     *
     * @return CIMInstance object containing only the requested properties.
     */
    public CIMInstance filterProperties(String[] properties, boolean includeQualifiers, boolean includeOrigin) {
        // create a returnInstance object
        CIMInstance returnInstance = new CIMInstance();
        
        returnInstance.className = className;
        returnInstance.alias = alias;
        // If includeQualifiers is false, the result keeps the empty vector made by its own
        // constructor.
        if (includeQualifiers && qualifiers != null) returnInstance.qualifiers = qualifiers;
        
        for (int i=0; i < this.properties.size(); i++) {
            CIMProperty prop = (CIMProperty)this.properties.elementAt(i);
            
            // see if this property should be added to the instance.
            if (properties != null) {
                // A property is added once for each matching name in the list, so duplicate names
                // in the list give duplicate properties.
                for (int j=0; j < properties.length; j++) {
                    // Only key properties are cloned with the qualifier and origin flags applied;
                    // non-key properties are added as shared references.
                    if (prop.getName().equalsIgnoreCase(properties[j]) && prop.isKey()) {
                        // keys are cloned with the requested qualifier and origin info
                        returnInstance.properties.addElement(prop.clone(includeQualifiers, includeOrigin));
                    } else if (prop.getName().equalsIgnoreCase(properties[j]) && !prop.isKey()) {
                        returnInstance.properties.addElement(prop);
                    }
                }
            } else {
                // no properties were specified, so return all properties
                if (prop.isKey()) {
                    // keys are cloned with the requested qualifier and origin info
                    returnInstance.properties.addElement(prop.clone(includeQualifiers, includeOrigin));                    
                } else {
                    returnInstance.properties.addElement(prop);
                }
            }
        }
        
        return returnInstance;
    }

    /**
     * Generates XML CIM encoding for this object.
     *
     * @return String of XML CIM encoding for this instance.
     * @supplierCardinality 1
     * @associates <{com.ibm.cim.CIMValueObject}>
     *
     * @exception MalformedURLException if the instance is missing a class name.
     */
    public String toXml() throws MalformedURLException {
        return toXml(null, false, true, true, null);
    }
    
    /**
     * Generates XML CIM encoding for this object.
     *
     * @param instanceName Instance path of this instance.
     * 
     * @return String of XML CIM encoding for this instance.
     * @supplierCardinality 1
     * @associates <{com.ibm.cim.CIMValueObject}>
     *
     * @exception MalformedURLException if the instance is missing a class name.
     */
    public String toXml(CIMObjectPath instanceName) throws MalformedURLException {
        return toXml(instanceName, false, true, true, null);
    }   
    
    /**
     * Generates XML CIM encoding for this instance.
     *
     * @param instanceName Instance path of this instance.
     * @param localOnly Include only properties that are local to the class.
     * @param includeQualifiers Include prropety qualifiers.
     * @param includeClassOrigin Include property class origin.
     * @param propertyList List of property names that should be include in the generated XML.  A null list, or a list
     *        holding only "concise()", means all properties.
     *
     * @return String of XML CIM encoding for this instance.
     * @supplierCardinality 1
     * @associates <{com.ibm.cim.CIMValueObject}>
     *
     * @exception MalformedURLException if the instance is missing a class name.
     */
    public String toXml(CIMObjectPath instanceName, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws MalformedURLException {
        // generate the instancePath section
        StringBuffer xml;
        if (instanceName != null) {
            CIMNameSpace ns = instanceName.getFullNameSpace();
            xml = new StringBuffer(
            "<INSTANCEPATH>" +
            ns.toXml(false) +
            instanceName.toXml() +
            "</INSTANCEPATH>");
        } else {
            // only used for instance value objects so it is just text for the moment
            xml = new StringBuffer();
        }
        // The check comes after the instance path has been built, so the path's toXml calls run
        // even when this throws.
        if (className == null) throw new MalformedURLException("instance has no class name");
        // The class name is inserted without XML escaping.
        xml = xml.append("<INSTANCE CLASSNAME=\"" + this.className + "\">");
        
        // add the qualifiers
        if (includeQualifiers && qualifiers != null) {
            for (int i=0; i < qualifiers.size(); i++) {
                CIMQualifier qual = (CIMQualifier)qualifiers.elementAt(i);
                xml = xml.append(qual.toXml(localOnly));
            }
        }        
        
        // add all the properties
        if (properties != null) {
            for (int i=0; i < properties.size(); i++) {
                CIMProperty prop = (CIMProperty)properties.elementAt(i);

                // filter out properties based on the property list
                if (propertyList != null && !(propertyList.length == 1 && "concise()".equalsIgnoreCase(propertyList[0]))) {
                    String propName = prop.getName();
                    // use this for name match check
                    int j;
                    for (j=0; j < propertyList.length; j++) {
                        if (propName.equalsIgnoreCase(propertyList[j])) break;
                    }
                    // j reaches the list length only when no name matched, so the property is
                    // skipped.
                    if (j == propertyList.length) continue;
                }

               xml = xml.append(prop.toXml(localOnly, includeQualifiers, includeClassOrigin));
            }
        }
        
        // terminate the instance node XML
        xml = xml.append("</INSTANCE>");
        
        return xml.toString();
    }

    /**
     * Returns MOF encoding for this object.
     *
     * @return String MOF encoding for this object.
     * @supplierCardinality 1
     * @associates <{com.ibm.cim.CIMProperty}>
     *     
     */
    public String toMOF() {
        
        String mof = new String();
        
        // generate qualifier list
        if (qualifiers.size() != 0) {
            mof = mof.concat("[\n");
            for (int i=0; i < qualifiers.size(); i++) {
                if (i > 0)
                    mof = mof.concat(",");
                CIMQualifier qual = (CIMQualifier) qualifiers.elementAt(i);
                mof = mof.concat(qual.toMOF());
            }
            mof = mof.concat("]\n");
        }

        // generate start of the instance definition
        mof = mof.concat("INSTANCE OF " + className);
        if (alias != null) mof = mof.concat(" AS " + alias);
        mof = mof.concat("\n{\n");

        // output all the properties
        for (int i=0; i < properties.size(); i++) {
            CIMProperty prop = (CIMProperty)properties.elementAt(i);
            // Each property's static MOF is appended directly, with no separator added here.
            mof = mof.concat(prop.toStaticMOF());
        }
        
        // generate end of the instance definition
        mof = mof.concat("};\n");
        
        return mof;
    }

    /**
     * Semantic equality of CIMInstance objects.
     * @return equality.
     * @param obj Object to compare.
     */
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof CIMInstance)) return false;
        // Equality also needs the element-level check in the superclass, in addition to matching
        // key pairs; a subclass instance can equal a base instance.
        if (!super.equals(obj)) return false;
        return getKeyValuePairs().equals(((CIMInstance)obj).getKeyValuePairs());
    }
    
    /**
     * Clones the object.<br>
     * Properties are copied deeply; the qualifier vector is copied but
     * shares its qualifier objects with this instance.
     *
     * @return Cloned object.
     */
    public Object clone() {
        CIMInstance c = new CIMInstance(this.className);
        c.setAlias(this.alias);
        if (properties != null) c.setProperties(this.properties);
        // This is a shallow vector copy, so the qualifier objects are shared, while setProperties
        // clones each property.
        if (qualifiers != null) c.setQualifiers((Vector)this.qualifiers.clone());
        return c;
    }

    /**
     * Returns hash code to identify this instance to a resonably high degree
     * of accuracy. Hash code is created based on string concatination of
     * key property names and values.
     * @return Hash code.
     */
    public int hashCode() {
        // The hash is built from the same sorted key pairs that equals compares, which keeps the
        // two consistent. For example, key A with value 1 gives the string "A1" and its hash.
        Vector keys = getKeyValuePairs(); // this vector is already sorted
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < keys.size(); i++) {
            CIMProperty key = (CIMProperty) keys.elementAt(i);
            // Name and value are joined with no separator, so a name of "ab" with value "c" and a
            // name of "a" with value "bc" give the same hash.
            sb.append(key.getName() + key.getValue());
        }
        return sb.toString().hashCode();
    }
}
