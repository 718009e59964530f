package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica2.CimomActions;
import com.installshield.util.UserInputRequest;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Message groups of the installer. A group holds resource bundles and resolves keys to texts;
 * the static methods write the installer log. Texts are shown to the user through the wizard UI,
 * or printed when the wizard runs silent. A fatal error ends the wizard.
 */
public class ShowMessage {

    /** Name under which the default group (gi(null)) is kept. */
    private static final String DEFAULT_GROUP = "";

    /** Group name to instance; aliases made by makeReference share one instance. */
    private static Hashtable instances = new Hashtable();

    /** Ids already logged by writeLogOutputOnce. */
    private static Hashtable loggedOnce = new Hashtable();

    /** Bundles of the group; the last one added is searched first. */
    private Vector bundles = new Vector();
    private Object bean = null;
    private String defaultWizardTitle = "";
    private String prefixWizardTitle = "";

    /**
     * Returns the group. A group that was never set up is the default group, or, before there is
     * one, a group without bundles.
     */
    public static synchronized ShowMessage gi(String group) {
        ShowMessage sm = (ShowMessage) instances.get(group == null ? DEFAULT_GROUP : group);
        if (sm == null) {
            sm = (ShowMessage) instances.get(DEFAULT_GROUP);
        }
        return sm != null ? sm : new ShowMessage();
    }

    /**
     * Sets up the group with the bean that uses it and the names of its bundles. For a key that
     * several bundles hold, the last listed bundle wins.
     */
    public static synchronized ShowMessage gi(String group, Object bean, String[] bundleNames) {
        String name = group == null ? DEFAULT_GROUP : group;
        ShowMessage sm = (ShowMessage) instances.get(name);
        if (sm == null) {
            sm = new ShowMessage();
            instances.put(name, sm);
        }
        sm.bean = bean;
        sm.bundles.clear();
        for (int i = 0; bundleNames != null && i < bundleNames.length; i++) {
            try {
                sm.bundles.insertElementAt(ResourceBundle.getBundle(bundleNames[i]), 0);
            } catch (MissingResourceException e) {
                writeLogOutput("err", e.toString());
            }
        }
        return sm;
    }

    /**
     * Makes the alias (null = the default group) name the same instance as the group.
     */
    public static synchronized void makeReference(String group, String alias) {
        instances.put(alias == null ? DEFAULT_GROUP : alias, gi(group));
    }

    /**
     * Returns the text of the key, formatted with the arguments, with its wizard variables
     * ($GLOBAL(..), $P(..), $J(..)) resolved. A key no bundle holds gives dflt, or the key itself.
     */
    public String resolve(String key, String[] args, String dflt) {
        String text = null;
        for (int i = 0; text == null && i < bundles.size(); i++) {
            try {
                Object o = ((ResourceBundle) bundles.elementAt(i)).getObject(key);
                if (o instanceof String) {
                    text = (String) o;
                }
            } catch (MissingResourceException e) {
            }
        }
        if (text == null) {
            text = dflt != null ? dflt : key;
        }
        if (text != null && args != null) {
            text = MessageFormat.format(text, (Object[]) args);
        }
        Wizard wizard = getWizard();
        if (text != null && wizard != null && wizard.getServices() != null) {
            text = wizard.getServices().resolveString(text);
        }
        return text;
    }

    private Wizard getWizard() {
        Wizard wizard = ICAInstGlobals.getWizard();
        return wizard != null ? wizard : BldUtil.getWizard(bean);
    }

    public void setDefaultWizardTitle(String title) {
        defaultWizardTitle = title;
    }

    public void setPrefixWizardTitle(String prefix) {
        prefixWizardTitle = prefix;
    }

