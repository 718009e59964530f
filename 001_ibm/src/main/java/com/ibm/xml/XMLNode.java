/*
 * Builds a lightweight tree of parsed CIM-XML elements and navigates it by integer token. The
 * constructor copies SAX attributes into XMLAttribute objects. It also turns the element name into
 * a token through a static table bucketed by first letter, which the class initializer fills once
 * through addToMap. Each node links to its first child and to its next sibling, and setChild grows
 * the tree by appending through lastChildNode. Lookup methods walk sibling chains comparing
 * tokens, and the must variants throw CIMException where the others return null. The parameter
 * helpers read named IPARAMVALUE elements out of a sibling list.
 */
package com.ibm.xml;

import com.ibm.cim.CIMException;

import java.util.Vector;

import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
  XMLNode represents the XML element in parsed form.  
  */

public class XMLNode  extends NodeImpl
{

/**
 * Token ids, compared with == against the token field; 0 marks any name the table does not hold.
 */
public static int XML_ELEMENT_UNKNOWN = 0;
public static int XML_ELEMENT_CIM = 1;
public static int XML_ELEMENT_MESSAGE = 2;
public static int XML_ELEMENT_SIMPLEREQ = 3;
public static int XML_ELEMENT_IMETHODCALL = 4;
public static int XML_ELEMENT_LOCALNAMESPACEPATH = 5;
public static int XML_ELEMENT_NAMESPACE = 6;
public static int XML_ELEMENT_MULTIREQ = 7;
public static int XML_ELEMENT_IMETHODRESPONSE = 8;
public static int XML_ELEMENT_IRETURNVALUE = 10;
public static int XML_ELEMENT_CLASS = 12;
public static int XML_ELEMENT_QUALIFIER = 13;
public static int XML_ELEMENT_SIMPLERSP = 15;
public static int XML_ELEMENT_PROPERTY = 16;
public static int XML_ELEMENT_PROPERTY_ARRAY = 17;
public static int XML_ELEMENT_PARAMETER_REFERENCE = 19;
public static int XML_ELEMENT_PARAMETER_ARRAY = 20;
public static int XML_ELEMENT_PARAMETER_REFARRAY = 21;
public static int XML_ELEMENT_PARAMETER = 22;
public static int XML_ELEMENT_METHOD = 23;
public static int XML_ELEMENT_INSTANCE = 24;
public static int XML_ELEMENT_INSTANCENAME = 25;
public static int XML_ELEMENT_KEYBINDING = 26;
public static int XML_ELEMENT_KEYVALUE = 27;
public static int XML_ELEMENT_IMPLICITKEY = 30;
public static int XML_ELEMENT_METHODCALL = 33;
public static int XML_ELEMENT_RETURNVALUE = 34;
public static int XML_ELEMENT_METHODRESPONSE = 35;
public static int XML_ELEMENT_PROPERTY_REF = 36;
public static int XML_ELEMENT_ERROR = 37;
public static int XML_ELEMENT_QUALIFIER_DECLARATION = 38;
public static int XML_ELEMENT_SCOPE = 39;
public static int XML_ELEMENT_DECLARATION = 40;
public static int XML_ELEMENT_DECLGROUP = 2000;
public static int XML_ELEMENT_DECLGROUP_WITHNAME = 2001;

public static int XML_ELEMENT_PARAMVALUE = 7;
public static int XML_ELEMENT_IPARAMVALUE = 42;
public static int XML_ELEMENT_QUERYLANGUAGE = 43;
public static int XML_ELEMENT_QUERY = 44;

public static int XML_ELEMENT_CLASSPATH = 1000;
public static int XML_ELEMENT_LOCALCLASSPATH = 1001;
public static int XML_ELEMENT_CLASSNAME = 1002;
public static int XML_ELEMENT_INSTANCEPATH = 1003;
public static int XML_ELEMENT_LOCALINSTANCEPATH = 1004;
public static int XML_ELEMENT_HOST = 1005;
public static int XML_ELEMENT_NAMESPACEPATH = 1006;
public static int XML_ELEMENT_OBJECTPATH = 1006;

public static int XML_ELEMENT_VALUE = 4000;
public static int XML_ELEMENT_VALUE_ARRAY = 4001;
public static int XML_ELEMENT_VALUE_NAMEDOBJECT = 4002;
public static int XML_ELEMENT_VALUE_REFERENCE = 4003;
public static int XML_ELEMENT_VALUE_OBJECT = 4004;
public static int XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH = 4005;
public static int XML_ELEMENT_VALUE_OBJECTWITHPATH = 4006;

public static int XML_ELEMENT_DECLGROUP_WITHPATH = 10000;
public static int XML_ELEMENT_VALUE_NAMEDINSTANCE = 4007;

public static int XML_ELEMENT_SIMPLEIND = 3999;
public static int XML_ELEMENT_INDICATIONRESPONSE = 3998;
public static int XML_ELEMENT_SIMPLEEXPREQ = 3997;
public static int XML_ELEMENT_EXPMETHODCALL = 3996;
public static int XML_ELEMENT_EXPPARAMVALUE = 3995;


