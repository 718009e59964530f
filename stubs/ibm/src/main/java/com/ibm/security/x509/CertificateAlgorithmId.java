// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** The signature algorithm field of a certificate. */
public class CertificateAlgorithmId {
	final AlgorithmId algorithmId;

	public CertificateAlgorithmId(AlgorithmId algorithmId) {
		this.algorithmId = algorithmId;
	}
}
