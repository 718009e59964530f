// Stand-in for the IBM JSSE 1.x API (com.ibm.net.ssl), written over javax.net.ssl: the trust
// manager factory of the CIMOM's HTTPS server and clients.
package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust managers over a trust store. The IBM algorithm name "IbmX509" stands for the JDK's
 * default algorithm; other names, such as "Null_Trust" of the IBMNullTrustProvider, are looked up
 * among the installed security providers.
 */
public class TrustManagerFactory {

    private javax.net.ssl.TrustManagerFactory factory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
	this.factory = factory;
    }

    public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
	if ("IbmX509".equalsIgnoreCase(algorithm))
	    algorithm = javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
	return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks) throws KeyStoreException {
	factory.init(ks);
    }

    /**
     * Returns the X.509 trust managers of the factory.
     */
    public TrustManager[] getTrustManagers() {
	javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
	java.util.Vector x509 = new java.util.Vector();
	for (int i = 0; i < managers.length; i++) {
	    if (managers[i] instanceof X509TrustManager)
		x509.addElement(new X509Trust((X509TrustManager) managers[i]));
	}
	TrustManager[] result = new TrustManager[x509.size()];
	x509.copyInto(result);
	return result;
    }

    private static class X509Trust implements TrustManager, X509TrustManager {
	private X509TrustManager tm;

	X509Trust(X509TrustManager tm) {
	    this.tm = tm;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	    tm.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	    tm.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
	    return tm.getAcceptedIssuers();
	}
    }
}
