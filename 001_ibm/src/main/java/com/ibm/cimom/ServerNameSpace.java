package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMInstanceException;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.datastore.CIMOMClassStore;
import com.ibm.cimom.datastore.CIMOMQualifierStore;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.SimpleEnum;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationHandler;
import com.ibm.indication.IndicationProcessor;
import com.ibm.provider.AssociatorProvider;
import com.ibm.provider.CIMProvider;
import com.ibm.provider.EventProvider;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.MethodProvider;
import com.ibm.provider.PropertyProvider;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves one CIM namespace and holds its class and qualifier stores. It shares repeated names and
 * values across stored classes. It sends instance, method, property and association requests to
 * providers found through the "provider" qualifier on a class, method or property or on their
 * superclasses. Provider lookups are cached, and the caches are cleared whenever a class is added,
 * replaced or deleted.
 */
public class ServerNameSpace extends UtilNormalize {

    // serverNameSpace is this class. Usually only one of these.
    public static ServerNameSpace    serverNameSpace = null;
    public static IndicationProcessor irh = null;
    private static String  PROVIDER_NAME = "provider";
    /**
     * Initial capacities of the string and data type tables.
     */
    private static int     STRING_TABLE = 4096;
    private static int     DATATYPE_TABLE = 256;
    private CIMNameSpace   cimNameSpace;
    private ProviderMapper pmap = new ProviderMapper();
    private Hashtable      stringStore = new Hashtable(STRING_TABLE);
    private Hashtable      dataTypeStore = new Hashtable(DATATYPE_TABLE);

    public  CIMOMHandle    cimomHdl = null;

    private CIMOMClassStore     classStore;             // entire set of classes
    private CIMOMQualifierStore qualifierStore;
    private Hashtable      instanceProvider;
    private Hashtable      methodProvider;
    private Hashtable      propertyProvider;
    private Hashtable      instanceProviders;
    private Hashtable      assocProviders;
    private Hashtable      eventProvider;
    private Hashtable      indicationHandler;
    private Hashtable      childClassNames;
    private Hashtable      allEventProviders;

    public InstanceProvider internalProvider;

    //Cache of default role values per request type
    private static Hashtable defaultRoles = new Hashtable();

    /**
     * Returns the stored string equal to str, storing str itself the first time, so equal strings
     * across classes share one instance. Null passes through unchanged.
     */
    private String addString(String str)
    {
      String rc = str;
      if (str != null)
      {
        synchronized (stringStore)
        {
          rc =(String) stringStore.get(str);
          if (rc == null)
          {
            stringStore.put(str,str);
            rc = str;
          }
        }
      }
      return rc;                             
    }                                        

    /**
     * The first element seen with a name leaves that name in the table and is not changed. Later
     * elements with an equal name take the stored instance.
     */
    private void compressCIMElement(CIMElement ce)
    {
      String name = ce.getName();
      String match = null;
      synchronized (stringStore)                     
      {                                              
        match =(String) stringStore.get(name);    
        if (match == null)
        {
          stringStore.put(name,name);             
          return;
        }
      }   
      ce.setName(match);
    }

    /**
     * Shares equal data types, relying on CIMDataType equality and hashing.
     */
    private CIMDataType compressCIMDataType(CIMDataType cdt) 
    {
      synchronized (dataTypeStore)                     
      {                                              
        CIMDataType match =(CIMDataType) dataTypeStore.get(cdt);    
        if (match == null)
        {
          dataTypeStore.put(cdt,cdt);             
          return cdt;
        }
        return match;
      }   
    }

    /**
     * Returns null for null. A value with a type or a String payload is rebuilt around the shared
     * type and string; any other value comes back as it is.
     */
    private CIMValue compressCIMValue(CIMValue value) 
    {
      if (value == null)
        return null;
      boolean bNewObjectRequired = false;
      CIMDataType cdt = value.getType();
      if (cdt != null)
      {
        cdt = compressCIMDataType(cdt);
        bNewObjectRequired = true;
      }
      Object o = value.getValue();
      if (o instanceof String)
      {
        String s = (String)o;
        synchronized (stringStore)                     
        {                                              
          String match =(String) stringStore.get(s);    
          if (match == null)
          {
            stringStore.put(s,s);
            return new CIMValue(s,cdt);
          }
          return new CIMValue(match, cdt);
        }
      }
      if (bNewObjectRequired)
        return new CIMValue(o,cdt);
      return value;
    }

    private void compressCIMProperty(CIMProperty prop)
    {
      compressCIMElement(prop);
      prop.setValue(compressCIMValue(prop.getValue()));
      String oc = prop.getOriginClass();
      if (oc != null)
        prop.setOriginClass(addString(oc));
      String op = prop.getOverridingProperty();
      if (op != null)
        prop.setOverridingProperty(addString(op));
      Vector pqs = prop.getQualifiers();
      if (pqs != null)
      {
        int qCount = pqs.size();
        for (int ii = 0; ii <qCount; ii++)
          compressCIMQualifier((CIMQualifier)pqs.elementAt(ii));
      }
    }

    private void compressCIMMethod(CIMMethod method)
    {
      compressCIMElement(method);
      Vector pqs = method.getQualifiers();
      if (pqs != null)
      {
        int qCount = pqs.size();
        for (int ii = 0; ii <qCount; ii++)
          compressCIMQualifier((CIMQualifier)pqs.elementAt(ii));
      }
    }

    private void compressCIMQualifier(CIMQualifier cq)
    {
      compressCIMElement(cq);
      cq.setValue(compressCIMValue(cq.getValue()));
    }

    private void compressCIMClass(CIMClass cimc)
    {
      compressCIMElement(cimc);
      String sc = cimc.getSuperClass();
      // An empty superclass name is left as it is.
      if (sc!=null && sc.length() != 0)
        cimc.setSuperClass(addString(sc));
      Vector props = cimc.getAllProperties();
      if (props != null)
      {
        int pCount = props.size();
        for (int ii = 0; ii < pCount; ii++)
          compressCIMProperty((CIMProperty)props.elementAt(ii));
      }
      Vector methods = cimc.getAllMethods();
      if (methods != null)
      {
        int mCount = methods.size();
        for (int ii = 0; ii < mCount; ii++)
          compressCIMMethod((CIMMethod)methods.elementAt(ii));
      }
      Vector qs = cimc.getQualifiers();
      if (qs != null)
      {
        int qCount = qs.size();
        for (int ii = 0; ii < qCount; ii++)
          compressCIMQualifier((CIMQualifier)qs.elementAt(ii));
      }
    }


    private InstanceProvider getInstanceProvider(CIMObjectPath path) throws CIMException
    {
      return getInstanceProvider(path.getObjectName());
    }

