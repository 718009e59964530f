package com.ibm.itccli.cimomcfg;

import java.util.ListResourceBundle;

/**
 * Resource bundle with the strings of the CIMOM properties tool (CimomCfg), loaded by name in
 * CimomCfg.initialize.
 */
public class CimCfgResources extends ListResourceBundle
{
	/**
	 * The content of the resource bundle
	 */
	static final Object[][] contents = {

										{"CLI.FileNameSpecificationError", "The file name {0} is not valid"},
										{"CLI.FileMustExist", "The CIMOM properties file must be specified with -file, or -create on must be given."},
										{"CLI.FileDoesNotExist", "The CIMOM properties file {0} does not exist."},
										{"CLI.InvalidCommand", "The command is not valid. Only options are accepted."},
										{"CLI.InvalidParametersNumber", "Invalid number of parameters for option {0}."},
										{"CLI.NoCimomProperty", "There is no property {0} in the file {1}."},
										{"CLI.ReadError", "Error reading the file {0}\n{1}"},
										{"CLI.WriterError", "Error while trying to write in the file {0}\n{1}"},
										{"CLI.FlagParameterMissing", "Option {0} must be followed by a parameter."},
										{"CLI.InvalidFlag", "Option {0} is invalid."},
										{"CLI.InvalidPort", "Invalid port {0}"},
										{"CLI.InvalidProtocol", "Invalid protocol {0}: http or https expected"},
										{"CLI.InvalidDebugOption", "Invalid debug option {0}: on or off expected"},

										// the help message
										{"CLI.Help", "Usage:\n  cimcfg -h[elp] | -?\nor\n"+
										 "  cimcfg [-cre[ate] on|off] [-e[quiv] on|off] [-p[ort] <port>] [-c http|https] [-d[ebug] on|off] -file <file>\n"+
										 "Options:\n"+
										 "  -h[elp], -?       Displays this help message\n"+
										 "  -cre[ate] on|off  If on, creates the file and the properties that do not exist\n"+
										 "  -e[quiv] on|off   If on, the properties do not have to exist before being set\n"+
										 "  -p[ort] <port>    Sets the port of the CIMOM (property Port)\n"+
										 "  -c http|https     Sets the protocol of the CIMOM (property ServerCommunication)\n"+
										 "  -d[ebug] on|off   Sets the debug mode of the CIMOM (property Debug)\n"+
										 "  -file <file>      Specifies the CIMOM properties file (cimom.properties)"}

									};

	/**
	 * Gets the content of the resource bundle. This method will be called by the resource bundle class.
	 * @return the content of the resource bundle
	 */
	protected Object[][] getContents()
	{
		return contents;
	}
}
