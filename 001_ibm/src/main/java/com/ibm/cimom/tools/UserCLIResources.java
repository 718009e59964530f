/*
 * Supplies the English texts for the account-management command-line tool as a list resource
 * bundle; UserCLI names this class as its bundle and looks messages up by key through its
 * resolve0, resolve1 and resolve2 calls. Entries holding {0} or {1} are filled from the arguments
 * of those calls. For example, resolve2 with CIMOM.ErrorCode, a return code and the method name
 * SetPassword yields a line such as "Error code 5 returned from SetPassword method." Texts shown
 * as tables, such as CLI.UserTitle and the two password titles, become the header row of the user
 * listing.
 */
package com.ibm.cimom.tools;

import java.util.ListResourceBundle;

public class UserCLIResources extends ListResourceBundle
{
	/**
	 * Each row must be a two-element pair of a String key and a non-null value, or
	 * ListResourceBundle fails when it builds its lookup. If a key appeared twice, the later row
	 * would replace the earlier one. Multi-line help texts rely on embedded line breaks and on
	 * space padding to line up their columns, so edits to the option names in CLI.HelpOptions must
	 * keep that padding. Keys are matched exactly, so a renamed key also needs the matching change
	 * in the resolve calls that use it.
	 */
	static final Object[][] contents = 
	{
		/* General error messages */
		{"CLI.NotAuthorized", "The user {0} is not authorized to configure accounts for this CIMOM."},
		{"CLI.UsageConfig", "Application setuser requires valid user and password, enter:\n  setuser -u username -p password\nwhere username is a valid user with Administrative rights."},
		{"CLI.MissingUserName", "Missing user name."},
		{"CLI.MissingPassword", "Missing password."},
		{"CLI.MissingHostName", "Missing CIMOM hostname."},
		{"CLI.MissingFileName", "Missing password file."},
		{"CLI.InvalidOption", "Invalid option."},
		{"CLI.InvalidParameter", "Invalid parameter."},
		{"CLI.FileNameSpecificationError", "The file name {0} is not valid"},
		{"CLI.InvalidFlag", "Option {0} is invalid."},
		{"CLI.InvalidFlagForCommand", "Option {0} is invalid for command {1}."},
		{"CLI.FlagParameterMissing", "Option {0} must be followed by a parameter."},
		{"CLI.InternalError", "An internal error has occurred."},
			
		/* CIMOM messages */
		{"CLI.UserNotFound", "No account found for user {0}."},
		{"CLI.InexistentUser", "An account for user {0} does not exist."},
		{"CLI.DuplicateUser", "An account for user {0} already exists."},
			
		/* User messages */
		{"CLI.SuccessfullyAddedUser", "An account for user {0} successfully created."},
		{"CLI.SuccessfullyDeletedUser", "The account for user {0} successfully removed."},
		{"CLI.SuccessfullyChangedPassword", "The password for user {0} successfully changed."},
		{"CLI.SuccessfullyChangedRole", "The role for user {0} successfully changed."},
		{"CLI.UserException", "FAILED to retrieve users."},
			
		/* Interactive mode messages */
		{"CLI.AntetInteractive", "Application setuser started in interactive mode\nTo terminate the application enter: exit\nTo get a help message enter: help\n"},
		{"CLI.UsageInteractive", "To get a list of all available commands, enter:\n  help\nTo get help on the specific command <command>, enter:\n  help <command>\nTo get a list of all available options, enter:\n  help options"},
		{"CLI.InvalidCommand", "The command {0} is not valid."},
		{"CLI.AskUser", "Enter user name: "},
		{"CLI.InvalidUser", "Invalid user {0}."},
		{"CLI.UserSelfDeletionError", "User self deletion is not supported - {0}"},
		{"CLI.AskPassword", "Enter password: "},
		{"CLI.ConfirmPassword", "Confirm password: "},
		{"CLI.PasswordsNotMatch", "The entered and confirmed passwords do not match."},
		{"CLI.InvalidPassword", "The password you have entered is not valid."},
		{"CLI.ParamNumber", "Invalid number of parameters for the command."},
		{"CLI.ConfirmReplace", "Do you want to change the password for user {0}?"},
		{"CLI.ConfirmDelete", "Do you want to delete the entry for user {0}?"},
		{"CLI.ActionCanceled", "Action canceled by the user. No operation performed"},
		{"YES", "Yes"},
		{"NO", "No"},
		{"DEFAULT", "default"},
			
		/* Command help text */
		{"CLI.HelpInteractive", "Available commands:{0}\nTo get help on the specific command <command>, enter:\n  help <command>\nTo get a list of all available options, enter:\n  help options"},
		{"CLI.HelpOptions", "Available options:\n  -h[elp]           Displays a help message\n  -?                Displays a help message\n  -q[uiet] on|off   If on, avoids use dialog for confirmation or param input\n                    If off, asks for confirmation at chuser and rmuser\n                    and asks for missing parameters at adduser/chuser/rmuser\n  -hdr on|off       If on, uses header display for lsuser command\n                    If off, inhibits header display for lsuser command"},
		{"CLI.Helphelp", "\nh[elp] [<command> | opt[ions]]\n  or\n? [<command> | opt[ions]]\n  Diplays the general help concerning the command."},
		{"CLI.Helplsuser", "\nlsuser [-hdr on|off] [<user>]\n  Lists the users who have an account on this CIMOM or the information about the specified user, in case the user paramenter is present."},
		{"CLI.Helprmuser", "\nrmuser [-q[uiet] on|off] <user>\n  Removes the specified user's account from this CIMOM."},
		{"CLI.Helpadduser", "\nadduser [-q[uiet] on|off] <user> <passwd>\n  Creates an account for the specified user on this CIMOM."},
		{"CLI.Helpchuser", "\nchuser [-q[uiet] on|off] <user> <passwd>\n  Changes the specified user's password."},
		{"CLI.Helpsetoutput", "\nsetoutput [-hdr on|off]\n  List/set globally -hdr option."},
		{"CLI.Helpsetentry", "\nsetentry [-q[uiet] on|off]\n  List/set globally -q[uiet] option."},
		{"CLI.Helpexit", "\nexit\n  Terminates the interractive session and exits from the application."},
			
		/* Extra text used to format the table-like output */
		{"CLI.UserTitle", "USER"},
		{"CLI.RoleTitle", "ROLE"},
		{"CLI.PasswordTitleDecr", "DECRYPTED PASSWORD"},
		{"CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD"},
			
		/* Messages from CIMOM communication   */
		{"CIMOM.ConnectionFailed", "FAILED to connect to CIMOM!"},
		{"CIMOM.AMSFailed", "FAILED initiating Account Management Service."},
		{"CIMOM.InvokeFailed", "FAILED invoking {0} method."},
		{"CIMOM.ErrorCode", "Error code {0} returned from {1} method."},
		{"CIMOM.EnumFailed", "FAILED requesting {0} instances."},
		{"CIMOM.WBEMFailed", "FAILED requesting WBEM services."},
		{"CIMOM.NotRegistered", "CIM Agent not registered with SLP."}
	};
	
	/**
	 * ListResourceBundle calls this on the first lookup and builds its own key map from the
	 * returned pairs, so the static table is read once per loaded bundle.
	 */
	protected Object[][] getContents()
	{
		return (contents);
	}
}
