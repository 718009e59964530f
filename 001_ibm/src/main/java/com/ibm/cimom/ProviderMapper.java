/*
 * Caches provider objects under the name they were requested by and creates each one on its first
 * request by loading the named class through reflection. getProvider scans the mappings list for a
 * matching name. On a miss, addInstance loads, instantiates and initializes the class, then
 * records it so later requests reuse the same object. Loading failures are turned into
 * CIMException with NOT_FOUND or INSTANTIATE_FAILED codes.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMQualifier;
import com.ibm.provider.CIMProvider;

import java.io.Serializable;
import java.util.Vector;

class ProviderMapper
  implements Serializable
{
  Vector mappings = new Vector();

  private CIMProvider addInstance(CIMOMHandle cimomHdl,
				  String className)
    throws CIMException
  {
    // The cache key is the name as given, quotes included, so a request for "\"a.B\"" loads class
    // a.B but is found later only by the quoted form.
    String fullClassName = className;
    try
    {
      //Class may be wrapped in quotes. If so, unwrap it.
      if(className.charAt(0)=='\"' && className.charAt(className.length()-1)=='\"')
      {
	className = className.substring(1,className.length()-1);
      }
      Class providerClass = Class.forName(className);
      if (providerClass == null)
        throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,className);
      CIMProvider instance = (CIMProvider)providerClass.newInstance();
      // Initialization runs before the entry is recorded, so if initialize throws, nothing is
      // cached and the next request tries again.
      instance.initialize(cimomHdl);
      ProviderAndInstance pai = new ProviderAndInstance(fullClassName,instance);
      mappings.addElement(pai);
      return pai.getInstance();
    }
    catch (InstantiationException ie)
    {
      throw new CIMException(CIMException.CIM_ERR_INSTANTIATE_FAILED,ie);
    }
    catch (IllegalAccessException iae)
    {
      throw new CIMException(CIMException.CIM_ERR_INSTANTIATE_FAILED,iae);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new CIMException(CIMException.CIM_ERR_NOT_FOUND,className);
    }
  }

  public CIMProvider getProvider(CIMOMHandle cimomHdl, CIMQualifier provider)
    throws CIMException
  {
    String className = provider.getValue().toString();
    return getProvider(cimomHdl,className);
  }

  public CIMProvider getProvider(CIMOMHandle c,String providerName) throws CIMException
  {
      for (int i = 0; i < mappings.size(); i++)
      {
          ProviderAndInstance pai = (ProviderAndInstance)mappings.elementAt(i);
          if (pai.getProvider().equals(providerName))
              return pai.getInstance();
      }
      return addInstance(c,providerName);
  }

  /**
   * Both paths return the qualifier's string value, since a match returns a stored name equal to
   * that value.
   */
  public String getProviderName(CIMQualifier provider)
    throws CIMException
  {
    String className = provider.getValue().toString();        
 
    for (int i = 0; i < mappings.size(); i++)
    {
      ProviderAndInstance pai = (ProviderAndInstance)mappings.elementAt(i);
      if (pai.getProvider().equals(className))
        return pai.getProvider();
    }
    // if we don't have it mapped yet, send back the klass name directly.
    return className;
  }

  class ProviderAndInstance
  {
    String provider;
    CIMProvider instance;

    ProviderAndInstance(String provider, CIMProvider instance)
    {
      this.provider = provider;
      this.instance = instance;
    }

    CIMProvider getInstance()
    {
      return instance;
    }

    String getProvider()
    {
      return provider;
    }
  }
}
