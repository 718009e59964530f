// Stand-in for com.ibm.security.x509 (the X.509 certificate classes of the IBM JDK) over
// BouncyCastle: only the members that com.ibm.cimom.tools.CertificateManager calls.
package com.ibm.security.x509;

/** A distinguished name made of common name, organizational unit, organization and country. */
public class X500Name {
	final org.bouncycastle.asn1.x500.X500Name name;

	public X500Name(String commonName, String organizationUnit, String organizationName, String country) {
		// Written in this order so that the encoded name lists the country first and CN last,
		// which tools print as "CN=..., OU=..., O=..., C=...".
		name = new org.bouncycastle.asn1.x500.X500Name("C=" + country + ",O=" + organizationName
			+ ",OU=" + organizationUnit + ",CN=" + commonName);
	}

	public String toString() {
		return name.toString();
	}
}
