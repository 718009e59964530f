/*
 * Declares the remote operations a CIM server offers over Java RMI: namespace, qualifier type,
 * class, instance, property, method, query and association calls. Because it extends Remote, each
 * method declares RemoteException, and callers such as CIMOMHandleGeneric hold a reference of this
 * type and turn that exception into CIMException. All but the namespace create and delete calls
 * and authenticate name their target with a CIMObjectPath. The listing calls return a plain
 * Enumeration whose element type this interface does not fix.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * CIMImplementation describes the interface to the CIMServer.
 *    The interface is extended versus standard CIM interfaces, 
 *    to include calls to set internal state, such as the
 *    username/role, in order to interact with authorization.
 */
public interface CIMImplementation extends Remote {
  // Namespace methods
  public void   createNameSpace(CIMNameSpace newNameSpace) throws RemoteException, CIMException;
  /**
   * The parameter names the namespace to remove.
   */
  public void   deleteNameSpace(CIMNameSpace nameSpace) throws RemoteException, CIMException;

  // Qualifier methods
  public void   deleteQualifierType(CIMObjectPath path) throws RemoteException,CIMException;
  /**
   * Namespaces are listed from a CIMObjectPath, unlike the create and delete calls above, which
   * take a CIMNameSpace.
   */
  public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws RemoteException, CIMException;
  public Enumeration enumQualifierTypes(CIMObjectPath path) throws RemoteException,CIMException;
  public CIMQualifierType getQualifierType(CIMObjectPath path) throws RemoteException,CIMException;
  /**
   * Create and set take the path separately from the qualifier type object, so a caller has to
   * supply both.
   */
  public void   createQualifierType(CIMObjectPath path, CIMQualifierType newQualifierType) throws RemoteException,CIMException;
  public void   setQualifierType(CIMObjectPath path, CIMQualifierType QualifierType) throws RemoteException,CIMException;
  
  // Class methods
  public void   createClass(CIMObjectPath path, CIMClass newClass) throws RemoteException,CIMException;
  public void   setClass(CIMObjectPath path, CIMClass newClass) throws RemoteException,CIMException;
  public void   deleteClass(CIMObjectPath path) throws RemoteException,CIMException;
  /**
   * The three-argument overload is the only enumClass form that accepts the deep flag; the
   * two-argument form below has localOnly alone.
   */
  public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly) throws RemoteException,CIMException;
  public Enumeration enumClass(CIMObjectPath path, boolean localOnly) throws RemoteException,CIMException;
  public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws RemoteException,CIMException;

  // Instance methods
  public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance newInstance) throws RemoteException,CIMException;
  public void   setInstance(CIMObjectPath path, CIMInstance newInstance) throws RemoteException,CIMException;
  public void   deleteInstance(CIMObjectPath path) throws RemoteException,CIMException;
  /**
   * Here deep comes before localOnly, while the two-argument overload below keeps deep and drops
   * localOnly, so a call with one boolean selects deep, not localOnly.
   */
  public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws RemoteException,CIMException;
  public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws RemoteException,CIMException;
  public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws RemoteException,CIMException;
  /**
   * The query language is passed as an int code; this interface declares no constants for it.
   */
  public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage) throws RemoteException,CIMException;

  // Property methods
  public CIMValue getProperty(CIMObjectPath path, String propertyName) throws RemoteException,CIMException;
  /**
   * A property is named by a string inside the object at path, not by a path of its own.
   */
  public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue) throws RemoteException,CIMException;

  // Invoke methods
  public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams) throws RemoteException,CIMException;
  
  // Authenticate
  public void authenticate(String username, String password) throws RemoteException,CIMException;

  // Association methods
  public Enumeration associatorNames(CIMObjectPath objectName, String assocClass, String resultClass, String role, String resultRole) throws RemoteException,CIMException;
  /**
   * Takes the same object path and four filter strings as associatorNames, and adds two flags and
   * a propertyList that the names-only form lacks.
   */
  public Enumeration associators(CIMObjectPath objectName, String assocClass, String resultClass, String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws RemoteException,CIMException;
  public Enumeration referenceNames(CIMObjectPath objectName, String resultClass, String role) throws RemoteException,CIMException;
  /**
   * Pairs with referenceNames in the same way: same object path, resultClass and role, plus the
   * two flags and a propertyList.
   */
  public Enumeration references(CIMObjectPath objectName, String resultClass, String role, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws RemoteException,CIMException;

}
