package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMOMCast;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.HTTPOutput;
import com.ibm.http.HTTPWriter;

import java.net.MalformedURLException;
import java.util.Vector;

public class XMLMethodCall extends XMLClass {

    static int[] allowedElements =
	{
	    XMLNode.XML_ELEMENT_PARAMVALUE,
	};

    static Vector allowedAttrs = new Vector();

    static {
	allowedAttrs.addElement(new XMLAttribute(XMLClass.paramName, XMLClass.XMLP_PROPERTYNAME));
    }

    /**
     * Keeps only PARAMVALUEs whose name matches a declared parameter (case ignored); others and
     * valueless ones are dropped without error.
     */
    static private
    XMLNode getParameters(XMLNode node, String defaultNameSpace, Vector methodParams, Vector newParams)
    throws CIMException {
	CIMValue value;
	XMLNode c;

	while (node != null) {
	    if (node.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE) {
			String name = node.getAttribute(XMLClass.paramName);
			if (name == null)
		    	throw new CIMException("can't find parameterName Name");

			c = node.getChild();
			if (c !=  null) {
	    		value = new CIMValue(c);
	    		for (int i = 0; i < methodParams.size(); i++) {
					CIMParameter param = (CIMParameter)methodParams.elementAt(i);
					if (param.getName().equalsIgnoreCase(name)) {
			    		// The value is cast to the declared type, and a reference lacking a
			    		// namespace (or the client's "$$Not$$Set$$" marker) gets the request's
			    		// namespace so the provider can resolve it.
			    		value = CIMOMCast.castDataType(value, param.getType());
			    		Object o = value.getValue();
			    		if (o instanceof CIMObjectPath) {
							String nspath = ((CIMObjectPath)o).getNameSpace();
							if (nspath == null || nspath.equals("") || nspath.equals("/" + CIMObjectPath.NOT_SET))
			    				((CIMObjectPath)o).setNameSpace(defaultNameSpace);
			    		}
			    		newParams.addElement(new CIMProperty(name, value));
			    		break;
					}
	    		}
			}
		}
		node = node.getNext();
    }
    return node;
    }

