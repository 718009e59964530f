package com.ibm.cimom.tools;

import java.util.Hashtable;

/**
 * A token read by MOFLexer: its id, its text (unquoted for strings and chars, the decimal
 * value for binary, octal and hex numbers) and the file and line it was read from.
 */
public class MOFToken {

	// punctuation
	public static final int OPEN_CUR_BRA = 0;
	public static final int CLOSE_CUR_BRA = 1;
	public static final int OPEN_BRA = 2;
	public static final int CLOSE_BRA = 3;
	public static final int OPEN_SQU_BRA = 4;
	public static final int CLOSE_SQU_BRA = 5;
	public static final int COMMA = 6;
	public static final int SEMICOLON = 7;
	public static final int COLON = 8;
	public static final int EQUAL = 9;
	// names and literals
	public static final int IDENTIFIER = 10;
	public static final int ALIAS_IDENTIFIER = 11;
	public static final int STRING_VALUE = 12;
	public static final int CHAR_VALUE = 13;
	public static final int DECIMAL_VALUE = 14;
	public static final int BINARY_VALUE = 15;
	public static final int OCTAL_VALUE = 16;
	public static final int HEX_VALUE = 17;
	public static final int REAL_VALUE = 18;
	public static final int NULL_VALUE = 19;
	public static final int TRUE_VALUE = 20;
	public static final int FALSE_VALUE = 21;
	public static final int PRAGMA = 22;
	// data types
	public static final int DT_UINT8 = 23;
	public static final int DT_SINT8 = 24;
	public static final int DT_UINT16 = 25;
	public static final int DT_SINT16 = 26;
	public static final int DT_UINT32 = 27;
	public static final int DT_SINT32 = 28;
	public static final int DT_UINT64 = 29;
	public static final int DT_SINT64 = 30;
	public static final int DT_REAL32 = 31;
	public static final int DT_REAL64 = 32;
	public static final int DT_CHAR16 = 33;
	public static final int DT_STR = 34;
	public static final int DT_BOOL = 35;
	public static final int DT_DATETIME = 36;
	// other keywords
	public static final int CLASS = 37;
	public static final int INSTANCE = 38;
	public static final int OF = 39;
	public static final int AS = 40;
	public static final int REF = 41;
	public static final int QUALIFIER = 42;
	public static final int SCOPE = 43;
	public static final int FLAVOR = 44;
	public static final int SCHEMA = 45;
	public static final int ASSOCIATION = 46;
	public static final int INDICATION = 47;
	public static final int PROPERTY = 48;
	public static final int REFERENCE = 49;
	public static final int METHOD = 50;
	public static final int PARAMETER = 51;
	public static final int ANY = 52;
	public static final int ENABLEOVERRIDE = 53;
	public static final int DISABLEOVERRIDE = 54;
	public static final int RESTRICTED = 55;
	public static final int TOSUBCLASS = 56;
	public static final int TRANSLATABLE = 57;

	/** Names of the tokens, indexed by id; keywords are written as in MOF. */
	static final String[] NAMES = {
		"{", "}", "(", ")", "[", "]", ",", ";", ":", "=",
		"identifier", "alias", "string", "char", "decimal", "binary", "octal", "hex", "real",
		"null", "true", "false", "#pragma",
		"uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
		"real32", "real64", "char16", "string", "boolean", "datetime",
		"class", "instance", "of", "as", "ref", "qualifier", "scope", "flavor", "schema",
		"association", "indication", "property", "reference", "method", "parameter", "any",
		"enableoverride", "disableoverride", "restricted", "tosubclass", "translatable"
	};

	/** Keyword text in lower case to token id. */
	static final Hashtable KEYWORDS = new Hashtable();

	static {
		// null, true and false sit below DT_UINT8, so they are added by hand.
		KEYWORDS.put("null", new Integer(NULL_VALUE));
		KEYWORDS.put("true", new Integer(TRUE_VALUE));
		KEYWORDS.put("false", new Integer(FALSE_VALUE));
		// Because keywords are taken only from DT_UINT8 on, "string" maps to DT_STR, not to
		// STRING_VALUE, which shares the same name.
		for (int i = DT_UINT8; i < NAMES.length; i++) {
			KEYWORDS.put(NAMES[i], new Integer(i));
		}
	}

	public int id;
	String value;
	String file;
	int line;

	public MOFToken(int id, String value, String file, int line) {
		this.id = id;
		this.value = value;
		this.file = file;
		this.line = line;
	}

	/**
	 * @param word a word read from the MOF text
	 * @return the keyword id of the word, ignoring case, or IDENTIFIER
	 */
	static int keyword(String word) {
		// The word is lower-cased before lookup, so "Class" and "CLASS" both give CLASS.
		Integer id = (Integer) KEYWORDS.get(word.toLowerCase());
		return id == null ? IDENTIFIER : id.intValue();
	}

	/** @return true if the token is a word: an identifier or a keyword */
	boolean isWord() {
		return id == IDENTIFIER || id == NULL_VALUE || id == TRUE_VALUE || id == FALSE_VALUE
			|| id >= DT_UINT8;
	}

	public String tokenString() {
		return value;
	}

	public int tokenNumber() {
		// This throws NumberFormatException for text that is not an int, such as a real or a value
		// above 2147483647; hex, octal and binary tokens already hold decimal text.
		return Integer.parseInt(value);
	}

	public String tokenName() {
		return tokenName(id);
	}

	public static String tokenName(int id) {
		// An id out of range gives "unknown" rather than an exception.
		return id >= 0 && id < NAMES.length ? NAMES[id] : "unknown";
	}

	public static int getMaxID() {
		// This is one past the largest id.
		return NAMES.length;
	}

	/** @return "file:line" of the token */
	String where() {
		return file + ":" + line;
	}

	public String toString() {
		return tokenName() + " " + value + " at " + where();
	}
}
