// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.security.PublicKey;

/** The public key field of a certificate. */
public class CertificateX509Key {
	final PublicKey key;

	public CertificateX509Key(PublicKey key) {
		this.key = key;
	}
}
