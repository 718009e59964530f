package com.ibm.itccli.common;

import com.ibm.itccli.utils.CliDispMes;
import com.ibm.itccli.utils.CommandOptionsAnalyser;
import com.ibm.itccli.utils.Validater;

import java.io.File;
import java.util.StringTokenizer;

/**
 *
 *
 * <p>
 * Contains high level CLI execution skeleton process. Each tool command or interactive mode command must belong to
 * this class or one of its derived classes.
 * </p>
 */
public class CliProc {
  // true if secrets (aka credentials) must be listed decrypted (if not, only secret name is listed)
  protected boolean listDecrypted = false;

  // current local help and step by step display flags
  // (may be modified for mandatory  irreversible settings - ie, MST ON compatibility)
  protected boolean helpFlag = false, creFlag = true, equivFlag = false, quietFlag = true, nohdrFlag = false,
      fileFlag = false;
  // flag offsets in global flag lists
  protected int helpFlagOffset = -1, creFlagOffset = -1, equivFlagOffset = -1, quietFlagOffset = -1, nohdrFlagOffset = -1;

  // global help and step by step display flags : used do store locally changed flags
  // (reentrance process and MST ON => flags reload)
  protected boolean globalHelpFlag = true, globalCreFlag = true, globalEquivFlag = false, globalQuietFlag = true,
      globalNohdrFlag = false;

  // flag which indicates command line or interactive mode
  protected boolean interactive = false;

  // used file name, if any
  protected String filePar = null;

  // CLI prompt in interactive mode
  protected String cliPrompt = ">>> ";
  // resource bundle used
  protected String bundle;

  // current offset in command line
  protected int argStartOffset = 0;

  // global ignore case flag
  protected boolean ignoreCase = true;

  // possible return code (exit value when command line mode) from commands processing methods
  protected int doNothing = -1, happyCase = 0, flagError = 2, fileError = 2, fileNotExistsError = 3, paramError = 2,
      cmdError = 2, executionError = 3, executionWarning = 1;

  // valid flags list and their parameter setting
  protected String validFlagList[] = null;
  int validFlagParameterNumberList[];

  // current command flags settings
  protected int flagPresentList[];
  protected String flagParameterList[][];

  // initialization : reset arguments and flag values
  protected void initialize() {
    // reset flags
    helpFlag = false;
    creFlag = true;
    equivFlag = false;
    quietFlag = true;
    fileFlag = false;
    nohdrFlag = false;
    // reset file flag parameter to null
    filePar = null;

    // not interactive
    interactive = false;
    // current offset in command line is the first parameter
    argStartOffset = 0;
    // ignore case flag
    ignoreCase = true;

    // put local flags in global flags
    copyLocalFlagsToGlobalFlags();
    // initialize valid flag list
    validFlagList = new String[] {
        // two first flags are mandatory and must correspond to xxxFlagOffset value below
        "h[elp]", "?",
        // --> next flags must respect pairs booList,unBoolList format
        "!!mstOnOff!cre[ate]", "nocre[ate]", "!!mstOnOff!e[quiv]", "noe[quiv]", "!!mstOnOff!q[uiet]", "noq[uiet]", "nohdr", "!!mstOnOff!hdr",
        // --> next flags must respect valupar format
        "file" };
    // These offsets must match the positions in validFlagList above; parseOption walks
    // flagPresentList in steps of two from index 0 and relies on each positive flag sitting
    // directly before its negation.
    helpFlagOffset = 0;
    creFlagOffset = 2;
    equivFlagOffset = 4;
    quietFlagOffset = 6;
    nohdrFlagOffset = 8;
    // The last entry ("file") is the only flag taking a parameter; adding flags after it would
    // shift this index.
    int parCmdFlagIndex = validFlagList.length -1;

    // initialize valid flag parameter number list
    validFlagParameterNumberList = new int[validFlagList.length];
    // Every flag starts with zero parameters; only the entry at parCmdFlagIndex is changed below.
    for (int i = 0; i < validFlagParameterNumberList.length; i++) {
      validFlagParameterNumberList[i] = 0;
    }

    // last flags are parametric
    validFlagParameterNumberList[parCmdFlagIndex] = 1;

    // initialize flag present list
    flagPresentList = new int[validFlagList.length];
    // initialize array of flag parameters
    flagParameterList = new String[validFlagList.length][];
  }

