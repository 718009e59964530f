package com.ibm.provider.common;

import com.ibm.cim.CIMProperty;

import java.util.HashMap;
import java.util.Vector;

/**
 * Lookup tables for one provider, filled by whoever reads its mapping data and read back by the
 * request code. Every key is built by joining names with ".", ":" or "-", so a name that itself
 * contains the separator can collide with another combination; missing keys give null, or 0 /
 * ENUM_NOTHING / false for the int and boolean getters.
 */
public class ProviderDictionary {
	private HashMap cimClsToDevMap = new HashMap();
	private HashMap cimCmdToDevMap = new HashMap();
	private HashMap cimAttrToDevParmMap = new HashMap();
	private HashMap cimRefsToDevProps = new HashMap();
	private HashMap mandatoryDevParms = new HashMap();
	private HashMap devPropsToCimMap = new HashMap();
	private HashMap associFilterMap = new HashMap();
	private HashMap classToPropMap = new HashMap();
	private HashMap instanceSupportMap = new HashMap();
	private HashMap methodMap = new HashMap();
	private HashMap localMap = new HashMap();
	private HashMap niMap = new HashMap();
	private HashMap niCacheMap = new HashMap();
	private HashMap fullRefMap = new HashMap();
	private HashMap ni2107RefAttributes = new HashMap();
	/**
	 * Stays null until setAllCIMClasses is called; isCIMClassInModel treats that as "no class is
	 * in the model", and getAllCIMClasses returns the null as it is.
	 */
	private Vector cimClasses = null;
	private Vector localAssoc = new Vector();
	private Vector localInst = new Vector();
	/**
	 * Defaults are line 1 for the header and line 3 for the first record; both are only stored
	 * here and handed back through the getters.
	 */
	private int headerLineNumber = 1;
	private int recordStartLineNumber = 3;
	
	
	public static final String CIM_ENUMERATE = "CIM_ENUMERATE";
	public static final String CIM_GETINSTANCE = "CIM_GETINSTANCE";
	public static final String CIM_CREATE = "CIM_CREATE";
	public static final String CIM_DELETE = "CIM_DELETE";
	public static final String CIM_SETPROPERTY = "CIM_SETPROPERTY";
	public static final String CIM_GETPROPERTY = "CIM_GETPROPERTY";

	public static final int ENUM_NOTHING = 0;
	public static final int ENUM_FULL_INSTANCE = 1;
	public static final int GET_ONE_INSTANCE = 2;
	public static final int NI_Support = 1;
	public static final int No_NI_Support = 0;
	public static final int FullRef_Support = 1;
	
	/**
	 * Field separator handed out by getSeperator, a single space unless setSeperator replaces it.
	 */
	private String seperator = " ";
	
	/**
	 * Local instances and associations are kept as vectors so that they can be checked easily.
	 */
	public void addLocalInstance(String className){
		localInst.add(className);
	}
	public boolean isLocalInstance(String className){
		return localInst.contains(className);
	}
	public void addLocalAssociation(String assocClass,String prop){
		// Stored as "assocClass.prop", which isLocalAssociation must rebuild exactly; a duplicate
		// add leaves a second copy in the Vector.
		localAssoc.add(new StringBuffer().append(assocClass).append(".").append(prop).toString());
	}
	public boolean isLocalAssociation(String assocClass,String prop){
		return localAssoc.contains(new StringBuffer().append(assocClass).append(".").append(prop).toString());
	}
	/**
	 * Add the copy properties to a local association.
	 * @param assocClass
	 * @param prop
	 * @param copyClass
	 * @param copyProps
	 */
	public void setCopyProperty(String assocClass,String prop, String copyClass, Vector copyProps){
		// Key is "assocClass.prop.copyClass"; the Vector is stored as given, so later changes to
		// it by the caller show up here.
		localMap.put(new StringBuffer().append(assocClass).append(".").append(prop).append(".").append(copyClass).toString(),copyProps);
	}
	/**
	 * Get copy properties for a local association
	 * @param assocClass
	 * @param prop
	 * @param copyClass
	 * @return  the vector stored by setCopyProperty, or null
	 */
	public Vector getCopyProperty(String assocClass,String prop, String copyClass){	
		Vector v = (Vector)localMap.get(new StringBuffer().append(assocClass).append(".").append(prop).append(".").append(copyClass).toString());
				
		return v;
	}
	public void setMethodInfo(String className,String methodName,MethodInfo mInfo){
		methodMap.put(new StringBuffer().append(className).append(".").append(methodName).toString(),mInfo);
	}
	public MethodInfo getMethodInfo(String className,String methodName){
		return (MethodInfo)methodMap.get(new StringBuffer().append(className).append(".").append(methodName).toString());
	}
	public void setInstanceSupport(String key, int support){
		instanceSupportMap.put(key, new Integer(support));
	}
	/**
	 * An unknown key reads as ENUM_NOTHING (0), the same value as one stored explicitly with 0.
	 */
	public int getInstanceSupport(String key){
		if (instanceSupportMap.get(key) != null)
			return ((Integer)instanceSupportMap.get(key)).intValue();
		else
			return ENUM_NOTHING;
	}
	
