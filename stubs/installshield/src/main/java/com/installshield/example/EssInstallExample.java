/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins: an example run of the ESS CIM agent installer on a sample kit.
 */
package com.installshield.example;

import com.installshield.wizard.GenericWizardBuilderSupport;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Runs the beans in the order the install wizard does, silent: ESSIInit, the CIM agent port
 * panel, the file copy, the ports resolver; then the uninstall wizard's RemoveAfterUninstall.
 * <p>
 * Arguments: [kit folder (stubs/installshield/kit)] [work folder (a new temporary one)] [port]
 */
public class EssInstallExample {

    public static void main(String[] args) throws Exception {
        File kit = new File(args.length > 0 ? args[0] : "stubs/installshield/kit");
        File work = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("essinstall").toFile();
        WizardHost host = new WizardHost(kit, work, "ibmcimagent", "1.2.0.1", null);
        Wizard wizard = host.getWizard();

        WizardBean init = host.addBean("com.ibm.itcins.ess2.ESSIInit", "essIInit");
        WizardBean panel = host.addBean("com.ibm.itcins.ess2.panels.ESSCIMAgentPortPanel", "essCIMAgentPortPanel");
        WizardBean ports = host.addBean("com.ibm.itcins.ess2.ESSCIMOMPortsResolver", "essCIMOMPortsResolver");

        GenericWizardBuilderSupport kitContent = host.build();
        System.out.println("Kit build: " + kitContent.getClasses().size() + " classes, services "
                + kitContent.getRequiredServices());

        if (args.length > 2) {
            WizardHost.setBeanProperty(panel, "port", args[2]);
        }
        if (host.run(init) && host.run(panel)) {
            host.copyFiles("cimom/cimom.properties", "cimom.properties");
            host.copyFiles("cimom/ibmica.jar", "lib/ibmica.jar");
            host.run(ports);
            host.registerProduct();
        }
        System.out.println("Wizard title: " + wizard.getTitle());
        if (wizard.getExitCode() >= 0) {
            System.out.println("Wizard ended with " + wizard.getExitCode() + ": " + wizard.getExitMessage());
            return;
        }
        File installed = new File(host.getInstallDir(), "cimom.properties");
        System.out.println("Installed " + installed + ":");
        System.out.println(new String(Files.readAllBytes(installed.toPath()), "UTF-8"));
        System.out.println("Install folder: " + Arrays.asList(host.getInstallDir().list()));

        WizardBean remove = host.addBean("com.ibm.itcins.ica2.RemoveAfterUninstall", "removeAfterUninstall");
        host.uninstallProduct();
        host.run(remove);
        System.out.println("Install folder after the uninstall: " + Arrays.asList(host.getInstallDir().list()));
        System.out.println("Wizard log: " + wizard.getWizardLog().getLogOutput());
    }
}
