package com.ibm.cim;

/**
 * Escapes key values that CIMObjectPath writes between double quotes: a backslash becomes
 * two backslashes and a double quote becomes backslash-quote. unEscape reverses it.
 */
public class CIMOMEscape {

    public static String escape(String s) {
	if (s == null)
	    return null;
	StringBuffer b = new StringBuffer(s.length() + 8);
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '\\' || c == '"')
		b.append('\\');
	    b.append(c);
	}
	return b.toString();
    }

    public static String unEscape(String s) {
	if (s == null)
	    return null;
	StringBuffer b = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // A backslash keeps only the character after it; a lone backslash at the end is kept as it
	    // is.
	    if (c == '\\' && i + 1 < s.length())
		c = s.charAt(++i);
	    b.append(c);
	}
	return b.toString();
    }
}