    /**
     * Walks from the class up its superclass chain and takes the provider named by the first
     * "provider" qualifier found. With none, it falls back to internalProvider. The result,
     * fallback included, is cached under the name asked for until flushProviderCache runs.
     */
    private synchronized InstanceProvider getInstanceProvider(String objectname) throws CIMException
    {
        if (instanceProvider == null)
        {
            instanceProvider = new Hashtable();
        }

        InstanceProvider provider = (InstanceProvider) instanceProvider.get(objectname);
        if (provider == null)
        {
            String className = objectname;
            while (className != null && className.length() != 0)
            {
                CIMClass cimClass = classStore.getCIMClass(className);
                CIMQualifier ownProvider =  cimClass.getQualifier(ServerNameSpace.PROVIDER_NAME); // "provider"
                if (ownProvider != null)
                {
                        provider = (InstanceProvider) pmap.getProvider(cimomHdl, ownProvider);
                    break;
                }
                className = cimClass.getSuperClass();
            }

            if (provider == null)
            {
                provider = internalProvider;
            }

            instanceProvider.put(objectname,provider);
        }

        return provider;
    }

    private Enumeration getInstanceProviders(CIMObjectPath path) throws CIMException
    {
      return getInstanceProviders(path.getObjectName());
    }

    private synchronized Enumeration getInstanceProviders(String objectname) throws CIMException
    {
        if (instanceProviders == null)
        {
            instanceProviders = new Hashtable();
        }
        Vector vp = (Vector) instanceProviders.get(objectname);
        if (vp == null)
        {
            vp = new Vector();

            addInstanceProviders( objectname, vp);

            instanceProviders.put(objectname,vp);
        }
        return vp.elements();
    }

    /**
     * Recurses one level per generation of subclasses. The synchronized getInstanceProvider is
     * re-entered under the lock the caller already holds.
     */
    private void addInstanceProviders(String objectname, Vector vp) throws CIMException
    {
        InstanceProvider provider = getInstanceProvider(objectname);
        if (!vp.contains(provider))
        {
            // Each provider goes to the front of the list, and the class's own provider is placed
            // before its subclasses are visited. The enumeration therefore runs from the last
            // subclass found back to the queried class. A provider already present keeps its
            // place, so each is asked once even when it serves several classes. Example: A served
            // by P, with children B served by Q and C served by P, gives [Q, P].
            vp.insertElementAt(provider,0);
        }
        for (Enumeration e = classStore.getClassChildren(objectname).elements(); e.hasMoreElements(); )
        {
            String classname = (String) e.nextElement();
            addInstanceProviders(classname, vp);
        }
    }

    /**
     * Returns the cached indication handler for the class.
     */
    public synchronized IndicationHandler getIndicationHandler(String className) throws CIMException
    {
      if (indicationHandler == null)
      {
        indicationHandler = new Hashtable();
      }

      IndicationHandler ih = (IndicationHandler) indicationHandler.get(className);
      if (ih == null)
      {
        try
        {
          // A provider that is not an IndicationHandler, the internal fallback included, fails the
          // cast and ends in CIM_ERR_FAILED_TO_LOCATE_INDICATION_HANDLER. Only handlers that are
          // found get cached, so a failed lookup is tried again on the next call.
          ih = (IndicationHandler) getInstanceProvider(new CIMObjectPath(className));
        }
        catch (ClassCastException | CIMException ignore)
        {
          ih = null;
        }
        
        if (ih == null)
        {
          throw new CIMException(CIMException.CIM_ERR_FAILED_TO_LOCATE_INDICATION_HANDLER);
        }
        indicationHandler.put(className,ih);
      }
      return ih;
    }


    /**
     * Returns the cached event provider for the class, or the internal provider.
     */
    public synchronized EventProvider getEventProvider(String className) 
    {
      // Fills the table of all event providers on first use; the returned table is not needed
      // here.
      getAllEventProviders();

      if (eventProvider == null)
      {
        eventProvider = new Hashtable();
      }

      EventProvider ep = (EventProvider) eventProvider.get(className);
      if (ep == null)
      {
        try
        {
          ep = (EventProvider) getInstanceProvider(new CIMObjectPath(className));
        }
        catch (ClassCastException | CIMException ignore)
        {
          ep = null;
        } 
        if (ep == null)
        {
          // The internal provider is cached for classes without an event provider of their own.
          ep = (EventProvider) internalProvider;
        }
        eventProvider.put(className,ep);
      }

      return ep;
    }

 /**
  * Collects the providers of all classes that implement EventProvider, keyed by provider name.
  */
  public synchronized Hashtable getAllEventProviders()
  {
    // Built once and kept until flushProviderCache.
    if (allEventProviders != null)
    {
      return allEventProviders;
    }

    // The table is assigned before the class scan. So when getAllClasses fails, this call returns
    // null, but later calls return the empty table.
    allEventProviders = new Hashtable();

    EventProvider anEE = null;

    Enumeration ee = null;
    try
    {
      ee = classStore.getAllClasses();
    }
    catch (Exception ignore)
    {
      return null;
    }
    while (ee.hasMoreElements())
    {
      CIMClass cimc = (CIMClass) ee.nextElement();
      CIMQualifier ownProvider =  cimc.getQualifier(ServerNameSpace.PROVIDER_NAME); // "provider"

      // Inspect the provider's interfaces without initializing the class
      if (ownProvider != null)
      {
              ClassLoader systemCL = ClassLoader.getSystemClassLoader();
        try
        {
          String pName = (String)ownProvider.getValue().getValue();
          // Passing false keeps the class from being initialized, so no static code runs just to
          // inspect it. The system class loader is used.
          Class c =Class.forName( pName, 
                      false,systemCL);
          Class[] ifaces = c.getInterfaces();
          int isize = ifaces.length;
          for (int ii = 0; ii < isize; ii++)
          {
            // Only interfaces the class itself declares are checked, matched by simple name in any
            // package. Interfaces inherited through a superclass or a superinterface are not seen.
            if (ifaces[ii].getName().endsWith(".EventProvider"))
            {
              anEE = (EventProvider)pmap.getProvider(cimomHdl, ownProvider) ;
              // Keyed by provider class name, so a provider named on several classes is stored
              // once.
              allEventProviders.put(pName, anEE);
              break;
            }
          }
        }
        catch ( Exception ex)
        {
          // A provider that cannot be loaded or inspected is reported and skipped, and the scan
          // goes on.
          ex.printStackTrace();
        }
      }
    }                                                 // end while more classes
    return allEventProviders;
  }



    /**
     * Looks for a provider named on the method in the class or a superclass. It returns null as
     * soon as a class in the chain lacks the method, or when no provider qualifier is found;
     * invokeMethod then falls back to the instance provider.
     */
    private synchronized MethodProvider getMethodProvider(CIMObjectPath path,String methodName) throws CIMException
    {
        if (methodProvider == null)
        {
            methodProvider = new Hashtable();
        }

        MethodProvider provider;
        String objectname = path.getObjectName();
        provider = (MethodProvider) methodProvider.get(objectname);
        if (provider == null)
        {
            String className = objectname;
            while (className != null && className.length() != 0)
            {
                CIMClass inst =  classStore.getCIMClass(className);
                CIMMethod method = inst.getMethod(methodName);
                if (method == null)
                {
                  return null;
                }
                CIMQualifier ownProvider = method.getQualifier(ServerNameSpace.PROVIDER_NAME); // "provider"
                if (ownProvider != null)
                {
                    return  (MethodProvider) pmap.getProvider(cimomHdl, ownProvider);
                }

                className = inst.getSuperClass();
            }
        }

        return provider;
    }


