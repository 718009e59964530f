package com.ibm.cimom;

import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;

import java.util.Vector;

/**
 * Normalized forms of class names and object paths, used as lookup and cache keys.
 */
public class UtilNormalize {

	/**
	 * Returns the class name of a class path: a namespace or host prefix ending with ':' is removed
	 * and blanks are trimmed. null stays null.
	 */
	public String normalizeClassPath(String classPath) {
		if (classPath == null)
			return null;
		String name = classPath.trim();
		// With several colons, only the text after the last stays: "root/cimv2:CIM_Disk" gives
		// "CIM_Disk".
		int idx = name.lastIndexOf(':');
		if (idx >= 0)
			name = name.substring(idx + 1).trim();
		return name;
	}

	/**
	 * Returns the class name of the path in lower case followed by its keys, sorted by their
	 * lower-cased names, as ".name=value", so that two paths of the same instance give the same
	 * string whatever the order and case of their key names.
	 */
	public static String normalizePath(CIMObjectPath cop) {
		StringBuffer sb = new StringBuffer();
		String className = cop.getObjectName();
		if (className != null)
			sb.append(className.toLowerCase());
		Vector keys = cop.getKeys();
		if (keys != null) {
			String[] pairs = new String[keys.size()];
			for (int i = 0; i < pairs.length; i++) {
				CIMProperty key = (CIMProperty) keys.elementAt(i);
				CIMValue value = key.getValue();
				// Key values keep their case; only class and key names are lower-cased. A key
				// without a value gives nothing after "=".
				pairs[i] = key.getName().toLowerCase() + "="
					+ (value == null ? "" : String.valueOf(value.getValue()));
			}
			// Sorting the whole pairs puts keys in name order: keys Name=a and ID=1 of CIM_Disk
			// give "cim_disk.id=1.name=a".
			java.util.Arrays.sort(pairs);
			for (int i = 0; i < pairs.length; i++)
				sb.append('.').append(pairs[i]);
		}
		return sb.toString();
	}
}
