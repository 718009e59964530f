package com.ibm.itccli.provider;

/**
 * Start of setdevice, the provider-cfg.xml editor: the process exit code is the value returned
 * by ProvUpdProc.execCmd.
 */
public class ProvUpd {

public static void main(String[] args) throws CloneNotSupportedException {

	// create the class and exit from the application with its return code
	System.exit(new ProvUpdProc().execCmd(args));

}

}
