package com.ibm.cimom.browser;

/**
 * Receives progress messages while the browser connects and downloads the class tree.
 */
interface DialogStatus {

	/**
	 * Shows a message with the percentage of the work done.
	 */
	void setStatus(int percent, String msg);

	/**
	 * Shows a message alone.
	 */
	void setStatus(String msg);
}
