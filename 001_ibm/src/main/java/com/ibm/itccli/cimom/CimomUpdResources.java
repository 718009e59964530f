package com.ibm.itccli.cimom;

import java.util.ListResourceBundle;

/**
 * Resource bundle with the strings of the password file tool (CimomUpdProc), loaded by name in
 * CimomUpdProc.initialize.
 */
public class CimomUpdResources extends ListResourceBundle
{
	/**
	 * The content of the resource bundle
	 */
	static final Object[][] contents = {

										// error and warning strings
										{"CLI.FileDoesNotExist", "The password file {0} does not exist."},
										{"CLI.FileNameSpecificationError", "The file name {0} is not valid"},
										{"CLI.ParsingError", "Error reading the file {0}\n{1}"},
										{"CLI.WriterError", "Error while trying to write in the file {0}\n{1}"},
										{"CLI.InvalidFlag", "Option {0} is invalid."},
										{"CLI.InvalidFlagForCommand", "Option {0} is invalid for command {1}."},
										{"CLI.FlagParameterMissing", "Option {0} must be followed by a parameter."},
										{"CLI.InvalidCommand", "The command {0} is not valid"},
										{"CLI.InternalError", "An internal error has occurred."},
										{"CLI.ParamNumber", "Invalid number of parameters for the command."},
										{"CLI.InvalidUser", "Invalid user {0}"},
										{"CLI.InvalidPassword", "The password you have entered is not valid"},
										{"CLI.PasswordsNotMatch", "The entered and confirmed passwords do not match"},
										{"CLI.NoUsers", "There is no user in the file"},
										{"CLI.UserNotFound", "No entry for user {0}"},
										{"CLI.InexistentUser", "The user {0} does not exist."},
										{"CLI.DuplicateUser", "The user {0} already exists."},
										{"CLI.ActionCanceled", "Action canceled by the user. No operation performed"},

										// strings for the display of info
										{"CLI.SuccessfullyAddedUser", "An entry for user {0} successfully added"},
										{"CLI.SuccessfullyReplacedUser", "The entry for user {0} successfully changed"},
										{"CLI.SuccessfullyDeletedUser", "The entry for user {0} successfully removed"},

										// table titles
										{"CLI.UserTitle", "USER"},
										{"CLI.PasswordTitleDecr", "DECRYPTED PASSWORD"},
										{"CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD"},

										{"OK", "OK"},
										{"YES", "Yes"},
										{"NO", "No"},
										{"CANCEL", "Cancel"},
										{"DEFAULT", "default"},
										{"CLI.AskUser", "Enter user name: "},
										{"CLI.AskPassword", "Enter password: "},
										{"CLI.ConfirmPassword", "Confirm password: "},

										// strings for the ask questions
										{"CLI.ConfirmDelete", "Do you want to delete the entry for user {0}?"},
										{"CLI.ConfirmReplace", "Do you want to change the password for user {0}?"},

										// strings for the help message
										{"CLI.UsageProgramCommand","To get a general help containing a list of all available commands, enter:\n"+
										 "  cimomupd -h\nor\n  cimomupd help\n"+
										 "To get help on the specific command <command>, enter:\n  cimomupd help <command>\n"+
										 "To get a list of all available program options, enter:\n  cimomupd help options"},
										{"CLI.AntetInteractive","Application cimomupd started in interactive mode\n"+
										 "To terminate the application enter: exit\nTo get a help message enter: help\n"},
										{"CLI.UsageInteractive","To get a list of all available commands, enter:\n  help\n"+
										 "To get help on the specific command <command>, enter:\n  help <command>\n"+
										 "To get a list of all available options, enter:\n  help options"},
										{"CLI.HelpProgramCommand", "Usage:\n  cimomupd -h[elp] [<command> | opt[ions]]\nor\n"+
										 "  cimomupd [<program_options>] [<command> [<command_options>]]\n"+
										 "where <command> could be:{0}\n"+
										 "To get help on the specific command <command>, enter:\n  cimomupd help <command>\n"+
										 "To get a list of all available program options, enter:\n  cimomupd help options"},
										{"CLI.HelpInteractive","Available commands:{0}\n"+
										 "To get help on the specific command <command>, enter:\n  help <command>\n"+
										 "To get a list of all available options, enter:\n  help options"},
										{"CLI.HelpOptions","Available options:\n"+
										 "  -h[elp]           Displays a help message\n"+
										 "  -?                Displays a help message\n"+
										 "  -cre[ate] on|off  If on, when executing adduser and chuser,\n"+
										 "                    creates the password file if it does not already exist\n"+
										 "                    If off, gives error if the password file does not exist\n"+
										 "  -e[quiv] on|off   If on, considers adduser equivalent to chuser\n"+
										 "                    If off, does not consider adduser and chuser equivalent\n"+
										 "  -q[uiet] on|off   If on, avoids use dialog for confirmation or param input\n"+
										 "                    If off, asks for confirmation at chuser and rmuser\n"+
										 "                    and asks for missing parameters at adduser/chuser/rmuser\n"+
										 "  -hdr on|off       If on, uses header display for lsuser\n"+
										 "                    If off, inhibits header display for lsuser\n"+
										 "  -file <file>      Specifies the password file that must be used"},
										{"CLI.Helplsuser","\nlsuser [-hdr on|off] [<user>]\n"+
										 "  Lists the users of the password file, or the specified user."},
										{"CLI.Helprmuser","\nrmuser [-cre[ate] on|off] [-q[uiet] on|off] <user>\n"+
										 "  Removes the specified user from the password file."},
										{"CLI.Helpadduser","\nadduser [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <user> <passwd>\n"+
										 "  Adds the specified user into the password file."},
										{"CLI.Helpchuser","\nchuser [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <user> <passwd>\n"+
										 "  Changes the password of the specified user in the password file."},
										{"CLI.Helphelp","\nh[elp] [<command> | opt[ions]]\n  or\n? [<command> | opt[ions]]\n"+
										 "  Displays the general help concerning the command."},
										{"CLI.Helpsetoutput","\nsetoutput [-hdr on|off]\n"+
										 "  List/set globally -hdr option."},
										{"CLI.Helpsetentry","\nsetentry [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off]\n"+
										 "  List/set globally -cre[ate], -q[uiet] or -e[quiv] option(s)."},
										{"CLI.Helpexit","\nexit\n"+
										 "  Terminates the interactive session and exits from the application."}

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
