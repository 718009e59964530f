// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;

/** The authority key identifier extension; only the key identifier of the issuer is used. */
public class AuthorityKeyIdentifierExtension {
	final Extension extension;

	public AuthorityKeyIdentifierExtension(KeyIdentifier keyId, Object issuerNames, Object serial)
		throws java.io.IOException {
		extension = new Extension(Extension.authorityKeyIdentifier, false,
			new AuthorityKeyIdentifier(keyId.id).getEncoded());
	}
}