    /**
     * Looks for a provider named on the property in the class or a superclass. It returns null as
     * soon as a class in the chain lacks the property, or when no provider qualifier is found;
     * callers then read or write the whole instance.
     */
    private synchronized PropertyProvider getPropertyProvider(CIMObjectPath path,String propertyName) throws CIMException
    {
        if (propertyProvider == null)
        {
            propertyProvider = new Hashtable();
        }

        String objectname = path.getObjectName();
        PropertyProvider provider = (PropertyProvider) propertyProvider.get(objectname);
        if (provider == null)
        {
            String className = objectname;
            while (className != null && className.length() != 0)
            {
                CIMClass inst =  classStore.getCIMClass(className);
                CIMProperty property = inst.getProperty(propertyName);
                if (property == null)
                {
                  return null;
                }
                CIMQualifier ownProvider = property.getQualifier(ServerNameSpace.PROVIDER_NAME); // "provider"
                if (ownProvider != null)
                {
                    return (PropertyProvider) pmap.getProvider(cimomHdl, ownProvider); 
                }

                className = inst.getSuperClass();
            }
        }

        return provider;
    }

    /**
     * Returns the instance providers of the class of the path and of its subclasses.
     */
    public Enumeration getProviders(CIMObjectPath path) throws CIMException
    {
      return getInstanceProviders(path);
    }

    /**
     * Returns every provider loaded in this namespace, and the internal provider.
     */
    public synchronized Vector getAllProviders()
    {
      Vector v = new Vector();
      for (int ii = 0; ii < pmap.mappings.size(); ii++)
        v.addElement(((ProviderMapper.ProviderAndInstance) pmap.mappings.elementAt(ii)).getInstance());
      if (internalProvider != null && !v.contains(internalProvider))
        v.addElement(internalProvider);
      return v;
    }

    /**
     * Runs the query by the instance provider of the class; null when the provider does not run
     * queries, so that the caller enumerates and filters.
     */
    public Enumeration execQuery(CIMObjectPath classPath, String query, int queryLanguage) throws CIMException
    {
      InstanceProvider provider = getInstanceProvider(classPath);
      Vector v = provider.execQuery(beginTransaction(provider), classPath, query, queryLanguage,
                                    classStore.getCIMClass(classPath.getObjectName()));
      return (v == null) ? null : v.elements();
    }

    /**
     * Drops every provider cache and the child-name cache, and each is rebuilt lazily. The string
     * and data type tables are kept.
     */
    private synchronized void flushProviderCache()
    {
        instanceProvider = null;
        propertyProvider = null;
        methodProvider = null;
        instanceProviders = null;
        assocProviders = null;
        eventProvider = null;
        childClassNames = null;                               
        allEventProviders = null;
    }

    // This is called a lot.  Need to cache it for each class not just each object
    // Cache for each class
    public synchronized HashSet getChildClassNames(String objectname) throws CIMException
    {
        // A null name is looked up under the empty string. The set is built from the store's list
        // of children and cached until flushProviderCache. The cached set itself is returned, so
        // all callers share it.
        HashSet hs = null;

        String key = "";                                       
        if (childClassNames == null)
            childClassNames = new Hashtable();

        if (objectname != null)                                
          key = objectname;

        hs = (HashSet) childClassNames.get(key); 
        
        if (hs == null)
        {
          Vector vp = classStore.getClassChildren(key);
          int size = vp.size() + 1;
          hs = new HashSet(size);
          for (int ii = 0; ii < size-1; ii++)
          {
            String classname = (String) vp.elementAt(ii);
            hs.add(classname);                      
          }                                            
          childClassNames.put(key, hs);                    
        }

        return hs;
    }

    /**
     * The path must carry key values. Without them, CIMInstanceException 40 is thrown before any
     * provider is asked.
     */
    public CIMObjectPath addCIMInstance(CIMObjectPath path, CIMInstance relative) throws CIMException
    {
      Vector kvps = path.getKeys();
      if (kvps == null || kvps.size() == 0)
        throw new CIMInstanceException(40);

      InstanceProvider provider = getInstanceProvider(path);
      return provider.createInstance(beginTransaction(provider), path, relative);
    }

    /**
     * Updates the given Instance. This modifies values but keys must exist.
     */
    public void setInstance(CIMObjectPath path, CIMInstance relative) throws CIMException
    {
      // Only properties the user may write are passed on. The stored instance, read with read
      // filtering, supplies the list of keys.
      CIMInstance theInstance = filterUnauthorizedProperties(relative, RoleLevel.WRITE_QUAL);          
      // The key values of the new instance must match those of the stored one, whose Key
      // qualifiers they take, since a client's instance may carry no qualifiers.
      CIMInstance instance = getInstance(path,false);

      Vector keys = instance.getKeyValuePairs();
      int   kCount = keys.size();

      CIMProperty tp = null;
      CIMProperty keyMatch = null;  
      CIMValue    keyValue = null;

      // Each key of the stored instance must appear in the new one with a non-null value equal to
      // the stored value. A missing property, or a null value on either side, gives 38; a
      // different value gives 39. The stored Key qualifier is copied onto the new property on the
      // way.
      for (int ii = 0; ii < kCount; ii++)
      {
        keyMatch = (CIMProperty)keys.elementAt(ii);
        tp = theInstance.getProperty(keyMatch.getName());
        if (tp == null)
          throw new CIMInstanceException(38);
        tp.addQualifier(keyMatch.getQualifier("key"));
        keyValue = tp.getValue();
        if (keyValue == null)
          throw new CIMInstanceException(38);
        keyValue = keyMatch.getValue();
        if (keyValue == null)
          throw new CIMInstanceException(38);      
        if (!tp.getValue().equals(keyMatch.getValue()))
          throw new CIMInstanceException(39);
      }

      InstanceProvider provider = getInstanceProvider(path);
      provider.setInstance( beginTransaction(provider), path, theInstance);
    }

    /**
     * Returns the given Instance with properties the user may not read filtered out.
     */
    public CIMInstance getInstance(CIMObjectPath path,boolean localOnly) throws CIMException
    {
      InstanceProvider provider = getInstanceProvider(path);
      CIMInstance instance = provider.getInstance(beginTransaction(provider), path,
                               classStore.getCIMClass(path.getObjectName()), localOnly);
      return filterUnauthorizedProperties(instance, RoleLevel.READ_QUAL);
    }

    /**
     * Deletes a given Instance.
     */
    public void deleteInstance(CIMObjectPath path) throws CIMException
    {
      InstanceProvider provider = getInstanceProvider(path);
          provider.deleteInstance( beginTransaction(provider), path);
    }

