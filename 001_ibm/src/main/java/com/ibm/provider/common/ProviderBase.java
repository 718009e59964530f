package com.ibm.provider.common;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;
import com.ibm.cim.UnsignedInt8;
import com.ibm.cimom.CIMOMHandle;
import com.ibm.cimom.CIMOMHandleLocal;
import com.ibm.http.TransactionThread;
import com.ibm.itccli.provider.ProviderConfigReader;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is the base class for all provider. The actual provider needs to 
 * derive from this base class and overwrite some methods as needed. 
 * Most methods in this class are for the derived class to override.
 */
public abstract class ProviderBase {
	protected ProviderDictionary dictionary = null;
	protected CIMOMHandle cimomHandle;
	protected DeviceConfiguration[] deviceConfigs;			
	
	private String cimomFile = "cimom.bat";	
	private String cofFile = "provider-cfg.xml";
	protected ProviderConfigReader configFile;
	//Information about the device being configured
	protected boolean hasProviderCfgFile ;
	protected String[] configFileInfo; 	
	/** The services of the device API, filled by getAPI (key: address) */
	protected Hashtable apiServices = new Hashtable();
	
	/**
	 * This mehtod is called to construct the actual device command based
	 * on the request, the filter properties and the configuration information
	 * <p>The method needs to be overriden in the derived class.
	 * @param context the request; its sourceCOP is the cim object path
	 * @param deviceCommand the base device command
	 * @param objType the device object
	 * @param filters the filter properties
	 * @param config the configuration information
	 * @return the formatted actual device command
	 */	
	public abstract String[] createDeviceCmd(RequestContext context, String deviceCommand,
		String objType, Vector filters, DeviceConfiguration config);
		
	/**
	 * This function creates the header of the device command result. 
	 * The header is a vector contains the token of the first line
	 * @param line the string of the first line
	 * @return a vector of the header tokens
	 */	
	public Vector createHeader(String line) {
		StringTokenizer st = new StringTokenizer(line,
			getDictionary().getSeperator());
	
		Vector eleVect = new Vector();
		// The loop ends only when nextToken throws NoSuchElementException at the end of the line.
		// An empty line gives an empty header.
		try {
			while (true) {
				String key = st.nextToken();
				eleVect.addElement(key);	
			}	
		} catch (NoSuchElementException ne) {
		}	
		
		return eleVect;
	}	
	