    /**
     * Sets the wizard title for the bean: the prefix and the text of "Class_beanId.title" or
     * "Class.title". Without a bean, or without such a text, the default title.
     */
    public void setWizardTitle(WizardBean wizardBean) {
        Wizard wizard = getWizard();
        if (wizard == null) {
            return;
        }
        String title = null;
        if (wizardBean != null) {
            String cls = wizardBean.getClass().getName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            String[] keys = { cls + "_" + wizardBean.getBeanId() + ".title", cls + ".title" };
            for (int i = 0; title == null && i < keys.length; i++) {
                String text = resolve(keys[i], null, null);
                if (!keys[i].equals(text)) {
                    title = prefixWizardTitle + text;
                }
            }
        }
        wizard.setTitle(title != null ? title : defaultWizardTitle);
    }

    /**
     * Resolves the message, logs it as an error, shows it and ends the wizard with code 1.
     */
    public void fatalError(String title, Object source, String key, String[] args, String dflt) {
        String text = resolve(key, args, dflt);
        writeLogOutput("err", text);
        show(title, text);
        Wizard wizard = getWizard();
        if (wizard != null) {
            wizard.exit(1, text);
        }
    }

    public void fatalError0(Object source, String title, String keyOrText) {
        fatalError(title, source, keyOrText, null, null);
    }

    public void fatalError0(Object source, String key, String[] args) {
        fatalError("", source, key, args, null);
    }

    public void fatalError1(Object source, String title, String key, String arg1) {
        fatalError(title, source, key, new String[] { arg1 }, null);
    }

    public void fatalError1(Object source, String title, String key, String arg1, String dflt) {
        fatalError(title, source, key, new String[] { arg1 }, dflt);
    }

    public void fatalError2(Object source, String title, String key, String arg1, String arg2) {
        fatalError(title, source, key, new String[] { arg1, arg2 }, null);
    }

    public void fatalError3(Object source, String title, String key, String arg1, String arg2, String arg3) {
        fatalError(title, source, key, new String[] { arg1, arg2, arg3 }, null);
    }

    /** Logs the text as an error and shows it; the wizard goes on. */
    public void dispError0(Object source, String title, String text) {
        writeLogOutput("err", text);
        show(title, text);
    }

    /** Logs the text and shows it; the wizard goes on. */
    public void dispMessage0(Object source, String title, String text) {
        writeLogOutput(text);
        show(title, text);
    }

    private void show(String title, String text) {
        if (title == null || title.length() == 0) {
            title = defaultWizardTitle;
        }
        Wizard wizard = getWizard();
        if (wizard != null && wizard.getUI() != null) {
            String ok = resolve("OK", null, "OK");
            wizard.getUI().userInputRequested(new UserInputRequest(title, text, 0, null, new Object[] { ok }, ok));
        } else {
            System.out.println(title + (title.length() > 0 ? ": " : "") + text);
        }
    }

    public static void writeLogOutput(String text) {
        writeLogOutput("msg1", text);
    }

    /**
     * Writes the text to the wizard log and to the installer's temporary log,
     * $D(temp)/&lt;applicationTmpLogDirName&gt;/&lt;install.log|fix.log&gt;.
     *
     * @param type "msg1", "err" or "dbg"
     */
    public static void writeLogOutput(String type, String text) {
        Wizard wizard = ICAInstGlobals.getWizard();
        if (wizard == null) {
            System.err.println(type + ": " + text);
            return;
        }
        if (wizard.getWizardLog() != null) {
            wizard.getWizardLog().logEvent(ShowMessage.class.getName(), type, text);
        }
        try {
            String tmp = wizard.getServices().resolveString("$D(temp)");
            File log = new File(tmp, CimomActions.instantiate(wizard).getTemporaryLog());
            if (log.getParentFile().isDirectory()) {
                FileWriter out = new FileWriter(log, true);
                try {
                    out.write("(" + new Date() + ") " + type + ": " + text + System.getProperty("line.separator"));
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        }
    }

    /** Writes the text only the first time the id is given. */
    public static void writeLogOutputOnce(String id, String text) {
        synchronized (loggedOnce) {
            if (loggedOnce.containsKey(id)) {
                return;
            }
            loggedOnce.put(id, text);
        }
        writeLogOutput(text);
    }
}
