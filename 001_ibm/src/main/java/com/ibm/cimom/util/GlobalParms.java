package com.ibm.cimom.util;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

//-----------------------------------------------------------------------------
/**
 * Class that represents the Global Parameters.
 *
 */
public class GlobalParms {

	/**
	 * Directory for persistent data (relative names are resolved against rootDir)
	 * Default:  .
	 */
	public  static String   persistentDir      = ".";

	/**
	 * name of global parameter file (file must be located under rootDir)
	 * Default:  cimom.properties
	 */
	public  static String   parmFile           = "cimom.properties";

	/**
	 * name of internal Debug Log (file must be located under rootDir)
	 * Default:  cimom.debug
	 */
	public  static String   debugFile          = "cimom.debug";

	/**
	 * name of Current Log (file must be located under rootDir)
	 * Default:  cimom.log
	 */
	public  static String   logName            = "cimom.log";

	/**
	 * name of Security Log (file must be located under rootDir)
	 * Default:  security.log
	 */
	public  static String   securityLogName    = "security.log";

	/**
	 * name of property file for Java logging package, it must be in CLASSPATH
	 * Default:  logger.properties
	 */
	public  static String   logProperties      = "logger.properties";

	/**
	 * resource bundle id for CIMOM messages internally generated
	 * Default:  com.ibm.cim.CimomMessages
	 */
	public  static String   logMessages        = "com.ibm.cim.CimomMessages";

	/**
	 * root directory for cimom
	 * Default:  .
	 */
	public  static String   rootDir            = ".";

	/**
	 * client authorization (One-way or two-way SSL)
	 * Default:  false
	 */
	public  static boolean  clientAuthentication = false;

    /**
	 * server authentication (One-way or two-way SSL)
	 * Default:  true
	 */
	public  static boolean  serverAuthentication = true;

	/**
	 * HTTPS communication used instead of HTTP communication
	 * Default:  false
	 */
	public  static boolean  communicationSSL   = false;


	/**
	 * Vector of registered service providers
	 * Default:  empty vector
	 */
	public  static Vector   serviceProviders   = new Vector();

	/**
	 * debug mode
	 * Default:  false
	 */
	public  static boolean  debug              = false;

	/**
	 * http CIM request receiver is active for WEB clients
	 * Default:  true
	 */
	public  static boolean  http               = true;

	/**
	 * https CIM request receiver is active for WEB clients
	 * Default:  false
	 */
	public  static boolean  https              = false;

	/**
	 * the communication mode for cimom-initiated CIM XML
	 * indication export operations:<br>;
	 * Default:  true = HTTP
	 */
	public  static boolean  indicationHTTP     = true;

	/**
	 * HTTP port for CIM request receiver for WEB clients
	 * Default: null
	 */
	public  static String   port               = null;

	/**
	 * digest authentication
	 * Default:  false
	 */
	public  static boolean  digestAuthentication = false;

	/**
	 * Logging only mode (no CIM requests processed)
	 * Default:  false
	 */
	public  static boolean  logOnly              = false;

	/**
	 * Authorization fuction in Logging and Tracing
	 * Default:  false
	 */
	public  static boolean  authorization              = false;

	/**
	 * Port for outgoing indications like postIndication
	 * Default:  null  (destination port)
	 */
	public  static String   indicationPort          = null;

	/**
	 * name of trust store file. This file MUST have full path name (file must be in directory under rootDir)
	 * Default:  null
	 */
	public  static String   trustStore          = null;

	/**
	 * trust store file password
	 * Default:  null
	 */
	public  static String   trustPassword       = null;

	/**
	 * polling interval for Indication subscription
	 * Default:  30 Minutes (1800000 milliseconds  30 minutes * 60 seconds/minute * 1000 milliseconds/second)
	 */
	public  static int 		pollInterval   	= 1800000;

	/**
	 * number of retries in case of a failed transmission of indications
	 * Default:  2
	 */
	public  static int 		maxRetry   	= 2;

	/**
	 * the time to wait between attempts in case of a failed transmission of indication
	 * Default:  1 Minute (60000 milliseconds  1 minute * 60 seconds/minute * 1000 milliseconds/second)
	 */
	public  static int 		retryInterval   	= 60000;

	/**
	 * Pause between data update cycles.
	 * Default:  1000 milliseconds
	 */
	public  static int 		updatePause   	= 1000;

	/**
	 * Name of plugin class to be used for authentication handling (must implement the AuthModuleInterface).
	 * Default:  com.ibm.cimom.DefaultAuthModule
	 */
	public  static String 	authModule   	= "com.ibm.cimom.DefaultAuthModule";

	/**
	 * indicates if the logging of CIMXMLRequests/Response will be done as part of the transaction logging.
	 * Default:  TRUE
	 */
	public  static boolean  logTransactions = true;

