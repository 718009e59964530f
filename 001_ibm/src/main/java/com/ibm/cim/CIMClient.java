package com.ibm.cim;

import com.ibm.http.HTTPClient;
import com.ibm.xml.CIMOMHandleXML;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CIMClient. This class provides functions for collecting
 * information from the WBEM architecture.
 *
 * <P>
 * The CIMClient class provides a complete programmatic interface to the WBEM 
 * infrastructure for managing objects. A CIM client establishes a connection 
 * to a CIM Server, sends operation requests, and receives the responses such 
 * as instances, class hierarchy, and class definitions.
 *
 * <P>
 * The code example shown below prints all instances of the classes derived 
 * from the specified className, including its own.
 *
 * <BR><PRE>
 *	static public void printAllInstances(String cimomURL, String namespace, String className, boolean deep)
 *	{
 *		try {
 *			CIMNameSpace     ns = new CIMNameSpace(cimomURL, namespace), objectName;
 *			CIMClient        client = new CIMClient(ns, null, null);
 *			CIMObjectPath    op = new CIMObjectPath(ns.getObjectPath(), className);
 *			Enumeration      e = client.enumInstances(op, deep);
 *
 *			while (e.hasMoreElements())
 *				System.out.println((CIMInstance) e.nextElement());
 *
 *		} catch (CIMException ce) {
 *			System.out.println("ERROR: " + ce);
 *		}
 *	}
 * </PRE></BR>
 *
 * <P>
 * When overriding a method of the CIMClient class, the overriding subclass
 * can only throw a subset of the exceptions thrown by the parent class.
 * @see CIMNameSpace
 * @see CIMObjectPath
 * @see CIMInstance
 * @see CIMException
 * 
 */
public class CIMClient {
	/**
	 * Every public operation starts with a check like this, so a closed client raises CIMException
	 * code 1 instead of a NullPointerException.
	 */
	private void preCheck() throws CIMException{
		if (ch == null) throw new CIMException(CIMException.CIM_ERR_FAILED,"Not bound to a cimom");
	}
	/**
	 * Edits the caller's path in place. A namespace that is missing, empty or still set to the
	 * "$$Not$$Set$$" marker takes this client's namespace, and the host is always overwritten with
	 * the client's host.
	 */
	private void preCheck(CIMObjectPath cop) throws CIMException {
		if (ch == null) throw new CIMException(CIMException.CIM_ERR_FAILED,"Not bound to a cimom");
		
		// Update namespace field if appropriate from the namespace.
		String nattr=cop.getNameSpace();
		if (nattr == null || nattr.length() == 0 || nattr.equals("$$Not$$Set$$")) 
			cop.setNameSpace(ns.getNameSpace());
		// Throws NullPointerException on a client built with the no-argument constructor, because
		// ns is null there.
		cop.setHost(ns.getHost());
		
	}
	CIMOMHandleXML ch = null;
	CIMNameSpace ns = null;
	
