/*
 * Runs the CIMOM's network listener as either a plain HTTP server or a TLS server, handing each
 * accepted connection to a new TransactionThread with a rising transaction id. The constructor
 * starts a SyncChecker thread, loads the auth module when authorization is on, and builds the
 * realm string as host:port. Either server method then binds the port, loads the configured
 * service providers and registers them with SLP, and loops on accept forever. SyncChecker shares
 * slpRegList and calls unregSLP and finalize when the sync file disappears, just before the
 * process exits.
 */
package com.ibm.http;

import com.ibm.cim.CIMOMServiceProvider;
import com.ibm.cimom.AuthModule;
import com.ibm.cimom.CIMSlp;
import com.ibm.cimom.CIMSlpThread;
import com.ibm.cimom.DefaultAuthModule;
import com.ibm.cimom.tools.SecurityProvider;
import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.ServiceProvider;
import com.ibm.jsse.JSSEProvider;
import com.ibm.net.ssl.KeyManagerFactory;
import com.ibm.net.ssl.SSLContext;
import com.ibm.net.ssl.TrustManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 *  The HTTPServer class creates either an HTTP or an HTTPS (secure) server.
 *  When a remote request is received by the server, a TransactionThread
 *  object is created to handle the specific request.
 */
public class HTTPServer
{

 /**
  * Prefix of every SLP service URL built in regSLP.
  */
 private final String SLP_SERVICE="service:wbem";

 //  Maximum number of requests yet to be received the queue will hold.
 //  Additional connection requests will not be accepted.
 private final int    QUEUE_DEPTH=16;

 // Supplies the keystore password and trust store location.
 private SecurityProvider sp;
 private      String[]       enabledSuites=null;
 // Thread ID number for the next transaction.
 private      long           tid=0;
 /**
  * Replaced with a fresh counter each time an HTTPServer is constructed.
  */
 public static HTTPCounter   globalHeaderNumber;
 /**
  * This class assigns it only when authorization is enabled, so it can stay null otherwise.
  */
 public static AuthModule authModule;
 private      boolean        disconnected=true;
 public String realm;
 /**
  * Set by checkPlatform and used by finalize to pick the restart script.
  */
 public boolean unix=false;

 /**
  * Created at the end of the constructor and shared by regSLP, unregSLP and the SLP thread.
  */
 public static CIMSlp          slp=null;
 private static CIMSlpThread   slpThread=null;
 /**
  * Successful SLP registrations, also referenced by SyncChecker so they can be deregistered at
  * shutdown.
  */
 public  Vector                slpRegList=new Vector();

 /**
  * Resolved against the configured root directory; SyncChecker shuts the process down once this
  * file no longer exists.
  */
 public static final String syncFile=
    "temp"+File.separatorChar+"cimomsync.dat";

 /**
  * SyncChecker turns the debugger on while this file exists and off when it is removed.
  */
 public static final String debugFile=
    "temp"+File.separatorChar+"cimomdebug.dat";

 /**
  * Called directly by SyncChecker just before exit; if a restart was requested it clears the flag
  * so the restart runs once and launches the platform's startcimom script.
  */
 public void finalize()
 {
	if ( TransactionThread.bRestartCimom==true ) {
		TransactionThread.bRestartCimom=false;
		String[] ss = new String[0];
		try {
		    if (unix) {
		      Runtime.getRuntime().exec("startcimom");
		    }
		    else {
		      Runtime.getRuntime().exec("startcimom.bat");
		    }

		} catch (IOException ex) {
	          TransactionThread.log.fat("CIMOM could not be restarted");
		}
	}

 }

 public HTTPServer()
 {
  // Stays false when the SLP address is "Off" or not a valid dotted quad, so the local host
  // address is used instead.
  boolean useThisAddress=false;

  //
  // setup handler for syncFile file check
  //
  SyncChecker sc=new SyncChecker(this);

  //
  // start syncFile file check
  //
  sc.start();

  //
  // setup auth counter
  //
  globalHeaderNumber=new HTTPCounter(999);

  if (TransactionThread.globalParms.authorization==true)
  {
   TransactionThread.log.message("USINGAUTH");
   authModule=loadAuthModule();

   if (authModule!=null)
   {
    authModule.init();
   }
  }
  else
  {
   TransactionThread.log.message("NOTUSINGAUTH");
  }

  try
  {
   String tmp="";

   // Any value other than "Off" (any case) is checked as a dotted-quad address.
   if (!TransactionThread.globalParms.iPToRegisterWithSLP.equalsIgnoreCase("Off"))
    useThisAddress=validateIpAddress(TransactionThread.globalParms.iPToRegisterWithSLP);

   //
   // Get the Host Address
   //
   String prefix = "http://";
   if (TransactionThread.globalParms.communicationSSL)
     prefix = "https://";

   if (useThisAddress)
    tmp=TransactionThread.globalParms.iPToRegisterWithSLP;
   else
    tmp=InetAddress.getLocalHost().getHostAddress();

   realm=tmp+":"+this.getServerPort();
  }
  catch (Exception e)
  {
   realm="";
  }

  slp=new CIMSlp();

 } //End of method()




