/*
 * Reads MOF text and registers the qualifier types, classes, associations and instances it
 * describes in a CIM server namespace. mofParse loads the file into a MOFLexer, and
 * mofSpecification then calls mofProduction until end of input; mofProduction dispatches on the
 * first token to recursive-descent helpers that all read from the one shared lexer and push a
 * token back with setLookAhead when a branch does not apply. Qualifier types and classes are sent
 * to the server as soon as each is parsed, while instances are queued and created only after all
 * input, including included files, has been read and alias references have been filled in.
 * Optional parts such as aliases, superclasses and default values report their absence by throwing
 * MOFParseException, which callers catch and ignore. Errors from the server go to
 * status.errorHandler, and a return of -1 aborts.
 */
package com.ibm.cimom.tools;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMElement;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMFlavor;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMQualifierType;
import com.ibm.cim.CIMScope;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMServer;
import com.ibm.cimom.ServerNameSpace;
import com.ibm.cimom.datastore.CIMOMClassStore;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;

import java.util.Vector;

/**
 * Each object keeps per-run state in its fields: the alias and instance vectors are filled during
 * parsing and never cleared, so a second mofParse call on the same object would still hold the
 * first run's queued instances.
 */
public class MOFParse {

	/**
	 * Receives progress messages and, through errorHandler, decides whether a failure stops the
	 * run; it is also told when an include finishes and the outer file is current again.
	 */
	MOFStatus status;
	/**
	 * The lexer shared by every parsing method; mofPragma swaps in a new one while an included
	 * file is read and puts the outer one back afterwards.
	 */
	MOFLexer lex;
	/**
	 * Prefix joined directly to every include file name, with no separator added, so it must
	 * already end with one if a separator is needed.
	 */
	String directory;
	boolean forceUpdate = false;
	/**
	 * Parallel to aliasValues: entry i is the alias name used by a reference, and entry i of
	 * aliasValues is the empty path that stands in for it until mofParse resolves it.
	 */
	Vector aliasIdentifiers = new Vector();
	Vector aliasValues = new Vector();
	/**
	 * Parallel to instancesToCreate: entry i is the object path computed for the queued instance
	 * at entry i, and both are read only after parsing ends.
	 */
	Vector instancesPaths = new Vector();
	Vector instancesToCreate = new Vector();

	/**
	 * Writes to mof.log under GlobalParms.rootDir; mofParse activates it only when
	 * GlobalParms.debug is set.
	 */
	Debugger debugger =
		new Debugger( GlobalParms.rootDir, "mof.log", GlobalParms.logOnly);

	/**
	 * Built in mofParse only after CIMServer.initializeServer succeeds, and every qualifier type,
	 * class and instance creation goes through it.
	 */
	ServerNameSpace srvNameSpace;
	/**
	 * Scratch buffer reused by stringSequence and constantValue; each use clears it with
	 * setLength(0), so its contents are only meaningful until the next concatenation.
	 */
	StringBuffer strBuf = new StringBuffer();

	/**
	 * Builds a path for the named element and copies the namespace string of ns into it.
	 */
	CIMObjectPath makeCIMObjectPath(CIMNameSpace ns, String name) {
		CIMObjectPath cop = new CIMObjectPath(name);
		cop.setNameSpace(ns.getNameSpace());
		return cop;
	}

	/**
	 * Reads one or more adjacent string literals and joins them, so "ab" "cd" yields "abcd"; at
	 * least one literal is required.
	 */
	String stringSequence() throws MOFParseFailException {
		MOFToken tokenStr = lex.token();
		String str;
		if (tokenStr.id != MOFToken.STRING_VALUE)
			throw new MOFParseException(tokenStr, "Required at least one string");
		str = tokenStr.tokenString();
		MOFToken tokenSeq = lex.token();
		// The buffer is used only when a second literal follows, so a single literal is returned
		// without copying.
		if (tokenSeq.id == MOFToken.STRING_VALUE) {

			// Build string
			strBuf.setLength(0);
			strBuf.append(str);
			do {
				strBuf.append(tokenSeq.tokenString());
				tokenSeq = lex.token();
			} while (tokenSeq.id == MOFToken.STRING_VALUE);
			str = strBuf.toString();
		}
		// Pushes back the first non-string token so that the caller's next token() call sees it.
		lex.setLookAhead(tokenSeq);
		return str;
	}

	/**
	 * Consumes exactly one token and does not push it back on a mismatch, so after the exception
	 * the offending token is gone from the stream.
	 */
	void checkToken(String context, int id) throws MOFParseException {
		MOFToken token = lex.token();
		if (token.id != id)
			throw new MOFParseException(
				token,
				"Missing token in \""
					+ context
					+ "\" declaration wanted "
					+ MOFToken.tokenName(id));
	}

	/**
	 * Lookup from token id to CIMDataType, built on first use and sized by MOFToken.getMaxID();
	 * ids that are not built-in type keywords stay null.
	 */
	CIMDataType[] typeInfo = null;

	/**
	 * Returns null for any token that is not a built-in type keyword; callers rely on that null to
	 * detect a class name that starts a reference.
	 */
	CIMDataType dataType(MOFToken token) {

		if (typeInfo == null) {
			typeInfo = new CIMDataType[MOFToken.getMaxID()];
			typeInfo[MOFToken.DT_UINT8] = new CIMDataType(CIMDataType.UINT8);
			typeInfo[MOFToken.DT_SINT8] = new CIMDataType(CIMDataType.SINT8);
			typeInfo[MOFToken.DT_UINT16] = new CIMDataType(CIMDataType.UINT16);
			typeInfo[MOFToken.DT_SINT16] = new CIMDataType(CIMDataType.SINT16);
			typeInfo[MOFToken.DT_UINT32] = new CIMDataType(CIMDataType.UINT32);
			typeInfo[MOFToken.DT_SINT32] = new CIMDataType(CIMDataType.SINT32);
			typeInfo[MOFToken.DT_UINT64] = new CIMDataType(CIMDataType.UINT64);
			typeInfo[MOFToken.DT_SINT64] = new CIMDataType(CIMDataType.SINT64);
			typeInfo[MOFToken.DT_REAL32] = new CIMDataType(CIMDataType.REAL32);
			typeInfo[MOFToken.DT_REAL64] = new CIMDataType(CIMDataType.REAL64);
			typeInfo[MOFToken.DT_CHAR16] = new CIMDataType(CIMDataType.CHAR16);
			typeInfo[MOFToken.DT_STR] = new CIMDataType(CIMDataType.STRING);
			typeInfo[MOFToken.DT_BOOL] = new CIMDataType(CIMDataType.BOOLEAN);
			typeInfo[MOFToken.DT_DATETIME] =
				new CIMDataType(CIMDataType.DATETIME);
		}

		return typeInfo[token.id];
	}

