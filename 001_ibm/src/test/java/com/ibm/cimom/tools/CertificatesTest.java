/*
 * Checks CertificateManager in two ways. Its main, run in a child JVM with root as the working
 * directory, must create the truststore named in root/cimom.properties, and the JDK's own KeyStore
 * and TLS classes must be able to use that store. The expiry test swaps TransactionThread's static
 * log and parms for its own and restores them in finally, so other tests see the originals.
 */
package com.ibm.cimom.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cimom.util.GlobalParms;
import com.ibm.cimom.util.LogHelper;
import com.ibm.http.TransactionThread;
import com.ibm.http.TrustStoreThread;
import com.ibm.itccli.ToolProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The certificates of the CIMOM: CertificateManager main writes the truststore, whose server
 * key JDK 17 TLS accepts, and TrustStoreThread warns about a certificate near its expiry.
 */
public class CertificatesTest {

	private File root;

	/**
	 * Each test gets its own root, whose cimom.properties names truststore.jks there with password
	 * secret.
	 */
	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("certificates").toFile();
		write("cimom.properties", "truststore=" + new File(root, "truststore.jks").getPath()
			+ "\ntrustpassword=secret\n");
	}

	@After
	public void tearDown() {
		// Deletes only the files directly in root, then root itself.
		File[] l = root.listFiles();
		for (int i = 0; i < l.length; i++) {
			l[i].delete();
		}
		root.delete();
	}

	/** Main writes a signer and a server entry that the JDK reads back and serves TLS with. */
	@Test
	public void mainWritesTruststoreForTls() throws Exception {
		// The child JVM runs on the test's class path; its output goes to out.txt, and exit code 0
		// is required.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "com.ibm.cimom.tools.CertificateManager")
			.directory(root).redirectErrorStream(true).redirectOutput(new File(root, "out.txt")).start();
		assertEquals(0, p.waitFor());

		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(new File(root, "truststore.jks")), "secret".toCharArray());
		// Exactly two entries: the signer as a trusted certificate, and the server as a key entry
		// whose chain is the server certificate followed by the signer.
		assertEquals(2, ks.size());
		assertTrue(ks.isCertificateEntry("CIMOMsigner"));
		assertTrue(ks.isKeyEntry("CIMOMserver"));
		java.security.cert.Certificate[] chain = ks.getCertificateChain("CIMOMserver");
		assertEquals(2, chain.length);
		// verify throws unless the server certificate was signed with the signer's key.
		chain[0].verify(ks.getCertificate("CIMOMsigner").getPublicKey());
		assertEquals(100001, ((X509Certificate) chain[0]).getSerialNumber().intValue());

		// a TLS handshake of the JDK with the server key, trusting the signer
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		KeyStore trusted = KeyStore.getInstance("JKS");
		// load(null, null) starts an empty store. Because only the signer is trusted, the
		// handshake passes only through the chain that main wrote.
		trusted.load(null, null);
		trusted.setCertificateEntry("signer", ks.getCertificate("CIMOMsigner"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 picks a free port. The accept thread does the server side of one handshake and
		// ignores its own errors, since the client's handshake and the subject check decide the
		// test.
		final SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 1,
			java.net.InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread() {
			public void run() {
				try {
					SSLSocket s = (SSLSocket) server.accept();
					s.startHandshake();
					s.close();
				} catch (Exception e) {
				}
			}
		};
		accept.start();
		SSLSocket client = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort());
		client.startHandshake();
		// RFC 2253 names have no space after commas, so spaces are put back before comparing.
		assertEquals("CN=CIMOMserver, OU=Software Development, O=IBM Corporation, C=USA",
			((X509Certificate) client.getSession().getPeerCertificates()[0]).getSubjectX500Principal().getName(
				javax.security.auth.x500.X500Principal.RFC2253).replace(",", ", "));
		client.close();
		accept.join(10000);
		server.close();
	}

	/** A truststore that the configured password does not open is left as it was. */
	@Test
	public void truststoreWithOtherPasswordIsKept() throws Exception {
		// The first run creates the store; its bytes are kept so they can be compared after a
		// second run with password other.
		String r = ToolProcess.run(root, "com.ibm.cimom.tools.CertificateManager");
		assertTrue(r, r.startsWith("rc=0"));
		byte[] store = Files.readAllBytes(new File(root, "truststore.jks").toPath());
		write("cimom.properties", "truststore=" + new File(root, "truststore.jks").getPath()
			+ "\ntrustpassword=other\n");
		ToolProcess.run(root, "com.ibm.cimom.tools.CertificateManager");
		assertTrue(Arrays.equals(store, Files.readAllBytes(new File(root, "truststore.jks").toPath())));
	}

	/** A server certificate that expires in three days is reported. */
	@Test
	public void trustStoreThreadWarnsBeforeExpiry() throws Exception {
		// All five logger files point into root, so tearDown removes them.
		write("logger.properties", "message.logger.file=" + new File(root, "cimom.log").getPath()
			+ "\nsecurity.logger.file=" + new File(root, "security.log").getPath()
			+ "\ntrace.logger.file=" + new File(root, "trace.log").getPath()
			+ "\nservice.logger.file=" + new File(root, "service.log").getPath()
			+ "\nindication.logger.file=" + new File(root, "indication.log").getPath() + "\n");
		final Vector messages = new Vector();
		// The static log and parms are saved here and put back in finally.
		LogHelper log = TransactionThread.log;
		GlobalParms parms = TransactionThread.globalParms;
		// Records the key of each security message. Exceptions are silenced, so a failure shows up
		// only as a missing message.
		TransactionThread.log = new LogHelper("CIMOM", new File(root, "logger.properties").getPath(), null) {
			public void securityInfo(String key, Object[] params) {
				messages.add(key);
			}
			public void exception(Throwable t) {
			}
		};
		TransactionThread.globalParms = new GlobalParms(root.getPath(), "cimom.properties");
		try {
			CertificateManager cm = new CertificateManager();
			// A server certificate with serial 100001 and a validity of 3, signed by a fresh CA
			// certificate named CIMOMsigner; the assertion below expects it to be reported with 2
			// days left.
			cm.signCertificate(cm.generateCertificate("CIMOMserver", "100001", 3),
				cm.generateCACertificate("CIMOMsigner"));

			// Runs as a daemon so it cannot keep the JVM alive. Polling stops after about 10
			// seconds or at the first "will expire in" message, and then the thread is
			// interrupted.
			TrustStoreThread thread = new TrustStoreThread(new Date());
			thread.setDaemon(true);
			thread.start();
			for (int i = 0; i < 100 && messages.toString().indexOf("will expire in") < 0; i++) {
				Thread.sleep(100);
			}
			thread.interrupt();
			thread.join(10000);
			assertTrue(messages.toString(), messages.toString().indexOf("cimomserver will expire in: 2 days") >= 0);
			// The signer must not be reported.
			assertTrue(messages.toString(), messages.toString().indexOf("cimomsigner will expire") < 0);
		} finally {
			TransactionThread.log = log;
			TransactionThread.globalParms = parms;
		}
	}

	private void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}
}
