package com.ibm.cimom.tools;

import com.ibm.security.x509.CertificateValidity;
import com.ibm.security.x509.X500Name;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

/**
 * A certificate that CertificateManager generates: its name and the parts of its distinguished
 * name, its validity and serial number, its keys and key identifier, and once it is signed the
 * certificate chain, leaf first.
 */
public class Certificate
{
	private String certificateName;
	private String organizationalUnit;
	private String organizationName;
	private String countryName;
	private CertificateValidity validity;
	private BigInteger serialNumber;
	private PrivateKey privateKey;
	private PublicKey publicKey;
	private byte[] kid;
	/**
	 * The chain is leaf first: setCert puts the signed certificate at the front, and addCert
	 * appends the issuers after it in order.
	 */
	private Vector chain = new Vector();

	public Certificate(String name, String organizationalUnit, String organizationName,
		String countryName, CertificateValidity validity, BigInteger serialNumber)
	{
		this.certificateName = name;
		this.organizationalUnit = organizationalUnit;
		this.organizationName = organizationName;
		this.countryName = countryName;
		this.validity = validity;
		this.serialNumber = serialNumber;
	}

	public String getCertificateName() { return certificateName; }

	/**
	 * @return the distinguished name: the certificate name as common name, and the unit,
	 * organization and country
	 */
	public X500Name getX500Name() throws IOException
	{
		return new X500Name(certificateName, organizationalUnit, organizationName, countryName);
	}

	public CertificateValidity getValidity() { return validity; }

	public BigInteger getSerialNumber() { return serialNumber; }

	public PrivateKey getPrivateKey() { return privateKey; }

	public void setPrivateKey(PrivateKey privateKey) { this.privateKey = privateKey; }

	public void setPublicKey(PublicKey publicKey) { this.publicKey = publicKey; }

	public byte[] getKid() { return kid; }

	public void setKid(byte[] kid) { this.kid = kid; }

	/**
	 * Starts the chain with the signed certificate.
	 */
	public void setCert(java.security.cert.Certificate cert)
	{
		// Clearing first means signing again replaces the whole chain, issuers included.
		chain.clear();
		chain.add(cert);
	}

	public java.security.cert.Certificate getCert()
	{
		// This is null until setCert or addCert has run.
		return chain.isEmpty() ? null : (java.security.cert.Certificate)chain.firstElement();
	}

	/**
	 * Adds a certificate of the chain, after those already there.
	 */
	public void addCert(java.security.cert.Certificate cert) { chain.add(cert); }

	public java.security.cert.Certificate[] getCertArray()
	{
		// Before signing this is an empty array, not null; the elements keep the chain order, leaf
		// first.
		return (java.security.cert.Certificate[])chain.toArray(new java.security.cert.Certificate[chain.size()]);
	}
}
