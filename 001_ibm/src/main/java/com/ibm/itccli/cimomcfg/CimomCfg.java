package com.ibm.itccli.cimomcfg;

import com.ibm.itccli.utils.CliDispMes;
import com.ibm.itccli.utils.CommandOptionsAnalyser;
import com.ibm.itccli.utils.ICAProfileParser;
import com.ibm.itccli.utils.Validater;

import java.io.File;
import java.io.IOException;

/**
 * Command line tool that writes the Port, ServerCommunication and Debug properties into a profile
 * file given with -file. It validates every value and checks that the properties exist before it
 * writes any of them.
 */
public class CimomCfg {

// helpFlag is true if the display of help was requested
private boolean helpFlag;     // {-h[elp],-?}

//++++ begin flags associated to commands
// creFlag is true if the CIMOM properties have to be created if not exist
private boolean creFlag;     // {-cre[ate] | -nocre[ate]}

// equivFlag is true if the properties do not have to exist before being set
private boolean equivFlag;     // {-e[quiv] | -noe[quiv]}

// fileFlag is true if the file specified on command line
private boolean fileFlag;
// filePar contains the parameter of -file
private String filePar=null;     // -file <file>

// offsets of the flags in the flags list
private int helpFlagOffset = -1;
/**
 * Each offset indexes validFlagList, propertiesList and the other per-flag arrays, so these values
 * must stay in step with the order set in initialize.
 */
private int creFlagOffset = -1;
private int equivFlagOffset = -1;
private int portFlagOffset = -1;
private int debugFlagOffset = -1;
private int protocolFlagOffset = -1;
private int fileFlagOffset = -1;

// CliDispMes.gi resources
private String bundle;

/**
 * Passed to CommandOptionsAnalyser.parse as its case flag.
 */
private boolean ignoreCase = true;

//++++ END flags associated to commands

private int doNothing = -1;

// Return codes for the program
private int happyCase = 0;
/**
 * Flag, file, parameter and command errors all share exit code 2. Only a missing file returns a
 * different code, 3.
 */
private int flagError = 2;
private int fileError = 2;
private int fileNotExistsError = 3;
private int paramError = 2;
private int cmdError = 2;

// flags validation data
private String validFlagList[] = null;
/**
 * Parallel to validFlagList: the entry at the same index is the property written for that flag. An
 * empty string means the flag writes nothing.
 */
private String propertiesList[] = null;
private int validFlagParameterNumberList[];
/**
 * Filled by the parser. A value above 0 means the flag was present, and the create/equiv logic
 * compares these values to decide which of two opposite flags came later.
 */
private int flagPresentList[];
private String flagParameterList[][];
/**
 * Flags from this index up to, but not including, fileFlagOffset are the ones written to the file.
 */
private int startFlagOffset = 0;

/**
 * Initializes the class variables
 */
private void initialize(){

	// Every field is reset here so that repeated calls to execCmd start from a clean state.
	helpFlag=false;
	creFlag = false;
	equivFlag = false;

	fileFlag = false;
	filePar = null;

	// this is true only if all flags are treated lower case
	ignoreCase = true;

	// Each "on" form is followed directly by its "no" form, because parseOption reads offset+1 as
	// the negation. New property flags must go before "file", which is expected to stay last.
	validFlagList = new String[]{"h[elp]", "?", "!!mstOnOff!cre[ate]", "nocre[ate]", "!!mstOnOff!e[quiv]", "noe[quiv]",
                                     "p[ort]", "c", "d[ebug]", "file"};
	// The order must match validFlagList entry for entry. For example, index 6 is "p[ort]", which
	// maps to "Port".
	propertiesList = new String[]{  ""    ,   "",       "",            "",        "",                "",
                                     "Port", "ServerCommunication", "Debug", ""};
	// These offsets hardcode positions in validFlagList, so inserting an entry there means
	// updating every one of them.
	helpFlagOffset = 0;
	creFlagOffset = 2;
	equivFlagOffset = 4;
	startFlagOffset = 6;

	portFlagOffset = 6;
	protocolFlagOffset = 7;
	debugFlagOffset = 8;

	// Derived from the array length, so "file" must stay the last entry.
	fileFlagOffset = validFlagList.length - 1;

   // create the validFlagParameterNumberList
   validFlagParameterNumberList = new int[validFlagList.length];

   // Zero means the flag takes no parameter. The flags set to 1 below take exactly one.
   for(int i=0;i<validFlagParameterNumberList.length;i++) {
	  validFlagParameterNumberList[i] = 0;
   }
   validFlagParameterNumberList[fileFlagOffset]=1;
   validFlagParameterNumberList[portFlagOffset]=1;
   validFlagParameterNumberList[protocolFlagOffset]=1;
   validFlagParameterNumberList[debugFlagOffset]=1;

   // flags present
   flagPresentList = new int[validFlagList.length];

   // flags parameters
   flagParameterList = new String[validFlagList.length][];

   // the resource bundle name
   bundle = "com.ibm.itccli.cimomcfg.CimCfgResources";

	// initialize CliDispMes.gi
	CliDispMes.gi(null, System.in, System.err, bundle);

}

/**
 *  Executes a single command, given on command line.<br>
 * 	if the flag -file was present, use the specified file
 * @param args the command line arguments
 * @return int return code (0=no error);
 */
public int execCmd(String[] args){

	// initialize the class variables
	initialize();

	// no arguments: display the help
	if(args == null || (args != null && args.length==0)){

		// Running with no arguments shows the help and counts as success, not as an error.
		printHelp();
		return happyCase;

	}

	// parse the flags
	int ret;
	// Parsing fills helpFlag, creFlag, equivFlag and filePar, which the checks below depend on.
	ret = parseOption(args);

	if(ret!=happyCase) {

		return ret;

	} else {

   		// check if the help was requested
   		if(helpFlag){

	   		// Help takes precedence over every other flag, so nothing is written when it is
	   		// requested.
	   		printHelp();
			return happyCase;

   		}

		// check if a file was specified
		if(fileFlag){

			// validate the parameter
			if(Validater.checkFile(filePar) ==null){

				// A -file parameter that Validater.checkFile rejects is reported using the raw
				// text the user gave.
				CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.FileNameSpecificationError", filePar));
				return fileError;

			}

		}

		// small cleanup
		filePar=Validater.checkFile(filePar);

		// check if the file exist
		if(!creFlag){

			// check is a file name was specified
			if(filePar==null){

				// Without -create the file has to exist already, so leaving out -file is an error.
				CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.FileMustExist"));
				return fileNotExistsError;

			}

			// the file name is specified
			File f=new File(filePar);
			// This check only runs without -create. With -create a missing file is allowed and is
			// left to the writer.
			if(!f.exists()){

				CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.FileDoesNotExist",filePar));
				return fileNotExistsError;

			}

		}

		// execute the command
		ret=execModifyCimomConfig();

		// clean-up the return code
		if(ret==doNothing){
			// A doNothing result (-1) is mapped to success so that it is never used as the exit
			// code.
			ret=0;
		}

		return ret;

	}

}

/**
 * Parses the options.
 * Sets the corresponding flags to true.
 * @param args the command line arguments
 * @return int return code (0=no error);
 *                2 invalid flags or parameter missing for flags that need parameters
 */
private int parseOption(String args[]){

	// Parsing starts at the first argument because this tool has no command word before its
	// options.
	int argStartOffset = 0;
	int currentArg = argStartOffset;
	int i;

	// parse the flags
   currentArg=CommandOptionsAnalyser.parse(args,argStartOffset,ignoreCase,validFlagList,validFlagParameterNumberList,flagPresentList,flagParameterList);

   // check if errors in flags
   if(currentArg <0) {
	  // report error and exit
	  return flagErrorMess(currentArg,args);
   }

   // check if all args were processed
   if(currentArg<args.length) {
	  // report error and exit
	  if(currentArg==argStartOffset) {
		 // the command in invalid
		 CliDispMes.gi().displayError(CliDispMes.gi().resolve0("CLI.InvalidCommand"));
		 // The parser stopped before consuming any argument, so the whole line is rejected.
		 return cmdError;
	  } else {
		 // get the error position (the immediate previous flag)
		 for(i=currentArg-1;true;i--){
			// This walks back to the nearest argument starting with '-' to name the flag that
			// received too many parameters. It depends on at least one dash argument coming before
			// currentArg.
			if(args[i].charAt(0)=='-') {
			   break;
			}
		 }
		 CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidParametersNumber", args[i]));
		 return flagError;
	  }
   }

   // no flag errors

   // -h[elp] or -?
   if(flagPresentList[i=helpFlagOffset]>0||flagPresentList[i+1]>0){
	  helpFlag=true;
   }

   // create and nocreate: the later one wins
   i=creFlagOffset;
   // The parser's values are compared to decide order: if the "no" form has the larger value it
   // came later and wins. For example, -create 1 and -nocreate 2 leave creFlag false.
   if(flagPresentList[i]>0) {
	  creFlag = true;
   }
   if(flagPresentList[i+1]>flagPresentList[i]) {
	  creFlag = false;
   }

   // equiv and noequiv: the later one wins
   i=equivFlagOffset;
   // Same ordering rule as create/nocreate.
   if(flagPresentList[i]>0) {
	  equivFlag = true;
   }
   if(flagPresentList[i+1]>flagPresentList[i]) {
	  equivFlag = false;
   }

   // -file
   if(flagPresentList[fileFlagOffset]>0){

	  fileFlag=true;
	  // Only the first parameter of -file is used, because the flag is declared with exactly one
	  // parameter.
	  filePar= flagParameterList[fileFlagOffset][0];

   }

  // Only the help, create, equiv and file flags become fields. Property flags stay in
  // flagPresentList and flagParameterList for execModifyCimomConfig.
  return happyCase;
}

/**
 *  Executes the modify CIMOM command.
 * @return int return code (0=no error);
 */
private int execModifyCimomConfig(){

	// Comment markers and the uncomment mode are set in a try block, so a failure there does not
	// stop the command.
	ICAProfileParser parser = new ICAProfileParser(false);
	try{
		// set the comment strings
		String[] commentArray = new String[2];
		commentArray[0] = "//";
		commentArray[1] = "#";
		parser.setCommentArray(commentArray);
		// The argument is passed as 1.
		parser.setUncommentInsteadOfInsert(1);
	}catch(Throwable t){
	}

	/////////////////////////////////////////////////
	//BEGIN VALIDATION OF THE FLAGS AND PROPERTIES //
	/////////////////////////////////////////////////

	// for each present flag read it's value
	for(int i=startFlagOffset;i<fileFlagOffset;i++){

		// check if the flag is present
		if(flagPresentList[i]>0){

			// check it's validity (if not valid exit)
			int ret=flagValidation(i);
			// The first invalid value stops the command before anything has been written to the
			// file.
			if(ret!=happyCase){
				return ret;
			}

			// the property must already exist unless -equiv is set or the file is to be created
			if(!equivFlag && (!creFlag||((filePar!=null)&&(new File(filePar).exists())))){

				// read the property and check it's present
				try {

					// Null means the property is absent. The check is skipped when -equiv is set,
					// or when -create applies and the file does not exist yet.
					if(parser.getProfileString(filePar,null,propertiesList[i],null,true)==null){

						CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.NoCimomProperty",
								propertiesList[i], filePar));

						// A property that is missing stops the whole command, so no property is
						// written.
						return cmdError;

					}

				} catch (IOException e) {

					CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.ReadError",
							filePar, e.toString()));

					// A failure reading the file is reported with the exception text and returns
					// fileError.
					return fileError;

				}

			}

		}

	}

	///////////////////////////////////////
	//EXECUTE THE COMMAND                //
	///////////////////////////////////////

	// for each flag present write to the file
	for(int i=startFlagOffset;i<fileFlagOffset;i++){

		// check if the flag is present
		if(flagPresentList[i]>0){

			// write the flag
			try {

				// This only runs after the validation loop has passed. creFlag is passed on so the
				// writer may create the file or the entry.
				parser.setProfileString(filePar,null,propertiesList[i],flagParameterList[i][0],creFlag);

			} catch (IOException e) {

				CliDispMes.gi().displayError(CliDispMes.gi().resolve2("CLI.WriterError",
						filePar, e.toString()));

				// If a write fails partway, properties written earlier stay in the file.
				return fileError;

			}


		}

	}

	// Every present property flag has been written.
	return happyCase;
}

