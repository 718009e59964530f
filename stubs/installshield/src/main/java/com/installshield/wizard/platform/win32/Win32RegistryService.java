/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/** The Windows registry of the wizard; the host offers it on Windows only. */
public interface Win32RegistryService extends Service {
    boolean keyExists(int root, String key) throws ServiceException;
    void deleteKey(int root, String parentKey, String key, boolean recursive) throws ServiceException;
    void createKey(int root, String parentKey, String key) throws ServiceException;
    void setStringValue(int root, String key, String name, boolean expandable, String value) throws ServiceException;
    String[] getSubkeyNames(int root, String key) throws ServiceException;
    boolean valueExists(int root, String key, String name) throws ServiceException;
    String getStringValue(int root, String key, String name, boolean expand) throws ServiceException;
}
