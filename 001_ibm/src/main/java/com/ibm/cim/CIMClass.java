package com.ibm.cim;

import com.ibm.xml.XMLNode;
import com.ibm.xml.XMLParameters;

import java.net.MalformedURLException;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * CIMClass. This class provides an implementation of a MOF class with the
 * Common Information Model.
 * <p>
 * A CIM class implementation has 3 parts:
 * <ul>
 * <li>Class qualifiers
 * <li>Properties
 * <li>Methods (optional)
 * </ul>
 * Class qualifiers define:
 * <ul>
 * <li>The endpoints of relationships between managed objects.
 * <li>Providing instances for the purpose of inheritance from another class
 * through a pointer to a reference implementation? . Abstract classes do not
 * provide instances; non-abstract classes must.
 * <li>Information to instances of the class (availability, life cycle,
 * security,...)
 * </ul>
 * Properties are names and typed values to define the characteristics of the
 * instance.
 * <p>
 * Methods are the signatures (including names and return types) for functional
 * operations to act on the instances of the class.
 *
 */
public class CIMClass extends CIMElement {
	private String superClass;
	private Vector qualifiers;
	private Vector properties;
	private Vector methods;
	private boolean isAssociation;
	private boolean isKeyed=false;
	

	/**
	 * Default constructor, creates a class with an empty name
	 */
	public CIMClass() {
		super("");
		superClass = new String("");
		qualifiers = new Vector();
		properties = new Vector();
		methods = new Vector();
		isAssociation = false;
	}


	/**
	 * Constructor with name
	 * 
	 * @param n the class name
	 */
	public CIMClass(String n)
	{
		super(n);
		superClass = new String("");
		qualifiers = new Vector();
		properties = new Vector();
		methods = new Vector();
		isAssociation = false;
	}

	/**
	 * Constructor to create a CIMClass from an XML node in the CIM DTD
	 * 
	 * @param xml XML &lt;CLASS&gt; node
	 */
	public CIMClass(Node xml)
	{
		// The XML constructor leaves superClass null unless the node has a superclass attribute,
		// while the other constructors set it to an empty string; toString and toXml test for both
		// cases.
		XMLNode node = XMLNode.getXMLNode(xml);
		qualifiers = new Vector();
		properties = new Vector();
		methods = new Vector();
		try {
			node = node.mustFindElement(XMLNode.XML_ELEMENT_CLASS);
			String cname = node.mustGetAttribute(XMLParameters.paramName);
			String scname = node.getAttribute(XMLParameters.paramSuperName);

			setName(cname);
			if (scname != null)
				setSuperClass(scname);

			// Add qualifiers
			for (node = node.getChild();
				node != null && node.getToken() == XMLNode.XML_ELEMENT_QUALIFIER;
				node = node.getNext())
			{
				qualifiers.addElement(new CIMQualifier(node));
			}

			// Add properties
			for (; node != null; node = node.getNext())
			{
				int j = node.getToken();
				if (j != XMLNode.XML_ELEMENT_PROPERTY
					&& j != XMLNode.XML_ELEMENT_PROPERTY_ARRAY
					&& j != XMLNode.XML_ELEMENT_PROPERTY_REF)
				{
					// The first child that is not a property ends this loop and is handed to the
					// method loop, which stops on anything but a method.
					break;
				}
				CIMProperty p = new CIMProperty(node);
				// isKeyed becomes true once any property carries a "key" qualifier and is not
				// reset by later properties, so one key property marks the whole class.
				if (!isKeyed) isKeyed=(p.getQualifier("key")!=null);
				properties.addElement(p);
			}

			// Add methods
			for (;
				node != null && node.getToken() == XMLNode.XML_ELEMENT_METHOD;
				node = node.getNext())
			{
				if (methods == null)
					methods = new Vector();
				methods.addElement(new CIMMethod(node));
			}
		}
		catch (CIMException e)
		{
			// A parse failure surfaces as an InstantiationError, an Error rather than a checked
			// CIMException, so callers cannot catch it as a CIMException.
			throw new InstantiationError(e.toString());
		}
	}

	/**
	 * Returns name of the superClass of this class
	 * 
	 * @return The String representation of the name of the super class.
	 */
	public String getSuperClass() { return superClass; }