	protected CIMValue createValue(String value, CIMDataType type)	{
        Vector vec = null;
        Vector intVec = null;

		// The numeric case labels are CIMDataType type codes, grouped as the comments name them.
		// Anything not listed is passed through as a String.
		switch(type.getType()) {
			// integer types
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// A null or non-numeric value throws NumberFormatException to the caller.
				Integer intValue = Integer.valueOf(value); 
				return unsigned(new CIMValue(intValue, type));			
			// 64 bit integer types
			case 7:
			case 8:
				Long longValue = Long.valueOf(value);
				return unsigned(new CIMValue(longValue, type));
			// real types
			case 11:
			case 12:
				Double d = Double.valueOf(value);
				return new CIMValue(d, type);
			// integer array types
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				// Array values are comma-separated. Empty items are skipped by StringTokenizer, so
				// "1,,2" yields two elements. Numeric tokens are not trimmed, so "1, 2" throws
				// NumberFormatException.
				StringTokenizer st = new StringTokenizer(value, ",");
				intVec = new Vector(st.countTokens());
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					intVec.addElement(Integer.valueOf(token));
				}
				return new CIMValue(intVec, type);
			// 64 bit integer array types
			case 27:
			case 28:
				st = new StringTokenizer(value, ",");
				Vector longVec = new Vector(st.countTokens());
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					longVec.addElement(Long.valueOf(token));
				}
				return new CIMValue(longVec, type);
			// string array type
			case 29:
				st = new StringTokenizer(value, ",");
				vec = new Vector(st.countTokens());
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					vec.addElement(token.trim());
				}
				return new CIMValue(vec, type);
			// real array types
			case 31:
			case 32:
				st = new StringTokenizer(value, ",");
				Vector dVec = new Vector(st.countTokens());
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					dVec.addElement(Double.valueOf(token));
				}
				return new CIMValue(dVec, type);
			default:
				return new CIMValue(value, type);
		}	
	}		
		
	/**
	 * @return the value of an unsigned integer type as the CIM library's class of that type
	 *         (UnsignedInt8/16/32/64), the form in which the providers read such property values
	 */
	private static CIMValue unsigned(CIMValue val) {
		if (val == null) return null;
		String n = val.getValue().toString();
		switch (val.getType().getType()) {
			case CIMDataType.UINT8: return new CIMValue(new UnsignedInt8(n), val.getType());
			case CIMDataType.UINT16: return new CIMValue(new UnsignedInt16(n), val.getType());
			case CIMDataType.UINT32: return new CIMValue(new UnsignedInt32(n), val.getType());
			case CIMDataType.UINT64: return new CIMValue(new UnsignedInt64(n), val.getType());
		}
		return val;
	}

	/**
	 * This function update the underplaying CIMProperty of a CIMInstance. 
	 * If this property is an array, then new value will be
	 * set into the right slotad of the array as specified. Otherwise, the
	 * new property value is always updated.
	 * @param newValue the new value for the property
	 * @param prop that to be updated
	 * @param slot the index of the array in which to set the new value
	 * @see #mapDeviceAttrToCim	 */		
	protected void setCimValue(Object newValue, CIMProperty prop, int slot) {
		Vector strVec = null;
		Vector vec = null;	
        
		CIMDataType type = prop.getType();
        CIMValue val = null;
        
		if (type == null) return;
		
		switch (type.getType()) {
			// integer types
			case CIMDataType.UINT8:
			case CIMDataType.SINT8:
			case CIMDataType.UINT16:
			case CIMDataType.SINT16:
			case CIMDataType.UINT32:
			case CIMDataType.SINT32:
				// A newValue of any other type leaves val null, and the property is then set to
				// null.
				if(newValue instanceof String){
					val = new CIMValue(Integer.valueOf((String)newValue), type);
				}else if(newValue instanceof Integer){
					val = new CIMValue((Integer)newValue, type);
				}
                prop.setValue(unsigned(val));
				break;

            // 64 bit integer types
            case CIMDataType.UINT64:
			case CIMDataType.SINT64:
				if(newValue instanceof String){
					val = new CIMValue(Long.valueOf((String)newValue), type);
				}else if(newValue instanceof Long){
					val = new CIMValue((Long)newValue, type);
				}
                prop.setValue(unsigned(val));
                break;		
				
			// string type
			case CIMDataType.STRING:
				val = new CIMValue((String)newValue, type);
				prop.setValue(val);
				break;
			
            // real types
            case CIMDataType.REAL32:
			case CIMDataType.REAL64:
				if(newValue instanceof String){
					val = new CIMValue(Double.valueOf((String)newValue), type);
				}else if(newValue instanceof Double){
					val = new CIMValue((Double)newValue, type);
				}
           		prop.setValue(val);
				break;
			
            // integer array types
            case CIMDataType.UINT8_ARRAY:
			case CIMDataType.SINT8_ARRAY:
			case CIMDataType.UINT16_ARRAY:
			case CIMDataType.SINT16_ARRAY:
			case CIMDataType.UINT32_ARRAY:
			case CIMDataType.SINT32_ARRAY:
				val = prop.getValue();
				if ( val != null && !val.isNullValue() ) {
					// A value can arrive wrapped in a second CIMValue; this unwraps one level
					// before the Vector is read.
					if (val.getValue() instanceof CIMValue) {
						val = (CIMValue) val.getValue();
					}
					vec = (Vector) val.getValue();
				}
				else {
					vec = new Vector();
				}
					
				// A slot of -1 means append. Example: a vector of size 2 with slot -1 writes index
				// 2 and grows the vector to size 3.
				if (slot == -1) slot = vec.size();
				// setSize pads with nulls, so writing slot 5 into an empty vector leaves indexes 0
				// to 4 null.
				if (vec.size() <= slot) vec.setSize(slot+1);
				
				// A newValue that is neither String nor Integer still grows the vector, but leaves
				// the slot null.
				if(newValue instanceof String){
					vec.setElementAt(Integer.valueOf((String)newValue), slot);
				}else if(newValue instanceof Integer){
					vec.setElementAt(newValue, slot);
				}
					
				val = new CIMValue(vec, type);
				prop.setValue(val);
				break;
			
            // 64 bit integer array types
            case CIMDataType.UINT64_ARRAY:
			case CIMDataType.SINT64_ARRAY:
				val = prop.getValue();
				if ( val != null && !val.isNullValue() ) {
					if (val.getValue() instanceof CIMValue) {
						val = (CIMValue) val.getValue();
					}
					vec = (Vector) val.getValue();
				}
				else {
					vec = new Vector();
				}
				
				if (slot == -1) slot = vec.size();
				if (vec.size() <= slot) vec.setSize(slot+1);

				if(newValue instanceof String){
					vec.setElementAt(Long.valueOf((String)newValue), slot);
				} else if(newValue instanceof Long){
					vec.setElementAt(newValue, slot);
				}
					
				val = new CIMValue(vec, type);
				prop.setValue(val);
				break;
				
			// string array type
			case CIMDataType.STRING_ARRAY:
				val = prop.getValue();
				if ( val != null && !val.isNullValue() ) {
					if (val.getValue() instanceof CIMValue) {
						val = (CIMValue) val.getValue();
					}
					
					strVec = (Vector) val.getValue();
				}
				else {
					strVec = new Vector();
				}
				
				if (slot == -1) slot = strVec.size();
				if (strVec.size() <= slot) strVec.setSize(slot+1);
				// The string array case stores newValue as given, without trimming or a type
				// check.
				strVec.setElementAt(newValue, slot);

				val = new CIMValue(strVec, type);
				prop.setValue(val);
				break;
			
            // real array types
            case CIMDataType.REAL32_ARRAY:
			case CIMDataType.REAL64_ARRAY:
				val = prop.getValue();
				if ( val != null && !val.isNullValue() ) {
					if (val.getValue() instanceof CIMValue) {
						val = (CIMValue) val.getValue();
					}
					vec = (Vector) val.getValue();
				}
				else {
					vec = new Vector();
				}
				
				if (slot == -1) slot = vec.size();
				if (vec.size() <= slot) vec.setSize(slot+1);

				if(newValue instanceof String){
					vec.setElementAt(Double.valueOf((String)newValue), slot);
				}else if(newValue instanceof Double){
					vec.setElementAt(newValue, slot);
				}
					
				val = new CIMValue(vec, type);
				prop.setValue(val);
			
                break;

            default:
				val = new CIMValue(newValue, type);
				prop.setValue(val);
				break;
		}	
	}

    
	/**
	 * This function can be called by the derived class
     * to do post-processing of the object in order to
     * finish populating the object. The default implementation is empty.
	 * @param classObj the CIMClass
	 * @param nameSpace the name space of the CIMClass 
     * @param attrValues a hash map that contains the attributes and values
     *        read from the device
     * @param cimInstance the CIMInstance
     * @param deviceConfig the DeviceConfiguration
     * @param extraAttrs extra information that can help populating the object
	 */	
    public void doPostProcessing(CIMClass classObj, String nameSpace, 
       HashMap attrValues, CIMInstance cimInstance, 
       DeviceConfiguration deviceConfig, Vector extraAttrs) { }		
		
	/**
	 * This method is called to parse the device return string and convert
	 * the lines to cim objects.
	 * @param objectName	the name of the class
	 * @param lines	the device return lines
	 * @param objects	the vector of cim objects
	 * @param nameSpace	the name space of the cim class
	 * @param returnPaths	<code>true</code> if return paths
	 * @param devConfig	the device configuration
	 * @see #populateOneObject	 */			

	public void mapCmdToCim(String objectName, Vector lines,
		Vector objects, String nameSpace, boolean returnPaths,
		DeviceConfiguration devConfig) {
		mapCmdToCim(objectName, lines, objects, nameSpace, returnPaths,
			devConfig, objectName);	
	}			
	
	public void mapCmdToCim(String objectName, Vector lines,
		Vector objects, String nameSpace, boolean returnPaths,
		DeviceConfiguration devConfig, String classPath) {
        
		Vector eleVect = null;	
		// With no lines, objects is left unchanged.
		if (lines.size() <= 0) return;

		//process each attribute of one device object
		Vector extraAttr = populateExtraAttribute(objectName, devConfig);
		HashMap hm = new HashMap();
		for (int i=0;i < lines.size(); i++) {
			// The header line must come before the first record line. Otherwise eleVect is still
			// null when records are parsed.
			if (i == getDictionary().getHeaderLineNumber()) {
			//this is header line	
				String line = (String) lines.elementAt(i);
				eleVect = createHeader(line);
			} else if (i >= getDictionary().getRecordStartLineNumber()) {
                String line = (String) lines.elementAt(i);

                // populateOneObject returns null when the class cannot be read, and objs.size()
                // would then throw.
                Vector objs = populateOneObject(objectName, nameSpace, line,
                	returnPaths, eleVect, devConfig, extraAttr, classPath);
				for ( int j=0; j<objs.size(); j++) {
					// Results are gathered in a HashMap keyed by the object itself, so equal
					// objects from different lines collapse to one. The order added to objects
					// follows the map, not the lines.
					hm.put(objs.elementAt(j), objs.elementAt(j));
				}	
            }
			
        }	
        Iterator itr = hm.values().iterator();
        while(itr.hasNext()){
        	objects.add(itr.next());
        }
    }	
			
	/**
	 * This function maps one line of the device data to the attributes of cim objects.
	 * An attribute that carries several values produces one object per value.
	 * @param objectName the class name of the cim object, possibly with a Type extension
	 * @param nameSpace the name space of the cim class
	 * @param line the return line of the device data
	 * @param returnPaths <code>true</code> if return object paths
	 * @param eleVect the header of the device data
	 * @param devConfig the device information
	 * @param extraAttr extra information for the post-processing
	 * @param classPath the class name used for the attribute mapping
	 * @return a vector of the object instances, or null if the class can not be read
	 * @see #createHeader	 */	
	private Vector populateOneObject(String objectName, String nameSpace, 
		String line, boolean returnPaths, Vector eleVect, 
		DeviceConfiguration devConfig, Vector extraAttr, String classPath) {
		
		Vector vect = new Vector(); 
		
		/* Values of the attribute that expands into several objects */
		Vector vec = null;
		CIMProperty cimProp = null;
		String multiAttrName = null;
		String propName = null;
		String pathString = objectName;
		
		// indexOf must be greater than 0, so a name that begins with "Type" keeps its full name.
		// "DiskTypeOne" becomes the path class "Disk".
		if ( (objectName.indexOf("TypeOne") > 0) ||
		     (objectName.indexOf("TypeTwo") > 0) ) {
			pathString = objectName.substring(0, objectName.indexOf("Type"));
		}

			
		/* Let's create objPath, where no extension types */
		CIMObjectPath objPath = new CIMObjectPath(pathString);
		CIMValue val = null;
	
		CIMClass returnClass = null;
		CIMInstance obj = null;
		
		// The host is set to a fixed marker string; the same marker is used on every path built in
		// this class.
		objPath.setHost("$$Not$$Set$$");
		objPath.setNameSpace(nameSpace);

		try {
			returnClass = cimomHandle.getClass(objPath, false);	
			
			/* Construct an INSTANCE, where no extension types */
			obj = returnClass.newInstance();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}	
		
		TransactionThread.debugger.Debug(
		  "CommonProvider: populateOneObject(), returnClass is " +
		  returnClass.getName());
	
		StringTokenizer st = new StringTokenizer(line, 
			getDictionary().getSeperator());
		HashMap preData = new HashMap();
		
		try {
			// Tokens are matched to header names by position k; a token past the end of the header
			// throws ArrayIndexOutOfBoundsException, which the NoSuchElementException handler
			// below does not catch.
			for (int k=0; true; k++) {
				String token = st.nextToken();
				/* A quoted string may contain the separator as its content */
				String endstring = "\"";
				if(!token.startsWith("\""))
					endstring = "'";
				if((token.startsWith("\"") || token.startsWith("'"))
					&& !(token.length() > 1 && token.endsWith(endstring))){
					while(st.hasMoreTokens()){
						String nextToken = st.nextToken();
						token = token + " " + nextToken;
						// If no later token closes the quote, the rest of the line is joined into
						// this one token.
						if(nextToken.endsWith(endstring))
							break;
					}
				}
								
				propName = (String)eleVect.elementAt(k);
					
				/* If any reference or non-system parsing is required */
				if ( needProcessing(pathString) ) {
					Vector moreValue = new Vector();
							
					token = processAttribute(pathString,
						propName, token, devConfig, moreValue);

					if ( moreValue.size() > 0 ) {
						vec = moreValue;
						multiAttrName = propName;
						CIMProperty[] props = getDictionary().getCimProperty(pathString, propName);
						if ( props != null ) {
							cimProp = props[0];
						}
					}					
				}	
				
				/* This does name determination and property to value mapping */
				if ( classPath.equals(objectName) ) {
					mapDeviceAttrToCim(pathString, propName, token, obj);
				} else {
					mapDeviceAttrToCim(classPath, propName, token, obj);
				}
				preData.put(propName, token);
			}
		} catch(NoSuchElementException ne) {
			//populateOneObject to last token	
		}

		// If clearInst returns true for the parsed row, no instance is built and an empty vector
		// is returned.
		if ( !clearInst(pathString, preData) ) {
			CIMInstance newObj = obj;
			int j = 0;
			// The loop makes one instance for each value in vec, starting from obj and then from
			// clones of obj. With no multi-valued attribute, vec stays null and the body runs
			// once.
			do {
				// Only the most recent attribute that returned extra values from processAttribute
				// expands the row. An earlier one is overwritten by a later one.
				if ( multiAttrName != null && vec.size() > j ) {
					String useOBJ = (String)vec.get(j);
					if ( cimProp != null ) {
						val = new CIMValue(useOBJ, cimProp.getType() );
						newObj.setProperty(cimProp.getName(), val);
					}
					else {
						// With no mapped CIM property, the extra value goes into preData only, so
						// reference resolution and post-processing of this copy see it in place of
						// the original token.
						preData.put(multiAttrName, useOBJ);
					}
				}

				if (returnClass.getQualifier("Association") == null) {	
					Vector prop = completeKeyProperties(returnClass, nameSpace, newObj);
					for (int i=0;i < prop.size(); i++) {
						CIMProperty p = (CIMProperty)prop.elementAt(i);
						newObj.setProperty(p.getName(), p.getValue() );
					}
				} else if ( classPath.equals(objectName) ) {
					resolveReferences(returnClass, objectName, nameSpace, preData, newObj, devConfig);
				} else {
					resolveReferences(returnClass, classPath, nameSpace, preData, newObj, devConfig);
				}
					
				doPostProcessing(returnClass, nameSpace, preData, newObj, devConfig, 
					extraAttr);
			
				if (returnPaths) {
					CIMObjectPath returnPath = (CIMObjectPath)objPath.clone();
					Vector vc = newObj.getKeyValuePairs();
					returnPath.setKeys(vc);
					vect.add(returnPath);
				}
				else vect.add(newObj);

				if ( vec != null ) {
					// This return skips nothing, since the clone below is only needed when another
					// value remains. Example: vec of size 3 gives instances for j = 0, 1 and 2,
					// then returns.
					if ( vec.size() <= j + 1 ) {
						return vect;
					}
					// Each further instance is cloned from obj, not from the previous copy, so
					// keys filled in on one copy do not carry over to the next.
					newObj = (CIMInstance)obj.clone();
					j++;
				}
			} while ( vec != null );
		}
		return vect;			
	}	

	/**
	 * This function maps the CIM request to the device commands and executes
	 * the result. If there are problems on mapping between the CIM request
	 * to the device operation and object, then a empty vector is returned. 
	 * @param context the CIM request 
	 * @param className the className of the CIM object
	 * @param filters the filter properties
	 * @param config the configuration information	 * @return the device data of a vector of strings
	 * @see #mapCimToDeviceCommand
	 * @see #executeCmd	 */		
	public Vector processCimCommand(RequestContext context, String className,
		Vector filters, DeviceConfiguration config) {

		Vector result = null;
		String[] deviceCommand = 
			mapCimToDeviceCommand(context, className, filters, config);

		if (deviceCommand == null) {
			result = new Vector();
			return result;
		}
		
		for( int devCmdItr =0 ; devCmdItr < deviceCommand.length ; devCmdItr++){
			TransactionThread.debugger.Debug(
			"CommonProvider: " + deviceCommand[devCmdItr]);
		}
		// The lines the device returned are mapped whatever its return code.
		result = new Vector();
		executeCmd(deviceCommand, config, className, context, result);
		return result;
	}

	/**
	 * This function takes final jobs to handle reference problems,
	 * such as to construct reference based on the attribute value.
	 * @param returnClass the CIMClass representing this CIM object
	 * @param className the class name before the attribute re-mapping
	 * @param nameSpace the name space of the classes
	 * @param attrValues the hash map from pre-process attribute to the corresponding
	 *                    value from the device.
	 * @param obj the object to be constructed
	 * @param devConfig the device connection configuration
	 */
	private void resolveReferences(CIMClass returnClass, String className, String nameSpace, HashMap attrValues,
			CIMInstance obj, DeviceConfiguration devConfig) {
    
		try {
			Vector v = returnClass.getProperties();	
			for (int i=0;i < v.size(); i++) {
				CIMProperty prop = (CIMProperty)v.elementAt(i);
				if (prop.isReference()) {
					String propName = prop.getName();
					String cn = prop.getType().getRefClassName();
					// getRealRefClassName may give a subclass that depends on the row values; by
					// default it is the declared reference class.
					String realRefClassName = getRealRefClassName(returnClass, nameSpace, attrValues, cn,
						propName, devConfig);
					CIMClass refClass = cimomHandle.getClass(
						new CIMObjectPath(realRefClassName, nameSpace), false);
					Vector keys = refClass.getKeys();
					CIMObjectPath path = new CIMObjectPath(realRefClassName, nameSpace);
					path.setHost("$$Not$$Set$$");
					for (int j=0;j < keys.size(); j++) {
						CIMProperty key = (CIMProperty)keys.elementAt(j);
						String keyName = key.getName();
                        String attrName = "";
                        // When the request class differs from the CIM class, reference attributes
                        // are looked up under the request class name, so that name's mapping
                        // applies.
                        if ( !returnClass.getName().equalsIgnoreCase(className) ) {
						    attrName = 
                                getDictionary().getDeviceRefAttribute(className,
                                propName, keyName);
                        }
                        else {
						    attrName = 
                                getDictionary().getDeviceRefAttribute(returnClass.getName(),
                                propName, keyName);
                        }
						CIMValue val = null;
						CIMDataType type = refClass.getProperty(keyName).getType();		
                        String attrOBJ = null;
                        
                        if ( attrName != null ) {
						    attrOBJ = (String)attrValues.get(attrName);
                        }
						// needModifyKey takes priority over the dictionary attribute, and the
						// derived class's value is used even when attrName is null.
						if ( needModifyKey(className, realRefClassName,
                            propName, keyName) ) {
							attrOBJ = modifyKeyValue(className, realRefClassName, attrValues, keyName,
								attrName, attrOBJ, devConfig);
							val = createValue(attrOBJ, type);
						}	
                        else if ( attrName != null ) {
							val = createValue(attrOBJ, type);
                        }
						else {
							// If there is neither a device attribute nor a modify rule, the key
							// falls back to a static value; null is allowed here.
							val = getStaticKeyValue(refClass, nameSpace, keyName, type);
						}
						path.addKey(keyName, val);
					}
					// 41 is the reference data type
					obj.setProperty(propName, 
						new CIMValue(path, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)) );	
				}
			}
		} catch ( CIMException ce ) {
			ce.printStackTrace();
		}
	}

	/**
	 * This function is called from the CIMOM to take a request and process it. This entry
	 * point handles the locally created objects and creates the device objects.
	 * @param context The request: the class being processed (cimClass), the operation to perform
	 *                (command), the CIMObjectPath to use for processing (sourceCOP), the name space
	 *                (nameSpace), whether object paths are returned (pathOnly) and whether the
	 *                request is being made for an association (isAssociation)
	 * @return A list of objects processed on the className value and depending on the passed in flags
	 */
	public Vector processCimRequest(RequestContext context) throws CIMException {

		Vector result = new Vector();
		String className = context.cimClass.getName();
		CIMObjectPath path = context.sourceCOP;
		String nameSpace = context.nameSpace;
		boolean returnPaths = context.pathOnly;
		boolean forAssoc = context.isAssociation;
		boolean hasKey = false;
		Vector keys;
		int commandType;
		// hasKey becomes true when the path has no keys, which is the opposite of its name; it is
		// passed on unchanged.
		if ( path != null ) { 
			keys = path.getKeys();
			if (keys == null || keys.isEmpty()) {
				hasKey = true;
			}
		}
	
		commandType = isOneObject(path, className, forAssoc);
		if (commandType == 1) {
			Vector vec = new Vector();
			vec = doServiceProcessing(className, null, nameSpace, returnPaths, path);
			result.addAll(vec);
		}
		else {
			DeviceConfiguration[] devConfig = context.deviceConfigs != null ?
				context.deviceConfigs : getBranch(path);
			for ( int i=0; i<devConfig.length; i++) {
				String targetClassName = null;
                if ( !forAssoc ) {
                    targetClassName = className;
                }
				else {
                    // Association targets are keyed as "className-objectName", the form the
                    // dictionary uses for association commands.
                    targetClassName = className+"-"+path.getObjectName();
				}
                TransactionThread.debugger.Debug("CommonProvider: processCimRequest() for " + targetClassName );
				if ( commandType == 2 ) {
					result.addAll(processStorageSettingAssoc(0, path, className, nameSpace,
						returnPaths, devConfig[i]) );
				}
				else if ( devConfig[i].isESSNNN() && getDictionary().getNdevHash(targetClassName) != null ) {
					// Served from the cache of the device API, associations included.
					result.addAll(processMM(context, devConfig[i]));
				}
				else if ( forAssoc && needProcessAssoc(className, path.getObjectName()) ) {
					result.addAll(processControllerAssoc(0, path, className, context.sourceRole,
						devConfig[i], nameSpace, returnPaths) );
				}
				else if ( isAPIObject(className) ) {
					// Served through the device API rather than device commands.
					result.addAll(processAPI(context, devConfig[i]));
				}
				else {
					// Local associations are answered from the path keys alone; the device is
					// queried only when this returns false.
					if ( !processLocalInstances(context, devConfig[i], result, nameSpace, forAssoc) ) {
						result.addAll(processOneDevice(context, devConfig[i], className,
							targetClassName, hasKey));
					}
				}
			}
		}
		if ( forAssoc && context.assocClass != null ) {
			// Objects of the association that the repository keeps
			getStaticAssociations(0, context, className, returnPaths, result);
		}

		return result;
	}		

	private Vector processOneDevice(RequestContext context, DeviceConfiguration devConfig,
		String className, String targetClassName, boolean hasKey) {

		CIMObjectPath path = context.sourceCOP;
		String nameSpace = context.nameSpace;
		boolean returnPaths = context.pathOnly;
		Vector vec1 = new Vector();
		Vector result = new Vector();
        Vector filterResult = new Vector();

		Vector cmdKeys = getCmdKeys(className);
        // With no command keys, the target class name itself is used as the one key.
        if ( cmdKeys.size() == 0 ) {
            cmdKeys.addElement(targetClassName);
        }

		for ( int i=0; i<cmdKeys.size(); i++ ) {
			String cmdKey = (String)cmdKeys.get(i);
			Command[] devOjbFilter = getDictionary().getDevObjFilter(cmdKey);
			if ( devOjbFilter != null ) {	
				boolean notMulti = true;
				// A command list with more than one entry and no sequence filter on the first
				// entry is treated as several separate commands. Each result is mapped on its own
				// using that command's class for the attribute mapping.
				if ( devOjbFilter.length > 1 && devOjbFilter[0].filterSeqName == null ) {
					notMulti = false;
				}
			
				for ( int ii=0; ii<devOjbFilter.length; ii++) {						
                    String handleClass = devOjbFilter[ii].aClass;
                    Vector filterNames = devOjbFilter[ii].filterName;
                    Vector filterSeqNames = devOjbFilter[ii].filterSeqName;
                    if ( needProcessing(handleClass) ) {
                        // className is reassigned here and stays changed for the commands and keys
                        // that follow.
                        className = handleClass + devOjbFilter[ii].type;
                    }
                    TransactionThread.debugger.Debug( "CommonProvider: for key " + cmdKey +
                        ", Command class is" + className + ", filterName is " + filterNames +
                        ", filterSeqName " + filterSeqNames);
                    // When hasKey is set, the first command runs without filters.
                    if ( hasKey && ii == 0 ) {
                        filterNames = null;
                    }					
                    if ( notMulti ) {
                        handleClass = className;
                    }
                    vec1 = processCimCommand(context, handleClass, filterNames, devConfig);

					filter(vec1, filterResult, filterNames, filterSeqNames, path, ii);
                    filterAssigned(vec1, className);
					if ( !notMulti ) {
						mapCmdToCim(className, vec1, result, nameSpace, returnPaths,
							devConfig, handleClass);
					}
				}
				// In the single-command case, only the output of the last command in the list is
				// mapped.
				if ( notMulti ) {
					mapCmdToCim(className, vec1, result, nameSpace, returnPaths,
						devConfig);
				}
				if ( needProcessing(className) ) {
					Vector serviceResult = new Vector();
					serviceResult = doServiceProcessing(className, devConfig, nameSpace,
						returnPaths, path);
					result.addAll(serviceResult);
				}
			}
			else {
					Vector serviceResult = new Vector();
					serviceResult = doServiceProcessing(className, devConfig, nameSpace,
						returnPaths, path);
					result.addAll(serviceResult);
			}
		}

		return result;
	
	}

	/**
	 * This function returns the device configurations that handle the given path.
	 * The default implementation returns all configured devices.
	 * @param path the cim object path
	 * @return the device configurations
	 */
	public DeviceConfiguration[] getBranch(CIMObjectPath path) {
		
		return deviceConfigs;
	}

	public Vector doServiceProcessing(String className, DeviceConfiguration
			devConfig, String nameSpace, boolean returnPaths, CIMObjectPath path) {

		Vector results = new Vector();
		return results;	
	}

	public String preProcessService(CIMObjectPath path, String wd, Vector inputs, Vector outputs, 
		DeviceConfiguration devConfig) {

		return null;
	}

	public void postProcessService(CIMObjectPath path, Vector inputs, Vector outputs,
			String wd, DeviceConfiguration devConfig, Vector result) {
	}

	/**
	 * The default implementation treats every class as not a service
	 */
	public boolean isNotService(String className) { return true; }

	public String methodResult(Vector out, String dir) {

		return null;
	}

	public CIMValue executeCimCommand(long linenum,
			CIMObjectPath path,
			String wd,
			Vector inputs,
			Vector outputs,
			DeviceConfiguration config) {		
		return null;
	}

	/**
	 * This function executs the commands and return the results in a string vector
	 * This method is meant to be defined in the derived class which knows which
	 * attributes to expect from the return data
	 * @param deviceCmd the device command to be executed
	 * @param devConfig the device information on how to connect, etc
	 * @param className the name of the class under request, null for a plain command
	 * @param context the request, null for a plain command
	 * @param result receives the lines of the device data
	 * @return the return code of the device
	 */
	public abstract int executeCmd(String[] deviceCmd, 
		DeviceConfiguration devConfig, String className, RequestContext context, Vector result);

	/**
	 * This function maps the cim operation to the device command based on the className
	 * @param context the request; its command is the cim operation (for CIM_SETPROPERTY the
	 *        command registered for the property is used first)
	 * @param className the name of the class under request
	 * @param filters the filter properties for the operation
	 * @param devConfig the device configuration information
	 * @return the device specific command
	 */
	public String[] mapCimToDeviceCommand(RequestContext context, String className,
        Vector filters, DeviceConfiguration devConfig) {

		String deviceOperation = null;
		if (context.propertyName != null) {
			deviceOperation = getDictionary().getDeviceCommand(className, context.propertyName,
				context.command);
		}
		if (deviceOperation == null) {
			deviceOperation = getDictionary().getDeviceCommand(className, context.command);
		}
		String deviceObjType = 
			getDictionary().getDeviceObjType(className);	

		if (deviceObjType != null) {
			return createDeviceCmd(context, deviceOperation, deviceObjType, filters, devConfig);
		}
		return null;
	}

