package com.ibm.cimom.tools;

import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.AuthorityKeyIdentifierExtension;
import com.ibm.security.x509.BasicConstraintsExtension;
import com.ibm.security.x509.CertificateAlgorithmId;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.CertificateIssuerName;
import com.ibm.security.x509.CertificateSerialNumber;
import com.ibm.security.x509.CertificateSubjectName;
import com.ibm.security.x509.CertificateValidity;
import com.ibm.security.x509.CertificateVersion;
import com.ibm.security.x509.CertificateX509Key;
import com.ibm.security.x509.KeyIdentifier;
import com.ibm.security.x509.SubjectKeyIdentifierExtension;
import com.ibm.security.x509.X500Name;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Generates X509 Certificates.
 *
 */
public class CertificateManager
{

	/**
	 * Static, so every new CertificateManager replaces the provider seen by all instances; the
	 * truststore path and password always come from the most recently constructed one.
	 */
	private static SecurityProvider securityProvider;
	private KeyStore ks;
	/**
	 * Static and public, so setDaysValid on one instance changes the default validity for every
	 * instance.
	 */
	public static int validDays = 365;		// certificate valid for next year
	private Date firstDate;		// certificate valid beginning today


	/**
	 * The organizationName is used as a message for the certificate to identify the creator.
	 */
	private String organizationName = "IBM Corporation";
	/**
	 * The organizationalUnit is used as a message for the certificate to identify the creator.
	 */
	private String organizationalUnit = "Software Development";
	/**
	 * The countryName is used as a message for the certificate to identify the creator.
	 */
	private String countryName = "USA";
	
	/**
	 * Constructs a Certificate Manager. Loads the truststore named by the security provider,
	 * or starts an empty one if the file does not exist.
	 * The current date is set as the first date that the certificates are valid.
	 */
	public CertificateManager()
	{
		securityProvider = new SecurityProvider();
		ks = null;

		try
		{
			// Trust Store
			ks = KeyStore.getInstance("JKS");

			try
			{
			// The truststore password is also used to open the file; a wrong password throws here
			// and leaves ks created but not loaded.
			ks.load(new FileInputStream(securityProvider.getTrustStore()),securityProvider.getPassWord().toCharArray());
			}
			catch(FileNotFoundException e)
			{
				// Loading from a null stream initialises an empty keystore, so the first run
				// creates the store instead of failing.
				ks.load(null,securityProvider.getPassWord().toCharArray());
			}
		}
		catch (Exception e) {
			// Any other load failure is only printed; later keystore calls may then throw, and
			// those are caught and printed too.
			e.printStackTrace();
			ks = null;
		}

		//set up the first date as now
		java.util.Date date = new java.util.Date();
		// All certificates made by this instance start their validity at this moment until
		// setFirstDate is called again.
		firstDate = date;
	}

	/**
	 * returns the # of days that the certificates are valid for.  365 default.
	 * @return int the number of days than certificates are valid for.
	 */
	public int getDaysValid()
	{
		return( validDays );
	}

	/**
	 *  sets the # of the days for which the certificate is valid.
	 *  @param days int number of days that certificates are valid.
	 */
	public void setDaysValid( int days)
	{
		// No range check; zero or a negative value gives an end date at or before the start date.
		validDays = days;
	}

	public Date getFirstDate()
	{
		return(firstDate);
	}

