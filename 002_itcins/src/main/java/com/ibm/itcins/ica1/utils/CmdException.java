/*
 * Reports a failed external command as an IOException that keeps the return code, the command name
 * and its parameters. Null arguments become an empty name, an empty message or no parameters.
 */
package com.ibm.itcins.ica1.utils;

import java.io.IOException;

public class CmdException extends IOException {

	public CmdException(int rc, String cmd, String[] parms) {
		super("");
		cmdName = new String(cmd == null ? "" : cmd);
		cmdRc = rc;
		cmdParameters = parms == null ? new String[0] : parms;
	}

	public CmdException(int rc, String cmd, String[] parms, String msg) {
		super(msg == null ? "" : msg);
		cmdName = new String(cmd == null ? "" : cmd);
		cmdRc = rc;
		cmdParameters = parms == null ? new String[0] : parms;
	}

	public CmdException(int rc, String cmdname, String msg) {
		super(msg == null ? "" : msg);
		cmdRc = rc;
		cmdName = new String(cmdname == null ? "" : cmdname);
		cmdParameters = new String[0];
	}

	/**
	 * Element 0 is the command and the rest are copied as parameters, so {"ls", "-l"} gives the
	 * name "ls" and the parameters {"-l"}.
	 */
	public CmdException(int rc, String[] cmdWithparms, String msg) {
		super(msg == null ? "" : msg);
		cmdRc = rc;
		if (cmdWithparms == null) {
			cmdName = new String("");
			cmdParameters = new String[0];
		} else {
			cmdName = new String(cmdWithparms[0]);
			cmdParameters = new String[cmdWithparms.length - 1];
			for (int i = 0; i < cmdParameters.length; i++) {
				cmdParameters[i] = new String(cmdWithparms[i + 1]);
			}
		}
	}

	public String getCommand() {
		StringBuffer command = new StringBuffer();
		command.append(cmdName);
		for (int i = 0; i < cmdParameters.length; i++) {
			command.append(" " + cmdParameters[i]);
		}
		return command.toString();
	}

	/**
	 * The command line goes on the first line and the message on the second.
	 */
	public String toString() {
		return new StringBuffer().append(getCommand()).append("\n")
				.append(getMessage()).toString();
	}

	public int cmdRc;

	public String cmdName;

	public String[] cmdParameters;
}
