package com.ibm.cimom.tools;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.http.TransactionThread;

public class SecurityProvider {

  /**
   * Uses the parameters already loaded by the running server when they exist.
   */
  private GlobalParms globalParms = TransactionThread.globalParms;

  public SecurityProvider() {
    // Outside the server, loads cimom.properties from "." so the static GlobalParms values are set
    // before the getters read them.
    if (globalParms == null) { globalParms = new GlobalParms("cimom.properties"); }
  }

  /**
   * @return the file name of the trust store.
   */
  public String getTrustStore() { return GlobalParms.trustStore;}

  /**
   * @return the password for the trust store.
   */
  public String getPassWord() { return GlobalParms.trustPassword;}

  /**
   * @return the Server's port Number, or -1 if none is configured.
   */
  public int getServerPort() { 
    if (GlobalParms.port == null) return -1;
    // A port value that is not numeric throws NumberFormatException here.
    return  Integer.parseInt(GlobalParms.port);
  }
}