    /**
     * Next sibling; the find methods walk sibling chains through this link.
     */
    XMLNode nextNode=null;
    XMLNode childNode=null;        // first child
    /**
     * Tail of the child list, kept so setChild can append without walking from childNode; only
     * meaningful while childNode is non-null.
     */
    XMLNode lastChildNode=null;    // last of children
    /**
     * Stays XML_ELEMENT_UNKNOWN when the element name is empty or is not in the table.
     */
    int token=XML_ELEMENT_UNKNOWN;  // the token identifying the element
    /**
     * Null, not an empty Vector, when the element had no attributes, so callers of getAttrs must
     * check for null.
     */
    Vector attrs=null;
    /**
     * Null until assignText is called.
     */
    String text;

    // these variables constitute a hash table for the token strings

static int MAX_ARR_SIZE=27;	// "A" - "Z"  plus 1 for non alpha
static int MAX_HITS=10;		// maximum number of items in any single bucket
/**
 * Each bucket row holds names in registration order. stringMapTokens holds the matching id at the
 * same row and column. stringMapIndex holds the count used in each row, which is also that row's
 * next free slot.
 */
static String[][] stringMap = new String[MAX_ARR_SIZE][MAX_HITS];
static int[][] stringMapTokens = new int[MAX_ARR_SIZE][MAX_HITS];
static int[] stringMapIndex = new int[MAX_ARR_SIZE];

