package com.ibm.cim;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Vector;

/**
 * <br>This class provides the method for doing Data Type Cast
 */

public class CIMOMCast {
/**
 * Cast Data Type
 * <p>
 * Handles the cast of the parameter object to the specified data type
 * @param value	Value to be cast
 * @param newtype New data type
 */
public static CIMValue castDataType(CIMValue value, CIMDataType newtype ) 
		throws CIMException {
	// A null value or null payload gives null; a null target type returns the value unchanged.
	CIMValue newval = null;

	if ( value == null || value.getValue() == null)
		return null;
	if ( newtype == null)
		return value;
	//return null type as it is !
	if ( value.getType().getType() == CIMDataType.OBJECT && newtype.getType() == CIMDataType.STRING) {
		return value;
	}
	// These source types are returned uncast when string (9) is requested.
	if ( value.getType().getType() == CIMDataType.CLASS && newtype.getType() == CIMDataType.STRING) {
		return value;
	}
	boolean isarry = value.getType().isArrayType();
	boolean isnewarry = newtype.isArrayType();
	boolean isref = value.getType().isReferenceType();
	boolean isnewref = newtype.isReferenceType();
	// Array-ness and reference-ness must match: array to scalar, reference to non-reference and
	// simple to array or reference fail with code 4.
	if ( ( isarry && ! isnewarry) ||
		 ( isref && ! isnewref) ||
		 ( ! ( isarry || isref) && ( isnewarry || isnewref)))
			 throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
										"Property value type mismatch");
	
	Object obj = value.getValue();
	if ( isarry ) {
		Vector vec=new Vector();
		Object nvobj = null;
	   // check if it is array
		int newtype_simple = CIMDataType.findSimpleType(newtype.getType());
		// Primitive array elements are boxed and turned into strings so they can be parsed; both
		// branches produce a Vector.
		if ( obj.getClass().isArray() ) { // primitive array
			 int len = Array.getLength(obj);
			 for ( int i=0; i<len; i++) { 
					nvobj = castObjectToDataType(Array.get(obj,i).toString(), newtype_simple);
                    vec.addElement(nvobj);
			 }
		} else { // Vector of values
				Vector objvec =(Vector)obj;
				for (int ii=0; ii < objvec.size(); ii++) { 
					nvobj = castObjectToDataType(objvec.elementAt(ii), newtype_simple);
					vec.addElement(nvobj);
				}
		}
		newval =  new CIMValue(vec,newtype);
	} else {
		 Object nobj = castObjectToDataType(obj, newtype.getType()) ;
		 newval =  new CIMValue(nobj,newtype);

	}
	return newval; 
}
/**
 * Cast Value to new data type
 */
private static Object castObjectToDataType(Object obj, int new_simpletype) throws CIMException {
	String s;
	Number num;

	if ( obj == null)
		return null;
	// Only String input is parsed; any other object, such as an Integer asked to become sint16, is
	// returned unchanged.
	if ( ! obj.getClass().getName().equals("java.lang.String")) 
		return obj;

	s =(String)obj;
	// Checked before trimming and case-sensitive, so " NULL" is not treated as null.
	if ( s.equals("NULL"))
		return null;
	// trim surrounding white space
	s = s.trim();


	Object newval = null;
	try {

		switch (new_simpletype) {
			case 10 : // boolean
					// Any text other than "true" in any case gives false and never fails.
					newval =new Boolean(s);
					break;
						
			case 1  : // uint8
					num = getIntegerConstant(s);
					newval = new UnsignedInt8 ( num.shortValue());
					break;
			case 2  : // sint8
					num = getIntegerConstant(s);
					// Narrowing silently truncates: "300" as sint8 gives 44.
					newval = new Byte(num.byteValue());
					break;

			case 3  : // uint16
					num = getIntegerConstant(s);
					newval = new UnsignedInt16(num.intValue());
					break;

			case 4  : // sint16
					num = getIntegerConstant(s);
					newval = new Short(num.shortValue());
					break;

			case 5 : // uint32
					num = getIntegerConstant(s);
					newval = new UnsignedInt32(num.longValue());
					break;

			case 6 : // sint32
					num = getIntegerConstant(s);
					newval = new Integer(num.intValue());
					break;

			case 7 : // uint64
					num = getIntegerConstant(s);
					newval = new UnsignedInt64((BigInteger)num);
					break;

			case 8 : // sint64
					num = getIntegerConstant(s);
					newval = new Long(num.longValue());
					break;

			case 12  : // real64
					newval = new Double(s);
					break;

			case 11  : // real32
					newval = new Float(s);
					break;

			case 14  : // char16
					newval = getCharacterConstant(s);
					break;

			case 9 : // string
					newval = s;
					break;

			case 13  : // datetime
					newval = new CIMDateTime(s);
					break;

			default :
				 throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"(1)Property value cast error, need type " + new_simpletype + " from String '" + s + "' val="+obj.toString()+" len="+s.length());
		}
	} catch (IllegalArgumentException ie) {
		// NumberFormatException is an IllegalArgumentException, so parse failures from BigInteger,
		// Double or Float surface as code 4.
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
					"(2)Property value cast error, need type " + new_simpletype + " from String '" + s + "' val="+obj.toString()+" len="+s.length());
	
	}
	return newval;
}
/**
 * PRIVATE static function that returns a Number value equivalent of 
 * hex or octal or binary or int string.
 * 
 * <br>	An optional leading "+" or "-" sign is accepted.
 * <br>	"0x" or "0X" prefix: hexadecimal
 * <br>	digits followed by "b" or "B": binary
 * <br>	leading "0": octal
 * <br>	otherwise: decimal
 */
