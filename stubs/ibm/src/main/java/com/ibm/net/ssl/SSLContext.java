// Stand-in for the IBM JSSE 1.x API (com.ibm.net.ssl), written over javax.net.ssl: the SSL
// context that makes the sockets of the CIMOM's HTTPS server and clients.
package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL context. The protocol names "SSL" and "TLS" both give the JDK's TLS context with its
 * default protocol versions and cipher suites.
 */
public class SSLContext {

    private javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
	this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
	if ("SSL".equalsIgnoreCase(protocol) || "TLS".equalsIgnoreCase(protocol))
	    protocol = "TLS";
	return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    public void init(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
	javax.net.ssl.TrustManager[] trust = null;
	if (tm != null) {
	    trust = new javax.net.ssl.TrustManager[tm.length];
	    System.arraycopy(tm, 0, trust, 0, tm.length);
	}
	context.init(km, trust, random);
    }

    public SSLSocketFactory getSocketFactory() {
	return context.getSocketFactory();
    }

    public SSLServerSocketFactory getServerSocketFactory() {
	return context.getServerSocketFactory();
    }
}
