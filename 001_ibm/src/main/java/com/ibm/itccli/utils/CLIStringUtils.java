package com.ibm.itccli.utils;

import java.io.File;

/**
 * Static string, path and array helpers for the command line. Most helpers return null for a null
 * string argument instead of throwing.
 */
public class CLIStringUtils {
	/**
	 * CLIStringUtils returns true if Windows operating system.
	 */
	public static boolean isWindows() {
		// An unset os.name reads as the empty string, so the result is false and the host is
		// treated as Unix.
		return System.getProperty ("os.name","").toUpperCase().startsWith ("WINDOWS");
	}

	/**
	 * CLIStringUtils returns true if Windows operating system W2K or WNT 5
	 */
	public static boolean isWindows2K() {
		boolean ret = false;
		String os = System.getProperty ("os.name", "").toUpperCase();
		String ver = System.getProperty("os.version","");
		// Only an NT version starting with "5" counts, so "WINDOWS NT" at version 4.0 is false,
		// while a name that already starts with "WINDOWS 2000" is true whatever the version.
		if (os.startsWith("WINDOWS NT"))
			if (ver != null)
				if (ver.startsWith("5"))
					os = "WINDOWS 2000";
		ret = os.startsWith ("WINDOWS 2000");
		return ret;
	}

	/**
	 * CLIStringUtils returns true if not Windows operating system.
	 */
	public static boolean isUnix() {
		// Any host that is not Windows counts as Unix, including one whose os.name property is
		// unset.
		return !isWindows();
	}

	/**
	 * CLIStringUtils recieves a String parameter and returns the string with
	 * the blanks (leading space, tab) removed.
	 * If the recieved string is null, null is returned.
	 * If the recieved string is all blanks, the null string is returned.
	 * If there are no blanks at the beginning of the string, the string is
	 * re-returned.
	 * Example: "     I fear to leave"  will return "I fear to leave".
	 */
	 public static String ltrim(String s) {
		// if null, return null
		if (s == null) return null;
		int i, len;
		len = s.length();
		for (i=0; i < len; i++) {
			// Character.isWhitespace covers tab, newline, form feed and other separators as well
			// as the space, so more than spaces and tabs is stripped.
			if (!Character.isWhitespace(s.charAt(i))) {
				// Only the leading run is cut, so "  a b " becomes "a b ".
				return s.substring(i);
			}
		}
		// if got here, then it is all blanks
		return "";
	}

	/**
	 * CLIStringUtils recieves a String parameter and returns the string with
	 * the blanks (trailing space, tab, cr, ff) removed.
	 * If the recieved string is null, null is returned.
	 * If the recieved string is all blanks, the null string is returned.
	 * If there are no blanks at the end of the string, the string is re-returned.
	 */
	 public static String rtrim(String s) {
		// if null, return null
		if (s == null) return null;
		int i, len;
		len = s.length();
		for (i=len - 1; i >= 0; i--) {
			if (!Character.isWhitespace(s.charAt(i))) {
				// i is the last non-blank index, so the end bound is i + 1. For "ab  " i is 1 and
				// the result is "ab".
				return s.substring(0,i + 1);
			}
		}
		// if got here, then it is all blanks
		return "";
	}

	/**
	 * CLIStringUtils returns the string with blanks removed from both ends. If
	 * the recieved string is all spaces, the string of length zero is returned.
	 */
	 public static String trim(String s) {
		 // if null, return null
		 if (s == null) return null;
		 // String.trim removes every char up to and including U+0020, control characters among
		 // them, so the result can differ from ltrim(rtrim(s)).
		 return s.trim();
	 }