//	 Map the given key attribute value to a device attribute and 
//	 update the CIM value of the underlying CIMProperty in the CIMObject
	public void mapDeviceAttrToCim(String className, String name, String value,
		CIMInstance obj) {
		
		CIMProperty[] prop = getDictionary().getCimProperty(className, name);	
		if (prop != null) {
			for ( int i=0; i<prop.length; i++ ) {
				int slot = -1;
		
				if ( prop[i].getValue() != null && prop[i].getValue().getType().isArrayType() ) {
					Vector vec = ((Vector)prop[i].getValue().getValue());
					if ( vec.size() > 0) { 
						Object o = vec.elementAt(0);
						if ( o != null ) {
							// The first element of the dictionary property's array value is read
							// as the target slot index, not as data. A non-numeric element throws
							// NumberFormatException.
							slot = Integer.valueOf(o.toString()).intValue();	
						}
					}	
				}
				// obj.getProperty may return null when the instance has no property of that name;
				// setCimValue then fails on prop.getType().
				setCimValue(value, obj.getProperty(prop[i].getName()), slot ) ;
			}
		}

		return;
	}
	

	
	/**
	 * This function is used to return the dictionary information from the derived class
	 * @return ProviderDictionary
	 */	
	public ProviderDictionary getDictionary() {
		if (dictionary == null) {
			dictionary = new ProviderDictionary();
		}
		return dictionary;
	}
	
	/**
	 * This method is called when requesting references
	 * @param obj	the cim object
	 * @return the references
	 */			
	public Vector getReferences(CIMInstance obj) {
	//no references to be returned	for the default implementation
		return null;
	}

	/**
	 * Gives the value of a key that the device data does not hold. The default asks
	 * getStaticKeyValue(String, String, String, CIMDataType) with the class name.
	 */
	public CIMValue getStaticKeyValue(CIMClass returnClass,
		String nameSpace, String keyName, CIMDataType type) {

		return getStaticKeyValue(returnClass.getName(), nameSpace, keyName, type);
	}

	public CIMValue getStaticKeyValue(String className,
		String nameSpace, String keyName, CIMDataType type) {

		return null;
	}

	/**
	 * Implemented in a derived Provider file to get the command, username, password
	 * from a file
	 */
	public void getCLI() {
	}

	/**
	 * Implemented in a derived Provider file to set up the device API (apiServices) from the
	 * configuration file
	 */
	public void getAPI() {
	}

	/**
	 * @return the name of the provider configuration file
	 */
	public String getCofFile() {
		return cofFile;
	}

	/**
	 * Makes the configuration of one device from an entry of configFileInfo of the form
	 * address:user:password. Missing fields stay null, so an empty entry gives a default
	 * configuration.
	 * @param config the entry
	 * @return the device configuration
	 */
	public DeviceConfiguration createDeviceConfiguration(String config) {
		DeviceConfiguration deviceConfig = new DeviceConfiguration();
		StringTokenizer st = new StringTokenizer(config == null ? "" : config, ":");
		if ( st.hasMoreTokens() ) deviceConfig.ipAddress = st.nextToken();
		if ( st.hasMoreTokens() ) deviceConfig.userName = st.nextToken();
		if ( st.hasMoreTokens() ) deviceConfig.password = st.nextToken();
		return deviceConfig;
	}

	/**
	 * Reads the provider configuration file, if there is one, lets getCLI fill configFileInfo
	 * and makes the device configurations from it.
	 */
	private void readConfiguration() {
        // The file path is relative, so it is resolved against the process's working directory.
        File aFile = new File(getCofFile());

        if ( !aFile.exists() ) {
            TransactionThread.debugger.Debug( "CommonProvider: The provider-cfg.xml file does NOT exist");
			hasProviderCfgFile = false;
			configFile = null;
        }
        else {
			hasProviderCfgFile = true;
			configFile = new ProviderConfigReader(aFile.getAbsolutePath());
        }

		// getCLI is expected to fill configFileInfo from the file; a provider that needs no
		// file sets entries of its own.
		getCLI();

		Vector configs = new Vector();
		if ( configFileInfo != null ) {
			for ( int i=0; i<configFileInfo.length; i++) {
				DeviceConfiguration config = createDeviceConfiguration(configFileInfo[i]);
				if ( config != null ) {
					configs.add(config);
				}
			}
		}
		deviceConfigs = (DeviceConfiguration[])configs.toArray(new DeviceConfiguration[0]);
	}

	/**
	 * Reads the provider configuration file again and replaces the device configurations; the
	 * connections of the old ones are closed.
	 */
	public void reloadConfiguration() {
		DeviceConfiguration[] old = deviceConfigs;
		readConfiguration();
		if ( old != null ) {
			for ( int i=0; i<old.length; i++) {
				old[i].closeConnections();
			}
		}
	}

	/**
	 * This is the initialization routine which sets up the object desc.
     * @param handle the CIMOMHandle that the provider can use to
     * get class definitions or create instances of classes from a
     * particular namespace
     */	
    public void initialize(CIMOMHandle handle) throws CIMException {
        cimomHandle = handle;
        readConfiguration();
        getAPI();
	}

	/**
	 * Adds the objects of an association request that are kept in the repository rather than
	 * on the device. The default adds none.
	 * @param ctx the transaction
	 * @param context the association request
	 * @param objName the class asked for
	 * @param assocsOnly true to add object paths
	 * @param assocs receives the objects
	 */
	public void getStaticAssociations(long ctx, RequestContext context, String objName,
		boolean assocsOnly, Vector assocs) throws CIMException {
	}

	public boolean needProcessing(String className) {
		return false;
	}

	public boolean needProcessAssoc(String className, String objPath) {
		return false;
	}

	public boolean checkRepository(CIMObjectPath path) throws CIMException {

		boolean found = false;
		Vector vec = new Vector();
		// This casts the handle to CIMOMHandleLocal, so it only works when the provider runs with
		// a local handle.
		vec = ((CIMOMHandleLocal)cimomHandle).getInternalProvider().enumInstances(0, path,
			false, cimomHandle.getClass(path, true), false);
		for (int i=0;i < vec.size(); i++ ) {
			CIMInstance inst = (CIMInstance)vec.get(i);
			// A match needs the key list to be equal in full, including order.
			if ( inst.getKeyValuePairs().equals(path.getKeys()) ) {
				found = true;
				break;
			}
		}	
		return found;
	}

	public Vector getCmdKeys(String className) {
		Vector v = new Vector();
		return v;
	}

	public Vector processControllerAssoc(long linenum, CIMObjectPath objPath,
			String className, String role, DeviceConfiguration devConfig, String nameSpace,
			boolean returnPaths) {
		Vector result = new Vector();
		return result;
	}

	/**
	 * @return true if the class is served through the device API (processAPI)
	 */
	public boolean isAPIObject(String className) {
		return false;
	}

	public Vector processAPI(RequestContext context, DeviceConfiguration devConfig) {
		return new Vector();
	}

	/**
	 * Serves a class that the dictionary maps to the cache of the device API (getNdevHash).
	 */
	public Vector processMM(RequestContext context, DeviceConfiguration devConfig) throws CIMException {
		return new Vector();
	}

	public boolean needModifyKey(String className, String refClassName, String propName, 
		String keyName) {
		return false;
	}

	public String modifyKeyValue(String className, String refClassName, HashMap attrValues, 
		String keyName, String deviceAttrName, String attrOBJ, DeviceConfiguration devConfig) {

		return null;
	}

	/**
	 * @param returnClass the association class
	 * @param nameSpace the name space
	 * @param attrValues the device attributes of the row
	 * @param value the declared class of the reference
	 * @param propName the reference property
	 * @param devConfig the device configuration
	 * @return the class of the referenced object
	 */
	public String getRealRefClassName(CIMClass returnClass, String nameSpace,
            HashMap attrValues, String value, String propName, DeviceConfiguration devConfig) {
		
		return value;
	}

	public String processAttribute(String className, String attr, String value,
        DeviceConfiguration devConfig, Vector vec) {
    
        return value;
    }

    /**
	 * This function determines how the request for the class is processed.
	 * The default implementaion returns 0. 
	 * @param path the cim object path of the request, may be null
	 * @param className the name of the class under request
	 * @param forAssoc boolean flag which indicates if the request is for an association
	 * @return 1 for service processing, 2 for the storage setting association,
	 *         0 for the device command processing
	 */
	public int isOneObject(CIMObjectPath path, String className, boolean forAssoc) {
		return 0;
	}

    /**
     * This function prepares the extra CIM object information for some provider 
     * to create the CIM instance.
     * @param className the name of the class under request
     * @param devConfig the device configuration information
     * @return the extra information Vector
     */
    public Vector populateExtraAttribute(String className, DeviceConfiguration devConfig){
        return new Vector();
    }

	/**
	 * This function does the dictionary directed filter operations.
	 * The default implementation is empty.
	 * @param queryResult the result of the device command
	 * @param result Object used to hold the filter objects
	 * @param filterNames The CIM filter property of the target CIM object 
	 * @param filterSeqNames The CIM filter for the Sequences of the name space object
	 * @param path the cim object path
	 * @param itr the index of the command being filtered
	 */
	public void filter(Vector queryResult, Vector result, Vector filterNames, Vector filterSeqNames,
			CIMObjectPath path, int itr) {
	}

	public void filterAssigned(Vector result, String className) {
    }
	/**
	 * This method can be called to get a reference to the CIMOMHandle
	 *  @return reference to the CIMOMHandle
	 */		
	public CIMOMHandle getCIMOMHandle() {
		
		return cimomHandle;
	}	

	public Vector processStorageSettingAssoc(long handle, CIMObjectPath path, String className, 
		String nameSpace, boolean returnPath, DeviceConfiguration devConfig) {
	
		Vector results = new Vector();
		return results;
	}

	/**
	 * Answers a request without the device when it can. The default builds the object of a
	 * local association (ProviderDictionary.addLocalAssociation) from the keys of the source
	 * object, as the copy properties of the dictionary say.
	 * @param context the request
	 * @param devConfig the device configuration
	 * @param result receives the objects
	 * @param nameSpace the name space
	 * @param forAssoc true if the request is for an association
	 * @return true if the request was answered
	 */
	public boolean processLocalInstances(RequestContext context, DeviceConfiguration devConfig,
		Vector result, String nameSpace, boolean forAssoc) {

		if ( forAssoc ) {
			String className = context.cimClass.getName();
            String targetName = context.sourceCOP.getObjectName();
			if ( getDictionary().isLocalAssociation(targetName, className) ) {

				CIMObjectPath objPath = new CIMObjectPath(className);
				CIMClass returnClass = null;
				CIMInstance obj = null;

				objPath.setHost("$$Not$$Set$$");
				objPath.setNameSpace(nameSpace);

				try {
					returnClass = cimomHandle.getClass(objPath, false);
					obj = returnClass.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				Vector vec = context.sourceCOP.getKeys();
				for ( int i=0; i<vec.size(); i++ ) {
					CIMProperty prop = (CIMProperty)vec.elementAt(i);
					
					Vector copies = getDictionary().getCopyProperty(targetName,
						className, prop.getName() );

					if (copies != null && prop.getValue() != null && prop.getValue().getValue() != null) {
						for ( int j=0; j<copies.size(); j++ ) {
							CopyProperty copy = (CopyProperty)copies.elementAt(j);
							CIMProperty target = obj.getProperty(copy.name);
							String old = null;
							if ( target != null && target.getValue() != null && target.getValue().getValue() != null ) {
								old = target.getValue().getValue().toString();
							}
							String value = copy.copy(prop.getValue().getValue().toString(), old);
							obj.setProperty(copy.name, target == null || target.getType() == null ?
								new CIMValue(value, CIMDataType.getPredefinedType(CIMDataType.STRING)) : createValue(value, target.getType()));
						}
					}
				}					
				
				Vector v = completeKeyProperties(returnClass, nameSpace, obj);
				for ( int i=0;i < v.size(); i++ ) {
					CIMProperty p = (CIMProperty)v.elementAt(i);
					obj.setProperty(p.getName(), p.getValue() );
				}

				doPostProcessing(returnClass, nameSpace, new HashMap(),
                    obj, devConfig, null);

				if (context.pathOnly) {
					CIMObjectPath returnPath = (CIMObjectPath)objPath.clone();
					vec = obj.getKeyValuePairs();
					returnPath.setKeys(vec);
					result.add(returnPath);
				}
				else result.add(obj);

				return true;
			}
	
		}
        return false;
	}

	public int clarifyRef(long handle, CIMObjectPath objPath) {
		int index = 0;
		return index;
	}

	public boolean clearInst(String className, HashMap v) {
		boolean clean = false;
		return clean;
	}

	public boolean needAddProperty(String className) {
		boolean addPropsNeeded = false;
		return addPropsNeeded;	
	}

	public void AddMoreProperty(CIMInstance obj) {
		return;
	}	

	public void filterCimAssoc(Vector result, boolean forPath, CIMObjectPath path) {

		Vector vec = new Vector();

		for ( int i=0; i<result.size(); i++) {
			if ( !forPath ) {
				CIMInstance obj = (CIMInstance)result.get(i);
				Vector props = obj.getProperties();
				boolean ref = false;
				int j = 0;
				for ( j=0; j<props.size(); j++) {
					CIMProperty prop = (CIMProperty)props.get(j);
					if ( prop.isReference() ) {
						ref = true;
						break;
					}
				}	
				// The first element without a reference property stops the method early, and
				// result is left unfiltered.
				if ( !ref ) {
					return;
				}
				for ( j=0; j<props.size(); j++) {
					CIMProperty prop = (CIMProperty)props.get(j);
					if ( prop.isReference() ) {
						String propName = prop.getName();
						// An instance with several references equal to path is added once for
						// each.
						if ( path.equals( (CIMObjectPath)prop.getValue().getValue()) ) {
							vec.add(obj);
						}
					}
				}
			}
			else {
				CIMObjectPath objPath = (CIMObjectPath)result.get(i);
				Vector keys = objPath.getKeys();
				boolean ref = false;
				int j = 0;
				for ( j=0; j<keys.size(); j++) {
					CIMProperty prop = (CIMProperty)keys.get(j);
					if ( prop.isReference() ) {
						ref = true;
						break;
					}
				}
				if ( !ref ) {
					return;
				}
				for ( j=0; j<keys.size(); j++) {
					CIMProperty prop = (CIMProperty)keys.get(j);
					if ( prop.isReference() &&
						path.equals( (CIMObjectPath)prop.getValue().getValue() ) ) {
						vec.add(objPath);
					}
				}
			}
		}

		// result is replaced only by the elements whose reference equals path.
		if (result.size() > 0) {
			result.clear();
		}

		result.addAll(vec);
	}
	private Vector completeKeyProperties(CIMClass returnClass, String nameSpace,
			CIMInstance obj) {
		Vector result = new Vector();
		Vector keys = returnClass.getKeys();
		for (int j=0;j < keys.size(); j++) {
			CIMProperty key = (CIMProperty)keys.elementAt(j);
			// A key counts as missing when the property, its CIMValue or the inner value is null.
			// Only those keys are filled, and only when getStaticKeyValue returns a value.
			if ( obj.getProperty(key.getName()) == null || obj.getProperty(key.getName()).getValue() == null || obj.getProperty(key.getName()).getValue().getValue() == null ) {
				/* The key has no value yet, use the static key value if there is one */
				CIMValue val = getStaticKeyValue(returnClass, nameSpace, key.getName(), key.getType() );
				if ( val != null ) {
					result.add(new CIMProperty(key.getName(), val));
				}
			}
		}
		return result;
	}
}  // End of class ProviderBase