    /**
     * Brings back the object paths of all Instances for specified classpath.  
     */
    public Enumeration enumInstances(CIMObjectPath path, 
                                                                   boolean localOnly) throws CIMException
    {
      // Makes one call per provider of the class and its subclasses, and concatenates the results
      // in provider order; nothing is filtered here.
      SimpleEnum e = new SimpleEnum();
      Enumeration ep = getInstanceProviders(path);
      while (ep.hasMoreElements() )
      {
        InstanceProvider provider = (InstanceProvider) ep.nextElement();
                Enumeration tmpV = provider.enumInstances(
                                beginTransaction(provider), path, localOnly,
                                classStore.getCIMClass(path.getObjectName())).elements();
                while (tmpV.hasMoreElements())
                  e.addElement(tmpV.nextElement());
       }

       return e;
    }

    /**
     * Brings back all Instances for specified classpath.  
     */
    public Enumeration enumInstances(CIMObjectPath path, 
                                     boolean localOnly,final boolean deep) throws CIMException
    {
      SimpleEnum e = new SimpleEnum();
      CIMInstance theInstance = null;
      Enumeration ep = getInstanceProviders(path);
      // Each provider receives the queried class, not the subclass it serves.
      CIMClass cic = classStore.getCIMClass(path.getObjectName());
      while (ep.hasMoreElements() )                  
      {
        InstanceProvider provider = (InstanceProvider) ep.nextElement();
                Enumeration tmpV = provider.enumInstances(beginTransaction(provider), 
                                                          path, localOnly, 
                                                          cic,deep).elements();
                // Despite its name, toRemove collects the instances that are returned. Every
                // instance from a provider other than the internal one is kept. From the internal
                // provider, only instances without a provider qualifier holding a value are kept,
                // since instances with one are also listed by the provider they name.
                Vector toRemove = new Vector();
                while (tmpV.hasMoreElements())
                {
                  theInstance = (CIMInstance)tmpV.nextElement();

                  //Make sure we don't return this class if the real 
                  //provider of the instance is in our list
                  if (provider != internalProvider)
                    toRemove.addElement(theInstance);
                  else
                  {
                    Vector quals = theInstance.getQualifiers();
                    CIMQualifier cq = null;
                    if (quals != null && quals.size() > 0)
                    {
                      for (int ii = 0; ii < quals.size(); ii++)
                      {
                        cq = (CIMQualifier)quals.elementAt(ii);
                        if (cq.getName().equalsIgnoreCase("provider") && cq.getValue() != null)
                          break;
                        else
                          cq = null;
                      }
                    }

                    if (cq == null)
                      toRemove.addElement(theInstance);                       
                  }
                }

            // Kept instances are cut down to the properties the user may read.
            for (int ii = 0; ii < toRemove.size(); ii++)
                                 e.addElement(filterUnauthorizedProperties(
                                   (CIMInstance)toRemove.elementAt(ii), RoleLevel.READ_QUAL));
       }
       return e;
    }