	/**
	 * CLIStringUtils recieves a string parameter and replaces all occurrences of
	 * oldregex with the newregex within the window specified by startPos
	 * and endPos and returns the replaced string.
	 * Note that the window you specify is relative to the original string
	 * that is passed in and not the new string with the replacements.
	 *
	 * @param curDir The original string. If null, null is returned.
	 * @param oldregex The string to replace. (REQUIRED)
	 * @param newregex The string to be inserted in place of the old string.
	 *        (optional - set to null to delete oldregex from string)
	 * @param startPos The zero based start position for the replacement
	 *        calcuation. (optional - set to 0 for start)
	 * @param endPos The zero based end position (exclusive) of the window
	 *        (optional - set to -1 for to end)
	 */
	public static String globalReplace(String curDir, String oldregex, String newregex, int startPos, int endPos) {

		String myStr, alterStr;
		int oldRegexLen;
		int newRegexLen;
		int dPos; // pointer to oldregex in str
		int windowStartPos = startPos; // left side boundary within string
		int windowEndPos; // right side boundary BASED ON ORIG string
		int curlen;

		// From here the window is clamped: a negative start becomes 0, and an end that is negative
		// or past the length becomes the length. An empty window or an empty oldregex returns the
		// input unchanged.
		if (curDir == null) return null;

		// Validate startPos and endPos
		if (startPos < 0)
			windowStartPos = 0;

		curlen = curDir.length();
		if ((endPos < 0) || (endPos > curlen))
			windowEndPos = curlen;
		else
			windowEndPos = endPos;

		if ((windowStartPos >= windowEndPos) || (oldregex == null) || (oldregex.length() == 0))
			return curDir;

		if (newregex == null)
			newregex = "";

		myStr = curDir;
		oldRegexLen = oldregex.length();
		newRegexLen = newregex.length();

		dPos = windowStartPos;

		// while greater than windowStartPos or equal to windowStartPos
		while ((dPos >= windowStartPos) && (dPos < windowEndPos)) {
			// The pattern is matched literally with indexOf, never as a regular expression,
			// despite the parameter names.
			dPos = myStr.indexOf(oldregex, dPos);
			// A match only counts if it lies entirely inside the window. A match that crosses
			// windowEndPos ends the loop and leaves the string as it is.
			if ((dPos >= 0) && ((dPos + oldRegexLen) <= windowEndPos)) {
				alterStr = myStr.substring(0,dPos) +
				newregex + myStr.substring(dPos + oldRegexLen);
				// set dPos & windowEndPos to be in the correct location
				// in the new string
				dPos = dPos + newRegexLen;
				// The window end moves by the length change so it still marks the same place in
				// the original string. Replacing "ab" by "x" in "abab" with end 4 moves the end to
				// 3, then to 2.
				windowEndPos = windowEndPos + newRegexLen - oldRegexLen;
				myStr = alterStr;
			}
			else
				// can't find old string fragment in range startPos, endPos
				return myStr;
		}
		// if got here
		return myStr;
	}

	public static String globalReplace(String curDir, String oldregex, String newregex, int startPos) {
		return globalReplace(curDir, oldregex, newregex, startPos, -1);
	}

	public static String globalReplace(String curDir, String oldregex, String newregex) {
		return globalReplace(curDir, oldregex, newregex, 0, -1);
	}

	/**
	* this method replace 2 consecutive back slashes with 1 back slash
	*/
	public static String replaceDblBSlash(String curStr) {
		// The literals are one pair of backslashes and one backslash, so "a\\\\b" becomes "a\\b".
		// Each pair is replaced once, left to right, and a run of four backslashes becomes two.
		return globalReplace (curStr, "\\\\", "\\", 0, -1);
	}

	/**
	 * CLIStringUtils recieves a string parameter and replaces all occurrences of
	 * "\\" with "/" and returns the replaced string.
	 */
	public static String replaceBSlash(String curStr) {
		if (curStr == null) return null;
		// This is a char replace with no window, so it gives the same result as goodSlashesUnix.
		return curStr.replace('\\','/');
	}

	/**
	 * CLIStringUtils recieves a string parameter and replaces all occurrences of
	 * "/" with "\\" and returns the replaced string.
	 */
	public static String goodSlashesWindows(String curDir) {
		// The Windows form of the path: every forward slash is turned into a backslash.
		return globalReplace (curDir, "/", "\\");
	}

	/**
	 * CLIStringUtils recieves a string parameter and replaces all occurrences of
	 * "\\" with "/" and returns the replaced string.
	 */
	public static String goodSlashesUnix(String curDir) {
		// The Unix form of the path: every backslash is turned into a forward slash.
		return globalReplace (curDir, "\\", "/");
	}

	/**
	 * CLIStringUtils recieves a string parameter and if the operating system
	 * is Windows, replaces all occurrences of "/" with "\\".
	 * If the operating system is Unix, replaces all occurrences of "\\" with "/"
	 */
	public static String goodSlashes(String curDir) {
		if (curDir == null) return null;
		// The choice follows the host platform, not the form of the path. On Unix, a Windows path
		// loses its backslashes.
		if (CLIStringUtils.isWindows())
			return goodSlashesWindows(curDir);
		else
			return goodSlashesUnix(curDir);
	}

	/**
	 * CLIStringUtils recieves a string parameter and removes the trailing "/" or
	 * "\\" if it exists and does not exist at the root level, and returns the
	 * trimmed string.
	 */
	public static String removeLastSlash(String curDir) {

		if (curDir == null) return null;

		// remove trailing "\" or "/" but only if not at the root level.
		if (curDir.endsWith("\\") || curDir.endsWith("/") ) {
			// The path is made absolute before checking for a parent. A relative "dir/" still has
			// a parent and so loses its slash, while the root "/" has no parent and keeps it.
			File curFile = new File(curDir);
			File realDir = new File (curFile.getAbsolutePath());
			String parent = realDir.getParent();
			if (parent != null)
				if (!parent.equals(realDir.getPath()))
					curDir = curDir.substring(0,curDir.length() - 1);
		}

		return curDir;
	}

