package com.ibm.cim;

import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * CIMMethod represents a CIM method.
 *
 */
public class CIMMethod extends CIMElement implements java.lang.Cloneable {
    /**
     * @supplierCardinality 1
     */
    private CIMDataType returnDatatype = null;
    
    /**
     * @supplierCardinality 1
     */
    private java.util.Vector mQualifiers = null;

    /**
     * @supplierCardinality 1
     */
    private java.util.Vector mParameters = null;

    /**
     * @supplierCardinality 1
     */
    private String originClass = "";
    
    private String override = "";
    
    private boolean propagated = false;
    
    /**
     * Constructor for CIMMethod. <br>
     *
     * @supplierCardinality 1
     */
    public CIMMethod() {
        super();

        // initialize fields to default values.
        returnDatatype = null;
        mQualifiers = new Vector();
        mParameters = new Vector();
        originClass = "";
    }

    /**
     * Constructor for CIMMethod.
     *
     * @supplierCardinality 1
     */
    public CIMMethod(String methodName) {
        super(methodName);

        // initialize fields to default values.
        returnDatatype = null;
        mQualifiers = new Vector();
        mParameters = new Vector();
        originClass = "";
    }

    /**
     * Constructor for CIMMethod.
     *
     * @supplierCardinality 1
     */
    public CIMMethod(Node methodNode) {
        super();
        
        // convert the Node to an XMLNode object.  If the Node is not already an
        // XMLNode then a new object will be created to represent it.
        XMLNode node = XMLNode.getXMLNode(methodNode);

        // initialize fields to default values.
        returnDatatype = null;
        mQualifiers = new Vector();
        mParameters = new Vector();
        originClass = "";
        
        // check to see if this is a method node.  If not we have a problem and
        // need to throw an exception.
        if (node.getToken() != XMLNode.XML_ELEMENT_METHOD) {
            throw new InstantiationError("Not a method node");
        }

       // process the attributes of the method node.
        try {
            // Every attribute is optional at the XML level; only the name is enforced below.
            String methodName = node.getAttribute(XMLParameters.paramName);
            String typeName = node.getAttribute(XMLParameters.paramTypeAssign);
            String originClass = node.getAttribute(XMLParameters.paramClassOrigin);
            String propagated = node.getAttribute(XMLParameters.paramPropagated); 

            // method name is required
            if (methodName == null) {
                // This CIMException is caught below and turned into an InstantiationError, so its
                // code 24 is lost.
                throw new CIMException(CIMException.CIM_ERR_NO_METHOD_NAME);
            }

            // a missing type means the method has no return type
            if (typeName != null) {
                returnDatatype = CIMDataType.getDataType(typeName);
            } else {
                returnDatatype = null;
            }

            // the method name attribute is mandatory
            setName(methodName);

            // do the same for the originClass (optional parameter)
            if (originClass != null) setOriginClass(originClass);
            
            // process the propagated flag
            if ((propagated != null) && (propagated.equalsIgnoreCase("true")))
                setPropagated(true);
            else
                setPropagated(false);

            // move on to children of the method node.
            XMLNode current = node.getChild();

            // process the qualifiers - processing stops if a non-qualifier node is found
            while (current != null) {
                if (current.getToken() == XMLNode.XML_ELEMENT_QUALIFIER) {
                    mQualifiers.addElement(new CIMQualifier(current));
                } else {
                    break;
                }
                current = current.getNext();
            }

            // process the parameters - processing stops if an unknown node is found
            while (current != null) {
                int token = current.getToken();
                if ((token == XMLNode.XML_ELEMENT_PARAMETER) || 
                    (token == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) || 
                    (token == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) || 
                    (token == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)) {
                    mParameters.addElement(new CIMParameter(current));
                } else {
                    // Parsing stops at the first child that is neither a qualifier nor a
                    // parameter, and any later siblings are ignored.
                    break;
                }
                current = current.getNext();
            }
        } catch (CIMException e) {
            // throw a transform exception, indicating some error occurred
            // when parsing CIM-XML.
            throw new InstantiationError("Not a method node");
        }
    }

    /**
     * Gets value of the OverrideMethod.
     *
     * @return String represents the OverrideMethod
     */
    public String getOverridingMethod() {
        return this.override;
    }

    /**
     * Sets value of the OverrideMethod.
     *
     * @param override Sets the overrideMethod for this method.
     */
    public void setOverridingMethod(String override) {
        this.override = override;
    }

    /**
     * Returns origin class of the method.
     *
     * @return String represents the origin class
     */
    public String getOriginClass() {
        return originClass;
    }

    /**
     * Sets origin class of the method. If a <code>null</code> string is
     * passed into the argument then an empty string is assumed to
     * indicate local origin.
     *
     * @param name Origin class name for this method. Null value represents local method.
     */
    public void setOriginClass(String name) {
        // Null is normalized to "", so originClass is never null once it is set here.
        if (name != null) originClass = name; else originClass = "";
    }

    /**
     * Returns a vector containing the qualifiers of this method.
     *
     * @return qualifier vector
     */
    public java.util.Vector getQualifiers() {
        return mQualifiers;
    }

    /**
     * Returns a qualifier by given its name.
     *
     * @param qualifierName Qualifier name.
     * @return CIMQualifier CIM qualifier object.
     */
    public CIMQualifier getQualifier(String qualifierName) {
        if (mQualifiers != null) {
            int num = mQualifiers.size();
            for (int i=0; i < num; i++) {
                CIMQualifier qualifier = (CIMQualifier) mQualifiers.elementAt(i);
                // A null qualifierName throws NullPointerException here when any qualifier exists.
                if (qualifierName.equalsIgnoreCase(qualifier.getName())) {
                    return qualifier;
                }
            }
        }
        return null;
    }

