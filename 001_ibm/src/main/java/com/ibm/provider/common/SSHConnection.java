package com.ibm.provider.common;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One SSH session to the command line of a device. Each command runs in its own exec channel:
 * the lines it prints are appended to the caller's vector and its exit status is the return code
 * of the command. The TCP port is read from the system property svc.ssh.port (default 22).
 * The host key seen first at an address is kept for the life of the process; another key at
 * that address later gives an InvalidFingerprintException.
 */
public class SSHConnection {
	/** time limit of a command when the caller gives none */
	public static final long DEFAULT_TIMEOUT = 120000L;
	/**
	 * In milliseconds. It is used both for the session connect and for opening each exec channel.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	/**
	 * Shared by all connections. It maps "host:port" to the first host key accepted there and is
	 * guarded by synchronizing on the table itself.
	 */
	private static final Hashtable fingerprints = new Hashtable();

	protected Session session;

	/**
	 * Opens a session.
	 * @param host address of the device
	 * @param user user name
	 * @param password password, used when keyFile is null
	 * @param keyFile private key file (OpenSSH or PuTTY format) or null for password login
	 */
	public SSHConnection(String host, String user, String password, String keyFile)
		throws JSchException, InvalidFingerprintException {
		JSch jsch = new JSch();
		// Integer.getInteger falls back to 22 when the property is missing or is not a number.
		int port = Integer.getInteger("svc.ssh.port", 22).intValue();
		if (keyFile != null) {
			jsch.addIdentity(keyFile);
		}
		String address = host + ":" + port;
		HostKey trusted;
		synchronized (fingerprints) {
			trusted = (HostKey) fingerprints.get(address);
		}
		session = jsch.getSession(user, host, port);
		// With a remembered key, only that key is accepted. On the first connection to an address
		// any key is accepted and then remembered below.
		if (trusted != null) {
			jsch.getHostKeyRepository().add(trusted, null);
			session.setConfig("StrictHostKeyChecking", "yes");
		} else {
			session.setConfig("StrictHostKeyChecking", "no");
		}
		if (keyFile != null) {
			session.setConfig("PreferredAuthentications", "publickey");
		} else {
			session.setPassword(password);
			session.setConfig("PreferredAuthentications", "password");
		}
		try {
			session.connect(CONNECT_TIMEOUT);
		} catch (JSchException e) {
			// A host key that differs from the remembered one is reported as
			// InvalidFingerprintException, so callers can tell it from a login failure. Any other
			// failure is rethrown as it is.
			HostKey seen = session.getHostKey();
			if (trusted != null && seen != null
				&& !trusted.getFingerPrint(jsch).equals(seen.getFingerPrint(jsch))) {
				throw new InvalidFingerprintException(address);
			}
			throw e;
		}
		String fingerprint = session.getHostKey().getFingerPrint(jsch);
		// Checked again under the lock, because another thread may have stored a key for the
		// address since the lookup above.
		synchronized (fingerprints) {
			HostKey known = (HostKey) fingerprints.get(address);
			if (known != null && !known.getFingerPrint(jsch).equals(fingerprint)) {
				session.disconnect();
				throw new InvalidFingerprintException(address);
			}
			fingerprints.put(address, session.getHostKey());
		}
	}

	public int sendCommand(String command, Vector out) throws TimeLimitExceededException, IOException {
		return sendCommand(command, out, DEFAULT_TIMEOUT);
	}

	/**
	 * Runs one command and appends its output lines (standard output, then standard error) to out.
	 * @return the exit status of the command
	 */
	public int sendCommand(String command, Vector out, long timeout) throws TimeLimitExceededException, IOException {
		ChannelExec channel;
		InputStream in;
		InputStream err;
		try {
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			in = channel.getInputStream();
			err = channel.getErrStream();
			channel.connect(CONNECT_TIMEOUT);
		} catch (JSchException e) {
			throw new IOException(e.getMessage());
		}
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + timeout;
		try {
			while (true) {
				// The non-short-circuit | drains both streams on every pass, so stderr is read
				// even when stdout had data.
				boolean read = drain(in, stdout) | drain(err, stderr);
				// The loop ends only once the channel is closed and both streams are empty, so
				// output written just before the close is still collected.
				if (channel.isClosed() && in.available() == 0 && err.available() == 0) {
					break;
				}
				if (System.currentTimeMillis() > end) {
					throw new TimeLimitExceededException(command);
				}
				// Sleeps 10 ms only when neither stream had data.
				if (!read) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						throw new IOException("interrupted");
					}
				}
			}
		} finally {
			// The channel is disconnected on timeout and I/O errors too. The session stays open
			// for further commands.
			channel.disconnect();
		}
		// All stdout lines come first, then all stderr lines. They are not interleaved.
		addLines(stdout, out);
		addLines(stderr, out);
		return channel.getExitStatus();
	}

	private static boolean drain(InputStream in, ByteArrayOutputStream to) throws IOException {
		int n = in.available();
		if (n <= 0) {
			return false;
		}
		byte[] buf = new byte[n];
		// read may return fewer bytes than available reported, and only those are kept.
		n = in.read(buf, 0, n);
		if (n > 0) {
			to.write(buf, 0, n);
		}
		return n > 0;
	}

	private static void addLines(ByteArrayOutputStream bytes, Vector out) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
			new ByteArrayInputStream(bytes.toByteArray()), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			out.addElement(line);
		}
	}

	public void close() {
		if (session != null) {
			session.disconnect();
		}
	}
}
