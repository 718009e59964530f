/*
 * Client-side CIM access over XML and HTTP: the constructor turns the settings of a CIMNameSpace
 * into one HTTPClient, and every operation method hands that client, with its arguments, to a
 * static method of an XML request class and returns what that gives back. When the namespace asks
 * for indications, the constructor also starts a daemon HTTPIndServer that feeds a CIMListenerMgr,
 * and close stops it after closing the client. Namespaces themselves are handled as __Namespace
 * instances in their parent namespace, with the path built by nameSpacePath.
 */
package com.ibm.xml;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMListenerMgr;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.HTTPClient;
import com.ibm.http.HTTPIndServer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client-side handle that forwards each CIM operation as an XML request through one HTTPClient;
 * namespaces are created and deleted as instances of __Namespace.
 */
public class CIMOMHandleXML {
    /**
     * Shared by every operation method; each request goes out through this one client, so the
     * credentials and connection mode set in the constructor apply to all of them.
     */
    public HTTPClient output = null;
    /**
     * Only set when indications is true; close interrupts this thread, waits for it and then
     * clears the reference.
     */
    public HTTPIndServer indServer = null;
    /**
     * Listener manager handed to the indication server; it is created together with the server and
     * stays null otherwise.
     */
    public CIMListenerMgr lmgr = null;
    /**
     * Copied from the namespace by the full constructor; close reads it to decide whether there is
     * an indication thread to stop, so it has to stay in step with indServer.
     */
    public boolean indications = false;

    /**
     * Reads the host, port, SSL, trust-store and authentication settings from namespace into a new
     * HTTPClient, and sets userid and password on it before any request is sent.
     */
    public CIMOMHandleXML(CIMNameSpace namespace, String userid, String password)
            throws CIMException {
        String language = namespace.getLanguage();
        boolean authework = namespace.getAuthentication();
        boolean http11 = namespace.isHttp11();

        boolean useSSL = namespace.isSSL();
        indications = namespace.getIndications();
        output = new HTTPClient(language, authework, http11,
                                namespace.getHost(), namespace.getPort(), useSSL,
                                namespace.getTrustStore(), namespace.getTrustPassword(),
                                namespace.getServerAuthentication());
        output.setCredentials(userid, password);
        // With close-connections set in the namespace, the client is switched to
        // singleRequestsOnly before it is used.
        if (namespace.getCloseConnections()) {
            output.singleRequestsOnly();
        }
        if (indications) {
            lmgr = new CIMListenerMgr();
            indServer = new HTTPIndServer(output, lmgr,
                                          namespace.getIndPort(), namespace.isIndSSL());
            // A daemon thread does not keep the JVM alive, so a caller that never calls close can
            // still exit.
            indServer.setDaemon(true);
            indServer.start();
        }
    }

    /**
     * Builds a client with its no-argument settings and without calling setCredentials;
     * indications stays false, so close only closes the client.
     */
    public CIMOMHandleXML() {
    	output = new HTTPClient();
    }

    public void close() throws Exception {
        output.close();
	
        // terminate the indServer thread
        if (indications) {
            // join waits at most 10000 ms for the server thread to end after the interrupt, so
            // close cannot hang on it; the reference is dropped either way.
            indServer.interrupt();
            indServer.join(10000);
            indServer = null;
        }
    }
	
    /**
     * Creates a namespace as an instance of __Namespace in its parent namespace, named by the
     * last part of the new namespace.
     */
    public void createNameSpace(CIMNameSpace ns) throws CIMException {
        CIMObjectPath op = nameSpacePath(ns);
        // the instance's key property carries a typed key qualifier, which names it
        CIMProperty name = (CIMProperty) op.getKeys().elementAt(0);
        // The key from nameSpacePath is copied into a new property with the same name and value,
        // and its type is set from that value, a string as built there, so the key is sent typed.
        name = new CIMProperty(name.getName(), name.getValue());
        name.setType(name.getValue().getType());
        CIMQualifier key = new CIMQualifier("key");
        key.setValue(CIMValue.TRUE);
        name.addQualifier(key);
        Vector props = new Vector();
        props.addElement(name);
        CIMInstance inst = new CIMInstance();
        inst.setClassName("__Namespace");
        inst.setProperties(props);
        // The path op names the parent namespace, so the instance is created there: root/cimv2
        // becomes a __Namespace instance named cimv2 inside root.
        XMLCreateInstance.createInstance(output, op, inst);
    }