	/**
	 * Use this method to store all the CIM Classes that are in the CIM model we are going to use.
	 * @param v Vector of class names (String's)
	 */
	public void setAllCIMClasses(Vector v) {
		// The Vector is kept as given, not copied.
		cimClasses = v;
	}
	/**
	 * Use this method to determine if a class is a part of the model.
	 * @param className String class name
	 */
    public boolean isCIMClassInModel(String className) {
    	if (cimClasses != null)
    		return cimClasses.contains(className);
    	else
    		return false;
    }
    
    /**
     * Gets the Vector (of strings) of all CIM Classes in the model.
     * @return Vector containing the CIM Classes in the model.
     */
    public Vector getAllCIMClasses() {
    	return cimClasses;
    }
	
	/**
	 * getAssociationSupport simply returns whether the Dictionary has filter commands stored for the class/association combination, 
	 * or just the class if the association is null 
	 * @param className
	 * @param associationName
	 * @return boolean
	 */
	public boolean getAssociationSupport(String className, String associationName){
	
		// Class/association filters use "-" as the join, e.g. "Volume-Assoc", unlike the "." keys
		// of most other tables here.
		if (associationName != null)
			return (getDevObjFilter(new StringBuffer().append(className).append("-").append(associationName).toString()) != null);
		else
			return (getDevObjFilter(className) != null);
	}
	
	/**
	 * getAssociationSupport simply returns whether the Dictionary has filter commands stored for the class/association combination, 
	 * or just the class if the association is null 
	 * @param className
	 * @param associationName
	 * @param refName - can be null
	 * @param refValue -- can be null
	 * @return boolean
	 */
	public boolean getAssociationSupport(String className, String associationName, String refName, String refValue){
	
		if (associationName != null)
		{
			// A filter stored for this particular ref name and value, or one for the whole
			// class/association, is enough to answer true.
			if (refName != null)
				return (getDevObjFilter(new StringBuffer().append(className).append("-").append(associationName).toString(), refName, refValue) != null || getDevObjFilter(new StringBuffer().append(className).append("-").append(associationName).toString()) != null);
			else
				return (getDevObjFilter(new StringBuffer().append(className).append("-").append(associationName).toString()) != null);
		}
		else
			return (getDevObjFilter(className) != null);
	}
	
	public CIMProperty[] getCimProperty(String className, String propertyName) {
		// Only the property name is lower-cased, matching setCimProperty, so the property lookup
		// ignores case but the class name does not; a null propertyName throws
		// NullPointerException.
		return (CIMProperty[]) devPropsToCimMap.get(new StringBuffer().append(className).append(".").append(propertyName.toLowerCase()).toString());
	}
	
	/**
	 * [key] className||:||commandName||:||requestLevel -> value deviceCommandName
	 * @param className
	 * @param commandName
	 * @param requestLevel
	 * @return
	 */
	public String getDeviceCommand(String className, String commandName, String requestLevel){
		StringBuffer key = new StringBuffer(className);
		key.append(":").append(commandName).append(":").append(requestLevel);
		return (String) cimCmdToDevMap.get(key.toString());
	}

	/**
	 * [key] className||:||commandName -> value deviceCommandName
	 * @param className
	 * @param commandName
	 * @return
	 */
	public String getDeviceCommand(String className, String commandName){
		// Tries "class:command" first, then falls back to a command-only entry, so a
		// class-specific mapping always takes precedence.
		String key = new StringBuffer().append(className).append(":").append(commandName).toString();
		String devCommand = (String) cimCmdToDevMap.get(key);
		/**
		 * If className:commandName did not return a result, then try using only commandName:
		 */
		if (devCommand == null) {
			devCommand = (String) cimCmdToDevMap.get(commandName);
		}
		return devCommand;
	}

