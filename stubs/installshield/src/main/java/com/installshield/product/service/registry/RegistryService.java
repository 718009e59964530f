/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The registry of installed software (the VPD), kept in memory for the wizard's run. */
public class RegistryService extends AbstractServiceImplementor {
    private final List objects = new ArrayList();

    public void initializeRegistry() throws ServiceException {
    }

    public void finalizeRegistry() throws ServiceException {
    }

    /** Records an installed software object. */
    public void register(SoftwareObject object) {
        objects.add(object);
    }

    public SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException {
        List found = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            SoftwareObject so = (SoftwareObject) objects.get(i);
            if (so.getKey().getUID().equals(uid)) {
                found.add(so);
            }
        }
        return (SoftwareObject[]) found.toArray(new SoftwareObject[found.size()]);
    }

    /** The object of the UID with the highest version, or null. */
    public SoftwareObject getNewestSoftwareObject(String uid) throws ServiceException {
        SoftwareObject[] all = getSoftwareObjects(uid);
        SoftwareObject newest = null;
        for (int i = 0; i < all.length; i++) {
            if (newest == null || all[i].getKey().compareTo(newest.getKey()) > 0) {
                newest = all[i];
            }
        }
        return newest;
    }

    public SoftwareObject getSoftwareObject(String uid, String installLocation) throws ServiceException {
        SoftwareObject[] all = getSoftwareObjects(uid);
        for (int i = 0; i < all.length; i++) {
            if (new File(all[i].getInstallLocation()).equals(new File(installLocation))) {
                return all[i];
            }
        }
        return null;
    }

    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        for (int i = 0; i < objects.size(); i++) {
            SoftwareObject so = (SoftwareObject) objects.get(i);
            if (so.getKey().equals(key)) {
                return so;
            }
        }
        return null;
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        SoftwareObject so = getSoftwareObject(key);
        if (so == null) {
            throw new ServiceException(4, "not registered: " + key);
        }
        objects.remove(so);
    }

    public String[] getAllSoftwareObjectUIDs() throws ServiceException {
        List uids = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            String uid = ((SoftwareObject) objects.get(i)).getKey().getUID();
            if (!uids.contains(uid)) {
                uids.add(uid);
            }
        }
        return (String[]) uids.toArray(new String[uids.size()]);
    }

    public SoftwareObjectKey[] getSoftwareObjectKeysWithParent(SoftwareObjectKey parent) throws ServiceException {
        List keys = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            SoftwareObject so = (SoftwareObject) objects.get(i);
            if (Arrays.asList(so.getParents()).contains(parent)) {
                keys.add(so.getKey());
            }
        }
        return (SoftwareObjectKey[]) keys.toArray(new SoftwareObjectKey[keys.size()]);
    }
}
