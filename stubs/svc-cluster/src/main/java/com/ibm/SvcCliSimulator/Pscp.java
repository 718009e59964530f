package com.ibm.SvcCliSimulator;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

/**
 * Stand-in for the PuTTY file copy program pscp.exe that the SVC provider runs to copy files
 * from and to a cluster: "pscp.exe [-q] [-2] [-i keyfile] [-P port] [user@]host:path local" and
 * "pscp.exe ... local [user@]host:path". It logs in with the key file over SSH (port: -P, else the
 * environment variable SVC_SSH_PORT, else 22) and reads the file with the cluster's "cat"; a
 * file is written with the stand-in's own command "pscp-put path base64-content". Exit status 0
 * on success, 1 on any failure (message on standard error unless -q).
 */
public class Pscp {
	public static void main(String[] args) {
		boolean quiet = false;
		String key = null;
		String port = System.getenv("SVC_SSH_PORT");
		String source = null;
		String target = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-q")) {
				quiet = true;
			} else if (args[i].equals("-i") && i + 1 < args.length) {
				key = args[++i];
			} else if (args[i].equals("-P") && i + 1 < args.length) {
				port = args[++i];
			} else if (args[i].startsWith("-")) {
				// -2 (SSH protocol 2) and other options of the real program: nothing to do
			} else if (source == null) {
				source = args[i];
			} else {
				target = args[i];
			}
		}
		try {
			if (source == null || target == null) {
				throw new IllegalArgumentException("usage: pscp [-q] [-2] [-i key] [-P port] source target");
			}
			boolean download = remote(source);
			String spec = download ? source : target;
			if (!remote(spec)) {
				throw new IllegalArgumentException("one side must be [user@]host:path");
			}
			String user = spec.indexOf('@') != -1 && spec.indexOf('@') < spec.indexOf(':')
				? spec.substring(0, spec.indexOf('@')) : System.getProperty("user.name");
			String host = spec.substring(spec.indexOf('@') + 1, spec.indexOf(':'));
			String path = spec.substring(spec.indexOf(':') + 1);
			JSch jsch = new JSch();
			if (key != null) {
				jsch.addIdentity(key);
			}
			Session session = jsch.getSession(user, host, port == null ? 22 : Integer.parseInt(port));
			Properties config = new Properties();
			// PuTTY's pscp checks the host key against its cache and asks about an unknown one;
			// here any host key is accepted without asking.
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect(30000);
			try {
				if (download) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					if (exec(session, "cat '" + path + "'", data) != 0) {
						throw new IllegalStateException(path + ": " + data.toString("UTF-8").trim());
					}
					File local = new File(target);
					if (local.isDirectory()) {
						local = new File(local, path.substring(path.lastIndexOf('/') + 1));
					}
					FileOutputStream out = new FileOutputStream(local);
					out.write(data.toByteArray());
					out.close();
				} else {
					File local = new File(source);
					if (path.endsWith("/")) {
						path = path + local.getName();
					}
					String content = Base64.getEncoder().encodeToString(Files.readAllBytes(local.toPath()));
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					if (exec(session, "pscp-put '" + path + "' " + content, answer) != 0) {
						throw new IllegalStateException(path + ": " + answer.toString("UTF-8").trim());
					}
				}
			} finally {
				session.disconnect();
			}
			System.exit(0);
		} catch (Exception e) {
			// In PuTTY's pscp, -q hides only the transfer statistics; here it also hides the error
			// message.
			if (!quiet) {
				System.err.println("pscp: " + e.getMessage());
			}
			System.exit(1);
		}
	}

	private static boolean remote(String spec) {
		int colon = spec.indexOf(':');
		return colon > 1 && !new File(spec).exists();
	}

	private static int exec(Session session, String command, ByteArrayOutputStream out) throws Exception {
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(command);
		InputStream in = channel.getInputStream();
		channel.connect(30000);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		while (!channel.isClosed()) {
			Thread.sleep(10);
		}
		channel.disconnect();
		return channel.getExitStatus();
	}
}
