package com.ibm.itcins.ica1.utils;

import com.installshield.wizard.platform.win32.Win32Service;
import com.installshield.wizard.platform.win32.win32service.NTServiceConfig;
import com.installshield.wizard.service.ServiceException;

/**
 * Windows service helpers over the wizard's win32Service.
 */
public class W32ServiceUtils {

    /**
     * Sets how the Windows service starts (for example 2 automatic, 3 manual, 4 disabled).
     *
     * @exception ServiceException the service is unknown or cannot be changed
     */
    public static void setNTServiceStartupType(String serviceName, int startType) throws ServiceException {
        Win32Service win32Service = (Win32Service) ICAInstGlobals.getService("win32Service");
        // The current configuration is read first, so every setting except the start type is
        // written back unchanged.
        NTServiceConfig config = win32Service.queryNTServiceConfig(serviceName);
        config.setStartType(startType);
        win32Service.changeNTServiceConfig(serviceName, config);
    }
}
