/*
 * Builds a CIMQualifierType from a qualifier declaration element: the name and type attributes
 * come first, the type is widened to an array type when ISARRAY is true, three flavor attributes
 * and eight scope attributes are mapped to flavor and scope codes, and an optional scalar or array
 * default value is converted to the declared type. processQualifierDecl fills the declaration
 * passed in and returns the next sibling, so a caller can walk a run of declarations.
 * getQualifierName separately pulls the qualifier name out of an IPARAMVALUE parameter.
 */
package com.ibm.xml;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMFlavor;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMScope;
import com.ibm.cim.CIMValue;

import java.util.Vector;

	public abstract class XMLQualifier extends XMLClass
{
	static String XMLP_QUALIFIERNAME = "QualifierName";
	static String XMLP_QUALIFIERDECL = "QualifierDeclaration";
	static String paramISARRAY = "ISARRAY";
	static String paramQualifierFlavor = "QualifierFlavor";
	static String paramArraySize = "ArraySize";
	
	protected static XMLNode processQualifierDecl(XMLNode node, CIMQualifierType qualifierDecl) throws CIMException
	{
			String qname = node.getAttribute(paramName);
		
			if (qname == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No qualifier name");
				qualifierDecl.setName(qname);
		
			String qType = node.getAttribute(paramTypeAssign);
			if (qType == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No type for qualifier" );
			CIMDataType dc = CIMDataType.getDataType(qType);

			String isArray = node.getAttribute(paramISARRAY);

			// Only ISARRAY equal to "true", ignoring case, makes an array. With ArraySize "5" the
			// type becomes the matching array type of size 5; without ArraySize it is unsized.
			// Non-numeric ArraySize text throws NumberFormatException from the Integer
			// constructor.
			if (isArray != null && isArray.equalsIgnoreCase("true"))
			{
				String arraySize = node.getAttribute(paramArraySize);
				if (arraySize != null)
				{
					int arrayNumber = (new Integer(arraySize)).intValue();
					dc = new CIMDataType(CIMDataType.findArrayType(dc.getType()), arrayNumber);
				}
				else
				{
						dc = new CIMDataType(CIMDataType.findArrayType(dc.getType()));
				}
			}
		
			qualifierDecl.setType(dc);
			
			// Overridable defaults to true and adds flavor 0, or 1 when false. ToSubClass defaults
			// to true and adds 2, or 3 when false. Translatable defaults to false and adds 4 only
			// when true, since -1 means no flavor for false.
			processFlavor(node, qualifierDecl, XMLClass.paramOverridable, true, 0, 1);
			processFlavor(node, qualifierDecl, XMLClass.paramToSubClass, true, 2, 3);
			processFlavor(node, qualifierDecl, XMLClass.paramTranslatable, false, 4, -1);
			
			XMLNode qScopeNode = node.getChild();

			if (qScopeNode == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Could not find child element for scope");

			XMLNode tn = qScopeNode.findElement(XMLNode.XML_ELEMENT_SCOPE);
			if (tn == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Could not find scope");


			
			// The scope attributes are read from qScopeNode itself, the first child, and not from
			// the SCOPE element found above.
			processScope(qScopeNode, qualifierDecl, "CLASS", 1);
			processScope(qScopeNode, qualifierDecl, "INSTANCE", 8);
			processScope(qScopeNode, qualifierDecl, "ASSOCIATION", 2);
			processScope(qScopeNode, qualifierDecl, "REFERENCE", 5);
			processScope(qScopeNode, qualifierDecl, "PROPERTY", 4);
			processScope(qScopeNode, qualifierDecl, "METHOD", 6);
			processScope(qScopeNode, qualifierDecl, "PARAMETER", 7);
			processScope(qScopeNode, qualifierDecl, "INDICATION", 3);

			// The default value is optional; its text is converted to the declared type.
			XMLNode vn = qScopeNode.findElement(XMLNode.XML_ELEMENT_VALUE);
			if (vn != null) {
				// A scalar default converts with the full type. An array default keeps only the
				// VALUE children and converts each with the element's simple type, so a
				// VALUE.ARRAY with three VALUE children gives a Vector of three.
				qualifierDecl.setDefaultValue(new CIMValue(typedValue(vn, dc.getType()), dc));
			} else if ((vn = qScopeNode.findElement(XMLNode.XML_ELEMENT_VALUE_ARRAY)) != null) {
				Vector values = new Vector();
				for (vn = vn.getChild(); vn != null; vn = vn.getNext()) {
					if (vn.getToken() == XMLNode.XML_ELEMENT_VALUE)
						values.addElement(typedValue(vn, CIMDataType.findSimpleType(dc.getType())));
				}
				qualifierDecl.setDefaultValue(new CIMValue(values, dc));
			}
			
			return node.getNext();

	}

	/**
	 * The text of a VALUE element as an object of the given simple type, or as text when it
	 * does not convert.
	 */
	private static Object typedValue(XMLNode vn, int type) {
		// Null text is treated as "". Type 14 is built from the first character, so empty text
		// makes charAt throw, and the catch returns "".
		String text = vn.getUnescapeText() == null ? "" : vn.getUnescapeText();
		try {
			if (type == 14)
				return new Character(text.charAt(0));
			// Reflection looks up the type's representation class and calls its String
			// constructor. Any failure, such as unparseable text or no such constructor, falls
			// back to returning the raw text.
			return CIMDataType.findRep(type).getConstructor(String.class).newInstance(text);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * An absent attribute uses defval. Only "true" or "false", ignoring case, are accepted; any
	 * other text throws CIM_ERR_FAILED.
	 */
	private static void processFlavor(XMLNode node, CIMQualifierType qualifier, String flavor, boolean defval, int posFlavor, int negFlavor) throws CIMException
	{
		boolean SetScope;
		String sz;

			sz = node.getAttribute(flavor);

			if (sz == null)
				SetScope = defval;
			else
			if (sz.equalsIgnoreCase("true"))
				SetScope = true;
			else
				if (sz.equalsIgnoreCase("false"))
					SetScope = false;
				else
					throw new CIMException(CIMException.CIM_ERR_FAILED);
			if (SetScope)
				qualifier.addFlavor(CIMFlavor.getFlavor(posFlavor));
			else
				if (negFlavor != -1)
					qualifier.addFlavor(CIMFlavor.getFlavor(negFlavor));
	}
		
	/**
	 * An absent or "false" attribute adds no scope, "true" adds the given scope code, and any
	 * other text throws CIM_ERR_FAILED.
	 */
	private static void processScope(XMLNode node, CIMQualifierType qualifier, String name, int value) throws CIMException
		{
		String sz;
		sz = node.getAttribute(name);
		if (sz == null)
			return;
		if (sz.equalsIgnoreCase("true"))
			qualifier.addScope(CIMScope.getScope(value));
		else
		if (sz.equalsIgnoreCase("false"))
			;
		else
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}

	/**
	 * msg must be an IPARAMVALUE named QualifierName. The result is the unescaped text of the
	 * first VALUE element found from its first child.
	 */
	protected static String getQualifierName(XMLNode msg) throws CIMException
	{
		// current token must be START of parameter
		
		if (msg.getToken() != XMLNode.XML_ELEMENT_IPARAMVALUE)
		{
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Expected IPARAMVALUE to lead into QualifierName");
		}
		
		String paramName = msg.getAttribute(XMLClass.paramName);
		if (paramName == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Cannot find property Name");

		if (!paramName.equalsIgnoreCase(XMLP_QUALIFIERNAME))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Cannot find qualifier name");
			
		// OK, Must find the value someplace under
		XMLNode child = msg.getChild();
		XMLNode value = child.findElement(XMLNode.XML_ELEMENT_VALUE);
		if (value == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Cannot find value for property name " + paramName);
		return value.getUnescapeText();
	}

	

}
