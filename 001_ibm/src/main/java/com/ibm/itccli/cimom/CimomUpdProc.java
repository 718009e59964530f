package com.ibm.itccli.cimom;

import com.ibm.itccli.common.CliProc;
import com.ibm.itccli.utils.CLIStringUtils;
import com.ibm.itccli.utils.CliDispMes;
import com.ibm.itccli.utils.CommandOptionsAnalyser;
import com.ibm.itccli.utils.Validater;

import java.util.Vector;

/**
* Processor class for the CIMOM user administration commands.
*/

public class CimomUpdProc extends CliProc
{
                                                    // List of semi-permanent settings
  protected String[] validCmdList = null;           // List of commands
  protected int[][] validFlagOffsets = null;        // List of flags for each command
  protected String[] validCmdHelpList = null;       // cmd->help mapping if cmd has no help file (or is ambiguous)

  /**
   * Initialization routine to set up global and semi-global variable.
   */
  protected void initialize ()
  {
    super.initialize();
                                                    // Information for this program
    bundle = "com.ibm.itccli.cimom.CimomUpdResources";
    validCmdList = new String[] {
          "lsuser",       "rmuser",        "adduser",      "chuser",    // user management
          "h[elp]",       "?",                                          // help
          "exit",         "setoutput", "setentry"
        };
    // Row i lists the flags accepted by command i in validCmdList, so both arrays must keep the
    // same length and order. Each flag appears twice, at offset and offset+1, which the row
    // comments show as the upper and lower case spellings.
    validFlagOffsets = new int[][] {
          {helpFlagOffset, helpFlagOffset+1, nohdrFlagOffset, nohdrFlagOffset+1},                                   // lsuser H,h,NOHDR,nohdr
          {helpFlagOffset, helpFlagOffset+1, creFlagOffset,   creFlagOffset+1,   quietFlagOffset,  quietFlagOffset+1},// rmuser H,h,CRE,cre,QUIET,quiet;
          {helpFlagOffset, helpFlagOffset+1, creFlagOffset,   creFlagOffset+1,   quietFlagOffset,  quietFlagOffset+1,
              equivFlagOffset,equivFlagOffset+1},// adduser H,h,CRE,cre,QUIET,quiet,EQUIV,equiv
          {helpFlagOffset, helpFlagOffset+1, creFlagOffset,   creFlagOffset+1,   quietFlagOffset,  quietFlagOffset+1,
              equivFlagOffset,equivFlagOffset+1},// chuser H,h,CRE,cre,QUIET,quiet,EQUIV,equiv
          {helpFlagOffset, helpFlagOffset+1},               // help H,h
          {helpFlagOffset, helpFlagOffset+1},               // ? H,h
          {helpFlagOffset, helpFlagOffset+1},               // exit H,h
          {helpFlagOffset, helpFlagOffset+1, nohdrFlagOffset, nohdrFlagOffset+1},                                   // setoutput H,h,NOHDR,nohdr
          {helpFlagOffset, helpFlagOffset+1, creFlagOffset,   creFlagOffset+1,   quietFlagOffset,  quietFlagOffset+1,
              equivFlagOffset,equivFlagOffset+1},// setentry H,h,CRE,cre,QUIET,quiet,EQUIV,equiv
        };
    // Parallel to validCmdList: entry i is the help file name for command i. Both "h[elp]" and "?"
    // map to "help", so they share one help page.
    validCmdHelpList = new String[] {
          "lsuser",       "rmuser",        "adduser",      "chuser",
          "help",         "help",
          "exit",         "setoutput", "setentry"
        };

    // create display group named "HELP"
    CliDispMes.gi(null, System.in, System.err, bundle);
    CliDispMes.makeClone(null, "HELP");
    CliDispMes.gi("HELP").setOut (System.out);

    // create display group named "LIST"
    CliDispMes.makeClone(null, "LIST");
    CliDispMes.gi("LIST").setOut (System.out);

  } // initialize ()


  /**
   * Allows for extra processing (such as setting defaults)
   */
  protected int postParseOptions ()
  {
    int prtn = super.postParseOptions();
    if (prtn != happyCase) return prtn;

    // The default file is used only when no file option was given: cimom.passwd in the working
    // folder, the file the CIMOM reads when started there.
    if (! fileFlag)
    {
      filePar = "cimom.passwd";
    }
    return happyCase;
  } // postParseOptions ()


