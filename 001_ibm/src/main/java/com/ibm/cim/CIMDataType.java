package com.ibm.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the CIM datatypes.
 * The numeric public constants in this class represent the possible datatypes
 * in a CIM model.
 *
 */
public class CIMDataType implements Serializable {
	public final static int SIZE_SINGLE    = 0;
	public final static int SIZE_UNLIMITED = 1;  // number of elements unspecified
	private final static int SIZE_LIMITED  = 2;  // number of elements is specified
	
	// Contants which define ranges for particular sets of datatypes.  When defining
	// (or re-defining) the ENUM_DT_* values, the corresponding ENUM_DT_*_BASE value
	// must also be updated.
	private final static int ENUM_DT_SINGLE_BASE  =  0;
	private final static int ENUM_DT_ARRAY_BASE   = 20;
	private final static int ENUM_DT_SPECIAL_BASE = 40;

	// Constants defined for the datatypes the CIM class library supports.
	public final static int INVALID    = 0;
	public final static int UINT8      = 1;
	public final static int SINT8      = 2;
	public final static int UINT16     = 3;
	public final static int SINT16     = 4;
	public final static int UINT32     = 5;
	public final static int SINT32     = 6;
	public final static int UINT64     = 7;
	public final static int SINT64     = 8;
	public final static int STRING     = 9;
	public final static int BOOLEAN    = 10;
	public final static int REAL32     = 11;
	public final static int REAL64     = 12;
	public final static int DATETIME   = 13;
	public final static int CHAR16     = 14;
	public final static int UINT8_ARRAY   = 21;
	public final static int SINT8_ARRAY   = 22;
	public final static int UINT16_ARRAY  = 23;
	public final static int SINT16_ARRAY  = 24;
	public final static int UINT32_ARRAY  = 25;
	public final static int SINT32_ARRAY  = 26;
	public final static int UINT64_ARRAY  = 27;
	public final static int SINT64_ARRAY  = 28;
	public final static int STRING_ARRAY  = 29;
	public final static int BOOLEAN_ARRAY = 30;
	public final static int REAL32_ARRAY  = 31;
	public final static int REAL64_ARRAY  = 32;
	public final static int DATETIME_ARRAY = 33;
	public final static int CHAR16_ARRAY  = 34;
	public  static final int  REFERENCE = 41;
	public static final int CLASS = 42;
	public static final int OBJECT = 43;
	public static final int NULL = 44;

	// Constants defining the smallest and largest values for which access methods
	// may be called without constructing a CIMDataType object.  These must reflect
	// the appropriate ENUM_DT_*_BASE constant.
	private final static int ENUM_DT_SINGLE_FIRST   = ENUM_DT_SINGLE_BASE+1;
	private final static int ENUM_DT_SINGLE_LAST    = ENUM_DT_SINGLE_BASE+CHAR16;
	private final static int ENUM_DT_ARRAY_FIRST    = ENUM_DT_ARRAY_BASE+1;
	private final static int ENUM_DT_ARRAY_LAST     = ENUM_DT_ARRAY_BASE+CHAR16;
	private final static int ENUM_DT_SPECIAL_FIRST  = ENUM_DT_SPECIAL_BASE+1;
	private final static int ENUM_DT_SPECIAL_LAST   = ENUM_DT_SPECIAL_BASE+4;
	private final static int ENUM_DT_LAST           = 44;

	// There are maps which are populated by initialize().
	private static Map s_mapDTStringToCDT        = new HashMap(89);
	private static Map s_mapJavaClassNameToCDT   = new HashMap(29);
	private static Map s_mapCDTToJavaClassName   = new HashMap(29);
	
	// This array contains the string equivalent for the datatypes specified with
	// the ENUM_DT_* constants as array index.
	private static String[]  s_arrayDTString = new String[ENUM_DT_LAST + 1];
	
	//this array projects the object values to the type value.
	//e.g., 1 --> new CIMDataType( 1 )
	private static CIMDataType[] s_arrayDTPredefinedObject = new CIMDataType[ENUM_DT_LAST + 1];

    // This array maps array datatypes to single-valued equivalents and vice versa.
    // Indexed by a single datatype it holds the equivalent array datatype, and
    // indexed by an array datatype it holds the equivalent single datatype.
	private static int[] s_arrayDTEquivalentTypeEnum = new int[ENUM_DT_LAST + 1];
	
