// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// writes log entries to a file that is rotated when it grows past its size.
package com.ibm.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends log entries to a file. When the file passes maxFileSize kilobytes it is renamed to
 * name.1 (older copies move up to name.maxFiles-1) and a new file is started.
 */
public class FileHandler extends Handler {

	private String name;
	private String fileName;
	private String encoding = "UTF8";
	private int maxFiles = 1;
	private int maxFileSize = 0;
	private boolean appending = true;
	private boolean opened = false;

	public FileHandler(String name) {
		this.name = name;
		this.fileName = name;
	}

	public String getName() {
		return name;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setMaxFiles(int maxFiles) {
		this.maxFiles = maxFiles;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setAppending(boolean appending) {
		this.appending = appending;
	}

	protected void write(String text) {
		// One lock for all handlers, so loggers that share a file do not mix their lines.
		synchronized (FileHandler.class) {
			File file = new File(fileName);
			if (maxFileSize > 0 && file.length() > maxFileSize * 1024L)
				rotate(file);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file, appending || opened);
				opened = true;
				os.write(text.getBytes(encoding));
			} catch (IOException e) {
				reportError(e.getMessage(), e, java.util.logging.ErrorManager.WRITE_FAILURE);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void rotate(File file) {
		if (maxFiles <= 1) {
			file.delete();
			return;
		}
		new File(fileName + "." + (maxFiles - 1)).delete();
		for (int i = maxFiles - 2; i >= 1; i--)
			new File(fileName + "." + i).renameTo(new File(fileName + "." + (i + 1)));
		file.renameTo(new File(fileName + ".1"));
	}
}