  /**
   * Wrapper to return the list of valid commands.  (does not return NULL elements)
   * @param includeHidden true to include commands marked hidden, in the list.
   */
  protected String[] getValidCmdListForDisplay (boolean includeHidden)
          throws CloneNotSupportedException
  {
    // Cloned so that nulling hidden entries does not damage validCmdList, which command lookup
    // still relies on.
    String[] result = validCmdList.clone();
    if (! includeHidden)
      CLIStringUtils.setToNull (result, new String[]
         // Hidden commands
         {"exit", "setoutput", "setentry"}
      );
    // Nulls must be removed before sorting, and hidden commands are stripped only when they are
    // not wanted.
    result = CLIStringUtils.removeNullsFromArray(result);
    CLIStringUtils.sortStringArray(result);
    return result;
  } // getValidCmdListForDisplay ()


  /**
   * Wrapper to return the help abbreviation for the specified command.
   * @param cmd command name
   * @return the command name to be used to look up the help file;
   *   or null, if cmd is invalid or ambiguous.
   */
  protected String getCmdHelpAbbr (String cmd)
  {
    String result = null;
    if (cmd != null)
    {
      // A partial match returns a negative index for unknown or ambiguous abbreviations, which
      // leaves the result null.
      int cmdIndex = CommandOptionsAnalyser.checkCmd (cmd.trim(), validCmdList, true); // use partial match
      if (cmdIndex >= 0)
        result = validCmdHelpList[cmdIndex];
    }
    return result;
  } // getCmdHelpAbbr ()


  /**
   * Main processing routine to perform one command.
   * @param cmdAndPars command and parameters [cmd, ....]
   * @param start      Offset of the command in cmdAndPars
   * @return  happyCase if OK.
   */
  protected int execEfectiveCommand (String[] cmdAndPars, int start)
  throws java.lang.CloneNotSupportedException
  {
    int prtn;
    int nexArgIndex = start;

    // Get command and look up its offset.
    String cmd = cmdAndPars[nexArgIndex++].trim();
    // Partial matching lets an unambiguous prefix select a command. Anything negative is reported
    // as invalid.
    int cmdOffset = CommandOptionsAnalyser.checkCmd (cmd, validCmdList, true); // use partial match
    if (cmdOffset < 0)
    {
      CliDispMes.gi().displayError(
            CliDispMes.gi().resolve1("CLI.InvalidCommand", cmd) + resolveUsage(interactive));
      return cmdError;
    }

    // Initialize defaults
    copyGlobalFlagsToLocalFlags();

    // Process options.
    // validFlagOffsets has a set of valid flag offsets for this command
    int nextFlagIndex = nexArgIndex;

    prtn = parseOption (cmdAndPars, nextFlagIndex, validFlagOffsets[cmdOffset], cmd);
    if (prtn != happyCase) return prtn;


    if (helpFlag)
    {
      // nexArgIndex was advanced past the command token, so nexArgIndex-1 points back at the
      // command itself; help is then looked up for the command just typed rather than for its
      // first argument.
      printHelp (interactive, cmdAndPars, nexArgIndex-1); // -1 -> search abbr, e.g. "help"
      return doNothing;
    }

    int firstParamOffset = argStartOffset;

    // Dispatch is by position in validCmdList, so these case numbers must track that array's
    // order: inserting or reordering a command there silently reroutes it here.
    switch (cmdOffset)
    {
      case 0:  prtn = execLs        (cmdAndPars, firstParamOffset); break;
      case 1:  prtn = execDel       (cmdAndPars, firstParamOffset); break;
      case 2:  prtn = execInsUpd    (cmdAndPars, firstParamOffset, true); break;
      case 3:  prtn = execInsUpd    (cmdAndPars, firstParamOffset, false); break;
      case 4:
      case 5:  printHelp (interactive, cmdAndPars, firstParamOffset); prtn = doNothing; break;
      // Clearing interactive is the signal for the interactive loop to stop.
      case 6:  interactive = false; prtn = doNothing; break;
      // Both offsets are passed so the command can tell "flags given" from "no flags": when
      // nextFlagIndex equals argStartOffset, parseOption consumed nothing and the current setting
      // is displayed instead of changed.
      case 7:  prtn = execSetOutput  (cmdAndPars, nextFlagIndex, firstParamOffset); break;
      case 8:  prtn = execSetEntry   (cmdAndPars, nextFlagIndex, firstParamOffset); break;
      default: break;
    }
    return prtn;
  } // execEfectiveCommand  ()


