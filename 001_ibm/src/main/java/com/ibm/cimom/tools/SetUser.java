package com.ibm.cimom.tools;

/**
 * Start of setuser, the account tool of the running CIMOM: the process exit code is the value
 * returned by UserCLI.execCmd.
 */
public class SetUser {

/**
 * System.exit ends the JVM, passing the execCmd result to the shell as the exit code.
 */
public static void main(String[] args) throws CloneNotSupportedException {

	// create the class and exit from the application with its return code
	System.exit(new UserCLI().execCmd(args));

}

}
