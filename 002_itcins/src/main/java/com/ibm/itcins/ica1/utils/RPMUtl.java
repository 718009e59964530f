/*
 * Wraps the rpm command line to query installed packages, compare versions, and install or remove
 * packages. Query methods build an rpm command, run it through ProcUtl, and parse the
 * tab-separated NAME, VERSION, RELEASE lines into label strings. The label parsers split those
 * labels, and cmpPckgs, groupPckgs and categorizePckgs use them to sort required labels against
 * installed ones by version. Every method that runs a command writes its command text, exit code,
 * stdout and stderr to shared static fields, which getCommand and getMessage read back, so those
 * fields describe only the most recent call. There are three separate version comparators, each
 * accepting a different version format.
 */
package com.ibm.itcins.ica1.utils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class RPMUtl 
{
  /**
   * Results of the last command run by any method of this class; each run overwrites them, so read
   * them right after the call of interest.
   */
  private static String classCmd, classCmdErr, classCmdOut;
  private static int classCmdRc;  
  
  public static String getCommand() {return classCmd;}

  /**
   * Wraps s in single quotes for a POSIX shell, so the package name or pattern reaches rpm or grep
   * as one literal word, e.g. it's becomes 'it'\''s'.
   */
  private static String shellQuote(String s)
  {
    StringBuffer sb = new StringBuffer("'");
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // A single quote can't appear inside single quotes, so it closes the quote, adds an escaped
      // quote, and reopens.
      if(c == '\'') sb.append("'\\''");
      else sb.append(c);
    }
    return sb.append('\'').toString();
  }
  /**
   * Joins stdout and stderr of the last command; before any command has run, both fields are null
   * and string concatenation yields "null\nnull".
   */
  public static String getMessage() {return classCmdOut + "\n" + classCmdErr;} 

  /**
   * Runs rpm --querytags and returns true only if NAME, VERSION and RELEASE each appear as a whole
   * output line, which are the tags the --queryformat strings below rely on.
   */
  public static boolean checkRPMCompatibility()
  {
    String tags[] = {"NAME", "VERSION", "RELEASE"};
    String cmd = null, cmdName = "/bin/rpm", cmdParam[] = {"--querytags"};
    int cmdRc = 0;
    StringBuffer cmdOut = new StringBuffer(""), 
                 cmdErr = new StringBuffer("");
    ProcUtl      proc = new ProcUtl();
    int          countParam = 0;
  
    countParam = cmdParam.length;
    cmd = cmdName;
    for(int i = 0; i < countParam; i++)
      cmd += " " + cmdParam[i];
    
    try 
    {
      classCmd = cmd;
      // If execcmd throws, the method returns false, and the output fields keep the previous
      // command's values even though classCmd is already updated.
      cmdRc = proc.execcmd(cmd, true/*waitFor*/, null/*in*/, cmdOut, cmdErr);
      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
    }
    catch(IOException ioE) {return false;}
    if(cmdRc != 0) return false; 

    int unSupportedTags = tags.length, i;    
    // Each output line is compared exactly against every tag, so a line such as "NAMEX" or " NAME"
    // does not count.
    StringTokenizer records = new StringTokenizer(cmdOut.toString(), "\n");
    String record;
    
    while(records.hasMoreTokens())
    {
      record = records.nextToken();
      for(i = 0; i < tags.length; i++)
        if(record.equals(tags[i]))
        {
          unSupportedTags--;
          break;
        }  
    }
    
    // Any of the three tags not found leaves the counter above zero.
    if(unSupportedTags > 0) return false;
    
    return true;
  }

  // retrieves last installed version of a package
  // if there are 2 or more installations of the same package 
  // then first line out of rpm will tell where the last installation was done
  public static String getPckgLabel(String pckgName) throws IOException
  {
    // Asks for an exact-name match; because rpm --last lists newest installs first, element 0 is
    // the most recent.
    String pckgLabels[] = getPckgsLabel(pckgName, true);    
    
    if((pckgLabels != null) && (pckgLabels.length > 0))
      return pckgLabels[0];
      
    return null;
  }

  // retrieves all installed versions of a package that match partially or exactly 
  // with the pattern received as parameter, if completeName is false
  public static String[] getPckgsLabel(String pckgName, boolean completeName) throws IOException
  {
    String               cmd = null;
    int                  cmdRc = 0;
    Vector               vectorPckgLabels = new Vector();
    StringBuffer         cmdOut = new StringBuffer(""), 
                         cmdErr = new StringBuffer("");
    ProcUtl              proc = new ProcUtl();
    int                  ii = 0, cntTokens = 0;       

    // A null or empty name runs nothing and returns null without touching the shared fields.
    if((pckgName != null) && (pckgName.length() > 0))
    {        
      // Partial mode lists every installed package newest first, keeps the names grep -E matches
      // against the quoted pattern, and queries each one's fields. For example, pattern "^foo"
      // also matches "foo-devel".
      if(completeName==false) {
          cmd = "rpm -q `rpm -qa --last |awk '{print $1}' | grep -E " + shellQuote(pckgName) + 
              "` --queryformat '%{NAME}\\t%{VERSION}\\t%{RELEASE}\\n'";
      }
      else {
          // Exact mode lets rpm -q --last pick the installations of that one name, then re-queries
          // them in the NAME\tVERSION\tRELEASE format.
          cmd = "rpm -q `rpm -q --last " + shellQuote(pckgName) +  " |awk '{print $1}' ` --queryformat '%{NAME}\\t%{VERSION}\\t%{RELEASE}\\n'";              
      }
          
      classCmd = cmd;
      // The command text depends on shell pipes, backticks and quoting, so it is run through
      // system rather than execcmd.
      cmdRc = proc.system(cmd, true, null, cmdOut, cmdErr);
      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
      // Exit codes 0 and 1 are accepted, so partial results still get parsed; any other code
      // raises IOException carrying stderr.
      if((cmdRc != 0) && (cmdRc != 1))
        throw new IOException(cmdErr.toString());
  
      StringTokenizer lineTokens = new StringTokenizer(cmdOut.toString(), "\n");  
      String          line;
    
      while(lineTokens.hasMoreTokens())
      {
        line = lineTokens.nextToken();
        // Keeps only lines that split into exactly three tab fields, dropping error or header text
        // mixed into stdout.
        if((new StringTokenizer(line, "\t")).countTokens() == 3)
          vectorPckgLabels.addElement(line);
      }
      if(vectorPckgLabels.size() > 0)
      {
        String pckgLabels[] = new String[vectorPckgLabels.size()];
        for(ii = 0; ii < vectorPckgLabels.size(); ii++)
          pckgLabels[ii] = (String)vectorPckgLabels.elementAt(ii);
        return pckgLabels;
      }
      return null;
    }
    return null;
  }
  
  public static String getFileFromPckgLabel(String pckgName, String fileName) throws IOException
  {
    // Lists the package's files and keeps those ending in fileName, allowing trailing whitespace;
    // fileName is used as an extended regular expression here.
    String               cmd = "/bin/rpm -ql " + shellQuote(String.valueOf(pckgName)) + " | /bin/grep -E " + shellQuote(fileName + "[[:space:]]*$");
    int                  cmdRc = 0;
    StringBuffer         cmdOut = new StringBuffer(""), 
                         cmdErr = new StringBuffer("");
    ProcUtl              proc = new ProcUtl();
    int                  countParam = 0, fileNameIndex = 0;

    classCmd = cmd;
    cmdRc = proc.system(cmd, true, null, cmdOut, cmdErr);
    classCmdRc = cmdRc;
    classCmdErr = cmdErr.toString();
    classCmdOut = cmdOut.toString();
    // A nonzero exit, including grep finding no match, gives null.
    if(cmdRc != 0) return null;
  
    StringTokenizer files = new StringTokenizer(cmdOut.toString().trim(), "\n");
    
    if(files.countTokens() > 0)
    {
      // Only the first matching file is used.
      String file = files.nextToken().trim();
      
      // indexOf treats fileName literally and returns the text before its first occurrence. For
      // example, "/opt/app/bin/tool" with fileName "bin/tool" gives "/opt/app/".
      fileNameIndex = file.indexOf(fileName);
      if(fileNameIndex >= 0)
        return file.substring(0, fileNameIndex).trim(); 
    }
    return null;
  }
  
  public static boolean existPckg(String pckgName) throws IOException
  {
    // Existence means the exact-name query produced at least one well-formed label line.
    String pckgLabel = getPckgLabel(pckgName);
  
    if(pckgLabel == null) return false;
    
    return true;
  } 
 
  // returns  0 when  version1 == version2
  //         -1 when  version1 <  version2
  //          1 when  version1 >  version2
  //         -2 when a version is missing or the versions have different formats
  public static int cmpPckgVersions(String version1, String version2, String format)
  {
    int          vers1Int, vers2Int;

    // Blank or null versions return -2 before any tokenizing.
    if((version1 == null) || (version1.trim().length() == 0) ||
       (version2 == null) || (version2.trim().length() == 0))
      return -2;
      
    StringTokenizer vers1Tokens = new StringTokenizer(version1, ".");
    StringTokenizer vers2Tokens = new StringTokenizer(version2, ".");
    
    // Compares the numeric dot fields pairwise. For example, "1.10" vs "1.9" gives 1 at the second
    // field, since 10 > 9 as integers.
    while((vers1Tokens.hasMoreTokens()) && (vers2Tokens.hasMoreTokens()))
    {
      try
      {
        vers1Int = Integer.parseInt(vers1Tokens.nextToken());
        String xxx=vers2Tokens.nextToken();
        vers2Int = Integer.parseInt(xxx);
      }
      catch(NumberFormatException e)
      {
        // Any non-numeric field in the common part, such as "2a", gives -2.
        return -2;
      }
      if(vers1Int < vers2Int) return -1;
      if(vers1Int > vers2Int) return 1;
    }
    try
    {
      // Leftover fields count only when nonzero, so "1.2" and "1.2.0" compare as 0, while "1.2.1"
      // vs "1.2" gives 1.
      while(vers1Tokens.hasMoreTokens())
        if(Integer.parseInt(vers1Tokens.nextToken()) != 0) return 1;
      while(vers2Tokens.hasMoreTokens())
        if(Integer.parseInt(vers2Tokens.nextToken()) != 0) return -1;
    }
    catch(NumberFormatException e)
    {
      return -2;
    }
    
    return 0; 
  }
  
  /**
   * Turns a label into version.release, e.g. "foo\t1.2\t3" becomes "1.2.3"; a two-field label
   * "foo\t1.2" gives "1.2.0".
   */
  public static String getPckgVersion(String pckgLabel)
  {
    StringTokenizer  labelTokens;
    int              i;
    String           version, release="0";

    if((pckgLabel == null) || (pckgLabel.trim().length() == 0))
      return null;
      
    labelTokens = new StringTokenizer(pckgLabel, "\t");
    if((i = labelTokens.countTokens()) < 2) return null;
    
    labelTokens.nextToken();
    version = labelTokens.nextToken();
    try
    {
      // With only two fields this throws, and release keeps its "0" default.
      release = (labelTokens.nextToken());
    } catch (NoSuchElementException e) {};

    return version + "." + release;
  }
  
  /**
   * Same parsing as getPckgVersion, but returns only the version field, e.g. "1.2" for
   * "foo\t1.2\t3".
   */
  public static String getPckgVersionOnly(String pckgLabel)
  {
    StringTokenizer  labelTokens;
    int              i;
    String           version, release="0";

    if((pckgLabel == null) || (pckgLabel.trim().length() == 0))
      return null;
      
    labelTokens = new StringTokenizer(pckgLabel, "\t");
    if((i = labelTokens.countTokens()) < 2) return null;
    
    labelTokens.nextToken();
    version = labelTokens.nextToken();
    try
    {
      release = (labelTokens.nextToken());
    } catch (NoSuchElementException e) {};

    return version;
  }  

  /**
   * Returns the first tab field; a label with no tab is returned whole as the name.
   */
  public static String getPckgName(String pckgLabel)
  {
    StringTokenizer  labelTokens;
    int              i;

    if((pckgLabel == null) || (pckgLabel.trim().length() == 0))
      return null;
    
    labelTokens = new StringTokenizer(pckgLabel, "\t");
    if((i = labelTokens.countTokens()) < 1) return null;

    return labelTokens.nextToken();
  }

  /**
   * Returns the third field as an int, or -1 when the label has fewer than three fields or the
   * release isn't a plain integer, e.g. "el7".
   */
  public static int getPckgRelease(String pckgLabel)
  {
    StringTokenizer  labelTokens;
    int              i;
    
    if((pckgLabel == null) || (pckgLabel.trim().length() == 0))
      return -1;

    labelTokens = new StringTokenizer(pckgLabel, "\t");
    if((i = labelTokens.countTokens()) < 3) return -1;
    
    labelTokens.nextToken();labelTokens.nextToken();
    
    try
    {
      return Integer.parseInt(labelTokens.nextToken());
    } 
    catch(NumberFormatException nbEx) {};  
    
    return -1;
  }

  /**
   * Same as getPckgRelease but returns the raw release text, and "" instead of -1 when it is
   * absent.
   */
  public static String getPckgReleaseAsString(String pckgLabel)
  {
    StringTokenizer  labelTokens;
    int              i;
    
    if((pckgLabel == null) || (pckgLabel.trim().length() == 0))
      return "";

    labelTokens = new StringTokenizer(pckgLabel, "\t");
    if((i = labelTokens.countTokens()) < 3) return "";
    
    labelTokens.nextToken();labelTokens.nextToken();
    
    return labelTokens.nextToken();
  } 
  
  public static void erasePckg(String pckgName) throws IOException, CmdException
  {
    String cmd = null, cmdName = "/bin/rpm"; 
    String cmdParam[] = null;
    int cmdRc = 0;
    StringBuffer cmdOut = new StringBuffer(""), 
                 cmdErr = new StringBuffer("");
    ProcUtl      proc = new ProcUtl();
    int          countParam = 0;
  
    if((pckgName != null) && (pckgName.length() > 0))
    {  
      // The single parameter already carries a leading space, so the built command reads "/bin/rpm
      // -e name" with two spaces.
      cmdParam = new String[] {" -e " + pckgName};
      countParam = cmdParam.length;
      cmd = cmdName;
      for(int i = 0; i < countParam; i++)
        cmd += " " + cmdParam[i];
          
      classCmd = cmd;
      // Runs without the shell-quoting used elsewhere; a nonzero exit raises CmdException with the
      // exit code, command name, parameters and stderr.
      cmdRc = proc.execcmd(cmd, true, null, cmdOut, cmdErr);
      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
      if(cmdRc != 0) 
        throw new CmdException(cmdRc, cmdName, cmdParam, cmdErr == null ? null : cmdErr.toString());
    }
  }
  
  // returns, for each required package:
  //                 1 - if the existing version is above the required one
  //                 0 - if versions are the same
  //                -1 - if the existing version is below the required one
  //                -2 - for missing packages 
  private static int[] cmpPckgs(String existingPckgs[], String requiredPckgs[])
  {
    int retVal[] = null, cmp;
    boolean found; 
    String  pckgNameExisting, pckgNameRequested; 
    
    if(requiredPckgs == null)
      return new int[0];
    if(requiredPckgs.length == 0)
      return new int[0];
      
    retVal = new int[requiredPckgs.length];

    // Each required label is matched by name against the first installed label of that name; later
    // duplicates are ignored.
    for(int ii = 0; ii < requiredPckgs.length; ii++)
    {
      found = false;
      for(int jj=0; (existingPckgs!=null) && (jj<existingPckgs.length); jj++)
      {
        pckgNameExisting = getPckgName(existingPckgs[jj]);
        pckgNameRequested = getPckgName(requiredPckgs[ii]);
        if(pckgNameRequested.equals(pckgNameExisting))
        {
          found = true;
          // Compares version.release strings; a -2 from cmpPckgVersions (unparsable) falls into
          // cmp < 0 and is reported as -1, not as missing.
          cmp = cmpPckgVersions(getPckgVersion(existingPckgs[jj]), getPckgVersion(requiredPckgs[ii]), "");
          if(cmp < 0)
            retVal[ii] = -1;
          else if(cmp == 0)
            retVal[ii] = 0;
          else
            retVal[ii] = 1;
          break;
        }    
      } 
      // A null existingPckgs skips the inner loop, so every required package is reported as
      // missing.
      if(!found)
        retVal[ii] = -2;
    }
    
    return retVal;
  }
  
  private static String[][] groupPckgs(String existingPckgs[], String requiredPckgs[], int category)
  {
    String retVal[][], pckgNameExisting, pckgNameRequested; 
    // Two passes over the comparison results: first counting entries in the category to size the
    // array, then filling it.
    int    jj, categCnt = 0, cmpPckgs[] = cmpPckgs(existingPckgs, requiredPckgs);
      
    for(int ii = 0; ii < cmpPckgs.length; ii++)
      if(cmpPckgs[ii] == category)
        categCnt++;
    
    retVal = new String[categCnt][];
    
    jj = 0;
    for(int ii = 0; ii < cmpPckgs.length; ii++)
      if(cmpPckgs[ii] == category)
      {
        // Each row pairs the first installed label of that name with the required label. For
        // category -2, the installed slot is null, e.g. {null, "bar\t2.0\t1"}.
        if(category != -2)
        {
          for(int kk = 0; (existingPckgs!=null) && (kk < existingPckgs.length); kk++)
          {
            pckgNameExisting = getPckgName(existingPckgs[kk]);
            pckgNameRequested = getPckgName(requiredPckgs[ii]);
            if(pckgNameRequested.equals(pckgNameExisting))
            {
              retVal[jj] = new String[2];
              retVal[jj][0] = existingPckgs[kk];
              retVal[jj++][1] = requiredPckgs[ii]; 
              break;
            }
          } 
        }
        else
        {
          retVal[jj] = new String[2];
          retVal[jj][0] = null;
          retVal[jj++][1] = requiredPckgs[ii];
        }
      }
      
    return retVal;
  }
  
  public static String[] getMissingPckgs(String existingPckgs[], String requiredPckgs[])
  {
    // Keeps just the required labels from the missing rows.
    String missingPckgs[][] = groupPckgs(existingPckgs, requiredPckgs, -2);
    String retVal[] = new String[missingPckgs.length];
    
    for(int ii = 0; ii < missingPckgs.length; ii++)
      retVal[ii] = missingPckgs[ii][1];

    return retVal;
  }  
  
  public static String[][] getPckgsWithLowerVersionThanRequired(String existingPckgs[], String requiredPckgs[])
  {
    return groupPckgs(existingPckgs, requiredPckgs, -1);
  }  
  
  public static String[][] getPckgsWithHigherVersionThanRequired(String existingPckgs[], String requiredPckgs[])
  {
    return groupPckgs(existingPckgs, requiredPckgs, 1);
  }  
  
  public static String[][] getPckgsWithSameVersionAsRequired(String existingPckgs[], String requiredPckgs[])
  {
    return groupPckgs(existingPckgs, requiredPckgs, 0);
  } 
  
  // categorizePckgs causes an instance of Hashtable object to be returned. The keys from this hashtable are:
  //   pckgsMissing
  //   pckgsLowerVersionThanRequired 
  //   pckgsSameVersionAsRequired
  //   pckgsHigherVersionThanRequired
  public static Hashtable categorizePckgs(String existingPckgs[], String requiredPckgs[])
  {
    Hashtable pckgsGrouped = new Hashtable();
    // Each getter recomputes cmpPckgs independently, so the comparison runs four times over the
    // same input.
    String    pckgsMissing[] = getMissingPckgs(existingPckgs, requiredPckgs);
    String    pckgsLowerVersion[][] = getPckgsWithLowerVersionThanRequired(existingPckgs, requiredPckgs);
    String    pckgsSameVersion[][] = getPckgsWithSameVersionAsRequired(existingPckgs, requiredPckgs);
    String    pckgsHigherVersion[][] = getPckgsWithHigherVersionThanRequired(existingPckgs, requiredPckgs);
     
    pckgsGrouped.put("pckgsMissing", pckgsMissing); 
    pckgsGrouped.put("pckgsLowerVersionThanRequired", pckgsLowerVersion); 
    pckgsGrouped.put("pckgsSameVersionAsRequired", pckgsSameVersion); 
    pckgsGrouped.put("pckgsHigherVersionThanRequired", pckgsHigherVersion); 
    
    return pckgsGrouped;
  }
 
  public static String getPckgInstallPrefix(String pckgName) throws IOException
  {
    String        cmd = null;
    int           cmdRc = 0;
    StringBuffer  cmdOut = new StringBuffer(""), 
                  cmdErr = new StringBuffer("");
    ProcUtl       proc = new ProcUtl();
    String        pckgLabels[] = null;

    if((pckgName != null) && (pckgName.length() > 0))
    {        
      // Queries the INSTALLPREFIX tag of one package, with the name shell-quoted.
      cmd = "rpm -q " + shellQuote(pckgName) + " --queryformat '%{INSTALLPREFIX}'";
      classCmd = cmd;
      cmdRc = proc.system(cmd, true, null, cmdOut, cmdErr);
      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
      // Exit 0 returns the trimmed prefix, and exit 1 (package not found by rpm -q) returns null;
      // any other code raises IOException with stderr.
      if(cmdRc == 0) return cmdOut.toString().trim();
            
      if(cmdRc == 1) return null;
      
      throw new IOException(cmdErr.toString());
    }
     
    return null;
  }

  // call </bin/rpm rpmOptions pckgFileName>, or </bin/rpm -U pckgFileName> without options
  public static void installPckg(ActionTimeBasedPercentEstimator estimator, String pckgFileName, String[] rpmOptions) throws IOException, CmdException {
      int cmdRc = 0;
      StringBuffer cmdOut = new StringBuffer(""), cmdErr = new StringBuffer("");
      String[] cmdParam;
      ProcUtl proc = new ProcUtl();

      if (estimator != null) {
          estimator.updateOperationState();
      }
      if (pckgFileName == null) {
          pckgFileName = "";
      }
      // Supplied options replace -U entirely, so callers must include the install mode themselves.
      // For example, {"-i", "--nodeps"} runs /bin/rpm -i --nodeps file.rpm.
      if (rpmOptions == null || rpmOptions.length == 0) {
          cmdParam = new String[] { "/bin/rpm", "-U", pckgFileName };
      } else {
          cmdParam = new String[rpmOptions.length + 2];
          cmdParam[0] = "/bin/rpm";
          for (int ii = 0; ii < rpmOptions.length; ii++) {
              cmdParam[ii + 1] = rpmOptions[ii];
          }
          cmdParam[cmdParam.length - 1] = pckgFileName;
      }

      // Rebuilt from the argument array with a leading space per element, e.g. " /bin/rpm -U
      // file.rpm".
      classCmd = "";
      for (int ii = 0; ii < cmdParam.length; ii++) {
          classCmd += " " + cmdParam[ii];
      }

      // Started without waiting, using the argument array, so the file name is passed as one
      // argument without shell parsing.
      proc.execcmd(cmdParam, false, null, cmdOut, cmdErr);
      if (estimator != null) {
          // While rpm runs, the estimator is updated and sleeps between checks; without an
          // estimator the code goes straight to waitForProcess.
          while (proc.isProcessRunning() == true) {
              estimator.updateOperationState();
              estimator.sleep();
          }
          estimator.updateOperationState();
      }
      // The exit code comes from waitForProcess, after polling has finished, and is then stored in
      // the shared fields.
      cmdRc = proc.waitForProcess();

      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
      if (cmdRc != 0) {
          throw new CmdException(cmdRc, cmdParam, cmdErr == null ? null : cmdErr.toString());
      }

      if (estimator != null) {
          estimator.updateOperationState();
      }
  }

  // call </bin/rpm rpmOptions pckgName>, or </bin/rpm -e pckgName> without options
  public static void removePckg(WizardActionTimeBasedPercentEstimator estimator, String pckgName, String[] rpmOptions)
          throws IOException, CmdException {
      int cmdRc = 0;
      StringBuffer cmdOut = new StringBuffer(""), cmdErr = new StringBuffer("");
      String[] cmdParam;
      ProcUtl proc = new ProcUtl();

      if (estimator != null) {
          estimator.updateOperationState();
      }

      if (pckgName == null) {
          pckgName = "";
      }
      // Mirrors installPckg: options, when given, replace -e, and the package name is always the
      // last argument.
      if (rpmOptions == null || rpmOptions.length == 0) {
          cmdParam = new String[] { "/bin/rpm", "-e", pckgName };
      } else {
          cmdParam = new String[rpmOptions.length + 2];
          cmdParam[0] = "/bin/rpm";
          for (int ii = 0; ii < rpmOptions.length; ii++) {
              cmdParam[ii + 1] = rpmOptions[ii];
          }
          cmdParam[cmdParam.length - 1] = pckgName;
      }

      classCmd = "";
      for (int ii = 0; ii < cmdParam.length; ii++) {
          classCmd += " " + cmdParam[ii];
      }

      // Same start-poll-wait sequence as installPckg, reporting progress through the wizard
      // estimator.
      proc.execcmd(cmdParam, false, null, cmdOut, cmdErr);
      if (estimator != null) {
          while (proc.isProcessRunning() == true) {
              estimator.updateOperationState();
              estimator.sleep();
          }
          estimator.updateOperationState();
      }
      cmdRc = proc.waitForProcess();

      classCmdRc = cmdRc;
      classCmdErr = cmdErr.toString();
      classCmdOut = cmdOut.toString();
      if (cmdRc != 0) {
          throw new CmdException(cmdRc, cmdParam, cmdErr == null ? null : cmdErr.toString());
      }

      if (estimator != null) {
          estimator.updateOperationState();
      }
  }

  public static int[] splitVersion(String versStr) {
      int lll;
      int[] rez;

      {
          if (versStr == null) {
              return null;
          }

          // Always four ints, padded with zeros.
          rez = new int[4];

          lll = versStr.length();

          // cut off anything after the leading digits and dots (e.g. a build string)
          int ii;
          for (ii = 0; ii < lll; ii++) {
              char cr = versStr.charAt(ii);

              if ((Character.isDigit(cr) == false) && (cr != '.')) {
                  versStr = versStr.substring(0, ii);
                  break;
              }
          }

          // The appended dots add no tokens, since StringTokenizer skips empty fields; parts
          // beyond those present come from the caught exception and stay 0. For example,
          // "2.1.3-b5" becomes [2,1,3,0] and "1..2" becomes [1,2,0,0].
          versStr = versStr + "....";

          StringTokenizer st = new StringTokenizer(versStr, ".", false);

          // missing or unparsable parts stay 0
          for (ii = 0; ii < 4; ii++) {
              rez[ii] = 0;
              try {
                  rez[ii] = Integer.parseInt(st.nextToken().trim());
              } catch (Exception e) {

              }
          }

          return rez;
      }
  }

  /* returns
                   1 if installedVersion > installingVersion (i.e. 1.1.0.1 > 1.1.0.0)
                   0 if installedVersion = installingVersion
                  -1 if intalledVersion < installingVersion
                  -2 if installedVersion is missing
  */
  public static int checkVersionInstalled(String installedVersion, String installingVersion) {
      int[] installedVersionArray;
      int[] installingVersionArray;

      if ((installedVersion == null) || (installedVersion.length() == 0)) {
          return -2;
      }

      installedVersionArray = splitVersion(installedVersion);
      installingVersionArray = splitVersion(installingVersion);

      for (int ii = 0; ii < 4; ii++) {
          if (installedVersionArray[ii] < installingVersionArray[ii]) {
              return -1; // install version > installed version
          } else if (installedVersionArray[ii] > installingVersionArray[ii]) {
              return 1; // install version < installed version
          }
      }

      return 0;
  }

  // Compares two rpm version strings segment by segment.
  // Returns 0 if str1 == str2, a positive value if str1 is newer, a negative value if str2 is newer,
  // and -2 if the strings cannot be compared.
  public static int rpmVerCmp(String str1, String str2) {
      // Quick return: identical strings are the same version
      int begin1 = 0, begin2 = 0, i1 = 0, i2 = 0;
      String one = "", two = "";
      boolean isnum = false;

      // Equal strings return 0 before scanning.
      if (str1.equals(str2)) {
          return 0;
      }

      //Iterate on the length of the shortest of the two inputs
      while ((i1 < str1.length()) && (i2 < str2.length())) {
          // 1. Find next alphanum char for a and b
          // Look for alphanum chars at position i1 and i2 in the two strings
          for (; (i1 < str1.length()) && !Character.isLetterOrDigit(str1.charAt(i1)); i1++); //Increase i1
          // Skips separators so that only letter or digit runs are compared.
          for (; (i2 < str2.length()) && !Character.isLetterOrDigit(str2.charAt(i2)); i2++); //Increase i2

          // Input is invalid (i1 or i2 reached the end of the string)
          if ((i1 == str1.length()) || (i2 == str2.length())) {
              // Reaching either end while skipping separators gives -2, e.g. "1.0" vs "1.0." once
              // the first segments match.
              return -2;
          }

          // 2. running on 2 alphanumeric strings

          begin1 = i1;
          begin2 = i2;

          // The kind of the segment (digits or letters) is chosen by str1's character; str2 is
          // scanned for a run of the same kind at its own position.
          if (Character.isDigit(str1.charAt(i1))) {
              // get all the following numbers
              for (; (i1 < str1.length()) && Character.isDigit(str1.charAt(i1)); i1++);
              for (; (i2 < str2.length()) && Character.isDigit(str2.charAt(i2)); i2++);
              isnum = true;
          } else {
              // get all the following letters
              for (; (i1 < str1.length()) && Character.isLetter(str1.charAt(i1)); i1++);
              for (; (i2 < str2.length()) && Character.isLetter(str2.charAt(i2)); i2++);
              isnum = false;
          }

          // str2 has no segment of the same kind as str1
          if (begin2 == i2) {
              // A kind mismatch, such as "1.0a" vs "1.0.1" at the third segment, gives -2.
              return -2;
          }

          // Get all character until next alphanum (different format or simply separator)
          one = str1.substring(begin1, i1);
          two = str2.substring(begin2, i2);

          // 3. numeric segments: strip leading zeros, then the longer number is the bigger one
          if (isnum) {
              // Leading zeros are dropped so that "007" and "7" compare equal; after that a longer
              // digit run is the larger number, e.g. "10" beats "9".
              begin1 = 0;
              begin2 = 0;
              for (; (begin1 < one.length()) && (one.charAt(begin1) == '0'); begin1++);
              for (; (begin2 < two.length()) && (two.charAt(begin2) == '0'); begin2++);
              one = one.substring(begin1, one.length());
              two = two.substring(begin2, two.length());
              if (one.length() > two.length()) {
                  return 1;
              } else if (one.length() < two.length()) {
                  return -1;
              }
          }

          // Equal-length numbers and letter runs compare lexicographically, and the raw compareTo
          // value is returned, so its magnitude can exceed 1.
          int rc = one.compareTo(two);
          if (rc != 0) {
              return rc;
          }
      }

      // When all compared segments match, the string with text left over is newer, e.g. "1.0a" vs
      // "1.0" gives 1.
      if (i1 < str1.length()) {
          return 1;
      }
      if (i2 < str2.length()) {
          return -1;
      }

      return 0;
  }

} // end-of-class RPMUtl
