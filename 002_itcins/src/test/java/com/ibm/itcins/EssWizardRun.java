package com.ibm.itcins;

import com.installshield.example.WizardHost;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.service.security.SecurityService;

import java.io.File;
import java.io.IOException;

/**
 * A run of the ESS install wizard in the example host, on the sample kit, in a test's folder.
 */
public class EssWizardRun {

    public final WizardHost host;
    public final WizardBean init;
    public final WizardBean panel;
    public final WizardBean portsResolver;

    /**
     * @param productVersion the version of the product the host installs
     * @param admin what the security service answers for the user
     */
    public EssWizardRun(File work, String productVersion, final boolean admin) throws Exception {
        host = new WizardHost(kit(), work, "ibmcimagent", productVersion, null);
        // Replaces the security check, so the run does not depend on the rights of the user
        // running the tests. With false, init stops with the root message.
        host.putService("securityService", new SecurityService() {
            public boolean isCurrentUserAdmin() {
                return admin;
            }
        });
        init = host.addBean("com.ibm.itcins.ess2.ESSIInit", "essIInit");
        panel = host.addBean("com.ibm.itcins.ess2.panels.ESSCIMAgentPortPanel", "essCIMAgentPortPanel");
        portsResolver = host.addBean("com.ibm.itcins.ess2.ESSCIMOMPortsResolver", "essCIMOMPortsResolver");
    }

    public EssWizardRun(File work) throws Exception {
        this(work, "1.2.0.1", true);
    }

    /** The sample kit of the example host. */
    static File kit() throws IOException {
        // Relative to the working directory, so tests run from the project or from one level
        // below. The first folder holding versions.prop wins.
        String[] candidates = { "stubs/installshield/kit", "../stubs/installshield/kit" };
        for (int i = 0; i < candidates.length; i++) {
            if (new File(candidates[i], "versions.prop").isFile()) {
                return new File(candidates[i]);
            }
        }
        throw new IOException("sample kit not found");
    }

    public File kitFile(String name) {
        return new File(host.getKitDir(), name);
    }

    public File installFile(String name) {
        return new File(host.getInstallDir(), name);
    }
}