    // the class initializer fills out the static hash table maps and token id's
static {

    // Registration order only sets the scan order inside a bucket; lookup uses exact equals, so
    // adding NAMESPACEPATH before NAMESPACE does not change which one matches.
    addToMap("CIM",XML_ELEMENT_CIM);
    addToMap("MESSAGE",XML_ELEMENT_MESSAGE);
    addToMap("SIMPLEREQ",XML_ELEMENT_SIMPLEREQ);
    addToMap("MULTIREQ",XML_ELEMENT_MULTIREQ);
    addToMap("IMETHODCALL",XML_ELEMENT_IMETHODCALL);
    addToMap("LOCALNAMESPACEPATH",XML_ELEMENT_LOCALNAMESPACEPATH);
    addToMap("NAMESPACEPATH",XML_ELEMENT_NAMESPACEPATH);
    addToMap("NAMESPACE",XML_ELEMENT_NAMESPACE);
    addToMap("PARAMVALUE",XML_ELEMENT_PARAMVALUE);
    addToMap("IMETHODRESPONSE",XML_ELEMENT_IMETHODRESPONSE);
    addToMap("VALUE",XML_ELEMENT_VALUE);
    addToMap("IRETURNVALUE",XML_ELEMENT_IRETURNVALUE);
    addToMap("VALUE.NAMEDOBJECT",XML_ELEMENT_VALUE_NAMEDOBJECT);
    addToMap("CLASS",XML_ELEMENT_CLASS);
    addToMap("QUALIFIER",XML_ELEMENT_QUALIFIER);
    addToMap("VALUE.ARRAY", XML_ELEMENT_VALUE_ARRAY);
    addToMap("SIMPLERSP",XML_ELEMENT_SIMPLERSP);
    addToMap("PROPERTY.ARRAY",XML_ELEMENT_PROPERTY_ARRAY);
    addToMap("PROPERTY",XML_ELEMENT_PROPERTY);
    addToMap("PARAMETER.REFERENCE",XML_ELEMENT_PARAMETER_REFERENCE);
    addToMap("PARAMETER.ARRAY",XML_ELEMENT_PARAMETER_ARRAY);
    addToMap("PARAMETER.REFARRAY",XML_ELEMENT_PARAMETER_REFARRAY);
    addToMap("PARAMETER",XML_ELEMENT_PARAMETER);
    addToMap("METHOD",XML_ELEMENT_METHOD);
    addToMap("INSTANCE",XML_ELEMENT_INSTANCE);
    addToMap("INSTANCENAME",XML_ELEMENT_INSTANCENAME);
    addToMap("KEYBINDING",XML_ELEMENT_KEYBINDING);
    addToMap("KEYVALUE",XML_ELEMENT_KEYVALUE);
    addToMap("IMPLICITKEY",XML_ELEMENT_IMPLICITKEY);
    addToMap("METHODCALL",XML_ELEMENT_METHODCALL);
    addToMap("RETURNVALUE",XML_ELEMENT_RETURNVALUE);
    addToMap("METHODRESPONSE",XML_ELEMENT_METHODRESPONSE);
    addToMap("PROPERTY.REFERENCE",XML_ELEMENT_PROPERTY_REF);
    addToMap("ERROR",XML_ELEMENT_ERROR);
    addToMap("QUALIFIER.DECLARATION",XML_ELEMENT_QUALIFIER_DECLARATION);
    addToMap("SCOPE",XML_ELEMENT_SCOPE);
    addToMap("VALUE.OBJECT", XML_ELEMENT_VALUE_OBJECT);
    addToMap("IPARAMVALUE",XML_ELEMENT_IPARAMVALUE);
    addToMap("QUERYLANGUAGE",XML_ELEMENT_QUERYLANGUAGE);
    addToMap("QUERY",XML_ELEMENT_QUERY);
    addToMap("VALUE.REFERENCE",XML_ELEMENT_VALUE_REFERENCE);

    addToMap("CLASSPATH", XML_ELEMENT_CLASSPATH);
    addToMap("LOCALCLASSPATH", XML_ELEMENT_LOCALCLASSPATH);
    addToMap("CLASSNAME", XML_ELEMENT_CLASSNAME);
    addToMap("INSTANCEPATH", XML_ELEMENT_INSTANCEPATH);
    addToMap("LOCALINSTANCEPATH", XML_ELEMENT_LOCALINSTANCEPATH);
    addToMap("HOST", XML_ELEMENT_HOST);

    addToMap("VALUE.OBJECTWITHLOCALPATH",XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH);
    addToMap("VALUE.OBJECTWITHPATH",XML_ELEMENT_VALUE_OBJECTWITHPATH);
    addToMap("DECLARATION",XML_ELEMENT_DECLARATION);
    addToMap("DECLGROUP",XML_ELEMENT_DECLGROUP);
    addToMap("DECLGROUP.WITHNAME",XML_ELEMENT_DECLGROUP_WITHNAME);
    addToMap("DECLGROUP.WITHPATH",XML_ELEMENT_DECLGROUP_WITHPATH);
    addToMap("OBJECTPATH",XML_ELEMENT_OBJECTPATH);
    addToMap("VALUE.NAMEDINSTANCE",XML_ELEMENT_VALUE_NAMEDINSTANCE);
    addToMap("SIMPLEIND", XML_ELEMENT_SIMPLEIND);
    addToMap("INDICATIONRESPONSE", XML_ELEMENT_INDICATIONRESPONSE);
    addToMap("SIMPLEEXPREQ", XML_ELEMENT_SIMPLEEXPREQ);
    addToMap("EXPMETHODCALL", XML_ELEMENT_EXPMETHODCALL);
    addToMap("EXPPARAMVALUE", XML_ELEMENT_EXPPARAMVALUE);

}

static void addToMap(String s, int token) {
    char [] c;
    char ch;

    // The bucket comes from the upper-cased first character, but the original string is stored, so
    // lookup in the constructor stays case-sensitive.
    c=s.toUpperCase().toCharArray();
    int index=0;

    if (s.length()<0) return;
    ch=c[0];
    if (ch>='A' && ch <='Z') {
	index= ch-'A';
    } else {
	index= MAX_ARR_SIZE-1;
    }
	
    // The slot index is the running count for this bucket, so each bucket can hold at most
    // MAX_HITS names.
    stringMap[index][stringMapIndex[index]] = s;
    stringMapTokens[index][stringMapIndex[index]] = token;
    stringMapIndex[index]++;

}
	

