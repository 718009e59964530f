// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** A key identifier (a hash of the public key). */
public class KeyIdentifier {
	final byte[] id;

	public KeyIdentifier(byte[] id) {
		this.id = id;
	}
}
