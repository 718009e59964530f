package com.ibm.xml;

/**
 * One named argument of an intrinsic method call, written inside an IPARAMVALUE element by
 * XMLOperationGeneric.intrinsicMethod. The value is kept as XML: a plain value becomes a VALUE
 * element, a raw value (kind RAW) is used as it is. Values are not escaped here.
 */
class Param {

    static final int VALUE = 0;
    static final int RAW = 1;

    private String argName;
    private String argValue;

    Param(String name, String value) {
	this(name, VALUE, value);
    }

    Param(String name, boolean value) {
	// A boolean becomes the literal TRUE or FALSE inside VALUE.
	this(name, VALUE, value ? "TRUE" : "FALSE");
    }

    Param(String name, int kind, String value) {
	argName = name;
	// Any kind other than RAW is wrapped. For example, 5 becomes <VALUE>5</VALUE>, so callers must
	// give an already escaped value.
	if (kind == RAW)
	    argValue = value;
	else
	    argValue = "<VALUE>" + value + "</VALUE>";
    }

    String getArgName() {
	return argName;
    }

    String getArgValue() {
	return argValue;
    }
}
