/*
 * Gives each class its own logging front end over one shared set of static loggers: message,
 * security, trace, service, indication and an optional internal-service logger. The first
 * construction runs init, which loads the loggers named in a property file through LogManager and
 * builds a file-based default for any that is missing or fails to load. The constructor also loads
 * the message resource bundles, and getBundleForMsgcode uses them to decide how the key-based
 * methods (message, warning, error, fatal, securityLog) pass a key to the logger. Text methods
 * prefix a severity letter, the class name and the calling frame found by getCallingMethod, and
 * toString renders the inserts.
 */
package com.ibm.cimom.util;

import com.ibm.http.TransactionThread;
import com.ibm.log.ConsoleHandler;
import com.ibm.log.FileHandler;
import com.ibm.log.Formatter;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.PropertyFileDataStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class LogHelper {

        /**
         * Shared by every instance and assigned only by init or its initDefault helpers, so a
         * logger set up by the first construction serves all later ones.
         */
        private static com.ibm.log.LevelLogger messageLogger;
        private static com.ibm.log.LevelLogger securityLogger;
        private static com.ibm.log.PDLogger traceLogger;
        /**
         * Assigned a new Formatter by each of the message and security default builders; the
         * handler that received a Formatter keeps its own reference to it.
         */
        private static com.ibm.log.Formatter messageFormater;
	private static com.ibm.log.LevelLogger serviceLogger;
	private static com.ibm.log.LevelLogger indicationLogger;
	/**
	 * Has no default builder, so it stays null unless the property file defines it;
	 * debugInternalCall checks for null before using it.
	 */
	private static com.ibm.log.LevelLogger internalServiceLogger = null;
        /**
         * Used as the class label in every text prefix, e.g. "E Foo[...]"; the error overload that
         * takes cName uses cName instead.
         */
        private String className;
        private String packageName = null;
        /**
         * Set to true at the end of init on both the success path and the exception path, so init
         * builds loggers only once per class load.
         */
        private static boolean initialized = false;


        private static LogManager manager = null;


        /**
         * Used when the constructor gets a null fname.
         */
        private static final String defaultPropFileName = "logger.properties";
        /**
         * Every constructor call overwrites this, but only init reads it, so only the value
         * present when init first runs takes effect.
         */
        private static String propFileName;

	/**
	 * Holds the first (or only) message file; a key found here goes to messageLogger.message,
	 * which resolves it through the logger's own message file.
	 */
	private static java.util.ResourceBundle defaultMessagesResourceBundle;
	/**
	 * Maps each message file after the first in a ';' list to its loaded bundle;
	 * getBundleForMsgcode reads it only while isMultiMessageFiles is true.
	 */
	private static java.util.Hashtable messageFiles;
	private static boolean isMultiMessageFiles;

        /**
         * Severity letters placed at the start of text lines; writeLog maps the first character of
         * a severity string back to a Level.
         */
        public static final String SEV_INFORMATIONAL = "I";
        public static final String SEV_WARNING = "W";
        public static final String SEV_ERROR   = "E";
        public static final String SEV_SEVERE  = "S";
	

        /**
         * A LogHelper for the given className.
         *
         * @param className the name of the class to associate with this helper
         */
        public LogHelper(String className, String fname, String messageFileNames) {
		
		// The file name has to be stored before init, because init builds its
		// PropertyFileDataStore from propFileName.
		if (fname != null) {
			propFileName = fname; 
   		} else {
		    //default property file location and name
		    propFileName = defaultPropFileName;
                }

		// init is synchronized and checks the flag again, so this unsynchronized test only saves
		// the call once loading is done.
		if (initialized == false)
            	init();
            	this.className = className;

		// ResourceBundle.getBundle throws MissingResourceException for a name it cannot find, and
		// that exception leaves this constructor uncaught.
		if (messageFileNames != null && messageFileNames.trim().length() > 0) {
			// Example: "a;b;c" gives three tokens; "a" becomes the message file of the message and
			// security loggers and the default bundle, while "b" and "c" go into a new
			// messageFiles table keyed by name. StringTokenizer skips empty tokens, so "a;;b"
			// gives two.
			if (messageFileNames.indexOf(';') != -1) {
				StringTokenizer stk = new StringTokenizer(messageFileNames,";");
				int cnt = stk.countTokens();
				messageFiles   = new java.util.Hashtable(cnt);
				for (int i=0; i<cnt; i++) {
					String  currentMsgFile = stk.nextToken();
					if (i == 0) {
						messageLogger.setMessageFile(currentMsgFile);
						securityLogger.setMessageFile(currentMsgFile);
						defaultMessagesResourceBundle =
							java.util.ResourceBundle.getBundle(currentMsgFile);			
					} else {
						messageFiles.put(currentMsgFile,
						java.util.ResourceBundle.getBundle(currentMsgFile));
					}
				}
				isMultiMessageFiles = true;
                	} else {
				// With one name the loggers and the default bundle use it directly; any table left
				// by an earlier construction stays but is ignored because the flag turns false.
				messageLogger.setMessageFile(messageFileNames);
				securityLogger.setMessageFile(messageFileNames);
				
				defaultMessagesResourceBundle =
					java.util.ResourceBundle.getBundle(messageFileNames);
			
				isMultiMessageFiles = false;
			}
		}
		// Passing no file names keeps the message files set before, for every instance.
        }

	/**
	 * Uses the default property file and changes no message files.
	 */
	public LogHelper(String className) {
            this(className, null, null);
        }



	/**
	 * Reflects the last file set by the constructor or setMessageFile.
	 */
	public String getMessageFile() {
		return messageLogger.getMessageFile();
	}


        /**
         * Changes only the two loggers' files; the bundles that getBundleForMsgcode searches stay
         * as the constructor loaded them.
         */
        public void setMessageFile(String fileName) {
            messageLogger.setMessageFile(fileName);
            securityLogger.setMessageFile(fileName);
        }

	
	/**
	 * A null bundle counts as not containing the key; a MissingResourceException from getString
	 * means the key is absent.
	 */
	private boolean isInBundle(java.util.ResourceBundle bundle, String key) {
		try {
			if (bundle == null) return false;
			bundle.getString(key);
			return true;
		} catch (MissingResourceException e) {
			return false;
		} 
	}


	/**
	 * Returns null when the default bundle has the key, the name of an extra bundle that has it,
	 * or "" otherwise; in single-file mode a key outside the default bundle gives "" (the initial
	 * fname). Example: files "a;b", key only in b gives "b", and callers then use msg(level, key,
	 * "b"). Hashtable key order is unspecified, so with a key in several extra bundles any of them
	 * may be returned.
	 */
	private synchronized String getBundleForMsgcode(String key) {
		String        fname = "";
		if (isInBundle(defaultMessagesResourceBundle, key)) return null;
		if (isMultiMessageFiles) {
			Enumeration fileNames = messageFiles.keys();
			while (fileNames.hasMoreElements()) {
				fname = (String) fileNames.nextElement();
				java.util.ResourceBundle mrb = (java.util.ResourceBundle) messageFiles.get(fname);
					if (isInBundle(mrb, key)) 
						return fname;
			}
			return "";
		} else {
			return fname;
		}
	}




        /**
         * Each configured logger is looked up by name, and a null result gets a default logger
         * plus a note written to it. A configured logger of another class makes the cast throw
         * ClassCastException, which the catch below handles like any other failure.
         */
        private static synchronized void init() {
        if (initialized == false) {
            try {
            	manager = LogManager.getManager(new PropertyFileDataStore(propFileName));

            	messageLogger = (com.ibm.log.LevelLogger) manager.getLogger("message.logger");
            	if (messageLogger == null) {
		    	initDefaultMessageLogger();
		    	messageLogger.text(Level.ERROR, "ERROR ocured while obtaining message logger! Default message logger was created");
            	}

            	securityLogger = (com.ibm.log.LevelLogger) manager.getLogger("security.logger");
            	if (securityLogger == null) {
		    initDefaultSecurityLogger();
		    securityLogger.text(Level.ERROR, "ERROR ocured while obtaining security logger! Default security logger was created");
            	}

            	traceLogger = (com.ibm.log.PDLogger) manager.getLogger("trace.logger");
            	if (traceLogger == null) {
		    initDefaultTraceLogger();
		    traceLogger.text(Level.DEBUG_MIN, "LogHelper", "LogManager.getLogger(\"trace.logger\")", "ERROR ocured while obtaining message logger! Default message logger was created");
            	}

                // The service logger records whether it came from the configuration or the
                // default.
                serviceLogger = (com.ibm.log.LevelLogger) manager.getLogger("service.logger");
		if (serviceLogger == null) {
			initDefaultPerformanceLogger();
			serviceLogger.text(Level.DEBUG_MIN, "Service logger not configured");
                } else {
			serviceLogger.text(Level.DEBUG_MIN, "Service logger started");
		}


                indicationLogger = (com.ibm.log.LevelLogger) manager.getLogger("indication.logger");
		if (indicationLogger == null) {
			initDefaultIndicationLogger();
			indicationLogger.text(Level.ERROR, "ERROR ocured while obtaining indication logger! Default message logger was created");
		}

    
            	// No default is built here, so a missing entry leaves this logger null.
            	internalServiceLogger = (com.ibm.log.LevelLogger) manager.getLogger("internalService.logger");
		if (internalServiceLogger != null) {
			internalServiceLogger.text(Level.DEBUG_MAX, "Internal Service logger started.");
                }

            	initialized = true;
            } 
	    catch (Exception e) {
              // Any exception rebuilds all five defaults, replacing loggers already obtained
              // above, so every field used without a null check is set before logging continues.
              initDefaultMessageLogger();
              initDefaultSecurityLogger();
              initDefaultTraceLogger();
              initDefaultPerformanceLogger();
              initDefaultIndicationLogger();

              messageLogger.text(Level.ERROR, "ERROR ocured while loggers' initializing from properties file! Default message logger was created");
              traceLogger.exception(Level.DEBUG_MIN, "LogHelper", "LogManager.getManager(new PropertyFileDataStore("+propFileName+"))", e, "ERROR ocured while loggers' initializing from properties file! Default message logger was created");
	      // Set here too, so a failed load is not retried on a later construction.
	      initialized = true;
	    }  
         }
    }

    /**
     * Default message logger: a UTF8 file handler appending to cimom.log with five rotating files
     * and a 1024 size limit, dates formatted as "yyyy:MM:dd" and times as "HH.mm.ss,zzz",
     * threshold INFO.
     */
    private static void initDefaultMessageLogger() {
      FileHandler handler = new FileHandler("message.file");
    
      handler.setFileName("cimom.log");
      handler.setEncoding("UTF8");
      handler.setMaxFiles(5);
      handler.setMaxFileSize(1024);
      handler.setAppending(true);
      messageFormater = new Formatter();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
      messageFormater.setDateFormat(sdf);
      sdf = new SimpleDateFormat("HH.mm.ss,zzz");
      messageFormater.setTimeFormat(sdf);
      handler.setFormatter(messageFormater);
     
      
      messageLogger = new LevelLogger();
      messageLogger.setLevel(Level.INFO);
      messageLogger.addLogEventListener(handler);
    }

    /**
     * Same layout as the message default but writing security.log.
     */
    private static void initDefaultSecurityLogger() {               
      FileHandler handler2 = new FileHandler("security.file");
    
      handler2.setFileName("security.log");
      handler2.setEncoding("UTF8");
      handler2.setMaxFiles(5);
      handler2.setMaxFileSize(1024);
      handler2.setAppending(true);
      messageFormater = new Formatter();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
      messageFormater.setDateFormat(sdf);
      sdf = new SimpleDateFormat("HH.mm.ss,zzz");
      messageFormater.setTimeFormat(sdf);
      handler2.setFormatter(messageFormater);

      securityLogger = new LevelLogger();
      securityLogger.setLevel(Level.INFO);
      securityLogger.addLogEventListener(handler2);
    }

    /**
     * Writes both to the console and to cimom.log without setting a formatter; its DEBUG_MID
     * threshold matches the level isDebugEnabled tests.
     */
    private static void initDefaultTraceLogger() {
      FileHandler handler4 = new FileHandler("trace.file");
      handler4.setFileName("cimom.log");
      handler4.setEncoding("UTF8");
      handler4.setMaxFiles(5);
      handler4.setMaxFileSize(1024);
      handler4.setAppending(true);
    
      
      traceLogger = new PDLogger();      
      traceLogger.setLevel(Level.DEBUG_MID);
      traceLogger.addLogEventListener(new ConsoleHandler());
      traceLogger.addLogEventListener(handler4);
    }

    /**
     * Writes provider.log at threshold INFO for the getTime and getMemory records.
     */
    private static void initDefaultPerformanceLogger() {
	FileHandler handler = new FileHandler("service.file");

	handler.setFileName("provider.log");
        handler.setEncoding("UTF8");
        handler.setMaxFiles(5);
        handler.setMaxFileSize(1024);
        handler.setAppending(true);

	serviceLogger = new LevelLogger();
        serviceLogger.setLevel(Level.INFO);
        serviceLogger.addLogEventListener(handler);
		
    }

    /**
     * Writes indication.log with threshold DEBUG_MAX, the lowest level the ind methods use.
     */
    private static void initDefaultIndicationLogger() {
	FileHandler handler = new FileHandler("indication.file");

	handler.setFileName("indication.log");
        handler.setEncoding("UTF8");
        handler.setMaxFiles(5);
        handler.setMaxFileSize(1024);
        handler.setAppending(true);

	indicationLogger = new LevelLogger();
        indicationLogger.setLevel(Level.DEBUG_MAX);
        indicationLogger.addLogEventListener(handler);
		
    }
        
    /**
     * Every debug*, debugEntry/Exit and traceLogger* method, and each trace copy in logError,
     * error and fatal, is gated by this DEBUG_MID test, including calls that then log at DEBUG_MAX
     * or ERROR.
     */
    public boolean isDebugEnabled() {
          return traceLogger.isLoggable(Level.DEBUG_MID);
    }


    public boolean isInfoEnabled() {
        return messageLogger.isLoggable(Level.INFO);
    }


    /**
     * Depth 3 names the caller of this method, the frame after getCallingMethod and debug itself.
     */
    public void debug (Object message) {
     if (isDebugEnabled()) 
          traceLogger.text(Level.DEBUG_MID, className, getCallingMethod(3), toString(message));
    }

    public void debug (Object message, Exception exception) {
     if (isDebugEnabled())
          traceLogger.exception(Level.DEBUG_MID, className, getCallingMethod(3), exception, toString(message));
    }

    /**
     * This overload puts toString(message) where the other overloads put the class name and puts
     * method where they put the message text.
     */
    public void debug (Object message, Exception exception, String method) {
     if (isDebugEnabled())
          traceLogger.exception(Level.DEBUG_MID, toString(message), getCallingMethod(3), exception, method);
    }


    public void debugEntry (String message, Object prefix) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry", message);
    }

    public void debugExit (String message, Object prefix) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Exit", message);
    }


    /**
     * The single insert goes through toString, so null shows as the placeholder text.
     */
    public void debugEntry (String message, Object prefix, Object param1) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry", message, toString(param1));
    }

    public void debugExit (String message, Object prefix, Object param1) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Exit", message, toString(param1));
    }

    public void debugEntry (String message, Object prefix, Object param1, Object param2) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry", message, toString(param1), toString(param2));
    }
  
    public void debugExit (String message, Object prefix, Object param1, Object param2) {
	if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Exit", message, toString(param1), toString(param2));
    }

    /**
     * The params array goes to the logger as is, without toString.
     */
    public void debugEntry (String message, Object prefix, Object[] params) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry", message, params);
    }
  
    public void debugExit (String message, Object prefix, Object[] params) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Exit", message, params);
    }


    /**
     * Same label as debugEntry but ending in ": " instead of "Entry".
     */
    public void debugMessage (String message, Object prefix) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(3)+"]: ", message);
    }


    /**
     * The message log copy is written whatever isDebugEnabled says and joins message and prefix
     * into one string; the trace copy is written only when debug is on.
     */
    public void logError (String message, Object prefix) {
	messageLogger.text(Level.DEBUG_MIN, SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message+" "+toString(prefix));
	if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MIN, toString(prefix), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", message);
    }


    /**
     * Logs exactly as logError does, to both loggers.
     */
    public void debugMin (String message, Object prefix) {
     this.logError(message, prefix);
    }

    public void traceLoggerDEBUG_MID (String message, Object prefix) {
     if (isDebugEnabled()) {
	        Thread t = Thread.currentThread();
		long tid = -1;
	        if (t instanceof TransactionThread) {
	          tid = ((TransactionThread)t).tid;
        	}

		traceLogger.text (Level.DEBUG_MID, SEV_INFORMATIONAL+" tid:"+Long.toString(tid)+" "+message, toString(prefix), " "+className+"["+getCallingMethod(3)+"]");
	}
    }

    /**
     * Same layout as traceLoggerDEBUG_MID, but at ERROR with the "E" letter.
     */
    public void debugError (String message, Object prefix) {
     if (isDebugEnabled()) {
	        Thread t = Thread.currentThread();
		long tid = -1;
	        if (t instanceof TransactionThread) {
	          tid = ((TransactionThread)t).tid;
        	}

		traceLogger.text (Level.ERROR, SEV_ERROR+" tid:"+Long.toString(tid)+" "+message, toString(prefix), " "+className+"["+getCallingMethod(3)+"]");
	}
    }

    /**
     * param1 is passed to the logger as is, unlike the two-insert overload, which applies
     * toString.
     */
    public void debugMessage (String message, Object prefix, Object param1) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(3)+"]: ", message, param1);
    }

    public void debugError (String message, Object prefix, Object param1) {
     if (isDebugEnabled())
          traceLogger.text (Level.ERROR, toString(prefix), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", message, param1);
    }


    public void debugMessage (String message, Object prefix, Object param1, Object param2) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(3)+"]: ", message, toString(param1), toString(param2));
    }

    public void debugError (String message, Object prefix, Object param1, Object param2) {
     if (isDebugEnabled())
          traceLogger.text (Level.ERROR, toString(prefix), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", message, toString(param1), toString(param2));
    }


    public void debugMessage (String message, Object prefix, Object[] params) {
     if (isDebugEnabled())
          traceLogger.text (Level.DEBUG_MAX, toString(prefix), SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(3)+"]: ", message, params);
    }

    public void debugError (String message, Object prefix, Object[] params) {
     if (isDebugEnabled())
          traceLogger.text (Level.ERROR, toString(prefix), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", message, params);
    }



    /**
     * entry and exit write to the message logger at DEBUG_MID and do not check isDebugEnabled.
     */
    public void entry () {
     messageLogger.text (Level.DEBUG_MID, SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry");
    }

    public void entry (Object param) {
     messageLogger.text (Level.DEBUG_MID, SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry, parameter: "+toString(param));
    }

    public void exit () {
     messageLogger.text (Level.DEBUG_MID, SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Exit");
    }

    public void exit (Object exitCode) {
     messageLogger.text (Level.DEBUG_MID, SEV_INFORMATIONAL+' '+className+'['+getCallingMethod(3)+"]: Entry, return value: "+toString(exitCode));
    }


    private void f (String message) {
     messageLogger.text (Level.FATAL, SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }


    /**
     * Text goes straight to the message log at FATAL with an "S" label; no bundle is looked up.
     */
    public void fat (String message) {
     messageLogger.text (Level.FATAL, SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }
 
    public void fat (String message, Object param1) {
     messageLogger.text (Level.FATAL, SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1));
    }
 
    public void fat (String message, Object param1, Object param2) {
     messageLogger.text (Level.FATAL, SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1), toString(param2));
    }
 
    public void fat (String message, Object[] params) {
     messageLogger.text (Level.FATAL, SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: "+message, params);
    }


    /**
     * A key named by an extra bundle goes to msg with that bundle's name; null or "" both fall to
     * message, which resolves through the logger's message file. The trace copy carries the key as
     * its text.
     */
    public void fatal (String key) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.FATAL, key, bundleName);
     } else {
       messageLogger.message (Level.FATAL, key);
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.FATAL, className , SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: ", key);
	
    }

    /**
     * The trace copy uses toString(param1) as its first field where the no-insert overload uses
     * className.
     */
    public void fatal (String key, Object param1) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.FATAL, key, bundleName, toString(param1));
     } else {
       messageLogger.message (Level.FATAL, key, toString(param1));
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.FATAL, toString(param1), SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: ", key);
	
    }

    public void fatal (String key, Object param1, Object param2) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.FATAL, key, bundleName, toString(param1), toString(param2));
     } else {
       messageLogger.message (Level.FATAL, key, toString(param1), toString(param2));
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.FATAL, toString(param1),  SEV_SEVERE+' '+className+"["+getCallingMethod(3)+"]: ", key, param2);
	
    }

    /**
     * The params array reaches both loggers unchanged.
     */
    public void fatal (String key, Object[] params) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.FATAL, key, bundleName, params);
     } else {
       messageLogger.message (Level.FATAL, key, params);
     }
     if (isDebugEnabled()) 
        traceLogger.text (Level.FATAL, className, SEV_SEVERE+' '+className+'['+getCallingMethod(3)+"]: Entry", key, params);
 
    }



    /**
     * No bundle lookup: the caller names the message file for this one call.
     */
    public void fatalFile (String key, String fileName) {
     messageLogger.msg (Level.FATAL, fileName, key);
    }

    public void fatalFile (String key, String fileName, Object param1) {
     messageLogger.msg (Level.FATAL, fileName, key, toString(param1));
    }

    public void fatalFile (String key, String fileName,  Object param1, Object param2) {
     messageLogger.msg (Level.FATAL, fileName, key, toString(param1), toString(param2));
    }


    public void fatalFile (String key, String fileName, Object[] params) {
     messageLogger.msg (Level.FATAL, fileName, key, params);
    }


    private void e (String message) {
     messageLogger.text (Level.ERROR,  SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }


    /**
     * Text goes straight to the message log at ERROR with an "E" label; no bundle is looked up.
     */
    public void err (String message) {
     messageLogger.text(Level.ERROR,  SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }

    public void err (String message, Object param1) {
     messageLogger.text(Level.ERROR, SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1));
    }

    public void err (String message, Object param1, Object param2) {
     messageLogger.text(Level.ERROR,  SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1), toString(param2));
    }

    public void err (String message, Object[] params) {
     messageLogger.text(Level.ERROR,  SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: "+message, params);
    }


    /**
     * Same routing as fatal(String) at ERROR level.
     */
    public void error (String key) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.ERROR, key, bundleName);
     } else {
       messageLogger.message (Level.ERROR, key);
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.ERROR, className, SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", key);
	
    }

    public void error (String key, Object param1) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.ERROR, key, bundleName, toString(param1));
     } else {
       messageLogger.message (Level.ERROR, key, toString(param1));
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.ERROR, toString(param1), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", key);
	
    }

    /**
     * The trace label uses the given cName and method instead of className and a stack frame, so
     * no stack trace is built here.
     */
    public void error (String key, 
			String cName, 
			String method, 
			Object param1){
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.ERROR, key, bundleName, toString(param1));
     } else {
       messageLogger.message (Level.ERROR, key, toString(param1));
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.ERROR, toString(param1), SEV_ERROR+' '+cName+"["+method+"]: ", key);
	
    }

    /**
     * param2 reaches the trace copy as is, while the message log copy applies toString.
     */
    public void error (String key, Object param1, Object param2) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.ERROR, key, bundleName, toString(param1), toString(param2));
     } else {
       messageLogger.message (Level.ERROR, key, toString(param1), toString(param2));
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.ERROR, toString(param1), SEV_ERROR+' '+className+"["+getCallingMethod(3)+"]: ", key, param2);
	
    }

    public void error (String key, Object[] params) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) {
       messageLogger.msg (Level.ERROR, key, bundleName, params);
     } else {
       messageLogger.message (Level.ERROR, key, params);
     }
     
     if (isDebugEnabled()) 
        traceLogger.text (Level.ERROR, className, SEV_ERROR+' '+className+'['+getCallingMethod(3)+"]: Entry", key, params);
	
    }



    /**
     * Like fatalFile, the caller names the file and no bundle is searched.
     */
    public void errorFile (String key, String fileName) {
     messageLogger.msg (Level.ERROR, fileName, key);
    }

    public void errorFile (String key, String fileName,  Object param1) {
     messageLogger.msg (Level.ERROR, fileName, key, toString(param1));
    }

    public void errorFile (String key, String fileName,  Object param1, Object param2) {
     messageLogger.msg (Level.ERROR, fileName, key, toString(param1), toString(param2));
    }


    public void errorFile (String key, String fileName,  Object[] params) {
     messageLogger.msg (Level.ERROR, fileName, key, params);
    }


    /**
     * Writes at DEBUG_MID to the message log, without the isDebugEnabled check.
     */
    public void i (String message) {
     messageLogger.text(Level.DEBUG_MID,  SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }

    /**
     * The caller picks the stack depth; writeLog(String) passes 4 because it adds one frame
     * between the caller and this method.
     */
    private void i (String message, int stack) {
     messageLogger.text(Level.DEBUG_MID,  SEV_INFORMATIONAL+' '+className+"["+getCallingMethod(stack)+"]: "+message);
    }


    /**
     * pkg and cls form the label as given, so no stack trace is taken.
     */
    public void info(String pkg, String cls, String msg) {
      messageLogger.text(Level.INFO, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg);
    }


    /**
     * A null insert replaces the whole record with a fixed notice, and msg is not logged.
     */
    public void info(String pkg, String cls, String msg, Object param) {
      if (param != null)
        messageLogger.text(Level.INFO, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg, toString(param));
      else
        messageLogger.text(Level.INFO, "object insert = null");
    }

    /**
     * Either insert being null replaces the record with the fixed notice.
     */
    public void info(String pkg, String cls, String msg, Object param1, Object param2) {
      if ((param1 != null) && (param2 != null))
        messageLogger.text(Level.INFO, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg, toString(param1), toString(param2));
      else
        messageLogger.text(Level.INFO, "object insert1 = null or insert2 = null");
    }

    public void info(String pkg, String cls, String msg, Object[] param) {
      if (param != null)
        messageLogger.text(Level.INFO, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg, param);
      else
        messageLogger.text(Level.INFO, "object inserts = null");
    }


    /**
     * Routes the key as fatal does, at INFO and without a trace copy.
     */
    public void message (String key) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg (Level.INFO, key, bundleName);
     else
       messageLogger.message (Level.INFO, key);
    }

    public void message (String key, Object param1) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg ( Level.INFO, key, bundleName, toString(param1) );
     else
       messageLogger.message ( Level.INFO, key, toString(param1) );
    }

    public void message (String key, Object param1, Object param2) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg ( Level.INFO, key, bundleName, toString(param1), toString(param2) );
     else
       messageLogger.message ( Level.INFO, key, toString(param1), toString(param2));
    }

    public void message (String key, Object[] params) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg (Level.INFO, key, bundleName, params);
     else
       messageLogger.message (Level.INFO, key, params);
    }

    
    /**
     * INFO counterpart of errorFile.
     */
    public void messageFile (String key, String fileName) {
     messageLogger.msg (Level.INFO, fileName, key);
    }

    public void messageFile (String key, String fileName,    Object param1) {
     messageLogger.msg (Level.INFO, fileName, key, toString(param1));
    }

    public void messageFile (String key, String fileName,    Object param1, Object param2) {
     messageLogger.msg (Level.INFO, fileName, key, toString(param1), toString(param2));
    }


    public void messageFile (String key, String fileName,    Object[] params) {
     messageLogger.msg (Level.INFO, fileName, key, params);
    }


    /**
     * Same record as warn(String).
     */
    public void w (String message) {
     messageLogger.text(Level.WARN,  SEV_WARNING+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }
 
    public void warn (String message) {
     messageLogger.text(Level.WARN, SEV_WARNING+' '+className+"["+getCallingMethod(3)+"]: "+message);
    }
 
    public void warn (String message, Object param1) {
     messageLogger.text(Level.WARN, SEV_WARNING+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1));
    }

    public void warn (String message, Object param1, Object param2) {
     messageLogger.text(Level.WARN,  SEV_WARNING+' '+className+"["+getCallingMethod(3)+"]: "+message, toString(param1), toString(param2));
    }

    public void warn (String message, Object[] params) {
     messageLogger.text(Level.WARN, SEV_WARNING+' '+className+"["+getCallingMethod(3)+"]: "+message, params);
    }



    /**
     * Routes the key as fatal does, at WARN and without a trace copy.
     */
    public void warning (String key) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
        messageLogger.msg (Level.WARN, key, bundleName);
     else
        messageLogger.message (Level.WARN, key);
    }

    public void warning (String key,   Object param1) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg ( Level.WARN, key, bundleName, toString(param1) );
     else
       messageLogger.message ( Level.WARN, key, toString(param1) );
    }

    public void warning (String key,   Object param1, Object param2) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
       messageLogger.msg (Level.WARN, key, bundleName, toString(param1), toString(param2));
     else
       messageLogger.message ( Level.WARN, key, toString(param1), toString(param2) );
    }

    public void warning (String key,   Object[] params) {
     String bundleName = getBundleForMsgcode(key);
     if ( (bundleName != null) && (bundleName.length() != 0) ) 
        messageLogger.msg (Level.WARN, key, bundleName, params);
     else
       messageLogger.message (Level.WARN, key, params);
    }



    /**
     * WARN counterpart of errorFile.
     */
    public void warningFile (String key, String fileName) {
     messageLogger.msg (Level.WARN, fileName, key);
    }

    public void warningFile (String key, String fileName,    Object param1) {
     messageLogger.msg (Level.WARN, fileName, key, toString(param1));
    }

    public void warningFile (String key, String fileName,    Object param1, Object param2) {
     messageLogger.msg (Level.WARN, fileName, key, toString(param1), toString(param2));
    }

    public void warningFile (String key, String fileName,    Object[] params) {
     messageLogger.msg (Level.WARN, fileName, key, params);
    }




    /**
     * Hands the throwable to the message logger at ERROR, with no class label.
     */
    public void exception (Throwable exception) {
      messageLogger.exception (Level.ERROR, exception);
    }


    /**
     * Unlike the other key-based methods this one tells null from "": null sends the key through
     * the security logger's message file, a name uses that bundle, and "" logs the key as plain
     * text. The letter follows the level: WARN "W", ERROR "E", FATAL "S", anything else "I". Depth
     * 4 skips getCallingMethod, securityLog and the public securityX wrapper.
     */
    private synchronized void securityLog (Level level,  String key,  Object[] params) {
      String bundleName = getBundleForMsgcode(key);
      if (bundleName == null)
        securityLogger.message (level, key, params);
      else if (bundleName.length() > 0)
        securityLogger.msg (level, key, bundleName, params);
      else 
        securityLogger.text (level, ((level.equals(Level.WARN))?SEV_WARNING:((level.equals(Level.ERROR))?SEV_ERROR:(level.equals(Level.FATAL))?SEV_SEVERE:SEV_INFORMATIONAL))+' '+className+"["+getCallingMethod(4)+"]: "+key, params);
    }


    /**
     * The four wrappers differ only in level; each adds one frame, which securityLog's depth 4
     * accounts for.
     */
    public void  securityInfo (String key, Object[] params) {
      securityLog(Level.INFO, key, params);
    }
    public void securityWarning (String key, Object[] params) {
      securityLog(Level.WARN, key, params);
    }
    public void securityError (String key, Object[] params) {
      securityLog(Level.ERROR, key, params);
    }
    public void securityFatal (String key, Object[] params) {
      securityLog(Level.FATAL, key, params);
    }



    // Returns the frame "number" levels down in a printed stack trace,
    // i.e. "class.method(File.java:line)" of a caller.
    private String getCallingMethod(int number) {
    	StringWriter stackDump = new StringWriter();
    	PrintWriter stackDumpWriter = new PrintWriter(stackDump);
    	(new Throwable()).printStackTrace(stackDumpWriter);
    	String stackTraceStr = stackDump.toString();
			int idx1 = 0;
			// The printed trace starts with the "java.lang.Throwable" line and then one "at " line
			// per frame: frame 1 is this method, 2 the LogHelper method that called it, 3 that
			// method's caller. Each pass searches on from the end of the last match, so after
			// "number" passes idx1 points just past that frame's "at ".
			for (int i=0; i < number; i++) {
    		idx1 = stackTraceStr.indexOf("at ", idx1) + 3;
    	}
			// Ends just after the ")" that closes the file and line, e.g.
			// "com.x.Foo.bar(Foo.java:42)".
			int idx2  = stackTraceStr.indexOf(")", idx1) + 1;
			String str = stackTraceStr.substring(idx1, idx2);
    	return stackTraceStr.substring(idx1, idx2);
    }


    /**
     * Renders inserts: null as a placeholder text, Strings as is, Collections as "[" plus their
     * array form plus "]", arrays element by element, anything else by its own toString. Example:
     * a List of "a" and "b" gives "[java.lang.Object{a;b}]".
     */
    private static String toString(Object j) {
	if (j == null) return "[Object is null -> Null Pointer]";
         if (j instanceof String) {
            return (String)j;
         } else if (j instanceof java.util.Collection) {
            // toArray yields an Object[], so the array branch supplies the "java.lang.Object{...}"
            // part.
            return new StringBuffer().append("[").append(toString(((java.util.Collection)j).toArray())).append("]").toString();
	 }
  	 Class oClass = j.getClass();
         if (oClass.isArray()) {
            // Array.get boxes primitive elements, so int[]{1,2} renders as "int{1;2}" through the
            // recursive calls.
            int length = Array.getLength(j);
            StringBuffer sb = new StringBuffer(100);
            sb.append(getClassNameExt(oClass.getName())).append("{");
            for (int i=0; i<length; i++) {
               sb.append(toString(Array.get(j, i))).append(";");
            }
            // Removes the ";" after the last element before the closing brace.
            sb.deleteCharAt(sb.length()-1);
            return sb.append("}").toString();
          } else if (oClass.isPrimitive()) {
             return String.valueOf(j);
	  } else {
              return j.toString();
	  }
    }




    /**
     * Turns a JVM array class name from Class.getName into the element type by its last character:
     * "[Ljava.lang.String;" gives "java.lang.String", and "[[I" gives "int", so array dimensions
     * are dropped.
     */
    private static String getClassNameExt(String oClassName) {
       if (oClassName == null) return oClassName;
         char[] cs = oClassName.toCharArray();
         char lastChar = cs[cs.length-1];
         if (lastChar == 59) {                  // ";"
            // The first "[L" follows all leading "[" characters, so multi-dimensional object
            // arrays also give the bare class name.
            int index = oClassName.indexOf("[L");
            return oClassName.substring(index+2, oClassName.indexOf(";", index));
         } else if (lastChar == 73) {           // "I"
            return "int";
         } else if (lastChar == 74) {           // "J"
            return "long";
         } else if (lastChar == 66) {           // "B"
            return "byte";
         } else if( lastChar == 67) {           // "C"
            return "char";
         } else if( lastChar == 68) {           // "D"
            return "double";
         } else if( lastChar == 70) {           // "F"
            return "float";
         } else if( lastChar == 83) {           // "S"
            return "short";
         } else if( lastChar == 90) {           // "Z"
            return "boolean";
         } else {
            return "unknown";
         }
  }   

  /** 
   * Writes to the message log at the level given by the first character
   * of severity. If a bundle is supplied, the text for msgId is taken
   * from it; otherwise msgId is logged as a message code.
   * @param msgId            Message id.
   * @param bundle           Resource bundle to look the message up in, or null.
   * @param severity         SEV_WARNING, SEV_ERROR, SEV_SEVERE,
   *                         or SEV_INFORMATIONAL
   * @param dataFields       Array of insertable objects, Strings, etc.
   *                         for insertion into the message, or null.  
   */

  public synchronized void writeLog (String msgId,
                                     ResourceBundle bundle,
                                     String severity,
                                     Object[] dataFields) {
    // Only the first character of severity matters; letters other than W, E or S log at INFO.
    Level lev = Level.INFO;
    char sev = severity.charAt(0);
    if (sev == 'W') lev = Level.WARN;
    else if (sev == 'E') lev = Level.ERROR;
    else if (sev == 'S') lev = Level.FATAL;
    // With a bundle the text is looked up here and getString throws MissingResourceException for
    // an absent msgId; without one the logger resolves msgId through its own message file.
    if (bundle != null) {
      String msgText = bundle.getString(msgId);
      messageLogger.text(lev, msgText, dataFields);
    }
    else 
      messageLogger.message(lev, msgId, dataFields);
  }


  /**
   * Logs at level SEV_INFORMATIONAL
   * @param msgId            Message id
   */
  public void writeLogI (String msgId, ResourceBundle bundle) {
    // The four writeLogX methods fix the severity and pass no inserts.
    writeLog(msgId, bundle, SEV_INFORMATIONAL, null);
  }

  /**
   * Logs at level SEV_WARNING
   * @param msgId            Message id
   */
  public void writeLogW (String msgId, ResourceBundle bundle) {
    writeLog(msgId, bundle, SEV_WARNING, null); 
  }

  /**
   * Logs at level SEV_ERROR
   * @param msgId            Message id
   */
  public void writeLogE (String msgId, ResourceBundle bundle) {
    writeLog(msgId, bundle, SEV_ERROR, null);
  }

  /**
   * Logs at level SEV_SEVERE
   * @param msgId            Message id
   */
  public void writeLogS (String msgId, ResourceBundle bundle) {
    writeLog(msgId, bundle, SEV_SEVERE, null); 
  }

  /** 
   * Logs msgId without inserts.
   * @param msgId            Message id.
   * @param bundle           Resource bundle to look the message up in, or null.
   * @param severity         SEV_WARNING, SEV_ERROR, SEV_SEVERE,
   *                         or SEV_INFORMATIONAL
   */
   public void writeLog (String msgId,
                         ResourceBundle bundle,
                         String severity) {
     // The cast selects the four-argument Object[] overload explicitly.
     writeLog(msgId, bundle, severity, (Object[])null);
   }

  /** 
   * Logs msgId with jobId as its only insert.
   * @param msgId            Message id.
   * @param jobId            String representing the jobId.
   * @param bundle           Resource bundle to look the message up in, or null.
   * @param severity         SEV_WARNING, SEV_ERROR, SEV_SEVERE,
   *                         or SEV_INFORMATIONAL
   */
   public void writeLog (String msgId,
                         String jobId,
                         ResourceBundle bundle,
                         String severity) {
     // jobId becomes the single insert.
     writeLog(msgId, bundle, severity, new Object[] { jobId});
   }

  /**
   * Writes text to the message log at DEBUG_MID level, without a ResourceBundle.
   * @param text             Message to write.
   */
  public void writeLog(String text) {
    // Depth 4 covers getCallingMethod, i, this method and then its caller.
    i(text, 4);
  }

	/**
	 * Logs end minus start in whatever unit the caller used, e.g. start 1000 and end 1250 give
	 * "phrase elapsed time:250".
	 */
	public void getTime(String phrase,long start,long end){
		serviceLogger.text(Level.DEBUG_MID,phrase+" elapsed time:"+Long.toString(end-start));
	}

	/**
	 * Used memory is totalMemory minus freeMemory, both read separately, so the two figures come
	 * from slightly different moments.
	 */
	public void getMemory(String phrase){
		Runtime r = Runtime.getRuntime();
		serviceLogger.text(Level.DEBUG_MID,phrase+" ; Total memory: "+
					Long.toString(r.totalMemory())+
					" ; Used memory: "+Long.toString(
					r.totalMemory() - r.freeMemory()));
		
	}

  /**
   * The ind methods write pkg[cls] labels to the indication log, whose default threshold DEBUG_MAX
   * covers all the levels they use.
   */
  public void indInfo(String pkg, String cls, String msg) {
    indicationLogger.text(Level.INFO, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg);
  }

  public void indWarn(String pkg, String cls, String msg) {
    indicationLogger.text(Level.WARN, SEV_WARNING+' '+pkg+"["+cls+"]: "+msg);
  }

  public void indError(String pkg, String cls, String msg) {
    indicationLogger.text(Level.ERROR, SEV_ERROR+' '+pkg+"["+cls+"]: "+msg);
  }

  public void indDebug(String pkg, String cls, String msg) {
    indicationLogger.text(Level.DEBUG_MID, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg);
  }

  public void indDebugMax(String pkg, String cls, String msg) {
    indicationLogger.text(Level.DEBUG_MAX, SEV_INFORMATIONAL+' '+pkg+"["+cls+"]: "+msg);
  }

  /**
   * Hands the throwable to the indication log at ERROR.
   */
  public void indException (Throwable e) {
    indicationLogger.exception (Level.ERROR, e);
  }


	/**
	 * Does nothing unless the property file configured the internal-service logger; the tid is
	 * taken as in traceLoggerDEBUG_MID, -1 outside a TransactionThread.
	 */
	public void debugInternalCall(String message) {
		if (internalServiceLogger != null) {
	        	Thread t = Thread.currentThread();
	        	long tid = -1;
	        	if (t instanceof TransactionThread) {
	          		tid = ((TransactionThread)t).tid;
        		}
			internalServiceLogger.text(Level.DEBUG_MID,SEV_INFORMATIONAL+" tid:"+Long.toString(tid)+" "+message);	
		} 
	}
}
