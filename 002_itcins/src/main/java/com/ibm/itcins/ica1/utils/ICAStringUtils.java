package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * This class holds some common operations directly related to String, String []
 * or File. Most of the methods are static, therefore they don't require any
 * object.
 */
public class ICAStringUtils {

	protected static String[] searchDirectories = null; // Used only by
														// getLocalizedFileName
														// and
														// getSearchedFilePath.

	/**
	 * Gets an array of paths used to search files.
	 * 
	 * @return An array containing the paths to search for the files; the
	 *         function can return null.
	 */
	public static String[] getSearchDirectories() {
		try {
			// A copy is returned so callers cannot change the stored directories through the
			// result.
			return searchDirectories == null ? null : searchDirectories
					.clone();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	} // getSearchDirectories returns String []

	/**
	 * Sets an array of paths used to search files. The paths should not end
	 * with slashes or backslashes, but they should contain them as separator.
	 * 
	 * @param searchDirs
	 *            An array of paths to search for the files; null is also
	 *            accepted.
	 */
	public static void setSearchDirectories(String[] searchDirs) {
		try {
			// The array is copied so later changes to the caller's array do not change the search;
			// the strings themselves are shared.
			searchDirectories = searchDirs == null ? null : searchDirs
					.clone();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	} // setSearchDirectories (String [])

	/**
	 * Returns TRUE if the current operating system is Windows.
	 */
	public static boolean isWindows() {
		return System.getProperty("os.name", "").toUpperCase().startsWith(
				"WINDOWS");
	} // isWindows ()

	/**
	 * Returns TRUE if the current operating system is Windows 2000 or Windows
	 * 2003.
	 */
	public static boolean isWindows2K() {
		String os = System.getProperty("os.name", "").toUpperCase();
		// An NT name whose version begins with "5" is read as 2000 here, so this check also
		// matches version 5.1 as well as 5.2.
		if (os.startsWith("WINDOWS NT")
				&& System.getProperty("os.version", "").startsWith("5"))
			os = "WINDOWS 2000";
		if (!os.startsWith("WINDOWS 2000") && !os.startsWith("WINDOWS 2003"))
			return false;
		else
			return true;
	} // isWindows2K ()

	/**
	 * Returns TRUE if the current operating system is Windows XP.
	 */
	public static boolean isWindowsXP() {
		String os = System.getProperty("os.name", "").toUpperCase().trim();
		return os.startsWith("WINDOWS XP");
	} // isWindowsXP ()

	/**
	 * Returns TRUE if the current operating system is Windows 2003.
	 */
	public static boolean isWindows2003() {
		String os = System.getProperty("os.name", "").toUpperCase();
		String osVersion = System.getProperty("os.version", "");
		// Only version 5.2 or 5.02 under an NT or 2000 name counts as 2003.
		if ((os.startsWith("WINDOWS NT") || os.startsWith("WINDOWS 2000"))
				&& (osVersion.startsWith("5.2") || osVersion.startsWith("5.02")))
			os = "WINDOWS 2003";
		return os.startsWith("WINDOWS 2003");
	} // isWindows2003 ()

	/**
	 * Returns TRUE if the current operating system is Windows 2000.
	 */
	public static boolean isWindows2000() {
		// A 5.2 system passes isWindows2K as well, so 2003 has to be ruled out here.
		if (isWindows2K() && !isWindows2003())
			return true;
		else
			return false;
	} // isWindows2000 ()

	/**
	 * Returns TRUE if the current operating system is not Windows.
	 */
	public static boolean isUnix() {
		return !isWindows();
	} // isUnix ()

	/**
	 * Trims white spaces from the beginning of the String.
	 * 
	 * @param source
	 *            The string to trim. If the parameter is null, the function
	 *            returns null.
	 */
	public static String ltrim(String source) {
		if (source == null)
			return null;

		int n = source.length();
		int i;
		for (i = 0; i < n; i++)
			if (!Character.isWhitespace(source.charAt(i)))
				break;
		// When the string is all whitespace i reaches n and the result is "".
		return source.substring(i);
	} // ltrim (String)

	/**
	 * Trims white spaces from the end of the String.
	 * 
	 * @param source
	 *            The string to trim. If the parameter is null, the function
	 *            returns null.
	 */
	public static String rtrim(String source) {
		if (source == null)
			return null;

		int n = source.length();
		int i;
		for (i = n - 1; i >= 0; i--)
			if (!Character.isWhitespace(source.charAt(i)))
				break;
		// When the string is all whitespace i ends at -1 and the result is "".
		return source.substring(0, i + 1);
	} // rtrim (String)

	/**
	 * Trims white spaces from the beginning and the end of the String. This
	 * function is just Java String.trim() function, but it doesn't
	 * automatically fail if its essential parameter is null (it will return
	 * null in that case).
	 * 
	 * @param source
	 *            The string to trim. If the parameter is null, the function
	 *            returns null.
	 */
	public static String trim(String source) {
		if (source == null)
			return null;

		return source.trim();
	} // trim (String)

	/**
	 * Replaces all occurences of a given substring with other substring, into a
	 * string.
	 * 
	 * @param source
	 *            The string where the replaces are done; if this parameter is
	 *            null, the function returns null.
	 * @param oldStr
	 *            The string to replace; if this parameter is null or "", the
	 *            function returns the source String without any replaces.
	 * @param newStr
	 *            The string used to replace the suggested occurences; if null,
	 *            they'll be simply removed.
	 * @param start
	 *            The starting position where to search for occurences of oldStr
	 *            (inclusive); the replaces are done with indexes equal or
	 *            higher than this value. If the value is lower than 0, the
	 *            replaces will be started from the very beginning of the source
	 *            string (index 0).
	 * @param end
	 *            The ending position (exclusive). The replaces are done only
	 *            for occurences that end before this position. If the parameter
	 *            is lower than 0 or higher than the length of the string, the
	 *            end of the source string is used. If the resulting end is not
	 *            higher than start, no replace is done. If you want to replace
	 *            only a part of the string, you should copy into a new String
	 *            the part of the source that doesn't need replaces, and apply
	 *            the replaces separately.
	 */
	public static String globalReplace(String source, String oldStr,
			String newStr, int start, int end) {
		if (source == null)
			return null;

		int n = source.length();
		if (start < 0)
			start = 0;
		if (end < 0 || end > n)
			end = n;
		if (start >= end || oldStr == null || oldStr.length() == 0)
			return source;
		if (newStr == null)
			newStr = "";

		int oldLen = oldStr.length();
		int newLen = newStr.length();
		int p = start;

		// Each pass rebuilds the whole string, so n matches cost roughly n copies of the source.
		do {
			p = source.indexOf(oldStr, p);
			// An occurrence that starts inside the range but runs past end is not replaced, and
			// the loop stops there because later matches can only start further right.
			if (p <= -1 || p + oldLen > end)
				break;
			source = source.substring(0, p) + newStr
					+ source.substring(p + oldLen);
			// Each replacement shifts everything after it by (newLen - oldLen), so the exclusive
			// end moves by the same amount; replacing "ab" with "xyz" inside end=10 moves end to
			// 11.
			end += newLen - oldLen;
			// Skip past the inserted text so a newStr that contains oldStr is never matched again;
			// replacing "a" with "aa" in "aaa" gives "aaaaaa" and stops.
			p += newLen;
		} while (p < end); // do ... while ()
		return source;
	} // globalReplace (String, String, String, int, int)

	/**
	 * Replaces all occurences of a given substring string with other substring,
	 * from an specified position to the end of the source string.
	 * 
	 * @param source
	 *            The string where the replaces are done; if this parameter is
	 *            null, the function returns null
	 * @param oldStr
	 *            The string to replace; if this parameter is null or "", the
	 *            function returns the source String without any replaces
	 * @param newStr
	 *            The string used to replace the suggested occurences; if null,
	 *            they'll be simply removed
	 * @param start
	 *            The starting position where to search for occurences of oldStr
	 *            (inclusive); the replaces are done with indexes equal or
	 *            higher than this value. If the value is lower than 0, the
	 *            replaces will be started from the very beginning of the source
	 *            string (index 0).
	 */
	public static String globalReplace(String source, String oldStr,
			String newStr, int start) {
		return globalReplace(source, oldStr, newStr, start, -1);
	} // globalReplace (String, String, String, int)

	/**
	 * Replaces all occurences of a given substring string with other substring,
	 * into the entire source string.
	 * 
	 * @param source
	 *            The string where the replaces are done; if this parameter is
	 *            null, the function returns null
	 * @param oldStr
	 *            The string to replace; if this parameter is null or "", the
	 *            function returns the source String without any replaces
	 * @param newStr
	 *            The string used to replace the suggested occurences; if null,
	 *            they'll be simply removed
	 */
	public static String globalReplace(String source, String oldStr,
			String newStr) {
		return globalReplace(source, oldStr, newStr, 0, -1);
	} // globalReplace (String, String, String)

	/**
	 * Replaces all double backslashes ('\\') with one backslash, in the entire
	 * source string.
	 * 
	 * @param source
	 *            The string where the replaces are done. Can be null.
	 */
	public static String replaceDblBSlash(String source) {
		// The Java literal "\\\\" is two backslash characters and "\\" is one; after a pair is
		// replaced, the search moves past the single backslash, so "\\\\\\" (three) becomes two.
		return globalReplace(source, "\\\\", "\\", 0, -1);
	} // replaceDblBSlash (String)

	/**
	 * Replaces all backslashes ('\') with slashes ('/') in the entire source
	 * string.
	 * 
	 * @param source
	 *            The string where the replaces are done. Can be null.
	 */
	public static String replaceBSlash(String source) {
		if (source == null)
			return null;
		else
			return source.replace('\\', '/');
	} // replaceBSlash (String)

	/**
	 * Transforms all slashes (/) into backslashes (\\), in the entire source
	 * string.
	 * 
	 * @param source
	 *            The string where the replaces are done. Can be null.
	 */
	public static String goodSlashesWindows(String source) {
		return globalReplace(source, "/", "\\");
	} // goodSlashesWindows (String)

	/**
	 * Transforms all backslashes (\\) into slashes (/), in the entire source
	 * string.
	 * 
	 * @param source
	 *            The string where the replaces are done. Can be null.
	 */
	public static String goodSlashesUnix(String source) {
		return globalReplace(source, "\\", "/");
	} // goodSlashesUnix (String)

	/**
	 * Transforms the slashes (/) or backslashes (\\) in the correct separator,
	 * depending on the operating system we're running. On Windows, this
	 * function actually replaces each possible slash with backslash, and on
	 * Unix, replaces each backslash with slash.
	 * 
	 * @param source
	 *            The string where the replaces are done. Can be null.
	 */
	public static String goodSlashes(String source) {
		if (source == null)
			return null;

		if (isWindows())
			return goodSlashesWindows(source);
		else
			return goodSlashesUnix(source);
	} // goodSlashes (String)

	/**
	 * Removes the last slash (/) or backslash (\) from a given string. The
	 * string is considered a path to a directory, but the function itself
	 * doesn't require that that directory exists.
	 * 
	 * @param source
	 *            The string to remove the slash from. It can be null. If the
	 *            parameter is null, or doesn't end with a slash, or there is no
	 *            parent, or the parent is the path itself (like a drive), the
	 *            function returns the same string.
	 */
	public static String removeLastSlash(String source) {
		if (source == null)
			return null;

		if (source.endsWith("\\") || source.endsWith("/")) {
			// The absolute form is used because a relative path may have no parent at all. The
			// slash is kept when the path is its own parent or has none, so a root such as "/" or
			// "C:\" keeps its separator.
			File f = new File(new File(source).getAbsolutePath());
			String pn = f.getParent();
			if (pn != null && !pn.equals(f.getPath()))
				source = source.substring(0, source.length() - 1);
		} // if (source ends with slash/backslash)
		return source;
	} // removeLastSlash (String)

	/**
	 * Extracts and returns the root part of a path. On Windows it could be root
	 * part of a local path (C:, or D:), or a root part of a network path. On
	 * Unix, the root part is the root directory. The function climbs the path
	 * to the farthest parent it can get starting from the given path. Example:
	 * if the path is C:/work, the function will return C:; the trailing slash
	 * or backslash of the root is removed.
	 * 
	 * @param source
	 *            The string representing the path. The function itself doesn't
	 *            require that that path really exists or is absolute (relative
	 *            paths are resolved against the current directory). If the
	 *            parameter is null, the function returns null.
	 */
	public static String getDrive(String source) {
		if (source == null)
			return null;

		// Resolving first makes the climb below reach the file system root even from a relative
		// path.
		File f = new File(new File(source).getAbsolutePath());
		source = f.getPath();

		do {
			f = new File(source);
			String pn = f.getParent();
			// The climb stops at the top-most path, the one with no parent or that is its own
			// parent.
			if (pn == null || pn.length() <= 0 || pn.equals(source))
				break;
			source = pn;
		} while (true);

		// A root such as "C:\" becomes "C:", and a Unix "/" becomes "".
		if (source.endsWith("\\") || source.endsWith("/"))
			source = source.substring(0, source.length() - 1);
		return source;
	} // getDrive (String)

	/**
	 * Remove from the given string all the quote chars (") that are found, into
	 * the entire string.
	 * 
	 * @param source
	 *            The string where the replacement will be done. The function can
	 *            accept a null parameter, although in this case, the function
	 *            returns null.
	 */
	public static String removeQuoteChars(String source) {
		return globalReplace(source, "\"", "", 0, -1);
	} // removeQuoteChars (String)

	/**
	 * Test if the source string is surrounded by quote chars ("). If not, the
	 * source will be surrounded by quote chars. The quote chars in the inside,
	 * if any are found, are not changed.
	 * 
	 * @param source
	 *            The source string. If the parameter is null, the function
	 *            returns null.
	 */
	public static String quote(String source) {
		if (source == null)
			return null;

		// A single quote character alone is shorter than 2, so it gets wrapped as well.
		if (source.length() < 2 || !source.startsWith("\"")
				|| !source.endsWith("\""))
			source = "\"" + source + "\"";
		return source;
	} // quote (String)

	/**
	 * Check if the source string is surrounded by quote chars ("). If yes, the
	 * chars will be removed in order to apear as simple strings.
	 * 
	 * @param source
	 *            The source string. If the parameter is null, the function
	 *            returns null.
	 */
	public static String unquote(String source) {
		if (source == null)
			return null;

		int n = source.length();
		// The length check keeps a lone quote character from being taken as both the opening and
		// the closing quote.
		if (n >= 2 && source.startsWith("\"") && source.endsWith("\""))
			source = source.substring(1, n - 1);
		return source;
	} // unquote (String)

	/**
	 * Prepares the given string to appear as a path to a file into a command
	 * line: all the quote chars (") are removed, and if the remaining string
	 * contains spaces or tabs, it is surrounded by quote chars. The function
	 * doesn't require the string to be a path to a real file that exists.
	 * 
	 * @param source
	 *            The string to seek into and eventually to surround with quote
	 *            chars ("). If the parameter is null, the function returns
	 *            null.
	 */
	public static String quoteOrUnquote(String source) {
		if (source == null)
			return null;

		// Inner quotes are dropped first so the later wrap cannot nest quotes.
		source = removeQuoteChars(source);
		if (source.indexOf(' ') < 0 && source.indexOf('\t') < 0)
			return source;
		else
			return quote(source);
	} // quoteOrUnquote (String)

	/**
	 * Same as quoteOrUnquote (String), but it works only for Windows systems,
	 * where the quotting chars are actually required; on other systems the
	 * string is returned unchanged.
	 * 
	 * @param source
	 *            The string to seek into and eventually to surround with quote
	 *            chars ("). If the parameter is null, the function returns
	 *            null.
	 */
	public static String quoteOrUnquoteOnlyOnW32(String source) {
		if (source == null)
			return null;

		// On non-Windows systems even the existing quotes are left in place.
		if (isUnix())
			return source;

		source = removeQuoteChars(source);
		if (source.indexOf(' ') < 0 && source.indexOf('\t') < 0)
			return source;
		else
			return quote(source);
	} // quoteOrUnquoteOnlyOnW32 (String)

	/**
	 * Returns the text that concatenates all the strings included in the
	 * parameter, separated by the given separator. If one or more elements are
	 * null, they'll be replaced by the 'null' string. If the parameter is null
	 * or empty, the function returns "" (empty string).
	 * 
	 * @param arg
	 *            An array of objects that are displayed on the same line,
	 *            separated by the separator. If this parameter is null, the
	 *            function runs as if the parameter would be an array of 0
	 *            (zero) elements, thus returning the empty string.
	 * @param separator
	 *            The separator between elements; if null, a space is used.
	 */
	public static String arrayToString(Object[] arg, String separator) {
		int n = 0;

		if (arg != null)
			n = arg.length;
		if (separator == null)
			separator = " ";
		String text = "";
		// An empty first element adds no separator, and a separator is added only once text is
		// non-empty; ["", "a"] gives "a" rather than " a".
		for (int i = 0; i < n; i++)
			text += (text.length() > 0 ? separator : "")
					+ (arg[i] == null ? "null" : arg[i].toString());
		return text;
	} // arrayToString (Object [], String)

	/**
	 * Returns the text that concatenates all the strings included in the
	 * parameter. The elements are separated by spaces, so that resulting string
	 * can be used as command line of an operating system. If one or more
	 * elements are null, they'll be replaced by the 'null' string. If the
	 * parameter is null or empty, the function returns "" (empty string).
	 * 
	 * @param arg
	 *            An array of objects that are displayed on the same line,
	 *            separated by spaces. If this parameter is null, the function
	 *            runs as if the parameter would be an array of 0 (zero)
	 *            elements, thus returning the empty string.
	 */
	public static String arrayToString(Object[] arg) {
		return arrayToString(arg, " ");
	} // arrayToString (Object [])

	/**
	 * Search into an array of strings (paths/names/etc), the first element that
	 * contains (or is equal with) a given value. The function can return the
	 * position of the 'null' element in the array of strings (array may contain
	 * nulls). If no element matches, the function returns -1.
	 * 
	 * @param val
	 *            String to search into the array. If this parameter is null,
	 *            the function searches for a null element into the array.
	 * @param array
	 *            The array of string into which the research will be done. If
	 *            null, there are no positions to search for (the function
	 *            return -1).
	 * @param beginIndex
	 *            The begin of the interval for the search (inclusive). If the
	 *            value is below 0, it is changed with 0.
	 * @param endIndex
	 *            The end of the interval for the search. This value is
	 *            exclusive, the search will be done up only to endIndex-1. If
	 *            the value is below 0 or beyond the array length, it is changed
	 *            to the array length.
	 * @param ignoreCase
	 *            If true, the case is ignored. The operation affects only the
	 *            non-null strings.
	 * @param mustEqual
	 *            If true, the function acts as String.equals() or
	 *            String.equalsIgnoreCase(); otherwise, the string value given
	 *            is searched in the array elements as substring, according to
	 *            pozType.
	 * @param afterTrim
	 *            If true, the strings are trimmed at the left and at the right
	 *            by white spaces: the function will find the element that, for
	 *            instance is "abc" even if the string is "   abc   ".
	 * @param pozType
	 *            Used only if mustEqual is false. If the parameter is 1, the
	 *            function searches for the first array element that begins with
	 *            the given string; if it is 2, the first array element that ends
	 *            with the given string; any other value searches for the first
	 *            array element that contains the given string.
	 */
	public static int locateString(String val, String[] array, int beginIndex,
			int endIndex, boolean ignoreCase, boolean mustEqual,
			boolean afterTrim, int pozType) {
		if (array != null) {
			int n = array.length;

			if (beginIndex < 0)
				beginIndex = 0;
			// A negative endIndex means the whole array; endIndex is also capped at the length.
			if (endIndex < 0)
				endIndex = n;
			if (endIndex > n)
				endIndex = n;

			/*
			 * If we search for null element, it must be returned with fast exit.
			 * Also, the position type is ignored.
			 */
			if (val == null) {
				// Trimming, case and pozType do not apply when searching for a null.
				for (int i = beginIndex; i < endIndex; i++)
					if (array[i] == null)
						return i;
				return -1;
			}

			if (afterTrim)
				val = val.trim();
			// Both sides are upper-cased for substring matches; for equality, equalsIgnoreCase
			// handles case instead.
			if (ignoreCase && !mustEqual)
				val = val.toUpperCase();

			boolean match;
			for (int i = beginIndex; i < endIndex; i++) {
				match = false;
				String s = array[i];
				if (s != null) {
					if (afterTrim)
						s = s.trim();
					if (ignoreCase && !mustEqual)
						s = s.toUpperCase();
					if (mustEqual) {
						if (ignoreCase)
							match = s.equalsIgnoreCase(val);
						else
							match = s.equals(val);
					} else
						switch (pozType) {
						case 1:
							match = s.startsWith(val);
							break;
						case 2:
							match = s.endsWith(val);
							break;
						default:
							match = s.indexOf(val) >= 0;
							break;
						}
					if (match)
						return i;
				} // if (s is not null)
			} // for (int i)
			return -1;
		} // if (array is not null)
		return -1;
	} // locateString (String, String[], int, int, boolean, boolean, boolean,
		// int)

	/**
	 * Search into an array of strings (paths/names/etc), the first element that
	 * is equal with a given value. The function can return the position of the
	 * 'null' element in the array of strings (array may contain nulls).
	 * 
	 * @param val
	 *            String to search into the array. If this parameter is null,
	 *            the function searches for a null element into the array.
	 * @param array
	 *            The array of string into which the research will be done. If
	 *            null, there are no positions to search for (the function
	 *            return -1).
	 */
	public static int locateString(String val, String[] array) {
		return locateString(val, array, 0, -1, false, true, false, 0);
	} // locateString (String, String [])

	/**
	 * Checks if a file having a given name exists, for a given locale. If the
	 * specified locale is different from null or empty (""), or different from
	 * the default locale of the system, a file name is tested, considering both
	 * the language plus country plus name plus locale plus (eventually) fileSuffix
	 * plus extension and language plus country plus locale plus (eventually) fileSuffix 
	 * plus extension. If both files exist, the one
	 * specific for the specified locale is returned. If the file doesn't exist
	 * for neither of the two locales, then the normal file is looked for. If a
	 * possible file name doesn't exist, it won't be returned, of course.
	 * 
	 * @param fileName
	 *            The name of the file to test, relative to the current
	 *            directory. The path can exist in the begining of the file
	 *            name, and the test will work anyway. Eventually, directory
	 *            separators can be only on the path of the file, not on locale
	 *            extensions. For instance, we should have "/tmp/myres.rcp", not
	 *            "/tmp_ru_RO/myres.rcp". Also, if some chars like language,
	 *            country or locale aren't provided by the locale, they are not
	 *            considered in validating the file name (no empty fields
	 *            between underlines are considered). Null is an invalid value
	 *            for the parameter.
	 * @param locale
	 *            The locale corresponding to the file name to connect. In
	 *            practice, this locale can't change the file only if it is null
	 *            or if it refers the default locale without extensions; other
	 *            obvious situation is when the country and variant of the given
	 *            locale can't be used to create possible file variants (all
	 *            fields of the locale empty); even in this case, the system can
	 *            check the default locale, because it is assumed to be most
	 *            possible than the original file to exist. The parameter can be
	 *            null, and in this case, the only difference is that the
	 *            function won't look for the reference file first, but it will
	 *            look for it only if there's no possible file with the default
	 *            locale extension. It is normal to have the given locale
	 *            identical to the default one, and then the function will
	 *            behave exactly as if the parameter would be null.
	 * @param fileSuffix 
	 *            Eventually, the suffix which should double the name of the file
	 *            localized/variant called fileName. Basically, the string can appear
	 *            between the file name and the lang_county_locale extension in the new
	 *            name, as the X85/W32/WIN are applied in resource building process and/or
	 *            runtime. As connection logic, the suffix is applied independently of the locale, 
	 *            which means that the results are these, since the most important to less: 
	 *            existence as language_country_locale plus suffix, existence as language_country plus suffix, 
	 *            existence as language plus suffix, existence as a normal file (for both locales). 
	 *            The void string works the same with null, or with referencing only 
	 *            the base file name with lang_country_locale extension. 
	 *            
	 */
	public static String getLocalizedFileName(String fileName, Locale locale, String fileSuffix) {
		String[] searchDir; // The directories where the files should be
							// searched, in order; if searchDirectories or the
							// given file name are relative, these directories
							// are concatanated in front of file name. If they
							// are absolute, no searched directory is used. The
							// array always has at least one element, which can
							// be "" for directories that don't have smth
		int nrSearchDir = 0; // See below
		int i;

		/*
		 * Set up the directories where the file should be searched. If the
		 * search directories are undefined (null or NO directory), OR if the
		 * provided filename is absolute, we set a search dir containing only
		 * the empty string, that actually doesn't replace smth in the file
		 * name. If there are directories, a separator suited to the platform
		 * is appended to the ones not ending with a slash or backslash.
		 */
		if ((searchDirectories == null) || (searchDirectories.length == 0)
				|| new File(fileName).isAbsolute()) {
			searchDir = new String[] { "" };
			nrSearchDir = 1;
		} // if (search directories are null or empty)
		else {
			/*
			 * Only the directories that are not null are kept in the array.
			 */
			searchDir = new String[searchDirectories.length];
			for (i = 0; i < searchDirectories.length; i++) {
				String dir = searchDirectories[i];
				if (dir == null)
					continue;

				dir = dir.trim();
				if (dir.length() != 0 && !dir.endsWith("/") && !dir.endsWith("\\"))
					dir += ICAStringUtils.goodSlashes("/");
				searchDir[nrSearchDir++] = dir;
			} // for (i) -> search directories

			/*
			 * Only null directories were specified. Activate the immediate
			 * directory again.
			 */
			if (nrSearchDir == 0) {
				searchDir = new String[] { "" };
				nrSearchDir = 1;
			} // if (there are no more 'real' search directories)
		} // else (there are search directories)
		
		if ( fileSuffix == null )
			fileSuffix = ""; // ensure we have a string in the end 

		/*
		 * Split the file name into the part before the extension and the
		 * extension itself. The searched directories will be added later.
		 */
		int pos = fileName.lastIndexOf('.');
		
		// A dot that appears before the last separator belongs to a directory name, so the file is
		// treated as having no extension; for "a.d/file" the whole name is kept and ext stays "".
		if ((fileName.indexOf("/", pos + 1) >= 0)
				|| (fileName.indexOf("\\", pos + 1) >= 0))
			pos = -1;

		String fileNameLessExt, ext;
		
		if (pos >= 0) {
			fileNameLessExt = fileName.substring(0, pos);
			ext = fileName.substring(pos);
		} else  {
			fileNameLessExt = fileName;
			ext = "";
		}
		
		/*
		 * The suffix goes after the name part, before the locale extension.
		 */
		fileNameLessExt += fileSuffix;
		
		/*
		 * Set locFil to be an array of all possible extensions of a file
		 * name, formed with language, country and variant of a locale. The
		 * extensions are put in the order of priority. Example: for locale
		 * (ro_RO_PREVES), _ro_RO_PREVES will be the stronger extension, then
		 * _ro_RO and then _ro (if the first one doesn't exist). All the empty
		 * fields will be simply ignored. The case when all fields are empty is
		 * considered different and not an extension, and has the lowest
		 * priority.
		 */
		Locale[] loc = (Locale[]) null; // See below
		// Locales are compared by their toString form, so a locale equal to the default is
		// searched only once, just as if it were null.
		if ((locale != null)
				&& !locale.toString().equals(Locale.getDefault().toString())) {
			/*
			 * The given locale differs from the default one. Search both
			 * locales.
			 */
			loc = new Locale[2];
			loc[0] = locale;
			loc[1] = Locale.getDefault();
		} // if ((locale != null) && (different from the default one))
		else {
			loc = new Locale[1];
			loc[0] = Locale.getDefault();
		} // else (compare only with the default locale)

		// Two locales give at most three extensions each, plus the final empty one, so seven slots
		// are always enough.
		String[] locFil = new String[7]; // no more than 6 extensions, plus the
											// empty one
		int nr = 0; // See below
		for (i = 0; i < loc.length; i++) {
			String l = loc[i].getLanguage(), c = loc[i].getCountry(), v = loc[i]
					.getVariant();
			String[] locFil1 = new String[3];
			int k = 0; // See below
			if ((l != null) && (l.length() > 0) && (c != null)
					&& (c.length() > 0) && (v != null) && (v.length() > 0))
				locFil1[k++] = ("_" + l + "_" + c + "_" + v);
			if ((l != null) && (l.length() > 0) && (c != null)
					&& (c.length() > 0))
				locFil1[k++] = ("_" + l + "_" + c);
			if ((l != null) && (l.length() > 0))
				locFil1[k++] = ("_" + l);
			// Search the locales received for new ones
			for (int j = 0; j < k; j++) {
				int jj = 0;
				// An extension already taken from the first locale is not added twice; for fr_FR
				// against a default of fr, "_fr" appears only once.
				for (jj = 0; ((jj < nr) && !locFil1[j].equals(locFil[jj])); jj++)
					;
				if (jj >= nr)
					locFil[nr++] = locFil1[j];
			} // for (j)
		} // for (all locales to inquire)
		// The plain name is tried last, after every localized form for both locales.
		locFil[nr++] = ""; // the normal file has the lowest priority/quality

		/*
		 * Search all the possible files in any directory in order of quality of
		 * their name (language, country and variant).
		 */
		for (i = 0; i < nr; i++)
			for (int j = 0; j < nrSearchDir; j++) {
				String fileNameTest = searchDir[j] + fileNameLessExt
						+ locFil[i] + ext;
				if (new File(fileNameTest).exists())
					return fileNameTest;
			} // for ()

		/*
		 * No variant of the requested file exists.
		 */
		return null;
	} // getLocalizedFileName (String, Locale, String)
	
	/**
	 * Get localized file name on call with just file and locale parameters,
	 * trying the search prefixes of the build utility as file suffixes, then
	 * no suffix at all.
	 */
	public static String getLocalizedFileName(String fileName, Locale locale) {
		// Eight slots hold the prefixes, any added "WIN" and the final empty entry; if more
		// distinct suffixes arrive, insertSuffix writes past the end and throws
		// ArrayIndexOutOfBoundsException.
		String[] suffixes = new String[8];
		int n = 0;
		String[] fileSuffixes = (String[]) null;
		String fileSuffix = null;

		// If the search prefixes cannot be obtained, the single prefix from BldUtil is used in
		// their place.
		try {
			// obtain the search prefixes defined in the build utility
			fileSuffixes = BldUtil.getSearchPrefixes();
		} catch (Exception e) {
			// get the set one
			fileSuffixes = new String[] { BldUtil.getPrefix() };
		}
		
		// collect the suffixes without duplicates, keeping their order
		for (int i = 0; i < fileSuffixes.length; i++) {
			fileSuffix = fileSuffixes[i];
			// Suffixes are tried in the order they were first seen; repeats are dropped so no pass
			// is run twice.
			n = insertSuffix(fileSuffix, suffixes, n);
			// special case for Windows
			if (fileSuffix.equals("W32")) {
				n = insertSuffix("WIN", suffixes, n);
			}
		}
		
		// put the empty suffix for testing the case of no fileSuffix
		n = insertSuffix("", suffixes, n);
		
      // The search stops at the first suffix that gives an existing file; each later suffix runs
      // the full locale and directory search again.
      for (int i = 0; i < n; i++) {
        	String rez = getLocalizedFileName(fileName, locale, suffixes[i]);
        	if (rez != null && rez.length() > 0) {
           	return rez;
           }
      }
      return null;
	}
	
	
	/**
	 * Helper method that appends a suffix to the list of suffixes, unless it
	 * is already among the first length entries.
	 * 
	 * @return the new number of entries in the list
	 */
	private static int insertSuffix(String suffix, String[] suffixes, int length) {

		for (int i = 0; i < length; i++) {
			if (suffix.equals(suffixes[i])) {
				return length;
			}
		}
		suffixes[length] = suffix;
		return length + 1;
	}
	

	/**
	 * Returns the path to an existing file, seeking it into the searching
	 * paths. The function doesn't change the correctness of the given base file
	 * name, although it uses it to search the actual paths. The searching
	 * paths, if exists, have the role to concatanate as prefix to base file
	 * name. The base file name is added to the end of the search paths, and it
	 * is never changed (a bad slash there means that the file name is false).
	 * If no combination exists, the last tested path is returned.
	 * 
	 * @param fileName
	 *            The relative name of the file to check for existance, relative
	 *            to the current directory of the current Java class. The file
	 *            name is not validated, but it's not changed. If it is an
	 *            absolute path, it is returned as it is.
	 * @param searchDirs
	 *            The array of paths used as prefixes to search for the given
	 *            relative name. If the parameter is null, the constant
	 *            searchDirectories is used; also, it can be a valid array of
	 *            paths. If both arrays are null, the function returns null.
	 *            Null paths are ignored; empty paths ("") test the file name as
	 *            given.
	 */
	public static String getSearchedFilePath(String fileName, String[] searchDirs) {
		/*
		 * Set up the directories where the file should be searched. If the
		 * given file is absolute, return it immediately. If the given list of
		 * directories is null, we'll search it via the list of directories in
		 * searchDirectories, that also can be null. If no directory is given
		 * (not even the given exact path), the function returns null (and the
		 * file is not found). On the contrary case, it searches each considered
		 * path in order, and return the first full path where the path+file
		 * combination exists as file in the file system.
		 */
		if (searchDirs == null)
			searchDirs = searchDirectories;
		// An absolute name is returned even when the file does not exist.
		if (new File(fileName).isAbsolute())
			return fileName;
		String rez = (String) null;
		if (searchDirs != null)
			for (int i = 0; i < searchDirs.length; i++) {
				String dir = searchDirs[i];
				if (dir == null)
					continue;
				dir = dir.trim();
				if (dir.length() != 0 && !dir.endsWith("/") && !dir.endsWith("\\"))
					dir += ICAStringUtils.goodSlashes("/");
				// rez ends up as the last candidate that was tried, so a missing file still gives
				// a path, the one built from the last non-null directory; null comes back only
				// when there are no usable directories.
				rez = dir + fileName;
				if (new File(rez).exists())
					return rez;
			} // for (i) -> search directories
		return rez;
	} // getSearchedFilePath (String, String [])

	/**
	 * Returns the path to an existing file, seeking it into the searching
	 * paths given by searchDirectories. If no combination exists, the last
	 * tested path is returned.
	 * 
	 * @param fileName
	 *            The relative name of the file to check for existance, relative
	 *            to the current directory of the current Java class. The file
	 *            name is not validated, but it's not changed.
	 */
	public static String getSearchedFilePath(String fileName) {
		return getSearchedFilePath(fileName, null);
	} // getSearchedFilePath (String)

	/**
	 * Re-size an array of strings. If the new length is equal with the
	 * original one, the array is simply returned, identical. In the other
	 * cases, a new array with the new length is made, and the old elements
	 * (values) are transfered in the new array. The new elements will have the
	 * value of addedItemValue.
	 * 
	 * @param source
	 *            The string array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or equal with the original size, the function returns the
	 *            original array as it was. If the value is different, a new
	 *            array with the new length is made, and the values of the old
	 *            elements are copied into this new structure.
	 * @param addedItemValue
	 *            The value of the new added elements; each such element will
	 *            have this same value. The parameter can be also null, and in
	 *            this case, the added elements are still set to null. If the
	 *            array is truncated, the parameter is ignored.
	 */
	public static String[] changeStringArrayLength(String[] source,
			int newLength, String addedItemValue) {
		if (source == null)
			return null;

		int oldLength = source.length; // The length of the old array
		// A negative length, or the same length, returns the very array that was passed in, not a
		// copy.
		if (newLength >= 0 && newLength != oldLength) {
			String[] rez = new String[newLength];

			// Growing copies all old elements and fills the new slots with the same addedItemValue
			// reference.
			if (newLength >= oldLength) {
				System.arraycopy(source, 0, rez, 0, oldLength);
				for (int i = oldLength; i < newLength; i++)
					rez[i] = addedItemValue;
				// for (i)
				return rez;
			} // if (allong the old one should find free space)
			else {
				System.arraycopy(source, 0, rez, 0, newLength);
				return rez;
			} // else (it has to be removed some items from the end)
		} // if (valid different value for length of the array)
		return source;
	} // changeStringArrayLength (String [], int, String)

	/**
	 * Re-size an array of strings. If the new length is equal with the
	 * original one, the array is simply returned, identical. In the other
	 * cases, a new array with the new length is made, and the old elements
	 * (values) are transfered in the new array. The new elements will have the
	 * value "" (empty string).
	 * 
	 * @param source
	 *            The string array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or equal with the original size, the function returns the
	 *            original array as it was. If the value is different, a new
	 *            array with the new length is made, and the values of the old
	 *            elements are copied into this new structure
	 */
	public static String[] changeStringArrayLength(String[] source,
			int newLength) {
		return changeStringArrayLength(source, newLength, "");
	} // changeStringArrayLength (String [], int)

	/**
	 * Cuts the array of strings to have the newLength elements; generates a new
	 * array containing the first newLength elements of the old array.
	 * 
	 * @param source
	 *            The string array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or not lower than the old size, the function returns the
	 *            original array as it was. If the value is lower than the old
	 *            one, a new array with the new length is made, and the values
	 *            of the old elements are copied into this new structure.
	 */
	public static String[] truncateStringArray(String[] source, int newLength) {
		if (source == null)
			return null;

		int oldLength = source.length; // The length of the old array
		// A newLength equal to or above the old length returns the source itself.
		if (newLength >= 0 && newLength < oldLength) {
			String[] rez = new String[newLength];

			System.arraycopy(source, 0, rez, 0, newLength);
			return rez;
		} // if (valid different value for length of the array)
		return source;
	} // truncateStringArray (String [], int)

	/**
	 * Re-size an array of Object. If the new length is equal with the original
	 * one, the array is simply returned, identical. In the other cases, a new
	 * array with the new length is made, and the old elements (values) are
	 * transfered in the new array. The new elements will have the value of
	 * addedItemValue.
	 * 
	 * @param source
	 *            The Object array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or equal with the original size, the function returns the
	 *            original array as it was. If the value is different, a new
	 *            array with the new length is made, and the values of the old
	 *            elements are copied into this new structure.
	 * @param addedItemValue
	 *            The value of the new added elements; each such element will
	 *            have this same value. The parameter can be also null, and in
	 *            this case, the added elements are still set to null. If the
	 *            array is truncated, the parameter is ignored.
	 */
	public static Object[] changeObjectArrayLength(Object[] source,
			int newLength, Object addedItemValue) {
		if (source == null)
			return null;

		int oldLength = source.length; // The length of the old array
		if (newLength >= 0 && newLength != oldLength) {
			// The result is always an Object[], whatever the runtime type of source.
			Object[] rez = new Object[newLength];

			if (newLength >= oldLength) {
				System.arraycopy(source, 0, rez, 0, oldLength);
				for (int i = oldLength; i < newLength; i++)
					rez[i] = addedItemValue;
				// for (i)
				return rez;
			} // if (allong the old one should find free space)
			else {
				System.arraycopy(source, 0, rez, 0, newLength);
				return rez;
			} // else (it has to be removed some items from the end)
		} // if (valid different value for length of the array)
		return source;
	} // changeObjectArrayLength (Object [], int, Object)

	/**
	 * Re-size an array of Object. If the new length is equal with the original
	 * one, the array is simply returned, identical. In the other cases, a new
	 * array with the new length is made, and the old elements (values) are
	 * transfered in the new array. The new elements will have the value null.
	 * 
	 * @param source
	 *            The Object array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or equal with the original size, the function returns the
	 *            original array as it was. If the value is different, a new
	 *            array with the new length is made, and the values of the old
	 *            elements are copied into this new structure
	 */
	public static Object[] changeObjectArrayLength(Object[] source, int newLength) {
		return changeObjectArrayLength(source, newLength, (Object)null);
	} // changeObjectArrayLength (Object [], int)

	/**
	 * Cuts the array of Object to have the newLength elements; generates a new
	 * array containing the first newLength elements of the old array.
	 * 
	 * @param source
	 *            The Object array from which we take the elements. If this
	 *            parameter is null, we return null.
	 * @param newLength
	 *            The size for the new array. If this is lower than 0 (like -1)
	 *            or not lower than the old size, the function returns the
	 *            original array as it was. If the value is lower than the old
	 *            one, a new array with the new length is made, and the values
	 *            of the old elements are copied into this new structure.
	 */
	public static Object[] truncateObjectArray(Object[] source, int newLength) {
		if (source == null)
			return null;

		int oldLength = source.length; // The length of the old array
		if (newLength >= 0 && newLength < oldLength) {
			Object[] rez = new Object[newLength];

			System.arraycopy(source, 0, rez, 0, newLength);
			return rez;
		} // if (valid different value for length of the array)
		return source;
	} // truncateObjectArray (Object [], int)

	/**
	 * Converts the content of a String [] into java.util.Vector, adding each
	 * individual not null element to the end of destination vector. If the
	 * source array is null or is empty, the function returns a new empty
	 * vector. If the destination vector is null, it is created.
	 * 
	 * @param src
	 *            The array of strings to get in vector; nulls are ignored in
	 *            the array. If this is null or empty, the function returns a
	 *            new empty vector.
	 * @param dest
	 *            The destination vector. If this is null, it is created. The
	 *            elements appear in vector in the same order they appeared in
	 *            array, with the nulls removed.
	 */
	public static Vector stringArrayToVector(String[] src, Vector dest) {
		// An empty or null source returns a fresh vector, even when dest was given, and dest is
		// left untouched.
		if ((src == null) || (src.length == 0))
			return new Vector();
		if (dest == null)
			dest = new Vector();
		for (int i = 0; i < src.length; i++)
			if (src[i] != null)
				dest.add(src[i]);
		return dest;
	} // stringArrayToVector (String [], Vector)

	/**
	 * Converts the content of a String [] into java.util.Vector, adding each
	 * individual not null element to the end of a new vector. If the source
	 * array is null, or empty, the function returns an empty vector. Only non
	 * null elements are considered.
	 * 
	 * @param src
	 *            The array of strings to get in vector
	 */
	public static Vector stringArrayToVector(String[] src) {
		return stringArrayToVector(src, (Vector) null);
	} // stringArrayToVector (String [])

	/**
	 * Creates and returns an array of Strings, containing the elements that
	 * belong to a vector, converted in Strings. The array will have the size
	 * equal with the size of vector, and the order of elements in the array is
	 * exactly the same with the order of the elements in the vector. No
	 * modification in the vector is done. Null elements of the vector appear
	 * as empty strings ("") in the array.
	 * 
	 * @param vector
	 *            The vector that can contain Strings and eventually nulls.
	 *            The elements are converted by simple cast (String).
	 */
	public static String[] vectorToStringArray(Vector vector) {
		// A null vector throws NullPointerException; a non-String element fails the cast with
		// ClassCastException.
		String[] resp = new String[vector.size()];
		String obj;
		Iterator it = vector.iterator();
		for (int i = 0; it.hasNext();) {
			obj = (String) it.next();
			if (obj == null)
				obj = "";
			resp[i++] = obj;
		} // for ()
		return resp; // Normally, the size of the array is the size of the
						// vector
	} // vectorToStringArray (Vector)

	/**
	 * Concatanates all the elements in vector the same way Java concatanates
	 * strings and strings variables.
	 * 
	 * @param src
	 *            The source vector
	 * @param separator
	 *            The string inserted after each element in the vector. If
	 *            separator is null, a space is used; if it is empty, the
	 *            elements are written consecutive
	 */
	public static String vectorToString(Vector src, String separator) {
		if (separator == null)
			separator = " ";
		String[] list = vectorToStringArray(src);
		String resp = "";

		if ((list != null) && (list.length > 0)) {
			// The separator follows every element, including the last; ["a","b"] with "," gives
			// "a,b,".
			for (int i = 0; i < list.length; i++)
				resp += (list[i] + separator);
			return resp;
		} // if ()
		return resp;
	} // vectorToString (Vector, String)

	/**
	 * Concatanates two array of Strings and creates a new array with
	 * appropriate size. The elements in the destination array keep the order
	 * of the elements of the first array (src1 parameter), followed by the
	 * elements of the second array. If both arrays are empty or null, the
	 * function returns an empty array; if only one of the two arrays is not
	 * empty, it is returned.
	 * 
	 * @param src1
	 *            First array, to add any elements first
	 * @param src2
	 *            Second array, to add any elements eventually after the first
	 *            array
	 */
	public static String[] concatStringArrays(String[] src1, String[] src2) {
		int j = (src1 == null) ? 0 : src1.length;
		int jj = (src2 == null) ? 0 : src2.length;
		// When one array is empty the other is returned itself, not copied, so callers may share
		// it.
		if ((src1 == null) || (j == 0)) {
			if ((src2 != null) && (jj != 0))
				return src2;
			return new String[0];
		} else if ((src2 == null) || (jj == 0))
			return src1;
		String[] resp = new String[j + jj];
		for (int k = 0; k < (j + jj); k++) {
			if (k < j)
				resp[k] = src1[k];
			else
				resp[k] = src2[k - j];
		} // for (k)
		return resp;
	} // concatStringArrays (String [], String [])

	/**
	 * Removes from an array of strings all the elements that are 'null', and
	 * returns a new array containing all the elements that weren't null. The
	 * order of the elements is not changed. The function always returns a new
	 * array, with the length equal with the number of not null elements.
	 * 
	 * @param array
	 *            Source array of strings, to remove the null elements. If this
	 *            parameter is null, the function returns null.
	 */
	public static String[] removeNullsFromArray(String[] array) {
		if (array == null)
			return null;

		// A temporary buffer for the result. The size can be reduced after the
		// process.
		int nr = array.length;
		String[] rez = new String[nr];
		int nrFinal = 0;
		for (int i = 0; i < nr; i++)
			if (array[i] != null)
				rez[nrFinal++] = array[i];

		// With no nulls the buffer already has the right size and is returned; it is still a new
		// array.
		if (nrFinal == nr)
			return rez;

		String[] rezFinal = new String[nrFinal];
		System.arraycopy(rez, 0, rezFinal, 0, nrFinal);
		return rezFinal;
	} // removeNullsFromArray (String [])

	/**
	 * For each element of the second array, the first equal element of the
	 * first array is set to null. If any of the two arrays is null, nothing is
	 * done.
	 * 
	 * @param target
	 *            First array, in which the matching elements are set to null.
	 * @param listToNull
	 *            Second array, containing the values to be set to null in the
	 *            first array.
	 */
	public static void setToNull(String[] target, String[] listToNull) {
		if (target == null || listToNull == null)
			return;

		for (int i = 0; i < listToNull.length; i++) {
			// Only the first equal element is nulled for each entry, so a value listed twice
			// clears two matches; nulls in listToNull match the first null in target.
			int j = locateString(listToNull[i], target);
			if (j >= 0)
				target[j] = null;
		} // for (i)
	} // setToNull (String [], String [])

	/**
	 * Sorts an array of Strings so that after sorting, they will appear in
	 * alphabetical (ascending) order. The elements in array can be null (any
	 * number of nulls can appear), and in this case, the nulls will be placed
	 * first. If the parameter is null (or length of 0 or 1), the function
	 * won't do anything.
	 * 
	 * @param array
	 *            The array of string to sort, ascendantly. If the parameter is
	 *            null, the function will simply exit without any processing.
	 */
	public static void sortStringArray(String[] array) {
		if (array == null)
			return;
		int nr = array.length;
		if (nr <= 1)
			return;
		// This is a selection sort with O(n^2) comparisons; swapping with the minimum found in
		// each pass does not keep equal strings in their original order.
		for (int i = 0; i < (nr - 1); i++) {
			String crtVal = array[i];
			int crtPoz = i;
			for (int j = (i + 1); j < nr; j++) {
				// Nulls rank below every string: once crtVal is null no other element can replace
				// it, and a null at j always replaces a non-null crtVal.
				if (!(crtVal == null)
						&& ((array[j] == null) || (crtVal.compareTo(array[j]) > 0))) {
					crtVal = array[j];
					crtPoz = j;
				} // if (sorted condition is TRUE)
			} // for (j)
			// The current element is written to the slot the minimum came from, so no value is
			// lost in the swap.
			if (crtPoz != i) {
				array[crtPoz] = array[i];
				array[i] = crtVal;
			} // if (the minimum is not the current element)
		} // for (i)
	} // sortStringArray (String [])

	/**
	 * Remove the leading backslashes or slashes from the beginning of a URI,
	 * URL or path string.
	 * @param source the source string; if null, the function doesn't execute
	 * 	anything and returns null immediately
	 */
	public static String removeBeginSlash(String source) {
		if (source == null)
			return null;
		
		// Every leading separator is removed, so "//x" and "\\/x" both become "x".
		while (source.startsWith("\\") || source.startsWith("/"))
			source = source.substring(1, source.length());
		return source;
	} // removeBeginSlash (String);

	/**
	 * Rethrows the given throwable without having to declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so any throwable, checked or not, leaves
		// this method unchanged; callers write "throw rethrow(e)" only to satisfy the compiler,
		// and the RuntimeException return value is never actually produced.
		throw (T) thrown;
	}
	
} // class ICAStringUtils
