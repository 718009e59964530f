/*
 * Answers installer questions from two sources: the registry of installed software objects and the
 * product tree of the bean set being installed. Registry helpers fetch a RegistryService by name
 * from ICAInstGlobals, look up software objects by UID, by UID plus location, or as the newest
 * object for a UID, and format their keys' version fields as dotted strings. Feature lookups go
 * breadth-first through parent-to-child key links, at most 16 levels deep. Product-tree helpers
 * ask a ProductService for the "/product.xml" tree and test a bean's type, its active flags or its
 * "installed" property. Many methods catch ServiceException, log or report it through ShowMessage
 * and return "", an empty array, false or null; the rest let it propagate.
 */
package com.ibm.itcins.ica1.utils;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductTreeIterator;
import com.installshield.product.ProductTreeIteratorFactory;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Only static helpers and no fields, so calls share no state apart from the services that
 * ICAInstGlobals hands out.
 */
public class ICASoftwareObjectUtils
{

  /**
   * Returns the trimmed install location of the registered object with the highest instance number
   * for productKey, or "" if there is none, the location is null, or the registry lookup fails
   * (the failure is only logged).
   */
  public static String getLastInstallPath(String productKey)
  {
    SoftwareObject []arraySfObj = null;
    SoftwareObject sfObj = null;
    // Starts at 0, so only objects whose instance is 1 or more can be chosen. With instances 1, 3
    // and 2, the loop settles on 3.
    int latestInst = 0;
    String installLocation = "";

    try  {
      RegistryService regServ = (RegistryService) ICAInstGlobals.getService("registryService");
      arraySfObj = regServ.getSoftwareObjects(productKey);
      if (arraySfObj != null && arraySfObj.length > 0) {
        for (int i = 0; i < arraySfObj.length; i ++) {
          if (arraySfObj[i] != null) {
			     int crtInst = arraySfObj[i].getKey().getInstance();
			     // The comparison is strict, so when two objects share the highest instance the
			     // first one in the array wins.
			     if (crtInst > latestInst) {
            		      latestInst = crtInst;
            		      sfObj = arraySfObj[i];
             }
          }
        }
      }
    } catch (ServiceException srvEx) {
       String text = ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccurred", new String[] { srvEx.toString() }, null);
	ShowMessage.writeLogOutput(text);
    }

    // latestInst is above 0 only after sfObj has been assigned in the loop, so sfObj is non-null
    // whenever its location is read here.
    if (latestInst>0 && sfObj.getInstallLocation() != null) {
       // A null location leaves the result as "".
       installLocation = sfObj.getInstallLocation();
    }

    return installLocation.trim();
  }

  /**
   * Collects the install location of every object registered under productKey, trimmed and in
   * registry order. Null and empty locations are skipped and duplicates are kept. The result is
   * never null: an empty array is returned when nothing qualifies.
   */
  public static String [] getProductInstallLocations(String productKey)
  {
        SoftwareObject []arraySfObj = null;
        String [] installLocations = null;
        Vector tempInstallLocation = new Vector();

        try  {
            RegistryService regServ = (RegistryService) ICAInstGlobals.getService("registryService");
            arraySfObj = regServ.getSoftwareObjects(productKey);
            if (arraySfObj != null && arraySfObj.length > 0) {
               for (int i = 0; i < arraySfObj.length; i ++) {
		   // The emptiness test runs before trimming, so a location made only of spaces passes and
		   // is stored as "".
		   if (arraySfObj[i] != null && arraySfObj[i].getInstallLocation() != null
			&& arraySfObj[i].getInstallLocation().length() > 0) {
				tempInstallLocation.add(arraySfObj[i].getInstallLocation());
		   }
               }
            }
        } catch (ServiceException srvEx) {
            // Reported through fatalError rather than the log; if that call returns, the method
            // goes on with whatever locations were already collected.
            ShowMessage.gi("ICAIns").fatalError("", null, "ICAInstall.ServiceExceptionOccurred",
            	new String[] { srvEx.toString() }, null);
        }

        if (tempInstallLocation.size() > 0) {
		installLocations = new String [tempInstallLocation.size()];
		for (int ii = 0; ii < tempInstallLocation.size(); ii ++) {
			installLocations[ii] = ((String) tempInstallLocation.get(ii)).trim();
		}
            return installLocations;
        }

        installLocations = new String [0];
        return installLocations;
 }

