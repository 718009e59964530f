/*
 * Implements the provider-configuration commands of a command-line tool. These commands list, add,
 * change and remove entries in an XML provider file, and also cover help, exit and session
 * defaults. initialize builds three parallel tables indexed by command: names, allowed flag
 * offsets and help topics. It also disables the command families whose type is absent from
 * validProviderTypes. execEfectiveCommand matches a token to an index, parses that index's flags
 * and switches to one exec method. Each exec method checks the file and counts arguments, then
 * resolves values through getIP, getUser, getPort or getPasswd, which prompt when a value is
 * missing. It looks up existing rows with getEntry, confirms unless quiet, and calls
 * ProviderConfigReader or ProviderConfigWriter.
 */
package com.ibm.itccli.provider;

import com.ibm.itccli.common.CliProc;
import com.ibm.itccli.utils.CLIStringUtils;
import com.ibm.itccli.utils.CliDispMes;
import com.ibm.itccli.utils.CommandOptionsAnalyser;
import com.ibm.itccli.utils.Validater;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Command processor for provider entries. It relies on CliProc for flag parsing, for the local and
 * global flag fields (helpFlag, quietFlag, equivFlag, nohdrFlag, creFlag and their global
 * counterparts), for the file path in filePar and for the status codes that the exec methods
 * return.
 */
public class ProvUpdProc extends CliProc
{
  /**
   * Provider types whose ls/add/ch/rm commands stay enabled. initialize strips the verb prefix
   * from each command and nulls any command whose remainder is not in this list.
   */
  private final String[] validProviderTypes = { "ess", "essserver", "svc", "ess2107" };

  /**
   * Command names matched by CommandOptionsAnalyser.checkCmd. The index of a match selects the
   * flag row, the help topic and the switch case in execEfectiveCommand, so an entry may be nulled
   * but never removed or moved on its own.
   */
  protected String[] validCmdList = null;

  /**
   * One row of flag offsets per command, handed to parseOption. Each allowed flag appears as an
   * offset followed by the offset after it, as in helpFlagOffset and helpFlagOffset + 1.
   */
  protected int[][] validFlagOffsets = null;

  /**
   * Help topic for each command index. "h[elp]" and "?" both lead to "help", which is how
   * getCmdHelpAbbr turns any matched spelling into a topic.
   */
  protected String[] validCmdHelpList = null;

