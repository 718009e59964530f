package com.ibm.itccli;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool from its main class in a JVM of its own (the tools end with System.exit), in a given
 * folder, and gives back its exit code and its output (standard output and error together).
 */
public class ToolProcess {

	public final Process process;
	private final File out;

	public ToolProcess(File dir, String mainClass, String... args) throws Exception {
		this(dir, null, new String[0], mainClass, args);
	}

	/**
	 * @param env variables added to the environment of the tool, or null
	 * @param jvm options of the Java command (as -Dname=value)
	 */
	public ToolProcess(File dir, Map env, String[] jvm, String mainClass, String... args) throws Exception {
		// The fixed slots are java, -cp, the class path and the main class. The JVM options go
		// before the main class, and the tool arguments after it.
		String[] cmd = new String[4 + jvm.length + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(jvm, 0, cmd, 3, jvm.length);
		cmd[3 + jvm.length] = mainClass;
		System.arraycopy(args, 0, cmd, 4 + jvm.length, args.length);
		// Output goes to a file in dir, not a pipe, so a talkative tool never blocks and its
		// output can be read while it runs.
		out = File.createTempFile("tool", ".out", dir);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		if (env != null) {
			pb.environment().putAll(env);
		}
		process = pb.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
	}

	/** Runs the tool to its end; returns "rc=N" and the output. */
	public static String run(File dir, String mainClass, String... args) throws Exception {
		return new ToolProcess(dir, mainClass, args).waitFor();
	}

	/** Writes a line to the tool's input (one line per prompt: the tools read a new reader each time). */
	public void type(String line) throws Exception {
		process.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		process.getOutputStream().flush();
	}

	/** Waits until the output holds text the given number of times. */
	public String waitOutput(String text, int count) throws Exception {
		// The loop makes 300 tries 100 ms apart, about 30 seconds in all.
		for (int i = 0; i < 300; i++) {
			// The alive state is taken before the output is read, so a process that has just ended
			// still has its last output checked once.
			boolean ended = !process.isAlive();
			String s = output();
			// With limit -1, trailing empty parts are kept, so n occurrences always give n+1
			// parts, even with the text at the very end.
			if (s.split(java.util.regex.Pattern.quote(text), -1).length > count) {
				return s;
			}
			if (ended) {
				break;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no " + text + " in " + output());
	}

	public String output() throws Exception {
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	/** Waits for the end (at most 60 seconds); returns "rc=N" and the output. */
	public String waitFor() throws Exception {
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			// After the kill, the second waitFor lets exitValue be read without an exception.
			process.destroyForcibly();
			process.waitFor();
		}
		String s = "rc=" + process.exitValue() + "\n" + output();
		out.delete();
		return s;
	}

	/**
	 * Contents are deleted first, because a folder can only be deleted once it is empty.
	 */
	public static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		f.delete();
	}
}