  /**
   * Default implementation for execEfectiveCommand
   *
   *
   * @param args program arguments
   * @param ofs argument index in which command/verb or initial parameter is pointed
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   * Caught CloneNotSupportedException
   * @return int - return code
   */
  protected int execEfectiveCommand(final String args[], final int ofs) throws CloneNotSupportedException {
    return happyCase;
  }

  /**
   * Generic command line parsing and processing method
   *
   * @param args command line arguments
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   * Caught CloneNotSupportedException
   * @return int - return code
   */
  public int execCmd(final String args[]) throws CloneNotSupportedException {

    int rc = -1;

    initialize();
    // process command line options
    rc = parseOption(args, argStartOffset, null, null);
    // store parsed local options in global options
    copyLocalFlagsToGlobalFlags();

    // if something is wrong, error has already been displayed
    if (rc != happyCase) {
      return rc;
    }
    // treat possible help immediate flag
    if (helpFlag) {
      printHelp(false, args, argStartOffset);
      return happyCase;
    }
    // if a file was expected but its name is not valid, then error
    if (fileFlag) {
      // A file name that fails validation is an error only when the file flag was given; otherwise
      // filePar stays null before checkFile below.
      if (Validater.checkFile(filePar) == null) {
        CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.FileNameSpecificationError", filePar));
        return fileError;
      }
    }

    // Replaces filePar with the value returned by checkFile, which may differ from what the user
    // typed.
    filePar = Validater.checkFile(filePar);

    // specific pre-treatment before parsing command if any
    rc = postParseOptions();
    if (rc != happyCase) {
      return rc;
    }

    // now that command options have been parsed, we can process command
    if (argStartOffset >= args.length) {
      // ============================================================
      // interactive mode
      // ============================================================
      interactive = true;
      // With no arguments left after the options, the tool enters interactive mode instead of
      // running one command.
      CliDispMes.gi().display(CliDispMes.gi().resolve0("CLI.AntetInteractive", ""));
      rc = loopCmdInteractive();
    }
    else {
      // ============================================================
      // single line command
      // ============================================================
      rc = execEfectiveCommand(args, argStartOffset);
      // doNothing is turned into a success exit code in command line mode.
      if (rc == doNothing) {
        rc = happyCase;
      }
    }

    return rc;
  }

  /**
   * Method ro copy global flags (common) back in local flags (reentrance compuiting mode)
   *
   *
   */
  protected void copyGlobalFlagsToLocalFlags() {
    helpFlag = globalHelpFlag;
    creFlag = globalCreFlag;
    equivFlag = globalEquivFlag;
    quietFlag = globalQuietFlag;
    nohdrFlag = globalNohdrFlag;
  }

  /**
   * Method ro copy flags (after-parse) back in global flags (reentrance compuiting mode)
   *
   *
   */
  protected void copyLocalFlagsToGlobalFlags() {
    globalHelpFlag = helpFlag;
    globalCreFlag = creFlag;
    globalEquivFlag = equivFlag;
    globalQuietFlag = quietFlag;
    globalNohdrFlag = nohdrFlag;
  }