	/**
	 * Called after '[' has been consumed; it turns the element type into its array type, sized if
	 * a decimal comes first, so "uint8 [4]" yields a size-4 uint8 array and "uint8 []" an unsized
	 * one, and then requires ']'.
	 */
	CIMDataType array(CIMDataType type) throws MOFParseFailException {
		int size;
		MOFToken token = lex.token();
		if (token.id == MOFToken.DECIMAL_VALUE) {
			size = token.tokenNumber();
			type = new CIMDataType(CIMDataType.findArrayType(type.getType()), size);
			// When a size was present, the token after it is the one that must be ']'.
			token = lex.token();
		} else {
			type = new CIMDataType(CIMDataType.findArrayType(type.getType()));
		}

		if (token.id != MOFToken.CLOSE_SQU_BRA)
			throw new MOFParseFailException(token, "Badly constructed array declaration");
		return type;

	}

	/**
	 * Parses the value after '=' given its first token: an alias identifier yields a placeholder
	 * reference, an array type goes to arrayInitializer with the element type, and anything else
	 * goes to constantValue.
	 */
	CIMValue initializer(MOFToken token, CIMDataType type)
		throws MOFParseFailException {
		if (token.id == MOFToken.ALIAS_IDENTIFIER) {
			// an alias is only allowed for a reference (type 41)
			if (!type.equals(CIMDataType.getPredefinedType(CIMDataType.REFERENCE)))
				throw new MOFParseException();
			// the path is filled in once the aliased instance is known
			final CIMObjectPath ref = new CIMObjectPath();
			// The same ref object is stored in aliasValues, and mofParse later sets its namespace,
			// object name and keys in place once the aliased instance's path is known.
			final CIMValue v = new CIMValue(ref);

			aliasIdentifiers.addElement(token.tokenString());
			aliasValues.addElement(ref);
			return v;
		} else {
			// The token is pushed back because arrayInitializer expects to read '{' itself and
			// constantValue expects to read the literal.
			lex.setLookAhead(token);
			if (type.isArrayType()) {
				return arrayInitializer(
					CIMDataType.getPredefinedType(
						CIMDataType.findSimpleType(type.getType())));
			} else {
				return constantValue(type);
			}
		}
	}

	/**
	 * Has two paths: a numeric literal with a known type is converted straight to that type, and
	 * every other literal takes its datatype from the kind of token and is then checked against
	 * the declared type.
	 */
	CIMValue constantValue(CIMDataType type) throws MOFParseFailException {
		// Numeric constants of a given datatype are built from their
		// string form; all other constants take their datatype from the token

		int datatypeid;
		Object value = null;

		MOFToken token = lex.token();

		// A null type (a qualifier value) or a non-numeric token takes the literal-driven path;
		// only a numeric token with a declared type goes to the else branch.
		if (type == null
			|| (token.id != MOFToken.DECIMAL_VALUE
				&& token.id != MOFToken.BINARY_VALUE
				&& token.id != MOFToken.OCTAL_VALUE
				&& token.id != MOFToken.HEX_VALUE
				&& token.id != MOFToken.REAL_VALUE)) {

			// Every integer literal form ends up as an Integer built from the token text, so with
			// no declared type decimal, binary, octal and hex all become sint32.
			if (token.id == MOFToken.DECIMAL_VALUE) {
				datatypeid = 6; // sint32
				value = new Integer(token.tokenString());
			} else if (token.id == MOFToken.BINARY_VALUE) {
				datatypeid = 6;
				value = new Integer(token.tokenString());
			} else if (token.id == MOFToken.OCTAL_VALUE) {
				datatypeid = 6;
				value = new Integer(token.tokenString());
			} else if (token.id == MOFToken.HEX_VALUE) {
				datatypeid = 6;
				value = new Integer(token.tokenString());
			} else if (token.id == MOFToken.REAL_VALUE) {
				datatypeid = 11; // real32
				value = new Float(token.tokenString());
			} else if (token.id == MOFToken.CHAR_VALUE) {
				datatypeid = 14; // char16
				// Only the first character of the token text is kept.
				value = new Character(token.tokenString().charAt(0));
			} else if (
				token.id == MOFToken.STRING_VALUE
					&& type != null
					&& type.getType() == CIMDataType.DATETIME) {
				datatypeid = 13; // datetime
				value = new CIMDateTime(token.tokenString());
			} else if (token.id == MOFToken.STRING_VALUE) {
				datatypeid = 9; // string
				// Note to allow concatenation we must check for more
				// strings
				String str = token.tokenString();
				token = lex.token();
				if (token.id == MOFToken.STRING_VALUE) {

					// Build string
					strBuf.setLength(0);
					strBuf.append(str);
					do {
						strBuf.append(token.tokenString());
						token = lex.token();
					} while (token.id == MOFToken.STRING_VALUE);
					str = strBuf.toString();
				}
				lex.setLookAhead(token);
				value = str;
			} else if (token.id == MOFToken.NULL_VALUE) {
				// The null literal carries its own id, which the check below exempts, so NULL is
				// accepted for any declared type.
				datatypeid = 44; // null
				value = new String("NULL");
			} else if (token.id == MOFToken.TRUE_VALUE) {
				datatypeid = 10; // boolean
				value = new Boolean("TRUE");
			} else if (token.id == MOFToken.FALSE_VALUE) {
				datatypeid = 10;
				value = new Boolean("FALSE");
			} else {
				throw new MOFParseException(token, "Expected a constant");
			}
			// The literal passes when no type was declared, when it is NULL, when it is a string
			// given for a reference type, or when its id equals the declared id; for example, a
			// string literal for a boolean property throws here.
			if (type != null
				&& datatypeid != 44
				&& !(datatypeid == 9 && type.isReferenceType())
				&& type.getType() != datatypeid) {
				throw new MOFParseException(token, "Wrong datatype for constant");
			}
		} else {
			// Use specified datatype
			datatypeid = type.getType();
			String str = token.tokenString();
			try {
				value = CIMDataType.findRep(datatypeid)
					.getConstructor(new String().getClass()).newInstance(str);
			} catch (Exception e) {
				throw new MOFParseFailException();
			}
			return new CIMValue(value, type);
		}

		// The returned value carries the predefined type of the literal's kind, not the declared
		// type, which makes no difference when the two matched above.
		type = CIMDataType.getPredefinedType(datatypeid);
		return new CIMValue(value, type);
	}

