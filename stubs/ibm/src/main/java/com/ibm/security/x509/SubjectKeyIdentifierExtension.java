// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

/** The subject key identifier extension. */
public class SubjectKeyIdentifierExtension {
	final Extension extension;

	public SubjectKeyIdentifierExtension(byte[] keyId) throws java.io.IOException {
		extension = new Extension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId).getEncoded());
	}
}
