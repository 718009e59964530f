package com.ibm.cimom.tools;

/**
 * Status handler of the MOF command: progress messages are printed only when verbose,
 * errors always go to stderr and are counted; compilation always goes on.
 */
public class MOFMOFStatus implements MOFStatus {

	boolean verbose;
	int errorCount = 0;

	public MOFMOFStatus(boolean verbose) {
		this.verbose = verbose;
	}

	public int errorHandler(String msg) {
		// The count is read back through getErrorCount.
		errorCount++;
		System.err.println(msg);
		// This always returns 0, never -1, so an error never aborts the compilation.
		return 0;
	}

	public void setMessage(String msg) {
		if (verbose) {
			System.out.println(msg);
		}
	}

	public void fileOpened(String path) {
		if (verbose) {
			System.out.println("Reading file " + path);
		}
	}

	/**
	 * @return the number of errors reported so far
	 */
	public int getErrorCount() {
		return errorCount;
	}
}