  /**
   * Builds the command tables and the message channels. super.initialize runs first, and the
   * bundle name is set before CliDispMes.gi receives it.
   */
  protected void initialize()
  {
    super.initialize();
    bundle = "com.ibm.itccli.provider.ProvUpdResources";

    //this order must be respected by validCmdHelpList and validFlagsOffsets
    validCmdList = new String[] { "lsess", "lsermm", "lssvc", "rmess", "rmermm", "rmsvc", "addess", "addermm",
        "addsvc", "chess", "chermm", "chsvc", "h[elp]", "?", "exit", "setoutput", "setentry", "lsessserver",
        "rmessserver", "addessserver", "chessserver" };

    //validCmdList <-> validFlagOffsets <-> validCmdHelpList
    validFlagOffsets = new int[][] {
        // lsess
        { helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
        // lsermm
        { helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
        // lssvc
        { helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
        // rmess
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1 },
        // rmermm
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1 },
        // rmsvc
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1 },
        // addess
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // addermm
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // addsvc
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // chess
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // chermm
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // chsvc
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset,
            quietFlagOffset + 1, equivFlagOffset, equivFlagOffset + 1 },
        // help
        { helpFlagOffset, helpFlagOffset + 1 }, { helpFlagOffset, helpFlagOffset + 1 }, // ?
        { helpFlagOffset, helpFlagOffset + 1 }, // exit
        // setoutput
        { helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
        // setentry
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1,
            equivFlagOffset, equivFlagOffset + 1 },
        // lsessserver
        { helpFlagOffset, helpFlagOffset + 1, nohdrFlagOffset, nohdrFlagOffset + 1 },
        // rmessserver
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1 },
        // addessserver
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1,
            equivFlagOffset, equivFlagOffset + 1 },
        // chessserver
        { helpFlagOffset, helpFlagOffset + 1, creFlagOffset, creFlagOffset + 1, quietFlagOffset, quietFlagOffset + 1,
            equivFlagOffset, equivFlagOffset + 1 } };

    //validCmdList <-> validFlagOffsets <-> validCmdHelpList
    validCmdHelpList = new String[] { "lsess", "lsermm", "lssvc", "rmess", "rmermm", "rmsvc", "addess", "addermm",
        "addsvc", "chess", "chermm", "chsvc", "help", "help", "exit", "setoutput", "setentry", "lsessserver", 
        "rmessserver", "addessserver", "chessserver" };

    // Creates the default message instance from System.in, System.err and the bundle named above.
    // Every gi() call without a name reaches this instance.
    CliDispMes.gi(null, System.in, System.err, bundle);

    // HELP and LIST are clones of the default instance with their output switched to System.out.
    // Listings shown through gi("LIST") therefore go to standard output rather than to the stream
    // the default was built with.
    CliDispMes.makeClone(null, "HELP");
    CliDispMes.gi("HELP").setOut(System.out);

    CliDispMes.makeClone(null, "LIST");
    CliDispMes.gi("LIST").setOut(System.out);

    //sets to null the ls/add/ch/rm commands whose provider type is not listed in validProviderTypes
    //note that validCmdList contains null entries, which means the corresponding command is not valid
    for (int i = 0; i < validCmdList.length; i++)
    {
      // Each entry is split into a verb and a type by the first matching prefix among ls, add, ch
      // and rm. Commands with none of these prefixes (h[elp], ?, exit, setoutput, setentry) leave
      // providerImplementation null and are kept.
      String command = validCmdList[i];
      String providerImplementation = null;

      //parse the command 
      if (command != null)
      {
        if (command.startsWith("ls"))
        {
          providerImplementation = command.substring(2);
        }
        else if (command.startsWith("add"))
        {
          providerImplementation = command.substring(3);
        }
        else if (command.startsWith("ch"))
        {
          providerImplementation = command.substring(2);
        }
        else if (command.startsWith("rm"))
        {
          providerImplementation = command.substring(2);
        }
      }

      // A type that matches validProviderTypes clears providerImplementation, so a value still set
      // after the scan means no match. With the current list, "lsermm" yields "ermm", which
      // matches nothing, so index 1 becomes null; the same happens to rmermm, addermm and chermm.
      // "lsessserver" yields "essserver", which matches, so it stays.
      if (providerImplementation != null)
      {
        //check the if providerImplementation is a valid provider
        for (int j = 0; j < validProviderTypes.length; j++)
        {
          if (providerImplementation.equals(validProviderTypes[j]))
          {
            providerImplementation = null;
            break;
          }
        }

        //mark command as invalid if there is no corresponding provider
        if (providerImplementation != null)
        {
          // Nulled in place rather than removed, so the indexes of all later commands stay
          // unchanged for the flag, help and switch tables.
          validCmdList[i] = null;
        }
      }
    }
  }

  /**
   * Uses provider-cfg.xml in the working folder, the file the CIMOM reads when started there, when
   * no file option was given.
   */
  protected int postParseOptions()
  {
    int status = super.postParseOptions();

    // A failure from the base parser is passed back unchanged, and the default file name is not
    // applied.
    if (status != happyCase) return status;

    if (!fileFlag)
    {
      filePar = "provider-cfg.xml";
    }

    return happyCase;
  }

  /**
   * Builds the command list shown to the user. internalUsage keeps exit, setoutput and setentry;
   * otherwise those three are hidden.
   */
  protected String[] getValidCmdListForDisplay(boolean internalUsage) throws CloneNotSupportedException
  {
    // Works on a clone so the nulling, compacting and sorting below never touch validCmdList,
    // whose order the index-based dispatch depends on.
    String[] tmp = validCmdList.clone();
    if (!internalUsage)
    {
      CLIStringUtils.setToNull(tmp, new String[] { "exit", "setoutput", "setentry" });
    }
    // Removes entries nulled here or in initialize, so disabled provider commands do not appear in
    // the displayed list.
    tmp = CLIStringUtils.removeNullsFromArray(tmp);
    CLIStringUtils.sortStringArray(tmp);
    return tmp;
  }

  /**
   * Returns the help topic for a command name. It returns null when the name is null or when
   * checkCmd reports no match with a negative index.
   */
  protected String getCmdHelpAbbr(String cmdName)
  {
    String retVal = null;

    if (cmdName != null)
    {
      int cmdIndex = CommandOptionsAnalyser.checkCmd(cmdName.trim(), validCmdList, true);
      if (cmdIndex >= 0)
      {
        retVal = validCmdHelpList[cmdIndex];
      }
    }

    return retVal;
  }

  /**
   * Runs one command. commandArray[oldArgOffset] holds the command name, and the following tokens
   * hold its flags and arguments. Returns one of the inherited status codes, for example cmdError
   * for an unknown name or doNothing after help.
   */
  protected int execEfectiveCommand(String[] commandArray, int oldArgOffset) throws CloneNotSupportedException
  {
    int argOffset = oldArgOffset;
    int returnValue;
    String cmdName;
    int cmdIndex;

    // Trimmed so surrounding blanks do not stop the match. Afterwards argOffset points at the
    // first token after the name.
    cmdName = commandArray[argOffset++].trim();
    cmdIndex = CommandOptionsAnalyser.checkCmd(cmdName, validCmdList, true);

    // No match in validCmdList. The error names the token and appends the usage text for the
    // current mode.
    if (cmdIndex < 0)
    {
      CliDispMes.gi().displayError(
          CliDispMes.gi().resolve1("CLI.InvalidCommand", cmdName) + resolveUsage(interactive));
      return cmdError;
    }

    // Local flags start from the session defaults saved by setoutput and setentry, so a flag given
    // on this line affects only this command.
    copyGlobalFlagsToLocalFlags();
    // oldArgOffset is reused to remember the first token after the name. printHelp gets
    // oldArgOffset - 1, which is the name itself. execSetOutput and execSetEntry compare
    // oldArgOffset with argStartOffset to tell whether any flag was given.
    oldArgOffset = argOffset;
    // Only the flags listed in this command's row of validFlagOffsets are passed to the parser.
    returnValue = parseOption(commandArray, argOffset, validFlagOffsets[cmdIndex], cmdName);
    if (returnValue != happyCase) return returnValue;
    // A help flag on any command prints that command's help instead of running it.
    if (helpFlag)
    {
      printHelp(interactive, commandArray, oldArgOffset - 1);
      return doNothing;
    }
    // Positional arguments start at argStartOffset, where flag parsing left it.
    argOffset = this.argStartOffset;

    // Case numbers are indexes into validCmdList and must follow its order. For instance, index 2
    // is "lssvc", handled by the Ldst methods, and indexes 17 to 20 are the essserver commands.
    // add and ch share one method, told apart by the insert argument.
    switch (cmdIndex)
    {
      case 0:
        returnValue = execLsEss(commandArray, argOffset);
        break;
      case 1:
        returnValue = execLsErmm(commandArray, argOffset);
        break;
      case 2:
        returnValue = execLsLdst(commandArray, argOffset);
        break;
      case 3:
        returnValue = execDelEss(commandArray, argOffset);
        break;
      case 4:
        returnValue = execDelErmm(commandArray, argOffset);
        break;
      case 5:
        returnValue = execDelLdst(commandArray, argOffset);
        break;
      case 6:
        returnValue = execInsUpdEss(commandArray, argOffset, true);
        break;
      case 7:
        returnValue = execInsUpdErmm(commandArray, argOffset, true);
        break;
      case 8:
        returnValue = execInsUpdLdst(commandArray, argOffset, true);
        break;
      case 9:
        returnValue = execInsUpdEss(commandArray, argOffset, false);
        break;
      case 10:
        returnValue = execInsUpdErmm(commandArray, argOffset, false);
        break;
      case 11:
        returnValue = execInsUpdLdst(commandArray, argOffset, false);
        break;
      case 12:
      case 13:
        printHelp(interactive, commandArray, argOffset);
        returnValue = doNothing;
        break;
      // exit only clears interactive and reports doNothing.
      case 14:
        interactive = false;
        returnValue = doNothing;
        break;
      case 15:
        returnValue = execSetOutput(commandArray, oldArgOffset, argOffset);
        break;
      case 16:
        returnValue = execSetEntry(commandArray, oldArgOffset, argOffset);
        break;
      case 17:
        returnValue = execLsEssserver(commandArray, argOffset);
        break;
      case 18:
        returnValue = execDelEssserver(commandArray, argOffset);
        break;
      case 19:
        returnValue = execInsUpdEssserver(commandArray, argOffset, true);
        break;
      case 20:
        returnValue = execInsUpdEssserver(commandArray, argOffset, false);
        break;
      // No case matched. returnValue still holds parseOption's result, which is happyCase at this
      // point.
      default:
        break;
    }

    return returnValue;
  }

  /**
   * Lists ess entries, optionally filtered by IP and then by user. A missing or empty filter means
   * no filtering, and nothing is prompted because getIP and getUser prompt only on null.
   */
  private int execLsEss(String[] commandArray, int argOffset)
  {
    Vector cfgLines;
    String[][] cfgLinesArr = null;
    int cmdNrArgs = commandArray.length;
    String filter1 = null;
    String filter2 = null;

    if (!checkFileExists(true))
    {
      return fileNotExistsError;
    }

    // At most two positional filters are accepted. For example, with argOffset 1 a line of four
    // tokens is rejected with the parameter-number error.
    if (cmdNrArgs > argOffset + 2)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      filter1 = commandArray[argOffset++];
    }

    // An empty argument counts as no filter, so a user can filter by the second value alone by
    // passing an empty first one.
    if ("".equals(filter1))
    {
      filter1 = null;
    }

    if (filter1 != null)
    {
      // Host names are resolved and the address is validated. On failure getIP has already shown
      // the error, so only the status is returned.
      filter1 = getIP(filter1);

      if (filter1 == null)
      {
        return paramError;
      }
    }

    if (argOffset < cmdNrArgs)
    {
      filter2 = commandArray[argOffset++];
    }

    if ("".equals(filter2))
    {
      filter2 = null;
    }

    if (filter2 != null)
    {
      filter2 = getUser(filter2, null);

      if (filter2 == null)
      {
        return paramError;
      }
    }

    try
    {
      // Password decryption follows listDecrypted. Any exception, not only an XML one, is reported
      // as a parsing error on filePar.
      cfgLinesArr = new ProviderConfigReader(filePar).getEsscliArray(filter1, filter2, listDecrypted);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    // A null array and an empty one are reported differently. null gives the no-provider warning
    // and an empty array gives the no-match-for-criteria warning; both still return happyCase.
    if (cfgLinesArr == null)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoEssProvider"));
      return happyCase;
    }

    if (cfgLinesArr.length == 0)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoEssProviderForCriteria"));
      return happyCase;
    }

    cfgLines = new Vector();

    // Table header 
    if (!nohdrFlag)
    {
      //resolve headers
      cfgLines.addElement(new String[] { 
      CliDispMes.gi().resolve0("CLI.IPTitle", "IP"), 
      CliDispMes.gi().resolve0("CLI.UserTitle", "USER"), 
      listDecrypted ?
          CliDispMes.gi().resolve0("CLI.PasswordTitleDecr", "DECRYPTED PASSWORD") : 
            CliDispMes.gi().resolve0("CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD") });
    }

    // The header row, when present, is added first so it leads the table. Its labels come from the
    // bundle with the English fallbacks, and its password title follows listDecrypted.
    for (int i = 0; i < cfgLinesArr.length; i++)
      cfgLines.addElement(cfgLinesArr[i]);

    String[][] tmp = null;
    // !nohdrFlag matches whether a header row was added above, so displayTable knows how to treat
    // row 0.
    CliDispMes.gi("LIST").displayTable(cfgLines, ":", !nohdrFlag);

    return happyCase;
  }

  /**
   * Same flow as execLsEss for ermm entries. The differences are that the second filter is a port
   * checked by getPort and the table shows IP, port and password.
   */
  private int execLsErmm(String[] commandArray, int argOffset)
  {
    Vector cfgLines;
    String[][] cfgLinesArr = null;
    int cmdNrArgs = commandArray.length;
    String filter1 = null;
    String filter2 = null;

    if (!checkFileExists(true))
    {
      return fileNotExistsError;
    }

    if (cmdNrArgs > argOffset + 2)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      filter1 = commandArray[argOffset++];
    }

    if ("".equals(filter1))
    {
      filter1 = null;
    }

    if (filter1 != null)
    {
      filter1 = getIP(filter1);

      if (filter1 == null)
      {
        return paramError;
      }
    }

    if (argOffset < cmdNrArgs)
    {
      filter2 = commandArray[argOffset++];
    }

    if ("".equals(filter2))
    {
      filter2 = null;
    }

    if (filter2 != null)
    {
      filter2 = getPort(filter2, null);

      if (filter2 == null)
      {
        return paramError;
      }
    }

    try
    {
      cfgLinesArr = new ProviderConfigReader(filePar).getMediaManagerArray(filter1, filter2, listDecrypted);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLinesArr == null)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoErmmProvider"));
      return happyCase;
    }

    if (cfgLinesArr.length == 0)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoErmmProviderForCriteria"));
      return happyCase;
    }

    cfgLines = new Vector();

    // Table header 
    if (!nohdrFlag)
    {
      //resolve headers
      cfgLines.addElement(new String[] { 
      CliDispMes.gi().resolve0("CLI.IPTitle", "IP"), 
      CliDispMes.gi().resolve0("CLI.PortTitle", "PORT"), 
      listDecrypted ?
          CliDispMes.gi().resolve0("CLI.PasswordTitleDecr", "DECRYPTED PASSWORD") : 
            CliDispMes.gi().resolve0("CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD") });
    }

    for (int i = 0; i < cfgLinesArr.length; i++)
      cfgLines.addElement(cfgLinesArr[i]);

    String[][] tmp = null;
    CliDispMes.gi("LIST").displayTable(cfgLines, ":", !nohdrFlag);

    return happyCase;
  }

  /**
   * Same flow as execLsEss using getLodestonecliArray with IP and user filters, except that the
   * password column is cut off before display.
   */
  private int execLsLdst(String[] commandArray, int argOffset)
  {
    Vector cfgLines;
    String[][] cfgLinesArr = null;
    int cmdNrArgs = commandArray.length;
    String filter1 = null;
    String filter2 = null;

    if (!checkFileExists(true))
    {
      return fileNotExistsError;
    }

    if (cmdNrArgs > argOffset + 2)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      filter1 = commandArray[argOffset++];
    }

    if ("".equals(filter1))
    {
      filter1 = null;
    }

    if (filter1 != null)
    {
      filter1 = getIP(filter1);

      if (filter1 == null)
      {
        return paramError;
      }
    }

    if (argOffset < cmdNrArgs)
    {
      filter2 = commandArray[argOffset++];
    }

    if ("".equals(filter2))
    {
      filter2 = null;
    }

    if (filter2 != null)
    {
      filter2 = getUser(filter2, null);

      if (filter2 == null)
      {
        return paramError;
      }
    }

    try
    {
      cfgLinesArr = new ProviderConfigReader(filePar).getLodestonecliArray(filter1, filter2, listDecrypted);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLinesArr == null)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoLdstProvider"));
      return happyCase;
    }

    if (cfgLinesArr.length == 0)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoLdstProviderForCriteria"));
      return happyCase;
    }

    cfgLines = new Vector();

    // Table header 
    if (!nohdrFlag)
    {
      //resolve headers
      cfgLines.addElement(new String[] { 
      CliDispMes.gi().resolve0("CLI.IPTitle", "IP"), 
      CliDispMes.gi().resolve0("CLI.UserTitle", "USER"), 
      listDecrypted ?
          CliDispMes.gi().resolve0("CLI.PasswordTitleDecr", "DECRYPTED PASSWORD") : 
            CliDispMes.gi().resolve0("CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD") });
    }

    for (int i = 0; i < cfgLinesArr.length; i++)
      cfgLines.addElement(cfgLinesArr[i]);

    String[][] tmp = null;

    // Each row, header included, is replaced by a copy of its first two cells. The table therefore
    // shows IP and user only, whatever listDecrypted says. Every row must have at least two cells
    // for System.arraycopy.
    for (int i = 0; i < cfgLines.size(); i++)
    {
      tmp = new String[2][];
      tmp[0] = (String[]) cfgLines.elementAt(i);
      tmp[1] = new String[2];
      System.arraycopy(tmp[0], 0, tmp[1], 0, 2);
      cfgLines.setElementAt(tmp[1], i);
    }

    CliDispMes.gi("LIST").displayTable(cfgLines, ":", !nohdrFlag);

    return happyCase;
  }

  /**
   * Resolves and validates an address, prompting when ipPar is null. Returns the validated
   * address, or null after showing an error. ipNumber receives display text: either the address
   * alone, or the address followed by the host name in parentheses.
   */
  private String getIP(String ipPar, StringBuffer ipNumber)
  {
    String ip = ipPar;
    String ipTemp;

    if (ip == null)
    {
      ip = CliDispMes.gi().askText("CLI.AskIP", true);
    }

    // Without a caller buffer a local one is used, so the display text is simply dropped.
    if (ipNumber == null)
    {
      ipNumber = new StringBuffer();
    }

    boolean isHostName = false;
    InetAddress[] ia = null;
    // Cleared so that a buffer reused by the caller never keeps text from an earlier call.
    ipNumber.setLength(0);

    if (ip != null)
    {
      ip = ip.trim();

      if (ip.length() > 0)
      {
        ipNumber.append(ip);

        // A token that does not start with a digit is treated as a host name and resolved; dotted
        // numbers skip the lookup.
        if (!Character.isDigit(ip.charAt(0)))
        {
          // this is a host name, convert it to IP
          isHostName = true;
          ia = null;

          try
          {
            // Any lookup failure is folded into the null case below, so one error message covers
            // every unresolved name.
            ia = InetAddress.getAllByName(ip);
          }
          catch (Exception ex)
          {
            // ia is null, just to be sure
            ia = null;
          }

          if (ia == null || (ia != null && ia.length == 0))
          {
            CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.CannotConvertHostName", ip));
            return null;
          }
          else if (ia.length > 1)
          {
            ipTemp = ia[0].getHostAddress();

            for (int i = 1; i < ia.length; i++)
            {
              ipTemp += ", " + ia[i].getHostAddress();
            }

            CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.MultipleIPAddressesForHostName", ip, ipTemp));
            return null;
          }
          else
          {
            ip = ia[0].getHostAddress();
            ipNumber.insert(0, " (");
            ipNumber.append(")");
          }
        }
      }
    }

    // Every path, literal or resolved, goes through Validater.checkIP, and the value it returns
    // replaces ip.
    if ((ipTemp = Validater.checkIP(ip)) == null)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidIP", ip));
      ip = null;
    }
    else
    {
      ip = ipTemp;
      // For a literal the buffer still holds the raw input, so it is cleared and then receives
      // only the validated address. For a host name the " (name)" suffix is kept.
      if (!isHostName)
      {
        ipNumber.setLength(0);
      }
      ipNumber.insert(0, ip);
    }

    return ip;
  }

  /**
   * Convenience form for the list filters, where only the address is needed and the display text
   * is not.
   */
  private String getIP(String ipPar)
  {
    return getIP(ipPar, null);
  }

  /**
   * Returns a validated user, or null after an error. A null userPar prompts. With a non-empty
   * defaultUser the prompt shows that default, and a blank or null answer takes it.
   */
  private String getUser(String userPar, String defaultUser)
  {
    String user = userPar;
    String userTemp;

    if (user == null)
    {
      if (defaultUser != null && defaultUser.length() > 0)
      {
        user = CliDispMes.gi().askText(CliDispMes.gi().resolve1("CLI.AskUserWithDefault", defaultUser), true);

        if (user == null || user.trim().length() == 0)
        {
          user = defaultUser;
        }
      }
      else
      {
        user = CliDispMes.gi().askText("CLI.AskUser", true);
      }
    }

    // Command-line, typed and default values all pass through Validater.checkUser, and its result
    // replaces the input.
    if ((userTemp = Validater.checkUser(user)) == null)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidUser", user));
      user = null;
    }
    else
    {
      user = userTemp;
    }

    return user;
  }

  /**
   * Same scheme as getUser, applied to a port: prompt on null, take the default on a blank answer,
   * then validate with Validater.checkPort.
   */
  private String getPort(String portPar, String defaultPort)
  {
    String port = portPar;
    String portTemp;

    if (port == null)
    {
      if (defaultPort != null && defaultPort.length() > 0)
      {
        port = CliDispMes.gi().askText(CliDispMes.gi().resolve1("CLI.AskPortWithDefault", defaultPort), true);

        if (port == null || port.trim().length() == 0)
        {
          port = defaultPort;
        }
      }
      else
      {
        port = CliDispMes.gi().askText("CLI.AskPort", true);
      }
    }

    if ((portTemp = Validater.checkPort(port)) == null)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidPort", port));
      port = null;
    }
    else
    {
      port = portTemp;
    }

    return port;
  }

  /**
   * Returns a validated password, or null. A null passwdPar prompts with a confirmation and a
   * mismatch message. A null from the prompt is returned as is, without an error here, and callers
   * turn it into paramError.
   */
  private String getPasswd(String passwdPar)
  {
    String passwd = passwdPar;

    if (passwd == null)
    {
      passwd = CliDispMes.gi().askPassword(CliDispMes.gi().resolve0("CLI.AskPassword"),
          CliDispMes.gi().resolve0("CLI.ConfirmPassword"), CliDispMes.gi().resolve0("CLI.PasswordsNotMatch"));
    }

    if (passwd != null)
    {
      String tempPasswd = null;

      // Only a non-null password reaches Validater.checkPwd. An invalid one is reported without
      // echoing its value.
      if ((tempPasswd = Validater.checkPwd(passwd)) == null)
      {
        CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.InvalidPassword"));
        passwd = null;
      }
      else
      {
        passwd = tempPasswd;
      }
    }

    return passwd;
  }

  /**
   * @param p1
   *          ip of the entry
   * @param p2
   *          user (ess, ldst, essserver) or port (ermm), can be null which implies
   *          that the search is done based on the ip only
   * @param providerType
   *          0 for ess, 1 for ermm, 2 for ldst, 3 for essserver
   * @return String[] the first matching entry, or null if none is found
   */
  private String[] getEntry(String p1, String p2, int providerType)
  {
    String[][] lines = null;

    try
    {
      switch (providerType)
      {
        case 0:
          lines = new ProviderConfigReader(filePar).getEsscliArray(p1, p2, false);
          break;

        case 1:
          lines = new ProviderConfigReader(filePar).getMediaManagerArray(p1, p2, false);
          break;

        case 2:
          lines = new ProviderConfigReader(filePar).getLodestonecliArray(p1, p2, false);
          break;
        case 3:
          lines = new ProviderConfigReader(filePar).getEssserverArray(p1, p2, false);
          break;
      }
    }
    catch (Exception ex)
    {
    }

    // Reader exceptions are swallowed above, so an unreadable file and an unknown providerType
    // both look like no entry. Passwords are read with decryption off. Callers use cell 1 as the
    // stored user and, for essserver, cell 3 as the alternate address.
    if (lines == null || lines.length == 0)
    {
      return null;
    }
    else
    {
      return lines[0];
    }
  }

  /**
   * @param givenNrArgs number of given args
   * @param tcArgOffset offset of the first real command argument 
   *                    (u.ex. addess 10.11.12.13 username password is tcArgOffset = 1)
   * @param minArgs minimum number of accepted args if the quiet flag is set
   * @param maxArgs maximum number of accepted args
   * @return true if the number of args is acceptable
   */
  private boolean checkNrArgs(int givenNrArgs, int tcArgOffset, int minArgs, int maxArgs)
  {
    // The upper bound always applies. The lower bound applies only under quietFlag, since without
    // it missing values are prompted. Example for execInsUpdLdst (2 to 3 args) with tcArgOffset 1:
    // five tokens always fail, and two tokens fail only when quiet.
    if (givenNrArgs > tcArgOffset + maxArgs || (quietFlag && givenNrArgs < tcArgOffset + minArgs))
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());

      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Fixed-count form, with the minimum and maximum both set to expectedNrArgs.
   */
  private boolean checkNrArgs(int givenNrArgs, int tcArgOffset, int expectedNrArgs)
  {
    return checkNrArgs(givenNrArgs, tcArgOffset, expectedNrArgs, expectedNrArgs);
  }

  /**
   * Removes the ess entry for one IP, the only argument, which is prompted if absent. The row is
   * looked up first only to confirm with the stored user and to choose the final message.
   */
  private int execDelEss(String[] commandArray, int argOffset)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 1))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    cfgLine = getEntry(ip, null, 0);

    // Confirmation is asked only when a row exists and quietFlag is off. Any answer other than 0
    // cancels with doNothing.
    if (cfgLine != null && !quietFlag)
    {
      String user = cfgLine[1];
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmDeleteEss", ipNr, user), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      // An IllegalArgumentException from the writer is taken as "not found". Other exceptions are
      // reported with the parsing-error message and executionError.
      new ProviderConfigWriter(filePar).deleteEssProvider(ip);
    }
    catch (IllegalArgumentException iaEx)
    {
      cfgLine = null;
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    // The outcome follows the earlier lookup. If getEntry found no row, the not-found warning and
    // executionWarning are returned even when the writer call did not throw.
    if (cfgLine != null)
    {
      CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyDeletedEss", ipNr), true);
    }
    else
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve1("CLI.EssIPNotFound", ipNr));
      return executionWarning;
    }

    return happyCase;
  }

  /**
   * Like execDelEss, but an ermm entry is keyed by IP and port. Both are required (two arguments),
   * and both appear in the confirmation and the messages.
   */
  protected int execDelErmm(String[] commandArray, int argOffset)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    String port, portOriginal = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 2))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      portOriginal = commandArray[argOffset++];
    }

    port = getPort(portOriginal, null);
    if (port == null)
    {
      return paramError;
    }

    // Same IP with a different port is a separate entry, so the port takes part in the lookup.
    cfgLine = getEntry(ip, port, 1);

    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmDeleteErmm", ipNr, port), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      new ProviderConfigWriter(filePar).deleteErmmProvider(ip, port);
    }
    catch (IllegalArgumentException iaEx)
    {
      cfgLine = null;
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLine != null)
    {
      CliDispMes.gi().display(CliDispMes.gi().resolve2("CLI.SuccessfullyDeletedErmm", ipNr, port), true);
    }
    else
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve2("CLI.ErmmIPPortNotFound", ipNr, port));
      return executionWarning;
    }

    return happyCase;
  }

  /**
   * Like execDelErmm with a user in place of the port; the row is keyed by IP and user.
   */
  protected int execDelLdst(String[] commandArray, int argOffset)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    String user, userOriginal = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 2))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      userOriginal = commandArray[argOffset++];
    }

    user = getUser(userOriginal, null);
    if (user == null)
    {
      return paramError;
    }

    cfgLine = getEntry(ip, user, 2);

    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmDeleteLdst", ipNr, user), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      new ProviderConfigWriter(filePar).deleteLodestoneProvider(ip, user);
    }
    catch (IllegalArgumentException iaEx)
    {
      cfgLine = null;
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLine != null)
    {
      CliDispMes.gi().display(CliDispMes.gi().resolve2("CLI.SuccessfullyDeletedLdst", ipNr, user), true);
    }
    else
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve2("CLI.LdstIPUserNotFound", ipNr, user));
      return executionWarning;
    }

    return happyCase;
  }

  /**
   * Adds (insert true, addess) or changes (insert false, chess) the ess entry of an IP, with a
   * user and a password. It takes three arguments, each prompted when absent. Entries are looked
   * up by IP alone, so the user is not part of the key.
   */
  private int execInsUpdEss(String[] commandArray, int argOffset, boolean insert)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    String user = null, userOriginal = null;
    String passwd = null, passwdOriginal = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 3))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    String defaultUser = null;
    cfgLine = getEntry(ip, null, 0);

    // The stored user becomes the prompt default, so in interactive use a blank answer keeps it.
    if (cfgLine != null)
    {
      defaultUser = cfgLine[1];
    }

    // Without equivFlag, add refuses an existing IP and change refuses a missing one. With
    // equivFlag both commands behave alike, replacing or adding according to the lookup.
    if (cfgLine != null && insert && !equivFlag)
    {
      //running in insert mode with no equiv flag and ip exists
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.DuplicateIP", ipNr));
      return cmdError;
    }
    else if (cfgLine == null && !insert && !equivFlag)
    {
      //running in update mode with no equiv flag and IP does not exist
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InexistentIP", ipNr));
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      userOriginal = commandArray[argOffset++];
    }

    user = getUser(userOriginal, defaultUser);
    if (user == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      passwdOriginal = commandArray[argOffset++];
    }

    passwd = getPasswd(passwdOriginal);
    if (passwd == null)
    {
      return paramError;
    }

    // Replacing an existing row asks for confirmation unless quiet. The question names the stored
    // user, not the new one.
    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmReplaceEss", ipNr, defaultUser), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      // The same writer call serves both adding and replacing.
      new ProviderConfigWriter(filePar).updateEssProvider(ip, user, passwd);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLWriterError", filePar, ex.toString()));
      return executionError;
    }

    String message;
    // The message reflects whether a row existed before the write, not the insert argument. So add
    // with equivFlag on an existing IP reports a replacement.
    if (cfgLine != null)
    {
      message = CliDispMes.gi().resolve1("CLI.SuccessfullyReplacedEss", ipNr);
    }
    else
    {
      message = CliDispMes.gi().resolve1("CLI.SuccessfullyAddedEss", ipNr);
    }
    CliDispMes.gi().display(message, true);

    return happyCase;
  }

  /**
   * Ermm variant of execInsUpdEss. The key is IP plus port, so the port is read and validated
   * before the lookup, and neither value gets a default from the stored row.
   */
  private int execInsUpdErmm(String[] commandArray, int argOffset, boolean insert)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    String port = null, portOriginal = null;
    String passwd = null, passwdOriginal = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 3))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      portOriginal = commandArray[argOffset++];
    }

    port = getPort(portOriginal, null);
    if (port == null)
    {
      return paramError;
    }

    // A stored row with the same IP but another port does not match, so it counts as a new entry.
    cfgLine = getEntry(ip, port, 1);

    if (cfgLine != null && insert && !equivFlag)
    {
      //running in insert mode with no equiv flag and ip:port exists
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.DuplicateIPPort", ipNr, port));
      return cmdError;
    }
    else if (cfgLine == null && !insert && !equivFlag)
    {
      //running in update mode with no equiv flag and IP:Port does not exist
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.InexistentIPPort", ipNr, port));
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      passwdOriginal = commandArray[argOffset++];
    }

    passwd = getPasswd(passwdOriginal);
    if (passwd == null)
    {
      return paramError;
    }

    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmReplaceErmm", ipNr, port), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      new ProviderConfigWriter(filePar).updateErmmProvider(ip, port, passwd);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLWriterError", filePar, ex.toString()));
      return executionError;
    }

    String message;
    if (cfgLine != null)
    {
      message = CliDispMes.gi().resolve2("CLI.SuccessfullyReplacedErmm", ipNr, port);
    }
    else
    {
      message = CliDispMes.gi().resolve2("CLI.SuccessfullyAddedErmm", ipNr, port);
    }
    CliDispMes.gi().display(message, true);

    return happyCase;
  }

  /**
   * Ldst variant keyed by IP and user, taking two or three arguments; the password is optional.
   */
  private int execInsUpdLdst(String[] commandArray, int argOffset, boolean insert)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    String user = null, userOriginal = null;
    String passwd = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 2, 3))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      userOriginal = commandArray[argOffset++];
    }

    user = getUser(userOriginal, null);
    if (user == null)
    {
      return paramError;
    }

    // The validated user is part of the key, so a second user on the same IP is a separate entry.
    cfgLine = getEntry(ip, user, 2);

    if (cfgLine != null && insert && !equivFlag)
    {
      //running in insert mode with no equiv flag and ip:user exists
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.DuplicateIPUser", ipNr, user));
      return cmdError;
    }
    else if (cfgLine == null && !insert && !equivFlag)
    {
      //running in update mode with no equiv flag and IP:User does not exist
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.InexistentIPUser", ipNr, user));
      return cmdError;
    }

    // The password is taken only from the command line and is never prompted. When it is omitted,
    // passwd stays null and null is passed to updateLodestoneProvider.
    if (argOffset < cmdNrArgs)
    {
      if (null == (passwd = getPasswd(commandArray[argOffset++])))
      {
        return paramError;
      }
    }

    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmReplaceLdst", ipNr, user), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      new ProviderConfigWriter(filePar).updateLodestoneProvider(ip, user, passwd);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLWriterError", filePar, ex.toString()));
      return executionError;
    }

    String message;
    if (cfgLine != null)
    {
      message = CliDispMes.gi().resolve2("CLI.SuccessfullyReplacedLdst", ipNr, user);
    }
    else
    {
      message = CliDispMes.gi().resolve2("CLI.SuccessfullyAddedLdst", ipNr, user);
    }
    CliDispMes.gi().display(message, true);

    return happyCase;
  }

  /**
   * setoutput takes flags only. With no flag given (argStartOffset not past oldArgOffset) it
   * prints the current default, for example "hdr=on" when globalNohdrFlag is false. Otherwise it
   * stores nohdrFlag as the default for later commands.
   */
  private int execSetOutput(String[] commandArray, int oldArgOffset, int argOffset)
  {
    if (argOffset < commandArray.length)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (oldArgOffset >= argOffset)
    {
      CliDispMes.gi("LIST").display("hdr=" + (globalNohdrFlag ? "off" : "on") + "\n");
    }
    else
    {
      globalNohdrFlag = nohdrFlag;
    }

    return doNothing;
  }

  /**
   * setentry works like setoutput for the equiv, quiet and create defaults. Without flags it
   * prints them, and the create line appears only when validFlagList has an entry at
   * creFlagOffset.
   */
  private int execSetEntry(String[] commandArray, int oldArgOffset, int argOffset)
  {
    if (argOffset < commandArray.length)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (oldArgOffset >= argOffset)
    {
      CliDispMes.gi("LIST").display(
          "equiv=" + (globalEquivFlag ? "on" : "off") + "\n" + "quiet=" + (globalQuietFlag ? "on" : "off") + "\n"
              + (validFlagList[creFlagOffset] != null ? "create=" + (globalCreFlag ? "on" : "off") + "\n" : ""));
    }
    else
    {
      // All three defaults are replaced together from the local flags as parseOption left them.
      globalEquivFlag = equivFlag;
      globalQuietFlag = quietFlag;
      globalCreFlag = creFlag;
    }

    return doNothing;
  }
  
  /**
   * Lists essserver entries like execLsEss, with a fourth column holding the alternate address.
   */
  private int execLsEssserver(String[] commandArray, int argOffset)
  {
    Vector cfgLines;
    String[][] cfgLinesArr = null;
    int cmdNrArgs = commandArray.length;
    String filter1 = null;
    String filter2 = null;

    if (!checkFileExists(true))
    {
      return fileNotExistsError;
    }

    if (cmdNrArgs > argOffset + 2)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.ParamNumber") + resolveUsage());
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      filter1 = commandArray[argOffset++];
    }

    if ("".equals(filter1))
    {
      filter1 = null;
    }

    if (filter1 != null)
    {
      filter1 = getIP(filter1);

      if (filter1 == null)
      {
        return paramError;
      }
    }

    if (argOffset < cmdNrArgs)
    {
      filter2 = commandArray[argOffset++];
    }

    if ("".equals(filter2))
    {
      filter2 = null;
    }

    if (filter2 != null)
    {
      filter2 = getUser(filter2, null);

      if (filter2 == null)
      {
        return paramError;
      }
    }

    try
    {
      cfgLinesArr = new ProviderConfigReader(filePar).getEssserverArray(filter1, filter2, listDecrypted);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLinesArr == null)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoEssserver"));
      return happyCase;
    }

    if (cfgLinesArr.length == 0)
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.NoEssserverForCriteria"));
      return happyCase;
    }

    cfgLines = new Vector();

    // Table header 
    if (!nohdrFlag)
    {
      //resolve headers
      cfgLines.addElement(new String[] { 
      CliDispMes.gi().resolve0("CLI.IPTitle", "IP"), 
      CliDispMes.gi().resolve0("CLI.UserTitle", "USER"), 
      listDecrypted ?
          CliDispMes.gi().resolve0("CLI.PasswordTitleDecr", "DECRYPTED PASSWORD") : 
            CliDispMes.gi().resolve0("CLI.PasswordTitleEncr", "ENCRYPTED PASSWORD"),
            CliDispMes.gi().resolve0("CLI.IPATitle", "IPA")});
    }

    for (int i = 0; i < cfgLinesArr.length; i++)
    {
      // An empty alternate address is shown as "NOT SET". This writes into the array returned by
      // the reader, and every row needs at least four cells.
      if ("".equals(cfgLinesArr[i][3]))
        cfgLinesArr[i][3] = "NOT SET";
        
      cfgLines.addElement(cfgLinesArr[i]);
    }

    String[][] tmp = null;
    CliDispMes.gi("LIST").displayTable(cfgLines, ":", !nohdrFlag);

    return happyCase;
  }
  
  
  /**
   * Essserver counterpart of execDelEss: one IP argument, a lookup with providerType 3, and
   * deleteEssserver for the removal.
   */
  private int execDelEssserver(String[] commandArray, int argOffset)
  {
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    StringBuffer ipNr = new StringBuffer();

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 1))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    cfgLine = getEntry(ip, null, 3);

    if (cfgLine != null && !quietFlag)
    {
      String user = cfgLine[1];
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmDeleteEssserver", ipNr, user), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      new ProviderConfigWriter(filePar).deleteEssserver(ip);
    }
    catch (IllegalArgumentException iaEx)
    {
      cfgLine = null;
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLParsingError", filePar, ex.toString()));
      return executionError;
    }

    if (cfgLine != null)
    {
      CliDispMes.gi().display(CliDispMes.gi().resolve1("CLI.SuccessfullyDeletedEssserver", ipNr), true);
    }
    else
    {
      CliDispMes.gi().displayWarning(CliDispMes.gi().resolve1("CLI.EssserverIPNotFound", ipNr));
      return executionWarning;
    }

    return happyCase;
  }
  
  /**
   * Adds or changes an essserver entry from an IP, a user, a password and an optional alternate
   * address (three or four arguments). The entry may be found by its IP or, failing that, by the
   * alternate, and the alternate must not equal the IP.
   */
  private int execInsUpdEssserver(String[] commandArray, int argOffset, boolean insert)
  { 
    String[] cfgLine;
    int cmdNrArgs = commandArray.length;
    String ip = null, ipOriginal = null;
    String ipa = null, ipaOriginal = null;
    StringBuffer ipNr = new StringBuffer();
    StringBuffer ipaNr = new StringBuffer();
    String user = null, userOriginal = null;
    String passwd = null, passwdOriginal = null;

    if (!checkFileExists(false))
    {
      return fileNotExistsError;
    }

    if (!checkNrArgs(cmdNrArgs, argOffset, 3, 4))
    {
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      ipOriginal = commandArray[argOffset++];
    }

    ip = getIP(ipOriginal, ipNr);
    if (ip == null)
    {
      return paramError;
    }

    // the alternate address is the fourth argument, after user and password
    if (cmdNrArgs == argOffset + 3)
    {
      ipaOriginal = commandArray[argOffset + 2];
      ipa = getIP(ipaOriginal, ipaNr);
      if (ipa == null)
      {
        return paramError;
      }
    }

    String defaultUser = null;
    // Only a match on the primary IP supplies the default user. When the row is found through the
    // alternate, defaultUser stays null, also in the later confirmation question.
    cfgLine = getEntry(ip, null, 3);

    if (cfgLine != null)
    {
      defaultUser = cfgLine[1];
    }
    else
    {
      if (ipa != null)
      {
        cfgLine = getEntry(ipa, null, 3);
        
        if (cfgLine != null)
        {
          // Messages then name the alternate address, since that is the one that matched.
          ipNr = ipaNr;
        }
      }
    }
    
    // ipa is null when no alternate was given, so this check triggers only for an explicit
    // duplicate. The message is fixed text, not taken from the bundle.
    if (ip.equals(ipa))
    {
      CliDispMes.gi().display("ERROR IP equals IPA\n");
      return cmdError;
    }
    
    // With equivFlag set, an existing row skips all the checks below and is replaced after
    // confirmation.
    if (cfgLine != null && !equivFlag)
    {
      if (insert)
      {
        //running in insert mode with no equiv flag and ip exists         
        CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.DuplicateIP", ipNr));
        return cmdError;
      }
      else
      {
        // The row found lists the given IP as its alternate address in cell 3, so the update is
        // refused with the not-existing message.
        if (cfgLine[3] != null && ip.equals(cfgLine[3]))
        {
          CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InexistentIP", ipNr));
          return cmdError;
        }
        
        // In update mode the alternate address must not already be stored in an entry of another
        // ip; the entry's own alternate may be given again. Without this check the update could
        // create a second entry for the same address.
        String[] ipaLine = (ipa != null) ? getEntry(ipa, null, 3) : null;
        if (ipaLine != null && !ipaLine[0].equals(ip))
        {
          CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.DuplicateIP", ipaNr));
          return cmdError;
        }
      }
    }
    else if (cfgLine == null && !insert && !equivFlag)
    {
      //running in update mode with no equiv flag and IP does not exist
      CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InexistentIP", ipNr));
      return cmdError;
    }

    if (argOffset < cmdNrArgs)
    {
      userOriginal = commandArray[argOffset++];
    }

    // The default applies only when the row was matched by its primary IP, as set above.
    user = getUser(userOriginal, defaultUser);
    if (user == null)
    {
      return paramError;
    }

    if (argOffset < cmdNrArgs)
    {
      passwdOriginal = commandArray[argOffset++];
    }

    passwd = getPasswd(passwdOriginal);
    if (passwd == null)
    {
      return paramError;
    }

    if (cfgLine != null && !quietFlag)
    {
      if (CliDispMes.gi().askYesNo(CliDispMes.gi().resolve2("CLI.ConfirmReplaceEssserver", ipNr, defaultUser), 0) != 0)
      {
        CliDispMes.gi().displayWarning(CliDispMes.gi().resolve0("CLI.ActionCanceled"));
        return doNothing;
      }
    }

    try
    {
      // ipa is passed as null when no alternate was given.
      new ProviderConfigWriter(filePar).updateEssserver(ip, user, passwd, ipa);
    }
    catch (Exception ex)
    {
      CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.XMLWriterError", filePar, ex.toString()));
      return executionError;
    }

    String message;
    // As in execInsUpdEss, the message depends on whether a row was found before the write,
    // whether by IP or by alternate.
    if (cfgLine != null)
    {
      message = CliDispMes.gi().resolve1("CLI.SuccessfullyReplacedEssserver", ipNr);
    }
    else
    {
      message = CliDispMes.gi().resolve1("CLI.SuccessfullyAddedEssserver", ipNr);
    }
    CliDispMes.gi().display(message, true);

    return happyCase;    
  }
  
}
