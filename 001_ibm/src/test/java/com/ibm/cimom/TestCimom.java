package com.ibm.cimom;

import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMNameSpace;
import com.ibm.itccli.ToolProcess;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

/**
 * A CIMOM for the tests, started from its main in a JVM of its own on a free loopback port, in a
 * temporary root folder (with its temp folder), on a repository that the MOF compiler filled.
 */
public class TestCimom {

	public final File root;
	/**
	 * Chosen once per instance, so a restart reuses the same port.
	 */
	public final int port = freePort();
	public ToolProcess server;

	public TestCimom(String prefix) throws Exception {
		root = Files.createTempDirectory(prefix).toFile();
		new File(root, "temp").mkdirs();
	}

	/** Copies the shipped schema to mof/. */
	public void schema() throws Exception {
		File mof = new File(root, "mof");
		mof.mkdirs();
		// Copies every file next to ibm.mof in the test resources. Files.copy throws if a target
		// exists, so call this once per root.
		File[] l = new File(TestCimom.class.getResource("/mof/ibm.mof").getPath()).getParentFile().listFiles();
		for (int i = 0; i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(mof, l[i].getName()).toPath());
		}
	}

	/** Writes cimom.properties: the port, then the given lines. */
	public void settings(String lines) throws Exception {
		// The port line comes first; the given lines follow it.
		write("cimom.properties", "port=" + port + "\n" + lines);
	}

	/** Compiles mof/file with the MOF compiler. */
	public void compile(String file) throws Exception {
		String r = ToolProcess.run(root, "com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", file);
		assertTrue(r, r.startsWith("rc=0"));
	}

	public void start(String... args) throws Exception {
		start(null, new String[0], args);
	}

	/** Starts the CIMOM on cimom.properties with the given arguments and waits for its port. */
	public void start(Map env, String[] jvm, String... args) throws Exception {
		// -RootDir and -Parms always come first, then the extra arguments.
		String[] cmd = new String[2 + args.length];
		cmd[0] = "-RootDir=" + root.getPath();
		cmd[1] = "-Parms=cimom.properties";
		System.arraycopy(args, 0, cmd, 2, args.length);
		server = new ToolProcess(root, env, jvm, "com.ibm.cimom.CIMOM", cmd);
		// Polls every 100 ms. It fails after about 30 s or as soon as the process has exited,
		// showing its output.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				if (i > 300 || !server.process.isAlive()) {
					throw new IllegalStateException("CIMOM did not start: " + server.output());
				}
				Thread.sleep(100);
			}
		}
	}

	public CIMClient client(String user, String password) throws Exception {
		return new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "root/ibm"), user, password);
	}

	/** Waits up to 10 seconds for the file to hold the text. */
	public void waitFor(String name, String text) throws Exception {
		for (int i = 0; i < 100 && !read(name).contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(name + " lacks " + text, read(name).contains(text));
	}

	public String read(String name) throws Exception {
		File f = new File(root, name);
		// A missing file reads as "", so waitFor keeps polling until the log appears.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	public void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(new File(root, name));
		w.write(text);
		w.close();
	}

	public void stop() throws Exception {
		if (server != null && server.process.isAlive()) {
			// Waits for the exit so the port and files are released before a restart or the
			// delete.
			server.process.destroy();
			server.process.waitFor();
		}
	}

	/** Stops the CIMOM and deletes the root folder. */
	public void close() throws Exception {
		stop();
		ToolProcess.delete(root);
	}

	public static int freePort() throws Exception {
		// Bound to loopback, the address the server and the clients use.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int p = s.getLocalPort();
		s.close();
		return p;
	}
}