	/**
	 * Parses "{ c, c, ... }" into a vector of CIMValue elements; every element must share the
	 * first element's type id, and the result type is the array form of that type sized by the
	 * count, so "{1, 2, 3}" with no declared type gives three sint32 values and a size-3 sint32
	 * array type.
	 */
	CIMValue arrayInitializer(CIMDataType type) throws MOFParseFailException {
		// Build an array of objects and build a CIMDataType for it as well

		Vector values = new Vector();
		CIMDataType valueType = null;
		MOFToken token = null;
		int size = 0;

		// The opening brace is consumed here, which is why initializer and qualifier push it back
		// before calling this method.
		checkToken("Array Initializer", MOFToken.OPEN_CUR_BRA);

		do {
			CIMValue value = constantValue(type);
			if (valueType == null) {
				// Retain the first type info
				valueType = value.getType();
			} else {
				if (value.getType().getType()
					!= valueType.getType())
					throw
						new MOFParseException(token, "Bad array initialization list - mixed types");
			}
			values.addElement(value);
			++size;

			// A comma continues the list; any other token ends it and must be '}'.
			token = lex.token();
		} while (token.id == MOFToken.COMMA);

		if (token != null && token.id == MOFToken.CLOSE_CUR_BRA) {
			if (valueType != null) {
				valueType = new CIMDataType(CIMDataType.findArrayType(valueType.getType()), size);
			}
		} else {
			throw new MOFParseException(token, "Bad array initialization list");
		}
		return new CIMValue(values, valueType);
	}

    /**
     * Expects '=' followed by an initializer; without '=', it pushes the token back and throws
     * MOFParseException, which callers read as "no default value".
     */
    CIMValue defaultValue(MOFToken token, CIMDataType type)
        throws MOFParseFailException {
        if (token.id != MOFToken.EQUAL) {
            lex.setLookAhead(token);
            throw new MOFParseException("no default value");
        }
        try {
            token = lex.token();
            final CIMValue v = initializer(token, type);
            return v;
        } catch (MOFParseException pe) {
            throw
                new MOFParseFailException(
                    "Failed to parse default value\n" + pe);
        }
    }

	/** read default flavor
	 * @param flavors flavors
	 */
	void defaultFlavor(Vector flavors) throws MOFParseException {
		// Each flag starts true and is cleared when its flavor keyword is read, so a flavor can
		// appear only once: a repeat falls through to the error branch.
		boolean enableOverride = true;
		boolean disableOverride = true;
		boolean restricted = true;
		boolean toSubclass = true;
		boolean translatable = true;

		MOFToken token = null;

		// Parses "Flavor(f, f, ...)" and adds one CIMFlavor per keyword; for example,
		// Flavor(EnableOverride, ToSubclass) adds getFlavor(0) and then getFlavor(2).
		checkToken("Flavor", MOFToken.FLAVOR);
		checkToken("Flavor", MOFToken.OPEN_BRA);

		do {
			MOFToken token1 = lex.token();
			token = token1;
			// SCHEMA is accepted in the list but adds no flavor and clears no flag.
			if (token.id == MOFToken.SCHEMA) {
				;
			} else if (enableOverride && token.id == MOFToken.ENABLEOVERRIDE) {
				enableOverride = false;
				flavors.addElement(CIMFlavor.getFlavor(0));
			} else if (
				disableOverride && token.id == MOFToken.DISABLEOVERRIDE) {
				disableOverride = false;
				flavors.addElement(CIMFlavor.getFlavor(1));
			} else if (restricted && token.id == MOFToken.RESTRICTED) {
				restricted = false;
				flavors.addElement(CIMFlavor.getFlavor(3));
			} else if (toSubclass && token.id == MOFToken.TOSUBCLASS) {
				toSubclass = false;
				flavors.addElement(CIMFlavor.getFlavor(2));
			} else if (translatable && token.id == MOFToken.TRANSLATABLE) {
				translatable = false;
				flavors.addElement(CIMFlavor.getFlavor(4));
			} else {
				throw new MOFParseException(token1, "Missing or bad meta element in flavor");
			}

			token = lex.token();
		} while (token.id == MOFToken.COMMA);

		if (token == null)
			throw new MOFParseException("At least one flavor must be specified");

		// All flags still set means only SCHEMA was listed, and that does not count as a flavor.
		if (enableOverride
			&& disableOverride
			&& restricted
			&& toSubclass
			&& translatable)
			throw new MOFParseException(token, "At least one flavor must be specified");

		if (token.id != MOFToken.CLOSE_BRA)
			throw new MOFParseException(token, "Bad flavor list");
	}


	void mofPragma(CIMNameSpace ns) throws MOFParseFailException {
		MOFToken pragmaqual = lex.tokenIdentifier();
		if (pragmaqual.id != MOFToken.IDENTIFIER) {
			throw
				new MOFParseException(
					pragmaqual,
					"Missing identifier in pragma declaration\nFound token "
						+ pragmaqual.tokenName());
		}

		checkToken("Pragma", MOFToken.OPEN_BRA);
		String fname = stringSequence();
		checkToken("Pragma", MOFToken.CLOSE_BRA);
		if (pragmaqual.tokenString().equalsIgnoreCase("include")) {
			// For include, the outer lexer is saved and a new one reads directory plus file name,
			// while the namespace, server namespace and alias and instance queues stay shared, so
			// included instances join the same creation queue.
			MOFLexer saveLex = lex;
			lex = new MOFLexer(status);
			debugger.Debug("Trying to load file " + directory + fname);
			fname = new String(directory + fname);
			lex.load(fname);
			try {
				// Runs until the included file's own end of input, then returns here to continue
				// the outer file.
				mofSpecification(ns);
			} catch (CIMException te) {
				throw
					new MOFParseException(
						"Failed to include file "
							+ fname
							+ "\nCIM Error:"
							+ te);
			} catch (MOFParseFailException me) {
				throw
					new MOFParseException(
						"Failed to include file "
							+ fname
							+ "\n"
							+ me);
			}

			lex = saveLex;
			status.fileOpened(lex.getPathName());
		}
	}