private static BigInteger getIntegerConstant( String s)
{
	String t;
	boolean isNegative = false;
	int b = 10;  // default to base 10 (decimal)
	
	// An empty string yields zero.
	if ( s.equals(""))
		return new BigInteger("0");
	t = s;		// make a copy of the input arg

	// remove and save any sign information
	if ( t.charAt(0) == '+') {		// check and eliminate a positive sign 
		t = t.substring(1);
	} else if ( t.charAt(0) == '-') {	// check and handle a negative sign 
		t = t.substring(1);
		isNegative = true;
	}

	// find if it is in Hex(0x ...)/Oct( 0... )/Binary ( ..B..)/Decimal
	// and remove the indicator
	if ( t.startsWith("0x") || t.startsWith("0X")) {
		t = t.substring(2);
		b = 16;
	} else if (( t.indexOf('b') >= 0) || ( t.indexOf('B') >= 0 )) {
		int ix;
		
		ix =  t.indexOf('b');
		if ( ix < 0) 
			ix =  t.indexOf('B');
		t = t.substring(0, ix);
		b = 2;
	} else if ( t.startsWith("0"))
		b = 8;
	if ( isNegative)
		t = "-" + t;

	// construct a number from the portion of the string
	// that represents the digits
		return  new BigInteger(t, b);
}
/**
 * getCharacterConstant
 * <br>
 * <p> get a character constant and handle simple escape sequences
 *
 * @param s      "anychar"|"'"|"\""|escape
 * @return The character value
 */
private static Character getCharacterConstant( String s)
{
	// An empty value is reported as a cast error by the caller.
	if ( s.length() == 0)
		throw new IllegalArgumentException("empty char16 value");
	// Without a leading backslash only the first character counts: "ab" gives 'a'.
	if ( s.charAt(0) != '\\')
		return new Character(s.charAt(0));
	// Escapes match ignoring case, so "\N" gives a newline; an unknown escape returns the
	// backslash itself.
	if ( s.equalsIgnoreCase("\\b"))
		return new Character('\b');
	else if ( s.equalsIgnoreCase("\\t"))
		return new Character('\t');
	else if ( s.equalsIgnoreCase("\\n"))
		return new Character('\n');
	else if ( s.equalsIgnoreCase("\\f"))
		return new Character('\f');
	else if ( s.equalsIgnoreCase("\\r"))
		return new Character('\r');
	else if ( s.equalsIgnoreCase("\\\""))
		return new Character('\"');
	else if ( s.equalsIgnoreCase("\\'"))
		return new Character('\'');
	else if ( s.equalsIgnoreCase("\\\\"))
		return new Character('\\');
	return new Character(s.charAt(0));
}
}