    public void execute(HTTPWriter out, XMLNode firstKey,
		 CIMObjectPath path, CIMOMHandle lh)
    throws CIMException, MalformedURLException {
	// Extrinsic calls go through extrinsicMethod; this intrinsic entry always fails with code 7.
	throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);
    }

    /**
     * The first node must be a local class path or local instance path; either way the class is
     * loaded to find the method's declared parameters.
     */
    public void extrinsicMethod(HTTPWriter out, XMLNode node, String methodName)
    throws CIMException, MalformedURLException {

	CIMClass cls            = null;
	CIMOMHandle lh          = null;
	Vector inParams          = new Vector();
	Vector outParams         = new Vector();
	Vector declaredParams    = null;
	CIMQualifier pQual       = null;

	    CIMObjectPath path = null;

	int pType = node.getToken();

	if (pType == XMLNode.XML_ELEMENT_LOCALCLASSPATH) {
	    XMLNode con, cn;

	    con = node.getChild();
	    if (con == null)
		throw new CIMException(CIMException.CIM_ERR_FAILED, "no class path");
			
	    con.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
	    path = new CIMObjectPath();
	    path.setNameSpace(getNameSpace(con.getChild()));
			
	    cn = con.mustNextElement(XMLNode.XML_ELEMENT_CLASSNAME);
	    path = new CIMObjectPath(cn.mustGetAttribute("NAME"), path.getNameSpace());
			
	    // create an instance of the return value at the pull object;
	    CIMNameSpace cns = new CIMNameSpace();
	    cns.setNameSpace(path.getNameSpace());

	    // Create a handle so that we can call the local handler
	    lh = new CIMOMHandleLocal(cns);
			
	    cls = lh.getClass(path, false);
			
	    node = node.getNext();
	} else if (pType == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
	    XMLNode con;

	    con = node.getChild();
	    if (con == null)
		throw new CIMException(CIMException.CIM_ERR_FAILED, "no localinstance path");
	    
	    con.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
	    path = new CIMObjectPath();
	    path.setNameSpace(getNameSpace(con.getChild()));
			
	    getInstanceName(con.mustNextElement(XMLNode.XML_ELEMENT_INSTANCENAME), path);
			
	    // create an instance of the return value at the pull object;
	    CIMNameSpace cns = new CIMNameSpace();
	    cns.setNameSpace(path.getNameSpace());

	    // Create a handle so that we can call the local handler
	    lh = new CIMOMHandleLocal(cns);
			
	    // For an instance path the instance is fetched only to learn its class name.
	    CIMInstance ci = lh.getInstance(path, false);
			
	    CIMObjectPath lp = new CIMObjectPath(ci.getClassName(), path.getNameSpace());
	    cls = lh.getClass(lp, false);
			
	    node = node.getNext();
	} else {
	    throw new CIMException(CIMException.CIM_ERR_FAILED, 
				   "Bad path for method invoke, found "+pType);
	}

	if (cls == null)
	    throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Class was null");

	CIMMethod meth = cls.getMethod(methodName);

	if (meth == null)
	    throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, 
				   "Looking for method "+methodName);
		
	declaredParams = meth.getParameters();

	// Now get the parameters out of the node
	getParameters(node, path.getNameSpace(), declaredParams, inParams);


	CIMValue ret = lh.invokeMethod(path, methodName, inParams, outParams);
	if (ret != null) {
	    out.println("<RETURNVALUE PARAMTYPE=\"" + ret.getType().toXml() + "\" >");
	    out.println(ret.toXml());
	    out.println("</RETURNVALUE>");
	}

	if (declaredParams == null)
	    return;
	// OUT parameters are written only if the provider filled outParams.
	if (outParams.size() == 0)
	    return;

	//
	// output all OUT parameters
	//

	int count = 0;
	for (int i = 0; i < declaredParams.size(); i++) {
	    CIMParameter param = (CIMParameter)declaredParams.elementAt(i);
	    pQual = param.getQualifier("out");
	    if (pQual == null)
		continue;

	    // A parameter counts as output only when it has an "out" qualifier whose value is not
	    // false.
	    if (pQual.getValue().getValue().equals(Boolean.FALSE))
		continue;
	    
	    if (count > declaredParams.size())
		throw new CIMException(CIMException.CIM_ERR_FAILED, "More output Params found than in Out Vector");

	    //
	    // loop through all the params looking for a name
	    //
			
	    for (int j = 0; j < outParams.size(); j++) {
		Object o = outParams.elementAt(j);
				
		// A CIMProperty entry is matched by name; a plain CIMValue entry is matched by its
		// position among the OUT parameters.
		if ((o instanceof CIMValue) ? j == count
		    : !(o instanceof CIMProperty) || param.getName().equals(((CIMProperty)o).getName())) {
		    if (o instanceof CIMValue)
			out.println(outputParameter(param.getName(), (CIMValue)o));
		    else if (o instanceof CIMProperty)
			out.println(outputParameter(param.getName(), ((CIMProperty)o).getValue()));
		    else
			throw new CIMException(CIMException.CIM_ERR_FAILED,
					       "Expected a CIMValue or CIMProperty " +
					       "instance but received " + o);
					count++;
					break;
		}
	    }
	}
		
    }

    //
    // invoke an extrinsic method
    //
    // @param path This can be a local class path or a local instance path
    // @exception CIMException
    //
    static public CIMValue methodCall(HTTPOutput out, CIMObjectPath path,
				      String methodName, 
				      Vector inParams,
				      Vector outParams)
    throws CIMException {
	CIMClass cc           = null;
	String pathStr;

	try {
	    // A path with keys is sent as LOCALINSTANCEPATH, one without as LOCALCLASSPATH; the class
	    // is fetched in both cases for its method declarations.
	    if ((path.getKeys() != null)
		&&
		(path.getKeys().size() != 0)
		) {
		pathStr = "<LOCALINSTANCEPATH>"
		    + path.getFullNameSpace().toXml(true)
		    + instanceNameToKey(path, null)
		    + "</LOCALINSTANCEPATH>";
		cc = XMLGetClass.getClass(out, path, false);
	    } else {
		cc = XMLGetClass.getClass(out, path, false);
		pathStr = "<LOCALCLASSPATH>"
		    + path.getFullNameSpace().toXml(true)
		    + "<CLASSNAME NAME=\"" +
		    path.getObjectName() + "\"/>" +
		    "</LOCALCLASSPATH>";
	    }
	} catch (MalformedURLException e) {
	    throw new CIMException("Failed to build request for execution");
	}
	CIMProperty prop;
	CIMValue val;

	out.setMethod(methodName);

	if (inParams != null) {
	    for (int i = 0; i < inParams.size(); i++) {
		prop = (CIMProperty)inParams.elementAt(i);
		val = prop.getValue();
		
		// Input parameters with no value are left out of the request.
		if (val == null || val.getValue() == null)
		    continue;

		pathStr += outputParameter(prop.getName(), prop.getValue());
	    }
	}

	XMLNode schema;

	schema = extrinsicMethod(out, path, methodName,
				 pathStr,
				 cc,
				 outParams);

	//
	// Now get the parameters out of the node
	//

	getOutParameters(schema, cc.getMethod(methodName).getParameters(), outParams);

	// The out parameters are collected as properties in the outParams vector.

	if (schema != null) {
	    if (schema.getToken() == XMLNode.XML_ELEMENT_VALUE) {
		// The return value is always read as text and typed with predefined type 9, whatever the
		// method declares.
		return new CIMValue(schema.getUnescapeText(), CIMDataType.getPredefinedType(CIMDataType.STRING));
	    }
	}

	// A reply without a VALUE return element fails with code 1, even after OUT parameters were
	// collected.
	throw new CIMException(CIMException.CIM_ERR_FAILED);
    }


    // Get the parameters from the node passed in.  All parameters found in the 
    // XMLNode are added to the outProperties vector.   A check is performed against
    // the parameters vector to validate the parameter list.

    static private
    XMLNode getOutParameters(XMLNode node, Vector parameters, Vector outProperties)
    throws CIMException {
	CIMValue value;
	XMLNode c;

	while (node != null) {
	    if (node.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE) {
		String name = node.getAttribute(XMLClass.paramName);
		if (name == null)
		    throw new CIMException("can't find parameterName Name");
		
		c = node.getChild();
		int count = 0;
		if (c !=  null)
		    value = new CIMValue(c);
		else
		    value = null;
		for (int i = 0; i < parameters.size(); i++) {
		    CIMParameter param = (CIMParameter)parameters.elementAt(i);
		    // Make sure the param returned was defined for the method
		    if (param.getName().equalsIgnoreCase(name)) {
		
			// An empty PARAMVALUE still yields a property, a null value carrying the declared
			// type.
			if (value != null) {
			    // Cast the return value to the defined type
			    value = CIMOMCast.castDataType(value, param.getType());
			} else {
			    // The xml return value is null, therefore override the type with the method definition.
			    value = new CIMValue((Object) null, param.getType());
			}
			   	
			outProperties.addElement(new CIMProperty(name, value));
			break;
		    }
		    if (param.getQualifier("OUT") != null) {
			count++;
		    }
		}
		
	    }
	    node = node.getNext();
	}
	return node;
    }

    static private
    String outputParameter(String p, CIMValue vp)
    throws CIMException {
	String rc;

	try {
	    rc = new String("");

	    rc += "<PARAMVALUE NAME=\"" + p + "\" PARAMTYPE=\"";

	    // Reference parameters are labelled "reference"; other types use their own XML type name.
	    rc += ( vp.getType().isReferenceType() ? "reference" : vp.getType().toXml()) + "\">";

	    rc += vp.toXml();
	    rc += "</PARAMVALUE>";
	    
	} catch (java.net.MalformedURLException e) {
	    throw new CIMException(CIMException.CIM_ERR_FAILED);
	}
	return rc;
    }
}
