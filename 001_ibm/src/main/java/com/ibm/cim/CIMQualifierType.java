package com.ibm.cim;

import java.net.MalformedURLException;
import java.util.Vector;

/**
 * CIMQualifierType is a CIMElement that defines a QualifierType, really just a wrapper 
 * for a CIMValue with a couple of extra fields.
 *
 */
public class CIMQualifierType extends CIMElement 
{

  /**
   * The data type stays null until setType is called, so getSize and toXml depend on it being set
   * first.
   */
  private CIMDataType        dataType      = null;
	private Vector             scope         = null;
	private Vector             flavor        = null;
	CIMValue                   defaultVal    = null;


  /**
   * Default Constructor for creating an empty QualifierType instances
	 * so that the caller can use the setXXX methods.
   */
  public CIMQualifierType()
	{
		super();
		dataType      = (CIMDataType        ) null;
		// Scope and flavor start as empty vectors so that hasScope, addScope and the XML output
		// work before anything has been added.
		scope         = new Vector();
		flavor        = new Vector();
	}

	/**
	 * Constructor which sets the initial name of the QualifierType
	 */
	public CIMQualifierType(String name)
	{
		super(name);
		dataType      = (CIMDataType        ) null;
		scope         = new Vector();
		flavor        = new Vector();
	}

	/**
	 * Get the type of the qualifier
	 */
	public CIMDataType getType()
	{
		return dataType;
	}

	/**
	 * Set the qualifiers datatype
	 */
public void setType(CIMDataType tp) {
		dataType = tp;
}

  /**
   * This needs a data type to have been set, because it delegates to the type with no check for
   * null.
   */
  public int getSize()
  {
    return dataType.getSize();
  }

	/**
	 * Set the default value
	 */
public void setDefaultValue(CIMValue val) {
		defaultVal = val;
}

	/**
	 * Get the default value
	 */
public CIMValue getDefaultValue() {
		return defaultVal;
}

public Vector getScope() {
		return scope;
}

public Vector getFlavor() {
	  return  flavor;
}

/**
 * Add flavor to the flavor array of this qualifier
 */
public void  addFlavor(CIMFlavor f) {
	  // A flavor that equals one already held is not added again, so the vector never holds
	  // duplicates.
	  if (hasFlavor(f) == false) {
		flavor.addElement(f);
	}
}

/**
 * Add a scope property to the scope array of this qualifier
 */
public void  addScope(CIMScope s) {
	  // A scope that equals one already held is ignored, which keeps the scope vector free of
	  // duplicates.
	  if (hasScope(s) == false) {
		scope.addElement(s);
	}
}

/**
 * Check to see if the qualifier has a particular scope
 */
public boolean  hasScope(CIMScope s) {
	  // A null scope, or a null scope vector, gives false. The loop keeps running after a match
	  // but returns the same answer.
	  if ((s != null) && (scope != null)) {
		int i = 0;
		boolean bFound = false;
		for (i = 0; i < scope.size(); i++)  {
			Object sc = scope.elementAt(i);
			if (sc.equals(s) == true)  {
				bFound =  true;
			}
		}
		return bFound;
	}
	  return false;
}

/**
 * Check to see if the qualifier has a particular flavor
 */
public boolean  hasFlavor(CIMFlavor f) {
	  // A null flavor, or a null flavor vector, gives false, the same as when nothing matches.
	  if (f != null && flavor != null) {
		int i = 0;
		boolean bFound = false;
		for (i = 0; i < flavor.size(); i++)  {
			Object  fl = flavor.elementAt(i);
			if (fl.equals(f) == true)  {
				bFound =  true;
			}
		}
		return bFound;
	}
	  return false;
}

/**
 * Check to see if the qualifier has a default value
 */
public boolean  hasDefaultValue() {
	  if (defaultVal == null)  {
		return  false;
	}  else {
		return  true;
	}
}

/**
 * Check to see if the qualifier is an array qualifier
 */
public boolean  isArrayValue() {
	  // With no default value this reports true, not false, so callers cannot tell an array type
	  // from this method alone.
	  if (defaultVal != null) {
		return  defaultVal.isArrayValue();
	}  else {
		return  true;
	}
}

/**
 * Clones the qualifier type
 */
public Object clone() {
	  CIMQualifierType   q;
	int                i;

	// The new vectors let adds on the clone leave this object's lists alone. The elements, and the
	// data type, are still shared.
	q = new CIMQualifierType();
	q.dataType = dataType;
	if (flavor != null)
	{
	  q.flavor = new Vector();
	  for (i = 0; i < flavor.size(); i++)
	    q.flavor.addElement(flavor.elementAt(i));
	}
	
	if (scope != null)  {
	  q.scope = new Vector();
	  for (i = 0; i < scope.size(); i++)
	    q.scope.addElement(scope.elementAt(i));
	}
	
	// The default value is rebuilt with the one-object constructor, so a reference-typed value
	// must still hold an object path.
	if (defaultVal != null)
	  q.defaultVal = new CIMValue(defaultVal.getValue(),
				      defaultVal.getType());
	return q;
}

