// Stand-in for the IBM JSSE 1.x API (com.ibm.net.ssl), written over javax.net.ssl: the key
// manager factory of the CIMOM's HTTPS server and clients.
package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;

/**
 * Key managers over a key store. The IBM algorithm name "IbmX509" stands for the JDK's default
 * algorithm; other names are passed on.
 */
public class KeyManagerFactory {

    private javax.net.ssl.KeyManagerFactory factory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
	this.factory = factory;
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
	if ("IbmX509".equalsIgnoreCase(algorithm))
	    algorithm = javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
	return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks, char[] password)
	throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
	factory.init(ks, password);
    }

    public KeyManager[] getKeyManagers() {
	return factory.getKeyManagers();
    }
}
