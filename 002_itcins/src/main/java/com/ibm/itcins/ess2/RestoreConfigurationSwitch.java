package com.ibm.itcins.ess2;

import com.ibm.itcins.ica1.utils.ICAInstGlobals;
import com.ibm.itcins.ica1.utils.SoftwareVersionUtils;
import com.ibm.itcins.ica2.CimomActions;

/**
 * Tells whether the configuration of the installed product can be kept by the upgrade.
 */
public class RestoreConfigurationSwitch {

    /**
     * @return 0 if the upgrade can keep the installed configuration, -1 if not (or if nothing
     *         is installed)
     */
    public static int getMigrationBehaviour() {
        int[] upgradability = CimomActions.instantiate(ICAInstGlobals.getWizard()).checkProductUpgradability();
        return upgradability[1] == SoftwareVersionUtils.UPGRADE_KEEPING_CONFIGURATION ? 0 : -1;
    }
}