	/**
	 * Specifies the time interval (in seconds) in which the instances of the class IBMTSSVC_SLPConnectivity
	 * are updated.
	 * Default: 3600 seconds (1 hour)
	 */
	public  static int RefreshESCONInterval = 3600;

	/**
	 * Specifies the interval (in milisconds) in which the obsolete data (older than a given value,
	 * specified by retainPerformanceInterval) is removed from the cache.
	 * Default: 3600000 Miliseconds (1 hour)
	 */
	public  static int cleanupPerformanceInterval = 3600000;

	/**
	 * Age in milliseconds past which cached performance data counts as obsolete for the cleanup
	 * pass. Default: 7200000 milliseconds (2 hours * 3600 seconds * 1000). A value that cannot be
	 * parsed resets it to this default, and a zero or negative value leaves the current value in
	 * place.
	 */
	public  static int retainPerformanceInterval = 7200000;

	 /**
	 * Specifies the ip address that should be used as vendor ip in cim xml response for pegasus objects list<br>;
	 * Default, it's Off
	 */
	 public static String iPToRegisterWithSLP = "Off";

	 /**
	 * Specifies whether the ESS/DSS Initialize method is called<br>;
	 * Default, it's false
	 */
	 public static boolean initializeSVC = false;

	 /**
	  * Filled from the comma separated PerfPorts entry, one Integer per token. It is never cleared
	  * on reread, so reading the file a second time appends the ports again.
	  */
	 public static Vector perfPorts = new Vector();
	 public static String perfIPAddress = null;

	 /**
	  * Also the lower bound for cliTimeOut: only a configured value strictly greater than this is
	  * taken.
	  */
	 private static long DEFAULT_TIMEOUT = 1800000;
     /**
      * Specifies the default CLI timeout (in miliseconds) in which the Sessions Using CLI are released.
      * Default: 1800000 Miliseconds (30 minutes)
      */
	  public static long cliTimeOut = DEFAULT_TIMEOUT;

	 /**
      * Specifies the number of initial NI connections the cimom should open
      */
	  public static int niConnectionPool = 5;

	 /**
	 * Specifies whether to use the Console IP address as default ip address for SLP
	 * registration <br>;
	 * Default, it's OFF
	 */

	public static String ConsoleIP = "Off";

	 /**
      * Specifies the maximum number of NI connections the cimom should open
      */
     public static int niConnectionPoolM  = 10;
	 
	 /**
	 * Specifies the GUI protocol used for the new SVC and DS launch in context
	 */
	 public static String GUIProtocol = null;
	 
	 /**
	 * Specifies the GUI port used for the new SVC and DS launch in context
	 */
	 public static String GUIPort = null;
    /**
     * compute default NI timeout in milliseconds
     */
    private static final long DEFAULT_NI_TIMEOUT = 7 * 60 * 1000;  
    /**
     * A zero or negative NITimeOut falls back to this default of 420000 milliseconds (7 * 60 *
     * 1000). An unparsable value keeps whatever was set before.
     */
    public static long niTimeOut=DEFAULT_NI_TIMEOUT; 

