/*
 * Runs forever as a background thread that, once a day, loads the trust store and checks how long
 * each certificate has left before its notAfter date, logging certificates that expire within a
 * week. When no certificate is judged valid, it asks the CIM server whether auto generation is
 * enabled. If it is, it creates a new CA certificate and a server certificate signed by that CA.
 * The thread ends only when the alias list cannot be read or its daily sleep is interrupted.
 */
package com.ibm.http;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.CIMServer;
import com.ibm.cimom.tools.Certificate;
import com.ibm.cimom.tools.CertificateManager;
import com.ibm.cimom.tools.SecurityProvider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TrustStoreThread extends Thread {

  private Date firstDate;

  public static boolean autoGeneration = false;
  /**
   * These are read each time certificates are regenerated, so changes to these public statics take
   * effect on the next regeneration; validity is logged as a number of days.
   */
  public static String signerCertificateName = "CIMOMsigner";
  public static String serverCertificateName = "CIMOMserver";
  public static int validity = 365;

  public TrustStoreThread(Date firstDate) {
    this.firstDate = firstDate;
  }

  public void run() {
    while(true){

      //Get Current Date, print it out.
      Date currentDate = new Date();
      long currentTime = currentDate.getTime();
      long task = 0L;
      final long daySpan       =1000 * 60 *60 * 24;
      final long weekSpan      =1000 * 60 * 60 * 24 * 7;

      // Becomes true when a certificate has more than a day left, and later short-lived
      // certificates cannot reset it because lastExpireTime then exceeds a day; an empty keystore
      // leaves it false and leads to regeneration.
      boolean certsAreValid = false;
      long lastExpireTime = 0;

      TransactionThread.log.securityInfo("The current date is " + currentDate, null);

      //Get specified keystore
      KeyStore keystore = getKeystore();

      //Get all of its aliases, handle any exception.
      //For each aliases
      Enumeration aliases = null;
      try{
        aliases = keystore.aliases();
      }catch (KeyStoreException kse){
        TransactionThread.log.securityInfo("Could not get keystore aliases. Stopping Truststore Thread!", null);
        break;
      }

    keystore_label:
      while(aliases.hasMoreElements()){
        String alias = (String)aliases.nextElement();
        X509Certificate cert = null;

        try{
        cert = (X509Certificate)keystore.getCertificate(alias);
        }catch(KeyStoreException kse){
          TransactionThread.log.securityInfo("Could not get certificate - " + alias + ". Stopping Truststore Thread!",
                                             null);
          // Leaves only the alias scan; the pass still judges certsAreValid from the certificates
          // seen so far and then sleeps.
          break keystore_label;
        }

        //Get the corresponding certification for the alias, get its validity period.
        Date certificateDate = cert.getNotAfter();
        long expireTime = certificateDate.getTime();
        long currentSpan = expireTime - currentTime;

        // lastExpireTime holds the largest remaining span seen so far, starting at 0, not a
        // timestamp.
        if (currentSpan > lastExpireTime) {
        	lastExpireTime = currentSpan;
        }
        
        //If the validity of the certificate is in the valid range.
        if(currentSpan > weekSpan){
          certsAreValid = true;
        } else if ((currentSpan < weekSpan) &&
                   (currentSpan > daySpan)){
          // Integer division truncates, so 3.5 days left is logged as 3 days.
          long daysToExpire = currentSpan / daySpan;
          TransactionThread.log.securityInfo("Certificate - " + alias + " will expire in: " +
                                        daysToExpire + " days.",
                                        null);
          certsAreValid = true;
        } else if ((currentSpan < daySpan) && (lastExpireTime <= daySpan)) {
          certsAreValid = false;
        }
      }

      if(!certsAreValid){
        TransactionThread.log.securityInfo("Certificate has expired", null);
      	try{
      	  if(isAutoGenerationEnabled()){
      	    int days = validity;
      	    generateCertificate();

      	    TransactionThread.log.securityInfo("New certificate generated. Validity: " + days + " Day(s)", null);
      	  }
      	}catch(Exception e){
      	  e.printStackTrace();
      	}
      }

      //Sleep.
      try{
      	// Waits one day between checks; an interruption ends the thread instead of starting
      	// another pass.
      	this.sleep(daySpan);
      }catch(Exception e){
      	TransactionThread.log.exception(e);
        break;
      }
    }
    return;
  }

  //Generate the certificate
  private void generateCertificate(){
    // Creates a fresh CA certificate under signerCertificateName, then a server certificate valid
    // for validity days, signed by that CA.
    CertificateManager manager = new CertificateManager();
    //Generate CA Certificate
    Certificate tempCert = manager.generateCACertificate(signerCertificateName);
    //Generate the server certificate and sign it with the CA certificate
    manager.signCertificate(manager.generateCertificate(serverCertificateName, "100001", validity), tempCert);
  }

  //Returns the specified keystore
  private KeyStore getKeystore(){
    KeyStore keystore = null;
    SecurityProvider provider = new SecurityProvider();
    try{
      keystore = KeyStore.getInstance("JKS");
      // Loads the trust store file as a JKS keystore with the provider's password; any failure is
      // logged and yields null.
      keystore.load(new FileInputStream(provider.getTrustStore()), provider.getPassWord().toCharArray());
    }catch(Exception e){
      TransactionThread.log.exception(e);
      return(null);
    }
    return(keystore);
  }

  private boolean isAutoGenerationEnabled() throws Exception {
  	CIMInstance certSetting = null;
  	CIMProperty property = null;
  	CIMObjectPath objPath = null;
  	long start = 17L;
  	// The key selects the DefaultCertificateSetting instance of IBMTS_CertificateSetting in
  	// /root/ibm by its InstanceID.
  	objPath = new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm");
  	CIMValue val = new CIMValue("DefaultCertificateSetting",
  								CIMDataType.getPredefinedType(CIMDataType.STRING));

  	property = new CIMProperty("InstanceID", val);
  	Vector keys = new Vector();
  	keys.add(property);
  	objPath.setKeys(keys);
  	CIMServer server = CIMServer.CIMServerLocate();

  	server.getClass(new CIMObjectPath("IBMTS_CertificateSetting", "/root/ibm"), false);

  	certSetting = server.getInstance(objPath, true);

  	// Exceptions raised here propagate to run, which prints the stack trace and skips regeneration
  	// for that pass.
  	return (Boolean)certSetting.getProperty("AutoGenerationEnabled").getValue().getValue();
  }
}