  /**
   * Command "lsuser".
   */
  protected int execLs (String[] cmdAndPars, int firstParamOffset)
  {
    // Check if file exists
    if (! checkFileExists(true))
    {
      return fileNotExistsError;
    }

    String[] allUsers = new String[0];
    String[] users;
    String row[];

    // Get parameters and check number
    int nrArgs = cmdAndPars.length;
    try
    {
      // Get user, or list all of them
      if (nrArgs == firstParamOffset)
      {
        // listDecrypted selects whether passwords come back decrypted or encrypted; the header
        // text below follows the same flag.
        users = new UserReader(filePar).getUsers(listDecrypted);
        if (users == null || users.length == 0)
        {
          CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoUsers"));
          return happyCase;
        }
      }
      // user argument
      else if (nrArgs == firstParamOffset + 1)
      {
        String user = cmdAndPars[firstParamOffset];
        // user
        String checkedUser = Validater.checkUser (user);
        if (checkedUser == null)
        {
          CliDispMes.gi().displayError(
                CliDispMes.gi().resolve1("CLI.InvalidUser", user) + resolveUsage());
          return paramError;
        }
        else user = checkedUser;

        // Read info on user
        String pwd = new UserReader(filePar).getUserPwd(user, listDecrypted);
        // Check if result found
        if (pwd == null || pwd.trim().length() <=0)
        {
          CliDispMes.gi().displayWarning( CliDispMes.gi().resolve1("CLI.UserNotFound", user));
          return executionWarning;
        }
        else
        {
          users = new String[1];
          // getUserPwd's result is placed in the row list as is; split2 below turns each entry
          // into the user and password columns of the table.
          users[0] = pwd;
        }
      }
      else
      {
        CliDispMes.gi().displayError
             (CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
        return cmdError;
      }

      // Build title
      Vector data = new Vector();

      if (! nohdrFlag)
      {
        row = new String[2];
        row[0] = CliDispMes.gi().resolve0("CLI.UserTitle","USER");
        row[1] = listDecrypted ?
                CliDispMes.gi().resolve0("CLI.PasswordTitleDecr","DECRYPTED PASSWORD") :
                CliDispMes.gi().resolve0("CLI.PasswordTitleEncr","ENCRYPTED PASSWORD");
        data.addElement(row);
      }

      for (int i = 0; i < users.length; i++)
      {
        row = Validater.split2(users[i]);
        data.addElement (row);
      }
      // The ":" separator and the header switch are passed through. The title row is only added
      // when a header is wanted.
      CliDispMes.gi("LIST").displayTable (data, ":", ! nohdrFlag);

    }
    catch (Exception exc)
    {
      CliDispMes.gi().displayError
           (CliDispMes.gi().resolve2("CLI.ParsingError", filePar, exc.toString()));
      return executionError;
    }

    return happyCase;
  } // execLs  ()


  /**
   * Interactively get user name.
   */
  protected String getUser (String presetUser)
  {
    // Get user name
    String user = presetUser;
    // Only prompted when no name was given on the command line. Whether typed or prompted, the
    // name goes through the same validation.
    if (user == null) user = CliDispMes.gi().askText("CLI.AskUser", true);
    // Validate user name
    String userChecked = null;
    if ((userChecked = Validater.checkUser (user)) == null)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidUser",user) + resolveUsage());
      return null;
    }
    else return userChecked;
  } // getUser   ()


