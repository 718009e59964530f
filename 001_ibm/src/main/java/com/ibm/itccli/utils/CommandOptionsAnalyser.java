package com.ibm.itccli.utils;

/**
 * Parses the options of the CLI tools and matches command names.
 * <p>
 * A pattern such as "h[elp]" matches "h", "he", "hel" and "help"; a pattern without brackets
 * matches only itself. A flag pattern "!!mstOnOff!X" takes an optional "on" or "off" argument:
 * "on", or no value, marks X; "off" marks its partner, the pattern "no" + X of the same list.
 * </p>
 */
public class CommandOptionsAnalyser {

	private static final String ON_OFF = "!!mstOnOff!";

	/**
	 * Parses the flags (arguments starting with '-') from args[ofs].
	 *
	 * @param args the arguments
	 * @param ofs index of the first argument to parse
	 * @param ignoreCase true to match flags without regard to case
	 * @param flags the flag patterns; a null entry is a flag not allowed here
	 * @param paramCounts number of parameters of each flag
	 * @param flagPresent out: for each present flag, a number growing with the order of its last
	 *            occurrence (so the later of two opposite flags has the higher value); 0 if absent
	 * @param flagParams out: the parameters of each present flag
	 * @return the index of the first argument that is not a flag, -100-i when args[i] is an unknown
	 *         or not allowed flag, -200-i when the flag args[i] lacks a parameter
	 */
	public static int parse(String[] args, int ofs, boolean ignoreCase, String[] flags, int[] paramCounts,
			int[] flagPresent, String[][] flagParams) {
		// Clears the outputs so that nothing from an earlier parse with the same arrays remains.
		for (int k = 0; k < flags.length; k++) {
			flagPresent[k] = 0;
			flagParams[k] = null;
		}
		int order = 0;
		int i = ofs;
		while (i < args.length && args[i] != null && args[i].startsWith("-")) {
			String flag = args[i].substring(1);
			int k = find(flag, flags, ignoreCase);
			if (k < 0) {
				// For example, an unknown flag in args[3] gives -103; the caller gets the index
				// back as -100 - result.
				return -100 - i;
			}
			int flagIndex = i++;
			if (flags[k].startsWith(ON_OFF)) {
				// The on/off word is optional and matched without regard to case. Any other word
				// is left for the parameters or as the first non-flag argument.
				if (i < args.length && checkMatch(args[i], "off", true)) {
					i++;
					// For example, "-debug off" with flags {"!!mstOnOff!debug", "nodebug"} marks
					// nodebug. The partner must be spelled exactly "no" + X, case included, and
					// its own parameter count applies.
					k = partner(flags, "no" + flags[k].substring(ON_OFF.length()));
					if (k < 0) {
						return -100 - flagIndex;
					}
				} else if (i < args.length && checkMatch(args[i], "on", true)) {
					i++;
				}
			}
			int n = paramCounts[k];
			if (i + n > args.length) {
				return -200 - flagIndex;
			}
			flagParams[k] = new String[n];
			System.arraycopy(args, i, flagParams[k], 0, n);
			i += n;
			// A repeated flag keeps only its last parameters and position. For example, "-a -b -a"
			// gives a = 3 and b = 2.
			flagPresent[k] = ++order;
		}
		return i;
	}

	/**
	 * @param partial true to accept a unique beginning of a command
	 * @return the index of the command in list: an exact (or pattern) match first, else with partial
	 *         the one command that starts with cmd; -1 if none, -2 if several
	 */
	public static int checkCmd(String cmd, String[] list, boolean partial) {
		if (cmd == null) {
			return -1;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && checkMatch(cmd, list[i], true)) {
				return i;
			}
		}
		int found = -1;
		// A partial match is tried only after no exact or pattern match. It compares against the
		// name without brackets, so "h[elp]" counts as "help". An empty cmd never matches
		// partially.
		for (int i = 0; partial && cmd.length() > 0 && i < list.length; i++) {
			if (list[i] != null && fullName(list[i]).toLowerCase().startsWith(cmd.toLowerCase())) {
				if (found >= 0) {
					return -2;
				}
				found = i;
			}
		}
		return found;
	}

	/**
	 * @return true if value matches pattern: "opt[ions]" matches "opt" up to "options"
	 */
	public static boolean checkMatch(String value, String pattern, boolean ignoreCase) {
		if (value == null || pattern == null) {
			return false;
		}
		if (ignoreCase) {
			value = value.toLowerCase();
			pattern = pattern.toLowerCase();
		}
		int open = pattern.indexOf('[');
		int close = pattern.indexOf(']');
		// A pattern without a '[' that comes before a ']' matches only itself.
		if (open < 0 || close < open) {
			return value.equals(pattern);
		}
		String head = pattern.substring(0, open);
		String optional = pattern.substring(open + 1, close);
		// For example, "opt[ions]" against "opti": the head "opt" matches and "i" begins "ions".
		// "op" is shorter than the head and fails; text after ']' is ignored.
		return value.startsWith(head) && optional.startsWith(value.substring(head.length()));
	}

	private static String fullName(String pattern) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '[' && c != ']') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the index of the pattern, or -1
	 */
	private static int partner(String[] flags, String pattern) {
		for (int k = 0; k < flags.length; k++) {
			if (pattern.equals(flags[k])) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * @return the index of the first pattern that flag matches, or -1
	 */
	private static int find(String flag, String[] flags, boolean ignoreCase) {
		for (int k = 0; k < flags.length; k++) {
			if (flags[k] == null) {
				continue;
			}
			// The on/off prefix is stripped, so the user types only X.
			String pattern = flags[k].startsWith(ON_OFF) ? flags[k].substring(ON_OFF.length()) : flags[k];
			if (checkMatch(flag, pattern, ignoreCase)) {
				return k;
			}
		}
		return -1;
	}
}