    /**
     * Example: KEYVALUE starts with K, giving bucket 10, which holds KEYBINDING then KEYVALUE; the
     * scan stops at i=1 and token becomes 27. A lower-case cim falls into bucket 26, which no
     * registered name uses, so token stays 0.
     */
    public XMLNode(String element, Attributes att) {
    int i;
    int sz;

        // Attributes are copied before the name check, so they are kept even when the name is
        // empty and the constructor returns early.
        if (att!=null) {
	   sz=att.getLength();
	   if (sz!=0) {
	      attrs=new Vector();
	      for (i=0; i<sz; i++)
		attrs.addElement(
		    new XMLAttribute(att.getQName(i), att.getValue(i)));
	   }
	}

	// find the appropriate token id and put into the "token" field
	// 1st character must be upper case or matching the token will fail
	int index=0;

	String st = element;
	// An empty name leaves the token unknown.
	if (st.length()<1) return;
	char ch=st.charAt(0);

	if (ch>='A' && ch <='Z') {
	    index= ch-'A';
	} else {
	    index= MAX_ARR_SIZE-1;
	}
	String [] strings=stringMap[index];
	int sz2=stringMapIndex[index];

	for (i=0; i<sz2; i++) {
	    if (strings[i].equals(st))
		break;
	}
	// i equals sz2 only when the scan ran off the end of the bucket without a match.
	if (i!=sz2) {
		token=stringMapTokens[index][i];
	}

    }

    public void assignText(String s) {
	this.text=s;
    }

    /**
     * The name match ignores case and the first matching attribute wins; returns null when nothing
     * matches or the node has no attributes.
     */
    public String getAttribute(String s) {
	String value=null;

	if (attrs==null)
		return(null);

	for (int i=0, sz=attrs.size(); i<sz; i++) {
	    XMLAttribute xa=(XMLAttribute)attrs.elementAt(i);
	    if (xa.getName().equalsIgnoreCase(s)) {
		value=xa.getValue();
		break;
	    }
	}
	return(value);
    }
  
    /**
     * Same case-insensitive search as getAttribute, but a missing attribute is reported as
     * CIM_ERR_NOT_FOUND carrying the requested name.
     */
    public String mustGetAttribute(String s) throws CIMException {
	if (attrs==null)
		throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, s);

