package com.ibm.cimom;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.util.Debugger;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.LogHelper;
import com.ibm.http.HTTPServer;
import com.ibm.http.TransactionThread;
import com.ibm.indication.IndicationProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

public class CIMOM
{
	public static CIMNameSpace root = null;
	private static String serviceID = null;
	private static String serviceName = "";
	private static String serviceDescription = "";


/* ---------------------------------------------------------------------------
Description:
	Application start-up.
	
Parameters:
	sArgs		Application parameters:
						Parms       parameter file name  full name
						RootDir     root directory       full name
						Prime					       start-up flag
						  
Returns:
	None
--------------------------------------------------------------------------- */
	
public static void main( String[] sArgs )
	{
	StringTokenizer stInput;
	Properties prSettings;
	String sToken;
	String sValue;
	String sParameters;
	String sRootDir;
	String sVersion   = null;
	String sDate      = null;
	String sTime      = null;
	String sOSName    = null;
	String sOSVersion = null;
	CIMServer server;
  CIMOM cimom;
  int argPrime = 0;
  InputStream is;
  HTTPServer httpServer;
  File syncFile;
  OutputStream os;
  CIMNameSpace nameSpace;
  ServerNameSpace serverNameSpace;
  
	// The service ID is fixed once, before anything else runs, so getServiceID returns the same
	// value for the whole life of the process.
	serviceID = setServiceID();		
  cimom = new CIMOM();
  
	/* Get the CIM software build information. */
	    
	try
		{
		prSettings = new Properties();
		is = CIMOM.class.getResourceAsStream( "/com/ibm/cim/version.txt" ); //$NON-NLS-1$
		// If version.txt is not on the classpath, getResourceAsStream returns null and load throws
		// NullPointerException, which is caught below. The banner values then stay null but
		// start-up continues.
		prSettings.load( is );
		is.close();

		sVersion   = prSettings.getProperty( "VERSION" );       //$NON-NLS-1$
		sDate      = prSettings.getProperty( "DATE" );          //$NON-NLS-1$
		sTime      = prSettings.getProperty( "TIME" );          //$NON-NLS-1$
		sOSName    = prSettings.getProperty( "OSNAME" );        //$NON-NLS-1$
		sOSVersion = prSettings.getProperty( "OSVERSION" );     //$NON-NLS-1$
		}
	catch( IOException e )
		{
		System.out.println( "IO Exception. "                    //$NON-NLS-1$
			+ "Error loading the version information: "         //$NON-NLS-1$
			+ e.getMessage() );
		}
	catch( NullPointerException e )
		{
		System.out.println( "Null Pointer Exception. "          //$NON-NLS-1$
			+ "Error loading the version information." );       //$NON-NLS-1$
		}	    
		
	/* Get the parameters. */
	    
	sParameters  = null;
	sRootDir     = null;
	for( int i = 0; i < sArgs.length; i++ )
		{
		// Space, '-' and '=' all delimit, so "-Parms=x", "Parms=x" and "Parms x" (as one argument)
		// all yield token "Parms" and value "x". A value runs to the end of the argument. A
		// name given with no value leaves that setting null.
		stInput = new StringTokenizer( sArgs[i], " -=" );       //$NON-NLS-1$
		sToken = null;
		sValue = null;
		if( stInput.hasMoreTokens() )
			{
			sToken = stInput.nextToken();
			if( stInput.hasMoreTokens() )
				sValue = stInput.nextToken( "" ).replaceFirst( "^[ =-]+", "" );  //$NON-NLS-1$ //$NON-NLS-2$
			}

		/* Skip arguments made up only of delimiters. */
		if( sToken == null )
			continue;

		// Names match case-insensitively. Unknown names are ignored. When a name repeats, the last
		// occurrence wins.
		if( sToken.equalsIgnoreCase ( "Parms" ) )				//$NON-NLS-1$
			sParameters = sValue;
		else if( sToken.equalsIgnoreCase ( "RootDir" ) )		//$NON-NLS-1$
			sRootDir = sValue;
		else if( sToken.equalsIgnoreCase ( "Prime" ) )			//$NON-NLS-1$
			argPrime = 1;
		}

	// GlobalParms must be built first, because the log and the debugger below read their settings
	// from it. Null root or parameter names are passed through as they are.
	TransactionThread.globalParms = new GlobalParms( sRootDir, sParameters );
	TransactionThread.log         = new LogHelper( "CIMOM",     //$NON-NLS-1$
		TransactionThread.globalParms.logProperties, 
		TransactionThread.globalParms.logMessages );
	TransactionThread.securityLog = TransactionThread.log;

	TransactionThread.debugger = new Debugger( TransactionThread.globalParms.rootDir, 
		TransactionThread.globalParms.debugFile,
		TransactionThread.globalParms.logOnly );
	if( TransactionThread.globalParms.debug )
		TransactionThread.debugger.activate();
		
	TransactionThread.log.message( "BANNER_START" );            //$NON-NLS-1$
	// These values are null when the version file could not be read.
	TransactionThread.log.message( "BANNER_VERSION", sVersion );//$NON-NLS-1$
	TransactionThread.log.message( "BANNER_DATE", sDate, sTime );//$NON-NLS-1$
	TransactionThread.log.message( "BANNER_OS_INFO", sOSName, sOSVersion );//$NON-NLS-1$
	TransactionThread.log.message( "HEADER" );                  //$NON-NLS-1$
	
	/* Start the IBM/CIMOM server. */
	
	try
		{
		// If the server cannot start, main returns before the sync file is created, so no stale
		// sync file is left behind.
		server = CIMServer.initializeServer();
		}
	catch( Exception e )
		{
		TransactionThread.log.message( "NOSTART" );             //$NON-NLS-1$
		e.printStackTrace();
		return;
		}
	
	/* Set up the synch file. It exists while start-up is in progress and
	 * is removed at the end of main.
	 */
	 
	syncFile = new File( TransactionThread.globalParms.rootDir, HTTPServer.syncFile );
	// A failure to create the sync file is only logged; start-up goes on without it.
	try
		{
		os = new FileOutputStream( syncFile );
		os.close();
		}
	catch( Exception e )
		{
		TransactionThread.log.error( "NOSYNC" );                //$NON-NLS-1$
		}
	
	/* Set up the HTTP server. */
			 
	httpServer  = new HTTPServer();
	
	/* Initialize IndicationProcessor with parameters */
	
	try
		{
		nameSpace   = new CIMNameSpace( "\\root\\ibm" ); //$NON-NLS-1$
		serverNameSpace = server.findNameSpace( nameSpace );
		// The processor is shared through both static fields so the namespace side and the
		// processor side use the same instance. It publishes itself only when the indication
		// classes are in the schema; subscriptions are restarted only after both fields are set.
		new IndicationProcessor( serverNameSpace, nameSpace );
		ServerNameSpace.irh = IndicationProcessor.irh;
		if( IndicationProcessor.irh != null )
			IndicationProcessor.irh.restartSubscriptions( nameSpace );
		}
	catch ( Exception e )
		{
		// main returns here, after the sync file was created, so that file is not removed on this
		// path.
		TransactionThread.log.fatal( "NOSTART" );               //$NON-NLS-1$
		e.printStackTrace();
		return;
		}

	/* Start a thread to bring up Ess. */
	
	if( argPrime == 1 )
		{
		// This runs only when the Prime argument was given. The thread runs alongside the rest of
		// main.
		TransactionThread.startThread = new StartThread( cimom, server );
		TransactionThread.startThread.setName( "starting Ess thread" );//$NON-NLS-1$
		TransactionThread.startThread.start();
		}
	    
    
    // The enumeration is requested only for its effect on the server; its result is discarded, and
    // any failure is ignored so start-up continues.
    try 
	{
	    if ( TransactionThread.globalParms.initializeSVC ) 
	    {
	        cimom.enumInstances(server, "CIM_Cluster");
	    }
	} 
	catch ( Exception e ) 
	{		
	}
    

	/* Set up the listener. */

	if( TransactionThread.globalParms.communicationSSL == true )
		httpServer.SecurityServer();
	else
		httpServer.StandardServer();

	/* Remove the synch file. */

	if( syncFile.exists() )
		syncFile.delete();
		
} // End main


/*******************************************************************************
 * enumInstances
 *
 * Enumerates the instances of a class in the \root\ibm namespace.
 * Returns null on error.
 */

public Enumeration enumInstances(CIMServer server, String className)
{
    CIMObjectPath cimObjectPath1;
    Enumeration enumeration = null;

    // The class name is used as given. The namespace is always \root\ibm.
    cimObjectPath1 = new CIMObjectPath(className);
    cimObjectPath1.setNameSpace("\\root\\ibm");
    try
        {
        // Failures are printed and null is returned, so callers must check for null.
        enumeration = server.enumInstances(cimObjectPath1, false);
        }
    catch(Exception e)
        {
         e.printStackTrace();
        }
        
    return enumeration;
}

/* ---------------------------------------------------------------------------
Description:
	Get the class definition for a specific class in the \root\ibm namespace.
	
Parameters:
	server		Reference to the IBM/CIMOM server instance.
	sClassName  Name of the class.
						  
Returns:
	CIMClass object.
	null = class not found or error.
	
--------------------------------------------------------------------------- */

private CIMClass getClass( CIMServer server, String sClassName )
	{
	CIMClass cClass = null;

	CIMObjectPath cimObjectPath = new CIMObjectPath( sClassName );
	cimObjectPath.setNameSpace( "\\root\\ibm" );
	
	try
		{		
		// Any failure is swallowed, so null stands for both "not found" and "error".
		cClass = server.getClass( cimObjectPath, false );
		}
	catch( Exception e )
		{
		}
		
	return( cClass );
	}


/* ---------------------------------------------------------------------------
Description:
	Create an ID to identify this instance of IBM/CIMOM, built from the
	current time and a random number.
	
Parameters:
	None
						  
Returns:
	String representation of the service ID.
	
--------------------------------------------------------------------------- */
	
private static String setServiceID( )
	{
  String sTimeStamp;
  int iDeviceID;
	StringBuffer sbBuffer = new StringBuffer();

	sbBuffer.append( "IBM_CIMOM" );
	
	long ms = System.currentTimeMillis();

	Random random = new Random();
	
	// The random part makes two instances started in the same millisecond distinct.
	iDeviceID = random.nextInt( );
	
	if(iDeviceID < 0)
		iDeviceID = iDeviceID * (-1);
  
	sTimeStamp = Long.toString( ms );
	
	// For example, ms 1000 and random 42 give "IBM_CIMOM_1000_42".
	sbBuffer.append( "_" ).append( sTimeStamp );
	sbBuffer.append( "_" ).append( Integer.toString(iDeviceID) );

	return( sbBuffer.toString() );
	}
	
/* ---------------------------------------------------------------------------
Description:
	Get the service ID.
	
Parameters:
	None
						  
Returns:
	String representation of the service ID information.
	
--------------------------------------------------------------------------- */
	
public static String getServiceID()
	{
	return( serviceID );
	}
	

/* ---------------------------------------------------------------------------
Description:
	Set the name associated with this IBM/CIMOM instance.
	
Parameters:
	sName		Service name.
						  
Returns:
	None.
--------------------------------------------------------------------------- */
															
public static void setServiceName( String sName )
	{
	serviceName = sName;
	}


/* ---------------------------------------------------------------------------
Description:
	Get the name associated with this IBM/CIMOM instance.
	
Parameters:
	None
						  
Returns:
	Service name.
--------------------------------------------------------------------------- */
															
public static String getServiceName()
	{
	return( serviceName );
	}
								

/* ---------------------------------------------------------------------------
Description:
	Set the description associated with this IBM/CIMOM instance.
	
Parameters:
	sDesc		Description.
						  
Returns:
	None.
--------------------------------------------------------------------------- */
															
public static void setServiceDescription( String sDesc )
	{
	serviceDescription = sDesc;
	}
	
	
/* ---------------------------------------------------------------------------
Description:
	Get the description associated with this IBM/CIMOM instance.
	
Parameters:
	None
						  
Returns:
	Description.
--------------------------------------------------------------------------- */
															
public static String getServiceDescription()
	{
	return( serviceDescription );
	}




}
