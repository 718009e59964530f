// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** A signature algorithm, by its standard name (for example "SHA256withRSA"). */
public class AlgorithmId {
	private final String name;

	private AlgorithmId(String name) {
		this.name = name;
	}

	public static AlgorithmId get(String name) {
		return new AlgorithmId(name);
	}

	public String getName() {
		return name;
	}
}