	for (int i=0, sz=attrs.size(); i<sz; i++) {
	    XMLAttribute xa=(XMLAttribute)attrs.elementAt(i);
	    if (xa.getName().equalsIgnoreCase(s)) {
		return(xa.getValue());
	    }
	}
	throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, s);
    }


    /**
     * Returns the node's own Vector, so changes the caller makes show up in later getAttribute
     * calls.
     */
    public Vector getAttrs() {
	return(attrs);
    }

 
    public String getText(){
	return(text);
    }

    /**
     * Null text passes through unchanged; otherwise the CIM-XML escapes are undone by
     * XMLCIM.xmlCIMEscape.
     */
    public String getUnescapeText(){
	if (text==null)
	  return(text);
	return(XMLCIM.xmlCIMEscape.xmlCIMUnescape(text));
    }


    public int getToken() {
	return(token);
    }

    /**
     * Scans this node and then its following siblings, not its children, and returns the first
     * with a matching token, or null.
     */
    public XMLNode findElement(int id) {

	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n);
	}
	return(null);
    }

    /**
     * Same scan as findElement; a miss is reported as CIM_ERR_FAILED naming the wanted id.
     */
    public XMLNode mustFindElement(int id)
    throws CIMException
    {
	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n);
	}
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
    }

    /**
     * Looks only at the immediate next sibling; any mismatch, or no sibling at all, yields null.
     */
    public XMLNode nextElement(int id)
    throws CIMException
    {
	XMLNode n=this.nextNode;

	if(n == null) return null;
	if (n.token == id)
	    return n;
	return null;
    }

    /**
     * A missing next sibling still returns null; only a sibling with the wrong token throws, and
     * the message names both ids.
     */
    public XMLNode mustNextElement(int id)
    throws CIMException
    {
	XMLNode n=this.nextNode;

	if(n == null) return null;
	if (n.token == id)
	    return n;
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Needed tokenid="+id+",found tokenid="+n.token);
    }

    /**
     * Checks this node alone, for use before descending into it.
     */
    public void mustElement(int id) throws CIMException {
	if (token!=id)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id+", found="+token);
	
   }
    /**
     * Checks this node's token, then returns its first child, throwing if either step fails.
     */
    public XMLNode mustElementChild(int id)
    throws CIMException {
	if (token!=id)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id+", found="+getToken());
	if (childNode==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	return(childNode);
    }


    /**
     * Checks only the first child, not later siblings in the child list.
     */
    public XMLNode mustChildElement(int id)
    throws CIMException {
	if (childNode==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	if (childNode.token!=id)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id+", found="+childNode.getToken());
	return(childNode);
    }
    /**
     * Descends two levels: the first child must carry id, and that child's own first child is
     * returned.
     */
    public XMLNode mustChildElementChild(int id)
    throws CIMException {
	if (childNode==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	if (childNode.token!=id)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id+", found="+childNode.getToken());
	XMLNode grandChild=childNode.childNode;
	if (grandChild==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	return(grandChild);
    }
    /**
     * Unlike mustChildElement, scans the whole child list for the first node carrying id.
     */
    public XMLNode mustChildFindElement(int id)
    throws CIMException {
	XMLNode n;
	if (childNode==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	for (n=childNode; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n);
	}
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
    }

    /**
     * Finds the first node with id, starting at this node and moving along its siblings, and
     * returns that node's first child. A null result can mean either no match or a match that has
     * no children.
     */
    XMLNode findElementChild(int id) {

	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n.childNode);
	}
	return(null);
    }

    /**
     * Throws only when no sibling matches; a matching sibling without children still yields null.
     */
    XMLNode mustFindElementChild(int id) throws CIMException {

	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n.childNode);
	}
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
    }
 
    /**
     * Scans the child list and returns the matching child's first child, which is again null when
     * that child has no children.
     */
    XMLNode mustChildFindElementChild(int id) throws CIMException {

	XMLNode n;
	if (childNode==null)
	    throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
	for (n=childNode; n!=null; n=n.nextNode) {
	    if (n.token==id)
		return(n.childNode);
	}
	throw new CIMException(CIMException.CIM_ERR_FAILED, "Token id ="+id);
    }
 

    //
    // in IMETHODCALL and IMETHODRESPONSE, parameters are specially
    // labeled with IPARAMVALUE
    // the utility function below simplifies the access to
    // named parameters, assuming that they are in the form:
    //		<IPARAMVALUE NAME="par name"><VALUE>data</VALUE> </IPARAMVALUE>
    
    protected XMLNode findElementAndParameter(String parm)
	throws CIMException {

        // first find all iparameters
	// then check if matching param name is available.
	

	XMLNode n;
	// Walks this node's sibling chain and checks each IPARAMVALUE's attributes for the name
	// XMLParameters.paramName. Both the attribute name and its value are compared
	// case-insensitively. The first match's first child is returned, which may be null.
	for (n=this; n!=null; n=n.nextNode) {

	    // if it's not  parameter - just skip it
	    // if it is and parms matches,

	    if (n.token==XML_ELEMENT_IPARAMVALUE) {

		Vector v=n.getAttrs();

		if (v!=null) {
		    for (int i=0; i<v.size(); i++) {
			XMLAttribute xa=(XMLAttribute)v.elementAt(i);
			if (xa.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if(xa.getValue().equalsIgnoreCase(parm)) {
				return(n.childNode);
			    }
			}
		     }
		}

	    }
	}
	return(null);
    }


    /**

	Retrieves parameter value from IPARAMVALUE entity and returns
	unescaped results.
	If the entity is not found, defValue is returned.
    */
    protected String extractParameterValue(String parm, String defValue)
	throws CIMException {

	// Outcomes: no matching IPARAMVALUE, or one with no children, gives defValue. Children with no
	// VALUE element throw CIM_ERR_INVALID_PARAMETER. Otherwise the first VALUE's unescaped text is
	// returned, which is null if no text was assigned.
	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {

	    // if it's not  parameter - just skip it
	    // if it is and parms matches,

	    if (n.token==XML_ELEMENT_IPARAMVALUE) {

		Vector v=n.getAttrs();

		if (v!=null) {
		    for (int i=0; i<v.size(); i++) {
			XMLAttribute xa=(XMLAttribute)v.elementAt(i);
			if (xa.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if(xa.getValue().equalsIgnoreCase(parm)) {
				// n is reused for the child walk; every path below returns or throws, so the outer
				// loop never resumes from it.
				n=n.childNode;
				if (n==null) {
				    return(defValue);
				}
				n=n.findElement(XML_ELEMENT_VALUE);
				if (n==null) {
					throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Could not find <VALUE> element for parameter "+parm);
				}
				return(n.getUnescapeText());
			    }
			}
		     }
		}

	    }
	}
	return(defValue);
    }


    protected String mustExtractParameterValue(String parm)
	throws CIMException {

	// Null covers both an absent parameter and a VALUE with no text, so either one raises the same
	// error.
	String value=extractParameterValue(parm, (String)null);
	if (value==null) {
 	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Missing required parameter");
	}
	return(value);
    }

    /**
	Looks for TRUE value, any other value is assumed to be false
    */
    protected boolean extractParameterValue(String parm, boolean defValue)
	throws CIMException {

	// Example: " True " trims to TRUE and gives true, while "yes" or "1" gives false; only an
	// absent value yields defValue.
	String value=extractParameterValue(parm, (String)null);
	if (value==null) {
	    return(defValue);
	}
	if(value.trim().equalsIgnoreCase("TRUE"))
	    return(true);
	else
	    return(false);
    }


    /**
     * Returns null when the parameter is absent or has no children, and throws when its children
     * hold no VALUE.ARRAY. Otherwise it returns one string per VALUE child, or a zero-length array
     * when the array has none.
     */
    protected String[] extractParameterStringArray(String parm)
	throws CIMException {

	XMLNode n;

	for (n=this; n!=null; n=n.nextNode) {

	    // if it's not  parameter - just skip it
	    // if it is and parms matches,

	    if (n.token==XML_ELEMENT_IPARAMVALUE) {

		Vector v=n.getAttrs();

		if (v!=null) {
		    for (int i=0; i<v.size(); i++) {
			XMLAttribute xa=(XMLAttribute)v.elementAt(i);
			if (xa.getName().equalsIgnoreCase(XMLParameters.paramName)) {
			    if(xa.getValue().equalsIgnoreCase(parm)) {

				n=n.childNode;
				if (n==null) {
				    return(null);
				}
				n=n.findElement(XML_ELEMENT_VALUE_ARRAY);
				if (n==null) {
 	    				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Missing paramter 2");
				}
				Vector vv=new Vector();

				// collect the VALUE children of the VALUE.ARRAY element
				n=n.childNode;
				// findElement skips any non-VALUE siblings, and n then steps past the VALUE just
				// taken so the next search starts after it; a null from findElement ends the walk.
				while (n!=null) {
				    n=n.findElement(XML_ELEMENT_VALUE);
				    if (n==null) break;
				    vv.addElement(n.getUnescapeText());
				    n=n.nextNode;
				}
				String[] ret=new String[vv.size()];
				vv.copyInto(ret);
				return(ret);
			    }
			}
		     }
		}

	    }
	}
	return(null);
    }




    /**
     * Finds the IPARAMVALUE named parm and, when its first child carries tokenId, returns that
     * child's NAME attribute, throwing CIM_ERR_NOT_FOUND if NAME is missing. A matching parameter
     * with no children gives null.
     */
    String extractParameterValueAttr(String parm, int tokenId, String defValue)
	throws CIMException {

	XMLNode n;
	for (n=this; n!=null; n=n.nextNode) {

	    // if it's not  parameter - just skip it
	    // if it is and parms matches,

	    if (n.token==XML_ELEMENT_IPARAMVALUE) {

		// getAttribute performs the same case-insensitive lookup that the other parameter helpers
		// do inline.
		String value=n.getAttribute(XMLParameters.paramName);

		if (value!=null) {

		    if(value.equalsIgnoreCase(parm)) {

			n=n.childNode;
			if (n==null)
			    return(null);

			if (n.token==tokenId)
			    return(n.mustGetAttribute("NAME"));
		    }
		}
	    }
	}
	return(null);

    }
 


    /**
     * Replaces the sibling link outright; unlike setChild, it keeps no tail pointer.
     */
    public void setNext(XMLNode n){
	this.nextNode=n;
    }

    public XMLNode getNext(){
	return(this.nextNode);
    }

    /**
     * Appends c after the current last child through lastChildNode.nextNode, so the child list
     * keeps insertion order and each append takes one step.
     */
    public void setChild(XMLNode c) {
	if (this.childNode==null) {
		childNode=lastChildNode=c;
	}
	else {
		lastChildNode.nextNode=c;
		lastChildNode=c;
	}
    }
    /**
     * Returns the first child; the rest of the child list is reached through getNext.
     */
    public XMLNode mustGetChild() throws CIMException{
	if (childNode==null)
	  throw new CIMException(CIMException.CIM_ERR_FAILED, "Could not find child element");
	return(childNode);
    }
    public XMLNode getChild() {
	return(childNode);
    }


/**
 * Returns 0 as the DOM node type, and getNodeName likewise returns null; element identity is
 * carried by token instead.
 */
public short getNodeType() { return 0; }
/**
 * Narrows a DOM Node to XMLNode: null passes through, and a Node of any other class raises
 * InternalError rather than being wrapped.
 */
public static XMLNode getXMLNode( Node node ) {
	    if (node instanceof XMLNode) return (XMLNode) node;
	    else if (node == null) return null;
		    else throw new InternalError("Regular org.w3c.dom.Node instances not supported");
		}


public String getNodeName() {
	return null;
}

}