    /**
     * Defaults to 1 as initial number of NI connections the cimom should open. Only
     * niConnectionPool connections will be open for a given uid. Each new connection will 
     * increment this counter as long as the value does not exceeds niConnectionPool.
     */
    private static final int INITIAL_CONNECTIONS=1;
    /**
     * InitialConnectionPool is reset to this value when it is not within 1 and both
     * niConnectionPool and niConnectionPoolM. The check uses the pool sizes already read, so the
     * pool entries should precede it in the file.
     */
    public static int initialNbOfConnections = INITIAL_CONNECTIONS;

//-----------------------------------------------------------------------------
/**
 * Read Global Parameters File.
 *
 * @param rootDir String root directory (i.e. string is prepended to all Cimom file names)
 * @param parmFile String name of global parameter file
 */
public GlobalParms(String rootDir, String parmFile) {
	// A null argument keeps the current static value, so a second instance inherits settings of
	// the first.
	if (rootDir != null) {
		GlobalParms.rootDir = rootDir;
	}
	if (parmFile != null) {
		GlobalParms.parmFile = parmFile;
	}
    // Resolved before reading so a default relative persistentDir is placed under rootDir even
    // when the file has no persistentdir entry.
    setPersistentDir(GlobalParms.rootDir, GlobalParms.persistentDir);
	readParms();
}
//-----------------------------------------------------------------------------
/**
 * Read Global Parameters File.
 *
 * @param parmFile String name of global parameter file
 */
public GlobalParms(String parmFile) {
	// Keeps the current rootDir.
	this(null, parmFile);
}
//-----------------------------------------------------------------------------
private void readParms() {
	String lines[];

	try {
		// Any failure, including a missing file, leaves every static at its current value,
		// serviceProviders included.
		FileReaderWriter reader = new FileReaderWriter(rootDir);
	    lines = reader.readLines(parmFile);
    } catch (Exception e) {
		// parameter file not readable: keep the defaults
		return;
	}

	    // Replaced only after the file was read, so providers from an earlier read are dropped and
	    // not merged.
	    serviceProviders = new Vector();

        for (int i = 0; i < lines.length; i++) {
	        // Splitting on every '=' keeps only the text between the first and second '=', so a
	        // value containing '=' is cut short. A key with no value leaves var null, which the
	        // switch-style entries below treat as a value that matches none of their options.
	        StringTokenizer tk = new StringTokenizer(lines[i], "=");

            String token = null;
            String var = null;
            if (tk.hasMoreTokens()) {
        	    token = tk.nextToken().trim();
        	    if (tk.hasMoreTokens()) {
                    var = tk.nextToken().trim();
        	    }

        	    // Lines are matched by key case-insensitively; an unknown key or a blank line is
        	    // ignored. Comments in the file are only skipped if they match no key.
        	    if (token.equalsIgnoreCase("port")) {
        			port = var;
        	    } else if (token.equalsIgnoreCase("log")) {
    			    logName = var;
        	    } else if (token.equalsIgnoreCase("securityLog")) {
    			    securityLogName = var;
        	    } else if (token.equalsIgnoreCase("logProperties")) {
    			    logProperties = var;
        	    } else if (token.equalsIgnoreCase("logMessages")) {
    			    logMessages = var;
        	    } else if (token.equalsIgnoreCase("servercommunication")) {
                    // The boolean switches only move away from their default, so a later "HTTP" or
                    // "Off" line cannot undo an earlier one in the same file.
                    if ("HTTPS".equalsIgnoreCase(var))
                        communicationSSL = true;
        	    } else if (token.equalsIgnoreCase("clientauthentication")) {
                    if ("On".equalsIgnoreCase(var))
                        clientAuthentication = true;
        	    } else if (token.equalsIgnoreCase("serverauthentication")) {
                    // Any value other than On, including a misspelled one, turns server
                    // authentication off.
                    if (!"On".equalsIgnoreCase(var))
                        serverAuthentication = false;
        	    } else if (token.equalsIgnoreCase("indicationcommunication")) {
                    if ("HTTPS".equalsIgnoreCase(var))
                        indicationHTTP = false;
        	    } else if (token.equalsIgnoreCase("debug")) {
                    if ("On".equalsIgnoreCase(var))
                        debug = true;
        	    } else if (token.equalsIgnoreCase("serviceprovider")) {
                    ServiceProvider sp = new ServiceProvider(var);
		            serviceProviders.addElement(sp);
        	    } else if (token.equalsIgnoreCase("digestauthentication")) {
                    if ("true".equalsIgnoreCase(var))
                        digestAuthentication = true;
        	    } else if (token.equalsIgnoreCase("logonly")) {
                    if ("true".equalsIgnoreCase(var))
                        logOnly = true;
        	    } else if (token.equalsIgnoreCase("persistentdir")) {
    			    // Resolved against the rootDir in effect, so an absolute path is kept and a
    			    // relative one is appended.
    			    if (var != null) setPersistentDir(rootDir, var);
        	    } else if (token.equalsIgnoreCase("authorization")) {
                    if ("true".equalsIgnoreCase(var))
                    	authorization = true;
        	    } else if (token.equalsIgnoreCase("indicationport")) {
                    indicationPort = var;
        	    } else if (token.equalsIgnoreCase("truststore")) {
                    trustStore = var;
        	    } else if (token.equalsIgnoreCase("pollInterval")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	if(i1 > 0) pollInterval = i1;
                    } catch (NumberFormatException e) {
                    }
        	    } else if (token.equalsIgnoreCase("maxRetry")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	// A non-positive value keeps the current count, while an unparsable one
                    	// resets it to the default 2.
                    	if(i1 > 0) maxRetry = i1;
                    } catch (NumberFormatException e) {
                    	maxRetry = 2;
                    }
        	    } else if (token.equalsIgnoreCase("retryInterval")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	if(i1 > 0) retryInterval = i1;
                    } catch (NumberFormatException e) {
                    }
        	    } else if (token.equalsIgnoreCase("updatePause")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	// A non-positive value keeps the current pause, but an unparsable one sets
                    	// it to 0, which no other branch allows.
                    	if(i1 > 0) updatePause = i1;
                    } catch (NumberFormatException e) {
                    	updatePause = 0;
                    }
        	    } else if (token.equalsIgnoreCase("trustpassword")) {
                    trustPassword = var;
        	    } else if (token.equalsIgnoreCase("authmodule")) {
                    authModule = var;
                } else if (token.equalsIgnoreCase("logtransactions")) {
                	// Only true or false change the setting, and anything else keeps it.
                	if("true".equalsIgnoreCase(var)) logTransactions = true;
                	else if("false".equalsIgnoreCase(var)) logTransactions = false;
                } else if (token.equalsIgnoreCase("ESSNIRefreshESCONConnectivityInterval")) {
                    try {
                        // Unlike the other intervals, zero and negative numbers are accepted here,
                        // and an unparsable value resets it to 3600.
                        RefreshESCONInterval = Integer.parseInt(var);
                    } catch (NumberFormatException e) {
                        RefreshESCONInterval = 3600;
                    }
                } else if (token.equalsIgnoreCase("cleanupPerformanceInterval")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	if(i1 > 0) cleanupPerformanceInterval = i1;
                    } catch (NumberFormatException e) {
                    }
                } else if (token.equalsIgnoreCase("retainPerformanceInterval")) {
                    try {
                    	int i1 = Integer.parseInt(var);
                    	if(i1 > 0) retainPerformanceInterval = i1;
                    } catch (NumberFormatException e) {
                    	retainPerformanceInterval = 7200000;
                    }
                } else if (token.equalsIgnoreCase("IPToRegisterWithSLP")) {
                	iPToRegisterWithSLP = var;
                } else if (token.equalsIgnoreCase("InitializeSVC")) {
                	if("True".equalsIgnoreCase(var))
                		initializeSVC = true;
				} else if(token.equalsIgnoreCase("PerfPorts")){
				    if(var != null && !var.equals("")){
					    StringTokenizer tk2 = new StringTokenizer(var, ",");
					    while(tk2.hasMoreTokens()){
						// Entries are trimmed, so "80, 81" is read as two ports; a non-numeric entry
						// throws NumberFormatException, which is not caught here.
						perfPorts.add(new Integer(tk2.nextToken().trim()));
					    }
				    }
				}
				// This starts a new if chain, so it is also checked for keys already handled
				// above; each key still matches only one branch.
				if(token.equalsIgnoreCase("PerfIPAddress")){
				    perfIPAddress = var;
				}else if (token.equalsIgnoreCase("cliTimeOut")) {
					try {
						  long l = Long.parseLong(var);
						  //if timeout value is less than default fixed it to default
						  if ( l > DEFAULT_TIMEOUT) cliTimeOut=l;
					} catch (NumberFormatException e) {
						// Parse failures reset to the default, and values at or below 1800000 keep
						// the current value.
						cliTimeOut=DEFAULT_TIMEOUT;
					}
				}else if (token.equalsIgnoreCase("niConnectionPool")) {
					try {
						  // No range check; InitialConnectionPool is validated against this value.
						  niConnectionPool = Integer.parseInt(var);
					} catch (NumberFormatException e) {
					}
				}
				if(token.equalsIgnoreCase("niConnectionPoolM")){
					try {
					  niConnectionPoolM = Integer.parseInt(var);
					} catch (NumberFormatException e) {
					}
				}
    		    if(token.equalsIgnoreCase("NITimeOut")){
    			    try {  
    				  niTimeOut = Long.parseLong(var);
    				  if (niTimeOut<=0) niTimeOut=DEFAULT_NI_TIMEOUT;
    			    } catch (NumberFormatException e) {  
    			    }
    		    }
				// Because it is validated against the pool sizes at this point, pool entries
				// placed after it in the file are not considered.
				if(token.equalsIgnoreCase("InitialConnectionPool")){
				    try{
					    initialNbOfConnections = Integer.parseInt(var);
					    if (initialNbOfConnections<=0 || initialNbOfConnections > niConnectionPool || initialNbOfConnections > niConnectionPoolM)
							initialNbOfConnections = INITIAL_CONNECTIONS;
				    }catch (NumberFormatException e){
				    }		
				}
				if(token.equalsIgnoreCase("GUIProtocol")){
					GUIProtocol = var;
				} else if(token.equalsIgnoreCase("GUIPort")){
					GUIPort = var;
				}	
		   }
		}
}
//-----------------------------------------------------------------------------
private void setPersistentDir(String rootDir, String persistentDir) {
    File persistentDirFile = new File(persistentDir);
    // A null rootDir leaves a relative path unresolved; it is then taken relative to the process
    // working directory.
    if (persistentDirFile.isAbsolute() || (rootDir == null)) {
        GlobalParms.persistentDir = persistentDir;
    } else {
        GlobalParms.persistentDir =
            rootDir + File.separatorChar + persistentDir;
    }
}
//-----------------------------------------------------------------------------
}
