package com.ibm.itccli.cimom;

import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.EncryptionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes a password file such as cimom.passwd, in the format UserReader reads: one
 * "user:encryptedPassword" entry per line, the password encrypted with Coder. Other lines
 * (comments) are kept as they are.
 */
public class UserWriter {

	private String fileName;

	public UserWriter(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Adds the user, or replaces its password; the file is created if missing.
	 *
	 * @param pwd the password in clear
	 */
	public void updateUser(String user, String pwd) throws IOException, EncryptionException {
		Vector lines = read();
		String entry = user + ":" + Coder.encrypt(pwd);
		int idx = find(lines, user);
		if (idx >= 0) {
			lines.setElementAt(entry, idx);
		} else {
			lines.addElement(entry);
		}
		write(lines);
	}

	/**
	 * Removes the user.
	 *
	 * @throws IllegalArgumentException when the user is not in the file
	 */
	public void delUser(String user) throws IOException {
		Vector lines = read();
		int idx = find(lines, user);
		if (idx < 0) {
			throw new IllegalArgumentException(user);
		}
		lines.removeElementAt(idx);
		write(lines);
	}

	private static int find(Vector lines, String user) {
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.elementAt(i)).trim();
			if (!line.startsWith("#") && line.startsWith(user + ":")) {
				return i;
			}
		}
		return -1;
	}

	private Vector read() throws IOException {
		Vector lines = new Vector();
		if (!new File(fileName).exists()) {
			return lines;
		}
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.addElement(line);
			}
		} finally {
			in.close();
		}
		return lines;
	}

	private void write(Vector lines) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(fileName));
		for (int i = 0; i < lines.size(); i++) {
			out.println((String) lines.elementAt(i));
		}
		out.close();
		if (out.checkError()) {
			throw new IOException("cannot write " + fileName);
		}
	}
}
