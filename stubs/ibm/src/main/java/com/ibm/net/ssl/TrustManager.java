// Stand-in for the IBM JSSE 1.x API (com.ibm.net.ssl), written over javax.net.ssl: the trust
// manager type that the CIMOM's HTTPS server and clients hand to SSLContext.init.
package com.ibm.net.ssl;

/**
 * A trust manager; the ones TrustManagerFactory returns also check X.509 certificate chains.
 */
public interface TrustManager extends javax.net.ssl.TrustManager {
}