  /**
   * Main common argument/option parsing tool
   *
   * @param args command line arguments
   * @param ofs argument index in which command/verb or initial parameter is pointed
   * @param objFlags array of single values flags indexes valid for current object (cf. flagxxxOffset
   *            positionning)
   * @param cmd name of command for message
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   * @return int - return code
   */
  protected int parseOption(final String args[], final int ofs, final int objFlags[], final String cmd) throws CloneNotSupportedException {
    // build complete local flag list objFlag with type 1
    String flags[] = validFlagList.clone();
    // if flags dedicated to local object, discard others
    if (objFlags != null) {
      // With objFlags given, only the listed indexes stay in the copy; nulled entries are passed
      // to the analyser as flags not allowed for this command, and out of range indexes are
      // ignored.
      for (int i = 0; i < flags.length; i++) {
        flags[i] = null; // discard these flags (they can be added if some parameters allowed...)
      }
      for (int i = 0; i < objFlags.length; i++) {
        // collect flags considering single flags indexes
        int iFlag = objFlags[i];
        if (iFlag >= 0 && iFlag < flags.length) {
          flags[iFlag] = validFlagList[iFlag];
        }
      }
    }
    // analyse command options
    int rc = CommandOptionsAnalyser.parse(args, ofs, ignoreCase, flags, validFlagParameterNumberList, flagPresentList, flagParameterList); // parsing

    // A negative result is an error code; a non-negative one is the offset of the first argument
    // after the options.
    if (rc < 0) {
      return flagErrorMess(rc, args, cmd);
    }

    // consider end of current command line parsing
    argStartOffset = rc;

    // index of first flag to be considered locally
    int f = 0;
    // if corresponding flag are present then set flag to true
    if (flagPresentList[f] > 0 || flagPresentList[f + 1] > 0) {
      // Either "h[elp]" or "?" turns help on; flags that are absent keep their earlier values
      // rather than being reset to false.
      helpFlag = true;
    }
    // careful: null values are not taken into account and restore default ones
    // => to take into account null value, a unboolean flag as to be introduced
    // process negation if any
    f += 2;
    if (flagPresentList[f] > 0) {
      // component enabled
      creFlag = true;
    }
    // The analyser numbers the flags in the order they were given, so the negating flag wins when
    // it came after its positive form: "-cre on -cre off" leaves creFlag false.
    if (flagPresentList[f + 1] > flagPresentList[f]) { // negated
      // component disabled
      creFlag = false;
    }
    f += 2;
    if (flagPresentList[f] > 0) {
      equivFlag = true;
    }
    if (flagPresentList[f + 1] > flagPresentList[f]) { // negated
      equivFlag = false;
    }
    f += 2;
    if (flagPresentList[f] > 0) {
      quietFlag = true;
    }
    if (flagPresentList[f + 1] > flagPresentList[f]) { // negated
      quietFlag = false;
    }
    f += 2;
    if (flagPresentList[f] > 0) {
      nohdrFlag = true;
    }
    if (flagPresentList[f + 1] > flagPresentList[f]) { // negated
      nohdrFlag = false;
    }
    // process file input flag
    f += 2;
    // Only the first parameter of "file" is kept, even if the flag was given more than once.
    if (flagPresentList[f] > 0) {
      fileFlag = true;
      filePar = flagParameterList[f][0];
    }

    return happyCase; // ok here

  }

  /**
   * Tool method to display command option errors
   *
   * @param errCode
   * @return int - happyCase if no error, otherwise flagError
   */
  protected int flagErrorMess(final int errCode, final String args[], final String cmd) {
    if (errCode >= 0) {
      return happyCase;
    }
    else if (errCode > -1000 && errCode <= -100) {
      // error message related to a command flag
      if (errCode <= -200) {
        // command flag parameter error
        // index of flag in args
        int iFlag = -errCode - 200;
        // flag parameter is missing
        CliDispMes.gi().displayError(new StringBuffer().append(CliDispMes.gi().resolve1("CLI.FlagParameterMissing", args[iFlag])).append(resolveUsage()).toString());

      }
      else if (errCode <= -100) {
        // command flag error
        // index of flag in args
        int iFlag = -errCode - 100;
        // invalid command flag
        if (cmd == null) {
          // Codes from -100 to -199 give the index in args of the rejected flag; for example -103
          // points to args[3].
          CliDispMes.gi().displayError(new StringBuffer().append(CliDispMes.gi().resolve1("CLI.InvalidFlag", args[iFlag])).append(resolveUsage()).toString());

        }
        else {
          CliDispMes.gi().displayError(new StringBuffer().append(CliDispMes.gi().resolve2("CLI.InvalidFlagForCommand", args[iFlag], cmd)).append(resolveUsage()).toString());
        }
      }
    }
    else {
      // internal error message related to command flag
      CliDispMes.gi().displayError("CLI.InternalError");
    }
    // Every negative code, including internal errors, leads to flagError.
    return flagError;
  }

  /**
   * Tool method to parse the post command options
   *
   *
   * @return int - always (re)turns to happyCase (reentrance style processing)
   */
  protected int postParseOptions() {
    // nothing to do
    return happyCase;
  }