	/**
	 * Sets the superClass of this class
	 * @param sup the super class
	 */
	public void setSuperClass(String sup) { superClass = sup; }

	/**
	 * Returns the setting of the ASSOCIATION qualifier for this class
	 *
	 * @return setting of ASSOCIATION qualifier
	 */
	public boolean isAssociation() {return isAssociation;}

	public void setIsAssociation(boolean set) {isAssociation=set;}

	public boolean isKeyed() {return isKeyed;}

	public void setIsKeyed(boolean set) {isKeyed=set;}

	/**
	* Create a new instance of a CIMClass
	* @return the new CIMInstance (do not release)
	*/
	public CIMInstance newInstance()
	{
		 CIMInstance i = new CIMInstance();
		 i.setClassName(name);
		 if (properties != null)
		 {
			 Vector props = new Vector();
			 for (int j=0;j<properties.size();j++)
				props.addElement(((CIMProperty)properties.elementAt(j)).clone());
			i.setProperties(props);
		}
		if (qualifiers != null)
		{
			Vector quals = new Vector();
			for (int j=0;j<qualifiers.size();j++)
				quals.addElement(((CIMQualifier)qualifiers.elementAt(j)).clone());
			i.setQualifiers(quals);
		}
		return i;
	}

	/**
	* Obtains a Vector of all keys for this class
	* @return a Vector of all key CIMProperties for this class
	*/
	public Vector getKeys()
	{
		Vector v= new Vector();
		if (properties != null)
		{
			for (int j=0;j<properties.size();j++)
			{
				CIMProperty p = (CIMProperty)properties.elementAt(j);
				if (p.isKey())  v.addElement(p);
			}
		}
		return v;
	}

	/**
	 * Returns the qualifiers of this class
	 * 
	 * @return Vector containing CIMQualifiers
	 */
	public Vector getQualifiers() { return qualifiers; }

	/**
	 * Sets all qualifiers for this class. Note this will delete any qualifiers not
	 * present in <tt>qual</tt>. This can be used to also clear all 
	 * qualifiers from this element.
	 *
	 * @param qual new qualifier Vector
	 */
	public void setQualifiers(Vector qual) { qualifiers = qual; }