    /**
     * Deletes a namespace as the __Namespace instance that names it in its parent namespace.
     */
    public void deleteNameSpace(CIMNameSpace ns) throws CIMException {
        // Uses the same path as createNameSpace, so a namespace made by one is found by the other.
        XMLDeleteInstance.deleteInstance(output, nameSpacePath(ns));
    }

    /**
     * Splits the full name at its last '/' or '\\', whichever comes later: for root/cimv2, i is 4,
     * the path's namespace is root and the Name key is cimv2. With no separator i is -1; Math.max
     * keeps substring from getting a negative end, so the parent part is empty and the key is the
     * whole name.
     */
    private CIMObjectPath nameSpacePath(CIMNameSpace ns) {
        String name = ns.getNameSpace();
        int i = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        CIMObjectPath op = new CIMObjectPath("__Namespace", name.substring(0, Math.max(i, 0)));
        op.addKey("Name", new CIMValue(name.substring(i + 1), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        return op;
    }

    /**
     * Lists the namespace names found as __Namespace instance names in path's namespace, reading
     * the Name key of each one and returning the names as strings.
     */
    public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException {
        CIMObjectPath namespace = new CIMObjectPath("__Namespace", path.getNameSpace());
        SimpleEnum out = new SimpleEnum();
        CIMProperty p, name = null;
        String s;

        Enumeration ee = XMLEnumerateInstanceNames.enumInstances(output, namespace);
        while (ee.hasMoreElements()) {
            CIMObjectPath o = (CIMObjectPath)ee.nextElement();
            
            Vector v = o.getKeys();
            // Matches the key name in any case and stops at the first Name; when keys are present
            // but none is Name, name ends as null and the whole enumeration fails with
            // CIM_ERR_FAILED instead of skipping that entry.
            for (int e = 0; e < v.size(); e++) {
                p = (CIMProperty)v.elementAt(e);
                if (p.getName().equalsIgnoreCase("Name")) {
                    name = p;
                    break;
                }
                name = null;
            }
            if (name == null) {
                throw new CIMException(CIMException.CIM_ERR_FAILED, "Name of namespace not found");
            }
            s = (String)name.getValue().getValue();
            // Both separator forms become the local File.separatorChar, so on a system using '\\'
            // the name a/b comes back as a\\b.
            s = s.replace('/', File.separatorChar);
            s = s.replace('\\', File.separatorChar);
            out.addElement(s);
        }
		
        return out;
    }
	
    public void deleteClass(CIMObjectPath path) throws CIMException {
        XMLDeleteClass.deleteClass(output, path);
    }
	
    public void deleteInstance(CIMObjectPath path) throws CIMException {
        XMLDeleteInstance.deleteInstance(output, path);
    }

    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        XMLDeleteQualifier.deleteQualifier(output, path);
    }

    /**
     * With localOnly given, full class definitions come back through XMLEnumerateClasses; the
     * two-argument form below returns only class names.
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
        return XMLEnumerateClasses.enumClass(output, path, deep, localOnly);
    }

    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        return XMLEnumerateClassNames.enumClass(output, path, deep);
    }
	
    /**
     * This two-argument form returns instance names rather than instances, through
     * XMLEnumerateInstanceNames.
     */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
        return XMLEnumerateInstanceNames.enumInstances(output, path);
    }
    