	void qualifierDeclaration(CIMNameSpace ns)
		throws MOFParseFailException, CIMException {

        // Each scope flag is cleared when its keyword is seen, so a scope listed twice is
        // rejected.
        boolean schema = true;
        boolean classq = true;
        boolean association = true;
        boolean indication = true;
        boolean property = true;
        boolean reference = true;
        boolean method = true;
        boolean any = true;
        boolean parameter = true;

        String name = null;
        CIMDataType type;
        CIMValue value = null;
        MOFToken token = null;


		CIMQualifierType qt;
		Vector flavors = new Vector();
		Vector scope = new Vector();

		// Parses "Qualifier Name : type [array] [= default], Scope(...) [, Flavor(...)];" and
		// creates the qualifier type on the server right away.
		token = lex.tokenIdentifier();
		if (token.id != MOFToken.IDENTIFIER) {
			throw new MOFParseException(token, "Missing identifier in qualifier declaration");
		} else {
			name = token.tokenString();
		}

		checkToken("QUALIFIER", MOFToken.COLON);

		// Only built-in types are accepted here; a class name gives null and fails.
		type = dataType(lex.token());
		if (type == null) {
			throw new MOFParseFailException("No data type found for qualifier");
		}

		token = lex.token();

		// Look for an array declaration

		if (token.id == MOFToken.OPEN_SQU_BRA) {
			type = array(type);
			token = lex.token();
		}

        // The default is optional: when '=' is missing, value stays null and the pushed-back token
        // is then checked as the comma.
        try {
            value = defaultValue(token, type);
        } catch (MOFParseException e) {
          // Ignore value
        }

		checkToken("QUALIFIER", MOFToken.COMMA);
		checkToken("QUALIFIER", MOFToken.SCOPE);
		checkToken("QUALIFIER", MOFToken.OPEN_BRA);

		do {
			token = lex.token();
			if (schema && token.id == MOFToken.SCHEMA) {
				schema = false;
				scope.addElement(
					new CIMScope(0));
			} else if (classq && token.id == MOFToken.CLASS) {
				classq = false;
				scope.addElement(
					new CIMScope(1));
			} else if (
				association && token.id == MOFToken.ASSOCIATION) {
				association = false;
				scope.addElement(
					new CIMScope(
						2));
			} else if (
				indication && token.id == MOFToken.INDICATION) {
				indication = false;
				scope.addElement(
					new CIMScope(3));
			} else if (property && token.id == MOFToken.PROPERTY) {
				property = false;
				scope.addElement(
					new CIMScope(4));
			} else if (reference && token.id == MOFToken.REFERENCE) {
				reference = false;
				scope.addElement(
					new CIMScope(5));
			} else if (method && token.id == MOFToken.METHOD) {
				method = false;
				scope.addElement(
					new CIMScope(6));
			} else if (any && token.id == MOFToken.ANY) {
				any = false;
				// ANY maps to CIMScope(9), while the other keywords map to 0 through 7 in the
				// order of the branches, except parameter, which comes after ANY.
				scope.addElement(new CIMScope(9));
			} else if (parameter && token.id == MOFToken.PARAMETER) {
				parameter = false;
				scope.addElement(
					new CIMScope(7));
			} else {
				throw
					new MOFParseException(
						token,
						"Missing or bad meta element in QUALIFIER");
			}
			token = lex.token();
		} while (token.id == MOFToken.COMMA);

		if (token.id != MOFToken.CLOSE_BRA) {
			throw new MOFParseException(
				token,
				"Expected a comma in QUALIFIER");
		}

		if (schema
			&& classq
			&& association
			&& indication
			&& property
			&& reference
			&& method
			&& reference
			&& any
			&& parameter)
			throw
				new MOFParseException(
					token,
					"No meta element specified in QUALIFIER");

		// A comma after the closing parenthesis introduces an optional Flavor list; otherwise the
		// token must be the semicolon.
		token = lex.token();
		if (token.id == MOFToken.COMMA) {
			try {
				defaultFlavor(flavors);
				token = lex.token();
			} catch (MOFParseException te) {
				throw
					new MOFParseFailException(
						"Failed to parse default flavor qualifier declaration\n"
							+ te);
			}
		}

		if (token.id != MOFToken.SEMICOLON)
			throw
				new MOFParseFailException("Failed to locate semicolon in qualifier declaration");

		qt = new CIMQualifierType();

		CIMObjectPath p = makeCIMObjectPath(ns, name);
		qt.setName(name);
		qt.setDefaultValue(value);
		qt.setType(type);

		for (int i = 0; i < flavors.size(); ++i) {
			qt.addFlavor((CIMFlavor) flavors.elementAt(i));
		}

		for (int i = 0; i < scope.size(); ++i) {
			qt.addScope((CIMScope) scope.elementAt(i));
		}

		// When the server rejects the type, errorHandler decides: any result other than -1 lets
		// parsing go on with the next production.
		try {
			srvNameSpace.createQualifierType(p, qt);
		} catch (CIMException e) {
			int action =
				status.errorHandler("CIMOM Error:\n" + e);
			// -1 means abort
			if (action == -1)
				throw e;
		}

	}

	/**
	 * Parses one qualifier inside '[...]': Name, Name(constant), or Name{array}, optionally
	 * followed by ':' and flavor keywords separated by whitespace rather than commas.
	 */
	CIMQualifier qualifier() throws MOFParseFailException {
		String name = null;
		CIMValue value = null;
		CIMQualifierType qt = null;
		MOFToken token = null;
		Vector flavors = new Vector();


		// The name token is kept so that a missing-flavor error can point at the qualifier.
		MOFToken nameToken = lex.tokenIdentifier();
		if (nameToken.id != MOFToken.IDENTIFIER) {
			throw new MOFParseException(nameToken, "Missing identifier in qualifier declaration");
		} else {
			name = nameToken.tokenString();
		}

		token = lex.token();

		if (token.id == MOFToken.OPEN_BRA) {
			// With a null type the literal decides the datatype, so Key(5) gets a sint32 value.
			value = constantValue(null);

			checkToken("qualifier instance", MOFToken.CLOSE_BRA);

			token = lex.token();
		} else if (token.id == MOFToken.OPEN_CUR_BRA) {
			lex.setLookAhead(token);
			value = arrayInitializer(null);
			token = lex.token();
		} else {
			// A bare name such as [Key] gets the string "true" paired with the predefined type 10,
			// the id that constantValue uses for booleans.
			value =
				new CIMValue(
					"true",
					CIMDataType.getPredefinedType(
						10));
		}

		if (token.id == MOFToken.COLON) {
			int n = 0;
			// Reads flavor keywords until a non-flavor token, which is pushed back for
			// qualifierList; n counts them, so a colon with no flavor fails.
			while (true) {
				token = lex.token();
				if (token.id == MOFToken.ENABLEOVERRIDE) {
					flavors.addElement(CIMFlavor.getFlavor(0));
				} else if (token.id == MOFToken.DISABLEOVERRIDE) {
					flavors.addElement(CIMFlavor.getFlavor(1));
				} else if (token.id == MOFToken.RESTRICTED) {
					flavors.addElement(CIMFlavor.getFlavor(3));
				} else if (token.id == MOFToken.TOSUBCLASS) {
					flavors.addElement(CIMFlavor.getFlavor(2));
				} else if (token.id == MOFToken.TRANSLATABLE) {
					flavors.addElement(CIMFlavor.getFlavor(4));
				} else {
					lex.setLookAhead(token);
					break;
				}
				++n;
			}
			if (n == 0) {
				throw new MOFParseException(nameToken, "Require at least one flavor");
			}

		} else {
			lex.setLookAhead(token);
		}

		// The qualifier's type is taken from the parsed value, and the flavors read after ':' are
		// attached to it.
		qt = new CIMQualifierType();
		qt.setType(value.getType());
		if (value != null) {
			for (int i = 0; i < flavors.size(); ++i) {
				qt.addFlavor((CIMFlavor) flavors.elementAt(i));
			}
		}

		CIMQualifier qualifier = new CIMQualifier(name, qt);
        qualifier.setValue(value);
        return qualifier;
	}

