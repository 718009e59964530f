package com.ibm.cimom.tools;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.util.FileReaderWriter;
import com.ibm.itccli.cimom.CimomUpdProc;
import com.ibm.itccli.utils.CliDispMes;
import com.ibm.itccli.utils.Validater;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command-line tool that manages CIMOM user accounts through the Account Management Service,
 * running commands interactively after an administrator has logged on.
 */
public class UserCLI extends CimomUpdProc
{
	/**
	 * Namespace used both for connecting and for every object path built in getCop and
	 * enumInstances, so account paths always point at this namespace.
	 */
	protected static final String DEFAULT_NAMESPACE = "\\root\\ibm";
	/**
	 * Static and shared by all instances; it is set only by connectToCIMOM, so every CIM call made
	 * before that would fail.
	 */
	protected static CIMClient client;
	/**
	 *	Hashtable having all the CIMInstances for the available users.
	 */
	protected static Hashtable cimomAccounts = new Hashtable();
	/**
	 *	Represents the Account Management Service.
	 */
	protected static CIMObjectPath service;
	/**
	 *	A String CIMDataType.
	 */
	protected static final CIMDataType dtString = new CIMDataType(CIMDataType.STRING);
	/**
	 * Reference data type, used to pass an account object path as a method argument.
	 */
	protected static final CIMDataType dtRef = new CIMDataType(CIMDataType.REFERENCE);
	/**
	 * Directory and file name that retrieveFromProperties reads; if the file cannot be read, the
	 * field defaults below stay in effect.
	 */
	protected static String rootDir = ".";
	protected static String parmFile = "cimom.properties";
	
	protected String userName = null;
	protected String password = null;
	protected String cimomHost = null;
	/**
	 * Defaults are port 5989 with SSL and digest authentication on; the properties file can
	 * override each of them.
	 */
	protected int cimomPort = 5989;
	protected boolean ssl = true;
	protected boolean digest = true;
	
	// array of all the valid command list
	protected String validCmdList[] = null;
	// array of all the valid commands help list
	protected String validCmdHelpList[] = null;
	
	public UserCLI() 
	{
	
	}
	
	/**
	 * The order matters: parameters are parsed, the client connects, the service path is resolved
	 * and accounts are loaded, all before the admin check, which reads the cached account of the
	 * logged-on user.
	 */
	public int execCmd(String parmList[])throws CloneNotSupportedException
	{
		// Must run first, because it sets the resource bundle that every later message depends on.
		initialize();
		if(parmList == null)
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.UsageConfig"));
			return (paramError);
		}
		parseCmdParms(parmList);

