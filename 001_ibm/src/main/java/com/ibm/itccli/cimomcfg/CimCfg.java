package com.ibm.itccli.cimomcfg;

public class CimCfg {

/**
 * Entry point: the process exit code is the value returned by CimomCfg.execCmd, so 0 means success
 * and 2 or 3 mean an error.
 */
public static void main(String[] args) {

	// create the class
	CimomCfg cimCfg = new CimomCfg();

	// execute cimCfg and exit from the application with its return code
	System.exit(cimCfg.execCmd(args));

}

}