	/**
	 * Generates a CIMClient.
	 * The caller must provide a CIMNameSpace object that contains 
	 * a valid host:port.
	 * The client can make remote CIMOM calls. The CIMClient object retains
	 * the values of any intrinsic properties of the CIMNameSpace, intermediate
	 * calls do not close the connection.
	 *
	 * @param ns CIMNameSpace
	 * @param String u username to authenticate (may be null)
	 * @param String p password to authenticate (may be null)
	 *
	 * @exception CIMException Thrown by CIMOMHandleXML.
	 */
	public CIMClient(CIMNameSpace ns, String u, String p) throws CIMException {
		// A missing namespace is rejected before any handle is created, with code 3.
		if (ns == null || ns.getNameSpace() == null)
				throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE);
		this.ns = ns;
		ch = new CIMOMHandleXML(this.ns, u, p);
	}
	

	/**
	 * Generates a CIMClient without a connection to a CIMOM.
	 *
	 * This client has no namespace and can
	 * only be used for connectionless functions. 
	 * @see CIMClient#CIMClient(CIMNameSpace, String, String).
 	 */
	public CIMClient() {
		// The handle exists but ns stays null, so any call taking a path fails in preCheck(cop).
		// Only the methods that call preCheck() without a path can run.
		ch = new CIMOMHandleXML();
		ns = null;
	}

	/**
	 * Requests that a new namespace be created. 
	 *
	 * @param newnamespace the namespace to create.
	 * @exception CIMException
	 */
	public void createNameSpace(CIMNameSpace newnamespace)
	throws CIMException {
		preCheck();
        ch.createNameSpace(newnamespace);
		// When closeConnection is set, the client closes after each call, and every later call
		// fails preCheck with code 1.
		if (closeConnection) close();
        return;
    }

	/**
	 * Closes any connection that may have been initiated by this client.
	 */
	public void close() {
		try {
			ch.close();	
		} catch (Exception e) {
		}
		ch=null;
		ns = null;
		return;
	}

	/**
	 * Requests that a namespace be deleted. 
	 *
	 * @param nameSpace the namespace to be deleted.
	 * @exception CIMException
	 */
	public void deleteNameSpace(CIMNameSpace nameSpace) throws CIMException {
		preCheck();
        ch.deleteNameSpace(nameSpace);
		if (closeConnection) close();
        return;
    }

	/**
	 * Requests that the namespace of the path be deleted.
	 *
	 * @param path a path whose namespace is the one to be deleted.
	 * @exception CIMException
	 */
	public void deleteNameSpace(CIMObjectPath path) throws CIMException {
		CIMNameSpace namespace = new CIMNameSpace();
		namespace.setNameSpace(path.getNameSpace());
		deleteNameSpace(namespace);
	}

	/**
	 * Requests that a class be deleted from the CIM repository. 
	 *
	 * @param cop CIMObjectPath of a class to delete.
	 * @exception CIMException
	 * @see CIMClient#getClass(CIMObjectPath, boolean)
	 */
    public void deleteClass(CIMObjectPath cop)
            throws CIMException {
        preCheck(cop);
		ch.deleteClass(cop);
		if (closeConnection) close();
		return;
	}

    /**
	 * Requests to delete an instance of a class.
	 *
	 * @param cop of an instance to delete.
	 * @exception CIMException
    */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {
		preCheck(cop);
		ch.deleteInstance(cop);
		if (closeConnection) close();
		return;
    }

	/**
	 * Requests that a qualifier type be deleted from the CIM repository. 
	 *
	 * @param cop CIMObjectPath containing the name of the qualifierType to delete.
	 * @exception CIMException
	 * @see CIMClient#getQualifierType(CIMObjectPath)
	 */
    public void deleteQualifierType(CIMObjectPath cop)
            	throws CIMException {
		preCheck(cop);
        ch.deleteQualifierType(cop);
		if (closeConnection) close();
        return;
    }

	/**
	 * Requests an enumeration of namespaces names.
	 *
	 * <P>
	 * namespace paths are returned with the namespace name encoded within the 
	 * namespace parameter and the &nbsp;hostname and port encoded within the 
	 * &nbsp;hostname and port parameters. If the namespace name or host name is not 
	 * specified assumes the client object's.
 	 *
	 * @param cop A CIMObjectPath. Hostname and namespace are taken from this parameter.
	 * @param deepInheritance should enumerated objects flattened out to include inherited 
	 * properties or not.
	 *
	 * @return A Enumeration of namespaces.
	 * @exception CIMException
	 */
    public Enumeration enumNameSpace(CIMObjectPath cop,
    	boolean deepInheritance) throws CIMException {
		preCheck(cop);
        Enumeration r = ch.enumNameSpace(cop, deepInheritance);
		if (closeConnection) close();
		return r;
    }

	/**
	 * Requests an enumeration for all classes below the class of the CIMObjectPath 
	 * object. 
	 *
	 * @param cop resolving on a java (implicit namespace) path or remotely 
	 * 		  (explicit namespace).
	 * @param deepInheritance include all descendant classes.
	 * @param localOnly include only local elements.
	 * @return the enumeration of classes.
	 * @exception CIMException
	 */
    public synchronized Enumeration  enumClass(CIMObjectPath cop,
    	boolean deepInheritance,
		boolean localOnly) throws CIMException {
		preCheck(cop);
        // The enumeration is obtained before a possible close. Whether it remains readable
        // afterwards depends on CIMOMHandleXML.
        Enumeration r = ch.enumClass(cop, deepInheritance,localOnly);
		if (closeConnection) close();
		return r;
    }

    public synchronized Enumeration  enumClass(CIMObjectPath cop,
    	boolean deepInheritance) throws CIMException {
		preCheck(cop);
        Enumeration r = ch.enumClass(cop, deepInheritance);
		if (closeConnection) close();
		return r;
    }

    /**
	 * Requests an enumeration for all instances of a class. The CIMObjectPath must
	 * be an actual path and not a pseudo-path.
	 *
	 * <P>
	 * Instance paths are returned with the namespace name encoded within the namespace &nbsp;
	 * parameter and the hostname and port encoded within the hostname and port parameters. 
	 * If the namespace name or host name is not specified assumes the client object's.
 	 *
	 * @param cop resolving on a java (implicit namespace) path or remotely 
	 * 		  (explicit namespace).
	 * @param deepInheritance remotely true fetches all descendant class instances,
	 *			false returns the instances of only the class referenced by the 
	 *			CIMObjectPath.
	 * @return the enumeration of Objectpaths.
	 * @exception CIMException
	 */
    public synchronized Enumeration  enumInstances(CIMObjectPath cop,
    	boolean deepInheritance) throws CIMException {
    	preCheck(cop);
        Enumeration r = null;
        r = ch.enumInstances(cop, deepInheritance);
		if (closeConnection) close();
        return r;
    }

    /**
	 * Requests an enumeration for all instances of a class. The CIMObjectPath must
	 * be an actual path and not a pseudo-path.
	 *
	 * <P>
	 * Instance paths are returned with the namespace name encoded within the namespace &nbsp;
	 * parameter and the hostname and port encoded within the hostname and port parameters. 
	 * If the namespace name or host name is not specified assumes the client object's.
 	 *
	 * @param op resolving on a java (implicit namespace) path or remotely 
	 * 		  (explicit namespace).
	 * @param deep remotely true fetches all descendant class instances,
	 *			false returns the instances of only the class referenced by the 
	 *			CIMObjectPath.
	 * @param localOnly include only local properties in the response
	 * @return the enumeration of CIMInstances.
	 * @exception CIMException
	 */
	public synchronized Enumeration enumInstances(CIMObjectPath op,
		boolean deep, boolean localOnly) throws CIMException {
		preCheck(op);
        Enumeration r = null;
        // This overload always leaves out qualifiers.
        r =ch.enumInstances(op, deep, localOnly, false);
		if (closeConnection) close();
        return r;
    }

    /**
	 * Requests an enumeration for all instances of a class. The CIMObjectPath must
	 * be an actual path and not a pseudo-path.
	 *
	 * <P>
	 * Instance paths are returned with the namespace name encoded within the namespace &nbsp;
	 * parameter and the hostname and port encoded within the hostname and port parameters. 
	 * If the namespace name or host name is not specified assumes the client object's.
 	 *
	 * @param cop Pseudo path to CIM repository object or a remote object
	 * @param deepInheritance remotely true fetches all descendant class instances,
	 *			false returns the instances of only the class referenced by the 
	 *			CIMObjectPath.
	 * @param localOnly include only local properties in the response
	 * @param includeQualifiers include qualifiers in the response
	 * @return the enumeration of CIMInstances.
	 * @exception CIMException
	 */
    public synchronized Enumeration enumInstances(CIMObjectPath cop,
    	boolean deepInheritance,
		boolean localOnly,
		boolean includeQualifiers)
		throws CIMException{
		preCheck(cop);
		Enumeration r = null;
        r=ch.enumInstances(cop, deepInheritance, localOnly, includeQualifiers);
		if (closeConnection) close();
        return r;
    }

	/**
	 * Requests CIMQualifierTypes currently defined in a namespace.
	 *
	 * <P>
	 * Hostname and namespace may be passed in the CIMObjectPath.
	 *
	 * @param cop with namespace 
	 * @return Enumeration of CIMQualifierType objects.
	 * @exception CIMException
	 * @see CIMNameSpace
	 */
	public Enumeration enumQualifierTypes(CIMObjectPath cop)
	throws CIMException {
		preCheck(cop);
        Enumeration q = ch.enumQualifierTypes(cop);
		if (closeConnection) close();
		return q;
	}

	/**
	 * Requests a CIMClass object.
	 *
	 * @param op from which take namespace.
	 * @param localOnly true if only the local properties and methods required otherwise all properties and methods.
	 * @return CIMClass object.
	 * @exception CIMException
	 * @see CIMClient#deleteClass(CIMObjectPath)
	 * @see CIMClient#setClass(CIMObjectPath, CIMClass)
	 */
    public synchronized CIMClass getClass(CIMObjectPath op,boolean localOnly)
            throws CIMException {
        preCheck(op);
        CIMClass c = ch.getClass(op, localOnly);
		if (closeConnection) close();
		return c;
    }

	/**
	 * Returns a CIMInstance
	 *
	 * @param cop A CIMObjectPath containing a keybinding for a valid instance.
	 * @param localOnly true if only the local properties and methods required
	 *		  otherwise all properties and methods.
	 * @return A CIMInstance.
	 * @exception CIMException
     * @see CIMClient#deleteInstance(CIMObjectPath)
	 * @see CIMClient#setInstance(CIMObjectPath, CIMInstance)
 	 */
	public synchronized CIMInstance  getInstance(CIMObjectPath cop,
        boolean localOnly) throws CIMException {
		preCheck(cop);
        // This overload always asks for qualifiers.
        CIMInstance i = ch.getInstance(cop, localOnly, true);
		if (closeConnection) close();
		return i;
    }

	public synchronized CIMInstance getInstance(CIMObjectPath cop,
		boolean localOnly,
		boolean includeQualifiers) throws CIMException {
		preCheck(cop);
		CIMInstance i = ch.getInstance(cop, localOnly, includeQualifiers);
		if (closeConnection) close();
		return i;
	}

	/**
	 * Invokes a method on behalf of a instance. The CIMObjectPath passed must
	 * represent a non-pseudo object.
	 *
	 * @param op any local or remote object with a namespace and keybinding
	 * @param method name to execute
	 * @param inparams of CIMValues for the method
	 * @param outparams of CIMValues that may be populated by some methods
	 * @return return value of the method [null for no response]
	 * @exception CIMException
 	 */
	public synchronized CIMValue invokeMethod(CIMObjectPath op,
			String method,
			Vector inparams,
			Vector outparams) 
	throws CIMException
	{
		preCheck(op);
        CIMValue r = ch.invokeMethod(op, method, inparams, outparams);
		if (closeConnection) close();
		return r;
	}
    /**
    * Get a qualifier type
    * @param cop a CIMObjectPath containing the name of the
    *        desired CIMQualifier
	* @return the CIMQualifierType or null if it does not exist
	* @exception CIMException
    * @see CIMClient#deleteQualifierType
    */
    public CIMQualifierType getQualifierType(CIMObjectPath cop)
    throws CIMException {
		preCheck(cop);
        CIMQualifierType r = ch.getQualifierType(cop);
		if (closeConnection) close();
		return r;
	}

    /**
	 * Requests a new qualifier type definition object.
	 *
	 * @param cop that specifies the namespace.
	 * @param qualtype the template for the desired qualifier.
	 * @exception CIMException
	 */
    public void createQualifierType(CIMObjectPath cop, CIMQualifierType qualtype)
            throws CIMException {
		preCheck(cop);
        ch.createQualifierType(cop, qualtype);
		if (closeConnection) close();
        return;
    }

    public void setQualifierType(CIMObjectPath cop, CIMQualifierType qualtype)
    	throws CIMException {
		preCheck(cop);
        ch.setQualifierType(cop, qualtype);
		if (closeConnection) close();
        return;
    }

    /**
	 * Requests a new class definition object.
	 * @param cop that specifies the namespace.
	 * @param cc the template for the desired class.
	 * @exception CIMException
	 */
    public void createClass(CIMObjectPath cop, CIMClass cc)
	throws CIMException {
		preCheck(cop);
        ch.createClass(cop, cc);
		if (closeConnection) close();
        return;
    }

    /** 
     * Modifies a class definition.
     * 
	 * @param cop a pseudo path specifying classname. 
	 * @param c the class to modify.
	 * @exception CIMException
     */
    public void setClass(CIMObjectPath cop, CIMClass c)
    	throws CIMException {
       	preCheck(cop);
		ch.setClass(cop, c);
		if (closeConnection) close();
        return;
    }


    /** Creates an object from the supplied object.
     * 
     * @param cop path specifying the namespace
     * @param i the instance to create
     * @return CIMObjectPath
     * @exception CIMException
    */
    public synchronized CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance i)
    	throws CIMException {
       	preCheck(cop);
		CIMObjectPath r = ch.createInstance(cop, i);
		if (closeConnection) close();
        return r;
    }

    /**
	 * Replaces an instance on the CIMOM or remote site.
	 *
	 * @param cop containing a valid path to an existing object.
	 * @param TheObject the instance to modify.
	 * @exception CIMException
	 */
    public void setInstance(CIMObjectPath cop, CIMInstance TheObject)
    	throws CIMException {
       	preCheck(cop);
		ch.setInstance(cop, TheObject);
		if (closeConnection) close();
        return;
    }


	public synchronized CIMValue getProperty(CIMObjectPath cop,
		String prop) throws CIMException {
		preCheck(cop);
		CIMValue r = ch.getProperty(cop, prop);
		if (closeConnection) close();
		return r;
	}

	public synchronized void setProperty(CIMObjectPath cop,
		String aname,
		CIMValue v) throws CIMException {
		preCheck(cop);
		ch.setProperty(cop, aname, v);
		if (closeConnection) close();
	}

	public static final boolean DEEP=true;
	public static final boolean SHALLOW=false;
	/**
	 * Public and unsynchronized; it is read after every operation to decide whether to close.
	 */
	public boolean closeConnection=false;
	public synchronized Enumeration execQuery(CIMObjectPath cop,
		String query, int type) throws CIMException {
		preCheck(cop);
		Enumeration e = ch.execQuery(cop, query, type);
		if (closeConnection) close();
		return e;
	}

	/**
	 * Values passed as the type argument of execQuery.
	 */
	public static final int WQL=0;
	public static final int WQL1=1;
	public static final int WQL2=2;

	synchronized public Enumeration associatorNames(CIMObjectPath objectName,
		String assocClass,
		String resultClass,
		String role,
		String resultRole)
	throws CIMException {
		preCheck(objectName);
		Enumeration e = ch.associatorNames(objectName, 
				assocClass, resultClass, role, resultRole);
		if (closeConnection) close();
		return e;
	}

	synchronized public Enumeration associators(CIMObjectPath objectName,
		String assocClass,
		String resultClass,
		String role,
		String resultRole,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		String propertyList[]) 
	throws CIMException {
		preCheck(objectName);
		Enumeration e = ch.associators(objectName, 
				assocClass,
				resultClass,
				role,resultRole,
				includeQualifiers,
				includeClassOrigin,
				propertyList);
		if (closeConnection) close();
		return e;
	}
	synchronized public Enumeration referenceNames(CIMObjectPath objectName,
		String resultClass,
		String role)
	throws CIMException {
		preCheck(objectName);
		Enumeration e = ch.referenceNames(objectName, 
				resultClass, role);
		if (closeConnection) close();
		return e;
	}
	synchronized public Enumeration references(CIMObjectPath objectName,
		String resultClass,
		String role,
		boolean includeQualifiers,
		boolean includeClassOrigin,
		String propertyList[]) 
	throws CIMException {
		preCheck(objectName);
		Enumeration e = ch.references(objectName, 
				resultClass,
				role,
				includeQualifiers,
				includeClassOrigin,
				propertyList);
		if (closeConnection) close();
		return e;
	}

	public CIMNameSpace getNameSpace() {
		return ns;
	}

	/**
	 * Find all active CIMOM services using Dynamic Discovery
	 *
	 * @return Vector containing the cimom URLs as Strings.
	 */
	public Vector getCIMOMServices()
	throws CIMException
	{
		preCheck();
		// Discovery runs only when the handle has an HTTP output; otherwise null is returned
		// rather than an exception.
		if ( ch.output != null ) {
			return ( HTTPClient.slp.findCIMOMSrvAndAttrs()); }
		return null;
	}

	/**
	 * Find all active CIMOM services using Dynamic Discovery
	 *
	 * @param slpda - a list of one or more SLP DA addresses can be found
	 * 					within <b>slpda</b>. Each address should be entered
	 * 					in "host:port" format and be separated by commas.
	 * @return Vector containing the cimom URLs as Strings.
	 */
	public Vector getCIMOMServices(String slpda)
	throws CIMException
	{
		String token = null;

		preCheck();
		if ((ch.output != null) && (HTTPClient.slp != null))
		{
			// If slpda is null or empty, a single blank address is used

			if ((slpda == null) || (slpda.length() == 0))
				slpda = " ";

			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(slpda, ",");

			// Prefer DA over local host
			HTTPClient.slp.setSlpProperty("net.slp.preferLocalHostAsDA", "false");

			while (st.hasMoreTokens())
			{
				token = st.nextToken().trim();

				// A nonzero return means the address was not accepted, and that token is skipped
				// silently.
				if (0 == HTTPClient.slp.setSlpProperty("net.slp.DAAddresses", token))
				{
					Vector v1 = null;

					if ((v1 = HTTPClient.slp.findCIMOMSrvAndAttrs()) != null)
					{
						// Results are merged without duplicates, keeping the order in which URLs
						// are first seen across the DAs.
						for (int i = 0; i < v1.size(); i++)
							if (!v.contains(v1.elementAt(i)))
								v.addElement(v1.elementAt(i));
					}
				}
			}
			return v;
		}

		// Reached only when there is no HTTP output or the SLP library is absent, unlike the
		// no-argument overload, which returns null.
		throw new CIMException(CIMException.CIM_ERR_FAILED, "Not bound to an HTTP handler or SLP library");
	}

	/**
	 * Get the options that the remote CIMOM indicates that it supports.
	 * @return the specified (or generated) options header or null if an error occurs.
	 */
	public String getCIMOMOptions()
	throws CIMException
	{
		preCheck();
		if ( ch.output != null )
			try {
				return ( ch.output.getOptions());
			}
			catch (Exception e) {}
		return null;
	}

	/**
	 * Add listener for indications
	 * @param l - listener
	 */
	public void addListener(CIMListener l)
	throws CIMException
	{
		preCheck();
		// Listeners need indication support on the handle; otherwise this throws CIMException code
		// 23.
		if (!ch.indications) throw new CIMException(CIMException.CIM_ERR_INDICATION_NOT_COLLECTED);
		ch.lmgr.addCIMListener(l);
	}

	/**
	 * Remove listener
	 * @param l - listener
	 */
	public void removeListener(CIMListener l)
	throws CIMException
	{
		preCheck();
		if (!ch.indications) throw new CIMException(CIMException.CIM_ERR_INDICATION_NOT_COLLECTED);
		ch.lmgr.removeCIMListener(l);
	}
}
