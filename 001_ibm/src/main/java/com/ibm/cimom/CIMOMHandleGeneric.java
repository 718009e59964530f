/*
 * Adapts a CIMImplementation to the CIMOMHandle interface by forwarding each CIM operation to the
 * field cs and rethrowing any RemoteException as a CIMException with CIM_ERR_FAILED, so callers
 * deal with one checked exception type. The class never assigns cs except to clear it. A subclass
 * has to set it before any operation is called, as CIMOMHandleLocal does in its constructor. After
 * close sets cs to null, every forwarding method hits a NullPointerException, which is not caught,
 * so close has to be the last call on a handle. CIMException and unchecked exceptions from cs pass
 * through unchanged.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract although all its methods have bodies, so it can only be used through a subclass that
 * connects cs.
 */
public abstract class CIMOMHandleGeneric implements CIMOMHandle {

	/**
	 * The server every operation is forwarded to; package-private so subclasses in this package
	 * can assign it, and null until they do or after close.
	 */
	CIMImplementation cs;

  /*************************************************************************
    Authenticates the user with the CIM server
 *************************************************************************/
  public void authenticate(String username, String password) throws CIMException {
    try {
      // The credentials go straight to the server; this handle keeps no copy of them.
      cs.authenticate(username, password);
    } catch (RemoteException e) {
      // The message is the exception's toString, for example its class name, a colon and its
      // detail message. The code is CIM_ERR_FAILED whatever the remote cause was.
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }


  /*************************************************************************
    Name of the CIM object manager
   *************************************************************************/
    public static String CIMOMName = "OpenCIMOM";

  /*************************************************************************/
  // Namespace methods
  // createNameSpace - creates a new namespace for the CIMOM handle.
  public void createNameSpace(CIMNameSpace newNameSpace) throws CIMException {
    try {
      cs.createNameSpace(newNameSpace);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  public void close() throws CIMException{
      // Only drops the reference: nothing is sent to the server, and any later operation on this
      // handle dereferences null.
      cs = null;
  }
  
  // deleteNameSpace - deletes a namespace
  public void deleteNameSpace(CIMNameSpace nameSpace) throws CIMException {
    try {
      cs.deleteNameSpace(nameSpace);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // deleteClass - deletes a class
  public void deleteClass(CIMObjectPath path) throws CIMException {
    try {
      cs.deleteClass(path);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // deleteInstance - deletes an instance.
  public void deleteInstance(CIMObjectPath path) throws CIMException {
    try {
      cs.deleteInstance(path);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // deleteQualifierType -- removes a qualifier type 
  public void deleteQualifierType(CIMObjectPath path) throws CIMException{
    try {
      cs.deleteQualifierType(path);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // enumNameSpace - returns an enumeration of namespaces
  public Enumeration enumNameSpace(CIMObjectPath path, boolean deep) throws CIMException{
    try {
      // The Enumeration is returned as cs produced it; this handle neither copies nor filters it.
      return cs.enumNameSpace(path,deep);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // enumClass - enumerates class 
  public Enumeration enumClass(CIMObjectPath path, boolean topLevel, boolean localOnly) throws CIMException {
    try {
      // The parameter named topLevel here is passed in the position CIMImplementation calls deep.
      return cs.enumClass(path,topLevel,localOnly);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // enumClass - enumerates class 
  public Enumeration enumClass(CIMObjectPath path, boolean localOnly) throws CIMException {
    try {
      return cs.enumClass(path,localOnly);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  // enumInstances - enumerates instances
  public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
    try {
      // The two-argument form goes to the matching two-argument server method; no localOnly
      // default is filled in here.
      return cs.enumInstances(path,deep);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException {
    try {
      return cs.enumInstances(path,deep,localOnly);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
    try {
      return cs.enumQualifierTypes(path);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }
  
  /**
   * Like the other getters, returns the server's object unchanged and adds no caching, so each
   * call is a new request to cs.
   */
  public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
    try {
      return cs.getClass(path,localOnly);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }

  public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
    try {
      return cs.getInstance(path,localOnly);
    } catch (RemoteException e) {
      throw new CIMException(CIMException.CIM_ERR_FAILED,e.toString());
    }
  }
  public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParameters, Vector outParameters) throws CIMException {
    try {
      // Both parameter Vectors are passed to cs as they are; no copy or check is made here.
      return cs.invokeMethod(path,methodName, inParameters, outParameters);
    } catch (RemoteException e) {
      // From here on the message is "Error:" followed by e, which is the same toString text with
      // that prefix, so these messages differ from the ones above only by it.
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException{
    try {
      return cs.getQualifierType(path);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
   
  public void createQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
    try {
      cs.createQualifierType(path,qt);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public void setQualifierType(CIMObjectPath path,CIMQualifierType qt) throws CIMException {
    try {
      cs.setQualifierType(path,qt);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  public void createClass(CIMObjectPath path,CIMClass cls) throws CIMException {
    try {
      cs.createClass(path,cls);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public void setClass(CIMObjectPath path,CIMClass cls) throws CIMException {
    try {
      cs.setClass(path,cls);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public CIMObjectPath createInstance(CIMObjectPath path,CIMInstance inst) throws CIMException {
    try {
      // The CIMObjectPath for the new instance is whatever cs returns, passed back without change.
      return cs.createInstance(path,inst);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public void setInstance(CIMObjectPath path,CIMInstance inst) throws CIMException {
    try {
      cs.setInstance(path,inst);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public CIMValue getProperty(CIMObjectPath path,String name) throws CIMException {
    try {
      return cs.getProperty(path,name);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }

  public void setProperty(CIMObjectPath path,String name,CIMValue value) throws CIMException {
    try {
      cs.setProperty(path,name,value);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public Enumeration associatorNames(CIMObjectPath objectName,String assocClass, String resultClass,String role,String resultRole) throws CIMException{
    try {
      // The association calls forward every filter argument as given, nulls included, so what a
      // null filter means is decided by cs.
      return cs.associatorNames(objectName,assocClass,resultClass,role,resultRole);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public Enumeration associators(CIMObjectPath objectName, String assocClass, String resultClass, String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException{
    try {
      return cs.associators(objectName, assocClass, resultClass, role, resultRole, includeQualifiers, includeClassOrigin,propertyList);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public Enumeration referenceNames(CIMObjectPath objectName, String resultClass, String role) throws CIMException{
    try {
      return cs.referenceNames(objectName,resultClass,role);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public Enumeration references(CIMObjectPath objectName, String resultClass, String role, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException{
    try {
      return cs.references(objectName,resultClass,role,includeQualifiers, includeClassOrigin,propertyList);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
  
  public String encryptData(String command)  throws CIMException {
    // The command string comes back exactly as given and no exception is thrown, so any encoding
    // has to come from an override.
    return command;
  }

  /**
   * The parameters op and type map one to one onto path and queryLanguage in CIMImplementation.
   */
  public Enumeration execQuery (CIMObjectPath op, String query, int type) throws CIMException {
    try {
      return cs.execQuery(op, query, type);
    } catch (RemoteException e) {
      throw new CIMException (CIMException.CIM_ERR_FAILED,"Error:"+e);
    }
  }
}