	/**
	 * Returns the root of the absolute path of the given string, without a
	 * trailing "/" or "\\". If the passed in string is null, null is returned.
	 */
	public static String getDrive(String curDir) {

		// if null, not much to do
		if (curDir == null) return null;

		File curFile, tmpFile;
		String parent;

		curFile = new File (curDir);
		// Relative input is resolved against the process working directory, so the drive returned
		// is the one that directory sits on.
		curFile = new File (curFile.getAbsolutePath());
		String path = curFile.getPath();
		// walk up the parents until the root is reached
		while (true) {
			tmpFile = new File (path);
			parent = tmpFile.getParent();
			// The walk stops when the parent is null or empty, or when it equals the path itself.
			// All three ways mean the root has been reached.
			if ((parent != null) && (parent.length() > 0) && (!parent.equals(tmpFile.getPath())))
				path = parent;
			else
				break;
		}
		// Removing the separator turns the Unix root "/" into the empty string and "C:\" into
		// "C:".
		if (path.endsWith("\\") || path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	/**
	 * CLIStringUtils recieves a string parameter and returns the string with
	 * all occurrences of quote char (") removed. Useful in
	 * setting a string for execution.
	 */
	public static String removeQuoteChars (String curFile) {
		// All double quotes are removed, including any inside the string, not only those at the
		// ends.
		return CLIStringUtils.globalReplace (curFile, "\"", "", 0, -1);
	}

	/**
	 * CLIStringUtils recieves a string parameter and returns the string with
	 * the quote char (") added on both sides if necessary. If the passed in
	 * string is null, null is returned.
	 */
	public static String quote(String s) {
		if (s == null) return null;
		// if too short obviously must be quoted
		if (s.length() < 2) s = "\"" + s + "\"";
		else if (!s.startsWith("\"") || !s.endsWith("\"")) {
			s = "\"" + s + "\"";
		}
		return s;
	}

	/**
	 * CLIStringUtils recieves a string parameter and returns the string with
	 * the quote char (") removed from each side. If the passed in string is
	 * null, null is returned.
	 */
	public static String unquote(String s) {
		if (s == null) return null;
		int len = s.length();
		// Only one matching pair is stripped, and only when the string is at least 2 long. This is
		// the reverse of quote for inputs that quote changed.
		if ((len >= 2) && (s.startsWith("\"")) && (s.endsWith("\"")))
			s = s.substring (1, len - 1);
		return s;
	}

	/**
	 * CLIStringUtils recieves a String s parameter and returns the string s with
	 * any quote chars removed. Retrieves s prior to any processing of quotes that
	 * are passed into the CLI command string. Goes through entire string and
	 * removes all occurrences of quote char (") and then adds one quote around
	 * it so that any spaces in the name will be preserved.
	 * If pathStr is null, null is returned.
	 */
	public static String quoteOrUnquote(String pathStr) {
		if (pathStr == null) return null;
		// remove the quote characters in doing the unquote
		String rs = removeQuoteChars (pathStr);
		// if string has any spaces or tabs in it quote, else return unquoted string
		if ((rs.indexOf (' ') < 0)  && (rs.indexOf ('\t') < 0)) return rs;
		else return quote(rs);
	}

	/**
	 * CLIStringUtils returns a string of array elements concatenated by a
	 * separator.
	 * If array is null, null string is returned.
	 * If separator is null, space is used.
	 */
	public static String arrayToString(Object[] array, String sep) {
		int len;
		String rs;
		// A null array gives an empty string, not null.
		if (array == null) len = 0;
		else len = array.length;
		if (sep == null) sep = " ";
		rs = "";
		for (int i = 0; i < len; i++) {
			// The separator goes in only after a non-empty string has been built. Leading elements
			// whose toString is empty add no separator, and a null element throws.
			rs = rs + ((rs.length() > 0) ? sep : "") + array[i].toString();
		}
		return rs;
	}

	// same as arrayToString but uses space for separator
	public static String arrayToString(Object[] array) {
		return arrayToString(array, " ");
	}

	/**
	 * Returns the first index in [startPos, endPos) whose entry matches, or -1 if none does. With
	 * exactMatch false, STARTSWITH picks the test: 1 is prefix, 2 is suffix, any other value is
	 * contains. A negative or too-large endPos means the end of the array.
	 */
	public static int locateString(String str, String[] array, int startPos,
	int endPos, boolean ignoreCase, boolean exactMatch, boolean trim ,final int STARTSWITH ) {
		if (array == null) return -1;
		int alen = array.length;
		if (startPos < 0) startPos = 0;
		if (endPos < 0) endPos = alen;
		if (endPos > alen) endPos = alen;


		// allow null string to match up against null array entry
		String tstr;
		// A null str matches only a null entry, the first one in range.
		if (str == null) {
			for (int i = startPos; i < endPos; i++) {
				tstr = array[i];
				if (tstr != null) continue;
				return i;
			}
			return -1;
		}

		// upper case the string before starting loop
		if (trim) str = str.trim();
		// For the partial match tests the case is folded by upper-casing both sides, since
		// startsWith, endsWith and indexOf have no ignore-case form. Exact matching uses
		// equalsIgnoreCase instead.
		if (ignoreCase && (!exactMatch)) str = str.toUpperCase();

		for (int i = startPos; i < endPos; i++) {
			tstr = array[i];
			// Null entries are skipped, so they never match a non-null str.
			if (tstr == null) continue;
			if (trim) tstr = tstr.trim();
			if (ignoreCase && (!exactMatch)) tstr = tstr.toUpperCase();

			if (exactMatch) {
				if (ignoreCase) {
					if (tstr.equalsIgnoreCase (str)) {
						return i;
					}
				}
				else if (tstr.equals (str)) {
					return i;
				}
			}
			else {
				switch(STARTSWITH) {
				case 1:
					if (tstr.startsWith (str)) {
						return i;
					}
					break;
				case 2:
					if (tstr.endsWith (str)) {
						return i;
					}
					break;
				default:
					if (tstr.indexOf (str) >= 0 ) {
						return i;
					}
					break;
				}

			}
		}
		return -1;
	}

	/**
	 * CLIStringUtils recieves a string and an array of string parameters.
	 * Provides a calling environment where startPos is set to 0,endPos is set
	 * to -1 (end of array), caseSensitive (ignoreCase is false), exactMatch
	 * (contains is not allowed), and no trimming (trim is false).
	 * Returns the index of the string in the array, or -1 if not found.
	 */
	public static int locateString(String str, String[] array) {
		// Exact match, case-sensitive, no trimming, searching the whole array.
		return locateString(str, array, 0, -1, false,true, false ,0);
	}

	/**
	 * CLIStringUtils recieves a array of string parameters and returns
	 * the same entries with the nulls removed. If there are no nulls in the
	 * array, a copy of the array passed in is returned.
	 */
	public static String[] removeNullsFromArray(String[] array) {

		if (array == null) return null;
		int alen = array.length;
		int i;

		// create array that is guaranteed to be big enough for all entries
		String[] newstr = new String[alen];
		int newIndex = 0;
		for (i = 0; i < alen; i++) {
			if (array[i] == null) continue;
			newstr[newIndex++] = array[i];
		}
		// When nulls were dropped, only the first newIndex filled slots are copied into a
		// right-sized array.
		if (newIndex == alen) return newstr;

		// otherwise dim new array and copy into the new array
		String[] rs = new String[newIndex];
		System.arraycopy(newstr, 0, rs, 0, newIndex);
		return rs;
	}

	/**
	 * CLIStringUtils recieves an array of string and an array of strings that
	 * should be set to null in the first array. This is speacilly useful when
	 * an array of objects must exist but you do not want to do anything with
	 * them. This method will set these objects to null so that you do not have
	 * to work on them. This is useful for the the argument parsing.
	 */
	public static void setToNull(String[] all, String[] setNulls) {
		if ((all == null) || (setNulls == null)) return;
		int iFound;
		for (int i = 0; i < setNulls.length; i++) {
			// Only the first equal entry is nulled for each name. A name listed twice nulls two
			// copies, because the second search skips the entry that is now null.
			iFound = locateString(setNulls[i], all);
			if (iFound >= 0)
				all[iFound] = null;
		}
		return;
	}

	/**
	 * In-place selection sort by String.compareTo, with nulls moved to the front. Order is not
	 * stable.
	 */
	public static void sortStringArray(String[] all) {

		if (all == null) return;
		int alen = all.length;
		if (alen <= 1) return;
		int i,j,min;
		String tmp;
		for (i = 0; i< (alen-1); i++) {
			min = i;
			tmp = all[i];
			for (j=(i+1);j<alen; j++) {
				// Once tmp is null it is the minimum, and no later element replaces it. A null
				// all[j] beats any non-null tmp.
				if ((tmp != null) &&
				((all[j] == null) || (tmp.compareTo (all[j]) > 0))) {
					min = j;
					tmp = all[j];
				}
			}
			if (min != i) {
				// Swap the chosen minimum into place i. tmp still holds the value from min.
				all[min] = all[i];
				all[i] = tmp;
			}
		}
		return;
	}

}
