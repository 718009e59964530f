/*
 * Supplies the English text for a command-line tool's messages as a ListResourceBundle, pairing
 * each string key with its message text. The rows fall into groups: error messages, success
 * notices for removed, changed or added entries, table column titles, short answers and input
 * prompts, confirmation questions, and the usage and per-command help text that names the
 * setdevice program. Placeholders such as {0} and {1} are left in the text for the code that
 * formats the message to fill with values like an IP, user, port or file name. Code looks up a
 * message by its key; a key missing from this table makes ResourceBundle.getString or getObject
 * throw MissingResourceException.
 */
package com.ibm.itccli.provider;

import java.util.ListResourceBundle;

/**
 * Resource bundle with the strings used in the program
 */
public class ProvUpdResources extends ListResourceBundle
{
	/**
	 * The content of the resource bundle
	 */
	static final Object[][] contents = {

										// prov_upd individual strings
										{"CLI.FileDoesNotExist", "The configuration file {0} does not exist."},
										{"CLI.NoEssProvider", "There is no ess provider entry in the file"},
										{"CLI.NoEssserver", "There is no essserver entry in the file"},
										{"CLI.NoEssProviderForCriteria", "There is no ess provider entry for the specified search criteria"},
										{"CLI.NoEssserverForCriteria", "There is no essserver entry for the specified search criteria"},
										{"CLI.NoLdstProvider", "There is no svc provider entry in the file"},
										{"CLI.NoLdstProviderForCriteria", "There is no svc provider entry for the specified search criteria"},
										{"CLI.NoErmmProvider", "There is no media manager entry in the file"},
										{"CLI.NoErmmProviderForCriteria", "There is no media manager entry for the specified search criteria"},
										{"CLI.InvalidFlag", "Option {0} is invalid."},
										{"CLI.InvalidFlagForCommand", "Option {0} is invalid for command {1}."},
										{"CLI.EssIPNotFound", "No ess entry for ip {0}"},
										{"CLI.EssserverIPNotFound", "No essserver entry for ip {0}"},
										{"CLI.ErmmIPPortNotFound", "No ermm entry for ip {0} port {1}"},
										{"CLI.LdstIPUserNotFound", "No svc entry for ip {0} user {1}"},
										{"CLI.ParamNumber", "Invalid number of parameters for the command."},
										{"CLI.FileNameSpecificationError", "The file name {0} is not valid"},
										{"CLI.XMLParsingError", "Error parsing the file {0}\n{1}"},
										{"CLI.InvalidIP", "Invalid IP {0}"},
										{"CLI.InvalidUser", "Invalid user {0}"},
										{"CLI.InvalidPort", "Invalid port {0}"},
										{"CLI.InexistentIP", "The IP {0} does not exist."},
										{"CLI.InexistentIPUser", "The IP {0} user {1} combination does not exist."},
										{"CLI.InexistentIPPort", "The IP {0} user {1} combination does not exist."},
										{"CLI.DuplicateIP", "The IP {0} already exists."},
										{"CLI.DuplicateIPUser", "The IP {0} user {1} already exists."},
										{"CLI.DuplicateIPPort", "The IP {0} port {1} already exists."},
										{"CLI.InvalidCommand", "The command {0} is not valid"},
										{"CLI.ActionCanceled", "Action canceled by the user. No operation performed"},
										{"CLI.InternalError", "An internal error has occurd."},
										{"CLI.FlagParameterMissing", "Option {0} must be followed by a parameter."},
										{"CLI.PasswordsNotMatch", "The entered and confirmed passwords do not match"},
										{"CLI.XMLWriterError", "Error while trying to write in the file {0}\n{1}"},
										{"CLI.InvalidPassword", "The password you have entered is not valid"},
										{"CLI.CannotConvertHostName", "Cannot convert host name {0} into IP address"},
										{"CLI.MultipleIPAddressesForHostName", "Host name {0} has multiple IP address ({1})"},

										// strings for the display of info
										{"CLI.SuccessfullyDeletedEss", "The ess provider entry for IP {0} successfully removed"},
										{"CLI.SuccessfullyDeletedEssserver", "The essserver entry for IP {0} successfully removed"},
										{"CLI.SuccessfullyDeletedErmm", "The media manager entry for IP {0} and port {1} successfully removed"},
										{"CLI.SuccessfullyDeletedLdst", "The svc provider entry for IP {0} and user {1} successfully removed"},
										{"CLI.SuccessfullyReplacedEss", "The ess provider entry for IP {0} successfully changed"},
										{"CLI.SuccessfullyReplacedEssserver", "The essserver entry for IP {0} successfully changed"},
										{"CLI.SuccessfullyReplacedErmm", "The media manager entry for IP {0} and port {1} successfully changed"},
										{"CLI.SuccessfullyReplacedLdst", "The svc provider entry for IP {0} and user {1} successfully changed"},
										{"CLI.SuccessfullyAddedEss", "An ess provider entry for IP {0} successfully added"},
										{"CLI.SuccessfullyAddedEssserver", "An essserver entry for IP {0} successfully added"},
										{"CLI.SuccessfullyAddedErmm", "A media manager entry for IP {0} and port {1} successfully added"},
										{"CLI.SuccessfullyAddedLdst", "A svc provider entry for IP {0} and user {1} successfully added"},

										// strings for  the rest of the various tables titles
										{"CLI.IPTitle", "IP"},
										{"CLI.IPATitle", "IPA"},
										{"CLI.UserTitle", "USER"},
										{"CLI.PortTitle", "PORT"},
										{"CLI.PasswordTitleDecr", "DECRYPTED PASSWORD"},
										{"CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD"},

										{"OK", "OK"},
										{"YES", "Yes"},
										{"NO", "No"},
										{"CANCEL", "Cancel"},
										{"DEFAULT", "default"},
										{"CLI.AskIP", "Enter IP: "},
										{"CLI.AskUser", "Enter user name: "},
										{"CLI.AskPort", "Enter port: "},
										{"CLI.AskUserWithDefault", "Enter user name (default={0}): "},
										{"CLI.AskPortWithDefault", "Enter port (default={0}): "},
										{"CLI.AskPassword", "Enter password: "},
										{"CLI.ConfirmPassword", "Confirm password: "},

										// strings for the ask questions
										{"CLI.ConfirmDeleteEss", "Do you want to delete the ess provider entry for IP {0} user {1}?"},
										{"CLI.ConfirmDeleteEssserver", "Do you want to delete the essserver entry for IP {0} user {1}?"},
										{"CLI.ConfirmDeleteErmm", "Do you want to delete the media manager entry for IP {0} port {1}?"},
										{"CLI.ConfirmDeleteLdst", "Do you want to delete the svc provider entry for IP {0} user {1}?"},
										{"CLI.ConfirmReplaceEss", "Do you want to replace the ess provider entry for IP {0} and user {1} with the new one?"},
										{"CLI.ConfirmReplaceEssserver", "Do you want to replace the essserver entry for IP {0} and user {1} with the new one?"},
										{"CLI.ConfirmReplaceErmm", "Do you want to replace the media manager entry for IP {0} and port {1} with the new one?"},
										{"CLI.ConfirmReplaceLdst", "Do you want to replace the svc provider entry for IP {0} and user {1} with the new one?"},

										// strings for the help message
										{"CLI.UsageProgramCommand","To get a general help containing a list of all available commands, enter:\n"+
										 "  setdevice -h\nor\n  setdevice help\n"+
										 "To get help on the specific command <command>, enter:\n  setdevice help <command>\n"+
										 "To get a list of all available program options, enter:\n  setdevice help options"},
										{"CLI.AntetInteractive","Application setdevice started in interactive mode\n"+
										 "To terminate the application enter: exit\nTo get a help message enter: help\n"},
										{"CLI.UsageInteractive","To get a list of all available commands, enter:\n  help\n"+
										 "To get help on the specific command <command>, enter:\n  help <command>\n"+
										 "To get a list of all available options, enter:\n  help options"},
										{"CLI.HelpProgramCommand", "Usage:\n  setdevice -h[elp] [<command> | opt[ions]]\nor\n"+
										 "  setdevice [<program_options>] [<command> [<command_options>]]\n"+
										 "where <command> could be:{0}\n"+
										 "To get help on the specific command <command>, enter:\n  setdevice help <command>\n"+
										 "To get a list of all available program options, enter:\n  setdevice help options"},
										{"CLI.HelpInteractive","Available commands:{0}\n"+
										 "To get help on the specific command <command>, enter:\n  help <command>\n"+
										 "To get a list of all available options, enter:\n  help options"},
										{"CLI.HelpOptions","Available options:\n"+
										 "  -h[elp]           Displays a help message\n"+
                                         "  -?                Displays a help message\n"+
								         "  -cre[ate] on|off  If on, when executing commands of type add and ch,\n"+
										 "                    creates the xml file if it does not already exist\n"+
									     "                    If off, when executing commands of type add and ch,\n"+
                                         "                    gives error if the xml file does not exist\n"+
								         "  -e[quiv] on|off   If on, considers commands of type add equivqlent to\n"+
										 "                    commands of type ch (i.e. to insert the record if a\n"+
										 "                    record with the same key does not exist, or to update\n"+
										 "                    the existing record, if a record with the same key exists)\n"+
										 "                    If off, does not consider add and ch types equivalent\n"+
								         "  -q[uiet] on|off   If on, avoids use dialog for confirmation or param input\n"+
										 "                    If off, asks for confirmation at ch and rm command types\n"+
							             "                    and asks for missing parameters at add/ch/rm command types\n"+
								         "  -hdr on|off       If on, uses header display for ls command types\n"+
										 "                    If off, inhibits header display for list commands\n"+
								         "  -file <xmlfile>   Specifies the xml file that must be used"},
 										{"CLI.Helplsess","\nlsess [-hdr on|off] [<ip> [<user>]]\n"+
 										 "  Lists the ess providers existing in the configuration file that met the (optional) search criteria."},
										{"CLI.Helplsessserver","\nlsessserver [-hdr on|off] [<ip> [<user>]]\n"+
                                         "  Lists the essservers existing in the configuration file that met the (optional) search criteria."},
										{"CLI.Helplsermm","\nlsermm [-hdr on|off] [<ip> [<port>]]\n"+
											 "  Lists the media managers existing in the configuration file that met the (optional) search criteria."},
										{"CLI.Helplssvc","\nlssvc [-hdr on|off] [<ip> [<user>]]\n"+
										 "  List the svc providers existing in the configuration file that met the (optional) search criteria."},
										{"CLI.Helprmess","\nrmess [-cre[ate] on|off] [-q[uiet] on|off] <ip>\n"+
                                         "  Removes the specified ess provider entry from the configuration file."},
										{"CLI.Helprmessserver","\nrmessserver [-cre[ate] on|off] [-q[uiet] on|off] <ip>\n"+
                                         "  Removes the specified essserver entry from the configuration file."},
										{"CLI.Helprmermm","\nrmermm [-cre[ate] on|off] [-q[uiet] on|off] <ip> <port>\n"+
                                         "  Removes the specified media manager entry from the configuration file."},
										{"CLI.Helprmsvc","\nrmsvc [-cre[ate] on|off] [-q[uiet] on|off] <ip> <user>\n"+
                                         "  Removes the specified svc provider entry from the configuration file."},
										{"CLI.Helpaddess","\naddess [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user> <passwd>\n"+
                                         "  Adds the specified ess provider entry into the configuration file."},
										{"CLI.Helpaddessserver","\naddessserver [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user> <passwd> [ipa]\n"+
                                         "  Adds the specified essserver entry into the configuration file."},
										{"CLI.Helpaddermm","\naddermm [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <port> <passwd>\n"+
                                         "  Adds the specified media manager entry into the configuration file."},
										{"CLI.Helpaddsvc","\naddsvc [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user>\n"+
                                         "  Adds the specified svc provider entry into the configuration file."},
										{"CLI.Helpchess","\nchess [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user> <passwd>\n"+
                                         "  Changes the specified ess provider entry into the configuration file."},
										{"CLI.Helpchessserver","\nchessserver [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user> <passwd> [ipa]\n"+
                                         "  Changes the specified essserver entry into the configuration file."},
										{"CLI.Helpchermm","\nchermm [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <port> <passwd>\n"+
                                         "  Changes the specified media manager entry into the configuration file."},
										{"CLI.Helpchsvc","\nchsvc [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off] <ip> <user>\n"+
                                         "  Changes the specified svc provider entry into the configuration file."},
										{"CLI.Helphelp","\nh[elp] [<command> | opt[ions]]\n  or\n? [<command> | opt[ions]]\n"+
                                         "  Diplays the general help concerning the command."},
										{"CLI.Helpsetoutput","\nsetoutput [-hdr on|off]\n"+
                                         "  List/set globally -hdr option."},
										{"CLI.Helpsetentry","\nsetentry [-cre[ate] on|off] [-q[uiet] on|off] [-e[quiv] on|off]\n"+
                                         "  List/set globally -cre[ate], -q[uiet] or -e[quiv] option(s)."},
										{"CLI.Helpexit","\nexit\n"+
                                         "  Terminates the interractive session and exits from the application."}

									};

	/**
	 * Gets the content of the resource bundle. This method will be called by the resource bundle class.
	 * @return the content of the resource bundle
	 */
	protected Object[][] getContents()
	{
		// Hands back the static array itself rather than a copy. ListResourceBundle reads it to
		// build its own key lookup table on the first lookup, so each row must be a two-element
		// array whose first element is a non-null String key and whose second is a non-null value,
		// or that first lookup fails. If two rows share a key, the later row overwrites the
		// earlier one in that table.
		return contents;
	}
}
