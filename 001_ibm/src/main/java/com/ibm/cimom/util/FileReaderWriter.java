package com.ibm.cimom.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads text files of a directory.
 */
public class FileReaderWriter {

	private String dir;

	/**
	 * @param dir directory the file names are resolved against; an absolute file name is used as
	 *            it is
	 */
	public FileReaderWriter(String dir) {
		this.dir = dir;
	}

	/**
	 * @return the lines of the file, without their line ends
	 * @throws IOException when the file cannot be read
	 */
	public String[] readLines(String fileName) throws IOException {
		File file = new File(fileName);
		if (!file.isAbsolute() && dir != null)
			file = new File(dir, fileName);
		Vector lines = new Vector();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null)
				lines.addElement(line);
		} finally {
			in.close();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
