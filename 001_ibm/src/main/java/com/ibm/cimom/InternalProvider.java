/*
 * Stores CIM instances in one CIMOMInstanceStore per namespace, kept in a Hashtable keyed by the
 * namespace string after Utils.parseFileSeparator, and answers instance, association and event
 * provider calls from those stores. Every store read or write locks on the store itself, while
 * class lookups and subclass enumeration go through the CIMOMHandle given to initialize. Create,
 * modify and delete calls also notify IndicationProcessor.irh whenever it is set. The four
 * association calls all pass through enumRefs, which gathers association instances, keeps those
 * that refer to the target, and shapes the result for the call. addNameSpace must run for a
 * namespace before instance calls on it, because getStore yields null for a namespace it has not
 * seen.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cimom.datastore.CIMOMInstanceStore;
import com.ibm.cimom.util.Utils;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.AssociatorProvider;
import com.ibm.provider.EventProvider;
import com.ibm.provider.InstanceProvider;
import com.ibm.query.SelectExp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class InternalProvider implements InstanceProvider, AssociatorProvider,
				   EventProvider { 

  /**
   * Points at the most recently initialized provider, so other code can reach it without holding a
   * reference.
   */
  public static InternalProvider internalProvider = null;

  /**
   * Selector codes for enumRefs: associated instances, associated names, reference instances,
   * reference names.
   */
  private static int ASSOC = 0;
  private static int ASSOC_NAME = 1;
  private static int REF = 2;
  private static int REF_NAME = 3;

  /**
   * Created empty by initialize, filled by addNameSpace and set to null by cleanup.
   */
  private Hashtable instanceStores;
  private CIMOMHandle cimomHdl;

  public InternalProvider(CIMOMHandle ch) throws CIMException {
    initialize(ch);
  }

  /**
   * Calling this again replaces the table with an empty one, which drops every existing store and
   * its instances.
   */
  public void initialize(CIMOMHandle ch) throws CIMException {
    instanceStores = new Hashtable();
    this.cimomHdl = ch;
    internalProvider = this;
  }

  /**
   * After cleanup, any call that reaches getStore or cimomHdl throws NullPointerException until
   * initialize runs again.
   */
  public void cleanup() throws CIMException {
    instanceStores = null;
    cimomHdl = null;
  }
  /**
   * Returns names only: it takes full instances from the five-argument overload and builds a path
   * from each instance's class name and key values, in the request's namespace; the deep argument
   * is not read.
   */
  public Vector enumInstances(long providerCtx, CIMObjectPath cop,
			      boolean deep, CIMClass previousClass) throws CIMException {
    Vector instances = enumInstances(providerCtx, cop, true, previousClass, false);
    Vector cops = new Vector();
    for (int i = 0; i < instances.size(); i++) {
      CIMInstance inst = (CIMInstance) instances.elementAt(i);
      CIMObjectPath cop2 = new CIMObjectPath(inst.getClassName(), inst.getKeyValuePairs());
      cop2.setNameSpace(cop.getNameSpace());
      cops.addElement(cop2);
    }
    return cops;
  }  

  /**
   * Gathers instances of the class in cop and of each class that enumClass lists for it with deep
   * set. When localOnly is false, the names from getAllProperties become the property filter; when
   * it is true, the filter stays null.
   */
  public Vector enumInstances(long providerCtx, CIMObjectPath cop,
			      boolean localOnly, CIMClass cc,
			      boolean includeQualifiers) throws CIMException {
    

    // The class must exist; a null result ends the call with CIM_ERR_INVALID_CLASS.
    CIMClass superClass = cimomHdl.getClass(cop, false);
    if (null == superClass)
    {
	throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS,
			       cop.getObjectName());
    }

    Vector cimInstances = new Vector();
	
    String[] filterProperties = null;
    if (!localOnly)
    {
      Vector props = superClass.getAllProperties();
      filterProperties = new String[props.size()];
      for (int i = 0; i < props.size(); i++)
      {
        CIMProperty prop = (CIMProperty) props.elementAt(i);
        filterProperties[i] = prop.getName();
      }
    }


    getInstancesDeep(cimInstances, cop,
		     includeQualifiers, true,
		     true, filterProperties);
    
    return cimInstances;
  }


  public CIMInstance getInstance(long providerCtx, 
				 CIMObjectPath cop, 
				 CIMClass cc, 
				 boolean localOnly) throws CIMException {

    // The lookup and the localElements copy both happen while the store is locked.
    CIMOMInstanceStore store = getStore(cop.getNameSpace());
    synchronized (store)
    {
      if (localOnly)
	return store.getCIMInstance(cop).localElements();
      else
	return store.getCIMInstance(cop);
    }
  }


  public CIMObjectPath createInstance(long providerCtx, 
				      CIMObjectPath cop, 
				      CIMInstance element) throws CIMException {

    CIMOMInstanceStore store = getStore(cop.getNameSpace());
    synchronized (store)
    {
      store.createInstance(cop, element);
    }
    // The store is updated under its lock first, and the creation is reported only after the lock
    // is released; the caller's path is returned unchanged.
    if (IndicationProcessor.irh != null) {
      IndicationProcessor.irh.processCreation(element);
    }
    return cop;
  }


  public void setInstance(long providerCtx, 
			  CIMObjectPath cop, CIMInstance element)
    throws CIMException {

    // The previous state is read before the write, and only when a handler exists, because
    // processModification needs both the new and the old instance.
    CIMInstance old = null;
    if (IndicationProcessor.irh != null) {
      old = getInstance(providerCtx, cop, cimomHdl.getClass(cop, false), false);
    }

    CIMOMInstanceStore store = getStore(cop.getNameSpace());
    synchronized (store)
    {
      store.setInstance(cop, element);
    }
    
    if (IndicationProcessor.irh != null) {
      IndicationProcessor.irh.processModification(element, old);
    }
  }
 

  public void deleteInstance(long providerCtx, 
			     CIMObjectPath cop) throws CIMException {
    
    // The deletion is reported before the store removes the instance, which is the reverse of the
    // order used in createInstance.
    if (IndicationProcessor.irh != null) {
	IndicationProcessor.irh.processDeletion(cop);
    }
    CIMOMInstanceStore store = getStore(cop.getNameSpace());
    synchronized (store)
    {
      store.deleteInstance(cop);
    }
  }


  public Vector execQuery(long context, CIMObjectPath objectName,
   			    String query, int queryType, CIMClass cimClass) throws CIMException
  {
    // null: the query is run by enumerating and filtering the repository instances
    return null;
  }

  /**
   * Event filters are accepted without checks, mustPoll always answers false, and activation and
   * deactivation do nothing.
   */
  public void authorizeFilter(SelectExp filter, String eventClass,
                              CIMObjectPath namespace, String queryLan)
                              throws CIMException
  {
  }

  public boolean mustPoll(SelectExp filter, String eventClass,
                               CIMObjectPath namespace)
                               throws CIMException {
    return false;
  }

  public void activateFilter(SelectExp filter, String eventClass,
     CIMObjectPath namespace, boolean firstActivation)
     throws CIMException
  { 
  }

  public void deActivateFilter(SelectExp filter, String eventClass,
     CIMObjectPath namespace, boolean lastActivation)
     throws CIMException
  { }


  public Vector associators(long providerCtx, CIMObjectPath cop,
			    CIMObjectPath assocClass, String resultClasss,
			    String role, String resultRole, boolean includeQualifiers,
			    boolean includeClassOrigin, String[] propertyList) throws CIMException {

    return enumRefs(providerCtx, cop, assocClass, resultClasss,
		    role, resultRole, includeQualifiers,
		    includeClassOrigin, propertyList, ASSOC);
  }

  public Vector associatorNames(long providerCtx, CIMObjectPath cop,
				CIMObjectPath assocClass, String resultClass,
				String role, String resultRole) throws CIMException {

    return enumRefs(providerCtx, cop, assocClass, resultClass,
		    role, resultRole, true, true, null, ASSOC_NAME);

  }    

  public Vector references(long providerCtx, CIMObjectPath cop,
			   CIMObjectPath assocClass, String role,
			   boolean includeQualifiers, boolean includeClassOrigin,
			   String[] propertyList) throws CIMException {

    return enumRefs(providerCtx, cop, assocClass, null,
		    role, null, includeQualifiers,
		    includeClassOrigin, propertyList, REF);
  }

  public Vector referenceNames(long providerCtx, CIMObjectPath cop,
			       CIMObjectPath assocClass, String role) throws CIMException {

    return enumRefs(providerCtx, cop, assocClass, null,
		    role, null, true, true, null, REF_NAME);
  }
 
  /**
   * With a null cop, each class in assocClass's namespace that passes assocForName adds its
   * instances. Otherwise cop itself must name an association class that has the given role
   * properties, or CIM_ERR_INVALID_PARAMETER is thrown, and instances of it and its subclasses are
   * gathered. The list is then filtered by reference and converted according to type.
   */
  private Vector enumRefs(long providerCtx, CIMObjectPath cop,
			  CIMObjectPath assocClass, String resultClass,
			  String role, String resultRole,
			  boolean localOnly, boolean includeQualifiers,
			  String[] propertyList, int type) throws CIMException {

    Vector retVal = new Vector();
    if (cop == null) {
	// search every class in the namespace for association classes
	Enumeration assocClasses =
	    cimomHdl.enumClass(new CIMObjectPath((String) null, assocClass.getNameSpace()), true);
	while (assocClasses.hasMoreElements()) {
	    CIMObjectPath assoc = (CIMObjectPath)assocClasses.nextElement();
	    if (null != assocForName(assoc, role, resultRole)) {
		getInstances(retVal, assoc, assoc.getObjectName(), false, localOnly, includeQualifiers, propertyList);
	    }
	}
    } else {
	if (null == assocForName(cop, role, resultRole)) {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, cop);
	}
	getInstancesDeep(retVal, cop, false, localOnly, includeQualifiers, propertyList);
    }
    // remove all that don't have instance name in role
    if (role != null) {
	// Walks backwards so that removing index i-1 never shifts an entry still waiting to be
	// checked; with three entries it checks 2, then 1, then 0.
	for (int i = retVal.size(); i > 0; i--) {
	    CIMInstance inst = (CIMInstance) retVal.elementAt(i-1);
	    if (!inst.getProperty(role).getValue().contains(assocClass)) {
		retVal.remove(i-1);
	    }
	}
    } else { // can be any role 
	// With no role, an instance stays if any reference-typed property has a value containing
	// assocClass.
	for (int i = retVal.size(); i > 0; i--) {
	    CIMInstance inst = (CIMInstance) retVal.elementAt(i-1);
	    Vector props = inst.getProperties();
	    boolean matches = false;
	    for (int j = 0; j < props.size(); j++) {
		CIMProperty prop = (CIMProperty)props.elementAt(j);
		if (prop.getType().isReferenceType() && prop.getValue().contains(assocClass)) {
		    matches = true;
		    break;
		}
	    }
	    if (!matches) {
		retVal.remove(i-1);
	    }
	}
    }
    // REF returns the filtered association instances as they are; REF_NAME turns each one into a
    // path in assocClass's namespace.
    if (type == REF) {
	return retVal;
    } else if (type == REF_NAME) {
	Vector retVal2 = new Vector();
	for (int i = 0; i < retVal.size(); i++) {
	    CIMInstance inst = (CIMInstance) retVal.elementAt(i);
	    CIMObjectPath cop2 = new CIMObjectPath(inst.getClassName(),
						   inst.getKeyValuePairs());
	    cop2.setNameSpace(assocClass.getNameSpace());
	    retVal2.addElement(cop2);
	}
	return retVal2;
    } else {
	// For ASSOC and ASSOC_NAME, each reference is resolved: every reference property when
	// resultRole is null, otherwise only that one. References equal to assocClass and those
	// failing isInstanceOf are skipped. Keying the table by path keeps one entry when several
	// associations point at the same object.
	Hashtable results = new Hashtable();
	for (int i = 0; i < retVal.size(); i++) {
	    CIMInstance inst = (CIMInstance) retVal.elementAt(i);
	    if (resultRole == null) {
		Vector refs = inst.getProperties();
		for (int j = 0; j < refs.size(); j++) {
		    CIMProperty prop = (CIMProperty) refs.elementAt(j);
		    if (prop.getType().isReferenceType()) {
			CIMObjectPath cop2 = (CIMObjectPath)prop.getValue().getValue();
			// A reference without a namespace gets assocClass's namespace before the equals test,
			// so it compares on the same footing.
			if (cop2.getNameSpace().length() == 0) cop2.setNameSpace(assocClass.getNameSpace());
			if (!cop2.equals(assocClass)) {
			    if (isInstanceOf(cop2, resultClass)) {
				CIMInstance result = cimomHdl.getInstance(cop2, false);
				results.put(cop2, result);
			    }
			}
		    }
		}
	    } else {
		CIMObjectPath cop2 = (CIMObjectPath)inst.getProperty(resultRole).getValue().getValue();
		if (cop2.getNameSpace().length() == 0) cop2.setNameSpace(assocClass.getNameSpace());
		if (!cop2.equals(assocClass)) {
		    if (isInstanceOf(cop2, resultClass)) {
			CIMInstance result = cimomHdl.getInstance(cop2, false);
			results.put(cop2, result);
		    }
		}
	    }
	}
	Enumeration e = null;
	// ASSOC returns the fetched instances and ASSOC_NAME returns their paths, both in Hashtable
	// order rather than input order.
	if (type == ASSOC) {
	    e = results.elements();
	} else {
	    e = results.keys();
	}
	Vector vv = new Vector();
	while (e.hasMoreElements()) {
	    vv.addElement(e.nextElement());
	}
	return vv;
    }      
  }

  /**
   * Returns the class only if it carries an "association" qualifier and, for each non-null role
   * name, has a property of that name; otherwise returns null.
   */
  private CIMClass assocForName(CIMObjectPath assoc, String role, String resultRole)
      throws CIMException {

      CIMClass ca = cimomHdl.getClass(assoc, false);
      if (ca != null && ca.getQualifier("association") != null
	  && (role == null || ca.getProperty(role) != null)
	  && (resultRole == null || ca.getProperty(resultRole) != null)) {
	  return ca;
      } 
      return null;
  }

  /**
   * For each class that enumClass lists for cop with deep set, adds that class's instances from
   * cop's namespace store.
   */
  private void getInstancesDeep(Vector retVal, CIMObjectPath cop, boolean localOnly, boolean includeQualifiers,
      			   boolean includeClassOrigin, String[] propertyList)
      throws CIMException {

      Enumeration e = cimomHdl.enumClass(cop, true);
      while (e.hasMoreElements()) {
	  CIMObjectPath cop2 = (CIMObjectPath) e.nextElement();
	  getInstances(retVal, cop, cop2.getObjectName(), localOnly, includeQualifiers, includeClassOrigin, propertyList);
      }
  }
  
  private void getInstances(Vector retVal, CIMObjectPath cop, String objectName, boolean localOnly, boolean includeQualifiers,
      		    boolean includeClassOrigin, String[] propertyList)
      throws CIMException {

    Enumeration e;
    // Only fetching the enumeration is done under the lock; the instances are walked and filtered
    // after it is released.
    synchronized (getStore(cop.getNameSpace()))
    {
      e = getStore(cop.getNameSpace()).getCIMInstances(objectName);
    }
    while (e.hasMoreElements()) {
      CIMInstance inst = (CIMInstance) e.nextElement();
      if (localOnly) {
	inst = inst.localElements();
      }
      retVal.addElement(inst.filterProperties(propertyList, includeQualifiers, includeClassOrigin));
    }
  }

  /**
   * True when resultClass is null, names the path's own class, or lists that class among its
   * subclasses in the path's namespace. For example, with resultClass "A" and a path of class "B",
   * the result is true if enumClass on "A" returns "B".
   */
  private boolean isInstanceOf(CIMObjectPath cop, String resultClass)
      throws CIMException { // instance name and checking for result class
      
      if (resultClass == null) return true;
      if (cop.getObjectName().equals(resultClass)) return true;
      CIMObjectPath cop2 = new CIMObjectPath(resultClass, cop.getNameSpace());
      Enumeration e = cimomHdl.enumClass(cop2, true);
      while (e.hasMoreElements()) {
	String cop3 = ((CIMObjectPath)e.nextElement()).getObjectName();
	if (cop.getObjectName().equals(cop3)) {
	  return true;
	}
      }
      return false;
  }
    
  /**
   * Creates a store only if none exists, so calling this again keeps the existing store and its
   * instances.
   */
  public void addNameSpace(CIMNameSpace nsName) {
    String name = nsName.getNameSpace();
    String ns = Utils.parseFileSeparator(name);
    if (getStore(ns) == null) {
	CIMOMInstanceStore store = new CIMOMInstanceStore(ns);
	instanceStores.put(ns, store);
    }
  }

  /**
   * Normalizes in the same way as addNameSpace so that lookups match the stored keys.
   */
  private CIMOMInstanceStore getStore(String ns) {
    ns = Utils.parseFileSeparator(ns);
    return (CIMOMInstanceStore)instanceStores.get(ns);
  }

  /**
   * Transactions are not handled: begin returns null and end does nothing.
   */
  public String beginTransaction(long providerCtx,
			 String uniqueTransId,
			 String instPath,
			 String userId,
			 int transType) {
    return null;
  }

  public void endTransaction(long providerCtx) {
  }

}
