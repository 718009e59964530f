/*
 * Holds the properties file path and key names that CollectLogs reads; main loads PROPERTIES_FILE
 * from the working directory and looks for CIMAGENT_LOGDIR.
 */
package com.ibm.cimom.logs.collectLogs;

public class Constants
{
    static final String PROPERTIES_FILE = "./raspd.properties";
    /**
     * Its value is a directory, optionally followed by comma-separated extensions; with no comma
     * only "log" is allowed.
     */
    static final String CIMAGENT_LOGDIR = "CIMAgentLogDir";
    static final String UI_LOGDIR = "UILogDir";
    static final String INSTALL_LOGDIR = "InstallLogDir";
    static final String DEFAULT_ZIPFILEDEST = "DefaultZipFileDest";    
    static final String VPD_LOG_INFO = "VPDLogInfo";
}