    public Enumeration enumInstances(CIMObjectPath path, boolean deep,
                                                boolean localOnly) throws CIMException {
        // includeQualifiers is passed as false here; the four-argument form below is the one that
        // can ask for qualifiers.
        return XMLEnumerateInstances.enumInstances(output, path, deep, localOnly, false);
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep,
                                                boolean localOnly, boolean includeQualifiers)
                                                throws CIMException {
        return XMLEnumerateInstances.enumInstances(output, path, deep,
                                                   localOnly, includeQualifiers);
    }
    
    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
        return XMLEnumerateQualifiers.enumQualifierTypes(output, path);
    }
	
    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        return XMLGetClass.getClass(output, path, localOnly);
    }

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly,
                                   boolean includeQualifiers) throws CIMException {
        return XMLGetInstance.getInstance(output, path, localOnly,
                                          includeQualifiers);
    }
	
    public CIMValue invokeMethod(CIMObjectPath path,
                                 String methodName,
                                 Vector inParams,
                                 Vector outParams) throws CIMException {
        return XMLMethodCall.methodCall(output, path, methodName, inParams, outParams);
    }
	
    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
        return XMLGetQualifier.getQualifier(output, path);
    }
	
    /**
     * Sends the same SetQualifier request as setQualifierType below.
     */
    public void createQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        XMLSetQualifier.setQualifier(output, path, qt);
    }
	
    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        XMLSetQualifier.setQualifier(output, path, qt);
    }
	
    public void createClass(CIMObjectPath path, CIMClass newClass) throws CIMException {
        XMLCreateClass.createClass(output, path, newClass);
    }
	
    public void setClass(CIMObjectPath path, CIMClass cl) throws CIMException {
        XMLModifyClass.modifyClass(output, path, cl);
    }
	
    /**
     * Returns the object path that XMLCreateInstance gives back for the new instance;
     * createNameSpace does not use this value.
     */
    public CIMObjectPath createInstance(CIMObjectPath path,
                                 CIMInstance newInstance)
        throws CIMException {
        return XMLCreateInstance.createInstance(output, path, newInstance);
    }
	
    public void setInstance(CIMObjectPath path,
                            CIMInstance instance)
        throws CIMException {
        XMLModifyInstance.modifyInstance(output, path, instance);
    }
	
    public CIMValue getProperty(CIMObjectPath path,
                                          String propertyName) throws CIMException {
        return XMLGetProperty.getProperty(output, path, propertyName);
    }
	
    public void setProperty(CIMObjectPath path,
                                 String propertyName,
                                 CIMValue value)
     throws CIMException {
        XMLSetProperty.setProperty(output, path, propertyName, value);
    }

    // -- ASSOCIATIONS -- //
    public Enumeration associatorNames(CIMObjectPath objectName,
                                              String assocClass,
                                              String resultClass,
                                              String role,
                                              String resultRole)
     throws CIMException {
        return XMLAssociatorNames.getNames(output, objectName,
                assocClass, resultClass,
                role, resultRole);
    }

    public Enumeration associators(CIMObjectPath objectName,
                                      String assocClass,
                                      String resultClass,
                                      String role,
                                      String resultRole,
                                      boolean includeQualifiers,
                                      boolean includeClassOrigin,
                                      String[] propertyList)
     throws CIMException {
        return XMLAssociators.getNames(output, objectName,
                assocClass, resultClass,
                role, resultRole,
                includeQualifiers, includeClassOrigin,
                propertyList);
    }

    public Enumeration referenceNames(
            CIMObjectPath objectName,
            String resultClass,
            String role)
     throws CIMException {
        return XMLReferenceNames.getNames(output, objectName, resultClass, role);
    }

    public Enumeration references(
            CIMObjectPath objectName,
            String resultClass,
            String role,
            boolean includeQualifiers,
            boolean includeClassOrigin,
            String[] propertyList)
     throws CIMException {
        return XMLReferences.getNames(output, objectName,
                                         resultClass, role,
                                         includeQualifiers, includeClassOrigin,
                                         propertyList);
    }

    public Enumeration execQuery(
            CIMObjectPath objectName,
            String query,
            int ql) throws CIMException {
        return XMLExecQuery.execQuery(output, objectName, query, ql);
    }
}
