// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.Extension;

/** The extensions of a certificate, by name. */
public class CertificateExtensions {
	final Map extensions = new LinkedHashMap();

	public void set(String name, Object extension) {
		extensions.put(name, extension);
	}

	Iterator iterator() {
		return extensions.values().iterator();
	}

	static Extension extension(Object o) {
		if (o instanceof BasicConstraintsExtension) return ((BasicConstraintsExtension) o).extension;
		if (o instanceof SubjectKeyIdentifierExtension) return ((SubjectKeyIdentifierExtension) o).extension;
		if (o instanceof AuthorityKeyIdentifierExtension) return ((AuthorityKeyIdentifierExtension) o).extension;
		throw new IllegalArgumentException("unknown extension " + o);
	}
}
