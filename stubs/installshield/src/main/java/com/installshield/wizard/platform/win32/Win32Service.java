/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.platform.win32.win32service.NTServiceConfig;
import com.installshield.wizard.platform.win32.win32service.NTServiceStatus;
import com.installshield.wizard.platform.win32.win32service.Win2kServiceStatusProcess;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/** The Windows service manager of the wizard; the host offers it on Windows only. */
public interface Win32Service extends Service {
    boolean serviceExists(String serviceName) throws ServiceException;
    Win2kServiceStatusProcess queryWin2kServiceStatusProcess(String serviceName) throws ServiceException;
    NTServiceStatus queryNTServiceStatus(String serviceName) throws ServiceException;
    NTServiceStatus controlNTService(String serviceName, int control) throws ServiceException;
    void deleteNTService(String serviceName) throws ServiceException;
    NTServiceConfig queryNTServiceConfig(String serviceName) throws ServiceException;
    void changeNTServiceConfig(String serviceName, NTServiceConfig config) throws ServiceException;
    String getNTServiceDisplayName(String serviceName) throws ServiceException;
}
