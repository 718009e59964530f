/*
 * Holds the English message texts of the CIM agent installers as key and text pairs and hands them
 * to the standard ResourceBundle lookup. ListResourceBundle calls getContents once, when a bundle
 * instance is first used. It loads the pairs into its own lookup table and answers getString and
 * getObject from that table, so the array is not searched on each call. A caller looks a text up
 * by key, for example ICAInstall.drive gives "drive {0}", and then fills the numbered placeholders
 * itself. Some texts sit under several keys that differ only in spelling or prefix, such as the
 * three service error keys, and each of those keys returns the same wording.
 */
package com.ibm.itcins.ica2;

import java.util.ListResourceBundle;

/**
 * Bundle of the user-visible messages shared by the CIM agent installers; the product bundle
 * (for example ESSInstallResources) is searched before this one.
 */
public class ICAInstallResources extends ListResourceBundle {
	/**
	 * Supplies the rows from which ResourceBundle builds its lookup table. Each row needs a String
	 * key first and a non-null text second: a row with a null in either place makes loading fail
	 * with a NullPointerException, and a non-String key fails its cast. If a key were listed
	 * twice, loading would not fail, and the later row would silently replace the earlier one. A
	 * key that is not listed here is looked up in the parent bundle, if there is one, and
	 * otherwise getString throws MissingResourceException.
	 */
	public Object[][] getContents (){
		// Returns the static array itself, not a copy, so the rows the bundle loads are exactly
		// the ones declared below, in the same order.
		return contents;
	}
	/**
	 * Placeholders {0}, {1}, ... are filled in by the caller in order; $GLOBAL(...) and $J(...)
	 * tokens are resolved by the wizard.
	 */
	static final Object[][] contents = {
			{"OK","OK"},
			{"CANCEL","Cancel"},
			{"NullGlobalVariable","The installer variable {0} is not set."},

			{"CIMAgentPortsPanel.validate","The port must be a number from {0} to {1}. The value {2} entered for {3} is not valid."},
			{"CIMAgentPortsPanel.PortsInUse","The following ports are in use: {0}. Choose other ports."},
			{"CIMObjectManagerPortsPanel.PortsDefValuesNotFound","The installer cannot read the default ports of the $GLOBAL(CIMOMNAME) from the cimom.properties file of the installation kit."},

			{"ICAInstall.BeginingMsg","Installation of {0} started."},
			{"ICAInstall.BeginingMsgFix","Fix installation of {0} started."},
			{"ICAInstall.Installer","Installer"},
			{"ICAInstall.PatchInstWizard","Fix Installer"},
			{"ICAInstall.fixKey","Fix"},
			{"ICAInstall.cannotCreateLogDir","The installer cannot create the log directory {0}."},
			{"ICAInstall.CannotFindOutAvailTempSpace","Cannot find out the available temporary disk space. Probably there is not enough."},
			{"ICAInstall.NoEnoughAvailTempSpace","Not enough temporary disk space on {0}. Please make more free space on {1}, or use -is:tempdir to use a temporary directory on a partition with more disk space."},
			{"ICAInstall.drive","drive {0}"},
			{"ICAInstall.VersionFileNotExists","The versions file {0} does not exist."},
			{"ICAInstall.VersionsNotMatch","The {0} version in {1} does not match the version in {2}."},
			{"ICAInstall.notRoot","You must be logged in as root to run this installer."},
			{"ICAInstall.notAdmin","You must be logged in as an administrator to run this installer."},
			{"ICAInstall.Errors","Errors occurred. See the log file {0}."},
			{"ICAInstall.UnsupportedOS","This operating system is not supported."},

			{"ICAInstall.ServiceExceptionOccured","A service error occurred: {0}"},
			{"ICAInstall.ServiceExceptionOccurred","A service error occurred: {0}"},
			{"WASInstall.ServiceExceptionOccured","A service error occurred: {0}"},
			{"ICAInstall.IOExceptionOccured","An input/output error occurred: {0}"},

			{"ICAInstall.ProductInstalledAtLevel","{0} is installed at level {1}."},
			{"ICAInstall.ProductInstalledAtHigherLevel","{0} is installed at a higher level than {1}."},
			{"ICAInstall.ProductInstalledAtLowerOrSameLevel","{0} is installed at a lower or the same level as {1}."},
			{"ICAInstall.ProductIncompleteInstallation","An incomplete installation of {0} was found. It will be cleaned."},

			{"ICAInstall.UpdateRcScript","The file {0} to be updated does not exist."},
			{"ICAInstall.copyFileFailed","Copying the configuration files failed. Files copied: {0}"},
			{"ICAInstall.ConfFileRestored","Configuration files restored: {0}. "},
			{"ICAInstall.ConfFileRestoredFailed","Configuration files that could not be restored: {0}. "},

			{"ICAInstall.StartCleaning","Cleaning the previous installation."},
			{"ICAInstall.CleanFailed","Cleaning the previous installation failed."},
			{"ICAInstall.CleanSucceded","The previous installation was cleaned."},
			{"ICAInstall.CleanVPDFailed","Cleaning the product registry failed: {0}"},
			{"ICAInstall.DeletedInstalledFiles","The files of {0} listed in {1} were deleted."},
			{"ICAInstall.ErrorDeletingInstalledFiles","Deleting the files of {0} failed: {1}"},
			{"ICAInstall.filesRemoved","The installed files were removed."},
			{"ICAInstall.CantFindFile","Cannot find the file {0}."},
			{"ICAInstall.FileNotFound","The file {0} was not found."},

			{"ICAInstall.CmdToBeExecuted","Running: {0}"},
			{"ICAInstall.CmdExecutedSuccessfully","The command ran successfully."},
			{"ICAInstall.ErrExecutingCmd","The command {0} failed: {1}"},
			{"ICAInstall.LINUX.ExecCmd","Command run: {0}"},
			{"ICAInstall.LINUX.CmdOut","Command output: {0}"},
			{"ICAInstall.LINUX.ErrExecutingCmd","The command {0} failed: {1}"},
			{"ICAInstall.LINUX.CantExecCmd","The command cannot be run: {0}"},

			{"ICAInstall.ServiceSuccStoped","The service {0} was stopped."},
			{"ICAInstall.ServicesRunningMessage","The following services are running. Please stop them along with all dependent applications. Otherwise, the installer will stop them."},
			{"ICAInstall.ProcessesRunningMessage","The following processes are running. Please stop them along with all dependent applications."},
			{"ICAInstall.htmlHeadPid","PID"},
			{"ICAInstall.htmlHeadCommand","Command"},
			{"ICAInstall.htmlHeadArgs","Arguments"},

			{"ICAInstall.CheckLodestoneConsoleInstallation","Checking the console installation."},
			{"ICAInstall.SrvInstallationError","The service could not be installed."},
			{"ICAInstall.SrvSuccInstalled","The service {0} was installed."},
			{"ICAInstall.SrvSuccRemoved","The service {0} was removed."},
			{"ICAInstall.FailToUninstSrv","The service {0} could not be removed."},
			{"ICAInstall.NTSrvDisabled","The service {0} was disabled; it will be removed after the reboot."},
			{"ICAInstall.NTSrvsStartTypeNotDisable","The start type of the service {0} is {1}; it could not be disabled."},
			{"ICAInstall.UnableToDetNTSrvsConfig","Unable to determine the configuration of the service {0}."},
			{"ICAInstall.NTServiceInstFailed","The service {0} could not be installed."},

			{"ICAInstall.PathEnvVarUpdate","The PATH environment variable was updated."},
			{"ICAInstall.PathEnvVarUpdateFailed","The PATH environment variable could not be updated."},
			{"ICAInstall.UnableToDetermineOSSystemLevel","Unable to determine the operating system level."},
			{"ICAInstall.NoServicePackApplied","No service pack is applied. {0} requires service pack {1}."},
			{"ICAInstall.WrongServicePackOSLevel","Service pack {0} is applied. {1} requires service pack {2}."},
			{"ICAInstall.WrongOSLevel","Wrong operating system."},
			{"ICAInstall.OSLevel","Operating system required: {0}. Operating system found: {1}."},
			{"ICAInstall.requiredW2KServer","A Windows 2000 Server edition is required."},
			{"ICAInstallPrereq.MustUseAddRemovePrograms","Use Add/Remove Programs to remove the installed product first."},
			{"ICAInstall.w2kRegistryKeyRemoved","The registry key of the product was removed."},
			{"W32ICARegistryUpdate.parentKeyDoesNotExists","The registry key {0} does not exist; {1} was not created."},

			{"ICAInstall.cimom_upd_conf","Update CIMOM configuration"},
			{"ICAInstall.upd_conf_folder","Configuration"},

			{"ICAInstall.CantFindPPKFile","Cannot find the key file {0}."},
			{"ICAInstall.PPKFileFound","The key file {0} was found."},
			{"ICAInstall.PPKFileWrongFormat","The key file {0} has a wrong format (check {1})."},
			{"ICAInstall.PPKFileSSHVersionKeyType","The key file {0} ({1}): SSH version {2}, key type {3}."},
			{"ICAInstall.PPKFileEncryptionType","The key file {0} uses the encryption {1}."},

			{"ICAInstall.WASBobcatName","Embedded application server"},
			{"ICAInstall.WASBobcatRunning","{0} is running ({1})."},
			{"ICAInstall.WASBobcatStopped","{0} is stopped ({1})."},
			{"ICAInstall.WASBobcatSuccStoped","{0} was stopped."},
			{"ICAInstall.WASBobcatUnknownState","The state of {0} is unknown ({1})."},
			{"ICAInstall.WASBobcatUnknownStateMsg","The state of the embedded application server is unknown."},
			{"ICAInstall.WASBobcatFailedToBoStopped","{0} could not be stopped: {1}"},
			{"ICAInstall.WASBobcatServiceInstalled","The service {0} was installed."},
			{"ICAInstall.BobcatInstallPathNotFound","The installation path of {0} was not found."},
			{"ICAInstall.TryToObtainServerStatus","Getting the status of {0}."},
			{"ICAInstall.FailToObtainsBobcatServerStatus","The status of {0} could not be obtained."},
			{"ICAInstall.StopWASServerBadCredential","The user name or password is not valid."},
	};
}