  /**
   * Interactive command line loop processing
   *
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   * Caught CloneNotSupportedException
   * @return int - cumulative happy Case value
   */
  protected int loopCmdInteractive() throws CloneNotSupportedException {

    // initialize return code - set to happyCase for first command processing
    int rcI = happyCase, rc;

    // ------------------------------------------------------------
    // read and treat an interactive command while not exit
    // ------------------------------------------------------------
    String arg;
    // Resized for each interactive line from its token count, so every word fits.
    String words[] = new String[20];
    // The loop only ends when a command sets interactive to false; the last return code other than
    // doNothing is what the loop returns.
    while (interactive) {
      // prompt user for command
      int wordsOffset = 0;
      arg = CliDispMes.gi().askText(cliPrompt, true);

      // empty command : ignore
      if (arg == null || arg.trim().length() == 0) {
        // Blank lines and a null read are skipped without changing the return code.
        continue;
      }

      // parse line in words because of compatibility with "command processing line" style
      // note for characters extraction : after initial " or ' we add next tokens until last token
      // ended by the same " or ', all tokens are concatenated with a space
      arg = arg.trim();
      StringTokenizer st = new StringTokenizer(arg, " \t");
      words = new String[st.countTokens()];
      int tokenLen;
      char endChar = '\0';
      while (st.hasMoreTokens()) {
        arg = st.nextToken();
        tokenLen = arg.length();
        if (endChar == '\0') {
          // not in string
          if (arg.startsWith("\"") || arg.startsWith("\'")) {
            endChar = arg.charAt(0);
            // strip first quote
            arg = arg.substring(1);
            tokenLen--;
            // Handles a token that both opens and closes its quote, such as "'abc'", so it becomes
            // one word without quotes; a lone quote leaves tokenLen at 0 and keeps the quote open.
            if ((tokenLen > 0) && (arg.charAt(tokenLen-1) == endChar)) {
              // strip end quote
              endChar = '\0';
              tokenLen--;
              arg = arg.substring(0, tokenLen);
            }
          }
          words[wordsOffset] = arg;
          if (endChar == '\0') {
            // The word slot only advances once its quote is closed; a line ending with an open
            // quote drops that partial word, because only wordsOffset entries are copied.
            wordsOffset++;
          }
        }
        else {
          // in string between quotes
          if ((tokenLen > 0) && (arg.charAt(tokenLen-1) == endChar)) {
            // strip end quote
            endChar = '\0';
            tokenLen--;
            arg = arg.substring(0, tokenLen);
          }
          // Tokens inside quotes are rejoined with a single space, so runs of spaces or tabs
          // inside a quoted value collapse to one space.
          words[wordsOffset] = words[wordsOffset] + " " + arg;
          if (endChar == '\0') {
            wordsOffset++;
          }
        }
      }

      String argsTmp[] = new String[wordsOffset];
      System.arraycopy(words, 0, argsTmp, 0, wordsOffset); // shallow copy, just reference copy

      rc = execEfectiveCommand(argsTmp, 0);
      // doNothing results keep the previous return code, so a later command without its own result
      // does not hide an earlier error.
      if (rc != doNothing) {
        rcI = rc;
      }

    } // end while

    return rcI;
  }

  /**
   * Tool method to retrieve valid component instances for display in help command - in order to ensure consistency
   * between command list display and available commands (could not be true if created connected components could not be
   * referenced in mbean bundle)
   *
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   * @return String[] - list of valid commands for display
   */
  protected String[] getValidCmdListForDisplay(boolean ltx) throws CloneNotSupportedException {
    return new String[] {};
  }

  /**
   * Tool method to resolve usage message according to incoming mode (cmd/interactive)
   *
   * @param mode
   * @return String - resolved usage sentence
   */
  protected String resolveUsage(boolean mode) {
    // get correct command list
    return new StringBuffer().append("\n").append(CliDispMes.gi().resolve0(new StringBuffer().append("CLI.Usage").append((mode) ? "Interactive" : "ProgramCommand").toString())).toString();
  }