  /**
   * Return a String representing this object in proper xmlcimv2 syntax.
   *
   * @return A String representing this object in proper xmlcimv2 syntax.
   * @exception MalformedURLException throws this exception if the name is null,
   * if the dataType has not been set or if no scope is set
   */
	public String toXml() throws MalformedURLException
	{
	  String xml;
		CIMFlavor theFlavor;
		boolean foundScope = false;
		String name;

		// The name and data type are checked before any text is built, so an invalid declaration
		// yields no partial XML.
		name = getName();

		if (name == null)
		  throw new MalformedURLException("qualifier must have name");
		if (dataType == null)
		  throw new MalformedURLException("QualifierType (" + name + ") does not have a type set");

		xml = "<QUALIFIER.DECLARATION NAME=\"" + name + "\" ";
		xml += "TYPE=\"" + dataType.toXml() + "\" ";

		if(dataType.isArrayType())
		{
			xml += "ISARRAY=\"true\" ";
			if (dataType.getSize() != -1)
				xml += "ARRAYSIZE=\"" + dataType.getSize() + "\" ";
		}
		else
		{
			xml += "ISARRAY=\"false\" ";
		}

		// flavors 1 and 3 are written as false only when flavors 0 and 2 are absent
		theFlavor = CIMFlavor.getFlavor(0);
		if (hasFlavor(theFlavor) == false) {
			theFlavor = CIMFlavor.getFlavor(1);
			if (hasFlavor(theFlavor) == true)
			  xml += theFlavor.toXml() + "=\"false\" ";
		}
		theFlavor = CIMFlavor.getFlavor(2);
		if (hasFlavor(theFlavor) == false) {
			theFlavor = CIMFlavor.getFlavor(3);
			if (hasFlavor(theFlavor) == true)
			  xml += theFlavor.toXml() + "=\"false\" ";
		}
		theFlavor = CIMFlavor.getFlavor(4);
		if (hasFlavor(theFlavor) == true)
		  xml += theFlavor.toXml() + "=\"true\" ";

		// Every scope below is joined with scope 9, so holding scope 9 writes all eight scope
		// attributes as true.
		xml += "><SCOPE ";

		// we have to have one of the scopes or we will blow up;
		// scope 9 enables every scope
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(1)) == true) {
			xml += "CLASS=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(8)) == true) {
			xml += "INSTANCE=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(2)) == true) {
			xml += "ASSOCIATION=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(5)) == true) {
			xml += "REFERENCE=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(4)) == true) {
			xml += "PROPERTY=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(6)) == true) {
			xml += "METHOD=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(7)) == true) {
			xml += "PARAMETER=\"true\" ";
		  foundScope = true;
		}
		if (hasScope(CIMScope.getScope(9)) == true ||
				hasScope(CIMScope.getScope(3)) == true) {
			xml += "INDICATION=\"true\" ";
		  foundScope = true;
		}

		// A declaration with no scope attribute is refused, even though the flavor text has
		// already been built.
		if (!foundScope)
		  throw new MalformedURLException("No scope set on qualifier type(" + getName() + ")");

		xml += "></SCOPE>";

		if (defaultVal != null) {
			// For an array type the default value is cast straight to a Vector, so it must hold a
			// Vector and not a Java array.
			if (dataType.isArrayType() == true)  {
				int j = 0;
				Vector ct = (Vector) defaultVal.getValue();
			xml += "<VALUE.ARRAY>";
			for (j = 0; j < ct.size(); j++)  {
				xml += "<VALUE>" +
    				   com.ibm.xml.XMLCIM.xmlCIMEscape.XMLEscape(ct.elementAt(j).toString()) +
						   "</VALUE>";
			}
			xml += "</VALUE.ARRAY>";
		}  else {
			xml += "<VALUE>" +
    				   com.ibm.xml.XMLCIM.xmlCIMEscape.XMLEscape(defaultVal.toString()) +
					   "</VALUE>";
		}
	}
	xml += "</QUALIFIER.DECLARATION>";

		return xml;
	}

} /* end of CIMQualifierType  */
