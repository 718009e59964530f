/*
 * Answers CIM requests for security-related classes locally, building instances in memory instead
 * of running device commands. processLocalInstances picks a branch from the requested class name
 * and from whether the request walks an association. Its sources are the truststore file, accounts
 * and providers held by the internal provider, and object manager and cluster instances listed by
 * the CIM server. From these it either returns instances directly or builds association instances
 * that link them. Any exception, and any class no branch claims, is handed to the superclass.
 * initialize must run first, because it fills the shared dictionary and the static auto-generation
 * flag read by TrustStoreThread.
 */
package com.ibm.provider.security;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.cimom.CIMServer;
import com.ibm.http.TrustStoreThread;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.common.DeviceConfiguration;
import com.ibm.provider.common.GenericProvider;
import com.ibm.provider.common.RequestContext;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SecurityProvider extends GenericProvider implements SecurityProviderConstants
{

    /**
     * Stores a one-element array in the inherited configFileInfo field, so later readers get a
     * non-null array that holds no real configuration path.
     */
    public void getCLI() 
    {
        try
        {
            String [] args = {""};
            configFileInfo = args;
        }
        catch (Exception e)
        {
            // Complain about not being able to get the configfile info
            e.printStackTrace ();
            System.out.println("Can't get the configuration file info");
        }
    }

    /**
     * The superclass is initialized first because the dictionary and the inherited cimomHandle
     * field are used in the next steps. autoGeneration ignores its ch argument and reads
     * cimomHandle instead, so that field must already be set when it runs.
     */
    public void initialize(CIMOMHandle ch) throws com.ibm.cim.CIMException
    {
        super.initialize(ch);
        getCLI();
        SecurityCmdHandler.populateDictionary (getDictionary());

            // A failure to read the certificate setting is only printed.
            // TrustStoreThread.autoGeneration then keeps its previous value, and initialize still
            // completes normally.
            try
            {
                // This is a static field, so the value read here is shared with TrustStoreThread
                // and with every other user of that class.
                TrustStoreThread.autoGeneration = autoGeneration(ch);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        
        
    }

    public void cleanup() throws com.ibm.cim.CIMException
    {
    }

    public String beginTransaction (long transactionId,
                                    String userName, 
                                    String securityContext, 
                                    String selectedNS, 
                                    int requestedType) throws CIMException
    {
       return null;
  
    }

    public void endTransaction (long transactionId) throws com.ibm.cim.CIMException
    {
    }

    /**
     * Ignores all of its arguments and returns the same one-element array naming this provider,
     * whatever action or mode is asked for.
     */
    public String[] createDeviceCmd (RequestContext context,
                                     String action,
                                     String mode,
                                     Vector namedValues,
                                     DeviceConfiguration deviceConfig)
    {
         String [] ret = new String [1];
         ret[0] = "SecurityProvider";
         return ret;

    }
 
    /**
     * Runs nothing and returns 0 for every command. Real results for this provider come from
     * processLocalInstances.
     */
    public int executeCmd (String[] cmd,
                           DeviceConfiguration configData,
                           String mode,
                           RequestContext ac,
                           Vector parms)
    {
         return 0;
    }
    
    public String getSecurityScope (CIMObjectPath obj) throws CIMException
    {
    	return null;
    }
  
    public CIMObjectPath getSecurityScopeCOP (String path) throws CIMException
    {
    	return null;
    }

    /**
     * Returns the text before the first colon, or the whole string if there is no colon; for
     * example "c1:abc" gives "c1". For an empty string, or one made only of colons, nextElement
     * throws NoSuchElementException. Inside processLocalInstances that exception is caught, and
     * the request goes to the superclass.
     */
    private String getNameValue(String s)
    {
        String ret = null;

        StringTokenizer st = new StringTokenizer(s, ":");
        ret = (String)st.nextElement();
     
        return ret;
    }

    private boolean compareIP(String IP, String targetIP)
    {
        String tempIP;

        StringTokenizer st = new StringTokenizer(IP, ":");
        tempIP = (String)st.nextElement();

        if(tempIP.equals(targetIP))
            return true;
        else
            return false;
    }

    /**
     * Supplies default values for key properties, except the one the dictionary names as the
     * server-id property for this class, which gets null. The comparison ignores case.
     * CreationClassName gets the class name, and datetime keys get an all-zero CIM datetime. Every
     * other key gets "0" converted by createValue to the requested type.
     */
    public CIMValue getStaticKeyValue(CIMClass cimClass, String serverKey, String key, CIMDataType dt)
    {
         String serverPropertyName = getDictionary().getPropertyForServerId(cimClass.getName());
         if (!serverPropertyName.equalsIgnoreCase(key))
         {
             if (key.equalsIgnoreCase("CreationClassName"))
                 return new CIMValue(cimClass.getName(), dt);
             else if (dt.getType() == CIMDataType.DATETIME)
                 return new CIMValue("00000000000000.000000-000", CIMDataType.getPredefinedType(CIMDataType.DATETIME));
             else 
                 return createValue ("0", dt);
         }
         else
             return null;
    }    
   

    public void mapDeviceAttrToCim(String key, String deviceVal, String cimVal, CIMInstance objec)
    {
          // A value of exactly one space means "leave unmapped": the property is left untouched,
          // and every other value goes to the superclass mapping.
          if (!cimVal.equals(" "))
             super.mapDeviceAttrToCim(key, deviceVal, cimVal, objec);
    }
    
    /**
     * Each branch adds either object paths or full instances, depending on context.pathOnly, and
     * returns true when it has answered the request. Some branches empty namedValues first, so
     * their result replaces whatever was gathered earlier; the others append to it. Requests no
     * branch claims, and any exception thrown inside a branch, are passed to the superclass with
     * the same arguments.
     */
    public boolean processLocalInstances(RequestContext context,
                                          DeviceConfiguration configData,
                                          Vector namedValues,
                                          String className,
                                          boolean fromArray) 
    {
        try
        {
    		    
      	    if(context.cimClass.getName().equalsIgnoreCase("IBMTS_Truststore"))
    	    {
    	        // getTruststore returns null only when the truststore file cannot be found. In
    	        // that case nothing is added, and false is returned rather than falling back to
    	        // the superclass.
    	        CIMInstance ins = getTruststore();

    	        if(ins != null)
                    namedValues.add (context.pathOnly ? new CIMObjectPath(ins) : ins);

    	        return ins != null;
    	    }
    	    else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_Certificate"))
    	    {
    	        CIMObjectPath cop = context.sourceCOP;
    	        // getKeystore reads the keystore file again on every call and throws CIMException
    	        // when loading fails. That exception is caught below, and the request then goes to
    	        // the superclass.
    	        KeyStore ks = getKeystore();

    	        if(ks == null)
    	            return false;
                    
    	        // The certificate is chosen by the serial-number scan in
    	        // getServerCertificateAlias. If that alias names no certificate, getCertificate
    	        // fails on the missing certificate, and the outer catch hands the request to the
    	        // superclass.
    	        CIMInstance ins = getCertificate(ks, getServerCertificateAlias());  

                namedValues.add (context.pathOnly ? new CIMObjectPath(ins) : ins);

    	        return true;

    	    }
            else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_TruststoreManagementService"))
            {
                CIMInstance ins = getTruststoreManagementService(context);
		
                if(ins == null)
                    return false;

                namedValues.add(context.pathOnly ? new CIMObjectPath(ins) : ins);
                return true;
            }
            else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_AccountManagementService"))
            {
                // A new instance with fixed key values is built on every call, so identical
                // requests return equal but separate objects.
                CIMInstance ins = getAccountManagementService();

                namedValues.add(context.pathOnly ? new CIMObjectPath(ins) : ins);
                return true;
            }
    	    else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_ObjectManager") && context.isAssociation)
    	    {
                // The object manager association is answered by listing every object manager the
                // CIM server holds in the request namespace. The list is cleared first, so only
                // these instances are returned.
                Enumeration enumeration = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath(context.cimClass.getName(), context.nameSpace), true, false);
                namedValues.removeAllElements();
                
                while (enumeration.hasMoreElements())
                {
                    CIMInstance ins = (CIMInstance)enumeration.nextElement();
		    
                    if (context.pathOnly)
                        namedValues.add(new CIMObjectPath(ins));
                    else
                        namedValues.add(ins);
                }
                return true;
    		
    	    }
            else if(context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Provider") && context.isAssociation)
            {
                // Provider instances come from the internal provider, with transaction id 0,
                // rather than from the CIM server, and they are appended to namedValues.
                InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();
                
                Vector providerInstance = ip.enumInstances(0, new CIMObjectPath(context.cimClass.getName(), context.nameSpace), true, context.cimClass, true);
                
                for (int i = 0; i < providerInstance.size(); i++)
                {
                    CIMInstance ins = (CIMInstance)providerInstance.elementAt(i);
                    
                    if (context.pathOnly)
                        namedValues.add(new CIMObjectPath(ins));
                    else
                        namedValues.add(ins);
                }
                
                return true;
            }
            else if(!context.isAssociation)
            {
                if(context.cimClass.getName().equalsIgnoreCase("IBMTS_AccountOnCIMOM"))
                {
                    //enumerate the object manager
                    namedValues.removeAllElements();
                    // AccountOnCIMOM pairs every account with every object manager, so A accounts
                    // and M managers give A×M instances. For example, 3 accounts and 1 object
                    // manager give 3 instances.
                    Enumeration objManEnum = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath("IBMTS_ObjectManager", context.nameSpace), true, false);
                    Vector objManVec = new Vector();

                    while(objManEnum.hasMoreElements())
                    {
                        CIMInstance ins = (CIMInstance)objManEnum.nextElement();
                        objManVec.add(new CIMObjectPath(ins));
                    }

                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector accountVec = ip.enumInstances(0, new CIMObjectPath("IBMTS_Account", context.nameSpace), true, context.cimClass, true);

                    for(int i =  0; i < accountVec.size(); i++)
                        for(int j =  0; j < objManVec.size(); j++)
                        {
                            CIMObjectPath tCOP = new CIMObjectPath("IBMTS_AccountOnCIMOM");
                            CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
                            CIMInstance tIns = tClass.newInstance();
                            CIMValue tVal;

                            tVal = new CIMValue((CIMObjectPath)(objManVec.elementAt(j)), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                            tIns.setProperty("GroupComponent", tVal);
                            tVal = new CIMValue(new CIMObjectPath((CIMInstance)(accountVec.elementAt(i))), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                            tIns.setProperty("PartComponent", tVal);

                            String role = new String();
                            // Role is the text between the first "[" and the first "]" in the
                            // string form of Host. When Host is a Vector, as the other branches
                            // cast it, that form is bracketed. For example, ["c1:Administrator"]
                            // gives the role "c1:Administrator". With no brackets, substring
                            // throws, and the outer catch sends the request to the superclass.
                            String hostValue = ((CIMInstance)(accountVec.elementAt(i))).getProperty("Host").getValue().getValue().toString();
                            role = hostValue.substring(hostValue.indexOf("[") + 1, hostValue.indexOf("]"));
                            tVal = new CIMValue(role, CIMDataType.getPredefinedType(CIMDataType.STRING));
                            tIns.setProperty("Role", tVal);

                            if(context.pathOnly)
                                namedValues.add(new CIMObjectPath(tIns));
                            else
                                namedValues.add(tIns);
                        }
                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_AccountManagementServiceForSystem"))
                {
                    //enumerate the object manager
                    namedValues.removeAllElements();
                    // AccountManagementServiceForSystem builds one instance per object manager.
                    // Dependent is that manager, and Antecedent is always the single account
                    // management service built by getAccountManagementService.
                    Enumeration objManEnum = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath("IBMTS_ObjectManager", context.nameSpace), true, false);
                    Vector objManVec = new Vector();

                    while(objManEnum.hasMoreElements())
                    {
                        CIMInstance ins = (CIMInstance)objManEnum.nextElement();
                        objManVec.add(new CIMObjectPath(ins));
                    }

                    for(int i =  0; i < objManVec.size(); i++)
                    {
                        CIMObjectPath tCOP = new CIMObjectPath("IBMTS_AccountManagementServiceForSystem");
                        CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
                        CIMInstance tIns = tClass.newInstance();
                        CIMValue tVal;

                        tVal = new CIMValue((CIMObjectPath)(objManVec.elementAt(i)), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                        tIns.setProperty("Dependent", tVal);
                        // A new service instance is built on each pass, but its four key values
                        // are fixed, so every reference made here points to the same object.
                        tVal = new CIMValue(new CIMObjectPath(getAccountManagementService()), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                        tIns.setProperty("Antecedent", tVal);

                        if(context.pathOnly)
                            namedValues.add(new CIMObjectPath(tIns));
                        else
                            namedValues.add(tIns);
                    }
                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_ProviderInObjectManager"))
                {
                    //enumerate the object manager
                    namedValues.removeAllElements();
                    // ProviderInObjectManager pairs every provider held by the internal provider
                    // with every object manager, giving providers × managers instances. No role is
                    // set on these.
                    Enumeration objManEnum = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath("IBMTS_ObjectManager", context.nameSpace), true, false);
                    Vector objManVec = new Vector();

                    while(objManEnum.hasMoreElements())
                    {
                        CIMInstance ins = (CIMInstance)objManEnum.nextElement();
                        objManVec.add(new CIMObjectPath(ins));
                    }

                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector compProviderInstance = ip.enumInstances(0, new CIMObjectPath("IBMTSSVC_Provider", context.nameSpace), true, context.cimClass, true);

                    for(int i =  0; i < compProviderInstance.size(); i++)
                        for(int j =  0; j < objManVec.size(); j++)
                        {
                            CIMObjectPath tCOP = new CIMObjectPath("IBMTSSVC_ProviderInObjectManager");
                            CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
                            CIMInstance tIns = tClass.newInstance();
                            CIMValue tVal;

                            tVal = new CIMValue((CIMObjectPath)(objManVec.elementAt(j)), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                            tIns.setProperty("GroupComponent", tVal);
                            tVal = new CIMValue(new CIMObjectPath((CIMInstance)(compProviderInstance.elementAt(i))), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                            tIns.setProperty("PartComponent", tVal);

                            if(context.pathOnly)
                                namedValues.add(new CIMObjectPath(tIns));
                            else
                                namedValues.add(tIns);
                        }
                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_AccountOnSystem"))
                {
                    //enumerate the Cluster instance

                    namedValues.removeAllElements();

                    // AccountOnSystem pairs accounts with clusters. Clusters come from the CIM
                    // server, accounts come from the internal provider, and a pair is kept only
                    // when one of the account's Host entries matches that cluster.
                    Enumeration clusterEnum = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath("IBMTSSVC_Cluster", context.nameSpace), true, false);
                    Vector clusterVec = new Vector();

                    while(clusterEnum.hasMoreElements())
                    {
                        CIMInstance ins = (CIMInstance)clusterEnum.nextElement();
                        clusterVec.add(new CIMObjectPath(ins));
                    }

                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector accountVec = ip.enumInstances(0, new CIMObjectPath("IBMTS_Account", context.nameSpace), true, context.cimClass, true);

                    for(int i =  0; i < accountVec.size(); i++)
                        for(int j =  0; j < clusterVec.size(); j++)
                        {
                              boolean found = false;

                              // The cluster name is read again for each account and cluster pair,
                              // and anything after its first colon is dropped.
                              String cluster = getNameValue((String)getFastProperty(0, (CIMObjectPath)(clusterVec.elementAt(j)), "IBMTSSVC_Cluster", "Name").getValue());

                              Vector host = (Vector)((CIMInstance)(accountVec.elementAt(i))).getProperty("Host").getValue().getValue();

                              for(int k = 0 ; k < host.size(); k ++)
                              {
			          // Each Host entry is split at its first colon. "c1:Administrator" gives the
			          // host "c1" and the role text "Administrator", while an entry with no colon
			          // keeps its full text and an empty role.
			          String hostString = host.elementAt(k).toString();
                                  String idx = new String();
			          int j1 = hostString.indexOf(":");
			          if(j1 != -1)
			          {
			              idx = hostString.substring(j1 + 1, hostString.length());
			              hostString = hostString.substring(0, j1);
			          }

                                  // An entry matches when it names this cluster with the role
                                  // Administrator or Monitor, or when the text before its colon is
                                  // exactly Administrator or Monitor, which matches any cluster.
                                  // For cluster "c1": "c1:Monitor" matches, "c2:Administrator"
                                  // does not, "c1:Operator" does not, and "Monitor" does. All
                                  // comparisons are case-sensitive.
                                  if((hostString.equals(cluster) && (idx.equals("Administrator") || idx.equals("Monitor"))) || hostString.equals("Administrator") || hostString.equals("Monitor"))
                                  {
                                      found = true;
                                      break;
                                  }
                              }

                              // Only matched pairs produce an instance, so an account with no
                              // matching entry is linked to no cluster at all.
                              if(found)
                              {
                                  CIMObjectPath tCOP = new CIMObjectPath("IBMTS_AccountOnSystem");
                                  CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
                                  CIMInstance tIns = tClass.newInstance();
                                  CIMValue tVal;

                                  tVal = new CIMValue((CIMObjectPath)(clusterVec.elementAt(j)), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                                  tIns.setProperty("GroupComponent", tVal);
                                  tVal = new CIMValue(new CIMObjectPath((CIMInstance)(accountVec.elementAt(i))), CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
                                  tIns.setProperty("PartComponent", tVal);

                                  String role = new String();
                                  String hostValue = ((CIMInstance)(accountVec.elementAt(i))).getProperty("Host").getValue().getValue().toString();
                                  role = hostValue.substring(hostValue.indexOf("[") + 1, hostValue.indexOf("]"));
                                  tVal = new CIMValue(role, CIMDataType.getPredefinedType(CIMDataType.STRING));
                                  tIns.setProperty("Role", tVal);
                                  
                                  if(context.pathOnly)
                                      namedValues.add(new CIMObjectPath(tIns));
                                  else
                                     namedValues.add(tIns);
                              }
                        }

                    return true;
                }
            }
            else
            {
                // Association walks from the account management service to accounts return every
                // account, with no filtering. Unlike the branches above, these walks append to
                // namedValues without clearing it.
                if(context.cimClass.getName().equalsIgnoreCase("IBMTS_Account") && context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTS_AccountManagementService"))
                {
                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector accountVec = ip.enumInstances(0, new CIMObjectPath(context.cimClass.getName(), context.nameSpace), true, context.cimClass, true);

                    for(int i =  0; i < accountVec.size(); i++)
                    {
                        CIMInstance ins = (CIMInstance)accountVec.elementAt(i);

                        if(context.pathOnly)
                            namedValues.add(new CIMObjectPath(ins));
                        else
                            namedValues.add(ins);
                    }
                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_Account") && context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTS_ObjectManager"))
                {
                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector accountVec = ip.enumInstances(0, new CIMObjectPath(context.cimClass.getName(), context.nameSpace), true, context.cimClass, true);

                    for(int i =  0; i < accountVec.size(); i++)
                    {
                        CIMInstance ins = (CIMInstance)accountVec.elementAt(i);

                        if(context.pathOnly)
                            namedValues.add(new CIMObjectPath(ins));
                        else
                            namedValues.add(ins);
                    }
                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTS_Account") && context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTSSVC_Cluster"))
                {
                    //enumerate the account instance

                    InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();

                    Vector tVect = ip.enumInstances(0, new CIMObjectPath(context.cimClass.getName(), context.nameSpace), true, context.cimClass, true);


                    // The cluster name is read once, from the source path, and any suffix after a
                    // colon is dropped before comparing it.
                    String cluster = getNameValue((String)getFastProperty(0, context.sourceCOP, "IBMTSSVC_Cluster", "Name").getValue());

                    for(int i =  0; i < tVect.size(); i++)
                    {
                        Vector host = (Vector)((CIMInstance)tVect.elementAt(i)).getProperty("Host").getValue().getValue();
                        boolean found = false;

                        for(int j = 0 ; j < host.size(); j ++)
                        {

			    String hostString = host.elementAt(j).toString();
                            String idx = new String();
			    int j1 = hostString.indexOf(":");
			    if(j1 != -1)
			    {
			        idx = hostString.substring(j1 + 1, hostString.length());
			        hostString = hostString.substring(0, j1);
			    }

                            if((hostString.equals(cluster) && (idx.equals("Administrator") || idx.equals("Monitor"))) || hostString.equals("Administrator") || hostString.equals("Monitor"))

                            {
                                found = true;
                                break;
                            }
                        }

                        if(found)
                        {
                            CIMInstance ins = (CIMInstance)tVect.elementAt(i);

                            if(context.pathOnly)
                                namedValues.add(new CIMObjectPath(ins));
                            else
                                namedValues.add(ins);
                        }
                    }

                    return true;
                }
                else if(context.cimClass.getName().equalsIgnoreCase("IBMTSSVC_Cluster") && context.sourceCOP.getObjectName().equalsIgnoreCase("IBMTS_Account"))
                {
                    // The reverse walk, from an account to clusters, loads the source account
                    // through the internal provider and reads its Host list. It then returns every
                    // cluster from the CIM server for which some Host entry passes the same
                    // Administrator or Monitor rule, so a bare "Administrator" entry links the
                    // account to every cluster.
                    Enumeration clusterEnum = CIMServer.CIMServerLocate().enumInstances(new CIMObjectPath("IBMTSSVC_Cluster", context.nameSpace), true, false);                     Vector clusterVec = new Vector();                     while(clusterEnum.hasMoreElements())                     {                         CIMInstance ins = (CIMInstance)clusterEnum.nextElement();                         clusterVec.add(ins);                     }                      InstanceProvider ip = ((CIMOMHandleLocal)cimomHandle).getInternalProvider();                      Vector host = (Vector)ip.getInstance(0, context.sourceCOP, new CIMClass("IBMTS_Account"), false).getProperty("Host").getValue().getValue();                      for(int i = 0 ; i < clusterVec.size(); i ++)                     {                         boolean found = false;                          String clusterb = getNameValue((String)getFastProperty(0, new CIMObjectPath((CIMInstance)(clusterVec.elementAt(i))), "IBMTSSVC_Cluster", "Name").getValue());                          for(int j = 0 ; j < host.size(); j ++)                          {                              String hostString = host.elementAt(j).toString();                             String idx = new String();                             int j1 = hostString.indexOf(":");                             if(j1 != -1)                             {                                 idx = hostString.substring(j1 + 1, hostString.length());                                 hostString = hostString.substring(0, j1);                             }                               if((hostString.equals(clusterb) && (idx.equals("Administrator") || idx.equals("Monitor"))) || hostString.equals("Administrator") || hostString.equals("Monitor"))                              {                                  found = true;                                  break;                              }                          }                          if(found)                          {                              if(context.pathOnly)                    			      namedValues.add(new CIMObjectPath((CIMInstance)clusterVec.elementAt(i)));                              else                                  namedValues.add((CIMInstance)clusterVec.elementAt(i));                          }                     }                     return true;                  }             }	} 
        catch(Exception e)
        {
            // Entries that were added to namedValues before the exception stay there when the
            // superclass is called.
            return super.processLocalInstances(context, configData, namedValues, className, fromArray);
        }
        // Reached for association walks and non-association classes that no branch above claims,
        // so the superclass handles them.
        return super.processLocalInstances(context, configData, namedValues, className, fromArray);  
    }
  

    /**
     * Builds a new account management service instance with four fixed key properties. It is never
     * read from a repository, so two calls give equal keys.
     */
    private CIMInstance getAccountManagementService() throws CIMException
    {
         CIMObjectPath tCOP = new CIMObjectPath("IBMTS_AccountManagementService");
         CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
         CIMInstance tIns = tClass.newInstance(); 
         CIMValue tVal;

         tVal = new CIMValue("IBMTS_AccountManagementService", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("CreationClassName", tVal);
         tVal = new CIMValue("SVC_CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("Name", tVal);
         tVal = new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("SystemCreationClassName", tVal);
         tVal = new CIMValue("IBM SSG CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("SystemName", tVal);

         return tIns;
    }
       

    /**
     * Builds the truststore management service. Its validity and auto-generation values are copied
     * from the default certificate setting instance in a fixed namespace, when that instance can
     * be read.
     */
    private CIMInstance getTruststoreManagementService(RequestContext context) throws CIMException
    {
        CIMServer srv = CIMServer.CIMServerLocate ();        
        CIMObjectPath tCOP = new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm");
        CIMProperty tProperty = new CIMProperty("InstanceID", new CIMValue("DefaultCertificateSetting", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        Vector tVectorOfProperty = new Vector();

        tVectorOfProperty.add(tProperty);
        tCOP.setKeys(tVectorOfProperty);

        Long dveinterval = null;
        CIMValue Validity = null;
        CIMValue AutoGenerationEnabled = null;
		
        // Any failure to read the setting is ignored. The two values then stay null, and the
        // matching properties are left unset on the instance.
        try
        {            
            CIMInstance certificateSettings = srv.getInstance (tCOP, true);
            Validity = certificateSettings.getProperty("Validity").getValue();
            AutoGenerationEnabled = certificateSettings.getProperty("AutoGenerationEnabled").getValue();
        }
        catch(Exception e)
        {
            
        }
        
         tCOP = new CIMObjectPath("IBMTS_TruststoreManagementService");
         CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
         CIMInstance tIns = tClass.newInstance();
         CIMValue tVal;

         tVal = new CIMValue("IBMTS_TruststoreManagementService", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("CreationClassName", tVal);
         tVal = new CIMValue("SVC_CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("Name", tVal);
         tVal = new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("SystemCreationClassName", tVal);
         tVal = new CIMValue("IBM SSG CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING));
         tIns.setProperty("SystemName", tVal);
         // The setting's Validity value goes into DefaultValidity, so the name on the returned
         // instance differs from the source name.
         if(Validity != null)
             tIns.setProperty("DefaultValidity", Validity);
         if(AutoGenerationEnabled != null)
             tIns.setProperty("AutoGenerationEnabled", AutoGenerationEnabled);

         return tIns;
    }
              
    /**
     * Returns null only when opening the truststore path reports FileNotFoundException. Other I/O
     * errors are ignored, and an instance is still built.
     */
    private CIMInstance getTruststore() throws CIMException
    {
        String trustStoreName = new com.ibm.cimom.tools.SecurityProvider().getTrustStore();
        CIMInstance tIns;
        CIMValue tVal;

        try
        {
            // Opening the file serves only as a check that it exists; the reader is closed right
            // after that.
            FileReader temFr = new FileReader(trustStoreName);
            temFr.close();
        }
        catch(FileNotFoundException fnf)
        {
            return null;
        }
        catch(IOException ioe)
        {
        }

	CIMObjectPath tCOP = new CIMObjectPath("IBMTS_Truststore");
	CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
	tIns = tClass.newInstance();

	tVal = new CIMValue("IBMTS_Truststore", CIMDataType.getPredefinedType(CIMDataType.STRING));
	tIns.setProperty("Caption", tVal);
	tVal = new CIMValue("Container that hosts certificates", CIMDataType.getPredefinedType(CIMDataType.STRING));
	tIns.setProperty("Description", tVal);
	tVal = new CIMValue("IBMTruststore", CIMDataType.getPredefinedType(CIMDataType.STRING));
	tIns.setProperty("InstanceID", tVal);
	// ElementName holds the truststore file path, which is the only value here that changes from
	// one setup to another.
	tVal = new CIMValue(trustStoreName, CIMDataType.getPredefinedType(CIMDataType.STRING));
	tIns.setProperty("ElementName", tVal);

	return tIns;
    }

    /**
     * Builds a certificate instance from the keystore entry for alias. A KeyStoreException gives
     * null, and a missing entry leads to an exception when its dates are read.
     */
    private CIMInstance getCertificate(KeyStore ks, String alias) throws CIMException
    {
        X509Certificate cert;
        
        try
        {
            cert = (X509Certificate)ks.getCertificate(alias);
        }
        catch(KeyStoreException e)
        {
            return null;
        }
        
        Date vFrom = cert.getNotBefore();
        Date vTo = cert.getNotAfter();
        Date today = new Date();
        String algorithmName = cert.getSigAlgName();
        String type = cert.getType();
        byte[] pub = cert.getPublicKey().getEncoded();
        // This is the time left until expiry in milliseconds, measured from now, so the result
        // changes with each call.
        long leaveDays = vTo.getTime() - today.getTime();

        // Dividing by 86,400,000 ms per day truncates the result, and the product fits in an int.
        // For example, 36 hours left is 129,600,000 ms, which gives 1 day. An expired certificate
        // gives a negative count, which is clamped to 0.
        leaveDays = leaveDays / (1000 * 60 * 60 *24);
        leaveDays = leaveDays <= 0 ? 0 : leaveDays;

        CIMObjectPath tCOP = new CIMObjectPath("IBMTS_Certificate");
        CIMClass tClass = ((CIMOMHandleLocal)cimomHandle).getClass(tCOP, false);
        CIMInstance tIns = tClass.newInstance();
        CIMValue tVal;

        tVal = new CIMValue("IBMTS", CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("SystemCreationClassName", tVal);
        tVal = new CIMValue("IBM SSG CIMOM", CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("SystemName", tVal);
        tVal = new CIMValue("IBMTS_TruststoreManagementService", CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("ServiceCreationClassName", tVal);
        tVal = new CIMValue("IBMTS_TruststoreManagementService", CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("serviceName", tVal);
        tVal = new CIMValue(alias, CIMDataType.getPredefinedType(CIMDataType.STRING));
        // Subject holds the keystore alias, not a field read from the certificate itself.
        tIns.setProperty("Subject", tVal);
        tVal = new CIMValue(new CIMDateTime(vFrom), CIMDataType.getPredefinedType(CIMDataType.DATETIME));
        tIns.setProperty("Issued", tVal);
        tVal = new CIMValue(new CIMDateTime(vTo), CIMDataType.getPredefinedType(CIMDataType.DATETIME));
        tIns.setProperty("Expires", tVal);
        tVal = new CIMValue(type, CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("Type", tVal);
        tVal = new CIMValue(algorithmName, CIMDataType.getPredefinedType(CIMDataType.STRING));
        tIns.setProperty("Algorithm", tVal);
        // The remaining days are passed as decimal text, with the UINT32 type.
        tVal = new CIMValue("" + leaveDays, CIMDataType.getPredefinedType(CIMDataType.UINT32));
        tIns.setProperty("Validity", tVal);

        return tIns;
    }

    /**
     * Loads a JKS keystore from the truststore path, using the password, both supplied by the
     * tools-side provider class. Any failure is rethrown as CIMException, carrying the original
     * exception's text.
     */
    private KeyStore getKeystore() throws CIMException
    {
        com.ibm.cimom.tools.SecurityProvider tempSP = new com.ibm.cimom.tools.SecurityProvider();
        KeyStore ks = null;
        FileInputStream trustStoreFis = null;
        
        try 
        {
            ks = KeyStore.getInstance("JKS");
            trustStoreFis = new FileInputStream(tempSP.getTrustStore());
            ks.load(trustStoreFis, tempSP.getPassWord().toCharArray());
        } 
        catch(Exception e) 
        {
            throw new CIMException(e.toString());
        }
        finally
        {
            // The stream is closed whether loading succeeds or not, and any error while closing is
            // ignored.
            if(trustStoreFis != null)
            {
                try
                {
                    trustStoreFis.close();
                }
                catch(IOException ioe)
                {
                }
            }
        }
        return ks;
    }
    
    /**
     * Reads AutoGenerationEnabled from the default certificate setting through the internal
     * provider, and returns its boolean value. A missing instance or a null value throws, and
     * initialize catches that.
     */
    private boolean autoGeneration(CIMOMHandle ch) throws Exception
    {
        boolean ret = false;
        
        CIMObjectPath obj = null;
        long transaction = 17;
             
        CIMObjectPath tCOP = new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm");
        CIMProperty tProperty = new CIMProperty("InstanceID", new CIMValue("DefaultCertificateSetting", CIMDataType.getPredefinedType(CIMDataType.STRING)));
        Vector tVectorOfProperty = new Vector();

        tVectorOfProperty.add(tProperty);
        tCOP.setKeys(tVectorOfProperty);
		
	// The class is fetched through the inherited cimomHandle field, not through the ch argument.
	CIMClass cls = cimomHandle.getClass(new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm"), false);
	
        if((Boolean)((CIMOMHandleLocal)cimomHandle).getInternalProvider().getInstance(transaction, tCOP, cls, true).getProperty("AutoGenerationEnabled").getValue().getValue())
            ret = true;
        
        return ret;
    }

    /**
     * Scans the keystore aliases in enumeration order and returns the first one whose certificate
     * serial number is 100001. If none matches, it returns an empty alias.
     */
    private String getServerCertificateAlias() throws Exception
    {
        KeyStore ks = getKeystore();
        String alias = "";
        
        Enumeration enumeration = ks.aliases();

        while (enumeration.hasMoreElements()) 
        {
            alias = (String)enumeration.nextElement();
            // Every entry is cast to X509Certificate, so an entry of another certificate type
            // throws ClassCastException to the caller.
            X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
            
            BigInteger tBI = cert.getSerialNumber();

            if(tBI.equals(BigInteger.valueOf((long)(100000 + 1))))
                return alias;
        }
            
        return "";
    }
}