	/** read qualifier list
	 * @return a vector of qualifiers
	 */
	Vector qualifierList() throws MOFParseFailException {
        // Called after '[' has been consumed; it reads qualifiers separated by commas and requires
        // the closing ']'.
        MOFToken token;
		Vector qualifiers = new Vector();
		do {
			CIMQualifier qualifier = qualifier();
			qualifiers.addElement(qualifier);
			token = lex.token();
		} while (token.id == MOFToken.COMMA);

		if (token.id != MOFToken.CLOSE_SQU_BRA)
			throw new MOFParseException(token, "Bad array initialization list");
		return qualifiers;
	}

	/**
	 * Parses an optional "AS $alias": without AS, it pushes the token back and throws
	 * MOFParseException to mean absent, while AS without an alias identifier is a hard failure.
	 */
	String alias() throws MOFParseFailException {
		MOFToken token = lex.token();
		if (token.id != MOFToken.AS) {
			lex.setLookAhead(token);
			throw new MOFParseException("no alias");
		}
        token = lex.token();
        if (token.id != MOFToken.ALIAS_IDENTIFIER)
            throw
                new MOFParseFailException(
                    token,
                    "Missing alias in AS declaration");
        else
			return token.tokenString();
	}

	/**
	 * Parses an optional ": SuperClass", signalling absence the same way alias does: the token is
	 * pushed back and MOFParseException is thrown.
	 */
	String superClass() throws MOFParseFailException {
       	MOFToken token = lex.token();
		if (token.id != MOFToken.COLON) {
			lex.setLookAhead(token);
			throw new MOFParseException("no superClass declaration");
		}
        token = lex.className();

        if (token.id != MOFToken.IDENTIFIER)
            throw
                new MOFParseFailException(
                    token,
                    "Missing classname in declaration");
        return token.tokenString();
	}

	CIMParameter parameter()
		throws MOFParseFailException {
		CIMParameter parameter;
		MOFToken token = null;

		// Parses "[qualifiers] type name [array]"; the brackets that mark an array come after the
		// parameter name.
		parameter = new CIMParameter();
		token = lex.token();
		if (token.id == MOFToken.OPEN_SQU_BRA) {
			parameter.setQualifiers(qualifierList());
			token = lex.token();
		}

		CIMDataType type = dataType(token);
		if (type == null) {
			// A non-built-in type is accepted only as "ClassName ref", which gives a reference
			// type named by that class.
			if (token.id != MOFToken.IDENTIFIER) {
				throw new MOFParseFailException(token, "Bad data type for property");
			} else {
				checkToken("property ref declaration", MOFToken.REF);
				type = new CIMDataType(token.tokenString());
			}
		}

        MOFToken nameToken = lex.tokenIdentifier();
        if (nameToken.id != MOFToken.IDENTIFIER) {
            throw new MOFParseException(nameToken, "Missing parameter name");
        }

		token = lex.token();
		if (token.id == MOFToken.OPEN_SQU_BRA) {
			type = array(type);
		} else {
			lex.setLookAhead(token);
		}

		parameter.setType(type);
		parameter.setName( nameToken.tokenString() );
		return parameter;
	}

	/**
	 * Called after the type and name have been read; it handles optional array brackets, an
	 * optional default value, and the terminating semicolon.
	 */
	CIMProperty propertyDeclaration(
		Vector qualifiers,
		CIMDataType type,
		String name,
		String originClass) throws MOFParseFailException, CIMException {
		MOFToken token = null;

		CIMProperty property = new CIMProperty();
        property.setName(name);
		token = lex.token();
		if (token.id == MOFToken.OPEN_SQU_BRA) {
			type = array(type);
			token = lex.token();
		}
		property.setType(type);

		// A missing '=' leaves the property without a value, but a malformed value after '='
		// propagates as a failure.
		try {
			property.setValue(defaultValue(token, type));
		} catch (MOFParseException e) {
			// ignore parse error
		}

		checkToken("property declaration", MOFToken.SEMICOLON);
		if (qualifiers != null) {
			property.setQualifiers(qualifiers);

			// Only a qualifier named exactly "OVERRIDE" in upper case matches, and its value must
			// be a String, because it is cast to String as the overriding property name.
			for (int i = 0; i < qualifiers.size(); ++i) {
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
				if (q.getName().equals("OVERRIDE")) {
					property.setOverridingProperty((String) q.getValue().getValue());
				}
			}
		}

		if (originClass != null) {
			property.setOriginClass(originClass);
		}

		return property;
	}

	/**
	 * Parses the rest of "ClassName ref name [= value];" once the class name and ref have been
	 * consumed; the property's type is the reference type named by refClassName.
	 */
	CIMProperty referenceDeclaration(
		Vector qualifiers,
		String refClassName,
		String originClass) throws MOFParseFailException, CIMException {

		MOFToken token = null;

		CIMProperty property = new CIMProperty();
		if (originClass != null) {
			property.setOriginClass(originClass);
		}
		CIMDataType type = new CIMDataType(refClassName);
		property.setType(type);

		token = lex.tokenIdentifier();
		if (token.id != MOFToken.IDENTIFIER)
			throw new MOFParseException(token, "Missing propertyname");
		property.setName(token.tokenString());
		try {
			// A default value is optional here as well; with none, classFeature later supplies a
			// path to the referenced class.
			property.setValue(defaultValue(lex.token(), type));
		} catch (MOFParseException e) {
			// ignore parse error
		}
		checkToken("property declaration", MOFToken.SEMICOLON);
		if (qualifiers != null) {
			property.setQualifiers(qualifiers);
			for (int i = 0; i < qualifiers.size(); ++i) {
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
				if (q.getName().equals("OVERRIDE")) {
					property.setOverridingProperty((String) q.getValue().getValue());
				}
			}
		}
		if (originClass != null) {
			property.setOriginClass(originClass);
		}
		return property;
	}