    /**
     * Sets the qualifier vector for this container.
     *
     * @param qualifierVector vector containing list of qualifiers
     */
    public void setQualifiers(java.util.Vector qualifierVector) {
        this.mQualifiers = qualifierVector;
    }

    /**
     * Returns a vector containing the parameters of this method.
     *
     * @return parameters vector containing list of parameters (type CIMParameter)
     */
    public java.util.Vector getParameters() {
        return mParameters;
    }

    /**
     * Sets the parameters vector for this method.
     *
     * @param paramVector vector containing list of parameters (type CIMParameter)
     */
    public void setParameters(java.util.Vector paramVector) {
        this.mParameters = paramVector;
        // The parameter list is kept non-null because toMOF reads its size without a check.
        if (mParameters == null) mParameters = new Vector();
    }

    /**
     * Gets the datatype of this method.
     *
     * @return <code>CIMDataType</code> object representing type of this method.
     */
    public CIMDataType getType() {
        return returnDatatype;
    }

    /**
     * Sets the datatype for this method.
     *
     * @param type <code>CIMDataType</code> object.
     */
    public void setType(CIMDataType type) {
        this.returnDatatype = type;
    }

    /**
     * Gets the propagated flag of this method.
     *
     * @return <code>boolean</code> object representing flag of this method.
     */
    public boolean getPropagated() {
        return propagated;
    }

    /**
     * Sets the propagated flag for this method.
     *
     * @param propagated <code>boolean</code> object.
     */
    public void setPropagated(boolean propagated) {
        this.propagated = propagated;
    }

    /**
     * Clones the object fields.
     *
     * @return Returns a clone of this object.
     */
    public Object clone() {
        // The vectors are shared by reference rather than copied.
        CIMMethod obj = new CIMMethod();
        obj.name = this.name;
        obj.mQualifiers = this.mQualifiers;
        obj.mParameters = this.mParameters;
        obj.propagated = this.propagated;
        obj.override = this.override;
        obj.returnDatatype = this.returnDatatype;
        obj.originClass = this.originClass;
        return obj;
    }

    /**
     * Returns MOF encoding for this method.
     *
     * @return String MOF encoding for this method.
     */
    public String toMOF() {

        String mof = new String();

        // generate qualifiers
        if (mQualifiers.size() > 0) {
            mof = mof.concat("[");
            for (int i=0; i < mQualifiers.size(); i++) {
                CIMQualifier qual = (CIMQualifier)mQualifiers.elementAt(i);
                if (i > 0)
                    mof = mof.concat(",");
                mof = mof.concat(qual.toMOF());
            }
            // terminate the list of qualifiers
            mof = mof.concat("]");
        }

        // generate method definitions
        if (returnDatatype != null) mof = mof.concat(returnDatatype.toMOF() + " ");
        mof = mof.concat(this.getName());

        // generate parameters
        mof = mof.concat("(");
        if (mParameters.size() > 0) {
            for (int i=0; i < mParameters.size(); i++) {
                CIMParameter parm = (CIMParameter)mParameters.elementAt(i);
                if (i > 0) 
                    mof = mof.concat(",");
                mof = mof.concat(parm.toMOF());
            }
        }
        mof = mof.concat(");\n");

        return mof;
    }

    /**
     * Returns a string containing the XML-CIM encoding for this element.
     *
     * @return String containing the XML-CIM encoding for this element
     */
    public String toXml() throws MalformedURLException {
        // use defaults for flags
        return toXml(false, true, true);
    }
    
    /**
     * Returns a string containing the XML-CIM encoding for this element.
     *
     * @param localOnly just include the elements that are local.
     * @param includeQualifiers include qualified model as well
     * @param includeClassOrigin include the class information
     * @return String containing the XML-CIM encoding for this element
     */
    public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin) throws MalformedURLException {
        String methodName = this.getName();
        String methodType = null;
        
        // check to see if we should even return the method
        if (localOnly && this.propagated) return "";
        
        // ensure that we have a method name
        if (methodName == null) 
            throw new MalformedURLException("method must have name");
        
        // get the method type if there is one
        if (returnDatatype != null) methodType = returnDatatype.toXml();
        
        // generate method begin
        StringBuffer xml = new StringBuffer("<METHOD ");
        
        if (methodName != null) 
            xml = xml.append("NAME=\"" + methodName + "\" ");
        
        if (methodType != null)
            xml = xml.append("TYPE=\"" + methodType + "\" ");
        
        // originClass is never null, so when the flag is set, CLASSORIGIN is written even when it
        // is empty.
        if (includeClassOrigin && originClass != null) 
            xml = xml.append("CLASSORIGIN=\"" + originClass + "\" ");
        
        if (propagated)
            xml = xml.append("PROPAGATED=\"true\" ");
        
        xml = xml.append(">");
        
        // generate qualifers
        if (includeQualifiers && mQualifiers != null) {
            for (int i=0; i < mQualifiers.size(); i++) {
                CIMQualifier qual = (CIMQualifier)mQualifiers.elementAt(i);
                // Qualifiers here ignore localOnly, unlike the instance serializer.
                xml = xml.append(qual.toXml());
            }
        }
        
        // generate parameters
        if (mParameters != null) {
            for (int i=0; i < mParameters.size(); i++) {
                CIMParameter parm = (CIMParameter)mParameters.elementAt(i);
                xml = xml.append(parm.toXml());
            }
        }
        
        // generate end of annotation
        xml = xml.append("</METHOD>");
        
        return xml.toString();
    }
}
