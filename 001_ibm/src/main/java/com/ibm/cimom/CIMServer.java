/*
 * Keeps a process-wide registry of namespaces and routes CIM operations to them. Most class,
 * instance, qualifier, property, query, method and association calls build an identifier with
 * buildID, pass it to permit, then look up the target ServerNameSpace from the object path's
 * namespace and delegate to it. The namespace list is a static Vector shared by all CIMServer
 * objects, and the static methods that touch it synchronize on the class. Namespaces are matched
 * ignoring case, and instances of the built-in __Namespace class are built from the list rather
 * than read from a namespace. initializeServer creates the local server and its three base
 * namespaces.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;
import com.ibm.http.TransactionThread;
import com.ibm.provider.CIMProvider;

import java.io.File;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

public class CIMServer implements CIMImplementation {
  /**
   * Holds registered ServerNameSpace objects in registration order; enumNameSpace relies on this
   * order when it scans forward from the requested namespace.
   */
  private static Vector nameSpaces = new Vector(); // ServerNameSpace elements
  /**
   * Set by createLocalServer or initializeServer; CIMServerLocate returns null until one of them
   * has run.
   */
  private static CIMServer localServer;

  public static String url = "/cimom";
  public static final String defaultNamespace = "\\root\\ibm";
  public static final String baseNameSpace = "\\";

  private String userName;
  private String password;

  /**
    * retrieve the local server object, null if none has been defined.
    * @return CIMServer hook to the local object
    */
  public static synchronized CIMServer CIMServerLocate() throws CIMException {
    return localServer;
  }

  /**
   * Returns a new Vector of namespace name strings, so callers can keep iterating it while the
   * registry changes, as removeNameSpace does between removals.
   */
  public static synchronized Vector CIMServerGetNameSpaces() {
    Vector v = new Vector();
    for(int i=0; i<nameSpaces.size(); i++){
      v.addElement(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace());
    }
    return v;
  }

  /**
   * Converts both '/' and '\' in the path's namespace to the platform separator before the
   * case-insensitive compare, so on Windows "root/ibm" is looked up as "root\ibm". When nothing
   * matches it throws CIM_ERR_NAMESPACE_NOT_IN_MANAGER with the converted name.
   */
  private static synchronized ServerNameSpace findNameSpace(CIMObjectPath path) throws CIMException {
    String ns = path.getNameSpace();
    ns = ns.replace('/', File.separatorChar);
    ns = ns.replace('\\', File.separatorChar);

    for(int i=0; i<nameSpaces.size(); i++){
      if(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(ns)){
        return (ServerNameSpace) nameSpaces.elementAt(i);
      }
    }
    throw new CIMException(CIMException.CIM_ERR_NAMESPACE_NOT_IN_MANAGER, ns);
  }

  /**
   * Does the same lookup as the path-based overload but takes a CIMNameSpace, and it synchronizes
   * on this server rather than on the class.
   */
  public synchronized ServerNameSpace findNameSpace(CIMNameSpace ns) throws CIMException {
    String namespace = ns.getNameSpace();
    namespace = namespace.replace('/', File.separatorChar);
    namespace = namespace.replace('\\', File.separatorChar);

    for(int i=0; i<nameSpaces.size(); i++){
      if(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(namespace)){
        return (ServerNameSpace) nameSpaces.elementAt(i);
      }
    }
    throw new CIMException(CIMException.CIM_ERR_NAMESPACE_NOT_IN_MANAGER, namespace);
  }

  /**
    * removes this namespace from the repository
    * @param name CIMNameSpace object to remove
    */ 
  public static synchronized void removeNameSpace(CIMNameSpace name) throws CIMException {
    String namespace = name.getNameSpace();
    permit("config", "delete", "removeNameSpace(" + namespace + ")");
    
    // The name is compared as given, without the separator conversion that findNameSpace and
    // deleteNameSpace apply.
    for(int i=0; i<nameSpaces.size();i++){
      if(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(namespace)){
        nameSpaces.removeElementAt(i);

        // delete all subspaces
        String fullns = name.getNameSpace();
        int len = fullns.length();
        boolean done = false;
        // Each pass takes a new snapshot and removes the first descendant it finds through a
        // recursive call, which also clears that descendant's own subtree. The pass then restarts
        // because the list has changed, and a pass that reaches the end with no match ends the
        // loop. For "\root", "\root\ibm" is removed but "\rootx" is not, because the character
        // after the prefix must be a separator.
        while(!done){
          Vector spaces = CIMServer.CIMServerGetNameSpaces();
          int j=0;
          for(j=0; j<spaces.size(); j++){
            String ns = (String)spaces.elementAt(j);
            if((ns.length() > len) && (ns.substring(0,len).equalsIgnoreCase(fullns)) && ((ns.charAt(len) == '/') || (ns.charAt(len) == '\\'))){
              removeNameSpace(new CIMNameSpace(name.getHost(), ns));
              break;
            }
          }
          if(j == spaces.size()) done = true;
        }
        // Returns here so the outer index, which is stale after the removals, is not used again.
        return;
      }
    }
    
    throw new CIMException(CIMException.CIM_ERR_NAMESPACE_NOT_IN_MANAGER, namespace);
  }

  /**
    * builds the __Namespace class definition with its provider qualifier
    * and the Name key property
    */
  private static CIMClass create_Namespace(){
    CIMClass cc = new CIMClass();
    cc.setName("__Namespace");
    
    // The provider qualifier names the provider class for __Namespace, and the Name property
    // carries key=true so each namespace instance is identified by its name.
    CIMQualifier cq = new CIMQualifier("provider");
    cq.setValue(new CIMValue("com.ibm.provider.namespace.__Namespace", CIMDataType.getPredefinedType(CIMDataType.STRING)));
    
    CIMQualifier cq2 = new CIMQualifier("key");
    cq2.setValue(new CIMValue("true", CIMDataType.getPredefinedType(CIMDataType.STRING)));
    
    CIMProperty cpl = new CIMProperty();
    cpl.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
    cpl.setName("Name");
    cpl.addQualifier(cq2);
    cc.addQualifier(cq);
    cc.addProperty(cpl);
    return cc;
  }

  /**
    * create a ServerNameSpace object. If it already exists, return.
    * @param namespace CIMNameSpace object to add
    */
  public static synchronized void addNameSpace(CIMNameSpace namespace)throws CIMException {
    // The ServerNameSpace is built before the permit call and the duplicate test, so its
    // constructor runs even for a name that is already registered. The duplicate test compares the
    // name that object reports.
    ServerNameSpace sns = new ServerNameSpace(namespace);
    String name = sns.getNameSpace();
    
    permit("config", "create", "addNameSpace(" + name + ")");
    
    for(int i=0; i<nameSpaces.size();i++){
      if(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(name)){
        return;
      }
    }
    
    // The namespace is registered before its __Namespace class is stored, so if addCIMClass or
    // makeHandle throws, the entry stays in the list.
    nameSpaces.addElement(sns);
    
    CIMClass cc = create_Namespace();
    CIMObjectPath op = new CIMObjectPath("__Namespace", namespace.getNameSpace());
    // Any earlier __Namespace class is deleted first so addCIMClass does not meet an existing
    // definition. A failure there, such as when no class exists yet, is ignored.
    try {
      // delete existing
      sns.deleteClass(op);
    } catch(CIMException e) { }
    sns.addCIMClass(op,cc);
    
    sns.makeHandle();
  }

  /**
   * Stores the credentials on this instance only; neither the static registry nor permit receives
   * them.
   */
  public void authenticate(String userName, String password) throws RemoteException, CIMException {
    this.userName = userName;
    this.password = password;
  }

 /**
  * LEVEL(Provider):  The constructor for the local server.
  */
 public CIMServer() throws CIMException, RemoteException {
 }

 public CIMServer(CIMNameSpace namespace) throws CIMException, RemoteException {
   addNameSpace(namespace);
 }

 public CIMServer(CIMNameSpace namespace, String user, String passwd) throws CIMException, RemoteException {
   addNameSpace(namespace);
 }

 public CIMServer(CIMNameSpace namespace, String user, String passwd, int maxWaiting) throws CIMException, RemoteException {
 }

 /**
  * LEVEL(Provider):  Create Namespace.
  */
 public synchronized void createNameSpace(CIMNameSpace name)throws RemoteException, CIMException {
    addNameSpace(name);
 }

 /**
  * LEVEL(Provider):  Delete Namespace.
  */
 public synchronized void deleteNameSpace(CIMNameSpace name)throws RemoteException, CIMException {
    // Unlike removeNameSpace, this converts separators first and removes only the exact match, so
    // any subnamespaces stay registered.
    String namespace = name.getNameSpace();
    
    permit("config", "delete", "deleteNameSpace(" + namespace + ")");
    namespace = namespace.replace('/', File.separatorChar);
    namespace = namespace.replace('\\', File.separatorChar);
    
    for(int i=0; i<nameSpaces.size();i++){
      if(((ServerNameSpace) nameSpaces.elementAt(i)).getNameSpace().equalsIgnoreCase(namespace)){
        nameSpaces.removeElementAt(i);
        return;
      }
    }
    throw new CIMException(CIMException.CIM_ERR_NAMESPACE_NOT_IN_MANAGER, namespace);
 }

 /**
  * LEVEL(Provider):  Delete Class
  */
 public void deleteClass(CIMObjectPath ref)throws RemoteException, CIMException{
    // This method and those after it follow the same order: build the identifier, call permit,
    // then look up the namespace. As a result permit runs before an unknown namespace is reported.
    String id = buildID("class", ref, null);
    permit(id, "delete", "deleteClass(" + ref.getObjectName() + ")");
    findNameSpace(ref).deleteClass(ref);
 }

 /**
  * LEVEL(Provider):  Delete Instance
  */
 public void deleteInstance(CIMObjectPath ref) throws RemoteException, CIMException {
    String id = buildID("instance", ref, null);
    permit(id, "delete", "deleteInstance(" + ref.getObjectName() + ")");
    findNameSpace(ref).deleteInstance(ref);
 }

 /**
  * LEVEL(Provider):  Delete Qualifier
  */
 public synchronized void deleteQualifierType(CIMObjectPath ref) throws RemoteException, CIMException {
    String id = buildID("qualifier", ref, null);
    permit(id, "delete", "deleteQualifier(" + ref.getObjectName() + ")");
    findNameSpace(ref).deleteQualifierType(ref);
 }

 /**
  * return instances of namespace objects, starting at the requested namespace
  */
 public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException{
   // Both the requested name and each registered name are converted to the platform separator
   // before they are compared.
   String namespace = path.getNameSpace().replace('/', File.separatorChar);
   namespace = namespace.replace('\\', File.separatorChar);

   Vector v = CIMServer.CIMServerGetNameSpaces();
   int i=-1;

   Vector r = new Vector();
   for(int j=0; j<v.size(); j++){
     String ns = (String)v.elementAt(j);
     ns = ns.replace('/', File.separatorChar);
     ns = ns.replace('\\', File.separatorChar);
     if(ns.equalsIgnoreCase(namespace)){
       i = j;
       break;
     }
   }
   // An unknown namespace yields an empty enumeration rather than an exception.
   if(i < 0) return r.elements();

   // Scanning starts at the requested namespace's own position, so that namespace is included and
   // only names registered after it are tested for membership.
   for(i=i; i<v.size(); i++){
     String ns = (String)v.elementAt(i);
     ns = ns.replace('/', File.separatorChar);
     ns = ns.replace('\\', File.separatorChar);
     if(!isNameSpaceMember(ns, namespace, deep)) continue;

     // build a cim namespace
     CIMInstance cci = create_Namespace().newInstance();
     cci.setProperty("CreationClassName", new CIMValue(new String("__Namespace"), new CIMDataType(CIMDataType.STRING)));
     cci.setProperty("Name", new CIMValue(new String(ns), new CIMDataType(CIMDataType.STRING)));

     r.addElement(cci);
   }
   return r.elements();
 }

 /**
  * Returns true for the parent itself and for names under it. With parent "\root" and '\' as the
  * separator, the prefix is "\root\": "\root\ibm" passes, while "\root\ibm\a" passes only when
  * deep is true, because a shallow match may have no separator after the prefix. A parent of "\"
  * already ends in the separator and is used unchanged.
  */
 private static boolean isNameSpaceMember(String ns, String parent, boolean deep){
   if(ns.equalsIgnoreCase(parent)) return true;
   String prefix = parent.endsWith(File.separator) ? parent : parent + File.separator;
   if((ns.length() <= prefix.length()) || !ns.regionMatches(true, 0, prefix, 0, prefix.length())) return false;
   return deep || (ns.indexOf(File.separatorChar, prefix.length()) < 0);
 }

 /**
  * LEVEL(Provider):  Enum Class
  */
 public Enumeration enumClass(CIMObjectPath ref, boolean deep,boolean localOnly) throws RemoteException, CIMException{
    String id = buildID("class", ref, null);
    permit(id, "read", "enumerateClass(" + ref.getObjectName() + ")");
    return findNameSpace(ref).enumClass(ref, deep, localOnly);
 }                

 public Enumeration enumClass(CIMObjectPath ref, boolean deep) throws RemoteException, CIMException {
    String id = buildID("class", ref, null);
    permit(id, "read", "enumerateClass(" + ref.getObjectName() + ")");
    return findNameSpace(ref).enumClass(ref, deep);
 }

 /**
  * LEVEL(Provider):  Enum Instances
  */
 public Enumeration enumInstances(CIMObjectPath ref, boolean deep) throws RemoteException, CIMException {
    String id = buildID("instance", ref, null);
    permit(id, "read", "enumerateInstance(" + ref.getObjectName() + ")");
    // Here __Namespace is matched ignoring case and the built instances are turned into object
    // paths. The three-argument overload instead matches case-sensitively and returns the
    // instances themselves.
    if(ref.getObjectName().equalsIgnoreCase("__Namespace")){
      Enumeration ret = enumNameSpace(ref, deep);
      Vector v = new Vector();
      while(ret.hasMoreElements()){
        CIMInstance cc = (CIMInstance)ret.nextElement();
        CIMObjectPath co = new CIMObjectPath(cc);
        v.add(co);
      }
      return v.elements();
    } else return findNameSpace(ref).enumInstances(ref, deep);
 }

 public Enumeration enumInstances(CIMObjectPath ref, boolean deep, boolean localOnly)  throws RemoteException, CIMException{
    String id = buildID("instance", ref, null);
    permit(id, "read", "enumerateInstance(" + ref.getObjectName() + ")");
    if(ref.getObjectName().equals("__Namespace")){
      return enumNameSpace(ref, deep);
    } else return findNameSpace(ref).enumInstances(ref, deep, localOnly);
 }

 /**
  * LEVEL(Provider):  Enumerate Qualifiers
  */
 public Enumeration enumQualifierTypes(CIMObjectPath ref)  throws RemoteException, CIMException {
    String id = buildID("qualifier", ref, null);
    permit(id, "read", "enumerateQualifiers(" + ref.getNameSpace() + ")");
    return findNameSpace(ref).enumQualifierTypes();
 }

 public Enumeration execQuery(CIMObjectPath classPath, String query, int queryLanguage) throws CIMException{
    String id = buildID("query", classPath, "query");
    permit(id, "execute", "execQuery" + classPath.getObjectName() + "." + query + "()");
    return findNameSpace(classPath).execQuery(classPath, query, queryLanguage);
 }

 /**
  * LEVEL(Provider):  Get Class
  */
 public CIMClass getClass(CIMObjectPath ref, boolean localOnly) throws RemoteException, CIMException {
    String id = buildID("class", ref, null);
    permit(id, "read", "getClass(" + ref.getObjectName() + ")");
    // With localOnly set, the stored class is reduced to its local elements through localElements;
    // otherwise the full class is returned.
    if(localOnly){
      return findNameSpace(ref).getCIMClass(ref).localElements();
    } else return findNameSpace(ref).getCIMClass(ref);
 }

 /**
  * LEVEL(Provider):  Get Instance
  */
 public CIMInstance getInstance(CIMObjectPath ref, boolean localOnly) throws RemoteException, CIMException {
    String id = buildID("instance", ref, null);
    permit(id, "read", "getInstance(" + ref.getObjectName() + ")");
    return findNameSpace(ref).getInstance(ref, localOnly);
 }

  public CIMValue invokeMethod(CIMObjectPath ref, String methodName, Vector inParams, Vector outParams) throws RemoteException, CIMException{
    String id = buildID("method", ref, "methodName");
    permit(id, "execute", "invokeMethod" + ref.getObjectName() + "." + methodName + "()");
    return findNameSpace(ref).invokeMethod(ref, methodName, inParams, outParams);
  }

 /**
  * LEVEL(Provider):  Get Qualifier Type
  */
 public CIMQualifierType getQualifierType(CIMObjectPath ref) throws RemoteException, CIMException{
      String id = buildID("qualifier", ref, null);
      permit(id, "read", "getQualifierType(" + ref.getObjectName() + ")");
      return findNameSpace(ref).getQualifierType(ref);
 }

 public void createQualifierType(CIMObjectPath ref, CIMQualifierType type) throws RemoteException, CIMException{
      String id = buildID("qualifier", ref, null);
      permit(id, "create", "createQualifierType(" + type.getName() + ")!");
      findNameSpace(ref).createQualifierType(ref, type);
 } 

 public void setQualifierType(CIMObjectPath ref, CIMQualifierType type) throws RemoteException, CIMException{
      String id = buildID("qualifier", ref, null);
      permit(id, "write", "setQualifierType(" + type.getName() + ")");
      findNameSpace(ref).setQualifierType(ref, type);
 }



 /**
  * LEVEL(Provider):  Create Class
  */
 public void createClass(CIMObjectPath ref, CIMClass cc) throws RemoteException, CIMException {
    String id = buildID("class", ref, null);
    permit(id, "create", "createClass(" + cc.getName() + ")");
    findNameSpace(ref).addCIMClass(ref, cc);
 }

 public void setClass(CIMObjectPath ref, CIMClass cc) throws RemoteException, CIMException {
    String id = buildID("class", ref, null);
    permit(id, "write", "setClass(" + cc.getName() + ")");
    findNameSpace(ref).setCIMClass(ref, cc);
 }

 /**
  * LEVEL(Provider):  Create Instance
  */
 public CIMObjectPath createInstance(CIMObjectPath ref, CIMInstance ci) throws RemoteException, CIMException {
    String id = buildID("instance", ref, null);
    permit(id, "create", "createInstance(" + ci.getName() + ")");
    return findNameSpace(ref).addCIMInstance(ref, ci);
 }

 public void setInstance(CIMObjectPath ref, CIMInstance ci) throws RemoteException, CIMException {
    String id = buildID("instance", ref, null);
    permit(id, "write", "setInstance(" + ci.getName() + ")");
    findNameSpace(ref).setInstance(ref, ci);
 }

 /////////////////////////////////////////////////
 // property info
 public CIMValue getProperty(CIMObjectPath ref, String propertyName) throws RemoteException, CIMException {
    String id = buildID("property", ref, propertyName);
    permit(id, "read", "getProperty(" + ref.getObjectName() + "," + propertyName + ")");
    return findNameSpace(ref).getProperty(ref, propertyName);
 }

 public void setProperty(CIMObjectPath ref, String propertyName, CIMValue cv) throws RemoteException, CIMException {
    String id = buildID("property", ref, propertyName);
    permit(id, "write", "setProperty(" + ref.getObjectName() + "," + propertyName + ")");
    findNameSpace(ref).setProperty(ref, propertyName, cv);
 }

 ////////////////////////////////
 // associations
 public Enumeration associatorNames(CIMObjectPath ref, String assocClass, String resultClass, String role, String resultRole) throws CIMException{
    String id = buildID("instance", ref, null);
    permit(id, "read", "associatorNames(" + ref.getObjectName() + ")");
    return findNameSpace(ref).associatorNames(ref, assocClass, resultClass, role, resultRole);
  }
                                
  public Enumeration associators(CIMObjectPath ref, String assocClass, String resultClass, String role, String resultRole, boolean includeQualifier, boolean includeClassOrigin, String[] propertyList)throws CIMException{
    String id = buildID("instance", ref, null);
    permit(id, "read", "associators(" + ref.getObjectName() + ")");
    return findNameSpace(ref).associators(ref, assocClass, resultClass, role, resultRole, includeQualifier, includeClassOrigin, propertyList);
  }

  public Enumeration referenceNames(CIMObjectPath ref, String resultClass, String role) throws CIMException{
    String id = buildID("instance", ref, null);
    permit(id, "read", "referenceNames(" + ref.getObjectName() + ")");
    return findNameSpace(ref).referenceNames(ref, resultClass, role);
  }

  public Enumeration references(CIMObjectPath ref, String resultClass, String role, boolean includeQualifier, boolean includeClassOrigin, String[] propertyList) throws CIMException{
    String id = buildID("instance", ref, null);
    permit(id, "read", "references(" + ref.getObjectName() + ")");
    return findNameSpace(ref).references(ref, resultClass, role, includeQualifier, includeClassOrigin, propertyList);
  }

  /**
   * initialize the local server, set the internally defined namespace location
   */
  public static void createLocalServer(CIMNameSpace namespace) throws CIMException, RemoteException {
    // addNameSpace is static, so the namespace goes into the shared registry and not into this
    // object.
    CIMServer.localServer = new CIMServer();
    localServer.addNameSpace(namespace);
  }

  /**
   * Initializes the CIMServer and creates a few namespaces (\, \root, \root\ibm).
   */
  public static CIMServer initializeServer() throws Exception {
    // Creates the namespaces parent first: "\", then "\root", then "\root\ibm", each bound to this
    // machine's host name. A repeated call replaces localServer, but addNameSpace skips names that
    // are already registered.
    localServer = new CIMServer();
    
    // create pseudo base namespace
    localServer.createNameSpace(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), "\\"));
    
    // create the root namespace
    localServer.createNameSpace(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), "\\root"));

    // create the base WBEM namespace
    localServer.createNameSpace(new CIMNameSpace(InetAddress.getLocalHost().getHostName(), "\\root\\ibm"));

    // The log may not exist yet during startup, so it is checked before use.
    if(TransactionThread.log != null){
      TransactionThread.log.info("CIMServer", "initialize", "Namespace \\root\\ibm initialized" );
    }

    return localServer;
  }

  /**
   * build identifier string for security
   */
  static String buildID(String rootID, CIMObjectPath op, String name){
    // A null or empty root gives an empty identifier. Otherwise each part is appended only if the
    // part before it was present. For example, a path with namespace "\root\ibm" and object
    // "CIM_Foo" plus name "Size" gives "property:\root\ibm:CIM_Foo:Size", while a path with no
    // namespace gives just the root.
    if((rootID == null) || (rootID.length() == 0)){
      return new String("");
    }

    StringBuffer sb = new StringBuffer(rootID);
    if(op != null){
      String cn = op.getObjectName(), cn2 = op.getNameSpace();
      if((cn2 != null)){
        sb.append(":" + op.getNameSpace());
        if((cn != null)){
          sb.append(":" + op.getObjectName());
          if((name != null)){
            sb.append(":" + name);
          }
        }
      }
    }

    return sb.toString();
  }

  //----------------------------------------------------------------------------------
  // authorization hook for an operation on a CIMObject;
  // currently every operation is permitted
  //----------------------------------------------------------------------------------
  static void permit(String identifier, String target, String op) throws CIMException {
  }

  /**
   * attempt to safely shutdown all providers in this instance to release all
   * allocated resources.
   */
  public static synchronized void cleanup(){
    // Every provider of every namespace is asked to clean up. A CIMException from one provider is
    // logged at debug level and the loop moves on, and the namespaces themselves stay registered.
    for(int i=0; i<nameSpaces.size();i++){
      Vector v = ((ServerNameSpace)nameSpaces.elementAt(i)).getAllProviders();
      for(int j=0; j<v.size(); j++){
        CIMProvider p = (CIMProvider) v.elementAt(j);
        try {
          p.cleanup();
        } catch(CIMException exc){
          TransactionThread.log.debug("Provider " + p + " could not be shutdown.");
        }
      }
    }
  }
}
