// Stand-in for IBM's null trust security provider, written over javax.net.ssl: it supplies the
// trust manager factory "Null_Trust" that a CIMOM client uses when server authentication is off.
package com.ibm.cimom.security;

import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * Provides the TrustManagerFactory algorithm "Null_Trust", whose trust manager accepts every
 * certificate chain.
 */
public class IBMNullTrustProvider extends Provider {

    public IBMNullTrustProvider() {
	super("IBMNullTrustProvider", 1.0, "Trust manager factory Null_Trust, which trusts every certificate");
	put("TrustManagerFactory.Null_Trust", NullTrustManagerFactory.class.getName());
    }

    /**
     * The factory of the "Null_Trust" algorithm.
     */
    public static class NullTrustManagerFactory extends TrustManagerFactorySpi {

	public NullTrustManagerFactory() {
	}

	protected void engineInit(KeyStore ks) {
	}

	protected void engineInit(ManagerFactoryParameters spec) {
	}

	protected TrustManager[] engineGetTrustManagers() {
	    return new TrustManager[] { new NullTrustManager() };
	}
    }

    private static class NullTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
	    return new X509Certificate[0];
	}
    }
}
