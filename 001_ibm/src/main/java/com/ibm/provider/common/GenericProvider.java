package com.ibm.provider.common;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.provider.AssociatorProvider;
import com.ibm.provider.InstanceProvider;
import com.ibm.provider.MethodProvider;
import com.ibm.provider.PropertyProvider;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class GenericProvider extends ProviderBase implements InstanceProvider ,MethodProvider, PropertyProvider, AssociatorProvider{

	//keep a list of association classes
	public Vector assocClasses = null;
	private String invalidParam = "Invalid Parameter";
	private String operateSuccess = "Operation Successful";
	private String sizeNotSupported = "Size not supported";

	//**********************************************************************************
	//*                             Association Provider Methods
	//**********************************************************************************
	/*
	 * Invoked when the client enumerates the object paths of the associators of a source CIMObjectPath,
	 * filtered by the result class, the role and the result role.
	 */
	public Vector associatorNames(long ctx, CIMObjectPath anAssocPath, CIMObjectPath aSourceCOP,
								  String aResultClass, String aRole, String aResultRole) {
		TransactionThread.debugger.Debug("CommonProvider: associatorNames(), anAssocPath = " + anAssocPath + ", aSourceCOP = " + aSourceCOP);
		Vector association = new Vector();
		return getAssociationInstances(ctx, true, anAssocPath, aSourceCOP, aResultClass, 
									   aRole, aResultRole, false, false, null, false);
	}
	/*
	 * Invoked when the client enumerates the associator instances of a source CIMObjectPath.
	 */
	public Vector associators(long ctx, CIMObjectPath anAssocPath, CIMObjectPath aSourceCOP, String aResultClass, 
							  String aRole, String aResultRole, boolean qualifer, boolean propagate, String propertyList[]) {
		Vector association = new Vector();
		return getAssociationInstances(ctx, false, anAssocPath, aSourceCOP, aResultClass, 
									   aRole, aResultRole, qualifer, propagate, propertyList, false);
	}
	/*
	 * Cleans up the provider.
	 */
	public abstract void cleanup() throws CIMException;
	/*
	 * Begins a transaction.
	 */
	public abstract String beginTransaction(long ctx, String user, String password, String host, int nProller)
		throws CIMException;
	/*
	 * Ends the transaction.
	 */
	public abstract void endTransaction(long ctx)throws CIMException;
	/*
	 * Instance creation is not supported; the request is only logged and null is returned.
	 */
	public CIMObjectPath createInstance(long ctx, CIMObjectPath obec, CIMInstance cii)throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: createInstance() for " + obec);
		return null;
	}
	/*
	 * Instance deletion is not supported; the request is only logged.
	 */
	public void deleteInstance(long ctx, CIMObjectPath obec)throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: deleteInstance() for " + obec);
	}
	/*
	 * Gets the ObjectPaths of the instances of the specified class and of all its subclasses
	 */
	public Vector enumInstances(long ctx, CIMObjectPath obec, boolean deep, CIMClass cic)
		throws CIMException{
		/** Association classes of the model that have no association support registered
		 *  in the dictionary are handled by the common provider itself.
		 */
		Vector instances = new Vector();
		
		CIMObjectPath cop = new CIMObjectPath(cic.getName());
		cop.setNameSpace(obec.getNameSpace());
		// Enumerates the class and all its subclasses deeply, so each subclass is queried on its
		// own. An association class counts here only if the dictionary models it and gives it no
		// association support of its own.
		Enumeration enu = cimomHandle.enumClass(cop, true);
		while(enu.hasMoreElements()){
			CIMObjectPath objPath = (CIMObjectPath)enu.nextElement();
			CIMClass currentClass = cimomHandle.getClass(objPath, true);
			//check to see if current class is an association class, which means that the common provider needs to handle the request

			if((currentClass.getQualifier("Association") != null) && 
			    getDictionary().isCIMClassInModel(currentClass.getName()) &&
			    !getDictionary().getAssociationSupport(currentClass.getName(), null)){
				TransactionThread.debugger.Debug("CommonProvider: In enumInstances (ObjectPath only) of GenericProvider, associations requested: " + objPath);
				instances.addAll(enumAssociator(ctx, obec, true, currentClass, true, true));				
				//end if association exists
			}
			else{
				TransactionThread.debugger.Debug("CommonProvider: In enumInstances (ObjectPath only) of GenericProvider, objPath is: " + objPath);
				instances.addAll(processCimRequest(objPath.getObjectName(), "CIM_ENUMERATE", null, obec.getNameSpace(), true, false, null, null));
			}
		} //end for all elements
		return instances;
	}
	/*
	 * Returns a vector of the instances of the class specified by the obec object path and of its subclasses
	 */
	public Vector enumInstances(long ctx, CIMObjectPath obec,boolean deep,CIMClass cic, boolean isLocal)
		throws CIMException{
		return enumInstances(ctx, obec, deep, cic, isLocal, false, null, null, null);
	}

	/*
	 * Returns the instances of the class and of its subclasses. With listOnly the instances that
	 * the enumeration of a class gives are enough, so no class is read instance by instance; the
	 * filter vectors (attribute, operator, value) are handed to the device command.
	 */
	public Vector enumInstances(long ctx, CIMObjectPath obec,boolean deep,CIMClass cic, boolean isLocal,
		boolean listOnly, Vector filterAttributes, Vector filterOperators, Vector filterValues)
		throws CIMException{
		
		Vector instances = new Vector();
		
		CIMObjectPath cop = new CIMObjectPath(cic.getName());
		cop.setNameSpace(obec.getNameSpace());
		Enumeration enu = cimomHandle.enumClass(cop, true);
		while(enu.hasMoreElements()){
			CIMObjectPath objPath = (CIMObjectPath)enu.nextElement();
			CIMClass currentClass = cimomHandle.getClass(objPath, true);

			//bit 1 of the instance support: the class can be enumerated with full instances
			int instSupport = getDictionary().getInstanceSupport(currentClass.getName());
			// Bit 1 (value 1) selects returning object paths. When it is clear, full instances are
			// fetched one by one through getInstance, which may itself call this method when bit 2
			// is missing.
			boolean isCopRequest = (listOnly || (instSupport & 1) == 1) ? true : false; 

			//check to see if current class is an association class,
			if((currentClass.getQualifier("Association") != null) && //can execute while a java assocProvider exists but only apply association process
			    getDictionary().isCIMClassInModel(currentClass.getName()) &&
			    !getDictionary().getAssociationSupport(currentClass.getName(), null)){
				TransactionThread.debugger.Debug("CommonProvider: In enumInstances of GenericProvider, associations requested: " + objPath);	
				// The last argument is the reverse of isCopRequest, so references come back as
				// paths and are converted to instances afterwards when full instances are wanted.
				Vector refResults = enumAssociator(ctx, obec, true, currentClass, true, (!isCopRequest)); //potentially from the generic provider
				if(isCopRequest)
					instances.addAll(refResults);
				else
					instances.addAll(fromCOPtoInstance(ctx, refResults, isLocal));				
				//end if association exists
			}
			else{
				TransactionThread.debugger.Debug("CommonProvider: In enumInstances of GenericProvider, objPath is: " + objPath);
				RequestContext context = new RequestContext(currentClass, "CIM_ENUMERATE", null, null,
					obec.getNameSpace(), (!isCopRequest), false, null, null);
				context.filterAttributes = filterAttributes;
				context.filterOperators = filterOperators;
				context.filterValues = filterValues;
				Vector refResults = processCimRequest(context);
				if(isCopRequest)
					instances.addAll(refResults);
				else
					instances.addAll(fromCOPtoInstance(ctx, refResults, isLocal));
			}
		} //end for all elements
		
		//Now also ask the internal provider for any InterOp types
		Vector interopVect = ((CIMOMHandleLocal)cimomHandle).getInternalProvider().enumInstances(0, obec, deep, cic, isLocal);
		Vector apiInteropVect = new Vector();
		CIMInstance ci = null;
		for(int k=0;k<interopVect.size();k++){
			ci = (CIMInstance)interopVect.get(k);
			// Interop instances whose class name contains "CIM_" are dropped, so only
			// provider-specific interop classes are added. The context 0 is passed to the internal
			// provider instead of ctx.
			int idx = ci.getClassName().indexOf("CIM_");
			if(idx == -1){
				apiInteropVect.addElement(ci);
			}
		}
		instances.addAll(apiInteropVect);
		return instances;
	}
	
	/*
	 * Builds the request for the class and processes it.
	 */
	private Vector processCimRequest(String className, String operation, CIMObjectPath path,
		String nameSpace, boolean returnPaths, boolean forAssoc, CIMClass assocClass, String sourceRole)
		throws CIMException{
		CIMObjectPath classPath = new CIMObjectPath(className);
		classPath.setNameSpace(nameSpace);
		RequestContext context = new RequestContext(cimomHandle.getClass(classPath, false), operation,
			path, assocClass, nameSpace, returnPaths, forAssoc, null, null);
		context.sourceRole = sourceRole;
		return processCimRequest(context);
	}

	/*
	 * Check to see if there is adequate support for instances of the given CIMClass
	 */
	private boolean checkForSufficientSupport(String cimClass){
		int instSupport = getDictionary().getInstanceSupport(cimClass);
		
		//bit 2 of the instance support: a single instance can be retrieved
		if((instSupport & 2) != 2){
			CIMException exp = new CIMException("Provider error! Provider must support GET_ONE_INSTANCE or ENUM_FULL_INSTANCE for CIMClass: " + cimClass);
			exp.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Converts a vector of CIMObjectPaths into the corresponding instances.
	 */
	private Vector fromCOPtoInstance(long ctx, Vector cops, boolean locOnly) throws CIMException{
		Vector results = new Vector();
		for(int i=0;i<cops.size();i++){
			CIMObjectPath currentCOP = (CIMObjectPath)cops.elementAt(i);
			results.add(getInstance(ctx, currentCOP, cimomHandle.getClass(currentCOP, true), locOnly)); //it's the generic provider handler
		}
		return results;
	}
	/*
	 * Queries are not supported; the request is only logged and null is returned.
	 */
	public Vector execQuery(long ctx, CIMObjectPath obec, String query, int queryLanguage, CIMClass cimClass)
		throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: execQuery()");
		return null;
	}
	
	/*
	 * Enumerates the instances of the first reference class of the association and collects
	 * the references (object paths or instances) of the association for each of them.
	 */
	 private Vector enumAssociator(long ctx, CIMObjectPath queryObjectPath, boolean enumQuery, CIMClass associator,
	 							   boolean instReturn, boolean isDecentObject){
	 	Vector results = new Vector();
	   	Vector candidateReferences = new Vector();
		String propertyName = null, thisReferenceClass = null;
		//get reference properties and classes
		Hashtable refProps = getRefProps(associator);
		Enumeration keys = refProps.keys();
		// Takes only the first key of the Hashtable, whose order is not defined, so which
		// reference side is enumerated is not fixed. An association with no reference properties
		// throws NoSuchElementException here, since nextElement() is called without a
		// hasMoreElements() check.
		propertyName = (String)keys.nextElement();
		String refClass = thisReferenceClass = (String)refProps.get(propertyName);
		CIMClass refNode = new CIMClass(thisReferenceClass);
	 	try{
	 		// Recurses into the public enumInstances on the reference class; if that class is
	 		// itself an unsupported association in the model, enumAssociator runs again. The paths
	 		// returned are cast to CIMObjectPath below, so this relies on that overload yielding
	 		// object paths.
	 		Vector refenceInstances = enumInstances(ctx, queryObjectPath, false, refNode);

	 		CIMObjectPath cop = new CIMObjectPath(associator.getName());
	 		cop.setNameSpace(queryObjectPath.getNameSpace());
	 		for(int i=0;i<refenceInstances.size();i++){
	 			// isDecentObject picks reference names (paths) over full reference instances. The
	 			// instReturn flag is accepted but not read.
	 			if(isDecentObject){
	 				//return the ObjectPaths of the association
	 				results.addAll(referenceNames(ctx, cop, (CIMObjectPath)refenceInstances.get(i), null)); 
	 			}
	 			else{
	 				//return the instances of the association
	 				results.addAll(references(ctx, cop, (CIMObjectPath)refenceInstances.get(i), null,false,false,null)); 
	 			}
	 		}
	 	}
	 	catch(CIMException exp){
	 		exp.printStackTrace();
	 	}
	 	
	 	return results;
	 }
	/*
	 * Finds the association classes between two reference classes: those whose reference classes are both
	 * device object types, followed by those named like a CIM class of the dictionary
	 */
	private Vector findAssocClasses(CIMObjectPath assocFilter){
		CIMObjectPath fiterPathEnum = null;
		Vector associationList = new Vector();
		Vector associationNames = new Vector();
		String propertyName,thisReferenceClass=null, otherReferenceClass=null, datatype=null;
		Enumeration cimomEnum = null ;
		try{
			cimomEnum = cimomHandle.enumClass(assocFilter, true);
			while (cimomEnum.hasMoreElements()){
				fiterPathEnum = (CIMObjectPath) cimomEnum.nextElement();
				CIMClass cls = cimomHandle.getClass(fiterPathEnum, true);// ...get class object from anEnum
				if (cls!=null){//filter out the non-association classes
					if (cls.getQualifier("Association")!=null){
						CIMClass associator = cls;
						Enumeration cimrefenum = associator.getProperties().elements();
						Vector addedClasses = new Vector();
						Vector addedClassProps = new Vector();
						while(cimrefenum.hasMoreElements()){
							CIMProperty cimPropertyEnum = (CIMProperty) cimrefenum.nextElement();
							if(cimPropertyEnum.isReference()){
								datatype = cimPropertyEnum.getType().getRefClassName();
								propertyName = cimPropertyEnum.getName();
								/** Collect the reference classes of the association and the properties
								 *  that point to them
								 */
								addedClasses.add(datatype);
								addedClassProps.add(propertyName);
							} //end if is reference
						}//end for enumeration
						thisReferenceClass=null;otherReferenceClass=null;
						if(addedClasses.size() >= 1){
							thisReferenceClass = (String)addedClasses.elementAt(0);
						}
						if(addedClasses.size() >= 2){
							otherReferenceClass = (String)addedClasses.elementAt(1);
						}
						if((thisReferenceClass != null) && (otherReferenceClass != null)){
							//determine if this class is an ObjectType that the provider supports
							//once confirmed, simply cut it into the assoication list
							if((getDictionary().getDeviceObjType(thisReferenceClass) != null) &&
							    (getDictionary().getDeviceObjType(otherReferenceClass) != null)){
								associationList.add(associator); 
							}
							associationNames.add(associator);
						}
					} //if null
				}//not association filter
			} //whilenull
		} //end try enum
		catch (CIMException e){
			e.printStackTrace();
		}
		//now add the associations named like a managed CIM class that are not in the list yet
		Vector managedObjectTypes = null;
		String eachManagedObject = null;
		Vector tmpList = new Vector();
		for(int i=0;i<associationList.size();i++){
		  tmpList.add((String)((CIMClass)associationList.elementAt(i)).getName());
		}
		managedObjectTypes = getDictionary().getAllCIMClasses();
		if(managedObjectTypes != null){
		  for(int i=0;i<managedObjectTypes.size();i++){
			  eachManagedObject = (String)managedObjectTypes.elementAt(i);
			  if(tmpList.contains(eachManagedObject)) //already in association list?
				continue;
			  else{
				String corrAssocName = null;
				for(int j=0;j<associationNames.size();j++){
					corrAssocName = ((CIMClass)associationNames.elementAt(j)).getName();
						if(corrAssocName.equals(eachManagedObject)){
							associationList.add((CIMClass)associationNames.elementAt(j));
						}
				}//end for  all association classes
			  } //end else this managed object not already in the asociatin list
		  } //end for all managed objects
			return associationList;
		}
		return associationList;
	}//end method
	/*
	 * This method enumerates the A and B sides of the association given
	 */
	private Vector getAssociationInstances(long ctx, boolean returnObjectPaths, CIMObjectPath anAssocPath,
										   CIMObjectPath sourceObjectPath, String resultClass, String role,
										   String resultRole, boolean qualifer, boolean propagate,
										   String propertyList[], boolean referenceNameFlag){ 
		Vector associationVect = new Vector();
		
		//get the association classes and the objects to start from
		Vector associationEnum = getAssocSubSet(anAssocPath, sourceObjectPath.getNameSpace());
		Vector subsetCOP = getSubSet(sourceObjectPath);
		try{
			//loop through all the objects that will be returned from this request
			for(int z=0; z<subsetCOP.size();z++){
				CIMObjectPath cop = (CIMObjectPath)subsetCOP.get(z);
				TransactionThread.debugger.Debug("CommonProvider: objectName is " + cop);
				//loop through each association class
				for(int j=0;j<associationEnum.size();j++){
					int resultFound=0,assocTest=1;
					CIMClass associator = (CIMClass)associationEnum.elementAt(j);
					TransactionThread.debugger.Debug("CommonProvider: assocclass is " + associator.getName());
					String thisReferenceClass=null,otherReferenceClass=null,propertyName=null, propName2=null;

					//this 'Hashtable' is a mapping which specifies the properties
					//which point to the reference classes...
					Hashtable refProps = getRefProps(associator);
					Enumeration keys = refProps.keys();
					
					// Only the first two reference properties are used, in Hashtable key order. An
					// association with three or more references therefore has an arbitrary pair
					// chosen, and one with fewer than two is skipped by the null check below.
					if(keys.hasMoreElements()){
						propertyName = (String)keys.nextElement();
						thisReferenceClass = (String)refProps.get(propertyName);
					}
					if(keys.hasMoreElements()){
						propName2 = (String)keys.nextElement();
						otherReferenceClass = (String)refProps.get(propName2);
					}
					
					if((thisReferenceClass != null) && (otherReferenceClass != null)){

						String referencedObject=null,referencedObjectPropName=null;
						String corrRole=null;
						// When both ends reference the same class (for example a parent/child link
						// between two objects of one class), clarifyRef decides which side the
						// source object sits on. Any other return value leaves referencedObject
						// null, so the association is skipped.
						if((thisReferenceClass.equalsIgnoreCase(cop.getObjectName())) && (otherReferenceClass.equalsIgnoreCase(cop.getObjectName()))){
							int sideToCompare = clarifyRef(ctx, cop);
							if(sideToCompare == 1){ //corrRole ...is there propertyName the corr. role to the objectName
								referencedObject = otherReferenceClass;
								referencedObjectPropName = propName2;
								corrRole = propertyName;
							}
							else if(sideToCompare == 2){
								referencedObject = thisReferenceClass;
								referencedObjectPropName = propertyName;
								corrRole = propName2;
							}
						}
						else if(thisReferenceClass.equalsIgnoreCase(cop.getObjectName())){ //objectName is 'this'
							referencedObject = otherReferenceClass;
							referencedObjectPropName = propName2;
							corrRole = propertyName;
						}
						else if(otherReferenceClass.equalsIgnoreCase(cop.getObjectName())){ //objectName is 'other'
							referencedObject = thisReferenceClass;
							referencedObjectPropName = propertyName;
							corrRole = propName2;
						}
						
						//the referenced class must be the result class or one of its subclasses
						if((referencedObject != null) && (resultClass != null)){
							// resultFound becomes 1 only if referencedObject is the result class
							// itself or one of its subclasses, compared case-sensitively here,
							// unlike the case-insensitive matching above.
							CIMObjectPath fiterPathEnum = new CIMObjectPath(resultClass,cop.getNameSpace());
							Enumeration cimomEnum = cimomHandle.enumClass(fiterPathEnum, true);
							while(cimomEnum.hasMoreElements()){
								CIMObjectPath cop2 = (CIMObjectPath)cimomEnum.nextElement();
								if(cop2.getObjectName().equals(referencedObject)){
									resultFound = 1;
								}
							}
						}
						// With no result class given, this filter does not apply; with one given
						// and no match, the association is rejected.
						if(resultClass != null && resultFound == 0){
							assocTest = 0;
						}
						//the role of the source object must match if given
						if(role != null && corrRole != null && !corrRole.equals(role)){
							assocTest = 0;
						}
						//the role of the referenced object must match if given
						if(resultRole != null && referencedObjectPropName != null && !referencedObjectPropName.equals(resultRole)){
							assocTest = 0;
						}
						//now, apply those test variables
						if((referencedObject != null) && (assocTest == 1)){
							//now make a split - one for AssocQueries and other for ResultantQueries
							if(referenceNameFlag){//get the local objectName and return its keyValue properties			
								//CASE when the association has no support in the dictionary, so
								//the association instances are built from the referenced objects
								if(!getDictionary().getAssociationSupport(associator.getName(), cop.getObjectName())){
									Vector refKeyList = processCimRequest(referencedObject, "CIM_ENUMERATE", cop, cop.getNameSpace(), true, true, associator, corrRole);
									for(int i=0;i < refKeyList.size();i++){
										CIMObjectPath refCOP = (CIMObjectPath)refKeyList.elementAt(i);
										CIMInstance gotInstWithKeys = associator.newInstance();
										gotInstWithKeys.setProperty(corrRole, new CIMValue(cop, new CIMDataType(CIMDataType.REFERENCE)));
										gotInstWithKeys.setProperty(referencedObjectPropName, new CIMValue(refCOP, new CIMDataType(CIMDataType.REFERENCE)));
										if(needAddProperty(gotInstWithKeys.getClassName())){
											AddMoreProperty(gotInstWithKeys);
										}
										if(returnObjectPaths){
											// The returned path is made from the key pairs of the
											// built instance, so it is only as complete as the
											// keys set above plus any added by AddMoreProperty.
											CIMObjectPath copUp = new CIMObjectPath(associator.getName());
											copUp.setNameSpace(cop.getNameSpace());
											copUp.setKeys(gotInstWithKeys.getKeyValuePairs());
											gotInstWithKeys.setName(copUp.toString());
											associationVect.add(copUp);
										}
										else
											associationVect.add(gotInstWithKeys);
									}
								}
								else{
									TransactionThread.debugger.Debug("CommonProvider: getAssocationInst for referenceName, if getAssociationSupport not null");
									associationVect.addAll(processCimRequest(associator.getName(), "CIM_ENUMERATE", cop, cop.getNameSpace(), returnObjectPaths, true, associator, corrRole));
								}
							}//end if reference names
							else{
								if(getDictionary().getAssociationSupport(referencedObject, cop.getObjectName())){
									TransactionThread.debugger.Debug("CommonProvider: getAssocationInst for associatorName, if getAssociationSupport not null");
									associationVect.addAll(processCimRequest(referencedObject, "CIM_ENUMERATE", cop, cop.getNameSpace(), returnObjectPaths, true, associator, corrRole));
								}
								else{
									// Path-only request where the association, not the far class,
									// is supported: the association instances are fetched in full
									// and the far-end reference is pulled from each. This throws
									// if an instance lacks referencedObjectPropName; the exception
									// is caught at the end of the method.
									if(returnObjectPaths && getDictionary().getAssociationSupport(associator.getName(), cop.getObjectName())){
										//return the referenced OP and place in vector
										Vector cimInstances = processCimRequest(associator.getName(), "CIM_ENUMERATE", cop, cop.getNameSpace(), false, true, associator, corrRole);
										for(int i=0;i<cimInstances.size();i++){
											CIMInstance currentI = (CIMInstance) cimInstances.elementAt(i);
											//get the correct role
											associationVect.add(currentI.getProperty(referencedObjectPropName).getValue().getValue());
										}
									}
									else{ //normal
										associationVect.addAll(processCimRequest(referencedObject, "CIM_ENUMERATE", cop, cop.getNameSpace(), returnObjectPaths, true, associator, corrRole));
									}
								} //end else generic case
					 		} //end else associator
						} //end if tests passed
					} //end if thisRef-otherRef
				} //end all classes matching the filter
			} //end the for loop through each object
		} //end try
		catch(Exception exp){
			exp.printStackTrace();
		}
		return associationVect;
	}//end method getAssociationInstances
	
	/**
	 The GetInstance method returns the instance specified by the object path. If the dictionary
	 supports getting a single instance of the class, the request is processed directly; if it only
	 supports enumerating full instances, the class is enumerated and the instance whose keys match
	 the keys of the object path is returned.
	 @return CIMInstance
	 */
	public CIMInstance getInstance(long ctx, CIMObjectPath obec, CIMClass cic, boolean local) throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: getInstance() called");
		int instSupport = getDictionary().getInstanceSupport(cic.getName());
		//bit 2: a single instance can be retrieved, bit 1: full instances can be enumerated
		if((instSupport & 2) == 2){
			Vector found = processCimRequest(cic.getName(), "CIM_GETINSTANCE", obec, obec.getNameSpace(), false, false, null, null);
			if(found.isEmpty())
				throw new CIMException(CIMException.CIM_ERR_NOT_FOUND);
			return (CIMInstance)found.elementAt(0);
		}
		else if((instSupport & 1) == 1){
			// Fallback for classes that can only be enumerated: a linear scan over every instance,
			// so its cost grows with the class size. enumInstances also appends interop instances,
			// which are matched the same way.
			Vector enumInstances = enumInstances(ctx, obec, false, cic, false);
			CIMObjectPath objectName = null;
			CIMInstance tempInstance = null;
			for(int i=0; i<enumInstances.size(); i++){
				tempInstance = (CIMInstance)enumInstances.elementAt(i);
				//the key values of an association are object paths, otherwise they are compared as strings
				if(cic.getQualifier("Association") != null){
					//every keyvalue of instance, must match keyValue of calling objp
					//loop through keys of instance and correct key of obec, and then determine if they match
					Vector instanceKeys = tempInstance.getKeyValuePairs();
					Vector objPathKeys = obec.getKeys();
					int countMatch = 0;
					if(instanceKeys.size() == objPathKeys.size()){//keysize must match
						boolean matchFound = true;
						for(int z=0;z<instanceKeys.size();z++){
							CIMProperty instanceKeyProp = (CIMProperty)instanceKeys.elementAt(z);
							String instancePropName = instanceKeyProp.getName();
							CIMValue instancePropValue = instanceKeyProp.getValue();
							//now find value corr to name in objP
							for(int k=0;k<objPathKeys.size();k++){
								CIMProperty objpProp = (CIMProperty)objPathKeys.elementAt(k);
								String objpPropName = objpProp.getName();
								CIMValue objpPropValue = objpProp.getValue();
								if(instancePropName.equalsIgnoreCase(objpPropName)){
									if(!(((CIMObjectPath)instancePropValue.getValue()).equals((CIMObjectPath)objpPropValue.getValue())))
										matchFound = false;
									break;
								}
							} //end for all objp keys
							if(matchFound == false)//turn switch off if not equal
								break;
						}//end for all instance keys
						if(matchFound == true)
							return tempInstance;
					}
				}
				else{
					Vector instanceKeys = tempInstance.getKeyValuePairs();
					Vector objPathKeys = obec.getKeys();
					int countMatch = 0;
					if(instanceKeys.size() == objPathKeys.size()){//keysize must match
						for(int z=0;z<instanceKeys.size();z++){
							CIMProperty instanceKeyProp = (CIMProperty)instanceKeys.elementAt(z);
							String instancePropName = instanceKeyProp.getName();
							CIMValue instancePropValue = instanceKeyProp.getValue();
							//now find value corr to name in objP
							for(int k=0;k<objPathKeys.size();k++){
								CIMProperty objpProp = (CIMProperty)objPathKeys.elementAt(k);
								String objpPropName = objpProp.getName();
								CIMValue objpPropValue = objpProp.getValue();
								if((instancePropName.equalsIgnoreCase(objpPropName))){
									// Non-association keys are compared as case-insensitive
									// strings. countMatch must equal the number of path keys, so
									// each path key must be matched by exactly one instance key.
									// Duplicate names could double-count.
									if(instancePropValue.getValue().toString().equalsIgnoreCase(objpPropValue.getValue().toString()))
										countMatch++;
								}
							} //end for all objp keys
						}//end for all instance keys
						if(countMatch == objPathKeys.size())//all keys must match
							return tempInstance;
					}
				}
				continue;
			}
			throw new CIMException(CIMException.CIM_ERR_NOT_FOUND);
		}
		else if((instSupport & 2) == 2){
			//just perform the get one...
			return (CIMInstance)processCimRequest(cic.getName(), "CIM_GETINSTANCE", obec, obec.getNameSpace(), false, false, null, null).elementAt(0);
		}
		else
			return null;
	}
	/*
	 * Gets the value of the propName property of the instance of the class specified by the obec object path
	 */
	public CIMValue getPropertyValue(long ctx, CIMObjectPath obec, String cimclass, String propName)
		throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: getPropertyValue() called");		
		CIMValue value = null;
		//obtain the instance of this request and process it from there
		CIMInstance realInstance = getInstance(ctx, obec, cimomHandle.getClass(obec, true), true);
		if(realInstance != null){
			CIMProperty cimProperty = realInstance.getProperty(propName);
			if(cimProperty != null){
				if((cimProperty.getValue()) != null){
					return cimProperty.getValue(); //this will be already configued by the method processCimRequest
				}
				else{
					value = new CIMValue("");
				}
			}
			else
				value = new CIMValue("");
		}
		else //no instance found
			value = null;
		return value;
	}
	
	/** Gets the association classes to consider for a request.
	 *  The list of all association classes is built on first use; if an association
	 *  path is given, only its classes that are in that list are returned.
	 */
	private Vector getAssocSubSet(CIMObjectPath association, String namespace){
		Vector associationEnum = null;
		Enumeration fullEnum = null;
		// The association list is cached in a public field on first use and built for the
		// namespace of that first request. Later requests in other namespaces reuse it. Setting
		// assocClasses to null forces a rebuild.
		if(assocClasses == null){ //build the list on first use
			CIMObjectPath allObjPaths = new CIMObjectPath((String)null);
			allObjPaths.setNameSpace(namespace);
			assocClasses = findAssocClasses( allObjPaths);
		}
		if(association == null) //must return a full enum list, all the association classes in your provider
			return assocClasses;
			
		try{
			Vector thelist = new Vector();
			//then check to see if they exist in the list of association classes
			fullEnum = cimomHandle.enumClass(association, true);
			while(fullEnum.hasMoreElements()){
				CIMObjectPath cop = (CIMObjectPath)fullEnum.nextElement();
				CIMClass cls = cimomHandle.getClass(cop, true);
				// contains relies on CIMClass.equals, because the cached classes and the classes
				// fetched here are separate objects.
				if(assocClasses.contains(cls)){
					thelist.add(cls);
				}
			}
			associationEnum = thelist;

		}
		catch (CIMException exp){
			exp.printStackTrace();
			associationEnum = new Vector();
		}
		return associationEnum;
	}
	/*
	 * private method used to help derrive the reference properties specified in a association
	 */
	private Hashtable getRefProps(CIMClass associator){
		Hashtable ht = new Hashtable();
		//now check to see if is is really an association, if not return empty Hashtable
		if(associator.getQualifier("Association") != null){
			CIMProperty cp = null;
			Vector properties = associator.getProperties();
			for(int i=0; i<properties.size();i++){
				cp = (CIMProperty)properties.elementAt(i);
				if(cp.isReference()){
					ht.put(cp.getName(), cp.getType().getRefClassName());
				}
			}
			return ht;
		}
		else
			return ht;
	}
	
	/**
	 The InvokeMethod method is invoked in response to a request by a managed object client application 
	 to invoke a method against a specific object instance. A Java method or a constant value registered
	 in the dictionary is used if present; otherwise the method is mapped to device commands, which are
	 executed, and the results are converted to the return value.
	 @param obec the object path of the instance
	 @param methodName the name of the method
	 @return CIMValue
	 */
	public CIMValue invokeMethod(long ctx, CIMObjectPath obec, String methodName, Vector inParams, Vector outParams)
		throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: invokeMethod called: " + methodName);

		//Init the value to return
		CIMValue cv = new CIMValue(new Integer(1),new CIMDataType(CIMDataType.UINT16));
		String methodResponse = "Success";
		Vector vtmpResult = new Vector();
		boolean isClass = true; //assume class
		Vector references = obec.getKeys();
		if((references != null) && !references.isEmpty()){
			isClass = false;
		}

		if(isClass == false){ //objectPath is an instance of some class, so get the class information 
			//and invoke the method on that
			CIMClass currentClass = cimomHandle.getClass(obec, true);
			CIMMethod method = currentClass.getMethod(methodName);
			CIMDataType dataType = method.getType();
			DeviceConfiguration[] selectedConfigs = null;
			Object[] temp = getBranch(obec); 
			selectedConfigs = (DeviceConfiguration[]) temp;
			
			// Only the first device configuration from getBranch is used; an empty array throws
			// here.
			TransactionThread.debugger.Debug("CommonProvider: In the invokeMethod: the serverid is "+ selectedConfigs[0].id);
			CIMClass tempCC = currentClass;
			MethodInfo mi;
			
			// Walks up the superclass chain so a Java method or constant registered for an
			// ancestor class also serves subclasses. The nearest registration wins. An empty
			// superclass name ends the walk.
			do{
				mi = getDictionary().getMethodInfo(tempCC.getName(), methodName);
				if(mi != null){
					if(mi.methodName != null){
						return invokeJavaMethod(ctx, obec, method, inParams, outParams, mi, selectedConfigs[0]);
					}
					else {//check if the constant exists
						if(mi.constValue != null)
							return mi.constValue;
					}
				}
				if(tempCC.getSuperClass() != null && tempCC.getSuperClass().length() != 0){
					CIMObjectPath superPath = new CIMObjectPath(tempCC.getSuperClass());
					superPath.setNameSpace(obec.getNameSpace());
					tempCC = cimomHandle.getClass(superPath, true);
				}
				else
					tempCC = null;
			}while(tempCC != null);

			// preProcessService can rename the method to another command, or return one of the
			// error strings, or a message containing "Exception". In those cases no command is run
			// and the message becomes the result.
			String mappedCmd = preProcessService(obec, methodName, inParams, outParams, selectedConfigs[0]);
			String mappedCmd1 = null;
			//Verify that the parameters are ok
			if(mappedCmd == null)
				mappedCmd1 = methodName;
			else{
				if((mappedCmd.equals(invalidParam)) || (mappedCmd.equals(sizeNotSupported)) || 
				    (mappedCmd.indexOf("Exception") != -1)){
					//here you exit the function since the parameters aren't correct
					return createValue(methodResult(vtmpResult,mappedCmd),dataType);
				}
				//take in an new method/service name
				mappedCmd1 = mappedCmd;
			}
			
			String cmd = getDictionary().getDeviceCommand(mappedCmd1);
			// A name with no device command is passed to executeCimCommand.
			if(cmd == null){ 
				//then must potentially be a regular CIM command
				return executeCimCommand(ctx, obec, mappedCmd1, inParams, outParams, selectedConfigs[0]);
			}
			else{
				//map the method to the device commands
				String[] command = null;
				// The in-parameters are handed to the device command as its filter vector.
				RequestContext context = new RequestContext(currentClass, mappedCmd1, obec, null,
					obec.getNameSpace(), false, false, null, null);
				// Some classes keep their command mapping under the class name plus "Access".
				if(needProcessing(currentClass.getName())){
					String tempClassName = currentClass.getName() + "Access";
					command = mapCimToDeviceCommand(context, tempClassName, inParams, selectedConfigs[0]);
				}
				else{
					command = mapCimToDeviceCommand(context, currentClass.getName(), inParams, selectedConfigs[0]);
				}
				// Without a provider configuration file, commands are mapped but never executed,
				// and the default value is returned.
				if(command != null && hasProviderCfgFile){
					for (int h = 0;h < command.length; h++){
						TransactionThread.debugger.Debug("CommonProvider: The command is "+ command[h]);
					}
					executeCmd(command, selectedConfigs[0],obec.getObjectName(), context, vtmpResult);
					if(isNotService(methodName)){
						// For non-service methods the first output line is the return value; empty
						// output throws.
						cv = createValue((String)vtmpResult.get(0),dataType);
						return cv;
					}
					else{		
						methodResponse = methodResult(vtmpResult, mappedCmd1);
						if(methodResponse != null){
							cv = createValue(methodResponse,dataType);
							// The method result string is compared to "0", so postProcessService
							// runs only after a zero result.
							if(methodResponse.equals("0")){ //post-process only when the service returned 0
								postProcessService(obec, inParams, outParams, mappedCmd1, selectedConfigs[0], vtmpResult);
								return cv;
							}
							else
								return cv;
						}
						else
							return cv;
					} //end else invoke service-the usual method
				}
				return cv;
			} //end if cmd loop
		} //end if classLevel loop
		return cv;
	}

	private CIMValue invokeJavaMethod(long ctx, CIMObjectPath obec, CIMMethod method, Vector inParams, 
									  Vector outParams, MethodInfo mi, DeviceConfiguration selectedConfig) throws CIMException{
		int i;
		
		try{
			// The Java method is looked up by name alone on mi.methodProcessor or on this
			// provider. The first public overload found is used, regardless of its parameter
			// types.
			Object mp = (mi.methodProcessor != null ? mi.methodProcessor : this);
			Method pm[] = mp.getClass().getMethods();
			Method m = null;
			
			for(i=0;i<pm.length;i++){
				if(pm[i].getName().equals(mi.methodName)){
					m = pm[i];
					break;
				}
			}
			if (m == null)
				return null;
			// The first argument is always the ProviderContext. Parameter i of the dictionary maps
			// to argument i+1, and in-parameters are matched by name without regard to case. A
			// method with no parameters throws ArrayIndexOutOfBoundsException, which is caught
			// below and logged.
			Object args[] = new Object[m.getParameterTypes().length];
			args[0] = new ProviderContext(ctx, obec, outParams, selectedConfig, this);
			String methodName=null;
			CIMProperty cp = null;
			for (i=0;i<(args.length-1);i++){
				methodName = mi.getCIMParameterName(i);
				for(int z=0;z<inParams.size();z++){
					cp = (CIMProperty)inParams.elementAt(z);
					if(cp != null){
						if(cp.getName().equalsIgnoreCase(methodName)){
							args[i+1] = cp.getValue().getValue();
							break;
						}
					}
				}
				// A missing mandatory parameter returns the invalidParameterCode registered in the
				// dictionary, before the method is invoked. Optional ones are passed as null, and
				// an optional flag of a primitive boolean parameter as false.
				if((args[i+1] == null) && (mi.isMandatory(i)))
					return mi.invalidParameterCode; //ret
				if((args[i+1] == null) && (m.getParameterTypes()[i+1] == boolean.class))
					args[i+1] = Boolean.FALSE;
			}
			
			CIMValue cv = (CIMValue)m.invoke(mp, args);
			return cv;
		}
		catch(ArrayIndexOutOfBoundsException e){
			TransactionThread.debugger.Debug("CommonProvider: Extrinsic method " + mi.methodName +
							" doesn't have the correct amount of parameters or dictionary is not filled propertly!");
		}
		catch(IllegalArgumentException e){
			return mi.invalidParameterCode;
		}
		catch(ClassCastException e){
			TransactionThread.debugger.Debug("CommonProvider: Extrinsic method " + mi.methodName + " doesn't return a CIMValue!");
			e.printStackTrace();
		}
		catch(Exception e2){
			e2.printStackTrace();
		}
		return null;
	}

	public Vector referenceNames(long ctx, CIMObjectPath anAssocPath, CIMObjectPath aSourceCOP, String aRole) {
		TransactionThread.debugger.Debug("CommonProvider: referenceNames, anAssocPath:" + anAssocPath + "\naSourceCOP: " + aSourceCOP);
		Vector association = new Vector();
		return getAssociationInstances(ctx, true, anAssocPath, aSourceCOP, null, aRole, null, false, false, null, true);
	}

	public Vector references(long ctx, CIMObjectPath anAssocPath, CIMObjectPath aSourceCOP, String aRole
						                   , boolean isquiet, boolean ibdonly, String[] propertyList) {
		TransactionThread.debugger.Debug("CommonProvider: references()");
		Vector association = new Vector();
		return getAssociationInstances(ctx, false, anAssocPath, aSourceCOP, null, aRole, null,
									   isquiet, ibdonly, propertyList, true);
	}
	public void setInstance(long ctx, CIMObjectPath obec, CIMInstance cii)
		throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: setInstance()");
	}
	
	/*
	 * setProperty is very simple, only set a single property. 
	 * This API can be invoked multiple times to set several properties.
	 */
	public void setPropertyValue(long ctx, CIMObjectPath obec, String cimClass, String propName, CIMValue propValue)
		throws CIMException{
		TransactionThread.debugger.Debug("CommonProvider: setProperty()");
		
		String[] command;
		RequestContext context = new RequestContext(cimomHandle.getClass(obec, false), "CIM_SETPROPERTY",
			obec, null, obec.getNameSpace(), false, false, propName, propValue);
		DeviceConfiguration config = getBranch(obec)[0];

		// The device of the object is used; a command the device refuses fails the request.
		command=mapCimToDeviceCommand(context, cimClass, null, config);
		if((command != null) && hasProviderCfgFile){
			int rc = executeCmd(command,config,cimClass,context,new Vector());
			if(rc != 0)
				throw new CIMException(CIMException.CIM_ERR_FAILED, Integer.toHexString(rc));
		}
	}
	/*
	 * Returns the property from the keys of the object path if present, otherwise from the instance
	 */
	public CIMValue getFastProperty(final long ctx, final CIMObjectPath cobjectpath, final String className, final String propertyName)
			throws CIMException {
		CIMValue cvReturn=null;
		// Key properties of the path are returned directly, which avoids fetching the instance.
		// Only when none matches is getPropertyValue called.
		for(int y=0;y<cobjectpath.getKeys().size();y++){
			CIMProperty cimprop = (CIMProperty)cobjectpath.getKeys().elementAt(y);
			if(cimprop.getName().equalsIgnoreCase(propertyName)){
				cvReturn = cimprop.getValue();
				TransactionThread.debugger.Debug("CommonProvider: Found property in keys! propValue: " + cvReturn.toString());
				break;
			}
		}
		if(cvReturn == null)
			cvReturn = getPropertyValue(ctx, cobjectpath, className, propertyName);
		return cvReturn;
	}
	
	/**
	 * given a COP, this method returns the COP itself if its name is not a CIM_ class;
	 * otherwise it returns the paths of its subclasses whose names are not CIM_ classes
	 */
	private Vector getSubSet(CIMObjectPath cop){
		Vector list = new Vector();
		// A name containing "CIM_" anywhere, not only as a prefix, is treated as a CIM base class.
		// It is replaced by its subclasses whose names lack "CIM_". If none exist, the result is
		// empty and no associations are found.
		if(cop.getObjectName().indexOf("CIM_") == -1){
			list.addElement(cop);
		}
		else{ //a CIM_ class, look for its subclasses
			try{
				Enumeration enu = cimomHandle.enumClass(cop, true);
				while(enu.hasMoreElements()){
					CIMObjectPath tempCOP = (CIMObjectPath)enu.nextElement();
					CIMElement anElement = cimomHandle.getClass(tempCOP, true);
					if(anElement != null){
						if(anElement.getName().indexOf("CIM_") == -1){
							list.addElement(tempCOP);
						}
					}
					
				}
			}
			catch(CIMException exp){
				exp.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns the instances of the class kept in the repository of the CIMOM.
	 * @param path the object path of the class
	 * @param cimClass the class
	 * @param pathOnly true to return object paths
	 * @param localOnly passed on to the repository
	 * @param deep true to include the subclasses
	 * @return the instances or their object paths
	 */
	public Vector getStaticInstances(CIMObjectPath path, CIMClass cimClass, boolean pathOnly,
		boolean localOnly, boolean deep) throws CIMException{
		Vector instances = ((CIMOMHandleLocal)cimomHandle).getInternalProvider().enumInstances(0, path,
			deep, cimClass, localOnly);
		if(!pathOnly)
			return instances;
		Vector paths = new Vector();
		for(int i=0;i<instances.size();i++){
			paths.add(new CIMObjectPath((CIMInstance)instances.elementAt(i), path.getNameSpace()));
		}
		return paths;
	}

	/**
	 * @return true if the object path names the class or one of its subclasses
	 */
	public boolean checkClassName(long ctx, CIMObjectPath cop, String className){
		if(cop == null || cop.getObjectName() == null)
			return false;
		try{
			CIMObjectPath classPath = new CIMObjectPath(cop.getObjectName(), cop.getNameSpace());
			CIMClass cc = cimomHandle.getClass(classPath, false);
			while(cc != null){
				if(cc.getName().equalsIgnoreCase(className))
					return true;
				if(cc.getSuperClass() == null || cc.getSuperClass().length() == 0)
					break;
				cc = cimomHandle.getClass(new CIMObjectPath(cc.getSuperClass(), cop.getNameSpace()), false);
			}
		}
		catch(CIMException e){
			TransactionThread.debugger.Debug("CommonProvider: checkClassName " + cop + ": " + e);
		}
		return false;
	}

	/**
	 * @return true if the object path names the class (or a subclass) and the object exists
	 */
	public boolean validateCOP(long ctx, CIMObjectPath cop, String className){
		if(!checkClassName(ctx, cop, className))
			return false;
		try{
			return cimomHandle.getInstance(cop, false) != null;
		}
		catch(CIMException e){
			return false;
		}
	}

	/**
	 * @return true if both object paths name objects of the same device: the address before the
	 * first ':' of their server id keys (ProviderDictionary.setPropertyForServerId) is the same
	 */
	public boolean compareServerIP(CIMObjectPath cop1, CIMObjectPath cop2, long ctx) throws CIMException{
		String ip1 = getServerIP(cop1);
		return ip1 != null && ip1.equals(getServerIP(cop2));
	}

	private String getServerIP(CIMObjectPath cop){
		if(cop == null)
			return null;
		String serverId = getDictionary().getPropertyForServerId(cop.getObjectName());
		Vector keys = cop.getKeys();
		for(int i=0;serverId != null && keys != null && i<keys.size();i++){
			CIMProperty key = (CIMProperty)keys.elementAt(i);
			if(key.getName().equalsIgnoreCase(serverId) && key.getValue() != null && key.getValue().getValue() != null){
				String value = key.getValue().getValue().toString();
				int marker = value.indexOf(':');
				return marker == -1 ? value : value.substring(0, marker);
			}
		}
		return null;
	}

	/**
	 * @return true if both key lists hold the same keys with values equal as strings, ignoring case
	 */
	public boolean compareKeyValuePairs(Vector keys1, Vector keys2){
		if(keys1 == null || keys2 == null || keys1.size() != keys2.size())
			return false;
		int countMatch = 0;
		for(int z=0;z<keys1.size();z++){
			CIMProperty prop1 = (CIMProperty)keys1.elementAt(z);
			for(int k=0;k<keys2.size();k++){
				CIMProperty prop2 = (CIMProperty)keys2.elementAt(k);
				if(prop1.getName().equalsIgnoreCase(prop2.getName()) &&
				   String.valueOf(prop1.getValue().getValue()).equalsIgnoreCase(String.valueOf(prop2.getValue().getValue())))
					countMatch++;
			}
		}
		return countMatch == keys1.size();
	}

	/**
	 * @return the security scope (the device) of the object, null when the provider has none
	 */
	public String getSecurityScope(CIMObjectPath cop) throws CIMException{
		return null;
	}

	public CIMObjectPath getSecurityScopeCOP(String securityScope) throws CIMException{
		return null;
	}
}