 /**
  * load Auth Module
  **/
 public AuthModule loadAuthModule()
 {
  // Instantiates the class named in the configuration by reflection; any failure, such as an
  // unknown class, a wrong type or no public no-arg constructor, is swallowed and leaves am null.
  AuthModule am=null;
  String     jm=TransactionThread.globalParms.authModule;

  try
  {
   am=(AuthModule)Class.forName(jm).newInstance();
  }
  catch (Exception e)
  {
  }


  if (am!=null)
  {
   TransactionThread.log.message("LOADAUTHMODULE",jm);
  }
  else
  {
   // Fallback so the caller always gets a module.
   am=new DefaultAuthModule();
   TransactionThread.log.error("NOLOADAUTHMODULE",jm);
  }

  return(am);

 }



 private String getPassWord()

 {
  String pwd=sp.getPassWord();

  return (pwd);
 }

 private String getTrustStore()
 {
  String ts=sp.getTrustStore();
  return(ts);
 }

 public int getServerPort()
 {
  // Throws NumberFormatException if the configured port is not numeric.
  return Integer.parseInt(TransactionThread.globalParms.port);

 }
 private void checkPlatform()
 {
   String osName = System.getProperty("os.name");

// Issue message indicating the name of the platform
   if ( osName.length() >= 7  &&
        osName.substring(0,7).equalsIgnoreCase("Windows")){
     TransactionThread.log.message("WINDOWSPLATFORM");
   }
   else {
     unix = true;
     TransactionThread.log.message("UNIXPLATFORM");
   }
 }



void regSLP(String type,String lang,String attr)
{
   int i=0;
   String service=SLP_SERVICE+":"+type+"://"+realm;

   if (realm.length()>0)
   {

    // The debug setting is passed to the SLP calls as 1, otherwise 0.
    if (TransactionThread.globalParms.debug) i=1;

    if (slp.isLoaded())
    {
     try
     {
      // Defaults used for the single registration made when no service provider loaded.
      if (lang == null) lang = "EN";
      if (attr == null) attr = "IBM";

      // A return of 0 is treated as success; only then is the entry recorded so unregSLP can
      // deregister it later.
      if (slp.registerSlp(lang,service,attr,i)==0)
      {
       slpRegList.add(new SLPRegInfo(service,lang));
       TransactionThread.log.message("SLPREG",service);
      }
      else
      {
       TransactionThread.log.error("NOSLPREG",service);
      }
     }
     catch (Exception e)
     {
      TransactionThread.log.error("NOSLPREG",service);
     }
    }
    else
    {
     TransactionThread.log.error("NOLOADSLP");
    }
   }
}

void unregSLP(Vector regList)
{
 SLPRegInfo info;
 String service;
 String lang;
 int    i=0;

 if (TransactionThread.globalParms.debug) i=1;

 // Deregisters each recorded service with the same language it was registered under, then stops
 // the SLP thread.
 for (int n=0;n<regList.size();n++)
 {
  info   =(SLPRegInfo)regList.elementAt(n);
  service=info.getService();
  lang   =info.getLang();

  slp.deregisterSlp(lang,service,i);
 }

 regList=new Vector();

 slpThread.stopSLP();


}

private void loadServiceProviders(String type)
{
 ServiceProvider sm;
 String          cl=null;
 CIMOMServiceProvider am;
 int             svcCnt=0;

    Vector spl=TransactionThread.globalParms.serviceProviders;

    if (spl!=null)
    {
     // Each provider is created, initialized and registered on its own, so one failing class is
     // logged and skipped without stopping the others.
     for (int i=0;i<spl.size();i++)
     {
      sm=(ServiceProvider)spl.elementAt(i);
      cl=sm.getClassName();
      try
      {
       if (cl!=null)
       {
        am=(CIMOMServiceProvider)Class.forName(cl).newInstance();
        am.initialize();
        regSLP(type,am.getLang(),am.getAttr());
        svcCnt++;
       }
      }
      catch (Exception e)
      {
       TransactionThread.log.error("NOSVCPROVIDER",cl);
       e.printStackTrace();
      }
     }
    }

    // When no provider loaded, the service is still advertised once with the default language and
    // attribute.
    if (svcCnt==0)
    {
     regSLP(type,null,null);
    }

   try
   {
    // The first call creates and starts the SLP thread; later calls restart the existing one,
    // which unregSLP stops.
    if (slpThread==null)
    {
     slpThread = new CIMSlpThread(slp);
     slpThread.start();
    }
    else
    {
     slpThread.startSLP();
    }
   }
   catch (Exception e)
   {
    TransactionThread.log.exception(e);
   }

}

/**
 *  Creates the secure server and starts listening for remote requests.  When
 *  a connection attempt is received, a TransactionThread object is created to
 *  perform the necessary processing.
 */
 public void SecurityServer()
 {
  KeyManagerFactory                keyManagerFactory;
  KeyStore                         keyStore;
  Date                             kStoreDate=null;
  SSLContext                       sslContext;
  SSLServerSocketFactory           sslServerSocketFactory;
  SSLServerSocket                  sslServerSocket;
  SSLSocket                        sslSocket;
  TrustStoreThread                 ts;


  //
  // add JSSEProvider
  //
  Security.addProvider(new JSSEProvider());
  sp=new SecurityProvider();
  // The same trust store file is later loaded as the key store, so it must hold both the server's
  // key and the trusted certificates under one password.
  System.setProperty("javax.net.ssl.trustStore",sp.getTrustStore());

  //
  // Log the port number being used
  //
  TransactionThread.log.message("HTTPS_STARTUP",""+getServerPort());

  checkPlatform();

  keyStore    =null;
  sslContext  =null;

  sslServerSocketFactory  =null;
  sslServerSocket         =null;
  sslSocket               =null;

  try
  {
   //
   // setup trust store for client authentication
   //
   char[] password=getPassWord().toCharArray();

   keyStore=KeyStore.getInstance("JKS");

   try
   {
    keyStore.load(new FileInputStream(getTrustStore()), password);
   }
   catch (FileNotFoundException e)
   {
    // Without the trust store file the server never binds or listens.
    TransactionThread.log.error("NO_TRUSTSTORE");
    TransactionThread.log.error("TERMINATING");
    return;
   }

   try
   {
    Enumeration aliases=keyStore.aliases();
    String      hostName=null;

    // The creation date comes from the first alias the store lists.
    if ( aliases.hasMoreElements() )
    {
      hostName=(String)aliases.nextElement();
    }

    kStoreDate=keyStore.getCreationDate(hostName);

    TransactionThread.log.securityInfo("The creation date of KeyStore is " + kStoreDate, null);
   }
   catch (KeyStoreException e)
   {
     TransactionThread.log.exception(e);
   }


   // Given the store's creation date and marked daemon so it cannot keep the JVM alive by itself.
   ts=new TrustStoreThread(kStoreDate);
   ts.setDaemon(true);
   ts.start();

   keyManagerFactory = KeyManagerFactory.getInstance("IbmX509");

   // The password that opens the store also unlocks the private key.
   keyManagerFactory.init(keyStore, password);

   TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("IbmX509");
   trustManagerFactory.init(keyStore);

   sslContext = SSLContext.getInstance("TLS");
   sslContext.init(keyManagerFactory.getKeyManagers(),
                   trustManagerFactory.getTrustManagers(), null);

   sslServerSocketFactory = sslContext.getServerSocketFactory();

   sslContext.getSocketFactory().getSupportedCipherSuites();

   try
   {
    // A port that is already bound ends the method with a fatal log instead of retrying.
    sslServerSocket = (SSLServerSocket) sslServerSocketFactory.createServerSocket( getServerPort(), QUEUE_DEPTH );

   }
   catch( BindException be)
   {
    TransactionThread.log.error("PORT_IN_USE");
    TransactionThread.log.fatal("TERMINATING");
    return;
   }

   // Makes accept give up after 50 seconds; the timeout exception is caught in the loop, which
   // then waits again.
   sslServerSocket.setSoTimeout(50000);

   // When set, clients that present no trusted certificate fail the handshake.
   if (TransactionThread.globalParms.clientAuthentication)
   {
    sslServerSocket.setNeedClientAuth(true);
   }

  }
  catch( Exception e )
  {
   e.printStackTrace( );
   TransactionThread.log.fatal("TERMINATING");
   return;
  }

   loadServiceProviders("https");

   TransactionThread.log.message("WAITING");

  //  The server socket's default CipherSuites, without RC4 or MD5, are enabled on accepted sockets.
     String[] cipherSuites=strongCipherSuites(sslServerSocket.getEnabledCipherSuites());

  //  Accept connections forever
   while ( true )
   {
    sslSocket=null;
    try
    {
     sslSocket = (SSLSocket) sslServerSocket.accept();
     sslSocket.setSoTimeout(sslServerSocket.getSoTimeout());
     sslSocket.setEnabledCipherSuites(cipherSuites);
     // Handshaking here means a failed handshake is caught below and closes the socket before any
     // thread is created.
     sslSocket.startHandshake();
     sslSocket.setSoTimeout(0);
     String hostIP=sslSocket.getSession().getPeerHost();


     TransactionThread.log.info("HTTPServer", "SecurityServer",": TID Assignment: " + hostIP + " with TID " + tid);

     // Each accepted connection takes the current tid, then tid goes up by one.
     new TransactionThread(tid++, this, hostIP, sslSocket).start();
    }
    catch (Exception e)
    {
     // Failures after accept close the socket; timeouts from accept leave it null and nothing is
     // closed.
     if (sslSocket!=null)
     {
      try { sslSocket.close(); } catch (IOException ce) { }
     }
    }

   }//End of while

} //End of method SecurityServer()




/**
 *  Creates a standard (non-secure) server and starts listening for remote
 *  connection requests.  When a connection attempt is received, a
 *  TransactionThread object is created to perform the necessary procesing.
 */
 public void StandardServer()
 {
  ServerSocket   serverSocket;
  Socket         socket;

  TransactionThread.log.message("HTTP_STARTUP",""+getServerPort());

  checkPlatform();

  socket   =null;

  try
  {
   try
   {
    serverSocket=new ServerSocket( getServerPort(),QUEUE_DEPTH);
    // Accept wakes every 50 seconds; the timeout, like every other accept failure below, is
    // ignored and the loop continues.
    serverSocket.setSoTimeout(50000);
   }
   catch( BindException be)
   {
    TransactionThread.log.error("PORT_IN_USE");
    TransactionThread.log.fatal("TERMINATING");
    return;
   }
  }
  catch( Exception e )
  {
   e.printStackTrace( );
   TransactionThread.log.fatal("TERMINATING");
   return;
  }

   loadServiceProviders("http");

   TransactionThread.log.message("WAITING");
  //  Accept connections forever
  while(true)
  {
   socket=null;
   try
   {
    socket=serverSocket.accept( );

    String hostIP=socket.getInetAddress().getHostAddress();

    TransactionThread.log.info("HTTPServer", "StandardServer",": TID Assignment: " + hostIP + " with TID " + tid);

    // Ids come from the same counter as the secure server, one per accepted connection.
    new TransactionThread(tid++, this, hostIP, socket).start();

   }
   catch( Exception e )
   {

   }

  }
 } //End of method StandardServer()