/**
 * Displays an error message depending on the return code of the function which parsed the parameters.
 * @param int errorType : 0 or greater everything OK
 *                       -100..-199 invalid flag
 *                       -200..-999 parameter missing for a flag
 * @param String[] args
 * @return int happyCase if no error, flagError otherwise
 */
private int flagErrorMess(int errorType, String args[]){
	// The error code encodes the index of the offending argument. For example, -203 reports
	// args[3] as missing its parameter, and -105 reports args[5] as an invalid flag.
	if(errorType>=0){
		return happyCase;
	} else if(errorType>-1000&&errorType<=-100) {
		// -200 to -999 means a missing parameter, and -100 to -199 means an invalid flag.
		if(errorType<=-200) {
		   // display parameter missing error
		   CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.FlagParameterMissing",args[-errorType-200]));
		} else if(errorType<=-100) {
		   // display invalid flag
		   CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidFlag",args[-errorType-100]));
		}
		return flagError;
	} else {
		// Codes outside the known ranges print this key as it is, without looking it up in the
		// bundle.
		CliDispMes.gi().displayError("CLI.InternalError");
		return flagError;
	}
}

/**
 * Validates the content of the flags. For ex -p <port> will verify if port is valid
 * @param int flagOffset : offset in arrays flagList and flagParameterList of the flag to validate
 * @return int return code (0=no error);
 */
