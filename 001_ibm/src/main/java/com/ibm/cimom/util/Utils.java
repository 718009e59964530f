package com.ibm.cimom.util;

import java.io.File;
import java.util.StringTokenizer;

/**
 * String helpers of the server.
 */
public class Utils {

	/**
	 * Splits a line at blanks and tabs, for example an HTTP request or status line.
	 */
	public static String[] splitStr(String line) {
		StringTokenizer st = new StringTokenizer(line == null ? "" : line, " \t");
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++)
			result[i] = st.nextToken();
		return result;
	}

	/**
	 * Replaces '/' and '\' by the file separator of this system.
	 */
	public static String parseFileSeparator(String path) {
		if (path == null)
			return null;
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}
