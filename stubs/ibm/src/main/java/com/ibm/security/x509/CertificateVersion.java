// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** The version field of a certificate: 0 for v1, 2 for v3. */
public class CertificateVersion {
	final int version;

	public CertificateVersion(int version) {
		this.version = version;
	}
}