private int flagValidation(int flagOffset){
	// check the values
	if(flagOffset==portFlagOffset){
		// set the variable port
		String port=getPort(flagParameterList[portFlagOffset][0]);
		// The value is replaced with the normalized port from Validater.checkPort, so that form is
		// the one written. getPort has already displayed the error.
		if(port!=null){
			flagParameterList[portFlagOffset][0]=port;
			return happyCase;
		}else{
			return flagError;
		}

	} else if(flagOffset==debugFlagOffset){
		// set the debug value
		String onOff=getOnOff(flagParameterList[debugFlagOffset][0]);
		// Stores the canonical "On" or "Off" that will be written.
		if(onOff!=null){
			flagParameterList[debugFlagOffset][0]=onOff;
			return happyCase;
		}else{
			return flagError;
		}
	} else if(flagOffset==protocolFlagOffset){
		// set the protocol value
		String protocol=getProtocol(flagParameterList[protocolFlagOffset][0]);
		// Stores the canonical "HTTP" or "HTTPS" that will be written.
		if(protocol!=null){
			flagParameterList[protocolFlagOffset][0]=protocol;
			return happyCase;
		}else{
			return flagError;
		}
	}

	// Flags without specific validation are accepted unchanged.
	return happyCase;
}

/**
 * Check the port validity.
 * @param String port
 * @return String port (null if not valid)
 */
