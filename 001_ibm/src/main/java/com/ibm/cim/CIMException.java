package com.ibm.cim;

import com.ibm.http.TransactionThread;
import com.ibm.xml.XMLError;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class CIMException extends Exception {


    public static final String DEFAULT = "DEFAULT";
    public static final String ECIM_ERR_FAILED = "CIM_ERR_FAILED";
    public static final int CIM_ERR_FAILED = 1;
    public static final String ECIM_ERR_NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";
    public static final int CIM_ERR_NOT_SUPPORTED = 7;
    public static final String ECIM_ERR_INVALID_PARAMETER = 
        "CIM_ERR_INVALID_PARAMETER";
    public static final int CIM_ERR_INVALID_PARAMETER = 4;
    public static final String ECIM_ERR_INVALID_NAMESPACE =
        "CIM_ERR_INVALID_NAMESPACE";
    public static final int CIM_ERR_INVALID_NAMESPACE = 3;
    public static final String ECIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
    public static final int CIM_ERR_INVALID_CLASS = 5;
    public static final String ECIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
    public static final int CIM_ERR_NOT_FOUND = 6;
    public static final String ECIM_ERR_ALREADY_EXISTS = "CIM_ERR_ALREADY_EXISTS";
    public static final int CIM_ERR_ALREADY_EXISTS = 11;
    public static final String ECIM_ERR_CLASS_HAS_CHILDREN =
        "CIM_ERR_CLASS_HAS_CHILDREN";
    public static final int CIM_ERR_CLASS_HAS_CHILDREN = 8;
    public static final String ECIM_ERR_CLASS_HAS_INSTANCES =
        "CIM_ERR_CLASS_HAS_INSTANCES";
    public static final int CIM_ERR_CLASS_HAS_INSTANCES = 9;
    public static final String ECIM_ERR_INVALID_QUERY = "CIM_ERR_INVALID_QUERY";
    public static final int CIM_ERR_INVALID_QUERY = 15;
    public static final String ECIM_ERR_LOW_ON_MEMORY = "CIM_ERR_LOW_ON_MEMORY";
    public static final int CIM_ERR_LOW_ON_MEMORY = 20;
    public static final String EXMLERROR = "XMLERROR";
    public static final int XMLERROR = 21;
        public static final int CIM_ERR_LISTNER_ALREADY_DEFINED = 22;
        public static final int CIM_ERR_INDICATION_NOT_COLLECTED = 23;
        public static final int CIM_ERR_NO_METHOD_NAME = 24;
        public static final int CIM_ERR_INVALID_QUALIFIER_DATATYPE = 25;
        public static final int CIM_ERR_NAMESPACE_NOT_IN_MANAGER = 26;
        public static final int CIM_ERR_INSTANTIATE_FAILED = 27;
        public static final int CIM_ERR_FAILED_TO_LOCATE_INDICATION_HANDLER = 28;
        public static final int CIM_ERR_IO_EXCEPTION = 29;
        public static final int CIM_ERR_COULD_NOT_DELETE_FILE = 30;
        public static final int CIM_ERR_SET_CLASS_NOT_SUPPORTED = 100;
        public static final int CIM_ERR_SET_INSTANCE_NOT_SUPPORTED = 101;
        public static final int CIM_ERR_QUALIFIER_NOT_FOUND = 102;
        public static final int CIM_ERR_QUALIFIERTYPE_NOT_FOUND = 103;
        public static final int CIM_ERR_CONNECTION_FAILURE = 104;
        public static final int CIM_ERR_FAIL_TO_WRITE_TO_SERVER = 105;
        public static final int CIM_ERR_SERVER_NOT_SPECIFIED = 106;
        public static final int CIM_ERR_INDICATION_ERROR = 107;
        public static final int CIM_ERR_FAIL_TO_WRITE_TO_CIMOM =108;
        public static final int CIM_ERR_SUBSCRIPTION_EXISTS = 109;
        public static final int CIM_ERR_INVALID_SUBSCRIPTION_DEST = 110;
        public static final int CIM_ERR_INVALID_FILTER_PATH = 111;
        public static final int CIM_ERR_INVALID_HANDLER_PATH = 112;
        public static final int CIM_ERR_NO_FILTER_INSTANCE = 113;
        public static final int CIM_ERR_NO_HANDLER_INSTANCE = 114;
        public static final int CIM_ERR_UNSUPPPORTED_FILTER = 115;
        public static final int CIM_ERR_INVALID_TRUSTSTORE = 116;
        public static final int CIM_ERR_ALREADY_CONNECTED = 117;
        public static final int CIM_ERR_UNKNOWN_SERVER = 118;
        public static final int CIM_ERR_INVALID_CERTIFICATE = 119;
    public static final String ECIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
    public static final int CIM_ERR_ACCESS_DENIED = 2;
    public static final String ECIM_ERR_INVALID_SUPERCLASS =
        "CIM_ERR_INVALID_SUPERCLASS";
    public static final int CIM_ERR_INVALID_SUPERCLASS = 10;
    public static final String ECIM_ERR_NO_SUCH_PROPERTY =
        "CIM_ERR_NO_SUCH_PROPERTY";
    public static final int CIM_ERR_NO_SUCH_PROPERTY = 12;
    public static final String ECIM_ERR_TYPE_MISMATCH = "CIM_ERR_TYPE_MISMATCH";
    public static final int CIM_ERR_TYPE_MISMATCH = 13;
    public static final String ECIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED =
        "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED";
    public static final int CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = 14;
    public static final String ECIM_ERR_METHOD_NOT_AVAILABLE =
        "CIM_ERR_METHOD_NOT_AVAILABLE";
    public static final int CIM_ERR_METHOD_NOT_AVAILABLE = 16;
    public static final String ECIM_ERR_METHOD_NOT_FOUND =
        "CIM_ERR_METHOD_NOT_FOUND";
    public static final int CIM_ERR_METHOD_NOT_FOUND = 17;

private ResourceBundle currentBundle;
private Locale currentLocale;
private String bundleName = "com.ibm.cim.CimomResourceBundle";

private String localId = null;
private int xmlId = 1;
private Object params[] = null;
/**
 * The two vectors are parallel and indexed by CIM error code: slot n of xmlErrors holds the schema
 * code mapped to CIM code n.
 */
static Vector cimErrors;
static Vector xmlErrors;

static {

	cimErrors = new Vector();
	xmlErrors = new Vector();

        addErrorMap(CIM_ERR_FAILED, 
                    XMLError.XML_ERR_FAILED);
        addErrorMap(CIM_ERR_ACCESS_DENIED,
                    XMLError.XML_ERR_ACCESS_DENIED);
        addErrorMap(CIM_ERR_INVALID_NAMESPACE,
                    XMLError.XML_ERR_INVALID_NAMESPACE);
        addErrorMap(CIM_ERR_INVALID_PARAMETER,
                    XMLError.XML_ERR_INVALID_PARAMETER);
        addErrorMap(CIM_ERR_INVALID_CLASS,
                    XMLError.XML_ERR_INVALID_CLASS);
       addErrorMap(CIM_ERR_NOT_FOUND,
                   XMLError.XML_ERR_NOT_FOUND);
       addErrorMap(CIM_ERR_NOT_SUPPORTED,
                   XMLError.XML_ERR_NOT_SUPPORTED);
       addErrorMap(CIM_ERR_CLASS_HAS_CHILDREN,
                   XMLError.XML_ERR_CLASS_HAS_CHILDREN);
       addErrorMap(CIM_ERR_CLASS_HAS_INSTANCES,
                   XMLError.XML_ERR_CLASS_HAS_INSTANCES);
       addErrorMap(CIM_ERR_INVALID_SUPERCLASS,
                   XMLError.XML_ERR_INVALID_SUPERCLASS);
       addErrorMap(CIM_ERR_ALREADY_EXISTS,
                   XMLError.XML_ERR_ALREADY_EXISTS);
       addErrorMap(CIM_ERR_NO_SUCH_PROPERTY,
                   XMLError.XML_ERR_NO_SUCH_PROPERTY);
       addErrorMap(CIM_ERR_TYPE_MISMATCH,
                   XMLError.XML_ERR_TYPE_MISMATCH);
       addErrorMap(CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED,
                   XMLError.XML_ERR_QUERY_LANGUAGE_NOT_SUPPORTED);
       addErrorMap(CIM_ERR_INVALID_QUERY,
                   XMLError.XML_ERR_INVALID_QUERY);
       addErrorMap(CIM_ERR_METHOD_NOT_AVAILABLE,
                   XMLError.XML_ERR_METHOD_NOT_AVAILABLE);
       addErrorMap(CIM_ERR_METHOD_NOT_FOUND,
                   XMLError.XML_ERR_METHOD_NOT_FOUND);
       addErrorMap(CIM_ERR_INDICATION_NOT_COLLECTED,
                   XMLError.XML_ERR_INDICATION_NOT_COLLECTED);
       addErrorMap(CIM_ERR_NO_METHOD_NAME,
                   XMLError.XML_ERR_NO_METHOD_NAME);
       addErrorMap(CIM_ERR_INVALID_QUALIFIER_DATATYPE,
                   XMLError.XML_ERR_INVALID_QUALIFIER_DATATYPE);
       addErrorMap(CIM_ERR_NAMESPACE_NOT_IN_MANAGER,
                   XMLError.XML_ERR_NAMESPACE_NOT_IN_MANAGER);
       addErrorMap(CIM_ERR_INSTANTIATE_FAILED,
                   XMLError.XML_ERR_INSTANTIATE_FAILED);
       addErrorMap(CIM_ERR_FAILED_TO_LOCATE_INDICATION_HANDLER,
                   XMLError.XML_ERR_FAILED_TO_LOCATE_INDICATION_HANDLER);
       addErrorMap(CIM_ERR_IO_EXCEPTION,
                   XMLError.XML_ERR_IO_EXCEPTION);
       addErrorMap(CIM_ERR_COULD_NOT_DELETE_FILE,
                   XMLError.XML_ERR_COULD_NOT_DELETE_FILE);
       addErrorMap(CIM_ERR_SET_CLASS_NOT_SUPPORTED,
                   XMLError.XML_ERR_SET_CLASS_NOT_SUPPORTED);
       addErrorMap(CIM_ERR_SET_INSTANCE_NOT_SUPPORTED,
                   XMLError.XML_ERR_SET_INSTANCE_NOT_SUPPORTED);
       addErrorMap(CIM_ERR_QUALIFIER_NOT_FOUND,
                   XMLError.XML_ERR_QUALIFIER_NOT_FOUND);
       addErrorMap(CIM_ERR_QUALIFIERTYPE_NOT_FOUND,
                   XMLError.XML_ERR_QUALIFIERTYPE_NOT_FOUND);
       addErrorMap(CIM_ERR_CONNECTION_FAILURE,
                   XMLError.XML_ERR_CONNECTION_FAILURE);
       addErrorMap(CIM_ERR_FAIL_TO_WRITE_TO_SERVER,
                   XMLError.XML_ERR_FAIL_TO_WRITE_TO_SERVER);
       addErrorMap(CIM_ERR_SERVER_NOT_SPECIFIED,
                   XMLError.XML_ERR_SERVER_NOT_SPECIFIED);
       addErrorMap(CIM_ERR_INDICATION_ERROR,
                   XMLError.XML_ERR_INDICATION_ERROR);
       addErrorMap(CIM_ERR_FAIL_TO_WRITE_TO_CIMOM,
                   XMLError.XML_ERR_FAIL_TO_WRITE_TO_CIMOM);
       addErrorMap(CIM_ERR_SUBSCRIPTION_EXISTS,
                   XMLError.XML_ERR_SUBSCRIPTION_EXISTS);
       addErrorMap(CIM_ERR_INVALID_SUBSCRIPTION_DEST,
                   XMLError.XML_ERR_INVALID_SUBSCRIPTION_DEST);
       addErrorMap(CIM_ERR_INVALID_FILTER_PATH,
                   XMLError.XML_ERR_INVALID_FILTER_PATH);
       addErrorMap(CIM_ERR_INVALID_HANDLER_PATH,
                   XMLError.XML_ERR_INVALID_HANDLER_PATH);
       addErrorMap(CIM_ERR_NO_FILTER_INSTANCE,
                   XMLError.XML_ERR_NO_FILTER_INSTANCE);
       addErrorMap(CIM_ERR_NO_HANDLER_INSTANCE,
                   XMLError.XML_ERR_NO_HANDLER_INSTANCE);
       addErrorMap(CIM_ERR_UNSUPPPORTED_FILTER,
                   XMLError.XML_ERR_UNSUPPPORTED_FILTER);
       addErrorMap(CIM_ERR_INVALID_TRUSTSTORE,
                   XMLError.XML_ERR_INVALID_TRUSTSTORE);
       addErrorMap(CIM_ERR_ALREADY_CONNECTED,
                   XMLError.XML_ERR_ALREADY_CONNECTED );
       addErrorMap(CIM_ERR_UNKNOWN_SERVER,
                   XMLError.XML_ERR_UNKNOWN_SERVER );
       addErrorMap(CIM_ERR_INVALID_CERTIFICATE,
                   XMLError.XML_ERR_INVALID_CERTIFICATE );
}
/**
 * Grows both vectors to at least x+1 slots, then sets the entries at index x, so codes may be
 * registered in any order (CIMInstanceException adds 38 to 41 when it loads).
 */
protected static void addErrorMap(int x, int y) {

	// Gaps between codes, e.g. 30 then 100, are filled with null slots; readers must check for
	// null.
	if (cimErrors.size() <= x) {
		cimErrors.setSize(x + 1);
		xmlErrors.setSize(x + 1);
	}

	cimErrors.setElementAt(new Integer(x), x);
	xmlErrors.setElementAt(new Integer(y), x);

}

public CIMException() {

	super(DEFAULT);
	localId = DEFAULT;
}

/** Constructs a CIM_ERR_FAILED exception with the given ID as its parameter.
*/
public CIMException(String exceptionID) {

	// A string ID uses the CIM_ERR_FAILED code path, so the message ID comes from the bundle key
	// "1", not from exceptionID.
	this(CIM_ERR_FAILED, exceptionID);
}
/** Constructs an exception whose message ID is looked up for the given code
  * in the current thread's locale.
  * @param id The cim exception code.
*/
public CIMException(int id) {

	super();
        // When the code has no slot in the map, xmlId keeps its default of 1.
        if (isValidXml(id) ) {
    	   xmlId = ((Integer) xmlErrors.elementAt(id)).intValue();
        }
	Locale locale = getLocale ();
	ResourceBundle bundle = getBundle (bundleName, locale);
	if (bundle != null) {
		// The bundle key is the decimal code, e.g. 6 looks up "6"; a missing key makes getString
		// throw MissingResourceException out of the constructor.
		localId = bundle.getString(Integer.toString(id));
	}
	else {
		localId = DEFAULT;
	}

	// An empty message falls back to DEFAULT so getID never returns an empty string.
	if (localId == null || localId.length () == 0) {
		localId = DEFAULT;
	}
}

/** Constructs an exception with the locale as specified by the language passed in.
  * @param language The language to be used to get an appropriate error message.
  * @param code The cim exception code.
*/
public CIMException(String language, int code) {

	super();
	if (isValidXml(code) ) {
    	   xmlId = ((Integer) xmlErrors.elementAt(code)).intValue();
        }
	// Only the language is used; the country is left empty.
	Locale locale = new Locale (language, "");
	ResourceBundle bundle = getBundle (bundleName, locale);
	if (bundle != null) {
		localId = bundle.getString(Integer.toString(code));
	}
	else {
		localId = DEFAULT;
	}

	if (localId == null || localId.length () == 0) {
		localId = DEFAULT;
	}
}

/** Constructs a CIM_ERR_FAILED exception with the given ID and one parameter.
*/
public CIMException(String exceptionID, Object param) {

	this(exceptionID);
	params = new Object[1];
	params[0] = param;
}
/** Constructs an exception for the given code with one parameter.
  * @param id The cim exception code.
*/
public CIMException(int id, Object param) {

	this(id);
	params = new Object[1];
	params[0] = param;
}

/** Constructs an exception with the locale as specified by the language passed in.
  * @param language The language to be used to get an appropriate error message.
  * @param exceptionID The cim exception code.
  * @param param The parameter to the constructed error message.
*/
public CIMException(String language, int exceptionID, Object param) {
	this(language, exceptionID);
	params = new Object[1];
	params[0] = param;
}
/** Constructs a CIM_ERR_FAILED exception with the given ID and parameters.
*/
public CIMException(String exceptionID, Object param[]) {

	this(exceptionID);
	// The array is kept by reference, so later changes by the caller show in toString.
	this.params = param;
}

/** Constructs an exception with a resource bundle associated with the passed in exception id.
*/
public CIMException(int exceptionID, Object param[]) {

	this(exceptionID);
	this.params = param;
}

/** Constructs an exception with a resource bundle associated with the passed in exception id and for the locale associated with the passed in language.
 */
public CIMException(String language, int exceptionID, Object param[]) {

	this(language, exceptionID);
	this.params = param;
}

/** Constructs a CIM_ERR_FAILED exception with the given ID and two parameters.
  * @param id The exception ID.
  * @param param1 First Parameter to the exception message.
  * @param param2 Second parameter to the exception message.
*/
public CIMException(String id, Object param1, Object param2) {

	this(id);
	params = new Object[2];
	params[0] = param1;
	params[1] = param2;
}

/** Constructs an exception for the given code with two parameters.
  * @param id The cim exception code.
  * @param param1 First Parameter to the exception message.
  * @param param2 Second parameter to the exception message.
*/
public CIMException(int id, Object param1, Object param2) {

	this(id);
	params = new Object[2];
	params[0] = param1;
	params[1] = param2;
}

/** Constructs an exception object with the locale as specified
  * by the language passed in.
  * @param language The language to be used to get an appropriate error message.
  * @param id The cim exception code.
  * @param param1 First parameter to the exception message.
  * @param param2 Second parameter to the exception message.
*/
public CIMException(String language, int id, Object param1, Object param2) {

	this(language, id);
	params = new Object[2];
	params[0] = param1;
	params[1] = param2;
}

/** Constructs a CIM_ERR_FAILED exception with the given ID and three parameters.
*/
public CIMException(String id, Object param1, Object param2, Object param3) {

	this(id);
	params = new Object[3];
	params[0] = param1;
	params[1] = param2;
	params[2] = param3;
}
/** Constructs an exception for the given code with three parameters.
*/
public CIMException(int id, Object param1, Object param2, Object param3) {

	this(id);
	params = new Object[3];
	params[0] = param1;
	params[1] = param2;
	params[2] = param3;
}
/** constructs a CIMException
  * @param language the language used to get the error message
  * @param id the cim exception code
  * @param param0   the first parameter to the exception
  * @param param1   the second parameter to the exception
  * @param param2   the third parameter to the exception
  */
public CIMException(String language, int id, Object param0, Object param1, Object param2) {

	this(language, id);
	params = new Object[3];
	params[0] = param0;
	params[1] = param1;
	params[2] = param2;
}
/** Retrieves the message ID associated to this exception.
  * @return the CIM exception ID.
  */ 
public String getID() {
	return (localId);
}

/** Returns the parameters associated with this exception.
  * @return the exception parameters.
  */ 
public Object[] getParams() {
	return (params);
}

/** Sets the exception parameters.
  * @param params The exception paramters.
  */ 
public void setParams(Object[] params) {
	this.params = params;
}

/** Returns the message ID followed by the exception parameters.
  * @return the full exception string.
  */ 
public String toString() {

	// Formats as id(p0,p1,...); a null parameter is shown as "null".
	String msg = localId;
	if (params != null) {
		String tmp = msg.concat("(");
		for (int i = 0; i < params.length; i ++) {
			if (i > 0) {
				tmp = tmp.concat(",");
			}
			tmp = tmp.concat(String.valueOf(params[i]));
		}
		tmp = tmp.concat(")");
		msg = tmp;
	}
	return (msg);
}

/** Retrieves the schema exception code, based on the current exception
  * @return the schema exception code.
  */ 
public int getXmlCode() {
	return (xmlId);
}

/** Retrieves the schema exception code matching this exception's message ID.
  * @param exceptionID not used
  * @return the schema exception code, or -1 if none matches.
  */ 
public int getXmlCode(String exceptionID) {
	// cimErrors holds Integer objects, so each mapped code's message ID is looked up in the bundle
	// and compared with localId.
	ResourceBundle bundle = getBundle (bundleName, getLocale ());
	for (int i = 0; i < cimErrors.size(); i ++) {
		String str = null;
		if (bundle != null && cimErrors.elementAt(i) != null) {
			try {
				str = bundle.getString(cimErrors.elementAt(i).toString());
			} catch (MissingResourceException mre) {
				str = null;
			}
		}
		if (str != null) {
			if ((str.compareToIgnoreCase(localId)) == 0) {
				return ((Integer) xmlErrors.elementAt(i)).
                                            intValue();
			}
		}
	}
	return -1;
}

/** Retrieves the message ID for the passed in code if it is a known schema error code.
  * @param code the schema exception code 
  * @return the message ID
  */ 
public String getXmlCode(int code) {
	// Returns the message for the first CIM code whose mapped schema code matches, or
	// ECIM_ERR_FAILED when none does. The bundle key is the schema code itself, not the CIM index.
	for (int i = 0; i < cimErrors.size(); i ++) {
		Integer xmlCode = (Integer) xmlErrors.elementAt(i);
		if (xmlCode != null && xmlCode.intValue() == 
                  code) {
    	           Locale locale = getLocale ();
		   ResourceBundle bundle = getBundle (bundleName, locale);
		   String xid = null;
		   if (bundle != null) {
		   	xid = bundle.getString(Integer.toString(code));
		   }
		   else {
			xid = DEFAULT;
		   }
		   if (xid == null || xid.length () == 0) {
			xid = DEFAULT;
		   }
		   return xid;
		}
	}
	return ECIM_ERR_FAILED;
}

/** This function stores the current thread's locale.
  * @return the locale.
  */ 
public Locale getLocale () {
	try {
		// Language comes from the current TransactionThread. Any other thread type makes the cast
		// fail, and the JVM default locale is used instead.
		TransactionThread trans = (TransactionThread) Thread.currentThread ();
		String lang = TransactionThread.getLanguage (trans);
		if (lang != null) {
			currentLocale = new Locale (lang, "");
		}
		else {
			currentLocale = Locale.getDefault ();
		}
	}
	catch (Exception e) {
		currentLocale = Locale.getDefault ();
	}

	return (currentLocale);
}

/** This returns the locale.
  * @return the locale.
  */ 
public Locale getLocale (String language) {
	return (new Locale (language, ""));
}


/** Retrieves the resource bundle for a specified locale.
  * @param bundleName the bundle name.
  * @param locale the bundle locale.
  * @return the resource bundle for this locale, or null if it cannot be loaded.
  */ 
private synchronized ResourceBundle getBundle (String bundleName, 
               Locale locale) {
	ResourceBundle bundle = null;
	try {
		bundle = ResourceBundle.getBundle(bundleName, locale);
	} catch (MissingResourceException mre) {
		bundle = null;
	}
	catch (NullPointerException npe) {
		bundle = null;
	}

	return (bundle);
}
/** Checks if the passed in code is in the range of valid schema error codes.
  * @param code the cim exception code.
  * @return true if the code is a valid schema error, false otherwise.
  */ 
private boolean isValidXml (int code) {

	boolean b = false;
	int sz1 = xmlErrors.size();
	// Valid codes run from 1 to size minus 1 and have a mapping; codes never mapped keep the
	// default schema code.
	if (code > 0 && code < sz1 && xmlErrors.elementAt(code) != null) {
		b = true;
	}
	return b;
}
}
