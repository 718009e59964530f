/*
 * Holds a CIM object path, meaning a host, a namespace (kept both as a plain string and as a
 * CIMNameSpace object), a class name and a Vector of key CIMProperty entries, and converts it
 * between forms. Constructors build it from strings, from an instance, or from a DOM class-path or
 * instance-path element. parse reads the text form, while toString and toXml write it out.
 * setNameSpace keeps the string and the CIMNameSpace in step, so namespace changes should go
 * through it. toString reorders the keys vector in place, which hashCode and the positional
 * matching in equals both see.
 */
package com.ibm.cim;

import com.ibm.xml.XMLCIM;
import com.ibm.xml.XMLClass;
import com.ibm.xml.XMLNode;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Path to a CIM class or instance: host, namespace, class name and
 * the key properties of the object.
 */

public class CIMObjectPath implements java.io.Serializable
{
	/**
	 * Stays empty unless the DOM constructor, parse or setHost fills it.
	 */
	private String hostName="";
	private String nameSpace="";

	private String objectName="";
	/**
	 * Holds CIMProperty entries; setKeys and the Vector constructors keep the caller's vector
	 * itself, so later changes the caller makes to it show up in this path.
	 */
	private Vector keys;

	public CIMObjectPath()
	{
		// Every other constructor chains here, so keys starts non-null; only setKeys(null) can
		// make it null, which toXml and clone check for.
		keys=new Vector();
	}

	public CIMObjectPath(String obj)
	{
		this();
		objectName=obj;
	}

	public CIMObjectPath(String obj,String ns)
	{
		this();
		objectName=obj;
		setNameSpace(ns);
	}

	public CIMObjectPath(String obj,CIMNameSpace ns)
	{
		this();
		objectName=obj;
		// Only the CIMNameSpace object is set here, so getNameSpace still returns the empty string
		// for a path built this way.
		this.ns=ns;
	}

	public CIMObjectPath(org.w3c.dom.Node n)
	{
		this();
		XMLNode node=XMLNode.getXMLNode(n);
		int tok=node.getToken();
		try {
			XMLNode xnode;

			// A CLASSPATH nests a HOST and then a LOCALNAMESPACEPATH inside a NAMESPACEPATH child,
			// while a LOCALCLASSPATH starts directly with the LOCALNAMESPACEPATH and leaves the
			// host empty.
			if (tok == XMLNode.XML_ELEMENT_LOCALCLASSPATH
				|| tok == XMLNode.XML_ELEMENT_CLASSPATH) {
				boolean local=true;
				if (node.getToken() != XMLNode.XML_ELEMENT_LOCALCLASSPATH)
					local=false;
				if (!local)
				{
					xnode = node.mustChildElementChild(
							XMLNode.XML_ELEMENT_NAMESPACEPATH);
					xnode.mustElement(XMLNode.XML_ELEMENT_HOST);
					setHost(xnode.getUnescapeText());
					xnode = xnode.mustNextElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
				}
				else
					xnode = node.mustChildElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);

				// Also only a single namespace in the path (BLAH!)
				// We should probably do a check...
				String pathName = XMLClass.getNameSpace(xnode.getChild());

				// Now do the interior path 
				String instanceName=node.getChild().mustNextElement(XMLNode.XML_ELEMENT_CLASSNAME)
						.mustGetAttribute("Name");

				setNameSpace(pathName);
				setObjectName(instanceName);
				return;
			}

			boolean local=false;
			XMLNode nsnode;
			// The first child of a LOCALINSTANCEPATH is itself the namespace path, so xnode and
			// nsnode start on the same node and no host is read.
			if (tok == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
				xnode=node.getChild(); // Get the namespace path
				nsnode=xnode;
				local=true;
			} else if (tok == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				// Get the namespacePath
				xnode=node.mustChildElement(XMLNode.XML_ELEMENT_NAMESPACEPATH);
				// Get the host;
				XMLNode xhost=xnode.getChild(); 
				xhost.mustElement(XMLNode.XML_ELEMENT_HOST);
				setHost(xhost.getUnescapeText());
				// The element after HOST must be the LOCALNAMESPACEPATH, which is checked further
				// down.
				nsnode=xhost.getNext();
			} else {
				throw new InstantiationError("Required <INSTANCEPATH> or "+
					" <CLASSPATH>");
			}

			if (nsnode == null)
				throw new CIMException(CIMException.CIM_ERR_FAILED,
					"Required <LOCALNAMESPACEPATH>");

			if (xnode == null)
				throw new CIMException(CIMException.CIM_ERR_FAILED,
					"Required <INSTANCENAME>");
			
			nsnode.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
			String pathName = XMLClass.getNameSpace(nsnode.getChild());
			setNameSpace(pathName);

			xnode=xnode.mustNextElement(XMLNode.XML_ELEMENT_INSTANCENAME);
			// The INSTANCENAME element and this path are handed to XMLClass, which fills in the
			// class name and keys.
			XMLClass.getInstanceName(xnode,this);
			return;
		} catch (CIMException exc) {
			// A constructor cannot throw the checked CIMException, so it is wrapped in an
			// InstantiationError that carries its text.
			throw new InstantiationError(exc.toString());
		}

