// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a certificate to be signed, set by name: version, serialNumber, algorithmID,
 * subject, key, validity, issuer, extensions.
 */
public class X509CertInfo {
	final Map fields = new HashMap();

	public void set(String name, Object value) {
		fields.put(name, value);
	}

	Object get(String name) {
		Object value = fields.get(name);
		if (value == null) {
			throw new IllegalStateException("certificate field " + name + " is not set");
		}
		return value;
	}
}