	/**
	 * [key] commandName -> value deviceCommandName
	 * @param commandName
	 * @return
	 */
	public String getDeviceCommand(String commandName){
		return (String) cimCmdToDevMap.get(commandName);
	}

	/**
	 * [key] className -> value deviceObjectName
	 * @param className
	 * @return
	 */
	public String getDeviceObjType(String className){
		return (String) cimClsToDevMap.get(className);
	}

	/**
	 * [key] className||.||associationName||.||propertyName||.||paramName -> String[]
	 * @param className
	 * @param associationName
	 * @param propertyName
	 * @param paramName
	 * @return
	 */
	public String[] getDeviceParam(String className, String associationName, String propertyName, String paramName){
		return (String[]) cimAttrToDevParmMap.get(new StringBuffer().append(className).append(".").append(associationName).append(".").append(propertyName).append(".").append(paramName).toString());
	}

	public String getDeviceRefAttribute(String className, String associationName, String refAttribute){
		return (String)cimRefsToDevProps.get(new StringBuffer().append(className).append(".").append(associationName).append(".").append(refAttribute).toString());
	}

	public int getHeaderLineNumber(){
		return headerLineNumber;
	}

	public HashMap getMandatoryDevParams(String className, String commandName){
		return (HashMap) mandatoryDevParms.get(new StringBuffer().append(className).append(".").append(commandName).toString());
	}

	public int getRecordStartLineNumber(){
		return recordStartLineNumber;
	}

	public String getSeperator(){
		return seperator;
	}

	/**
	 * [key] className||.||propertyName > value CIMProperty[]
	 * @param className
	 * @param propertyName
	 * @param prop
	 */
	public void setCimProperty(String className, String propertyName, CIMProperty[] prop) {
		devPropsToCimMap.put(new StringBuffer().append(className).append(".").append(propertyName.toLowerCase()).toString(), prop);
	}

	/**
	 * [key] commandName -> value deviceCommandName
	 * @param commandName
	 * @param value
	 */
	public void setDeviceCommand(String commandName, String value){
		cimCmdToDevMap.put(commandName, value);
	}
	
	/**
	 * [key] className||:||commandName -> value deviceCommandName
	 * @param className
	 * @param commandName
	 * @param value
	 */
	public void setDeviceCommand(String className, String commandName, String value){
		cimCmdToDevMap.put(new StringBuffer().append(className).append(":").append(commandName).toString(), value);
	}
	
	/**
	 * [key] className||:||commandName||:||requestLevel -> value deviceCommandName
	 * @param className
	 * @param commandName
	 * @param requestLevel
	 * @param value
	 */
	public void setDeviceCommand(String className, String commandName, String requestLevel, String value){
		// Same ":" join as the two-part key, so "A:B" with level "C" and class "A:B:C" map to a
		// single entry.
		StringBuffer key = new StringBuffer(className);
		key.append(":").append(commandName).append(":").append(requestLevel);
		cimCmdToDevMap.put(key.toString(), value);
	}
	
	/**
	 * [key] className -> value deviceObjectName
	 * @param className
	 * @param deviceObjectName
	 */
	public void setDeviceObjType(String className, String deviceObjectName) {
		cimClsToDevMap.put(className, deviceObjectName);
	}
	
	/**
	 * [key] className||.||associationName||.||propertyName||.||paramName -> value String[]
	 * @param className
	 * @param associationName
	 * @param propertyName
	 * @param paramName
	 * @param values
	 */
	public void setDeviceParam(String className, String associationName, String propertyName, String paramName, String[] values){
		cimAttrToDevParmMap.put(new StringBuffer().append(className).append(".").append(associationName).append(".").append(propertyName).append(".").append(paramName).toString(), values);
	}
	
	public void setDeviceRefAttribute(String className, String associationName, String refAttribute, String propertyName){
		cimRefsToDevProps.put(new StringBuffer().append(className).append(".").append(associationName).append(".").append(refAttribute).toString(), propertyName);
	}

	public void setHeaderLineNumber(int line){
		headerLineNumber = line;
	}

	/**
	 * Stores the mandatory device parameters for a class/command combination.
	 * @param className
	 * @param commandName
	 * @param streamId
	 */
	public void setMandatoryDevParams(String className, String commandName, HashMap streamId){
		mandatoryDevParms.put(new StringBuffer().append(className).append(".").append(commandName).toString(), streamId);
	}
	
	public void setRecordStartLineNumber(int line){
		recordStartLineNumber = line;
	}

	public void setSeperator(String seperator){
		this.seperator = seperator;
	}	
	
