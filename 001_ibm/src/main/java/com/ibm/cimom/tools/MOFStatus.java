package com.ibm.cimom.tools;

/**
 * Receives the progress messages and errors of a MOF compilation (see MOFParse).
 */
public interface MOFStatus {

	/**
	 * Reports an error.
	 * @param msg the error text
	 * @return -1 to abort the compilation, any other value to go on
	 */
	int errorHandler(String msg);

	/**
	 * Reports a progress message.
	 * @param msg the message text
	 */
	void setMessage(String msg);

	/**
	 * Tells that the lexer now reads the given file.
	 * @param path the file name
	 */
	void fileOpened(String path);
}