  public static String getProductVersion(String productKey, String installLocation)
  {
	SoftwareObject so = null;
	SoftwareVersion sv = null;

	try  {
		RegistryService regServ = (RegistryService) ICAInstGlobals.getService("registryService");
		so = regServ.getSoftwareObject(productKey,installLocation);
		if (so!= null && !so.equals("")) {
			sv = so.getKey().getVersion();

			return new StringBuffer().append(sv.getMajor()).append(".").
                			append(sv.getMinor()).append(".").
                			append(sv.getMaintenance()).append(".").
                			append(sv.getUpdate()).toString();
		}
	} catch (ServiceException srvEx) {
            ShowMessage.gi("ICAIns").fatalError("", null, "ICAInstall.ServiceExceptionOccurred",
            	   new String[] { srvEx.toString() }, null);
    	}
	return "";
  }

    /**
     * Returns the three-part version of the newest object registered under componentKey, for
     * example "5.2.1", or null when none exists. A ServiceException from the registry reaches the
     * caller.
     */
    public static String getStringComponentVersionInstalled (String componentKey)
        throws ServiceException {

		RegistryService regService = null;
		SoftwareObject so = null;
		SoftwareObjectKey instSok= null;
		String retValue = null;

		regService = (RegistryService) ICAInstGlobals.getService("registryService");
		// The registry is initialized before the newest-object lookup.
		regService.initializeRegistry();

		so = regService.getNewestSoftwareObject(componentKey);
		if (so== null) {
			// Component is not installed
			retValue= null;
		} else {
			// Get the installed version
			instSok = so.getKey();
			retValue = new StringBuffer().append(instSok.getVersion().getMajor()).append(".").
                     			  append(instSok.getVersion().getMinor()).append(".").
                      		  	  append(instSok.getVersion().getMaintenance()).toString();
		}

		return retValue;
    }

   /**
    * Utility method to test the existence of a feature in the feature tree
    *
    *@param beanID String id of the feature
    *@return boolean indicating whether the feature exists
    */
   public static boolean featureExists(String beanID)
   {
       boolean response = false;
       ProductTree producttree = null;

       try
       {
           ProductService productservice =(ProductService)ICAInstGlobals.getService("productService");
           // The tree comes from "/product.xml", requested with the one-element property array
           // {"active"}; the same request is made by both selection checks below.
           producttree = productservice.getSoftwareObjectTree("/product.xml", new String[] {
                        "active"});
           ProductBean productBean = producttree.getBean(beanID);

           //if the feature is not found in the productTree then a null will be returned
           response = ((productBean != null) && (productBean instanceof ProductFeature));
       }
       catch(ServiceException serviceexception)
       {
           String errMsg = ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{
                           serviceexception.getMessage() }, null);
           // After the error is reported, response is still false, so a lookup failure reads as
           // "no such feature".
           ShowMessage.gi("ICAIns").fatalError0(null, "", errMsg);
       }