    /**
     * Invoke a Method from an instance in DB.
     */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, 
                  Vector in, Vector out) throws CIMException
    {
      String userName = null;
      Vector knownPopo = null;
      if (in != null)
        knownPopo = in;
      CIMClass cic = classStore.getCIMClass(path.getObjectName());
      CIMMethod method = cic.getMethod(methodName);   

      if (method == null)
        throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, methodName);
                                                                       
   //Check for authorization
      if(!isAuthorized(method.getQualifier(RoleLevel.EXECUTE_QUAL), RoleLevel.EXECUTE_QUAL))
      {
        // Outside a transaction thread, the log records the user as "-".
        if (Thread.currentThread() instanceof TransactionThread)
          userName = ((TransactionThread)Thread.currentThread()).userName;
        else
          userName = "-";

        String params [] = {userName, methodName,path.toString()};
        TransactionThread.securityLog.writeLog("NOTAUTHORIZEDMETHOD", null, "W",params);
        throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED);
      }

      // A method with no static qualifier, or with one that is FALSE, works on an existing
      // instance. getInstance is called here for its checks only, and its result is not used.
      CIMQualifier isStatic = method.getQualifier("static");
      
      if ((isStatic == null) || (isStatic.getValue().equals(CIMValue.FALSE)))
        getInstance(path,false);
                                
      // get provider         
      MethodProvider provider = getMethodProvider(path,methodName);
      // Without a method provider, the class's instance provider is used. If that provider does
      // not implement MethodProvider, the cast fails and CIM_ERR_FAILED is thrown.
      if (provider == null)
      {
        try
        {
          provider = (MethodProvider) getInstanceProvider(path);
        
          return provider.invokeMethod(beginTransaction(provider), path, 
                                                                    methodName,
                                                                    knownPopo,out);
        }
        catch (ClassCastException cce)
        {
          throw new CIMException(CIMException.CIM_ERR_FAILED, "No method provider");
        }
      }
      return provider.invokeMethod(beginTransaction(provider), path, 
                                                                methodName,
                                                                knownPopo,out);
    }

    /**
     * Gets the value of a particular property in the given Instance.
     */
    public CIMValue getProperty(CIMObjectPath path, 
                                                              String propertyName) throws CIMException
    {
        String userName = null;
        // A null path or a null property name is reported as a missing property.
        if (path == null || propertyName == null)
          throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);

        // Check if the property this one we know about??
        CIMClass cic = classStore.getCIMClass(path.getObjectName());
        CIMProperty property = cic.getProperty(propertyName);                          
        if (property == null)
          throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);
                                                                       
        //Check for authorization
        if(!isAuthorized(property.getQualifier(RoleLevel.READ_QUAL), RoleLevel.READ_QUAL))
        {
          if (Thread.currentThread() instanceof TransactionThread)
            userName = ((TransactionThread)Thread.currentThread()).userName;
          else
            userName = "<unknown>";

          String params [] = {userName, propertyName, path.toString()};
          TransactionThread.securityLog.writeLog("NOTAUTHORIZEDPROP", null, "W",params);

          throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED);
        }

        // get provider 
        PropertyProvider provider = getPropertyProvider(path,propertyName);
        // Without a property provider, the value comes from the whole instance, read with read
        // filtering.
        if (provider == null)
        {
           return getInstance(path,false).getProperty(propertyName).getValue();
        }
        return provider.getPropertyValue(beginTransaction(provider), path, 
                                            path.getObjectName(), 
                                            propertyName);
    }

    /**
     * Sets the value of a particular property in the given Instance.
     */
    public void setProperty(CIMObjectPath path, 
                                                     String propertyName, CIMValue newValue) 
                       throws CIMException
    {
    String userName = null;
      if (path == null || propertyName == null)
        throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);

      // Check if the property this one we know about??
      CIMClass cic = classStore.getCIMClass(path.getObjectName());
      CIMProperty property = cic.getProperty(propertyName);                        
      if (property == null)
        throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);
                                                                       
      //Check for authorization
      if(!isAuthorized(property.getQualifier(RoleLevel.WRITE_QUAL), RoleLevel.WRITE_QUAL))
      {
        if (Thread.currentThread() instanceof TransactionThread)
          userName = ((TransactionThread)Thread.currentThread()).userName;
        else
          userName = "<unknown>";

        String params [] = {userName, propertyName, path.toString()};
        TransactionThread.securityLog.writeLog("NOTAUTHORIZEDPROP", null, "W",params);

        throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED);
      }
                                 
      // Key values cannot change. The new value must equal the current one, or 39 is thrown; when
      // it is equal, nothing is written.
      if (property.getQualifier("KEY") != null)
      {
        if (!getProperty(path,propertyName).equals(newValue))
          throw new CIMInstanceException(39);
      }
      else
      {
        String propClass = null;
        int propIndex = 0;

        // get provider 
        PropertyProvider provider = getPropertyProvider(path,propertyName);
        if (provider == null)
        {
          // get existing instance
          CIMInstance instance = getInstance(path,false);

          // set the property on a new instance holding a copy of the property list
          CIMInstance keyInstance = cic.newInstance();
          // Vector.clone copies the list but not the properties in it, so the current instance's
          // property objects are reused. The copy holds only properties the user may read, because
          // getInstance filters them. setInstance then rechecks the keys and keeps only writable
          // properties.
          keyInstance.setProperties((Vector)instance.getProperties().clone());
          keyInstance.setProperty(propertyName, newValue);
          setInstance(path,keyInstance);
        }
        else
        {
          provider.setPropertyValue(beginTransaction(provider), path, 
                                          path.getObjectName(), 
                                          propertyName, newValue);
        }
      }
    }

 /**
  * Finds the associator provider from the class or its superclasses, or the internal provider.
  */
  private AssociatorProvider getAssociatorProvider(String objectname) throws CIMException
  {
    // Unlike getInstanceProvider, the result is not cached here. A provider that fails to load is
    // skipped, and the walk goes on to the superclass.
    AssociatorProvider provider = null;
    CIMQualifier ownProvider = null;
    CIMClass inst = null;
    String className = objectname;
    while (className != null && className.length() != 0)
    {
      inst =  classStore.getCIMClass(className);
      ownProvider =  inst.getQualifier(ServerNameSpace.PROVIDER_NAME); // "provider"
      if (ownProvider != null)
      {
        try
        {
                  provider = (AssociatorProvider) pmap.getProvider(cimomHdl,
                                                               ownProvider);
          break;
        }
        catch (CIMException ignore)
        {
        }
      }
      className = inst.getSuperClass();
    }
    if (provider == null)
           provider = (AssociatorProvider) internalProvider;
    return provider;
  }

    private Enumeration getAssociatorProviders(CIMObjectPath path) throws CIMException
    {
        String objectname;
        // A null path stands for all association classes and is cached under the key
        // "$$$ALL-ASSOC$$$".
        if (path == null)
          objectname = "$$$ALL-ASSOC$$$";
        else
          objectname = path.getObjectName();

        if (assocProviders == null)
        {
            assocProviders = new Hashtable();
        }
        Vector vp = (Vector) assocProviders.get(objectname);
        if (vp == null)
        {
            vp = new Vector();
            addAssociatorProviders(objectname, vp);
            assocProviders.put(objectname,vp);
        }
        return vp.elements();
    }

    private void addAssociatorProviders(String objectname, 
                                               Vector vp) throws CIMException
    {
        Enumeration eResults;
      
        // The "$$$ALL-ASSOC$$$" key expands to the root association classes. Any other name adds
        // its own provider first and then recurses into its subclasses. Providers already present
        // keep their place.
        if (!objectname.equals("$$$ALL-ASSOC$$$"))
        {
          AssociatorProvider provider = getAssociatorProvider(objectname);
          if (!vp.contains(provider))
          {
            vp.insertElementAt(provider,0);
          }
          eResults = classStore.getClassChildren(objectname).elements();
        }
        else
        {
          eResults = associationClassNames();
        }

        for (  ;eResults.hasMoreElements(); )
            addAssociatorProviders( (String) eResults.nextElement(), vp);
    }

    /**
     * Only root classes carrying an association qualifier are listed; their subclasses are reached
     * by the recursion in addAssociatorProviders.
     */
    private Enumeration associationClassNames() throws CIMException
    {
      Enumeration allClasses = classStore.getAllClasses();
      SimpleEnum se = new SimpleEnum();
      while (allClasses.hasMoreElements())
      {
        CIMClass cimc = (CIMClass)allClasses.nextElement();
        if (cimc.getSuperClass() != null && cimc.getSuperClass().length() != 0)
          continue;
        if (cimc.getQualifier("association") != null)
          se.addElement(cimc.getName());
      }

      return se;
    }

    /**
     * Brings back the ObjectPaths of the Objects associated with the current 
     * Object.  
     */
    public Enumeration associatorNames(CIMObjectPath path, String assocClass, 
                                                                        String resultClass, String role, 
                                                                        String resultRole) throws CIMException
    {
      // Names are trimmed. A null assocClass means every association class, and providers then
      // receive a null association path.
      if (assocClass != null)
        assocClass = assocClass.trim();
      if (resultClass != null)
        resultClass = resultClass.trim();
      if (role != null)
        role = role.trim();
      if (resultRole != null)
        resultRole = resultRole.trim();

          SimpleEnum e = new SimpleEnum();

          CIMObjectPath assocContext = null;
          if (assocClass != null)
               assocContext = new CIMObjectPath(assocClass, path.getNameSpace());

          Enumeration ep = getAssociatorProviders(assocContext);
        
          // Results from all providers are concatenated in provider order, and duplicates are not
          // removed.
          while (ep.hasMoreElements())
          {
                  AssociatorProvider provider = (AssociatorProvider)ep.nextElement();
                  Enumeration tmpV = provider.associatorNames(beginTransaction(provider),
                                 assocContext, path, resultClass, role,
                                 resultRole).elements();
                  Object tmpO = null;
                  while (tmpV.hasMoreElements())
                  {
                    tmpO = tmpV.nextElement();
                    e.addElement(tmpO);                       
                  }
          }
             return e;
    }

    /**
     * Brings back the Objects associated with the current Object.    
     */
    public Enumeration associators(CIMObjectPath path, String assocClass, 
                                                                     String resultClass, String role, 
                                                                     String resultRole,
                                                                     boolean includeQualifiers, boolean includeClassOrigin,
                                                                     String [] propertyList) throws CIMException
    {
      if (assocClass != null)
        assocClass = assocClass.trim();
      if (resultClass != null)
        resultClass = resultClass.trim();
      if (role != null)
        role = role.trim();
      if (resultRole != null)
        resultRole = resultRole.trim();

          SimpleEnum e = new SimpleEnum();

          CIMObjectPath assocContext = null;
          if (assocClass != null)
               assocContext = new CIMObjectPath(assocClass, path.getNameSpace());

          Enumeration ep = getAssociatorProviders(assocContext);
          while (ep.hasMoreElements())
          {
                  AssociatorProvider provider = (AssociatorProvider) ep.nextElement();
                  Enumeration tmpV = provider.associators(beginTransaction(provider),
                                  assocContext, path, resultClass, role,
                                  resultRole, includeQualifiers, includeClassOrigin,
                                  propertyList).elements();
                  Object tmpO = null;
                  while (tmpV.hasMoreElements())
                  {
                    tmpO = tmpV.nextElement();
                    e.addElement(tmpO);                       
                  }
          }
             return e;
    }

    /**
     * Brings back the ObjectPaths of the Associations associated with current 
     * Object.  
     */
    public Enumeration referenceNames(CIMObjectPath path, String assocClass, String role) throws CIMException
    {
      if (assocClass != null)
        assocClass = assocClass.trim();
      if (role != null)
        role = role.trim();

          SimpleEnum e = new SimpleEnum();

          CIMObjectPath assocContext = null;
          if (assocClass != null)
               assocContext = new CIMObjectPath(assocClass, path.getNameSpace());

          Enumeration ep = getAssociatorProviders(assocContext);

          while (ep.hasMoreElements())
          {
             AssociatorProvider provider = (AssociatorProvider) ep.nextElement();
             Enumeration tmpV = provider.referenceNames(beginTransaction(provider), assocContext, path, role).elements();
             Object tmpO = null;
             while (tmpV.hasMoreElements())
             {
                 tmpO = tmpV.nextElement();
                 e.addElement(tmpO);                       
             }
          }

             return e;
    }

    /**
     * Brings back the Assocations associated with current Object. 
     */
    public Enumeration references(CIMObjectPath path, String assocClass, 
                                                                  String role,
                                                                  boolean includeQualifiers,
                                                                  boolean includeClassOrigin,
                                                                  String [] propertyList) throws CIMException
    {
      if (assocClass != null)
        assocClass = assocClass.trim();
      if (role != null)
        role = role.trim();
          SimpleEnum e = new SimpleEnum();

          CIMObjectPath assocContext = null;
          if (assocClass != null)
               assocContext = new CIMObjectPath(assocClass, path.getNameSpace());

          Enumeration ep = getAssociatorProviders(assocContext);

          while (ep.hasMoreElements())
          {
                  AssociatorProvider provider = (AssociatorProvider) ep.nextElement();
                  Enumeration tmpV = provider.references(beginTransaction(provider),
                                  assocContext,path, role, includeQualifiers,
                                  includeClassOrigin, propertyList).elements();
                  Object tmpO = null;
                  while (tmpV.hasMoreElements())
                  {
                    tmpO = tmpV.nextElement();
                    e.addElement(tmpO);                       
                  }
          }
             return e;
    }

    // start Qualifier methods on namespace                                                 
    public synchronized Enumeration enumQualifierTypes() throws CIMException
    {
      return qualifierStore.getQualifiers();
    }

    public synchronized void createQualifierType(CIMObjectPath path,CIMQualifierType qt) throws CIMException
    {
      qualifierStore.createQualifier(qt);
    }

    public synchronized void setQualifierType(CIMObjectPath path,CIMQualifierType qt) throws CIMException
    {
      qualifierStore.setQualifier(qt);
    }

    public synchronized CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException
    {
      return qualifierStore.getQualifier(path);
    }                                                                 

    public synchronized void deleteQualifierType(CIMObjectPath path) throws CIMException
    {
      qualifierStore.deleteQualifier(path);
    }                                                               

    // end Qualifier methods

    private void fixKeys(CIMClass cimc)
    {
      Vector allProps = cimc.getAllProperties();
      int numProps = allProps.size();
      // Sets the keyed flag when any property is a key; it never clears the flag.
      for (int i = 0; i < numProps; i++)
      {
        if (((CIMProperty)allProps.elementAt(i)).isKey())
        {
          cimc.setIsKeyed(true);
          break;
        }
      }
    }

    /**
    * Given class and method within it, find if equivalent exists.
    */
    private boolean methodDefined(CIMClass cimc,CIMMethod method)
    {
      // Compares the method with CIMMethod.equals against every method of the class; a class with
      // no method list gives false.
      Vector allMethods = cimc.getAllMethods();
      if (allMethods == null)
        return false;
      int numMethods = allMethods.size();
      for (int m=0; m < numMethods;m++)
      {
        if (method.equals((CIMMethod)allMethods.elementAt(m)))
        {
          return true;
        }
      }
      return false;
    }

    /**
     * Merges the parent into the child. Parent properties and methods the child lacks are added as
     * the same objects. For ones the child overrides, only the parent qualifiers the child lacks
     * by name are added. The child's own values and qualifiers always win.
     */
    private void prepareFullClass(CIMClass parent,CIMClass child) throws CIMException
    {
      CIMProperty property = null;
      CIMProperty tproperty = null;
      CIMMethod method = null;
      CIMMethod tmethod = null;

      Vector allProps = parent.getAllProperties();
      if (allProps != null)
      {
        int numProps = allProps.size();
        for (int i = 0; i < numProps; i++)
        {
          property = (CIMProperty)allProps.elementAt(i);
          tproperty = child.getProperty(property.getName());
          if (tproperty == null)
            child.addProperty(property);
          else
          {
            Vector qs = property.getQualifiers();
            if (qs != null)
            {
              int qSize = qs.size();     
              CIMQualifier q = null;
              for (int ii = 0; ii < qSize; ii++)
              {
                q = (CIMQualifier)qs.elementAt(ii);
                if (tproperty.getQualifier(q.getName()) == null)
                {
                  tproperty.addQualifier(q);     
                }  
              }
            }
          }
        }  
      }

      Vector allMethodsParent = parent.getAllMethods();
      if (allMethodsParent != null)
      {
        int numMethods = allMethodsParent.size();
        for (int i = 0; i < numMethods; i++)
        {
          method = (CIMMethod)allMethodsParent.elementAt(i);
          tmethod = child.getMethod(method.getName());
          
          if (tmethod == null)
          {
            child.addMethod(method);
          }
          else
          {
            // Add the parent method's qualifiers the child method lacks
            Vector qProps = method.getQualifiers();
            Vector quals = (Vector)tmethod.getQualifiers().clone();

            if (qProps != null)
            {
              CIMQualifier cq = null;
              int qSize = qProps.size();
              for (int ii = 0; ii < qSize; ii++)
              {
                cq = (CIMQualifier)qProps.elementAt(ii);
                if (tmethod.getQualifier(cq.getName()) == null)
                  quals.addElement(cq);
              }
              tmethod.setQualifiers(quals);
            }
          }
        }  
      }
    }

    /**
     * Stamps the class's own name on every property and method that has no origin yet; elements
     * that already have one are left alone.
     */
    private void setOriginClass(CIMClass cimc) throws CIMException
    {
      String orgClass = cimc.getName();
      Vector allProps = cimc.getAllProperties();
      if (allProps != null)
      {
        int numProps = allProps.size();
        CIMProperty cp = null;
        for (int i = 0; i < numProps; i++)
        {
          cp =(CIMProperty)allProps.elementAt(i);
          if (cp.getOriginClass() == null)
            cp.setOriginClass(orgClass);
        }
      }
      
      Vector allMethods = cimc.getAllMethods();
      if (allMethods != null)
      {
        int numMethods = allMethods.size();
        CIMMethod cm = null;
        for (int i = 0; i < numMethods; i++)
        {
          cm = (CIMMethod)allMethods.elementAt(i);
          if (cm.getOriginClass() == null)
            cm.setOriginClass(orgClass);
        }  
      }
    }
 
    public synchronized void addCIMClass(CIMObjectPath path, CIMClass cimc) throws CIMException
    {
      // Providers are resolved through the class hierarchy, so every provider cache is cleared
      // before the hierarchy changes.
      flushProviderCache();                                           

        String parent = normalizeClassPath(cimc.getSuperClass());
        CIMClass parentClass = null;
        CIMClass ec = null;
        //Force the classorigin qualifiers
        setOriginClass(cimc);

        if (parent != null && parent.length() > 0)
        {
          parentClass = classStore.getCIMClass(parent);
          // A subclass of a keyed class is keyed even if it declares no key of its own; otherwise
          // its own properties decide.
          if (parentClass.isKeyed())
          {
            cimc.setIsKeyed(true);                           
          }
          else
            fixKeys(cimc);
      
          // This runs after setOriginClass, so only the class's own elements carry its name.
          // Elements copied in here keep the parent's origin, and reworkChildClass later uses that
          // origin to tell inherited elements from own ones.
          prepareFullClass(parentClass,cimc); 
        }
        else
          fixKeys(cimc);

    // Names, data types and values are shared with equal ones already stored before the class is
    // kept.
    compressCIMClass(cimc);

        classStore.createClass(cimc);
    } 

    /**
     * Replaces a Class that exists in the DB with the one provided.
     */
    public synchronized void setCIMClass(CIMObjectPath path, CIMClass cimc) throws CIMException
    {
      flushProviderCache();

      String parent = normalizeClassPath(cimc.getSuperClass());
      Vector allProps = null;            
      Vector children;                
      CIMClass parentClass = null;           
      //Force the classorigin qualifiers
      setOriginClass(cimc);         

      if (parent != null && parent.length() != 0)         
      {                                                   
        parentClass = classStore.getCIMClass(parent);   
        if (parentClass.isKeyed())                      
          cimc.setIsKeyed(true);                            
        else
          fixKeys(cimc);

        prepareFullClass(parentClass,cimc);
      }
      else
        fixKeys(cimc);                                                       

      compressCIMClass(cimc);               

      // Children are read before the class is replaced, and each is then reworked against the new
      // definition.
      children = classStore.getClassChildren(cimc.getName());

      classStore.setClass(cimc);
      // Walk down the hierarchy and rework each child against the new class
      if (children != null)
      {
        int cCount = children.size();
        for (int ii = 0; ii < cCount; ii++)
        {
          String className = (String) children.elementAt(ii);
          CIMClass child = classStore.getCIMClass(className);
          reworkChildClass(cimc, child);
        }   
      }
    }

    /**
     * Rebuilds a subclass after its parent changed. It keeps only properties and methods whose
     * origin is blank or the child's own name (compared ignoring case), and inherits the rest
     * again from the new parent. It then stores the child and does the same for each of its
     * subclasses, so the whole subtree follows.
     */
    private void reworkChildClass(CIMClass parent, CIMClass child) throws CIMException
    {
      String className = child.getName();
      Vector allProps = child.getAllProperties();
      Vector children;
      CIMProperty property;
      CIMMethod method;

      //Remove the disassociated properties
      Vector newProperties = new Vector();
      if (allProps != null)
      {
        int pCount = allProps.size();
        for (int pIndex = 0; pIndex < pCount; pIndex++)
        {
          property = (CIMProperty)allProps.elementAt(pIndex);
          String propOrigin = property.getOriginClass();
          if (propOrigin == null || propOrigin.trim().length() == 0 ||
            propOrigin.equalsIgnoreCase(className))
            newProperties.addElement(property);
        }
      }
      
      //Remove the disassociated methods
      Vector allMethods = child.getAllMethods();
      Vector newMethods = new Vector();
      if (allMethods != null)
      {
        int pCount = allMethods.size();
        for (int pIndex = 0; pIndex < pCount; pIndex++)
        {
          method = (CIMMethod)allMethods.elementAt(pIndex);
          String methodOrigin = method.getOriginClass();
          if (methodOrigin == null || methodOrigin.trim().length() == 0 ||
            methodOrigin.equalsIgnoreCase(className))
            newMethods.addElement(method);  
        }
      }

      child.setProperties(newProperties);
      child.setMethods(newMethods);

      if (parent != null)
        prepareFullClass(parent,child);

      classStore.setClass(child);

      //Continue on
      children = classStore.getClassChildren(child.getName());
      int cCount = children.size();
      for (int i = 0; i < cCount; i++)
      {
        String tmpClassName = (String) children.elementAt(i);
        CIMClass child2 = classStore.getCIMClass(tmpClassName);
        reworkChildClass( child, child2);         
      }
    }


    /**
     * Must propagate exceptions.
     */
    public synchronized void deleteClass(CIMObjectPath path) throws CIMException
    {
      int i = 0;
      String className = null;
      CIMClass abstractChild = null;
    
      className = path.getObjectName(); 
      // Caches are cleared before the class is removed.
      flushProviderCache();
      classStore.deleteClass(className);
    }

    /**
     * Gets a ClassName and returns back the associated Class.
     */
    public synchronized CIMClass getCIMClass(String className) throws CIMException
    {
        return classStore.getCIMClass(className);
    }

    /**
     * Gets a classpath and returns back the associated Class.
     */
    public synchronized CIMClass getCIMClass(CIMObjectPath classPath) 
                 throws CIMException
    {
        return classStore.getCIMClass(classPath.getObjectName());
    }                          

    /**
     * Adds the class, then, with deep, its subclasses depth first. A subclass that fails to load
     * ends the listing of its remaining siblings, but what was already added stays.
     */
    private void addClassAndChildren(SimpleEnum simpEnum, CIMClass cimc, 
                     boolean deep, boolean localOnly)
    {
        CIMClass ec = cimc;
        if (localOnly) ec = cimc.localElements();

        simpEnum.addElement(ec);
        if (deep)
        {
          try
          {
            Vector children = classStore.getClassChildren(cimc.getName());
            for (int count = 0; count < children.size(); count++)
            {
              String className = (String)children.elementAt(count);
              addClassAndChildren(simpEnum, 
                      classStore.getCIMClass(className), deep, localOnly);
            }                                                 
          }
          catch(CIMException ce) {}
        }
    }

    /**
     * Brings back all Classes for specified classpath.
     */
    public synchronized Enumeration enumClass(CIMObjectPath path, boolean deep, 
                                                                    boolean localOnly) throws CIMException
    {
      SimpleEnum simpEnum = new SimpleEnum();
      String className = null;
      
      if (path != null) 
      {
        className = path.getObjectName();
        // An empty name or the "$$Not$$Set$$" marker means no class, and then every class is
        // returned regardless of deep and localOnly. An unknown class yields an empty enumeration
        // rather than an exception.
        if (className != null && (className.equals("") || 
            className.equals("$$Not$$Set$$")))
          className = null;
      }
        
      if (className == null)                        
      {
           return classStore.getAllClasses(); 
      }

      try
      {
        addClassAndChildren(simpEnum, classStore.getCIMClass(className), 
                                                      deep, localOnly);
      }
      catch(CIMException ce) {}
    
      return simpEnum;
    }

    private void addClassAndChildren(SimpleEnum simpEnum, CIMClass cimc, 
                                                          String nameSpace, boolean deep)
    {
      String className = cimc.getName();

      simpEnum.addElement(
         new CIMObjectPath(className, nameSpace));                 

        if (deep)
        {
          try
          {                              
            Vector children = classStore.getClassChildren(className);

            for (int count = 0; count < children.size(); count++)
            {
              className = (String)children.elementAt(count);
                      addClassAndChildren(simpEnum, 
                                 classStore.getCIMClass(className),
                                 nameSpace, deep);
            }                                                 
          }
          catch(CIMException ce) {}
        }
    }

    /**
     * Brings back the object paths of the classes for specified classpath.
     */
    public synchronized Enumeration enumClass(CIMObjectPath path, boolean deep) 
                 throws CIMException
    {
      SimpleEnum simpEnum = new SimpleEnum();
      String className = null;
      Enumeration classesEnum = null;
      
      if (path != null) 
      {
        className = path.getObjectName();
        // The same markers apply, and every class's path is built in the path's namespace, or in
        // this namespace when the path is null. A named class implies a non-null path, so
        // path.getNameSpace() below is always reached with one.
        if (className != null && (className.equals("") || 
            className.equals("$$Not$$Set$$")))
          className = null;
      }

      if (className == null)                        
      {
        classesEnum = classStore.getAllClasses(); 

        while (classesEnum.hasMoreElements())
        {
          CIMClass cc = (CIMClass)classesEnum.nextElement();
          className = cc.getName();
          simpEnum.addElement(new CIMObjectPath(className,
                              (path != null) ? path.getNameSpace() : getNameSpace()));
        }
        return simpEnum;
      }     

      try
      {
        addClassAndChildren(simpEnum, classStore.getCIMClass(className),
                                            path.getNameSpace(), deep);
      }
      catch(CIMException ce) {}

      return simpEnum;
    }                          

    String getNameSpace()
    {
      return cimNameSpace.getNameSpace();
    }

    /**
     * Only the first provider a transaction thread reaches gets beginTransaction, and it is
     * remembered in thread.provider. Every later provider on the same thread, in this call or the
     * next, receives the same tid without a begin of its own. Outside a TransactionThread the id
     * is -1 and no provider is told.
     */
    private long beginTransaction(CIMProvider provider) throws CIMException
    {
      if (Thread.currentThread() instanceof TransactionThread)
      {
        TransactionThread thread = (TransactionThread)Thread.currentThread();
        if (thread.provider == null)
        {
          thread.outLangTags = provider.beginTransaction(thread.tid, 
                    thread.langTags, thread.userName, thread.userPW, thread.pwEncoding);
          thread.provider = provider;
        }
        return thread.tid;
      }
      else
      {
        // No transaction outside a transaction thread
        return -1;
      }
    }

    /**
     * On failure, cimomHdl becomes null while internalProvider keeps its earlier value.
     */
    public void makeHandle()
    {
      try
      {
        cimomHdl = new CIMOMHandleLocal(cimNameSpace);
        internalProvider = ((CIMOMHandleLocal)cimomHdl).getInternalProvider(); 
      }
      catch (CIMException e)
      {
        cimomHdl  = null;
      }
    }

    /**
     * Each construction replaces the static serverNameSpace with the newest instance. If the local
     * handle cannot be made, cimomHdl stays null and internalProvider stays unset.
     */
    public ServerNameSpace(CIMNameSpace nameSpace)
    {
      cimNameSpace 	= nameSpace;
      
      classStore 	= new CIMOMClassStore(nameSpace.getNameSpace(), false); 
      qualifierStore 	= new CIMOMQualifierStore(nameSpace.getNameSpace());
      
      try
      {
        cimomHdl 	= new CIMOMHandleLocal(nameSpace);
        internalProvider = ((CIMOMHandleLocal)cimomHdl).getInternalProvider();
      }
      catch (CIMException e)
      {
        cimomHdl  = null;
      }
      serverNameSpace 	= this;
    }

    /**
     * Returns true if the current user's role allows the given request type
     * on an element carrying the given qualifier.
     */
    private boolean isAuthorized(CIMQualifier cq, String requestType) throws CIMException
    {
      // With authorization off, everything is allowed. The required level comes from the element's
      // qualifier, and a qualifier without a value allows access. Without the qualifier, the
      // default of the qualifier type named by requestType is used.
      if (!GlobalParms.authorization)
        return true;
      
      String propertyLevel = null;
      String userLevel = null;
      CIMQualifierType cqt = null;
      CIMObjectPath cop = null;
      
      if (cq != null)
      {
        CIMValue pLevel = cq.getValue();
        if (pLevel != null)
          propertyLevel = (String)pLevel.getValue();
      }
      else
      {
        //If null, then let's use the default value defined by that datatype
        //Let's make the retrieval fast by checking the cache first
        propertyLevel = (String)defaultRoles.get(requestType);

        if (propertyLevel == null)
        {
          try
          {
            cop = new CIMObjectPath(requestType);
            cqt = getQualifierType(cop);
            propertyLevel = (String)cqt.getDefaultValue().getValue();
            // The default is cached in a static table shared by every namespace. A failed lookup
            // is not cached, and it allows access.
            defaultRoles.put(requestType,propertyLevel);
          }
          catch (CIMException ce)
          {
          }  
        }
      }
      
      if (propertyLevel == null)
        return true;

      if (Thread.currentThread() instanceof TransactionThread)
      {
        UserRole userRole = ((TransactionThread)Thread.currentThread()).userRole;
        // A thread with no role passes a null user level to RoleLevel.isAuthorized.
        userLevel = (userRole == null) ? null : userRole.getGlobalRole();
      }
      else
        return true; // the server's own threads (start-up, restarted subscriptions) act for no user
        
      return RoleLevel.isAuthorized(userLevel, propertyLevel);
    }  

    /**
     * Returns the names of the properties of the class that the current user may access for
     * requestType.
     */
    private String [] getAuthorizedProperties(CIMClass cc, String requestType) throws CIMException
    {
      Vector props = cc.getAllProperties();
      Vector authorizedProps = new Vector();
      CIMProperty cp = null;
      for (int i = 0; i < props.size(); i++)
      {
        cp = (CIMProperty)props.elementAt(i);
        if (isAuthorized(cp.getQualifier(requestType), requestType))
          authorizedProps.add(cp.getName());
      }
      
      String resultProps[] = new String[authorizedProps.size()];
      authorizedProps.toArray(resultProps);
      return resultProps;
    }

    /**
     * A null instance, or any instance when authorization is off, passes through unchanged.
     * Otherwise the instance is cut down to the names permitted by its class.
     */
    private CIMInstance filterUnauthorizedProperties(CIMInstance ci, String requestType) throws CIMException
    {
      if (GlobalParms.authorization && ci != null)
      {
        CIMClass cc = classStore.getCIMClass(ci.getClassName());
        String[] propertyList = getAuthorizedProperties(cc, requestType);
        return ci.filterProperties(propertyList, true, true);
      }
      else
        return ci;
    }
}