 /***
  *  cipher suites from the given list that use neither RC4 nor MD5
  */
 private String[] strongCipherSuites(String[] suites)
 {
  Vector kept=new Vector();
  for (int i=0;i<suites.length;i++)
  {
   // Example: "SSL_RSA_WITH_RC4_128_MD5" is dropped, while "SSL_RSA_WITH_3DES_EDE_CBC_SHA" is
   // kept.
   if (suites[i].indexOf("_RC4_")<0 && !suites[i].endsWith("_MD5"))
   {
    kept.add(suites[i]);
   }
  }
  if (kept.isEmpty())
  {
   return(suites);
  }
  String[] result=new String[kept.size()];
  kept.copyInto(result);
  return(result);
 }

 /***
  *  validate IP address
  */
 private boolean validateIpAddress(String address)
 {
  boolean valid=true;
  String s[]=new String[4];
  StringTokenizer st=new StringTokenizer(address,".");
  try
  {
   // Reads four dot-separated tokens; fewer than four, as in "10.0.0", makes nextElement throw,
   // which yields false.
   for (int i=0;i<4;i++)
   {
    s[i]=(String)st.nextElement();

    if (!validateQuad(s[i]))
    {
     valid=false;
    }
   }
  }
  catch (Exception e)
  {
   valid=false;
  }
  return(valid);
 }

 /***
  *  validate IP Quad
  */
 private boolean validateQuad(String s)
 {
   boolean valid=true;

   if (s!=null)
   {
    // Surrounding blanks are ignored, so " 12 " passes, while an empty or all-blank part fails.
    s=s.trim();

    if ((s!=null)&&
        (s.length()>0))
    {
     if (!validateInt(s,0,255))
     {
      valid=false;
     }

    }
    else
    {
     valid=false;
    }

   }
   else
   {
    valid=false;
   }
   return(valid);

 }

 /***
  *  validate integer in specific range
  */
 private boolean validateInt(String s,int min,int max)
 {
  int i;
  boolean valid=true;
  try
  {
   i=Integer.parseInt(s);
   // The range is inclusive: "0" and "255" pass, "256" fails, and non-numeric text fails through
   // the NumberFormatException.
   if (!((i>=min)&&(i<=max)))
   {
    valid=false;
   }
  }
  catch (NumberFormatException nfe)
  {
   valid=false;
  }
  return (valid);
 }



} //End of class HTTPServer
