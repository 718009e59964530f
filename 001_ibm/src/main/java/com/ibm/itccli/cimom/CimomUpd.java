package com.ibm.itccli.cimom;

/**
 * Start of the password file tool (cimom.passwd editor): the process exit code is the value
 * returned by CimomUpdProc.execCmd.
 */
public class CimomUpd {

public static void main(String[] args) throws CloneNotSupportedException {

	// create the class and exit from the application with its return code
	System.exit(new CimomUpdProc().execCmd(args));

}

}