		/* NOTREACHED */
	}

	public CIMObjectPath(String obj,Vector k)
	{
		this();
		objectName=obj;
		keys=k;
	}

	public CIMObjectPath(String obj,Vector k,String ns)
	{
		this(obj,k);
		setNameSpace(ns);
	}

	/**
	 * Path of an instance: its class name and copies of its key properties.
	 */
	public CIMObjectPath(CIMInstance ci)
	{
		this();
		// Each key property is cloned instead of being shared with the instance's own list.
		objectName=ci.getClassName();
		Vector pairs=ci.getKeyValuePairs();
		for (int i=0; i<pairs.size(); i++)
			keys.addElement(((CIMProperty)pairs.elementAt(i)).clone());
	}

	public CIMObjectPath(CIMInstance ci,String ns)
	{
		this(ci);
		setNameSpace(ns);
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String on)
	{
		objectName=on;
	}

	public String getNameSpace()
	{
		return nameSpace;
	}

	public void setNameSpace(String ns)
	{
		this.nameSpace=ns;
		// getNameSpace returns the string and getFullNameSpace returns the object, so both must be
		// updated together.
		this.ns.setNameSpace(ns);
	}

	/**
	 * Until setNameSpace is called, getFullNameSpace reports an object built with the NOT_SET
	 * marker for both constructor arguments.
	 */
	CIMNameSpace ns=new CIMNameSpace("$$Not$$Set$$","$$Not$$Set$$");
	public static final String NOT_SET="$$Not$$Set$$";

	public CIMNameSpace getFullNameSpace()
	{
		return ns;
	}

	/**
	 * Provide a list of one or more CIMProperty objects containing
	 * values for the key properties of the object
	 * name.
	 */
	public Vector getKeys()
	{
		return keys;
	}

	public void setKeys(Vector k)
	{
		keys=k;
	}

	public void addKey(String name,CIMValue val) {
		CIMProperty p=new CIMProperty(name,val);
		// With a null value the property keeps whatever type CIMProperty gives it by default.
		if (val != null) {
			p.setType(val.getType());
		}
		// The "key" qualifier marks the property as a key binding rather than an ordinary
		// property.
		p.addQualifier(new CIMQualifier("key"));
		keys.addElement(p);
	}

	public String getHost()
	{
		return hostName;
	}

	public void setHost(String hn)
	{
		this.hostName=hn;
	}

	public String toString() 
	{
		// Sort the keys 

		Object[] objs=keys.toArray();
		// Arrays.sort relies on the elements' natural ordering, so each key must be a Comparable
		// CIMProperty. The sorted order is written back into keys itself.
		java.util.Arrays.sort(objs);

		// Now replace the keys with the new sorted list..
		keys.clear();

		for (int i=0; i<objs.length; i++) 
			keys.add(i,objs[i]);

		// The first key is joined with '.' and later ones with ','. For example, class Foo with
		// keys A=1 and B=x gives Foo.A="1",B="x", with each value passed through CIMOMEscape.
		if (!keys.isEmpty()) {
			String op=this.objectName;
			for (int i=0; i<keys.size(); i++) {
				CIMProperty p=(CIMProperty)keys.elementAt(i); 
				if (i>0) {
					op=op.concat(
						"," + 
						p.getName() + "=\"" + 
						CIMOMEscape.escape(p.getValue().getValue().toString()) + "\"");
				} else {
					op=op.concat(
						"." +
						p.getName() + "=\"" +
						CIMOMEscape.escape(p.getValue().getValue().toString()) + "\"");
				}
			}

			return op;
		} else {
			return this.objectName;
		}
	}

	public void parse(String str) throws CIMException {

		/* Now if we have keys.. parse them */

		// very simple state machine, manual hack style
		char[] s=str.toCharArray();

		int i=0,start=0;
		boolean expectKey=true, gotFakeKey=false, expectHost=true;
		boolean expectNamespace=false;
		String nsPath=null, hostPath=null;

		Vector keys=new Vector();
		int state=0;
		while (i < s.length && 
		    (s[i] != '.' || expectNamespace)) {
			if (s[i] == ':') {
				if (expectHost) {
					nsPath=new String(s,0,i);
					start=i+1;
					expectHost=false;
					expectNamespace=true;
				} else {
					hostPath=new String(s,start,i-start);
					start=i+1;
					expectNamespace=false;
				}
			}
			i++;
		}

		if (i == s.length) 
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				"Instance name \"" + str + 
				"\" did not have a '.' as a class delimeter");

		if (expectHost == false && expectNamespace == true)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				"Instance name \"" + str + 
				"\" did not have a namespace handle");

		/*
		 * Right now we only support HTTP.
		 */
		if (nsPath != null && 
			!nsPath.equalsIgnoreCase("HTTP"))
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				"Instance name \"" + str + 
				"\" does not represent a HTTP namespace");


		// The text between the last ':' (or the start) and the '.' is the class name, and the key
		// list begins just after the '.'.
		String token=new String(s,start,i-start);
		start=i+1;

		int equalSign=0;
		/* Now for the fun bit.. The pairs */
		outer:
		for (i=start; i<s.length; i++) {
			char c=s[i];

			// Its an ESCAPE character, consume the next char
			if (i < s.length-1 && c == '\\') { i++; continue; }
			// The parity of the quote count tells whether the scan is inside a quoted value, so
			// any ',' or '=' inside quotes is ignored there.
			if (c == '"') state++;
			if ((state % 2) != 0) continue;
			if (c == '=') { equalSign=i+1; }
			// A pair ends at a ',' or at the last character. For A="1" the '=' sets equalSign to
			// 2, the key is s[0..0] = "A", and since s[2] is a quote the value is s[3] = "1",
			// unescaped.
			if (c == ',' || i+1==s.length) {
				// A single value without a key name
				if (i+1==s.length && equalSign == 0 && gotFakeKey) {
					CIMProperty p=new CIMProperty();
					p.setName("test it");
					String value;

					if (s[start] != '"') {
						value=new String(s,start,i-start+1);
					} else {
						value=new String(s,start+1,(i-start+1)-2);
					}

					p.setValue(new CIMValue(value,CIMDataType.getPredefinedType(CIMDataType.STRING)));
					p.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
					keys.addElement(p);
					break outer;
				}

				if (i+1==s.length) i++;
				// A segment with no '=' fails with CIM_ERR_NOT_FOUND.
				if (equalSign == 0) {
					throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,
						"Bad key in string (" + str+ ")");
				}
				String key=new String(s,start,equalSign-start-1);
				String value;
				if (s[equalSign] != '"') 
					value=new String(s,equalSign,i-equalSign);
				else
					value=CIMOMEscape.unEscape(new String(s,equalSign+1,(i-equalSign-2)));

				i++; start=i;
				equalSign=0;

				CIMProperty p=new CIMProperty();
				p.setName(key);
				// Every parsed value is stored as a STRING property, whatever its type was before
				// it was written out.
				p.setValue(new CIMValue(value,CIMDataType.getPredefinedType(CIMDataType.STRING)));
				p.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
				keys.addElement(p);
				gotFakeKey=false;
			}
		}

		if (hostPath != null) {
			String host=null, cs=null;
			if (!hostPath.startsWith("//"))
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Instance name \"" + str + 
					"\" does not specify a host");
			// StringTokenizer drops empty tokens, so for //h/root/cimv2 the first token "h"
			// becomes the host and the remaining tokens are rejoined as root/cimv2.
			StringTokenizer token1=new StringTokenizer(hostPath,"/",false);
			int index=0;
			while(token1.hasMoreTokens()) {
				String namespace=token1.nextToken();
				if (index == 0) {
					host=namespace;
				} else
				 if (index == 1) {
					cs=namespace;
				} else {
					cs=cs.concat("/" + namespace);
				}
				index++;
			}

			if (host == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Instance name \"" + str + 
					"\" does not specify a host");

			if (cs == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"Instance name \"" + str + 
					"\" does not specify a namespace");
			setNameSpace(cs);
			setHost(host);
		}
		// The exceptions thrown in this method all come before any field is changed, so a rejected
		// string leaves the path as it was.
		objectName=token;
		this.keys=keys;
	}

	/**
	 * Comparison is a bit rough.. first we check name, namespace, keys...
	 */
	public boolean equals(Object other) {
		// Class names and namespaces are compared without regard to case. If either side has no
		// keys, the two are equal only when both have none.
		if (!(other instanceof CIMObjectPath)) 
			return false;

		CIMObjectPath otherOBP=(CIMObjectPath)other;
		if (!objectName.equalsIgnoreCase(otherOBP.objectName))
			return false;
		if (!getNameSpace().equalsIgnoreCase(otherOBP.getNameSpace()))
			return false;

		if (keys.isEmpty() || otherOBP.keys.isEmpty()) {
			if ((keys.isEmpty() && !otherOBP.keys.isEmpty()) ||
			    (!keys.isEmpty() && otherOBP.keys.isEmpty())) {
				return false;
			} else {
				return true;
			}
		}

		if (keys.size() != otherOBP.keys.size())
			return false;

		// With a single key only the values are compared, never the key names, and two null values
		// count as equal.
		if (keys.size() == 1) {
			CIMProperty p1=(CIMProperty)keys.elementAt(0);
			CIMProperty p2=(CIMProperty)otherOBP.keys.elementAt(0);
			CIMValue v1=p1.getValue();
			CIMValue v2=p2.getValue();
			if (v1 == null && v2 == null) {
				return true;
			} else if (v1 == null || v2 == null) {
				return false;
			} else {
				return v1.toString().equals(v2.toString());
			} 
		}

		// Check them out
		int size=keys.size();
		for (int i=0; i<size; i++) {
			CIMProperty p1=(CIMProperty)keys.elementAt(i);
			CIMProperty p2=(CIMProperty)otherOBP.keys.elementAt(i);

			// If the key names don't match -- someone is in a
			// shuffle kind of mood.. search and match..
			if (!p1.getName().equalsIgnoreCase(p2.getName())) {
				int k;
				for (k=0; k<size; k++) {
					p2=(CIMProperty)otherOBP.keys.elementAt(k);
					if (p1.getName().equalsIgnoreCase(
							p2.getName()))
						break;
				}
				if (k == size) return false;
			}

			CIMValue v1=p1.getValue();
			CIMValue v2=p2.getValue();
			if (v1 == null && v2 == null) {
				continue;
			} else if (v1 == null || v2 == null) {
				return false; 
			} else if (!v1.toString().equals(v2.toString())) {
				return false;
			}
		}

		return true;
	}

	public boolean equals(Object other, boolean ignoreKeys) {
		// With ignoreKeys true, only the class name and namespace take part in the comparison.
		if (!ignoreKeys)
			return equals(other);
		if (!(other instanceof CIMObjectPath))
			return false;
		CIMObjectPath otherOBP=(CIMObjectPath)other;
		return objectName.equalsIgnoreCase(otherOBP.objectName)
			&& getNameSpace().equalsIgnoreCase(otherOBP.getNameSpace());
	}

	public String toXml() throws java.net.MalformedURLException {
		StringBuffer ret=new StringBuffer(
			"<INSTANCENAME CLASSNAME=\"" + objectName + "\">");
		// A path with no keys cannot be written, since the INSTANCENAME form needs at least one
		// KEYBINDING.
		if (keys == null || keys.size() == 0) 
			throw new java.net.MalformedURLException("Bad path to object");

		int size=keys.size();
		if (size > 0) {
			for (int i=0; i<size; i++) {
				CIMProperty prop=(CIMProperty)keys.elementAt(i);
				String keyName=prop.getName();
				// Foo with numeric key A=1 gives <INSTANCENAME CLASSNAME="Foo"><KEYBINDING
				// NAME="A"><KEYVALUE VALUETYPE="numeric">1</KEYVALUE></KEYBINDING></INSTANCENAME>.
				// Host and namespace are not written.
				ret=ret.append("<KEYBINDING NAME=\""+
				keyName +"\">"+outputKEYVALUE(prop)+"</KEYBINDING>");
			}
		} else if (size == 1) {
			// Force Assertion on simple keyvalue
			ret=ret.append(outputKEYVALUE((CIMProperty)keys.elementAt(0)));
		} else {
			throw new java.net.MalformedURLException(
				"No instance path because no keys");
		}

		ret=ret.append("</INSTANCENAME>");
		return ret.toString();
	}

	private String outputKEYVALUE(CIMProperty prop)
		throws java.net.MalformedURLException
	{
		CIMDataType type=prop.getType();
		if (type.isArrayType()) throw new java.net.MalformedURLException("An array cannot be a KEY");
		// A reference key is written through its value's own toXml instead of a KEYVALUE element.
		if (type.isReferenceType()) return prop.getValue().toXml();

		String valueType;
		switch (type.getType())
		{
		case CIMDataType.CHAR16:
		case CIMDataType.DATETIME:
		case CIMDataType.STRING:
			valueType="string";
			break;
		case CIMDataType.BOOLEAN:
			valueType="boolean";
			break;
		// Any type that is not a string-like or boolean type, numeric types included, is labelled
		// numeric.
		default:
			valueType="numeric";
			break;
		}

		CIMValue value=prop.getValue();
		if (value == null)
			throw new java.net.MalformedURLException("No key value");
		// The value text is XML-escaped before it is placed inside KEYVALUE.
		String param=value.getValue().toString();
		return "<KEYVALUE VALUETYPE=\"" + valueType + "\">" + XMLCIM.xmlCIMEscape.XMLEscape(param) + "</KEYVALUE>";
	}

	/**
	 * Do a deep clone of the keys.
	 */
	public Object clone()
	{
		Vector newKeys = new Vector(keys != null ? keys.size() : 0);
		if (keys != null)
		{
			for (int i = 0; i < keys.size(); i++)
			{
				newKeys.add(((CIMProperty)keys.elementAt(i)).clone());
			}
		}

		// The copy gets a fresh ns object that is updated only through setNameSpace, so a
		// CIMNameSpace passed to the original's constructor is not carried over.
		CIMObjectPath obp = new CIMObjectPath(objectName,newKeys);
		obp.setHost(hostName);
		obp.setNameSpace(nameSpace);
		return obp;
	}

	public int hashCode()
	{
		// Going through toString also sorts this path's keys. Lowercasing makes paths whose class
		// names differ only in case hash the same, which matches the case-insensitive comparison
		// in equals.
		return toString().toLowerCase().hashCode();
	}
}