		// Does not return on failure; the process exits with 12.
		connectToCIMOM();
		service = enumAccountManagementService();
		// Fills cimomAccounts, which checkAdmin reads on the next line.
		enumAccounts();
		//see if user has Administrative rights
		if (!checkAdmin())
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.NotAuthorized", userName));
			return (paramError);
		}

		// set up interactive mode
		interactive = true;
		//display initial message for interactive mode
		CliDispMes.gi().display(CliDispMes.gi().resolve0("CLI.AntetInteractive", ""));

		//process all user request commands and quit
		int exitCode = loopCmdInteractive();
		// Reached only after the interactive loop ends; earlier error returns leave the connection
		// open.
		disconnectFromCIMOM();
		return (exitCode);
	}
	
	
	//************************************************************************************
	// class specific routines below
	//************************************************************************************
	/**
	 * Initialize class-specific properties overrides super class implementation.
	 */
	protected void initialize()
	{
		// processing during super class initialization
		super.initialize();
	
		// class specific initializations
		bundle = "com.ibm.cimom.tools.UserCLIResources";
		// input from stdin, errors to stderr
		CliDispMes.gi(null, System.in, System.err, bundle);


		// initialize the valid options for the match with the command index
		// an int representing the help flag ("-?" or "-help") is defined in superclass
		validFlagOffsets = new int[][] 
		{
			// option list for COMMAND_INDEX_LSUSER
			{ helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
			// option list for COMMAND_INDEX_ADDUSER
			{ helpFlagOffset, helpFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1 },
			// option list for COMMAND_INDEX_CHUSER
			{ helpFlagOffset, helpFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1 },
			// option list for COMMAND_INDEX_RMUSER
			{ helpFlagOffset, helpFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1 },
			// option list for COMMAND_INDEX_HELP
			{ helpFlagOffset, helpFlagOffset + 1 },
			// option list for COMMAND_INDEX_QUESTION_MARK
			{ helpFlagOffset, helpFlagOffset + 1 },
			// option list for COMMAND_INDEX_EXIT
			{ helpFlagOffset, helpFlagOffset + 1 },
			// option list for COMMAND_INDEX_SETOUTPUT
			{ helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
			// option list for COMMAND_INDEX_SETENTRY
			{ helpFlagOffset, helpFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1 }
		};

	}

	/**
	 * This method retrieves and lists the information about the specified user if the user parameter is present.
	 * Lists all users otherwise.
	 * 
	 * @param parmList   	List of parameters specified with the command
	 * @param startIndex 	Index of the first parameter to process
	 * @return           	<b>int</b> exit code.
	 */
	protected int execLs(String parmList[], int startIndex)
	{
		
		// Starts out empty so that the table code below works on the same array whichever branch
		// fills it.
		String[] users = new String[] {};
		int errorIndex = startIndex;

		// check if we have to list only the specified user or all the users
		if (parmList.length == errorIndex)
		{
			// no parameter => all users list
			users = getUsers();
		}
		else if (parmList.length == errorIndex + 1) 
		{
			// Exactly one argument lists only that user; with none, all users are listed; with
			// more, the command is rejected.
			String user = parmList[errorIndex];
			// parameter present; verify if this is a valid user name
			if (Validater.checkUser(user) == null)
			{
				CliDispMes.gi().displayError(
				CliDispMes.gi().resolve1("CLI.InvalidUser", user) +
				resolveUsage());
				return (paramError);
			}

			// find the user entry in the CIMOM accounts
			users = new String[] {userInfo(user)};
			// userInfo returns null when the account is missing; it has already shown its own
			// error at that point.
			if (users[0] == null)
			{
				// no entry for the specified user
				CliDispMes.gi().displayWarning(
				CliDispMes.gi().resolve1("CLI.UserNotFound", user));
				return (executionWarning);
			}
		}
		else
		{
			CliDispMes.gi().displayError(
			CliDispMes.gi().resolve0("CLI.ParamNumber") +
			resolveUsage());
			return (cmdError);
		}

		Vector data = new Vector ();
		// Column 1 is the user and column 2 the password; the header changes with listDecrypted.
		if (!nohdrFlag)
		{
			// add hearder information
			// the structure is split in 2 columns, each corresponding to one element for each data row
			String[] row = new String[] {	CliDispMes.gi().resolve0("CLI.UserTitle", "USER"),
											listDecrypted?
											CliDispMes.gi().resolve0("CLI.PasswordTitleDecr", "DECRYPTED PASSWORD"):
											CliDispMes.gi().resolve0("CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD")
											};
			// add the row data to the table
			data.addElement(row);
		}
		// Each entry has the form "user:password"; split2 turns it into the two table cells.
		for (int i = 0; i < users.length; i++)
		{
			// add user-password entry to the table of data; this one is already splitted in 2 tokens
			data.addElement(Validater.split2(users[i]));
		}
		// Uses ":" as the column separator, and the header flag tells the table whether row 0 is a
		// title.
		CliDispMes.gi("LIST").displayTable(data, ":", !nohdrFlag);
		return (happyCase);
	}

	/**
	 * Executes the DEL command.
	 * The DEL command allows users authorized with Administrative rights to remove the specified user's account from the CIMOM.
	 * @param parmList   List of parameters specified with the command
	 * @param startIndex Index of the first parameter to process
	 * @return           <b>int</b> exit code
	 */
	protected int execDel(String parmList[], int startIndex)
	{
		int currentIndex = startIndex;
		String enteredUser = null;
		String delUser = null;
		// number of parameters in corresponding list
		int numParms = parmList.length;
		// check the number of parameters (the user name)
		if (!checkNrArgs(numParms, currentIndex, 1))
			return (cmdError);
			
		// get requested user from parameters
		if (currentIndex < numParms)
			enteredUser = parmList[currentIndex++];
		// getUser resolves the typed name, or asks for one when enteredUser is null; a null result
		// means the user gave no usable name.
		if((delUser = getUser(enteredUser)) == null)
			return (paramError);

		// check if the user exists
		if (checkIfFound(delUser))
		{
			// Confirmation is asked for only when the account exists; a missing user goes straight
			// to deleteUser, which reports the error.
			if (!quietFlag)
			{
				// ask for confirmation if not in quiet mode
				if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve1("CLI.ConfirmDelete", delUser), 0)
				!= 0)
				{
					CliDispMes.gi().displayWarning(
					CliDispMes.gi().resolve0("CLI.ActionCanceled"));
					return (doNothing);
				}
			}
		}

		// deleteUser checks self-deletion and existence again, so callers can reach it directly
		// without those checks here.
		return (deleteUser(delUser));
	}

	/**
	 * Executes the ADD\CHANGE command.
	 * The ADD command allows users authorized with Administrative rights to create an account for the specified user on this CIMOM.
	 * The CHANGE command changes the password of the specified user.
	 * @param parmList   List of parameters specified with the command
	 * @param startIndex Index of the first parameter to process
	 * @param create     true to create the account, false to change its password
	 * @return           <b>int</b> exit code
	 */
	protected int execInsUpd(String parmList[], int startIndex, boolean create)
	{
		int currentIndex = startIndex;
		String enteredUser = null;
		String insUser = null;
		int numParms = parmList.length;
		// add\modify user takes 2 arguments: user and password
		if (!checkNrArgs(numParms, currentIndex, 2))
			return (cmdError);
			
		// checks if user id exists and get it.
		if (currentIndex < numParms)
			enteredUser = parmList[currentIndex++];
		// Takes the name and then the password in order; either one can be asked for interactively
		// if it was left out.
		if((insUser = getUser(enteredUser)) == null)
			return (paramError);

		String newPwd = null;
		// checks if password exists and get it.
		if (currentIndex < numParms)
			newPwd = parmList[currentIndex++];
		// getPasswd can replace the supplied value, for example with input that was asked for;
		// null aborts with paramError.
		if((newPwd = getPasswd(newPwd)) == null)
			return (paramError);

		// check if the user exists
		if (checkIfFound(insUser))
		{
			// The replace prompt appears for an existing account in both modes; in create mode,
			// addUser then rejects it as a duplicate.
			if (!quietFlag)
			{
				// ask for confirmation if not in quiet mode
				if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve1("CLI.ConfirmReplace", insUser), 0)
				!= 0)
				{
					CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
					return (doNothing);
				}
			}
		}

		if (create)
			return (addUser(insUser, newPwd));
		else
			return (changePassword(insUser, newPwd));

	}
	

	
	/**
	 * Check if the user exists on this CIMOM
	 *
	 * @param user       User name to be searched on this CIMOM
	 *
	 * @return <b>boolean</b>   true if the user name exists
	 */
	protected boolean checkIfFound(String user)
	{
		// Lookup is exact and case-sensitive, on the names loaded by the last enumAccounts call.
		return cimomAccounts.containsKey(user);
	}

	/**
	 * Checks if the current logged on user has Administrative rights
	 *
	 * @return <b>boolean</b>   true if the Administrative rights are present
	 *
	 * @see CliDispMes
	 */
	protected boolean checkAdmin()
	{
		String role = null;
		Vector roleVector;
		// Assumes the logged-on user is in cimomAccounts; if not, cii is null and the next line
		// throws.
		CIMInstance cii = (CIMInstance)cimomAccounts.get(userName);
		// The role is read from the "Host" property, taking its first vector element; the
		// comparison ignores case.
		CIMProperty cp = cii.getProperty("Host");
		CIMValue cv = cp.getValue();
	
		roleVector = (Vector)cv.getValue();
		role = (String)roleVector.get(0);
	
		if ((role).equalsIgnoreCase("Administrator"))
		{
			return (true);
		}
		else
		{
			return (false);
		}
	
	}

	
	/**
	 * Connects to CIMOM using user name and password provided in the command line and
	 * uses ssl and digest authentication based on settings from the cimom.properties file.
	 *
	 */
	protected void connectToCIMOM()
	{
		// Must run before the namespace is built, because it can change the port, SSL and digest
		// settings used below.
		retrieveFromProperties();
		// may have been over-written in the above call if properties were found.
		CIMNameSpace ns = new CIMNameSpace(cimomHost, DEFAULT_NAMESPACE);
		if (ssl) {ns.setSSL();};
		if (digest) {ns.setDigest();};
		ns.setPort(cimomPort);
		try
		{
			client = new CIMClient(ns, userName, password);
		}
		catch (Exception e)
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CIMOM.ConnectionFailed"));
			// A connection failure ends the process with code 12 instead of returning.
			System.exit(12);
		}
	
	}
	
	/**
	 * Loads cimom.properties file and parses for parameters needed for making client connection.
	 *
	 */
	protected void retrieveFromProperties()
	{
		String[] fileLines;
		try {
			FileReaderWriter reader = new FileReaderWriter(rootDir);
			// If the file is missing or unreadable, the method returns silently and keeps the
			// defaults.
			fileLines = reader.readLines(parmFile);
		}
		catch (Exception e)
		{
			return;
		}
	
		// go through all entries and extract port and authentication info
		for (int i = 0; i < fileLines.length; i++)
		{
			// Splits each line on "="; a line without "=" gives a keyword with a null value.
			StringTokenizer elements = new StringTokenizer(fileLines[i], "=");
			String keyword = null;
			String value = null;
			if (elements.hasMoreTokens())
			{
				keyword = elements.nextToken().trim();
				if (elements.hasMoreTokens())
					value = elements.nextToken().trim();
				if (keyword.equalsIgnoreCase("port"))
				{
					// A non-numeric port throws NumberFormatException, and nothing here catches
					// it.
					cimomPort = Integer.parseInt(value);
				}
				else if (keyword.equalsIgnoreCase("servercommunication"))
				{
					// Values other than HTTPS or HTTP, null included, leave ssl unchanged; the
					// same applies to digest below.
					if ("HTTPS".equalsIgnoreCase(value))
					{
						ssl = true;
					}
					else if ("HTTP".equalsIgnoreCase(value))
					{
						ssl = false;
					}
				}
				else if (keyword.equalsIgnoreCase("digestauthentication"))
				{
					if ("true".equalsIgnoreCase(value))
					{
						digest = true;
					}
					else if ("false".equalsIgnoreCase(value))
					{
						digest = false;
					}
				}
			}
		}
	
	}
	
	/**
	 * Disconnects from CIMOM.
	 *
	 */
	protected void disconnectFromCIMOM()
	{
		client.close();
	
	}

	
	/**
	 * Parse the command line parameters.
	 * Sets the userName and password properties using the command line input.
	 *@param   String[]     parmList      The parameters of the command line
	 *
	 */
	protected void parseCmdParms(String parmList[])
	{
		for (int i = 0; i < parmList.length; i++)
		{
			// Only -u and -p are accepted; any other token exits with 12.
			if (parmList[i].equals("-u"))
			{
				if (!(i+1 >= parmList.length))
				{
					userName = parmList[++i];
				}
				else
				{
					// missing user name
					CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.MissingUserName"));
					System.exit(12);
				}
			}
			else if (parmList[i].equals("-p"))
			{
				if (!(i+1 >= parmList.length))
				{
					password = parmList[++i];
				}
				else
				{
					// missing password
					CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.MissingPassword"));
					System.exit(12);
				}
			}
			else
			{
				// An empty token throws here, because substring(0, 1) needs at least one
				// character.
				if (parmList[i].substring(0, 1).equalsIgnoreCase("-"))
				{
					CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.InvalidOption"));
					System.exit(12);
				}
				else
				{
					CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.InvalidParameter"));
					System.exit(12);
				}
			}
		}
	
		// Both missing-value messages are shown before the single exit, so the user sees every
		// problem at once.
		if (userName == null)
		{
			// missing user name
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.MissingUserName"));
		}
		if (password == null)
		{
			//missing password
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.MissingPassword"));
		}
		if (userName == null || password == null)
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.UsageConfig"));
			System.exit(12);
		}
		// setting default for cimomHost
		if (cimomHost == null)
		{
			try {
				// The host is always local; when resolution fails, it falls back to loopback.
				cimomHost = InetAddress.getLocalHost().getHostAddress();
			}
			catch (Exception e) {
				cimomHost = "127.0.0.1";
			}
		}
	
	}

	// *****************************************************************************************
	// methods for accessing local CIMOM accounts
	// *****************************************************************************************

	/**
	 * Retrieves the list of all available users on CIMOM
	 *
	 * @return <b>String[]</b>  An array of String objects containing the user information for all available users
	 */
	protected String[] getUsers()
	{
		String[] tmpResult = getUsersArray();
		String[] result = new String[tmpResult.length];
		for (int i = 0; i < tmpResult.length; i++)
			result[i] = userInfo(tmpResult[i]);
		return (result);
	}

	/**
	 * Retrieves the list of all available users on CIMOM as an array of Strings.
	 *
	 * @return <b>String[]</b>  An array of String objects representing the user names for all available users
	 */
	protected String[] getUsersArray()
	{
		String userName;
		Enumeration usersEnum = getUsersEnum();
		Vector usersVector = new Vector();
		while (usersEnum.hasMoreElements())
		{
			// get next user name
			userName = (String)usersEnum.nextElement();
			// add it to the Vector
			usersVector.add(userName);
		}
		String[] usersArray = new String[usersVector.size()];
		usersVector.copyInto(usersArray);
		// if possible, sort the array
		try
		{
			// Names are sorted so the listing order is stable, since Hashtable key order is not
			// defined.
			Arrays.sort(usersArray);
		}
		catch (Exception ex)
		{
		}
		return (usersArray);
	}

	/**
	 * Retrieves the users enumeration.
	 *
	 * @return <b>Enumeration</b>  An enumeration with all the user names on this CIMOM
	 */
	protected Enumeration getUsersEnum()
	{
		return (cimomAccounts.keys());
	}

	/**
	 * Get user user information from CIMOM accounts
	 *
	 * @param userID  id of the user name in cimom accounts
	 *
	 * @return <b>String</b>  A single String object containing the user name, ':', and user password
	 */
	protected String userInfo(String userID)
	{
		if (!(checkIfFound(userID)))
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InexistentUser", userID));
			return (null);
		}
		String target;
	
		CIMInstance cii = (CIMInstance)cimomAccounts.get(userID);
		CIMProperty cp = cii.getProperty("UserPassword");
		CIMValue cv = cp.getValue();
		Vector pwdVector = (Vector)cv.getValue();
		// Only the first vector element is used as the password.
		String pwd = (String)pwdVector.get(0);
	
		// Builds the format that split2 expects: e.g. user "bob" with password "x1" gives
		// "bob:x1".
		target = userID + ":" + pwd;
		return (target);
	}

	/**
	 * Adds specified user on CIMOM with Administrative rights
	 *
	 * @param user   user name to be added
	 * @param pwd    the user password
	 *
	 * @return <b>int</b>  exit code
	 *
	 * @see CliDispMes
	 */
	protected int addUser(String user, String pwd)
	{
		// Accounts added this way always get the Administrator role.
		return (addUser(user, pwd, "Administrator"));
	}

	/**
	 * Adds specified user on CIMOM with specified role
	 *
	 * @param user   user name to be added
	 * @param pwd    the user password
	 * @param role   the global role for this account
	 *
	 * @return <b>int</b>  exit code
	 *
	 * @see CliDispMes
	 */
	protected int addUser(String user, String pwd, String role)
	{
		// check to see if we try to add an existing user
		if (checkIfFound(user))
		{
			CliDispMes.gi().displayError(
			CliDispMes.gi().resolve1("CLI.DuplicateUser", user) +
			resolveUsage());
			return (cmdError);
		}
	
		// create an object vector for the parameters
		Vector inArgs = new Vector();
		inArgs.add(new CIMProperty("UserID", new CIMValue(user, dtString)));
		inArgs.add(new CIMProperty("Password", new CIMValue(pwd, dtString)));
		inArgs.add(new CIMProperty("GlobalRole", new CIMValue(role, dtString)));
	
		// invokeMethod returns 0 only when the CIMOM reply is "0"; on any other result it has
		// already shown the error.
		if (invokeMethod("CreateAccount", inArgs) == 0)
		{
			CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyAddedUser", user), true);
		}
		else
		{
			// an error message has already been displayed
			return (executionError);
		}
	
		// since everything completed successfully, update user list
		enumAccounts();
		return (happyCase);
	}

	/**
	 * Deletes specified user from the CIMOM
	 *
	 * @param user   user name to be deleted
	 *
	 * @return <b>int</b>  exit code
	 *
	 * @see CliDispMes
	 */
	protected int deleteUser(String user)
	{
		// check to see if we try to delete this CLI user
		if (userName.equals(user))
		{
			CliDispMes.gi().displayError(
				CliDispMes.gi().resolve1("CLI.UserSelfDeletionError", user));
			return (cmdError);
		}
		// check to see if we try to delete a non-existing user
		if (!checkIfFound(user))
		{
			CliDispMes.gi().displayError(
			CliDispMes.gi().resolve1("CLI.InexistentUser", user) +
			resolveUsage());
			return (cmdError);
		}
	
		CIMObjectPath cop = getAccount(user);
	
		// create an object vector for the parameters
		Vector inArgs = new Vector();
		inArgs.add(new CIMProperty("Account", new CIMValue(cop, dtRef)));
	
		if (invokeMethod("DeleteAccount", inArgs) == 0)
		{
			CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyDeletedUser", user), true);
		}
		else
		{
			// an error message has already been displayed
			return (executionError);
		}
		// since everything completed successfully, remove this account from the list
		removeAccount(user);
		return (happyCase);
	}

	/**
	 * Changes the password for the specified user
	 *
	 * @param user   user name whose password will be changed
	 * @param pwd    user password to be changed
	 *
	 * @return <b>int</b>  exit code
	 *
	 * @see CliDispMes
	 */
	protected int changePassword(String user, String pwd)
	{
		// check to see if we try to change a non-existing user password
		if (!checkIfFound(user))
		{
			CliDispMes.gi().displayError(
			CliDispMes.gi().resolve1("CLI.InexistentUser", user) +
			resolveUsage());
			return (cmdError);
		}
	
		CIMObjectPath cop = getAccount(user);
	
		// create an object vector for the parameters
		Vector inArgs = new Vector();
		inArgs.add(new CIMProperty("Account", new CIMValue(cop, dtRef)));
		inArgs.add(new CIMProperty("Password", new CIMValue(pwd, dtString)));
	
		if (invokeMethod("SetPassword", inArgs) == 0)
		{
			CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyChangedPassword", user), true);
		}
		else
		{
			// an error message has already been displayed
			return (executionError);
		}
		// since everything completed successfully, update user list
		enumAccounts();
		return (happyCase);
	}

	/**
	 * Changes the role for the specified user
	 *
	 * @param user   user name whose role will be changed
	 * @param role    user role to be changed
	 *
	 * @return <b>int</b>  exit code
	 *
	 * @see CliDispMes
	 */
	protected int changeRole(String user, String role)
	{
		// check to see if we try to change a non-existing user role
		if (!checkIfFound(user))
		{
			CliDispMes.gi().displayError(
			CliDispMes.gi().resolve1("CLI.InexistentUser", user) +
			resolveUsage());
			return (cmdError);
		}
	
		CIMObjectPath cop = getAccount(user);
	
		// create an object vector for the parameters
		Vector inArgs = new Vector();
		inArgs.add(new CIMProperty("Account", new CIMValue(cop, dtRef)));
		inArgs.add(new CIMProperty("GlobalRole", new CIMValue(role, dtString)));
	
		if (invokeMethod("GrantGlobalAccess", inArgs) == 0)
		{
			CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyChangedRole", user), true);
		}
		else
		{
			// an error message has already been displayed
			return (executionError);
		}
		// since everything completed successfully, update user list
		enumAccounts();
		return (happyCase);
	}

	/**
	 * Retrieves the user account
	 *
	 * @param user  id of the user name
	 *
	 * @return <b>CIMObjectPath</b>  A ObjectPath representing the user
	 */
	protected CIMObjectPath getAccount(String user)
	{
		// Returns null for an unknown user; callers check checkIfFound before this.
		if (checkIfFound(user))
			return (getCop((CIMInstance)cimomAccounts.get(user)));
		else
			return (null);
	}

	/**
	 * Removes specified user from the local account list
	 *
	 * @param user   user name to be removed
	 *
	 */
	protected void removeAccount(String user)
	{
		cimomAccounts.remove(user);
	}
	
	/**
	 * Retrieves the set of accounts from the CIMOM, keyed by user name.
	 */
	protected void enumAccounts()
	{
		// Cleared before reloading so that deleted accounts do not remain; the "Name" property is
		// the key.
		cimomAccounts.clear();
		Enumeration insEnum = null;
		insEnum = enumInstances("IBMTS_Account");
		while (insEnum.hasMoreElements())
		{
			CIMInstance cii = (CIMInstance)insEnum.nextElement();
			String userId = (String)cii.getProperty("Name").getValue().getValue();
			cimomAccounts.put(userId, cii);
		}
	}

	/**
	 * Retrieves the Account Management Service reference.
	 *
	 * @return <b>CIMObjectPath</b>  A ObjectPath representing the AMS
	 */
	protected CIMObjectPath enumAccountManagementService()
	{
		CIMInstance servInst = null;
	
		Enumeration servEnum = enumInstances("IBMTS_AccountManagementService");
		// The first service instance found is used, and when there are none the process exits with
		// 12.
		if (servEnum != null && servEnum.hasMoreElements())
		{
			servInst = (CIMInstance)servEnum.nextElement();
		}
		else
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CIMOM.AMSFailed"));
			System.exit(12);
		}
		return (getCop(servInst));
	
	}
	
	/**
	 * Invoke the specified method on this CIMOM.
	 * After method invocation, the result code should be an integer; for any other cases, exceptional conditions are possible
	 *
	 * @return <b>int</b>  0 on success, otherwise the error code
	 */
	protected int invokeMethod(String functionName, Vector callParms)
	{
		Vector outArgs = new Vector();
		CIMValue retVal = null;
		try
		{
			retVal = client.invokeMethod(service, functionName, callParms, outArgs);
		}
		catch (Exception e)
		{
			// here, we have exceptional cases
			e.printStackTrace();
			CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CIMOM.InvokeFailed", functionName));
			return (executionError);
		}
		// The return value is treated as a string; a non-numeric code that is not "0" makes
		// Integer.valueOf throw.
		String retCode = (String)retVal.getValue();
		if (retCode.equals(String.valueOf(0L)))
			return (0);
		else
		{
			CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CIMOM.ErrorCode", retCode, functionName));
			return (Integer.valueOf(retCode).intValue());
		}
		
	}
	
	
	
	/*******************************************************
	 *   Utility methods to get necessary information
	 *   about instances and related objects
	 *******************************************************/
	/**
	 * utility method to get the object path for a CIMInstance object
	 */
	protected CIMObjectPath getCop(CIMInstance cii)
	{
		// The path is rebuilt from the class name, the keys and the fixed namespace, not taken
		// from the instance.
		CIMObjectPath cop = new CIMObjectPath(cii.getClassName());
		cop.setNameSpace(DEFAULT_NAMESPACE);
		cop.setKeys(cii.getKeyValuePairs());
		return (cop);
	}
	
	/**
	 * Retrieves all instances of specified class on the CIMOM
	 *@param   String   className  The class name whose instances
	 *        are requested
	 *@param   CIMObjectPath   cop  The object path of the class
	 *
	 * @return <b>Enumeration</b>  An enumeration containing
	 *      all CIMInstances of the specified class
	 */
	protected Enumeration enumInstances(String className, CIMObjectPath cop)
	{
		Enumeration retVal = null;
		try {
			// The two flags are passed as given to enumInstances; a CIMException exits with 12, so
			// the result is never null on return.
			retVal = client.enumInstances(cop, true, false);
		}
		catch (CIMException e)
		{
			// here, we have exceptional cases
			e.printStackTrace();
			CliDispMes.gi().displayError(
				CliDispMes.gi().resolve1("CIMOM.EnumFailed", className));
			System.exit(12);
		}
		return (retVal);
	}
	
	protected Enumeration enumInstances(String className)
	{
		CIMObjectPath cop = new CIMObjectPath(className);
		cop.setNameSpace(DEFAULT_NAMESPACE);
		return (enumInstances(className, cop));
	}

}