  /**
   * Interactively get password.
   */
  protected String getPasswd (String presetPwd)
  {
    // Ask for password
    String pwd  = presetPwd;
    // When asked, the password is entered twice and must match. A null result means input was
    // interrupted.
    if (pwd == null)
      pwd = CliDispMes.gi().askPassword( CliDispMes.gi().resolve0("CLI.AskPassword"),
                CliDispMes.gi().resolve0("CLI.ConfirmPassword"),
                CliDispMes.gi().resolve0("CLI.PasswordsNotMatch"));

    // Validate new password
    if (pwd != null)
    {
      String pwdChecked = null;
      if ((pwdChecked = Validater.checkPwd (pwd)) == null)
      {
        CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.InvalidPassword"));
        return null;
      }
      else return pwdChecked;
    }
    else return null;                               // Interrupted
  } // getPasswd ()


  /**
   * Function to check the number of parameters, taking into account auto-computable params.
   * @param nrActual      number of parameters.
   * @param nrRequired    number of required parameters.
   * @param nrQuestion    number of parameters, that can be asked for
   *   interactively --  in quiet mode, all of them must be given!
   * @return true if ok.
   */
  protected boolean checkNrArgs (int nrActual, int nrRequired, int nrQuestion)
  {
    // Too many arguments is always an error. In quiet mode nothing can be asked interactively, so
    // every optional parameter must be present. For example, with firstParamOffset 2 and
    // nrQuestion 1, quiet mode needs exactly 3 array elements. nrActual is the whole array length,
    // so nrRequired is the offset of the first parameter, not a count of required ones.
    if (nrActual > nrRequired + nrQuestion ||
        (quietFlag && !(nrActual == nrRequired + nrQuestion)))
    {
      CliDispMes.gi().displayError
           (CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return false;
    }
    else return true;
  } // checkNrArgs()


  /**
   * Command "rmuser"
   * Usage:
   * rmuser [-SWITCHES] [user]
   * -q - no confirmation
   */
  protected int execDel (String[] cmdAndPars, int firstParamOffset)
  {
    // Check if file exists
    if (! checkFileExists(false))
    {
      return fileNotExistsError;
    }

    // Get parameters and check number
    String user = null;
    int nrArgs = cmdAndPars.length;

    // Check number of parameters
    if ( ! checkNrArgs(nrArgs, firstParamOffset, 1))
      return cmdError;

    // user argument
    if (firstParamOffset < nrArgs)
      user = cmdAndPars[firstParamOffset++];
    if ((user = getUser(user)) == null)
      return paramError;

    // Check if user exists
    boolean foundOne  = false;
    // Found before asking, so no confirmation is shown for a user that does not exist; the delete
    // is still attempted.
    foundOne = checkIfFound (user);

    // Confirm deletion
    // (only if user exists and not in quiet mode)
    if (foundOne && ! quietFlag)
    {
      String question = CliDispMes.gi().resolve1("CLI.ConfirmDelete", user);
      int answer = CliDispMes.gi().askYesNo(question, 0);
      if (answer != 0)
      {
        CliDispMes.gi().displayWarning(
            CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    // Delete the user
    try
    {
      new UserWriter(filePar).delUser(user);
    }
    catch (IllegalArgumentException iae)
    {
      // delUser signalling IllegalArgumentException is taken to mean the user was absent, so the
      // command ends with the not-found warning instead of an error.
      foundOne = false;
    }
    catch (Exception exc)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.WriterError",filePar, exc.toString()));
      return executionError;
    }

    if (foundOne)
    {
      CliDispMes.gi().display(
          CliDispMes.gi().resolve1("CLI.SuccessfullyDeletedUser", user),
          true);
      return happyCase;
    }
    else
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve1("CLI.UserNotFound", user));
      return executionWarning;
    }
  } // execDel    ()


  /**
   * Commands "adduser" and "chuser"
   * Usage:
   * adduser|chuser [-SWITCHES] [user] [pwd]
   * -q - no confirmation
   * @param insertNew true for "adduser", false for "chuser"
   */
  protected int execInsUpd (String[] cmdAndPars, int firstParamOffset, boolean insertNew)
  {
    // Check if file exists
    if (! checkFileExists(false))
    {
      return fileNotExistsError;
    }

    // Get parameters and check number
    String user = null;
    String pwd  = null;
    int nrArgs = cmdAndPars.length;

    // Check number of parameters
    if ( ! checkNrArgs(nrArgs, firstParamOffset, 2))
      return cmdError;

    // user argument
    if (firstParamOffset < nrArgs)
      user = cmdAndPars[firstParamOffset++];
    if ((user = getUser(user)) == null)
      return paramError;

    // Check if first write or not
    boolean foundOne  = false;
    // A read failure of any kind counts as "not found" here, because checkIfFound swallows every
    // exception.
    foundOne = checkIfFound (user);

    // Adding an existing user or changing a missing one is an error,
    // unless the equiv flag is set
    if (foundOne && insertNew  && ! equivFlag)
    {
      CliDispMes.gi().displayError(
               CliDispMes.gi().resolve1("CLI.DuplicateUser", user) + resolveUsage());
      return cmdError;
    }
    else if ( ! foundOne && ! insertNew && ! equivFlag )
    {
      CliDispMes.gi().displayError(
               CliDispMes.gi().resolve1("CLI.InexistentUser", user) + resolveUsage());
      return cmdError;
    }

    // Get password
    if (firstParamOffset < nrArgs) pwd  = cmdAndPars[firstParamOffset++];
    if ((pwd  = getPasswd(pwd)) == null) return paramError;

    // Confirm if replacing password, unless in quiet mode
    if (checkIfFound (user) && ! quietFlag)
    {
      String question = CliDispMes.gi().resolve1("CLI.ConfirmReplace", user);
      int answer = CliDispMes.gi().askYesNo(question, 0);
      if (answer != 0)
      {
        CliDispMes.gi().displayWarning(
            CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    // Write new password
    try
    {
      new UserWriter(filePar).updateUser(user, pwd);

      String msg = (foundOne ?
         CliDispMes.gi().resolve1("CLI.SuccessfullyReplacedUser", user) :
         CliDispMes.gi().resolve1("CLI.SuccessfullyAddedUser", user));

      CliDispMes.gi().display(msg, true);
    }
    catch (Exception exc)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.WriterError",filePar, exc.toString()));
      return executionError;
    }

    return happyCase;
  } // execInsUpd    ()


  /**
   * Helper function, to see if user exists.
   */
  protected boolean checkIfFound (String user)
  {
    String pwdRead = null;
    boolean foundOne  = false;
    // Any exception, such as an unreadable file, is treated as "user not present".
    try
    {
      pwdRead = new UserReader(filePar).getUserPwd(user, false);

      // Found if got back a password
      if (pwdRead != null) foundOne = true;
    }
    catch (Exception exc) {;}
    return foundOne;
  } // checkIfFound()


  /**
   * Command "setoutput"
   * @param first    Start param offset of flags (just after command token)
   * @param start    Start param offset of arguments
   */
  private int execSetOutput (String[] cmdAndPars, int first, int start)
  {
    if (start < cmdAndPars.length)
    {
      CliDispMes.gi().displayError
             (CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    // Any leftover argument was rejected above, so the only way first < start is that flags were
    // parsed; then the parsed local flag becomes the new global default.
    if (first >= start)
      // Display
      CliDispMes.gi("LIST").display(
          "hdr="  + (globalNohdrFlag ? "off" : "on") +"\n");
    else
      // Set
      globalNohdrFlag = nohdrFlag;
    return doNothing;
  } // execSetOutput ()


  /**
   * Command "setentry"
   * @param first    Start param offset of flags (just after command token)
   * @param start    Start param offset of arguments
   */
  private int execSetEntry (String[] cmdAndPars, int first, int start)
  {
    if (start < cmdAndPars.length)
    {
      CliDispMes.gi().displayError
             (CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    // With no flags given, only the current defaults are shown. The create line appears only when
    // a create flag is defined in validFlagList.
    if (first >= start)
      // Display
      CliDispMes.gi("LIST").display(
          "equiv="+ (globalEquivFlag ? "on" : "off") + "\n"   +
          "quiet="+ (globalQuietFlag ? "on" : "off") + "\n"   +
          ((validFlagList[creFlagOffset] != null) ?
            ("create="+ (globalCreFlag ? "on" : "off") + "\n") :"")
          );
    else
    {
      // Set
      globalEquivFlag = equivFlag;
      globalQuietFlag = quietFlag;
      globalCreFlag   = creFlag;
    }
    return doNothing;
  } // execSetEntry ()

} // com.ibm.itccli.cimom.CimomUpdProc
