package com.ibm.cim;

/**
 * A CIMException raised by a semantic check on a CIM element, such as a missing or changed key.
 * The forms with a node name keep the name of the element at fault; the forms without a code
 * use CIM_ERR_FAILED.
 */
public class CIMSemanticException extends CIMException {

    /**
     * Stays null in the constructors that take no node name.
     */
    private String nodeName = null;

    /**
     * Each parameter count has three forms: node name only with CIM_ERR_FAILED, code only, or
     * both. The parameters go to CIMException unchanged.
     */
    public CIMSemanticException(String nodeName) {
	super(CIM_ERR_FAILED);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(int error) {
	super(error);
    }

    public CIMSemanticException(String nodeName, int error) {
	super(error);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(String nodeName, Object param1) {
	super(CIM_ERR_FAILED, param1);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(int error, Object param1) {
	super(error, param1);
    }

    public CIMSemanticException(String nodeName, int error, Object param1) {
	super(error, param1);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(String nodeName, Object param1, Object param2) {
	super(CIM_ERR_FAILED, param1, param2);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(int error, Object param1, Object param2) {
	super(error, param1, param2);
    }

    public CIMSemanticException(String nodeName, int error, Object param1, Object param2) {
	super(error, param1, param2);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(String nodeName, Object param1, Object param2, Object param3) {
	super(CIM_ERR_FAILED, param1, param2, param3);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(int error, Object param1, Object param2, Object param3) {
	super(error, param1, param2, param3);
    }

    public CIMSemanticException(String nodeName, int error, Object param1, Object param2, Object param3) {
	super(error, param1, param2, param3);
	this.nodeName = nodeName;
    }

    /**
     * More than three message parameters are passed as an array.
     */
    public CIMSemanticException(String nodeName, Object[] params) {
	super(CIM_ERR_FAILED, params);
	this.nodeName = nodeName;
    }

    public CIMSemanticException(int error, Object[] params) {
	super(error, params);
    }

    public CIMSemanticException(String nodeName, int error, Object[] params) {
	super(error, params);
	this.nodeName = nodeName;
    }

    /**
     * @return the name of the element at fault, or null
     */
    public String getNodeName() {
	return nodeName;
    }
}
