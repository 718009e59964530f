package com.ibm.itccli.cimom;

import com.ibm.itccli.utils.Coder;
import com.ibm.itccli.utils.EncryptionException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a password file such as cimom.passwd: one "user:encryptedPassword" entry per line, the
 * password encrypted with Coder. Blank lines and lines starting with '#' are skipped.
 */
public class UserReader {

	private String fileName;

	public UserReader(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param decrypt true for the passwords in clear, false for them as stored
	 * @return the entries as "user:password"
	 */
	public String[] getUsers(boolean decrypt) throws IOException, EncryptionException {
		Vector entries = read();
		String[] users = new String[entries.size()];
		for (int i = 0; i < users.length; i++) {
			String[] entry = (String[]) entries.elementAt(i);
			users[i] = entry[0] + ":" + (decrypt ? Coder.decrypt(entry[1]) : entry[1]);
		}
		return users;
	}

	/**
	 * @param decrypt true for the password in clear, false for it as stored
	 * @return the entry of the user as "user:password", or null when the user is not in the file
	 */
	public String getUserPwd(String user, boolean decrypt) throws IOException, EncryptionException {
		String[] entry = find(user);
		if (entry == null)
			return null;
		return entry[0] + ":" + (decrypt ? Coder.decrypt(entry[1]) : entry[1]);
	}

	/**
	 * @return the password of the user in clear, or null when the user is not in the file
	 */
	public String getPwd(String user) throws IOException, EncryptionException {
		String[] entry = find(user);
		return entry == null ? null : Coder.decrypt(entry[1]);
	}

	private String[] find(String user) throws IOException {
		Vector entries = read();
		for (int i = 0; i < entries.size(); i++) {
			String[] entry = (String[]) entries.elementAt(i);
			if (entry[0].equals(user))
				return entry;
		}
		return null;
	}

	/**
	 * @return the entries as {user, encryptedPassword}
	 */
	private Vector read() throws IOException {
		Vector entries = new Vector();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int idx = line.indexOf(':');
				if (line.length() == 0 || line.startsWith("#") || idx <= 0)
					continue;
				entries.addElement(new String[] { line.substring(0, idx), line.substring(idx + 1) });
			}
		} finally {
			in.close();
		}
		return entries;
	}
}
