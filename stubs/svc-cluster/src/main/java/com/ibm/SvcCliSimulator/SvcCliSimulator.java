package com.ibm.SvcCliSimulator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.AcceptAllPublickeyAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for an SVC storage cluster as the provider reaches it: an SSH server on a loopback
 * address that runs each exec command through SvcCli against one ClusterModel, prints the
 * command's lines on standard output and ends with its return code as exit status. Any user
 * name with any password or key is let in.
 *
 * Start: java com.ibm.SvcCliSimulator.SvcCliSimulator [-host 127.0.0.1] [-port 2222] [-seed file]
 * (without -seed the svc-cluster.txt beside this class is read).
 */
public class SvcCliSimulator {
	private final SshServer sshd;
	private final ClusterModel model;

	public SvcCliSimulator(String host, int port, Reader seed) throws IOException {
		model = new ClusterModel(seed);
		final SvcCli cli = new SvcCli(model);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost(host);
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> true);
		sshd.setPublickeyAuthenticator(AcceptAllPublickeyAuthenticator.INSTANCE);
		sshd.setCommandFactory((channel, command) -> new CliCommand(cli, command));
		sshd.start();
	}

	/** @return the port the server listens on */
	public int getPort() {
		return sshd.getPort();
	}

	public ClusterModel getModel() {
		return model;
	}

	public void stop() throws IOException {
		sshd.stop(true);
	}

	/** One exec request: runs the command line and reports its return code. */
	static class CliCommand implements Command {
		private final SvcCli cli;
		private final String line;
		private OutputStream out;
		private ExitCallback exit;

		CliCommand(SvcCli cli, String line) {
			this.cli = cli;
			this.line = line;
		}

		public void setInputStream(InputStream in) {
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
		}

		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env) {
			SocketAddress local = channel.getSession().getIoSession().getLocalAddress();
			final String address = ((InetSocketAddress) local).getAddress().getHostAddress();
			new Thread("svc cli") {
				public void run() {
					List lines = new ArrayList();
					int rc;
					try {
						rc = cli.run(line, lines, address);
					} catch (RuntimeException e) {
						lines.add(e.toString());
						rc = SvcCli.E_INVALID;
					}
					try {
						StringBuffer text = new StringBuffer();
						for (Iterator i = lines.iterator(); i.hasNext();) {
							text.append(i.next()).append('\n');
						}
						out.write(text.toString().getBytes("UTF-8"));
						out.flush();
					} catch (IOException e) {
						rc = -1;
					}
					exit.onExit(rc);
				}
			}.start();
		}

		public void destroy(ChannelSession channel) {
		}
	}

	public static void main(String[] args) throws Exception {
		String host = "127.0.0.1";
		int port = 2222;
		Reader seed = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-host")) {
				host = args[i + 1];
			} else if (args[i].equals("-port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-seed")) {
				seed = new InputStreamReader(new FileInputStream(args[i + 1]), "UTF-8");
			}
		}
		if (seed == null) {
			seed = new InputStreamReader(SvcCliSimulator.class.getResourceAsStream("svc-cluster.txt"), "UTF-8");
		}
		SvcCliSimulator sim = new SvcCliSimulator(host, port, seed);
		System.out.println("SVC cluster stand-in listening on " + host + ":" + sim.getPort());
		Thread.currentThread().join();
	}
}