	public void setFirstDate()
	{
		java.util.Date now = new java.util.Date();
		firstDate = now;
	}
	/**
	 * Write out the keystore.
	 */
	public void saveKeyStore() {
		FileOutputStream fos;

		if (ks != null) {
			try
			{
				// The stream is never closed, so on some platforms the file stays locked until the
				// object is collected.
				fos = new FileOutputStream(securityProvider.getTrustStore());
				// Overwrites the whole truststore file with the in-memory contents, including any
				// entries removed by deleteAlias.
				ks.store(fos,securityProvider.getPassWord().toCharArray()); //save the entries into the keystore file
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Delete the alias from the keystore
	 * @param alias String the name of the certificate 
	 */
	private void deleteAlias(String alias)
	{
		Enumeration e;
		String tmp;
		
		try
		{
			e = ks.aliases();
			while(e.hasMoreElements())
			{
				tmp = (String)e.nextElement();
				// The match is case-sensitive here, while JKS may treat aliases
				// case-insensitively, so a differently cased alias can survive and then be
				// overwritten by setCertificateEntry.
				if (tmp.equals(alias))
				{
					ks.deleteEntry(tmp);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Saves the certificate in the keystore.
	 * @param cert the certificate
	 */
	private void saveCertificate(Certificate cert) 
	{
		// Any existing entry under the same name is removed first, so the new certificate replaces
		// it rather than adding a duplicate.
		deleteAlias(cert.getCertificateName());
		try {
			ks.setCertificateEntry(cert.getCertificateName(),cert.getCert());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the certificate in the keystore with a key entry.
	 * @param cert the signed certificate
	 */
	private void saveKey(Certificate cert) 
	{
		deleteAlias(cert.getCertificateName());
		try {
			// The private key entry is protected by the truststore password, and getCertArray must
			// hold the chain leaf first, which signCertificate ensures by setting the signed cert
			// before adding the CA cert.
			ks.setKeyEntry(cert.getCertificateName(), cert.getPrivateKey(), securityProvider.getPassWord().toCharArray(), cert.getCertArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		CertificateManager cm = new CertificateManager();

		String clientName = "CIMOMserver";
		// The CA must be generated first: signCertificate needs its private key and kid, which are
		// only set by signCACertificate.
		Certificate caCert = cm.generateCACertificate("CIMOMsigner");
		Certificate clientCert = cm.generateCertificate(clientName, "100001");
		
		cm.signCertificate(clientCert, caCert);
	}

	/**
	 * Generates an unsigned Certificate with the given serial number,
	 * valid for the default number of days.
	 * @param name - the name to be certified
	 * @param serialNumber - the number for generating the serial number.
	 * @return Certificate  - the new Certificate.
	 */
	public Certificate generateCertificate(String name, String serialNumber) 
	{
		return(generateCertificate(name, serialNumber, validDays));
	}
	
	/**
	 * Generates an unsigned Certificate with the given serial number.
	 * @param name - the name to be certified
	 * @param serialNumber - the number for generating the serial number.
	 * @param days - the number of days that the certificate will be valid.
	 * @return Certificate  - the new Certificate.
	 */
	public Certificate generateCertificate(String name, String serialNumber, int days) 
	{
		Certificate cert;
		CertificateValidity validity;

		// Throws NumberFormatException for null or non-decimal text, which this method does not
		// catch.
		BigInteger sn = new BigInteger(serialNumber);

		java.util.Date today = new java.util.Date();
		// The product is computed in long, so large day counts do not overflow int; for example
		// 365 days gives 31,536,000,000 ms.
		today.setTime( firstDate.getTime() + (3600000L * days * 24L));

		validity = new CertificateValidity(firstDate, today );

		cert = new Certificate(name, organizationalUnit, organizationName, countryName, validity,sn);

		return(cert);
	}

	/**
	 * Generates a self-signed CA Certificate with serial number 0 and stores it in the keystore.
	 * @param name - the name of the CA certificate
	 * @return Certificate  - the signed Certificate.
	 */
	public Certificate generateCACertificate(String name) 
	{
		Certificate cert;
		CertificateValidity validity;

		// The CA always gets serial 0 and always uses validDays, not a caller-chosen period.
		BigInteger sn = new BigInteger("0");

		java.util.Date today = new java.util.Date();
		today.setTime( firstDate.getTime() + (3600000L * validDays * 24L));

		validity = new CertificateValidity(firstDate, today );

		cert = new Certificate(name, organizationalUnit, organizationName, countryName, validity,sn);
		
		signCACertificate(cert);
		
		return(cert);
	}

	/**
	 * Generates a key pair for the certificate, signs it with the CA certificate
	 * and stores it with its key in the keystore.
	 * @param cert - the certificate to be signed
	 * @param caCert - the CA certificate used for signing
	 */
	public void signCertificate(Certificate cert, Certificate caCert) 
	{
		try {
			
			String keyType = "RSA";
			String algorithm = "SHA256withRSA";
			int keysize = 2048;


			X500Name subjectName = cert.getX500Name();
			X500Name caName = caCert.getX500Name();
			CertificateValidity validity = cert.getValidity();

			KeyPairGenerator kpg;
			KeyPair kp;
			PublicKey pubkey;
			PrivateKey privkey;

			kpg = KeyPairGenerator.getInstance(keyType);
			kpg.initialize(keysize, new SecureRandom());
			kp = kpg.generateKeyPair();

			// Retrieve the public, private key pair
			pubkey = kp.getPublic();
			privkey = kp.getPrivate();

			
			// The key pair is generated here, not in generateCertificate, so an unsigned
			// Certificate has no keys until this runs.
			cert.setPrivateKey(privkey);
			cert.setPublicKey(pubkey);
			
			// we need the KID for the certificate and issuer

			byte[] certKid = computeKID(pubkey, false);
			// This is null if signCACertificate failed, and the AuthorityKeyIdentifier
			// construction below then fails too.
			byte[] caKid = caCert.getKid();
			cert.setKid(certKid);


			// Sign the cert to identify the algorithm that's used.

			String digestAlgorithm = algorithm;
			Signature sig = Signature.getInstance(digestAlgorithm);
			sig.initSign(privkey);


			// Create the certificate, encode its info and sign the encoded cert.
			AlgorithmId algID = AlgorithmId.get(sig.getAlgorithm());
			X509CertInfo info = new X509CertInfo();
			// Value 2 encodes an X.509 version 3 certificate, which is required for the extensions
			// set below.
			info.set("version", new CertificateVersion(2));
			info.set("serialNumber", new CertificateSerialNumber(cert.getSerialNumber()));
			info.set("algorithmID",  new CertificateAlgorithmId(algID));
			info.set("subject", new CertificateSubjectName(subjectName));
			info.set("key", new CertificateX509Key(pubkey));
			info.set("validity", validity);
			info.set("issuer", new CertificateIssuerName(caName)); 
			// Marks the certificate as an end entity, not a CA.
			BasicConstraintsExtension extension = new BasicConstraintsExtension(false, -1);

			// Set the Basic Constraints extension.
			CertificateExtensions extensions = new CertificateExtensions();
			extensions.set(extension.getName(), extension);


			// Create SubjectKeyIdentifier extension
			SubjectKeyIdentifierExtension subKey = new SubjectKeyIdentifierExtension(certKid);
			// AuthorityKeyIdentifier Extension
			AuthorityKeyIdentifierExtension authKey = new AuthorityKeyIdentifierExtension(new KeyIdentifier(caKid), null, null);

			extensions.set("x509.info.extensions.SubjectKeyIdentifier",subKey );
			extensions.set("x509.info.extensions.AuthorityKeyIdentifier",authKey );

			// Set the extensions block in the info
			info.set("extensions", extensions);

			// Sign the certificate with the CA private key.
			X509CertImpl signedCert = new X509CertImpl(info);
			// The issuer name and signature come from the CA, so the client certificate chains to
			// caCert.
			signedCert.sign(caCert.getPrivateKey(), algorithm);
			
			cert.setCert(signedCert);
			// Appended after setCert so the chain is ordered leaf first, then CA.
			cert.addCert(caCert.getCert());
			saveKey(cert);
			// Every signing rewrites the truststore file immediately.
			saveKeyStore();

		} catch (Exception e) {
			System.out.println("CertificateManager: Caught exception");
			e.printStackTrace();
		}
	}

	/**
	 * Generates a key pair for the CA certificate, signs it with its own key
	 * and stores it in the keystore.
	 * It is a self-signed certificate
	 */
	private void signCACertificate(Certificate cert) 
	{
		try {
			
			String keyType = "RSA";
			String algorithm = "SHA256withRSA";
			int keysize = 2048;

			X500Name subjectName = cert.getX500Name();
			CertificateValidity validity = cert.getValidity();

			KeyPairGenerator kpg;
			KeyPair kp;
			PublicKey pubkey;
			PrivateKey privkey;

			kpg = KeyPairGenerator.getInstance(keyType);
			kpg.initialize(keysize, new SecureRandom());
			kp = kpg.generateKeyPair();

			// Retrieve the public, private key pair
			pubkey = kp.getPublic();
			privkey = kp.getPrivate();

			cert.setPublicKey(pubkey);
			cert.setPrivateKey(privkey);

			// creating a kid for the key identifier extensions

			byte[] kid = computeKID(pubkey, false);
			cert.setKid(kid);

			// Sign the cert to identify the algorithm that's used.

			String digestAlgorithm = algorithm;
			Signature sig = Signature.getInstance(digestAlgorithm);
			sig.initSign(privkey);


			// Create the certificate, encode its info and sign the encoded cert.
			AlgorithmId algID = AlgorithmId.get(sig.getAlgorithm());
			X509CertInfo info = new X509CertInfo();
			info.set("version", new CertificateVersion(2));
			info.set("serialNumber", new CertificateSerialNumber(0));
			info.set("algorithmID",  new CertificateAlgorithmId(algID));
			info.set("subject", new CertificateSubjectName(subjectName));
			info.set("key", new CertificateX509Key(pubkey));
			info.set("validity", validity);
			// Issuer equals subject and the same kid is used for both key identifier extensions,
			// which makes the certificate self-signed.
			info.set("issuer", new CertificateIssuerName(subjectName)); //Cert must be its own issuer

			BasicConstraintsExtension extension = new BasicConstraintsExtension(true, -1);

			// Set the Basic Constraints extension.
			CertificateExtensions extensions = new CertificateExtensions();
			extensions.set(extension.getName(), extension);
			

			// Create SubjectKeyIdentifier extension
			SubjectKeyIdentifierExtension subKey = new SubjectKeyIdentifierExtension(kid);
			// AuthorityKeyIdentifier Extension
			AuthorityKeyIdentifierExtension authKey = new AuthorityKeyIdentifierExtension(new KeyIdentifier(kid), null, null);
			

			extensions.set("x509.info.extensions.SubjectKeyIdentifier",subKey );
			extensions.set("x509.info.extensions.AuthorityKeyIdentifier",authKey );

			// Set the extensions block in the info
			info.set("extensions", extensions);

			// Sign the certificate with its own private key.
			X509CertImpl signedCert = new X509CertImpl(info);
			signedCert.sign(privkey, algorithm);

			cert.setCert(signedCert);
			// Stored as a trusted certificate entry only; the CA private key stays in memory on
			// the Certificate and is not written to the keystore.
			saveCertificate(cert);
			saveKeyStore();

		} catch (Exception e) {
			System.out.println("CertificateManager: Caught exception");
			e.printStackTrace();
		}
	}

	//****************************************************************
	/**
	 * Given a byte array (which is a DER encoded public key)
	 * return its offset (i.e. the first byte after the lenght).
	 * @param derKey - the byte[] which is the DER encoded public key
	 * @returns int - the offset of the end of the length bytes.
	 */
	
	//****************************************************************
	private static int getOff(byte[] derKey) {
		if(derKey == null){
			return 0;
		}
		
		if (derKey.length < 2){
			return derKey.length;
		}

		// DER length: a clear high bit means the length fits in byte 1, so content starts at
		// offset 2; for example 0x82 means two more length bytes follow, giving offset 4.
		if ((derKey[1] & (byte)0x80) == 0){
			return 2;
		} else {
			return (2 + (derKey[1] & (byte)0x7F));
		}

	}
	
	//****************************************************************
	/**
	 * compute the KID information for the certificate
	 * @param rsaKey - the public key
	 * @param fortyBitFingerPrint - if true, return a shortened 8 byte identifier
	 */
	//****************************************************************
	private byte[] computeKID(PublicKey rsaKey, boolean 
	fortyBitFingerPrint) throws NoSuchAlgorithmException 
	{

		byte[] secretValue;
		

		byte[] derKey = rsaKey.getEncoded();

		if(derKey == null){
			return null;
		}

		// So the way to compute the secret value is just to 
		// set that part of the derKey after the length to be
		// the secret value.
		// I.E. remove the header and length byte(s)

		secretValue = derKey;
		// The offset is taken from the outer SEQUENCE header of the encoded key, and the digest
		// covers everything after it plus one byte.
		int secretOff = getOff(derKey);

		// add one to go past the unused bits stuff
		secretOff +=1;
		// Guards against a short or truncated encoding; callers then receive null as the kid.
		if(secretOff >= secretValue.length){
			return null;
		}
		
		// The digest is MD5 (16 bytes), so the full kid is 16 bytes long.
		MessageDigest md5Hasher = MessageDigest.getInstance("MD5" );
		md5Hasher.update(secretValue, secretOff, secretValue.length  - secretOff);
		if(fortyBitFingerPrint){
			// just grab the last 8 bytes
			byte[] bigHash = md5Hasher.digest();
			byte[] ret = new byte[8];
			for(int i = 0; i < 8; i++){
				// Takes the last 8 of the 16 digest bytes, i.e. indices 8 to 15.
				ret[i] = bigHash[i + bigHash.length - 8];
			}
			//modify the first 4 bits to indicate length
			byte b = (byte)((byte)0x0F & ret[0]);  // clear of msb
			// The top nibble of the first byte is forced to 0100 while the low nibble is kept from
			// the hash.
			b = (byte)(b | (byte)0x40);
			ret[0] = b;
			return(ret);
		}else{
			return(md5Hasher.digest());
		}
	}

	/**
	 * Only the certificate is written; the private key argument is ignored.
	 */
	private void write(String fileName, java.security.cert.Certificate cert, PrivateKey pk) throws FileNotFoundException, CertificateEncodingException, IOException{
			// writing the cert out to a file:
			String fName = fileName + ".cer";
			FileOutputStream fos = new FileOutputStream(fName);
			fos.write(cert.getEncoded());
			fos.close();
	}

}