       return response;
   }


   /**
    * Utility method to find if a feature is selected to install
    *
    *@param beanID String id of the feature
    *@return boolean indicating whether the feature is selected
    */
   public static boolean featureSelected(String beanID)
   {
       boolean response = false;
       ProductTree producttree = null;

       try
       {
           ProductService productservice =(ProductService)ICAInstGlobals.getService("productService");
           producttree = productservice.getSoftwareObjectTree("/product.xml", new String[] {
                        "active"});
           ProductBean productBean = producttree.getBean(beanID);

           // Only a ProductFeature is tested. A component with the same id leaves the answer
           // false, and componentSelected covers that case.
           if(productBean != null && productBean instanceof ProductFeature)
           {
               ProductFeature feature = (ProductFeature)productBean;
               // isActive gives the current selection state of the feature in the tree just
               // loaded.
               response = feature.isActive();
           }
       }
       catch(ServiceException serviceexception)
       {
           String errMsg = ShowMessage.gi("MDMIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{
                           serviceexception.getMessage() }, null);
           ShowMessage.gi("MDMIns").fatalError0(null, "", errMsg);
       }

       return response;
   }


   /**
    * Utility method to find if a component is selected to install
    *
    *@param beanID String id of the component
    *@return boolean indicating whether the component is selected
    */
   public static boolean componentSelected(String beanID)
   {
       boolean response = false;
       ProductTree producttree = null;

       try
       {
           ProductService productservice =(ProductService)ICAInstGlobals.getService("productService");
           producttree = productservice.getSoftwareObjectTree("/product.xml", new String[] {
                        "active"});
           ProductBean productBean = producttree.getBean(beanID);

           // Mirrors featureSelected for ProductComponent beans; any other bean type, or a missing
           // id, gives false.
           if(productBean != null && productBean instanceof ProductComponent)
           {
               ProductComponent component = (ProductComponent)productBean;
               response = component.isActive();
           }
       }
       catch(ServiceException serviceexception)
       {
           String errMsg = ShowMessage.gi("MDMIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{
                           serviceexception.getMessage() }, null);
           ShowMessage.gi("MDMIns").fatalError0(null, "", errMsg);
       }

       return response;
   }


   /**
    * Utility method to find if a feature is selected to uninstall
    *
    *@param beanID String id of the feature
    *@return boolean indicating whether the feature is selected
    */
   public static boolean featureSelectedToUninstall(String beanID)
   {
       boolean response = false;
       ProductTree producttree = null;

       try
       {
           ProductService productservice =(ProductService)ICAInstGlobals.getService("productService");
           producttree = productservice.getSoftwareObjectTree("/product.xml", new String[] {
                        "activeForUninstall"});
           ProductBean productBean = producttree.getBean(beanID);

           if(productBean != null && productBean instanceof ProductFeature)
           {
               ProductFeature feature = (ProductFeature)productBean;
               // Both conditions must hold: the bean's "installed" property is read first, and
               // isActiveForUninstall is consulted only if it is true. A ServiceException from
               // isBeanInstalled is caught by the handler below.
               response = isBeanInstalled(feature.getBeanId()) && feature.isActiveForUninstall();
           }
       }
       catch(ServiceException serviceexception)
       {
           String errMsg = ShowMessage.gi("MDMIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{
                           serviceexception.getMessage() }, null);
           ShowMessage.gi("MDMIns").fatalError0(null, "", errMsg);
       }

       return response;
   }

   /**
    * True exactly when the registry holds a newest object for productKey after initialization; a
    * lookup failure is logged and counts as not installed.
    */
   public static boolean isProductInstalled (String productKey) {

	SoftwareObject so = null;
	boolean isInstalled = false;

	// Get the newest software object of the product
	try {
		RegistryService regService = (RegistryService) ICAInstGlobals.getServices().getService("registryService");
		regService.initializeRegistry();
		so = regService.getNewestSoftwareObject(productKey);
	} catch (ServiceException serviceException){
		ShowMessage.writeLogOutput(ShowMessage.gi(null).resolve("ICAInstall.ServiceExceptionOccured", new String []
		 {serviceException.toString()}, null));
	}
	if (so !=null) isInstalled = true;
	return isInstalled;

   }

   /**
    * Finds the newest registered object for productKey, then searches its descendants for a key
    * whose UID equals featureKey, and returns that object's install location. Returns "" when the
    * product, its key, the feature or a non-blank location is missing, or when the registry fails.
    */
   public static String getFeatureInstPath(String featureKey, String productKey) {

	String retVal = "";
	RegistryService regService = null;
	SoftwareObject parentSo = null;

	// Get the newest software object of the product
	try {

		regService = (RegistryService) ICAInstGlobals.getService("registryService");
		regService.initializeRegistry();

		parentSo = regService.getNewestSoftwareObject(productKey);
		if (parentSo != null) {

			SoftwareObjectKey parentSok = parentSo.getKey();
			if (parentSok != null) {
				SoftwareObject okSo = getFeatureSoftwareObject(regService,
			                                              featureKey,
                                                      parentSok);
				if (okSo != null) {
					// Now get its install path
					String instLoc = okSo.getInstallLocation();
					// The blank test trims, but the stored value is the untrimmed location.
					if (instLoc != null && instLoc.trim().length() > 0) retVal = instLoc;
				}
			}
		}
	} catch (ServiceException serviceException){
		ShowMessage.writeLogOutput(ShowMessage.gi(null).resolve("ICAInstall.ServiceExceptionOccured", new String []
		 {serviceException.toString()}, null));
	}
	return retVal;
   }

   /**
     * Returns the display name and version of each child of the product.
     */
    public static String[][] getProductChildren(String key) {
        // check for product on the machine

        Vector info = new Vector();
        SoftwareObject so;
	RegistryService regService = null;
        boolean isInstalled = false;

	try {
		regService = (RegistryService) ICAInstGlobals.getServices().getService("registryService");
		regService.initializeRegistry();

		// Children are taken only from the newest object registered under key.
		so = regService.getNewestSoftwareObject(key);

   		if (so !=null)
   		{
  			SoftwareObjectKey[] children = regService.getSoftwareObjectKeysWithParent(so.getKey());
        		if (children != null && children.length>0) {
            			for (int i = 0; i < children.length; i++){
               				// A child whose UID equals the product's UID is skipped, so other
               				// instances of the product itself are not listed as children.
               				if (!children[i].getUID().equals(so.getKey().getUID()))
               				{
						// Now we'll get it as a SoftwareObject
							SoftwareObject someSo = regService.getSoftwareObject(children[i]);
							if (someSo != null) {
								String displayName = someSo.getDisplayName();
								if (displayName != null)
								{
									// The version comes from the child key in the parent's list,
									// not from the object fetched for it.
									SoftwareVersion sv = children[i].getVersion();
									// Each entry is a pair of display name and three-part version,
									// for example {"Core", "2.0.1"}. Children without a display
									// name are dropped.
									String[] keyInfo = new String[] {
										displayName,
										 new StringBuffer().append(sv.getMajor()).append(".").
										 	append(sv.getMinor()).append(".").
										 	append(sv.getMaintenance()).toString()
									};

									// arrays must be compared by content
									boolean known = false;
									// Linear scan over the entries gathered so far, so duplicate
									// pairs are dropped and first-seen order is kept; the cost
									// grows with the square of the number of children.
									for (int j = 0; j < info.size() && !known; j++)
									{
										known = Arrays.equals((String[]) info.get(j), keyInfo);
									}
									if (!known)
									{
										info.add(keyInfo);
									}
								}
							}
						}
               				}
            			}
         	}
	} catch (ServiceException serviceException){
		ShowMessage.writeLogOutput(ShowMessage.gi(null).resolve("ICAInstall.ServiceExceptionOccured", new String []
		 {serviceException.toString()}, null));
	}


        // convert to string array
        String[][] childrenInfo = new String[info.size()][];
        // toArray fills the presized array and returns it, so the result is an empty array, not
        // null, when no children were found or the lookup failed.
        childrenInfo = (String[][]) info.toArray(childrenInfo);
        return childrenInfo;
    }

    /**
     * Finds the product bean in the tree whose key matches the given key
     */
    public static ProductBean resolveKeyAsProductBean(ProductTree prodTree, SoftwareObjectKey sok)
    {
        // Returns the bean in prodTree that is a SoftwareObject whose key equals sok, or null if
        // either argument is null or nothing matches.
        if(prodTree == null || sok == null)
        {
            return null;
        }
        ProductBean pb = null;
        StandardProductTreeIterator producttreeiterator = new StandardProductTreeIterator(prodTree);
        // Iteration starts from the bean after begin(); the loop stops only when the iterator
        // hands back its end() marker, which is compared by identity.
        ProductBean productbean = producttreeiterator.getNext(producttreeiterator.begin());
        do
        {
            if(productbean == producttreeiterator.end())
                break;
            // The loop does not stop at a match, so if several beans carry equal keys, the last
            // one visited is returned.
            if((productbean instanceof SoftwareObject) && ((SoftwareObject)productbean).getKey().equals(sok))
            	{
            		pb=productbean;
            	}
            productbean = producttreeiterator.getNext(productbean);
        }
        while(true);

        return pb;
    }


    /**
     * True only when the registry, once initialized, holds an object for key at the given path; an
     * empty or null path, no object, or a ServiceException all give false.
     */
    public static boolean isProductInVPD(String key, String path)
    {
	RegistryService regService = null;
	SoftwareObject soo = null;
	try {
		regService = (RegistryService) ICAInstGlobals.getService("registryService");
		regService.initializeRegistry();
		// This check comes after initializeRegistry, so the registry is initialized even when the
		// answer is false for an empty path.
		if (path == null || path.length() == 0) return false;
		// The lookup uses the path after ICAStringUtils.unquote, not the caller's exact string.
		path = ICAStringUtils.unquote(path);
		soo = regService.getSoftwareObject(key, path);
	}
	catch (ServiceException serviceException)
	{
		ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("WASInstall.ServiceExceptionOccured",
                        new String[] { serviceException.toString() }, null));
		return false;
	}
	if (soo != null) return true;
        return false;
    }

  /**
   * Same search as the two-argument form, but the parent is the product object registered at
   * pathProduct instead of the newest one for productKey.
   */
  public static String getFeatureInstPath(String featureKey, String productKey, String pathProduct) {

	String retVal = "";
	RegistryService regService = null;
	SoftwareObject parentSo = null;

	// Get the software object of the product at the given path
	try {

		regService = (RegistryService) ICAInstGlobals.getService("registryService");
		regService.initializeRegistry();

		parentSo = regService.getSoftwareObject(productKey, pathProduct);
		if (parentSo != null) {

			SoftwareObjectKey parentSok = parentSo.getKey();
			if (parentSok != null) {
				SoftwareObject okSo = getFeatureSoftwareObject(regService,
                        featureKey,
                        parentSok);

				if (okSo != null) {
					// Now get its install path
					String instLoc = okSo.getInstallLocation();
					if (instLoc != null && instLoc.trim().length() > 0) retVal = instLoc;
				}
			}
		}
	} catch (ServiceException serviceException){
		ShowMessage.writeLogOutput(ShowMessage.gi(null).resolve("ICAInstall.ServiceExceptionOccured", new String []
		 {serviceException.toString()}, null));
	}
	return retVal;
   }

  /**
   * Breadth-first search below parentSok for a key whose UID equals featureKey, returning the
   * first such key's object that the registry can resolve. Levels are scanned in order, so a match
   * nearer the parent wins. Returns null when parentSok is null, nothing matches, or the match
   * lies below the depth limit.
   */
  private static SoftwareObject getFeatureSoftwareObject (
  		RegistryService regService,
  		String featureKey,
		SoftwareObjectKey parentSok)
	    		throws ServiceException {

	if (parentSok != null) {

		Vector vect = null;
		vect = new Vector();
		// The search starts at the direct children; the parent's own UID is never compared.
		SoftwareObjectKey [] childSok = regService.getSoftwareObjectKeysWithParent(parentSok);
		if (childSok!= null && childSok.length>0) {
			for (int k=0; k<childSok.length; k++){
				vect.addElement(childSok[k]);
			}
		}
		int n = 0;
		int l = 0;
		SoftwareObjectKey sok = null;

		// n holds the size of the current level, and l counts the levels already scanned. Levels 0
		// to 15 below the parent are searched, so a feature 17 links down is not found. The loop
		// also ends early when a level has no keys.
		while (((n = vect.size()) > 0) && l < 16)     // allow 16 deep only
                      {
               				for (int i = 0; i < n; i++)
               				{
                  				sok = (SoftwareObjectKey) vect.elementAt(i);

			 		// Is this the one we are looking for??
			 		if (sok.getUID().equals(featureKey)) {
			 			SoftwareObject okSo = regService.getSoftwareObject(sok);
			 			if (okSo != null) return okSo;
			 			}
         			}
	      			// The next level is built from the children of every key on this level,
	      			// duplicates included, so a key reachable through two parents is visited
	      			// twice.
	      			Vector work = new Vector();
         			// collect the keys of the next level down
         			for (int i = 0; i < n; i++)
         			{
           				sok = (SoftwareObjectKey) vect.elementAt(i);
           				childSok = regService.getSoftwareObjectKeysWithParent(sok);
		   			if (childSok!= null && childSok.length>0) {
		   				for (int k=0; k<childSok.length; k++){
						work.addElement(childSok[k]);
		   				}
		   			}
         			}
         			l++;
         			// The new level replaces the old one before the depth counter is tested again.
         			vect = work;
         			work = null;
      		}
        }
        return null;
   }


  /**
   * Returns path exactly as given, without unquoting, when key and path are non-blank and the
   * registry has an object for them; otherwise "". isProductInVPD checks the unquoted form, but
   * the caller gets back the original string.
   */
  public static String getProductInstallLocation (String key, String path)
  {
        if (key == null || key.trim().length()==0) return "";
        if (path == null || path.trim().length()==0) return "";
	if (isProductInVPD(key, path)) return path;

	return "";
  }

    /**
     * Scans every registered UID that starts with startsWith and, if startsWithException is
     * non-empty, does not start with it. For each top-level object under such a UID, it records
     * the description or the UID. A Hashtable serves as a set, so repeated names appear once, and
     * the result follows the Hashtable's enumeration order rather than registry order.
     */
    public static String[] areNamedProductsInVPD(String startsWith, String startsWithException) {

	String [] softwareObjectUIDs = null;
	String [] ret = null;
	Hashtable tempRet = new Hashtable();

        try  {
		RegistryService regServ = (RegistryService) ICAInstGlobals.getService("registryService");
		softwareObjectUIDs = regServ.getAllSoftwareObjectUIDs();
            if (softwareObjectUIDs != null && softwareObjectUIDs.length > 0) {
               for (int ii = 0; ii < softwareObjectUIDs.length; ii ++) {
		   		if (softwareObjectUIDs[ii] != null) {
        			   if (!softwareObjectUIDs[ii].startsWith(startsWith)) {
        			       continue;
        			   }

        			   // A null or empty exclusion prefix disables the exclusion test.
        			   if (startsWithException != null && startsWithException.length() != 0) {
                                       if (softwareObjectUIDs[ii].startsWith(startsWithException)) {
                                           continue;
                                       }
                                   }

			   		SoftwareObject [] softwareObjects = regServ.getSoftwareObjects(softwareObjectUIDs[ii]);
			   		if (softwareObjects != null && softwareObjects.length > 0) {
			   		 // only for main products (no parent with same uid)

			   			for (int jj = 0; jj < softwareObjects.length; jj ++) {
			   				SoftwareObjectKey [] softwareObjectKeys = softwareObjects[jj].getParents();
			   				// Counts an object as top level when it has no parents, or exactly one
			   				// parent with the same UID as itself, for example a later instance
			   				// registered under an earlier one.
			   				if (softwareObjectKeys == null || softwareObjectKeys.length == 0 ||
			   					(softwareObjectKeys.length == 1 && softwareObjectUIDs[ii].equals(softwareObjectKeys[0].getUID()))) {

						// here I have the main product !!!
                    					if (softwareObjects[jj].getDisplayName() != null &&
                                                			softwareObjects[jj].getDisplayName().length() > 0 &&
                                                			softwareObjects[jj].getDescription() != null) {
                                     					     // The key stored is the description, although the
                                     					     // display name is what is tested; a null description
                                     					     // falls back to the UID.
                                     					     tempRet.put(softwareObjects[jj].getDescription(), new Integer(0));
                    					} else {
                                   					tempRet.put(softwareObjectUIDs[ii], new Integer(0));
                    					}

			   				}
			   			}
			   		}
		   		}
               }
            }
        } catch (ServiceException srvEx) {
                        ShowMessage.gi("ICAIns").fatalError("", null, "ICAInstall.ServiceExceptionOccurred",
                                new String[] { srvEx.toString() }, null);
        }

        // Keys are copied out in enumeration order; an empty array, never null, is returned when
        // nothing matched or the scan failed.
        if (tempRet.size() > 0) {
		ret = new String [tempRet.size()];
		Enumeration keys = tempRet.keys();
		int ii = 0;
		while (keys.hasMoreElements()) {
			ret[ii ++] = (String) keys.nextElement();
		}
		return ret;
        }

        ret = new String [0];
        return ret;

  }

  /**
   * requiredFeatures holds rows of {feature UID, label}. A row's label is returned when
   * getFeatureInstPath finds no location for that UID under the product at productPath. With rows
   * {"f1","Reports"} and {"f2","Admin"} where only f1 is found, the result is {"Admin"}.
   */
  public static String[] getProductMissingFeatures(String productKey, String productPath, String[][] requiredFeatures) {
    Vector missingFeatures = new Vector();
    int ii;
    for(ii = 0; ii < requiredFeatures.length; ii++) {
      // Each row triggers its own registry initialization and tree search through
      // getFeatureInstPath.
      if("".equals(getFeatureInstPath(requiredFeatures[ii][0], productKey, productPath))) {
        missingFeatures.add(requiredFeatures[ii][1]);
      }
    }
    // The result keeps the row order of requiredFeatures and is an empty array when nothing is
    // missing.
    String[] retStringArray;
    if(missingFeatures.size() != 0) {
      retStringArray = new String[missingFeatures.size()];
      ii = 0;
      for(Enumeration elements = missingFeatures.elements(); elements.hasMoreElements(); ++ii)
        retStringArray[ii] = (String)elements.nextElement();

    } else {
      retStringArray = new String[0];
    }
    return retStringArray;
  }

  /**
   * Builds a jar path from the newest object's uninstaller string. The first two space-separated
   * tokens are unquoted and joined with the platform separator, so "/opt/prod/_uninst
   * uninstall.jar" gives "/opt/prod/_uninst/uninstall.jar". Anything not ending in ".jar", a
   * missing object or uninstaller, or a ServiceException gives "".
   */
  public static String getUninstallJar(String productKey) {
	String retVal = "";
	RegistryService regServ = null;
	SoftwareObject soUninst = null;
        try {
		regServ = (RegistryService) ICAInstGlobals.getService("registryService");
		soUninst = regServ.getNewestSoftwareObject(productKey);
		if (soUninst!=null) {
			String uninstaller = soUninst.getUninstaller();
	  		if (uninstaller!= null) {
				StringTokenizer token = new StringTokenizer(uninstaller, " ");
				retVal =
					new StringBuffer()
					.append(ICAStringUtils.unquote((String)token.nextElement()))
					.append(File.separator)
	 				.append(ICAStringUtils.unquote((String)token.nextElement()))
	 				.toString();
	 			// The check is on the joined result, so only the second token's ending decides
	 			// whether the path is kept.
	 			if (!retVal.endsWith(".jar")) retVal = "";
			}
		}
        } catch (ServiceException e){
        }

	return retVal.trim();
   }

  /**
   * Removes the newest object for key from the registry, first recursing into each child UID so
   * that descendants are removed before their parents. Nothing is removed when key has no
   * registered object, and a ServiceException is logged and ends the removal where it happened.
   */
  public static void removeProductWithAllChildren(String key, RegistryService regService) {

	Vector info = new Vector();
	SoftwareObject so;
	boolean isInstalled = false;

	try {
		so = regService.getNewestSoftwareObject(key);
		if (so !=null)
		{
			SoftwareObjectKey[] children = regService.getSoftwareObjectKeysWithParent(so.getKey());
			for (int i = 0; children != null && i < children.length; i++) {
			}
  			if (children!= null && children.length>0)	 {
               			for (int i = 0; i < children.length; i++){
                  			// Children sharing the parent's UID are not recursed into; removing
                  			// the parent's key is left to the step after the loop.
                  			if (!children[i].getUID().equals(so.getKey().getUID()))
                  			{
			  			// The recursion passes only the child's UID, so it removes the newest
			  			// object for that UID, which need not be the exact child key listed here.
			  			removeProductWithAllChildren(children[i].getUID(), regService);
                  			}
               			}
               			// The parent goes only after all its children have been handled.
               			regService.removeSoftwareObject(so.getKey());
               			return;
	      		}
  			else
	     		{
		  		// no children: remove the product itself
		  		regService.removeSoftwareObject(so.getKey());
		  		return;
	     		}
		}
   	} catch (ServiceException serviceException){
		ShowMessage.writeLogOutput(ShowMessage.gi(null).resolve("ICAInstall.ServiceExceptionOccured", new String []
		 {serviceException.toString()}, null));
	}
 }

    /**
	 *Returns the flag that tells whether a feature has been installed or not
	 *
	 * param beanId      bean id string of the feature
 	**/
    public static boolean isBeanInstalled(String beanId) throws ServiceException {
        // The "installed" bean property from "/product.xml" is cast to Boolean; a ServiceException
        // from the service reaches the caller.
        boolean installed = false;
		// Obtain a product service.
        ProductService productservice = (ProductService)ICAInstGlobals.getService("productService");

		// Obtain the requested property from the product.xml file.
        installed = ((Boolean)productservice.getProductBeanProperty("/product.xml", beanId, "installed")).booleanValue();

		// Return the property that was read.
        return installed;
    }

  	/**
     * Returns if the installation was successful, reading
     * information from the panel settings: "summary.error.count" and "summary.msg"
	 * @return boolean indicating if product was successfully installed
     */
    public static boolean successInstall()
    {
        String PRODUCT_URL = "/product.xml";
        boolean success = false;

        // -1 marks "error count not read"; any parsed count of 0 or more replaces it.
        int nrerrs = -1;
        Properties props = null;
        try {
            ProductService prodService = (ProductService)ICAInstGlobals.getService("productService");
            // The summary is requested from "/product.xml" with the arguments 2 and "text"; a
            // failure leaves props null, and the method then returns false.
            props = prodService.getProductSummary("/product.xml",
                2, "text");
        }
        catch(ServiceException e) {
        }

        String nrerrsString = null;
        if(props != null) {
            nrerrsString = props.getProperty("summary.error.count");
        }

		//First tries to read the number of errors from the property "summary.error.count"
	    if(nrerrsString!=null) {
			try {
				// A value that does not parse leaves nrerrs at -1, which sends control to the
				// message check.
				nrerrs = Integer.parseInt(nrerrsString.trim());
	    	}
			catch(NumberFormatException nfe) {
			}
	    }

        //Completed successfully if the number of errors is 0
        if(nrerrs >= 0) {
            // A count of "0" gives true, and "3" gives false.
            success = (nrerrs == 0);
		}
        //However if it fails to read "summary.error.count", then it reads "summary.msg"
        //and verifies that it doesn't start with the localized installation error text
        else if (props != null) {
			// Reached only when no usable error count was read; a missing message keeps the result
			// false.
			String message = props.getProperty("summary.msg");
            if (message!=null) {

       	        String translatedMsg = LocalizedStringResolver.resolve(
				"com.installshield.product.i18n.ProductResources",
                "installationError");

                // If the localized error text is null or blank, no comparison is made and the
                // result stays false.
                if (translatedMsg!=null && translatedMsg.trim().length()>0)
                {
                    message = message.trim();
                    translatedMsg = translatedMsg.trim();

					// Both strings are trimmed, so leading spaces in either do not affect the
					// prefix test.
					success = !message.startsWith(translatedMsg);
                }
            }
        }
         return success;
    }

    /**
     * Returns the product UID of the bean named productKey
     *
     *@param productKey bean id of the product
	 *@return uid of the product, or null if the key is empty or not found
     */
    public static String getInstallingProductUID(String productKey) throws ServiceException
    {
        // Reads the "key" property of the named bean in "/product.xml" as a SoftwareObjectKey and
        // returns its UID, or null if the key is absent. A ServiceException reaches the caller.
        String uid = null;
        if(productKey == null || productKey.length() == 0)
            return null;
        ProductService productService = (ProductService)ICAInstGlobals.getServices().getService("productService");
        SoftwareObjectKey sok = (SoftwareObjectKey)productService.getProductBeanProperty("/product.xml", productKey, "key");
        if(sok != null)
            uid = sok.getUID();
        return uid;
    }

    /**
     * Returns the product UID of the main product (bean "product")
     *
     *@return uid of the product
     */
    public static String getInstallingProductUID() throws ServiceException
    {
         // "product" is the bean id passed for the main product.
         return getInstallingProductUID("product");
    }

   /**
    * Returns a component's current Version, Release, Modification, and Fix (as selected in depth)
	* or null if the component is not found
    *
    * @param    componentKey UID of the component
	* @param	depth indication of the depth wanted to get in the version - release - modification - fix
    */
    static public String getComponentVRMF(String componentKey, int depth)
        throws ServiceException {

		RegistryService regService = null;
		SoftwareObject so = null;
		SoftwareObjectKey instSok= null;
		String retValue = null;

		if (depth < 2) depth = 2;
		if (depth > 4) depth = 4;

		regService = (RegistryService) ICAInstGlobals.getService("registryService");

		so = regService.getNewestSoftwareObject(componentKey);
		if (so== null) {
			// Component is not installed
			retValue= null;
		} else {
			// Get the installed version
			instSok = so.getKey();
			switch (depth) {

				case 2:
					retValue = new StringBuffer().append(instSok.getVersion().getMajor()).append(".").
                     			  append(instSok.getVersion().getMinor()).toString();
                     			  break;
				case 3:
					retValue = new StringBuffer().append(instSok.getVersion().getMajor()).append(".").
                     			  append(instSok.getVersion().getMinor()).append(".").
                      		  	  append(instSok.getVersion().getMaintenance()).toString();
                      		  	  break;
                      		  // Only depth 4 can reach this branch after the clamp, so it adds the
                      		  // update field.
                      		  default:
                      		        retValue = new StringBuffer().append(instSok.getVersion().getMajor()).append(".").
                     			  		   append(instSok.getVersion().getMinor()).append(".").
                      		  	  		   append(instSok.getVersion().getMaintenance()).append(".").
                      		  	  		   append(instSok.getVersion().getUpdate()).toString();
                      		  	  		   break;
           	}
		}

		return retValue;

    }


    /**
     * Returns true if the bean is the main product or one of its components or features
     *
     *@return whether the bean will be installed
     */
    public static boolean isFeatureOrComponentInstalling(String beanID) throws ServiceException
    {
    	boolean willBeInstalled = false;
    	ProductService productService = (ProductService)ICAInstGlobals.getServices().getService("productService");
    	// The tree is requested with a null property array, and the answer depends only on which
    	// bean ids it contains. No active or installed flag is read.
    	ProductTree producttree = productService.getSoftwareObjectTree("/product.xml", null);
    	String rootId = producttree.getRoot().getBeanId();
    	// Ids are compared ignoring case, first against the root bean.
    	willBeInstalled = rootId.equalsIgnoreCase(beanID);
    	if (!willBeInstalled) {
			// The component iterator is walked until its end() marker or the first id match; the
			// feature walk below runs only when this finds nothing.
			ProductTreeIterator componentsproducttreeiterator = ProductTreeIteratorFactory.createProductComponentIterator(producttree.getRoot());
			ProductBean productbean = componentsproducttreeiterator.getNext(componentsproducttreeiterator.begin());
			do {
				  if(productbean == componentsproducttreeiterator.end())
				            break;
				  String currentBeanId = productbean.getBeanId();
				  if (currentBeanId.equalsIgnoreCase(beanID)) {
				  	willBeInstalled = true;
				  	break;
				  }
				  productbean = componentsproducttreeiterator.getNext(productbean);
			} while(true) ;
    	}
    	if (!willBeInstalled) {
			// The same walk over features; the result is true if any of the three checks matched.
			ProductTreeIterator featuresproducttreeiterator = ProductTreeIteratorFactory.createFeatureIterator(producttree.getRoot());
			ProductBean productbean = featuresproducttreeiterator.getNext(featuresproducttreeiterator.begin());
			do {
				  if(productbean == featuresproducttreeiterator.end())
				            break;
				  String currentBeanId = productbean.getBeanId();
				  if (currentBeanId.equalsIgnoreCase(beanID)) {
				  	willBeInstalled = true;
				  	break;
				  }
				  productbean = featuresproducttreeiterator.getNext(productbean);
			} while(true) ;
    	}

        return willBeInstalled;
    }
}
