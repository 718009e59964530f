/*
 * Answers CIM __Namespace requests from the server's live namespace list instead of a stored
 * repository. The full enumeration walks every namespace the server knows, builds an instance with
 * only its Name property for each direct child of the request's namespace, and caches it in a
 * shared static table keyed by the parent namespace plus the normalized object path. getInstance
 * reads only that table, so it returns null for a namespace that no enumeration or create has
 * cached. createInstance and deleteInstance add or remove the child namespace on the server and
 * update the table. The remaining operations do nothing or return null.
 */
package com.ibm.provider.namespace;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMServer;
import com.ibm.cimom.UtilNormalize;
import com.ibm.provider.InstanceProvider;

import java.util.Hashtable;
import java.util.Vector;

/**
 * NameSpace provider is designed to intercept requests for __Namespace providers and return correct values based on
 * cimom's cache
 */

public class __Namespace implements InstanceProvider {

    /**
     * Starting capacity of the shared cache below; the table grows past it as needed.
     */
    private static int INITIAL_CACHE_SIZE = 16;

    /** Caches instances returned by enumInstances and created by createInstance */
    static Hashtable cache = new Hashtable(INITIAL_CACHE_SIZE);
    static int count = 0;

    /** Initialize */
    public void initialize(CIMOMHandle ch) throws CIMException {
    }

    /** Cleanup */
    public void cleanup() throws CIMException {
    }

    /** Enumerate Instance object paths */
    public Vector enumInstances(long opContext, CIMObjectPath cop, boolean bDeep, CIMClass cc) throws CIMException {

	// Builds paths from the full enumeration, so asking only for paths also refreshes the cache.
	Vector res = new Vector();
	Vector cimInstances = enumInstances(opContext, cop, bDeep, cc, false);
	int len = cimInstances.size();
	String className = cc.getName();
	CIMInstance ci;
	for (int i = 0; i < len; i++) {
	    ci = (CIMInstance) cimInstances.elementAt(i);
	    // The key values come from the single Name property the other overload sets.
	    res.addElement(new CIMObjectPath(className, ci.getKeyValuePairs()));
	}

	return res;

    }

    /** Enumerate Instance objects */
    public Vector enumInstances(long opContext, CIMObjectPath cop, boolean bDeep, CIMClass cc, boolean bProps) throws CIMException {

	// Every namespace the server knows, as slash-separated strings compared against the request's
	// namespace.
	Vector nameSpaces = CIMServer.CIMServerGetNameSpaces();

	Vector res = new Vector();
	CIMInstance ci;

	String parent = cop.getNameSpace();
	int parentLength = parent.length();
	String nameSpace;
	for (int i = 0; i < nameSpaces.size(); i++) {
	    nameSpace = (String) nameSpaces.elementAt(i);
	    // Child test: parent "root" matches "root/ibm" (longer, prefix equal ignoring case, '/' at
	    // index 4). The '/' check rejects "root2", and the length check excludes "root" itself.
	    if (nameSpace.length() > parentLength && nameSpace.substring(0, parentLength).equalsIgnoreCase(parent)
		    && nameSpace.charAt(parentLength) == '/') {
		// is nameSpace a child ?
		String leafName = nameSpace.substring(parentLength + 1);
		// For "root/ibm/sub" the leaf would be "ibm/sub", which holds a '/', so grandchildren are
		// skipped.
		if (leafName.indexOf('/') == -1) {
		    // yes it is a direct child
		    ci = cc.newInstance();
		    String allowedPropertyName = "Name";
		    ci.setProperty(allowedPropertyName, new CIMValue(leafName, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		    CIMObjectPath cop2 = new CIMObjectPath(cc.getName(), ci.getKeyValuePairs());
		    // getInstance and deleteInstance build keys the same way, namespace string then
		    // normalized path, so the formats must stay in step.
		    String key = parent + UtilNormalize.normalizePath(cop2);
		    // A later enumeration overwrites the entry for the same key.
		    cache.put(key, ci);
		    res.addElement(ci);
		}
	    }
	}

	return res;
    }

    /** Get Instance */
    public CIMInstance getInstance(long opContext, CIMObjectPath cop, CIMClass cc, boolean bProps) throws CIMException {

	// Lookup only; nothing is built here when the key is absent.
	String key = cop.getNameSpace() + UtilNormalize.normalizePath(cop);
	CIMInstance ci = (CIMInstance) cache.get(key);
	return ci;

    }

    /** Create Instance */
    public CIMObjectPath createInstance(long opContext, CIMObjectPath cop, CIMInstance ci) throws CIMException {

	// The value is the text after the first '='; for "Name=ibm" under "root" this gives "ibm" and
	// the new namespace "root/ibm". With no '=', indexOf gives -1 and the whole name is used.
	String name = ci.getName();
	String value = name.substring(name.indexOf("=") + 1);
	String newSpace = cop.getNameSpace() + "/" + value;
	CIMServer.addNameSpace(new CIMNameSpace("", newSpace));
	// Keyed by the request's path, not by a path built from the new instance.
	String key = cop.getNameSpace() + UtilNormalize.normalizePath(cop);
	cache.put(key, ci);

	return cop;
    }

    /** Modify Instance */
    public void setInstance(long opContext, CIMObjectPath cop, CIMInstance ci) throws CIMException {
    }

    /** Delete Instance */
    public void deleteInstance(long opContext, CIMObjectPath cop) throws CIMException {

	String nameSpace = cop.getNameSpace();
	String key = cop.getNameSpace() + UtilNormalize.normalizePath(cop);
	// A namespace that no enumeration or create has cached under this path is named by the
	// path's Name key.
	CIMInstance ci = (CIMInstance) cache.get(key);
	if (ci == null) {
	    ci = new CIMInstance();
	    ci.setProperties(cop.getKeys());
	}
	CIMProperty cp = ci.getProperty("Name");
	// Without a Name value there is no namespace to remove, so the call returns quietly.
	if (cp == null) {
	    return;
	}
	CIMValue cv = cp.getValue();

	// The Name value is cast to String to form the child namespace path.
	String value = (String) cv.getValue();
	String newSpace = nameSpace + "/" + value;
	CIMServer.removeNameSpace(new CIMNameSpace("", newSpace));
	// Removing a key that is absent from the Hashtable does nothing.
	cache.remove(key);
    }

    /** Exec Query */
    public Vector execQuery(long opContext, CIMObjectPath cop, String query, int language, CIMClass cc) throws CIMException {
	// Callers get null rather than an empty Vector.
	return null;
    }

    /** begin transaction returns sessionID for security logs */
    public String beginTransaction(long opContext, String scope, String user, String operation, int mode) {
	return null;
    }

    /** ends active session */
    public void endTransaction(long opContext) {
	return;
    }

    /** Get Security Scope */
    public String getSecurityScope(CIMObjectPath cop) {
	return null;
    }

    /** Get Security Scope CIMObjectPath */
    public CIMObjectPath getSecurityScopeCOP(String scope) {
	return null;
    }

}