	/**
	 * Called after '(' has been consumed; it reads comma-separated parameters up to ')', then
	 * requires ';', and an empty "()" leaves the method with no parameter list set.
	 */
	CIMMethod methodDeclaration(
		Vector qualifiers,
		CIMDataType type,
		String name,
		String originClass) throws MOFParseFailException {

		MOFToken token = null;

		CIMMethod method = new CIMMethod();
        method.setName(name);

		Vector parameters = new Vector();
		token = lex.token();
		if (token.id != MOFToken.CLOSE_BRA) {
			lex.setLookAhead(token);
			try {
				do {
					parameters.addElement(parameter());
					token = lex.token();
				} while (token.id == MOFToken.COMMA);
			} catch (MOFParseException e) {
				throw new
					MOFParseFailException(
						"Failed to process parameters in method\n" + e);
			}
		}
		if (parameters.size() > 0) {
			method.setParameters(parameters);
		}
		if (token.id != MOFToken.CLOSE_BRA)
			throw new MOFParseException(token, "Bad parameter list for method");
		checkToken("method declaration", MOFToken.SEMICOLON);
		if (qualifiers != null) {
			method.setQualifiers(qualifiers);

			for (int i = 0; i < qualifiers.size(); ++i) {
				CIMQualifier q = (CIMQualifier) qualifiers.elementAt(i);
				if (q.getName().equals("OVERRIDE")) {
					method.setOverridingMethod((String) q.getValue().getValue());
				}
			}
		}

		if (originClass != null) {
			method.setOriginClass(originClass);
		}

        method.setType(type);
		return method;
	}

	/**
	 * Reads one class member: optional qualifiers, then a built-in type followed by a name, which
	 * makes a method if '(' follows and a property otherwise; in an association a class identifier
	 * followed by ref gives a reference instead.
	 */
	CIMElement classFeature(boolean association, String className)
		throws MOFParseFailException, CIMException {

		Vector qualifiers = null;
		MOFToken token = null;

		token = lex.token();
		if (token.id == MOFToken.OPEN_SQU_BRA) {
			qualifiers = qualifierList();
			token = lex.token();
		}

		CIMDataType type = dataType(token);

		if (type == null) {
			// Outside an association a non-built-in type is an error, and the token is pushed back
			// before throwing.
			if (!association) {
				lex.setLookAhead(token);
				throw new MOFParseException("Failed to find data type");
			}

			// In an association a feature may be a reference:
			// the referenced class name followed by ref
			if (token.id != MOFToken.IDENTIFIER)
				throw
					new MOFParseFailException(
						"Expected either a property/method name or a class identifier for a reference");
			// Save refClass
			String refClassName = token.tokenString();
			token = lex.token();
			if (token.id != MOFToken.REF)
				throw
					new MOFParseFailException(
						"Failed to locate ref token\nFound "
							+ token.tokenName());
			CIMElement element =
				(CIMElement) referenceDeclaration(
					qualifiers,
					refClassName,
					className);
			if (association
				&& element instanceof CIMProperty) {
				final CIMProperty pr = (CIMProperty) element;
				final CIMValue currentValue = pr.getValue();
				// A reference declared with no value gets a path naming just the referenced class,
				// so every association reference carries a value.
				if (currentValue == null || currentValue.getValue() == null) {
					pr.setValue(
						new CIMValue(
							new CIMObjectPath(refClassName),
							new CIMDataType(refClassName)));
				}
			}
			return element;
		}

		// The member name is read with tokenIdentifier so that keyword-like names can be used as
		// property or method names.
		String feature = lex.tokenIdentifier().tokenString();
		if (feature == null) {
			throw new MOFParseFailException("Missing propertyname or methodname");
		}

		token = lex.token();

		if (token.id == MOFToken.OPEN_BRA) {
			// Its a method
			return methodDeclaration(qualifiers, type, feature, className);
		} else {
			lex.setLookAhead(token);
			// Its a property
			return propertyDeclaration(qualifiers, type, feature, className);
		}
	}

	/**
	 * Parses "class Name [AS $alias] [: Super] { members };" and adds the class to the server; the
	 * alias is read and dropped, so classes cannot be alias targets.
	 */
	void classDeclaration(CIMNameSpace ns, Vector qualifiers)
		throws MOFParseFailException, CIMException {
		try {
			CIMClass clazz;
            MOFToken token = null;

			Vector features = new Vector();
			token = lex.className();
			if (token.id != MOFToken.IDENTIFIER) {
				throw new MOFParseException(token, "Missing classname in pragma declaration");
			}
			String cname = token.tokenString();

			clazz = new CIMClass();
			CIMObjectPath p = makeCIMObjectPath(ns, cname);
			clazz.setName(cname);
			if (qualifiers != null) {
				clazz.setQualifiers(qualifiers);
			}
			try {
				alias();
			} catch (MOFParseException e) { //ignore parse error
                }

            try {
                String sc = superClass();
                clazz.setSuperClass(sc);
            } catch (MOFParseException e) {
                //ignore parse error
            }

            checkToken("class declaration", MOFToken.OPEN_CUR_BRA);

            // Each pass peeks at one token: '}' ends the body, and anything else is pushed back
            // and parsed as a member.
            while (true) {
                MOFToken token1 = lex.token();
                token = token1;
                if (token.id == MOFToken.CLOSE_CUR_BRA) {
                    break;
                }
                lex.setLookAhead(token);
                CIMElement o = classFeature(false, cname);
                features.addElement(o);
            }

            // Members are added in declaration order: methods through addMethod and all others
            // through addProperty.
            int n = features.size();
            for (int i = 0; i < n; ++i) {
                CIMElement feature = (CIMElement) features.elementAt(i);
                if (feature instanceof CIMMethod)
                    clazz.addMethod((CIMMethod) feature);
                else
                    clazz.addProperty((CIMProperty) feature);
            }

            checkToken("class declaration", MOFToken.SEMICOLON);

            // The class reaches the server only after its whole body and semicolon have parsed, so
            // a class with a syntax error is never added.
            try {
                srvNameSpace.addCIMClass(p, clazz);
                status.setMessage("Created class: " + p);
            } catch (CIMException e) {

                int action =
                    status.errorHandler("CIMOM Error:\n" + e);
                if (action == -1)
                    throw e;
            }
        } catch (MOFParseException me) {
          // Any MOFParseException from the body, such as a member without a type, becomes a hard
          // failure here.
          throw
            new MOFParseFailException(
              "Failed to parse class declaration\n" + me);
        }
    }
    

