package com.ibm.itcins.ica2;

import com.ibm.itcins.ica1.utils.BackupFile;
import com.ibm.itcins.ica1.utils.CheckExtFile;
import com.ibm.itcins.ica1.utils.CmdException;
import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.ICAResume;
import com.ibm.itcins.ica1.utils.ICASoftwareObjectUtils;
import com.ibm.itcins.ica1.utils.ICAStringUtils;
import com.ibm.itcins.ica1.utils.ProcUtl;
import com.ibm.itcins.ica1.utils.ShowMessage;
import com.ibm.itcins.ica1.utils.Utilities;
import com.ibm.itcins.ica1.utils.Utl;
import com.ibm.itcins.ica1.utils.W32ServiceUtils;
import com.ibm.itcins.ica1.utils.W32Utl;
import com.installshield.product.ProductException;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileUtils;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.platform.win32.Win32Service;
import com.installshield.wizard.platform.win32.win32service.NTServiceConfig;
import com.installshield.wizard.platform.win32.win32service.NTServiceStatus;
import com.installshield.wizard.platform.win32.win32service.Win2kServiceStatusProcess;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class W32CimomActions extends CimomActions{

	private ICAInstConst bundle = null;

	public W32CimomActions () {
		bundle = (ICAInstConst)Utilities.instantiate(ICAInstConst.class.getName());
	}
	/**
	 * Method to check service presence on the system.
	 * @param serviceName        name of service to check
	 * @return    true  if service is installed
	 */
	public boolean isServiceInstalled (String serviceName) {
		boolean fareturn = false;
		try {
			Win32Service win32Service = (Win32Service)wizardServices.getService("win32Service");
			// A service error is logged and reported as "not installed".
			if (win32Service.serviceExists(serviceName)) {
				fareturn = true;
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
					new String[]{serviceException.toString()},null));
		}
		return fareturn;
	}

	/**
	 * Method to be used to know if a service is running or not
	 * @param serviceName   name of service
	 * @return true if service is running
	 */
	public boolean isServiceRunning (String serviceName) {
		try {
			// Returns false for a service that is not installed or cannot be queried. Only state 4
			// counts as running.
			if(isServiceInstalled(serviceName)) {
				Win32Service win32Service = (Win32Service)wizardServices.getService("win32Service");
				Win2kServiceStatusProcess process = win32Service.queryWin2kServiceStatusProcess(serviceName);
				// 4: service running
				if (4 == process.getCurrentState()) {
					return true;
				}
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
					new String[]{serviceException.toString()},null));
		}
		return false;
	}
  /**
	*  Method to check if a slpd is already installed on the system
	*  but not by the current application
	*  @return true if the slp service is already installed and not by
	*  the current application
	*/
	public boolean isDiffSlpInstalled() {
		// True only for an slpd service that exists but is not recorded in this product's VPD.
		if (isServiceInstalled("slpd") && (!isSLPInVPD()) ) {
			return true;
		}
		return false;
	}
	/**
	* Check and return the services that are running.
	*
	* @param installLocation installation location (not used)
	* @return    service(s) list that are running
	*/
	public String[][] areProcessRunning (String installLocation){
		String[][] runProc = (String[][])null;
		Enumeration enumeration = null;
		Vector runningServices = null;
		String bobcatSrvName = null;
		boolean isConsoleInstalled = true;
		runningServices = new Vector();
		isConsoleInstalled = isConsoleInstalled();
		bobcatSrvName = new StringBuffer(String.valueOf(bundle.getString("WASBobcatInternalServiceName"))).append(
				bundle.getString("WASBobcatServiceName")).toString();

		/* cimom */
		String cimomSrvName = bundle.getString("cimomName");
		if ( (isServiceInstalled(cimomSrvName)) 
				&& (isServiceRunning(cimomSrvName)) ) {
			// Each entry has 5 slots: [0] name, [1] option "-install" or "-add", [3] name again,
			// [4] display name. Slot [2] is left null.
			String[] ss = new String[5];
			ss[0] = cimomSrvName;
			ss[1] = "-install";
			ss[3] = cimomSrvName;
			ss[4] = getServiceDescription(cimomSrvName);
			runningServices.addElement(ss);
		}

		/* slpd */
		if ( (isServiceInstalled("slpd")) 
				&& (isSlpdInstalledByCurrentApp()) 					
				&& (isServiceRunning("slpd")) 
				&& (mustStopSlp()) ) {
			String[] ss = new String[5];
			ss[0] = "slpd";
			ss[1] = "-install";
			ss[3] = "slpd";
			ss[4] = getServiceDescription("slpd");
			runningServices.addElement(ss);
		}

		/* Websphere Advanced Edition */
		if (isConsoleInstalled) {
			int j = isBobcatRunning();
			// Only isBobcatRunning results 1 and 2 add the WAS entry.
			if ( j == 2 || j == 1 ) {
				String[] ss = new String[5];
				ss[0] = bobcatSrvName;
				ss[1] = "-add";
				ss[3] = bobcatSrvName;
				ss[4] = getServiceDescription(bobcatSrvName);
				runningServices.addElement(ss);
			}
		}

		/**
		 * 	If the running service vector is not empty we return the
		 *	services name into the appropriate array 
		 */
		if (!runningServices.isEmpty()) {
			runProc = new String[runningServices.size()][];
			enumeration = runningServices.elements();
			int i = 0;
			while ( enumeration.hasMoreElements() ) {
				runProc[i++] = (String [])( enumeration.nextElement() );
			}
			return runProc;
		}
		return runProc;
	}

	/**
	 * Stop a service given in parameter
	 * @param name of the service to stop
	 * @return true if the service has been stopped, false otherwise
	 */
	public boolean stopService (String serviceName) {
		String bobcatServiceName = null;
		NTServiceStatus serviceStatus = null;
		NTServiceStatus initialServiceStatus = null;
		Win32Service win32Service = null;
		// Each wait loop polls at most 24 times with 5000 ms between polls, so 24 x 5 s = 120 s,
		// about two minutes, before giving up.
		int waitToStop = 24;
		int waitToStart = 24;
		try{
			win32Service = (Win32Service)wizardServices.getService("win32Service");
			if ( win32Service.serviceExists(serviceName) ) {
				/*** Get the STATE for initial service ***/
				initialServiceStatus = win32Service.queryNTServiceStatus(serviceName);
				if (initialServiceStatus==null) {
					return false;
				}
				// States follow the NT service codes: 1 stopped, 2 starting, 3 stopping, 4
				// running. Any other state, and a service that does not exist at all, ends in the
				// final "return true" with no action taken.
				int firstState=initialServiceStatus.getCurrentState();

				/*** Case 1 : The initial service is already STOPPED (1) ***/
				if (firstState == 1)
				{
					return true;
				}

				/*** Case 2 : The initial service is STOPPING (3) ***/
				else if (firstState == 3) {
					for ( int j=0;j<=waitToStop;j++ ) {
						if (j==waitToStop) { 
							// service still not stopped about 2 minutes later
							return false;
						}

						initialServiceStatus = win32Service.queryNTServiceStatus(serviceName);
						int interState=initialServiceStatus.getCurrentState();
						if (interState== 1) {
							return true;
						} else {
							try {
								Thread.sleep(5000); /* 5000 milliseconds */
							} catch (InterruptedException waitState){}
						}
					}

					return true;
				}
				/*** Case 3 : The initial service is STARTING (2) ***/
				else if  (firstState == 2) {

					// First wait until the service is running...
					for ( int j=0;j<=waitToStop; j++ ) {
						if (j==waitToStop) {
							// still starting, try to stop it anyway
							break;
						}

						initialServiceStatus = win32Service.queryNTServiceStatus(serviceName);
						int interState=initialServiceStatus.getCurrentState();
						if (interState== 1) {
							return true;
						} else if (interState == 4) {
							break;
						} else {
							try {
								Thread.sleep(5000); // 5000 milliseconds
							} catch (InterruptedException waitState){}
						}
					}

					// Try and stop the service:
					try {
						// Control code 1 is the NT stop request. If it throws, the service may
						// still stop on its own, so the catch polls the state before reporting
						// failure.
						serviceStatus = win32Service.controlNTService(serviceName, 1);
					} catch (ServiceException srvException) {
						// Check whether the service stopped anyway.
						boolean stopped = false;
						String errormsg=srvException.toString();
						// The recovery polls 6 times and sleeps 20000 ms after each poll that does
						// not show stopped, including the last one, so it can block for up to 6 x
						// 20 s = 120 s. A poll that throws also sleeps and counts as one try.
						for (int i = 0, stay = 6; i < stay; ++i) {

							try {
								serviceStatus = win32Service.queryNTServiceStatus(serviceName);
								if (serviceStatus != null) {
									int serviceState = serviceStatus.getCurrentState();
									// If we have STOPPED the service:
									if (serviceState == 1) {
										stopped = true;
									} else {
										try {
											Thread.sleep(20000);
										} catch (InterruptedException stayLaidBack) {}
									}
								}
							}catch (ServiceException srvEx) {
								try {
									Thread.sleep(20000);
								} catch (InterruptedException stayLaidBack) {}
							}
							if (stopped) {
								return true;
							}
						}
						ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{errormsg},null));
						return false;
					}

					for ( int j=0;j<=waitToStop;j++ ) {
						if (j==waitToStop) {
							// service still not stopped
							return false;
						}

						initialServiceStatus = win32Service.queryNTServiceStatus(serviceName);
						int interState=initialServiceStatus.getCurrentState();
						if (interState== 1) {
							return true;
						} else {
							try {
								Thread.sleep(5000); /* 5000 milliseconds */
							} catch (InterruptedException waitState){}
						}
					}

					return true;
				}

				/*** Case 4 : The initial service is RUNNING (4) ***/
				else if (firstState== 4) {
					try {
						serviceStatus = win32Service.controlNTService(
								serviceName,
								1);
					} catch (ServiceException srvException) {
						// Check whether the service stopped anyway.
						boolean stopped = false;
						String errormsg=srvException.toString();
						for (int i = 0, stay = 6; i < stay; ++i) {
							try {
								serviceStatus = win32Service.queryNTServiceStatus(serviceName);
								if (serviceStatus != null) {
									int serviceState = serviceStatus.getCurrentState();
									// If we have STOPPED the service:
									if (serviceState == 1) {
										stopped = true;
									} else {
										try {
											Thread.sleep(20000);
										} catch (InterruptedException stayLaidBack) {}
									}
								}
							}catch (ServiceException srvEx) {
								try {
									Thread.sleep(20000);
								} catch (InterruptedException stayLaidBack) {}
							}
							
							if (stopped) {
								return true;
							}
						}
						ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{errormsg},null));
						return false;
					}
					for ( int j=0;j<=waitToStart;j++ ) {
						if (j==waitToStart) {
							// service still not stopped
							return false;
						}

						initialServiceStatus = win32Service.queryNTServiceStatus(serviceName);
						int interState=initialServiceStatus.getCurrentState();
						if (interState== 1) {
							return true;
						} else {
							try {
								Thread.sleep(5000); /* 5000 milliseconds */
							} catch (InterruptedException waitState){}
						}
					}

					return true;
				}
			}
			return true;
		} catch (ServiceException serviceException) {
			// The same 6 x 20 s recovery poll applies to exceptions raised anywhere above,
			// including serviceExists and the first status query.
			boolean stopped = false;
			String errormsg = serviceException.toString();
			for (int i = 0, stay = 6; i < stay; ++i) {
				try {
					serviceStatus = win32Service.queryNTServiceStatus(serviceName);
					if (serviceStatus != null) {
						int serviceState = serviceStatus.getCurrentState();

						// if the service is stopped:
						if (serviceState == 1) {
							stopped = true;
						} else {
							try {
								Thread.sleep(20000);
							} catch (InterruptedException stayLaidBack) {}
						}
					 }
				}catch (ServiceException srvEx) {
					try {
						Thread.sleep(20000);
					} catch (InterruptedException stayLaidBack) {}
				}

				if (stopped) {
					return true;
				}
			}
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", new String[]{errormsg},null));
			return false;
		}
	}

	/**
	 * Stop all services given in parameter
	 * @param String[] of the services names to stop
	 */
	public void stopServices(String[] services) {
		String bobcatSrvName = null;
		bobcatSrvName = new StringBuffer(String.valueOf(bundle.getString("WASBobcatInternalServiceName"))).append(
		bundle.getString("WASBobcatServiceName")).toString();
		
		for (int i=0; i<services.length;++i) {
			// The WAS service is stopped through stopBobcatServer; all others go through
			// stopService. Return values are ignored.
			if (services[i].equals(bobcatSrvName)) {
				stopBobcatServer();
			}
			else {
				stopService(services[i]);
			}
		}
	}

	/**
	 * Install a service. This method must not be used if the service is WasService
	 * @param serviceName
	 * @param serviceLocation
	 * @param args
	 * @return
	 * @throws ProductException
	 */
	public boolean installService(String serviceName,String serviceLocation,String args)
	throws ProductException {
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		boolean retVal = false;

		// Builds "\"<dir>\<serviceName>\" -install <args>". For example, SLPDIR set to C:\SLP and
		// empty args give "\"C:\SLP\slpd\" -install " with a trailing space.
		String slpCommand = new StringBuffer("\"")
		.append(wizardServices.getValue(serviceLocation))
		.append("\\").append(serviceName)
		.append("\"").append(" -install").append(" ")
		.append(args).toString();

		ProcUtl proc = new ProcUtl();

		try {
			// An already installed service is not reinstalled, and the method returns false.
			if (!isServiceInstalled(serviceName)) {
				int rc = proc.execcmd(slpCommand, true, null, stdout, stderr);
				// Only a negative rc counts as a failed command. After any other rc, the existence
				// check below decides, and failure is ProductException 601.
				if (rc < 0) {
					throw new CmdException( rc, slpCommand,
							new String[] { stderr == null ? null : stderr.toString() });
				}

				// check if service is installed ok
				if (!isServiceInstalled(serviceName)) {
					throw new ProductException( 601,
							ShowMessage.gi("ICAIns").resolve("ICAInstall.SrvInstallationError",null,null));
				}


				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.SrvSuccInstalled",
						new String[]{getServiceDescription(serviceName)}, null));
				retVal = true;
			}
		} catch (CmdException cmdException) {
			throw new ProductException(601, cmdException.toString());
		} catch (IOException ioException) {
			throw new ProductException(601, ioException.toString());
		}

		return retVal;
	}

	public boolean installSlpService() throws ProductException {
		boolean srvInstalled = installService("slpd","SLPDIR","");
		if (srvInstalled) {
			//Set the slp service startup type
			try {
				// Start type 2 is automatic start. A failure here is only logged, and the service
				// stays installed.
				W32ServiceUtils.setNTServiceStartupType("slpd", 
						2);
			} catch(ServiceException serviceException) {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
						new String[]{serviceException.toString()},null));
			}
		}
		return srvInstalled;
	}
	
	public boolean installCimService() throws ProductException {
		String cimomSrvName = bundle.getString("cimomName");
		// "auto dep" is passed unchanged after -install to the CIMOM executable.
		boolean state =installService(cimomSrvName,"CIMOM","auto dep");
		return state;
	}

	/**
	 * Uninstall a service given in parameter
	 * @param name of the service to uninstall
	 */
	public void uninstallService(String serviceName) throws ProductException {
		final String srvDispName = getServiceDescription(serviceName); 
		boolean isInstalling = ICAInstGlobals.getBoolean("isInstalling");

		try {
			Win32Service win32Service = (Win32Service) wizardServices.getService("win32Service");

			// ensure that the existing service is not running
			if (win32Service.serviceExists(serviceName)) {
				if (isServiceRunning(serviceName)) {
					stopService(serviceName);
				}

				// An NT service that is still running may only be marked for deletion, which is
				// why it is stopped first. The 2000 ms pause gives the service manager time before
				// the existence check.
				win32Service.deleteNTService(serviceName);

				// wait a little before checking for existence
				try {
					Thread.sleep(2000);
				} catch (InterruptedException canContinue) {	}

				// is the service gone?
				if (win32Service.serviceExists(serviceName)) {
					final String msg = ShowMessage.gi("ICAIns").resolve(
							"ICAInstall.FailToUninstSrv", new String[] { srvDispName }, null);

					NTServiceConfig srvConfig = win32Service.queryNTServiceConfig(serviceName);
					if (srvConfig!=null) {
						// 4: service disabled
						if (srvConfig.getStartType() == 4) {
							final String txt = ShowMessage.gi("ICAIns").resolve(
									"ICAInstall.NTSrvDisabled", new String[]{srvDispName},null);
							ShowMessage.writeLogOutput(txt);
							if (!isInstalling) {
								SystemUtilService sus = (SystemUtilService)wizardServices.getService("systemUtilService");
								sus.setRebootRequired(true);
							}
						}
						else {
							ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
									"ICAInstall.NTSrvsStartTypeNotDisable",
									new String[]{srvDispName,new Integer(srvConfig.getStartType()).toString()},null)
									+ " \n "+msg);
						}
					}
					else {
						ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
								"ICAInstall.UnableToDetNTSrvsConfig",new String[]{srvDispName},null)
								+ " \n "+msg);
					}
				} else {
					ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve(
							"ICAInstall.SrvSuccRemoved", new String[] { srvDispName }, null));

				}
			}
		} catch (ServiceException serviceException) {
			// Service errors are logged and never rethrown. Outside installation they also request
			// a reboot, and a failure to get the system service for that is ignored.
			final String msg = ShowMessage.gi("ICAIns").resolve("ICAInstall.FailToUninstSrv",
					new String[] { srvDispName }, null);
				ShowMessage.writeLogOutput(msg);
				if (!isInstalling) {
					try {
						SystemUtilService sus = (SystemUtilService) wizardServices
								.getService("systemUtilService");
						sus.setRebootRequired(true);
					} catch (ServiceException serviceException2) {
					}
				}

		}
	}

	/**
	* Uninstall the slpd if it is owned by the current application and
	* either not installing or the slpd must be reinstalled
	*
	* @throws  ProductException
	*/
	public void uninstallSlpService() throws ProductException {
		if (isSlpdInstalledByCurrentApp()) {
			// slpd is removed only when this application owns it. During installation it is
			// removed only if its executable must be reinstalled.
			if (!ICAInstGlobals.getBoolean("isInstalling") || mustReinstallSlpSrv()) {
				uninstallService ("slpd");
			}
		}
	}
	
	/**
	 * Uninstall cimom services
	 *
	 * @throws ProductException
	 */
	public void uninstallCimService() throws ProductException {
		// Unlike slpd there is no ownership check: outside installation the CIMOM service is
		// always removed, and during installation only when it must be reinstalled.
		if (!ICAInstGlobals.getBoolean("isInstalling") || mustReinstallCimomSrv()) {
			uninstallService(bundle.getString("cimomName"));
		}
	}
	
	
	/**
	* This method call the clean method below or the uninstall command of the previous
	* installation of CIMOM regarding the Resume file presence.
	*/
	public int cleanCimomPreviousInstallation() {
		ProcUtl proc = new ProcUtl();
		String[] uninstallCmd = (String[]) null;
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		String jarPath = null;
		String java_command = null;
		String reqUpgradeFile = null;
		String retLastInstall = null;
		int rc = 0;

		// A leftover resume file means the previous install did not finish, so its uninstaller is
		// not used and clean() is run instead.
		if(ICAResume.exists()) {
			ShowMessage.writeLogOutput( 
					ShowMessage.gi("ICAIns").resolve("ICAInstall.ProductIncompleteInstallation",
							new String[]{ShowMessage.gi("ICAIns").resolve("ICAInstall.folder",null,null)},null));

			return clean();
		}

		retLastInstall = getLastInstallPath(bundle.getString("productKey"));
		// An empty last install path (no earlier install) returns 700 without running clean().
		if(retLastInstall.equals("")) {
			return 700;
		}			

		java_command = new StringBuffer(retLastInstall)
		.append(bundle.getString("_jvm")).toString();
		
		jarPath = Utilities.concatenateDirFile(retLastInstall,getUninstallJar());
		
		if( ! (new File(jarPath)).exists() ) {
			String text = ShowMessage.gi("ICAInstall")
			.resolve("ICAInstall.CantFindFile",
					new String[]{jarPath},null);
			ShowMessage.writeLogOutput(text);
			return clean();
		}
		// create the uninstallation command based on the JVM used and jar file name
		uninstallCmd = new String[] {
				Utilities.quote(java_command),
				"-jar",
				Utilities.quote(jarPath),
				"-silent",
		};			

		// output some diagnostics
		StringBuffer cmdString = new StringBuffer();
		cmdString.append( uninstallCmd[0]);
		cmdString.append( uninstallCmd[1]);
		cmdString.append( uninstallCmd[2]);
		cmdString.append( uninstallCmd[3]);
		
	ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.CmdToBeExecuted", 
			new String[]{cmdString.toString()},null));
		try {		
			rc = proc.execcmd(uninstallCmd, true, null, stdout, stderr);
		} catch (IOException ioException) {
		ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.IOExceptionOccured", 
				new String[]{ioException.toString()},null));
		return clean();
		}
		
		// Only rc 0 and 600 from the old uninstaller are returned as they are. Any other rc, a
		// missing uninstall jar and an IOException all fall back to clean(), whose own result (0
		// or 700) is then returned.
		if( rc == 0 ||
				rc == 600) {
			return rc;
		}else{ 
			return clean();
		}
	}
	

	/**
	*This method builds the uninstall jar path based on the concatenation of the
	*parent directory of the given path and the uninstallJar value
	*
	*@param jarPath the vpd.properties install_directory/_jvm
	*/
	private String buildJarPath(String jarPath){
		StringBuffer jarPathBuilder = null;
		String uninstallJar = bundle.getString("uninstallJar");

		jarPathBuilder = new StringBuffer();
		// Keeps everything before the last backslash. For example, "C:\a\_jvm" gives "C:\a"
		// followed by uninstallJar. A path with no backslash makes substring throw.
		jarPathBuilder.append(jarPath.substring(0,jarPath.lastIndexOf("\\")));
		jarPathBuilder.append(uninstallJar);
		
		return jarPathBuilder.toString();
	}
	
	
	/**
	 * Removes the already installed products(services, files, shortcuts...)
	 * if any.
	 */
	public int clean() {
		// Order matters here: services first, then the registry key, files, menu folder and
		// desktop links, then VPD. The resume file is deleted last, so a clean that fails partway
		// leaves it in place, and cleanCimomPreviousInstallation will call clean again on the next
		// run. Returns 0 on success; any exception shows CleanFailed and returns 700.
		try {
			/**
			 * Uninstall the CIMOM and SLP services
			 */
			uninstallCimService();
			uninstallSlpService();
			
			/**
			 * Now unregister the product from the Windows registry
			 */
			unregister();
			/**
			 * Remove the files listed in cimom_clean.txt from the product installed directory
			 */
			String installLocation = wizardServices.resolveString("$P(installLocation)")+"\\";
			String instDir = (String) wizardServices.getValue("InstallerDirectory");
			Utilities.cleanFiles(installLocation, ICAStringUtils.getSearchedFilePath("cimom_clean.txt"));
			
			String message = ShowMessage.gi("ICAIns").resolve("ICAInstall.folder", null, null) +
						ShowMessage.gi("ICAIns").resolve("ICAInstall.filesRemoved", null, null);
			ShowMessage.writeLogOutput(message);

			String folder = ShowMessage.gi("ICAIns").resolve("ICAInstall.folder",null,null);
			W32Utl utl = (W32Utl)Utl.instantiate(ICAInstGlobals.getWizard());			
			String name = new StringBuffer(String.valueOf(utl.programsMenuContext())).append(folder).toString();
			FileService sfs = (FileService)wizardServices.getService("fileService");			
			if (sfs.fileExists(name)) {
				sfs.deleteDirectory(name, false, true);
			}

			name = new StringBuffer(String.valueOf(utl.desktop()))
					.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.cimom_upd_conf",null,null))
					.append(".lnk").toString();
			if (sfs.fileExists(name)) {
				sfs.deleteFile(name);
			}

			name = new StringBuffer(String.valueOf(utl.desktop()))
					.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.upd_conf_folder",null,null))
					.append(".lnk").toString();
			if (sfs.fileExists(name)) {
				sfs.deleteFile(name);
			}
			
			cleanVPD();
			ICAResume.deleteFile();
			return 0;
		} catch (Exception e) {
			ShowMessage.gi("ICAIns").dispMessage0( this, null,
					ShowMessage.gi("ICAIns").resolve("ICAInstall.CleanFailed", null, null) );
			return 700;
		}
	}
	/**
	 * Search for the product registry key under the IBM root key and remove it.
	 * @return 0 on success, 1 if a service error occurred
	 */
	public int unregister() {
		// This local bundle is a new instance that shadows the field.
		ICAInstConst bundle = (ICAInstConst)Utilities.instantiate(ICAInstConst.class.getName());

		try {
			Win32RegistryService winService = (Win32RegistryService) wizardServices
					.getService("win32RegistryService");

			/**
			 * Remove the product key under the IBM root key
			 */

			String rootKey = bundle.getString("rootKey");
			String ibmKey = bundle.getString("ibmKey");
			String rootIBMKey = bundle.getString("rootIBMKey");
			String productKey = (String) wizardServices
					.resolveString("$GLOBAL(Product_ShortDisplayName)") ;
			StringBuffer productBuffer = new StringBuffer();
			productBuffer.append(rootIBMKey);
			productBuffer.append("\\");
			productBuffer.append(productKey);
			String key1 = productBuffer.toString();

			// The existence check uses the full path "rootIBMKey\productKey", while the delete
			// takes parent and child separately. Returns 1 on a service error and 0 otherwise,
			// including when the key is absent.
			if (winService.keyExists(4, key1)) {
				winService.deleteKey(4,
						rootIBMKey, productKey, false);
				ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns")
						.resolve("ICAInstall.w2kRegistryKeyRemoved", null, null));
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(serviceException.toString());
			return 1;
		}
		return 0;
	}
	
	
	public String getServiceDescription (String serviceName) {
		// null gives "". Otherwise the fallback is the upper-cased name, for example "slpd" gives
		// "SLPD", used when the service is absent, has an empty display name, or a service error
		// occurs.
		if (serviceName==null) return "";
		String retVal = serviceName.toUpperCase();
		try {
			Win32Service win32Service = (Win32Service)wizardServices.getService("win32Service");
			if (win32Service.serviceExists(serviceName)) {
				String name = win32Service.getNTServiceDisplayName(serviceName);
				if (name!=null && name.length()>0) {
					retVal = name;
				}
			}
		} catch (ServiceException serviceException) {
		}
		
		return retVal;
	}
	
	/**
	* Check if ESSCLI is installed
	*
	* @return    true if ESSCLI is installed
	*/
	public boolean isEssCliInstalled() {
		// A non-blank install location is enough, and the registry is not read. The trim() here
		// needs getESSCliInstallLocation to return non-null.
		boolean retValue = !getESSCliInstallLocation().trim().equals("");
		if ( retValue ) return true;
		String essKey = bundle.getString("essKey");
		Win32RegistryService win32Reg = null;
		try {
			win32Reg = (Win32RegistryService)wizardServices.getService("win32RegistryService");
			if (win32Reg.keyExists(4,essKey)) {
				retValue = true;
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
					new String[]{serviceException.getMessage()},null));
		}
		return retValue;
	}
	
	/**
	 * This method verifies the Esscli version numbers found in the registry
	 * are greater than or equal to the required ESSCLI version.
	 *
	 * @return true if a good release of ESSCLI is found.
	 */
	public boolean essGoodVersion() {
		// Find the version of esscli required.
		String essKeyVersion = ICAStringUtils.arrayToString(bundle.getStringArray("Packages.ESSCliVers"));
		wizardServices.setValue("ESSCLIRequiredVersion",essKeyVersion);
		ICAInstGlobals.setString("ESSPrereqFailMessage","");

		// When an install location is known, the version comes from the VPD. The ismpESSCLIkey
		// entries, by default "DScli" then "ESScli", are tried in order, and the first non-blank
		// VRMF is used. A ServiceException is ignored and leaves installedVRMF null, which reports
		// CantFindESSCLIVers.
		String path = getESSCliInstallLocation();
		if (path!=null && path.length()>0) {
			String installedVRMF = null;
			try {
				String[] esscliISMPKeys = bundle.getStringArray("ismpESSCLIkey",new String[]{"DScli","ESScli"});				
				for (int i=0;i<esscliISMPKeys.length;i++) {
					installedVRMF = ICASoftwareObjectUtils.getComponentVRMF(esscliISMPKeys[i],2);
					if (installedVRMF!= null && installedVRMF.trim().length()>0) break;
				}
			} catch (ServiceException srvEx) {
				
			}
			if (installedVRMF!=null) {
				if (Utilities.compareVersion(installedVRMF,essKeyVersion) < 0) {
					wizardServices.setValue("ESSCLICurrentVersion", installedVRMF);
					return false;
				}
				else {
					return true;
				}
			}
			else {
				String errMsg = ShowMessage.gi("ICAIns").resolve("ICAInstall.CantFindESSCLIVers", null, null);
				ICAInstGlobals.setString("ESSPrereqFailMessage",errMsg);
				return false;
			}
		}
		
		String essKey = bundle.getString("essKey");
		
		ICAInstGlobals.setString("ESSPrereqFailMessage", "");
		Win32RegistryService win32Reg = null;
		String[] subkeys = (String[])null;
		String cmpString = null;
		boolean retValue = true;

		try {
			win32Reg = (Win32RegistryService)wizardServices.getService(
			"win32RegistryService");
			subkeys = win32Reg.getSubkeyNames(4,
					essKey);
			// An empty subkey list fails with ESSCLITooOld. The loop below is then skipped, so
			// retValue stays false.
			if (subkeys.length == 0) {
				String msg = ShowMessage.gi("ICAIns").resolve("ESSInstallPrereq.ESSCLITooOld",new String[]{essKeyVersion},null);
				ICAInstGlobals.setString("ESSPrereqFailMessage",msg);
				retValue = false;
			}

			for (int i=0;i<subkeys.length;i++) {

				// Only subkeys whose names start with a digit are compared. The first one at or
				// above the required version ends the loop with true. If no subkey starts with a
				// digit, retValue keeps its initial true and the checks go on.
				if (Character.isDigit(subkeys[i].charAt(0))) {
					cmpString=subkeys[i];
					/*** Check if the found version is greater or equal to the required one ***/
					int resp=Utilities.compareVersion(cmpString, essKeyVersion);
					
					// Only a result of exactly -1 counts as older here, while the VPD branch above
					// uses "< 0". The lowest older version is not kept: each older subkey
					// overwrites ESSCLICurrentVersion.
					if (resp == -1) {
						wizardServices.setValue("ESSCLICurrentVersion", cmpString);
						retValue= false;
					} else {
						retValue=true;
						break;
					}
				}
			}

			// Once the version passes, ESS CLI must also be usable. The INSTALL variable must name
			// an existing directory holding every file in essCliPrerequisiteFiles. Missing files
			// are listed one per line, quoted, in the message.
			if (retValue) {
				SystemUtilService systemService = null;
				try{
					systemService =  (SystemUtilService)wizardServices.getService("systemUtilService");
				} catch (ServiceException serviceException) {
					ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
							new String[]{serviceException.getMessage()},null));
				}
				String essCliInstLocation=systemService.getRawEnvironmentVariable("INSTALL",1 );
				if ( essCliInstLocation == null || essCliInstLocation.equals("") ) {
					String msg = ShowMessage.gi("ICAIns").resolve("ESSInstallPrereq.CannotFindESSCLIInstPath",null,null);
					ICAInstGlobals.setString("ESSPrereqFailMessage",msg);
					retValue=false;
				}
				else {
					File essCliLoc = new File(essCliInstLocation);

					if (!essCliLoc.exists() || !essCliLoc.isDirectory()) {
						String msg = ShowMessage.gi("ICAIns").resolve("ESSInstallPrereq.ESSCLIInstPathNotFound",null,null);
						ICAInstGlobals.setString("ESSPrereqFailMessage", msg + "\nINSTALL = " + essCliInstLocation);
						retValue=false;
					}
					else { // check for the existence of the prerequisite ESS CLI files
						String[] prereqFiles = bundle.getStringArray("essCliPrerequisiteFiles");
						StringBuffer buf = new StringBuffer();
						for (int i=0 ; i < prereqFiles.length ; i++) {
							File f = new File(FileUtils.createFileName(essCliInstLocation, prereqFiles[i]));
							if (!f.exists() || !f.isFile()) {
								buf.append(ICAStringUtils.quote(f.getAbsolutePath()));
								buf.append("\n");
							}
						}

						if (!buf.toString().trim().equals("")) {
							String msg = ShowMessage.gi("ICAIns").resolve("ESSInstallPrereq.CannotFindPrereqESSCLIFiles",
									new String[] {buf.toString().trim()}, null);
							ICAInstGlobals.setString("ESSPrereqFailMessage",msg);
							retValue = false;
						}
					}
				}
			}

		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput( ShowMessage.gi("ICAIns")
					.resolve("ICAInstall.ServiceExceptionOccured", 
							new String[] { serviceException.toString() }, null));
			retValue = false;
		}

		return retValue;
	} // end essGoodVersion method definition

	
	/**
	 * Centralized update fo the esscli location environment variable.
	 * @param  name  name of the environment variable holding the ESSCLI location
	 */
	public void updateEnv(String name)
	{
		SystemUtilService systemService = null;
		String installVar = null;
		String path = null;

		try {
			systemService =  (SystemUtilService)wizardServices.getService("systemUtilService");
			
			installVar = getESSCliInstallLocation();
			if (installVar==null || installVar.trim().length()==0) {
				installVar = systemService.getRawEnvironmentVariable(name,1 );
			}
			

			path = systemService.getRawEnvironmentVariable("PATH",1);
			if (installVar!=null) {
				// This is a substring test, so an entry that only contains installVar, such as
				// "C:\ess2" for "C:\ess", counts as present and PATH is left unchanged.
				if (path.indexOf(installVar)==-1) {
					systemService.appendEnvironmentVariable("PATH",installVar,
							File.pathSeparator,1 );
					ShowMessage.writeLogOutput(
							ShowMessage.gi("ICAIns").resolve("ICAInstall.PathEnvVarUpdate",null,null));
				}
				// ESSCLI is set to the location whenever one is found, and to "" when none is
				// found or a service call fails.
				wizardServices.setValue("ESSCLI", installVar);
			}
			else {
				ShowMessage.writeLogOutput(
						ShowMessage.gi("ICAIns").resolve("ICAInstall.PathEnvVarUpdateFailed",null,null));
				wizardServices.setValue("ESSCLI", "");
			}

		} catch (ServiceException srvEx) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured",
					new String[]{srvEx.toString()},null));
			wizardServices.setValue("ESSCLI", "");
		}
	} // end updateEnv method definition
	
	
	/**
	* Set the SSH_INSTALL_DIRECTORY environment variable if it is not defined yet
	*
	* @throws  ProductException if the system service cannot be used
	*/
	public int installOpenSSH() throws ProductException {
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		ProcUtl proc = new ProcUtl();

		String installLocation = wizardServices.resolveString("$P(absoluteInstallLocation)");
		
		try {
			SystemUtilService systemService =  
				(SystemUtilService)wizardServices.getService("systemUtilService");
			String SSH_INSTALL_DIRECTORY=systemService.getEnvironmentVariable("SSH_INSTALL_DIRECTORY");
			if(SSH_INSTALL_DIRECTORY == null) {
				// Only the drive letter of the install location is kept. For example, "D:\Program
				// Files\X" gives "D:" followed by sshInstallDirectory. An existing
				// SSH_INSTALL_DIRECTORY is never overwritten.
				String sshInstallDirectory =new StringBuffer().append(installLocation.charAt(0))
				.append(":").append(bundle.getString("sshInstallDirectory")).toString();
				systemService.setEnvironmentVariable("SSH_INSTALL_DIRECTORY",sshInstallDirectory);

			}
		}
		catch (ServiceException serviceException) {
			throw new ProductException(601, serviceException.toString());
		}
		// Always 0 on success; a service error becomes ProductException 601.
		return 0;
	}

	/**
	* Uninstall PUTTY: nothing is done, always returns 0
	*
	* @throws  ProductException
	*/
	public int uninstallOpenSSH() throws ProductException {
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		ProcUtl proc = new ProcUtl();
		
		return 0;
	} 
	
	/**
	* Checks the system for condition required for the product to be installed.
	* Checks if after the prerequisite check the returned message is empty(fine) 
	*
	* @return    message      message containing all the prerequisites warning detected
	*/
	public String checkSystem() {
		StringBuffer exitMsg = new StringBuffer();
		String prodName = ShowMessage.gi("ICAIns").resolve("ICAInstall.folder",null,null);
		String prereq = (String)wizardServices.getValue("checkPrerequisite");
		// Prerequisites are checked only when checkPrerequisite starts with "Y" or "y". Otherwise
		// a Windows host gets "" and any other OS gets the unsupported-OS message.
		boolean checkPrereq = (prereq != null && prereq.toUpperCase().startsWith("Y"));

		boolean isW2k = ICAStringUtils.isWindows2K();
		boolean isW2003 = ICAStringUtils.isWindows2003();

		// if we should not check the prerequisites then return
		if (!checkPrereq) {
            if(ICAStringUtils.isWindows()){
                return "";
            }else{
                return ShowMessage.gi("ICAIns").resolve("ICAInstall.UnsupportedOS",null,null);
            }
			
		}
		// Only Windows 2000 and 2003 are accepted, and on them only server editions (see
		// isWinServer). Every other OS gets WrongOSLevel with the os.name found.
		if (isW2k || isW2003) {
			if (isWinServer()) {
				if (!isW2003) {
					int currentServicePackLevel = getOSServiceLevel();
					//the required service pack level is read from the bundle
					String reqServicePack = bundle.getString("requiredServicePackLevel");
					int reqServicePackLevel = Integer.parseInt(reqServicePack);


					switch (currentServicePackLevel) {
					case -1:
						exitMsg. append(ShowMessage.gi("ICAIns").resolve("ICAInstall.UnableToDetermineOSSystemLevel",null,null));
						break;
					case 0:
						exitMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.NoServicePackApplied",new String[]{prodName,
								reqServicePack},null));
						break;
					default:
						// Service-pack levels are checked on Windows 2000 only. -1 means the level
						// could not be read, 0 means no pack, and otherwise the number must reach
						// requiredServicePackLevel. Integer.parseInt throws if that bundle value
						// is not numeric.
						if(currentServicePackLevel<reqServicePackLevel) {
							exitMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.WrongServicePackOSLevel",new String[]{new Integer(currentServicePackLevel).toString(),
									prodName,
									reqServicePack},null));
						}
						break;
					}
					if(!(exitMsg.toString().equals(""))) {
						return exitMsg.toString();
					}

				}

				//check that the win directory is same 
				//as the computed installation path

				//get system directory
				String osMain =
					ICAInstGlobals.getServices().resolveString("$D(os_main)");
				String systemRoot = Utilities.getEnvironmentVariable("SystemRoot");

				if (systemRoot=="") 
					systemRoot = Utilities.getEnvironmentVariable("WINDIR");


				// Both paths are unquoted, slash-normalized, stripped of a trailing slash and
				// compared without regard to case. A mismatch means the product must be handled
				// through Add/Remove Programs.
				if (osMain != null && systemRoot!="") {	
					osMain = ICAStringUtils.removeLastSlash(
					ICAStringUtils.goodSlashes(
					ICAStringUtils.unquote( osMain.trim() )));
					systemRoot = ICAStringUtils.removeLastSlash(
					ICAStringUtils.goodSlashes(
					ICAStringUtils.unquote( systemRoot.trim() )));

					if (!osMain.equalsIgnoreCase(systemRoot)) {
						exitMsg. append(ShowMessage.gi("ICAIns")
						.resolve("ICAInstallPrereq.MustUseAddRemovePrograms", null, null));
						return exitMsg.toString();
					}
				}
			} else {
				//Server edition required for w2k
				exitMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.requiredW2KServer",null,null));
				return exitMsg.toString();
			}
		} else {
			//Wrong OS
			String osFounded = System.getProperty("os.name").toUpperCase();
			exitMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.WrongOSLevel",null,null));
			exitMsg.append("\n");
			exitMsg.append(ShowMessage.gi("ICAIns").resolve("ICAInstall.OSLevel", 
					new String[] {ShowMessage.gi("ICAIns").resolve("ICAInstall.ReqOSName",null,null),
					osFounded},null));
			return exitMsg.toString();
		}

		return exitMsg.toString();
	}
	
	/**
	* Start a service using net start serviceName 
	* @param name of the service to start
	* @return 0 with success else 1
	*/
	public int startNTService(String serviceName) {
		final StringBuffer stdout = new StringBuffer();
		final StringBuffer stderr = new StringBuffer();
		ProcUtl proc = new ProcUtl();

		final String serviceStartCmd = new StringBuffer("net start ").append(serviceName).toString();
		try {
			ShowMessage.writeLogOutput(
					ShowMessage.gi("ICAIns").resolve("ICAInstall.CmdToBeExecuted",
							new String[]{serviceStartCmd},null));
			// Any non-zero exit code from "net start" is logged and gives 1, and so does an
			// IOException.
			int rc = proc.system(serviceStartCmd, true, null, stdout, stderr);
			if (rc!=0) {
				throw new CmdException( rc,serviceStartCmd,
						new String[] { stderr == null ? null : stderr.toString().trim() });
			}
			return 0;
		}catch ( CmdException cmdException ) {
			ShowMessage.writeLogOutput(
					ShowMessage.gi("ICAIns").resolve("ICAInstall.ErrExecutingCmd",
							new String[]{
							cmdException.getCommand(),
							cmdException.getMessage().trim() },null));
		} catch (IOException ioException) {
			ShowMessage.writeLogOutput(
					ShowMessage.gi("ICAIns").resolve("ICAInstall.IOExceptionOccured",
							new String[] { ioException.toString().trim() },null));
		}
		
		return 1;
	}
	
	/**
	* Starts the slpd service using net start.
	*
	* @return 0 with success else 1
	*/
	public int startSlp() {
		return startNTService("slpd");
	}
	
	/**
	* Starts the CIMOM service using net start.
	*
	* @return 0 with success else 1
	*/
	public int startCimom() {
		return startNTService(bundle.getString("cimomName"));
	}
	
	/**
	* Starts the CIMOM, slpd and WAS services.
	*
	* @return  a list holding the vector of the services not started,
	*          followed by the vector of the services started
	*/
	public ArrayList startServices() {

		Vector srvsStarted = new Vector();
		Vector srvsNotStarted = new Vector();
		ArrayList result = new ArrayList();
		String slpdDisplayName = getServiceDescription("slpd");
		String cimomDisplayName = getServiceDescription(bundle.getString("cimomName"));
		String wasSrvsInternalName = new StringBuffer(String.valueOf(bundle.getString("WASBobcatInternalServiceName"))).
				append(bundle.getString("WASBobcatServiceName")).toString();
		String wasDisplayName =getServiceDescription(wasSrvsInternalName);
		// The result list holds two vectors of display names: index 0 the services not started,
		// index 1 the services started. After a failed install every service is listed as not
		// started.
		if (successInstall()){
			boolean isMySlp = isSlpdInstalledByCurrentApp();
			// If CIMOM fails to start, slpd is judged by its actual state. If CIMOM started, slpd
			// owned by this application is counted as started without being queried.
			if(startCimom() != 0) {
				if ( isMySlp ) {
					if ( (isServiceInstalled("slpd")) && (isServiceRunning("slpd")) ) {
						srvsStarted.add(slpdDisplayName);
					} else {
						srvsNotStarted.add(slpdDisplayName);
					}
				}
				srvsNotStarted.add(cimomDisplayName);
			} else { //cimom was started successfully
				if ( isMySlp ) {
					srvsStarted.add(slpdDisplayName);
				}
				srvsStarted.add(cimomDisplayName);
			}

			//start WAS service
			if(isConsoleInstalled())	{
				if(startBobcatService()!=0) {
					srvsNotStarted.add(wasDisplayName);
				}
				else { //wait until it fully started otherwise the data of the service can't be retrieved
					try {
						// The WAS service is given 10000 ms before its state is read, so that it
						// is counted as started only when it is really running.
						Thread.sleep(10000);
					}catch ( InterruptedException e ) { }

					if(isServiceRunning(wasSrvsInternalName)) {
						srvsStarted.add(wasDisplayName);
					} else {
						srvsNotStarted.add(wasDisplayName);
					}
				}
			}
		}

		else {
			srvsNotStarted.add(slpdDisplayName);
			srvsNotStarted.add(cimomDisplayName);
			if(isConsoleInstalled()){
				srvsNotStarted.add(wasDisplayName);
			}
		}
		result.add(srvsNotStarted);
		result.add(srvsStarted);
		return result;
	}
	
	
	
	public String checkLockedFiles() {
		W32Utl utl = (W32Utl)Utl.instantiate(ICAInstGlobals.getWizard());

		StringBuffer message = new StringBuffer("");
		String []dirsToCheck = {getLastInstallPath(bundle.getString("productKey"))};
		String [] fileExtensions = {"exe", "dll", "jar", "zip", "class", "noextension"};
		//should create a constant
		String []dirsToExclude = {"_jvm", "_uninst", "_uninst1", "_uninst2", "_uninst3"};

		String []extraDirsToExclude = {bundle.getString("slpLocation")};
		String[] targetDirsToExclude = {bundle.getString("slpLocation")};
		if (ICAInstGlobals.getBoolean("isInstalling")) {
			for (int i=0;i<extraDirsToExclude.length;i++) {
				// This mirrors mustStopSlp. While installing with no SLP files in the installer
				// (source directory missing or empty), slpd is not stopped, so its directory is
				// excluded from the locked-file scan.
				String dirName = ICAStringUtils.getSearchedFilePath(extraDirsToExclude[i]);
				if (dirName!=null) {
					File slpSrcDir = new File(dirName);
					if (!slpSrcDir.exists()) {
						dirsToExclude = Utilities.addStringToStringArray(
								dirsToExclude,targetDirsToExclude[i]);
					}
					else {
						String[] files = slpSrcDir.list();
						if (files==null || files.length==0) {
							dirsToExclude = Utilities.addStringToStringArray(
									dirsToExclude,targetDirsToExclude[i]);
						}
					}
				}
			}
		}

		int ii = 0;
		// The result is one locked path per line, trimmed; "" means no file is in use.
		String [] filesLocked = utl.getFilesInUse(dirsToCheck, dirsToExclude, fileExtensions);
		for(ii=0; ii<filesLocked.length; ii++)
			message.append(new StringBuffer(String.valueOf(filesLocked[ii])).append("\n").toString());	
		return message.toString().trim();
	}

	
	/**
	 * This method will try to delete the specified file.
	 * Will check if the file exists and accessible.
	 * @param   fileName    file to be deleted
	 * @return  result of deleting a file
	 */
	private String checkIfCanDelete(String fileName){
		String res = "";
		File f = new File(fileName);
		String backupFile=null;
		if (f.exists()){
			try {
				// If the backup cannot be made, the delete is never tried: a fatal error is shown
				// and the failure text is returned instead.
				backupFile=BackupFile.makeABackup(fileName, null, 2);
			} catch (Exception io) {
				ShowMessage.gi("ICAIns").fatalError0(this,"",
						"Failed to make a backup from "+fileName);
				return "Failed to make a backup from "+fileName;
			}
			// The file is deleted only to prove that it can be deleted. After a successful delete
			// it is copied back from the backup, so the caller sees the file unchanged. A file
			// that cannot be deleted adds "fileName<br>" to the result; a missing file gives "".
			if (!f.delete()) res=fileName+"<br>";
			if ("".equals(res)){
				FileService sfs=null;
				try {
					sfs=(FileService) wizardServices.getService("fileService");
					if (backupFile!=null && sfs.fileExists(backupFile)){
						sfs.copyFile(backupFile,fileName,true);
					}
				} catch (Exception io) {
				}
			}
			new File(backupFile).delete();
		}
		return res;
	}

	public String getServiceDisplayName(String serviceName) {
		Win32Service win32service = null;
		String srvDispName = null;

		try {
			win32service = (Win32Service) wizardServices
					.getService("win32Service");
			// Unlike getServiceDescription, this returns null for a service that is not installed
			// and "" on a service error.
			if (isServiceInstalled(serviceName)) {
				srvDispName = win32service.getNTServiceDisplayName(serviceName);
			}
		} catch (ServiceException serviceException) {
			srvDispName = "";
		}

		return srvDispName;
	}
	
	public boolean installBobcatService(String serviceName, String serverName)
	throws ProductException {
		return installBobcatService(serviceName,serverName,null,null,null,null,null,null,true);
	}
	
	public boolean installBobcatService(String serviceName, String serverName,
			String wasHome, String configRoot,
			String startArgs, String userID, String password,
			String logFile, boolean restart)
	throws ProductException {
		StringBuffer installCommand = new StringBuffer();
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		ProcUtl proc = new ProcUtl();
		File bobcatServiceFile = null;
		String wasInternalName = null;

		wasInternalName = bundle.getString("WASBobcatInternalServiceName");
		String bobcatSrvName = new StringBuffer(String.valueOf(wasInternalName)).append(serviceName).toString();
		String bobcatInstPath = ICAInstGlobals.getString("WASROOT");

		// If the service is already installed, return
		if (isServiceInstalled(bobcatSrvName)) {
			return false;
		}

		if (bobcatInstPath == null) {
			throw new ProductException( 601, 
					ShowMessage.gi("ICAIns").resolve("NullGlobalVariable", 
							new String[]{"WASROOT"}, null)); }
		bobcatServiceFile = new File(Utilities.concatenateDirFile(new String[]{bobcatInstPath, "bin", "WASService.exe"}));

		if (!bobcatServiceFile.exists()) {
			final String msg = ShowMessage.gi("ICAIns").resolve("ICAInstall.NTServiceInstFailed", 
					new String[] {bobcatSrvName},null);
			ShowMessage.writeLogOutput(msg);
			throw new ProductException(601, 
					ShowMessage.gi("ICAIns").resolve("ICAInstall.CantFindFile", 
							new String[]{bobcatServiceFile.getAbsolutePath()},null));
		}

		installCommand.append(new StringBuffer(String.valueOf(ICAStringUtils.
				quoteOrUnquote(bobcatServiceFile.getAbsolutePath()))).append(" ").toString());

		// "-add" is sent only for a non-null serviceName. An empty configRoot is omitted like a
		// null one. The credentials are sent only when both are present. "-restart" is always
		// sent.
		if (serviceName != null) {
			installCommand.append(" -add ");
			installCommand.append(serviceName);
		}

		if (serverName == null) {
			serverName = bundle.getString("WASBobcatServerID");
		}
		installCommand.append(" -serverName ");
		installCommand.append(serverName);
		if (wasHome != null) {
			installCommand.append(" -wasHome ");
			installCommand.append(wasHome);
		}

		if ((configRoot != null) && (configRoot.length() != 0)) {
			installCommand.append(" -configRoot ");
			installCommand.append(configRoot);
		}
		if (startArgs != null) {
			installCommand.append(" -startArgs ");
			installCommand.append(startArgs);
		}

		if (userID != null && password != null) {
			installCommand.append(" -userid ");
			installCommand.append(userID);
			installCommand.append(" -password ");
			installCommand.append(password);
		}

		if (logFile != null) {
			installCommand.append(" -logFile ");
			installCommand.append(logFile);
		}

		installCommand.append(" -restart ");
		installCommand.append(new Boolean(restart).toString());

		try {
			// the password is masked in the logged command
			String loggedCommand = installCommand.toString().trim();
			if (userID != null && password != null) {
				// Only the logged copy is masked; the command that runs still holds the real
				// password.
				loggedCommand = loggedCommand.replace(" -password " + password, " -password ********");
			}
			ShowMessage.writeLogOutput("dbg", ShowMessage.gi("ICAIns").resolve("ICAInstall.CmdToBeExecuted", 
					new String[]{loggedCommand},null));
			int rc = proc.execcmd(installCommand.toString().trim(), true, null, stdout, stderr);
			if(rc != 0) {
				throw new CmdException( rc, installCommand.toString().trim(),
						new String[] { stderr == null ? null : stderr.toString() });
			}
			else {
				ShowMessage.writeLogOutput(ShowMessage.gi("ICA1").resolve("ICAInstall.WASBobcatServiceInstalled", 
						new String[]{getServiceDescription(bobcatSrvName)},null));
			}
		} catch (IOException ioException) {
			throw new ProductException(601, ioException.toString());
		}

		// The start type is changed for the service named by the bundle's WASBobcatServiceName,
		// not for the serviceName argument.
		changeBobcatSrvCfg();
		return true;
	}

	/**
	* Update the Bobcat service startup type field to SERVICE_AUTO_START (2)
	**/
	public void changeBobcatSrvCfg() {

		Win32Service win32Service = null;
		NTServiceConfig bobcatCurrentNTSrvConf = null;
		String bobcatName = new StringBuffer(String.valueOf(
				bundle.getString("WASBobcatInternalServiceName"))).append(
				bundle.getString("WASBobcatServiceName")).toString();

		try {
			win32Service = (Win32Service)wizardServices.getService("win32Service");
			if(win32Service.serviceExists(bobcatName)){
				bobcatCurrentNTSrvConf = win32Service.queryNTServiceConfig(bobcatName);
				if (bobcatCurrentNTSrvConf != null) {
					// The current config is read, changed only in its start type (2, automatic),
					// and written back. Errors are only logged.
					bobcatCurrentNTSrvConf.setStartType(2);
					win32Service.changeNTServiceConfig(bobcatName,bobcatCurrentNTSrvConf);
				}
			}
		} catch (ServiceException serviceException){
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
					new String[]{serviceException.toString()},null));
		}
	}

	/**
	*Start the bobcat service using net start command
	*@return Status of the operation: 0 is good and 1 means bad
	*/
	public int startBobcatService(){
		// The combined name is quoted because it becomes part of a "net start" command line, so a
		// name with spaces stays one argument.
		return startNTService(Utilities.quote(new StringBuffer(String.valueOf(bundle.
				getString("WASBobcatInternalServiceName"))).append(
				bundle.getString("WASBobcatServiceName")).toString()));
	}

	/**
	* Remove WebSphere Service
	*
	* @throws  ProductException
	*/
	public void uninstallBobcatService() throws ProductException {
		// Outside installation the WAS service is always removed. During installation it is
		// removed only when mustReinstallWasSrv is true.
		if (!ICAInstGlobals.getBoolean("isInstalling") || mustReinstallWasSrv()) {
			uninstallService(new StringBuffer(String.valueOf(bundle.getString(
					"WASBobcatInternalServiceName"))).append(bundle.
							getString("WASBobcatServiceName")).toString());
		}
	}
	/**
	 * Create the IBM  registry key in HKEY_LOCAL_MACHINE\SOFTWARE, in order to keep track
	 * of installed products. This method must be used to create the IBM folder only and not
	 * for creating any other key below it.
	 *
	 * @param parentKey parent key of the new key
	 * @param keyName  name of th key to create
	 * @throws ProductException
	 */
	public void createW2KIBMRootRegistryKey(String parentKey, 
			String keyName) throws ProductException {
		// Passing null vrmf and null location creates the bare key only, and an existing key is
		// kept.
		createW2KRegistryKey(parentKey, keyName, null, null, false);
	}

	
	/**
	 * Create en entry in registry for windows
	 *
	 * @param parentKey parent key of the new key
	 * @param keyName name of the key to create
	 * @param vrmf an array of string containing the VRMF. If vrmf is null the vrmf wont be added to registry
	 * @param installLocation the location to be set on the registry. If null the location wont be added to the registry
	 * @throws ProductException
	 */
	public void createW2KRegistryKey( String parentKey,
			String keyName,
			String[] vrmf,
			String installLocation,
			boolean deleteOldKeyIfExists)
	throws ProductException {

		Win32RegistryService winService = null;
		ICAInstConst bundle = null;
		String currentKey = null;
		String currentVersionString = null;
		String installLocationEntry = null;
		String currentVersionKey = null;
		String[] currentVRMFEntries = (String[]) null;


		try {
			winService = (Win32RegistryService) wizardServices
			.getService("win32RegistryService");

			// The parent key must already exist, or ProductException 601 is thrown. Any registry
			// error also becomes 601.
			if (!winService.keyExists(4,
					parentKey)) {
				throw new ProductException(
						601, ShowMessage.gi(
								"ICAIns").resolve(
						"W32ICARegistryUpdate.parentKeyDoesNotExists",
						new String[] { parentKey, keyName }, null));
			}

			currentKey = new StringBuffer(String.valueOf(parentKey)).append("\\").append(
					keyName).toString();
			// First look at if the key exists and has to be deleted
			// before
			if (deleteOldKeyIfExists) {
				if (winService.keyExists(4,
						currentKey)) {
					//delete the key
					winService.deleteKey(4,
							parentKey, keyName, false);

				}
			}
			// create the key whatever it exists
			winService.createKey(4, parentKey, keyName);


			if (vrmf != null) {
				//registry sub key for vrmf
				currentVersionString = "CurrentVersion";
				currentVersionKey = new StringBuffer(String.valueOf(currentKey)).append("\\")
				.append(currentVersionString).toString();

				// CurrentVersion is deleted and recreated, so values from an earlier VRMF do not
				// survive.
				if (winService.keyExists(4,
						currentVersionKey)) {
					//delete the key
					winService
					.deleteKey(4,
							currentKey, currentVersionString, false);
				}

				// create the key
				winService.createKey(4,
						currentKey, currentVersionString);

				// create the sub entries
				currentVRMFEntries = new String[] { "Version", "Release",
						"Modification", "Service Level" };

				// set the values
				if (winService.keyExists(4,
						currentVersionKey)) {
					// vrmf needs at least four elements, mapped in order to Version, Release,
					// Modification and Service Level. For example, {"1","2","0","3"} sets
					// Version=1 and Service Level=3.
					for (int i = 0; i < currentVRMFEntries.length; i++) {
						winService.setStringValue(4,
								currentVersionKey, currentVRMFEntries[i], false, vrmf[i]);
					}
				}
			}

			if (installLocation != null) {
				installLocationEntry = "InstallLocation";
				// set the registry entries
				if (winService.keyExists(4,
						currentKey)) {
					winService.setStringValue(4,
							currentKey, installLocationEntry, false, installLocation);
				}
			}

		} catch (ServiceException serviceException) {
			throw new ProductException(
					601,
					serviceException.toString());
		}
	}
	
	/**
	* Get the OS service level installed 
	*
	* @return an int with the service level installed
	*/
	public int getOSServiceLevel() {
		int returnLevel = -1;
		SystemUtilService sus = null;
		String serviceLevel = "";
		StringTokenizer token = null;


		try {
			sus = (SystemUtilService) wizardServices.getService("systemUtilService");
			serviceLevel = sus.getOSServiceLevel();

			if ((serviceLevel == null) || (serviceLevel.length() <= 0)) {
				returnLevel = 0;
			} else {
				// The last token that parses as an int wins. For example, "Service Pack 4" gives
				// 4. A null or empty level gives 0, and a service error leaves -1, which
				// checkSystem reports as undeterminable.
				token = new StringTokenizer(serviceLevel, " ");

				while (token.hasMoreElements()) {
					final String nextToken = (String)token.nextElement();

					try {
						int i = Integer.parseInt(nextToken);
						returnLevel = i;
					} catch (java.lang.NumberFormatException numberFormatException) { }
				}
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.UnableToDetermineOSSystemLevel", null, null));
			ShowMessage.gi("ICAIns").fatalError0(this,"ICAInstall.ServiceExceptionOccured",
					new String[] {serviceException.getMessage() });
		}

		return returnLevel;
	}
	
	
	/**
	* Search in the VPD or in the WINDOWS registry to see if PUTTY has been already installed,
	* then in case it returns the PUTTY installation directory, otherwise an empty string
	* (null on a service error).
	*
	* @return    putty install path
	*/
	public String checkPuttyInstallation() {

		String retVal = "";
		SoftwareObject puttySO = null;
		RegistryService regServ = null;
		String puttyFeatureKey = "ibmcimagentsvc.sshclientfeature";
		
		// A VPD entry gives "<install location>\SSHClient". The result is "" when no software
		// object or location is recorded, and null on a service error. Without a VPD entry the
		// uninstall registry is searched instead.
		if (isKeyInVPD(puttyFeatureKey)) {
			try {
				regServ = (RegistryService)wizardServices.getService("registryService");
				puttySO = regServ.getNewestSoftwareObject( puttyFeatureKey );
				if (puttySO != null) {
					String puttyInstallLocation = puttySO.getInstallLocation();
					if (puttyInstallLocation != null && puttyInstallLocation.length() > 0) {
						retVal = ICAStringUtils.quoteOrUnquote(Utilities.concatenateDirFile(puttyInstallLocation, "SSHClient"));
					}
				}
			} catch (ServiceException serviceException) {
				ShowMessage.gi("ICAIns").fatalError1( this, 
						"ICAInstall.ServiceExceptionOccured",serviceException.toString(), null );
				return null;
			}
		}
		else {
			retVal = checkPuttyUninstallRegKey();
		}
		
		return retVal;
	}
	
	/**
	* Get the Putty installation path from the uninstall registry
	* in W2K registry
	*
	* @return   putty installation path
	*/
	public String checkPuttyUninstallRegKey() {

		String w2kUninstallKey = null;
		String puttyKeyName = null;
		Win32RegistryService win32RegSrv = null;
		String puttyInstallationPath = "";

		w2kUninstallKey = bundle.getString("cimmomUninstallerRegistryKey");
		puttyKeyName = bundle.getString("puttyKey");

		try {
			win32RegSrv = (Win32RegistryService)wizardServices.getService("win32RegistryService");
			if(win32RegSrv.keyExists(4,
					w2kUninstallKey)) {
				String [] subkeyNames = (String[])null;
				subkeyNames = win32RegSrv.getSubkeyNames(4,
						w2kUninstallKey);
				for ( int i=0; i<subkeyNames.length; i++ ) {
					// The subkey name is upper-cased before the prefix test, so puttyKey must be
					// in upper case to match. There is no break, so the last matching subkey wins.
					// Its AppPath value is preferred over its uninstall string.
					final int pos = subkeyNames[i].toUpperCase().indexOf(puttyKeyName);
					if (pos == 0) {
						String appPathValue = null;
						String uninstValue = null;
						final String currentSubkey = new StringBuffer(String.valueOf(w2kUninstallKey)).append(
						"\\").append(subkeyNames[i]).toString();
						final String appPath = bundle.getString("puttyAppPath");
						final String puttyUninsString = bundle.getString("puttyUninst");
						if (win32RegSrv.keyExists(4,
								currentSubkey)) {
							if (win32RegSrv.valueExists(4,
									currentSubkey, appPath)) {

								appPathValue = win32RegSrv.getStringValue(4,
										currentSubkey, appPath, false);
								if (appPathValue != null && appPathValue.length() > 0) {
									puttyInstallationPath = appPathValue;
								}
							} else if (win32RegSrv.valueExists(4,
									currentSubkey, puttyUninsString)) {
								uninstValue = win32RegSrv.getStringValue (4,
										currentSubkey, puttyUninsString, false);
								if (uninstValue != null && uninstValue.length() > 0) {
									final int j = uninstValue.lastIndexOf("\\");
									if ( j!=-1 ) {
										puttyInstallationPath = ICAStringUtils.unquote(uninstValue).substring(0, j-1);
									}
								}
							}
						}
					}
				}

				return puttyInstallationPath;
			}
		} catch (ServiceException serviceException) {
			ShowMessage.gi("ICAIns").fatalError1( this, 
					"ICAInstall.ServiceExceptionOccured",serviceException.toString(), null );
			// Returns null on a service error and "" when the uninstall key or a usable value is
			// missing.
			return null;
		}
		return puttyInstallationPath;
	}
	
	/**
	* returns true if OpenSSH is installed
	*/
	public boolean isOpenSSHInstalled(){
		String puttyInstPath = checkPuttyUninstallRegKey();
		boolean retVal = false;
		if ((puttyInstPath != null) &&
				(puttyInstPath.length()>0)){ 
			// This has a side effect: a found path is also stored in the SSHCLI global.
			ICAInstGlobals.setValue("SSHCLI",puttyInstPath);
			retVal = true;
		}	
		return retVal;
	}
	
	/**
	* Find out if the current server is a Windows server or not.
	*
	* @return true if the system is not a Windows workstation
	*/
	public boolean isWinServer() {
		try {
			Win32RegistryService win32Reg =  (Win32RegistryService) wizardServices
			.getService("win32RegistryService");

			String val = "System\\CurrentControlSet\\Control\\ProductOptions";
			String valVer = win32Reg.getStringValue(4, val,
					"ProductType", true);

			// Only ProductType "WinNT" (any case) means a workstation. Server values, a missing
			// value and a registry error all return true.
			if (valVer != null) {
				if (valVer.toUpperCase().equals("WINNT")) {
					// Workstation.
					return false;
				}
			}
		} catch (ServiceException serviceException) {
			ShowMessage.writeLogOutput(ShowMessage.gi("ICAIns").resolve("ICAInstall.ServiceExceptionOccured", 
					new String[]{serviceException.toString()},null));
		}

		return true;
	}
	
	/**
	 * Method to check service presence and ownership on the system.
	 * Check if the service referenced by name srvName is installed and
	 * owned by one of the VPD keys in appsVpdKeys, which represents the product
	 * unique id's.
	 * The return values are coded as below:
	 *              "@01": the service is not installed,
	 *              "@02": the service is installed but not owned by any of the keys,
	 *              "@03": an error occurred,
	 *              "@04": the service is owned by the current application's slp component,
	 *              or a String containing the unique id amongst appsVpdKeys
	 *              currently owning the service.
	 * @param srvName: name of service to check
	 * @param appsVpdKeys: list of VPD uids to check for belonging
	 * @return a String representing an unique id or a string coded as specified above
	 */
	public String isServiceInstalledByApps(String srvName, String [] appsVpdKeys) {
		// Ownership is decided by path containment: the service's command path and each product's
		// last install path are canonized, lower-cased and compared as substrings. Keys are tried
		// in order and the first match wins. Returns "@01" if the service is absent, "@02" if no
		// key matches or appsVpdKeys is null or empty, "@03" on any service error, and "@04" if
		// the match is the slpKey component.
		Win32Service win32Service = null;
		NTServiceConfig ntSrvCfg = null;
		String srvExecPath = null;
		String instPath = null;
		String currentSlpComponent = bundle.getString("slpKey");
		String retVal = "@02";

		try {
			win32Service = (Win32Service) wizardServices
					.getService("win32Service");
			if (win32Service.serviceExists(srvName)) {
				if (appsVpdKeys != null && appsVpdKeys.length > 0) {
					for (int k = 0; k < appsVpdKeys.length; k++) {
						 instPath = getLastInstallPath(appsVpdKeys[k]);
						// Keys without a recorded install path are skipped, and the service config
						// is queried only for keys that have one.
						if (instPath != null && instPath.length() > 0) {
							instPath = FileUtils.canonizePath(instPath);
							ntSrvCfg = win32Service.queryNTServiceConfig(srvName);
							if (ntSrvCfg != null) {
								srvExecPath = ntSrvCfg.getCommand();
								if (srvExecPath != null && srvExecPath.length() > 0) {
									srvExecPath = FileUtils.canonizePath(srvExecPath);
									// This is a plain substring test. For example, an install path
									// of "c:\ibm\agent" matches a command of
									// "c:\ibm\agent\slp\slpd.exe", and it would also match
									// "c:\ibm\agent2\x.exe".
									if (srvExecPath.toLowerCase().indexOf(
													instPath.toLowerCase()) >= 0) {
										if (appsVpdKeys[k].equals(currentSlpComponent))
											retVal = "@04";
										else
											retVal = appsVpdKeys[k];
										break;
									}
								} else {
									// An empty command or a missing config is turned into a
									// ServiceException, so the catch below shows a fatal error and
									// the method returns "@03" rather than moving on to the next
									// key.
									throw new ServiceException(
									3,
									"Unable to determine the installation path for "
									+ srvName + " service.");
								}
							} else {
								throw new ServiceException(
								3,
								"Unable to determine NT Service Configuration for "
								+ srvName + " NT service.");
							}
						}
					}
				}
			} else {
				retVal = "@01";
			}
		} catch (ServiceException serviceException) {
			ShowMessage.gi("ICAIns").fatalError1( this, "", 
					"ICAInstall.ServiceExceptionOccured", serviceException.toString(), null );
			retVal = "@03";
		}
		return retVal;
	}
	
	/**
	 * Return true if the passed Product's uid
	 * corresponds to the current application's ones
	 * @param uid: the vpd uid
	 * @return true if the Product's uid
	 * corresponds to the current application's ones
	 */
	public boolean isCurrentAppUid(String uid) {
		final String [] uids = {bundle.getString("productKey"), bundle.getString("cimomKey"),
				bundle.getString("cimomFeatureKey"), bundle.getString("slpFeatureKey"), 
				bundle.getString("consoleFeatureKey"), bundle.getString("consoleKey"),
				bundle.getString("lapComponentKey"), bundle.getString("supportComponentKey")
		};
		for (int i = 0; i<uids.length; i++) {
			// This is an exact, case-sensitive match against the eight uids of this application
			// listed in the bundle.
			if (uids[i].equals(uid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Return a string array of unique id of all the packages 
	 * registered on the machine that provide IBMCimAgent Services
	 * and not corresponding to current install's ones
	 * @return String Array: list of VPD uids
	 */
	public String[] getIBMCimAgentVpdKeys() {
		RegistryService regService = null;
		String[] returnedKeys = (String[])null;
		String[] allUids = (String[])null;
		Vector validUids = new Vector();
		int i = 0;

		try {
			regService = (RegistryService)wizardServices.getService("registryService");
			regService.initializeRegistry();
			allUids = regService.getAllSoftwareObjectUIDs();
			if (allUids != null && allUids.length > 0) {
				for (i = 0; i < allUids.length; i++)	{
					// The "ibmcimagent" prefix test is case-sensitive. The current application's
					// own uids and duplicates are left out, and order is kept.
					if (allUids[i].startsWith("ibmcimagent")) {
						if ( (!isCurrentAppUid(allUids[i])) && (!validUids.contains(allUids[i])) ) {
							validUids.add(allUids[i]);
						}
					}
				}
			}
		} catch (ServiceException serviceException) {
			ShowMessage.gi("ICAIns").fatalError1( this, 
					"ICAInstall.ServiceExceptionOccured", serviceException.toString(), null );
		}
		// This is never null. After a service error it holds whatever uids were gathered before
		// the failure, possibly none.
		returnedKeys = new String[validUids.size()];
		Enumeration enumeration = validUids.elements();
		i = 0;
		while ( enumeration.hasMoreElements() ) {
			returnedKeys[i++] = (String)enumeration.nextElement();
		}
		return returnedKeys;
	}
	
	/**
	 * Method to check service presence and ownership on the system.
	 * Check if the service referenced by name srvName is installed and
	 * owned by the VPD key appVpdKey, which represents the product
	 * unique id.
	 * The return values are coded as in isServiceInstalledByApps.
	 * @param srvName: name of service to check
	 * @param appVpdKey: uid to check for belonging
	 * @return a String representing an unique id or a coded string
	 */
	public String isServiceInstalledByApp(String srvName, String appVpdKey) {
		return isServiceInstalledByApps(srvName, new String[]{appVpdKey});
	}
	
	
	/**
	* Check if the slp service is or not installed AND owned by the current
	* application
	* @return    true if slpd is installed and owned by the current application
	*/
	public boolean isSlpdInstalledByCurrentApp() {
		String productUid = bundle.getString("slpKey");
		String srvName = "slpd";
		// Only "@04" counts: "@03" (error) and a foreign owner's uid both give false.
		if ( (isServiceInstalledByApp(srvName, productUid).equals("@04"))) {
			return true;
		}
		return false;
	}
	

	/**
	 * Check if the CIMOM service need to be reinstalled
	 * @return true if the service needs to be reinstalled
	 */
	public boolean mustReinstallCimomSrv(){
		String srcFile = "";
		String destFile = "";
		String installLocation = null;
		String cimomSrvName = bundle.getString("cimomName");
		final String extension = ".exe";
		boolean mustReinstall=false;
		srcFile = ICAStringUtils.getSearchedFilePath(
				new StringBuffer("cimom").append(
						File.separator).append(cimomSrvName).append(extension).toString());
		installLocation = ICAInstGlobals.getString("CIMOM") ;
		if (installLocation!=null && installLocation.length()>0) {
			destFile = Utilities.concatenateDirFile(new String[]{installLocation,
					new StringBuffer(String.valueOf(cimomSrvName)).append(extension).toString()});
		}
		try {
			// Reinstall is needed when any of the bits in 0x22 is set in the result of
			// checkFilesPresent. An IOException leaves the result false, and so does an unset
			// install location, since destFile stays "".
			mustReinstall = (CheckExtFile.checkFilesPresent(srcFile,destFile,true)&
				0x22)!=0; 
		} catch (IOException io) { 					
		}	
		return mustReinstall;
	}

	
	/**
	 * Check if the SLP service need to be reinstalled
	 * @return true if the service needs to be reinstalled
	 */
	public boolean mustReinstallSlpSrv(){
		String srcFile = "";
		String destFile = "";
		String slpSrvName = "slpd";
		String slpInstPath = ICAInstGlobals.getString("SLPDIR");
		final String extension = ".exe";
		boolean mustReinstall=false;
		srcFile = ICAStringUtils.getSearchedFilePath(
				new StringBuffer(String.valueOf(bundle.getString("slpLocation"))).
				append(File.separator).append(slpSrvName).append(extension).toString());
		if (slpInstPath!=null && slpInstPath.length()>0) {
			destFile =Utilities.concatenateDirFile(new String[]{slpInstPath,
					new StringBuffer(slpSrvName).append(extension).toString()});
		}
		
		try {
			// Same 0x22 mask as mustReinstallCimomSrv; an IOException means no reinstall.
			mustReinstall = (CheckExtFile.checkFilesPresent(srcFile,destFile,true)&
				0x22)!=0; 
		} catch (IOException io) { 					
		}	
		return mustReinstall;
	}
	
	/**
	 * Check if the WAS Bobcat service need to be reinstalled
	 * @return true if the service needs to be reinstalled
	 */
	public boolean mustReinstallWasSrv(){
		String srcFile = "";
		String destFile = "";
		String wasSrvName = "wasservice.exe";
		String wasInstPath = ICAInstGlobals.getString("SLPDIR");
		boolean mustReinstall = false;
		srcFile = ICAStringUtils.getSearchedFilePath(
				new StringBuffer(String.valueOf(bundle.getString("embeddedWAS"))).
				append(File.separator).append("bin").append(
				File.separator).append(wasSrvName).toString());
		if (wasInstPath!=null && wasInstPath.length()>0) {
			destFile =Utilities.concatenateDirFile(new String[]{wasInstPath,"bin",wasSrvName});
		}
		
		try {
			// Same 0x22 mask as mustReinstallCimomSrv, applied to the WASService executable under
			// "bin" in both trees.
			mustReinstall = (CheckExtFile.checkFilesPresent(srcFile,destFile,true)&
				0x22)!=0; 
		} catch (IOException io) { 					
		}	
		return mustReinstall;
	}
	
	/**
	 * Return true if the SLP service must be stopped: always when not installing,
	 * otherwise only if the installer embeds SLP files to install
	 * @return true if the SLP service must be stopped
	 */
	public boolean mustStopSlp() {
		boolean mustStop = false;
		// Outside installation slpd must always be stopped. During installation it is stopped only
		// if the installer's slpLocation is a directory with at least one entry.
		if (!ICAInstGlobals.getBoolean("isInstalling")) {
			mustStop = true;
		}
		else {
			final String dirName = ICAStringUtils.getSearchedFilePath(bundle.getString("slpLocation"));			
			if (dirName!=null) {
				File slpSrcDir = new File(dirName);
				if (slpSrcDir.exists() && slpSrcDir.isDirectory()) {
					String [] files = slpSrcDir.list();
					if (files!=null && files.length>0) {
						mustStop = true;
					}
				}
			}
		}
		return mustStop;
	}
	
	/**
	 * Search and return the ESSCLI Installer path in the system
	 * @return the ESSCLI Installer path in the system
	 * @throws ServiceException
	 */
	public String findESSCliInstallerDirectory() throws ServiceException{
		String installVar = "";
		SystemUtilService systemService =  (SystemUtilService)wizardServices
		.getService("systemUtilService");
		installVar = getESSCliInstallLocation();
		// This is the same lookup as updateEnv, but it always falls back to the INSTALL variable.
		// It returns null or blank when nothing is found, and ServiceException reaches the caller.
		if (installVar==null || installVar.trim().length()==0) {
			installVar = systemService.getRawEnvironmentVariable("INSTALL",1);	
		}
		
		if ( installVar!=null && installVar.trim().length()>0) {
			String path = systemService.getRawEnvironmentVariable("PATH",1);
			// PATH is appended to only when installVar is not already a substring of it. Unlike
			// updateEnv, ESSCLI is not set.
			if (path.indexOf(installVar)<0){
				systemService.appendEnvironmentVariable("PATH",installVar,
						File.pathSeparator,1 );
			}
		}
		
		return installVar;
	}
	
}