	private static int       maxDefined = 0;
	private static boolean   isClassDataInitialized = false;

	// These are the data members used to hold hte state of the CIMDataType.
	private int     dataType      = INVALID;
	private int     sizeRange     = SIZE_SINGLE;
	private int     numberOfElements = 1;
	private String  reference     = null;
	private boolean isArray       = false;
	private boolean isReference   = false;

	static {
		// The maps and arrays above must be declared before this block. Java runs static
		// initializers in textual order, so initialize() would otherwise find them still null.
		initialize();
		// This is set only after initialize() returns. The constructors that initialize() calls
		// therefore check types against the ENUM_DT_* ranges and not against s_arrayDTString,
		// which is only partly filled while they run.
		isClassDataInitialized = true;
	}

	/**
	 * Fills every static table. The order is fixed: equivalent enums first, then the type strings
	 * (array strings are copied from the single ones), then the shared instances, and only then
	 * the maps, which store those instances as keys and values.
	 */
	private static void initialize() {
		int dt;		// Loop variable
		int dtt;		// Translation cache

		// Build the array of equivalent array datatype enums.
		for ( dt = ENUM_DT_SINGLE_FIRST; dt <= ENUM_DT_SINGLE_LAST; ++dt ) {
			// The single-to-array mapping is an offset of ENUM_DT_ARRAY_BASE, for example SINT8
			// (2) maps to SINT8_ARRAY (22). This only works while both groups list their members
			// in the same order.
			s_arrayDTEquivalentTypeEnum[ dt ] = dt + ENUM_DT_ARRAY_BASE;
		}

		for ( dt = ENUM_DT_ARRAY_FIRST; dt <= ENUM_DT_ARRAY_LAST; ++dt ) {
			// This is the reverse offset, for example CHAR16_ARRAY (34) maps back to CHAR16 (14).
			s_arrayDTEquivalentTypeEnum[ dt ] = dt - ENUM_DT_ARRAY_BASE;
		}

		// Now build the array of datatype strings.  The array datatype strings
		// are built from the strings of the equivalent single datatypes, each
		// as a separate String object.

		//
		// Initialize the datatype strings.  This is the string-equivalent of the
		// corresponding datatype enum value.
		//

			s_arrayDTString[ UINT8 ]      = "uint8";
			s_arrayDTString[ SINT8 ]      = "sint8";
			s_arrayDTString[ UINT16 ]     = "uint16";
			s_arrayDTString[ SINT16 ]     = "sint16";
			s_arrayDTString[ UINT32 ]     = "uint32";
			s_arrayDTString[ SINT32 ]     = "sint32";
			s_arrayDTString[ UINT64 ]     = "uint64";
			s_arrayDTString[ SINT64 ]     = "sint64";
			s_arrayDTString[ STRING ]     = "string";
			s_arrayDTString[ BOOLEAN ]    = "boolean";
			s_arrayDTString[ REAL32 ]     = "real32";
			s_arrayDTString[ REAL64 ]     = "real64";
			s_arrayDTString[ DATETIME ]   = "datetime";
			s_arrayDTString[ CHAR16 ]     = "char16";

		// Array types reuse the spelling of their element type, so UINT8_ARRAY is "uint8". The "[
		// ]" or "[n]" suffix is added by toMOF(), not stored here.
		for ( dt = ENUM_DT_ARRAY_FIRST; dt <= ENUM_DT_ARRAY_LAST; ++dt ) {
			dtt = s_arrayDTEquivalentTypeEnum[ dt ];
			s_arrayDTString[ dt ] = new String( s_arrayDTString[ dtt ] );
		}

		s_arrayDTString[ REFERENCE ]  = "reference";
		//FIXME reference support in java cim client?
			s_arrayDTString[ CLASS ] = "class";
			s_arrayDTString[ OBJECT ] = "object";

			s_arrayDTString[ NULL ]       = "null";

		//
		// Initialize a map of pre-built CIMDataType instances, making sure to
		// build a new object for each array datatype.
		//

		for ( dt = ENUM_DT_SINGLE_FIRST; dt <= ENUM_DT_SINGLE_LAST; ++dt ) {
			// These constructor calls run while isClassDataInitialized is still false, so
			// validType() falls back to its range test.
			s_arrayDTPredefinedObject[ dt ] = new CIMDataType( dt );
		}

		for ( dt = ENUM_DT_ARRAY_FIRST; dt <= ENUM_DT_ARRAY_LAST; ++dt ) {
			s_arrayDTPredefinedObject[ dt ] = new CIMDataType( dt );
		}

		// This covers REFERENCE through NULL (41 to 44). The INVALID slot 0 stays null, so
		// getPredefinedType(0) returns null.
		for ( dt = ENUM_DT_SPECIAL_FIRST; dt <= ENUM_DT_LAST; ++dt ) {
			//none of the special data types support arrays
			s_arrayDTPredefinedObject[ dt ] = new CIMDataType( dt );
		}

		//
		// Build the data-type-to-CIMDataType-object map.
		//

		// Single datatypes
		for ( dt = ENUM_DT_SINGLE_FIRST; dt <= ENUM_DT_SINGLE_LAST; ++dt ) {
			// Array types get no name entry here, so getDataType() cannot resolve an array type
			// name.
			s_mapDTStringToCDT.put( s_arrayDTString[ dt ], s_arrayDTPredefinedObject[ dt ] );

			//For case insensitive matching
			s_mapDTStringToCDT.put( s_arrayDTString[ dt ].toUpperCase(), s_arrayDTPredefinedObject[ dt ] );

		}

		// Special datatypes
		for ( dt = ENUM_DT_SPECIAL_FIRST; dt <= ENUM_DT_LAST; ++dt ) {
			s_mapDTStringToCDT.put( s_arrayDTString[ dt ], s_arrayDTPredefinedObject[ dt ] );

			//For case insensitive matching
			s_mapDTStringToCDT.put( s_arrayDTString[ dt ].toUpperCase(), s_arrayDTPredefinedObject[ dt ] );

		}

		//some more java name to datatype constant are pupulated
		//with the following calls
		s_mapDTStringToCDT.put("int", s_arrayDTPredefinedObject[SINT32]);
		s_mapDTStringToCDT.put("short", s_arrayDTPredefinedObject[SINT16]);
		s_mapDTStringToCDT.put("long", s_arrayDTPredefinedObject[SINT64]);
		s_mapDTStringToCDT.put("byte", s_arrayDTPredefinedObject[SINT8]);
		s_mapDTStringToCDT.put("double", s_arrayDTPredefinedObject[REAL64]);
		s_mapDTStringToCDT.put("float", s_arrayDTPredefinedObject[REAL32]);
		s_mapDTStringToCDT.put("char", s_arrayDTPredefinedObject[CHAR16]);
		s_mapDTStringToCDT.put("integer", s_arrayDTPredefinedObject[SINT32]);
		s_mapDTStringToCDT.put("character", s_arrayDTPredefinedObject[CHAR16]);



		//
		// Build the class-name-to-CIMDataType-object map, keyed by fully
		// qualified Java class names.
		//

		//from java type to cim data type
		s_mapJavaClassNameToCDT.put("java.lang.String", s_arrayDTPredefinedObject[STRING]);
		s_mapJavaClassNameToCDT.put("java.lang.Integer", s_arrayDTPredefinedObject[SINT32]);
		s_mapJavaClassNameToCDT.put("java.lang.Short", s_arrayDTPredefinedObject[SINT16]);
		s_mapJavaClassNameToCDT.put("java.lang.Long", s_arrayDTPredefinedObject[SINT64]);
		s_mapJavaClassNameToCDT.put("java.lang.Byte", s_arrayDTPredefinedObject[SINT8]);
		s_mapJavaClassNameToCDT.put("java.lang.Double", s_arrayDTPredefinedObject[REAL64]);
		s_mapJavaClassNameToCDT.put("java.lang.Float", s_arrayDTPredefinedObject[REAL32]);
		s_mapJavaClassNameToCDT.put("java.lang.Character", s_arrayDTPredefinedObject[CHAR16]);
		s_mapJavaClassNameToCDT.put("java.lang.Boolean", s_arrayDTPredefinedObject[BOOLEAN]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.CIMObjectPath", s_arrayDTPredefinedObject[REFERENCE]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.CIMDateTime", s_arrayDTPredefinedObject[DATETIME]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.UnsignedInt8", s_arrayDTPredefinedObject[UINT8]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.UnsignedInt16", s_arrayDTPredefinedObject[UINT16]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.UnsignedInt32", s_arrayDTPredefinedObject[UINT32]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.UnsignedInt64", s_arrayDTPredefinedObject[UINT64]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.CIMClass", s_arrayDTPredefinedObject[CLASS]);
		s_mapJavaClassNameToCDT.put("com.ibm.cim.CIMInstance", s_arrayDTPredefinedObject[OBJECT]);


		//convert datatype to Java class representation
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[STRING], (stringClass==null) ? (stringClass = classForName("java.lang.String")) : stringClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[SINT32], (integerClass==null) ? (integerClass = classForName("java.lang.Integer")) : integerClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[SINT16], (shortClass==null) ? (shortClass = classForName("java.lang.Short")) : shortClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[SINT64], (longClass==null) ? (longClass = classForName("java.lang.Long")) : longClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[SINT8], (byteClass==null) ? (byteClass = classForName("java.lang.Byte")) : byteClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[REAL64], (doubleClass==null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[REAL32], (floatClass==null) ? (floatClass = classForName("java.lang.Float")) : floatClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[CHAR16], (characterClass==null) ? (characterClass = classForName("java.lang.Character")) : characterClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[BOOLEAN], (booleanClass==null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[REFERENCE], (objectPathClass==null) ? (objectPathClass = classForName("com.ibm.cim.CIMObjectPath")) : objectPathClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[DATETIME], (dateTimeClass==null) ? (dateTimeClass = classForName("com.ibm.cim.CIMDateTime")) : dateTimeClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[UINT8], (unsignedInt8Class==null) ? (unsignedInt8Class = classForName("com.ibm.cim.UnsignedInt8")) : unsignedInt8Class);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[UINT16], (unsignedInt16Class==null) ? (unsignedInt16Class = classForName("com.ibm.cim.UnsignedInt16")) : unsignedInt16Class);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[UINT32], (unsignedInt32Class==null) ? (unsignedInt32Class = classForName("com.ibm.cim.UnsignedInt32")) : unsignedInt32Class);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[UINT64], (unsignedInt64Class==null) ? (unsignedInt64Class = classForName("com.ibm.cim.UnsignedInt64")) : unsignedInt64Class);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[CLASS], (cimClassClass==null) ? (cimClassClass = classForName("com.ibm.cim.CIMClass")) : cimClassClass);
		s_mapCDTToJavaClassName.put(s_arrayDTPredefinedObject[OBJECT], (cimInstanceClass==null) ? (cimInstanceClass = classForName("com.ibm.cim.CIMInstance")) : cimInstanceClass);

	}

	/**
	 * Attempt to find a datatype appropriate for storing the supplied Java
	 * object, based on the object's class name.  If no match is found,
	 * CIMDataType.INVALID is returned.
	 *
	 * @param obj the Object whose datatype is to be found.
	 *
	 * @return an element from the DT enumeration.
	 */
	public static final int findType( Object obj ) {
		//find the type name for supplied object
		//extract the class name
		String className=obj.getClass().getName();
		//return the data type constant associated with it
		CIMDataType ct=(CIMDataType)s_mapJavaClassNameToCDT.get(className);
		if(ct!=null)
			return ct.getType();
		else
			return CIMDataType.INVALID;
	}

	/**
	 * Returns the Java class for a datatype, or null for array types, INVALID and NULL, since
	 * those have no map entry. type must lie between 0 and 44, or the array access throws.
	 */
	public static final Class findRep( int type )
	{
		return (Class)s_mapCDTToJavaClassName.get( s_arrayDTPredefinedObject[ type ] );
	}


	/**
	 * Returns one of the shared predefined instances, so callers must not expect a fresh object. A
	 * null name returns null, while an unknown name throws CIMException.
	 */
	public static CIMDataType getDataType( String name ) throws CIMException {
		//a null name yields no datatype
		if(name==null)
			return null;

		//strip the package prefix of Java wrapper class names
		if(name.startsWith("java.lang.") )//is a java type
		{
			// For example, "java.lang.Integer" becomes "Integer" and is then looked up as
			// "integer".
			name=name.substring("java.lang.".length());
		}

		// Only the lowercased key is looked up, so the match ignores case.
		CIMDataType ct = (CIMDataType)s_mapDTStringToCDT.get( name.toLowerCase() );
		if ( ct != null ) {
			return ct;
		} else {							// Didn't match, throw exception
			throw new CIMException( CIMException.CIM_ERR_FAILED,
			"CIMDataType.getDataType()",
			"Unknown data type name \"" + name + "\" specified." );
		}
	}


	/**
	 * Returns the array counterpart of a single type, for example UINT32 (5) gives UINT32_ARRAY
	 * (25). Any other input, including array and special types, gives INVALID.
	 */
	public static final int findArrayType( int type ) {
		if ( validSingleType( type ) ) {
			return s_arrayDTEquivalentTypeEnum[ type ];
		} else {
			return INVALID;
		}
	}

	/**
	 * Returns the single counterpart of an array type, for example STRING_ARRAY (29) gives STRING
	 * (9). Any other input gives INVALID.
	 */
	public static final int findSimpleType( int type ) {
		if ( validArrayType( type ) ) {
			return s_arrayDTEquivalentTypeEnum[ type ];
		} else {
			return INVALID;
		}
	}


	/**
	 * Returns null for out-of-range values and for INVALID (0). It also returns null for the
	 * unused gaps 15 to 20 and 35 to 40, which are never filled.
	 */
	public static CIMDataType getPredefinedType( int dt ) {
		// This bounds check makes the method tolerate arbitrary ints, unlike findRep().
		if ( dt >= 0 && dt < s_arrayDTPredefinedObject.length ) {
			return s_arrayDTPredefinedObject[ dt ];
		} else {
			return null;
		}
	}

	private static String convertTypeEnumToString( int dt ) {
		if ( validType( dt ) ) {
			return s_arrayDTString[ dt ];
		} else {
			return "invalid";
		}
	}


	/**
	 * After startup a type counts as valid only if it has a name string. The gaps between the
	 * groups are therefore rejected in both modes.
	 */
	private static boolean validType( int dt ) {
		if ( isClassDataInitialized ) {
			return dt >= 0 && dt < s_arrayDTString.length && s_arrayDTString[ dt ] != null;
		} else {
			boolean fRC = false;

			// The following code ASSUMES that all valid enums handled by this class
			// are between the min and max defined here and are all defined.
			if ( (dt >= ENUM_DT_SINGLE_FIRST  && dt <= ENUM_DT_SINGLE_LAST)  ||
			(dt >= ENUM_DT_ARRAY_FIRST   && dt <= ENUM_DT_ARRAY_LAST)   ||
			(dt >= ENUM_DT_SPECIAL_FIRST && dt <= ENUM_DT_LAST) ) {
				fRC = true;
			}

			return fRC;
		}
	}


	/**
	 * Valid array types are 21 to 34 (ENUM_DT_ARRAY_BASE + 1 through ENUM_DT_ARRAY_BASE + CHAR16).
	 */
	private static boolean validArrayType( int dt ) {
		return dt >= ENUM_DT_ARRAY_FIRST && dt <= ENUM_DT_ARRAY_LAST;
	}

	/**
	 * Valid single types are 1 to 14. INVALID and the special types are excluded.
	 */
	private static boolean validSingleType( int dt ) {
		return dt >= ENUM_DT_SINGLE_FIRST && dt <= ENUM_DT_SINGLE_LAST;
	}

	/**
	 * Create a new CIMDataType object having the specified datatype.  If
	 * dt is a datatype requiring an array or reference specifier, use one
	 * of the corresponding constructor versions.
	 *
	 * @param dt The datatype to set for this object.  This should be one of
	 *           the CIMDataType constants for a single or array datatype, or
	 *           one of the specially-defined datatypes.
	 */
	public CIMDataType( int dt ) {
		// An invalid dt leaves the object in its default INVALID, single-valued state, and no
		// exception is thrown.
		if ( validType( dt ) ) {
			dataType = dt;
			if ( dt < ENUM_DT_SINGLE_FIRST || dt > ENUM_DT_SINGLE_LAST ) {
				if ( dt >= ENUM_DT_ARRAY_FIRST && dt <= ENUM_DT_ARRAY_LAST ) {
					sizeRange = SIZE_UNLIMITED;
					// -1 marks an array with no declared size. equals() compares this count, so an
					// unsized array never equals a sized one of the same type.
					numberOfElements = -1;
					isArray = true;
				} else if ( dt > ENUM_DT_SPECIAL_BASE ) {
					if ( dt == REFERENCE ) {
						isReference = true;
						// A REFERENCE built from the enum has no class name, so toMOF() prints the
						// plain "reference" string for it.
						reference = null;
					}
				}
			}
		}
	}

	/**
	 * Create a new array CIMDataType object having the specified datatype and
	 * element count.  If the array has an unlimited number of elements, use the
	 * single integer datatype constructor version above.
	 *
	 * @param type The array datatype, for example CIMDataType.SINT8_ARRAY.
	 *             If type is not an array datatype, the object stays
	 *             INVALID.
	 * @param sz   the number of elements of the array.
	 */
	public CIMDataType( int type, int sz ) {
		// Only array enums 21 to 34 are accepted. Any other type leaves the object INVALID and
		// ignores sz. sz is stored as given, with no range check.
		if ( validArrayType( type ) ) {
			dataType = type;
			sizeRange = SIZE_LIMITED;
			numberOfElements = sz;
			isArray = true;
		}
	}

	/**
	 * Create a new CIMDataType object with the specified class name reference.
	 * <B>Note:</B>  if the reference is null or an empty string, the name of
	 * the referenced class will be set to null, making the reference a generic
	 * reference to any class.
	 *
	 * @param cn The refence class name for this datatype.
	 */
	public CIMDataType( String cn ) {
		dataType = REFERENCE;
		// An empty name is normalized to null, so "" and null both give a generic reference.
		reference = ( cn != null && cn.length() > 0 ) ? cn : null;
		isReference = true;
	}

	/**
	 * Tells whether this is an array type.
	 *
	 * @return true if it is an array type; false otherwise
	 */
	public boolean isArrayType() {
		return isArray;
	}

	/**
	 * Tells whether this type is an array type.
	 *
	 * @return true if it is an array type; false otherwise
	 */
	public static boolean isArrayType( int dtype ) {
		// This is the same range test as validArrayType(), exposed for callers that have only an
		// enum value.
		return dtype >= ENUM_DT_ARRAY_FIRST && dtype <= ENUM_DT_ARRAY_LAST;
	}

	/**
	 * Tells whether this is a reference type.
	 *
	 * @return true if it is a reference type; false otherwise
	 */
	public boolean isReferenceType() {
		return isReference;
	}

	/**
	 * Returns the type of this collection as an element of the datatype
	 * enumeration.
	 *
	 * @return an element from the DT enumeration.
	 */
	public int getType() {
		return dataType;
	}

	/**
	 * Returns the number of elements in an array requested for the array.
	 * <B>Note:</B> often, the size is not valid according to the MOF
	 * specification.  However, the size was orignally specified, and for
	 * class to XML to class to work, the size field must be preserved.
	 *
	 * @return the size of the array.
	 */
	public int getSize() {
		return numberOfElements;
	}

	/**
	 * Retrieve the referenced class name for this datatype.  If the datatype
	 * doesn't refer to another class, returns null.
	 *
	 * @return the referenced class name.
	 */
	public String getRefClassName() {
		return reference;
	}

	/**
	 * Compare this CIMDataType object to another.
	 *
	 * @return true if the objects are equal; otherwise false.
	 */
	public boolean equals( Object other ) {
		boolean fRC = false;

		if ( this == other )			// Compare to self
		{
			fRC = true;
		} else if (other != null &&
			other instanceof CIMDataType)
		{
			CIMDataType otherDT = (CIMDataType)other;

			// The reference class name is not compared, so two REFERENCE types naming different
			// classes are equal. Unsized arrays compare equal because both hold -1, and single
			// types compare equal because both hold 1.
			if ( dataType == otherDT.dataType && numberOfElements == otherDT.numberOfElements ) {
				fRC = true;
			}
		}

		return fRC;
	}
	
	/**
	 * Return a string representation of this CIMDataType object.
	 */
	public String toString() {
			return toMOF();
	}

	public String toMOF() {
		String buffer;

		// INVALID and NULL are tested first because neither has a usable MOF spelling. The INVALID
		// slot in s_arrayDTString is null.
		if ( dataType == INVALID ) {
			buffer = "**invalid**";
		} else if (dataType == NULL) {
			buffer = "BAD";
		} else {
			if (isReferenceType()) {
					if ( reference != null ) {
						// For example, a reference to "CIMObjectPath" prints as "CIMObjectPath
						// REF".
						buffer = reference + " " + "REF";
					} else {
						buffer = s_arrayDTString[ REFERENCE ];
					}
			} else if ( !isArrayType() ) {
					buffer = s_arrayDTString[ dataType ];
			} else if (sizeRange == SIZE_LIMITED ) {
					// For example, a STRING_ARRAY of 5 elements prints as "string[5]".
					buffer = s_arrayDTString[dataType]+"["+numberOfElements+"]";
			} else {
					// An array created through the single-argument constructor has no declared
					// size and prints as, for example, "uint8[ ]".
					buffer = s_arrayDTString[dataType]+"[ ]";
			}
		}

		return buffer;
	}

	public String toXml() throws MalformedURLException 
	{
			String xml;

			// INVALID and NULL have no XML spelling, so they are reported through this checked
			// exception type.
			if ( dataType == INVALID || dataType == NULL )
					throw new MalformedURLException("not a valid datatype");

			if (isReferenceType()) 
			{
					if ( reference != null ) 
						xml = reference + " " + "REF";
					else 
						xml = s_arrayDTString[ REFERENCE ];
			}else 
				xml = s_arrayDTString[ dataType ];

			return xml;
	}

	/**
	 * Simple test driver.
	 */
	public static void main(String args[])  {
		try {
			// INVALID and the gap values below produce objects that stay INVALID, so they exercise
			// the "**invalid**" output.
			CIMDataType invalidType	= new CIMDataType(INVALID);
			CIMDataType uint8Type	= new CIMDataType(UINT8);
			CIMDataType char16Type	= new CIMDataType(CHAR16);
			CIMDataType uint8ArrType	= new CIMDataType(UINT8_ARRAY);
			CIMDataType char16ArrType	= new CIMDataType(CHAR16_ARRAY);
			CIMDataType refType	= new CIMDataType(REFERENCE);
			CIMDataType nullType	= new CIMDataType(NULL);
			// 20 is the unused base of the array range, so validType() rejects it.
			CIMDataType bogus1Type	= new CIMDataType(ENUM_DT_ARRAY_BASE);
			// 40 is the unused base of the special range, so this object also stays INVALID.
			CIMDataType bogus2Type	= new CIMDataType(ENUM_DT_SPECIAL_FIRST-1);
			CIMDataType uint32Type	= new CIMDataType(UINT32);
			CIMDataType sint8Type	= new CIMDataType(SINT8);
			CIMDataType stringType	= new CIMDataType(STRING);
			CIMDataType booleanType	= new CIMDataType(BOOLEAN);
			CIMDataType real64Type	= new CIMDataType(REAL64);
			CIMDataType datetimeType	= new CIMDataType(DATETIME);
			CIMDataType uint8ATest	= new CIMDataType(UINT8_ARRAY);
			CIMDataType sint32ATest	= new CIMDataType(SINT32_ARRAY);
			CIMDataType stringATest	= new CIMDataType(STRING_ARRAY);
			CIMDataType booleanATest	= new CIMDataType(BOOLEAN_ARRAY);
			CIMDataType real32ATest	= new CIMDataType(REAL32_ARRAY);
			CIMDataType datetimeATest	= new CIMDataType(DATETIME_ARRAY);
			CIMDataType sizedATest	= new CIMDataType(STRING_ARRAY, 5);
			// STRING is not an array enum, so this object keeps the INVALID type and prints as
			// "**invalid**".
			CIMDataType invATest	= new CIMDataType(STRING, 5);	//not an array type, stays invalid
			CIMDataType refTest	= new CIMDataType( "CIMObjectPath" );

			System.out.println("toMof(), type="+convertTypeEnumToString(invalidType.getType())+
			": "+invalidType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(uint8Type.getType())+
			": "+uint8Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(char16Type.getType())+
			": "+char16Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(uint8ArrType.getType())+
			", array: "+uint8ArrType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(char16ArrType.getType())+
			", array: "+char16ArrType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(refType.getType())+
			": "+refType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(nullType.getType())+
			": "+nullType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(bogus1Type.getType())+
			": "+bogus1Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(bogus2Type.getType())+
			": "+bogus2Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(uint32Type.getType())+
			": "+uint32Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(sint8Type.getType())+
			": "+sint8Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(stringType.getType())+
			": "+stringType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(booleanType.getType())+
			": "+booleanType.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(real64Type.getType())+
			": "+real64Type.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(uint8ATest.getType())+
			", array: "+uint8ATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(sint32ATest.getType())+
			", array: "+sint32ATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(stringATest.getType())+
			", array: "+stringATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(booleanATest.getType())+
			", array: "+booleanATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(real32ATest.getType())+
			", array: "+real32ATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(datetimeATest.getType())+
			", array: "+datetimeATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(sizedATest.getType())+
			", array, sized: "+sizedATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(invATest.getType())+
			", invalid array: "+invATest.toMOF());
			System.out.println("toMof(), type="+convertTypeEnumToString(refTest.getType())+
			": "+refTest.toMOF());

			// Test finding datatypes based on Java objects.
			int dt = CIMDataType.findType( new String("test") );
			// Each check prints only on a mismatch, so a clean run shows only the toMOF() lines.
			if ( dt != CIMDataType.STRING ) {
				System.out.println("findType(String) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Integer(1) );
			if ( dt != CIMDataType.SINT32 ) {
				System.out.println("findType(Integer) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Short((short)1) );
			if ( dt != CIMDataType.SINT16 ) {
				System.out.println("findType(Short) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Long( (long)1 ) );
			if ( dt != CIMDataType.SINT64 ) {
				System.out.println("findType(Long) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Byte( (byte)1 ) );
			if ( dt != CIMDataType.SINT8 ) {
				System.out.println("findType(Byte) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Double( 1.0d ) );
			if ( dt != CIMDataType.REAL64 ) {
				System.out.println("findType(Double) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Float( (float)1 ) );
			if ( dt != CIMDataType.REAL32 ) {
				System.out.println("findType(Float) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Character('A') );
			if ( dt != CIMDataType.CHAR16 ) {
				System.out.println("findType(Character) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new Boolean(true) );
			if ( dt != CIMDataType.BOOLEAN ) {
				System.out.println("findType(Boolean) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new CIMObjectPath("Win32_Share") );
			if ( dt != CIMDataType.REFERENCE ) {
				System.out.println("findType(CIMObjectPath) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new CIMDateTime() );
			if ( dt != CIMDataType.DATETIME ) {
				System.out.println("findType(CIMDateTime) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new UnsignedInt8( (short)1 ) );
			if ( dt != CIMDataType.UINT8 ) {
				System.out.println("findType(UnsignedInt8) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new UnsignedInt16( 1 ) );
			if ( dt != CIMDataType.UINT16 ) {
				System.out.println("findType(UnsignedInt16) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new UnsignedInt32( 1L ) );
			if ( dt != CIMDataType.UINT32 ) {
				System.out.println("findType(UnsignedInt32) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}

			dt = CIMDataType.findType( new UnsignedInt64( "1" ) );
			if ( dt != CIMDataType.UINT64 ) {
				System.out.println("findType(UnsignedInt64) returned "+dt+" (= "+
					convertTypeEnumToString(dt)+").");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This exits explicitly so that the process ends with status 0 even after a caught
		// exception.
		System.exit(0);
	}

	/**
	 * Class objects for the datatype-to-class map, resolved on first use
	 * through classForName().
	 */
	static Class stringClass;
	static Class integerClass;
	static Class shortClass;
	static Class longClass;
	static Class byteClass;
	static Class doubleClass;
	static Class floatClass;
	static Class characterClass;
	static Class booleanClass;
	static Class objectPathClass;
	static Class dateTimeClass;
	static Class unsignedInt8Class;
	static Class unsignedInt16Class;
	static Class unsignedInt32Class;
	static Class unsignedInt64Class;
	static Class cimClassClass;
	static Class cimInstanceClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError. Because this runs from the static
	 * initializer, the failure makes the whole class unusable.
	 */
	static Class classForName( String classname ) {
		Class aClass;

		try {
			aClass = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

		return aClass;
	}
}