    void assocDeclaration(CIMNameSpace ns, Vector qualifiers)
        throws MOFParseFailException, CIMException {
        // Works like classDeclaration, except that the class is marked as an association and
        // classFeature is called with association set, which allows "ClassName ref name" members.
        try {
            String name;
            MOFToken token = null;

            CIMClass clazz;
            Vector features = new Vector();

            clazz = new CIMClass();
            clazz.setIsAssociation(true);

            if (qualifiers != null) {
                clazz.setQualifiers(qualifiers);
            }

            token = lex.className();
            if (token.id != MOFToken.IDENTIFIER) {
                throw
                    new MOFParseFailException(
                        token,
                        "Missing classname in pragma declaration");
            }

            name = token.tokenString();
            CIMObjectPath p = makeCIMObjectPath(ns, name);
            clazz.setName(name);

            try {
                alias();
            } catch (MOFParseException pe) {
                ; // ignore exception
            }

            try {
                String sc = superClass();
                clazz.setSuperClass(sc);
            } catch (MOFParseException pe) {
                ; // ignore exception
            }
            checkToken("association declaration", MOFToken.OPEN_CUR_BRA);

			while (true) {
				token = lex.token();
				if (token.id == MOFToken.CLOSE_CUR_BRA) {
					break;
				}
				lex.setLookAhead(token);
                CIMElement feature = classFeature(true, name);
                features.addElement(feature);
            }

            int n = features.size();
            for (int i = 0; i < n; ++i) {
                CIMElement feature = (CIMElement) features.elementAt(i);
                if (feature instanceof CIMMethod)
                    clazz.addMethod((CIMMethod) feature);
                else
                    clazz.addProperty((CIMProperty) feature);
            }

            checkToken("association declaration", MOFToken.SEMICOLON);

            try {
                srvNameSpace.addCIMClass(p, clazz);
                status.setMessage("Created association: " + p);
            } catch (CIMException e) {

                int action =
                    status.errorHandler("CIMOM Error:\n" + e);
                if (action == -1)
                    throw e;
            }
        } catch (MOFParseException me) {
            throw
                new MOFParseFailException(
                    "Could not parse assocation declaration\n" + me);
        }
    }

	// Instance property
	void valueInitializer(CIMInstance instance, CIMNameSpace ns)
		throws MOFParseFailException, CIMException {

		// Parses one "[qualifiers] name = value;" entry of an instance body and sets that property
		// on the instance; it throws MOFParseException when the entry starts with neither an
		// identifier nor '[', which is how instanceDeclaration detects the end of the body.
		Vector qualifiers = null;
		MOFToken token = null;
		try {
			token = lex.tokenIdentifier();
		} catch (MOFLexerException e) {
			// After tokenIdentifier throws, the code expects token() to yield '['; anything else
			// is pushed back so that the closing '}' can be read by the caller.
			token = lex.token();
			if (token.id != MOFToken.OPEN_SQU_BRA) {
				lex.setLookAhead(token);
				throw
					new MOFParseException(
						"Failed to obtain qualifiers for instance property");
			}
			qualifiers = qualifierList();
			token = lex.tokenIdentifier();
		}

		try {
			// The property must already exist on the instance created from the class; an unknown
			// name is turned into a hard failure by the outer catch.
			CIMProperty property =
				instance.getProperty(token.tokenString());
			if (property == null) {
				throw new MOFParseException(token, "property not defined in class");
			}

			if (qualifiers != null) {
				int n = qualifiers.size();
				for (int i = 0; i < n; ++i) {
					property.addQualifier(
						(CIMQualifier) qualifiers.elementAt(i));
				}
			}

			try {
				// For a reference property, "= $alias" keeps the placeholder from initializer for
				// later resolution, and any other value is parsed with CIMObjectPath.parse on its
				// string form and given the namespace of ns.
				if (property.getType().isReferenceType()) {

					token = lex.token();
					if (token.id != MOFToken.EQUAL) {
						lex.setLookAhead(token);
						throw new MOFParseException("no default value");
					}

					final CIMValue value;
					try {
						token = lex.token();
						value = initializer(token, property.getType());
					} catch (MOFParseException pe) {
						throw
							new MOFParseFailException(
								"Failed to parse reference value\n" + pe);
					}

					final CIMValue v;
					if (token.id == MOFToken.ALIAS_IDENTIFIER) {
						v = value;
					} else {
						try {
							final CIMObjectPath ref = new CIMObjectPath();
							ref.parse(value.toString());
							ref.setNameSpace(ns.getNameSpace());
							v =
								new CIMValue(
									ref,
									CIMDataType.getPredefinedType(
										CIMDataType.REFERENCE));
						} catch (CIMException pe) {
							throw
								new MOFParseFailException(
									"Failed to parse value initializer\n" + pe);
						}
					}

					property.setValue(v);
				} else {
					// A non-reference property goes through defaultValue, so a missing '=' leaves
					// its class default unchanged.
					final CIMValue v = defaultValue(lex.token(), property.getType());
					property.setValue(v);
				}
			} catch (MOFParseException e) {
				// ignore parse error
			}

            // Every entry must end with ';', even when the assignment part was skipped.
            checkToken("property declaration", MOFToken.SEMICOLON);
        } catch (MOFParseException e) {
            throw
                new MOFParseFailException(
                    "Failed to parse value initializer\n" + e);
        }


    }

    /** produce instance declaration. when this function is called, the
     * following tokens must remain:
     * of MOF-id { ...
     * @param ns namespace
     * @param qualifiers class qualifiers
     * @throws MOFParseFailException
     * @throws CIMException
     */

    private void instanceDeclaration(CIMNameSpace ns, Vector qualifiers)
        throws MOFParseFailException, CIMException {
        // Reads "of ClassName [AS $alias] { entries };" and only queues the instance; the server
        // creates it in mofParse after all input is parsed.
        CIMClass clazz;
        MOFToken token = null;

        checkToken("instance declaration", MOFToken.OF);
		try {
			token = lex.className();
			if (token.id != MOFToken.IDENTIFIER) {
				throw new MOFParseException(token, "Missing identifier");
			}
			CIMObjectPath p = new CIMObjectPath(token.tokenString());
			p.setNameSpace(ns.getNameSpace());
            // The class is looked up in the class store for the namespace, and a class that cannot
            // be found is an error.
            clazz = new CIMOMClassStore(ns.getNameSpace()).getCIMClass(token.tokenString());

            if (clazz == null) {
                throw
                    new MOFParseException(
                        token,
                        "Class not defined:" + p);
            }

            CIMInstance instance = clazz.newInstance();
            try {
                String alias = alias();
                instance.setAlias(alias);
            } catch (MOFParseException pe) {
                ; // ignore exception
            }
            checkToken("instance declaration", MOFToken.OPEN_CUR_BRA);

            boolean nonEmpty = false;
            // Entries are read until valueInitializer signals there are no more; a body with no
            // entry at all is rejected.
            while (true) {
                try {
                    valueInitializer(instance, ns);
                    nonEmpty = true;
                } catch (MOFParseException e) {
                    if (!nonEmpty)
                        throw
                            new MOFParseException(
                                token,
                                "Missing property assignment");
                    break;
                }
            }

            checkToken("class declaration", MOFToken.CLOSE_CUR_BRA);
            checkToken("class declaration", MOFToken.SEMICOLON);

			// The path is built after all assignments, so the key properties set in the body
			// become the path's key values.
			p = new CIMObjectPath(clazz.getName(), instance.getKeyValuePairs());
			p.setNameSpace(ns.getNameSpace());

            // Both vectors get an element for every instance, which keeps their indices aligned
            // for alias resolution and creation.
            instancesPaths.addElement(p);
			instancesToCreate.addElement(instance);
			status.setMessage("Parsed instance: " + p);
		} catch (MOFParseException me) {
            throw
                new MOFParseFailException(
                    "Failed to parse instance declaration\n" + me);
		}
    }

