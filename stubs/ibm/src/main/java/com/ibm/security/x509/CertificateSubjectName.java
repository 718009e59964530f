// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** The subject field of a certificate. */
public class CertificateSubjectName {
	final X500Name name;

	public CertificateSubjectName(X500Name name) {
		this.name = name;
	}
}
