package com.ibm.xml;

/**
 * Escapes and unescapes Strings used in XML text.
 * <p>
 * Line breaks and tabs are written as "\n" and "\t", markup characters
 * become entities and characters from 0x80 up become numeric character
 * references, so the result works inside XML of any encoding.
 */
public class XMLCIM {
    /**
     * Shared instance; its methods are synchronized because they reuse one growing buffer.
     */
    public static XMLCIM xmlCIMEscape = new XMLCIM();
    private int bufSize = 0;
    private char[] newValue;

    /**
   	* Replaces characters that are not valid in XML text with escape
   	* sequences.
   	*
   	* @param s String to escape
   	* @see #xmlCIMUnescape
   	*/
    public synchronized String XMLEscape(String s) {
		int i;
		char c;
		int nextIndex = 0;
		
		if (s == null)
			return null;
		
		// Line breaks and tabs become "\n" and "\t", markup characters become
		// entities, other characters below 0x80 are copied and the rest become
		// numeric character references.
		// A character reference takes up to 8 characters ("&#65535;"),
		// so the buffer size is 8 times the input's length + 1
		String s2 = s.trim();
		char[] oldValue = s2.toCharArray();
		// The buffer only grows, so an earlier long string keeps a large buffer.
		if (oldValue.length * 8 + 1 > bufSize) {
			bufSize = (8 * oldValue.length + 1);
			newValue = new char[bufSize];
		}
		boolean same = true;
		for (i = 0; i < oldValue.length; i++) {
			c = oldValue[i];
			if ((c >= 'a' && c <= 'z') ||
			  (c >= 'A' && c <= 'Z') ||
			  (c >= '0' && c <= '9')
			  )
				newValue[nextIndex++] = c;
			else if (c == '\n') {
				newValue[nextIndex++] = '\\';
				newValue[nextIndex++] = 'n';
				same = false;
			} else if (c == '\t') {
				newValue[nextIndex++] = '\\';
				newValue[nextIndex++] = 't';
				same = false;
			} else if (c == '>') {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = 'g';
				newValue[nextIndex++] = 't';
				newValue[nextIndex++] = ';';
				same = false;
			} else if (c == '<') {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = 'l';
				newValue[nextIndex++] = 't';
				newValue[nextIndex++] = ';';
				same = false;
			} else if (c == '&') {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = 'a';
				newValue[nextIndex++] = 'm';
				newValue[nextIndex++] = 'p';
				newValue[nextIndex++] = ';';
				same = false;
			} else if (c == '\"') {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = 'q';
				newValue[nextIndex++] = 'u';
				newValue[nextIndex++] = 'o';
				newValue[nextIndex++] = 't';
				newValue[nextIndex++] = ';';
				same = false;
			} else if (c == '\'' ||
			  c == '\u2018' || // single opening quote
			  c == '\u2019' //single closing quote
			  ) {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = 'a';
				newValue[nextIndex++] = 'p';
				newValue[nextIndex++] = 'o';
				newValue[nextIndex++] = 's';
				newValue[nextIndex++] = ';';
				same = false;
			} else if (c < 0x80) {
				newValue[nextIndex++] = c;
			} else {
				newValue[nextIndex++] = '&';
				newValue[nextIndex++] = '#';
				// For example U+00E9 becomes "&#233;".
				String strN = "" + (int) c;
				char[] N = strN.toCharArray();
				for (int strI = 0; strI < N.length; strI++)
					newValue[nextIndex++] = N[strI];
				newValue[nextIndex++] = ';';
				same = false;
			}
		}
		// Returns the trimmed string itself when no character needed escaping.
		if (same)
			return s2;
		newValue[nextIndex++] = 0;
		// The written 0 is excluded again by the length nextIndex - 1.
		return new String(newValue, 0, nextIndex - 1);
    }
	
    /**
     * Reverses only the "\n" and "\t" sequences; entities and character references are left as
     * they are.
     */
    public synchronized String xmlCIMUnescape(String s) {
		if (s == null)
			return s;
		char c;
		
		int nextIndex = 0;
		boolean same = true;
		String s2 = s.trim();
		char[] oldValue = s2.toCharArray();
		// Output is never longer than the input, so the 5-to-1 sizing always leaves room.
		if (oldValue.length * 5 + 1 > bufSize) {
			bufSize = (5 * oldValue.length + 1);
			newValue = new char[bufSize];
		}
		for (int i = 0; i < oldValue.length; i++) {
			c = oldValue[i];
			
			// Raw line breaks are dropped from the result.
			if (c == '\n') {
				same = false;
			} else if (c == '\n') {
				same = false;
			} else if (c == '\\' && i + 1 < oldValue.length) {
				int j = i + 1;
				if (oldValue[j] == 'n') {
					same = false;
					newValue[nextIndex++] = '\n';
				} else if (oldValue[j] == 't') {
					same = false;
					newValue[nextIndex++] = '\t';
				} else {
					newValue[nextIndex++] = '\\';
					newValue[nextIndex++] = oldValue[j];
				}
				// Skips the character consumed after the backslash.
				i++;
			} else {
				newValue[nextIndex++] = c;
			}
		}
		if (same)
			return s2;
		newValue[nextIndex++] = 0;
		return new String(newValue, 0, nextIndex - 1);
    }
    
}
