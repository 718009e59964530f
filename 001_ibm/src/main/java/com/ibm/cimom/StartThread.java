package com.ibm.cimom;

import com.ibm.http.TransactionThread;

/**
 * Started by CIMOM with the -Prime argument: brings up the ESS provider by enumerating its
 * storage systems once, so that its devices are discovered before the first client asks. While
 * this thread runs, requests are answered with code 120 (provider loading).
 */
public class StartThread extends Thread {

	/** Top class of the ESS provider; enumerating it loads and initializes the provider. */
	public static final String ESS_CLASS = "IBMTSESS_StorageSystem";

	private CIMOM cimom;
	private CIMServer server;

	public StartThread(CIMOM cimom, CIMServer server) {
		this.cimom = cimom;
		this.server = server;
	}

	public void run() {
		// Called only for its loading side effect; the instances are not kept, and only a null
		// result is logged.
		TransactionThread.log.info("StartThread", "run", "Priming the provider of " + ESS_CLASS);
		// enumInstances prints and swallows its errors and then returns null.
		if (cimom.enumInstances(server, ESS_CLASS) == null)
			TransactionThread.log.info("StartThread", "run", ESS_CLASS + " could not be enumerated");
		TransactionThread.log.info("StartThread", "run", "Priming done");
	}
}
