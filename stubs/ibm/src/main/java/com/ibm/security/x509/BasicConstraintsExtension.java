// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;

/** The basic constraints extension: whether the subject is a CA, and the path length (-1: none). */
public class BasicConstraintsExtension {
	final Extension extension;

	public BasicConstraintsExtension(boolean ca, int pathLength) throws java.io.IOException {
		BasicConstraints value = ca && pathLength >= 0 ? new BasicConstraints(pathLength) : new BasicConstraints(ca);
		extension = new Extension(Extension.basicConstraints, true, value.getEncoded());
	}

	public String getName() {
		return "BasicConstraints";
	}
}
