/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins: the host's part of a run. It prepares the kit, the services and
 * the product definition, creates the beans by class name and runs them in the wizard's order.
 */
package com.installshield.example;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.FileUtils;
import com.installshield.wizard.GenericWizardBuilderSupport;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardLog;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.GenericWizardServices;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * One wizard run in a work folder: the kit in work/kit, the wizard's temporary folder in
 * work/temp, the product installed into work/install, the wizard log in work/wizard.log.
 */
public class WizardHost {

    public static final String PRODUCT_SOURCE = ProductService.DEFAULT_PRODUCT_SOURCE;

    private final File kitDir;
    private final File installDir;
    private final GenericWizardServices services = new GenericWizardServices();
    private final ProductService productService = new ProductService();
    private final RegistryService registryService = new RegistryService();
    private final ProductBean product;
    private final Wizard wizard;

    /**
     * @param kitSource the kit: its files are copied, its folders named "*.jar" are packed as jars
     * @param workDir the folder of the run
     * @param productUid the UID of the product (its key in the registry)
     * @param productVersion its version, "v.r.m.f"
     * @param ui the user interface, or null for a silent run
     */
    public WizardHost(File kitSource, File workDir, String productUid, String productVersion, WizardUI ui)
            throws IOException {
        kitDir = new File(workDir, "kit");
        installDir = new File(workDir, "install");
        File tempDir = new File(workDir, "temp");
        tempDir.mkdirs();
        FileUtils.setTempDir(tempDir.getAbsolutePath());
        prepareKit(kitSource, kitDir);

        services.putService("fileService", new FileService());
        services.putService("securityService", new SecurityService());
        services.putService("systemUtilService", new SystemUtilService());
        services.putService("productService", productService);
        services.putService("registryService", registryService);

        String[] v = productVersion.split("\\.");
        SoftwareVersion version = new SoftwareVersion();
        version.setMajor(v[0]);
        version.setMinor(v[1]);
        version.setMaintenance(v[2]);
        version.setUpdate(v[3]);
        product = new ProductBean("product", new SoftwareObjectKey(productUid, version, 1));
        product.setServices(services);
        product.setProperty("patch", Boolean.FALSE);
        product.setProperty("installLocation", installDir.getAbsolutePath());
        productService.putProductTree(PRODUCT_SOURCE, new ProductTree(product));

        services.setValue("InstallerDirectory", kitDir.getAbsolutePath());
        wizard = new Wizard(services, ui, new WizardLog(new File(workDir, "wizard.log").getAbsolutePath()));
    }

    public Wizard getWizard() { return wizard; }
    public GenericWizardServices getServices() { return services; }
    public ProductBean getProduct() { return product; }
    public RegistryService getRegistryService() { return registryService; }
    public File getKitDir() { return kitDir; }
    public File getInstallDir() { return installDir; }

    /** Puts another implementation of a service in place. */
    public void putService(String name, Service service) {
        services.putService(name, service);
    }

    /** Creates a bean of the wizard by class name, as the product definition names it. */
    public WizardBean addBean(String className, String beanId) throws Exception {
        WizardBean bean = (WizardBean) Class.forName(className).newInstance();
        bean.setWizard(wizard);
        bean.setBeanId(beanId);
        wizard.getWizardTree().add(bean);
        return bean;
    }

    /** Sets a bean property through its setter, as a response file (-W bean.property=value) does. */
    public static void setBeanProperty(Object bean, String property, String value) throws Exception {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method m = bean.getClass().getMethod(setter, new Class[] { String.class });
        m.invoke(bean, new Object[] { value });
    }

    /** Kit-build time: every bean puts what it needs into the kit. */
    public GenericWizardBuilderSupport build() {
        GenericWizardBuilderSupport support = new GenericWizardBuilderSupport();
        List beans = wizard.getWizardTree().getBeans();
        for (int i = 0; i < beans.size(); i++) {
            ((WizardBean) beans.get(i)).build(support);
        }
        return support;
    }

    /**
     * Runs a bean: execute for an action or a silent run, the panel calls when a UI is there.
     *
     * @return false when the wizard has ended (a bean asked it to exit)
     */
    public boolean run(WizardBean bean) {
        if (wizard.getExitCode() >= 0) {
            return false;
        }
        WizardBeanEvent event = new WizardBeanEvent(wizard.getUI());
        if (bean instanceof WizardPanel && wizard.getUI() != null) {
            showPanel((WizardPanel) bean);
        } else {
            bean.execute(event);
        }
        return wizard.getExitCode() < 0;
    }

    /**
     * Shows a panel: queryEnter, entered, then queryExit until the page may be left, exited.
     *
     * @return false if the panel was skipped or cannot be left
     */
    public boolean showPanel(WizardPanel panel) {
        WizardBeanEvent event = new WizardBeanEvent(wizard.getUI());
        if (!panel.queryEnter(event) || wizard.getExitCode() >= 0) {
            return false;
        }
        panel.entered(event);
        if (!panel.queryExit(event)) {
            return false;
        }
        panel.exited(event);
        return true;
    }

    /** The files step of the install: copies a kit file or folder into the install folder. */
    public void copyFiles(String kitPath, String installPath) throws IOException {
        copy(new File(kitDir, kitPath), new File(installDir, installPath));
    }

    /** After the install: the product is recorded in the registry. */
    public void registerProduct() {
        product.setProperty("installStatus", new Integer(1));
        registryService.register(product);
    }

    /** The uninstall: the product leaves the registry and reports itself uninstalled. */
    public void uninstallProduct() throws Exception {
        registryService.removeSoftwareObject(product.getKey());
        product.setProperty("installStatus", new Integer(4));
    }

    private static void prepareKit(File source, File target) throws IOException {
        if (source.isDirectory() && source.getName().endsWith(".jar")) {
            JarOutputStream jar = new JarOutputStream(new FileOutputStream(target));
            try {
                pack(source, "", jar);
            } finally {
                jar.close();
            }
        } else if (source.isDirectory()) {
            target.mkdirs();
            String[] names = source.list();
            for (int i = 0; i < names.length; i++) {
                prepareKit(new File(source, names[i]), new File(target, names[i]));
            }
        } else {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void pack(File dir, String prefix, JarOutputStream jar) throws IOException {
        String[] names = dir.list();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            if (f.isDirectory()) {
                pack(f, prefix + names[i] + "/", jar);
            } else {
                jar.putNextEntry(new ZipEntry(prefix + names[i]));
                Files.copy(f.toPath(), jar);
                jar.closeEntry();
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++) {
                copy(new File(from, names[i]), new File(to, names[i]));
            }
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