	/**
	 * Adds a qualifier to this class
	 * @param c qualifier to add
	 */
	public void addQualifier(CIMQualifier c)
	{
		// Throws NullPointerException if setQualifiers was given null.
		qualifiers.addElement(c);
	}
	/**
	 * Removes a qualifier from this class
	 * @param c qualifier to remove
	 */
	public boolean removeQualifier(CIMQualifier c)
	{
		if (qualifiers != null)
		{
			int size = qualifiers.size();
			for (int j = 0; j < size; j++)
			{
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(j);
				if (q.equals(c))
				{
					qualifiers.removeElementAt(j);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks to see if this class has the qualifier
	 * @param c qualifier to check for
	 */
	public boolean hasQualifier(CIMQualifier c)
	{
		if (qualifiers != null)
		{
			int size = qualifiers.size();
			for (int j = 0; j < size; j++)
			{
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(j);
				if (q.equals(c))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the number of qualifiers in this class
	 * 
	 * @return The number of qualifiers in this class
	 */
	public int numberOfQualifiers()
	{
		int q = 0;
		if (qualifiers != null)
			q = qualifiers.size();
		return q;
	}

	/**
	 * Returns specific qualifier
	 * @param qualname name of desired qualifier
	 * @return specified qualifier or null if not found
	 */
	public CIMQualifier getQualifier(String qualname)
	{
		if (qualifiers != null)
		{
			int size = qualifiers.size();
			for (int j = 0; j < size; j++)
			{
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(j);
				if (q.getName().equalsIgnoreCase(qualname))
					return q;
			}
		}
		return null;
	}

	/**
	 * Obtains all properties, both inherited and local
	 * <p>
	 * <b>Do not change this Vector directly</b> use <tt>addProperty()</tt>
	 * and <tt>setProperties()</tt>. You may use 
	 * clone() and then use <tt>setProperties()</tt>.
 	 *
	 * @return a vector of all properties defined to this class
	 */
	public Vector getAllProperties() { return properties; }

	/**
	 * Sets all properties for this class. Note this will delete any properties not
	 * present in <tt>props</tt>. This can be used to also clear all 
	 * properties from this element.
	 *
	 * @param props new Vector of CIMProperty
	 */
	public void setProperties(Vector props) { properties = props; }

	/**
	 * Adds a property to this class
	 * @param p property to add
	 */
	public void addProperty(CIMProperty p)
	{
		properties.addElement(p);
	}
		
	/**
	 * Returns the number of properties in this class
	 * 
	 * @return The number of properties in this class
	 */
	public int numberOfProperties()
	{
		int p = 0;
		if (properties != null)
			p = properties.size();
		return p;
	}

	/**
	 * Returns the properties whose origin class is this class
	 *
	 * @return Vector of the locally defined CIMProperty objects
	 */
	public Vector getProperties()
	{
		Vector v=new Vector();
		if (properties != null)
		{
			int size = properties.size();
			for (int j = 0; j < size; j++)
			{
				CIMProperty p = (CIMProperty) properties.elementAt(j);
				if (p.getOriginClass().equalsIgnoreCase(name))
					v.addElement(p);
			}
		}
		return v;
	}
	
	/**
	 * Returns specific property
	 * <p>
	 * Names may be simple or class qualified. Class qualification occurs
	 * using a "." separator between the class name and property name.
	 *
	 * @param pname name of desired property
	 * @return specified property or null if not found
	 */
	public CIMProperty getProperty(String pname)
	{
		CIMProperty ret = null;
		String  cname = null;
		String  qname = null;

		if (pname != null)
		{
			// examine in the class context if present
			int sep = pname.indexOf('.');
			if (sep >= 0)
			{
				cname = pname.substring(0, sep);
				qname = pname.substring(sep+1, pname.length());
			}
			else
			{
				qname = pname;
			}
			int size = properties.size();
			for (int j = 0; j < size; j++)
			{
				CIMProperty p = (CIMProperty) properties.elementAt(j);
				if (cname != null)
				{
					if (p.getOriginClass().equalsIgnoreCase(cname) &&
						p.getName().equalsIgnoreCase(qname))
						return p;
				}
				else
				{
					if (p.getName().equalsIgnoreCase(qname))
						return p;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns specific property
	 * @param cname class name of desired property
	 * @param pname name of desired property
	 * @return specified property or null if not found
	 */
	public CIMProperty getProperty(String cname, String pname)
	{
		// A null cname gives "null.pname", which searches for a class literally named "null".
		return getProperty(cname+"."+pname);
	}

	/**
	 * Returns the methods whose origin class is this class.
	 *
	 * @return Vector of the locally defined CIMMethod objects
	 */
	public Vector getMethods()
	{
		Vector v=new Vector();
		if (methods != null)
		{
			int size = methods.size();
			for (int j = 0; j < size; j++)
			{
				CIMMethod m = (CIMMethod) methods.elementAt(j);
				if (m.getOriginClass().equalsIgnoreCase(name))
					v.addElement(m);
			}
		}
		return v;
	}

	/**
	 * Returns all of the methods of this class. This includes inherited
	 * methods.
	 *
	 * @return Vector of CIMMethod for this class
	 */
	public Vector getAllMethods()
	{
		return methods;
	}
	

	/**
	 * Returns specified method
	 *
	 * @param cname class name of desired method
	 * @param mname method name
	 * @return specified method or null if not found
	 */
	public CIMMethod getMethod(String cname, String mname)
	{
		// As with getProperty, a null cname is turned into the text "null".
		return getMethod(cname + "." + mname);
	}

	/**
	 * Returns specified method
	 *
	 * <p>
	 * Names may be simple or class qualified. Class qualification occurs
	 * using a "." separator between the class name and method name.
	 *
	 * @param mname method name or class qualified name
	 * @return specified method or null if not found
	 */
	public CIMMethod getMethod(String mname)
	{
		CIMMethod ret = null;
		String  cname = null;
		String  qname = null;

		if (mname != null)
		{
			// examine in the class context if present
			int sep = mname.indexOf('.');
			if (sep >= 0)
			{
				cname = mname.substring(0, sep);
				qname = mname.substring(sep+1, mname.length());
			}
			else
			{
				qname = mname;
			}
			int size = methods.size();
			for (int j = 0; j < size; j++)
			{
				CIMMethod p = (CIMMethod) methods.elementAt(j);
				if (cname != null)
				{
					if (p.getOriginClass().equalsIgnoreCase(cname) &&
						p.getName().equalsIgnoreCase(qname))
						return p;
				}
				else
				{
					if (p.getName().equalsIgnoreCase(qname))
						return p;
				}
			}
		}
		return ret;
	}

	/**
	 * Adds a method for this class
	 *
	 * @param m method to add
	 */
	public void addMethod(CIMMethod m)
	{
		methods.addElement(m);
	}
		
	/**
	 * Sets the methods for this class. Note all methods accessed through this
	 * object must be defined in the Vector.
	 *
	 * @param v Vector of methods for this class.
	 */
	public void setMethods(Vector v) { methods = v; }

	/**
	 * Produces MOF text. When the association flag is set, ASSOCIATION is written ahead of the
	 * listed qualifiers, but only if at least one qualifier exists. Throws if qualifiers or
	 * properties is null.
	 */
	public String toString()
	{
		String esc = new String();

		if (qualifiers.size()!=0)
		{
			esc = esc.concat("[\n");
			if (isAssociation) esc=esc.concat("ASSOCIATION,");
			for(int i=0;i<qualifiers.size();i++)
			{
				if (i>0) esc = esc.concat(",");
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
				esc = esc.concat(q.toMOF());
			}
			esc = esc.concat("]\n");
		}
		esc = esc.concat("class ").concat(getName());
		// The superclass is written only when non-empty, which covers both the null and ""
		// conventions used by the constructors.
		if (superClass!=null && superClass.length()>0)
		{
			esc = esc.concat(":").concat(superClass);
		}
		esc = esc.concat("\n{\n");
		for(int i=0;i<properties.size();i++)
		{
			CIMProperty p = (CIMProperty) properties.elementAt(i);
			esc = esc.concat(p.toMOF());
		}
		if (methods != null)
		{
			for(int i=0;i<methods.size();i++)
			{
				CIMMethod m = (CIMMethod) methods.elementAt(i);
				esc = esc.concat(m.toMOF());
			}
		}
		esc = esc.concat("};\n");

		return esc;
	}

	/**
	 * Obtains elements of this class as defined for this class
	 * <p>
	 * This filters out properties from inherited classes.
	 * The returned class is a shallow copy of this class containing all local
	 * elements cloned. Methods, qualifiers and the filtered properties are cloned.
	 *
	 * @return filtered class
	 */
	public CIMClass localElements()
	{
		CIMClass f = new CIMClass();
		String name=getName();
		f.setName(name);
		f.superClass=superClass;
		f.isAssociation=isAssociation;
		if (methods!=null)
		{
			int ssize = methods.size();
			for (int j = 0; j < ssize; j++)
			{
				CIMMethod m = (CIMMethod) methods.elementAt(j);
				f.methods.addElement(m.clone());
			}
		}
		// qualifiers is assumed non-null here, unlike methods and properties, which are checked.
		int size = qualifiers.size();
		for (int j = 0; j < size; j++)
		{
			CIMQualifier s = (CIMQualifier) qualifiers.elementAt(j);
			f.qualifiers.addElement(s.clone());
		}
		if (properties!=null)
		{
			for (int j = 0; j < properties.size(); j++)
			{
				CIMProperty p = (CIMProperty) properties.elementAt(j);
				if (p.getOriginClass().equalsIgnoreCase(name))
					f.properties.addElement(p.clone());
			}
		}
		// isKeyed is copied unchanged even when every key property was filtered out as inherited.
		f.isKeyed=isKeyed;
		return f;
	}

	/**
	 * Filters elements of a class
	 * <p>
	 * This filters out properties based on a list of property names.
	 * The returned class is a shallow copy of this class
	 * containing all items from the filtered elements cloned.
	 *
	 * @param propertyList null or list of properties to include
	 * @param value true if values are included
	 * @param qualifier true if qualifiers are included
	 *
	 * @return filtered class
	 */
	public CIMClass filterProperties(String propertyList[], boolean value, boolean qualifier)
	{
		CIMClass f = new CIMClass();
		String name=getName();
		f.setName(name);
		f.superClass=superClass;
		f.isAssociation=isAssociation;
		if (methods!=null)
		{
			int ssize = methods.size();
			for (int j = 0; j < ssize; j++)
			{
				CIMMethod m = (CIMMethod) methods.elementAt(j);
				f.methods.addElement(m.clone());
			}
		}
		int size = qualifiers.size();
		for (int j = 0; j < size; j++)
		{
			CIMQualifier s = (CIMQualifier) qualifiers.elementAt(j);
			f.qualifiers.addElement(s.clone());
		}
		if (properties!=null)
		{
			for (int j = 0; j < properties.size(); j++)
			{
				CIMProperty p = (CIMProperty) properties.elementAt(j);
				// A null list keeps every property. A name is kept if it equals any list entry,
				// ignoring case; an empty array keeps none.
				if (propertyList!=null)
				{
					String pname=p.getName();
					int t;
					for (t=0;t<propertyList.length;t++)
					{
						if (pname.equalsIgnoreCase(propertyList[t])) break;
					}

					if (t==propertyList.length)
					{
						continue;
					}
				}
				// The property is cloned with its value and qualifiers included or left out
				// according to the flags.
				f.properties.addElement(p.clone(value,qualifier));
			}
		}
		f.isKeyed=isKeyed;
		return f;
	}

	/**
	 * Generates the XML representation
	 * <p>
	 * This returns a String containing the portion of the object defined
	 * by the CIM_DTD xml tag and all sub nodes.
	 *
	 * @param value include property values
	 * @param qualify include qualifiers
	 * @param origin include origin attribute
	 * @param propertyList null or list of properties to include
	 */
	public String toXml(boolean value, boolean qualify, boolean origin, String propertyList[])
		throws MalformedURLException
	{
		String cname = getName();
		// The name is checked for null only; an empty name still produces a CLASS element.
		if (cname == null)
			throw new MalformedURLException("class must have name");

		StringBuffer node;
		// SUPERCLASS is written only when non-empty, which covers both the null and "" conventions
		// used by the constructors.
		if (superClass!=null && superClass.length()>0)
		{
			// Names are inserted without XML escaping, so quotes or '<' in a name produce
			// malformed output.
			node = new StringBuffer(
			"<CLASS NAME=\"").append(cname).append("\" SUPERCLASS=\"").append(superClass).append("\">");
		}
		else
		{
			node = new StringBuffer("<CLASS NAME=\"").append(cname).append("\">");
		}

		if (qualify && qualifiers != null)
			for (int j = 0; j < qualifiers.size(); j++)
				node = node.append(((CIMQualifier)qualifiers.elementAt(j)).toXml(value));
		if (properties!=null)
		{
			for (int j = 0; j < properties.size(); j++)
			{
				CIMProperty p = (CIMProperty) properties.elementAt(j);
				// Same inclusion rule as filterProperties: null keeps all, otherwise match any
				// entry ignoring case.
				if (propertyList!=null)
				{
					String pname=p.getName();
					int t;
					for (t=0;t<propertyList.length;t++)
					{
						if (pname.equalsIgnoreCase(propertyList[t])) break;
					}

					if (t==propertyList.length)
					{
						continue;
					}
				}
				node = node.append(p.toXml(value,qualify,origin));
			}
		}

		// Methods are always written and are not filtered by propertyList.
		if (methods != null)
			for (int j = 0; j < methods.size(); j++)
				node = node.append(((CIMMethod)methods.elementAt(j)).toXml(value,qualify,origin));

		node = node.append("</CLASS>");
		return node.toString();
	}

	/**
	 * Generates the XML representation
	 * <p>
	 * This returns a String containing the portion of the object defined
	 * by the CIM_DTD xml tag and all sub nodes.
	 *
	 * @param qualify include qualifiers
	 */
	public String toXml(boolean qualify)
		throws MalformedURLException
	{
		return toXml(false, qualify, true, null);
	}
}
