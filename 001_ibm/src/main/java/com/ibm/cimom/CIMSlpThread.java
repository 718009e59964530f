/*
 * Runs in the background to keep this CIM server advertised through SLP. It first builds the
 * service URL from the protocol, local address and port. It then polls every 30 seconds for CIMOM
 * services whose host matches this machine, and when none are found it registers again through
 * each configured service provider, or with default language and attributes if none of them
 * succeeds. All fields are static, so every instance shares one registration status, one check
 * flag and one SLP handle; startSLP and stopSLP switch the polling on and off.
 */
package com.ibm.cimom;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMOMServiceProvider;
import com.ibm.cimom.client.SrvAndAttrs;
import com.ibm.cimom.util.ServiceProvider;
import com.ibm.http.TransactionThread;

import java.net.InetAddress;
import java.util.Vector;

public class CIMSlpThread extends Thread {

  private static final String SLP_SERVICE = "service:wbem";
  private static final int SLP_SLEEP = 30;

  private static boolean check = true;
  private static String protocol;
  private static String host;
  private static int port;
  private static String service;
  private static CIMSlp slp;
  private static CIMClient client;
  private static boolean registered = false;

  /**
   * Assigns the shared static handle; if null is passed, initialize creates a CIMSlp when run
   * starts.
   */
  public CIMSlpThread(CIMSlp slp){
    this.slp = slp;
  }
  
  public void run() {
    initialize();
   
    // The outer loop never exits. While check is false or SLP is not loaded it only yields, and
    // any exception, including an interrupted sleep, is logged before the loop tries again.
    while(true){
      try {
	if(slp.isLoaded()) {
	  while(check) {
	    if(getLocalServices().isEmpty()){
	     if(registered){
	       registered = false;
	      }
	      registerServiceProviders();	
	    } else {
	      registered = true;
            }
            Thread.sleep(SLP_SLEEP * 1000);
          }
        }
        Thread.yield();
      } catch(Exception e){
        TransactionThread.log.exception(e);
      }
    }
  }
  
  public void startSLP(){
    check = true;
  }
  
  public void stopSLP(){
    check = false;
  }
  
  private void registerSLP(String lang, String attrs) {
    int debug = 0;
    if(TransactionThread.globalParms.debug) debug = 1;
    try {
      if(lang == null) lang = "EN"; 
      if(attrs == null) attrs = "IBM";
      // Registration counts as done only when registerSlp returns 0; debug is passed as 1 when
      // global debug is on.
      int rc = slp.registerSlp(lang, CIMSlpThread.service, attrs, debug);
      if(rc == 0) registered = true;
    } catch (Exception e){
      TransactionThread.log.exception(e);     
    }
  }

  private void registerServiceProviders(){
    Vector v = getServiceProviders();
    int vsize = v.size();
    String classname = null;
    int idx = 0;
    int count = 0;
    
    for(idx = 0; idx < vsize; idx++) {
      ServiceProvider sp = (ServiceProvider) v.elementAt(idx);
      classname = sp.getClassName();
      if(classname != null){
	Class theClass;
	try {
	  theClass = Class.forName(classname);
	  // The configured class needs a no-argument constructor and must implement
	  // CIMOMServiceProvider; a failure is logged and the next provider is tried.
	  CIMOMServiceProvider csp = (CIMOMServiceProvider) theClass.newInstance();
	  csp.initialize();
	  registerSLP(csp.getLang(), csp.getAttr());
	  count++;
	  continue;
	} catch (Exception e) {
	  TransactionThread.log.exception(e);
	  TransactionThread.log.error("NOSVCPROVIDER", classname);
	}
      }
    }
    
    if(count == 0){
      //user did not set this, so provide default CIMOM slp registration
      registerSLP(null, null);
    }
  }
  
  private Vector getServiceProviders(){
    Vector v = TransactionThread.globalParms.serviceProviders;
    if(v != null){
      return v;
    } else {
      return new Vector();
    }
  }

  /**
   * Keeps only entries whose host equals this machine's address string, ignoring case. If the
   * query fails, the list gathered so far, usually empty, is returned, which makes run register
   * again.
   */
  private Vector getLocalServices() {
    Vector v = new Vector();
    try {
      Vector local = client.getCIMOMServices();
      
      if(local != null) {
	for(int i=0; i<local.size(); i++){
	  SrvAndAttrs sAndA = (SrvAndAttrs) local.get(i);
	  if(sAndA.getHost().equalsIgnoreCase(host)){
	    v.add(sAndA);
	  }
	}
      }
    } catch(Exception e) {
      TransactionThread.log.exception(e);
    }
    return v;
  }
  
  private void initialize(){
    protocol = getProtocol();
    host = getHostName();
    port = getServerPort();
    service = SLP_SERVICE + ":" + protocol + "://" + host + ":" + port;
    if(slp == null){
      slp = new CIMSlp();
    }
    client = new CIMClient();
  }
  
  private String getHostName(){
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      TransactionThread.log.exception(e);
      return "127.0.0.1";     
    }
  }

  private int getServerPort(){
    // Throws NumberFormatException if the configured port is not numeric.
    return Integer.parseInt(TransactionThread.globalParms.port);
  }
  
  private String getProtocol(){
    if(TransactionThread.globalParms.communicationSSL){
      return "https";
    } else {
      return "http";
    }
  }
}
