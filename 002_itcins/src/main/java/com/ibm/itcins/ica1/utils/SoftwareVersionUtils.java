package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica2.ICAInstConst;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Versions of the kit (versions.prop) against the versions installed (the VPD).
 */
public class SoftwareVersionUtils {

    /** The installed version cannot be upgraded. */
    public static final int CANNOT_UPGRADE = 20;
    /** The installed version can be upgraded, its configuration cannot be kept. */
    public static final int UPGRADE_WITHOUT_CONFIGURATION = 21;
    /** The installed version can be upgraded keeping its configuration. */
    public static final int UPGRADE_KEEPING_CONFIGURATION = 22;

    /**
     * Reads a versions file. Its keys (PRODUCT_VERSION, CIMOM_VERSION, ...) are mapped to the
     * internal names of Maps.InternalVersionKeysToExternalVerionKeys (productVRMF, cimomVRMF, ...),
     * each value split at the dots.
     *
     * @param source 1 for the kit's versions file (Files.productversions, searched in the kit
     *               directories), else the backup versions file (BackupVersionFile) of the
     *               installed product
     * @param log true to log each version read
     * @return the versions by internal name, or null if the file cannot be read
     */
    public static Hashtable readVersionsFromFile(int source, boolean log) {
        ICAInstConst bundle = ICAInstConst.instantiate();
        String file;
        // Any value other than 1 selects the backup file of the installed product, so only 1 reads
        // the kit.
        if (source == 1) {
            file = ICAStringUtils.getSearchedFilePath(bundle.getString("Files.productversions"));
        } else {
            file = FileUtils.createFileName(ICAInstGlobals.getServices().resolveString("$P(absoluteInstallLocation)"),
                    bundle.getString("BackupVersionFile"));
        }
        // No path means no versions: the caller gets null, the same answer as for a file that
        // cannot be read.
        if (file == null) {
            return null;
        }
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                // Closed in finally so the file is released even when load fails; an IOException
                // from close also gives null.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        Hashtable versions = new Hashtable();
        // Each row is {internal name, external key}. Keys that are absent or blank in the file are
        // left out, so callers must expect missing entries.
        String[][] map = (String[][]) bundle.getObject("Maps.InternalVersionKeysToExternalVerionKeys");
        for (int i = 0; i < map.length; i++) {
            String value = p.getProperty(map[i][1]);
            if (value != null && value.trim().length() > 0) {
                versions.put(map[i][0], Utilities.stringToArray(value.trim(), "."));
                if (log) {
                    ShowMessage.writeLogOutput(map[i][1] + "=" + value.trim());
                }
            }
        }
        return versions;
    }

    /**
     * Compares the newest installed version of a VPD key with a version.
     *
     * @return -2 not installed, -1 the installed version is lower, 0 the same, 1 higher
     */
    public static int checkComponentVersionInstalled(String vpdKey, String[] vrmf) throws ServiceException {
        RegistryService regService = (RegistryService) ICAInstGlobals.getService("registryService");
        // The registry is initialized before each lookup, so calling this before any other
        // registry use is allowed.
        regService.initializeRegistry();
        SoftwareObject so = regService.getNewestSoftwareObject(vpdKey);
        if (so == null) {
            return -2;
        }
        SoftwareObjectKey installed = so.getKey();
        // The required key takes the installed key's instance, so the comparison differs only in
        // the version.
        SoftwareObjectKey required = Utilities.createSoftwareObjectKey(vpdKey, vrmf, null, installed.getInstance());
        int cmp = installed.compareTo(required);
        // compareTo may return any sign-carrying value; this maps it to exactly -1, 0 or 1.
        return cmp < 0 ? -1 : (cmp > 0 ? 1 : 0);
    }

    /**
     * Tells what an upgrade can do with the installed product (whatToCheck 1) or with its
     * installed components (0). Each VPD key of the lists (bundle key list names such as
     * "productKeyList") is compared with the kit's versions "&lt;list&gt;_OldestUpgradable" and
     * "&lt;list&gt;_OldestConfigPreservable"; the most restrictive answer is returned.
     *
     * @param compKeyListNames the key lists of the components
     * @param compNames the names of the components, for the log
     * @param productKeyListName the key list of the product
     * @param productName the name of the product, for the log
     * @param notDetermined returned when nothing checked is installed or the versions are unknown
     * @return CANNOT_UPGRADE, UPGRADE_WITHOUT_CONFIGURATION, UPGRADE_KEEPING_CONFIGURATION or
     *         notDetermined
     */
    public static int possibleUpgradeAction(String[] compKeyListNames, String[] compNames, String productKeyListName,
            String productName, int whatToCheck, int notDetermined) throws ServiceException {
        Hashtable versions = readVersionsFromFile(1, false);
        if (versions == null) {
            return notDetermined;
        }
        // Only 1 checks the product; every other value checks the components. compNames must be as
        // long as compKeyListNames, or the log line below fails with an index error.
        String[] lists = whatToCheck == 1 ? new String[] { productKeyListName } : compKeyListNames;
        String[] names = whatToCheck == 1 ? new String[] { productName } : compNames;
        ICAInstConst bundle = ICAInstConst.instantiate();
        RegistryService regService = (RegistryService) ICAInstGlobals.getService("registryService");
        regService.initializeRegistry();
        int result = notDetermined;
        for (int i = 0; i < lists.length; i++) {
            // A list name missing from the bundle yields no keys, so it adds nothing to the
            // result.
            String[] keys = bundle.getStringArray(lists[i], new String[0]);
            for (int k = 0; k < keys.length; k++) {
                SoftwareObject so = regService.getNewestSoftwareObject(keys[k]);
                // Keys that are not installed do not count. If none is installed, notDetermined is
                // returned.
                if (so == null) {
                    continue;
                }
                // The constants are ordered 20 < 21 < 22 from most to least restrictive. The loop
                // keeps the smallest: one key at 22 and another at 21 give 21.
                int action = UPGRADE_KEEPING_CONFIGURATION;
                if (isLower(so.getKey(), (String[]) versions.get(lists[i] + "_OldestUpgradable"))) {
                    action = CANNOT_UPGRADE;
                } else if (isLower(so.getKey(), (String[]) versions.get(lists[i] + "_OldestConfigPreservable"))) {
                    action = UPGRADE_WITHOUT_CONFIGURATION;
                }
                ShowMessage.writeLogOutput(names[i] + " " + so.getKey().getVersion() + ": " + action);
                // notDetermined may be any number, even one below 20, so it is replaced by the
                // first real answer before any comparison.
                if (result == notDetermined || action < result) {
                    result = action;
                }
            }
        }
        return result;
    }

    /** True if the installed key is below the version; a missing version is no limit. */
    private static boolean isLower(SoftwareObjectKey installed, String[] version) {
        // A limit missing from the versions file never blocks the upgrade.
        if (version == null) {
            return false;
        }
        // Built with the installed key's UID and instance, so only the version decides.
        return installed.compareTo(Utilities.createSoftwareObjectKey(installed.getUID(), version, null,
                installed.getInstance())) < 0;
    }
}