    private void mofProduction(CIMNameSpace ns)
        throws MOFParseFailException, CIMException {
        MOFToken token = lex.token();
        Vector qualifiers = null;

        if (token.id == MOFToken.PRAGMA) {
            mofPragma(ns);
            return;
        }
        else if (token.id == MOFToken.QUALIFIER) {
            qualifierDeclaration(ns);
            return;
        }

		if (token.id == MOFToken.OPEN_SQU_BRA) {
            qualifiers = qualifierList();
            token = lex.token();
        }

        if (token.id == MOFToken.CLASS) {
            if (qualifiers != null) {
                int n = qualifiers.size();
                for (int i = 0; i < n; ++i) {
                    // A class carrying a qualifier named ASSOCIATION in any case is parsed as an
                    // association.
                    if (((CIMQualifier) qualifiers.elementAt(i))
                      .getName()
                      .equalsIgnoreCase("ASSOCIATION")) {
                        try {
                            assocDeclaration(ns, qualifiers);
                        } catch (MOFParseException e) {
                            throw
                                new MOFParseFailException(
                                    "Failed to parse association\n" + e);
                        }
                        return;
                    }
                }
            }

			classDeclaration(ns, qualifiers);
			return;
		} else if (token.id ==  MOFToken.INSTANCE) {
            instanceDeclaration(ns, qualifiers);
            return;
        }
        
        // Any other leading token, including a qualifier list followed by something other than
        // class or instance, stops the parse.
        throw
            new MOFParseFailException(
                    "Failed to locate pragma, qualifier, association, class or instance declaration\nFound token ="
                      + token.tokenName());

    }

    /**
     * Repeats productions until the lexer throws at end of input; a lexer exception whose value is
     * "EOF" ends the file normally, and any other is rethrown.
     */
    void mofSpecification(CIMNameSpace ns)
        throws MOFParseFailException, CIMException {
		try {
			while (true) {
				mofProduction(ns);
			}
        } catch (MOFLexerException e) {
            if (e.getValue().equals("EOF")) return;
            throw e;
        }
    }

    public void mofParse(CIMNameSpace ns, 
      String dirname, String filename, MOFStatus s) 
    {

        // The directory and file name are joined directly, and the same directory is later used
        // for includes.
        String fname = new String(dirname + filename);

        directory = dirname;
        status = s;

        lex = new MOFLexer(s);
        forceUpdate = true;

        if (GlobalParms.debug) {
            debugger.activate();
        }

        try {
            // If the server cannot start, the stack trace is printed and nothing is parsed or
            // reported through status.
            CIMServer.initializeServer();
        }
        catch(Exception e) {
            e.printStackTrace();
            return;
        }

        srvNameSpace = new ServerNameSpace(ns);

        try {
            lex.load(fname);
        
            // A parse or server error is reported with the current line; unless the handler
            // returns -1, the method still resolves aliases and creates the instances queued
            // before the error.
            try {
                mofSpecification(ns);
                status.setMessage("Parse complete");
            } catch (MOFParseFailException pe) {
                int action = status.errorHandler("Parse Failed at line "+
                      lex.getLineno() + ":\n" + pe);
                if (action == -1)
                    return;
            } catch (CIMException te) {
              int action = status.errorHandler("CIMOM Error at line " +
                      lex.getLineno() + ":\n" + te);
                if (action == -1)
                    return;
            }

            // Resolve aliases used in references to the parsed instance paths
            for (int i = 0; i < aliasIdentifiers.size(); ++i) {
                // Searches the queued instances in order and compares aliases case-insensitively,
                // so the first instance declared with a matching alias wins; its namespace, object
                // name and keys are copied into the placeholder path.
                final String alias = (String) aliasIdentifiers.elementAt(i);
                final CIMObjectPath vp =
                    (CIMObjectPath) aliasValues.elementAt(i);
                int n = 0;
                System.err.println("Used alias :" + alias);
                for (n = 0; n < instancesPaths.size(); ++n) {
                    String q;
                    if ((q = ((CIMInstance) instancesToCreate.elementAt(n)).getAlias())
                        != null
                        && q.equalsIgnoreCase(alias))
                        break;
                }
                if (n < instancesPaths.size()) {
                    CIMObjectPath p = (CIMObjectPath) instancesPaths.elementAt(n);
                    vp.setNameSpace(new String(p.getNameSpace()));
                    vp.setObjectName(new String(p.getObjectName()));
                    vp.setKeys(p.getKeys());
                } else {
                    // An unresolved alias is only reported on standard error, and its placeholder
                    // path stays empty.
                    System.err
                        .println("Could not find alias " + alias);
                }
            }

            if (instancesPaths.size() > 0) {
                status.setMessage("Creating instances");
            }
            for (int i = 0; i < instancesPaths.size(); ++i) {
                CIMObjectPath p = (CIMObjectPath) instancesPaths.elementAt(i);
                CIMInstance inst = (CIMInstance) instancesToCreate.elementAt(i);

                try {
                    srvNameSpace.addCIMInstance(p, inst);
                } catch (CIMException e) {
          
                    int action =
                        status.errorHandler("CIMOM Error:\n" + e);
                    // Rethrowing here skips the remaining instances and lands in the outer catch
                    // below, which reports the same error through errorHandler a second time.
                    if (action == -1)
                        throw e;
                }
                status.setMessage("Created instance: " + p);
            }
        } catch (MOFParseException pe) {
            // Handles failures that escape the inner handlers, such as an exception from loading
            // the file; they are reported, but the handler's result is ignored.
            status.errorHandler("Parse Failed:\n" + pe);
        } catch (CIMException e) {
            status.errorHandler("CIMOM Error:\n" + e);
        }
    }
}