	public void setDevObjFilter(String key, Command[] c){

		// With no support flag given, the key is recorded with FullRef_Support (1) in
		// instanceSupportMap, which matches ENUM_FULL_INSTANCE.
		setDevObjFilter(key, c, FullRef_Support);
	}	

	public void setDevObjFilter(String key, String refName, String value, Command[] c){

		setDevObjFilter(key, refName, value, c, FullRef_Support);
	}	
	
	/**
	 * Writes to two tables: the filter under key and the support level under the same key,
	 * overwriting any earlier level.
	 */
	public void setDevObjFilter(String key, Command[] c, int instanceSupport){

		associFilterMap.put(key, c);
		instanceSupportMap.put(key, new Integer(instanceSupport));
	}	

	public void setDevObjFilter(String key, String refName, String value, Command[] c, int instanceSupport){

		// The filter goes under "key.refName.value", but the support level is stored under the
		// bare key, so it is shared by every ref value of that key.
		associFilterMap.put(new StringBuffer().append(key).append(".").append(refName).append(".").append(value).toString(), c);
		instanceSupportMap.put(key, new Integer(instanceSupport));
	}	

	public Command[] getDevObjFilter(String key){

		return (Command[]) associFilterMap.get(key);
	}	
	
	public Command[] getDevObjFilter(String key, String refName, String value){

		return (Command[]) associFilterMap.get(new StringBuffer().append(key).append(".").append(refName).append(".").append(value).toString());
	}	

	public void setPropertyForServerId(String className, String key){
		classToPropMap.put(className, key);
	}

	public String getPropertyForServerId(String className){
		return (String) classToPropMap.get(className);	
	}

	/**
	 * getNIAssocSupport returns the NI support flag stored for the class/association combination, 
	 * or just the class if the association is null 
	 * @param className
	 * @param associationName
	 * @return int
	 */
	public int getNIAssocSupport(String className, String associationName){
	
		if (associationName != null)
			return getNISupport(new StringBuffer().append(className).append("-").append(associationName).toString());
		else
			return getNISupport(className);
	}
	/**
	 * Returns the NI support flag stored for the class/association combination, 0 if there is none.
	 * @param className
	 * @param associationName
	 * @return int
	 */
	public int getNISupport(String className, String associationName){
		// Absence reads as 0, the same as No_NI_Support.
		if(niMap.get(new StringBuffer().append(className).append("-").append(associationName).toString()) != null)
			return ((Integer)niMap.get(new StringBuffer().append(className).append("-").append(associationName).toString())).intValue();
		else
			return 0;  // null means no NI support
	}	
	/**
	 * Returns the NI support flag stored for the key, 0 if there is none.
	 * @param key
	 * @return int
	 */
	public int getNISupport(String key){
		if(niMap.get(key) != null)
			return ((Integer)niMap.get(key)).intValue();
		else
			return 0;  // null means no NI support
	}	
	
	public void setNISupport(String className, String associationName, int noNISupportFlag){

		// A null associationName becomes the text "null" in the key, whereas getNIAssocSupport
		// looks up the bare className for a null association.
		niMap.put(new StringBuffer().append(className).append("-").append(associationName).toString(), new Integer(noNISupportFlag));
	}	
	
	public void setNISupport(String key, int noNISupportFlag){

		niMap.put(key, new Integer(noNISupportFlag));
	}	
	
	
	public void setNdevHash(String key, Command[] c){

		niCacheMap.put(key, c);
	}	
	
	public Command[] getNdevHash(String key){

		return (Command[]) niCacheMap.get(key);
	}	

	public String get2107RefAttribute(String className, String associationName, String refAttribute){
		return (String)ni2107RefAttributes.get(new StringBuffer().append(className).append(".").append(associationName).append(".").append(refAttribute).toString());
	}

	public void set2107RefAttribute(String className, String associationName, String refAttribute, String propertyName){
		ni2107RefAttributes.put(new StringBuffer().append(className).append(".").append(associationName).append(".").append(refAttribute).toString(), propertyName);
	}
	
	/**
	 * getFullRefSupport simply returns whether the Dictionary has an hashmap entry for supporting full references for a class
	 * @param className
	 * @return boolean
	 */
	public boolean getFullRefSupport(String className){
		// Only presence matters; the stored value is not read.
		if(fullRefMap.get(className) != null)
			return true;
		else
			return false; 
	}	
	/**
	 * set FullRef Support 
	 * @param className
	 */
	public void setFullRefSupport(String className){

		fullRefMap.put(className, new Integer(FullRef_Support));
	}
}
