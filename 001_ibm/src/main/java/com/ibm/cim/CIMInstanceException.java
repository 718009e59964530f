/*
 * Defines an exception for instance-level semantic errors: it adds four numbered error codes, 38
 * to 41, each paired with a string name, plus constructors that pass their arguments unchanged to
 * CIMSemanticException. Each int code is registered with addErrorMap against
 * XMLError.XML_ERR_INVALID_PARAMETER in a static initializer, so every pairing is in place once
 * the class is initialized, before any instance is built.
 */
package com.ibm.cim;

import com.ibm.xml.XMLError;

/**
    Exception class for instance creation.
    
    Contains list of error conditions.
 */
public class CIMInstanceException extends CIMSemanticException {

    /**
        Required key value is missing from the instance.
     */
    public static final String ECIM_ERR_MISSING_KEY = "CIM_ERR_MISSING_KEY";
    /**
     * The string name and int code are kept side by side, but the static block below registers
     * only the int.
     */
    public static final int CIM_ERR_MISSING_KEY = 38;

    static {addErrorMap(CIM_ERR_MISSING_KEY, XMLError.XML_ERR_INVALID_PARAMETER);}

    /**
         Trying to modify read only object.
     */
    public static final String ECIM_ERR_KEY_CANNOT_MODIFY = "CIM_ERR_KEY_CANNOT_MODIFY";
    public static final int CIM_ERR_KEY_CANNOT_MODIFY = 39;

    static {addErrorMap(CIM_ERR_KEY_CANNOT_MODIFY, XMLError.XML_ERR_INVALID_PARAMETER);}
	 
    /**
         Trying to delete an instance that has no keys.
     */
    public static final String ECIM_ERR_NO_KEYS = "CIM_ERR_NO_KEYS";
    public static final int CIM_ERR_NO_KEYS = 40;

    static {addErrorMap(CIM_ERR_NO_KEYS, XMLError.XML_ERR_INVALID_PARAMETER);}

    /**
         Keys for this instance are not unique.
     */
    public static final String ECIM_ERR_KEYS_NOT_UNIQUE = "CIM_ERR_KEYS_NOT_UNIQUE";
    /**
     * Codes run 38 through 41 in sequence, and any new code needs its own static addErrorMap call
     * to get a mapping.
     */
    public static final int CIM_ERR_KEYS_NOT_UNIQUE = 41;

    static {addErrorMap(CIM_ERR_KEYS_NOT_UNIQUE, XMLError.XML_ERR_INVALID_PARAMETER);}
    
public CIMInstanceException() {

    // Unlike the other constructors, this one supplies no code from above and passes the fixed
    // value 7 as the error.
    super(7);

}

/**
 * A String first argument selects the node-name overloads, and an int selects the error-code
 * overloads.
 */
public CIMInstanceException(String nodeName) {

    super(nodeName);

}

public CIMInstanceException(int error) {

    super(error);

}

public CIMInstanceException(String nodeName, int error) {

    super(nodeName, error);

}

public CIMInstanceException(String nodeName, Object param1) {

    super(nodeName, param1);

}

public CIMInstanceException(int error, Object param1) {

    super(error, param1);

}

public CIMInstanceException(String nodeName, int error, Object param1) {

    super(nodeName, error, param1);

}

public CIMInstanceException(String nodeName, Object param1, Object param2) {

    super(nodeName, param1, param2);

}

public CIMInstanceException(int error, Object param1, Object param2) {

    super(error, param1, param2);

}

public CIMInstanceException(String nodeName, int error, Object param1, Object param2) {

    super(nodeName, error, param1, param2);

}

public CIMInstanceException(String nodeName, Object param1, Object param2, Object param3) {

    super(nodeName, param1, param2, param3);

}

public CIMInstanceException(int error, Object param1, Object param2, Object param3) {

    super(error, param1, param2, param3);

}

public CIMInstanceException(String nodeName, int error, Object param1, Object param2, Object param3) {

    super(nodeName, error, param1, param2, param3);

}

/**
 * The Object[] forms carry any number of message parameters, where the other overloads take one to
 * three.
 */
public CIMInstanceException(String nodeName, Object[] params) {

    super(nodeName, params);

}

public CIMInstanceException(int error, Object[] params) {

    super(error,params);

}

public CIMInstanceException(String node, int error, Object[] params) {

    super(node, error, params);

}

}
