package com.ibm.xml;

/**
 * One attribute of a parsed XML element: its name and its value as read.
 */
public class XMLAttribute {

    private String name;
    private String value;

    public XMLAttribute(String name, String value) {
	this.name = name;
	// The value is stored as given, with no decoding or trimming here.
	this.value = value;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }
}