  /**
   * Tool method to resolve usage message according to current mode (cmd/interactive)
   *
   * @return String - resolved usage sentence
   */
  protected String resolveUsage() {
    // get correct command list
    return resolveUsage(interactive);
  }

  /**
   * Method which determines HelpXXXX message in CliHelpResourceBundle according to incoming command
   *
   * @param verb
   *
   * @return help command abbreviation
   */
  protected String getCmdHelpAbbr(String verb) {
    // to be overriden if verb match in other resource bundle than server
    return null;
  }

  /**
   * Method which outputs help message, according to current mode (cmd or interactive)
   *
   * @param mode
   * @param args
   * @param ofs offset for next argument (e.g. help query create), not supposed to be used in interactive mode !!!
   * @exception CloneNotSupportedException
   * @throws CloneNotSupportedException
   */
  protected void printHelp(boolean mode, String[] args, int ofs) throws CloneNotSupportedException {

    String verb = null;
    // Only the argument right after the options is used as the help topic.
    if (ofs < args.length) {
      // more argument as help query verb
      verb = args[ofs];
    }

    // get resolved help sentence
    String helpMsg = "";
    if (verb != null) {
      if (CommandOptionsAnalyser.checkMatch(verb, "opt[ions]", true)) {
        helpMsg = CliDispMes.gi().resolve0("CLI.HelpOptions", "");
      }
      else {
        String verbHelp = getCmdHelpAbbr(verb);
        if (verbHelp != null) {
          helpMsg = CliDispMes.gi().resolve0(new StringBuffer().append("CLI.Help").append(verbHelp).toString(), "");
        }
      }
    }
    // message not resolved (not found bundle or no message for verb) ?
    if (helpMsg == null || helpMsg.length() == 0) {
      String cmdList = "";
      final String cmds[] = getValidCmdListForDisplay(mode);
      int n = cmds.length;
      if (n > 0) {
        // define column number
        int nbCol = 4;
        // compute number of lines to display command list
        int nbLine = (n + nbCol -1) / nbCol;
        // allocate lines
        int iLines[][] = new int[nbLine][nbCol];
        int ic = 0;
        // Fills column by column, so the list reads downward; slots past the last command hold -1
        // and are skipped.
        for (int i = 0; i < nbCol; i++) {
          for (int j = 0; j < nbLine; j++) {
          iLines[j][i] = (ic < n) ? ic++ : -1;
          }
        }
        // display lines
        final String SPACES = "                      ";
        final int LABEL_LEN = 12;
        for (int i = 0; i < nbLine; i++) {
          String line = "";
          for (int j = 0; j < nbCol; j++) {
            if (iLines[i][j] >= 0) {
              String aCmdStr = new StringBuffer().append(cmds[iLines[i][j]]).append(SPACES).toString();
              // Each name is padded and cut to 12 characters, so longer command names are
              // truncated.
              line += aCmdStr.substring(0, LABEL_LEN);
            }
          }
          cmdList += new StringBuffer().append("\n  ").append(line.trim()).toString();
        }
      }

      // get correct command list
      final String KEYHELP = (mode) ? "CLI.HelpInteractive" : "CLI.HelpProgramCommand";
      helpMsg = CliDispMes.gi().resolve1(KEYHELP, cmdList, "");
    }
    // make sure there is no first newline character
    if (helpMsg.startsWith("\n")) {
      // Only one leading newline is removed.
      helpMsg = helpMsg.substring(1);
    }
    // display
    CliDispMes.gi("HELP").display(helpMsg, true);
  }

  /**
   * Checks the file given by filePar, after converting it to an absolute path
   *
   *
   * @param newFileName :
   *            true if we're checking a new file name to be created
   * @return boolean - true if OK
   */
  protected boolean checkFileExists(boolean newFileName) {
    // convert filePar into absolute path
    filePar = new File(filePar).getAbsolutePath();
    // okay when not checking a new file name and create flag is set, or when the file exists
    if ((!newFileName && creFlag) || (new File(filePar).exists())) {
      // A missing file is accepted when it is not a new name and the create flag is set; filePar
      // has already been made absolute either way.
      return true;
    }
    // related error message and return
    CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.FileDoesNotExist", filePar));
    return false;
  }

}