private String getPort(String port){
	String checkedPort;

		// Null from Validater.checkPort means the port is rejected. The raw input is shown in the
		// error.
		if((checkedPort=Validater.checkPort(port))==null){
			CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidPort",port));
			return null;
		}

	return checkedPort;
}

/**
 * Check the protocol validity.
 * @param String protocol
 * @return String protocol (null if not valid)
 */
private String getProtocol(String protocol){
	// Matching is done through CommandOptionsAnalyser.checkMatch with true as the third argument,
	// and the value written is always uppercase.
	if(CommandOptionsAnalyser.checkMatch(protocol,"http",true)){
		protocol="HTTP";
	}else if(CommandOptionsAnalyser.checkMatch(protocol,"https",true)){
		protocol="HTTPS";
	}else{
		CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidProtocol",protocol));
		protocol=null;
	}
	return protocol;
}

/**
 * Check the OnOff values validity
 * @param String onOff
 * @return String onOff (null if not valid)
 */
private String getOnOff(String onOff){
	// Accepted values are normalized to "On" or "Off", and anything else gives an error.
	if(CommandOptionsAnalyser.checkMatch(onOff,"on",true)){
		onOff="On";
	}else if(CommandOptionsAnalyser.checkMatch(onOff,"off",true)){
		onOff="Off";
	}else{
		CliDispMes.gi().displayError(CliDispMes.gi().resolve1("CLI.InvalidDebugOption",onOff));
		onOff=null;
	}
	return onOff;
}

/**
 *  Display the help.
 */
private void printHelp(){

	// display the message
	String message=null;
	// The help text comes from the CimCfgResources bundle registered in initialize.
	message=CliDispMes.gi().resolve0("CLI.Help");

	// don't forget the new line
	CliDispMes.gi().display(message,true);

}
}
