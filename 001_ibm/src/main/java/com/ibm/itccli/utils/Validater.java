package com.ibm.itccli.utils;

import java.util.StringTokenizer;

/**
 * Checks and normalizes the values typed on the command line of the CLI tools (file names, users,
 * passwords, IP addresses, ports). Each check returns the value to use, or null when the value is
 * not valid.
 */
public class Validater {

	/**
	 * @return the file name trimmed and without surrounding quotes, or null for a null or empty name
	 */
	public static String checkFile(String file) {
		if (file == null) {
			return null;
		}
		// The name is trimmed before and after unquoting, so blanks both outside and inside the
		// quotes are dropped.
		file = CLIStringUtils.unquote(file.trim()).trim();
		return file.length() == 0 ? null : file;
	}

	/**
	 * @return the trimmed user name, or null when it is empty or holds ':' or a blank
	 */
	public static String checkUser(String user) {
		if (user == null) {
			return null;
		}
		user = user.trim();
		if (user.length() == 0 || user.indexOf(':') >= 0) {
			return null;
		}
		for (int i = 0; i < user.length(); i++) {
			if (Character.isWhitespace(user.charAt(i))) {
				return null;
			}
		}
		return user;
	}

	/**
	 * @return the password, or null when it is empty or holds ':'
	 */
	public static String checkPwd(String pwd) {
		// Unlike the user name, the password is not trimmed, so leading and trailing blanks are
		// kept.
		if (pwd == null || pwd.length() == 0 || pwd.indexOf(':') >= 0) {
			return null;
		}
		return pwd;
	}

	/**
	 * @return the dotted IPv4 address with its numbers in decimal (as "10.0.0.1"), or null
	 */
	public static String checkIP(String ip) {
		if (ip == null) {
			return null;
		}
		ip = ip.trim();
		// StringTokenizer skips empty tokens, so without these checks "1..2.3.4" would count as
		// four parts.
		if (ip.startsWith(".") || ip.endsWith(".") || ip.indexOf("..") >= 0) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(ip, ".");
		if (st.countTokens() != 4) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			int n = toInt(st.nextToken());
			if (n < 0 || n > 255) {
				return null;
			}
			sb.append(sb.length() == 0 ? "" : ".").append(n);
		}
		return sb.toString();
	}

	/**
	 * @return the port (1 to 65535) in decimal, or null
	 */
	public static String checkPort(String port) {
		int n = port == null ? -1 : toInt(port.trim());
		return (n < 1 || n > 65535) ? null : String.valueOf(n);
	}

	public static boolean isWindows() {
		return CLIStringUtils.isWindows();
	}

	/**
	 * Splits "user:password" at its first ':' into two cells (the second empty without ':').
	 */
	public static String[] split2(String entry) {
		// entry must not be null. Only the first ':' splits, so the password part may hold further
		// ':'.
		int idx = entry.indexOf(':');
		if (idx < 0) {
			return new String[] { entry, "" };
		}
		return new String[] { entry.substring(0, idx), entry.substring(idx + 1) };
	}

	/**
	 * @return the value of a string of at most 5 digits, else -1
	 */
	private static int toInt(String digits) {
		// At most five digits keeps parseInt inside the int range and still covers ports up to
		// 65535.
		if (digits.length() == 0 || digits.length() > 5) {
			return -1;
		}
		for (int i = 0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i))) {
				return -1;
			}
		}
		return Integer.parseInt(digits);
	}
}
